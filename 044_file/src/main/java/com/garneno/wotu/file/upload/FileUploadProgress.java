package com.garneno.wotu.file.upload;

/**
 * 文件上传进度回调接口
 */
public interface FileUploadProgress {

    /**
     * 文件上传进度更新
     * @param percent  当前进度(0-50%之内)
     */
    void uploadProgress(int percent);
}
