/*
 * Stores a set of polygon cells compactly and rebuilds their outlines on demand. Each vertex and
 * each cell center keeps its x and y as an index into shared tables of coordinate values, split
 * into a high byte array and a low short array that getIndex joins into one 24-bit index. A
 * per-cell start offset marks where a cell's vertices begin in the vertex arrays, and a cell ends
 * where the next one starts, or at the vertex count for the last cell. The constructor validates
 * lengths and drops all-zero high-byte arrays and a height array holding one repeated value, so
 * readers go through getIndex and getZ, which handle those nulls. Polygons come back one at a time
 * into a caller buffer, or in batches of 100 through reused buffers.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoRectangle;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * Immutable after construction apart from the lazily filled hash cache; every grid, line and
 * serialization method throws UnsupportedOperationException.
 */
public class SmallPolygonsGeometry implements Geometry {

    /**
     * Supplies the shallow object size that getMemorySize adds to the sizes of the arrays.
     */
    public static final Clasz<SmallPolygonsGeometry> clasz=Clasz.get(SmallPolygonsGeometry.class);

    /**
     * Drawn once per instance and used by toKey, so the key follows this instance rather than the
     * array contents that equals compares.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Taken from the length of polygonStartLoBits, which has one entry per cell.
     */
    private final int cellCount;
    private final GeoDatum geoDatum;
    /**
     * Table of coordinate values that vertex and center x indices point into; uniqueYs plays the
     * same role for y.
     */
    private final double[] uniqueXs;
    private final double[] uniqueYs;
    /**
     * Upper 8 bits of each vertex x index, one entry per vertex; null when every entry was zero,
     * and the other high-byte arrays follow the same rule.
     */
    private final byte[] vertexXHiBits;
    private final short[] vertexXLoBits;
    /**
     * One entry per cell, holding the index of the cell center's x value in uniqueXs.
     */
    private final byte[] centerXHiBits;
    private final short[] centerXLoBits;
    private final byte[] vertexYHiBits;
    private final short[] vertexYLoBits;
    private final byte[] centerYHiBits;
    private final short[] centerYLoBits;
    /**
     * Per-cell offset of the cell's first vertex in the vertex arrays; offsets must rise from cell
     * to cell for the vertex ranges to be valid.
     */
    private final byte[] polygonStartHiBits;
    private final short[] polygonStartLoBits;
    /**
     * Per-cell center heights, or null when one value applies to all cells and is held in
     * constantCenterHeight.
     */
    private final double[] centerHeights;
    private final double constantCenterHeight;
    /**
     * Per-cell area, returned as-is by getArea.
     */
    private final double[] areas;
    /**
     * Zero means not yet computed; hashCode never stores zero as a real value.
     */
    private int cachedHashCode = 0;

