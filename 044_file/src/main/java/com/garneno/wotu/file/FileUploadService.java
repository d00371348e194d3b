/*
 * Contract for turning a multipart/form-data request into a list of upload results.
 */
package com.garneno.wotu.file;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface FileUploadService {
	/**
	 * 上传文件（multipart/form-data格式）
	 */
	List multipartContentUpload(HttpServletRequest request);
}
