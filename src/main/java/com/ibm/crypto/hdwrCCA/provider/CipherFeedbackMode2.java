/*
 * Implements cipher feedback mode on top of a block cipher. initCipher supplies the block cipher
 * and sizes the buffers, an init overload sets the key and initial vector, and encrypt and decrypt
 * then run the feedback loop. Both directions encrypt the shift register to get keystream, XOR up
 * to feedbackSize bytes of input with it, and shift the resulting ciphertext bytes into the
 * register. The register persists across calls, so consecutive calls continue one stream, and
 * reset rewinds it to the initial vector. Tracing happens only when the static debug is non-null.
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

class CipherFeedbackMode2 extends SymmetricCipher implements FeedbackCipher
{

	/**
	 * Block cipher run only in its encrypt direction, even during decrypt, because the keystream
	 * comes from encrypting the register.
	 */
	private   SymmetricCipher cipher;
	/**
	 * Holds the block cipher's output for the current step; only its first feedbackSize (or
	 * remainder) bytes are used.
	 */
	private   byte [] keyStream;
	/**
	 * Feedback state of blockSize bytes, carried from one encrypt or decrypt call to the next;
	 * null until initCipher allocates it.
	 */
	private   byte [] register = null;
	/**
	 * Initial register contents, set by either init overload and copied back into register by
	 * reset.
	 */
	private   byte [] iv = null;
	/**
	 * Stays -1 until initCipher reads the block size from the wrapped cipher.
	 */
	private   int blockSize = -1;
	/**
	 * Bytes, not bits, consumed per feedback step; getFeedbackBits reports it times eight.
	 */
	private   int feedbackSize = 8;




	CipherFeedbackMode2() {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[22]);
			debug.exit(Debug.TYPE_PUBLIC, className, strings[23]);
		}






	}




	/**
	 * Sets the step size in bytes; it must be set before initCipher, which clamps it to the block
	 * size.
	 */
	CipherFeedbackMode2(int feedbackSize) {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[39],
					new Integer(feedbackSize));
		}




		this.feedbackSize = feedbackSize;





		if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[38]);
		}




	}




	@Override
	public String getFeedback() {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[51]);
			debug.exit(Debug.TYPE_PUBLIC, className, strings[50], strings[49]);
		}



		return strings[48];
	}




	@Override
	public byte[] getIV() {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[44]);
			debug.exit(Debug.TYPE_PUBLIC, className, strings[45], iv);
		}



		// Returns the stored array itself, the same one reset copies from.
		return iv;
	}




	void initCipher(SymmetricCipher cipher) throws NoSuchAlgorithmException {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[32], cipher);
		}




		// The assignment inside the condition records blockSize as a side effect; a null cipher or
		// non-positive block size is rejected before any buffer is allocated.
		if (cipher == null || (blockSize = cipher.getBlockSize()) <= 0) {





			if (debug != null) {



				debug.text(Debug.TYPE_PUBLIC, className, strings[31],
						strings[35]);
			}



			throw new NoSuchAlgorithmException(strings[34]);
		}

		this.cipher = cipher;
		keyStream = new byte [blockSize];
		register = new byte [blockSize];

		// A step cannot exceed the register, so a feedback size of 16 on an 8-byte cipher is
		// reduced to 8, which makes shift zero in encrypt and decrypt.
		if (feedbackSize > blockSize) {




			feedbackSize = blockSize;
		}





		if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[33]);
		}




	}




	@Override
	int getBlockSize() {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[47]);
			debug.exit(Debug.TYPE_PUBLIC, className, strings[46],
					new Integer(blockSize));
		}



		return blockSize;
	}




	int getFeedbackBits() {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[43]);
			debug.exit(Debug.TYPE_PUBLIC, className, strings[42],
					new Integer(feedbackSize*8));
		}



		return feedbackSize*8;
	}




	@Override
	void init(Key key) throws InvalidKeyException {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[27], key);
		}




		// The wrapped cipher is keyed only when the key's format differs, ignoring case, from one
		// fixed value; otherwise that call is skipped.
		if (!key.getFormat().equalsIgnoreCase(strings[26]))
			cipher.init(key);

		SecureRandom random = null;
		try {
			// Tries a named generator first and falls back to the default SecureRandom if it is
			// not available.
			random = SecureRandom.getInstance(strings[30]);
		} catch (NoSuchAlgorithmException ex) {



			if (debug != null) {



				debug.exception(Debug.TYPE_PUBLIC, className, strings[29], ex);


			}



			random = new SecureRandom();

		}






		// A fresh random IV of blockSize bytes is drawn on each call, so register and blockSize
		// must already be set by initCipher; getIV lets the caller retrieve it for decryption.
		iv = new byte[blockSize];
		random.nextBytes(iv);
		System.arraycopy(iv, 0, register, 0, blockSize);




				if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[28]);
		}




	}




	@Override
	void init(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {





		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[1], key, params);
		}




		// Checked before getFormat is called on the key.
		if (key == null) {





			if (debug != null) {



				debug.text(Debug.TYPE_PUBLIC, className, strings[8],
						strings[19]);
			}



			throw new InvalidKeyException(strings[11]);
		}




		// Keying of the wrapped cipher is skipped for either of two fixed formats, compared
		// ignoring case.
		if (!key.getFormat().equalsIgnoreCase(strings[5]) &&
				!key.getFormat().equalsIgnoreCase(strings[2]))
			cipher.init(key);


		if (params != null && params instanceof IvParameterSpec) {

			IvParameterSpec ivspec = (IvParameterSpec)params;
			this.iv = ivspec.getIV();


			// IV length rules: DES and DESede keys require 8 bytes, AES keys 16, and any other key
			// the wrapped cipher's block size.
			if (key instanceof DESKey || key instanceof DESedeKey)
			{

				if (this.iv == null || this.iv.length != 8)
				{





					if (debug != null) {



						if (this.iv == null)
							debug.text(Debug.TYPE_PUBLIC, className, strings[16],
									strings[4]);
						else
							debug.text(Debug.TYPE_PUBLIC, className, strings[21],
									strings[14] + this.iv.length);

					}



					throw new InvalidAlgorithmParameterException(strings[17]);
				}



			}
			else if (key instanceof AESKey)
			{

				if (this.iv == null || this.iv.length != 16)
				{





					if (debug != null) {



						if (this.iv == null)
							debug.text(Debug.TYPE_PUBLIC, className, strings[7],
									strings[10]);
						else
							debug.text(Debug.TYPE_PUBLIC, className, strings[0],
									strings[13] + this.iv.length);
					}



					throw new InvalidAlgorithmParameterException(strings[9]);
				}
			}
			else
			{





				if (debug != null) {



					debug.text(Debug.TYPE_PUBLIC, className, strings[3],
							strings[20] + key.getAlgorithm());
				}
				if (this.iv == null || this.iv.length != blockSize)
					throw new InvalidAlgorithmParameterException(strings[9]);



			}

			// Loads the validated IV as the starting register contents.
			System.arraycopy(iv, 0, register, 0, blockSize);
		}
		else
		{




			if (debug != null) {



				debug.text(Debug.TYPE_PUBLIC, className, strings[15],
						strings[6]);
			}



			// Without an IvParameterSpec no IV is generated here, unlike init(Key); the call
			// fails.
			throw new InvalidAlgorithmParameterException(strings[18]);



		}




				if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[12]);
		}




	}




	@Override
	public void reset() {



		if (debug != null) {



			debug.entry(Debug.TYPE_PUBLIC, className, strings[36]);
		}




		// Rewinds the stream so the next encrypt or decrypt starts from the initial vector again.
		System.arraycopy(iv, 0, register, 0, blockSize);




				if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[37]);
		}




	}




	@Override
	void encrypt(byte[] plain, int plainOffset, int plainLen,
			byte[] cipher, int cipherOffset) throws IllegalBlockSizeException {





		if (debug != null) {



			Object[] debug_args = { plain, new Integer(plainOffset),
					new Integer(plainLen), cipher, new Integer(cipherOffset) };
			debug.entry(Debug.TYPE_PUBLIC, className, strings[25], debug_args);

		}




		int i, k;

		// Example: blockSize 16, feedbackSize 8 and plainLen 20 give shift 8, pblks 2 and
		// remainder 4.
		int pblks = plainLen / feedbackSize;
		int remainder = plainLen % feedbackSize;

		int shift = blockSize - feedbackSize;


		// With full-block feedback the whole register is replaced by each ciphertext block, so no
		// shifting is needed.
		if (shift == 0)
		{

			for (k = 0; k < pblks ; k++, plainOffset += feedbackSize, cipherOffset += feedbackSize) {

				this.cipher.encrypt(this.register, 0, blockSize, this.keyStream, 0);

				for (i = 0 ; i < blockSize ; i++)
				{

					this.register [i] = cipher [i+cipherOffset] = (byte)( this.keyStream [i] ^ plain [i+plainOffset]);

				}

			}

			if (remainder > 0) {

				this.cipher.encrypt(this.register, 0, blockSize, this.keyStream, 0);
				for (i = 0 ; i < remainder ; i++)
				{

					// A partial block overwrites only the first remainder register bytes, leaving
					// the rest from the previous ciphertext block.
					this.register [i] = cipher [i+cipherOffset] = (byte)(  this.keyStream [i] ^ plain [i+plainOffset]);

				}

			}

		}
		else
		{

			for (k = 0; k < pblks ; k++, plainOffset += feedbackSize, cipherOffset += feedbackSize)
			{

				this.cipher.encrypt(this.register, 0, blockSize, this.keyStream, 0);
				// Drops the oldest feedbackSize bytes by moving the rest to the front; in the
				// example bytes 8..15 move to 0..7.
				System.arraycopy(this.register, feedbackSize, this.register, 0, shift);
				for (i = 0 ; i < feedbackSize ; i++)
				{

					// Writes each ciphertext byte to both the output and the freed tail of the
					// register, positions shift through blockSize-1.
					this.register [shift+i] = cipher [i+cipherOffset] = (byte)(  this.keyStream [i] ^ plain [i+plainOffset]);

				}

			}

			// A trailing partial step uses only remainder keystream bytes and fills only that many
			// tail positions; in the example register bytes 8..11 become ciphertext while 12..15
			// keep their pre-shift values, and the next call continues from that register.
			if (remainder != 0)
			{

				this.cipher.encrypt(this.register, 0, blockSize, this.keyStream, 0);
				System.arraycopy(this.register, feedbackSize, this.register, 0, shift);
				for (i = 0 ; i < remainder ; i++)
				{

					this.register [shift+i] = cipher [i+cipherOffset] = (byte)(  this.keyStream [i] ^ plain [i+plainOffset]);

				}

			}

		}




				if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[24]);
		}




	}




	@Override
	void decrypt(byte[] cipher, int cipherOffset, int cipherLen,
			byte[] plain, int offset) throws IllegalBlockSizeException {





		if (debug != null) {



			Object[] debug_args = { cipher, new Integer(cipherOffset),
					new Integer(cipherLen), plain, new Integer(offset) };
			debug.entry(Debug.TYPE_PUBLIC, className, strings[41], debug_args);

		}




		int i, k;

		int cblks = cipherLen / feedbackSize;
		int remainder = cipherLen % feedbackSize;

		int shift = blockSize - feedbackSize;


		if (shift == 0)
		{

			for (k = 0; k < cblks ; k++, cipherOffset += feedbackSize, offset += feedbackSize) {

				// Decryption also encrypts the register, since the keystream must match the one
				// produced during encryption.
				this.cipher.encrypt(register, 0, blockSize, this.keyStream, 0);

				for (i = 0 ; i < blockSize ; i++)
				{

					// The register takes the incoming ciphertext, not the recovered plaintext,
					// mirroring what encrypt stored.
					this.register [i] = cipher [i+cipherOffset];
					plain [i+offset] = (byte)(cipher [i+cipherOffset] ^ this.keyStream[i]);

				}

			}

			if (remainder > 0) {

				this.cipher.encrypt(register, 0, blockSize, keyStream, 0);
				for (i = 0 ; i < remainder ; i++)
				{

					this.register [i] = cipher [i+cipherOffset];
					plain [i+offset] = (byte)(cipher [i+cipherOffset] ^ this.keyStream[i]);

				}

			}

		}
		else
		{

			for (k = 0; k < cblks ; k++, cipherOffset += feedbackSize, offset += feedbackSize)
			{

				this.cipher.encrypt(register, 0, blockSize, keyStream, 0);
				// Same shift as encrypt, so both sides keep identical registers step by step.
				System.arraycopy(register, feedbackSize, register, 0, shift);
				for (i = 0 ; i < feedbackSize ; i++)
				{

					this.register [shift+i] = cipher [i+cipherOffset];
					plain [i+offset] = (byte)(cipher [i+cipherOffset] ^ this.keyStream[i]);

				}

			}

			if (remainder != 0)
			{

				this.cipher.encrypt(register, 0, blockSize, keyStream, 0);
				System.arraycopy(register, feedbackSize, register, 0, shift);
				for (i = 0 ; i < remainder ; i++)
				{

					this.register [shift+i] = cipher [i+cipherOffset];
					plain [i+offset] = (byte)(cipher [i+cipherOffset] ^ this.keyStream[i]);

				}

			}

		}




				if (debug != null) {






			debug.exit(Debug.TYPE_PUBLIC, className, strings[40]);
		}




	}




	private static String className;
	private static final String name;








 /**
  * Messages and labels looked up by index throughout; the static initializer fills 52 entries.
  */
 private static  final String strings[];


 /**
  * When null, every tracing block in this class is skipped.
  */
 private static Debug debug;






 static {
	name = decode("");
	String[] strings1 = new String[52];
	for (int n = 0; n < strings1.length; n++) {
		strings1[n] = decode("");
	}
	strings = strings1;
	debug = Debug.getInstance(decode(""));
	className = decode("");
 }


 // Undoes the XOR with a repeating five-value mask applied to the string literals.
 private static String decode(String s) {
	char[] c = s.toCharArray();
	for (int n = 0; n < c.length; n++) {
		int mask;
		switch (n % 5) {
		case 0:
			mask = 77;
			break;
		case 1:
			mask = 2;
			break;
		case 2:
			mask = 99;
			break;
		case 3:
			mask = 89;
			break;
		default:
			mask = 127;
			break;
		}
		c[n] = (char) (c[n] ^ mask);
	}
	// Interning returns the canonical pooled instance for each decoded string.
	return new String(c).intern();
 }


}
