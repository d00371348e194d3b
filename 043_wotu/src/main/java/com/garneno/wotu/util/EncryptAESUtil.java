package com.garneno.wotu.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

/**
 * <p>
 * AES 加解密工具类
 * </p>
 * Keeps a public no-arg constructor, so it can also be registered as a bean (for example for
 * process expressions).
 */
public class EncryptAESUtil {

    private static final String AES = "AES";

    private static final String AES_CBC = "AES/CBC/PKCS5Padding";

    /**
     * AES/CBC 解密
     * <p>
     * {@code content} is the Base64 text of the cipher bytes. {@code key} is taken as UTF-8 bytes
     * and must be 16, 24 or 32 bytes long (AES-128/192/256); its first 16 bytes are also the IV.
     * The plain bytes are read as UTF-8. A null content gives null.
     *
     * @throws GeneralSecurityException if the key length is wrong, or the content is not valid
     *                                  cipher text for this key (bad length or padding)
     * @throws IllegalArgumentException if the content is not Base64
     */
    public static String decryptCBC(String content, String key) throws GeneralSecurityException {
        if (content == null) {
            return null;
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(AES_CBC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, AES),
                new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(content.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
