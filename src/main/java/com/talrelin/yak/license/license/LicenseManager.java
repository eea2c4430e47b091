/*
 * Loads and caches decrypted licenses. The constructor reads a public key for each domain and
 * takes the store root from the LICENSES_STORE_ROOT system property. It then reads every .lic file
 * in each subdirectory of the root, using the subdirectory name as the domain and the file name as
 * the owner. readLicense(domain, owner) returns the cached License unless the file has changed
 * since it was cached. checkLicense asks the license's own checker for completeness and validity.
 */
package com.talrelin.yak.license.license;

import com.talrelin.yak.exception.EncryptException;
import com.talrelin.yak.license.key.KeyReader;
import com.talrelin.yak.license.rsa.RSADecryptUtil;
import com.talrelin.yak.util.SerializableUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.util.FileUtils;

public class LicenseManager {

	private final static Log logger = LogFactory.getLog(LicenseManager.class);

	/**
	 * Public keys by domain; a domain whose key is missing is logged and left out rather than
	 * failing construction.
	 */
	private Map<String, Key> keyMap = new HashMap<String, Key>();

	/**
	 * Cache keyed by domain, underscore, owner; for example, domain "sales" with owner "shop1"
	 * gives "sales_shop1".
	 */
	private Map<String, License> licenseMap = new HashMap<String, License>();
	
	private Class clazz;
	
	private String licenseStoreRoot;
	
	public static volatile Object lock = new Object(); 
	
	public LicenseManager(String[] domains, Class p_clazz) throws LicenseManagementException{
		if (null == domains || domains.length == 0) {
			String error = "domains不能为空.";
			logger.fatal(error);
			throw new LicenseManagementException(error);
		}
		clazz = p_clazz;
		//初始化公钥
		for(int i=0;i<domains.length;i++) {
			String domain = domains[i];
			Key pubkey = KeyReader.readKey(clazz,domain, true);
			if (pubkey == null) {
				String error = "未找到" + domain + "公钥";
				logger.fatal(error);
			} else {
				logger.info("发现" + domain + "公钥");
				keyMap.put(domain, pubkey);
			}
		}
		
		// Read here rather than passed in, so the caller must set the property first, as
		// LicenseManagerAgent does.
		licenseStoreRoot = System.getProperty("LICENSES_STORE_ROOT");
		if (null == licenseStoreRoot) {
			throw new LicenseManagementException("未设置许可证存放路径环境变量(LICENSES_STORE_ROOT) ");
		}
		File licenseStoreRootDir = new File(licenseStoreRoot);
		if (!licenseStoreRootDir.exists()) {
			throw new LicenseManagementException("许可证存放路径" + licenseStoreRoot + "不存在");
		}
		// Each subdirectory is a domain holding <owner>.lic files
		File[] licenseStoreDirs = licenseStoreRootDir.listFiles();
		for(int i=0;i<licenseStoreDirs.length;i++){
			File domainDir = licenseStoreDirs[i];
			if (domainDir.isDirectory()) {
				File[] licFiles = domainDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File p_dir, String p_name) {
						return p_name.endsWith(".lic");
					}
				});
				for(int j=0;j<licFiles.length;j++){
					File licFile = licFiles[j];
					readLicense(domainDir.getName(),licFile);
				}
			}
		}
	}
	
	/**
	 * With root "/data/lic", domain "sales" and owner "shop1", this yields
	 * "/data/lic/sales/shop1.lic" where the separator is "/".
	 */
	private String getLicensePath(String domain,String owner){
		StringBuffer sb = new StringBuffer();
		sb.append(this.licenseStoreRoot);
		sb.append(File.separator).append(domain);
		sb.append(File.separator).append(owner);
		sb.append(".lic");
		return sb.toString();
	}
	
	private String genLicenseMapKey(String domain,String owner){
		StringBuffer sb = new StringBuffer();
		sb.append(domain).append("_").append(owner);
		return sb.toString();
	}
	
	private License readLicense(String domain,File licFile) throws LicenseManagementException{
		License license = null;
		// Owner is the file name without the ".lic" suffix
		String licenseMapKey = genLicenseMapKey(domain, licFile.getName().substring(0,licFile.getName().length() - 4));
		License oldLicense = this.licenseMap.get(licenseMapKey);
		// Double-checked: the unlocked test avoids the static lock on cache hits, and the repeat
		// under the lock stops a waiting thread from decrypting a file another thread has just
		// loaded.
		if (needUpdateLicenseCache(licFile, oldLicense)) {
			synchronized (lock) {
				oldLicense = this.licenseMap.get(licenseMapKey);
				if (needUpdateLicenseCache(licFile, oldLicense)) {
					byte[] licEncBytes = (byte[]) SerializableUtil.readFromFile(licFile.getAbsolutePath());
					if (licEncBytes == null) {
						throw new LicenseManagementException("许可证不存在");
					}
					Key key = this.keyMap.get(domain);
					byte[] licBytes = null;
					try {
						licBytes = RSADecryptUtil.decrypt(key, licEncBytes);
					} catch (EncryptException e){
						throw new LicenseManagementException("解密许可证信息失败", e);
					}
					license = (License) SerializableUtil.readFromByteArray(licBytes);
					// Replaces the generation timestamp stored inside the license with the file's
					// own modification time, so later staleness checks compare the file against
					// itself.
					license.setLastModify(licFile.lastModified());
					this.licenseMap.put(licenseMapKey, license);
				}
			}
		} else {
			license = oldLicense;
		}
		return license;
	}

	private boolean needUpdateLicenseCache(File licFile, License oldLicense) {
		// Reload when nothing is cached or the file is newer than the cached timestamp; an
		// unchanged file keeps serving the cached object.
		return oldLicense == null || FileUtils.isFileNewer(licFile, oldLicense.getLastModify());
	}

	
	public License readLicense(String domain, String owner) throws LicenseManagementException {
		// Any failure, including a failed decryption or a missing file, is logged and rethrown as
		// LicenseManagementException with a generic message.
		try {
		    File licFIle = new File(getLicensePath(domain, owner));
		    return readLicense(domain, licFIle);
		}catch (Exception e){
			String msg = "读取许可证失败。";
			logger.error(msg,e);
			throw new LicenseManagementException(msg,e);
		}
	}

	public boolean checkLicense(String domain, String owner, String... extentInfos) throws LicenseManagementException {
		License license = this.readLicense(domain, owner);
		// Missing and incomplete licenses are logged as fatal and reported as false rather than
		// thrown.
		if (null == license || !license.isComplete()) {
			StringBuffer sb = new StringBuffer();
			sb.append("没有有效的证书:Domain=");
			sb.append(domain).append(".");
			sb.append("owner=");
			sb.append(owner);
			logger.fatal(sb.toString());
			return false;
		}
		
		// A false verdict from the license's checker is logged and returned as false; exceptions
		// from the checker propagate.
		if (license.checkLicenseAvailable(domain, owner,extentInfos)) {
			return true;
		}else {
			StringBuffer sb = new StringBuffer();
			sb.append("证书已过期:Domain=");
			sb.append(domain).append(".");
			sb.append("owner=");
			sb.append(owner);
			logger.fatal(sb.toString());
			return false;
		}
	}

	
}
