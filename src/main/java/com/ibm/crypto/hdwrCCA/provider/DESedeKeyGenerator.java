/*
 * Generates triple-DES secret keys for the JCE KeyGenerator API, either as clear 24-byte keys
 * drawn from a SecureRandom or as key tokens produced through HIKM.CSNBKGNJ or
 * SymmetricKeyUtils.generateKeyPair. The three engineInit overloads write a shared set of instance
 * fields (size, wrapped flag, wrapping mode, usage, label, key-encrypting key), and
 * engineGenerateKey reads them to pick one of three paths: a token pair under a key-encrypting key
 * via buildKeyMaterial and buildKeyBlock, a single token via generateKeyBytes, or local random
 * bytes with parity set. Only the AlgorithmParameterSpec overload can turn on the token paths; the
 * other two overloads reset the generator to clear-key generation. Every message, debug tag and
 * parameter keyword is read by index from the static strings table, filled once by decode. Token
 * and key byte arrays are zeroed in finally blocks once the DESedeKey has been built or has
 * failed.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class DESedeKeyGenerator extends KeyGeneratorSpi {
    /**
     * Used only on the clear-key path; null makes engineGenerateKey create one on first use. The
     * token branches of the spec overload force it back to null.
     */
    private java.security.SecureRandom random = null;
    /**
     * Strength in bits; 168 until an engineInit runs, and otherwise the size that engineInit was
     * given.
     */
    private int keySize = defaultKeySize;
    /**
     * True only after the spec overload took the hwType 0 or 1 branch; it selects the token paths
     * in engineGenerateKey instead of local random bytes.
     */
    private boolean wrapped = false;
    /**
     * Set only by the hwType 0 branch; when true, label is applied to the first token through
     * SymmetricKeyUtils.applyLabel.
     */
    private boolean hasLabel = false;
    /**
     * Copied straight from the spec, so it may be null or empty even when hasLabel is true.
     */
    private String label = null;
    /**
     * Accepted values are 10, 11 and 12, with 10 as the reset value; the spec overload rejects any
     * other value, and modes 11 and 12 also need HardwareFeatures.getIsEnhancedWrappingPresent.
     */
    private byte tokenWrappingMode = 10;
    /**
     * True only for the two OPEX usages on a token path; it routes generation through
     * buildKeyMaterial, which reads key2KeyEncryptingKey without a null check.
     */
    private boolean hasKek = false;
    private SymmetricKeyConstants.KeyUsage keyUsage = null;
    /**
     * Can become true only on the hwType 0 branch with an OPEX usage; it adds one extra rule
     * keyword to the first skeleton token in buildKeyBlock.
     */
    private boolean noCvKek = false;
    private SecretKey key2KeyEncryptingKey = null;
    private static final int defaultKeySize = 168;
    /**
     * OP_DATA, substituted when the spec carries no usage.
     */
    private static final SymmetricKeyConstants.KeyUsage defaultKeyUsage;
    private static Debug debug;
    private static String className;
    /**
     * 170 entries read by fixed index throughout the class, so an entry's position must not
     * change.
     */
    private static final String[] strings;

    /**
     * Logs entry, then calls IBMJCECCA.checkInitialized; anything it throws propagates, and no
     * generator is created.
     */
    public DESedeKeyGenerator() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[164]);
        try {
            IBMJCECCA.checkInitialized();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[163]);
        } catch (InvalidParameterException e) {
            throw e;
        }
    }

    /**
     * Returns every field to its clear-key default: 168-bit local generation with the given random
     * and no wrapping, label, usage or key-encrypting key. A null random is allowed, and a source
     * is then created in engineGenerateKey.
     */
    @Override
    protected void engineInit(java.security.SecureRandom securerandom) {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[149], securerandom);
        } catch (InvalidParameterException e) {
            throw e;
        }
        try {
            noCvKek = false;
            random = securerandom;
            keySize = defaultKeySize;
            wrapped = false;
            tokenWrappingMode = 10;
            hasKek = false;
            keyUsage = null;
            hasLabel = false;
            label = null;
            key2KeyEncryptingKey = null;
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[150]);
        } catch (InvalidParameterException e) {
            throw e;
        }
    }

    /**
     * The only overload that can select token generation. hwType 1 and 0 select token paths (0
     * also keeps the label and may honour noCvKEK); any other hwType falls back to clear-key
     * generation with the supplied random.
     */
    @Override
    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, java.security.SecureRandom securerandom) throws InvalidAlgorithmParameterException {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[84], algorithmparameterspec, securerandom);
        if (!(algorithmparameterspec instanceof CCAAlgorithmParameterSpec)) {
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(strings[68]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[91], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[94]);
            }
            throw ex;
        }
        CCAAlgorithmParameterSpec ccaSpec = (CCAAlgorithmParameterSpec) algorithmparameterspec;
        // A size of 0 in the spec means the 168-bit default; any other value is checked only after
        // the chosen branch has assigned the fields.
        int size = ccaSpec.getKeySize();
        if (size == 0)
            size = defaultKeySize;
        SymmetricKeyConstants.KeyUsage usage = ccaSpec.getKeyUsage();
        if (usage == null)
            usage = defaultKeyUsage;
        byte wrappingMode = ccaSpec.getTokenWrappingMode();
        byte hwType = ccaSpec.getHwType();
        SecretKey kek = ccaSpec.getKey2KeyEncryptingKey();
        boolean noCv = ccaSpec.getNoCvKEK();
        // noCvKEK is checked unless hwType is 2: it then needs an OPEX usage and hwType 0. For
        // example, hwType 1 with noCvKEK and OPEX_EXPORTER_IMPORTER passes the usage test but
        // fails the hwType test. With hwType 2 the flag reaches the clear-key branch and is
        // dropped there.
        if (true == noCv && hwType != 2) {
            if (usage != SymmetricKeyConstants.KeyUsage.OPEX_EXPORTER_IMPORTER && usage != SymmetricKeyConstants.KeyUsage.OPEX_IMPORTER_EXPORTER) {
                InvalidParameterException ex = new InvalidParameterException(strings[60]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[76], ex);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[51]);
                }
                throw ex;
            }
            if (hwType != 0) {
                InvalidParameterException ex = new InvalidParameterException(strings[52]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[81], ex);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[71]);
                }
                throw ex;
            }
        }
        if (hwType == 1) {
            // Modes 11 and 12 are refused with a RuntimeException when the enhanced wrapping
            // feature is absent; mode 10 needs no feature check.
            if ((wrappingMode == 11 || wrappingMode == 12) && !HardwareFeatures.getIsEnhancedWrappingPresent()) {
                RuntimeException ex = new RuntimeException(strings[89]);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[88], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[82]);
                }
                throw ex;
            }
            // Keys on this path do not come from local random bytes, so no SecureRandom is kept.
            this.random = null;
            keySize = size;
            wrapped = true;
            tokenWrappingMode = wrappingMode;
            keyUsage = usage;
            hasLabel = false;
            label = null;
            noCvKek = false;
            // Usage decides the shape of the result: the OPEX usages pair two tokens under a
            // key-encrypting key and must be 112 bits, OP_DATA makes one token, and any other
            // usage is rejected. noCvKek stays false here because the check above already refused
            // noCvKEK for hwType 1.
            switch (keyUsage) {
                case OPEX_EXPORTER_IMPORTER:
                case OPEX_IMPORTER_EXPORTER:
                    if (size != 112) {
                        InvalidParameterException ex = new InvalidParameterException(strings[65]);
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[70], ex);
                            debug.exit(Debug.TYPE_FINE, className, strings[83]);
                        }
                        throw ex;
                    }
                    hasKek = true;
                    // checkKey throws unless kek is a non-null DESedeKey with an accepted format,
                    // so hasKek is never left true with a null key.
                    key2KeyEncryptingKey = checkKey(kek);
                    break;

                case OP_DATA:
                    hasKek = false;
                    key2KeyEncryptingKey = null;
                    break;

                default:
                    InvalidParameterException ex = new InvalidParameterException((new StringBuilder()).append(strings[74]).append(keyUsage).toString());
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[66], ex);
                        debug.exit(Debug.TYPE_FINE, className, strings[78]);
                    }
                    throw ex;
            }
            // Only modes 10, 11 and 12 pass; each one logs its own debug text, and any other value
            // throws InvalidParameterException.
            if (tokenWrappingMode == 11) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[90], strings[103]);
            } else if (tokenWrappingMode == 12) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[73], strings[64]);
            } else if (tokenWrappingMode == 10) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[102], strings[79]);
            } else {
                InvalidParameterException ex = new InvalidParameterException((new StringBuilder()).append(strings[95]).append(tokenWrappingMode).toString());
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[49], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[96]);
                }
                throw ex;
            }
        } else if (hwType == 0) {
            if ((wrappingMode == 11 || wrappingMode == 12) && !HardwareFeatures.getIsEnhancedWrappingPresent()) {
                RuntimeException ex = new RuntimeException(strings[63]);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[55], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[101]);
                }
                throw ex;
            }
            this.random = null;
            keySize = size;
            wrapped = true;
            tokenWrappingMode = wrappingMode;
            keyUsage = usage;
            hasLabel = true;
            label = ccaSpec.getLabel();
            noCvKek = false;
            switch (keyUsage) {
                case OPEX_EXPORTER_IMPORTER:
                case OPEX_IMPORTER_EXPORTER:
                    if (size != 112) {
                        InvalidParameterException ex = new InvalidParameterException(strings[46]);
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[97], ex);
                            debug.exit(Debug.TYPE_FINE, className, strings[61]);
                        }
                        throw ex;
                    }
                    hasKek = true;
                    key2KeyEncryptingKey = checkKey(kek);
                    noCvKek = noCv;
                    break;

                case OP_DATA:
                    hasKek = false;
                    key2KeyEncryptingKey = null;
                    break;

                default:
                    InvalidParameterException ex = new InvalidParameterException((new StringBuilder()).append(strings[98]).append(keyUsage).toString());
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[92], ex);
                        debug.exit(Debug.TYPE_FINE, className, strings[53]);
                    }
                    throw ex;
            }
            if (tokenWrappingMode == 11) {
                // The debug text treats a null or empty label differently from a set one, and
                // appends the label only in the second case.
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[93], (new StringBuilder()).append(strings[45]).append(null == label || "".equals(label) ? strings[58] : strings[104] + label).toString());
            } else if (tokenWrappingMode == 12) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[100], (new StringBuilder()).append(strings[99]).append(null == label || "".equals(label) ? strings[62] : strings[56] + label).toString());
            } else if (tokenWrappingMode == 10) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[77], (new StringBuilder()).append(strings[48]).append(null == label || "".equals(label) ? strings[85] : strings[67] + label).toString());
            } else {
                InvalidParameterException ex = new InvalidParameterException((new StringBuilder()).append(strings[69]).append(tokenWrappingMode).toString());
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[72], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[87]);
                }
                throw ex;
            }
        } else {
            // Clear-key fallback for any hwType other than 0 or 1: it keeps the caller's random
            // and the requested size, and discards usage, label, wrapping mode and key-encrypting
            // key.
            this.random = securerandom;
            keySize = size;
            wrapped = false;
            tokenWrappingMode = 10;
            hasKek = false;
            keyUsage = null;
            hasLabel = false;
            label = null;
            key2KeyEncryptingKey = null;
            noCvKek = false;
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, strings[54], strings[44]);
        }
        // These are the only two sizes allowed on any branch; for example, 128 with OP_DATA and
        // hwType 0 fails here, while OPEX usages were already held to 112.
        if (size != 112 && size != 168) {
            InvalidParameterException ex = new InvalidParameterException(strings[75]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[50], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[80]);
            }
            throw ex;
        }
        // A caller-supplied random source cannot be used for keys generated on the hardware
        if (null != securerandom && wrapped) {
            InvalidAlgorithmParameterException ex = new InvalidAlgorithmParameterException(strings[57]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[59], ex);
                debug.exit(Debug.TYPE_FINE, className, strings[47]);
            }
            throw ex;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, className, strings[86]);
    }

    /**
     * Rejects any size other than 112 and 168 before touching state. It then resets through
     * engineInit(SecureRandom) and only afterwards stores size, because the reset writes the 168
     * default over keySize.
     */
    @Override
    protected void engineInit(int size, java.security.SecureRandom securerandom) {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[167], Integer.valueOf(size), securerandom);
        } catch (InvalidParameterException e) {
            throw e;
        }
        try {
            if (size != 112 && size != 168) {
                InvalidParameterException ex = new InvalidParameterException(strings[165]);
                try {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[166], ex);
                        debug.exit(Debug.TYPE_FINE, className, strings[169]);
                    }
                } catch (InvalidParameterException e) {
                    throw e;
                }
                throw ex;
            }
        } catch (InvalidParameterException e) {
            throw e;
        }
        engineInit(securerandom);
        keySize = size;
        try {
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[168]);
        } catch (InvalidParameterException e) {
            throw e;
        }
    }

    /**
     * Checks the key-encrypting key in three steps: it must be non-null, an instance of this
     * package's DESedeKey, and have a getFormat() that does not equal strings[156] ignoring case.
     * The same object is returned unchanged, so callers can assign it directly.
     */
    private static final SecretKey checkKey(SecretKey secretkey) {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[155], secretkey);
        } catch (InvalidParameterException e) {
            throw e;
        }
        if (secretkey == null) {
            InvalidParameterException ex = new InvalidParameterException(strings[153]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[162], ex);
                    debug.exit(8192L, className, strings[152]);
                }
            } catch (InvalidParameterException e) {
                throw e;
            }
            throw ex;
        }
        if (!(secretkey instanceof DESedeKey)) {
            InvalidParameterException ex = new InvalidParameterException(strings[161]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[160], ex);
                    debug.exit(8192L, className, strings[154]);
                }
            } catch (InvalidParameterException e) {
                throw e;
            }
            throw ex;
        }
        if (secretkey.getFormat().equalsIgnoreCase(strings[156])) {
            InvalidParameterException ex = new InvalidParameterException(strings[159]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[158], ex);
                    debug.exit(8192L, className, strings[151]);
                }
            } catch (InvalidParameterException e) {
                throw e;
            }
            throw ex;
        }
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[157], secretkey);
        } catch (InvalidParameterException e) {
            throw e;
        }
        return secretkey;
    }

    /**
     * Uses the fields set by engineInit to pick a path: a token path with a key-encrypting key
     * builds two tokens, a token path without one builds a single token, and otherwise 24 clear
     * key bytes come from random. DESedeKey failures are rethrown as RuntimeException, because
     * this SPI method declares no checked exceptions.
     */
    @Override
    protected SecretKey engineGenerateKey() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[143]);
        SecretKey deskey = null;
        if (wrapped) {
            if (hasKek) {
                // buildKeyMaterial returns two identifiers; with a label, only the first passes
                // through applyLabel before both go to DESedeKey.
                KeyMaterial keymaterial = buildKeyMaterial();
                byte token1[] = keymaterial.getKeyIdentifier1();
                byte token2[] = keymaterial.getKeyIdentifier2();
                if (hasLabel) {
                    try {
                        byte labelBytes[] = SymmetricKeyUtils.applyLabel(label, token1);
                        deskey = new DESedeKey(strings[147], labelBytes, token2);
                    } catch (InvalidKeyException e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[144], e);
                            debug.exit(Debug.TYPE_FINE, className, strings[125]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[140]).append(e.getMessage()).toString(), e);
                    } finally {
                        // Both identifier arrays are zeroed whether or not DESedeKey accepted
                        // them.
                        Arrays.fill(token1, (byte) 0);
                        Arrays.fill(token2, (byte) 0);
                    }
                } else {
                    try {
                        deskey = new DESedeKey(strings[141], token1, token2);
                    } catch (InvalidKeyException e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[136], e);
                            debug.exit(Debug.TYPE_FINE, className, strings[148]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[132]).append(e.getMessage()).toString(), e);
                    } finally {
                        Arrays.fill(token1, (byte) 0);
                        Arrays.fill(token2, (byte) 0);
                    }
                }
            } else {
                // Single-token case, reached only with OP_DATA usage: generateKeyBytes makes one
                // CSNBKGNJ call and returns its first output buffer.
                byte token[] = generateKeyBytes();
                if (hasLabel) {
                    try {
                        byte labelBytes[] = SymmetricKeyUtils.applyLabel(label, token);
                        deskey = new DESedeKey(strings[137], labelBytes);
                    } catch (Exception exception) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[146], exception);
                            debug.exit(Debug.TYPE_FINE, className, strings[124]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[135]).append(exception.getMessage()).toString(), exception);
                    } finally {
                        Arrays.fill(token, (byte) 0);
                    }
                } else {
                    try {
                        deskey = new DESedeKey(strings[130], token);
                    } catch (InvalidKeyException e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[142], e);
                            debug.exit(Debug.TYPE_FINE, className, strings[129]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[145]).append(e.getMessage()).toString(), e);
                    } finally {
                        Arrays.fill(token, (byte) 0);
                    }
                }
            }
        } else {
            // Creates the source on first clear-key use, asking for the algorithm and provider
            // named in strings. If either is unavailable, the platform default SecureRandom is
            // used, and the instance is kept for later calls.
            if (null == random) {
                try {
                    random = java.security.SecureRandom.getInstance(strings[134], strings[128]);
                } catch (NoSuchAlgorithmException e) {
                    if (debug != null)
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[126], e);
                    random = new java.security.SecureRandom();
                } catch (NoSuchProviderException e) {
                    if (debug != null)
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[126], e);
                    random = new java.security.SecureRandom();
                }
            }
            // The key is always 24 bytes, holding three 8-byte DES keys; setParity is applied to
            // the block at each offset 0, 8 and 16.
            byte keyBytes[] = new byte[24];
            if (keySize == 168) {
                random.nextBytes(keyBytes);
                DESKeyGenerator.setParity(keyBytes, 0);
                DESKeyGenerator.setParity(keyBytes, 8);
                DESKeyGenerator.setParity(keyBytes, 16);
            } else if (keySize == 112) {
                // Two-key triple DES: the third key repeats the first
                byte twoKeys[] = new byte[16];
                random.nextBytes(twoKeys);
                DESKeyGenerator.setParity(twoKeys, 0);
                DESKeyGenerator.setParity(twoKeys, 8);
                // Layout for 112 bits: bytes 0–15 take K1|K2, and bytes 16–23 repeat bytes 0–7,
                // giving K1|K2|K1. Parity was already set on the 16-byte source, so the copied K1
                // carries it too.
                System.arraycopy(twoKeys, 0, keyBytes, 0, twoKeys.length);
                System.arraycopy(twoKeys, 0, keyBytes, 16, 8);
                Arrays.fill(twoKeys, (byte) 0);
            } else {
                // Any other keySize is refused before the key bytes are used.
                InvalidParameterException ex = new InvalidParameterException(strings[127]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[139], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[123]);
                }
                throw ex;
            }
            try {
                deskey = new DESedeKey(keyBytes);
            } catch (InvalidKeyException e) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[131], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[138]);
                }
                throw new RuntimeException(e.getMessage());
            } finally {
                // keyBytes is zeroed whether DESedeKey succeeded or threw.
                Arrays.fill(keyBytes, (byte) 0);
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, className, strings[133], deskey);
        return deskey;
    }

    /**
     * Makes one HIKM.CSNBKGNJ call to produce a single key token. Its inputs are byte buffers:
     * keyForm, a length keyword chosen by keySize, keyType1 chosen by wrapping mode, an 8-byte
     * zero keyType2, and empty exit-data and key-encrypting-key arrays. The caller must already
     * have set keySize and tokenWrappingMode.
     */
    private byte[] generateKeyBytes() {
        // Every keyword buffer is encoded with the charset named by strings[27].
        Charset charset = Charset.forName(strings[27]);
        Base64Encoder base64encoder = null;
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[16]);
            // The encoder is created only when debug is set, and each later use sits inside a
            // debug check, so it is never used while null.
            base64encoder = new Base64Encoder();
        }
        HIKM hikm = new HIKM();
        hikmNativeInteger returnCode = new hikmNativeInteger(0);
        hikmNativeInteger reasonCode = new hikmNativeInteger(0);
        hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
        byte exitData[] = new byte[0];
        byte kek1[] = new byte[0];
        byte kek2[] = new byte[0];
        byte keyForm[] = strings[39].getBytes(charset);
        byte keyLength[] = null;
        if (keySize == 168)
            keyLength = strings[30].getBytes(charset);
        else if (keySize == 112)
            keyLength = strings[23].getBytes(charset);
        else {
            InvalidParameterException ex = new InvalidParameterException(strings[15]);
            try {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[41], ex);
                    debug.exit(Debug.TYPE_FINE, className, strings[14]);
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
            throw ex;
        }
        byte keyType2[] = new byte[8];
        byte keyType1[];
        byte generatedKey1[];
        byte generatedKey2[];
        // For modes 11 and 12, the output buffer starts as a template from buildKeyTokenTemplate
        // for this size and mode; mode 10 starts from 64 zero bytes. generatedKey2 is a separate
        // array copy of the same starting contents.
        if (tokenWrappingMode != 10) {
            keyType1 = strings[5].getBytes(charset);
            SymmetricKeyUtils symmetrickeyutils = new SymmetricKeyUtils();
            generatedKey1 = symmetrickeyutils.buildKeyTokenTemplate(keySize, tokenWrappingMode);
            generatedKey2 = generatedKey1.clone();
        } else {
            keyType1 = strings[7].getBytes(charset);
            generatedKey1 = new byte[64];
            generatedKey2 = generatedKey1.clone();
        }
        if (null != debug) {
            String exitDataText = base64encoder.encodeBuffer(exitData);
            String kek1Text = base64encoder.encodeBuffer(kek1);
            String kek2Text = base64encoder.encodeBuffer(kek2);
            String keyFormText = base64encoder.encodeBuffer(keyForm);
            String keyLengthText = base64encoder.encodeBuffer(keyLength);
            String keyType1Text = base64encoder.encodeBuffer(keyType1);
            String keyType2Text = base64encoder.encodeBuffer(keyType2);
            String generatedKey1Text = base64encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = base64encoder.encodeBuffer(generatedKey2);
            String parameters = (new StringBuilder()).append(strings[34]).append(exitDataLength.getValue()).append(strings[22]).append(exitDataText).append(strings[37]).append(kek1Text).append(strings[21]).append(kek2Text).append(strings[13]).append(keyFormText).append(strings[26]).append(keyLengthText).append(strings[33]).append(keyType1Text).append(strings[3]).append(keyType2Text).append(strings[25]).append(generatedKey1Text).append(strings[42]).append(generatedKey2Text).append("\n").toString();
            debug.text(Debug.TYPE_FINEST, className, strings[36], parameters);
        }
        try {
            // Return and reason codes come back through the hikmNativeInteger holders. An
            // IllegalArgumentException from the call becomes a RuntimeException carrying its text.
            hikm.CSNBKGNJ(returnCode, reasonCode, exitDataLength, exitData, keyForm, keyLength, keyType1, keyType2, kek1, kek2, generatedKey1, generatedKey2);
        } catch (IllegalArgumentException e) {
            try {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[28], e);
                    debug.exit(Debug.TYPE_FINE, className, strings[19]);
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
            throw new RuntimeException((new StringBuilder()).append(strings[43]).append(e).toString());
        }
        try {
            if (debug != null)
                debug.text(Debug.TYPE_FINE, className, strings[24], (new StringBuilder()).append(strings[2]).append(returnCode.getValue()).append(strings[6]).append(reasonCode.getValue()).toString());
        } catch (IllegalArgumentException e) {
            throw e;
        }
        if (debug != null) {
            String exitDataText = base64encoder.encodeBuffer(exitData);
            String kek1Text = base64encoder.encodeBuffer(kek1);
            String kek2Text = base64encoder.encodeBuffer(kek2);
            String generatedKey1Text = base64encoder.encodeBuffer(generatedKey1);
            String generatedKey2Text = base64encoder.encodeBuffer(generatedKey2);
            String results = (new StringBuilder()).append(strings[20]).append(returnCode.getValue()).append(strings[29]).append(reasonCode.getValue()).append(strings[31]).append(exitDataLength.getValue()).append(strings[38]).append(exitDataText).append(strings[17]).append(kek1Text).append(strings[12]).append(kek2Text).append(strings[1]).append(generatedKey1Text).append(strings[0]).append(generatedKey2Text).append("\n").toString();
            debug.text(Debug.TYPE_FINEST, className, strings[9], results);
        }
        try {
            // A non-zero return code throws JCECCARuntimeException, carrying both codes for the
            // caller to inspect. On 0, the contents of generatedKey1 are returned and
            // generatedKey2 is dropped.
            if (returnCode.getValue() != 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[11], (new StringBuilder()).append(strings[4]).append(returnCode.getValue()).append(strings[35]).append(reasonCode.getValue()).toString());
                    debug.exit(Debug.TYPE_FINE, className, strings[10]);
                }
                throw new JCECCARuntimeException(1, strings[32], (new StringBuilder()).append(strings[40]).append(returnCode.getValue()).append(strings[8]).append(reasonCode.getValue()).toString(), returnCode.getValue(), reasonCode.getValue());
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        try {
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[18], generatedKey1);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return generatedKey1;
    }

    /**
     * Produces the two identifiers for the OPEX usages via SymmetricKeyUtils.generateKeyPair,
     * passing key2KeyEncryptingKey's encoding as the second key-encrypting input and null as the
     * first. It is reached only when hasKek is true, so keyUsage is an OPEX value and
     * key2KeyEncryptingKey has passed checkKey.
     */
    private final KeyMaterial buildKeyMaterial() {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[117]);
        } catch (InvalidParameterException e) {
            throw e;
        }
        String keyType1 = null;
        String keyType2 = null;
        // OPEX_EXPORTER_IMPORTER takes one pair of key types; the default case covers
        // OPEX_IMPORTER_EXPORTER, the only other usage that gets here.
        switch (keyUsage) {
            case OPEX_EXPORTER_IMPORTER:
                keyType1 = strings[114];
                keyType2 = strings[113];
                break;

            default:
                keyType1 = strings[109];
                keyType2 = strings[112];
                break;
        }
        String keyForm = strings[111];
        // hasKek is only set after a size-112 check, so in practice strings[107] is the keyword
        // chosen here.
        String keyLength = keySize == 112 ? strings[107] : strings[116];
        byte kek1[] = null;
        byte kek2[] = key2KeyEncryptingKey.getEncoded();
        byte token2[] = null;
        byte token1[] = null;
        try {
            // Skeleton tokens are built only for mode 11 or 12 or when noCvKek is set, and the key
            // type arguments are then swapped for strings[110] and strings[115]. Only mode 12 sets
            // the enhanced flag, and noCvKek applies to the first token only. In mode 10 without
            // noCvKek, both tokens stay null and the type names alone describe the request.
            if (tokenWrappingMode != 10 || noCvKek) {
                token1 = buildKeyBlock(keyType1, strings[108], keyLength, tokenWrappingMode == 12, noCvKek);
                token2 = buildKeyBlock(keyType2, strings[106], keyLength, tokenWrappingMode == 12, false);
                keyType1 = strings[110];
                keyType2 = strings[115];
            }
        } catch (InvalidParameterException e) {
            try {
                throw e;
            } catch (InvalidParameterException ex) {
                throw ex;
            }
        }
        KeyMaterial keymaterial = SymmetricKeyUtils.generateKeyPair(keyForm, keyLength, keyType1, keyType2, kek1, kek2, token1, token2);
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[105], keymaterial);
        } catch (InvalidParameterException e) {
            throw e;
        }
        return keymaterial;
    }

    /**
     * Builds a skeleton token for keyType from a rule string made by joining keywords with no
     * separator: strings[118], rule and keyLength always, then strings[122] when enhancedEcb is
     * set and strings[120] when noCvKek is set. For example, enhancedEcb true with noCvKek false
     * gives four entries, so buildSkeletonToken receives a count of 4.
     */
    private static final byte[] buildKeyBlock(String keyType, String rule, String keyLength, boolean enhancedEcb, boolean noCvKek) {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[119], new Object[]{keyType, rule, keyLength, Boolean.valueOf(enhancedEcb), Boolean.valueOf(noCvKek)});
        } catch (InvalidParameterException e) {
            throw e;
        }
        byte token[] = null;
        // Number of rule array entries; each optional keyword adds one
        int ruleCount = 3;
        String firstRule = strings[118];
        String rules = (new StringBuilder()).append(firstRule).append(rule).toString();
        rules = (new StringBuilder()).append(rules).append(keyLength).toString();
        if (enhancedEcb) {
            rules = (new StringBuilder()).append(rules).append(strings[122]).toString();
            ruleCount++;
        }
        if (noCvKek) {
            rules = (new StringBuilder()).append(rules).append(strings[120]).toString();
            ruleCount++;
        }
        token = SymmetricKeyUtils.buildSkeletonToken(keyType, ruleCount, rules);
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[121], token);
        } catch (InvalidParameterException e) {
            throw e;
        }
        return token;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String s) {
        // Each char is XORed with one of five constants chosen by its index modulo 5; index 7, for
        // example, uses the case-2 constant. Applying the method twice restores the input, and the
        // result is interned.
        char ac[] = s.toCharArray();
        for (int i = 0; i < ac.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 124;
                    break;
                case 1:
                    k = 50;
                    break;
                case 2:
                    k = 106;
                    break;
                case 3:
                    k = 99;
                    break;
                default:
                    k = 30;
                    break;
            }
            ac[i] = (char) (ac[i] ^ k);
        }
        return (new String(ac)).intern();
    }

    static {
        // Runs once at class load, before any constructor or method can index the table.
        // Debug.getInstance may give null, which is why every logging call in the class is guarded
        // by a null check.
        String as[] = new String[170];
        for (int i = 0; i < as.length; i++)
            as[i] = decode("");
        strings = as;
        defaultKeyUsage = SymmetricKeyConstants.KeyUsage.OP_DATA;
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }
}
