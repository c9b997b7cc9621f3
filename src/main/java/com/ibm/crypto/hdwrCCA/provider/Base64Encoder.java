package com.ibm.crypto.hdwrCCA.provider;

import java.util.Base64;

/**
 * Base64 text of byte buffers, in lines of 76 characters, for trace output and parameter text.
 */
final class Base64Encoder {

    String encodeBuffer(byte[] buffer) {
        return Base64.getMimeEncoder().encodeToString(buffer) + "\n";
    }
}
