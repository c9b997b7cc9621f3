package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Cipher block chaining mode on top of an underlying block cipher.
 *
 * A copy of the initialization vector is kept, so that "reset"
 * can restore the chaining state from it.
 */
class CBCMode extends SymmetricCipher implements FeedbackCipher {

    private SymmetricCipher cipher;
    private int blockSize = -1;
    private byte[] iv = null;
    private byte[] xorBuffer;
    private byte[] prevBlock;
    private static final String cipherName;
    
    /**
     * Returns the mode name for this mode.
     *
     * @return The mode name.
     */
    @Override
    public String getFeedback() {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[23]); 

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[24], strings[25]); 

	return strings[22];
    }


    /**
     * Initializes this cipher with a cipher.
     *
     * @param cipher The cipher to use.
     */
    void initCipher(SymmetricCipher cipher) throws NoSuchAlgorithmException {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[30], cipher); 

	if ((cipher == null) ||
		((blockSize = cipher.getBlockSize()) <= 0)) {
	    if (debug != null) 
		debug.text(Debug.TYPE_PUBLIC, className, strings[28], strings[29]); 
		throw new NoSuchAlgorithmException(strings[31]);
	}
	this.cipher = cipher;
	xorBuffer = new byte[blockSize];
	prevBlock = new byte[blockSize];

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[32]); 

    }


    /**
     * Returns the block size.
     *
     * @return The block size.
     */
    @Override
    int getBlockSize() {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[15]); 

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[14], new Integer(blockSize)); 

	return blockSize;
    }


    /**
     * Returns the initialization vector.
     *
     * @return The initialization vector.
     */
    @Override
    public byte[] getIV() {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[34]); 

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[33], this.iv); 

	return iv;
    }


    /**
     * Initializes this cipher with a key and a random
     * initialization vector.
     *
     * @param key The key to use.
     */
    @Override
    void init(Key key) throws InvalidKeyException {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[21], key); 

	cipher.init(key);

	SecureRandom rand;
	try {
	    rand = SecureRandom.getInstance(strings[19]);
	} catch (NoSuchAlgorithmException e) {
	    
		if (debug != null)
			debug.exception(Debug.TYPE_PUBLIC, className, strings[18], e); 

	    rand = new SecureRandom();
	}
	iv = new byte[blockSize];
	rand.nextBytes(iv);
	System.arraycopy(iv, 0, prevBlock, 0, blockSize);

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[20]); 

    }


    /**
     * Initializes this cipher with a key and a set of algorithm
     * parameters.
     *
     * @param key    The key to use.
     * @param params The algorithm parameters to use.
     */
    @Override
    void init(Key key, AlgorithmParameterSpec params)
	    throws InvalidKeyException, InvalidAlgorithmParameterException {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[10], key, params); 

	if (params instanceof IvParameterSpec) {
	    IvParameterSpec ps = (IvParameterSpec) params;
	    iv = ps.getIV();
	    if ((iv != null) && (iv.length == blockSize))	{
		System.arraycopy(iv, 0, prevBlock, 0, blockSize);
		cipher.init(key);
	    } else {
		if (debug != null) 
		    debug.text(Debug.TYPE_PUBLIC, className, strings[2], strings[9]); 
		throw new InvalidAlgorithmParameterException(strings[5]);
	    }
	} else if (params instanceof RC5ParameterSpec) {
	    iv = ((RC5ParameterSpec) params).getIV();
	    if ((iv != null) && (iv.length == 8)) {
		System.arraycopy(iv, 0, prevBlock, 0, blockSize);
		cipher.init(key, params);
	    } else {
		if (debug != null)
		    debug.text(Debug.TYPE_PUBLIC, className, strings[6], strings[4]); 
		throw new InvalidAlgorithmParameterException(strings[0]); 
	    }
	} else if (params instanceof RC2ParameterSpec) {
	    iv = ((RC2ParameterSpec) params).getIV();
	    if ((iv != null) && (iv.length == 8)) {
		System.arraycopy(iv, 0, prevBlock, 0, blockSize);
		cipher.init(key, params);
	    } else {
		if (debug != null) 
		    debug.text(Debug.TYPE_PUBLIC, className, strings[8], strings[3]); 
		throw new InvalidAlgorithmParameterException(strings[13]);
	    }
	} else {
		if (debug != null)
			debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[12]);
		throw new InvalidAlgorithmParameterException(strings[11]);
	}

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[7]); 

    }


    /**
     * Resets this cipher mode to its initial state.
     */
    @Override
    public void reset() {

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[26]); 

	System.arraycopy(iv, 0, prevBlock, 0, blockSize);

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[27]); 

    }


    /**
     * Encrypts a blob of data.
     *
     * @param in The data to be encrypted.
     * @param inOffset The offset in <code>in</code> where the input
     *        starts.
     * @param inLength The number of bytes to process.
     * @param out The buffer for the result.
     * @param outOffset The offset in <code>out</code> where the result
     *        is stored.
     */
    @Override
    void encrypt(byte[] in, int inOffset, int inLength,
	    byte[] out, int outOffset) throws IllegalBlockSizeException {

	int end = inOffset + inLength;

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[17], 
		    new Object[] { in, new Integer(inOffset), new Integer(inLength), out, new Integer(outOffset) });

	while (inOffset < end) {
	    for (int i = 0; i < blockSize; i++)
		xorBuffer[i] = (byte) (in[i + inOffset] ^ prevBlock[i]);
	    cipher.encrypt(xorBuffer, 0, blockSize, out, outOffset);
	    System.arraycopy(out, outOffset, prevBlock, 0, blockSize);
	    inOffset += blockSize;
	    outOffset += blockSize;
	}

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[16]);  

    }


    /**
     * Decrypts a blob of data.
     *
     * @param in The data to be decrypted.
     * @param inOffset The offset in <code>in</code> where the input
     *        starts.
     * @param inLength The number of bytes to process.
     * @param out The buffer for the result.
     * @param outOffset The offset in <code>out</code> where the result
     *        is stored.
     */
    @Override
    void decrypt(byte[] in, int inOffset, int inLength,
	    byte[] out, int outOffset) throws IllegalBlockSizeException {

	int end = inOffset + inLength;

	if (debug != null)
		debug.entry(Debug.TYPE_PUBLIC, className, strings[36], 
		    new Object[] { in, new Integer(inOffset), new Integer(inLength), out, new Integer(outOffset) });

	// In-place decryption would overwrite ciphertext still needed for chaining
	byte[] nextIn = null;
	if (in == out && inOffset >= outOffset
		&& inOffset - outOffset < blockSize) {
	    nextIn = in.clone();
	}

	while (inOffset < end) {
	    cipher.decrypt(in, inOffset, blockSize, xorBuffer, 0);
	    for (int i = 0; i < blockSize; i++)
		out[i + outOffset] = (byte) (xorBuffer[i] ^ prevBlock[i]);
	    if (nextIn == null)
		System.arraycopy(in, inOffset, prevBlock, 0, blockSize);
	    else	
		System.arraycopy(nextIn, inOffset, prevBlock, 0, blockSize);
	    inOffset += blockSize;
	    outOffset += blockSize;
	}

	if (debug != null)
		debug.exit(Debug.TYPE_PUBLIC, className, strings[35]); 

    }

    private static final String[] strings;
    private static String className;
    private static Debug debug;
    static {
	cipherName = decode("");
	String[] encoded = {
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", "", "", "", "",
	    "", "", "", "", "", "", ""
	};
	String[] decoded = new String[encoded.length];
	for (int n = 0; n < encoded.length; n++)
	    decoded[n] = decode(encoded[n]);
	strings = decoded;
	debug = Debug.getInstance(decode(""));
	className = decode("");
    }

    /**
     * Restores a stored string by undoing its repeating XOR mask.
     */
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int pos = 0; pos < chars.length; pos++) {
	    int mask;
	    switch (pos % 5) {
	    case 0: mask = 101; break;
	    case 1: mask = 51; break;
	    case 2: mask = 62; break;
	    case 3: mask = 54; break;
	    default: mask = 50; break;
	    }
	    chars[pos] = (char) (chars[pos] ^ mask);
	}
	return new String(chars).intern();
    }
}
