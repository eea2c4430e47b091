/*
 * Builds a LicenseManagerAgent from outside its package, sets the given domains and license store
 * root, and runs initialise, so a test can check what initialisation accepts or throws.
 */
package com.talrelin.yak.license.agent;

import java.util.List;

import org.mule.api.lifecycle.InitialisationException;

/** Reaches LicenseManagerAgent's protected constructor from the tests. */
public final class LicenseManagerAgentAccess {

    private LicenseManagerAgentAccess() {
    }

    public static void initialise(List<String> p_domains, String p_store) throws InitialisationException {
        LicenseManagerAgent agent = new LicenseManagerAgent();
        agent.setDomains(p_domains);
        agent.setLicenseStoreRoot(p_store);
        agent.initialise();
    }
}
