package com.ibm.crypto.hdwrCCA.provider;

/**
 * One record of a key ring: the certificate (DER), its usage (2: a certificate alone,
 * 8: a certificate with its private key), its owner and the private key with its type
 * (1: PKCS#8 RSA, 7: PKCS#8 EC, 2 or 3: RSA device token, 9: EC device token) and length in bytes.
 */
final class RACFObject {

    private final byte[] cert;
    private final int usage;
    private final String certOwner;
    private final int keyType;
    private final byte[] key;

    RACFObject(byte[] cert, int usage, String certOwner, int keyType, byte[] key) {
        this.cert = cert;
        this.usage = usage;
        this.certOwner = certOwner;
        this.keyType = keyType;
        this.key = key;
    }

    byte[] getCert() {
        return cert;
    }

    int getUsage() {
        return usage;
    }

    String getCertOwner() {
        return certOwner;
    }

    int getKeyLength() {
        return key == null ? 0 : key.length;
    }

    int getKeyType() {
        return keyType;
    }

    byte[] getKey() {
        return key;
    }
}
