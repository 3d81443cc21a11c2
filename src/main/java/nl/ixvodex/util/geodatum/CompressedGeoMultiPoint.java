package nl.ixvodex.util.geodatum;

import java.util.Arrays;

/**
 * A multi point whose coordinates (and part offsets) are stored compressed at a resolution, as
 * CompressUtils writes them. Writers copy the compressed bytes as they are; viewers draw a reduced
 * copy when the display resolution is coarse. The points are held by a LargeGeoMultiPoint in its
 * compressed form; the shape file reader makes these from compressed records.
 */
public class CompressedGeoMultiPoint implements GeoMultiPoint {
    /**
     * Memory size in bytes below which a compressed shape is too small to gain from reduction.
     */
    public static final int MINIMUM_SIZE = 1024;

    private final LargeGeoMultiPoint points;

    /**
     * Copies each slice of the given byte arrays, so the caller may reuse them afterwards. Heights
     * are missing. An empty shape has no extent.
     */
    public CompressedGeoMultiPoint(GeoDatum geoDatum, int size, double minX, double minY, double maxX, double maxY,
                                   byte[] compressedXs, int compressedXPos, int compressedXsLength,
                                   byte[] compressedYs, int compressedYPos, int compressedYsLength,
                                   int partCount,
                                   byte[] compressedPartOffsets, int compressedPartOffsetsPos, int compressedPartOffsetsLength) {
        if (size == 0) {
            minX = Double.NaN;
            minY = Double.NaN;
            maxX = Double.NaN;
            maxY = Double.NaN;
        }
        points = new LargeGeoMultiPoint(geoDatum, size, minX, minY, maxX, maxY,
                compressedXs, compressedXPos, compressedXsLength,
                compressedYs, compressedYPos, compressedYsLength,
                Double.NaN, partCount,
                compressedPartOffsets, compressedPartOffsetsPos, compressedPartOffsetsLength);
    }

    public int getMaxCompressedXSize() {
        return points.getMaxCompressedXSize();
    }

    public int getMaxCompressedYSize() {
        return points.getMaxCompressedYSize();
    }

    public int getMaxCompressedPartOffSetSize() {
        return points.getMaxCompressedPartOffSetSize();
    }

    /**
     * Copies the compressed xs to buffer from pos and returns their count; length must cover them.
     */
    public int readCompressedXs(byte[] buffer, int pos, int length) {
        return points.readCompressedXs(buffer, pos, length);
    }

    public int readCompressedYs(byte[] buffer, int pos, int length) {
        return points.readCompressedYs(buffer, pos, length);
    }

    public int readCompressedPartOffSets(byte[] buffer, int pos, int length) {
        return points.readCompressedPartOffSets(buffer, pos, length);
    }

