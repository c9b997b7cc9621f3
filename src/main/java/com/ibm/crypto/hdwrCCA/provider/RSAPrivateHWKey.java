package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.ProviderException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * An RSA private key held by the device as its token. A key imported from a clear CRT key also
 * keeps the external token that holds the clear values; only such a key gives them out.
 */
public final class RSAPrivateHWKey implements RSAPrivateCrtKey {

    static final long serialVersionUID = 1L;

    private final byte[] token;
    private final byte[] externalKeyToken;
    private final RSAKeyHWAttributes attributes;

    /** A key of a device token; an external token (0x1E) is imported into the device. */
    public RSAPrivateHWKey(byte[] token, RSAKeyHWAttributes attributes) throws InvalidKeyException {
        if (token == null || token.length < 16 || token[8] != 0x08) {
            throw new InvalidKeyException("Not an RSA CRT key token");
        }
        this.externalKeyToken = token[0] == 0x1E ? token.clone() : null;
        this.token = token[0] == 0x1E ? new KeyPairUtils().importExternalToken(token) : token.clone();
        this.attributes = attributes;
    }

    public byte[] getToken() {
        return token.clone();
    }

    /** Returns the external token of a key imported from a clear key, else null. */
    public byte[] getExternalKeyToken() {
        return externalKeyToken == null ? null : externalKeyToken.clone();
    }

    public byte getType() {
        return attributes.type;
    }

    public byte getUsage() {
        return attributes.usage;
    }

    /** The values of the token; private ones only from the external token. */
    private RSAPrivateCrtKeySpec values(boolean clear) {
        try {
            return new CrtToken(clear ? externalKeyToken : token, null).getCrtKeySpec();
        } catch (IOException e) {
            throw new ProviderException(e);
        }
    }

    @Override
    public BigInteger getModulus() {
        return values(false).getModulus();
    }

    @Override
    public BigInteger getPublicExponent() {
        return values(false).getPublicExponent();
    }

    @Override
    public BigInteger getPrivateExponent() {
        return externalKeyToken == null ? null : values(true).getPrivateExponent();
    }

    @Override
    public BigInteger getPrimeP() {
        return externalKeyToken == null ? null : values(true).getPrimeP();
    }

    @Override
    public BigInteger getPrimeQ() {
        return externalKeyToken == null ? null : values(true).getPrimeQ();
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return externalKeyToken == null ? null : values(true).getPrimeExponentP();
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return externalKeyToken == null ? null : values(true).getPrimeExponentQ();
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return externalKeyToken == null ? null : values(true).getCrtCoefficient();
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    /** A device key has no standard encoding. */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
