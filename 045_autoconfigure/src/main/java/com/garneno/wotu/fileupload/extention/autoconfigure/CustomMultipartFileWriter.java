/*
 * Once the application has started, this listener uses reflection to reach through private fields
 * of the Feign client context and its encoder chain. It adds a
 * BufferSpingSingleMultipartFileWriter to the multipart processor of a single named client. The
 * field lookups must all succeed in order. Any failure is only logged as a warning, and the
 * existing encoders stay unchanged, because the write at the end is the only change this class
 * makes.
 */
package com.garneno.wotu.fileupload.extention.autoconfigure;

import com.garneno.wotu.fileupload.extention.writter.BufferSpingSingleMultipartFileWriter;

import feign.form.ContentType;
import feign.form.MultipartFormContentProcessor;
import feign.form.spring.SpringFormEncoder;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.cloud.openfeign.FeignContext;
import org.springframework.cloud.openfeign.support.PageableSpringEncoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.ApplicationListener;

/**
 * 自定义拓展 格式化
 */
class CustomMultipartFileWriter implements ApplicationListener<ApplicationStartedEvent> {
    private static final Logger log = LoggerFactory.getLogger(CustomMultipartFileWriter.class);

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        try {
            FeignContext feignContext = event.getApplicationContext().getBean(FeignContext.class);
            // The FeignContext bean is not queried directly; its private field named delegate
            // holds the context used below. getDeclaredField only sees fields declared on the
            // runtime class itself, so if that class has no such field, the exception skips the
            // registration.
            Field declaredField = feignContext.getClass().getDeclaredField("delegate");
            declaredField.setAccessible(true);
            FeignContext delegate = (FeignContext) declaredField.get(feignContext);

            // A null result means no such encoder instance exists for that client, so nothing is
            // modified.
            PageableSpringEncoder pageableSpringEncoder = delegate.getInstance("jzt-fileUpload-server", PageableSpringEncoder.class);
            if (pageableSpringEncoder==null) {
                return;
            }
            Field encorder = pageableSpringEncoder.getClass().getDeclaredField("delegate");

            encorder.setAccessible(true);
            SpringEncoder encoder = (SpringEncoder)encorder.get(pageableSpringEncoder);

            // Each hop reads a private field of the concrete class, so the names and casts must
            // match the runtime chain: pageable encoder, then SpringEncoder, then
            // SpringFormEncoder.
            Field springFormEncoder = encoder.getClass().getDeclaredField("springFormEncoder");
            springFormEncoder.setAccessible(true);
            SpringFormEncoder springFormEncoder1 = (SpringFormEncoder)springFormEncoder.get(encoder);
            MultipartFormContentProcessor contentProcessor = (MultipartFormContentProcessor)springFormEncoder1.getContentProcessor(ContentType.MULTIPART);

            // Adding at the front puts this writer ahead of the processor's existing writers, so
            // it is tried first.
            contentProcessor.addFirstWriter(new BufferSpingSingleMultipartFileWriter());

        } catch (Exception e) {
            // 不摧毁现有框架
            log.warn("openfien append multipartFileWriter error!");
        }

    }

}
