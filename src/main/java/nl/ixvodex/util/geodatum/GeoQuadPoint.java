/*
 * Holds exactly four planar coordinate pairs in one GeoDatum as an immutable single-part
 * GeoMultiPoint, storing each coordinate as a float. Every read method copies the four pairs into
 * caller-supplied arrays at indexes 0 to 3 and ignores the byte buffer, which is why
 * getMinByteBufferSize reports 0. Containment writes the four vertices into the caller's buffers
 * and hands them to GeoPointUtils.contains. Conversion to another datum passes each vertex through
 * a pair of EditableGeoPoint instances into a new instance. No heights are stored, so every height
 * query yields NaN or false.
 */
package nl.ixvodex.util.geodatum;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;

public final class GeoQuadPoint implements GeoMultiPoint {

    /**
     * Computed once when the class loads and returned unchanged by getMemorySize for every
     * instance.
     */
    public static final int MEMORY_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(GeoQuadPoint.class);

    private final GeoDatum geoDatum;
    /**
     * Coordinates are kept as float: constructors narrow the doubles they get and getters widen
     * them back, so 0.1 passed in comes back as 0.10000000149011612.
     */
    private final float x0;
    private final float x1;
    private final float x2;
    private final float x3;
    private final float y0;
    private final float y1;
    private final float y2;
    private final float y3;

    /**
     * Used only by convert. Each vertex is set with Z 0 on a point of the source datum, copied
     * into a point of the target datum, and the resulting X and Y are narrowed to float. The two
     * editable points are reused for all four vertices, so each vertex must finish its set, copy
     * and read before the next one starts.
     */
    private GeoQuadPoint(final GeoDatum geoDatum, final GeoQuadPoint point) {
        this.geoDatum = geoDatum;
        EditableGeoPoint srcPoint = point.geoDatum.createEditablePoint();
        EditableGeoPoint dstPoint = geoDatum.createEditablePoint();
        srcPoint.setXYZ(point.x0, point.y0, 0);
        dstPoint.copyFrom(srcPoint);
        this.x0 = (float)dstPoint.getX();
        this.y0 = (float)dstPoint.getY();
        srcPoint.setXYZ(point.x1, point.y1, 0);
        dstPoint.copyFrom(srcPoint);
        this.x1 = (float)dstPoint.getX();
        this.y1 = (float)dstPoint.getY();
        srcPoint.setXYZ(point.x2, point.y2, 0);
        dstPoint.copyFrom(srcPoint);
        this.x2 = (float)dstPoint.getX();
        this.y2 = (float)dstPoint.getY();
        srcPoint.setXYZ(point.x3, point.y3, 0);
        dstPoint.copyFrom(srcPoint);
        this.x3 = (float)dstPoint.getX();
        this.y3 = (float)dstPoint.getY();
    }

    /**
     * A null datum is rejected with IllegalArgumentException; the coordinates get no range check
     * and are narrowed to float as stored.
     */
    public GeoQuadPoint(final GeoDatum geoDatum, double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
        if (geoDatum == null) {
            throw new IllegalArgumentException("geoDatum == null");
        }
        this.geoDatum = geoDatum;
        this.x0 = (float)x0;
        this.x1 = (float)x1;
        this.x2 = (float)x2;
        this.x3 = (float)x3;
        this.y0 = (float)y0;
        this.y1 = (float)y1;
        this.y2 = (float)y2;
        this.y3 = (float)y3;
    }

    @Override
    public GeoMultiPoint swapXY() {
        // Swaps each pair but keeps the vertex order; values already held as float widen to double
        // and narrow back without change.
        return new GeoQuadPoint(geoDatum, y0, x0, y1, x1, y2, x2, y3, x3);
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int size() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public double getX(final int index) {
        // Indexes 0 to 3 select a vertex; any other index falls out of the switch and throws
        // IllegalArgumentException.
        switch (index) {
            case 0:
                return x0;
            case 1:
                return x1;
            case 2:
                return x2;
            case 3:
                return x3;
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
            case 3:
                return y3;
        }
        throw new IllegalArgumentException("Invalid index " + index);
    }

    @Override
    public double getHeight(final int index) {
        // No heights are stored, so this returns NaN for any index without checking it.
        return Double.NaN;
    }

    @Override
    public int getMinByteBufferSize() {
        // Zero because none of the read methods use the byte buffer they are given.
        return 0;
    }

    @Override
    public void readXYs(final float[] bufferXs, final float[] bufferYs, final byte[] byteBuffer) {
        // Both arrays need length 4 or more, or the writes throw ArrayIndexOutOfBoundsException;
        // entries from index 4 on are left untouched.
        bufferXs[0] = x0;
        bufferXs[1] = x1;
        bufferXs[2] = x2;
        bufferXs[3] = x3;
        bufferYs[0] = y0;
        bufferYs[1] = y1;
        bufferYs[2] = y2;
        bufferYs[3] = y3;
    }

    @Override
    public void readXs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = x0;
        buffer[1] = x1;
        buffer[2] = x2;
        buffer[3] = x3;
    }

