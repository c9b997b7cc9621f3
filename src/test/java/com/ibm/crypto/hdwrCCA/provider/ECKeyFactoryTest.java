/*
 * Checks the provider's EC key factory against key pairs made by the JDK's SunEC provider. Public
 * keys must come back through X.509 and point specs with the same bytes as the JDK's. Private keys
 * must become device keys whose clear value and public point can be read back. Unsupported specs
 * and label specs must be refused. Every test takes a new KeyFactory from the one shared provider,
 * and jdkPair gives fresh random keys on each call, so the checks compare against the JDK's own
 * values rather than fixed vectors.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class ECKeyFactoryTest {

    /**
     * One provider instance for the whole class; KeyFactory.getInstance with a Provider object
     * uses it directly, with no registration in Security.
     */
    private static final Provider PROVIDER = new IBMJCECCA();

    /**
     * SunEC picks the curve whose field has the given size, so the parameterized bits 256, 384 and
     * 521 give three different curves.
     */
    private static KeyPair jdkPair(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SunEC");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /** Public keys back unchanged; private keys into the device and their private value back out. */
    @ParameterizedTest
    @ValueSource(ints = { 256, 384, 521 })
    void keysGoThroughTheFactory(int bits) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC", PROVIDER);
        KeyPair jdk = jdkPair(bits);
        ECPublicKey jdkPublic = (ECPublicKey) jdk.getPublic();
        // The X.509 route parses a SubjectPublicKeyInfo, while the next line builds the key from
        // the raw point W and the curve parameters.
        PublicKey fromX509 = factory.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded()));
        PublicKey fromPoint = factory.generatePublic(new ECPublicKeySpec(jdkPublic.getW(), jdkPublic.getParams()));
        // Byte equality with the JDK encoding means the factory must write the curve parameters
        // the same way the JDK does, not just the same point.
        assertArrayEquals(jdkPublic.getEncoded(), fromX509.getEncoded());
        assertArrayEquals(jdkPublic.getEncoded(), fromPoint.getEncoded());
        // Each export crosses routes: the key read from X.509 goes out as a point, and the key
        // built from the point goes out as X.509.
        assertEquals(jdkPublic.getW(), factory.getKeySpec(fromX509, ECPublicKeySpec.class).getW());
        assertArrayEquals(jdkPublic.getEncoded(), factory.getKeySpec(fromPoint, X509EncodedKeySpec.class).getEncoded());

        ECPrivateKey jdkPrivate = (ECPrivateKey) jdk.getPrivate();
        // The same scalar S goes in twice, once as a bare value with its curve and once inside the
        // PKCS#8 encoding.
        PrivateKey fromSpec = factory.generatePrivate(new ECPrivateKeySpec(jdkPrivate.getS(), jdkPrivate.getParams()));
        PrivateKey fromPkcs8 = factory.generatePrivate(new PKCS8EncodedKeySpec(jdkPrivate.getEncoded()));
        for (PrivateKey key : new PrivateKey[] { fromSpec, fromPkcs8 }) {
            // assertInstanceOf returns the key already cast, so hwKey can be used without a second
            // cast.
            ECPrivateHWKey hwKey = assertInstanceOf(ECPrivateHWKey.class, key);
            // Both import routes must leave the scalar exportable, so keys imported from clear
            // values keep S readable.
            assertEquals(jdkPrivate.getS(), factory.getKeySpec(key, ECPrivateKeySpec.class).getS());
            // the public point that the factory computed went into the token; the device gives it back
            assertEquals(jdkPublic.getW(), EcKeyCodec.decodePublicKey(hwKey.getExternalKeyToken()).getW());
        }
        // the device key spec holds the external token; a key made from it exports the same value
        ECPrivateHWKeySpec hwSpec = factory.getKeySpec(fromSpec, ECPrivateHWKeySpec.class);
        // The round trip through ECPrivateHWKeySpec must give back the same S, so the spec carries
        // enough to rebuild an exportable key.
        assertEquals(jdkPrivate.getS(),
                factory.getKeySpec(factory.generatePrivate(hwSpec), ECPrivateKeySpec.class).getS());
    }

    @Test
    void translatesTheJdksKeys() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC", PROVIDER);
        KeyPair jdk = jdkPair(256);
        // A JDK public key is rewrapped as the provider's own ECPublicKey class, not passed
        // through.
        PublicKey translatedPublic = (PublicKey) factory.translateKey(jdk.getPublic());
        assertInstanceOf(com.ibm.crypto.hdwrCCA.provider.ECPublicKey.class, translatedPublic);
        // assertSame shows that a key already of the provider's class is returned as is, with no
        // copy made.
        assertSame(translatedPublic, factory.translateKey(translatedPublic));
        PrivateKey translatedPrivate = (PrivateKey) factory.translateKey(jdk.getPrivate());
        // The translated private key still reports the JDK's scalar.
        assertEquals(((ECPrivateKey) jdk.getPrivate()).getS(), ((ECPrivateKey) translatedPrivate).getS());
        // A key of another algorithm is refused with InvalidKeyException, not converted.
        assertThrows(InvalidKeyException.class, () -> factory.translateKey(
                KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair().getPublic()));
    }

    @Test
    void unsupportedAndLabelSpecsAreRefused() throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC", PROVIDER);
        // An RSA spec handed to the EC factory is refused as an InvalidKeySpecException.
        assertThrows(InvalidKeySpecException.class,
                () -> factory.generatePublic(new RSAPublicKeySpec(java.math.BigInteger.TEN, java.math.BigInteger.ONE)));
        // generatePrivate accepts no X.509 spec, even though generatePublic does.
        assertThrows(InvalidKeySpecException.class,
                () -> factory.generatePrivate(new X509EncodedKeySpec(new byte[] { 1 })));
        // A one-byte X.509 encoding is not a SubjectPublicKeyInfo and is refused.
        assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new X509EncodedKeySpec(new byte[] { 1 })));
        // A device key imported from PKCS#8 is needed for the export checks that follow.
        PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(jdkPair(256).getPrivate().getEncoded()));
        // Export to a spec class the factory does not know is refused.
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(key, RSAPublicKeySpec.class));
        // a key imported from clear values is of type 2, so it has no label
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(key, KeyLabelKeySpec.class));
        // the label is read in a charset of hidden (empty) name
        InvalidKeySpecException label = assertThrows(InvalidKeySpecException.class,
                () -> factory.generatePrivate(new KeyLabelKeySpec("MY.EC.KEY")));
        assertInstanceOf(UnsupportedEncodingException.class, label.getCause());
        // Label specs are refused on the public side as well.
        assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new KeyLabelKeySpec("MY.EC.KEY")));
        // a device key of type 0 holds a label, and its private value stays in the device
        ECPrivateHWKey labelled = (ECPrivateHWKey) factory.generatePrivate(
                new ECPrivateHWKeySpec("MY.EC.KEY".getBytes("ISO-8859-1"), ((ECPrivateHWKey) key).getParams(), (byte) 0));
        // A key whose private value stays in the device reports no scalar, so getS is null.
        assertNull(labelled.getS());
        // The label comes back byte for byte as it was given in ISO-8859-1.
        assertArrayEquals("MY.EC.KEY".getBytes("ISO-8859-1"),
                factory.getKeySpec(labelled, KeyLabelKeySpec.class).getLabelBytes());
        // Because the scalar never left the device, no clear ECPrivateKeySpec can be exported.
        assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(labelled, ECPrivateKeySpec.class));
    }
}
