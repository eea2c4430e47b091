/*
 * Mule agent that sets up the process-wide license manager in initialise. It requires at least one
 * license domain and resolves the license store directory. It publishes that directory as the
 * LICENSES_STORE_ROOT system property, then asks LicenseManagerFactory to build a LicenseManager,
 * which reads the property back. The remaining lifecycle callbacks are empty, so all of the
 * agent's work happens during initialisation.
 */
package com.talrelin.yak.license.agent;

import com.talrelin.yak.i18n.YakMessages;
import com.talrelin.yak.license.license.LicenseManagementException;
import com.talrelin.yak.license.license.LicenseManagerFactory;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.AbstractAgent;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.InitialisationException;

public class LicenseManagerAgent extends AbstractAgent {

	private static final Log logger = LogFactory.getLog(LicenseManagerAgent.class);

	/**
	 * Domain names handed to the license manager; a null or empty list makes initialise fail.
	 */
	private List<String> domains;

	private String licenseStoreRoot;

	public List<String> getDomains() {
		return domains;
	}

	public void setDomains(List<String> p_domains) {
		this.domains = p_domains;
	}

	public String getLicenseStoreRoot() {
		return licenseStoreRoot;
	}

	public void setLicenseStoreRoot(String p_licenseStoreRoot) {
		this.licenseStoreRoot = p_licenseStoreRoot;
	}

	protected LicenseManagerAgent() {
		super("LicenseManagerAgent");

	}

	@Override
	public void initialise() throws InitialisationException {
		if (this.domains == null || this.domains.size() == 0) {
			throw new InitialisationException(YakMessages.isNotSetLicenseDomains(), this);
		}
		// Default store: <working directory>/licenseStore/
		if (this.licenseStoreRoot == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(this.muleContext.getConfiguration().getWorkingDirectory());
			sb.append(File.separator).append("licenseStore").append(File.separator);
			this.licenseStoreRoot = sb.toString();
		}
		// Must be set before createLicenseManager, because the LicenseManager constructor reads
		// the store root from this property rather than taking it as a parameter.
		System.setProperty("LICENSES_STORE_ROOT", licenseStoreRoot);
		try {
			LicenseManagerFactory.createLicenseManager(this.domains.toArray(new String[this.domains.size()]),
					LicenseManagerAgent.class);
		} catch (LicenseManagementException e) {
			logger.error("初始化许可证管理器失败",e);
			// Wrapped so that Mule treats a failed license setup as an initialisation failure of
			// this agent.
			throw new InitialisationException(e,this);
		}
	}

	@Override
	public void registered() {
	}

	@Override
	public void unregistered() {
	}

	@Override
	public void start() throws MuleException {
	}

	@Override
	public void stop() throws MuleException {
	}

	@Override
	public void dispose() {
	}

}
