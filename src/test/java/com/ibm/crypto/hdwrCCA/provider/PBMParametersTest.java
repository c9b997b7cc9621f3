/*
 * Tests the provider's "PBM" AlgorithmParameters. Its encoding is a DER SEQUENCE of an
 * octet-string salt, a one-way-function AlgorithmIdentifier, an INTEGER iteration count and a MAC
 * AlgorithmIdentifier, built here with BouncyCastle. The first test shows that init through the
 * JCA wrapper fails after parsing and leaves the wrapper uninitialized, while the SPI object used
 * directly keeps the fields it parsed. The second test feeds malformed DER and expects IOException
 * every time.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.Provider;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.jupiter.api.Test;

import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

class PBMParametersTest {

    private static final Provider PROVIDER = new IBMJCECCA();
    /**
     * The one-way function identifier has no parameters field, while the MAC identifier carries an
     * explicit NULL.
     */
    private static final AlgorithmIdentifier SHA1 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"));
    private static final AlgorithmIdentifier HMAC_SHA1 = new AlgorithmIdentifier(
            new ASN1ObjectIdentifier("1.2.840.113549.2.7"), DERNull.INSTANCE);

    /**
     * Builds the reference DER: salt bytes 1 to 8, SHA1, count 1000, HMAC_SHA1, in that order. The
     * SPI's re-encoding is compared to this exact byte sequence.
     */
    private static byte[] encoded() throws IOException {
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(new DEROctetString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
        fields.add(SHA1);
        fields.add(new ASN1Integer(1000));
        fields.add(HMAC_SHA1);
        return new DERSequence(fields).getEncoded("DER");
    }

    /**
     * Both inits read their parameters, then the check of the algorithm names compares them with
     * hidden (empty) names and refuses them.
     */
    @Test
    void initReadsTheParametersThenTheHiddenNameCheckRefusesThem() throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("PBM", PROVIDER);
        // The BouncyCastle identifiers are parsed into the provider's AlgorithmId from their DER,
        // so the spec holds the same algorithms as encoded().
        AlgorithmId owf = AlgorithmId.parse(new DerValue(SHA1.getEncoded("DER")));
        AlgorithmId mac = AlgorithmId.parse(new DerValue(HMAC_SHA1.getEncoded("DER")));
        InvalidParameterSpecException fromSpec = assertThrows(InvalidParameterSpecException.class,
                () -> params.init(new PBMParameterSpec(new byte[8], owf, 1000, mac)));
        // The message is the resolved name of the one-way function, so the spec was read as far as
        // naming its algorithm before being refused.
        assertEquals("SHA-1", fromSpec.getMessage());
        // The DER route fails the same way but throws IOException, with the name inside a longer
        // message.
        IOException fromDer = assertThrows(IOException.class, () -> params.init(encoded()));
        assertTrue(fromDer.getMessage().contains("SHA-1"), fromDer.getMessage());
        // Neither init took effect, so the wrapper is still uninitialized: getEncoded throws and
        // toString returns null.
        assertThrows(IOException.class, params::getEncoded);
        assertNull(params.toString());

        // the parameter class itself keeps what it read: it writes the same DER and shows it as text
        PBMParameters spi = new PBMParameters();
        // engineInit throws yet keeps every field it parsed, as the next two checks show.
        assertThrows(IOException.class, () -> spi.engineInit(encoded()));
        // Re-encoding the kept fields gives encoded() byte for byte, field order and the NULL
        // parameter included.
        assertArrayEquals(encoded(), spi.engineGetEncoded());
        // The text is the Base64 salt, a newline, the one-way function name followed directly by
        // the count 1000 with no separator, a newline, then the MAC name.
        assertEquals("AQIDBAUGBwg=\nSHA-11000\nHmacSHA1", spi.engineToString());
        // the spec class is looked up by a hidden (empty) name
        assertThrows(InvalidParameterSpecException.class, () -> spi.engineGetParameterSpec(PBMParameterSpec.class));
    }

    @Test
    void malformedEncodingsAreRefused() throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("PBM", PROVIDER);
        // A valid SEQUENCE wrapped in an OCTET STRING is refused, so the outer tag must be
        // SEQUENCE.
        assertThrows(IOException.class, () -> params.init(new DEROctetString(encoded()).getEncoded("DER")));
        // 0x30 0x00 is an empty SEQUENCE and lacks all four fields.
        assertThrows(IOException.class, () -> params.init(new byte[] { 0x30, 0x00 }));
        ASN1EncodableVector saltOnly = new ASN1EncodableVector();
        saltOnly.add(new DEROctetString(new byte[8]));
        // A salt on its own, without the other three fields, is refused.
        assertThrows(IOException.class, () -> params.init(new DERSequence(saltOnly).getEncoded("DER")));
        ASN1EncodableVector wrongType = new ASN1EncodableVector();
        wrongType.add(new ASN1Integer(8));
        // An INTEGER where the salt's OCTET STRING belongs is refused.
        assertThrows(IOException.class, () -> params.init(new DERSequence(wrongType).getEncoded("DER")));
    }
}
