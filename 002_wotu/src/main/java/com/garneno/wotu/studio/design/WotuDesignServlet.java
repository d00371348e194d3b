/*
 * Serves the design studio's HTTP endpoints beneath the configured base URL. GET requests read
 * database metadata, module content, data sources and the module tree. POST requests parse a JSON
 * body and pass it to the module or entity service to save, delete, rename or create things. Both
 * handlers first check the path against properties.getUrl() and then dispatch on the path text to
 * one service call. They serialize the returned value as JSON, or serialize a failure model with
 * status 500 if any step throws.
 */
package com.garneno.wotu.studio.design;

import com.google.common.base.Strings;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.mvc.HttpUtils;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.mvc.ModelOps;
import com.garneno.wotu.studio.design.file.FileUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WotuDesignServlet extends HttpServlet {

	private static final Logger log = LoggerFactory.getLogger(WotuDesignServlet.class);

	@Autowired
	private WotuDesignModuleService wotuDesignModuleService;

	@Autowired
	private WotuDesignEntityService wotuDesignEntityService;

	/**
	 * Supplies the base URL prefix. If it was not injected (null) or its URL is empty, both
	 * handlers return without writing any response body.
	 */
	@Autowired
	private WotuDesignProperties properties;

	/**
	 * 对外接口 实现的 交互 都是在这里了
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException{
		String url = request.getRequestURI();
		url = FileUtil.normalizePath(url);
		// Paths outside the configured prefix are ignored and the response is left unwritten, so
		// this servlet only answers paths beneath properties.getUrl().
		if (properties == null || Strings.isNullOrEmpty(properties.getUrl()) || !url.startsWith(properties.getUrl())) {
			// 不使用
			return;
		}
		// Strips the prefix so the checks below compare only the remainder. For example, prefix
		// "/wotu_design" and path "/wotu_design/module_tree" leave "/module_tree".
		url = url.substring(properties.getUrl().length());
		Object result = "";
		try {
			// /ok is a plain-text liveness reply and returns early, skipping the JSON
			// serialization at the end.
			if (url.equalsIgnoreCase("/ok")) {
				HttpUtils.writeToResponse(resp, "text/plain", "OK");
				return;
			}
			//只处理服务的地址
			else if (url.endsWith("/db_meta_query")) {
				// This route is matched with a case-sensitive endsWith rather than
				// equalsIgnoreCase, so any remainder ending in /db_meta_query reaches it. The same
				// holds for /check_module_last_modify.
				result = wotuDesignModuleService.dbMetaQuery();
			}
			else if (url.equalsIgnoreCase("/load_sql")) {
				String namespace = request.getParameter("namespace");
				String sqlId = request.getParameter("sqlId");
			} else if (url.endsWith("/check_module_last_modify")) {
				String modulePath = request.getParameter("path");
				result = wotuDesignModuleService.moduleCheck(modulePath);
			} else if (url.equalsIgnoreCase("/datasource_content")) {
				String modulePath = request.getParameter("path");
				String name = request.getParameter("name");
				result = wotuDesignModuleService.getDataSource(modulePath,name);
			} else if (url.equalsIgnoreCase("/module_content")) {
				String modulePath = request.getParameter("path");
				result = wotuDesignModuleService.moduleContent(modulePath);
			} else if (url.equalsIgnoreCase("/module_tree")) {
				result = wotuDesignModuleService.moduleTree(request);
			}  else if (url.equalsIgnoreCase("/meta")) {
				// The redirect branches return at once, so no JSON is written after sendRedirect
				// has committed the response.
				resp.sendRedirect("/meta");
				return;
			} else if (url.equalsIgnoreCase("/meta_reload")) {
				resp.sendRedirect("/meta_reload");
				return;
			} else if (url.equalsIgnoreCase("/sql_tree")) {
				result = ModelOps.newSuccess();
			}
			else {
				// An unknown GET path gets status 404 and a failure model as its JSON body.
				resp.setStatus(404);
				result = Model.newFail("not support");
			}
		} catch (Exception e) {
			// Any exception from a service becomes status 500, with e.toString() (class name plus
			// message) in the failure model. The final JSON write still runs.
			result = Model.newFail(e.toString());
			resp.setStatus(500);
			log.error("YvanUIDesign", e);
		}
		HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		String url = request.getRequestURI();
		url = FileUtil.normalizePath(url);
		if (properties == null || Strings.isNullOrEmpty(properties.getUrl()) || !url.startsWith(properties.getUrl())) {
			// 不使用
			return;
		}
		// Unlike doGet, the prefix is not stripped here. Each route is matched by endsWith against
		// the whole normalized path.
		Object result;
		try {
			if (url.endsWith("/saveFile")) {
				// Each branch reads the request body once, parses it as JSON into a JsonWapper,
				// and closes the stream through try-with-resources.
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.saveFile(jw);
				}

			} else if (url.endsWith("/deleteFile")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.deleteFile(jw, request);
				}

			} else if (url.endsWith("/createFolder")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.createFolder(jw);
				}

			} else if (url.endsWith("/rename")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.rename(jw, request);
				}
			} else if (url.endsWith("/createSingleTableCrud")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.createSingleTableCrud(jw);
				}
			} else if (url.endsWith("/saveModelData")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.saveModelData(jw);
				}

			} else if (url.endsWith("/getModelContent")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.getModelContent(jw);
				}
			} else if (url.endsWith("/saveDataSource")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.saveDataSource(jw);
				}
			} else if (url.endsWith("/createModule")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignModuleService.createModule(jw);
				}
			} else if (url.endsWith("/createEntity")) {
				// endsWith compares the tail of the path, so "/createEntityByMap" does not match
				// this branch and still reaches the next one.
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignEntityService.createEntity(jw);
				}
			} else if (url.endsWith("/createEntityByMap")) {
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignEntityService.createEntityByMap(jw);
				}
			}else if(url.endsWith("/scanEntity")){
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignEntityService.scanEntity(jw);
				}
			}else if(url.endsWith("/revertEntity")){
				try(InputStream is = request.getInputStream()){
					JsonWapper jw = new JsonWapper(is);
					result = wotuDesignEntityService.revertEntity(jw);
				}
			} else {
				// An unmatched POST path throws, so the catch below reports it as 500 with "not
				// supported", unlike the 404 used by doGet.
				throw new RuntimeException("not supported");
			}
		} catch (Exception e) {
			// Only the exception message is passed here, and it may be null for exceptions created
			// without one.
			result = Model.newFail(e.getMessage());
			resp.setStatus(500);
			log.error("yvanui", e);
		}
		HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
	}


}
