package com.garneno.wotu.middleware.utility;

import org.springframework.util.DigestUtils;

public class MD5MsgDigest {

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String byteToMd5(byte[] bytes) {
        return DigestUtils.md5DigestAsHex(bytes);
    }
}
