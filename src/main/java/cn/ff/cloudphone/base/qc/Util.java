/*
 * Static helpers for big-endian int and long byte conversion, time readings and formatting a
 * transfer speed.
 */
package cn.ff.cloudphone.base.qc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

public class Util {
    /**
     * Most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)};
    }

    public static int bytesToInt(byte[] bytes) {
        // Needs at least 4 bytes. Masking with 0xFF stops negative bytes from sign-extending.
        return (bytes[0] & 0xFF) << 24
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }

    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        // Copies the first 8 bytes, and a shorter array throws. flip moves the position back to 0
        // so getLong reads from the start.
        buffer.put(bytes, 0, Long.SIZE / Byte.SIZE);
        ((Buffer) buffer).flip();//need flip
        return buffer.getLong();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nanoTimeMicros() {
        return System.nanoTime() / 1000;
    }


    public static String formatSpeed(float kb) {
        DecimalFormat df = new DecimalFormat("0.0");
        float speed = kb;
        // The threshold is 1024: 1536 gives "1.5MB/s" and 512 gives "512.0KB/s".
        if (speed >= 1024) {
            return df.format(speed / 1024) + "MB/s";
        } else {
            return df.format(speed) + "KB/s";
        }
    }
}
