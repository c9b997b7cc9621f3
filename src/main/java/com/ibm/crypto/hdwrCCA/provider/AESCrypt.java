/*
 * Encrypts and decrypts whole 16-byte blocks with SunJCE's AES in ECB mode without padding, using
 * one Cipher per direction that init creates and keys. The mode classes build chaining on top of
 * these single-block calls, and encrypt or decrypt before init finds no Cipher to use.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES block cipher under the mode classes: each block is handed on to the JDK's AES (SunJCE).
 */
final class AESCrypt extends SymmetricCipher {

    private Cipher encryptor;
    private Cipher decryptor;

    @Override
    int getBlockSize() {
        return 16;
    }

    @Override
    void init(Key key) throws InvalidKeyException {
        byte[] raw = key == null ? null : key.getEncoded();
        // 16, 24 or 32 bytes are AES-128, -192 and -256; a null key or a null encoding is refused
        // too.
        if (raw == null || (raw.length != 16 && raw.length != 24 && raw.length != 32)) {
            throw new InvalidKeyException("AES keys are 16, 24 or 32 bytes");
        }
        try {
            SecretKeySpec spec = new SecretKeySpec(raw, "AES");
            encryptor = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    @Override
    void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
        init(key);
    }

    @Override
    void encrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException {
        run(encryptor, in, inOffset, inLength, out, outOffset);
    }

    @Override
    void decrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException {
        run(decryptor, in, inOffset, inLength, out, outOffset);
    }

    private static void run(Cipher cipher, byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException {
        if (inLength % 16 != 0) {
            throw new IllegalBlockSizeException("AES works on 16-byte blocks");
        }
        try {
            // Calling update rather than doFinal keeps each Cipher usable for the next call; with
            // whole blocks and no padding it writes all inLength bytes at once.
            cipher.update(in, inOffset, inLength, out, outOffset);
        } catch (GeneralSecurityException e) {
            // Only the message is kept, so a too-small output buffer also surfaces as
            // IllegalBlockSizeException.
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }
}
