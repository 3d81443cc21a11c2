/*
 * Draws map shapes that an AttributedShapesResource serves in tiles, limited to the lat/lon box
 * visible in the current projection. setProperties reads the look (colors, line pattern, point
 * image, scale-dependent line widths, visible scale range, tool tip template) and registers the
 * attributes it needs with the resource. Each paint runs updateShapes, which records the visible
 * bounds from the shape painter and takes the tiles already loaded; isLoadRequired/load and
 * isUpdateCacheRequired/updateCache later use those bounds to fetch or cache tiles.
 * paintIndexColors, getIndexColorCount, paintShape and getToolTip share one shape index that runs
 * across the non-null tiles in array order.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.swing.LinePattern;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class GeoDatumShapeLayer extends Layer
      implements LayerPainter, StaticLayer, Disposable, Selectable, Cloneable,ShapeLayer,ClassBreaksLayer,IndexColorPainter,IndexShapePainter,
            IndexToolTipGenerator,OptionalToolTips, LegendLayer, LoadableLayer,CachedLayer{
    private static final Logger log = Logger.getLogger(GeoDatumShapeLayer.class);
    /**
     * Keyed by property prefix and static, so every layer built from the same prefix, such as a
     * clone, gets the same EditableColor object, and an edit made through one layer shows in all
     * of them.
     */
    private static final Map<String,EditableColor> sharedLineColors = new ConcurrentHashMap<>();
    private static final Map<String,EditableColor> sharedFillColors = new ConcurrentHashMap<>();

    /**
     * Serves the tiles; its getMaxTileCount fixes the length of the three per-tile arrays in the
     * constructor.
     */
    private final AttributedShapesResource resource;
    private       File                     pointImageFile                      = null;
    private       ShapeType                shapeType                              = null;

    // Look
    private float[]    scales                   = null;
    /**
     * Parallel to scales. setProperties sorts the two arrays together, and projectionChanged
     * interpolates lineWidth from them.
     */
    private float[]    scalesLineWidths   = null;
    /**
     * Holds 1 / projection scale. Configured scales are inverted the same way, so isVisibleScale
     * compares like with like. For example, projection scale 50000 gives 0.00002.
     */
    private float      scale                        = 1;
    private float      invertedScale         = 1;
    private float      lineWidth              = 1;
    private LinePattern linePattern     = LinePattern.NONE;
    private float       lineDashLength   = 20;
    private float       lineDotLength        = 3;
    private float       lineGapLength       = 10;
    private Stroke      stroke                     = new BasicStroke(1);
    private EditableColor lineColor        = null;
    private EditableColor fillColor        = null;
    private int        pointSize                         = 3;

    /**
     * One slot per tile. A null slot means no shapes for that tile, and the global shape index
     * skips it.
     */
    private final AttributedShapes[] shapes;
    /**
     * Per tile, one class-break value per shape, parsed in load. The matching creation time is the
     * tile's modified time at parse, and a difference marks the values as stale.
     */
    private final float[][] classBreakAttibuteValues;
    private final long[]                      classBreakAttibuteValuesCreationTime;
    private BufferedImage pointImage = null;
    /**
     * Both are infinite by default, so the layer shows at every scale. With .minScale 100000 and
     * .maxScale 1000 it is visible only at projection scales from 1000 to 100000, inclusive.
     */
    private double              minScale                    = Double.NEGATIVE_INFINITY;
    private double              maxScale                    = Double.POSITIVE_INFINITY;

    private String          toolTip             = null;
    private String          prefix                 = null;
    private Properties      properties    = null;
    private ClassBreaks   classBreaks          = null;
    private String              classBreakAttributeName      = null;
    private LayerGroup layerGroup         = null;
    private ShapePainter     shapePainter    = null;
    /**
     * NaN means no bounds recorded yet, and the load and cache methods then do nothing. They are
     * written by updateShapes under the lock and read without it, so each reader copies them into
     * locals once.
     */
    private volatile float             minLat          = Float.NaN;
    private volatile float             maxLat          = Float.NaN;
    private volatile float             minLon          = Float.NaN;
    private volatile float             maxLon          = Float.NaN;

    /**
     * Later loops run to getCachedTileCount or getTileCount and index these arrays, so those
     * counts must stay within getMaxTileCount.
     */
    public GeoDatumShapeLayer(AttributedShapesResource resource) {
        if (resource == null)
            throw new IllegalArgumentException("resource == null");
        this.resource = resource;
        this.shapes = new AttributedShapes[resource.getMaxTileCount()];
        this.classBreakAttibuteValues = new float[resource.getMaxTileCount()][];
        this.classBreakAttibuteValuesCreationTime = new long[resource.getMaxTileCount()];
    }

    // Initialization

    @Override public void setProperties(String prefix, Properties props) {
        if (prefix == null)
            throw new IllegalArgumentException("prefix == null");
        if (props == null)
            throw new IllegalArgumentException("props == null");
        if (resource == null)
            throw new IllegalStateException("resource == null");

        this.prefix = prefix;
        this.properties = props;

        final String pointImagePath = props.getProperty(prefix + ".pointImageFile");
        pointImageFile = pointImagePath == null ? null : new File(pointImagePath);
        // Checking now makes a missing image fail at configuration time rather than at the first
        // paint of a point layer.
        if (pointImageFile != null && !pointImageFile.exists())
            throw new RuntimeException("Can not find " + pointImageFile);

        lineColor = parseLineColor(props, prefix);
        final String linePatternName = props.getProperty(prefix + ".linePattern");
        linePattern = linePatternName == null ? LinePattern.NONE : LinePattern.get(linePatternName);
        // A null from LinePattern.get is treated as an unknown name.
        if (linePattern == null)
            throw new RuntimeException("Unknown line pattern " + linePatternName);
        lineDashLength = Integer.parseInt(props.getProperty(prefix + ".lineDashLength", "20"));
        lineDotLength = Integer.parseInt(props.getProperty(prefix + ".lineDotLength", "3"));
        lineGapLength = Integer.parseInt(props.getProperty(prefix + ".lineGapLength", "10"));
        fillColor = parseFillColor(props, prefix);
        pointSize = Integer.parseInt(props.getProperty(prefix + ".pointSize", "3"));

        final String geoDatumName = props.getProperty(prefix + ".geoDatum");
        if (geoDatumName == null)
            throw new RuntimeException("Can not find property " + prefix + ".geoDatum in openmap.properties");

        // Look depending on scale
        final String scalesText = props.getProperty(prefix + ".scales", null);
        // Scales alone change nothing in drawing. They only take effect together with
        // scalesLineWidths.
        if (scalesText != null) {
            final String[] scaleTexts = TextUtils.split(scalesText, ' ');
            scales = ArrayConversionUtils.toFloatArray(scaleTexts);
            for (int i = 0; i < scales.length; i++)
                scales[i] = 1 / scales[i];
            if (FloatArrayUtils.containsNaN(scales))
                throw new RuntimeException("only specify numbers for scales " + scalesText);
            super.setProperties(prefix, props);
        }

        final String scalesLineWidthText = props.getProperty(prefix + ".scalesLineWidths", null);
        if (scalesLineWidthText != null) {
            if (scales == null)
                throw new RuntimeException("Also specify " + prefix + ".scales when you specify when you specify " + prefix + ".scalesLineWidths");
            final String[] scalesLineWidthsTexts = TextUtils.split(scalesLineWidthText, ' ');
            if (scalesLineWidthsTexts.length != scales.length)
                throw new RuntimeException("Number of scales should be the same as the number of scalesLineWidths");
            scalesLineWidths = ArrayConversionUtils.toFloatArray(scalesLineWidthsTexts);
            if (FloatArrayUtils.containsNaN(scalesLineWidths))
                throw new RuntimeException("only specify numbers for scales " + scalesLineWidthText);
            // Sorted together after inversion so projectionChanged interpolates over matching
            // pairs.
            SortUtils.sort(scales, scalesLineWidths);
        }

        final String minScaleText = props.getProperty(prefix + ".minScale", null);
        if (minScaleText != null)
            this.minScale = 1 / Double.parseDouble(minScaleText);
        final String maxScaleText = props.getProperty(prefix + ".maxScale", null);
        if (maxScaleText != null)
            this.maxScale = 1 / Double.parseDouble(maxScaleText);
        // Uses the current lineWidth, which is 1 until projectionChanged interpolates a width from
        // scalesLineWidths.
        updateStroke();

        toolTip = props.getProperty(prefix + ".toolTip", null);
        if (toolTip != null)
            toolTip = TextUtils.replaceAll(toolTip, "\\n", "\n");

        // Registers the tool tip's %tag% names, plus the class break attribute, so the resource
        // provides those text columns. classBreakAttributeName is only included if it was set
        // before this call.
        String[] attributeNames = getNeededAttributes();
        for (int i = 0; i < attributeNames.length; i++)
            resource.addWantedTextAttribute(attributeNames[i]);

        super.setProperties(prefix, props);
    }

    /**
     * A fully transparent color means no fill and returns null. The shared color is reused when
     * its initial RGB matches the configured one, or when its current RGB differs from its initial
     * RGB, so an edited color survives re-reading. For example, a shared color configured as red
     * and edited to blue is returned even though the properties still say red. An unedited red one
     * is replaced when the properties now say green.
     */
    private static EditableColor parseFillColor(Properties props, String id) {
        final Color color = LayerUtils.parseColorFromProperties(props, id + ".fillColor", "-1");
        if (color.getAlpha() == 0)
            return null;

        EditableColor res = sharedFillColors.get(id);
        if (res != null && (res.getInitialRGB() == color.getRGB() || res.getInitialRGB() != res.getRGB()))
            return res;

        res = new EditableColor(color);
        sharedFillColors.put(id, res);
        return res;
    }

    /**
     * Same reuse rule as parseFillColor, with its own map. A transparent line color means no
     * outlines.
     */
    private static EditableColor parseLineColor(Properties props, String id) {
        final Color color = LayerUtils.parseColorFromProperties(props, id + ".lineColor", "0");
        if (color.getAlpha() == 0)
            return null;

        EditableColor res = sharedLineColors.get(id);
        if (res != null && (res.getInitialRGB() == color.getRGB() || res.getInitialRGB() != res.getRGB()))
            return res;

        res = new EditableColor(color);
        sharedLineColors.put(id, res);
        return res;
    }

