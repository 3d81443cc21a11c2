/*
 * Static helpers for grids stored as flat row-major arrays, where a cell's index is col + row *
 * nCols. They flip or mirror rows and columns in place, rasterize a line segment into in-grid cell
 * indices, select cells whose centers lie inside a polygon, gather profile data for a list of cell
 * indices, and fill short runs of zeros. createProfileGeometry is built from getCellCenters,
 * getCellCenterBottoms and getCellCenterTops; the other methods stand alone.
 */
package nl.ixvodex.util.coverage;

import java.util.Arrays;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import static nl.ixvodex.util.Arguments.require;

public final class GridUtils {
    private GridUtils() {
    }

    /**
     * Swaps row r with row nRows-1-r for the top half of the rows, so a middle row of an odd count
     * stays put. For example, with nRows=3 rows 0 and 2 trade places. The arguments come in
     * (nCols, nRows) order, while reverseOrderRows takes (nRows, nCols).
     */
    public static void flipRows(int[] values, int nCols, int nRows) {
        require.notNullAndLengthOf(nCols * nRows, values);
        int row1 = 0;
        // Stopping at nRows/2 swaps each pair exactly once; walking past the middle would swap
        // every pair back again.
        int row1Max = nRows / 2;
        int row2 = nRows - 1;
        while (row1 < row1Max) {
            int index1 = row1 * nCols;
            int index2 = row2 * nCols;
            int index1Max = (row1 + 1) * nCols;
            while (index1 < index1Max) {
                int tmp = values[index1];
                values[index1] = values[index2];
                values[index2] = tmp;
                index1++;
                index2++;
            }
            row1++;
            row2--;
        }
    }

    /**
     * Takes the row and column counts from geometry; geometry itself is not null-checked here.
     */
    public static void reverseOrderRows(float[] values, Geometry geometry) {
        require.notNull(values);
        reverseOrderRows(values, geometry.getRows(), geometry.getCols());
    }

    public static void reverseOrderRows(float[] values, int nRows, int nCols) {
        require.notNullAndLengthOf(nRows * nCols, values);
        int row1 = 0;
        int row1Max = nRows / 2;
        int row2 = nRows - 1;
        while (row1 < row1Max) {
            int index1 = row1 * nCols;
            int index2 = row2 * nCols;
            int index1Max = (row1 + 1) * nCols;
            while (index1 < index1Max) {
                float tmp = values[index1];
                values[index1] = values[index2];
                values[index2] = tmp;
                index1++;
                index2++;
            }
            row1++;
            row2--;
        }
    }

    /**
     * Mirrors the grid left to right by reversing the nCols values of each row in place.
     */
    public static void reverseOrderCols(float[] values, int nRows, int nCols) {
        require.notNullAndLengthOf(nRows * nCols, values);
        for (int row = 0; row < nRows; row++) {
            int rowIndex = nCols * row;
            FloatArrayUtils.reverse(values, rowIndex, nCols);
        }
    }

    /**
     * Steps one cell at a time along the axis with the larger change and moves the other
     * coordinate by the slope, so every step adds at most one index. Points outside width by
     * height are dropped, so target can receive fewer indices than steps. Example: from (0,0) to
     * (4,2), dx=4 beats dy=2 and t=0.5. pathY then runs 1.0, 1.5, 2.0, 2.5, which gives cells
     * (1,1), (2,1), (3,2) and (4,2) after the start cell. When both endpoints are equal, neither
     * loop runs and only the start cell is added.
     */
    public static void getLineIndices(int x1, int y1, int x2, int y2, int width, int height, IntArrayList target) {
        int dy = y2 - y1;
        int dx = x2 - x1;

        addPoint(x1, y1, width, height, target);
        // With the 0.5 offset, the truncating (int) cast rounds to the nearest row or column for
        // non-negative coordinates.
        float rounding = 0.5f;
        if (Math.abs(dx) > Math.abs(dy)) {
            float t = (float) dy / dx;
            float pathY = rounding + y1;
            int delta = dx < 0 ? -1 : 1;
            // Multiplying by delta gives the change per unit step in the direction of travel. For
            // example, dx=-4 and dy=2 give t=-0.5 and t2=0.5, so y still rises while x falls.
            float t2 = t * delta;// optimizing
            while (x1 != x2) {
                x1 += delta;
                pathY += t2;
                addPoint(x1, (int) pathY, width, height, target);
            }
        } else {
            float t = (float) dx / dy;
            float pathX = rounding + x1;
            int delta = dy < 0 ? -1 : 1;
            float t2 = t * delta; // optimizing
            while (y1 != y2) {
                y1 += delta;
                pathX += t2;
                addPoint((int) pathX, y1, width, height, target);
            }
        }
    }

