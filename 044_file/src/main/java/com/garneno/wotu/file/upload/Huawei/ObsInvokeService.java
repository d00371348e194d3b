/*
 * Wraps the OBS Java SDK client to upload, download, delete and pre-sign objects in buckets named
 * by `ObsContainerName` constants. `afterPropertiesSet` builds the one shared `ObsClient` from the
 * injected properties, every operation reuses it, and `destroy` closes it. So no operation may run
 * before initialization or after shutdown. Each method turns the enum constant into a bucket name
 * by swapping underscores for hyphens, e.g. MY_BUCKET becomes "my-bucket". Byte arrays go up in a
 * single put, while files go through a multipart upload in 5 MiB parts on a thread pool, which is
 * then completed or aborted.
 */
package com.garneno.wotu.file.upload.Huawei;

import com.garneno.wotu.util.extension.ExceptionUtil;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AbortMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PartEtag;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.SetObjectMetadataRequest;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;
import com.obs.services.model.UploadPartRequest;
import com.obs.services.model.UploadPartResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @description: 华为云服务类
 **/
public class ObsInvokeService implements IObsInvokeService, InitializingBean, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(ObsInvokeService.class);

    /**
     * Injected by field; `afterPropertiesSet` reads its OBS section to build the client, and
     * `downloadObsForUrl` reads the signature expiry from it.
     */
    @Autowired
    public HuaweicloudProperties properties;

    /**
     * Null until `afterPropertiesSet` runs; after that, one instance is shared by all calls.
     */
    private ObsClient obsClient;

    /**
     * These values are copied into the configuration only by `createObsConfig`, so changing them
     * after initialization does not affect the existing client.
     */
    private int connectionTimeout = 180000;
    private int socketTimeout = 180000;
    /**
     * Zero is passed to the SDK as the retry count for failed requests.
     */
    private int maxErrorRetry = 0;
    private int socketWriteBufferSize = 321024;
    private int socketReadBufferSize = 321024;

    private int writeBufferSize = 321024;
    private int readBufferSize = 321024;

    /**
     * 创建obs客户端
     *
     * @param propertie
     * @return
     */
    private ObsClient createClient(ObsProperties propertie) {
        // Endpoint and keys are passed through unchecked; a blank value only shows up when the
        // client is built or first used.
        String endPoint = propertie.getEndPoint();
        String ak = propertie.getAccessKey();
        String sk = propertie.getSecretKey();
        ObsConfiguration config = createObsConfig(endPoint);
        return new ObsClient(ak, sk, config);
    }

    /**
     * 创建obs配置信息
     *
     * @param endPoint
     * @return
     */
    private ObsConfiguration createObsConfig(String endPoint) {
        // Each call returns a fresh configuration that carries the fixed timeout and buffer fields
        // of this instance.
        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(endPoint);
        config.setConnectionTimeout(this.connectionTimeout);
        config.setSocketTimeout(this.socketTimeout);
        config.setMaxErrorRetry(this.maxErrorRetry);
        config.setSocketWriteBufferSize(this.socketWriteBufferSize);
        config.setSocketReadBufferSize(this.socketReadBufferSize);
        config.setWriteBufferSize(this.writeBufferSize);
        config.setReadBufferSize(this.readBufferSize);
        return config;
    }


    /**
     * 上传byte数组到华为云获取目标路径
     *
     * @param bucketName 桶名
     * @param extName    文件扩展名
     * @param bytes      文件流
     * @return
     */
    @Override
    public String UploadBytesWithExt(ObsContainerName bucketName, String extName, byte[] bytes) {
        // The key is a random UUID plus the given extension, e.g. "png" gives "<uuid>.png", and a
        // null extension gives a key ending in ".null".
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            String objectName = UUID.randomUUID().toString() + "." + extName;
            PutObjectResult result = obsClient.putObject(bucketName.name().replace("_", "-"), objectName, bis);
            return result.getObjectKey();
        } catch (ObsException e) {
            // Only `ObsException` is wrapped, and its message carries the details from
            // `ExceptionUtil`.
            throw new RuntimeException("华为云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据文件路径下载Bytes文件
     *
     * @param bucketName
     * @param objectName
     * @return
     */
    @Override
    public byte[] DownloadBytes(ObsContainerName bucketName, String objectName) {
        // The whole object is buffered in memory, so heap use grows with the object size.
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObsObject obsObject = obsClient.getObject(bucketName.name().replace("_", "-"), objectName);
            in = obsObject.getObjectContent();
            byte[] buffer = new byte[1024];
            int n = 0;
            // `read` returns the count actually filled, so only those n bytes are copied; -1 marks
            // the end of the stream.
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (ObsException | IOException e) {
            throw new RuntimeException("华为云连接异常", e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The content stream is closed in `finally` so it is released even when reading fails
            // partway.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据文件名删除华为云云文件
     *
     * @param bucketName
     * @param objectName
     * @return
     */
    @Override
    public Boolean DeleteFile(ObsContainerName bucketName, String objectName) {
        // Success is reported only as true; any failure surfaces as an exception, never as false.
        try {
            obsClient.deleteObject(bucketName.name().replace("_", "-"), objectName);
            return true;
        } catch (ObsException e) {
            throw new RuntimeException("华为云连接异常", e);
        }
    }

    /**
     * 上传byte数组到华为云获取目标路径
     *
     * @param bucketName 桶名
     * @param objectName 目标文件名
     * @param bytes      文件流
     * @return
     */
    @Override
    public String UploadBytesWithObjectName(ObsContainerName bucketName, String objectName, byte[] bytes) {
        // The caller picks the key, so putting to an existing key replaces the object stored
        // there.
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            PutObjectResult result = obsClient.putObject(bucketName.name().replace("_", "-"), objectName, bis);
            return result.getObjectKey();
        } catch (ObsException e) {
            throw new RuntimeException("华为云连接异常", e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 华为云分块上传文件,完成为止
     *
     * @param obsBucketName 桶名
     * @param path          文件临时存储路径
     * @return
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsBucketName, String path) {
        // Passing null for the source name means no Content-Disposition metadata is set.
        return uploadFileForPart(obsBucketName, path, null);
    }

    /**
     * 华为云分块上传文件,完成为止
     *
     * @param obsBucketName  桶名
     * @param path           文件临时存储路径
     * @param sourceFileName 原文件名称
     * @return
     */
    @Override
    public String uploadFileForPart(ObsContainerName obsBucketName, String path, String sourceFileName) {
        // The extension comes from the local path; a path without one yields an empty string, so
        // the key ends in ".".
        String ext = FilenameUtils.getExtension(path);
        String objectKey = UUID.randomUUID().toString() + "." + ext;
        String bucketName = obsBucketName.name().replace("_", "-");
        // The upload ID is declared outside the `try` block so the catch block can abort a started
        // upload.
        String uploadId = null;   /*
          * 初始化任务
          */
        try {
            final File largeFile = new File(path);
            InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, objectKey);
            InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);
            uploadId = result.getUploadId();

         /*
           初始化分块大小
         */
            long partSize = 5 * 1024 * 1024L;
            long fileSize = largeFile.length();
            // This is ceiling division: a 12 MiB file gives 12 % 5 ≠ 0, so 2 + 1 = 3 parts. A
            // zero-length or missing file gives length 0 and no parts, so completion is requested
            // with an empty list.
            long partCount = fileSize % partSize == 0 ? fileSize / partSize : fileSize / partSize + 1;
            /*
             * 上传分块
             */
            final List<PartEtag> partEtags = Collections.synchronizedList(new ArrayList<PartEtag>());

            // The queue is unbounded, so tasks wait in it and run on the core threads.
            int corePoolSize = 1;
            int maximumPoolSize = 5;

            //分块数量较多时加大线程池
            if (partCount >= 20) {
                maximumPoolSize = 20;
                corePoolSize = 10;
            } else if (partCount >= 10) {
                maximumPoolSize = 10;
                corePoolSize = 5;
            }

            ExecutorService executorService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

            for (int i = 0; i < partCount; i++) {
                // The multiplication is done in long because `partSize` is long. In the 12 MiB
                // example, the part with i = 2 starts at 10 MiB and its size is the 2 MiB
                // remainder.
                final long offset = i * partSize;
                final long currPartSize = (i + 1 == partCount) ? fileSize - offset : partSize;
                // OBS part numbers start at 1, so each one is the loop index plus one.
                final int partNumber = i + 1;

                // The anonymous task can only capture an effectively final copy of the upload ID.
                final String finalUploadId = uploadId;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        UploadPartRequest uploadPartRequest = new UploadPartRequest();
                        uploadPartRequest.setBucketName(bucketName);
                        uploadPartRequest.setObjectKey(objectKey);
                        uploadPartRequest.setUploadId(finalUploadId);
                        uploadPartRequest.setFile(largeFile);
                        uploadPartRequest.setPartSize(currPartSize);
                        uploadPartRequest.setOffset(offset);
                        uploadPartRequest.setPartNumber(partNumber);
                        try {
                            // Each task reads only its own byte range of the file. A failed part
                            // is logged and adds no ETag, so the failure is detected only by the
                            // count check after all tasks finish.
                            UploadPartResult uploadPartResult = obsClient.uploadPart(uploadPartRequest);
                            System.out.println("Part#" + partNumber + " done\n");
                            // The list is synchronized because tasks add to it concurrently;
                            // entries appear in completion order, not part-number order.
                            partEtags.add(new PartEtag(uploadPartResult.getEtag(), uploadPartResult.getPartNumber()));
                        } catch (ObsException e) {
                            log.error("Part#{} 上传失败:{}", partNumber, e.toString());
                        }
                    }
                });
            }
            // `shutdown` accepts no new tasks, and the loop blocks until every queued part
            // finishes. An interrupt is printed and the waiting continues.
            executorService.shutdown();
            while (!executorService.isTerminated()) {
                try {
                    executorService.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A missing ETag means at least one part failed; the `ObsException` thrown here
            // reaches the catch block, which aborts the upload.
            if (partEtags.size() != partCount) {
                throw new ObsException("分块上传失败: " + partEtags.size() + "/" + partCount);
            }
            CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(
                    bucketName, objectKey, uploadId, partEtags);

        /*
         * 合并段
         */
            CompleteMultipartUploadResult completeMultipartUploadResult =
                    obsClient.completeMultipartUpload(completeMultipartUploadRequest);

            String upObjectKey = completeMultipartUploadResult.getObjectKey();

            // The download filename is the UTF-8 URL-encoded source name plus the path's
            // extension, e.g. "my report" and "pdf" give "my+report.pdf".
            if (StringUtils.isNotBlank(sourceFileName)) {
                // 设置下载时使用的原文件名
                SetObjectMetadataRequest metadataRequest = new SetObjectMetadataRequest(bucketName, upObjectKey);
                metadataRequest.setContentDisposition(String.format("attachment; filename=%s.%s",
                        URLEncoder.encode(sourceFileName, Charset.forName("UTF-8")),
                        ext));
                obsClient.setObjectMetadata(metadataRequest);
            }
            return upObjectKey;
        } catch (ObsException e) {
            log.error("上传文件失败:{}", e.toString());
            // Only `ObsException` triggers the abort, and only once an upload ID exists. A failing
            // abort is just logged, so the original error is still rethrown.
            if (StringUtils.isNotBlank(uploadId)) {
                try {
                    AbortMultipartUploadRequest request = new AbortMultipartUploadRequest(bucketName, objectKey, uploadId);
                    obsClient.abortMultipartUpload(request);
                } catch (Exception ex) {
                    log.error("上传文件失败:{}", ex.toString());
                }
            }
            throw new RuntimeException("华为云连接异常", e);
        }
    }

    @Override
    public ObsObject downloadObs(ObsContainerName obsBucketName, String objectName) {
        try {
            String bucketName = obsBucketName.name().replace("_", "-");
            // The returned object holds an open content stream, which the caller must read and
            // close.
            ObsObject obsObject = obsClient.getObject(bucketName, objectName);
            return obsObject;
        } catch (ObsException e) {
            log.error("下载文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        }
    }

    @Override
    public TemporarySignatureResponse downloadObsForUrl(ObsContainerName obsBucketName, String objectName) {
        try {
            String bucketName = obsBucketName.name().replace("_", "-");
            // The default is 3600 seconds, one hour; a configured non-null expiry replaces it.
            long expireSeconds = 60 * 60;
            if (properties.getObs().getTempSignExpireSeconds() != null) {
                expireSeconds = properties.getObs().getTempSignExpireSeconds();
            }
            TemporarySignatureRequest
                    request = new TemporarySignatureRequest(HttpMethodEnum.GET, expireSeconds);
            request.setBucketName(bucketName);
            request.setObjectKey(objectName);
            // The response carries a signed GET URL for the object that works until the expiry.
            TemporarySignatureResponse response = obsClient.createTemporarySignature(request);
            return response;
        } catch (ObsException e) {
            log.error("下载文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        }
    }

    @Override
    public boolean supports(String type) {
        // The check ignores case, so "Huawei" or "HUAWEI" match, while null returns false.
        return "huawei".equalsIgnoreCase(type);
    }

    /**
     * 关闭客户端
     *
     * @throws Exception
     */
    public void destroy() throws Exception {
        try {
            log.info("--->HuaweicloudService--->client close");
            // Closing ends the shared client for every method; an `IOException` is printed, not
            // rethrown.
            obsClient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化客户端
     *
     * @throws Exception
     */
    public void afterPropertiesSet() throws Exception {
        log.info("--->HuaweicloudService--->client init");
        ObsProperties mdmPropertie = properties.getObs();
        // Any call made before this assignment would find the client field still null.
        obsClient = this.createClient(mdmPropertie);
    }
}
