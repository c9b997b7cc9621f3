/*
 * Holds the parameters of a password-based MAC: a salt, a one-way function algorithm, an iteration
 * count and a MAC algorithm, and serves them through the JCA AlgorithmParametersSpi contract.
 * Values come in either from a PBMParameterSpec or from a DER-encoded SEQUENCE, and both paths
 * finish in checkParams. checkParams requires a nonempty salt, a positive count, and one-way
 * function and MAC names that match fixed entries of the strings table. The four fields then feed
 * engineGetParameterSpec, engineGetEncoded and engineToString, so one engineInit form must succeed
 * first, because those methods call into the algorithm fields without null checks. A static
 * initializer fills the strings table used for every message, label and algorithm name, and sets
 * up the optional debug tracer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Provider-side parameter object; the instance is mutable and each successful engineInit call
 * replaces all four fields.
 */
public final class PBMParameters extends AlgorithmParametersSpi {
    /**
     * Salt bytes. From the spec path it is a clone of the array the spec returned; from the DER
     * path it is the array the octet-string reader produced. checkParams rejects null or zero
     * length.
     */
    private byte[] salt;

    /**
     * One-way function identifier; checkParams accepts it only when its name equals strings[8],
     * ignoring case.
     */
    private AlgorithmId oneWayFunction;

    /**
     * Iteration count, required to be at least 1 by checkParams; the DER path keeps only the low
     * 32 bits of the encoded integer.
     */
    private int iterationCount;

    /**
     * MAC algorithm identifier; checkParams accepts it only when its name equals strings[25],
     * ignoring case.
     */
    private AlgorithmId macAlgorithm;

    /**
     * Tracer set once in the static initializer; when it is null, every entry, exit, text and
     * exception trace in this class is skipped.
     */
    private static Debug debug;

    /**
     * Label passed as the component name on every trace call; it is assigned after debug in the
     * static initializer.
     */
    private static String debugName;

