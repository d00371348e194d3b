package com.garneno.wotu.file.upload.Huawei;

import com.obs.services.model.ObsObject;
import com.obs.services.model.TemporarySignatureResponse;

import java.net.URL;

/**
 * OBS operations addressed by an ObsContainerName, whose toString gives the bucket name.
 */
public interface IObsInvokeService {
    /**
     * @description 上传obs
     */
    String UploadBytesWithExt(ObsContainerName container, String localFilePath, byte[] fileData);

    /**
     * 获取obs文件
     */
    byte[] DownloadBytes(ObsContainerName container, String localFilePath);

    /**
     * 上传obs 传递文件名称
     */
    String UploadBytesWithObjectName(ObsContainerName container, String localFilePath, byte[] fileData);

    /**
     * @description 删除obs文件
     */
    Boolean DeleteFile(ObsContainerName container, String localFilePath);

    /**
     * @description obs分片上传
     */
    String uploadFileForPart(ObsContainerName container, String objectName, String filePath);

    /**
     * @description obs分片上传
     */
    String uploadFileForPart(ObsContainerName container, String objectName);


    /**
     * Returns the OBS object itself rather than its bytes, so its content stream stays open for
     * the caller to read.
     */
    public ObsObject downloadObs(ObsContainerName container, String objectName);

    /**
     * 获取链接
     */
    public TemporarySignatureResponse downloadObsForUrl(ObsContainerName container, String objectName);

    /**
     * Whether this service stores objects for the given obs type, such as "huawei" or "tencent".
     */
    default boolean supports(String type) {
        return false;
    }

    /**
     * 获取文件的全路径
     */
    default URL getObjectUrl(ObsContainerName bucketName, String key, boolean sfHttps) {
        throw new UnsupportedOperationException("请在实现类中实现具体的逻辑");
    }

    /**
     * 获取自定义的文件地址; null when the service gives none.
     */
    default String getCustomObjectUrl(String bucketName, String objectName) {
        return null;
    }
}
