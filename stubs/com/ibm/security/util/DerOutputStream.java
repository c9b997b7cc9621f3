package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;

/**
 * REPLACEMENT for the maker's runtime class: writes DER values, with BouncyCastle.
 */
public class DerOutputStream extends ByteArrayOutputStream {

    public void putOctetString(byte[] octets) throws IOException {
        write(new DEROctetString(octets).getEncoded("DER"));
    }

    public void putInteger(BigInteger value) throws IOException {
        write(new ASN1Integer(value).getEncoded("DER"));
    }

    /** Writes a value of the tag whose contents are what <code>contents</code> holds. */
    public void write(byte tag, DerOutputStream contents) throws IOException {
        byte[] bytes = contents.toByteArray();
        write(tag);
        if (bytes.length < 0x80) {
            write(bytes.length);
        } else {
            byte[] length = BigInteger.valueOf(bytes.length).toByteArray();
            int start = length[0] == 0 ? 1 : 0;
            write(0x80 | (length.length - start));
            write(length, start, length.length - start);
        }
        write(bytes);
    }
}
