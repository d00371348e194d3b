/*
 * Deep-copies and fingerprints Serializable objects through Java serialization, with both public
 * methods starting from serialize. copyConfig reads the bytes back into a new, independent object
 * graph. getObjectId SHA-1 hashes the bytes and Base64-encodes the digest, so objects with
 * matching serialized forms get the same id. I/O and class-lookup failures are rethrown unchecked.
 */
package com.garneno.wotu.etl.core.utils;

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

    public static <T extends Serializable> T copyConfig(T source) {
        // A null source returns null without touching the streams.
        if (source == null) {
            return null;
        }
        byte[] data = serialize(source);
        // Unchecked cast: the result has the class that was serialized, which is the source's
        // runtime class.
        return (T) deserialize(data);
    }
    public static String getObjectId(Serializable obj) {
        return EncodeDecodeUtils.encodeBase64(DigestUtils.sha1(serialize(obj)));
    }

    private static byte[] serialize(Serializable obj) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            ) {
                objectOutputStream.writeObject(obj);
                objectOutputStream.flush();
            }
            // Read only after the inner try has closed the object stream, so all buffered output
            // is in the array.
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }

    private static Object deserialize(byte[] data) {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data)) {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {
                return objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                throw ExceptionUtils.unchecked(e);
            }
        } catch (IOException e) {
            throw ExceptionUtils.unchecked(e);
        }
    }
}
