package nl.ixvodex.util;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate compression of value arrays into byte arrays that carry what is needed to expand them.
 * <ul>
 * <li>bytes of fixed size elements: header length (int) and element size (byte); the bytes are
 * grouped by byte position within an element before deflating, which packs far better for grids</li>
 * <li>doubles at a resolution: header min (double), resolution (double) and width (byte); each value
 * is stored as the number of resolution steps above min in width bytes, all bits set for NaN</li>
 * <li>ints within a range: header min (int) and width (byte); each value is stored as value - min</li>
 * </ul>
 */
public final class CompressUtils {

    private static final int BYTES_HEADER_SIZE = 5;
    private static final int DOUBLES_HEADER_SIZE = 17;
    private static final int INTS_HEADER_SIZE = 5;

    private CompressUtils() {
    }

    /**
     * Upper bound of the deflated size of length bytes.
     */
    private static int getMaxDeflatedSize(int length) {
        return length + (length >> 12) + (length >> 14) + (length >> 25) + 64;
    }

    /**
     * Bytes needed per value for count codes.
     */
    private static int getWidth(long codeCount) {
        if (codeCount <= 0xFF) return 1;
        if (codeCount <= 0xFFFF) return 2;
        if (codeCount <= 0xFFFFFF) return 3;
        return 4;
    }

    private static int getWidth(double min, double max, double resolution) {
        if (!(max >= min)) return 1; // only NaN values
        // one code more for NaN
        return getWidth((long) Math.ceil((max - min) / resolution) + 2);
    }

    private static long getMissingCode(int width) {
        return (1L << (8 * width)) - 1;
    }

    public static int getMaxCompressedSize(int size, double min, double max, double resolution) {
        return DOUBLES_HEADER_SIZE + getMaxDeflatedSize(size * getWidth(min, max, resolution));
    }

    public static int getMaxCompressedSize(int count, int min, int max) {
        return INTS_HEADER_SIZE + getMaxDeflatedSize(count * getWidth((long) max - min + 1));
    }

    /**
     * @return the number of bytes written to dst
     */
    public static int compress(double[] values, int pos, int size, byte[] dst, int dstPos, int dstLength, double min, double max, double resolution) {
        int width = getWidth(min, max, resolution);
        long missingCode = getMissingCode(width);
        byte[] codes = new byte[size * width];
        for (int i = 0; i < size; i++) {
            double value = values[pos + i];
            long code = Double.isNaN(value) ? missingCode : Math.round((value - min) / resolution);
            writeCode(codes, i * width, width, code);
        }
        BinaryUtils.putLong(dst, dstPos, Double.doubleToLongBits(min));
        BinaryUtils.putLong(dst, dstPos + 8, Double.doubleToLongBits(resolution));
        dst[dstPos + 16] = (byte) width;
        return DOUBLES_HEADER_SIZE + deflate(codes, 0, codes.length, dst, dstPos + DOUBLES_HEADER_SIZE, dstLength - DOUBLES_HEADER_SIZE);
    }

