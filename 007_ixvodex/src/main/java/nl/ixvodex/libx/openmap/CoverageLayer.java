/*
 * Renders a coverage's cell values as a map layer: it builds an int map from each screen pixel to
 * the cell under it, colors pixels through the class breaks, then stamps arrows, circles, lines,
 * labels and contours on top. Rectangular grids fill the map by inverse-projecting 20-pixel tiles,
 * polygon geometries by painting each polygon's index as a color, and several layers can share one
 * map through updatePixelMap. Dirty flags set by projectionChanged, setGeometry, setCoverage and
 * other setters decide what paintCells recomputes. load parks a supplier's result in
 * loadedCoverage for painting code to pass to setCoverage. With the local datum visible, values
 * are shown relative to a sibling elevation layer's per-pixel elevations.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.function.Function;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.QuadtreeGeometryUtils;
import nl.ixvodex.lib.contour.ContourLib;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.RotatedPolePointFactory;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Paints the cells of a coverage as a pixel image of classified colors, with optional arrows, circles,
 * lines, labels, contours and grid lines.
 */
public class CoverageLayer extends Layer implements LayerPainter,
		Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer,
		Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer,
		LabelPainter,DecluttererConsumer,ElevationLayer,QuadtreeWaterLevelsLayer, CloneableObject,MemorySizeProvider {
	/**
	 * Type handle used by getMemorySize for the shallow size of an instance.
	 */
	public static final Clasz<CoverageLayer> clasz = Clasz.get(CoverageLayer.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Scratch characters passed to TextUtils.format by getValueText; being static, every instance
	 * writes into the same array.
	 */
	private static final char[] TEMP_BUFFER = new char[20];
	/**
	 * Each map entry packs a cell index into its low 26 bits and a layer index into the 6 bits
	 * above, using all 32 bits. Example: layer 2 and cell 1000 give (2 << 26) + 1000 =
	 * 134,218,728; >>> 26 yields 2 and & CELL_INDEX_MASK yields 1000. The unsigned shift matters
	 * because layer indices from 32 up set the sign bit.
	 */
	private static final int CELL_INDEX_BIT_COUNT = 26;
	private static final int LAYER_INDEX_BIT_COUNT = 6;
	private static final int CELL_INDEX_MASK =  (1 << CELL_INDEX_BIT_COUNT) - 1;
	/**
	 * Equals 67,108,863; setGeometry rejects geometries with more than MAX_CELL_INDEX + 1 cells,
	 * so every index fits the 26-bit field.
	 */
	private static final int MAX_CELL_INDEX = (1 << CELL_INDEX_BIT_COUNT) - 1;
	/**
	 * Equals 63; updatePixelMap requires a layer index in 1..63. Layer bits of 0 match no layer,
	 * so an entry of 0, or the 0xffffff written by setGeometry, reads as an empty pixel.
	 */
	private static final int MAX_LAYER_INDEX = (1 << LAYER_INDEX_BIT_COUNT) - 1;

	/**
	 * Reported by isStatic; set only through setStatic.
	 */
	private boolean staticLayer = false;
	/**
	 * Run by load, which drops it once its result is stored in loadedCoverage, so a successful run
	 * happens once per assignment.
	 */
	private Supplier<Coverage,Exception> loader = null;
	/**
	 * Painting-side methods (paint, readPixelZValues, readQuadtreeWaterLevelValues,
	 * isPixelMapDirty) pass it to setCoverage and reset it to null before using any values.
	 */
	private volatile Coverage loadedCoverage = null; // temp loaded coverage or null

	/**
	 * Scratch ARGB image supplied through setTemporaryImage; its int buffer holds the painted
	 * cells in paintCells, the polygon indices while the map is built, and the contour drawing,
	 * and it is lent to the elevation layer during validatePixelZs.
	 */
	private ImageCache temporaryImage = null;

	// Cell index is stored in the lower CELL_INDEX_BIT_COUNT bits, the layer index in the upper bits.
	// A pixel belongs to this layer when its layer index equals pixelMapLayerIndex.
	private int[] pixelToCellIndexMap = null;
	/**
	 * Layer index written into and matched against map entries. It starts at 1; updatePixelMap
	 * sets other values when layers share one map, and above 1 the fill routines skip cells whose
	 * value is NaN, leaving those pixels' entries as earlier writers left them.
	 * markAsLocalDatumReferenceLayer resets it to 1.
	 */
	private int pixelMapLayerIndex = 1;

	private LayerGroup layerGroup = null;
	private ClassBreaks classBreaks = null;
	private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null; // null if arrows not required
	private boolean curvedArrowTail = false; // when true, paints curved tails
	private boolean flipArrow = true; // when true, arrows are rotated 180 degrees
	private boolean arrowOverlap = false; // allow arrows to overlap
	private boolean showArrowsOnLines = false;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0; // zero indicates no declutterer
	/**
	 * Filled by validateArrowDeclutterCellCenterPixels; while a declutter distance is set,
	 * paintCellCenterArrows draws cell i only when arrowVisible[i] is true.
	 */
	private boolean[] arrowVisible = Clasz.booleans.emptyArray(); // same size as geometry.size()
	// cellCentrePixel* have become dirty with a pan or zoom
	private boolean arrowDeclutterCellCenterPixelsDirty = true;
    // pixelExtent is dirty when pixelToCellIndexMap has changed
	private boolean pixelExtentDirty = false;
	/**
	 * Circle mask built from arrowMinimumPixelDistanceBetweenTwoCellCenters on the first declutter
	 * pass; the setter clears it so the next pass rebuilds it with the new distance.
	 */
	private BitmapMask arrowDeclutterCircleMask = null;

	/**
	 * Set by projectionChanged and setCoverage; validatePixelZs clears it when the local datum is
	 * hidden, no elevation layer exists, or the elevation read completes.
	 */
	private boolean pixelZsDirty = true;

	/**
	 * Per-cell quadtree water levels need rereading; set by setCoverage, cleared by
	 * validateQuadtreeWaterLevels.
	 */
	private boolean quadtreeWaterLevelsDirty = true;

	/**
	 * Per-pixel subgrid velocities need recomputing; set by projectionChanged and setCoverage,
	 * cleared by validatePixelUVBuffer.
	 */
	private boolean pixelUVBufferDirty = true;

	/**
	 * Set by setGeometry; validateQuadtreeGeometry then refetches the quadtree geometry and its
	 * flow links.
	 */
	private boolean quadtreeGeometryDirty = true;

	/**
	 * Together with no missing polygons and no declutter distance, true makes paintArrows stamp
	 * arrows over a 5-pixel lattice inside the cells; otherwise one arrow is drawn per cell
	 * centre.
	 */
	private boolean multipleArrowsPerValue = true;

	/**
	 * When true, circles of a break with color smoothing take their color from
	 * classBreaks.getRgbColor(value) instead of the break's flat color.
	 */
	private boolean allowColorSmoothingForCircles = false;

	private int circleBorderSize = 0; // 0 -> no border
	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	private CircleBitmapMaskFactory circleBitmapMaskFactory = null; // null if not yet initialized
	private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null; // null if no border is required

	private Color arrowColor = null; // null means color depends on current classBreaks color
	/**
	 * Mirror of arrowColor handed to CurvedArrowUtils.drawArrowTail; setArrowColor updates it only
	 * for non-null colors, so it keeps the last explicit color.
	 */
	private final EditableColor editableArrowColor = new EditableColor(0);

	private boolean pixelsToCellIndexMapDirty = true; // When true the pixel to cell index map has to be recalculated

    /**
     * True once validatePixelToCellIndexMap has filled the map; updatePixelMap clears it before
     * rebuilding and isPixelMapDirty reads it.
     */
    private boolean pixelsToCellIndexFilled = false;

	private boolean valueBufferDirty = true; // When true readCoverages is triggered

	private Coverage coverage = null;
	private Coverage directionCoverage = null; // provides the direction information. When used, coverage provides the values.
	private Coverage uCoverage = null;
	private Coverage vCoverage = null; // uCoverage and vCoverage should both be null or not null
	/**
	 * Geometry shared by all four coverages; setGeometry replaces it and invalidates every cache
	 * derived from it.
	 */
	private Geometry geometry = null;

	/**
	 * Area painted with index -1 while polygons are painted, which sets the map entries under it
	 * to 0 so no layer shows there; it is also outlined on the grid-lines image.
	 */
	private GeoMultiPoint hideOtherLayersArea = null;

	private String[] labels = null; // optional labels for each cell
	private int[] uniqueCircleSizes = null; // Always sorted.
	private int[] circleIndices = null; // indirection of circleIndices to uniqueCircleSizes, same size as values
	private GeoMultiPoint contours[] = null;
	private Color contourColor = null;
	private float[] contourValues = null;
	private String[] contourLabels = null;

	private boolean circleColumns = false; // grid covers the whole earth, the columns wrap around at the dateline
	/**
	 * Row and column counts of grid geometries, 0 otherwise; the rectangular fill uses them for
	 * row-major cell indices and range checks.
	 */
	private int rows = 0;
	private int cols = 0;

	/**
	 * Copied from the projection in projectionChanged.
	 */
	private int bitmapHeight = 0;
	private int bitmapWidth = 0;
	/**
	 * Bounding box of the painted pixels; MAX_VALUE/MIN_VALUE means empty and makes paintCells
	 * skip drawImage. updatePixelExtent sets it from the map and markPixelsUsed widens it for
	 * symbols drawn beyond the cells.
	 */
	private int minPixelX = Integer.MAX_VALUE;
	private int maxPixelX = Integer.MIN_VALUE;
	private int minPixelY = Integer.MAX_VALUE;
	private int maxPixelY = Integer.MIN_VALUE;

	private EditableGeoMultiPoint tempGeoMultiPoint = null; // same geo datum as geometry
	private EditableGeoPoint tempGeoPoint = null; // for forward conversions of cell centers

	// Corners are shared between neighboring pixel rectangles within the same row (left to right)
	private EditableGeoPoint ulGeoPoint = null;
	private EditableGeoPoint urGeoPoint = null; // upper right point from the last block that filled the pixel indices
	private EditableGeoPoint llGeoPoint = null; // lower left point  from the last block that filled the pixel indices
	private EditableGeoPoint lrGeoPoint = null; // lower right point from the last block that filled the pixel indices
	/**
	 * When true the next block inverse-projects its own left corners instead of copying the
	 * previous block's right ones; it is set after a quadrant split because the stored right
	 * corners then belong to a sub-block.
	 */
	private boolean geoPointsDirty = true;
	/**
	 * Reused output objects for projectionAccelerator.inverse, one per block corner.
	 */
	private final LatLonPoint ul = new LatLonPoint();
	private final LatLonPoint ur = new LatLonPoint();
	private final LatLonPoint ll = new LatLonPoint();
	private final LatLonPoint lr = new LatLonPoint();

	/**
	 * Per-cell values of coverage, sized to geometry.size() by readCoveragesInterruptible; the
	 * direction, u and v buffers below follow the same rule for their coverage.
	 */
	private float[] valueBuffer=Clasz.floats.emptyArray();
	private float[] directionBuffer = Clasz.floats.emptyArray();
	private float[] uBuffer= Clasz.floats.emptyArray();
	private float[] vBuffer= Clasz.floats.emptyArray();
	/**
	 * Per-pixel elevations from the elevation layer. The shared empty array from
	 * Clasz.floats.emptyArray() marks "no elevation" and is tested by reference with ==.
	 */
	private float[] pixelZBuffer = Clasz.floats.emptyArray();
	/**
	 * One water level per quadtree cell, read from the water-levels layer; the empty array means
	 * none available.
	 */
	private float[] quadtreeWaterLevelBuffer = Clasz.floats.emptyArray();
	/**
	 * Double copy of the values, or of the u/v speeds, handed to ContourLib.
	 */
	private double[] contourValueBuffer = Clasz.doubles.emptyArray();
	/**
	 * Per-pixel buffers for subgrid velocities, reallocated together by validatePixelUVBuffer when
	 * pixelCount changes; pixelUBuffer and pixelVBuffer are its outputs.
	 */
	private float pixelWaterLevelBuffer [] = Clasz.floats.emptyArray();
	private boolean pixelIsWetBuffer [] = Clasz.booleans.emptyArray();
	private float[] pixelUBuffer = Clasz.floats.emptyArray();
	private float[] pixelVBuffer = Clasz.floats.emptyArray();
	private float[] pixelQuBuffer = Clasz.floats.emptyArray();
	private float[] pixelQvBuffer = Clasz.floats.emptyArray();
	private float pixelAuBuffer [] = Clasz.floats.emptyArray();
	private float pixelAvBuffer [] = Clasz.floats.emptyArray();
	/**
	 * Set by setCoverageWithDirection and setUVCoverage, and by setCoverage only for
	 * subgrid-velocity layers; it selects arrows and excludes circles.
	 */
	private boolean hasArrows = false;
	private boolean anyPolygonMissing = false; // true when the geometry has no polygons or some polygons are empty
	/**
	 * Set while the map is filled when a pixel gets a cell of this layer.
	 */
	private boolean anyCellInsideMapExtent = false;
	/**
	 * All channels zero, so fully transparent; it is also the value of a cleared image buffer.
	 */
	private static final int TRANSPARENT_ARGB = 0;

	private int pixelCount = 0; // For low level writing in to pixelToCellIndex buffer

	/**
	 * Cell centres converted to latitude/longitude by validateCellCenterLatLong, index-aligned
	 * with the geometry.
	 */
	private double[] cellCenterLat = null;  // parallel to geometries
	private double[] cellCenterLong = null; // parallel to geometries
	// The following four variables have the same size as the quadtree geometry but can contain Double.NaN.
	private double[] cellLowerLeftLat = null;
	private double[] cellLowerLeftLong = null;
	private double[] cellUpperRightLat = null;
	private double[] cellUpperRightLong = null;
	/**
	 * Both set by setGeometry only; latitude/longitude does not depend on the view, so projection
	 * changes leave them valid.
	 */
	private boolean cellCenterLatLongDirty = true;
	private boolean quadtreeCellCornerLatLongDirty = true;

	/**
	 * Pixel positions of cell centres are stale; set by projection and geometry changes and by the
	 * first setLabels.
	 */
	private boolean cellCenterXYDirty = true;
	/**
	 * Set by projection and geometry changes; cleared by validateQuadtreeCellPixelExtents.
	 */
	private boolean quadtreeCellPixelExtentsDirty = true;

	private int cellCenterPixelX[] = Clasz.ints.emptyArray(); // x coordinate from the corresponding center of geometry, MIN_VALUE to skip
	private int cellCenterPixelY[] = Clasz.ints.emptyArray(); 	// y coordinate from the corresponding center of geometry, MIN_VALUE to skip
	private int[] labelWidths = Clasz.ints.emptyArray(); // -1 means not yet determined
	private int[] labelHeights = Clasz.ints.emptyArray(); // -1 means not yet defined
	private int[] xsBuffer = Clasz.ints.emptyArray(); // temp buffers, used in paintArrow
	private int[] ysBuffer = Clasz.ints.emptyArray(); // temp buffers, used in paintArrow

	/**
	 * Per-label flag set once a label has been placed, so later vertical-offset passes of
	 * paintLabels skip it.
	 */
	private boolean[] labelPainted = Clasz.booleans.emptyArray();
	/**
	 * Taken from projectionChanged; projectionAccelerator comes with the shape painter in
	 * setShapePainter and does the forward and inverse conversions.
	 */
	private Projection projection = null;
	private ProjectionAccelerator projectionAccelerator = null;

	private ShapePainter shapePainter = null; // paints regular shapes, other painting is done here (circle, arrows, labels)

	/**
	 * Cell indices marked with dots by paintHighlightedCells; recomputed from the sketch whenever
	 * highlightedCellDirty is set.
	 */
	private int[] highlightedCellIndices = Clasz.ints.emptyArray();
	private boolean highlightedCellDirty = false;
	/**
	 * Reported by isVisibleInLegend.
	 */
	private boolean visibleInLegend = false;
	private boolean toolTipVisible = false;
	/**
	 * These four are volatile because load writes gridLines and gridCellCenters while painting
	 * reads them; paintGridLines draws nothing until they are loaded.
	 */
	private volatile Color gridLineColor = null;
	private volatile GeoMultiPoints gridLines = null;
	private volatile GeoMultiPoint gridCellCenters = null; // cell centers of non rectangular polygon geometries
	private volatile ImageCache gridLinesImage = null;

	/**
	 * Receives the pixel boxes of drawn symbols when labels exist and decides where labels fit.
	 */
	private  Declutterer declutterer = null;
	private boolean localDatumReferenceLayer = false;  // This layer defines the pixelToCellIndex mapping and a reference for the localDatum values.
	private boolean localDatumVisible = false;
	/**
	 * Range of values actually drawn, reset at the start of paintCells when values are painted;
	 * untouched bounds become NaN there, and getPlottedValueRange merges the layers.
	 */
	private float plottedMinValue = Float.POSITIVE_INFINITY;
	private float plottedMaxValue = Float.NEGATIVE_INFINITY;

	private ElevationLayer elevationLayer = null; // Used to show the grid cell values relative to the elevation values
	/**
	 * Water-levels role: setGeometry then accepts only polygon geometries and
	 * readQuadtreeWaterLevelValues is allowed.
	 */
	private boolean isQuadtreeWaterLevelsLayer = false;
	/**
	 * Subgrid-velocity role: setGeometry accepts only point geometries, arrows come from per-pixel
	 * velocities and cell lookups go to the water-levels layer.
	 */
	private boolean isQuadtreeSubgridVelocitiesLayer = false;

	// screen pixel size, only used for quadtree subgrid velocities
	private float dxPixel = 1.0F;
	/**
	 * Both come from LayerUtils.determineScreenPixelSize in projectionChanged.
	 */
	private float dyPixel = 1.0F;

	// quadTreeWaterLevelsLayer: needed by quadTreeSubgridVelocitiesLayer
	private QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = null;

	/**
	 * Quadtree polygons fetched from the water-levels layer; null when that layer is absent.
	 */
	private PolygonsGeometry quadtreeGeometry = null;
	/**
	 * Pixel extent of each quadtree cell, built by validateQuadtreeCellPixelExtents.
	 */
	private  QuadtreeCellPixelExtent[] quadtreeCellPixelExtents = QuadtreeCellPixelExtent.clasz.emptyArray();
	private static final int FLOW_LINK_DIRECTION_COUNT = 8;
	/**
	 * flowLinkIndices[d][cell] for each of the 8 directions, filled by
	 * QuadtreeGeometryUtils.readQuadTreeFlowCellLinks.
	 */
	private int[][] flowLinkIndices = null; // for 8 directions

	/**
	 * Sketch line or polygon and points from setHighlightedGridCells;
	 * calculateHighlightedGridCells turns them into highlighted cells.
	 */
	private GeoMultiPoint sketchGeoMultiPoint = EmptyGeoMultiPoint.WGS_1984;
	private GeoPoint[] sketchGeoPoints = GeoPoint.clasz.emptyArray();

	/**
	 * Reported by isLabelsVisible and changed through setLabelsVisible.
	 */
	private boolean labelsVisible = true;
	private boolean centerLabels = false;
	private Font labelFont = null;

	/**
	 * Fill pixelToCellIndex map for rectangular grid in tiles
	 */
	private void updatePixelToRectangleCellIndexMap() {
		// Walks the view in 20 by 20 pixel tiles, row by row, and edge tiles shrink to what
		// remains. Example: a width of 105 gives tiles at x = 0, 20, 40, 60, 80 and 100, the last
		// 5 pixels wide. Every tile but the first of a row is told it has a left neighbour, so it
		// may reuse that tile's right corners.
		final int tileWidth  = 20; // pixels
		final int tileHeight = 20; // pixels

    	int bitmapWidth = projection.getWidth();
    	int bitmapHeight = projection.getHeight();

    	for (int y=0; y < bitmapHeight; y+=tileHeight) {
    		final int blockHeight = bitmapHeight-y > tileHeight ? tileHeight : bitmapHeight-y;
    		for (int x=0; x < bitmapWidth; x+=tileWidth) {
    			final int blockWidth = bitmapWidth-x > tileWidth ? tileWidth : bitmapWidth-x;
    			updatePixelToRectangleCellIndexMap(x, y, blockWidth, blockHeight, x > 0);
    		}
    	}
	}

	/**
	 * Fill part of pixelToCellIndex map image for rectangular grid
	 */
	private void updatePixelToRectangleCellIndexMap(int x, int y, int blockWidth, int blockHeight, boolean hasLeftNeighbour) {
        // Zero-sized blocks arise when a 1-pixel block is halved by
        // updateEveryQuadrantPixelToRectangleCellIndexMap.
        if (blockWidth == 0) return;
        if (blockHeight == 0) return;

        final Geometry geometry = this.geometry;
		assert geometry != null;

    	// Corners lie on the block's outer boundary (x + blockWidth, y + blockHeight), so adjacent
    	// blocks share exact corner positions; inverse returns null for a pixel that cannot be
    	// mapped back to the earth.
    	LatLonPoint ul = projectionAccelerator.inverse(x, y, this.ul);
    	LatLonPoint ur = projectionAccelerator.inverse(x+blockWidth, y, this.ur);

    	// Mercator problem with large datasets over dateline
    	boolean problemOverDateline = this.projection.getClass() == Mercator.class
    		&& ul != null && ur != null
    		&& ul.getLongitude() > ur.getLongitude();

   		LatLonPoint ll = projectionAccelerator.inverse(x, y+blockHeight, this.ll);
		LatLonPoint lr = projectionAccelerator.inverse(x+blockWidth, y+blockHeight, this.lr);

		// A failed corner or a dateline crossing splits the block into quadrants when some corner
		// projected and the block is wider than 2 pixels; otherwise its pixels keep their previous
		// entries. Example: a 20-pixel block splits to 10, then 5, then 2 and 3, and the 3 into 1
		// and 2, where splitting stops.
		if (ul == null || ur == null || ll == null || lr == null || problemOverDateline) {
			// Large dataset can contain cells that cannot be projected and should be ignored.
			// Try to determine per quadrant which part of area can be projected
			if ((ul != null || ur != null || ll != null || lr != null) && blockWidth > 2) {
				updateEveryQuadrantPixelToRectangleCellIndexMap(x, y, blockWidth, blockHeight);
			}
			return;
		}

		// Store in geoPoint objects for later reuse
		if (hasLeftNeighbour && !this.geoPointsDirty) {
			this.ulGeoPoint.copyFrom(this.urGeoPoint);
			this.llGeoPoint.copyFrom(this.lrGeoPoint);
		}
		else {
			this.ulGeoPoint.setLatLongZ(ul.getLatitude(), ul.getLongitude(), 0.0);
			this.llGeoPoint.setLatLongZ(ll.getLatitude(), ll.getLongitude(), 0.0);
		}
		this.urGeoPoint.setLatLongZ(ur.getLatitude(), ur.getLongitude(), 0.0);
		this.lrGeoPoint.setLatLongZ(lr.getLatitude(), lr.getLongitude(), 0.0);
		this.geoPointsDirty = false;

		final Geometry grid = geometry;
		// Fractional column and row positions of the upper-left, upper-right and lower-left
		// corners; updateAreaRectangleCellIndexMap interpolates linearly between them, treating
		// the block as a parallelogram in grid space.
		double ulxf = grid.getCol(this.ulGeoPoint.getX()); // column upper left point
		double ulyf = grid.getRow(this.ulGeoPoint.getY()); // row upper left point
		double urxf = grid.getCol(this.urGeoPoint.getX()); // column upper right point
		double uryf = grid.getRow(this.urGeoPoint.getY()); // row upper right point
		double llxf = grid.getCol(this.llGeoPoint.getX()); // column lower left point
		double llyf = grid.getRow(this.llGeoPoint.getY()); // row lower left point

		final int cols = this.cols;
		final int rows = this.rows;
		final int bitmapWidth = this.bitmapWidth;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		final boolean circleColumns = this.circleColumns;


		// For a grid around the whole earth, a block on the dateline seam has corner columns at
		// both ends, e.g. 2 and 358 of 360. A spread of at least a quarter of the columns (356 * 4
		// = 1424 >= 360 here) splits the block down to single pixels, because interpolating
		// between such corners would assign all the columns in between.
		if (circleColumns) {
			// If the difference between the columns is too large when circleColumns are used than it is better to continue with next quadrant
			final double urxb = grid.getCol(this.lrGeoPoint.getX());
			double min = min(ulxf, urxf, llxf, urxb);
			if ((max(ulxf, urxf, llxf, urxb) - min) * 4 >= cols && (blockWidth > 1 || blockHeight > 1)) {
				updateEveryQuadrantPixelToRectangleCellIndexMap(x, y, blockWidth, blockHeight);
				return;
			}
		}
		updateAreaRectangleCellIndexMap(x, y, blockWidth, blockHeight, ulxf, ulyf, urxf, uryf, llxf, llyf, cols, rows, bitmapWidth, pixelToCellIndexMap, circleColumns);
	}

	/**
	 * Fills one block by linear interpolation: for the pixel k columns right and j rows down, row
	 * = ulyf + rowStepY*j + rowStepX*k and col = ulxf + colStepX*k + colStepY*j. Example: over a
	 * 20-pixel block with ulxf 10.0 and urxf 12.0, colStepX is 0.1, so pixel k = 5 lands at column
	 * 10.5, truncated to 10. anyCellInsideMapExtent is set from this block's result.
	 */
	private void updateAreaRectangleCellIndexMap(final int x, final int y, final int blockWidth, final int blockHeight, double ulxf, double ulyf,
			double urxf, double uryf, double llxf, double llyf, final int cols, final int rows, final int bitmapWidth,
			final int[] pixelToCellIndexMap, final boolean circleColumns) {

		final double colStepX = (urxf-ulxf)/blockWidth; // column change per horizontal pixel step
		final double rowStepX = (uryf-ulyf)/blockWidth; // row change per horizontal pixel step
		final double rowStepY = (llyf-ulyf)/blockHeight; // row change per vertical pixel step
		final double colStepY = (llxf-ulxf)/blockHeight; // column change per vertical pixel step

		boolean someCellInsideMapExtent = false;

		final int layerIndex = pixelMapLayerIndex;  // used for left shift
		int index = y*bitmapWidth+x; // pixelIndex

		// In a shared map (layer index above 1) cells whose value is NaN are not written, leaving
		// the pixel to whatever entry it had; u/v layers test their u values.
		final boolean useValuesAsFilter = layerIndex > 1;
		final float[] valueBufferAsFilter = uCoverage == null ? valueBuffer : uBuffer;

		for (int j=0; j < blockHeight; j++) {
			for (int k = 0; k < blockWidth; k++, index++) {
				final double rowF = ulyf + rowStepY*j + rowStepX*k;
				final double colF = ulxf + colStepX*k + colStepY*j;
				// The cast truncates toward zero, so rowF of -0.5 gives row 0; the rowF < 0 and
				// colF < 0 tests below reject such pixels.
				final int row = (int)rowF;
				int col = (int)colF;

				// Columns are clamped instead of rejected so pixels on the dateline seam still get
				// the first or last column; rows outside the grid are still skipped.
				if (circleColumns) {
					// handle jump at dateline
					if (colF < 0) col = 0;
					if (col >= cols) col = cols-1;
					if (rowF < 0 || row >= rows) continue; // out of grid extent
				}
				else if (colF < 0 || rowF < 0 || col >= cols || row >= rows) {
					continue; // out of grid extent
				}
				// Row-major index: row r and column c become cols * r + c.
				final int cellIndex = cols*row+col;

				if (!useValuesAsFilter || !Float.isNaN(valueBufferAsFilter[cellIndex])){
					pixelToCellIndexMap[index] = (layerIndex << CELL_INDEX_BIT_COUNT) + (cellIndex & CELL_INDEX_MASK);
					someCellInsideMapExtent = true;
				}
			}
			// Skips the part of the bitmap row outside the block so index points at the block's
			// next row.
			index += bitmapWidth - blockWidth;
		}
		this.anyCellInsideMapExtent = someCellInsideMapExtent;
	}

	/**
	 * Smallest of four values through nested comparisons, used for the corner columns in the
	 * dateline test.
	 */
	private static double min(double v1, double v2, double v3, double v4) {
		return v1 < v2 ?
				(v1 < v3 ?
						(v1 < v4 ? v1 : v4) :
						(v3 < v4 ? v3 : v4)) :
				(v2 < v3 ?
						(v2 < v4 ? v2 : v4) :
						(v3 < v4 ? v3 : v4));
	}

	/**
	 * Largest of four values, the counterpart of min.
	 */
	private static  double max(double v1, double v2, double v3, double v4) {
		return v1 > v2 ?
				(v1 > v3 ?
						(v1 > v4 ? v1 : v4) :
						(v3 > v4 ? v3 : v4)) :
				(v2 > v3 ?
						(v2 > v4 ? v2 : v4) :
						(v3 > v4 ? v3 : v4));
	}


	private void updateEveryQuadrantPixelToRectangleCellIndexMap(int x, int y, int blockWidth, int blockHeight) {
	   	// Splits at half the size, rounding down, so a 5-pixel block becomes parts of 2 and 3.
	   	// Left quadrants get no usable neighbour while right ones follow their left sibling
	   	// directly. Afterwards the stored right corners belong to the last quadrant, not the whole
	   	// block, so geoPointsDirty is set to stop the next block reusing them.
	   	int x1 = blockWidth/2;
    	int y1 = blockHeight/2;

    	// Retry with each of the four quadrants of which tile is composed
		updatePixelToRectangleCellIndexMap(x,    y,    x1,                y1,                 false);
    	updatePixelToRectangleCellIndexMap(x+x1, y,    blockWidth-x1,     y1,                 true);
    	updatePixelToRectangleCellIndexMap(x,    y+y1, x1,                blockHeight-y1,     false);
    	updatePixelToRectangleCellIndexMap(x+x1, y+y1, blockWidth-x1,     blockHeight-y1,     true);

    	// invalidate geo cache
    	geoPointsDirty = true;
	}


	/**
	 * Fill pixelToCellIndex map image by painting the cell polygons
	 */
	private void updatePixelToPolygonCellIndexMap(final BufferedImage bufferedImage, final int[] integerBuffer) {
		// The temporary image's int buffer first receives each polygon's index as a pixel color;
		// those indices are then packed into the map with this layer's index.
		assert geometry.getType().hasPolygons();

		{
			// Draw all polygons to fill the integer buffer with the polygon index encoded
			final Graphics2D graphics = bufferedImage.createGraphics();
			try {
				paintCellPolygons(graphics, integerBuffer);
			}
			finally {
				graphics.dispose();
			}
		}

		// integerBuffer contains the polygon index in the lower 24 bits, -1 for the hidden area and 0 for no polygon
   		int index = 0;
		// Starts from the current flag instead of false; validatePixelToCellIndexMap resets it
		// before each rebuild.
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		boolean someCellInsideMapExtent = this.anyCellInsideMapExtent;

		final int layerIndex = pixelMapLayerIndex;
		final boolean grid = geometry.getType().isGrid();

        final  boolean useValuesAsFilter = layerIndex > 1;  // There is a layer above
        final float[] valueBufferAsFilter = uCoverage == null ? valueBuffer : uBuffer;

	    // Entry 0 means no polygon covers the pixel, so the map entry stays; -1 marks the hidden
	    // area and clears the entry to 0, which matches no layer.
	    for ( index = 0; index < pixelToCellIndexMap.length; index++) {
	 			final int cellIndex_1 = integerBuffer[index];
	 			if (cellIndex_1 == 0) continue;
	 			if (cellIndex_1 == -1) {
		            pixelToCellIndexMap[index] = 0;
		            continue;
		        }

	 			// Removes the 0xff000000 alpha that paintSomeCellPolygons added so index 0 differs
	 			// from an empty pixel while painting. Example: polygon 5 is painted as 0xff000005
	 			// and read back as 5.
	 			final int cellIndex = cellIndex_1 & 0xffffff;
			    // The NaN filter applies only to shared maps of grid geometries without a hidden
			    // area; otherwise every painted polygon is written.
			    if (hideOtherLayersArea != null || !grid || !useValuesAsFilter || !Float.isNaN(valueBufferAsFilter[cellIndex])) {
					// OR acts like addition here because the index taken from the low 24 bits
					// stays clear of the layer bits starting at bit 26.
					pixelToCellIndexMap[index] = cellIndex | (layerIndex<<CELL_INDEX_BIT_COUNT);
 		            someCellInsideMapExtent = true;
			    }
    	}
	    this.anyCellInsideMapExtent = someCellInsideMapExtent;
	    // The local datum reference layer closes small gaps in its map through
	    // GridUtils.bridgeSmallGaps before its elevations are read.
	    if (localDatumReferenceLayer) {
	    	GridUtils.bridgeSmallGaps(this.bitmapWidth, this.bitmapHeight, pixelToCellIndexMap);
	    }
	}

	private void paintCellPolygons(Graphics2D graphics, int[]integerBuffer) {
		// Clears the buffer and paints the hidden area with color -1 before the polygons.
		// forEachPolygon may deliver the polygons in several arrays; the one-element array carries
		// the running offset out of the lambda so each polygon gets its global index.
		IntArrayUtils.clear(integerBuffer);
		final ShapePainter shapePainter = this.shapePainter;
		shapePainter.resetColor();
		if (hideOtherLayersArea != null) {
			shapePainter.paintShape(graphics, integerBuffer, this, hideOtherLayersArea.convert(GeoDatum.WGS_1984), ShapeType.POLYGON , 0, -1, null, 10, 0, 0);
		}
		final int[] polygonOffset = {0};

		geometry.forEachPolygon(polygons -> {
			final int offset = polygonOffset[0];
	    	paintSomeCellPolygons(graphics, integerBuffer, shapePainter, offset, polygons);
			polygonOffset[0] = offset + polygons.length;
	    });
	}

    private void paintSomeCellPolygons(Graphics2D graphics, int[] integerBuffer, ShapePainter shapePainter, int offset, GeoMultiPoint[] polygons) {
    	// Empty polygons are skipped and leave no index behind.
    	for (int i = 0; i < polygons.length; i++) {
			final GeoMultiPoint polygon = polygons[i];
			if (polygon.isEmpty()) continue;
			shapePainter.paintShape(graphics, integerBuffer, this, polygon.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, 0, (offset+i)|0xff000000, null, 10, 0, 0);
		}
	}

	/**
	 * Fill cellCenterPixelX and cellCenterPixelY structures from cellCenterLat and cellCenterLong structures.
	 */
	private void validateCellCentrePixelCoordinates() { // polygon center or grid cell center
		boolean watchOutOfBounds = hasArrows && (arrowMinimumPixelDistanceBetweenTwoCellCenters > 0 || !multipleArrowsPerValue); // declutterer is active or only one arrow per value allowed
		// Without missing polygons, decluttered or single-per-value arrows, or labels, this
		// returns early and keeps the dirty flag.
		if (!anyPolygonMissing && !watchOutOfBounds && labels == null) return;
		if (!cellCenterXYDirty) return;
		validateCellCenterLatLong();

		Point center = new Point();
		int[] pixelCellCentersX = this.cellCenterPixelX;
		int[] pixelCellCentersY = this.cellCenterPixelY;
		// Reallocated only when the cell count changes; otherwise every entry is overwritten
		// below.
		if (pixelCellCentersX.length != geometry.size()) {
			pixelCellCentersX = new int[geometry.size()];
 			pixelCellCentersY = new int[geometry.size()];
			this.cellCenterPixelX = pixelCellCentersX;
			this.cellCenterPixelY = pixelCellCentersY;
		}

		double[] lat = this.cellCenterLat;
		double[] lon = this.cellCenterLong;
		final int width = projection.getWidth();
		final int height = projection.getHeight();
	    final  ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;

		int size = geometry.size();
		for (int i = 0; i < size; i++) {
			final double centerLat = lat[i];
			final double centerLon = lon[i];
			if (Double.isNaN(centerLat) || Double.isNaN(centerLon)) {
   	    		pixelCellCentersX[i] = Integer.MIN_VALUE;
                pixelCellCentersY[i] = Integer.MIN_VALUE;
                continue;
            }
            if(!projectionAccelerator.forward(centerLat, centerLon, center)) {
   	    		pixelCellCentersX[i] = Integer.MIN_VALUE;
                pixelCellCentersY[i] = Integer.MIN_VALUE;
			}
			else {
				int x = center.x;
				int y = center.y;
				// only cells with center inside the map extent are processed
				if (x < 0 || x >= width) x = Integer.MIN_VALUE;
				if (y < 0 || y >= height) y = Integer.MIN_VALUE;
				pixelCellCentersX[i] = x;
				pixelCellCentersY[i] = y;
			}
		}
		this.cellCenterXYDirty = false;
	}


  	private void validateQuadtreeCellPixelExtents() {
  		// Only subgrid-velocity layers may call this; others get an IllegalStateException. Extents
  		// are rebuilt from the corner latitude/longitude arrays after geometry or projection
  		// changes.
  		if (!isQuadtreeSubgridVelocitiesLayer) {
  			throw new IllegalStateException("CoverageLayer.validateQuadtreeCellPixelExtents should only be called for QuadtreeSubgridVelocitiesLayers.");
  		}
		if (!quadtreeCellPixelExtentsDirty) return;
		validateQuadtreeCellCornerLatLongCoordinates();

		// quadtreeGeometry might be null if the quadtree water level layer is not available.
		if (quadtreeGeometry==null) {
  			quadtreeCellPixelExtents = QuadtreeCellPixelExtent.clasz.emptyArray();
	        quadtreeCellPixelExtentsDirty = false;
	        return;
		}

  		int numberOfCellLatLongs = quadtreeGeometry.size();
		// Reallocated only when the quadtree cell count changes;
		// QuadtreeGeometryUtils.createQuadtreeCellPixelExtents writes into it.
		if (quadtreeCellPixelExtents == null || numberOfCellLatLongs != quadtreeCellPixelExtents.length)
			quadtreeCellPixelExtents = new QuadtreeCellPixelExtent[numberOfCellLatLongs];

		final int width = projection.getWidth();
		final int height = projection.getHeight();
		QuadtreeGeometryUtils.createQuadtreeCellPixelExtents(cellLowerLeftLat , cellLowerLeftLong,  cellUpperRightLat, cellUpperRightLong,
				width, height, projectionAccelerator, quadtreeCellPixelExtents);
    	quadtreeCellPixelExtentsDirty = false;
  	}

	 @Override
	 public boolean isVisibleInLegend() {
		 return visibleInLegend;
	 }

	public void setVisibleInLegend(boolean visibleInLegend) {
		this.visibleInLegend = visibleInLegend;
	}

	@Override
	public boolean isSelected() {
		// Selection maps onto the component's visibility.
		return super.isVisible();
	}

	@Override
	public void setSelected(boolean visible) {
		super.setVisible(visible);
	}

	public void setMarkerName(String name) {
		// Stores the name in markerName, a field this class inherits from Layer, which toString
		// returns.
		markerName = name;
	}

	public Icon getIcon() {
		// Builds a 20 by 15 pixel swatch filled with the first class break's color; null without
		// class breaks.
		final ClassBreaks classBreaks = this.classBreaks;
		if (classBreaks == null) return null;
		final Color color = classBreaks.getColor(0);

		int width = 20;
		int height = 15;

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		try {
			final Graphics2D graphics = image.createGraphics();
			try {
				graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
				graphics.clearRect(0, 0, width, height);
				graphics.setColor(color);
				graphics.fillRect(0, 0, width, height);

				return new BufferedImageIcon(image);
			}
			finally {
				graphics.dispose();
			}
		}
		finally {
			image.flush();
		}
	}


	@Override
	public String toString() {
		return markerName;
	}

	@Override
	public LayerGroup getGroup() {
		return layerGroup;
	}

	@Override
	public void setGroup(LayerGroup layerGroup) {
		this.layerGroup = layerGroup;
	}

	public void projectionChanged(ProjectionEvent projectionEvent) {
		// A new view invalidates every pixel-based cache while latitude/longitude caches stay
		// valid. Example: an 800 by 600 view gives pixelCount 480,000.
		this.projection = projectionEvent.getProjection();
		this.bitmapWidth = projection.getWidth();
		this.bitmapHeight = projection.getHeight();
		this.pixelCount = bitmapWidth * bitmapHeight;
		this.pixelsToCellIndexMapDirty = true;
		this.pixelZsDirty = true;
		this.pixelUVBufferDirty = true;
		this.arrowDeclutterCellCenterPixelsDirty = true;
		this.highlightedCellDirty = true;
		this.cellCenterXYDirty = true;
		this.quadtreeCellPixelExtentsDirty = true;
		if (gridLinesImage != null) gridLinesImage.markDirty();

		// Subgrid velocities need the size of one screen pixel, recomputed for each view.
		if (this.isQuadtreeSubgridVelocitiesLayer) {
			double[] psize = LayerUtils.determineScreenPixelSize(projection);
			this.dxPixel = (float)psize[0];
			this.dyPixel = (float)psize[1];
		}
	}

	@Override
	public void paint(Graphics2D graphics, boolean paintValues, boolean paintSelected) {
		// The assertion demands the event dispatch thread once the layer sits in a window.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

		// A coverage delivered by load is applied here, before anything reads its values.
		if (loadedCoverage != null) {
			setCoverage(loadedCoverage);
			loadedCoverage = null;
		}

		if (classBreaks != null) paintCells(graphics, paintValues, paintSelected);

		// Elevations are refreshed even without class breaks, so getPixelZ keeps following the
		// view.
		validatePixelZs();
		if (paintSelected) paintHighlightedCells(graphics);

		// Contours are drawn only in the overlay pass and only for rectangular grids.
		if (paintSelected && contourValues != null && contourColor != null && geometry != null && geometry.getType().isRectangularGrid()) paintContourLinesWithLabels(graphics);

		if(paintSelected && gridLineColor != null && geometry != null && (geometry.getType().hasPolygons() || geometry.getType().hasLines())){
			paintGridLines(graphics);
		}
	}

	private void paintCells(Graphics2D graphics, boolean paintValues, boolean paintOverlays) {
		if (classBreaks == null) return;
		if (this.coverage == null && this.uCoverage == null) return;
		// A u/v pair of different sizes, or a direction coverage not matching the values, makes
		// the layer draw an error text at (50, 50) and stop.
		if (this.uCoverage != null && this.uCoverage.getGeometry().size() != this.vCoverage.getGeometry().size()) {
			graphics.setColor(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
			graphics.drawString("When combining u and v coverage both geometries should be the same", 50, 50);
			return;
		}
		if (this.directionCoverage != null && this.coverage.getGeometry().size() != this.directionCoverage.getGeometry().size()) {
			graphics.setColor(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
			graphics.drawString("The geometry of the direction coverage should be the same as the geometry of the value coverage", 50, 50);
			return;
		}
		// The plotted range restarts only in passes that paint values; overlay passes keep adding
		// to it.
		if (paintValues) {
    		plottedMinValue = Float.POSITIVE_INFINITY;
    		plottedMaxValue = Float.NEGATIVE_INFINITY;
		}

		int w = bitmapWidth;
		int h = bitmapHeight;
        // The temporary image is resized to the view; if its buffer still does not hold w*h pixels
        // the layer skips this paint.
        temporaryImage.validate(w, h, null);
        BufferedImage image = (BufferedImage) temporaryImage.getImage();
        image.setAccelerationPriority(0.0f);
        int[] pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        assert pixels.length == w * h;
        if (pixels.length != w * h) return;  // temporaryImage does not match the bitmap size, retry next time

        IntArrayUtils.clear(pixels);

		assert geometry != null;
		// classBreaks is non-null here, so isPixelMapRequired is false only for the local datum
		// reference layer, which builds its own map; other layers receive theirs through
		// updatePixelMap.
		if (!isPixelMapRequired()) validatePixelToCellIndexMap(image, pixels);
		if (pixelExtentDirty) updatePixelExtent();
		// Order matters: the extent and centre pixels need the current map and view, and the
		// declutter pass reads the centre pixels and uses the image buffer as scratch before
		// prepareImage overwrites it.
		validateCellCentrePixelCoordinates();
		if (this.isQuadtreeSubgridVelocitiesLayer) validateQuadtreeCellPixelExtents();
		validateArrowDeclutterCellCenterPixels(pixels);
		prepareImage(image, pixels, w, h, paintValues, paintOverlays);
		// Copies only the painted extent, with identical source and destination rectangles.
		if (minPixelX != Integer.MAX_VALUE) graphics.drawImage(image, minPixelX, minPixelY, maxPixelX + 1, maxPixelY + 1, minPixelX, minPixelY, maxPixelX + 1, maxPixelY + 1, this);

		if (paintOverlays) {
			// A bound left at infinity means nothing was drawn; NaN lets getPlottedValueRange skip
			// this layer.
			if (plottedMinValue == Float.POSITIVE_INFINITY) plottedMinValue = Float.NaN;
			if (plottedMaxValue == Float.NEGATIVE_INFINITY) plottedMaxValue = Float.NaN;
		}
	}

	private void prepareImage(BufferedImage image, int[] pixels, int w, int h, boolean paintValues, boolean paintCircles) {
		// Values are read lazily; when the read is interrupted the buffers are used as they stand
		// and the dirty flag stays set.
		if (valueBufferDirty) readCoveragesInterruptible();

		// An empty map, left by setClassBreaks or markAsLocalDatumReferenceLayer until rebuilt,
		// yields a fully transparent image.
		if (pixelToCellIndexMap != null && pixelToCellIndexMap.length == 0) {
			Arrays.fill(pixels, TRANSPARENT_ARGB);
			return;
		}

		// Filled cells are painted only for polygon geometries of layers other than subgrid
		// velocities; other geometries start transparent and receive only overlays.
		if (geometry.getType().hasPolygons() && !this.isQuadtreeSubgridVelocitiesLayer && paintValues) {
			// Paint polygons colors
			colorBitMapPixels(pixels);
		}
		else if (paintCircles) {
			IntArrayUtils.clear(pixels);
		}

 		// Now paint overlay objects on image
		if (!paintCircles) return;
		// Overlays follow in the order arrows, circles, lines; arrows and circles write straight
		// into the pixel buffer so later symbols can test which pixels are taken.
		Graphics2D graphics = image.createGraphics();
		try {
			if (hasArrows) {
				paintArrows(graphics, pixels, w, h);
			}
			if (hasCircles()) {
				paintCircles(pixels);
			}
			if(geometry.getType().hasLines()){
				paintLines(graphics);
			}
		}
		finally {
			graphics.dispose();
		}
	}

	private void validateCellCenterLatLong() {
		// Centres depend only on the geometry, so this runs once per geometry; tempGeoPoint lives
		// in the geometry's datum and converts x/y to latitude/longitude.
		if (!cellCenterLatLongDirty) return;
		this.cellCenterLatLongDirty = false;
		final Geometry geometry = this.geometry; // make local
		double[] cellCenterLat = this.cellCenterLat; // make local
		double[] cellCenterLong = this.cellCenterLong; // make local
		if (cellCenterLong == null || geometry.size() != cellCenterLong.length) {
			cellCenterLong = new double[geometry.size()];
  			cellCenterLat = new double[geometry.size()];
			this.cellCenterLong = cellCenterLong;
			this.cellCenterLat = cellCenterLat;
 		}
		final EditableGeoPoint tempGeoPoint = this.tempGeoPoint;
		for (int i = 0, size=this.geometry.size(); i < size; i++) {
			tempGeoPoint.setXYZ(geometry.getX(i), geometry.getY(i), 0);
			cellCenterLat[i] = this.tempGeoPoint.getLatitude();
			cellCenterLong[i] = this.tempGeoPoint.getLongitude();
		}
	}

	private void validateQuadtreeCellCornerLatLongCoordinates() {
  		// Same guard as validateQuadtreeCellPixelExtents. Without a quadtree geometry the corner
  		// arrays become empty; otherwise they are resized to the quadtree cell count and filled by
  		// QuadtreeGeometryUtils.
  		if (!isQuadtreeSubgridVelocitiesLayer) {
  			throw new IllegalStateException("CoverageLayer.validateQuadtreeCellCornerLatLongCoordinates should only be called for QuadtreeSubgridVelocitiesLayers.");
  		}
		if (!quadtreeCellCornerLatLongDirty) return;

		validateQuadtreeGeometry();

 		// Validate cell corner lat- and long-coordinates.
		if (quadtreeGeometry==null) {
  			cellLowerLeftLat = Clasz.doubles.emptyArray();
  			cellLowerLeftLong = Clasz.doubles.emptyArray();
  			cellUpperRightLat = Clasz.doubles.emptyArray();
  			cellUpperRightLong = Clasz.doubles.emptyArray();
	        quadtreeCellCornerLatLongDirty = false;
	        return;
		}

		int numberOfCellLatLongs = quadtreeGeometry.size();
		if (cellLowerLeftLat == null || numberOfCellLatLongs != cellLowerLeftLat.length) {
  			cellLowerLeftLat = new double[numberOfCellLatLongs];
  			cellLowerLeftLong = new double[numberOfCellLatLongs];
  			cellUpperRightLat = new double[numberOfCellLatLongs];
  			cellUpperRightLong = new double[numberOfCellLatLongs];
  		}
		final EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
		QuadtreeGeometryUtils.createQuadtreeCellCornerLatLongCoordinates(quadtreeGeometry, tempGeoMultiPoint, cellLowerLeftLat ,  cellLowerLeftLong,  cellUpperRightLat, cellUpperRightLong);
        quadtreeCellCornerLatLongDirty = false;
	}

	/**
	 * Recalculates the pixel to cell index map when it is dirty.
	 */
	public void validatePixelToCellIndexMap(BufferedImage image, int[] integerBuffer) {
		// Does nothing until something marks the map dirty.
		if (!pixelsToCellIndexMapDirty) return;

		this.anyCellInsideMapExtent = false;

		// A layer that needs no shared map owns its array, which is cleared or reallocated to
		// pixelCount; a shared map is left as it is so other layers' entries survive.
		if (!isPixelMapRequired()) {
			if (this.pixelToCellIndexMap != null && this.pixelToCellIndexMap.length == pixelCount) {
				IntArrayUtils.clear(this.pixelToCellIndexMap);
			}
			else {
				this.pixelToCellIndexMap = new int[pixelCount];
			}
		}

		// Rectangular grids are filled by inverse projection and polygon types by painting; other
		// geometry types leave the map untouched.
		if (geometry.getType().isRectangularGrid()) {
			updatePixelToRectangleCellIndexMap();
		}
		else {
			if (geometry.getType().hasPolygons()) {
				updatePixelToPolygonCellIndexMap(image, integerBuffer);
			}
		}
		// The extent must be resampled for the new map, and isPixelMapDirty now reports the map as
		// filled.
		pixelExtentDirty = true;
		pixelsToCellIndexMapDirty = false;
		pixelsToCellIndexFilled = true;
	}

	private void paintHighlightedCells(Graphics g) {

		// Highlighted cells are recomputed lazily from the sketch; each one then gets a dot at its
		// centre.
		if (highlightedCellDirty) calculateHighlightedGridCells();
		if (highlightedCellIndices.length == 0) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;

		Point cpx  = new Point();
		Geometry geometry = this.geometry;
		if (geometry == null) return;

		ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;

		int[] highlightedCellIndices = this.highlightedCellIndices;
	    // Editable point in the geometry's datum, used to turn each cell centre into
	    // latitude/longitude.
	    EditableGeoPoint tempPoint = geometry.getGeoDatum().createEditablePoint();
		for (int highlightedCellIndex : highlightedCellIndices) {
			final double x = geometry.getX(highlightedCellIndex);
			final double y = geometry.getY(highlightedCellIndex);
			tempPoint.setXYZ(x, y, 0);
			projectionAccelerator.forward(tempPoint.getLatitude(), tempPoint.getLongitude(), cpx);
			g2d.setColor(PredefinedColor.GRID_DISPLAY_SELECTION_FOREGROUND.getColor());

			// size is the radius: fillOval gets the corner at centre minus 3 and a 6 by 6 box.
			int size = 3;
			g.fillOval(cpx.x - size, cpx.y - size, size * 2, size * 2);
		}
	}

	public void setGridLineColor(Color gridLineColor) {
		// Compared by identity. Dropping lines, centres and image makes isLoadGridLinesRequired
		// true, so the next load rebuilds them; until then paintGridLines draws nothing.
		if (this.gridLineColor == gridLineColor) return;
		this.gridLineColor = gridLineColor;
		gridLines = null;
		gridCellCenters = null;
		this.gridLinesImage = null;
	}

	public void setLocalDatumVisible(boolean localDatumVisible) {
		this.localDatumVisible = localDatumVisible;
	}

	public void clearCoverage() {
		// Geometry, buffers and caches stay; only the coverage references go.
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
	}

	public void setCoverage(Coverage coverage) {
		// setGeometry runs before the fields change, so caches tied to the geometry are reset, or
		// kept when the new geometry is equal, before values are reread.
		Arguments.require.notNull(coverage);
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
		// A shared-map layer without a coverage wrote nothing into the shared map, so it must be
		// filled now that it has one.
		if (this.coverage == null && pixelMapLayerIndex > 1) pixelsToCellIndexMapDirty = true; // dynamic pixelmap layer
		setGeometry(coverage.getGeometry());
		this.coverage = coverage;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
		this.hasArrows = isQuadtreeSubgridVelocitiesLayer; // should always be true for quadtreeLayers
		this.valueBufferDirty = true;
		this.pixelZsDirty = true;
		this.quadtreeWaterLevelsDirty = true;
		this.pixelUVBufferDirty = true;
		// Contours are recomputed on demand by getContours.
		this.contours = null;
	}

	// convenience method to be used for displaying arrows
	public void setCoverageWithDirection(Coverage coverageValue, Coverage coverageDirection) {
		// Both coverages must share one geometry; valueBuffer receives the magnitudes and
		// directionBuffer the directions.
		Arguments.require.notNull(coverageValue).notNull(coverageDirection).equals(coverageValue.getGeometry(), coverageDirection.getGeometry());
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
		if (this.coverage == null && pixelMapLayerIndex > 1) pixelsToCellIndexMapDirty = true; // dynamic pixelmap layer
		setGeometry(coverageValue.getGeometry());
		this.coverage = coverageValue;
		this.directionCoverage = coverageDirection;
		this.uCoverage = null;
		this.vCoverage = null;
		this.hasArrows = true;
		this.valueBufferDirty = true;
		this.contours = null;
	}

	public void setUVCoverage(Coverage coverageU, Coverage coverageV) {
		// Both coverages must share one geometry; speeds and angles are derived per cell from u
		// and v, and coverage stays null.
		Arguments.require.notNull(coverageU).notNull(coverageV).equals(coverageU.getGeometry(), coverageV.getGeometry());
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

		if (this.uCoverage == null && pixelMapLayerIndex > 1) pixelsToCellIndexMapDirty = true; // dynamic pixelmap layer
		setGeometry(coverageU.getGeometry());
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = coverageU;
		this.vCoverage = coverageV;
		this.hasArrows = true;
		this.valueBufferDirty = true;
		this.contours = null;
	}

	public void setHideOtherLayersArea(GeoMultiPoint hideOtherLayersArea) {
		this.hideOtherLayersArea = hideOtherLayersArea;
	}

	public void setCenterLabels(boolean centerLabels) {
		this.centerLabels = centerLabels;    // move labels left half a label
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public void setLabels(String[] labels) {
 		// Cached label sizes are reset for the new texts. Only the first assignment marks centre
 		// pixels dirty, since validateCellCentrePixelCoordinates skips its work while labels are
 		// null.
 		boolean firstLoad = this.labels == null;
		this.labels = labels;
		Arrays.fill(labelWidths, -1);
		Arrays.fill(labelHeights, -1);
		if (firstLoad) cellCenterXYDirty = true; // there are labels now, so coordinates are needed
	}

	/**
	 * @param circleSize always not null
	 */
	public void setCircleSizes(int[] circleSize) {
		// Sizes must lie in 0..50 and are mapped to indices into the sorted, duplicate-free
		// uniqueCircleSizes. Example: {8, 4, 8, 12} gives uniqueCircleSizes {4, 8, 12} and
		// circleIndices {1, 0, 1, 2}. An empty array removes per-cell sizes.
		Arguments.require.notNull(circleSize).inRange(0, 50, circleSize);
		// The mask factories are dropped so initCircleBitmapMaskFactory rebuilds them with the new
		// sizes.
		circleBitmapMaskFactory = null;
		backGroundCircleBitmapMaskFactory = null;
		if (circleSize.length == 0) {
			uniqueCircleSizes = null;
			circleIndices = null;
			return;
		}
		uniqueCircleSizes = Clasz.ints.copyOfArray(circleSize);
		Arrays.sort(uniqueCircleSizes);
		uniqueCircleSizes = IntArrayUtils.removeDuplicates(uniqueCircleSizes);
		int[] indices = new int[circleSize.length];
		for (int i = 0; i < circleSize.length; i++) {
			int size = circleSize[i];
			indices[i] = Arrays.binarySearch(uniqueCircleSizes, size);
		}
		circleIndices = indices;
	}


	public Coverage getCoverage() {
		return coverage;
	}

	public Coverage getDirectionCoverage() {
		return directionCoverage;
	}

	public Coverage getUCoverage() {
		return uCoverage;
	}

	public Coverage getVCoverage() {
		return vCoverage;
	}

	public void setGeometry(Geometry geometry) {
		// Rejects geometries with more cells than the 26-bit index holds and geometries of the
		// wrong kind for a quadtree role; an equal geometry keeps every cache.
		Arguments.require.max(MAX_CELL_INDEX + 1, geometry.size());
		if(isQuadtreeWaterLevelsLayer) {
			if(!(geometry instanceof PolygonsGeometry)) {
				throw new UnsupportedOperationException("quadtreeWaterLevelsLayer only supports PolygonsGeometry, not " + geometry.getClass().getName());
			}
		}
		if(isQuadtreeSubgridVelocitiesLayer) {
			if(!(geometry instanceof PointsGeometry)) {
				throw new UnsupportedOperationException("quadtreeSubgridVelocitiesLayer only supports PointsGeometry, not " + geometry.getClass().getName());
			}
		}
		if (geometry.equals(this.geometry)) return;
 		this.geometry = geometry;
		if (gridLinesImage != null) gridLinesImage.markDirty();
		gridLines = null;
		gridCellCenters = null;
		cellCenterLatLongDirty = true;
		quadtreeCellCornerLatLongDirty = true;
		cellCenterXYDirty = true;
		quadtreeCellPixelExtentsDirty = true;
		quadtreeGeometryDirty = true;
		final GeoDatum geoDatum = geometry.getGeoDatum(); // immutable
		// Editable points are recreated in the new geometry's datum, since corner and centre
		// conversions go through them.
		this.tempGeoPoint = geoDatum.createEditablePoint();
		this.ulGeoPoint = geoDatum.createEditablePoint();
		this.urGeoPoint = geoDatum.createEditablePoint();
		this.llGeoPoint = geoDatum.createEditablePoint();
		this.lrGeoPoint = geoDatum.createEditablePoint();

		// grid covering the whole earth
		this.circleColumns =
				(geoDatum == GeoDatum.WGS_1984 || geoDatum.getGeoPointFactory().getClass() == RotatedPolePointFactory.class)
				&&
				geometry.getType() == GeometryType.REGULAR_GRID &&
			    geometry.getCols() * geometry.getCellWidth() >= 359.;

        // Example for the whole-earth test above: 720 columns of 0.5 degrees span 360 >= 359, so
        // circleColumns is true. The map is marked for rebuilding and its old entries become
        // 0xffffff, whose layer bits are 0, so no pixel matches any layer meanwhile.
        this.pixelsToCellIndexMapDirty = true;
		this.highlightedCellDirty = true;
		if (pixelToCellIndexMap != null) Arrays.fill(pixelToCellIndexMap, 0xffffff);
		this.arrowDeclutterCellCenterPixelsDirty = true;
 		highlightedCellIndices = Clasz.ints.emptyArray();
		// Also true for non-polygon geometries, which makes hasCircles pick circles for points.
		anyPolygonMissing = isAnyPolygonMissing(geometry);

		// used for low level writing in to pixelToCellIndex buffer
		GeometryType type = geometry.getType();
		// rows and cols stay 0 for non-grids, which never take the rectangular fill.
		this.rows = type.isGrid() ? geometry.getRows() : 0;
		this.cols = type.isGrid() ? geometry.getCols() : 0;
	}

	public void markValueBufferDirty() {
		this.valueBufferDirty = true;
	}

	private boolean isAnyPolygonMissing(Geometry geometry) {
		// Non-polygon geometries count as missing polygons and grids never do. For other polygon
		// types a cell with a valid centre but an empty polygon counts.
		if (!geometry.getType().hasPolygons()) return true;
		if (geometry.getType().isGrid()) return false;

		EditableGeoMultiPoint buffer = getTempGeoMultiPoint();
		for (int i = 0, size = geometry.size(); i < size; i++) {
			if (Double.isNaN(geometry.getX(i)) || Double.isNaN(geometry.getY(i))) continue;
			GeoMultiPoint polygon = geometry.getPolygon(i, buffer);
			if (polygon.isEmpty()) return true;
		}
		return false;
	}

	private  EditableGeoMultiPoint getTempGeoMultiPoint() {
		// Created once and reused by many methods, so a polygon returned through it is valid only
		// until the next call that fills it.
		EditableGeoMultiPoint tempGeoMultiPoint = this.tempGeoMultiPoint;
		if (tempGeoMultiPoint != null) return tempGeoMultiPoint;
		tempGeoMultiPoint = new EditableGeoMultiPoint(4);
		this.tempGeoMultiPoint = tempGeoMultiPoint;
		return tempGeoMultiPoint;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public PolygonsGeometry getQuadtreeGeometry() {
		// Casts the layer's own geometry; setGeometry requires a PolygonsGeometry once the
		// water-levels role is set, and any other geometry makes this cast throw
		// ClassCastException.
		return (PolygonsGeometry)geometry;
	}

	private void readCoverages() {
		// Delegates to readCoveragesInterruptible.
		readCoveragesInterruptible();
	}

	private void readCoveragesInterruptible() {
		// Buffers are resized only for the sources present. On the event dispatch thread the reads
		// may be interrupted. valueBufferDirty is cleared only when every read returned true and
		// none threw; otherwise the next caller retries and meanwhile sees the buffers as they
		// stand.
		final int size = geometry.size();
		assert coverage == null || coverage.getGeometry().equals(geometry);
		assert directionCoverage == null || directionCoverage.getGeometry().equals(geometry);
        assert uCoverage == null || uCoverage.getGeometry().equals(geometry);
        assert vCoverage == null || vCoverage.getGeometry().equals(geometry);
		if (coverage != null && valueBuffer.length != size) {
			this.valueBuffer = new float[size];
		}
		if (directionCoverage!= null && directionBuffer.length != size) {
			this.directionBuffer = new float[size];
		}
        if (uCoverage!= null && uBuffer.length != size) this.uBuffer = new float[size];
        if (vCoverage!= null && vBuffer.length != size) this.vBuffer = new float[size];
        boolean interruptible = ThreadUtils.isEventDispatchThread();
        boolean read = true;
        try {
        	if (coverage != null) read &= coverage.read(valueBuffer, interruptible);
        	if (directionCoverage != null) read &= directionCoverage.read(directionBuffer,interruptible);
            if (uCoverage != null) read &= uCoverage.read(uBuffer, interruptible);
            if (vCoverage != null) read &= vCoverage.read(vBuffer, interruptible);
        }
        catch (final Exception e) {
        	log.error("Can not read coverage " + ExceptionUtils.getMessage(e), e);
        	read = false;
        }
        if(read) valueBufferDirty = false;
	}

	/**
	 * Colors the pixels of the cells with the class break colors.
	 */
	private void colorBitMapPixels(int[] pixels) {
		if (classBreaks == null) return; // setClassBreaks never called

 		// Class breaks without colors leave every pixel transparent.
 		if (!classBreaks.hasColors()) {
 			Arrays.fill(pixels, 0);
 			return;
		}

		// Elevations must be current before choosing a variant, because the local datum one
		// applies only when an elevation buffer exists.
		validatePixelZs();
 		// Variants in order: u/v speed, value minus pixel elevation, plain value.
 		if (uCoverage != null) {
 			colorBitMapPixelsUV(pixels);
 		}
 		else if (localDatumVisible && pixelZBuffer != Clasz.floats.emptyArray()) { // local datum visible
  			colorBitMapPixelsLocalDatum(pixels);
 		}
 		else {
 			colorBitMapPixelsFromSingleValues(pixels);
 		}
	}


	private void colorBitMapPixelsFromSingleValues(int[] pixels) {
		// Scans only the painted extent, row by row. Two caches keep the inner loop cheap: a run
		// of pixels with the same packed entry reuses lastColor, and the class-break lookup
		// repeats only when the value leaves [lastClassBreak, nextClassBreak); the initial
		// infinities force the first lookup.
		int lastColor = 0;
		int lastCellIndex = -1;
		int cellIndex;
		float[] values = this.valueBuffer;
 		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		ClassBreaks classBreaks = this.classBreaks;
		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
		int legendIndex = pixelMapLayerIndex; // only pixels under this layer are plotted

		// Prevent calls in inner loop:
		final int missingValueRgb = classBreaks.getMissingValueRgb();
		final int belowRangeRgb   = classBreaks.getBelowRangeRgb();
		final int aboveRangeRgb   = classBreaks.getAboveRangeRgb();

		int rgb1 = lastColor;
		int rgb2 = lastColor;
        float lastClassBreak = Float.POSITIVE_INFINITY;
        float nextClassBreak = Float.NEGATIVE_INFINITY;
        boolean colorsSmoothed = false;
		// The colored range runs from the first break's lower value to the last break's lower
		// value. Example: lower values 0, 10 and 20 make values below 0 belowRange and values
		// above 20 aboveRange when that color is set; 15 falls in break 1, [10, 20).
		float minValue = classBreaks.getLowerValue(0);
		float maxValue = classBreaks.getLowerValue(classBreaks.size() - 1);
		int bitmapWidth = this.bitmapWidth;
		int minPixelX = this.minPixelX;
		int maxPixelX = this.maxPixelX;
		for (int y = minPixelY, maxY=maxPixelY; y <= maxY; y++) {
			int rowOffset = y*bitmapWidth;
			int indexOffsetLast = rowOffset + maxPixelX;
			for (int i = rowOffset + minPixelX; i <= indexOffsetLast; i++) {
			 	cellIndex = pixelToCellIndexMap[i];
			 	if (cellIndex == lastCellIndex) {
			 		pixels[i] = lastColor;
			 	}
			 	else if ((cellIndex >>>  CELL_INDEX_BIT_COUNT) != legendIndex ) {
			 		// Pixels of another layer or of no layer become transparent; remembering the
			 		// entry lets a run of them skip this test.
			 		lastColor = 0;
		            pixels[i] = TRANSPARENT_ARGB;
		            lastCellIndex = cellIndex;
		        }
				else {
					final float value = values[cellIndex & CELL_INDEX_MASK];
					// NaN updates neither bound, since comparisons with NaN are false.
					if (value < plottedMinValue) plottedMinValue = value;
					if (value > plottedMaxValue) plottedMaxValue = value;

					// The missing, below-range and above-range branches do not update
					// lastCellIndex, so such pixels are evaluated afresh each time.
					if (value != value) {  //  Float.isNaN()
						pixels[i] = missingValueRgb;
					}
					else if (value < minValue) {
						pixels[i] = belowRangeRgb;
					}
					else if (aboveRangeRgb != 0 && value > maxValue) {
						pixels[i] = aboveRangeRgb;
					}
					else {
						// The cached break is reused while the value stays inside it; 12 after 15
						// in [10, 20) needs no new lookup.
						if (value < lastClassBreak || value >= nextClassBreak) {
							int index = classBreaks.getClassBreakIndex(value);
							lastClassBreak = classBreaks.getLowerValue(index);
							nextClassBreak = classBreaks.getUpperValue(index);
							rgb1 = classBreaks.getRgbColor(index);
							rgb2 = classBreaks.getUpperRgbColor(index);
                            colorsSmoothed = classBreaks.isColorSmoothingEnabled(index);
						}
						// With smoothing the color is interpolated between the break's lower and
						// upper colors by the value's position; 15 in [10, 20) lies halfway.
						lastColor = colorsSmoothed ? ColorUtils.interpolateColor(value, lastClassBreak, nextClassBreak, rgb1, rgb2) : rgb1;
						pixels[i] = lastColor;
						lastCellIndex = cellIndex;
					}
				}
			}
		}
		this.plottedMinValue = plottedMinValue;
		this.plottedMaxValue = plottedMaxValue;
	}

	private void colorBitMapPixelsLocalDatum(int[] pixels) {
		// Same scan as colorBitMapPixelsFromSingleValues, but it colors the value minus the pixel
		// elevation and caches by equal difference instead of by cell, because elevation varies
		// within a cell. Example: a value of 2.5 over a pixel at 1.0 is colored as 1.5.
		int cellIndex;
		float difference;
		final float[] pixelZBuffer = this.pixelZBuffer;
		int lastColor = 0;
		float lastDifference = Float.NaN;

		float[] values = this.valueBuffer;
 		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		ClassBreaks classBreaks = this.classBreaks;
		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
		int legendIndex = pixelMapLayerIndex; // only pixels under this layer are plotted

		// Prevent calls in inner loop:
		final int missingValueRgb = classBreaks.getMissingValueRgb();
		final int belowRangeRgb = classBreaks.getBelowRangeRgb();
		final int aboveRangeRgb = classBreaks.getAboveRangeRgb();

		int rgb1 = lastColor;
		int rgb2 = lastColor;
        float lastClassBreak = Float.POSITIVE_INFINITY; // based on difference!
       	float nextClassBreak = Float.NEGATIVE_INFINITY; // based on difference!
       	boolean colorsSmoothed = false;
		float minValue = classBreaks.getLowerValue(0);
		float maxValue = classBreaks.getLowerValue(classBreaks.size() - 1);
		int bitmapWidth = this.bitmapWidth;
		int minPixelX = this.minPixelX;
		int maxPixelX = this.maxPixelX;
		for (int y = minPixelY, maxY=maxPixelY; y <= maxY; y++) {
			int rowOffset = y*bitmapWidth;
			int indexOffsetLast = rowOffset + maxPixelX;
			for (int i = rowOffset + minPixelX; i <= indexOffsetLast; i++) {
			 	cellIndex = pixelToCellIndexMap[i];
			 	if ((cellIndex >>>  CELL_INDEX_BIT_COUNT) != legendIndex ) {
		            pixels[i] = TRANSPARENT_ARGB;
		            continue;
		        }

				// NaN in either the value or the elevation gives NaN and the missing value color.
				difference = values[cellIndex & CELL_INDEX_MASK] - pixelZBuffer[i];
				if (difference == lastDifference) {
					pixels[i] = lastColor;
					continue;
				}
				if (difference != difference) {
					pixels[i] = missingValueRgb; // NaN
					continue;
				}
				if (difference < plottedMinValue) plottedMinValue = difference;
				if (difference > plottedMaxValue) plottedMaxValue = difference;
				if (difference != difference) { pixels[i] = missingValueRgb; }
				else if            (difference < minValue) { pixels[i] = belowRangeRgb; }
				else if (aboveRangeRgb != 0 && difference > maxValue) { pixels[i] = aboveRangeRgb; }
				else {
					if (difference < lastClassBreak || difference >= nextClassBreak) {
						int index = classBreaks.getClassBreakIndex(difference);
						lastClassBreak = classBreaks.getLowerValue(index);
						nextClassBreak = classBreaks.getUpperValue(index);
						rgb1 = classBreaks.getRgbColor(index);
						rgb2 = classBreaks.getUpperRgbColor(index);
						colorsSmoothed = classBreaks.isColorSmoothingEnabled(index);
					}
					lastColor = colorsSmoothed ? ColorUtils.interpolateColor(difference, lastClassBreak, nextClassBreak, rgb1, rgb2) : rgb1;
					pixels[i] = lastColor;
					lastDifference = difference;
				}
			}
		}
		this.plottedMinValue = plottedMinValue;
		this.plottedMaxValue = plottedMaxValue;
	}

	/**
	 * Reads the pixel elevations from the elevation layer if they are dirty.
	 */
	private void validatePixelZs() {
		// Elevations are only needed with the local datum visible; otherwise the flag is simply
		// cleared.
		if (!pixelZsDirty) return;
		if (!localDatumVisible) {
			pixelZsDirty = false;
			return;
		}

		// The elevation source is looked up among the parent's components on each refresh.
		this.elevationLayer = getElevationLayer();
		if (elevationLayer == null) {
			this.pixelZBuffer = Clasz.floats.emptyArray();
	        pixelZsDirty = false;
	        return;
		}
		float[] pixelZBuffer = this.pixelZBuffer;
		if (pixelZBuffer.length != pixelCount) {
			pixelZBuffer = new float[pixelCount];
			this.pixelZBuffer = pixelZBuffer;
		}
		// The elevation layer borrows this layer's shape painter and temporary image to build its
		// own map, and the image is taken back afterwards.
		if(elevationLayer instanceof ShapePainterConsumer) {
			((ShapePainterConsumer)elevationLayer).setShapePainter(this.shapePainter);
		}
		if(elevationLayer instanceof TemporaryImageConsumer) {
			((TemporaryImageConsumer)elevationLayer).setTemporaryImage(this.temporaryImage);
		}
		// A false result, meaning the read was interrupted, keeps the flag set so the next paint
		// retries.
		pixelZsDirty = !elevationLayer.readPixelZValues(pixelZBuffer); // false means has been interrupted
		if(elevationLayer instanceof TemporaryImageConsumer) {
			((TemporaryImageConsumer)elevationLayer).setTemporaryImage(null);
		}
	}

	/**
	 * Reread quadTreeWaterLevelsLayer values if it is dirty.
	 */
	private void validateQuadtreeWaterLevels() {
		// Requires the subgrid-velocity role and reads nothing while the local datum is hidden.
		// Levels are fetched per quadtree cell into a buffer sized to the quadtree geometry, and a
		// false result keeps the flag set.
		if (!this.isQuadtreeSubgridVelocitiesLayer) {
  			throw new IllegalStateException("CoverageLayer.validatePixelWaterLevels should only be called for QuadtreeSubgridVelocitiesLayers.");
		}
		if (!localDatumVisible) return;
		if (!quadtreeWaterLevelsDirty) return;
		validateQuadtreeGeometry(); // quadtree geometry is needed if we continue
		if (quadtreeWaterLevelsLayer == null) {
			this.quadtreeWaterLevelBuffer = Clasz.floats.emptyArray();
	        quadtreeWaterLevelsDirty = false;
	        return;
		}
		float[] quadtreeWaterLevels = this.quadtreeWaterLevelBuffer;
		if (quadtreeWaterLevels.length != quadtreeGeometry.size()) {
			quadtreeWaterLevels = new float[quadtreeGeometry.size()];
			this.quadtreeWaterLevelBuffer = quadtreeWaterLevels;
		}
		quadtreeWaterLevelsDirty = !quadtreeWaterLevelsLayer.readQuadtreeWaterLevelValues(quadtreeWaterLevels);
	}


	/**
	 * Reads the quadtree geometry from the quadtree water levels layer and determines the flow links.
	 */
	private void validateQuadtreeGeometry() {
		// Runs only for subgrid-velocity layers with the local datum visible; it fetches the
		// quadtree polygons from the water-levels layer and links quadtree cells to this layer's
		// velocity points in 8 directions.
		if (!this.isQuadtreeSubgridVelocitiesLayer) {
  			throw new IllegalStateException("CoverageLayer.validateQuadtreeGeometry should only be called for QuadtreeSubgridVelocitiesLayers.");
		}
		if (!localDatumVisible) return;
		if (!quadtreeGeometryDirty) return;

		quadtreeWaterLevelsLayer = getQuadtreeWaterLevelsLayer();

		if(quadtreeWaterLevelsLayer == null)
		{
	        quadtreeGeometry = null;
	        flowLinkIndices = null;
	        quadtreeGeometryDirty = false;
	        return;
		}

		quadtreeGeometry = quadtreeWaterLevelsLayer.getQuadtreeGeometry();
		assert quadtreeGeometry != null;
		// Read geometry for subgrid Velocities
		int lengthGeometry = quadtreeGeometry.size();
		// The 8 by n array is reallocated only when the quadtree cell count changes.
		int[][] flowLinkIndices = this.flowLinkIndices;
		if (flowLinkIndices == null || flowLinkIndices[0].length != lengthGeometry) {
			flowLinkIndices = new int[FLOW_LINK_DIRECTION_COUNT][lengthGeometry];
			this.flowLinkIndices = flowLinkIndices;
		}
		QuadtreeGeometryUtils.readQuadTreeFlowCellLinks(quadtreeGeometry, (PointsGeometry)geometry,
				flowLinkIndices[0], flowLinkIndices[1], flowLinkIndices[2], flowLinkIndices[3], flowLinkIndices[4], flowLinkIndices[5], flowLinkIndices[6], flowLinkIndices[7]);
		if (log.isDebugEnabled()) QuadtreeGeometryUtils.logDebugMessageWithQuadtreeFlowlinkIndices(flowLinkIndices);

    	this.quadtreeGeometryDirty = false;
    }

	/**
	 * use ElevationLayer from BufferedMap
	 */
	private ElevationLayer getElevationLayer() {
		// Scans the parent's components in order and returns the first reporting isElevationLayer,
		// which for a CoverageLayer means it was marked as local datum reference layer. The parent
		// must be a BufferedMapBeanx.
		if (!localDatumVisible) return null;
		BufferedMapBeanx bufferedMapBeanx = (BufferedMapBeanx)getParent();
		int nrOfComponents = bufferedMapBeanx.getComponentCount();
		for (int i = 0; i < nrOfComponents; i++) {
			Layer layer = (Layer) bufferedMapBeanx.getComponent(i);
			if (layer instanceof ElevationLayer && ((ElevationLayer)layer).isElevationLayer()) {
				return (ElevationLayer)layer;
			}
		}
		return null;
	}

	/**
	 * use QuadtreeWaterLevelsLayer from BufferedMap
	 */
	public QuadtreeWaterLevelsLayer getQuadtreeWaterLevelsLayer() {
		// Same scan, for the first component reporting isQuadtreeWaterLevelsLayer.
		if (!localDatumVisible) return null;
		BufferedMapBeanx bufferedMapBeanx = (BufferedMapBeanx)getParent();
		int nrOfComponents = bufferedMapBeanx.getComponentCount();
		for (int i = 0; i < nrOfComponents; i++) {
			Layer layer = (Layer) bufferedMapBeanx.getComponent(i);
			if (layer instanceof QuadtreeWaterLevelsLayer && ((QuadtreeWaterLevelsLayer)layer).isQuadtreeWaterLevelsLayer()) {
				return (QuadtreeWaterLevelsLayer)layer;
			}
		}
		return null;
	}


	private void colorBitMapPixelsUV(int[] pixels) {
		// Same scan as colorBitMapPixelsFromSingleValues, coloring the vector length of u and v.
		int cellIndex;
		int lastColor = 0;
		int lastCellIndex = -1;
 		float[] uValues = this.uBuffer;
 		float[] vValues = this.vBuffer;
 		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		ClassBreaks classBreaks = this.classBreaks;
		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
		int legendIndex = pixelMapLayerIndex; // only pixels under this layer are plotted

		// Prevent calls in inner loop:
		final int missingValueRgb = classBreaks.getMissingValueRgb();
		final int belowRangeRgb   = classBreaks.getBelowRangeRgb();
		final int aboveRangeRgb   = classBreaks.getAboveRangeRgb();

		int rgb1 = lastColor;
		int rgb2 = lastColor;
        float lastClassBreak = Float.POSITIVE_INFINITY;
        float nextClassBreak = Float.NEGATIVE_INFINITY;
        boolean colorsSmoothed = false;
		float minValue = classBreaks.getLowerValue(0);
		float maxValue = classBreaks.getLowerValue(classBreaks.size() - 1);
		float speed;
		int bitmapWidth = this.bitmapWidth;
		int minPixelX = this.minPixelX;
		int maxPixelX = this.maxPixelX;
		for (int y = minPixelY, maxY=maxPixelY; y <= maxY; y++) {
			int rowOffset = y*bitmapWidth;
			int indexOffsetLast = rowOffset + maxPixelX;
			for (int i = rowOffset + minPixelX; i <= indexOffsetLast; i++) {
			 	cellIndex = pixelToCellIndexMap[i];
			 	if (cellIndex == lastCellIndex) {
			 		pixels[i] = lastColor;
			 	}
			 	else if ((cellIndex >>>  CELL_INDEX_BIT_COUNT) != legendIndex ) {
			 		lastColor = 0;
		            pixels[i] = TRANSPARENT_ARGB;
		            lastCellIndex = cellIndex;
		        }
				else {
					final float uValue = uValues[cellIndex & CELL_INDEX_MASK];
					final float vValue =  vValues[cellIndex & CELL_INDEX_MASK];
					// Example: u = 3 and v = 4 give speed 5; a NaN component gives NaN and the
					// missing value color.
					speed = (float) Math.sqrt((uValue*uValue)+(vValue*vValue));
					if (speed < plottedMinValue) plottedMinValue = speed;
					if (speed > plottedMaxValue) plottedMaxValue = speed;

					if (speed != speed) {  //  Float.isNaN()
						pixels[i] = missingValueRgb;
					}
					else if (speed < minValue) {
						pixels[i] = belowRangeRgb;
					}
					else if (aboveRangeRgb != 0 && speed > maxValue) {
						pixels[i] = aboveRangeRgb;
					}
					else {
						if (speed < lastClassBreak || speed >= nextClassBreak) {
							int index = classBreaks.getClassBreakIndex(speed);
							lastClassBreak = classBreaks.getLowerValue(index);
							nextClassBreak = classBreaks.getUpperValue(index);
							rgb1 = classBreaks.getRgbColor(index);
							rgb2 = classBreaks.getUpperRgbColor(index);
                            colorsSmoothed = classBreaks.isColorSmoothingEnabled(index);
						}
						lastColor = colorsSmoothed ? ColorUtils.interpolateColor(speed, lastClassBreak, nextClassBreak, rgb1, rgb2) : rgb1;
						pixels[i] = lastColor;
						lastCellIndex = cellIndex;
					}
				}
			}
		}
		this.plottedMinValue = plottedMinValue;
		this.plottedMaxValue = plottedMaxValue;
	}


	/**
	 * Computes the bounding box of this layer's pixels in the map.
	 */
	private void updatePixelExtent() {
		// Calculate pixel extent for pixels contained in pixelToCellIndexMap
		if (pixelToCellIndexMap.length == 0) {
			// An empty map gives an empty extent.
			assert bitmapWidth == 0 || bitmapHeight == 0;
			minPixelX = Integer.MAX_VALUE;
			maxPixelX = Integer.MIN_VALUE;
			minPixelY = Integer.MAX_VALUE;
			maxPixelY = Integer.MIN_VALUE;
			return;
		}

		// When both the first and the last pixel belong to this layer, the whole view is taken
		// without scanning.
		boolean completeExtent =
				(pixelToCellIndexMap[0] >>> CELL_INDEX_BIT_COUNT) == pixelMapLayerIndex
				&(pixelToCellIndexMap[pixelToCellIndexMap.length-1] >>> CELL_INDEX_BIT_COUNT) == pixelMapLayerIndex;
		if (completeExtent) { // first and last pixel are inside, use the whole bitmap
			minPixelX = 0;
			maxPixelX = bitmapWidth-1;
			minPixelY = 0;
			maxPixelY = bitmapHeight-1;
			return;
		}
		// Determine extent by sampling the pixelToCellIndex structure
		int w = this.bitmapWidth;
		int h = this.bitmapHeight;
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;

		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		final int layerIndex = pixelMapLayerIndex;
		// Samples every 5th row and every 2nd column, then widens the result by 5 pixels and
		// clamps to the view so parts between samples stay inside. Example: hits at x 100..300 and
		// y 50..200 give an extent of 95..305 by 45..205.
		for (int y = 0, indexOffset = 0; y < h; y+=5) {
			final int last = indexOffset+w;
			for (int x = 0, xi = indexOffset; xi < last; x+=2,xi+=2) {
				if ((pixelToCellIndexMap[xi] >>> CELL_INDEX_BIT_COUNT) == layerIndex) {
					if (x < minX) minX = x;
					if (x > maxX) maxX = x;
					if (y < minY) minY = y;
					if (y > maxY) maxY = y;
				}
			}
			indexOffset += bitmapWidth*5 ;
		}
		minPixelX = Math.max(minX-5, 0);
		maxPixelX = Math.min(maxX+5, bitmapWidth-1);
		minPixelY = Math.max(minY-5, 0);
		maxPixelY = Math.min(maxY+5, bitmapHeight-1);
        pixelExtentDirty = false;
    }

	private void debugPaintQValuesForSubgridVelocities(int[] pixels){
		// Marks transparent pixels red where both pixelQuBuffer and pixelQvBuffer hold a number
		// and white where only one does.
		for(int i=0;i<pixelCount;i++){
			if(pixels[i]==TRANSPARENT_ARGB){
				if(!Float.isNaN(pixelQuBuffer[i])&&!Float.isNaN(pixelQvBuffer[i])){
					pixels[i]=Color.RED.getRGB();
				}
				else if(!Float.isNaN(pixelQuBuffer[i])||!Float.isNaN(pixelQvBuffer[i])){
					pixels[i]=Color.WHITE.getRGB();
				}
			}
		}
	}

	private void paintArrows(Graphics2D graphics,int[]pixels, int w,int h){
		// Subgrid-velocity layers need elevations, water levels, flow links and pixel extents;
		// when any is missing a warning is logged and no arrows are drawn.
		if(this.isQuadtreeSubgridVelocitiesLayer){
			validatePixelZs();
			validateQuadtreeWaterLevels();

			if( !localDatumVisible
					|| flowLinkIndices == null || flowLinkIndices.length <= 0 || quadtreeCellPixelExtents == null
							|| quadtreeCellPixelExtents.length <= 0 || pixelZBuffer == Clasz.floats.emptyArray()
							|| quadtreeWaterLevelBuffer == Clasz.floats.emptyArray()) {
				log.warn("Cannot draw quadtreeSubgridVelocitiesLayer if localDatumVisible is false or if elevation data and/or quadtreeWaterLevels data not present.");
				return;
			}

			validatePixelUVBuffer();
			// Breaks are drawn from the highest down; with overlap disabled earlier arrows claim
			// pixels, so higher classes win contested space.
			for(int b = classBreaks.size() - 1; b >= 0; b--){
				paintArrowsForSubgridVelocities(graphics, pixels, w, h, b);
			}
			return;
		}
		// Lattice filling needs a polygon for every cell, several arrows per value and no
		// declutter distance; otherwise arrows go to cell centres.
		boolean allArrowsPainted = multipleArrowsPerValue && !anyPolygonMissing && arrowMinimumPixelDistanceBetweenTwoCellCenters <= 0;
		if(allArrowsPainted) {
			for (int b = classBreaks.size()-1; b >= 0 ; b--) {
				fillPolygonsWithArrows(graphics, pixels, w, h, b);
			}
		}
		else {
			for (int b = classBreaks.size()-1; b >= 0 ; b--) {
				paintCellCenterArrows(graphics, pixels, w, h, b);
			}
		}
	}

	/**
	 * Places candidate arrows on a 5-pixel lattice over the view; a lattice point inside a cell of
	 * this layer gets that cell's arrow when its value falls in break b. The mask is looked up
	 * once per run of points in the same cell.
	 */
	private void fillPolygonsWithArrows(final Graphics2D graphics, final int[] pixels, final int w, final int h, final int b) {

		BitmapMask bitmapMask = null;
		int lastCellIndex = -1;

		final int fineStep = 5;
		final int step = fineStep;
 		final int step_w = step*w;
 		int cellIndex;

		// An explicit arrowColor wins; otherwise polygon geometries use the default arrow color
		// and other geometries the break's color.
		final int arrowColor =  this.arrowColor != null ?
				this.arrowColor.getRGB() : geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() :
				classBreaks.getRgbColor(b);
		final float lowerValue = classBreaks.getLowerValue(b);
		final float upperValue = classBreaks.getUpperValue(b);
		final int curvedTailSize = initCurvedTail(graphics, arrowColor, b);

 		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		int legendIndex = pixelMapLayerIndex; // only pixels under this layer are plotted

		for (int y = 0, offset = 0; y < h; y+=step, offset+=step_w) {
			for (int x = 0, index = offset; x < w; x+=step, index+=step) {
				cellIndex = pixelToCellIndexMap[index];
            	if ((cellIndex >>>  CELL_INDEX_BIT_COUNT) != legendIndex ) continue;
        		if (lastCellIndex != cellIndex) {
					bitmapMask = getArrowMask(cellIndex & CELL_INDEX_MASK, b, lowerValue, upperValue);
	   				lastCellIndex = cellIndex;
        		}
        		if (bitmapMask == null) continue;
				paintArrow(graphics, pixels, w, h, bitmapMask, arrowColor, curvedTailSize, x, y);
			}
		}
	}

	// Subgrid velocity arrows are determined from the pixel velocities, sampled every few pixels.
	private void paintArrowsForSubgridVelocities(final Graphics2D graphics, final int[] pixels, final int w, final int h, final int b){

		// Like fillPolygonsWithArrows, but each lattice point takes its own pixel velocity instead
		// of a cell value.
		BitmapMask bitmapMask;
		final int fineStep = 5;
		final int step = fineStep;
		int stepW = step * w;

		final int arrowColor =  this.arrowColor != null ?
				this.arrowColor.getRGB() : geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() :
				classBreaks.getRgbColor(b);

		final float lowerValue = classBreaks.getLowerValue(b);
		final float upperValue = classBreaks.getUpperValue(b);
		final int curvedTailSize = initCurvedTail(graphics, arrowColor, b);

		for (int y = 0, offset = 0; y < h; y+=step, offset+=stepW) {
			for (int x = 0, index = offset; x < w; x+=step, index+=step) {
				bitmapMask = getArrowMaskForSubgridVelocity(index, b, lowerValue, upperValue);
        		if (bitmapMask == null) continue;
				paintArrow(graphics, pixels, w, h, bitmapMask, arrowColor, curvedTailSize, x, y);
			}
		}
	}


	/**
	 * If arrows have to be decluttered, the positions to which arrows are painted have to be
	 * calculated for each geometry before any of the arrows are painted
	 */
	private void validateArrowDeclutterCellCenterPixels(int[] pixels) {
		// Greedy thinning: cells are visited in index order and an arrow is kept only when no
		// circle stamped for an earlier kept arrow covers its centre, after which its own circle
		// is stamped, so lower cell indices win.
		if (!arrowDeclutterCellCenterPixelsDirty) return;
		if (!hasArrows) return;
		if (arrowMinimumPixelDistanceBetweenTwoCellCenters == 0) return; // no decluttering

		BitmapMask bitmapMask = arrowDeclutterCircleMask;
		if (bitmapMask == null) {
			CircleBitmapMaskFactory circleBitmapMaskFactory = new CircleBitmapMaskFactory(new int[] {arrowMinimumPixelDistanceBetweenTwoCellCenters});
			bitmapMask = circleBitmapMaskFactory.getMask(0);
			this.arrowDeclutterCircleMask = bitmapMask;
		}

		// clear integer buffer
		Arrays.fill(pixels, 0);

		// Reset or resized on each pass, so only the cells kept now are visible.
		boolean[] arrowVisible = this.arrowVisible;
		if (arrowVisible.length == geometry.size()) Arrays.fill(arrowVisible, false);
		else {
			arrowVisible = new boolean[geometry.size()];
			this.arrowVisible = arrowVisible;
		}

		// indicate the position of each visible arrow by painting a circle
		int[] cellCenterPixelsX = cellCenterPixelX;
		int[] cellCenterPixelsY = cellCenterPixelY;
		int w = bitmapWidth;
		int h = bitmapHeight;
		final int maskColor = 1; // doesn't matter

		for (int i = 0, size=geometry.size(); i < size; i++) {
			int x = cellCenterPixelsX[i];
			if (x == Integer.MIN_VALUE) continue;
			final int y = cellCenterPixelsY[i];
			if (y == Integer.MIN_VALUE) continue;
			if (!bitmapMask.containsColor(pixels, w, h, x, y, maskColor)) {
				bitmapMask.draw(pixels, w, h, x, y, maskColor);
				arrowVisible[i] = true;
			}
		}
		this.arrowDeclutterCellCenterPixelsDirty = false;
	}

	private void paintGridLines(Graphics2D graphics){
		// Draws nothing until load has built the lines. The cached image is repainted only when
		// validate reports it invalid, and drawing repeats while the cache reports lost contents,
		// at most 101 times.
		if (isLoadGridLinesRequired()) return;
		assert this.gridLineColor != null;
		assert geometry != null;
		assert geometry.getType().hasPolygons() || geometry.getType().hasLines();
		if (gridLinesImage == null) this.gridLinesImage = new ImageCache(2);
		int contentsLost=0;
		do {
			if(!gridLinesImage.validate(bitmapWidth, bitmapHeight, null)) {
				paintGridLines(gridLinesImage);
			}
			graphics.drawImage(gridLinesImage.getImage(), 0, 0, this);
		}
		while(gridLinesImage.contentsLost() && contentsLost++ < 100);
	}

	private void paintGridLines(ImageCache cache) {
		assert gridLineColor != null;
		assert geometry != null;
		assert geometry.getType().hasPolygons() || geometry.getType().hasLines();
		BufferedImage image = (BufferedImage)cache.getImage();
		image.setAccelerationPriority(0.0f);
		final int[] pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();

		Graphics2D graphics = cache.createGraphics();
		final ShapePainter shapePainter = this.shapePainter;
		graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
  	 	graphics.clearRect(0, 0, bitmapWidth, bitmapHeight);
		try {
			// Grids and line geometries are drawn as lines, other polygon geometries as polygon
			// outlines.
			ShapeType shapeType = geometry.getType().isGrid() || geometry.getType().hasLines() ? ShapeType.LINE : ShapeType.POLYGON;

		  	 	final GeoMultiPoints gridLines = this.gridLines;
		  	 	if(gridLines != null)
		  	 	{
		  			shapePainter.paintShapes(graphics, null, gridLines, shapeType, gridLineColor.getRGB(), 0, null, 0, 0);
		  	 	}
		  	 	// Non-rectangular geometries also show their cell centres as points of size 4.
		  	 	if (!geometry.getType().isRectangularGrid()) {
					final GeoMultiPoint gridCellCenters = this.gridCellCenters;
		  	 		if(gridCellCenters != null) {
						   shapePainter.paintShape(graphics, pixels, null, gridCellCenters, ShapeType.POINT, gridLineColor.getRGB(), gridLineColor.getRGB(), null, 4, 0, 0);
		  	 		}
		  	 	}
			if (hideOtherLayersArea != null) {
				// The hidden area is outlined with a 3-pixel stroke in the grid line color.
				graphics.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, 0));
				shapePainter.paintShape(graphics, pixels, this, hideOtherLayersArea.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, gridLineColor.getRGB(), 0, null, 10, 0, 0);
			}
		}
		finally {
			graphics.dispose();
		}
	}

    private GeoMultiPoints createGridLines() {
        // Shapes for the current geometry in WGS 84: grid lines for grids, outlines for polygons,
        // the lines themselves for line geometries, null otherwise.
        Geometry geometry = this.geometry;
        if (geometry == null) return null;

   		if (geometry.getType().isGrid()) return GeometryUtils.getGridLines(geometry, GeoDatum.WGS_1984);
   		if (geometry.getType().hasPolygons()) return GeometryUtils.getPolygons(geometry, GeoDatum.WGS_1984);
   		if (geometry.getType().hasLines()) return GeometryUtils.getLines(geometry, GeoDatum.WGS_1984);
		return null;
    }

    private GeoMultiPoint createGridCellCenters() {
        // Centre points exist only for non-rectangular polygon geometries.
        Geometry geometry = this.geometry;
        if (geometry == null) return null;
        if (geometry.getType().isRectangularGrid()) return null;
        if (!geometry.getType().hasPolygons()) return null;
   		return GeometryUtils.getCellCenterMultiPoint(geometry).convert(GeoDatum.WGS_1984);
    }

    private void paintCellCenterArrows(Graphics2D graphics, int[] pixels, int width, int height, int index) {
		// One arrow per cell at its centre pixel; with a declutter distance only cells kept by
		// validateArrowDeclutterCellCenterPixels are drawn.
		assert hasArrows;

		final int cellColor =  this.arrowColor != null ? this.arrowColor.getRGB() : geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() :
				classBreaks.getRgbColor(index);
    	final float lowValue = classBreaks.getLowerValue(index);
		final float highValue = classBreaks.getUpperValue(index);
		final int curvedTailSize = initCurvedTail(graphics, cellColor, index);

		final int[] cellCenterPixelsX = cellCenterPixelX;
		final int[] cellCenterPixelsY = cellCenterPixelY;
		final int declutterSize = arrowMinimumPixelDistanceBetweenTwoCellCenters; // zero indicates no declutterer
		final boolean[] arrowVisible = this.arrowVisible; // only modified by validateArrowDeclutterCellCenterPixels
		assert declutterSize == 0 || arrowVisible != null;

		int x, y;
		BitmapMask mask;
		for (int i = 0, size=geometry.size(); i < size; i++) {
			if (declutterSize > 0 && !arrowVisible[i]) continue;
			x = cellCenterPixelsX[i];
			if (x == Integer.MIN_VALUE) continue;
			y = cellCenterPixelsY[i];
			mask = getArrowMask(i, index, lowValue, highValue);
			if (mask == null) continue;
			paintArrow(graphics, pixels, width, height, mask, cellColor, curvedTailSize, x, y);
    	}
    }

	private int initCurvedTail(Graphics2D graphics, final int cellColor, final int classBreakIndex) {
		// Curved tails are drawn through Java2D with a stroke a tenth of the break's symbol size,
		// e.g. 3 pixels for size 30; the point buffers grow to at least curvedTailSize entries.
		if (!curvedArrowTail) return 0;
		int curvedTailSize = classBreaks.getSymbolSize(classBreakIndex);
		xsBuffer = Clasz.ints.ensureCapacity(xsBuffer, curvedTailSize);
		ysBuffer = Clasz.ints.ensureCapacity(ysBuffer,curvedTailSize);
		graphics.setStroke(new BasicStroke(curvedTailSize / 10f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		graphics.setColor(new Color(cellColor));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		return curvedTailSize;
	}

	private void paintArrow(final Graphics2D graphics, final int[] pixels, final int w, final int h, BitmapMask mask, int cellColor, int curvedTailSize, int x, int y) {
		// Without overlap an arrow is dropped when its extent already shows the arrow color
		// (polygon geometries, whose cells are colored) or anything but transparency (other
		// geometries).
		if (!arrowOverlap) {
 			boolean containsOnlyCellColor = geometry.getType().hasPolygons();
			BitmapMask extent = mask.getExtent();
			if (containsOnlyCellColor) {
				if (extent.containsColor(         pixels, w, h, x, y, cellColor)) return; // arrow extent contains cell color?
			}
			else {
				if (!extent.containsOnlyColor(    pixels, w, h, x, y, TRANSPARENT_ARGB)) return; // arrow extent does not only contain transparency?
			}
		}

		// A curved arrow appears only when a tail with points was found and the head was drawn;
		// head and tail both widen the painted extent.
		if (curvedTailSize > 0) {
			final int pointCount = calculateCurvedTail(pixels, w, h, x, y, curvedTailSize, cellColor);
			if (pointCount == 0) return;
            if(!mask.draw(pixels, w, h, x, y, cellColor)) return;
			markPixelsUsed(x, y, mask);
			markPixelsUsed(xsBuffer, ysBuffer, pointCount);
			CurvedArrowUtils.drawArrowTail(xsBuffer, ysBuffer, pointCount,  editableArrowColor, graphics);
		}
		else {
			if(!mask.draw(pixels, w, h, x, y, cellColor)) return;
			markPixelsUsed(x, y, mask);
		}
	}

	private int calculateCurvedTail(final int[] pixels, final int w, final int h, final int x, final int y, int curvedTailSize, int cellColor) {
		// Tails follow the direction buffer when a direction coverage is set, otherwise the u/v
		// buffers.
		if (directionCoverage != null) {
			return CurvedArrowUtils.calculateCurvedTailFromDirections(pixels, w, h, x, y, curvedTailSize, cellColor, arrowOverlap, flipArrow,
				pixelToCellIndexMap, pixelMapLayerIndex, directionBuffer, xsBuffer, ysBuffer);
		}
		else {
			return CurvedArrowUtils.calculateCurvedTailFromUV(pixels, w, h, x, y, curvedTailSize, cellColor, arrowOverlap, flipArrow,
				pixelToCellIndexMap, pixelMapLayerIndex, uBuffer, vBuffer, xsBuffer, ysBuffer);
		}
	}


	private BitmapMask getArrowMask(int index, int breakLevel, float lowerValue, float upperValue) {
		// Returns null for values outside [lowerValue, upperValue), so each cell is drawn in one
		// break only; the plotted range is updated before that test and so covers all breaks.
		ArrowBitmapMaskFactory arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;

		if (arrowBitmapMaskFactory == null) return null;

		if (directionCoverage != null) { // only values within the classBreak limits will be painted
			// NaN fails both range comparisons and so reaches the isNaN test.
			float value = valueBuffer[index];
			if (value < plottedMinValue) plottedMinValue = value;
			if (value > plottedMaxValue) plottedMaxValue = value;
			if       (value < lowerValue) {
				return null; // Not visible
			}
			else if (value >= upperValue) {
				return null; // Not visible
			}
			else if (Float.isNaN(value)) {
				return null;
			}

			// Mask angle is 90 minus the direction, plus 180 when flipped, rounded to whole
			// degrees. Example: direction 30 gives 60, or 240 when flipped.
			final float q = 90 - directionBuffer[index];
			return arrowBitmapMaskFactory.getMask(breakLevel, MathUtils.round(flipArrow ? q+180 : q));
		}

		// based on u and v, for each arrow class breaks is respected
		float u = uBuffer[index];
        // Speed and angle come from u and v: u = 0 and v = 1 give speed 1 and an angle of 90
        // degrees, or 270 flipped.
        float v = vBuffer[index];
        float speed = (float) Math.sqrt((u*u)+(v*v));
        if (Float.isNaN(speed)) return null;
		if (speed < plottedMinValue) plottedMinValue = speed;
		if (speed > plottedMaxValue) plottedMaxValue = speed;

		if       (speed < lowerValue) {
			return null; // Not visible
		}
		else if (speed >= upperValue) {
			return null; // Not visible
		}

		final float q = (float) Math.toDegrees(MathUtils.atan2(v, u));
		return arrowBitmapMaskFactory.getMask(breakLevel, MathUtils.round(flipArrow ? q+180 : q));
	}

	private BitmapMask getArrowMaskForSubgridVelocity(int index, int breakLevel, float lowerValue, float upperValue) {
		// Per-pixel variant of getArrowMask, reading the velocity at the given pixel index.
		ArrowBitmapMaskFactory arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;
		if (arrowBitmapMaskFactory == null) return null;

		// based on u and v, for each arrow class breaks is respected
		float u = pixelUBuffer[index];
        float v = pixelVBuffer[index];
        float speed = (float) Math.sqrt((u*u)+(v*v));
        if (Float.isNaN(speed)) return null;
		if (speed < plottedMinValue) plottedMinValue = speed;
		if (speed > plottedMaxValue) plottedMaxValue = speed;

		if (speed < lowerValue)  return null; // Not visible
		else if (speed >= upperValue) return null; // Not visible

		final float q = (float) Math.toDegrees(MathUtils.atan2(v, u));
		return arrowBitmapMaskFactory.getMask(breakLevel, MathUtils.round(flipArrow ? q+180 : q));
	}

	private void paintCircles(final int[] pixels) {
		// Missing values are drawn first, then every break; the mask factory is built on first use
		// after sizes or breaks changed.
		assert !hasArrows;
		assert anyPolygonMissing;
		if (circleBitmapMaskFactory == null) initCircleBitmapMaskFactory();

		paintMissingValueCircles(pixels);
		for (int i = 0,size=classBreaks.size(); i < size; i++) {
			paintCircles(pixels, i);
		}
	}

	private void paintLines(Graphics2D graphics) {
		// Missing values first, then each break in ascending order.
		paintMissingValueLines(graphics);
		for (int i = 0,size=classBreaks.size(); i < size; i++) {
			paintLines(i, graphics);
		}
	}

	private void paintMissingValueCircles(int[] pixels) {
		// Drawn only when the missing value color has a nonzero alpha. Circles go only to
		// point-like cells, so polygons with more than one point are skipped.
		assert !hasArrows;
		assert anyPolygonMissing;
		int missingColor = classBreaks.getMissingValueRgb();
		if ((missingColor & 0xFF000000) == 0) return; // no color assigned

		BitmapMask bitmapMask = null;
		BitmapMask backGroundBitmapMask = null;
 		EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
		float value;

		int circleLevel = 0;
		Geometry geometry = this.geometry;
		int[] pixelCellCentersX = this.cellCenterPixelX;
		int[] pixelCellCentersY = this.cellCenterPixelY;
        int[] circleIndices = this.circleIndices; // parallel to geometries
		CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
		CircleBitmapMaskFactory circleBackgrundBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
		int w = bitmapWidth;
		int h = bitmapHeight;
		int borderColor = circleBorderColor == null ? 0 : circleBorderColor.getRGB();

		int x,y;
		for (int i = 0, size=geometry.size(); i < size; i++) {
			if (geometry.getType().hasPolygons() && geometry.getPolygon(i, tempGeoMultiPoint).size() > 1) continue;
			// With an elevation of 0 getValue returns the raw cell value, or the speed for u/v
			// layers.
			value = getValue(i, 0.0F);
			if (!Float.isNaN(value)) continue;
			x = pixelCellCentersX[i];
			if (x == Integer.MIN_VALUE) continue;
			y = pixelCellCentersY[i];

			// Per-cell sizes from setCircleSizes apply only when their count matches the geometry;
			// masks are then fetched per cell, otherwise once.
			if (circleIndices != null && circleIndices.length == size) circleLevel = circleIndices[i];

			if (bitmapMask == null || circleIndices != null) {
				bitmapMask = circleBitmapMaskFactory.getMask(circleLevel);
				backGroundBitmapMask = circleBackgrundBitmapMaskFactory == null ? null : circleBackgrundBitmapMaskFactory.getMask(circleLevel);
			}

			// The larger border circle is drawn first so the value circle leaves a ring of the
			// border color.
			if (backGroundBitmapMask != null) backGroundBitmapMask.draw(pixels, w, h, x, y, borderColor);
			bitmapMask.draw(pixels, w, h, x, y, missingColor);
			markPixelsUsed(x, y, backGroundBitmapMask != null ? backGroundBitmapMask : bitmapMask);
		}
	}

	/**
	 * Draws NaN lines in the missing value color with the stroke width of the first break's symbol
	 * size; nothing is drawn when that color's alpha is zero.
	 */
	private void paintMissingValueLines(Graphics2D g) {
		final Geometry geometry = this.geometry;
		final ShapePainter shapePainter = this.shapePainter;
		float value;
		GeoMultiPoint geoMultiPoint;
		assert geometry.getType().hasLines();
		shapePainter.resetColor();

		int color = classBreaks.getMissingValueRgb();
		if ((color & 0xFF000000) == 0) return; // no color assigned
		color = classBreaks.getMissingValueRgb();

		g.setStroke(new BasicStroke(classBreaks.getSymbolSize(0)));

		float[] localValues = valueBuffer;
		for (int i=0, size=geometry.size(); i < size; i++) {
			value = localValues[i];
			if (!Float.isNaN(value)) continue;

			geoMultiPoint = geometry.getLine(i);
			shapePainter.paintShape(g, null, this, geoMultiPoint, ShapeType.LINE, color, 0, null, 10, 0, 0);
		}
	}

	private void paintCircles(int[] pixels, int breakLevel) {
		// Circles for values in [lowValue, highValue) of this break; a break color with zero alpha
		// skips the break. Without per-cell sizes the size follows the break when symbol sizes are
		// defined.
		assert !hasArrows;
		assert anyPolygonMissing;
		float lowValue = classBreaks.getLowerValue(breakLevel);
		float highValue = classBreaks.getUpperValue(breakLevel);
		int cellColor = classBreaks.getRgbColor(breakLevel);
		if ((cellColor & 0xFF000000) == 0) return;  // no color assigned

		int circleLevel = classBreaks.isSymbolSizeDefined() ? breakLevel : 0;
		BitmapMask bitmapMask = null;
		BitmapMask backGroundBitmapMask = null;
		EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
		float value;

		Geometry geometry = this.geometry;
		int[] pixelCellCentersX = this.cellCenterPixelX;
		int[] pixelCellCentersY = this.cellCenterPixelY;
        int[] circleIndices = this.circleIndices;
		CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
		CircleBitmapMaskFactory circleBackgroundBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
		int w = bitmapWidth;
		int h = bitmapHeight;
		int borderColor = circleBorderColor == null ? 0 : circleBorderColor.getRGB();
		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
		int x,y;
		final boolean smoothColors = allowColorSmoothingForCircles && classBreaks.isColorSmoothingEnabled(breakLevel);
		for (int i = 0, size=geometry.size(); i < size; i++) {
			if (geometry.getType().hasPolygons() && geometry.getPolygon(i, tempGeoMultiPoint).size() > 1) continue;
			value = getValue(i, 0.0F);
			if (Float.isNaN(value)) continue;
			x = pixelCellCentersX[i];
			if (x == Integer.MIN_VALUE) continue;
			y = pixelCellCentersY[i];
			if (y <= Integer.MIN_VALUE) continue;
			// The plotted range covers every value at a visible centre, including those outside
			// this break.
			if (value < plottedMinValue) plottedMinValue = value;
			if (value > plottedMaxValue) plottedMaxValue = value;

			if       (value < lowValue) {
				continue; // Not visible
			}
			else if (value >= highValue) {
				continue; // Not visible
			}

			if (circleIndices != null && circleIndices.length == size) circleLevel = circleIndices[i];

			if (bitmapMask == null || circleIndices != null) {
				bitmapMask = circleBitmapMaskFactory.getMask(circleLevel);
				backGroundBitmapMask = circleBackgroundBitmapMaskFactory == null ? null : circleBackgroundBitmapMaskFactory.getMask(circleLevel);
			}

			if (backGroundBitmapMask != null) backGroundBitmapMask.draw(pixels, w, h, x, y, borderColor);

			// With smoothing classBreaks supplies a color per value.
			int color = smoothColors ? classBreaks.getRgbColor(value) : cellColor;
			bitmapMask.draw(pixels, w, h, x, y, color);
			markPixelsUsed(x, y, backGroundBitmapMask != null ? backGroundBitmapMask : bitmapMask);
		}
		this.plottedMinValue = plottedMinValue;
		this.plottedMaxValue = plottedMaxValue;
	}

	private void markPixelsUsed(final int x, final int y, final BitmapMask bitmapMask) {
		// Widens the painted extent by the mask's box, clamped to the view, and reports the box to
		// the declutterer when labels exist so labels avoid symbols. Example: a mask with origin
		// (6, 6) placed at (100, 50) starts at left 94, top 44.
		final int leftX = x - bitmapMask.getOriginX();
		final int topY =  y - bitmapMask.getOriginY();
		final int width = bitmapMask.getWidth();
		final int height = bitmapMask.getHeight();
		if (declutterer != null && labels != null) {
			declutterer.markPixelsUsed(leftX, topY, width, height);
		}
		// update painted pixel extent
		if (leftX < minPixelX) minPixelX = Math.max(leftX, 0);
		final int rightX = x + width;
		if (rightX > maxPixelX) maxPixelX = Math.min(rightX, bitmapWidth-1);
		if (topY < minPixelY) minPixelY = Math.max(topY, 0);
		final int botY = topY + height;
		if (botY > maxPixelY) maxPixelY = Math.min(botY, bitmapHeight-1);
	}

	private void markPixelsUsed(int[] xps, int[] yps, int length) {
		// Widens the painted extent to the tail points' bounding box, clamped to the view.
		int minX = IntArrayUtils.min(xps, 0, length, -1);
		int maxX = IntArrayUtils.max(xps, 0, length);
		final int minY = IntArrayUtils.min(yps, 0, length, -1);
		final int maxY = IntArrayUtils.max(yps, 0, length);
		// update painted pixel extent
		if (minX < minPixelX) minPixelX = Math.max(minX, 0);
		if (maxX > maxPixelX) maxPixelX = Math.min(maxX, bitmapWidth-1);
		if (minY < minPixelY) minPixelY = Math.max(minY, 0);
		if (maxY > maxPixelY) maxPixelY = Math.min(maxY, bitmapHeight-1);
	}

	private void paintLines(int breakLevel, Graphics2D graphics) {
		// Lines of this break are skipped when its color has zero alpha, when the value is NaN or
		// outside [lowValue, highValue), or when the line is probably off screen.
		assert geometry.getType().hasLines();
		float lowValue = classBreaks.getLowerValue(breakLevel);
		float highValue =classBreaks.getUpperValue(breakLevel);
		if ((classBreaks.getRgbColor(breakLevel) & 0xFF000000) == 0) return;  // no color assigned

		ShapePainter shapePainter = this.shapePainter;
		shapePainter.resetColor();
		int cellColor = classBreaks.getRgbColor(breakLevel);
		int symbolSize = classBreaks.getSymbolSize(breakLevel);

		graphics.setStroke(new BasicStroke(symbolSize));

		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
 		float value;
		GeoMultiPoint geoMultiPoint;
		int size = geometry.size();
		float[] localValues = valueBuffer;
		for (int i =0; i < size; i++) {
			value = localValues[i];
			if (Float.isNaN(value)) continue;
 			geoMultiPoint = geometry.getLine(i);
			// Off-screen lines are skipped before the range update, so the plotted range covers
			// visible lines only.
			if (!shapePainter.getProjectionAccelerator().isShapeProbablyVisible(geoMultiPoint)) continue;

			if (value < plottedMinValue) { plottedMinValue = value; }
			if (value > plottedMaxValue) { plottedMaxValue = value; }
			if (value < lowValue) { continue; }
			if (value >= highValue) { continue; }
			// Flow lines get arrows 5 pixels larger than the stroke; the last argument is true for
			// negative values.
			if(showArrowsOnLines){
				shapePainter.paintFlowLine(graphics, null, this, geoMultiPoint, cellColor, cellColor, symbolSize + 5, value < 0);
			} else {
				shapePainter.paintShape(graphics, null, this, geoMultiPoint, ShapeType.LINE, cellColor, 0, null, 10, 0, 0);
			}
		}
		this.plottedMinValue = plottedMinValue;
		this.plottedMaxValue = plottedMaxValue;
	}

	public void setToolTipVisible(boolean toolTipVisible) {
		this.toolTipVisible = toolTipVisible;
	}

	public void setClassBreaks(ClassBreaks classBreaks) {
		// The same instance changes nothing; another one drops the circle masks and empties the
		// map, so cells stay transparent until the map is rebuilt.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
		if (this.classBreaks == classBreaks) return;
		this.classBreaks = classBreaks;
		this.circleBitmapMaskFactory = null;
		this.backGroundCircleBitmapMaskFactory = null;
		this.pixelToCellIndexMap = Clasz.ints.emptyArray();
		this.pixelsToCellIndexMapDirty = true;
		this.highlightedCellDirty = true;
	}

	public void setAllowColorSmoothingForCircles(boolean allowColorSmoothingForCircles) {
		this.allowColorSmoothingForCircles = allowColorSmoothingForCircles;
	}

	public ClassBreaks getClassBreaks() {
		return classBreaks;
	}

	private void initCircleBitmapMaskFactory() {
		// Without per-cell or break symbol sizes one 12-pixel circle is used; per-cell sizes take
		// precedence over break sizes. Border masks are larger by twice the border size: sizes {6,
		// 10} with border 2 give {10, 14}.
		if (uniqueCircleSizes == null && (classBreaks == null || !classBreaks.isSymbolSizeDefined())) {
			circleBitmapMaskFactory = new CircleBitmapMaskFactory(new int[]{12});

			backGroundCircleBitmapMaskFactory = circleBorderSize == 0 ? null :  new CircleBitmapMaskFactory(new int[]{12+circleBorderSize*2});
		}
		else {
			final int[] symbolSizes = uniqueCircleSizes != null ? uniqueCircleSizes : classBreaks.getSymbolSizes();
			circleBitmapMaskFactory = new CircleBitmapMaskFactory(symbolSizes);
			if (circleBorderSize == 0) {
				backGroundCircleBitmapMaskFactory = null;
			}
			else { // make a copy of symbol sizes
				assert symbolSizes != null;
				int[] backgroundSizes = Clasz.ints.copyOfArray(symbolSizes);
				for (int i = 0,size=backgroundSizes.length; i < size; i++) {
					backgroundSizes[i] += circleBorderSize * 2;
				}
				backGroundCircleBitmapMaskFactory = new CircleBitmapMaskFactory(backgroundSizes);
			}
		}
	}

	public void setArrowBitmapMaskFactory(ArrowBitmapMaskFactory arrowBitmapMaskFactory) {
		this.arrowBitmapMaskFactory = arrowBitmapMaskFactory;
	}

	public void setCurvedArrowTail(boolean curvedArrowTail){
		this.curvedArrowTail = curvedArrowTail;
	}

	public void setFlipArrow(boolean flipArrow) {
		this.flipArrow = flipArrow;
	}

	public void setMultipleArrowsPerValue(boolean multipleArrowsPerValue) {
		this.multipleArrowsPerValue = multipleArrowsPerValue;
	}

	public void setArrowOverlap(boolean arrowOverlap) {
		this.arrowOverlap = arrowOverlap;
	}

	public void setShowArrowsOnLines(boolean showArrowsOnLines){
		this.showArrowsOnLines = showArrowsOnLines;
	}

	public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int arrowMinimumPixelDistanceBetweenTwoCellCenters) {
		// A new distance drops the cached circle mask and forces a new declutter pass.
		this.arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
		this.arrowDeclutterCircleMask = null;
		this.arrowDeclutterCellCenterPixelsDirty = true;
	}

	public void setArrowColor(Color arrowColor) {
		// null lets the break colors decide.
		this.arrowColor = arrowColor;
		if (arrowColor != null) {
			editableArrowColor.setRGB(arrowColor.getRGB());
		}
	}

	public void setCircleBorderSize(int circleBorderSize) {
		this.circleBorderSize = circleBorderSize;
		this.backGroundCircleBitmapMaskFactory = null;    // rebuild
	}

	public void setCircleBorderColor(Color circleBorderColor) {
		this.circleBorderColor = circleBorderColor;
	}


	public int getCellIndexAtXY(double x, double y) {
		// The projection takes latitude first; calculateHighlightedGridCells passes latitude then
		// longitude.
		Point point = projection.forward(x, y);
		return getCellIndexAtXY(point.x, point.y);
	}

	public int getCellIndexAtXY(int xPix, int yPix) {
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
  	 	// Returns -1 without any coverage, while a polygon map awaits rebuilding, or without a
  	 	// shape painter.
  	 	if (coverage == null && uCoverage == null && vCoverage == null) return -1;
		if (pixelsToCellIndexMapDirty && geometry.getType().hasPolygons()) return -1;
  	 	if (shapePainter == null) return -1;

		// Subgrid-velocity layers answer with the water-levels layer's cell, which must be a
		// CoverageLayer.
		if(isQuadtreeSubgridVelocitiesLayer) {
			return quadtreeWaterLevelsLayer != null ? ((CoverageLayer)quadtreeWaterLevelsLayer).getCellIndexAtXY(xPix, yPix) : -1;
		}

		// Polygon geometries read the pixel from the map; when it belongs to another layer and no
		// polygon is missing there is no cell.
		if (geometry.getType().hasPolygons()) {
   	 		if (xPix < 0 || xPix >= bitmapWidth) return -1;
   	 		if (yPix < 0 || yPix > bitmapHeight) return -1;
	   		int pixelIndex = yPix*bitmapWidth+xPix;
	   		if (pixelIndex >= pixelToCellIndexMap.length) return -1;
	   		int cellIndex = pixelToCellIndexMap[pixelIndex];
	   		if (cellIndex >>> CELL_INDEX_BIT_COUNT == pixelMapLayerIndex) return  cellIndex & CELL_INDEX_MASK;
	        if (!anyPolygonMissing) return -1; // no cell could be found at that point
	   	}

		// Otherwise the nearest cell centre within 10 pixels wins and later cells win ties.
		// Example: centres at squared distances 36 and 64 give the first; one at 121 is ignored.
		validateCellCentrePixelCoordinates();

	   	int cellIndex = -1;
		int d2Min = Integer.MAX_VALUE;
		int[] p = cellCenterPixelX;
		int[] p2 = cellCenterPixelY;
		int dx, dy, d2;
		for (int i = 0; i < p.length; i++) {
			if (p[i] == Integer.MIN_VALUE) continue;  // cell center out of map bounds
			if (p2[i] == Integer.MIN_VALUE) continue; // cell center out of map bounds

			dx = p[i]-xPix;
			dy = p2[i]-yPix;
			d2 = dx*dx+dy*dy;
			if (d2 > 10*10) continue; // d > 10
			if (d2 > d2Min) continue;
			cellIndex = i;
			d2Min = d2;
		}
		return cellIndex;
	}

	public boolean isDirty() {
		// Without any coverage the layer reports dirty, otherwise the map's state.
		if (coverage == null && uCoverage == null && vCoverage == null) return true;
		return pixelsToCellIndexMapDirty;
	}

	/**
	 * Returns value of cell, corrected for the given pixel elevation when the local datum is visible.
	 * @param cellIndex index of cell whose value is wanted
	 * @param pixelWaterLevel elevation of the pixel, only used if localDatumVisible
	 * @return value of cell, optionally corrected for local datum value
	 */
	public float getValue(int cellIndex, float pixelWaterLevel) {
		// The local datum correction applies only to single-value coverages; u/v layers return the
		// speed and a layer without coverage returns NaN.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
		if (valueBufferDirty) readCoverages();
		if (coverage != null) {
			if(localDatumVisible) {
				return valueBuffer[cellIndex] - pixelWaterLevel;
			}
			return valueBuffer[cellIndex];
		}
		if (uCoverage != null) {
			assert vCoverage != null;
			double u = uBuffer[cellIndex];
			double v = vBuffer[cellIndex];
			return (float)Math.sqrt(u*u+v*v);
		}
		return Float.NaN;
	}

	/**
	 * Returns angle of arrow pointing in vector direction
	 * @param cellIndex index of cell whose angle is wanted
	 * @param xPix location of mouse in screen pixel pane
	 * @param yPix location of mouse in screen pixel pane
	 * @return angle in degrees
	 */
	public float getAngle(int cellIndex, int xPix, int yPix) {
		// Subgrid layers return the angle of the pixel velocity, flipped like the arrows; other
		// layers return the cell's raw direction, or NaN without a direction coverage.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

		if(this.isQuadtreeSubgridVelocitiesLayer) {
			if(xPix<0 || xPix>=bitmapWidth) {
				return Float.NaN;
			}
			if(yPix<0 || yPix>=bitmapHeight) {
				return Float.NaN;
			}
			int index = yPix*bitmapWidth+xPix;
			if(index<0 || index>=pixelUBuffer.length) {
				return Float.NaN;
			}
	        if (index<0 || index>=pixelVBuffer.length) {
				return Float.NaN;
			}

			float u = pixelUBuffer[index];
			float v = pixelVBuffer[index];
			float q = (float) Math.toDegrees(MathUtils.atan2(v, u));
			return flipArrow ? q+180 : q;
		}


		if (valueBufferDirty) readCoverages();
		if (directionCoverage == null) return Float.NaN;
		return directionBuffer[cellIndex];
	}

	/**
	 * Returns value of cell at screen pixel coordinates by converting to cellIndex and correcting for the elevation at (xPix, yPix)
	 * @param xPix location of mouse in screen pixel pane
	 * @param yPix location of mouse in screen pixel pane
	 * @return value at (xPix, yPix)
	 */
	public float getValue(int xPix, int yPix) {
		// The pixel is resolved to a cell first, so subgrid layers also need a cell from the
		// water-levels layer before the pixel speed is returned.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

		int cellIndex = getCellIndexAtXY(xPix, yPix);
		if (cellIndex == -1) return Float.NaN; // No data

		if (this.isQuadtreeSubgridVelocitiesLayer) {
			if(xPix<0 || xPix>=bitmapWidth) {
				return Float.NaN;
			}
			if(yPix<0 || yPix>=bitmapHeight) {
				return Float.NaN;
			}
			int index = yPix*bitmapWidth+xPix;

			if(index<0 || index>=pixelUBuffer.length) {
				return Float.NaN;
			}
	        if (index<0 || index>=pixelVBuffer.length) {
				return Float.NaN;
			}
			float u = pixelUBuffer[index];
			float v = pixelVBuffer[index];
			return (float) Math.sqrt((u*u)+(v*v));
		}

		// Other layers subtract the pixel elevation when the local datum is visible.
		float pixelWaterLevel = getPixelZ(xPix, yPix);
		return getValue(cellIndex, pixelWaterLevel);
	}

	public float getPixelZ(int xPix, int yPix) {
		// 0 when the local datum is hidden or no elevation exists, NaN while elevations are
		// pending; coordinates must lie inside the view.
		if (!localDatumVisible) return 0.0f;
		if ( pixelZsDirty) return Float.NaN;
		float[] pixelZBuffer = this.pixelZBuffer;
		if (pixelZBuffer == Clasz.floats.emptyArray()) return 0.0f;
		return pixelZBuffer[yPix*bitmapWidth+xPix];
	}

	public void clear() {
		// Drops geometry, coverages and all buffers; class breaks, projection, settings and the
		// map array remain. Dirty flags are cleared since nothing is left to compute.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
		geometry = null;
		uniqueCircleSizes = null;
		circleIndices = null;
		coverage = null;
		directionCoverage = null;
		uCoverage = null;
		vCoverage = null;
		labels = null;
		hasArrows = false;
		valueBufferDirty = false;
		pixelZsDirty = false;
		quadtreeWaterLevelsDirty = false;
		pixelUVBufferDirty = false;
		quadtreeGeometryDirty = false;
		quadtreeGeometry = null;
		flowLinkIndices = null;
		quadtreeCellPixelExtents = QuadtreeCellPixelExtent.clasz.emptyArray();
		valueBuffer = Clasz.floats.emptyArray();
		directionBuffer = Clasz.floats.emptyArray();
		uBuffer = Clasz.floats.emptyArray();
		vBuffer = Clasz.floats.emptyArray();
		pixelZBuffer = Clasz.floats.emptyArray();
		quadtreeWaterLevelBuffer = Clasz.floats.emptyArray();
		pixelWaterLevelBuffer = Clasz.floats.emptyArray();
		pixelUBuffer = Clasz.floats.emptyArray();
		pixelVBuffer = Clasz.floats.emptyArray();
		pixelQuBuffer = Clasz.floats.emptyArray();
		pixelQvBuffer = Clasz.floats.emptyArray();
		pixelAuBuffer = Clasz.floats.emptyArray();
		pixelAvBuffer = Clasz.floats.emptyArray();
		pixelIsWetBuffer = Clasz.booleans.emptyArray();
		contourValueBuffer = Clasz.doubles.emptyArray();
		cellCenterPixelX = Clasz.ints.emptyArray();
		cellCenterPixelY = Clasz.ints.emptyArray();
		labelWidths = Clasz.ints.emptyArray();
		labelHeights = Clasz.ints.emptyArray();
		labelPainted = Clasz.booleans.emptyArray();
        plottedMinValue = Float.POSITIVE_INFINITY;
		plottedMaxValue = Float.NEGATIVE_INFINITY;
	}

	@Override
	public void dispose() {
		// Disposing only hides the layer.
		setVisible(false);
	}

    /**
     * Swing painting of the component does nothing; all drawing goes through paint(Graphics2D,
     * boolean, boolean).
     */
    @Override
    public void paint(Graphics g) { }
    public void paintImmediately(int x, int y, int width, int height) { }

	@Override
	public void setShapePainter(ShapePainter shapePainter) {
		// The projection accelerator comes with the shape painter, so this must be set before
		// painting or pixel lookups.
		this.shapePainter = shapePainter;
		this.projectionAccelerator = shapePainter.getProjectionAccelerator();
	}

	public void setHighlightedGridCells(GeoMultiPoint geoMultiPoint, GeoPoint[] geoPoints) {
		// Both arguments are required; the cells are computed lazily on the next paint.
		Arguments.require.notNull(geoMultiPoint).notNull(geoPoints);
		this.sketchGeoMultiPoint = geoMultiPoint;
		this.sketchGeoPoints = geoPoints;
		this.highlightedCellDirty = true; // calculated from the latest line and points
	}


	/**
	 * Determines the cell indices with the sketch line or polygon and the sketch points.
	 * For a closed polygon the cells inside the polygon are used, for an open line the cells crossed by the line.
	 */
	private void calculateHighlightedGridCells() {
		// Without coverage nothing is highlighted. A closed polygon selects the cells inside it,
		// an open line the cells it crosses, then each sketch point adds the cell under it;
		// duplicates are kept.
		assert !isDisplayable() || ThreadUtils.isEventDispatchThread();
		if (coverage == null && uCoverage == null) {
			this.highlightedCellIndices = Clasz.ints.emptyArray();
			return;
 		}
		final int[] polygonIndices;
		GeoMultiPoint geoMultiPoint = sketchGeoMultiPoint;
		if (geoMultiPoint.isEmpty())  {
			polygonIndices = Clasz.ints.emptyArray();
		}

		else if (GeoPointUtils.isClosedPolygon(geoMultiPoint)) {
			polygonIndices = GridUtils.getIndicesInsidePolygon(geoMultiPoint, geometry);
		}
		else {
			Box<int[], double[]> lineIndicesWithChainage = getCellsWithChainageAtLine(geoMultiPoint);
			polygonIndices = lineIndicesWithChainage.getObject0();
		}

		// store the indices of polygons and points in the same int array.
		int index = polygonIndices.length;
		// The array is grown for the points and trimmed to the cells actually found.
		int[] cellIndices = Clasz.ints.resizeArray(polygonIndices, index + sketchGeoPoints.length);
		for (GeoPoint point : sketchGeoPoints) {
			int cellIndex = getCellIndexAtXY(point.getLatitude(), point.getLongitude());
			if (cellIndex == -1) continue;
			cellIndices[index++] = cellIndex;
		}
		this.highlightedCellIndices =  Clasz.ints.resizeArray(cellIndices , index);
		this.highlightedCellDirty = false;
	}


	/**
	 * Returns the cells crossed by the given line with the chainage at which they are entered.
	 * The coverage layer must already have been painted.
	 *
	 * @param geoMultiPoint line
	 */
	public Box<int[],double[]> getCellsWithChainageAtLine(GeoMultiPoint geoMultiPoint) {
		// Returns empty results for non-polygon geometries or while the map awaits rebuilding,
		// since it reads the map built by painting.
		if (this.geometry == null) return new Box<int[], double[]>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());
		if (!geometry.getType().hasPolygons()) return new Box<int[], double[]>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());
		if (pixelsToCellIndexMapDirty) return new Box<int[], double[]>(Clasz.ints.emptyArray(), Clasz.doubles.emptyArray());

		Box<int[], double[]> pixelIndicesWithChainage = ProjectionUtils.getPixelsWithChainageAtMultiLine(geoMultiPoint, projectionAccelerator);
		int[] pixelIndices = pixelIndicesWithChainage.getObject0();
		double[] chainages = pixelIndicesWithChainage.getObject1();
		final int[] coverageCellIndices = this.pixelToCellIndexMap;

		int lastCellIndex = -1;
		int layerIndex = this.pixelMapLayerIndex;
		int[] cellIndices   = Clasz.ints.emptyArray();
		double[] sortedChainages = Clasz.doubles.emptyArray();
		int index = 0;
		// Walks the line's pixels in order and emits a cell whenever the cell changes, with the
		// chainage of its first pixel. Example: pixels in cells 5, 5, 7, 7, 5 give cells [5, 7,
		// 5].
		for (int i = 0; i < pixelIndices.length; i++) {
			int virtualPixel = pixelIndices[i];
			int cellIndex = coverageCellIndices[virtualPixel];
			if (cellIndex >>> CELL_INDEX_BIT_COUNT != layerIndex ) continue;  // not on this layer
			cellIndex = cellIndex & CELL_INDEX_MASK;
			if (cellIndex == lastCellIndex) continue;

			// The cell array grows through ensureCapacity, the chainages by one each step; both
			// are trimmed to index at the end.
			cellIndices = Clasz.ints.ensureCapacity(cellIndices, index+1);
			sortedChainages = Clasz.doubles.resizeArray(sortedChainages, index+1);

			assert cellIndex >= 0 : cellIndex;
			cellIndices[index] = cellIndex;
			sortedChainages[index++] = chainages[i];

			lastCellIndex = cellIndex;
		}

		return new Box<int[], double[]>(Clasz.ints.resizeArray(cellIndices, index), Clasz.doubles.resizeArray(sortedChainages, index));
	}

	/**
	 * Returns tooltip string, null if not visible or no cell at the mouse position
	 */
	@Override
	public  String getToolTipText(MouseEvent event) {
		// Tooltips show the value with unit and the cell centre; null when disabled or no cell is
		// at the mouse.
		assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

		if (!toolTipVisible) return null;
		int xPix = event.getX();
		int yPix = event.getY();

        int index = getCellIndexAtXY(xPix, yPix);
		if (index == -1) return null;

        String values = getValueText(xPix, yPix);
        String cellCenter = getCenterText(index);

		return values + " " + cellCenter;
	}

	// with units
	private String getValueText(int xPix, int yPix) {
		// Decimals follow the value resolution of the value coverage, or of u for vector layers.
		float value = getValue(xPix, yPix);
		int decimalCount = MathUtils.getNumberOfDecimals((coverage != null ? coverage : uCoverage).getValueResolution());
		String valueText = TextUtils.format(value,  TextUtils.getDecimalSeparator(), decimalCount, decimalCount, TEMP_BUFFER);
        if (classBreaks.getUnit() != null) valueText += " " + classBreaks.getUnit();
		return valueText;
	}

	private String getCenterText(int i) {
		// Coordinates are given in the map's datum: latitude first for WGS 84, x first otherwise,
		// with 0 decimals for metre datums and 2 otherwise.
		final GeoDatum geoDatum = ((BufferedMapBeanx) getParent()).getGeoDatum();
		Geometry geometry = this.geometry;
		if(this.isQuadtreeSubgridVelocitiesLayer) {
			geometry = this.quadtreeGeometry;
		}

		if(geometry == null) {
			return "";
		}

		GeoPoint geoPoint = geoDatum.create(GeometryUtils.getPoint(geometry, i));
		boolean isWgs84 = geoDatum == GeoDatum.WGS_1984;
		String decimalPattern = geoDatum.isUsingMeters() ? "0" : "0.00";
		DecimalFormat format = new DecimalFormat(decimalPattern);
		return isWgs84 ? ("lat, long=" + format.format(geoPoint.getY()) + ", " + format.format(geoPoint.getX()))  :
			("x, y=" + format.format(geoPoint.getX()) + ", " + format.format(geoPoint.getY()));
	}

	public void writeShapeFile(File shpFile, GeoDatum outputGeoDatum, Function<String,String> labelMapper) throws IOException  {
		// Existing .shp, .dbf and .shx files are deleted first, and a failed delete throws
		// IOException. Only cells with a value and a non-empty polygon are written, and attribute
		// rows follow the same ascending cell order as the shapes.
		if (shpFile.exists() && !shpFile.delete()) throw new IOException("Can not delete " + shpFile);
		File dbFile = FileUtils.getFileWithOtherExtension(shpFile, "dbf");
		if (dbFile.exists() && !dbFile.delete()) throw new IOException("Can not delete " + dbFile);
		File shxFile = FileUtils.getFileWithOtherExtension(shpFile, "shx");
		if (shxFile.exists() && !shxFile.delete()) throw new IOException("Can not delete " + shxFile);

		IntSet visibleShapes = getVisibleShapes();
		GeoMultiPoints geoMultiPoints = getPolygons(outputGeoDatum, visibleShapes);
		ShapeFileWriter.write(shpFile, ShapeFileType.POLYGON, geoMultiPoints);
		writeDbFile(dbFile, visibleShapes, labelMapper);
	}

	private GeoMultiPoints getPolygons(GeoDatum outputGeoDatum, IntSet shapesWithValues) {
		GeoMultiPoint[] geoMultiPoints = new GeoMultiPoint[shapesWithValues.size()];
		EditableGeoMultiPoint buffer = getTempGeoMultiPoint();
		int polygonCount = 0;
		for (int cellIndex = 0, size = geometry.size(); cellIndex < size; cellIndex++ ) {
			if (!shapesWithValues.contains(cellIndex)) continue;
			GeoMultiPoint polygon = geometry.getPolygon(cellIndex, buffer);

			// A polygon returned in the shared buffer is closed and copied, because the buffer is
			// refilled for the next cell.
			if (polygon == buffer) {
				buffer.closePolygon();
				polygon = buffer.toImmutable();
			}

			geoMultiPoints[polygonCount++] = polygon.convert(outputGeoDatum);
		}
		assert polygonCount == geoMultiPoints.length;
		return new GeoMultiPoints(outputGeoDatum, geoMultiPoints);
	}


	private void writeDbFile(File dbFile, IntSet shapesWithValues, Function<String,String> labelMapper) throws IOException {
		try (DBaseFileWriter dBaseFileWriter = new DBaseFileWriter(dbFile, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
			dBaseFileWriter.setRows(shapesWithValues.size());
			// Columns: SHAPE_ID only with a label mapper and at least 1 character wide, VALUE,
			// then DIRECTION, U and V when those coverages exist; numbers use 18 digits with 4
			// decimals.
			DBaseColumn shapeIdColumn = labelMapper == null ? null :
					dBaseFileWriter.addCharacterColumn("SHAPE_ID", Math.max(getMaxShapeIdLength(shapesWithValues, labelMapper), 1));
			DBaseColumn valueColumn = dBaseFileWriter.addNumericColumn("VALUE", 18, 4);

			DBaseColumn directionColumn = this.directionCoverage == null ? null : dBaseFileWriter.addNumericColumn("DIRECTION", 18, 4);
			DBaseColumn uColumn = this.uCoverage == null ? null : dBaseFileWriter.addNumericColumn("U", 18, 4);
			DBaseColumn vColumn = this.vCoverage == null ? null : dBaseFileWriter.addNumericColumn("V", 18, 4);

			dBaseFileWriter.writeHeader();

			for (int cellIndex = 0, size = geometry.size(); cellIndex < size; cellIndex++ ) {
				if (shapesWithValues.contains(cellIndex)) {
					// VALUE holds the raw value, or the speed for u/v layers.
					dBaseFileWriter.setDouble(valueColumn, getValue(cellIndex, 0.0F));
					if (shapeIdColumn != null) dBaseFileWriter.setString(shapeIdColumn, labelMapper.apply(geometry.getLabel(cellIndex)));
					if (this.directionCoverage != null) dBaseFileWriter.setDouble(directionColumn, directionBuffer[cellIndex]);
					if (this.uCoverage != null) dBaseFileWriter.setDouble(uColumn, uBuffer[cellIndex]);
					if (this.vCoverage != null) dBaseFileWriter.setDouble(vColumn, vBuffer[cellIndex]);
                    dBaseFileWriter.writeRow();
				}
			}
			dBaseFileWriter.writeEndOfFileMark();
		}
	}

	private int getMaxShapeIdLength(IntSet shapesWithValues, Function<String,String> labelMapper) {
		// Length of the longest mapped label among the written cells; null labels count as 0.
		int maxLength = 0;
		for (int cellIndex = 0, size = geometry.size(); cellIndex < size; cellIndex++) {
			if (shapesWithValues.contains(cellIndex)) {
				String label = geometry.getLabel(cellIndex);
				label = labelMapper.apply(label);
				if (label != null) maxLength = Math.max(maxLength, label.length());
			}
		}
		return maxLength;
	}

	private IntSet getVisibleShapes() {
		// Cells whose value is NaN or whose polygon is empty are left out.
		EditableGeoMultiPoint buffer = getTempGeoMultiPoint();
		IntSet indices = new IntSet(geometry.size() / 64);
		for (int cellIndex = 0, size=geometry.size(); cellIndex < size; cellIndex++) {
			if (Float.isNaN(getValue(cellIndex, 0.0F))) continue;
			if (geometry.getPolygon(cellIndex, buffer).isEmpty()) continue;
			indices.add(cellIndex);
		}
		return indices;
	}

	public Supplier<Coverage, Exception> getLoader() {
		return loader;
	}

	public void setLoader(Supplier<Coverage, Exception> loader) {
		this.loader = loader;
	}

	@Override
	public boolean isElevationLayer() {
		return localDatumReferenceLayer;
	}

	public void markAsLocalDatumReferenceLayer() {
		this.localDatumReferenceLayer = true;
		this.pixelToCellIndexMap = Clasz.ints.emptyArray();
		this.pixelsToCellIndexMapDirty = true;
		this.pixelMapLayerIndex = 1;
	}

	@Override
	public boolean isQuadtreeWaterLevelsLayer() {
		return isQuadtreeWaterLevelsLayer;
	}

	public void setQuadTreeWaterLevelsLayerType(boolean isQuadtreeWaterLevelsLayer) {
		this.isQuadtreeWaterLevelsLayer = isQuadtreeWaterLevelsLayer;
	}

	public boolean isQuadtreeSubgridVelocitiesLayer() {
		return isQuadtreeSubgridVelocitiesLayer;
	}

	public void setQuadTreeSubGridVelocitiesLayerType(boolean isQuadtreeSubgridVelocitiesLayer) {
		this.isQuadtreeSubgridVelocitiesLayer = isQuadtreeSubgridVelocitiesLayer;
	}

    @Override
	public boolean isLoadRequired() throws Exception {
    	ElevationLayer elevationLayer = this.elevationLayer;
    	if (elevationLayer instanceof LoadableLayer && ((LoadableLayer)elevationLayer).isLoadRequired()) return true;
    	final Supplier<Coverage,Exception> loader = this.loader; // make local for optimization;
    	Coverage coverage = this.coverage;
    	Coverage directionCoverage = this.directionCoverage;
    	Coverage uCoverage = this.uCoverage;
    	Coverage vCoverage = this.vCoverage;
    	if (loader != null && coverage == null && loadedCoverage == null) return true;
    	if (coverage != null && coverage.isLoadRequired()) return true;
    	if (directionCoverage != null && directionCoverage.isLoadRequired()) return true;
    	if (uCoverage != null && uCoverage.isLoadRequired()) return true;
    	if (vCoverage != null && vCoverage.isLoadRequired()) return true;
    	return isLoadGridLinesRequired();
	}
    private boolean isLoadGridLinesRequired() {
		// Only with a grid line color: polygon and line geometries need lines, and non-rectangular
		// geometries need centre points.
		Geometry geometry = this.geometry;
		if (geometry == null) return false;
		if (gridLineColor == null) return false;
		GeometryType geometryType = geometry.getType();
		if ((geometryType.hasPolygons() || geometryType.hasLines()) && gridLines == null) return true;
		return !geometryType.isRectangularGrid() && gridCellCenters == null;
	}

	@Override
	public void load() throws Exception {
		ElevationLayer elevationLayer = this.elevationLayer;
    	if (elevationLayer instanceof LoadableLayer) ((LoadableLayer)elevationLayer).load();
    	Supplier<Coverage,Exception> loader = this.loader;
    	// A loader result is only parked in loadedCoverage; the early return skips loading
    	// coverages and grid lines in this call.
    	if (loader != null) {
			this.loadedCoverage = loader.get();
			this.loader = null;
			return;
		}
    	Coverage coverage = this.coverage;
    	Coverage directionCoverage = this.directionCoverage;
    	Coverage uCoverage = this.uCoverage;
    	Coverage vCoverage = this.vCoverage;
    	if (coverage != null) coverage.load();
    	if (directionCoverage != null) directionCoverage.load();
    	if (uCoverage != null) uCoverage.load();
    	if (vCoverage != null) vCoverage.load();

		// Grid lines are built here and published through the volatile fields, and the cached
		// image is marked for repainting.
		if (gridLineColor == null) return; // grid info not required
		if (!isLoadGridLinesRequired()) return;

		// Create geoMultiPoints in WGS84 format
		GeoMultiPoints gridLines = createGridLines();
		GeoMultiPoint gridCellCenters = createGridCellCenters();

		this.gridLines = gridLines;
		this.gridCellCenters = gridCellCenters;
		ImageCache gridLinesImage = this.gridLinesImage;
		if (gridLinesImage != null) gridLinesImage.markDirty();
	}

	@Override
	public void paintLabels(Graphics2D graphics) {
        String[] labels = this.labels;
		if (labels == null) return;
		if (cellCenterPixelX.length != labels.length) return;

        if (labelFont != null) graphics.setFont(labelFont);
		if (labelPainted.length != labels.length) {
 			labelPainted = new boolean[labels.length];
  			labelWidths = new int[labels.length];
 			labelHeights = new int[labels.length];
            Arrays.fill(this.labelWidths, -1);
			Arrays.fill(this.labelHeights, -1);
       	}
		Arrays.fill(labelPainted, false);
		validateCellCentrePixelCoordinates();

		// Passes try vertical offsets 0, 0, 1, -1, up to 14, -14, and each pass places only labels
		// not yet placed.
		for (int offset = 0; offset < 15; offset++) {
			paintLabels(graphics, offset);
			paintLabels(graphics, -offset);
		}
	}

	@Override
	public boolean isLabelsVisible() {
		return  labelsVisible;
	}

	@Override
	public void setLabelsVisible(boolean labelsVisible) {
		this.labelsVisible = labelsVisible;
        BufferedMapBeanx mapBean = (BufferedMapBeanx)getParent();
        if (mapBean == null) return;
        mapBean.markDirty();
        mapBean.repaint();
	}


	private void paintLabels(final Graphics2D graphics, final int verticalOffset) {
		// Missing value labels first, then breaks from the highest.
		paintMissingValueLabels(graphics, verticalOffset);

		for (int b = classBreaks.size() - 1; b >= 0 ; b--) {
			paintLabels(graphics, verticalOffset, b);
		}

	}

	private void paintMissingValueLabels(final Graphics g, final int verticalOffset) {
		// Labels of NaN cells, offset by the circle size; skipped when the missing color's alpha
		// is zero.
		FontMetrics fontMetrics = getFontMetrics(g.getFont());

		final int missingColor = classBreaks.getMissingValueRgb();
		if ((missingColor & 0xFF000000) == 0) return; // no color assigned

		int circleLevel = 0;

		int[] circleIndices = this.circleIndices; // parallel to geometries
		CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
		CircleBitmapMaskFactory circleBackgroundBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
		Geometry geometry = this.geometry;
		float value;
		for (int i = 0, size=geometry.size(); i < size; i++) {
			value = getValue(i, 0.0F);
			if (!Float.isNaN(value)) continue;
			if (labels[i] == null) continue;
			if (circleIndices != null && circleIndices.length == size) circleLevel = circleIndices[i];
			// The border mask is preferred because it gives the larger circle.
			CircleBitmapMaskFactory circleBitmapMaskFactory_1 = circleBackgroundBitmapMaskFactory != null ? circleBackgroundBitmapMaskFactory : circleBitmapMaskFactory;
			paintLabel(g, verticalOffset, fontMetrics, circleBitmapMaskFactory_1 == null ? 0 : circleBitmapMaskFactory_1.getMask(circleLevel).getWidth(), i);
		}
	}

	private void paintLabels(Graphics g, int verticalOffset, int breakLevel) {
		// Labels of cells whose value lies in [lowValue, highValue) of this break.
		FontMetrics fontMetrics = getFontMetrics(g.getFont());
        float lowValue = classBreaks.getLowerValue(breakLevel);
		float highValue =classBreaks.getUpperValue(breakLevel);
		int color = classBreaks.getRgbColor(breakLevel);
		if ((color & 0xFF000000) == 0) return;  // no color assigned

       	String[] labels = this.labels;
		int[] circleIndices = this.circleIndices; // parallel to geometries
		CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
		CircleBitmapMaskFactory circleBackgroundBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
		int circleLevel = classBreaks.isSymbolSizeDefined() ? breakLevel : 0;

		float value;
		for (int i = 0, size=geometry.size(); i < size; i++) {
	    	if (labels[i] == null) continue;
			value = getValue(i, 0.0F);
			if (Float.isNaN(value)) continue;
			if (value < lowValue) { continue; }
			if (value >= highValue) { continue; }

			if (circleIndices != null && circleIndices.length == size) circleLevel = circleIndices[i];
			CircleBitmapMaskFactory circleBitmapMaskFactory_1 = circleBackgroundBitmapMaskFactory != null ? circleBackgroundBitmapMaskFactory : circleBitmapMaskFactory;
			paintLabel(g, verticalOffset, fontMetrics, circleBitmapMaskFactory_1 == null ? 0 : circleBitmapMaskFactory_1.getMask(circleLevel).getWidth(), i);
		}
	}

	private void paintLabel(Graphics graphics, int verticalOffset, FontMetrics fontMetrics, int circleSize, int cellIndex) {
		// Each label is measured once and cached, and centring shifts it left by half its width;
		// LabelPaintUtils reports whether it was placed.
		if (labelPainted[cellIndex]) return;

   		int x = cellCenterPixelX[cellIndex];
		if (x == Integer.MIN_VALUE) return;
   		int y = cellCenterPixelY[cellIndex];
		if (y == Integer.MIN_VALUE) return;

  		if (labelWidths[cellIndex] == -1) {
  			Rectangle bounds = fontMetrics.getStringBounds(labels[cellIndex], graphics).getBounds();
  			labelWidths[cellIndex] = bounds.width;
   			labelHeights[cellIndex] = bounds.height;
   		}

		if (centerLabels) {
			x -= labelWidths[cellIndex]/2;
		}

		labelPainted[cellIndex] = LabelPaintUtils.paint(graphics, x, y, verticalOffset, circleSize, declutterer, fontMetrics, labels[cellIndex], labelWidths[cellIndex], labelHeights[cellIndex], PredefinedColor.TEXT.getColor());
	}

    private void paintContourLinesWithLabels(Graphics2D g) {
        // Contours and their labels are drawn into the cleared temporary image, which is then
        // drawn over the map as a whole.
        this.temporaryImage.validate(bitmapWidth, bitmapHeight, null);
        BufferedImage image = (BufferedImage)this.temporaryImage.getImage();
        image.setAccelerationPriority(0.0f);
        int[] pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        Graphics2D graphics = image.createGraphics();
        try{
			graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
			graphics.clearRect(0, 0, this.bitmapWidth, this.bitmapHeight);
             paintContourLines(graphics);
             if (this.contourLabels != null) paintContourLabels(graphics, pixels);
        }
        finally {
        	graphics.dispose();
        }
        g.drawImage(image, 0, 0, this);
	}

	private void paintContourLines(Graphics2D graphics) {
		// Buffers are sized for every contour before any is painted.
		final GeoMultiPoint[] contours = this.getContours();
		final ShapePainter shapePainter = this.shapePainter;
		for(GeoMultiPoint geoMultiPoint: contours){
			shapePainter.ensureBufferCapacity(geoMultiPoint);
		}
		shapePainter.resetColor();
		int color = this.contourColor.getRGB();
		for(GeoMultiPoint geoMultiPoint: contours){
			shapePainter.paintShape(graphics, null, this, geoMultiPoint, ShapeType.LINE, color, 0, null, 10, 0, 1);
		}
	}

	private void paintContourLabels(Graphics2D graphics, int[] pixels) {
		// Labels are painted on a solid background, which afterwards becomes transparent, so each
		// contour line shows a gap under its label; any other pixel of exactly that color turns
		// transparent too.
		int backGroundColor = PredefinedColor.TEXT_BACKGROUND.getColor().getRGB();
		final GeoMultiPoint[] contours = this.getContours();
		final ShapePainter shapePainter = this.shapePainter;
		for(GeoMultiPoint geoMultiPoint: contours){
			shapePainter.ensureBufferCapacity(geoMultiPoint);
		}
        shapePainter.resetColor();
 		String[] labels = this.contourLabels;
		int color = this.contourColor.getRGB();
        for (int j = contours.length-1 ; j >= 0; j--) {
			if (labels[j] == null) continue;
			shapePainter.paintLabel(graphics, pixels, contours[j], labels[j], backGroundColor, color, -1);
		}

		for (int l = 0; l < pixels.length; l++) {
			// make the label background transparent
			if (pixels[l] == backGroundColor) pixels[l] = 0x00000000;
		}
	}


	@Override
	public void setDeclutterer(Declutterer declutterer) {
		this.declutterer = declutterer;
	}

	public static boolean containsRectangularGrid(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.geometry != null && coverageLayer.geometry.getType().isRectangularGrid()) return true;
		}
		return false;
	}

	public static boolean containsPolygons(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.geometry != null && coverageLayer.geometry.getType().hasPolygons()) return true;
		}
		return false;
	}

	/**
	 * Line geometries whose first cell has a valid x also count as points.
	 */
	public static boolean containsPoints(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.geometry == null) continue;
			if (coverageLayer.geometry.getType().hasPoints()) return true;
			// Lines with point coordinates count as points
			if (coverageLayer.geometry.getType().hasLines() && coverageLayer.geometry.size() > 0 && !Double.isNaN(coverageLayer.geometry.getX(0))) return true;
		}
		return false;
	}

	public static boolean containsProfile(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.geometry != null && coverageLayer.geometry.getType() == GeometryType.PROFILE) return true;
			}
		return false;
	}

    public static GeoPoint getGeoPoint(CoverageLayer[] coverageLayers, int xPix, int yPix) {
		// Searches layers from last to first and returns the first cell found, with the pixel
		// elevation added to its z.
		for (int i = coverageLayers.length - 1; i >= 0; i--) {
			CoverageLayer layer = coverageLayers[i];
			int cellIndex = layer.getCellIndexAtXY(xPix, yPix);
			if (cellIndex == -1) continue;
			Geometry geometry = layer.geometry;
			if(layer.isQuadtreeSubgridVelocitiesLayer) {
				geometry = layer.quadtreeGeometry;
			}

			if(geometry != null) return geometry.getGeoDatum().createXYZ(geometry.getX(cellIndex), geometry.getY(cellIndex), geometry.getZ(cellIndex) + layer.getPixelZ(xPix, yPix));
		}
		return null;
	}

	public static void clear(CoverageLayer[] coverageLayers) {
		for(CoverageLayer layer: coverageLayers) {
			layer.clear();
		}
	}

	public static void clearCoverages(CoverageLayer[] coverageLayers) {
		for(CoverageLayer layer: coverageLayers) {
			layer.clearCoverage();
		}
	}

	public static void setClassBreaks(CoverageLayer[] coverageLayers, ClassBreaks classBreaks) {
		for(CoverageLayer layer: coverageLayers) {
			layer.setClassBreaks(classBreaks);
		}
	}


	public GeoMultiPoint[] getContours() {
        // Contours are cached until a new coverage is set; an interrupted read returns none
        // without caching, and results are converted to WGS 84.
        if (coverage == null && uCoverage== null) return GeoMultiPoint.clasz.emptyArray();
		if (contours != null) return contours;
		if (contourValues == null) return GeoMultiPoint.clasz.emptyArray();
		if (valueBufferDirty) readCoverages();
		if (valueBufferDirty) return GeoMultiPoint.clasz.emptyArray();
		updateContourValueBuffer();
		double[] levels = new double[contourValues.length];
  		boolean hasNaN = DoubleArrayUtils.containsNaN(contourValueBuffer);
		for (int i = 0; i < contourValues.length; i++) {
			double contourValue = contourValues[i];
		   	// avoid a zero level when the values contain NaN
 		   	if (hasNaN && contourValue == 0.0) contourValue = Double.MIN_NORMAL;
			levels[i] = contourValue;
		}
		GeoMultiPoint[] contours = ContourLib.createContours(geometry, contourValueBuffer, levels);
		for (int i = 0; i < contours.length; i++) {
			contours[i] = contours[i].convert(GeoDatum.WGS_1984);
		}
		this.contours = contours;
		return contours;
	}

	private void updateContourValueBuffer() {
		// Exactly one of coverage and uCoverage must be set; u/v layers contour the speed.
		assert (this.coverage != null) ^ (this.uCoverage != null);
		double[] values = this.contourValueBuffer;

		if (this.contourValueBuffer.length != geometry.size()) {
			values = new double[geometry.size()];
			this.contourValueBuffer = values;
		}

		if (coverage != null) {
			float[] sourceValues = this.valueBuffer; // optimize cache field
			for (int i = 0, size=geometry.size(); i < size; i++) {  // assign value
				values[i] = sourceValues[i];
			}
			return;
		}
		float[] uValues = this.uBuffer; // optimize cache field
		float[] vValues = this.vBuffer;
		for (int i = 0, size=geometry.size(); i < size; i++) {  // calculate length
			float u = uValues[i];
			float v = vValues[i];
			values[i] = Math.sqrt(u*u + v*v);
		}
	}

	@Override
	public boolean isTemporaryImageRequired() {
        return true;
	}

	@Override
	public void setTemporaryImage(ImageCache cache) {
		this.temporaryImage = cache;
	}

	public int getTransparency() {
		// Circles need full translucency; otherwise the class breaks' transparency when not
		// opaque, else bitmask.
		if (hasCircles()) return Transparency.TRANSLUCENT;
		if (classBreaks != null &&classBreaks.getTransparency() != Transparency.OPAQUE)  {
			return classBreaks.getTransparency();
		}
		return Transparency.BITMASK;
	}

	private boolean hasCircles() {
		// True for layers without arrows whose geometry lacks polygons fully or partly.
		return !hasArrows && anyPolygonMissing;
	}

	public void setContourColor(Color contourColor) {
		this.contourColor = contourColor;
	}

	public void setContourLabels(String[] contourLabels) {
		this.contourLabels = contourLabels;
	}

	public void setContourValues(float[] contourValues) {
        this.contourValues = contourValues;
	}

	public static GeoMultiPoint[] getContours(CoverageLayer[] coverageLayers){
		GeoMultiPoint[][] contours = new GeoMultiPoint[coverageLayers.length][];
		for (int i = 0; i < coverageLayers.length; i++) {
			contours[i] = coverageLayers[i].getContours();
		}
		return GeoMultiPoint.clasz.join(contours);
	}

	public static float[] getContourValues(CoverageLayer coverageLayers[]){
		// A layer with contours contributes all its contour values, others none.
		float[][] contours = new float[coverageLayers.length][];
		for (int i = 0; i < coverageLayers.length; i++) {
			contours[i] = coverageLayers[i].getContours().length == 0 ? Clasz.floats.emptyArray() : coverageLayers[i].contourValues;
		}
		return FloatArrayUtils.join(contours);
	}

	public static boolean isContourAvailable(CoverageLayer coverageLayers[]) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.contourValues != null) return true;
		}
		return false;
	}

	public static boolean isGridGeometryAvailable(CoverageLayer coverageLayers[]) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			Geometry geometry = coverageLayer.geometry;
			if (geometry != null && geometry.getType().isGrid()) return true;
		}
		return false;
	}

	public static GeoMultiPoints getGridLines(CoverageLayer coverageLayers[]) {
		// Grid lines of all grid layers joined; other layers contribute none.
		GeoMultiPoint[][] array = Clasz.get(GeoMultiPoint[].class).newArrayFromMapped(coverageLayers, coverageLayer -> {
			Geometry geometry = coverageLayer.geometry;
			if (geometry == null) return null;
			if (!geometry.getType().isGrid()) return null;
			return GeometryUtils.getGridLines(geometry, GeoDatum.WGS_1984).toArray();
		});
		return new GeoMultiPoints(GeoDatum.WGS_1984, GeoMultiPoint.clasz.join(array));
	}

	public static GeoMultiPoints getGridCellPolygons(CoverageLayer[] coverageLayers) {
		GeoMultiPoint[][] array = Clasz.get(GeoMultiPoint[].class).newArrayFromMapped(coverageLayers, coverageLayer -> {
			Geometry geometry = coverageLayer.geometry;
			if (geometry == null) return null;
			if (!geometry.getType().isGrid()) return null;
			return GeometryUtils.getPolygons(geometry, GeoDatum.WGS_1984).toArray();
		});
		return new GeoMultiPoints(GeoDatum.WGS_1984, GeoMultiPoint.clasz.join(array));
	}

	@Override
	public CoverageLayer clone() {
		CoverageLayer coverageLayer = new CoverageLayer();
		coverageLayer.classBreaks = this.classBreaks;
		coverageLayer.markerName = this.markerName;
		coverageLayer.arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;
		coverageLayer.circleBorderSize = this.circleBorderSize;
		coverageLayer.circleBorderColor = this.circleBorderColor;
		coverageLayer.flipArrow = this.flipArrow;
		coverageLayer.arrowOverlap = this.arrowOverlap;
		coverageLayer.multipleArrowsPerValue = this.multipleArrowsPerValue;
		coverageLayer.arrowMinimumPixelDistanceBetweenTwoCellCenters = this.arrowMinimumPixelDistanceBetweenTwoCellCenters;
		coverageLayer.loader = this.loader;
		coverageLayer.loadedCoverage = this.loadedCoverage;
		if(this.coverage != null) {
			coverageLayer.setCoverage(this.coverage);
		}
		coverageLayer.isQuadtreeWaterLevelsLayer = this.isQuadtreeWaterLevelsLayer;
		coverageLayer.isQuadtreeSubgridVelocitiesLayer = this.isQuadtreeSubgridVelocitiesLayer;
		coverageLayer.setVisible(this.isVisible());
		return coverageLayer;
	}

	@Override
	public long getMemorySize() {
		return CoverageLayer.clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(coverage)
				+ MemorySizeUtils.sizeOf(directionCoverage)
				+ MemorySizeUtils.sizeOf(uCoverage)
				+ MemorySizeUtils.sizeOf(vCoverage)
				+ MemorySizeUtils.sizeOf(pixelToCellIndexMap)
				+ MemorySizeUtils.sizeOf(arrowVisible)
				+ MemorySizeUtils.sizeOf(labels)
				+ MemorySizeUtils.sizeOf(uniqueCircleSizes)
				+ MemorySizeUtils.sizeOf(circleIndices)
				+ MemorySizeUtils.sizeOf(contours)
				+ MemorySizeUtils.sizeOf(contourValueBuffer)
				+ MemorySizeUtils.sizeOf(contourValues)
				+ MemorySizeUtils.sizeOf(contourLabels)
				+ MemorySizeUtils.sizeOf(valueBuffer)
				+ MemorySizeUtils.sizeOf(directionBuffer)
				+ MemorySizeUtils.sizeOf(uBuffer)
				+ MemorySizeUtils.sizeOf(vBuffer)
				+ MemorySizeUtils.sizeOf(pixelZBuffer)
				+ MemorySizeUtils.sizeOf(quadtreeWaterLevelBuffer)
				+ MemorySizeUtils.sizeOf(pixelWaterLevelBuffer)
				+ MemorySizeUtils.sizeOf(pixelUBuffer)
				+ MemorySizeUtils.sizeOf(pixelVBuffer)
				+ MemorySizeUtils.sizeOf(pixelQuBuffer)
				+ MemorySizeUtils.sizeOf(pixelQvBuffer)
				+ MemorySizeUtils.sizeOf(pixelAuBuffer)
				+ MemorySizeUtils.sizeOf(pixelAvBuffer)
				+ MemorySizeUtils.sizeOf(pixelIsWetBuffer)
				+ MemorySizeUtils.sizeOf(contourValueBuffer)
				+ MemorySizeUtils.sizeOf(cellCenterLat)
				+ MemorySizeUtils.sizeOf(cellCenterLong)
				+ MemorySizeUtils.sizeOf(cellLowerLeftLat)
				+ MemorySizeUtils.sizeOf(cellLowerLeftLong)
				+ MemorySizeUtils.sizeOf(cellUpperRightLat)
				+ MemorySizeUtils.sizeOf(cellUpperRightLong)
				+ MemorySizeUtils.sizeOf(cellCenterPixelX)
				+ MemorySizeUtils.sizeOf(cellCenterPixelY)
				+ MemorySizeUtils.sizeOf(labelWidths)
				+ MemorySizeUtils.sizeOf(labelHeights)
				+ MemorySizeUtils.sizeOf(labelPainted)
				+ MemorySizeUtils.sizeOf(highlightedCellIndices);
	}

	@Override
	public boolean readPixelZValues(float[] pixelZValues) {
		if (loadedCoverage != null) {
			setCoverage(loadedCoverage);
			loadedCoverage = null;
		}
		if (geometry == null) {
			Arrays.fill(pixelZValues, Float.NaN);
			return false;
		}
		if (valueBufferDirty) readCoveragesInterruptible();

		if (valueBufferDirty) {
			Arrays.fill(pixelZValues, Float.NaN);
			return false;
		}

		if (coverage == null) {
			Arrays.fill(pixelZValues, Float.NaN);
			return false;
		}

		// The temporary image here is the one lent by the calling layer in validatePixelZs, used
		// to build this layer's map.
		this.temporaryImage.validate(bitmapWidth, bitmapHeight, null);
        BufferedImage image = (BufferedImage)this.temporaryImage.getImage();
        image.setAccelerationPriority(0.0f);
        int[] pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();

		assert geometry != null;
		validatePixelToCellIndexMap(image, pixels);

		float[] z = this.valueBuffer;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		final int layerIndex = this.pixelMapLayerIndex;

        int cellIndex_;
		// The image buffer has the view size, the same as the map and pixelZValues.
		for (int index = 0; index < pixels.length; index++) {
			cellIndex_ = pixelToCellIndexMap[index];
			pixelZValues[index] = (cellIndex_>>> CELL_INDEX_BIT_COUNT) == layerIndex ? z[cellIndex_ & CELL_INDEX_MASK]
					 : Float.NaN;
		}

		return true;
	}

	@Override
	public boolean readQuadtreeWaterLevelValues(float[] z) {
		if(!this.isQuadtreeWaterLevelsLayer) {
  			throw new IllegalStateException("CoverageLayer.readQuadtreeWaterLevelValues should only be called for QuadtreeWaterLevelsLayers.");
		}
		if (this.loadedCoverage != null) {
			setCoverage(loadedCoverage);
			loadedCoverage = null;
		}
		if (this.geometry == null) {
			Arrays.fill(z, Float.NaN);
			return false;
		}

		if (valueBufferDirty) readCoveragesInterruptible();
		if (valueBufferDirty) {
			Arrays.fill(z, Float.NaN);
			return false;
		}

		if(this.coverage == null) {
			Arrays.fill(z, Float.NaN);
			return false;
		}

		FloatArrayUtils.copy(this.valueBuffer, z);
		return true;
	}


	private void validatePixelUVBuffer() {
		// Requires the subgrid role and the local datum.
		if (!isQuadtreeSubgridVelocitiesLayer) {
  			throw new IllegalStateException("CoverageLayer.validatePixelUVBuffer should only be called for QuadtreeSubgridVelocitiesLayers.");
		}
		if (!localDatumVisible){
			return;
		}
		if (!pixelUVBufferDirty) return;

		// All per-pixel buffers are reallocated together when the view size changes;
		// QuadtreeSubgridUtils then combines elevations, water levels, flow links, cell values and
		// pixel extents into per-pixel u and v.
		if(pixelUBuffer.length!=pixelCount) {
            pixelUBuffer = new float[pixelCount];
            pixelVBuffer = new float[pixelCount];
            pixelQuBuffer = new float[pixelCount];
            pixelQvBuffer = new float[pixelCount];
            pixelAuBuffer = new float[pixelCount];
            pixelAvBuffer = new float[pixelCount];
            pixelWaterLevelBuffer = new float[pixelCount];
            pixelIsWetBuffer = new boolean[pixelCount];
		}

		// determine the velocities per screen pixel
		QuadtreeSubgridUtils.determineSubgridVelocities(pixelZBuffer, quadtreeWaterLevelBuffer, dxPixel, dyPixel, flowLinkIndices,
				valueBuffer, quadtreeCellPixelExtents, bitmapWidth, bitmapHeight, pixelWaterLevelBuffer, pixelIsWetBuffer,
				pixelQuBuffer, pixelQvBuffer, pixelAuBuffer, pixelAvBuffer,
				pixelUBuffer/*out*/, pixelVBuffer/*out*/);
		pixelUVBufferDirty = false;
	}

	public static FloatRange getPlottedValueRange(CoverageLayer[] layers) {
		// Merges the plotted ranges of the layers while ignoring NaN bounds; EMPTY when no layer
		// drew anything.
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;

		for (CoverageLayer coverageLayer : layers) {
			min = MathUtils.minSkipNaN(min, coverageLayer.plottedMinValue);
			max = MathUtils.maxSkipNaN(max, coverageLayer.plottedMaxValue);
		}

		if (min == Float.POSITIVE_INFINITY) return FloatRange.EMPTY;
		return new FloatRange(min, max);

	}

	@Override
	public boolean isPixelMapRequired() {
		return !localDatumReferenceLayer && classBreaks != null;
	}

	@Override
	public boolean isPixelMapDirty() {
		if (loadedCoverage != null) {
			setCoverage(loadedCoverage);
			loadedCoverage = null;
		}
		if(this.coverage == null && this.uCoverage == null) {
			return this.pixelMapLayerIndex > 1 && this.pixelsToCellIndexFilled;
		}
		return pixelsToCellIndexMapDirty || !pixelsToCellIndexFilled;
	}

	@Override
	public void updatePixelMap(int[] pixelToCellIndexMap, int layerIndex) {
		Arguments.require.inRange(1, MAX_LAYER_INDEX, layerIndex);
		assert isPixelMapRequired();
		pixelsToCellIndexFilled = false;

		if(this.coverage == null && this.uCoverage == null) return;
		if (this.valueBufferDirty) readCoveragesInterruptible();
		if (this.valueBufferDirty) return;

		assert this.bitmapHeight*this.bitmapWidth == pixelToCellIndexMap.length;
		this.pixelToCellIndexMap = pixelToCellIndexMap;
		this.pixelMapLayerIndex = layerIndex;

		if(this.coverage == null && this.uCoverage == null) return;

        temporaryImage.validate(bitmapWidth, bitmapHeight, null);
        BufferedImage image = (BufferedImage) this.temporaryImage.getImage();
        image.setAccelerationPriority(0.0f);
        final int[] paintPixelIndexMap = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        // Forces validatePixelToCellIndexMap to rebuild even if the previous map was current.
        pixelsToCellIndexMapDirty = true;
        pixelsToCellIndexFilled = true;
    	validatePixelToCellIndexMap(image, paintPixelIndexMap);
	}

	@Override
	public boolean isBridgeSinglePixelGapsRequired() {
		Geometry geometry = this.geometry;
		if (geometry == null) return false;
		GeometryType geometryType = geometry.getType();
		if (geometryType.isRectangularGrid()) return false;
		return geometryType.hasPolygons();
	}

	public void setStatic(boolean staticLayer) {
		this.staticLayer = staticLayer;
	}

	@Override
	public boolean isStatic() {
		return this.staticLayer;
	}
}
