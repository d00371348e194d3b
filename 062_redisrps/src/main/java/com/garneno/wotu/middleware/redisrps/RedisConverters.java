/*
 * Four Spring Data converters that write a Date or Timestamp as its epoch milliseconds in UTF-8
 * decimal text, and read such text back. The writing and reading annotations tell Spring Data
 * which direction each converter serves when converters like these are registered.
 */
package com.garneno.wotu.middleware.redisrps;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.ReadingConverter;
import org.springframework.data.convert.WritingConverter;

/**
 * Date and Timestamp to and from the bytes stored in a Redis hash: the milliseconds since the
 * epoch as decimal text.
 */
public class RedisConverters {

    @WritingConverter
    public static class DateToBytesConverter implements Converter<Date, byte[]> {
        @Override
        public byte[] convert(Date source) {
            // A Date 1000 ms after the epoch is stored as the bytes of "1000".
            return String.valueOf(source.getTime()).getBytes(StandardCharsets.UTF_8);
        }
    }

    @ReadingConverter
    public static class BytesToDateConverter implements Converter<byte[], Date> {
        @Override
        public Date convert(byte[] source) {
            // Stored bytes that are not a decimal long make parseLong throw NumberFormatException.
            return new Date(Long.parseLong(new String(source, StandardCharsets.UTF_8)));
        }
    }

    @WritingConverter
    public static class TimestampToBytesConverter implements Converter<Timestamp, byte[]> {
        @Override
        public byte[] convert(Timestamp source) {
            // getTime keeps whole milliseconds only, so nanoseconds beyond them are lost on the
            // round trip.
            return String.valueOf(source.getTime()).getBytes(StandardCharsets.UTF_8);
        }
    }

    @ReadingConverter
    public static class BytesToTimestampConverter implements Converter<byte[], Timestamp> {
        @Override
        public Timestamp convert(byte[] source) {
            return new Timestamp(Long.parseLong(new String(source, StandardCharsets.UTF_8)));
        }
    }
}
