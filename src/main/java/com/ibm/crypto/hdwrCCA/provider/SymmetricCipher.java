package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

/**
 * A block cipher, or a mode of operation over one, that encrypts and
 * decrypts whole blocks.
 */
abstract class SymmetricCipher {

    /** Returns the block size in bytes. */
    abstract int getBlockSize();

    /** Initializes this cipher with a key (modes: and a random initialization vector). */
    abstract void init(Key key) throws InvalidKeyException;

    /** Initializes this cipher with a key and parameters. */
    abstract void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    abstract void encrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException;

    abstract void decrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException;
}
