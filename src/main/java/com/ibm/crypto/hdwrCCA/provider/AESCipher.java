/*
 * Implements AES in ECB, CBC, PCBC, CFB and OFB modes, with NoPadding or PKCS5Padding, on top of
 * one AESCrypt block cipher. engineInit keys that cipher and uses it alone for ECB or wraps it in
 * a fresh mode object, with the IV either given, drawn at random or refused; engineInit must run
 * before any update or final call. engineUpdate passes on only whole blocks and keeps the rest in
 * a 16-byte buffer, which engineDoFinal joins to the last input before it pads or unpads, then
 * empties. Wrap and unwrap are single engineDoFinal calls on a key encoding.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES cipher behind the four AES wrapper classes: modes ECB, CBC, PCBC, CFB and OFB
 * (CFB and OFB on whole blocks), NoPadding or PKCS5Padding. Input is buffered to whole
 * blocks between calls; each mode runs through the package's mode class over {@link AESCrypt}.
 */
final class AESCipher {

    private static final int BLOCK_SIZE = 16;

    private final AESCrypt aes = new AESCrypt();
    /**
     * Either aes itself in ECB or the mode object from newMode; null until the first engineInit.
     */
    private SymmetricCipher cipher;
    private String mode = "ECB";
    private boolean padding = true;
    private boolean decrypting;
    /**
     * The IV of the current init, copied from the mode object; null in ECB and before the first
     * init.
     */
    private byte[] iv;
    /**
     * Bytes held back between update calls, at most 16; buffered counts the valid ones at the
     * start of buffer.
     */
    private final byte[] buffer = new byte[BLOCK_SIZE];
    private int buffered;

