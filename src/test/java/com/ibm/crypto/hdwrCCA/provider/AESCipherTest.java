/*
 * Checks the provider's AES cipher against SunJCE: for each transformation the same key, IV and
 * data must give identical ciphertext, and the provider must decrypt its own output back. Further
 * tests cover key wrapping, the package's feedback mode classes used directly, data fed in pieces,
 * IV generation, and the exceptions the JCE contract prescribes for bad keys, IVs, lengths and
 * padding. The random source has a fixed seed, so runs see the same keys and data.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class AESCipherTest {

    private static final Provider PROVIDER = new IBMJCECCA();
    /**
     * Seeded with 7 so key, IV and data bytes repeat between runs; all tests draw from this one
     * sequence.
     */
    private static final Random RANDOM = new Random(7);

    private static byte[] bytes(int length) {
        byte[] b = new byte[length];
        RANDOM.nextBytes(b);
        return b;
    }

    /**
     * A null IV selects the init without parameters, which the ECB transformations need since they
     * take no IV.
     */
    private static void init(Cipher cipher, int mode, Key key, byte[] iv) throws Exception {
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, new IvParameterSpec(iv));
        }
    }

    /** Each transformation gives the JDK's bytes, decrypts them back and wraps an AES key. */
    @ParameterizedTest
    @ValueSource(strings = { "AES/CBC/NoPadding", "AES/CBC/PKCS5Padding", "AES/ECB/NoPadding", "AES/ECB/PKCS5Padding" })
    void transformationMatchesTheJdk(String transformation) throws Exception {
        // NoPadding needs whole 16-byte blocks, so those runs use 16, 48 and 128 bytes; padded
        // runs add 0, 1 and 15 bytes, so that 0 bytes encrypt to one full pad block of 16 and 33
        // bytes to 48.
        boolean noPadding = transformation.endsWith("NoPadding");
        // 16 and 32 bytes give AES-128 and AES-256.
        for (int keyLength : new int[] { 16, 32 }) {
            SecretKeySpec key = new SecretKeySpec(bytes(keyLength), "AES");
            // One IV serves both ciphers and every length of a key, so the outputs can be compared
            // byte for byte.
            byte[] iv = transformation.contains("CBC") ? bytes(16) : null;
            for (int length : noPadding ? new int[] { 16, 48, 128 } : new int[] { 0, 1, 15, 16, 33, 100 }) {
                byte[] data = bytes(length);
                Cipher ours = Cipher.getInstance(transformation, PROVIDER);
                Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
                init(ours, Cipher.ENCRYPT_MODE, key, iv);
                init(jdk, Cipher.ENCRYPT_MODE, key, iv);
                byte[] encrypted = ours.doFinal(data);
                assertArrayEquals(jdk.doFinal(data), encrypted, transformation + " " + keyLength + " " + length);
                // Decryption needs the same key and IV as encryption, so the provider cipher is
                // initialized again before it decrypts.
                init(ours, Cipher.DECRYPT_MODE, key, iv);
                assertArrayEquals(data, ours.doFinal(encrypted));
            }
            Cipher wrapper = Cipher.getInstance(transformation, PROVIDER);
            SecretKeySpec wrapped = new SecretKeySpec(bytes(32), "AES");
            // The wrapped key's 32 encoded bytes are two whole blocks, so wrapping also works for
            // the NoPadding transformations.
            init(wrapper, Cipher.WRAP_MODE, key, iv);
            byte[] wrapping = wrapper.wrap(wrapped);
            init(wrapper, Cipher.UNWRAP_MODE, key, iv);
            Key unwrapped = wrapper.unwrap(wrapping, "AES", Cipher.SECRET_KEY);
            // Unwrapping must give back the provider's own AESKey class, not merely a key with
            // equal bytes.
            assertInstanceOf(AESKey.class, unwrapped);
            assertArrayEquals(wrapped.getEncoded(), unwrapped.getEncoded());
        }
    }

    /** The other modes of the package's mode classes, through the AES service. */
    @ParameterizedTest
    @ValueSource(strings = { "AES/PCBC/PKCS5Padding", "AES/CFB/NoPadding", "AES/OFB/NoPadding" })
    void otherModesMatchTheJdk(String transformation) throws Exception {
        // A 24-byte key gives AES-192, a size the first test does not use.
        SecretKeySpec key = new SecretKeySpec(bytes(24), "AES");
        byte[] iv = bytes(16);
        // PCBC pads, so it gets 70 bytes, a partial final block; CFB and OFB without padding get
        // 64 bytes, four full blocks.
        byte[] data = bytes(transformation.contains("PCBC") ? 70 : 64);
        Cipher ours = Cipher.getInstance(transformation, PROVIDER);
        Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
        init(ours, Cipher.ENCRYPT_MODE, key, iv);
        init(jdk, Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = ours.doFinal(data);
        assertArrayEquals(jdk.doFinal(data), encrypted);
        init(ours, Cipher.DECRYPT_MODE, key, iv);
        assertArrayEquals(data, ours.doFinal(encrypted));
    }

    /** Keyed without an IV, both output feedback classes keep their random register as the IV. */
    @Test
    void outputFeedbackKeyedWithoutIvKeepsItsRandomIv() throws Exception {
        SecretKeySpec key = new SecretKeySpec(bytes(16), "AES");
        byte[] data = bytes(48);
        // Each mode object is built for a 16-byte block and given its own AESCrypt before being
        // keyed.
        CipherFeedback feedback = new CipherFeedback(16);
        feedback.setCipher(new AESCrypt());
        CipherFeedbackMode3 mode3 = new CipherFeedbackMode3(16);
        mode3.setCipher(new AESCrypt());
        for (SymmetricCipher ofb : new SymmetricCipher[] { feedback, mode3 }) {
            // No IV is given here, so getIV is the only way to learn the register the mode chose.
            ofb.init(key);
            byte[] encrypted = new byte[48];
            ofb.encrypt(data, 0, 48, encrypted, 0);
            Cipher jdk = Cipher.getInstance("AES/OFB/NoPadding", "SunJCE");
            // SunJCE's OFB recovers the data only if the mode really used the IV it reports.
            jdk.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(((FeedbackCipher) ofb).getIV()));
            assertArrayEquals(data, jdk.doFinal(encrypted));
            ((FeedbackCipher) ofb).reset();
            // After reset the mode starts again from that same IV, so decrypting with the mode
            // itself must also round-trip.
            byte[] decrypted = new byte[48];
            ofb.decrypt(encrypted, 0, 48, decrypted, 0);
            assertArrayEquals(data, decrypted);
        }
    }

    @Test
    void updatesInPiecesGiveTheSameBytes() throws Exception {
        SecretKeySpec key = new SecretKeySpec(bytes(16), "AES");
        byte[] iv = bytes(16);
        byte[] data = bytes(77);
        Cipher ours = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        init(ours, Cipher.ENCRYPT_MODE, key, iv);
        byte[] whole = ours.doFinal(data);
        init(ours, Cipher.DECRYPT_MODE, key, iv);
        // Pieces of 5, 43 and 32 bytes split the 80-byte ciphertext of 77 bytes across block
        // borders; update may hold back bytes, so the pieces are joined before comparing.
        byte[] first = ours.update(whole, 0, 5);
        byte[] second = ours.update(whole, 5, 43);
        byte[] last = ours.doFinal(whole, 48, whole.length - 48);
        byte[] joined = new byte[first.length + second.length + last.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        System.arraycopy(last, 0, joined, first.length + second.length, last.length);
        assertArrayEquals(data, joined);
    }

    @Test
    void encryptionWithoutIvMakesOneAndDecryptionNeedsIt() throws Exception {
        SecretKeySpec key = new SecretKeySpec(bytes(16), "AES");
        Cipher ours = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        // Encrypting without parameters makes the cipher generate a 16-byte IV, which
        // getParameters hands on to SunJCE.
        ours.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = ours.doFinal(bytes(20));
        assertEquals(16, ours.getIV().length);
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, key, ours.getParameters());
        assertEquals(20, jdk.doFinal(encrypted).length);
        // Decryption cannot make up an IV, so init without one must throw InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> ours.init(Cipher.DECRYPT_MODE, key));
    }

    @Test
    void wrongInputFailsTheJceWay() throws Exception {
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding", PROVIDER);
        // 20 bytes is none of the AES key sizes 16, 24 and 32.
        assertThrows(InvalidKeyException.class,
                () -> cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes(20), "AES"), new IvParameterSpec(bytes(16))));
        SecretKeySpec key = new SecretKeySpec(bytes(16), "AES");
        // An 8-byte IV is shorter than the 16-byte AES block.
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> cbc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(bytes(8))));
        cbc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(bytes(16)));
        // 20 bytes is not a multiple of 16, and NoPadding does not fill the gap.
        assertThrows(IllegalBlockSizeException.class, () -> cbc.doFinal(bytes(20)));

        Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding", PROVIDER);
        ecb.init(Cipher.ENCRYPT_MODE, key);
        // 10 bytes encrypt to one block ending in six pad bytes of value 6.
        byte[] encrypted = ecb.doFinal(bytes(10));
        // Raw decryption without padding exposes the pad bytes, so one can be altered and the
        // block encrypted again.
        Cipher raw = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
        raw.init(Cipher.DECRYPT_MODE, key);
        byte[] padded = raw.doFinal(encrypted);
        padded[15] = 3; // the pad bytes say 6
        raw.init(Cipher.ENCRYPT_MODE, key);
        byte[] corrupt = raw.doFinal(padded);
        ecb.init(Cipher.DECRYPT_MODE, key);
        // The last byte now claims 3 pad bytes while the two before it hold 6, so the padding
        // check must fail.
        assertThrows(BadPaddingException.class, () -> ecb.doFinal(corrupt));
        // A 15-byte ciphertext is not a whole block, which is a length error rather than a padding
        // error.
        assertThrows(IllegalBlockSizeException.class, () -> ecb.doFinal(Arrays.copyOf(encrypted, 15)));
    }
}
