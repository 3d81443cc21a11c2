/*
 * Turns a Geometry's elements into geodatum objects, a lat/long extent, or a CSV file of cell
 * centers, and tests neighbouring grid cells. A NaN x or y marks an element without coordinates;
 * such elements are skipped, written as empty fields, or treated as missing cells. The polygon and
 * grid-line converters hand the Geometry one editable multipoint per call and copy it to an
 * immutable one before storing it, because the next element overwrites it. The staggered U and V
 * points are halfway between a cell center and its right or upper neighbour's center; when that
 * neighbour is missing, the result comes from GeoPointUtils.mirror applied to the center and the
 * halfway point toward the left or lower neighbour.
 */
package nl.ixvodex.util.coverage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.EditableGeoRectangle;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.io.LineWriter;

import static nl.ixvodex.util.Arguments.require;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    /**
     * A profile of the chainages sorted ascending, with the points (may be null) and ids moved
     * along. Equal chainages keep their order; NaN chainages go last.
     */
    public static ProfileGeometry getAscendingGeometry(double[] chainages, GeoPoint[] points, String[] ids) {
        require.notNull(chainages).notNull(ids);
        final int n = chainages.length;
        // Sorting a permutation, not the arrays, keeps chainages, points and ids aligned. Boxed
        // Integers are needed because a comparator sort works only on object arrays. Example:
        // chainages [5,2,NaN,2] give the order [1,3,0,2].
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> Double.compare(chainages[a], chainages[b]));
        double[] sortedChainages = new double[n];
        GeoPoint[] sortedPoints = points == null ? null : new GeoPoint[n];
        String[] sortedIds = new String[n];
        for (int i = 0; i < n; i++) {
            sortedChainages[i] = chainages[order[i]];
            if (points != null) sortedPoints[i] = points[order[i]];
            sortedIds[i] = ids[order[i]];
        }
        return new ProfileGeometry(sortedChainages, sortedPoints, sortedIds);
    }

    public static GeoPoint getPoint(Geometry geometry,int i) {
        return geometry.getPoint(i);
    }

    /**
     * Keeps only the elements whose x and y are both set, so positions in the result do not match
     * element indices once any element is skipped. It returns the datum's empty instance when none
     * are left.
     */
    public static GeoMultiPoint getCellCenterMultiPoint(Geometry geometry) {
        GeoDatum geoDatum = geometry.getGeoDatum();

        double[] xs = new double[geometry.size()];
        double[] ys = new double[geometry.size()];
        int n = 0;
        for (int i = 0; i < xs.length; i++) {
            double x = geometry.getX(i);
            double y = geometry.getY(i);
            if (!Double.isNaN(x) && !Double.isNaN(y)) {
                xs[n] = x;
                ys[n] = y;
                n++;
            }
        }
        if (n == 0)
            return EmptyGeoMultiPoint.getInstance(geoDatum);

        xs = Clasz.doubles.resizeArray(xs, n);
        ys = Clasz.doubles.resizeArray(ys, n);
        return new LargeGeoMultiPoint(geoDatum, xs, ys, 0);
    }

    /**
     * A grid has cols+1 column separators and rows+1 row separators, so the array of cols+rows+2
     * is filled exactly. Each separator is converted to geoDatum.
     */
    public static GeoMultiPoints getGridLines(Geometry grid, GeoDatum geoDatum) {
        require.notNullAnd(GeometryType::isGrid, grid.getType());

        EditableGeoMultiPoint reusablePolyline = new EditableGeoMultiPoint(4);
        GeoMultiPoint[] polylines = new GeoMultiPoint[grid.getCols() + grid.getRows() + 2];
        int n = 0;
        for (int i = 0, columns = grid.getCols(); i <= columns; i++) {
            GeoMultiPoint polyline = grid.getColumnSeparator(i, reusablePolyline);
            // A separator written into the reusable polyline must be copied, or the next call
            // would overwrite it.
            polyline = polyline == reusablePolyline ? reusablePolyline.toImmutable() : polyline;
            polylines[n++] = polyline.convert(geoDatum);
        }
        for (int i = 0, rows = grid.getRows(); i <= rows; i++) {
            GeoMultiPoint polyline = grid.getRowSeparator(i, reusablePolyline);
            polyline = polyline == reusablePolyline ? reusablePolyline.toImmutable() : polyline;
            polylines[n++] = polyline.convert(geoDatum);
        }

        return new GeoMultiPoints(geoDatum, polylines);
    }

    public static GeoMultiPoints getPolygons(Geometry geometry, GeoDatum geoDatum) {
        // Empty polygons are skipped and the array is trimmed to the count kept. Only polygons
        // written into the reusable instance are closed and stripped of heights here; polygons the
        // geometry returns as its own objects are converted as they are.
        require.notNull(geometry).isTrue(geometry.getType().hasPolygons());

        EditableGeoMultiPoint reusablePolygon = new EditableGeoMultiPoint(4);
        GeoMultiPoint[] polygons = new GeoMultiPoint[geometry.size()];
        int n = 0;
        for (int i = 0, size = geometry.size(); i < size; i++) {
            GeoMultiPoint polygon = geometry.getPolygon(i, reusablePolygon);
            if (!polygon.isEmpty()) {
                if (polygon == reusablePolygon) {
                    reusablePolygon.closePolygon();
                    reusablePolygon.clearHeights();
                    polygon = reusablePolygon.toImmutable();
                }
                polygons[n++] = polygon.convert(geoDatum);
            }
        }
        polygons = GeoMultiPoint.clasz.resizeArray(polygons, n);
        return new GeoMultiPoints(geoDatum, polygons);
    }

    public static GeoMultiPoints getLines(Geometry geometry, GeoDatum geoDatum) {
        // Skips empty lines and trims the array to the number of lines kept.
        require.notNullAnd(GeometryType::hasLines, geometry.getType());

        GeoMultiPoint[] lines = new GeoMultiPoint[geometry.size()];
        int n = 0;
        for (int size = geometry.size(), i = 0; i < size; i++) {
            GeoMultiPoint line = geometry.getLine(i);
            if (!line.isEmpty()) lines[n++] = line.convert(geoDatum);
        }
        lines = GeoMultiPoint.clasz.resizeArray(lines, n);
        return new GeoMultiPoints(geoDatum, lines);
    }

   
    /**
     * True only for a rectangular grid in a rotated-pole datum or in WGS 1984 (degrees or radians)
     * whose summed column widths exceed 359 degrees. In the radians datum the limit is
     * Math.toRadians(359). Example: 360 columns of width 1.0 give 360 > 359, which is true.
     */
    public static boolean aroundTheWorld(Geometry grid) {
        return grid.getType().isRectangularGrid()
                && (grid.getGeoDatum().getGeoPointFactory() instanceof RotatedPolePointFactory || grid.getGeoDatum() == GeoDatum.WGS_1984|| grid.getGeoDatum() == GeoDatum.WGS_1984_RADIANS)
                && (grid.getGeoDatum() == GeoDatum.WGS_1984_RADIANS ?
                        getGridWidth(grid) > Math.toRadians(359) : getGridWidth(grid) > 359);
    }

    /**
     * Sums the column widths in the grid's own units; a grid with no columns gives 0.
     */
    public static double getGridWidth(Geometry grid) {
        double result = 0;
        for (int i = 0, columns = grid.getCols(); i < columns; i++) {
            result += grid.getColumnWidth(i);
        }
        return result;
    }

    /**
     * Writes an X,Y header line, then one line per element, so data line k+1 belongs to element k.
     * Missing coordinates become empty fields. A datum in meters gets rounded integers; any other
     * datum gets full doubles. commit is reached only after every line is written, so an exception
     * from writeLine skips it.
     */
    public static void writeCellCentersToCsvFile(Geometry geometry, File file) throws IOException {
        boolean metric = geometry.getGeoDatum().isUsingMeters();
        try(Transaction transaction = new Transaction()) {
            try(LineWriter lineWriter = new LineWriter(file, Charset.defaultCharset(), transaction)) {
                String[] line = new String[2];
                line[0] = "X";
                line[1] = "Y";
                lineWriter.writeLine(line, ',', '"');
                for (int i = 0, size = geometry.size(); i < size; i++) {
                    double x = geometry.getX(i);
                    double y = geometry.getY(i);
                    if (Double.isNaN(x) || Double.isNaN(y)) {
                        line[0] = "";
                        line[1] = "";
                    } else if (metric) {
                        line[0] = Integer.toString(MathUtils.round(x));
                        line[1] = Integer.toString(MathUtils.round(y));
                    } else {
                        line[0] = Double.toString(x);
                        line[1] = Double.toString(y);
                    }
                    lineWriter.writeLine(line, ',', (char)0);
                }
                transaction.commit();
            }
        }
    }

    public static boolean containsCoordinates(Geometry geometry) {
        for (int i = 0, size = geometry.size(); i < size; i++) {
            double x = geometry.getX(i);
            double y = geometry.getY(i);
            // x == x is false only for NaN, so this returns true at the first element with both
            // coordinates set. An empty geometry gives false.
            if (x == x && y == y)
                return true;
        }
        return false;
    }

    /**
     * Tracks two longitude ranges: the values as given, and the same values with negatives shifted
     * by +360. Points in WGS_1984 are read directly; any other datum is converted point by point
     * through a reusable editable point. NaN coordinates fail every comparison and so never move a
     * bound. An empty geometry writes the infinite starting bounds to target.
     */
    public static void findLatLongExtent(Geometry geometry, EditableGeoRectangle target) {
        GeoDatum geoDatum = geometry.getGeoDatum();
        double minRealLongitude = Double.POSITIVE_INFINITY;
        double maxRealLongitude = Double.NEGATIVE_INFINITY;
        double minLatitude = Double.POSITIVE_INFINITY;
        double maxLatitude = Double.NEGATIVE_INFINITY;
        double minLongitude = Double.POSITIVE_INFINITY;
        double maxLongitude = Double.NEGATIVE_INFINITY;
        if (geoDatum == GeoDatum.WGS_1984) {
            for (int i = 0, size = geometry.size(); i < size; i++) {
                double latitude = geometry.getY(i);
                double longitude = geometry.getX(i);
                if (latitude < minLatitude) minLatitude = latitude;
                if (latitude > maxLatitude) maxLatitude = latitude;
                if (longitude < minRealLongitude) minRealLongitude = longitude;
                if (longitude > maxRealLongitude) maxRealLongitude = longitude;
                if (longitude < 0) longitude += 360;
                if (longitude < minLongitude) minLongitude = longitude;
                if (longitude > maxLongitude) maxLongitude = longitude;
            }
        }
        else {
            EditableGeoPoint reusablePoint = geoDatum.createEditablePoint();
            for (int i = 0, size = geometry.size(); i < size; i++) {
                reusablePoint.setXYZ(geometry.getX(i), geometry.getY(i), 0);
                double latitude = reusablePoint.getLatitude();
                double longitude = reusablePoint.getLongitude();
                if (latitude < minLatitude) minLatitude = latitude;
                if (latitude > maxLatitude) maxLatitude = latitude;
                if (longitude < minRealLongitude) minRealLongitude = longitude;
                if (longitude > maxRealLongitude) maxRealLongitude = longitude;
                if (longitude < 0) longitude += 360;
                if (longitude < minLongitude) minLongitude = longitude;
                if (longitude > maxLongitude) maxLongitude = longitude;
            }
        }

        // The shifted range wins when it is narrower and starts below 180. Example: longitudes 170
        // and -170 span 340 as given, but 170 to 190 after shifting, which spans 20, so the extent
        // becomes 170..190.
        if (maxRealLongitude - minRealLongitude > maxLongitude - minLongitude && minLongitude < 180) {
            minRealLongitude = minLongitude;
            maxRealLongitude = maxLongitude;
        }
        target.set(GeoDatum.WGS_1984, minRealLongitude, maxRealLongitude, minLatitude, maxLatitude);
    }

    /**
     * Here "upper" means row+1 and "lower" (below) means row-1.
     */
    public static boolean upperCellExists(Geometry grid, int row, int col) {
        return cellExists(grid, row + 1, col);
    }

    public static boolean lowerCellExists(Geometry grid, int row, int col) {
        return cellExists(grid, row - 1, col);
    }

    public static boolean leftCellExists(Geometry grid, int row, int col) {
        return cellExists(grid, row, col - 1);
    }

    public static boolean rightCellExists(Geometry grid, int row, int col) {
        return cellExists(grid, row, col + 1);
    }

    /**
     * Returns false for any row or column outside the grid rather than throwing. A cell inside the
     * grid exists only if its center has a non-NaN x and y.
     */
    public static boolean cellExists(Geometry grid, int row, int col) {
        require.notNullAnd(GeometryType::isGrid, grid.getType());

        if (row < 0 || col < 0 || row >= grid.getRows() || col >= grid.getCols()) return false;

        int elementIndex = grid.indexOfColRow(col, row);
        return !Double.isNaN(grid.getX(elementIndex)) && !Double.isNaN(grid.getY(elementIndex));
    }

    public static GeoPoint getStaggeredVPoint(Geometry grid, int row, int col) {
        require.notNullAnd(GeometryType::isQuadrilateral, grid.getType())
                .isTrue(cellExists(grid, row, col))
                .isTrue(upperCellExists(grid, row, col) || lowerCellExists(grid, row, col));
        // The cell center keeps its z, unlike the neighbour point that getMidPoint builds.
        int cellIndex = grid.indexOfColRow(col, row);
        GeoPoint midPoint = grid.getGeoDatum().createXYZ(grid.getX(cellIndex), grid.getY(cellIndex), grid.getZ(cellIndex));
        return getStaggeredVPoint(grid, midPoint, row, col);
    }

    /**
     * Requires the cell and at least one vertical neighbour to exist. The upper neighbour is used
     * whenever it exists, even when the lower one exists too.
     */
    public static GeoPoint getStaggeredVPoint(Geometry grid, GeoPoint midPoint, int row, int col) {
        require.notNullAnd(GeometryType::isQuadrilateral, grid.getType())
                .isTrue(cellExists(grid, row, col))
                .isTrue(upperCellExists(grid, row, col) || lowerCellExists(grid, row, col));
        if (upperCellExists(grid, row, col)) return getMidPoint(grid, midPoint, row + 1, col);
        assert lowerCellExists(grid, row, col);
        return GeoPointUtils.mirror(midPoint, getMidPoint(grid, midPoint, row - 1, col));
    }

    public static GeoPoint getStaggeredUPoint(Geometry grid, int row, int col) {
        require.notNullAnd(GeometryType::isQuadrilateral, grid.getType())
                .isTrue(cellExists(grid, row, col))
                .isTrue(rightCellExists(grid, row, col) || leftCellExists(grid, row, col));
        int cellIndex = grid.indexOfColRow(col, row);
        GeoPoint midPoint = grid.getGeoDatum().createXYZ(grid.getX(cellIndex), grid.getY(cellIndex), grid.getZ(cellIndex));
        return getStaggeredUPoint(grid, midPoint, row, col);
    }

    /**
     * Requires the cell and at least one horizontal neighbour to exist. The right neighbour is
     * used whenever it exists, even when the left one exists too.
     */
    public static GeoPoint getStaggeredUPoint(Geometry grid, GeoPoint midPoint, int row, int col) {
        require.notNullAnd(GeometryType::isQuadrilateral, grid.getType())
                .isTrue(cellExists(grid, row, col))
                .isTrue(rightCellExists(grid, row, col) || leftCellExists(grid, row, col));
        if (rightCellExists(grid, row, col)) return getMidPoint(grid, midPoint, row, col + 1);
        assert leftCellExists(grid, row, col);
        return GeoPointUtils.mirror(midPoint, getMidPoint(grid, midPoint, row, col - 1));
    }

    /**
     * Builds the neighbour's center in startPoint's datum with z set to 0 and returns the center
     * of the two points. The neighbour's coordinates are taken as given, in that datum.
     */
    private static GeoPoint getMidPoint(Geometry grid, GeoPoint startPoint, int row, int col) {
        assert grid.getType() != null && grid.getType().isQuadrilateral();
        assert cellExists(grid, row, col);
        int indexOfFace = grid.indexOfColRow(col, row);
        double x = grid.getX(indexOfFace);
        double y = grid.getY(indexOfFace);
        GeoDatum geoDatum = startPoint.getGeoDatum();
        return GeoPointUtils.center(startPoint, geoDatum.createXYZ(x, y, 0));
    }
}
