package com.garneno.wotu.fileupload.extention.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;

import feign.RequestTemplate;
import feign.codec.EncodeException;
import feign.codec.Encoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.FeignContext;
import org.springframework.mock.web.MockMultipartFile;

class CustomMultipartFileWriterTest extends ApplicationTest {
    @Autowired
    FeignContext feignContext;

    /** A file whose content can only be streamed, not taken whole. */
    static MockMultipartFile streamedFile() {
        return new MockMultipartFile("file", "big.txt", "text/plain", "streamed content".getBytes()) {
            @Override
            public byte[] getBytes() throws IOException {
                throw new IOException("content too large to hold");
            }
        };
    }

    static String encode(Encoder encoder) {
        RequestTemplate template = new RequestTemplate();
        template.header("Content-Type", "multipart/form-data");
        encoder.encode(Map.of("file", streamedFile()), Encoder.MAP_STRING_WILDCARD, template);
        return new String(template.body(), StandardCharsets.UTF_8);
    }

    @Test
    void fileUploadClientStreamsMultipartFilesOthersKeepTheDefaultWriter() {
        String body = encode(feignContext.getInstance("jzt-fileUpload-server", Encoder.class));
        assertThat(body).contains("filename=\"big.txt\"").contains("streamed content");

        assertThatThrownBy(() -> encode(feignContext.getInstance("other-server", Encoder.class)))
                .isInstanceOf(EncodeException.class);
    }
}
