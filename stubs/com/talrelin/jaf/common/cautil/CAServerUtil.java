/*
 * Stand-in for the CA middleware (CAServerUtil), which is not available: real detached
 * signatures with java.security. The properties file names a PKCS12 keystore ("keystore",
 * relative to the properties file) and its password ("password"); the DN picks the certificate
 * and key in it.
 */
package com.talrelin.jaf.common.cautil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

public class CAServerUtil {

    private static final String ALGORITHM = "SHA256withRSA";

    private static KeyStore keyStore;

    private static char[] password;

    private static String dn;

    private String verifyInfo;

    public static synchronized void init(String p_propFile, String p_DN) throws CAServerException {
        init(p_propFile);
        setDN(p_DN);
    }

    public static synchronized void init(String p_propFile) throws CAServerException {
        try {
            File propFile = new File(p_propFile);
            Properties props = new Properties();
            InputStream in = new FileInputStream(propFile);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            File storeFile = new File(props.getProperty("keystore"));
            if (!storeFile.isAbsolute()) {
                storeFile = new File(propFile.getAbsoluteFile().getParentFile(), storeFile.getPath());
            }
            password = props.getProperty("password", "").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream storeIn = new FileInputStream(storeFile);
            try {
                store.load(storeIn, password);
            } finally {
                storeIn.close();
            }
            keyStore = store;
        } catch (Exception e) {
            throw new CAServerException("CA init failed: " + e.getMessage());
        }
    }

    public static synchronized void setDN(String p_DN) {
        dn = p_DN;
    }

    public String DetachSign(String p_data) throws CAServerException {
        return DetachSign(bytes(p_data));
    }

    public String DetachSign(InputStream p_is) throws CAServerException {
        return DetachSign(readAll(p_is));
    }

    public String DetachSign(byte[] p_data) throws CAServerException {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign((PrivateKey) keyStore.getKey(alias(), password));
            signature.update(p_data);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (CAServerException e) {
            throw e;
        } catch (Exception e) {
            throw new CAServerException("sign failed: " + e.getMessage());
        }
    }

    public String VerifyDetachSign(String p_sign, String p_data) throws CAServerException {
        return verify(p_sign, bytes(p_data));
    }

    public String VerifyDetachSign(String p_sign, InputStream p_is) throws CAServerException {
        return verify(p_sign, readAll(p_is));
    }

    public String GetVerifyDetachSignInfo() {
        return verifyInfo;
    }

    private String verify(String p_sign, byte[] p_data) throws CAServerException {
        try {
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias());
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(cert);
            signature.update(p_data);
            if (signature.verify(Base64.getDecoder().decode(p_sign.trim()))) {
                verifyInfo = null;
                return cert.getSubjectX500Principal().getName();
            }
            verifyInfo = "signature does not match the data";
        } catch (CAServerException e) {
            verifyInfo = e.getMessage();
        } catch (Exception e) {
            verifyInfo = "verify failed: " + e;
        }
        throw new CAServerException(verifyInfo);
    }

    /** The alias of the keystore entry whose certificate subject is the DN. */
    private static String alias() throws Exception {
        if (keyStore == null) {
            throw new CAServerException("CA not initialised");
        }
        String wanted = new X500Principal(dn).getName();
        for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            if (cert != null && cert.getSubjectX500Principal().getName().equals(wanted)) {
                return alias;
            }
        }
        throw new CAServerException("no certificate for DN " + dn);
    }

    private static byte[] bytes(String p_data) throws CAServerException {
        try {
            return p_data.getBytes("UTF-8");
        } catch (IOException e) {
            throw new CAServerException(e.getMessage());
        }
    }

    private static byte[] readAll(InputStream p_is) throws CAServerException {
        try {
            return p_is.readAllBytes();
        } catch (IOException e) {
            throw new CAServerException(e.getMessage());
        }
    }
}
