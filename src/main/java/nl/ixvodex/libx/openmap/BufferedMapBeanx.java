/*
 * Swing map component that paints its layers into an off-screen image and reuses that image until
 * something marks it dirty. Consecutive static layers share cached images that are rebuilt only
 * when the projection changes. Mouse wheel zoom, right-button or pan-mode dragging, and
 * timer-driven pan, zoom and selection-flash animations all change the shared projection through
 * setProjection or fireProjectionChanged. These calls interrupt the shape locator and set
 * needToRenderLayers, and paintChildren clears that flag after a full render. A ring buffer
 * records visited extents, and a list of named zoom extents can be refitted when the component is
 * resized. Two background threads poll the visibleLayers snapshot to load and cache layers and
 * trigger repaints, and every instance stays in a static registry until dispose.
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
import com.bbn.openmap.proj.Azimuth;
import com.bbn.openmap.proj.Gnomonic;
import com.bbn.openmap.proj.LLXYView;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Orthographic;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.VolatileOrBufferedImage;

/**
 * The BufferedMapBeanx is a buffered version of the com.bbn.openmap.MapBean, with
 * some performance and extra improvements. The layers are only repainted when
 * needed, loading and caching of layers is done in background threads, and the
 * map's behaviour around the 180 degree longitude is improved.
 * <p/>
 * <p/>The projection name MercatorView is accepted and treated as a Mercator projection.
 */
@SuppressWarnings({"AnonymousInnerClass"})
public class BufferedMapBeanx extends BufferedMapBean {

