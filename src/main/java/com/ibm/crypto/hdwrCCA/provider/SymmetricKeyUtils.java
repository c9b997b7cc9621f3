package com.ibm.crypto.hdwrCCA.provider;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Symmetric key tokens and the key data set, through the device's verbs.
 * Labels are 64 bytes, padded with blanks.
 */
final class SymmetricKeyUtils {

    /** Builds the template of an internal token that the device generates a key into. */
    byte[] buildKeyTokenTemplate(int keySize, byte tokenWrappingMode) {
        byte[] token = new byte[64];
        token[0] = 0x01;
        token[6] = (byte) (keySize == 112 ? 16 : 24);
        token[7] = tokenWrappingMode;
        return token;
    }

    /** Builds a skeleton token of the given key type with the device's key token build verb. */
    static byte[] buildSkeletonToken(String keyType, int ruleCount, String rules) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        byte[] token = new byte[64];
        new HIKM().CSNBKTBJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], token,
                pad(keyType, 8), new hikmNativeInteger(ruleCount), rules.getBytes(StandardCharsets.ISO_8859_1));
        check("CSNBKTB", returnCode, reasonCode);
        return token;
    }

    /**
     * Generates a key into two tokens (an importer and exporter pair) with the device's
     * key generate verb.
     */
    static KeyMaterial generateKeyPair(String keyForm, String keyLength, String keyType1, String keyType2,
            byte[] kek1, byte[] kek2, byte[] token1, byte[] token2) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        byte[] generated1 = token1 == null ? new byte[64] : token1.clone();
        byte[] generated2 = token2 == null ? new byte[64] : token2.clone();
        new HIKM().CSNBKGNJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0],
                keyForm.getBytes(StandardCharsets.ISO_8859_1), keyLength.getBytes(StandardCharsets.ISO_8859_1),
                keyType1.getBytes(StandardCharsets.ISO_8859_1), keyType2.getBytes(StandardCharsets.ISO_8859_1),
                kek1 == null ? new byte[0] : kek1, kek2 == null ? new byte[0] : kek2, generated1, generated2);
        check("CSNBKGN", returnCode, reasonCode);
        return new KeyMaterial(generated1, generated2);
    }

    /** Writes the token to the key data set under the label and returns the label. */
    static byte[] applyLabel(String label, byte[] token) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        byte[] labelBytes = pad(label, 64);
        new HIKM().CSNBKRWJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0], token, labelBytes);
        check("CSNBKRW", returnCode, reasonCode);
        return labelBytes;
    }

    /** Deletes the key data set entry under the label. */
    void deleteCKDSEntry(byte[] label) {
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        new HIKM().CSNBKRDJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0],
                new hikmNativeInteger(0), new byte[0], label);
        check("CSNBKRD", returnCode, reasonCode);
    }

    private static byte[] pad(String text, int length) {
        byte[] padded = new byte[length];
        Arrays.fill(padded, (byte) ' ');
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, padded, 0, Math.min(bytes.length, length));
        return padded;
    }

    static void check(String verb, hikmNativeInteger returnCode, hikmNativeInteger reasonCode) {
        if (returnCode.getValue() != 0) {
            throw new JCECCARuntimeException(1, verb, "The device verb failed", returnCode.getValue(),
                    reasonCode.getValue());
        }
    }
}
