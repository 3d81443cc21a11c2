/*
 * Holds a list of points in one datum, split into parts by start offsets, and stored either as
 * plain double arrays of x, y and height or, after compress or the byte-array constructor, as
 * compressed x and y bytes with a constant height. Constructors fill the arrays and call
 * calculateMinMax for the extent. Readers copy coordinates into caller buffers, decompressing
 * through CompressUtils with a scratch buffer sized by getMinByteBufferSize. Latitudes and
 * longitudes, the hash code, the donut answer and the hole flags are computed on first use and
 * kept in fields. Point tests check the bounding box first, then run an even-odd crossing test on
 * each part.
 */
package nl.ixvodex.util.geodatum;

import java.util.Arrays;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;

public final class LargeGeoMultiPoint implements GeoMultiPoint {
    /**
     * Offsets for a single part starting at index 0. Several constructors store this same array,
     * so no code may write into it.
     */
    private static final int[] ONE_PART_OFFSETS = new int[1];

    private final GeoDatum geoDatumType;
    private final int size;
    private final int partCount;
    private final boolean anyHeightAvailable;
    private final boolean anyHeightMissing;
    /**
     * Plain coordinates in the datum's own x and y, and null once compressed. For a datum other
     * than WGS 1984, calculateLatLong replaces them with fresh arrays.
     */
    private double[] xs;
    private double[] ys;
    /**
     * Filled lazily by calculateLatLong on the first getLatitude or getLongitude call. For WGS
     * 1984 they are the same arrays as ys and xs.
     */
    private double[] latitudes;
    private double[] longitudes;
    /**
     * Per-point heights, NaN where a point has none. Null when the instance uses constantHeight
     * instead.
     */
    private final double[] heights;
    private final double constantHeight;     //only relevant if heights==null
    /**
     * Start index of each part in the point arrays, one entry per part. For example {0, 4} means
     * part 0 is points 0-3 and part 1 starts at point 4. Stays null in the compressed constructor,
     * where compressedPartOffSets holds the offsets.
     */
    private int[] partOffsets = null;
    /**
     * Bounding box, all NaN for an empty multi point.
     */
    private double minX, minY, maxX, maxY;

    /**
     * Compressed forms, written by compress or copied in by the byte constructor. Only read while
     * compressed is true.
     */
    private byte[] compressedPartOffSets = null;
    private byte[] compressedXs = null;
    private byte[] compressedYs = null;
    private boolean compressed = false;

    /**
     * Zero means not yet computed, so a hash that happens to be zero is recomputed on every call.
     * compress resets it because the hash covers the arrays that compress replaces.
     */
    private int cachedHashCode = 0;

    /**
     * Copies the points into fresh arrays as one part, or as zero parts when the input is empty.
     * Points of another datum are moved through one reused editable point via their latitude,
     * longitude and height, so every stored x and y is in geoDatumType.
     */
    public LargeGeoMultiPoint(final GeoDatum geoDatumType, final GeoPoint[] geoPoints) {
        if (geoDatumType == null)
            throw new IllegalArgumentException("geoDatumType == null");
        if (geoPoints == null)
            throw new IllegalArgumentException("geoPoints == null");

        this.geoDatumType = geoDatumType;
        this.size = geoPoints.length;
        this.xs = new double[size];
        this.ys = new double[size];
        this.latitudes = null;
        this.longitudes = null;
        this.compressedXs = null;
        this.compressedYs = null;
        this.compressed = false;
        // This constructor always keeps a heights array, so constantHeight stays NaN and getHeight
        // reads each point's own value.
        this.heights = new double[size];
        this.constantHeight = Double.NaN;
        if (size == 0) {
            this.partOffsets = IntArrayUtils.EMPTY_ARRAY;
            this.partCount = 0;
        } else {
            this.partOffsets = ONE_PART_OFFSETS;
            this.partCount = 1;
        }

        final EditableGeoPoint tempPoint = geoDatumType.createEditablePoint();
        boolean anyHeightAvailable = false;
        boolean anyHeightMissing = false;
        for (int i = 0; i < size; i++) {
            GeoPoint geoPoint = geoPoints[i];
            if (geoPoint.getType() != geoDatumType) {
                tempPoint.setLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
                geoPoint = tempPoint;
            }
            xs[i] = geoPoint.getX();
            ys[i] = geoPoint.getY();
            heights[i] = geoPoint.getZ();
            // The two flags can both end true, for example when one point has a height and another
            // has none.
            if (geoPoint.isZAvailable())
                anyHeightAvailable = true;
            else
                anyHeightMissing = true;
        }
        calculateMinMax();
        this.anyHeightAvailable = anyHeightAvailable;
        this.anyHeightMissing = anyHeightMissing;
    }

    public LargeGeoMultiPoint(final GeoDatum geoDatumType, final double[] xs, final double[] ys, final double heights[]) {
        // An empty xs gives zero parts and anything else gives one part starting at 0. A null xs
        // falls through to the full constructor, which rejects it.
        this(geoDatumType, xs, ys, heights, xs != null && xs.length == 0 ? IntArrayUtils.EMPTY_ARRAY : ONE_PART_OFFSETS);
    }

    /**
     * Stores the given xs, ys, heights and partOffsets arrays without copying them.
     *
     * @param geoDatumType The GeoDatum
     * @param xs           The x value
     * @param ys           The y value
     * @param heights      The height value
     * @param partOffsets  The partOffSets
     */
    public LargeGeoMultiPoint(final GeoDatum geoDatumType,
                         final double[] xs,
                         final double[] ys,
                         final double[] heights,
                         final int[] partOffsets) {
        if (xs == null)
            throw new IllegalArgumentException("xs == null");
        if (ys == null)
            throw new IllegalArgumentException("ys == null");
        if (heights == null)
            throw new IllegalArgumentException("heights == null");
        if (partOffsets == null)
            throw new IllegalArgumentException("partOffsets == null");
        if (xs.length != ys.length)
            throw new IllegalArgumentException("xs.length != ys.length");
        // Each part needs at least one point, so there can be no more parts than points. The
        // offset values themselves are taken as given.
        if (partOffsets.length > xs.length)
            throw new IllegalArgumentException("partOffsets.length > xs.length");

        this.geoDatumType = geoDatumType;
        this.xs = xs;
        this.ys = ys;
        this.latitudes = null;
        this.longitudes = null;
        this.compressedXs = null;
        this.compressedYs = null;
        this.heights = heights;
        this.constantHeight = Double.NaN;
        this.partOffsets = partOffsets;
        this.partCount = partOffsets.length;
        // Both scans cover the whole heights array: available means at least one non-NaN value,
        // and missing means at least one NaN.
        anyHeightAvailable = DoubleArrayUtils.containsNonNaN(heights);
        anyHeightMissing = DoubleArrayUtils.containsNaN(heights);
        this.size = xs.length;
        calculateMinMax();
    }

