/*
 * Models a rectangular grid of rows × cols equal-sized cells in one geo datum, placed by its
 * top-left cell center and numbered row-major as col + row * cols. create interns instances
 * through a weak map, so an equal grid that is still reachable is returned instead of a new one,
 * and callers share its caches. Points are placed with getCol/getRow, which turn coordinates into
 * fractional column and row positions measured from the north-west corner. The index-map methods
 * build and cache mappings from grid cells to another geometry's cells by closest cell, inverse
 * distance or polygon overlap. Overlap weights come from rasterizing each polygon and counting
 * covered pixels per cell.
 */
package nl.ixvodex.util.coverage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadWriteMap;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Defines a regular grid
 */
@SuppressWarnings({"SameParameterValue"})
public class RegularGridGeometry implements Geometry {
    // Interning table used by create. Keys are weak, so grids nobody holds can be collected. The
    // value is a WeakReference so that it does not keep its own key alive.
    private static final ReadWriteMap<RegularGridGeometry, WeakReference<RegularGridGeometry>> referencedInstances = ReadWriteMap.create(new WeakHashMap<RegularGridGeometry, WeakReference<RegularGridGeometry>>());

    private final int cellCount;
    private final GeoDatum geoDatumType;
    private final GeoPoint firstCellCenter;
    private final GeoPoint northWest;
    private final GeoPoint southEast;
    // Set when the south-east x given by the datum is not east of the north-west x and there is
    // more than one column; getCol then treats the grid as wrapping across the x seam.
    private final boolean containsLon180;
    private final double cellWidth;
    private final double cellHeight;
    private final double[] cellElevations;
    private final IndexedList<String> labels;
    private final int rows;
    private final int cols;
    // Per-instance scratch buffers sized to the cell count, handed out by
    // getThreadLocalTempBuffers.
    private final ThreadLocalTempBuffers threadLocalTempBuffers;

    // The three caches below are created lazily on first use; the outer maps hold destination
    // geometries weakly, so entries go away with those geometries.
    private ReadWriteMap<Geometry, IndexMap> cachedClosestDistanceIndexMaps;
    private ReadWriteMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>> cachedInverseDistanceIndexMaps;
    private ReadWriteMap<Geometry, IndexMap> cachedPolygonIndexMaps;
    // Filled in one go by the first getCellCenter call and reused by every later one.
    private GeoPoint[] cachedCellCenters;
    // Zero means not yet computed; a real hash of 0 is simply recomputed on each call.
    private int cachedHashCode;

    /**
     * New RegularGridGeometry without labels
     *
     * @param geoDatumType    the geoDatumType
     * @param firstCellCenter the top left cell center
     * @param cellWidth       the cell width
     * @param cellHeight      the cell height (positive)
     * @param rows            number of rows
     * @param cols            number of columns
     * @return RegularGridGeometry with col in x direction
     */
    public static RegularGridGeometry create(GeoDatum geoDatumType, GeoPoint firstCellCenter, double cellWidth, double cellHeight, int rows, int cols) {
        // Delegates with neither elevations nor labels.
        return create(geoDatumType, firstCellCenter, cellWidth, cellHeight, rows, cols, null, null);
    }

    /**
     * New RegularGridGeometry
     *
     * @param geoDatumType    the geoDatumType
     * @param firstCellCenter the top left cell center
     * @param cellWidth       the cell width
     * @param cellHeight      the cell height (positive)
     * @param rows            number of rows
     * @param cols            number of columns
     * @param elevations      cellElevations
     * @return RegularGridGeometry with col in x direction
     */
    public static RegularGridGeometry create(GeoDatum geoDatumType, GeoPoint firstCellCenter, double cellWidth, double cellHeight, int rows, int cols, double[] elevations) {
        return create(geoDatumType, firstCellCenter, cellWidth, cellHeight, rows, cols, elevations, null);
    }

    /**
     * New RegularGridGeometry
     *
     * @param geoDatumType    the geoDatumType
     * @param firstCellCenter the top left cell center
     * @param cellWidth       the cell width
     * @param cellHeight      the cell height (positive)
     * @param rows            number of rows
     * @param cols            number of columns
     * @param elevations      cellElevations
     * @param labels          cell labels
     * @return RegularGridGeometry with col in x direction
     */

