package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * This class specifies DSA parameters to be used for
 * the generation of a proprietary CCA hardware DSA key.
 */
public class DSAHWKeyParameterSpec implements AlgorithmParameterSpec {
    private DSAParameterSpec paramSpec;
    private int keySize;
    private byte[] label = null;
    private DSAKeyHWAttributes attributes = null;

    static final long serialVersionUID = 8846210499809506552L;

    /*
     * Create a debug object
     */
    private static Debug debug;
    private static String className;

    private static final String[] stringTable;

    static {
        String[] strings = new String[55];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
        strings[38] = decode("");
        strings[39] = decode("");
        strings[40] = decode("");
        strings[41] = decode("");
        strings[42] = decode("");
        strings[43] = decode("");
        strings[44] = decode("");
        strings[45] = decode("");
        strings[46] = decode("");
        strings[47] = decode("");
        strings[48] = decode("");
        strings[49] = decode("");
        strings[50] = decode("");
        strings[51] = decode("");
        strings[52] = decode("");
        strings[53] = decode("");
        strings[54] = decode("");
        stringTable = strings;
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }

    /*
     * Strings are stored XOR-masked with a repeating five-character key.
     */
    private static String decode(String string) {
        char[] chars = string.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            char ch = chars[j],
                    c = "1f\u001cr\u001e".charAt(j % 5);
            chars[j] = (char) (ch ^ c);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a DSAHWKeyParameterSpec with a specified
     * key length and a key mode byte.
     *
     * @param keySize the key length
     * @param mode byte indicator of the key mode
     *
     * NOTE: keySize parameter must be in the range 512 to 1024 bits,
     * and be a multiple of 64.
     *
     * @throws InvalidParameterException
     */
    public DSAHWKeyParameterSpec(int keySize, byte mode)
        throws InvalidParameterException,
               IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { new Integer(keySize),
                                                  new Byte(mode) };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[52],
                        messageArgs);
        }

        try {
            if ((keySize < 512) || (keySize > 1024) || ((keySize % 64) != 0)) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[54],
                               stringTable[53]);
                }

                throw new InvalidParameterException(stringTable[49]);
            }

            // Only mode 0 is accepted.
            if (mode != 0) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[48],
                               stringTable[51]);
                }

                throw new IllegalArgumentException(stringTable[50]);
            }

            // Now set the default attributes for the key.
            attributes = new DSAKeyHWAttributes(mode,
                                                (byte) 3);

            // Set value members.
            this.keySize  = keySize;
            this.label    = null;
            this.paramSpec = null;

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[47]);
            }

        } catch (InvalidParameterException ipE) {
            throw ipE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec with a specified
     * key length, a key mode byte and a label.
     *
     * @param keySize the key length
     * @param mode byte indicator of the key mode
     *
     * @param labelBytes label to be associated with the byte array.
     *
     * NOTE: keySize parameter must be in the range 512 to 1024 bits,
     * and be a multiple of 64.
     *
     * The label must be a byte array, no more than 64 bytes in length.
     *
     * @throws InvalidParameterException
     */
    public DSAHWKeyParameterSpec(int keySize,
                                 byte mode,
                                 byte labelBytes[])
        throws InvalidParameterException,
               IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { new Integer(keySize),
                                                  new Byte(mode),
                                                  labelBytes };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[3],
                        messageArgs);
        }

        try {
            if ((keySize < 512) || (keySize > 1024) || ((keySize % 64) != 0)) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[10],
                               stringTable[9]);
                }
                throw new InvalidParameterException(stringTable[4]);
            }

            // Only mode 0 is accepted.
            if (mode != 0) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[5],
                               stringTable[8]);
                }
                throw new IllegalArgumentException(stringTable[7]);
            }

            if (labelBytes != null) {
                if (labelBytes.length > 64) {
                    // DEBUG
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC,
                                   className,
                                   stringTable[6],
                                   stringTable[2]);
                    }
                    throw new IllegalArgumentException(stringTable[1]);
                }
            }

            // Now set the default attributes for the key.
            attributes = new DSAKeyHWAttributes(mode,
                                                (byte) 3);

            // Set value members.
            this.keySize  = keySize;
            this.label    = (labelBytes == null) ? null : labelBytes.clone();
            this.paramSpec = null;

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[0]);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec using the specified
     * parameters, key mode and label (proprietary to CCA hardware).
     *
     * The keySize will be set to the bitLength of the value p.
     *
     * @param p the prime
     * @param q the subprime
     * @param g the base
     * @param mode byte indicator of the key mode
     * @param labelBytes label to be associated with the byte array.
     *
     * The label must be a byte array, no more than 64 bytes in length.
     * The DSA-specific parameters must be valid parameters.
     *
     * @throws IllegalArgumentException
     */
    public DSAHWKeyParameterSpec(BigInteger p,
                                 BigInteger q,
                                 BigInteger g,
                                 byte mode,
                                 byte labelBytes[])
        throws IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { p, q, g,
                                                  new Byte(mode),
                                                  labelBytes };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[15],
                        messageArgs);
        }

        try {
            // Only mode 0 is accepted.
            if (mode != 0) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[16],
                               stringTable[20]);
                }
                throw new IllegalArgumentException(stringTable[18]);
            }

            if (labelBytes != null) {
                if (labelBytes.length > 64) {
                    // DEBUG
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC,
                                   className,
                                   stringTable[17],
                                   stringTable[14]);
                    }
                    throw new IllegalArgumentException(stringTable[19]);
                }
            }

            // Now set the default attributes for the key.
            attributes = new DSAKeyHWAttributes(mode,
                                                (byte) 3);

            // Set value members.
            this.paramSpec = new DSAParameterSpec(p, q, g);
            this.keySize   = p.bitLength();
            this.label     = (labelBytes == null) ? null : labelBytes.clone();

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[13]);
            }
        } catch (IllegalArgumentException iaE) {
            throw iaE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec using the specified
     * parameters and key mode (proprietary to CCA hardware).
     *
     * The keySize will be set to the bitLength of the value p.
     *
     * @param p the prime
     * @param q the subprime
     * @param g the base
     * @param mode byte indicator of the key mode
     *
     * The DSA-specific parameters must be valid parameters.
     *
     * @throws IllegalArgumentException
     */
    public DSAHWKeyParameterSpec(BigInteger p,
                                 BigInteger q,
                                 BigInteger g,
                                 byte mode)
        throws IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { p, q, g, new Byte(mode) };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[28],
                        messageArgs);
        }

        try {
            // Only mode 0 is accepted.
            if (mode != 0) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[30],
                               stringTable[26]);
                }
                throw new IllegalArgumentException(stringTable[27]);
            }

            // Now set the default attributes for the key.
            attributes = new DSAKeyHWAttributes(mode,
                                                (byte) 3);

            // Set value members.
            this.paramSpec = new DSAParameterSpec(p, q, g);
            this.keySize   = p.bitLength();
            this.label     = null;

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[29]);
            }
        } catch (IllegalArgumentException iaE) {
            throw iaE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec using the specified
     * parameters and label (proprietary to CCA hardware). The
     * key mode of the object created will be set to 0.
     *
     * @param p the prime
     * @param q the subprime
     * @param g the base
     * @param labelBytes label to be associated with the byte array.
     *
     * @throws IllegalArgumentException
     */
    public DSAHWKeyParameterSpec(BigInteger p,
                                 BigInteger q,
                                 BigInteger g,
                                 byte labelBytes[])
        throws IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { p, q, g, labelBytes };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[24],
                        messageArgs);
        }

        try {
            if (labelBytes != null) {
                if (labelBytes.length > 64) {
                    // DEBUG
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC,
                                   className,
                                   stringTable[23],
                                   stringTable[21]);
                    }
                    throw new IllegalArgumentException(stringTable[22]);
                }
            }

            // Now set the default attributes for the key.
            this.attributes = new DSAKeyHWAttributes((byte) 0,
                                                     (byte) 3);

            // Set value members.
            this.paramSpec = new DSAParameterSpec(p, q, g);
            this.keySize   = p.bitLength();
            this.label     = (labelBytes == null) ? null : labelBytes.clone();

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[25]);
            }
        } catch (IllegalArgumentException iaE) {
            throw iaE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec using the specified
     * parameters (proprietary to CCA hardware). The key mode
     * of the object created will be set to 0.
     *
     * @param p the prime
     * @param q the subprime
     * @param g the base
     *
     * @throws IllegalArgumentException
     */
    public DSAHWKeyParameterSpec(BigInteger p, BigInteger q, BigInteger g)
        throws IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { p, q, g };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[44],
                        messageArgs);
        }

        try {
            // Now set the default attributes for the key.
            this.attributes = new DSAKeyHWAttributes((byte) 0,
                                                     (byte) 3);

            // Set value members.
            this.paramSpec = new DSAParameterSpec(p, q, g);
            this.keySize   = p.bitLength();
            this.label     = null;

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[43]);
            }
        } catch (IllegalArgumentException iaE) {
            throw iaE;
        }
    }

    /**
     * Constructs a DSAHWKeyParameterSpec from the specified
     * DSA parameters and label (proprietary to CCA hardware).
     *
     * The keySize will be set to the bitLength of the value p.
     *
     * @param paramSpec the DSA parameters
     * @param mode byte indicator of the key mode
     * @param labelBytes label to be associated with the byte array.
     *
     * The label must be a byte array, no more than 64 bytes in length.
     * The parameter specification must be valid.
     *
     * @throws IllegalArgumentException
     */
    public DSAHWKeyParameterSpec(DSAParameterSpec paramSpec,
                                 byte mode,
                                 byte labelBytes[])
        throws IllegalArgumentException {

        // DEBUG
        if (debug != null) {
            Object[] messageArgs = new Object[] { paramSpec,
                                                  new Byte(mode),
                                                  labelBytes };
            debug.entry(Debug.TYPE_PUBLIC,
                        className,
                        stringTable[33],
                        messageArgs);
        }

        try {
            // Only mode 0 is accepted.
            if (mode != 0) {
                // DEBUG
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,
                               className,
                               stringTable[34],
                               stringTable[36]);
                }
                throw new IllegalArgumentException(stringTable[37]);
            }

            if (labelBytes != null) {
                if (labelBytes.length > 64) {
                    // DEBUG
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC,
                                   className,
                                   stringTable[35],
                                   stringTable[40]);
                    }
                    throw new IllegalArgumentException(stringTable[39]);
                }
            }

            // Now set the default attributes for the key.
            attributes = new DSAKeyHWAttributes(mode,
                                                (byte) 3);

            // Set value members.
            this.paramSpec = paramSpec;
            this.keySize   = paramSpec.getP().bitLength();
            this.label     = (labelBytes == null) ? null : labelBytes.clone();

            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[38]);
            }
        } catch (IllegalArgumentException iaE) {
            throw iaE;
        }
    }

    /**
     * Retrieve the DSA key attributes.
     *
     * @return DSA key attributes.
     */
    public DSAKeyHWAttributes getAttributes() {

        try {
            // DEBUG
            if (debug != null) {
                debug.entry(Debug.TYPE_PUBLIC,
                            className,
                            stringTable[32]);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }
        try {
            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[31], attributes);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }

        return attributes;
    }

    /**
     * Retrieves the key size.
     *
     * @return the key size
     */
    public int getKeySize() {
        try {
        // DEBUG
            if (debug != null) {
                debug.entry(Debug.TYPE_PUBLIC,
                           className,
                           stringTable[11]);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }
    try{
        // DEBUG
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[12], keySize);
        }
    } catch (InvalidParameterException ipE) {
        throw ipE;
    }

        return keySize;
    }

    /**
     * Retrieves the DSA parameters.
     *
     * @return the previously set DSA parameters,
     * or null if there is no parameter spec.
     */
    public DSAParameterSpec getDSAParamSpec() {

        try {
            // DEBUG
            if (debug != null) {
                debug.entry(Debug.TYPE_PUBLIC, className, stringTable[46]);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }
        try {
            // DEBUG
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, stringTable[45], paramSpec);
            }
        } catch (InvalidParameterException ipE) {
            throw ipE;
        }

        return paramSpec;
    }

    /**
     * Retrieves the label. If the label is null,
     * this method returns without an exception.
     *
     * @return null if label not set. Otherwise, a copy of the label.
     */
    public byte[] getLabel() {

    try {
        // DEBUG
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, stringTable[42]);
        }
    } catch (InvalidParameterException ipE) {
        throw ipE;
    }

    byte[] retLabel = null;

    if (label != null) {
        retLabel = label.clone();
    }

    try {
        // DEBUG
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, stringTable[41], retLabel);
        }
        return retLabel;
    } catch (InvalidParameterException ipE) {
        throw ipE;
    }
    }
}
