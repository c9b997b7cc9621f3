package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * Reads the clear CRT values of an RSA key out of its external token: section 0x08 at byte 8
 * holds n, e, d, p, q, dP, dQ and qInv as an integer list (see {@link KeyPairUtils#readIntegers}).
 */
final class CrtToken {

    private final byte[] externalToken;

    /**
     * @param externalToken the external token
     * @param internalToken the internal token paired with it, or null; the clear values are
     *                      read from the external token alone
     */
    CrtToken(byte[] externalToken, byte[] internalToken) {
        this.externalToken = externalToken;
    }

    RSAPrivateCrtKeySpec getCrtKeySpec() throws IOException {
        BigInteger[] v = KeyPairUtils.readIntegers(externalToken, 0x08);
        if (v.length != 8) {
            throw new IOException("The CRT section holds " + v.length + " values, not 8");
        }
        return new RSAPrivateCrtKeySpec(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
    }
}
