package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

/**
 * Attributes of a device DSA private key: its key mode and its usage.
 */
public final class DSAKeyHWAttributes implements Serializable {

    static final long serialVersionUID = 1L;

    final byte mode;
    final byte usage;

    public DSAKeyHWAttributes(byte mode, byte usage) {
        this.mode = mode;
        this.usage = usage;
    }
}
