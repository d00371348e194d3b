package com.garneno.wotu;

import java.net.InetAddress;

/**
 * Twitter-style 64-bit ids: 41 bits of milliseconds since 2020-01-01, 5 bits data center, 5 bits
 * worker and a 12-bit sequence. Ids from one instance strictly increase.
 */
public final class SnowFlake {

    private static final long EPOCH = 1577836800000L;
    private static final long WORKER_BITS = 5L;
    private static final long DATA_CENTER_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    private static final long MAX_ID = 31L;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    /**
     * Shared instance. Its worker id comes from this host's address and its data center id from
     * the process id, so processes on different hosts rarely share both.
     */
    public static final SnowFlake SNOW_FLAKE = new SnowFlake(processBits(), hostBits());

    private final long dataCenterId;
    private final long workerId;
    private long sequence;
    private long lastTimestamp = -1L;

    private SnowFlake(long dataCenterId, long workerId) {
        this.dataCenterId = dataCenterId & MAX_ID;
        this.workerId = workerId & MAX_ID;
    }

    /**
     * The next id. Waits for the next millisecond when 4096 ids were issued in the current one,
     * and throws if the system clock moved backwards.
     */
    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now < lastTimestamp) {
            throw new IllegalStateException("Clock moved backwards by " + (lastTimestamp - now) + " ms");
        }
        if (now == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                while (now <= lastTimestamp) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = now;
        return ((now - EPOCH) << (WORKER_BITS + DATA_CENTER_BITS + SEQUENCE_BITS))
                | (dataCenterId << (WORKER_BITS + SEQUENCE_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }

    private static long hostBits() {
        try {
            byte[] address = InetAddress.getLocalHost().getAddress();
            return address[address.length - 1];
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long processBits() {
        return ProcessHandle.current().pid();
    }
}