    public static RegularGridGeometry create(GeoDatum geoDatumType, GeoPoint firstCellCenter, double cellWidth, double cellHeight, int rows, int cols, double[] elevations, String[] labels) {
        // A candidate is always built first, so arguments are validated and equals/hashCode can
        // look up a matching interned grid.
        RegularGridGeometry res = new RegularGridGeometry(geoDatumType, firstCellCenter, cellWidth, cellHeight, rows, cols, elevations, labels);
        WeakReference<RegularGridGeometry> existingInstance = referencedInstances.get(res);
        // A live equal instance wins, and the fresh candidate is dropped.
        if (existingInstance != null && existingInstance.get() != null) return existingInstance.get();
        // No live match, so the new instance becomes the one that later equal requests get.
        referencedInstances.put(res, new WeakReference<RegularGridGeometry>(res));
        return res;
    }

    private RegularGridGeometry(GeoDatum geoDatumType, GeoPoint firstCellCenter, double cellWidth, double cellHeight, int rows, int cols, double[] elevations, String[] labels) {
        if (geoDatumType == null) throw new IllegalArgumentException("geoDatumType == null");
        if (firstCellCenter == null) throw new IllegalArgumentException("firstCellCenter == null");
        if (Double.isNaN(cellWidth)) throw new IllegalArgumentException("Double.isNaN(cellWidth)");
        if (Double.isNaN(cellHeight)) throw new IllegalArgumentException("Double.isNaN(cellHeight)");
        if (Double.isInfinite(cellWidth)) throw new IllegalArgumentException("Double.isInfinite(cellWidth)");
        if (Double.isInfinite(cellHeight)) throw new IllegalArgumentException("Double.isInfinite(cellHeight)");
        if (rows < 1) throw new IllegalArgumentException("Row count should be at least 1 and not " + rows);
        if (cols < 1) throw new IllegalArgumentException("Column count should be at least 1 and not " + cols);
        if (elevations != null && DoubleArrayUtils.containsNaN(elevations))
            throw new IllegalArgumentException("elevations != null && DoubleArrayUtils.containsNaN(elevations)");
        if (elevations != null && elevations.length != rows * cols)
            throw new IllegalArgumentException("elevations.length != rows * cols");
        if (labels != null && ObjectArrayUtils.containsNull(labels))
            throw new IllegalArgumentException("labels != null && ObjectArrayUtils.containsNull(labels)");
        if (labels != null && labels.length != rows * cols)
            throw new IllegalArgumentException("labels.length != rows * cols");
        // Elevations and labels, when given, must have exactly this many entries, one per cell in
        // row-major order.
        this.cellCount = rows * cols;
        this.geoDatumType = geoDatumType;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.rows = rows;
        this.cols = cols;
        this.cellElevations = elevations;
        // Labels are wrapped for index lookup by getCellIndex(String).
        this.labels = labels == null ? null : new IndexedList<String>(labels);
        this.firstCellCenter = firstCellCenter;
        // The north-west corner lies half a cell left of and above the first center; e.g. center
        // (10.5, 50.5) with width and height 1 gives (10, 51).
        this.northWest = geoDatumType.createXYZ(firstCellCenter.getX() - cellWidth / 2, firstCellCenter.getY() + cellHeight / 2, firstCellCenter.getZ());
        double x = northWest.getX();
        double y = northWest.getY();
        double height = northWest.getZ();
        // South-east is cols widths right and rows heights down from the corner; continuing the
        // example with 3 rows and 4 cols gives (14, 48).
        this.southEast = geoDatumType.createXYZ(x + this.cols * this.cellWidth, y - this.rows * this.cellHeight, height); //todo check circumference
        // A single column is never treated as wrapping, even if its corners compare that way.
        this.containsLon180 = southEast.getX() <= northWest.getX() && cols > 1;
        this.threadLocalTempBuffers = new ThreadLocalTempBuffers(rows * cols);
    }

