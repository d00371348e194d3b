package com.garneno.wotu.util;

public class Test {
    public static void main(String[] args) {
        String sourceId = "yjj_test";
        String sppid = "YOUR_AES_KEY";
        try {
            // Any exception from decryption is caught and its stack trace is printed.
            System.out.println(EncryptAESUtil.decryptCBC(sourceId,sppid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
