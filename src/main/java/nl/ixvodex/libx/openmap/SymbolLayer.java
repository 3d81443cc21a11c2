/*
 * Draws icon symbols at geographic positions on a map layer and tracks which of them are selected,
 * by key. addSymbol appends to three parallel lists (positions, rendered images, keys) that share
 * one index. Every draw, hit test and index-colour pass projects a position with the projection
 * stored by projectionChanged and centres the shape on it. Painting runs in three passes:
 * unselected symbols, XOR selection rectangles, then selected symbols on top. With two or more
 * selections, the rectangles are drawn into a cached off-screen image that is rebuilt only after
 * clear, addSelectionKey or projectionChanged marks it dirty.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.VolatileOrBufferedImage;

public class SymbolLayer extends Layer implements LayerPainter, SelectionLayer, XorLayer, IndexColorPainter, IndexShapePainter, IndexToolTipGenerator {
  private Projection projection = null;
  /**
   * Rendered icon images keyed by the Icon object, so equal icons share one image; the whole cache
   * is emptied once it holds more than 100 entries.
   */
  private Map<Icon, BufferedImage> iconToImageCache = new HashMap<Icon, BufferedImage>();
  /**
   * Entry i of geoPoints, images and keys describes one symbol, so the three lists are appended
   * and cleared together.
   */
  private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
  private List<BufferedImage> images = new ArrayList<BufferedImage>();
  private List<String> keys = new ArrayList<String>();
  /**
   * Selection is by key, so every symbol that shares a selected key is drawn as selected.
   */
  private Set<String> selectedKeys = new HashSet<String>();
  private VolatileOrBufferedImage multipleSelectionImage = new VolatileOrBufferedImage();
  /**
   * Incremented only by clear and returned by getIndexColorsVersion.
   */
  private int version = 0;
  private boolean selectionVisible = true;
  /**
   * Scratch point shared by drawing and hit testing to receive projected screen coordinates.
   */
  private Point tempPoint = new Point();
  private IndexToolTipGenerator indexToolTipGenerator = null;

  public SymbolLayer() {
    // The rectangles image is later drawn in XOR mode, so it must support XOR.
    multipleSelectionImage.setXorSupportRequired(true);
  }

  public IndexToolTipGenerator getIndexToolTipGenerator() {
    return indexToolTipGenerator;
  }

  public void setIndexToolTipGenerator(IndexToolTipGenerator indexToolTipGenerator) {
    this.indexToolTipGenerator = indexToolTipGenerator;
  }

  public Projection getProjection() {
    return projection;
  }

  public void clear() {
    geoPoints.clear();
    images.clear();
    keys.clear();
    selectedKeys.clear();
    multipleSelectionImage.markDirty();
    version++;
  }

  public void addSymbol(String key, Icon icon, GeoPoint geoPoint) {
    // Zero-sized icons are dropped before anything is appended, which keeps the three lists the
    // same length.
    if (icon.getIconWidth() == 0 || icon.getIconHeight() == 0)
      return;
    geoPoints.add(geoPoint);
    images.add(getIconImage(icon));
    keys.add(key);
  }

  public void addSelectionKey(String key) {
    selectedKeys.add(key);
    multipleSelectionImage.markDirty();
  }

  /**
   * Renders the icon once into a translucent image. It uses the component's graphics
   * configuration, or the default screen's when the component has none yet.
   */
  private BufferedImage getIconImage(Icon icon) {
    BufferedImage res = iconToImageCache.get(icon);
    if (res != null)
      return res;

    GraphicsConfiguration graphicsConfiguration = getGraphicsConfiguration();
    if (graphicsConfiguration == null) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gs = ge.getDefaultScreenDevice();
      graphicsConfiguration = gs.getDefaultConfiguration();
    }

    res = graphicsConfiguration.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight(), Transparency.TRANSLUCENT);
    Graphics2D graphics = res.createGraphics();
    graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
    icon.paintIcon(this, graphics, 0, 0);
    graphics.dispose();

    // Above 100 entries the cache is wiped before the new image is added, so it holds at most 101.
    if (iconToImageCache.size() > 100)
      iconToImageCache.clear();
    iconToImageCache.put(icon, res);
    return res;
  }

  public void projectionChanged(ProjectionEvent ev) {
    projection = ev.getProjection();
    // The cached rectangles depend on screen positions, so any new projection invalidates them.
    multipleSelectionImage.markDirty();
  }

  public String getKey(int index) {
    return keys.get(index);
  }

  /**
   * Returns the key of the nearest symbol within 10 pixels, or null if none is that close. The
   * scan runs from the last added symbol down, and the strict less-than keeps the first one found,
   * so on equal distances (say 4 and 4) the later-added symbol wins.
   */
  public String findClickedShapeKey(int x, int y) {
    String res = null;
    double minDistance = Double.POSITIVE_INFINITY;

    for (int i = geoPoints.size() - 1; i >= 0; i--) {
      GeoPoint geoPoint = geoPoints.get(i);
      projection.forward((float)geoPoint.getLatitude(), (float)geoPoint.getLongitude(), tempPoint);
      double distance = MathUtils.modules(x - tempPoint.x, y - tempPoint.y);
      if (distance > 10)
        continue;
      if (distance < minDistance) {
        minDistance = distance;
        res = keys.get(i);
      }
    }
    return res;
  }

  @Override
  public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
    // Nothing is drawn unless drawLines is true.
    if (!drawLines) return;
    drawUnselectedSymbols(g);
    drawSelectionRectangles(g);
    drawSelectedSymbols(g);
  }

  private void drawUnselectedSymbols(Graphics g) {
    for (int i = geoPoints.size() - 1; i >= 0; i--)
      if (!selectedKeys.contains(keys.get(i)))
        drawImage(g, i);
  }

  private void drawSelectedSymbols(Graphics g) {
    for (int i = geoPoints.size() - 1; i >= 0; i--) {
      if (selectedKeys.contains(keys.get(i)))
        drawImage(g, i);
    }
  }

  private void drawSelectionRectangles(Graphics2D g) {
    if (!selectionVisible) return;
    if (selectedKeys.isEmpty()) return;
    if (selectedKeys.size() == 1) {
      // The XOR mode is set on a copy of the graphics, and the copy is disposed, so the caller's
      // graphics keep their paint mode.
      Graphics2D xorGraphics = (Graphics2D)g.create();
      xorGraphics.setXORMode(Color.lightGray);
      drawSelectionRectangles(xorGraphics, Color.darkGray);
      xorGraphics.dispose();
      return;
    }

    Graphics2D xorGraphics = (Graphics2D)g.create();
    xorGraphics.setXORMode(Color.lightGray);
    // If the off-screen image loses its contents while being drawn, it is revalidated and drawn
    // again.
    do {
      validateMultipleSelectionImage(g.getDeviceConfiguration());
      xorGraphics.drawImage(multipleSelectionImage.getImage(), 0, 0, this);
    } while (multipleSelectionImage.contentsLost());
    xorGraphics.dispose();
  }

  private void validateMultipleSelectionImage(GraphicsConfiguration graphicsConfiguration) {
    // When validate reports false, the image is cleared to transparent and all selection
    // rectangles are redrawn at the projection's current size.
    boolean valid = multipleSelectionImage.validate(projection.getWidth(), projection.getHeight(), graphicsConfiguration);
    if (valid)
      return;

    Graphics2D imageGraphics = multipleSelectionImage.getGraphics();
    imageGraphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
    imageGraphics.clearRect(0, 0, multipleSelectionImage.getWidth(), multipleSelectionImage.getHeight());
    drawSelectionRectangles(imageGraphics, Color.darkGray);
  }

  private void drawSelectionRectangles(Graphics2D g, Color color) {
    g.setColor(color);
    for (int i = geoPoints.size() - 1; i >= 0; i--)
      if (selectedKeys.contains(keys.get(i)))
        drawSelectionRectangle(g, i);
  }

  private void drawSelectionRectangle(Graphics g, int i) {
    GeoPoint geoPoint = geoPoints.get(i);
    BufferedImage image = images.get(i);
    projection.forward((float)geoPoint.getLatitude(), (float)geoPoint.getLongitude(), tempPoint);
    // Each rectangle extends 3 px beyond the icon on every side; a 16x16 icon gives a 22x22
    // rectangle with its top-left corner at (x-11, y-11).
    int w = image.getWidth() + 6;
    int h = image.getHeight() + 6;
    g.fillRect(tempPoint.x - w / 2, tempPoint.y - h / 2, w, h);
  }

  private void drawImage(Graphics g, int i) {
    GeoPoint geoPoint = geoPoints.get(i);
    BufferedImage image = images.get(i);
    projection.forward((float)geoPoint.getLatitude(), (float)geoPoint.getLongitude(), tempPoint);
    int w = image.getWidth();
    int h = image.getHeight();
    // Integer division centres the image; for a 15-px-wide icon the left edge sits at x-7.
    g.drawImage(image, tempPoint.x - w / 2, tempPoint.y - h / 2, null);
  }

  public void paintImmediately(int x, int y, int w, int h) {

  }

  public void paint(Graphics g) {
  }

  /**
   * Fills a square half the icon's size at each symbol, in borderColors[i]. A 16x16 icon gives an
   * 8x8 square from (x-4, y-4). borderColors must have at least getIndexColorCount entries.
   */
  public void paintIndexColors(Graphics2D g, Color[] borderColors, Color[] fillColors) {
    Point point = new Point();

    for (int i = geoPoints.size() - 1; i >= 0; i--) {
      GeoPoint geoPoint = geoPoints.get(i);
      BufferedImage image = images.get(i);
      projection.forward((float)geoPoint.getLatitude(), (float)geoPoint.getLongitude(), point);
      g.setColor(borderColors[i]);
      int w = image.getWidth() / 2;
      int h = image.getHeight() / 2;
      g.fillRect(point.x - w/2, point.y - h/2, w, h);
      // Checked after each symbol, so an interrupted painting thread stops early and leaves its
      // interrupt flag set.
      if (Thread.currentThread().isInterrupted())
        break;
    }
  }

  public int getIndexColorCount() {
    return geoPoints.size();
  }

  public int getIndexColorsVersion() {
    return version;
  }

  public void paintShape(Graphics2D g, int index, Color lineColor, Color fillColor, BufferedImage pointImage) {
    GeoPoint geoPoint = geoPoints.get(index);
    BufferedImage image = images.get(index);
    g.setColor(fillColor);
    Point p = new Point();
    projection.forward((float)geoPoint.getLatitude(), (float)geoPoint.getLongitude(), p);
    int w = image.getWidth() + 6;
    int h = image.getHeight() + 6;
    // Fills an oval 6 px larger than the icon in both directions, centred on the symbol, in
    // fillColor.
    g.fillOval(p.x - w/2, p.y - h/2, w, h);
  }

  public String getToolTip(int index) {
    if (indexToolTipGenerator == null)
      return null;
    return indexToolTipGenerator.getToolTip(index);
  }

  public void setSelectionVisible(boolean selectionVisible) {
    this.selectionVisible = selectionVisible;
  }

  public boolean isXorSupportRequired() {
    // XOR is needed only when more than one key is selected, the same case in which the cached
    // rectangles image is drawn.
    return selectedKeys.size() > 1;
  }
}
