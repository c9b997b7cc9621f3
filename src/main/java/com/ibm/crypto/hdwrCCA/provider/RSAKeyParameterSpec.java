/*
 * Carries the settings for generating an RSA key on cryptographic hardware: a key size, a hardware
 * attribute object built from a mode byte and an option byte, and an optional token of at most 64
 * bytes. Each constructor checks its arguments, asks HardwareFeatures whether 4096-bit generation
 * is supported to set the upper size bound, and only then stores the fields. No method changes the
 * fields after construction. The static initializer fills the message table, className and the
 * Debug instance that every trace call uses, and Java runs it before any constructor.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.AlgorithmParameterSpec;

public class RSAKeyParameterSpec implements AlgorithmParameterSpec {

	/**
	 * Built by the constructor from mode and option; getAttributes hands out this same object, not
	 * a copy.
	 */
	private RSAKeyHWAttributes attributes = null;

	private int keySize;

	/**
	 * Private copy of the caller's token, or null; getToken also returns a copy, so callers never
	 * hold this array.
	 */
	private byte [] token = null; 
	/**
	 * Result of the hardware query made in the constructor; after that it only appears in the exit
	 * trace.
	 */
	private boolean rng4096Supported = false; ;
	/**
	 * Inclusive upper bound on keySize. It starts at 2048 and is raised to 4096 only when the
	 * hardware reports support; the lower bound is a fixed 512.
	 */
	private int maxKeySize = 2048; 

	/**
	 * Set once in the static initializer; every trace call checks it for null first, so tracing is
	 * skipped when it is null.
	 */
	private static Debug debug = null;

	private static String className;
	/**
	 * Trace and exception texts looked up by index; each constructor and getter uses its own fixed
	 * indices.
	 */
	private static final String msgs[];
         


	// Constructor - always also requires a mode.  Length must be between 512 and 2048, or 4096 where supported
	public RSAKeyParameterSpec(int size, byte mode) 
		throws IllegalArgumentException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, msgs[9], new Integer(size), new Byte(mode));

		try {
			// Mode must be 0, 1 or 2. Any other byte fails here, before the hardware is queried or
			// any field is set.
			if (mode != 0 && mode != 2 && mode != 1) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[5], msgs[8]);
				throw new IllegalArgumentException(msgs[4]);
			}

			// Check on the supported RNG size
			rng4096Supported = HardwareFeatures.getIs4096RNGLSupported();
			if (true == rng4096Supported)
				maxKeySize = 4096;

			// Both bounds are inclusive: 512 and maxKeySize pass and 511 fails. For example, 3072
			// passes only when 4096 support raised maxKeySize; otherwise it fails, and the message
			// ends in 2048.
			if (size < 512 || size > maxKeySize) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[2], msgs[7] + maxKeySize + "");
				throw new IllegalArgumentException(msgs[10] + maxKeySize + "");
			}
			
			// This form always uses option byte 4 for the attributes.
			attributes = new RSAKeyHWAttributes(mode, (byte) 4);

			this.keySize = size;

 			// No token with this form, so getToken returns null.
 			token = null;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[6], HardwareFeatures.getICSFlevel() + msgs[3] + rng4096Supported);
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	// Constructor - always also requires a mode and option
	public RSAKeyParameterSpec(int size, byte mode, byte option) 
		throws IllegalArgumentException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, msgs[40], new Object[] { new Integer(size), new Byte(mode), new Byte(option) });

		try {
			if (mode != 0 && mode != 2 && mode != 1) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[35], msgs[34]);
				throw new IllegalArgumentException(msgs[39]);
			}

			// Option must be 3 or 4; it is checked after mode, so a bad mode is reported first.
			if (option != 3 && option != 4) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[33], msgs[32]);
				throw new IllegalArgumentException(msgs[30]);
			}

			// Check on the supported RNG size
			rng4096Supported = HardwareFeatures.getIs4096RNGLSupported();
			if (true == rng4096Supported)
				maxKeySize = 4096;

			if (size < 512 || size > maxKeySize) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[37], msgs[38] + maxKeySize + "");
				throw new IllegalArgumentException(msgs[36] + maxKeySize + "");
			}
			
			attributes = new RSAKeyHWAttributes(mode, option);

			this.keySize = size;

 			token = null;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[31], HardwareFeatures.getICSFlevel() + msgs[41] + rng4096Supported);
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	// Constructor - always also requires a mode and option; the token is optional and at most 64 bytes
	public RSAKeyParameterSpec(int size, byte mode, byte option, byte[] token) 
		throws IllegalArgumentException {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, msgs[20], new Object[] { new Integer(size), new Byte(mode), new Byte(option), token });

		try {
			if (mode != 0 && mode != 2 && mode != 1) {
				if (debug != null)
					debug.text(Debug.TYPE_PUBLIC, className, msgs[21], msgs[16]);
				throw new IllegalArgumentException(msgs[15]);
			}

			if (option != 3 && option != 4) {
				if (debug != null)
	 				debug.text(Debug.TYPE_PUBLIC, className, msgs[17], msgs[26]);
				throw new IllegalArgumentException(msgs[18]);
			}

			// A null token is allowed, and so is an empty array. A 64-byte token passes and a
			// 65-byte one fails.
			if (token != null && token.length > 64) {
				if (debug != null)
	 				debug.text(Debug.TYPE_PUBLIC, className, msgs[19], msgs[27]);
				throw new IllegalArgumentException(msgs[14]);
			}

			// Check on the supported RNG size
			rng4096Supported = HardwareFeatures.getIs4096RNGLSupported();
			if (true == rng4096Supported)
				maxKeySize = 4096;

			if (size < 512 || size > maxKeySize) {
				if (debug != null)
 					debug.text(Debug.TYPE_PUBLIC, className, msgs[23], msgs[24] + maxKeySize + "");
				throw new IllegalArgumentException(msgs[22] + maxKeySize + "");
			}

			attributes = new RSAKeyHWAttributes(mode, option);

			this.keySize = size;

			// Cloning means later writes to the caller's array do not change this spec.
			this.token = (token == null) ? null : token.clone();

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[13], HardwareFeatures.getICSFlevel() + msgs[25] + rng4096Supported);
		}
		catch (IllegalArgumentException e) {
			throw e;
		}
	}
	
	public RSAKeyHWAttributes getAttributes() {
		try {
			if (debug != null)
				debug.entry(Debug.TYPE_PUBLIC, className, msgs[11]);

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[12], attributes);
		} catch (IllegalArgumentException e) {
			throw e;
		}

		// Returns the shared attributes object itself, so changes made through it are seen by
		// every caller.
		return attributes;
	}

	public int getKeySize() {
		try {
			if (debug != null)
				debug.entry(Debug.TYPE_PUBLIC, className, msgs[0]);

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[1], keySize);
		} catch (IllegalArgumentException e) {
			throw e;
		}

		return keySize;
	}
	
	public byte[] getToken() {

		byte[] tmp = null;

		// The copy is made before tracing, so the exit trace logs the same array that is returned.
		// With no token, both are null.
		if (token != null) {
			tmp = token.clone();
		}

		try {
			if (debug != null)
				debug.entry(Debug.TYPE_PUBLIC, className, msgs[29]);

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, msgs[28], tmp);
		} catch (IllegalArgumentException e) {
			throw e;
		}

		return tmp;
	}

	static {
		// Holds the 42 decoded texts until they are published to msgs.
		String[] tmpStrArr = new String[42];

		// Starting at -1 sends the first pass to the default branch, which fills slot 0. After
		// that, state k fills slot k+1, so the 42 passes fill slots 0 to 41 in order.
		int currArrayIdx = -1;
		String currPrintStr = "";

		// Decode the message strings, one per pass, in array order
		for (int outIdx = 0; outIdx < 42; outIdx++) {
			char[] stringArr = currPrintStr.toCharArray();

			int keyIdx = 0;
			while (keyIdx < stringArr.length) {
				int keyChar;
				// Each character is XORed with one of five key values, chosen by its position
				// modulo 5. For example, index 7 uses the key value at position 7 % 5 = 2.
				switch (keyIdx % 5) {
					case 0 :
						keyChar = 0x6b;
						break;
					case 1 :
						keyChar = 0x1d;
						break;
					case 2 :
						keyChar = 0x3e;
						break;
					case 3 :
						keyChar = 0x2e;
						break;
					default :
						keyChar = 0x2f;
						break;
				}
				stringArr[keyIdx] ^= keyChar;
				keyIdx++;
			}

			// The state chooses the slot for this pass's decoded text and then moves to the next
			// state.
			switch (currArrayIdx) {
				case 0 :
					tmpStrArr[1] = new String(stringArr).intern();
					currArrayIdx = 1;
					// Resetting the source string here means the next pass starts from its own
					// text, not from this one's result.
					currPrintStr = "";
					break;
				case 1 :
					tmpStrArr[2] = new String(stringArr).intern();
					currArrayIdx = 2;
					currPrintStr = "";
					break;
				case 2 :
					tmpStrArr[3] = new String(stringArr).intern();
					currArrayIdx = 3;
					currPrintStr = "";
					break;
				case 3 :
					tmpStrArr[4] = new String(stringArr).intern();
					currArrayIdx = 4;
					currPrintStr = "";
					break;
				case 4 :
					tmpStrArr[5] = new String(stringArr).intern();
					currArrayIdx = 5;
					currPrintStr = "";
					break;
				case 5 :
					tmpStrArr[6] = new String(stringArr).intern();
					currArrayIdx = 6;
					currPrintStr = "";
					break;
				case 6 :
					tmpStrArr[7] = new String(stringArr).intern();
					currArrayIdx = 7;
					currPrintStr = "";
					break;
				case 7 :
					tmpStrArr[8] = new String(stringArr).intern();
					currArrayIdx = 8;
					currPrintStr = "";
					break;
				case 8 :
					tmpStrArr[9] = new String(stringArr).intern();
					currArrayIdx = 9;
					currPrintStr = "";
					break;
				case 9 :
					tmpStrArr[10] = new String(stringArr).intern();
					currArrayIdx = 10;
					currPrintStr = "";
					break;
				case 10 :
					tmpStrArr[11] = new String(stringArr).intern();
					currArrayIdx = 11;
					currPrintStr = "";
					break;
				case 11 :
					tmpStrArr[12] = new String(stringArr).intern();
					currArrayIdx = 12;
					currPrintStr = "";
					break;
				case 12 :
					tmpStrArr[13] = new String(stringArr).intern();
					currArrayIdx = 13;
					currPrintStr = "";
					break;
				case 13 :
					tmpStrArr[14] = new String(stringArr).intern();
					currArrayIdx = 14;
					currPrintStr = "";
					break;
				case 14 :
					tmpStrArr[15] = new String(stringArr).intern();
					currArrayIdx = 15;
					currPrintStr = "";
					break;
				case 15 :
					tmpStrArr[16] = new String(stringArr).intern();
					currArrayIdx = 16;
					currPrintStr = "";
					break;
				case 16 :
					tmpStrArr[17] = new String(stringArr).intern();
					currArrayIdx = 17;
					currPrintStr = "";
					break;
				case 17 :
					tmpStrArr[18] = new String(stringArr).intern();
					currArrayIdx = 18;
					currPrintStr = "";
					break;
				case 18 :
					tmpStrArr[19] = new String(stringArr).intern();
					currArrayIdx = 19;
					currPrintStr = "";
					break;
				case 19 :
					tmpStrArr[20] = new String(stringArr).intern();
					currArrayIdx = 20;
					currPrintStr = "";
					break;
				case 20 :
					tmpStrArr[21] = new String(stringArr).intern();
					currArrayIdx = 21;
					currPrintStr = "";
					break;
				case 21 :
					tmpStrArr[22] = new String(stringArr).intern();
					currArrayIdx = 22;
					currPrintStr = "";
					break;
				case 22 :
					tmpStrArr[23] = new String(stringArr).intern();
					currArrayIdx = 23;
					currPrintStr = "";
					break;
				case 23 :
					tmpStrArr[24] = new String(stringArr).intern();
					currArrayIdx = 24;
					currPrintStr = "";
					break;
				case 24 :
					tmpStrArr[25] = new String(stringArr).intern();
					currArrayIdx = 25;
					currPrintStr = "";
					break;
				case 25 :
					tmpStrArr[26] = new String(stringArr).intern();
					currArrayIdx = 26;
					currPrintStr = "";
					break;
				case 26 :
					tmpStrArr[27] = new String(stringArr).intern();
					currArrayIdx = 27;
					currPrintStr = "";
					break;
				case 27 :
					tmpStrArr[28] = new String(stringArr).intern();
					currArrayIdx = 28;
					currPrintStr = "";
					break;
				case 28 :
					tmpStrArr[29] = new String(stringArr).intern();
					currArrayIdx = 29;
					currPrintStr = "";
					break;
				case 29 :
					tmpStrArr[30] = new String(stringArr).intern();
					currArrayIdx = 30;
					currPrintStr = "";
					break;
				case 30 :
					tmpStrArr[31] = new String(stringArr).intern();
					currArrayIdx = 31;
					currPrintStr = "";
					break;
				case 31 :
					tmpStrArr[32] = new String(stringArr).intern();
					currArrayIdx = 32;
					currPrintStr = "";
					break;
				case 32 :
					tmpStrArr[33] = new String(stringArr).intern();
					currArrayIdx = 33;
					currPrintStr = "";
					break;
				case 33 :
					tmpStrArr[34] = new String(stringArr).intern();
					currArrayIdx = 34;
					currPrintStr = "";
					break;
				case 34 :
					tmpStrArr[35] = new String(stringArr).intern();
					currArrayIdx = 35;
					currPrintStr = "";
					break;
				case 35 :
					tmpStrArr[36] = new String(stringArr).intern();
					currArrayIdx = 36;
					currPrintStr = "";
					break;
				case 36 :
					tmpStrArr[37] = new String(stringArr).intern();
					currArrayIdx = 37;
					currPrintStr = "";
					break;
				case 37 :
					tmpStrArr[38] = new String(stringArr).intern();
					currArrayIdx = 38;
					currPrintStr = "";
					break;
				case 38 :
					tmpStrArr[39] = new String(stringArr).intern();
					currArrayIdx = 39;
					currPrintStr = "";
					break;
				case 39 :
					tmpStrArr[40] = new String(stringArr).intern();
					currArrayIdx = 40;
					currPrintStr = "";
					break;
				case 40 :
					tmpStrArr[41] = new String(stringArr).intern();
					// The state does not advance here; this is the 42nd and last pass, so the loop
					// ends after it.
					break;
				default :
					tmpStrArr[0] = new String(stringArr).intern();
					currArrayIdx = 0;
					currPrintStr = "";
					break;
			}
		}

		// msgs is assigned only after all 42 slots are filled.
		msgs = tmpStrArr;

		// The same state scheme is reused for two more texts, so it is reset to the first-pass
		// value.
		currArrayIdx = -1;
		currPrintStr = "";

		// First the debug instance name, then the class name
		for (int outIdx = 0; outIdx < 2; outIdx++) {
			char[] stringArr = currPrintStr.toCharArray();

			int keyIdx = 0;
			while (keyIdx < stringArr.length) {
				int keyChar;
				switch (keyIdx % 5) {
					case 0 :
						keyChar = 0x6b;
						break;
					case 1 :
						keyChar = 0x1d;
						break;
					case 2 :
						keyChar = 0x3e;
						break;
					case 3 :
						keyChar = 0x2e;
						break;
					default :
						keyChar = 0x2f;
						break;
				}
				stringArr[keyIdx] ^= keyChar;
				keyIdx++;
			}

			switch (currArrayIdx) {
				case 0 :
					className = new String(stringArr).intern();
					break;
				default :
					// The first pass, with state -1, lands here and creates the Debug instance
					// from the decoded name. It sets the state to 0, so the second pass stores
					// className.
					debug = Debug.getInstance(new String(stringArr).intern());
					currArrayIdx = 0;
					currPrintStr = "";
					break;
			}
		}
	}
}
