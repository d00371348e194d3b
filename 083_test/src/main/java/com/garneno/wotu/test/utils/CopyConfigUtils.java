/*
 * Deep-copies serializable objects and derives an identifier from them through one shared
 * Java-serialization path. serialize writes the object graph to an in-memory byte array;
 * copyConfig reads that array back into a new instance, while getObjectId hashes it with SHA-1 and
 * Base64-encodes the digest. Failures surface as unchecked exceptions.
 */
package com.garneno.wotu.test.utils;

import com.garneno.wotu.DigestUtils;
import com.garneno.wotu.EncodeDecodeUtils;
import com.garneno.wotu.ExceptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyConfigUtils {
    private static final Logger log = LoggerFactory.getLogger(CopyConfigUtils.class);

    /**
     * 复制一个对象配置，通过 Java 序列化与反序列化实现深度复制。
     *
     * @param <T> 配置类
     * @param sourceConfig 原配置
     */
    public static <T extends Serializable> T copyConfig(T sourceConfig) {
        // Null input returns null without serializing.
        if (sourceConfig == null) {
            return null;
        }
        final byte[] buffer = serialize(sourceConfig);
        // The cast is unchecked at runtime; the result is a freshly built graph, not the source
        // instance.
        return (T) deserialize(buffer);
    }

    /**
     * 获取对象的唯一标识：序列化结果的 SHA-1 摘要，Base64 编码
     */
    public static String getObjectId(Serializable sourceConfig) {
        // Objects yield the same id whenever their serialized bytes match.
        return EncodeDecodeUtils.encodeBase64(DigestUtils.sha1(
                serialize(sourceConfig)));
    }

    private static byte[] serialize(Serializable source) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
            objectOutputStream.writeObject(source);
            // ObjectOutputStream buffers internally, so flushing before toByteArray ensures all
            // written bytes are captured.
            objectOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    private static Object deserialize(byte[] buffer) {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
             ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {
            return objectInputStream.readObject();
        } catch (IOException e) {
            throw ExceptionUtils.unchecked(e);
        } catch (ClassNotFoundException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

}
