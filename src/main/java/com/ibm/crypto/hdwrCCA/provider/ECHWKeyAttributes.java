package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

/**
 * Attributes of a device EC private key: its type (0: held in the key data set under a label,
 * 2: imported from clear values) and its usage (3: signature, 4: encryption and decryption).
 */
public final class ECHWKeyAttributes implements Serializable {

    static final long serialVersionUID = 1L;

    /** The usage of a key that names none: signature. */
    public static final byte DEFAULT_USAGE = 3;

    final byte type;
    final byte usage;

    public ECHWKeyAttributes(byte type, byte usage) {
        this.type = type;
        this.usage = usage;
    }

    public byte getKeyUsage() {
        return usage;
    }
}
