package com.ibm.security.util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * REPLACEMENT for the maker's runtime class: one DER value (tag, length, contents), read with BouncyCastle.
 */
public class DerValue {

    public static final byte tag_Sequence = 0x30;

    private final byte[] encoding;
    private final byte[] contents;
    private DerInputStream data;

    public DerValue(byte[] encoding) throws IOException {
        ASN1Primitive value = ASN1Primitive.fromByteArray(encoding);
        if (value == null) {
            throw new IOException("No DER value");
        }
        this.encoding = value.getEncoded("DER");
        int lengthBytes = (this.encoding[1] & 0x80) == 0 ? 1 : 1 + (this.encoding[1] & 0x7f);
        this.contents = java.util.Arrays.copyOfRange(this.encoding, 1 + lengthBytes, this.encoding.length);
    }

    public byte getTag() {
        return encoding[0];
    }

    /** Returns a stream over the contents; each call returns the same stream. */
    public DerInputStream getData() {
        if (data == null) {
            data = new DerInputStream(contents);
        }
        return data;
    }

    public byte[] toByteArray() {
        return encoding.clone();
    }
}
