/*
 * Compares the provider's X.509 CertificateFactory with the JDK's "SUN" one on inputs built once
 * with BouncyCastle. The inputs are two certificates and two CRLs signed by one test CA, plus CMS
 * SignedData bundles that hold the two certificates or the two CRLs. The first test checks that
 * single and collection parsing give equal objects. The second checks that garbage is refused with
 * the right exception types, and what the provider does with PEM input and a PkiPath-encoded
 * certificate path.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class X509FactoryTest {

    private static final Provider PROVIDER = new IBMJCECCA();
    /**
     * DER encodings in build order, so index 0 is serial 1 and index 1 is serial 2; CRLS follows
     * the same order.
     */
    private static final List<byte[]> CERTS = new ArrayList<>();
    private static final List<byte[]> CRLS = new ArrayList<>();
    /**
     * CMS SignedData with no content and no signers: certBundle holds only the two certificates,
     * crlBundle only the two CRLs.
     */
    private static byte[] certBundle;
    private static byte[] crlBundle;

    @BeforeAll
    static void makeCertificatesAndCrls() throws Exception {
        // One generator gives both the CA pair and each subject's public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        // Every certificate and CRL is signed by the CA key with SHA256withRSA.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate());
        X500Name issuer = new X500Name("CN=Test CA");
        Date now = new Date();
        // Certificates stay valid, and CRLs set their next update, one day (86,400,000 ms) after
        // now.
        Date later = new Date(now.getTime() + 86_400_000L);
        CMSSignedDataGenerator certs = new CMSSignedDataGenerator();
        CMSSignedDataGenerator crls = new CMSSignedDataGenerator();
        // Two rounds; on round n the certificate has serial n and subject "CN=Subject n", and its
        // CRL revokes serial 100 + n, so 101 then 102.
        for (int n = 1; n <= 2; n++) {
            X509v3CertificateBuilder cert = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(n), now, later,
                    new X500Name("CN=Subject " + n), generator.generateKeyPair().getPublic());
            X509CertificateHolder certHolder = cert.build(signer);
            CERTS.add(certHolder.getEncoded());
            certs.addCertificate(certHolder);
            X509v2CRLBuilder crl = new X509v2CRLBuilder(issuer, now);
            crl.addCRLEntry(BigInteger.valueOf(100 + n), now, 0);
            crl.setNextUpdate(later);
            X509CRLHolder crlHolder = crl.build(signer);
            CRLS.add(crlHolder.getEncoded());
            crls.addCRL(crlHolder);
        }
        certBundle = certs.generate(new CMSAbsentContent()).getEncoded();
        crlBundle = crls.generate(new CMSAbsentContent()).getEncoded();
    }

    /**
     * A new stream for each parse, since every read consumes its stream.
     */
    private static ByteArrayInputStream in(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /** The provider's factory parses what the JDK's parses, to equal objects. */
    @Test
    void parsesCertificatesAndCrlsAsTheJdkDoes() throws Exception {
        CertificateFactory ours = CertificateFactory.getInstance("X.509", PROVIDER);
        CertificateFactory jdk = CertificateFactory.getInstance("X.509", "SUN");
        // Certificate and CRL equality compare the encoded bytes, so both factories must keep the
        // full DER.
        assertEquals(jdk.generateCertificate(in(CERTS.get(0))), ours.generateCertificate(in(CERTS.get(0))));
        assertEquals(jdk.generateCRL(in(CRLS.get(0))), ours.generateCRL(in(CRLS.get(0))));
        // A single DER certificate read as a collection gives one element; List.copyOf turns both
        // results into lists so contents and order are compared.
        assertEquals(List.copyOf(jdk.generateCertificates(in(CERTS.get(1)))),
                List.copyOf(ours.generateCertificates(in(CERTS.get(1)))));
        assertEquals(List.copyOf(jdk.generateCRLs(in(CRLS.get(1)))), List.copyOf(ours.generateCRLs(in(CRLS.get(1)))));
        // The certificate bundle must give both certificates, not just the first.
        assertEquals(2, ours.generateCertificates(in(certBundle)).size());
        assertEquals(List.copyOf(jdk.generateCertificates(in(certBundle))),
                List.copyOf(ours.generateCertificates(in(certBundle))));
        assertEquals(List.copyOf(jdk.generateCRLs(in(crlBundle))), List.copyOf(ours.generateCRLs(in(crlBundle))));
        // A bundle of certificates holds no CRLs, so the CRL reader returns an empty collection
        // rather than throwing.
        assertEquals(0, ours.generateCRLs(in(certBundle)).size());
    }

    @Test
    void refusesGarbageAndStopsAtTheHiddenPemAndCertPathNames() throws Exception {
        CertificateFactory ours = CertificateFactory.getInstance("X.509", PROVIDER);
        byte[] garbage = "this is not a certificate".getBytes(StandardCharsets.US_ASCII);
        // Text is refused with CertificateException on the certificate calls and CRLException on
        // the CRL calls.
        assertThrows(CertificateException.class, () -> ours.generateCertificate(in(garbage)));
        assertThrows(CertificateException.class, () -> ours.generateCertificates(in(garbage)));
        assertThrows(CRLException.class, () -> ours.generateCRL(in(garbage)));
        assertThrows(CRLException.class, () -> ours.generateCRLs(in(garbage)));
        // A three-byte input is refused as well.
        assertThrows(CertificateException.class, () -> ours.generateCertificate(in(new byte[3])));
        // the PEM end marker is hidden (empty), so the body read is empty
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(CERTS.get(0))
                + "\n-----END CERTIFICATE-----\n";
        assertThrows(CertificateException.class,
                () -> ours.generateCertificate(in(pem.getBytes(StandardCharsets.US_ASCII))));
        // the CertPath class name is hidden (empty): the DER path is read, then no CertPath is made
        byte[] path = CertificateFactory.getInstance("X.509", "SUN")
                .generateCertPath(List.of(ours.generateCertificate(in(CERTS.get(0))))).getEncoded("PkiPath");
        assertNull(ours.generateCertPath(in(path)));
        // Input that is not a certificate path still fails with CertificateException.
        assertThrows(CertificateException.class, () -> ours.generateCertPath(in(garbage)));
    }
}