    /**
     * Converts a cell to its row-major index, skipping any cell outside the grid.
     */
    private static void addPoint(int gridX, int gridY, int width, int height, IntArrayList target) {
        if (gridX < 0) return;
        if (gridY < 0) return;
        if (gridX >= width) return;
        if (gridY >= height) return;
        target.add(gridX + gridY * width);
    }

    /**
     * Returns null for null indices. distances is passed on as given, and the bottom and top
     * arrays are null when no indexed element has that height.
     */
    public static ProfileGeometry createProfileGeometry(Geometry polylineGeometry, int[] gridIndices, double[] distances) {
        if (gridIndices == null) return null;

        GeoPoint[] cellCenters = getCellCenters(polylineGeometry, gridIndices);
        double[] cellCenterBottom = getCellCenterBottoms(polylineGeometry, gridIndices);
        double[] cellCenterTop = getCellCenterTops(polylineGeometry, gridIndices);
        return new ProfileGeometry(distances, cellCenterBottom, cellCenterTop, cellCenters, null);
    }

    /**
     * Tests each cell center of gridGeometry against the polygon's vertex arrays. It returns null,
     * never an empty array, when the input is missing or no center is inside.
     */
    public static int[] getIndicesInsidePolygon(GeoMultiPoint polygon, Geometry gridGeometry) {
        if (polygon == null || polygon.isEmpty() || gridGeometry == null) return null;

        double[] polygonXs = new double[polygon.size()];
        double[] polygonYs = new double[polygon.size()];

        for (int i = 0; i < polygon.size(); i++) {
            polygonXs[i] = polygon.getX(i);
            polygonYs[i] = polygon.getY(i);
        }

        IntArrayList indices = new IntArrayList();
        for (int i = 0; i < gridGeometry.size(); i++) {
            double gridX = gridGeometry.getX(i);
            double gridY = gridGeometry.getY(i);
            if (GeoPointUtils.contains(gridX, gridY, polygonXs, polygonYs, 0, polygonXs.length)) {
                indices.add(i);
            }
        }
        return indices.isEmpty() ? null : indices.toArray();
    }

    /**
     * Returns true when AreaIndexMapFactory builds an index map from the grid and polygon that
     * holds at least one entry. It throws for a null or empty polygon or a null grid, where
     * getIndicesInsidePolygon returns null.
     */
    public static boolean isPolygonInsideGrid(GeoMultiPoint polygon, Geometry gridGeometry) {
        if (polygon == null)
            throw new IllegalArgumentException("geoMultiPoint == null");

        if (polygon.isEmpty())
            throw new IllegalArgumentException("geoMultiPoint.isEmpty()");

        if (gridGeometry == null)
            throw new IllegalArgumentException("gridGeometry == null");

        IndexMap indexMap = AreaIndexMapFactory.create(
            gridGeometry, new PolygonGeometry(polygon), AreaIndexMapFactory.Type.SUM);
        return indexMap != null && indexMap.size() >= 1;
    }

    /**
     * Returns one point per index, in the order of indices; each index refers to an element of
     * polylineGeometry.
     */
    public static GeoPoint[] getCellCenters(Geometry polylineGeometry, int[] indices) {
        GeoPoint[] cellCenters = new GeoPoint[indices.length];
        for (int i = 0; i < indices.length; i++) {
            cellCenters[i] = polylineGeometry.getPoint(indices[i]);
        }
        return cellCenters;
    }

