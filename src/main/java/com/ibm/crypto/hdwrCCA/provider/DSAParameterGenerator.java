package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * The default DSA parameters p, q and g of 512, 768 and 1024 bits: the JDK's precomputed ones,
 * as the SUN provider's DSA key pair generator hands them out.
 */
final class DSAParameterGenerator {

    static final BigInteger P_512, Q_512, G_512, P_768, Q_768, G_768, P_1024, Q_1024, G_1024;

    static {
        DSAParams p512 = params(512), p768 = params(768), p1024 = params(1024);
        P_512 = p512.getP();
        Q_512 = p512.getQ();
        G_512 = p512.getG();
        P_768 = p768.getP();
        Q_768 = p768.getQ();
        G_768 = p768.getG();
        P_1024 = p1024.getP();
        Q_1024 = p1024.getQ();
        G_1024 = p1024.getG();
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
