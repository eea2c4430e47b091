/*
 * Strategy a License delegates to when judging its own completeness and its validity for a domain
 * and owner.
 */
package com.talrelin.yak.license.license;

public interface LicenseChecker {

	public abstract boolean isComplete(License license) throws LicenseManagementException;

	public abstract boolean checkLicenseAvailable(License license, String domain,
			String owner, String... extentInfos) throws LicenseManagementException;

}
