/*
 * Checks that the listener for ApplicationStartedEvent swaps in a streaming multipart writer for
 * one Feign client only. The encode helper asks the FeignContext for a client's Encoder and
 * encodes a form holding a file whose getBytes always throws. An encoder that reads the content
 * whole therefore fails with EncodeException, and one that streams it succeeds. The test first
 * shows the failure. It then fires the start event by hand with a context whose FeignContext bean
 * wraps the program's own, and checks that only the client named jzt-fileUpload-server now
 * encodes.
 */
package com.garneno.wotu.fileupload.extention.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;

import feign.RequestTemplate;
import feign.codec.EncodeException;
import feign.codec.Encoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.cloud.openfeign.FeignContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

class CustomMultipartFileWriterTest extends ApplicationTest {
    @Autowired
    FeignContext feignContext;
    @Autowired
    ApplicationListener<ApplicationStartedEvent> customMultipartFileWriter;

    /** A file whose content can only be streamed, not taken whole. */
    static MockMultipartFile streamedFile() {
        return new MockMultipartFile("file", "big.txt", "text/plain", "streamed content".getBytes()) {
            @Override
            public byte[] getBytes() throws IOException {
                throw new IOException("content too large to hold");
            }
        };
    }

    String encode(String client) {
        RequestTemplate template = new RequestTemplate();
        template.header("Content-Type", "multipart/form-data");
        // Each client name gets its own Encoder from the FeignContext, which lets a patch reach
        // one client and not another.
        feignContext.getInstance(client, Encoder.class).encode(Map.of("file", streamedFile()), Encoder.MAP_STRING_WILDCARD, template);
        return new String(template.body(), StandardCharsets.UTF_8);
    }

    @Test
    void startEventPatchesTheFileUploadClientThroughTheTracingWrapper() {
        // The program has no Sleuth: at its start the listener found no wrapper and changed nothing.
        assertThatThrownBy(() -> encode("jzt-fileUpload-server")).isInstanceOf(EncodeException.class);

        // Sleuth's TraceFeignContext holds the real FeignContext in its field "delegate".
        FeignContext program = feignContext;
        GenericApplicationContext started = new GenericApplicationContext();
        started.registerBean(FeignContext.class, () -> new FeignContext() {
            private final FeignContext delegate = program;
        });
        // The context must be refreshed before the event is fired so that the listener can fetch
        // the FeignContext bean from it.
        started.refresh();
        customMultipartFileWriter.onApplicationEvent(new ApplicationStartedEvent(new SpringApplication(), new String[0], started, Duration.ZERO));

        assertThat(encode("jzt-fileUpload-server")).contains("filename=\"big.txt\"").contains("streamed content");
        assertThatThrownBy(() -> encode("other-server")).isInstanceOf(EncodeException.class);
        started.close();
    }
}