// Painting

    @Override public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        // Outside the visible scale range the tile references are dropped, so the index methods
        // see no shapes and the tiles can be collected.
        if (!isVisibleScale()) {
            Arrays.fill(shapes, null);
            return;
        }
        updateShapes();
        if (shapes.length == 0)
            return;

        assert g != null;
        // Works on a copy so the stroke set here does not leak into the caller's Graphics, and
        // disposes the copy afterwards.
        Graphics2D gg = (Graphics2D) g.create();
        gg.setStroke(stroke);
        // A part that is switched off is passed as a null color.
        Color fillColor = paintFills ? this.fillColor : null;
        Color lineColor = drawLines ? this.lineColor : null;
        paintShapes(gg,fillColor,lineColor);
        gg.dispose();
    }

    @Override
    public synchronized void paintIndexColors(Graphics2D g, Color[] borderColors, Color[] fillColors) throws Exception {
        if (shapes.length == 0)
            return;
        if (!isVisibleScale())
            return;
        if (isLoadRequired() || isUpdateCacheRequired())
            return;
        boolean filled = shapeType == ShapeType.POLYGON && fillColor != null;
        if (!isToolTipAvailable() && !filled)
            return;
        int k = 0;
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes attributedShapes = shapes[i];
            if (attributedShapes != null) {
                final GeoMultiPoints shapes = attributedShapes.getShapes();
                // not enough colors for the shapes of this tile
                if (borderColors.length < k + shapes.size())
                    return;

                // Capacity is ensured per tile before its shapes are painted through the painter.
                shapePainter.ensureBufferCapacity(shapes);
                if (shapeType == ShapeType.POLYGON) {
                    final int n1 = shapes.size();
                    for (int j = 0; j < n1; j++) {
                        shapePainter.paintShape(g, this, shapes.get(j), shapeType, null, fillColors[k + j], null, 2, 8);
                        if (Thread.currentThread().isInterrupted())
                            return;
                    }
                    final int n2 = shapes.size();
                    for (int j = 0; j < n2; j++) {
                        shapePainter.paintShape(g, this, shapes.get(j), shapeType, borderColors[k + j], null, null, 2, 8);
                        if (Thread.currentThread().isInterrupted())
                            return;
                    }
                }
                else {
                    final int n = shapes.size();
                    for (int j = 0; j < n; j++) {
                        Color color = borderColors[k + j];
                        // Non-polygon shapes have nothing to tell apart between outline and fill,
                        // so both get the same index color.
                        shapePainter.paintShape(g, this, shapes.get(j), shapeType, color, color, null, 2,
                                                      8);
                        if (Thread.currentThread().isInterrupted())
                            return;
                    }
                }
                // Advances the global index past this tile. For example, after a tile of 5 shapes,
                // the next tile starts at k = 5.
                k += shapes.size();
            }
        }
    }

    /**
     * Sums the shape counts of the non-null tiles; for example, tiles of 5 and 3 shapes give 8. It
     * returns 0 while there is no tool tip or a load or cache update is pending.
     */
    @Override public int getIndexColorCount() throws Exception {
        if (shapes.length == 0)
            return 0;
        if(toolTip ==null)
            return 0;
        if (isLoadRequired() || isUpdateCacheRequired())
            return 0;

        int res = 0;
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes1 = shapes[i];
            if (shapes1 != null)
                res += shapes1.getShapes().size();
        }
        return res;
    }

    @Override public int getIndexColorsVersion() {
        return 0;
    }

    /**
     * Both bounds are inclusive and in inverted units.
     */
    private boolean isVisibleScale() {
        return minScale <= scale && scale <= maxScale;
    }

    /**
     * Uses the bounds from the last paint. A loaded tile whose modified time differs from the time
     * its class break values were parsed needs a load so they are reparsed. Each tile checked is
     * also stored into shapes, null included, which is a side effect of this query.
     */
    @Override public boolean isLoadRequired() throws Exception {
        if (!isVisibleScale())
            return false;
        float minLat = this.minLat;
        float maxLat = this.maxLat;
        float minLon = this.minLon;
        float maxLon = this.maxLon;
        if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
            return false;

        // Load required
        final int n = resource.getCachedTileCount();
        for (int i = 0; i < n; i++) {
            AttributedShapes shapes = resource.getLoadedShapes(i,minLat,maxLat,minLon,maxLon);
            if (shapes != null && classBreakAttibuteValuesCreationTime[i] != shapes.getModifiedTime())
                return true;
            this.shapes[i] = shapes;
            if (resource.isLoadRequired(i,minLat,maxLat,minLon,maxLon))
                return true;
        }
        return false;
    }

    /**
     * Asks the resource to load each tile for the recorded bounds. A null result clears the slot
     * only when the resource reports no load still pending for that tile, so an older tile stays
     * shown meanwhile. Class break values are reparsed only when the tile's modified time has
     * changed.
     */
    @Override public void load() throws Exception {
        final float minLat = this.minLat;
        final float maxLat = this.maxLat;
        final float minLon = this.minLon;
        final float maxLon = this.maxLon;
        if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
            return;

        final int tileCount = resource.getCachedTileCount();
        // Same array as the field; the local only shortens access.
        final AttributedShapes[] shapes = this.shapes;
        final long startTime = System.nanoTime();
        for (int i = 0; i < tileCount; i++) {
            AttributedShapes newShapes = resource.load(i,minLat,maxLat,minLon,maxLon);
            if (newShapes == null) {
                if (!resource.isLoadRequired(i,minLat,maxLat,minLon,maxLon))
                    shapes[i] = null;
            }
            else {
                newShapes.getShapes().calculateQuarterSizeResolutions();
                if (classBreakAttibuteValuesCreationTime[i] != newShapes.getModifiedTime()) {
                    classBreakAttibuteValues[i] = parseClassBreakAttibuteValues(newShapes);
                    classBreakAttibuteValuesCreationTime[i] = newShapes.getModifiedTime();
                }
                shapes[i] = newShapes;
                // stop after one second, the remaining tiles are loaded in a next call
                if (System.nanoTime() - startTime > 1000000000L)
                    return;
            }
        }
    }

    /**
     * Synchronized with paintIndexColors and projectionChanged, so bounds and tiles do not change
     * during those calls. Without a shape painter the access throws, the exception is logged, and
     * no tiles are taken.
     */
    private synchronized void updateShapes() {
        try {
            final ProjectionAccelerator accelerator = shapePainter.getProjectionAccelerator();
            // Cleared first so that if the accelerator throws partway, at least one bound stays
            // NaN. The load and cache methods then skip rather than mixing old and new bounds.
            minLat = Float.NaN;
            maxLat = Float.NaN;
            minLon = Float.NaN;
            maxLon = Float.NaN;
            minLat = accelerator.getVisibleMinLat();
            maxLat = accelerator.getVisibleMaxLat();
            minLon = accelerator.getVisibleMinLon();
            maxLon = accelerator.getVisibleMaxLon();

            shapeType = resource.getShapeType();

            if (shapeType == ShapeType.POINT && pointImage == null)
                initPointImage();

            // Lines are never filled. The cleared field stays null for later paints and for
            // getFillColor.
            if (shapeType == ShapeType.LINE)
                fillColor = null;
            // An outline in the same color as the fill would not show, so polygons and points drop
            // it, and lineColor stays null afterwards.
            if (shapeType != null)
                if (shapeType != ShapeType.LINE && fillColor != null && lineColor != null && fillColor.getRGB() == lineColor.getRGB())
                    lineColor = null;

            // Takes from the resource what it holds for the current bounds without calling load;
            // load and updateCache do the fetching later.
            int n = resource.getCachedTileCount();
            for (int i = 0; i < n; i++)
                this.shapes[i] = resource.getLoadedShapes(i, minLat, maxLat, minLon, maxLon);
        } catch (Exception e) {
            log.error("Error loading shape " + ExceptionUtils.getMessage(e), e);
        }
        ensureBufferCapacity();
    }

    private void ensureBufferCapacity() {
        if (shapePainter == null)
            return;

        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes1 = shapes[i];
            if (shapes1 != null)
                shapePainter.ensureBufferCapacity(shapes1.getShapes());
        }

    }

    /**
     * Without class breaks each tile goes to the painter in one call. With them, each shape gets
     * classBreaks.getValueColor of its parsed value. For lines that color replaces the line color,
     * and for other types it replaces the fill. A tile is skipped when its values are missing or
     * their count differs from its shape count, as after a reload that is not yet reparsed.
     */
    private void paintShapes(Graphics2D g, Color fillColor, Color lineColor) {

        int minPolygonPixelSize = 4;
        int pixelTollerance = 0;

        if (classBreaks == null) {
            for (int i = 0; i < shapes.length; i++) {
                AttributedShapes shapes = this.shapes[i];
                if (shapes != null)
                    shapePainter.paintShapes(g, this, shapes.getShapes(), shapeType, lineColor, fillColor,
                                                   pointImage, minPolygonPixelSize, pixelTollerance);
            }
        }
        else {
            float pixelWidth = shapePainter.getProjectionAccelerator().getPixelWidth();
            for (int i = 0; i < shapes.length; i++) {
                AttributedShapes attributedShapes = shapes[i];
                if (attributedShapes != null) {

                    final float[] classBreakAttibuteValues = this.classBreakAttibuteValues[i];
                    if (classBreakAttibuteValues != null && classBreakAttibuteValues.length == attributedShapes.size()) {
                        final GeoMultiPoints shapes = attributedShapes.getShapes();
                        final int m = shapes.size();
                        for (int j = 0; j < m; j++) {
                            Color shapeColor = classBreaks.getValueColor(classBreakAttibuteValues[j]);
                            final Color shapeLineColor = shapeType == ShapeType.LINE ? shapeColor : lineColor;
                            final Color shapeFillColor = shapeType != ShapeType.LINE ? shapeColor : fillColor;
                            GeoMultiPoint shape = shapePainter.getShape(shapes, j, pixelWidth);
                            shapePainter.paintShape(g, this, shape, shapeType, shapeLineColor, shapeFillColor,
                                                          pointImage, minPolygonPixelSize, pixelTollerance);
                            if (Thread.currentThread().isInterrupted())
                                return;
                        }
                    }
                }
            }
        }
    }

    @Override public void paintShape(Graphics2D g, int index, Color lineColor, Color fillColor, BufferedImage pointImage) {
        AttributedShapes attributedShapes = null;
        // Maps a global shape index, numbered across all non-null tiles in array order, to a
        // tile-local index. With tiles of 5 and 3 shapes, index 6 lands in the second tile at
        // local index 1. If the loop runs off the end, attributedShapes stays null and nothing
        // is painted.
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes tile = shapes[i];
            if (tile != null){
                if (index < tile.size()) {
                    attributedShapes = tile;
                    break;
                }
                index = index - tile.size();
            }
        }

        // A null result means the index is past the last shape of all non-null tiles.
        if (attributedShapes == null)
            return;

        if (index >= attributedShapes.size())
            return;
        if (index < 0)
            return;
        if (index >= attributedShapes.size())
            return;

        GeoMultiPoint geoMultiPoint = attributedShapes.getShapes().get(index);
        int minPolygonPixelSize = 4;
        int pixelTollerance = 0;
        shapePainter.paintShape(g, this, geoMultiPoint, shapeType, lineColor, fillColor, pointImage,
                                      minPolygonPixelSize, pixelTollerance);
    }

    /**
     * Only a real scale change recomputes anything. With scales "1000 100000" and widths "4 1",
     * projection scale 1000 gives scale 0.001 and width 4. Scales between the two get a width
     * interpolated between 4 and 1.
     */
    @Override public synchronized void projectionChanged(ProjectionEvent ev) {
        final Projection projection = ev.getProjection();
        if (invertedScale != projection.getScale()) {
            invertedScale = projection.getScale();
            scale = 1 / invertedScale;
            if (scalesLineWidths != null) {
                lineWidth = FloatArrayUtils.getInterpolatedValueY(scales, scalesLineWidths, scale);
                updateStroke();
            }
        }
    }

    /**
     * The 0 arguments are BasicStroke.CAP_BUTT and JOIN_MITER. A dashed pattern adds miter limit
     * 10 and dash phase 0, with the dash array built from the configured dash, dot and gap
     * lengths.
     */
    private void updateStroke() {
        if (linePattern == LinePattern.NONE)
            stroke = new BasicStroke(lineWidth, 0, 0);
        else {
            final float[] dashPattern = linePattern.getDashPattern(lineDashLength, lineDotLength, lineGapLength);
            stroke = new BasicStroke(lineWidth, 0, 0, 10.0f, dashPattern, 0.0f);
        }
    }

    @Override public void dispose() {
    }

    // Helper methods

    private void initPointImage() {
        assert shapeType == ShapeType.POINT;
        assert pointImage == null;

        if (pointImageFile != null) {
            final Icon icon = new ImageIcon(pointImageFile.getPath());
            pointImage = createBufferedImage(icon.getIconWidth(), icon.getIconHeight());
            Graphics2D graphics = pointImage.createGraphics();
            graphics.setBackground(new Color(0, true));
            icon.paintIcon(this, graphics, 0, 0);
            graphics.dispose();
            return;
        }

        pointImage = createBufferedImage(pointSize, pointSize);
        Graphics2D graphics = pointImage.createGraphics();
        graphics.setBackground(new Color(0, true));
        Color color = fillColor == null ? Color.RED : fillColor;
        graphics.setColor(color);
        graphics.fillOval(0, 0, pointSize, pointSize);
        graphics.dispose();
    }

    /**
     * getGraphicsConfiguration is null while the component is not in a container hierarchy, so the
     * default screen's configuration is used instead. The image is translucent so the corners
     * around a round point stay see-through.
     */
    private BufferedImage createBufferedImage(int width, int height) {
        GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
        if (graphicsConfiguration == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            graphicsConfiguration = gs.getDefaultConfiguration();
        }
        return graphicsConfiguration.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    /**
     * Takes the names between % signs in the tool tip, such as NAME and AREA from
     * "%NAME%\n%AREA%". A malformed template contributes no names, and the class break attribute,
     * when set, is appended last.
     */
    private String[] getNeededAttributes() {
        String[] res;
        try {
            res = toolTip == null ? new String[0] : TextUtils.getTags(toolTip, '%', '%');
        } catch (ParseException e) {
            res = StringArrayUtils.EMPTY_ARRAY;
        }
        if (classBreakAttributeName == null)
            return res;

        res = ObjectArrayUtils.resize(res, res.length + 1);
        res[res.length - 1] = classBreakAttributeName;
        return res;
    }

    /**
     * Numeric text is parsed directly. Non-numeric text is treated as a class break label and
     * replaced by that break's lower value, so getValueColor puts the shape into that class. Null
     * or unknown text becomes NaN. It returns null without class breaks or an attribute name, or
     * when the column is missing, and paintShapes then skips the tile. Values are computed at
     * load, so class breaks set later apply once a tile's modified time changes.
     */
    private float[] parseClassBreakAttibuteValues(AttributedShapes shapes) {
        if (classBreaks == null) return null;
        if (classBreakAttributeName == null) return null;
        float[] res = new float[shapes.getShapes().size()];
        String[] s = shapes.getAttributeTextValues(classBreakAttributeName);
        if (s == null) {
            log.warn("Can not find " + classBreakAttributeName + " attribute\n" + resource);
            return null;
        }
        for (int i = 0; i < s.length; i++) {
            String textValue = s[i];
            if (textValue == null) {
                res[i] = Float.NaN;
                continue;
            }
            try {
                res[i] = TextUtils.parseFloat(textValue);
            } catch (NumberFormatException e) {
                int classBreakIndex = classBreaks.getClassBreakIndex(textValue);
                if (classBreakIndex == -1) {
                    log.warn("Can not find class break for " + textValue + " in attribute " + classBreakAttributeName + '\n' + resource);
                    res[i] = Float.NaN;
                }
                else
                    res[i] = classBreaks.getLowerValue(classBreakIndex);
            }
        }

        return res;
    }

    // Tool tips
    @Override public String getToolTip(int index) {
        if (toolTip == null)
            return null;

        AttributedShapes attributedShapes = null;
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes tile = shapes[i];
            if (tile != null) {
                if (index < tile.size()) {
                    attributedShapes = tile;
                    break;
                }
                index = index - tile.size();
            }
        }
        if (attributedShapes == null)
            return null;
        if (index >= attributedShapes.size())
            return null;
        if (index < 0)
            return null;
        final AttributedShapes finalAttributedShapes = attributedShapes;
        final int index1 = index;
        Translator translator = new Translator() {
            @Override
            public String translate(String text) {
                String[] column = finalAttributedShapes.getAttributeTextValues(text);
                if (column == null)
                    return '%' + text + '%';
                String res = column[index1];
                if (res == null)
                    return "";
                return res;
            }
        };
        try {
            String res = TextUtils.replaceTags(toolTip, '%', '%', translator);
            if (res.trim().length() != 0)
                return res;
            return getMarker(); //to get something apears
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override public boolean isToolTipAvailable() {
        return toolTip != null;
    }

    // Cloning

    @Override public Object clone() throws CloneNotSupportedException {
        final GeoDatumShapeLayer res = new GeoDatumShapeLayer(resource);
        res.setProperties(prefix, properties);
        res.setVisible(isVisible());
        return res;
    }

    public String getClassBreakAttributeName() {
        return classBreakAttributeName;
    }

    public void setClassBreakAttributeName(String classBreakAttributeName) {
        this.classBreakAttributeName = classBreakAttributeName;
    }

    @Override public ClassBreaks getClassBreaks() {
        return classBreaks;
    }

    public void setClassBreaks(ClassBreaks classBreaks) {
        this.classBreaks = classBreaks;
    }

    @Override public void paint(Graphics g) { // Don't do anything, paint(Graphics2D) is called!
    }

    @Override
    public void paintImmediately(int x, int y, int w, int h) {
    // Don't do anything, paint(Graphics2D) is called!
    }


    /**
     * Selection is just visibility, so selecting or deselecting shows or hides the layer and its
     * tiles.
     */
    public boolean isSelected() {
        return isVisible();
    }

    public void setSelected(boolean selected) {
        setVisible(selected);
    }

    /**
     * Draws a 20 by 15 legend swatch. Before the first paint the shape type is asked from the
     * resource, and a failure gives no icon. A point shows the point image centred. A polygon
     * shows a filled rectangle whose outline is inset by half the line width, rounded up: width 3
     * gives an inset of 2 and a 18 by 13 rectangle. A line shows a horizontal stroke at
     * mid-height.
     */
    @Override public Icon getIcon() {
        if (shapeType == null) {
            try {
                shapeType = resource.getShapeType();
            } catch (Exception e) {
                return null;
            }
        }
        if (shapeType == ShapeType.POINT && pointImage == null)
            initPointImage();

        int width = 20;
        int height = 15;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        g.clearRect(0, 0, width, height);
        int m = 0;
        if (shapeType == ShapeType.POINT) {
            if (pointImage == null)
                initPointImage();

            int w = pointImage.getWidth();
            int h = pointImage.getHeight();
            g.drawImage(pointImage, (width - w) / 2, (height - h) / 2, this);
        }
        else if (shapeType == ShapeType.POLYGON) {
            g.setColor(fillColor);
            g.fillRect(0, 0, width - m, height - m);
            g.setColor(lineColor);
            g.setStroke(stroke);
            int w = (int) Math.ceil(lineWidth / 2) + m;
            g.drawRect(0, 0, width - w, height - w);
        }
        else if (shapeType == ShapeType.LINE) {
            g.setColor(lineColor);
            g.setStroke(stroke);
            g.drawLine(0, height / 2, width - m, height / 2);
        }
        g.dispose();
        return new ImageIcon(image);
    }

    @Override public LayerGroup getGroup() {
        return layerGroup;
    }

    @Override public void setGroup(LayerGroup layerGroup) {
        this.layerGroup = layerGroup;
    }

    @Override public String toString() {
        return getMarker();
    }

    @Override public void setShapePainter(ShapePainter shapePainter) {
        this.shapePainter = shapePainter;
    }

    public BufferedImage getPointImage() {
        return pointImage;
    }

    public void setPointImage(BufferedImage pointImage) {
        this.pointImage = pointImage;
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    /**
     * Checks every tile the resource has, not only the cached ones, against the bounds from the
     * last paint. It reports false before any bounds exist or without a shape painter.
     */
    @Override public boolean isUpdateCacheRequired() throws Exception {
        if (!isVisibleScale())
            return false;
        if (shapePainter == null)
            return false;
        float minLat = this.minLat;
        float maxLat = this.maxLat;
        float minLon = this.minLon;
        float maxLon = this.maxLon;
        if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
            return false;

        final int n = resource.getTileCount();
        for (int i = 0; i < n; i++) {
            if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon))
                return true;
        }
        return false;
    }

    /**
     * The first failure logs, hides the layer, which also drops its tiles, and leaves the
     * remaining tiles untried.
     */
    @Override public void updateCache() throws Exception {
        final float minLat = this.minLat;
        final float maxLat = this.maxLat;
        final float minLon = this.minLon;
        final float maxLon = this.maxLon;
        if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
            return;

        final int n = resource.getTileCount();
        for (int i = 0; i < n; i++) {
            if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon)) {
                try {
                    resource.updateCache(i, minLat, maxLat, minLon, maxLon);
                } catch (Exception e) {
                    log.error("Can not create cache for " + getName() + '\n' + e.getMessage(), e);
                    setVisible(false);
                    return;
                }
            }
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        // shapes can only be null if this runs before the constructor has assigned it. Hiding
        // drops the tile references so they can be collected.
        if (!aFlag && shapes != null)
            Arrays.fill(shapes, null);
        super.setVisible(aFlag);
    }

    /**
     * Returns the shared color object, so edits reach every layer with this prefix. It is null
     * when configured transparent or cleared by updateShapes.
     */
    public EditableColor getLineColor() {
        return lineColor;
    }

    public EditableColor getFillColor() {
        return fillColor;
    }
}
