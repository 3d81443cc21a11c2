/*
 * Draws vector shapes (points, lines or polygons) from an AttributedShapesResource as a map layer,
 * tile by tile, for the window the map currently shows. At paint time updateShapes reads the
 * visible lat/lon bounds from the injected ShapePainter's projection accelerator into volatile
 * fields. isLoadRequired/load and isUpdateCacheRequired/updateCache read those bounds to fetch
 * tiles and refresh the resource's caches. They fill per-tile slot arrays that share one length,
 * the resource's max tile count. Painting, index-color picking, tooltips and selection all address
 * shapes by one flat index that runs across the non-null tile slots in order. Line and fill colors
 * are shared between instances through static maps keyed by the property prefix.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.swing.LinePattern;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;

public class GeoDatumShapeLayer extends Layer implements LayerPainter, LabelPainter, StaticLayer, Disposable, Selectable, Cloneable,
                                                          ShapePainterConsumer, DecluttererConsumer, ClassBreaksLayer, IndexColorPainter, IndexShapePainter,
                                                          IndexToolTipGenerator, OptionalToolTips, LegendLayer, LoadableLayer, CachedLayer {
  private static final Logger log = Logger.getLogger(GeoDatumShapeLayer.class);

  /**
   * Keyed by property prefix and shared by every instance, so a clone or a second layer configured
   * with the same prefix gets the same EditableColor object and sees colors edited at runtime.
   */
  private static final Map<String, EditableColor> sharedLineColors = new ConcurrentHashMap<String, EditableColor>();
  private static final Map<String, EditableColor> sharedFillColors = new ConcurrentHashMap<String, EditableColor>();


  private final AttributedShapesResource resource;
  private File pointImageFile = null;
  private ShapeType shapeType = null;
  /**
   * Holds reciprocals of the configured values (1/scale), in the same units as the scale field;
   * minScale and maxScale below are stored the same way.
   */
  private float[] scales = null;
  private float[] scalesLineWidths = null;
  /**
   * scale is 1 / projection scale and invertedScale is the raw projection scale; for example a
   * projection scale of 50000 gives scale 0.00002.
   */
  private float scale = 1f;
  private float invertedScale = 1f;
  private float lineWidth = 1f;
  private LinePattern linePattern = LinePattern.NONE;
  private float lineDashLength = 20;
  private float lineDotLength = 3;
  private float lineGapLength = 10;
  private Stroke stroke = new BasicStroke(1);
  private EditableColor lineColor = null;
  private EditableColor fillColor = null;
  private EditableColor pointColor = null;
  private EditableColor iconFillColor = new EditableColor(Color.white);
  private EditableColor iconLineColor = new EditableColor(Color.white);
  private int pointSize = 3;
  /**
   * One slot per tile index; null means no data for that tile is held. The slot arrays
   * shapeColors, shapeColorsCreationTime and labelPaintedTiles use the same index for the same
   * tile.
   */
  private final AttributedShapes[] shapes;
  /**
   * Per-tile array of one class-break RGB per shape. It matches the tile only while
   * shapeColorsCreationTime[i] equals the tile's modified time.
   */
  private final int[][] shapeColors;
  private final long[] shapeColorsCreationTime;
  private BufferedImage pointImage = null;
  private double minScale = Double.NEGATIVE_INFINITY;
  private double maxScale = Double.POSITIVE_INFINITY;
  private ShapeLabelGenerator labelGenerator = null;
  private boolean[] labelPaintedBuffer = null;
  /**
   * Per-tile flags marking shapes whose label was already placed during the current paintLabels
   * round.
   */
  private final boolean[][] labelPaintedTiles;
  private ShapeLabelGenerator toolTipGenerator = null;
  private ShapeLabelGenerator selectByMapItemLocationIdGenerator = null;
  private String prefix = null;
  private Properties properties = null;
  private ClassBreaks classBreaks = null;
  private String classBreakAttributeName = null;
  private LayerGroup layerGroup = null;
  private ShapePainter shapePainter = null;
  private Declutterer declutterer = null;
  private FontMetrics fontMetrics = null;
  /**
   * Cache of string bounds keyed by label text. It is emptied wholesale once it holds more than
   * 10000 entries.
   */
  private Map<String, Rectangle2D> fontMetricsCache = new HashMap<String, Rectangle2D>();
  /**
   * Visible bounds stay NaN until updateShapes sets them, and every loader method treats any NaN
   * bound as nothing to do. They are volatile so that load, isLoadRequired and updateCache see the
   * values most recently written by updateShapes.
   */
  private volatile float minLat = Float.NaN;
  private volatile float maxLat = Float.NaN;
  private volatile float minLon = Float.NaN;
  private volatile float maxLon = Float.NaN;
  /**
   * Reused output point for each label anchor projected in paintLabels.
   */
  private Point tempPoint = new Point();
  private Font labelFont = SwingUtils.DEFAULT_FONT;
  private boolean useForPolygonSelection = false;
  private String selectByMapItemLocationRelationId = null;
  private String selectByMapItemLocationId = null;
  private Icon icon = null;


  /**
   * Each of the four per-tile arrays is sized from resource.getMaxTileCount(), so tile index i
   * addresses the same tile in all of them.
   */
  public GeoDatumShapeLayer(AttributedShapesResource resource) {
    if (resource == null)
      throw new IllegalArgumentException("resource == null");
    this.resource = resource;
    shapes = new AttributedShapes[resource.getMaxTileCount()];
    shapeColors = new int[resource.getMaxTileCount()][];
    shapeColorsCreationTime = new long[resource.getMaxTileCount()];
    labelPaintedTiles = new boolean[resource.getMaxTileCount()][];
  }

  @Override
  public void setProperties(String prefix, Properties props) {
    if (prefix == null)
      throw new IllegalArgumentException("prefix == null");
    if (props == null)
      throw new IllegalArgumentException("props == null");
    if (resource == null)
      throw new IllegalStateException("resource == null");

    this.prefix = prefix;
    properties = props;

    String pointImagePath = props.getProperty(prefix + ".pointImageFile");
    pointImageFile = pointImagePath == null ? null : new File(pointImagePath);
    if (pointImageFile != null && !pointImageFile.exists())
      throw new RuntimeException("Can not find " + pointImageFile);

    lineColor = parseLineColor(props, prefix);
    String linePatternName = props.getProperty(prefix + ".linePattern");
    linePattern = linePatternName == null ? LinePattern.NONE : LinePattern.get(linePatternName);
    if (linePattern == null)
      throw new RuntimeException("Unknown line pattern " + linePatternName);
    // Parsed with Integer.parseInt, so a fractional value such as "2.5" throws
    // NumberFormatException even though the fields are floats.
    lineDashLength = Integer.parseInt(props.getProperty(prefix + ".lineDashLength", "20"));
    lineDotLength = Integer.parseInt(props.getProperty(prefix + ".lineDotLength", "3"));
    lineGapLength = Integer.parseInt(props.getProperty(prefix + ".lineGapLength", "10"));

    fillColor = parseFillColor(props, prefix);
    pointSize = Integer.parseInt(props.getProperty(prefix + ".pointSize", "3"));

    // Space-separated list in which each entry is inverted; for example "1000 5000" becomes 0.001
    // and 0.0002.
    String scalesText = props.getProperty(prefix + ".scales", null);
    if (scalesText != null) {
      String[] scaleTexts = TextUtils.split(scalesText, ' ');
      scales = ArrayConversionUtils.toFloatArray(scaleTexts);
      //convert scales to range of 0 <= scale <= 1
      for (int i = 0; i < scales.length; i++)
        scales[i] = 1 / scales[i];
      if (FloatArrayUtils.containsNaN(scales))
        throw new RuntimeException("only specify numbers for scales " + scalesText);
    if (!FloatArrayUtils.isAscending(scales))
      throw new RuntimeException("specified scales should be ascending " + scalesText);
      super.setProperties(prefix, props);
    }

    // Each width pairs with the scale at the same position, so both lists must have the same
    // length. SortUtils.sort gets both arrays so they are reordered together.
    String scalesLineWidthText = props.getProperty(prefix + ".scalesLineWidths", null);
    if (scalesLineWidthText != null) {
      if (scales == null)
        throw new RuntimeException("Also specify " + prefix +".scales when you specify when you specify " + prefix + ".scalesLineWidths");
      String[] scalesLineWidthsTexts = TextUtils.split(scalesLineWidthText, ' ');
      if (scalesLineWidthsTexts.length != scales.length)
        throw new RuntimeException("Number of scales should be the same as the number of scalesLineWidths");
      scalesLineWidths = ArrayConversionUtils.toFloatArray(scalesLineWidthsTexts);
      if (FloatArrayUtils.containsNaN(scalesLineWidths))
        throw new RuntimeException("only specify numbers for scales " + scalesLineWidthText);
      SortUtils.sort(scales, scalesLineWidths);
    }

    // Stored inverted, like scales. With minScale "100000", a projection scale of 50000 gives
    // scale 0.00002 ≥ 0.00001, so the layer is visible; at 200000, scale 0.000005 < 0.00001, so it
    // is hidden.
    String minScaleText = props.getProperty(prefix + ".minScale", null);
    if (minScaleText != null)
      minScale = 1 / Double.parseDouble(minScaleText);

    String maxScaleText = props.getProperty(prefix + ".maxScale", null);
    if (maxScaleText != null)
      maxScale = 1 / Double.parseDouble(maxScaleText);

    // Rebuilds the stroke from the pattern settings just read and the current lineWidth.
    updateStroke();

    if (classBreakAttributeName != null)
      resource.addWantedTextAttribute(classBreakAttributeName);
    // Label templates may write "\n" literally; getLabelGenerator turns it into a real newline.
    labelGenerator = getLabelGenerator(props.getProperty(prefix + ".label", null));
    String labelFontSizeText = props.getProperty(prefix + ".labelFontSize", null);
    if (labelFontSizeText != null)
      labelFont = SwingUtils.DEFAULT_FONT.deriveFont(Float.parseFloat(labelFontSizeText));
    toolTipGenerator = getLabelGenerator(props.getProperty(prefix + ".toolTip", null));
    if (selectByMapItemLocationId != null)
      selectByMapItemLocationIdGenerator = getLabelGenerator(selectByMapItemLocationId);


    super.setProperties(prefix, props);
  }

  /**
   * Returns null for a null template. Otherwise it builds a generator and registers every
   * attribute the template needs with the resource, so that tiles loaded afterwards carry those
   * attribute values.
   */
  private ShapeLabelGenerator getLabelGenerator(String label) {
    if (label == null)
      return null;
    label = TextUtils.replaceAll(label, "\\n", "\n");
    ShapeLabelGenerator res = new ShapeLabelGenerator(label);
    String[] neededAttributes = res.getNeededAttributes();
    for (int i = 0; i < neededAttributes.length; i++)
      resource.addWantedTextAttribute(neededAttributes[i]);
    return res;
  }

  /**
   * Returns null when the configured color has alpha 0, which means no fill. An existing shared
   * color for this prefix is kept when its initial RGB equals the configured one, or when its
   * current RGB differs from its initial one (it was edited). A runtime edit therefore survives
   * re-reading the properties. In every other case a new shared color replaces it.
   */
  private static EditableColor parseFillColor(Properties props, String id) {
    Color color = LayerUtils.parseColorFromProperties(props, id + ".fillColor", "-1");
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
   * Same rules as parseFillColor, applied to the lineColor key and the shared line-color map.
   */
  private static EditableColor parseLineColor(Properties props, String id) {
    Color color = LayerUtils.parseColorFromProperties(props, id + ".lineColor", "0");
    if (color.getAlpha() == 0)
      return null;
    EditableColor res = sharedLineColors.get(id);
    if (res != null && (res.getInitialRGB() == color.getRGB() || res.getInitialRGB() != res.getRGB()))
      return res;
    res = new EditableColor(color);
    sharedLineColors.put(id, res);
    return res;
  }

  @Override
  public void paint(Graphics2D g, boolean paintFills, boolean drawLines) throws InterruptedException {
    if (!isVisibleScale()) {
      Arrays.fill(shapes, null);
      return;
    }
    updateShapes();
    // shapes.length is the resource's max tile count, not the number of loaded tiles.
    if (shapes.length == 0)
      return;
    if (!paintFills && !drawLines)
      return;
    try {
      g.setStroke(stroke);
      paintShapes(g, paintFills, drawLines);
    } catch (InterruptedException e) {
      throw e;
    } catch (Exception e) {
      log.warn("Can not paint shape layer " + resource + ' ' + ExceptionUtils.getMessage(e), e);
      Arrays.fill(shapes, null); //free resources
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
   * The index is flat across non-null tiles. The loop subtracts each tile's size until the index
   * falls inside one. With tile sizes 5 and 8, index 7 skips the first tile (7-5=2) and yields
   * shape 2 of the second. An index past the total is left too large for the last tile, and the
   * method returns null.
   */
  public String getSelectByMapItemLocationId(int index) {
    if (selectByMapItemLocationIdGenerator == null)
      return null;
    AttributedShapes attributedShapes = null;
    for (int i = 0; i < shapes.length; i++) {
      attributedShapes = shapes[i];
      if (attributedShapes != null) {
        if (index < attributedShapes.size())
          break;
        index -= attributedShapes.size();
      }
    }
    if (attributedShapes == null)
      return null;
    if (index >= attributedShapes.size())
      return null;
    if (index < 0)
      return null;
    if (index >= attributedShapes.size())
      return null;
    selectByMapItemLocationIdGenerator.setShapes(attributedShapes);
    return selectByMapItemLocationIdGenerator.getText(index);
  }

  public String getSelectByMapItemLocationId() {
    return selectByMapItemLocationId;
  }

  /**
   * Only read by setProperties, so it must be set before that call to take effect.
   */
  public void setSelectByMapItemLocationId(String selectByMapItemLocationId) {
    this.selectByMapItemLocationId = selectByMapItemLocationId;
  }

  public String getSelectByMapItemLocationRelationId() {
    return selectByMapItemLocationRelationId;
  }

  /**
   * A non-null relation id also turns on polygon selection; setting null leaves the flag
   * unchanged.
   */
  public void setSelectByMapItemLocationRelationId(String selectByMapItemLocationRelationId) {
    this.selectByMapItemLocationRelationId = selectByMapItemLocationRelationId;
    if (selectByMapItemLocationRelationId != null)
      useForPolygonSelection = true;
  }

  @Override
  public synchronized void paintIndexColors(Graphics2D g, int[] borderColors, int[] fillColors) throws Exception {
    if (shapes.length == 0)
      return;
    if (shapeType == null)
      return;
    if (!isVisibleScale())
      return;
    if (isLoadRequired() || isUpdateCacheRequired())
      return;

    shapePainter.resetColor();
    int k = 0;
    for (int i = 0; i < shapes.length; i++) {
      AttributedShapes attributedShapes = shapes[i];
      if (attributedShapes != null) {
        GeoMultiPoints shapes = attributedShapes.getShapes();
        if (borderColors != null && borderColors.length < k + shapes.size())
          return;
        if (shapeType == ShapeType.POLYGON) {
          if (fillColors != null) {
            shapePainter.paintShapes(g, this, shapes, shapeType, 0, null, 0, fillColors, k, null, 10, 2, 8);
          }
          if (borderColors != null)
            shapePainter.paintShapes(g, this, shapes, shapeType, 0, borderColors, 0, null, k, null, 10, 2, 8);
        } else {
          if (borderColors != null) {
            shapePainter.paintShapes(g, this, shapes, shapeType, 0, borderColors, 0, borderColors, k, null, 10, 2, 8);
          }
        }
        k += shapes.size();
      }
    }
  }

  @Override
  public int getIndexColorCount() throws Exception {
    if (shapes.length == 0)
      return 0;
    if (isLoadRequired() || isUpdateCacheRequired())
      return 0;
    int res = 0;
    for (int i = 0; i < shapes.length; i++) {
      AttributedShapes shapes = this.shapes[i];
      if (shapes != null)
        res += shapes.getShapes().size();
    }
    return res;
  }

  @Override
  public int getIndexColorsVersion() {
    return 0;
  }

  /**
   * Both bounds are inclusive, compared in the inverted units explained at setProperties.
   */
  private boolean isVisibleScale() {
    return minScale <= scale && scale <= maxScale;
  }

  @Override
  public boolean isLoadRequired() throws Exception {
    if (!isVisibleScale())
      return false;
    float minLat = this.minLat;
    float maxLat = this.maxLat;
    float minLon = this.minLon;
    float maxLon = this.maxLon;
    if (minLat != minLat || maxLat != maxLat || minLon != minLon || maxLon != maxLon)
       return false;

    int n = resource.getCachedTileCount();
    for (int i = 0; i < n; i++) {
      AttributedShapes shapes = resource.getLoadedShapes(i, minLat, maxLat, minLon, maxLon);
      if (shapes != null && shapeColorsCreationTime[i] != shapes.getModifiedTime())
        return true;
      this.shapes[i] = shapes;
      if (resource.isLoadRequired(i, minLat, maxLat, minLon, maxLon))
        return true;
    }
    return false;
  }

  @Override
  public void load() throws Exception {
    float minLat = this.minLat;
    float maxLat = this.maxLat;
    float minLon = this.minLon;
    float maxLon = this.maxLon;
    if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
      return;

    int tileCount = resource.getCachedTileCount();
    // Local alias of the field array, so the writes below update the layer's slots directly.
    AttributedShapes[] shapes = this.shapes;
    long startTime = System.nanoTime();
    for (int i = 0; i < tileCount; i++) {
      AttributedShapes newShapes = resource.load(i, minLat, maxLat, minLon, maxLon);
      if (newShapes == null) {
        if (!resource.isLoadRequired(i, minLat, maxLat, minLon, maxLon))
          shapes[i] = null;
      } else {
        newShapes.getShapes().calculateQuarterSizeResolutions();
        if (shapeColorsCreationTime[i] != newShapes.getModifiedTime()) {
          shapeColors[i] = parseClassBreakAttibuteValues(newShapes);
          shapeColorsCreationTime[i] = newShapes.getModifiedTime();
        }
        shapes[i] = newShapes;
        if (System.nanoTime() - startTime > 1000000000)
          return;
      }
    }
  }

  /**
   * Each bound is first reset to NaN, so if the accelerator throws part way through, the remaining
   * bounds stay NaN and load and isLoadRequired skip work. A shapePainter must be set; without one
   * the resulting exception lands in the catch, which frees tiles and hides the layer.
   */
  private synchronized void updateShapes() {
    try {
      ProjectionAccelerator accelerator = shapePainter.getProjectionAccelerator();
      minLat = Float.NaN;
      maxLat = Float.NaN;
      minLon = Float.NaN;
      maxLon = Float.NaN;
      minLat = accelerator.getVisibleMinLat();
      maxLat = accelerator.getVisibleMaxLat();
      minLon = accelerator.getVisibleMinLon();
      maxLon = accelerator.getVisibleMaxLon();

      // A change of shape type invalidates the cached legend icon.
      ShapeType newShapeType = resource.getShapeType();
      if (shapeType != newShapeType)
        icon = null;
      shapeType = newShapeType;

      if (shapeType == ShapeType.POINT && pointImage == null)
        initPointImage();
      // Lines never fill. For other types a line color equal to the fill color is dropped, so no
      // outline is drawn on top of the same color. Both changes persist for this instance.
      if (shapeType == ShapeType.LINE)
        fillColor = null;
      if (shapeType != ShapeType.LINE && fillColor != null && lineColor != null && fillColor.getRGB() == lineColor.getRGB())
        lineColor = null;

      // Only takes data the resource has already loaded for these bounds; fetching new data is
      // left to load.
      int n = resource.getCachedTileCount();
      for (int i = 0; i < n; i++)
        shapes[i] = resource.getLoadedShapes(i, minLat, maxLat, minLon, maxLon);
    } catch (Exception e) {
      Arrays.fill(shapes, null); //free resources
      setVisible(false);
      log.warn("Can not load shape layer " + resource + ' ' + ExceptionUtils.getMessage(e), e);
    }
  }

  /**
   * An RGB of 0 is treated as "do not draw this part". The uniform-color path is used when there
   * are no class breaks, or for non-line shapes when fills are not requested. Class-break colors
   * apply to fills of polygons and points and to strokes of lines. In the class-break path, tiles
   * without a color array, or whose array size differs from the tile size, are skipped.
   */
  private void paintShapes(Graphics2D g, boolean paintFills, boolean drawLines) throws InterruptedException {
    final int minPolygonPixelSize = 4;
    final int pixelTollerance = 0;
    int fillColor = paintFills && this.fillColor != null ? this.fillColor.getRGB() : 0;
    int lineColor = drawLines && this.lineColor != null ? this.lineColor.getRGB() : 0;

    // && binds tighter than ||, so this reads: no class breaks, or (not a line and no fills
    // requested).
    if (classBreaks == null || shapeType != ShapeType.LINE && !paintFills) {
      if (lineColor == 0 && fillColor == 0)
        return;
      shapePainter.resetColor();
      for (int i = 0; i < shapes.length; i++) {
        AttributedShapes shapes = this.shapes[i];
        if (shapes != null)
          shapePainter.paintShapes(g, this, shapes.getShapes(), shapeType, lineColor, fillColor, pointImage, minPolygonPixelSize, pixelTollerance);
      }
      return;
    }
    // Class-break colors replace the line colors for lines and the fill colors otherwise, so only
    // the matching flag matters here.
    boolean paint = shapeType == ShapeType.LINE ? drawLines : paintFills;
    if (!paint)
      return;

    shapePainter.resetColor();
    for (int i = 0; i < shapes.length; i++) {
      AttributedShapes shapes = this.shapes[i];
      if (shapes == null)
        continue;
      int[] shapeColors = this.shapeColors[i];
      if (shapeColors == null || shapeColors.length != shapes.size())
        continue;

      final int maxTollerance = 10;
      if (shapeType == ShapeType.LINE)
        shapePainter.paintShapes(g, this, shapes.getShapes(), shapeType, 0, shapeColors, fillColor, null, 0, pointImage, maxTollerance, minPolygonPixelSize, pixelTollerance);
      else
        shapePainter.paintShapes(g, this, shapes.getShapes(), shapeType, lineColor, null, 0, shapeColors, 0, pointImage, maxTollerance, minPolygonPixelSize, pixelTollerance);
      // Checked after each tile, so a long repaint can be cancelled between tiles.
      ThreadUtils.checkInterrupted();
    }
  }

  @Override
  public void paintShape(Graphics2D g, int index, Color lineColor, Color fillColor, BufferedImage pointImage) throws InterruptedException {
    GeoMultiPoint geoMultiPoint = getShape(index);
    if (geoMultiPoint == null)
      return;

    final int minPolygonPixelSize = 4;
    final int pixelTollerance = 0;
    int line = lineColor == null ? 0 : lineColor.getRGB();
    int fill = fillColor == null ? 0 : fillColor.getRGB();
    shapePainter.resetColor();
    shapePainter.paintShape(g, null, this, geoMultiPoint, shapeType, line, fill, pointImage, 10, minPolygonPixelSize, pixelTollerance);
  }

  /**
   * Resolves a flat index with the same tile walk as getSelectByMapItemLocationId and returns null
   * when the index is out of range.
   */
  public GeoMultiPoint getShape(int index) {
    AttributedShapes attributedShapes = null;
    for (int i = 0; i < shapes.length; i++) {
      attributedShapes = shapes[i];
      if (attributedShapes != null) {
        if (index < attributedShapes.size())
          break;
        index -= attributedShapes.size();
      }
    }
    if (attributedShapes == null)
      return null;
    if (index >= attributedShapes.size())
      return null;
    if (index < 0)
      return null;
    if (index >= attributedShapes.size())
      return null;
    return attributedShapes.getShapes().get(index);
  }

  /**
   * Work happens only when the projection scale actually changes. With scalesLineWidths
   * configured, the line width is interpolated over the scale/width pairs for the new scale, and
   * the stroke is rebuilt.
   */
  public synchronized void projectionChanged(ProjectionEvent ev) {
    Projection projection = ev.getProjection();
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
   * Uses butt caps and miter joins. A patterned line gets its dash array from linePattern built
   * from the dash, dot and gap lengths, with miter limit 10 and dash phase 0.
   */
  private void updateStroke() {
    if (linePattern == LinePattern.NONE)
      stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    else {
      float[] dashPattern = linePattern.getDashPattern(lineDashLength, lineDotLength, lineGapLength);
      stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashPattern, 0);
    }
  }

  @Override
  public void dispose() {
  }

  /**
   * With a point image file, the file is drawn into a translucent image of its own size. Otherwise
   * it draws a filled circle pointSize pixels wide. A missing fill color becomes red and is
   * assigned to the field, so the layer then has a fill. Calling pointColor.setRGB redraws the
   * circle in the existing point image and forwards the value to fillColor.
   */
  private void initPointImage() {
    assert shapeType == ShapeType.POINT;
    assert pointImage == null;
    if (pointImageFile != null) {
      Icon icon = new ImageIcon(pointImageFile.getPath());
      pointImage = createBufferedImage(icon.getIconWidth(), icon.getIconHeight());
      Graphics2D graphics = pointImage.createGraphics();
      try {
        graphics.setBackground(new Color(0, true));
        icon.paintIcon(this, graphics, 0, 0);
      } finally {
        graphics.dispose();
      }
      return;
    }

    pointImage = createBufferedImage(pointSize, pointSize);
    Graphics2D graphics = pointImage.createGraphics();
    try {
      graphics.setBackground(new Color(0, true));
      if (fillColor == null)
        fillColor = new EditableColor(Color.RED);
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
   * Uses the component's configuration, falling back to the default screen's when
   * getGraphicsConfiguration returns null (the component is not yet displayable). The image is
   * TRANSLUCENT so pixels outside the icon stay transparent.
   */
  private BufferedImage createBufferedImage(int width, int height) {
    GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
    if (graphicsConfiguration == null) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gs = ge.getDefaultScreenDevice();
      graphicsConfiguration = gs.getDefaultConfiguration();
    }
    return graphicsConfiguration.createCompatibleImage(width, height, BufferedImage.TRANSLUCENT);
  }

  /**
   * Produces one RGB per shape, or null when there are no class breaks, no attribute name, or the
   * tile lacks the attribute; paintShapes then skips that tile. A null value gets the
   * missing-value color. A parseable number maps through getValueColor, with no color giving 0.
   * Other text falls through to a lookup by class-break name, and an unknown name gives 0 with a
   * warning. Entries beyond the attribute array stay 0.
   */
  private int[] parseClassBreakAttibuteValues(AttributedShapes shapes) {
    if (classBreaks == null)
      return null;
    if (classBreakAttributeName == null)
      return null;
    int[] res = new int[shapes.getShapes().size()];
    String[] s = shapes.getAttributeTextValues(classBreakAttributeName);
    if (s == null) {
      log.warn("Can not find " + classBreakAttributeName + " attribute\n" + resource);
      return null;
    }
    for (int i = 0; i < s.length; i++) {
      String textValue = s[i];
      if (textValue == null)
        res[i] = classBreaks.getMissingValueColor().getRGB();
      else {
        char lastChar = textValue.length() == 0 ? '\0' : Character.toUpperCase(textValue.charAt(textValue.length() - 1));
        //values ending on F or D are looked up as class break names, not parsed as numbers
        if (lastChar != 'F' && lastChar != 'D')
          try {
            Color color = classBreaks.getValueColor(TextUtils.parseFloat(textValue));
            res[i] = color == null ? 0 : color.getRGB();
            continue;
          } catch (NumberFormatException e) {
            //ignore
          }
        int classBreakIndex = classBreaks.getClassBreakIndex(textValue);
        if (classBreakIndex == -1) {
          log.warn("Can not find class break for " + textValue + " in attribute " + classBreakAttributeName + '\n' + resource);
          res[i] = 0;
        } else
          res[i] = classBreaks.getRgbColor(classBreakIndex);
      }
    }
    return res;
  }

  @Override
  public String getToolTip(int shapeIndex) {
    if (toolTipGenerator == null)
      return null;
    AttributedShapes attributedShapes = null;
    for (int i = 0; i < shapes.length; i++) {
      attributedShapes = shapes[i];
      if (attributedShapes != null) {
        if (shapeIndex < attributedShapes.size())
          break;
        shapeIndex -= attributedShapes.size();
      }
    }
    if (attributedShapes == null)
      return null;
    if (shapeIndex >= attributedShapes.size())
      return null;
    if (shapeIndex < 0)
      return null;
    toolTipGenerator.setShapes(attributedShapes);
    String res = toolTipGenerator.getText(shapeIndex);
    if (res.trim().length() == 0)
      return getMarker();
    return res;
  }

  @Override
  public boolean isToolTipAvailable() {
    return toolTipGenerator != null;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    GeoDatumShapeLayer res = new GeoDatumShapeLayer(resource);
    res.setProperties(prefix, properties);
    res.setVisible(isVisible());
    return res;
  }

  public String getClassBreakAttributeName() {
    return classBreakAttributeName;
  }

  /**
   * The name is registered with the resource only in setProperties, so it must be set before that
   * call.
   */
  public void setClassBreakAttributeName(String classBreakAttributeName) {
    this.classBreakAttributeName = classBreakAttributeName;
  }

  @Override
  public ClassBreaks getClassBreaks() {
    return classBreaks;
  }

  /**
   * Colors are computed in load only for tiles whose modified time differs from the recorded one.
   */
  public void setClassBreaks(ClassBreaks classBreaks) {
    this.classBreaks = classBreaks;
  }

  @Override
  public void paint(Graphics g) {
    //do not paint directly
  }

  @Override
  public void paintImmediately(int x, int y, int w, int h) {
    //do not paint directly
  }

  /**
   * Selection mirrors visibility in both directions.
   */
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
    if (!iconDirty())
      return icon;
    if (shapeType == null)
      try {
        shapeType = resource.getShapeType();
      } catch (Exception e) {
        log.debug(e.getMessage(), e);
      }
    if (shapeType == null)
      shapeType = fillColor != null ? ShapeType.POLYGON : ShapeType.LINE;
    if (shapeType == ShapeType.POINT && pointImage == null)
      initPointImage();

    int width = 20;
    int height = 15;
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    try {
      Graphics2D g = image.createGraphics();
      try {
        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        g.clearRect(0, 0, width, height);

        int m = 0; //margin
        if (shapeType == ShapeType.POINT) {
          if (pointImage == null)
            initPointImage();
          int w = pointImage.getWidth();
          int h = pointImage.getHeight();
          g.drawImage(pointImage, (width - w) / 2, (height - h) / 2, this);
        } else if (shapeType == ShapeType.POLYGON) {
          g.setColor(fillColor);
          g.fillRect(0, 0, width - m, height - m);
          g.setColor(lineColor);
          g.setStroke(stroke);
          int w = m + (int)Math.ceil(lineWidth / 2);
          g.drawRect(0, 0, width - w, height - w);
        } else if (shapeType == ShapeType.LINE) {
          g.setColor(lineColor);
          g.setStroke(stroke);
          g.drawLine(0, height / 2, width - m, height / 2);
        }
      } finally {
        g.dispose();
      }
      // Records the colors used, so iconDirty can later detect an edit to fillColor or lineColor.
      icon = new ImageIcon(image, getMarker());
      if (fillColor != null)
        iconFillColor.setRGB(fillColor.getRGB());
      if (lineColor != null)
        iconLineColor.setRGB(lineColor.getRGB());
      return icon;
    } finally {
      image.flush();
    }
  }

  private boolean iconDirty() {
    if (icon == null)
      return true;
    if (fillColor != null && fillColor.getRGB() != iconFillColor.getRGB())
      return true;
    if (lineColor != null && lineColor.getRGB() != iconLineColor.getRGB())
      return true;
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

  public BufferedImage getPointImage() {
    return pointImage;
  }

  /**
   * A non-null image set here stops initPointImage from running on the next point paint.
   */
  public void setPointImage(BufferedImage pointImage) {
    this.pointImage = pointImage;
  }

  @Override
  public boolean isStatic() {
    return true;
  }

  @Override
  public boolean isUpdateCacheRequired() throws Exception {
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
    int n = resource.getTileCount();
    for (int i = 0; i < n; i++)
      if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon))
        return true;
    return false;
  }

  @Override
  public void updateCache() throws Exception {
    float minLat = this.minLat;
    float maxLat = this.maxLat;
    float minLon = this.minLon;
    float maxLon = this.maxLon;
    if (Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon))
       return;
    int n = resource.getTileCount();
    for (int i = 0; i < n; i++) {
      if (resource.isUpdateCacheRequired(i, minLat, maxLat, minLon, maxLon))
        try {
          resource.updateCache(i, minLat, maxLat, minLon, maxLon);
        } catch (Exception e) {
          log.error("Can not create cache for " + getName() + '\n' + e.getMessage(), e);
          setVisible(false);
          return;
        }
    }
  }

  @Override
  public void setVisible(boolean aFlag) {
    if (!aFlag && shapes != null)
      Arrays.fill(shapes, null); //free resources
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

  @Override
  public void paintLabels(Graphics2D g) {
    if (labelGenerator == null)
      return;

    g.setFont(labelFont);
    fontMetrics = g.getFontMetrics();
    SwingUtils.setDefaultTextRenderingHints(g);

    for (int i = 0; i < labelPaintedTiles.length; i++)
      if (labelPaintedTiles[i] != null)
        Arrays.fill(labelPaintedTiles[i], false);
    paintLabels(g, 0);

    int maxAttempts = Math.min(15, (fontMetrics.getHeight() + 1) / 2);
    for (int i = 1; i < maxAttempts; i++) {
      paintLabels(g, i);
      paintLabels(g, -i);
    }
  }

  /**
   * Each tile keeps its own flag buffer. It is replaced only when smaller than the tile, so a tile
   * that shrank keeps its longer buffer.
   */
  private void paintLabels(Graphics2D g, int yShift) {
    for (int i = 0; i < shapes.length; i++) {
      AttributedShapes shapes = this.shapes[i];
      if (shapes == null)
        continue;
      // Each tile has its own flag buffer, reused between passes; it only grows, to the largest
      // size seen for that tile.
      boolean[] labelPainted = labelPaintedTiles[i];
      if (labelPainted == null || labelPainted.length < shapes.size())
        labelPainted = labelPaintedTiles[i] = new boolean[shapes.size()];
      paintLabels(g, shapes, labelPainted, yShift);
    }
  }

  /**
   * Skips shapes already placed, shapes the accelerator reports as not visible, and null labels.
   * The anchor is the center of the shape's bounding box, projected into tempPoint.
   * LabelPaintUtils.paint returns whether the label was placed, and that flag is stored so later
   * shifted passes skip it.
   */
  private void paintLabels(Graphics2D g, AttributedShapes shapes, boolean[] labelPainted, int yShift) {
    labelGenerator.setShapes(shapes);
    ProjectionAccelerator projectionAccelerator = shapePainter.getProjectionAccelerator();
    for (int n = shapes.size(), j = 0; j < n; j++) {
      if (labelPainted[j])
        continue;
      GeoMultiPoint shape = shapes.getShapes().get(j);
      if (!projectionAccelerator.isShapeProberlyVisible(shape))
        continue;
      String label = labelGenerator.getText(j);
      if (label == null)
        continue;
      Rectangle2D extent = getFontMetrics(g, label);
      float lat = (float)(shape.getMinY() + shape.getMaxY()) / 2;
      float lon = (float)(shape.getMinX() + shape.getMaxX()) / 2;
      projectionAccelerator.forward(lat, lon, tempPoint);
      labelPainted[j] = LabelPaintUtils.paint(g, tempPoint.x, tempPoint.y, yShift, pointSize, declutterer, fontMetrics, label, (int)extent.getWidth(), (int)extent.getHeight(), Color.BLACK);
    }
  }

  /**
   * Caches string bounds per text. It needs fontMetrics set by paintLabels first, and the cache is
   * cleared completely once it holds more than 10000 entries.
   */
  private Rectangle2D getFontMetrics(Graphics g, String text) {
    Rectangle2D res = fontMetricsCache.get(text);
    if (res != null)
      return res;
    if (fontMetricsCache.size() > 10000)
      fontMetricsCache.clear();
    res = fontMetrics.getStringBounds(text, g);
    fontMetricsCache.put(text, res);
    return res;
  }

  @Override
  public int getTransparency() {
    if (classBreaks != null)
      if (classBreaks.getTransparency() == Transparency.TRANSLUCENT)
        return Transparency.TRANSLUCENT;
    if (fillColor != null)
      if (ColorUtils.getTransparency(fillColor) == Transparency.TRANSLUCENT)
        return Transparency.TRANSLUCENT;
    if (lineColor != null)
      if (ColorUtils.getTransparency(lineColor) == Transparency.TRANSLUCENT)
        return Transparency.TRANSLUCENT;
    return Transparency.BITMASK;
  }

  public ShapeType getShapeType() {
    return shapeType;
  }
}
