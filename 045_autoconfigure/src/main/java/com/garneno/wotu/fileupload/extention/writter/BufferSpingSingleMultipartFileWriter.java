/*
 * A feign-form multipart writer for Spring MultipartFile values. isApplicable claims any
 * MultipartFile; write then emits the part headers with the original file name and content type,
 * and copies the body in 8 KB chunks, so memory holds one buffer whatever the file size.
 */
package com.garneno.wotu.fileupload.extention.writter;

import feign.codec.EncodeException;
import feign.form.multipart.AbstractWriter;
import feign.form.multipart.Output;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * Writes a MultipartFile part from its input stream through a buffer, instead of taking the
 * file's whole content as one array first.
 */
public class BufferSpingSingleMultipartFileWriter extends AbstractWriter {

    @Override
    public boolean isApplicable(Object value) {
        return value instanceof MultipartFile;
    }

    @Override
    protected void write(Output output, String key, Object value) throws EncodeException {
        MultipartFile file = (MultipartFile) value;
        writeFileMetadata(output, key, file.getOriginalFilename(), file.getContentType());
        byte[] buffer = new byte[8192];
        try (InputStream in = file.getInputStream()) {
            int n;
            // Reads until -1 and writes only the n bytes filled each time, so a short last read
            // sends none of the previous chunk's leftover bytes.
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            // A failure opening or reading the stream becomes Feign's EncodeException;
            // try-with-resources closes the stream either way.
            throw new EncodeException("Getting multipart file's content error", ex);
        }
    }
}
