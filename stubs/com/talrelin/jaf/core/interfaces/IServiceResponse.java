/*
 * Stand-in for the JAF framework's IServiceResponse: a service call's result or what it threw.
 */
package com.talrelin.jaf.core.interfaces;

public interface IServiceResponse {

    Object getResult();

    void setResult(Object p_result);

    Throwable getThrowable();

    void setThrowable(Throwable p_throwable);

    boolean isExceptionThrown();

    IResponseExtInfo getResponseExtInfo();

    void setResponseExtInfo(IResponseExtInfo p_extInfo);
}
