/*
 * Uploads objects to and downloads them from Huawei OBS buckets through the OBS SDK client, as a
 * Spring bean. afterPropertiesSet builds a default client and bucket from properties.getObs();
 * every upload method and two of the download methods use that pair. Optional second and third
 * configurations add clients to a map keyed by bucket name, which only the two-argument
 * downloadFile reads. destroy closes the default client and then each other client in the map.
 * Uploads send a file or byte array in one request, or split a stream into 5 MiB parts for a
 * multipart upload; downloads copy an object to an HTTP response or into a byte array.
 */
package com.garneno.wotu.file.upload.Huawei;

import com.garneno.wotu.file.upload.FileUploadRemoteService;
import com.garneno.wotu.file.upload.FileUploadUtils;
import com.google.common.io.ByteStreams;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PartEtag;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.UploadPartRequest;
import com.obs.services.model.UploadPartResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public class HuaweicloudService implements FileUploadRemoteService, InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(HuaweicloudService.class);
    @Autowired
    public HuaweicloudProperties properties;
    @Autowired
    @Lazy
    private FileUploadUtils groovyUploadUtils;
    private ObsClient obsClient;
    private String bucketName;
    /**
     * Bucket name to client, stored as Object and cast back to ObsClient where used; put replaces
     * any earlier entry with the same bucket name.
     */
    private Map<String, Object> bucketPropertieMap = new HashMap<>();

    /**
     * Both timeouts are in milliseconds, so 180000 is three minutes.
     */
    private int connectionTimeout = 180000;

    private int socketTimeout = 180000;

    /**
     * Zero retries, so a failed request reaches the caller as an ObsException at once.
     */
    private int maxErrorRetry = 0;

    /**
     * These four buffer sizes, like the timeouts, are copied into every client's configuration by
     * createObsConfig.
     */
    private int socketWriteBufferSize = 321024;
    private int socketReadBufferSize = 321024;
    private int writeBufferSize = 321024;
    private int readBufferSize = 321024;

    /**
     * Spring calls this after injection, so properties is set; getObs() must be non-null because
     * it is dereferenced, while obs2 and obs3 may be null and are then skipped.
     */
    public void afterPropertiesSet() {
        log.info("--->HuaweicloudService--->client init");
        ObsProperties mdmPropertie = properties.getObs();
        obsClient = createClient(mdmPropertie);
        bucketName = mdmPropertie.getBucketName();
        // The default client is also registered under its own bucket so that the map-based
        // download can reach the default bucket.
        bucketPropertieMap.put(bucketName, obsClient);

        ObsProperties propertie2 = properties.getObs2();
        if (propertie2 != null) {
            bucketPropertieMap.put(propertie2.getBucketName(), createClient(propertie2));
        }
        ObsProperties propertie3 = properties.getObs3();
        if (propertie3 != null) {
            bucketPropertieMap.put(propertie3.getBucketName(), createClient(propertie3));
        }
    }

    private ObsClient createClient(ObsProperties propertie) {
        String endPoint = propertie.getEndPoint();
        String ak = propertie.getAccessKey();
        String sk = propertie.getSecretKey();
        ObsConfiguration config = createObsConfig(endPoint);
        ObsClient client = new ObsClient(ak, sk, config);
        return client;
    }

    /**
     * Every client gets the same timeouts, retry count and buffer sizes; only the endpoint differs
     * between them.
     */
    private ObsConfiguration createObsConfig(String endPoint) {
        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(endPoint);
        config.setConnectionTimeout(connectionTimeout);
        config.setSocketTimeout(socketTimeout);
        config.setMaxErrorRetry(maxErrorRetry);
        config.setSocketWriteBufferSize(socketWriteBufferSize);
        config.setSocketReadBufferSize(socketReadBufferSize);
        config.setWriteBufferSize(writeBufferSize);
        config.setReadBufferSize(readBufferSize);
        return config;
    }

    /**
     * The identity check skips the default client, which also sits in the map, so it is closed
     * only once.
     */
    public void destroy() throws Exception {
        log.info("--->HuaweicloudService--->client close");
        obsClient.close();
        for (Object client : bucketPropertieMap.values()) {
            if (client != obsClient) {
                ((ObsClient) client).close();
            }
        }
    }

    /**
     * Reads the local file filePath/fileName and stores it under the key fileName; the finally
     * block deletes the local file whether the upload succeeded or failed, and an ObsException is
     * rethrown unchanged.
     */
    public void uploadFile(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        try {
            obsClient.putObject(bucketName, fileName, file);
        } catch (ObsException e) {
            log.error("上传文件失败:{}", e.toString());
            throw e;
        } finally {
            file.delete();
        }
    }

    /**
     * An ObsException is logged and replaced by a RuntimeException with a fixed message; the
     * original is not attached as the cause.
     */
    public void uploadFile(byte[] bytes, String fileName) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            obsClient.putObject(bucketName, fileName, bis);
        } catch (ObsException e) {
            log.error("上传文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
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
     * Returns the object URL taken from the put result; an ObsException throws before the result
     * check, so the null branch is reached only if putObject itself returns null.
     */
    public String getUrlByuploadFile(byte[] bytes, String fileName) {
        ByteArrayInputStream bis = null;
        PutObjectResult putObjectResult = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            putObjectResult=obsClient.putObject(bucketName, fileName, bis);
        } catch (ObsException e) {
            log.error("上传文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (putObjectResult != null) {
            return putObjectResult.getObjectUrl();
        }else {
            return null;
        }
    }

    /**
     * Delegates as a single attachment, with uploadIndex 1 of uploadCount 1.
     */
    @Override
    public String uploadFile(byte[] bytes, String fileName, long contentLength) {
        return uploadFile(bytes, fileName, contentLength, 1, 1);
    }

    @Override
    public String uploadFile(byte[] bytes, String fileName, long contentLength, int uploadCount, int uploadIndex) {
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            PutObjectRequest request = new PutObjectRequest(bucketName, fileName, bis);
            // Progress maps this attachment's transfer into the range above 50. For example, with
            // uploadIndex 0, uploadCount 2 and 50% transferred: 50 + (0 + 0.5) * 50 / 2 = 62.5,
            // which the int cast truncates to 62.
            request.setProgressListener(status -> {
                // 以50为起点，按当前附件序号占比折算本次上传百分比
                int progress = (int) (50.0 + (uploadIndex + status.getTransferPercentage() / 100.0) * 50.0 / uploadCount);
                groovyUploadUtils.updateProgress(progress);
            });
            // The listener fires once per 1048576 bytes transferred, not on every buffer written.
            request.setProgressInterval(1024 * 1024);
            final ObjectMetadata metadata = new ObjectMetadata();
            // The length comes from the caller's contentLength, not from bytes.length.
            metadata.setContentLength(contentLength);
            request.setMetadata(metadata);
            obsClient.putObject(request);
        } catch (ObsException e) {
            log.error("上传文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The returned value is an application preview path built from fileName, not the OBS
        // object URL.
        return "/huawei/file/preview/" + fileName;
    }

    /**
     * Multipart upload: initiate to get an uploadId, send each part from the same stream in order,
     * then complete with the collected part ETags.
     */
    @Override
    public String segmentUploadFile(InputStream inputStream, String fileName, long contentLength) {
        //1.初始化分段上传任务
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, fileName);
        /**
         * 参数1 桶名
         * fileName对象（文件）名
         */
        InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);
        //2.获取uploadId
        String uploadId = result.getUploadId();
        System.out.println("\t" + uploadId);

        // 5 * 1024 * 1024 = 5242880 bytes per part; only the last part may be smaller.
        long partSize = 5 * 1024 * 1024;   // 设置段大小
        //3.上传文件
        long fileSize = contentLength;
        // Ceiling division. For example, 12 MiB gives 12 / 5 = 2 with a remainder, so 3 parts, the
        // last one 2 MiB. A contentLength of 0 gives 0 parts, so the loop never runs and
        // completion is requested with an empty list.
        long partCount = fileSize % partSize == 0 ? fileSize / partSize : (fileSize / partSize) + 1;   // 计算段的个数

        List<PartEtag> partEtags = Collections.synchronizedList(new ArrayList<PartEtag>());

        for (int i = 0; i < partCount; i++) {
            long offset = i * partSize;   //偏移量
            // The last part takes the remainder, fileSize - offset, so the part sizes add up
            // exactly to contentLength.
            long currPartSize = (i + 1 == partCount) ? fileSize - offset : partSize;     //当前段的大小
            int partNumber = i + 1;     //段号不能为0，需要对i进行偏移

            UploadPartRequest uploadPartRequest = new UploadPartRequest();
            uploadPartRequest.setBucketName(bucketName);
            uploadPartRequest.setObjectKey(fileName);
            uploadPartRequest.setUploadId(uploadId);
            // Each part reads its own bytes on from the one stream (the client reads ahead, so it
            // is limited to the part), and the client must leave the stream open.
            uploadPartRequest.setInput(ByteStreams.limit(inputStream, currPartSize));
            uploadPartRequest.setAutoClose(false);
            uploadPartRequest.setPartSize(currPartSize);
            uploadPartRequest.setOffset(offset);
            uploadPartRequest.setPartNumber(partNumber);

            try {
                // Parts are sent one after another, so ETags are added in partNumber order; an
                // ObsException stops the loop and throws before completion.
                UploadPartResult uploadPartResult = obsClient.uploadPart(uploadPartRequest);
                System.out.println("Part#" + partNumber + " done\n");
                partEtags.add(
                        new PartEtag(uploadPartResult.getEtag(), uploadPartResult.getPartNumber()));      //将传输成功段的信息添加到列表中
            } catch (ObsException e) {
                log.error("上传文件失败:{}", e.toString());
                throw new RuntimeException("华为云连接异常");
            }
        }

        //4.合并文件
        CompleteMultipartUploadRequest completeMultipartUploadRequest = new
                CompleteMultipartUploadRequest(bucketName, fileName, uploadId, partEtags);

        // The object becomes visible under fileName only after this call merges the listed parts.
        obsClient.completeMultipartUpload(completeMultipartUploadRequest);
        return "/huawei/file/preview/" + fileName;
    }

    /**
     * Streams the object fileName from the default bucket to the response. The filename header is
     * the name with its first 13 characters dropped and then URL-encoded; names of 13 characters
     * or fewer are sent whole and unencoded. For example, a 20-character name sends its last 7
     * characters.
     */
    public void downloadFile(String type, String fileName, HttpServletResponse response) throws Exception {
        String fname;
        if (fileName.length() > 13) {
            fname = URLEncoder.encode(fileName.substring(13), StandardCharsets.UTF_8);
        } else {
            fname = fileName;
        }
        response.addHeader("filename", fname);
        // Only the type "download" adds an attachment disposition; any other type leaves that
        // header out.
        if (type.equals("download")) {
            response.addHeader("Content-Disposition", "attachment");
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            ObsObject obsObject = null;
            obsObject = obsClient.getObject(bucketName, fileName);
            in = obsObject.getObjectContent();
            out = response.getOutputStream();
            IOUtils.copy(in, out);
        } catch (ObsException e) {
            log.error("下载文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        } finally {
            // The response stream is flushed and closed before the object stream; an IOException
            // from either close is printed and does not propagate.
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
     * Reads from the bucket bucketName1 using the client registered for it in the map; the local
     * obsClient shadows the field. A bucket name missing from the map yields null, and the
     * getObject call then throws a NullPointerException.
     */
    public byte[] downloadFile(String fileName, String bucketName1) throws Exception {
        String fname;
        if (fileName.length() > 13) {
            fname = URLEncoder.encode(fileName.substring(13), StandardCharsets.UTF_8);
        } else {
            fname = fileName;
        }
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            ObsObject obsObject = null;
            ObsClient obsClient = (ObsClient) bucketPropertieMap.get(bucketName1);
            obsObject = obsClient.getObject(bucketName1, fileName);
            in = obsObject.getObjectContent();
            // 截取input 转 byteout
            out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            // The byte array is built before the finally block runs, so closing the streams
            // afterwards does not change the returned value.
            return out.toByteArray();
        } catch (ObsException e) {
            log.error("下载文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        } finally {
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
     * Same as the map-based variant, but always uses the default client and bucket.
     */
    public byte[] downloadFile(String fileName) throws Exception {
        String fname;
        if (fileName.length() > 13) {
            fname = URLEncoder.encode(fileName.substring(13), StandardCharsets.UTF_8);
        } else {
            fname = fileName;
        }
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            ObsObject obsObject = null;
            obsObject = obsClient.getObject(bucketName, fileName);
            in = obsObject.getObjectContent();
            // 截取input 转 byteout
            out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            return out.toByteArray();
        } catch (ObsException e) {
            log.error("下载文件失败:{}", e.toString());
            throw new RuntimeException("华为云连接异常");
        } finally {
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
