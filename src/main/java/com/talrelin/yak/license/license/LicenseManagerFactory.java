/*
 * Holds the most recently built LicenseManager: each createLicenseManager call replaces it, and
 * getLicenseManager returns null before the first call.
 */
package com.talrelin.yak.license.license;

public class LicenseManagerFactory {

	private static LicenseManager instance;

	public static synchronized LicenseManager createLicenseManager(String[] domains, Class p_clazz) throws LicenseManagementException{
		instance = new LicenseManager(domains, p_clazz);
		return instance;
	}
	
	public static LicenseManager getLicenseManager(){
		return instance;
	}

}