    /**
     * Create a RegularGridGeometry from dataInputStream data
     *
     * @param in the dataInputStream
     * @return RegularGridGeometry
     * @throws IOException if something went wrong
     */
    public static RegularGridGeometry unmarshall(DataInput in) throws IOException {
        // The stream must start with the tag and version that marshal writes, or an IOException is
        // thrown.
        String check = in.readUTF();
        if (!check.equals("RegularGridDefinition"))
            throw new IOException("Illegal format; RegularGridDefination tag missing;" + check);
        String version = in.readUTF();
        if (!version.equals("1.0")) throw new IOException("Illegal format; Unknown version format;" + version);

        // Skips the int that marshal writes as 0.
        in.readInt();
        int cellCount = in.readInt();

        String geoDatumTypeId = in.readUTF();
        GeoDatum geoDatumType = GeoDatum.get(geoDatumTypeId);
        if (geoDatumType == null) throw new IOException("Unknown geo datum type:" + geoDatumTypeId);

        // Reads the north-west x, y and z in the order marshal writes them.
        GeoPoint northWest = geoDatumType.createXYZ(in.readDouble(), in.readDouble(), in.readDouble());
        double cellWidth = in.readDouble();
        double cellHeight = in.readDouble();
        int rows = in.readInt();
        int cols = in.readInt();

        // Rejects a stream whose stored count does not match its row and column counts.
        if (cellCount != rows * cols) throw new IOException("cellCount != rows * cols");
        double x = northWest.getX();
        double y = northWest.getY();
        double height = northWest.getZ();
        // Reverses the constructor's corner step, moving half a cell right and down from
        // north-west to the first center.
        GeoPoint firstCellCenter = geoDatumType.createXYZ(x + cellWidth / 2, y - cellHeight / 2, height);

        // Goes through create, so the result is interned. The stream carries no elevations or
        // labels, so the result has neither.
        return RegularGridGeometry.create(geoDatumType, firstCellCenter, cellWidth, cellHeight, rows, cols);
    }

    public GeoPoint getFirstCellCenter() {
        return firstCellCenter;
    }

    public boolean isElevationAvailable() {
        return cellElevations != null;
    }

    public GeometryType getType() {
        return GeometryType.REGULAR_GRID;
    }

    public int getCellCount() {
        return cellCount;
    }

    // Builds the four corners in the order north-west, north-east, south-east, south-west, each
    // half a cell from the center.
    public GeoMultiPoint getCellBorder(int cellIndex) {
        //todo: performance
        GeoPoint cellCenter = getCellCenter(cellIndex);
        double x = cellCenter.getX();
        double y = cellCenter.getY();
        double[] xs = new double[4];
        double[] ys = new double[4];
        xs[0] = x - cellWidth / 2;
        xs[1] = x + cellWidth / 2;
        xs[2] = x + cellWidth / 2;
        xs[3] = x - cellWidth / 2;

        ys[0] = y + cellHeight / 2;
        ys[1] = y + cellHeight / 2;
        ys[2] = y - cellHeight / 2;
        ys[3] = y - cellHeight / 2;

        return new LargeGeoMultiPoint(geoDatumType, xs, ys, 0);
    }

    // Every cell has the same area, in the datum's squared coordinate units, whatever the index.
    public double getCellArea(int cellIndex) {
        return cellWidth * cellHeight;
    }

    public IndexedList<String> getLabels() {
        return labels;
    }