    /**
     * Stores the given xs, ys and partOffsets arrays without copying them.
     *
     * @param geoDatumType   The GeoDatum
     * @param xs             The x value
     * @param ys             The y value
     * @param constantHeight The height of all points
     * @param partOffsets    The partOffSets
     */
    public LargeGeoMultiPoint(final GeoDatum geoDatumType,
                         final double[] xs,
                         final double[] ys,
                         final double constantHeight, final int[] partOffsets) {
        // Shares the arrays like the previous constructor but checks no arguments. A NaN
        // constantHeight marks every point as having no height.
        this.size = xs.length;
        this.geoDatumType = geoDatumType;
        this.xs = xs;
        this.ys = ys;
        this.latitudes = null;
        this.longitudes = null;
        this.heights = null;
        this.constantHeight = constantHeight;
        this.partOffsets = partOffsets;
        this.partCount = partOffsets.length;
        anyHeightAvailable = !Double.isNaN(constantHeight);
        anyHeightMissing = Double.isNaN(constantHeight);
        calculateMinMax();
    }

    /**
     * Copy constructor allowing to change datum
     *
     * @param geoDatumType New datum
     * @param geoPoints    Source multi-point (allowed to have different datum)
     */
    public LargeGeoMultiPoint(GeoDatum geoDatumType, LargeGeoMultiPoint geoPoints) {
        // Scalar state and the heights array carry over unchanged, and heights is shared by
        // reference.
        this.size = geoPoints.size;
        this.geoDatumType = geoDatumType;
        this.constantHeight = geoPoints.constantHeight;
        this.heights = geoPoints.heights;
        this.partCount = geoPoints.partCount;
        this.compressed = geoPoints.compressed;
        this.anyHeightAvailable = geoPoints.anyHeightAvailable;
        this.anyHeightMissing = geoPoints.anyHeightMissing;

        // With the same datum, every array is shared with the source, including the compressed
        // bytes and cached angles. The extent is copied rather than recomputed.
        if (geoPoints.geoDatumType.equals(geoDatumType)) {
            this.xs = geoPoints.xs;
            this.ys = geoPoints.ys;
            this.latitudes = geoPoints.latitudes;
            this.longitudes = geoPoints.longitudes;
            this.partOffsets = geoPoints.partOffsets;
            this.minX = geoPoints.minX;
            this.minY = geoPoints.minY;
            this.maxX = geoPoints.maxX;
            this.maxY = geoPoints.maxY;
            this.compressedPartOffSets = geoPoints.compressedPartOffSets;
            this.compressedXs = geoPoints.compressedXs;
            this.compressedYs = geoPoints.compressedYs;
            this.compressed = geoPoints.compressed;
        } else {
            // With another datum, the coordinates are read as floats, decompressing when the
            // source is compressed. Each point goes to latitude and longitude in the source datum
            // and back to x and y in the target. The result is always uncompressed doubles
            // carrying float precision.
            byte[] buffer = new byte[geoPoints.getMinByteBufferSize()];

            float[] srcXs = new float[size];
            float[] srcYs = new float[size];
            geoPoints.readXYs(srcXs, srcYs, buffer);
            EditableGeoPoint srcPoint = geoPoints.getGeoDatum().createEditablePoint();
            EditableGeoPoint dstPoint = geoDatumType.createEditablePoint();
            this.xs = new double[size];
            this.ys = new double[size];

            if (this.heights == null) {
                // Constant height
                for (int i = 0; i < size; i++) {
                    srcPoint.setXYZ(srcXs[i], srcYs[i], constantHeight);
                    dstPoint.setLatLongZ(srcPoint.getLatitude(), srcPoint.getLongitude(), constantHeight);
                    this.xs[i] = dstPoint.getX();
                    this.ys[i] = dstPoint.getY();
                }
            } else {
                for (int i = 0; i < size; i++) {
                    double height = this.heights[i];
                    srcPoint.setXYZ(srcXs[i], srcYs[i], height);
                    dstPoint.setLatLongZ(srcPoint.getLatitude(), srcPoint.getLongitude(), height);
                    this.xs[i] = dstPoint.getX();
                    this.ys[i] = dstPoint.getY();
                }
            }

            // One part reuses the shared {0} array. Otherwise the offsets are read out,
            // decompressed if needed; an empty source gets a zero-length array and nothing is
            // read.
            if (this.partCount == 1) {
                this.partOffsets = ONE_PART_OFFSETS;
            } else {
                this.partOffsets = new int[partCount];
                geoPoints.readPartOffSets(partOffsets, buffer);
            }
            this.latitudes = null;
            this.longitudes = null;
            this.compressed = false;
            // The extent is recomputed because x and y are now in another datum.
            calculateMinMax();
        }
    }

