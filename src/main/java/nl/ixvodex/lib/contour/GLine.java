package nl.ixvodex.lib.contour;

/**
 * class defining contour line, or polygon (a polygon is a line, which should be closed)
 */
public class GLine {
    private GDRect rect = new GDRect();
    private int colorPattern;
    private int colorLine;
    private int typeDraw;
    private double dValue;
    double m_dValue;
    double[] pdX = null;
    double[] pdY = null;
    int nCount = 0;

    public GLine() {
        init();
    }

    /**
     * nEntries below 1 leaves the line empty. daX and daY must hold at least nEntries values.
     */
    public GLine(int nEntries, double[] daX, double[] daY) {
        init();
        if (setCount(nEntries) > 0) {
            for (int i = 0; i < nCount; i++) {
                pdX[i] = daX[i];
                pdY[i] = daY[i];
            }
        }
    }

    private void init() {
        pdX = null;
        pdY = null;
        nCount = 0;
        colorPattern = -1;
        colorLine = 0;
        typeDraw = 0;
        dValue = 0.0;

    }

    /**
     * set number of points
     *
     * @param nCountIn - number of points in line
     * @return - number of points in line
     */
    private int setCount(int nCountIn) {
        // A count below 1 is refused and leaves the arrays untouched.
        if (nCountIn < 1)
            return -1;
        pdX = new double[nCountIn];
        pdY = new double[nCountIn];
        nCount = nCountIn;
        return nCount;
    }

    int getCount() {
        return nCount;
    }

    /**
     * destroy all Arrays
     */
    private void delete() {
        pdX = null;
        pdY = null;
        nCount = 0;
    }

    /**
     * add point to line
     *
     * @param dX - x coord
     * @param dY - y cood
     * @return - number of points in line, if point comes dubble, number of points without increment is returned
     */
    int addPoint(double dX, double dY) {
        if (nCount == 0) {
            delete();
            if (setCount(1) > 0) {
                pdX[0] = dX;
                pdY[0] = dY;
            }
            return nCount;
        } else {
            // check repetition
            double dXLastStored = pdX[nCount - 1];
            double dYLastStored = pdY[nCount - 1];
            // Only an exact repeat of the last point is dropped. Repeats of earlier points are
            // kept.
            if (dX == dXLastStored && dY == dYLastStored)
                return nCount;

            // Each added point copies the whole line into arrays one entry longer.
            double[] pdXLast = new double[nCount + 1];
            double[] pdYLast = new double[nCount + 1];

            for (int i = 0; i < nCount; i++) {
                pdXLast[i] = pdX[i];
                pdYLast[i] = pdY[i];
            }
            pdXLast[nCount] = dX;
            pdYLast[nCount] = dY;
            pdX = pdXLast;
            pdY = pdYLast;
            nCount++;
            return nCount;
        }
    }

    /**
     * add first node to the end, if necessary. After the operation the line is closed
     *
     * @return - number of points in line, 0 if the line is empty
     */
    int doCycle() {
        // An empty line returns 0 and stays empty.
        if (nCount < 1)
            return 0;
        double dXFirst = pdX[0];
        double dYFirst = pdY[0];

        double dXLast = pdX[nCount - 1];
        double dYLast = pdY[nCount - 1];

        // The first point is appended only when it differs exactly from the last. A single-point
        // line therefore counts as closed.
        if (dXFirst != dXLast || dYFirst != dYLast)
            addPoint(dXFirst, dYFirst);

        return nCount;
    }

    /**
     * chack if another line constrained by first line
     *
     * @param polyIn - polyline, which conformance with main we need to check
     * @return - zero if not constrained, 1 in other case
     */
    int isLineInside(GLine polyIn) {
        // The inner line counts as inside only if every vertex passes isPointInside. Vertices on
        // the border may fall either way.
        double dX1 = 0.0;
        double dY1 = 0.0;
        int nCountIn = polyIn.nCount;
        int i;
        for (i = 0; i < nCountIn; i++) {
            dX1 = polyIn.pdX[i];
            dY1 = polyIn.pdY[i];
            if (isPointInside(dX1, dY1) == 0)
                return 0; // не входит
        }
        return 1;
    }

    /**
     * chack if point is inside a polygon
     *
     * @param dX - x coordinate of the point
     * @param dY - y coordinate of the point
     * @return - zero if not inside, 1 in other case
     */
    int isPointInside(double dX, double dY) {
        // Fewer than 3 vertices enclose no area, so no point is inside.
        if (nCount < 3)
            return 0;
        int i, j;
        double vertX1 = 0.;
        double vertY1 = 0.;
        double vertX2 = 0.;
        double vertY2 = 0.;
        int res = 0;
        // Even-odd test: each polygon edge crossed by a ray running right from the point flips
        // res. j trails i, so the closing edge from last to first is included.
        for (i = 0, j = nCount - 1; i < nCount; j = i++) {
            vertX1 = pdX[i];
            vertY1 = pdY[i];
            vertX2 = pdX[j];
            vertY2 = pdY[j];
            // The half-open Y range excludes horizontal edges, so the divisor vertY2 - vertY1 is
            // never zero.
            if ((((vertY1 <= dY) && (dY < vertY2))
                    || ((vertY2 <= dY) && (dY < vertY1)))
                    && (dX < (vertX2 - vertX1) * (dY - vertY1) / (vertY2 - vertY1) + vertX1))
                res = 1 - res;
        }
        return res;
    }

    public void dispose() {
        delete();
    }

}
