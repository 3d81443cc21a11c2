/*
 * Swing map panel built on OpenMap's BufferedMapBean that draws its child layers into an
 * off-screen ImageCache and copies that image to the screen. Runs of consecutive static layers
 * share cached images, which are rebuilt only when size, layer versions or the projection change.
 * In GUI mode, three background threads keep layer data loaded, keep caches updated and compute
 * slow tooltips, while Swing timers drive pan, zoom and selection-flash animations. Paint, threads
 * and timers coordinate through the needToRenderLayers flag, the volatile loading and caching
 * flags, the visibleLayers snapshot and repaintVersion. The constructor starts the load and cache
 * threads, init builds the projection and layers from properties, and every paint first refreshes
 * the visible-layer snapshot and then renders from it.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.NullMouseMode;
import com.bbn.openmap.gui.LayerHandler;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeConsumer;
import nl.ixvodex.util.VersionProvider;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.MouseDraggedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;

/**
 * The BufferedMapBean is the main application object in an embedded map
 * application. It manages the collection of Layers and is the ProjectionListener
 * for each layer. The MapBean itself is a JPanel and can added to any UI.
 * <p/>
 * Minor changes: added opacity support to the background.
 *
 */
public class BufferedMapBeanx extends BufferedMapBean implements Disposable {
  private static final Logger log = Logger.getLogger(BufferedMapBeanx.class);

  /**
   * Cursor used in NULL_MODE while polygon selection mode is on; hotspot at (16,16); it stays null
   * in a headless environment because creating a Toolkit cursor needs a display.
   */
  private static final Cursor SELECT_POLYGON_CURSOR =
      GraphicsEnvironment.isHeadless() ? null :
      Toolkit.getDefaultToolkit().createCustomCursor(
          Toolkit.getDefaultToolkit().createImage(MapBeanToolBar.class.getResource(
              "icons/select_polygon_cursor.gif")), new Point(16, 16), "select_polygon_cursor");
  /**
   * Length of one wheel-zoom animation, 0.5 s in nanoseconds; the remaining time divided by
   * layersPaintNanos gives the number of frames still to draw.
   */
  private static final long ZOOM_NANOS = (long) 500e6;
  /**
   * Length of one pan animation, 1 s in nanoseconds, used in the same way as ZOOM_NANOS.
   */
  private static final long PAN_NANOS = (long) 1e9;

  /**
   * Values accepted by setMode; updateMouseMode maps each one to a MouseDelegator mode id, and any
   * other value leaves the active mouse mode unchanged.
   */
  public static final int NULL_MODE = 0;
  public static final int ZOOM_IN_MODE = 1;
  public static final int ZOOM_OUT_MODE = 2;
  public static final int PAN_MODE = 3;
  public static final int RECTANGLE_SELECT_MODE = 4;
  public static final int LASSO_SELECT_MODE = 5;

  /**
   * Every constructed bean registers here, GUI or not, so repaintAll can reach it; dispose removes
   * it again.
   */
  private static final List<BufferedMapBeanx> INSTANCES = new ArrayList<BufferedMapBeanx>();

  private boolean disposed = false;
  /**
   * When false, the shape locator, mouse delegator, timers and background threads are never
   * created and stay null, the GUI-only public methods throw IllegalStateException, and paintLayer
   * caches and loads each layer synchronously.
   */
  private final boolean usedAsGUI;
  /**
   * When true, each layer is painted in two passes, fills first and lines second, so every line
   * lands above every fill; staticLayersImages then holds two slots per visible layer.
   */
  private boolean everyLineOnTop = false;

  private GeoDatum geoDatum = null;

  private static final int MAX_NR_PREVIOUS_ZOOM_EXTENDS = 100;
  /**
   * Ring buffer of past views; a slot holds an Integer index into zoomExtents for a named extent,
   * an OMRect for a free view, or null while unused.
   */
  private final Object[] zoomExtendsHistory = new Object[MAX_NR_PREVIOUS_ZOOM_EXTENDS];
  /**
   * Slot of the current view in the history ring; -1 means the history is empty and backward or
   * forward navigation does nothing.
   */
  private int zoomExtendHistoryIndex = -1;

  /**
   * Shared with every DecluttererConsumer layer; each render pass resizes it to the panel and
   * clears it before any layer paints.
   */
  private final Declutterer declutterer = new Declutterer();

  private final MouseDelegator mouseDelegator;

  /**
   * The three lists are parallel: the same index in ids, names and extents describes one named
   * extent, and index 0 is the default extent.
   */
  private List<String> zoomExtentIds = new ArrayList<String>();
  private List<String> zoomExtentNames = new ArrayList<String>();
  private List<OMRect> zoomExtents = new ArrayList<OMRect>();
  /**
   * Index of the named extent the view currently shows, or -1 once the view has been moved away
   * from any named extent.
   */
  private int currentZoomExtentIndex = -1;

  /**
   * Wheel rotations are clamped to plus or minus this value before being turned into a zoom
   * factor.
   */
  private static final int MAX_WHEEL_ROTATION = 10;

  /**
   * Target centre and scale of the running pan or zoom animation; a new wheel tick during a zoom
   * animation builds on destinationScale rather than on the current scale.
   */
  private LatLonPoint destinationCenter = null;
  private double destinationScale = 0;
  /**
   * Rectangle outlined on the map while zoomTo(OMRect) animates towards it; cleared when the pan
   * animation ends or is stopped.
   */
  private OMRect zoomToRectangle = null;
  private Polygon rectangleSelectionPolygon = null;
  private GeneralPath lassoSelectionGeneralPath = null;

  /**
   * Three-pixel stroke with 5-pixel dashes and gaps, used to outline the rectangle and lasso
   * selections.
   */
  final static BasicStroke dashedStroke = new BasicStroke(3.0f,
      BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER,
      10.0f, new float[]{5.0f}, 0.0f);


  /**
   * Start time of the running animation; startPanAnimation places it after the initial delay so
   * the delay does not eat into the animation time.
   */
  private long animationStartTimeNanos = 0;
  /**
   * repaintVersion seen by the last zoom step; a step is skipped until another paint has finished,
   * so the zoom never runs ahead of the drawing.
   */
  private int animationRepaintVersion = 0;
  /**
   * When false, the next pan timer tick jumps straight to destinationCenter instead of
   * interpolating.
   */
  private boolean doPanAnimation = false;
  private boolean flashSelectionAfterAnimation = false;

  private final Timer panAnimationTimer;
  private final Timer flashSelectionTimer;
  private final Timer zoomAnimationTimer;
  private final ShapeLocator shapeLocator;
  /**
   * Last pointer position used for the hover highlight; set only when no animation runs.
   */
  private int mouseX = -1;
  private int mouseY = -1;
  /**
   * Index colour of the shape under the pointer as reported by the shape locator; -1 means no
   * shape and switches the hover highlight off.
   */
  private int lastIndexColor = -1;
  /**
   * Time of the last history write; writes less than one second apart overwrite the same history
   * slot.
   */
  private long zoomExtendsHistoryModifiedTime = 0;
  /**
   * Repeating 100 ms timer started at the end of each paint and stopped at the start of the next,
   * so the shape locator is restarted only after a finished paint.
   */
  private final Timer restartShapeLocatorTimer;

  private boolean panMode = false;
  /**
   * Cleared while a selection flashes or a projection animates; pushed to SelectionLayer children
   * on each render.
   */
  private boolean selectionVisible = true;
  private long startFlashSelection = 0;

  /**
   * Snapshot of the visible layers, bottom first, rebuilt by checkVisibleLayers on every paint;
   * the background threads copy the reference into a local before use because the paint may
   * replace it.
   */
  private Layer[] visibleLayers = null;

  /**
   * Incremented after each completed render; volatile because it is read by timer code that
   * compares it with animationRepaintVersion.
   */
  private volatile int repaintVersion = 0;
  /**
   * The finished frame; it starts opaque and is replaced by a translucent cache once the
   * background colour has an alpha below 255.
   */
  private ImageCache image = new ImageCache(Transparency.OPAQUE);
  /**
   * Scratch image lent to TemporaryImageConsumer layers during their paint; its transparency
   * follows getTransparency.
   */
  private ImageCache temporaryImage = new ImageCache(Transparency.TRANSLUCENT);
  /**
   * One slot per visible layer (two per layer when everyLineOnTop), bottom first; consecutive
   * static layers share one ImageCache and non-static layers have a null slot.
   */
  private ImageCache[] staticLayersImages = ImageCache.EMPTY_ARRAY;
  /**
   * Layer versions recorded when the static slots were built; a differing current version makes
   * validateStaticLayersImage repaint that shared image.
   */
  private int[] staticLayersVersions = IntArrayUtils.EMPTY_ARRAY;
  /**
   * Time pushed to TimeConsumer layers on every render; Long.MAX_VALUE until setTime is called.
   */
  private long time = Long.MAX_VALUE;

  /**
   * Fires every 100 ms and does nothing while a flash, pan or zoom timer runs; once all are idle
   * it stops itself, so the shape locator restarts only once per paint.
   */
  private void restartShapeLocatorTimeActionListener(ActionEvent e) {
    assert usedAsGUI;
    if (flashSelectionTimer.isRunning()) return;
    if (panAnimationTimer.isRunning()) return;
    if (zoomAnimationTimer.isRunning()) return;
    restartShapeLocatorTimer.stop();
    shapeLocator.restart();
  }

  /**
   * Returned by createToolTip, so every tooltip of this panel is this one instance.
   */
  private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();

  private int mode = NULL_MODE;
  private ShapePainter shapePainter = null;
  private ProjectionAccelerator projectionAccelerator = null;

  /**
   * Cost of the last slow full layer render in nanoseconds, seeded at 100; animations divide their
   * remaining time by it, so a 50 ms render gives 500e6 / 50e6 + 1 = 11 zoom steps.
   */
  private long layersPaintNanos = 100;
  /**
   * Scale and centre at which layersPaintNanos was last measured; a render at the same view is not
   * timed again.
   */
  private double layersPaintScale = 0.0;
  private LatLonPoint layersPaintCenter = new LatLonPoint();

  /**
   * Last pointer position, written by the mouse listeners and read by the tooltip thread.
   */
  private Point mouseCursorPoint = null;
  /**
   * Set by getDefaultToolTipText to request one background lookup; the tooltip thread takes the
   * request with getAndSet(false), so repeated requests between two polls cost one lookup.
   */
  private final AtomicBoolean toolTipLoading = new AtomicBoolean(false);
  /**
   * Result of the last background lookup and the point it was computed for; volatile because the
   * tooltip thread writes them and the event thread reads them.
   */
  private volatile Point toolTipPoint = null;
  private volatile String toolTipText = null;

  private LatLonPoint mouseLatLon = null;

  /**
   * caching is true while a visible layer's cache is being updated; cachingMarkVisible records
   * whether the last rendered frame shows the CACHING tag, so a mismatch forces a new render.
   */
  private volatile boolean caching = false;
  private volatile boolean cachingMarkVisible = false;
  /**
   * While true, the load thread skips its one-second sleep and passes over the layers
   * continuously.
   */
  private volatile boolean loading = false;
  private boolean loadingTagVisible = false;
  private boolean labelsVisible = true;
  /**
   * Sticky flag passed to the image cache; set once any visible layer or the hover highlight draws
   * with XOR, and reset only by setProjection.
   */
  private boolean directXorRenderingUsed = false;

