package nl.ixvodex.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Puts numbers into byte arrays. The put methods use big-endian order, as java.io.DataOutput does.
 */
public final class BinaryUtils {

    private BinaryUtils() {
    }

    /**
     * Bit index of the bit set: bit 0 is the lowest bit of bits[0], bit 64 the lowest of bits[1].
     * Bits past the end of the array are not set.
     */
    public static boolean isBitSet(long[] bits, int index) {
        int word = index >>> 6;
        return word < bits.length && (bits[word] & (1L << (index & 63))) != 0;
    }

    public static void setBit(long[] bits, int index) {
        bits[index >>> 6] |= 1L << (index & 63);
    }

    /**
     * Sets the bits fromIndex..toIndex-1.
     */
    public static void setBits(long[] bits, int fromIndex, int toIndex) {
        for (int i = fromIndex; i < toIndex; i++) setBit(bits, i);
    }

    public static int getBitSetArrayLength(int bitCount) {
        return (bitCount + 63) >>> 6;
    }

    /**
     * A cleared bit set for bitCount bits; buffer is reused when it is long enough (may be null).
     */
    public static long[] createBitSet(int bitCount, long[] buffer) {
        int length = getBitSetArrayLength(bitCount);
        if (buffer == null || buffer.length < length) return new long[length];
        java.util.Arrays.fill(buffer, 0L);
        return buffer;
    }

    /**
     * Number of set bits.
     */
    public static int bitCount(long[] bits) {
        int res = 0;
        for (long word : bits) res += Long.bitCount(word);
        return res;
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

    // (used by TimeSeriesViewUtils): the big-endian long at offset, as written by putLong
    public static long getLong(byte[] bytes, int offset) {
        long res = 0;
        for (int i = 0; i < 8; i++) res = (res << 8) | (bytes[offset + i] & 0xFFL);
        return res;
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

    /**
     * Reads the big-endian integer of numberType.getSize() bytes at offset, sign-extended for
     * signed types.
     */
    private static long getCode(byte[] bytes, int offset, NumberType numberType) {
        int size = numberType.getSize();
        long res = 0;
        for (int i = 0; i < size; i++)
            res = (res << 8) | (bytes[offset + i] & 0xFF);
        if (numberType.isSigned() && size < 8) {
            int shift = 64 - 8 * size;
            res = (res << shift) >> shift;
        }
        return res;
    }

    private static void putCode(byte[] bytes, int offset, NumberType numberType, long code) {
        for (int i = numberType.getSize() - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) code;
            code >>>= 8;
        }
    }

    private static void checkSizes(int count, int byteCount, NumberType numberType) {
        if (byteCount != count * numberType.getSize())
            throw new IllegalArgumentException("byteCount " + byteCount + " != " + numberType.getSize() + " * count " + count);
    }

    /**
     * Encodes floats in numberType. A float type takes the float bits; an integer type takes the
     * number of valueResolution steps above valueOffset, and missingValue for NaN.
     */
    public static void copy(float[] src, int srcPos, int floatCount, byte[] dst, int dstPos, int byteCount, NumberType numberType,
                            float valueOffset, float valueResolution, int missingValue) {
        checkSizes(floatCount, byteCount, numberType);
        int size = numberType.getSize();
        for (int i = 0; i < floatCount; i++) {
            float value = src[srcPos + i];
            int offset = dstPos + i * size;
            if (!numberType.isInteger()) {
                putInt(dst, offset, Float.floatToIntBits(value));
                continue;
            }
            long code = Float.isNaN(value) ? missingValue : Math.round((value - valueOffset) / (double) valueResolution);
            putCode(dst, offset, numberType, code);
        }
    }

    /**
     * Decodes what the copy above encodes; the missingValue code gives NaN.
     */
    public static void copy(byte[] src, int srcPos, int byteCount, float[] dst, int dstPos, int floatCount, NumberType numberType,
                            float valueOffset, float valueResolution, int missingValue) {
        checkSizes(floatCount, byteCount, numberType);
        int size = numberType.getSize();
        for (int i = 0; i < floatCount; i++) {
            int offset = srcPos + i * size;
            if (!numberType.isInteger()) {
                dst[dstPos + i] = Float.intBitsToFloat((int) getCode(src, offset, NumberType.INT32));
                continue;
            }
            long code = getCode(src, offset, numberType);
            dst[dstPos + i] = code == missingValue ? Float.NaN : (float) (valueOffset + code * (double) valueResolution);
        }
    }

    /**
     * The stored integers themselves, without offset or resolution.
     */
    public static void copy(byte[] src, int srcPos, int byteCount, int[] dst, int dstPos, int count, NumberType numberType) {
        checkSizes(count, byteCount, numberType);
        for (int i = 0; i < count; i++)
            dst[dstPos + i] = (int) getCode(src, srcPos + i * numberType.getSize(), numberType);
    }

    public static void copy(byte[] src, int srcPos, int byteCount, short[] dst, int dstPos, int count, NumberType numberType) {
        checkSizes(count, byteCount, numberType);
        for (int i = 0; i < count; i++)
            dst[dstPos + i] = (short) getCode(src, srcPos + i * numberType.getSize(), numberType);
    }

    /**
     * Two big-endian bytes per short.
     */
    public static void copy(short[] src, int srcPos, int count, byte[] dst, int dstPos, int byteCount) {
        checkSizes(count, byteCount, NumberType.INT16);
        for (int i = 0; i < count; i++)
            putShort(dst, dstPos + 2 * i, src[srcPos + i]);
    }

    /**
     * Four big-endian bytes per int.
     */
    public static void copy(int[] src, int srcPos, int count, byte[] dst, int dstPos, int byteCount) {
        checkSizes(count, byteCount, NumberType.INT32);
        for (int i = 0; i < count; i++)
            putInt(dst, dstPos + 4 * i, src[srcPos + i]);
    }

    /**
     * Copies doubleCount doubles from src to dst as 8 bytes each in the given byte order.
     */
    public static void copy(double[] src, int srcPos, int doubleCount, byte[] dst, int dstPos, int byteCount, ByteOrder byteOrder) {
        if (byteCount != doubleCount * 8)
            throw new IllegalArgumentException("byteCount " + byteCount + " != 8 * doubleCount " + doubleCount);
        ByteBuffer buffer = ByteBuffer.wrap(dst, dstPos, byteCount).order(byteOrder);
        for (int i = srcPos, end = srcPos + doubleCount; i < end; i++)
            buffer.putDouble(src[i]);
    }

    /**
     * Reads floatCount floats from src, 4 bytes each in the given byte order.
     * byteCount must be floatCount * 4.
     */
    public static void copy(byte[] src, int srcPos, int byteCount, float[] dst, int dstPos, int floatCount, ByteOrder byteOrder) {
        if (byteCount != floatCount * 4)
            throw new IllegalArgumentException("byteCount " + byteCount + " != 4 * floatCount " + floatCount);
        ByteBuffer buffer = ByteBuffer.wrap(src, srcPos, byteCount).order(byteOrder);
        for (int i = dstPos, end = dstPos + floatCount; i < end; i++)
            dst[i] = buffer.getFloat();
    }

    public static void copy(byte[] src, int srcPos, int byteCount, double[] dst, int dstPos, int doubleCount, ByteOrder byteOrder) {
        if (byteCount != doubleCount * 8)
            throw new IllegalArgumentException("byteCount " + byteCount + " != 8 * doubleCount " + doubleCount);
        ByteBuffer buffer = ByteBuffer.wrap(src, srcPos, byteCount).order(byteOrder);
        for (int i = dstPos, end = dstPos + doubleCount; i < end; i++)
            dst[i] = buffer.getDouble();
    }

    /**
     * Copies intCount ints from src to dst as 4 bytes each in the given byte order.
     * byteCount must be intCount * 4.
     */
    public static void copy(int[] src, int srcPos, int intCount, byte[] dst, int dstPos, int byteCount, ByteOrder byteOrder) {
        if (byteCount != intCount * 4)
            throw new IllegalArgumentException("byteCount " + byteCount + " != 4 * intCount " + intCount);
        ByteBuffer buffer = ByteBuffer.wrap(dst, dstPos, byteCount).order(byteOrder);
        for (int i = srcPos, end = srcPos + intCount; i < end; i++)
            buffer.putInt(src[i]);
    }

    // (used by Floats): the number-type copies above in a given byte order (they write big endian)
    public static void copy(float[] src, int srcPos, int floatCount, byte[] dst, int dstPos, int byteCount, NumberType numberType,
                            float valueOffset, float valueResolution, int missingValue, ByteOrder byteOrder) {
        copy(src, srcPos, floatCount, dst, dstPos, byteCount, numberType, valueOffset, valueResolution, missingValue);
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) reverseEach(dst, dstPos, byteCount, numberType.getSize());
    }

