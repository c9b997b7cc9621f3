package com.ibm.crypto.hdwrCCA.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

/**
 * RSA and DSA key pairs through the device's verbs: key token build, import, generate and
 * public key extract, and the key data set that keeps key tokens under labels.
 * <p>
 * RSA and DSA key values travel as an integer list: a count (2 bytes), then for each integer
 * its length (2 bytes) and its unsigned big-endian bytes. In a token the list follows the
 * 8-byte header and the 8-byte section header (section identifier at byte 8).
 */
final class KeyPairUtils {

    private int keySize;
    private SecureRandom random;
    private RSAKeyHWAttributes rsaAttributes;
    private DSAKeyHWAttributes dsaAttributes;
    private DSAParameterSpec dsaParams;
    private byte[] label;
    private byte[] transportKey = new byte[0];

    /** Records an RSA request: key size, random source, attributes and the label to keep the key under. */
    void initialize(int keySize, SecureRandom random, RSAKeyHWAttributes attributes, byte[] label) {
        this.keySize = keySize;
        this.random = random;
        this.rsaAttributes = attributes;
        this.label = label == null ? null : label.clone();
    }

    /**
     * Builds the external token of a clear RSA CRT key and imports it into the device; with a
     * recorded label the imported token is also kept under that label.
     */
    Key generatePrivateHWKey(PublicKey publicKey, PrivateKey privateKey) throws InvalidKeySpecException {
        if (!(privateKey instanceof RSAPrivateCrtKey) || !(publicKey instanceof java.security.interfaces.RSAPublicKey)) {
            throw new InvalidKeySpecException("An RSA public key and its private CRT key are needed");
        }
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
        java.security.interfaces.RSAPublicKey pub = (java.security.interfaces.RSAPublicKey) publicKey;
        byte[] external = buildToken(integerList(pub.getModulus(), pub.getPublicExponent(), crt.getPrivateExponent(),
                crt.getPrimeP(), crt.getPrimeQ(), crt.getPrimeExponentP(), crt.getPrimeExponentQ(),
                crt.getCrtCoefficient()));
        try {
            RSAPrivateHWKey key = new RSAPrivateHWKey(external, rsaAttributes);
            keepUnderLabel(key.getToken());
            return key;
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(e.getMessage(), e);
        }
    }

