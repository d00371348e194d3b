package com.garneno.wotu.groovy.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

public class FileUtil {

    /**
     * 拼接路径: 跳过空段, 反斜杠转为 /, 合并重复的 /
     */
    public static String normalizePath(String... paths) {
        String joined = Arrays.stream(paths)
                .filter(p -> p != null && !p.isEmpty())
                .collect(Collectors.joining("/"));
        return joined.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    public static String readContent(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
