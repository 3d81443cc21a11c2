package nl.ixvodex.lib.contour;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;

/**
 * Interface to the COTOUR library.
 * <p>The COTOUR algorithm calculates isolines for a given grid of values.
 * The grid has uniform spacing in the X- and Y-direction, the cell-size can be different.
 * For a given value, the isoline representing the coordinates of the border around the area where the
 * grid-values are equal to that given value, is calculated.  An isoline can exist out of multiple contour-lines.
 */
public final class ContourLib {
    /**
     * ContourLibJava keeps a single grid and isoline set in static fields, so concurrent
     * createContours calls must not overlap; this lock serializes them.
     */
    private static final Object CONTOUR_CREATE_SYNCHRONIZER = new Object();

    private ContourLib() {
    }

    /** Creates a COTOUR object. */
    public static boolean createContour() {
        // Returns false when a contour object already exists, because the object is only created
        // if none is held.
        return ContourLibJava.createContourObject() == 0;
    }

    /** Destroys the COTOUR object. */
    public static boolean deleteContour() {
        return ContourLibJava.deleteContourObject() == 0;
    }

    /**
     * Creates a grid from given X-values, Y-values and value matrix.
     * NaN grid values are replaced by -9999.
     *
     * @param columns the number of columns in the grid
     * @param rows the number of rows in the grid
     * @param colCoordinates the X-values
     * @param rowCoordinates the Y-values
     * @param gridValues the values on the gridpoints
     * @return <code>true</code> if success,
     *         <code>false</code> if failed
     * @throws IllegalArgumentException if the number of grid values does not match
     *         the number of column coordinates x the number of row coordinates
     */
    public static boolean setGrid(int columns, int rows, double[] colCoordinates, double[] rowCoordinates, double[] gridValues) {
        // Only the product of the lengths is checked. The columns and rows arguments are passed on
        // unchecked.
        if (colCoordinates.length * rowCoordinates.length != gridValues.length)
            throw new IllegalArgumentException("columnCoordinates.length * rowCoordinates.length != gridValues.length");
        // -9999 marks undefined cells. The result of replaceNaN is not kept, so the gridValues
        // array itself is what reaches setGrid.
        DoubleArrayUtils.replaceNaN(gridValues, -9999.0);
        return ContourLibJava.setGrid(columns, rows, colCoordinates, rowCoordinates, gridValues) == 0;
    }

    /**
     * Calculates isolines for given contour values.
     *
     * @param contourValues the contour values
     * @return number of calculated isolines
     */
    public static int calculateIsoLines(double[] contourValues) {
        // The count comes from the array length, so a null array fails here.
        return ContourLibJava.calculateIsoLines(contourValues.length, contourValues);
    }

    /**
     * Gets the maximum grid value, i.e. the maximum among the NaN- and undefined-filtered values of the value matrix,
     * supplied to setGrid().
     *
     * @return Maximal grid value, or NaN if no grid object exists
     */
    public static double getMax() {
        // The grid is null before createContour and after deleteContour, which is why NaN is
        // returned then.
        GGrid g = ContourLibJava.getGrid();
        if (g == null) return Double.NaN;
        return g.dMax;
    }

    /**
     * Gets the minimum grid value, i.e. the minimum among the NaN- and undefined-filtered values of the value matrix,
     * supplied to setGrid().
     *
     * @return Minimal grid value, or NaN if no grid object exists
     */
    public static double getMin() {
        GGrid g = ContourLibJava.getGrid();
        if (g == null) return Double.NaN;
        return g.dMin;
    }

    /**
     * Gets the number of calculated isolines. The number of isolines may be less then
     * the number of contour values.
     *
     * @return The number of calculated isolines
     */
    public static int getIsoLinesCount() {
        return ContourLibJava.getIsoLinesCount();
    }

    /**
     * Gets the number of contour lines for the given index of isoline. The contour line
     * is a continuous part of the isoline.
     *
     * @param isoline The cotour value index
     * @return Number of contour lines in the given isoline
     */
    public static int getContourLinesCount(int isoline) {
        return ContourLibJava.getContourLinesCount(isoline);
    }

    /**
     * Gets the number of contour points for the given index of isoline and contour line.
     *
     * @param isoline The contour value index
     * @param contourLine The contour line index
     * @return The number of points in the given contour line for the given contour value index
     */
    public static int getPointsCount(int isoline, int contourLine) {
        return ContourLibJava.getPointsCount(isoline, contourLine);
    }

    /**
     * Retrieves contour points for the given isoline and contour line.
     *
     * @param isoline The contour value index
     * @param contourLine The contour line index
     * @param xArray Array of X-values to be filled
     * @param yArray Array of Y-values to be filled
     * @return Number of array entries read (identical for X- and Y-array)
     */
    public static int getPoints(int isoline, int contourLine, double[] xArray, double[] yArray) {
        return ContourLibJava.getPoints(isoline, contourLine, xArray, yArray);
    }

    /**
     * Retrieves single point coordinate.
     *
     * @param isoline The contour value index
     * @param contourLine The contour line index
     * @param pointIndex The point index in the contour line
     * @param xArray Array whose first entry receives the X-value
     * @param yArray Array whose first entry receives the Y-value
     * @return 0 means values is read to arrays, <br> -1 means no values read
     */
    public static int getPoint(int isoline, int contourLine, int pointIndex, double[] xArray, double[] yArray) {
        return ContourLibJava.getPoint(isoline, contourLine, pointIndex, xArray, yArray);
    }

