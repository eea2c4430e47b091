/*
 * Turns each method call on a service proxy into a JAF service request, then returns the invoker's
 * result or rethrows its throwable. The request carries the service name given at construction
 * plus the called method's name, parameter types and arguments. The invoker is either passed in,
 * or looked up once by bean id from ContextFactory's application context and then kept in this
 * handler.
 */
package com.talrelin.yak.invoker;

import com.talrelin.jaf.core.interfaces.IServiceInvoker;
import com.talrelin.jaf.core.interfaces.IServiceRequest;
import com.talrelin.jaf.core.interfaces.IServiceResponse;
import com.talrelin.jaf.core.interfaces.support.ServiceContextHelper;
import com.talrelin.jaf.core.loader.ContextFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description: JAFService 的动态代理类<BR>
 * </p>
 * 
 */
public class JafServiceInvocationHandler implements InvocationHandler {

	private static Log _logger = LogFactory
			.getLog(JafServiceInvocationHandler.class);

	private String serviceName = null;


	private IServiceInvoker invoker = null;

	/**
	 * ESB 服务调用者BeanId, 如果 invoker 为null, 就会根据该 id 从 spring context 中获得
	 */
	private String esbServiceInvokerBeanId = null;

	public JafServiceInvocationHandler(String _serviceName) {
		this.serviceName = _serviceName;

	}

	public JafServiceInvocationHandler(String p_serviceName, IServiceInvoker p_invoker) {
		this.serviceName = p_serviceName;

		this.invoker = p_invoker;
	}
	

	public JafServiceInvocationHandler(String p_serviceName, String p_esbServiceInvokerBeanId) {
		this.serviceName = p_serviceName;

		this.esbServiceInvokerBeanId = p_esbServiceInvokerBeanId;
	}	

	public Object invoke(Object p_proxy, Method p_method, Object[] p_args)
			throws Throwable {
		// The request object comes from ServiceContextHelper, and its fields are overwritten on
		// every call.
		IServiceRequest request = ServiceContextHelper.getServiceRequest();
		request.setServiceName(serviceName);
		request.setMethodName(p_method.getName());
		request.setParamTypes(p_method.getParameterTypes());
		request.setArgs(p_args);

		// The lookup waits for the first call, so ContextFactory's context must be set by then
		// rather than at construction; the invoker found is reused on later calls.
		if (null == invoker) {

			invoker = (IServiceInvoker) ContextFactory.getApplicationContext()
					.getBean(esbServiceInvokerBeanId);
		}
		IServiceResponse response = invoker.invoke(request);
		// A rollback flag is only logged; the call still goes on to the exception check and the
		// result.
		if (response.getResponseExtInfo().isRollBack()) {
			_logger.info("方法:" + request.getServiceName() + "."
					+ request.getMethodName() + "()提示需要回滚，但没有回滚处理。");
		}
		if (response.isExceptionThrown()) {
			// 如果抛出了异常，记录日志后抛出
			Throwable throwable = response.getThrowable();
			_logger.error("调用异常：" + throwable.getMessage());
			// The throwable is rethrown unchanged, but a checked throwable that the interface
			// method does not declare reaches the caller wrapped by the proxy in an
			// UndeclaredThrowableException.
			throw throwable;
		}
		return response.getResult();
	}
	
	

	public String getEsbServiceInvokerBeanId() {
		return esbServiceInvokerBeanId;
	}

	/**
	 * Changing the id after the invoker has been looked up has no effect, because the cached
	 * invoker is never cleared.
	 */
	public void setEsbServiceInvokerBeanId(String p_esbServiceInvokerBeanId) {
		this.esbServiceInvokerBeanId = p_esbServiceInvokerBeanId;
	}

}
