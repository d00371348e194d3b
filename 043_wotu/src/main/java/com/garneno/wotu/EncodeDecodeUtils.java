package com.garneno.wotu;

import java.util.Base64;

/**
 * Text encodings of binary data.
 */
public final class EncodeDecodeUtils {

    private EncodeDecodeUtils() {
    }

    /** Standard Base64 (RFC 4648, with padding, no line breaks). */
    public static String encodeBase64(byte[] input) {
        return Base64.getEncoder().encodeToString(input);
    }
}
