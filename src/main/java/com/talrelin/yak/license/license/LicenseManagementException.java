/*
 * Checked exception for license operations, with or without a cause.
 */
package com.talrelin.yak.license.license;

/**
 * 许可证管理异常
 */
public class LicenseManagementException extends Exception {

	public LicenseManagementException(String msg) {
		super(msg);
	}

	public LicenseManagementException(String msg, Throwable e) {
		super(msg, e);
	}
}
