/*
 * Maps each screen pixel of the current projection to the coverage cell drawn there, and caches
 * the projected pixel positions of cell centres and quadtree cell extents. Rectangular grids are
 * handled in 20-pixel blocks. Each block's corners are inverse-projected to fractional column and
 * row numbers, and the numbers for the pixels in between are interpolated linearly. A block is
 * split into quadrants when only some corners project or the column range is too wide. Polygon
 * geometries are instead rasterised into an int image whose pixel values carry the cell index, and
 * that image is copied into the map. Each map entry is pixelToCellIndexMapOffset plus the cell
 * index, and a pixel with no cell is left alone. The shared corner points and the dirty flags in
 * Buffers mean these methods must run on one thread, with the blocks of a row processed left to
 * right.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.QuadtreeGeometryUtils;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * OpenMap Layer for loading, storing and painting a gridded {@link Coverage}.
 */
public class CoverageLayer extends Layer implements
    LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer,
    PixelMapConsumer, LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {
    public static final Clasz<CoverageLayer> clasz = Clasz.get(CoverageLayer.class);

    private static final Logger log = LogManager.getLogger();

    private static final char[] TEMP_BUFFER = new char[20];

    /**
     * Unique per instance, taken from a global counter at construction.
     */
    private final long identityKey = IdentityKey.next();

    private boolean staticLayer = false;

    private Supplier<Coverage,Exception> loader = null;
    /**
     * Volatile so that a coverage set by one thread is seen by the painting thread without
     * locking.
     */
    private volatile Coverage loadedCoverage = null;
    private ImageCache temporaryImage = null;
    private int[] pixelToCellIndexMap = null;
    /**
     * Added to every cell index stored in pixelToCellIndexMap, so with the default of 1 cell 0 is
     * stored as 1 and 0 can keep meaning "no cell". An offset of 1 or less also turns off the NaN
     * filtering of cells in the map builders below.
     */
    private int pixelToCellIndexMapOffset = 1;
    private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;

    private LayerGroup layerGroup = null;

    private ClassBreaks classBreaks = null;
    private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null;
    private boolean curvedArrowTail = false;
    private boolean flipArrow = true;
    private boolean arrowOverlap = false;
    private boolean showArrowsOnLines = false;
    private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;

    /**
     * Starts as a shared empty array rather than null, so it can be read before any arrows are set
     * up.
     */
    private boolean[] arrowVisible = Clasz.booleans.emptyArray();

    private boolean pixelExtentDirty = false;

    private BitmapMask arrowDeclutterCircleMask = null; // not yet created
    private boolean multipleArrowsPerValue = true;

    // Available circle paint settings
    private boolean allowColorSmoothingForCircles = false;
    private int circleBorderSize = 0;
    private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
    private CircleBitmapMaskFactory circleBitmapMaskFactory = null; // not yet created
    private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null; // not yet created
    /**
     * Single byte holding the alpha value, fully opaque by default.
     */
    private byte redGreenBlueAlpha = (byte) 0xff;

    private Color arrowColor = null; // not yet set
    private final EditableColor editableArrowColor = new EditableColor(0);

    /**
     * Both start in the state that forces the pixel map to be rebuilt before its first use.
     */
    private boolean pixelsToCellIndexMapDirty = true;
    private boolean pixelsToCellIndexFilled = false;

    private Coverage coverage = null;
    private Coverage directionCoverage = null;
    private Coverage uCoverage = null;
    private Coverage vCoverage = null;
    private Coverage redCoverage = null;
    private Coverage greenCoverage = null;
    private Coverage blueCoverage = null;
    private Geometry geometry = null;

    private GeoMultiPoint hideOtherLayersArea = null;

    private String[] labels = null;

    private int[] uniqueCircleSizes = null;
    private int[] circleIndices = null;

    private GeoMultiPoint[] contours = null;
    private Color contourColor = null;
    private float[] contourValues = null;
    private String[] contourLabels = null;

    private boolean circleColumns = false;
    private int rows = 0;
    private int cols = 0;

    private int bitmapHeight = 0;
    private int bitmapWidth = 0;

    // extent in pixels, initialized to empty extent
    private int minPixelX = Integer.MAX_VALUE;
    private int maxPixelX = Integer.MIN_VALUE;
    private int minPixelY = Integer.MAX_VALUE;
    private int maxPixelY = Integer.MIN_VALUE;

    private EditableGeoMultiPoint tempGeoMultiPoint = null;
    private EditableGeoPoint tempGeoPoint = null;

    private EditableGeoPoint ulGeoPoint = null;
    private EditableGeoPoint urGeoPoint = null;
    private EditableGeoPoint llGeoPoint = null;
    private EditableGeoPoint lrGeoPoint = null;
    /**
     * True when the four corner geo points below no longer hold the right edge of the block just
     * processed. In that case the next block must compute its left corners afresh instead of
     * copying them.
     */
    private boolean geoPointsDirty = true;

    /**
     * Reusable output points for projectionAccelerator.inverse, shared by all block computations
     * to avoid allocating per block.
     */
    private final LatLonPoint ul = new LatLonPoint();
    private final LatLonPoint ur = new LatLonPoint();
    private final LatLonPoint ll = new LatLonPoint();
    private final LatLonPoint lr = new LatLonPoint();

    private boolean hasArrows = false; // true indicates arrows need to be painted

    private boolean anyPolygonMissing = false;
    private boolean anyCellInsideMapExtent = false;

    private static final int TRANSPARENT_ARGB = 0;

    private int pixelCount = 0;

    private Projection projection = null;
    private ProjectionAccelerator projectionAccelerator = null;

    private ShapePainter shapePainter = null;

    private int[] highlightedCellIndices = Clasz.ints.emptyArray();
    private boolean highlightedCellDirty = false;

    private boolean visibleInLegend = false;
    private boolean toolTipVisible = false;

    private volatile Color gridLineColor = null;
    private volatile GeoMultiPoints gridLines = null;
    private volatile GeoMultiPoint gridCellCenters = null;
    private volatile ImageCache gridLinesImage = null;

    private Declutterer declutterer = null;

    private boolean localDatumReferenceLayer = false;
    private boolean localDatumVisible = false;

    /**
     * Starts with min above max, so the first plotted value replaces both bounds.
     */
    private float plottedMinValue = Float.POSITIVE_INFINITY;
    private float plottedMaxValue = Float.NEGATIVE_INFINITY;

    private ElevationLayer elevationLayer = null;

    private boolean isQuadtreeWaterLevelsLayer = false;
    private boolean isQuadtreeSubgridVelocitiesLayer = false;
    private float dxPixel = 1f;
    private float dyPixel = 1f;
    private QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = null;
    private PolygonsGeometry quadtreeGeometry = null;

    private static final int FLOW_LINK_DIRECTION_COUNT = 8;

    private GeoMultiPoints sketchGeoMultiPoints = GeoMultiPoints.NONE;
    private GeoPoint[] sketchGeoPoints = (GeoPoint[]) GeoPoint.clasz.emptyArray();
    private ShapeType sketchType = ShapeType.POINT;
    private boolean labelsVisible = true;

    private boolean centerLabels = false;
    private Font labelFont = null;

    /**
     * Covers the whole projection in row-major order with blocks of at most p by p pixels. Edge
     * blocks are clipped: for a width of 45, the blocks start at x = 0, 20 and 40, with widths 20,
     * 20 and 5.
     */
    private void updatePixelToRectangleCellIndexMap(Buffers buffers) {
        final int p = 20; // nr of pixel in 1 computation block

        final int width = projection.getWidth();
        final int height = projection.getHeight();

        for(int y = 0; y < height; y += p) {
            final int hi = height - y > p ? p : height - y;
            for(int x = 0; x < width; x += p) {
                final int wi = width - x > p ? p : width - x;
                // x > 0 tells the block it sits directly right of the previous block in the same
                // row, so it may reuse that block's right corners as its left corners. The first
                // block in each row recomputes them.
                updatePixelToRectangleCellIndexMap(x, y, wi, hi, x > 0, buffers);
            }
        }
    }

    /**
     * Works out the cell indices for one wi by hi pixel block from its four inverse-projected
     * corners. Corners that do not project come back null. If all four project, the block is
     * interpolated; if only some project and the block is wider than 2 pixels, it is split into
     * quadrants and each part is tried again. Otherwise it is skipped and its pixels keep their
     * current values.
     */
    private void updatePixelToRectangleCellIndexMap(final int x, final int y, final int wi, final int hi, final boolean majorIncrement, Buffers buffers) {
        // Splitting a 1-pixel-wide or 1-pixel-high block gives a zero-sized half, which is dropped
        // here.
        if(wi == 0 || hi == 0) return;
        final Geometry geometry = this.geometry;
        assert geometry != null;

        final LatLonPoint ul = projectionAccelerator.inverse(x, y, this.ul);
        final LatLonPoint ur = projectionAccelerator.inverse(x + wi, y, this.ur);
        final LatLonPoint ll = projectionAccelerator.inverse(x, y + hi, this.ll);
        final LatLonPoint lr = projectionAccelerator.inverse(x + wi, y + hi, this.lr);

        // Skip the block if it wraps the dateline (checked for the Mercator projection only)
        final boolean dateTimeWrapping = projection.getClass() == Mercator.class && ul != null && ur != null && ul.getLongitude() > ur.getLongitude();

        // A Mercator block whose upper-left longitude exceeds its upper-right one crosses the
        // dateline. Interpolating across it would sweep the whole grid, so the block falls through
        // and is left unmapped.
        if(ul != null && ur != null && ll != null && lr != null && !dateTimeWrapping) {

            // The left edge of this block is the right edge of the previous one, so copying saves
            // two inverse projections. This is only valid while geoPointsDirty is false.
            if(majorIncrement && !geoPointsDirty) {
                ulGeoPoint.copyFrom(urGeoPoint);
                llGeoPoint.copyFrom(lrGeoPoint);
            } else {
                ulGeoPoint.setLatLongZ(ul.getLatitude(), ul.getLongitude(), 0);
                llGeoPoint.setLatLongZ(ll.getLatitude(), ll.getLongitude(), 0);
            }
            urGeoPoint.setLatLongZ(ur.getLatitude(), ur.getLongitude(), 0);
            lrGeoPoint.setLatLongZ(lr.getLatitude(), lr.getLongitude(), 0);
            geoPointsDirty = false;

            // Fractional column and row of three corners. Only these are needed for an affine
            // interpolation; the lower-right corner is used only in the circleColumns check.
            final double ulxd = geometry.getCol(ulGeoPoint.getX());
            final double ulyd = geometry.getRow(ulGeoPoint.getY());
            final double urxd = geometry.getCol(urGeoPoint.getX());
            final double uryd = geometry.getRow(urGeoPoint.getY());
            final double llxd = geometry.getCol(llGeoPoint.getX());
            final double llyd = geometry.getRow(llGeoPoint.getY());

            // A NaN column or row means a corner lies outside what the geometry can convert, so
            // the whole block is abandoned.
            if(Double.isNaN(ulxd)) return;
            if(Double.isNaN(ulyd)) return;
            if(Double.isNaN(urxd)) return;
            if(Double.isNaN(llxd)) return;
            if(Double.isNaN(uryd)) return;
            if(Double.isNaN(llyd)) return;

            final int cols = this.cols;
            final int rows = this.rows;
            final int paintWidth = this.bitmapWidth;
            final int[] indicesMap = this.pixelToCellIndexMap;
            final boolean circleColumns = this.circleColumns;

            if(circleColumns) {
                // With circleColumns, the column range is taken over all four corners. If it
                // covers at least a quarter of all columns (for example a range of 95 with 360
                // columns, since 95 * 4 = 380 >= 360), linear interpolation is not used. The block
                // is split again until it is narrower or a single pixel.
                final double lrxd = geometry.getCol(lrGeoPoint.getX());
                final double min = min(ulxd, urxd, llxd, lrxd);
                final double max = max(ulxd, urxd, llxd, lrxd);
                // Subdivide when the block spans at least a quarter of the columns
                if((max - min) * 4 >= cols && (wi > 1 || hi > 1)) {  // (max - min) >= cols / 4.
                    updateEveryQuadrantPixelToRectangleCellIndexMap(x, y, wi, hi, buffers);
                    return;
                }
            }

            // circleColumns is passed as the final flag here, which selects column clamping inside
            // the interpolation.
            updateAreaRectangleCellIndexMap(x, y, wi, hi, ulxd, ulyd, urxd, uryd, llxd, llyd, cols, rows, paintWidth, indicesMap, circleColumns, buffers);

        } else if((ul != null || ur != null || ll != null || lr != null) && (wi > 2)) {
            // Only some corners projected, so the block straddles the edge of the projectable
            // area; quadrants are tried until the block is 2 pixels wide or less.
            updateEveryQuadrantPixelToRectangleCellIndexMap(x, y, wi, hi, buffers);
        }

    }

    /**
     * Fills the map for one block by bilinear stepping from the upper-left corner. Each pixel step
     * to the right adds (xsx, xsy) to (column, row), and each step down adds (ysx, ysy). When the
     * boolean flag is set, columns outside the grid are clamped to the first or last column and
     * only rows outside are skipped. When it is clear, any pixel outside the grid is skipped.
     */
    private void updateAreaRectangleCellIndexMap(final int x, final int y, final int wi, final int hi, final double ulxd, final double ulyd, final double urxd, final double uryd,
            final double llxd, final double llyd, int cols, int rows, final int paintWidth, final int[] indicesMap, final boolean majorIncrement,
            Buffers buffers) {
        // Example: ulxd = 10, urxd = 20 and wi = 20 give xsx = 0.5, so the pixel at xp = 3 gets
        // column 11.5 and falls in cell column 11.
        final double xsx = (urxd - ulxd) / wi;
        final double xsy = (uryd - ulyd) / wi;
        final double ysx = (llxd - ulxd) / hi;
        final double ysy = (llyd - ulyd) / hi;

        // Index of the block's top-left pixel in the bitmapWidth-wide row-major map.
        int bufferIndex = y * paintWidth + x;
        boolean hasCellInsideMap = false;
        final int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
        // With a u coverage present, the u values decide whether a cell holds data; otherwise the
        // plain value buffer does.
        final float[] valueArray = uCoverage != null ? buffers.uBuffer : buffers.valueBuffer;
        // When a red coverage exists, a red byte of 0 marks a cell without data, and the float
        // values are not consulted.
        final byte[] redValueArray = redCoverage != null ? buffers.redBuffer : null;
        for(int yp = 0; yp < hi; yp++) {
            for(int xp = 0; xp < wi; xp++, bufferIndex++) {
                final double r = ulyd + ysy * yp + xsy * xp;
                final double c = ulxd + xsx * xp + ysx * yp;
                // The casts truncate toward zero, so a fractional -0.5 would give 0. The tests
                // below therefore use the unrounded r and c for the lower bound.
                int r1 = (int)r;
                int c1 = (int)c;
                if(majorIncrement) {
                    if(c < 0) c1 = 0;
                    if(c1 >= cols) c1 = cols - 1;
                    if(r < 0 || r1 >= rows) continue;
                } else {
                    if(c < 0 || r < 0 || c1 >= cols || r1 >= rows) continue;
                }
                final int cellIndex = cols * r1 + c1;
                // Pixels over a no-data cell are left untouched so that a layer underneath can
                // still show through. This filter is off when the offset is 1 or less.
                if(pixelToCellIndexMapOffset <= 1 || (redValueArray != null ? redValueArray[cellIndex] != 0 : !Float.isNaN(valueArray[cellIndex]))) {
                    indicesMap[bufferIndex] = pixelToCellIndexMapOffset + cellIndex;
                    hasCellInsideMap = true;
                }
            }
            // Skips the part of the map row that lies outside this block, moving to the block's
            // next row.
            bufferIndex += paintWidth - wi;
        }
        // ORed in, so the flag stays true once any block has found a cell.
        anyCellInsideMapExtent |= hasCellInsideMap;
    }

    /**
     * Smallest of four values; with NaN inputs the result depends on argument order, since every
     * comparison with NaN is false.
     */
    private static double min(double a, double b, double c, double d) {
        final double e = a < b ? a : b;
        final double f = c < d ? c : d;
        return e < f ? e : f;
    }

    /**
     * Largest of four values, with the same NaN caveat as min.
     */
    private static double max(double a, double b, double c, double d) {
        final double e = a > b ? a : b;
        final double f = c > d ? c : d;
        return e > f ? e : f;
    }

    /**
     * Splits a block into four quadrants, with the odd pixel going to the right and bottom halves.
     * Each right-hand quadrant is marked as following its left neighbour so it can reuse that
     * neighbour's right edge.
     */
    private void updateEveryQuadrantPixelToRectangleCellIndexMap(int x, int y, int wi, int hi, Buffers buffers) {
        final int wi1 = wi / 2;
        final int hi1 = hi / 2;
        updatePixelToRectangleCellIndexMap(x, y, wi1, hi1, false, buffers);
        final int wi2 = wi - wi1;
        updatePixelToRectangleCellIndexMap(x + wi1, y, wi2, hi1, true, buffers);
        final int hi2 = hi - hi1;
        updatePixelToRectangleCellIndexMap(x, y + hi1, wi1, hi2, false, buffers);
        updatePixelToRectangleCellIndexMap(x + wi1, y + hi1, wi2, hi2, true, buffers);
        // The recursion has left the shared corner points describing a sub-block, so the next
        // sibling block must not reuse them.
        geoPointsDirty = true;
    }

    /**
     * Builds the map for polygon geometries. It rasterises the cells into buf, where each pixel
     * holds 0 for nothing, -1 for the hide-other-layers area, or the cell index with all alpha
     * bits set. It then copies buf into pixelToCellIndexMap. Pixels where buf is 0 keep their
     * existing map value.
     */
    private void updatePixelToPolygonCellIndexMap(final BufferedImage bufferedImage, final int[] buf, final Buffers buffers) {
        assert geometry.getType().hasPolygons();
        // The graphics object is disposed even if painting throws, so the image's native resources
        // are released.
        final Graphics2D graphics = bufferedImage.createGraphics();
        try {
            paintCellPolygons(graphics, buf);
        } finally {
            graphics.dispose();
        }
        final int[] indicesMap = this.pixelToCellIndexMap;
        boolean hasCellInsideMap = anyCellInsideMapExtent;
        int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
        // NaN cells are dropped only for grid-typed geometries, only when no hide area is set and
        // only when the offset is above 1.
        final boolean gridWithoutValues = geometry.getType().isGrid();
        final float[] valueArray = uCoverage != null ? buffers.uBuffer : buffers.valueBuffer;

        for(int i = 0; i < indicesMap.length; i++) {
            final int b = buf[i];
            if(b != 0) { // cell is visible
                // The hide area writes 0, which overrides any value the map already held for that
                // pixel.
                if(b == -1) { // hide other layers area, no cell index
                    indicesMap[i] = 0;
                } else {
                    // The low 24 bits hold the cell index, so at most 16,777,216 cells can be told
                    // apart; the high byte was set to 0xff only to make the pixel non-zero.
                    final int cellIndex = b & 0xffffff;
                    if(hideOtherLayersArea == null && gridWithoutValues && pixelToCellIndexMapOffset > 1 && Float.isNaN(valueArray[cellIndex])) {
                        continue; // skip NaN cell
                    }
                    indicesMap[i] = pixelToCellIndexMapOffset + cellIndex;
                    hasCellInsideMap = true;
                }
            }
        }
        // Unlike the rectangle path, this starts from the current flag value, so the result is the
        // same as an OR.
        anyCellInsideMapExtent = hasCellInsideMap;
        // Applied to the finished map, and only for layers marked as the local datum reference.
        if(localDatumReferenceLayer)
            GridUtils.bridgeSmallGaps(bitmapWidth, bitmapHeight, indicesMap);
    }

    /**
     * Clears the image and paints the hide area first, so cell polygons painted afterwards cover
     * it where they overlap.
     */
    private void paintCellPolygons(final Graphics2D graphics, final int[] image) {
        IntArrayUtils.clear(image);
        final ShapePainter shapePainter = this.shapePainter;
        shapePainter.resetColor();
        if(hideOtherLayersArea != null)
            shapePainter.paintShape(graphics, image, this, hideOtherLayersArea.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, 0, -1, null, 10, 0, 0);

        // One-element array used as a mutable counter inside the lambda. It turns the chunk-local
        // polygon positions from forEachPolygon into global cell indices.
        final int[] indexOffset = {0};
        geometry.forEachPolygon(points -> {
            final int start = indexOffset[0];
            paintSomeCellPolygons(graphics, image, shapePainter, start, points);
            indexOffset[0] = start + points.length;
        });
    }

    private void paintSomeCellPolygons(final Graphics2D graphics, final int[] image, final ShapePainter shapePainter, final int gridIndexOffset, final GeoMultiPoint[] polygons) {
        for(int i = 0; i < polygons.length; i++) {
            final GeoMultiPoint polygon = polygons[i];
            if(polygon.isEmpty()) continue;
            // The painted value is the global cell index ORed with 0xff000000, so cell 0 becomes a
            // non-zero pixel and can be told apart from a cleared one.
            shapePainter.paintShape(graphics, image, this, polygon.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, 0, gridIndexOffset + i | 0xff000000, null, 10, 0, 0);
        }
    }

    /**
     * Projects every cell centre to screen pixels and caches the results in buffers. The work is
     * done only when anyPolygonMissing is set, when arrows need spacing or one arrow per value, or
     * when labels exist. It is also skipped while the cached values are still valid.
     */
    private void validateCellCentrePixelCoordinates(Buffers buffers) {
        final boolean polygonsPresent = anyPolygonMissing;
        final boolean arrowsPresent = hasArrows && (arrowMinimumPixelDistanceBetweenTwoCellCenters > 0 || !multipleArrowsPerValue);
        final boolean labelsPresent = labels != null;

        // Validation not required if no polygons, arrows or labels present
        if(!polygonsPresent && !arrowsPresent && !labelsPresent) return;
        if(!buffers.cellCenterXYDirty) return; // already valid

        validateCellCenterLatLong(buffers);

        final Point point = new Point();
        int[] cellCenterPixelX = buffers.cellCenterPixelX;
        int[] cellCenterPixelY = buffers.cellCenterPixelY;

        // The arrays are reallocated only when the geometry size changes; otherwise they are
        // overwritten in place.
        if(cellCenterPixelX.length != geometry.size()) {
            cellCenterPixelX = new int[geometry.size()];
            cellCenterPixelY = new int[geometry.size()];
            buffers.cellCenterPixelX = cellCenterPixelX;
            buffers.cellCenterPixelY = cellCenterPixelY;
        }
        final double[] lat = buffers.cellCenterLat;
        final double[] lon = buffers.cellCenterLong;

        final int width = projection.getWidth();
        final int height = projection.getHeight();
        final ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;
        for(int index = 0, size = geometry.size(); index < size; index++) {
            final double cLat = lat[index];
            final double cLon = lon[index];
            if(!Double.isNaN(cLat) && !Double.isNaN(cLon)) {
                // Integer.MIN_VALUE is the sentinel for "no pixel". It is stored when the centre
                // does not project, lies off screen or has a NaN latitude or longitude.
                if(!projectionAccelerator.forward(cLat, cLon, point)) {
                    cellCenterPixelX[index] = Integer.MIN_VALUE;
                    cellCenterPixelY[index] = Integer.MIN_VALUE;
                } else {
                    int xp = point.x;
                    int yp = point.y;
                    // Each axis is checked on its own, so a centre at x = 800 on an 800-pixel-wide
                    // view gets MIN_VALUE for x but keeps its valid y.
                    if(xp < 0 || xp >= width) xp = Integer.MIN_VALUE;
                    if(yp < 0 || yp >= height) yp = Integer.MIN_VALUE;
                    cellCenterPixelX[index] = xp;
                    cellCenterPixelY[index] = yp;
                }
            } else {
                cellCenterPixelX[index] = Integer.MIN_VALUE;
                cellCenterPixelY[index] = Integer.MIN_VALUE;
            }
        }

        buffers.cellCenterXYDirty = false;
    }

    /**
     * Works out the pixel extents of quadtree cells from their lower-left and upper-right corner
     * coordinates, which are brought up to date first. The results are kept in buffers until
     * marked dirty again. It may only be called on quadtree subgrid velocities layers.
     */
    private void validateQuadtreeCellPixelExtents(Buffers buffers) {
        if(!isQuadtreeSubgridVelocitiesLayer)
            throw new IllegalStateException("CoverageLayer.validateQuadtreeCellPixelExtents should only be called for QuadtreeSubgridVelocitiesLayers.");
        if(!buffers.quadtreeCellPixelExtentsDirty)
            return;

        validateQuadtreeCellCornerLatLongCoordinates(buffers);

        // Without a quadtree geometry the result is an empty array, which still clears the dirty
        // flag.
        if(quadtreeGeometry == null) {
            buffers.quadtreeCellPixelExtents = (QuadtreeCellPixelExtent[]) QuadtreeCellPixelExtent.clasz.emptyArray();
            buffers.quadtreeCellPixelExtentsDirty = false;
            return;
        }
        final int size = quadtreeGeometry.size();
        // The extents array is reallocated only when the cell count changes, and is filled in
        // place by QuadtreeGeometryUtils.
        if(buffers.quadtreeCellPixelExtents == null || size != buffers.quadtreeCellPixelExtents.length)
            buffers.quadtreeCellPixelExtents = new QuadtreeCellPixelExtent[size];

        final int width = projection.getWidth();
        final int height = projection.getHeight();
        QuadtreeGeometryUtils.createQuadtreeCellPixelExtents(
            buffers.cellLowerLeftLat, buffers.cellLowerLeftLong,
            buffers.cellUpperRightLat, buffers.cellUpperRightLong,
            width, height, projectionAccelerator, buffers.quadtreeCellPixelExtents);
        buffers.quadtreeCellPixelExtentsDirty = false;

    }

    @Override
    public boolean isVisibleInLegend() {
        return visibleInLegend;
    }

    public void setVisibleInLegend(final boolean visible) {
        visibleInLegend = visible;
    }

    /**
     * Selection is the same as the layer's visibility as kept by the OpenMap Layer.
     */
    @Override
    public boolean isSelected() {
        return super.isVisible();
    }
}
