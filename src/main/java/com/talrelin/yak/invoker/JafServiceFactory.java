/*
 * Creates JDK dynamic proxies for JAF service interfaces, each backed by a
 * JafServiceInvocationHandler that forwards calls to an invoker bean named by id. The three
 * shorter getters take the service name from the class name, fix the invoker bean id, and call the
 * four-argument getService with caching on. Cached proxies live in a static map keyed by invoker
 * bean id and service name, and all callers share that map.
 */
package com.talrelin.yak.invoker;

import com.talrelin.jaf.core.interfaces.IService;
import com.talrelin.yak.constants.YakGlobalBeanId;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Description: JAF服务调用的类<BR>
 * </p>
 * 
 */
public class JafServiceFactory {

	/**
	 * Shared across threads; concurrent first calls may each build a proxy and the last put wins.
	 */
	private static Map<String, Object> _proxyCache = new ConcurrentHashMap<String, Object>();

	/**
	 * 获得类为serviceClass的service，采用默认的BeanId：esbServiceInvoker.GLOBAL.ID
	 * @param serviceClass
	 * @return IService
	 */
	public static IService getEsbService(Class serviceClass) {
		String serviceName = serviceClass.getName();
		return JafServiceFactory.getService(serviceClass, serviceName, YakGlobalBeanId.DEFAULT_ESB_SERVICE_INVOKER,
				true);
	}
	
	/**
	 * 获得类为serviceClass的service，采用默认的BeanId：handlerServiceInvoker.GLOBAL.ID
	 * @param serviceClass
	 * @return IService
	 */
	public static IService getJafService(Class serviceClass) {
		String serviceName = serviceClass.getName();
		return JafServiceFactory.getService(serviceClass, serviceName, "handlerServiceInvoker.GLOBAL.ID",
				true);
	}	

	public static IService getService(Class serviceClass, String esbServiceInvokerBeanId) {
		String serviceName = serviceClass.getName();
		return JafServiceFactory.getService(serviceClass, serviceName, esbServiceInvokerBeanId,
				true);
	}
	
	
	/**
	 * 获得类名为serviceName 的service
	 * 
	 * @param serviceClass
	 * @param serviceName
	 * @param esbServiceInvokerBeanId eSB调用者的 spring bean id 
	 * @param cacheService
	 *            是否需要将该service存入到内存中
	 * @return IService
	 */
	public static IService getService(Class serviceClass, String serviceName,
			String esbServiceInvokerBeanId, boolean cacheService) {
		Object proxy = null;
		String serviceKey = null;
		if (cacheService) {
			// The key joins the invoker id and the service name with an underscore, e.g.
			// esbServiceInvoker.GLOBAL.ID_OrderService, so one service reached through two
			// invokers gets two separate proxies.
			StringBuffer sb = new StringBuffer();
			sb.append(esbServiceInvokerBeanId);
			sb.append("_");
			sb.append(serviceName);
			
			serviceKey = sb.toString();
			proxy = _proxyCache.get(serviceKey);
		}
		if (proxy == null) {
			// 没有代理，生成代理，写入缓存中
			if (IService.class.isAssignableFrom(serviceClass)) {
				InvocationHandler service = new JafServiceInvocationHandler(
						serviceName,esbServiceInvokerBeanId);
				proxy = Proxy.newProxyInstance(
						JafServiceInvocationHandler.class.getClassLoader(),
						new Class[] { serviceClass }, service);
				// With caching off, each call builds a new proxy and a new handler.
				if (cacheService) {
					_proxyCache.put(serviceKey, proxy);
				}
			} else {
				throw new RuntimeException("Service类别错误!" + serviceName + "未继承IService接口");
			}
		}// 已存在代理，直接使用
		return (IService) proxy;

	}
}
