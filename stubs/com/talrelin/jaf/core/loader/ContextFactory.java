/*
 * Stand-in for the JAF framework's ContextFactory (the framework itself is not available):
 * holds the Spring application context that JAF hands out.
 */
package com.talrelin.jaf.core.loader;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ContextFactory {

    /** The context is supplied from outside (for example by Mule) rather than built by JAF. */
    public static final int CONTEXT_TYPE_OUTSIDE = 1;

    private static int contextType;

    private static ApplicationContext applicationContext;

    public static void setContextType(int p_contextType) {
        contextType = p_contextType;
    }

    public static void setApplicationContext(ApplicationContext p_applicationContext) {
        applicationContext = p_applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static Object getBeanFromApplicationContext(String p_name) {
        return applicationContext.getBean(p_name);
    }

    /** Closes the held context and forgets it. */
    public static void destroyContext() {
        ApplicationContext context = applicationContext;
        applicationContext = null;
        if (context instanceof ConfigurableApplicationContext) {
            ((ConfigurableApplicationContext) context).close();
        }
    }
}
