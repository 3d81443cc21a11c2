/*
 * The layer renders the values of a coverage on an OpenMap layer, colouring them by class breaks.
 * Lines are stroked per class through a ShapePainter, and point cells are stamped as circle masks
 * into an int bitmap. Every paint pass widens a shared pixel bounding box (minPixelX..maxPixelY)
 * and a plotted value range. Hit testing turns a pixel into a cell index, either through
 * pixelToCellIndexMap for polygons or by taking the nearest cell centre within ten pixels.
 * Per-instance arrays come from Buffers.get(identityKey) inside try-with-resources, and setters
 * clear cached masks or raise dirty flags so that data is rebuilt later.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.BitmapMask;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;

public class CoverageLayer extends Layer
        implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer,
                   LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter, DecluttererConsumer,
                   ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {

    /**
     * Each instance draws a fresh key, so Buffers.get(identityKey) hands every layer its own
     * value, u/v, pixel and cell-centre arrays.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * Holds one entry per bitmap pixel in row-major order. An entry is a cell index shifted by
     * pixelToCellIndexMapOffset, and only entries in [offset, nextLayerOffset) belong to this
     * layer. With offset 1, a stored 6 means cell 5 and a stored 0 means no cell.
     */
    private int[] pixelToCellIndexMap   = null;
    private int pixelToCellIndexMapOffset = 1;
    private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;
    private ClassBreaks classBreaks = null;
    private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null;
    private boolean curvedArrowTail = false;
    private boolean flipArrow = true;
    private boolean arrowOverlap = false;
    private boolean showArrowsOnLines = false;
    private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
    private BitmapMask arrowDeclutterCircleMask = null;
    private boolean multipleArrowsPerValue = true;
    private boolean allowColorSmoothingForCircles = false;
    private int circleBorderSize = 0;
    private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
    private CircleBitmapMaskFactory circleBitmapMaskFactory = null;
    private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null;
    private byte redGreenBlueAlpha = -1;
    private Color arrowColor = null;
    private final EditableColor editableArrowColor = new EditableColor(0);
    /**
     * Starts true, so polygon hit testing answers -1 until the pixel map has been built.
     */
    private boolean pixelsToCellIndexMapDirty = true;

    private Coverage coverage = null;
    private Coverage directionCoverage = null;
    private Coverage uCoverage = null;
    private Coverage vCoverage = null;
    private Coverage redCoverage = null;
    private Geometry geometry = null;
    private String[] labels = null;
    private int[] uniqueCircleSizes = null;
    private int[] circleIndices = null;

    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * The bounds start inverted (MAX for minimum, MIN for maximum), so the first markPixelsUsed
     * call sets both ends of each axis.
     */
    private int minPixelX = Integer.MAX_VALUE;
    private int maxPixelX = Integer.MIN_VALUE;
    private int minPixelY = Integer.MAX_VALUE;
    private int maxPixelY = Integer.MIN_VALUE;

    private boolean hasArrows = false;
    private boolean anyPolygonMissing = false;
    private Projection projection = null;
    private ShapePainter shapePainter = null;
    private boolean highlightedCellDirty = false;
    private boolean toolTipVisible = false;
    private Declutterer declutterer = null;
    private boolean localDatumVisible = false;

    /**
     * The range starts at +infinity/-infinity, so the first plotted value narrows both ends. Each
     * paint pass then widens it with every visible non-NaN value, including values that fall
     * outside the class being painted.
     */
    private float plottedMinValue = +Float.POSITIVE_INFINITY;
    private float plottedMaxValue = -Float.POSITIVE_INFINITY;
    private boolean isQuadtreeSubgridVelocitiesLayer = false;
    private QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = null;

    /**
     * Strokes every line whose buffered value is NaN in the missing-value colour, using class 0's
     * symbol size as the stroke width.
     */
    private void paintMissingValueLines(Graphics2D g, Buffers buffers) {
        Geometry g2 = geometry;
        ShapePainter sp = shapePainter;
        assert g2.getType().hasLines();
        sp.resetColor();

        // a fully transparent missing value colour paints nothing
        if ((classBreaks.getMissingValueRgb() & ~0xFFFFFF) == 0) {
            return;
        }

        int missingValueRgb = classBreaks.getMissingValueRgb();
        g.setStroke(new BasicStroke(classBreaks.getSymbolSize(0)));
        float[] valueBuffer = buffers.valueBuffer;
        int size = g2.size();
        for (int i = 0; i < size; ++i) {
            if (Float.isNaN(valueBuffer[i])) {
                sp.paintShape(g, null, this, g2.getLine(i), ShapeType.LINE, missingValueRgb, 0, null, 10, 0, 0);
            }
        }
    }

    /**
     * Stamps circles into the int bitmap for cells whose value lies in [lower, upper) of one
     * class. When the geometry has polygons, only cells whose polygon has at most one point get a
     * circle; the others are assumed drawn as polygons.
     */
    private void paintCircles(int[] bitmap, int classIndex, Buffers buffers) {
        assert !hasArrows;
        assert anyPolygonMissing;

        float min = classBreaks.getLowerValue(classIndex);
        float max = classBreaks.getUpperValue(classIndex);
        int rgb = classBreaks.getRgbColor(classIndex);
        // Masking with ~0xFFFFFF keeps only the alpha byte. For example, 0x00FF0000 gives 0 and
        // the class is skipped, while 0x80FF0000 is painted.
        if ((rgb & ~0xFFFFFF) == 0) {
            return;
        }

        // Without per-class symbol sizes, mask 0 serves every class.
        int symbolIndex = classBreaks.isSymbolSizeDefined() ? classIndex : 0;
        BitmapMask bitmapMask = null;
        BitmapMask bgBitmapMask = null;

        EditableGeoMultiPoint tempPolygon = getTempGeoMultiPoint();
        Geometry g = geometry;
        int[] cellCenterPixelX = buffers.cellCenterPixelX;
        int[] cellCenterPixelY = buffers.cellCenterPixelY;
        int[] circleIndices = this.circleIndices;
        CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
        CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
        int bitmapWidth = this.bitmapWidth;
        int bitmapHeight = this.bitmapHeight;
        // A null border colour becomes 0, which is fully transparent under the alpha test above.
        int circleBorderColor = this.circleBorderColor == null ? 0 : this.circleBorderColor.getRGB();
        float minValue = plottedMinValue;
        float maxValue = plottedMaxValue;
        // Per-value colours need both the layer switch and the class's own smoothing flag.
        boolean colorSmoothing = allowColorSmoothingForCircles && classBreaks.isColorSmoothingEnabled(classIndex);

        int size = g.size();
        for (int s = 0; s < size; ++s) {
            if (g.getType().hasPolygons() && g.getPolygon(s, tempPolygon).size() > 1) {
                continue;
            }

            // A datum of 0 makes the local-datum subtraction in getValue a no-op.
            float value = getValue(s, 0, buffers);
            if (Float.isNaN(value)) {
                continue;
            }

            int pixelX = cellCenterPixelX[s];
            // Integer.MIN_VALUE marks a cell centre that has no pixel position.
            if (pixelX == Integer.MIN_VALUE) {
                continue; // no value at all
            }

            int pixelY = cellCenterPixelY[s];
            if (pixelY == Integer.MIN_VALUE) {
                continue; // no value at all
            }

            // The plotted range is updated before the class test, so it covers values of every
            // class, not only this one.
            if (value < minValue) {
                minValue = value;
            }
            if (value > maxValue) {
                maxValue = value;
            }

            // The range is half-open: with lower 0 and upper 5, a value of 5 belongs to the next
            // class.
            if (value < min || value >= max) {
                continue; // not in range
            }

            // Per-cell circle indices override the class symbol only when the array has exactly
            // one entry per cell.
            if (circleIndices != null && circleIndices.length == size) {
                symbolIndex = circleIndices[s];
            }

            // Without per-cell indices, symbolIndex never changes, so both masks are fetched once.
            // With them, the masks are refetched for every cell. The background always uses mask
            // 0.
            if (bitmapMask == null || circleIndices != null) {
                bitmapMask = circleBitmapMaskFactory.getMask(symbolIndex);
                bgBitmapMask = backGroundCircleBitmapMaskFactory == null ? null : backGroundCircleBitmapMaskFactory.getMask(0);
            }

            // The background circle is drawn first in the border colour. The foreground circle
            // then covers its middle, leaving a ring of circleBorderSize pixels.
            if( bgBitmapMask != null )
                bgBitmapMask.draw(bitmap, bitmapWidth, bitmapHeight, pixelX, pixelY, circleBorderColor);

            if (colorSmoothing) {
                rgb = classBreaks.getRgbColor(value);
            }
            bitmapMask.draw(bitmap, bitmapWidth, bitmapHeight, pixelX, pixelY, rgb);
            // The background mask is the larger footprint when present, so its area is what gets
            // reserved.
            markPixelsUsed(pixelX, pixelY, bgBitmapMask != null ? bgBitmapMask : bitmapMask);
        }

        // The widened range goes back to the fields only after the loop.
        plottedMinValue = minValue;
        plottedMaxValue = maxValue;
    }

    /**
     * Turns a mask centre into its top-left corner using the mask origin. It reserves that
     * rectangle with the declutterer when labels exist, and widens the bitmap bounding box,
     * clamped to the bitmap. For example, centre (10,10), origin (6,6) and width 12 give a left
     * edge of 4 and a right edge of 16.
     */
    private void markPixelsUsed( final int centerPixelX, final int centerPixelY, final BitmapMask bitmapMask ) {
        int pixelX = centerPixelX - bitmapMask.getOriginX();
        int pixelY = centerPixelY - bitmapMask.getOriginY();
        int width = bitmapMask.getWidth();
        int height = bitmapMask.getHeight();

        if( declutterer != null && labels != null )
            declutterer.markPixelsUsed(pixelX, pixelY, width, height);

        if (pixelX < minPixelX) minPixelX = Math.max(pixelX, 0);
        pixelX += width;
        if (pixelX > maxPixelX) maxPixelX = Math.min(pixelX, bitmapWidth - 1);

        if (pixelY < minPixelY) minPixelY = Math.max(pixelY, 0);
        pixelY += height;
        if (pixelY > maxPixelY) maxPixelY = Math.min(pixelY, bitmapHeight - 1);
    }

    /**
     * Widens the bounding box with the extremes of the first length entries of two
     * pixel-coordinate arrays, clamping each to the bitmap.
     */
    private void markPixelsUsed(int[] pixelX, int[] pixelY, int length) {
        int cellMinX = IntArrayUtils.min(pixelX, 0, length, -1);
        int cellMaxX = IntArrayUtils.max(pixelX, 0, length);
        int cellMinY = IntArrayUtils.min(pixelY, 0, length, -1);
        int cellMaxY = IntArrayUtils.max(pixelY, 0, length);

        if (cellMinX < minPixelX) minPixelX = Math.max(cellMinX, 0);
        if (cellMaxX > maxPixelX) maxPixelX = Math.min(cellMaxX, bitmapWidth - 1);
        if (cellMinY < minPixelY) minPixelY = Math.max(cellMinY, 0);
        if (cellMaxY > maxPixelY) maxPixelY = Math.min(cellMaxY, bitmapHeight - 1);
    }

    /**
     * Paints lines of one class with the class colour and symbol size. Lines with a NaN value, and
     * lines the projection accelerator reports as not visible, are skipped.
     */
    private void paintLines(int classIndex, Graphics2D g2, Buffers buffers) {
        assert geometry.getType().hasLines();

        float minValue = classBreaks.getLowerValue(classIndex);
        float maxValue = classBreaks.getUpperValue(classIndex);
        if ((classBreaks.getRgbColor(classIndex) & ~0xFFFFFF) == 0) {
            return;
        }

        ShapePainter sp = shapePainter;
        sp.resetColor();
        int rgb = classBreaks.getRgbColor(classIndex);
        int symbolSize = classBreaks.getSymbolSize(classIndex);
        g2.setStroke(new BasicStroke(symbolSize));

        // Only visible lines widen the plotted range here.
        float min = plottedMinValue;
        float max = plottedMaxValue;

        Geometry g = geometry;
        int size = g.size();
        for (int s = 0; s < size; ++s) {
            float value = buffers.valueBuffer[s];
            if (Float.isNaN(value)) {
                continue;
            }

            GeoMultiPoint line = g.getLine(s);
            if (!sp.getProjectionAccelerator().isShapeProbablyVisible(line)) {
                continue; // not in view
            }

            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }

            if (value < minValue || value >= maxValue) {
                continue; // not in range
            }

            if (showArrowsOnLines) {
                // A flow line is drawn symbolSize + 5 wide, and the call also passes whether the
                // value is negative.
                sp.paintFlowLine(g2, null, this, line, rgb, rgb, symbolSize + 5, value < 0f);
            } else {
                sp.paintShape(g2, null, this, line, ShapeType.LINE, rgb, 0, null, 10, 0, 0);
            }
        }

        plottedMinValue = min;
        plottedMaxValue = max;
    }

    public void setToolTipVisible(boolean visible) {
        toolTipVisible = visible;
    }

    /**
     * Returns early if the same instance is passed again, so none of the invalidation below runs.
     */
    public void setClassBreaks(ClassBreaks classBreaks) {
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        if (this.classBreaks == classBreaks) {
            return;
        }
        this.classBreaks = classBreaks;

        // With the mask factories cleared, they must be rebuilt (initCircleBitmapMaskFactory does
        // this) before circles are painted again. The emptied pixel map and the dirty flag make
        // polygon hit testing return -1 until the map is rebuilt.
        circleBitmapMaskFactory = null;
        backGroundCircleBitmapMaskFactory = null;
        pixelToCellIndexMap = Clasz.ints.emptyArray();
        pixelsToCellIndexMapDirty = true;
        highlightedCellDirty = true;
    }

    public void setAllowColorSmoothingForCircles(boolean allowColorSmoothingForCircles) {
        this.allowColorSmoothingForCircles = allowColorSmoothingForCircles;
    }

    public void setRedGreenBlueAlpha(byte alpha) {
        redGreenBlueAlpha = alpha;
    }

    @Override
    public ClassBreaks getClassBreaks() {
        return classBreaks;
    }

    /**
     * Uses a single 12-pixel circle when neither unique circle sizes nor class symbol sizes exist.
     * Otherwise uniqueCircleSizes takes precedence over the class sizes. Background sizes grow by
     * twice the border; with a border of 2, a 12-pixel circle gets a 16-pixel background.
     */
    private void initCircleBitmapMaskFactory() {
        if (uniqueCircleSizes == null && (classBreaks == null || !classBreaks.isSymbolSizeDefined())) {
            circleBitmapMaskFactory = new CircleBitmapMaskFactory(new int[] { 12 });
            backGroundCircleBitmapMaskFactory = circleBorderSize == 0 ? null : new CircleBitmapMaskFactory(new int[] {12 + circleBorderSize*2});
        } else {
            int[] symbolSizes = uniqueCircleSizes != null ? uniqueCircleSizes : classBreaks.getSymbolSizes();
            circleBitmapMaskFactory = new CircleBitmapMaskFactory(symbolSizes);
            if( circleBorderSize == 0 ) {
                backGroundCircleBitmapMaskFactory = null;
            } else {
                assert symbolSizes != null;
                // The sizes are copied so that the increment does not alter the array held by
                // uniqueCircleSizes or taken from the class breaks.
                int[] bgSymbolSizes = Clasz.ints.copyOfArray(symbolSizes);
                IntArrayUtils.increment(bgSymbolSizes, circleBorderSize * 2);
                backGroundCircleBitmapMaskFactory = new CircleBitmapMaskFactory(bgSymbolSizes);
            }
        }
    }

    public void setArrowBitmapMaskFactory(ArrowBitmapMaskFactory arrowBitmapMaskFactory) {
        this.arrowBitmapMaskFactory = arrowBitmapMaskFactory;
    }

    public void setCurvedArrowTail(boolean curvedTail) {
        this.curvedArrowTail = curvedTail;
    }

    public void setFlipArrow(final boolean value) { flipArrow = value ;}

    public void setMultipleArrowsPerValue(boolean showMultipleSymbols) {
        multipleArrowsPerValue = showMultipleSymbols;
    }

    public void setArrowOverlap( final boolean value) { arrowOverlap = value; }

    public void setShowArrowsOnLines( final boolean value) { showArrowsOnLines = value; }

    /**
     * Clearing the declutter mask and flagging the cached declutter centres makes both get
     * recomputed for the new spacing.
     */
    public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int pixels) {
        arrowMinimumPixelDistanceBetweenTwoCellCenters = pixels;
        arrowDeclutterCircleMask = null;
        try (Buffers buffers = Buffers.get(identityKey)){
            buffers.arrowDeclutterCellCenterPixelsDirty = true;
        }
    }

    /**
     * editableArrowColor keeps the RGB of the last non-null colour; setting null leaves it
     * unchanged.
     */
    public void setArrowColor(Color color) {
        arrowColor = color;
        if (color != null) {
            editableArrowColor.setRGB(arrowColor.getRGB());
        }
    }

    /**
     * Until the mask factory is rebuilt, paintCircles finds no background factory and draws
     * circles without a border.
     */
    public void setCircleBorderSize(int size) {
        circleBorderSize = size;
        backGroundCircleBitmapMaskFactory = null;
    }

    public void setCircleBorderColor(Color color) {
        circleBorderColor = color;
    }

    /**
     * Projects the geographic point to a pixel and reuses the pixel-based lookup.
     */
    public int getCellIndexAtXY(double lon, double lat) {
        Point pixel = projection.forward(lon, lat);
        return getCellIndexAtXY(pixel.x, pixel.y);
    }

    /**
     * Returns -1 when no coverage is loaded, when the polygon pixel map is still dirty, or when no
     * ShapePainter exists. A quadtree velocities layer hands the lookup to its water-levels layer.
     */
    public int getCellIndexAtXY(int pixelX, int pixelY) {
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();

        if (coverage == null && uCoverage == null && vCoverage == null && redCoverage==null) {
            return -1;
        }

        if (pixelsToCellIndexMapDirty && geometry.getType().hasPolygons()) {
            return -1;
        }

        if (shapePainter == null) {
            return -1;
        }

        if (isQuadtreeSubgridVelocitiesLayer)
            return quadtreeWaterLevelsLayer != null ?
                    ((CoverageLayer) quadtreeWaterLevelsLayer).getCellIndexAtXY(pixelX, pixelY) : -1;


        if (geometry.getType().hasPolygons()) {
            // try to get it from pixels map
            if (pixelX < 0 || pixelX >= bitmapWidth) return -1;
            if (pixelY < 0 || pixelY > bitmapHeight) return -1;
            // The index is row-major; for example, width 100 and pixel (3,2) give 203.
            int pixelIndex = pixelY * bitmapWidth + pixelX;
            // An emptied map, as left by setClassBreaks, makes every lookup stop here with -1.
            if (pixelIndex >= pixelToCellIndexMap.length) return -1;
            int cellIndex = pixelToCellIndexMap[pixelIndex];
            if (pixelToCellIndexMapOffset <= cellIndex && cellIndex < pixelToCellIndexMapNextLayerOffset) {
                return cellIndex - pixelToCellIndexMapOffset;
            }
            // A pixel that hits no polygon falls through to the nearest-centre search only when
            // some cells lack a polygon.
            if (!anyPolygonMissing) {
                return -1;
            }
        }

        //get nearest location
        int nearestCell = -1;
        // Squared distances avoid a square root; the 10-pixel radius becomes 100. With <=, a later
        // cell wins a tie.
        int nearestPixelDistance2 = Integer.MAX_VALUE;
        try (Buffers buffers = Buffers.get(identityKey)) {
            // Cell-centre pixels are recomputed lazily, only when flagged dirty.
            if (buffers.cellCenterXYDirty) {
                validateCellCentrePixelCoordinates(buffers);
            }

            int[] cellCenterPixelX = buffers.cellCenterPixelX;
            int[] cellCenterPixelY = buffers.cellCenterPixelY;

            for (int s = 0; s < cellCenterPixelX.length; s++) {
                int cx = cellCenterPixelX[s];
                if (cx == Integer.MIN_VALUE) continue;
                int cy = cellCenterPixelY[s];
                if (cy == Integer.MIN_VALUE) continue;
                int deltaX = cx - pixelX;
                int deltaY = cy - pixelY;

                int pixelDistance2 = deltaX * deltaX + deltaY * deltaY;
                if (pixelDistance2 <= 10 * 10) {
                    if (pixelDistance2 <= nearestPixelDistance2) {
                        nearestCell = s;
                        nearestPixelDistance2 = pixelDistance2;
                    }
                }
            }
        }
        return nearestCell;
    }

    /**
     * Reports dirty whenever no value, u or v coverage is set. Otherwise it reports whether the
     * pixel map needs rebuilding.
     */
    public boolean isDirty() {
        if (coverage == null && uCoverage == null && vCoverage == null) {
            return true;
        }

        return pixelsToCellIndexMapDirty;
    }

    /**
     * Reloads the coverage data into this layer's buffers first if they are flagged dirty.
     */
    public float getValue(int cellIndex, float datum) {
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        try (Buffers buffers = Buffers.get(identityKey)) {
            if (buffers.valueBufferDirty) {
                readCoverages(buffers);
            }
            return getValue(cellIndex, datum, buffers);
        }
    }

    /**
     * A scalar coverage returns the buffered value, minus the datum when the local datum is shown.
     * A u/v pair returns the vector length; for example, u=3 and v=4 give 5. With neither, the
     * result is NaN.
     */
    private float getValue(int cellIndex, float datum, Buffers buffers) {
        if (coverage != null) {
            if (localDatumVisible) {
                // subtract the datum to get the local value
                return buffers.valueBuffer[cellIndex] - datum;
            }
            return buffers.valueBuffer[cellIndex];
        }
        else if (uCoverage != null) {
            assert vCoverage != null;
            double du = buffers.uBuffer[cellIndex];
            double dv = buffers.vBuffer[cellIndex];
            return (float) Math.sqrt(du * du + dv * dv);
        }

        return Float.NaN;
    }

    /**
     * Quadtree velocity layers read per-pixel u/v buffers and turn MathUtils.atan2(dv, du) into
     * degrees, adding 180 when flipArrow is set (so 90 becomes 270). Other layers return the
     * buffered cell direction, or NaN without a direction coverage.
     */
    public float getAngle(int cellIndex,int x, int y) {
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        try (Buffers buffers = Buffers.get(identityKey)) {
            if (isQuadtreeSubgridVelocitiesLayer) {
                if (x < 0 || x >= bitmapWidth) {return Float.NaN;}
                if (y < 0 || y >= bitmapHeight) {return Float.NaN; }
                int pixelIndex = y * bitmapWidth + x;
                // Out-of-range pixels return NaN rather than indexing past either pixel buffer.
                if (pixelIndex < 0 || pixelIndex >= buffers.pixelUBuffer.length) {return Float.NaN;}
                if (pixelIndex < 0 || pixelIndex >= buffers.pixelVBuffer.length) {return Float.NaN;}
                float du = buffers.pixelUBuffer[pixelIndex];
                float dv = buffers.pixelVBuffer[pixelIndex];
                float angle =  (float) Math.toDegrees(MathUtils.atan2(dv, du));
                angle= flipArrow ? angle + 180f : angle;
                return angle;
            }
            if (buffers.valueBufferDirty) {
                readCoverages(buffers);
            }
            if (directionCoverage == null) {
                return Float.NaN;
            }
            return buffers.directionBuffer[cellIndex];
        }
    }

}
