/*
 * Holds a key's bytes together with a type name chosen from a fixed set of accepted values, as a
 * KeySpec. The convenience constructors pass defaults to the four-argument constructor. That
 * constructor rejects null or empty input and unknown types, then copies either exactly 24 bytes
 * or everything from the offset onward. The static parity check tests three consecutive 8-byte DES
 * blocks, and messages and type names come from a static table built when the class loads.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

import javax.crypto.spec.DESKeySpec;

public class DESedeKeySpec implements KeySpec
{
    /**
     * Three 8-byte DES keys, matching the blocks at offset, offset+8 and offset+16 that the parity
     * check reads.
     */
    public final static int DES_EDE_KEY_LEN = 24;
    /**
     * Private copy of the caller's bytes; getKey returns a clone, so outside changes never reach
     * it.
     */
    private byte[] key;
    private String type;

    public DESedeKeySpec(byte[] keyBytes) throws InvalidKeyException
    {
        // Defaults to offset 0 and the type held in table entry 0.
        this(keyBytes, 0, strings[0]);
    }

    public DESedeKeySpec(byte[] keyBytes, String keyType)
        throws InvalidKeyException
    {
        this(keyBytes, 0, keyType);
    }

    public DESedeKeySpec(byte[] keyBytes, int offset) throws InvalidKeyException
    {
        // Uses the type held in table entry 10 as the default.
        this(keyBytes, offset, strings[10]);
    }

    public DESedeKeySpec(byte[] keyBytes, int offset, String keyType)
        throws InvalidKeyException
    {
        try
        {
            if(keyBytes == null)
            {
                throw new InvalidKeyException(strings[1]);
            }

            if(keyBytes.length == 0)
            {
                throw new InvalidKeyException(strings[5]);
            }

            // The type must equal one of three table entries; any other value is rejected before
            // any bytes are copied.
            if((strings[7].equals(keyType)) ||
                (strings[4].equals(keyType)) ||
                (strings[8].equals(keyType)))
            {
                this.type = keyType;
            }
            else
            {
                throw new InvalidKeyException(strings[2]);
            }

            // Only the type equal to table entry 3 gets a fixed length, for example a 32-byte
            // array at offset 4 leaves 28 bytes and the first 24 are kept.
            if(strings[3].equals(this.type))
            {
                if(keyBytes.length - offset < DES_EDE_KEY_LEN)
                {
                    throw new InvalidKeyException(strings[6]);
                }
                this.key = new byte[DES_EDE_KEY_LEN];
                System.arraycopy(keyBytes, offset, this.key, 0, DES_EDE_KEY_LEN);
            }
            else
            {
                // Other types keep every byte from offset to the end, so length 16 at offset 4
                // gives a 12-byte key; an offset past the end makes the size negative and the
                // allocation throws.
                this.key = new byte[keyBytes.length - offset];
                System.arraycopy(keyBytes, offset, this.key, 0,
                    keyBytes.length - offset);
            }
        }
        catch(InvalidKeyException e)
        {
            throw e;
        }
    }

    public byte[] getKey()
    {
        return this.key.clone();
    }

    public String getType()
    {
        return this.type;
    }

    public static boolean isParityAdjusted(byte[] keyBytes, int offset)
        throws InvalidKeyException
    {
        try
        {
            // Fewer than 24 bytes after offset throws instead of returning false.
            if(keyBytes.length - offset < DES_EDE_KEY_LEN)
            {
                throw new InvalidKeyException(strings[9]);
            }

            // Each 8-byte block goes through the standard DES parity test, and the first failing
            // block makes the result false.
            if((!DESKeySpec.isParityAdjusted(keyBytes, offset)) ||
                (!DESKeySpec.isParityAdjusted(keyBytes, offset+8)) ||
                (!DESKeySpec.isParityAdjusted(keyBytes, offset+16)))
            {
                return false;
            }

            return true;
        }
        catch(InvalidKeyException e)
        {
            throw e;
        }
    }

    // Reverses the XOR masking applied to the stored message strings
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five values chosen by its position modulo 5, so
        // position 5 reuses the value for position 0.
        for(int i = 0; i < chars.length; i++)
        {
            int mask;
            switch(i % 5)
            {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

}
