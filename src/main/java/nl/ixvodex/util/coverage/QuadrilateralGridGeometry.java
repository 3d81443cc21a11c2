/*
 * Models a grid of quadrilateral cells known only by their center points, stored row by row, and
 * answers which cell holds a point and how another geometry's cells map onto this grid. The
 * constructor checks the centers. It then derives a ring of points just outside the grid and a
 * four-corner border for each cell from that cell's neighbours; both steps need rows, cols and the
 * centers already set. Point lookup walks from a start cell to ever closer neighbouring centers,
 * then tests boundary cells against the outer ring to reject points beyond the grid. Index maps to
 * other geometries are built on demand and cached per destination geometry in weakly keyed maps.
 */
package nl.ixvodex.util.coverage;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * Cell index i stands for row i / cols and column i % cols throughout; row 0 is handled as the
 * upper row and column 0 as the left column.
 */
public class QuadrilateralGridGeometry implements Geometry {

    /**
     * Taken from centerPoints.length. Only the labels check ties it to rows * cols.
     */
    private final int cellCount;
    private final GeoDatum geoDatumType;
    /**
     * The caller's array itself, not a copy, indexed row * cols + col.
     */
    private final GeoPoint[] cellCenters;
    /**
     * One four-corner border per cell, or an empty point set for a cell whose center has no XY.
     */
    private final GeoMultiPoint[] cellBorders;
    private final boolean elevationAvailable;
    private final int rows;
    private final int cols;
    /**
     * Ring of 2 * rows + 2 * cols + 4 points around the grid; the layout is described at
     * getGridBorder.
     */
    private final GeoPoint[] gridBorder;
    private final IndexedList<String> labels;
    private final ThreadLocalTempBuffers threadLocalTempBuffers;
    /**
     * Created lazily on first use; keys are destination geometries held weakly.
     */
    private ReadWriteMap<Geometry, IndexMap> cachedClosestDistanceIndexMaps = null;
    /**
     * Two-level cache: destination geometry, then support point count, search radius and distance
     * power.
     */
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = null;

    /**
     * Zero means not yet computed, so a real hash of 0 is recomputed on every call.
     */
    private int cachedHashCode = 0;

    /**
     * The cell centers x[i], y[i] in geoDatum, row by row.
     */
    public QuadrilateralGridGeometry(int rows, int cols, GeoDatum geoDatum, double[] x, double[] y) {
        // Turns the coordinate arrays into points with GeoPointUtils.createPoints and delegates
        // without labels, so all checks of the main constructor apply.
        this(GeoPointUtils.createPoints(geoDatum, x, y, null), rows, cols, null);
    }

    /**
     * Same as the main constructor with no labels.
     */
    public QuadrilateralGridGeometry(GeoPoint[] centerPoints, int rows, int cols) {
        this(centerPoints, rows, cols, null);
    }

    /**
     * Requires at least 2 rows and 2 columns, non-null centers and, when labels are given, one
     * non-null label per center with exactly rows * cols labels.
     */
    public QuadrilateralGridGeometry(GeoPoint[] centerPoints, int rows, int cols, String[] labels) {
        if (centerPoints == null)
            throw new IllegalArgumentException("centerPoints == null");
        if (ObjectArrayUtils.containsNull(centerPoints))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(centerPoints)");
        if (ObjectArrayUtils.containsNull(centerPoints))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(centerPoints)");
        if (rows < 2)
            throw new IllegalArgumentException("rows < 2");
        if (cols < 2)
            throw new IllegalArgumentException("cols < 2");
        // Together with the check below, this forces centerPoints.length == rows * cols, but only
        // when labels are given.
        if (labels != null && labels.length != rows * cols)
            throw new IllegalArgumentException("labels != null && labels.length != rows * cols");
        if (labels != null && ObjectArrayUtils.containsNull(labels))
            throw new IllegalArgumentException("labels != null  && ObjectArrayUtils.containsNull(labels)");
        if (labels != null && labels.length != centerPoints.length)
            throw new IllegalArgumentException("labels != null  && ObjectArrayUtils.containsNull(labels)");

        this.cellCount = centerPoints.length;
        // An empty centerPoints array fails here with ArrayIndexOutOfBoundsException.
        this.geoDatumType = centerPoints[0].getType();
        this.cellCenters = centerPoints;
        this.rows = rows;
        this.cols = cols;
        this.labels = labels == null ? null : new IndexedList<>(labels);
        this.elevationAvailable = centerPoints[0].isZAvailable();
        // Every center must agree with the first on whether it carries a z; one mismatch rejects
        // the whole grid.
        for (int i = 0; i < centerPoints.length; i++)
            if (centerPoints[i].isZAvailable() != elevationAvailable)
                throw new IllegalArgumentException("When any center point contains a z all center points should have a z");

        // Must run after cellCenters, rows, cols and cellCount are assigned, because the ring is
        // computed from them.
        this.gridBorder = getGridBorder();
        this.cellBorders = createCellBorders();

        // Built with one slot count per cell, rows * cols, and handed out unchanged by
        // getThreadLocalTempBuffers.
        threadLocalTempBuffers = new ThreadLocalTempBuffers(rows * cols);
    }

