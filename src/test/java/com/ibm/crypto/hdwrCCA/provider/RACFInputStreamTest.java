/*
 * Tests the key-ring input stream and the password-based key classes. The first test writes a
 * directory holding a self-signed certificate, its PKCS#8 RSA private key and a CA certificate
 * with the same bytes. It expects the stream constructor to fail with IOException for a password,
 * a null password and a null directory. The second test checks that PBEKey keeps the password
 * characters as ASCII bytes and refuses a control character or a spec that carries no password.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RACFInputStreamTest {

    /**
     * On a key ring of a certificate with its RSA key and a CA certificate, the stream's constructor
     * asks the JDK for a digest by a hidden (empty) provider name and ends there.
     */
    @Test
    void keyRingStreamStopsAtTheHiddenDigestProviderName(@TempDir Path ring) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Self-signed: issuer and subject are both "CN=Ring", valid for one day (86,400,000 ms).
        byte[] cert = new JcaX509v3CertificateBuilder(new X500Name("CN=Ring"), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), new X500Name("CN=Ring"), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        Files.write(ring.resolve("server.der"), cert);
        Files.write(ring.resolve("server.key"), pair.getPrivate().getEncoded());
        // The CA file reuses the server certificate's bytes, so the chain is that one certificate
        // trusting itself.
        Files.write(ring.resolve("ca.der"), cert);

        IOException stopped = assertThrows(IOException.class,
                () -> new RACFInputStream("user", ring.toString(), "secret".toCharArray()));
        // The IOException wraps an IllegalArgumentException raised by the JDK lookup, not a parse
        // error in the files.
        assertInstanceOf(IllegalArgumentException.class, stopped.getCause());
        // A null password fails as well, as does a null directory on the next line.
        assertThrows(IOException.class, () -> new RACFInputStream("user", ring.toString(), null));
        assertThrows(IOException.class, () -> new RACFInputStream("user", null, null));
        // the chain builder reads a system property of hidden (empty) name
        assertEquals("key can't be empty", assertThrows(IOException.class, KeyStoreCertPath::new).getMessage());
    }

    @Test
    void passwordKeysHoldThePasswordBytes() throws Exception {
        // getEncoded gives the password's characters as ASCII bytes, with the space and '!' kept.
        PBEKey key = new PBEKey(new PBEKeySpec("Pass word!".toCharArray()), "PBEWithSHA1AndDESede");
        assertArrayEquals("Pass word!".getBytes(StandardCharsets.US_ASCII), key.getEncoded());
        assertEquals("PBEWithSHA1AndDESede", key.getAlgorithm());
        // The key holds the password itself; the salt, count 1, length 16 and HmacSHA1 do not
        // enter getEncoded.
        PBEKey derived = new PBEKey(new PKCS5DerivedKeySpec("secret".toCharArray(), new byte[8], 1, 16, "HmacSHA1"),
                "PBKDF2");
        assertArrayEquals("secret".getBytes(StandardCharsets.US_ASCII), derived.getEncoded());
        // A tab is a control character and makes the password spec invalid.
        assertThrows(InvalidKeySpecException.class, () -> new PBEKey(new PBEKeySpec("tab\there".toCharArray()), "PBE"));
        // A spec that is not password based is refused outright.
        assertThrows(InvalidKeySpecException.class,
                () -> new PBEKey(new java.security.spec.X509EncodedKeySpec(new byte[1]), "PBE"));
    }
}
