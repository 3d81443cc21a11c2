/*
 * Draws a coverage of values on an OpenMap layer: labels at cell centres, contour lines with their
 * labels, and static queries over arrays of layers. load() fills the data, either once through a
 * deferred loader or by loading the held coverages, and then rebuilds grid lines and swaps them
 * in. Label painting borrows a Buffers object keyed by identityKey, which holds cell centre
 * pixels, values and cached label sizes, and paints in priority passes. Contours are computed
 * lazily from those buffers, cached in contours, converted to WGS 84 and drawn into the temporary
 * image. classBreaks, geometry and labels must be set before labels are painted, and
 * setTemporaryImage must run before contours are drawn.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.lib.contour.ContourLib;
import nl.ixvodex.util.CircleBitmapMaskFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Layer that keeps its coverages, geometry, class breaks and painting helpers as fields and takes
 * its collaborators (shape painter, declutterer, temporary image, elevation layer) through the
 * interfaces it implements.
 */
public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer,
        LegendLayer, Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter,
        DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider {

    /**
     * Shared type descriptor for this class, in the same style as GeoMultiPoint.clasz and
     * Clasz.floats, which are used below for empty arrays and joins.
     */
    public static final Clasz<CoverageLayer> clasz = Clasz.get(CoverageLayer.class);
    /**
     * Unique per instance and final, so Buffers.get(identityKey) returns the same buffer set for
     * this layer on every paint.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * Deferred source of the coverage; load() calls it once and clears it only after get()
     * returns, so if get() throws the loader stays set and a later load() tries again.
     */
    private Supplier<Coverage, Exception> loader = null;
    /**
     * Written by load() and volatile so the new reference is visible to other threads that read
     * it.
     */
    private volatile Coverage loadedCoverage = null;
    private ImageCache temporaryImage = null;
    private ClassBreaks classBreaks = null;
    private CircleBitmapMaskFactory circleBitmapMaskFactory = null;
    private CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = null;
    /**
     * -1 equals (byte) 255, so by default the layer counts as fully opaque in getTransparency.
     */
    private byte redGreenBlueAlpha = -1;
    private Coverage coverage = null;
    private Coverage directionCoverage = null;
    private Coverage uCoverage = null;
    private Coverage vCoverage = null;
    private Geometry geometry = null;
    private String[] labels = null;
    /**
     * Symbol size index per geometry element; used only when its length equals geometry.size(),
     * otherwise the class or default index applies.
     */
    private int[] circleIndices = null;
    /**
     * Cache filled by getContours; null means not yet computed.
     */
    private GeoMultiPoint[] contours = null;
    private Color contourColor = null;
    private float[] contourValues = null;
    private String[] contourLabels = null;
    /**
     * The temporary image is validated to bitmapWidth by bitmapHeight before contours are drawn
     * into it.
     */
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private boolean hasArrows = false;
    /**
     * Together with hasArrows this decides hasCircles, which forces translucent transparency.
     */
    private boolean anyPolygonMissing = false;
    private ShapePainter shapePainter = null;
    /**
     * Grid line fields are volatile because load() builds new instances and then publishes them by
     * plain assignment.
     */
    private volatile Color gridLineColor = null;
    private volatile GeoMultiPoints gridLines = null;
    private volatile GeoMultiPoint gridCellCenters = null;
    private volatile ImageCache gridLinesImage = null;
    private Declutterer declutterer = null;
    private ElevationLayer elevationLayer = null;
    /**
     * When set, getGeoPoint reads coordinates from quadtreeGeometry instead of geometry.
     */
    private boolean isQuadtreeSubgridVelocitiesLayer = false;
    private PolygonsGeometry quadtreeGeometry = null;
    private boolean labelsVisible = true;
    /**
     * When true, paintLabel shifts x left by half the measured label width.
     */
    private boolean centerLabels = false;
    private Font labelFont = null;

    /**
     * Loads the elevation layer first, then either the deferred coverage or the held coverages,
     * and finally the grid lines.
     */
    public void load() throws Exception {
        if (elevationLayer instanceof LoadableLayer) {
            ((LoadableLayer) elevationLayer).load();
        }

        // Load coverage by deferred loader
        Supplier<Coverage, Exception> loader = this.loader;
        // The loader path returns at once, so grid lines are not rebuilt on that call.
        if (loader != null) {
            loadedCoverage = loader.get();
            this.loader = null;
            return;
        }

        // Load coverage
        Coverage coverage = this.coverage;
        Coverage directionCoverage = this.directionCoverage;
        Coverage uCoverage = this.uCoverage;
        Coverage vCoverage = this.vCoverage;
        if (coverage != null) coverage.load();
        if (directionCoverage != null) directionCoverage.load();
        if (uCoverage != null) uCoverage.load();
        if (vCoverage != null) vCoverage.load();

        // Load grid lines
        if (gridLineColor == null) return;
        // Grid lines are rebuilt only when a grid line colour is set and isLoadGridLinesRequired
        // agrees.
        if (!isLoadGridLinesRequired()) return;
        // Lines and cell centres are built into locals first, so painters keep using the old pair
        // until both are ready.
        GeoMultiPoints gridLines = createGridLines();
        GeoMultiPoint gridCellCenters = createGridCellCenters();

        // Swap buffers
        this.gridLines = gridLines;
        this.gridCellCenters = gridCellCenters;
        ImageCache gridLinesImage = this.gridLinesImage;
        // Marking the cached grid line image dirty makes the next paint redraw it from the new
        // lines.
        if (gridLinesImage != null) gridLinesImage.markDirty();
    }

    /**
     * Paints every label once at most: flags in the buffers record which labels were placed, and
     * later passes skip them.
     */
    public void paintLabels(Graphics2D g) {

        // Return if no labels exist
        if (labels == null) return;

        // Try-with-resources closes the borrowed buffers on every exit, including the early
        // returns below.
        try (Buffers buffers = Buffers.get(identityKey)) {

            // Return if coverage has changed and number of cell center pixels not equal to number of labels
            if (buffers.cellCenterPixelX.length != labels.length) return;

            // Set font
            if (labelFont != null) g.setFont(labelFont);

            // Initialize bounds buffers
            if (buffers.labelPainted.length != labels.length) {
                buffers.labelPainted = new boolean[labels.length];
                buffers.labelWidths = new int[labels.length];
                buffers.labelHeights = new int[labels.length];
                Arrays.fill(buffers.labelWidths, -1);
                Arrays.fill(buffers.labelHeights, -1);
            }

            // Clear painted indices
            Arrays.fill(buffers.labelPainted, false);

            // Validate cell center pixel coordinates
            validateCellCentrePixelCoordinates(buffers);

            // Paint labels with different priority
            for (int i = 0; i < 15; i++) {
                paintLabels(g, i , buffers);
                paintLabels(g, -i, buffers);
            }
        }
    }

    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    /**
     * Repaints through the parent map, which is cast to BufferedMapBeanx; without a parent only
     * the flag changes.
     */
    public void setLabelsVisible(boolean visible) {
        labelsVisible = visible;
        BufferedMapBeanx map = (BufferedMapBeanx) getParent();
        if (map == null) return;
        map.markDirty();
        map.repaint();
    }

    /**
     * Within one priority, labels of missing values get the first chance, then classes from the
     * last index down to 0.
     */
    private void paintLabels(Graphics2D g, int priority, Buffers buffers) {
        paintMissingValueLabels(g, priority, buffers);
        for (int class_i = classBreaks.size() - 1; class_i >= 0; class_i--)
            paintLabels(g, priority, class_i, buffers);
    }

    /**
     * Paints labels of elements whose value is NaN, using the missing value colour only as an
     * on/off switch.
     */
    private void paintMissingValueLabels(Graphics g, int priority, Buffers buffers) {

        // Return if missing value color is transparent
        FontMetrics fm = getFontMetrics(g.getFont());
        // The mask keeps the alpha byte of the ARGB value, so for example 0x00FF0000 counts as
        // transparent and no missing value labels are painted.
        if ((classBreaks.getMissingValueRgb() & 0xFF_00_00_00) == 0) return;

        // Paint labels
        int symbolSizeIndex = 0;
        int[] circleIndices = this.circleIndices;
        CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
        CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
        int geometrySize = geometry.size();
        for (int index = 0; index < geometrySize; index++) {

            // Paint label shape if value == missing
            float value = getValue(index, 0, buffers);
            // NaN is the missing value; elements without a label are skipped.
            if (Float.isNaN(value) && labels[index] != null) {

                // Get symbol size index
                if (circleIndices != null && circleIndices.length == geometrySize)
                    symbolSizeIndex = circleIndices[index];

                // Get circle bitmap mask width
                CircleBitmapMaskFactory factory = backGroundCircleBitmapMaskFactory != null ?
                        backGroundCircleBitmapMaskFactory : circleBitmapMaskFactory;
                // The background mask is preferred over the foreground mask, and its width is
                // passed as symbolWidth; without any factory the width is 0.
                int symbolWidth = factory == null ? 0 : factory.getMask(symbolSizeIndex).getWidth();

                // Paint label
                paintLabel(g, priority, fm, symbolWidth, index, buffers);
            }
        }
    }

    /**
     * Paints labels of elements whose value falls inside one class, using that class colour only
     * to decide whether to paint.
     */
    private void paintLabels(Graphics g, int priority, int classIndex, Buffers buffers) {

        FontMetrics fm = getFontMetrics(g.getFont());
        float lowerValue = classBreaks.getLowerValue(classIndex);
        float upperValue = classBreaks.getUpperValue(classIndex);

        // Do not paint label if label color is transparent
        if ((classBreaks.getRgbColor(classIndex) & 0xFF_00_00_00) == 0) return;

        // Paint labels
        String[] labels = this.labels;
        int circleIndex = 0;
        int[] circleIndices = this.circleIndices;
        CircleBitmapMaskFactory circleBitmapMaskFactory = this.circleBitmapMaskFactory;
        CircleBitmapMaskFactory backGroundCircleBitmapMaskFactory = this.backGroundCircleBitmapMaskFactory;
        // When class breaks define symbol sizes, the class index is the default mask index;
        // circleIndices overrides it per element.
        if (classBreaks.isSymbolSizeDefined()) circleIndex = classIndex;
        int geometrySize = geometry.size();
        for (int index = 0; index < geometrySize; index++) {

            // Do not paint if label is null
            if (labels[index] == null) continue;

            // Do not paint if value in missing, lower than lower break or higher than higher break
            float value = getValue(index, 0, buffers);
            // Classes are half-open: with lower 1 and upper 2, a value of 1 belongs here while 2
            // goes to the next class.
            if (Float.isNaN(value) || value < lowerValue || value >= upperValue) continue;

            // Get symbol index
            if (circleIndices != null && circleIndices.length == geometrySize)
                circleIndex = circleIndices[index];

            // Get circle bitmap mask width
            CircleBitmapMaskFactory factory = backGroundCircleBitmapMaskFactory != null ?
                    backGroundCircleBitmapMaskFactory : circleBitmapMaskFactory;
            // Same choice of mask as for missing values: background factory first, width 0 without
            // a factory.
            int circleWidth = factory == null ? 0 : factory.getMask(circleIndex).getWidth();

            // Paint label
            paintLabel(g, priority, fm, circleWidth, index, buffers);
        }
    }

    /**
     * Places one label at its cell centre pixel through LabelPaintUtils and records whether it was
     * painted.
     */
    private void paintLabel(
            Graphics g,
            int priority,
            FontMetrics fm,
            int symbolWidth,
            int index,
            Buffers buffers) {

        // Return if label bounds have been painted
        if (buffers.labelPainted[index]) return;

        // Get cell center pixel
        int x = buffers.cellCenterPixelX[index];
        // Integer.MIN_VALUE marks a cell centre without a pixel position; such labels are skipped.
        if (x == Integer.MIN_VALUE) return;
        int y = buffers.cellCenterPixelY[index];
        if (y == Integer.MIN_VALUE) return;

        // Get label bounds
        if (buffers.labelWidths[index] == -1) {
            Rectangle bounds = fm.getStringBounds(labels[index], g).getBounds();
            buffers.labelWidths[index] = bounds.width;
            buffers.labelHeights[index] = bounds.height;
        }

        // Center label
        if (centerLabels) x -= buffers.labelWidths[index] / 2;

        // Paint label
        buffers.labelPainted[index] = LabelPaintUtils.paint(
                g,
                x,
                y,
                priority,
                symbolWidth,
                declutterer,
                fm,
                labels[index],
                buffers.labelWidths[index],
                buffers.labelHeights[index],
                PredefinedColor.TEXT.getColor());
    }

    /**
     * Draws contours into the temporary image rather than straight onto g, because contour labels
     * edit the image pixels directly.
     */
    private void paintContourLinesWithLabels(Graphics2D g) {

        // Get image dimensions
        temporaryImage.validate(bitmapWidth, bitmapHeight, null);
        BufferedImage image = (BufferedImage) temporaryImage.getImage();
        // Zero is the lowest acceleration hint, since the pixel array below is written by hand.
        image.setAccelerationPriority(0);

        // Get int[] pixels from image DataBufferInt
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        // Paint contour lines
        Graphics2D g2d = image.createGraphics();
        try {
            g2d.setBackground(ColorUtils.TRANSPARENT_COLOR);
            // Clearing to transparent removes what the previous paint left in the reused image.
            g2d.clearRect(0, 0, bitmapWidth, bitmapHeight);
            paintContourLines(g2d);
            if (contourLabels != null) paintContourLabels(g2d, pixels);
        } finally {
            // Disposed in finally so the image graphics are released even if painting throws.
            g2d.dispose();
        }
        // The image covers the whole layer and is drawn at the origin.
        g.drawImage(image, 0, 0, this);
    }

    /**
     * Buffer capacity is ensured for every contour before any painting, and the colour is reset,
     * so one colour applies to all lines.
     */
    private void paintContourLines(Graphics2D g2d) {
        GeoMultiPoint[] contours = getContours();
        ShapePainter shapePainter = this.shapePainter;
        for (GeoMultiPoint contour : contours) shapePainter.ensureBufferCapacity(contour);
        shapePainter.resetColor();
        int rgbColor = contourColor.getRGB();
        for (GeoMultiPoint contour : contours)
            shapePainter.paintShape(g2d, null, this, contour, ShapeType.LINE, rgbColor, 0, null, 0xA, 0, 1);
    }

    /**
     * Labels are painted from the last contour to the first; contourLabels is indexed by contour,
     * so it needs at least as many entries as there are contours.
     */
    private void paintContourLabels(Graphics2D g2d, int[] pixels) {
        int backgroundColor = PredefinedColor.TEXT_BACKGROUND.getColor().getRGB();
        GeoMultiPoint[] contours = getContours();
        ShapePainter shapePainter = this.shapePainter;
        for (GeoMultiPoint contour : contours) shapePainter.ensureBufferCapacity(contour);
        shapePainter.resetColor();
        String[] labels = contourLabels;
        int textColor = contourColor.getRGB();
        for (int contour_i = contours.length - 1; contour_i >= 0; contour_i--) {
            String label = labels[contour_i];
            if (label != null) shapePainter.paintLabel(g2d, pixels, contours[contour_i], label, backgroundColor,
                    textColor, -1);
        }
        // The text background colour serves as a marker: every pixel exactly equal to it becomes
        // fully transparent after labelling.
        for (int i = 0, n = pixels.length; i < n; i++) {
            if (pixels[i] == backgroundColor) pixels[i] = 0x00_00_00_00;
        }
    }

    /**
     * Passed on to LabelPaintUtils for every label this layer paints.
     */
    public void setDeclutterer(Declutterer declutterer) {
        this.declutterer = declutterer;
    }

    // Static ---------------------------------------------------------------------------------------------------------

    public static boolean containsRectangularGrid(CoverageLayer[] coverageLayers) {
        // Layers without geometry are skipped; an empty array yields false, as in the other
        // contains methods.
        for (CoverageLayer coverageLayer : coverageLayers)
            if (coverageLayer.geometry != null && coverageLayer.geometry.getType().isRectangularGrid()) return true;
        return false;
    }

    public static boolean containsPolygons(CoverageLayer[] coverageLayers) {
        for (CoverageLayer coverageLayer : coverageLayers)
            if (coverageLayer.geometry != null && coverageLayer.geometry.getType().hasPolygons()) return true;
        return false;
    }

    public static boolean containsPoints(CoverageLayer[] coverageLayers) {
        for (CoverageLayer coverageLayer : coverageLayers) {
            if (coverageLayer.geometry != null) {
                if (coverageLayer.geometry.getType().hasPoints()) return true;
                // A line geometry also counts as points when it is not empty and its first X
                // coordinate is not NaN.
                if (coverageLayer.geometry.getType().hasLines() && coverageLayer.geometry.size() > 0 && !Double.isNaN(coverageLayer.geometry.getX(0))) return true;
            }
        }
        return false;
    }

    public static boolean containsProfile(CoverageLayer[] coverageLayers) {
        for (CoverageLayer coverageLayer : coverageLayers)
            if (coverageLayer.geometry != null && coverageLayer.geometry.getType() == GeometryType.PROFILE) return true;
        return false;
    }

    /**
     * Finds the point under pixel x, y, trying the last layer first so the topmost layer wins.
     */
    public static GeoPoint getGeoPoint(CoverageLayer[] coverageLayers, int x, int y) {

        // Iterate layers in opposite order
        for (int layer_i = coverageLayers.length - 1; layer_i >= 0; layer_i--) {

            // Get layer
            CoverageLayer layer = coverageLayers[layer_i];

            // Find cell
            int index = layer.getCellIndexAtXY(x, y);
            // -1 means no cell of this layer lies under the pixel, so the next layer is tried.
            if (index == -1) continue;

            // Find geometry
            Geometry geometry = layer.geometry;
            // Quadtree subgrid velocity layers report coordinates from their quadtree geometry.
            if (layer.isQuadtreeSubgridVelocitiesLayer) geometry = layer.quadtreeGeometry;

            // Use cell index for quadrilateral grids
            if (geometry instanceof QuadrilateralGridGeometry)
                ((QuadrilateralGridGeometry) geometry).setLastFoundCell(index);

            // Return GeoPoint if geometry exists
            if (geometry != null) {
                double geoX = geometry.getX(index);
                double geoY = geometry.getY(index);
                // Z is the cell Z plus the layer's pixel Z at the same position.
                double geoZ = geometry.getZ(index) + layer.getPixelZ(x, y);
                return geometry.getGeoDatum().createXYZ(geoX, geoY, geoZ);
            }
        }
        // Null when no layer has a cell under the pixel or the matching layers have no geometry.
        return null;
    }

    public static void clear(CoverageLayer[] coverageLayers) {
        // The static helpers below apply one per-layer action to every layer in order.
        for (CoverageLayer coverageLayer : coverageLayers) coverageLayer.clear();
    }

    public static void clearCoverages(CoverageLayer[] coverageLayers) {
        for (CoverageLayer coverageLayer : coverageLayers) coverageLayer.clearCoverage();
    }

    public static void setClassBreaks(CoverageLayer[] coverageLayers, ClassBreaks classBreaks) {
        for (CoverageLayer coverageLayer : coverageLayers) coverageLayer.setClassBreaks(classBreaks);
    }

    // Contours -------------------------------------------------------------------------------------------------------

    public GeoMultiPoint[] getContours() {

        // If no coverage exists, return empty polylines list
        if (coverage == null && uCoverage == null) return GeoMultiPoint.clasz.emptyArray();

        // Return if contours are already calculated
        GeoMultiPoint[] contours = this.contours;
        // Contours are computed once and then reused from the cache.
        if (contours != null) return contours;

        // Return empty polylines if no contourValues exist
        if (contourValues == null) return GeoMultiPoint.clasz.emptyArray();

        // Values are read into the buffers when marked dirty; if they are still dirty afterwards,
        // reading failed and no contours are built.
        try (Buffers buffers = Buffers.get(identityKey)) {

            // Load values
            if (buffers.valueBufferDirty) readCoverages(buffers);

            // Return if loading values failed
            if (buffers.valueBufferDirty) return GeoMultiPoint.clasz.emptyArray();

            // Update contour value buffer
            updateContourValueBuffer(buffers);

            // Replace zero contour values when the values contain NaNs
            double[] contourValues = new double[this.contourValues.length];
            // With NaNs present, a contour value of 0 is replaced by Double.MIN_NORMAL; for
            // example {0, 5} becomes {MIN_NORMAL, 5}. The field itself stays unchanged because
            // values are copied into a new array.
            boolean containsNaNs = DoubleArrayUtils.containsNaN(buffers.contourValueBuffer);
            for (int i = 0; i < this.contourValues.length; i++) {
                double contourValue = this.contourValues[i];
                if (containsNaNs && contourValue == 0) contourValue = Double.MIN_NORMAL;
                contourValues[i] = contourValue;
            }

            // Create contours
            contours = ContourLib.createContours(geometry, buffers.contourValueBuffer, contourValues);

            // Convert contours to wgs 84
            for (int i = 0; i < contours.length; i++) contours[i] = contours[i].convert(GeoDatum.WGS_1984);

            // Set contours
            this.contours = contours;

            // Return contours
            return contours;
        }
    }

    /**
     * Fills contourValueBuffer with one double per geometry element, taken from the scalar values
     * or from vector magnitudes.
     */
    private void updateContourValueBuffer(Buffers buffers) {

        // Check whether coverage or current vector coverages exist
        assert (coverage != null) ^ (uCoverage != null);

        double[] contourValueBuffer = buffers.contourValueBuffer;

        // Resize buffer
        if (buffers.contourValueBuffer.length != geometry.size()) {
            contourValueBuffer = new double[geometry.size()];
            buffers.contourValueBuffer = contourValueBuffer;
        }

        // Copy value buffer for coverages
        if (coverage != null) {
            float[] valueBuffer = buffers.valueBuffer;
            // Scalar values are widened from float to double unchanged.
            for (int i = 0, n = geometry.size(); i < n; i++) contourValueBuffer[i] = valueBuffer[i];
            return;
        }

        // Copy magnitudes for vector coverages
        float[] uBuffer = buffers.uBuffer;
        float[] vBuffer = buffers.vBuffer;
        for (int i = 0, n = geometry.size(); i < n; i++) {
            float u = uBuffer[i];
            float v = vBuffer[i];
            // Magnitude of the vector: u 3 and v 4 give 5; a NaN component gives NaN.
            contourValueBuffer[i] = Math.sqrt(u * u + v * v);
        }
    }

    // Temporary image ------------------------------------------------------------------------------------------------

    public boolean isTemporaryImageRequired() {
        // Contour drawing needs the image, so a temporary image is always requested.
        return true;
    }

    public void setTemporaryImage(ImageCache temporaryImage) {
        this.temporaryImage = temporaryImage;
    }

    // Transparency ---------------------------------------------------------------------------------------------------

    public int getTransparency() {
        // Checked in order: circles make it translucent, then any non-opaque class breaks, then
        // alpha other than 255; otherwise it is BITMASK.
        if (hasCircles()) return Transparency.TRANSLUCENT;
        if (classBreaks != null && classBreaks.getTransparency() != Transparency.OPAQUE)
            return classBreaks.getTransparency();
        if (redGreenBlueAlpha != (byte) 255) return Transparency.TRANSLUCENT;
        return Transparency.BITMASK;
    }

    private boolean hasCircles() {
        // Circles are assumed only when the layer has no arrows and some polygon is missing.
        return !hasArrows && anyPolygonMissing;
    }

    // Contours -------------------------------------------------------------------------------------------------------

    public void setContourColor(Color contourColor) {
        this.contourColor = contourColor;
    }

    public void setContourLabels(String[] contourLabels) {
        this.contourLabels = contourLabels;
    }

    public void setContourValues(float[] contourValues) {
        this.contourValues = contourValues;
    }

    // Contours of multiple layers ------------------------------------------------------------------------------------

    public static GeoMultiPoint[] getContours(CoverageLayer[] coverageLayers) {
        // Computes contours per layer and joins them into one array in layer order.
        GeoMultiPoint[][] contours = new GeoMultiPoint[coverageLayers.length][];
        for (int i = 0; i < coverageLayers.length; i++) contours[i] = coverageLayers[i].getContours();
        return GeoMultiPoint.clasz.join(contours);
    }

    public static float[] getContourValues(CoverageLayer[] coverageLayers) {
        float[][] contourValues = new float[coverageLayers.length][];
        // Layers without contours contribute no values; the others contribute their whole
        // contourValues array.
        for (int i = 0; i < coverageLayers.length; i++)
            contourValues[i] = coverageLayers[i].getContours().length == 0 ?
                    Clasz.floats.emptyArray() :
                    coverageLayers[i].contourValues;
        return FloatArrayUtils.join(contourValues);
    }

    public static boolean isContourAvailable(CoverageLayer[] coverageLayers) {
        // True as soon as any layer has contour values set, even before contours are computed.
        for (CoverageLayer layer : coverageLayers) if (layer.contourValues != null) return true;
        return false;
    }

    // Grid lines -----------------------------------------------------------------------------------------------------

    public static boolean isGridGeometryAvailable(CoverageLayer[] coverageLayers) {
        for (CoverageLayer layer : coverageLayers) {
            Geometry geometry = layer.geometry;
            // True when any layer has a grid geometry; layers without geometry are skipped.
            if (geometry != null && geometry.getType().isGrid()) return true;
        }
        return false;
    }

    public static GeoMultiPoints getGridLines(CoverageLayer[] coverageLayers) {
        // Grid lines of each layer are collected and joined into one WGS 84 collection.
        GeoMultiPoint[][] gridLines = Clasz.get(GeoMultiPoint[].class).newArrayFromMapped(
                coverageLayers, layer -> _lambda$getGridLines$1(layer));
        return new GeoMultiPoints(GeoDatum.WGS_1984, GeoMultiPoint.clasz.join(gridLines));
    }

    public static GeoMultiPoints getGridCellPolygons(CoverageLayer[] coverageLayers) {
        // Grid cell polygons of each layer are joined in the same way into one WGS 84 collection.
        GeoMultiPoint[][] gridPolygons = Clasz.get(GeoMultiPoint[].class).newArrayFromMapped(
                coverageLayers, layer -> _lambda$getGridCellPolygons$2(layer));
        return new GeoMultiPoints(GeoDatum.WGS_1984, GeoMultiPoint.clasz.join(gridPolygons));
    }
}
