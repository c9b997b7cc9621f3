/*
 * Holds a device DSA private key as its token together with its DSA parameters; the token is
 * copied in and out so no caller can change it, and the key has no standard encoding.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.PrivateKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;

/**
 * A DSA private key held by the device as its token.
 */
public final class DSAPrivateHWKey implements PrivateKey, DSAKey {

    static final long serialVersionUID = 1L;

    private final byte[] token;
    /**
     * Marked transient, so a deserialized key returns null from getParams.
     */
    private final transient DSAParameterSpec params;

    DSAPrivateHWKey(byte[] token, DSAParameterSpec params) {
        this.token = token.clone();
        this.params = params;
    }

    public byte[] getToken() {
        return token.clone();
    }

    @Override
    public DSAParams getParams() {
        return params;
    }

    @Override
    public String getAlgorithm() {
        return "DSA";
    }

    /** A device key has no standard encoding. */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
