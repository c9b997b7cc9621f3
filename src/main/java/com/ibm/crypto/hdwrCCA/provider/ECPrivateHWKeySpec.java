/*
 * Describes a device EC private key for a key factory: its own copy of the token or label, the
 * curve parameters, and the type and usage packed into ECHWKeyAttributes. The three-argument
 * constructor fills in ECHWKeyAttributes.DEFAULT_USAGE.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.ECParameterSpec;
import java.security.spec.KeySpec;

/**
 * A device EC private key: its token (or label), curve parameters, type and usage.
 */
public class ECPrivateHWKeySpec implements KeySpec {

    private final byte[] token;
    private final ECParameterSpec params;
    private final ECHWKeyAttributes attributes;

    public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type) {
        this(token, params, type, ECHWKeyAttributes.DEFAULT_USAGE);
    }

    public ECPrivateHWKeySpec(byte[] token, ECParameterSpec params, byte type, byte usage) {
        // The token is cloned here and again in getToken, so callers never share the stored array.
        this.token = token.clone();
        this.params = params;
        this.attributes = new ECHWKeyAttributes(type, usage);
    }

    public byte[] getToken() {
        return token.clone();
    }

    public ECParameterSpec getParams() {
        return params;
    }

    public ECHWKeyAttributes getAttributes() {
        return attributes;
    }
}
