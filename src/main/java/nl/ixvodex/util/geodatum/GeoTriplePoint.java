/*
 * Holds exactly three coordinate pairs in one GeoDatum as an immutable single-part GeoMultiPoint,
 * keeping them as doubles. Read methods copy the three pairs into caller arrays at indexes 0 to 2
 * and ignore the byte buffer. Containment writes the three vertices into the caller's buffers and
 * passes them to GeoPointUtils.contains. Conversion rebuilds each vertex through editable points
 * of the source and target datum. Heights are never stored, so height queries give NaN or false.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;

public final class GeoTriplePoint implements GeoMultiPoint {

    /**
     * Computed once at class load and returned by getMemorySize for every instance.
     */
    public static final int MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(GeoTriplePoint.class);

    private final GeoDatum geoDatum;
    private final double x0;
    private final double y0;
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    /**
     * Used only by convert. Each vertex is set with Z 0 on a source-datum point and copied into a
     * target-datum point, whose X and Y are kept. Both editable points are reused, so each vertex
     * must finish its set, copy and read before the next one starts.
     */
    private GeoTriplePoint(final GeoDatum geoDatum, final GeoTriplePoint point) {
        this.geoDatum = geoDatum;
        EditableGeoPoint srcPoint = point.geoDatum.createEditablePoint();
        EditableGeoPoint dstPoint = geoDatum.createEditablePoint();
        srcPoint.setXYZ(point.x0, point.y0, 0);
        dstPoint.copyFrom(srcPoint);
        this.x0 = dstPoint.getX();
        this.y0 = dstPoint.getY();
        srcPoint.setXYZ(point.x1, point.y1, 0);
        dstPoint.copyFrom(srcPoint);
        this.x1 = dstPoint.getX();
        this.y1 = dstPoint.getY();
        srcPoint.setXYZ(point.x2, point.y2, 0);
        dstPoint.copyFrom(srcPoint);
        this.x2 = dstPoint.getX();
        this.y2 = dstPoint.getY();
    }

    /**
     * Rejects a null datum; the order in which the fields are assigned has no effect.
     */
    public GeoTriplePoint(final GeoDatum geoDatum, double x0, double y0, double x1, double y1, double x2, double y2) {
        if (geoDatum == null) {
            throw new IllegalArgumentException("geoDatum == null");
        }
        this.geoDatum = geoDatum;
        this.x0 = x0;
        this.x2 = x2;
        this.x1 = x1;
        this.y0 = y0;
        this.y1 = y1;
        this.y2 = y2;
    }

    @Override
    public GeoMultiPoint swapXY() {
        // Swaps X and Y within each pair and keeps the vertex order.
        return new GeoTriplePoint(geoDatum, y0, x0, y1, x1, y2, x2);
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int size() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public double getX(final int index) {
        // Indexes 0 to 2 select a vertex; any other index throws IllegalArgumentException.
        switch (index) {
            case 0:
                return x0;
            case 1:
                return x1;
            case 2:
                return x2;
        }
        throw new IllegalArgumentException("Invalid index " + index);
    }

    @Override
    public double getY(final int index) {
        switch (index) {
            case 0:
                return y0;
            case 1:
                return y1;
            case 2:
                return y2;
        }
        throw new IllegalArgumentException("Invalid index " + index);
    }

    @Override
    public double getHeight(final int index) {
        // Returns NaN for any index, without checking the index.
        return Double.NaN;
    }

    @Override
    public int getMinByteBufferSize() {
        return 0;
    }

    @Override
    public void readXYs(final float[] bufferXs, final float[] bufferYs, final byte[] byteBuffer) {
        // Narrows each coordinate to float; buffers need length 3 or more.
        bufferXs[0] = (float)x0;
        bufferXs[1] = (float)x1;
        bufferXs[2] = (float)x2;
        bufferYs[0] = (float)y0;
        bufferYs[1] = (float)y1;
        bufferYs[2] = (float)y2;
    }

    @Override
    public void readXs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = x0;
        buffer[1] = x1;
        buffer[2] = x2;
    }

    @Override
    public void readYs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = y0;
        buffer[1] = y1;
        buffer[2] = y2;
    }

    @Override
    public void readHeights(final double[] buffer, final byte[] byteBuffer) {
        // All three slots get NaN, in line with getHeight.
        buffer[0] = Double.NaN;
        buffer[1] = Double.NaN;
        buffer[2] = Double.NaN;
    }

    @Override
    public void readXYs(final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        bufferXs[0] = x0;
        bufferXs[1] = x1;
        bufferXs[2] = x2;
        bufferYs[0] = y0;
        bufferYs[1] = y1;
        bufferYs[2] = y2;
    }

    @Override
    public int getPartCount() {
        return 1;
    }

    @Override
    public double getMinX() {
        // The bounds come from all three vertices, giving the triangle's axis-aligned box.
        return MathUtils.min(x0, x1, x2);
    }

    @Override
    public double getMinY() {
        return MathUtils.min(y0, y1, y2);
    }

    @Override
    public double getMaxX() {
        return MathUtils.max(x0, x1, x2);
    }

    @Override
    public double getMaxY() {
        return MathUtils.max(y0, y1, y2);
    }

    @Override
    public void readPartOffSets(final int[] bufferPartOffSets, final byte[] byteBuffer) {
        // One part beginning at vertex 0, agreeing with getPartCount.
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
    public boolean contains(GeoPoint geoPoint, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        // The datum check is by reference; a point from another instance is rebuilt here from its
        // latitude, longitude and Z before its X and Y are used.
        if (geoPoint.getType() != geoDatum) {
            geoPoint = geoDatum.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }
        return contains(geoPoint.getX(), geoPoint.getY(), partOffSetsBuffer, bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public boolean contains(final double x, final double y, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        // The caller's first three buffer entries are overwritten with the vertices before
        // GeoPointUtils.contains tests them with the arguments 0 and 3; the offsets buffer is not
        // read.
        readXYs(bufferXs, bufferYs, byteBuffer);
        return GeoPointUtils.contains(x, y, bufferXs, bufferYs, 0, 3);
    }

    @Override
    public GeoMultiPoint convert(final GeoDatum geoDatum) {
        // Only the identical datum instance short-circuits to this.
        if (this.geoDatum == geoDatum) {
            return this;
        }
        return new GeoTriplePoint(geoDatum, this);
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

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GeoTriplePoint that = (GeoTriplePoint) o;

        // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0; the datum is compared
        // last, with equals.
        if (Double.compare(that.x0, x0) != 0) {
            return false;
        }
        if (Double.compare(that.x1, x1) != 0) {
            return false;
        }
        if (Double.compare(that.x2, x2) != 0) {
            return false;
        }
        if (Double.compare(that.y0, y0) != 0) {
            return false;
        }
        if (Double.compare(that.y1, y1) != 0) {
            return false;
        }
        if (Double.compare(that.y2, y2) != 0) {
            return false;
        }
        if (!geoDatum.equals(that.geoDatum)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Mixes the datum hash with x0, y0, x1 and y1 in that order, each folded from its 64 bits
        // to 32 by XOR of the halves. Both 0.0 and -0.0 contribute 0L, because -0.0 != +0.0 is
        // false.
        result = geoDatum.hashCode();
        temp = x0 != +0.0d ? Double.doubleToLongBits(x0) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y0 != +0.0d ? Double.doubleToLongBits(y0) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = x1 != +0.0d ? Double.doubleToLongBits(x1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y1 != +0.0d ? Double.doubleToLongBits(y1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

}
