package com.garneno.wotu.file.upload;

import org.springframework.util.DigestUtils;

public class MD5Util {

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return DigestUtils.md5DigestAsHex(bytes);
    }
}
