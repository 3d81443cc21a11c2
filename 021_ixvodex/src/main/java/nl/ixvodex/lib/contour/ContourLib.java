/*
 * Wraps a native contouring library in static methods and uses it to turn a rectangular grid of
 * values into isolines. No native call takes a handle, so all calls act on state kept on the
 * native side, and their order matters. createContour starts the state, setGrid loads the column
 * and row coordinates with the values, and calculateIsolines computes lines for the requested
 * levels. The count and point getters then read results by isoline, line and point index, and
 * deleteContour releases the state. createContours runs this whole sequence under one lock and
 * packs each level's lines into one multipoint with an offset per line.
 */
package nl.ixvodex.lib.contour;

import java.io.File;

import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;

public class ContourLib {

    /**
     * Built in the static block with System.mapLibraryName, so the name follows the platform's
     * convention, such as contour.dll on Windows or libcontour.so on Linux, inside the
     * application's bin directory.
     */
    private static final File CONTOUR_LIB_FILE;
    private static NativeFunction dll_contourCreate;
    private static NativeFunction dll_contourDelete;
    private static NativeFunction dll_contourSetGridEx;
    private static NativeFunction dll_contourSetGrid;
    private static NativeFunction dll_contourCalculateIsolines;
    private static NativeFunction dll_contourGridGetMinMax;
    private static NativeFunction dll_contourIsoLinesCount;
    private static NativeFunction dll_contourLinesCount;
    private static NativeFunction dll_contourPointsCount;
    private static NativeFunction dll_contourGetPoint;
    private static NativeFunction dll_contourGetPoints;

