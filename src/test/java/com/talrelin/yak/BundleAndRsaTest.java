/*
 * Checks that RSA decryption reports garbage input and a missing key as EncryptException.
 */
package com.talrelin.yak;

import static org.junit.Assert.fail;

import com.talrelin.yak.exception.EncryptException;
import com.talrelin.yak.license.rsa.RSADecryptUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class BundleAndRsaTest {

    @Test
    public void decryptRefusesWhatTheKeyCannotDecrypt() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        try {
            // Decrypting zero bytes with the public key fails the padding check, whatever the key
            // size.
            RSADecryptUtil.decrypt(pair.getPublic(), new byte[256]);
            fail("garbage decrypted");
        } catch (EncryptException expected) {
        }
        try {
            // A null key fails inside doFinal and is wrapped in the same exception.
            RSADecryptUtil.decrypt(null, new byte[16]);
            fail("decrypted without a key");
        } catch (EncryptException expected) {
        }
    }
}
