/*
 * Draws a coverage (values on a rectangular grid, on polygons or at points) as an OpenMap layer.
 * It maps every screen pixel to a cell index and colors pixels from that cell's value through the
 * class breaks, then draws circles at point cells and arrows for direction or u/v vector
 * coverages. The setters and projectionChanged only store data and raise dirty flags.
 * paint(Graphics2D, boolean, boolean) rebuilds, in a fixed order, the pixel-to-cell map, the cell
 * center pixels, the arrow declutter set and the image, and copies the painted extent to the
 * screen. The same map and buffers serve the tooltip, cell lookup, chainage, value range, contour
 * and shapefile export methods. Static helpers apply these to arrays of layers.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.WritableByteChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeListener;

import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.lib.contour.ContourLib;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import java.util.function.Function;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

/**
 * Caches are plain fields that painting and the query methods both read, so a query sees whatever
 * the last paint built. The pixel map, the value buffers and the center arrays are all indexed by
 * the geometry's cell index.
 */
public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapeLayer, ClassBreaksLayer, LegendLayer, Selectable, QuadtreeWaterLevelsLayer {
	/**
	 * Opaque black as an ARGB int, the default arrow color over polygon geometries.
	 */
	private static final int BLACK_RGB = Color.BLACK.getRGB();

	// buffered bitmap:
	private BufferedImage image = null;
	/**
	 * Backing array of the image's raster (from DataBufferInt.getData), so ARGB values written
	 * here change the image directly. It also serves as scratch space while cell polygons are
	 * painted and while arrows are decluttered.
	 */
	private int[] pixels = null;
	/**
	 * One entry per bitmap pixel in row-major order (y * bitmapWidth + x), holding the cell index
	 * or 0x00FFFFFF when the pixel shows no cell.
	 */
	private int[] pixelToCellIndexMap = null;
	private LayerGroup layerGroup = null;

	// References to other objects and display settings:
	protected String markerName = null; // name of the layer independent of a file name
	private ClassBreaks classBreaks = null;
	private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null;
	private boolean flipArrow = true;
	private boolean arrowOverlap = false;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	/**
	 * Per cell, true when decluttering accepted its center for an arrow; only read while the
	 * minimum pixel distance is above zero.
	 */
	private boolean[] arrowVisible = null;
	private boolean arrowDeclutterCellCenterPixelsDirty = true;
	/**
	 * Circle mask sized by the minimum pixel distance; it is set to null when that distance
	 * changes and rebuilt on the next declutter pass.
	 */
	private BitmapMask arrowDeclutterCircleMask = null;
	private boolean multipleArrowsPerValue = true;
	private CircleBitmapMaskFactory circleBitmapMaskFactory = null;
	private Color arrowColor = null;

	// Flags that indicate whether the image and or pixelToCellIndex map is dirty and needs updating: 
	private boolean imageDirty = true;
	/**
	 * While true, getCellIndexAtXY and getCellsWithChainageAtLine report no cell and isDirty
	 * returns true.
	 */
	private boolean pixelsToCellIndexMapDirty = true;

	// Flag that indicates if the values in "valueBuffer" have to be read again from the coverages.
	private boolean valueBufferDirty = true;

	// The coverage with the values and the optional coverages for direction and vector components.
	private Coverage coverage = null;
	private Coverage directionCoverage = null;
	private Coverage uCoverage = null;
	private Coverage vCoverage = null;

	// The geometry and a couple of derived and cached properties.
	private Geometry geometry = null;
	/**
	 * When set, the rectangle mapping clamps rows and columns into the grid instead of leaving
	 * pixels unmapped, and it splits blocks whose corners span more than 10 rows or columns.
	 */
	private boolean aroundTheWorld = false;
	/**
	 * Zero for non-grid geometries; otherwise they are taken from the geometry and give the
	 * row-major cell index cols * row + col.
	 */
	private int rows = 0;
	private int cols = 0;

	// The size of the bitmap and the extent of the painted part:
	private int bitmapHeight = 0;
	private int bitmapWidth = 0;
	/**
	 * Bounds of the bitmap part copied to the screen. A minPixelX of Integer.MAX_VALUE means
	 * nothing is drawn.
	 */
	private int minPixelX = Integer.MAX_VALUE;
	private int maxPixelX = Integer.MIN_VALUE;
	private int minPixelY = Integer.MAX_VALUE;
	private int maxPixelY = Integer.MIN_VALUE;

	// some resused fields for putting lat/long to X/Y in the geometry their datum and back: 
	private EditableGeoPoint tempGeoPoint = null;
	/**
	 * Block corners in the geometry's datum, created again whenever the geometry changes. The ur
	 * and lr points of one block become the ul and ll points of the next aligned block.
	 */
	private EditableGeoPoint ulGeoPoint = null;
	private EditableGeoPoint urGeoPoint = null;
	private EditableGeoPoint llGeoPoint = null;
	private EditableGeoPoint lrGeoPoint = null;

	// dirty flag and LatLonPoints for reusing the corner points of adjacent rectangles:
	private boolean geoPointsDirty = true;
	/**
	 * Reused outputs for the inverse projection of block corners, so no points are allocated per
	 * block.
	 */
	private LatLonPoint ul = new LatLonPoint();
	private LatLonPoint ur = new LatLonPoint();
	private LatLonPoint ll = new LatLonPoint();
	private LatLonPoint lr = new LatLonPoint();

	// The data in the grid: 
	private float[] valueBuffer = null;
	/**
	 * One float per cell, filled by readCoverages and set to NaN after a failed read; only the
	 * buffers for the coverages currently set are allocated.
	 */
	private float[] directionBuffer = null;
	private float[] uBuffer = null;
	private float[] vBuffer = null;

	// additional fields:
	private boolean hasArrows = false;
	/**
	 * True when some cells must be drawn at their center because they have no polygon; every
	 * non-polygon geometry counts.
	 */
	private boolean anyPolgyonMissing = false;
	/**
	 * Cleared at the start of each map rebuild and set once any pixel maps to a cell.
	 */
	private boolean anyCellInsideMapExtent = false;
	private ChangeListener pixelToCellIndexMapChangeListener = null;

	/**
	 * Fully transparent black; unmapped pixels get it, and so does the whole base of non-polygon
	 * images.
	 */
	private static final int TRANSPARANT_ARGB = 0;

	// projection values:
	private int pixelCount = 0;
	/**
	 * Cell centers in lat/long as floats, NaN where the geometry has no center.
	 */
	private float[] cellCenterLat = null;
	private float[] cellCenterLong = null;
	private boolean cellCenterLatLongDirty = true;
	private boolean cellCenterXYDirty = true;
	/**
	 * Screen pixel of each cell center, or Integer.MIN_VALUE when the center is not projectable or
	 * lies off the bitmap.
	 */
	private int[] cellCenterPixelX = null;
	private int[] cellCenterPixelY = null;
	private Projection projection = null;
	private ProjectionAccelerator projectionAccelerator = null;
	private ShapePainter shapePainter = null;
	/**
	 * Entry i is new Color(i): cell index i packed into the RGB bits with full alpha, so painting
	 * a polygon with it writes the index into the bitmap.
	 */
	private Color[] pseudoColors = new Color[0];

	// special painting per cell 
	private int[] highlightedCellIndices = null;

	// some flags:
	private boolean showInLeged = false;
	private boolean toolTipVisible = false;

	/**
	 * Special fast updating method for Rectangular grid to convert pixel to cell index.
	 */
	private void updatePixelToRectangleCellIndexMap() {
		// Process the bitmap in blocks of step x step pixels.
		final int step = 20;
		final int bitmapWidth = this.projection.getWidth();
		final int bitmapHeight = this.projection.getHeight();

		// Walks the bitmap in blocks of at most step by step pixels, row band by row band and left
		// to right. For a 1050-pixel-wide bitmap the last block of each band is 10 wide. Every
		// block after the first in a band passes alignedRightToPrevious, so it can take over the
		// right-hand corners of the block before it.
		for (int i = 0; i < bitmapHeight; i += step) {
			final int height = bitmapHeight - i > step ? step : bitmapHeight - i;
			for (int j = 0; j < bitmapWidth; j += step) {
				final int width = bitmapWidth - j > step ? step : bitmapWidth - j;
				updatePixelToRectangleCellIndexMap(j, i, width, height, j > 0);
			}
		}
	}

	/**
	 * Maps one block by inverse-projecting its four corner pixels and turning ul, ur and ll into
	 * fractional grid columns and rows. Every pixel in between is then interpolated linearly, so
	 * only the corners pay the projection and datum cost. The block is treated as the
	 * parallelogram spanned by ul→ur and ul→ll; lr takes part only in the around-the-world span
	 * check. Blocks that cannot be mapped as a whole are split into quadrants recursively.
	 */
	private void updatePixelToRectangleCellIndexMap(final int firstPixelX, final int firstPixelY, final int width, final int height, final boolean alignedRightToPrevious) {
		if (width == 0 || height == 0) return;

		assert coverage != null || uCoverage != null;

		final Geometry geometry = this.geometry;

		// A null result means that corner pixel has no lat/long in the current projection, for
		// example beyond the edge of the globe.
		final LatLonPoint ul = this.projectionAccelerator.inverse(firstPixelX, firstPixelY, this.ul);
		final LatLonPoint ur = this.projectionAccelerator.inverse(firstPixelX + width, firstPixelY, this.ur);
		final LatLonPoint ll = this.projectionAccelerator.inverse(firstPixelX, firstPixelY + height, this.ll);
		final LatLonPoint lr = this.projectionAccelerator.inverse(firstPixelX + width, firstPixelY + height, this.lr);

		// one or more corners could not be converted back to lat/long
		if (ul == null || ur == null || ll == null || lr == null) {
			// A block of width 2 or less with any failing corner is filled as unmapped instead of
			// being split again; this ends the recursion.
			if (ul == null && ur == null && ll == null && lr == null || width <= 2) {
				// The entire rectangle is invisible, or too small to split further.
				fillPixelToRectangleCellIndexMap(firstPixelX, firstPixelY, width, height, 0x00FFFFFF);
			} else {
				// part of the rectangle is visible: try quadrant wise:
				updateEveryQuadrantPixelToRectangleCellIndexMap(firstPixelX, firstPixelY, width, height);
			}
			return;
		}

		// If a parallellogram can be reused from a previous rectangle, setting it up for reuse, else invalidating it:
		if (alignedRightToPrevious && !this.geoPointsDirty) {
			this.ulGeoPoint.copyFrom(this.urGeoPoint);
			this.llGeoPoint.copyFrom(this.lrGeoPoint);
		} else {
			this.ulGeoPoint.setLatLongZ(ul.getLatitude(), ul.getLongitude(), 0.0);
			this.llGeoPoint.setLatLongZ(ll.getLatitude(), ll.getLongitude(), 0.0);
		}
		this.urGeoPoint.setLatLongZ(ur.getLatitude(), ur.getLongitude(), 0.0);
		this.lrGeoPoint.setLatLongZ(lr.getLatitude(), lr.getLongitude(), 0.0);
		// Lets the next block to the right reuse ur and lr.
		this.geoPointsDirty = false;

		// Get the edges of the projected cell pixels as double values:
		final double ulCol = geometry.getCol(this.ulGeoPoint.getX());
		final double ulRow = geometry.getRow(this.ulGeoPoint.getY());
		final double urCol = geometry.getCol(this.urGeoPoint.getX());
		final double urRow = geometry.getRow(this.urGeoPoint.getY());
		final double llCol = geometry.getCol(this.llGeoPoint.getX());
		final double llRow = geometry.getRow(this.llGeoPoint.getY());
		// A corner without a column or row maps the block to no cell.
		if (Double.isNaN(ulCol + ulRow + urCol + urRow + llCol + llRow)) {
			fillPixelToRectangleCellIndexMap(firstPixelX, firstPixelY, width, height, 0x00FFFFFF);
			return;
		}

		int cols = this.cols;
		int rows = this.rows;

		final int bitmapWidth = this.bitmapWidth;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;

		if (this.aroundTheWorld) {
			final double lrCol = geometry.getCol(this.lrGeoPoint.getX());
			final double lrRow = geometry.getRow(this.lrGeoPoint.getY());

			final double minRow = min(ulRow, urRow, llRow, lrRow);
			final double minCol = min(ulCol, urCol, llCol, lrCol);
			final double maxRow = max(ulRow, urRow, llRow, lrRow);
			final double maxCol = max(ulCol, urCol, llCol, lrCol);

			// For example, a block whose corners fall in columns 2 and 358 of a wrapping grid
			// spans 356 columns, so it is split. A 1 by 1 block cannot be split and is clamped
			// below instead.
			if (maxRow - minRow > 10 || maxCol - minCol > 10) {
				if (width > 1 || height > 1) {
					updateEveryQuadrantPixelToRectangleCellIndexMap(firstPixelX, firstPixelY, width, height);
					return;
				}
			}
		}

		// Grid steps per screen pixel along the block's x and y edges. For example, ulCol 3.0,
		// urCol 5.0 and width 20 give colsPerPixelX 0.1. rowsPerPixelX and colsPerPixelY are
		// nonzero when the grid is rotated relative to the screen.
		final double colsPerPixelX = (urCol - ulCol) / width;
		final double rowsPerPixelX = (urRow - ulRow) / width;
		final double rowsPerPixelY = (llRow - ulRow) / height;
		final double colsPerPixelY = (llCol - ulCol) / height;

		// Map index of the block's top-left pixel.
		int i = firstPixelY * bitmapWidth + firstPixelX;

		boolean anyCellInsideMapExtent = false;

		// Now fill the pixels with the correct cell index.
		for (int pixelY = 0; pixelY < height; pixelY++) {
			for (int pixelX = 0; pixelX < width; pixelX++) {
				// Pixel (7, 0) with the example steps gives colBroken 3.0 + 0.1 * 7 = 3.7, which
				// becomes column 3.
				final double rowBroken = ulRow + rowsPerPixelY * pixelY + rowsPerPixelX * pixelX;
				final double colBroken = ulCol + colsPerPixelX * pixelX + colsPerPixelY * pixelY;
				int row = (int) rowBroken;
				// The int cast truncates toward zero, so the outside test below checks the
				// unrounded values for negatives: -0.4 would otherwise become column 0.
				int col = (int) colBroken;

				if (this.aroundTheWorld) {
					if (row < 0) row = 0;
					if (col < 0) col = 0;
					if (row >= rows) row = rows - 1;
					if (col >= cols) col = cols - 1;
				} else if (colBroken < 0 || rowBroken < 0 || col >= cols || row >= rows) {
					pixelToCellIndexMap[i++] = 0x00FFFFFF; // pixel outside the grid
					continue;
				}

				// Row-major cell index: in a grid of 100 columns, row 2 and column 7 give 207.
				pixelToCellIndexMap[i++] = cols * row + col;
				anyCellInsideMapExtent = true;
			}
			// Returns to the block's left column one bitmap row down.
			i -= width;
			i += bitmapWidth;
		}

		// OR-ed because the field is cleared once per rebuild and gathers results from every
		// block.
		this.anyCellInsideMapExtent |= anyCellInsideMapExtent;
	}

	/**
	 * Smallest of four values, used for the corner span of a block.
	 */
	private static double min(double a, double b, double c, double d) {
		final double e = a < b ? a : b;
		final double f = c < d ? c : d;
		return e < f ? e : f;
	}

	private static double max(double a, double b, double c, double d) {
		final double e = a > b ? a : b;
		final double f = c > d ? c : d;
		return e > f ? e : f;
	}

	/**
	 * Writes one value into every pixel of the block, using the same row stepping as the mapping
	 * loop.
	 */
	private void fillPixelToRectangleCellIndexMap(int firstPixelX, int firstPixelY, int width, int height, int value) {
		int i = firstPixelY * bitmapWidth + firstPixelX;
		for (int pixelY = 0; pixelY < height; pixelY++) {
			for (int pixelX = 0; pixelX < width; pixelX++) {
				pixelToCellIndexMap[i++] = value;
			}
			i -= width;
			i += bitmapWidth;
		}
	}

	/**
	 * Splits the block into quadrants; odd sizes give the extra pixel to the right and bottom.
	 * Width 5 and height 3 give quadrants of 2x1, 3x1, 2x2 and 3x2. For width 1, aWidth is 0, so
	 * the two left calls return at once.
	 */
	private void updateEveryQuadrantPixelToRectangleCellIndexMap(int firstPixelX, int firstPixelY, int width, int height) {
		int aWidth = width / 2;
		int aHeight = height / 2;
		int bWidth = width - aWidth;
		int bHeight = height - aHeight;

		updatePixelToRectangleCellIndexMap(firstPixelX, firstPixelY, aWidth, aHeight, false);
		// The right quadrants pass true so they can reuse the right corners left by the quadrant
		// to their left.
		updatePixelToRectangleCellIndexMap(firstPixelX + aWidth, firstPixelY, bWidth, aHeight, true);
		updatePixelToRectangleCellIndexMap(firstPixelX, firstPixelY + aHeight, aWidth, bHeight, false);
		updatePixelToRectangleCellIndexMap(firstPixelX + aWidth, firstPixelY + aHeight, bWidth, bHeight, true);

		// the reused geo points no longer match the next rectangle, invalidate them.
		this.geoPointsDirty = true;
	}

	/**
	 * Paints every cell polygon in its pseudo color into the image, then reads the low 24 bits of
	 * each pixel back as the cell index; the background 0x00FFFFFF becomes the no-cell marker. The
	 * image is overwritten later by validateImage, which is why paint builds the map before
	 * coloring.
	 */
	private void updatePixelToPolygonCellIndexMap() {
		assert this.geometry.getType().hasPolygons();

		final Graphics2D g = this.image.createGraphics();

		// Disable the donut image acceleration of the ShapePainter while painting the cell polygons:
		this.shapePainter.setDonutImageAccelerationDisabled(true);
		// The finally block restores the acceleration even when painting a polygon throws.
		try {
			drawCellPolygons(g);
		} finally {
			this.shapePainter.setDonutImageAccelerationDisabled(false);
		}
		g.dispose();

		for (int i = 0; i < this.pixelToCellIndexMap.length; i++) {
			// The pseudo colors are opaque, so only the RGB bits carry the index; masking the
			// alpha turns the transparent background into exactly 0x00FFFFFF.
			final int cellIndex = this.pixels[i] & 0x00FFFFFF; // Ignore alpha bits
			this.pixelToCellIndexMap[i] = cellIndex;
			if (!this.anyCellInsideMapExtent && cellIndex != 0x00FFFFFF) this.anyCellInsideMapExtent = true;
		}
		bridgeSinglePixelGapsBetweenPolygons();
	}

	/**
	 * Clears the image to the no-cell color, then fills each non-empty cell polygon, converted to
	 * WGS 1984 for the shape painter, with its pseudo color. Cells with empty polygons leave the
	 * background.
	 */
	private void drawCellPolygons(Graphics2D g) {
		final int cellCount = this.geometry.size();
		ensurePseudoColors(cellCount);
		g.setBackground(new Color(0x00FFFFFF)); // set background to illegeal cell index: with zero alpha color.
		g.clearRect(0, 0, this.bitmapWidth, this.bitmapHeight);
		for (int i = 0; i < cellCount; i++) {
			final GeoMultiPoint border = this.geometry.getPolygon(i);
			if (border.isEmpty()) continue;
			int pixelTollerance = 0;
			this.shapePainter.paintShape(g, this, border.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, null, this.pseudoColors[i], null, 0, pixelTollerance);
		}
	}

	/**
	 * Fills at most one unmapped pixel after each mapped pixel, first along rows and then along
	 * columns, so hairline gaps between neighboring polygons take the cell to their left or above.
	 * lastCellIndex keeps the value read before the fill, so a row 5, S, S, 7 becomes 5, 5, S, 7
	 * and wider gaps stay open.
	 */
	private void bridgeSinglePixelGapsBetweenPolygons() {
		// close gaps between polygons:
		final int bitmapHeight = this.bitmapHeight; // get fields in register
		final int bitmapWidth = this.bitmapWidth;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int k = 0, i = 0; i < bitmapHeight; i++) {
			// k walks the map row-major; the first pixel of each row only seeds lastCellIndex, so
			// j starts at 1.
			int lastCellIndex = pixelToCellIndexMap[k++];
			for (int j = 1; j < bitmapWidth; j++) {
				final int cellIndex = pixelToCellIndexMap[k];
				if (cellIndex == 0x00FFFFFF && lastCellIndex != 0x00FFFFFF) pixelToCellIndexMap[k] = lastCellIndex;
				lastCellIndex = cellIndex;
				k++;
			}
		}

		// close gaps between polygons in the other direction: 
		for (int i = 0; i < bitmapWidth; i++) {
			// Runs over the result of the row pass, so a pixel filled there can seed a fill below
			// it.
			int lastCellIndex = pixelToCellIndexMap[i];
			for (int j = 1; j < bitmapHeight; j++) {
				final int k = j * bitmapWidth + i;
				final int cellIndex = pixelToCellIndexMap[k];
				if (cellIndex == 0x00FFFFFF && lastCellIndex != 0x00FFFFFF) pixelToCellIndexMap[k] = lastCellIndex;
				lastCellIndex = cellIndex;
			}
		}
	}

	/**
	 * Projects each cell center to a screen pixel. This is needed only when something is drawn at
	 * the centers (circles or arrows); otherwise the method returns and the arrays keep whatever
	 * they held. It relies on validateCellCenterLatLong for the lat/long input, and it runs again
	 * only after the projection or geometry has marked the pixels dirty.
	 */
	private void validateCellCentrePixelCoordinates() {
		if (!this.anyPolgyonMissing && !this.hasArrows) return;
		if (!this.cellCenterXYDirty) return;
		validateCellCenterLatLong();
		Point point = new Point();

		// The arrays are reallocated only when the cell count changes; otherwise they are
		// overwritten in place.
		if (this.cellCenterPixelX == null || this.geometry.size() != this.cellCenterPixelX.length) {
			this.cellCenterPixelX = new int[this.geometry.size()];
			this.cellCenterPixelY = new int[this.geometry.size()];
		}

		final int n = this.geometry.size();
		for (int i = 0; i < n; i++) {
			final float lat = this.cellCenterLat[i];
			final float lon = this.cellCenterLong[i];
			// Centers that are NaN, or that the accelerator reports as not visible, are marked
			// off-screen without calling forward.
			if (Float.isNaN(lat) || Float.isNaN(lon) || !this.projectionAccelerator.isProberlyVisible(lat, lon, lat, lon)) {
				this.cellCenterPixelX[i] = Integer.MIN_VALUE;
				this.cellCenterPixelY[i] = Integer.MIN_VALUE;
				continue;
			}
			point = this.projection.forward(lat, lon, point);
			int x = point.x;
			int y = point.y;
			// x outside 0..width or y outside 0..height (both ends included) is marked
			// Integer.MIN_VALUE separately.
			if (x < 0 || x > this.projection.getWidth()) x = Integer.MIN_VALUE;
			if (y < 0 || y > this.projection.getHeight()) y = Integer.MIN_VALUE;
			this.cellCenterPixelX[i] = x;
			this.cellCenterPixelY[i] = y;
		}
		this.cellCenterXYDirty = false;
	}

	/**
	 * Reads the coverage when the layer is first painted; null when the coverage is set directly.
	 */
	private nl.ixvodex.util.function.Supplier<Coverage, Exception> loader = null;

	/**
	 * This layer's grid is the reference for the local datum values of the map.
	 */
	private boolean localDatumReferenceLayer = false;

	public void setLoader(nl.ixvodex.util.function.Supplier<Coverage, Exception> loader) {
		this.loader = loader;
	}

	public void markAsLocalDatumReferenceLayer() {
		this.localDatumReferenceLayer = true;
	}

	public boolean isLocalDatumReferenceLayer() {
		return localDatumReferenceLayer;
	}

	public void setVisibleInLegend(boolean visibleInLegend) {
		setShowInLeged(visibleInLegend);
	}

	/**
	 * The loader is used once; a failing loader is logged and not tried again.
	 */
	private void loadCoverage() {
		nl.ixvodex.util.function.Supplier<Coverage, Exception> loader = this.loader;
		this.loader = null;
		try {
			// A null result leaves the layer without a coverage, so paint returns before drawing
			// anything.
			Coverage loaded = loader.get();
			if (loaded != null) setCoverage(loaded);
		} catch (Exception e) {
			org.apache.logging.log4j.LogManager.getLogger(CoverageLayer.class).error("Can not load coverage of layer " + markerName + ": " + e.getMessage(), e);
		}
	}

	public boolean isShowInLeged() {
		return showInLeged;
	}

	public void setShowInLeged(boolean showInLeged) {
		this.showInLeged = showInLeged;
	}

	/**
	 * Selection is the component's visibility.
	 */
	public boolean isSelected() {
		return super.isVisible();
	}

	public void setSelected(boolean selected) {
		super.setVisible(selected);
	}

	public String getMarkerName() {
		return markerName;
	}

	public void setMarkerName(String markerName) {
		this.markerName = markerName;
	}

	@Override
	public Icon getIcon() {
		// Builds a 20 by 15 swatch filled with the color of the first class break; classBreaks
		// must be set before the legend asks for the icon.
		final Color fillColor = classBreaks.getColor(0);

		int width = 20;
		int height = 15;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(ColorUtils.TRANSPARENT_COLOR);
		g.clearRect(0, 0, width, height);

		g.setColor(fillColor);
		g.fillRect(0, 0, width, height);

		return new ImageIcon(image);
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

	/**
	 * Keeps the image and pixel map only when the bitmap size is unchanged; all pixel-position
	 * caches are marked dirty. The value buffers stay valid because a projection change does not
	 * touch the data.
	 */
	public void projectionChanged(ProjectionEvent ev) {
		this.projection = ev.getProjection();

		this.bitmapWidth = this.projection.getWidth();
		this.bitmapHeight = this.projection.getHeight();

		this.pixelCount = this.bitmapWidth * this.bitmapHeight;

		if (this.image == null || this.image.getWidth() != this.bitmapWidth || this.image.getHeight() != this.bitmapHeight) this.image = null;
		// pixelCount is width * height, so the map and the image are dropped and later recreated
		// together.
		if (this.pixelToCellIndexMap == null || this.pixelToCellIndexMap.length != this.pixelCount) this.pixelToCellIndexMap = null;
		this.pixelsToCellIndexMapDirty = true;
		this.arrowDeclutterCellCenterPixelsDirty = true;
		this.imageDirty = true;
		this.cellCenterXYDirty = true;

		repaint();
	}

	@Override
	public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
		// Paints only during the fill pass; this layer draws no separate lines.
		if (!paintFills) return;
		if (this.loader != null) loadCoverage();

		// Nothing to draw until a value, u/v or red/green/blue coverage is set.
		if (this.coverage == null && this.uCoverage == null && this.redCoverage == null) return;

		// Mismatched geometries are reported as red text on the map instead of being painted.
		if (uCoverage != null && uCoverage.getGeometry().size() != vCoverage.getGeometry().size()) {
			g.setColor(Color.RED);
			g.drawString("When combining u and v coverage both geometries should be the same", 50, 50);
			return;
		}

		if (directionCoverage != null && coverage.getGeometry().size() != directionCoverage.getGeometry().size()) {
			g.setColor(Color.RED);
			g.drawString("The geometry of the direction coverage should be the same as the geometry of the value coverage", 50, 50);
			return;
		}

		// The image, the map and the pixels alias are allocated together, so the map length always
		// equals the pixel count of the image.
		if (this.image == null) {
			this.image = new BufferedImage(this.bitmapWidth, this.bitmapHeight, BufferedImage.TYPE_INT_ARGB);
			final DataBufferInt dataBufferInt = (DataBufferInt) this.image.getRaster().getDataBuffer();
			this.pixelToCellIndexMap = new int[this.pixelCount];
			this.pixels = dataBufferInt.getData();
		}

		assert this.geometry != null;

		// The order matters. The map comes first because the polygon case paints into the image as
		// scratch. Center pixels come before decluttering, which needs them. Decluttering comes
		// before the image, because it uses the pixels as scratch and marks the image dirty.
		validatePixelToCellIndexMap();
		validateCellCentrePixelCoordinates();
		validateArrowDeclutterCellCenterPixels();
		validateImage();
		// Copies only the extent rectangle, using the same source and destination coordinates so
		// the image stays aligned with the map.
		if (this.image != null && this.minPixelX != Integer.MAX_VALUE) g.drawImage(this.image, this.minPixelX, this.minPixelY, this.maxPixelX, this.maxPixelY, this.minPixelX, this.minPixelY, this.maxPixelX, this.maxPixelY, this);
		paintHighlightedCells(g);
	}

	/**
	 * Rebuilds the image from the buffers and the pixel map only when something marked it dirty.
	 */
	private void validateImage() {
		if (!this.imageDirty) return;
		if (this.valueBufferDirty) readCoverages();
		if (this.geometry.getType().hasPolygons()) {
			colorBitMapPixels();
		} else {
			// Non-polygon geometries start from a transparent bitmap; circles or arrows are drawn
			// on top.
			Arrays.fill(this.pixels, TRANSPARANT_ARGB);
		}
		if (this.hasArrows) this.drawArrows();
		// Circles are drawn only when there are no arrows; with arrows, point cells show only the
		// arrow.
		if (!this.hasArrows && this.anyPolgyonMissing) this.drawCircles();
		this.imageDirty = false;
	}

	/**
	 * Converts each cell center from the geometry's datum to lat/long through tempGeoPoint. It
	 * runs once per geometry, because only updateGeometry marks it dirty.
	 */
	private void validateCellCenterLatLong() {
		if (!this.cellCenterLatLongDirty) return;
		this.cellCenterLatLongDirty = false;
		if (this.cellCenterLong == null || this.geometry.size() != this.cellCenterLong.length) {
			this.cellCenterLong = new float[this.geometry.size()];
			this.cellCenterLat = new float[this.geometry.size()];
		}
		final int n = this.geometry.size();
		for (int i = 0; i < n; i++) {
			this.tempGeoPoint.setXYZ(this.geometry.getX(i), this.geometry.getY(i), 0.0);
			this.cellCenterLat[i] = (float) this.tempGeoPoint.getLatitude();
			this.cellCenterLong[i] = (float) this.tempGeoPoint.getLongitude();
		}
	}

	/**
	 * Picks the mapping strategy by geometry type: interpolated blocks for rectangular grids,
	 * painted pseudo colors for polygons, and an all-unmapped map for point geometries.
	 */
	private void validatePixelToCellIndexMap() {
		if (!this.pixelsToCellIndexMapDirty) return;
		this.anyCellInsideMapExtent = false;
		if (this.geometry.getType().isRectangularGrid()) {
			updatePixelToRectangleCellIndexMap();
		} else if (this.geometry.getType().hasPolygons()) {
			updatePixelToPolygonCellIndexMap();
		} else {
			// else there is no need to build a index: the coverage is drawn as points.
			Arrays.fill(this.pixelToCellIndexMap, 0x00FFFFFF);
		}
		updatePixelExtent();
		this.pixelsToCellIndexMapDirty = false;

		// The listener receives a null event after each rebuild.
		if (this.pixelToCellIndexMapChangeListener != null) this.pixelToCellIndexMapChangeListener.stateChanged(null);
	}

	/**
	 * Draws a 6-pixel green dot centered on each highlighted cell, projecting the cell center
	 * again on every paint.
	 */
	private void paintHighlightedCells(Graphics g) {
		if (highlightedCellIndices == null) return;
		Graphics2D g2 = (Graphics2D) g;
		Point p = new Point();
		final EditableGeoPoint editablePoint = geometry.getGeoDatum().createEditablePoint();
		for (int n = 0; n < highlightedCellIndices.length; n++) {
			final int index = highlightedCellIndices[n];
			editablePoint.setXYZ(geometry.getX(index), geometry.getY(index), 0.0);
			final float latitude = (float) editablePoint.getLatitude();
			final float longitude = (float) editablePoint.getLongitude();

			projectionAccelerator.forward(latitude, longitude, p);
			g2.setColor(Color.GREEN);
			g.fillOval(p.x - 3, p.y - 3, 6, 6);
		}
	}

	/**
	 * Sets the coverage which is converted to a colored bitmap using the color ramp.
	 */
	public void setCoverage(Coverage coverage) {
		// Drops any direction, u/v and buffers of a previous setting and raises the image and
		// value dirty flags, so the next paint reads the new values.
		if (coverage == null) throw new IllegalArgumentException("coverage == null");
		// Returns early for an equal geometry, which keeps the pixel map and center caches.
		updateGeometry(coverage.getGeometry());
		this.coverage = coverage;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
		this.uBuffer = null;
		this.vBuffer = null;
		this.directionBuffer = null;
		this.hasArrows = false;
		this.imageDirty = true;
		this.valueBufferDirty = true;
	}

	/**
	 * Sets the coverage and direction coverage which are both colored and represented by an arrow using the color ramp. The direction and arrow are both derived from the direction coverage.
	 */
	public void setCoverageWithDirection(Coverage coverage, Coverage directionCoverage) {
		if (coverage == null) throw new IllegalArgumentException("coverage == null");
		if (directionCoverage == null) throw new IllegalArgumentException("directionCoverage == null");
		updateGeometry(coverage.getGeometry());
		this.coverage = coverage;
		this.directionCoverage = directionCoverage;
		this.uCoverage = null;
		this.vCoverage = null;
		this.uBuffer = null;
		this.vBuffer = null;
		this.hasArrows = true;
		this.imageDirty = true;
		this.valueBufferDirty = true;
	}

	/**
	 * Sets the vector coverages which are both colored using the color ramp and represented by an arrow in the vector direction.
	 */
	public void setUVCoverage(Coverage uCoverage, Coverage vCoverage) {
		if (uCoverage == null) throw new IllegalArgumentException("uCoverage == null");
		if (vCoverage == null) throw new IllegalArgumentException("vCoverage == null");
		updateGeometry(uCoverage.getGeometry());
		// valueBuffer stays null, and colorBitMapPixels takes that as the sign to color by vector
		// magnitude.
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = uCoverage;
		this.vCoverage = vCoverage;
		this.hasArrows = true;
		this.valueBuffer = null;
		this.directionBuffer = null;
		this.imageDirty = true;
		this.valueBufferDirty = true;
	}

	public Coverage getCoverage() {
		return this.coverage;
	}

	public Coverage getDirectionCoverage() {
		return this.directionCoverage;
	}

	public Coverage getUCoverage() {
		return this.uCoverage;
	}

	public Coverage getVCoverage() {
		return this.vCoverage;
	}

	/**
	 * Resets every cache that depends on the cells when the geometry really changes. An equal
	 * geometry leaves everything in place.
	 */
	private void updateGeometry(final Geometry geometry) {
		if (geometry.equals(this.geometry)) return;
		this.geometry = geometry;

		this.cellCenterLatLongDirty = true;
		this.cellCenterXYDirty = true;

		// These points are bound to the new geometry's datum, so they must be created again with
		// it.
		this.tempGeoPoint = geometry.getGeoDatum().createEditablePoint();
		this.ulGeoPoint = geometry.getGeoDatum().createEditablePoint();
		this.urGeoPoint = geometry.getGeoDatum().createEditablePoint();
		this.llGeoPoint = geometry.getGeoDatum().createEditablePoint();
		this.lrGeoPoint = geometry.getGeoDatum().createEditablePoint();

		// Set only for rectangular grids with more than one column whose north-west and south-east
		// x values pass MathUtils.equals with the cell width as the third argument.
		this.aroundTheWorld = geometry.getType().isRectangularGrid() && geometry.getCols() > 1 && MathUtils.equals(geometry.getNorthWest().getX(), geometry.getSouthEast().getX(), geometry.getCellWidth());
		this.pixelsToCellIndexMapDirty = true;
		// Clears the old map at once, so until the next paint no lookup returns an index from the
		// previous geometry.
		if (this.pixelToCellIndexMap != null) Arrays.fill(this.pixelToCellIndexMap, 0x00FFFFFF);
		this.arrowDeclutterCellCenterPixelsDirty = true;
		this.valueBuffer = null;
		this.directionBuffer = null;
		this.uBuffer = null;
		this.vBuffer = null;
		this.cellCenterPixelX = null;
		this.cellCenterPixelY = null;
		this.highlightedCellIndices = null;

		this.anyPolgyonMissing = isAnyPolygonMissing(geometry);
		final GeometryType type = geometry.getType();
		this.rows = type.isGrid() ? geometry.getRows() : 0;
		this.cols = type.isGrid() ? geometry.getCols() : 0;

		// Recomputes the highlight from the map's sketch layer, because the old indices belong to
		// the previous geometry.
		if (getParent() != null) {
			final SketchLayer sketchLayer = (SketchLayer) ((BufferedMapBeanx) getParent()).getLayer(SketchLayer.class);
			if (sketchLayer != null) setHighlightedGridCells(sketchLayer.getGeoMultiPoint(), sketchLayer.getGeoPoint());
		}
	}

	/**
	 * Point and line geometries always count as missing polygons, because their cells are drawn at
	 * the center; grids never do. Other polygon geometries count only when a cell with a center
	 * has an empty polygon.
	 */
	private static boolean isAnyPolygonMissing(Geometry geometry) {
		if (!geometry.getType().hasPolygons()) return true;
		if (geometry.getType().isGrid()) return false;

		final int n = geometry.size();
		for (int i = 0; i < n; i++) {
			// Cells without a center are ignored, since they could not be drawn as a circle
			// either.
			if (!Double.isNaN(geometry.getX(i)) && !Double.isNaN(geometry.getY(i)) && geometry.getPolygon(i).isEmpty()) return true;
		}
		return false;
	}

	public Geometry getGeometry() {
		return this.geometry;
	}

	/**
	 * Allocates buffers lazily for the coverages that are set and reads all of them.
	 */
	private void readCoverages() {
		final int cellCount = this.geometry.size();
		if (this.coverage != null && this.valueBuffer == null) this.valueBuffer = new float[cellCount];
		if (this.directionCoverage != null && this.directionBuffer == null) this.directionBuffer = new float[cellCount];
		if (this.uCoverage != null && this.uBuffer == null) this.uBuffer = new float[cellCount];
		if (this.vCoverage != null && this.vBuffer == null) this.vBuffer = new float[cellCount];
		try {
			if (this.coverage != null) this.coverage.read(this.valueBuffer);
			if (this.directionCoverage != null) this.directionCoverage.read(this.directionBuffer);
			if (this.uCoverage != null) this.uCoverage.read(this.uBuffer);
			if (this.vCoverage != null) this.vCoverage.read(this.vBuffer);
			// Cleared only on success, so after an IOException the next paint or getValue tries
			// the read again.
			this.valueBufferDirty = false;
		} catch (IOException e) {
			org.apache.logging.log4j.LogManager.getLogger(CoverageLayer.class).error("Can not read coverage of layer " + markerName + ": " + e.getMessage(), e);
			// NaN makes the failed cells transparent and gives them no arrow.
			if (this.valueBuffer != null) Arrays.fill(this.valueBuffer, Float.NaN);
			if (this.directionBuffer != null) Arrays.fill(this.directionBuffer, Float.NaN);
			if (this.uBuffer != null) Arrays.fill(this.uBuffer, Float.NaN);
			if (this.vBuffer != null) Arrays.fill(this.vBuffer, Float.NaN);
		}
	}

	/**
	 * Red/green/blue applies only when neither a value nor a u coverage is set; a null valueBuffer
	 * otherwise means u/v.
	 */
	private void colorBitMapPixels() {
		if (this.coverage == null && this.uCoverage == null && this.redCoverage != null) {
			colorBitMapPixelsRedGreenBlue();
		} else if (this.valueBuffer == null) {
			colorBitMapPixelsUV();
		} else {
			colorBitMapPixelsFromSingleValues();
		}
	}

	/**
	 * Colors each pixel by the class break of its cell's value. A pixel whose cell equals the
	 * previous pixel's reuses the previous color, so a run of 40 pixels in one cell costs one
	 * lookup. lastCellIndex starts at -1 so the first pixel is always looked up.
	 */
	private void colorBitMapPixelsFromSingleValues() {
		int currentColor = TRANSPARANT_ARGB;
		int lastCellIndex = -1;
		final float[] valueBuffer = this.valueBuffer;
		final int[] pixels = this.pixels;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int i = 0; i < pixels.length; i++) {
			final int cellIndex = pixelToCellIndexMap[i];
			if (cellIndex == lastCellIndex) {
				pixels[i] = currentColor;
			} else {
				if (cellIndex == 0x00FFFFFF) {
					currentColor = TRANSPARANT_ARGB;
				} else {
					final float value = valueBuffer[cellIndex];
					currentColor = this.classBreaks.getRgbColor(value);
				}
				pixels[i] = currentColor;
				lastCellIndex = cellIndex;
			}
		}
	}

	private void colorBitMapPixelsUV() {
		int currentColor = TRANSPARANT_ARGB;
		int lastCellIndex = -1;
		final float[] uBuffer = this.uBuffer;
		final float[] vBuffer = this.vBuffer;
		final int[] pixels = this.pixels;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int i = 0; i < pixels.length; i++) {
			final int cellIndex = pixelToCellIndexMap[i];
			if (cellIndex == lastCellIndex) {
				pixels[i] = currentColor;
			} else {
				if (cellIndex == 0x00FFFFFF) {
					currentColor = TRANSPARANT_ARGB;
				} else {
					final float u = uBuffer[cellIndex];
					final float v = vBuffer[cellIndex];
					// The color follows the vector magnitude: u 3 and v 4 give 5. A NaN u makes
					// the pixel transparent.
					currentColor = Float.isNaN(u) ? TRANSPARANT_ARGB : this.classBreaks.getRgbColor((float) Math.sqrt(u * u + v * v));
				}
				pixels[i] = currentColor;
				lastCellIndex = cellIndex;
			}
		}
	}

	/**
	 * Finds the bitmap rectangle that needs copying in paint.
	 */
	private void updatePixelExtent() {
		// If the first and last pixels are both mapped, the whole bitmap is used. Circles and
		// arrows can land anywhere, so with them the whole bitmap is used as well.
		final boolean allPixelsMapped = this.pixelToCellIndexMap[0] != 0x00FFFFFF && this.pixelToCellIndexMap[this.pixelToCellIndexMap.length - 1] != 0x00FFFFFF;
		if (allPixelsMapped || this.anyPolgyonMissing || this.hasArrows) {
			this.minPixelX = 0;
			this.maxPixelX = this.bitmapWidth;
			this.minPixelY = 0;
			this.maxPixelY = this.bitmapHeight;
			return;
		}

		// post processing:
		final int bitmapWidth = this.bitmapWidth; // get field in register
		final int bitmapHeight = this.bitmapHeight; // get field in register

		int minPixelX = Integer.MAX_VALUE;
		int maxPixelX = Integer.MIN_VALUE;
		int minPixelY = Integer.MAX_VALUE;
		int maxPixelY = Integer.MIN_VALUE;
		// calculate extent of painted grid: do not need to check every pixel:
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap; // get fields in register

		// Samples every fifth row and every second column instead of every pixel. The result is
		// then widened by one pixel and clamped to the bitmap.
		for (int i = 0; i < bitmapHeight; i += 5) {
			for (int j = 0, k = i * bitmapWidth; j < bitmapWidth; j += 2, k += 2) {
				if (pixelToCellIndexMap[k] != 0x00FFFFFF) {
					if (j < minPixelX) minPixelX = j;
					if (j > maxPixelX) maxPixelX = j;
					if (i < minPixelY) minPixelY = i;
					if (i > maxPixelY) maxPixelY = i;
				}
			}
		}

		this.minPixelX = Math.max(minPixelX - 1, 0);
		this.maxPixelX = Math.min(maxPixelX + 1, bitmapWidth);
		this.minPixelY = Math.max(minPixelY - 1, 0);
		this.maxPixelY = Math.min(maxPixelY + 1, bitmapHeight);
	}

	/**
	 * Returns min and max values of grid in current map extent.
	 */
	public float[] getMinMaxOfValuesWithinZoomExtent() {
		// NaN in both slots means no value was found.
		final float[] range = new float[] { Float.NaN, Float.NaN };
		if (this.geometry == null) return range;

		float[] pixelToValueMap;
		// Grid and polygon layers build a per-pixel value array from the map, so only cells
		// covering at least one pixel count.
		if (geometry.getType().isRectangularGrid() || geometry.getType().hasPolygons()) {

			if (this.valueBuffer != null) {
				pixelToValueMap = getPixelToValueMapFromSingleValues();
			} else if (this.uBuffer != null && this.vBuffer != null) {
				pixelToValueMap = getPixelToValueMapFromUvValues();
			} else {
				return range;
			}
			range[0] = FloatArrayUtils.min(pixelToValueMap);
			range[1] = FloatArrayUtils.max(pixelToValueMap);
		} else if (geometry.getType().hasPoints() || geometry.getType().hasChainage()) {
			float minValue = Float.POSITIVE_INFINITY;
			float maxValue = Float.NEGATIVE_INFINITY;

			// Point and chainage layers use the center pixels built during paint, counting only
			// cells whose center is on screen.
			for (int cellIndex = 0; cellIndex < this.geometry.size(); cellIndex++) {
				if (this.cellCenterPixelX[cellIndex] == Integer.MIN_VALUE || this.cellCenterPixelY[cellIndex] == Integer.MIN_VALUE)
					continue;

				final float cellValue = getValue(cellIndex);
				// Comparisons with NaN are false, so NaN values never change the range.
				if (cellValue < minValue) minValue = cellValue;
				if (cellValue > maxValue) maxValue = cellValue;
			}

			// An unchanged infinity means no visible value, reported as NaN.
			range[0] = !Float.isInfinite(minValue) ? minValue : Float.NaN;
			range[1] = !Float.isInfinite(maxValue) ? maxValue : Float.NaN;
		}
		return range;
	}

	/**
	 * Per-pixel values in map order, NaN for unmapped pixels, with the same run caching as the
	 * coloring.
	 */
	private float[] getPixelToValueMapFromSingleValues() {
		float[] pixelToValueMap = new float[this.pixelToCellIndexMap.length];
		float currentValue = Float.NaN;
		int lastCellIndex = -1;
		final float[] valueBuffer = this.valueBuffer;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int i = 0; i < pixelToCellIndexMap.length; i++) {
			final int cellIndex = pixelToCellIndexMap[i];
			if (cellIndex == lastCellIndex) {
				pixelToValueMap[i] = currentValue;
			} else {
				// if pixel is not mapped to a cell:
				if (cellIndex == 0x00FFFFFF) {
					currentValue = Float.NaN;
				} else {
					currentValue = valueBuffer[cellIndex];
				}
				pixelToValueMap[i] = currentValue;
				lastCellIndex = cellIndex;
			}
		}
		return pixelToValueMap;
	}

	/**
	 * Per-pixel vector magnitude; a NaN u gives NaN.
	 */
	private float[] getPixelToValueMapFromUvValues() {
		float[] pixelToValueMap = new float[this.pixelToCellIndexMap.length];
		float currentValue = Float.NaN;
		int lastCellIndex = -1;
		final float[] uBuffer = this.uBuffer;
		final float[] vBuffer = this.vBuffer;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int i = 0; i < pixelToCellIndexMap.length; i++) {
			final int cellIndex = pixelToCellIndexMap[i];
			if (cellIndex == lastCellIndex) {
				pixelToValueMap[i] = currentValue;
			} else {
				// if pixel is not mapped to a cell:
				if (cellIndex == 0x00FFFFFF) {
					currentValue = Float.NaN;
				} else {
					final float u = uBuffer[cellIndex];
					final float v = vBuffer[cellIndex];
					currentValue = Float.isNaN(u) ? Float.NaN : (float) Math.sqrt(u * u + v * v);
				}
				pixelToValueMap[i] = currentValue;
				lastCellIndex = cellIndex;
			}
		}
		return pixelToValueMap;
	}

	/**
	 * Class breaks are walked from last to first, so where arrows would overlap the earlier arrow
	 * is kept.
	 */
	private void drawArrows() {
		// 1. draw arrows at the cell centers
		for (int i = this.classBreaks.size() - 1; i >= 0; i--) {
			drawCellCenterArrows(i);
		}

		// No arrows per value, no arrow painted in polygon, then exit:
		if (!this.multipleArrowsPerValue) return;
		if (this.arrowMinimumPixelDistanceBetweenTwoCellCenters > 0) return; // declutter pixels > 0 excluding the option that more than one arrow painted per value, even if more polygons have the same value.
		// Only polygons get extra arrows inside their area; point cells keep one arrow at the
		// center.
		if (!this.geometry.getType().hasPolygons()) return;

		// 2. fill polygons with arrows
		for (int i = this.classBreaks.size() - 1; i >= 0; i--) {
			fillPolygonsWithArrows(i);
		}
	}

	/**
	 * Places arrows on a 5-pixel lattice inside every polygon whose value falls in this class
	 * break.
	 */
	private void fillPolygonsWithArrows(final int classBreakIndex) {
		// navigate though the geometry. When revisinting a cell index, reuse the mask.
		final int rgb = this.arrowColor != null ? this.arrowColor.getRGB() : this.geometry.getType().hasPolygons() ? BLACK_RGB : this.classBreaks.getRgbColor(classBreakIndex);

		final float lowerValue = this.classBreaks.getLowerValue(classBreakIndex);
		final float upperValue = this.classBreaks.getUpperValue(classBreakIndex);

		int currentCellIndex = -1;
		BitmapMask currentArrowMask = null;

		// One arrow candidate every 5 pixels in both directions. Without overlap, drawArrow drops
		// candidates that meet an arrow already drawn.
		final int step = 5; // read every fifth pixel
		final int yStep = step * this.bitmapWidth;

		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		final int bitmapHeight = this.bitmapHeight;
		final int bitmapWidth = this.bitmapWidth;
		for (int y = 0, m = 0; y < bitmapHeight; y += step, m += yStep) {
			for (int x = 0, i = m; x < bitmapWidth; x += step, i += step) {
				final int cellIndex = pixelToCellIndexMap[i];
				if (cellIndex == 0x00FFFFFF) continue;

				// The mask is looked up once per run of lattice samples in the same cell.
				if (currentCellIndex != cellIndex) {
					currentArrowMask = getArrowMask(cellIndex, classBreakIndex, lowerValue, upperValue);
					currentCellIndex = cellIndex;
				}
				if (currentArrowMask != null) drawArrow(currentArrowMask, x, y, rgb);
			}
		}
	}

	/**
	 * Chooses which cell centers get an arrow so that no two accepted centers lie closer than the
	 * minimum distance. Runs only with arrows and a positive distance.
	 */
	private void validateArrowDeclutterCellCenterPixels() {
		if (!this.arrowDeclutterCellCenterPixelsDirty) return;
		if (!this.hasArrows) return;
		if (this.arrowMinimumPixelDistanceBetweenTwoCellCenters == 0) return;
		if (this.arrowDeclutterCircleMask == null) this.arrowDeclutterCircleMask = new CircleBitmapMaskFactory(new int[] { this.arrowMinimumPixelDistanceBetweenTwoCellCenters }).getMask(0);
		// The pixels serve as scratch here; validateImage overwrites them afterwards.
		Arrays.fill(this.pixels, TRANSPARANT_ARGB);
		if (this.arrowVisible != null && this.arrowVisible.length == this.geometry.size()) {
			Arrays.fill(this.arrowVisible, false);
		} else {
			this.arrowVisible = new boolean[this.geometry.size()];
		}

		final int n = this.geometry.size();
		for (int i = 0; i < n; i++) {
			final int x = this.cellCenterPixelX[i];
			if (x == Integer.MIN_VALUE) continue;
			final int y = this.cellCenterPixelY[i];
			// Greedy in cell order: a center is accepted when its circle contains no marker color
			// 1 yet, and then its circle is drawn in that color.
			if (!this.arrowDeclutterCircleMask.containsColor(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, 0x00000001)) {
				this.arrowDeclutterCircleMask.draw(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, 0x00000001);
				this.arrowVisible[i] = true;
			}
		}
		this.arrowDeclutterCellCenterPixelsDirty = false;
		// The image must be rebuilt because its pixels now hold declutter marks.
		this.imageDirty = true;
	}

	/**
	 * Draws one arrow at each on-screen cell center whose value falls in this class break,
	 * skipping centers that decluttering rejected.
	 */
	private void drawCellCenterArrows(int classBreakIndex) {
		assert this.hasArrows;

		final int rgb = this.arrowColor != null ? this.arrowColor.getRGB() : this.geometry.getType().hasPolygons() ? BLACK_RGB : this.classBreaks.getRgbColor(classBreakIndex);

		final float lowerValue = this.classBreaks.getLowerValue(classBreakIndex);
		final float upperValue = this.classBreaks.getUpperValue(classBreakIndex);

		final int[] cellCenterPixelX = this.cellCenterPixelX;
		final int[] cellCenterPixelY = this.cellCenterPixelY;

		assert this.arrowMinimumPixelDistanceBetweenTwoCellCenters == 0 || this.arrowVisible != null;
		final int n = this.geometry.size();
		for (int i = 0; i < n; i++) {
			// arrowVisible is read only with a positive distance, where decluttering has filled
			// it.
			if (this.arrowMinimumPixelDistanceBetweenTwoCellCenters > 0 && !this.arrowVisible[i]) continue;
			final int x = cellCenterPixelX[i];
			if (x == Integer.MIN_VALUE) continue;
			final int y = cellCenterPixelY[i];
			final BitmapMask arrowMask = getArrowMask(i, classBreakIndex, lowerValue, upperValue);
			if (arrowMask != null) drawArrow(arrowMask, x, y, rgb);
		}
	}

	/**
	 * Unless overlap is allowed, the arrow is skipped when its extent already holds the arrow
	 * color (polygons) or holds anything but transparent (points).
	 */
	private void drawArrow(final BitmapMask arrowMask, final int x, final int y, final int color) {
		if (!this.arrowOverlap) {
			final boolean hasPolygons = this.geometry.getType().hasPolygons();
			final BitmapMask extent = arrowMask.getExtent();
			if (hasPolygons && extent.containsColor(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, color)) return;
			if (!hasPolygons && !extent.containsOnlyColor(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, TRANSPARANT_ARGB)) return;
		}
		arrowMask.draw(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, color);
	}

	/**
	 * Returns the arrow mask for a cell in this class break, or null when there is no factory, the
	 * value is NaN or outside [lowerValue, upperValue). The angle comes from the direction buffer
	 * when set, else from the u/v vector.
	 */
	private BitmapMask getArrowMask(final int cellIndex, final int classBreakIndex, final float lowerValue, final float upperValue) {
		final ArrowBitmapMaskFactory arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;
		if (arrowBitmapMaskFactory == null) return null;

		if (this.directionBuffer != null) {
			// Get the single value direction arrow:
			final float value = this.valueBuffer[cellIndex];
			// NaN fails both comparisons, so the NaN test below still catches it.
			if (value < lowerValue || value >= upperValue) return null;
			if (Float.isNaN(value)) return null;
			// angle with east axis changed to angle with north axis:
			float angle = 90.0f - this.directionBuffer[cellIndex];
			// Direction 30 gives angle 60, and with flipping 240.
			if (this.flipArrow) angle += 180.0f;
			return arrowBitmapMaskFactory.getMask(classBreakIndex, MathUtils.round(angle));
		}

		// Get the vector arrow: Check the value.
		final float u = this.uBuffer[cellIndex];
		final float v = this.vBuffer[cellIndex];
		final float value = (float) Math.sqrt(u * u + v * v);
		if (Float.isNaN(value)) return null;
		if (value < lowerValue || value >= upperValue) return null;
		// u 0 and v 1 give atan2 90 degrees, and with flipping 270.
		float angle = (float) Math.toDegrees(MathUtils.atan2(v, u));
		if (this.flipArrow) angle += 180.0f;
		return arrowBitmapMaskFactory.getMask(classBreakIndex, MathUtils.round(angle));
	}

	/**
	 * Draw a single colored pixel in the correct color in a circle in the pixels buffer. Or optionally scale the circle for type.
	 */
	private void drawCircles() {
		assert !this.hasArrows;
		assert this.anyPolgyonMissing;
		// The factory is created lazily; setCircleSizes clears it.
		if (this.circleBitmapMaskFactory == null) initCircleBitmapMaskFactory();
		final int n = this.classBreaks.size();
		for (int i = 0; i < n; i++) {
			drawCircles(i);
		}
	}

	/**
	 * Draw a single colored pixel in the correct color in a circle in the pixels buffer. Or optionally scale the circle for type.
	 */
	private void drawCircles(final int classIndex) {
		assert !this.hasArrows;
		assert this.anyPolgyonMissing;
		final float lowerValue = this.classBreaks.getLowerValue(classIndex);
		final float upperValue = this.classBreaks.getUpperValue(classIndex);
		final int rgbColor = this.classBreaks.getRgbColor(classIndex);
		// With symbol sizes every class has its own circle, otherwise all classes share mask 0.
		final int circelIndex = this.classBreaks.isSymbolSizeDefined() ? classIndex : 0;
		BitmapMask mask = this.circleBitmapMaskFactory.getMask(circelIndex);

		// point values:
		final int n = this.geometry.size();
		for (int i = 0; i < n; i++) {
			// Cells with a polygon of more than one point already have their color in the bitmap.
			final boolean polygonAvailable = this.geometry.getType().hasPolygons() && this.geometry.getPolygon(i).size() > 1;
			if (polygonAvailable) continue; // polygon cells are colored in the bitmap

			final float value = this.valueBuffer[i];
			if (Float.isNaN(value)) continue;
			if (value < lowerValue || value >= upperValue) continue;

			final int x = this.cellCenterPixelX[i];
			if (x == Integer.MIN_VALUE) continue;
			final int y = this.cellCenterPixelY[i];

			// When mask 0 is null, the mask for the class index is tried; when that is null too,
			// this class draws nothing more.
			if (mask == null) {
				mask = this.circleBitmapMaskFactory.getMask(classIndex);
				if (mask == null) return;
			}
			mask.draw(this.pixels, this.bitmapWidth, this.bitmapHeight, x, y, rgbColor);
		}
	}

	public boolean isToolTipVisible() {
		return toolTipVisible;
	}

	public void setToolTipVisible(boolean toolTipVisible) {
		this.toolTipVisible = toolTipVisible;
	}

	/**
	 * The circle factory is rebuilt because circle sizes can come from the class breaks. The image
	 * is not marked dirty here.
	 */
	public void setClassBreaks(ClassBreaks newClassBreaks) {
		this.classBreaks = newClassBreaks;
		initCircleBitmapMaskFactory();
	}

	@Override
	public ClassBreaks getClassBreaks() {
		return this.classBreaks;
	}

	/**
	 * Uses the class breaks' symbol sizes when defined, else one 12-pixel circle.
	 */
	private void initCircleBitmapMaskFactory() {
		if (this.classBreaks != null && this.classBreaks.isSymbolSizeDefined()) {
			this.circleBitmapMaskFactory = new CircleBitmapMaskFactory(this.classBreaks.getSymbolSizes());
		} else {
			this.circleBitmapMaskFactory = new CircleBitmapMaskFactory(new int[] { 12 });
		}
	}

	public ArrowBitmapMaskFactory getArrowBitmapMaskFactory() {
		return arrowBitmapMaskFactory;
	}

	public void setArrowBitmapMaskFactory(ArrowBitmapMaskFactory arrowBitmapMaskFactory) {
		this.arrowBitmapMaskFactory = arrowBitmapMaskFactory;
	}

	public boolean isFlipArrow() {
		return this.flipArrow;
	}

	public void setFlipArrow(boolean flipArrow) {
		this.flipArrow = flipArrow;
	}

	public boolean isMultipleArrowsPerValue() {
		return multipleArrowsPerValue;
	}

	public void setMultipleArrowsPerValue(final boolean multipleArrowsPerValue) {
		this.multipleArrowsPerValue = multipleArrowsPerValue;
	}

	public boolean isArrowOverlap() {
		return this.arrowOverlap;
	}

	public void setArrowOverlap(boolean arrowOverlap) {
		this.arrowOverlap = arrowOverlap;
	}

	public int getArrowMinimumPixelDistanceBetweenTwoCellCenters() {
		return this.arrowMinimumPixelDistanceBetweenTwoCellCenters;
	}

	/**
	 * Drops the declutter mask so it is rebuilt at the new size on the next paint.
	 */
	public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int arrowMinimumPixelDistanceBetweenTwoCellCenters) {
		this.arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
		this.arrowDeclutterCircleMask = null; // needs rebuilding
		this.arrowDeclutterCellCenterPixelsDirty = true;
	}

	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
		this.imageDirty = true;
	}

	/**
	 * Returns the cell at a screen pixel, or -1. Polygons are looked up in the pixel map. Other
	 * geometries, and polygon layers with missing polygons when the pixel is unmapped, use the
	 * nearest cell center built during paint.
	 */
	public int getCellIndexAtXY(int x, int y) {
		if (coverage == null && uCoverage == null && vCoverage == null) return -1;
		if (pixelsToCellIndexMapDirty) return -1;

		if (this.geometry.getType().hasPolygons()) {
			if (x < 0 || x >= bitmapWidth) return -1;
			if (y < 0 || y >= bitmapHeight) return -1;
			final int pixelIndex = y * bitmapWidth + x;
			final int res = pixelToCellIndexMap[pixelIndex];
			if (res != 0x00FFFFFF) return res;
			// Without missing polygons an unmapped pixel has no cell.
			if (!anyPolgyonMissing) return -1;
		}

		// Searches for the nearest on-screen center within 10 pixels.
		int res = -1;
		int smalestSqrDistance = Integer.MAX_VALUE;
		for (int i = 0; i < cellCenterPixelX.length; i++) {
			final int xx = cellCenterPixelX[i];
			if (xx == Integer.MIN_VALUE) continue;
			final int yy = cellCenterPixelY[i];
			final int dx = xx - x;
			final int dy = yy - y;
			final int sqrDistance = dx * dx + dy * dy;
			// dx 6 and dy 8 give 100 and are accepted; dx 7 and dy 8 give 113 and are skipped.
			if (sqrDistance > 100) continue;
			// Because of <=, a later cell wins a tie.
			if (sqrDistance <= smalestSqrDistance) {
				smalestSqrDistance = sqrDistance;
				res = i;
			}
		}
		return res;
	}

	/**
	 * Reads the coverages first when dirty. For u/v it returns the magnitude, and NaN when no
	 * buffer exists.
	 */
	public float getValue(int cellIndex) {
		if (valueBufferDirty) readCoverages();

		if (valueBuffer == null && uBuffer == null) return Float.NaN;
		if (valueBuffer != null) return this.valueBuffer[cellIndex];
		double u = this.uBuffer[cellIndex];
		double v = this.vBuffer[cellIndex];
		return (float) Math.sqrt(u * u + v * v);
	}

	/**
	 * Direction value of the cell, NaN without a direction coverage.
	 */
	public float getAngle(int cellIndex) {
		if (valueBufferDirty) readCoverages();
		if (directionBuffer == null) return Float.NaN;
		return directionBuffer[cellIndex];
	}

	/**
	 * The cell at the given latitude (x) and longitude (y), -1 for none.
	 */
	public int getCellIndexAtXY(double x, double y) {
		// Projects the geographic position to a screen pixel and reuses the pixel lookup.
		if (projection == null) return -1;
		Point point = projection.forward((float) x, (float) y);
		return getCellIndexAtXY(point.x, point.y);
	}

	/**
	 * Value under a screen pixel, NaN when no cell is there.
	 */
	public float getValue(int x, int y) {
		final int cellIndex = getCellIndexAtXY(x, y);
		if (cellIndex == -1) return Float.NaN;
		return getValue(cellIndex);
	}

	/**
	 * Drops the geometry and coverages but keeps the image, map and value buffer. clear does not
	 * raise the dirty flags.
	 */
	public void clear() {
		this.geometry = null;
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
		this.uBuffer = null;
		this.vBuffer = null;
		this.directionBuffer = null;
		this.hasArrows = false;
	}

	public boolean isAnyCellInsideMapExtent() {
		return this.anyCellInsideMapExtent;
	}

	public ChangeListener getPixelToCellIndexMapChangeListener() {
		return this.pixelToCellIndexMapChangeListener;
	}

	public void setPixelToCellIndexMapChangeListener(final ChangeListener pixelToCellIndexMapChangeListener) {
		this.pixelToCellIndexMapChangeListener = pixelToCellIndexMapChangeListener;
	}

	/**
	 * Releases the value coverage, the image and the pixel arrays; a later paint allocates the
	 * image and map again.
	 */
	@Override
	public void dispose() {
		this.coverage = null;
		this.image = null;
		this.pixelToCellIndexMap = null;
		this.pixels = null;
	}

	/**
	 * Picks the coverages valid at time. Direction takes precedence over u/v, and u/v over values
	 * alone. When any needed coverage has no entry at that time, the layer is cleared.
	 */
	public void setCoverage(TimeSeriesArray timeSeriesCoverageArray, TimeSeriesArray directionCoverageArray, TimeSeriesArray uCoverageArray, TimeSeriesArray vCoverageArray, long time) {
		if (directionCoverageArray != null) {
			assert timeSeriesCoverageArray != null;
			final int valueIndex = timeSeriesCoverageArray.indexOfTime(time);
			final int directionIndex = directionCoverageArray.indexOfTime(time);
			final Coverage coverage = valueIndex == -1 ? null : timeSeriesCoverageArray.getCoverage(valueIndex);
			final Coverage directionCoverage = directionIndex == -1 ? null : directionCoverageArray.getCoverage(directionIndex);
			if (coverage == null || directionCoverage == null) {
				clear();
			} else {
				setCoverageWithDirection(coverage, directionCoverage);
			}
		} else if (uCoverageArray != null) {
			assert vCoverageArray != null;
			final int uIndex = uCoverageArray.indexOfTime(time);
			final int vIndex = vCoverageArray.indexOfTime(time);
			final Coverage uCoverage = uIndex == -1 ? null : uCoverageArray.getCoverage(uIndex);
			final Coverage vCoverage = vIndex == -1 ? null : vCoverageArray.getCoverage(vIndex);
			if (uCoverage == null || vCoverage == null) {
				clear();
			} else {
				setUVCoverage(uCoverage, vCoverage);
			}
		} else if (timeSeriesCoverageArray != null) {
			final int valueIndex = timeSeriesCoverageArray.indexOfTime(time);
			final Coverage coverage = valueIndex == -1 ? null : timeSeriesCoverageArray.getCoverage(valueIndex);
			if (coverage == null) {
				clear();
			} else {
				setCoverage(coverage);
			}
		} else {
			clear();
		}
	}

	/**
	 * Intentionally empty: OpenMap's own paint path is bypassed in favor of the Graphics2D paint.
	 */
	@Override
	public void paint(Graphics g) {
		// Do not use. Is painted in other paint in which Graphics2D is used.
	}

	public void paintImmediately(int x, int y, int w, int h) {
		// Do not use. Is painted in paint in which Graphics2D is used.
	}

	public int[] getPixelToCellIndexMap() {
		return pixelToCellIndexMap;
	}

	public float[] getValueBuffer() {
		return valueBuffer;
	}

	public float[] getUBuffer() {
		return uBuffer;
	}

	public float[] getVBuffer() {
		return vBuffer;
	}

	/**
	 * Also fetches the projection accelerator, which the rectangle mapping and center projection
	 * need before the first paint.
	 */
	@Override
	public void setShapePainter(ShapePainter shapePainter) {
		this.shapePainter = shapePainter;
		this.projectionAccelerator = shapePainter.getProjectionAccelerator();
	}

	/**
	 * Grows the pseudo color table only upward, creating new Color(i) for each new index.
	 */
	private void ensurePseudoColors(final int count) {
		if (this.pseudoColors.length >= count) return;
		final int oldCount = this.pseudoColors.length;
		this.pseudoColors = ObjectArrayUtils.resize(this.pseudoColors, count);
		for (int i = oldCount; i < count; i++) {
			this.pseudoColors[i] = new Color(i);
		}
	}

	/**
	 * Only grids take highlights. A closed line of more than two points counts as a polygon and
	 * highlights the cells inside it; any other line highlights the cells along the profile.
	 */
	public void setHighlightedGridCells(GeoMultiPoint geoMultiPoint, GeoPoint geoPoint) {
		if (this.geometry != null && this.geometry.getType().isGrid()) {
			if (geoMultiPoint == null || geoMultiPoint.isEmpty()) {
				highlightedCellIndices = null;
			} else if (geoMultiPoint.size() > 2 && geoMultiPoint.getX(0) == geoMultiPoint.getX(geoMultiPoint.size() - 1) && geoMultiPoint.getY(0) == geoMultiPoint.getY(geoMultiPoint.size() - 1)) {
				// Find the cell that are inside and intersected:
				highlightedCellIndices = GridUtils.getIndicesInsidePolygon(geoMultiPoint, this.geometry);
			} else {
				highlightedCellIndices = GridUtils.getIndicesForValidPartOfProfile(geoMultiPoint, this.geometry);
			}
			// calculated closest point:
			if (geoPoint != null) {
				// The cell closest to geoPoint is appended to the list, or is the only entry when
				// no line is given.
				final int index = this.geometry.getClosestDistanceIndexMap(new PointGeometry(geoPoint), Double.POSITIVE_INFINITY).getMinSrcIndex();
				if (index != -1) {
					final int[] newArray;
					if (highlightedCellIndices != null) {
						newArray = new int[highlightedCellIndices.length + 1];
						for (int i = 0; i < highlightedCellIndices.length; i++) {
							newArray[i] = highlightedCellIndices[i];
						}
						newArray[highlightedCellIndices.length] = index;
					} else {
						newArray = new int[1];
						newArray[0] = index;
					}
					highlightedCellIndices = newArray;
				}
			}
		}
	}

	/**
	 * Shows the cell value and center under the mouse, or no tooltip when disabled or when no cell
	 * is there.
	 */
	public String getToolTipText(MouseEvent event) {
		if (!toolTipVisible) return null;
		final int x = event.getX();
		final int y = event.getY();
		final int cellIndex = getCellIndexAtXY(x, y);
		if (cellIndex == -1) return null;
		return getValueText(cellIndex) + ' ' + getCenterText(cellIndex);
	}

	/**
	 * Formats the value in the default locale, with the display unit appended when the class
	 * breaks show units.
	 */
	private String getValueText(int cellIndex) {
		final float value = getValue(cellIndex);
		final NumberFormat valueFormat = NumberFormat.getInstance();
		String res = valueFormat.format(value);
		if (classBreaks.isUnitVisible() && classBreaks.getDisplayUnit() != null) {
			res = res + ' ' + classBreaks.getDisplayUnit();
		}
		return res;
	}

	/**
	 * Uses the parent map's datum. WGS 1984 is written as lat, long (y first); metric datums get
	 * no decimals and others two.
	 */
	private String getCenterText(int cellIndex) {
		final BufferedMapBeanx parent = (BufferedMapBeanx) getParent();
		final GeoDatum geoDatum = parent.getGeoDatum();
		final GeoPoint center = geoDatum.create(this.geometry.getPoint(cellIndex));
		final boolean latLong = geoDatum == GeoDatum.WGS_1984;
		final String pattern = geoDatum.isUsingMeters() ? "0" : "0.00";
		final DecimalFormat format = new DecimalFormat(pattern);

		if (latLong) {
			return "lat, long=" + format.format(center.getY()) + ", " + format.format(center.getX());
		}
		return "x, y=" + format.format(center.getX()) + ", " + format.format(center.getY());
	}

	/**
	 * Replaces any existing .shp, .dbf and .shx files, then writes one polygon per cell that has a
	 * polygon and a non-NaN value. The dbf holds VALUE, plus DIRECTION and U, V when those buffers
	 * exist.
	 */
	public void writeShapeFile(File file, GeoDatum geoDatum) throws IOException {
		if (file.exists() && !file.delete()) throw new IOException("Can not delete " + file);
		final File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
		if (dbfFile.exists() && !dbfFile.delete()) throw new IOException("Can not delete " + dbfFile);
		final File shxFile = FileUtils.getFileWithOtherExtension(file, "shx");
		if (shxFile.exists() && !shxFile.delete()) throw new IOException("Can not delete " + shxFile);

		// Extract the polygons.
		GeoMultiPoint[] polygons = new GeoMultiPoint[geometry.size()];

		// j counts the polygons kept; the array is trimmed to j afterwards.
		int j = 0;
		// Get the valid polygons:
		for (int i = 0; i < polygons.length; i++) {
			GeoMultiPoint polygon = geometry.getPolygon(i);
			if (polygon.isEmpty()) continue;
			final float value = getValue(i);
			if (Float.isNaN(value)) continue;
			polygons[j++] = polygon.convert(geoDatum);
		}
		final GeoMultiPoints geoMultiPoints = new GeoMultiPoints(geoDatum, ObjectArrayUtils.resize(polygons, j));

		ShapeFileWriter.write(file, ShapeFileType.POLYGON, geoMultiPoints);

		// Export the values:
		final DbaseFileHeader dbaseFileHeader = new DbaseFileHeader();
		// One record per written polygon.
		dbaseFileHeader.setNumRecords(geoMultiPoints.size());
		dbaseFileHeader.addColumn("VALUE", 'F', 20, 4);
		int size = 1;
		if (directionBuffer != null) {
			dbaseFileHeader.addColumn("DIRECTION", 'F', 20, 4);
			size++;
		}
		if (vBuffer != null && uBuffer != null) {
			dbaseFileHeader.addColumn("U", 'F', 20, 4);
			dbaseFileHeader.addColumn("V", 'F', 20, 4);
			size += 2;
		}
		Object[] record = new Object[size];
		final RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw");
		try {
			final WritableByteChannel channel = randomAccessFile.getChannel();
			try {
				final DbaseFileWriter dbfWriter = new DbaseFileWriter(dbaseFileHeader, channel);
				try {
					// Applies the same filter as the polygon loop, so dbf row n belongs to shape
					// n.
					for (int i = 0; i < polygons.length; i++) {
						GeoMultiPoint polygon = geometry.getPolygon(i);
						if (polygon.isEmpty()) continue;
						final float value = getValue(i);
						if (Float.isNaN(value)) continue;

						int k = 0;
						record[k++] = value;
						if (directionBuffer != null) record[k++] = directionBuffer[i];
						if (uBuffer != null) record[k++] = uBuffer[i];
						if (vBuffer != null) record[k] = vBuffer[i];

						dbfWriter.write(record);
					}
				} finally {
					// Closes the writer, then the channel, then the file, each in its own finally
					// so a failure in one still closes the rest.
					dbfWriter.close();
				}
			} finally {
				channel.close();
			}
		} finally {
			randomAccessFile.close();
		}
	}

	// Members used by the grid display.
	public static final Clasz<CoverageLayer> clasz = Clasz.get(CoverageLayer.class);

	private volatile Color gridLineColor = null;
	private boolean localDatumVisible = false;
	private GeoMultiPoint hideOtherLayersArea = null;
	private String[] labels = null; // optional labels for each cell
	private int[] uniqueCircleSizes = null; // always sorted
	/**
	 * One entry per value: the index of that value's circle size in uniqueCircleSizes.
	 */
	private int[] circleIndices = null; // indirection of circleIndices to uniqueCircleSizes, same size as values
	private boolean allowColorSmoothingForCircles = false;
	private int circleBorderSize = 0; // 0 -> no border
	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	private boolean curvedArrowTail = false; // when true, paints curved tails
	private boolean showArrowsOnLines = false;
	private GeoMultiPoint[] contours = null;
	private Color contourColor = null;
	private float[] contourValues = null;
	private String[] contourLabels = null;
	private double[] contourValueBuffer = Clasz.doubles.emptyArray();
	private boolean isQuadtreeWaterLevelsLayer = false;
	private boolean isQuadtreeSubgridVelocitiesLayer = false;
	private int pixelMapIndex = 0;
	private Coverage redCoverage = null;
	private Coverage greenCoverage = null;
	private Coverage blueCoverage = null;
	private float[] redBuffer = null;
	private float[] greenBuffer = null;
	private float[] blueBuffer = null;
	/**
	 * Alpha for red/green/blue pixels, opaque by default; it is read as an unsigned byte.
	 */
	private byte redGreenBlueAlpha = (byte) 0xff;
	private int redGreenBlueVisibilityThreshold = 0;

	/**
	 * Water-levels layers accept only a PolygonsGeometry and subgrid-velocities layers only a
	 * PointsGeometry; otherwise the geometry is applied like a coverage's.
	 */
	public void setGeometry(Geometry geometry) {
		if (isQuadtreeWaterLevelsLayer && !(geometry instanceof nl.ixvodex.util.coverage.PolygonsGeometry))
			throw new UnsupportedOperationException("quadtreeWaterLevelsLayer only supports PolygonsGeometry, not " + geometry.getClass().getName());
		if (isQuadtreeSubgridVelocitiesLayer && !(geometry instanceof nl.ixvodex.util.coverage.PointsGeometry))
			throw new UnsupportedOperationException("quadtreeSubgridVelocitiesLayer only supports PointsGeometry, not " + geometry.getClass().getName());
		updateGeometry(geometry);
	}

	/**
	 * Makes the next paint read the coverages again and repaint.
	 */
	public void markValueBufferDirty() {
		this.valueBufferDirty = true;
		this.imageDirty = true;
	}

	public void setGridLineColor(Color gridLineColor) {
		this.gridLineColor = gridLineColor;
	}

	public void setLocalDatumVisible(boolean localDatumVisible) {
		this.localDatumVisible = localDatumVisible;
	}

	/**
	 * Drops all coverages but keeps the geometry and all caches.
	 */
	public void clearCoverage() {
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
		this.redCoverage = null;
		this.greenCoverage = null;
		this.blueCoverage = null;
	}

	/**
	 * All three coverages must share one geometry, which becomes the layer's geometry. Contours
	 * are dropped.
	 */
	public void setRedGreenBlueCoverage(Coverage redCoverage, Coverage greenCoverage, Coverage blueCoverage) {
		if (redCoverage == null || greenCoverage == null || blueCoverage == null) throw new IllegalArgumentException("red, green and blue coverage required");
		if (!redCoverage.getGeometry().equals(greenCoverage.getGeometry()) || !redCoverage.getGeometry().equals(blueCoverage.getGeometry()))
			throw new IllegalArgumentException("red, green and blue coverage should have the same geometry");
		updateGeometry(redCoverage.getGeometry());
		this.coverage = null;
		this.directionCoverage = null;
		this.uCoverage = null;
		this.vCoverage = null;
		this.redCoverage = redCoverage;
		this.greenCoverage = greenCoverage;
		this.blueCoverage = blueCoverage;
		this.hasArrows = false;
		this.imageDirty = true;
		this.valueBufferDirty = true;
		this.contours = null;
	}

	public void setRedGreenBlueAlpha(byte alpha) {
		this.redGreenBlueAlpha = alpha;
		this.imageDirty = true;
	}

	/**
	 * Cells whose mean of red, green and blue (0..255) stays below the threshold are not painted.
	 */
	public void setRedGreenBlueVisibilityThreshold(int redGreenBlueVisibilityThreshold) {
		this.redGreenBlueVisibilityThreshold = redGreenBlueVisibilityThreshold;
		this.imageDirty = true;
	}

	/**
	 * Colors each pixel from the red, green and blue coverages of its cell. These are read again
	 * on every image rebuild rather than through readCoverages, and a read failure leaves the
	 * bitmap transparent.
	 */
	private void colorBitMapPixelsRedGreenBlue() {
		final int n = this.geometry.size();
		if (this.redBuffer == null || this.redBuffer.length != n) {
			this.redBuffer = new float[n];
			this.greenBuffer = new float[n];
			this.blueBuffer = new float[n];
		}
		try {
			this.redCoverage.read(this.redBuffer);
			this.greenCoverage.read(this.greenBuffer);
			this.blueCoverage.read(this.blueBuffer);
		} catch (IOException e) {
			Arrays.fill(this.pixels, TRANSPARANT_ARGB);
			return;
		}
		// The alpha byte is widened to 0..255 for the top byte of the ARGB value.
		final int alpha = this.redGreenBlueAlpha & 0xff;
		final int threshold = this.redGreenBlueVisibilityThreshold;
		int currentColor = TRANSPARANT_ARGB;
		int lastCellIndex = -1;
		final int[] pixels = this.pixels;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		for (int i = 0; i < pixels.length; i++) {
			final int cellIndex = pixelToCellIndexMap[i];
			if (cellIndex != lastCellIndex) {
				lastCellIndex = cellIndex;
				if (cellIndex == 0x00FFFFFF) {
					currentColor = TRANSPARANT_ARGB;
				} else {
					final float r = this.redBuffer[cellIndex];
					final float g = this.greenBuffer[cellIndex];
					final float b = this.blueBuffer[cellIndex];
					if (Float.isNaN(r) || Float.isNaN(g) || Float.isNaN(b)) {
						currentColor = TRANSPARANT_ARGB;
					} else {
						// Rounded and clamped to 0..255: 260.4 gives 255 and -3 gives 0. The mean
						// uses integer division, so 200, 30, 10 give 80, which is transparent for
						// a threshold of 100.
						final int red = Math.max(0, Math.min(255, Math.round(r)));
						final int green = Math.max(0, Math.min(255, Math.round(g)));
						final int blue = Math.max(0, Math.min(255, Math.round(b)));
						// A red of 0 makes the pixel transparent whatever green and blue hold.
						currentColor = red == 0 || (red + green + blue) / 3 < threshold ? TRANSPARANT_ARGB : alpha << 24 | red << 16 | green << 8 | blue;
					}
				}
			}
			pixels[i] = currentColor;
		}
	}

	/**
	 * The index of the layer in a shared pixel map (the parameter index of the layer's time series).
	 */
	public void setPixelMapIndex(int pixelMapIndex) {
		this.pixelMapIndex = pixelMapIndex;
	}

	public int getPixelMapIndex() {
		return pixelMapIndex;
	}

	public void setHideOtherLayersArea(GeoMultiPoint hideOtherLayersArea) {
		this.hideOtherLayersArea = hideOtherLayersArea;
	}

	public GeoMultiPoint getHideOtherLayersArea() {
		return hideOtherLayersArea;
	}

	/**
	 * The first labels trigger another center projection, since labels need the center pixels.
	 */
	public void setLabels(String[] labels) {
		boolean firstLoad = this.labels == null;
		this.labels = labels;
		if (firstLoad) cellCenterXYDirty = true; // there are labels now, so coordinates are needed
	}

	/**
	 * @param circleSize always not null, sizes between 0 and 50 pixels
	 */
	public void setCircleSizes(int[] circleSize) {
		// Validates every size, then forces new circle masks and a repaint. An empty array clears
		// both lookup arrays.
		if (circleSize == null) throw new IllegalArgumentException("circleSize == null");
		for (int size : circleSize) {
			if (size < 0 || size > 50) throw new IllegalArgumentException("Circle size should be between 0 and 50: " + size);
		}
		circleBitmapMaskFactory = null;
		imageDirty = true;
		if (circleSize.length == 0) {
			uniqueCircleSizes = null;
			circleIndices = null;
			return;
		}
		// Sorts a copy and removes duplicates in place: 8, 4, 8, 12 gives unique sizes 4, 8, 12.
		int[] sorted = circleSize.clone();
		Arrays.sort(sorted);
		int unique = 0;
		for (int i = 0; i < sorted.length; i++) {
			if (i == 0 || sorted[i] != sorted[i - 1]) sorted[unique++] = sorted[i];
		}
		uniqueCircleSizes = Arrays.copyOf(sorted, unique);
		int[] indices = new int[circleSize.length];
		for (int i = 0; i < circleSize.length; i++) {
			// Each size is present among the unique sizes, so the binary search finds it: indices
			// become 1, 0, 1, 2.
			indices[i] = Arrays.binarySearch(uniqueCircleSizes, circleSize[i]);
		}
		circleIndices = indices;
	}

	public void setAllowColorSmoothingForCircles(boolean allowColorSmoothingForCircles) {
		this.allowColorSmoothingForCircles = allowColorSmoothingForCircles;
	}

	public void setCircleBorderSize(int circleBorderSize) {
		this.circleBorderSize = circleBorderSize;
		this.imageDirty = true;
	}

	public void setCircleBorderColor(Color circleBorderColor) {
		this.circleBorderColor = circleBorderColor;
		this.imageDirty = true;
	}

	public void setCurvedArrowTail(boolean curvedArrowTail) {
		this.curvedArrowTail = curvedArrowTail;
	}

	public void setShowArrowsOnLines(boolean showArrowsOnLines) {
		this.showArrowsOnLines = showArrowsOnLines;
	}

	public void setContourColor(Color contourColor) {
		this.contourColor = contourColor;
	}

	public void setContourLabels(String[] contourLabels) {
		this.contourLabels = contourLabels;
	}

	public void setContourValues(float[] contourValues) {
		this.contourValues = contourValues;
		this.contours = null;
	}

	public boolean isQuadtreeWaterLevelsLayer() {
		return isQuadtreeWaterLevelsLayer;
	}

	public void setQuadTreeWaterLevelsLayerType(boolean isQuadtreeWaterLevelsLayer) {
		this.isQuadtreeWaterLevelsLayer = isQuadtreeWaterLevelsLayer;
	}

	/**
	 * The geometry of a water levels layer, which is a polygons geometry (see setGeometry).
	 */
	public nl.ixvodex.util.coverage.PolygonsGeometry getQuadtreeGeometry() {
		// The cast holds because setGeometry accepts only a PolygonsGeometry for a water-levels
		// layer.
		return (nl.ixvodex.util.coverage.PolygonsGeometry) geometry;
	}

	/**
	 * The water levels layer on the same map, which a subgrid velocities layer uses; null when
	 * there is none or the local datum is not shown.
	 */
	public QuadtreeWaterLevelsLayer getQuadtreeWaterLevelsLayer() {
		// Returns the first component of the parent map that is a water-levels layer; null when
		// the local datum is hidden or the parent is not a BufferedMapBeanx.
		if (!localDatumVisible) return null;
		if (!(getParent() instanceof BufferedMapBeanx)) return null;
		BufferedMapBeanx bufferedMapBeanx = (BufferedMapBeanx) getParent();
		for (int i = 0, n = bufferedMapBeanx.getComponentCount(); i < n; i++) {
			java.awt.Component layer = bufferedMapBeanx.getComponent(i);
			if (layer instanceof QuadtreeWaterLevelsLayer && ((QuadtreeWaterLevelsLayer) layer).isQuadtreeWaterLevelsLayer()) {
				return (QuadtreeWaterLevelsLayer) layer;
			}
		}
		return null;
	}

	public boolean isQuadtreeSubgridVelocitiesLayer() {
		return isQuadtreeSubgridVelocitiesLayer;
	}

	public void setQuadTreeSubGridVelocitiesLayerType(boolean isQuadtreeSubgridVelocitiesLayer) {
		this.isQuadtreeSubgridVelocitiesLayer = isQuadtreeSubgridVelocitiesLayer;
	}

	/**
	 * True when no coverage is set or the pixel map awaits a rebuild.
	 */
	public boolean isDirty() {
		if (coverage == null && uCoverage == null && vCoverage == null && redCoverage == null) return true;
		return pixelsToCellIndexMapDirty;
	}

	/**
	 * Angle of the arrow at the cell; this layer keeps no per-pixel velocities, so the pixel
	 * position does not change the cell's angle.
	 */
	public float getAngle(int cellIndex, int xPix, int yPix) {
		// Delegates to the cell angle.
		return getAngle(cellIndex);
	}

	/**
	 * Elevation of the pixel used for the local datum. This layer keeps no elevation per pixel, so
	 * the values are never shifted.
	 */
	public float getPixelZ(int xPix, int yPix) {
		// Always zero, so getGeoPoint adds no height to the cell's z.
		return 0.0f;
	}

	/**
	 * Returns the cells crossed by the given line with the chainage (meters) at which they are
	 * entered. The coverage layer must already have been painted.
	 */
	public nl.ixvodex.util.Box<int[], double[]> getCellsWithChainageAtLine(GeoMultiPoint geoMultiPoint) {
		// Walks the line in screen pixels and reads the cell under each pixel from the current
		// map. It records each change of cell with the chainage at which that cell is entered. A
		// cell left and entered again later is recorded again.
		final nl.ixvodex.util.Box<int[], double[]> empty = new nl.ixvodex.util.Box<int[], double[]>(new int[0], new double[0]);
		if (this.geometry == null || !this.geometry.getType().hasPolygons()) return empty;
		if (this.pixelsToCellIndexMapDirty || this.pixelToCellIndexMap == null || this.projection == null) return empty;
		// The projection works in lat/long, so the line is converted to WGS 1984 first.
		final GeoMultiPoint line = geoMultiPoint.convert(GeoDatum.WGS_1984);
		int[] cellIndices = new int[16];
		double[] chainages = new double[16];
		int count = 0;
		int lastCellIndex = -1;
		double chainage = 0.0;
		Point p0 = new Point();
		Point p1 = new Point();
		for (int i = 0; i + 1 < line.size(); i++) {
			final double lat0 = line.getY(i), lon0 = line.getX(i), lat1 = line.getY(i + 1), lon1 = line.getX(i + 1);
			final double segmentMeters = GeoPointUtils.distanceMeters(lat0, lon0, lat1, lon1);
			p0 = this.projection.forward((float) lat0, (float) lon0, p0);
			p1 = this.projection.forward((float) lat1, (float) lon1, p1);
			// One step per pixel along the longer axis: from (10, 10) to (40, 20) that is 30
			// steps.
			final int steps = Math.max(Math.abs(p1.x - p0.x), Math.abs(p1.y - p0.y));
			for (int s = 0; s <= steps; s++) {
				final double f = steps == 0 ? 0.0 : (double) s / steps;
				final int x = (int) Math.round(p0.x + f * (p1.x - p0.x));
				final int y = (int) Math.round(p0.y + f * (p1.y - p0.y));
				if (x < 0 || x >= bitmapWidth || y < 0 || y >= bitmapHeight) continue;
				final int cellIndex = this.pixelToCellIndexMap[y * bitmapWidth + x];
				if (cellIndex == 0x00FFFFFF) continue;
				// Unmapped pixels and repeats of the last cell add nothing, including the shared
				// point where two segments meet.
				if (cellIndex == lastCellIndex) continue;
				if (count == cellIndices.length) {
					cellIndices = Arrays.copyOf(cellIndices, count * 2);
					chainages = Arrays.copyOf(chainages, count * 2);
				}
				cellIndices[count] = cellIndex;
				// Chainage is the length of the earlier segments plus the fraction of this one:
				// halfway along a 200 m segment after 500 m gives 600.
				chainages[count++] = chainage + f * segmentMeters;
				lastCellIndex = cellIndex;
			}
			chainage += segmentMeters;
		}
		return new nl.ixvodex.util.Box<int[], double[]>(Arrays.copyOf(cellIndices, count), Arrays.copyOf(chainages, count));
	}

	/**
	 * Builds contour lines for the value, or vector magnitude, at each contour level, converted to
	 * WGS 1984. The result is cached until new contour values or red/green/blue coverages reset
	 * it.
	 */
	public GeoMultiPoint[] getContours() {
		if (coverage == null && uCoverage == null) return GeoMultiPoint.clasz.emptyArray();
		// Contours are cached until a new coverage or new contour values are set.
		if (contours != null) return contours;
		if (contourValues == null) return GeoMultiPoint.clasz.emptyArray();
		if (valueBufferDirty) readCoverages();
		updateContourValueBuffer();
		double[] levels = new double[contourValues.length];
		boolean hasNaN = DoubleArrayUtils.containsNaN(contourValueBuffer);
		// When any value is NaN, a zero level is raised to Double.MIN_NORMAL.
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

	/**
	 * Copies the cell values into the double buffer for contouring, reusing it while the cell
	 * count stays the same. u/v layers get the magnitude.
	 */
	private void updateContourValueBuffer() {
		double[] values = this.contourValueBuffer;
		final int size = geometry.size();
		if (values.length != size) {
			values = new double[size];
			this.contourValueBuffer = values;
		}
		if (coverage != null) {
			final float[] sourceValues = this.valueBuffer;
			for (int i = 0; i < size; i++) values[i] = sourceValues[i];
			return;
		}
		final float[] uValues = this.uBuffer;
		final float[] vValues = this.vBuffer;
		for (int i = 0; i < size; i++) {
			float u = uValues[i];
			float v = vValues[i];
			values[i] = Math.sqrt(u * u + v * v);
		}
	}

	/**
	 * These static helpers query or update every layer in the array; most ignore layers without a
	 * geometry.
	 */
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

	/**
	 * Checks layers from the last to the first and returns the center point of the first cell hit
	 * at the pixel, with z raised by getPixelZ; null when no layer has a cell there.
	 */
	public static GeoPoint getGeoPoint(CoverageLayer[] coverageLayers, int xPix, int yPix) {
		for (int i = coverageLayers.length - 1; i >= 0; i--) {
			CoverageLayer layer = coverageLayers[i];
			int cellIndex = layer.getCellIndexAtXY(xPix, yPix);
			if (cellIndex == -1) continue;
			Geometry geometry = layer.geometry;
			if (geometry != null) return geometry.getGeoDatum().createXYZ(geometry.getX(cellIndex), geometry.getY(cellIndex), geometry.getZ(cellIndex) + layer.getPixelZ(xPix, yPix));
		}
		return null;
	}

	public static void clear(CoverageLayer[] coverageLayers) {
		for (CoverageLayer layer : coverageLayers) {
			layer.clear();
		}
	}

	public static void clearCoverages(CoverageLayer[] coverageLayers) {
		for (CoverageLayer layer : coverageLayers) {
			layer.clearCoverage();
		}
	}

	public static void setClassBreaks(CoverageLayer[] coverageLayers, ClassBreaks classBreaks) {
		for (CoverageLayer layer : coverageLayers) {
			layer.setClassBreaks(classBreaks);
		}
	}

	/**
	 * Joins the contours of all layers into one array.
	 */
	public static GeoMultiPoint[] getContours(CoverageLayer[] coverageLayers) {
		GeoMultiPoint[][] contours = new GeoMultiPoint[coverageLayers.length][];
		for (int i = 0; i < coverageLayers.length; i++) {
			contours[i] = coverageLayers[i].getContours();
		}
		return GeoMultiPoint.clasz.join(contours);
	}

	/**
	 * Concatenates the contour values of the layers that produced contours, in layer order.
	 */
	public static float[] getContourValues(CoverageLayer[] coverageLayers) {
		float[] res = new float[0];
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.getContours().length == 0) continue;
			float[] values = coverageLayer.contourValues;
			int n = res.length;
			res = Arrays.copyOf(res, n + values.length);
			System.arraycopy(values, 0, res, n, values.length);
		}
		return res;
	}

	public static boolean isContourAvailable(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			if (coverageLayer.contourValues != null) return true;
		}
		return false;
	}

	public static boolean isGridGeometryAvailable(CoverageLayer[] coverageLayers) {
		for (CoverageLayer coverageLayer : coverageLayers) {
			Geometry geometry = coverageLayer.geometry;
			if (geometry != null && geometry.getType().isGrid()) return true;
		}
		return false;
	}

	/**
	 * Collects the grid lines of every grid layer in WGS 1984.
	 */
	public static GeoMultiPoints getGridLines(CoverageLayer[] coverageLayers) {
		java.util.ArrayList<GeoMultiPoint> list = new java.util.ArrayList<>();
		for (CoverageLayer coverageLayer : coverageLayers) {
			Geometry geometry = coverageLayer.geometry;
			if (geometry == null || !geometry.getType().isGrid()) continue;
			list.addAll(Arrays.asList(GeometryUtils.getGridLines(geometry, GeoDatum.WGS_1984).toArray()));
		}
		return new GeoMultiPoints(GeoDatum.WGS_1984, list.toArray(new GeoMultiPoint[list.size()]));
	}

	/**
	 * Collects the cell polygons of every grid layer in WGS 1984.
	 */
	public static GeoMultiPoints getGridCellPolygons(CoverageLayer[] coverageLayers) {
		java.util.ArrayList<GeoMultiPoint> list = new java.util.ArrayList<>();
		for (CoverageLayer coverageLayer : coverageLayers) {
			Geometry geometry = coverageLayer.geometry;
			if (geometry == null || !geometry.getType().isGrid()) continue;
			list.addAll(Arrays.asList(GeometryUtils.getPolygons(geometry, GeoDatum.WGS_1984).toArray()));
		}
		return new GeoMultiPoints(GeoDatum.WGS_1984, list.toArray(new GeoMultiPoint[list.size()]));
	}

	/**
	 * Range of the values the layers show within the current map extent, EMPTY when none.
	 */
	public static FloatRange getPlottedValueRange(CoverageLayer[] layers) {
		// Values are taken from each layer's visible pixels or centers; NaN ends are skipped.
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (CoverageLayer coverageLayer : layers) {
			float[] minMax = coverageLayer.getMinMaxOfValuesWithinZoomExtent();
			if (!Float.isNaN(minMax[0])) min = Math.min(min, minMax[0]);
			if (!Float.isNaN(minMax[1])) max = Math.max(max, minMax[1]);
		}
		if (min == Float.POSITIVE_INFINITY) return FloatRange.EMPTY;
		return new FloatRange(min, max);
	}

	/**
	 * As writeShapeFile(File, GeoDatum), with a SHAPE_ID column holding the mapped cell label
	 * when labelMapper is not null.
	 */
	public void writeShapeFile(File file, GeoDatum geoDatum, Function<String, String> labelMapper) throws IOException {
		// A null labelMapper writes the plain export; otherwise a SHAPE_ID text column comes
		// first.
		if (labelMapper == null) {
			writeShapeFile(file, geoDatum);
			return;
		}
		if (file.exists() && !file.delete()) throw new IOException("Can not delete " + file);
		final File dbfFile = FileUtils.getFileWithOtherExtension(file, "dbf");
		if (dbfFile.exists() && !dbfFile.delete()) throw new IOException("Can not delete " + dbfFile);
		final File shxFile = FileUtils.getFileWithOtherExtension(file, "shx");
		if (shxFile.exists() && !shxFile.delete()) throw new IOException("Can not delete " + shxFile);

		// visible[n] is the cell index of the nth written polygon, so the dbf loop writes exactly
		// the kept cells in the same order.
		final int[] visible = new int[geometry.size()];
		final GeoMultiPoint[] polygons = new GeoMultiPoint[geometry.size()];
		int count = 0;
		// The column width is the longest mapped label, at least 1; the mapper is applied again
		// when records are written.
		int maxIdLength = 1;
		for (int i = 0; i < geometry.size(); i++) {
			GeoMultiPoint polygon = geometry.getPolygon(i);
			if (polygon.isEmpty()) continue;
			if (Float.isNaN(getValue(i))) continue;
			polygons[count] = polygon.convert(geoDatum);
			visible[count++] = i;
			String label = labelMapper.apply(geometry.getLabel(i));
			if (label != null) maxIdLength = Math.max(maxIdLength, label.length());
		}
		final GeoMultiPoints geoMultiPoints = new GeoMultiPoints(geoDatum, Arrays.copyOf(polygons, count));
		ShapeFileWriter.write(file, ShapeFileType.POLYGON, geoMultiPoints);

		final DbaseFileHeader dbaseFileHeader = new DbaseFileHeader();
		dbaseFileHeader.setNumRecords(count);
		dbaseFileHeader.addColumn("SHAPE_ID", 'C', maxIdLength, 0);
		dbaseFileHeader.addColumn("VALUE", 'F', 20, 4);
		int size = 2;
		if (directionBuffer != null) {
			dbaseFileHeader.addColumn("DIRECTION", 'F', 20, 4);
			size++;
		}
		if (vBuffer != null && uBuffer != null) {
			dbaseFileHeader.addColumn("U", 'F', 20, 4);
			dbaseFileHeader.addColumn("V", 'F', 20, 4);
			size += 2;
		}
		Object[] record = new Object[size];
		// try-with-resources closes the channel and then the file; the dbf writer is closed first
		// in the inner finally.
		try (RandomAccessFile randomAccessFile = new RandomAccessFile(dbfFile, "rw"); WritableByteChannel channel = randomAccessFile.getChannel()) {
			final DbaseFileWriter dbfWriter = new DbaseFileWriter(dbaseFileHeader, channel);
			try {
				for (int j = 0; j < count; j++) {
					final int i = visible[j];
					int k = 0;
					String label = labelMapper.apply(geometry.getLabel(i));
					record[k++] = label == null ? "" : label;
					record[k++] = getValue(i);
					if (directionBuffer != null) record[k++] = directionBuffer[i];
					if (uBuffer != null && vBuffer != null) {
						record[k++] = uBuffer[i];
						record[k] = vBuffer[i];
					}
					dbfWriter.write(record);
				}
			} finally {
				dbfWriter.close();
			}
		}
	}
}
