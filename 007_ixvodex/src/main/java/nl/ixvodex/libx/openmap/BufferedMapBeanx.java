/*
 * Renders a map as a Swing component on top of OpenMap's BufferedMapBean. Its Layer children are
 * painted into an off-screen ImageCache, and each run of adjacent static layers shares one
 * reusable cached image. Labels, the hover highlight, zoom and selection outlines and a status tag
 * are drawn over the layers. Background threads load LoadableLayers, update CachedLayers and fetch
 * slow tooltips; they share the volatile loading and caching flags and the visibleLayers snapshot
 * with the event thread. Swing timers drive pan and zoom animations, selection flashing and
 * restarting the shape locator. Navigation through setProjection or setCenter records extents in a
 * 100-slot circular history; a bean built with usedAsGUI false has no mouse handling, timers,
 * shape locator or background threads, and loads and caches layers inline while painting.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.NullMouseMode;
import com.bbn.openmap.gui.LayerHandler;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Cylindrical;
import com.bbn.openmap.proj.Gnomonic;
import com.bbn.openmap.proj.LLXYView;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Orthographic;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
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
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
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
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.MouseDraggedAdapter;
import nl.ixvodex.util.swing.MouseExitedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each constructed instance registers itself in INSTANCES until dispose, so repaintAll can reach
 * every live map; painting always goes through paintChildrenInterruptible rather than Swing's
 * normal child painting.
 */
@SuppressWarnings("FieldAccessedSynchronizedAndUnsynchronized")
public class BufferedMapBeanx extends BufferedMapBean implements Disposable {

	private static final Logger log=LogManager.getLogger();

	/**
	 * Total duration of a mouse-wheel zoom animation, 500 ms; divided by layersPaintNanos it gives
	 * the number of frames still to paint.
	 */
	private static final long ZOOM_NANOS = 500L*1000L*1000L;
	/**
	 * Total duration of an animated pan, 1 s, used the same way as ZOOM_NANOS.
	 */
	private static final long PAN_NANOS = 1000L*1000L*1000L;

	/**
	 * Mode values accepted by setMode; updateMouseMode maps each one to the ID of an OpenMap mouse
	 * mode registered in initMouseModes.
	 */
	public static final int NULL_MODE = 0;
	public static final int ZOOM_IN_MODE = 1;
	public static final int ZOOM_OUT_MODE = 2;
	public static final int PAN_MODE = 3;
	public static final int RECTANGLE_SELECT_MODE = 4;
	public static final int LASSO_SELECT_MODE = 5;

	/**
	 * Copy-on-write so instances can be added or removed from any thread while repaintAll walks
	 * the list.
	 */
	private static final List<BufferedMapBeanx> INSTANCES = new CopyOnWriteArrayList<BufferedMapBeanx>();

	/**
	 * Set first thing in dispose; paintChildrenInterruptible then paints nothing and the load
	 * thread leaves its loop on its next Interruption.
	 */
	private boolean disposed = false;
	/**
	 * When false, shapeLocator, mouseDelegator and all four timers stay null, so every method that
	 * touches them checks this flag or asserts it first.
	 */
	private final boolean usedAsGUI;

	/**
	 * When true, the layers are painted in two passes, first with markers and then with labels,
	 * and staticLayersImages has twice as many slots as there are visible layers.
	 */
	private boolean everyLineOnTop = false;
	private GeoDatum geoDatum = null;

	///////////////////////////
	// Zoom extend history
	///////////////////////////

	private static final int MAX_NR_PREVIOUS_ZOOM_EXTENDS = 100;
	/**
	 * Circular buffer of viewed extents; each slot holds either an OMRect or an Integer index into
	 * zoomExtents, and null marks a slot never written.
	 */
	private final Object[] zoomExtendsHistory = new Object[MAX_NR_PREVIOUS_ZOOM_EXTENDS];
	/**
	 * Slot of the current history entry; -1 means the history is empty, which makes backward and
	 * forward navigation do nothing.
	 */
	private int zoomExtendHistoryIndex = -1;

	////////////////////////////
	// Mouse handling
	////////////////////////////

	private final Declutterer declutterer = new Declutterer();
	/**
	 * Null when not used as a GUI.
	 */
	private final MouseDelegator mouseDelegator;
	/**
	 * zoomExtentIds, zoomExtentNames and zoomExtents are parallel lists: entry i of each describes
	 * the same predefined extent, and index 0 is the default extent.
	 */
	private List<String> zoomExtentIds       = new ArrayList<String>();
	private List<String> zoomExtentNames     = new ArrayList<String>();
	private List<OMRect> zoomExtents         = new ArrayList<OMRect>();
	/**
	 * Index of the predefined extent currently shown, or -1 once the view has been moved away from
	 * it.
	 */
	private int          currentZoomExtentIndex = -1;

	/**
	 * Wheel rotations are clamped to plus or minus this value before they are turned into a zoom
	 * factor.
	 */
	private static final int MAX_WHEEL_ROTATION = 10;
	/**
	 * Target center of the running pan or zoom animation.
	 */
	private LatLonPoint destinationCenter = null;
	/**
	 * Target scale of the running animation; while the zoom animation runs, further wheel steps
	 * build on this value rather than on the current scale.
	 */
	private double destinationScale = 0;

	/**
	 * Outline drawn during zoomTo(OMRect) animations; cleared when the pan animation ends or is
	 * stopped.
	 */
	private OMRect zoomToRectangle = null;
	private Polygon rectangleSelectionPolygon = null;
	private GeneralPath lassoSelectionGeneralPath = null;