    /**
     * The resolution at which a reduced copy (see reduceSize) keeps about a quarter of the points,
     * found by halving the range from 0 to the larger side of the extent. The buffers are scratch
     * space of size(), getPartCount() and getMinByteBufferSize().
     */
    public double getQuarterSizeResolution(float[] xsBuffer, float[] ysBuffer, int[] partsBuffer, byte[] buffer) {
        int size = size();
        int partCount = getPartCount();
        if (partCount == 0) return Double.POSITIVE_INFINITY;
        readXYs(xsBuffer, ysBuffer, buffer);
        readPartOffSets(partsBuffer, buffer);
        int target = size / 4;
        double low = 0;
        double high = Math.max(getMaxX() - getMinX(), getMaxY() - getMinY());
        if (!(high > 0)) return Double.POSITIVE_INFINITY;
        for (int i = 0; i < 30; i++) {
            double middle = (low + high) / 2;
            if (keepApart((float) middle, xsBuffer, ysBuffer, partsBuffer, size, partCount, null, null, null) > target) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return high;
    }

    /**
     * A copy with the points that stay apart at resolution: per part the first and last point, and
     * between them each point at least resolution (in x or y) from the point kept before it;
     * compressed at resolution.
     */
    public GeoMultiPoint reduceSize(float resolution, float[] xsBuffer, float[] ysBuffer, int[] partsBuffer, byte[] buffer, byte[] compressBuffer) {
        int size = size();
        int partCount = getPartCount();
        if (partCount == 0) return this;
        readXYs(xsBuffer, ysBuffer, buffer);
        readPartOffSets(partsBuffer, buffer);
        double[] xs = new double[size];
        double[] ys = new double[size];
        int[] parts = new int[partCount];
        int count = keepApart(resolution, xsBuffer, ysBuffer, partsBuffer, size, partCount, xs, ys, parts);
        LargeGeoMultiPoint res = new LargeGeoMultiPoint(getGeoDatum(), Arrays.copyOf(xs, count), Arrays.copyOf(ys, count), getConstantHeight(), parts);
        res.compress(resolution);
        return res;
    }

    /**
     * Counts the points reduceSize keeps; fills xs, ys and parts when they are not null.
     */
    private static int keepApart(float resolution, float[] srcXs, float[] srcYs, int[] srcParts, int size, int partCount,
                                 double[] xs, double[] ys, int[] parts) {
        int count = 0;
        for (int p = 0; p < partCount; p++) {
            int start = srcParts[p];
            int end = p == partCount - 1 ? size : srcParts[p + 1];
            if (parts != null) parts[p] = count;
            if (end <= start) continue;
            float lastX = srcXs[start];
            float lastY = srcYs[start];
            count = keep(srcXs, srcYs, start, count, xs, ys);
            for (int i = start + 1; i < end - 1; i++) {
                float x = srcXs[i];
                float y = srcYs[i];
                if (Math.abs(x - lastX) < resolution && Math.abs(y - lastY) < resolution) continue;
                count = keep(srcXs, srcYs, i, count, xs, ys);
                lastX = x;
                lastY = y;
            }
            if (end - 1 > start) count = keep(srcXs, srcYs, end - 1, count, xs, ys);
        }
        return count;
    }

    private static int keep(float[] srcXs, float[] srcYs, int index, int count, double[] xs, double[] ys) {
        if (xs != null) {
            xs[count] = srcXs[index];
            ys[count] = srcYs[index];
        }
        return count + 1;
    }

    @Override
    public GeoMultiPoint swapXY() {
        return points.swapXY();
    }

    @Override
    public GeoDatum getGeoDatum() {
        return points.getGeoDatum();
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    public double getX(int index) {
        return points.getX(index);
    }

    @Override
    public double getY(int index) {
        return points.getY(index);
    }

    @Override
    public double getHeight(int index) {
        return points.getHeight(index);
    }

    @Override
    public int getMinByteBufferSize() {
        return points.getMinByteBufferSize();
    }

    @Override
    public void readXYs(float[] bufferXs, float[] bufferYs, byte[] byteBuffer) {
        points.readXYs(bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public void readXs(double[] buffer, byte[] byteBuffer) {
        points.readXs(buffer, byteBuffer);
    }

    @Override
    public void readYs(double[] buffer, byte[] byteBuffer) {
        points.readYs(buffer, byteBuffer);
    }

    @Override
    public void readHeights(double[] buffer, byte[] byteBuffer) {
        points.readHeights(buffer, byteBuffer);
    }

    @Override
    public void readXYs(double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
        points.readXYs(bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public int getPartCount() {
        return points.getPartCount();
    }

    /**
     * Recomputes the extent from the points (see LargeGeoMultiPoint.recalculateExtent).
     */
    public void recalculateExtent() {
        points.recalculateExtent();
    }

    @Override
    public double getMinX() {
        return points.getMinX();
    }

    @Override
    public double getMinY() {
        return points.getMinY();
    }

    @Override
    public double getMaxX() {
        return points.getMaxX();
    }

    @Override
    public double getMaxY() {
        return points.getMaxY();
    }

    @Override
    public void readPartOffSets(int[] bufferPartOffSets, byte[] byteBuffer) {
        points.readPartOffSets(bufferPartOffSets, byteBuffer);
    }

    @Override
    public boolean isAnyHeightAvailable() {
        return points.isAnyHeightAvailable();
    }

    @Override
    public boolean isAnyHeightMissing() {
        return points.isAnyHeightMissing();
    }

    @Override
    public double getConstantHeight() {
        return points.getConstantHeight();
    }

    @Override
    public int getMemorySize() {
        return 16 + points.getMemorySize();
    }

    @Override
    public boolean contains(GeoPoint geoPoint, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
        return points.contains(geoPoint, partOffSetsBuffer, bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public boolean contains(double x, double y, int[] partOffSetsBuffer, double[] bufferXs, double[] bufferYs, byte[] byteBuffer) {
        return points.contains(x, y, partOffSetsBuffer, bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public GeoMultiPoint convert(GeoDatum geoDatum) {
        if (getGeoDatum() == geoDatum) return this;
        return points.convert(geoDatum);
    }

    @Override
    public boolean isHole(int partIndex) {
        return points.isHole(partIndex);
    }

    @Override
    public boolean containsHoles() {
        return points.containsHoles();
    }

    @Override
    public void validateHoles(byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partOffsetsBuffer) {
        points.validateHoles(byteBuffer, xsBuffer, ysBuffer, partOffsetsBuffer);
    }
}
