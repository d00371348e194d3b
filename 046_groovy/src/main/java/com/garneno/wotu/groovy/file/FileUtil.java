package com.garneno.wotu.groovy.file;

/**
 * 设计文件的路径拼接与读取，与工作室设计的文件工具相同
 */
public class FileUtil extends com.garneno.wotu.studio.design.file.FileUtil {
}
