package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/*
 * Base Geometry interface
 *
 */
public interface Geometry {
    /**
     * Shared zero-length array, so callers needing an empty Geometry[] need not allocate one.
     */
    Geometry[] EMPTY_ARRAYs = {};
    Geometry[] EMPTY_ARRAY = EMPTY_ARRAYs;

    Clasz<Geometry> clasz = Clasz.get(Geometry[]::new);

    /**
     * The grid-only methods further down apply to geometries whose type reports isGrid().
     */
    GeometryType getType();

    int getCellCount();

    GeoPoint getCellCenter(int cellIndex);

    double getCellCenterX(int cellIndex);

    double getCellCenterY(int cellIndex);

    double getCellCenterHeight(int cellIndex);

    GeoMultiPoint getCellBorder(int cellIndex);

    double getCellArea(int cellIndex);

    double getChainage(int cellIndex);

    int getCellIndex(GeoPoint point);

    /**
     * Provides a index map connecting a sourceGeometry to this (target) geometry by looking for the
     * closest distance between cell center points.
     */
    IndexMap getClosestDistanceIndexMap(Geometry source, double maxDistance);

    /**
     * Calculates interpolation maps for efficient reuse in multiple interpolations.
     * 
     * @param source geometry for interpolation
     * @param minNumNeighbours minimum number of neighbouring cells from source to be used
     * @param maxDistance maximum range of neighbouring cells to be used for interpolation (in m)
     * @param maxDistanceReducePower controls distance-dependent weighting of values
     * @return data indexes for values to be used for each cell centre and weights of each of these values
     */
    IndexMap getInverseDistanceIndexMap(Geometry source, int minNumNeighbours, double maxDistance, double maxDistanceReducePower);

    /**
     * GridUtils.isPolygonInsideGrid reads a null or empty result as no cell centre enclosed by the
     * source polygon.
     */
    IndexMap getPolygonIndexMap(Geometry source);

    GeoDatum getGeoDatum();

    GeoPoint getFirstCellCenter();

    boolean isElevationAvailable();

    GeoPoint getNorthWest();

    GeoPoint getSouthEast();

    /* Only grid geometries */

    double getCellWidth();

    double getCellHeight();

    int getRows();

    int getCols();

    int getCellIndex(int col, int row);

    /**
     * The written form is read back through getType().getUnmarshaller(), which throws for types
     * that have no unmarshaller.
     */
    void marshal(DataOutput out) throws IOException;

    IndexedList<String> getLabels();

    ThreadLocalTempBuffers getThreadLocalTempBuffers();

    /*
     * The same members in the form the time-series, PI and adapter code calls them.
     */

    default int size() {
        return getCellCount();
    }

    /**
     * (used by interpolation): a map that gives every polygon of target the average of the cells of
     * this geometry inside it, each weighted by its part inside the polygon, as getPolygonIndexMap
     * maps them.
     */
    default IndexMap getAreaAverageIndexMap(Geometry target) {
        return getPolygonIndexMap(target);
    }

    /**
     * (used by time series view, grid summation): a map that gives every polygon of target the cells of
     * this geometry inside it, each weighted by the covered fraction of the cell, as
     * getPolygonIndexMap maps them; summing the weighted values gives the polygon's total.
     */
    default IndexMap getAreaSumIndexMap(Geometry target) {
        return getPolygonIndexMap(target).getSumMap();
    }

    /**
     * (used by profile import): a map that gives every cell of target the value of the cell of this
     * geometry with the same label; -1 (missing) where this geometry has no such label.
     */
    default IndexMap getLabelEqualsIndexMap(Geometry target) {
        IndexedList<String> labels = getLabels();
        IndexedList<String> targetLabels = target.getLabels();
        int[] srcIndices = new int[target.getCellCount()];
        for (int i = 0; i < srcIndices.length; i++) {
            String label = targetLabels == null ? null : targetLabels.get(i);
            srcIndices[i] = label == null || labels == null ? -1 : labels.indexOf(label);
        }
        return new IndexMap(srcIndices);
    }

