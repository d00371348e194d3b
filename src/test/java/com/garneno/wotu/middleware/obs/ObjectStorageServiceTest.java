/*
 * Round-trips bytes through ObjectStorageService, first with overloads that take no provider type
 * and then with a type string chosen per call. The first test uploads, downloads, reads a signed
 * URL, builds object URLs, deletes, and expects a later download to throw. The second test shows
 * that objects written through one type are not found through another. It also shows that an
 * unknown type raises a CustomException naming it, and that an 11 MiB file uploaded in parts
 * through "tencent" and "huawei" downloads byte for byte.
 */
package com.garneno.wotu.middleware.obs;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.file.upload.Huawei.ObsContainerName;
import com.garneno.wotu.middleware.exception.CustomException;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ObjectStorageServiceTest extends ApplicationTest {
    @Autowired
    ObjectStorageService storage;

    /**
     * Reads a URL with a plain stream and no extra headers, so a signed URL must work by itself.
     * try-with-resources closes the stream after reading.
     */
    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    void storesAndReadsThroughTheDefaultTencentProvider() throws Exception {
        // The service generates the key, and the key keeps the extension passed in.
        String key = storage.UploadBytesWithExt(ObsContainerName.tb_sys_attach, "txt", "facade bytes".getBytes());
        assertThat(key).endsWith(".txt");
        // Both constants name the bucket tb-sys-attach-new, which COS keeps as tb-sys-attach.
        assertThat(storage.DownloadBytes(ObsContainerName.tb_sys_attach_new, key)).isEqualTo("facade bytes".getBytes());
        // Fetching the signed URL must return exactly the uploaded bytes.
        assertThat(read(storage.downloadObsForUrl(ObsContainerName.tb_sys_attach, key).getSignedUrl()))
                .isEqualTo("facade bytes".getBytes());
        // The URL path has the bucket name with a suffix appended, followed by the key.
        assertThat(storage.getObjectUrl(ObsContainerName.tb_sys_attach, key, false).toString())
                .endsWith("/tb-sys-attach-your_appid/" + key);
        // This overload takes the bucket as a plain string and still maps tb-sys-attach-new to
        // tb-sys-attach in the returned URL.
        assertThat(storage.getCustomObjectUrl("tb-sys-attach-new", "bpm_file/A.jpg"))
                .isEqualTo("https://obs.example/tb-sys-attach/bpm_file/A.jpg");

        // DeleteFile reports true for an object that exists, and the next line shows a download
        // afterwards throws.
        assertThat(storage.DeleteFile(ObsContainerName.tb_sys_attach, key)).isTrue();
        assertThatThrownBy(() -> storage.DownloadBytes(ObsContainerName.tb_sys_attach, key)).isInstanceOf(RuntimeException.class);
    }

    @Test
    void picksTheProviderByTypeAndUploadsLargeFilesInParts() throws Exception {
        // The caller supplies the object name, so no key is generated and "inv.pdf" is used as is.
        storage.UploadBytesWithObjectName("huawei", ObsContainerName.twoinvoice, "inv.pdf", "huawei bytes".getBytes());
        assertThat(storage.DownloadBytes("huawei", ObsContainerName.twoinvoice, "inv.pdf")).isEqualTo("huawei bytes".getBytes());
        assertThat(read(storage.downloadObsForUrl("huawei", ObsContainerName.twoinvoice, "inv.pdf").getSignedUrl()))
                .isEqualTo("huawei bytes".getBytes());
        // The object was written through "huawei", so the same bucket constant and name through
        // "tencent" finds nothing and throws.
        assertThatThrownBy(() -> storage.DownloadBytes("tencent", ObsContainerName.twoinvoice, "inv.pdf"))
                .isInstanceOf(RuntimeException.class);
        // An unrecognised type is refused with a CustomException whose message names that type.
        assertThatThrownBy(() -> storage.DownloadBytes("aliyun", ObsContainerName.twoinvoice, "inv.pdf"))
                .isInstanceOf(CustomException.class).hasMessageContaining("aliyun");

        // 11 MiB plus 7 bytes, so the length is not a multiple of 1 MiB.
        byte[] large = new byte[11 * 1024 * 1024 + 7];
        for (int i = 0; i < large.length; i++) {
            // The pattern repeats every 251 bytes, which does not divide 1 MiB, so parts placed at
            // wrong offsets would produce different bytes.
            large[i] = (byte) (i % 251);
        }
        Path file = Files.createTempFile("part-upload", ".bin");
        Files.write(file, large);
        for (String type : new String[] {"tencent", "huawei"}) {
            // The returned key takes its extension from the local file name, so it ends in ".bin".
            String key = storage.uploadFileForPart(type, ObsContainerName.exportfile, file.toString(), "report");
            assertThat(key).endsWith(".bin");
            assertThat(storage.DownloadBytes(type, ObsContainerName.exportfile, key)).isEqualTo(large);
        }
        Files.delete(file);
    }
}