    public SmallPolygonsGeometry(GeoDatum geoDatum, double[] uniqueXs, double[] uniqueYs,
                                 byte[] vertexXHiBits, short[] vertexXLoBits,
                                 byte[] centerXHiBits, short[] centerXLoBits,
                                 byte[] vertexYHiBits, short[] vertexYLoBits,
                                 byte[] centerYHiBits, short[] centerYLoBits,
                                 byte[] polygonStartHiBits, short[] polygonStartLoBits,
                                 double[] centerHeights,
                                 double constantCenterHeight,
                                 double[] areas) {

        // Computed before validation because the length checks below compare the other arrays
        // against these counts; a null array gives -1 here.
        cellCount = polygonStartLoBits == null ? -1 : polygonStartLoBits.length;
        int vertexCount = vertexXLoBits == null ? -1 : vertexXLoBits.length;

        // Every vertex array must hold vertexCount entries and every per-cell array cellCount
        // entries, so one offset or cell number indexes all of them alike.
        Arguments.require.notNullAndNotEmpty(uniqueXs).notNullAndNotEmpty(uniqueYs).notNullAndNotEmpty(polygonStartLoBits)
                .lengthOf(vertexCount, vertexXHiBits).lengthOf(vertexCount, vertexXLoBits)
                .lengthOf(cellCount, centerXHiBits).lengthOf(cellCount, centerXLoBits)
                .lengthOf(vertexCount, vertexYHiBits).lengthOf(vertexCount, vertexYLoBits)
                .lengthOf(cellCount, centerYHiBits).lengthOf(cellCount, centerYLoBits)
                .lengthOf(cellCount, polygonStartHiBits).lengthOf(cellCount, polygonStartLoBits)
                .lengthOf(cellCount, areas);

        // Collapses a uniform height array, for example {2.5, 2.5, 2.5} becomes constant 2.5 with
        // no array; this assigns the parameter, and the field is set once further down.
        if (centerHeights != null && DoubleArrayUtils.count(centerHeights, centerHeights[0]) == centerHeights.length) {
            constantCenterHeight = centerHeights[0];
            centerHeights = null;
        }

        // An all-zero high-byte array adds nothing to any index, so it is dropped to save memory
        // and getIndex then reads only the low short.
        if (ByteArrayUtils.count(centerXHiBits, (byte) 0) == cellCount) centerXHiBits = null;
        if (ByteArrayUtils.count(vertexXHiBits, (byte) 0) == vertexCount) vertexXHiBits = null;
        if (ByteArrayUtils.count(centerYHiBits, (byte) 0) == cellCount) centerYHiBits = null;
        if (ByteArrayUtils.count(vertexYHiBits, (byte) 0) == vertexCount) vertexYHiBits = null;
        if (ByteArrayUtils.count(polygonStartHiBits, (byte) 0) == cellCount) polygonStartHiBits = null;

        this.geoDatum = geoDatum;
        this.uniqueXs = uniqueXs;
        this.uniqueYs = uniqueYs;
        this.vertexXHiBits = vertexXHiBits;
        this.vertexXLoBits = vertexXLoBits;
        this.centerXHiBits = centerXHiBits;
        this.centerXLoBits = centerXLoBits;
        this.vertexYHiBits = vertexYHiBits;
        this.vertexYLoBits = vertexYLoBits;
        this.centerYHiBits = centerYHiBits;
        this.centerYLoBits = centerYLoBits;
        this.polygonStartHiBits = polygonStartHiBits;
        this.polygonStartLoBits = polygonStartLoBits;
        this.centerHeights = centerHeights;
        this.constantCenterHeight = constantCenterHeight;
        this.areas = areas;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.SMALL_POLYGONS;
    }

    @Override
    public int size() {
        return cellCount;
    }

    @Override
    public IndexMap getMask() {
        return null;
    }