	/**
	 * 3-pixel stroke with 5-pixel dashes, used for the rectangle and lasso selection outlines.
	 */
	static final BasicStroke dashedStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{5}, 0);

	/**
	 * May lie in the future when startPanAnimation is given a delay, so the remaining-time budget
	 * counts from the delayed start.
	 */
	private long animationStartTimeNanos = 0;
	/**
	 * Value of repaintVersion when the zoom animation last stepped; the zoom timer waits until a
	 * new paint has completed before it steps again.
	 */
	private int animationRepaintVersion = 0;
	private boolean doPanAnimation = false;
	private boolean flashSelectionAfterAnimation = false;
	private final Timer panAnimationTimer;
	private final Timer flashSelectionTimer;
	private final Timer zoomAnimationTimer;

	private final ShapeLocator shapeLocator;
	/**
	 * mouseX, mouseY and lastIndexColor describe the last hit test; lastIndexColor -1 means no
	 * shape is under the cursor, so no highlight is drawn.
	 */
	private int mouseX = -1;
	private int mouseY = -1;
	private int lastIndexColor = -1;
	/**
	 * Extent changes within one second of this time overwrite the current history slot instead of
	 * starting a new one.
	 */
	private long zoomExtendsHistoryModifiedTime = 0;
	private final Timer restartShapeLocatorTimer;
	/**
	 * Toggled by the flash timer; pushed to SelectionLayers by updateLayerProperties before each
	 * render.
	 */
	private boolean selectionVisible = true;
	private long startFlashSelection = 0;

	/////////////////////////////////
	// Layer maintenance
	/////////////////////////////////

	private Layer[] visibleLayers       = null;
	/**
	 * Label-painting visible layers as of the last checkVisibleLayers; compared with the current
	 * state to detect label changes.
	 */
	private Layer[] visibleLayerLabels  = null;
	/**
	 * Incremented after each full render; read by the zoom animation timer so that each animation
	 * frame waits for the previous one to be painted.
	 */
	private volatile int repaintVersion = 0;

	////////////////////////////////
	// Image rendering
	////////////////////////////////

	private ImageCache image = new ImageCache(Transparency.OPAQUE);
	/**
	 * Scratch image lent to TemporaryImageConsumer layers during painting; paintLayers replaces it
	 * when the required transparency changes.
	 */
	private ImageCache temporaryImage = new ImageCache(Transparency.TRANSLUCENT);
	/**
	 * Parallel to visibleLayers (twice as long when everyLineOnTop): adjacent static layers share
	 * one ImageCache entry, and a null entry means the layer is painted straight into the main
	 * image.
	 */
	private ImageCache[] staticLayersImages = ImageCache.clasz.emptyArray();
	/**
	 * Version of each layer as last painted into its shared static image; a mismatch with
	 * VersionProvider.getVersion forces that image to be redrawn.
	 */
	private int[] staticLayersVersions = Clasz.ints.emptyArray();

	/////////////////////////////////
	// Layer painting
	/////////////////////////////////

	private long time = Long.MAX_VALUE;

	/**
	 * Per-pixel layer index maps for static and dynamic PixelMapConsumers; null when no consumer
	 * needs one.
	 */
	private int[] staticLayersPixelMap = null;
	private int[] dynamicLayersPixelMap = null;
	/**
	 * Forces both pixel maps to be rebuilt on the next render; set whenever the visible layer set
	 * changes.
	 */
	private boolean pixelMapDirty = false;

	/**
	 * Runs every 100 ms after a render; it waits until no flash, pan or zoom animation is running,
	 * then stops itself and restarts the shape locator once.
	 */
	private void restartShapeLocatorTimeActionListener(ActionEvent event) {
		assert usedAsGUI;
		if (flashSelectionTimer.isRunning()) return;
		if (panAnimationTimer.isRunning()) return;
		if (zoomAnimationTimer.isRunning()) return;
		restartShapeLocatorTimer.stop();
		shapeLocator.restart();
	}

	/////////////////////////////////
	// Mode handling
	/////////////////////////////////

	private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
	/**
	 * One of the *_MODE constants.
	 */
	private int mode = NULL_MODE;
	private ShapePainter shapePainter = null;
	private ProjectionAccelerator projectionAccelerator = null;
	/**
	 * Duration of the last layer paint that was measured while the view was changing. It starts at
	 * 100 ns, which makes the first animation estimate many frames; when painting takes 50 ms, a
	 * zoom gets 500/50+1 = 11 steps.
	 */
	private long layersPaintNanos = 100L;
	/**
	 * Scale and center at which layersPaintNanos was measured; a new timing is recorded only when
	 * the view differs from these.
	 */
	private double layersPaintScale = 0;
	private LatLonPoint layersPaintCenter = new LatLonPoint();
	/**
	 * Last cursor position seen by the wheel and motion listeners; the tooltip thread reads it
	 * from another thread.
	 */
	private Point mouseCursorPoint = null;

	/**
	 * Set on the event thread to request a background tooltip query; the tooltip thread clears it
	 * with getAndSet, so one request gives at most one query.
	 */
	private final AtomicBoolean toolTipLoading = new AtomicBoolean(false);
	/**
	 * toolTipPoint and toolTipText hold the last background query's position and result, written
	 * by the tooltip thread and read on the event thread.
	 */
	private volatile Point toolTipPoint = null;
	private volatile String toolTipText = null;
	private LatLonPoint mouseLatLon = null;
	/**
	 * caching and loading are written by the background threads and read while painting to choose
	 * the status tag and to decide whether the cached image can be reused.
	 */
	private volatile boolean caching = false;
	/**
	 * Whether the painted image currently shows the CACHING tag; when it differs from caching, a
	 * re-render is forced.
	 */
	private volatile boolean cachingMarkVisible = false;
	private volatile boolean loading = false;
	private boolean loadingTagVisible = false;
	private boolean labelsVisible = true;
	/**
	 * Recomputed before each render and passed to image.validate.
	 */
	private boolean directXorRenderingUsed = false;

	//Zoom rendering
	private ZoomLayer zoomLayer = null;
	private final Listeners<Layer> newLayerListeners = new Listeners<Layer>();
	private final Listeners<OMRect> newZoomExtentListeners = new Listeners<OMRect>();;
	private final Listeners<BufferedMapBeanx> visibleLayersChangedListeners = new Listeners<BufferedMapBeanx>();

	/**
	 * When true, repaints reuse the last image as long as layers still need loading or caching,
	 * unless a zoom animation is running; fireProjectionChanged clears it.
	 */
	private boolean repaintDisabledIfLoadOrCacheRequired = false;
	private boolean toolbarButtonToolTipVisible = false;
	private boolean toolbarButtonToolTipAvailable = false;


	/**
	 * Body of the load thread. While loading is false it sleeps one second per pass and skips
	 * passes while the map is hidden; while loading is true it loops without sleeping, keeping the
	 * timestamp returned by ThreadUtils.checkInterrupted across passes. Each pass loads every
	 * visible layer, and loading is cleared only after a pass in which no layer needed loading.
	 */
	private void loadRunnable() {
		assert usedAsGUI;
		long interruptCheckTime = Long.MIN_VALUE;
		while (true) {
			try {
				while (true) {
					if (loading)
						interruptCheckTime = ThreadUtils.checkInterrupted(interruptCheckTime);
					else {
						ThreadUtils.sleep(1000);
						if (!isShowing()) continue;
					}
					// Local copy, because checkVisibleLayers replaces the field on the event
					// thread while this loop runs.
					Layer[] visibleLayers = this.visibleLayers;
					if (visibleLayers == null) continue;
					boolean canStillLoad = false;
					for (Layer layer : visibleLayers) {
						if (layer != null && loadLayer(layer))
							canStillLoad = true;
					}
					if (!canStillLoad)
						loading = false;
				}
			} catch (Interruption ignored) {
				// The painter interrupts this thread when something needs loading; the catch turns
				// that into loading=true so the next pass runs at once, and it ends the thread
				// only after dispose has set the flag.
				if (disposed) break;
				else loading = true;
			}
		}
	}

	/**
	 * Started in the constructor, only for GUI beans, at low priority.
	 */
	private final Thread loadThread = new Thread(this::loadRunnable, "_BufferMapBean load thread");

	private final Thread cacheThread = new Thread(this::cacheRunnable, "_BufferMapBean cache thread");

	/**
	 * Body of the cache thread: every 100 ms while showing, it takes a snapshot of the children on
	 * the event thread and updates their caches off it. When a pass with caching set ends with
	 * every layer cached, it clears the flag and repaints so the CACHING tag goes away.
	 */
	private void cacheRunnable() {
		assert usedAsGUI;
		try {
			while (true) {
				ThreadUtils.sleep(100);
				if (!isShowing()) continue;
				// collect the children on the event dispatch thread
				final List<Component> children = new ArrayList<Component>();
				try {
					// The child list belongs to Swing, so it is read inside invokeAndWait; the
					// slow cache updates then run on this thread.
					EventQueue.invokeAndWait(new Runnable() {
						@Override
                        public void run() {
							for (int childIndex = 0, childCount = getComponentCount(); childIndex < childCount; childIndex++)
								children.add(getComponent(childIndex));
						}
					});
				} catch (InterruptedException e) {
					// Thread interruption ends the loop through the outer catch, which is how
					// ThreadUtils.stop in dispose ends this thread.
					throw new Interruption();
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}

				boolean canStillCache = cacheLayers(children);
				if (caching && canStillCache) {
					caching = false;
					repaint();
					Thread.yield();
				}
			}
		} catch (Interruption ignored) {

		}
	}

	/**
	 * Walks children in component order; children later in the list are painted earlier
	 * (getVisibleLayers reverses them), so once a visible opaque static layer has been seen, later
	 * layers are skipped unless they are ShapePainterConsumers or LabelPainters.
	 */
	private boolean cacheLayers(List<Component> children) {
		boolean canContinue = true;
		boolean opaqueLayerFound = false;
		for (int i = 0, childrenSize = children.size(); i < childrenSize; i++) {
			Component layer = children.get(i);
			if (opaqueLayerFound && !(layer instanceof ShapePainterConsumer) && !(layer instanceof LabelPainter)) continue;
			// The result stays true only if every considered layer either finished caching or is
			// hidden; cacheLayer still runs for hidden layers.
			canContinue &= cacheLayer(layer) || !layer.isVisible();
			if (layer.isVisible() && !opaqueLayerFound && isOpaque(layer))
				opaqueLayerFound = true;
		}
		return canContinue;
	}

	/**
	 * Started on demand by checkVisibleLayers or setOptionalToolTipsVisible, and only when
	 * isTooltipThreadRequired is true.
	 */
	private final Thread toolTipThread = new Thread(this::toolTipRunnable, "_BufferMapBean tooltip thread");

	/**
	 * Body of the tooltip thread: each second, if a request is pending and the cursor position is
	 * known, it computes the tooltip off the event thread and stores text and point. It then posts
	 * a synthetic MOUSE_MOVED event at that point, so the motion listeners run again on the event
	 * thread with the stored result available.
	 */
	private void toolTipRunnable() {
		assert usedAsGUI;
		try {
			while (true) {
				ThreadUtils.sleep(1000);
				if (!toolTipLoading.getAndSet(false)) continue;
				Point toolTipPoint = mouseCursorPoint;
				if (toolTipPoint == null) continue;
				this.toolTipText = getBackgroundToolTip(toolTipPoint);
				this.toolTipPoint = toolTipPoint;
				final Point finalToolTipPoint = toolTipPoint;
				EventQueue.invokeLater(() -> processMouseMotionEvent(new MouseEvent(this, MouseEvent.MOUSE_MOVED, 0, 0, finalToolTipPoint.x, finalToolTipPoint.y, 0, false, 0)));
			}
		} catch (Interruption ignored) {

		}
	}

	/**
	 * Returns the first non-null tooltip from a visible layer that asks for background tooltip
	 * queries; optional-tooltip layers are skipped while optional tips are hidden, and nothing is
	 * returned while a toolbar tooltip is available but not shown.
	 */
	private String getBackgroundToolTip(Point toolTipPoint) {
		assert !ThreadUtils.isEventDispatchThread();
		assert usedAsGUI;
		if (toolbarButtonToolTipAvailable && !toolbarButtonToolTipVisible) return null;
		Layer[] visibleLayers = this.visibleLayers;
		if (visibleLayers == null) return null;
		MouseEvent event = new MouseEvent(this, 0, 0, 0, toolTipPoint.x, toolTipPoint.y, 0, false, 0);
		for (Layer layer : visibleLayers) {
			if (layer instanceof OptionalToolTips && !shapeLocator.isOptionalToolTipsVisible()) continue;
			if (!(layer instanceof BackgroundToolTips)) continue;
			if (!((BackgroundToolTips) layer).isQueryToolTipInBackground()) continue;
			String toolTip = layer.getToolTipText(event);
			if (toolTip != null) return toolTip;
		}
		return null;
	}

	/**
	 * True when some visible layer wants its tooltips queried in the background. As a side effect
	 * it sets zoomLayer to any ZoomLayer it passes before returning. It iterates visibleLayers, so
	 * it must not run before the first checkVisibleLayers.
	 */
	private boolean isTooltipThreadRequired() {
		if (!usedAsGUI) return false;
		for (Layer layer : visibleLayers) {
			if (layer instanceof ZoomLayer)
				zoomLayer = (ZoomLayer) layer;
			if (!(layer instanceof BackgroundToolTips)) continue;
			if (!((BackgroundToolTips) layer).isQueryToolTipInBackground()) continue;
			if (layer instanceof OptionalToolTips && !shapeLocator.isOptionalToolTipsVisible()) continue;
			return true;
		}
		return false;
	}

	////////////////////////////
	// initialization
	////////////////////////////

	public BufferedMapBeanx() {
		this(true);
	}

	/**
	 * Only the GUI path creates the shape locator, mouse delegator, timers, listeners and
	 * background threads.
	 */
	public BufferedMapBeanx(boolean usedAsGUI) {
		this.usedAsGUI = usedAsGUI;
		// Registered before the early return, so non-GUI beans are also reached by repaintAll.
		INSTANCES.add(this);
		if (!usedAsGUI) {
			shapeLocator = null;
			mouseDelegator = null;
			restartShapeLocatorTimer = null;
			panAnimationTimer = null;
			flashSelectionTimer = null;
			zoomAnimationTimer = null;
			return;
		}
		shapeLocator = new ShapeLocator();
		mouseDelegator = new MouseDelegator(this);
		mouseDelegator.setDefaultMouseModes();
		// Adds the pan, zoom and selection modes after OpenMap's defaults, so updateMouseMode can
		// select them by ID.
		initMouseModes();

		// Started at the end of each render and stopped at the start of the next; see
		// restartShapeLocatorTimeActionListener.
		restartShapeLocatorTimer = new Timer(100, this::restartShapeLocatorTimeActionListener);
		restartShapeLocatorTimer.setRepeats(true);

		// Pan and zoom timers fire every 10 ms, but the zoom timer steps only after a paint has
		// finished.
		panAnimationTimer = new Timer(10, this::panTimerActionListener);
		panAnimationTimer.setRepeats(true);

		// Flash timer toggles selection visibility every 100 ms.
		flashSelectionTimer = new Timer(100, this::flashSelectionTimerActionListener);
		flashSelectionTimer.setRepeats(true);

		zoomAnimationTimer = new Timer(10, this::zoomAnimationTimerActionListener);
		zoomAnimationTimer.setRepeats(true);

		addMouseWheelListener(this::mouseWheelListener);
		addMouseMotionListener(new MouseDraggedAdapter(event->mouseDraggedListener((MouseEvent)event)));
		addMouseMotionListener(new MouseMovedAdapter(event -> mouseMovedListener((MouseEvent)event)));
		addMouseListener(new MouseExitedAdapter(event -> mouseExitedListener((MouseEvent)event)));
		addMouseListener(new MouseReleasedAdapter(event -> mouseReleasedListener((MouseEvent)event)));
		addMouseListener(new MousePressedAdapter(event -> mousePressedListener((MouseEvent)event)));
		hyperlinkToolTip.setComponent(this);

		// The tooltip thread is not started here; it starts once a layer needs it.
		startBackgroundThreads();
		
		// Activates OpenMap's NullMouseMode and sets the polygon-selection or wait cursor if
		// needed.
		setMode(NULL_MODE);
	}

	/**
	 * Priority 2, below Thread.NORM_PRIORITY (5), so loading and caching compete less with the
	 * event thread.
	 */
	private void startBackgroundThreads() {
		loadThread.setPriority(2);
		cacheThread.setPriority(2);
		loadThread.start();
		cacheThread.start();
	}

	/**
	 * Reads openmap.properties from dir with missing keys allowed, which the two-argument init
	 * asserts.
	 */
	public void init(File dir) {
		Propertiesx props = new Propertiesx(dir+"/openmap.properties");
		props.setMissingAllowed(true);
		init(props,dir);
	}

	/**
	 * Builds the projection and layers from OpenMap-style properties: openmap.Projection (default
	 * Mercator), openmap.Scale, openmap.Latitude, openmap.Longitude and optionally
	 * openmap.BackgroundColor. The projection is sized from the component's current width and
	 * height.
	 */
	public void init(Propertiesx props, File dir) {
		assert props.isMissingAllowed();

		// Values may contain %dir%, which is replaced by the absolute path of dir before anything
		// is parsed.
		props.replaceTag("%dir%", dir.getAbsolutePath());
		props.replaceTag("BitMapLayer", "BitmapLayer");
		props.trimValues();

		String projectionProperty = props.getProperty("openmap.Projection", "Mercator");
		double scale = TextUtils.parseDouble(props.getProperty("openmap.Scale"));
		double latitude = TextUtils.parseDouble(props.getProperty("openmap.Latitude"));
		double longitude = TextUtils.parseDouble(props.getProperty("openmap.Longitude"));
		LatLonPoint center = new LatLonPoint(latitude, longitude);
		Projection projection;
		// The *View names and EPSG-4326 map to the same projection classes as their plain forms;
		// CADRG and any unknown name throw instead of falling back.
		if (projectionProperty.equalsIgnoreCase("Mercator"))
			projection = new Mercator(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("MercatorView"))
			projection = new Mercator(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("Orthographic"))
			projection = new Orthographic(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("OrthographicView"))
			projection = new Orthographic(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("LLXY"))
			projection = new LLXYView(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("EPSG-4326"))
			projection = new LLXYView(center, scale, getWidth(),getHeight());
		else if (projectionProperty.equalsIgnoreCase("CADRG"))
			throw new UnsupportedOperationException("CADRG not implemented");
		else if (projectionProperty.equalsIgnoreCase("Gnomonic"))
			projection = new Gnomonic(center, scale, getWidth(),getHeight());
		else throw new IllegalArgumentException("unknown projection "+projectionProperty);

		// setProjection must come first: it creates the accelerator and shape painter that later
		// steps and paints depend on, and setCenter then records the first history entry.
		setProjection(projection);
		setScale(scale);
		setCenter(new LatLonPoint(latitude, longitude));

		String colorString = props.getProperty("openmap.BackgroundColor");
		if (colorString!=null)
			this.projection.setBackgroundColor(ColorFactory.parseColor(colorString));

		// LayerHandler builds every layer declared under the openmap prefix; all are hidden, and
		// then only those it reports as map layers are shown.
		LayerHandler layerHandler = new LayerHandler("openmap", props);
		Layer[] layers = layerHandler.getLayers();
		Layer[] mapLayers = layerHandler.getMapLayers();

		for (Layer layer : layers) layer.setVisible(false);
		for (Layer layer : mapLayers ) layer.setVisible(true);

		setLayers(new LayerEvent(this, 402, layers));
	}

	/**
	 * Takes effect on the next checkVisibleLayers, which resizes staticLayersImages when its
	 * length no longer matches.
	 */
	public void setEveryLineOnTop(boolean everyLineOnTop) {
		this.everyLineOnTop = everyLineOnTop;
	}

	/////////////////////////////
	// General
	/////////////////////////////

	public Layer getLayer(String marker) {
		for (int layerIndex = 0, layerCount = getComponentCount(); layerIndex < layerCount; layerIndex++) {
		    Layer layer = (Layer)getComponent(layerIndex);
		    if (layer.getMarker() != null && layer.getMarker().equalsIgnoreCase(marker)) {
		        return layer;
			}
		}
		return null;
	}

	/**
	 * Matches only the exact class, not subclasses.
	 */
	public Layer getLayer(Class layerClass) {
		for (int layerIndex = 0, layerCount = getComponentCount(); layerIndex < layerCount; layerIndex++) {
		    Layer layer = (Layer) getComponent(layerIndex);
		    if (layer.getClass().equals(layerClass)) return layer;
		}
		return null;
	}

    /**
     * Hit-tests through the shape locator; only available in GUI mode.
     */
    public Layer getLayer(int x, int y) {
    	if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
        return shapeLocator.getLayer(x, y);
    }

    public void setCenter(double lat, double lon) {
		// Moving the center leaves any predefined extent, so the history gets a plain OMRect
		// rather than an index.
		currentZoomExtentIndex = -1;
		super.setCenter(lat, lon);
		addCurrentExtentToHistory();
	}
	
	public void setCenter(LatLonPoint ll) {
		currentZoomExtentIndex = -1;
		super.setCenter(ll);
		addCurrentExtentToHistory();
	}
	
    /////////////////////////////
    // Painting
    /////////////////////////////

	@Override
    public void paint(Graphics g) {
		// Nothing is painted while either dimension is zero or negative.
		if (getWidth()<=0 || getHeight()<=0) return;
		paintComponent(g);
		paintBorder(g);
	}

    /**
     * Both paint entry points go to paintChildrenInterruptible, which draws the whole map through
     * the off-screen image.
     */
    protected void paintComponent(Graphics g) {
        paintChildren(g);
    }

    public void paintChildren(Graphics g) {
        paintChildrenInterruptible(g);
    }

		/**
		 * Main render. It refreshes the visible layer snapshot and, when nothing needs
		 * re-rendering and the cached image is still valid, only copies that image. Otherwise it
		 * stops the shape locator, pushes shared state to the layers, wakes the load thread and
		 * renders into the image. The render pass is retried while the image reports lost
		 * contents, up to 100 retries.
		 */
		public void paintChildrenInterruptible(Graphics g) {
			if (disposed) return;

			GraphicsConfiguration graphicsConfiguration = g instanceof Graphics2D? ((Graphics2D)g).getDeviceConfiguration():null;
			checkVisibleLayers();
			detectDirectXorRenderingUsed();
			// A background colour with alpha below 255 needs a translucent main image, so the
			// opaque one is replaced once.
			if (projection.getBackgroundColor().getAlpha() != 255 && image.getTransparency() != Transparency.TRANSLUCENT)
				image = new ImageCache(Transparency.TRANSLUCENT);
			// && binds tighter than ||: the old image is reused either when repaints are held back
			// for pending loads and no zoom animation runs, or when no re-render is needed and the
			// CACHING tag is already in the wanted state, provided the image still validates.
			if ( (repaintDisabledIfLoadOrCacheRequired && !zoomAnimationTimer.isRunning() && isLoadOrCacheRequired() ||
				 !needToRenderLayers && cachingMarkVisible==caching)
				&& image.validate(getWidth(),getHeight(),graphicsConfiguration,directXorRenderingUsed)) {
				g.drawImage(image.getImage(), 0, 0, this);
				// If the copied image lost its contents, it falls through to a full render.
				if (!image.contentsLost()) return;
			}
			needToRenderLayers = false;
			if (usedAsGUI) {
				restartShapeLocatorTimer.stop();
				// The locator is stopped and awaited so it does not work on layers while they are
				// re-rendered; the restart timer starts it again when painting ends.
				shapeLocator.interruptAndWait();
			}
			updateLayerProperties();
			if (shapePainter !=null) shapePainter.update();

			// The load thread's catch turns this interrupt into loading=true, ending its
			// one-second sleep early.
			if (isLoadOrCacheRequired() && !loading)
				loadThread.interrupt();
			// i grows only in the exit test, so this loop renders at most 101 times when contents
			// keep getting lost.
			for (int i = 0; ;) {
				if (isPixelMapDirty(staticLayersPixelMap, true))
					staticLayersPixelMap = updatePixelMap(staticLayersPixelMap, true);
				if (isPixelMapDirty(dynamicLayersPixelMap, false))
					dynamicLayersPixelMap = updatePixelMap(dynamicLayersPixelMap, false);
				pixelMapDirty = false;
				// The declutterer is sized to the component for this pass and freed in the finally
				// block, even when painting throws.
				declutterer.allocate(getWidth(), getHeight());

				image.validate(getWidth(), getHeight(), graphicsConfiguration,directXorRenderingUsed);
				Graphics2D g2d = image.createGraphics();
				try {
					// With a translucent background the reused image is cleared to transparent
					// first, so nothing from the last frame shows through.
					if (projection.getBackgroundColor().getAlpha() != 255) {
						g2d.setBackground(ColorUtils.TRANSPARENT_COLOR);
						g2d.clearRect(0, 0, getWidth(), getHeight());
					}
					// If the bottom static image is opaque it already contains the background,
					// because validateStaticLayersImage fills opaque caches with it.
					boolean opaqueLayerFound = staticLayersImages.length > 0 && staticLayersImages[0] != null && staticLayersImages[0].getTransparency() == Transparency.OPAQUE;
					if (!opaqueLayerFound) drawBackgroundColor(g2d);
					paintLayers(g2d);
					g2d.setFont(SwingUtils.getScaledDefaultFont());
					paintLabels(g2d);
					paintHighlightHotspot(g2d);
					paintZoomToRectangle(g2d);
					paintRectangleSelectionRectangle(g2d);
					paintLassoSelectionRectangle(g2d);

					// Records which tag state this render shows, for the reuse test at the top.
					cachingMarkVisible = caching;

					// Only one tag is shown: LOADING... first, then DRAWING... while the load
					// thread works, then CACHING....
					if (loadingTagVisible) drawLRText(g2d, "LOADING...");
					else if (loading) drawLRText(g2d, "DRAWING...");
					else if (cachingMarkVisible) drawLRText(g2d, "CACHING...");
				} finally {
					g2d.dispose();
					declutterer.free();
				}
				// With a translucent background the target is cleared to that colour first, so the
				// translucent image blends over it.
				if (projection.getBackgroundColor().getAlpha() != 255 && g instanceof Graphics2D) {
					((Graphics2D)g).setBackground(projection.getBackgroundColor());
					g.clearRect(0, 0, getWidth(), getHeight());
				}
				g.drawImage(image.getImage(), 0, 0, this);
				if (!image.contentsLost() || i++ >= 100) break;
			}
			// Incremented only after a complete render; the zoom animation timer waits for this
			// change.
			repaintVersion++;
			assert !disposed;
			if (usedAsGUI) restartShapeLocatorTimer.start();
		}
	
	/**
	 * A pixel map must be rebuilt when the whole map is flagged, when its size no longer matches
	 * width*height, or when a matching static or dynamic consumer that needs a map reports it
	 * dirty.
	 */
	private boolean isPixelMapDirty(int[] pixelMap, boolean isStatic) {
		if (pixelMapDirty) return true;
		if (pixelMap != null && pixelMap.length != getWidth() * getHeight()) return true;
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof PixelMapConsumer)) continue;
			PixelMapConsumer pixelMapConsumer = (PixelMapConsumer) layer;
			if (pixelMapConsumer.isStatic()==isStatic && pixelMapConsumer.isPixelMapRequired() && pixelMapConsumer.isPixelMapDirty()) return true;
		}
		return false;
	}

	private void drawLRText(Graphics2D g2d, String text) {
		SwingUtils.setDefaultTextRenderingHints(g2d);
		LabelPaintUtils.paintTextInBottomRightCorner(g2d, getHeight(), getWidth(), text);
	}

    /**
     * Draws the hover highlight for the shape under the cursor, only when a shape is hit and
     * either polygon selection mode is on or the locator has a tooltip there. It draws in XOR mode
     * with an 8-pixel round stroke; if the shape painter's donut image lost its contents, the main
     * image is marked dirty so the next paint redraws it.
     */
    private void paintHighlightHotspot(Graphics2D g2d) {
		if (!usedAsGUI) return;
		if (lastIndexColor ==-1) return;
		if(!shapeLocator.isPolygonSelectionMode() && shapeLocator.getToolTip(mouseX, mouseY)==null) return;

		Graphics2D donutGraphics = (Graphics2D)g2d.create();
		shapePainter.update();
		try {
			donutGraphics.setStroke(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, null, 0));
			donutGraphics.setXORMode(PredefinedColor.MAP_SELECTION_HIGHLIGHT_ALTERNATE.getColor());
			shapePainter.resetDonutImageContentsLostFlag();
			shapeLocator.paintShape(donutGraphics, mouseX, mouseY, PredefinedColor.MAP_SELECTION_HIGHLIGHT.getColor(), PredefinedColor.MAP_SELECTION_HIGHLIGHT.getColor());
			if (shapePainter.isDonutImageContentsLost())
				image.markDirty();
		} finally {
			donutGraphics.dispose();
		}
	}

	/**
	 * AWT defines OPAQUE=1 < BITMASK=2 < TRANSLUCENT=3, so the maximum over the background and
	 * every visible layer implementing Transparency is the least restrictive mode any of them
	 * needs.
	 */
	private int getTransparency()
	{
		int transparency = projection.getBackgroundColor().getTransparency();
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof Transparency)) continue;
			int layerTransparency = ((Transparency) layer).getTransparency();
			if (layerTransparency>transparency) transparency = layerTransparency;
		}
		return transparency;
	}

	/**
	 * Paints all layers and times the paint. With everyLineOnTop, a first pass paints markers only
	 * and a second pass paints labels using the second half of staticLayersImages; a lost donut
	 * image abandons painting at once.
	 */
	private void paintLayers(Graphics2D g2d) {
		long startTime = System.nanoTime();
		int transparency = getTransparency();
		if (temporaryImage.getTransparency()!=transparency)
			temporaryImage = new ImageCache(transparency);
		if (everyLineOnTop) {
			ImageCache markerImage = paintLayers(g2d, true, false, null, 0);
			if (shapePainter.isDonutImageContentsLost()) return;
			paintLayers(g2d, false, true, markerImage, visibleLayers.length);
		}
		else paintLayers(g2d, true, true, null, 0);
		if (shapePainter.isDonutImageContentsLost()) return;
		double scale = projection.getScale();
		LatLonPoint center = projection.getCenter();
		// Paint time is recorded only while the view is changing and only above 10 ms; for example
		// a 40 ms paint after a scale change replaces layersPaintNanos, while an 8 ms paint is
		// ignored.
		if (scale!=layersPaintScale || !center.equals(layersPaintCenter)) {
			long layersPaintNanos = System.nanoTime() - startTime;
			if (layersPaintNanos>10000000) { //ignore paint times below 10 ms
				this.layersPaintNanos = layersPaintNanos;
				layersPaintScale = scale;
				layersPaintCenter = center;
			}
		}
	}

	/**
	 * Labels are painted after all layers, so every label lies above every layer's shapes.
	 */
	private void paintLabels(Graphics2D g2d) {
		if (!labelsVisible) return;
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof LabelPainter)) continue;
			LabelPainter labelledLayer = (LabelPainter) layer;
			if (labelledLayer.isLabelsVisible())
				labelledLayer.paintLabels(g2d);
		}
	}

	/**
	 * Paints the visible layers bottom to top, starting at slot index of staticLayersImages.
	 * Layers with no cache are painted directly, and a shared static cache is drawn once when the
	 * first layer of its run is reached; markerImageCache tracks the last drawn cache. It returns
	 * that cache, or null when painting was abandoned for lost contents.
	 */
	private ImageCache paintLayers(Graphics2D g2d, boolean markers, boolean labels, ImageCache markerImageCache, int index) {
		Layer[] layers = visibleLayers;
		for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
			Layer layer = layers[layerIndex];
			if (!(layer instanceof LayerPainter)) continue;
			// For the second everyLineOnTop pass, index is visibleLayers.length, so the second
			// half of the array is used.
			ImageCache layerImageCache = staticLayersImages[index + layerIndex];
			if (layerImageCache==null) {
				shapePainter.resetDonutImageContentsLostFlag();
                paintLayer(layer, g2d, markers, labels);
				if (shapePainter.isDonutImageContentsLost()) {
					image.markDirty();
					// Abandoned passes mark the main image dirty and return null, so the main
					// render loop can paint again.
					return null;
				}
				if (layer instanceof LayerVolatileImageContentsLost && ((LayerVolatileImageContentsLost)layer).isVolatileImageContentsLost()) {
					image.markDirty();
					return null;
				}
				// A directly painted layer ends the current run, so the next shared cache is drawn
				// even if it is the same object.
				markerImageCache = null;
			}
			else if (markerImageCache!=layerImageCache) {
				validateStaticLayersImage(layerImageCache, g2d.getDeviceConfiguration(), markers, labels, index);
				g2d.drawImage(layerImageCache.getImage(), 0, 0, this);
				if (layerImageCache.contentsLost()) {
					image.markDirty();
					return null;
				}
				markerImageCache = layerImageCache;
			}
		}
		return markerImageCache;
	}

	/**
	 * Single & runs both checks; the image is redrawn when the cache fails validation or any layer
	 * sharing it has a newer version. All layers of the run are repainted into it and their
	 * versions are recorded.
	 */
	private void validateStaticLayersImage(ImageCache layerImageCache, GraphicsConfiguration graphicsConfiguration, boolean markers, boolean labels, int index) {
		if (layerImageCache.validate(getWidth(),getHeight(),graphicsConfiguration) & validateStaticLayerVersions(layerImageCache, index)) return;
		shapePainter.resetDonutImageContentsLostFlag();
		// Only opaque caches carry the background; the others are cleared to transparent so lower
		// content shows through.
		boolean drawBackgroundColor = layerImageCache.getTransparency()==Transparency.OPAQUE;
		Graphics2D g2d = layerImageCache.createGraphics();
		try {
			if (drawBackgroundColor)
				drawBackgroundColor(g2d);
			else {
				g2d.setBackground(ColorUtils.TRANSPARENT_COLOR);
				g2d.clearRect(0, 0, getWidth(), getHeight());
			}
			Layer[] layers = visibleLayers;
			for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
				if (staticLayersImages[index + layerIndex] != layerImageCache) continue;
				Layer layer = layers[layerIndex];
                paintLayer(layer, g2d, markers, labels);
				if (shapePainter.isDonutImageContentsLost()) {
					layerImageCache.markDirty();
					return;
				}
				// Layers without VersionProvider record 0, which validateStaticLayerVersions never
				// checks for them.
				staticLayersVersions[index + layerIndex] = layer instanceof VersionProvider? ((VersionProvider) layer).getVersion():0;
			}
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * True when every VersionProvider layer sharing this cache still has the version recorded when
	 * it was last painted into it.
	 */
	private boolean validateStaticLayerVersions(ImageCache layerImageCache, int index) {

		Layer[] layers = visibleLayers;
		for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
			if (staticLayersImages[index + layerIndex] != layerImageCache) continue;
			Layer layer = layers[layerIndex];
			if (layer instanceof VersionProvider && staticLayersVersions[index + layerIndex] != ((VersionProvider) layer).getVersion()) return false;
		}
		return true;
	}

	/**
	 * Paints one visible layer, lending it the accelerated image when it renders with XOR and the
	 * scratch image when it asks for one. In non-GUI mode it first paints the layer with both
	 * flags false, then caches and loads it inline, and marks the map dirty if its pixel map needs
	 * rebuilding; the paint below then runs with the requested flags.
	 */
	private void paintLayer(Component layer, Graphics2D g2d, boolean markers, boolean labels) {
		if (!layer.isVisible()) return;
		final XorRendering xorRenderingLayer = layer instanceof XorRendering? (XorRendering)layer:null;
		if (xorRenderingLayer!=null) xorRenderingLayer.setAcceleratedImage(image.getAcceleratedImage());
		TemporaryImageConsumer temporaryImageConsumer = layer instanceof TemporaryImageConsumer? (TemporaryImageConsumer)layer:null;
		boolean temporaryImageRequired = temporaryImageConsumer!=null && temporaryImageConsumer.isTemporaryImageRequired();
		if (temporaryImageRequired) {
			temporaryImage.validate(getWidth(),getHeight(),getGraphicsConfiguration());
			temporaryImageConsumer.setTemporaryImage(temporaryImage);
		}
		LayerPainter painter = (LayerPainter)layer;
		if (!usedAsGUI) {
		    painter.paint(g2d, false, false);
		    cacheLayer(layer);
		    loadLayer(layer);
		    if (painter instanceof PixelMapConsumer) {
				PixelMapConsumer pixelMapConsumer = (PixelMapConsumer) painter;
				if (pixelMapConsumer.isPixelMapRequired() && pixelMapConsumer.isPixelMapDirty()) {
					image.markDirty();
					if (pixelMapConsumer.isStatic())
						markStaticLayersDirty();
				}
			}
		}
		painter.paint(g2d, markers, labels);
		//noinspection FieldAccessedSynchronizedAndUnsynchronized
		if (xorRenderingLayer!=null) xorRenderingLayer.setAcceleratedImage(null);
		if (temporaryImageRequired) {
			// Lost scratch contents mean this layer's output may be wrong, so the main image is
			// redrawn.
			if (temporaryImage.contentsLost()) image.markDirty();
			temporaryImageConsumer.setTemporaryImage(null);
		}
	}

	/**
	 * Returns true when the layer has nothing left to cache. A failing layer is logged and hidden,
	 * and it counts as done so it cannot hold back the CACHING tag.
	 */
	private boolean cacheLayer(Component layer) {
		if (!(layer instanceof CachedLayer)) return true;
		CachedLayer cachedLayer = (CachedLayer) layer;
		try {
			if (!cachedLayer.isUpdateCacheRequired()) return true;
			// The first visible layer that starts caching sets the flag and repaints so the
			// CACHING tag appears; yield gives the event thread a chance to paint it.
			if (usedAsGUI && !caching && layer.isVisible()) {
				caching = true;
				repaint();
				Thread.yield();
			}
			cachedLayer.updateCache();
			return !cachedLayer.isUpdateCacheRequired();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			layer.setVisible(false);
			return true;
		}
	}

	/**
	 * Returns true when it loaded something, calling load until the layer reports no more work. In
	 * GUI mode each step marks the map dirty and repaints, and static layers also mark the shared
	 * static images dirty. Interrupt-type exceptions become Interruption for the load thread;
	 * other failures are logged and hide the layer.
	 */
	private boolean loadLayer(Component layer) {
		if (!layer.isVisible()) return false;
		if (!(layer instanceof LoadableLayer)) return false;
		LoadableLayer loadableLayer = (LoadableLayer) layer;
		try {
			if (!loadableLayer.isLoadRequired()) return false;
			if (usedAsGUI && !loading) {
				loading = true;
				markDirty();
				repaint();
				Thread.yield();
			}
			do {
				loadableLayer.load();
				if (usedAsGUI) {
					if (layer instanceof StaticLayer && ((StaticLayer)layer).isStatic()) markStaticLayersDirty();
					markDirty();
					repaint();
					Thread.yield();
				}
			} while (loadableLayer.isLoadRequired());
			return true;
        } catch (InterruptedIOException | ClosedByInterruptException | InterruptedException e) {
            throw new Interruption();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			layer.setVisible(false);
			return false;
		}
	}

	/**
	 * Before each render, pushes the shared shape painter, current time, selection visibility and
	 * declutterer into every visible child that accepts them.
	 */
	private void updateLayerProperties() {
		for (int i = getComponentCount()-1; i >= 0; i--) {
			Component layer = getComponent(i);
			if (!layer.isVisible()) continue;
			if (layer instanceof ShapePainterConsumer) {
				ShapePainterConsumer layerConsumer = (ShapePainterConsumer)layer;
				if (shapePainter!=null) layerConsumer.setShapePainter(shapePainter);
			}
			if (layer instanceof TimeConsumer) ((TimeConsumer)layer).setTime(time);
			if (layer instanceof SelectionLayer) ((SelectionLayer)layer).setSelectionVisible(selectionVisible);
			if (layer instanceof DecluttererConsumer) ((DecluttererConsumer)layer).setDeclutterer(declutterer);
		}
	}

	///////////////////////////
	// Zoom extend history
	///////////////////////////

	public void gotoPreviousProjectionBackward() {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		if (zoomExtendHistoryIndex ==-1) return;
		// Steps back one slot and wraps: from 0 to 99, from 5 to 4; an empty slot leaves the view
		// unchanged.
		int previousExtentIndex = (zoomExtendHistoryIndex ==0?MAX_NR_PREVIOUS_ZOOM_EXTENDS: zoomExtendHistoryIndex)-1;
		moveToHistoryZoomExtent(previousExtentIndex);
	}

	public void gotoPreviousProjectionForward() {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		if (zoomExtendHistoryIndex ==-1) return;
		// Steps forward and wraps from 99 to 0.
		int previousExtendIndex = zoomExtendHistoryIndex == MAX_NR_PREVIOUS_ZOOM_EXTENDS -1? 0: zoomExtendHistoryIndex +1;
		moveToHistoryZoomExtent(previousExtendIndex);
	}

	/**
	 * Shows the extent saved in the given slot: an Integer restores that predefined extent and
	 * marks it current, an OMRect restores a plain extent. Unlike setProjection and setCenter,
	 * setExtent does not call addCurrentExtentToHistory, so walking the history does not add
	 * entries.
	 */
	private void moveToHistoryZoomExtent(int historyIndex) {
		assert usedAsGUI;
		Object historyZoomExtent = zoomExtendsHistory[historyIndex];
		if (historyZoomExtent==null) return;
		zoomExtendHistoryIndex = historyIndex;
		final OMRect extent;
		if (historyZoomExtent instanceof Integer) {
			Integer index = (Integer)historyZoomExtent;
			extent = zoomExtents.get(index);
			currentZoomExtentIndex = index;
		} else {
			extent = (OMRect)historyZoomExtent;
			currentZoomExtentIndex = -1;
		}
		shapeLocator.interrupt();
		setExtent(extent, true);
	}

	//////////////////////
	// Mouse movements
	//////////////////////

	public void markShapeLocationsDirty() {
		// Forces the locator to recompute shape positions; only valid in GUI mode.
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		shapeLocator.markDirty();
		shapeLocator.interrupt();
	}

	/////////////////////////////
	// Map navigation
	/////////////////////////////

	public void setProjection(Projection projection) {
		Arguments.require.notNull(projection);
		// The accelerator and shape painter are rebuilt only for a new projection object or on
		// first use; the animations pass back the same object, so they keep both. Cylindrical
		// projections get the cylindrical accelerator, all others the azimuthal one.
		if (projection !=this.projection || shapePainter==null) {
			projectionAccelerator = projection instanceof Cylindrical ?
					new CylindricalProjectionAccelerator((Cylindrical)projection) :
					new AzimuthProjectionAccelerator(projection);
			shapePainter = new ShapePainter(projectionAccelerator);
			if(usedAsGUI) shapeLocator.setShapePainter(shapePainter);
		}
		// Any explicit projection change leaves the predefined extent and records the view in
		// history.
		currentZoomExtentIndex = -1;
		if(usedAsGUI) shapeLocator.interrupt();
		super.setProjection(projection);
		addCurrentExtentToHistory();
	}

    /**
     * Rebuilds one pixel map (static or dynamic) from the consumers that need it. An existing
     * array of the right size is cleared and reused; otherwise one is allocated at projection
     * width*height when the first consumer appears. Consumers receive indices from 1 upward, so 0
     * is never a consumer's index, and null is returned when no consumer matched.
     */
    private int[] updatePixelMap(int[] pixelMap, boolean isStatic) {
		if (pixelMap != null && pixelMap.length != getWidth() * getHeight())
			pixelMap = null;
		if (pixelMap != null)
			IntArrayUtils.clear(pixelMap);
		boolean pixelMapConsumerFound = false;
		boolean bridgeGaps = false;
		int layerIndex = 1;
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof PixelMapConsumer)) continue;
			PixelMapConsumer pixelMapConsumer = (PixelMapConsumer) layer;
			if (pixelMapConsumer.isStatic()!=isStatic || !pixelMapConsumer.isPixelMapRequired()) continue;
			if (pixelMap==null)
				pixelMap = new int[projection.getWidth()*projection.getHeight()];
			TemporaryImageConsumer temporaryImageConsumer = layer instanceof TemporaryImageConsumer? (TemporaryImageConsumer)layer:null;
			if (temporaryImageConsumer!=null && temporaryImageConsumer.isTemporaryImageRequired()) {
				temporaryImage.validate(getWidth(), getHeight(), getGraphicsConfiguration());
				temporaryImageConsumer.setTemporaryImage(temporaryImage);
			}
			pixelMapConsumer.updatePixelMap(pixelMap, layerIndex++);
			bridgeGaps |= pixelMapConsumer.isBridgeSinglePixelGapsRequired();
			if (temporaryImageConsumer!=null && temporaryImageConsumer.isTemporaryImageRequired()) {
				if (temporaryImage.contentsLost()) image.markDirty();
				temporaryImageConsumer.setTemporaryImage(null);
			}
			pixelMapConsumerFound = true;
		}
		// Gap bridging runs once over the combined map if any consumer asked for it.
		if (bridgeGaps)
			GridUtils.bridgeSmallGaps(getWidth(), getHeight(), pixelMap);
		if (!pixelMapConsumerFound) return null;
		return pixelMap;
	}

	/**
	 * These setters store the outline and request a full re-render so it shows on the next paint.
	 */
	public void setZoomRectangle(OMRect extent) {
		this.zoomToRectangle = extent;
		needToRenderLayers = true;
		repaint();
	}
	
	public Polygon getRectangleSelectionPolygon() {
		return rectangleSelectionPolygon;
	}

	public void setRectangleSelectionPolygon(Polygon rectangleSelectionPolygon) {
		this.rectangleSelectionPolygon = rectangleSelectionPolygon;
		needToRenderLayers = true;
		repaint();
	}

	public GeneralPath getLassoSelectionGeneralPath() {
		return lassoSelectionGeneralPath;
	}

	public void setLassoSelectionGeneralPath(GeneralPath lassoSelectionGeneralPath) {
		this.lassoSelectionGeneralPath = lassoSelectionGeneralPath;
		needToRenderLayers = true;
		repaint();
	}

	/**
	 * Works out the target view by fitting the rectangle without notifying listeners, reads the
	 * resulting scale and center, restores the old ones and then animates there; the rectangle
	 * outline stays visible during the animation.
	 */
	public void zoomTo(OMRect extent) {
		double centerScale = projection.getScale();
		LatLonPoint center =  projection.getCenter();
		this.zoomToRectangle = extent;
		setExtent(extent, false);
		double scale = projection.getScale();
		LatLonPoint newCenter =  projection.getCenter();
		projection.setScale(centerScale);
		projection.setCenter(center);
		animateToProjection(scale, newCenter);
	}

	/**
	 * Starts or retargets an animated move. The selection is hidden and the flash and zoom timers
	 * stop; if a pan animation is already running, only its target changes and the running timer
	 * moves toward the new one.
	 */
	public void animateToProjection(double destinationScale, LatLonPoint destinationCenter) {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		destinationScale = fixScale(destinationScale);

		shapeLocator.interrupt();
		selectionVisible = false;
		flashSelectionTimer.stop();
		zoomAnimationTimer.stop();
		this.destinationScale = destinationScale;
		this.destinationCenter = destinationCenter;
		if (panAnimationTimer.isRunning()) return;
		doPanAnimation = true;
		flashSelectionAfterAnimation = false;
		animationStartTimeNanos = System.nanoTime();
		panAnimationTimer.setInitialDelay(0);
		panAnimationTimer.start();
	}

	/**
	 * Writes the current view into the history. The first call uses slot 0; later calls move to a
	 * new slot only when more than one second has passed since the last write, so the 10 ms frames
	 * of an animation keep overwriting one slot. Moving past slot 99 wraps to 0 and overwrites the
	 * oldest entry.
	 */
	private void addCurrentExtentToHistory() {
		if (zoomExtendHistoryIndex ==-1) zoomExtendHistoryIndex =0;
		else if ((System.currentTimeMillis() - zoomExtendsHistoryModifiedTime) > 1000) {
			zoomExtendHistoryIndex = zoomExtendHistoryIndex == MAX_NR_PREVIOUS_ZOOM_EXTENDS -1? 0: zoomExtendHistoryIndex +1;
		}
		if (currentZoomExtentIndex ==-1) zoomExtendsHistory[zoomExtendHistoryIndex]=getExtent();
		else zoomExtendsHistory[zoomExtendHistoryIndex] = currentZoomExtentIndex;
		zoomExtendsHistoryModifiedTime = System.currentTimeMillis();
	}

    protected void paintZoomToRectangle(Graphics2D g2d) {
		if (this.zoomToRectangle==null) return;
		// Projects the north-west and south-east corners and draws the rectangle between them.
		Point ne = projection.forward(zoomToRectangle.getNorthLat(), zoomToRectangle.getWestLon());
		Point sw = projection.forward(zoomToRectangle.getSouthLat(), zoomToRectangle.getEastLon());
		g2d.setColor(PredefinedColor.SELECTION_BORDER.getColor());
		g2d.drawRect(ne.x, ne.y, sw.x-ne.x, sw.y-ne.y);
	}

    /**
     * The previous stroke is restored so later painting on the same graphics is not dashed.
     */
    protected void paintRectangleSelectionRectangle(Graphics2D g2d) {
		if (rectangleSelectionPolygon==null) return;
		g2d.setColor(PredefinedColor.SELECTION_BORDER.getColor());
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(dashedStroke);

		g2d.draw(rectangleSelectionPolygon);

		g2d.setStroke(stroke);
	}

	protected void paintLassoSelectionRectangle(Graphics2D g2d) {
		if (lassoSelectionGeneralPath==null) return;

		g2d.setColor(PredefinedColor.SELECTION_BORDER.getColor());
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(dashedStroke);

		g2d.draw(lassoSelectionGeneralPath);

		g2d.setStroke(stroke);
	}

	/**
	 * Fits the view to r and notifies listeners.
	 */
	public void setExtent(OMRect r) {
		setExtent(r, true);
	}
	
	/**
	 * Fits the projection to r, then raises the scale to at least the larger view dimension. When
	 * a ZoomLayer exists its snapped scale is used if it lies within a factor 2: for scale 10000,
	 * a snapped 15000 is accepted because it is inside [5000, 20000].
	 */
	public void setExtent(OMRect r, boolean fireProjectionChanged) {
		OpenMapUtils.setExtent(projection, r);
		double scale = fixScale(projection.getScale());
		checkVisibleLayers();
		if(zoomLayer !=null) {
			double zoomLayerScale =zoomLayer.zoom(0, scale);
			if (scale/2 <=zoomLayerScale && zoomLayerScale <=scale*2) scale =zoomLayerScale;
		}
		projection.setScale(scale);
		if (fireProjectionChanged) fireProjectionChanged();
	}

	/////////////////////////////
	// Layer maintenance
	/////////////////////////////

    private boolean areVisibleLayersChanged() {
		// Compares the cached visibleLayers, which are stored reversed, with the children as they
		// are now: children are walked forwards and the cache backwards, with the same filtering
		// as getVisibleLayers. A mismatch, extra layers or missing layers all count as a change.
		Layer[] visibleLayers = this.visibleLayers;
		if (visibleLayers ==null) return true;
		int visibleLayersIndex = visibleLayers.length-1;
		boolean opaqueLayerFound = false;
		for (int layerIndex = 0, childCount = getComponentCount(); layerIndex < childCount; layerIndex++) {
			Layer layer = (Layer)getComponent(layerIndex);
			if (!layer.isVisible()) continue;
			if (opaqueLayerFound && !(layer instanceof ShapePainterConsumer) && !isLabelsVisible(layer)) continue;
		    if (visibleLayersIndex==-1) return true;

		    if (visibleLayers[visibleLayersIndex--]!=layer) return true;
		    if (!opaqueLayerFound && isOpaque(layer)) opaqueLayerFound = true;
		}
		return visibleLayersIndex!=-1;
	}

	private boolean isLabelsVisible(Layer layer) {
		if (!labelsVisible) return false;
		if (!(layer instanceof LabelPainter)) return false;
		return ((LabelPainter) layer).isLabelsVisible();
	}

	/**
	 * Only reached when visibleLayers is unchanged, and so after a previous checkVisibleLayers has
	 * set visibleLayerLabels, which is therefore not null here.
	 */
	private boolean areVisibleLayerLabelsChanged() {
		Layer[] visibleLayerLabels = this.visibleLayerLabels;
		Layer[] visibleLayers = this.visibleLayers;
		int index = 0;
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof LabelPainter)) continue;
			LabelPainter labelledLayer = (LabelPainter) layer;
			if (!labelledLayer.isLabelsVisible()) continue;
			if (index>=visibleLayerLabels.length) return true;
			if (visibleLayerLabels[index++]!=labelledLayer) return true;
		}
		return index!=visibleLayerLabels.length;
	}

	/**
	 * Only a layer that is static and reports OPAQUE hides the layers beneath it.
	 */
	private static boolean isOpaque(Component layer) {
        if (!(layer instanceof StaticLayer)) return false;
        StaticLayer staticLayer = (StaticLayer)layer;
        if (!staticLayer.isStatic()) return false;
        return staticLayer.getTransparency()==Transparency.OPAQUE;
	}

	/**
	 * Forces every shared static image to be redrawn the next time it is validated.
	 */
	public void markStaticLayersDirty() {
		for (ImageCache staticLayerImage : staticLayersImages) {
			if (staticLayerImage != null) staticLayerImage.markDirty();
		}
	}

    /**
     * Brings the visible-layer snapshot up to date. Listeners fire before the fields are replaced,
     * so during the callback the fields still hold the old arrays. On a change, or when the cache
     * array has the wrong length, all static caches are rebuilt and the shape locator, zoom layer,
     * pixel maps and tooltip thread are updated.
     */
    private void checkVisibleLayers() {
		boolean areVisibleLayersChanged = areVisibleLayersChanged();
		boolean areVisibleLayerLabelsChanged = areVisibleLayersChanged || areVisibleLayerLabelsChanged();
    	if (areVisibleLayersChanged || areVisibleLayerLabelsChanged)
			visibleLayersChangedListeners.fire(this);
		visibleLayers = getVisibleLayers();
		visibleLayerLabels = getVisibleLayerLabels();

		Layer[] visibleLayers = this.visibleLayers;
		// With everyLineOnTop the second half of the array serves the label pass.
		int staticLayersImagesLength = everyLineOnTop ? 2 * visibleLayers.length : visibleLayers.length;
		if (!areVisibleLayersChanged && !areVisibleLayerLabelsChanged && staticLayersImages.length==staticLayersImagesLength) return;
		if (staticLayersImages.length!=staticLayersImagesLength) {
			staticLayersImages = new ImageCache[staticLayersImagesLength];
			staticLayersVersions = new int[staticLayersImagesLength];
		}
		needToRenderLayers = true;
		// New ImageCache objects are created, so every static run is redrawn on the next paint.
		ImageCache markerImageCache = createStaticLayerImages(null, 0);
		if (everyLineOnTop)
			createStaticLayerImages(markerImageCache, visibleLayers.length);
		// The locator receives every layer, not only the visible ones.
		if(usedAsGUI) shapeLocator.setLayers(getLayers());
		zoomLayer = null;
		for (Layer layer: visibleLayers) {
			if (layer instanceof ZoomLayer)
				zoomLayer = (ZoomLayer) layer;
		}
		pixelMapDirty = true;
		if(isTooltipThreadRequired() && !toolTipThread.isAlive()) toolTipThread.start();
	}

	/**
	 * Assigns cache slots for one pass: adjacent static layers share one ImageCache and any
	 * non-static layer breaks the run with null. Only the bottom layer of the first pass can get
	 * an OPAQUE cache, and only when the background alpha is 255; for visible layers [S, S, D, S]
	 * this gives [A, A, null, B]. A non-null marker from the first pass continues into the second
	 * pass's bottom run.
	 */
	private ImageCache createStaticLayerImages(ImageCache markerLayerImage, int index) {
		boolean opaqueLayerFound = index==0;
		// At least BITMASK, so non-bottom caches can always show transparent pixels.
		int transparency = Math.max(Transparency.BITMASK, getTransparency());

		Layer[] layers = visibleLayers;
		for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
			Layer layer = layers[layerIndex];
			boolean isStaticLayer = layer instanceof StaticLayer && ((StaticLayer) layer).isStatic();
			if (isStaticLayer) {
			    if (markerLayerImage==null)
					markerLayerImage = new ImageCache(opaqueLayerFound && projection.getBackgroundColor().getAlpha() == 255 ? Transparency.OPAQUE : transparency);
			} else markerLayerImage = null;
			staticLayersImages[index + layerIndex] = markerLayerImage;
			opaqueLayerFound = false;
		}
		return markerLayerImage;
	}

	/**
	 * Returns all children, visible or not, in reverse component order, so the first element is
	 * the last child.
	 */
	public Layer[] getLayers() {
		List<Layer> visibleLayers = new ArrayList<Layer>(getComponentCount());
		for (int layerIndex = getComponentCount()-1; layerIndex >= 0; layerIndex--) {
            Layer layer = (Layer)getComponent(layerIndex);
            visibleLayers.add(layer);
        }
		return visibleLayers.toArray(new Layer[visibleLayers.size()]);
	}
	
	/**
	 * Visible children are collected in component order, and once an opaque static layer is
	 * passed, later children stay only if they are ShapePainterConsumers or show labels. The list
	 * is then reversed, so index 0 is the first layer painted.
	 */
	public Layer[] getVisibleLayers() {
		List<Layer> visibleLayers = new ArrayList<Layer>(getComponentCount());
		boolean opaqueLayerFound = false;
		for (int layerIndex = 0, childCount = getComponentCount(); layerIndex < childCount; layerIndex++) {
            Layer layer = (Layer)getComponent(layerIndex);
            if (!layer.isVisible()) continue;
            if (opaqueLayerFound && !(layer instanceof ShapePainterConsumer) && !isLabelsVisible(layer)) continue;
			visibleLayers.add(layer);
            if (!opaqueLayerFound && isOpaque(layer)) opaqueLayerFound = true;
		}
		Layer[] layersArray = visibleLayers.toArray(new Layer[visibleLayers.size()]);
		ObjectArrayUtils.reverse(layersArray);
		return layersArray;
	}

	/**
	 * Null until visibleLayers is computed; only the per-layer label flag is checked here, not the
	 * map-wide labelsVisible.
	 */
	public Layer[] getVisibleLayerLabels() {
		Layer[] visibleLayers = this.visibleLayers;
		if (visibleLayers==null) return null;
		List <Layer> visibleLayerLabels = new ArrayList<Layer>(visibleLayers.length);
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof LabelPainter)) continue;
			LabelPainter labelledLayer = (LabelPainter) layer;
			if (labelledLayer.isLabelsVisible()) visibleLayerLabels.add(layer);
		}
		return visibleLayerLabels.toArray(new Layer[visibleLayerLabels.size()]);
	}

    /////////////////////////////
    // Mouse handling
    /////////////////////////////

	public int getMode() {
		return mode;
	}

	/**
	 * Without a GUI only the number is stored.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if(usedAsGUI) updateMouseMode();
	}

	/**
	 * Activates the OpenMap mouse mode whose ID matches the mode registered in initMouseModes. In
	 * NULL_MODE it may also set a cursor, and the wait cursor for the loading tag overrides the
	 * polygon cursor.
	 */
	private void updateMouseMode() {
		assert usedAsGUI;
		switch (mode) {
			case NULL_MODE :
				mouseDelegator.setActiveMouseModeWithID(NullMouseMode.modeID);
				if (shapeLocator.isPolygonSelectionMode())
					setCursor(SELECT_POLYGON_CURSOR);
				if (loadingTagVisible)
					setCursor(Cursors.ARROW_WAIT);
				break;
			case ZOOM_IN_MODE :
				mouseDelegator.setActiveMouseModeWithID("Zoomtrue");
				break;
			case ZOOM_OUT_MODE :
				mouseDelegator.setActiveMouseModeWithID("Zoomfalse");
				break;
			case PAN_MODE :
				mouseDelegator.setActiveMouseModeWithID("Pan");
				break;
			case RECTANGLE_SELECT_MODE :
				mouseDelegator.setActiveMouseModeWithID("RectangleSelect");
				break;
			case LASSO_SELECT_MODE :
				mouseDelegator.setActiveMouseModeWithID("LassoSelect");
				break;
		}
	}

	private void initMouseModes() {
		mouseDelegator.addMouseMode(new PanMouseMode());
		mouseDelegator.addMouseMode(new ZoomMouseMode(true));
		mouseDelegator.addMouseMode(new ZoomMouseMode(false));
		mouseDelegator.addMouseMode(new RectangleSelectMouseMode());
		mouseDelegator.addMouseMode(new LassoSelectMouseMode());
	}

	/////////////////////////////
	// Zoom extends
	/////////////////////////////

	public void addZoomExtent(String id, String name, OMRect extent) {
        // Appends to the three parallel lists at the same index and tells listeners about the new
        // extent.
        zoomExtentIds.add(id);
        zoomExtentNames .add(name);
		zoomExtents.add(extent);
		newZoomExtentListeners.fire(extent);
	}

	/**
	 * Extent 0 is the default; nothing happens when no extents are defined.
	 */
	public void zoomToDefaultExtent()        { if (zoomExtentIds.isEmpty()) return; zoomToExtent(0); }

	/**
	 * Returns the first index whose id equals the given one, or -1.
	 */
	public int getExtentIndex(String id) {
		for (int i = 0; i < zoomExtentIds.size(); i++) {
			if (zoomExtentIds.get(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rejects indices outside the list, and does nothing when that extent is already current; only
	 * GUI beans record it in history.
	 */
	public void zoomToExtent(int index) {
		Arguments.require.inRange(0, zoomExtents.size()-1, index);
		if (currentZoomExtentIndex ==index) return;
		currentZoomExtentIndex = index;
		OMRect omRect = zoomExtents.get(index);
		if(usedAsGUI) shapeLocator.interrupt();
		setExtent(omRect, true);
		if (usedAsGUI) addCurrentExtentToHistory();
	}

	public int getCurrentZoomExtendIndex() {
		return currentZoomExtentIndex;
	}
	
	public int getZoomExtentCount()          { return zoomExtents.size(); }
	/**
	 * Throws rather than returning null when no extent is defined.
	 */
	public OMRect getDefaultZoomExtent() { if (zoomExtents.isEmpty()) throw new IllegalStateException("Default zoom extent not set."); return zoomExtents.get(0); }
	public String getZoomExtentName(int index) { return zoomExtentNames.get(index); }

	public void removeAllZoomExtents() {
		// History slots may hold Integer indices into zoomExtents, so the history is cleared along
		// with the lists, keeping moveToHistoryZoomExtent from indexing into lists that no longer
		// have those entries.
		zoomExtendHistoryIndex = -1;
		Arrays.fill(zoomExtendsHistory, null);
		zoomExtents.clear();
		zoomExtentIds.clear();
		zoomExtentNames.clear();
	}

	/**
	 * Built from the projection's upper-left and lower-right corners, so the rectangle covers
	 * exactly the visible area.
	 */
	public OMRect getExtent() {
		Projection projection = super.getProjection();
		LatLonPoint upperLeft = projection.getUpperLeft();
		LatLonPoint lowerRight = projection.getLowerRight();
		return new OMRect(upperLeft.getLatitude(), upperLeft.getLongitude(), lowerRight.getLatitude(), lowerRight.getLongitude(), 1);
	}
	
	public GeoDatum getGeoDatum() {return geoDatum;}

	public void setGeoDatum(GeoDatum geoDatum) {this.geoDatum=geoDatum;}

	/**
	 * Sets disposed before stopping the threads, because the load thread's catch exits only when
	 * the flag is already set. It then disposes the layers, stops threads and timers, clears the
	 * images and disposes the shape painter.
	 */
	public void dispose() {
		disposed = true;
		hyperlinkToolTip.dispose();
		INSTANCES.remove(this);
		disposeLayers();
		ThreadUtils.stop(10000, cacheThread, loadThread, toolTipThread);
		if(usedAsGUI) {
			panAnimationTimer.stop();
			flashSelectionTimer.stop();
			zoomAnimationTimer .stop();
			restartShapeLocatorTimer.stop();
			shapeLocator.dispose();
		}
		image.clear();
		for (ImageCache staticLayerImage : staticLayersImages)
			if (staticLayerImage!=null)
				staticLayerImage.clear();
		if (shapePainter !=null) shapePainter.dispose();
		setDoubleBuffered(false);
	}

	/**
	 * Only layers that implement Disposable are disposed; they stay children of the component.
	 */
	public void disposeLayers() {
		for (int layerIndex = 0, layerCount = getComponentCount(); layerIndex < layerCount; layerIndex++) {
		    Layer layer = (Layer)getComponent(layerIndex);
		    if (layer instanceof Disposable)
		    	((Disposable)layer).dispose();
		}
	}

	/**
	 * True when a visible layer reports direct XOR rendering, or when paintHighlightHotspot will
	 * draw its XOR highlight; it uses the same conditions so the image is validated for that
	 * drawing.
	 */
	private void detectDirectXorRenderingUsed() {
		directXorRenderingUsed = false;
		for (Layer layer : visibleLayers) {
			if (!(layer instanceof XorRendering)) continue;
			if (((XorRendering)layer).isDirectXorRenderingUsed()) {
				directXorRenderingUsed = true;
				return;
			}
		}
		if (!usedAsGUI) return;
		if (lastIndexColor ==-1) return;
		if (!shapeLocator.isPolygonSelectionMode() && shapeLocator.getToolTip(mouseX, mouseY)==null) return;
		directXorRenderingUsed = true;
	}

	public void removeAll() {
		// Layers are disposed before Swing removes them, while they are still children.
		disposeLayers();
		super.removeAll();
	}

	//mouse listeners implementation

	private void mouseWheelListener(MouseWheelEvent event) {
		// Wheel zoom. Other animations stop, the selection is shown and the locator is awaited.
		// While the zoom animation runs, each wheel step builds on the pending target, so quick
		// steps add up. The point under the cursor is kept fixed by zoomTo(double).
		assert usedAsGUI;
		flashSelectionTimer.stop();
		panAnimationTimer.stop();
		selectionVisible = true;
		shapeLocator.interruptAndWait();
		int rotation = event.getWheelRotation();
		if (rotation > MAX_WHEEL_ROTATION) rotation = MAX_WHEEL_ROTATION;
		if (rotation < -MAX_WHEEL_ROTATION) rotation = -MAX_WHEEL_ROTATION;
		double scale = zoomAnimationTimer.isRunning() ? destinationScale : projection.getScale();
		// Without a ZoomLayer the scale is multiplied by 1 + rotation/5: rotation 1 gives x1.2, -1
		// gives x0.8, -3 gives x0.4; a ZoomLayer instead picks its own level.
		if (zoomLayer ==null)
			destinationScale = scale * (1 + 2 * rotation / Double.valueOf(MAX_WHEEL_ROTATION));
		else destinationScale = zoomLayer.zoom(-rotation, scale);

		// The target is clamped to the projection's own scale limits.
		if (destinationScale > projection.getMaxScale()) destinationScale = projection.getMaxScale();
		if (destinationScale < projection.getMinScale()) destinationScale = projection.getMinScale();
		mouseCursorPoint = event.getPoint();
		// Saved as the anchor point that zoomTo(double) keeps under the cursor.
		mouseLatLon = projection.inverse(mouseCursorPoint);
		if (zoomAnimationTimer.isRunning())
			return; // Zoom animination will fix new scale.
		// Fewer than 6 steps means painting takes over roughly 100 ms, so the zoom is applied at
		// once: a 120 ms paint gives 500/120+1 = 5 steps. A 50 ms paint gives 11 and is animated.
		int steps = (int)(ZOOM_NANOS / layersPaintNanos)+1;
		if (steps<6) {
			zoomTo(destinationScale);
			return;
		}
		animationStartTimeNanos = System.nanoTime();
		zoomAnimationTimer.start();
	}

	private static final Cursor SELECT_POLYGON_CURSOR;

	static {
		// Sets the OpenMap-wide static flag, so it affects every MapBean in the process.
		MapBean.suppressCopyright = true;
		// Null in a headless environment, where no custom cursor can be created.
		SELECT_POLYGON_CURSOR = GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().createCustomCursor(
				Toolkit.getDefaultToolkit().createImage(MapBeanToolBar.class.getResource("icons/select_polygon_cursor.gif")),
				new Point(16, 16), "select_polygon_cursor");
	}

	/**
	 * Mode to return to when the right button that started a temporary pan is released.
	 */
	private int oldMode = NULL_MODE;

	/**
	 * Leaving the component clears the highlight, repainting only if one was shown.
	 */
	private void mouseExitedListener(MouseEvent event) {
		assert usedAsGUI;
		if (-1 == lastIndexColor) return;
		lastIndexColor =-1;
		markDirty();
		repaint();
	}

	private void mouseReleasedListener(MouseEvent event) {
		assert usedAsGUI;
		// Only the right button ends the temporary pan started in mousePressedListener.
		if (!SwingUtilities.isRightMouseButton(event)) return;
		setMode(oldMode);
		oldMode = NULL_MODE;
	}

	/**
	 * Any press stops flashing and panning. A right press, or any press in PAN_MODE, saves the
	 * current mode and switches to pan directly rather than through setMode.
	 */
	private void mousePressedListener(MouseEvent event) {
		assert usedAsGUI;
		stopFlashSelection();
		stopPanAnimation();
		if (!SwingUtilities.isRightMouseButton(event) && mode !=PAN_MODE) return;
		oldMode = mode;
		mode = PAN_MODE;
		updateMouseMode();
	}

	private void mouseDraggedListener(MouseEvent event) {
		assert usedAsGUI;
		stopFlashSelection();
		stopPanAnimation();
	}

	/**
	 * The cursor point is always stored for the tooltip code, but during animations no hit test
	 * runs; otherwise a repaint happens only when the shape under the cursor changes.
	 */
	private void mouseMovedListener(MouseEvent event) {
		assert usedAsGUI;
		mouseCursorPoint = event.getPoint();
		if (!zoomAnimationTimer.isRunning() && !panAnimationTimer.isRunning()) {
			stopFlashSelection();
			mouseX = event.getX();
			mouseY = event.getY();
			int indexColor = shapeLocator.getIndexColor(mouseX, mouseY);
			if (indexColor==lastIndexColor) return;
			lastIndexColor =indexColor;
			markDirty();
			repaint();
		}
	}

	/**
	 * Looks up tooltips from fastest to slowest: the shape locator, then layers queried directly,
	 * then the background thread's stored result. If the cursor is exactly where that result was
	 * computed it is returned without a new query. Otherwise a query is requested, and the old
	 * text is still shown within 5 pixels; beyond that "Loading..." is shown.
	 */
	public String getDefaultToolTipText(MouseEvent event) {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		String toolTip = shapeLocator.getToolTip(event.getX(), event.getY());
		if (toolTip != null) return toolTip;
		checkVisibleLayers();
		for (Layer layer : visibleLayers) {
			if (layer instanceof OptionalToolTips && !shapeLocator.isOptionalToolTipsVisible()) continue;
			if (layer instanceof BackgroundToolTips && ((BackgroundToolTips) layer).isQueryToolTipInBackground()) continue;
			String layerToolTip = layer.getToolTipText(event);
			if (layerToolTip != null) return layerToolTip;
		}
		if (!isTooltipThreadRequired()) return null;
		Point existingToolTipPoint = toolTipPoint;
		Point mouseCursorPoint = this.mouseCursorPoint;
		if (existingToolTipPoint !=null && mouseCursorPoint!=null && existingToolTipPoint.equals(mouseCursorPoint)) return toolTipText;
		toolTipLoading.set(true);
		if (existingToolTipPoint !=null && mouseCursorPoint!=null && existingToolTipPoint.distance(mouseCursorPoint)<5) return toolTipText;
		return "Loading...";
	}

	/**
	 * Hit-tests one index-colour layer through the shape locator.
	 */
	public int getShapeIndex(IndexColorPainter indexColorLayer, int x, int y) {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		return shapeLocator.getShapeIndex(indexColorLayer, x, y);
	}

	/**
	 * Copies view and configuration into another bean: a clone of the projection, the background,
	 * the datum, new lists holding the same extent objects, and clones of every Cloneable layer.
	 * Layers are added through add, so the target's new-layer listeners fire; layers that are not
	 * Cloneable are not copied.
	 */
	public void copyTo(BufferedMapBeanx mapBean) {
		mapBean.setProjection(getProjection().makeClone());
		mapBean.setBackground(getBackground());
		mapBean.geoDatum = geoDatum;
		mapBean.zoomExtentIds = new ArrayList<String>(zoomExtentIds);
		mapBean.zoomExtents = new ArrayList<OMRect>(zoomExtents);
		mapBean.zoomExtentNames = new ArrayList<String>(zoomExtentNames);
		for (int layerIndex = 0, layerCount = getComponentCount(); layerIndex < layerCount; layerIndex++) {
			Layer layer = (Layer)getComponent(layerIndex);
			if (layer instanceof Cloneable)
				mapBean.add((Layer)ObjectUtils.clone(layer));
		}
	}

    /**
     * Requests a full re-render on the next paint; the locator is interrupted because shape
     * positions may change.
     */
    public void markDirty() {
		if (usedAsGUI) shapeLocator.interrupt();
		needToRenderLayers = true;
	}
    
    /**
     * Repaints at once when repaint holding is switched off or nothing is pending, and a render is
     * needed.
     */
    public void setRepaintDisabledIfLoadOrCacheRequired(boolean repaintDisabledIfLoadOrCacheRequired) {
    	this.repaintDisabledIfLoadOrCacheRequired = repaintDisabledIfLoadOrCacheRequired;
    	if ((!repaintDisabledIfLoadOrCacheRequired || !isLoadOrCacheRequired()) && needToRenderLayers)
    		repaint();
    }

    /**
     * projectionAccelerator is assigned only in setProjection, so before the first call this
     * returns without notifying. Afterwards it re-enables repainting, invalidates the accelerator,
     * the locator and every static image, and forces a full re-render.
     */
    protected void fireProjectionChanged() {
		if (projectionAccelerator ==null) return;
		repaintDisabledIfLoadOrCacheRequired = false;
		projectionAccelerator.markDirty();
		if (usedAsGUI) {
			shapeLocator.interrupt();
			shapeLocator.markDirty();
			shapeLocator.updateDimension(getProjection().getWidth(), getProjection().getHeight());
		}
		super.fireProjectionChanged();
		needToRenderLayers = true;
		markStaticLayersDirty();
		super.repaint();
	}

	/**
	 * Left empty, so resize events do nothing here; setSize updates the projection instead.
	 */
	public void componentResized(ComponentEvent event) {
		
	}

	/**
	 * Keeps the projection sized to the component; when a predefined extent is current, it is
	 * fitted again to the new size without notifying, and one notification follows after the
	 * resize.
	 */
	public void setSize(int width, int height) {
		if (projection !=null && (projection.getWidth()!=width || projection.getHeight()!=height)) {
			projection.setWidth(width);
			projection.setHeight(height);
			if (currentZoomExtentIndex !=-1)
				setExtent(zoomExtents.get(currentZoomExtentIndex), false);
		}
		super.setSize(width, height);
		fireProjectionChanged();
    }

	/**
	 * The same HyperlinkToolTip instance is returned each time.
	 */
	public JToolTip createToolTip() {
		return hyperlinkToolTip;
	}

	/**
	 * An empty or null text while a tip is shown hides it after a short delay rather than clearing
	 * it.
	 */
	public void setToolTipText(String text) {
		text = TextUtils.trimToNull(text);
		if (text == null && hyperlinkToolTip.getTipText() != null) {
			hyperlinkToolTip.hideToolTipSoon();
		} else {
			super.setToolTipText(text);
		}
	}

	/**
	 * Collects distinct non-null groups of LegendLayers in reverse component order; LinkedHashSet
	 * keeps the first occurrence's order.
	 */
	public LayerGroup[] getGroups() {
		LinkedHashSet<LayerGroup> set = new LinkedHashSet<LayerGroup>();
		for (int layerIndex = getComponentCount()-1; layerIndex >= 0; layerIndex--) {
            Layer layer = (Layer)getComponent(layerIndex);
            if (!(layer instanceof LegendLayer)) continue;
			LayerGroup layerGroup = ((LegendLayer) layer).getGroup();
			if (layerGroup ==null) continue;
			set.add(layerGroup);
		}
        return LayerGroup.clasz.newArrayFrom(set);
	}

	/**
	 * Returns how far to shift so that x lands 50 pixels inside 0..width: x=-20 gives -70, x=850
	 * with width 800 gives 100, and any x inside gives 0.
	 */
	private static int getPanD(int x, int width) {
		if (x < 0) return x - 50;
		if (x > width) return -width + x + 50;
		return 0;
	}

	/**
	 * Returns the current center when the point is already on screen; otherwise it returns the
	 * center moved just enough to bring the point 50 pixels inside the edge.
	 */
	private LatLonPoint getEnsureVisibleCenter(LatLonPoint latLonPoint) {
		Point point = new Point();
		projection.forward(Math.toRadians(latLonPoint.getLatitude()), Math.toRadians(latLonPoint.getLongitude()), point, true);
		int dx = getPanD(point.x, projection.getWidth());
		int dy = getPanD(point.y, projection.getHeight());
		if (dx==0 && dy==0) return getCenter();
		Projection projection = getProjection();
		return projection.inverse((int)(projection.getWidth()/2+dx+0.5), (int)(projection.getHeight()/2+dy+0.5));
	}

	/**
	 * Pans so that a point becomes visible, then flashes the selection. If no move is needed it
	 * only flashes. A target within one screen width and height is animated; farther targets are
	 * reached by jumping to center on the point itself. Delay is in milliseconds, so 200 delays
	 * the start, and the time budget, by 200 ms.
	 */
	public void startPanAnimation(LatLonPoint destinationCenter, int delay) {
		zoomAnimationTimer.stop();
		panAnimationTimer.stop();
		this.destinationCenter = getEnsureVisibleCenter(destinationCenter);
		destinationScale = projection.getScale();
		if (getCenter().equals(this.destinationCenter)) {
			flashSelection(delay);
			return;
		}
		Point p1 = projection.forward(this.destinationCenter);
		int dx = p1.x-projection.getWidth()/2;
		int dy = p1.y-projection.getHeight()/2;
		doPanAnimation = Math.abs(dx) < projection.getWidth() && Math.abs(dy) < projection.getHeight();
		flashSelectionAfterAnimation = true;
		if (!doPanAnimation) this.destinationCenter = destinationCenter;
		panAnimationTimer.setInitialDelay(delay);
		panAnimationTimer.start();
		animationStartTimeNanos = System.nanoTime() + delay*1000L*1000L;
	}

	/**
	 * Also drops the zoom rectangle, which is shown only while animating.
	 */
	public void stopPanAnimation() {
		panAnimationTimer.stop();
		zoomToRectangle = null;
	}

	/**
	 * Stops flashing and, if the selection was hidden, shows it again and re-renders.
	 */
	public void stopFlashSelection() {
		flashSelectionTimer.stop();
		if (selectionVisible) return;
		needToRenderLayers = true;
		selectionVisible = true;
		repaint();
	}

	/**
	 * Pan timer tick. A non-animated pan jumps with setCenter, which records history, and ends the
	 * timer. Otherwise each tick moves 1/steps of the remaining distance and scale difference,
	 * where steps is remaining time over paint time: 600 ms left and 100 ms paints give steps 7.
	 * The final step sets the exact target and clears doPanAnimation, so the next tick takes the
	 * first branch and stops the timer.
	 */
	private void panTimerActionListener(ActionEvent event) {
		assert usedAsGUI;
		if (!doPanAnimation) {
			panAnimationTimer.stop();
			zoomToRectangle = null;
			setCenter(destinationCenter);
			if (flashSelectionAfterAnimation) flashSelection(0);
			zoomAnimationTimer.stop();
			return;
		}
		long remainingNanos = PAN_NANOS-(System.nanoTime()-animationStartTimeNanos);
		int steps = (int)(Math.max(0, remainingNanos) / layersPaintNanos)+1;
		if (steps==1) {
			zoomAnimationTimer.stop();
			projection.setCenter(destinationCenter);
			projection.setScale(destinationScale);
			doPanAnimation = false;
			zoomToRectangle = null;
			if (flashSelectionAfterAnimation) flashSelection(0);
		} else {
			LatLonPoint center = projection.getCenter();
			double newLat = center.getLatitude()+(destinationCenter.getLatitude()-center.getLatitude())/steps;
			double newLon = center.getLongitude()+(destinationCenter.getLongitude()-center.getLongitude())/steps;
			LatLonPoint newCenter = new LatLonPoint(newLat, newLon);
			projection.setCenter(newCenter);

			double newScale = projection.getScale()+(destinationScale-projection.getScale())/steps;
			projection.setScale(newScale);
		}
		// setProjection with the same object keeps the accelerator, records history and triggers
		// the repaint.
		setProjection(projection);
	}

	/**
	 * Toggles visibility every tick for two seconds, about 20 toggles, and always ends with the
	 * selection visible.
	 */
	private void flashSelectionTimerActionListener(ActionEvent event) {
		assert usedAsGUI;
		needToRenderLayers = true;
		if (System.currentTimeMillis()- startFlashSelection > 2000) {
			flashSelectionTimer.stop();
			selectionVisible = true;
		} else selectionVisible = !selectionVisible;
		repaint();
	}

	public void flashSelection(int initialDelay) {
		startFlashSelection = System.currentTimeMillis();
		flashSelectionTimer.setInitialDelay(initialDelay);
		flashSelectionTimer.start();
	}

	/**
	 * Skips ticks until a new render has finished, so each frame is painted before the next. It
	 * then takes 1/steps of the remaining scale difference over what is left of the 500 ms budget,
	 * and on the last step it sets the target exactly and stops.
	 */
	private void zoomAnimationTimerActionListener(ActionEvent event) {
		assert usedAsGUI;
		if (animationRepaintVersion ==repaintVersion)
			return;
		long remainingNanos = ZOOM_NANOS - (System.nanoTime()-animationStartTimeNanos);
		int steps = (int)(Math.max(0, remainingNanos) / layersPaintNanos)+1;
		double newScale;
		if (steps==1) {
			zoomAnimationTimer.stop();
			newScale = destinationScale;
		} else newScale = projection.getScale()+(destinationScale-projection.getScale())/steps;
		animationRepaintVersion = repaintVersion;
		zoomTo(newScale);
	}

	/**
	 * Zooms while keeping the point under the cursor fixed: the center moves toward mouseLatLon by
	 * 1 - new/old. Halving the scale from 100000 to 50000 moves it halfway there, and doubling it
	 * moves it the same distance away. mouseLatLon must already be set; mouseWheelListener sets it
	 * before either caller runs.
	 */
	private void zoomTo(double destinationScale) {
		destinationScale = fixScale(destinationScale);
		LatLonPoint center = projection.getCenter();
		double zoomFraction = 1-destinationScale/projection.getScale();
		double latitude = mouseLatLon.getLatitude() -center.getLatitude();
		double longitude = mouseLatLon.getLongitude() -center.getLongitude();
		// The longitude difference is wrapped into -180..180, so anchors across the 180° meridian
		// pull the center the short way round.
		if (longitude>180) longitude-=360;
		if (longitude<-180) longitude+=360;
		center.setLatitude(center.getLatitude()+zoomFraction*latitude);
		center.setLongitude(center.getLongitude()+zoomFraction*longitude);
		projection.setScale(destinationScale);
		projection.setCenter(center);
		needToRenderLayers = true;
		setProjection(projection);
	}

	/**
	 * Checks all children, visible or not.
	 */
	public boolean isOptionalToolTipAvailable() {
		for (int layerIndex = 0, childCount = getComponentCount(); layerIndex < childCount; layerIndex++) {
			Layer layer = (Layer)getComponent(layerIndex);
			if (layer instanceof OptionalToolTips && ((OptionalToolTips)layer).isToolTipAvailable())
				return true;
		}
		return false;
	}

	public boolean isAnyLayerUsedForPolygonSelection() {
		for (int layerIndex = 0, layerCount = getComponentCount(); layerIndex < layerCount; layerIndex++) {
			Layer layer = (Layer)getComponent(layerIndex);
			if (layer instanceof IndexColorPainter && ((IndexColorPainter)layer).useForPolygonSelection())
				return true;
		}
		return false;
	}

	public boolean isOptionalToolTipsVisible() {
		// Without a GUI there is no locator, so optional tips count as hidden.
		if(!usedAsGUI) return false;
		return shapeLocator.isOptionalToolTipsVisible();
	}

	/**
	 * Changing optional tips changes which shapes and layers give tooltips, so shape positions are
	 * recomputed, the locator restarted and the tooltip thread started if a background layer now
	 * needs it.
	 */
	public void setOptionalToolTipsVisible(boolean b) {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		shapeLocator.setOptionalToolTipsVisible(b);
		markShapeLocationsDirty();
		restartShapeLocatorTimer.start();
		if(isTooltipThreadRequired() && !toolTipThread.isAlive()) toolTipThread.start();
	}

	public boolean isPolygonSelectionMode() {
		if(!usedAsGUI) return false;
		return shapeLocator.isPolygonSelectionMode();
	}

	/**
	 * Besides resetting the locator, the mouse mode is refreshed so the polygon-selection cursor
	 * appears or stays.
	 */
	public void setPolygonSelectionMode(boolean polygonSelectionMode) {
		if(!usedAsGUI) throw new IllegalStateException("!usedAsGUI");
		shapeLocator.setPolygonSelectionMode(polygonSelectionMode);
		markShapeLocationsDirty();
		restartShapeLocatorTimer.start();
		updateMouseMode();
	}

	public int getRepaintVersion() {
		return repaintVersion;
	}

	/**
	 * Lower bound for the scale is the larger view dimension: for an 800x600 view, scale 500
	 * becomes 800.
	 */
	private double fixScale(double scale) {
		int maxSize = Math.max(projection.getWidth(), projection.getHeight());
		if (scale<maxSize) scale = maxSize;
		return scale;
	}

	/**
	 * Forces every live instance, including its static images, to fully re-render.
	 */
	public static void repaintAll() {
		for (int i = 0; i < INSTANCES.size(); i++) {
			BufferedMapBeanx mapBeanx = INSTANCES.get(i);
			mapBeanx.markDirty();
			mapBeanx.markStaticLayersDirty();
			mapBeanx.repaint();
		}
	}

	/**
	 * Listeners added with an owner object can later be removed all at once through that owner.
	 */
	public void addNewLayerListener(Object listener, Listener<Layer> newLayerListener) {
		newLayerListeners.add(listener, newLayerListener);
	}

	public void removeNewLayerListeners(Object listener) {
		newLayerListeners.remove(listener);
	}

	public void addNewZoomExtentListener(Listener<OMRect> listener) {
		newZoomExtentListeners.add(listener);
	}
	
	public void removeNewZoomExtentListener(Listener<OMRect> listener) {
		newZoomExtentListeners.remove(listener);
	}

	public void addVisibleLayersChangedListener(Listener<BufferedMapBeanx> listener) {visibleLayersChangedListeners.add(listener);}

	public void addVisibleLayersChangedListener(Object owner, Listener<BufferedMapBeanx> listener) {visibleLayersChangedListeners.add(owner, listener);}

	public void removeVisibleLayersChangedListener(Object owner) {visibleLayersChangedListeners.remove(owner);}

	@Override
	public Component add(Component component) {
		// Listeners fire before super.add, so during the callback the layer is not yet a child.
		if (component instanceof Layer)
			newLayerListeners.fire((Layer)component);
		return super.add(component);
	}

	/**
	 * Changes only when the value differs; the mouse mode is refreshed so the wait cursor matches
	 * the tag. updateMouseMode asserts GUI mode.
	 */
	public void setLoadingTagVisible(boolean loadingTagVisible) {
		if (this.loadingTagVisible == loadingTagVisible) return;
		this.loadingTagVisible = loadingTagVisible;
		updateMouseMode();
		markDirty();
		repaint();
	}

	public boolean isLabelsVisible() {
		return labelsVisible;
	}

	/**
	 * The flag is read by paintLabels and by the visible-layer filtering, so a full re-render
	 * follows.
	 */
	public void setLabelsVisible(boolean labelsVisible) {
		this.labelsVisible = labelsVisible;
		markDirty();
		repaint();
	}
	
	/**
	 * Asks whether any visible layer still needs loading or cache updates.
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
	 * The time reaches TimeConsumer layers through updateLayerProperties on the next render; an
	 * unchanged value does not re-render.
	 */
	public void setTime(long time) {
		if (this.time==time) return;
		this.time = time;
		markDirty();
		repaint();
	}

	/**
	 * Together with toolbarButtonToolTipAvailable, this makes getBackgroundToolTip return nothing
	 * while a toolbar tooltip is available but not shown.
	 */
	public void setToolbarButtonToolTipVisible(boolean toolbarButtonToolTipVisible) {
		this.toolbarButtonToolTipVisible = toolbarButtonToolTipVisible;
	}

		public boolean isToolbarButtonToolTipAvailable() {
			return toolbarButtonToolTipAvailable;
		}

	public void setToolbarButtonToolTipAvailable(boolean toolbarButtonToolTipAvailable) {
		this.toolbarButtonToolTipAvailable = toolbarButtonToolTipAvailable;
	}
}
