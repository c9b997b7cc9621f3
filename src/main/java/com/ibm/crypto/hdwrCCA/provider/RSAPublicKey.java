/*
 * Wraps an RSA public key that the JDK's RSA key factory builds from either a modulus and exponent
 * or an X.509 encoding. Both public constructors funnel through the private one, and every
 * accessor but getAlgorithm and getFormat delegates to the wrapped key, so a spec the factory
 * rejects surfaces as InvalidKeyException.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * An RSA public key of this provider; its X.509 encoding is made and read by the JDK's RSA (SunRsaSign).
 */
public final class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    static final long serialVersionUID = 1L;

    private final java.security.interfaces.RSAPublicKey key;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) throws InvalidKeyException {
        this(new RSAPublicKeySpec(modulus, publicExponent));
    }

    /** Reads the key from its X.509 encoding. */
    public RSAPublicKey(byte[] encoded) throws InvalidKeyException {
        this(new X509EncodedKeySpec(encoded));
    }

    private RSAPublicKey(KeySpec spec) throws InvalidKeyException {
        try {
            // The SunRsaSign factory checks the spec; a missing algorithm or provider and a
            // rejected spec are all GeneralSecurityException and are rethrown with the cause kept.
            key = (java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA", "SunRsaSign")
                    .generatePublic(spec);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    @Override
    public BigInteger getModulus() {
        return key.getModulus();
    }

    @Override
    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }

    @Override
    public String toString() {
        // Reports the modulus size, so a 2048-bit modulus gives "RSA public key, 2048 bits".
        return "RSA public key, " + getModulus().bitLength() + " bits";
    }
}
