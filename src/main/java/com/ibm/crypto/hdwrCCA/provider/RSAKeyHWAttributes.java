package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

/**
 * Attributes of a device RSA private key: its type (0: held by the device, 2: imported from a
 * clear CRT key) and its usage (3: signature, 4: signature and key management).
 */
public final class RSAKeyHWAttributes implements Serializable {

    static final long serialVersionUID = 1L;

    final byte type;
    final byte usage;

    public RSAKeyHWAttributes(byte type, byte usage) {
        this.type = type;
        this.usage = usage;
    }
}