    static {
        // On any platform other than Windows or Linux, class loading fails here, before any
        // function handle is created.
        if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
            throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));
        }

        CONTOUR_LIB_FILE = new File(App.getBinDir(), System.mapLibraryName("contour"));

        // Each handle binds one exported symbol of the same library file, so these strings must
        // match the native export names exactly.
        dll_contourCreate = new NativeFunction(CONTOUR_LIB_FILE, "JContourCreate");
        dll_contourDelete = new NativeFunction(CONTOUR_LIB_FILE, "JContourDelete");
        dll_contourSetGridEx = new NativeFunction(CONTOUR_LIB_FILE, "JContourSetGridEx", 1, 1);
        dll_contourSetGrid = new NativeFunction(CONTOUR_LIB_FILE, "JContourSetGrid", 1, 1);
        dll_contourCalculateIsolines = new NativeFunction(CONTOUR_LIB_FILE, "JContourCalculateIsolines", 1, 1);
        dll_contourGridGetMinMax = new NativeFunction(CONTOUR_LIB_FILE, "JContourGridGetMinMax", 1, 1);
        dll_contourIsoLinesCount = new NativeFunction(CONTOUR_LIB_FILE, "JContourIsolinesCount");
        dll_contourLinesCount = new NativeFunction(CONTOUR_LIB_FILE, "JContourLinesCount", 1, 1);
        dll_contourPointsCount = new NativeFunction(CONTOUR_LIB_FILE, "JContourPointsCount", 1, 1);
        dll_contourGetPoint = new NativeFunction(CONTOUR_LIB_FILE, "JContourGetPoint", 1, 1);
        dll_contourGetPoints = new NativeFunction(CONTOUR_LIB_FILE, "JContourGetIsolinePoints", 1, 1);
    }

    private ContourLib() {
    }

    /**
     * Returns true when the native call returns 0. deleteContour and both setGrid overloads use
     * the same rule that 0 means success.
     */
    public static boolean createContour() {
        return dll_contourCreate.invokeInt() == 0;
    }

    public static boolean deleteContour() {
        return dll_contourDelete.invokeInt() == 0;
    }

    /**
     * gridValues must hold one entry per column and row pair, so 3 column and 4 row coordinates
     * need exactly 12 values. NaN entries are replaced with -9999.0 before the values reach the
     * native side.
     */
    public static boolean setGrid(int columnCount, int rowCount,
                           double[] columnCoordinates, double[] rowCoordinates, double[] gridValues) {
        if (columnCoordinates.length * rowCoordinates.length != gridValues.length) {
            throw new IllegalArgumentException("columnCoordinates.length * rowCoordinates.length != gridValues.length");
        }
        DoubleArrayUtils.replaceNaN(gridValues, -9999.0);
        return dll_contourSetGrid.invokeInt(
            new Integer(columnCount), new Integer(rowCount),
            columnCoordinates, rowCoordinates, gridValues) == 0;
    }

    /**
     * NaN entries are replaced with -9999.0F, then the values are widened to double so the same
     * native function as the double overload can be used.
     */
    public static boolean setGrid(int columnCount, int rowCount,
                           double[] columnCoordinates, double[] rowCoordinates, float[] gridValues) {
        FloatArrayUtils.replaceNaN(gridValues, -9999.0F);
        double[] gridDValues = ArrayConversionUtils.toDoubleArray(gridValues);
        return dll_contourSetGrid.invokeInt(
            new Integer(columnCount), new Integer(rowCount),
            columnCoordinates, rowCoordinates, gridDValues) == 0;
    }

    /**
     * Passes the number of levels along with the level values. createContours expects the returned
     * int to equal that number.
     */
    public static int calculateIsolines(double[] isolinesValues) {
        return dll_contourCalculateIsolines.invokeInt(
                new Integer(isolinesValues.length), isolinesValues);
    }

    /**
     * Both bounds come from one native call through one-element out arrays preset to -9999.0. The
     * call's return code is ignored, so if nothing is written the preset value comes back.
     */
    public static double getMax() {
        double[] min = new double[1];
        double[] max = new double[1];
        min[0] = -9999.0;
        max[0] = -9999.0;
        dll_contourGridGetMinMax.invokeInt(min, max);
        return max[0];   
    }

    /**
     * Makes the same call as getMax but returns the lower bound.
     */
    public static double getMin() {
        double[] min = new double[1];
        double[] max = new double[1];
        min[0] = -9999.0;
        max[0] = -9999.0;
        dll_contourGridGetMinMax.invokeInt(min, max);
        return min[0];
    }

    public static int getIsolinesCount() {
        return dll_contourIsoLinesCount.invokeInt();
    }

    /**
     * isoline is an index into the levels last passed to calculateIsolines. The result is how many
     * separate lines that level produced.
     */
    public static int getContourLinesCount(int isoline) {
        return dll_contourLinesCount.invokeInt(new Integer(isoline));
    }

    public static int getPointsCount(int isoline, int iLine) {
        return dll_contourPointsCount.invokeInt(new Integer(isoline), new Integer(iLine));
    }

    /**
     * Fetches one point, addressed by level, line and point index, into the given arrays.
     * createContours reads whole lines with getPoints instead.
     */
    public static int getPoint(int isoline, int iLine, int iPoint, double[] xCoord, double[] yCoord) {
        return dll_contourGetPoint.invokeInt(
                new Integer(isoline), new Integer(iLine), new Integer(iPoint), xCoord, yCoord);
    }

    /**
     * Fills xCoord and yCoord with every point of one line and returns the point count. The arrays
     * must already be at least that long, which createContours ensures.
     */
    public static int getPoints(int isoline, int iLine, double[] xCoord, double[] yCoord) {
        return dll_contourGetPoints.invokeInt(
                new Integer(isoline), new Integer(iLine), xCoord, yCoord);
    }

    /**
     * Returns one multipoint per entry of contourValues, in the same order. Null arguments and
     * non-rectangular geometries are rejected before any native call.
     */
    public static GeoMultiPoint[] createContours(Geometry geometry, double[] values, double[] contourValues) {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (!geometry.getType().isRectangularGrid())
            throw new IllegalArgumentException("!geometry.getType().isRectangularGrid()");
        if (contourValues == null)
            throw new IllegalArgumentException("contourValues == null");

        // Locking on a shared handle keeps two callers of this method from interleaving their
        // native calls between create and delete.
        synchronized (dll_contourCreate) {
            boolean successful = createContour();
            // With assertions disabled, a failed native step is not detected here and the sequence
            // carries on.
            assert successful;
            try {
                // x values are sampled along row 0 and y values along column 0, so every row is
                // taken to share the same x coordinates and every column the same y coordinates.
                double[] colCoord = new double[geometry.getCols()];
                double[] rowCoord = new double[geometry.getRows()];

                for (int i = 0, colCount = geometry.getCols(); i < colCount; i++) {
                    colCoord[i] = geometry.getX(geometry.indexOfColRow(i, 0));
                }

                for (int i = 0, rowCount = geometry.getRows(); i < rowCount; i++) {
                    rowCoord[i] = geometry.getY(geometry.indexOfColRow(0, i));
                }

                successful = setGrid(geometry.getCols(), geometry.getRows(), colCoord, rowCoord, values);
                assert successful;

                int value = calculateIsolines(contourValues);
                assert value == contourValues.length;

                // A first pass finds the longest line over all levels so that one pair of buffers
                // can serve every getPoints call.
                int maxSize = 0;
                for (int i = 0; i < contourValues.length; i++) {
                    int segmentCount = getContourLinesCount(i);
                    for (int j = 0; j < segmentCount; j++) {
                        int pointsCount = getPointsCount(i, j);
                        if (pointsCount > maxSize) maxSize = pointsCount;
                    }
                }

                GeoMultiPoint[] res = new GeoMultiPoint[contourValues.length];
                double[] xsBuffer = new double[maxSize];
                double[] ysBuffer = new double[maxSize];
                int pointsCount;
                double[] xs;
                double[] ys;
                for (int i = 0; i < contourValues.length; i++) {
                    int segmentCount = getContourLinesCount(i);
                    // A level with no lines gets the shared WGS 1984 empty multipoint, whatever
                    // datum the geometry has.
                    if (segmentCount == 0) {
                        res[i] = EmptyGeoMultiPoint.WGS_1984;
                    } else {
                        // For example, lines of 3 and 5 points give pointsCounts [3, 5], offSets
                        // [0, 3] and size 8, so the second line is stored at xs[3] through xs[7].
                        int[] offSets = new int[segmentCount];
                        int[] pointsCounts = new int[segmentCount];
                        int size = 0;
                        for (int j = 0; j < segmentCount; j++) {
                            pointsCount = getPointsCount(i, j);
                            pointsCounts[j] = pointsCount;
                            offSets[j] = size;
                            size += pointsCount;
                        }
                        xs = new double[size];
                        ys = new double[size];
                        for (int j = 0; j < segmentCount; j++) {
                            pointsCount = pointsCounts[j];
                            assert xsBuffer.length >= pointsCount;
                            assert ysBuffer.length >= pointsCount;
                            // Each line is read into the start of the buffers and then copied to
                            // its offset in the level's flat arrays.
                            int result = getPoints(i, j, xsBuffer, ysBuffer);
                            assert result == pointsCount;
                            int offSet = offSets[j];
                            System.arraycopy(xsBuffer, 0, xs, offSet, pointsCount);
                            System.arraycopy(ysBuffer, 0, ys, offSet, pointsCount);
                        }
                        // offSets marks where each line starts in xs and ys, and z is given as the
                        // single value 0.0.
                        res[i] = new LargeGeoMultiPoint(
                                            geometry.getGeoDatum(), xs, ys, 
                                            0.0, // zs 
                                            offSets);
                    }
                }
                return res;
            } finally {
                // Runs on every exit, including exceptions, so the native state is released before
                // the lock is given up.
                deleteContour();
            }
        }
    }
}
