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
    private java.security.SecureRandom random = null;
    private int keySize = 168;
    private boolean wrapped = false;
    private boolean hasLabel = false;
    private String label = null;
    private byte tokenWrappingMode = 10;
    private boolean hasKek = false;
    private SymmetricKeyConstants.KeyUsage keyUsage = null;
    private boolean noCvKek = false;
    private SecretKey key2KeyEncryptingKey = null;
    private static final int defaultKeySize = 168;
    private static final SymmetricKeyConstants.KeyUsage defaultKeyUsage;
    private static Debug debug;
    private static String className;
    private static final String[] strings;

    public DESedeKeyGenerator() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[164]);
        try {
            IBMJCECCA.checkInitialized();
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[163]);
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
    }

    @Override
    protected void engineInit(java.security.SecureRandom securerandom) {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[149], securerandom);
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
        try {
            noCvKek = false;
            random = securerandom;
            keySize = 168;
            wrapped = false;
            tokenWrappingMode = 10;
            hasKek = false;
            keyUsage = null;
            hasLabel = false;
            label = null;
            key2KeyEncryptingKey = null;
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[150]);
        } catch (InvalidParameterException invalidparameterexception1) {
            throw invalidparameterexception1;
        }
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec algorithmparameterspec, java.security.SecureRandom securerandom) throws InvalidAlgorithmParameterException {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[84], algorithmparameterspec, securerandom);
        if (!(algorithmparameterspec instanceof CCAAlgorithmParameterSpec)) {
            InvalidAlgorithmParameterException invalidalgorithmparameterexception1 = new InvalidAlgorithmParameterException(strings[68]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[91], invalidalgorithmparameterexception1);
                debug.exit(Debug.TYPE_FINE, className, strings[94]);
            }
            throw invalidalgorithmparameterexception1;
        }
        CCAAlgorithmParameterSpec ccaalgorithmparameterspec = (CCAAlgorithmParameterSpec) algorithmparameterspec;
        int i = ccaalgorithmparameterspec.getKeySize();
        if (i == 0)
            i = 168;
        SymmetricKeyConstants.KeyUsage keyusage = ccaalgorithmparameterspec.getKeyUsage();
        if (keyusage == null)
            keyusage = defaultKeyUsage;
        byte byte0 = ccaalgorithmparameterspec.getTokenWrappingMode();
        byte byte1 = ccaalgorithmparameterspec.getHwType();
        SecretKey secretkey = ccaalgorithmparameterspec.getKey2KeyEncryptingKey();
        boolean flag = ccaalgorithmparameterspec.getNoCvKEK();
        if (true == flag && byte1 != 2) {
            if (keyusage != SymmetricKeyConstants.KeyUsage.OPEX_EXPORTER_IMPORTER && keyusage != SymmetricKeyConstants.KeyUsage.OPEX_IMPORTER_EXPORTER) {
                InvalidParameterException invalidparameterexception = new InvalidParameterException(strings[60]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[76], invalidparameterexception);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[51]);
                }
                throw invalidparameterexception;
            }
            if (byte1 != 0) {
                InvalidParameterException invalidparameterexception1 = new InvalidParameterException(strings[52]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[81], invalidparameterexception1);
                    debug.exit(Debug.TYPE_PUBLIC, className, strings[71]);
                }
                throw invalidparameterexception1;
            }
        }
        if (byte1 == 1) {
            if ((byte0 == 11 || byte0 == 12) && !HardwareFeatures.getIsEnhancedWrappingPresent()) {
                RuntimeException runtimeexception = new RuntimeException(strings[89]);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[88], runtimeexception);
                    debug.exit(Debug.TYPE_FINE, className, strings[82]);
                }
                throw runtimeexception;
            }
            this.random = null;
            keySize = i;
            wrapped = true;
            tokenWrappingMode = byte0;
            keyUsage = keyusage;
            hasLabel = false;
            label = null;
            noCvKek = false;
            switch (keyUsage) {
                case OPEX_EXPORTER_IMPORTER:
                case OPEX_IMPORTER_EXPORTER:
                    if (i != 112) {
                        InvalidParameterException invalidparameterexception2 = new InvalidParameterException(strings[65]);
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[70], invalidparameterexception2);
                            debug.exit(Debug.TYPE_FINE, className, strings[83]);
                        }
                        throw invalidparameterexception2;
                    }
                    hasKek = true;
                    key2KeyEncryptingKey = checkKey(secretkey);
                    break;

                case OP_DATA:
                    hasKek = false;
                    key2KeyEncryptingKey = null;
                    break;

                default:
                    InvalidParameterException invalidparameterexception3 = new InvalidParameterException((new StringBuilder()).append(strings[74]).append(keyUsage).toString());
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[66], invalidparameterexception3);
                        debug.exit(Debug.TYPE_FINE, className, strings[78]);
                    }
                    throw invalidparameterexception3;
            }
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
                InvalidParameterException invalidparameterexception4 = new InvalidParameterException((new StringBuilder()).append(strings[95]).append(tokenWrappingMode).toString());
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[49], invalidparameterexception4);
                    debug.exit(Debug.TYPE_FINE, className, strings[96]);
                }
                throw invalidparameterexception4;
            }
        } else if (byte1 == 0) {
            if ((byte0 == 11 || byte0 == 12) && !HardwareFeatures.getIsEnhancedWrappingPresent()) {
                RuntimeException runtimeexception1 = new RuntimeException(strings[63]);
                if (null != debug) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[55], runtimeexception1);
                    debug.exit(Debug.TYPE_FINE, className, strings[101]);
                }
                throw runtimeexception1;
            }
            this.random = null;
            keySize = i;
            wrapped = true;
            tokenWrappingMode = byte0;
            keyUsage = keyusage;
            hasLabel = true;
            label = ccaalgorithmparameterspec.getLabel();
            noCvKek = false;
            switch (keyUsage) {
                case OPEX_EXPORTER_IMPORTER:
                case OPEX_IMPORTER_EXPORTER:
                    if (i != 112) {
                        InvalidParameterException invalidparameterexception5 = new InvalidParameterException(strings[46]);
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[97], invalidparameterexception5);
                            debug.exit(Debug.TYPE_FINE, className, strings[61]);
                        }
                        throw invalidparameterexception5;
                    }
                    hasKek = true;
                    key2KeyEncryptingKey = checkKey(secretkey);
                    noCvKek = flag;
                    break;

                case OP_DATA:
                    hasKek = false;
                    key2KeyEncryptingKey = null;
                    break;

                default:
                    InvalidParameterException invalidparameterexception6 = new InvalidParameterException((new StringBuilder()).append(strings[98]).append(keyUsage).toString());
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[92], invalidparameterexception6);
                        debug.exit(Debug.TYPE_FINE, className, strings[53]);
                    }
                    throw invalidparameterexception6;
            }
            if (tokenWrappingMode == 11) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[93], (new StringBuilder()).append(strings[45]).append(null == label || "".equals(label) ? strings[58] : strings[104] + label).toString());
            } else if (tokenWrappingMode == 12) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[100], (new StringBuilder()).append(strings[99]).append(null == label || "".equals(label) ? strings[62] : strings[56] + label).toString());
            } else if (tokenWrappingMode == 10) {
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, className, strings[77], (new StringBuilder()).append(strings[48]).append(null == label || "".equals(label) ? strings[85] : strings[67] + label).toString());
            } else {
                InvalidParameterException invalidparameterexception7 = new InvalidParameterException((new StringBuilder()).append(strings[69]).append(tokenWrappingMode).toString());
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[72], invalidparameterexception7);
                    debug.exit(Debug.TYPE_FINE, className, strings[87]);
                }
                throw invalidparameterexception7;
            }
        } else {
            this.random = securerandom;
            keySize = i;
            wrapped = false;
            tokenWrappingMode = (byte) 10;
            hasKek = false;
            keyUsage = null;
            hasLabel = false;
            label = null;
            key2KeyEncryptingKey = null;
            noCvKek = false;
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, className, strings[54], strings[44]);
        }
        if (i != 112 && i != 168) {
            InvalidParameterException invalidparameterexception8 = new InvalidParameterException(strings[75]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[50], invalidparameterexception8);
                debug.exit(Debug.TYPE_FINE, className, strings[80]);
            }
            throw invalidparameterexception8;
        }
        // A caller-supplied random source cannot be used for keys generated on the hardware
        if (null != securerandom && wrapped) {
            InvalidAlgorithmParameterException invalidalgorithmparameterexception10 = new InvalidAlgorithmParameterException(strings[57]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, className, strings[59], invalidalgorithmparameterexception10);
                debug.exit(Debug.TYPE_FINE, className, strings[47]);
            }
            throw invalidalgorithmparameterexception10;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, className, strings[86]);
    }

    @Override
    protected void engineInit(int i, java.security.SecureRandom securerandom) {
        try {
            if (debug != null)
                debug.entry(Debug.TYPE_FINE, className, strings[167], Integer.valueOf(i), securerandom);
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
        try {
            if (i != 112 && i != 168) {
                InvalidParameterException invalidparameterexception1 = new InvalidParameterException(strings[165]);
                try {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[166], invalidparameterexception1);
                        debug.exit(Debug.TYPE_FINE, className, strings[169]);
                    }
                } catch (InvalidParameterException invalidparameterexception2) {
                    throw invalidparameterexception2;
                }
                throw invalidparameterexception1;
            }
        } catch (InvalidParameterException invalidparameterexception3) {
            throw invalidparameterexception3;
        }
        engineInit(securerandom);
        keySize = i;
        try {
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[168]);
        } catch (InvalidParameterException invalidparameterexception4) {
            throw invalidparameterexception4;
        }
    }

    private static final SecretKey checkKey(SecretKey secretkey) {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[155], secretkey);
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
        if (secretkey == null) {
            InvalidParameterException invalidparameterexception1 = new InvalidParameterException(strings[153]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[162], invalidparameterexception1);
                    debug.exit(8192L, className, strings[152]);
                }
            } catch (InvalidParameterException invalidparameterexception2) {
                throw invalidparameterexception2;
            }
            throw invalidparameterexception1;
        }
        if (!(secretkey instanceof DESedeKey)) {
            InvalidParameterException invalidparameterexception3 = new InvalidParameterException(strings[161]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[160], invalidparameterexception3);
                    debug.exit(8192L, className, strings[154]);
                }
            } catch (InvalidParameterException invalidparameterexception4) {
                throw invalidparameterexception4;
            }
            throw invalidparameterexception3;
        }
        if (secretkey.getFormat().equalsIgnoreCase(strings[156])) {
            InvalidParameterException invalidparameterexception5 = new InvalidParameterException(strings[159]);
            try {
                if (debug != null) {
                    debug.exception(8192L, className, strings[158], invalidparameterexception5);
                    debug.exit(8192L, className, strings[151]);
                }
            } catch (InvalidParameterException invalidparameterexception6) {
                throw invalidparameterexception6;
            }
            throw invalidparameterexception5;
        }
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[157], secretkey);
        } catch (InvalidParameterException invalidparameterexception7) {
            throw invalidparameterexception7;
        }
        return secretkey;
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (debug != null)
            debug.entry(Debug.TYPE_FINE, className, strings[143]);
        SecretKey deskey = null;
        if (wrapped) {
            if (hasKek) {
                KeyMaterial keymaterial = buildKeyMaterial();
                byte abyte0[] = keymaterial.getKeyIdentifier1();
                byte abyte1[] = keymaterial.getKeyIdentifier2();
                if (hasLabel) {
                    try {
                        byte abyte2[] = SymmetricKeyUtils.applyLabel(label, abyte0);
                        deskey = new DESedeKey(strings[147], abyte2, abyte1);
                    } catch (InvalidKeyException invalidkeyexception1) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[144], invalidkeyexception1);
                            debug.exit(Debug.TYPE_FINE, className, strings[125]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[140]).append(invalidkeyexception1.getMessage()).toString(), invalidkeyexception1);
                    } finally {
                        Arrays.fill(abyte0, (byte) 0);
                        Arrays.fill(abyte1, (byte) 0);
                    }
                } else {
                    try {
                        deskey = new DESedeKey(strings[141], abyte0, abyte1);
                    } catch (InvalidKeyException invalidkeyexception2) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[136], invalidkeyexception2);
                            debug.exit(Debug.TYPE_FINE, className, strings[148]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[132]).append(invalidkeyexception2.getMessage()).toString(), invalidkeyexception2);
                    } finally {
                        Arrays.fill(abyte0, (byte) 0);
                        Arrays.fill(abyte1, (byte) 0);
                    }
                }
            } else {
                byte abyte3[] = generateKeyBytes();
                if (hasLabel) {
                    try {
                        byte abyte2[] = SymmetricKeyUtils.applyLabel(label, abyte3);
                        deskey = new DESedeKey(strings[137], abyte2);
                    } catch (Exception exception) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[146], exception);
                            debug.exit(Debug.TYPE_FINE, className, strings[124]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[135]).append(exception.getMessage()).toString(), exception);
                    } finally {
                        Arrays.fill(abyte3, (byte) 0);
                    }
                } else {
                    try {
                        deskey = new DESedeKey(strings[130], abyte3);
                    } catch (InvalidKeyException invalidkeyexception3) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, className, strings[142], invalidkeyexception3);
                            debug.exit(Debug.TYPE_FINE, className, strings[129]);
                        }
                        throw new RuntimeException((new StringBuilder()).append(strings[145]).append(invalidkeyexception3.getMessage()).toString(), invalidkeyexception3);
                    } finally {
                        Arrays.fill(abyte3, (byte) 0);
                    }
                }
            }
        } else {
            if (null == random) {
                try {
                    random = java.security.SecureRandom.getInstance(strings[134], strings[128]);
                } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
                    if (debug != null)
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[126], nosuchalgorithmexception);
                    random = new java.security.SecureRandom();
                } catch (NoSuchProviderException nosuchproviderexception) {
                    if (debug != null)
                        debug.exception(Debug.TYPE_PUBLIC, className, strings[126], nosuchproviderexception);
                    random = new java.security.SecureRandom();
                }
            }
            byte abyte4[] = new byte[24];
            if (keySize == 168) {
                random.nextBytes(abyte4);
                DESKeyGenerator.setParity(abyte4, 0);
                DESKeyGenerator.setParity(abyte4, 8);
                DESKeyGenerator.setParity(abyte4, 16);
            } else if (keySize == 112) {
                // Two-key triple DES: the third key repeats the first
                byte abyte5[] = new byte[16];
                random.nextBytes(abyte5);
                DESKeyGenerator.setParity(abyte5, 0);
                DESKeyGenerator.setParity(abyte5, 8);
                System.arraycopy(abyte5, 0, abyte4, 0, abyte5.length);
                System.arraycopy(abyte5, 0, abyte4, 16, 8);
                Arrays.fill(abyte5, (byte) 0);
            } else {
                InvalidParameterException invalidparameterexception = new InvalidParameterException(strings[127]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[139], invalidparameterexception);
                    debug.exit(Debug.TYPE_FINE, className, strings[123]);
                }
                throw invalidparameterexception;
            }
            try {
                deskey = new DESedeKey(abyte4);
            } catch (InvalidKeyException invalidkeyexception4) {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[131], invalidkeyexception4);
                    debug.exit(Debug.TYPE_FINE, className, strings[138]);
                }
                throw new RuntimeException(invalidkeyexception4.getMessage());
            } finally {
                Arrays.fill(abyte4, (byte) 0);
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_FINE, className, strings[133], deskey);
        return deskey;
    }

    private byte[] generateKeyBytes() {
        Charset charset = Charset.forName(strings[27]);
        Base64Encoder base64encoder = null;
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, className, strings[16]);
            base64encoder = new Base64Encoder();
        }
        HIKM hikm = new HIKM();
        hikmNativeInteger hikmnativeinteger = new hikmNativeInteger(0);
        hikmNativeInteger hikmnativeinteger1 = new hikmNativeInteger(0);
        hikmNativeInteger hikmnativeinteger2 = new hikmNativeInteger(0);
        byte abyte0[] = new byte[0];
        byte abyte1[] = new byte[0];
        byte abyte2[] = new byte[0];
        byte abyte3[] = strings[39].getBytes(charset);
        byte abyte4[] = null;
        if (keySize == 168)
            abyte4 = strings[30].getBytes(charset);
        else if (keySize == 112)
            abyte4 = strings[23].getBytes(charset);
        else {
            InvalidParameterException invalidparameterexception = new InvalidParameterException(strings[15]);
            try {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[41], invalidparameterexception);
                    debug.exit(Debug.TYPE_FINE, className, strings[14]);
                }
            } catch (IllegalArgumentException illegalargumentexception) {
                throw illegalargumentexception;
            }
            throw invalidparameterexception;
        }
        byte abyte5[] = new byte[8];
        byte abyte7[];
        byte abyte6[];
        byte abyte8[];
        if (tokenWrappingMode != 10) {
            abyte7 = strings[5].getBytes(charset);
            SymmetricKeyUtils symmetrickeyutils = new SymmetricKeyUtils();
            abyte6 = symmetrickeyutils.buildKeyTokenTemplate(keySize, tokenWrappingMode);
            abyte8 = (byte[]) abyte6.clone();
        } else {
            abyte7 = strings[7].getBytes(charset);
            abyte6 = new byte[64];
            abyte8 = (byte[]) abyte6.clone();
        }
        if (null != debug) {
            String s1 = base64encoder.encodeBuffer(abyte0);
            String s3 = base64encoder.encodeBuffer(abyte1);
            String s4 = base64encoder.encodeBuffer(abyte2);
            String s5 = base64encoder.encodeBuffer(abyte3);
            String s7 = base64encoder.encodeBuffer(abyte4);
            String s8 = base64encoder.encodeBuffer(abyte7);
            String s9 = base64encoder.encodeBuffer(abyte5);
            String s10 = base64encoder.encodeBuffer(abyte6);
            String s11 = base64encoder.encodeBuffer(abyte8);
            String s = (new StringBuilder()).append(strings[34]).append(hikmnativeinteger2.getValue()).append(strings[22]).append(s1).append(strings[37]).append(s3).append(strings[21]).append(s4).append(strings[13]).append(s5).append(strings[26]).append(s7).append(strings[33]).append(s8).append(strings[3]).append(s9).append(strings[25]).append(s10).append(strings[42]).append(s11).append("\n").toString();
            debug.text(Debug.TYPE_FINEST, className, strings[36], s);
        }
        try {
            hikm.CSNBKGNJ(hikmnativeinteger, hikmnativeinteger1, hikmnativeinteger2, abyte0, abyte3, abyte4, abyte7, abyte5, abyte1, abyte2, abyte6, abyte8);
        } catch (IllegalArgumentException illegalargumentexception1) {
            try {
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, className, strings[28], illegalargumentexception1);
                    debug.exit(Debug.TYPE_FINE, className, strings[19]);
                }
            } catch (IllegalArgumentException illegalargumentexception4) {
                throw illegalargumentexception4;
            }
            throw new RuntimeException((new StringBuilder()).append(strings[43]).append(illegalargumentexception1).toString());
        }
        try {
            if (debug != null)
                debug.text(Debug.TYPE_FINE, className, strings[24], (new StringBuilder()).append(strings[2]).append(hikmnativeinteger.getValue()).append(strings[6]).append(hikmnativeinteger1.getValue()).toString());
        } catch (IllegalArgumentException illegalargumentexception2) {
            throw illegalargumentexception2;
        }
        if (debug != null) {
            String s2 = base64encoder.encodeBuffer(abyte0);
            String s6 = base64encoder.encodeBuffer(abyte1);
            String s12 = base64encoder.encodeBuffer(abyte2);
            String s13 = base64encoder.encodeBuffer(abyte6);
            String s14 = base64encoder.encodeBuffer(abyte8);
            String s15 = (new StringBuilder()).append(strings[20]).append(hikmnativeinteger.getValue()).append(strings[29]).append(hikmnativeinteger1.getValue()).append(strings[31]).append(hikmnativeinteger2.getValue()).append(strings[38]).append(s2).append(strings[17]).append(s6).append(strings[12]).append(s12).append(strings[1]).append(s13).append(strings[0]).append(s14).append("\n").toString();
            debug.text(Debug.TYPE_FINEST, className, strings[9], s15);
        }
        try {
            if (hikmnativeinteger.getValue() != 0) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, className, strings[11], (new StringBuilder()).append(strings[4]).append(hikmnativeinteger.getValue()).append(strings[35]).append(hikmnativeinteger1.getValue()).toString());
                    debug.exit(Debug.TYPE_FINE, className, strings[10]);
                }
                throw new JCECCARuntimeException(1, strings[32], (new StringBuilder()).append(strings[40]).append(hikmnativeinteger.getValue()).append(strings[8]).append(hikmnativeinteger1.getValue()).toString(), hikmnativeinteger.getValue(), hikmnativeinteger1.getValue());
            }
        } catch (IllegalArgumentException illegalargumentexception3) {
            throw illegalargumentexception3;
        }
        try {
            if (debug != null)
                debug.exit(Debug.TYPE_FINE, className, strings[18], abyte6);
        } catch (IllegalArgumentException illegalargumentexception5) {
            throw illegalargumentexception5;
        }
        return abyte6;
    }

    private final KeyMaterial buildKeyMaterial() {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[117]);
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
        String s = null;
        String s1 = null;
        switch (keyUsage) {
            case OPEX_EXPORTER_IMPORTER:
                s = strings[114];
                s1 = strings[113];
                break;

            default:
                s = strings[109];
                s1 = strings[112];
                break;
        }
        String s2 = strings[111];
        String s3 = keySize == 112 ? strings[107] : strings[116];
        byte abyte0[] = null;
        byte abyte4[] = key2KeyEncryptingKey.getEncoded();
        byte abyte5[] = null;
        byte abyte6[] = null;
        try {
            if (tokenWrappingMode != 10 || noCvKek) {
                String s4 = s;
                String s5 = strings[108];
                abyte6 = buildKeyBlock(s4, s5, s3, tokenWrappingMode == 12, noCvKek);
                String s6 = s1;
                String s7 = strings[106];
                abyte5 = buildKeyBlock(s6, s7, s3, tokenWrappingMode == 12, false);
                s = strings[110];
                s1 = strings[115];
            }
        } catch (InvalidParameterException invalidparameterexception1) {
            try {
                throw invalidparameterexception1;
            } catch (InvalidParameterException invalidparameterexception2) {
                throw invalidparameterexception2;
            }
        }
        KeyMaterial keymaterial = SymmetricKeyUtils.generateKeyPair(s2, s3, s, s1, abyte0, abyte4, abyte6, abyte5);
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[105], keymaterial);
        } catch (InvalidParameterException invalidparameterexception3) {
            throw invalidparameterexception3;
        }
        return keymaterial;
    }

    private static final byte[] buildKeyBlock(String s, String s1, String s2, boolean flag, boolean flag1) {
        try {
            if (debug != null)
                debug.entry(8192L, className, strings[119], new Object[]{s, s1, s2, Boolean.valueOf(flag), Boolean.valueOf(flag1)});
        } catch (InvalidParameterException invalidparameterexception) {
            throw invalidparameterexception;
        }
        byte abyte0[] = null;
        // Number of rule array entries; each optional keyword adds one
        int i = 3;
        String s3 = strings[118];
        String s4 = (new StringBuilder()).append(s3).append(s1).toString();
        s4 = (new StringBuilder()).append(s4).append(s2).toString();
        if (flag) {
            s4 = (new StringBuilder()).append(s4).append(strings[122]).toString();
            i++;
        }
        if (flag1) {
            s4 = (new StringBuilder()).append(s4).append(strings[120]).toString();
            i++;
        }
        abyte0 = SymmetricKeyUtils.buildSkeletonToken(s, i, s4);
        try {
            if (debug != null)
                debug.exit(8192L, className, strings[121], abyte0);
        } catch (InvalidParameterException invalidparameterexception1) {
            throw invalidparameterexception1;
        }
        return abyte0;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(String s) {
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
        String as[] = new String[170];
        for (int i = 0; i < as.length; i++)
            as[i] = decode("");
        strings = as;
        defaultKeyUsage = SymmetricKeyConstants.KeyUsage.OP_DATA;
        debug = Debug.getInstance(decode(""));
        className = decode("");
    }
}
