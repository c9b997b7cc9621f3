package com.ibm.crypto.hdwrCCA.provider;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

/**
 * STAND-IN for the device: the cryptographic coprocessor behind the CCA verbs, with its key data
 * sets. These machines have no such device, so this class does the work of the verbs that the
 * provider calls with the JDK, keeps its key data sets in memory, and describes one fixed device
 * (4096-bit RSA keys, enhanced key wrapping, EC keys that encrypt and decrypt). Rule arrays and
 * keywords arrive empty, so each verb acts on its inputs. Return code and reason code are the first
 * two arguments; a length argument is updated to the output length. Key values stay in clear in
 * the tokens: a device enciphers them under its master key.
 * <pre>
 * Key tokens of public key algorithms (lengths big-endian):
 *   header, bytes 0-7: 0x1E external (0x1F internal, after import), 0x00, total length (2), 4 zero bytes
 *   one section at byte 8: identifier, 0x00, section length (2), 4 zero bytes, body from byte 16
 *   0x20 ECC private: the ECC key value structure below (holds d and q)
 *   0x21 ECC public:  curve type, 0x00, p bit length (2), q length (2), q = 0x04 || X || Y
 *   0x08 RSA CRT private: integer list n, e, d, p, q, dP, dQ, qInv
 *   0x04 RSA public:  integer list n, e
 *   0x03 DSA private: integer list p, q, g (skeleton), or p, q, g, y, x (generated)
 *   0x05 DSA public:  integer list p, q, g, y
 * Key value structures that CSNDPKB takes:
 *   ECC: curve type, 0x00, p bit length (2), d length (2), q length (2), d, q
 *   integer list: count (2), then for each integer its length (2) and unsigned bytes;
 *   2 integers: RSA public, 3: DSA skeleton, 8: RSA CRT private
 * Symmetric key tokens, 64 bytes: byte 0 0x01 (internal), byte 6 key length (16 or 24; 0 means 24),
 *   byte 7 token wrapping mode, bytes 8-15 key type, bytes 16-39 the key value
 * Facility query status: bytes 0-7 host service level, byte 8 flags (0x01 RSA 4096,
 *   0x02 enhanced wrapping, 0x04 EC encryption)
 * </pre>
 */
final class HIKM {

    private static final int OK = 0, FAILED = 8;
    private static final int BAD_TOKEN = 2054, NO_RECORD = 10012, NO_KEY_VALUE = 2012;

    /** Symmetric key data set (CKDS) and public key data set (PKDS), by label. */
    private static final Map<String, byte[]> CKDS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> PKDS = new ConcurrentHashMap<>();

