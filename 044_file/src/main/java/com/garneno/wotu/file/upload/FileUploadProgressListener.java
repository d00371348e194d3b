/*
 * Reports parsing progress of a multipart request to FileUploadUtils, which passes the percentage
 * on to every progress bean. Updates are throttled to once per whole kilobyte read.
 */
package com.garneno.wotu.file.upload;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.ProgressListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class FileUploadProgressListener implements ProgressListener {

    private static final Logger log = LoggerFactory.getLogger(FileUploadProgressListener.class);

    private FileUploadUtils fileUploadUtils;



    /**
     * Last kilobyte count reported; -1 lets the first call, at 0 KB, through.
     */
    private long kiloBytes = -1L;
    
    public FileUploadProgressListener(HttpServletRequest request) {
    	ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(request.getServletContext());
    	if(applicationContext != null) {
    		//获取bean
    		fileUploadUtils = (FileUploadUtils) applicationContext.getBean(FileUploadUtils.class);
    	}
    }

    public void update(long pBytesRead, long pContentLength, int pItems) {   	
        long KBytes = pBytesRead / 1024L;
        if (kiloBytes == KBytes) {
            return;
        }
        kiloBytes = KBytes;
        // A non-positive length gives no percentage, but kiloBytes has already been advanced.
        if (pContentLength <= 0) {
            return;
        }

        //文件上传百分比取前50%
        double read = (KBytes / ((pContentLength) / 1024.0));
        if (fileUploadUtils != null) {
            // Example: 512000 of 1024000 bytes gives 500 KB / 1000.0 = 0.5, so 25; halving keeps
            // the parse within 0-50.
            fileUploadUtils.updateProgress((int)(read*100.0 / 2));
        }
    }

}
