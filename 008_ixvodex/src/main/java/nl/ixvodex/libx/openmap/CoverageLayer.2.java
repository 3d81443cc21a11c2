/*
 * Paints coverage values onto an OpenMap layer. The values can come from a single coverage, a
 * value coverage with a direction coverage, a u/v pair or a red/green/blue triple, all over one
 * geometry. They are drawn into a reusable int-ARGB image sized to the projection, and only the
 * rectangle of touched pixels is copied to the map graphics. Setters and projectionChanged only
 * raise dirty flags on fields and on the per-layer Buffers, which are fetched by identityKey in
 * try-with-resources. paint then revalidates them lazily and in order: pixel-to-cell map, pixel
 * extent, cell centre pixels, value buffers, and finally the bitmap, arrows, circles and lines.
 */
package nl.ixvodex.libx.openmap;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

import javax.swing.Icon;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.QuadtreeGeometryUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloneableObject;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

public class CoverageLayer extends Layer implements LayerPainter, Disposable, ShapePainterConsumer, ClassBreaksLayer, LegendLayer,
                                                    Selectable, LoadableLayer, TemporaryImageConsumer, PixelMapConsumer, LabelPainter,
                                                    DecluttererConsumer, ElevationLayer, QuadtreeWaterLevelsLayer, CloneableObject, MemorySizeProvider
{
    /**
     * Unique per instance; every Buffers.get call passes it, so each layer instance gets its own
     * dirty flags and arrays.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * Hand-over slot for a coverage prepared off the painting thread; paint applies it through
     * setCoverage and then clears it, so the swap happens on the thread that paints.
     */
    private volatile Coverage loadedCoverage = null;

    /**
     * One cell index per screen pixel when allocated here (length pixelCount); it is zeroed before
     * each rebuild, and an empty array makes prepareImage blank the whole image.
     */
    private int[] pixelToCellIndexMap = null;
    /**
     * When this is above 1 and the setter's main coverage field is still null, each coverage
     * setter marks the pixel map dirty.
     */
    private int pixelToCellIndexMapOffset = 1;
    private LayerGroup layerGroup = null;
    private ClassBreaks classBreaks;
    private boolean pixelExtentDirty = false;
    /**
     * Starts dirty so the first paint builds the map; projectionChanged sets it again whenever the
     * screen size or view changes.
     */
    private boolean pixelsToCellIndexMapDirty = true;
    private Coverage coverage;
    private Coverage directionCoverage;
    private Coverage uCoverage;
    private Coverage vCoverage;
    private Coverage redCoverage;
    private Coverage greenCoverage;
    private Coverage blueCoverage;
    private Geometry geometry;
    private GeoMultiPoint[] contours;
    private Color contourColor;
    private float[] contourValues;
    /**
     * Copied from the projection in projectionChanged; stays 0 until the first projection event
     * arrives.
     */
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * Sentinels meaning no extent yet; paintCells skips drawImage while minPixelX is still
     * Integer.MAX_VALUE.
     */
    private int minPixelX = Integer.MAX_VALUE;
    private int maxPixelX = Integer.MIN_VALUE;
    private int minPixelY = Integer.MAX_VALUE;
    private int maxPixelY = Integer.MIN_VALUE;
    private EditableGeoPoint tempGeoPoint;
    private boolean hasArrows = false;
    private boolean anyCellInsideMapExtent = false;
    /**
     * Equals bitmapWidth * bitmapHeight, e.g. 800 * 600 = 480000 entries for the pixel map.
     */
    private int pixelCount = 0;

    private boolean pixelsToCellIndexFilled = false;

    private Projection projection = null;
    private ProjectionAccelerator projectionAccelerator = null;
    /**
     * Starts empty, so paintHighlightedCells returns at once until highlighted cells are computed.
     */
    private int[] highlightedCellIndices = Clasz.ints.emptyArray();
    private boolean highlightedCellDirty = false;

    private volatile Color gridLineColor = null;
    private volatile GeoMultiPoints gridLines = null;
    private volatile GeoMultiPoint gridCellCenters = null;
    private volatile ImageCache gridLinesImage = null;
    private ImageCache temporaryImage = null;

    private boolean localDatumVisible = false;

    /**
     * Start at opposite infinities so the first plotted value sets both; paintCells turns
     * untouched ones into NaN.
     */
    private float plottedMinValue = Float.POSITIVE_INFINITY;
    private float plottedMaxValue = Float.NEGATIVE_INFINITY;

    private boolean isQuadtreeSubgridVelocitiesLayer = false;
    /**
     * Screen pixel size in map units, left at 1 unless this is a quadtree subgrid velocities layer
     * and a projection change has recomputed it.
     */
    private float dxPixel = 1;
    private float dyPixel = 1;

    private PolygonsGeometry quadtreeGeometry;
    private boolean centerLabels;

    /**
     * Selection is mapped straight onto layer visibility.
     */
    public void setSelected(boolean selected)
    {
        super.setVisible(selected);
    }

    public void setMarkerName(String markerName)
    {
        this.markerName = markerName;
    }

    /**
     * Gets the color and returns an image icon of the color.
     *
     * @return the icon, or null when there are no class breaks
     */
    public Icon getIcon()
    {
        if (classBreaks == null)
        {
            return null;
        }

        int postfix = 0;
        Color c = classBreaks.getColor(postfix);
        int w = 20;
        int h = 15;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        try
        {
            Graphics2D graphics = image.createGraphics();
            try
            {
                graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
                graphics.clearRect(0, 0, w, h);
                graphics.setColor(c);
                graphics.fillRect(0, 0, w, h);
                return new BufferedImageIcon(image);
            }
            finally
            {
                graphics.dispose();
            }
        }
        finally
        {
            image.flush();
        }
    }

    public String toString()
    {
        return markerName;
    }

    public LayerGroup getGroup()
    {
        return layerGroup;
    }

    public void setGroup(LayerGroup layerGroup)
    {
        this.layerGroup = layerGroup;
    }

    /**
     * Caches the projection and its pixel size, then marks every screen-dependent cache dirty: the
     * pixel map, the highlight positions, the buffer flags and the grid line image. Nothing is
     * recomputed here; the next paint rebuilds what it needs.
     */
    public void projectionChanged(ProjectionEvent pe)
    {
        projection = pe.getProjection();
        bitmapWidth = projection.getWidth();
        bitmapHeight = projection.getHeight();
        pixelCount = bitmapWidth * bitmapHeight;

        pixelsToCellIndexMapDirty = true;
        highlightedCellDirty = true;
        try (Buffers buffers = Buffers.get(identityKey))
        {
            buffers.cellCenterXYDirty = true;
            buffers.quadtreeCellPixelExtentsDirty = true;
            buffers.pixelZsDirty = true;
            buffers.pixelUVBufferDirty = true;
            buffers.arrowDeclutterCellCenterPixelsDirty = true;
        }
        if (gridLinesImage != null)
        {
            gridLinesImage.markDirty();
        }
        // Only quadtree subgrid velocity layers need the map-unit size of one screen pixel, taken
        // as x from index 0 and y from index 1.
        if (isQuadtreeSubgridVelocitiesLayer)
        {
            double[] screenSize = LayerUtils.determineScreenPixelSize(projection);
            dxPixel = (float) screenSize[0];
            dyPixel = (float) screenSize[1];
        }
    }

    public void paint(Graphics2D graphics, boolean paintingFrontLayer, boolean paintElements)
    {
        // The check is skipped when the layer is not in a window, so offscreen painting may run on
        // any thread.
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        // A pending coverage is applied first, so the dirty flags it raises are seen by the
        // validation below in this same paint.
        if (loadedCoverage != null)
        {
            setCoverage(loadedCoverage);
            loadedCoverage = null;
        }

        try (Buffers buffers = Buffers.get(identityKey))
        {
            // Cells are painted before validatePixelZs runs; highlights, contours and grid lines
            // are drawn on top only when paintElements is set.
            paintCells(graphics, paintingFrontLayer, paintElements, buffers);
            validatePixelZs(buffers);
            if (paintElements)
            {
                paintHighlightedCells(graphics);
                // Contour lines are drawn only for rectangular grids and only when values, colour
                // and geometry are all set.
                if (contourValues != null && contourColor != null && geometry != null && geometry.getType().isRectangularGrid())
                {
                    paintContourLinesWithLabels(graphics);
                }
                if (gridLineColor != null && geometry != null && (geometry.getType().hasPolygons() || geometry.getType().hasLines()))
                {
                    paintGridLines(graphics);
                }
            }
        }
    }

    /**
     * Paints the value bitmap after a chain of guards; each guard returns without painting. The
     * guards cover a dirty map that isPixelMapRequired() says is required, no class breaks and no
     * RGB coverage, no coverage of any kind, and mismatched geometry sizes between paired
     * coverages. Size mismatches are reported as red text at (50, 50) instead of an exception.
     */
    private void paintCells(Graphics2D graphics2D, boolean paintingFrontLayer, boolean paintElements, Buffers buffers)
    {
        if (pixelsToCellIndexMapDirty && isPixelMapRequired())
        {
            return;
        }
        if (classBreaks == null && redCoverage == null)
        {
            return;
        }
        if (coverage == null && uCoverage == null && redCoverage == null)
        {
            return;
        }
        if (uCoverage != null && uCoverage.getGeometry().size() != vCoverage.getGeometry().size())
        {
            graphics2D.setColor(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
            graphics2D.drawString("When combining u and v coverage both geometries should be the same", 50, 50);
            return;
        }
        // Only setCoverageWithDirection sets directionCoverage, and it also sets coverage, so
        // coverage is non-null whenever this test reaches its second part.
        if (directionCoverage != null && coverage.getGeometry().size() != directionCoverage.getGeometry().size())
        {
            graphics2D.setColor(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
            graphics2D.drawString("The geometry of the direction coverage should be the same as the geometry of the value coverage", 50, 50);
            return;
        }
        if (redCoverage != null && (redCoverage.getGeometry().size() != greenCoverage.getGeometry().size()
                                    || redCoverage.getGeometry().size() != blueCoverage.getGeometry().size()))
        {
            graphics2D.setColor(PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor());
            graphics2D.drawString("When combining red, blue and green coverage all geometries should be the same", 50, 50);
            return;
        }
        // Only the front layer pass resets the range, so the min and max describe values plotted
        // in the current front layer paint.
        if (paintingFrontLayer)
        {
            plottedMinValue = Float.POSITIVE_INFINITY;
            plottedMaxValue = Float.NEGATIVE_INFINITY;
        }

        // Create a sufficiently large buffered image for value painting at the screen resolution
        int w = bitmapWidth;
        int h = bitmapHeight;
        temporaryImage.validate(w, h, null);
        BufferedImage image = (BufferedImage) temporaryImage.getImage();

        // Lowest acceleration priority for the value image
        image.setAccelerationPriority(0);
        // The raster's int array is written directly, which requires temporaryImage to produce an
        // int-backed BufferedImage.
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        assert pixels.length == w * h;
        // Besides the assertion, a runtime check returns rather than writing out of bounds if the
        // cached image has a different size.
        if (pixels.length != w * h)
        {
            return; // image size does not match the current bitmap size
        }

        IntArrayUtils.clear(pixels);
        assert geometry != null;

        // Determine which pixel belongs to which cell/polygon
        if (!isPixelMapRequired())
        {
            validatePixelToCellIndexMap(image, pixels, buffers);
        }
        // Set by validatePixelToCellIndexMap, so the pixel extent is recomputed only after the map
        // itself changes.
        if (pixelExtentDirty)
        {
            updatePixelExtent();
        }
        validateCellCentrePixelCoordinates(buffers);
        if (isQuadtreeSubgridVelocitiesLayer)
        {
            validateQuadtreeCellPixelExtents(buffers);
        }
        validateArrowDeclutterCellCenterPixels(pixels, buffers);

        // Paint a bitmap of only those pixels belonging to polygons with values
        prepareImage(image, pixels, w, h, paintingFrontLayer, paintElements, buffers);

        // Source and destination corners are the same, so the extent rectangle is copied 1:1 and
        // pixels outside it are not drawn.
        if (minPixelX != Integer.MAX_VALUE)
        {
            graphics2D.drawImage(image, minPixelX, minPixelY, maxPixelX, maxPixelY,
                                 minPixelX, minPixelY, maxPixelX, maxPixelY, this);
        }

        // fix min max class breaks values when never painted
        if (paintElements)
        {
            if (plottedMinValue == Float.POSITIVE_INFINITY)
            {
                plottedMinValue = Float.NaN;
            }
            if (plottedMaxValue == Float.NEGATIVE_INFINITY)
            {
                plottedMaxValue = Float.NaN;
            }
        }
    }

    /**
     * Fills the image in several steps. First it reloads values if the value buffer is dirty.
     * Filled polygons are coloured only in the front layer pass, and not for quadtree velocity
     * layers. Arrows, circles and lines are then drawn over the pixels through a Graphics2D on the
     * same image, and only when paintElements is set.
     */
    private void prepareImage(BufferedImage image, int[] imagePixels, int w, int h, boolean paintingFrontLayer,
                              boolean paintElements, Buffers buffers)
    {
        if (buffers.valueBufferDirty)
        {
            readCoveragesInterruptible(buffers); // Read values that correspond to pixelToCellIndexMap
        }
        if (pixelToCellIndexMap != null && pixelToCellIndexMap.length == 0)
        {
            Arrays.fill(imagePixels, 0);
            return; // Nothing to draw
        }
        if (geometry.getType().hasPolygons() && !isQuadtreeSubgridVelocitiesLayer && paintingFrontLayer)
        {
            colorBitMapPixels(imagePixels, buffers);
        }
        else if (paintElements)
        {
            IntArrayUtils.clear(imagePixels);
        }
        if (!paintElements) return;

        Graphics2D graphics2D = image.createGraphics();
        try
        {
            if (hasArrows)
            {
                paintArrows(graphics2D, imagePixels, w, h, buffers);
            }
            if (hasCircles())
            {
                paintCircles(imagePixels, buffers);
            }
            if (geometry.getType().hasLines())
            {
                paintLines(graphics2D, buffers);
            }
        }
        finally
        {
            graphics2D.dispose();
        }
    }

    /**
     * Converts each cell centre from geometry x/y into latitude and longitude using the shared
     * tempGeoPoint. The flag is cleared first. Both arrays are reallocated when the longitude
     * array is missing or its length differs from the geometry size, e.g. a 1000-cell geometry
     * over a 900-entry buffer gets fresh 1000-entry arrays.
     */
    private void validateCellCenterLatLong(Buffers buffers)
    {
        if (!buffers.cellCenterLatLongDirty) return;
        buffers.cellCenterLatLongDirty = false;
        final Geometry geometry = this.geometry;
        double[] lat = buffers.cellCenterLat;
        double[] lon = buffers.cellCenterLong;
        if (lon == null || geometry.size() != lon.length)
        {
            lon = new double[geometry.size()];
            lat = new double[geometry.size()];
            buffers.cellCenterLong = lon;
            buffers.cellCenterLat = lat;

        }
        final EditableGeoPoint tempGeoPoint = this.tempGeoPoint;
        int size = geometry.size();
        for (int i = 0; i < size; i++)
        {
            tempGeoPoint.setXYZ(geometry.getX(i), geometry.getY(i), 0);
            lat[i] = tempGeoPoint.getLatitude();
            lon[i] = tempGeoPoint.getLongitude();
        }
    }

    /**
     * Fills four parallel arrays with the lower-left and upper-right corners of each quadtree cell
     * in lat/long. Calling it on any other layer type throws IllegalStateException. A null
     * quadtree geometry leaves empty arrays and clears the flag, so later passes see zero cells
     * instead of null.
     */
    private void validateQuadtreeCellCornerLatLongCoordinates(Buffers buffers)
    {
        if (!isQuadtreeSubgridVelocitiesLayer)
        {
            throw new IllegalStateException("CoverageLayer.validateQuadtreeCellCornerLatLongCoordinates should only be called for QuadtreeSubgridVelocitiesLayers.");
        }
        if (!buffers.quadtreeCellCornerLatLongDirty) return;
        validateQuadtreeGeometry(buffers);

        if (quadtreeGeometry == null)
        {
            buffers.cellLowerLeftLat = Clasz.doubles.emptyArray();
            buffers.cellLowerLeftLong = Clasz.doubles.emptyArray();
            buffers.cellUpperRightLat = Clasz.doubles.emptyArray();
            buffers.cellUpperRightLong = Clasz.doubles.emptyArray();
            buffers.quadtreeCellCornerLatLongDirty = false;
            return;
        }

        int size = quadtreeGeometry.size();
        // All four arrays are sized together, so checking the length of one of them decides
        // whether all are reallocated.
        if (buffers.cellLowerLeftLat == null || size != buffers.cellLowerLeftLat.length)
        {
            buffers.cellLowerLeftLat = new double[size];
            buffers.cellLowerLeftLong = new double[size];
            buffers.cellUpperRightLat = new double[size];
            buffers.cellUpperRightLong = new double[size];
        }

        EditableGeoMultiPoint tempGeoMultiPoint = getTempGeoMultiPoint();
        QuadtreeGeometryUtils.createQuadtreeCellCornerLatLongCoordinates(quadtreeGeometry, tempGeoMultiPoint,
                                                                         buffers.cellLowerLeftLat,
                                                                         buffers.cellLowerLeftLong,
                                                                         buffers.cellUpperRightLat,
                                                                         buffers.cellUpperRightLong);
        buffers.quadtreeCellCornerLatLongDirty = false;
    }

    /**
     * Public entry that fetches this layer's Buffers itself, for callers that do not already hold
     * them.
     */
    public void validatePixelToCellIndexMap(BufferedImage img, int[] pixels)
    {
        try (Buffers buffers = Buffers.get(identityKey))
        {
            validatePixelToCellIndexMap(img, pixels, buffers);
        }
    }

    /**
     * Rebuilds the map only when it is dirty. It also resets anyCellInsideMapExtent before the
     * update methods run. Rectangular grids and polygon geometries use separate update methods;
     * any other geometry type leaves the map zeroed. The rebuild marks the pixel extent dirty so
     * paintCells recomputes it next.
     */
    private void validatePixelToCellIndexMap(BufferedImage img, int[] pixels, Buffers buffers)
    {
        if (!pixelsToCellIndexMapDirty) return;
        anyCellInsideMapExtent = false;

        // Create or resize the pixelToCellIndexMap.
        if (!isPixelMapRequired())
        {
            if (pixelToCellIndexMap == null || pixelToCellIndexMap.length != pixelCount)
            {
                pixelToCellIndexMap = new int[pixelCount];
            }
            else
            {
                IntArrayUtils.clear(pixelToCellIndexMap);
            }
        }
        // Determine the pixelToCellIndexMap for regular grids and for other types of polygon grids
        if (geometry.getType().isRectangularGrid())
        {
            updatePixelToRectangleCellIndexMap(buffers);
        }
        else if (geometry.getType().hasPolygons())
        {
            updatePixelToPolygonCellIndexMap(img, pixels, buffers);
        }
        pixelExtentDirty = true;
        pixelsToCellIndexMapDirty = false;
        pixelsToCellIndexFilled = true;
    }

    /**
     * Draws a 6x6 dot centred on each highlighted cell's projected centre. It recomputes the
     * indices first if a projection change made them dirty. It uses its own editable point from
     * the geometry's datum, not the shared tempGeoPoint.
     */
    private void paintHighlightedCells(Graphics graphics)
    {
        if (highlightedCellDirty)
        {
            calculateHighlightedGridCells();
        }
        if (highlightedCellIndices.length == 0)
        {
            return;
        }
        Graphics2D graphics2D = (Graphics2D) graphics;
        Point point = new Point();
        Geometry geometry = this.geometry;
        if (geometry == null) return;
        ProjectionAccelerator projectionAccelerator = this.projectionAccelerator;
        int[] highlightedCellIndices = this.highlightedCellIndices;
        EditableGeoPoint tempGeoPoint = geometry.getGeoDatum().createEditablePoint();
        for (int i : highlightedCellIndices)
        {
            tempGeoPoint.setXYZ(geometry.getX(i), geometry.getY(i), 0);
            projectionAccelerator.forward(tempGeoPoint.getLatitude(), tempGeoPoint.getLongitude(), point);
            graphics2D.setColor(PredefinedColor.GRID_DISPLAY_SELECTION_FOREGROUND.getColor());
            graphics.fillOval(point.x - 3, point.y - 3, 6, 6);
        }
    }

    /**
     * Reference comparison: an equal but distinct Color object still drops the cached grid lines,
     * cell centres and line image, so they are rebuilt on the next paint.
     */
    public void setGridLineColor(Color gridLineColor)
    {
        if (this.gridLineColor == gridLineColor) return;
        this.gridLineColor = gridLineColor;
        gridLines = null;
        gridCellCenters = null;
        gridLinesImage = null;
    }

    public void setLocalDatumVisible(boolean localDatumVisible)
    {
        this.localDatumVisible = localDatumVisible;
    }

    /**
     * Nulls every coverage field but leaves the geometry, dirty flags and buffers as they are;
     * paintCells then returns early because no coverage is set.
     */
    public void clearCoverage()
    {
        coverage = null;
        directionCoverage = null;
        uCoverage = null;
        vCoverage = null;
        redCoverage = null;
        greenCoverage = null;
        blueCoverage = null;
    }

    /**
     * Makes a single coverage the data source and clears all paired coverages. Arrows stay on only
     * for quadtree subgrid velocity layers. It dirties the values, pixel z, quadtree water levels
     * and u/v buffers, and drops any computed contours.
     */
    public void setCoverage(Coverage coverage)
    {
        Arguments.require.notNull(coverage);
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        if (this.coverage == null && pixelToCellIndexMapOffset > 1)
            pixelsToCellIndexMapDirty = true;
        // The geometry is set before the coverage field is replaced.
        setGeometry(coverage.getGeometry());
        this.coverage = coverage;
        directionCoverage = null;
        uCoverage = null;
        vCoverage = null;
        redCoverage = null;
        greenCoverage = null;
        blueCoverage = null;
        hasArrows = isQuadtreeSubgridVelocitiesLayer;
        try (Buffers buffers = Buffers.get(identityKey))
        {
            buffers.valueBufferDirty = true;
            buffers.pixelZsDirty = true;
            buffers.quadtreeWaterLevelsDirty = true;
            buffers.pixelUVBufferDirty = true;
        }
        contours = null;
    }

    /**
     * Both coverages must share one geometry, as checked by Arguments. Arrows are turned on and
     * only the value buffer is marked dirty.
     */
    public void setCoverageWithDirection(Coverage coverage, Coverage directionCoverage)
    {
        Arguments.require.notNull(coverage).notNull(directionCoverage).equals(coverage.getGeometry(), directionCoverage.getGeometry());
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        if (this.coverage == null && pixelToCellIndexMapOffset > 1)
            pixelsToCellIndexMapDirty = true;
        setGeometry(coverage.getGeometry());
        this.coverage = coverage;
        this.directionCoverage = directionCoverage;
        uCoverage = null;
        vCoverage = null;
        redCoverage = null;
        greenCoverage = null;
        blueCoverage = null;
        hasArrows = true;
        try (Buffers buffers = Buffers.get(identityKey))
        {
            buffers.valueBufferDirty = true;
        }
        contours = null;
    }

    /**
     * The u/v pair replaces any single or RGB coverage; both must share one geometry, and arrows
     * are drawn from the pair.
     */
    public void setUVCoverage(Coverage uCoverage, Coverage vCoverage)
    {
        Arguments.require.notNull(uCoverage).notNull(vCoverage).equals(uCoverage.getGeometry(), vCoverage.getGeometry());
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        if (this.uCoverage == null && pixelToCellIndexMapOffset > 1)
            pixelsToCellIndexMapDirty = true;
        setGeometry(uCoverage.getGeometry());
        coverage = null;
        directionCoverage = null;
        redCoverage = null;
        greenCoverage = null;
        blueCoverage = null;
        this.uCoverage = uCoverage;
        this.vCoverage = vCoverage;
        hasArrows = true;
        try (Buffers buffers = Buffers.get(identityKey))
        {
            buffers.valueBufferDirty = true;
        }
        contours = null;
    }

    /**
     * All three channel coverages must share the red geometry. Arrows are switched off because the
     * cells are coloured directly from the channels.
     */
    public void setRedGreenBlueCoverage(Coverage redCoverage, Coverage greenCoverage, Coverage blueCoverage)
    {
        Arguments.require.notNull(redCoverage).notNull(greenCoverage).notNull(blueCoverage)
                .equals(redCoverage.getGeometry(), greenCoverage.getGeometry())
                .equals(redCoverage.getGeometry(), blueCoverage.getGeometry());
        assert WindowUtils.getContainingWindow(this) == null || ThreadUtils.isEventDispatchThread();
        if (this.redCoverage == null && pixelToCellIndexMapOffset > 1)
            pixelsToCellIndexMapDirty = true;
        setGeometry(redCoverage.getGeometry());
        coverage = null;
        directionCoverage = null;
        this.redCoverage = redCoverage;
        this.greenCoverage = greenCoverage;
        this.blueCoverage = blueCoverage;
        uCoverage = null;
        vCoverage = null;
        hasArrows = false;
        try (Buffers buffers = Buffers.get(identityKey))
        {
            if (buffers != null)
            {
                buffers.valueBufferDirty = true;
            }
        }
        contours = null;
    }

    /**
     * Stored here by setHideOtherLayersArea; this class only keeps it.
     */
    private GeoMultiPoint hideOtherLayersArea;

    public void setHideOtherLayersArea(GeoMultiPoint hideOtherLayersArea)
    {
        this.hideOtherLayersArea = hideOtherLayersArea;
    }

    /**
     * Stores whether labels are centred; this class only keeps the flag.
     */
    public void setCenterLabels(boolean centerLabels)
    {
        this.centerLabels = centerLabels;
    }
}
