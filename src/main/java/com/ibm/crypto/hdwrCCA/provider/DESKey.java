/*
 * Holds a DES secret key in one of three forms, chosen by a type string: eight raw key bytes, an
 * opaque token, or a label naming a stored entry. The constructors check the type, fill the
 * matching array field and leave the others null. getFormat, getEncoded, equals, readObject and
 * finalize later read the type, or which field is set, to decide which array to use. Accessors
 * hand out copies of the stored arrays. A static initializer decodes a table of constant strings
 * used for type names, exception messages and trace text, and sets up the tracer and class name
 * that each method reports its entry and exit to when tracing is on.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * Implementing SecretKey makes instances usable wherever a javax.crypto key is expected, and
 * because Key extends Serializable they can be written to object streams, which readObject below
 * handles.
 */
public class DESKey implements SecretKey {
    /**
     * Pins the serialization identity, so a stream written by one copy of this class reads back
     * into another copy with the same fields.
     */
    static final long serialVersionUID = 3275551846378258804L;

    /**
     * Selects which of key, icsfToken or ckdsLabel holds the material; it is always compared to
     * table entries with equals, and it is also what getFormat returns.
     */
    private String keyType;
    
    /**
     * Raw form: exactly 8 bytes when set, held in a fresh array that the constructors copy into,
     * so no caller shares it.
     */
    private byte[] key;
    /**
     * Token form: a clone of the caller's non-empty array, set only by the typed constructor or
     * restored by readObject.
     */
    private byte[] icsfToken;
    /**
     * Label form: a clone of the caller's non-empty array, which getLabel and deleteCKDSEntry hand
     * on as a copy.
     */
    private byte[] ckdsLabel;
    /**
     * Tracer obtained once in the static initializer; while it is null, every guarded trace call
     * below is skipped and only the key logic runs.
     */
    private static Debug debug;
    /**
     * Name passed as the class argument of every trace call; set by the second decoding loop in
     * the static initializer.
     */
    private static String className;
    /**
     * Table of 78 decoded constants that methods index directly, so each index used below must
     * match the slot the initializer fills.
     */
    private static final String[] strings;
    static {
        // Decodes the table of trace names and messages, then the debug name and the class name.
        String[] decoded = new String[78];
        String source = "";
        String[] target = decoded;
        int index = 0;
        // Starting at -1 sends the first pass to the default branch, which fills index 0; each
        // case k then fills index k+1, so case 76 fills the last slot, 77.
        int step = -1;
        // Each pass decodes one source string and the switch stores it and prepares the next; the
        // label lets case 76 leave both the switch and this loop at once.
        table:
        while (true) {
            char[] chars = source.toCharArray();
            // For a one-character source this flag lets the body run for position 0 on the first
            // pass; it is cleared after the first character, so longer sources are bounded only by
            // the length test.
            boolean unchecked = chars.length == 1;
            for (int position = 0, length = chars.length; unchecked || position < length; position++) {
                int mask;
                // The mask cycles every five characters: positions 0 to 3 use 100, 91, 109 and 125
                // and position 4 falls to the default 3; for example position 7 gives 7 % 5 = 2,
                // so mask 109.
                switch (position % 5) {
                    default:
                        mask = 3; break;
                    case 0:
                        mask = 100; break;
                    case 1:
                        mask = 91; break;
                    case 2:
                        mask = 109; break;
                    case 3:
                        mask = 125; break;
                }
                // XOR with the same mask is its own inverse, so this restores the stored
                // character; the int result is narrowed back to char.
                chars[position] = (char) (chars[position] ^ mask);
                unchecked = false;
            }
            // Interning makes the decoded value the pooled instance for its contents; the methods
            // below still compare type strings with equals, so nothing depends on identity.
            String value = new String(chars).intern();
            // The chain is fixed: every branch stores the value at the current index, then sets
            // the next index, source and step, so slot order depends only on this sequence and not
            // on the decoded text.
            switch (step) {
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    source = "";
                    step = 0;
                    break;
                case 0:
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    source = "";
                    step = 1;
                    break;
                case 1:
                    target[index] = value;
                    target = decoded;
                    index = 3;
                    source = "";
                    step = 2;
                    break;
                case 2:
                    target[index] = value;
                    target = decoded;
                    index = 4;
                    source = "";
                    step = 3;
                    break;
                case 3:
                    target[index] = value;
                    target = decoded;
                    index = 5;
                    source = "";
                    step = 4;
                    break;
                case 4:
                    target[index] = value;
                    target = decoded;
                    index = 6;
                    source = "";
                    step = 5;
                    break;
                case 5:
                    target[index] = value;
                    target = decoded;
                    index = 7;
                    source = "";
                    step = 6;
                    break;
                case 6:
                    target[index] = value;
                    target = decoded;
                    index = 8;
                    source = "";
                    step = 7;
                    break;
                case 7:
                    target[index] = value;
                    target = decoded;
                    index = 9;
                    source = "";
                    step = 8;
                    break;
                case 8:
                    target[index] = value;
                    target = decoded;
                    index = 10;
                    source = "";
                    step = 9;
                    break;
                case 9:
                    target[index] = value;
                    target = decoded;
                    index = 11;
                    source = "";
                    step = 10;
                    break;
                case 10:
                    target[index] = value;
                    target = decoded;
                    index = 12;
                    source = "";
                    step = 11;
                    break;
                case 11:
                    target[index] = value;
                    target = decoded;
                    index = 13;
                    source = "";
                    step = 12;
                    break;
                case 12:
                    target[index] = value;
                    target = decoded;
                    index = 14;
                    source = "";
                    step = 13;
                    break;
                case 13:
                    target[index] = value;
                    target = decoded;
                    index = 15;
                    source = "";
                    step = 14;
                    break;
                case 14:
                    target[index] = value;
                    target = decoded;
                    index = 16;
                    source = "";
                    step = 15;
                    break;
                case 15:
                    target[index] = value;
                    target = decoded;
                    index = 17;
                    source = "";
                    step = 16;
                    break;
                case 16:
                    target[index] = value;
                    target = decoded;
                    index = 18;
                    source = "";
                    step = 17;
                    break;
                case 17:
                    target[index] = value;
                    target = decoded;
                    index = 19;
                    source = "";
                    step = 18;
                    break;
                case 18:
                    target[index] = value;
                    target = decoded;
                    index = 20;
                    source = "";
                    step = 19;
                    break;
                case 19:
                    target[index] = value;
                    target = decoded;
                    index = 21;
                    source = "";
                    step = 20;
                    break;
                case 20:
                    target[index] = value;
                    target = decoded;
                    index = 22;
                    source = "";
                    step = 21;
                    break;
                case 21:
                    target[index] = value;
                    target = decoded;
                    index = 23;
                    source = "";
                    step = 22;
                    break;
                case 22:
                    target[index] = value;
                    target = decoded;
                    index = 24;
                    source = "";
                    step = 23;
                    break;
                case 23:
                    target[index] = value;
                    target = decoded;
                    index = 25;
                    source = "";
                    step = 24;
                    break;
                case 24:
                    target[index] = value;
                    target = decoded;
                    index = 26;
                    source = "";
                    step = 25;
                    break;
                case 25:
                    target[index] = value;
                    target = decoded;
                    index = 27;
                    source = "";
                    step = 26;
                    break;
                case 26:
                    target[index] = value;
                    target = decoded;
                    index = 28;
                    source = "";
                    step = 27;
                    break;
                case 27:
                    target[index] = value;
                    target = decoded;
                    index = 29;
                    source = "";
                    step = 28;
                    break;
                case 28:
                    target[index] = value;
                    target = decoded;
                    index = 30;
                    source = "";
                    step = 29;
                    break;
                case 29:
                    target[index] = value;
                    target = decoded;
                    index = 31;
                    source = "";
                    step = 30;
                    break;
                case 30:
                    target[index] = value;
                    target = decoded;
                    index = 32;
                    source = "";
                    step = 31;
                    break;
                case 31:
                    target[index] = value;
                    target = decoded;
                    index = 33;
                    source = "";
                    step = 32;
                    break;
                case 32:
                    target[index] = value;
                    target = decoded;
                    index = 34;
                    source = "";
                    step = 33;
                    break;
                case 33:
                    target[index] = value;
                    target = decoded;
                    index = 35;
                    source = "";
                    step = 34;
                    break;
                case 34:
                    target[index] = value;
                    target = decoded;
                    index = 36;
                    source = "";
                    step = 35;
                    break;
                case 35:
                    target[index] = value;
                    target = decoded;
                    index = 37;
                    source = "";
                    step = 36;
                    break;
                case 36:
                    target[index] = value;
                    target = decoded;
                    index = 38;
                    source = "";
                    step = 37;
                    break;
                case 37:
                    target[index] = value;
                    target = decoded;
                    index = 39;
                    source = "";
                    step = 38;
                    break;
                case 38:
                    target[index] = value;
                    target = decoded;
                    index = 40;
                    source = "";
                    step = 39;
                    break;
                case 39:
                    target[index] = value;
                    target = decoded;
                    index = 41;
                    source = "";
                    step = 40;
                    break;
                case 40:
                    target[index] = value;
                    target = decoded;
                    index = 42;
                    source = "";
                    step = 41;
                    break;
                case 41:
                    target[index] = value;
                    target = decoded;
                    index = 43;
                    source = "";
                    step = 42;
                    break;
                case 42:
                    target[index] = value;
                    target = decoded;
                    index = 44;
                    source = "";
                    step = 43;
                    break;
                case 43:
                    target[index] = value;
                    target = decoded;
                    index = 45;
                    source = "";
                    step = 44;
                    break;
                case 44:
                    target[index] = value;
                    target = decoded;
                    index = 46;
                    source = "";
                    step = 45;
                    break;
                case 45:
                    target[index] = value;
                    target = decoded;
                    index = 47;
                    source = "";
                    step = 46;
                    break;
                case 46:
                    target[index] = value;
                    target = decoded;
                    index = 48;
                    source = "";
                    step = 47;
                    break;
                case 47:
                    target[index] = value;
                    target = decoded;
                    index = 49;
                    source = "";
                    step = 48;
                    break;
                case 48:
                    target[index] = value;
                    target = decoded;
                    index = 50;
                    source = "";
                    step = 49;
                    break;
                case 49:
                    target[index] = value;
                    target = decoded;
                    index = 51;
                    source = "";
                    step = 50;
                    break;
                case 50:
                    target[index] = value;
                    target = decoded;
                    index = 52;
                    source = "";
                    step = 51;
                    break;
                case 51:
                    target[index] = value;
                    target = decoded;
                    index = 53;
                    source = "";
                    step = 52;
                    break;
                case 52:
                    target[index] = value;
                    target = decoded;
                    index = 54;
                    source = "";
                    step = 53;
                    break;
                case 53:
                    target[index] = value;
                    target = decoded;
                    index = 55;
                    source = "";
                    step = 54;
                    break;
                case 54:
                    target[index] = value;
                    target = decoded;
                    index = 56;
                    source = "";
                    step = 55;
                    break;
                case 55:
                    target[index] = value;
                    target = decoded;
                    index = 57;
                    source = "";
                    step = 56;
                    break;
                case 56:
                    target[index] = value;
                    target = decoded;
                    index = 58;
                    source = "";
                    step = 57;
                    break;
                case 57:
                    target[index] = value;
                    target = decoded;
                    index = 59;
                    source = "";
                    step = 58;
                    break;
                case 58:
                    target[index] = value;
                    target = decoded;
                    index = 60;
                    source = "";
                    step = 59;
                    break;
                case 59:
                    target[index] = value;
                    target = decoded;
                    index = 61;
                    source = "";
                    step = 60;
                    break;
                case 60:
                    target[index] = value;
                    target = decoded;
                    index = 62;
                    source = "";
                    step = 61;
                    break;
                case 61:
                    target[index] = value;
                    target = decoded;
                    index = 63;
                    source = "";
                    step = 62;
                    break;
                case 62:
                    target[index] = value;
                    target = decoded;
                    index = 64;
                    source = "";
                    step = 63;
                    break;
                case 63:
                    target[index] = value;
                    target = decoded;
                    index = 65;
                    source = "";
                    step = 64;
                    break;
                case 64:
                    target[index] = value;
                    target = decoded;
                    index = 66;
                    source = "";
                    step = 65;
                    break;
                case 65:
                    target[index] = value;
                    target = decoded;
                    index = 67;
                    source = "";
                    step = 66;
                    break;
                case 66:
                    target[index] = value;
                    target = decoded;
                    index = 68;
                    source = "";
                    step = 67;
                    break;
                case 67:
                    target[index] = value;
                    target = decoded;
                    index = 69;
                    source = "";
                    step = 68;
                    break;
                case 68:
                    target[index] = value;
                    target = decoded;
                    index = 70;
                    source = "";
                    step = 69;
                    break;
                case 69:
                    target[index] = value;
                    target = decoded;
                    index = 71;
                    source = "";
                    step = 70;
                    break;
                case 70:
                    target[index] = value;
                    target = decoded;
                    index = 72;
                    source = "";
                    step = 71;
                    break;
                case 71:
                    target[index] = value;
                    target = decoded;
                    index = 73;
                    source = "";
                    step = 72;
                    break;
                case 72:
                    target[index] = value;
                    target = decoded;
                    index = 74;
                    source = "";
                    step = 73;
                    break;
                case 73:
                    target[index] = value;
                    target = decoded;
                    index = 75;
                    source = "";
                    step = 74;
                    break;
                case 74:
                    target[index] = value;
                    target = decoded;
                    index = 76;
                    source = "";
                    step = 75;
                    break;
                case 75:
                    target[index] = value;
                    target = decoded;
                    index = 77;
                    source = "";
                    step = 76;
                    break;
                case 76:
                    target[index] = value;
                    // The field is assigned only after all 78 slots are written, and only here,
                    // which meets the single assignment a static final field requires.
                    strings = decoded;
                    // Leaves the outer loop as well as the switch; without the label, the break
                    // would only end the switch and the loop would decode again.
                    break table;
            }
        }

        // Reuses the same decoder for two more values: the pass at step -1 yields the tracer name
        // and the pass at step 0 yields className.
        source = "";
        step = -1;
        names:
        while (true) {
            char[] chars = source.toCharArray();
            boolean unchecked = chars.length == 1;
            for (int position = 0, length = chars.length; unchecked || position < length; position++) {
                int mask;
                switch (position % 5) {
                    default:
                        mask = 3; break;
                    case 0:
                        mask = 100; break;
                    case 1:
                        mask = 91; break;
                    case 2:
                        mask = 109; break;
                    case 3:
                        mask = 125; break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                unchecked = false;
            }

            String value = new String(chars).intern();

            switch (step) {
                case 0:
                    className = value;
                    break names;
                default:
                    // The tracer is looked up before className is set, and if this lookup gives
                    // null, each guarded trace call in the class is skipped.
                    debug = Debug.getInstance(value);
                    source = "";
                    step = 0;
                    break;
            }
        }
    }
    
    /**
     * Builds a raw key from the first 8 bytes and tags it with the type in strings[39]; validation
     * and copying happen in the delegated constructor, whose entry and exit traces come before
     * this one's entry because the this call must be the first statement.
     */
    DESKey(final byte[] key) throws InvalidKeyException {
        this(key, 0);
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[40]);
        }
        // Set here because the offset constructor it delegates to fills key but never assigns
        // keyType.
        this.keyType = strings[39];
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[41]);
        }
    }
    
    /**
     * Dispatches on the type string to fill exactly one of the three arrays and set the other two
     * to null; an unrecognised type, or an array that is null or has the wrong size, is traced and
     * then rejected with InvalidKeyException.
     */
    DESKey(final String type, final byte[] key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[23], type);
        }
        this.keyType = type;
        // The raw form requires exactly 8 bytes here, unlike the offset constructor, which accepts
        // longer arrays; a 16-byte array is rejected in this branch.
        if (strings[25].equals(this.keyType)) {
            int length = 0;
            if (key != null) {
                length = key.length;
            }
            // A null array leaves length at 0, so either condition alone would already reject it;
            // both lead to the same trace and exception.
            if (key == null || length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[24], strings[17]);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[26]);
                }
                throw new InvalidKeyException(strings[31]);
            }
            // The other two forms are cleared so that only key is set, which getEncoded,
            // readObject and finalize rely on when they pick a field.
            this.icsfToken = null;
            this.ckdsLabel = null;
            this.key = new byte[8];
            // prepareKey is given the caller's own array at offset 0 before the copy, so any
            // change it makes to those bytes is seen by the caller and carried into the stored
            // copy.
            DESKeyGenerator.prepareKey(key, 0);
            System.arraycopy(key, 0, this.key, 0, 8);
        }
        else if (strings[29].equals(this.keyType)) {
            // Any non-empty length is accepted for a token; the clone below means later writes to
            // the caller's array do not reach this key.
            if (null == key || 0 == key.length) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[30], strings[27]);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[18]);
                }
                throw new InvalidKeyException(strings[12]);
            }
            this.key = null;
            this.icsfToken = key.clone();
            this.ckdsLabel = null;
        }
        else if (strings[14].equals(this.keyType)) {
            // Labels follow the same rule as tokens: at least one byte, stored as a private clone
            // with the other two forms left null.
            if (null == key || 0 == key.length) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[20], strings[28]);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[11]);
                }
                throw new InvalidKeyException(strings[13]);
            }
            this.key = null;
            this.icsfToken = null;
            this.ckdsLabel = key.clone();
        }
        else {
            // Reached for any type not matching one of the three table entries; the exception
            // leaves no half-built key behind.
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[22], strings[21]);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[19]);
            }
            throw new InvalidKeyException(strings[16]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[15]);
        }
    }
    
    /**
     * Copies 8 bytes starting at offset and needs at least 8 bytes from offset to the end: a
     * 16-byte array with offset 8 passes and stores bytes 8 to 15, while offset 10 leaves only 6
     * and throws. keyType is not assigned here.
     */
    DESKey(final byte[] key, final int offset) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[65], new Integer(offset));
        }
        if (key == null || key.length - offset < 8) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, strings[64], strings[66]);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[63]);
            }
            throw new InvalidKeyException(strings[62]);
        }
        this.key = new byte[8];
        // prepareKey runs on the caller's array at the same offset before the copy, so the stored
        // bytes are whatever it leaves in that range.
        DESKeyGenerator.prepareKey(key, offset);
        System.arraycopy(key, offset, this.key, 0, 8);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[61]);
        }
    }
    
    /**
     * Returns a fresh copy of whichever array matches keyType, so callers may change or wipe the
     * result freely; an unrecognised type yields null, and so does a token or label accessor that
     * throws, rather than an exception.
     */
    public byte[] getEncoded() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[50]);
        }
        byte[] encoded;
        // Raw form: a clone of the stored 8 bytes.
        if (strings[53].equals(this.keyType)) {
            encoded = this.key.clone();
        }
        else if (strings[49].equals(this.keyType)) {
            try {
                // getToken already clones, so no second copy is made here; its InvalidKeyException
                // becomes a null result.
                encoded = this.getToken();
            }
            catch (Exception ex) {
                encoded = null;
            }
        }
        else if (strings[52].equals(this.keyType)) {
            try {
                // getLabel also returns a clone, and its failure is likewise turned into null.
                encoded = this.getLabel();
            }
            catch (Exception ex) {
                encoded = null;
            }
        }
        else {
            encoded = null;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[51]);
        }
        return encoded;
    }
    
    /**
     * Only a key of the token type answers; any other form is traced and refused with
     * InvalidKeyException instead of returning null.
     */
    public byte[] getToken() throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[45]);
        }
        if (strings[46].equals(this.keyType)) {
            if (debug != null) {
                // The trace gets its own clone, separate from the one returned, so neither holder
                // sees writes made by the other.
                debug.exit(Debug.TYPE_PUBLIC, className, strings[48], this.icsfToken.clone());
            }
            return this.icsfToken.clone();
        }
        if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[42], strings[47]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[44]);
        }
        throw new InvalidKeyException(strings[43]);
    }
    
    /**
     * Mirrors getToken for the label form: a clone when keyType matches strings[60], otherwise
     * InvalidKeyException.
     */
    public byte[] getLabel() throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[55]);
        }
        if (strings[60].equals(this.keyType)) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[54], this.ckdsLabel.clone());
            }
            return this.ckdsLabel.clone();
        }
        if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, className, strings[56], strings[59]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[58]);
        }
        throw new InvalidKeyException(strings[57]);
    }
    
    /**
     * Returns the same table constant for every instance, whatever its form; equals checks this
     * name on the other key before comparing bytes.
     */
    public String getAlgorithm() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[74]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[73], strings[75]);
        }
        return strings[72];
    }
    
    /**
     * Reports the type string itself, so the format doubles as the form selector, and equals uses
     * it to tell keys of different forms apart.
     */
    public String getFormat() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[38]);
            debug.exit(Debug.TYPE_PUBLIC, className, strings[37], this.keyType);
        }
        return this.keyType;
    }
    
    /**
     * Fetches the label first, so a key not of the label type throws InvalidKeyException before
     * any SymmetricKeyUtils is created; the helper receives a copy, not the stored array.
     */
    public void deleteCKDSEntry() throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[71]);
        }
        final byte[] label = this.getLabel();
        new SymmetricKeyUtils().deleteCKDSEntry(label);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[70]);
        }
    }
    
    /**
     * Weights each encoded byte by its index and XORs the sum with a table string's hash; index 0
     * would add nothing, so the loop starts at 1. For bytes {5, 2, -3} the sum is 2*1 + (-3)*2 =
     * -4. Keys with equal encodings get equal hashes, which is what equals requires.
     */
    public int hashCode() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[68]);
        }
        int sum = 0;
        final byte[] encoded = this.getEncoded();
        for (int i = 1; i < encoded.length; ++i) {
            // Bytes are signed, so values above 127 count as negative and the sum can go below
            // zero; int overflow just wraps.
            sum += encoded[i] * i;
        }
        final int result = sum ^ strings[67].hashCode();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[69], result);
        }
        return result;
    }
    
    /**
     * Checks, in order: identity, class, the other key's algorithm name, matching format, then
     * byte-equal encodings; each early exit returns false after a trace.
     */
    public boolean equals(final Object o) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[6], o);
        }
        if (this == o) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[1], true);
            }
            return true;
        }
        if (!(o instanceof DESKey)) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[8], false);
            }
            return false;
        }
        if (!((DESKey)o).getAlgorithm().equalsIgnoreCase(strings[7])) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[9], false);
            }
            return false;
        }
        // Comparing formats first stops a raw key from matching a token or label whose bytes
        // happen to be the same.
        if (!((DESKey)o).getFormat().equals(this.keyType)) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, strings[3], false);
            }
            return false;
        }
        byte[] encoded = null;
        byte[] encoded2 = null;
        try {
            // getEncoded declares no checked exception, so this catch deals with runtime failures
            // inside it and turns them into a false result.
            encoded = this.getEncoded();
        }
        catch (Exception ex) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[10], ex);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[5], false);
            }
            return false;
        }
        try {
            encoded2 = ((DESKey)o).getEncoded();
        }
        catch (Exception ex) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[4], ex);
                debug.exit(Debug.TYPE_PUBLIC, className, strings[2], false);
            }
            return false;
        }
        // Arrays.equals also treats two null encodings as equal and a single null as unequal.
        final boolean equals = Arrays.equals(encoded, encoded2);
        // Wipes the other key's copy once compared; it came from getEncoded, which clones, so the
        // other key's stored bytes stay intact.
        Arrays.fill(encoded2, (byte)0);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[0], equals);
        }
        return equals;
    }
    
    /**
     * After the default field restore, swaps in a clone of the array that keyType selects and
     * nulls the other two, so the restored key owns its material and holds one form only; an
     * unrecognised type keeps the fields as read.
     */
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        if (debug != null) {
            debug.entry(8192L, className, strings[32], objectInputStream);
        }
        objectInputStream.defaultReadObject();
        if (strings[33].equals(this.keyType)) {
            this.key = this.key.clone();
            this.icsfToken = null;
            this.ckdsLabel = null;
        }
        else if (strings[35].equals(this.keyType)) {
            this.key = null;
            this.icsfToken = this.icsfToken.clone();
            this.ckdsLabel = null;
        }
        else if (strings[36].equals(this.keyType)) {
            this.key = null;
            this.icsfToken = null;
            this.ckdsLabel = this.ckdsLabel.clone();
        }
        if (debug != null) {
            debug.exit(8192L, className, strings[34]);
        }
    }
    
    /**
     * Zeroes the array in place before dropping it, so its bytes do not linger there. Only the
     * first non-null of key, icsfToken and ckdsLabel is wiped, which covers every object the
     * constructors build, since each fills just one of them.
     */
    protected void finalize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, strings[77]);
        }
        if (this.key != null) {
            Arrays.fill(this.key, (byte)0);
            this.key = null;
        }
        else if (null != this.icsfToken) {
            Arrays.fill(this.icsfToken, (byte)0);
            this.icsfToken = null;
        }
        else if (null != this.ckdsLabel) {
            Arrays.fill(this.ckdsLabel, (byte)0);
            this.ckdsLabel = null;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, strings[76]);
        }
    }
}
