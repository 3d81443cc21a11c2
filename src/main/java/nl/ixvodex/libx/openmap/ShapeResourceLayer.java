/*
 * Draws the shapes of an AttributedShapesResource as a map layer, configured from prefixed
 * properties, with per-shape colors taken from class breaks and hidden by time-based visibility
 * periods. The resource is tiled: every per-tile array (shapes, classBreakColors,
 * currentTimeLineColors, currentTimeFillColors, shapeVisibilityPeriods, shapeModificationTime) is
 * sized once by the resource's maximum tile count and indexed by tile. updateShapes records the
 * visible lat/lon box from the shape painter's projection accelerator, and isLoadRequired/load and
 * isUpdateCacheRequired/updateCache use that box to fetch and cache tiles. load parses class-break
 * colors and visibility periods again only when a tile's modification time changes, and setTime
 * recolors shapes whose period excludes the current time to color 0. The index-based methods
 * (getShape, getToolTip, paintIndexColors, the select-by getters) treat all loaded tiles as one
 * concatenated list of shapes.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeConsumer;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.VersionProvider;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.swing.BlankIcon;
import nl.ixvodex.util.swing.LinePattern;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;

/**
 * setShapePainter must be called before painting, because updateShapes and the paint methods go
 * through the shape painter's projection accelerator; a failure there is caught and hides the
 * layer.
 */
