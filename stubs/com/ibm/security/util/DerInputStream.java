/*
 * Reads one BouncyCastle object at a time from a private copy of the buffer and moves position
 * past it. Each reader throws IOException on a wrong type, bad encoding or an exhausted buffer,
 * and reset rewinds to the start.
 */
package com.ibm.security.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * REPLACEMENT for the maker's runtime class: reads DER values one after the other from a buffer,
 * with BouncyCastle.
 */
public class DerInputStream {

    private final byte[] buffer;
    private int position;

    public DerInputStream(byte[] buffer) {
        this.buffer = buffer.clone();
    }

    public void reset() {
        position = 0;
    }

    public int available() {
        return buffer.length - position;
    }

    public byte[] getOctetString() throws IOException {
        ASN1Primitive value = next();
        if (!(value instanceof ASN1OctetString)) {
            throw new IOException("Not an OCTET STRING");
        }
        return ((ASN1OctetString) value).getOctets();
    }

    public BigInteger getInteger() throws IOException {
        ASN1Primitive value = next();
        if (!(value instanceof ASN1Integer)) {
            throw new IOException("Not an INTEGER");
        }
        return ((ASN1Integer) value).getValue();
    }

    public DerValue getDerValue() throws IOException {
        return new DerValue(next().getEncoded("DER"));
    }

    /** Reads a SEQUENCE and returns its elements. */
    public DerValue[] getSequence(int expectedSize) throws IOException {
        ASN1Primitive value = next();
        if (!(value instanceof ASN1Sequence)) {
            throw new IOException("Not a SEQUENCE");
        }
        ASN1Sequence sequence = (ASN1Sequence) value;
        DerValue[] elements = new DerValue[sequence.size()];
        for (int n = 0; n < elements.length; n++) {
            elements[n] = new DerValue(sequence.getObjectAt(n).toASN1Primitive().getEncoded("DER"));
        }
        return elements;
    }

    private ASN1Primitive next() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(buffer, position, buffer.length - position);
        ASN1Primitive value;
        try {
            value = new ASN1InputStream(in).readObject();
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (value == null) {
            throw new IOException("No more DER values");
        }
        position = buffer.length - in.available();
        return value;
    }
}
