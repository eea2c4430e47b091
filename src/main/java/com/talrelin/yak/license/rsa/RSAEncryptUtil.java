/*
 * Encrypts with RSA by calling the shared chunking doFinal in encrypt mode.
 */
package com.talrelin.yak.license.rsa;

import com.talrelin.yak.exception.EncryptException;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RSAEncryptUtil {

	public static byte[] encrypt(Key key, byte[] data) throws EncryptException {
		return RSADecryptUtil.doFinal(key, data, Cipher.ENCRYPT_MODE);
	}
}
