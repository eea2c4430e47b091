/*
 * Default LicenseChecker. A license is usable only when its expiration date is strictly after now
 * and its domain and owner exactly equal the requested ones; the extra info arguments are ignored.
 * A license is complete when its domain, owner and expiration date are all non-null.
 */
package com.talrelin.yak.license.license;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认的许可证监测器实现
 */
public class DefaultLicenseChecker implements LicenseChecker {

	private final static transient Log logger = LogFactory
	.getLog(DefaultLicenseChecker.class);
	@Override
	public boolean checkLicenseAvailable(License license, String p_domain,
			String p_owner, String... p_extentInfos) {
		// Because after is strict, an expiration equal to the current instant counts as expired.
		if (!license.getExpirationDate().after(new Date())
				|| !license.getDomain().equals(p_domain)
				|| !license.getOwner().equals(p_owner)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isComplete(License license) {
		if (null == license.getExpirationDate()
				|| null == license.getExpirationDate()
				|| null == license.getDomain()
				|| null == license.getOwner()) {
			StringBuffer sb = new StringBuffer();
			sb.append("没有有效的证书:");
			sb.append(this.toString());
			logger.fatal(sb.toString());
			return false;
		}
		return true;
	}

}
