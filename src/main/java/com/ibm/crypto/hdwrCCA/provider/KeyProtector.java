package com.ibm.crypto.hdwrCCA.provider;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects key bytes with a password: an AES key derived from the password (PBKDF2 with
 * HMAC-SHA256, SunJCE) encrypts them in CBC mode. The result is salt (16 bytes), IV (16 bytes)
 * and the ciphertext.
 */
final class KeyProtector {

    private final char[] password;

    KeyProtector(char[] password) {
        this.password = password.clone();
    }

    byte[] protect(byte[] plain) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "SunJCE")
                .generateSecret(new PBEKeySpec(password, salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[32 + encrypted.length];
        System.arraycopy(salt, 0, out, 0, 16);
        System.arraycopy(iv, 0, out, 16, 16);
        System.arraycopy(encrypted, 0, out, 32, encrypted.length);
        return out;
    }
}
