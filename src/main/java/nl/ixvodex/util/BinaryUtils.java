package nl.ixvodex.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Puts numbers into byte arrays. The put methods use big-endian order, as java.io.DataOutput does.
 */
public final class BinaryUtils {

    private BinaryUtils() {
    }

    public static void putShort(byte[] bytes, int offset, short value) {
        bytes[offset] = (byte) (value >>> 8);
        bytes[offset + 1] = (byte) value;
    }

    public static void putUnsignedShort(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 8);
        bytes[offset + 1] = (byte) value;
    }

    public static void putUnsignedInt24(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 16);
        bytes[offset + 1] = (byte) (value >>> 8);
        bytes[offset + 2] = (byte) value;
    }

    public static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    public static void putLong(byte[] bytes, int offset, long value) {
        putInt(bytes, offset, (int) (value >>> 32));
        putInt(bytes, offset + 4, (int) value);
    }

    /**
     * Copies floatCount floats from src to dst as 4 bytes each in the given byte order.
     * byteCount must be floatCount * 4.
     */
    public static void copy(float[] src, int srcPos, int floatCount, byte[] dst, int dstPos, int byteCount, ByteOrder byteOrder) {
        if (byteCount != floatCount * 4)
            throw new IllegalArgumentException("byteCount " + byteCount + " != 4 * floatCount " + floatCount);
        ByteBuffer buffer = ByteBuffer.wrap(dst, dstPos, byteCount).order(byteOrder);
        for (int i = srcPos, end = srcPos + floatCount; i < end; i++)
            buffer.putFloat(src[i]);
    }
}
