package com.garneno.wotu.middleware.obs;

import com.garneno.wotu.file.upload.Huawei.ObsContainerName;
import com.obs.services.model.ObsObject;
import com.obs.services.model.TemporarySignatureResponse;

import java.net.URL;

/**
 * 对象存储处理工具类
 *
 */
public interface ObjectStorageService {


    /**
     * 上传文件,并自动生成文件名
     */
    String UploadBytesWithExt(String type, ObsContainerName bucketName, String extName, byte[] bytes);

    /**
     * 上传文件,并自动生成文件名
     */
    String UploadBytesWithExt(ObsContainerName bucketName, String extName, byte[] bytes);

    /**
     * 下载文件 通过文件名
     */
    byte[] DownloadBytes(String type, ObsContainerName bucketName, String objectName);

    /**
     * 下载文件 通过文件名
     */
    byte[] DownloadBytes(ObsContainerName bucketName, String objectName);

    /**
     * 删除文件 通过文件名
     */
    Boolean DeleteFile(String type, ObsContainerName bucketName, String objectName);

    /**
     * 删除文件 通过文件名
     */
    Boolean DeleteFile(ObsContainerName bucketName, String objectName);

    /**
     * 上传文件,通过指定文件名
     */
    String UploadBytesWithObjectName(String type, ObsContainerName bucketName, String objectName, byte[] bytes);

    /**
     * 上传文件,通过指定文件名
     */
    String UploadBytesWithObjectName(ObsContainerName bucketName, String objectName, byte[] bytes);

    /**
     * 下载文件
     */
    ObsObject downloadObs(String type, ObsContainerName obsBucketName, String objectName);

    /**
     * 下载文件
     */
    ObsObject downloadObs(ObsContainerName obsBucketName, String objectName);

    /**
     * 下载文件
     */
    TemporarySignatureResponse downloadObsForUrl(String type, ObsContainerName obsBucketName, String objectName);

    /**
     * 下载文件
     */
    TemporarySignatureResponse downloadObsForUrl(ObsContainerName obsBucketName, String objectName);

    /**
     * 获取文件的全路径
     *
     * @param bucketName 桶名
     * @param key        文件的标识key
     * @param sfHttps    是否支持https协议
     */
    default URL getObjectUrl(String type, ObsContainerName bucketName, String key, boolean sfHttps) {
        // Implementations that can build a direct object URL must override this. The default
        // throws, so calling it on an implementation without an override fails at call time
        // instead of returning a wrong or null address.
        throw new UnsupportedOperationException("请在实现类中实现具体的逻辑");
    }

    /**
     * 获取文件的全路径
     *
     * @param bucketName 桶名
     * @param key        文件的标识key
     * @param sfHttps    是否支持https协议
     */
    default URL getObjectUrl(ObsContainerName bucketName, String key, boolean sfHttps) {
        // Same contract as the typed overload, but the storage type is chosen by the
        // implementation. The default also throws rather than returning null.
        throw new UnsupportedOperationException("请在实现类中实现具体的逻辑");
    }

    /**
     * 获取自定义的文件地址,来覆盖Obs本身的地址使用
     */
    default String getCustomObjectUrl(String type, String bucketName, String objectName) {
        // A null result means no custom address is given and the storage's own URL applies.
        // Callers must check for null before using the value.
        return null;
    }

    /**
     * 获取自定义的文件地址,来覆盖Obs本身的地址使用
     */
    default String getCustomObjectUrl(String bucketName, String objectName) {
        // Same null convention as the typed overload. Here the implementation picks the storage
        // type itself.
        return null;
    }


    /**
     * 上传文件
     *
     * @param type          obs类型
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     */
    String uploadFileForPart(String type, ObsContainerName obsBucketName, String path);

    /**
     * 上传文件
     *
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     */
    String uploadFileForPart(ObsContainerName obsBucketName, String path);

    /**
     * 上传文件
     *
     * @param type          obs类型
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     * @param fileName      上传的文件名
     */
    String uploadFileForPart(String type, ObsContainerName obsBucketName, String path, String fileName);

    /**
     * 上传文件
     *
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     * @param fileName      上传的文件名
     */
    String uploadFileForPart(ObsContainerName obsBucketName, String path, String fileName);

}
