/*
 * Registers the form-upload service and the FileUploadUtils bean it autowires; FileUploadUtils
 * gathers the remote upload and progress beans when it is initialised.
 */
package com.garneno.wotu.file.upload;

import com.garneno.wotu.file.FileUploadService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FileUploadConfiguration {

    @Bean
    public FileUploadService fileUploadServiceImp() {
        return new FileUploadServiceImp();
    }

    @Bean
    public FileUploadUtils fileUploadUtils() {
        return new FileUploadUtils();
    }
}