    public static double[] getCellCenterBottoms(Geometry polylineGeometry, int[] indices) {
        // The array is allocated only at the first non-NaN bottom and prefilled with NaN, so
        // entries skipped before that stay NaN. The result is null for empty indices or when every
        // bottom is NaN.
        double[] cellCenterBottoms = null;
        for (int i = 0; i < indices.length; i++) {
            double bottom = polylineGeometry.getBottomZ(indices[i]);
            if (!Double.isNaN(bottom)) {
                if (cellCenterBottoms == null) {
                    cellCenterBottoms = new double[indices.length];
                    Arrays.fill(cellCenterBottoms, Double.NaN);
                }
                cellCenterBottoms[i] = bottom;
            }
        }
        return cellCenterBottoms;
    }

    public static double[] getCellCenterTops(Geometry polylineGeometry, int[] indices) {
        // Works like getCellCenterBottoms, but uses the top heights.
        double[] cellCenterTops = null;
        for (int i = 0; i < indices.length; i++) {
            double top = polylineGeometry.getTopZ(indices[i]);
            if (!Double.isNaN(top)) {
                if (cellCenterTops == null) {
                    cellCenterTops = new double[indices.length];
                    Arrays.fill(cellCenterTops, Double.NaN);
                }
                cellCenterTops[i] = top;
            }
        }
        return cellCenterTops;
    }

    /**
     * Within each row, a run of fewer than 5 zeros that follows a nonzero value and ends at one
     * takes the value before it. Zeros at the start of a row, with no value before them, and zeros
     * running to the end of a row are left alone. Example: the row [3,0,0,7] opens a gap at offset
     * 1 and closes it at 3; since 3-1=2<5, the row becomes [3,3,3,7]. The row [0,0,5] is
     * unchanged.
     */
    public static void bridgeSmallGaps(int nCols, int nRows, int[] values) {
        int i = 0;
        for (int row = 0; row < nRows; row++) {
            int gapRangeStart = -1;
            // -1 means no nonzero value has been seen yet in this row, so a gap cannot start.
            int gapRangeValue = -1;

            for (int col = 0; col < nCols; col++) {
                int value = values[i];
                if (value == 0) {
                    // A gap records its start only once, at its first zero, and only after some
                    // nonzero value.
                    if (gapRangeStart == -1 && gapRangeValue != -1) {
                        gapRangeStart = i;
                    } // else ignore
                } else { // gap ended
                    if (gapRangeStart != -1) { // in a gap
                        if (i - gapRangeStart < 5) { // gap size is small
                            // fill gap with the 'gap range value', in this case, the most previous value
                            Arrays.fill(values, gapRangeStart, i, gapRangeValue);
                        } // else ignore gap
                    } // else ignore
                    gapRangeValue = value;
                    gapRangeStart = -1;
                }
                i++;
            }
        }
        // do the same for the columns
        for (int col = 0; col < nCols; col++) {
            // The column pass runs on the result of the row pass, so gaps already bridged along
            // rows are no longer zero here.
            int gapRangeStart = -1;
            int gapRangeValue = -1;

            for (int row = 0; row < nRows; row++) {
                int index = row * nCols + col;
                int value = values[index];

                if (value == 0) {
                    if (gapRangeStart == -1 && gapRangeValue != -1) {
                        gapRangeStart = index;
                    } // else ignore
                } else { // gap ended
                    if (gapRangeStart != -1) { // in a gap
                        // Indices in one column differ by nCols, so this bound means a gap of
                        // fewer than 5 rows.
                        if (index - gapRangeStart < 5 * nCols) // gap size is small
                            for (int idx = gapRangeStart; idx < index; idx += nCols) {
                                values[idx] = gapRangeValue;
                            }
                    }
                    gapRangeValue = value;
                    gapRangeStart = -1;
                }
            }
        }
    }
}