    /**
     * Checks that src[pos .. pos + length) holds doubles as compress(double[], ...) writes them: the
     * header with a positive resolution and a width of 1 to 4 bytes, then one complete deflate
     * stream of whole codes.
     */
    public static void validateReals(byte[] src, int pos, int length) throws DataFormatException {
        if (length < DOUBLES_HEADER_SIZE) throw new DataFormatException("Compressed reals too short: " + length + " bytes");
        double resolution = Double.longBitsToDouble(ByteBuffer.wrap(src).getLong(pos + 8));
        if (!(resolution > 0) || Double.isInfinite(resolution)) throw new DataFormatException("Invalid resolution " + resolution);
        int width = src[pos + 16];
        if (width < 1 || width > 4) throw new DataFormatException("Invalid value width " + width);
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(src, pos + DOUBLES_HEADER_SIZE, length - DOUBLES_HEADER_SIZE);
            byte[] buffer = new byte[4096];
            long count = 0;
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new DataFormatException("Compressed reals incomplete");
                count += n;
            }
            if (count % width != 0) throw new DataFormatException(count + " bytes is no whole number of " + width + " byte codes");
        } finally {
            inflater.end();
        }
    }

    /**
     * byteBuffer is scratch space of at least 4 bytes per value.
     */
    public static void expand(byte[] src, int srcPos, int srcLength, float[] dst, int dstPos, int count, byte[] byteBuffer) throws DataFormatException {
        double min = Double.longBitsToDouble(ByteBuffer.wrap(src).getLong(srcPos));
        double resolution = Double.longBitsToDouble(ByteBuffer.wrap(src).getLong(srcPos + 8));
        int width = src[srcPos + 16];
        long missingCode = getMissingCode(width);
        inflate(src, srcPos + DOUBLES_HEADER_SIZE, srcLength - DOUBLES_HEADER_SIZE, byteBuffer, 0, count * width);
        for (int i = 0; i < count; i++) {
            long code = readCode(byteBuffer, i * width, width);
            dst[dstPos + i] = code == missingCode ? Float.NaN : (float) (min + code * resolution);
        }
    }

    /**
     * byteBuffer is scratch space of at least 4 bytes per value.
     */
    public static void expand(byte[] src, int srcPos, int srcLength, double[] dst, int dstPos, int count, byte[] byteBuffer) throws DataFormatException {
        double min = Double.longBitsToDouble(ByteBuffer.wrap(src).getLong(srcPos));
        double resolution = Double.longBitsToDouble(ByteBuffer.wrap(src).getLong(srcPos + 8));
        int width = src[srcPos + 16];
        long missingCode = getMissingCode(width);
        inflate(src, srcPos + DOUBLES_HEADER_SIZE, srcLength - DOUBLES_HEADER_SIZE, byteBuffer, 0, count * width);
        for (int i = 0; i < count; i++) {
            long code = readCode(byteBuffer, i * width, width);
            dst[dstPos + i] = code == missingCode ? Double.NaN : min + code * resolution;
        }
    }

    /**
     * @return the number of bytes written to dst
     */
    public static int compress(int[] values, int pos, int count, byte[] dst, int dstPos, int dstLength, int min, int max) {
        int width = getWidth((long) max - min + 1);
        byte[] codes = new byte[count * width];
        for (int i = 0; i < count; i++) {
            writeCode(codes, i * width, width, (long) values[pos + i] - min);
        }
        BinaryUtils.putInt(dst, dstPos, min);
        dst[dstPos + 4] = (byte) width;
        return INTS_HEADER_SIZE + deflate(codes, 0, codes.length, dst, dstPos + INTS_HEADER_SIZE, dstLength - INTS_HEADER_SIZE);
    }

    /**
     * byteBuffer is scratch space of at least 4 bytes per value.
     */
    public static void expand(byte[] src, int srcPos, int srcLength, int[] dst, int dstPos, int count, byte[] byteBuffer) throws DataFormatException {
        int min = ByteBuffer.wrap(src).getInt(srcPos);
        int width = src[srcPos + 4];
        inflate(src, srcPos + INTS_HEADER_SIZE, srcLength - INTS_HEADER_SIZE, byteBuffer, 0, count * width);
        for (int i = 0; i < count; i++) {
            dst[dstPos + i] = (int) (min + readCode(byteBuffer, i * width, width));
        }
    }

    private static void writeCode(byte[] bytes, int pos, int width, long code) {
        for (int j = width - 1; j >= 0; j--) {
            bytes[pos + j] = (byte) code;
            code >>>= 8;
        }
    }

    private static long readCode(byte[] bytes, int pos, int width) {
        long code = 0;
        for (int j = 0; j < width; j++) {
            code = (code << 8) | (bytes[pos + j] & 0xFF);
        }
        return code;
    }

    private static int deflate(byte[] src, int srcPos, int srcLength, byte[] dst, int dstPos, int dstLength) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(src, srcPos, srcLength);
            deflater.finish();
            int res = 0;
            while (!deflater.finished()) {
                if (res == dstLength) throw new IllegalArgumentException("dst too small");
                res += deflater.deflate(dst, dstPos + res, dstLength - res);
            }
            return res;
        } finally {
            deflater.end();
        }
    }

    private static void inflate(byte[] src, int srcPos, int srcLength, byte[] dst, int dstPos, int dstLength) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(src, srcPos, srcLength);
            int res = 0;
            while (res < dstLength) {
                int n = inflater.inflate(dst, dstPos + res, dstLength - res);
                if (n == 0 && (inflater.finished() || inflater.needsInput())) throw new DataFormatException("Compressed data too short");
                res += n;
            }
        } finally {
            inflater.end();
        }
    }

    public static int getMaxCompressedSize(int size, NumberType numberType) {
        return BYTES_HEADER_SIZE + getMaxDeflatedSize(size * numberType.getSize());
    }

    /**
     * Compresses srcLength bytes that hold elements of elementSize bytes each.
     *
     * @return the number of bytes written to dst
     */
    public static int compress(byte[] src, int srcPos, int srcLength, byte[] dst, int dstPos, int dstLength, int elementSize) {
        if (srcLength % elementSize != 0) throw new IllegalArgumentException("srcLength % elementSize != 0");
        // byte j of element i goes to j * count + i
        int count = srcLength / elementSize;
        byte[] grouped = new byte[srcLength];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < elementSize; j++) {
                grouped[j * count + i] = src[srcPos + i * elementSize + j];
            }
        }
        BinaryUtils.putInt(dst, dstPos, srcLength);
        dst[dstPos + 4] = (byte) elementSize;
        return BYTES_HEADER_SIZE + deflate(grouped, 0, srcLength, dst, dstPos + BYTES_HEADER_SIZE, dstLength - BYTES_HEADER_SIZE);
    }

    /**
     * The number of bytes the compressed bytes expand to.
     */
    public static int getUncompressedSize(byte[] src, int srcPos, int srcLength) throws DataFormatException {
        if (srcLength < BYTES_HEADER_SIZE) throw new DataFormatException("Compressed data too short");
        int res = ByteBuffer.wrap(src).getInt(srcPos);
        if (res < 0) throw new DataFormatException("Negative length " + res);
        return res;
    }

    /**
     * Expands what compress(byte[] ...) wrote; length must be the uncompressed size.
     */
    public static void expand(byte[] src, int srcPos, int srcLength, byte[] dst, int dstPos, int length) throws DataFormatException {
        int uncompressedSize = getUncompressedSize(src, srcPos, srcLength);
        if (uncompressedSize != length) throw new DataFormatException("Uncompressed size " + uncompressedSize + " != " + length);
        int elementSize = src[srcPos + 4];
        if (elementSize <= 0 || length % elementSize != 0) throw new DataFormatException("Invalid element size " + elementSize);
        byte[] grouped = new byte[length];
        inflate(src, srcPos + BYTES_HEADER_SIZE, srcLength - BYTES_HEADER_SIZE, grouped, 0, length);
        int count = length / elementSize;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < elementSize; j++) {
                dst[dstPos + i * elementSize + j] = grouped[j * count + i];
            }
        }
    }

    // (used by EsriShapeFileReader): checks that src[pos .. pos + length) holds ints as
    // compress(int[], ...) writes them: the header with a width of 1 to 4 bytes, then one complete
    // deflate stream of whole codes
    public static void validateInts(byte[] src, int pos, int length) throws DataFormatException {
        if (length < INTS_HEADER_SIZE) throw new DataFormatException("Compressed ints too short: " + length + " bytes");
        int width = src[pos + 4];
        if (width < 1 || width > 4) throw new DataFormatException("Invalid value width " + width);
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(src, pos + INTS_HEADER_SIZE, length - INTS_HEADER_SIZE);
            byte[] buffer = new byte[4096];
            long count = 0;
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new DataFormatException("Compressed ints incomplete");
                count += n;
            }
            if (count % width != 0) throw new DataFormatException(count + " bytes is no whole number of " + width + " byte codes");
        } finally {
            inflater.end();
        }
    }
}