    // (used by interpolation, mass balance): the area of a cell, the height of a grid row and the width
    // of a grid column; equal cells unless a geometry knows better
    default double getArea(int cellIndex) {
        return getCellArea(cellIndex);
    }

    default double getRowHeight(int row) {
        return getCellHeight();
    }

    default double getColumnWidth(int col) {
        return getCellWidth();
    }

    default double getX(int cellIndex) {
        return getCellCenterX(cellIndex);
    }

    default double getY(int cellIndex) {
        return getCellCenterY(cellIndex);
    }

    default double getZ(int cellIndex) {
        return getCellCenterHeight(cellIndex);
    }

    // (used by longitudinal profiles): the bottom (bed) level of the cell, NaN when the geometry
    // defines none
    default double getBottomZ(int cellIndex) {
        return Double.NaN;
    }

    // (used by longitudinal profiles): the top level of the cell, NaN when the geometry defines none
    default double getTopZ(int cellIndex) {
        return Double.NaN;
    }

    default int indexOfColRow(int col, int row) {
        return getCellIndex(col, row);
    }

    /**
     * -1 when there are no labels or none is equal to label.
     */
    default int indexOfLabel(String label) {
        IndexedList<String> labels = getLabels();
        return labels == null ? -1 : labels.indexOf(label);
    }

    default String getLabel(int cellIndex) {
        return getLabels().get(cellIndex);
    }

    /**
     * The cell whose center is closest to point: for a grid the cell that holds it, -1 outside.
     */
    default int indexOfClosestPoint(GeoPoint point) {
        return getCellIndex(point);
    }

    /**
     * The border of the cell; polygon is a buffer the caller may offer, the border is returned.
     */
    default GeoMultiPoint getPolygon(int cellIndex, EditableGeoMultiPoint polygon) {
        return getCellBorder(cellIndex);
    }

    /**
     * The grid line left of column col (0..getCols(), getCols() being the east edge), from the
     * north-west corner and the cell size of a regular grid; polyline is a buffer the caller may
     * offer, the line is returned.
     */
    default GeoMultiPoint getColumnSeparator(int col, EditableGeoMultiPoint polyline) {
        final double x = getNorthWest().getX() + col * getCellWidth();
        final double top = getNorthWest().getY();
        final double bottom = top - getRows() * getCellHeight();
        return new nl.ixvodex.util.geodatum.LargeGeoMultiPoint(getGeoDatum(), new double[]{x, x}, new double[]{top, bottom}, Double.NaN);
    }

    /**
     * The grid line above row row (0..getRows(), getRows() being the south edge), as
     * getColumnSeparator.
     */
    default GeoMultiPoint getRowSeparator(int row, EditableGeoMultiPoint polyline) {
        final double y = getNorthWest().getY() - row * getCellHeight();
        final double left = getNorthWest().getX();
        final double right = left + getCols() * getCellWidth();
        return new nl.ixvodex.util.geodatum.LargeGeoMultiPoint(getGeoDatum(), new double[]{left, right}, new double[]{y, y}, Double.NaN);
    }

    // (used by CoverageLayer): the cell border as the polygon of a cell, the cell center as its point
    default GeoMultiPoint getPolygon(int cellIndex) {
        return getCellBorder(cellIndex);
    }

    // a line geometry keeps each line as the border of its cell
    default GeoMultiPoint getLine(int cellIndex) {
        return getCellBorder(cellIndex);
    }

    default GeoPoint getPoint(int cellIndex) {
        return getCellCenter(cellIndex);
    }

    // (used by CoverageLayer): fractional column and row of x and y on a grid, counted from the
    // north-west edge in cells (RegularGridGeometry has its own, which wraps at 180 degrees)
    default double getCol(double x) {
        return (x - getNorthWest().getX()) / getCellWidth();
    }

    default double getRow(double y) {
        return (getNorthWest().getY() - y) / getCellHeight();
    }
}
