/*
 * Checks only that the encoding starts with a SEQUENCE tag, then reads all its certificates and
 * CRLs with the JDK's SUN X.509 factory; the getters return copies of the arrays.
 */
package com.ibm.security.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * REPLACEMENT for the maker's runtime class: the certificates and CRLs of a PKCS#7 SignedData,
 * as the JDK's certificate factory (SUN) reads them.
 */
public class SignedData {

    private final X509Certificate[] certificates;
    private final X509CRL[] crls;

    public SignedData(byte[] encoded) throws IOException {
        if (encoded.length == 0 || encoded[0] != 0x30) {
            throw new IOException("Not a PKCS#7 structure");
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "SUN");
            certificates = factory.generateCertificates(new ByteArrayInputStream(encoded))
                    .toArray(new X509Certificate[0]);
            crls = factory.generateCRLs(new ByteArrayInputStream(encoded)).toArray(new X509CRL[0]);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public X509Certificate[] getCertificates() {
        return certificates.clone();
    }

    public X509CRL[] getCRLs() {
        return crls.clone();
    }
}
