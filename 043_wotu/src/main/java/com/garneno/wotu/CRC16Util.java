package com.garneno.wotu;

/**
 * CRC-16/XMODEM (polynomial 0x1021, initial value 0), the checksum Redis Cluster uses for key
 * slots.
 */
public final class CRC16Util {

    private CRC16Util() {
    }

    /**
     * Returns the checksum of the bytes, always in 0..65535. An empty array gives 0.
     */
    public static int crc16(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
