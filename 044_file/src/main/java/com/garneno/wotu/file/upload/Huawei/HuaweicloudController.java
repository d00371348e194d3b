/*
 * REST endpoints that store a posted file through HuaweicloudService and stream a stored file back
 * for preview or download. Each endpoint first checks that the optional service was injected and
 * does no work without it.
 */
package com.garneno.wotu.file.upload.Huawei;

import com.garneno.wotu.mvc.ModelOps;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class HuaweicloudController {
    private static final Logger log = LoggerFactory.getLogger(HuaweicloudController.class);

    /**
     * Optional, so the controller still starts when the Huawei configuration is inactive.
     */
    @Autowired(required = false)
    private HuaweicloudService huaweicloudService;

    @PostMapping(value = "/huawei/file/upload")
    public ModelOps uploadFile(@RequestParam(value = "photo") MultipartFile uploadFile) throws IOException {
        if(huaweicloudService != null){
        	ModelOps modelOps = new ModelOps();
            // Stored name is the current millis joined directly to the original name, e.g. 12345
            // and "a.png" give "12345a.png".
            String fileName=System.currentTimeMillis() + uploadFile.getOriginalFilename();
            huaweicloudService.uploadFile(uploadFile.getBytes(), fileName);
            // LinkedHashMap keeps origin_name before file_server_name in the JSON.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("origin_name", uploadFile.getOriginalFilename());
            map.put("file_server_name", fileName);
            modelOps.setSuccess(true);
            modelOps.setMsg("上传成功");
            modelOps.setData(map);
            return modelOps;
        }
        // Without the service a default ModelOps is returned; success is never set to true here.
        return new ModelOps();
    }

    //文件预览
    @RequestMapping(value = "/huawei/file/preview/{fileName}")
    public void previewFile(@PathVariable("fileName") String fileName,
                                          HttpServletRequest request, HttpServletResponse response) throws Exception{

        if(huaweicloudService != null){
            // The mode string is the only difference from downloadFile below; the service writes
            // the body.
            huaweicloudService.downloadFile("preview",fileName,response);
        }
        return ;
    }

    //文件下载
    @RequestMapping(value = "/huawei/file/download/{fileName}")
    public void downloadFile(@PathVariable("fileName") String fileName,
                        HttpServletRequest request, HttpServletResponse response) throws Exception{

        if(huaweicloudService != null){
            // Without the service nothing is written, leaving the response empty.
            huaweicloudService.downloadFile("download",fileName,response);
        }
        return ;
    }

}
