/*
 * Stand-in for the JAF framework's IServiceRequest: which service method to call, with what.
 */
package com.talrelin.jaf.core.interfaces;

public interface IServiceRequest {

    String getServiceName();

    void setServiceName(String p_serviceName);

    String getMethodName();

    void setMethodName(String p_methodName);

    Class[] getParamTypes();

    void setParamTypes(Class[] p_paramTypes);

    Object[] getArgs();

    void setArgs(Object[] p_args);
}
