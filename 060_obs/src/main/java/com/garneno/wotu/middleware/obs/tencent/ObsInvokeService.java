/*
 * Implements the object-storage interface on Tencent COS. Every operation maps the caller's
 * container name to a COS bucket name and then calls one shared TransferManager, which
 * afterPropertiesSet builds and destroy shuts down. Byte uploads go through the transfer manager
 * with an md5 user-metadata entry. Large local files are split into 5 MB parts, uploaded on a pool
 * created for each call, and then completed. Downloads buffer the whole object in memory, and
 * presigned or plain object URLs can be produced. If no obs properties are configured, the
 * transferManager field stays null, so every method that uses it needs that configuration first.
 */
package com.garneno.wotu.middleware.obs.tencent;

import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;
import com.garneno.wotu.file.upload.Huawei.ObsContainerName;
import com.garneno.wotu.file.uploadTencent.PathStyleEndpointBuilder;
import com.garneno.wotu.middleware.obs.config.ObsProperties;
import com.garneno.wotu.middleware.utility.MD5MsgDigest;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.obs.services.model.ObsObject;
import com.obs.services.model.TemporarySignatureResponse;
import com.qcloud.cos.COS;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.exception.CosClientException;
import com.qcloud.cos.http.HttpMethodName;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.COSObjectInputStream;
import com.qcloud.cos.model.CompleteMultipartUploadRequest;
import com.qcloud.cos.model.CompleteMultipartUploadResult;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.InitiateMultipartUploadRequest;
import com.qcloud.cos.model.InitiateMultipartUploadResult;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PartETag;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.StorageClass;
import com.qcloud.cos.model.UploadPartRequest;
import com.qcloud.cos.model.UploadPartResult;
import com.qcloud.cos.model.UploadResult;
import com.qcloud.cos.region.Region;
import com.qcloud.cos.transfer.TransferManager;
import com.qcloud.cos.transfer.TransferManagerConfiguration;
import com.qcloud.cos.transfer.Upload;
import com.qcloud.cos.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class ObsInvokeService implements IObsInvokeService, InitializingBean, DisposableBean {
    private final static Logger log = LoggerFactory.getLogger(ObsInvokeService.class);

    /**
     * Optional injection: when it is absent, afterPropertiesSet returns early and no client is
     * built.
     */
    @Autowired(required = false)
    private CloudProperties properties;

    /**
     * Shared by every operation; its getCOSClient() supplies the client for plain requests such as
     * get, delete, multipart calls and URL signing.
     */
    private TransferManager transferManager;

    /**
     * 旧桶名到腾讯云桶名的映射
     */
    private final static Map<String, String> BUCKETNAMEMAP = new HashMap(){{
        // Keys are container names exactly as callers pass them, and lookup is case-sensitive;
        // values are base names that getBucketName then suffixes, e.g. "niuniu-new" becomes
        // "niuniu" before formatting.
        put("twoinvoice-new", "twoinvoice");
        put("tb-gos-quality-qualitytesting-new", "quality-report");
        put("installmentcontract-new", "installmentcontract");
        put("noarrivecollectionnew", "noarrivecollection");
        put("tb-sys-attach-new", "tb-sys-attach");
        put("jztmobile-new", "jztmobile");
        put("niuniu-new", "niuniu");
        put("application-integration-new", "app-integration");
        put("goodscheckininfo-new", "goodscheckininfo");
        put("logoutnumberinfo-new", "logoutnumberinfo");
    }};


    /**
     * 初始化COS客户端
     */
    private COSClient createClient(ObsProperties obsProperties) {
        // 1.初始化用户身份信息
        COSCredentials cred = new BasicCOSCredentials(obsProperties.getAccessKey(), obsProperties.getSecretKey());
        // 2.设置存储桶的地域
        ClientConfig clientConfig = createObsConfig(obsProperties);
        return new COSClient(cred, clientConfig);
    }

    private TransferManager createTransferManager(ObsProperties obsProperties) {
        COSClient cosClient = createClient(obsProperties);
        // The 16-thread pool belongs to the transfer manager and runs its internal upload work; it
        // is separate from the per-call pools in uploadFileForPart.
        ExecutorService threadPool = Executors.newFixedThreadPool(16);
        // 传入一个 threadpool, 若不传入线程池, 默认 TransferManager 中会生成一个单线程的线程池。
        TransferManager transferManager = new TransferManager(cosClient, threadPool);
        // 设置高级接口的配置项
        // 分块上传阈值和分块大小分别为 5MB 和 1MB
        TransferManagerConfiguration transferManagerConfiguration = new TransferManagerConfiguration();

        // In bytes these are 5,242,880 for the threshold and 1,048,576 for the minimum part size.
        transferManagerConfiguration.setMultipartUploadThreshold(5 * 1024 * 1024);
        transferManagerConfiguration.setMinimumUploadPartSize(1 * 1024 * 1024);
        transferManager.setConfiguration(transferManagerConfiguration);
        return transferManager;
    }

    private ClientConfig createObsConfig(ObsProperties obsProperties) {
        ClientConfig clientConfig = new ClientConfig();
        // 设置上海
        clientConfig.setRegion(new Region("ap-shanghai"));
        // 设置桶的访问协议, https unless configured
        clientConfig.setHttpProtocol(HttpProtocol.valueOf(obsProperties.getHttpProtocol()));
        clientConfig.setSocketTimeout(obsProperties.getSocketTimeout());
        clientConfig.setConnectionTimeout(obsProperties.getConnectionTimeout());
        JztEndpointBuilder jztEndpointBuilder = new JztEndpointBuilder();
        // Request hosts come from JztEndpointBuilder rather than the client's default builder,
        // unless one path-style address is configured for every bucket.
        clientConfig.setEndpointBuilder(obsProperties.getPathStyleEndpoint() == null ? jztEndpointBuilder
                : new PathStyleEndpointBuilder(obsProperties.getPathStyleEndpoint()));
        return clientConfig;
    }

    /**
     * Called only from UploadBytesWithExt, so uploads made directly through
     * UploadBytesWithObjectName are not logged here.
     */
    private void outPutLog(String type, String bucketName, String objectName, String methodName, long size) {
        log.info("上传文件到云厂家：{}，bucketName：{}，objectName：{} methodName:{} size:{} bytes", type, bucketName, objectName, methodName, size);
    }

    /**
     * 上传内存数据，对象名生成规则：UUID.ext
     *
     * @param bucketName 注意bucket的变化。
     */
    @Override
    public String UploadBytesWithExt(ObsContainerName bucketName, String extName, byte[] bytes) {
        // The extension is appended as given, so "jpg" yields "<uuid>.jpg" and a null extName
        // yields "<uuid>.null".
        String objectName = UUID.randomUUID().toString() + "." + extName;
        // A null array already fails at bytes.length here, before the null check in
        // UploadBytesWithObjectName is reached.
        outPutLog("tencent", bucketName.getContainerName(), objectName, "UploadBytesWithExt", bytes.length);
        return UploadBytesWithObjectName(bucketName, objectName, bytes);
    }

    @Override
    @SneakyThrows
    public byte[] DownloadBytes(ObsContainerName bucketName, String objectName) {
        //参数1：存储空间名
        //参数2：存储空间中的对象路径及名称（key）
        String buckName = getBucketName(bucketName);
        // objectName is used unchanged as the COS key; only the bucket name is mapped.
        GetObjectRequest getObjectRequest = new GetObjectRequest(buckName, objectName);
        COSObject object = transferManager.getCOSClient().getObject(getObjectRequest);
        COSObjectInputStream objectContent = object.getObjectContent();
        byte[] bytes = null;
        try {
            // Reads the entire object into one array, so memory use grows with the object size.
            bytes = IOUtils.toByteArray(objectContent);
        } catch (IOException e) {
            throw new RuntimeException("腾讯云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            // Closes the content stream whether reading succeeded or failed; a checked exception
            // from close escapes unchecked through @SneakyThrows.
            objectContent.close();
        }
        return bytes;
    }

    @Override
    public Boolean DeleteFile(ObsContainerName bucketName, String objectName) {
        String buckName = getBucketName(bucketName);
        transferManager.getCOSClient().deleteObject(buckName, objectName);
        // Returns true whenever deleteObject returns without throwing; failures reach the caller
        // only as exceptions.
        return true;
    }


    private Map<String, String> getUserMetadata(byte[] bytes) {
        Map<String, String> userMeta = new HashMap();
        // The digest covers the whole array and is stored under the user-metadata key "md5";
        // multipart uploads from uploadFileForPart set no such entry.
        userMeta.put("md5", MD5MsgDigest.byteToMd5(bytes));
        return userMeta;
    }

    /**
     * 根据transferManager上传内存数据
     *
     * @param bucketName 注意bucket的变化。
     */
    @Override
    public String UploadBytesWithObjectName(ObsContainerName bucketName, String objectName, byte[] bytes) {
        String buckName = getBucketName(bucketName);
        ByteArrayInputStream bis = null;
        if (bytes == null) {
            throw new IllegalArgumentException("文件信息bytes 不能为空");
        }
        try {
            bis = new ByteArrayInputStream(bytes);
            //上传Object的元数据
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The stream comes from an array, so the length set here is the exact size the
            // transfer manager will read.
            objectMetadata.setContentLength(bytes.length);
            Map<String, String> userMeta = getUserMetadata(bytes);
            objectMetadata.setUserMetadata(userMeta);
            PutObjectRequest putObjectRequest =
                    new PutObjectRequest(buckName, objectName, bis, objectMetadata);
            // 设置存储类型为多 AZ 标准存储
            putObjectRequest.setStorageClass(StorageClass.Maz_Standard);
            // 上传文件
            Upload upload = transferManager.upload(putObjectRequest);
            // 同步等待直到文件上传完成
            UploadResult uploadResult = upload.waitForUploadResult();
            // 返回
            return uploadResult.getKey();
        } catch (InterruptedException e) {
            throw new RuntimeException("腾讯云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    throw new RuntimeException("腾讯云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
                }
            }
        }
    }

    /**
     * 大分片文件上传，按照默认的对象名
     *
     * @return objectName
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsContainerName, String path) {
        // A null source name means no Content-Disposition header is set.
        return uploadFileForPart(obsContainerName, path, null);
    }

    /**
     * 大分片文件上传
     * 1) 默认分片大小 5m
     * 2) 线程数量按分块数目确定
     *
     * @return objectName
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsBucketName, String path, String sourceFileName) {
        String buckName = getBucketName(obsBucketName);
        // For "/tmp/report.pdf" ext is "pdf" and the key becomes "<uuid>.pdf"; the caller's file
        // name never appears in the key.
        String ext = FilenameUtils.getExtension(path);
        String objectKey = UUID.randomUUID().toString() + "." + ext;
        String uploadId = null;
        //1 上传文件
        File largeFile = new File(path);
        // 2、初始化分块上传
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(buckName, objectKey);
        // 3、设置对象头信息
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // The extension comes from path, so sourceFileName should be a base name: "my report"
        // gives "attachment; filename=my+report.pdf", because URLEncoder turns spaces into '+',
        // while "a.pdf" would give "a.pdf.pdf".
        if (StringUtils.isNotBlank(sourceFileName)) {
            // 设置下载文件名称
            objectMetadata.setHeader("Content-Disposition", String.format("attachment; filename=%s.%s", URLEncoder.encode(sourceFileName, Charset.forName("UTF-8")), ext));
        }
        request.setObjectMetadata(objectMetadata);
        // The upload id returned here must be carried by every part request and by the completion
        // request.
        InitiateMultipartUploadResult initResult = transferManager.getCOSClient().initiateMultipartUpload(request);
        uploadId = initResult.getUploadId();
        //4 上传分块文件
        long partSize = 5 * 1024 * 1024;   // 设置分块大小
        // File.length() returns 0 for a missing or empty file, so partCount becomes 0, no part
        // task runs, and completion is requested with an empty part list.
        long fileSize = largeFile.length();
        // 计算分块数目
        long partCount = fileSize % partSize == 0 ? fileSize / partSize : fileSize / partSize + 1;
        // 创建存放分块的列表
        List<PartETag> partETags = Collections.synchronizedList(new ArrayList<PartETag>());
        //创建一个线程池并返回
        int corePoolSize = 1;
        int maximumPoolSize = 5;
        // 3 parts give a core size of 1, 15 parts give 5, and 25 parts give 10; because the
        // LinkedBlockingQueue is unbounded, new threads beyond the core size are created only when
        // the queue is full, so at most the core size of tasks run at once.
        if (partCount >= 20) {
            maximumPoolSize = 20;
            corePoolSize = 10;
        } else if (partCount >= 10) {
            maximumPoolSize = 10;
            corePoolSize = 5;
        }
        ExecutorService executorService = new ThreadPoolExecutor(
                corePoolSize,//线程池中的核心线程数
                maximumPoolSize,//线程池中的最大线程数
                0, //空闲时间超过了keepAliveTime参数设置的时间，则该线程将会被销毁，直到线程池中的线程数量等于corePoolSize.
                TimeUnit.MILLISECONDS,//线程池维护线程所允许的空闲时间
                new LinkedBlockingQueue<Runnable>());//线程池所使用的缓冲队列
        for (int i = 0; i < partCount; i++) {
            // 计算每个分块的大小
            long offset =  i * partSize;
            // Only the last part takes the remainder: for the 12 MB file, part 3 is 12,582,912 −
            // 10,485,760 = 2,097,152 bytes.
            long currPartSize = (i + 1 == partCount) ? fileSize - offset : partSize;

            int partNumber = i + 1;
            // uploadId is assigned after its declaration, so it is not effectively final; the
            // anonymous class captures this copy instead.
            String finalUploadId = uploadId;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    UploadPartRequest uploadPartRequest = new UploadPartRequest();
                    uploadPartRequest.setBucketName(buckName);
                    uploadPartRequest.setKey(objectKey);
                    uploadPartRequest.setUploadId(finalUploadId);
                    // Every task reads the same file, each at its own offset and size, so the
                    // parts cover disjoint byte ranges.
                    uploadPartRequest.setFile(largeFile);
                    uploadPartRequest.setPartSize(currPartSize);
                    uploadPartRequest.setFileOffset(offset);
                    uploadPartRequest.setPartNumber(partNumber);
                    // 上传分块
                    try {
                        UploadPartResult uploadPartResult =
                                transferManager.getCOSClient().uploadPart(uploadPartRequest);
                        System.out.println("Part#" + partNumber + " done\n");
                        // Tasks add to this synchronized list concurrently, so entries appear in
                        // the order parts finish, not by part number.
                        partETags.add(
                                new PartETag(uploadPartResult.getPartNumber(), uploadPartResult.getETag()));
                    } catch (CosClientException e) {
                        // An exception thrown inside a task started by execute is not passed back
                        // to this method; a failed part shows up only as a missing ETag in the
                        // count check below.
                        throw new RuntimeException("腾讯云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
                    }
                }
            });
        }
        // Completion must wait until every part task has run. An interrupt stops the remaining
        // part tasks and ends the call with an exception.
        executorService.shutdown();//不在接受新的任务，但运行中的还要执行完
        // Polls in 5-second waits until every queued part task has finished or failed.
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                executorService.shutdownNow();
                throw new RuntimeException("腾讯云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
            }
        }
        // The number of ETags equals partCount only if every part succeeded; otherwise completion
        // is skipped and the call fails.
        if (partETags.size() != partCount) {
            throw new RuntimeException("腾讯云分块上传失败:" + objectKey);
        }
        // 5、完成分块上传
        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(buckName, objectKey, uploadId, partETags);
        CompleteMultipartUploadResult completeMultipartUploadResult =
                transferManager.getCOSClient().completeMultipartUpload(completeMultipartUploadRequest);
        // Returns the key reported by the completion result, which was generated from a UUID plus
        // the file's extension.
        String upObjectKey = completeMultipartUploadResult.getKey();
        return upObjectKey;
    }

    @Override
    public ObsObject downloadObs(ObsContainerName obsContainerName, String objectName) {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException("腾讯云不支持此操作");
    }

    @Override
    public TemporarySignatureResponse downloadObsForUrl(ObsContainerName obsBucketName, String objectName) {
        String buckName = getBucketName(obsBucketName);
        //签名链接的过期时间默认为3600秒之后
        long expireSeconds = 3600;
        // Dereferences properties.getObs() without a null check, so this needs the configuration
        // that afterPropertiesSet relied on; a configured 600 makes the URL expire 600,000 ms
        // after now.
        if (properties.getObs().getTempSignExpireSeconds() != null) {
            expireSeconds = properties.getObs().getTempSignExpireSeconds();
        }
        Date expirationDate = new Date(System.currentTimeMillis() + 1000 * expireSeconds);
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        HttpMethodName method = HttpMethodName.GET;
        COS cosClient = transferManager.getCOSClient();
        // The header and parameter maps are empty, so the signed request contains no extra headers
        // or query parameters.
        URL url = cosClient.generatePresignedUrl(buckName, objectName, expirationDate, method, headers, params);
        TemporarySignatureResponse temporarySignatureResponse = new TemporarySignatureResponse(url.toString());
        return temporarySignatureResponse;
    }

    /**
     * 获取bucket名称
     */
    private String getBucketName(ObsContainerName oldBucketName) {
        // 桶名统一加上 APPID 后缀
        String buckName = oldBucketName.getContainerName();
        // After optional mapping, underscores in the base name become hyphens and the whole
        // result, suffix included, is lowercased: an unmapped "tb_sys_attach" becomes
        // "tb-sys-attach" plus the lowercased suffix.
        if (BUCKETNAMEMAP.containsKey(oldBucketName.getContainerName())) {
            buckName = BUCKETNAMEMAP.get(oldBucketName.getContainerName());
        }
        return String.format("%s-YOUR_APPID", buckName.replace("_", "-")).toLowerCase();
    }

    /**
     * 获取bucket名称（不加 APPID 后缀）
     */
    private String getCustomBucketName(String oldBucketName) {
        String buckName = oldBucketName;
        if (BUCKETNAMEMAP.containsKey(oldBucketName)) {
            buckName = BUCKETNAMEMAP.get(oldBucketName);
        }
        // Applies the same mapping, hyphen replacement and lowercasing as getBucketName but adds
        // no suffix; only getCustomObjectUrl uses it.
        return String.format("%s", buckName.replace("_", "-")).toLowerCase();
    }

    @Override
    @SneakyThrows
    public URL getObjectUrl(ObsContainerName bucketName, String key, boolean sfHttps) {
        String buckName = getBucketName(bucketName);
        // getCOSClient() returns the COS interface; the cast holds because createTransferManager
        // always builds the manager from a COSClient.
        URL url = ((COSClient) transferManager.getCOSClient()).getObjectUrl(buckName, key);
        // Keeps the host, port and path with any query from the SDK URL and swaps only the scheme;
        // a port of -1 means no explicit port, so the new URL uses the protocol's default.
        return new URL(sfHttps ? "https" : "http", url.getHost(), url.getPort(), url.getFile());
    }

    @Override
    public void destroy() throws Exception {
        log.info("--->TencentcloudService(COS)--->client close");
        if (transferManager != null) {
            // The null check covers the case where afterPropertiesSet returned early without
            // building a client.
            transferManager.shutdownNow(true);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("--->TencentcloudService(COS)--->client init");
        // A missing properties bean and a missing obs section both end setup here, so the methods
        // that use transferManager stay unusable.
        ObsProperties obsProperties = properties == null ? null : properties.getObs();
        if (obsProperties == null) {
            return;
        }
        transferManager = createTransferManager(obsProperties);
    }


    /**
     * 生成自定义域名下的对象访问地址
     * @param objectName 绝对路径 如：bpm_file/xxxx.jpg
     */
    @Override
    public String getCustomObjectUrl(String bucketName, String objectName) {
        String customBucketName = getCustomBucketName(bucketName);
        // No lookup is made against COS: "tb_sys_attach" with "bpm_file/a.jpg" gives the fixed
        // https base, then "/tb-sys-attach/bpm_file/a.jpg".
        return MessageFormat.format("{0}/{1}/{2}", "https://obs.example", customBucketName,objectName);
    }

    @Override
    public boolean supports(String type) {
        // Matches "tencent" in any letter case, e.g. "Tencent" or "TENCENT".
        return "tencent".equalsIgnoreCase(type);
    }

}
