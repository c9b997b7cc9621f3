package com.ibm.crypto.hdwrCCA.provider;

/**
 * A mode of operation that chains blocks from an initialization vector.
 */
interface FeedbackCipher {

    /** Returns the name of the mode. */
    String getFeedback();

    /** Returns the initialization vector. */
    byte[] getIV();

    /** Restores the chaining state to the initialization vector. */
    void reset();
}
