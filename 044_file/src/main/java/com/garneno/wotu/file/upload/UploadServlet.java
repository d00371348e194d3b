/*
 * Servlet that accepts a multipart request, keeps its text fields, renames each file with the time
 * and a random UUID, and hands the bytes to HuaweicloudService. Results are merged by field name
 * into one ordered map and always returned as a JSON ModelOps: success with the map, 500 when any
 * step throws, 400 when the request is not multipart.
 */
package com.garneno.wotu.file.upload;

import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.file.upload.Huawei.HuaweicloudService;
import com.garneno.wotu.mvc.HttpUtils;
import com.garneno.wotu.mvc.ModelOps;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class UploadServlet extends HttpServlet {

	private static final Logger log = LoggerFactory.getLogger(UploadServlet.class);

	/**
	 * Injected only because the servlet is a Spring bean; an unresolvable placeholder fails
	 * start-up.
	 */
	@Value("${upload-file-path}")
    private String uploadFilePath;

    @Override
    @SneakyThrows
    protected void service(HttpServletRequest req, HttpServletResponse resp){
    	final ModelOps modelOps = new ModelOps();

		//1、判断ServletFileUpload是否为multipart/form-data类型
		if (ServletFileUpload.isMultipartContent(req)) {
			//2、是：创建DiskFileItemFactory对象、创建用于解析上传数据的ServletFileUpload对象
			try {
    			DiskFileItemFactory factory = new DiskFileItemFactory();

    			ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
    			servletFileUpload.setHeaderEncoding("utf-8");

    			//3、使用ServletFileUpload解析上传数据
    			@SuppressWarnings("unchecked")
				List<FileItem> fileItemList = servletFileUpload.parseRequest(req);
    			Iterator<FileItem> fileItems = fileItemList.iterator();
				Map<String,Object> map = new LinkedHashMap<>();
    			while (fileItems.hasNext()){
    				FileItem fileItem = fileItems.next();
    				//4、判断是普通表单项还是文件上传项
    				if(fileItem.isFormField()){//普通表单项
    					String name = fileItem.getFieldName();
	    				String value = fileItem.getString("utf-8");
						// A repeated text field overwrites the earlier value, unlike files, which
						// are merged into a list.
						map.put(name,value);
	    			}else{//文件上传项
    					//5、获得原文件名
    					String fileName = fileItem.getName();
    					log.info("原文件名：" + fileName);

    					//6、获得扩展名
						int dotIndex = fileName.lastIndexOf('.');
						// Suffix keeps its dot: "a.b.pdf" gives ".pdf", and a name without a dot
						// gives "".
						String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
						log.info("扩展名：" + suffix);

    					//7、设置文件唯一名称
						String newFileName = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "") + suffix;
						// New name is the millis, "_", the UUID's 32 hex digits without dashes,
						// then the suffix, so equal original names still get distinct stored
						// names.
						log.info("新文件名：" + newFileName);

    					//8、判断文件存放目录是否存在，不存在则自动创建
    					File file = new File(uploadFilePath);
    					// mkdirs also creates any missing parent directories.
    					if(!file.exists() && !file.isDirectory()){
							file.mkdirs();
						}

    					//9、目标文件路径
    					File targetFile = new File(file,newFileName);
						log.info("文件存储路径：" + targetFile.getAbsolutePath());
						//10、上传文件

						ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
						// getBean throws when no HuaweicloudService exists, which the catch turns
						// into a 500.
						if(applicationContext!=null){
							//获取bean
							HuaweicloudService contextBean = (HuaweicloudService)applicationContext.getBean(HuaweicloudService.class);
							contextBean.uploadFile(fileItem.get(),newFileName);
							fileItem.getInputStream().close();
						}

						//11、删除临时文件
						fileItem.delete();

						//12、保存上传的信息
						Map<String,Object> fileAddr = new LinkedHashMap<>();
						fileAddr.put("origin_name",fileName);
						fileAddr.put("server_name",newFileName);
						// Several files under one field name give the list of their results.
						map.merge(fileItem.getFieldName(), fileAddr, FileUploadServiceImp::addResult);
					}
    			}
    			// Reached only after every item is handled; a failure on any item leaves data
    			// unset.
    			modelOps.setSuccess(true);
    			modelOps.setMsg("上传成功");
    			modelOps.setData(map);
    		} catch (Exception e) {
    			e.printStackTrace();
    			modelOps.setSuccess(false);
    			modelOps.setMsg("上传失败");
    			// Error details go only to stderr; the client gets the generic message.
    			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		}
		}else{
			modelOps.setSuccess(false);
			modelOps.setMsg("上传失败");
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}

    	// Written in every outcome, success or failure.
    	HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(modelOps));

    }
}
