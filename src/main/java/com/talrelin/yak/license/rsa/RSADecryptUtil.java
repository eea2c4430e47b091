/*
 * Decrypts RSA data block by block through a doFinal that it shares with RSAEncryptUtil.
 */
package com.talrelin.yak.license.rsa;

import com.talrelin.yak.exception.EncryptException;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * RSA解密
 */
public class RSADecryptUtil {

	public static byte[] decrypt(Key key, byte[] data) throws EncryptException {
		return doFinal(key, data, Cipher.DECRYPT_MODE);
	}

	/**
	 * 按密钥允许的块大小分块加密或解密(PKCS#1 填充占11字节)
	 */
	static byte[] doFinal(Key key, byte[] data, int mode) throws EncryptException {
		try {
			// Rounds the modulus bit length up to whole bytes, so a 2048-bit key gives 256 bytes.
			int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
			// With a 256-byte key, encryption takes 245-byte plaintext chunks and decryption takes
			// 256-byte ciphertext blocks.
			int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				// Each chunk gets its own doFinal call and the outputs are concatenated in order.
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new EncryptException("RSA处理失败", e);
		}
	}
}
