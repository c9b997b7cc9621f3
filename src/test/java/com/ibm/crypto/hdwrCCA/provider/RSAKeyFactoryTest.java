/*
 * Tests the provider's RSA key factory against one 2048-bit JDK key pair made once for the class.
 * Device keys are made through KeyPairUtils, which imports the JDK pair with an optional label.
 * The tests then rebuild keys from the device key's external token, its internal token or its
 * label, and check what each form can export. Key translation, refusal of wrong specs, clear
 * private specs that fail with IllegalArgumentException, and the sizes and modes
 * RSAKeyParameterSpec accepts are covered too.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RSAKeyFactoryTest {

    private static final Provider PROVIDER = new IBMJCECCA();
    /**
     * Set once by makeKeys and shared by all tests, so the 2048-bit generation runs a single time.
     */
    private static KeyPair jdk;

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        jdk = generator.generateKeyPair();
    }

    /**
     * initialize must run before generatePrivateHWKey; the size 2048 matches the JDK pair, and a
     * null label imports the key without one.
     */
    private static RSAPrivateHWKey imported(byte[] label) throws Exception {
        KeyPairUtils utils = new KeyPairUtils();
        utils.initialize(2048, null, new RSAKeyHWAttributes((byte) 2, (byte) 4), label);
        return (RSAPrivateHWKey) utils.generatePrivateHWKey(jdk.getPublic(), jdk.getPrivate());
    }

    /**
     * RSAPrivateCrtKeySpec does not define equals, so all eight CRT values are compared one by
     * one.
     */
    private static void assertSameCrt(RSAPrivateCrtKey expected, RSAPrivateCrtKeySpec actual) {
        assertEquals(expected.getModulus(), actual.getModulus());
        assertEquals(expected.getPublicExponent(), actual.getPublicExponent());
        assertEquals(expected.getPrivateExponent(), actual.getPrivateExponent());
        assertEquals(expected.getPrimeP(), actual.getPrimeP());
        assertEquals(expected.getPrimeQ(), actual.getPrimeQ());
        assertEquals(expected.getPrimeExponentP(), actual.getPrimeExponentP());
        assertEquals(expected.getPrimeExponentQ(), actual.getPrimeExponentQ());
        assertEquals(expected.getCrtCoefficient(), actual.getCrtCoefficient());
    }

    /** Public keys equal the JDK's; a device key made from its external token gives its clear CRT key back. */
    @Test
    void keysGoThroughTheFactory() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA", PROVIDER);
        RSAPublicKey jdkPublic = (RSAPublicKey) jdk.getPublic();
        PublicKey fromValues = factory.generatePublic(new RSAPublicKeySpec(jdkPublic.getModulus(),
                jdkPublic.getPublicExponent()));
        PublicKey fromX509 = factory.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded()));
        // The provider's public keys compare equal to the JDK's RSAPublicKey, whichever route
        // built them.
        assertEquals(jdkPublic, fromValues);
        assertEquals(jdkPublic, fromX509);
        RSAPublicKeySpec values = factory.getKeySpec(fromX509, RSAPublicKeySpec.class);
        assertEquals(jdkPublic.getModulus(), values.getModulus());
        assertEquals(jdkPublic.getPublicExponent(), values.getPublicExponent());
        // The X.509 export matches the JDK encoding byte for byte.
        assertArrayEquals(jdkPublic.getEncoded(), factory.getKeySpec(fromValues, X509EncodedKeySpec.class).getEncoded());

        RSAPrivateHWKey device = imported(null);
        // The external token with type byte 2 is enough to rebuild a key whose clear values can be
        // exported.
        PrivateKey fromToken = factory.generatePrivate(new RSAPrivateHWKeySpec(device.getExternalKeyToken(), (byte) 2));
        assertInstanceOf(RSAPrivateHWKey.class, fromToken);
        // All eight CRT values equal the JDK private key's, so the external token carries the full
        // key.
        assertSameCrt((RSAPrivateCrtKey) jdk.getPrivate(), factory.getKeySpec(fromToken, RSAPrivateCrtKeySpec.class));
        // Exporting as RSAPrivateHWKeySpec returns the key's internal token, the same bytes
        // getToken gives.
        assertArrayEquals(((RSAPrivateHWKey) fromToken).getToken(),
                factory.getKeySpec(fromToken, RSAPrivateHWKeySpec.class).getToken());
    }

    @Test
    void translatesKeysAndRefusesWhatItDoesNotSupport() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA", PROVIDER);
        Key translated = factory.translateKey(jdk.getPublic());
        assertInstanceOf(com.ibm.crypto.hdwrCCA.provider.RSAPublicKey.class, translated);
        // The translated key is of the provider's class yet still equal to the JDK's key.
        assertEquals(jdk.getPublic(), translated);
        RSAPrivateHWKey device = imported(null);
        // A key already of the provider's device class translates to an equal key.
        assertEquals(device, factory.translateKey(device));
        // A PKCS#8 spec is refused on the public side.
        assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new PKCS8EncodedKeySpec(new byte[3])));
        // Asking for an EC spec from an RSA key is refused.
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(jdk.getPublic(), ECPrivateKeySpec.class));
        // Three bytes are not a SubjectPublicKeyInfo.
        assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new X509EncodedKeySpec(new byte[3])));
        // the imported internal token alone holds no clear values to export
        RSAPrivateHWKey internal = (RSAPrivateHWKey) factory.generatePrivate(
                new RSAPrivateHWKeySpec(device.getToken(), (byte) 2));
        // From the internal token alone the key has its modulus but no private exponent.
        assertNull(internal.getPrivateExponent());
        assertEquals(device.getModulus(), internal.getModulus());
        // With no clear values there is nothing to put into a CRT spec, so export is refused.
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(internal, RSAPrivateCrtKeySpec.class));
        // The same internal token under type byte 0 cannot export a CRT spec either.
        PrivateKey held = factory.generatePrivate(new RSAPrivateHWKeySpec(device.getToken(), (byte) 0));
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(held, RSAPrivateCrtKeySpec.class));
        // A 40-byte array that is not a token is refused at import.
        assertThrows(InvalidKeySpecException.class,
                () -> factory.generatePrivate(new RSAPrivateHWKeySpec(new byte[40], (byte) 2)));
    }

    /** Clear private keys ask the JDK for a key factory by a hidden (empty) provider name. */
    @Test
    void clearPrivateSpecsStopAtTheHiddenProviderName() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA", PROVIDER);
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) jdk.getPrivate();
        // Clear CRT values surface as IllegalArgumentException rather than a key-spec exception.
        assertThrows(IllegalArgumentException.class, () -> factory.generatePrivate(new RSAPrivateCrtKeySpec(
                crt.getModulus(), crt.getPublicExponent(), crt.getPrivateExponent(), crt.getPrimeP(), crt.getPrimeQ(),
                crt.getPrimeExponentP(), crt.getPrimeExponentQ(), crt.getCrtCoefficient())));
        // The PKCS#8 route ends the same way.
        assertThrows(IllegalArgumentException.class,
                () -> factory.generatePrivate(new PKCS8EncodedKeySpec(crt.getEncoded())));
        // Translating a clear JDK private key takes the same path and fails alike.
        assertThrows(IllegalArgumentException.class, () -> factory.translateKey(crt));
        // the label is read in a charset of hidden (empty) name, so no label reaches the device
        assertThrows(InvalidKeySpecException.class, () -> factory.generatePrivate(new KeyLabelKeySpec("MY.RSA.KEY")));
    }

    @Test
    void deviceKeepsAKeyPairUnderItsLabel() throws Exception {
        // The label is encoded in ISO-8859-1 here and again below, so both calls pass the same
        // bytes.
        byte[] label = "MY.RSA.KEY".getBytes(StandardCharsets.ISO_8859_1);
        RSAPrivateHWKey device = imported(label);
        // A new, uninitialized KeyPairUtils can fetch the pair stored under the label by imported.
        KeyPair pair = new KeyPairUtils().getKeyPair(label);
        assertEquals(jdk.getPublic(), pair.getPublic());
        // The fetched private key has the same internal token as the key that was imported.
        assertArrayEquals(device.getToken(), ((RSAPrivateHWKey) pair.getPrivate()).getToken());
        // An unknown label is refused with InvalidKeySpecException.
        assertThrows(InvalidKeySpecException.class,
                () -> new KeyPairUtils().getKeyPair("NO.SUCH.KEY".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void parameterSpecTakesTheDevicesKeySizesAndModes() {
        // Sizes 2048 and 4096 are accepted; the two-argument and three-argument constructors both
        // report the size given.
        assertEquals(2048, new RSAKeyParameterSpec(2048, (byte) 0).getKeySize());
        assertEquals(4096, new RSAKeyParameterSpec(4096, (byte) 0, (byte) 3).getKeySize());
        // 5 is refused as the second argument, and 8192 is refused as the size on the next line.
        assertThrows(IllegalArgumentException.class, () -> new RSAKeyParameterSpec(2048, (byte) 5));
        assertThrows(IllegalArgumentException.class, () -> new RSAKeyParameterSpec(8192, (byte) 0));
        // 5 is refused as the third argument as well.
        assertThrows(IllegalArgumentException.class, () -> new RSAKeyParameterSpec(2048, (byte) 0, (byte) 5));
        // A 65-byte array is refused even with values that are otherwise accepted.
        assertThrows(IllegalArgumentException.class, () -> new RSAKeyParameterSpec(2048, (byte) 0, (byte) 4, new byte[65]));
    }
}