    /** Facility query: fills the status block. */
    void CSUACFQJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, hikmNativeInteger dataLen, byte[] data) {
        byte[] status = Arrays.copyOf("STANDIN ".getBytes(StandardCharsets.ISO_8859_1), 9);
        status[8] = 0x01 | 0x02 | 0x04;
        System.arraycopy(status, 0, data, 0, status.length);
        done(rc, rsn, dataLen, status.length);
    }

    /** Key generate: a fresh DES key into the generated token(s); the second token gets the same key. */
    void CSNBKGNJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit, byte[] keyForm,
            byte[] keyLength, byte[] keyType1, byte[] keyType2, byte[] kek1, byte[] kek2, byte[] generated1,
            byte[] generated2) {
        byte[] key;
        try {
            key = KeyGenerator.getInstance("DESede", "SunJCE").generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            fail(rc, rsn, FAILED, NO_KEY_VALUE);
            return;
        }
        if (generated1[6] == 16) {
            System.arraycopy(key, 0, key, 16, 8);
        }
        for (byte[] token : new byte[][] { generated1, generated2 }) {
            if (token.length >= 40) {
                token[0] = 0x01;
                token[6] = (byte) (generated1[6] == 16 ? 16 : 24);
                System.arraycopy(key, 0, token, 16, 24);
            }
        }
        done(rc, rsn, null, 0);
    }

    /** Key token build: a 64-byte internal skeleton of the key type. */
    void CSNBKTBJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit, byte[] token,
            byte[] keyType, hikmNativeInteger ruleCount, byte[] rules) {
        Arrays.fill(token, (byte) 0);
        token[0] = 0x01;
        System.arraycopy(keyType, 0, token, 8, Math.min(8, keyType.length));
        done(rc, rsn, null, 0);
    }

    /** Key record write (CKDS). */
    void CSNBKRWJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit, byte[] token,
            byte[] label) {
        CKDS.put(label(label), token.clone());
        done(rc, rsn, null, 0);
    }

    /** Key record delete (CKDS). */
    void CSNBKRDJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, byte[] label) {
        if (CKDS.remove(label(label)) == null) {
            fail(rc, rsn, FAILED, NO_RECORD);
            return;
        }
        done(rc, rsn, null, 0);
    }

    /** PKA key record write (PKDS). */
    void CSNDKRWJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, byte[] label, hikmNativeInteger tokenLen, byte[] token) {
        PKDS.put(label(label), Arrays.copyOf(token, tokenLen.getValue()));
        done(rc, rsn, null, 0);
    }

    /** PKA key record read (PKDS). */
    void CSNDKRRJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, byte[] label, hikmNativeInteger tokenLen, byte[] token) {
        byte[] stored = PKDS.get(label(label));
        if (stored == null || stored.length > token.length) {
            fail(rc, rsn, FAILED, NO_RECORD);
            return;
        }
        System.arraycopy(stored, 0, token, 0, stored.length);
        done(rc, rsn, tokenLen, stored.length);
    }

    /** PKA key token build: an external token of the key value structure. */
    void CSNDPKBJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, hikmNativeInteger kvsLen, byte[] kvs, hikmNativeInteger nameLen,
            byte[] name, hikmNativeInteger uadLen, byte[] uad, hikmNativeInteger kddLen, byte[] kdd,
            hikmNativeInteger r3Len, byte[] r3, hikmNativeInteger r4Len, byte[] r4, hikmNativeInteger r5Len, byte[] r5,
            hikmNativeInteger tokenLen, byte[] token) {
        byte[] value = Arrays.copyOf(kvs, kvsLen.getValue());
        int id;
        if (isEccKeyValue(value)) {
            id = 0x20;
        } else {
            int count = integerCount(value);
            id = count == 8 ? 0x08 : count == 2 ? 0x04 : count == 3 ? 0x03 : -1;
        }
        if (id < 0) {
            fail(rc, rsn, FAILED, NO_KEY_VALUE);
            return;
        }
        output(rc, rsn, token(0x1E, id, value), tokenLen, token);
    }

    /** PKA public key extract: the public key token of a token, or of the token kept under a label. */
    void CSNDPKXJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, hikmNativeInteger sourceLen, byte[] source,
            hikmNativeInteger targetLen, byte[] target) {
        byte[] token = Arrays.copyOf(source, sourceLen.getValue());
        if (token.length > 0 && token[0] != 0x1E && token[0] != 0x1F) {
            token = PKDS.get(label(token));
        }
        if (token == null || token.length < 16) {
            fail(rc, rsn, FAILED, token == null ? NO_RECORD : BAD_TOKEN);
            return;
        }
        byte[] body = Arrays.copyOfRange(token, 16, token.length);
        byte[] pub;
        switch (token[8]) {
            case 0x20: {
                int dLength = ((body[4] & 0xff) << 8) | (body[5] & 0xff);
                int qLength = ((body[6] & 0xff) << 8) | (body[7] & 0xff);
                ByteBuffer section = ByteBuffer.allocate(6 + qLength).put(body, 0, 4).putShort((short) qLength)
                        .put(body, 8 + dLength, qLength);
                pub = token(0x1E, 0x21, section.array());
                break;
            }
            case 0x08:
                pub = token(0x1E, 0x04, KeyPairUtils.integerList(Arrays.copyOf(integers(token), 2)));
                break;
            case 0x03:
                pub = token(0x1E, 0x05, KeyPairUtils.integerList(Arrays.copyOf(integers(token), 4)));
                break;
            case 0x21:
            case 0x04:
            case 0x05:
                pub = token;
                break;
            default:
                fail(rc, rsn, FAILED, BAD_TOKEN);
                return;
        }
        output(rc, rsn, pub, targetLen, target);
    }

    /** PKA key import: the internal token of an external token. */
    void CSNDPKIJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, hikmNativeInteger sourceLen, byte[] source,
            hikmNativeInteger importerLen, byte[] importer, hikmNativeInteger targetLen, byte[] target) {
        byte[] token = Arrays.copyOf(source, sourceLen.getValue());
        if (token.length < 16 || token[0] != 0x1E) {
            fail(rc, rsn, FAILED, BAD_TOKEN);
            return;
        }
        token[0] = 0x1F;
        output(rc, rsn, token, targetLen, target);
    }

    /** PKA key generate: a DSA key of the skeleton's parameters, made with the JDK's DSA (SUN). */
    void CSNDPKGJ(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger exitLen, byte[] exit,
            hikmNativeInteger ruleCount, byte[] rules, hikmNativeInteger regenLen, byte[] regen,
            hikmNativeInteger skeletonLen, byte[] skeleton, byte[] transportKey, hikmNativeInteger generatedLen,
            byte[] generated) {
        byte[] token = Arrays.copyOf(skeleton, skeletonLen.getValue());
        BigInteger[] pqg = token.length > 16 && token[8] == 0x03 ? integers(token) : null;
        if (pqg == null || pqg.length != 3) {
            fail(rc, rsn, FAILED, BAD_TOKEN);
            return;
        }
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
            generator.initialize(new DSAParameterSpec(pqg[0], pqg[1], pqg[2]));
            pair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            fail(rc, rsn, FAILED, BAD_TOKEN);
            return;
        }
        byte[] value = KeyPairUtils.integerList(pqg[0], pqg[1], pqg[2], ((DSAPublicKey) pair.getPublic()).getY(),
                ((DSAPrivateKey) pair.getPrivate()).getX());
        output(rc, rsn, token(0x1F, 0x03, value), generatedLen, generated);
    }

    private static boolean isEccKeyValue(byte[] value) {
        if (value.length < 8) {
            return false;
        }
        int dLength = ((value[4] & 0xff) << 8) | (value[5] & 0xff);
        int qLength = ((value[6] & 0xff) << 8) | (value[7] & 0xff);
        return value.length == 8 + dLength + qLength && qLength > 0 && value[8 + dLength] == 0x04;
    }

    /** Returns the number of integers of a well-formed integer list, else -1. */
    private static int integerCount(byte[] value) {
        try {
            BigInteger[] values = KeyPairUtils.readIntegers(token(0x1E, 0x00, value), 0x00);
            return KeyPairUtils.integerList(values).length == value.length ? values.length : -1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    private static BigInteger[] integers(byte[] token) {
        try {
            return KeyPairUtils.readIntegers(token, token[8]);
        } catch (java.io.IOException e) {
            return new BigInteger[0];
        }
    }

    private static byte[] token(int marker, int sectionId, byte[] body) {
        int sectionLength = 8 + body.length;
        ByteBuffer token = ByteBuffer.allocate(8 + sectionLength);
        token.put((byte) marker).put((byte) 0).putShort((short) (8 + sectionLength)).putInt(0);
        token.put((byte) sectionId).put((byte) 0).putShort((short) sectionLength).putInt(0).put(body);
        return token.array();
    }

    private static String label(byte[] label) {
        return new String(label, StandardCharsets.ISO_8859_1).replaceAll("[ \\x00]+$", "");
    }

    private static void output(hikmNativeInteger rc, hikmNativeInteger rsn, byte[] result, hikmNativeInteger length,
            byte[] buffer) {
        if (result.length > buffer.length) {
            fail(rc, rsn, FAILED, BAD_TOKEN);
            return;
        }
        System.arraycopy(result, 0, buffer, 0, result.length);
        done(rc, rsn, length, result.length);
    }

    private static void done(hikmNativeInteger rc, hikmNativeInteger rsn, hikmNativeInteger length, int value) {
        rc.setValue(OK);
        rsn.setValue(0);
        if (length != null) {
            length.setValue(value);
        }
    }

    private static void fail(hikmNativeInteger rc, hikmNativeInteger rsn, int returnCode, int reasonCode) {
        rc.setValue(returnCode);
        rsn.setValue(reasonCode);
    }
}