    /**
     * Creates the cipher in the given mode and padding; a name left empty keeps
     * ECB or PKCS5Padding until {@link #engineSetMode} or {@link #engineSetPadding} sets it.
     */
    AESCipher(String mode, String padding) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (mode.length() > 0) {
            engineSetMode(mode);
        }
        if (padding.length() > 0) {
            engineSetPadding(padding);
        }
    }

    void engineSetMode(String name) throws NoSuchAlgorithmException {
        // Upper-cased with a fixed locale so that the stored name matches the literal comparisons
        // in engineInit, newMode and engineDoFinal, whatever the default locale.
        String upper = name.toUpperCase(Locale.ENGLISH);
        switch (upper) {
            case "ECB":
            case "CBC":
            case "PCBC":
            case "CFB":
            case "OFB":
                mode = upper;
                break;
            default:
                throw new NoSuchAlgorithmException("Unsupported AES mode " + name);
        }
    }

    void engineSetPadding(String name) throws NoSuchPaddingException {
        if (name.equalsIgnoreCase("NoPadding")) {
            padding = false;
        } else if (name.equalsIgnoreCase("PKCS5Padding")) {
            padding = true;
        } else {
            throw new NoSuchPaddingException("Unsupported padding " + name);
        }
    }

    int engineGetOutputSize(int inputLen) {
        int total = buffered + inputLen;
        // When encrypting with padding, the pad always adds 1 to 16 bytes: buffered 5 plus input
        // 20 gives 25, so (25/16+1)*16 = 32, and a total of 32 gives 48. Otherwise the joined
        // length is returned.
        return padding && !decrypting ? (total / BLOCK_SIZE + 1) * BLOCK_SIZE : total;
    }

    byte[] engineGetIV() {
        return iv == null ? null : iv.clone();
    }

    AlgorithmParameters engineGetParameters() {
        if (iv == null) {
            return null;
        }
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("AES", "SunJCE");
            params.init(new IvParameterSpec(iv));
            return params;
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
    }

    void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class),
                    random);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage(), e);
        }
    }

    void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (key == null) {
            throw new InvalidKeyException("No key");
        }
        AESKey aesKey = key instanceof AESKey ? (AESKey) key : new AESKey(key.getEncoded());
        decrypting = opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE;
        // Bytes left from an earlier operation are dropped so they never enter the new one.
        buffered = 0;
        // Keys the block cipher before the mode is chosen; AESCrypt rejects encodings that are not
        // 16, 24 or 32 bytes.
        aes.init(aesKey);
        if (mode.equals("ECB")) {
            if (params != null) {
                throw new InvalidAlgorithmParameterException("ECB mode takes no parameters");
            }
            cipher = aes;
            iv = null;
            return;
        }
        if (params == null) {
            // Decryption cannot recreate the IV used to encrypt, so it must be supplied;
            // encryption draws 16 random bytes from the caller's SecureRandom or from a new one.
            if (decrypting) {
                throw new InvalidAlgorithmParameterException("An IV is needed to decrypt in " + mode + " mode");
            }
            byte[] randomIv = new byte[BLOCK_SIZE];
            (random == null ? new SecureRandom() : random).nextBytes(randomIv);
            params = new IvParameterSpec(randomIv);
        }
        // Only an IvParameterSpec has its length checked; any other spec type goes to the mode
        // object unchanged.
        if (params instanceof IvParameterSpec && ((IvParameterSpec) params).getIV().length != BLOCK_SIZE) {
            throw new InvalidAlgorithmParameterException("The IV must be 16 bytes");
        }
        try {
            cipher = newMode();
        } catch (NoSuchAlgorithmException e) {
            throw new ProviderException(e);
        }
        cipher.init(aesKey, params);
        // The IV is read back from the mode object, so a generated IV is what engineGetIV and
        // engineGetParameters report.
        iv = ((FeedbackCipher) cipher).getIV().clone();
    }

    private SymmetricCipher newMode() throws NoSuchAlgorithmException {
        // Builds a fresh mode object on each init, so no feedback state carries over; the default
        // branch is OFB, because ECB returns earlier and engineSetMode admits only five names.
        switch (mode) {
            case "CBC":
                CbcFeedbackMode cbc = new CbcFeedbackMode();
                cbc.attachCipher(aes);
                return cbc;
            case "PCBC":
                CipherFeedbackMode pcbc = new CipherFeedbackMode();
                pcbc.initCipher(aes);
                return pcbc;
            case "CFB":
                CipherFeedbackMode2 cfb = new CipherFeedbackMode2(BLOCK_SIZE);
                cfb.initCipher(aes);
                return cfb;
            default:
                CipherFeedbackMode3 ofb = new CipherFeedbackMode3(BLOCK_SIZE);
                ofb.setCipher(aes);
                return ofb;
        }
    }

    byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // The joined length is the most that can come out, so the buffer check in the overload
        // below always passes; the copy trims to the bytes written.
        byte[] out = new byte[buffered + inputLen];
        try {
            return Arrays.copyOf(out, engineUpdate(input, inputOffset, inputLen, out, 0));
        } catch (ShortBufferException e) {
            throw new ProviderException(e);
        }
    }

    int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        byte[] all = join(input, inputOffset, inputLen);
        // Only whole blocks go on now. Example: 40 joined bytes give keep 8 and n 32; decrypting
        // 32 bytes with padding keeps 16 and passes 16.
        int keep = all.length % BLOCK_SIZE;
        if (decrypting && padding && keep == 0 && all.length > 0) {
            keep = BLOCK_SIZE; // the last block holds the pad until doFinal
        }
        int n = all.length - keep;
        // Checked before crypt and before the buffer update, so after a ShortBufferException the
        // state is unchanged and the call can be repeated with more room.
        if (output.length - outputOffset < n) {
            throw new ShortBufferException("Output buffer needs " + n + " bytes");
        }
        try {
            crypt(all, n, output, outputOffset);
        } catch (IllegalBlockSizeException e) {
            throw new ProviderException(e);
        }
        System.arraycopy(all, n, buffer, 0, keep);
        buffered = keep;
        return n;
    }

    byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        byte[] all = join(input, inputOffset, inputLen);
        // Cleared at once, so the buffer is empty even when this call throws.
        buffered = 0;
        boolean blockMode = !mode.equals("CFB") && !mode.equals("OFB");
        byte[] out;
        if (!decrypting && padding) {
            // pad is 1 to 16, never 0: 5 bytes get 11 bytes of value 11, and 32 bytes get a whole
            // extra block of value 16.
            int pad = BLOCK_SIZE - all.length % BLOCK_SIZE;
            all = Arrays.copyOf(all, all.length + pad);
            Arrays.fill(all, all.length - pad, all.length, (byte) pad);
        }
        // ECB, CBC and PCBC always need whole blocks; CFB and OFB need them only with padding, and
        // otherwise a partial last block is passed on.
        if ((blockMode || padding) && all.length % BLOCK_SIZE != 0) {
            throw new IllegalBlockSizeException("Input length must be a multiple of 16 bytes");
        }
        out = new byte[all.length];
        crypt(all, all.length, out, 0);
        if (cipher instanceof FeedbackCipher) {
            ((FeedbackCipher) cipher).reset();
        }
        if (decrypting && padding) {
            // Empty output gives pad 0 and so a BadPaddingException. A nonempty padded length is
            // at least 16, so the loop never starts below index 0. Example: a block ending in four
            // bytes of value 4 loses those 4 bytes.
            int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
            if (pad < 1 || pad > BLOCK_SIZE) {
                throw new BadPaddingException("Given final block not properly padded");
            }
            for (int i = out.length - pad; i < out.length; i++) {
                if (out[i] != (byte) pad) {
                    throw new BadPaddingException("Given final block not properly padded");
                }
            }
            out = Arrays.copyOf(out, out.length - pad);
        }
        return out;
    }

    int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
        // The size check runs before any work; for decryption the estimate still counts the pad,
        // so the buffer may need more room than the result uses.
        if (output.length - outputOffset < engineGetOutputSize(inputLen)) {
            throw new ShortBufferException("Output buffer needs " + engineGetOutputSize(inputLen) + " bytes");
        }
        byte[] out = engineDoFinal(input, inputOffset, inputLen);
        System.arraycopy(out, 0, output, outputOffset, out.length);
        return out.length;
    }

    int engineGetKeySize(Key key) {
        return key.getEncoded().length * 8;
    }

    byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        // The key encoding is encrypted through engineDoFinal, so the padding and block-length
        // rules of the current mode apply to it.
        byte[] encoded = key.getEncoded();
        if (encoded == null || encoded.length == 0) {
            throw new InvalidKeyException("The key has no encoding to wrap");
        }
        try {
            return engineDoFinal(encoded, 0, encoded.length);
        } catch (BadPaddingException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
    }

    /** Unwraps a secret key; an AES key comes back as an {@link AESKey}. */
    Key engineUnwrap(byte[] wrappedKey, String algorithm, int type)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (type != Cipher.SECRET_KEY) {
            throw new InvalidKeyException("Only secret keys are unwrapped");
        }
        byte[] encoded;
        try {
            encoded = engineDoFinal(wrappedKey, 0, wrappedKey.length);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }
        // The name AES gives the provider's key class; any other name gets a SecretKeySpec of the
        // decrypted bytes.
        return algorithm.equalsIgnoreCase("AES") ? new AESKey(encoded) : new SecretKeySpec(encoded, algorithm);
    }

    private byte[] join(byte[] input, int inputOffset, int inputLen) {
        // Buffered bytes come first, then the new input; input may be null when inputLen is 0,
        // since it is then not read.
        byte[] all = new byte[buffered + inputLen];
        System.arraycopy(buffer, 0, all, 0, buffered);
        if (inputLen > 0) {
            System.arraycopy(input, inputOffset, all, buffered, inputLen);
        }
        return all;
    }

    private void crypt(byte[] in, int length, byte[] out, int outOffset) throws IllegalBlockSizeException {
        // Zero bytes return at once, so the block cipher is never called with an empty range;
        // input is always read from offset 0.
        if (length == 0) {
            return;
        }
        if (decrypting) {
            cipher.decrypt(in, 0, length, out, outOffset);
        } else {
            cipher.encrypt(in, 0, length, out, outOffset);
        }
    }
}
