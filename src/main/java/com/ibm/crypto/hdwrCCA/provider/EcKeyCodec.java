/*
 * Converts EC keys to and from hardware key tokens through the native HIKM calls. wrapKey writes a
 * clear-key record into a scratch buffer: curve type, field size, the two lengths, then the
 * private scalar and the encoded public point. It picks a rule string by key usage and hands both
 * to encryptBlob, which calls CSNDPKBJ and returns the token that call writes. decodePublicKey
 * runs the other way: extractPublicKey calls CSNDPKXJ on a token, and fixed offsets in the
 * returned bytes give the curve, the point and an ECPublicKey. Scratch buffers are sized by
 * bufferSize, trimmed by resize and overwritten with 0x20 after use, and tracing is skipped
 * whenever the shared static debug is null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * A static-only utility: the private constructor prevents instances, and all state is class-level
 * and set once while the class is loaded.
 */
final class EcKeyCodec {
    
    // Masked string table, decoded when the class is loaded
    private static final String[] strings = new String[132];

    static {
        // Each entry goes through maskShort and then decode; methods read entries by fixed index,
        // so an entry must keep its position in this table.
        strings[0] = decode(maskShort(""));
        strings[1] = decode(maskShort(""));
        strings[2] = decode(maskShort(""));
        strings[3] = decode(maskShort(""));
        strings[4] = decode(maskShort(""));
        strings[5] = decode(maskShort(""));
        strings[6] = decode(maskShort(""));
        strings[7] = decode(maskShort(""));
        strings[8] = decode(maskShort(""));
        strings[9] = decode(maskShort(""));
        strings[10] = decode(maskShort(""));
        strings[11] = decode(maskShort(""));
        strings[12] = decode(maskShort(""));
        strings[13] = decode(maskShort(""));
        strings[14] = decode(maskShort(""));
        strings[15] = decode(maskShort(""));
        strings[16] = decode(maskShort(""));
        strings[17] = decode(maskShort(""));
        strings[18] = decode(maskShort(""));
        strings[19] = decode(maskShort(""));
        strings[20] = decode(maskShort(""));
        strings[21] = decode(maskShort(""));
        strings[22] = decode(maskShort(""));
        strings[23] = decode(maskShort(""));
        strings[24] = decode(maskShort(""));
        strings[25] = decode(maskShort(""));
        strings[26] = decode(maskShort(""));
        strings[27] = decode(maskShort(""));
        strings[28] = decode(maskShort(""));
        strings[29] = decode(maskShort(""));
        strings[30] = decode(maskShort(""));
        strings[31] = decode(maskShort(""));
        strings[32] = decode(maskShort(""));
        strings[33] = decode(maskShort(""));
        strings[34] = decode(maskShort(""));
        strings[35] = decode(maskShort(""));
        strings[36] = decode(maskShort(""));
        strings[37] = decode(maskShort(""));
        strings[38] = decode(maskShort(""));
        strings[39] = decode(maskShort(""));
        strings[40] = decode(maskShort(""));
        strings[41] = decode(maskShort(""));
        strings[42] = decode(maskShort(""));
        strings[43] = decode(maskShort(""));
        strings[44] = decode(maskShort(""));
        strings[45] = decode(maskShort(""));
        strings[46] = decode(maskShort(""));
        strings[47] = decode(maskShort(""));
        strings[48] = decode(maskShort(""));
        strings[49] = decode(maskShort(""));
        strings[50] = decode(maskShort(""));
        strings[51] = decode(maskShort(""));
        strings[52] = decode(maskShort(""));
        strings[53] = decode(maskShort(""));
        strings[54] = decode(maskShort(""));
        strings[55] = decode(maskShort(""));
        strings[56] = decode(maskShort(""));
        strings[57] = decode(maskShort(""));
        strings[58] = decode(maskShort(""));
        strings[59] = decode(maskShort(""));
        strings[60] = decode(maskShort(""));
        strings[61] = decode(maskShort(""));
        strings[62] = decode(maskShort(""));
        strings[63] = decode(maskShort(""));
        strings[64] = decode(maskShort(""));
        strings[65] = decode(maskShort(""));
        strings[66] = decode(maskShort(""));
        strings[67] = decode(maskShort(""));
        strings[68] = decode(maskShort(""));
        strings[69] = decode(maskShort(""));
        strings[70] = decode(maskShort(""));
        strings[71] = decode(maskShort(""));
        strings[72] = decode(maskShort(""));
        strings[73] = decode(maskShort(""));
        strings[74] = decode(maskShort(""));
        strings[75] = decode(maskShort(""));
        strings[76] = decode(maskShort(""));
        strings[77] = decode(maskShort(""));
        strings[78] = decode(maskShort(""));
        strings[79] = decode(maskShort(""));
        strings[80] = decode(maskShort(""));
        strings[81] = decode(maskShort(""));
        strings[82] = decode(maskShort(""));
        strings[83] = decode(maskShort(""));
        strings[84] = decode(maskShort(""));
        strings[85] = decode(maskShort(""));
        strings[86] = decode(maskShort(""));
        strings[87] = decode(maskShort(""));
        strings[88] = decode(maskShort(""));
        strings[89] = decode(maskShort(""));
        strings[90] = decode(maskShort(""));
        strings[91] = decode(maskShort(""));
        strings[92] = decode(maskShort(""));
        strings[93] = decode(maskShort(""));
        strings[94] = decode(maskShort(""));
        strings[95] = decode(maskShort(""));
        strings[96] = decode(maskShort(""));
        strings[97] = decode(maskShort(""));
        strings[98] = decode(maskShort(""));
        strings[99] = decode(maskShort(""));
        strings[100] = decode(maskShort(""));
        strings[101] = decode(maskShort(""));
        strings[102] = decode(maskShort(""));
        strings[103] = decode(maskShort(""));
        strings[104] = decode(maskShort(""));
        strings[105] = decode(maskShort(""));
        strings[106] = decode(maskShort(""));
        strings[107] = decode(maskShort(""));
        strings[108] = decode(maskShort(""));
        strings[109] = decode(maskShort(""));
        strings[110] = decode(maskShort(""));
        strings[111] = decode(maskShort(""));
        strings[112] = decode(maskShort(""));
        strings[113] = decode(maskShort(""));
        strings[114] = decode(maskShort(""));
        strings[115] = decode(maskShort(""));
        strings[116] = decode(maskShort(""));
        strings[117] = decode(maskShort(""));
        strings[118] = decode(maskShort(""));
        strings[119] = decode(maskShort(""));
        strings[120] = decode(maskShort(""));
        strings[121] = decode(maskShort(""));
        strings[122] = decode(maskShort(""));
        strings[123] = decode(maskShort(""));
        strings[124] = decode(maskShort(""));
        strings[125] = decode(maskShort(""));
        strings[126] = decode(maskShort(""));
        strings[127] = decode(maskShort(""));
        strings[128] = decode(maskShort(""));
        strings[129] = decode(maskShort(""));
        strings[130] = decode(maskShort(""));
        strings[131] = decode(maskShort(""));
    }
    
