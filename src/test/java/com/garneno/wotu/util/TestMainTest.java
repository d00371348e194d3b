/*
 * Runs util.Test.main with System.out filtered to this thread and checks that it printed only log
 * lines. It then encrypts a text with the JDK's AES/CBC/PKCS5Padding and checks that
 * EncryptAESUtil.decryptCBC turns it back.
 */
package com.garneno.wotu.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class TestMainTest extends ApplicationTest {

    @Test
    void mainSwallowsTheFailureOfItsPlaceholderKeyAndDecryptCbcReadsAesCbcText() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread self = Thread.currentThread();
        // only this thread's output: the program's other threads keep printing meanwhile
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                (Thread.currentThread() == self ? printed : out).write(b);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            // The class is fully qualified because the imported JUnit annotation is also named
            // Test.
            com.garneno.wotu.util.Test.main(new String[0]);
        } finally {
            // Restored in finally so the console is back even if main throws.
            System.setOut(out);
        }
        // "YOUR_AES_KEY" is 12 bytes, no AES key length: nothing but log lines may appear.
        assertThat(printed.toString(StandardCharsets.UTF_8).lines().filter(l -> !l.matches("^\\d{4}-\\d{2}-\\d{2} .*")))
                .isEmpty();

        // The same 16 bytes are used as key and as IV. decryptCBC is given only the text and the
        // key, so it recovers the IV from the key for this round trip to succeed.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        // The ciphertext is Base64-encoded, the form decryptCBC is given.
        String content = Base64.getEncoder().encodeToString(cipher.doFinal("yjj_test".getBytes(StandardCharsets.UTF_8)));
        assertThat(EncryptAESUtil.decryptCBC(content, "0123456789abcdef")).isEqualTo("yjj_test");
    }
}
