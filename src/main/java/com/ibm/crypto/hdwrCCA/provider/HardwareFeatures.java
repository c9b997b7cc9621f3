package com.ibm.crypto.hdwrCCA.provider;

/**
 * What the cryptographic device can do, asked of it once through its facility query verb.
 * The status block that the verb returns: bytes 0-7 the host service level (text),
 * byte 8 flags: 0x01 RSA keys of 4096 bits, 0x02 enhanced key wrapping,
 * 0x04 EC keys that encrypt and decrypt.
 */
final class HardwareFeatures {

    private static byte[] status;

    private HardwareFeatures() {
    }

    private static synchronized byte[] status() {
        if (status == null) {
            hikmNativeInteger returnCode = new hikmNativeInteger(0);
            hikmNativeInteger reasonCode = new hikmNativeInteger(0);
            hikmNativeInteger dataLength = new hikmNativeInteger(16);
            byte[] data = new byte[16];
            new HIKM().CSUACFQJ(returnCode, reasonCode, new hikmNativeInteger(0), new byte[0],
                    new hikmNativeInteger(0), new byte[0], dataLength, data);
            if (returnCode.getValue() != 0) {
                throw new JCECCARuntimeException(1, "CSUACFQ", "facility query failed",
                        returnCode.getValue(), reasonCode.getValue());
            }
            status = data;
        }
        return status;
    }

    static String getICSFlevel() {
        return new String(status(), 0, 8, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    }

    static boolean getIs4096RNGLSupported() {
        return (status()[8] & 0x01) != 0;
    }

    static boolean getIsEnhancedWrappingPresent() {
        return (status()[8] & 0x02) != 0;
    }

    static boolean isEncryptDecryptSupported() {
        return (status()[8] & 0x04) != 0;
    }
}