    @Override
    public GeoMultiPoint getPolygon(int cell, EditableGeoMultiPoint buf) {
        // Fields are copied to locals once so the repeated index lookups below read locals.
        byte[] polygonStartHiBits = this.polygonStartHiBits;
        short[] polygonStartLoBits = this.polygonStartLoBits;
        byte[] vertexXHiBits = this.vertexXHiBits;
        short[] vertexXLoBits = this.vertexXLoBits;
        byte[] vertexYHiBits = this.vertexYHiBits;
        short[] vertexYLoBits = this.vertexYLoBits;
        double[] uniqueXs = this.uniqueXs;
        double[] uniqueYs = this.uniqueYs;
        // The cell's vertices occupy the range from startIndex up to nextIndex; with starts {0, 2,
        // 5} and 9 vertices, cell 1 spans offsets 2 to 4 and cell 2 spans 5 to 8.
        int startIndex = getIndex(polygonStartHiBits, polygonStartLoBits, cell);
        int nextIndex = cell == cellCount - 1 ? vertexXLoBits.length : getIndex(polygonStartHiBits, polygonStartLoBits, cell + 1);
        // Unlike the batch path, this path gives every point the cell's center height.
        double z = getZ(cell);

        // two vertices are the opposite corners of an axis aligned rectangle
        if (nextIndex - startIndex == 2) {
            double x0 = uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex)];
            double y0 = uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex)];
            double x1 = uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 1)];
            double y1 = uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 1)];
            // Expands the two stored corners into four points in the order (x0,y1), (x1,y1),
            // (x1,y0), (x0,y0).
            buf.setQuadrilateral(geoDatum, x0, y1, x1, y1, x1, y0, x0, y0, z);
        } else {
            // The buffer is cleared and its datum set again because the caller may pass a buffer
            // holding an earlier polygon.
            buf.clear();
            buf.setGeoDatum(geoDatum);
            for (int offset = startIndex; offset < nextIndex; offset++) {
                buf.addPoint(uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, offset)],
                        uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, offset)],
                        z);
            }
        }

        return buf;
    }

    @Override
    public void forEachPolygon(Consumer<GeoMultiPoint[]> consumer) {

        // Create 100 buffers for 100 polygons, reused for each interval
        int bufferSize = 100;
        // The same 100 buffers and the same polygons array are refilled for every batch, so a
        // consumer must finish with the array before accept returns and must not keep references
        // to it or its elements.
        EditableGeoMultiPoint[] pointBuffers = new EditableGeoMultiPoint[bufferSize];
        EditableGeoRectangle[] rectangleBuffers = new EditableGeoRectangle[bufferSize];
        for (int i = 0; i < pointBuffers.length; i++) {
            EditableGeoMultiPoint buf = new EditableGeoMultiPoint(5);
            buf.setGeoDatum(geoDatum);
            pointBuffers[i] = buf;
            rectangleBuffers[i] = new EditableGeoRectangle();
        }

        // Fill and process polygons in intervals
        int i = 0;
        GeoMultiPoint[] polygons = new GeoMultiPoint[bufferSize];
        // Largest multiple of the batch size not above cellCount; with 250 cells limit is 200,
        // giving two full batches and then a final batch of 50.
        int limit = cellCount - cellCount % bufferSize;
        for (; i < limit; i += bufferSize) {
            fillPolygonBuffers(polygons, pointBuffers, rectangleBuffers, i);
            consumer.accept(polygons);
        }

        // When cellCount is an exact multiple of 100, no partial batch remains.
        if (i == cellCount) return;
        // A shorter array is made so the final batch's length equals the number of remaining
        // cells, with no stale entries from the previous batch.
        GeoMultiPoint[] lastPolygons = new GeoMultiPoint[cellCount % bufferSize];
        fillPolygonBuffers(lastPolygons, pointBuffers, rectangleBuffers, i);
        consumer.accept(lastPolygons);
    }

    private void fillPolygonBuffers(GeoMultiPoint[] polygons, EditableGeoMultiPoint[] pointBuffers, EditableGeoRectangle[] rectangleBuffers, int firstCell) {
        byte[] polygonStartHiBits = this.polygonStartHiBits;
        short[] polygonStartLoBits = this.polygonStartLoBits;
        byte[] vertexXHiBits = this.vertexXHiBits;
        short[] vertexXLoBits = this.vertexXLoBits;
        byte[] vertexYHiBits = this.vertexYHiBits;
        short[] vertexYLoBits = this.vertexYLoBits;
        double[] uniqueXs = this.uniqueXs;
        double[] uniqueYs = this.uniqueYs;
        // Only the first start offset is looked up here; each cell's end is then reused as the
        // next cell's start at the bottom of the loop.
        int startIndex = getIndex(polygonStartHiBits, polygonStartLoBits, firstCell);
        int cellCount = this.cellCount;
        for (int i = 0; i < polygons.length; i++) {
            // The final cell of the whole geometry has no next start offset, so it ends at the
            // total vertex count.
            int nextIndex = firstCell + i == cellCount - 1 ? vertexXLoBits.length : getIndex(polygonStartHiBits, polygonStartLoBits, firstCell + i + 1);
            int vertexCount = nextIndex - startIndex;
            // Two vertices are opposite corners of an axis-aligned rectangle, filled into the
            // rectangle buffer; three and four vertices use the fixed-size setters, and any other
            // count goes through the general point loop.
            if (vertexCount == 2) {
                EditableGeoRectangle rect = rectangleBuffers[i];
                fillRectangle(geoDatum, vertexXHiBits, vertexXLoBits, vertexYHiBits, vertexYLoBits, uniqueXs, uniqueYs, startIndex, rect);
                polygons[i] = rect;
            } else if (vertexCount == 3) {
                EditableGeoMultiPoint buf = pointBuffers[i];
                fillTriangle(geoDatum, vertexXHiBits, vertexXLoBits, vertexYHiBits, vertexYLoBits, uniqueXs, uniqueYs, startIndex, buf);
                polygons[i] = buf;
            } else if (vertexCount == 4) {
                EditableGeoMultiPoint buf = pointBuffers[i];
                fillQuadrilateral(geoDatum, vertexXHiBits, vertexXLoBits, vertexYHiBits, vertexYLoBits, uniqueXs, uniqueYs, startIndex, buf);
                polygons[i] = buf;
            } else {
                EditableGeoMultiPoint buf = pointBuffers[i];
                fillPolygon(vertexXHiBits, vertexXLoBits, vertexYHiBits, vertexYLoBits, uniqueXs, uniqueYs, startIndex, nextIndex, buf);
                polygons[i] = buf;
            }

            // Carries this cell's end offset forward as the next cell's start.
            startIndex = nextIndex;
        }
    }

    private static void fillRectangle(GeoDatum geoDatum, byte[] vertexXHiBits, short[] vertexXLoBits, byte[] vertexYHiBits, short[] vertexYLoBits, double[] uniqueXs, double[] uniqueYs, int startIndex, EditableGeoRectangle rect) {
        // Takes the two corners as x0, x1, y0, y1, not as x-y pairs.
        rect.set(geoDatum,
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 1)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 1)]);
    }

    private static void fillTriangle(GeoDatum geoDatum, byte[] vertexXHiBits, short[] vertexXLoBits, byte[] vertexYHiBits, short[] vertexYLoBits, double[] uniqueXs, double[] uniqueYs, int startIndex, EditableGeoMultiPoint buf) {
        // The three vertices are passed as x-y pairs with height 0.
        buf.setTriangle(geoDatum,
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 1)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 1)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 2)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 2)],
                0);
    }

    private static void fillQuadrilateral(GeoDatum geoDatum, byte[] vertexXHiBits, short[] vertexXLoBits, byte[] vertexYHiBits, short[] vertexYLoBits, double[] uniqueXs, double[] uniqueYs, int startIndex, EditableGeoMultiPoint buf) {
        buf.setQuadrilateral(geoDatum,
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 1)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 1)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 2)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 2)],
                uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, startIndex + 3)],
                uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, startIndex + 3)],
                0);
    }

    private static void fillPolygon(byte[] vertexXHiBits, short[] vertexXLoBits, byte[] vertexYHiBits, short[] vertexYLoBits, double[] uniqueXs, double[] uniqueYs, int startIndex, int nextIndex, EditableGeoMultiPoint buf) {
        // Clears the buffer so points from its use in an earlier batch are not kept; points are
        // added with height 0.
        buf.clear();
        for (int offset = startIndex; offset < nextIndex; offset++) {
            buf.addPoint(uniqueXs[getIndex(vertexXHiBits, vertexXLoBits, offset)],
                    uniqueYs[getIndex(vertexYHiBits, vertexYLoBits, offset)],
                    0);
        }
    }

    @Override
    public String getLabel(int cell) {
        return null;
    }

    @Override
    public int indexOfLabel(String label) {
        return -1;
    }

    @Override
    public GeoPoint getPoint(int cell) {
        // Without stored centers no point can be formed.
        if (centerXLoBits == null) return null;
        return geoDatum.createXYZ(getX(cell), getY(cell), getZ(cell));
    }

    @Override
    public double getX(int cell) {
        short[] centerXLoBits = this.centerXLoBits;
        if (centerXLoBits == null) return Double.NaN;
        // Looks up the center's x index and reads the value from the shared table; NaN when
        // centers are absent.
        return uniqueXs[getIndex(centerXHiBits, centerXLoBits, cell)];
    }

    @Override
    public double getY(int cell) {
        short[] centerYLoBits = this.centerYLoBits;
        if (centerYLoBits == null) return Double.NaN;
        return uniqueYs[getIndex(centerYHiBits, centerYLoBits, cell)];
    }

    @Override
    public double getZ(int cell) {
        double[] centerHeights = this.centerHeights;
        // A null array means the constructor found all heights equal, so the single stored value
        // answers for every cell.
        if (centerHeights == null) return constantCenterHeight;
        return centerHeights[cell];
    }

    @Override
    public double getBottomZ(int cell) {
        return Double.NaN;
    }

    @Override
    public double getTopZ(int cell) {
        return Double.NaN;
    }

    @Override
    public double getArea(int cell) {
        double[] areas = this.areas;
        // A null area array yields NaN for every cell.
        if (areas == null) return Double.NaN;
        return areas[cell];
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    @Override
    public int indexOfClosestPoint(GeoPoint point) {
        double[] uniqueXs = this.uniqueXs;
        double[] uniqueYs = this.uniqueYs;
        byte[] centerXHiBits = this.centerXHiBits;
        short[] centerXLoBits = this.centerXLoBits;
        byte[] centerYHiBits = this.centerYHiBits;
        short[] centerYLoBits = this.centerYLoBits;
        // The query point is converted into this geometry's datum so its coordinates compare
        // directly with the stored values.
        GeoPoint p = GeoPointUtils.ensureGeoDatum(point, geoDatum);
        double x = p.getX();
        double y = p.getY();
        // Returns -1 when centers are absent; otherwise the result is a matching center, not the
        // nearest one.
        if (centerXLoBits == null || centerYLoBits == null) return -1;
        // Exact matches are searched first so an exact hit wins over an earlier cell that is only
        // within tolerance.
        for (int i = 0; i < centerYLoBits.length; i++) {
            int xIndex = getIndex(centerXHiBits, centerXLoBits, i);
            int yIndex = getIndex(centerYHiBits, centerYLoBits, i);
            if (uniqueXs[xIndex] == x && uniqueYs[yIndex] == y) {
                return i;
            }
        }
        // Second pass accepts a center whose x and y each lie within 1e-6 of the query; returns -1
        // if none does.
        for (int i = 0; i < centerYLoBits.length; i++) {
            int xIndex = getIndex(centerXHiBits, centerXLoBits, i);
            int yIndex = getIndex(centerYHiBits, centerYLoBits, i);
            if (MathUtils.equals(uniqueXs[xIndex], x, 1e-6) && MathUtils.equals(uniqueYs[yIndex], y, 1e-6)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void marshal(DataOutput out) throws IOException {
        // This geometry has no binary form, so writing it fails.
        throw new UnsupportedOperationException("Not supported for small polygons geometry");
    }

    @Override
    public GeoMultiPoint getLine(int cell) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getChainage(int cell) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoMultiPoint getRowSeparator(int row, EditableGeoMultiPoint buf) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoMultiPoint getColumnSeparator(int col, EditableGeoMultiPoint buf) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getColumnWidth(int col) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getRowHeight(int row) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public int indexOfColRow(int col, int row) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getRow(double y) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public double getCol(double x) {
        throw new UnsupportedOperationException("Not supported for polygons geometry");
    }

    @Override
    public boolean equals(Object o) {
        // Same-class check means a subclass instance never equals this one.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SmallPolygonsGeometry that = (SmallPolygonsGeometry) o;
        
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // bit-based hash below.
        if (Double.compare(that.constantCenterHeight, constantCenterHeight) != 0) return false;
        // cellCount is not compared because it follows from polygonStartLoBits, which is compared;
        // arrays nulled by the constructor compare equal only to null.
        if (!geoDatum.equals(that.geoDatum)) return false;
        if (!Arrays.equals(uniqueXs, that.uniqueXs)) return false;
        if (!Arrays.equals(uniqueYs, that.uniqueYs)) return false;
        if (!Arrays.equals(vertexXHiBits, that.vertexXHiBits)) return false;
        if (!Arrays.equals(vertexXLoBits, that.vertexXLoBits)) return false;
        if (!Arrays.equals(centerXHiBits, that.centerXHiBits)) return false;
        if (!Arrays.equals(centerXLoBits, that.centerXLoBits)) return false;
        if (!Arrays.equals(vertexYHiBits, that.vertexYHiBits)) return false;
        if (!Arrays.equals(vertexYLoBits, that.vertexYLoBits)) return false;
        if (!Arrays.equals(centerYHiBits, that.centerYHiBits)) return false;
        if (!Arrays.equals(centerYLoBits, that.centerYLoBits)) return false;
        if (!Arrays.equals(polygonStartHiBits, that.polygonStartHiBits)) return false;
        if (!Arrays.equals(polygonStartLoBits, that.polygonStartLoBits)) return false;
        if (!Arrays.equals(centerHeights, that.centerHeights)) return false;
        return  Arrays.equals(areas, that.areas);
    }

    @Override
    public int hashCode() {
        // Returns the cached value when present; a repeated computation gives the same result, so
        // computing it twice is harmless.
        int result = cachedHashCode;
        if (result != 0) return result;
        result = geoDatum.hashCode();
        result = 31 * result + Arrays.hashCode(uniqueXs);
        result = 31 * result + Arrays.hashCode(uniqueYs);
        result = 31 * result + Arrays.hashCode(vertexXHiBits);
        result = 31 * result + Arrays.hashCode(vertexXLoBits);
        result = 31 * result + Arrays.hashCode(centerXHiBits);
        result = 31 * result + Arrays.hashCode(centerXLoBits);
        result = 31 * result + Arrays.hashCode(vertexYHiBits);
        result = 31 * result + Arrays.hashCode(vertexYLoBits);
        result = 31 * result + Arrays.hashCode(centerYHiBits);
        result = 31 * result + Arrays.hashCode(centerYLoBits);
        result = 31 * result + Arrays.hashCode(polygonStartHiBits);
        result = 31 * result + Arrays.hashCode(polygonStartLoBits);
        result = 31 * result + Arrays.hashCode(centerHeights);
        long temp;
        temp = Double.doubleToLongBits(constantCenterHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + Arrays.hashCode(areas);
        // Zero is reserved to mean not computed, so a real hash of zero is stored as 1.
        if (result == 0) result = 1;
        return cachedHashCode = result;
    }

    @Override
    public long getMemorySize() {
        // Adds the shallow object size to the size of each array; arrays nulled by the constructor
        // contribute whatever sizeOf returns for null.
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(uniqueXs)
                + MemorySizeUtils.sizeOf(uniqueYs)
                + MemorySizeUtils.sizeOf(vertexXHiBits)
                + MemorySizeUtils.sizeOf(vertexXLoBits)
                + MemorySizeUtils.sizeOf(centerXHiBits)
                + MemorySizeUtils.sizeOf(centerXLoBits)
                + MemorySizeUtils.sizeOf(vertexYHiBits)
                + MemorySizeUtils.sizeOf(vertexYLoBits)
                + MemorySizeUtils.sizeOf(centerYHiBits)
                + MemorySizeUtils.sizeOf(centerYLoBits)
                + MemorySizeUtils.sizeOf(polygonStartHiBits)
                + MemorySizeUtils.sizeOf(polygonStartLoBits)
                + MemorySizeUtils.sizeOf(centerHeights)
                + MemorySizeUtils.sizeOf(areas);
    }

    @Override
    public String toString() {
        return "Small polygons " + cellCount;
    }

    /**
     * Joins an unsigned high byte and an unsigned low short into an index up to 16777215; for
     * example, high 1 and low 2 give 65538, a low short of -1 reads as 65535, and with no high
     * array -1 still reads as 65535.
     */
    private static int getIndex(byte[] hiBits, short[] loBits, int index) {
        return hiBits == null
                ? loBits[index] & 0xffff
                : (hiBits[index] & 0xff) << 16 | loBits[index] & 0xffff;
    }

    @Override
    public Key toKey() {
        // Built from the per-instance value, so two separately built geometries with equal
        // contents still give keys from different values.
        return new IdentityKey(identityKey);
    }
}
