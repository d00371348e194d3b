/*
 * Uploads byte arrays to Tencent COS and streams objects back through presigned GET URLs. As a
 * Spring bean, afterPropertiesSet builds one shared TransferManager from the obs settings, with
 * its own client and thread pool, and destroy shuts it down. Every public method goes through that
 * manager, so startup must have run first. Configured bucket names become full bucket names
 * through getBucketName, while the URL returned after an upload uses the raw configured name and
 * the endpoint. Transfer failures are rethrown as RuntimeException carrying ExceptionUtil's
 * flattened message.
 */
package com.garneno.wotu.file.uploadTencent;

import com.garneno.wotu.middleware.utility.MD5MsgDigest;
import com.qcloud.cos.COS;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.http.HttpMethodName;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.StorageClass;
import com.qcloud.cos.model.UploadResult;
import com.qcloud.cos.region.Region;
import com.qcloud.cos.transfer.TransferManager;
import com.qcloud.cos.transfer.TransferManagerConfiguration;
import com.qcloud.cos.transfer.Upload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class TencentService implements InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(TencentService.class);
    @Autowired
    private CloudProperties properties;
    /**
     * Set once in afterPropertiesSet and null before that, or for good when no obs group is
     * configured. It owns the COS client that the download methods borrow.
     */
    private TransferManager transferManager;
    private static final Map<String, String> BUCKETNAMEMAP = new HashMap<>();

    static {
        BUCKETNAMEMAP.put("twoinvoice-new", "twoinvoice");
        BUCKETNAMEMAP.put("tb-gos-quality-qualitytesting-new", "quality-report");
        BUCKETNAMEMAP.put("installmentcontract", "installmentcontract");
        BUCKETNAMEMAP.put("noarrivecollectionnew", "noarrivecollection");
        BUCKETNAMEMAP.put("tb-sys-attach-new", "tb-sys-attach");
        BUCKETNAMEMAP.put("jztmobile-new", "jztmobile");
        BUCKETNAMEMAP.put("niuniu-new", "niuniu");
        BUCKETNAMEMAP.put("application-integration-new", "app-integration");
        BUCKETNAMEMAP.put("goodscheckininfo-new", "goodscheckininfo");
        BUCKETNAMEMAP.put("logoutnumberinfo-new", "logoutnumberinfo");
    }

    /**
     * Uses a fixed access key and secret key from configuration. The client is handed to the
     * transfer manager and is not kept anywhere else.
     */
    private COSClient createClient(ObsProperties obsProperties) {
        COSCredentials cred = new BasicCOSCredentials(obsProperties.getAccessKey(), obsProperties.getSecretKey());
        ClientConfig clientConfig = createObsConfig(obsProperties);
        return new COSClient(cred, clientConfig);
    }

    /**
     * Region is fixed here whatever endPoint says; the timeouts come from configuration, and so do
     * the protocol (https unless set) and, where set, one path-style address for every bucket.
     */
    private ClientConfig createObsConfig(ObsProperties obsProperties) {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.setRegion(new Region("ap-shanghai"));
        // The configured text must exactly match an HttpProtocol constant name, such as https;
        // otherwise valueOf throws and bean startup fails.
        clientConfig.setHttpProtocol(HttpProtocol.valueOf(obsProperties.getHttpProtocol()));
        clientConfig.setSocketTimeout(obsProperties.getSocketTimeout());
        clientConfig.setConnectionTimeout(obsProperties.getConnectionTimeout());
        // Without a path-style endpoint, the SDK's default bucket addressing for the region is
        // used.
        if (obsProperties.getPathStyleEndpoint() != null) {
            clientConfig.setEndpointBuilder(new PathStyleEndpointBuilder(obsProperties.getPathStyleEndpoint()));
        }
        return clientConfig;
    }

    private TransferManager createTransferManager(ObsProperties obsProperties) {
        // 获取 cosclient 实例
        COSClient cosClient = createClient(obsProperties);
        // 传入一个 threadpool
        ExecutorService threadPool = Executors.newFixedThreadPool(16);
        // All transfers made by this service share this single manager, and parts of one multipart
        // upload can run in parallel on the 16 pool threads.
        TransferManager transferManager = new TransferManager(cosClient, threadPool);

        // 设置高级接口的配置项
        TransferManagerConfiguration transferManagerConfiguration = new TransferManagerConfiguration();
        // 分块上传阈值
        transferManagerConfiguration.setMultipartUploadThreshold(5 * 1024 * 1024);
        // 设置分块上传的最小分块大小
        transferManagerConfiguration.setMinimumUploadPartSize(1 * 1024 * 1024);
        // With these settings, content above 5 MiB (5,242,880 bytes) is sent as a multipart upload
        // in parts of at least 1 MiB (1,048,576 bytes); smaller content goes in a single request.
        transferManager.setConfiguration(transferManagerConfiguration);
        return transferManager;
    }

    /**
     * Hashes the whole array in memory before upload, and the digest is stored with the object as
     * user metadata under the x-cos-meta-md5 key.
     */
    private Map<String, String> getUserMetadata(byte[] bytes) {
        Map<String, String> userMeta = new HashMap<>();
        userMeta.put("x-cos-meta-md5", MD5MsgDigest.byteToMd5(bytes));
        return userMeta;
    }

    @Override
    public void destroy() throws Exception {
        log.info("--->TencentcloudService(COS)--->client close");
        if (transferManager != null) {
            // Passing true makes the manager shut down the COS client as well. The null check
            // covers a startup that skipped creating the manager.
            transferManager.shutdownNow(true);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("--->TencentcloudService(COS)--->client init");
        ObsProperties obsProperties = properties.getObs();
        // Without an obs group, startup still succeeds but no transfer manager is built.
        if (obsProperties == null) {
            return;
        }
        transferManager = createTransferManager(obsProperties);
    }

    /**
     * 存储桶全名：下划线替换为短划线，并追加 APPID 后缀
     */
    private String getBucketName(String buckName) {
        // buckName must not be null. For example, goods_evaluate becomes
        // goods-evaluate-YOUR_APPID.
        return String.format("%s-YOUR_APPID", buckName.replace("_", "-"));
    }

    /**
     * Blocks until the upload finishes and returns endpoint, configured bucket name and key joined
     * by slashes. The request itself goes to the full bucket name, not to the name in the returned
     * URL.
     */
    public String uploadFile(byte[] bytes, String fileName, Integer isForErp) {
        // 设置桶名称，如goods-evaluate、spms-blog等，而非 goods_evaluate
        String buckName = "";
        String newBuckName = "";
        // Only the exact value 1 selects the ERP bucket; null or any other value uses the default
        // bucket.
        if (isForErp != null && isForErp == 1) {
            buckName = properties.getObs().getErpBucketName();
            newBuckName = getBucketName(properties.getObs().getErpBucketName());
        } else {
            buckName = properties.getObs().getBucketName();
            newBuckName = getBucketName(properties.getObs().getBucketName());
        }
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            // 设置输入流长度
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // Declaring the length up front tells the SDK the stream size, which it compares
            // against the 5 MiB multipart threshold.
            objectMetadata.setContentLength(bytes.length);
            Map<String, String> userMeta = getUserMetadata(bytes);
            objectMetadata.setUserMetadata(userMeta);
            PutObjectRequest putObjectRequest = new PutObjectRequest(newBuckName, fileName, bis, objectMetadata);
            putObjectRequest.setStorageClass(StorageClass.Maz_Standard);
            // 调用 transferManager 上传对象, 通过 putobjectRequest 设置各种参数
            Upload upload = transferManager.upload(putObjectRequest);
            // 这里会一直等待，直到数据传输完成
            UploadResult uploadResult = upload.waitForUploadResult();
            log.info("文件上传后URL：{}，桶名：{}，KEY：{}",
                    properties.getObs().getEndPoint() + "/" + buckName + "/" + uploadResult.getKey(), buckName,
                    uploadResult.getKey());
            return properties.getObs().getEndPoint() + "/" + buckName + "/" + uploadResult.getKey();
        } catch (InterruptedException e) {
            // Only an interruption while waiting is caught here; client and service exceptions
            // from the SDK reach the caller unchanged.
            throw new RuntimeException("腾讯云云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            // 各种流关闭的操作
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
     * Writes an object from the default or ERP bucket to the HTTP response by fetching it through
     * a presigned GET URL. All headers are set before any body bytes are written.
     */
    public void downloadObsForUrl(String type, String objectName, HttpServletResponse response, Integer isForErp) {
        String buckName = "";
        if (isForErp != null && isForErp == 1) {
            buckName = getBucketName(properties.getObs().getErpBucketName());
        } else {
            buckName = getBucketName(properties.getObs().getBucketName());
        }
        // 设置签名过期时间(可选), 若未进行设置, 则使用默认值
        long expireSeconds = 3600L;
        // A configured value overrides the 3600-second default; for example, 600 gives an expiry
        // of the current time plus 600,000 ms.
        if (properties.getObs().getTempSignExpireSeconds() != null) {
            expireSeconds = properties.getObs().getTempSignExpireSeconds();
        }
        // 设置URL过期时间，默认1小时
        Date expirationDate = new Date(System.currentTimeMillis() + expireSeconds * 1000);

        // 请求参数和头部
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // 设置请求方法, 上传对象使用PUT方法, 下载对象使用GET方法
        HttpMethodName method = HttpMethodName.GET;
        String fname;
        // Keys longer than 13 characters lose their first 13 characters and are then URL-encoded;
        // shorter keys are used as they are, unencoded. For example, 13 characters followed by "a
        // b.pdf" give "a+b.pdf", because URLEncoder turns spaces into plus signs.
        if (objectName.length() > 13) {
            fname = URLEncoder.encode(objectName.substring(13), StandardCharsets.UTF_8);
        } else {
            fname = objectName;
        }
        // The name goes to the client in a custom header called filename.
        response.addHeader("filename", fname);
        // The content type is chosen from the encoded name's ending, matched case-sensitively.
        // Names ending in anything else get no Content-Type header.
        if (fname.endsWith("png")) {
            response.addHeader("Content-Type", "image/png");
        } else if (fname.endsWith("jpg") || fname.endsWith("jpeg")) {
            response.addHeader("Content-Type", "image/jpeg");
        } else if (fname.endsWith("pdf")) {
            response.addHeader("Content-Type", "application/pdf");
        }
        // type must not be null, since equals is called on it. Any value other than download
        // leaves out Content-Disposition.
        if (type.equals("download")) {
            response.addHeader("Content-Disposition", "attachment");
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            COS cosClient = transferManager.getCOSClient();
            // The signature is computed locally; COS is first contacted when openStream runs.
            URL url = cosClient.generatePresignedUrl(buckName, objectName, expirationDate, method, headers, params);
            in = url.openStream();
            out = response.getOutputStream();
            // The object is streamed through in chunks rather than held whole. Once bytes are
            // written, the response is committed, which is why every header above has to be added
            // first.
            IOUtils.copy(in, out);
        } catch (Exception e) {
            // Any failure, including signing, COS errors and IO errors on either stream, is
            // wrapped with the flattened exception message.
            throw new RuntimeException("腾讯云云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            // 各种流关闭的操作
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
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
     * Reads a whole object from the default bucket into memory through a presigned GET URL. Unlike
     * downloadObsForUrl, it takes no ERP flag, so the ERP bucket is never read here.
     */
    public byte[] downloadFile(String objectName) {
        String buckName = getBucketName(properties.getObs().getBucketName());
        // 设置签名过期时间(可选), 若未进行设置, 则使用默认值
        // 设置URL过期时间，默认1小时
        long expireSeconds = 3600L;
        if (properties.getObs().getTempSignExpireSeconds() != null) {
            expireSeconds = properties.getObs().getTempSignExpireSeconds();
        }
        Date expirationDate = new Date(System.currentTimeMillis() + expireSeconds * 1000);

        // 请求参数和头部
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // 设置请求方法, 上传对象使用PUT方法, 下载对象使用GET方法
        HttpMethodName method = HttpMethodName.GET;
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            COS cosClient = transferManager.getCOSClient();
            URL url = cosClient.generatePresignedUrl(buckName, objectName, expirationDate, method, headers, params);
            in = url.openStream();
            IOUtils.copy(in, out);
            // The entire object is held in one byte array, so memory use grows with the object's
            // size.
            return out.toByteArray();
        } catch (Exception e) {
            // Wraps every failure, as the streaming download does, so callers see only
            // RuntimeException.
            throw new RuntimeException("腾讯云云连接异常:" + ExceptionUtil.getAllExceptionMessageWithLineID(e), e);
        } finally {
            // 各种流关闭的操作
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
