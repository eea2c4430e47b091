/*
 * Loads Mule configuration through Spring as the superclass does, but builds the
 * MuleApplicationContext itself so it can also publish it to JAF's static ContextFactory. Later
 * lookups through ContextFactory.getApplicationContext, such as JafServiceInvocationHandler
 * resolving its invoker bean, get this same Mule context. Because of this,
 * createApplicationContext must run before any such lookup.
 */
package com.talrelin.yak.config.builders;

import com.talrelin.jaf.core.loader.ContextFactory;

import org.mule.api.MuleContext;
import org.mule.api.config.ConfigurationException;
import org.mule.config.ConfigResource;
import org.mule.config.spring.MuleApplicationContext;
import org.mule.config.spring.SpringXmlConfigurationBuilder;
import org.springframework.context.ApplicationContext;

/**
 * Used to load a Mule configuration file (or files) using Spring Configuration.
 * The created application context is also handed to JAF's ContextFactory.
 */
public class YakSpringXmlConfigurationBuilder extends
        SpringXmlConfigurationBuilder {

    public YakSpringXmlConfigurationBuilder(String[] p_configResources)
            throws ConfigurationException {
        super(p_configResources);
    }

    public YakSpringXmlConfigurationBuilder(String p_configResources)
            throws ConfigurationException {
        super(p_configResources);
    }

    public YakSpringXmlConfigurationBuilder(
            ConfigResource[] p_configResources) {
        super(p_configResources);
    }

    protected ApplicationContext createApplicationContext(
            MuleContext muleContext, ConfigResource[] configResources)
            throws Exception {

        ApplicationContext muleAppContext = new MuleApplicationContext(
                muleContext, configResources);


        // JAF2扩展
        logger.info(".....Set JAF Context.....");

        // The context type is set before the context is handed over, and the instance returned to
        // Mule is the same one given to JAF, so both share one set of beans.
        ContextFactory.setContextType(ContextFactory.CONTEXT_TYPE_OUTSIDE);
        ContextFactory.setApplicationContext(muleAppContext);
        return muleAppContext;
    }

}
