package com.ibm.crypto.hdwrCCA.provider;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;

/**
 * Names a key that the device keeps in its key data set under a label.
 */
public class KeyLabelKeySpec implements KeySpec {

    private final String label;

    public KeyLabelKeySpec(String label) {
        this.label = label;
    }

    public byte[] getLabelBytes() {
        return label.getBytes(StandardCharsets.ISO_8859_1);
    }
}
