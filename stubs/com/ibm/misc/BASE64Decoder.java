package com.ibm.misc;

import java.io.IOException;
import java.util.Base64;

/**
 * REPLACEMENT for the maker's runtime class: decodes base64 text with java.util.Base64.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
