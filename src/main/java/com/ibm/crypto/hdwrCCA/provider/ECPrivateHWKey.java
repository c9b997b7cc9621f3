package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * An EC private key held by the device: the device's token (or, for type 0, its label),
 * and for a key imported from clear values the external token that holds them.
 */
public final class ECPrivateHWKey implements ECPrivateKey {

    static final long serialVersionUID = 1L;

    private final byte[] token;
    private final byte[] externalKeyToken;
    private final transient ECParameterSpec params;
    private final ECHWKeyAttributes attributes;

    /** Imports the key of a PKCS#8 encoding, as the key factory imports an ECPrivateKeySpec. */
    public ECPrivateHWKey(byte[] pkcs8) throws InvalidKeyException {
        ECPrivateHWKey imported;
        try {
            ECPrivateKey clear = (ECPrivateKey) KeyFactory.getInstance("EC", "SunEC")
                    .generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            imported = (ECPrivateHWKey) new ECKeyFactory()
                    .engineGeneratePrivate(new ECPrivateKeySpec(clear.getS(), clear.getParams()));
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
        token = imported.token;
        externalKeyToken = imported.externalKeyToken;
        params = imported.params;
        attributes = imported.attributes;
    }

    public ECPrivateHWKey(byte[] external, byte[] internal, ECParameterSpec params, ECHWKeyAttributes attributes)
            throws InvalidParameterSpecException {
        if (params == null) {
            throw new InvalidParameterSpecException("No EC parameters");
        }
        this.token = internal.clone();
        this.externalKeyToken = external == null ? null : external.clone();
        this.params = params;
        this.attributes = attributes;
    }

    /** A key of a device token or label; an external token (0x1E) is imported into the device. */
    public ECPrivateHWKey(byte[] token, ECParameterSpec params, ECHWKeyAttributes attributes)
            throws InvalidParameterSpecException {
        this(token[0] == 0x1E ? token : null, token[0] == 0x1E ? new KeyPairUtils().importExternalToken(token) : token,
                params, attributes);
    }

    public byte[] getToken() {
        return token.clone();
    }

    /** Returns the external token of a key imported from clear values, else null. */
    public byte[] getExternalKeyToken() {
        return externalKeyToken == null ? null : externalKeyToken.clone();
    }

    @Override
    public ECParameterSpec getParams() {
        return params;
    }

    public byte getType() {
        return attributes.type;
    }

    public byte getUsage() {
        return attributes.usage;
    }

    /** Returns the private value of a key imported from clear values; the device does not give out others. */
    @Override
    public BigInteger getS() {
        try {
            return externalKeyToken == null ? null : ECPrivateKeyExporter.exportKeySpec(this).getS();
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    @Override
    public String getAlgorithm() {
        return "EC";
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