    /**
     * Builds one GeoMultiPoint per contour value, in the order of contourValues. Every contour
     * line becomes a part of that multipoint. A value without lines yields
     * EmptyGeoMultiPoint.WGS_1984.
     */
    public static GeoMultiPoint[] createContours(Geometry geometry, double[] values, double[] contourValues) {
        if (geometry == null) throw new IllegalArgumentException("geometry == null");
        if (values == null) throw new IllegalArgumentException("values == null");
        if (!geometry.getType().isRectangularGrid())
            throw new IllegalArgumentException("!geometry.getType().isRectangularGrid()");
        if (contourValues == null) throw new IllegalArgumentException("contourValues == null");
        // Only WGS 1984 X-values are wrapped into the -180..180 range further on.
        final boolean wgs84 = geometry.getGeoDatum() == GeoDatum.WGS_1984;
        // Create, calculate, read and delete must run as one unit because they all share the
        // static state in ContourLibJava.
        synchronized (CONTOUR_CREATE_SYNCHRONIZER) {
            boolean created = ContourLib.createContour();
            // Assertions only run with -ea. Without it, a failed step is not reported here.
            assert created;
            try {
                // Initialize grid
                double[] xVector = new double[geometry.getCols()];
                double[] yVector = new double[geometry.getRows()];
                // X is read along row 0 and Y along column 0, so the grid must be axis aligned, as
                // a rectangular grid is.
                for (int col = 0; col < geometry.getCols(); col++)
                    xVector[col] = geometry.getX(geometry.indexOfColRow(col, 0));
                for (int row = 0; row < geometry.getRows(); row++)
                    yVector[row] = geometry.getY(geometry.indexOfColRow(0, row));
                boolean gridSet = ContourLib.setGrid(geometry.getCols(), geometry.getRows(), xVector, yVector, values);
                assert gridSet;

                // Calculate contours
                int isoLinesCount = ContourLib.calculateIsoLines(contourValues);
                assert isoLinesCount == contourValues.length;
                // The longest line sets the size of one pair of scratch buffers that serves every
                // line. For example, lines of 5, 12 and 3 points give buffers of 12.
                int maxNrPoints = 0;
                for (int ic = 0; ic < contourValues.length; ic++) {
                    int nrLines = ContourLib.getContourLinesCount(ic);
                    for (int il = 0; il < nrLines; il++)
                        maxNrPoints = Math.max(maxNrPoints, ContourLib.getPointsCount(ic, il));
                }

                // Retrieve contours
                GeoMultiPoint[] contours = new GeoMultiPoint[contourValues.length];
                double[] pointsX = new double[maxNrPoints];
                double[] pointsY = new double[maxNrPoints];
                // The loop runs over contourValues.length rather than the returned isoline count,
                // so both must match.
                for (int ic = 0; ic < contourValues.length; ic++) {
                    int nrLines = ContourLib.getContourLinesCount(ic);
                    if (nrLines == 0) contours[ic] = EmptyGeoMultiPoint.WGS_1984;
                    else {
                        // firstNodeIndexes holds the offset of each line in the flat arrays. For
                        // example, lines of 4 and 6 points give {0, 4} and nrPoints 10.
                        int[] firstNodeIndexes = new int[nrLines];
                        int[] nrPointsPerLine = new int[nrLines];
                        int nrPoints = 0;
                        for (int il = 0; il < nrLines; il++) {
                            nrPointsPerLine[il] = ContourLib.getPointsCount(ic, il);
                            firstNodeIndexes[il] = nrPoints;
                            nrPoints += nrPointsPerLine[il];
                        }
                        double[] mpXs = new double[nrPoints];
                        double[] mpYs = new double[nrPoints];
                        for (int il = 0; il < nrLines; il++) {
                            int npp = nrPointsPerLine[il];
                            // fill scrap buffers
                            assert pointsX.length >= npp;
                            assert pointsY.length >= npp;
                            // Only the first npp entries are written. The rest of the scratch
                            // buffers still holds earlier lines, so exactly npp entries are
                            // copied.
                            int nrRead = ContourLib.getPoints(ic, il, pointsX, pointsY);
                            assert nrRead == npp;
                            // copy to local buffers
                            System.arraycopy(pointsX, 0, mpXs, firstNodeIndexes[il], npp);
                            System.arraycopy(pointsY, 0, mpYs, firstNodeIndexes[il], npp);
                        }
                        // Longitudes above 180 are shifted by -360, e.g. 190 becomes -170.
                        // Y-values are left as they are.
                        if (wgs84) {
                            for (int i = 0; i < mpXs.length; i++) {
                                if (mpXs[i] > 180)
                                    mpXs[i] -= 360;
                            }
                        }
                        contours[ic] = new LargeGeoMultiPoint(geometry.getGeoDatum(),
                                mpXs,
                                mpYs,
                                0,
                                firstNodeIndexes);
                    }
                }
                return contours;
            } finally {
                // The static state is cleared even when an exception is thrown, so the next
                // createContour can succeed.
                ContourLib.deleteContour();
            }
        }
    }
}