    public static void copy(byte[] src, int srcPos, int byteCount, float[] dst, int dstPos, int floatCount, NumberType numberType,
                            float valueOffset, float valueResolution, int missingValue, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            byte[] bigEndian = new byte[byteCount];
            System.arraycopy(src, srcPos, bigEndian, 0, byteCount);
            reverseEach(bigEndian, 0, byteCount, numberType.getSize());
            copy(bigEndian, 0, byteCount, dst, dstPos, floatCount, numberType, valueOffset, valueResolution, missingValue);
            return;
        }
        copy(src, srcPos, byteCount, dst, dstPos, floatCount, numberType, valueOffset, valueResolution, missingValue);
    }

    private static void reverseEach(byte[] bytes, int pos, int byteCount, int size) {
        for (int offset = pos; offset < pos + byteCount; offset += size) {
            for (int i = 0, j = size - 1; i < j; i++, j--) {
                byte b = bytes[offset + i];
                bytes[offset + i] = bytes[offset + j];
                bytes[offset + j] = b;
            }
        }
    }

    // (used by EsriShapeFileReader): the number-type int copy above from bytes in a given byte order
    public static void copy(byte[] src, int srcPos, int byteCount, int[] dst, int dstPos, int count, NumberType numberType, ByteOrder byteOrder) {
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            byte[] bigEndian = new byte[byteCount];
            System.arraycopy(src, srcPos, bigEndian, 0, byteCount);
            reverseEach(bigEndian, 0, byteCount, numberType.getSize());
            copy(bigEndian, 0, byteCount, dst, dstPos, count, numberType);
            return;
        }
        copy(src, srcPos, byteCount, dst, dstPos, count, numberType);
    }

    // (used by region.IdSequence): value with the bits of flag set when set is true, else cleared
    public static int setFlag(int value, int flag, boolean set) {
        return set ? value | flag : value & ~flag;
    }

    // (used by archive TimeSeriesData): the floats as bytes, four per float, most significant byte
    // first as putInt writes them
    public static byte[] toByteArray(float[] values) {
        byte[] res = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) putInt(res, i * 4, Float.floatToRawIntBits(values[i]));
        return res;
    }

    /**
     * high in the upper 32 bits and low in the lower 32 bits, so the joined values sort by high
     * first, e.g. a partition and an id within it.
     */
    public static long join(short high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
