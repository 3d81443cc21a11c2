/*
 * Works on cell indices of row-major grids, where index = row * cols + col: it flips row order in
 * value arrays, traces cells along a straight line, and picks cells under profiles and polygons.
 * The profile lookups resolve each vertex to a grid index through the grid geometry's
 * closest-distance map. They join consecutive vertices with getLineIndices and collapse repeated
 * neighbours. createProfileGeometry turns that list into a ProfileGeometry. The polygon helpers
 * either test cell centers directly or ask the grid for a polygon index map.
 */
package nl.ixvodex.util.coverage;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

public class GridUtils {
    private GridUtils() {
    }

    /**
     * Reverses row order in place by swapping row i with row rows - 1 - i for the first rows / 2
     * rows; with an odd count the middle row stays put. For cols = 2, rows = 3 the entries 0,1
     * trade places with 4,5.
     */
    public static void flipRows(int[] values, int cols, int rows) {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        // The length check is the only guard on cols and rows; a mismatched array is rejected
        // before any swap.
        if (values.length != rows * cols)
            throw new IllegalArgumentException("values.length != rows * cols");

        int i = 0;
        int n = rows / 2;
        int j = rows - 1;
        while (i < n) {
            // k and l walk row i and row j in step, and m marks the end of row i.
            int k = i * cols;
            int l = j * cols;
            int m = (i + 1) * cols;
            while (k < m) {
                int value = values[k];
                values[k] = values[l];
                values[l] = value;
                k++;
                l++;
            }
            i++;
            j--;
        }
    }

    public static void flipRows(float[] values, int cols, int rows) {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (values.length != rows * cols)
            throw new IllegalArgumentException("values.length != rows * cols ," + values.length + " != " + rows + " * " + cols);

        int i = 0;
        int n = rows / 2;
        int j = rows - 1;
        while (i < n) {
            int k = i * cols;
            int l = j * cols;
            int m = (i + 1) * cols;
            while (k < m) {
                float value = values[k];
                values[k] = values[l];
                values[l] = value;
                k++;
                l++;
            }
            i++;
            j--;
        }
    }

    /**
     * Returns the cells crossed by a straight line from startIndex to endIndex, both included, as
     * row-major indices; rows only sizes the list. It steps one cell at a time along the axis with
     * the larger difference, so there are max(|dx|, |dy|) + 1 entries. For cols = 10, start 0 and
     * end 23 (column 3, row 2), the x loop gives 0, 11, 12, 23. When start equals end, neither
     * loop runs and only the start index is returned.
     */
    public static int[] getLineIndices(int startIndex, int endIndex, int cols, int rows) {
        int x0 = startIndex % cols;
        int y0 = startIndex / cols;
        int x1 = endIndex % cols;
        int y1 = endIndex / cols;

        IntArrayList res = new IntArrayList(rows + cols); //points

        int dy = y1 - y0;
        int dx = x1 - x0;
        float t = 0.5f;   //offset for rounding

        res.add(x0 + y0 * cols);
        if (Math.abs(dx) > Math.abs(dy)) {         // slope < 1
            float m = dy / (float) dx;      // compute slope
            // t holds the start row plus 0.5, so truncating it with (int) after each added slope
            // rounds to the nearest row.
            t += y0;
            // dx becomes the unit step and m takes its sign, so t moves toward y1 whichever way x
            // runs.
            dx = (dx < 0) ? -1 : 1;
            m *= dx;
            while (x0 != x1) {
                x0 += dx;                    // step to next x value
                t += m;                      // add slope to y value
                res.add(x0 + (int) t * cols);
            }
        } else {                                    // slope >= 1
            float m = dx / (float) dy;     // compute slope
            t += x0;
            dy = (dy < 0) ? -1 : 1;
            m *= dy;
            while (y0 != y1) {
                y0 += dy;                      // step to next y value
                t += m;                        // add slope to x value
                res.add((int) t + y0 * cols);
            }
        }
        return res.toArray();
    }

