/*
 * Parses a multipart request, keeps its text fields and sends each non-empty file to
 * FileUploadUtils, which uploads it through the first remote service bean; a listener reports
 * parse progress along the way. Every result lands in one map keyed by field name, returned as a
 * one-element list, and stored file names are rebuilt from the time and the original name.
 */
package com.garneno.wotu.file.upload;

import com.garneno.wotu.file.FileUploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.beans.factory.annotation.Autowired;

public class FileUploadServiceImp implements FileUploadService {
	
	@Autowired
	FileUploadUtils fileUploadUtils;

	/**
	 * 上传文件-formdata格式
	 */
	@Override
	@SneakyThrows
	public List multipartContentUpload(HttpServletRequest request) {
		// Holds text fields, empty file fields as "", and per-file results; a request that is not
		// multipart returns it empty.
		Map<String, Object> map = new HashMap<>();

		//1、判断ServletFileUpload是否为multipart/form-data类型
			if (ServletFileUpload.isMultipartContent(request)) {
				//2、是：创建DiskFileItemFactory对象、创建用于解析上传数据的ServletFileUpload对象
				DiskFileItemFactory factory = new DiskFileItemFactory();

				ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
				servletFileUpload.setHeaderEncoding("utf-8");

				//3、监听文件上传
				FileUploadProgressListener listener = new FileUploadProgressListener(request);
				servletFileUpload.setProgressListener(listener);

				//4、使用ServletFileUpload解析上传数据
				List<FileItem> fileItemList = servletFileUpload.parseRequest(request);
				//只取文件列表（剔除非文件数据）
				List<FileItem> fileUploadList = new ArrayList<>();
				for (FileItem fileItem : fileItemList) {
					if(fileItem.isFormField()){
						//普通表单项
						String  name = fileItem.getFieldName();
						String  value = fileItem.getString("utf-8");
						map.put(name,value);
					}else{
						//文件表单项
						if(fileItem.getSize() > 0){
							fileUploadList.add(fileItem);
						}else{
							// A file field sent with no content is recorded as "" instead of being
							// uploaded.
							map.put(fileItem.getFieldName(),"");
						}
					}
				}

				//5、逐个上传文件并记录结果
				int uploadSize = fileUploadList.size();
				for (int i = 0; i < uploadSize; i++) {
					FileItem fileItem = fileUploadList.get(i);

					// Suffix is the text after the last dot: "a.b.pdf" gives "pdf", while "README"
					// gives "README" itself.
					String[] strings = fileItem.getName().split("\\.");
					String suffix = strings[strings.length-1];
					// getBytes uses the platform default charset, so for non-ASCII names the
					// middle part depends on the server's charset.
					String fileName = System.currentTimeMillis()+MD5Util.byteArrayToHexString(fileItem.getName().getBytes())+"."+suffix;

					byte[] fileData = fileItem.get();
					//上传文件
					String url = fileUploadUtils.uploadFile(fileData, fileName, fileItem.getSize(),uploadSize,i);

					// fileMd5 is computed from the bytes already read, before the temporary item
					// is deleted.
					String hex = MD5Util.byteArrayToHexString(fileData);
					fileItem.delete();
					//保存上传的信息
					Map<String,Object> itemMap = new HashMap<>();
					itemMap.put("fileMd5",hex);
					itemMap.put("fileUrl",url);
					// Several files under one field name give the list of their results.
					map.merge(fileItem.getFieldName(), itemMap, FileUploadServiceImp::addResult);
				}
			}
		List<Map<String,Object>> list = new ArrayList<>();
		list.add(map);
		return list;
	}

	/**
	 * Joins a file's result to those already under its field name: a second result turns the
	 * entry into the list of results.
	 */
	@SuppressWarnings("unchecked")
	static Object addResult(Object before, Object added) {
		// The first merge turns the earlier map into [earlier, added]; later merges append to that
		// list.
		List<Object> all = before instanceof List ? (List<Object>) before : new ArrayList<>(List.of(before));
		all.add(added);
		return all;
	}
}
