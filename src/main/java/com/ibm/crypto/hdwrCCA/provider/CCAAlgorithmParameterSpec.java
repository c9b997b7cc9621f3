package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * Asks a key generator for a key that the device generates.
 */
public class CCAAlgorithmParameterSpec implements AlgorithmParameterSpec {

    private final int keySize;
    private final SymmetricKeyConstants.KeyUsage keyUsage;
    private final byte tokenWrappingMode;
    private final byte hwType;
    private final SecretKey key2KeyEncryptingKey;
    private final boolean noCvKEK;
    private final String label;

    /**
     * @param keySize               key size in bits, 0 for the default
     * @param keyUsage              what the key may be used for, null for the default
     * @param tokenWrappingMode     10 (original), 11 (enhanced) or 12 (enhanced, ECB) token wrapping
     * @param hwType                0: a key in the key data set under <code>label</code>, 1: a key token,
     *                              other values: a clear key made in software
     * @param key2KeyEncryptingKey  the key-encrypting key of a key pair, or null
     * @param noCvKEK               whether the key pair is made without control vectors
     * @param label                 the key data set label (hwType 0)
     */
    public CCAAlgorithmParameterSpec(int keySize, SymmetricKeyConstants.KeyUsage keyUsage, byte tokenWrappingMode,
            byte hwType, SecretKey key2KeyEncryptingKey, boolean noCvKEK, String label) {
        this.keySize = keySize;
        this.keyUsage = keyUsage;
        this.tokenWrappingMode = tokenWrappingMode;
        this.hwType = hwType;
        this.key2KeyEncryptingKey = key2KeyEncryptingKey;
        this.noCvKEK = noCvKEK;
        this.label = label;
    }

    public int getKeySize() {
        return keySize;
    }

    public SymmetricKeyConstants.KeyUsage getKeyUsage() {
        return keyUsage;
    }

    public byte getTokenWrappingMode() {
        return tokenWrappingMode;
    }

    public byte getHwType() {
        return hwType;
    }

    public SecretKey getKey2KeyEncryptingKey() {
        return key2KeyEncryptingKey;
    }

    public boolean getNoCvKEK() {
        return noCvKEK;
    }

    public String getLabel() {
        return label;
    }
}
