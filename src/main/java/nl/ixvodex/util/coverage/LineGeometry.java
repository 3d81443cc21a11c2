/*
 * Wraps one line, which may have several parts, as a geometry of exactly one cell, index 0, whose
 * border is the line and whose center is an optional representative point. Center accessors check
 * the index and fall back to NaN coordinates when no point was given. The datum and elevation come
 * from the line, and the area is 0. Point lookup, index maps, grid shape, bounds, chainage and
 * marshalling throw UnsupportedOperationException. Instances are immutable: forCentroid derives a
 * copy with another point, and equality compares both the line and the point.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * A single line (one cell, its border is the line, possibly of several parts) with the point that
 * stands for it (its centroid or mid point). Equality is by line and centroid.
 */
public class LineGeometry implements Geometry {
    /**
     * Clasz.get is given the array constructor of this class.
     */
    public static final Clasz<LineGeometry> clasz = Clasz.get(LineGeometry[]::new);

    /**
     * Shared by every instance, since each one holds just one cell.
     */
    private static final ThreadLocalTempBuffers threadLocalTempBuffers = new ThreadLocalTempBuffers(1);

    private final GeoMultiPoint line;
    private final GeoPoint centroid;

    public LineGeometry(GeoMultiPoint line) {
        this(line, null);
    }

    /**
     * centroid may be null; the center accessors then give null or NaN instead of failing.
     */
    public LineGeometry(GeoMultiPoint line, GeoPoint centroid) {
        if (line == null) throw new IllegalArgumentException("line == null");
        this.line = line;
        this.centroid = centroid;
    }

    /**
     * The same line standing for the given point.
     */
    public LineGeometry forCentroid(GeoPoint centroid) {
        // Returns this unchanged when the point is equal, including when both are null, so a no-op
        // change makes no new object.
        if (Objects.equals(centroid, this.centroid)) return this;
        return new LineGeometry(line, centroid);
    }

    public GeoMultiPoint getLine() {
        return line;
    }

    @Override
    public GeometryType getType() {
        // The single-line type, which lacks the multi-shape bit, matching the cell count of 1.
        return GeometryType.LINE;
    }

    @Override
    public int getCellCount() {
        return 1;
    }

    @Override
    public GeoDatum getGeoDatum() {
        return line.getGeoDatum();
    }

    @Override
    public GeoPoint getFirstCellCenter() {
        return centroid;
    }

    /**
     * Elevation follows the heights of the line's points, not the z of the centroid.
     */
    @Override
    public boolean isElevationAvailable() {
        return line.isAnyHeightAvailable();
    }

    @Override
    public GeoPoint getCellCenter(int cellIndex) {
        // Only index 0 is valid; any other index throws IllegalArgumentException, not
        // IndexOutOfBoundsException.
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid;
    }

    @Override
    public double getCellCenterX(int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        // NaN when no centroid was given, so callers can test with Double.isNaN rather than catch
        // a null pointer.
        return centroid == null ? Double.NaN : centroid.getX();
    }

    @Override
    public double getCellCenterY(int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid == null ? Double.NaN : centroid.getY();
    }

    @Override
    public double getCellCenterHeight(int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return centroid == null ? Double.NaN : centroid.getZ();
    }

    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        if (cellIndex != 0) throw new IllegalArgumentException("cellIndex != 0");
        return line;
    }

    /**
     * Unlike the other cell accessors, this skips the index check and answers 0 for any index, as
     * a line encloses no area.
     */
    @Override
    public double getCellArea(int cellIndex) {
        return 0d;
    }

    @Override
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public int getCellIndex(GeoPoint point) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public IndexMap getClosestDistanceIndexMap(Geometry source, double maxDistance) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public IndexMap getInverseDistanceIndexMap(Geometry source, int minNumNeighbours, double maxDistance, double maxDistanceReducePower) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public IndexMap getPolygonIndexMap(Geometry source) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public int getRows() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public int getCols() {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public int getCellIndex(int col, int row) {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public IndexedList<String> getLabels() {
        return null;
    }

    @Override
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    public void marshal(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for single line geometry");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LineGeometry)) return false;
        LineGeometry other = (LineGeometry) o;
        // The centroid is compared too, so the same line standing for two different points gives
        // unequal geometries.
        return line.equals(other.line) && Objects.equals(centroid, other.centroid);
    }

    @Override
    public int hashCode() {
        // Only the line is hashed. Objects that differ just in centroid share a hash but stay
        // consistent with equals, which requires equal lines.
        return line.hashCode();
    }
}