    /**
     * Fills the ring clockwise starting at the upper-left corner: the corner, the row above, the
     * upper-right corner, the column to the right, the lower-right corner, the row below from
     * right to left, the lower-left corner, then the left column from bottom to top. For rows=2
     * and cols=3 that gives 14 points: 0 corner, 1..3 top, 4 corner, 5..6 right, 7 corner, 8..10
     * bottom, 11 corner, 12..13 left.
     */
    private GeoPoint[] getGridBorder() {
        if (rows == 1 || cols == 1)
            return null;

        if (cellCenters == null)
            return null;

        // One point per column above and below, one per row left and right, plus the four corners.
        final GeoPoint[] res = new GeoPoint[2 * rows + 2 * cols + 4];
        // Running write position. The index helpers at the end of the class depend on exactly this
        // order.
        int j = 0;

        // Cell indices referenced below are with reference to cellCenters
        // A mirror function creates a new GeoPoint from parameters referencing to cellCenters
        // all parameters are relative to the i1 index.

        final int lastColumn = cols - 1;
        final int lastRow = rows - 1;
        // Each corner point comes from the corner cell and its diagonal inward neighbour. For
        // example, the upper-left corner uses cell 0 and cell cols + 1.
        final int upperLeftCornerCellIndex = 0;
        final int upperRightCornerCellIndex = lastColumn;
        final int lowerLeftCornerCellIndex = lastRow * cols;
        final int lowerRightCellIndex = cellCount - 1;
        // Offsets added to a cell index to step one row or column; a step of -1 or +1 is only
        // valid away from the first and last column.
        final int oneRowDown = cols;
        final int oneRowUp = -cols;
        final int oneColumnRight = 1;
        final int oneColumnLeft = -1;

        // compute upper left border:

        // upper left corner of grid - out of grid cell
        // relative indices: the first cell within the grid is taken as origin
        res[j++] = mirror(0, 1 + oneRowDown);
        // row above the cells of the grid
        for (int i = 0; i < cols; i++) {
            // The point above column i comes from cell i and the cell directly below it.
            res[j++] = mirror(i, oneRowDown);
        }

        // compute upper right border:

        // upper right corner of grid - out of grid cell
        res[j++] = mirror(upperRightCornerCellIndex, -1 + oneRowDown);
        // column right of the cells of the grid
        for (int i = 0; i < rows; i++) {
            // The point right of row i comes from that row's last cell and the cell to its left.
            res[j++] = mirror(upperRightCornerCellIndex + i * oneRowDown, -1);
        }

        // compute lower right border:

        // lower right corner in - out of grid cell
        res[j++] = mirror(lowerRightCellIndex, -1 + oneRowUp);
        // row below the cells of the grid
        for (int i = lastColumn; i >= 0; i--) {
            // Written from the last column down to 0, so the point under column c lands at offset
            // cols - 1 - c within this run.
            res[j++] = mirror(lowerLeftCornerCellIndex + i, oneRowUp);
        }

        // compute lower left border:

        // lower left corner of grid - out of grid cell
        res[j++] = mirror(lowerLeftCornerCellIndex, 1 + oneRowUp);
        // column left of the cells of the grid
        for (int i = lastRow; i >= 0; i--) {
            // Written from the last row up to 0, so the point left of row r lands at offset rows -
            // 1 - r within this run.
            res[j++] = mirror(0 + i * oneRowDown, 1);
        }

        // Confirms that the four runs and four corners filled the array exactly.
        assert j == res.length;
        return res;
    }