  /**
   * A ZoomLayer among the visible layers, used to snap scales in setExtent and in wheel zooming.
   */
  private ZoomLayer zoomLayer = null;
  private final Listeners<Layer> newLayerListeners = new Listeners<Layer>();
  private final Listeners<OMRect> newZoomExtentListeners = new Listeners<OMRect>();
  private final Listeners<BufferedMapBeanx> visibleLayersChangedListeners = new Listeners<BufferedMapBeanx>();

  /**
   * When set, paint keeps showing the last frame while any visible layer still needs loading or
   * caching, except during a zoom animation; fireProjectionChanged clears it.
   */
  private boolean repaintDisabledIfLoadOrCacheRequired = false;

  private boolean toolbarButtonToolTipVisible = false;
  private boolean toolbarButtonToolTipAvailable = false;

  /**
   * Started by the constructor in GUI mode; it runs loadRunnable until an interruption arrives
   * after dispose.
   */
  private final Thread loadThread = new Thread(this::loadRunnable, "_BufferMapBean load thread");

  /**
   * Idle, it sleeps one second and skips the pass while the panel is not showing; while loading is
   * on it only checks for interruption, passing the returned value into the next check, and loads
   * every visible layer. Loading turns off after a pass in which no layer needed a load. An
   * interruption, sent by paint when a load is needed or during dispose, turns loading on for an
   * immediate pass, or ends the thread once disposed is set.
   */
  private void loadRunnable() {
    assert usedAsGUI;

    for (long checkInterrupted = Long.MIN_VALUE;;) {
      try {
        if (loading) checkInterrupted = ThreadUtils.checkInterrupted(checkInterrupted);
        else {
          ThreadUtils.sleep(1000);
          if (!isShowing()) continue;
        }
        final Layer[] visibleLayers = this.visibleLayers;
        if (visibleLayers == null) continue;

        boolean loadRequiredForAnyLayer = false;
        for (int i = 0; i < visibleLayers.length; i++) {
          final Layer visibleLayer = visibleLayers[i];
          if (visibleLayer == null) continue;
          // loadLayer returns true only when the layer needed a load and the load completed, so a
          // failing or hidden layer cannot keep loading on.
          boolean loaded = loadLayer(visibleLayer);
          if (loaded) loadRequiredForAnyLayer = true;
        }
        if (!loadRequiredForAnyLayer) loading = false;
      } catch (Interruption e) {
        if (disposed) break;
        loading = true;
      }
    }
  }

  /**
   * Started by the constructor in GUI mode; it runs cacheRunnable until interrupted.
   */
  private final Thread cacheThread = new Thread(this::cacheRunnable, "_BufferMapBean cache thread");

