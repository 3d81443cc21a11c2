/*
 * A shared singleton stands in for a geometry with zero cells. Count queries answer 0, and lookups
 * of a point or grid position answer -1. Per-cell accessors throw IndexOutOfBoundsException
 * through noCell, while bounds, cell size and marshalling throw UnsupportedOperationException. The
 * three index-map methods all build their result through noneMap, so every entry in the maps they
 * return is -1.
 */
package nl.ixvodex.util.coverage;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * A geometry without cells (for instance the points of an empty location list). Asking for a cell
 * fails as an index out of range; maps from it map every destination cell to -1.
 */
public final class EmptyGeometry implements Geometry {
    /**
     * The constructor is private, so this is the only instance and callers can compare against it
     * by identity.
     */
    public static final EmptyGeometry INSTANCE = new EmptyGeometry();

    /**
     * One static buffer holder, returned by getThreadLocalTempBuffers of the singleton.
     */
    private static final ThreadLocalTempBuffers threadLocalTempBuffers = new ThreadLocalTempBuffers(1);

    private EmptyGeometry() {
    }

    @Override
    public GeometryType getType() {
        return GeometryType.POINTS;
    }

    @Override
    public int getCellCount() {
        return 0;
    }

    /**
     * Builds the exception rather than throwing it, so each accessor can write throw noCell(...)
     * and the compiler accepts the missing return value; the message carries the requested index.
     */
    private static IndexOutOfBoundsException noCell(int cellIndex) {
        return new IndexOutOfBoundsException("Empty geometry has no cell " + cellIndex);
    }

    @Override
    public GeoPoint getCellCenter(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public double getCellCenterX(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public double getCellCenterY(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public double getCellCenterHeight(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public double getCellArea(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public double getChainage(int cellIndex) {
        throw noCell(cellIndex);
    }

    @Override
    public int getCellIndex(GeoPoint point) {
        return -1;
    }

    /**
     * Sizes the array by the cell count of the geometry passed in and fills it with -1, meaning no
     * cell of this geometry matches. For a geometry of 3 cells the map holds -1, -1, -1; for 0
     * cells it is empty.
     */
    private static IndexMap noneMap(Geometry destination) {
        int[] indices = new int[destination.getCellCount()];
        java.util.Arrays.fill(indices, -1);
        return new IndexMap(indices);
    }

    @Override
    public IndexMap getClosestDistanceIndexMap(Geometry source, double maxDistance) {
        return noneMap(source);
    }

    @Override
    public IndexMap getInverseDistanceIndexMap(Geometry source, int minNumNeighbours, double maxDistance, double maxDistanceReducePower) {
        return noneMap(source);
    }

    @Override
    public IndexMap getPolygonIndexMap(Geometry source) {
        return noneMap(source);
    }

    /**
     * A datum is returned even without cells, so callers that read the datum of an empty location
     * list get WGS 1984 instead of an exception.
     */
    @Override
    public GeoDatum getGeoDatum() {
        return GeoDatum.WGS_1984;
    }

    /**
     * null, as there is no first cell; callers must check before using it.
     */
    @Override
    public GeoPoint getFirstCellCenter() {
        return null;
    }

    @Override
    public boolean isElevationAvailable() {
        return false;
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Empty geometry");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Empty geometry");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Empty geometry");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Empty geometry");
    }

    @Override
    public int getRows() {
        return 0;
    }

    @Override
    public int getCols() {
        return 0;
    }

    @Override
    public int getCellIndex(int col, int row) {
        return -1;
    }

    /**
     * No labels: null, not an empty list.
     */
    @Override
    public IndexedList<String> getLabels() {
        return null;
    }

    @Override
    public void marshal(java.io.DataOutput out) throws java.io.IOException {
        throw new UnsupportedOperationException("Empty geometry");
    }

    @Override
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }
}
