package com.garneno.wotu.util;

public class Test {
    public static void main(String[] args) {
        String sourceId = "yjj_test";
        String sppid = "YOUR_AES_KEY";
        try {
            // Any exception from decryption is caught, so failure prints nothing.
            System.out.println(EncryptAESUtil.decryptCBC(sourceId,sppid));
        } catch (Exception e) {

        }
    }
}