  /**
   * Every 100 ms while the panel is showing, it reads the child list on the event thread and
   * updates layer caches top down, stopping at the first visible opaque static layer because
   * everything below it is hidden. Any interruption ends the thread.
   */
  private void cacheRunnable() {
    assert usedAsGUI;
    try {
      for (;;) {
        ThreadUtils.sleep(100);
        if (!isShowing()) continue;

        final List<Component> layers = new ArrayList<Component>();
        try {
          // invokeAndWait reads the child components on the event thread and blocks this thread
          // until the list is complete.
          EventQueue.invokeAndWait(() -> {
            for (int index = 0, componentCount = getComponentCount(); index < componentCount; index++)
              layers.add(getComponent(index));
          });
        } catch (InterruptedException e) {
          // Converted to Interruption so the outer catch ends the thread.
          throw new Interruption();
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e);
        }

        boolean successful = true;
        for (int i = 0, n = layers.size(); i < n; i++) {
          final Component layer = layers.get(i);
          // A hidden layer counts as successful even if it is not cached, so it can never hold the
          // CACHING tag on.
          successful &= cacheLayer(layer) || !layer.isVisible();
          if (layer.isVisible() && isOpaque(layer)) break;
        }
        //caching is true and everything is cached. Force repaint. Otherwise we may never repaint
        //if no layers with failing caching are visible.
        if (caching && successful) {
          caching = false;
          repaint();
          Thread.yield();
        }
      }
    } catch (Interruption e) {
    }
  }


  /**
   * Started lazily by checkVisibleLayers or setOptionalToolTipsVisible once a visible layer wants
   * tooltips computed in the background.
   */
  private final Thread toolTipThread = new Thread(this::toolTipRunnable, "_BufferMapBean tooltip thread");

  /**
   * Once per second, if a lookup was requested, it computes the background tooltip for the last
   * pointer position off the event thread, stores text and point, then replays a mouse-moved event
   * at that point on the event thread so the tooltip is queried again and getDefaultToolTipText
   * finds the stored text matching the point.
   */
  private void toolTipRunnable() {
    assert usedAsGUI;

    try {
      while (true) {
        ThreadUtils.sleep(1000);
        if (!toolTipLoading.getAndSet(false)) continue;

        // Local copy so the stored text, the stored point and the replayed event all refer to the
        // same position even if the pointer moves meanwhile.
        final Point mouseCursorPoint = this.mouseCursorPoint;
        if (mouseCursorPoint == null) continue;
        this.toolTipText = getBackgroundToolTip(mouseCursorPoint);
        this.toolTipPoint = mouseCursorPoint;

        EventQueue.invokeLater(() -> {
          final MouseEvent event = new MouseEvent(this, MouseEvent.MOUSE_MOVED,
              0, 0, mouseCursorPoint.x, mouseCursorPoint.y, 0, false, 0);
          processMouseMotionEvent(event);
        });
      }
    } catch (Interruption e) {
    }
  }

  /**
   * Asks only layers that opt into background tooltip queries, bottom layer first, and returns the
   * first non-null text. Returns null when toolbar button tooltips are available but hidden, or
   * before any visible-layer snapshot exists. Runs off the event thread because layer tooltip
   * queries may be slow.
   */
  private String getBackgroundToolTip(Point mouseCursorPoint) {
    assert !ThreadUtils.isEventDispatchThread();
    assert usedAsGUI;

    if (this.toolbarButtonToolTipAvailable && !this.toolbarButtonToolTipVisible) return null;

    final Layer[] visibleLayers = this.visibleLayers;
    if (visibleLayers == null) return null;

    final MouseEvent event = new MouseEvent(this, 0,
        0, 0, mouseCursorPoint.x, mouseCursorPoint.y, 0, false, 0);
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer visibleLayer = visibleLayers[i];
      // Optional tooltips are skipped while the shape locator has them switched off.
      if (visibleLayer instanceof OptionalToolTips && !this.shapeLocator.isOptionalToolTipsVisible()) continue;
      if (!(visibleLayer instanceof BackgroundToolTips) || !((BackgroundToolTips)visibleLayer).isQueryToolTipInBackground()) continue;
      final String res = visibleLayer.getToolTipText(event);
      if (res != null) return res;
    }
    return null;
  }

  /**
   * True when some visible layer wants background tooltip queries and is not an optional tooltip
   * layer that is currently switched off. As a side effect it sets zoomLayer to the last ZoomLayer
   * seen before it returns. Always false in non-GUI mode.
   */
  private boolean isTooltipThreadRequired() {
    if (!usedAsGUI) return false;
    final Layer[] visibleLayers = this.visibleLayers;
    if (visibleLayers == null) return false;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer layer = visibleLayers[i];
      if (layer instanceof ZoomLayer) this.zoomLayer = (ZoomLayer)layer;
      if (layer instanceof BackgroundToolTips && ((BackgroundToolTips)layer).isQueryToolTipInBackground()
          && (!(layer instanceof OptionalToolTips) || shapeLocator.isOptionalToolTipsVisible())) return true;
    }
    return false;
  }

  /**
   * GUI bean: shape locator, mouse modes, timers and background threads are all created.
   */
  public BufferedMapBeanx() {
    this(true);
  }

  /**
   * In non-GUI mode the constructor returns early with the GUI fields null; the bean is still
   * registered in INSTANCES first, so repaintAll reaches it.
   */
  public BufferedMapBeanx(boolean usedAsGUI) {
    this.usedAsGUI = usedAsGUI;

    INSTANCES.add(this);
    if (!usedAsGUI) {
      this.shapeLocator = null;
      this.mouseDelegator = null;
      this.restartShapeLocatorTimer = null;
      panAnimationTimer = null;
      flashSelectionTimer = null;
      zoomAnimationTimer = null;
      return;
    }

    this.shapeLocator = new ShapeLocator();
    // The delegator installs the default mouse modes first; setMode at the end of the constructor
    // adds this class's own modes.
    mouseDelegator = new MouseDelegator(this);
    mouseDelegator.setDefaultMouseModes();

    // Timers are created but not started; paint starts the shape-locator timer, and the other
    // three start only with an animation or flash.
    restartShapeLocatorTimer = new Timer(100, this::restartShapeLocatorTimeActionListener);
    restartShapeLocatorTimer.setRepeats(true);

    // Pan and zoom timers tick every 10 ms, but each tick advances by a step sized from the
    // measured render cost, not from the tick rate.
    panAnimationTimer = new Timer(10, panTimerListener);
    panAnimationTimer.setRepeats(true);

    flashSelectionTimer = new Timer(100, this::flashSelectionTimerActionListener);
    flashSelectionTimer.setRepeats(true);

    zoomAnimationTimer = new Timer(10, this::zoomAnimationTimerActionListener);
    zoomAnimationTimer.setRepeats(true);
    // Wheel zooms, drags stop animations, moves update the hover highlight, and button presses
    // handle the right-button pan.
    addMouseWheelListener(this::mouseWheelListener);
    addMouseMotionListener(new MouseDraggedAdapter(event -> mouseDraggedListener((MouseEvent)event)));
    addMouseMotionListener(new MouseMovedAdapter(event -> mouseMovedListener((MouseEvent)event)));
    addMouseListener(mouseListener);
    hyperlinkToolTip.setComponent(this);
    // Started only after every field is set, because both threads read the timers, flags and layer
    // snapshot.
    startBackgroundThreads();
    // Installs the mouse modes and activates the null mode.
    setMode(NULL_MODE);
  }

  /**
   * Priority 2 is below Thread.NORM_PRIORITY (5), so loading and caching yield to the event
   * thread; the tooltip thread is started elsewhere.
   */
  private void startBackgroundThreads() {
    loadThread.setPriority(2);
    cacheThread.setPriority(2);
    loadThread.start();
    cacheThread.start();
  }

  /**
   * Reads openmap.properties from the given directory, tolerating missing keys, and delegates to
   * init(Propertiesx, File).
   */
  public void init(File aDir) {
    final Propertiesx props = new Propertiesx(aDir + "/openmap.properties");
    props.setMissingAllowed(true);
    init(props, aDir);
  }

  /**
   * Builds the projection named by openmap.Projection (Mercator by default) from the scale,
   * latitude and longitude properties, then sets the background colour and installs all layers
   * built by a LayerHandler. The projection takes the panel's current width and height, which are
   * 0 before layout; setSize updates them later. Requires props to allow missing keys, since
   * optional keys are read.
   */
  public void init(Propertiesx props, File dir) {
    assert props.isMissingAllowed();
    // Rewrites %dir% placeholders with the directory's absolute path and BitMapLayer with
    // BitmapLayer, then trims values, before any property is read.
    props.replaceTag("%dir%", dir.getAbsolutePath());
    props.replaceTag("BitMapLayer", "BitmapLayer");
    props.trimValues();

    String projName = props.getProperty("openmap.Projection", "Mercator");
    double scale = TextUtils.parseDouble(props.getProperty("openmap.Scale"));
    double lat = TextUtils.parseDouble(props.getProperty("openmap.Latitude"));
    double lon = TextUtils.parseFloat(props.getProperty("openmap.Longitude"));
    LatLonPoint center = new LatLonPoint(lat, lon);

    final Projection p;
    // Names compare case-insensitively; each name builds the projection of its branch, CADRG
    // throws UnsupportedOperationException and an unknown name throws IllegalArgumentException.
    if (projName.equalsIgnoreCase("Mercator")) {
      p = new com.bbn.openmap.proj.Mercator(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("MercatorView")) {
      p = new com.bbn.openmap.proj.Mercator(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("Orthographic")) {
      p = new com.bbn.openmap.proj.Orthographic(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("OrthographicView")) {
      p = new com.bbn.openmap.proj.Mercator(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("LLXY")) {
      p = new com.bbn.openmap.proj.LLXYView(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("EPSG-4326")) {
      p = new com.bbn.openmap.proj.LLXYView(center, scale, getWidth(), getHeight());
    } else if (projName.equalsIgnoreCase("CADRG")) {
      throw new UnsupportedOperationException("CADRG not implemented");
    } else if (projName.equalsIgnoreCase("Gnomonic")) {
      p = new com.bbn.openmap.proj.Gnomonic(center, scale, getWidth(), getHeight());
    } else throw new IllegalArgumentException("unknown projection " + projName);
    // setProjection, setScale and setCenter each write history, but within one second they
    // overwrite the same slot, so init leaves one entry.
    setProjection(p);
    setScale(scale);
    setCenter(new LatLonPoint(lat, lon));

    String color = props.getProperty("openmap.BackgroundColor");
    // Only applied when the key is present; otherwise the projection keeps its default background
    // colour.
    if (color != null) projection.setBackgroundColor(com.bbn.openmap.util.ColorFactory.parseColor(color));

    // getLayers returns all configured layers and getMapLayers those to show at start; hiding all
    // first and then showing the map layers leaves every other layer hidden.
    final LayerHandler layerHandler = new LayerHandler("openmap", props);
    final Layer[] layers = layerHandler.getLayers();
    final Layer[] visibleLayers = layerHandler.getMapLayers();

    for (int i = 0; i < layers.length; i++) {
      layers[i].setVisible(false);
    }

    for (int i = 0; i < visibleLayers.length; i++) {
      Layer visibleLayer = visibleLayers[i];
      visibleLayer.setVisible(true);
    }

    // All layers are installed, visible or not, so they can be switched on later.
    this.setLayers(new LayerEvent(this, 402, layers));
  }

  public boolean isEveryLineOnTop() {
    return everyLineOnTop;
  }

  public void setEveryLineOnTop(boolean everyLineOnTop) {
    this.everyLineOnTop = everyLineOnTop;
  }

  /**
   * One marker per child in component order, top layer first; every child must be a Layer or the
   * cast throws ClassCastException.
   */
  public String[] getLayerMarkers() {
    String[] layerMarkers = new String[getComponentCount()];
    for (int i = 0; i < layerMarkers.length; i++) {
      Layer layerItem = (Layer) getComponent(i);
      layerMarkers[i] = layerItem.getMarker();
    }
    return layerMarkers;
  }

  /**
   * Case-insensitive match on the marker; layers without a marker are skipped, the first match in
   * component order wins, and null means no match.
   */
  public Layer getLayer(String aMarker) {
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      Layer layer = (Layer) getComponent(i);
      if (layer.getMarker() != null && layer.getMarker().equalsIgnoreCase(aMarker)) return layer;
    }
    return null;
  }

  /**
   * Matches the exact class only; a subclass of aClass does not match.
   */
  public Layer getLayer(Class aClass) {
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      Layer layer = (Layer) getComponent(i);
      if (layer.getClass().equals(aClass)) return layer;
    }
    return null;
  }

  /**
   * Delegates to the shape locator, so it needs GUI mode.
   */
  public Layer getLayer(final int mouseX, final int mouseY) {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    return shapeLocator.getLayer(mouseX, mouseY);
  }

  /**
   * Any explicit re-centre leaves the named extent, so the history entry written afterwards stores
   * the view as an OMRect.
   */
  public void setCenter(double lat, double lon) {
    currentZoomExtentIndex = -1;
    super.setCenter(lat, lon);
    addCurrentExtentToHistory();
  }

  public void setCenter(LatLonPoint newCenter) {
    currentZoomExtentIndex = -1;
    super.setCenter(newCenter);
    addCurrentExtentToHistory();
  }

  /**
   * Skips painting while the panel has no area, which also keeps the image caches from being sized
   * to zero.
   */
  public void paint(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    if (width <= 0 || height <= 0) return;
    paintComponent(g);
    paintBorder(g);
  }

  /**
   * Only children are painted; the background colour is drawn into the off-screen image by
   * paintChildrenInterruptible.
   */
  @Override
  protected void paintComponent(Graphics g) {
    paintChildren(g);
  }

  public void paintChildren(Graphics g) {
    paintChildrenInterruptible(g);
  }

  /**
   * Renders the whole map. It refreshes the visible-layer snapshot, then either reuses the last
   * frame or rebuilds it: background, layers, labels, hover highlight, selection outlines and a
   * status tag, copied to g and retried while the accelerated image loses its contents. The shape
   * locator is halted for the render and restarted by timer afterwards. Does nothing after
   * dispose.
   */
  public void paintChildrenInterruptible(Graphics g) {
    if (disposed) return;
    final GraphicsConfiguration graphicsConfiguration = g instanceof Graphics2D ? ((Graphics2D)g).getDeviceConfiguration() : null;
    checkVisibleLayers();
    detectDirectXorRenderingUsed();
    // The frame switches to a translucent cache once the background alpha drops below 255 and
    // never switches back.
    if (projection.getBackgroundColor().getAlpha() != 255 && image.getTransparency() != Transparency.TRANSLUCENT) image = new ImageCache(Transparency.TRANSLUCENT);
    // && binds tighter than ||: the last frame is reused either when repaint is held back for
    // pending loads and no zoom animation runs, or when nothing asked for a render and the CACHING
    // tag shown still matches the caching flag.
    if (repaintDisabledIfLoadOrCacheRequired && !zoomAnimationTimer.isRunning() && isLoadOrCacheRequired() || !needToRenderLayers && cachingMarkVisible == caching) {
      if (image.validate(getWidth(), getHeight(), graphicsConfiguration, directXorRenderingUsed)) {
        g.drawImage(image.getImage(), 0, 0, this);
        // A frame whose contents were lost falls through to a full render instead.
        if (!image.contentsLost()) return;
      }
    }
    needToRenderLayers = false;
    if (usedAsGUI) {
      // The shape locator is stopped and waited for so it does not read layers while they repaint;
      // the timer restarts it after the render.
      restartShapeLocatorTimer.stop();
      shapeLocator.interruptAndWait();
    }
    updateLayerProperties();
    final boolean loadOrCacheRequired = isLoadOrCacheRequired();
    // Wakes the load thread at once instead of leaving it in its one-second sleep.
    if (loadOrCacheRequired && !loading) loadThread.interrupt();

    // The render is repeated while the accelerated image reports lost contents; i reaches 100 on
    // the 101st pass, so at most 101 passes run.
    for (int i = 0; ;) {
      declutterer.validate(getWidth(), getHeight());
      declutterer.clear();
      image.validate(getWidth(), getHeight(), graphicsConfiguration, directXorRenderingUsed);

      final Graphics2D ig = image.createGraphics();
      try {
        // With a translucent background the old frame is cleared to transparent first, since
        // drawing over it would blend with the previous frame.
        if (projection.getBackgroundColor().getAlpha() != 255) {
          ig.setBackground(ColorUtils.TRANSPARENT_COLOR);
          ig.clearRect(0, 0, getWidth(), getHeight());
        }
        // An opaque bottom static image already contains the background colour, so it is not drawn
        // twice.
        final boolean firstLayerOpaque = staticLayersImages.length > 0 && staticLayersImages[0] != null && staticLayersImages[0].getTransparency() == Transparency.OPAQUE;
        if (!firstLayerOpaque) drawBackgroundColor(ig);
        paintLayers(ig);
        ig.setFont(SwingUtils.DEFAULT_FONT);
        // Labels, highlight and selection outlines are drawn after all layers so they lie on top.
        paintLabels(ig);
        paintHighlightHotspot(ig);
        paintZoomToRectangle( ig);
        paintRectangleSelectionRectangle(ig);
        paintlassoSelectionRectangle(ig);
        this.cachingMarkVisible = this.caching;
        // Only one tag shows: LOADING when forced by setLoadingTagVisible, otherwise DRAWING while
        // the load thread is busy, otherwise CACHING.
        if (loadingTagVisible) drawLRText(ig, "LOADING...");
        else if (loading) drawLRText(ig, "DRAWING...");
        else if (cachingMarkVisible) drawLRText(ig, "CACHING...");
        else {
          if (image.getAcceleratedImage() != null) {
            final String acceleratedImage = "ACCELERATED DISPLAY";
          }
        }
      } finally {
        ig.dispose();
      }
      // With a translucent background the target is first filled with the background colour and
      // the frame is drawn over it.
      if (projection.getBackgroundColor().getAlpha() != 255) {
        ((Graphics2D)g).setBackground(projection.getBackgroundColor());
        g.clearRect(0, 0, getWidth(), getHeight());
      }
      g.drawImage(this.image.getImage(), 0, 0, this);
      if (!image.contentsLost()) break;
      if (i++ >= 100) break;
    }
    // Counted only after a finished render, which lets the zoom animation take its next step.
    this.repaintVersion++;
    assert !disposed;
    if (usedAsGUI) restartShapeLocatorTimer.start();
  }

  /**
   * Draws text in the bottom-right corner on a filled box sized from its string bounds, with the
   * baseline placed the maximum descent above the box bottom.
   */
  private void drawLRText(Graphics2D g, String text) {
    final FontMetrics fontMetrics = g.getFontMetrics();
    final Rectangle2D bounds = fontMetrics.getStringBounds(text, g);
    final int width = (int) bounds.getWidth();
    final int height = (int) bounds.getHeight();
    final int x = getWidth() - width;
    final int y = getHeight() - height;
    g.setColor(PredefinedColor.TEXT_BACKGROUND.getColor());
    g.fillRect(x, y, width, height);
    g.setColor(PredefinedColor.TEXT.getColor());
    g.drawString(text, x, y + height - fontMetrics.getMaxDescent());
  }


  /**
   * Outlines the shape under the pointer with an 8-pixel round stroke in XOR mode. It draws only
   * when a shape is hovered and either polygon selection mode is on or that shape has a tooltip.
   * If the shape painter lost its donut image meanwhile, the frame is marked dirty so the next
   * paint redraws it.
   */
  private void paintHighlightHotspot(Graphics2D g)
  {
    if(!usedAsGUI) return;
    if (lastIndexColor == -1) return;
    if (!shapeLocator.isPolygonSelectionMode() && shapeLocator.getToolTip(mouseX, mouseY) == null) return;

    // Works on a copy so the XOR mode and wide stroke do not leak into the outlines drawn
    // afterwards.
    final Graphics2D xorGraphics = (Graphics2D) g.create();
    try {
      final BasicStroke stroke = new BasicStroke(8.f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.f, null, 0.f);
      xorGraphics.setStroke(stroke);
      xorGraphics.setXORMode(PredefinedColor.MAP_SELECTION_HIGHLIGHT_ALTERNATE.getColor());
      shapePainter.resetDonutImageContentsLostFlag();

      shapeLocator.paintShape(xorGraphics, mouseX, mouseY, PredefinedColor.MAP_SELECTION_HIGHLIGHT.getColor(), PredefinedColor.MAP_SELECTION_HIGHLIGHT.getColor());

      if (shapePainter.isDonutImageContentsLost()) image.markDirty();
    } finally {
      xorGraphics.dispose();
    }
  }

  /**
   * Returns the highest Transparency constant among the background colour and visible layers
   * implementing Transparency (OPAQUE 1, BITMASK 2, TRANSLUCENT 3); an opaque background plus one
   * translucent layer gives 3. Needs the visible-layer snapshot, so it runs after
   * checkVisibleLayers.
   */
  private int getTransparency() {
    int res = projection.getBackgroundColor().getTransparency();
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer visibleLayer = visibleLayers[i];
      if (visibleLayer instanceof Transparency) {
        final int transparency = ((Transparency)visibleLayer).getTransparency();
        if (transparency > res) res = transparency;
      }
    }
    return res;
  }

  /**
   * Paints all visible layers in one or two passes and, when the view has changed, times the
   * render. Only renders at a new scale or centre that take over 10 ms update layersPaintNanos, so
   * cheap repaints such as hover highlights do not shrink the animation cost estimate; an 80 ms
   * render gives later zooms 500 / 80 + 1 = 7 steps.
   */
  private void paintLayers(Graphics2D g) {
    final long startNanoTime = System.nanoTime();
    final int transparency = getTransparency();
    if (this.temporaryImage.getTransparency() != transparency) this.temporaryImage = new ImageCache(transparency);

    if (everyLineOnTop) {
      // The fill pass uses slots 0 to n-1 and the line pass n to 2n-1; the returned image lets the
      // line pass skip drawing an image the fill pass already drew.
      final ImageCache lastStaticLayersImage = paintLayers(g, true, false, null, 0);
      // A lost donut image has already marked the frame dirty, so the rest is abandoned.
      if (shapePainter.isDonutImageContentsLost()) return;
      paintLayers(g, false, true, lastStaticLayersImage, visibleLayers.length);
    } else paintLayers(g, true, true, null, 0);
    if (shapePainter.isDonutImageContentsLost()) return;
    double newScale = projection.getScale();
    final LatLonPoint newCenter = projection.getCenter();
    if (newScale != layersPaintScale || !newCenter.equals(layersPaintCenter)) {
      final long layersPaintNanos = System.nanoTime() - startNanoTime;
      if (layersPaintNanos > 10000000L) {

        this.layersPaintNanos = layersPaintNanos;
        this.layersPaintScale = newScale;
        this.layersPaintCenter = newCenter;
      }
    }
  }

  /**
   * Labels are painted after all layers, bottom layer first, and only when labelsVisible is on.
   */
  private void paintLabels(Graphics2D g) {
    if (!this.labelsVisible) return;
    final Layer[] visibleLayers = this.visibleLayers;
    final int n = visibleLayers.length;
    for (int i = 0; i < n; i++) {
      final Component component = visibleLayers[i];
      if (component instanceof LabelPainter) {
        final LabelPainter painter = (LabelPainter)component;
        painter.paintLabels(g);
      }
    }
  }

  /**
   * Walks the visible LayerPainter layers bottom to top, painting non-static layers directly and
   * drawing each shared static image once for its run of layers. Returns the last static image
   * drawn, or null after marking the frame dirty when any painter or image lost its contents.
   */
  private ImageCache paintLayers(Graphics2D g, boolean paintFills, boolean drawLines, ImageCache lastStaticLayersImage, int staticLayerOffset) {
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer component = visibleLayers[i];
      if (component instanceof LayerPainter) {
        ImageCache staticLayersImage = staticLayersImages[staticLayerOffset + i];
        if (staticLayersImage == null) {
          shapePainter.resetDonutImageContentsLostFlag();
          paintLayer(component, g, paintFills, drawLines);
          if (shapePainter.isDonutImageContentsLost()) {
            image.markDirty();
            return null;
          }
          if (component instanceof LayerVolatileImageContentsLost) {
            final LayerVolatileImageContentsLost layerContentsLost = (LayerVolatileImageContentsLost) component;
            if (layerContentsLost.isVolatileImageContentsLost()) {
              image.markDirty();
              return null;
            }
          }
          // Forgetting the last static image after a direct paint makes the next static image draw
          // even if it is the same object.
          lastStaticLayersImage = null;
        } else {
          // The same image as the previous layer means this run was already drawn.
          if (lastStaticLayersImage != staticLayersImage) {
            validateStaticLayersImage(staticLayersImage, g.getDeviceConfiguration(), paintFills, drawLines, staticLayerOffset);
            g.drawImage(staticLayersImage.getImage(), 0, 0, this);
            if (staticLayersImage.contentsLost()) {
              image.markDirty();
              return null;
            }
            lastStaticLayersImage = staticLayersImage;
          }
        }
      }
    }
    return lastStaticLayersImage;
  }

  /**
   * Keeps the static image when its size and configuration still match and no member layer's
   * version changed; otherwise repaints every layer sharing it. The opaque image is the bottom one
   * and gets the background colour; every other one is cleared to transparent.
   */
  private void validateStaticLayersImage(ImageCache staticLayersImage,
                                         GraphicsConfiguration graphicsConfiguration, boolean paintFills, boolean drawLines, final int staticLayerOffset) {
    boolean valid = staticLayersImage.validate(getWidth(), getHeight(), graphicsConfiguration);
    valid &= validateStaticLayerVersions(staticLayersImage, staticLayerOffset);
    if (valid) return;

    shapePainter.resetDonutImageContentsLostFlag();
    final boolean firstLayer = staticLayersImage.getTransparency() == Transparency.OPAQUE;
    final Graphics2D g = staticLayersImage.createGraphics();
    try {
      if (firstLayer) drawBackgroundColor(g);
      else {
        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
        g.clearRect(0, 0, getWidth(), getHeight());
      }
      final Layer[] visibleLayers = this.visibleLayers;
      for (int i = 0; i < visibleLayers.length; i++) {
        // Only layers whose slot points at this image belong to it.
        if (staticLayersImages[staticLayerOffset + i] != staticLayersImage) continue;
        final Layer component = visibleLayers[i];
        paintLayer(component, g, paintFills, drawLines);
        if (shapePainter.isDonutImageContentsLost()) {
          staticLayersImage.markDirty();
          return;
        }
      }
    } finally {
      g.dispose();
    }
  }

  /**
   * False as soon as any VersionProvider layer sharing this image reports a version different from
   * the one recorded when the slots were built.
   */
  private boolean validateStaticLayerVersions(ImageCache staticLayersImage, final int staticLayerOffset) {
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0; i < visibleLayers.length; i++) {
      if (staticLayersImages[staticLayerOffset + i] != staticLayersImage) continue;
      final Layer component = visibleLayers[i];
      if (component instanceof VersionProvider) {
        final VersionProvider versionProvider = (VersionProvider) component;
        if (staticLayersVersions[i] != versionProvider.getVersion()) return false;
      }
    }
    return true;
  }

  /**
   * Paints one visible layer, lending it the accelerated image or the temporary image only for the
   * duration of its paint. In non-GUI mode no background threads exist, so a paint with both flags
   * false precedes synchronous caching and loading before the real paint.
   */
  private void paintLayer(Component component, Graphics2D g, boolean paintFills, boolean drawLines) {
    if (!component.isVisible()) return;
    final XorRendering xorRendering = component instanceof XorRendering ? (XorRendering) component : null;
    if (xorRendering != null) xorRendering.setAcceleratedImage(image.getAcceleratedImage());

    final TemporaryImageConsumer temporaryImageConsumer = component instanceof TemporaryImageConsumer ? (TemporaryImageConsumer)component : null;
    if (temporaryImageConsumer != null && temporaryImageConsumer.isTemporaryImageRequired()) {
      this.temporaryImage.validate(getWidth(), getHeight(), getGraphicsConfiguration());
      temporaryImageConsumer.setTemporaryImage(this.temporaryImage);
    }
    final LayerPainter painter = (LayerPainter) component;
    if (!usedAsGUI) {
      painter.paint(g, false, false);
      cacheLayer(component);
      loadLayer(component);
    }
    painter.paint(g, paintFills, drawLines);
    if (xorRendering != null) xorRendering.setAcceleratedImage(null);
    if (temporaryImageConsumer != null && temporaryImageConsumer.isTemporaryImageRequired()) {
      // Lost temporary-image contents make the whole frame re-render on the next paint.
      if (temporaryImage.contentsLost()) image.markDirty();
      temporaryImageConsumer.setTemporaryImage(null);
    }
  }

  /**
   * True when nothing is left to cache: not a CachedLayer, already cached, or cached by this call;
   * false while the layer still needs caching. A failure logs the error and hides the layer, then
   * counts as done so it cannot block the caching flag.
   */
  private boolean cacheLayer(Component component) {
    if (!(component instanceof CachedLayer)) return true;
    final CachedLayer layer = (CachedLayer) component;
    try {
      if (!layer.isUpdateCacheRequired()) return true;
      // The first visible layer that needs caching turns the CACHING tag on and yields so the
      // event thread can show it.
      if (usedAsGUI && !caching && component.isVisible()) {
        caching = true;
        repaint();
        Thread.yield();
      }
      layer.updateCache();
      return !layer.isUpdateCacheRequired();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      component.setVisible(false);
      return true;
    }
  }

  /**
   * True only when a load was needed and load() was repeated until the layer needs no more;
   * hidden, non-loadable or failing layers give false. Interruption-type exceptions become
   * Interruption so the load thread can restart its pass or stop; any other failure logs and hides
   * the layer.
   */
  private boolean loadLayer(Component component) {
    if (!component.isVisible()) return false;
    if (!(component instanceof LoadableLayer)) return false;
    final LoadableLayer layer = (LoadableLayer) component;
    try {
      if (!layer.isLoadRequired()) return false;
      // The first load turns the DRAWING tag on and forces a fresh frame.
      if (usedAsGUI && !loading) {
        loading = true;
        markDirty();
        repaint();
        Thread.yield();
      }
      // After each load() call, partial results are shown at once; a static layer's data changed,
      // so the shared static images are marked dirty too.
      while (true) {
        layer.load();
        if (usedAsGUI) {
          if (component instanceof StaticLayer) markStaticLayersDirty();
          markDirty();
          repaint();
          Thread.yield();
        }
        if (!layer.isLoadRequired()) break;
      }
      return true;
    } catch (InterruptedIOException e) {
      throw new Interruption();
    } catch (ClosedByInterruptException e) {
      throw new Interruption();
    } catch (InterruptedException e) {
      throw new Interruption();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      component.setVisible(false);
      return false;
    }
  }

  /**
   * Pushes the bean's shape painter, time, selection visibility and declutterer to every visible
   * child before rendering; a child hidden now keeps its previous values.
   */
  private void updateLayerProperties() {
    for (int i = getComponentCount() - 1; i >= 0; i--) {
      final Component component = getComponent(i);
      if (!component.isVisible()) continue;

      if (component instanceof ShapePainterConsumer) {
        final ShapePainterConsumer shapeLayer = (ShapePainterConsumer)component;
        shapeLayer.setShapePainter(shapePainter);
      }
      if (component instanceof TimeConsumer) {
        final TimeConsumer shapeLayer = (TimeConsumer) component;
        shapeLayer.setTime(time);
      }
      if (component instanceof SelectionLayer) {
        final SelectionLayer selectionLayer = (SelectionLayer)component;
        selectionLayer.setSelectionVisible(selectionVisible);
      }
      if (component instanceof DecluttererConsumer) {
        final DecluttererConsumer consumer = (DecluttererConsumer) component;
        consumer.setDeclutterer(declutterer);
      }
    }
  }

  /**
   * Steps one slot back, wrapping from slot 0 to slot 99; an unused slot leaves the view
   * unchanged.
   */
  public void gotoPreviousProjectionBackward() {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    if (this.zoomExtendHistoryIndex == -1) return;
    moveToHistoryZoomExtent(zoomExtendHistoryIndex == 0 ? this.zoomExtendsHistory.length - 1 : zoomExtendHistoryIndex - 1);
  }

  /**
   * Steps one slot forward, wrapping from slot 99 to slot 0; an unused slot leaves the view
   * unchanged.
   */
  public void gotoPreviousProjectionForward() {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    if (zoomExtendHistoryIndex == -1) return;
    moveToHistoryZoomExtent(zoomExtendHistoryIndex == zoomExtendsHistory.length - 1 ? 0 : zoomExtendHistoryIndex + 1);
  }

  /**
   * An Integer slot restores that named extent and makes it current again; an OMRect slot restores
   * a free view. setExtent fires the projection change without going through setProjection, so
   * navigating does not write a new history entry.
   */
  private void moveToHistoryZoomExtent(int newZoomExtendHistoryIndex) {
    assert usedAsGUI;
    final Object zoomExtent = zoomExtendsHistory[newZoomExtendHistoryIndex];
    if (zoomExtent == null) return;
    this.zoomExtendHistoryIndex = newZoomExtendHistoryIndex;
    final OMRect rect;
    if (zoomExtent instanceof Integer) {
      final Integer i = (Integer) zoomExtent;
      rect = zoomExtents.get(i);
      this.currentZoomExtentIndex = i;
    } else {
      rect = (OMRect) zoomExtent;
      this.currentZoomExtentIndex = -1;
    }
    shapeLocator.interrupt();
    setExtent(rect, true);
  }

  /**
   * Makes the shape locator recompute shape positions, which needs GUI mode.
   */
  public void markShapeLocotionsDirty() {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    this.shapeLocator.markDirty();
    this.shapeLocator.interrupt();
  }

  /**
   * A new ProjectionAccelerator and ShapePainter are built only when the projection object changes
   * or none exists yet; animations call this with the same object every tick and keep the painter.
   * Every call leaves the named extent, writes history and resets the XOR flag.
   */
  public void setProjection(Projection projection) {
    if (projection == null) throw new IllegalArgumentException("projection == null");

    if (projection != this.projection || shapePainter == null) {
      projectionAccelerator = new ProjectionAccelerator(projection);
      shapePainter = new ShapePainter(projectionAccelerator);
      if (usedAsGUI) shapeLocator.setShapePainter(shapePainter);
    }

    this.currentZoomExtentIndex = -1;
    if (usedAsGUI) shapeLocator.interrupt();
    super.setProjection(projection);
    addCurrentExtentToHistory();
    directXorRenderingUsed = false;
  }

  /**
   * Each overlay setter forces a full render, since overlays are drawn into the cached frame.
   */
  public void setZoomRectangle(OMRect omRect) {
    zoomToRectangle = omRect;
    needToRenderLayers = true;
    repaint();
  }

  public Polygon getRectangleSelectionPolygon() {
    return rectangleSelectionPolygon;
  }

  public void setRectangleSelectionPolygon(Polygon rect) {
    this.rectangleSelectionPolygon = rect;
    needToRenderLayers = true;
    repaint();
  }

  public GeneralPath getLassoSelectionGeneralPath() {
    return lassoSelectionGeneralPath;
  }

  public void setLassoSelectionGeneralPath(GeneralPath lasso) {
    this.lassoSelectionGeneralPath = lasso;
    needToRenderLayers = true;
    repaint();
  }

  /**
   * Applies the rectangle to the projection only to read the resulting scale and centre, restores
   * the old values, then animates there while outlining the rectangle.
   */
  public void zoomTo(OMRect omRect) {
    double oldScale = projection.getScale();
    LatLonPoint oldCenter = projection.getCenter();
    zoomToRectangle = omRect;
    setExtent(omRect, false);
    double scale = projection.getScale();
    LatLonPoint center = projection.getCenter();
    projection.setScale(oldScale);
    projection.setCenter(oldCenter);
    animateToProjection(scale, center);
  }

  /**
   * Hides the selection, stops any flash and zoom animation, and sets the clamped target; a pan
   * animation already running simply takes over the new target.
   */
  public void animateToProjection(double scale, LatLonPoint center) {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    scale = fixScale(scale);
    shapeLocator.interrupt();
    selectionVisible = false;
    flashSelectionTimer.stop();

    zoomAnimationTimer.stop();
    destinationScale = scale;
    destinationCenter = center;

    if (panAnimationTimer.isRunning()) return;
    doPanAnimation = true;
    flashSelectionAfterAnimation = false;
    animationStartTimeNanos = System.nanoTime();
    panAnimationTimer.setInitialDelay(0);
    panAnimationTimer.start();
  }

  /**
   * The first write goes to slot 0; later writes advance one slot, wrapping after 99, only when
   * more than one second has passed since the previous write, otherwise they overwrite. Writes at
   * 0 s, 0.5 s and 2 s fill slot 0, overwrite slot 0, then fill slot 1. A named extent is stored
   * as its Integer index, any other view as an OMRect of its corners.
   */
  private void addCurrentExtentToHistory() {
    if (zoomExtendHistoryIndex == -1) zoomExtendHistoryIndex = 0;
    else if (System.currentTimeMillis() - zoomExtendsHistoryModifiedTime > 1000)
      zoomExtendHistoryIndex = zoomExtendHistoryIndex == zoomExtendsHistory.length - 1 ? 0 : zoomExtendHistoryIndex + 1;
    if (currentZoomExtentIndex == -1) zoomExtendsHistory[zoomExtendHistoryIndex] = getExtent();
    else zoomExtendsHistory[zoomExtendHistoryIndex] = currentZoomExtentIndex;
    zoomExtendsHistoryModifiedTime = System.currentTimeMillis();
  }

  /**
   * Projects the north-west and south-east corners to pixels and draws the rectangle between them.
   */
  protected void paintZoomToRectangle(Graphics2D g) {
    if (zoomToRectangle == null) return;
    final Point pt1 = projection.forward(zoomToRectangle.getNorthLat(), zoomToRectangle.getWestLon());
    final Point pt2 = projection.forward(zoomToRectangle.getSouthLat(), zoomToRectangle.getEastLon());
    g.setColor(PredefinedColor.SELECTION_BORDER.getColor());
    g.drawRect(pt1.x, pt1.y, pt2.x - pt1.x, pt2.y - pt1.y);
  }

  /**
   * The previous stroke is restored so later drawing keeps its own stroke.
   */
  protected void paintRectangleSelectionRectangle(Graphics2D g) {
    if (rectangleSelectionPolygon == null) return;
    g.setColor(PredefinedColor.SELECTION_BORDER.getColor());
    final Stroke old = g.getStroke();
    g.setStroke(dashedStroke);
    g.draw(rectangleSelectionPolygon);
    g.setStroke(old);
  }

  protected void paintlassoSelectionRectangle(Graphics2D g) {
    if (lassoSelectionGeneralPath == null) return;
    g.setColor(PredefinedColor.SELECTION_BORDER.getColor());
    final Stroke old = g.getStroke();
    g.setStroke(dashedStroke);
    g.draw(lassoSelectionGeneralPath);
    g.setStroke(old);
  }

  /**
   * Applies the rectangle and notifies projection listeners.
   */
  @SuppressWarnings("UnusedDeclaration")
  public void setExtent(OMRect rectangle) {
    setExtent(rectangle, true);
  }

  /**
   * Fits the projection to the rectangle, raises the scale to the minimum allowed for the panel
   * size, and passes it through the ZoomLayer with a step of 0 when one is visible.
   * checkVisibleLayers runs first so zoomLayer reflects the current layers.
   */
  private void setExtent(OMRect rectangle, boolean fireProjectionChanged) {
    OpenMapUtils.setExtent(projection, rectangle);
    double newScale = fixScale(projection.getScale());
    checkVisibleLayers();
    if (zoomLayer != null) newScale = zoomLayer.zoom(0, newScale);
    projection.setScale(newScale);
    if (fireProjectionChanged) fireProjectionChanged();
  }

  /**
   * Walks children top first and the stored snapshot from its top end, stopping at the first
   * opaque static layer as getVisibleLayers does; any mismatch or length difference means changed.
   * Stored [A, B] with children [B, A] both visible is unchanged, while a new visible layer on top
   * makes it changed.
   */
  private boolean areVisibleLayersChanged() {
    final Layer[] visibleLayers = this.visibleLayers;
    if (visibleLayers == null) return true;
    int j = visibleLayers.length - 1;
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layerItem = (Layer) getComponent(i);
      if (!layerItem.isVisible()) continue;
      if (j == -1) return true;
      if (visibleLayers[j--] != layerItem) return true;
      if (isOpaque(layerItem)) break;
    }
    return !(j == -1);
  }

  /**
   * Only static layers reporting OPAQUE hide what lies beneath them.
   */
  private static boolean isOpaque(Component layer) {
    if (!(layer instanceof StaticLayer)) return false;
    final StaticLayer staticLayer = (StaticLayer) layer;
    return staticLayer.getTransparency() == Transparency.OPAQUE;
  }

  public void markStaticLayersDirty() {
    for (ImageCache staticLayersImage : staticLayersImages) {
      if (staticLayersImage != null) staticLayersImage.markDirty();
    }
  }

  /**
   * Fires the change listeners, refreshes the snapshot, and rebuilds the static-image grouping
   * when the visible set changed or the slot count differs, for example after everyLineOnTop was
   * toggled. It also refinds the ZoomLayer and starts the tooltip thread once it is needed.
   */
  private void checkVisibleLayers() {
    final boolean areVisibleLayersChanged = areVisibleLayersChanged();
    if (areVisibleLayersChanged) visibleLayersChangedListeners.fire(this);

    this.visibleLayers = getVisibleLayers();
    final Layer[] visibleLayers = this.visibleLayers;
    final int count = everyLineOnTop ? 2 * visibleLayers.length : visibleLayers.length;

    if (!areVisibleLayersChanged && this.staticLayersImages.length == count) return;
    // The arrays are reallocated only on a size change; otherwise their slots are overwritten in
    // place.
    if (this.staticLayersImages.length != count) {
      this.staticLayersImages = new ImageCache[count];
      this.staticLayersVersions = new int[count];
    }
    this.needToRenderLayers = true;
    final ImageCache staticLayerImage = createStaticLayerImages(null, 0);
    if (everyLineOnTop) createStaticLayerImages(staticLayerImage, visibleLayers.length);
    // The shape locator receives all layers, visible or not.
    if (usedAsGUI) shapeLocator.setLayers(getLayers());

    zoomLayer = null;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer layer = visibleLayers[i];
      if (layer instanceof ZoomLayer) zoomLayer = (ZoomLayer)layer;
    }

    if (isTooltipThreadRequired() && !toolTipThread.isAlive()) toolTipThread.start();
  }

  /**
   * Gives runs of consecutive static layers one shared ImageCache and gives non-static layers
   * null, so layers [S1, S2, D, S3] get slots [img1, img1, null, img2]. Only a static bottom layer
   * of the first pass over a fully opaque background gets an OPAQUE image; other images are at
   * least BITMASK. Returns the image in the top slot, or null, so the second pass can continue
   * that run.
   */
  private ImageCache createStaticLayerImages(ImageCache staticLayerImage, int offset) {
    boolean first = offset == 0;
    int transparency = Math.max(Transparency.BITMASK, getTransparency());
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer layerItem = visibleLayers[i];
      final boolean staticLayer = layerItem instanceof StaticLayer && ((StaticLayer)layerItem).isStatic();
      if (staticLayer) {
        if (staticLayerImage == null) staticLayerImage = new ImageCache(first && projection.getBackgroundColor().getAlpha() == 255 ? Transparency.OPAQUE : transparency);
      } else staticLayerImage = null;
      staticLayersImages[offset + i] = staticLayerImage;
      // Layers without a VersionProvider record 0 and are never found stale by version.
      staticLayersVersions[offset + i] = layerItem instanceof VersionProvider ? ((VersionProvider) layerItem).getVersion() : 0;
      first = false;
    }
    return staticLayerImage;
  }

  /**
   * All children, visible or not, reversed so the bottom layer comes first.
   */
  public Layer[] getLayers() {
    List<Layer> res = new ArrayList<Layer>(getComponentCount());
    for (int i = getComponentCount() - 1; i >= 0; i--) {
      Layer layer = (Layer) getComponent(i);
      res.add(layer);
    }
    return res.toArray(new Layer[res.size()]);
  }

  /**
   * Visible children from the top down to and including the first opaque static layer, returned
   * bottom first.
   */
  public Layer[] getVisibleLayers() {
    List<Layer> res = new ArrayList<Layer>(getComponentCount());
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layer = (Layer) getComponent(i);
      if (!layer.isVisible()) continue;
      res.add(layer);
      if (isOpaque(layer)) break;
    }
    final Layer[] layers = res.toArray(new Layer[res.size()]);
    ObjectArrayUtils.reverse(layers);
    return layers;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Stores the mode and, in GUI mode, activates the matching mouse mode.
   */
  public void setMode(int mode) {
    this.mode = mode;
    if (usedAsGUI) updateMouseMode();
  }

  /**
   * Adds the pan, zoom-in, zoom-out, rectangle and lasso mouse modes on every call, then activates
   * the one whose id matches mode; in NULL_MODE with polygon selection on it also sets the polygon
   * cursor.
   */
  private void updateMouseMode() {
    assert usedAsGUI;
    mouseDelegator.addMouseMode(new PanMouseMode());
    mouseDelegator.addMouseMode(new ZoomMouseMode(true));
    mouseDelegator.addMouseMode(new ZoomMouseMode(false));
    mouseDelegator.addMouseMode(new RectangleSelectMouseMode());
    mouseDelegator.addMouseMode(new LassoSelectMouseMode());
    switch (mode) {
      case ZOOM_IN_MODE:
        mouseDelegator.setActiveMouseModeWithID("Zoomtrue");
        break;
      case ZOOM_OUT_MODE:
        mouseDelegator.setActiveMouseModeWithID("Zoomfalse");
        break;
      case PAN_MODE:
        mouseDelegator.setActiveMouseModeWithID("Pan");
        break;
      case RECTANGLE_SELECT_MODE:
        mouseDelegator.setActiveMouseModeWithID("RectangleSelect");
        break;
      case LASSO_SELECT_MODE:
        mouseDelegator.setActiveMouseModeWithID("LassoSelect");
        break;
      case NULL_MODE:
        mouseDelegator.setActiveMouseModeWithID(NullMouseMode.modeID);
        if (shapeLocator.isPolygonSelectionMode()) setCursor(SELECT_POLYGON_CURSOR);
        break;
      default:
        break;
    }
  }

  /**
   * Appends to the three parallel lists and notifies the listeners; duplicate ids are kept, and
   * getExtentIndex returns the first.
   */
  public void addZoomExtent(String id, String name, OMRect extent) {
    zoomExtentIds.add(id);
    zoomExtentNames.add(name);
    zoomExtents.add(extent);
    newZoomExtentListeners.fire(extent);
  }

  /**
   * The default is the first extent added; with none added nothing happens.
   */
  public void zoomToDefaultExtent() {
    if (zoomExtentIds.isEmpty()) return;
    zoomToExtent(0);
  }

  /**
   * Linear search by equals; -1 when no extent has that id.
   */
  public int getExtentIndex(String id) {
    for (int i = 0; i < zoomExtentIds.size(); i++) {
      if (zoomExtentIds.get(i).equals(id)) return i;
    }
    return -1;
  }

  /**
   * Does nothing when this extent is already current; history is written only in GUI mode.
   */
  public void zoomToExtent(int zoomExtentIndex) {
    if (currentZoomExtentIndex == zoomExtentIndex) return;
    currentZoomExtentIndex = zoomExtentIndex;
    OMRect rect = zoomExtents.get(zoomExtentIndex);
    if (usedAsGUI) shapeLocator.interrupt();
    setExtent(rect, true);
    if (usedAsGUI) addCurrentExtentToHistory();
  }

  public int getCurrentZoomExtendIndex() {
    return currentZoomExtentIndex;
  }

  public int getZoomExtentCount() {
    return zoomExtents.size();
  }

  public OMRect getZoomExtent(int index) {
    return zoomExtents.get(index);
  }

  /**
   * The default is index 0 and must exist.
   */
  public OMRect getDefaultZoomExtent() {
    if (zoomExtents.isEmpty()) throw new IllegalStateException("Default zoom extent not set.");
    return zoomExtents.get(0);
  }

  public String getZoomExtentName(int index) {
    return zoomExtentNames.get(index);
  }

  /**
   * The history is cleared as well, because its Integer slots index into the list being cleared.
   */
  public void removeAllZoomExtents() {
    zoomExtendHistoryIndex = -1;
    currentZoomExtentIndex = -1;
    Arrays.fill(zoomExtendsHistory, null);
    zoomExtents.clear();
    zoomExtentIds.clear();
    zoomExtentNames.clear();
  }

  public int getCurrentZoomExtentIndex() {
    return currentZoomExtentIndex;
  }

  /**
   * Builds a new OMRect from the upper-left and lower-right corners of the current projection.
   */
  public OMRect getExtent() {
    final Projection projection = super.getProjection();
    final LatLonPoint upperLeft = projection.getUpperLeft();
    final LatLonPoint lowerRight = projection.getLowerRight();
    return new OMRect(upperLeft.getLatitude(), upperLeft.getLongitude(), lowerRight.getLatitude(), lowerRight.getLongitude(), 1);
  }

  public GeoDatum getGeoDatum() {
    return geoDatum;
  }

  public void setGeoDatum(GeoDatum geoDatum) {
    this.geoDatum = geoDatum;
  }

  /**
   * Sets disposed first, so paint returns early and the load thread ends on its next Interruption,
   * then disposes layers, hands the three threads to ThreadUtils.stop with a 10000 limit, stops
   * the timers and shape locator, and clears all image caches.
   */
  public void dispose() {
    this.disposed = true;
    hyperlinkToolTip.dispose();
    INSTANCES.remove(this);
    disposeLayers();
    ThreadUtils.stop(10000, cacheThread, loadThread, toolTipThread);
    if (usedAsGUI) {
      panAnimationTimer.stop();
      flashSelectionTimer.stop();
      zoomAnimationTimer.stop();
      restartShapeLocatorTimer.stop();
      shapeLocator.dispose();
    }
    this.image.clear();
    for (int i = 0; i < staticLayersImages.length; i++) {
      final ImageCache image = staticLayersImages[i];
      if (image != null) image.clear();
    }
    if (shapePainter != null) shapePainter.dispose();
    setDoubleBuffered(false);
  }

  /**
   * Disposes each Disposable child but leaves it in the panel.
   */
  public void disposeLayers() {
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layer = (Layer) getComponent(i);
      if (layer instanceof Disposable) {
        final Disposable disposableLayer = (Disposable) layer;
        disposableLayer.dispose();
      }
    }
  }

  /**
   * Sticky: once set it stays true until setProjection resets it. It is set when a visible
   * XorRendering layer draws directly with XOR, or when the hover highlight will be drawn under
   * the same conditions as paintHighlightHotspot.
   */
  private void detectDirectXorRenderingUsed() {
    if (this.directXorRenderingUsed) return;
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0, n = visibleLayers.length; i < n; i++) {
      final Layer layer = visibleLayers[i];
      if (layer instanceof XorRendering) {
        XorRendering xorRendering = (XorRendering) layer;
        if (xorRendering.isDirectXorRenderingUsed()) {
          directXorRenderingUsed = true;
          return;
        }
      }
    }

    if(!usedAsGUI) return;
    if (lastIndexColor == -1) return;
    if (!shapeLocator.isPolygonSelectionMode() && shapeLocator.getToolTip(mouseX, mouseY) == null) return;
    directXorRenderingUsed = true;
  }

  /**
   * Layers are disposed before they are removed.
   */
  public void removeAll() {
    disposeLayers();
    super.removeAll();
  }

  /**
   * Stops flash and pan, shows the selection, and waits for the shape locator before computing a
   * new target scale. Without a ZoomLayer the factor is 1 + 2r/10, so r = 1 gives 1.2 and r = -3
   * gives 0.4; with one, the layer picks the scale from -r. The result is clamped to the
   * projection's scale range, and the point under the cursor becomes the zoom anchor.
   */
  private void mouseWheelListener(MouseWheelEvent e) {
    assert usedAsGUI;
    flashSelectionTimer.stop();
    panAnimationTimer.stop();
    selectionVisible = true;
    shapeLocator.interruptAndWait();
    int wheelRotation = e.getWheelRotation();
    if (wheelRotation > MAX_WHEEL_ROTATION) wheelRotation = MAX_WHEEL_ROTATION;
    if (wheelRotation < -MAX_WHEEL_ROTATION) wheelRotation = -MAX_WHEEL_ROTATION;
    // During a running zoom the new tick builds on the pending target, so quick wheel turns
    // accumulate.
    final double oldScale = zoomAnimationTimer.isRunning() ? destinationScale : projection.getScale();
    if (zoomLayer == null) {
      double factor = 1.0 + 2 * wheelRotation / (double) MAX_WHEEL_ROTATION;
      this.destinationScale = oldScale * factor;
    } else {
      this.destinationScale = zoomLayer.zoom(-wheelRotation, oldScale);
    }

    if (this.destinationScale > this.projection.getMaxScale()) this.destinationScale = this.projection.getMaxScale();
    if (this.destinationScale < this.projection.getMinScale()) this.destinationScale = this.projection.getMinScale();
    mouseCursorPoint = e.getPoint();
    mouseLatLon = projection.inverse(mouseCursorPoint);

    // A running zoom animation only takes the new target.
    if (zoomAnimationTimer.isRunning()) return;

    // Renders slower than about 100 ms jump directly: 120 ms gives 500 / 120 + 1 = 5 steps, under
    // 6, while 50 ms gives 11 and animates.
    final int steps = (int) (ZOOM_NANOS / layersPaintNanos) + 1;
    if (steps < 6) {
      zoomTo(this.destinationScale);
      return;
    }
    this.animationStartTimeNanos = System.nanoTime();
    this.zoomAnimationTimer.start();
  }

  /**
   * Any button press stops flashing and panning; a right-button press, or any press in pan mode,
   * remembers the mode and switches to pan, and a right-button release restores it. Leaving the
   * panel clears the hover highlight.
   */
  private final MouseListener mouseListener = new MouseAdapter() {
    int oldMode = NULL_MODE;

    @Override
    public void mouseExited(MouseEvent e) {
      assert usedAsGUI;
      if (-1 == lastIndexColor) return;
      lastIndexColor = -1;
      markDirty();
      repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      assert usedAsGUI;
      if (!SwingUtilities.isRightMouseButton(e)) return;
      setMode(oldMode);
      oldMode = NULL_MODE;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      assert usedAsGUI;
      stopFlashSelection();
      stopPanAnimation();
      // A left press outside pan mode only stops the animations.
      if (!SwingUtilities.isRightMouseButton(e) && mode != PAN_MODE) return;
      oldMode = mode;
      mode = PAN_MODE;
      updateMouseMode();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      mouseCursorPoint = e.getPoint();
    }
  };

  /**
   * Dragging stops flashing and panning so the user's drag wins over any animation.
   */
  private void mouseDraggedListener(MouseEvent e) {
    assert usedAsGUI;
    stopFlashSelection();
    stopPanAnimation();
  }

  /**
   * Always records the pointer for tooltips; outside animations it re-renders only when the shape
   * under the pointer changes, judged by its index colour.
   */
  private void mouseMovedListener(MouseEvent e) {
    assert usedAsGUI;
    mouseCursorPoint = e.getPoint();
    if (zoomAnimationTimer.isRunning() || panAnimationTimer.isRunning()) return;
    stopFlashSelection();
    mouseX = e.getX();
    mouseY = e.getY();

    final int newIndexColor = shapeLocator.getIndexColor(mouseX, mouseY);
    if (newIndexColor == lastIndexColor) return;
    lastIndexColor = newIndexColor;
    markDirty();
    repaint();
  }

  /**
   * Returns, in order, the shape locator's tooltip, the first tooltip of a layer answering
   * directly, then the background result. An exact point match returns the stored text; otherwise
   * a new lookup is requested, and the stored text is still returned within 5 pixels, else
   * "Loading...".
   */
  public String getDefaultToolTipText(MouseEvent event) {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    String res = shapeLocator.getToolTip(event.getX(), event.getY());
    if (res != null) return res;

    // The snapshot is refreshed because a tooltip can be asked for before the first paint.
    checkVisibleLayers();
    final Layer[] visibleLayers = this.visibleLayers;
    for (int i = 0; i < visibleLayers.length; i++) {
      final Layer visibleLayer = visibleLayers[i];
      if (visibleLayer instanceof OptionalToolTips && !this.shapeLocator.isOptionalToolTipsVisible()) continue;
      if (visibleLayer instanceof BackgroundToolTips && ((BackgroundToolTips)visibleLayer).isQueryToolTipInBackground()) continue;
      res = visibleLayer.getToolTipText(event);
      if (res != null) return res;
    }

    if (!isTooltipThreadRequired()) return null;

    final Point toolTipPoint = this.toolTipPoint;
    final Point mouseCursorPoint = this.mouseCursorPoint;
    if (toolTipPoint != null && mouseCursorPoint != null && toolTipPoint.equals(mouseCursorPoint)) return toolTipText;
    toolTipLoading.set(true);
    if (toolTipPoint != null && mouseCursorPoint != null && toolTipPoint.distance(mouseCursorPoint) < 5) return toolTipText;
    return "Loading...";
  }

  /**
   * Delegates to the shape locator, so it needs GUI mode.
   */
  public int getShapeIndex(IndexColorPainter layer, int x, int y)
  {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    return shapeLocator.getShapeIndex(layer, x, y);
  }

  /**
   * Gives the target a clone of the projection, the background, the datum and new lists of the
   * zoom extents, then adds clones of the Cloneable layers in component order; other layers and
   * the view history are not copied.
   */
  public void copyTo(BufferedMapBeanx map) {
    map.setProjection(getProjection().makeClone());
    map.setBackground(getBackground());
    map.geoDatum = this.geoDatum;
    map.zoomExtentIds = new ArrayList<String>(zoomExtentIds);
    map.zoomExtents = new ArrayList<OMRect>(zoomExtents);
    map.zoomExtentNames = new ArrayList<String>(zoomExtentNames);
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layer = (Layer) getComponent(i);
      if (layer instanceof Cloneable) {
        Layer clone = (Layer) ObjectUtils.clone(layer);
        map.add(clone);
      }
    }
  }

  /**
   * Forces the next paint to render all layers and interrupts the shape locator, whose results
   * would otherwise describe the old frame.
   */
  public void markDirty() {
    if (usedAsGUI) shapeLocator.interrupt();
    this.needToRenderLayers = true;
  }

  public boolean isRepaintDisabledIfLoadOrCacheRequired() {
    return repaintDisabledIfLoadOrCacheRequired;
  }

  /**
   * Repaints at once when a render is pending and nothing now holds it back.
   */
  public void setRepaintDisabledIfLoadOrCacheRequired(boolean repaintDisabledIfLoadOrCacheRequired) {
    this.repaintDisabledIfLoadOrCacheRequired = repaintDisabledIfLoadOrCacheRequired;
    if ((!repaintDisabledIfLoadOrCacheRequired || !isLoadOrCacheRequired()) && needToRenderLayers) repaint();
  }

  /**
   * Returns early until setProjection has created the accelerator. Clears the repaint hold so a
   * view change always shows, invalidates the accelerator, shape positions and every static image,
   * and updates the shape locator to the projection's size.
   */
  protected void fireProjectionChanged() {
    if (projectionAccelerator == null) return;
    this.repaintDisabledIfLoadOrCacheRequired = false;
    projectionAccelerator.markDirty();
    if (usedAsGUI) {
      shapeLocator.interrupt();
      shapeLocator.markDirty();
      shapeLocator.updateDimension(getProjection().getWidth(),
          getProjection().getHeight());
    }
    super.fireProjectionChanged();
    this.needToRenderLayers = true;
    markStaticLayersDirty();
    super.repaint();
  }

  /**
   * Overridden with an empty body so only setSize reacts to size changes.
   */
  public void componentResized(ComponentEvent e) {
  }

  /**
   * A named extent is re-fitted to the new size so it stays fully visible; listeners are notified
   * even when the size did not change.
   */
  public void setSize(int width, int height) {
    if (projection != null && (projection.getWidth() != width || projection.getHeight() != height)) {
      projection.setWidth(width);
      projection.setHeight(height);
      if (this.currentZoomExtentIndex != -1) setExtent(zoomExtents.get(currentZoomExtentIndex), false);
    }
    super.setSize(width, height);
    fireProjectionChanged();
  }

  @Override
  public JToolTip createToolTip() {
    return hyperlinkToolTip;
  }

  /**
   * Blank text counts as null; clearing while a tooltip is showing hides it soon rather than
   * passing null to the superclass.
   */
  @Override
  public void setToolTipText(String text) {
    text = TextUtils.trimToNull(text);
    if (text == null && hyperlinkToolTip.getTipText() != null) hyperlinkToolTip.hideToolTipSoon();
    else super.setToolTipText(text);
  }

  /**
   * Distinct groups of the LegendLayer children, bottom layer first, in first-seen order.
   */
  public LayerGroup[] getGroups() {
    final LinkedHashSet<LayerGroup> res = new LinkedHashSet<LayerGroup>();
    for (int i = getComponentCount() - 1; i >= 0; i--) {
      final Layer layer = (Layer) getComponent(i);
      if (layer instanceof LegendLayer) {
        LegendLayer legendLayer = (LegendLayer) layer;
        LayerGroup group = legendLayer.getGroup();
        if (group != null) res.add(group);
      }
    }
    return res.toArray(new LayerGroup[res.size()]);
  }

  public boolean isPanMode() {
    return panMode;
  }

  public void setPanMode(boolean panMode) {
    this.panMode = panMode;
  }

  /**
   * Pixel shift that brings coordinate i 50 pixels inside [0, max]: i = -30 gives -80, i = max +
   * 20 gives 70, and any i in range gives 0.
   */
  private static int getPanD(int i, int max) {
    if (i < 0) return i - 50;
    if (i > max) return -max + i + 50;
    return 0;
  }

  /**
   * Returns the current centre when the point is on screen, else the centre shifted so the point
   * lands 50 pixels inside the nearest edges.
   */
  private LatLonPoint getEnsureVisibleCenter(LatLonPoint point) {
    Point xyPoint = new Point();
    projection.forward(Math.toRadians(point.getLatitude()),
        Math.toRadians(point.getLongitude()), xyPoint, true);
    final int dx = getPanD(xyPoint.x, projection.getWidth());
    final int dy = getPanD(xyPoint.y, projection.getHeight());
    if (dx == 0 && dy == 0) return getCenter();

    Projection proj = getProjection();
    // Adding 0.5 before the int cast rounds the new pixel centre to the nearest pixel.
    return proj.inverse((int)(proj.getWidth() / 2 + dx + 0.5), (int)(proj.getHeight() / 2 + dy + 0.5));
  }

  /**
   * Brings the point into view and then flashes the selection; if the view need not move, only the
   * flash runs. The view animates only when the target centre lies within one screen width and
   * height of the current one; otherwise the first tick jumps and centres directly on the point.
   */
  public void startPanAnimation(LatLonPoint point, int initialDelay) {
    zoomAnimationTimer.stop();
    panAnimationTimer.stop();
    destinationCenter = getEnsureVisibleCenter(point);
    destinationScale = projection.getScale();

    if (this.getCenter().equals(destinationCenter)) {
      flashSelection(initialDelay);
      return;
    }

    final Point endPoint = projection.forward(destinationCenter);
    final int dx = endPoint.x - projection.getWidth() / 2;
    final int dy = endPoint.y - projection.getHeight() / 2;
    doPanAnimation = Math.abs(dx) < projection.getWidth() && Math.abs(dy) < projection.getHeight();
    flashSelectionAfterAnimation = true;
    if (!doPanAnimation) destinationCenter = point;
    panAnimationTimer.setInitialDelay(initialDelay);
    panAnimationTimer.start();
    animationStartTimeNanos = System.nanoTime() + initialDelay * 1000L * 1000L;
  }

  /**
   * Stops the pan timer without reaching the target and removes the zoom rectangle outline.
   */
  public void stopPanAnimation() {
    panAnimationTimer.stop();
    zoomToRectangle = null;
  }

  /**
   * Stops the flash and, if the selection was hidden, shows it again with a fresh render.
   */
  public void stopFlashSelection() {
    flashSelectionTimer.stop();
    if (selectionVisible) return;
    needToRenderLayers = true;
    selectionVisible = true;
    repaint();
  }

  /**
   * Each tick moves centre and scale 1/steps of the remaining distance, where steps is the
   * remaining time divided by the render cost plus one, so the pan ends near 1 s whatever the
   * render speed; with 600 ms left and 100 ms renders it moves 1/7. One step left snaps to the
   * target, stops both timers and starts the flash if requested.
   */
  private final ActionListener panTimerListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      assert usedAsGUI;
      if (!doPanAnimation) {
        panAnimationTimer.stop();
        zoomToRectangle = null;
        setCenter(destinationCenter);
        if (flashSelectionAfterAnimation) flashSelection(0);
        zoomAnimationTimer.stop();
        return;
      }

      final long timeAlapsed = System.nanoTime() - animationStartTimeNanos;
      final long timeLeft = Math.max(0, PAN_NANOS - timeAlapsed);
      final int steps = (int) (timeLeft / layersPaintNanos) + 1;
      if (steps == 1) {
        panAnimationTimer.stop();
        zoomAnimationTimer.stop();
        projection.setCenter(destinationCenter);
        projection.setScale(destinationScale);
        doPanAnimation = false;
        zoomToRectangle = null;
        if (flashSelectionAfterAnimation) flashSelection(0);
      } else {
        final LatLonPoint center = projection.getCenter();
        final double lat = center.getLatitude() + (destinationCenter.getLatitude() - center.getLatitude()) / steps;
        final double lon = center.getLongitude() + (destinationCenter.getLongitude() - center.getLongitude()) / steps;
        final LatLonPoint newCenter = new LatLonPoint(lat, lon);
        projection.setCenter(newCenter);
        final double scale = projection.getScale() + (destinationScale - projection.getScale()) / steps;
        projection.setScale(scale);
      }
      // The mutated projection goes back through setProjection, which keeps the same painter and
      // writes history.
      setProjection(projection);
    }
  };

  /**
   * Toggles the selection every 100 ms for two seconds, about 20 toggles, then leaves it visible.
   */
  private void flashSelectionTimerActionListener(ActionEvent e) {
    assert usedAsGUI;
    needToRenderLayers = true;
    if (System.currentTimeMillis() - startFlashSelection > 2000) {
      flashSelectionTimer.stop();
      selectionVisible = true;
    } else {
      selectionVisible = !selectionVisible;
    }
    repaint();
  }

  /**
   * Restarts the two-second flash window after the given delay in milliseconds.
   */
  public void flashSelection(int initialDelay) {
    startFlashSelection = System.currentTimeMillis();
    flashSelectionTimer.setInitialDelay(initialDelay);
    flashSelectionTimer.start();
  }

  /**
   * Takes one zoom step only after a new paint has finished, using the same step formula as the
   * pan with a 0.5 s budget; one step left sets the target scale and stops the timer.
   */
  @SuppressWarnings("UnusedParameters")
  private void zoomAnimationTimerActionListener(ActionEvent e) {
    assert usedAsGUI;
    if (animationRepaintVersion == repaintVersion) return;
    final long timeAlapsed = System.nanoTime() - animationStartTimeNanos;
    final long timeLeft = Math.max(0, ZOOM_NANOS - timeAlapsed);
    final int steps = (int) (timeLeft / layersPaintNanos) + 1;
    final double scale;
    if (steps == 1) {
      zoomAnimationTimer.stop();
      scale = destinationScale;
    } else {
      scale = projection.getScale() + (destinationScale - projection.getScale()) / steps;
    }
    animationRepaintVersion = repaintVersion;
    zoomTo(scale);
  }

  /**
   * Sets the scale while keeping the lat/lon under the pointer in place by moving the centre
   * towards it by s = 1 - new / old. Going from 100000 to 80000 gives s = 0.2, so a pointer 1
   * degree east moves the centre 0.2 degrees east. The longitude difference is wrapped into [-180,
   * 180] so zooming across the antimeridian moves the short way. Needs mouseLatLon, which the
   * wheel listener sets.
   */
  private void zoomTo(double scale) {
    scale = fixScale(scale);
    final LatLonPoint center = projection.getCenter();

    double s = 1.0 - scale / projection.getScale();
    double dLat = mouseLatLon.getLatitude() - center.getLatitude();
    double dLon = mouseLatLon.getLongitude() - center.getLongitude();
    if (dLon > 180) dLon -= 360;
    if (dLon < -180) dLon += 360;

    center.setLatitude(center.getLatitude() + dLat * s);
    center.setLongitude(center.getLongitude() + dLon * s);

    projection.setScale(scale);
    projection.setCenter(center);
    needToRenderLayers = true;
    setProjection(projection);
  }

  /**
   * True when any child offering optional tooltips has one available, hidden or not.
   */
  public boolean isOptionalToolTipAvailable() {
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layer = (Layer) getComponent(i);
      if (layer instanceof OptionalToolTips) {
        OptionalToolTips optionalToolTips = (OptionalToolTips) layer;
        if (optionalToolTips.isToolTipAvailable()) return true;
      }
    }
    return false;
  }

  /**
   * True when any IndexColorPainter child takes part in polygon selection, hidden or not.
   */
  public boolean isAnyLayerUsedForPolygonSelection() {
    for (int i = 0, n = getComponentCount(); i < n; i++) {
      final Layer layer = (Layer) getComponent(i);
      if (layer instanceof IndexColorPainter) {
        IndexColorPainter optionalToolTips = (IndexColorPainter) layer;
        if (optionalToolTips.useForPolygonSelection()) return true;
      }
    }
    return false;
  }

  public boolean isOptionalToolTipsVisible() {
    if (!usedAsGUI) return false;
    return shapeLocator.isOptionalToolTipsVisible();
  }

  /**
   * The shape locator recomputes its shapes with the new setting, and the tooltip thread is
   * started if background tooltips are now needed.
   */
  public void setOptionalToolTipsVisible(boolean optionalToolTipsVisible) {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    shapeLocator.setOptionalToolTipsVisible(optionalToolTipsVisible);
    markShapeLocotionsDirty();
    restartShapeLocatorTimer.start();
    if (isTooltipThreadRequired() && !toolTipThread.isAlive()) toolTipThread.start();
  }

  public boolean isPolygonSelectionMode() {
    if (!usedAsGUI) return false;
    return shapeLocator.isPolygonSelectionMode();
  }

  /**
   * updateMouseMode runs again so the polygon cursor follows the new setting.
   */
  public void setPolygonSelectionMode(boolean polygonSelectionMode) {
    if (!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
    shapeLocator.setPolygonSelectionMode(polygonSelectionMode);
    markShapeLocotionsDirty();
    restartShapeLocatorTimer.start();
    updateMouseMode();
  }

  public int getRepaintVersion() {
    return repaintVersion;
  }

  /**
   * Raises the scale to at least the larger panel dimension in pixels, so an 800 by 600 view never
   * goes below 800; there is no upper bound here.
   */
  private double fixScale(double scale) {
    int minScale = Math.max(projection.getWidth(),  projection.getHeight());
    if (scale < minScale) scale = minScale;
    return scale;
  }

  /**
   * Forces every registered bean, including its static images, to render again.
   */
  public static void repaintAll() {
    for (int i = 0; i < INSTANCES.size(); i++) {
      final BufferedMapBeanx mapBean = INSTANCES.get(i);
      mapBean.markDirty();
      mapBean.markStaticLayersDirty();
      mapBean.repaint();
    }
  }

  public void addNewLayerListener(Listener<Layer> layerListener) {
    newLayerListeners.add(layerListener);
  }

  public void removeNewLayerListeners(Listener<Layer> layerListener) {
    newLayerListeners.remove(layerListener);
  }

  public void addNewZoomExtentListener(Listener<OMRect> listener) {
    newZoomExtentListeners.add(listener);
  }

  public void removeNewZoomExtentListener(Listener<OMRect> listener) {
    newZoomExtentListeners.remove(listener);
  }

  public void addVisibleLayersChangedListener(Listener<BufferedMapBeanx> listener) {
    visibleLayersChangedListeners.add(listener);
  }

  public void removeVisibleLayersChangedListener(Listener<BufferedMapBeanx> listener) {
    visibleLayersChangedListeners.remove(listener);
  }

  /**
   * Listeners are told before the layer is added as a child.
   */
  public Component add(final Component comp) {
    if (comp instanceof Layer) newLayerListeners.fire((Layer)comp);
    return super.add(comp);
  }

  public boolean isLoadingTagVisible() {
    return this.loadingTagVisible;
  }

  /**
   * Only an actual change forces a render.
   */
  public void setLoadingTagVisible(boolean loadingTagVisible) {
    if (this.loadingTagVisible == loadingTagVisible) return;
    this.loadingTagVisible = loadingTagVisible;
    markDirty();
    repaint();
  }

  public boolean isLabelsVisible() {
    return this.labelsVisible;
  }

  public void setLabelsVisible(boolean labelsVisible) {
    this.labelsVisible = labelsVisible;
    markDirty();
    repaint();
  }

  /**
   * Decided from the visible-layer snapshot taken by the last paint.
   */
  public boolean isLoadOrCacheRequired() {
    return LayerUtils.isUpdateCacheOrLoadRequired(visibleLayers);
  }

  public boolean isUsedAsGUI() {
    return usedAsGUI;
  }

  public ShapePainter getShapePainter() {
    return shapePainter;
  }

  /**
   * Only a new time forces a render, which pushes it to TimeConsumer layers.
   */
  public void setTime(long time) {
    if (this.time == time) return;
    this.time = time;
    markDirty();
    repaint();
  }

  public boolean isToolbarButtonToolTipVisible() {
    return this.toolbarButtonToolTipVisible;
  }

  public void setToolbarButtonToolTipVisible(boolean toolbarButtonToolTipVisible) {
    this.toolbarButtonToolTipVisible = toolbarButtonToolTipVisible;
  }

  public boolean isToolbarButtonToolTipAvailable() {
    return this.toolbarButtonToolTipAvailable;
  }

  public void setToolbarButtonToolTipAvailable(boolean toolbarButtonToolTipAvailable) {
    this.toolbarButtonToolTipAvailable = toolbarButtonToolTipAvailable;
  }
}
