/*
 * Paints a coverage onto an ARGB bitmap. pixelToCellIndexMap gives each pixel a cell index, and
 * this layer owns the indices from pixelToCellIndexMapOffset up to, but not including,
 * pixelToCellIndexMapNextLayerOffset. updatePixelExtent finds a bounding box of this layer's
 * pixels, and the coloring methods scan only that box. They color pixels from the value buffers in
 * a Buffers object, either vector magnitudes classified by ClassBreaks or raw RGB bytes. Arrows
 * are then drawn class by class. For quadtree subgrid velocities, elevation and water level data
 * come from sibling layers of the parent BufferedMapBeanx and are refreshed lazily through dirty
 * flags kept in Buffers.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import java.awt.Color;
import java.awt.Graphics2D;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.QuadtreeGeometryUtils;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {
	private static final Logger log = LogManager.getLogger();

	/**
	 * validateQuadtreeGeometry casts this to PointsGeometry, and fillPolygonsWithArrows checks its
	 * hasPolygons() to pick the default arrow color.
	 */
	private Geometry geometry = null;
	private ImageCache temporaryImage = null;
	/**
	 * Holds one cell index per bitmap pixel in row-major order, so pixelIndex = py * bitmapWidth +
	 * px; updatePixelExtent accepts it only when its length equals pixelCount.
	 */
	private int[] pixelToCellIndexMap = null;
	/**
	 * A map entry minus this offset is the index into the value buffers; with the default 1, an
	 * entry of 0 lies outside the layer's range and is painted transparent.
	 */
	private int pixelToCellIndexMapOffset = 1;
	/**
	 * Exclusive upper bound of this layer's cell indices; the default Integer.MAX_VALUE leaves the
	 * range effectively unbounded above.
	 */
	private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;
	private ClassBreaks classBreaks = null;
	private Color arrowColor = null;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	private boolean pixelExtentDirty = false;
	private boolean multipleArrowsPerValue = true;
	/**
	 * The extent starts inverted (min greater than max), which makes both coloring methods return
	 * before touching pixels until updatePixelExtent finds layer pixels.
	 */
	private int minPixelX = Integer.MAX_VALUE;
	private int maxPixelX = Integer.MIN_VALUE;
	private int minPixelY = Integer.MAX_VALUE;
	private int maxPixelY = Integer.MIN_VALUE;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private int pixelCount = 0;
	/**
	 * Alpha for RGB mode; (byte)255 is the signed byte -1, which is a fully opaque alpha.
	 */
	private byte redGreenBlueAlpha = (byte)255;
	private boolean anyPolygonMissing = false;
	private ShapePainter shapePainter = null;
	private boolean localDatumVisible = false;
	/**
	 * Range of magnitudes actually plotted: UV coloring only widens it, and RGB coloring sets both
	 * ends to NaN.
	 */
	private float plottedMinValue = Float.POSITIVE_INFINITY;
	private float plottedMaxValue = Float.NEGATIVE_INFINITY;
	private ElevationLayer elevationLayer = null;
	private boolean isQuadtreeSubgridVelocitiesLayer = false;
	private QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = null;
	private PolygonsGeometry quadtreeGeometry = null;

	/**
	 * Fills buffers.pixelZBuffer with one elevation per pixel from the elevation layer. When the
	 * local datum is hidden, the dirty flag is cleared without reading, and the buffer keeps its
	 * old contents.
	 */
	private void validatePixelZs(Buffers buffers) {
		if (!buffers.pixelZsDirty) return;
		if (!localDatumVisible) {
			buffers.pixelZsDirty = false;
			return;
		}

		elevationLayer = getElevationLayer();
		if (elevationLayer == null) {
			buffers.pixelZBuffer = Clasz.floats.emptyArray();
			buffers.pixelZsDirty = false;
			return;
		}

		float[] pixelZBuffer = buffers.pixelZBuffer;
		// Reallocates only when the pixel count has changed, so repeated paints of the same bitmap
		// size reuse the array.
		if (pixelZBuffer.length != pixelCount) {
			pixelZBuffer = new float[pixelCount];
			buffers.pixelZBuffer = pixelZBuffer;
		}

		// Hands the shared painter and temporary image to the elevation layer before it reads, and
		// takes the image back afterwards so the other layer does not keep a reference to it.
		if (elevationLayer instanceof ShapePainterConsumer) {
			((ShapePainterConsumer)elevationLayer).setShapePainter(shapePainter);
		}
		if (elevationLayer instanceof TemporaryImageConsumer) {
			((TemporaryImageConsumer)elevationLayer).setTemporaryImage(temporaryImage);
		}
		// readPixelZValues returning false leaves the flag dirty, so the next call tries the read
		// again.
		buffers.pixelZsDirty = !elevationLayer.readPixelZValues(pixelZBuffer);
		if (elevationLayer instanceof TemporaryImageConsumer) {
			((TemporaryImageConsumer)elevationLayer).setTemporaryImage(null);
		}
	}

	/**
	 * Throws unless this is a quadtree subgrid velocities layer. The geometry is validated first
	 * because it also sets quadtreeWaterLevelsLayer and quadtreeGeometry, and the buffer size
	 * comes from quadtreeGeometry.size().
	 */
	private void validateQuadtreeWaterLevels(Buffers buffers) {
		if (!isQuadtreeSubgridVelocitiesLayer) {
			throw new IllegalStateException("CoverageLayer.validatePixelWaterLevels should only be called for QuadtreeSubgridVelocitiesLayers.");
		}

		if (!localDatumVisible) return;
		if (!buffers.quadtreeWaterLevelsDirty) return;

		validateQuadtreeGeometry(buffers);

		if (quadtreeWaterLevelsLayer == null) {
			// paintArrows compares against Clasz.floats.emptyArray() by identity, so this exact
			// array marks missing water level data.
			buffers.quadtreeWaterLevelBuffer = Clasz.floats.emptyArray();
			buffers.quadtreeWaterLevelsDirty = false;
			return;
		}

		float[] quadtreeWaterLevelBuffer = buffers.quadtreeWaterLevelBuffer;
		if (quadtreeWaterLevelBuffer.length != quadtreeGeometry.size()) {
			quadtreeWaterLevelBuffer = new float[quadtreeGeometry.size()];
			buffers.quadtreeWaterLevelBuffer = quadtreeWaterLevelBuffer;
		}
		// The buffer stays dirty when the read reports failure, so the read is attempted again on
		// the next paint.
		buffers.quadtreeWaterLevelsDirty = !quadtreeWaterLevelsLayer.readQuadtreeWaterLevelValues(quadtreeWaterLevelBuffer);
	}

	/**
	 * Finds the water levels layer, takes its quadtree geometry and fills eight flow link index
	 * arrays, each sized to the number of quadtree cells, from that geometry and this layer's
	 * points. Without a water levels layer, the geometry and links are cleared and the flag is
	 * reset.
	 */
	private void validateQuadtreeGeometry(Buffers buffers) {
		if (!isQuadtreeSubgridVelocitiesLayer) {
			throw new IllegalStateException("CoverageLayer.validateQuadtreeGeometry should only be called for QuadtreeSubgridVelocitiesLayers.");
		}

		if (!localDatumVisible) return;
		if (!buffers.quadtreeGeometryDirty) return;

		quadtreeWaterLevelsLayer = getQuadtreeWaterLevelsLayer();
		if (quadtreeWaterLevelsLayer == null) {
			quadtreeGeometry = null;
			buffers.flowLinkIndices = null;
			buffers.quadtreeGeometryDirty = false;
			return;
		}

		quadtreeGeometry = quadtreeWaterLevelsLayer.getQuadtreeGeometry();
		assert quadtreeGeometry != null;
		int size = quadtreeGeometry.size();
		int[][] flowLinkIndices = buffers.flowLinkIndices;
		// The eight arrays are reused when the first one already matches the cell count; otherwise
		// all are reallocated together.
		if (flowLinkIndices == null || flowLinkIndices[0].length != size) {
			flowLinkIndices =  new int[8][size];
			buffers.flowLinkIndices = flowLinkIndices;
		}
		QuadtreeGeometryUtils.readQuadTreeFlowCellLinks(quadtreeGeometry, (PointsGeometry)geometry,
				flowLinkIndices[0], flowLinkIndices[1], flowLinkIndices[2], flowLinkIndices[3], flowLinkIndices[4], flowLinkIndices[5], flowLinkIndices[6], flowLinkIndices[7]);
		if (log.isDebugEnabled()) {
			QuadtreeGeometryUtils.logDebugMessageWithQuadtreeFlowlinkIndices(flowLinkIndices);
		}
		buffers.quadtreeGeometryDirty = false;
	}

	/**
	 * Scans the parent's components in z-order and returns the first ElevationLayer whose
	 * isElevationLayer() is true. This can be this layer itself, since CoverageLayer implements
	 * ElevationLayer. The parent must be a BufferedMapBeanx and every child a Layer, or the casts
	 * throw.
	 */
	private ElevationLayer getElevationLayer() {
		if (!localDatumVisible) return null;

		BufferedMapBeanx parent = (BufferedMapBeanx)getParent();
		int componentCount = parent.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Layer component = (Layer)parent.getComponent(i);
			if (component instanceof ElevationLayer) {
				ElevationLayer layer = (ElevationLayer)component;
				if (layer.isElevationLayer()) return layer;
			}
		}
		return null;
	}

	/**
	 * Same scan as getElevationLayer, but matching on isQuadtreeWaterLevelsLayer(); it returns
	 * null while the local datum is hidden.
	 */
	public QuadtreeWaterLevelsLayer getQuadtreeWaterLevelsLayer() {
		if (!localDatumVisible) return null;

		BufferedMapBeanx parent = (BufferedMapBeanx)getParent();
		int componentCount = parent.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			Layer component = (Layer)parent.getComponent(i);
			if (component instanceof QuadtreeWaterLevelsLayer) {
				QuadtreeWaterLevelsLayer layer = (QuadtreeWaterLevelsLayer)component;
				if (layer.isQuadtreeWaterLevelsLayer()) return layer;
			}
		}
		return null;
	}

	/**
	 * Colors pixels by vector magnitude sqrt(u*u + v*v); for example, u=3 and v=4 give 5.
	 * Consecutive pixels with the same cell index reuse the last computed rgb without another
	 * lookup. Fields are copied into locals for the hot loop, and the plotted range is written
	 * back only after the scan.
	 */
	private void colorBitMapPixelsUV(int[] pixels, Buffers buffers) {
		int rgb = 0;
		int cellIndex, previousCellIndex = -1;
		float lowerValue = Float.POSITIVE_INFINITY;
		float upperValue = Float.NEGATIVE_INFINITY;
		int lowerRgb = 0;
		int upperRgb = 0;
		boolean smoothing = false;

		float[] uBuffer = buffers.uBuffer;
		float[] vBuffer = buffers.vBuffer;
		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		ClassBreaks classBreaks = this.classBreaks;
		float plottedMinValue = this.plottedMinValue;
		float plottedMaxValue = this.plottedMaxValue;
		int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
		int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;
		int missingValueColor  = classBreaks.getMissingValueRgb();
		int belowRangeColor    = classBreaks.getBelowRangeRgb();
		int aboveRangeColor    = classBreaks.getAboveRangeRgb();
		float minClassLowerValue = classBreaks.getLowerValue(0);
		float maxClassLowerValue = classBreaks.getLowerValue(classBreaks.size() - 1);

		int bitmapWidth  = this.bitmapWidth;
		int bitmapHeight = this.bitmapHeight;
		int minPx = this.minPixelX;
		int maxPx = this.maxPixelX;
		int maxPy = this.maxPixelY;
		int minPy = this.minPixelY;

		// An inverted extent means the layer has no pixels in the bitmap, so nothing is painted.
		if (minPx > maxPx) return;

		// guard against a bitmap size that is out of sync with pixelToCellIndexMap
		if (pixels.length == bitmapWidth * bitmapHeight && maxPx < bitmapWidth && maxPy < bitmapHeight && minPx < bitmapWidth && minPy < bitmapHeight) {
			for (int py = minPy; py <= maxPy; py++) {
				int pPy = py * bitmapWidth;
				for (int pixelIndex = pPy + minPx, maxPixelIndex = pPy + maxPx; pixelIndex <= maxPixelIndex; pixelIndex++) {
					cellIndex = pixelToCellIndexMap[pixelIndex];
					if (cellIndex == previousCellIndex) {
						pixels[pixelIndex] = rgb;
					} else {
						// Cells belonging to other layers, or to no cell at all, become
						// transparent (0).
						if (cellIndex < pixelToCellIndexMapOffset || cellIndex >= pixelToCellIndexMapNextLayerOffset) {
							pixels[pixelIndex] = rgb = 0;
							previousCellIndex = cellIndex;
							continue;
						}
						int valueIndex = cellIndex - pixelToCellIndexMapOffset;

						float u = uBuffer[valueIndex];
						float v = vBuffer[valueIndex];
						float value = (float)Math.sqrt(u * u + v * v);
						// Comparisons with NaN are false, so missing values never change the
						// plotted range.
						if (value < plottedMinValue) plottedMinValue = value;
						if (value > plottedMaxValue) plottedMaxValue = value;

						if (value != value) { // NaN check
							pixels[pixelIndex] = missingValueColor;
						} else if (value < minClassLowerValue) {
							pixels[pixelIndex] = belowRangeColor;
						} else if (aboveRangeColor != 0 && value > maxClassLowerValue) {
							pixels[pixelIndex] = aboveRangeColor;
						} else {
							// The cached class bounds start as +infinity/-infinity, which forces a
							// lookup for the first value; later values inside [lowerValue,
							// upperValue) skip getClassBreakIndex.
							if (value < lowerValue || value >= upperValue) {
								int classBreakIndex = classBreaks.getClassBreakIndex(value);
								lowerValue = classBreaks.getLowerValue(classBreakIndex);
								upperValue = classBreaks.getUpperValue(classBreakIndex);
								lowerRgb = classBreaks.getRgbColor(classBreakIndex);
								upperRgb = classBreaks.getUpperRgbColor(classBreakIndex);
								smoothing = classBreaks.isColorSmoothingEnabled(classBreakIndex);
							}
							// With smoothing, the color is interpolated between the class's lower
							// and upper colors by the value's position in the class; otherwise the
							// class gets the flat lower color.
							pixels[pixelIndex] = rgb = smoothing
								? ColorUtils.interpolateColor(value, lowerValue, upperValue, lowerRgb, upperRgb)
								: lowerRgb;
							previousCellIndex = cellIndex;
						}
					}
				}
			}
			this.plottedMinValue = plottedMinValue;
			this.plottedMaxValue = plottedMaxValue;
		} else {
			assert false;
		}
	}

	/**
	 * Colors each pixel from per-cell red, green and blue bytes with a fixed alpha, caching by
	 * cell index as the UV variant does. There is no scalar value here, so the plotted range is
	 * set to NaN.
	 */
	private void colorBitMapPixelsRedGreenBlue(int[] pixels, Buffers buffers) {
		byte[] redBuffer = buffers.redBuffer;
		byte[] blueBuffer = buffers.blueBuffer;
		byte[] greenBuffer = buffers.greenBuffer;
		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
		int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;

		int bitmapWidth  = this.bitmapWidth;
		int bitmapHeight = this.bitmapHeight;
		int minPx = this.minPixelX;
		int maxPx = this.maxPixelX;
		int maxPy = this.maxPixelY;
		int minPy = this.minPixelY;
		byte alpha = redGreenBlueAlpha;

		if (minPx > maxPx) return;

		// guard against a bitmap size that is out of sync with pixelToCellIndexMap
		if (pixels.length == bitmapWidth * bitmapHeight && maxPx < bitmapWidth && maxPy < bitmapHeight && minPx < bitmapWidth && minPy < bitmapHeight) {
			int rgb = 0;
			int cellIndex, previousCellIndex = -1;
			for (int py = minPy; py <= maxPy; py++) {
				int pPy = py * bitmapWidth;
				for (int pixelIndex = pPy + minPx, maxPixelIndex = pPy + maxPx; pixelIndex <= maxPixelIndex; pixelIndex++) {
					cellIndex = pixelToCellIndexMap[pixelIndex];
					if (cellIndex == previousCellIndex) {
						pixels[pixelIndex] = rgb;
					} else if (cellIndex < pixelToCellIndexMapOffset || cellIndex >= pixelToCellIndexMapNextLayerOffset) {
						pixels[pixelIndex] = rgb = 0;
						previousCellIndex = cellIndex;
					} else {
						int valueIndex = cellIndex - pixelToCellIndexMapOffset;
						byte red = redBuffer[valueIndex];
						byte green = greenBuffer[valueIndex];
						byte blue = blueBuffer[valueIndex];
						// A red byte of 0 makes the pixel transparent whatever green and blue
						// hold.
						pixels[pixelIndex] = rgb = (red != 0 ? ColorUtils.toARgb(alpha, red, green, blue) : 0);
						previousCellIndex = cellIndex;
					}
				}
			}

			this.plottedMinValue = Float.NaN;
			this.plottedMaxValue = Float.NaN;
		} else {
			assert false;
		}
	}

	/**
	 * Computes the bounding box of this layer's pixels. An empty or mismatched map resets the
	 * extent to inverted. If both the first and last pixel belong to the layer, the whole bitmap
	 * is used without sampling. pixelExtentDirty is cleared only on the sampled path.
	 */
	private void updatePixelExtent() {
		if (pixelToCellIndexMap.length == 0 || pixelToCellIndexMap.length != pixelCount) {
			// pixelToCellIndexMap is empty or out of sync with the bitmap size
			assert bitmapWidth == 0 || bitmapHeight == 0;
			minPixelX = Integer.MAX_VALUE;
			maxPixelX = Integer.MIN_VALUE;
			minPixelY = Integer.MAX_VALUE;
			maxPixelY = Integer.MIN_VALUE;
			return;
		}

		// If the first and last pixel both belong to this layer, use the whole bitmap.
		int firstCellIndex = pixelToCellIndexMap[0];
		int lastCellIndex = pixelToCellIndexMap[pixelToCellIndexMap.length - 1];
		int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
		int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;
		if ((pixelToCellIndexMapOffset <= firstCellIndex && firstCellIndex < pixelToCellIndexMapNextLayerOffset) &&
			(pixelToCellIndexMapOffset <= lastCellIndex  && lastCellIndex  < pixelToCellIndexMapNextLayerOffset)) {
			minPixelX = 0;
			maxPixelX = bitmapWidth - 1;
			minPixelY = 0;
			maxPixelY = bitmapHeight - 1;
			return;
		}


		int bitmapWidth  = this.bitmapWidth;
		int bitmapHeight = this.bitmapHeight;
		int minPx = Integer.MAX_VALUE;
		int maxPx = Integer.MIN_VALUE;
		int minPy = Integer.MAX_VALUE;
		int maxPy = Integer.MIN_VALUE;

		// find boundaries of colored pixels (minPx,maxPx,minPy,maxPy)
		int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		// Samples every fifth row and every second column, then pads the box by 5 pixels to cover
		// pixels missed between samples. For example, samples hitting x from 10 to 40 give an
		// extent of 5 to 45, clamped to the bitmap. If no sample hits, min stays Integer.MAX_VALUE
		// - 5 and max Integer.MIN_VALUE + 5, so the extent remains inverted.
		for (int py = 0; py < bitmapHeight; py += 5) {
			for (int px = 0, pixelIndex = py * bitmapWidth; px < bitmapWidth; px += 2, pixelIndex += 2) {
				int cellIndex = pixelToCellIndexMap[pixelIndex];
				if (cellIndex >= pixelToCellIndexMapOffset && cellIndex < pixelToCellIndexMapNextLayerOffset) {
					if (px < minPx) minPx = px;
					if (px > maxPx) maxPx = px;
					if (py < minPy) minPy = py;
					if (py > maxPy) maxPy = py;
				}
			}
		}
		this.minPixelX = Math.max(minPx - 5, 0);
		this.maxPixelX = Math.min(maxPx + 5, bitmapWidth - 1);
		this.minPixelY = Math.max(minPy - 5, 0);
		this.maxPixelY = Math.min(maxPy + 5, bitmapHeight - 1);
		pixelExtentDirty = false;
	}


	/**
	 * Debug overlay for pixels still transparent: red where both qu and qv are present, white
	 * where only one is. Both q buffers must hold at least pixelCount entries.
	 */
	private void debugPaintQValuesForSubgridVelocities(int[] pixels, Buffers buffers) {
		for (int p = 0; p < pixelCount; p++) {
			if (pixels[p] == 0) {
				if (!Float.isNaN(buffers.pixelQuBuffer[p]) && !Float.isNaN(buffers.pixelQvBuffer[p])) {
					pixels[p] = Color.RED.getRGB();
				} else if (!Float.isNaN(buffers.pixelQuBuffer[p]) || !Float.isNaN(buffers.pixelQvBuffer[p])) {
					pixels[p] = Color.WHITE.getRGB();
				}
			}
		}
	}

	/**
	 * Selects one of three arrow strategies and runs it once per class, from the last class down
	 * to class 0. The quadtree path first refreshes elevations and water levels. It stops with a
	 * warning when either is the empty sentinel array or when the flow links or cell pixel extents
	 * are missing.
	 */
	private void paintArrows(Graphics2D graphics, int[] pixels, int bitmapWidth, int bitmapHeight, Buffers buffers) {
		if (isQuadtreeSubgridVelocitiesLayer) {
			validatePixelZs(buffers);
			validateQuadtreeWaterLevels(buffers);
			if (!localDatumVisible || buffers.flowLinkIndices == null || buffers.flowLinkIndices.length <= 0
					|| buffers.quadtreeCellPixelExtents == null || buffers.quadtreeCellPixelExtents.length <= 0
					|| buffers.pixelZBuffer == Clasz.floats.emptyArray() || buffers.quadtreeWaterLevelBuffer == Clasz.floats.emptyArray()) {
				log.warn("Cannot draw quadtreeSubgridVelocitiesLayer if localDatumVisible is false or if elevation data and/or quadtreeWaterLevels data not present.");
				return;
			}
			validatePixelUVBuffer(buffers);
			for (int classIndex = classBreaks.size() - 1; classIndex >= 0; classIndex--) {
				paintArrowsForSubgridVelocities(graphics, pixels, bitmapWidth, bitmapHeight, classIndex, buffers);
			}
		} else if (!anyPolygonMissing && multipleArrowsPerValue && arrowMinimumPixelDistanceBetweenTwoCellCenters <= 0) {
			for (int classIndex = classBreaks.size() - 1; classIndex >= 0; classIndex--) {
				fillPolygonsWithArrows(graphics, pixels, bitmapWidth, bitmapHeight, classIndex, buffers);
			}
		} else {
			for (int classIndex = classBreaks.size() - 1; classIndex >= 0; classIndex--) {
				paintCellCenterArrows(graphics, pixels, bitmapWidth, bitmapHeight, classIndex, buffers);
			}
		}
	}

	private void fillPolygonsWithArrows(Graphics2D graphics, int[] pixels, int width, int height, int classIndex, Buffers buffers) {
		// Arrow color precedence: an explicit arrowColor, then the predefined default for polygon
		// geometries, then the class's own color.
		int arrowColorARgb = (arrowColor != null ? arrowColor.getRGB() :
							  (geometry.getType().hasPolygons() ? PredefinedColor.DEFAULT_ARROW.getColor().getRGB() : classBreaks.getRgbColor(classIndex)));
		final float lowerValue = classBreaks.getLowerValue(classIndex);
		final float upperValue = classBreaks.getUpperValue(classIndex);

		// initCurvedTail returns a value that is passed to every paintArrow call for this class.
		int curvedTail = initCurvedTail(graphics, arrowColorARgb, classIndex, buffers);

		int previousCellIndex = -1;
		BitmapMask arrowMask  = null;
		final int  arrowStep  = 5;
		// Moving down five rows in the bitmap advances the row-major index by width * 5.
		final int  arrowSpace = width * arrowStep ;
		final int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
		final int   pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
		final int   pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;
		// Arrows are placed on a fixed 5-pixel grid across the whole bitmap, not just the computed
		// extent.
		for (int y = 0, pixelIndex = 0; y < height; y += arrowStep, pixelIndex += arrowSpace) {
			for (int x = 0, i = pixelIndex; x < width; x += arrowStep, i += arrowStep) {
				int cellIndex = pixelToCellIndexMap[i];
				if (cellIndex >= pixelToCellIndexMapOffset && cellIndex < pixelToCellIndexMapNextLayerOffset) {
					// The mask is fetched again only when the grid point lands in a different
					// cell. A null mask skips painting for every grid point in that cell.
					if (previousCellIndex != cellIndex) {
						arrowMask = getArrowMask(cellIndex - pixelToCellIndexMapOffset, classIndex, lowerValue, upperValue, buffers);
						previousCellIndex = cellIndex;
					}
					if (arrowMask != null) {
						paintArrow(graphics, pixels, width, height, arrowMask, arrowColorARgb, curvedTail, x, y, buffers);
					}
				}
			}
		}
	}
}