    /**
     * Passes the cell at originIndex and the cell at originIndex + relativeIndex to
     * GeoPointUtils.mirror. The caller must keep the sum inside the grid, since nothing here
     * checks it.
     */
    private GeoPoint mirror(int originIndex, int relativeIndex) {
        GeoPoint origin = cellCenters[originIndex];
        GeoPoint target = cellCenters[originIndex + relativeIndex];
        return GeoPointUtils.mirror(origin, target);
    }

    @Override
    public GeometryType getType() {
        return GeometryType.QUADRILATERAL_GRID;
    }

    @Override
    public int getCellCount() {
        return cellCount;
    }

    /**
     * Returns the border precomputed in the constructor; nothing is computed here.
     */
    @Override
    public GeoMultiPoint getCellBorder(int cellIndex) {
        return cellBorders[cellIndex];
    }

    /**
     * Area is not available for this grid and always throws.
     */
    @Override
    public double getCellArea(int cellIndex) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public IndexedList<String> getLabels() {
        return labels;
    }

    /**
     * Runs once from the constructor, after gridBorder, so every cell's border is ready before any
     * lookup.
     */
    private GeoMultiPoint[] createCellBorders() {
        GeoMultiPoint[] res = new GeoMultiPoint[cellCount];
        for (int i = 0; i < cellCount; i++) {
            res[i] = createCellBorder(i);
        }
        return res;
    }