    /**
     * Null unless Debug.getInstance returns an instance; every trace call in the class is guarded
     * by a null check on this field, so tracing costs nothing when it is off.
     */
    private static Debug debug;
    private static String debugClassName;
    /**
     * Capacity in bytes for the clear-key scratch buffer and for the output buffers handed to the
     * native calls; it is fixed once, in the static block below.
     */
    private static final int bufferSize;
    /**
     * Created only when debug exists, and used only inside debug guards to print buffers as
     * Base64.
     */
    private static Base64Encoder base64;
    
    static {
        debug = Debug.getInstance(decode(maskShort("")));
        debugClassName = decode(maskShort(""));
        // The order matters here: base64 must be set whenever debug is non-null, because the
        // traces in encryptBlob, extractPublicKey and decodePublicKey dereference it without a
        // check of their own.
        base64 = (debug != null) ? new Base64Encoder() : null;
        final boolean is4096RNGLSupported = HardwareFeatures.getIs4096RNGLSupported();
        // Larger buffers are used when the hardware reports 4096 support, for example 3500 bytes
        // against 2500 otherwise.
        bufferSize = is4096RNGLSupported ? 3500 : 2500;
        
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC | 0x8000L, debugClassName, decode(maskShort("")),
                    HardwareFeatures.getICSFlevel() + decode(maskShort("")) +
                    is4096RNGLSupported);
        }
        
    }
    
    /**
     * Never called; the class offers only static methods.
     */
    private EcKeyCodec() {
    }
    
    /**
     * Builds a hardware key token from an EC key pair. The curve parameters come from the public
     * spec only, and the private spec supplies only S. The layout is built by hand, then wrapped
     * by encryptBlob. A failure to encode the point surfaces as a RuntimeException, and a nonzero
     * native return code surfaces as a JCECCARuntimeException from encryptBlob.
     */
    static byte[] wrapKey(ECPublicKeySpec pubKeySpec, ECPrivateKeySpec priKeySpec, ECHWKeyAttributes attributes) {
        if(debug != null) {
            Object[] args = {pubKeySpec, priKeySpec, attributes};
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[96], args);
        }
        
        // Both specs are dereferenced below, so a missing one is reported at once rather than
        // deeper in the layout code; attributes is not checked and is dereferenced at the switch.
        if (pubKeySpec == null || priKeySpec == null) {
            final NullPointerException ex = new NullPointerException(strings[97]);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[92], ex);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[86]);
            }
            throw ex;
        }
        
        // ISO-8859-1 maps each char to exactly one byte, so the rule bytes handed to the native
        // call match the rule string character for character.
        final Charset charSet = StandardCharsets.ISO_8859_1;
        // Passed unchanged to encryptBlob as the rule count for the native call.
        final hikmNativeInteger ruleCount = new hikmNativeInteger(2);
        // Scratch space for the clear-key record; the record must fit in bufferSize bytes, or an
        // arraycopy below throws.
        final byte[] rule = new byte[bufferSize];
        final hikmNativeInteger key_token_len = new hikmNativeInteger(0);
        final ECParameterSpec params = pubKeySpec.getParams();
        // The field size in bits, for example 256 for a 256-bit prime field, is written into the
        // second 2-byte slot of the record.
        final int bitSizeOfP = params.getCurve().getField().getFieldSize();
        // The curve OID is looked up from the parameters and then mapped to the curve type, whose
        // byte leads the record.
        final String oid = ECNamedCurve.getOid(params);
        final ECNamedCurve.CurveType curveType = ECNamedCurve.getCurveType(oid);
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[81], strings[93] +
                    oid + strings[83] + bitSizeOfP + strings[90] + curveType);
        }
        byte[] rules = null;
        // The key usage selects the rule string: usage 4 needs hardware encrypt/decrypt support
        // and throws InternalError without it, usage 3 has its own rules, and any other value
        // falls back to a choice made by ECHWKeyAttributes.DEFAULT_USAGE.
        switch (attributes.getKeyUsage()) {
            case 4:
                if (!HardwareFeatures.isEncryptDecryptSupported()) {
                    final InternalError ise = new InternalError(strings[84]);
                    if(debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[85], ise);
                        debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[88]);
                    }
                    throw ise;
                }
                rules = strings[82].getBytes(charSet);
                break;
            case 3:
                rules = strings[91].getBytes(charSet);
                break;
            default:
                // The default branch follows the class-wide default usage, so a change to that
                // constant changes which rules unlisted usages get.
                if (ECHWKeyAttributes.DEFAULT_USAGE == 3) {
                    rules = strings[80].getBytes(charSet);
                } else {
                    rules = strings[79].getBytes(charSet);
                }
        }
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[89], strings[98] +
                    new String(rules, charSet));
        }
        // offset tracks the write position in rule; after the four 2-byte headers it is 8, and D
        // starts there.
        int offset = 0;
        //Beginning with curve type
        final ByteBuffer bb = ByteBuffer.allocate(2);
        // ByteBuffer is big-endian by default, so getShort(0) yields curveType byte × 256 + 0, and
        // putShort writes it back out as the type byte followed by the zero filler.
        bb.put(curveType.toByte());
        //This is a filler
        bb.put((byte) 0);
        //write the curve type and filler as a 2-byte value
        putShort(bb.getShort(0), rule, offset);
        // Each header slot takes exactly 2 bytes, because putShort pads a one-byte value with a
        // leading zero.
        offset += 2;
        
        //follow it up with a 2-byte value for the bitsize of P
        putShort((short) bitSizeOfP, rule, offset);
        offset += 2;
        //Then follow it up with a 2-byte value describing the byte length of the D value (private key bytes)
        final byte[] d = stripLeadingZeros(priKeySpec.getS().toByteArray());
        putShort((short) d.length, rule, offset);
        offset += 2;
        //Then follow it up with a 2-byte value describing the byte length of the Q value (public key bytes)
        ECPoint pointQ = pubKeySpec.getW();
        // Stays null only if encodePoint throws, and that path rethrows, so encodedQ is set before
        // its length is written.
        byte[] encodedQ = null;
        try {
            encodedQ = ECParameters.encodePoint(pointQ, params.getCurve());
        } catch (IOException ex) {
            final RuntimeException re = new RuntimeException(strings[94], ex);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[95], ex);
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[78], re);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[77]);
            }
            throw re;
        }
        // The Q length goes in the fourth header slot, ahead of both data fields, so a reader can
        // split D from Q using the header alone.
        putShort((short) encodedQ.length, rule, offset);
        offset += 2;
        //Then follow it up with the bytes of D (private key bytes)
        System.arraycopy(d, 0, rule, offset, d.length);
        // With a 32-byte D and a 65-byte encoded Q, for example, D fills bytes 8..39 and Q fills
        // bytes 40..104, so the final offset is 105.
        offset += d.length;
        //Now, append the encoding of the public point Q.
        System.arraycopy(encodedQ, 0, rule, offset, encodedQ.length);
        offset += encodedQ.length;
        // The final offset is the record length; encryptBlob receives this same holder as the key
        // length for the native call.
        key_token_len.setValue(offset);
        // resize copies the first offset bytes into a new array and overwrites the whole rule
        // buffer with 0x20, so the clear record then exists only in inputTemp.
        final byte[] inputTemp = resize(rule, key_token_len.getValue());
        byte[] output = encryptBlob(rules, ruleCount, inputTemp, key_token_len);
        // inputTemp is overwritten with spaces once the token exists, so the clear private bytes
        // do not stay in this array.
        fill(inputTemp, (byte) 0x20);
        if(debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[87], output);
        }
        return output;
    }
    
    /**
     * Gets the public part of a key token through extractPublicKey and parses it at fixed offsets:
     * byte 16 is the curve type, bytes 18–19 a big-endian curve id, bytes 20–21 the point length,
     * and the encoded point starts at byte 22. The raw bytes are also stored in the returned key.
     */
    static ECPublicKey decodePublicKey(byte[] keyBlob) throws InvalidKeyException {
        if(debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, strings[34], keyBlob);
        }
        ECPoint pointQ = null;
        ECPublicKey ret = null;
        ECParameterSpec pSpec = null;
        // The native call can fail with a JCECCARuntimeException, which passes through this method
        // unchanged.
        final byte[] key = extractPublicKey(keyBlob);
        if (key[8] != (byte) 33 && key[9] != (byte) 0) {
            final InvalidKeyException ex = new InvalidKeyException(strings[20] + key[8] + strings[33] + key[9]);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[36], ex);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[24]);
            }
            throw ex;
        }
        // The curve type and the curve id taken together select the named curve parameters below.
        ECNamedCurve.CurveType curveType = ECNamedCurve.CurveType.fromByte(key[16]);
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[41], strings[30] + curveType);
        }
        final ByteBuffer bb = ByteBuffer.allocate(2);
        // The two bytes are put in order and read back big-endian, so bytes 0x00 and 0x17 give 23.
        bb.put(key[18]).put(key[19]);
        final short oidShort = bb.getShort(0);
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[28], strings[45] + oidShort);
        }
        final ByteBuffer bb2 = ByteBuffer.allocate(2);
        bb2.put(key[20]).put(key[21]);
        // This length decides how many bytes, starting at offset 22, are taken as the encoded
        // point.
        final short PLen = bb2.getShort(0);
        if(debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[44], strings[29] + PLen);
        }
        // A length larger than the bytes left after offset 22 makes the arraycopy throw.
        final byte[] pBytes = new byte[PLen];
        System.arraycopy(key, 22, pBytes, 0, pBytes.length);
        pSpec = ECNamedCurve.getParameterSpec(curveType, oidShort);
        // An unknown curve type and id pair yields no parameter spec, and that is reported as an
        // InvalidKeyException that names both values.
        if (pSpec == null) {
            final InvalidKeyException ex = new InvalidKeyException(strings[38] + curveType + strings[25] + oidShort);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[31], ex);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[39]);
            }
            throw ex;
        }
        try {
            // The point is decoded against the curve from pSpec, so a point that does not fit that
            // curve's encoding comes out as an InvalidKeyException.
            pointQ = ECParameters.decodePoint(pBytes, pSpec.getCurve());
        } catch (IOException ex) {
            final InvalidKeyException ike = new InvalidKeyException(strings[21], ex);
            if(debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[35], strings[26] + base64.encodeBuffer(pBytes));
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[23], ex);
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[40], ike);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[32]);
            }
            throw ike;
        }
        try {
            // A parameter spec that ECPublicKey rejects is also reported as an
            // InvalidKeyException, so callers see one checked exception type for any bad token.
            ret = new ECPublicKey(key, pointQ, pSpec);
        } catch (InvalidParameterSpecException ex) {
            final InvalidKeyException ike = new InvalidKeyException(strings[37], ex);
            if(debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[27], ex);
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[43], ike);
                debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[22]);
            }
            throw ike;
        }
        if(debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, strings[42], ret);
        }
        return ret;
    }
    
    /**
     * Passes the clear-key record and the rule array to CSNDPKBJ and returns the token it writes.
     * All optional parameters are passed as empty arrays with zero lengths. key_token starts at
     * bufferSize bytes, the native call sets key_token_len to the real size, and resize trims to
     * that size.
     */
    private static byte[] encryptBlob(byte[] rulesArray, hikmNativeInteger ruleCount, byte[] key, hikmNativeInteger keyLength) {
        if(debug != null) {
            Object[] args = {rulesArray, ruleCount, key.length, keyLength};
            debug.entry(8192L, debugClassName, strings[49], args);
        }
        final HIKM hikm = new HIKM();
        // Each of these empty arrays, together with the zero length holders below, is passed for a
        // parameter this call does not use.
        final byte[] initializationVector = new byte[0];
        final byte[] curve = new byte[0];
        final byte[] hashInfo = new byte[0];
        final byte[] out_csk_token = new byte[0];
        final byte[] out_csk_random = new byte[0];
        
        final byte[] modulus = new byte[0];
        final byte[] curve2 = new byte[0];
        final byte[] key_token = new byte[bufferSize];
        final hikmNativeInteger returnCode = new hikmNativeInteger(0);
        final hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        final hikmNativeInteger p1_len = new hikmNativeInteger(0);
        final hikmNativeInteger rules_len = new hikmNativeInteger(0);
        final hikmNativeInteger curve2_len = new hikmNativeInteger(0);
        final hikmNativeInteger mod_len = new hikmNativeInteger(0);
        final hikmNativeInteger initVector_len = new hikmNativeInteger(0);
        final hikmNativeInteger curve_len = new hikmNativeInteger(0);
        final hikmNativeInteger keyIdentifier_len = new hikmNativeInteger(0);
        // On entry this holds the capacity of key_token; the native call replaces it with the
        // length written, which drives the trim below.
        final hikmNativeInteger key_token_len = new hikmNativeInteger(bufferSize);
        // A clone, so the native call never touches the caller's rule array.
        final byte[] rulesCopy = rulesArray.clone();
        // The trace records only the key length, never the clear-key bytes.
        if (null != debug) {
            final String rulesString = "" + base64.encodeBuffer(rulesCopy);
            final String dtt = "" + base64.encodeBuffer(hashInfo);
            // only the length of the clear key value is traced
            final String keyInfo = "\n" + key.length;
            final String curveString = "" + base64.encodeBuffer(curve);
            debug.text(Debug.TYPE_FINEST, debugClassName, strings[75], strings[58] + returnCode.getValue() + strings[59] +
                    reasonCode.getValue() + strings[52] + ruleCount.getValue() + strings[47] + rulesString + strings[64] +
                    keyLength.getValue() + strings[51] + keyInfo + strings[69] + initVector_len.getValue() + strings[60] + curveString +
                    strings[73] + mod_len + strings[66] + dtt + strings[61] + key_token_len.getValue() + "\n");
        }
        try {
            // An IllegalArgumentException from the native layer is wrapped in a RuntimeException;
            // all other failures are reported through the return and reason codes.
            hikm.CSNDPKBJ(returnCode, reasonCode, keyIdentifier_len, out_csk_token,
                    ruleCount, rulesCopy, keyLength, key, initVector_len, curve, mod_len,
                    hashInfo, p1_len, initializationVector, curve_len, out_csk_random, rules_len, curve2, curve2_len,
                    modulus, key_token_len, key_token);
        } catch (IllegalArgumentException iae) {
            final RuntimeException rex = new RuntimeException(strings[55] + iae, iae);
            if(debug != null) {
                debug.exception(8192L, debugClassName, strings[76], iae);
                debug.exception(8192L, debugClassName, strings[74], rex);
                debug.exit(8192L, debugClassName, strings[62]);
            }
            throw rex;
        }
        if(debug != null) {
            debug.text(Debug.TYPE_FINE, debugClassName, strings[46], strings[56] + returnCode.getValue() +
                    strings[72] + reasonCode.getValue());
        }
        // The trim happens before the return code is checked, so on failure the output is already
        // cut to the length the native call reported, and the filled buffer has been overwritten.
        final byte[] ret = resize(key_token, key_token_len.getValue());
        if (null != debug) {
            final String retString = "" + base64.encodeBuffer(ret);
            debug.text(Debug.TYPE_FINEST, debugClassName, strings[67], strings[57] + returnCode.getValue() + strings[48] +
                    reasonCode.getValue() + strings[63] + key_token_len.getValue() + strings[54] + retString + "\n");
        }
        // Any nonzero return code is an error, and the exception carries both codes so a caller
        // can tell failures apart.
        if (returnCode.getValue() != 0) {
            final JCECCARuntimeException jcae = new JCECCARuntimeException(1, strings[53], strings[50] +
                    returnCode.getValue() + strings[68] + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());
            if(debug != null) {
                debug.exception(8192L, debugClassName, strings[71], jcae);
                debug.exit(8192L, debugClassName, strings[65]);
            }
            throw jcae;
        }
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[70], ret);
        }
        return ret;
    }
    
    /**
     * Calls CSNDPKXJ on a copy of a key token and returns the public key bytes that it writes into
     * a bufferSize-byte buffer, trimmed to the length it reports. The input token array is never
     * passed to native code, and the copy is overwritten with 0x20 only when the call succeeds.
     */
    private static byte[] extractPublicKey(byte[] keyBlob) {
        if(debug != null) {
            debug.entry(8192L, debugClassName, strings[113], keyBlob);
        }
        final HIKM hikm = new HIKM();
        final byte[] ksKeyTokenOut = new byte[0];
        final byte[] pkOut = new byte[0];
        final hikmNativeInteger returnCode = new hikmNativeInteger(0);
        final hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        final hikmNativeInteger kskeyId_len = new hikmNativeInteger(0);
        final hikmNativeInteger kt_len = new hikmNativeInteger(0);
        // The input length is passed beside the copied token in kt_val.
        final hikmNativeInteger pk_len = new hikmNativeInteger(keyBlob.length);
        final byte[] kt_val = keyBlob.clone();
        // The output buffer must be large enough for the returned public key, or the native call
        // reports an error through its codes.
        final byte[] pk_val = new byte[bufferSize];
        // On entry this holds the capacity of pk_val; afterwards it holds the length written,
        // which resize uses.
        final hikmNativeInteger pk_len2 = new hikmNativeInteger(pk_val.length);
        if (null != debug) {
            final String k1 = "" + base64.encodeBuffer(ksKeyTokenOut);
            final String pkOutString = "\n" + base64.encodeBuffer(pkOut);
            final String pk = "" + base64.encodeBuffer(kt_val);
            debug.text(Debug.TYPE_FINEST, debugClassName, strings[103], strings[125] + returnCode.getValue() +
                    strings[106] + reasonCode.getValue() + strings[110] + kskeyId_len.getValue() + strings[102] + k1 + strings[127] +
                    kt_len.getValue() + strings[99] + pkOutString + strings[128] + pk_len.getValue() + strings[107] + pk +
                    strings[112] + pk_len2.getValue() + "\n");
        }
        try {
            // The same parameter-order rules hold as for CSNDPKBJ: each length holder comes
            // directly before, or pairs with, the array it describes.
            hikm.CSNDPKXJ(returnCode, reasonCode, kskeyId_len, ksKeyTokenOut, kt_len, pkOut,
                    pk_len, kt_val, pk_len2, pk_val);
        } catch (IllegalArgumentException iae) {
            final RuntimeException rex = new RuntimeException(strings[119] + iae, iae);
            if(debug != null) {
                debug.exception(8192L, debugClassName, strings[131], iae);
                debug.exception(8192L, debugClassName, strings[129], rex);
                debug.exit(8192L, debugClassName, strings[116]);
            }
            throw rex;
        }
        if(debug != null) {
            debug.text(Debug.TYPE_FINE, debugClassName, strings[126], strings[121] + returnCode.getValue() +
                    strings[117] + reasonCode.getValue());
        }
        // The trim runs before the return code check, as in encryptBlob.
        final byte[] ret = resize(pk_val, pk_len2.getValue());
        if (null != debug) {
            final String k1 = "" + base64.encodeBuffer(ksKeyTokenOut);
            final String pkString = "\n" + base64.encodeBuffer(kt_val);
            final String p = "" + base64.encodeBuffer(ret);
            debug.text(Debug.TYPE_FINEST, debugClassName, strings[101], strings[105] + returnCode.getValue() +
                    strings[114] + reasonCode.getValue() + strings[108] + kskeyId_len.getValue() + strings[120] + k1 +
                    strings[115] + pk_len.getValue() + strings[118] + pkString + strings[104] + pk_len2.getValue() +
                    strings[124] + p + "\n");
        }
        // A nonzero code means pk_val was not set to a usable key, so nothing is returned.
        if (returnCode.getValue() != 0) {
            final JCECCARuntimeException jcae = new JCECCARuntimeException(1, strings[130], strings[123] +
                    returnCode.getValue() + strings[122] + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());
            if(debug != null) {
                debug.exception(8192L, debugClassName, strings[100], jcae);
                debug.exit(8192L, debugClassName, strings[111]);
            }
            throw jcae;
        }
        // Only the clone is overwritten; the caller's keyBlob is left as it was.
        fill(kt_val, (byte) 0x20);
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[109], ret);
        }
        return ret;
    }
    
    /**
     * Returns the first newsize bytes of in as a new array and overwrites all of in with 0x20. If
     * newsize is 0, in itself is returned unchanged and unfilled, so callers get back their own
     * buffer. For example, a 2500-byte buffer with newsize 105 gives a 105-byte copy and a
     * 2500-byte array of spaces.
     */
    private static byte[] resize(byte[] in, int newsize) {
        if(debug != null) {
            // buffers may hold clear key material, so only lengths are traced
            Object[] args = {in.length, newsize};
            debug.entry(8192L, debugClassName, strings[1], args);
        }
        // Only 0..in.length is accepted; a larger size would read past the input, and a negative
        // one cannot be an array length.
        if (newsize > in.length || newsize < 0) {
            final RuntimeException ex = new RuntimeException(strings[4] + in.length + strings[8] + newsize);
            if(debug != null) {
                debug.exception(8192L, debugClassName, strings[7], ex);
                debug.exit(8192L, debugClassName, strings[12]);
            }
            throw ex;
        }
        if (newsize == 0) {
            if(debug != null) {
                debug.text(8192L, debugClassName, strings[0], strings[11]);
                debug.exit(8192L, debugClassName, strings[3], Integer.valueOf(in.length));
            }
            return in;
        }
        final byte out[] = new byte[newsize];
        if(debug != null) {
            debug.text(8192L, debugClassName, strings[6], strings[9] + in.length);
        }
        System.arraycopy(in, 0, out, 0, newsize);
        if(debug != null) {
            debug.text(8192L, debugClassName, strings[5], strings[2] + out.length);
        }
        // The source is overwritten only after the copy, because the copy reads from it.
        fill(in, (byte) 0x20);
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[10], Integer.valueOf(out.length));
        }
        return out;
    }
    
    /**
     * Sets every byte of b to c; the trace logs only the length, never the contents.
     */
    private static void fill(byte[] b, byte c) {
        if(debug != null) {
            Object[] args = {b.length, c};
            debug.entry(8192L, debugClassName, strings[15], args);
        }
        for (int i = 0; i < b.length; i++) {
            b[i] = c;
        }
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[16]);
        }
    }
    
    /**
     * Writes v as two big-endian bytes at offset. BigInteger.toByteArray gives the minimal
     * two's-complement form, so 32 becomes one byte and gets a leading 0 (00 20), while 521 is
     * already two bytes (02 09).
     */
    private static void putShort(short v, byte[] out, int offset) {
        if(debug != null) {
            Object[] args = {v, out, offset};
            debug.entry(8192L, debugClassName, strings[13], args);
        }
        Short s = v;
        // The value is widened to BigInteger through its decimal text, which keeps the sign: a
        // short of 256 gives bytes 01 00.
        final BigInteger bi = new BigInteger(s.toString());
        // The incremented offset is a local copy, so the caller still moves its own offset by 2. A
        // one-byte form such as -1 (FF) is padded to 00 FF, not sign-extended.
        if (bi.toByteArray().length != 2) { // wrong size, so pad to 2 bytes
            out[offset] = 0;
            offset++;
        }
        // toByteArray is called three times here; each call returns a fresh array with the same
        // content.
        System.arraycopy(bi.toByteArray(), 0, out, offset, bi.toByteArray().length);
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[14]);
        }
    }
    
    /**
     * Removes leading zero bytes but always keeps at least one byte: 00 00 05 gives 05, 00 00
     * gives 00, and an input with no leading zero is returned as the same array.
     */
    private static byte[] stripLeadingZeros(byte[] in) {
        if(debug != null) {
            debug.entry(8192L, debugClassName, strings[17], Integer.valueOf(in.length));
        }
        int i;
        // The loop stops one short of the end, so an all-zero input keeps its last byte rather
        // than becoming empty.
        for (i = 0; i < in.length - 1; i++) {
            if (in[i] != 0) {
                break;
            }
        }
        // When nothing is stripped, the input is returned without copying, so the result may share
        // storage with the argument.
        if (i == 0) {
            if(debug != null) {
                debug.exit(8192L, debugClassName, strings[18], Integer.valueOf(in.length));
            }
            return in;
        }
        byte[] buffer = new byte[in.length - i];
        System.arraycopy(in, i, buffer, 0, buffer.length);
        if(debug != null) {
            debug.exit(8192L, debugClassName, strings[19], Integer.valueOf(buffer.length));
        }
        return buffer;
    }
    
    /**
     * Returns the chars of s as they are unless s has exactly one char; in that case the single
     * char is XORed with 0x4e before decode applies its own mask.
     */
    private static char[] maskShort(String s) {
        final char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            // The loop body runs once: any length other than 1 returns here, and for length 1 the
            // condition length == 0 is false, so control falls through.
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x4e;
        return chars;
    }
    
    // Undoes the rolling XOR mask of the string table
    private static String decode(char[] chars) {
        // Works in place on the char array it is given, so the caller's array ends up holding the
        // unmasked text.
        final int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key repeats with period 5 by position: positions 0, 5, 10 use 11, positions 1
            // and 4 use 78, position 2 uses 41 and position 3 uses 56.
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning makes equal decoded strings share one instance across the table.
        return new String(chars).intern();
    }
    
}
