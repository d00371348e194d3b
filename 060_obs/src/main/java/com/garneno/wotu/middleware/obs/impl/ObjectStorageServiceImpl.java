/*
 * Sends every object storage operation to one of the injected IObsInvokeService beans, chosen by a
 * type string. Each operation has an overload without a type, which works the type out through
 * getType and then calls the overload with a type. The overload with a type scans
 * obsInvokeServices for the first provider whose supports(type) accepts the string and forwards
 * the call unchanged. Some operations also write an info log line through outPutLog before or
 * after forwarding. The bean keeps no state of its own beyond its injected collaborators.
 */
package com.garneno.wotu.middleware.obs.impl;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;
import com.garneno.wotu.file.upload.Huawei.ObsContainerName;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;
import com.garneno.wotu.middleware.obs.CutomObsTypeService;
import com.garneno.wotu.middleware.obs.ObjectStorageService;
import com.garneno.wotu.middleware.obs.config.ObsCommonConfiguration;
import com.obs.services.model.ObsObject;
import com.obs.services.model.TemporarySignatureResponse;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ObjectStorageServiceImpl implements ObjectStorageService {
    private static final Logger log = LoggerFactory.getLogger(ObjectStorageServiceImpl.class);
    @Autowired
    private List<IObsInvokeService> obsInvokeServices;
    @Autowired
    private ObsCommonConfiguration obsCommonConfiguration;

    /**
     * Optional, so the context still starts without any CutomObsTypeService bean; getType then
     * skips the custom step.
     */
    @Autowired(required = false)
    private CutomObsTypeService cutomObsTypeService;

    /**
     * The last fallback in getType, used when both the configuration and the custom service give
     * nothing.
     */
    public final static String DEFAULT_OBS = "tencent";

    /**
     * getType is worked out again on each call and never cached. Its order of precedence is
     * configured obsType, then the custom service, then DEFAULT_OBS. Example: obsconfig.obsType
     * empty and the custom service returning "tencent" gives "tencent".
     */
    private String getType() {
        String obsType = "";
        //判断是否采用了自定义的obs类型
        obsType = obsCommonConfiguration.getObsType();
        // An empty configured value falls through to the custom service. If that service also
        // returns null or an empty string, the next check replaces it with DEFAULT_OBS.
        if (StringUtils.isNullOrEmpty(obsType) && cutomObsTypeService != null) {
            //来获取自定义的obs类型
            obsType = cutomObsTypeService.getCustomObsType();
        }
        if (StringUtils.isNullOrEmpty(obsType)) {
            obsType = DEFAULT_OBS;
        }
        return obsType;
    }

    /**
     * Linear scan in list order. If no provider accepts the type, for example an unrecognised
     * "xyz", it throws CustomException SYSTEM_ERROR with the message "xyz 的对象存储服务不支持!".
     */
    private IObsInvokeService getMatchObsService(String type) {
        for (IObsInvokeService obsInvokeService : obsInvokeServices) {
            if (obsInvokeService.supports(type)) {
                return obsInvokeService;
            }
        }
        throw new CustomException(CustomExceptionType.SYSTEM_ERROR, type + " 的对象存储服务不支持!");
    }

    /**
     * The same upload message is written for downloads, deletes and URL requests too. The
     * methodName argument tells them apart, and size is 0 for calls that carry no byte array.
     */
    private void outPutLog(String type, String bucketName, String objectName, String methodName, long size) {
        log.info("上传文件到云厂家：{}，bucketName：{}，objectName：{} methodName: {} size:{} bytes", type, bucketName, objectName, methodName, size);
    }

    /**
     * 上传文件,并自动生成文件名
     */
    @Override
    public String UploadBytesWithExt(String type, ObsContainerName bucketName, String extName, byte[] bytes) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // No log line is written for this upload path; the provider generates the object name from
        // extName.
        return obsInvokeService.UploadBytesWithExt(bucketName, extName, bytes);
    }

    /**
     * 上传文件,并自动生成文件名
     */
    @Override
    public String UploadBytesWithExt(ObsContainerName bucketName, String extName, byte[] bytes) {
        return UploadBytesWithExt(getType(), bucketName, extName, bytes);
    }

    /**
     * 下载文件 通过文件名
     */
    @Override
    public byte[] DownloadBytes(String type, ObsContainerName bucketName, String objectName) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // The log comes after the download because the logged size is the length of the returned
        // array.
        byte[] bytes = obsInvokeService.DownloadBytes(bucketName, objectName);
        outPutLog(type, bucketName.getContainerName(), objectName, "DownloadBytes", bytes.length);
        return bytes;
    }

    /**
     * 下载文件 通过文件名
     */
    @Override
    public byte[] DownloadBytes(ObsContainerName bucketName, String objectName) {
        return DownloadBytes(getType(), bucketName, objectName);
    }

    /**
     * 删除文件 通过文件名
     */
    @Override
    public Boolean DeleteFile(String type, ObsContainerName bucketName, String objectName) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // The log is written before the provider call, so a delete attempt is recorded even if the
        // deletion itself fails or throws.
        outPutLog(type, bucketName.getContainerName(), objectName, "DeleteFile", 0);
        return obsInvokeService.DeleteFile(bucketName, objectName);
    }

    /**
     * 删除文件 通过文件名
     */
    @Override
    public Boolean DeleteFile(ObsContainerName bucketName, String objectName) {
        return DeleteFile(getType(), bucketName, objectName);
    }

    /**
     * 上传文件,通过指定文件名
     */
    @Override
    public String UploadBytesWithObjectName(String type, ObsContainerName bucketName, String objectName, byte[] bytes) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // The size logged is the length of the payload about to be sent, recorded before the
        // upload runs.
        outPutLog(type, bucketName.getContainerName(), objectName, "UploadBytesWithObjectName", bytes.length);
        return obsInvokeService.UploadBytesWithObjectName(bucketName, objectName, bytes);
    }

    /**
     * 上传文件,通过指定文件名
     */
    @Override
    public String UploadBytesWithObjectName(ObsContainerName bucketName, String objectName, byte[] bytes) {
        return UploadBytesWithObjectName(getType(), bucketName, objectName, bytes);
    }

    /**
     * 下载文件
     */
    @Override
    public ObsObject downloadObs(String type, ObsContainerName obsBucketName, String objectName) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // Returns the provider's object unchanged, with no logging.
        return obsInvokeService.downloadObs(obsBucketName, objectName);
    }

    /**
     * 下载文件
     */
    @Override
    public ObsObject downloadObs(ObsContainerName obsBucketName, String objectName) {
        return downloadObs(getType(), obsBucketName, objectName);
    }

    /**
     * 下载文件
     */
    @Override
    public TemporarySignatureResponse downloadObsForUrl(String type, ObsContainerName obsBucketName, String objectName) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        //这里是获取一个下载的url
        outPutLog(type, obsBucketName.getContainerName(), objectName, "downloadObsForUrl", 0);
        // The response is expected to carry a temporary signed URL for the object rather than its
        // content.
        return obsInvokeService.downloadObsForUrl(obsBucketName, objectName);
    }

    /**
     * 下载文件
     */
    @Override
    public TemporarySignatureResponse downloadObsForUrl(ObsContainerName obsBucketName, String objectName) {
        return downloadObsForUrl(getType(), obsBucketName, objectName);
    }

    /**
     * 获取文件的全路径
     *
     * @param bucketName 桶名
     * @param key        文件的标识key
     * @param sfHttps    是否支持https协议
     */
    @Override
    public URL getObjectUrl(String type, ObsContainerName bucketName, String key, boolean sfHttps) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        outPutLog(type, bucketName.getContainerName(), key, "getObjectUrl", 0);
        // Whether the returned URL uses https is decided by sfHttps, which is passed through to
        // the provider.
        return obsInvokeService.getObjectUrl(bucketName, key, sfHttps);
    }

    /**
     * 获取文件的全路径
     *
     * @param bucketName 桶名
     * @param key        文件的标识key
     * @param sfHttps    是否支持https协议
     */
    @Override
    public URL getObjectUrl(ObsContainerName bucketName, String key, boolean sfHttps) {
        return getObjectUrl(getType(), bucketName, key, sfHttps);
    }

    @Override
    public String getCustomObjectUrl(String type, String bucketName, String objectName) {
        // Unlike the other operations, the bucket is a plain String here, passed straight to both
        // the log and the provider.
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        outPutLog(type, bucketName, objectName, "getCustomObjectUrl", 0);
        return obsInvokeService.getCustomObjectUrl(bucketName, objectName);
    }

    @Override
    public String getCustomObjectUrl(String bucketName, String objectName) {
        return getCustomObjectUrl(getType(), bucketName, objectName);
    }

    /**
     * 上传文件
     *
     * @param type          obs类型
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     */
    @Override
    public String uploadFileForPart(String type, ObsContainerName obsBucketName, String path) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // path names a local file. The provider decides the object name and returns the result
        // string; no log line is written.
        return obsInvokeService.uploadFileForPart(obsBucketName, path);
    }

    /**
     * 上传文件
     *
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsBucketName, String path) {
        return uploadFileForPart(getType(), obsBucketName, path);
    }

    /**
     * 上传文件
     *
     * @param type          obs类型
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     * @param fileName      上传的文件名
     */
    @Override
    public String uploadFileForPart(String type, ObsContainerName obsBucketName, String path, String fileName) {
        IObsInvokeService obsInvokeService = getMatchObsService(type);
        // Same as the three-argument form, except the caller supplies the object name through
        // fileName.
        return obsInvokeService.uploadFileForPart(obsBucketName, path, fileName);
    }

    /**
     * 上传文件
     *
     * @param obsBucketName bucketName
     * @param path          本地文件路径
     * @param fileName      上传的文件名
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsBucketName, String path, String fileName) {
        return uploadFileForPart(getType(), obsBucketName, path, fileName);
    }
}