    /**
     * Builds a cell's four corners from its eight neighbours. Neighbours beyond the grid edge or
     * without XY are first synthesized from the ones present, and each corner is then the center
     * of the cell, one diagonal neighbour and the two edge neighbours next to it.
     */
    private GeoMultiPoint createCellBorder(int cellIndex) {
        GeoPoint cell = cellCenters[cellIndex];
        // A center without XY gets an empty border rather than corners derived from an undefined
        // position.
        if (!cell.isXYAvailable()) {
            return new LargeGeoMultiPoint(geoDatumType, GeoPoint.EMPTY_ARRAY);
        }

        // Row and column are needed to decide which of the eight neighbours exist.
        int row = cellIndex / cols;
        int col = cellIndex % cols;

        /*     |     |
         *  ---+--+--+---
         * ----+- -+- -+---
         *     |  |  |
         *  ---+--+--+---
         * ----+- -+- -+---
         *     |  |  |   */
        GeoPoint upperLeft = row > 0 && col > 0 ? cellCenters[cellIndex - cols - 1] : null;
        // Each neighbour is read only when its row and column fall inside the grid. Otherwise it
        // starts as null and is filled in below.
        GeoPoint upperRight = row > 0 && col < cols - 1 ? cellCenters[cellIndex - cols + 1] : null;
        GeoPoint lowerRight = row < rows - 1 && col < cols - 1 ? cellCenters[cellIndex + cols + 1] : null;
        GeoPoint lowerLeft = row < rows - 1 && col > 0 ? cellCenters[cellIndex + cols - 1] : null;
        GeoPoint upper = row > 0 ? cellCenters[cellIndex - cols] : null;
        GeoPoint lower = row < rows - 1 ? cellCenters[cellIndex + cols] : null;
        GeoPoint left = col > 0 ? cellCenters[cellIndex - 1] : null;
        GeoPoint right = col < cols - 1 ? cellCenters[cellIndex + 1] : null;

        // Null all the points that are not in a well defined position
        if (upperLeft != null && !upperLeft.isXYAvailable())
            upperLeft = null;
        if (upper != null && !upper.isXYAvailable())
            upper = null;
        if (upperRight != null && !upperRight.isXYAvailable())
            upperRight = null;
        if (right != null && !right.isXYAvailable())
            right = null;
        if (lowerRight != null && !lowerRight.isXYAvailable())
            lowerRight = null;
        if (lower != null && !lower.isXYAvailable())
            lower = null;
        if (lowerLeft != null && !lowerLeft.isXYAvailable())
            lowerLeft = null;
        if (left != null && !left.isXYAvailable())
            left = null;

        // Interpolate all missing points
        upperLeft = getUpperLeft(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        // The order matters: each getter sees the points filled in before it. For cell (0,0),
        // upperLeft becomes mirror(cell, lowerRight), upper becomes mirror(cell, lower), and
        // upperRight then becomes mirror(upper, upperLeft) from those two new points. After that,
        // lowerLeft becomes mirror(lower, lowerRight) and left becomes mirror(cell, right).
        upper = getUpper(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        upperRight = getUpperRight(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        right = getRight(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        lowerRight = getLowerRight(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        lower = getLower(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        lowerLeft = getLowerLeft(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);
        left = getLeft(upperLeft, upper, upperRight, right, lowerRight, lower, lowerLeft, left, cell);

        // Create the four corner points of the cell border
        GeoPoint[] res = new GeoPoint[4];
        // Corners are stored clockwise from the upper-left; every input is non-null here because
        // each getter falls back to the cell itself.
        res[0] = GeoPointUtils.center(upperLeft, cell, left, upper);
        res[1] = GeoPointUtils.center(upperRight, cell, right, upper);
        res[2] = GeoPointUtils.center(lowerRight, cell, right, lower);
        res[3] = GeoPointUtils.center(lowerLeft, cell, left, lower);
        return new LargeGeoMultiPoint(geoDatumType, res);
    }

    /**
     * Tries the real diagonal first, then a mirror along the upper row, then along the left
     * column, then through the center from the opposite diagonal. It falls back to the center when
     * none of these pairs is present.
     */
    private static GeoPoint getUpperLeft(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                         GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (upperLeft != null)
            return upperLeft;
        if (upperRight != null && upper != null)
            return GeoPointUtils.mirror(upper, upperRight);
        if (lowerLeft != null && left != null)
            return GeoPointUtils.mirror(left, lowerLeft);
        if (lowerRight != null && center != null)
            return GeoPointUtils.mirror(center, lowerRight);

        return center;
    }

    /**
     * Mirror image of getUpperLeft: the upper row to the left, the right column below, then the
     * opposite diagonal through the center.
     */
    private static GeoPoint getUpperRight(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                          GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (upperRight != null)
            return upperRight;
        if (upperLeft != null && upper != null)
            return GeoPointUtils.mirror(upper, upperLeft);
        if (lowerRight != null && right != null)
            return GeoPointUtils.mirror(right, lowerRight);
        if (lowerLeft != null && center != null)
            return GeoPointUtils.mirror(center, lowerLeft);

        return center;
    }

    /**
     * Tries the lower row to the right, the left column above, then the upper-right diagonal
     * through the center.
     */
    private static GeoPoint getLowerLeft(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                         GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (lowerLeft != null)
            return lowerLeft;
        if (lowerRight != null && lower != null)
            return GeoPointUtils.mirror(lower, lowerRight);
        if (upperLeft != null && left != null)
            return GeoPointUtils.mirror(left, upperLeft);
        if (upperRight != null && center != null)
            return GeoPointUtils.mirror(center, upperRight);

        return center;
    }

    /**
     * Tries the lower row to the left, the right column above, then the upper-left diagonal
     * through the center.
     */
    private static GeoPoint getLowerRight(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                          GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (lowerRight != null)
            return lowerRight;
        if (lowerLeft != null && lower != null)
            return GeoPointUtils.mirror(lower, lowerLeft);
        if (upperRight != null && right != null)
            return GeoPointUtils.mirror(right, upperRight);
        if (upperLeft != null && center != null)
            return GeoPointUtils.mirror(center, upperLeft);

        return center;
    }

    /**
     * Edge neighbours use the opposite neighbour through the center first. They then use the
     * midpoint of the two adjacent diagonals, which may already be synthesized at this point.
     */
    private static GeoPoint getUpper(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                     GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (upper != null)
            return upper;
        if (lower != null && center != null)
            return GeoPointUtils.mirror(center, lower);
        if (upperLeft != null && upperRight != null)
            return GeoPointUtils.center(upperLeft, upperRight);
        return center;
    }

    /**
     * Same scheme as getUpper with upper and lower swapped.
     */
    private static GeoPoint getLower(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                     GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (lower != null)
            return lower;
        if (upper != null && center != null)
            return GeoPointUtils.mirror(center, upper);
        if (lowerLeft != null && lowerRight != null)
            return GeoPointUtils.center(lowerLeft, lowerRight);
        return center;
    }

    /**
     * Same scheme as getUpper, applied along the row: right through the center, then the two left
     * diagonals.
     */
    private static GeoPoint getLeft(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                    GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (left != null)
            return left;
        if (right != null && center != null)
            return GeoPointUtils.mirror(center, right);
        if (upperLeft != null && lowerLeft != null)
            return GeoPointUtils.center(upperLeft, lowerLeft);
        return center;
    }

    /**
     * Same as getLeft with left and right swapped.
     */
    private static GeoPoint getRight(GeoPoint upperLeft, GeoPoint upper, GeoPoint upperRight, GeoPoint right, GeoPoint lowerRight, GeoPoint lower,
                                     GeoPoint lowerLeft, GeoPoint left, GeoPoint center) {
        if (right != null)
            return right;
        if (left != null && center != null)
            return GeoPointUtils.mirror(center, left);
        if (upperRight != null && lowerRight != null)
            return GeoPointUtils.center(upperRight, lowerRight);
        return center;
    }

    @Override
    public GeoPoint getCellCenter(int cellIndex) {
        return cellCenters[cellIndex];
    }

    @Override
    public double getCellCenterX(int cellIndex) {
        return cellCenters[cellIndex].getX();
    }

    @Override
    public double getCellCenterY(int cellIndex) {
        return cellCenters[cellIndex].getY();
    }

    @Override
    public double getCellCenterHeight(int cellIndex) {
        return cellCenters[cellIndex].getZ();
    }

    /**
     * Searches from cell 0 and returns -1 when the nearest cell found is a boundary cell whose
     * outer ring point is closer than its center.
     */
    @Override
    public int getCellIndex(GeoPoint geoPoint) {
        final int res = findClosestCell(geoPoint, 0);
        return containsPoint(geoPoint, res) ? res : -1;
    }

    @Override
    public GeoDatum getGeoDatum() {
        return geoDatumType;
    }

    @Override
    public GeoPoint getFirstCellCenter() {
        return cellCenters[0];
    }

    @Override
    public boolean isElevationAvailable() {
        return elevationAvailable;
    }

    /**
     * Maps each destination cell center to the grid cell that contains it, or to -1. The result is
     * cached per destination geometry only, so a later call with the same geometry returns the
     * stored map.
     */
    @Override
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius) {
        ReadWriteMap<Geometry, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps();
        IndexMap res = cachedClosestDistanceIndexMaps.get(dstGeometry);
        if (res != null)
            return res;

        int[] srcIndices = new int[dstGeometry.getCellCount()];
        int lastFoundCell = 0;
        // Each search starts from the previous answer, even one rejected by containsPoint, rather
        // than from cell 0.
        for (int i = 0; i < srcIndices.length; i++) {
            // For each desired point in the destination geometry
            GeoPoint geoPoint = dstGeometry.getCellCenter(i);

            // find one of the closest cells in this grid
            lastFoundCell = findClosestCell(geoPoint, lastFoundCell);

            // Add src index if geoPoint lies within lastFoundCell
            srcIndices[i] = containsPoint(geoPoint, lastFoundCell) ? lastFoundCell : -1;
        }

        // Stored only after the whole map is built, so a failed build leaves no partial entry.
        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * Creates the cache on first call and reuses it after that.
     */
    private ReadWriteMap<Geometry, IndexMap> getCachedClosestDistanceIndexMaps() {
        ReadWriteMap<Geometry, IndexMap> res = cachedClosestDistanceIndexMaps;
        if (res != null)
            return res;

        // Weak keys let an entry be dropped once its destination geometry is no longer referenced
        // elsewhere.
        res = ReadWriteMap.create(new WeakHashMap<>(1));
        cachedClosestDistanceIndexMaps = res;
        return res;
    }

    /**
     * Looks up or builds an inverse-distance map for this exact combination of destination
     * geometry and parameters, delegating the build to InverseDistanceIndexMapFactory.
     */
    @Override
    public IndexMap getInverseDistanceIndexMap(Geometry dstGeometry, int supportPointCount, double maxSearchRadius, double distancePower) {
        if (dstGeometry == null)
            throw new IllegalArgumentException("dstGeometry == null");

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);
        // Parameter combinations that differ in any of the three values get separate cache
        // entries.
        TripleKey<Integer, Double, Double> key = new TripleKey<Integer, Double, Double>(supportPointCount, maxSearchRadius, distancePower);
        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null)
            return res;

        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);
        return res;
    }

    /**
     * Returns the inner per-parameter cache for dstGeometry, creating both the outer and the inner
     * map when missing.
     */
    private ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> getCachedInverseDistanceIndexMaps(Geometry dstGeometry) {
        ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps = this.cachedInverseDistanceIndexMaps;
        if (cachedInverseDistanceIndexMaps == null) {
            cachedInverseDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<>(1));
            this.cachedInverseDistanceIndexMaps = cachedInverseDistanceIndexMaps;
        }

        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> res = cachedInverseDistanceIndexMaps.get(dstGeometry);
        if (res != null)
            return res;

        // Inner keys are held strongly; they go away along with the outer entry.
        res = ReadWriteMap.create(new HashMap<>(1));
        cachedInverseDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    @Override
    public IndexMap getPolygonIndexMap(Geometry dstGeometry) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /**
     * Note the argument order, column first. With cols=3, col 2 and row 1 give index 5.
     */
    public int getCellIndex(int col, int row) {
        return col + row * cols;
    }

    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /**
     * Steps to the nearest of the up to eight neighbours while that neighbour is strictly closer
     * than the current cell. It ends at a cell with no closer neighbour; each step strictly lowers
     * the distance, so the loop ends.
     */
    private int findClosestCell(GeoPoint geoPoint, int lastFoundCell) {
        int res = lastFoundCell;
        double closestDis = cellCenters[lastFoundCell].distanceTo(geoPoint);

        while (true) {
            int newCell = findClosestNeighbour(res, geoPoint);
            if (newCell <= -1)
                break;

            double newClosestDist = cellCenters[newCell].distanceTo(geoPoint);
            // A tie stops the walk, which keeps it from stepping back and forth between equally
            // distant cells.
            if (newClosestDist >= closestDis)
                break;

            closestDis = newClosestDist;
            res = newCell;
        }

        return res;
    }

    /**
     * Returns the index of the nearest cell in the 3 by 3 block around cell, excluding cell
     * itself. It returns -1 only if no neighbour distance is below Double.MAX_VALUE.
     */
    private int findClosestNeighbour(int cell, GeoPoint geoPoint) {
        int res = -1;

        int row = cell / cols;
        int col = cell % cols;

        int fromRow = row - 1;
        int fromCol = col - 1;
        int toRow = row + 1;
        int toCol = col + 1;

        // Clamping keeps the block inside the grid, so an edge cell has five neighbours and a
        // corner cell three.
        if (fromRow < 0)
            fromRow = 0;
        if (fromCol < 0)
            fromCol = 0;
        if (toRow >= rows)
            toRow = rows - 1;
        if (toCol >= cols)
            toCol = cols - 1;

        double closestDistance = Double.MAX_VALUE;

        for (int i = fromRow; i <= toRow; i++) {
            for (int j = fromCol; j <= toCol; j++) {
                // The cell itself is skipped, so the caller compares only true neighbours against
                // its current best.
                if (i == row && j == col)
                    continue;

                int newCell = i * cols + j;
                double newDis = cellCenters[newCell].distanceTo(geoPoint);
                if (newDis < closestDistance) {
                    closestDistance = newDis;
                    res = newCell;
                }
            }
        }

        return res;
    }

    /**
     * Interior cells always count as containing the point, because every border index is -1 for
     * them. Boundary cells reject the point when the ring point beside them is closer than their
     * own center.
     */
    private boolean containsPoint(GeoPoint geoPoint, int closestCell) {
        assert rows >= 2 && cols >= 2;

        int row = closestCell / cols;
        int col = closestCell % cols;

        // Only corner cells get a corner index; they are then also checked against their two edge
        // ring points below.
        if (isOutsideBorder(getCornerBorderIndex(row, col), closestCell, geoPoint))
            return false;

        // Check left border
        if (isOutsideBorder(getLeftBorderIndex(row, col), closestCell, geoPoint))
            return false;

        // Check right border
        if (isOutsideBorder(getRightBorderIndex(row, col), closestCell, geoPoint))
            return false;

        // Check upper border
        if (isOutsideBorder(getUpperBorderIndex(row, col), closestCell, geoPoint))
            return false;

        // Check lower border
        if (isOutsideBorder(getLowerBorderIndex(row, col), closestCell, geoPoint))
            return false;

        return true;
    }

    /**
     * An index of -1 means this side has no ring point, so it never rejects.
     */
    private boolean isOutsideBorder(int borderIndex, int closestCell, GeoPoint geoPoint) {
        assert closestCell != -1;

        if (borderIndex == -1)
            return false;

        GeoPoint borderPoint = gridBorder[borderIndex];
        GeoPoint closestCellCenter = cellCenters[closestCell];

        // Strict comparison: a point equally far from the ring point and the center counts as
        // inside.
        return borderPoint.distanceTo(geoPoint) < closestCellCenter.distanceTo(geoPoint);
    }

    private int getLeftBorderIndex(int row, int col) {
        if (col != 0)
            return -1;

        // Skips the top run, the right run and the bottom run with their three corners, then
        // counts the reversed left run. For rows=2, cols=3 and row 0 this gives 13, the last ring
        // slot.
        return 1 + cols + 1 + rows + 1 + cols + 1 + (rows - 1 - row);
    }

    private int getRightBorderIndex(int row, int col) {
        if (col != cols - 1)
            return -1;

        // For rows=2, cols=3 and row 1 this gives 6.
        return 1 + cols + 1 + row;
    }

    private int getUpperBorderIndex(int row, int col) {
        if (row != 0)
            return -1;

        // Column c maps to slot 1 + c, directly after the upper-left corner.
        return 1 + col;
    }

    private int getLowerBorderIndex(int row, int col) {
        if (row != rows - 1)
            return -1;

        // The bottom run is reversed, so for rows=2 and cols=3 column 0 maps to 10 and column 2 to
        // 8.
        return 1 + cols + 1 + rows + 1 + (cols - 1 - col);
    }

    /**
     * Returns the ring slot of the matching corner point, 0, 1 + cols, 2 + cols + rows or 3 + 2 *
     * cols + rows, or -1 for a cell that is not a grid corner.
     */
    private int getCornerBorderIndex(int row, int col) {
        if (row == 0 && col == 0)
            return 0;
        if (row == 0 && col == cols - 1)
            return 1 + cols;
        if (row == rows - 1 && col == cols - 1)
            return 1 + cols + 1 + rows;
        if (row == rows - 1 && col == 0)
            return 1 + cols + 1 + rows + 1 + cols;

        return -1;
    }

    /**
     * This method and the ones after it up to marshal always throw for this geometry type.
     */
    @Override
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    @Override
    public GeoPoint getNorthWest() {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    @Override
    public GeoPoint getSouthEast() {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    @Override
    public double getCellWidth() {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    @Override
    public double getCellHeight() {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    @Override
    public void marshal(DataOutput out) throws IOException {
        throw new UnsupportedOperationException("Not supported for quadrilateral grids");
    }

    /**
     * Requires the same class, size, centers compared element by element and labels. The datum is
     * not compared on its own.
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // The cached hash codes give a cheap early rejection before the arrays are compared.
        if (o.hashCode() != this.hashCode())
            return false;

        QuadrilateralGridGeometry that = (QuadrilateralGridGeometry) o;

        if (cellCount != that.cellCount) return false;
        if (cols != that.cols) return false;
        if (rows != that.rows) return false;
        // Uses each GeoPoint's equals on every position, so the order of the centers matters.
        if (!Arrays.equals(cellCenters, that.cellCenters)) return false;
        if (labels != null ? !labels.equals(that.labels) : that.labels != null) return false;

        return true;
    }

    /**
     * Hashes the centers and the labels and caches the result in cachedHashCode.
     */
    @Override
    public int hashCode() {
        if (cachedHashCode != 0)
            return cachedHashCode;

        int h = Arrays.hashCode(cellCenters);
        h = 31 * h + (labels != null ? labels.hashCode() : 0);
        cachedHashCode = h;
        return h;
    }


}
