/*
 * Wraps one coordinate pair and its GeoDatum as an immutable one-part GeoMultiPoint at full double
 * precision. Index access accepts only 0, all four bounds equal the pair, heights are NaN, and
 * both contains methods return false for any input. convert builds an XYZ point in the source
 * datum and passes it to the target datum's create.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MemorySizeUtils;

public final class GeoSinglePoint implements GeoMultiPoint {

    public static final int MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(GeoSinglePoint.class);
    private final GeoDatum geoDatum;
    private final double x;
    private final double y;

    /**
     * Takes the datum from getType and keeps only X and Y; the point's Z is dropped.
     */
    public GeoSinglePoint(final GeoPoint geoPoint) {
        if (geoPoint == null) {
            throw new IllegalArgumentException("geoPoint == null");
        }
        this.geoDatum = geoPoint.getType();
        this.x = geoPoint.getX();
        this.y = geoPoint.getY();
    }

    /**
     * A null datum is rejected with IllegalArgumentException; x and y are stored as given.
     */
    public GeoSinglePoint(final GeoDatum geoDatum, final double x, final double y) {
        if (geoDatum == null) {
            throw new IllegalArgumentException("geoDatum == null");
        }
        this.geoDatum = geoDatum;
        this.x = x;
        this.y = y;
    }

    @Override
    public GeoMultiPoint swapXY() {
        return new GeoSinglePoint(geoDatum, y, x);
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public double getX(final int index) {
        // Any index other than 0 throws IllegalArgumentException, and getY and getHeight apply the
        // same check.
        if (index != 0) {
            throw new IllegalArgumentException("Only index 0 allowed and not " + index);
        }
        return x;
    }

    @Override
    public double getY(final int index) {
        if (index != 0) {
            throw new IllegalArgumentException("Only index 0 allowed and not " + index);
        }
        return y;
    }

    @Override
    public double getHeight(final int index) {
        if (index != 0) {
            throw new IllegalArgumentException("Only index 0 allowed and not " + index);
        }
        return Double.NaN;
    }

    @Override
    public int getMinByteBufferSize() {
        return 0;
    }

    @Override
    public void readXYs(final float[] bufferXs, final float[] bufferYs, final byte[] byteBuffer) {
        // The float buffers receive narrowed copies, so precision beyond float is lost there but
        // kept in the fields.
        bufferXs[0] = (float) x;
        bufferYs[0] = (float) y;
    }

    /**
     * Only slot 0 is written, so a one-element buffer is enough.
     */
    @Override
    public void readXs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = x;
    }

    @Override
    public void readYs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = y;
    }

    @Override
    public void readHeights(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = Double.NaN;
    }

    @Override
    public void readXYs(final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        bufferXs[0] = x;
        bufferYs[0] = y;
    }

    @Override
    public int getPartCount() {
        return 1;
    }

    @Override
    public double getMinX() {
        // Minimum and maximum are both the stored pair, giving a bounding box of zero width and
        // height.
        return x;
    }

    @Override
    public double getMinY() {
        return y;
    }

    @Override
    public double getMaxX() {
        return x;
    }

    @Override
    public double getMaxY() {
        return y;
    }

    @Override
    public void readPartOffSets(final int[] bufferPartOffSets, final byte[] byteBuffer) {
        // The single part starts at offset 0, matching getPartCount of 1.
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
        // Returns false without reading the point or the buffers; the coordinate overload below
        // does the same.
        return false;
    }

    @Override
    public boolean contains(final double x, final double y, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        return false;
    }

    @Override
    public GeoMultiPoint convert(final GeoDatum geoDatum) {
        // Returns this only for the same datum instance. Otherwise the pair goes into an XYZ point
        // of the source datum with Z 0, that point is handed to the target datum's create, and the
        // result is wrapped by the GeoPoint constructor, which takes its datum from the result's
        // getType.
        if (this.geoDatum == geoDatum) {
            return this;
        }
        return new GeoSinglePoint(geoDatum.create(this.geoDatum.createXYZ(x, y, 0)));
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
