package com.garneno.wotu.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * 加密工具类
 * </p>
 * Grouped by algorithm in nested classes. This class and its nested classes keep a public no-arg
 * constructor, so they can also be registered as beans (for example for process expressions).
 */
public class EncryptionUtils {

    /**
     * MD5 摘要
     */
    public static class MD5 {

        /**
         * The MD5 digest of the UTF-8 bytes of {@code text}, as 32 lower-case hex characters.
         * A null text gives null.
         */
        public static String encrypt(String text) {
            if (text == null) {
                return null;
            }
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
    }

    /**
     * RSA 加解密
     */
    public static class RSA {
    }
}
