/*
 * Adds Cipher-Block-Chaining on top of another SymmetricCipher. On encryption each plaintext block
 * is XORed with the previous ciphertext block, or with the IV for the first block, before the
 * attached cipher encrypts it; decryption undoes these steps in reverse order. attachCipher must
 * run first, because it records blockSize and allocates the work and chainBlock buffers that both
 * init methods, encrypt, decrypt and reset use. Either init fixes the IV, taken at random or from
 * an IvParameterSpec, and copies it into chainBlock. chainBlock then carries chaining state across
 * encrypt and decrypt calls until reset or a new init. Debug tracing happens only when the static
 * debug instance is non-null.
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

/**
 * This class represents the state of an enciphering cipher
 * in Cipher-Block-Chaining (CBC) mode of encryption.
 *
 */
class CbcFeedbackMode extends SymmetricCipher implements FeedbackCipher {

    /**
     * Holds the chaining value for the next block: the IV right after init or reset, then the last
     * ciphertext block processed, so a message split over several encrypt or decrypt calls chains
     * as one stream.
     */
    private byte[]                chainBlock;
    /**
     * Scratch block of blockSize bytes, reused on every pass: the XORed input before encryption,
     * or the raw block output after decryption.
     */
    private byte[]                work;
    /**
     * Stays -1 until attachCipher succeeds; every loop and copy in this class moves exactly this
     * many bytes at a time.
     */
    private int                   blockSize   = -1;
    /**
     * IV kept so that reset can restore chainBlock; getIV returns this array reference.
     */
    private byte[]                iv          = null;
    /**
     * Underlying block cipher that transforms single blocks; this class only adds the chaining
     * around its calls.
     */
    private SymmetricCipher       cipher;
    private static final String   name;

    private static String         sourceName;
    private static final String[] messages;
    private static Debug          debug;

    static{
	// Runs once when the class loads, so every message, the debug instance and sourceName are
	// ready before any method reads them.
	name = decode("");
	messages = new String[47];
	messages[0] = decode("");
	messages[1] = decode("");
	messages[2] = decode("");
	messages[3] = decode("");
	messages[4] = decode("");
	messages[5] = decode("");
	messages[6] = decode("");
	messages[7] = decode("");
	messages[8] = decode("");
	messages[9] = decode("");
	messages[10] = decode("");
	messages[11] = decode("");
	messages[12] = decode("");
	messages[13] = decode("");
	messages[14] = decode("");
	messages[15] = decode("");
	messages[16] = decode("");
	messages[17] = decode("");
	messages[18] = decode("");
	messages[19] = decode("");
	messages[20] = decode("");
	messages[21] = decode("");
	messages[22] = decode("");
	messages[23] = decode("");
	messages[24] = decode("");
	messages[25] = decode("");
	messages[26] = decode("");
	messages[27] = decode("");
	messages[28] = decode("");
	messages[29] = decode("");
	messages[30] = decode("");
	messages[31] = decode("");
	messages[32] = decode("");
	messages[33] = decode("");
	messages[34] = decode("");
	messages[35] = decode("");
	messages[36] = decode("");
	messages[37] = decode("");
	messages[38] = decode("");
	messages[39] = decode("");
	messages[40] = decode("");
	messages[41] = decode("");
	messages[42] = decode("");
	messages[43] = decode("");
	messages[44] = decode("");
	messages[45] = decode("");
	messages[46] = decode("");

	debug = Debug.getInstance(decode(""));
	sourceName = decode("");
	}

	/* Decodes an obfuscated string literal by XOR with a repeating 5-value key */
	private static String decode(String encoded) {
		// XORs each character with the key value chosen by its position modulo 5, so characters 0
		// and 5 share a key, as do 1 and 6.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 105;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning means equal decoded results share one String instance.
		return new String(chars).intern();
	}
	
