/*
 * Reads, lists, creates, saves and deletes source files for the browser-based designer, choosing a
 * source root from the module path's suffix. Client .ts files, bpmn diagrams and entity/database
 * XML each live under their own configured root, and the server root holds the paired Service.ts
 * and .xml files. Each path built from request input passes through within() before any file is
 * touched. The servlet calls these methods one per request, and no state is shared besides the
 * read-only properties. Failures surface as RuntimeExceptions that the servlet turns into JSON
 * error replies.
 */
package com.garneno.wotu.groovy;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.groovy.file.FileUtil;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.mvc.ModelOps;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WotuDesignService {
	private final static Logger log = LoggerFactory.getLogger(WotuDesignService.class);

	private final WotuDesignProperties properties;

	public WotuDesignService(WotuDesignProperties properties) {
		this.properties   = properties;
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symlinks are settled before the
	 * comparison. It returns the caller's path unchanged and throws when the target lies outside
	 * base.
	 */
	private static String within(String base, String path) {
		try {
			File baseDir = new File(FileUtil.normalizePath(Strings.nullToEmpty(base))).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			// Path.startsWith compares whole name elements, so /data/src2/x is rejected for base
			// /data/src even though the plain strings share a prefix.
			if (!target.toPath().startsWith(baseDir.toPath())) {
				throw new RuntimeException("非法的路径");
			}
			return path;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Throws when no url is configured. Otherwise it reports only whether an auth value is set.
	 */
	Model<Map<String, Object>> appInfo() {
		if (properties == null || Strings.isNullOrEmpty(properties.getUrl())) {
			throw new RuntimeException("该应用不允许修改");
		}

		Map<String, Object> ret = Maps.newLinkedHashMap();
		ret.put("needAuth", !Strings.isNullOrEmpty(properties.getAuth()));
		return Model.newSuccess(ret);
	}

	Model<Object> moduleContent(String modulePath) {
		String        path;
		String        type;
		// "view.ts" must be tested before ".ts" because every view file also ends in .ts. Since
		// there is no leading dot here, /a/preview.ts is typed as view as well.
		if (modulePath.endsWith("view.ts")) {
			path = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath));
			type = "view";
		} else if (modulePath.endsWith(".ts")) {
			path = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath));
			type = "ts";
		} else if (modulePath.endsWith(".entity.xml")||modulePath.endsWith(".database.xml")) {
			path = within(properties.getModelSrcLocation(), FileUtil.normalizePath(properties.getModelSrcLocation(),modulePath));
			type = "model";
		} else {
			path = within(properties.getBpmSrcLocation(), FileUtil.normalizePath(properties.getBpmSrcLocation(),modulePath));
			type = "bpmn";
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("非法的模块" + modulePath);
		}

		String        content = FileUtil.readContent(file);
		Map<String, Object> fileContentMap = Maps.newLinkedHashMap();
		fileContentMap.put("path", modulePath);
		fileContentMap.put("type", type);
		fileContentMap.put("content", content);
		// The timestamp is sent as a string in milliseconds. Clients can later compare it with the
		// value from moduleCheck to detect edits made elsewhere.
		fileContentMap.put("lastModifyTime", file.lastModified() + "");
		return Model.newSuccess(fileContentMap);
	}

	Model<Object> moduleServiceContent(String modulePath) {
		// The module path is used as a stem, so /sales/order reads /sales/orderService.ts and
		// /sales/order.xml from the server root.
		String        serivcePath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath + "Service.ts"));
		String        sqlPath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath + ".xml"));
		File serviceFile = new File(serivcePath);
		File sqlFile    = new File(sqlPath);
		// Both files must exist, and one missing file rejects the whole request.
		if (!serviceFile.exists() || !sqlFile.exists()) {
			throw new RuntimeException("非法的模块" + modulePath);
		}

		String        serviceContent = FileUtil.readContent(serviceFile);
		String        sqlContent = FileUtil.readContent(sqlFile);
		Map<String, Object> fileContentMap = Maps.newLinkedHashMap();
		fileContentMap.put("serviceContent", serviceContent);
		fileContentMap.put("sqlContent", sqlContent);
		return Model.newSuccess(fileContentMap);
	}

	/**
	 * Uses the same suffix-to-root choice as moduleContent but skips reading the file, so polling
	 * for changes stays cheap.
	 */
	Model moduleCheck(String modulePath) {
		String path;

		if (modulePath.endsWith("view.ts")) {
			path = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath));
		} else if (modulePath.endsWith(".ts")) {
			path = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath));
		} else if (modulePath.endsWith(".entity.xml")||modulePath.endsWith(".database.xml")) {
			path = within(properties.getModelSrcLocation(), FileUtil.normalizePath(properties.getModelSrcLocation(),modulePath));
		} else {
			path = within(properties.getBpmSrcLocation(), FileUtil.normalizePath(properties.getBpmSrcLocation(),modulePath));
		}

		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("非法的模块" + modulePath);
		}

		Map<String, String> re = new LinkedHashMap<>();
		re.put("path", modulePath);
		re.put("lastModifyTime", file.lastModified() + "");
		return Model.newSuccess(re);
	}

	/**
	 * Validation runs before path resolution, so getParentDirAndSimpleName only sees paths with a
	 * known suffix and a leading slash.
	 */
	Model moduleSave(JsonWapper jw) {
		String modulePath = jw.asStr("path");
		checkModulePathValid(modulePath);

		Tuple<File, String> tp = getParentDirAndSimpleName(modulePath);
		File parentDir = tp.v1();
		String moduleSimpleName = tp.v2();

		// Rebuilds the target from the resolved parent directory and the last path segment. The
		// content is written before the existence check, so the check confirms the write produced
		// a file.
		String path = parentDir.getAbsolutePath() + "/" + moduleSimpleName;
		YvanUtil.saveToFile(path, jw.asStr("content"));
		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("非法的模块" + modulePath);
		}

		Map<String, String> re = Maps.newLinkedHashMap();
		re.put("path", modulePath);
		re.put("lastModifyTime", file.lastModified() + "");
		return Model.newSuccess(re).setMsg("保存成功!");
	}
	/**
	 * Saves only over existing files: both the service and SQL files must already be present, and
	 * their contents come from the serviceContent and sqlContent fields.
	 */
	ModelOps moduleServiceSave(JsonWapper jw) {
		String modulePath = jw.asStr("path");

		String        serivcePath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath + "Service.ts"));
		String        sqlPath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath + ".xml"));
		File serviceFile = new File(serivcePath);
		File sqlFile    = new File(sqlPath);
		if (!serviceFile.exists() || !sqlFile.exists()) {
			throw new RuntimeException("非法的模块" + modulePath);
		}

		YvanUtil.saveToFile(serivcePath, jw.asStr("serviceContent"));
		YvanUtil.saveToFile(sqlPath, jw.asStr("sqlContent"));
		return ModelOps.newSuccess();
	}

	/**
	 * Splits a module path into its resolved parent directory and its file name. For
	 * /sales/order.ts it returns the directory holding order.ts under the client root, plus
	 * order.ts.
	 */
	Tuple<File, String> getParentDirAndSimpleName(String modulePath) {
		String jsonPath   = "";
		if (modulePath.endsWith(".ts")) {
			jsonPath = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(), modulePath));
		} else if (modulePath.endsWith("bpmn")) {
			jsonPath = within(properties.getBpmSrcLocation(), FileUtil.normalizePath(properties.getBpmSrcLocation(),modulePath));
		} else if (modulePath.endsWith(".entity.xml")||modulePath.endsWith(".database.xml")) {
			jsonPath = within(properties.getModelSrcLocation(), FileUtil.normalizePath(properties.getModelSrcLocation(), modulePath));
		}

		// If no suffix matched, jsonPath stays empty, lastIndexOf returns -1 and substring throws.
		File parentDir = new File(jsonPath.substring(0, jsonPath.lastIndexOf("/")));
		String moduleSimpleName = modulePath.substring(modulePath.lastIndexOf("/") + 1);
		return new Tuple<File, String>(parentDir, moduleSimpleName);
	}

	/**
	 * Requires a leading slash and one of four suffixes, throwing on the first rule broken.
	 */
	void checkModulePathValid(String modulePath) {
		if (!modulePath.startsWith("/")) {
			throw new RuntimeException("模块名必须以 / 开头");
		}

		if (!(modulePath.endsWith(".ts")||modulePath.endsWith(".bpmn")||modulePath.endsWith(".entity.xml")||modulePath.endsWith(".database.xml"))){
			throw new RuntimeException("模块名必须以 .ts 或 bpmn 或 .entity.xml 或 .database.xml 结尾");
		}

	}

	/**
	 * Walks each configured root that is non-empty into one flat list. The type request parameter,
	 * a comma list of extensions, widens the listing only for the client root.
	 */
	Model<List<Map<String,Object>>> moduleTree(HttpServletRequest request) {
		List<Map<String,Object>>        result = Lists.newArrayList();
		String                      types  = request.getParameter("type");
		if (!Strings.isNullOrEmpty(properties.getClientSrcLocation())){
			String path = FileUtil.normalizePath(properties.getClientSrcLocation());
			File file = new File(path);
			moduleTreeTrav(result, file, "", types);
		}
		if (!Strings.isNullOrEmpty(properties.getBpmSrcLocation())){
			String path = FileUtil.normalizePath(properties.getBpmSrcLocation());
			File file = new File(path);
			// Passing no extra extensions limits the bpm and model roots to view, bpmn and model
			// files.
			moduleTreeTrav(result, file, "", "");
		}

		if (!Strings.isNullOrEmpty(properties.getModelSrcLocation())){
			String path = FileUtil.normalizePath(properties.getModelSrcLocation());
			File file = new File(path);
			moduleTreeTrav(result, file, "", "");
		}

		return Model.newSuccess(result);
	}

	/**
	 * Recurses depth first, building each row's path relative to the starting root, for example
	 * /sales/order.view.ts.
	 */
	void moduleTreeTrav(List<Map<String,Object>> list, File dir, String parentLocation, String types)
	{
		File[]       files = dir.listFiles();
		// A missing or unreadable directory gives null from listFiles and is skipped, the same as
		// an empty one.
		if (files == null || files.length <= 0) {
			return;
		}

		// Empty entries are dropped, so types "ts,,xml" yields [ts, xml] and a null types yields
		// an empty list.
		List<String> fileExts = Splitter.on(",").omitEmptyStrings().splitToList(Strings.nullToEmpty(types));
		for (File f : files) {
			if (f.isDirectory()) {
				moduleTreeTrav(list, f, parentLocation + "/" + f.getName(), types);
			} else {
				String nameLow = f.getName().toLowerCase();
				// Built-in suffixes match regardless of the requested types, in this order: view,
				// bpmn, then model.
				if (nameLow.endsWith(".view.ts")) {
					Map<String,Object> row = Maps.newLinkedHashMap();
					row.put("path", parentLocation + "/" + f.getName());
					row.put("name", f.getName());
					row.put("type", "view");
					// This branch stores lastModified as a number, while the model and extension
					// branches store it as a string.
					row.put("lastModified", f.lastModified());
					list.add(row);
				} else if (nameLow.endsWith(".bpmn")) {
					Map<String,Object> row = Maps.newLinkedHashMap();
					row.put("path", parentLocation + "/" + f.getName());
					row.put("name", f.getName());
					row.put("type", "bpmn");
					row.put("lastModified", f.lastModified());
					list.add(row);
				} else if (nameLow.endsWith(".entity.xml") || nameLow.endsWith(".database.xml")) {
					Map<String,Object> row = Maps.newLinkedHashMap();
					row.put("path", parentLocation + "/" + f.getName());
					row.put("name", f.getName());
					row.put("type", "model");
					row.put("lastModified", f.lastModified() + "");
					list.add(row);
				} else {
					// Each matching extension adds its own row, so types "ts,.ts" lists order.ts
					// twice, once for each extension.
					for (String ext : fileExts) {
						if (nameLow.endsWith(ext.toLowerCase())) {
							Map<String,Object> row = Maps.newLinkedHashMap();
							row.put("path", parentLocation + "/" + f.getName());
							row.put("name", f.getName());
							row.put("type", ext);
							row.put("lastModified", f.lastModified() + "");
							list.add(row);
						}
					}
				}
			}
		}
	}


	/**
	 * Creates a new module's files from a JSON body with type, path, name and content fields. It
	 * returns a fail result rather than throwing for an unknown type or an existing file.
	 */
	public Object moduleCreate(JsonWapper jw) {
		String moduleType = jw.asStr("type");
		String modulePath = jw.asStr("path");
		String moduleName = jw.asStr("name");
		String moduleContent = jw.asStr("content");
		String moduleViewContent = jw.asStr("viewContent");
		String serviceContent = jw.asStr("serviceContent");
		String sqlContent = jw.asStr("sqlContent");

		String fileName = "";
		String fileViewName = "";
		String fileFullPath = "";
		String fileViewFullPath = "";

		String sqlFileName = "";
		String sqlFileFullPath = "";
		String serviceFileName = "";
		String serviceFileFullPath = "";

		// For name order, module, dialog and widget all create order.ts and order.view.ts under
		// the client root, and order.xml and orderService.ts under the server root, each beneath
		// modulePath.
		if (moduleType.equals("module") || moduleType.equals("dialog") || moduleType.equals("widget")){
			fileName = moduleName + ".ts";
			fileViewName = moduleName + ".view.ts";
			fileFullPath = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath, fileName));
			fileViewFullPath = within(properties.getClientSrcLocation(), FileUtil.normalizePath(properties.getClientSrcLocation(),modulePath, fileViewName));

			sqlFileName = moduleName + ".xml";
			sqlFileFullPath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath, sqlFileName));
			serviceFileName = moduleName + "Service.ts";
			serviceFileFullPath = within(properties.getServerSrcLocation(), FileUtil.normalizePath(properties.getServerSrcLocation(),modulePath, serviceFileName));

		}else if (moduleType.equals("bpmn")){
			fileName = moduleName + ".bpmn";
			fileFullPath = within(properties.getBpmSrcLocation(), FileUtil.normalizePath(properties.getBpmSrcLocation(),modulePath, fileName));
			moduleViewContent = "";
			serviceContent = "";
			sqlContent = "";
		}else {
			return ModelOps.newFail("无效的 type 类型" );
		}

		File                f = new File(fileFullPath);
		File                f2 = new File(fileViewFullPath);
		File                f3 = new File(sqlFileFullPath);
		File                f4 = new File(serviceFileFullPath);
		// If any one target already exists, nothing is written, so an existing module is never
		// partly overwritten.
		if (f.exists() || f2.exists() || f3.exists() || f4.exists()) {
			return ModelOps.newFail("路径'" + modulePath + "'已经存在！");
		}

		// The isNullOrEmpty guards skip the paths left unset in the bpmn case before parent
		// directories are created.
		if (!Strings.isNullOrEmpty(fileFullPath) && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		if (!Strings.isNullOrEmpty(fileViewFullPath) && !f2.getParentFile().exists()) {
			f2.getParentFile().mkdirs();
		}
		if (!Strings.isNullOrEmpty(sqlFileFullPath) && !f3.getParentFile().exists()) {
			f3.getParentFile().mkdirs();
		}
		if (!Strings.isNullOrEmpty(serviceFileFullPath) && !f4.getParentFile().exists()) {
			f4.getParentFile().mkdirs();
		}

		// The main file is always written, even with empty content, while the other three are
		// written only when their content is non-empty.
		YvanUtil.saveToFile(fileFullPath, moduleContent);

		if (!Strings.isNullOrEmpty(moduleViewContent)){
			YvanUtil.saveToFile(fileViewFullPath, moduleViewContent);
		}
		if (!Strings.isNullOrEmpty(sqlContent)){
			YvanUtil.saveToFile(sqlFileFullPath, sqlContent);
		}
		if (!Strings.isNullOrEmpty(serviceContent)){
			YvanUtil.saveToFile(serviceFileFullPath, serviceContent);
		}

		ModelOps modelOps = ModelOps.newSuccess();
		modelOps.setMsg("添加成功").setData(modulePath);
		return modelOps;
	}


	/**
	 * Lets the checked IOException from deleteDirectory propagate without a throws clause.
	 */
	@SneakyThrows
	public Object moduleDelete(String modulePath) {
		// Chooses the root by suffix, and anything that is neither bpmn nor model XML, including a
		// bare directory path, resolves under the client root.
		String baseLocation = modulePath.endsWith(".bpmn") ? properties.getBpmSrcLocation()
				: (modulePath.endsWith(".entity.xml") || modulePath.endsWith(".database.xml")) ? properties.getModelSrcLocation()
				: properties.getClientSrcLocation();
		String fullPath = within(baseLocation, FileUtil.normalizePath(baseLocation,modulePath));
		File jsonPathFile = new File(fullPath);
		if (!jsonPathFile.exists()) {
			throw new RuntimeException("文件不存在");
		}

		// A directory is removed with everything below it before suffix validation, so directory
		// paths need no known extension.
		if (jsonPathFile.isDirectory()) {
			log.info("delete Directory " + jsonPathFile.getAbsolutePath());
			FileUtils.deleteDirectory(jsonPathFile);
			return ModelOps.newSuccess();
		}

		checkModulePathValid(modulePath);
		Tuple<File, String> tp = getParentDirAndSimpleName(modulePath);
		File                parentDir = tp.v1();
		String              moduleSimpleName = tp.v2();

		// Removes sibling .js files whose names start with the module's file name, such as
		// order.ts.js next to order.ts. The delete results are ignored.
		File[] files = parentDir.listFiles((File file) -> {
			return file.isFile() && file.getName().startsWith(moduleSimpleName) && file.getName().endsWith(".js");
		});
		if (files != null) {
			for (File f : files) {
				log.info("delete " + f.getAbsolutePath());
				f.delete();
			}
		}

		// The module file itself is deleted last, and a failed delete still returns success.
		File jsonFile = new File(FileUtil.normalizePath(parentDir.getAbsolutePath(), moduleSimpleName));
		log.info("delete " + jsonFile.getAbsolutePath());
		jsonFile.delete();

		return ModelOps.newSuccess();
	}
}
