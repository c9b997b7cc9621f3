package com.ibm.crypto.hdwrCCA.provider;

/**
 * DES odd parity for the 8 key bytes at an offset.
 */
final class DESKeyGenerator {

    private DESKeyGenerator() {
    }

    /** Sets the low bit of each of the 8 bytes at <code>offset</code> so that the byte has odd parity. */
    static void setParity(byte[] key, int offset) {
        for (int i = offset; i < offset + 8; i++) {
            int high = key[i] & 0xfe;
            key[i] = (byte) (high | ((Integer.bitCount(high) & 1) ^ 1));
        }
    }

    /** Same as {@link #setParity}. */
    static void setParityBit(byte[] key, int offset) {
        setParity(key, offset);
    }

    /** Prepares the 8 bytes of a DES key at <code>offset</code> for use: odd parity. */
    static void prepareKey(byte[] key, int offset) {
        setParity(key, offset);
    }
}