	@Override
	public String getFeedback() {
		if (CbcFeedbackMode.debug != null) {
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[19]);	
			CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[18], CbcFeedbackMode.messages[20]);
		}
		return CbcFeedbackMode.messages[17];
	}
	

	/**
	 * Must precede init, encrypt and decrypt, because blockSize, work and chainBlock are set up
	 * only here.
	 */
	void attachCipher(SymmetricCipher newCipher) throws java.security.NoSuchAlgorithmException {
		if (CbcFeedbackMode.debug != null)
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[10], newCipher);
		// blockSize is assigned inside the condition, so a cipher that reports 0 or a negative
		// size is rejected before any buffer is allocated.
		if ((newCipher == null) || ((blockSize = newCipher.getBlockSize()) <= 0)) {
			if (CbcFeedbackMode.debug != null) 
				CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[12], CbcFeedbackMode.messages[13]);
			throw new java.security.NoSuchAlgorithmException(CbcFeedbackMode.messages[14]);
		}

		this.cipher = newCipher;

		// Both buffers are sized to the attached cipher's block, for example 16 bytes for a
		// 16-byte block cipher.
		work = new byte[blockSize];
		chainBlock = new byte[blockSize];

		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[11]);
	}

	@Override
	int getBlockSize() {
		if (CbcFeedbackMode.debug != null) {
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[3]);
			CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[2], new Integer(blockSize));
		}
		return blockSize;
	}
	
	@Override
	public byte[] getIV() {
		if (CbcFeedbackMode.debug != null) {
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[22]);
			CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[21], iv);
		}
		return iv;
	}

	@Override
	void init(Key key) throws InvalidKeyException {
		if (CbcFeedbackMode.debug != null) {
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[7], key);
		}
		String  keyFormat = null;
		/* 
		 *  Validate the Key with the attached cipher unless its format
		 *  needs no further checks
		*/
		keyFormat = key.getFormat();
		// Keys whose format matches either of two message strings skip cipher.init; every other
		// key is validated by the attached cipher.
		if (keyFormat.equalsIgnoreCase(CbcFeedbackMode.messages[8])) {
			/* No Further Validations */
		} else {
			if (!(keyFormat.equalsIgnoreCase(CbcFeedbackMode.messages[9]))) {
				cipher.init(key);
			}
		}
		
		SecureRandom sr = null;

		/* No parameters specified, use a random IV for initialization */
		try{
			// If the named SecureRandom algorithm is unavailable, the failure is only traced and
			// the default SecureRandom is used instead.
			sr = SecureRandom.getInstance(CbcFeedbackMode.messages[6]);
		}catch (NoSuchAlgorithmException e){
			if (CbcFeedbackMode.debug != null)
				CbcFeedbackMode.debug.exception(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[5], e);
			sr = new SecureRandom();
		}

		/* set the chainBlock via IV obtained by the SecureRandom */
		iv = new byte[blockSize];
		// The random IV is exactly one block long, so the copy into chainBlock fills it
		// completely.
		sr.nextBytes(iv);
		System.arraycopy(iv, 0, chainBlock, 0, blockSize);

		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[4]);
	}

	@Override
	void init(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		IvParameterSpec iv_spec = null;
		if (CbcFeedbackMode.debug != null) {
				CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[32], key, params);
		}
		String  keyFormat = null;

		// Unlike init(Key), a null key is rejected here with InvalidKeyException before getFormat
		// is called.
		if (key == null) {
				if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[46], CbcFeedbackMode.messages[44]);
				throw new InvalidKeyException(CbcFeedbackMode.messages[39]);
		}
		
		keyFormat = key.getFormat();
		// Two key formats bypass validation by the attached cipher, and the remaining formats go
		// through cipher.init.
		if (keyFormat.equalsIgnoreCase(CbcFeedbackMode.messages[40])) {
			/* No Further Validations */
		} else if (keyFormat.equalsIgnoreCase(CbcFeedbackMode.messages[38])) {	 
			/* No Further Validations */
		} else {
				/* validate the key with the attached cipher */
				cipher.init(key);
		}
		
		// Only an IvParameterSpec is accepted; a null value or any other spec type raises
		// InvalidAlgorithmParameterException.
		if (params == null || !(params instanceof IvParameterSpec)) {
			String errorMsg = CbcFeedbackMode.messages[45];
			if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[37], errorMsg);
			throw new InvalidAlgorithmParameterException(CbcFeedbackMode.messages[42]);
		} else {
			iv_spec = (IvParameterSpec)params;
		}

		/* validate the key type against the IV length specified */
		iv = iv_spec.getIV();
		// IV length is checked against the key type: DES and DESede keys need 8 bytes, and AES
		// keys need 16 bytes.
		if ((key instanceof DESKey) || (key instanceof DESedeKey)) {
			if ((iv == null) || (iv.length != 8)) {
				/* invalid case.. */
				String errorMsg = CbcFeedbackMode.messages[25];
				if (CbcFeedbackMode.debug != null) {
						if (iv == null) {
						CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[35], CbcFeedbackMode.messages[29]);
						} else {
							CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[30], CbcFeedbackMode.messages[34] + iv.length);
						}
				}
				
				throw new java.security.InvalidAlgorithmParameterException(errorMsg);
			}
		} else if (key instanceof AESKey) {
			if ((iv == null) || (iv.length != 16)) {
				/* invalid case for AES */
				String errorMsg = CbcFeedbackMode.messages[28];
				if (CbcFeedbackMode.debug != null) {
						if (iv == null) {
						CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[33], CbcFeedbackMode.messages[36]);
						} else {
							CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[27], CbcFeedbackMode.messages[26] + iv.length);
						}
				}
					
				throw new java.security.InvalidAlgorithmParameterException(errorMsg);
			}
		} else {
				String str = CbcFeedbackMode.messages[43]; 
				if (CbcFeedbackMode.debug != null)
						CbcFeedbackMode.debug.text(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, str, CbcFeedbackMode.messages[41] + key.getAlgorithm());
				// For any other key type, the IV must be exactly blockSize bytes, so a 16-byte
				// cipher rejects a 12-byte IV.
				if ((iv == null) || (iv.length != blockSize))
						throw new java.security.InvalidAlgorithmParameterException(CbcFeedbackMode.messages[28]);
		}

		/* set the chainBlock via IV specified */
		System.arraycopy(iv, 0, chainBlock, 0, blockSize);

		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[31]);
	}

	@Override
	public void reset() {
		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[16]);

		// Restores the start state, so the next encrypt or decrypt chains from the IV again
		// instead of from the last block processed.
		System.arraycopy(iv, 0, chainBlock, 0, blockSize);
		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[15]);
	}

	@Override
	void encrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) throws IllegalBlockSizeException {
		// end marks the input bound; the loop stops once inOffset reaches or passes it.
		final int end = inOffset + inLength;
		if (CbcFeedbackMode.debug != null) {
			final Object[] args = new Object[5];
			args[0] = in;
			args[1] = new Integer(inOffset);
			args[2] = new Integer(inLength);
			args[3] = out;
			args[4] = new Integer(outOffset);
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[23], args);
		}
		// Each pass handles one whole block, so inLength is expected to be a multiple of
		// blockSize; with blockSize 16 and inLength 48 the loop runs three times.
		while (inOffset < end) {
			for (int i=0; i<blockSize; i++)
				work[i] = (byte)(in[i + inOffset] ^ chainBlock[i]);
			// The XOR of plaintext and chain value is encrypted straight into out at outOffset.
			cipher.encrypt(work, 0, blockSize, out, outOffset);
			// The new ciphertext becomes the chain value for the next block, and for the first
			// block of the next encrypt call.
			System.arraycopy(out, outOffset, chainBlock, 0, blockSize);
			inOffset += blockSize;
			outOffset += blockSize;
		}
		if (CbcFeedbackMode.debug != null) {
				CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[24]);
		}
	}

	@Override
	void decrypt(byte[] in, int inOffset, int inLength, 
		     byte[] out, int outOffset) throws IllegalBlockSizeException {

		byte[] inCopy = null;
		// As in encrypt, the loop moves whole blocks from inOffset up to this bound.
		final int end = inOffset + inLength;
		if (CbcFeedbackMode.debug != null) {
			final Object[] args = new Object[5];
			args[0] = in;
			args[1] = new Integer(inOffset);
			args[2] = new Integer(inLength);
			args[3] = out;
			args[4] = new Integer(outOffset);
			CbcFeedbackMode.debug.entry(Debug.TYPE_PUBLIC, CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[1], args);
		}
		/* keep a copy of the ciphertext when decrypting in place */
		if (in == out) {
			// When the output starts at or less than one block before the input in the same array,
			// writing a plaintext block overwrites ciphertext still needed as the next chain
			// value, so the whole array is cloned first.
			if (inOffset - outOffset >= 0 && inOffset - outOffset < blockSize) {
				inCopy = in.clone();
			}
		}
		while (inOffset < end) {
			// The block is decrypted into work rather than into out, so the raw result can still
			// be XORed with the previous chain value.
			this.cipher.decrypt(in, inOffset, blockSize, work, 0);
			for (int i=0; i<blockSize; i++) {
				out[i + outOffset] = (byte)
					(work[i] ^ chainBlock[i]);
			}
			
			// The chain value must be this block's ciphertext; when the array was cloned it is
			// read from inCopy, because out may already have overwritten it in the shared array.
			if (inCopy == null)
				System.arraycopy(in, inOffset, chainBlock, 0, blockSize);
			else
				System.arraycopy(inCopy, inOffset, chainBlock, 0, blockSize);

			inOffset += blockSize;
			outOffset += blockSize;
		}
		if (CbcFeedbackMode.debug != null) CbcFeedbackMode.debug.exit(Debug.TYPE_PUBLIC , CbcFeedbackMode.sourceName, CbcFeedbackMode.messages[0]);
	}
}
