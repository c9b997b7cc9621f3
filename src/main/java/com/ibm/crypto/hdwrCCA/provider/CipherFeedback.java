/*
 * Runs an embedded block cipher in a feedback mode that turns it into a stream cipher working in
 * units of unitSize bytes. setCipher must run first: it fixes the block size and allocates the
 * register and keystream buffers, which both init methods then fill from an IV. Each unit encrypts
 * the whole register with the embedded cipher, XORs the leading keystream bytes with the data,
 * then feeds those keystream bytes back into the register. The keystream depends only on the key
 * and register, so decrypt repeats the exact steps of encrypt.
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

class CipherFeedback extends SymmetricCipher implements FeedbackCipher {
    private static final String label;
    /**
     * Tracing is off when this is null; every method checks it before each entry, exit or text
     * call.
     */
    private static Debug debug;
    private static String className;
    /**
     * Table of 43 entries that the debug calls, exception messages and the SecureRandom algorithm
     * name index into.
     */
    private static final String[] strings;
    /**
     * Holds the IV from the last init, and reset copies it back into the register.
     */
    private byte[] iv = null;
    /**
     * Scratch block of blockSize bytes that holds the embedded cipher's output for the current
     * register.
     */
    private byte[] keystream;
    private SymmetricCipher embeddedCipher;
    /**
     * Feedback register of blockSize bytes; it is null until setCipher runs.
     */
    private byte[] register = null;
    /**
     * Stays -1 until setCipher reads the embedded cipher's block size.
     */
    private int blockSize = -1;
    /**
     * Measured in bytes; 8 unless the constructor sets another value, and setCipher lowers it to
     * blockSize if larger.
     */
    private int unitSize = 8;

    public CipherFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[30]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[29]);
        }
    }

    public CipherFeedback(int unitSize) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[23], new Integer(unitSize));
            debug.exit(Debug.TYPE_PUBLIC, className, strings[24]);
        }
        // setCipher may later cut this down: unitSize 16 with an 8-byte block becomes 8.
        this.unitSize = unitSize;
    }

    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[40]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[42], strings[39]);
        }
        return strings[41];
    }

    void setCipher(SymmetricCipher symmetricCipher) throws NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[6], symmetricCipher);
        }
        // The assignment inside the condition stores the block size even when it is zero or
        // negative and the cipher is then rejected.
        if (symmetricCipher == null || (this.blockSize = symmetricCipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[5], strings[4]);
            }
            throw new NoSuchAlgorithmException(strings[2]);
        }
        this.embeddedCipher = symmetricCipher;
        // Both buffers match the block size, so the whole register fits in one embedded encrypt
        // call.
        this.keystream = new byte[this.blockSize];
        this.register = new byte[this.blockSize];
        // The unit size can never exceed the block size of the embedded cipher.
        if (this.unitSize > this.blockSize) {
            this.unitSize = this.blockSize;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[3]);
        }
    }

    @Override
    void init(Key key, AlgorithmParameterSpec algorithmParameterSpec) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[16], key, algorithmParameterSpec);
        }
        // An IvParameterSpec IV must match blockSize exactly, and the embedded cipher gets only
        // the key.
        if (algorithmParameterSpec != null && (algorithmParameterSpec instanceof IvParameterSpec)) {
            IvParameterSpec ivParameterSpec = (IvParameterSpec) algorithmParameterSpec;
            this.iv = ivParameterSpec.getIV();
            if (this.iv == null || this.iv.length != this.blockSize) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[14], strings[18]);
                }
                throw new InvalidAlgorithmParameterException(strings[15]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.register.length);
            this.embeddedCipher.init(key);
        } else if (algorithmParameterSpec != null && (algorithmParameterSpec instanceof RC5ParameterSpec)) {
            this.iv = ((RC5ParameterSpec) algorithmParameterSpec).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[19]);
                }
                throw new InvalidAlgorithmParameterException(strings[11]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.embeddedCipher.init(key, algorithmParameterSpec);
        } else if (algorithmParameterSpec == null || !(algorithmParameterSpec instanceof RC2ParameterSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[12], strings[20]);
            }
            throw new InvalidAlgorithmParameterException(strings[10]);
        } else {
            this.iv = ((RC2ParameterSpec) algorithmParameterSpec).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[8], strings[13]);
                }
                throw new InvalidAlgorithmParameterException(strings[7]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.embeddedCipher.init(key, algorithmParameterSpec);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[9]);
        }
    }

    @Override
    void init(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[31], key);
        }
        // Like the other init, this needs setCipher first, since embeddedCipher and register stay
        // null until then.
        this.embeddedCipher.init(key);
        SecureRandom random;
        try {
            // If the named algorithm is missing, the catch falls back to a default SecureRandom,
            // so init never fails on that account.
            random = SecureRandom.getInstance(strings[32]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[33], e);
            }
            random = new SecureRandom();
        }
        // The register starts from random bytes when no parameters are given.
        byte[] randomBytes = new byte[this.blockSize];
        random.nextBytes(randomBytes);
        // Keeping the random bytes as iv lets getIV report them to the caller and lets reset
        // return to them.
        this.iv = randomBytes;
        System.arraycopy(randomBytes, 0, this.register, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[34]);
        }
    }

    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[22]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[21], this.iv);
        }
        // The internal array itself is returned, so a caller who changes it changes what reset
        // restores.
        return this.iv;
    }

    @Override
    public int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[37]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[38], this.blockSize);
        }
        return this.blockSize;
    }

    public int getStreamUnitSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[28]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[27], this.unitSize * 8);
        }
        // The result is in bits: a unitSize of 8 bytes gives 64, and a unitSize of 1 gives 8.
        return this.unitSize * 8;
    }

    @Override
    public void reset() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[0]);
        }
        // Needs a prior init, because iv is null until one of the init methods sets it.
        System.arraycopy(this.iv, 0, this.register, 0, this.register.length);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[1]);
        }
    }

    @Override
    void encrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException {
        // shift is the number of register bytes kept from the old register each step; with an
        // 8-byte block and unitSize 1 it is 7.
        int shift = this.blockSize - this.unitSize;
        // Example: inputLen 10 with unitSize 8 gives one full unit and a remainder of 2.
        int units = inputLen / this.unitSize;
        int remainder = inputLen % this.unitSize;
        if (debug != null) {
            Object[] args = {input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)};
            debug.entry(Debug.TYPE_PUBLIC, className, strings[35], args);
        }
        // When the unit fills the whole block, the feedback simply overwrites the register with
        // the keystream.
        if (shift == 0) {
            for (; units > 0; units--) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.unitSize; k++) {
                    output[k + outputOffset] = (byte) (this.keystream[k] ^ input[k + inputOffset]);
                }
                // The keystream, not the ciphertext, goes back into the register, so the next
                // block is the cipher output of this one.
                System.arraycopy(this.keystream, 0, this.register, 0, this.unitSize);
                inputOffset += this.unitSize;
                outputOffset += this.unitSize;
            }
            // A partial tail uses only remainder keystream bytes but still advances the register
            // by a full unit, so a later call carries on as if the unit had been used.
            if (remainder > 0) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; k++) {
                    output[k + outputOffset] = (byte) (this.keystream[k] ^ input[k + inputOffset]);
                }
                System.arraycopy(this.keystream, 0, this.register, 0, this.unitSize);
            }
        } else {
            for (; units > 0; units--) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.unitSize; k++) {
                    output[k + outputOffset] = (byte) (this.keystream[k] ^ input[k + inputOffset]);
                }
                // Shift the register left by one unit and append the new keystream unit.
                System.arraycopy(this.register, this.unitSize, this.register, 0, shift);
                // Example with blockSize 8 and unitSize 1: register bytes 1 to 7 move to 0 to 6,
                // and keystream byte 0 lands in byte 7.
                System.arraycopy(this.keystream, 0, this.register, shift, this.unitSize);
                inputOffset += this.unitSize;
                outputOffset += this.unitSize;
            }
            // As in the full-block path, the tail shifts the register by a whole unit even though
            // only remainder bytes were output.
            if (remainder > 0) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; k++) {
                    output[k + outputOffset] = (byte) (this.keystream[k] ^ input[k + inputOffset]);
                }
                System.arraycopy(this.register, this.unitSize, this.register, 0, shift);
                System.arraycopy(this.keystream, 0, this.register, shift, this.unitSize);
            }
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[36]);
        }
    }

    @Override
    void decrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException {
        // Uses the same unit and remainder split as encrypt, so lengths must be cut the same way
        // on both sides to keep the registers in step.
        int shift = this.blockSize - this.unitSize;
        int units = inputLen / this.unitSize;
        int remainder = inputLen % this.unitSize;
        if (debug != null) {
            Object[] args = {input, new Integer(inputOffset), new Integer(inputLen), output, new Integer(outputOffset)};
            debug.entry(Debug.TYPE_PUBLIC, className, strings[25], args);
        }
        if (shift == 0) {
            for (; units > 0; units--) {
                // Decryption also calls the embedded cipher's encrypt, since the keystream comes
                // from the register and not from the data.
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.unitSize; k++) {
                    output[k + outputOffset] = (byte) (input[k + inputOffset] ^ this.keystream[k]);
                }
                // The feedback mirrors encrypt: keystream bytes go into the register, so the same
                // key and IV produce the same stream.
                System.arraycopy(this.keystream, 0, this.register, 0, this.unitSize);
                outputOffset += this.unitSize;
                inputOffset += this.unitSize;
            }
            if (remainder > 0) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; k++) {
                    output[k + outputOffset] = (byte) (input[k + inputOffset] ^ this.keystream[k]);
                }
                System.arraycopy(this.keystream, 0, this.register, 0, this.unitSize);
            }
        } else {
            // Shift path for units smaller than the block, matching the encrypt loop step for
            // step.
            for (; units > 0; units--) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.unitSize; k++) {
                    output[k + outputOffset] = (byte) (input[k + inputOffset] ^ this.keystream[k]);
                }
                // Shift the register left by one unit and append the new keystream unit.
                System.arraycopy(this.register, this.unitSize, this.register, 0, shift);
                System.arraycopy(this.keystream, 0, this.register, shift, this.unitSize);
                outputOffset += this.unitSize;
                inputOffset += this.unitSize;
            }
            if (remainder > 0) {
                this.embeddedCipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; k++) {
                    output[k + outputOffset] = (byte) (input[k + inputOffset] ^ this.keystream[k]);
                }
                // The partial tail moves the register on by a full unit, as in encrypt.
                System.arraycopy(this.register, this.unitSize, this.register, 0, shift);
                System.arraycopy(this.keystream, 0, this.register, shift, this.unitSize);
            }
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[26]);
        }
    }

    // Reverses the XOR obfuscation applied to the class's string constants.
    private static String decode(String encoded) {
        // XORs each character with one of five fixed values chosen by its position mod 5, so the
        // sixth character reuses the first value.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning returns the shared pooled instance for equal text.
        return new String(chars).intern();
    }

    static {
        label = decode("");
        // Every entry is filled before strings is assigned, so any index from 0 to 42 used above
        // is present once the class is loaded.
        String[] decoded = new String[43];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decode("");
        }
        strings = decoded;
        // Debug.getInstance decides whether tracing is on, and a null result leaves every debug
        // check false.
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }
}
