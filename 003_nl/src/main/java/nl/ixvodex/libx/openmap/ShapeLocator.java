/*
 * Finds which layer and shape lie under a window point by having a background thread repaint every
 * visible index-color layer into a half-scale offscreen image, in which each shape's border and
 * fill carry their own unique RGB value. setLayers and updateDimension set up the layers and the
 * image size, restart lets the thread render, and the thread renders again whenever markDirty is
 * called or a layer's index-color version changes. Query methods on the event dispatch thread read
 * the pixel array and turn a color back into a layer and a shape index. The busy, dirty and
 * interrupted flags, together with the object's monitor, keep queries away from a half-painted
 * image.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.SwingUtilities;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;

public class ShapeLocator {
  /**
   * Distance between a shape's border index color and its fill index color, so one array value can
   * encode both and fills compare greater than or equal to this value.
   */
  private static final int FILL_INDEX_COLOR_OFFSET = 0x7FFFFF;

  private BufferedImage image = null;
  /**
   * Backing int array of image, so writes by the painter show up here directly; a white background
   * reads as -1.
   */
  private int[] pixels = null;

  private boolean dirty = false;
  private boolean optionalToolTipsVisible = false;
  private boolean polygonSelectionMode = false;

  // Window dimensions
  private int height = 0;
  private int width = 0;

  // Scaling
  private static final float SCALE = 0.5f;
  private int scaledHeight = 0;
  private int scaledWidth = 0;

  // Layers
  private Layer[] layers = null;
  /**
   * First index color given to each layer in the last render, or -1 when the layer was skipped;
   * non-skipped offsets grow with layer position.
   */
  private int[] layerIndexOffSets = null;

  // Color index
  private int[][] layerBorderIndexColors = null;
  private int[][] layerFillIndexColors = null;
  /**
   * Index-color version of each layer at the moment it was rendered; queries give up when the
   * layer's current version differs.
   */
  private int[] layerIndexVersions = null;

  // Thread
  private volatile boolean busy = false;
  private volatile boolean terminating = false;
  /**
   * Starts true, so the thread idles until restart is called.
   */
  private volatile boolean interrupted = true;
  private volatile boolean startSoon = false;
  /**
   * Keeps restart from queueing restartRunnable more than once before it has run on the event
   * dispatch thread.
   */
  private volatile boolean restartRunnablePending = false;

  // Shape painter
  private ShapePainter shapePainter = null;

  // Thread
  private final Runnable restartRunnable = () -> {
    restartRunnablePending = false;
    // An interrupt between restart and this run clears startSoon, which cancels the start.
    if (!startSoon) return;
    interrupted = false;
    startSoon = false;
  };
  private final Thread thread = new Thread(this::runnable, "_ShapeLocator");

  private void runnable() {
    //noinspection InfiniteLoopStatement
    while (true) {
      try {
        if (terminating) break;

        if (!interrupted) checkVersions();
        // Polls every 100 ms while there is nothing to do; the checks are repeated inside the lock
        // because interruptAndWait may have run meanwhile.
        if (!dirty || interrupted) ThreadUtils.sleep(100);
        if (!dirty || interrupted) continue;

        // Holding the monitor for the whole pass is what lets interruptAndWait block until the
        // pass ends.
        synchronized (this) {
          if (!dirty || interrupted) continue;
          busy = true;
          try {
            shapePainter.setColorIndexDonutImageScale(SCALE);
            shapePainter.setPaintingColorIndices(true);
            updateImage();

          } finally {
            shapePainter.setPaintingColorIndices(false);
            busy = false;
          }
          // Only reached when updateImage returns normally; an Interruption leaves dirty set, so
          // the pass is redone after restart.
          dirty = false;
        }
      } catch (Interruption e) {
        if (terminating) break;
      }
    }
  }

  public ShapeLocator() {
    thread.setPriority(Thread.NORM_PRIORITY - 1);
    thread.start();
  }

  /**
   * Sets dirty when a layer's index-color version has moved on since it was painted; layers that
   * are hidden now and were skipped last time are ignored.
   */
  private void checkVersions() {
    assert Thread.currentThread() == thread;

    if (layers == null) {
      dirty = false;
      return;
    }
    if (dirty) return;

    for (int i = 0; i < layers.length; i++) {
      Layer layer = layers[i];
      if (!(layer instanceof IndexColorPainter)) continue;
      if (!layer.isVisible() && layerIndexOffSets[i] == -1) continue;
      IndexColorPainter indexColorPainter = (IndexColorPainter) layer;
      if (indexColorPainter.getIndexColorsVersion() != layerIndexVersions[i]) {
        dirty = true;
        return;
      }
    }
  }

  private void updateImage() {
    if (layers == null) return;

    // The image and pixels are replaced only when the scaled size has changed, so later passes
    // repaint into the same array.
    if (image == null || image.getWidth() != scaledWidth || image.getHeight() != scaledHeight) {
      if (image != null) image.flush();
      image = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
      DataBufferInt dataBufferInt = (DataBufferInt) image.getRaster().getDataBuffer();
      pixels = dataBufferInt.getData();
    }

    Graphics2D graphics = image.createGraphics();
    try {
      graphics.setBackground(new Color(0xFFFFFF));
      graphics.clearRect(0, 0, scaledWidth, scaledHeight);
      AffineTransform transform = graphics.getTransform();
      transform.scale(SCALE, SCALE);
      graphics.setTransform(transform);

      int indexColorOffset = 0;
      long checkInterruptedTime = Long.MIN_VALUE;
      for (int i = 0; i < layers.length; i++) {
        Layer layer = layers[i];
        // Skipped layers get offset -1 so that getLayerIndex passes over them.
        if (!layer.isVisible() || !(layer instanceof IndexColorPainter)) {
          layerIndexOffSets[i] = -1;
          continue;
        }
        layerIndexOffSets[i] = indexColorOffset;
        IndexColorPainter indexColorPainter = (IndexColorPainter) layer;
        int version = indexColorPainter.getIndexColorsVersion();
        try {
          int indexColorCount = indexColorPainter.getIndexColorCount();
          if (indexColorCount > 0) {
            checkIndexColors(i, indexColorOffset, indexColorCount);
            // A layer without OptionalToolTips is always eligible; one with it needs both its own
            // flag and optionalToolTipsVisible. Polygon selection mode overrides this with the
            // layer's own choice.
            boolean toolTipAvailable = !(layer instanceof OptionalToolTips) ||
                ((OptionalToolTips) layer).isToolTipAvailable() && optionalToolTipsVisible;
            boolean visible = polygonSelectionMode ? indexColorPainter.useForPolygonSelection() : toolTipAvailable;
            if (visible) indexColorPainter.paintIndexColors(graphics, layerBorderIndexColors[i], layerFillIndexColors[i]);
          }
          // Each layer reserves at least one index, so an empty layer still gets an offset
          // distinct from the next layer's; with counts 3, 0, 5 the offsets are 0, 3, 4.
          indexColorOffset += Math.max(indexColorCount, 1);
        } catch (Exception ignore) {
        }
        // The version is recorded even when painting threw, so the same failure does not mark the
        // image dirty again.
        layerIndexVersions[i] = version;
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
      }
    } finally {
      graphics.dispose();
    }
  }

  /**
   * Rebuilds a layer's cached color arrays only when their length or starting offset no longer
   * match; at offset 4 the shape with index 1 gets border 0xFF000005 and fill 0xFF800004, both
   * fully opaque.
   */
  private void checkIndexColors(int layerIndex, int indexColorOffset, int indexColorCount) {
    int[] borderIndexColors = layerBorderIndexColors[layerIndex];
    if (borderIndexColors == null ||
        borderIndexColors.length != indexColorCount ||
        borderIndexColors[0] != (indexColorOffset | 0xFF000000)) {

      borderIndexColors = new int[indexColorCount];
      int[] fillIndexColors = new int[indexColorCount];
      for (int j = 0; j < fillIndexColors.length; j++) {
        borderIndexColors[j] = (indexColorOffset + j) | 0xFF000000;
        fillIndexColors[j] = ((indexColorOffset + FILL_INDEX_COLOR_OFFSET + j) | 0xFF000000);
      }
      layerBorderIndexColors[layerIndex] = borderIndexColors;
      layerFillIndexColors[layerIndex] = fillIndexColors;
    }
  }

  /**
   * Stops any render first, so the thread never sees the new layer array paired with the old
   * per-layer arrays.
   */
  public void setLayers(Layer[] layers) {
    interruptAndWait();
    dirty = true;
    this.layers = layers;
    layerIndexOffSets = new int[layers.length];
    layerBorderIndexColors = new int[layers.length][];
    layerFillIndexColors = new int[layers.length][];
    layerIndexVersions = new int[layers.length];
  }

  /**
   * Paints the shape under (x, y) through its layer, provided the image is current and the layer's
   * version still matches the one that was rendered.
   */
  public void paintShape(Graphics2D g, int x, int y, Color lineColor, Color fillColor) {
    if (busy) throw new IllegalStateException("First call interruptAndWait");
    if (dirty) return;

    assert ThreadUtils.isEventDispatchThread();
    int indexColor = getIndexColor(x, y);
    if (indexColor == -1) return;

    int layerIndex = getLayerIndex(indexColor);
    Layer layer = layers[layerIndex];
    if (!(layer instanceof IndexColorPainter)) return;

    IndexColorPainter indexColorPainter = (IndexColorPainter) layer;
    if (indexColorPainter.getIndexColorsVersion() != layerIndexVersions[layerIndex]) return;
    if (!(layer instanceof IndexShapePainter)) return;

    IndexShapePainter indexShapePainter = (IndexShapePainter) layer;
    int shapeIndex = indexColor - layerIndexOffSets[layerIndex];
    try {
      assert !busy;
      indexShapePainter.paintShape(g, shapeIndex, lineColor, fillColor, null);
    } catch (Exception e) {
      assert !busy;
    }
  }

  /**
   * Returns null unless the layer under the point both paints shapes and generates tooltips and
   * its version matches the rendered one.
   */
  public String getToolTip(int x, int y) {
    if (dirty) return null;
    int indexColor = getIndexColor(x, y);
    if (indexColor == -1) return null;

    int layerIndex = getLayerIndex(indexColor);
    Layer layer = layers[layerIndex];
    if (!(layer instanceof IndexToolTipGenerator)) return null;

    IndexToolTipGenerator indexToolTipGenerator = (IndexToolTipGenerator) layer;
    if (!(layer instanceof IndexShapePainter)) return null;

    IndexColorPainter indexColorPainter = (IndexColorPainter) layer;
    if (layerIndexVersions[layerIndex] != indexColorPainter.getIndexColorsVersion()) return null;

    int shapeIndex = indexColor - layerIndexOffSets[layerIndex];
    try {
      if (shapeIndex > indexColorPainter.getIndexColorCount()) return null;
    } catch (Exception e) {
      return null;
    }
    return indexToolTipGenerator.getToolTip(shapeIndex);
  }

  /**
   * Returns -1 when the point belongs to some other layer, so callers only get indices of the
   * layer they asked about.
   */
  public int getShapeIndex(IndexColorPainter layer, int x, int y) {
    int indexColor = getIndexColor(x, y);
    if (indexColor == -1) return -1;
    int layerIndex = ObjectArrayUtils.indexOfReference(layers, layer);
    if (layerIndex != getLayerIndex(indexColor)) return -1;
    if (layerIndexVersions[layerIndex] != layer.getIndexColorsVersion()) return -1;
    return indexColor - layerIndexOffSets[layerIndex];
  }

  /**
   * Turns a window point into an index color: a border value stays as it is and a fill value is
   * shifted down into the same index range, with -1 meaning nothing was found.
   */
  public int getIndexColor(int x, int y) {
    assert ThreadUtils.isEventDispatchThread();
    if (dirty) return -1;
    if (busy) return -1;
    if (x < 0) return -1;
    if (y < 0) return -1;
    if (x >= width) return -1;
    if (y >= height) return -1;
    // Rounds to the nearest scaled pixel; scaledWidth has one spare column, so for width 101 the
    // point x=100 maps to 50, which is inside the 51 columns.
    int xx = (int) (x * SCALE + 0.5f);
    int yy = (int) (y * SCALE + 0.5f);

    int res;
    int rgb = pixels[xx + scaledWidth * yy];
    // On the background, the closest painted pixel within a 30 by 30 window stands in for it.
    if (rgb == -1) { // background
      res = getClosestIndexColor(x, y, 30, 30, -1);
      if (res == -1) return -1;
    } else {
      res = rgb & 0x00FFFFFF;
    }
    // Border colors win over fills and are returned directly.
    if (res < FILL_INDEX_COLOR_OFFSET) return res;

    int neighbourIndexColor = getClosestIndexColor(x, y, 30, 30, res);
    // Outside polygon selection mode, a fill only counts when some other color lies close by.
    if (neighbourIndexColor == -1 && !polygonSelectionMode) return -1;

    int layerIndex = getLayerIndex(res);
    int neighbourColorLayerIndex = getLayerIndex(
        neighbourIndexColor);
    // A nearby border belonging to a different layer takes priority over the fill underneath.
    if (neighbourIndexColor != -1 &&
        layerIndex != neighbourColorLayerIndex && neighbourIndexColor < FILL_INDEX_COLOR_OFFSET)
      return neighbourIndexColor;

    return res - FILL_INDEX_COLOR_OFFSET;
  }

  /**
   * Scans a square of the scaled image around the point, skipping background and the excluded
   * color, and keeps the first pixel with the smallest squared distance. A 30-pixel window becomes
   * 15 scaled pixels, so offsets run from -7 to 6.
   */
  private int getClosestIndexColor(int x, int y, int width, int height, int exclusionIndexColor) {
    int w = (int) (width * SCALE + 0.9f);
    int h = (int) (height * SCALE + 0.9f);
    x = (int) (x * SCALE + 0.5f);
    y = (int) (y * SCALE + 0.5f);

    int minDistance = Integer.MAX_VALUE;
    int res = -1;
    for (int i = -w / 2; i < w / 2; i++) {
      int row = y + i;
      if (row < 0 || row >= scaledHeight) continue;

      for (int j = -h / 2; j < h / 2; j++) {
        int col = x + j;
        if (col < 0 || col >= scaledWidth) continue;

        int rgb = pixels[row * scaledWidth + col];
        if (rgb == -1) continue; // background

        int indexColor = rgb & 0x00FFFFFF;
        if (exclusionIndexColor == indexColor) continue;

        int newDistance = i * i + j * j;
        if (newDistance < minDistance) {
          res = indexColor;
          minDistance = newDistance;
        }
      }
    }
    return res;
  }

  public Layer getLayer(int x, int y) {
    int indexColor = getIndexColor(x, y);
    if (indexColor == -1) return null;
    Layer[] layers = this.layers;
    int layerIndex = getLayerIndex(indexColor);
    assert layerIndex != -1;
    return layers[layerIndex];
  }

  /**
   * Walks the offsets from the last layer down and returns the first layer whose offset is at most
   * the index; with offsets [0, -1, 3, 4], index 3 gives layer 2. Layer 0 is the fallback and its
   * offset is never checked.
   */
  public int getLayerIndex(int indexColor) {
    if (dirty) return -1;
    if (layers == null) return -1;
    if (layers.length == 0) return -1;
    if (indexColor >= FILL_INDEX_COLOR_OFFSET) indexColor -= FILL_INDEX_COLOR_OFFSET;

    for (int i = layerIndexOffSets.length - 1; i > 0; i--) {
      int offset = layerIndexOffSets[i];
      if (offset == -1) continue;
      if (indexColor >= offset) return i;
    }
    return 0;
  }

  /**
   * Does not mark the image dirty, so the new size takes effect on the next render.
   */
  public void updateDimension(int width, int height) {
    this.width = width;
    this.height = height;
    scaledWidth = (int) (SCALE * width) + 1;
    scaledHeight = (int) (SCALE * height) + 1;
  }

  /**
   * Unlike interruptAndWait, returns at once; a pass that is still running finishes in the
   * background.
   */
  public void interrupt() {
    assert Thread.currentThread() != thread;
    startSoon = false;
    if (interrupted) return;
    interrupted = true;
    if (busy) thread.interrupt();
  }

  /**
   * Interrupts the thread and then enters an empty synchronized block, which blocks until any
   * render holding the monitor has released it.
   */
  public void interruptAndWait() {
    assert Thread.currentThread() != thread;
    startSoon = false;
    if (interrupted && !busy) return;
    if (!interrupted) {
      thread.interrupt();
      interrupted = true;
    }
    //noinspection EmptySynchronizedStatement
    synchronized (this) {
    }
    assert !busy;
  }

  /**
   * Only the event dispatch thread actually clears interrupted, after the events already queued
   * there have run.
   */
  public void restart() {
    if (startSoon || !interrupted) throw new IllegalStateException("Already running");
    startSoon = true;
    if (restartRunnablePending) return;
    restartRunnablePending = true;
    SwingUtilities.invokeLater(restartRunnable);
  }

  public void markDirty() {
    dirty = true;
  }

  public boolean isOptionalToolTipsVisible() {
    return optionalToolTipsVisible;
  }

  public void setOptionalToolTipsVisible(boolean optionalToolTipsVisible) {
    this.optionalToolTipsVisible = optionalToolTipsVisible;
  }

  public boolean isPolygonSelectionMode() {
    return polygonSelectionMode;
  }

  public void setPolygonSelectionMode(boolean polygonSelectionMode) {
    this.polygonSelectionMode = polygonSelectionMode;
  }

  public ShapePainter getShapePainter() {
    return shapePainter;
  }

  public void setShapePainter(ShapePainter shapePainter) {
    this.shapePainter = shapePainter;
  }

  /**
   * The terminating flag makes the loop exit, including when an Interruption is caught mid-pass.
   */
  public void dispose() {
    terminating = true;
    ThreadUtils.stop(new Thread[]{thread});
    if (image != null) image.flush();
  }
}
