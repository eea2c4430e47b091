/*
 * Mule component that forwards each call to a Callable that JafServiceFactory resolves during
 * initialise. jafService gives the service type, and invokerBeanId, when set, picks the lookup
 * through getService instead of getEsbService. onCall only forwards the event, so initialise must
 * succeed before any call.
 */
package com.talrelin.yak.component;

import com.talrelin.yak.i18n.YakMessages;
import com.talrelin.yak.invoker.JafServiceFactory;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;

/**
 * <p>Title: jaf方式集成</p>
 * <p>Description: 调用jaf中的service</p>
 *
 */
public class JafComponent implements Callable, Initialisable {

  private Class<Callable> jafService;

  private String invokerBeanId;

  /**
   * Resolved delegate; null until initialise succeeds.
   */
  private Callable service;

  public String getInvokerBeanId() {
    return invokerBeanId;
  }

  public void setInvokerBeanId(String invokerBeanId) {
    this.invokerBeanId = invokerBeanId;
  }

  public Class<Callable> getJafService() {
    return jafService;
  }

  public void setJafService(Class<Callable> jafService) {
    this.jafService = jafService;
  }

  public Object onCall(MuleEventContext eventContext) throws Exception {
    return service.onCall(eventContext);
  }

  public void initialise() throws InitialisationException {
    Object serviceTmp;
    // A null bean id selects the factory's ESB lookup; any id that is set, even an empty one, goes
    // through getService.
    if (null == invokerBeanId) {
      serviceTmp = JafServiceFactory.getEsbService(jafService);
    } else {
      serviceTmp = JafServiceFactory.getService(jafService, invokerBeanId);
    }
    // A null or non-Callable result fails initialisation with a message naming Callable, so after
    // a successful initialise onCall always has a delegate.
    if (serviceTmp != null&&serviceTmp instanceof Callable) {
      service = (Callable) serviceTmp;
    } else {
      throw new InitialisationException(YakMessages.objectNotInstanceof(Callable.class.getSimpleName()), this);
    }
  }
}
