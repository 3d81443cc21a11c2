/*
 * Stores a fixed set of scattered points compactly for lookup by cell index. Each point's X and Y
 * are indices into shared arrays of distinct coordinate values, held as an unsigned 16-bit low
 * part plus an optional 8-bit high part and joined by getIndex. getX, getY, getPoint and
 * indexOfClosestPoint all decode through getIndex, while getZ reads either a per-point height
 * array or one constant height. All state is fixed at construction; only the hash code is filled
 * in lazily. Polygon, grid, line, area and marshal operations throw UnsupportedOperationException,
 * and masks, labels and bottom/top heights are absent.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * A special geometry for small number of scattered points in memory.
 * This geometry is not editable and does not provide GeoShape access.
 */
public class SmallPointsGeometry implements Geometry
{
    public static final Clasz<SmallPointsGeometry> clasz = Clasz.get(SmallPointsGeometry.class);
    /**
     * Key value taken once at construction; toKey wraps it, so the key belongs to this instance
     * and does not follow the array contents that equals compares.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Number of points, taken from the X low-bits length; it is -1 when those low bits are null,
     * and size() then returns -1.
     */
    private final int cellCount;

    /** Scattered points geo datum. */
    private final GeoDatum geoDatum;

    /** Unique X values of scattered points. */
    private final double[] uniqueXs;
    /** Unique Y values of scattered points. */
    private final double[] uniqueYs;

    /** Center X indices hi bits. */
    private final byte[] centerXHiBits;
    /** Center X indices lo bits. */
    private final short[] centerXLoBits;

    /** Center Y indices hi bits. */
    private final byte[] centerYHiBits;
    /** Center Y indices lo bits. */
    private final short[] centerYLoBits;

    /** Scattered points cell center heights. */
    private final double[] centerHeights;

    /**
     * Height returned by getZ for every point when centerHeights is null, either because the
     * caller passed none or because the constructor found all heights equal.
     */
    private final double constantCenterHeight;

    /**
     * Zero means not yet computed; hashCode stores 1 instead of a computed 0, so the cache still
     * counts as filled.
     */
    private int cachedHashCode=0;

    public SmallPointsGeometry(final GeoDatum geoDatum,
                               final double[] uniqueXs,
                               final double[] uniqueYs,
                               final byte[] centerXHiBits,
                               final short[] centerXLoBits,
                               final byte[] centerYHiBits,
                               final short[] centerYLoBits,
                               double[] centerHeights,
                               double constantCenterHeight)
    {
        // The X low-bits length sets the expected length of all four index arrays checked below.
        cellCount = centerXLoBits == null ? -1 : centerXLoBits.length;
        // A high-bits array is accepted only when there are more than 65536 distinct values on
        // that axis, since 16 unsigned low bits already reach index 65535.
        Arguments.require
                .notNullAndNotEmpty(uniqueXs).notNullAndNotEmpty(uniqueYs)
                .lengthOf(cellCount, centerXHiBits).lengthOf(cellCount, centerXLoBits)
                .lengthOf(cellCount, centerYHiBits).lengthOf(cellCount, centerYLoBits)
                .isTrue(centerXHiBits == null || uniqueXs.length > 65536)
                .isTrue(centerYHiBits == null || uniqueYs.length > 65536);

        // When every height equals the first, e.g. {2.5, 2.5, 2.5}, the array is dropped and 2.5
        // becomes the constant height, overriding the constantCenterHeight argument; an empty
        // array is left as it is.
        if(centerHeights!=null && centerHeights.length>0 && DoubleArrayUtils.count(centerHeights,centerHeights[0])==centerHeights.length){
           constantCenterHeight=centerHeights[0];
           centerHeights=null;
        }

        this.geoDatum = geoDatum;
        this.uniqueXs = ObjectUtils.unsafe(uniqueXs);
        this.uniqueYs = ObjectUtils.unsafe(uniqueYs);
        this.centerXHiBits = ObjectUtils.unsafe(centerXHiBits);
        this.centerXLoBits = ObjectUtils.unsafe(centerXLoBits);
        this.centerYHiBits = ObjectUtils.unsafe(centerYHiBits);
        this.centerYLoBits = ObjectUtils.unsafe(centerYLoBits);
        this.centerHeights = ObjectUtils.unsafe(centerHeights);
        this.constantCenterHeight=constantCenterHeight;
    }

