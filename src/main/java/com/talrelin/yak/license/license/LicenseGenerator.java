/*
 * Builds a License from the given fields and stamps it with the current time. It serializes the
 * license with Java serialization, encrypts the bytes with the domain's private key from
 * KeyReader, and writes the result to filePath. LicenseManager reverses these steps with the
 * matching public key, so the domain and file location must match what the reader looks for.
 */
package com.talrelin.yak.license.license;

import com.talrelin.yak.license.key.KeyReader;
import com.talrelin.yak.license.rsa.RSAEncryptUtil;
import com.talrelin.yak.util.SerializableUtil;

import java.security.Key;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

public class LicenseGenerator {

	public static void generatLicense(String domain, String owner,
			Date expirationDate, String filePath, String licenseCheckerClass)
			throws LicenseManagementException {
		generatLicense(domain, owner, expirationDate, filePath,
				licenseCheckerClass, null);
	}

	public static void generatLicense(String domain, String owner,
			Date expirationDate, String filePath, String licenseCheckerClass, Map<String, Object> extendProps)
			throws LicenseManagementException {
		License lic = new License();
		lic.setDomain(domain);
		lic.setOwner(owner);
		lic.setLicenseCheckerClass(licenseCheckerClass);
		lic.setExpirationDate(expirationDate);
		lic.setLastModify((new Date()).getTime());
		if (extendProps != null) {
			lic.putAllExtendsProps(extendProps);
		}
		byte[] licBytes = SerializationUtils.serialize(lic);
		// The license is encrypted with the domain's private key
		Key prikey = KeyReader
				.readKey(LicenseGenerator.class, domain, false);
		// Checked here because KeyReader only logs a missing key and returns null.
		if (prikey == null) {
			throw new LicenseManagementException("未找到指定的密钥");
		}
		byte[] encryptedLicBytes = RSAEncryptUtil.encrypt(prikey, licBytes);
		SerializableUtil.write(filePath, encryptedLicBytes);
	}

	public static void main(String[] args) {
	}

}