    // Cursor built from an image resource found next to MapBeanToolBar, with its hotspot at
    // (16,16). It is shown in PAN_MODE and while the right mouse button is held.
    private static final Cursor PAN_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
        Toolkit.getDefaultToolkit().createImage(MapBeanToolBar.class.getResource("icons/pan_cursor.gif")),
        new Point(16, 16), "pan_cursor");
    // Animation lengths in nanoseconds: 0.5 s for wheel zoom and 1 s for pan. Each timer tick
    // divides the time left by layersPaintNanos to choose how far to step.
    private static final long ZOOM_NANOS = 500000000L;
    private static final long PAN_NANOS = 1000000000L;

    // Values accepted by setMode. Any other value is stored but changes neither the mouse mode nor
    // the cursor.
    public static final int NULL_MODE = 0;
    public static final int ZOOM_IN_MODE = 1;
    public static final int ZOOM_OUT_MODE = 2;
    public static final int PAN_MODE = 3;

    // Each constructor call adds the new instance here, dispose removes it, and repaintAll walks
    // the list.
    private static final List<BufferedMapBeanx> INSTANCES = new ArrayList<BufferedMapBeanx>();

    // When true, layers are painted in two passes, fills first and then lines, so every line ends
    // up above every fill. This also doubles the size of staticLayersImages.
    private boolean everyLineOnTop = false;
    private GeoDatum geoDatum = null;

    // Size of the ring buffer of previous extents. Stepping forward from the last slot wraps to
    // slot 0.
    private static final int MAX_NR_PREVIOUS_ZOOM_EXTENDS = 100;

    // Each slot holds either an OMRect extent or an Integer index into zoomExtents. A null slot is
    // one that was never filled.
    private Object[] zoomExtendsHistory = new Object[MAX_NR_PREVIOUS_ZOOM_EXTENDS];
    // Current slot in the history ring. The value -1 means the history is empty, and the backward
    // and forward moves then do nothing.
    private int zoomExtendHistoryIndex = -1;

    private MouseDelegator mouseDelegator;
    // zoomExtentIds, zoomExtentNames and zoomExtents are parallel lists indexed together. Every
    // add and clear touches all three.
    private List<String> zoomExtentIds = new ArrayList<String>();
    private List<String> zoomExtentNames = new ArrayList<String>();
    private List<OMRect> zoomExtents = new ArrayList<OMRect>();
    // Index into zoomExtents of the extent currently shown, or -1 once the view has been moved
    // away from a named extent.
    private int currentZoomExtentIndex = -1;

    // Wheel rotation is clamped to plus or minus this value before the zoom factor is computed.
    private static final int MAX_WHEEL_ROTATION = 10;
    // Lat/lon under the mouse at the start of a drag. It is null until the first drag event and is
    // reset on mouse release.
    private LatLonPoint startPanMousePoint = null;
    private LatLonPoint destinationCenter = null;
    private float destinationScale = 0;

    // Rectangle outlined on the map while zooming to it. Ending or stopping a pan animation clears
    // it.
    private OMRect zoomToRectangle = null;
    private long animationStartTimeNanos = 0;
    // Copy of repaintVersion taken at the last zoom tick. The zoom timer advances only after a new
    // layer paint, so every step is actually shown.
    private int animationRepaintVersion = 0;

    // When false, the next pan timer tick jumps straight to destinationCenter instead of
    // interpolating.
    private boolean doPanAnimation = false;
    private boolean flashSelectionAfterAnimation = false;

    private Timer panAnimationTimer;
    private Timer flashSelectionTimer;
    private Timer zoomAnimationTimer;

    private ShapeLocator shapeLocator = new ShapeLocator();
    private int mouseX = -1;
    private int mouseY = -1;
    // Color index of the shape under the mouse as reported by shapeLocator. The value -1 means no
    // shape, which turns off the tooltip highlight.
    private int lastIndexColor = -1;

    // Time of the last history write. Changes less than 1000 ms apart overwrite the same history
    // slot.
    private long zoomExtendsHistoryModifiedTime = 0;
    private Timer restartShapeLocatorTimer;

    private boolean panMode = false;

    // Pushed to every SelectionLayer before painting. The flash timer toggles it, and it is false
    // while an animation runs.
    private boolean selectionVisible = true;
    private long startFlashSelection = 0L;
    // Snapshot of the visible layers in painting order, from the last component index down to 0.
    // The background threads read it without locking.
    private Layer[] visibleLayers = null;

    // Incremented after each completed layer paint. It is volatile because other code may read it
    // off the event thread through getRepaintVersion.
    private volatile int repaintVersion = 0;
    private VolatileOrBufferedImage image = new VolatileOrBufferedImage(Transparency.OPAQUE);
    // Second buffer that supports XOR drawing. Painting switches to it only when XOR is not
    // supported in hardware.
    private VolatileOrBufferedImage xorEnabledImage = new VolatileOrBufferedImage(Transparency.OPAQUE);
    // Image that the current paint pass draws into. It is reset to image at the start of each
    // render loop iteration.
    private VolatileOrBufferedImage activeImage = null;

    // One slot per component, or two per component when everyLineOnTop is set. A slot is null for
    // invisible or non-static layers, and consecutive visible static layers share one image
    // instance.
    private VolatileOrBufferedImage[] staticLayersImages = VolatileOrBufferedImage.EMPTY_ARRAY;

    // Fires every 100 ms after a paint. It waits until no flash, pan or zoom animation is running,
    // then stops itself and restarts shape location, so shapes are only located on a still map.
    private final ActionListener restartShapeLocatorTimeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Each running timer postpones the restart to a later tick; the timer keeps repeating
            // until all three are idle.
            if (flashSelectionTimer.isRunning()) {
                return;
            }
            if (panAnimationTimer.isRunning()) {
                return;
            }
            if (zoomAnimationTimer.isRunning()) {
                return;
            }
            restartShapeLocatorTimer.stop();
            shapeLocator.restart();
        }
    };

    private HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
    private int mode = NULL_MODE;
    private ShapePainter shapePainter = null;
    // Rebuilt in setProjection whenever a different projection object is set; the ShapePainter and
    // shapeLocator are then rewired to it.
    private ProjectionAccelerator projectionAccelerator = null;

    // Duration of the last slow layer paint, starting at 100 ns. It only changes when the paint
    // followed a change of scale or center and took more than 10 ms. For example, a 100 ms paint
    // gives 500 ms / 100 ms + 1 = 6 zoom steps.
    private long layersPaintNanos = 100;
    private float layersPaintScale = 0;
    private LatLonPoint layersPaintCenter = new LatLonPoint();

    // Mouse position and its lat/lon at the last wheel event. zoomTo(float) keeps this point fixed
    // on screen.
    private Point mouseCursorPoint = null;
    private LatLonPoint mouseLatLon = null;

    /**
     * usedAsGUI false is for off-screen copies (thumbnails); the bean is set up the same way.
     */
    public BufferedMapBeanx(boolean usedAsGUI) {
        // Delegating first lets the no-argument constructor register the instance and start the
        // threads. Then usedAsGUI is overwritten, which replaces its field default of true.
        this();
        this.usedAsGUI = usedAsGUI;
    }

    public BufferedMapBeanx() {
        // The timers below take listener fields declared further down. Those fields are already
        // assigned because field initializers run before the constructor body.
        INSTANCES.add(this);

        xorEnabledImage.setXorSupportRequired(true);
        mouseDelegator = new MouseDelegator(this);
        mouseDelegator.setDefaultMouseModes();
        restartShapeLocatorTimer = new Timer(100, restartShapeLocatorTimeActionListener);
        restartShapeLocatorTimer.setRepeats(true);
        // 1,000,000,000 / 100,000,000 gives a 10 ms tick for the pan animation.
        panAnimationTimer = new Timer((int) (PAN_NANOS / 100000000), panTimerListener);
        panAnimationTimer.setRepeats(true);
        flashSelectionTimer = new Timer(100, flashSelectionTimerActionListener);
        flashSelectionTimer.setRepeats(true);
        zoomAnimationTimer = new Timer(10, zoomAnimationTimerActionListener);
        zoomAnimationTimer.setRepeats(true);
        // Activates the null mouse mode through the MouseDelegator created just above, so it must
        // come after that line.
        setMode(NULL_MODE);
        addMouseWheelListener(mouseWheelListener);
        addMouseMotionListener(mouseMotionListener);
        addMouseListener(mouseListener);
        hyperlinkToolTip.setComponent(this);
        // Both polling threads run at low priority so painting on the event thread comes first.
        // They start here, and every instance therefore runs its own pair until
        // stopBackgroundThreads.
        loadThread.setPriority(2);
        cacheThread.setPriority(2);
        loadThread.start();
        cacheThread.start();
    }

    public void init(File aDir) {
        // Reads openmap.properties from the given directory and allows missing keys, which the
        // two-argument init asserts.
        Propertiesx props = new Propertiesx(aDir + "/openmap.properties");
        props.setMissingAllowed(true);
        init(props, aDir);
    }

    public void init(Propertiesx props, File dir) {
        // Requires missing keys to be allowed, because optional keys such as the background color
        // are read with getProperty and checked for null.
        assert props.isMissingAllowed();

        // Expands %dir% to the absolute directory so layer paths in the file can be relative to
        // it, and corrects the layer class name spelling BitMapLayer before values are trimmed.
        props.replaceTag("%dir%", dir.getAbsolutePath());
        props.replaceTag("BitMapLayer", "BitmapLayer");
        props.trimValues();

        Projection projection;
        String projName = props.getProperty("openmap.Projection", "Mercator");
        float scale = TextUtils.parseFloat(props.getProperty("openmap.Scale"));
        float lat = TextUtils.parseFloat(props.getProperty("openmap.Latitude"));
        float lon = TextUtils.parseFloat(props.getProperty("openmap.Longitude"));
        LatLonPoint center = new LatLonPoint(lat, lon);
        // Each "View" name maps to the same class as its plain name, and EPSG-4326 maps to
        // LLXYView. CADRG and any unknown name throw, and the projection is sized from the current
        // component size.
        if (projName.equalsIgnoreCase("Mercator"))
            projection = new Mercator(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("MercatorView"))
            projection = new Mercator(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("Orthographic"))
            projection = new Orthographic(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("OrthographicView"))
            projection = new Orthographic(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("LLXY"))
            projection = new LLXYView(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("EPSG-4326"))
            projection = new LLXYView(center, scale, getWidth(), getHeight());
        else if (projName.equalsIgnoreCase("CADRG"))
            throw new UnsupportedOperationException("CADRG not implemented");
        else if (projName.equalsIgnoreCase("Gnomonic"))
            projection = new Gnomonic(center, scale, getWidth(), getHeight());
        else
            throw new IllegalArgumentException("unknown projection " + projName);
        // setProjection, setScale and setCenter each pass through this class's overrides. They
        // fall within the same second, so they write a single history slot.
        setProjection(projection);
        setScale(scale);
        setCenter(new LatLonPoint(lat, lon));

        String color = props.getProperty("openmap.BackgroundColor");
        if (color != null) {
            this.projection.setBackgroundColor(ColorFactory.parseColor(color));
        }

        // All configured layers are hidden first, and then only those the LayerHandler lists as
        // map layers are shown. Every layer is still added, so hidden ones can be switched on
        // later.
        LayerHandler layerHandler = new LayerHandler("openmap", props);
        Layer[] layers = layerHandler.getLayers();
        Layer[] visibleLayers = layerHandler.getMapLayers();
        for (int i = 0; i < layers.length; i++)
            layers[i].setVisible(false);
        for (int i = 0; i < visibleLayers.length; i++) {
            Layer visibleLayer = visibleLayers[i];
            visibleLayer.setVisible(true);
        }
        setLayers(new LayerEvent(this, 402, layers));
    }

    public boolean isEveryLineOnTop() {
        return this.everyLineOnTop;
    }

    public void setEveryLineOnTop(boolean everyLineOnTop) {
        this.everyLineOnTop = everyLineOnTop;
    }

    // Markers are in component order. Every child must be a Layer, or the cast throws.
    public String[] getLayerMarkers() {
        String[] layerMarkers = new String[getComponentCount()];
        for (int i = 0; i < getComponentCount(); i++) {
            Layer layerItem = (Layer) getComponent(i);
            layerMarkers[i] = layerItem.getMarker();
        }
        return layerMarkers;
    }

    // Case-insensitive match on the marker. It returns the first child in component order, skips
    // layers without a marker, and returns null when nothing matches.
    public Layer getLayer(String aMarker) {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) getComponent(i);
            if (layer.getMarker() != null)
                if (layer.getMarker().equalsIgnoreCase(aMarker))
                    return layer;
        }
        return null;
    }

    // Matches the exact runtime class only. Subclasses of aClass are not returned.
    public Layer getLayer(Class aClass) {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) getComponent(i);
            if (layer.getClass().equals(aClass))
                return layer;
        }
        return null;
    }

    /**
     * Set the Map center lat and lon values.
     *
     * @param lat Latitude in decimal degrees.
     * @param lon Longitude in decimal degrees.
     */
    public void setCenter(float lat, float lon) {
        // A recentered view no longer shows a named extent, so the index is cleared before the
        // history records the new extent as an OMRect.
        currentZoomExtentIndex = -1;
        super.setCenter(lat, lon);
        addCurrentExtentToHisory();
    }

    /**
     * Set the Map center lat and lon values.
     *
     * @param newCenter LatLonPoint with map center values.
     */
    public void setCenter(LatLonPoint newCenter) {
        currentZoomExtentIndex = -1;
        super.setCenter(newCenter);
        addCurrentExtentToHisory();
    }


    /**
     * JComponent's standard paint method, called when the bean is being
     * represented live on the screen.
     * <p/>
     * <p/> If this method is over ridden in your application, make sure
     * you add a super.paint(g) to keep things painting.
     */
    public void paint(Graphics g) {
        // A zero-sized component has nothing to buffer. The superclass paint is bypassed, so only
        // the buffered render and the border are drawn.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        paintComponent(g);
        paintBorder(g);
    }

    // Painting goes straight to paintChildren, which draws the whole buffered map.
    protected void paintComponent(Graphics g) {
        paintChildren(g);
    }

    public void paintChildren(Graphics g) {
        GraphicsConfiguration graphicsConfiguration =
            g instanceof Graphics2D ? ((Graphics2D) g).getDeviceConfiguration() : null;

        // Fast path: when no render is pending, or renders are held back while layers still load
        // or cache, and the buffer kept its contents, the old frame is copied to the screen. If
        // the buffer lost its contents during the copy, painting falls through to a full render.
        if ((!needToRenderLayers || repaintDisabledIfLoadOrCacheRequired && isLoadOrCacheRequired()) && image.validate(getWidth(), getHeight(), graphicsConfiguration)) {
            g.drawImage(image.getImage(), 0, 0, this);
            if (!image.contentsLost()) return;
        }

        // Shape location is stopped, and this waits for it, so it does not run while the layers
        // repaint. The timer restarts it after the paint.
        restartShapeLocatorTimer.stop();
        shapeLocator.interruptAndWait();

        // Visibility is checked first because it may rebuild staticLayersImages, which paintLayers
        // indexes next. Then every layer receives the current shape painter and selection state.
        checkVisibleLayers();
        updateLayerProperties();

        // Repeats the whole render while the volatile image loses its contents between drawing and
        // copying to the screen.
        do {
            image.validate(getWidth(), getHeight(), graphicsConfiguration);
            activeImage = image;

            // An opaque static image in the first slot paints its own background; otherwise the
            // background color is drawn here.
            boolean firstLayerStatic = staticLayersImages.length > 0 && staticLayersImages[0] != null;
            if (!firstLayerStatic) drawBackgroundColor(activeImage.getGraphics());
            // Order gives the stacking: layers, then labels of all layers, then the XOR tooltip
            // highlight, then the zoom rectangle outline.
            paintLayers();
            paintLabels(activeImage.getGraphics());
            paintToolTipSelection();
            paintZoomToRectangle();

            // Draw on current graphics before rendering to screen, if necessary
            if (activeImage == xorEnabledImage) {
                image.getGraphics().drawImage(xorEnabledImage.getImage(), 0, 0, this);
                if (xorEnabledImage.contentsLost()) continue;
            }

            // Only one status tag is drawn: DRAWING comes before CACHING, and CACHING before
            // LOADING.
            if (loading) {
                drawLRText("DRAWING...");
            }
            else if (caching) {
                drawLRText("CACHING...");
            }
            else if (loadingTagVisible) {
                drawLRText("LOADING...");
            }

            g.drawImage(image.getImage(), 0, 0, this);
        }
        while (image.contentsLost());
        // The flag is cleared only after a finished render. Restarting the timer lets shape
        // location resume 100 ms later if the map stays still.
        needToRenderLayers = false;
        restartShapeLocatorTimer.start();
    }

    // Draws text in a white box in the lower-right corner, sized by the font's string bounds. The
    // baseline is placed the maximum descent above the box bottom.
    private void drawLRText(String text) {
        Graphics2D gg = image.getGraphics();
        FontMetrics fontMetrics = gg.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(text, gg);
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();
        int x = getWidth() - width;
        int y = getHeight() - height;
        gg.setColor(Color.WHITE);
        gg.fillRect(x, y, width, height);
        gg.setColor(Color.BLACK);
        gg.drawString(text, x, y + height - fontMetrics.getMaxDescent());
    }

    // Highlights the shape under the mouse only when it has a tooltip. It draws with an 8 px round
    // stroke in XOR mode on a copy of the graphics, so the outline inverts what lies beneath it.
    private void paintToolTipSelection() {
        if (lastIndexColor == -1) return;
        if (shapeLocator.getToolTip(mouseX, mouseY) == null) {
            return;
        }
        ensureXorEnabledGraphics();
        Graphics2D xorGraphics = (Graphics2D) activeImage.getGraphics().create();
        //noinspection MagicNumber
        xorGraphics.setStroke(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, null, 0));
        xorGraphics.setXORMode(Color.lightGray);
        // The flag is reset before painting so a loss reported here belongs to this shape. The
        // image is then marked dirty so the next paint redraws it.
        shapePainter.resetDonutImageContentsLostFlag();
        shapeLocator.paintShape(xorGraphics, mouseX, mouseY, Color.darkGray, Color.darkGray);
        if (shapePainter.isDonutImageContentsLost()) {
            activeImage.markDirty();
        }
        xorGraphics.dispose();
    }

    // With everyLineOnTop, fills are painted from the first half of staticLayersImages and lines
    // from the second half, offset by the component count. The last static image of the first pass
    // is handed on so it is not drawn twice in a row.
    private void paintLayers() {
        long startNanoTime = System.nanoTime();
        if (everyLineOnTop) {
            VolatileOrBufferedImage lastStaticLayersImage = paintLayers(true, false, null, 0);
            // A lost painter image aborts the paint before timing and before repaintVersion is
            // incremented, so the zoom timer does not treat it as a finished frame.
            if (shapePainter.isDonutImageContentsLost()) return;
            paintLayers(false, true, lastStaticLayersImage, getComponentCount());
        }
        else {
            paintLayers(true, true, null, 0);
        }
        if (shapePainter.isDonutImageContentsLost()) return;
        float newScale = projection.getScale();
        LatLonPoint newCenter = projection.getCenter();
        // Timing is taken only after a change of scale or center, and kept only above 10 ms. Cheap
        // repaints of an unchanged view therefore do not shorten the measured paint time.
        if (newScale != layersPaintScale || !newCenter.equals(layersPaintCenter)) {
            long layersPaintNanos = System.nanoTime() - startNanoTime;
            if (layersPaintNanos > 10000000) {
                this.layersPaintNanos = layersPaintNanos;
                layersPaintScale = newScale;
                layersPaintCenter = newCenter;
            }
        }
        repaintVersion++;
    }

    // Walks components from the last index to 0, so index 0 ends up on top. Non-static layers
    // paint directly into activeImage. A run of static layers sharing an image is drawn once, at
    // its first layer, and skipped by identity afterwards. For example, slots [A, null, B, B] for
    // indices 0 to 3 draw B at i=3, skip i=2, paint layer 1 and draw A at i=0. It returns null if
    // the painter lost its image.
    private VolatileOrBufferedImage paintLayers(boolean paintFills, boolean drawLines, VolatileOrBufferedImage lastStaticLayersImage, int staticLayerOffset) {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (!component.isVisible()) continue;
            if (component instanceof LayerPainter) {
                LayerPainter painter = (LayerPainter) component;
                VolatileOrBufferedImage staticLayersImage = staticLayersImages[staticLayerOffset + i];
                if (staticLayersImage == null) {
                    // XOR layers need XOR-capable graphics, so the buffer is switched first. It
                    // stays switched for the rest of this pass.
                    if (component instanceof XorLayer && ((XorLayer) component).isXorSupportRequired()) {
                        ensureXorEnabledGraphics();
                    }
                    shapePainter.resetDonutImageContentsLostFlag();
                    painter.paint(activeImage.getGraphics(), paintFills, drawLines);
                    if (shapePainter.isDonutImageContentsLost()) {
                        activeImage.markDirty();
                        return null;
                    }
                    // A directly painted layer ends the current static run, so a later layer that
                    // uses the same image would be drawn again.
                    lastStaticLayersImage = null;
                }
                else if (lastStaticLayersImage != staticLayersImage) {
                    paintStaticLayersImage(staticLayersImage, paintFills, drawLines, staticLayerOffset);
                    lastStaticLayersImage = staticLayersImage;
                }
            }
        }
        return lastStaticLayersImage;
    }

    // Validates and draws the static image until it survives the copy without losing its contents.
    private void paintStaticLayersImage(VolatileOrBufferedImage staticLayersImage, boolean paintFills, boolean drawLines, int staticLayerOffset) {
        do {
            validateStaticLayersImage(staticLayersImage, paintFills, drawLines, staticLayerOffset);
            activeImage.getGraphics().drawImage(staticLayersImage.getImage(), 0, 0, this);
        }
        while (staticLayersImage.contentsLost());
    }

    private void validateStaticLayersImage(VolatileOrBufferedImage staticLayersImage, boolean paintFills,
                                           boolean drawLines, int staticLayerOffset) {
        // A validated image kept its pixels and is reused as it is. Otherwise it is rebuilt from
        // every layer whose slot refers to this image.
        boolean valid = staticLayersImage.validate(getWidth(), getHeight(), image.getGraphics().getDeviceConfiguration());
        if (valid) return;
        shapePainter.resetDonutImageContentsLostFlag();
        // Only the image created for the first visible layer is opaque, so it gets the background
        // color. Every other static image is cleared to transparent so layers below show through.
        boolean firstLayer = staticLayersImage.getTransparency() == Transparency.OPAQUE;
        Graphics2D g = staticLayersImage.getGraphics();
        if (firstLayer) {
            drawBackgroundColor(g);
        }
        else {
            g.setBackground(ColorUtils.TRANSPARENT_COLOR);
            g.clearRect(0, 0, getWidth(), getHeight());
        }
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            if (staticLayersImages[staticLayerOffset + i] != staticLayersImage) continue;
            LayerPainter painter = (LayerPainter) getComponent(i);
            painter.paint(g, paintFills, drawLines);
            // A lost painter image marks this static image dirty so the next paint rebuilds it.
            if (shapePainter.isDonutImageContentsLost()) {
                staticLayersImage.markDirty();
                return;
            }
        }
    }

    // Only visible layers are updated. Hidden layers keep their old shape painter until they are
    // shown and painted.
    private void updateLayerProperties() {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (!component.isVisible()) continue;
            if (component instanceof ShapeLayer) {
                ShapeLayer shapeLayer = (ShapeLayer) component;
                shapeLayer.setShapePainter(shapePainter);
            }
            if (component instanceof SelectionLayer) {
                SelectionLayer selectionLayer = (SelectionLayer) component;
                selectionLayer.setSelectionVisible(selectionVisible);
            }
        }
    }

    // With hardware XOR support, activeImage is used as it is. Otherwise what has been painted so
    // far is copied into the XOR buffer, and drawing continues there.
    private void ensureXorEnabledGraphics() {
        if (VolatileOrBufferedImage.XOR_HARDWARE_SUPPORT) return;
        if (activeImage == xorEnabledImage) return;
        xorEnabledImage.validate(projection.getWidth(), projection.getHeight(), image.getGraphics().getDeviceConfiguration());
        xorEnabledImage.getGraphics().drawImage(image.getImage(), 0, 0, this);
        activeImage = xorEnabledImage;
    }

    // Steps back through the ring, wrapping from slot 0 to slot 99. An empty target slot leaves
    // the index and the view unchanged.
    public void gotoPreviousProjectionBackward() {
        if (zoomExtendHistoryIndex == -1) return;
        moveToHistoryZoomExtent(zoomExtendHistoryIndex == 0 ? zoomExtendsHistory.length - 1 : zoomExtendHistoryIndex - 1);
    }

    public void gotoPreviousProjectionForward() {
        if (zoomExtendHistoryIndex == -1) return;
        moveToHistoryZoomExtent(zoomExtendHistoryIndex == zoomExtendsHistory.length - 1 ? 0 : zoomExtendHistoryIndex + 1);
    }

    // An Integer entry is resolved again against zoomExtents, so the named extent is refitted to
    // the current size. super.setProjection skips this class's override, so moving through the
    // history writes no new history entry.
    private void moveToHistoryZoomExtent(int newZoomExtendHistoryIndex) {
        Object zoomExtent = zoomExtendsHistory[newZoomExtendHistoryIndex];
        if (zoomExtent == null) return;
        zoomExtendHistoryIndex = newZoomExtendHistoryIndex;
        OMRect rect;
        if (zoomExtent instanceof Integer) {
            Integer i = (Integer) zoomExtent;
            rect = zoomExtents.get(i);
            currentZoomExtentIndex = i;
        }
        else {
            rect = (OMRect) zoomExtent;
            currentZoomExtentIndex = -1;
        }
        shapeLocator.interrupt();
        super.setProjection(getProjection(rect));
    }

    // Forces the locator to locate shapes again after the next restart.
    public void markShapeLocotionsDirty() {
        shapeLocator.markDirty();
        shapeLocator.interrupt();
    }

    // A new ProjectionAccelerator and ShapePainter are built only for a different projection
    // object. Reusing the same mutated object, as drags and animations do, keeps them. Azimuth
    // projections get 20-px cells both ways; others limit only the cell height to 20 px.
    public void setProjection(Projection projection) {
        if (projection == null) throw new IllegalArgumentException("projection == null");
        if (projection != this.projection) {
            int maxCellWidth = projection instanceof Azimuth ? 20 : Integer.MAX_VALUE;
            int maxCellHeight = 20;
            projectionAccelerator = new ProjectionAccelerator(projection, maxCellWidth, maxCellHeight);
            shapePainter = new ShapePainter(projectionAccelerator);
            shapeLocator.setShapePainter(shapePainter);
        }
        currentZoomExtentIndex = -1;
        shapeLocator.interrupt();
        super.setProjection(projection);
        addCurrentExtentToHisory();
    }

    // Outlines the rectangle without moving the map.
    public void setZoomRectangle(OMRect omRect) {
        zoomToRectangle = omRect;
        needToRenderLayers = true;
        repaint();
    }

    // getProjection(OMRect) mutates the current projection, so the target scale and center are
    // read from it and the old values are put back before the animation starts from them.
    public void zoomTo(OMRect omRect) {
        float oldScale = projection.getScale();
        zoomToRectangle = omRect;
        LatLonPoint oldCenter = projection.getCenter();
        getProjection(omRect); // sets the new scale and center on the current projection
        float scale = projection.getScale();
        LatLonPoint center = projection.getCenter();
        projection.setScale(oldScale);
        projection.setCenter(oldCenter);
        animateToProjection(scale, center);
    }

    // A pan already running is only retargeted by the new destination. Otherwise the pan timer
    // starts at once without a selection flash. The selection stays hidden until a later
    // stopFlashSelection or wheel event.
    public void animateToProjection(float scale, LatLonPoint center) {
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

    // The first write goes to slot 0. Later writes less than 1000 ms after the previous one
    // overwrite the current slot, and later ones advance to the next slot, wrapping from 99 to 0.
    // The time is renewed on each write, so a continuous drag fills a single slot.
    private void addCurrentExtentToHisory() {
        if (zoomExtendHistoryIndex == -1)
            zoomExtendHistoryIndex = 0;
        else if (System.currentTimeMillis() - zoomExtendsHistoryModifiedTime > 1000) {
            zoomExtendHistoryIndex = zoomExtendHistoryIndex == zoomExtendsHistory.length - 1
                ? 0 : zoomExtendHistoryIndex + 1;
        }

        // A named extent is stored as its Integer index, so going back to it refits it to the size
        // at that time.
        if (currentZoomExtentIndex == -1)
            zoomExtendsHistory[zoomExtendHistoryIndex] = getExtent();
        else
            zoomExtendsHistory[zoomExtendHistoryIndex] = new Integer(currentZoomExtentIndex);
        zoomExtendsHistoryModifiedTime = System.currentTimeMillis();
    }

    public void setExtent(OMRect rect) {
        setProjection(getProjection(rect));
    }

    // Outlines the rectangle from its north-west to its south-east corner in screen pixels, in
    // plain black on activeImage.
    protected void paintZoomToRectangle() {
        if (zoomToRectangle == null) return;
        Point pt1 = (Point) projection.forward(zoomToRectangle.getNorthLat(), zoomToRectangle.getWestLon());
        Point pt2 = (Point) projection.forward(zoomToRectangle.getSouthLat(), zoomToRectangle.getEastLon());
        Graphics xorGraphics = activeImage.getGraphics();
        xorGraphics.setColor(Color.BLACK);
        xorGraphics.drawRect(pt1.x, pt1.y, pt2.x - pt1.x, pt2.y - pt1.y);
    }

    // Projects the rectangle's corners and compares their pixel span with the view's. If the
    // rectangle is relatively taller, the latitude span sets the scale; otherwise the longitude
    // span does. Corners are swapped when west lies right of east, across 180 degrees. The scale
    // is the span ratio times the current scale, so a 10-degree rectangle in a 40-degree view at
    // 10,000,000 gives 2,500,000 before fixScale. The current projection object itself is
    // recentered, rescaled and returned.
    public com.bbn.openmap.proj.Proj getProjection(OMRect rect) {
        float deltaDegrees;
        float oldDeltaDegrees;
        Projection projection = getProjection();
        Point point1 = projection.forward(rect.getNorthLat(), rect.getWestLon());
        Point point2 = projection.forward(rect.getSouthLat(), rect.getEastLon());
        LatLonPoint ll1 = projection.inverse(point1);
        LatLonPoint ll2 = projection.inverse(point2);
        int dx = Math.abs(point2.x - point1.x);
        int dy = Math.abs(point2.y - point1.y);
        if ((double) dx / projection.getWidth() < (double) dy / projection.getHeight()) {
            deltaDegrees = Math.abs(ll1.getLatitude() - ll2.getLatitude());
            oldDeltaDegrees = Math.abs(projection.getUpperLeft().getLatitude()
                - projection.getLowerRight().getLatitude());
        }
        else {
            if (point1.x > point2.x) {
                float lat1 = ll1.getLatitude();
                float lon1 = ll1.getLongitude();
                ll1.setLatLon(ll2);
                ll2.setLatLon(lat1, lon1);
            }
            deltaDegrees = getDeltaLon(ll1, ll2);
            oldDeltaDegrees = getDeltaLon(projection.getUpperLeft(), projection.getLowerRight());
        }
        float newScale = deltaDegrees / oldDeltaDegrees * projection.getScale();
        newScale = fixScale(newScale);
        int centerx = Math.min(point1.x, point2.x) + dx / 2;
        int centery = Math.min(point1.y, point2.y) + dy / 2;
        LatLonPoint center = projection.inverse(centerx, centery);
        Proj p = (Proj) projection;
        p.setCenter(center);
        p.setScale(newScale);
        return p;
    }

    // East minus west longitude, wrapping across 180 degrees when west is larger. For example, 170
    // to -170 gives 180 - 170 + 180 - 170 = 20.
    private static float getDeltaLon(LatLonPoint ll1, LatLonPoint ll2) {
        float lon1 = ll1.getLongitude();
        float lon2 = ll2.getLongitude();
        float dlon;
        if (lon1 > lon2)
            dlon = 180 - lon1 + 180 + lon2;
        else
            dlon = lon2 - lon1;
        return dlon;
    }

    // Compares the visible layers, in painting order and by identity, with the visibleLayers
    // snapshot. A different count or any different layer counts as a change.
    private boolean areVisibleLayersChanged() {
        if (visibleLayers == null) return true;
        int j = 0;
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Layer layerItem = (Layer) getComponent(i);
            if (!layerItem.isVisible()) continue;
            if (j >= visibleLayers.length) return true;
            if (visibleLayers[j++] != layerItem) return true;
        }
        if (j != visibleLayers.length) return true;
        return false;
    }

    // The images are not freed. Each one is rebuilt on its next validation.
    public void markStaticLayersDirty() {
        for (VolatileOrBufferedImage staticLayersImage : staticLayersImages) {
            if (staticLayersImage != null)
                staticLayersImage.markDirty();
        }
    }

    // On a change, the snapshot and version are updated and listeners are notified. The slot array
    // is resized if needed and then filled with new static images, which forces a full render.
    private void checkVisibleLayers() {
        if (!areVisibleLayersChanged()) return;
        visibleLayers = getVisibleLayers();
        visibleLayersVersion++;
        visibleLayersChangedListeners.fire(this);
        int count = everyLineOnTop ? 2 * getComponentCount() : getComponentCount();
        if (staticLayersImages.length != count) {
            staticLayersImages = new VolatileOrBufferedImage[count];
        }
        needToRenderLayers = true;
        VolatileOrBufferedImage staticLayerImage = createStaticLayerImages(null, 0);
        if (everyLineOnTop) {
            createStaticLayerImages(staticLayerImage, getComponentCount());
        }
        // The shape locator gets all layers, not only the visible ones.
        shapeLocator.setLayers(getLayers());
    }

    // Walks layers in painting order. Consecutive visible static layers share one new image,
    // invisible layers get null without ending the run, and a non-static layer ends it. Only the
    // first visible layer at offset 0 gets an opaque image. The return value is the image of the
    // last visible layer, or null if that layer is not static, and the everyLineOnTop line pass
    // starts from it.
    private VolatileOrBufferedImage createStaticLayerImages(VolatileOrBufferedImage staticLayerImage, int offset) {
        boolean first = offset == 0;
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Layer layerItem = (Layer) getComponent(i);
            if (!layerItem.isVisible()) {
                staticLayersImages[offset + i] = null;
                continue;
            }
            boolean staticLayer = layerItem instanceof StaticLayer && ((StaticLayer) layerItem).isStatic();
            if (staticLayer) {
                if (staticLayerImage == null) {
                    int transparency = first ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
                    staticLayerImage = new VolatileOrBufferedImage(transparency);
                }
            }
            else {
                staticLayerImage = null;
            }
            staticLayersImages[offset + i] = staticLayerImage;
            first = false;
        }
        return staticLayerImage;
    }

    // All layers in painting order, from the last component index to 0.
    public Layer[] getLayers() {
        List<Layer> res = new ArrayList<Layer>(getComponentCount());
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Layer layer = (Layer) getComponent(i);
            res.add(layer);
        }
        return res.toArray(new Layer[res.size()]);
    }

    public Layer[] getVisibleLayers() {
        List<Layer> res = new ArrayList<Layer>(getComponentCount());
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Layer layer = (Layer) getComponent(i);
            if (layer.isVisible()) {
                res.add(layer);
            }
        }
        return res.toArray(new Layer[res.size()]);
    }

    public int getMode() {
        return mode;
    }

    // PAN_MODE reuses the null mouse mode so that mouseDragged does the panning, and it only adds
    // the pan cursor. The zoom modes get a new ZoomMouseMode on each call.
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case NULL_MODE:
                mouseDelegator.setActiveMouseModeWithID(NullMouseMode.modeID);
                break;
            case ZOOM_IN_MODE:
                mouseDelegator.setActiveMouseMode(new ZoomMouseMode(true));
                break;
            case ZOOM_OUT_MODE:
                mouseDelegator.setActiveMouseMode(new ZoomMouseMode(false));
                break;
            case PAN_MODE:
                mouseDelegator.setActiveMouseModeWithID(NullMouseMode.modeID);
                setCursor(PAN_CURSOR);
                break;
            default:
                break;
        }
    }

    // Duplicate ids are allowed; getExtentIndex returns the first one.
    public void addZoomExtent(String id, String name, OMRect extent) {
        zoomExtentIds.add(id);
        zoomExtentNames.add(name);
        zoomExtents.add(extent);
    }

    // The first added extent is the default. With none added, nothing happens.
    public void zoomToDefaultExtent() {
        if (zoomExtentIds.isEmpty())
            return;
        zoomToExtent(0);
    }

    public int getExtentIndex(String id) {
        for (int i = 0; i < zoomExtentIds.size(); i++) {
            if (zoomExtentIds.get(i).equals(id))
                return i;
        }
        return -1;
    }

    // The index is set before the projection so the history stores it as an Integer.
    // super.setProjection is used because this class's override would clear the index again.
    public void zoomToExtent(int zoomExtentIndex) {
        currentZoomExtentIndex = zoomExtentIndex;
        OMRect rect = zoomExtents.get(zoomExtentIndex);
        shapeLocator.interrupt();
        super.setProjection(getProjection(rect));
        addCurrentExtentToHisory();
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

    public String getZoomExtentName(int index) {
        return zoomExtentNames.get(index);
    }

    // History is cleared too, because its Integer entries are indexes into the lists being
    // cleared.
    public void removeAllZoomExtents() {
        zoomExtendHistoryIndex = -1;
        Arrays.fill(zoomExtendsHistory, null);
        zoomExtents.clear();
        zoomExtentNames.clear();
        zoomExtentIds.clear();
    }

    public int getCurrentZoomExtentIndex() {
        return currentZoomExtentIndex;
    }

    // Builds the extent from the projection's upper-left and lower-right corners.
    public OMRect getExtent() {
        Projection projection = super.getProjection();
        LatLonPoint upperLeft = projection.getUpperLeft();
        LatLonPoint lowerRight = projection.getLowerRight();
        return new OMRect(
            upperLeft.getLatitude(), upperLeft.getLongitude(),
            lowerRight.getLatitude(), lowerRight.getLongitude(), 1);
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    public void setGeoDatum(GeoDatum geoDatum) {
        this.geoDatum = geoDatum;
    }

    // Unregisters first so repaintAll no longer reaches this bean. Then it joins both threads
    // before stopping the timers and the locator and disposing the layers.
    public void dispose() {
        INSTANCES.remove(this);
        stopBackgroundThreads();
        panAnimationTimer.stop();
        flashSelectionTimer.stop();
        zoomAnimationTimer.stop();
        restartShapeLocatorTimer.stop();
        shapeLocator.dispose();
        setDoubleBuffered(false);
        disposeLayers();
    }

    // Each thread ends at its next sleep, because sleep throws at once when the interrupt status
    // is set. The joins wait for that. If the caller is itself interrupted, the join is abandoned
    // and shutdown carries on.
    public void stopBackgroundThreads() {
        cacheThread.interrupt();
        try {
            cacheThread.join();
        }
        catch (InterruptedException ignored) {
        }
        loadThread.interrupt();
        try {
            loadThread.join();
        }
        catch (InterruptedException ignored) {
        }
    }

    // Only layers that implement Disposable are disposed. They stay attached as children.
    public void disposeLayers() {
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) getComponent(i);
            if (layer instanceof Disposable) {
                Disposable disposableLayer = (Disposable) layer;
                disposableLayer.dispose();
            }
        }
    }

    // Layers are disposed before removal because afterwards they are no longer reachable as
    // children.
    public void removeAll() {
        disposeLayers();
        super.removeAll();
    }

    @SuppressWarnings({"AnonymousInnerClass"})
    private final MouseWheelListener mouseWheelListener = new MouseWheelListener() {
        // Each notch changes the scale by 20 percent: rotation 1 gives factor 1.2, zooming out,
        // and -1 gives 0.8. While a zoom animation runs, the factor compounds on its destination,
        // and the point under the mouse becomes the zoom anchor.
        public void mouseWheelMoved(MouseWheelEvent e) {
            flashSelectionTimer.stop();
            panAnimationTimer.stop();
            selectionVisible = true;
            shapeLocator.interruptAndWait();
            int wheelRotation = e.getWheelRotation();
            if (wheelRotation > MAX_WHEEL_ROTATION) wheelRotation = MAX_WHEEL_ROTATION;
            if (wheelRotation < -MAX_WHEEL_ROTATION) wheelRotation = -MAX_WHEEL_ROTATION;

            float factor = 1 + 2f * wheelRotation / MAX_WHEEL_ROTATION;
            float oldScale = zoomAnimationTimer.isRunning() ? destinationScale : projection.getScale();
            destinationScale = oldScale * factor;
            mouseCursorPoint = e.getPoint();
            mouseLatLon = projection.inverse(mouseCursorPoint);
            if (zoomAnimationTimer.isRunning()) return;

            // When a layer paint takes longer than about 100 ms, fewer than 6 frames fit in 500
            // ms. For example, 125 ms gives 4 + 1 = 5 frames, so the map jumps to the destination
            // scale at once.
            int steps = (int) (ZOOM_NANOS / layersPaintNanos) + 1;
            if (steps < 6) {
                zoomTo(destinationScale);
                return;
            }
            animationStartTimeNanos = System.nanoTime();
            zoomAnimationTimer.start();
        }
    };

    @SuppressWarnings({"AnonymousInnerClass"})
    private final MouseListener mouseListener = new MouseAdapter() {
        // Cursor saved when the right button is pressed and restored on release. It is null when
        // nothing needs restoring.
        Cursor oldCursor = null;

        // Leaving the component removes the tooltip highlight, but only when one was shown.
        public void mouseExited(MouseEvent e) {
            if (-1 == lastIndexColor) return;
            lastIndexColor = -1;
            markDirty();
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            startPanMousePoint = null;
            if (oldCursor == null) return;
            setCursor(oldCursor);
            oldCursor = null;
        }

        // Any button stops a flash and a pan. Only the right button switches to the pan cursor.
        public void mousePressed(MouseEvent e) {
            stopFlashSelection();
            stopPanAnimation();
            if (!SwingUtilities.isRightMouseButton(e)) return;
            oldCursor = getCursor();
            setCursor(PAN_CURSOR);
        }
    };

    @SuppressWarnings({"AnonymousInnerClass"})
    private final MouseMotionListener mouseMotionListener = new MouseMotionListener() {
        // Pans with the right button or in PAN_MODE. The first drag event only records the lat/lon
        // under the mouse.
        public void mouseDragged(MouseEvent e) {
            stopFlashSelection();
            stopPanAnimation();
            if (!SwingUtilities.isRightMouseButton(e) && mode != PAN_MODE) return;
            if (startPanMousePoint == null) {
                startPanMousePoint = projection.inverse(e.getPoint());
                return;
            }
            LatLonPoint newMousePoint = projection.inverse(e.getPoint());
            // The center is moved by the difference between the recorded point and the current
            // mouse lat/lon, so the recorded point stays under the cursor. That keeps it valid for
            // later drag events.
            float dLat = startPanMousePoint.getLatitude() - newMousePoint.getLatitude();
            float dLon = startPanMousePoint.getLongitude() - newMousePoint.getLongitude();
            LatLonPoint center = projection.getCenter();
            center.setLatitude(center.getLatitude() + dLat);
            center.setLongitude(center.getLongitude() + dLon);
            projection.setCenter(center);
            needToRenderLayers = true;
            setProjection(projection);
        }

        // Hover checks are skipped while animating. A repaint happens only when a different shape,
        // by color index, comes under the mouse.
        public void mouseMoved(MouseEvent e) {
            if (zoomAnimationTimer.isRunning()) return;
            if (panAnimationTimer.isRunning()) return;
            stopFlashSelection();
            mouseX = e.getX();
            mouseY = e.getY();
            int newIndexColor = shapeLocator.getIndexColor(mouseX, mouseY);
            if (newIndexColor == lastIndexColor) return;
            lastIndexColor = newIndexColor;
            markDirty();
            repaint();
        }
    };


    // The shape locator's tooltip wins. Otherwise the first child in component order with a
    // non-null tooltip supplies it.
    public String getDefaultToolTipText(MouseEvent event) {
        String res = shapeLocator.getToolTip(event.getX(), event.getY());
        if (res != null) return res;
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            JComponent component = (JComponent) getComponent(i);
            res = component.getToolTipText(event);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    public int getShapeIndex(Layer layer, int x, int y) {
        return shapeLocator.getShapeIndex(layer, x, y);
    }

    // The target gets a cloned projection, the same GeoDatum and new lists holding the same OMRect
    // objects. Only Cloneable layers are cloned and added, and the history is not copied.
    public void copyTo(BufferedMapBeanx map) {
        map.setProjection(getProjection().makeClone());
        map.setBackground(getBackground());
        map.geoDatum = this.geoDatum;
        map.zoomExtentIds = new ArrayList<String>(zoomExtentIds);
        map.zoomExtents = new ArrayList<OMRect>(zoomExtents);
        map.zoomExtentNames = new ArrayList<String>(zoomExtentNames);
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) getComponent(i);
            if (layer instanceof Cloneable) {
                Layer clone = ObjectUtils.clone(layer);
                map.add(clone);
            }
        }
    }

    // Only schedules a full render; the caller still has to call repaint.
    public void markDirty() {
        shapeLocator.interrupt();
        needToRenderLayers = true;
    }

    // Returns early until this class's setProjection has built an accelerator. Otherwise the
    // accelerator is marked dirty, the locator is interrupted and resized, listeners are notified,
    // and then the static images are invalidated and a repaint requested.
    protected void fireProjectionChanged() {
        if (projectionAccelerator == null) return;
        projectionAccelerator.markDirty();
        shapeLocator.interrupt();
        shapeLocator.markDirty();
        shapeLocator.updateDimension(getProjection().getWidth(), getProjection().getHeight());
        super.fireProjectionChanged();
        needToRenderLayers = true;
        markStaticLayersDirty();
        super.repaint();
    }

    // Left empty because resizing is handled in setSize.
    public void componentResized(ComponentEvent e) {
    }

    // The projection is resized before the component. A current named extent is refitted so it
    // stays fully visible at the new size, and the projection change is then fired.
    public void setSize(int width, int height) {
        if (projection != null) {
            projection.setWidth(width);
            projection.setHeight(height);
            if (currentZoomExtentIndex != -1) {
                projection = getProjection(zoomExtents.get(currentZoomExtentIndex));
            }
            fireProjectionChanged();
        }
        super.setSize(width, height);
    }

    // One tooltip instance, bound to this component in the constructor, is reused for every
    // tooltip.
    public JToolTip createToolTip() {
        return hyperlinkToolTip;
    }

    public void setToolTipText(String text) {
        // Blank text counts as null. If a tooltip is showing, it is hidden soon instead of the
        // text being cleared at once.
        if (text != null && text.trim().length() == 0) text = null;
        if (text == null && hyperlinkToolTip.getTipText() != null)
            hyperlinkToolTip.hideToolTipSoon();
        else
            super.setToolTipText(text);
    }

    // Distinct groups in painting order, each in the position where it first appears.
    public LayerGroup[] getGroups() {
        LinkedHashSet<LayerGroup> res = new LinkedHashSet<LayerGroup>();
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Layer layer = (Layer) getComponent(i);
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

    // How many pixels to shift the view so that a coordinate outside 0..max lands 50 px inside the
    // edge. For example, x=-30 gives -80, x=850 with max 800 gives 100, and a coordinate inside
    // gives 0.
    private static int getPanD(int i, int max) {
        if (i < 0) return i - 50;
        if (i > max) return -max + i + 50;
        return 0;
    }

    // The latitude and longitude are converted to radians and passed with the radians flag set.
    // The result is the current center when the point is already visible; otherwise it is the
    // lat/lon of the pixel shifted by the getPanD offsets from the view center.
    private LatLonPoint getEnsureVisibleCenter(LatLonPoint point) {
        Point xyPoint = new Point();
        projection.forward((float) Math.toRadians(point.getLatitude()),
            (float) Math.toRadians(point.getLongitude()), xyPoint, true);
        int dx = getPanD(xyPoint.x, projection.getWidth());
        int dy = getPanD(xyPoint.y, projection.getHeight());
        if (dx == 0 && dy == 0) return getCenter();
        Projection proj = getProjection();
        return proj.inverse((int) (proj.getWidth() / 2 + dx + 0.5), (int) (proj.getHeight() / 2 + dy + 0.5));
    }

    // Zoom and pan animations stop first. A point already in view only flashes after the delay. A
    // target more than one view width or height away is not animated: the first tick centers
    // straight on the point itself. In both moving cases, the selection flashes afterwards.
    public void startPanAnimation(LatLonPoint point, int initialDelay) {
        zoomAnimationTimer.stop();
        panAnimationTimer.stop();
        destinationCenter = getEnsureVisibleCenter(point);
        destinationScale = projection.getScale();
        if (getCenter().equals(destinationCenter)) {
            flashSelection(initialDelay);
            return;
        }
        Point endPoint = projection.forward(destinationCenter);
        int dx = endPoint.x - projection.getWidth() / 2;
        int dy = endPoint.y - projection.getHeight() / 2;
        doPanAnimation = Math.abs(dx) < projection.getWidth() && Math.abs(dy) < projection.getHeight();
        flashSelectionAfterAnimation = true;
        if (!doPanAnimation) destinationCenter = point;
        panAnimationTimer.setInitialDelay(initialDelay);
        panAnimationTimer.start();
        // The start time is moved by the delay in milliseconds, so the full second of animation
        // runs after the timer's initial delay.
        animationStartTimeNanos = System.nanoTime()+initialDelay * 1000 * 1000;
    }

    public void stopPanAnimation() {
        panAnimationTimer.stop();
        zoomToRectangle = null;
    }

    public void stopFlashSelection() {
        flashSelectionTimer.stop();
        // Flashing may have left the selection hidden; it is shown again with one render.
        if (selectionVisible) return;
        needToRenderLayers = true;
        selectionVisible = true;
        repaint();
    }

    @SuppressWarnings({"AnonymousInnerClass"})
    private ActionListener panTimerListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Jump case: setCenter records the move in the history. Then the selection flashes if
            // one was requested.
            if (!doPanAnimation) {
                panAnimationTimer.stop();
                zoomToRectangle = null;
                setCenter(destinationCenter);
                if (flashSelectionAfterAnimation)
                    flashSelection(0);
                zoomAnimationTimer.stop();
                return;
            }

            long timeAlapsed = System.nanoTime() - animationStartTimeNanos;
            long timeLeft = Math.max(0, PAN_NANOS - timeAlapsed);
            // Each tick moves 1/steps of the remaining distance and scale. For example, 600 ms
            // left with 200 ms paints gives steps 4, so the center moves a quarter of the way. At
            // one step it snaps to the destination and stops.
            int steps = (int) (timeLeft / layersPaintNanos) + 1;
            if (steps == 1) {
                panAnimationTimer.stop();
                zoomAnimationTimer.stop();
                projection.setCenter(destinationCenter);
                projection.setScale(destinationScale);
                doPanAnimation = false;
                zoomToRectangle = null;

                if (flashSelectionAfterAnimation)
                    flashSelection(0);
            }
            else {
                LatLonPoint center = projection.getCenter();
                float lat = center.getLatitude() + (destinationCenter.getLatitude() - center.getLatitude()) / steps;
                float lon = center.getLongitude() + (destinationCenter.getLongitude() - center.getLongitude()) / steps;
                LatLonPoint newCenter = new LatLonPoint(lat, lon);
                projection.setCenter(newCenter);
                float scale = projection.getScale() + (destinationScale - projection.getScale()) / steps;
                projection.setScale(scale);
            }
            // Passing the same projection object writes a history entry, which ticks less than a
            // second apart share, and fires the projection change that repaints.
            setProjection(projection);
        }
    };

    @SuppressWarnings({"AnonymousInnerClass"})
    private ActionListener flashSelectionTimerActionListener = new ActionListener() {
        // Toggles the selection on each 100 ms tick for 2 seconds, then leaves it visible. Every
        // tick forces a full render.
        public void actionPerformed(ActionEvent e) {
            needToRenderLayers = true;
            //noinspection MagicNumber
            if (System.currentTimeMillis() - startFlashSelection > 2000) {
                flashSelectionTimer.stop();
                selectionVisible = true;
            }
            else
                selectionVisible = !selectionVisible;
            repaint();
        }
    };

    public void flashSelection(int initialDelay) {
        startFlashSelection = System.currentTimeMillis();
        flashSelectionTimer.setInitialDelay(initialDelay);
        flashSelectionTimer.start();
    }

    @SuppressWarnings({"AnonymousInnerClass"})
    private ActionListener zoomAnimationTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Skips ticks until a new layer paint has finished, so a slow paint stretches the
            // steps instead of skipping them.
            if (animationRepaintVersion == repaintVersion) return;
            long timeAlapsed = System.nanoTime() - animationStartTimeNanos;
            long timeLeft = Math.max(0, ZOOM_NANOS - timeAlapsed);
            // Same stepping as the pan animation. Each tick covers 1/steps of the remaining scale
            // change, and the last step sets destinationScale exactly.
            int steps = (int) (timeLeft / layersPaintNanos) + 1;
            float scale;
            if (steps == 1) {
                zoomAnimationTimer.stop();
                scale = destinationScale;
            }
            else {
                scale = projection.getScale() + (destinationScale - projection.getScale()) / steps;
            }
            animationRepaintVersion = repaintVersion;
            zoomTo(scale);
        }
    };

    // Keeps mouseLatLon fixed on screen by moving the center toward it by s = 1 - new/old scale.
    // For example, 1,000,000 to 800,000 gives s = 0.2, so the center moves 20 percent of the way
    // to the mouse point. Zooming out gives a negative s and moves the center away. mouseLatLon
    // must have been set by a wheel event.
    private void zoomTo(float scale) {
        scale = fixScale(scale);
        LatLonPoint center = projection.getCenter();
        float s = 1 - scale / projection.getScale();
        float dLat = mouseLatLon.getLatitude() - center.getLatitude();
        float dLon = mouseLatLon.getLongitude() - center.getLongitude();
        center.setLatitude(center.getLatitude() + dLat * s);
        center.setLongitude(center.getLongitude() + dLon * s);
        projection.setScale(scale);
        projection.setCenter(center);
        needToRenderLayers = true;
        setProjection(projection);
    }

    /**
     * Map-wide switch for the labels of the layers (LabelPainter), painted on top of all layers.
     */
    private boolean labelsVisible = true;

    /**
     * When set, every tool tip counts as optional, so the tool tip button of the toolbar is
     * offered for any map.
     */
    private boolean everyToolTipOptional = false;

    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    public void setLabelsVisible(boolean labelsVisible) {
        // A repaint happens only when the value actually changes.
        if (this.labelsVisible == labelsVisible) return;
        this.labelsVisible = labelsVisible;
        needToRenderLayers = true;
        repaint();
    }

    public void setEveryToolTipOptional(boolean everyToolTipOptional) {
        this.everyToolTipOptional = everyToolTipOptional;
    }

    /**
     * Last layer first, as the layers are painted, so the labels of the top layer end up on top.
     */
    private void paintLabels(Graphics2D g) {
        if (!labelsVisible) return;
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component component = getComponent(i);
            if (!component.isVisible() || !(component instanceof LabelPainter)) continue;
            LabelPainter painter = (LabelPainter) component;
            if (painter.isLabelsVisible()) painter.paintLabels(g);
        }
    }

    // True if the map-wide switch is set or if any layer reports an optional tooltip.
    public boolean isOptionalToolTipAvailable() {
        if (everyToolTipOptional) return true;
        int n = getComponentCount();
        for (int i = 0; i < n; i++) {
            Layer layer = (Layer) getComponent(i);
            if (layer instanceof OptionalToolTips) {
                OptionalToolTips optionalToolTips = (OptionalToolTips) layer;
                if (optionalToolTips.isToolTipAvailable()) return true;
            }
        }
        return false;
    }

    public boolean isOptionalToolTipsVisible() {
        return shapeLocator.isOptionalToolTipsVisible();
    }

    public void setOptionalToolTipsVisible(boolean optionalToolTipsVisible) {
        shapeLocator.setOptionalToolTipsVisible(optionalToolTipsVisible);
    }

    public int getRepaintVersion() {
        return repaintVersion;
    }

    // The scale cannot go below the larger pixel dimension of the view, so 1024x768 gives 1024.
    // Mercator projections are also capped at 45000000.
    private float fixScale(float scale) {
        int minScale = Math.max(projection.getWidth(), projection.getHeight());
        if (scale < minScale) return minScale;
        //noinspection MagicNumber
        if (projection instanceof Mercator && scale > 45000000f)
            return 45000000f;
        return scale;
    }

    // Loads and caches on the calling thread, so both polling threads must have stopped. Passes
    // repeat until no visible layer still reports load or cache work. A layer that throws is
    // hidden.
    public void loadAndWait() {
        if (cacheThread.isAlive() || loadThread.isAlive())
            throw new IllegalStateException("First call stopBackgroundThreads");
        checkVisibleLayers();
        updateLayerProperties();
        Layer[] visibleLayers = this.visibleLayers;
        boolean loading;
        do {
            loading = false;
            for (int i = 0; i < visibleLayers.length; i++) {
                Layer visibleLayer = visibleLayers[i];
                if (visibleLayer == null) continue;
                if (!visibleLayer.isVisible()) continue;
                if (visibleLayer instanceof CachedLayer) {
                    CachedLayer layer = (CachedLayer) visibleLayer;
                    try {
                        layer.updateCache();
                        if (layer.isUpdateCacheRequired()) loading = true;
                    }
                    catch (Exception ignored) {
                        visibleLayer.setVisible(false);
                    }
                }
                if (visibleLayer instanceof LoadableLayer) {
                    LoadableLayer layer = (LoadableLayer) visibleLayer;
                    try {
                        layer.load();
                        if (layer.isLoadRequired()) loading = true;
                    }
                    catch (Exception ignored) {
                        visibleLayer.setVisible(false);
                    }
                }
            }
        }
        while (loading);
    }

    // Forces every live instance to re-render fully, including its static layer images.
    public static void repaintAll() {
        for (int i = 0; i < INSTANCES.size(); i++) {
            BufferedMapBeanx mapBean = INSTANCES.get(i);
            mapBean.markDirty();
            mapBean.markStaticLayersDirty();
            mapBean.repaint();
        }
    }

    // Set by the background threads and read by paintChildren on the event thread to choose the
    // status tag, hence volatile.
    private volatile boolean caching = false;
    private volatile boolean loading = false;

    // Sleeps one second only while nothing is loading, so during loading it keeps passing over the
    // layers without pause. Each load step invalidates the images and repaints so progress shows.
    // A layer whose check or load throws is hidden.
    private Thread loadThread = new Thread("BufferMapBean load thread") {
        public void run() {
            while (true) {
                if (!loading) {
                    try {
                        //noinspection MagicNumber
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
                Layer[] visibleLayers = BufferedMapBeanx.this.visibleLayers;
                if (visibleLayers == null) continue;
                boolean loadRequiredForAnyLayer = false;
                for (int i = 0; i < visibleLayers.length; i++) {
                    Layer visibleLayer = visibleLayers[i];
                    if (visibleLayer == null) continue;
                    if (!visibleLayer.isVisible()) continue;
                    if (visibleLayer instanceof LoadableLayer) {
                        LoadableLayer layer = (LoadableLayer) visibleLayer;
                        try {
                            if (!layer.isLoadRequired()) continue;
                        }
                        catch (Exception ignored) {
                            visibleLayer.setVisible(false);
                            continue;
                        }
                        loadRequiredForAnyLayer = true;
                        // The first layer needing a load turns on the DRAWING tag with a repaint
                        // before loading starts.
                        if (!loading) {
                            loading = true;
                            markDirty();
                            repaint();
                            Thread.yield();
                        }
                        try {
                            do {
                                layer.load();
                                markStaticLayersDirty();
                                markDirty();
                                repaint();
                                Thread.yield();
                            }
                            while (layer.isLoadRequired());
                        }
                        catch (Exception ignored) {
                            visibleLayer.setVisible(false);
                        }
                    }
                }
                if (!loadRequiredForAnyLayer && loading) {
                    loading = false;
                    // The last frame was painted while loading (with "DRAWING...", perhaps before the
                    // layer had loaded): it is painted again on the event dispatch thread, after any
                    // paint in progress.
                    java.awt.EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            markStaticLayersDirty();
                            markDirty();
                            repaint();
                        }
                    });
                }
            }
        }
    };

    // Once a second, updates the cache of each visible CachedLayer that needs it, starting from
    // the end of the snapshot. The caching flag shows CACHING during a pass and is cleared after
    // each pass.
    private Thread cacheThread = new Thread("BufferMapBean cache thread") {
        public void run() {
            while (true) {
                try {
                    //noinspection MagicNumber
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    return;
                }
                Layer[] visibleLayers = BufferedMapBeanx.this.visibleLayers;
                if (visibleLayers == null) continue;
                for (int i = visibleLayers.length - 1; i >= 0; i--) {
                    Layer visibleLayer = visibleLayers[i];
                    if (visibleLayer == null) continue;
                    if (!visibleLayer.isVisible()) continue;
                    if (visibleLayer instanceof CachedLayer) {
                        CachedLayer layer = (CachedLayer) visibleLayer;
                        try {
                            if (!layer.isUpdateCacheRequired()) continue;
                        }
                        catch (Exception ignored) {
                            visibleLayer.setVisible(false);
                            continue;
                        }
                        // The CACHING tag is turned on with a repaint only on the first layer of a
                        // pass that needs caching.
                        if (!caching) {
                            caching = true;
                            repaint();
                            Thread.yield();
                        }
                        try {
                            layer.updateCache();
                        }
                        catch (Exception ignored) {
                            visibleLayer.setVisible(false);
                        }
                        Thread.yield();
                    }
                }
                caching = false;
            }
        }
    };

    // Read through isUsedAsGUI. The boolean constructor overwrites it after field initialization.
    private boolean usedAsGUI = true;
    private boolean loadingTagVisible = false;
    private boolean repaintDisabledIfLoadOrCacheRequired = false;
    private int visibleLayersVersion = 0;
    // Starts at Long.MIN_VALUE, so any other first setTime passes the equality check and reaches
    // the layers.
    private long time = Long.MIN_VALUE;
    private final nl.ixvodex.util.Listeners<BufferedMapBeanx> visibleLayersChangedListeners = new nl.ixvodex.util.Listeners<BufferedMapBeanx>();

    public boolean isUsedAsGUI() {
        return usedAsGUI;
    }

    /**
     * Increases every time the set of visible layers changes.
     */
    public int getVisibleLayersVersion() {
        return visibleLayersVersion;
    }

    public void addVisibleLayersChangedListener(nl.ixvodex.util.Listener<BufferedMapBeanx> listener) {
        visibleLayersChangedListeners.add(listener);
    }

    // Registered with an owner so removeVisibleLayersChangedListener can remove it by that owner.
    public void addVisibleLayersChangedListener(Object owner, nl.ixvodex.util.Listener<BufferedMapBeanx> listener) {
        visibleLayersChangedListeners.add(owner, listener);
    }

    public void removeVisibleLayersChangedListener(Object owner) {
        visibleLayersChangedListeners.remove(owner);
    }

    public void setLoadingTagVisible(boolean loadingTagVisible) {
        // A change marks the buffer dirty, so the tag is drawn or removed on the next full render.
        if (this.loadingTagVisible == loadingTagVisible) return;
        this.loadingTagVisible = loadingTagVisible;
        markDirty();
        repaint();
    }

    /**
     * While true, the last frame is kept on screen as long as a visible layer still has to load
     * or cache (used during animation).
     */
    public void setRepaintDisabledIfLoadOrCacheRequired(boolean repaintDisabledIfLoadOrCacheRequired) {
        this.repaintDisabledIfLoadOrCacheRequired = repaintDisabledIfLoadOrCacheRequired;
        // A render that was held back is requested at once when holding back ends or there is
        // nothing left to load or cache.
        if ((!repaintDisabledIfLoadOrCacheRequired || !isLoadOrCacheRequired()) && needToRenderLayers)
            repaint();
    }

    // Checks the snapshot, not the current children. A layer that throws while checking counts as
    // not requiring work.
    public boolean isLoadOrCacheRequired() {
        Layer[] visibleLayers = this.visibleLayers;
        if (visibleLayers == null) return false;
        for (Layer layer : visibleLayers) {
            if (layer == null || !layer.isVisible()) continue;
            try {
                if (layer instanceof CachedLayer && ((CachedLayer) layer).isUpdateCacheRequired()) return true;
                if (layer instanceof LoadableLayer && ((LoadableLayer) layer).isLoadRequired()) return true;
            } catch (Exception e) {
                // a layer that can not tell is painted as it is
            }
        }
        return false;
    }

    /**
     * When true the next paint renders all layers again instead of reusing the buffered image
     * (used when painting frames off screen).
     */
    public void setRequestPaint(boolean requestPaint) {
        // Passing false does not cancel a render that is already pending.
        if (requestPaint) markDirty();
    }

    public long getTime() {
        return time;
    }

    /**
     * Passes the display time on to the layers that show time dependent content.
     */
    public void setTime(long time) {
        // Repeating the same time does nothing. Otherwise each TimeConsumer layer gets the new
        // time, followed by a full render.
        if (this.time == time) return;
        this.time = time;
        for (Layer layer : getLayers()) {
            if (layer instanceof nl.ixvodex.util.TimeConsumer) ((nl.ixvodex.util.TimeConsumer) layer).setTime(time);
        }
        markDirty();
        repaint();
    }
}
