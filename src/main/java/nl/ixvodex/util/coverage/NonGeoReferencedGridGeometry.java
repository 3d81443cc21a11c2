/*
 * Keeps only a row count and a column count; the cell count, grid indexes, equality, hash and text
 * are all derived from those two numbers. Creation goes through create, which rejects negative
 * sizes before the private constructor sizes the temp buffers to the cell count. Every
 * coordinate-based query, including the datum and the first cell center, throws
 * UnsupportedOperationException, unlike the empty geometry, which answers them with defaults.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * A grid of rows and columns without coordinates, as a parser finds it in a file that does not
 * tell where the grid lies. Cells are numbered row by row from the first row, as in the other
 * grids; everything that needs coordinates is not supported. An import replaces it by the
 * configured grid of the same size.
 */
public class NonGeoReferencedGridGeometry implements Geometry {
    private final int rows;
    private final int cols;

    /**
     * Held per instance, unlike the static holders of the line geometries, because its size
     * depends on rows times columns.
     */
    private final ThreadLocalTempBuffers threadLocalTempBuffers;

    private NonGeoReferencedGridGeometry(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.threadLocalTempBuffers = new ThreadLocalTempBuffers(rows * cols);
    }

    /**
     * Zero rows or columns are accepted and give a grid of 0 cells.
     */
    public static NonGeoReferencedGridGeometry create(int rows, int cols) {
        if (rows < 0) throw new IllegalArgumentException("rows < 0");
        if (cols < 0) throw new IllegalArgumentException("cols < 0");
        return new NonGeoReferencedGridGeometry(rows, cols);
    }

    /**
     * The type carries the grid and multi-shape bits but no point or polygon bit.
     */
    public GeometryType getType() { return GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY; }
    /**
     * Row-major count: a 3 by 4 grid has 12 cells.
     */
    public int getCellCount() { return rows * cols; }
    public int getRows() { return rows; }
    public int getCols() { return cols; }

    /**
     * The column is checked before the row, so when both are out of range the column message is
     * thrown.
     */
    public int getCellIndex(int col, int row) {
        if (col < 0 || col >= cols) throw new IllegalArgumentException("Column " + col + " outside grid of " + cols + " columns");
        if (row < 0 || row >= rows) throw new IllegalArgumentException("Row " + row + " outside grid of " + rows + " rows");
        // Row-major index: with 4 columns, column 2 of row 1 is 1 * 4 + 2 = 6.
        return row * cols + col;
    }

    /**
     * No labels, so null.
     */
    public IndexedList<String> getLabels() { return null; }
    public boolean isElevationAvailable() { return false; }
    public ThreadLocalTempBuffers getThreadLocalTempBuffers() { return threadLocalTempBuffers; }

    public GeoPoint getCellCenter(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellCenterX(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellCenterY(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellCenterHeight(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public GeoMultiPoint getCellBorder(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellArea(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getChainage(int cellIndex) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public int getCellIndex(GeoPoint point) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public IndexMap getClosestDistanceIndexMap(Geometry source, double maxDistance) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public IndexMap getInverseDistanceIndexMap(Geometry source, int minNumNeighbours, double maxDistance, double maxDistanceReducePower) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public IndexMap getPolygonIndexMap(Geometry source) {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    /**
     * With no coordinates there is no datum either; callers that may get this grid should test its
     * type before asking.
     */
    public GeoDatum getGeoDatum() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public GeoPoint getFirstCellCenter() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public GeoPoint getNorthWest() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public GeoPoint getSouthEast() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellWidth() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public double getCellHeight() {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}
    public void marshal(DataOutput out) throws IOException {throw new UnsupportedOperationException("Not supported for non geo referenced grid geometry");}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        NonGeoReferencedGridGeometry that = (NonGeoReferencedGridGeometry) o;
        // Two grids of the same shape are equal whatever buffers they hold.
        return rows == that.rows && cols == that.cols;
    }

    @Override
    public int hashCode() {
        // Combines the two sizes: 2 rows by 3 columns hash to 31 * 2 + 3 = 65.
        return 31 * rows + cols;
    }

    @Override
    public String toString() {
        // Gives, for example, "non geo referenced grid 2 x 3" for 2 rows and 3 columns.
        return "non geo referenced grid " + rows + " x " + cols;
    }
}
