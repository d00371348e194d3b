/*
 * Collects the FileUploadRemoteService and FileUploadProgress beans once at start-up and forwards
 * calls to them: progress goes to all progress beans, uploads go to the first remote service in
 * map order. Spring calls setApplicationContext before afterPropertiesSet, so the static context
 * is set when the maps are built; destroy clears them.
 */
package com.garneno.wotu.file.upload;

import java.io.InputStream;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FileUploadUtils implements ApplicationContextAware, InitializingBean, DisposableBean {

    /**
     * Static, so one context is shared by every instance and the last one set wins.
     */
    private static ApplicationContext applicationContext;

    private volatile Map<String, FileUploadProgress> uploadProgressMap;
    
    private volatile Map<String, FileUploadRemoteService> uploadRemoteServiceMap;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        FileUploadUtils.applicationContext = applicationContext;
    }

    @Override
    public void destroy() throws Exception {
        if (uploadRemoteServiceMap != null) {
            uploadRemoteServiceMap = null;
        }
        if (uploadProgressMap != null) {
            uploadProgressMap = null;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Snapshot taken at initialisation; beans of these types added later are not seen.
        uploadRemoteServiceMap = applicationContext.getBeansOfType(FileUploadRemoteService.class);

        uploadProgressMap = applicationContext.getBeansOfType(FileUploadProgress.class);
    }

    public void updateProgress(int percent) {
        // With no progress beans the percentage is simply dropped.
        for (Map.Entry<String, FileUploadProgress> entry : uploadProgressMap.entrySet()) {
            FileUploadProgress uploadProgressService = entry.getValue();
            uploadProgressService.uploadProgress(percent);
        }
    }
    
    
    public String uploadFile(byte[] fileData, String fileNewName, long fileSize,int uploadCount,int index) {
    	int counter =0;
        for (Map.Entry<String, FileUploadRemoteService> entry : uploadRemoteServiceMap.entrySet()) {
        	counter++;         
        	// Only the first entry is used: its result is returned and later services are never
        	// called.
        	if(counter==1) {
        	        	FileUploadRemoteService uploadRemoteService = entry.getValue();
        	        	return uploadRemoteService.uploadFile(fileData, fileNewName, fileSize,uploadCount,index);
        	}
        
         
        }
        // Without any remote service bean the URL is empty.
        return "";
    }
    
    public String segmentUploadFile(InputStream inputStream, String fileNewName, long fileSize) {

        for (Map.Entry<String, FileUploadRemoteService> entry : uploadRemoteServiceMap.entrySet()) {
        		FileUploadRemoteService uploadRemoteService = entry.getValue();
        		// Returns on the first entry, like uploadFile, but without count or index.
        		return uploadRemoteService.segmentUploadFile(inputStream, fileNewName, fileSize);
        }
        return "";
    }
}
