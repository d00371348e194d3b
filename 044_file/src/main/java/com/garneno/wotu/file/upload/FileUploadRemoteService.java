/*
 * Storage backend contract; FileUploadUtils sends each upload, as bytes or as a stream with the
 * new name and size, to the first such bean it finds.
 */
package com.garneno.wotu.file.upload;

import java.io.InputStream;

public interface FileUploadRemoteService {

    /**
     * 普通文件上传
     */
    String uploadFile(byte[] fileData, String fileNewName, long fileSize);

    /**
     * 文件上传（带上传总数和序号）
     */
    String uploadFile(byte[] fileData, String fileNewName, long fileSize, int uploadCount, int index);



    /**
     * 分段文件上传
     */
    String segmentUploadFile(InputStream inputStream, String fileNewName, long fileSize);
}