    /** Reads the RSA key pair that the device keeps under the label. */
    KeyPair getKeyPair(byte[] label) throws InvalidKeySpecException {
        if (label == null) {
            throw new InvalidKeySpecException("No key label");
        }
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger tokenLength = new hikmNativeInteger(4096);
        byte[] token = new byte[4096];
        new HIKM().CSNDKRRJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0),
                new byte[0], label, tokenLength, token);
        if (returnCode.getValue() != 0) {
            throw new InvalidKeySpecException("The device keeps no key under the label (return code "
                    + returnCode.getValue() + ", reason code " + reasonCode.getValue() + ")");
        }
        token = Arrays.copyOf(token, tokenLength.getValue());
        try {
            BigInteger[] pub = readIntegers(extractPublicKey(token), 0x04);
            return new KeyPair(new RSAPublicKey(pub[0], pub[1]), new RSAPrivateHWKey(token, rsaAttributes));
        } catch (IOException | InvalidKeyException e) {
            throw new InvalidKeySpecException(e.getMessage(), e);
        }
    }

    /** Imports an external key token into the device and returns the internal token. */
    byte[] importExternalToken(byte[] externalToken) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger targetLength = new hikmNativeInteger(externalToken.length + 64);
        byte[] target = new byte[targetLength.getValue()];
        new HIKM().CSNDPKIJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0),
                new byte[0], new hikmNativeInteger(externalToken.length), externalToken, new hikmNativeInteger(0),
                new byte[0], targetLength, target);
        SymmetricKeyUtils.check("CSNDPKI", returnCode, reasonCode);
        return Arrays.copyOf(target, targetLength.getValue());
    }

    /** Records a DSA request: key size, random source, attributes, label and the domain parameters. */
    void initialize(int bits, SecureRandom random, DSAKeyHWAttributes attributes, byte[] label, DSAParameterSpec params) {
        if (bits < 512 || bits > 1024 || params == null) {
            throw new InvalidParameterException("DSA keys of 512 to 1024 bits with their parameters are supported");
        }
        this.keySize = bits;
        this.random = random;
        this.dsaAttributes = attributes;
        this.label = label == null ? null : label.clone();
        this.dsaParams = params;
    }

    /** Builds the skeleton token of the recorded DSA parameters; the key, if any, is the transport key. */
    byte[] buildSkeletonToken(Key transport) {
        transportKey = transport == null ? new byte[0] : transport.getEncoded();
        return buildToken(integerList(dsaParams.getP(), dsaParams.getQ(), dsaParams.getG()));
    }

    /** Has the device generate a key into the skeleton token; returns the generated token. */
    byte[] generateToken(byte[] skeleton) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger generatedLength = new hikmNativeInteger(4096);
        byte[] generated = new byte[4096];
        new HIKM().CSNDPKGJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0),
                new byte[0], new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(skeleton.length), skeleton,
                transportKey, generatedLength, generated);
        SymmetricKeyUtils.check("CSNDPKG", returnCode, reasonCode);
        generated = Arrays.copyOf(generated, generatedLength.getValue());
        keepUnderLabel(generated);
        return generated;
    }

    /** Turns a generated DSA token into a key pair: the public key, and the private key that holds the token. */
    KeyPair toKeyPair(byte[] token) {
        try {
            BigInteger[] v = readIntegers(extractPublicKey(token), 0x05);
            PublicKey pub = KeyFactory.getInstance("DSA", "SUN").generatePublic(new DSAPublicKeySpec(v[3], v[0], v[1], v[2]));
            return new KeyPair(pub, new DSAPrivateHWKey(token, dsaParams));
        } catch (IOException | GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }

    private void keepUnderLabel(byte[] token) {
        if (label == null) {
            return;
        }
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        new HIKM().CSNDKRWJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0),
                new byte[0], label, new hikmNativeInteger(token.length), token);
        SymmetricKeyUtils.check("CSNDKRW", returnCode, reasonCode);
    }

    private static byte[] buildToken(byte[] keyValue) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger tokenLength = new hikmNativeInteger(keyValue.length + 64);
        byte[] token = new byte[tokenLength.getValue()];
        hikmNativeInteger none = new hikmNativeInteger(0);
        byte[] empty = new byte[0];
        new HIKM().CSNDPKBJ(returnCode, reasonCode, none, empty, none, empty,
                new hikmNativeInteger(keyValue.length), keyValue, none, empty, none, empty, none, empty, none, empty,
                none, empty, none, empty, tokenLength, token);
        SymmetricKeyUtils.check("CSNDPKB", returnCode, reasonCode);
        return Arrays.copyOf(token, tokenLength.getValue());
    }

    private static byte[] extractPublicKey(byte[] token) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger publicLength = new hikmNativeInteger(token.length);
        byte[] publicToken = new byte[token.length];
        new HIKM().CSNDPKXJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0),
                new byte[0], new hikmNativeInteger(token.length), token, publicLength, publicToken);
        SymmetricKeyUtils.check("CSNDPKX", returnCode, reasonCode);
        return Arrays.copyOf(publicToken, publicLength.getValue());
    }

    /** Writes integers as an integer list. */
    static byte[] integerList(BigInteger... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(values.length >> 8);
        out.write(values.length);
        for (BigInteger value : values) {
            byte[] bytes = value.toByteArray();
            int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
            out.write((bytes.length - start) >> 8);
            out.write(bytes.length - start);
            out.write(bytes, start, bytes.length - start);
        }
        return out.toByteArray();
    }

    /** Reads the integer list of a token's section, which must carry the given identifier. */
    static BigInteger[] readIntegers(byte[] token, int sectionId) throws IOException {
        if (token == null || token.length < 18 || token[8] != sectionId) {
            throw new IOException("Not a token with section 0x" + Integer.toHexString(sectionId));
        }
        try {
            ByteBuffer in = ByteBuffer.wrap(token, 16, token.length - 16);
            BigInteger[] values = new BigInteger[in.getShort() & 0xffff];
            for (int n = 0; n < values.length; n++) {
                byte[] bytes = new byte[in.getShort() & 0xffff];
                in.get(bytes);
                values[n] = new BigInteger(1, bytes);
            }
            return values;
        } catch (BufferUnderflowException e) {
            throw new IOException("The key token is cut short", e);
        }
    }
}
