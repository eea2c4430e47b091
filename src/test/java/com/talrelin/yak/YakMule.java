package com.talrelin.yak;

import com.talrelin.yak.config.builders.YakSpringXmlConfigurationBuilder;

import org.mule.api.MuleContext;
import org.mule.api.MuleMessage;
import org.mule.context.DefaultMuleContextFactory;
import org.mule.module.client.MuleClient;

/**
 * Starts Mule once per test run from the example config (the tests' working directory is
 * example/), with the Yak config builder, as the README's start command does.
 */
public final class YakMule {

    private static MuleContext context;

    private YakMule() {
    }

    /**
     * One Mule instance is shared by all tests in the run. The lock ensures it is created and
     * started only once.
     */
    public static synchronized MuleContext context() throws Exception {
        if (context == null) {
            context = new DefaultMuleContextFactory().createMuleContext(
                    new YakSpringXmlConfigurationBuilder("mule-config.xml"));
            context.start();
            // The hook disposes the instance started here, even if the field later points
            // elsewhere.
            final MuleContext started = context;
            // Nothing else disposes it, so the shared instance is stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    started.dispose();
                }
            });
        }
        return context;
    }

    public static MuleMessage send(String url, Object payload) throws Exception {
        // A synchronous send with no message properties.
        return new MuleClient(context()).send(url, payload, null);
    }
}
