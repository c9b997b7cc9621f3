/*
 * Carries a device RSA private key token with its type and usage attributes; the token is copied
 * in the constructor and in getToken.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.KeySpec;

/**
 * A device RSA private key: its token, type and usage.
 */
public class RSAPrivateHWKeySpec implements KeySpec {

    private final byte[] token;
    private final RSAKeyHWAttributes attributes;

    /**
     * Without a usage the spec takes 4, which RSAKeyHWAttributes documents as signature and key
     * management.
     */
    public RSAPrivateHWKeySpec(byte[] token, byte type) {
        this(token, type, (byte) 4);
    }

    public RSAPrivateHWKeySpec(byte[] token, byte type, byte usage) {
        this.token = token.clone();
        this.attributes = new RSAKeyHWAttributes(type, usage);
    }

    public byte[] getToken() {
        return token.clone();
    }

    public RSAKeyHWAttributes getAttributes() {
        return attributes;
    }
}
