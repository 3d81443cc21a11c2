/*
 * Turns the per-cell values of one or more coverages into ARGB pixel colors for a map layer.
 * setGeometry installs a new cell layout, resets the state that depends on it, and marks the
 * pooled per-layer Buffers dirty. readCoveragesInterruptible then fills those buffers from the
 * coverages. colorBitMapPixels picks RGB, arrow, local-datum or single-value coloring, and each
 * coloring method scans the pixel bounding box through pixelToCellIndexMap. Buffers are always
 * fetched by identityKey inside try-with-resources, and the coloring methods widen plottedMinValue
 * and plottedMaxValue as they go.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import java.awt.Font;
import java.util.Arrays;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {

    private final static Logger log = LogManager.getLogger();

    private final long identityKey = IdentityKey.next(); // unique key for getting buffers from the pool

    /**
     * Map that maps each pixel to a list index.
     */
    private int[] pixelToCellIndexMap = null;

    /**
     * This offset is subtracted from each cell index in pixelToCellIndexMap.
     */
    private int pixelToCellIndexMapOffset = 1;

    /** All cells with index >= pixelToCellIndexMapNextLayerOffset belong to upper layers. */
    private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;

    /**
     * ClassBreaks used to color the cells, null if not set.
     */
    private ClassBreaks classBreaks = null;

    /**
     * Cached mask factory for the current circle sizes; setCircleSizes sets it to null because a
     * factory built for the old sizes no longer matches.
     */
    private CircleBitmapMaskFactory circleBitmapMaskFactory = null;

    /** Creates filled a bit larger circles for as background for bright color circles */
    private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null;

    /** When true, pixelToCellIndexMap must be recalculated */
    private boolean pixelsToCellIndexMapDirty = true;

    /**
     * Source of the values read into valueBuffer; readCoveragesInterruptible asserts that its
     * geometry equals this layer's geometry.
     */
    private Coverage coverage = null;
    private Coverage directionCoverage = null;
    /**
     * u and v components are read into uBuffer and vBuffer; a non-null uCoverage makes
     * colorBitMapPixels use arrow coloring.
     */
    private Coverage uCoverage = null;
    private Coverage vCoverage = null;
    /**
     * Color components are read into byte buffers; a non-null redCoverage makes colorBitMapPixels
     * use RGB coloring before class breaks are even looked at.
     */
    private Coverage redCoverage = null;
    private Coverage greenCoverage = null;
    private Coverage blueCoverage = null;

    /**
     * Replaced only through setGeometry, which also resets every derived buffer flag, scratch
     * point and selection.
     */
    private Geometry geometry = null;
    private String[] labels = null;

    /**
     * Sorted distinct circle sizes; circleIndices holds, for each spot, a position in this array
     * rather than a size.
     */
    private int[] uniqueCircleSizes = null;
    private int[] circleIndices = null; // indices into uniqueCircleSizes for each spot

    /**
     * True only for regular grids in WGS 1984 or rotated-pole datums whose column count times cell
     * width is at least 359.
     */
    private boolean circleColumns = false;

    /**
     * Both stay 0 for geometry types that are not grids.
     */
    private int rows = 0;
    private int cols = 0;
    /**
     * The pixel array passed to the coloring methods must hold exactly bitmapWidth * bitmapHeight
     * entries, stored row by row.
     */
    private int bitmapHeight = 0; // height of pixels
    private int bitmapWidth = 0; // width of pixels

    /**
     * The inclusive pixel rectangle that the coloring loops scan; with the initial extremes
     * minPixelX is greater than maxPixelX, so coloring returns early.
     */
    private int minPixelX = Integer.MAX_VALUE;
    private int maxPixelX = Integer.MIN_VALUE;
    private int minPixelY = Integer.MAX_VALUE;
    private int maxPixelY = Integer.MIN_VALUE;

    /**
     * Scratch points are recreated in setGeometry so that they always share the current geometry's
     * geodatum.
     */
    private EditableGeoMultiPoint tempGeoMultiPoint = null;
    private EditableGeoPoint tempGeoPoint = null;
    private EditableGeoPoint ulGeoPoint = null;
    private EditableGeoPoint urGeoPoint = null;
    private EditableGeoPoint llGeoPoint = null;
    private EditableGeoPoint lrGeoPoint = null;

    /** Whether there are polygons among the quadtree cells that are not available. */
    private boolean anyPolygonMissing = false;

    /** Indices of cells that should be displayed as selected. */
    private int[] highlightedCellIndices = Clasz.ints.emptyArray();

    /** When true, the highlighted cells must be recalculated */
    private boolean highlightedCellDirty = false;

    /** Polylines and MultiPoint of center of each cell in grid. */
    private volatile GeoMultiPoints gridLines = null;
    /**
     * Set to null whenever the geometry changes.
     */
    private volatile GeoMultiPoint gridCellCenters = null;
    private volatile ImageCache gridLinesImage = null;

    /** Whether datum is displayed as deviation from specific local datum. */
    private boolean localDatumVisible = false;

    /**
     * Starts as an empty range; the coloring methods only ever widen it.
     */
    private float plottedMinValue = Float.POSITIVE_INFINITY;
    private float plottedMaxValue = Float.NEGATIVE_INFINITY;

    /**
     * When set, setGeometry rejects geometries of the wrong type with
     * UnsupportedOperationException.
     */
    private boolean isQuadtreeWaterLevelsLayer = false;
    private boolean isQuadtreeSubgridVelocitiesLayer = false;

    private Font labelFont = null;

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    /** List of labels that should be painted at the coordinates of the described geometry (spots). */
    public void setLabels(String[] labels) {
        // Only the first assignment after labels were null marks the cell center pixels dirty;
        // replacing existing labels does not.
        final boolean wasUnset = this.labels == null;
        this.labels = labels;
        try (Buffers b = Buffers.get(identityKey)) {
            // -1 marks every cached label size as unknown, so sizes are measured again for the new
            // strings.
            Arrays.fill(b.labelWidths, -1);
            Arrays.fill(b.labelHeights, -1);
            if (wasUnset)
                b.cellCenterXYDirty = true;
        }
    }

    public void setCircleSizes(final int[] circleSizes) {
        // Rejects a null array and sizes outside the range 0 to 50 before any state is touched.
        Arguments.require.notNull(circleSizes).inRange(0, 50, circleSizes);
        circleBitmapMaskFactory = null; // must reinstantiate
        backGroundCircleBitmapMaskFactory = null;

        // An empty array clears both tables, which means no circle sizes are set.
        if (circleSizes.length == 0) {
            uniqueCircleSizes = null;
            circleIndices = null;
            return;
        }

        // Sorting and then removing duplicates gives a sorted lookup table that binary search can
        // use.
        uniqueCircleSizes = Clasz.ints.copyOfArray(circleSizes);
        Arrays.sort(uniqueCircleSizes);
        uniqueCircleSizes = IntArrayUtils.removeDuplicates(uniqueCircleSizes);
        final int[] indices = new int[circleSizes.length];
        // Each size is present in the table, so binarySearch returns its position; for example
        // sizes {5, 3, 5} give a table of {3, 5} and indices {1, 0, 1}.
        for (int i = 0; i < circleSizes.length; i++) {
            indices[i] = Arrays.binarySearch(uniqueCircleSizes, circleSizes[i]);
        }
        circleIndices = indices;
    }

    public Coverage getCoverage() {
        return this.coverage;
    }

    public Coverage getDirectionCoverage() {
        return this.directionCoverage;
    }

    public Coverage getUCoverage() {
        return uCoverage;
    }

    public Coverage getVCoverage() {
        return vCoverage;
    }

    public void setGeometry(Geometry geometry) {
        // The geometry must not be null. Quadtree layers accept only the geometry type that their
        // drawing code casts to.
        if (isQuadtreeWaterLevelsLayer && !(geometry instanceof PolygonsGeometry))
            throw new UnsupportedOperationException("quadtreeWaterLevelsLayer only supports PolygonsGeometry, not " + geometry.getClass().getName());
        if (isQuadtreeSubgridVelocitiesLayer && !(geometry instanceof PointsGeometry))
            throw new UnsupportedOperationException("quadtreeSubgridVelocitiesLayer only supports PointsGeometry, not " + geometry.getClass().getName());

        // An equal geometry returns early and keeps selections, caches and dirty flags as they
        // are.
        if (geometry.equals(this.geometry))
            return; // no change

        this.geometry = geometry;

        // The image cache is kept but marked dirty, while the grid lines and cell centers are
        // dropped and rebuilt from the new geometry.
        if (gridLinesImage != null)
            gridLinesImage.markDirty(); // must recalculate when geometry changes

        gridLines = null;
        gridCellCenters = null;

        // Mark cell projections dirty.
        try (Buffers buffers = Buffers.get(identityKey)) {
            // Every projection derived from the old geometry is flagged so that it is computed
            // again from the new cells.
            buffers.cellCenterLatLongDirty = true;
            buffers.quadtreeCellCornerLatLongDirty = true;
            buffers.cellCenterXYDirty = true;
            buffers.quadtreeCellPixelExtentsDirty = true;
            buffers.quadtreeGeometryDirty = true;
            buffers.arrowDeclutterCellCenterPixelsDirty = true;
        }

        // new geometry, so create new scratch point with the geodatum of the new geometry
        final GeoDatum geoDatum = geometry.getGeoDatum();
        tempGeoPoint = geoDatum.createEditablePoint();
        ulGeoPoint = geoDatum.createEditablePoint();
        urGeoPoint = geoDatum.createEditablePoint();
        llGeoPoint = geoDatum.createEditablePoint();
        lrGeoPoint = geoDatum.createEditablePoint();

        // circleColumns is computed in two steps: first from the datum, then narrowed to regular
        // grids that span at least 359 in columns times cell width.
        circleColumns = geoDatum == GeoDatum.WGS_1984 || geoDatum.getGeoPointFactory().getClass() == RotatedPolePointFactory.class;
        circleColumns = circleColumns && geometry.getType() == GeometryType.REGULAR_GRID && geometry.getCols() * geometry.getCellWidth() >= 359;

        // The cell index of each pixel depends on the geometry, so the map has to be rebuilt.
        pixelsToCellIndexMapDirty = true;

        highlightedCellDirty = true;

        if (pixelToCellIndexMap != null)
            Arrays.fill(pixelToCellIndexMap, 16777215); // clear, in order to avoid false indices remaining from a previous geometry
        highlightedCellIndices = Clasz.ints.emptyArray(); // selections are cleared when the geometry changes

        // Computed once per geometry change rather than on every paint, because it may scan every
        // cell.
        anyPolygonMissing = isAnyPolygonMissing(geometry);

        final GeometryType type = geometry.getType();
        // Only grid types have a meaningful row and column count.
        rows = type.isGrid() ? geometry.getRows() : 0;
        cols = type.isGrid() ? geometry.getCols() : 0;
    }

    /**
     * Forces the next read of the coverages; readCoveragesInterruptible clears the flag only after
     * every read reports completion.
     */
    public void markValueBufferDirty() {
        try (Buffers b = Buffers.get(identityKey)) {
            b.valueBufferDirty = true;
        }
    }

    /** Whether there are any polygons among the quadtree/portugal cells that are not available. */
    private boolean isAnyPolygonMissing(final Geometry geometry) {
        // Returns true for a geometry type that has no polygons at all, and false for any grid,
        // which always has them; other types are checked cell by cell.
        if (!geometry.getType().hasPolygons())
            return true;
        if (geometry.getType().isGrid()) // regular grid always has polygons
            return false;
        final EditableGeoMultiPoint polygon = getTempGeoMultiPoint();

        for (int i = 0, size = geometry.size(); i < size; i++) {
            // A cell with a NaN coordinate is a dummy cell and has no polygon to check.
            if (Double.isNaN(geometry.getX(i)) || Double.isNaN(geometry.getY(i)))
                continue; // quadtree/portugal dummy cell has no polygon
            // The first real cell whose polygon comes back empty decides the result; otherwise the
            // scan ends with false.
            if (geometry.getPolygon(i, polygon).isEmpty())
                return true; // has a real grid cell that has no polygon
        }
        return false;
    }

    /**
     * Created lazily with capacity 4 and reused on later calls, so callers must not keep the
     * returned point.
     */
    private EditableGeoMultiPoint getTempGeoMultiPoint() {
        EditableGeoMultiPoint p = tempGeoMultiPoint;
        if (p != null)
            return p;
        p = new EditableGeoMultiPoint(4);
        tempGeoMultiPoint = p;
        return p;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public PolygonsGeometry getQuadtreeGeometry() {
        // Throws ClassCastException if the geometry is not a PolygonsGeometry; setGeometry rules
        // this out only when isQuadtreeWaterLevelsLayer is set.
        return (PolygonsGeometry) geometry;
    }

    private void readCoverages(Buffers b) {
        readCoveragesInterruptible(b);
    }

    private void readCoveragesInterruptible(final Buffers b) {
        // Each buffer is reallocated only when its length differs from the cell count and its
        // coverage is set; otherwise the pooled array is reused.
        final int size = geometry.size();
        assert coverage == null || coverage.getGeometry().equals(geometry); // we depend on every geometry having values
        assert directionCoverage == null || directionCoverage.getGeometry().equals(geometry);
        assert uCoverage == null || uCoverage.getGeometry().equals(geometry);
        assert vCoverage == null || vCoverage.getGeometry().equals(geometry);
        if (coverage != null && b.valueBuffer.length != size)
            b.valueBuffer = new float[size];
        if (directionCoverage != null && b.directionBuffer.length != size)
            b.directionBuffer = new float[size];
        if (uCoverage != null && b.uBuffer.length != size)
            b.uBuffer = new float[size];
        if (vCoverage != null && b.vBuffer.length != size)
            b.vBuffer = new float[size];
        if (redCoverage != null && b.redBuffer.length != size)
            b.redBuffer = Clasz.bytes.newArray(size);
        if (greenCoverage != null && b.greenBuffer.length != size)
            b.greenBuffer = Clasz.bytes.newArray(size);
        if (blueCoverage != null && b.blueBuffer.length != size)
            b.blueBuffer = Clasz.bytes.newArray(size);

        // The reads are combined with &=, which does not short-circuit, so every coverage is read
        // even after one reports false.
        boolean done = true;

        // On the event dispatch thread the reads are requested as not interruptible.
        final boolean notInterruptible = ThreadUtils.isEventDispatchThread();

        try {
            if (coverage != null)
                done &= coverage.read(b.valueBuffer, notInterruptible);
            if (directionCoverage != null)
                done &= directionCoverage.read(b.directionBuffer, notInterruptible);
            if (uCoverage != null)
                done &= uCoverage.read(b.uBuffer, notInterruptible);
            if (vCoverage != null)
                done &= vCoverage.read(b.vBuffer, notInterruptible);
            if (redCoverage != null)
                done &= (redCoverage.getValues()).readColorComponent(b.redBuffer, notInterruptible);
            if (greenCoverage != null)
                done &= (greenCoverage.getValues()).readColorComponent(b.greenBuffer, notInterruptible);
            if (blueCoverage != null)
                done &= (blueCoverage.getValues()).readColorComponent(b.blueBuffer, notInterruptible);
        } catch (Exception e) {
            // A failing read is logged instead of thrown, and done becomes false, so
            // valueBufferDirty stays set and the next call reads again.
            log.error("Can not read coverage " + ExceptionUtils.getMessage(e), e);
            done = false;
        }
        if (done)
            b.valueBufferDirty = false;
    }

    /**
     * RGB coverages take precedence. Without class breaks the pixels are left unchanged, and class
     * breaks without colors make the whole bitmap transparent (0).
     */
    private void colorBitMapPixels(int[] pixelRgbs, Buffers buffers) {
        // RGB
        if (redCoverage != null) {
            colorBitMapPixelsRedGreenBlue(pixelRgbs, buffers);
            return;
        }

        // values
        if (classBreaks == null) {
            return;
        }
        if (!classBreaks.hasColors()) { // hide quickly when not visible (there are no colors)
            Arrays.fill(pixelRgbs, 0);
            return;
        }

        // Pixel Z values are validated before choosing a mode, because local-datum coloring is
        // used only when pixelZBuffer is not the shared empty array (an identity check).
        validatePixelZs(buffers);
        if (uCoverage != null) { // arrow
            colorBitMapPixelsUV(pixelRgbs, buffers);
        } else if (localDatumVisible && buffers.pixelZBuffer != Clasz.floats.emptyArray()) {
            colorBitMapPixelsLocalDatum(pixelRgbs, buffers);
        } else { // normal spot
            colorBitMapPixelsFromSingleValues(pixelRgbs, buffers);
        }
    }

    /**
     * Colors each pixel from its cell's value through the class breaks. It keeps the color of the
     * last cell it colored, so a run of pixels on the same cell costs one lookup.
     */
    private void colorBitMapPixelsFromSingleValues(int[] pixelRgbs, CoverageLayer.Buffers buffers) {
        int pixelRgb = 0;
        int cellIndex;
        int lastCellIndex = -1;

        // Optimize deep loop by storing field values in local variables:
        final float[] valueBuffer = buffers.valueBuffer;
        final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
        final ClassBreaks classBreaks = this.classBreaks;
        float plottedMinValue = this.plottedMinValue;
        float plottedMaxValue = this.plottedMaxValue;
        final int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
        final int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;

        // These fixed colors are used for NaN values, values below the first class and values
        // above the last class.
        final int missingValueRgb = classBreaks.getMissingValueRgb();
        final int belowRangeRgb = classBreaks.getBelowRangeRgb();
        final int aboveRangeRgb = classBreaks.getAboveRangeRgb();
        // Infinite bounds make the first in-range value always trigger a class lookup.
        float lowerClassBreakValue = Float.POSITIVE_INFINITY;
        float upperClassBreakValue = Float.NEGATIVE_INFINITY;
        int lowerRgb = 0;
        int upperRgb = 0;
        boolean useSmoothColors = false;

        // The lower bound of the first class and the lower bound of the last class give quick
        // out-of-range tests before any lookup.
        float lowerFirstClassBreakValue = classBreaks.getLowerValue(0);
        float lowerLastClassBreakValue = classBreaks.getLowerValue(classBreaks.size() - 1);

        int x, minX, maxX;
        int y, minY, maxY;

        final int bitmapWidth = this.bitmapWidth;
        minX = this.minPixelX;
        maxX = this.maxPixelX;
        minY = this.minPixelY;
        maxY = this.maxPixelY;

        // Bounds that were never set leave nothing to draw.
        if (minX > maxX)
            return; // nothing to do
        // Inconsistent sizes or bounds leave the pixels untouched instead of indexing out of
        // range.
        if (pixelRgbs.length != bitmapWidth * bitmapHeight || maxX >= bitmapWidth || maxY >= bitmapHeight || minX >= bitmapWidth || minY >= bitmapHeight) {
            // should never happen
            assert (false);
            return;
        }

        for (y = minY; y <= maxY; y++) {
            // Pixels are stored row by row; for example, with width 100, row 2 and minX 5, the
            // scan starts at index 205.
            final int yDelta = y * bitmapWidth; // optimize inner loop
            final int maxXInRow = yDelta + maxX;

            for (x = yDelta + minX; x <= maxXInRow; x++) {

                // Only pixels colored from a class, or pixels outside the layer, update
                // lastCellIndex. Pixels that are NaN, below range or above range are recomputed
                // each time.
                if ((cellIndex = pixelToCellIndexMap[x]) == lastCellIndex) {
                    pixelRgbs[x] = pixelRgb;
                } else if (cellIndex >= pixelToCellIndexMapOffset && cellIndex < pixelToCellIndexMapNextLayerOffset) {
                    // This pixel is represented in the geometry of this layer.

                    float val = valueBuffer[cellIndex - pixelToCellIndexMapOffset];

                    // Extremes are tracked in locals and written back once at the end; comparisons
                    // with NaN are false, so NaN never changes them.
                    if (val < plottedMinValue)
                        plottedMinValue = val;
                    if (val > plottedMaxValue)
                        plottedMaxValue = val;

                    if (Float.isNaN(val)) {
                        pixelRgbs[x] = missingValueRgb;
                    } else {

                        // Values above the last class's lower bound get aboveRangeRgb only when
                        // that color is nonzero; otherwise they go through the normal class
                        // lookup.
                        if (val < lowerFirstClassBreakValue) {
                            // value already known to be too small
                            pixelRgbs[x] = belowRangeRgb;
                        } else if (aboveRangeRgb != 0 && val > lowerLastClassBreakValue) {
                            // value already known to be too big
                            pixelRgbs[x] = aboveRangeRgb;
                        } else {
                            // Look up index only if necessary:
                            if (val < lowerClassBreakValue || val >= upperClassBreakValue) {
                                int classIndex = classBreaks.getClassBreakIndex(val);
                                lowerClassBreakValue = classBreaks.getLowerValue(classIndex);
                                upperClassBreakValue = classBreaks.getUpperValue(classIndex);
                                lowerRgb = classBreaks.getRgbColor(classIndex);
                                upperRgb = classBreaks.getUpperRgbColor(classIndex);
                                useSmoothColors = classBreaks.isColorSmoothingEnabled(classIndex);
                            }
                            // With smoothing enabled, the color is interpolated between the
                            // class's lower and upper colors; otherwise the flat lower color is
                            // used.
                            pixelRgb = useSmoothColors ? ColorUtils.interpolateColor(val, lowerClassBreakValue, upperClassBreakValue, lowerRgb, upperRgb) : lowerRgb;
                            pixelRgbs[x] = pixelRgb;
                            lastCellIndex = cellIndex;
                        }
                    }
                } else {
                    // Pixels that are unmapped or belong to another layer become transparent, and
                    // the result is cached by cell index.
                    pixelRgb = 0;
                    pixelRgbs[x] = pixelRgb;
                    lastCellIndex = cellIndex;
                }
            }
        }

        this.plottedMinValue = plottedMinValue;
        this.plottedMaxValue = plottedMaxValue;
    }

    /**
     * Like single-value coloring, but each value first has the pixel's own Z subtracted. The color
     * cache is therefore keyed on the resulting value, not the cell, and starts at NaN so it never
     * matches at first.
     */
    private void colorBitMapPixelsLocalDatum(int[] pixelRgbs, Buffers buffers) {
        float[] pixelZBuffer = buffers.pixelZBuffer;
        int pixelRgb = 0;
        int cellIndex;
        float lastVal = Float.NaN;

        // Optimize deep loop by storing field values in local variables:
        final float[] valueBuffer = buffers.valueBuffer;
        final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
        final ClassBreaks classBreaks = this.classBreaks;
        float plottedMinValue = this.plottedMinValue;
        float plottedMaxValue = this.plottedMaxValue;
        final int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
        final int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;

        final int missingValueRgb = classBreaks.getMissingValueRgb();
        final int belowRangeRgb = classBreaks.getBelowRangeRgb();
        final int aboveRangeRgb = classBreaks.getAboveRangeRgb();
        float lowerClassBreakValue = Float.POSITIVE_INFINITY;
        float upperClassBreakValue = Float.NEGATIVE_INFINITY;
        int lowerRgb = 0;
        int upperRgb = 0;
        boolean useSmoothColors = false;

        float lowerFirstClassBreakValue = classBreaks.getLowerValue(0);
        float lowerLastClassBreakValue = classBreaks.getLowerValue(classBreaks.size() - 1);

        int x, minX, maxX;
        int y, minY, maxY;

        final int bitmapWidth = this.bitmapWidth;
        final int bitmapHeight = this.bitmapHeight;
        minX = this.minPixelX;
        maxX = this.maxPixelX;
        maxY = this.maxPixelY;
        minY = this.minPixelY;

        if (minX > maxX)
            return; // nothing to do
        if (pixelRgbs.length != bitmapWidth * bitmapHeight || maxX >= bitmapWidth || maxY >= bitmapHeight || minX >= bitmapWidth || minY >= bitmapHeight) {
            // should never happen
            assert (false);
            return;
        }

        for (y = minY; y <= maxY; y++) {
            final int yDelta = y * bitmapWidth; // optimize inner loop
            final int maxXInRow = yDelta + maxX;

            for (x = yDelta + minX; x <= maxXInRow; x++) {

                if ((cellIndex = pixelToCellIndexMap[x]) >= pixelToCellIndexMapOffset && cellIndex < pixelToCellIndexMapNextLayerOffset) {
                    // This pixel is represented in the geometry of this layer.

                    float val = valueBuffer[cellIndex - pixelToCellIndexMapOffset];
                    // pixelZBuffer is indexed by bitmap pixel, not by cell; a cell value of 2.5
                    // over a pixel with Z 1.0 is colored as 1.5.
                    val -= pixelZBuffer[x];
                    // lastVal and pixelRgb are updated together only when a pixel is colored from
                    // a class, so a match always reuses that class color.
                    if (val == lastVal) {
                        pixelRgbs[x] = pixelRgb;
                        continue;
                    }
                    if (Float.isNaN(val)) {
                        pixelRgbs[x] = missingValueRgb;
                    } else {
                        // Only non-NaN differences widen the plotted range here.
                        if (val < plottedMinValue)
                            plottedMinValue = val;

                        if (val > plottedMaxValue)
                            plottedMaxValue = val;

                        if (Float.isNaN(val)) {
                            pixelRgbs[x] = missingValueRgb;
                        } else {

                            if (val < lowerFirstClassBreakValue) {
                                // value already known to be too small
                                pixelRgbs[x] = belowRangeRgb;
                            } else if (aboveRangeRgb != 0 && val > lowerLastClassBreakValue) {
                                // value already known to be too big
                                pixelRgbs[x] = aboveRangeRgb;
                            } else {
                                // Look up index only if necessary:
                                if (val < lowerClassBreakValue || val >= upperClassBreakValue) {
                                    int classIndex = classBreaks.getClassBreakIndex(val);
                                    lowerClassBreakValue = classBreaks.getLowerValue(classIndex);
                                    upperClassBreakValue = classBreaks.getUpperValue(classIndex);
                                    lowerRgb = classBreaks.getRgbColor(classIndex);
                                    upperRgb = classBreaks.getUpperRgbColor(classIndex);
                                    useSmoothColors = classBreaks.isColorSmoothingEnabled(classIndex);
                                }
                                pixelRgb = useSmoothColors ? ColorUtils.interpolateColor(val, lowerClassBreakValue, upperClassBreakValue, lowerRgb, upperRgb) : lowerRgb;
                                pixelRgbs[x] = pixelRgb;
                                lastVal = val;
                            }
                        }
                    }
                } else {
                    // Unlike single-value coloring, this transparent result is not cached.
                    pixelRgbs[x] = 0; // outside layer, make transparent
                }
            }
        }

        this.plottedMinValue = plottedMinValue;
        this.plottedMaxValue = plottedMaxValue;
    }

}
