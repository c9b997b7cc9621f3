package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * An EC public key of this provider; its X.509 encoding is made and read by the JDK's EC (SunEC).
 */
public final class ECPublicKey implements java.security.interfaces.ECPublicKey {

    static final long serialVersionUID = 1L;

    private final java.security.interfaces.ECPublicKey key;

    /** Reads the key from its X.509 encoding. */
    public ECPublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            key = (java.security.interfaces.ECPublicKey) KeyFactory.getInstance("EC", "SunEC")
                    .generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    /** Makes the key of the point on the named curve that the parameters describe. */
    public ECPublicKey(ECPoint w, ECParameterSpec params) throws InvalidParameterSpecException {
        try {
            key = (java.security.interfaces.ECPublicKey) KeyFactory.getInstance("EC", "SunEC")
                    .generatePublic(new ECPublicKeySpec(w, params));
        } catch (GeneralSecurityException e) {
            throw new InvalidParameterSpecException(e.getMessage());
        }
    }

    /** Makes the key of the point that was read from the device token. */
    public ECPublicKey(byte[] token, ECPoint w, ECParameterSpec params) throws InvalidParameterSpecException {
        this(w, params);
    }

    @Override
    public ECPoint getW() {
        return key.getW();
    }

    @Override
    public ECParameterSpec getParams() {
        return key.getParams();
    }

    @Override
    public String getAlgorithm() {
        return "EC";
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
        return "EC public key, x " + getW().getAffineX().toString(16) + ", y "
                + getW().getAffineY().toString(16);
    }
}
