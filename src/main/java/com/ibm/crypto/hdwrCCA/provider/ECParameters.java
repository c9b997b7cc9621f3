/*
 * Converts affine EC points to and from the uncompressed octet form: a 0x04 tag, then X, then Y,
 * each left-padded with zeros to the field's byte length. encodePoint writes each coordinate
 * through put. decodePoint checks the total length and the tag before it reads both halves as
 * unsigned integers.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

/**
 * Uncompressed EC point encoding: 0x04, X, Y, each coordinate as long as the field.
 */
final class ECParameters {

    private ECParameters() {
    }

    static byte[] encodePoint(ECPoint point, EllipticCurve curve) throws IOException {
        if (ECPoint.POINT_INFINITY.equals(point)) {
            throw new IOException("The point at infinity has no encoding");
        }
        // The field size in bytes, rounded up: a 521-bit field gives (521 + 7) / 8 = 66 bytes, so
        // a point encodes to 1 + 2 * 66 = 133 bytes.
        int size = (curve.getField().getFieldSize() + 7) / 8;
        byte[] encoded = new byte[1 + 2 * size];
        encoded[0] = 0x04;
        put(point.getAffineX(), encoded, 1, size);
        put(point.getAffineY(), encoded, 1 + size, size);
        return encoded;
    }

    static ECPoint decodePoint(byte[] data, EllipticCurve curve) throws IOException {
        int size = (curve.getField().getFieldSize() + 7) / 8;
        if (data.length != 1 + 2 * size || data[0] != 0x04) {
            throw new IOException("Not an uncompressed point of this curve");
        }
        return new ECPoint(new BigInteger(1, Arrays.copyOfRange(data, 1, 1 + size)),
                new BigInteger(1, Arrays.copyOfRange(data, 1 + size, data.length)));
    }

    private static void put(BigInteger value, byte[] out, int offset, int size) throws IOException {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero sign byte when the top bit is set, so a 32-byte coordinate
        // starting 0x80 comes back as 33 bytes; skipping that byte keeps it within a 32-byte slot.
        int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        int length = bytes.length - start;
        if (value.signum() < 0 || length > size) {
            throw new IOException("The coordinate does not fit the field");
        }
        // The value is copied right-aligned into its slot, and the bytes before it stay zero from
        // array creation, which gives the left padding.
        System.arraycopy(bytes, start, out, offset + size - length, length);
    }
}
