/*
 * Holds parallel arrays in which cell i is line i, with center i as its point, optional length i
 * as its chainage and optional label i. The constructor checks only that lines exist and that
 * centers match them in length. It keeps the line, center and length arrays as given, so later
 * changes to them show through. Per-cell accessors index the arrays directly. Every operation that
 * needs point lookup, index maps, grid shape, bounds or marshalling throws
 * UnsupportedOperationException. The class also reports its approximate memory footprint.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Several lines, one per cell: the border of a cell is its line and its center the point that stands
 * for the line (e.g. a location's point). Labels may be null.
 */
public class LinesGeometry implements Geometry, MemorySizeProvider {
    private static final ThreadLocalTempBuffers threadLocalTempBuffers = new ThreadLocalTempBuffers(1);

    private final GeoMultiPoint[] lines;
    private final GeoPoint[] centers;
    private final double[] lengths;
    private final IndexedList<String> labels;

    /**
     * lengths (may be null) are the lengths of the lines when known.
     */
    public LinesGeometry(GeoMultiPoint[] lines, GeoPoint[] centers, double[] lengths, String[] labels) {
        if (lines == null) throw new IllegalArgumentException("lines == null");
        // The cell count is taken from lines, so centers must have one entry per line; for
        // example, 3 lines need 3 centers, and any of those may be null.
        if (centers == null || centers.length != lines.length) throw new IllegalArgumentException("centers do not match lines");
        this.lines = lines;
        this.centers = centers;
        this.lengths = lengths;
        // The label array is wrapped in an IndexedList once, here; null stays null and is what
        // getLabels returns.
        this.labels = labels == null ? null : new IndexedList<>(labels);
    }

    @Override
    public GeometryType getType() {
        return GeometryType.LINES;
    }

    @Override
    public int getCellCount() {
        return lines.length;
    }

    @Override
    public GeoDatum getGeoDatum() {
        // The datum of the first line stands for all lines; an empty geometry reports WGS 1984
        // instead.
        return lines.length == 0 ? GeoDatum.WGS_1984 : lines[0].getGeoDatum();
    }

    @Override
    public GeoPoint getFirstCellCenter() {
        // null for zero cells, and also when the first center itself is null.
        return centers.length == 0 ? null : centers[0];
    }

    @Override
    public boolean isElevationAvailable() {
        // Scans the centers and stops at the first non-null one with z. Null centers are skipped,
        // and having no centers gives false.
        for (GeoPoint center : centers) {
            if (center != null && center.isZAvailable()) return true;
        }
        return false;
    }

    @Override
    public GeoPoint getCellCenter(int cellIndex) {
        // Index checks come from the array: an index outside 0 to cell count minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return centers[cellIndex];
    }

    @Override
    public double getCellCenterX(int cellIndex) {
        // A null center gives NaN rather than failing, and the same holds for Y and height below.
        return centers[cellIndex] == null ? Double.NaN : centers[cellIndex].getX();
    }

    @Override
    public double getCellCenterY(int cellIndex) {
        return centers[cellIndex] == null ? Double.NaN : centers[cellIndex].getY();
    }

    @Override
    public double getCellCenterHeight(int cellIndex) {
        return centers[cellIndex] == null ? Double.NaN : centers[cellIndex].getZ();
    }

    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        return lines[cellIndex];
    }

    @Override
    public double getCellArea(int cellIndex) {
        // Lines enclose no area, so this answers 0 for any index, without an index check.
        return 0d;
    }

    /**
     * The length of the line when it was given, else NaN.
     */
    @Override
    public double getChainage(int cellIndex) {
        return lengths == null ? Double.NaN : lengths[cellIndex];
    }

    @Override
    public int getCellIndex(GeoPoint point) {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public IndexMap getClosestDistanceIndexMap(Geometry source, double maxDistance) {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public IndexMap getInverseDistanceIndexMap(Geometry source, int minNumNeighbours, double maxDistance, double maxDistanceReducePower) {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public IndexMap getPolygonIndexMap(Geometry source) {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public int getCellIndex(int col, int row) {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public IndexedList<String> getLabels() {
        return labels;
    }

    @Override
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    public void marshal(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for line geometries");
    }

    @Override
    public long getMemorySize() {
        // Adds the instance itself and the two reference arrays shallowly, then each line's own
        // reported size and the whole lengths array. Center points and labels are not part of the
        // sum.
        long res = MemorySizeUtils.getShallowSizeOfInstanceOf(LinesGeometry.class)
                + MemorySizeUtils.getShallowSizeOf(lines) + MemorySizeUtils.getShallowSizeOf(centers);
        for (GeoMultiPoint line : lines) res += line.getMemorySize();
        if (lengths != null) res += MemorySizeUtils.sizeOf(lengths);
        return res;
    }
}