    public LargeGeoMultiPoint(GeoDatum geoDatumType,
                         int size,
                         double minX,
                         double minY,
                         double maxX,
                         double maxY,
                         byte[] compressedXs,
                         int compressedXPos,
                         int compressedXsLength,
                         byte[] compressedYs,
                         int compressedYPos,
                         int compressedYsLength,
                         double constantHeight,
                         int partCount,
                         byte[] compressedPartOffsets,
                         int compressedPartOffsetsPos,
                         int compressedPartOffsetsLength) {

        // Builds a compressed instance from slices of byte arrays. Each slice is copied, so the
        // caller may reuse its arrays afterwards. Size and extent are taken as given, since no
        // plain coordinates exist to compute them from.
        if (compressedXs == null)
            throw new IllegalArgumentException("compressedXs == null");
        if (compressedYs == null)
            throw new IllegalArgumentException("compressedYs == null");
        if (compressedPartOffsets == null)
            throw new IllegalArgumentException("compressedPartOffsets == null");
        if (size < 0)
            throw new IllegalArgumentException("size < 0");
        if (partCount < 0)
            throw new IllegalArgumentException("partCount < 0");
        if (partCount > size)
            throw new IllegalArgumentException("partCount > size");
        if (size > 0 && maxX < minX)
            throw new IllegalArgumentException("size > 0 && maxX < minX");
        if (size > 0 && maxY < minY)
            throw new IllegalArgumentException("size > 0 && maxY < minY");
        if (size > 0 && maxX < minX)
            throw new IllegalArgumentException("size > 0 && maxX < minX");
        // An empty multi point must arrive with an all-NaN extent, matching what calculateMinMax
        // sets for size 0.
        if (size == 0 && !Double.isNaN(minX))
            throw new IllegalArgumentException("size == 0 && !Double.isNaN(minX)");
        if (size == 0 && !Double.isNaN(maxX))
            throw new IllegalArgumentException("size == 0 && !Double.isNaN(maxX)");
        if (size == 0 && !Double.isNaN(minY))
            throw new IllegalArgumentException("size == 0 && !Double.isNaN(minY)");
        if (size == 0 && !Double.isNaN(maxY))
            throw new IllegalArgumentException("size == 0 && !Double.isNaN(maxY)");

        this.geoDatumType = geoDatumType;

        this.compressedXs = new byte[compressedXsLength];
        // For example, compressedXPos 10 with compressedXsLength 50 copies bytes 10-59 into a new
        // 50-byte array.
        System.arraycopy(compressedXs, compressedXPos, this.compressedXs, 0, compressedXsLength);

        this.compressedYs = new byte[compressedYsLength];
        System.arraycopy(compressedYs, compressedYPos, this.compressedYs, 0, compressedYsLength);

        this.compressedPartOffSets = new byte[compressedPartOffsetsLength];
        System.arraycopy(compressedPartOffsets, compressedPartOffsetsPos, this.compressedPartOffSets, 0, compressedPartOffsetsLength);

        this.size = size;
        this.partCount = partCount;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;

        this.xs = null;
        this.ys = null;
        this.latitudes = null;
        this.longitudes = null;
        this.heights = null;
        this.constantHeight = constantHeight;

        // xs, ys and partOffsets stay null, so every reader goes through the compressed bytes.
        this.compressed = true;
        anyHeightAvailable = !Double.isNaN(constantHeight);
        anyHeightMissing = Double.isNaN(constantHeight);
    }

    public LargeGeoMultiPoint(GeoDatum geoDatumType,
                         double[] xs,
                         double[] ys,
                         double constantHeight) {
        // Single-part form of the constant-height constructor.
        this(geoDatumType, xs, ys, constantHeight, ONE_PART_OFFSETS);
    }

    /**
     * Creates a multi-point from interleaved x, y values.
     *
     * @param geoDatumType   The GeoDatum
     * @param size           The number of points
     * @param xys            The xy-array
     * @param xysPos         The starting index
     * @param xysLength      The number of values to read, must be 2 * size
     * @param constantHeight The constant height value
     * @param partOffsets    The partOffSets
     */
    public LargeGeoMultiPoint(GeoDatum geoDatumType,
                         int size,
                         double[] xys,
                         int xysPos,
                         int xysLength,
                         double constantHeight,
                         int[] partOffsets) {
        if (xys == null)
            throw new IllegalArgumentException("xys == null");
        if (partOffsets == null)
            throw new IllegalArgumentException("partOffsets == null");
        if (size < 0)
            throw new IllegalArgumentException("size < 0");
        // Both checks together require exactly size x, y pairs inside xys, starting at xysPos.
        if (xysPos + xysLength > xys.length)
            throw new IllegalArgumentException("xysPos + xysLength > xys.length");
        if (xysLength != 2 * size)
            throw new IllegalArgumentException("xysLength != 2 * size");

        this.size = size;
        this.geoDatumType = geoDatumType;

        xs = new double[size];
        this.ys = new double[size];

        // Deinterleaves the pairs. For example, xysPos 2 and size 2 take xys[2], xys[3] as the
        // first x, y and xys[4], xys[5] as the second.
        int j = xysPos;
        for (int i = 0; i < size; i++) {
            this.xs[i] = xys[j++];
            this.ys[i] = xys[j++];
        }

        this.latitudes = null;
        this.longitudes = null;
        this.heights = null;
        this.constantHeight = constantHeight;
        this.partOffsets = partOffsets;
        this.partCount = partOffsets.length;

        anyHeightAvailable = !Double.isNaN(constantHeight);
        anyHeightMissing = Double.isNaN(constantHeight);
        calculateMinMax();
    }

