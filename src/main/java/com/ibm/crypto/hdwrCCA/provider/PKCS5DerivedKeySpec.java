/*
 * Holds the inputs for a PKCS #5 password-based key derivation (password, salt, iteration count,
 * key length and encryption function name) and checks them once, in the constructor. If a check
 * fails, the constructor throws IllegalArgumentException, so a built instance always holds values
 * that passed. The getters hand out copies of the array and string fields, and finalize blanks the
 * password. Every method first traces entry and exit through a static Debug instance when one
 * exists; its trace names and messages come from a string table filled in a static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.KeySpec;
import java.util.Arrays;

public class PKCS5DerivedKeySpec implements PKCS5KeySpec {


    /**
     * Private copy of the caller's password, made in the constructor and returned only as clones
     * so outside code never holds this array.
     */
    private char password[];
    private byte salt[];
    private int iterationCount;

    /**
     * Requested derived key length, capped per encryption function by the constructor; only upper
     * bounds are checked.
     */
    private int keyLength;

    /**
     * Name of the encryption function; it picks which salt-length and key-length rules the
     * constructor applies.
     */
    private String encryptionFunction;

    /**
     * Stays null when no Debug instance was obtained, and every trace call in this class is
     * guarded against that.
     */
    private static Debug debug;
    private static String sourceClass;

	//************************************************************************************
    // STRING HIDING
	//************************************************************************************
	 private static final class STRING_HIDING extends Object {
		/**
		 * Only the static helper below is used, so no instance is ever built.
		 */
		private STRING_HIDING( ) { super( ); } // CONSTRUCTOR

		// XORs each character with a five-entry mask that repeats over the input
		private static final String decodeString( final char[] encoded ) {
			// The output always has the same length as the input, one character per input
			// character.
			final char[] converted = new char[ encoded.length ];
			int i, j;
			final int NUM_MASKS = 5;
			final char[] mask = new char[ NUM_MASKS ];
			mask[ 0 ] = 0x0019; mask[ NUM_MASKS - 4 ] = 0x0067; mask[ NUM_MASKS - 3 ] = 0x0035; mask[ NUM_MASKS - 2 ] = 0x0002;
			mask[ NUM_MASKS - 1 ] = mask[ 0 ];

			// Index i cycles through the mask while j walks the input, so a 7-character input uses
			// mask entries 0,1,2,3,4,0,1.
			for ( i = 0, j = 0;  j < encoded.length;  i = ++i % mask.length, j ++ ) converted[ j ] = (char)(encoded[ j ] ^ mask[ i ]);

			// Interning makes equal decoded strings share one instance.
			return new String( converted ).intern( );
		}
	 }
	//************************************************************************************

	private static final String[] stringTable = new String[ 55 ];
	static {
			{
				stringTable[
				 0
				] = ""
				;
				stringTable[
				 1
				] = ""
				;
				stringTable[
				 2
				] = ""
				;
				stringTable[
				 3
				] = ""
				;
				stringTable[
				 4
				] = ""
				;
				stringTable[
				 5
				] = ""
				;
				stringTable[
				 6
				] = ""
				;
				stringTable[
				 7
				] = ""
				;
				stringTable[
				 8
				] = ""
				;
				stringTable[
				 9
				] = ""
				;
				stringTable[
				 10
				] = ""
				;
				stringTable[
				 11
				] = ""
				;
				stringTable[
				 12
				] = ""
				;
				stringTable[
				 13
				] = ""
				;
				stringTable[
				 14
				] = ""
				;
				stringTable[
				 15
				] = ""
				;
				stringTable[
				 16
				] = ""
				;
				stringTable[
				 17
				] = ""
				;
				stringTable[
				 18
				] = ""
				;
				stringTable[
				 19
				] = ""
				;
				stringTable[
				 20
				] = ""
				;
				stringTable[
				 21
				] = ""
				;
				stringTable[
				 22
				] = ""
				;
				stringTable[
				 23
				] = ""
				;
				stringTable[
				 24
				] = ""
				;
				stringTable[
				 25
				] = ""
				;
				stringTable[
				 26
				] = ""
				;
				stringTable[
				 27
				] = ""
				;
				stringTable[
				 28
				] = ""
				;
				stringTable[
				 29
				] = ""
				;
				stringTable[
				 30
				] = ""
				;
				stringTable[
				 31
				] = ""
				;
				stringTable[
				 32
				] = ""
				;
				stringTable[
				 33
				] = ""
				;
				stringTable[
				 34
				] = ""
				;
				stringTable[
				 35
				] = ""
				;
				stringTable[
				 36
				] = ""
				;
				stringTable[
				 37
				] = ""
				;
				stringTable[
				 38
				] = ""
				;
				stringTable[
				 39
				] = ""
				;
				stringTable[
				 40
				] = ""
				;
				stringTable[
				 41
				] = ""
				;
				stringTable[
				 42
				] = ""
				;
				stringTable[
				 43
				] = ""
				;
				stringTable[
				 44
				] = ""
				;
				stringTable[
				 45
				] = ""
				;
				stringTable[
				 46
				] = ""
				;
				stringTable[
				 47
				] = ""
				;
				stringTable[
				 48
				] = ""
				;
				stringTable[
				 49
				] = ""
				;
				stringTable[
				 50
				] = ""
				;
				stringTable[
				 51
				] = ""
				;
				stringTable[
				 52
				] = ""
				;
				stringTable[
				 53
				] = ""
				;
				stringTable[
				 54
				] = ""
				;
				// Whatever Debug.getInstance returns is kept; when it is null, all tracing in this
				// class is skipped.
				debug = Debug.getInstance( STRING_HIDING.decodeString( new char[] { } ) );
				sourceClass = STRING_HIDING.decodeString( new char[] { } );
			}
	}



	/**
	 * Runs the checks in a fixed order: password, encryption function, salt, iteration count, key
	 * length. The first failing check sets the message, and fields assigned before a failure are
	 * simply discarded with the object.
	 */
	public PKCS5DerivedKeySpec (char password[], byte salt[], int iterationCount, int keyLength,
															String encryptionFunction) {
		// the password itself is not passed to the trace
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[41], new Object[] {null, salt, new Integer(iterationCount), new Integer(keyLength), encryptionFunction});
        try {
                if (password == null || password.length == 0) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[24], stringTable[32] );
                        }
                        throw new IllegalArgumentException (stringTable[40]);
                }
                // Clones the password so later changes to the caller's array cannot alter the
                // stored value, and so finalize can blank this copy alone.
                this.password = password.clone();

                if (encryptionFunction == null || encryptionFunction.length() == 0) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[31], stringTable[29] );
                        }
                        throw new IllegalArgumentException (stringTable[37]);
                }
                // Makes a new String so later equals checks and getters work on this object's own
                // copy.
                this.encryptionFunction = new String(encryptionFunction);

                if (salt == null) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[34], stringTable[35] );
                        }
                        throw new IllegalArgumentException (stringTable[22]);
                }
                else {
                        // For these three function names the salt must be exactly 8 bytes. Any
                        // other name accepts a salt of 8 bytes or more, so a 16-byte salt passes
                        // there but fails here.
                        if (this.encryptionFunction.equals(stringTable[27]) ||
                                 this.encryptionFunction.equals(stringTable[54]) ||
                                 this.encryptionFunction.equals(stringTable[50])) {
                                if (salt.length != 8) {
                                        if (debug != null) {
                                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[25], stringTable[42]);
                                        }
                                        throw new IllegalArgumentException (stringTable[38]);
                                }
                        }
                        else if (salt.length < 8) {
                                if (debug != null) {
                                        debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[52], stringTable[36] );
                                }
                                throw new IllegalArgumentException (stringTable[49]);
                        }
                }
                this.salt = salt;

                if (iterationCount < 1) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[23], stringTable[39]);
                        }
                        throw new IllegalArgumentException (stringTable[53]);
                }
                this.iterationCount = iterationCount;

                // The key-length checks form an else-if chain. Example: keyLength 24 fails the
                // first test for either of its two names, fails the second test for its one name
                // (24 > 20), and passes for any other name because 24 is not above 29. Since the
                // last branch applies to every name, no key longer than 29 is ever accepted.
                if (keyLength > 16 && (this.encryptionFunction.equals(stringTable[30]) || this.encryptionFunction.equals(stringTable[51]))) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[33], stringTable[47] + keyLength + stringTable[20] + this.encryptionFunction + "");
                        }
                        throw new IllegalArgumentException(stringTable[45] + keyLength + stringTable[44] + this.encryptionFunction + "");
                }
                else if (keyLength > 20 && this.encryptionFunction.equals(stringTable[18])) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[16], stringTable[15] + keyLength + stringTable[28] + this.encryptionFunction + "");
                        }
                        throw new IllegalArgumentException(stringTable[21] + keyLength + stringTable[46] + this.encryptionFunction + "");
                }
                else if (keyLength > 29) {
                        if (debug != null) {
                                debug.text( Debug.TYPE_PUBLIC, sourceClass, stringTable[43], stringTable[26] + keyLength + stringTable[48] + this.encryptionFunction + "");
                        }
                        throw new IllegalArgumentException(stringTable[17] + keyLength + stringTable[14] + this.encryptionFunction + "");
                }
                // Stored only after all checks pass, so the exit trace below is reached only for a
                // valid spec.
                this.keyLength = keyLength;
				if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[19]);

		} // try
		catch( final IllegalArgumentException ei ) {
			throw ei;
		}


	}


	/**
	 * Returns a fresh clone on every call, so callers may clear or change the result without
	 * touching the stored password.
	 */
	final public char[] getPassword ( ) {
    	try {
			if (debug != null) {
				// The trace records only the call, not the password contents.
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[13]);
				// the password itself is not passed to the trace
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[12]);
			}
    	} // try
    	catch( final IllegalArgumentException ei ) {
        	throw ei;
    	}

		return password.clone();
	}


	final public byte[] getSalt ( ) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[5]);
				// The trace gets its own clone, separate from the one returned below.
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[4], salt.clone());
			}
			} // try
			catch( final IllegalArgumentException ei ) {
			throw ei;
		}

		// A clone again, so callers cannot change the salt held here through the returned array.
		return salt.clone();
	}


	final public int getIterationCount ( ) {

		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[8]);
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[9], iterationCount);
			}
			} // try
			catch( final IllegalArgumentException ei ) {
			throw ei;
		}

		return iterationCount;
	}


	final public int getKeyLength( ) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[1]);
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[0], keyLength);
			}
			} // try
			catch( final IllegalArgumentException ei ) {
			throw ei;
		}
		return keyLength;
	}


	/**
	 * This spec holds no algorithm name, so it always returns null and traces null as the result.
	 */
	final public String getAlgorithm ( ) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[6]);
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[7], null);
			}
			} // try
			catch( final IllegalArgumentException ei ) {
			throw ei;
		}

		return null;
	}


	final public String getEncryptionFunction ( ) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[3]);
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[2], new String(encryptionFunction));
			}
			} // try
		catch( final IllegalArgumentException ei ) {
			throw ei;
		}

		// Returns a new String built from the stored name, as the trace call above also does.
		return new String(encryptionFunction);
	}


	@Override
	protected void finalize ( ) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_PUBLIC, sourceClass, stringTable[11]);
				debug.exit(Debug.TYPE_PUBLIC, sourceClass, stringTable[10]);
			}
			} // try
    		catch( final IllegalArgumentException ei ) {
			throw ei;
		}

		if (password != null) {
        	Arrays.fill(password, ' ');
        	password = null;
		}
	}
}
