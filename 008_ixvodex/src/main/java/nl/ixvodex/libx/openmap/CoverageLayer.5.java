/*
 * Paints coverage values into an int-pixel bitmap for a map layer, as arrows, circles for missing
 * cells, and a cached grid-line overlay. Arrows come from two paths. Cell-center arrows use
 * per-cell pixel positions in the Buffers argument and can be thinned by the declutter pass.
 * Subgrid arrows sample per-pixel u/v values on a fixed pixel step. Both paths look up a rotated
 * mask per class, then hand it to paintArrow, which tests the bitmap for overlap, may add a curved
 * tail and records used pixels; each mask lookup also widens plottedMinValue/plottedMaxValue. The
 * declutter pass must run before cell-center arrows, since those read the arrowVisible flags it
 * fills.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {

	/**
	 * Handed unchanged, with the two offsets below, to the CurvedArrowUtils tail calculations,
	 * which use it to map pixels back to cells.
	 */
	private int[] pixelToCellIndexMap = null;
	private int pixelToCellIndexMapOffset = 1;
	private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;

	private ClassBreaks classBreaks = null;
	private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null;
	private boolean curvedArrowTail = false;
	private boolean flipArrow = true;
	private boolean arrowOverlap = false;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	/**
	 * One flag per geometry cell, read only when arrowMinimumPixelDistanceBetweenTwoCellCenters is
	 * above zero.
	 */
	private boolean[] arrowVisible = Clasz.booleans.emptyArray(); // filled with arrowDecluttering results

	private BitmapMask arrowDeclutterCircleMask = null; // lazily created when arrows are decluttered

	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	private CircleBitmapMaskFactory circleBitmapMaskFactory = null;
	private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null;

	private Color arrowColor = null;
	private final EditableColor editableArrowColor = new EditableColor(0);

	private Coverage directionCoverage = null;
	private Geometry geometry = null;
	private GeoMultiPoint hideOtherLayersArea = null;
	private int[] circleIndices = null;

	private int bitmapHeight = 0;
	private int bitmapWidth = 0;

	private boolean hasArrows = false;

	private boolean anyPolygonMissing = false;
	private ShapePainter shapePainter = null;

	private volatile Color gridLineColor = null; // null if gridLines need not to be drawn
	private volatile GeoMultiPoints gridLines = null;
	private volatile GeoMultiPoint gridCellCenters = null;
	private volatile ImageCache gridLinesImage = null; // lazily created

	/**
	 * Starts at the opposite infinities so the first non-NaN value seen by a mask lookup sets both
	 * bounds.
	 */
	private float plottedMinValue = Float.POSITIVE_INFINITY; // plotted min value
	private float plottedMaxValue = Float.NEGATIVE_INFINITY; // plotted max value

	/**
	 * Samples one arrow every 5 pixels in both directions. The pixel index is yLoc *
	 * upperLeftPixelX + xLoc, so upperLeftPixelX acts as the row length. With a row length of 100,
	 * the second sampled row starts at index 500.
	 */
	private void paintArrowsForSubgridVelocities(final Graphics2D graphics, final int[] bitmapPixels, final int upperLeftPixelX, final int upperLeftPixelY, final int classIndex, final Buffers buffer) {
		// An explicit arrowColor wins; otherwise polygon geometries use the default arrow color
		// and other geometries use the class color.
		final int rgbColor = arrowColor != null ? arrowColor.getRGB() : geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() : classBreaks.getRgbColor(classIndex);
		final float valueLowerLimit = classBreaks.getLowerValue(classIndex);
		final float valueUpperLimit = classBreaks.getUpperValue(classIndex);
		// Returns 0 when curved tails are off, which sends paintArrow down its straight-arrow
		// branch.
		final int maxSize = initCurvedTail(graphics, rgbColor, classIndex, buffer);
		final int stepX = 5;
		final int stepY = stepX;
		// Five whole rows are skipped per outer step, matching stepY.
		final int deltaY = stepX * upperLeftPixelX; // skip stepY rows of pixels
		int yLoc = 0;
		int cellIndex = 0;

		for (int countY = 0; countY < upperLeftPixelY; countY += stepY) {
			int xLoc = 0;
			int localCellIndex = cellIndex;

			for (int countX = 0; countX < upperLeftPixelX; countX += stepX) {
				final BitmapMask arrowMask = getArrowMaskForSubgridVelocity(localCellIndex, classIndex, valueLowerLimit, valueUpperLimit, buffer);
				if (arrowMask != null)
					paintArrow(graphics, bitmapPixels, upperLeftPixelX, upperLeftPixelY, arrowMask, rgbColor, maxSize, xLoc, yLoc, buffer);

				xLoc += stepX;
				localCellIndex += stepX;
			}

			yLoc += stepY;
			cellIndex += deltaY;
		}
	}

	/**
	 * Greedy thinning: cells are visited in index order, and a cell keeps its arrow only if the
	 * circle mask at its center meets no circle already stamped. Lower indices therefore win a
	 * conflict. The pixel array is zeroed and used as scratch, so anything painted into it before
	 * this call is lost.
	 */
	private void validateArrowDeclutterCellCenterPixels(final int[] bitmapPixels, final Buffers buffer) {
		// The early returns below leave the dirty flag set and arrowVisible unchanged.
		if (!buffer.arrowDeclutterCellCenterPixelsDirty) // dirty check - pixels already validated by previous call
			return;

		if (!hasArrows) // no arrows
			return;

		if (arrowMinimumPixelDistanceBetweenTwoCellCenters == 0) // disabled
			return;

		BitmapMask arrowDeclutterCircleMask = this.arrowDeclutterCircleMask;
		if (arrowDeclutterCircleMask == null) { // initialize mask if first time
			// Built once from the minimum distance and kept in the field; a later change of that
			// distance does not rebuild it.
			final CircleBitmapMaskFactory arrowDeclutterCircleBitmapMaskFactory = new CircleBitmapMaskFactory(new int[]{arrowMinimumPixelDistanceBetweenTwoCellCenters});
			arrowDeclutterCircleMask = arrowDeclutterCircleBitmapMaskFactory.getMask(0);
			this.arrowDeclutterCircleMask = arrowDeclutterCircleMask;
		}

		Arrays.fill(bitmapPixels, 0); // reset bitmapPixels
		boolean[] arrowVisible = this.arrowVisible;
		// Reuses the array when the cell count is unchanged and only clears it.
		if (arrowVisible.length == geometry.size()) // no need to allocate
			Arrays.fill(arrowVisible, false);
		else
			arrowVisible = this.arrowVisible = new boolean[geometry.size()];

		final int[] cellCenterPixelX = buffer.cellCenterPixelX;
		final int[] cellCenterPixelY = buffer.cellCenterPixelY;
		final int bitmapWidth = this.bitmapWidth;
		final int bitmapHeight = this.bitmapHeight;
		final int geometrySize = geometry.size();
		for (int coverageIndex = 0; coverageIndex < geometrySize; coverageIndex++) { // for each cell center
			final int pixelX = cellCenterPixelX[coverageIndex];
			// Integer.MIN_VALUE marks a cell center that has no pixel position in view.
			if (pixelX != Integer.MIN_VALUE) { // visible check
				final int pixelY = cellCenterPixelY[coverageIndex];
				// Color 1 is only a marker in the zeroed scratch array, so any non-zero pixel
				// means a neighbor already claimed the space.
				if ((pixelY != Integer.MIN_VALUE) && !arrowDeclutterCircleMask.containsColor(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, 1)) { // check if mask is clear
					arrowDeclutterCircleMask.draw(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, 1); // draw mask in order to check arrow overlapping on the next indices
					arrowVisible[coverageIndex] = true;
				}
			}
		}

		buffer.arrowDeclutterCellCenterPixelsDirty = false; // mark as valid
	}

	/**
	 * Composites the cached grid-line image onto the bitmap, repainting the cache first when it is
	 * invalid or resized.
	 */
	private void paintGridLines(final Graphics2D bitmapGraphics) {
		if (isLoadGridLinesRequired()) // grid lines not loaded yet
			return;

		assert gridLineColor != null;
		assert geometry != null;
		assert geometry.getType().hasPolygons() || geometry.getType().hasLines();

		if (gridLinesImage == null) // lazy creation
			gridLinesImage = new ImageCache(2);

		int managedBuffers = 0;
		// Repeats while the cache reports lost contents, for at most 101 passes in all (the first
		// pass plus 100 retries), so lost contents cannot loop forever.
		do {
			if (!gridLinesImage.validate(bitmapWidth, bitmapHeight, null)) // draw gridLine image if contents lost or size change
				paintGridLines(gridLinesImage);

			bitmapGraphics.drawImage(gridLinesImage.getImage(), 0, 0, this); // draw gridLines
		} while (gridLinesImage.contentsLost() && managedBuffers++ < 100);
	}

	/**
	 * Repaints the whole cache from the gridLines, gridCellCenters and hideOtherLayersArea fields.
	 */
	private void paintGridLines(final ImageCache gridLinesImage) {
		assert gridLineColor != null;
		assert geometry != null;
		assert geometry.getType().hasPolygons() || geometry.getType().hasLines();

		final BufferedImage gridLinesBufferedImage = (BufferedImage) gridLinesImage.getImage();
		// The raw int pixel array is read below, so the image must be backed by a DataBufferInt or
		// the cast fails. A priority of 0 asks Java2D not to accelerate the image.
		gridLinesBufferedImage.setAccelerationPriority(0);
		final int[] gridLinesPixels = ((DataBufferInt) gridLinesBufferedImage.getRaster().getDataBuffer()).getData();

		final Graphics2D gridLinesGraphics = gridLinesImage.createGraphics();
		final ShapePainter shapePainter = this.shapePainter;
		// Clears to transparent so only the lines show when the cache is drawn over the coverage
		// bitmap.
		gridLinesGraphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
		gridLinesGraphics.clearRect(0, 0, bitmapWidth, bitmapHeight);

		try {
			// Grid and line geometries are stroked as lines; polygon geometries are drawn as
			// polygon outlines.
			final ShapeType shapeType = geometry.getType().isGrid() || geometry.getType().hasLines() ? ShapeType.LINE : ShapeType.POLYGON;

			final GeoMultiPoints gridLines = this.gridLines;
			if (gridLines != null)
				shapePainter.paintShapes(gridLinesGraphics, null, gridLines, shapeType, gridLineColor.getRGB(), 0, null, 0, 0);

			if (!geometry.getType().isRectangularGrid()) { // draw cell centers for non-rectangular grids
				final GeoMultiPoint gridCellCenters = this.gridCellCenters;
				if (gridCellCenters != null)
					shapePainter.paintShape(gridLinesGraphics, gridLinesPixels, null, gridCellCenters, ShapeType.POINT, gridLineColor.getRGB(), gridLineColor.getRGB(), null, 4, 0, 0);
			}

			if (hideOtherLayersArea != null) { // draw hide area border
				// The 3-pixel stroke stays on this graphics object until it is disposed in the
				// finally block.
				gridLinesGraphics.setStroke(new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
				// The hide area is converted to WGS 1984 on every repaint, the datum used for the
				// grid lines as well.
				shapePainter.paintShape(gridLinesGraphics, gridLinesPixels, this, hideOtherLayersArea.convert(GeoDatum.WGS_1984), ShapeType.POLYGON, gridLineColor.getRGB(), 0, null, 10, 0, 0);
			}
		} finally {
			gridLinesGraphics.dispose();
		}
	}

	/**
	 * Returns null when there is no geometry or its type is neither grid, polygon nor line. A grid
	 * type is checked first, so it takes precedence over the polygon and line flags.
	 */
	private GeoMultiPoints createGridLines() {
		final Geometry geometry = this.geometry;
		if (geometry == null)
			return null;

		if (geometry.getType().isGrid())
			return GeometryUtils.getGridLines(geometry, GeoDatum.WGS_1984);
		else if (geometry.getType().hasPolygons())
			return GeometryUtils.getPolygons(geometry, GeoDatum.WGS_1984);
		else if (geometry.getType().hasLines())
			return GeometryUtils.getLines(geometry, GeoDatum.WGS_1984);
		else
			return null;
	}

	/**
	 * Cell centers are produced only for non-rectangular polygon geometries, the same case in
	 * which paintGridLines draws them.
	 */
	private GeoMultiPoint createGridCellCenters() {
		final Geometry geometry = this.geometry;
		if (geometry == null)
			return null;

		if (geometry.getType().isRectangularGrid())
			return null;
		else if (!geometry.getType().hasPolygons())
			return null;
		else
			return GeometryUtils.getCellCenterMultiPoint(geometry).convert(GeoDatum.WGS_1984);
	}

	/**
	 * Paints one class's arrows at cell centers, skipping cells the declutter pass rejected and
	 * cells with no pixel position.
	 */
	private void paintCellCenterArrows(final Graphics2D graphics, final int[] bitmapPixels, final int upperLeftPixelX, final int upperLeftPixelY, final int classIndex, final Buffers buffer) {
		assert hasArrows;
		final int rgbColor = arrowColor != null ? arrowColor.getRGB() : geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() : classBreaks.getRgbColor(classIndex);
		final float valueLowerLimit = classBreaks.getLowerValue(classIndex);
		final float valueUpperLimit = classBreaks.getUpperValue(classIndex);
		final int curvedSize = initCurvedTail(graphics, rgbColor, classIndex, buffer);
		final int[] cellCenterPixelX = buffer.cellCenterPixelX;
		final int[] cellCenterPixelY = buffer.cellCenterPixelY;
		final int minimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
		final boolean[] arrowVisible = this.arrowVisible;
		// arrowVisible is indexed by coverage index, so with decluttering on it must hold at least
		// geometry.size() flags, as validateArrowDeclutterCellCenterPixels ensures.
		assert (minimumPixelDistanceBetweenTwoCellCenters == 0) || (arrowVisible != null);
		final int geometrySize = geometry.size();
		for (int coverageIndex = 0; coverageIndex < geometrySize; coverageIndex++) { // for each cell center
			if ((minimumPixelDistanceBetweenTwoCellCenters > 0) && !arrowVisible[coverageIndex]) // decluttering check
				continue;

			final int pixelX = cellCenterPixelX[coverageIndex];
			if (pixelX != Integer.MIN_VALUE) { // visible check
				final int pixelY = cellCenterPixelY[coverageIndex];
				final BitmapMask arrowMask = getArrowMask(coverageIndex, classIndex, valueLowerLimit, valueUpperLimit, buffer);
				if (arrowMask != null)
					paintArrow(graphics, bitmapPixels, upperLeftPixelX, upperLeftPixelY, arrowMask, rgbColor, curvedSize, pixelX, pixelY, buffer);
			}
		}
	}

	// prepare tail buffers and graphics and return maximum arrow tail length
	private int initCurvedTail(final Graphics2D graphics, final int color, final int classIndex, final Buffers buffer) {
		if (!curvedArrowTail)
			return 0;

		// The symbol size sets both the tail length and the stroke width; for size 20 the stroke
		// is 2 pixels wide.
		final int classSize = classBreaks.getSymbolSize(classIndex);
		// The tail coordinate buffers must hold at least one point per possible tail pixel.
		buffer.xsBuffer = Clasz.ints.ensureCapacity(buffer.xsBuffer, classSize);
		buffer.ysBuffer = Clasz.ints.ensureCapacity(buffer.ysBuffer, classSize);
		graphics.setStroke(new BasicStroke(classSize / 10f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		graphics.setColor(new Color(color));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		return classSize;
	}

	/**
	 * Draws one arrow unless it would collide with earlier arrows. maxSize above zero selects the
	 * curved-tail branch.
	 */
	private void paintArrow(final Graphics2D graphics, final int[] bitmapPixels, final int bitmapWidth, final int bitmapHeight, final BitmapMask arrowMask, final int rgbColor, final int maxSize, final int pixelX, final int pixelY, final Buffers buffer) {

		if (!arrowOverlap) { // check if body mask will overlap previous body or tail
			// Polygon layers skip only when the extent already holds this arrow's color; other
			// layers skip when any pixel under the extent is non-zero.
			final boolean polygonsExist = geometry.getType().hasPolygons();
			final BitmapMask bodyMask = arrowMask.getExtent(); // compare with arrow extent (fastest)
			if (polygonsExist && bodyMask.containsColor(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, rgbColor))
				return; // polygon arrow - any overlap
			else if (!polygonsExist && !bodyMask.containsOnlyColor(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, 0)) // skip if there are other arrows
				return;
		}

		if (maxSize > 0) {
			// A size of 0 means the tail could not be placed, so neither the tail nor the body is
			// drawn.
			final int size = calculateCurvedTail(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, maxSize, rgbColor, buffer);
			if (size == 0) // check if curved tail colors will overlap already painted body or tail
				return;

			// The body goes into the pixel array first, and the tail is stroked through graphics
			// afterward. A false result from draw leaves no pixels marked as used.
			if (!arrowMask.draw(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, rgbColor)) // paint body only
				return;
			markPixelsUsed(pixelX, pixelY, arrowMask);

			markPixelsUsed(buffer.xsBuffer, buffer.ysBuffer, size); // signal that pixels in xsBuffer,ysBuffer are used for painting

			CurvedArrowUtils.drawArrowTail(buffer.xsBuffer, buffer.ysBuffer, size, editableArrowColor, graphics); // paint tail afterwards.
		} else {
			if (!arrowMask.draw(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, rgbColor)) // paint arrow
				return;

			markPixelsUsed(pixelX, pixelY, arrowMask);
		}
	}

	/**
	 * The direction variant is used when a direction coverage is set; otherwise the tail is traced
	 * from u/v components.
	 */
	private int calculateCurvedTail(final int[] bitmapPixels, final int bitmapWidth, final int bitmapHeight, final int pixelX, final int pixelY, final int curvedArrowMaxLength, final int arrowColor, final Buffers buffer) {
		return directionCoverage != null ? CurvedArrowUtils.calculateCurvedTailFromDirections(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, curvedArrowMaxLength, arrowColor, arrowOverlap, flipArrow, pixelToCellIndexMap, pixelToCellIndexMapOffset, pixelToCellIndexMapNextLayerOffset, buffer.directionBuffer, buffer.xsBuffer, buffer.ysBuffer)
				: CurvedArrowUtils.calculateCurvedTailFromUV(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, curvedArrowMaxLength, arrowColor, arrowOverlap, flipArrow, pixelToCellIndexMap, pixelToCellIndexMapOffset, pixelToCellIndexMapNextLayerOffset, buffer.uBuffer, buffer.vBuffer, buffer.xsBuffer, buffer.ysBuffer);
	}

	/**
	 * Returns null for missing values, values outside the class range, or when no arrow mask
	 * factory exists. The class range is half-open, lower limit inclusive and upper exclusive.
	 */
	private BitmapMask getArrowMask(final int coverageIndex, final int classIndex, final float classLowerLimit, final float classUpperLimit, final Buffers buffer) {
		final ArrowBitmapMaskFactory arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;
		if (arrowBitmapMaskFactory == null)
			return null;

		if (directionCoverage != null) {
			// Min/max are widened before the class test, so they cover every non-NaN value looked
			// at, not just plotted ones. NaN fails both comparisons, so it changes neither bound.
			final float value = buffer.valueBuffer[coverageIndex];
			if (value < plottedMinValue)
				plottedMinValue = value;
			if (value > plottedMaxValue)
				plottedMaxValue = value;

			// A NaN value fails both comparisons and reaches the explicit NaN check below.
			if ((value < classLowerLimit) || (value >= classUpperLimit))
				return null;

			if (Float.isNaN(value)) // missing value
				return null;

			// A direction of 0 gives an angle of 90, or 270 when flipped.
			float angle = 90f - buffer.directionBuffer[coverageIndex];
			if (flipArrow)
				angle += 180f;

			return arrowBitmapMaskFactory.getMask(classIndex, MathUtils.round(angle));
		} else {
			final float u = buffer.uBuffer[coverageIndex];
			final float v = buffer.vBuffer[coverageIndex];
			// The magnitude selects the class; for u = 3 and v = 4 it is 5.
			final float value = (float) Math.sqrt(u * u + v * v);

			if (Float.isNaN(value)) // missing value
				return null;

			if (value < plottedMinValue)
				plottedMinValue = value;
			if (value > plottedMaxValue)
				plottedMaxValue = value;

			if (value < classLowerLimit || value >= classUpperLimit)
				return null;

			// toDegrees converts the radian result into the degree angle the mask factory is
			// indexed by.
			float angle = (float) Math.toDegrees(MathUtils.atan2(v, u));
			if (flipArrow)
				angle += 180f;

			return arrowBitmapMaskFactory.getMask(classIndex, MathUtils.round(angle));
		}
	}

	/**
	 * Same rules as the u/v branch of getArrowMask, but reads per-pixel buffers at the index
	 * computed by the sampling loop.
	 */
	private BitmapMask getArrowMaskForSubgridVelocity(final int cellIndex, final int classIndex, final float classLowerLimit, final float classUpperLimit, final Buffers buffer) {
		final ArrowBitmapMaskFactory arrowBitmapMaskFactory = this.arrowBitmapMaskFactory;
		if (arrowBitmapMaskFactory == null)
			return null;

		final float u = buffer.pixelUBuffer[cellIndex];
		final float v = buffer.pixelVBuffer[cellIndex];
		final float value = (float) Math.sqrt(u * u + v * v);

		if (Float.isNaN(value)) // missing value
			return null;

		if (value < plottedMinValue)
			plottedMinValue = value;
		if (value > plottedMaxValue)
			plottedMaxValue = value;

		if (value < classLowerLimit || value >= classUpperLimit)
			return null;

		float angle = (float) Math.toDegrees(MathUtils.atan2(v, u));
		if (flipArrow)
			angle += 180f;

		return arrowBitmapMaskFactory.getMask(classIndex, MathUtils.round(angle));
	}

	/**
	 * Only used when there are no arrows and some cells lack polygons.
	 */
	private void paintCircles(final int[] bitmapPixels, final Buffers buffer) {

		assert !hasArrows;
		assert anyPolygonMissing;

		if (circleBitmapMaskFactory == null) // lazy creation
			initCircleBitmapMaskFactory();

		// Missing-value circles go first, so class circles painted afterward can cover them.
		paintMissingValueCircles(bitmapPixels, buffer); // missing values first
		final int classesSize = classBreaks.size();
		for (int classIndex = 0; classIndex < classesSize; classIndex++)
			paintCircles(bitmapPixels, classIndex, buffer);
	}

	private void paintLines(final Graphics2D gridLinesGraphics, final Buffers buffer) {
		// Missing-value lines go first, so class lines stroked afterward are drawn over them.
		paintMissingValueLines(gridLinesGraphics, buffer); // missing values first
		final int classesSize = classBreaks.size();
		for (int classIndex = 0; classIndex < classesSize; classIndex++)
			paintLines(classIndex, gridLinesGraphics, buffer);
	}

	/**
	 * Draws a missing-value circle at each visible cell whose value is NaN and which has no
	 * polygon of more than one point.
	 */
	private void paintMissingValueCircles(final int[] bitmapPixels, final Buffers buffer) {
		assert !hasArrows;
		assert anyPolygonMissing;

		final int missingValueRgb = classBreaks.getMissingValueRgb();
		// Skips the pass when the alpha byte is zero; for example 0x00FF0000 is fully transparent
		// and nothing is drawn.
		if ((missingValueRgb & ~0xffffff) != 0) { // not transparent
			BitmapMask circleBitmapMask = null;
			BitmapMask backGroundCircleMask = null;
			final EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
			int radiusIndex = 0;

			final Geometry geometry = this.geometry;
			final int[] cellCenterPixelX = buffer.cellCenterPixelX;
			final int[] cellCenterPixelY = buffer.cellCenterPixelY;
			final int[] circleIndices = this.circleIndices;
			final CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
			final CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
			final int bitmapWidth = this.bitmapWidth;
			final int bitmapHeight = this.bitmapHeight;
			// A null border color paints the background circle with 0.
			final int circleBorderRgb = circleBorderColor == null ? 0 : circleBorderColor.getRGB();
			final int geometrySize = geometry.size();
			for (int coverageIndex = 0; coverageIndex < geometrySize; coverageIndex++) { // for each cell center
				// Point-like cells, whose polygon has at most one point, still get a circle.
				if (geometry.getType().hasPolygons() && geometry.getPolygon(coverageIndex, tempGeoMultiPoint).size() > 1) // cells with a real polygon get no circle
					continue;

				final float value = getValue(coverageIndex, 0, buffer);
				if (!Float.isNaN(value))
					continue;

				// value is missing
				final int pixelX = cellCenterPixelX[coverageIndex];
				if (pixelX == Integer.MIN_VALUE) // visible check
					continue;
				final int pixelY = cellCenterPixelY[coverageIndex];

				// Per-cell radius indices apply only when circleIndices has one entry per cell;
				// otherwise the radius index stays 0.
				if (circleIndices != null && circleIndices.length == geometrySize)
					radiusIndex = circleIndices[coverageIndex];

				if (circleBitmapMask == null || circleIndices != null) { // fetch masks once, or per cell if circle sizes vary
					circleBitmapMask = circleBitmapMaskFactory.getMask(radiusIndex);
					backGroundCircleMask = backGroundCircleBitmapMaskFactory == null ? null : backGroundCircleBitmapMaskFactory.getMask(radiusIndex);
				}

				// The background circle is stamped first so the missing-value circle lands on top
				// of it and its uncovered rim forms the border.
				if (backGroundCircleMask != null)
					backGroundCircleMask.draw(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, circleBorderRgb);

				circleBitmapMask.draw(bitmapPixels, bitmapWidth, bitmapHeight, pixelX, pixelY, missingValueRgb);

				// When a background circle exists it is the mask recorded as used, since it covers
				// the area drawn.
				markPixelsUsed(pixelX, pixelY, backGroundCircleMask != null ? backGroundCircleMask : circleBitmapMask); // signal painted missing value circle pixels
			}
		}
	}

}
