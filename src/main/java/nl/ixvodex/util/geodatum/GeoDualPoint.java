/*
 * Holds a two-point line segment in one datum as four final doubles and answers the multi-point
 * interface directly from them. The read methods fill only indices 0 and 1 of the caller's arrays
 * and ignore the byte buffer, which matches getMinByteBufferSize returning 0. Converting to
 * another datum rebuilds both points through the datum's point objects and returns a new instance,
 * and swapXY mirrors the coordinates the same way. Heights are NaN and both containment tests
 * return false.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MemorySizeUtils;

/**
 * Two points (a line segment) held in double precision. It reports one part with no height, no
 * area and no holes.
 */
public final class GeoDualPoint implements GeoMultiPoint {

    /**
     * Computed once and shared by every instance, since an instance holds only fixed fields and no
     * arrays.
     */
    public static final int MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(GeoDualPoint.class);
    private final GeoDatum geoDatum;
    private final double x0;
    private final double y0;
    private final double x1;
    private final double y1;

    public GeoDualPoint(final GeoDatum geoDatum, final double x0, final double y0, final double x1, final double y1) {
        // Only the datum is checked; convert and getGeoDatum rely on it being present, while NaN
        // coordinates are accepted as given.
        if (geoDatum == null) {
            throw new IllegalArgumentException("geoDatum == null");
        }
        this.geoDatum = geoDatum;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    @Override
    public GeoMultiPoint swapXY() {
        // Swaps within each point and keeps point order: (1,2),(3,4) becomes (2,1),(4,3).
        return new GeoDualPoint(geoDatum, y0, x0, y1, x1);
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public double getX(final int index) {
        if (index == 0) return x0;
        if (index == 1) return x1;
        // Only indices 0 and 1 exist; any other index, negative ones included, throws instead of
        // returning NaN.
        throw new IllegalArgumentException("Invalid index " + index);
    }

    @Override
    public double getY(final int index) {
        if (index == 0) return y0;
        if (index == 1) return y1;
        throw new IllegalArgumentException("Invalid index " + index);
    }

    @Override
    public double getHeight(final int index) {
        return Double.NaN;
    }

    @Override
    public int getMinByteBufferSize() {
        return 0;
    }

    @Override
    public void readXYs(final float[] bufferXs, final float[] bufferYs, final byte[] byteBuffer) {
        // Each buffer must hold at least two elements, or the array store throws; the doubles are
        // narrowed to float here.
        bufferXs[0] = (float) x0;
        bufferXs[1] = (float) x1;
        bufferYs[0] = (float) y0;
        bufferYs[1] = (float) y1;
    }

    @Override
    public void readXs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = x0;
        buffer[1] = x1;
    }

    @Override
    public void readYs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = y0;
        buffer[1] = y1;
    }

    @Override
    public void readHeights(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = Double.NaN;
        buffer[1] = Double.NaN;
    }

    @Override
    public void readXYs(final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        bufferXs[0] = x0;
        bufferXs[1] = x1;
        bufferYs[0] = y0;
        bufferYs[1] = y1;
    }

    @Override
    public int getPartCount() {
        return 1;
    }

    @Override
    public double getMinX() {
        // Bounds are derived on each call from the two points, so a NaN coordinate makes Math.min
        // return NaN.
        return Math.min(x0, x1);
    }

    @Override
    public double getMinY() {
        return Math.min(y0, y1);
    }

    @Override
    public double getMaxX() {
        return Math.max(x0, x1);
    }

    @Override
    public double getMaxY() {
        return Math.max(y0, y1);
    }

    @Override
    public void readPartOffSets(final int[] bufferPartOffSets, final byte[] byteBuffer) {
        // The single part starts at the first point.
        bufferPartOffSets[0] = 0;
    }

    @Override
    public boolean isAnyHeightAvailable() {
        return false;
    }

    @Override
    public boolean isAnyHeightMissing() {
        return false;
    }

    @Override
    public double getConstantHeight() {
        return Double.NaN;
    }

    @Override
    public int getMemorySize() {
        return MEMORY_SIZE;
    }

    @Override
    public boolean contains(final GeoPoint geoPoint, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        // A line encloses no area.
        return false;
    }

    @Override
    public boolean contains(final double x, final double y, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        return false;
    }

    @Override
    public GeoMultiPoint convert(final GeoDatum geoDatum) {
        // Identity comparison, so an equal but distinct datum object still goes through
        // conversion.
        if (this.geoDatum == geoDatum) {
            return this;
        }
        // Each point is rebuilt from its x and y with height 0 in the source datum, then
        // re-created in the target datum; no height survives because this class stores none.
        GeoPoint p0 = geoDatum.create(this.geoDatum.createXYZ(x0, y0, 0));
        GeoPoint p1 = geoDatum.create(this.geoDatum.createXYZ(x1, y1, 0));
        return new GeoDualPoint(geoDatum, p0.getX(), p0.getY(), p1.getX(), p1.getY());
    }

    @Override
    public boolean isHole(final int partIndex) {
        return false;
    }

    @Override
    public boolean containsHoles() {
        return false;
    }

    @Override
    public void validateHoles(byte[] byteBuffer, float[] xsBuffer, float[] ysBuffer, int[] partOffsetsBuffer) {
        // always valid
    }
}