    @Override
    public void readYs(final double[] buffer, final byte[] byteBuffer) {
        buffer[0] = y0;
        buffer[1] = y1;
        buffer[2] = y2;
        buffer[3] = y3;
    }

    @Override
    public void readHeights(final double[] buffer, final byte[] byteBuffer) {
        // Fills the four slots with NaN, matching getHeight and getConstantHeight.
        buffer[0] = Double.NaN;
        buffer[1] = Double.NaN;
        buffer[2] = Double.NaN;
        buffer[3] = Double.NaN;
    }

    @Override
    public void readXYs(final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        bufferXs[0] = x0;
        bufferXs[1] = x1;
        bufferXs[2] = x2;
        bufferXs[3] = x3;
        bufferYs[0] = y0;
        bufferYs[1] = y1;
        bufferYs[2] = y2;
        bufferYs[3] = y3;
    }

    @Override
    public int getPartCount() {
        return 1;
    }

    @Override
    public double getMinX() {
        // The bounds scan all four stored values, so for any vertex order they give the
        // axis-aligned box around the quad.
        return MathUtils.min(x0, x1, x2, x3);
    }

    @Override
    public double getMinY() {
        return MathUtils.min(y0, y1, y2, y3);
    }

    @Override
    public double getMaxX() {
        return MathUtils.max(x0, x1, x2, x3);
    }

    @Override
    public double getMaxY() {
        return MathUtils.max(y0, y1, y2, y3);
    }

    @Override
    public void readPartOffSets(final int[] bufferPartOffSets, final byte[] byteBuffer) {
        // The one part starts at vertex 0, which agrees with getPartCount returning 1.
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
        // The datum check is by reference. A point from any other datum instance is rebuilt in
        // this datum from its latitude, longitude and Z, so the X and Y tested share this quad's
        // coordinate system.
        if (geoPoint.getType() != geoDatum) {
            geoPoint = geoDatum.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }
        return contains(geoPoint.getX(), geoPoint.getY(), partOffSetsBuffer, bufferXs, bufferYs, byteBuffer);
    }

    @Override
    public boolean contains(final double x, final double y, final int[] partOffSetsBuffer, final double[] bufferXs, final double[] bufferYs, final byte[] byteBuffer) {
        // Overwrites the caller's first four buffer entries with the vertices, then asks
        // GeoPointUtils.contains about exactly those entries via the arguments 0 and 4; the
        // offsets buffer is never used.
        readXYs(bufferXs, bufferYs, byteBuffer);
        return GeoPointUtils.contains(x, y, bufferXs, bufferYs, 0, 4);
    }

    @Override
    public GeoMultiPoint convert(final GeoDatum geoDatum) {
        // Returns this only for the same datum instance; an equal but distinct datum still goes
        // through the converting constructor.
        if (this.geoDatum == geoDatum) {
            return this;
        }
        return new GeoQuadPoint(geoDatum, this);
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

        final GeoQuadPoint that = (GeoQuadPoint) o;

        // Double.compare on the widened floats treats NaN as equal to NaN and 0.0 as different
        // from -0.0, unlike ==; the datum is compared last, with equals.
        if (Double.compare(that.x0, x0) != 0) {
            return false;
        }
        if (Double.compare(that.x1, x1) != 0) {
            return false;
        }
        if (Double.compare(that.x2, x2) != 0) {
            return false;
        }
        if (Double.compare(that.x3, x3) != 0) {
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
        if (Double.compare(that.y3, y3) != 0) {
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
        result = geoDatum.hashCode();
        // Starts from the datum hash, then folds in each coordinate in the order x0 to x3, y0 to
        // y3, XOR-ing the upper and lower 32 bits of its double bits. For example, 1.0 has bits
        // 0x3FF0000000000000 and folds to 0x3FF00000. Both 0.0 and -0.0 hash as 0L, because -0.0
        // != +0.0 is false; equals still tells them apart, so this only makes unequal quads
        // collide.
        temp = x0 != +0.0d ? Double.doubleToLongBits(x0) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = x1 != +0.0d ? Double.doubleToLongBits(x1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = x2 != +0.0d ? Double.doubleToLongBits(x2) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = x3 != +0.0d ? Double.doubleToLongBits(x3) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y0 != +0.0d ? Double.doubleToLongBits(y0) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y1 != +0.0d ? Double.doubleToLongBits(y1) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y2 != +0.0d ? Double.doubleToLongBits(y2) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = y3 != +0.0d ? Double.doubleToLongBits(y3) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Reports only the vertex count, not the coordinates or the datum.
        return "4 points";
    }

}