    @Override
    public GeometryType getType()
    {
        return GeometryType.SMALL_POINTS;
    }

    @Override
    public int size()
    {
        return cellCount;
    }

    @Override
    public IndexMap getMask()
    {
        return null;
    }

    @Override
    public GeoMultiPoint getPolygon(int index, EditableGeoMultiPoint polygon)
    {
        // Points have no outline, so this and the other shape and grid queries below throw.
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public void forEachPolygon(final Consumer<GeoMultiPoint[]> consumer)
    {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }

    @Override
    public String getLabel(int index)
    {
        return null;
    }

    @Override
    public int indexOfLabel(String label)
    {
        return -1;
    }

    @Override
    public GeoPoint getPoint(int index)
    {
        // Only the X low bits are checked; the point is built from the decoded X and Y and the
        // height from getZ.
        if (centerXLoBits == null) return null;
        return geoDatum.createXYZ(getX(index), getY(index), getZ(index));
    }

    @Override
    public double getX(int index)
    {
        final short[] centerXLoBits = this.centerXLoBits;
        if (centerXLoBits == null) return Double.NaN;
        // The stored value is an index into uniqueXs, not a coordinate; NaN is returned when no
        // indices exist.
        return uniqueXs[getIndex(centerXHiBits, centerXLoBits, index)];
    }

    @Override
    public double getY(int index)
    {
        final short[] centerYLoBits = this.centerYLoBits;
        if (centerYLoBits == null) return Double.NaN;
        return uniqueYs[getIndex(centerYHiBits, centerYLoBits, index)];
    }

    @Override
    public double getZ(int index)
    {
        final double[] centerHeights = this.centerHeights;
        // Null heights mean every point shares constantCenterHeight.
        if(centerHeights==null) return constantCenterHeight;
        return centerHeights[index];
    }

    @Override
    public double getBottomZ(int index)
    {
        return Double.NaN;
    }

    @Override
    public double getTopZ(int index)
    {
        return Double.NaN;
    }

    @Override
    public double getArea(int index)
    {
        throw new UnsupportedOperationException("Not supported for points geometry");
    }


    @Override
    public GeoDatum getGeoDatum()
    {
        return geoDatum;
    }

    @Override
    public int indexOfClosestPoint(GeoPoint point)
    {
        final double[] uniqueXs = this.uniqueXs;
        final double[] uniqueYs = this.uniqueYs;
        final byte[] centerXHiBits = this.centerXHiBits;
        final short[] centerXLoBits = this.centerXLoBits;
        final byte[] centerYHiBits = this.centerYHiBits;
        final short[] centerYLoBits = this.centerYLoBits;

        // The query point is moved into this geometry's datum first, so its X and Y compare
        // directly with the stored values.
        point = GeoPointUtils.ensureGeoDatum(point,geoDatum);
        final double pointX = point.getX();
        final double pointY = point.getY();

        if (centerXLoBits == null || centerYLoBits == null) return -1;
        // The first pass looks for an exact match so that it wins over an earlier point that is
        // only within tolerance; e.g. with point 0 at x 1.0000005 and point 1 at x 1.0 (same y), a
        // query at 1.0 returns 1, not 0.
        for (int i = 0; i < centerYLoBits.length; i++)
        {
            final int xi = getIndex(centerXHiBits, centerXLoBits, i);
            final int yi = getIndex(centerYHiBits, centerYLoBits, i);

            if (uniqueXs[xi] == pointX && uniqueYs[yi] == pointY) return i;
        }
        // The second pass accepts the first point within 1.0e-6 on both axes; no nearest-distance
        // search is made, so a query far from every point yields -1.
        for (int i = 0; i < centerYLoBits.length; i++)
        {
            final int xi = getIndex(centerXHiBits, centerXLoBits, i);
            final int yi = getIndex(centerYHiBits, centerYLoBits, i);

            if (MathUtils.equals(uniqueXs[xi], pointX, 1.0e-6) && MathUtils.equals(uniqueYs[yi], pointY, 1.0e-6))
                return i;
        }
        return -1;
    }

    @Override
    public void marshal(final DataOutput out) throws IOException
    {
        throw new UnsupportedOperationException("Not supported for small polygons geometry");
    }

    @Override
    public GeoMultiPoint getLine(final int index)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getChainage(final int index)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoMultiPoint getRowSeparator(int index, EditableGeoMultiPoint line)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoMultiPoint getColumnSeparator(int index, EditableGeoMultiPoint line)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getNorthWest()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getSouthEast()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellWidth()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellHeight()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getColumnWidth(int col)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getRowHeight(int row)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getRows()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getCols()
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int indexOfColRow(int col, int row)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getRow(double y)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCol(double x)
    {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        SmallPointsGeometry that = (SmallPointsGeometry) object;

        // The scalar height is compared first as the cheapest check; arrays are compared by
        // content, and a null array only equals another null.
        if (Double.compare(that.constantCenterHeight, constantCenterHeight) != 0) return false;
        if (!geoDatum.equals(that.geoDatum)) return false;
        if (!Arrays.equals(uniqueXs, that.uniqueXs)) return false;
        if (!Arrays.equals(uniqueYs, that.uniqueYs)) return false;
        if (!Arrays.equals(centerXHiBits, that.centerXHiBits)) return false;
        if (!Arrays.equals(centerXLoBits, that.centerXLoBits)) return false;
        if (!Arrays.equals(centerYHiBits, that.centerYHiBits)) return false;
        if (!Arrays.equals(centerYLoBits, that.centerYLoBits)) return false;
        return Arrays.equals(centerHeights, that.centerHeights);
    }

    @Override
    public int hashCode()
    {
        int result = cachedHashCode;
        if(result!=0) return result;
        // Combines the datum hash and each array's content hash with the usual factor 31, then
        // folds in the constant height's bits, covering the same fields equals compares.
        result = 31*(31*(31*(31*(31*(31*(31*geoDatum.hashCode()+
                Arrays.hashCode(uniqueXs))+
                Arrays.hashCode(uniqueYs))+
                Arrays.hashCode(centerXHiBits))+
                Arrays.hashCode(centerXLoBits))+
                Arrays.hashCode(centerYHiBits))+
                Arrays.hashCode(centerYLoBits))+
                Arrays.hashCode(centerHeights);
        long temp = Double.doubleToLongBits(constantCenterHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        cachedHashCode=result==0 ? 1 : result;
        return cachedHashCode;
    }

    @Override
    public long getMemorySize()
    {
        // Sums the shallow object size and the array sizes; the datum is not counted.
        return clasz.getShallowMemorySize() +
               MemorySizeUtils.sizeOf(uniqueXs) +
               MemorySizeUtils.sizeOf(uniqueYs) +
               MemorySizeUtils.sizeOf(centerXHiBits) +
               MemorySizeUtils.sizeOf(centerXLoBits) +
               MemorySizeUtils.sizeOf(centerYHiBits) +
               MemorySizeUtils.sizeOf(centerYLoBits) +
               MemorySizeUtils.sizeOf(centerHeights);
    }

    @Override
    public String toString()
    {
        return "Small polygons " + cellCount;
    }

    /**
     * Decodes a stored index: the low short is read unsigned, and the high byte, when present,
     * supplies bits 16 to 23. For example high 1 and low (short) 5 give 65536 + 5 = 65541, and low
     * (short) -1 with no high bits gives 65535.
     */
    private static int getIndex(final byte[] indexHiBits, final short[] indexLoBits, final int i)
    {
        if (indexHiBits == null) return indexLoBits[i] & 0xFFFF;
        return ((indexHiBits[i] & 0xFF) << 16) + (indexLoBits[i] & 0xFFFF);
    }

    @Override
    public Key toKey()
    {
        return new IdentityKey(identityKey);
    }
}