    /**
     * Lenient variant of getProfileIndices: vertices with no cell, and segments touching them, are
     * skipped rather than failing the whole profile, so the result may hold disjoint runs. It
     * returns null for a null or empty line, a null geometry, or when no cell is left.
     */
    public static int[] getIndicesForValidPartOfProfile(GeoMultiPoint geoMultiPoint, Geometry gridGeometry) {
        if (geoMultiPoint == null || geoMultiPoint.size() == 0 || gridGeometry == null) {
            return null;
        }
        // Get the point indices
        GeoPoint[] geoPoints = GeoPointUtils.toArray(geoMultiPoint);

        int[] profileVertexIndices = new int[geoPoints.length];
        for (int n = 0; n < geoPoints.length; n++) {
            // Each vertex is resolved by the closest-distance map against a single-point geometry
            // with no distance limit; -1 marks a vertex with no cell.
            profileVertexIndices[n] = (gridGeometry.getClosestDistanceIndexMap(new PointGeometry(geoPoints[n]), Double.POSITIVE_INFINITY)).getMinSrcIndex();
        }

        //See which profile points are valid
        IntArrayList profileCellIndicesList = new IntArrayList();

        if (profileVertexIndices.length == 1) {
            if (profileVertexIndices[0] != -1) {
                profileCellIndicesList.add(profileVertexIndices[0]);
            }
        } else {
            for (int n = 0; n < profileVertexIndices.length - 1; n++) {
                if (profileVertexIndices[n] != -1 && profileVertexIndices[n + 1] != -1) {
                    // add the indices from Bresenham algorithm
                    int[] tempProfileCellIndices = GridUtils.getLineIndices(profileVertexIndices[n], profileVertexIndices[n + 1], gridGeometry.getCols(), gridGeometry.getRows());

                    // A segment is added whole or not at all.
                    if (!IntArrayUtils.contains(tempProfileCellIndices, -1)) {
                        profileCellIndicesList.addAll(tempProfileCellIndices);
                    }
                }
            }
        }
        //remove consecutive duplicates
        for (int k = 0; k < profileCellIndicesList.size() - 1; k++) {
            // Adjacent segments share their end vertex, so its cell appears twice in a row; the
            // inner loop removes each following equal entry, e.g. 5,6,7,7,8 becomes 5,6,7,8. Equal
            // indices that are not adjacent stay.
            Integer index = profileCellIndicesList.get(k);

            while (k < profileCellIndicesList.size() - 1 && index.equals(profileCellIndicesList.get(k + 1))) {
                profileCellIndicesList.remove(k + 1);
            }
        }

        //return the filtered profile cell indices
        if (profileCellIndicesList.size() > 0) {
            return profileCellIndicesList.toArray();
        }
        return null;
    }

    /**
     * Strict variant: any vertex with no cell, or any traced segment holding -1, makes the result
     * null. At least two cells must remain after duplicates are removed, so a single-vertex
     * profile, or one lying within one cell, also yields null.
     */
    public static int[] getProfileIndices(GeoMultiPoint geoMultiPoint, Geometry gridGeometry) {
        if (geoMultiPoint == null || geoMultiPoint.size() == 0 || gridGeometry == null) {
            return null;
        }
        // Get the point indices
        GeoPoint[] geoPoints = GeoPointUtils.toArray(geoMultiPoint);

        int[] profileVertexIndices = new int[geoPoints.length];
        for (int n = 0; n < geoPoints.length; n++) {
            profileVertexIndices[n] = (gridGeometry.getClosestDistanceIndexMap(new PointGeometry(geoPoints[n]), Double.POSITIVE_INFINITY)).getMinSrcIndex();
        }

        //See which profile points are valid
        IntArrayList profileCellIndicesList = new IntArrayList();

        if (profileVertexIndices.length == 1) {
            if (profileVertexIndices[0] == -1) {
                return null;
            } else {
                profileCellIndicesList.add(profileVertexIndices[0]);
            }
        } else {
            for (int n = 0; n < profileVertexIndices.length - 1; n++) {
                if (profileVertexIndices[n] == -1 || profileVertexIndices[n + 1] == -1) {
                    return null; // bail out if any of the grid indices is an invalid one, no use to proceed
                } else {
                    int[] tempProfileCellIndices = GridUtils.getLineIndices(profileVertexIndices[n], profileVertexIndices[n + 1], gridGeometry.getCols(), gridGeometry.getRows());
                    if (IntArrayUtils.contains(tempProfileCellIndices, -1)) {
                        return null; // double bail out
                    } else {
                        profileCellIndicesList.addAll(tempProfileCellIndices);
                    }
                }
            }
        }
        //remove consecutive duplicates
        for (int k = 0; k < profileCellIndicesList.size() - 1; k++) {
            Integer index = profileCellIndicesList.get(k);

            while (k < profileCellIndicesList.size() - 1 && index.equals(profileCellIndicesList.get(k + 1))) {
                profileCellIndicesList.remove(k + 1);
            }
        }

        //return the filtered profile cell indices
        if (profileCellIndicesList.size() > 1) {
            return profileCellIndicesList.toArray();
        }
        return null;
    }


