/*
 * Loads a domain's key from the classpath. It builds a path such as /config/keys/SALES.PubKey and
 * deserializes that resource into a Key; a missing key is logged and returned as null.
 */
package com.talrelin.yak.license.key;

import com.talrelin.yak.util.SerializableUtil;

import java.security.Key;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyReader {

	private static final Log logger = LogFactory.getLog(KeyReader.class);

	public static Key readKey(Class clazz,String domain, boolean isPubKey) {
		String keyPath = genKeyPath(domain, isPubKey);
		Key key = (Key) SerializableUtil.readFromClassPath(keyPath,clazz);
		if (null == key) {
			logger.error("未找到指定的密钥，keyPath=" + keyPath);
		}
		return key;
	}

	protected static String genKeyPath(String domain, boolean isPubKey) {
		StringBuffer sb = new StringBuffer();
		sb.append("/config/keys/");
		// Upper-casing makes the resource name independent of the case of the domain passed in.
		sb.append(domain.toUpperCase());
		if (isPubKey) {
			sb.append(".PubKey");
		} else {
			sb.append(".PriKey");
		}
		return sb.toString();
	}

}
