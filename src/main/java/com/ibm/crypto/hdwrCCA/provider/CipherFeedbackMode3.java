/*
 * Turns a block cipher supplied through setCipher into a stream mode. A one-block shift register
 * is encrypted to make keystream, and the first streamUnit bytes of that keystream are XORed with
 * the data and then shifted back into the register. Because the register takes keystream rather
 * than the processed data, encrypt and decrypt do identical work and both call only the underlying
 * cipher's encrypt. Calls must come in order: setCipher fixes blockSize and allocates the buffers,
 * an init method sets the IV and loads it into the register, and reset reloads that IV later.
 * Register state carries over between calls, so consecutive calls continue one stream.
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

class CipherFeedbackMode3 extends SymmetricCipher implements FeedbackCipher {

    private static final String label;
    private static Debug debug;
    /**
     * Trace and exception text is read from this table by fixed index, so each index must keep its
     * meaning.
     */
    private static final String[] messages;

    private static String className;

    static {
        // Every constant passes through decode before use, so label, messages, the debug channel
        // name and className are only available after this block runs.
        label = decode("");
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        String[] as = new String[41];
        for (int n = 0; n < as.length; n++)
            as[n] = decode(encoded[n]);
        messages = as;
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String s) {
        // Each char is XORed with one of five masks chosen by its position modulo five, so the
        // mask pattern repeats every five characters. The result is interned so equal strings
        // share one instance.
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * IV set by init and reused by reset; the register is reloaded from it.
     */
    private byte[] iv;
    private SymmetricCipher cipher;
    /**
     * Scratch block that receives the cipher's output for each stream unit.
     */
    private byte keystream[];
    /**
     * Block-sized cipher input; it holds the IV after init and is advanced with keystream after
     * each unit.
     */
    private byte register[];
    private int blockSize;
    /**
     * Bytes consumed per cipher call, defaulting to 8; setCipher caps it at blockSize.
     */
    private int streamUnit;

    /**
     * Leaves blockSize at -1 and the buffers unallocated until setCipher is called.
     */
    public CipherFeedbackMode3() {
        iv = null;
        register = null;
        blockSize = -1;
        streamUnit = 8;
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[10]);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[11]);
    }

    /**
     * The argument is stored as a byte count, because setCipher compares it with blockSize and
     * getStreamUnitSize multiplies it by 8.
     */
    public CipherFeedbackMode3(int streamUnitSize) {
        iv = null;
        register = null;
        blockSize = -1;
        streamUnit = 8;
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[38], new Integer(streamUnitSize));
        streamUnit = streamUnitSize;
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[37]);
    }

    /**
     * Reports the mode name held in the messages table.
     */
    @Override
    public String getFeedback() {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[19]);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[18], messages[17]);
        return messages[16];
    }

    void setCipher(SymmetricCipher symmetricCipher)
        throws NoSuchAlgorithmException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[8], symmetricCipher);
        // A null cipher or a non-positive block size is rejected before any field besides
        // blockSize changes; the assignment inside the test still leaves blockSize updated
        // whenever the cipher is not null.
        if(symmetricCipher == null || (blockSize = symmetricCipher.getBlockSize()) <= 0)
        {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, messages[5], messages[7]);
            throw new NoSuchAlgorithmException(messages[9]);
        }
        cipher = symmetricCipher;
        keystream = new byte[blockSize];
        register = new byte[blockSize];
        // For example, a stream unit of 16 with an 8-byte block becomes 8, which makes shift zero
        // in encrypt and decrypt.
        if(streamUnit > blockSize)
            streamUnit = blockSize;
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[6]);
    }

    /**
     * Returns the iv field itself, which is null until an init method runs.
     */
    @Override
    public byte[] getIV()
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[13]);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[12], iv);
        return iv;
    }

    @Override
    public int getBlockSize()
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[23]);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[22], blockSize);
        return blockSize;
    }

    /**
     * Converts the byte count to bits, so the default unit of 8 bytes reports 64.
     */
    public int getStreamUnitSize()
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[20]);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[21], new Integer(streamUnit * 8));
        return streamUnit * 8;
    }

    @Override
    void init(Key key)
        throws InvalidKeyException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[3], key);
        // The underlying cipher is initialised only when the key's format differs, ignoring case,
        // from a fixed entry in messages.
        if(!key.getFormat().equalsIgnoreCase(messages[0]))
            cipher.init(key);
        SecureRandom random = null;
        try
        {
            // Asks for a named generator and falls back to the default SecureRandom if that
            // algorithm is not available.
            random = SecureRandom.getInstance(messages[1]);
        }
        catch(NoSuchAlgorithmException e)
        {
            if(debug != null)
                debug.exception(Debug.TYPE_PUBLIC, className, messages[2], e);
            random = new SecureRandom();
        }
        // A fresh random IV of exactly one block is made on every call, so two init(Key) calls
        // give different streams.
        byte seed[] = new byte[blockSize];
        random.nextBytes(seed);
        iv = seed;
        // The register gets a copy, so advancing it leaves the stored iv intact for reset.
        System.arraycopy(seed, 0, register, 0, blockSize);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[4]);
    }

    @Override
    void init(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[27], key, params);
        if(!key.getFormat().equalsIgnoreCase(messages[32]))
            cipher.init(key);
        // Anything other than an IvParameterSpec, including null, is rejected before the IV is
        // read.
        if(params == null || !(params instanceof IvParameterSpec))
        {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, messages[35], messages[34]);
            throw new InvalidAlgorithmParameterException(messages[31]);
        }
        IvParameterSpec ivSpec = (IvParameterSpec)params;
        iv = ivSpec.getIV();
        // The IV must be exactly one block long; an 8-byte cipher given a 16-byte IV fails here
        // with blockSize built into the message.
        if(iv == null || iv.length != blockSize)
        {
            if(debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, messages[26], messages[30] + blockSize + messages[33]);
            throw new InvalidAlgorithmParameterException(messages[36] + blockSize + messages[29]);
        } else
        {
            System.arraycopy(iv, 0, register, 0, register.length);
            if(debug != null)
                debug.exit(Debug.TYPE_PUBLIC, className, messages[28]);
            return;
        }
    }

    /**
     * Requires a prior init, since it copies from iv into the register to restart the stream at
     * its first unit.
     */
    @Override
    public void reset()
    {
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[40]);
        System.arraycopy(iv, 0, register, 0, register.length);
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[39]);
    }

    // The register is advanced with the keystream, not with the ciphertext.
    @Override
    void encrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalBlockSizeException
    {
        // With a 10-byte input and an 8-byte unit, units is 1 and remainder is 2, so the cipher is
        // called twice.
        int shift = blockSize - streamUnit;
        int units = inputLen / streamUnit;
        int remainder = inputLen % streamUnit;
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[24], new Object[] {
                input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)
            });
        // When the unit equals the block there is nothing to keep, so the whole register is
        // replaced by keystream, making the next input the previous cipher output.
        if(shift == 0)
        {
            for(; units > 0; units--)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < streamUnit; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(keystream, 0, register, 0, streamUnit);
                inputOffset += streamUnit;
                outputOffset += streamUnit;
            }
            // A partial final unit still advances the register by a full streamUnit, so a
            // following call starts on a fresh unit and the unused keystream bytes are discarded.
            if(remainder > 0)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < remainder; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(keystream, 0, register, 0, streamUnit);
            }

        } else
        {
            for(; units > 0; units--)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < streamUnit; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                // Shifting within one array is well-defined for System.arraycopy; with an 8-byte
                // block and a 1-byte unit, register bytes 1 to 7 move to 0 to 6 and keystream byte
                // 0 fills position 7.
                System.arraycopy(register, streamUnit, register, 0, shift);
                System.arraycopy(keystream, 0, register, shift, streamUnit);
                inputOffset += streamUnit;
                outputOffset += streamUnit;
            }
            if(remainder > 0)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < remainder; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(register, streamUnit, register, 0, shift);
                System.arraycopy(keystream, 0, register, shift, streamUnit);
            }

        }
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[25]);
    }

    /**
     * Mirrors encrypt step for step, so data encrypted from one register state decrypts from the
     * same state.
     */
    @Override
    void decrypt(byte input[], int inputOffset, int inputLen, byte output[], int outputOffset)
        throws IllegalBlockSizeException
    {
        int shift = blockSize - streamUnit;
        int units = inputLen / streamUnit;
        int remainder = inputLen % streamUnit;
        if(debug != null)
            debug.entry(Debug.TYPE_PUBLIC, className, messages[14], new Object[] {
                input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)
            });
        if(shift == 0)
        {
            for(; units > 0; units--)
            {
                // The block cipher's encrypt is used here too, because the keystream depends only
                // on the register and never on the input.
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < streamUnit; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(keystream, 0, register, 0, streamUnit);
                outputOffset += streamUnit;
                inputOffset += streamUnit;
            }
            if(remainder > 0)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < remainder; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(keystream, 0, register, 0, streamUnit);
            }

        } else
        {
            for(; units > 0; units--)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < streamUnit; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                // Keeps the register advance identical to encrypt; feeding the input here instead
                // would make decryption diverge from encryption after the first unit.
                System.arraycopy(register, streamUnit, register, 0, shift);
                System.arraycopy(keystream, 0, register, shift, streamUnit);
                outputOffset += streamUnit;
                inputOffset += streamUnit;
            }
            if(remainder > 0)
            {
                cipher.encrypt(register, 0, blockSize, keystream, 0);
                for(int n = 0; n < remainder; n++)
                    output[n + outputOffset] = (byte)(input[n + inputOffset] ^ keystream[n]);

                System.arraycopy(register, streamUnit, register, 0, shift);
                System.arraycopy(keystream, 0, register, shift, streamUnit);
            }

        }
        if(debug != null)
            debug.exit(Debug.TYPE_PUBLIC, className, messages[15]);
    }

}
