/*
 * Exercises file storage through the HTTP endpoints, HuaweicloudService, the OBS invoke service,
 * FileUploadService and TencentService, checking each time that what was stored reads back byte
 * for byte. form builds a multipart body with one named file part for the HTTP upload tests. The
 * service tests either hand-build raw multipart bodies or call the storage services directly.
 */
package com.garneno.wotu.file;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.file.upload.Huawei.HuaweicloudService;
import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;
import com.garneno.wotu.file.upload.Huawei.ObsContainerName;
import com.garneno.wotu.file.uploadTencent.TencentService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.DigestUtils;
import org.springframework.util.LinkedMultiValueMap;

class FileStorageTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    HuaweicloudService huaweicloudService;
    @Autowired
    @Qualifier("getObsInvokeService")
    IObsInvokeService huaweiObs;
    @Autowired
    TencentService tencentService;
    @Autowired
    FileUploadService fileUploadService;

    /**
     * Overriding getFilename makes the form writer send the bytes as a file part with that name,
     * since a plain byte resource has no filename.
     */
    static LinkedMultiValueMap<String, Object> form(String field, String fileName, String content) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add(field, new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        return form;
    }

    @Test
    void uploadsOverHttpAndServesTheFileBackForPreviewAndDownload() {
        // The controller's ModelOps comes inside the program's RestResponse wrapper.
        Map<?, ?> body = (Map<?, ?>) rest.postForObject("/huawei/file/upload", form("photo", "cat.png", "cat picture"), Map.class).get("data");
        assertThat(body.get("success")).isEqualTo(true);
        // The stored name ends with the original file name, and it is what the preview and
        // download paths take.
        String name = (String) ((Map<?, ?>) body.get("data")).get("file_server_name");
        assertThat(name).endsWith("cat.png");

        ResponseEntity<String> preview = rest.getForEntity("/huawei/file/preview/" + name, String.class);
        assertThat(preview.getBody()).isEqualTo("cat picture");
        // Preview returns the original name in a filename header and sends no Content-Disposition,
        // so a browser can show the file inline; download marks it as an attachment.
        assertThat(preview.getHeaders().getFirst("filename")).isEqualTo("cat.png");
        assertThat(preview.getHeaders().containsKey("Content-Disposition")).isFalse();
        ResponseEntity<String> download = rest.getForEntity("/huawei/file/download/" + name, String.class);
        assertThat(download.getBody()).isEqualTo("cat picture");
        assertThat(download.getHeaders().getFirst("Content-Disposition")).isEqualTo("attachment");
    }

    @Test
    void aFileOfSeveralPartsReadsBackWhole() throws Exception {
        // Just over six megabytes of seeded random bytes, enough for segmentUploadFile to send
        // several parts; the fixed seed makes the content repeatable.
        byte[] bytes = new byte[6_291_789];
        new java.util.Random(7).nextBytes(bytes);
        String url = huaweicloudService.segmentUploadFile(new java.io.ByteArrayInputStream(bytes), "parts.bin", bytes.length);
        // The returned path is the preview path for the stored name, not a storage URL.
        assertThat(url).isEqualTo("/huawei/file/preview/parts.bin");
        assertThat(huaweicloudService.downloadFile("parts.bin")).isEqualTo(bytes);
    }

    @Test
    void servletAndFileUploadServiceStoreTheirPartsInObs() throws Exception {
        Map<?, ?> body = rest.postForObject("/huawei/file/servlet/upload", form("doc", "a.txt", "servlet text"), Map.class);
        assertThat(body.get("success")).isEqualTo(true);
        // The servlet endpoint keys each stored file by its form field name, and the server name
        // ends in the original extension.
        String serverName = (String) ((Map<?, ?>) ((Map<?, ?>) body.get("data")).get("doc")).get("server_name");
        assertThat(serverName).endsWith(".txt");
        // Reading the server name back through HuaweicloudService shows that the servlet stored
        // the part in OBS.
        assertThat(new String(huaweicloudService.downloadFile(serverName), StandardCharsets.UTF_8)).isEqualTo("servlet text");

        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
        request.setContentType("multipart/form-data; boundary=XyZ");
        // A hand-built body with boundary XyZ holds a plain text field and one file part, which
        // FileUploadService parses without an HTTP call.
        request.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"b.txt\"\r\n\r\nservice text\r\n--XyZ--\r\n")
                .getBytes(StandardCharsets.UTF_8));
        Map<?, ?> result = (Map<?, ?>) fileUploadService.multipartContentUpload(request).get(0);
        // Plain fields come back as their text, while a file part becomes a map holding its MD5
        // and a URL.
        assertThat(result.get("note")).isEqualTo("hi");
        Map<?, ?> file = (Map<?, ?>) result.get("file");
        assertThat(file.get("fileMd5")).isEqualTo(DigestUtils.md5DigestAsHex("service text".getBytes()));
        // The running application serves the returned file URL, giving back the stored text.
        assertThat(rest.getForObject((String) file.get("fileUrl"), String.class)).isEqualTo("service text");
    }

    @Test
    @SuppressWarnings("unchecked")
    void severalFilesUnderOneFieldNameAreAllReported() throws Exception {
        LinkedMultiValueMap<String, Object> two = form("docs", "a.txt", "first");
        two.addAll(form("docs", "b.txt", "second"));
        Map<?, ?> body = rest.postForObject("/huawei/file/servlet/upload", two, Map.class);
        // Two files under one field name come back as a list, in the order sent.
        assertThat((List<Map<?, ?>>) ((Map<?, ?>) body.get("data")).get("docs")).extracting(f -> (Object) f.get("origin_name"))
                .containsExactly("a.txt", "b.txt");

        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
        request.setContentType("multipart/form-data; boundary=XyZ");
        request.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"files\"; filename=\"a.txt\"\r\n\r\nfirst\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"files\"; filename=\"b.txt\"\r\n\r\nsecond\r\n--XyZ--\r\n")
                .getBytes(StandardCharsets.UTF_8));
        Map<?, ?> result = (Map<?, ?>) fileUploadService.multipartContentUpload(request).get(0);
        // FileUploadService also lists both files under the shared field name, in order, each with
        // its own MD5.
        assertThat((List<Map<?, ?>>) result.get("files")).extracting(f -> (Object) f.get("fileMd5"))
                .containsExactly(DigestUtils.md5DigestAsHex("first".getBytes()), DigestUtils.md5DigestAsHex("second".getBytes()));
    }

    @Test
    void whatIsUploadedToAContainerIsDownloadedFromIt() {
        // UploadBytesWithExt returns the key it stored under, while UploadBytesWithObjectName
        // stores under the name it is given.
        String key = huaweiObs.UploadBytesWithExt(ObsContainerName.tb_sys_attach, "txt", "by ext".getBytes());
        assertThat(huaweiObs.DownloadBytes(ObsContainerName.tb_sys_attach, key)).isEqualTo("by ext".getBytes());
        huaweiObs.UploadBytesWithObjectName(ObsContainerName.tb_sys_attach, "named.txt", "by name".getBytes());
        assertThat(huaweiObs.DownloadBytes(ObsContainerName.tb_sys_attach, "named.txt")).isEqualTo("by name".getBytes());
        assertThat(huaweiObs.supports("huawei")).isTrue();
        assertThat(huaweiObs.supports("tencent")).isFalse();
    }

    @Test
    void tencentServiceUploadsAndReadsBackThroughSignedUrls() {
        String url = tencentService.uploadFile("cos bytes".getBytes(), "1700000000000report.pdf", null);
        // The returned URL ends with the object name under the wotu-files path.
        assertThat(url).endsWith("/wotu-files/1700000000000report.pdf");
        assertThat(tencentService.downloadFile("1700000000000report.pdf")).isEqualTo("cos bytes".getBytes());

        MockHttpServletResponse response = new MockHttpServletResponse();
        // Writes the object to the servlet response, together with filename and content type
        // headers.
        tencentService.downloadObsForUrl("download", "1700000000000report.pdf", response, null);
        assertThat(response.getContentAsByteArray()).isEqualTo("cos bytes".getBytes());
        // The filename header drops the numeric prefix of the object name, and the content type
        // follows the pdf extension.
        assertThat(response.getHeader("filename")).isEqualTo("report.pdf");
        assertThat(response.getHeader("Content-Type")).isEqualTo("application/pdf");
    }
}
