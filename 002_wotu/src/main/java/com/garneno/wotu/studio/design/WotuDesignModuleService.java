/*
 * Serves a design studio's file and metadata operations on the working directory. It reads
 * database metadata through the injected DataSource and lists the directory tree filtered by
 * extension. It also reads, saves, creates, renames and deletes files and folders, and maps a
 * page's ".model.js" file to the Groovy model file named inside it. Caller paths are resolved with
 * FileUtil.normalizePath. Several operations then check, through checkInsideRoot or the same
 * comparison, that the absolute normalized path stays under the directory that normalizePath("./")
 * resolves to. Results are wrapped in Model success or failure objects, and rejected input is
 * thrown as RuntimeException.
 */
package com.garneno.wotu.studio.design;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.MapBuilder;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.common.generator.RevertEntity;
import com.garneno.wotu.mvc.Model;
import cn.smallbun.screw.core.query.DatabaseQuery;
import cn.smallbun.screw.core.query.DatabaseQueryFactory;
import cn.smallbun.screw.core.util.StringUtils;
import com.garneno.wotu.studio.design.file.FileUtil;
import com.garneno.wotu.studio.design.utils.DateUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class WotuDesignModuleService implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(WotuDesignModuleService.class);

    /**
     * Matched against the exact name of each directory that moduleTreeTrav is asked to walk. The
     * parent loop still adds a "dir" row for an ignored directory such as "node_modules", but the
     * recursive call returns at once, so that row's children list stays empty.
     */
    public static List<String> IGNORE = Lists.newArrayList(".git", ".gradle", ".idea", "build", "node_modules", "dist"); //忽略目录


    private final WotuDesignProperties properties;

    /**
     * Field-injected rather than passed to the constructor, so it is set only after Spring
     * finishes injection; dbMetaQuery is the only shown method that reads it.
     */
    @Autowired
    private DataSource dataSource;

    public WotuDesignModuleService(WotuDesignProperties properties) {
        this.properties = properties;
    }

    /**
     * Empty body, so the bean needs no extra initialization step once its properties and
     * DataSource are in place.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
    }

    /**
     * Creates a fresh DatabaseQuery for each call and issues four separate metadata queries on it.
     * The LinkedHashMap keeps the keys in the order database, tables, columns, primaryKeys for the
     * client.
     */
    public Model<Object> dbMetaQuery() {
        DatabaseQuery query = new DatabaseQueryFactory(dataSource).newInstance();

        return Model.newSuccess(
            MapBuilder.<String, Object>newLinkedHashMap()
                .put("database", query.getDataBase())
                .put("tables", query.getTables())
                .put("columns", query.getTableColumns())
                .put("primaryKeys", query.getPrimaryKeys())
                .getMap()
        );
    }

    /**
     * Checks only that the normalized path exists. The type is always the empty string here, and
     * the map returns the caller's original path string rather than the normalized one.
     * lastModifyTime is File.lastModified in epoch milliseconds, sent as a string.
     */
    Model moduleCheck(String modulePath) {
        String type = "";
        String path = FileUtil.normalizePath(modulePath);
        File file = new File(path);
        if (!file.exists()) {
            throw new RuntimeException("非法的模块" + modulePath);
        }

        Map<String, Object> fileContentMap = Maps.newLinkedHashMap();
        fileContentMap.put("path", modulePath);
        fileContentMap.put("type", type);
        fileContentMap.put("lastModifyTime", "" + file.lastModified());
        return Model.newSuccess(fileContentMap);
    }

    @SneakyThrows
    Model<Object> moduleContent(String modulePath) {
        Map<String, Object> fileContentMap = Maps.newLinkedHashMap();
        // Turns an absolute-looking module path into a relative one, e.g. "/app/a.js" becomes
        // "./app/a.js", so that it resolves under the working directory instead of the filesystem
        // root.
        if (modulePath.startsWith("/")) {
            modulePath = "." + modulePath;
        }

        String path = FileUtil.normalizePath(modulePath);
        File file = new File(path);
        if (!file.exists()) {
            throw new RuntimeException("非法的模块" + modulePath);
        }
        // Rejects a path whose absolute form, once ".." segments are collapsed by Path.normalize,
        // is no longer under the base directory.
        checkInsideRoot(path, modulePath);
        // Takes everything from the first dot, so "order.model.js" yields ".model.js". A name with
        // no dot makes indexOf return -1, and substring(-1) throws
        // StringIndexOutOfBoundsException.
        String type = file.getName().substring(file.getName().indexOf('.'));
        String content = FileUtil.readContent(file);
        fileContentMap.put("path", modulePath);
        if (!fileContentMap.containsKey("content")) {
            fileContentMap.put("content", content);
        }
        // Triggers on "entity" anywhere in the path, in a directory or a file name. Only when a
        // class name is parsed from the content is the entity info added and the type overridden
        // to ".entity".
        if (modulePath.contains("entity")) {
            String classname = FileUtil.parseClassname(content);
            if (StringUtils.isNotBlank(classname)) {
                fileContentMap.put("entity", RevertEntity.getEntityInfo(classname));
                type = ".entity";
            }
        }

        fileContentMap.put("type", type);
        fileContentMap.put("lastModifyTime", "" + file.lastModified());
        return Model.newSuccess(fileContentMap);
    }

    /**
     * "type" and "exclude" are comma-separated request parameters passed down unchanged. Each row
     * path starts with "/" and is relative to the working directory, e.g. "/src/app.js".
     */
    Model<java.util.List<Map<String, Object>>> moduleTree(HttpServletRequest request) {
        List<Map<String, Object>> result = Lists.newArrayList();
        String types = request.getParameter("type");
        String excludes = request.getParameter("exclude");
        //获取默认路径,通常是module根路径
        String path = FileUtil.normalizePath("./");

        File file = new File(path);

        moduleTreeTrav(result, file, "", types, excludes);

        return Model.newSuccess(result);
    }

    void moduleTreeTrav(List<Map<String, Object>> list, File dir, String parentLocation, String types, String excludes) {
        if (IGNORE.contains(dir.getName())) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        // omitEmptyStrings makes a missing or empty type parameter produce an empty list. In that
        // case no file matches and only directory rows are produced.
        List<String> fileExts = Splitter.on(",").omitEmptyStrings().splitToList(Strings.nullToEmpty(types));
        List<String> excludeList = Splitter.on(",").omitEmptyStrings().splitToList(Strings.nullToEmpty(excludes));
        for (File f : files) {

            boolean exclude = false;
            // Exclusion is a plain substring test on the "/"-joined relative path. An exclude of
            // "test" therefore hides "/src/test" but also "/latest.js".
            for (String s : excludeList) {
                if ((parentLocation + "/" + f.getName()).contains(s)) {
                    exclude = true;
                    break;
                }
            }
            if (exclude) {
                continue;
            }
            // The directory row is added before recursing, so the client sees every non-excluded
            // directory, including empty ones, whose children list simply stays empty.
            if (f.isDirectory()) {
                List children = Lists.newArrayList();
                Map<String, Object> row = Maps.newLinkedHashMap();
                row.put("path", parentLocation + "/" + f.getName());
                row.put("name", f.getName());
                row.put("type", "dir");
                row.put("lastModified", "" + f.lastModified());
                row.put("children", children);
                list.add(row);
                if (f.listFiles() == null || f.listFiles().length <= 0) {
                    continue;
                }
                moduleTreeTrav(children, f, parentLocation + "/" + f.getName(), types, excludes);
            } else {
                String nameLow = f.getName().toLowerCase();
                Map<String, Object> row = Maps.newLinkedHashMap();
                // The first matching extension wins and becomes the row type, so order matters.
                // With type ".js,.model.js", "a.model.js" is typed ".js"; with ".model.js,.js" it
                // is typed ".model.js".
                for (String ext : fileExts) {
                    if (nameLow.endsWith(ext.toLowerCase())) {
                        // The group is the name up to the first dot, so "a.js" and "a.model.js" in
                        // "/p" both get groupName "a" and groupPath "/p/a". That lets the client
                        // treat files that share a base name as one unit.
                        String groupName = f.getName().substring(0, f.getName().indexOf("."));
                        row.put("path", parentLocation + "/" + f.getName());
                        row.put("name", f.getName());
                        row.put("type", ext);
                        row.put("lastModified", "" + f.lastModified());
                        row.put("groupName", groupName);
                        row.put("groupPath", parentLocation + "/" + groupName);

                        list.add(row);
                        break;
                    }
                }
            }
        }
    }

    public Model saveFile(JsonWapper jw) {

        String modulePath = jw.asStr("modulePath");
        String moduleContent = jw.asStr("moduleContent");
        // The path must start with "/", and "." is prefixed below so that it resolves relative to
        // the working directory.
        checkModulePathValid(modulePath);

        // Both paths are made absolute and normalized before the comparison. A modulePath such as
        // "/../x.js" therefore resolves outside the base and is rejected before anything is
        // written.
        Path basePath = new File(FileUtil.normalizePath("./")).toPath().toAbsolutePath().normalize();
        Path targetPath = new File(FileUtil.normalizePath("." + modulePath)).toPath().toAbsolutePath().normalize();
        if (!targetPath.startsWith(basePath)) {
            throw new RuntimeException("非法的模块" + modulePath);
        }

        String path = targetPath.toString();
        YvanUtil.saveToFile(path, moduleContent);

        File file = new File(path);
        // Re-checks existence after the write so that a save that produced no file is reported as
        // an error instead of a success.
        if (!file.exists()) {
            throw new RuntimeException("非法的模块" + modulePath);
        }
        Map<String, String> re = Maps.newLinkedHashMap();
        re.put("path", modulePath);
        re.put("lastModifyTime", "" + file.lastModified());

        return Model.newSuccess(re).setMsg("保存成功!");
    }

    public Model deleteFile(JsonWapper jw, HttpServletRequest request) throws IOException {

        String path = jw.asStr("path");
        boolean isFolder = jw.asBoolean("isFolder");
        String types = request.getParameter("type");

        // Without omitEmptyStrings, a missing type parameter splits into one empty string, so the
        // file branch then tries the bare path itself with no extension appended.
        List<String> fileExts = Splitter.on(",").splitToList(Strings.nullToEmpty(types));

        if (isFolder) {
            String fileFullPath = FileUtil.normalizePath(path);
            checkInsideRoot(fileFullPath, path);
            if (FileUtil.isFolderExist(fileFullPath)) {
                FileUtil.deleteFolderFile(fileFullPath, true);
            }
        } else {
            // path is a base name without extension, and each configured extension is appended in
            // turn. "/a/b" with type ".js,.json" removes b.js and b.json, and any that do not
            // exist are skipped without error.
            for (String ext : fileExts) {
                String fileFullPath = FileUtil.normalizePath(path + ext);
                if (FileUtil.isFileExist(fileFullPath)) {
                    FileUtil.deleteFile(fileFullPath);
                }
            }
        }
        Map<String, String> re = Maps.newLinkedHashMap();
        return Model.newSuccess(re).setMsg("删除成功!");
    }

    public Model createFolder(JsonWapper jw) {
        boolean createFolderSuccess = false;
        String parentPath = jw.asStr("parentPath");
        String filename = jw.asStr("filename");
        // The parent is checked only when parentPath is non-blank; a blank parent lets the
        // two-argument normalizePath decide where the folder goes.
        if (StringUtils.isNotBlank(parentPath)) {
            String parentFullPath = FileUtil.normalizePath(parentPath, "");
            if (!FileUtil.isFolderExist(parentFullPath)) {
                throw new RuntimeException("父文件夹不存在:" + parentPath);
            }
        }
        String fileFullPath = FileUtil.normalizePath(parentPath, filename);
        if (FileUtil.isFolderExist(fileFullPath)) {
            throw new RuntimeException("新建文件夹已存在:" + filename);
        }

        // The boolean from makeFolders only chooses the message text; the Model returned is a
        // success in both cases.
        createFolderSuccess = FileUtil.makeFolders(fileFullPath + File.separator);

        Map<String, String> re = Maps.newLinkedHashMap();
        return Model.newSuccess(re).setMsg(createFolderSuccess ? "创建文件夹成功" : "创建文件夹失败");
    }

    public Model rename(JsonWapper jw, HttpServletRequest request) {
        String filename = jw.asStr("filename");
        String newFilename = jw.asStr("newFilename");
        boolean isFolder = jw.asBoolean("isFolder");
        String types = request.getParameter("type");
        List<String> fileExts = Splitter.on(",").splitToList(Strings.nullToEmpty(types));
        if (isFolder) {
            String fileFullPath = FileUtil.normalizePath(filename);
            if (!FileUtil.isFolderExist(fileFullPath)) {
                throw new RuntimeException("文件夹不存在:" + filename);
            }
            // Splits on the last "/" of the normalized path, so the renamed folder stays in the
            // same parent directory and only its last segment changes.
            String parentPath = fileFullPath.substring(0, fileFullPath.lastIndexOf("/"));
            String newFileFullPath = parentPath + File.separator + newFilename;
            // Both the old and the new full path are checked, so a newFilename such as "../x"
            // cannot move the folder outside the base directory.
            checkInsideRoot(fileFullPath, filename);
            checkInsideRoot(newFileFullPath, newFilename);
            if (FileUtil.isFolderExist(newFileFullPath)) {
                throw new RuntimeException("文件夹已存在:" + newFilename);
            }
            File sourceFile = new File(fileFullPath);
            // File.renameTo reports failure by returning false rather than throwing, so the result
            // is turned into an exception here.
            if (!sourceFile.renameTo(new File(newFileFullPath))) {
                throw new RuntimeException("重命名失败:" + filename);
            }
        } else {
            // Each extension is renamed in turn with no rollback. With type ".js,.json" and no
            // b.json present, b.js has already been renamed when the exception for the missing
            // b.json is thrown.
            for (String ext : fileExts) {
                checkModulePathValid(filename + ext);
                String fileFullPath = FileUtil.normalizePath("." + filename + ext);
                if (!FileUtil.isFileExist(fileFullPath)) {
                    throw new RuntimeException("源文件不存在:" + filename);
                }
                Tuple<File, String> tp = getParentDirAndSimpleName("." + filename + ext);
                File parentDir = tp.v1();
                String moduleSimpleName = tp.v2();
                // The new name is placed in the source file's own directory. For "./a/b.js"
                // renamed to "c", the result is "<abs>/a/c.js".
                String newFileFullPath = parentDir.getAbsolutePath() + File.separator + newFilename + ext;
                if (FileUtil.isFileExist(newFileFullPath)) {
                    throw new RuntimeException("文件已存在:" + newFilename);
                }
                File sourceFile = new File(fileFullPath);
                if (!sourceFile.renameTo(new File(newFileFullPath))) {
                    throw new RuntimeException("重命名失败:" + filename);
                }
            }
        }
        Map<String, String> re = Maps.newLinkedHashMap();
        return Model.newSuccess(re).setMsg("");
    }

    public Model createSingleTableCrud(JsonWapper jw) {
        String parentPath = jw.asStr("parentPath");
        String filename = jw.asStr("filename");

        Map<String, String> re = Maps.newLinkedHashMap();
        return Model.newSuccess(re).setMsg("");
    }

    public Model createModule(JsonWapper jw) {
        String parentPath = jw.asStr("parentPath");
        String filename = jw.asStr("filename");

        String entityPath = jw.asStr("entityPath");
        String servicePath = jw.asStr("servicePath");
        // Only the empty string is answered with a failure Model; a null filename would throw at
        // length().
        if (filename.length() == 0) {
            return Model.newFail("文件名不能为空！");
        }
        char cs[] = filename.toCharArray();
        //首字母大写
        if (cs[0] >= 'A' && cs[0] <= 'Z') {
            if (!parentPath.endsWith("/")) {
                parentPath = parentPath + "/";
            }
            if (!entityPath.endsWith("/")) {
                entityPath = entityPath + "/";
            }
            if (!servicePath.endsWith("/")) {
                servicePath = servicePath + "/";
            }

            String serviceGroovyClassName = filename; //控制器
            // The model class name is derived from the module name, e.g. "Order" gives
            // "OrderModel".
            String entityGroovyClassName = serviceGroovyClassName + "Model"; //模型

            Map vMap = Maps.newHashMap();
            vMap.put("root", new ArrayList<Map>());
            vMap.put("filename", filename);

            Map<String, String> re = Maps.newLinkedHashMap();
            return Model.newSuccess(re);
        } else {
            return Model.newFail("文件名必须大写字母开头！");
        }

    }

    /**
     * Walks a tree of maps carrying "name", "type" and "items" and edits it in place. Nodes of
     * type "obj" recurse with a dotted path, and nodes of type "prop" receive initValue and
     * initValueType from the value found at that path in modelDataJW.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setModelDefaultValue(List<Map> list, String parentPath, JsonWapper modelDataJW) {
        for (Map m : list) {
            String name = Conv.asString(m.get("name"));
            String type = Conv.asString(m.get("type"));
            List<Map> items = (List) m.get("items");

            //单对象遍历子属性
            if (items != null && type.equals("obj")) {
                // Builds the dotted path without a leading dot at the root, e.g. parent "order"
                // and name "customer" give "order.customer".
                String childPath = parentPath.equals("") ? name : parentPath + "." + name;
                setModelDefaultValue(items, childPath, modelDataJW);
            }
            //最末属性需要设置值
            if (type.equals("prop")) {
                String propPath = parentPath.equals("") ? name : parentPath + "." + name;
                // The dotted path is split back into segments for the lookup in the JSON wrapper.
                Object value = modelDataJW.get(propPath.split("\\."));
                // A short-format date is stored as a script expression that adds the
                // DateUtils.daysBetween(today, date) count to the current date. The default is
                // thus kept relative to the day the page is opened rather than fixed to the saved
                // date.
                if (DateUtils.isShortDateFormatStr(Conv.asString(value))) {
                    Date date = DateUtils.parse(Conv.asString(value), DateUtils.FORMAT_SHORT);
                    //把日期差转化为天数表达式
                    int day = DateUtils.daysBetween(new Date(), date);
                    m.put("initValue", "Ext.util.Format.date(Ext.Date.add(new Date(), Ext.Date.DAY, " + day + "), 'Y-m-d')");
                    m.put("initValueType", "Date");
                } else {
                    // Any other value, including one not found, is stored as-is and typed
                    // "String".
                    m.put("initValue", value);
                    m.put("initValueType", "String");
                }
            }
        }
    }

    public Model saveModelData(JsonWapper jw) {
        String root = jw.asStr("root");
        String modelJsData = jw.asStr("modelJsData");
        List<Map> rootList = YvanUtil.jsonToList(root);
        String jsFilePath = jw.asStr("jsFilePath");
        if (StringUtils.isNotBlank(modelJsData)) {
            // Defaults are filled into rootList only when model data is supplied; otherwise the
            // tree is kept as sent.
            setModelDefaultValue(rootList, "", new JsonWapper(modelJsData));
        }
        String dataJsFileName = jsFilePath + ".model.js";
        String dataJsFileFullPath = FileUtil.normalizePath(dataJsFileName);
        String groovyFileName = "";
        String groovyClassName = "";
        String groovyClassPackageName = "";
        String groovyFileFullPath = "";
        //如果已经存在,那么需要读取已经存在的groovy 名称要一致 避免出现生成多个groovy文件
        if (FileUtil.isFileExist(dataJsFileFullPath)) {
            groovyFileName = getModelGroovyPath(jsFilePath);
            groovyFileFullPath = FileUtil.normalizePath(groovyFileName);
            //获取groovy类名
            groovyClassName = groovyFileName.substring(groovyFileName.lastIndexOf("/") + 1, groovyFileName.length());
            groovyClassName = groovyClassName.replaceAll(".groovy", "").trim();
        } else {
            //默认生成
            groovyFileName = jsFilePath + "Model.groovy";
            groovyFileFullPath = FileUtil.normalizePath(groovyFileName);
            String groovyParentPath = groovyFileFullPath.substring(0, groovyFileFullPath.lastIndexOf("/"));
            if (!FileUtil.isFolderExist(groovyParentPath)) {
                FileUtil.makeFolders(groovyParentPath + File.separator);
            }
            groovyClassName = jsFilePath.substring(jsFilePath.lastIndexOf("/") + 1, jsFilePath.length());
            groovyClassName += "Model";
        }
        // The package is the directory part with "/" turned into ".", so "/app/orderModel.groovy"
        // gives ".app".
        groovyClassPackageName = groovyFileName.substring(0, groovyFileName.lastIndexOf("/")).replaceAll("/", ".");

        Map vMap = Maps.newHashMap();
        vMap.put("root", rootList);
        vMap.put("groovyFileName", groovyFileName);
        vMap.put("groovyClassName", groovyClassName);

        Map<String, String> re = Maps.newLinkedHashMap();
        return Model.newSuccess(re).setMsg("");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void getModelData(Field[] fields, List result) {
        for (Field f : fields) {

            Class fieldClass = f.getType();
            String name = f.getName();
            Class<?> type = f.getType();
            Schema schema = (Schema) YvanUtil.find(f.getAnnotations(), anno -> anno.annotationType() == Schema.class);
            if (schema == null) {
                continue;
            }
            if (type.equals(List.class)) {
                //数组
                Type genericType = f.getGenericType();
                // A raw List field has no type argument and is skipped entirely.
                if (genericType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) genericType;
                    // The cast assumes a plain class argument; an argument such as List<Foo>
                    // inside List is itself a ParameterizedType, and the cast throws
                    // ClassCastException.
                    Class<?> actualTypeArgument = (Class<?>) pt.getActualTypeArguments()[0];

                    Map map = Maps.newLinkedHashMap();
                    map.put("name", name);
                    map.put("remarks", schema.title());
                    map.put("type", "array");
                    map.put("iconCls", "x-fa fa-list-ul");
                    List children = Lists.newArrayList();
                    map.put("children", children);
                    getModelData(actualTypeArgument.getDeclaredFields(), children);
                    result.add(map);
                }
            } else {
                //组合对象
                Map map = Maps.newLinkedHashMap();
                map.put("name", name);
                map.put("remarks", schema.title());
                map.put("type", "obj");
                map.put("iconCls", "x-fa fa-book");
                List children = Lists.newArrayList();
                map.put("children", children);
                getModelData(fieldClass.getDeclaredFields(), children);
                result.add(map);
            }
        }
    }

    @SneakyThrows
    Model<Object> getModelContent(JsonWapper jw) {
        String modelPath = jw.asStr("modelPath");
        String groovyPath = this.getModelGroovyPath(modelPath);

        // null means the model.js lacks exactly one Groovy marker line, or the named Groovy file
        // does not exist.
        if (groovyPath == null) {
            return Model.newFail("Model Groovy文件不存在");
        }
        String fileName = groovyPath.startsWith("/") ? groovyPath.substring(groovyPath.indexOf("/") + 1, groovyPath.length()) : groovyPath;

        // The content list is returned empty; the map carries only the path, the type "model" and
        // the Groovy file's modification time.
        List result = Lists.newArrayList();

        Map<String, Object> fileContentMap = Maps.newLinkedHashMap();
        fileContentMap.put("path", modelPath);
        fileContentMap.put("content", result);
        fileContentMap.put("type", "model");

        String fullGroovyPath = FileUtil.normalizePath(groovyPath);
        File file = new File(fullGroovyPath);
        if (!file.exists()) {
            return Model.newFail("非法的模块" + modelPath);
        }
        fileContentMap.put("lastModifyTime", "" + file.lastModified());
        return Model.newSuccess(fileContentMap);
    }

    public String getModelGroovyPath(String modelPath) {
        String jdDataPath = modelPath + ".model.js";
        String jsDataFullPath = FileUtil.normalizePath(jdDataPath);
        // Reads the lines of "<modelPath>.model.js" selected by the "//", "groovy" and ":" tokens.
        // Exactly one such line is required, and zero or several give null.
        List<String> lines = FileUtil.readContent(jsDataFullPath, "//", "groovy", ":");
        if (lines.size() != 1) {
            return null;
        }
        String groovyPath = lines.get(0);
        // Strips the marker syntax step by step: "// groovy: /app/OrderModel.groovy" loses "//",
        // then its first "groovy", then every ":", and is trimmed to "/app/OrderModel.groovy". The
        // trailing "groovy" is then removed and re-added, so the suffix appears only once.
        groovyPath = groovyPath.replaceAll("//", "");
        groovyPath = groovyPath.replaceFirst("groovy", "");
        groovyPath = groovyPath.replaceAll(":", "");
        groovyPath = groovyPath.trim().replaceAll("groovy$", "") + "groovy";
        String fullPath = FileUtil.normalizePath(groovyPath);
        File file = new File(fullPath);
        // Returns the relative form the caller supplied, not the resolved full path, and only if
        // that file exists.
        if (!file.exists()) {
            return null;
        }
        return groovyPath;
    }

    /**
     * Only the leading slash is enforced; ".." segments are not rejected here, and containment is
     * checked separately by the callers that do so.
     */
    void checkModulePathValid(String modulePath) {
        if (!modulePath.startsWith("/")) {
            throw new RuntimeException("模块名必须以 / 开头");
        }
    }

    /**
     * Path.startsWith compares whole path elements, so "/base2/x" does not count as inside "/base"
     * even though the string starts with it.
     */
    private void checkInsideRoot(String fullPath, String modulePath) {
        Path basePath = new File(FileUtil.normalizePath("./")).toPath().toAbsolutePath().normalize();
        if (!new File(fullPath).toPath().toAbsolutePath().normalize().startsWith(basePath)) {
            throw new RuntimeException("非法的模块" + modulePath);
        }
    }


    /**
     * Splits at the last "/": "./a/b.js" gives (File "./a", "b.js"). A path with no "/" makes
     * lastIndexOf return -1, and substring(0, -1) throws.
     */
    Tuple<File, String> getParentDirAndSimpleName(String modulePath) {
        String jsonPath = modulePath;
        File parentDir = new File(jsonPath.substring(0, jsonPath.lastIndexOf("/")));

        String moduleSimpleName = modulePath.substring(modulePath.lastIndexOf("/") + 1);
        return new Tuple<>(parentDir, moduleSimpleName);
    }


    @SneakyThrows
    public Model<Object> saveDataSource(JsonWapper jw) {
        // Returns a success Model with a null payload without reading jw.
        return Model.newSuccess(null);
    }

    public Model<Object> getDataSource(String path, String name) {
        // Returns the same failure Model for every path and name.
        return Model.newFail("没有找到");
    }

}