    @Override
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[62], paramSpec);
        }
        if (!(paramSpec instanceof PBMParameterSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[60], strings[59]);
            }
            throw new InvalidParameterSpecException(strings[58]);
        }
        // Cloning gives this object its own array, so later writes to the array the spec handed
        // back do not alter the stored salt.
        salt = ((PBMParameterSpec) paramSpec).getSalt().clone();
        oneWayFunction = ((PBMParameterSpec) paramSpec).getOwf();
        iterationCount = ((PBMParameterSpec) paramSpec).getIterationCount();
        macAlgorithm = ((PBMParameterSpec) paramSpec).getMac();
        // All four fields are already assigned when validation runs, so on an
        // InvalidParameterSpecException the object keeps the rejected values rather than its
        // earlier ones.
        checkParams();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[61]);
        }
    }

    /**
     * Validates salt, one-way function, iteration count and MAC algorithm.
     **/
    private void checkParams() throws InvalidParameterSpecException {
        // Checks run in a fixed order (salt, one-way function presence, its name, count, MAC
        // presence, its name), and the first failure throws, so a spec with several problems
        // reports only the earliest one.
        if (debug != null) {
            debug.entry(8192L, debugName, strings[2]);
        }
        // An empty array counts as missing: a zero-length salt fails here just like a null one.
        if ((salt == null) || (salt.length == 0)) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[24], strings[22]);
            }
            throw new InvalidParameterSpecException(strings[17]);
        }
        // The null test must come before the getName call below, which would otherwise fail on a
        // null identifier.
        if (oneWayFunction == null) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[19], strings[15]);
            }
            throw new InvalidParameterSpecException(strings[14]);
        }
        // Only the name is compared, not the full identifier with its parameters, and the match
        // ignores case, so exactly one one-way function name is accepted.
        String owfName = oneWayFunction.getName();
        if (!owfName.equalsIgnoreCase(strings[8])) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[6], strings[13] + owfName + strings[21]);
            }
            throw new InvalidParameterSpecException(strings[7] + owfName + strings[5]);
        }
        // Zero and negatives are rejected. Example: a DER integer of 2147483648 becomes
        // -2147483648 after intValue in the decoding path and fails here with the count placed in
        // the message.
        if (iterationCount < 1) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[16], strings[12] + iterationCount + "");
            }
            throw new InvalidParameterSpecException(strings[18] + iterationCount + "");
        }
        // Same ordering reason as the one-way function: presence is checked before getName is
        // called.
        if (macAlgorithm == null) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[20], strings[3]);
            }
            throw new InvalidParameterSpecException(strings[23]);
        }
        String macName = macAlgorithm.getName();
        // As with the one-way function, a single MAC name from the table is accepted, compared
        // without regard to case.
        if (!macName.equalsIgnoreCase(strings[25])) {
            if (debug != null) {
                debug.text(8192L, debugName, strings[1], strings[11] + macName + strings[4]);
            }
            throw new InvalidParameterSpecException(strings[9] + macName + strings[10]);
        }
        if (debug != null) {
            debug.exit(8192L, debugName, strings[0]);
        }
    }

    /**
     * Decodes SEQUENCE { OCTET STRING salt, AlgorithmIdentifier owf, INTEGER count,
     * AlgorithmIdentifier mac } in exactly that order, with nothing after the MAC, the same layout
     * engineGetEncoded writes. Fields are assigned one by one as they are read, so a failure part
     * way leaves the earlier fields replaced and the later ones unchanged.
     */
    @Override
    protected void engineInit(byte[] codedParams) throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[36], codedParams);
        }
        try {
            // Parsing the outer value can itself throw IOException on malformed bytes before any
            // of the checks below.
            DerValue val = new DerValue(codedParams);
            // Only a SEQUENCE tag is accepted; any other outer type is rejected before its
            // contents are read.
            if (val.getTag() != DerValue.tag_Sequence) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[43], strings[34]);
                }
                throw new IOException(strings[28]);
            }
            // Rewinds the content stream to its first byte so the element reads below start from
            // the salt.
            val.getData().reset();
            // Each available() test before a read turns a truncated sequence into a specific
            // IOException naming the missing element, instead of a generic read failure. An empty
            // SEQUENCE fails here.
            if (val.getData().available() == 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[37], strings[32]);
                }
                throw new IOException(strings[27]);
            }
            salt = val.getData().getOctetString();
            if (val.getData().available() == 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[44], strings[35]);
                }
                throw new IOException(strings[49]);
            }
            // AlgorithmId.parse reads the full AlgorithmIdentifier, including any parameters, and
            // consumes it from the stream.
            oneWayFunction = AlgorithmId.parse(val.getData().getDerValue());
            if (val.getData().available() == 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[45], strings[39]);
                }
                throw new IOException(strings[47]);
            }
            // intValue keeps only the low 32 bits, so an oversized count can wrap to a negative or
            // small value; checkParams then rejects values below 1.
            iterationCount = val.getData().getInteger().intValue();
            if (val.getData().available() == 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[42], strings[41]);
                }
                throw new IOException(strings[48]);
            }
            // The MAC identifier is the last element; there is no availability check after it
            // because the following test demands that the stream be exhausted.
            macAlgorithm = AlgorithmId.parse(val.getData().getDerValue());
            // Trailing data after the MAC makes the whole encoding invalid, which keeps the
            // accepted layout to exactly four elements.
            if (val.getData().available() != 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[29], strings[38]);
                }
                throw new IOException(strings[40]);
            }
            // This overload declares only IOException, so validation failures are rethrown as
            // IOException with the original exception's text appended to the message.
            try {
                checkParams();
            } catch (InvalidParameterSpecException exc) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, strings[33], exc);
                }
                throw new IOException(strings[26] + exc);
            }
        } catch (NumberFormatException nfe) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[46], nfe);
            }
            throw new IOException(strings[31]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[30]);
        }
    }

    /**
     * The decoding-method name is ignored; every format is handled as the DER layout of the
     * single-argument form.
     */
    @Override
    protected void engineInit(byte[] codedParams, String decodingMethod) throws IOException {
        engineInit(codedParams);
    }

    /**
     * Returns a new PBMParameterSpec built from the current fields, but only when the requested
     * class is the class named by strings[70] or a subtype of it. A failed class lookup and any
     * other requested class both end in InvalidParameterSpecException.
     */
    @Override
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[66], paramSpec);
        }
        Class pbmParamSpecClass = null;
        try {
            // The class is resolved by name from the table at each call rather than referenced
            // directly; a lookup failure is turned into InvalidParameterSpecException carrying the
            // cause's message.
            pbmParamSpecClass = Class.forName(strings[70]);
        } catch (ClassNotFoundException cnfe) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[68], cnfe);
            }
            throw new InvalidParameterSpecException(strings[67] + cnfe.getMessage());
        }
        // isAssignableFrom holds when the requested class is the loaded class itself or extends or
        // implements it, so a superclass such as AlgorithmParameterSpec is refused.
        if (!pbmParamSpecClass.isAssignableFrom(paramSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[63], strings[65]);
            }
            throw new InvalidParameterSpecException(strings[69]);
        }
        // The stored salt array is handed to the constructor without a clone here, unlike the
        // clone taken in the spec-based engineInit.
        PBMParameterSpec pbmParams = new PBMParameterSpec(salt, oneWayFunction, iterationCount, macAlgorithm);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[64], pbmParams);
        }
        return pbmParams;
    }

    /**
     * Produces the DER SEQUENCE that engineInit(byte[]) reads back: salt, one-way function, count,
     * MAC. Calling it before a successful init reaches the algorithm fields while they are still
     * null.
     */
    @Override
    protected byte[] engineGetEncoded() throws IOException {
        // out receives the final tagged SEQUENCE, while tmpout collects the four elements that
        // become its contents.
        DerOutputStream out = new DerOutputStream();
        DerOutputStream tmpout = new DerOutputStream();
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[50]);
        }
        // The write order here must match the read order in engineInit(byte[]); swapping any two
        // elements would make the output fail to decode.
        tmpout.putOctetString(salt);
        oneWayFunction.encode(tmpout);
        // The count is written as a DER INTEGER through BigInteger, so validated positive values
        // round-trip exactly.
        tmpout.putInteger(BigInteger.valueOf(iterationCount));
        macAlgorithm.encode(tmpout);
        // Wraps the collected contents with the SEQUENCE tag and the correct length prefix.
        out.write(DerValue.tag_Sequence, tmpout);
        byte[] encoded = out.toByteArray();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[51], encoded);
        }
        return encoded;
    }

    /**
     * The encoding-method name is ignored; the DER form is always returned.
     */
    @Override
    protected byte[] engineGetEncoded(String encodingMethod) throws IOException {
        return engineGetEncoded();
    }

    /**
     * Builds a readable description from table labels: the Base64 text of the salt, then the
     * one-way function, the count and the MAC, each added through its own toString. Like
     * engineGetEncoded, it needs a prior successful init.
     */
    @Override
    protected String engineToString() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[56]);
        }
        String text = strings[54];
        // The salt is shown in Base64 rather than as raw bytes, which keeps arbitrary salt values
        // printable.
        Base64Encoder encoder = new Base64Encoder();
        text += encoder.encodeBuffer(salt);
        text += "";
        text += strings[53];
        text += oneWayFunction.toString();
        text += "";
        // The count is the only part that ends with an explicit line break; the other parts rely
        // on what their labels and toString results contain.
        text += strings[52] + iterationCount + "\n";
        text += strings[57];
        text += macAlgorithm.toString();
        text += "";
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[55], text);
        }
        return text;
    }

    /**
     * Seventy-one decoded strings, filled once during class initialization and read by index
     * everywhere: messages, trace labels, the accepted one-way function and MAC names, and the
     * class name used in engineGetParameterSpec.
     */
    private static final String[] strings;
    
    // Decodes the string table, then sets up debug tracing.
    static {
        // Seventy-one slots, indices 0 through 70, which matches the highest index read anywhere
        // in the class.
        String[] table = new String[71];
        // tableRef is the array currently being filled; each state transition resets it to table,
        // so every entry lands in the same array.
        String[] tableRef = table;
        int index = 0;
        String buffer = "";
        // state -1 marks the first pass; it falls to the default branch of the dispatch, which
        // stores slot 0 and moves to state 0.
        int state = -1;
        l1: while (true) {
            // prevState keeps the state this pass started in, because the dispatch after decoding
            // must act on that value and not on any later one.
            int prevState = state;
            char[] chars = buffer.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] chars1 = chars;
            int needsDecode;
            // needsDecode selects the inner step: 0 runs the character-transform loop, and 1 goes
            // to the end-of-buffer test and the dispatch that stores the string.
            if (len == 1) {
                needsDecode = 0;
            } else {
                needsDecode = 1;
            }
            while (true) {
                // Transform step: each character is replaced by itself XORed with a key chosen by
                // its position modulo 5, so the five keys repeat in a cycle along the buffer.
                if (needsDecode == 0) {
                    char[] chars2 = chars1;
                    int k = pos;
                    while (true) {
                        char ch = chars2[k];
                        int key;
                        // Example of the cycle: positions 0 and 5 both use the case 0 key, and
                        // positions 4 and 9 both use the default key.
                        switch (pos % 5) {
                        case 0:
                            key = 51;
                            break;
                        case 1:
                            key = 114;
                            break;
                        case 2:
                            key = 8;
                            break;
                        case 3:
                            key = 40;
                            break;
                        default:
                            key = 109;
                            break;
                        }
                        // XOR is its own inverse, so applying the same key to a character a second
                        // time would restore its earlier value.
                        chars2[k] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        chars2 = chars1;
                        k = end;
                    }
                    // After transforming, control returns to the end test instead of looping again
                    // by itself.
                    needsDecode = 1;
                    continue;
                }
                // Once the position reaches the buffer length, the buffer is finished and becomes
                // a table entry.
                if ((end = end) <= pos) {
                    // Interning makes equal decoded strings share one instance across the class
                    // and the runtime string pool.
                    String str = new String(chars1).intern();
                    int k = end;
                    // Each case n stores the finished string at the current index, then prepares
                    // index n + 2 and state n + 1, so slots fill strictly in order 0, 1, 2 and so
                    // on up to 70.
                    switch (prevState) {
                    case 0:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 2;
                        buffer = "";
                        state = 1;
                        continue l1;
                    case 1:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 3;
                        buffer = "";
                        state = 2;
                        continue l1;
                    case 2:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 4;
                        buffer = "";
                        state = 3;
                        continue l1;
                    case 3:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 5;
                        buffer = "";
                        state = 4;
                        continue l1;
                    case 4:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 6;
                        buffer = "";
                        state = 5;
                        continue l1;
                    case 5:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 7;
                        buffer = "";
                        state = 6;
                        continue l1;
                    case 6:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 8;
                        buffer = "";
                        state = 7;
                        continue l1;
                    case 7:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 9;
                        buffer = "";
                        state = 8;
                        continue l1;
                    case 8:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 10;
                        buffer = "";
                        state = 9;
                        continue l1;
                    case 9:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 11;
                        buffer = "";
                        state = 10;
                        continue l1;
                    case 10:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 12;
                        buffer = "";
                        state = 11;
                        continue l1;
                    case 11:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 13;
                        buffer = "";
                        state = 12;
                        continue l1;
                    case 12:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 14;
                        buffer = "";
                        state = 13;
                        continue l1;
                    case 13:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 15;
                        buffer = "";
                        state = 14;
                        continue l1;
                    case 14:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 16;
                        buffer = "";
                        state = 15;
                        continue l1;
                    case 15:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 17;
                        buffer = "";
                        state = 16;
                        continue l1;
                    case 16:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 18;
                        buffer = "";
                        state = 17;
                        continue l1;
                    case 17:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 19;
                        buffer = "";
                        state = 18;
                        continue l1;
                    case 18:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 20;
                        buffer = "";
                        state = 19;
                        continue l1;
                    case 19:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 21;
                        buffer = "";
                        state = 20;
                        continue l1;
                    case 20:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 22;
                        buffer = "";
                        state = 21;
                        continue l1;
                    case 21:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 23;
                        buffer = "";
                        state = 22;
                        continue l1;
                    case 22:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 24;
                        buffer = "";
                        state = 23;
                        continue l1;
                    case 23:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 25;
                        buffer = "";
                        state = 24;
                        continue l1;
                    case 24:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 26;
                        buffer = "";
                        state = 25;
                        continue l1;
                    case 25:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 27;
                        buffer = "";
                        state = 26;
                        continue l1;
                    case 26:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 28;
                        buffer = "";
                        state = 27;
                        continue l1;
                    case 27:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 29;
                        buffer = "";
                        state = 28;
                        continue l1;
                    case 28:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 30;
                        buffer = "";
                        state = 29;
                        continue l1;
                    case 29:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 31;
                        buffer = "";
                        state = 30;
                        continue l1;
                    case 30:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 32;
                        buffer = "";
                        state = 31;
                        continue l1;
                    case 31:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 33;
                        buffer = "";
                        state = 32;
                        continue l1;
                    case 32:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 34;
                        buffer = "";
                        state = 33;
                        continue l1;
                    case 33:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 35;
                        buffer = "";
                        state = 34;
                        continue l1;
                    case 34:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 36;
                        buffer = "";
                        state = 35;
                        continue l1;
                    case 35:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 37;
                        buffer = "";
                        state = 36;
                        continue l1;
                    case 36:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 38;
                        buffer = "";
                        state = 37;
                        continue l1;
                    case 37:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 39;
                        buffer = "";
                        state = 38;
                        continue l1;
                    case 38:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 40;
                        buffer = "";
                        state = 39;
                        continue l1;
                    case 39:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 41;
                        buffer = "";
                        state = 40;
                        continue l1;
                    case 40:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 42;
                        buffer = "";
                        state = 41;
                        continue l1;
                    case 41:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 43;
                        buffer = "";
                        state = 42;
                        continue l1;
                    case 42:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 44;
                        buffer = "";
                        state = 43;
                        continue l1;
                    case 43:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 45;
                        buffer = "";
                        state = 44;
                        continue l1;
                    case 44:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 46;
                        buffer = "";
                        state = 45;
                        continue l1;
                    case 45:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 47;
                        buffer = "";
                        state = 46;
                        continue l1;
                    case 46:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 48;
                        buffer = "";
                        state = 47;
                        continue l1;
                    case 47:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 49;
                        buffer = "";
                        state = 48;
                        continue l1;
                    case 48:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 50;
                        buffer = "";
                        state = 49;
                        continue l1;
                    case 49:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 51;
                        buffer = "";
                        state = 50;
                        continue l1;
                    case 50:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 52;
                        buffer = "";
                        state = 51;
                        continue l1;
                    case 51:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 53;
                        buffer = "";
                        state = 52;
                        continue l1;
                    case 52:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 54;
                        buffer = "";
                        state = 53;
                        continue l1;
                    case 53:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 55;
                        buffer = "";
                        state = 54;
                        continue l1;
                    case 54:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 56;
                        buffer = "";
                        state = 55;
                        continue l1;
                    case 55:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 57;
                        buffer = "";
                        state = 56;
                        continue l1;
                    case 56:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 58;
                        buffer = "";
                        state = 57;
                        continue l1;
                    case 57:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 59;
                        buffer = "";
                        state = 58;
                        continue l1;
                    case 58:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 60;
                        buffer = "";
                        state = 59;
                        continue l1;
                    case 59:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 61;
                        buffer = "";
                        state = 60;
                        continue l1;
                    case 60:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 62;
                        buffer = "";
                        state = 61;
                        continue l1;
                    case 61:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 63;
                        buffer = "";
                        state = 62;
                        continue l1;
                    case 62:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 64;
                        buffer = "";
                        state = 63;
                        continue l1;
                    case 63:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 65;
                        buffer = "";
                        state = 64;
                        continue l1;
                    case 64:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 66;
                        buffer = "";
                        state = 65;
                        continue l1;
                    case 65:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 67;
                        buffer = "";
                        state = 66;
                        continue l1;
                    case 66:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 68;
                        buffer = "";
                        state = 67;
                        continue l1;
                    case 67:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 69;
                        buffer = "";
                        state = 68;
                        continue l1;
                    case 68:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 70;
                        buffer = "";
                        state = 69;
                        continue l1;
                    // The last case stores slot 70, the final one, and only then publishes the
                    // complete table to strings, so no other method can see a partly filled table.
                    case 69:
                        tableRef[index] = str;
                        strings = table;
                        String buffer2 = "";
                        int state2 = -1;
                        // A second loop with the same structure produces two more strings: its
                        // first pass, in state -1, builds the tracer, and its second pass, in
                        // state 0, sets debugName.
                        l5: while (true) {
                            int prevState2 = state2;
                            char[] chars3 = buffer2.toCharArray();
                            int len2 = chars3.length;
                            int pos2 = 0;
                            int end2 = len2;
                            char[] chars4 = chars3;
                            int needsDecode2;
                            // Same selection as in the outer loop: 0 sends the buffer through the
                            // transform, and 1 goes to the end test.
                            if (len2 == 1) {
                                needsDecode2 = 0;
                            } else {
                                needsDecode2 = 1;
                            }
                            while (true) {
                                if (needsDecode2 == 0) {
                                    char[] chars5 = chars4;
                                    int k2 = pos2;
                                    while (true) {
                                        char ch2 = chars5[k2];
                                        int key2;
                                        // The same five-key cycle as the table loop, so both loops
                                        // transform characters identically.
                                        switch (pos2 % 5) {
                                        case 0:
                                            key2 = 51;
                                            break;
                                        case 1:
                                            key2 = 114;
                                            break;
                                        case 2:
                                            key2 = 8;
                                            break;
                                        case 3:
                                            key2 = 40;
                                            break;
                                        default:
                                            key2 = 109;
                                            break;
                                        }
                                        chars5[k2] = (char) (ch2 ^ key2);
                                        pos2++;
                                        if ((end2 = end2) != 0) {
                                            break;
                                        }
                                        chars5 = chars4;
                                        k2 = end2;
                                    }
                                    needsDecode2 = 1;
                                    continue;
                                }
                                // When the second buffer is finished, the state at the start of
                                // the pass decides which static field receives it.
                                if ((end2 = end2) <= pos2) {
                                    String str2 = new String(chars4).intern();
                                    int k2 = end2;
                                    switch (prevState2) {
                                    case 0:
                                        // Setting debugName is the last step; break l1 leaves the
                                        // outer loop and ends the static initializer.
                                        debugName = str2;
                                        break l1;
                                    default:
                                        // Debug.getInstance may return null, which leaves all
                                        // tracing in the class turned off; the loop then continues
                                        // with state 0 to produce debugName.
                                        debug = Debug.getInstance(str2);
                                        buffer2 = "";
                                        state2 = 0;
                                        continue l5;
                                    }
                                }
                                needsDecode2 = 0;
                            }
                        }
                    // Reached only on the first outer pass (state -1); it stores slot 0 and starts
                    // the numbered sequence with index 1 and state 0.
                    default:
                        tableRef[index] = str;
                        tableRef = table;
                        index = 1;
                        buffer = "";
                        state = 0;
                        continue l1;
                    }
                }
                // When the end test does not yet hold, the next inner step goes back to the
                // transform loop.
                needsDecode = 0;
            }
        }
    }
}
