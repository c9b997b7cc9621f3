package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * The default DSA parameters, p, q and g of 512 bits (d, e, f), 768 bits (g, h, i) and
 * 1024 bits (j, k, l): the JDK's precomputed ones, as the SUN provider's DSA key pair generator hands them out.
 */
final class DSAParameterGenerator {

    static final BigInteger d, e, f, g, h, i, j, k, l;

    static {
        DSAParams p512 = params(512), p768 = params(768), p1024 = params(1024);
        d = p512.getP();
        e = p512.getQ();
        f = p512.getG();
        g = p768.getP();
        h = p768.getQ();
        i = p768.getG();
        j = p1024.getP();
        k = p1024.getQ();
        l = p1024.getG();
    }

    private DSAParameterGenerator() {
    }

    private static DSAParams params(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
            generator.initialize(bits);
            return ((DSAPublicKey) generator.generateKeyPair().getPublic()).getParams();
        } catch (GeneralSecurityException ex) {
            throw new ProviderException(ex);
        }
    }
}