public class ShapeResourceLayer extends Layer implements LayerPainter, LabelPainter, StaticLayer, Disposable,
    Selectable, Cloneable, ShapePainterConsumer, DecluttererConsumer, ClassBreaksLayer, IndexColorPainter,
    IndexShapePainter, IndexToolTipGenerator, OptionalToolTips, LegendLayer, LoadableLayer, CachedLayer,
    TimeConsumer, VersionProvider {
    private static final Logger log = Logger.getLogger(ShapeResourceLayer.class);
    /**
     * Colors keyed by property prefix and shared by every layer built from that prefix, such as
     * clones, so an edited color is reused when the same properties are read again; see
     * parseFillColor for when an entry is replaced.
     */
    private static final Map<String, EditableColor> sharedLineColors = new ConcurrentHashMap<>();
    private static final Map<String, EditableColor> sharedFillColors = new ConcurrentHashMap<>();

    private final AttributedShapesResource resource;
    private File pointImageFile = null;
    private ShapeType shapeType = null;
    /**
     * Reciprocals of the configured scales, kept ascending; scalesLineWidths holds the matching
     * line width for each entry.
     */
    private double[] scales = null;
    private double[] scalesLineWidths = null;
    /**
     * Reciprocal of the projection scale (invertedScale), set in projectionChanged and compared
     * with minScale, maxScale and scales.
     */
    private double scale = 1;
    private double invertedScale = 1;
    private float lineWidth = 1;
    private LinePattern linePattern = LinePattern.NONE;
    private float lineDashLength = 20;
    private float lineDotLength = 3;
    private float lineGapLength = 10;
    private Stroke stroke = new BasicStroke(1);
    private EditableColor lineColor = null;
    private EditableColor fillColor = null;
    private EditableColor pointColor = null;
    private final EditableColor iconFillColor = new EditableColor(PredefinedColor.SHAPE_ICON_FILL.getColor());
    private final EditableColor iconLineColor = new EditableColor(PredefinedColor.SHAPE_ICON_LINE.getColor());
    private int pointSize = 3;
    /**
     * Loaded shapes per tile; a null slot means the tile is not loaded or not visible, and the
     * index methods skip it.
     */
    private final AttributedShapes[] shapes;
    /**
     * Per-tile, per-shape RGB from class breaks, or null when no class breaks or attribute are
     * configured.
     */
    private final int[][] classBreakColors;
    /**
     * Per-tile, per-shape line RGB after applying visibility at the current time; without
     * visibility periods this is the classBreakColors array itself for LINE layers, not a copy.
     */
    private final int[][] currentTimeLineColors;
    private final int[][] currentTimeFillColors;
    private final Period[][] shapeVisibilityPeriods;
    /**
     * Modification time of the tile data whose colors and periods were last parsed; load and
     * isLoadRequired compare it with getModifiedTime to detect changed tiles.
     */
    private final long[] shapeModificationTime;
    private BufferedImage pointImage = null;
    /**
     * Stored as reciprocals of the configured minScale and maxScale, so the infinite defaults put
     * no limit on visibility.
     */
    private double minScale = Double.NEGATIVE_INFINITY;
    private double maxScale = Double.POSITIVE_INFINITY;
    private ShapeLabelGenerator labelGenerator = null;
    /**
     * Flag buffer reused across label passes to avoid reallocating per paint; it only grows.
     */
    private boolean[] labelPaintedBuffer = null;
    private ShapeLabelGenerator toolTipGenerator = null;
    private ShapeLabelGenerator selectByMapItemLocationIdGenerator = null;
    private ShapeLabelGenerator selectByMapItemAttributeEqualsTextGenerator = null;
    private String prefix = null;
    private Properties properties = null;
    private ClassBreaks classBreaks = null;
    private String classBreakAttributeName = null;
    private String startDateTimeAttributeName = null;
    private String endDateTimeAttributeName = null;
    private FastDateFormat dateFormat = null;
    private LayerGroup layerGroup = null;
    private ShapePainter shapePainter = null;
    private Declutterer declutterer = null;
    private FontMetrics fontMetrics = null;
    /**
     * Caches string bounds per label text; see getFontMetrics.
     */
    private final Map<String, Rectangle2D> fontMetricsCache = new HashMap<>();
    /**
     * Visible box copied from the projection accelerator in updateShapes; volatile so the load and
     * cache methods read the latest values, and NaN means no box is known yet, in which case those
     * methods do nothing.
     */
    private volatile double minLat = Double.NaN;
    private volatile double maxLat = Double.NaN;
    private volatile double minLon = Double.NaN;
    private volatile double maxLon = Double.NaN;
    /**
     * Bumped by updateShapeVisibility whenever a shape color changes with time.
     */
    private volatile int version = 0;
    /**
     * Reused output point for projecting label positions in paintLabels.
     */
    private final Point tempPoint = new Point();
    private Font labelFont = SwingUtils.DEFAULT_FONT;
    private boolean useForPolygonSelection = false;
    private String selectByMapItemLocationRelationId = null;
    private String selectByMapItemLocationId = null;
    private AttributeDef[] selectByMapItemAttributeDef = null;
    private String selectByMapItemAttributeEqualsText = null;
    private Icon icon = null;
    /**
     * Set by getIcon when the shape type is still unknown; makes isLoadRequired return true so
     * load fetches the real shape type.
     */
    private boolean loadShapeTypeRequested = false;
    /**
     * Current time for visibility periods; starts at Long.MAX_VALUE until setTime is called.
     */
    private final AtomicLong currentTime = new AtomicLong(Long.MAX_VALUE);
    /**
     * State passed through ThreadUtils.checkInterrupted between tiles in paintShapes.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    /**
     * Copies of the caller's index colors with hidden shapes zeroed; grown in
     * updateIndexColorsBuffers and reused between calls.
     */
    private int[] indexBorderColorsBuffer = IntArrayUtils.EMPTY_ARRAY;
    private int[] indexFillColorsBuffer = IntArrayUtils.EMPTY_ARRAY;
    private volatile int indexColorsVersion = 0;

    /**
     * The shape file of the layer as the map config refers to it; null when not known.
     */
    private String shapeFileRef = null;

    public ShapeResourceLayer(AttributedShapesResource resource, String shapeFileRef) {
        this(resource);
        this.shapeFileRef = shapeFileRef;
    }

    public String getShapeFileRef() {
        return shapeFileRef;
    }

    /**
     * All per-tile arrays take their length from getMaxTileCount and keep it for the lifetime of
     * the layer; a resource with zero tiles makes the paint methods return at once.
     */
    public ShapeResourceLayer(AttributedShapesResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource == null");
        }
        this.resource = resource;
        shapes = new AttributedShapes[resource.getMaxTileCount()];
        classBreakColors = new int[resource.getMaxTileCount()][];
        currentTimeFillColors = new int[resource.getMaxTileCount()][];
        currentTimeLineColors = new int[resource.getMaxTileCount()][];
        shapeVisibilityPeriods = new Period[resource.getMaxTileCount()][];
        shapeModificationTime = new long[resource.getMaxTileCount()];
    }

    @Override
    public void setProperties(String prefix, Properties props) {
        if (prefix == null) {
            throw new IllegalArgumentException("prefix == null");
        }
        if (props == null) {
            throw new IllegalArgumentException("props == null");
        }
        this.prefix = prefix;
        this.properties = props;
        String pointImagePath = props.getProperty(prefix + ".pointImageFile");
        this.pointImageFile = pointImagePath == null ? null : new File(pointImagePath);
        if (pointImageFile != null && !pointImageFile.exists()) {
            throw new RuntimeException("Can not find " + pointImageFile);
        }
        // A fully transparent parsed color, including one from the default, leaves lineColor null,
        // meaning lines are not drawn with a constant color.
        lineColor = parseLineColor(props, prefix);
        String linePatternName = props.getProperty(prefix + ".linePattern");
        linePattern = linePatternName == null ? LinePattern.NONE : LinePattern.get(linePatternName);
        if (linePattern == null) {
            throw new RuntimeException("Unknown line pattern " + linePatternName);
        }
        // Parsed as integers even though the fields are floats, so a value such as 2.5 throws a
        // NumberFormatException.
        lineDashLength = Integer.parseInt(props.getProperty(prefix + ".lineDashLength", "20"));
        lineDotLength = Integer.parseInt(props.getProperty(prefix + ".lineDotLength", "3"));
        lineGapLength = Integer.parseInt(props.getProperty(prefix + ".lineGapLength", "10"));
        fillColor = parseFillColor(props, prefix);
        pointSize = Integer.parseInt(props.getProperty(prefix + ".pointSize", "3"));
        String text = props.getProperty(prefix + ".scales", null);
        if (text != null) {
            // Scales are space-separated and inverted, so they must be configured in descending
            // order: "100000 10000 1000" becomes 0.00001, 0.0001, 0.001, which passes the
            // ascending check.
            String[] scaleTexts = TextUtils.split(text, ' ');
            scales = ArrayConversionUtils.toDoubleArray(scaleTexts);
            for (int i = 0; i < scales.length; i++) {
                scales[i] = 1 / scales[i];
            }
            // Any entry that converted to NaN rejects the whole list.
            if (DoubleArrayUtils.containsNaN(scales)) {
                throw new RuntimeException("only specify numbers for scales " + text);
            }
            if (!DoubleArrayUtils.isAscending(scales)) {
                throw new RuntimeException("specified scales should be ascending " + text);
            }
            super.setProperties(prefix, props);
        }
        String lineWidthText = props.getProperty(prefix + ".scalesLineWidths", null);
        if (lineWidthText != null) {
            if (scales == null) {
                throw new RuntimeException("Also specify " + prefix + ".scales when you specify when you specify " + prefix + ".scalesLineWidths");
            }
            String[] scalesLineWidthsTexts = TextUtils.split(lineWidthText, ' ');
            if (scalesLineWidthsTexts.length != scales.length) {
                throw new RuntimeException("Number of scales should be the same as the number of scalesLineWidths");
            }
            double[] scalesLineWidths = ArrayConversionUtils.toDoubleArray(scalesLineWidthsTexts);
            if (DoubleArrayUtils.containsNaN(scalesLineWidths)) {
                throw new RuntimeException("only specify numbers for scales " + lineWidthText);
            }
            // Sorts the scales together with the indices 0..n-1 and reorders the widths by the
            // same permutation, so each width stays paired with its scale.
            int[] indices = IntArrayUtils.create(0, scales.length - 1);
            SortUtils.sort(scales, indices, 0, scales.length);
            this.scalesLineWidths = DoubleArrayUtils.select(scalesLineWidths, indices);
        }
        String minScaleText = props.getProperty(prefix + ".minScale", null);
        if (minScaleText != null) {
            // Inverted like scales: minScale 1000000 becomes 0.000001, so a projection scale of
            // 500000 (scale 0.000002) is visible and one of 2000000 (scale 0.0000005) is not.
            minScale = 1 / Double.parseDouble(minScaleText);
        }
        String maxScaleText = props.getProperty(prefix + ".maxScale", null);
        if (maxScaleText != null) {
            maxScale = 1 / Double.parseDouble(maxScaleText);
        }

        // Builds the stroke from the pattern just read and the current lineWidth;
        // projectionChanged rebuilds it when widths vary with scale.
        updateStroke();
        if (classBreakAttributeName != null) {
            resource.addWantedTextAttribute(classBreakAttributeName);
        }
        if (startDateTimeAttributeName != null) {
            resource.addWantedTextAttribute(startDateTimeAttributeName);
        }
        if (endDateTimeAttributeName != null) {
            resource.addWantedTextAttribute(endDateTimeAttributeName);
        }
        labelGenerator = getLabelGenerator(props.getProperty(prefix + ".label", null));

        // Only the size of the default font is configurable; the family and style stay as in
        // SwingUtils.DEFAULT_FONT.
        String labelFontSizeText = props.getProperty(prefix + ".labelFontSize", null);
        if (labelFontSizeText != null) {
            labelFont = SwingUtils.DEFAULT_FONT.deriveFont(Float.parseFloat(labelFontSizeText));
        }
        toolTipGenerator = getLabelGenerator(props.getProperty(prefix + ".toolTip", null));
        if (selectByMapItemLocationId != null) {
            selectByMapItemLocationIdGenerator = getLabelGenerator(selectByMapItemLocationId);
        }
        if (selectByMapItemAttributeEqualsText != null) {
            selectByMapItemAttributeEqualsTextGenerator = getLabelGenerator(selectByMapItemAttributeEqualsText);
        }

        super.setProperties(prefix, props);
    }

    /**
     * Adds to times every instant inside period at which some shape's visibility changes. Open
     * bounds (Long.MIN_VALUE, Long.MAX_VALUE) are skipped, and an end is added as end + 1 because
     * parseVisibilityPeriods stores ends one millisecond before the parsed time: an end text of
     * 12:00 is stored as 11:59:59.999 and added back as 12:00, the first instant the shape is
     * hidden.
     */
    public void addTimesFromVisibilityPeriods(LongSet times, Period period) {
        for (int i = 0; i < shapeVisibilityPeriods.length; i++) {
            Period[] periods = shapeVisibilityPeriods[i];
            if (periods == null) {
                continue;
            }
            for (int j = 0; j < shapeVisibilityPeriods[i].length; j++) {
                Period shapeVisibilityPeriod = shapeVisibilityPeriods[i][j];
                if (shapeVisibilityPeriod == null) {
                    continue;
                }
                long start = shapeVisibilityPeriod.getStartTime();
                if (start != Long.MIN_VALUE && start != Long.MAX_VALUE && period.contains(start)) {
                    times.add(start);
                }
                long end = shapeVisibilityPeriod.getEndTime();
                if (end != Long.MIN_VALUE && end != Long.MAX_VALUE && period.contains(end)) {
                    times.add(end + 1);
                }
            }
        }
    }

    /**
     * Turns the two-character sequence backslash-n in the configured text into a real line break,
     * and registers every attribute the generator needs so the resource loads those attribute
     * values.
     */
    private ShapeLabelGenerator getLabelGenerator(String label) {
        if (label == null) {
            return null;
        }
        label = TextUtils.replaceAll(label, "\\n", "\n");
        ShapeLabelGenerator res = new ShapeLabelGenerator(label);
        String[] neededAttributes = res.getNeededAttributes();
        for (int i = 0; i < neededAttributes.length; i++) {
            this.resource.addWantedTextAttribute(neededAttributes[i]);
        }
        return res;
    }

    /**
     * Returns null for a fully transparent color, meaning no fill. An existing shared color is
     * reused when its initial RGB equals the configured one or when it has been edited away from
     * its initial RGB; only an unedited color whose configuration changed is replaced by a new
     * instance in the shared map.
     */
    private static EditableColor parseFillColor(Properties props, String id) {
        Color color = com.bbn.openmap.layer.util.LayerUtils.parseColorFromProperties(props, id + ".fillColor", "-1");
        if (color.getAlpha() == 0) {
            return null;
        }
        EditableColor res = sharedFillColors.get(id);
        if (res != null && (res.getInitialRGB() == color.getRGB() || res.getInitialRGB() != res.getRGB())) {
            return res;
        }
        res = new EditableColor(color);
        sharedFillColors.put(id, res);
        return res;
    }

    private static EditableColor parseLineColor(Properties props, String id) {
        Color color = com.bbn.openmap.layer.util.LayerUtils.parseColorFromProperties(props, id + ".lineColor", "0");
        if (color.getAlpha() == 0) {
            return null;
        }
        EditableColor res = sharedLineColors.get(id);
        if (res != null && (res.getInitialRGB() == color.getRGB() || res.getInitialRGB() != res.getRGB())) {
            return res;
        }
        res = new EditableColor(color);
        sharedLineColors.put(id, res);
        return res;
    }

    @Override
    public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (!isVisibleScale()) {
            Arrays.fill(shapes, null);
            return;
        }
        updateShapes();
        if (shapes.length == 0) {
            return;
        }
        if (!paintFills && !drawLines) {
            return;
        }

        try {
            g.setStroke(stroke);
            paintShapes(g, paintFills, drawLines);
        } catch (Exception e) {
            log.warn("Can not paint shape layer " + resource + ' ' + ExceptionUtils.getMessage(e), e);
            Arrays.fill(shapes, null);
            setVisible(false);
        }
    }

    public boolean useForPolygonSelection() {
        return useForPolygonSelection;
    }

    public void setUseForPolygonSelection(boolean useForPolygonSelection) {
        this.useForPolygonSelection = useForPolygonSelection;
    }

    /**
     * index is a global shape index over all loaded tiles, as in getShape.
     */
    public String getSelectByMapItemLocationId(int index) {
        return getLabel(selectByMapItemLocationIdGenerator, index);
    }

    public String getSelectByMapItemAttributeEqualsText(int index) {
        return getLabel(selectByMapItemAttributeEqualsTextGenerator, index);
    }

    /**
     * Maps the global index to a tile by subtracting the size of each loaded tile until it fits:
     * with tiles of 5 and 3 shapes, index 6 becomes index 1 in the second tile. An index beyond
     * all tiles, or a negative one, gives null. The generator is shared, so setShapes is called on
     * each lookup before asking for the text.
     */
    private String getLabel(ShapeLabelGenerator selectByMapItemLocationIdGenerator, int index) {
        if (selectByMapItemLocationIdGenerator == null) {
            return null;
        }
        AttributedShapes attributedShapes = null;
        for (int i = 0; i < shapes.length; i++) {
            attributedShapes = shapes[i];
            if (attributedShapes != null) {
                if (index < attributedShapes.size()) {
                    break;
                }
                index -= attributedShapes.size();
            }
        }
        if (attributedShapes == null) {
            return null;
        }

        if (index >= attributedShapes.size()) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        if (index >= attributedShapes.size()) {
            return null;
        }
        selectByMapItemLocationIdGenerator.setShapes(attributedShapes);
        return selectByMapItemLocationIdGenerator.getText(index);
    }

    public void setSelectByMapItemLocationId(String selectByMapItemLocationId) {
        this.selectByMapItemLocationId = selectByMapItemLocationId;
    }

    public String getSelectByMapItemLocationRelationId() {
        return selectByMapItemLocationRelationId;
    }

    public void setSelectByMapItemAttributeEqualsText(String selectByMapItemAttributeEqualsText) {
        this.selectByMapItemAttributeEqualsText = selectByMapItemAttributeEqualsText;
    }

    public AttributeDef[] getSelectByMapItemAttributeDef() {
        return selectByMapItemAttributeDef;
    }

    /**
     * A non-null definition switches on polygon selection; setting null later leaves the flag as
     * it was.
     */
    public void setSelectByMapItemAttributeDef(AttributeDef[] selectByMapItemAttributeDef) {
        this.selectByMapItemAttributeDef = selectByMapItemAttributeDef;
        if (selectByMapItemAttributeDef != null) {
            useForPolygonSelection = true;
        }
    }

    /**
     * Same rule as setSelectByMapItemAttributeDef: only a non-null id switches polygon selection
     * on.
     */
    public void setSelectByMapItemLocationRelationId(String selectByMapItemLocationRelationId) {
        this.selectByMapItemLocationRelationId = selectByMapItemLocationRelationId;
        if (selectByMapItemLocationRelationId != null) {
            useForPolygonSelection = true;
        }
    }

    /**
     * Converts the Color arrays to RGB ints and delegates to the int version.
     */
    public synchronized void paintIndexColors(Graphics2D g, Color[] borderColors, Color[] fillColors) throws Exception {
        paintIndexColors(g, ColorUtils.toRgbArray(borderColors), ColorUtils.toRgbArray(fillColors));
    }

    /**
     * Paints every shape with a caller-supplied color per global shape index k, which runs across
     * all loaded tiles in order. Returns without painting while the shape type is unknown, the
     * scale is outside the visible range, or loading or caching is still pending. Polygons get a
     * fill pass and a border pass; other types use the border colors for both lines and fills.
     */
    public synchronized void paintIndexColors(Graphics2D g, int[] borderColors, int[] fillColors) throws Exception {
        if (shapes.length == 0) {
            return;
        }
        if (shapeType == null) {
            return;
        }
        if (!isVisibleScale()) {
            return;
        }
        if (isLoadRequired() || isUpdateCacheRequired()) {
            return;
        }
        // With time attributes configured, the colors are copied into the buffers and hidden
        // shapes are zeroed there, so both arrays must be non-null on this path.
        if (startDateTimeAttributeName != null || endDateTimeAttributeName != null) {
            updateIndexColorsBuffers(borderColors, fillColors);
            borderColors = indexBorderColorsBuffer;
            fillColors = indexFillColorsBuffer;
        }
        shapePainter.resetColor();
        for (int i = 0, k = 0; i < shapes.length; i++) {
            AttributedShapes attributedShapes = shapes[i];
            if (attributedShapes == null) {
                continue;
            }
            GeoMultiPoints shapes = attributedShapes.getShapes();
            // Stops painting at the first tile whose shapes are not all covered by borderColors,
            // so partly covered tiles are never drawn.
            if (borderColors != null && borderColors.length < k + shapes.size()) {
                return;
            }
            if (shapeType == ShapeType.POLYGON) {
                if (fillColors != null) {
                    shapePainter.paintShapes(g, this, shapes, shapeType, 0, null, 0, fillColors, k, null, 10, 2, 8);
                }
                if (borderColors != null) {
                    shapePainter.paintShapes(g, this, shapes, shapeType, 0, borderColors, 0, null, k, null, 10, 2, 8);
                }
            } else if (borderColors != null) {
                shapePainter.paintShapes(g, this, shapes, shapeType, 0, borderColors, 0, borderColors, k, null, 10, 2, 8);
            }
            k += shapes.size();
        }
    }

    /**
     * Copies both color arrays into the reusable buffers, then sets to 0 every shape whose
     * visibility period does not contain the current time. The shape index k runs across tiles: a
     * tile without periods advances k by its size with no change, and a tile with periods advances
     * k once per period entry.
     */
    private void updateIndexColorsBuffers(int[] borderColors, int[] fillColors) {
        if (indexBorderColorsBuffer.length < borderColors.length) {
            indexBorderColorsBuffer = new int[borderColors.length];
        }
        if (indexFillColorsBuffer.length < fillColors.length) {
            indexFillColorsBuffer = new int[fillColors.length];
        }
        IntArrayUtils.arraycopy(borderColors, 0, indexBorderColorsBuffer, 0, borderColors.length);
        IntArrayUtils.arraycopy(fillColors, 0, indexFillColorsBuffer, 0, fillColors.length);
        long time = currentTime.get();
        for (int i = 0, k = 0; i < shapes.length; i++) {
            AttributedShapes attributedShapes = shapes[i];
            if (attributedShapes == null) {
                continue;
            }
            Period[] periods = shapeVisibilityPeriods[i];
            if (periods == null) {
                k += attributedShapes.size();
                continue;
            }
            for (int j = 0; j < periods.length; j++, k++) {
                if (periods[j] != null && !periods[j].contains(time)) {
                    indexBorderColorsBuffer[k] = 0;
                    indexFillColorsBuffer[k] = 0;
                }
            }
        }
    }

    @Override
    public int getIndexColorCount() throws Exception {
        if (shapes.length == 0) {
            return 0;
        }
        if (isLoadRequired()) {
            return 0;
        }
        int res = 0;
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes = this.shapes[i];
            if (shapes != null) {
                res += shapes.getShapes().size();
            }
        }
        return res;
    }

    @Override
    public int getIndexColorsVersion() {
        return indexColorsVersion;
    }

    private boolean isVisibleScale() {
        // Both bounds are inclusive and compared with the inverted scale.
        return minScale <= scale && scale <= maxScale;
    }

    @Override
    public boolean isLoadRequired() throws Exception {
        if (loadShapeTypeRequested) {
            return true;
        }
        if (!isVisibleScale()) {
            return false;
        }
        double minLat = this.minLat;
        double maxLat = this.maxLat;
        double minLon = this.minLon;
        double maxLon = this.maxLon;
        // A value is unequal to itself only when it is NaN, so this returns false until
        // updateShapes has recorded a box.
        if (minLat != minLat || maxLat != maxLat || minLon != minLon || maxLon != maxLon) {
            return false;
        }
        int n = this.resource.getCachedTileCount();
        for (int i = 0; i < n; i++) {
            AttributedShapes shapes = this.resource.getLoadedShapes(i, minLat, maxLat, minLon, maxLon);
            // Changed tile data must pass through load so its class-break colors and periods are
            // parsed again before it is used.
            if (shapes != null && shapeModificationTime[i] != shapes.getModifiedTime()) {
                return true;
            }
            this.shapes[i] = shapes;
            if (this.resource.isLoadRequired(i, minLat, maxLat, minLon, maxLon)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void load() throws Exception {
        if (loadShapeTypeRequested) {
            loadShapeTypeRequested = false;
            try {
                shapeType = resource.getShapeType();
            } catch (Exception e) {
                shapeType = ShapeType.POINT;
                icon = new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 16);
                throw e;
            }
            icon = null;
            if (!isLoadRequired()) {
                return;
            }
        }

        // The volatile box is copied into locals so every tile in this call is loaded for the same
        // box even if updateShapes changes it meanwhile.
        double minLat = this.minLat;
        double maxLat = this.maxLat;
        double minLon = this.minLon;
        double maxLon = this.maxLon;
        if (Double.isNaN(minLat) || Double.isNaN(maxLat) || Double.isNaN(minLon) || Double.isNaN(maxLon)) {
            return;
        }
        int tileCount = resource.getCachedTileCount();
        AttributedShapes[] shapes = this.shapes;
        long startTime = System.nanoTime();
        // Decides whether per-shape line and fill arrays are allocated when visibility periods
        // exist: a constant non-zero color or class breaks of the matching shape type makes them
        // available.
        boolean lineColorAvailable = (lineColor != null && lineColor.getRGB() != 0) ||
            (shapeType == ShapeType.LINE && classBreaks != null);
        boolean fillColorAvailable = (fillColor != null && fillColor.getRGB() != 0) ||
            (shapeType == ShapeType.POLYGON && classBreaks != null);
        for (int i = 0; i < tileCount; i++) {
            AttributedShapes newShapes = resource.load(i, minLat, maxLat, minLon, maxLon);
            if (newShapes == null) {
                // A tile that returned nothing keeps its previous shapes while the resource still
                // reports a pending load, and is cleared once no load is required.
                if (!resource.isLoadRequired(i, minLat, maxLat, minLon, maxLon)) {
                    shapes[i] = null;
                }
                continue;
            }
            if (shapeType != resource.getShapeType()) {
                shapeType = resource.getShapeType();
                assert shapeType != null;
                icon = null;
            }
            newShapes.getShapes().calculateQuarterSizeResolutions();
            if (shapeModificationTime[i] != newShapes.getModifiedTime()) {
                int[] classBreakColors = parseClassBreakAttributeValues(newShapes);
                this.classBreakColors[i] = classBreakColors;
                Period[] periods = parseVisibilityPeriods(newShapes);
                shapeVisibilityPeriods[i] = periods;
                shapeModificationTime[i] = newShapes.getModifiedTime();
                // Without periods the per-time arrays alias the class break colors directly: LINE
                // layers get them as line colors, POLYGON layers as fill colors, and POINT layers
                // get neither.
                if (periods == null) {
                    currentTimeLineColors[i] = shapeType == ShapeType.LINE ? classBreakColors : null;
                    currentTimeFillColors[i] = shapeType == ShapeType.POLYGON ? classBreakColors : null;
                } else {
                    // With periods, fresh arrays are filled by updateShapeVisibility with class
                    // break or constant colors, and 0 for shapes hidden at the current time.
                    int[] lineColors = lineColorAvailable ? new int[newShapes.size()] : null;
                    int[] fillColors = fillColorAvailable ? new int[newShapes.size()] : null;
                    updateShapeVisibility(lineColors, fillColors, classBreakColors, periods);
                    currentTimeLineColors[i] = lineColors;
                    currentTimeFillColors[i] = fillColors;
                }
            }
            shapes[i] = newShapes;
            // limit the loading time to one second per call
            if (System.nanoTime() - startTime > 1000000000) {
                return;
            }
        }
    }

    /**
     * Resets the box to NaN before reading the new bounds so that a concurrent reader sees NaN
     * (box unknown) rather than a mix of old and new bounds, and an exception part way leaves the
     * box unknown.
     */
    private synchronized void updateShapes() {
        try {
            ProjectionAccelerator accelerator = shapePainter.getProjectionAccelerator();
            minLat = Double.NaN;
            maxLat = Double.NaN;
            minLon = Double.NaN;
            maxLon = Double.NaN;
            minLat = accelerator.getVisibleMinLat();
            maxLat = accelerator.getVisibleMaxLat();
            minLon = accelerator.getVisibleMinLon();
            maxLon = accelerator.getVisibleMaxLon();

            ShapeType newShapeType = resource.getShapeType();
            if (newShapeType == null) {
                return;
            }
            if (shapeType != newShapeType) {
                icon = null;
            }
            shapeType = newShapeType;
            if (shapeType == ShapeType.POINT && pointImage == null) {
                initPointImage();
            }
            // LINE layers never fill; for other types an outline in the same RGB as the fill is
            // dropped, since it would not show against the fill.
            if (shapeType == ShapeType.LINE) {
                fillColor = null;
            }
            if (shapeType != ShapeType.LINE && fillColor != null && lineColor != null && fillColor.getRGB() == lineColor.getRGB()) {
                lineColor = null;
            }
            // Only takes tiles the resource has already loaded for the new box; actual loading
            // happens in load.
            int n = resource.getCachedTileCount();
            for (int i = 0; i < n; i++) {
                shapes[i] = resource.getLoadedShapes(i, minLat, maxLat, minLon, maxLon);
            }
        } catch (Exception e) {
            Arrays.fill(shapes, null);
            setVisible(false);
            log.warn("Can not load shape layer " + resource + ' ' + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * A constant color of 0 means that kind of drawing is off; when neither per-shape arrays nor
     * constant colors are present there is nothing to paint. Per-tile color arrays are passed with
     * offset 0 because each call paints one tile.
     */
    private void paintShapes(Graphics2D g, boolean paintFills, boolean drawLines) {
        int[][] fillColors = paintFills ? currentTimeFillColors : null;
        int[][] lineColors = drawLines ? currentTimeLineColors : null;
        int fillColor = paintFills && this.fillColor != null ? this.fillColor.getRGB() : 0;
        int lineColor = drawLines && this.lineColor != null ? this.lineColor.getRGB() : 0;
        if (fillColors == null && lineColors == null && lineColor == 0 && fillColor == 0) {
            return;
        }
        shapePainter.resetColor();
        int minPolygonPixelSize = 4;
        int pixelTolerance = 0;
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes = this.shapes[i];
            if (shapes == null) {
                continue;
            }
            int[] shapeLineColors = lineColors == null ? null : lineColors[i];
            int[] shapeFillColors = fillColors == null ? null : fillColors[i];
            shapePainter.paintShapes(g, this, shapes.getShapes(), shapeType, lineColor, shapeLineColors, fillColor, shapeFillColors, 0, pointImage, 10, minPolygonPixelSize, pixelTolerance);
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        }
    }

    @Override
    public void paintShape(Graphics2D g, int index, Color lineColor, Color fillColor, BufferedImage pointImage) {
        GeoMultiPoint geoMultiPoint = getShape(index);
        if (geoMultiPoint == null) {
            return;
        }
        int line = lineColor == null ? 0 : lineColor.getRGB();
        int fill = fillColor == null ? 0 : fillColor.getRGB();
        shapePainter.resetColor();
        int minPolygonPixelSize = 4;
        int pixelTolerance = 0;
        shapePainter.paintShape(g, this, geoMultiPoint, shapeType, lineColor, fillColor, pointImage, minPolygonPixelSize, pixelTolerance);
    }

    /**
     * Same global index mapping as getLabel: tile sizes are subtracted until the index falls
     * inside a loaded tile; out-of-range or negative indices give null.
     */
    public GeoMultiPoint getShape(int index) {
        AttributedShapes attributedShapes = null;
        for (int i = 0; i < shapes.length; i++) {
            attributedShapes = shapes[i];
            if (attributedShapes != null) {
                if (index < attributedShapes.size()) {
                    break;
                }
                index -= attributedShapes.size();
            }
        }
        if (attributedShapes == null) {
            return null;
        }

        if (index >= attributedShapes.size()) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        if (index >= attributedShapes.size()) {
            return null;
        }
        return attributedShapes.getShapes().get(index);
    }

    /**
     * Only a real scale change updates scale; with per-scale line widths the width is interpolated
     * from the scales and widths pairs at the new scale and the stroke rebuilt.
     */
    public synchronized void projectionChanged(ProjectionEvent ev) {
        Projection projection = ev.getProjection();
        if (invertedScale != projection.getScale()) {
            invertedScale = projection.getScale();
            scale = 1 / invertedScale;
            if (scalesLineWidths != null) {
                lineWidth = (float) DoubleArrayUtils.getInterpolatedValueY(scales, scalesLineWidths, scale);
                updateStroke();
            }
        }
    }

    private void updateStroke() {
        // Butt caps and miter joins; a pattern other than NONE adds a dash array from the dash,
        // dot and gap lengths starting at phase 0.
        if (linePattern == LinePattern.NONE) {
            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        } else {
            float[] dashPattern = linePattern.getDashPattern(lineDashLength, lineDotLength, lineGapLength);
            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashPattern, 0);
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * With a configured image file the point image takes the icon's size and content. Otherwise it
     * is a pointSize circle in the fill color, which defaults to the predefined shape fill color.
     * pointColor is an EditableColor whose setRGB repaints the circle and forwards the RGB to
     * fillColor, so editing it updates both the map symbol and the fill.
     */
    private void initPointImage() {
        assert shapeType == ShapeType.POINT;
        assert pointImage == null;
        if (pointImageFile != null) {
            Icon icon = new ImageIcon(pointImageFile.getPath());
            pointImage = createBufferedImage(icon.getIconWidth(), icon.getIconHeight());
            Graphics2D graphics = pointImage.createGraphics();
            try {
                graphics.setBackground(PredefinedColor.SHAPE_DEFAULT_BACKGROUND.getColor());
                icon.paintIcon(this, graphics, 0, 0);
            } finally {
                graphics.dispose();
            }
            return;
        }

        pointImage = createBufferedImage(pointSize, pointSize);
        Graphics2D graphics = pointImage.createGraphics();
        try {
            graphics.setBackground(PredefinedColor.SHAPE_DEFAULT_BACKGROUND.getColor());
            if (fillColor == null) {
                fillColor = new EditableColor(PredefinedColor.SHAPE_FILL_COLOR.getColor());
            }
            pointColor = new EditableColor(fillColor) {
                @Override
                public void setRGB(int rgb) {
                    Graphics2D g = pointImage.createGraphics();
                    try {
                        g.setColor(new Color(rgb));
                        g.fillOval(0, 0, pointSize, pointSize);
                    } finally {
                        g.dispose();
                    }
                    fillColor.setRGB(rgb);
                }
            };
            graphics.setColor(pointColor);
            graphics.fillOval(0, 0, pointSize, pointSize);
        } finally {
            graphics.dispose();
        }
    }

    /**
     * A layer that is not on screen has no graphics configuration, so the default screen's
     * configuration is used instead; in a headless environment getDefaultScreenDevice throws a
     * HeadlessException.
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
     * Returns one RGB per shape from the class break attribute text, or null when class breaks or
     * the attribute name are not set or the attribute is missing. A null text gets the missing
     * value color. Text ending in F or D (any case), such as "ROAD", is looked up as a class name
     * only; other text is first parsed as a number and colored by value, 0 when no class covers
     * it. Text that does not parse and matches no class name gets 0 and a warning.
     */
    private int[] parseClassBreakAttributeValues(AttributedShapes shapes) {
        if (classBreaks == null) {
            return null;
        }
        if (classBreakAttributeName == null) {
            return null;
        }
        int[] res = new int[shapes.getShapes().size()];
        String[] s = shapes.getAttributeTextValues(classBreakAttributeName);
        if (s == null) {
            log.warn("Can not find " + classBreakAttributeName + " attribute\n" + resource);
            return null;
        }
        for (int i = 0; i < s.length; i++) {
            String textValue = s[i];
            if (textValue == null) {
                res[i] = classBreaks.getMissingValueColor().getRGB();
                continue;
            }
            char lastChar = textValue.isEmpty() ? 0 : TextUtils.toUpperCase(textValue.charAt(textValue.length() - 1));
            if (lastChar != 'F' && lastChar != 'D') {
                try {
                    Color color = classBreaks.getValueColor(TextUtils.parseFloat(textValue));
                    res[i] = color == null ? 0 : color.getRGB();
                    continue;
                } catch (NumberFormatException e) {
                    // try class name
                }
            }
            int classBreakIndex = classBreaks.getClassBreakIndex(textValue);
            if (classBreakIndex == -1) {
                log.warn("Can not find class break for " + textValue + " in attribute " + classBreakAttributeName + '\n' + resource);
                res[i] = 0;
            } else {
                res[i] = classBreaks.getRgbColor(classBreakIndex);
            }
        }
        return res;
    }

    /**
     * Returns one period per shape, or null when there is no date format, no date attribute name,
     * or a configured attribute is missing, which leaves every shape visible. A missing start or
     * end text gives an open bound, and the end is stored one millisecond early so the parsed end
     * instant itself is outside the period. Equal periods share one instance through the
     * UniqueList. A text that fails to parse leaves that shape's period null, so it is always
     * visible.
     */
    private Period[] parseVisibilityPeriods(AttributedShapes shapes) {
        if (dateFormat == null) {
            return null;
        }
        if (startDateTimeAttributeName == null && endDateTimeAttributeName == null) {
            return null;
        }
        Period[] res = new Period[shapes.getShapes().size()];
        String[] startTimes;
        if (startDateTimeAttributeName == null) {
            startTimes = null;
        } else {
            startTimes = shapes.getAttributeTextValues(startDateTimeAttributeName);
            if (startTimes == null) {
                log.warn("Can not find " + startDateTimeAttributeName + " attribute\n" + resource);
                return null;
            }
        }
        String[] endTimes;
        if (endDateTimeAttributeName == null) {
            endTimes = null;
        } else {
            endTimes = shapes.getAttributeTextValues(endDateTimeAttributeName);
            if (endTimes == null) {
                log.warn("Can not find " + endDateTimeAttributeName + " attribute\n" + resource);
                return null;
            }
        }

        UniqueList<Period> periods = new UniqueList<>();
        for (int i = 0; i < res.length; i++) {
            String startTimeText = startTimes == null ? null : startTimes[i];
            String endTimeText = endTimes == null ? null : endTimes[i];
            try {
                long startTime = startTimeText == null ? Long.MIN_VALUE :
                                     dateFormat.parseToMillis(startTimeText);
                long endTime = endTimeText == null ? Long.MAX_VALUE : dateFormat.parseToMillis(endTimeText) - 1;
                res[i] = periods.addIfAbsent(new Period(startTime, endTime));
            } catch (ParseException e) {
                log.error("Can not parse start and end time " + startTimeText + ' ' + endTimeText + ' ' + startDateTimeAttributeName + ' ' + endDateTimeAttributeName + '\n' + resource);
            }
        }
        return res;
    }

    @Override
    public String getToolTip(int shapeIndex) {
        if (toolTipGenerator == null) {
            return null;
        }
        AttributedShapes attributedShapes = null;
        for (int i = 0; i < shapes.length; i++) {
            attributedShapes = shapes[i];
            if (attributedShapes != null) {
                if (shapeIndex < attributedShapes.size()) {
                    break;
                }
                shapeIndex -= attributedShapes.size();
            }
        }
        if (attributedShapes == null) {
            return null;
        }

        if (shapeIndex >= attributedShapes.size()) {
            return null;
        }
        if (shapeIndex < 0) {
            return null;
        }
        toolTipGenerator.setShapes(attributedShapes);
        String res = toolTipGenerator.getText(shapeIndex);
        if (res.trim().isEmpty()) {
            return getMarker();
        }
        return res;
    }

    @Override
    public boolean isToolTipAvailable() {
        return toolTipGenerator != null;
    }

    @Override
    public ShapeResourceLayer clone() {
        ShapeResourceLayer res = new ShapeResourceLayer(resource);
        res.setProperties(prefix, properties);
        res.setVisible(isVisible());
        return res;
    }

    /**
     * Must be set before setProperties, which registers this attribute with the resource, and
     * before load, which reads it.
     */
    public void setClassBreakAttributeName(String classBreakAttributeName) {
        this.classBreakAttributeName = classBreakAttributeName;
    }

    public void setStartDateTimeAttributeName(String startDateTimeAttributeName) {
        this.startDateTimeAttributeName = startDateTimeAttributeName;
    }

    public void setEndDateTimeAttributeName(String endTimeAttributeName) {
        this.endDateTimeAttributeName = endTimeAttributeName;
    }

    /**
     * Without a date format parseVisibilityPeriods returns null, so the start and end attributes
     * have no effect.
     */
    public void setDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public ClassBreaks getClassBreaks() {
        return classBreaks;
    }

    /**
     * Read during load, so changing class breaks affects only tiles parsed afterwards.
     */
    public void setClassBreaks(ClassBreaks classBreaks) {
        this.classBreaks = classBreaks;
    }

    @Override
    public void paint(Graphics g) {
    }

    public void paintImmediately(int x, int y, int w, int h) {
    }

    @Override
    public boolean isSelected() {
        return isVisible();
    }

    @Override
    public void setSelected(boolean selected) {
        setVisible(selected);
    }

    @Override
    public Icon getIcon() {
        if (!iconDirty()) {
            return icon;
        }
        if (shapeType == null) {
            loadShapeTypeRequested = true;
            shapeType = fillColor != null ? ShapeType.POLYGON : ShapeType.LINE;
        }
        if (shapeType == ShapeType.POINT && pointImage == null) {
            initPointImage();
        }
        int width = 20;
        int height = 15;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        try {
            Graphics2D g = image.createGraphics();
            try {
                g.setBackground(ColorUtils.TRANSPARENT_COLOR);
                g.clearRect(0, 0, width, height);
                int m = 0;
                if (shapeType == ShapeType.POINT) {
                    if (pointImage == null) {
                        initPointImage();
                    }
                    int w = pointImage.getWidth();
                    int h = pointImage.getHeight();
                    g.drawImage(pointImage, (width - w) / 2, (height - h) / 2, this);
                } else if (shapeType == ShapeType.POLYGON) {
                    g.setColor(fillColor);
                    g.fillRect(0, 0, width - m, height - m);
                    g.setColor(lineColor);
                    g.setStroke(stroke);
                    int w = (int) Math.ceil(lineWidth / 2) + m;
                    g.drawRect(0, 0, width - w, height - w);
                } else if (shapeType == ShapeType.LINE) {
                    g.setColor(lineColor);
                    g.setStroke(stroke);
                    g.drawLine(0, height / 2, width - m, height / 2);
                }
            } finally {
                g.dispose();
            }
            icon = new ImageIcon(image, getMarker());
            // Records the colors the icon was drawn with so iconDirty can detect later edits.
            if (fillColor != null) {
                iconFillColor.setRGB(fillColor.getRGB());
            }
            if (lineColor != null) {
                iconLineColor.setRGB(lineColor.getRGB());
            }
            return icon;
        } finally {
            image.flush();
        }
    }

    /**
     * A null icon, or a color whose current RGB differs from the one recorded when the icon was
     * drawn, means the icon must be redrawn.
     */
    private boolean iconDirty() {
        if (icon == null) {
            return true;
        }
        if (fillColor != null && fillColor.getRGB() != iconFillColor.getRGB()) {
            return true;
        }
        if (lineColor != null && lineColor.getRGB() != iconLineColor.getRGB()) {
            return true;
        }
        return false;
    }

    @Override
    public LayerGroup getGroup() {
        return layerGroup;
    }

    @Override
    public void setGroup(LayerGroup layerGroup) {
        this.layerGroup = layerGroup;
    }

    public boolean isVisibleInLegend() {
        return true;
    }

    @Override
    public String toString() {
        return getMarker();
    }

    @Override
    public void setShapePainter(ShapePainter shapePainter) {
        this.shapePainter = shapePainter;
    }

    @Override
    public void setDeclutterer(Declutterer declutterer) {
        this.declutterer = declutterer;
    }

    public void setPointImage(BufferedImage pointImage) {
        this.pointImage = pointImage;
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public boolean isUpdateCacheRequired() throws Exception {
        double minLat = this.minLat;
        double maxLat = this.maxLat;
        double minLon = this.minLon;
        double maxLon = this.maxLon;
        if (!loadShapeTypeRequested) {
            if (!isVisible()) {
                return false;
            }
            if (!isVisibleScale()) {
                return false;
            }
            if (shapePainter == null) {
                return false;
            }
            if (Double.isNaN(minLat) || Double.isNaN(maxLat) || Double.isNaN(minLon) || Double.isNaN(maxLon)) {
                return false;
            }
        }
        int n = resource.getTileCount();
        for (int i = 0; i < n; i++) {
            if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateCache() throws Exception {
        double minLat = this.minLat;
        double maxLat = this.maxLat;
        double minLon = this.minLon;
        double maxLon = this.maxLon;
        if (!loadShapeTypeRequested) {
            if (Double.isNaN(minLat) || Double.isNaN(maxLat) || Double.isNaN(minLon) || Double.isNaN(maxLon)) {
                return;
            }
            if (!isVisible()) {
                return;
            }
        }

        int n = resource.getTileCount();
        for (int i = 0; i < n; i++) {
            if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon)) {
                try {
                    resource.updateCache(i, minLat, maxLat, minLon, maxLon);
                } catch (Exception e) {
                    log.error("Can not create cache for " + getName() + '\n' + e.getMessage(), e);
                    loadShapeTypeRequested = false;
                    setVisible(false);
                    return;
                }
            }
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        if (!aFlag) {
            Arrays.fill(shapes, null);
        }
        resource.clearErrors();
        super.setVisible(aFlag);
    }

    public EditableColor getLineColor() {
        return lineColor;
    }

    public EditableColor getFillColor() {
        return fillColor;
    }

    public EditableColor getPointColor() {
        return pointColor;
    }

    private boolean labelsVisible = true;

    @Override
    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    @Override
    public void setLabelsVisible(boolean labelsVisible) {
        this.labelsVisible = labelsVisible;
    }

    @Override
    public void paintLabels(Graphics2D g) {
        if (labelGenerator == null || !labelsVisible) {
            return;
        }
        g.setFont(labelFont);
        fontMetrics = g.getFontMetrics();
        SwingUtils.setDefaultTextRenderingHints(g);

        paintLabels(g, 0);
        int maxAttempts = Math.min(15, (fontMetrics.getHeight() + 1) / 2);
        for (int i = 1; i < maxAttempts; i++) {
            paintLabels(g, i);
            paintLabels(g, -i);
        }
    }

    /**
     * The flag buffer is cleared once per pass, grown to the largest tile, and kept for the next
     * call.
     */
    private void paintLabels(Graphics2D g, int yShift) {
        boolean[] labelPainted = labelPaintedBuffer;
        if (labelPainted != null) {
            Arrays.fill(labelPainted, false);
        }
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes = this.shapes[i];
            if (shapes == null) {
                continue;
            }
            if (labelPainted == null || labelPainted.length < shapes.size()) {
                labelPainted = new boolean[shapes.size()];
            }
            paintLabels(g, shapes, labelPainted, yShift);
        }
        labelPaintedBuffer = labelPainted;
    }

    /**
     * Skips shapes the accelerator does not consider visible or whose label is null, and anchors
     * each label at the center of the shape's bounding box, with lat from Y and lon from X.
     * LabelPaintUtils.paint reports whether the label was drawn, which is stored per shape.
     */
    private void paintLabels(Graphics2D g, AttributedShapes shapes, boolean[] labelPainted, int yShift) {
        labelGenerator.setShapes(shapes);
        ProjectionAccelerator projectionAccelerator = shapePainter.getProjectionAccelerator();
        for (int i = 0, n = shapes.size(); i < n; i++) {
            if (labelPainted[i]) {
                continue;
            }
            GeoMultiPoint shape = shapes.getShapes().get(i);
            if (!projectionAccelerator.isShapeProberlyVisible(shape)) {
                continue;
            }

            String label = labelGenerator.getText(i);
            if (label == null) {
                continue;
            }

            Rectangle2D extent = getFontMetrics(g, label);
            double lat = (shape.getMinY() + shape.getMaxY()) / 2;
            double lon = (shape.getMinX() + shape.getMaxX()) / 2;
            projectionAccelerator.forward((float) lat, (float) lon, tempPoint);
            labelPainted[i] = LabelPaintUtils.paint(g, tempPoint.x, tempPoint.y, yShift, pointSize, declutterer,
                fontMetrics, label, (int) extent.getWidth(), (int) extent.getHeight(), PredefinedColor.TEXT.getColor());
        }
    }

    /**
     * Caches string bounds keyed on the text only, so entries assume the label font stays the same
     * between calls; the whole cache is cleared once it holds more than 10000 entries.
     */
    private Rectangle2D getFontMetrics(Graphics g, String text) {
        Rectangle2D res = fontMetricsCache.get(text);
        if (res != null) {
            return res;
        }
        if (fontMetricsCache.size() > 10000) {
            fontMetricsCache.clear();
        }
        res = fontMetrics.getStringBounds(text, g);
        fontMetricsCache.put(text, res);
        return res;
    }

    /**
     * TRANSLUCENT when any of the class breaks, fill, line color or point image is translucent,
     * otherwise BITMASK.
     */
    public int getTransparency() {
        if (classBreaks != null && classBreaks.getTransparency() == Transparency.TRANSLUCENT) {
            return Transparency.TRANSLUCENT;
        }
        if (fillColor != null && fillColor.getTransparency() == Transparency.TRANSLUCENT) {
            return Transparency.TRANSLUCENT;
        }
        if (lineColor != null && lineColor.getTransparency() == Transparency.TRANSLUCENT) {
            return Transparency.TRANSLUCENT;
        }
        if (pointImage != null && pointImage.getTransparency() == Transparency.TRANSLUCENT) {
            return Transparency.TRANSLUCENT;
        }
        return Transparency.BITMASK;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    @Override
    public void setTime(long time) {
        currentTime.set(time);
        updateShapeVisibility();
    }

    private void updateShapeVisibility() {
        if (startDateTimeAttributeName == null && endDateTimeAttributeName == null) {
            return;
        }
        for (int i = 0; i < shapes.length; i++) {
            AttributedShapes shapes = this.shapes[i];
            if (shapes == null) {
                continue;
            }
            updateShapeVisibility(currentTimeLineColors[i], currentTimeFillColors[i], classBreakColors[i], shapeVisibilityPeriods[i]);
        }
    }

    /**
     * Rewrites the line and fill arrays in place with the color each shape should have at the
     * current time, and bumps indexColorsVersion and version only when at least one entry actually
     * changed, so repeated calls with the same time leave the versions alone.
     */
    private void updateShapeVisibility(int[] lineColors, int[] fillColors, int[] classBreakColors, Period[] visibilityPeriods) {
        if (visibilityPeriods == null) {
            return;
        }
        long time = currentTime.get();
        boolean dirty = false;
        if (lineColors != null) {
            // Class break colors apply to line arrays only for LINE layers and to fill arrays only
            // for POLYGON layers; other cases use the constant color, 0 when it is null.
            int[] colors = shapeType == ShapeType.LINE ? classBreakColors : null;
            int color = lineColor == null ? 0 : lineColor.getRGB();
            for (int i = 0; i < visibilityPeriods.length; i++) {
                int newColor = getColor(colors, i, color, visibilityPeriods[i], time);
                if (lineColors[i] != newColor) {
                    lineColors[i] = newColor;
                    dirty = true;
                }
            }
        }

        if (fillColors != null) {
            int[] colors = shapeType == ShapeType.POLYGON ? classBreakColors : null;
            int color = fillColor == null ? 0 : fillColor.getRGB();
            for (int i = 0; i < visibilityPeriods.length; i++) {
                int newColor = getColor(colors, i, color, visibilityPeriods[i], time);
                if (fillColors[i] != newColor) {
                    fillColors[i] = newColor;
                    dirty = true;
                }
            }
        }
        if (!dirty) {
            return;
        }

        indexColorsVersion++;
        version++;
    }

    /**
     * A shape outside its period gets 0 whatever its class: with period 10..19 and time 20 the
     * result is 0. A visible shape gets its class break color when present, otherwise the constant
     * color; a null period means always visible.
     */
    private static int getColor(int[] classBreakColors, int pos, int constantColor, Period visibilityPeriod, long time) {
        if (visibilityPeriod != null && !visibilityPeriod.contains(time)) {
            return 0;
        }
        if (classBreakColors != null) {
            return classBreakColors[pos];
        }
        return constantColor;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
