/*
 * Computes scalar multiples of points on a prime-field curve. multiply scans k from its top bit
 * and calls add once to double for every bit and once more for every set bit. add handles the
 * point at infinity, opposite points and the tangent case, and reduces each coordinate mod p.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Point arithmetic on a prime curve y^2 = x^3 + ax + b, in affine coordinates.
 */
final class ECPointMath {

    private static final BigInteger THREE = BigInteger.valueOf(3);

    private ECPointMath() {
    }

    /** Returns k times the point, by double and add. */
    static ECPoint multiply(BigInteger k, ECPoint point, EllipticCurve curve) {
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        ECPoint result = ECPoint.POINT_INFINITY;
        // Left-to-right double and add: for k = 5 (binary 101) the result goes from infinity to P,
        // then 2P, then 4P, then 5P. When k is zero the loop never runs and infinity is returned.
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result, curve.getA(), p);
            if (k.testBit(i)) {
                result = add(result, point, curve.getA(), p);
            }
        }
        return result;
    }

    private static ECPoint add(ECPoint s, ECPoint t, BigInteger a, BigInteger p) {
        if (ECPoint.POINT_INFINITY.equals(s)) {
            return t;
        }
        if (ECPoint.POINT_INFINITY.equals(t)) {
            return s;
        }
        BigInteger x1 = s.getAffineX(), y1 = s.getAffineY(), x2 = t.getAffineX(), y2 = t.getAffineY();
        BigInteger lambda;
        if (x1.equals(x2)) {
            // The same x with a different y means t is the negation of s. A y of zero has a
            // vertical tangent. In both cases the sum is infinity.
            if (!y1.equals(y2) || y1.signum() == 0) {
                return ECPoint.POINT_INFINITY;
            }
            // Tangent slope (3x^2 + a) / (2y), used when doubling a point.
            lambda = x1.pow(2).multiply(THREE).add(a).multiply(y1.shiftLeft(1).modInverse(p)).mod(p);
        } else {
            // Chord slope (y2 - y1) / (x2 - x1) through two distinct points.
            lambda = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p);
        }
        BigInteger x3 = lambda.pow(2).subtract(x1).subtract(x2).mod(p);
        return new ECPoint(x3, lambda.multiply(x1.subtract(x3)).subtract(y1).mod(p));
    }
}
