/*
 * Mule agent that gives the JAF ContextFactory the Spring ApplicationContext that Mule keeps in
 * its registry. initialise registers that context and stop destroys the JAF context. start,
 * registered, unregistered and dispose only log at info level, so JAF holds Mule's context only
 * between initialise and stop.
 */
package com.talrelin.yak.agent;

import com.talrelin.jaf.core.loader.ContextFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.AbstractAgent;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.config.spring.SpringRegistry;
import org.springframework.context.ApplicationContext;

/**
 * <p>Title: 让Mule Esb的Spring ApplicationContext和JAF框架共享</p>
 *
 *      <p>Description: 初始化时从Mule Esb获取Spring ApplicationContext，并设置到JAF框架的ContextFactory中；停止时销毁JAF的Context</p>
 *
 * @see ContextFactory
 */
public class JAFContextAgent extends AbstractAgent {

    private static final Log logger = LogFactory.getLog(JAFContextAgent.class);

    protected JAFContextAgent() {
        super("JAFContext_Agent");
    }

    protected JAFContextAgent(String name) {
        super(name);
    }

    public void initialise() throws InitialisationException {
        if (logger.isInfoEnabled()) {
            logger.info("initialise()");
        }
        // Looks the context up under Spring's registry key; the cast requires whatever is stored
        // there to be an ApplicationContext.
        ApplicationContext applicationContext = (ApplicationContext) muleContext.getRegistry().lookupObject(SpringRegistry.SPRING_APPLICATION_CONTEXT);
        // The context type is set before the context itself, marking the context as supplied from
        // outside JAF.
        ContextFactory.setContextType(ContextFactory.CONTEXT_TYPE_OUTSIDE);
        ContextFactory.setApplicationContext(applicationContext);
    }

    public void registered() {
        if (logger.isInfoEnabled()) {
            logger.info("registered()");
        }
    }

    public void unregistered() {
        if (logger.isInfoEnabled()) {
            logger.info("unregistered()");
        }
    }

    public void start() throws MuleException {
        if (logger.isInfoEnabled()) {
            logger.info("start()");
        }
    }

    public void stop() throws MuleException {
        if (logger.isInfoEnabled()) {
            logger.info("stop()");
        }

        // The context is torn down on stop, not on dispose; start does not restore it, so after a
        // stop JAF has no context until initialise runs again.
        ContextFactory.destroyContext();
    }

    public void dispose() {
        if (logger.isInfoEnabled()) {
            logger.info("dispose()");
        }
    }
}
