/*
 * Draws a coverage (values on grid cells or polygons) as an OpenMap layer and turns it into
 * per-pixel data for other map code. A coverage handed over through a volatile field is picked up
 * by setCoverage on the next read, and cell values are then read into a scratch buffer set cached
 * per layer. updatePixelMap gives the layer a slice of a shared pixel-to-cell index map, a run of
 * cell indices starting at the offset it is passed. readPixelZValues later uses that stored map
 * and range to give each pixel its cell's value. Each buffer set is taken from the cache at the
 * start of a call and handed back when its try-with-resources block closes.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoMultiPoint;

import static java.lang.Float.NaN;
import static nl.ixvodex.util.MathUtils.maxSkipNaN;
import static nl.ixvodex.util.MathUtils.minSkipNaN;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.ThreadUtils.isEventDispatchThread;
import static nl.ixvodex.util.WindowUtils.getContainingWindow;

/**
 * Besides painting, the layer answers pixel-map, quadtree water level, legend and memory-size
 * queries through the interfaces it implements.
 */
public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer,
        LabelPainter, DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {

    public static final Clasz<CoverageLayer> clasz = Clasz.get(CoverageLayer.class);

    /**
     * Unique per instance and used as the key of this layer's Buffers in the cache, so a clone
     * gets its own scratch buffers.
     */
    private final long identityKey = IdentityKey.next();
    private boolean staticLayer = false;
    private Supplier<Coverage, Exception> loader = null;
    /**
     * Written by other code and read on the layers' calls, which pass it to setCoverage and then
     * clear it by compare-and-set.
     */
    private volatile Coverage loadedCoverage = null;
    /**
     * The compare-and-set clears the field only if it still holds the coverage just applied, so a
     * newer coverage stored in between is kept for the next call.
     */
    private static final AtomicReferenceFieldUpdater<CoverageLayer, Coverage> LOADED_COVERAGE =
            AtomicReferenceFieldUpdater.newUpdater(CoverageLayer.class, Coverage.class, "loadedCoverage");

    private ImageCache temporaryImage = null;
    /**
     * The shared map passed to updatePixelMap, one cell index per pixel of the bitmap, kept for
     * readPixelZValues.
     */
    private int[] pixelToCellIndexMap = null;
    /**
     * First cell index that belongs to this layer in the shared map; cell k of the geometry is
     * stored as offset plus k.
     */
    private int pixelToCellIndexMapOffset = 1;
    /**
     * One past this layer's last index; with the default MAX_VALUE every index from the offset up
     * counts as this layer's until updatePixelMap sets a real bound.
     */
    private int pixelToCellIndexMapNextLayerOffset = Integer.MAX_VALUE;

    private ClassBreaks classBreaks = null;

    private ArrowBitmapMaskFactory arrowBitmapMaskFactory = null;
    private boolean flipArrow = true;
    private boolean arrowOverlap = false;
    private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
    private boolean[] arrowVisible = Clasz.booleans.emptyArray();
    private boolean multipleArrowsPerValue = true;

    private int circleBorderSize = 0;
    private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();

    /**
     * Set by updatePixelMap just before validatePixelToCellIndexMap runs; reported by
     * isPixelMapDirty.
     */
    private boolean pixelsToCellIndexMapDirty = true;
    /**
     * True only after updatePixelMap has written this layer's cells into the shared map; reset at
     * the start of each update.
     */
    private boolean pixelsToCellIndexFilled = false;

    private Coverage coverage = null;
    private Coverage uCoverage = null;
    private Coverage vCoverage = null;
    private Coverage redCoverage = null;
    private Geometry geometry = null;
    private String[] labels = null;
    private int[] uniqueCircleSizes = null;
    private int[] circleIndices = null;
    private GeoMultiPoint[] contours = null;
    private float[] contourValues = null;
    private String[] contourLabels = null;

    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private int pixelCount = 0;

    private int[] highlightedCellIndices = Clasz.ints.emptyArray();

    private boolean localDatumReferenceLayer = false;
    private boolean localDatumVisible = false;

    /**
     * Start inverted so a layer that plotted nothing adds nothing to getPlottedValueRange.
     */
    private float plottedMinValue = Float.POSITIVE_INFINITY;
    private float plottedMaxValue = Float.NEGATIVE_INFINITY;

    private boolean isQuadtreeWaterLevelsLayer = false;
    private boolean isQuadtreeSubgridVelocitiesLayer = false;

    /**
     * Pixel size passed to the subgrid velocity computation.
     */
    private float dxPixel = 1;
    private float dyPixel = 1;

    /**
     * Copies styling, arrow settings, loader and any coverage still waiting to be picked up. An
     * applied coverage goes through setCoverage so the copy derives its own geometry state. Bitmap
     * state and buffers are not shared, since the copy has a new identity key.
     */
    @Override
    public CoverageLayer clone() {
        CoverageLayer layer = new CoverageLayer();
        layer.classBreaks = classBreaks;
        layer.markerName = markerName;
        layer.arrowBitmapMaskFactory = arrowBitmapMaskFactory;
        layer.circleBorderSize = circleBorderSize;
        layer.circleBorderColor = circleBorderColor;
        layer.flipArrow = flipArrow;
        layer.arrowOverlap = arrowOverlap;
        layer.multipleArrowsPerValue = multipleArrowsPerValue;
        layer.arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
        layer.loader = loader;
        layer.loadedCoverage = loadedCoverage;
        if (coverage != null) layer.setCoverage(coverage);
        layer.isQuadtreeWaterLevelsLayer = isQuadtreeWaterLevelsLayer;
        layer.isQuadtreeSubgridVelocitiesLayer = isQuadtreeSubgridVelocitiesLayer;
        layer.setVisible(isVisible());
        return layer;
    }

    /**
     * Counts the shallow size plus the coverages and arrays the layer holds; cached Buffers are
     * measured separately by Buffers.getMemorySize.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
                sizeOf(coverage) + sizeOf(uCoverage) + sizeOf(vCoverage) + sizeOf(pixelToCellIndexMap) +
                sizeOf(arrowVisible) +
                sizeOf(labels) + sizeOf(uniqueCircleSizes) + sizeOf(circleIndices) + sizeOf(contours) +
                sizeOf(contourValues) + sizeOf(contourLabels) + sizeOf(highlightedCellIndices);
    }

    /**
     * Fills values with one value per bitmap pixel, NaN where the pixel is not on one of this
     * layer's cells, and returns false with all NaN when there is no geometry, no coverage, or the
     * values could not be read.
     */
    @Override
    public boolean readPixelZValues(float[] values) {
        // Read the volatile field once so the check, setCoverage and the compare-and-set all use
        // the same coverage.
        Coverage loaded = loadedCoverage;
        if (loaded != null) {
            setCoverage(loaded);
            LOADED_COVERAGE.compareAndSet(this, loaded, null);
        }
        if (geometry == null) {
            Arrays.fill(values, NaN);
            return false;
        }
        // Closing the Buffers returns them to the cache, so the scratch arrays survive until the
        // next call.
        try (Buffers buffers = Buffers.get(identityKey)) {
            if (buffers.valueBufferDirty) readCoveragesInterruptible(buffers);
            // Still dirty means the read did not complete, so there are no valid values to map.
            if (buffers.valueBufferDirty) {
                Arrays.fill(values, NaN);
                return false;
            }
            if (coverage == null) {
                Arrays.fill(values, NaN);
                return false;
            }
            temporaryImage.validate(bitmapWidth, bitmapHeight, null);
            BufferedImage image = (BufferedImage)temporaryImage.getImage();
            image.setAccelerationPriority(0f); // let's keep image data in RAM and on CPU
            int[] data = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
            assert geometry != null;
            // Makes sure the pixel-to-cell map matches the current image before it is used below.
            validatePixelToCellIndexMap(image, data, buffers);
            float[] valueBuffer = buffers.valueBuffer;
            int[] pixelToCellIndexMap = this.pixelToCellIndexMap;
            int pixelToCellIndexMapOffset = this.pixelToCellIndexMapOffset;
            int pixelToCellIndexMapNextLayerOffset = this.pixelToCellIndexMapNextLayerOffset;
            for (int i = 0; i < data.length; i++) {
                int cellIndex = pixelToCellIndexMap[i];
                // Indices outside this layer's range belong to other layers or no cell. Example:
                // offset 5 and next offset 15 map cell index 7 to valueBuffer[2], while index 3 or
                // 15 gives NaN.
                values[i] = pixelToCellIndexMapOffset <= cellIndex && cellIndex < pixelToCellIndexMapNextLayerOffset ? valueBuffer[cellIndex - pixelToCellIndexMapOffset] : Float.NaN;
            }
            return true;
        }
    }

    /**
     * Gives the raw per-cell values rather than per-pixel ones, using the same load and read steps
     * as readPixelZValues.
     */
    @Override
    public boolean readQuadtreeWaterLevelValues(float[] values) {
        // Fails fast on layers not flagged as quadtree water level layers.
        if (!isQuadtreeWaterLevelsLayer)
            throw new IllegalStateException("CoverageLayer.readQuadtreeWaterLevelValues should only be called for QuadtreeWaterLevelsLayers.");
        Coverage loaded = loadedCoverage;
        if (loaded != null) {
            setCoverage(loaded);
            LOADED_COVERAGE.compareAndSet(this, loaded, null);
        }
        if (geometry == null) {
            Arrays.fill(values, NaN);
            return false;
        }
        try (Buffers buffers = Buffers.get(identityKey)) {
            if (buffers.valueBufferDirty) readCoveragesInterruptible(buffers);
            if (buffers.valueBufferDirty) {
                Arrays.fill(values, NaN);
                return false;
            }
            if (coverage == null) {
                Arrays.fill(values, NaN);
                return false;
            }
            // Copies the cell values as read, one per cell, with no pixel mapping.
            FloatArrayUtils.copy(buffers.valueBuffer, values);
            return true;
        }
    }

    /**
     * Computes per-pixel subgrid velocities and the helper grids from the pixel heights, quadtree
     * water levels, flow links and cell values in the buffers. It does nothing unless local datum
     * is shown and the results are marked dirty.
     */
    private void validatePixelUVBuffer(Buffers buffers) {
        if (!isQuadtreeSubgridVelocitiesLayer)
            throw new IllegalStateException("CoverageLayer.validatePixelUVBuffer should only be called for QuadtreeSubgridVelocitiesLayers.");
        if (!localDatumVisible) return;
        if (!buffers.pixelUVBufferDirty) return;
        // Only the U buffer's length is checked, since all eight arrays are always replaced
        // together here.
        if (buffers.pixelUBuffer.length != pixelCount) {
            buffers.pixelUBuffer = new float[pixelCount];
            buffers.pixelVBuffer = new float[pixelCount];
            buffers.pixelQuBuffer = new float[pixelCount];
            buffers.pixelQvBuffer = new float[pixelCount];
            buffers.pixelAuBuffer = new float[pixelCount];
            buffers.pixelAvBuffer = new float[pixelCount];
            buffers.pixelWaterLevelBuffer = new float[pixelCount];
            buffers.pixelIsWetBuffer = new boolean[pixelCount];
        }
        QuadtreeSubgridUtils.determineSubgridVelocities(
                buffers.pixelZBuffer,
                buffers.quadtreeWaterLevelBuffer,
                dxPixel,
                dyPixel,
                buffers.flowLinkIndices,
                buffers.valueBuffer,
                buffers.quadtreeCellPixelExtents,
                bitmapWidth,
                bitmapHeight,
                buffers.pixelWaterLevelBuffer,
                buffers.pixelIsWetBuffer,
                buffers.pixelQuBuffer,
                buffers.pixelQvBuffer,
                buffers.pixelAuBuffer,
                buffers.pixelAvBuffer,
                buffers.pixelUBuffer,
                buffers.pixelVBuffer
        );
        // Cleared only after a full computation, so an exception leaves the buffers marked for
        // recomputation.
        buffers.pixelUVBufferDirty = false;
    }

    /**
     * Combines the plotted ranges of several layers, skipping NaN. Example: minimums 2 and 5 and
     * maximums 7 and 9 give 2 to 9.
     */
    public static FloatRange getPlottedValueRange(CoverageLayer[] layers) {
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (CoverageLayer layer : layers) {
            min = minSkipNaN(min, layer.plottedMinValue);
            max = maxSkipNaN(max, layer.plottedMaxValue);
        }
        // Min still at its start value means no layer had plotted anything, including when the
        // array is empty.
        if (min == Float.POSITIVE_INFINITY) return FloatRange.EMPTY;
        return new FloatRange(min, max);
    }

    /**
     * A pixel map is needed only for polygon geometry coloured by class breaks or a red coverage,
     * and never for the local datum reference layer.
     */
    @Override
    public boolean isPixelMapRequired() {
        if (localDatumReferenceLayer) return false;
        if (geometry == null) return false;
        if (!geometry.getType().hasPolygons()) return false;
        return classBreaks != null || redCoverage != null;
    }

    /**
     * Picks up a waiting coverage first, since that changes which branch applies below.
     */
    @Override
    public boolean isPixelMapDirty() {
        Coverage loaded = loadedCoverage;
        if (loaded != null) {
            setCoverage(loaded);
            LOADED_COVERAGE.compareAndSet(this, loaded, null);
        }
        // A layer without data is dirty only if an earlier fill left its entries at an offset
        // above 1 in the shared map.
        if (coverage == null && uCoverage == null && redCoverage == null)
            return pixelToCellIndexMapOffset > 1 && pixelsToCellIndexFilled;
        return pixelsToCellIndexMapDirty || !pixelsToCellIndexFilled;
    }

    /**
     * Claims a run of cell indices in the shared map starting at the given offset and returns the
     * offset for the next layer. Example: offset 1 with 100 cells stores cells as 1 to 100 and
     * returns 101.
     */
    @Override
    public int updatePixelMap(int[] pixelToCellIndexMap, int pixelToCellIndexMapOffset) {
        assert isPixelMapRequired();
        assert getContainingWindow(this) == null || isEventDispatchThread();
        // Reset first so every early return leaves the layer reported as not filled.
        pixelsToCellIndexFilled = false;
        // A layer with no data still reserves one index.
        if (coverage == null && uCoverage == null && redCoverage == null) return pixelToCellIndexMapOffset + 1;
        try (Buffers buffers = Buffers.get(identityKey)) {
            if (buffers.valueBufferDirty) readCoveragesInterruptible(buffers);
            // Still skips the geometry's full cell count so later layers keep consistent offsets
            // even though this map was not stored.
            if (buffers.valueBufferDirty) return pixelToCellIndexMapOffset + geometry.size();
            assert bitmapHeight * bitmapWidth == pixelToCellIndexMap.length;
            this.pixelToCellIndexMap = pixelToCellIndexMap;
            this.pixelToCellIndexMapOffset = pixelToCellIndexMapOffset;
            pixelToCellIndexMapNextLayerOffset = pixelToCellIndexMapOffset + geometry.size();
            if (coverage == null && uCoverage == null && redCoverage == null) return pixelToCellIndexMapNextLayerOffset;
            temporaryImage.validate(bitmapWidth, bitmapHeight, null);
            BufferedImage image = (BufferedImage)temporaryImage.getImage();
            image.setAccelerationPriority(0f); // let's keep image data in RAM and on CPU
            int[] data = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
            // Both flags are set before validatePixelToCellIndexMap so it sees the map as needing
            // a rebuild.
            pixelsToCellIndexMapDirty = true;
            pixelsToCellIndexFilled = true;
            validatePixelToCellIndexMap(image, data, buffers);
        }
        return pixelToCellIndexMapNextLayerOffset;
    }

    @Override
    public boolean isBridgeSinglePixelGapsRequired() {
        // Read the field once so the null check and later use see the same geometry.
        final Geometry geometry = this.geometry;
        if (geometry == null) return false;
        final GeometryType type = geometry.getType();
        if (type.isRectangularGrid()) return false;
        return type.hasPolygons();
    }

    public void setStatic(boolean staticLayer) { this.staticLayer = staticLayer; }

    @Override
    public boolean isStatic() { return staticLayer; }

    /**
     * Per-layer scratch arrays and their dirty flags, held in a shared cache between calls and
     * rebuilt if evicted.
     */
    private static class Buffers implements MemorySizeProvider, AutoCloseable {

        private final long identity;

        private static final Clasz<Buffers> clasz = Clasz.get(Buffers.class);
        private static final Cache<Long, Buffers> CACHE = new Cache<>();

        private float[] valueBuffer = Clasz.floats.emptyArray();
        private float[] directionBuffer = Clasz.floats.emptyArray();
        private float[] uBuffer = Clasz.floats.emptyArray();
        private float[] vBuffer = Clasz.floats.emptyArray();
        private byte[] redBuffer = Clasz.bytes.emptyArray();
        private byte[] greenBuffer = Clasz.bytes.emptyArray();
        private byte[] blueBuffer = Clasz.bytes.emptyArray();
        private float[] pixelZBuffer = Clasz.floats.emptyArray();
        private float[] quadtreeWaterLevelBuffer = Clasz.floats.emptyArray();
        private double[] contourValueBuffer = Clasz.doubles.emptyArray();
        private float[] pixelWaterLevelBuffer = Clasz.floats.emptyArray();
        private boolean[] pixelIsWetBuffer = Clasz.booleans.emptyArray();
        private float[] pixelUBuffer = Clasz.floats.emptyArray();
        private float[] pixelVBuffer = Clasz.floats.emptyArray();
        private float[] pixelQuBuffer = Clasz.floats.emptyArray();
        private float[] pixelQvBuffer = Clasz.floats.emptyArray();
        private float[] pixelAuBuffer = Clasz.floats.emptyArray();
        private float[] pixelAvBuffer = Clasz.floats.emptyArray();
        private double[] cellCenterLat = null;
        private double[] cellCenterLong = null;
        private double[] cellLowerLeftLat = null;
        private double[] cellLowerLeftLong = null;
        private double[] cellUpperRightLat = null;
        private double[] cellUpperRightLong = null;
        private int[] labelWidths = Clasz.ints.emptyArray();
        private int[] labelHeights = Clasz.ints.emptyArray();
        private int[] xsBuffer = Clasz.ints.emptyArray();
        private int[] ysBuffer = Clasz.ints.emptyArray();
        private int[] cellCenterPixelX = Clasz.ints.emptyArray();
        private int[] cellCenterPixelY = Clasz.ints.emptyArray();
        private boolean[] labelPainted = Clasz.booleans.emptyArray();
        private int[][] flowLinkIndices = null;
        private QuadtreeCellPixelExtent[] quadtreeCellPixelExtents = (QuadtreeCellPixelExtent[])QuadtreeCellPixelExtent.clasz.emptyArray();

        /**
         * All flags start true so a new or recreated set recomputes everything on first use.
         */
        private boolean cellCenterLatLongDirty = true;
        private boolean quadtreeCellCornerLatLongDirty = true;
        private boolean cellCenterXYDirty = true;
        private boolean quadtreeCellPixelExtentsDirty = true;
        private boolean pixelZsDirty = true;
        private boolean quadtreeWaterLevelsDirty = true;
        private boolean pixelUVBufferDirty = true;
        private boolean quadtreeGeometryDirty = true;
        private boolean arrowDeclutterCellCenterPixelsDirty = true;
        private boolean valueBufferDirty = true;

        /**
         * Returns the cached set for this identity or a new empty one that close will add.
         */
        public static Buffers get(long identity) {
            Buffers buffers = CACHE.get(identity);
            if (buffers == null) return new Buffers(identity);
            return buffers;
        }

        public static void remove(long identity) {
            CACHE.remove(identity);
        }

        private Buffers(long identity) {
            this.identity = identity;
        }

        @Override
        public long getMemorySize() {
            return clasz.getShallowMemorySize() +
                    sizeOf(valueBuffer) + sizeOf(directionBuffer) + sizeOf(uBuffer) + sizeOf(vBuffer) +
                    sizeOf(redBuffer) + sizeOf(greenBuffer) + sizeOf(blueBuffer) + sizeOf(pixelZBuffer) +
                    sizeOf(quadtreeWaterLevelBuffer) +
                    sizeOf(pixelWaterLevelBuffer) + sizeOf(pixelUBuffer) + sizeOf(pixelVBuffer) +
                    sizeOf(pixelQuBuffer) + sizeOf(pixelQvBuffer) + sizeOf(pixelAuBuffer) + sizeOf(pixelAvBuffer) +
                    sizeOf(pixelIsWetBuffer) + sizeOf(contourValueBuffer) +
                    sizeOf(cellCenterLat) + sizeOf(cellCenterLong) + sizeOf(cellLowerLeftLat) + sizeOf(cellLowerLeftLong) + sizeOf(cellUpperRightLat) + sizeOf(cellUpperRightLong) +
                    sizeOf(cellCenterPixelX) + sizeOf(cellCenterPixelY) +
                    sizeOf(labelWidths) + sizeOf(labelHeights) +
                    sizeOf(labelPainted);
        }

        /**
         * Stores this set in the cache under its identity with its current size.
         */
        @Override
        public void close() {
            CACHE.cache(identity, this, getMemorySize());
        }

    }

}
