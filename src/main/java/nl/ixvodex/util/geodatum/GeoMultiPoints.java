/*
 * Keeps a fixed list of multi points, each converted to one datum, together with a bounding
 * envelope that is worked out once in the constructor. Transforming methods such as compress,
 * convert, swapXY and removeEmpty never change this object; each builds a new one. Detail
 * reduction works in a set order. calculateQuarterSizeResolutions must run first to store a
 * per-item resolution threshold. After that, the resolution-taking get builds reduced-size items
 * on demand and caches them for later calls. getMemorySize counts these caches too.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;

public class GeoMultiPoints {
    /**
     * Base amount that getMemorySize adds the item sizes and array sizes to.
     */
    public static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(GeoMultiPoints.class);

    private final GeoDatum geoDatum;
    private final int size;
    /**
     * Each entry has already been converted to geoDatum by the constructor.
     */
    private GeoMultiPoint[] items;
    /**
     * Null until calculateQuarterSizeResolutions runs; after that it holds one threshold per
     * index, and POSITIVE_INFINITY means the item is never reduced.
     */
    private float[] quarterSizeResolutions = null;
    /**
     * Allocated on the first reduced lookup; each slot is filled the first time its index is asked
     * for at or above its threshold.
     */
    private GeoMultiPoint[] quarterSizeItems = null;
    /**
     * The four envelope fields are NaN when no item has any points.
     */
    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;

    public GeoMultiPoints(GeoDatum geoDatum, GeoMultiPoint[] geoMultiPoints) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        if (geoMultiPoints == null) throw new IllegalArgumentException("geoMultiPoints == null");
        this.geoDatum = geoDatum;
        size = geoMultiPoints.length;
        // The clone gives an array of the right length and type, and the loop then overwrites
        // every slot, so the caller's array is left untouched.
        items = geoMultiPoints.clone();
        for (int i = 0; i < items.length; i++)
            items[i] = geoMultiPoints[i].convert(geoDatum);
        // Calculate envelope
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        // Empty items are skipped so that they do not pull the envelope towards their own bounds.
        for (int i = 0; i < size; i++) {
            final GeoMultiPoint geoMultiPoint = items[i];
            if (!geoMultiPoint.isEmpty()) {
                final double newMinX = geoMultiPoint.getMinX();
                if (newMinX < minX) minX = newMinX;
                final double newMinY = geoMultiPoint.getMinY();
                if (newMinY < minY) minY = newMinY;
                final double newMaxX = geoMultiPoint.getMaxX();
                if (newMaxX > maxX) maxX = newMaxX;
                final double newMaxY = geoMultiPoint.getMaxY();
                if (newMaxY > maxY) maxY = newMaxY;
            }
        }
        // minX stays at +infinity only if no item contributed, for example with zero items or only
        // empty ones, and then all four bounds become NaN.
        if (minX == Double.POSITIVE_INFINITY) {
            this.minX = Double.NaN;
            this.minY = Double.NaN;
            this.maxX = Double.NaN;
            this.maxY = Double.NaN;
        } else {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }
    }

    /**
     * No shapes, in WGS 1984.
     */
    public static final GeoMultiPoints NONE = new GeoMultiPoints(GeoDatum.WGS_1984, new GeoMultiPoint[0]);

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Same datum and equal shapes in the same order.
     */
    public boolean fastEquals(GeoMultiPoints other) {
        if (this == other) return true;
        // Datums are compared by identity, and items are compared pairwise by index, so the same
        // shapes in a different order are not equal.
        if (other == null || geoDatum != other.geoDatum || size != other.size) return false;
        for (int i = 0; i < size; i++) {
            if (!items[i].equals(other.items[i])) return false;
        }
        return true;
    }

    public int size() {
        return size;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    public GeoMultiPoint get(int index) {
        return items[index];
    }

    public GeoMultiPoint get(final int index,
                             final float resolution,
                             final float[] xsBuffer,
                             final float[] ysBuffer,
                             final int[] partsBuffer,
                             final byte[] buffer,
                             final byte[] compressBuffer) {
        final float[] quarterSizeResolutions = this.quarterSizeResolutions;
        // Before calculateQuarterSizeResolutions has run, every call returns the full-detail item.
        if (quarterSizeResolutions == null) return items[index];
        float quarterSizeResolution = quarterSizeResolutions[index];
        // Example: with a threshold of 2.5, a resolution of 1 returns the original item, while 2.5
        // or 3 returns the reduced one.
        if (resolution < quarterSizeResolution) return items[index];

        GeoMultiPoint[] quarterSizeItems = this.quarterSizeItems;
        if (quarterSizeItems == null) {
            quarterSizeItems = new GeoMultiPoint[size];
            this.quarterSizeItems = quarterSizeItems;
        }
        GeoMultiPoint res = quarterSizeItems[index];
        if (res == null) {
            res = items[index];
            // Only compressed items are reduced; any other item is cached unchanged, so later
            // calls skip the instanceof test.
            if (res instanceof CompressedGeoMultiPoint) {
                CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) res;
                res = compressedGeoMultiPoint.reduceSize(quarterSizeResolution, xsBuffer, ysBuffer, partsBuffer, buffer, compressBuffer);
            }
            quarterSizeItems[index] = res;
        }
        return res;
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
     * Only LargeGeoMultiPoint items are replaced. The new object starts with no reduction
     * thresholds or cache.
     */
    public GeoMultiPoints compress(double resolution) {
        GeoMultiPoint[] res = new GeoMultiPoint[size];
        for (int i = 0; i < items.length; i++) {
            GeoMultiPoint item = items[i];
            if (item instanceof LargeGeoMultiPoint) {
                final LargeGeoMultiPoint large = (LargeGeoMultiPoint) item;
                item = large.getCompressed(resolution);
            }
            res[i] = item;
        }
        return new GeoMultiPoints(geoDatum, res);
    }

    public GeoMultiPoints convert(GeoDatum geoDatum) {
        // Same datum instance returns this object itself rather than a copy.
        if (this.geoDatum == geoDatum) return this;
        GeoMultiPoint[] res = new GeoMultiPoint[size];
        for (int i = 0; i < size; i++)
            res[i] = items[i].convert(geoDatum);
        return new GeoMultiPoints(geoDatum, res);
    }

    public GeoMultiPoints swapXY() {
        GeoMultiPoint[] res = new GeoMultiPoint[size];
        for (int i = 0; i < size; i++)
            res[i] = items[i].swapXY();
        return new GeoMultiPoints(geoDatum, res);
    }

    public boolean isVisible(double minX, double maxX, double minY, double maxY) {
        // An envelope made only of empty items is NaN, and every comparison with NaN is false, so
        // such a collection is never visible.
        return size > 0 && isAnyCommon(minX, maxX, this.minX, this.maxX) && isAnyCommon(minY, maxY, this.minY, this.maxY);
    }

    private static boolean isAnyCommon(double aMin, double aMax, double bMin, double bMax) {
        // Intervals are closed, so touching counts: for example, a = 0..10 and b = 10..20 meet
        // through the last clause, since 10 <= 10 <= 20.
        return aMin <= bMin && bMax <= aMax       // Inside
                || bMin <= aMin && aMax <= bMax       // Enclosing
                || bMin <= aMin && aMin <= bMax       // Crossing from left
                || bMin <= aMax && aMax <= bMax;      // Crossing from right
    }

    public GeoMultiPoints removeEmpty() {
        GeoMultiPoint[] res = new GeoMultiPoint[size];
        int j = 0;
        for (int i = 0; i < size; i++) {
            GeoMultiPoint item = items[i];
            if (!item.isEmpty())
                res[j++] = item;
        }
        // Trims the array to the j items that were kept; the order of the non-empty items is
        // preserved.
        res = ObjectArrayUtils.resize(res, j);
        return new GeoMultiPoints(geoDatum, res);
    }

    public GeoMultiPoint[] toArray() {
        return items.clone();
    }

    public int getMemorySize() {
        int res = SHALLOW_SIZE;
        for (int i = 0; i < items.length; i++) {
            final GeoMultiPoint multiPoint = items[i];
            // Empty items are not counted, and reduced items held in quarterSizeItems are counted
            // as well.
            if (!multiPoint.isEmpty()) res += multiPoint.getMemorySize();
        }
        final GeoMultiPoint[] reducedSizeItems = quarterSizeItems;
        if (reducedSizeItems != null)
            for (int i = 0; i < reducedSizeItems.length; i++) {
                GeoMultiPoint item = reducedSizeItems[i];
                if (item != null)
                    res += item.getMemorySize();
            }
        res += MemorySizeUtils.getShallowSizeOf(items);
        res += MemorySizeUtils.getShallowSizeOf(quarterSizeItems);
        res += MemorySizeUtils.sizeOf(quarterSizeResolutions);
        return res;
    }
    public void calculateQuarterSizeResolutions() {
        // Runs at most once; later calls keep the thresholds already stored.
        if (quarterSizeResolutions != null) return;
        final float[] quarterSizeResolutions = new float[size];

        // find max shape size
        int maxSize = 0;
        int maxPartCount = 0;
        int maxBufferSize = 0;
        // The first pass sizes one set of scratch buffers to the largest shape, so a single
        // allocation serves every item in the second pass.
        for (int n = size(), i = 0; i < n; i++) {
            GeoMultiPoint shape = get(i);
            maxSize = Math.max(maxSize, shape.size());
            maxPartCount = Math.max(maxPartCount, shape.getPartCount());
            maxBufferSize = Math.max(maxBufferSize, shape.getMinByteBufferSize());
        }

        // create buffers for max size
        float[] xsBuffer = new float[maxSize];
        float[] ysBuffer = new float[maxSize];
        int[] partsBuffer = new int[maxPartCount];
        byte[] buffer = new byte[maxBufferSize];

        // calculate quarter size resolutions
        for (int n = size(), i = 0; i < n; i++) {
            GeoMultiPoint shape = get(i);
            // Items smaller than twice the compressed minimum, and items that are not compressed,
            // get an infinite threshold and so are never reduced by get.
            if (shape.getMemorySize() < 2 * CompressedGeoMultiPoint.MINIMUM_SIZE ||
                    !(shape instanceof CompressedGeoMultiPoint)) {
                quarterSizeResolutions[i] = Float.POSITIVE_INFINITY;
                continue;
            }
            final CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) shape;
            final float resolution = (float) compressedGeoMultiPoint.getQuarterSizeResolution(xsBuffer, ysBuffer, partsBuffer, buffer);
            quarterSizeResolutions[i] = resolution;
        }
        // The field is assigned only once every threshold is filled in, so get sees either null or
        // a complete array.
        this.quarterSizeResolutions = quarterSizeResolutions;
    }

    // (used by chart legend): the number of points of the largest multi point, 0 when there are none
    public int getMaxSize() {
        int res = 0;
        for (int i = 0, n = size(); i < n; i++) res = Math.max(res, get(i).size());
        return res;
    }
}
