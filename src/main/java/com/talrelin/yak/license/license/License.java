/*
 * Serializable license record holding owner, domain, expiration date, last-modified time and extra
 * properties, plus the class name of the LicenseChecker that judges it. The checker is created by
 * reflection on the first isComplete or checkLicenseAvailable call and then reused. Both methods
 * hand their verdict to that checker, so the rules applied are chosen by the license data, not by
 * the caller.
 */
package com.talrelin.yak.license.license;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class License implements Serializable {

	private final static transient Log logger = LogFactory.getLog(License.class);

	private static final long serialVersionUID = -691471938945370622L;

	private String owner; // 域内的拥有者标识

	private String domain; // 所属域

	private Date expirationDate; // 失效日期

	/**
	 * Millisecond timestamp; LicenseManager overwrites it with the license file's modification
	 * time and compares against it to decide whether to reload.
	 */
	private long lastModify; // 最后一次修改时间

	/**
	 * Fully qualified class name loaded with Class.forName; the class needs an accessible
	 * no-argument constructor because it is built with newInstance.
	 */
	private String licenseCheckerClass; // 许可证检测器的类名

	private LicenseChecker licenseChecker; // 许可证检测器

	private Map<String, Object> extendsProps = new HashMap<String, Object>();

	public Map<String, Object> getExtendsProps() {
		return extendsProps;
	}

	public void setExtendsProps(Map<String, Object> p_extendsProps) {
		this.extendsProps = p_extendsProps;
	}

	/**
	 * Merges into the existing map instead of replacing it; keys already present are overwritten
	 * only when the argument contains the same key.
	 */
	public void putAllExtendsProps(Map<String, Object> p_extendsProps) {
		extendsProps.putAll(p_extendsProps);
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long p_lastModify) {
		this.lastModify = p_lastModify;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String p_owner) {
		this.owner = p_owner;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date p_expirationDate) {
		this.expirationDate = p_expirationDate;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String p_domain) {
		this.domain = p_domain;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Synchronized so that concurrent first calls create a single checker; the null check inside
	 * makes a later caller return early with the instance already built.
	 */
	private synchronized void initLicenseChecker()
			throws LicenseManagementException {
		if (this.licenseChecker != null) {
			return;
		}
		if (this.licenseCheckerClass != null) {
			try {
				Class clazz = Class.forName(licenseCheckerClass);
				this.licenseChecker = (LicenseChecker) clazz.newInstance();
				return;
			} catch (ClassNotFoundException e) {
				String msg = "找不到指定的licenseCheckerClass:" + licenseCheckerClass;
				logger.error(msg, e);
				throw new LicenseManagementException(msg, e);
			} catch (InstantiationException e) {
				String msg = "实例化licenseCheckerClasss失败:"
						+ licenseCheckerClass;
				logger.error(msg, e);
				throw new LicenseManagementException(msg, e);
			} catch (IllegalAccessException e) {
				String msg = "实例化licenseCheckerClasss失败:"
						+ licenseCheckerClass;
				logger.error(msg, e);
				throw new LicenseManagementException(msg, e);
			}
		}
		// Reached only when no class name is set, so a license without licenseCheckerClass cannot
		// be checked at all.
		String msg = "未指定licenseCheckerClasss。";
		logger.error(msg);
		throw new LicenseManagementException(msg);
	}

	public boolean isComplete() throws LicenseManagementException {
		if (this.licenseChecker == null) {
			initLicenseChecker();
		}
		return this.licenseChecker.isComplete(this);
	}

	public boolean checkLicenseAvailable(String domain, String owner,
			String... extentInfos) throws LicenseManagementException {
		if (this.licenseChecker == null) {
			initLicenseChecker();
		}
		return this.licenseChecker.checkLicenseAvailable(this, domain, owner,
				extentInfos);
	}

	public String getLicenseCheckerClass() {
		return licenseCheckerClass;
	}

	public void setLicenseCheckerClass(String p_licenseCheckerClass) {
		this.licenseCheckerClass = p_licenseCheckerClass;
	}
}
