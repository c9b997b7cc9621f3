package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.ECPrivateKeySpec;
import java.util.Arrays;

/**
 * Reads the private value d back out of the external token of an EC key imported from clear values
 * (private key section 0x20 at byte 8: curve type, 0x00, p bits, d length, q length, d, q).
 */
final class ECPrivateKeyExporter {

    private ECPrivateKeyExporter() {
    }

    static ECPrivateKeySpec exportKeySpec(ECPrivateHWKey key) throws InvalidKeyException {
        byte[] token = key.getExternalKeyToken();
        if (token == null || token.length < 24 || token[8] != 0x20) {
            throw new InvalidKeyException("The key holds no external token with a private key section");
        }
        int dLength = ((token[20] & 0xff) << 8) | (token[21] & 0xff);
        if (24 + dLength > token.length) {
            throw new InvalidKeyException("The private key section is cut short");
        }
        return new ECPrivateKeySpec(new BigInteger(1, Arrays.copyOfRange(token, 24, 24 + dLength)), key.getParams());
    }
}
