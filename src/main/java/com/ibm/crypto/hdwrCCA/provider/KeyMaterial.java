package com.ibm.crypto.hdwrCCA.provider;

/**
 * The two key tokens of a key pair that the device generated.
 */
final class KeyMaterial {

    private final byte[] keyIdentifier1;
    private final byte[] keyIdentifier2;

    KeyMaterial(byte[] keyIdentifier1, byte[] keyIdentifier2) {
        this.keyIdentifier1 = keyIdentifier1;
        this.keyIdentifier2 = keyIdentifier2;
    }

    byte[] getKeyIdentifier1() {
        return keyIdentifier1.clone();
    }

    byte[] getKeyIdentifier2() {
        return keyIdentifier2.clone();
    }
}
