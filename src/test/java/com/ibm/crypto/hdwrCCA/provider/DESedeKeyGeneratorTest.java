/*
 * Exercises the provider's DESede key generator and key spec: software generation of 112- and
 * 168-bit keys, the spec's offset and length rules, and how initialization with device parameters
 * accepts or refuses specs before any key is made. The device cases assert only which exception
 * each path ends in.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.IllegalCharsetNameException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;

import org.junit.jupiter.api.Test;

class DESedeKeyGeneratorTest {

    private static final Provider PROVIDER = new IBMJCECCA();

    /**
     * Builds a device parameter spec with a fixed label and false as its sixth argument; only
     * size, usage, wrapping byte, hardware type and key-encrypting key vary between calls.
     */
    private static CCAAlgorithmParameterSpec deviceSpec(int size, SymmetricKeyConstants.KeyUsage usage, byte wrapping,
            byte hwType, SecretKey kek) {
        return new CCAAlgorithmParameterSpec(size, usage, wrapping, hwType, kek, false, "MY.DES.KEY");
    }

    @Test
    void generatesOddParityKeysOf112And168Bits() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("DESede", PROVIDER);
        for (int size : new int[] { 112, 168 }) {
            generator.init(size, new SecureRandom());
            byte[] key = generator.generateKey().getEncoded();
            // Both sizes come back as 24 bytes; a 112-bit key repeats its first 8 bytes as its
            // last 8, which the check below tests.
            assertEquals(24, key.length);
            // Each of the three 8-byte DES keys must have odd parity in every byte.
            for (int i = 0; i < 24; i += 8) {
                assertTrue(DESKeySpec.isParityAdjusted(key, i), "odd parity at " + i);
            }
            assertTrue(DESedeKeySpec.isParityAdjusted(key, 0));
            assertEquals(size == 112, Arrays.equals(Arrays.copyOf(key, 8), Arrays.copyOfRange(key, 16, 24)));
            // Two keys generated in a row must differ.
            assertFalse(Arrays.equals(key, generator.generateKey().getEncoded()));
        }
        // 128 is neither 112 nor 168, so init must refuse it.
        assertThrows(InvalidParameterException.class, () -> generator.init(128));
    }

    @Test
    void keySpecTakesA24ByteKeyAndRefusesAnEmptyOne() throws Exception {
        byte[] key = new byte[30];
        Arrays.fill(key, (byte) 0x15);
        // The spec takes 24 bytes from the offset: offset 3 of 30 bytes yields bytes 3 to 26.
        assertArrayEquals(Arrays.copyOfRange(key, 3, 27), new DESedeKeySpec(key, 3).getKey());
        assertThrows(InvalidKeyException.class, () -> new DESedeKeySpec(new byte[0]));
        // 20 bytes are fewer than the 24 a DESede key needs.
        assertThrows(InvalidKeyException.class, () -> new DESedeKeySpec(new byte[20]));
    }

    /**
     * The device path: the spec is taken (enhanced wrapping asks the device stand-in), then key
     * generation stops at the hidden, empty charset name before the device's key generate verb.
     */
    @Test
    void devicePathStopsAtTheHiddenCharsetName() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("DESede", PROVIDER);
        // Both hardware types accept the same spec at init and end in the same exception at
        // generation.
        for (byte hwType : new byte[] { 0, 1 }) {
            generator.init(deviceSpec(168, SymmetricKeyConstants.KeyUsage.OP_DATA, (byte) 11, hwType, null), null);
            assertThrows(IllegalCharsetNameException.class, generator::generateKey);
        }
        // This spec, with wrapping byte 10 and a SecureRandom, is refused at init with
        // InvalidAlgorithmParameterException.
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> generator.init(deviceSpec(168, SymmetricKeyConstants.KeyUsage.OP_DATA, (byte) 10, (byte) 1, null),
                        new SecureRandom()));
        // An exporter-importer pair asked for with no key-encrypting key is refused at init.
        assertThrows(InvalidParameterException.class, () -> generator.init(
                deviceSpec(168, SymmetricKeyConstants.KeyUsage.OPEX_EXPORTER_IMPORTER, (byte) 10, (byte) 1, null), null));

        // A software key made here serves as the key-encrypting key of the next request.
        generator.init(168, new SecureRandom());
        SecretKey kek = generator.generateKey();
        // the key-encrypting key's format is compared with a hidden (empty) name, and the raw key's format is empty
        assertThrows(InvalidParameterException.class, () -> generator.init(
                deviceSpec(112, SymmetricKeyConstants.KeyUsage.OPEX_EXPORTER_IMPORTER, (byte) 10, (byte) 1, kek), null));
        // with no random source the software path asks the JDK for a provider of hidden (empty) name
        KeyGenerator uninitialized = KeyGenerator.getInstance("DESede", PROVIDER);
        assertThrows(IllegalArgumentException.class, uninitialized::generateKey);
    }
}