    // Once the cache exists, this is a plain array read; an index outside 0..cellCount-1 throws
    // ArrayIndexOutOfBoundsException.
    public GeoPoint getCellCenter(int cellIndex) {
        if (cachedCellCenters != null) return cachedCellCenters[cellIndex];
        GeoPoint[] cellCenters = new GeoPoint[cellCount];
        int k = 0;
        double x0 = firstCellCenter.getX();
        double y0 = firstCellCenter.getY();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                double x = x0 + j * cellWidth;
                double y = y0 - i * cellHeight;
                // Without elevations, the cached centers get z 0, whereas getCellCenterHeight
                // reports NaN for the same case.
                double z = cellElevations == null ? 0 : cellElevations[k];
                cellCenters[k++] = geoDatumType.createXYZ(x, y, z);
            }
        }
        cachedCellCenters = cellCenters;
        return cellCenters[cellIndex];
    }

    // The column comes from the remainder; e.g. with 4 columns, index 9 is column 1, and
    // getCellCenterY gives row 9 / 4 = 2.
    public double getCellCenterX(int cellIndex) { //todo: performance
        int col = cellIndex % cols;
        return firstCellCenter.getX() + col * cellWidth;
    }

    public double getCellCenterY(int cellIndex) {
        int row = cellIndex / cols;
        return firstCellCenter.getY() - row * cellHeight;
    }

    // NaN means the grid has no elevations.
    public double getCellCenterHeight(int cellIndex) {
        return cellElevations == null ? Double.NaN : cellElevations[cellIndex];
    }

    /**
     * Get cell index of a geoPoint (the cell that contains the geoPoint)
     *
     * @param geoPoint the geopoint
     * @return cell index (col + row * cols), -1 if outside of Grid
     */
    public int getCellIndex(GeoPoint geoPoint) {
        // getRow/getCol floor fractional positions, so points north or west of the grid give
        // negative values; both bounds are checked for that reason.
        int row = getRow(geoPoint);
        int col = getCol(geoPoint);
        if (row < 0 || row >= rows) return -1;
        if (col < 0 || col >= cols) return -1;
        return col + row * cols;
    }

    /**
     * Get cell index of a label
     *
     * @param label the label
     * @return cell index
     */
    public int getCellIndex(String label) {
        // Works only on a grid created with labels.
        return labels.indexOf(label);
    }

    /**
     * Get mapping index of closest cell to every destination cell center
     *
     * @param dstGeometry The destination
     * @param searchRadius the search radius
     * @return The index mapping
     */
    public IndexMap getClosestDistanceIndexMap(Geometry dstGeometry, double searchRadius) {
        // Results are cached per destination geometry.
        ReadWriteMap<Geometry, IndexMap> cachedClosestDistanceIndexMaps = getCachedClosestDistanceIndexMaps();
        IndexMap res = cachedClosestDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;
        // One entry per destination cell: the source cell containing that cell's center, or -1
        // when the center lies outside this grid.
        int[] srcIndices = new int[dstGeometry.getCellCount()];

        // Same datum: centers are used as they are. Otherwise each center is moved into this datum
        // through latitude, longitude and z, using one reusable editable point.
        if (dstGeometry.getGeoDatum() == geoDatumType) {
            for (int i = 0; i < srcIndices.length; i++) {
                srcIndices[i] = getCellIndex(dstGeometry.getCellCenter(i));
            }
        } else {
            EditableGeoPoint editablePoint = geoDatumType.createEditablePoint();
            for (int i = 0; i < srcIndices.length; i++) {
                GeoPoint center = dstGeometry.getCellCenter(i);
                editablePoint.setLatLongZ(center.getLatitude(), center.getLongitude(), center.getZ());
                srcIndices[i] = getCellIndex(editablePoint);
            }
        }

        res = new IndexMap(srcIndices);
        cachedClosestDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    private ReadWriteMap<Geometry, IndexMap> getCachedClosestDistanceIndexMaps() {
        ReadWriteMap<Geometry, IndexMap> res = cachedClosestDistanceIndexMaps;
        if (res != null) return res;
        res = ReadWriteMap.create(new WeakHashMap<Geometry, IndexMap>());
        cachedClosestDistanceIndexMaps = res;
        return res;
    }

    /**
     * Get mapping from source cell to destination with inverse distance averaging
     *
     * @param dstGeometry     The geometry being mapped to
     * @param supportPointCount The maximum number of sourceCells that has effect on the value of the dstCell
     * @param maxSearchRadius The maximum search radius from the dstCell
     * @param distancePower   Distance power (see weighed average)
     * @return The index mapping
     */
    public IndexMap getInverseDistanceIndexMap(Geometry dstGeometry, int supportPointCount, double maxSearchRadius, double distancePower) {
        if (dstGeometry == null) throw new IllegalArgumentException("dstGeometry == null");
        // Two-level cache: the first level is keyed weakly by destination geometry, the second by
        // the (supportPointCount, maxSearchRadius, distancePower) triple.
        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> cachedInverseDistanceIndexMaps = getCachedInverseDistanceIndexMaps(dstGeometry);

        TripleKey<Integer, Double, Double> key = new TripleKey<Integer, Double, Double>(supportPointCount, maxSearchRadius, distancePower);
        IndexMap res = cachedInverseDistanceIndexMaps.get(key);
        if (res != null) return res;

        // The mapping itself is computed by InverseDistanceIndexMapFactory; this method only
        // caches it.
        res = InverseDistanceIndexMapFactory.create(this, dstGeometry, supportPointCount, maxSearchRadius, distancePower);
        cachedInverseDistanceIndexMaps.put(key, res);
        return res;
    }

    private ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> getCachedInverseDistanceIndexMaps(Geometry dstGeometry) {
        ReadWriteMap<Geometry,ReadWriteMap<TripleKey<Integer, Double, Double>,IndexMap>> cachedInverseDistanceIndexMaps = this.cachedInverseDistanceIndexMaps;
        if (cachedInverseDistanceIndexMaps == null) {
            cachedInverseDistanceIndexMaps = ReadWriteMap.create(new WeakHashMap<Geometry, ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap>>(1));
            this.cachedInverseDistanceIndexMaps = cachedInverseDistanceIndexMaps;
        }
        // The inner map for this destination is created on first request and stored, so later
        // calls with other parameters reuse it.
        ReadWriteMap<TripleKey<Integer, Double, Double>, IndexMap> res = cachedInverseDistanceIndexMaps.get(dstGeometry);
        if (res != null) return res;
        res = ReadWriteMap.create(new HashMap<TripleKey<Integer, Double, Double>, IndexMap>(1));
        cachedInverseDistanceIndexMaps.put(dstGeometry, res);
        return res;
    }

    /**
     * Get mapping from the cells of the geometry to the polygons of a dstGeometry
     *
     * @param dstGeometry The geometry being mapped to
     * @return The index mapping
     */
    public IndexMap getPolygonIndexMap(Geometry dstGeometry) {
        ReadWriteMap<Geometry, IndexMap> cachedPolygonIndexMaps = getCachedPolygonIndexMaps();
        IndexMap res = cachedPolygonIndexMaps.get(dstGeometry);
        if (res != null) return res;

        // One partial map per destination cell, built from that cell's border polygon and tagged
        // with the cell's index as destination.
        IndexMap[] indexMaps = new IndexMap[dstGeometry.getCellCount()];
        for (int i = 0; i < indexMaps.length; i++) {
            indexMaps[i] = getIndexMap(dstGeometry.getCellBorder(i), i);
        }

        // The partial maps are joined into one; every source index must stay below this grid's
        // cell count.
        res = IndexMap.join(indexMaps);
        assert res.getMaxSrcIndex() < cellCount;
        cachedPolygonIndexMaps.put(dstGeometry, res);
        return res;
    }

    private ReadWriteMap<Geometry, IndexMap> getCachedPolygonIndexMaps() {
        ReadWriteMap<Geometry, IndexMap> res = this.cachedPolygonIndexMaps;
        if (res != null) return res;
        res = ReadWriteMap.create(new WeakHashMap<Geometry, IndexMap>(1));
        cachedPolygonIndexMaps = res;
        return res;
    }

    /**
     * Get mapping from the cells of the geometry to the polygons
     *
     * @param polygons The polygons
     * @return The (continuous) index mapping
     */
    public IndexMap getIndexMap(GeoMultiPoint[] polygons) {
        // Same as getPolygonIndexMap, but for a plain polygon array, where each polygon's array
        // position is its destination index; the result is not cached.
        IndexMap[] indexMaps = new IndexMap[polygons.length];
        for (int i = 0; i < indexMaps.length; i++) {
            indexMaps[i] = getIndexMap(polygons[i], i);
        }
        IndexMap res = IndexMap.join(indexMaps);
        assert res.getMaxSrcIndex() < cellCount;
        return res;
    }

    public boolean containsRow(int row) {
        return 0 <= row && row < rows;
    }

    public boolean containsCol(int col) {
        return 0 <= col && col < cols;
    }

    public IndexMap getIndexMap(GeoMultiPoint polygon, int polygonIndex) {
        if (polygon == null) throw new IllegalArgumentException("polygon == null");
        // The polygon is moved into this datum so that its x/y values can be compared with the
        // grid's coordinates.
        if (polygon.getGeoDatum() != geoDatumType) polygon = polygon.convert(geoDatumType); //safe copy
        // The bounding box becomes a block of cells. The upper x and lower y are pulled inward by
        // 1/100000 of a cell, so an edge lying exactly on a cell boundary does not add the next
        // cell. E.g. with width 1 and north-west x 0, a polygon from x 2 to 4 covers columns 2 to
        // 3, not 4.
        int minCol = MathUtils.floor(getCol(polygon.getMinX()));
        int maxCol = MathUtils.floor(getCol(Math.max(polygon.getMinX(), polygon.getMaxX() - cellWidth / 100000)));
        int minRow = MathUtils.floor(getRow(polygon.getMaxY()));
        int maxRow = MathUtils.floor(getRow(Math.min(polygon.getMaxY(), polygon.getMinY() + cellHeight / 100000)));
        // If any edge of the block falls outside the grid, the whole polygon becomes a single
        // entry with source -1 and no weights.
        if (!containsCol(minCol) || !containsCol(maxCol) || !containsRow(minRow) || !containsRow(maxRow))
            return new IndexMap(new int[]{-1}, new int[]{polygonIndex}, null);

        int maxCols = maxCol - minCol + 1;
        int maxRows = maxRow - minRow + 1;
        // A polygon inside one cell maps to that cell with no weight array, so no rasterizing is
        // needed.
        if (maxCols == 1 && maxRows == 1) {
            return new IndexMap(new int[]{minRow * cols + minCol}, new int[]{polygonIndex}, null);
        }
        int[] srcIndices = getIndices(minCol, maxCol, minRow, maxRow);
        assert IntArrayUtils.max(srcIndices) < cellCount;

        //get rgbs
        int scale = 1;
        // The offsets are the block's west edge and the south edge of its bottom row, so drawing
        // coordinates start at the block's south-west corner.
        double xOffset = northWest.getX() + minCol * cellWidth;
        double yOffset = northWest.getY() - (maxRow + 1) * cellHeight;
        // Blocks under 10000 cells get scale × scale pixels per cell so that the image has roughly
        // 10000 pixels or more, with at least 2 pixels per side. E.g. a 2 × 3 block gives 10000 /
        // 6 = 1666, sqrt ≈ 40.8, so scale 41 and an 82 × 123 image. Larger blocks keep one pixel
        // per cell.
        if (maxCols * maxRows < 10000) {
            int sqaleSquared = 10000 / (maxCols * maxRows);
            scale = (int) Math.sqrt(sqaleSquared) + 1;
            if (scale < 2) scale = 2;
        }
        int bitmapWidth = maxCols * scale;
        int bitmapHeight = maxRows * scale;
        BufferedImage bufferedImage = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bufferedImage.createGraphics();
        // An opaque white background reads back as -1; the polygon is filled in a non-white color,
        // so any pixel other than -1 counts as covered.
        g.setBackground(new Color(0xFFFFFFFF));
        g.clearRect(0, 0, bitmapWidth, bitmapHeight);
        g.setColor(new Color(0x00000001));
        // The scales turn coordinate distances into pixels: scale pixels per cell width and per
        // cell height.
        drawPolygon(g, polygon, xOffset, yOffset, scale / cellWidth, scale / cellHeight, bitmapHeight);
        g.dispose();
        int[] rgbs = new int[bitmapWidth * bitmapHeight];
        // Pixels are read row by row, top image row first, into one flat array.
        bufferedImage.getRGB(0, 0, bitmapWidth, bitmapHeight, rgbs, 0, bitmapWidth);

        //get weights
        double[] weights = new double[maxCols * maxRows];
        int m = 0;
        // Image rows run from north to south because drawPolygon flips y, so the block row is i /
        // scale, and row * maxCols + col matches the order of getIndices.
        for (int i = 0; i < bitmapHeight; i++) {
            int row = i / scale;
            for (int j = 0; j < bitmapWidth; j++) {
                boolean inPolygon = rgbs[m++] != -1;
                if (inPolygon) {
                    int col = j / scale;
                    int cellIndex = row * maxCols + col;
                    weights[cellIndex]++;
                }
            }
        }
        // Each weight becomes the covered fraction of that cell's scale² pixels; e.g. with scale
        // 41, 841 covered pixels of 1681 gives about 0.5. Cells with no covered pixel get source
        // index -1.
        double sqaleSqr = scale * scale;
        for (int i = 0; i < weights.length; i++) {
            double oldWeight = weights[i];
            if (oldWeight == 0) {
                srcIndices[i] = -1;
            } else {
                weights[i] = oldWeight / sqaleSqr;
            }
        }

        // Every entry of the block is assigned to the same destination polygon.
        int[] dstIndices = new int[maxCols * maxRows];
        Arrays.fill(dstIndices, polygonIndex);
        return new IndexMap(srcIndices, dstIndices, weights);
    }

    // Reads the coordinates once as floats, then fills each part of the polygon as its own shape
    // on the image.
    private void drawPolygon(Graphics2D g, GeoMultiPoint polygon, double xOffset, double yOffset, double xScale, double yScale, int bitmapHeight) {
        float[] xs = new float[polygon.size()];
        float[] ys = new float[polygon.size()];
        byte[] buffer = new byte[polygon.getMinByteBufferSize()];
        polygon.readXYs(xs, ys, buffer);

        int[] partOffSets = new int[polygon.getPartCount()];
        polygon.readPartOffSets(partOffSets, buffer);

        int[] xsBuffer = new int[polygon.size()];
        int[] ysBuffer = new int[polygon.size()];

        for (int i = 0; i < partOffSets.length; i++) {
            int partOffSet = partOffSets[i];
            // Part offsets mark where each part starts; the last part runs to the end of the point
            // list.
            int nextPartOffset = i == partOffSets.length - 1 ? polygon.size() : partOffSets[i + 1];
            int size = nextPartOffset - partOffSet;

            for (int j = 0; j < size; j++) {
                // Coordinates are shifted to the block origin, scaled to pixels and rounded by
                // adding 0.5 before truncating.
                xsBuffer[j] = (int) (((xs[partOffSet + j] - xOffset) * xScale) + 0.5);
                // Image y grows downward, so y is flipped against the bitmap height to put north
                // at the top.
                ysBuffer[j] = bitmapHeight - (int) (((ys[partOffSet + j] - yOffset) * yScale) + 0.5);
            }
            g.fillPolygon(xsBuffer, ysBuffer, size);
        }
    }

    // Lists the row-major cell indices of the block, row by row. m starts at the first cell of
    // minRow, skips minCol cells at the start of each row and skips the cells after maxCol at its
    // end. E.g. with 5 columns, columns 1 to 2 and rows 1 to 2, the result is 6, 7, 11, 12.
    private int[] getIndices(int minCol, int maxCol, int minRow, int maxRow) {
        int maxCols = maxCol - minCol + 1;
        int maxRows = maxRow - minRow + 1;
        int[] srcIndices = new int[maxCols * maxRows];
        int k = 0;
        int m = minRow * cols;
        for (int row = 0; row < maxRows; row++) {
            m += minCol;
            for (int col = 0; col < maxCols; col++) {
                srcIndices[k++] = m++;
            }
            m += cols - 1 - maxCol;
        }
        return srcIndices;
    }

    /**
     * Get the col of a GeoPoint
     *
     * @param geoPoint the point
     * @return the col
     */
    public int getCol(GeoPoint geoPoint) {
        // A point from another datum is moved into this one through latitude, longitude and z.
        if (geoPoint.getType() != geoDatumType) { //use for other types of geoDatums
            geoPoint = geoDatumType.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }

        // Flooring, not truncation, so positions just west of the grid give -1 and not 0.
        return MathUtils.floor(getCol(geoPoint.getX()));
    }

    // Fractional column position. In a wrapping grid, x values above the midpoint of the two
    // corner x values are measured from the west corner and the rest back from the east one. E.g.
    // west x 170, east x -170, width 5 and 4 columns: 175 gives 1, and -175 gives 4 - 5 / 5 = 3.
    public final double getCol(double x) {
        double northWestX = northWest.getX();
        if (!containsLon180) {
            return (x - northWestX) / cellWidth;
        }
        double southEastX = southEast.getX();
        if (x > (southEastX + northWestX) / 2) {
            return (x - northWestX) / cellWidth;
        }
        return cols - (southEastX - x) / cellWidth;
    }

    /**
     * Get the row of a GeoPoint
     *
     * @param geoPoint the point
     * @return the row
     */
    public int getRow(GeoPoint geoPoint) {
        if (geoPoint.getType() != geoDatumType) { //use for other types of geoDatums
            geoPoint = geoDatumType.createLatLongZ(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getZ());
        }
        return MathUtils.floor(getRow(geoPoint.getY()));
    }


    // Fractional row position, growing southward from the north-west corner; callers floor it.
    public final double getRow(double y) {
        return (northWest.getY() - y) / cellHeight;
    }

    public GeoDatum getGeoDatum() {
        return geoDatumType;
    }

    public GeoPoint getNorthWest() {
        return northWest;
    }

    public GeoPoint getSouthEast() {
        return southEast;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    // Same row-major numbering as the other lookups, without any bounds check.
    public int getCellIndex(int col, int row) {
        return col + row * cols;
    }

    /**
     * Save the regular grid geometry to outputStream
     *
     * @param out the dataOutputStream
     * @throws IOException if something went wrong
     */
    public void marshal(DataOutput out) throws IOException {
        // The field order must stay in step with unmarshall. Only the layout is written, not
        // elevations or labels.
        out.writeUTF("RegularGridDefinition");
        out.writeUTF("1.0");
        // Written as 0 and skipped by unmarshall.
        out.writeInt(0);
        out.writeInt(cellCount);
        // unmarshall resolves this name with GeoDatum.get.
        out.writeUTF(geoDatumType.getName());
        out.writeDouble(northWest.getX());
        out.writeDouble(northWest.getY());
        out.writeDouble(northWest.getZ());
        out.writeDouble(cellWidth);
        out.writeDouble(cellHeight);
        out.writeInt(rows);
        out.writeInt(cols);
    }

    /**
     * @return The GeometryUnMarshaller for this Geometry
     */
    public static GeometryUnmarshaller getUnmarshaller() {
        // Adapter that lets generic code read a grid through the GeometryUnmarshaller interface.
        return new GeometryUnmarshaller() {
            public Geometry unmarshall(DataInput in) throws IOException {
                return RegularGridGeometry.unmarshall(in);
            }
        };
    }

    @Override
    public String toString() {
        return " " + cols + "*" + rows + ":" + geoDatumType + ":" + northWest + ":" + cellWidth + ":" + cellHeight;
    }

    public ThreadLocalTempBuffers getThreadLocalTempBuffers() {
        return threadLocalTempBuffers;
    }

    /**
     * Not supported for grids
     *
     * @param cellIndex cell index, not used
     * @return never returns
     * @throws UnsupportedOperationException always
     */
    public double getChainage(int cellIndex) {
        throw new UnsupportedOperationException("Not supported for grids");
    }

    @Override
    public boolean equals(Object o) {
        // Equal hashes are checked first as a cheap reject, since both hashes are cached; after
        // that, the same fields that hashCode uses are compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (o.hashCode() != this.hashCode()) return false;

        RegularGridGeometry that = (RegularGridGeometry) o;
        if (Double.compare(that.cellHeight, cellHeight) != 0) return false;
        if (Double.compare(that.cellWidth, cellWidth) != 0) return false;
        if (cols != that.cols) return false;
        if (rows != that.rows) return false;
        if (!Arrays.equals(cellElevations, that.cellElevations)) return false;
        if (!firstCellCenter.equals(that.firstCellCenter)) return false;
        return !(labels != null ? !labels.equals(that.labels) : that.labels != null);
    }

    @Override
    public int hashCode() {
        // All fields used here are final, so the hash is stable once computed.
        if (cachedHashCode != 0) return cachedHashCode;
        int h;
        long temp;
        h = firstCellCenter.hashCode();
        // Both +0.0 and -0.0 compare equal to +0.0 here and hash as 0L; other values use their
        // long bits folded to an int.
        temp = cellWidth != +0.0d ? Double.doubleToLongBits(cellWidth) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        temp = cellHeight != +0.0d ? Double.doubleToLongBits(cellHeight) : 0L;
        h = 31 * h + (int) (temp ^ (temp >>> 32));
        h = 31 * h + (cellElevations != null ? Arrays.hashCode(cellElevations) : 0);
        h = 31 * h + (labels != null ? labels.hashCode() : 0);
        h = 31 * h + rows;
        h = 31 * h + cols;
        cachedHashCode = h;
        return h;
    }
}
