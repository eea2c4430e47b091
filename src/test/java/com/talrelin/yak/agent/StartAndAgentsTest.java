/*
 * Starts the shared Mule from YakMule and checks that it shares its Spring context with
 * ContextFactory and serves a Jetty page containing "Yak". A second Mule, built from an
 * agents-only configuration, is started on another port and checked to close its Spring context
 * and stop Jetty when it stops. Licence checks and licence generation must refuse when no key or
 * licence is present, and the licence agent must refuse to start without domains or with an
 * unknown store. The agents test restores the shared state afterwards, so tests that run later
 * still see the main context.
 */
package com.talrelin.yak.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrelin.jaf.core.loader.ContextFactory;
import com.talrelin.yak.YakMule;
import com.talrelin.yak.config.builders.YakSpringXmlConfigurationBuilder;
import com.talrelin.yak.license.agent.LicenseManagerAgentAccess;
import com.talrelin.yak.license.license.LicenseGenerator;
import com.talrelin.yak.license.license.LicenseManagementException;
import com.talrelin.yak.license.license.LicenseManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.mule.MuleServer;
import org.mule.api.MuleContext;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.context.DefaultMuleContextFactory;
import org.springframework.context.ConfigurableApplicationContext;

public class StartAndAgentsTest {

    @Test
    public void muleStartsAndSharesItsSpringContextWithJaf() throws Exception {
        MuleContext mule = YakMule.context();
        assertTrue(mule.isStarted());
        // The Spring context registered in Mule must be the very instance that ContextFactory
        // returns.
        assertSame(mule.getRegistry().lookupObject("springApplicationContext"), ContextFactory.getApplicationContext());
        assertTrue(fetch(System.getProperty("yak.jetty.port")).contains("Yak"));
    }

    @Test
    public void agentsStopWithMule() throws Exception {
        // Captured so that the finally block can restore the shared context.
        MuleContext main = YakMule.context();
        String port = System.getProperty("yak.jetty.port");
        // Moves the second instance's Jetty to another port so that it does not clash with the
        // main one.
        System.setProperty("yak.jetty.port", "18182");
        try {
            MuleContext mule = new DefaultMuleContextFactory().createMuleContext(
                    new YakSpringXmlConfigurationBuilder("agents-only.xml"));
            mule.start();
            ConfigurableApplicationContext spring = (ConfigurableApplicationContext) ContextFactory.getApplicationContext();
            assertSame(mule.getRegistry().lookupObject("springApplicationContext"), spring);
            assertTrue(fetch("18182").contains("Yak"));
            mule.stop();
            // Stopping Mule must clear ContextFactory and close the Spring context.
            assertNull(ContextFactory.getApplicationContext());
            assertFalse(spring.isActive());
            mule.dispose();
            try {
                // After dispose, nothing listens on the port, so the connection is refused.
                fetch("18182");
                fail("Jetty still serves after Mule stopped");
            } catch (ConnectException expected) {
            }
        } finally {
            // Puts back the port property, the ContextFactory context and the MuleServer context
            // so that later tests see the main instance.
            System.setProperty("yak.jetty.port", port);
            ContextFactory.setApplicationContext((org.springframework.context.ApplicationContext)
                    main.getRegistry().lookupObject("springApplicationContext"));
            MuleServer.setMuleContext(main);
        }
    }

    @Test
    public void licenceChecksRefuseWithoutKeyOrLicence() throws Exception {
        // Makes sure the shared Mule is started before the licence calls.
        YakMule.context();
        try {
            LicenseManagerFactory.getLicenseManager().checkLicense("YAK", "owner");
            fail("a licence passed without key or licence");
        } catch (LicenseManagementException expected) {
        }
        try {
            LicenseGenerator.generatLicense("YAK", "owner", new Date(), "target/x.lic",
                    "com.talrelin.yak.license.license.DefaultLicenseChecker");
            fail("a licence was generated without the private key");
        } catch (LicenseManagementException expected) {
            // The test expects the exact not-found-key message.
            assertEquals("未找到指定的密钥", expected.getMessage());
        }
    }

    @Test
    public void licenceAgentRefusesWithoutDomainsOrStore() throws Exception {
        try {
            LicenseManagerAgentAccess.initialise(null, "licenseStore");
            fail("started without domains");
        } catch (InitialisationException expected) {
            // Null domains must fail with this specific i18n message code.
            assertEquals(6, expected.getI18nMessage().getCode());
        }
        try {
            LicenseManagerAgentAccess.initialise(Arrays.asList("YAK"), "no-such-store");
            fail("started without a store");
        } catch (InitialisationException expected) {
            // An unknown store name must fail with the licence exception as the cause.
            assertTrue(expected.getCause() instanceof LicenseManagementException);
        }
    }

    /**
     * Reads the root page of the local server as UTF-8 text. A closed port throws
     * ConnectException.
     */
    private static String fetch(String port) throws IOException {
        InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
