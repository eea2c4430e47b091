/*
 * Stand-in for the last invoker of a JAF invoker chain: finds the bean named by the request's
 * service name in ContextFactory's context and calls the requested method on it.
 */
package com.talrelin.jaf.core.invoker;

import com.talrelin.jaf.core.interfaces.IServiceInvoker;
import com.talrelin.jaf.core.interfaces.IServiceRequest;
import com.talrelin.jaf.core.interfaces.IServiceResponse;
import com.talrelin.jaf.core.interfaces.support.ServiceContextHelper;
import com.talrelin.jaf.core.loader.ContextFactory;

import java.lang.reflect.InvocationTargetException;

public class BeanServiceInvoker implements IServiceInvoker {

    public IServiceResponse invoke(IServiceRequest p_request) {
        IServiceResponse response = ServiceContextHelper.getServiceResponse(null);
        try {
            Object bean = ContextFactory.getBeanFromApplicationContext(p_request.getServiceName());
            response.setResult(bean.getClass().getMethod(p_request.getMethodName(), p_request.getParamTypes())
                    .invoke(bean, p_request.getArgs()));
        } catch (InvocationTargetException e) {
            response.setThrowable(e.getTargetException());
        } catch (Exception e) {
            response.setThrowable(e);
        }
        return response;
    }
}
