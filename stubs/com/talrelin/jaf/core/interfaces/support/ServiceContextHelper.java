/*
 * Stand-in for the JAF framework's ServiceContextHelper: gives fresh request and response objects.
 */
package com.talrelin.jaf.core.interfaces.support;

import com.talrelin.jaf.core.interfaces.IResponseExtInfo;
import com.talrelin.jaf.core.interfaces.IServiceRequest;
import com.talrelin.jaf.core.interfaces.IServiceResponse;

public class ServiceContextHelper {

    public static IServiceRequest getServiceRequest() {
        return new Request();
    }

    /** The factory id names JAF's context factory; every id gives the same kind of response here. */
    public static IServiceResponse getServiceResponse(String p_factoryId) {
        return new Response();
    }

    private static class Request implements IServiceRequest {
        private String serviceName;
        private String methodName;
        private Class[] paramTypes;
        private Object[] args;

        public String getServiceName() { return serviceName; }
        public void setServiceName(String p_serviceName) { serviceName = p_serviceName; }
        public String getMethodName() { return methodName; }
        public void setMethodName(String p_methodName) { methodName = p_methodName; }
        public Class[] getParamTypes() { return paramTypes; }
        public void setParamTypes(Class[] p_paramTypes) { paramTypes = p_paramTypes; }
        public Object[] getArgs() { return args; }
        public void setArgs(Object[] p_args) { args = p_args; }
    }

    private static class Response implements IServiceResponse {
        private Object result;
        private Throwable throwable;
        private IResponseExtInfo extInfo = new ExtInfo();

        public Object getResult() { return result; }
        public void setResult(Object p_result) { result = p_result; }
        public Throwable getThrowable() { return throwable; }
        public void setThrowable(Throwable p_throwable) { throwable = p_throwable; }
        public boolean isExceptionThrown() { return throwable != null; }
        public IResponseExtInfo getResponseExtInfo() { return extInfo; }
        public void setResponseExtInfo(IResponseExtInfo p_extInfo) { extInfo = p_extInfo; }
    }

    private static class ExtInfo implements IResponseExtInfo {
        private boolean rollBack;

        public boolean isRollBack() { return rollBack; }
        public void setRollBack(boolean p_rollBack) { rollBack = p_rollBack; }
    }
}