    /**
     * Recomputes the extent from the points themselves (also for compressed coordinates), e.g.
     * when the extent stored with the shapes can not be trusted.
     */
    void recalculateExtent() {
        // An empty instance keeps the NaN extent set at construction.
        if (size == 0) return;
        final double[] xsBuffer = new double[size];
        final double[] ysBuffer = new double[size];
        // readXYs works in both storage states, which is why the extent is read through it rather
        // than from xs and ys.
        readXYs(xsBuffer, ysBuffer, new byte[getMinByteBufferSize()]);
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        // NaN coordinates fail every comparison, so they never move the extent.
        for (int i = 0; i < size; i++) {
            if (xsBuffer[i] < minX) minX = xsBuffer[i];
            if (ysBuffer[i] < minY) minY = ysBuffer[i];
            if (xsBuffer[i] > maxX) maxX = xsBuffer[i];
            if (ysBuffer[i] > maxY) maxY = ysBuffer[i];
        }
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Reads the plain xs and ys, so it runs only from constructors that hold them.
     */
    private void calculateMinMax() {
        if (size == 0) {
            minX = Double.NaN;
            minY = Double.NaN;
            maxX = Double.NaN;
            maxY = Double.NaN;
            return;
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        // Starting from the infinities lets the first point set all four bounds. For example, x
        // values 3, -1 and 7 give minX -1 and maxX 7.
        for (int i = 0; i < xs.length; i++) {
            final double x = xs[i];
            final double y = ys[i];
            if (x < minX)
                minX = x;
            if (y < minY)
                minY = y;
            if (x > maxX)
                maxX = x;
            if (y > maxY)
                maxY = y;
        }
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Fills latitudes and longitudes from xs, ys and the heights. WGS 1984 coordinates already are
     * longitude and latitude, so those arrays are shared instead of converted.
     */
    private void calculateLatLong() {
        if (geoDatumType == GeoDatum.WGS_1984) {
            this.latitudes = ys;
            this.longitudes = xs;
        } else {
            // Each point goes through one reused editable point of this datum, using the per-point
            // height or the constant height.
            this.latitudes = new double[size];
            this.longitudes = new double[size];
            final EditableGeoPoint point = geoDatumType.createEditablePoint();
            if (heights == null) {
                for (int i = 0; i < size; i++) {
                    point.setXYZ(xs[i], ys[i], constantHeight);
                    latitudes[i] = point.getLatitude();
                    longitudes[i] = point.getLongitude();
                }
            } else {
                for (int i = 0; i < size; i++) {
                    point.setXYZ(xs[i], ys[i], heights[i]);
                    latitudes[i] = point.getLatitude();
                    longitudes[i] = point.getLongitude();
                }
            }
            // xs and ys are then rebuilt from the new latitudes and longitudes, replacing the
            // arrays held so far.
            calculateXYs();
        }
    }

    private void calculateXYs() {
        // Sets xs and ys from latitudes and longitudes, the reverse of calculateLatLong. The
        // asserts require both angle arrays to exist first.
        assert longitudes != null;
        assert latitudes != null;
        if (geoDatumType == GeoDatum.WGS_1984) {
            this.xs = longitudes;
            this.ys = latitudes;
        } else {
            this.xs = new double[size];
            this.ys = new double[size];
            final EditableGeoPoint point = geoDatumType.createEditablePoint();
            if (heights == null) {
                for (int i = 0; i < size; i++) {
                    point.setLatLongZ(latitudes[i], longitudes[i], constantHeight);
                    xs[i] = point.getX();
                    ys[i] = point.getY();
                }
            } else {
                for (int i = 0; i < size; i++) {
                    point.setLatLongZ(latitudes[i], longitudes[i], heights[i]);
                    xs[i] = point.getX();
                    ys[i] = point.getY();
                }
            }
        }
    }

    public GeoDatum getGeoDatum() {
        return geoDatumType;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public double getX(final int index) {
        return xs[index];
    }

    public double getY(final int index) {
        return ys[index];
    }

    public double getLatitude(final int index) {
        // The first call computes both angle arrays; later calls read the cache.
        if (latitudes == null)
            calculateLatLong();
        return latitudes[index];
    }

    public double getLongitude(final int index) {
        if (longitudes == null)
            calculateLatLong();
        return longitudes[index];
    }

    public double getHeight(final int index) {
        // Without a heights array every point reports constantHeight, which may be NaN.
        if (heights == null)
            return constantHeight;
        return heights[index];
    }

    /**
     * Byte count of the stored compressed x values, or 0 when not compressed. A caller sizes the
     * buffer for readCompressedXs by it.
     */
    public int getMaxCompressedXSize() {
        if (compressed)
            return compressedXs.length;
        return 0;
    }

    public int getMaxCompressedYSize() {
        if (compressed)
            return compressedYs.length;
        return 0;
    }

    public int getMaxCompressedPartOffSetSize() {
        // With zero or one point it reports 0 before looking at storage.
        if (size <= 1)
            return 0;
        if (compressed)
            return compressedPartOffSets.length;
        return 0;
    }

    /**
     * Copies the whole compressed x stream to bufferXs at pos and returns its byte count. length
     * must cover that count, and an uncompressed instance throws IllegalArgumentException.
     */
    public int readCompressedXs(byte[] bufferXs, int pos, int length) {
        if (bufferXs == null)
            throw new IllegalArgumentException("bufferXs == null");
        if (pos < 0)
            throw new IllegalArgumentException("pos < 0");
        if (length < 0)
            throw new IllegalArgumentException("length < 0");
        if (pos + length > bufferXs.length)
            throw new IllegalArgumentException("pos + length > bufferXs.length");
        if (length < getMaxCompressedXSize())
            throw new IllegalArgumentException("bufferXs.length < getMaxCompressedXBufferSize()");
        if (compressed) {
            System.arraycopy(compressedXs, 0, bufferXs, pos, compressedXs.length);
            return compressedXs.length;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same contract as readCompressedXs, for the y stream.
     */
    public int readCompressedYs(byte[] bufferYs, int pos, int length) {
        if (bufferYs == null)
            throw new IllegalArgumentException("bufferYs == null");
        if (pos < 0)
            throw new IllegalArgumentException("pos < 0");
        if (length < 0)
            throw new IllegalArgumentException("length < 0");
        if (pos + length > bufferYs.length)
            throw new IllegalArgumentException("pos + length > bufferYs.length");
        if (length < getMaxCompressedYSize())
            throw new IllegalArgumentException("bufferYs.length < getMayCompressedYBufferSize()");
        if (compressed) {
            System.arraycopy(compressedYs, 0, bufferYs, pos, compressedYs.length);
            return compressedYs.length;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same contract, for the offsets. After compress with a single part the stored array is empty,
     * so 0 bytes are copied.
     */
    public int readCompressedPartOffSets(byte[] buffer, int pos, int length) {
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");

        if (pos < 0)
            throw new IllegalArgumentException("pos < 0");

        if (length < 0)
            throw new IllegalArgumentException("length < 0");

        if (pos + length > buffer.length)
            throw new IllegalArgumentException("pos + length > buffer.length");

        if (length < getMaxCompressedPartOffSetSize())
            throw new IllegalArgumentException("length < getMaxCompressedPartOffSetSize()");

        if (compressed) {
            System.arraycopy(compressedPartOffSets, 0, buffer, pos, compressedPartOffSets.length);
            return compressedPartOffSets.length;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Asks whether any part winds counter-clockwise. The arrays are scratch space of size, size,
     * partCount and getMinByteBufferSize length. The answer is computed once and kept.
     */
    public boolean containsDonuts(byte[] byteBuffer,
                                  float[] xs,
                                  float[] ys,
                                  int[] parts) {
        // A single part is answered without reading coordinates or touching the cache.
        if (partCount == 1)
            return false;

        // Cache states: -1 means not yet known, 0 means false and 1 means true.
        int res = cachedContainsDonuts;
        if (res == -1) {
            readXYs(xs, ys, byteBuffer);
            readPartOffSets(parts, byteBuffer);
            boolean containsDonuts = containsDonuts(parts, xs, ys);
            res = containsDonuts ? 1 : 0;
            cachedContainsDonuts = res;
        }

        return res != 0;
    }

    /**
     * Written only by the public containsDonuts.
     */
    private int cachedContainsDonuts = -1;

    /**
     * Hole flags per part, set by validateHoles; null until then.
     */
    private int holeBits0 = 0;
    private int holeBits32 = 0;
    private int[] holeBits64 = null;

    /**
     * Reads x into the y buffer and y into the x buffer, so the copy has its axes exchanged. The
     * copy is always uncompressed, keeps the part offsets and shares the heights array.
     */
    public GeoMultiPoint swapXY() {
        byte[] byteBuffer = new byte[getMinByteBufferSize()];
        double[] newXs = new double[size];
        double[] newYs = new double[size];
        readXYs(newYs, newXs, byteBuffer);
        int[] newPartOffsets = new int[partCount];
        readPartOffSets(newPartOffsets, byteBuffer);
        if (heights != null) return new LargeGeoMultiPoint(geoDatumType, newXs, newYs, heights, newPartOffsets);
        return new LargeGeoMultiPoint(geoDatumType, newXs, newYs, constantHeight, newPartOffsets);
    }

    public GeoMultiPoint convert(GeoDatum geoDatum) {
        // The same datum object returns this; otherwise the copy constructor reprojects every
        // point.
        if (geoDatumType == geoDatum) return this;
        return new LargeGeoMultiPoint(geoDatum, this);
    }

    /**
     * Computes the hole flags once through GeoPointUtils.calculateHoleFlags. flags[0] supplies the
     * two int words and flags[1] the array, in the layout that GeoPointUtils.isHole and
     * containsHoles read back.
     */
    public void validateHoles(byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partOffsetsBuffer) {
        // holeBits64 becomes non-null only below, so a non-null value means the flags are already
        // set.
        if (holeBits64 != null) return;
        int[][] flags = GeoPointUtils.calculateHoleFlags(this, byteBuffer, xsBuffer, ysBuffer, partOffsetsBuffer);
        holeBits0 = flags[0][0];
        holeBits32 = flags[0][1];
        holeBits64 = flags[1];
    }

    public boolean isHole(int partIndex) {
        // Before validateHoles runs, both int words are zero and holeBits64 is null.
        return GeoPointUtils.isHole(partIndex, holeBits0, holeBits32, holeBits64);
    }

    public boolean containsHoles() {
        return GeoPointUtils.containsHoles(holeBits0, holeBits32, holeBits64);
    }


    /**
     * Walks the parts in order; each part ends where the next starts, and the last ends at size.
     * For example, size 10 with parts {0, 4} gives ranges 0-3 (length 4) and 4-9 (length 6).
     * Returns at the first counter-clockwise part.
     */
    private boolean containsDonuts(int[] parts, float[] xs, float[] ys) {
        if (partCount == 1)
            return false;

        int startPos = 0;
        for (int i = 0; i < partCount; i++) {
            final int nextPos = i == partCount - 1 ? size : parts[i + 1];
            final int length = nextPos - startPos;
            if (containsDonuts(xs, ys, startPos, length))
                return true;
            startPos = nextPos;
        }

        return false;
    }

    /**
     * Check if the contour is counter-clockwise, which is the case for donut parts.
     *
     * @param xs     x-coordinates of the contour points
     * @param ys     y-coordinates of the contour points
     * @param pos    position of the first contour point
     * @param length number of contour points
     * @return true if the contour is counter-clockwise,  otherwise false
     */
    private boolean containsDonuts(final float[] xs, final float[] ys, final int pos, int length) {
        // The sum is twice the signed polygon area. It is positive for counter-clockwise order
        // when x grows right and y grows up. Example: (0,0),(1,0),(1,1),(0,1) sums to 2, so the
        // result is true. The products are formed in double.
        if (length <= 2)
            return false;

        // Ignore the closing point when it repeats the first point
        final int lastPos = pos + length - 1;
        if (xs[pos] == xs[lastPos] && ys[pos] == ys[lastPos])
            length--;

        // Once the repeat is dropped, two or fewer points enclose no area.
        if (length <= 2)
            return false;

        // Starting from the last point closes the ring, so the loop covers every edge, including
        // the one from last to first.
        float previousX = xs[pos + length - 1];
        float previousY = ys[pos + length - 1];
        double area = 0;
        final int n = pos + length;
        for (int i = pos; i < n; i++) {
            final float x = xs[i];
            final float y = ys[i];
            area += (double) previousX * y - (double) x * previousY;
            previousX = x;
            previousY = y;
        }
        return (area > 0);
    }

    /**
     * Shoelace area of all points taken as one ring from the plain xs and ys, ignoring part
     * offsets. For example, (0,0),(2,0),(2,1),(0,1) sum to 4, giving 2.0. The absolute value makes
     * the winding irrelevant.
     */
    public double getArea() {
        if (size < 3)
            return 0;
        double previousX = xs[size - 1];
        double previousY = ys[size - 1];
        double area = 0;
        for (int i = 0; i < size; i++) {
            double x = xs[i];
            double y = ys[i];
            area += previousX * y - x * previousY;
            previousX = x;
            previousY = y;
        }
        return Math.abs(0.5 * area);
    }

    /**
     * Decompression scratch is 4 bytes per point, so 1000 points need 4000 bytes. Plain storage
     * needs none, so an empty array is enough then.
     */
    public int getMinByteBufferSize() {
        if (!compressed)
            return 0;
        return size * 4;
    }

    /**
     * Decompresses both streams into the float buffers, reusing byteBuffer for each. Plain doubles
     * are narrowed to float, which keeps only about seven significant digits.
     */
    public void readXYs(final float[] bufferXs, final float[] bufferYs, final byte[] byteBuffer) {
        if (bufferXs.length < size)
            throw new IllegalArgumentException("bufferXs.length < size");
        if (bufferYs.length < size)
            throw new IllegalArgumentException("bufferYs.length < size");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");
        if (compressed) {
            try {
                CompressUtils.expand(compressedXs, 0, compressedXs.length, bufferXs, 0, size, byteBuffer);
                CompressUtils.expand(compressedYs, 0, compressedYs.length, bufferYs, 0, size, byteBuffer);
            } catch (DataFormatException e) {
                // DataFormatException means the compressed bytes are corrupt. It is rethrown
                // unchecked, since the interface methods declare no checked exceptions.
                throw new RuntimeException(e);
            }
        } else {
            for (int i = 0; i < size; i++) {
                bufferXs[i] = (float) xs[i];
                bufferYs[i] = (float) ys[i];
            }
        }
    }

    public void readXs(final double[] buffer, final byte[] byteBuffer) {
        if (buffer.length < size)
            throw new IllegalArgumentException("buffer.length < size");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");
        // Only plain storage can be read here; a compressed instance throws, as readYs and
        // readHeights do too.
        if (compressed) {
            throw new UnsupportedOperationException("compressed");
        } else {
            for (int i = 0; i < size; i++)
                buffer[i] = xs[i];
        }
    }

    public void readYs(final double[] buffer, final byte[] byteBuffer) {
        if (buffer.length < size)
            throw new IllegalArgumentException("buffer.length < size");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");
        if (compressed) {
            throw new UnsupportedOperationException("compressed not implemented");
        } else {
            for (int i = 0; i < size; i++)
                buffer[i] = ys[i];
        }
    }

    public void readHeights(final double[] buffer, final byte[] byteBuffer) {
        if (buffer.length < size)
            throw new IllegalArgumentException("buffer.length < size");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");
        if (compressed) {
            throw new UnsupportedOperationException("compressed not implemented");
        } else {
            // Without a heights array the whole buffer is filled with constantHeight, including
            // entries beyond size.
            if (heights == null) {
                Arrays.fill(buffer, constantHeight);
            } else {
                for (int i = 0; i < size; i++)
                    buffer[i] = heights[i];
            }
        }
    }

    /**
     * Double variant of readXYs. Decompression writes straight into the double buffers, and plain
     * values are copied without loss.
     */
    public void readXYs(final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        if (bufferXs.length < size)
            throw new IllegalArgumentException("bufferXs.length < size");
        if (bufferYs.length < size)
            throw new IllegalArgumentException("bufferYs.length < size");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");
        if (compressed) {
            try {
                CompressUtils.expand(compressedXs, 0, compressedXs.length, bufferXs, 0, size, byteBuffer);
                CompressUtils.expand(compressedYs, 0, compressedYs.length, bufferYs, 0, size, byteBuffer);
            } catch (DataFormatException e) {
                throw new RuntimeException(e);
            }
        } else {
            for (int i = 0; i < size; i++) {
                bufferXs[i] = xs[i];
                bufferYs[i] = ys[i];
            }
        }
    }

    /**
     * Replaces the plain x and y arrays with compressed bytes at the given resolution, using the
     * current extent as each value range. A second call does nothing.
     */
    public void compress(final double resolution) {
        if (compressed)
            return;

        // Allocates the worst-case size that CompressUtils reports, then trims the array to the
        // byte count actually written.
        compressedXs = new byte[CompressUtils.getMaxCompressedSize(size, minX, maxX, resolution)];
        final int compressedXSize = CompressUtils.compress(xs, 0, size, compressedXs, 0, compressedXs.length, minX, maxX, resolution);
        compressedXs = ByteArrayUtils.resize(compressedXs, compressedXSize);

        compressedYs = new byte[CompressUtils.getMaxCompressedSize(size, minY, maxY, resolution)];
        final int compressedYSize = CompressUtils.compress(ys, 0, size, compressedYs, 0, compressedYs.length, minY, maxY, resolution);
        compressedYs = ByteArrayUtils.resize(compressedYs, compressedYSize);

        // Offsets are compressed only when there are several parts, with the first and last offset
        // as the range; for example {0, 5, 12} uses 0..12. Zero or one part stores an empty array,
        // which readPartOffSets never reads.
        if (partCount > 1) {
            int min = partOffsets[0];
            int max = partOffsets[partCount - 1];
            compressedPartOffSets = new byte[CompressUtils.getMaxCompressedSize(partCount, min, max)];
            final int compressedPartsSize = CompressUtils.compress(partOffsets, 0, partCount, compressedPartOffSets, 0, compressedPartOffSets.length, min, max);
            compressedPartOffSets = ByteArrayUtils.resize(compressedPartOffSets, compressedPartsSize);
        } else {
            compressedPartOffSets = ByteArrayUtils.EMPTY_ARRAY;
        }

        // The hash covers the arrays that change here, so the cache is cleared.
        cachedHashCode = 0;
        compressed = true;
        // The plain and angle arrays are dropped; heights, if present, are kept.
        xs = null;
        ys = null;
        latitudes = null;
        longitudes = null;
    }

    /**
     * A copy of these points compressed at resolution; this instance stays as it is.
     */
    public GeoMultiPoint getCompressed(final double resolution) {
        // With the same datum, the copy starts out sharing this instance's arrays. compress only
        // reads those shared arrays and assigns new ones to the copy's own fields, so this
        // instance is left untouched.
        final LargeGeoMultiPoint res = new LargeGeoMultiPoint(geoDatumType, this);
        res.compress(resolution);
        return res;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public int getPartCount() {
        return partCount;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    /**
     * Copies partCount offsets into the buffer; byteBuffer is used only when decompressing.
     */
    public void readPartOffSets(final int[] bufferPartOffSets, final byte[] byteBuffer) {
        if (bufferPartOffSets == null)
            throw new IllegalArgumentException("bufferPartOffSets == null");
        if (bufferPartOffSets.length < partCount)
            throw new IllegalArgumentException("bufferPartOffSets.length < partCount");
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer == null");
        if (byteBuffer.length < getMinByteBufferSize())
            throw new IllegalArgumentException("byteBuffer.length < getMinByteBufferSize()");

        if (partCount == 0)
            return;

        // A single part always starts at 0, so it is answered without reading stored offsets,
        // which also covers compressed instances whose offset bytes are empty.
        if (partCount == 1) {
            bufferPartOffSets[0] = 0;
            return;
        }

        if (compressed) {
            try {
                CompressUtils.expand(compressedPartOffSets, 0, compressedPartOffSets.length, bufferPartOffSets, 0, partCount, byteBuffer);
            } catch (DataFormatException e) {
                throw new RuntimeException(e);
            }
        } else {
            System.arraycopy(partOffsets, 0, bufferPartOffSets, 0, partCount);
        }
    }

    /**
     * True when the query box and the extent overlap on both axes, with touching edges counting.
     * The argument order is minX, maxX, minY, maxY.
     */
    public final boolean isVisible(final double minX, final double maxX,
                                   final double minY, final double maxY) {
        return isAnyCommon(minX, maxX, this.minX, this.maxX) && isAnyCommon(minY, maxY, this.minY, this.maxY);
    }

    private static boolean isAnyCommon(double aMin, double aMax, double bMin, double bMax) {
        // The cases are: b inside a, a inside b, aMin within b, and aMax within b. For example, a
        // [0,10] and b [5,20] match the last case. If either interval has a NaN bound, as an empty
        // instance does, every comparison fails and the result is false.
        return (aMin <= bMin && bMax <= aMax) ||
                (bMin <= aMin && aMax <= bMax) ||
                (bMin <= aMin && aMin <= bMax) ||
                (bMin <= aMax && aMax <= bMax);
    }

    public boolean isAnyHeightAvailable() {
        return anyHeightAvailable;
    }

    public boolean isAnyHeightMissing() {
        return anyHeightMissing;
    }

    /**
     * Builds one point per index in this datum. A compressed instance is first decompressed into
     * temporary double arrays.
     */
    public GeoPoint[] toArray() {
        final GeoPoint[] res = new GeoPoint[size];

        if (compressed) {
            double[] xs = new double[size];
            double[] ys = new double[size];
            byte[] buffer = new byte[getMinByteBufferSize()];
            readXYs(xs, ys, buffer);
            for (int i = 0; i < res.length; i++) {
                // getHeight gives the stored per-point height or constantHeight.
                res[i] = geoDatumType.createXYZ(xs[i], ys[i], getHeight(i));
            }
        } else {
            if (heights == null) {
                for (int i = 0; i < size; i++) {
                    res[i] = geoDatumType.createXYZ(xs[i], ys[i], constantHeight);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    res[i] = geoDatumType.createXYZ(xs[i], ys[i], heights[i]);
                }
            }
        }
        return res;
    }

    public double getConstantHeight() {
        return constantHeight;
    }

    /**
     * Compares every stored field, so a compressed and a plain instance of the same points are
     * unequal, and so are instances that differ only in datum.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        // Comparing the cached hash codes rejects most unequal pairs before the array comparisons
        // run.
        if (hashCode() != o.hashCode())
            return false;

        LargeGeoMultiPoint that = (LargeGeoMultiPoint) o;

        if (anyHeightAvailable != that.anyHeightAvailable)
            return false;
        if (anyHeightMissing != that.anyHeightMissing)
            return false;
        if (compressed != that.compressed)
            return false;
        // Double.compare treats NaN as equal to NaN, so two empty extents or two NaN heights
        // match.
        if (Double.compare(that.constantHeight, constantHeight) != 0)
            return false;
        if (Double.compare(that.maxX, maxX) != 0)
            return false;
        if (Double.compare(that.maxY, maxY) != 0)
            return false;
        if (Double.compare(that.minX, minX) != 0)
            return false;
        if (Double.compare(that.minY, minY) != 0)
            return false;
        if (partCount != that.partCount)
            return false;
        if (size != that.size)
            return false;
        if (!Arrays.equals(compressedPartOffSets, that.compressedPartOffSets))
            return false;
        if (!Arrays.equals(compressedXs, that.compressedXs))
            return false;
        if (!Arrays.equals(compressedYs, that.compressedYs))
            return false;
        if (!geoDatumType.equals(that.geoDatumType))
            return false;
        if (!Arrays.equals(heights, that.heights))
            return false;
        if (!Arrays.equals(partOffsets, that.partOffsets))
            return false;
        if (!Arrays.equals(xs, that.xs))
            return false;
        if (!Arrays.equals(ys, that.ys))
            return false;

        return true;
    }

    /**
     * Combines the fields that equals compares with the usual 31 * h pattern, then caches the
     * result.
     */
    @Override
    public int hashCode() {
        if (cachedHashCode != 0)
            return cachedHashCode;

        int h = geoDatumType.hashCode();
        h = 31 * h + size;
        h = 31 * h + partCount;
        h = 31 * h + (anyHeightAvailable ? 1 : 0);
        h = 31 * h + (anyHeightMissing ? 1 : 0);
        h = 31 * h + (xs != null ? Arrays.hashCode(xs) : 0);
        h = 31 * h + (ys != null ? Arrays.hashCode(ys) : 0);
        h = 31 * h + (heights != null ? Arrays.hashCode(heights) : 0);
        // Both 0.0 and -0.0 compare equal to 0.0d and so hash to 0. Other values hash by their bit
        // pattern folded to 32 bits.
        long temp = constantHeight != 0.0d ? Double.doubleToLongBits(constantHeight) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        h = 31 * h + (partOffsets != null ? Arrays.hashCode(partOffsets) : 0);
        temp = minX != 0.0d ? Double.doubleToLongBits(minX) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        temp = minY != 0.0d ? Double.doubleToLongBits(minY) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        temp = maxX != 0.0d ? Double.doubleToLongBits(maxX) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        temp = maxY != 0.0d ? Double.doubleToLongBits(maxY) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        h = 31 * h + (compressedPartOffSets != null ? Arrays.hashCode(compressedPartOffSets) : 0);
        h = 31 * h + (compressedXs != null ? Arrays.hashCode(compressedXs) : 0);
        h = 31 * h + (compressedYs != null ? Arrays.hashCode(compressedYs) : 0);
        h = 31 * h + (compressed ? 1 : 0);
        cachedHashCode = h;
        return h;
    }

    /**
     * Rough byte count: a fixed 108 for the object and its fields, plus each array held, as sized
     * by MemorySizeUtils.
     */
    public int getMemorySize() {
        int res = 4;
        res += 104;  //geoDatumType;size;partCount;anyHeightAvailable;anyHeightMissing;xs;ys;latitudes;longitudes;heights;constantHeight;partOffsets;minX;minY;maxX;maxY;compressedPartOffSets;compressedXs;compressedYs;compressed;cachedHashCode;cachedContainsDonuts;
        res += MemorySizeUtils.sizeOf(xs);
        res += MemorySizeUtils.sizeOf(ys);
        res += MemorySizeUtils.sizeOf(latitudes);
        res += MemorySizeUtils.sizeOf(longitudes);
        res += MemorySizeUtils.sizeOf(heights);
        res += MemorySizeUtils.sizeOf(compressedPartOffSets);
        res += MemorySizeUtils.sizeOf(compressedXs);
        res += MemorySizeUtils.sizeOf(compressedYs);
        return res;
    }

    public boolean contains(GeoPoint geoPoint,
                            final int[] partOffSetsBuffer,
                            final double[] bufferXs,
                            final double[] bufferYs,
                            final byte[] byteBuffer) {
        // A point of another datum is first moved into this datum through its latitude, longitude
        // and height, so the test runs in this datum's x and y.
        if (geoPoint.getType() != geoDatumType) {
            geoPoint = geoDatumType.createLatLongZ(
                    geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }
        return contains(geoPoint.getX(), geoPoint.getY(), partOffSetsBuffer, bufferXs, bufferYs, byteBuffer);
    }

    /**
     * Returns true if any single part contains the point, each part tested on its own by the
     * even-odd rule. The buffers must hold partCount offsets, size coordinates and
     * getMinByteBufferSize bytes.
     */
    public boolean contains(double x,
                            double y,
                            final int[] partOffSetsBuffer,
                            final double[] bufferXs,
                            final double[] bufferYs,
                            final byte[] byteBuffer) {
        // The bounding-box test skips reading coordinates for far points. With a NaN extent none
        // of these comparisons hold, so an empty instance runs a loop of zero parts and returns
        // false.
        if (x < minX || x > maxX || y < minY || y > maxY)
            return false;
        readPartOffSets(partOffSetsBuffer, byteBuffer);
        readXYs(bufferXs, bufferYs, byteBuffer);
        for (int i = 0; i < partCount; i++) {
            int start = partOffSetsBuffer[i];
            // The last part runs to size; for example, offsets {0, 6} with size 9 give part
            // lengths 6 and 3.
            int nextStart = i + 1 < partCount ? partOffSetsBuffer[i + 1] : size;
            int length = nextStart - start;
            if (contains(x, y, bufferXs, bufferYs, start, length))
                return true;
        }
        return false;
    }

    /**
     * Determines whether an x, y coordinate lies within the ring, using the even-odd crossing
     * number test (adapted from the point-in-polygon algorithm by W. Randolph Franklin).
     *
     * @param x      x-coordinate of the test point
     * @param y      y-coordinate of the test point
     * @param xs     x-coordinates of the nodes of the ring
     * @param ys     y-coordinates of the nodes of the ring
     * @param pos    position of first ring point in xs, ys
     * @param length total number of ring points (a repeated first point at the end is ignored)
     * @return True if x, y lies within the ring.
     */
    public static boolean contains(double x, double y,
                                   final double[] xs, final double[] ys,
                                   final int pos, int length) {
        final int lastPos = pos + length - 1;
        // A ring stored with its first point repeated at the end is shortened by one, so that
        // point is not counted twice.
        boolean closed = xs[pos] == xs[lastPos] && ys[pos] == ys[lastPos];
        if (closed)
            length--;

        // Two or fewer distinct points enclose nothing.
        if (length <= 2)
            return false;

        // at start of loop, last = last point in ring
        double lastx = xs[pos + length - 1];
        double lasty = ys[pos + length - 1];

        // Counts how often a ray from the point toward increasing x crosses the ring. For example,
        // for the square (0,0),(4,0),(4,4),(0,4) and point (1,1), only the edge from (4,0) to
        // (4,4) is crossed, so hits is 1 and the point is inside.
        int hits = 0;
        final int n = pos + length;
        for (int i = pos; i < n; i++) {
            double curx = xs[i];
            double cury = ys[i];

            // Each break edge skips to the advance step without counting this edge.
            edge:
            {
                // horizontal edges never cross the test ray
                if (cury == lasty) break edge;

                double leftx;
                // An edge lying wholly at or left of the point cannot meet the rightward ray.
                // leftx keeps the smaller endpoint x.
                if (curx < lastx) {
                    if (x >= lastx) break edge;
                    leftx = curx;
                } else {
                    if (x >= curx) break edge;
                    leftx = lastx;
                }

                double test1, test2;
                if (cury < lasty) {
                    // The half-open y range [lower, upper) counts a vertex shared by two edges
                    // exactly once.
                    if (y < cury || y >= lasty) break edge;

                    // A point left of both endpoints surely crosses the edge, so no division is
                    // needed.
                    if (x < leftx) {
                        hits++;
                        break edge;
                    }
                    test1 = x - curx;
                    test2 = y - cury;
                } else {
                    if (y < lasty || y >= cury) break edge;

                    if (x < leftx) {
                        hits++;
                        break edge;
                    }
                    test1 = x - lastx;
                    test2 = y - lasty;
                }

                // Between the endpoints' x values, test2 times dx/dy is the edge's x offset from
                // its lower endpoint at height y. The ray crosses when the point's own offset
                // test1 is smaller, meaning the point lies left of the edge.
                if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
                    hits++;
                }
            }

            // The current point becomes the start of the next edge.
            lastx = curx;
            lasty = cury;
        }

        // 'hits' = number of ring crossings
        // if 'hits' = even-number, then point must lie outside ring

        return (hits & 1) != 0;
    }

}