    /**
     * Builds a ProfileGeometry through the cell centers under the line, labelled with each cell
     * index as text, with chainage as the running distance in metres from the first center. It
     * returns null when getProfileIndices does. That method guarantees at least two cells, so
     * chainages[0] and points[1] always exist.
     */
    public static Geometry createProfileGeometry(Geometry gridGeometry, GeoMultiPoint profileGeoMultiPoint) {
        // Get the point indices
        int[] profileCellIndices = getProfileIndices(profileGeoMultiPoint, gridGeometry);

        if (profileCellIndices == null) {
            return null;
        }

        // Create the profile labels
        String[] labels = ObjectArrayUtils.toStringArray(IntArrayUtils.box(profileCellIndices));
        // Centers come back in index order, so labels, points and chainages line up by position.
        GeoPoint[] points = getCellCenters(gridGeometry, profileCellIndices);

        // Create the profile chainages and bounds
        double[] chainages = new double[points.length];
        double currentChainage = 0;
        chainages[0] = 0;
        for (int n = 1; n < points.length; n++) {
            currentChainage += 1000f * points[n].distanceTo(points[n - 1]); // distanceTo returns value in km
            chainages[n] = currentChainage;
        }

        // n counts the leading run of chainages that never decrease; all three arrays are cut to
        // that length.
        int n = 1;
        double lastChainage = chainages[0];
        for (int i = 1; i < chainages.length; i++) {
            double chainage = chainages[i];
            if (chainage < lastChainage) break;
            lastChainage = chainage;
            n++;
        }

        // truncate at the first decreasing chainage
        Geometry g = new ProfileGeometry(
                DoubleArrayUtils.resize(chainages, n),
                ObjectArrayUtils.resize(points, n),
                ObjectArrayUtils.resize(labels,n));

        return g;
    }

        /**
         * Returns, in ascending order, every cell whose center lies inside the polygon formed by
         * the vertices. It returns null when no center does or the input is null or empty. Each
         * center is tested against all vertices, so the cost grows with cells times vertices.
         */
        public static int[] getIndicesInsidePolygon(GeoMultiPoint  geoMultiPoint, Geometry gridGeometry) {
        if (geoMultiPoint != null && geoMultiPoint.size() != 0 && gridGeometry != null) {

        // Vertex coordinates are copied once, so the containment test runs over plain arrays for
        // every cell.
        double[] xsPolygon = new double[geoMultiPoint.size()];
        double[] ysPolygon = new double[geoMultiPoint.size()];

        for (int n = 0; n < geoMultiPoint.size(); n++) {
        xsPolygon[n] = geoMultiPoint.getX(n);
        ysPolygon[n] = geoMultiPoint.getY(n);
        }

        IntArrayList cellIndicesList = new IntArrayList();

        for (int index = 0; index < gridGeometry.getCellCount(); index++) {
        double x = gridGeometry.getCellCenterX(index);
        double y = gridGeometry.getCellCenterY(index);

        if (GeoPointUtils.contains(x, y, xsPolygon, ysPolygon, 0, xsPolygon.length)) {
        cellIndicesList.add(index);
        }
        }
        if (cellIndicesList.size() > 0) {
        return cellIndicesList.toArray();
        }
        }
        return null;
        }


    /**
     * Check if the given polygon encloses one or more cell centers
     * of the gridGeometry.
     */
    public static boolean isPolygonInsideGrid(GeoMultiPoint geoMultiPoint, Geometry gridGeometry) {
        // Unlike the other lookups here, invalid input throws instead of returning null.
        if (geoMultiPoint == null)
            throw new IllegalArgumentException("geoMultiPoint == null");
        if (geoMultiPoint.size() == 0)
            throw new IllegalArgumentException("geoMultiPoint.size() == 0");
        if (gridGeometry == null)
            throw new IllegalArgumentException("gridGeometry == null");

        // The grid builds the polygon index map itself; a null or empty map counts as no enclosed
        // center.
        PolygonGeometry polygonGeometry = new PolygonGeometry(geoMultiPoint);
        IndexMap indexMap = gridGeometry.getPolygonIndexMap(polygonGeometry);

        if (indexMap == null || indexMap.size() < 1) {
            return false;
        }
        return true;
    }

    /**
     * There is no range check: each index goes straight to getCellCenter.
     */
    public static GeoPoint[] getCellCenters(Geometry geometry, int[] celIndices) {
        GeoPoint[] res = new GeoPoint[celIndices.length];
        for (int i = 0; i < celIndices.length; i++) {
            res[i] = geometry.getCellCenter(celIndices[i]);
        }
        return res;
    }

    // (used by MosaicRadarTimeSeriesParser): flipRows over the rows and columns of the grid geometry
    public static void reverseOrderRows(float[] values, Geometry geometry) {
        // values must hold getCols() * getRows() entries, or flipRows throws.
        flipRows(values, geometry.getCols(), geometry.getRows());
    }
}
