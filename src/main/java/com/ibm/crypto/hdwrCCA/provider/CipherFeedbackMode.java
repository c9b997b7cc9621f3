/*
 * Wraps another SymmetricCipher in a chaining mode: before each block is encrypted, a one-block
 * feedback register is XORed into the plaintext, and afterwards the register becomes that block's
 * plaintext XOR its ciphertext. Calls must come in order: initCipher binds the underlying cipher
 * and sizes the register, then one of the init methods loads an IV into it. From then on encrypt
 * and decrypt update the register block by block, and reset restores it from the saved IV. The
 * constant strings used for tracing, exceptions and names are kept in a table filled once by the
 * static initializer.
 */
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

class CipherFeedbackMode extends SymmetricCipher
implements FeedbackCipher {

    /**
     * The block cipher applied to each block; set only by initCipher and used by every init,
     * encrypt and decrypt call.
     */
    private SymmetricCipher cipher;
    /**
     * Holds the current chaining value, exactly blockSize bytes; encrypt and decrypt change it on
     * each block, and init and reset reload it from iv.
     */
    private byte[] feedbackRegister;
    /**
     * Starting value of the register, kept so reset can restore it; null until an init method sets
     * it.
     */
    private byte[] iv = null;
    /**
     * Stays -1 until initCipher copies the underlying cipher's block size here, so getBlockSize
     * reports -1 before then.
     */
    private int blockSize = -1;
    
    CipherFeedbackMode() {
    }

    void initCipher(SymmetricCipher symmetricCipher)
    throws NoSuchAlgorithmException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[12], symmetricCipher);
        
        // blockSize is assigned inside the condition, so a non-null cipher with a size of zero or
        // less still overwrites the field before the exception is thrown.
        if (symmetricCipher == null || (blockSize = 
            symmetricCipher.getBlockSize()) <= 0) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                messages[16], messages[15]);
            throw new NoSuchAlgorithmException(messages[14]);
        }

        cipher = symmetricCipher;
        // The register is sized here because every later copy and XOR loop runs over exactly
        // blockSize bytes.
        feedbackRegister = new byte[blockSize];
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[13]);
    }

    @Override
    int getBlockSize() {
	if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[17]);
	if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[18], blockSize);
	return blockSize;
    }

    @Override
    public String getFeedback() {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[22]);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[19], messages[21]);
        // Returns a fixed entry from the string table rather than anything derived from the
        // cipher's state.
        return messages[20];
    }

    @Override
    public byte[] getIV() {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[11]);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[10], iv);
        // Hands back the field itself, so a caller that changes the returned array also changes
        // what reset restores.
        return iv;
    }

    @Override
    void init(Key key)
    throws InvalidKeyException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[7], key);
        // The underlying cipher is keyed before the IV is made, so a rejected key throws before iv
        // or the register change.
        cipher.init(key);

        SecureRandom s;

        try {
            // Asks for a SecureRandom by the algorithm name kept in the table and falls back to
            // the platform default if that name is unavailable.
            s = SecureRandom.getInstance(messages[6]);
        }catch (NoSuchAlgorithmException e) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, className,
                messages[9], e);
            s = new SecureRandom();
        }
        iv = new byte[blockSize];
        s.nextBytes(iv);
        // Seeds the register with the fresh IV so the first block is chained with it.
        System.arraycopy(iv, 0, feedbackRegister, 0, blockSize);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[8]);
    }

    @Override
    void init(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[32], key, params);

        if (params != null) {

            // Only IvParameterSpec requires the IV length to equal blockSize; the RC5 and RC2
            // branches below check for a fixed length of 8 instead.
            if(params instanceof IvParameterSpec) {
                IvParameterSpec ivSpec = (IvParameterSpec)params;
                iv = ivSpec.getIV();
                if (iv != null && 
                    iv.length == blockSize) {
                    
                    // The register is filled before the underlying cipher is keyed, so if
                    // cipher.init throws, iv and the register already hold the new IV.
                    System.arraycopy(iv, 0, feedbackRegister, 0, blockSize);

                    // The spec only carries an IV, so the underlying cipher gets just the key
                    // here, while the RC5 and RC2 branches also pass their params on.
                    cipher.init(key);

                } else {
                    if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                        messages[26], messages[35]);
                    throw new InvalidAlgorithmParameterException(messages[24]);
                }
            } else if (params != null &&  
                params instanceof RC5ParameterSpec) {

                RC5ParameterSpec rc5Params = (RC5ParameterSpec)params;
                iv = rc5Params.getIV();
                if(iv != null) {
                    if(iv.length == 8) {
                        System.arraycopy(iv, 0, feedbackRegister, 0, blockSize);

                        // RC5ParameterSpec also carries settings for the underlying cipher, so the
                        // whole spec is forwarded with the key.
                        cipher.init(key, params);
                    }
                    else {
                        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                            messages[30], messages[34]);
                        throw new InvalidAlgorithmParameterException(messages[36]);
                    }
                } else {
                    if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                        messages[30], messages[34]);
                    throw new InvalidAlgorithmParameterException(messages[36]);

                }
             } else if (params != null &&  
                params instanceof RC2ParameterSpec) {

                RC2ParameterSpec rc2Params = (RC2ParameterSpec)params;
                iv = rc2Params.getIV();
                if(iv != null) {
                    if(iv.length == 8) {
                        System.arraycopy(iv, 0, feedbackRegister, 0, blockSize);

                        // As with RC5, the RC2 spec is forwarded so the underlying cipher receives
                        // its own parameters.
                        cipher.init(key, params);
                    }
                    else {
                        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                            messages[33], messages[25]);
                        throw new InvalidAlgorithmParameterException(messages[28]);
                    }
                } else {
                    if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                        messages[33], messages[25]);
                    throw new InvalidAlgorithmParameterException(messages[28]);

                }
            } else {
                if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
                    messages[31], messages[29]);
                throw new InvalidAlgorithmParameterException(messages[23]);
            }     
        } else {
            // A null spec is rejected with the same trace and exception as a spec of an unknown
            // type.
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, className,
            messages[31], messages[29]);
            throw new InvalidAlgorithmParameterException(messages[23]);
        }

        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[27]);
    }

    @Override
    public void reset() {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[5]);
        // Precondition: an init method must have set iv first; with iv still null,
        // System.arraycopy throws NullPointerException.
        System.arraycopy(iv, 0, feedbackRegister, 0, blockSize);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[4]);
    }

    @Override
    public void encrypt(byte[] plain,
			int plainOffset,
			int plainLen,
			byte[] cipherText,
			int cipherOffset)
    throws IllegalBlockSizeException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[0], new Object[]{plain, new Integer(plainOffset),
            new Integer(plainLen), cipherText, new Integer(cipherOffset)});
	// Each pass handles one whole block and moves both offsets by blockSize, so with blockSize 8,
	// plainOffset 0 and plainLen 16 the loop runs twice, at offsets 0 and 8.
	int end = plainOffset + plainLen;
	while (plainOffset < end) {
	    // Example: a register byte of 0x0F and a plain byte of 0x33 give 0x3C, which goes into the
	    // block cipher; if that byte comes out as 0xA5, the next register byte is 0x33 ^ 0xA5 =
	    // 0x96.
	    for (int k = 0; k < blockSize; k++)
		feedbackRegister[k] ^= plain[k+plainOffset];
	    // The block cipher encrypts the mixed register, and the result goes straight into the
	    // output at cipherOffset.
	    cipher.encrypt(feedbackRegister, 0, blockSize,
			   cipherText, cipherOffset);
	    // the next block is chained with this block's plaintext XOR ciphertext
	    for (int k = 0; k < blockSize; k++)
		feedbackRegister[k] = (byte) (plain[k+plainOffset] ^
					      cipherText[k+cipherOffset]);
	    plainOffset += blockSize;
	    cipherOffset += blockSize;
	}
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[1]);
    }

    @Override
    public void decrypt(byte[] cipherText,
			int cipherOffset,
			int cipherLen,
			byte[] plain,
			int plainOffset)
    throws IllegalBlockSizeException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className,
            messages[2], new Object[]{cipherText, new Integer(cipherOffset),
            new Integer(cipherLen), plain, new Integer(plainOffset)});
	int end = cipherOffset + cipherLen;
	while (cipherOffset < end) {
	    // Decrypts first, then removes the register by XOR, which undoes the mixing done before
	    // encryption in encrypt.
	    cipher.decrypt(cipherText, cipherOffset, blockSize,
			   plain, plainOffset);
	    for (int k = 0; k < blockSize; k++)
		plain[k+plainOffset] ^= feedbackRegister[k];
	    // the next block is chained with this block's plaintext XOR ciphertext
	    for (int k = 0 ; k < blockSize; k++)
		feedbackRegister[k] = (byte) (plain[k+plainOffset] ^
					      cipherText[k+cipherOffset]);
	    plainOffset += blockSize;
	    cipherOffset += blockSize;
	}
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
            messages[3]);
    }

    /** Reverses the XOR scrambling applied to the class's constant strings. */
    private static String unscramble(String s) {
        char[] tmp = s.toCharArray();
        for (int j = 0; j < tmp.length; j++) {
            // The key byte cycles through five values by index modulo 5; because XOR undoes
            // itself, running the same routine again gives back its input.
            switch (j % 5) {
                case 0: tmp[j] ^= 16; break;
                case 1: tmp[j] ^= 35; break;
                case 2: tmp[j] ^= 67; break;
                case 3: tmp[j] ^= 85; break;
                default: tmp[j] ^= 112;
            }
        }
        // Interning returns the pooled instance, so equal strings from the table share one object.
        return new String(tmp).intern();
    }

    private static final String algorithmName;
    /**
     * Every trace call in the class checks this for null first, so a null result from
     * Debug.getInstance turns tracing off.
     */
    private static Debug debug = null;
    private static String className = null;
    private static final String[] messages;
    
    static {
        algorithmName = unscramble("");
        // The table has 37 slots, matching indexes 0 to 36 used by the methods above.
        messages = new String[37];
        messages[0] = unscramble("");
        messages[1] = unscramble("");
        messages[2] = unscramble("");
        messages[3] = unscramble("");
        messages[4] = unscramble("");
        messages[5] = unscramble("");
        messages[6] = unscramble("");
        messages[7] = unscramble("");
        messages[8] = unscramble("");
        messages[9] = unscramble("");
        messages[10] = unscramble("");
        messages[11] = unscramble("");
        messages[12] = unscramble("");
        messages[13] = unscramble("");
        messages[14] = unscramble("");
        messages[15] = unscramble("");
        messages[16] = unscramble("");
        messages[17] = unscramble("");
        messages[18] = unscramble("");
        messages[19] = unscramble("");
        messages[20] = unscramble("");
        messages[21] = unscramble("");
        messages[22] = unscramble("");
        messages[23] = unscramble("");
        messages[24] = unscramble("");
        messages[25] = unscramble("");
        messages[26] = unscramble("");
        messages[27] = unscramble("");
        messages[28] = unscramble("");
        messages[29] = unscramble("");
        messages[30] = unscramble("");
        messages[31] = unscramble("");
        messages[32] = unscramble("");
        messages[33] = unscramble("");
        messages[34] = unscramble("");
        messages[35] = unscramble("");
        messages[36] = unscramble("");

        // Tracing is set up only after the message table is filled, and className is set after it.
        debug = Debug.getInstance(unscramble(""));
        className = unscramble("");
    }
}
