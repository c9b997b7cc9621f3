package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class PBEKey implements SecretKey {
    private static final String[] lookupStrings;

	static final long serialVersionUID = 6550714301310581595L;
    private static Debug debug;
    private static String className;
    private byte[] key;
    private String type;

    public PBEKey(KeySpec keySpec, String algorithm) throws InvalidKeySpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[9], keySpec, algorithm);
        }
        if (!(keySpec instanceof PBEKeySpec) && !(keySpec instanceof PKCS5KeySpec) && !(keySpec instanceof SecretKeySpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, lookupStrings[16], lookupStrings[10]);
            }
            throw new InvalidKeySpecException(lookupStrings[15]);
        }
        char[] password = null;
        if (keySpec instanceof PBEKeySpec) {
            password = ((PBEKeySpec)keySpec).getPassword();
        }
        if (keySpec instanceof PKCS5KeySpec) {
            password = ((PKCS5KeySpec)keySpec).getPassword();
        }
        if (keySpec instanceof SecretKeySpec) {
            try {
                final String value = new String(((SecretKeySpec)keySpec).getEncoded(), lookupStrings[13]);
                password = value.toCharArray();
            }
            catch (UnsupportedEncodingException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, lookupStrings[6], e);
                }
                throw new RuntimeException(lookupStrings[8]);
            }
        }
        if (password == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, className, lookupStrings[14], lookupStrings[11]);
            }
            throw new InvalidKeySpecException(lookupStrings[4]);
        }
        for (int i = 0; i < password.length; ++i) {
            if (password[i] < ' ' || password[i] > '~') {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, lookupStrings[17], lookupStrings[5]);
                }
                throw new InvalidKeySpecException(lookupStrings[12]);
            }
        }
        this.key = new byte[password.length];
        for (int i = 0; i < password.length; ++i) {
            this.key[i] = (byte)(password[i] & 0x7F);
        }
        Arrays.fill(password, ' ');
        this.type = algorithm;
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[7]);
        }
    }
    
    @Override
    public byte[] getEncoded() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[38]);
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[37]);
        }
        return this.key.clone();
    }
    
    @Override
    public String getAlgorithm() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[1]);
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[0], this.type);
        }
        return this.type;
    }
    
    @Override
    public String getFormat() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[20]);
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[21], lookupStrings[18]);
        }
        return lookupStrings[19];
    }
    
    @Override
    public int hashCode() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[3]);
        }
        int hash = 0;
        for (int i = 1; i < this.key.length; ++i) {
            hash += this.key[i] * i;
        }
        hash ^= this.getAlgorithm().toLowerCase().hashCode();
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[2], hash);
        }
        return hash;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[35]);
        }
        if (obj == this) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[33], true);
            }
            return true;
        }
        if (!(obj instanceof SecretKey)) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[29], false);
            }
            return false;
        }
        final SecretKey that = (SecretKey)obj;
        if (!that.getAlgorithm().equalsIgnoreCase(this.type) && !that.getAlgorithm().toUpperCase().equals(lookupStrings[32]) && (!this.type.equals(lookupStrings[31]) || !that.getAlgorithm().toUpperCase().startsWith(lookupStrings[36]))) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[34], false);
            }
            return false;
        }
        final byte[] thatKey = that.getEncoded();
        final boolean isEqual = Arrays.equals(this.key, thatKey);
        Arrays.fill(thatKey, (byte)0);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[30], isEqual);
        }
        return isEqual;
    }
    
    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
        if (debug != null) {
            debug.entry(8192L, className, lookupStrings[22], s);
        }
        final ObjectInputStream.GetField fields = s.readFields();
        this.key = (byte[])fields.get(lookupStrings[23], null);
        this.key = this.key.clone();
        this.type = (String)fields.get(lookupStrings[26], null);
        if (this.type == null) {
            this.type = lookupStrings[25];
        }
        if (debug != null) {
            debug.exit(8192L, className, lookupStrings[24]);
        }
    }
    
    @Override
    protected void finalize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, className, lookupStrings[27]);
        }
        if (this.key != null) {
            Arrays.fill(this.key, (byte)0);
            this.key = null;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, className, lookupStrings[28]);
        }
    }
    
    // Decodes the XOR-obfuscated string table, then the debug and class names.
    static {
        final String[] s = new String[39];
        int n = 0;
        String s2 = "";
        int n2 = -1;
        decode:
        while (true) {
            final int n3 = n2;
            final char[] charArray = s2.toCharArray();
            for (int length = charArray.length, i = 0; i < length; ++i) {
                final int n4 = i % 5;
                char c;
                if (n4 == 0) {
                    c = 'n';
                }
                else if (n4 == 1) {
                    c = '=';
                }
                else if (n4 == 2) {
                    c = '\u0007';
                }
                else if (n4 == 3) {
                    c = '@';
                }
                else {
                    c = '\u0004';
                }
                charArray[i] = (char)(charArray[i] ^ c);
            }
            final String intern = new String(charArray).intern();
            switch (n3) {
                default: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 0;
                    continue;
                }
                case 0: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 1;
                    continue;
                }
                case 1: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 2;
                    continue;
                }
                case 2: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 3;
                    continue;
                }
                case 3: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 4;
                    continue;
                }
                case 4: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 5;
                    continue;
                }
                case 5: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 6;
                    continue;
                }
                case 6: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 7;
                    continue;
                }
                case 7: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 8;
                    continue;
                }
                case 8: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 9;
                    continue;
                }
                case 9: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 10;
                    continue;
                }
                case 10: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 11;
                    continue;
                }
                case 11: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 12;
                    continue;
                }
                case 12: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 13;
                    continue;
                }
                case 13: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 14;
                    continue;
                }
                case 14: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 15;
                    continue;
                }
                case 15: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 16;
                    continue;
                }
                case 16: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 17;
                    continue;
                }
                case 17: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 18;
                    continue;
                }
                case 18: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 19;
                    continue;
                }
                case 19: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 20;
                    continue;
                }
                case 20: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 21;
                    continue;
                }
                case 21: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 22;
                    continue;
                }
                case 22: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 23;
                    continue;
                }
                case 23: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 24;
                    continue;
                }
                case 24: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 25;
                    continue;
                }
                case 25: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 26;
                    continue;
                }
                case 26: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 27;
                    continue;
                }
                case 27: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 28;
                    continue;
                }
                case 28: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 29;
                    continue;
                }
                case 29: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 30;
                    continue;
                }
                case 30: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 31;
                    continue;
                }
                case 31: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 32;
                    continue;
                }
                case 32: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 33;
                    continue;
                }
                case 33: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 34;
                    continue;
                }
                case 34: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 35;
                    continue;
                }
                case 35: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 36;
                    continue;
                }
                case 36: {
                    s[n] = intern;
                    n++;
                    s2 = "";
                    n2 = 37;
                    continue;
                }
                case 37: {
                    s[n] = intern;
                    break decode;
                }
            }
        }
        lookupStrings = s;
        String name = "";
        int step = -1;
        while (true) {
            final char[] chars = name.toCharArray();
            for (int length = chars.length, i = 0; i < length; ++i) {
                final int n4 = i % 5;
                char c;
                if (n4 == 0) {
                    c = 'n';
                }
                else if (n4 == 1) {
                    c = '=';
                }
                else if (n4 == 2) {
                    c = '\u0007';
                }
                else if (n4 == 3) {
                    c = '@';
                }
                else {
                    c = '\u0004';
                }
                chars[i] = (char)(chars[i] ^ c);
            }
            final String decoded = new String(chars).intern();
            if (step == 0) {
                className = decoded;
                break;
            }
            debug = Debug.getInstance(decoded);
            name = "";
            step = 0;
        }
    }
}
