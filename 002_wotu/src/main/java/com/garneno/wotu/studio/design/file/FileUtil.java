/*
 * Joins paths, reads text files, finds the class declared in Java source, and checks, deletes and
 * creates files and folders on the local disk. readContent with markers reads the whole file
 * through the File overload, then keeps only the lines that contain every marker. parseClassname
 * strips comments before it searches for a type declaration, but reads the package from the raw
 * text.
 */
package com.garneno.wotu.studio.design.file;

import com.garneno.wotu.FileUtilExt;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.util.FileSystemUtils;

/**
 * 文件工具: 路径拼接与读写
 */
public class FileUtil {

    /**
     * Matches a package statement at the start of any line, capturing the dotted name.
     */
    private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
    /**
     * Captures the name after the first class, interface or enum keyword, which must stand as a
     * whole word.
     */
    private static final Pattern CLASS = Pattern.compile("\\b(?:class|interface|enum)\\s+(\\w+)");

    /**
     * 拼接路径: 跳过空段, 反斜杠转为 /, 合并重复的 /
     */
    public static String normalizePath(String... paths) {
        String joined = Arrays.stream(paths)
                .filter(p -> p != null && !p.isEmpty())
                .collect(Collectors.joining("/"));
        // Null and empty parts are dropped before joining. For example, the parts "a\", "" and
        // "/b" join to "a\//b", which becomes "a/b".
        return joined.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    public static String readContent(File file) {
        return FileUtilExt.readContent(file);
    }

    /**
     * 读取文件中同时包含全部标记的行, 文件不存在时为空
     */
    public static List<String> readContent(String path, String... markers) {
        List<String> result = new ArrayList<>();
        File file = new File(path);
        if (!file.isFile()) {
            return result;
        }
        // Splits on \n or \r\n, so the returned lines carry no line endings.
        for (String line : readContent(file).split("\\r?\\n")) {
            // With no markers, allMatch is true, so every line is kept.
            if (Arrays.stream(markers).allMatch(line::contains)) {
                result.add(line);
            }
        }
        return result;
    }

    /**
     * java 源码中的类全名, 找不到类声明时为 null
     */
    public static String parseClassname(String content) {
        // Block comments become a space and line comments are removed, so a class keyword inside a
        // comment is not taken for the declaration.
        String code = content.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\r\\n]*", "");
        Matcher cls = CLASS.matcher(code);
        if (!cls.find()) {
            return null;
        }
        // Without a package statement, the short class name alone is returned.
        Matcher pkg = PACKAGE.matcher(content);
        return pkg.find() ? pkg.group(1) + "." + cls.group(1) : cls.group(1);
    }

    public static boolean isFolderExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /**
     * 删除文件夹下的内容, deleteThisPath 时连同文件夹本身
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
        File folder = new File(path);
        if (deleteThisPath) {
            // Removes the folder and everything under it; a missing folder is not an error.
            FileSystemUtils.deleteRecursively(folder.toPath());
            return;
        }
        // listFiles gives null when the path is not a readable folder, and then nothing is
        // deleted.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                FileSystemUtils.deleteRecursively(child.toPath());
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * mkdirs returns false both when the folder already exists and when it cannot be created.
     */
    public static boolean makeFolders(String path) {
        return new File(path).mkdirs();
    }
}
