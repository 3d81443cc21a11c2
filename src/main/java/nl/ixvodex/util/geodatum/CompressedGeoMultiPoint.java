package nl.ixvodex.util.geodatum;

/**
 * A multi point whose coordinates (and part offsets) are stored compressed at a resolution.
 * Writers copy the compressed bytes as they are; viewers draw a reduced copy when the display
 * resolution is coarse.
 */
public interface CompressedGeoMultiPoint extends GeoMultiPoint {
    /**
     * Memory size in bytes below which a compressed shape is too small to gain from reduction.
     */
    int MINIMUM_SIZE = 1024;

    int getMaxCompressedXSize();

    int getMaxCompressedYSize();

    int getMaxCompressedPartOffSetSize();

    /**
     * Copies the compressed xs to buffer from pos and returns their count; length must cover them.
     */
    int readCompressedXs(byte[] buffer, int pos, int length);

    int readCompressedYs(byte[] buffer, int pos, int length);

    int readCompressedPartOffSets(byte[] buffer, int pos, int length);

    /**
     * The resolution at which a reduced copy takes about a quarter of the memory of this shape.
     */
    double getQuarterSizeResolution(float[] xsBuffer, float[] ysBuffer, int[] partsBuffer, byte[] buffer);

    /**
     * A copy with the points that stay apart at resolution.
     */
    GeoMultiPoint reduceSize(float resolution, float[] xsBuffer, float[] ysBuffer, int[] partsBuffer, byte[] buffer, byte[] compressBuffer);
}
