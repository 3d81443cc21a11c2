package nl.ixvodex.lib.contour;

/**
 * All state lives in two static fields, so there is one contour object per class. Callers must
 * serialize create, use and delete.
 */
public final class ContourLibJava {
    private static GGrid grid = null;
    private static GIsoLines isoLines = null;
    /**
     * The step flags are bit values (1, 2, 4, 8) that can be combined. The direction values 1 to 4
     * are plain sequential codes.
     */
    public static final int NET_NODE_STEP_VERTICAL = 1;
    public static final int NET_NODE_STEP_HORIZONTAL = 2;
    public static final int NET_NODE_STEP_VERTICAL2 = 4;
    public static final int NET_NODE_STEP_HORIZONTAL2 = 8;
    public static final int NET_NODE_STEP_SOUTH = 1;
    public static final int NET_NODE_STEP_EAST = 2;
    public static final int NET_NODE_STEP_NORTH = 3;
    public static final int NET_NODE_STEP_WEST = 4;
    public static final int LINE_DRAW_TRANSPARENT = 0;
    public static final int LINE_DRAW_POLYGON = 1;
    public static final int LINE_DRAW_POLYGON_PATTERN = 2;
    public static final int LINE_DRAW_TRANSPARENT_PATTERN = 3;
    public static final double GldError = 1e-30D;
    public static final double dPI = 3.1415926535897931D;
    public static final double d2PI = 6.2831853071795862D;
    public static final double dPIHalf = 1.5707963267948966D;

    private ContourLibJava() {
    }

    /**
     * Creates a COTOUR object.
     *
     * @return <code>0</code> if success,
     *         <code>-1</code> an object of type GGrid already exists
     */
    public static int createContourObject() {
        // A second create without deleteContourObject in between is refused.
        if (grid != null) return -1;
        grid = new GGrid();
        return 0;
    }

    /**
     * Creates a grid from given X-values, Y-values and grid values.
     *
     * @param columns the number of columns in the grid
     * @param rows the number of rows in the grid
     * @param colCoordinates the X-values
     * @param rowCoordinates the Y-values
     * @param gridValues the values on the gridpoints, of length columns x rows
     * @return <code>0</code> if success,
     *         <code>-1</code> no object of type GGrid is yet created
     */
    public static int setGrid(int columns, int rows, double[] colCoordinates, double[] rowCoordinates, double[] gridValues) {
        if (grid == null) return -1;
        // Returns whatever GGrid.create reports. ContourLib treats only 0 as success.
        return grid.create(columns, rows, colCoordinates, rowCoordinates, gridValues, null);
    }

    /**
     * Calculates isolines for given contour values.
     *
     * @param contourNb the given number of contour values (length of the following array)
     * @param contourValues the given contour values
     * @return
     *  the result of the isoline calculation of the grid,<br>
     *  <code>-1</code> no object of type GGrid is yet created
     */
    public static int calculateIsoLines(int contourNb, double[] contourValues) {
        if (grid == null) return -1;
        // Each call replaces the previous isoline set, so earlier results are no longer reachable.
        isoLines = new GIsoLines();
        return grid.calculateIsolines(isoLines, contourValues, contourNb);
    }

    /** Destroys the COTOUR object. */
    public static int deleteContourObject() {
        // Always returns 0, also when nothing was created.
        grid = null;
        isoLines = null;
        return 0;
    }

    /**
     * Gets number of calculated isolines. The number of isolines may be less then
     * number of contouring values.
     *
     * @return The number of calculated isolines
     */
    public static int getIsoLinesCount() {
        // -1 means no calculation has run since the last create or delete.
        return isoLines != null ? isoLines.getSize() : -1;
    }

    /** 
     * Gets number of contour lines for specific isoline. The contour line
     * is continuous part of isoline.
     *
     * @param isolineIndex Isoline index
     * @return Number of contour lines in specific isoline
     */
    public static int getContourLinesCount(int isolineIndex) {
        if (isoLines == null) return -1;
        // The index must be below getIsoLinesCount(). It is not checked here.
        GIsoLine isoLine = (GIsoLine) isoLines.getAt(isolineIndex);
        return isoLine.getSize();
    }

    /** 
     * Gets number of contour points for specific isoline and contour line.
     *
     * @param isolineIndex Isoline index
     * @param contourLineIndex Contour line index
     * @return The number of points in given conour line of given isoline
     */
    public static int getPointsCount(int isolineIndex, int contourLineIndex) {
        if (isoLines == null) return -1;
        GIsoLine isoLine = (GIsoLine) isoLines.getAt(isolineIndex);
        GLine line = (GLine) isoLine.getAt(contourLineIndex);
        return line.nCount;
    }

    /**
     * Retrieves contour points of a contour line of the isoline.
     *
     * @param isolineIndex Isoline index
     * @param contourLineIndex Contour line index
     * @param xVector Array of X-values to be filled
     * @param yVector Array of Y-values to be filled
     * @return Entries fetched (identical for X- and Y-array)
     */
    public static int getPoints(int isolineIndex, int contourLineIndex, double[] xVector, double[] yVector) {
        if (isoLines == null) return -1;
        GIsoLine isoLine = (GIsoLine) isoLines.getAt(isolineIndex);
        GLine line = (GLine) isoLine.getAt(contourLineIndex);
        int nrPoints = line.nCount;
        // The caller's arrays must hold at least nCount entries. Only the first nCount are
        // written.
        for (int i = 0; i < nrPoints; i++) {
            xVector[i] = line.pdX[i];
            yVector[i] = line.pdY[i];
        }
        return nrPoints;
    }

    /**
     * Retrieves single point coordinate.
     *
     * @param isolineIndex Isoline index
     * @param contourLineIndex  Contour line index
     * @param pointIndex Number of point in line of the isoline to be fetched
     * @param xVector Array of X-value to be filled
     * @param yVector Array of Y-value to be filled
     * @return
     *    <code>0</code> values are read to arrays, <br>
     *    <code>-1</code> no values are read, an array is empty
     */
    static int getPoint(int isolineIndex, int contourLineIndex, int pointIndex, double[] xVector, double[] yVector) {
        // Only the first entry of each array is written. pointIndex must be below the line's point
        // count.
        if (xVector.length < 1 || yVector.length < 1) return -1;
        GIsoLine isoLine = (GIsoLine) isoLines.getAt(isolineIndex);
        GLine line = (GLine) isoLine.getAt(contourLineIndex);
        xVector[0] = line.pdX[pointIndex];
        yVector[0] = line.pdY[pointIndex];
        return 0;
    }
    
    public static GGrid getGrid(){
      return grid;
    }

    /**
     * A zero divisor yields 0 instead of infinity or NaN, e.g. divide(3, 0) is 0.
     */
    static double divide(double x, double y) {
        double result = 0.0D;
        if (y != 0.0D) result = x / y;
        return result;
    }
}
