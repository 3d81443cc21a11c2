/*
 * Builds and rebuilds the explorer window's Swing user interface: menus and toolbars, the map bean
 * with its layers and plugins, and the split panes that hold the map, the logging panel and the
 * tree panes for filters, locations, parameters, qualifiers and forecasts. The `docking` flag
 * picks between two layouts. In docking mode the content comes from the `displays` window manager
 * and layout menu items are added; otherwise it sits in a horizontal split pane. `reintialize`
 * tears down the launcher and main content, rebuilds through `init`, then refreshes everything
 * through `updateUI`. `setVisible` defers map zooming to a one-shot timer. Shared dirty flags tell
 * the update methods which views to recompute, and most methods assert they run on the event
 * dispatch thread.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.MercatorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.UserDashboardsComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.MapBeanAndLegendSplitPane;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    /**
     * Set in initMenuAndToolBarAndDebugMenu: true when no user dashboard config exists, or when
     * that config is enabled and the user holds its permission.
     */
    private boolean userDashboardAllowed;

    private FewsExplorerEnvironment environment;

    /**
     * True only while reintialize runs, so that setVisible skips environment.onVisible during a
     * rebuild.
     */
    private boolean reintializing = false;

    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    private ExplorerTaskDescriptors taskDescriptors = null;
    private ExplorerFilters filters = ExplorerFilters.NONE;

    /**
     * -1 means no map extent is chosen yet. It is filled from the saved user setting or from the
     * first selected filter's extent, and the show timer falls back to the default extent while it
     * is still -1.
     */
    private int currentFilterMapExtentIndex = -1;

    private ExplorerOptions explorerOptions = new ExplorerOptions();

    private EditableGeoPoint editableGeoPoint = null;
    /**
     * Whole map units by default; initMap switches it to three decimals when the map datum is WGS
     * 1984, whose coordinates are degrees.
     */
    private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");
    /**
     * Starts true, and reintialize sets it true again so time series information is treated as
     * stale after a rebuild.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * Both flags are raised by updateUI and by projectionListener, the latter only while the
     * hide-unselected-outside-map option is selected.
     */
    private boolean reloadLocationTree = true;
    private boolean locationsInMapExtentDirty = true;
    private MapBeanAndLegendSplitPane mapAndLegend = null;
    private MapBeanToolBar mapToolBar;
    /**
     * Fixed at construction and read throughout to choose between the docking layout and the
     * split-pane layout.
     */
    protected final boolean docking;
    private Displays displays = null;
    private JSplitPane rightSplitPane = null;
    private JSplitPane horizontalSplitPane = null;
    private JPanel dataViewerPanel;
    private DataViewerToolBar dataViewerToolBar;

    private JPanel contentPane;

    private final JScrollPane filterScrollPane = new JScrollPane();
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private final JScrollPane taskRunScrollPane = new JScrollPane();

    private JPanel mapPanel;
    private final ExplorerLoggingPanel loggingPanel;
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    /**
     * Read by projectionListener on every projection change, so it must be created before the map
     * starts firing projection events.
     */
    private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
    private ExplorerDebugMenu debugMenu = null;
    private ExplorerPluginLauncher explorerPluginLauncher;
    private JPanel toolBars = null;
    private FewsToolBar toolBar = null;
    private FewsMenuBar menuBar;
    private DateTimeSelectDialog setCurrentTimeDialog = null;
    private PolygonLayer polygonLayer;
    private LineLayer lineLayer;
    private SymbolLayer<ExplorerLocation> symbolLayer;
    /**
     * Pushed to the map bean as its time at the end of every updateUI.
     */
    private long displayTime;
    /**
     * Each generator starts with the name attribute; updateUI resets their attribute definitions
     * and invalidates the matching tree's cached node sizes only when setAttributeDefs reports a
     * change.
     */
    private final LabelGenerator filterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    private final LabelGenerator parameterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

    /**
     * Requires taskDescriptors, activeExplorerConfig, mapToolBar, contentPane and displays to be
     * set. It creates the plugin launcher and registers it globally, so later calls such as
     * FewsInstance.getLauncher reach this instance.
     */
    private void initMenuAndToolBarAndDebugMenu() {
        assert EventQueue.isDispatchThread();

        // initializing misc stuff
        ExplorerTaskDescriptor[] explorerTaskDescriptors = taskDescriptors.getExplorerTaskDescriptors();
        explorerPluginLauncher = new ExplorerPluginLauncher(environment, this, explorerTaskDescriptors);
        explorerPluginLauncher.setDisplays(displays);
        environment.setDisplays(displays);
        FewsInstance.setLauncher(explorerPluginLauncher);
        mapToolBar.setLocationSelection(true);
        mapToolBar.setFloatable(false);
        mapToolBar.setPolygonSelectionEnabled(true);

        // On a rebuild the previous toolbar is removed first. In docking mode it sits inside the
        // toolBars panel, so that panel is what the content pane holds.
        if (toolBar != null) {
            contentPane.remove(docking ? toolBars : toolBar);
            toolBar.dispose();
        }
        if (debugMenu != null) debugMenu.dispose();

        // menu
        UserDashboardsComplexType userDashboards = activeExplorerConfig.getUserDashboards();
        // && binds tighter than ||, so a missing config alone allows user dashboards; otherwise
        // both the enabled flag and the permission are needed.
        userDashboardAllowed = userDashboards == null ||
                userDashboards.getEnabled() &&
                        Permissions.getInstance().hasPermission(userDashboards.getPermission());
        menuBar = new FewsMenuBar(environment, this, activeExplorerConfig.getFileMenu(), taskDescriptors,
                activeExplorerConfig.getPredefinedDashboards(), explorerPluginLauncher);
        setJMenuBar(menuBar);
        // Strips F10 bindings from the root pane and its children, including the one Swing's menu
        // bar installs to activate menus.
        KeyboardUtils.unregisterKeyStrokeIncludingChildren(getRootPane(), KeyStrokes.F10);
        menuBar.addRollingBarrelActionListener(this::rollingBarrelMenuItemActionListener);
        debugMenu = new ExplorerDebugMenu(taskDescriptors, this, environment, this,
                activeExplorerConfig.getDebugMenuPermission());

        // toolbar
        if (docking) {
            toolBar = new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, null);
            // The three layout items go at positions 0 to 2 of the first menu, followed by a
            // separator at 3, ahead of that menu's configured entries.
            JMenu menu = menuBar.getMenu(0);
            JMenuItem item = new JMenuItem();
            item.setText(Messages.get("FewsExplorer.LoadLayout"));
            item.setToolTipText(Messages.get("FewsExplorer.LoadLayoutToolTip"));
            item.addActionListener(new ActionListenerDecorator(e -> loadActiveLayout()));

            JMenuItem item1 = new JMenuItem();
            item1.setText(Messages.get("FewsExplorer.SaveLayout"));
            item1.setToolTipText(Messages.get("FewsExplorer.SaveLayoutToolTip"));
            item1.addActionListener(new ActionListenerDecorator(this::saveLayoutActionListener));

            JMenuItem item2 = new JMenuItem();
            item2.setText(Messages.get("FewsExplorer.DefaultLayout"));
            item2.setToolTipText(Messages.get("FewsExplorer.DefaultLayoutToolTip"));
            item2.addActionListener(new ActionListenerDecorator(this::resetLayoutActionListener));

            menu.add(item, 0);
            menu.add(item1, 1);
            menu.add(item2, 2);
            menu.add(new JPopupMenu.Separator(), 3);
            // The launcher gets this panel so further toolbars can be placed next to the main one
            // in the wrapping row.
            toolBars = new JPanel(new WrappingLayout(0, 1, 1));
            toolBars.add(toolBar);
            explorerPluginLauncher.setToolBars(toolBars);
            contentPane.add(toolBars, BorderLayout.NORTH);
        } else {
            // Without docking, the map toolbar is passed into the main toolbar rather than kept in
            // a separate panel.
            toolBar = new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, mapToolBar);
            contentPane.add(toolBar, BorderLayout.NORTH);
        }
        toolBar.setAlignmentX(0f);
    }

    /**
     * Panel size percentages and the dashboard setting are written before storeLayout persists the
     * window layout itself.
     */
    private void saveLayoutActionListener(ActionEvent ignored) {
        savePanelSizePercentagesToUserSettings();
        updateSaveLayoutInDashboardUserSettings();
        storeLayout();
    }

    private void updateSaveLayoutInDashboardUserSettings() {
        FewsInstance.getLauncher().updateSaveLayoutInDashboardUserSettings();
    }

    /**
     * Clears every stored layout source (panel percentages, the windowLayout.xml file in the
     * region directory and the user-setting copy), then reapplies the active layout. A failed file
     * delete is only logged, so the reset still proceeds.
     */
    private void resetLayoutActionListener(ActionEvent ignored) {
        removePanelPercentagesFromUserSettings();
        ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(new File(FewsInstance.getRegionDir(), "windowLayout.xml")));
        UserSettings.deleteValue("WindowLayout", "XmlGzBinHex");
        try (InputStream stream = createActiveLayoutInputStream()) {
            applyLayout(stream);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Running dashboards are closed and reopened before the layout is applied, so the layout finds
     * the components it positions. Any failure while reading or applying is logged and not
     * rethrown.
     */
    private void loadActiveLayout() {
        closeOldRunningDashboards();
        openDashboards();
        try (InputStream stream = createActiveLayoutInputStream()) {
            applyLayout(stream);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Deprecated configs initialise the map from legacy properties; current configs use the geo
     * map definition plus system defaults, icon files and map layer resources. In both branches
     * user settings are applied last.
     */
    private void initMap() {
        assert EventQueue.isDispatchThread();

        // init bufferedMapBean layers and explorer options
        if (environment.isExplorerConfigDeprecated()) {
            DeprecatedMapBeanProperties.init(activeExplorerConfig, bufferedMapBean);
            ExplorerOptionsComplexType explorerOptions = activeExplorerConfig.getExplorerOptions();
            if (explorerOptions != null) this.explorerOptions.applyStatusBarOptions(explorerOptions);
        } else {
            GeoMapComplexType map = activeExplorerConfig.getMap();
            bufferedMapBean.setEveryToolTipOptional(map.getToolbarButtonToolTipAvailable());
            mapToolBar.getTooltipButton().setVisible(map.getToolbarButtonToolTipAvailable());
            ConfigFile file = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
            MapLayerResources mapLayerResources = environment.getDataStore().getConfig().getMapLayerResources();
            ConfigFileSelection defaults = environment.getDataStore().getConfig().getIconFiles().getDefaults();
            // Saved zoom extent index, or -1 when none is stored; it is passed to the map
            // initialiser and copied into currentFilterMapExtentIndex only when present.
            int i = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
            try {
                MapBeanCastorUtils.initMapBeanFromCastor(bufferedMapBean, map, false, false, file,
                        mapLayerResources, defaults, true, activeRegionConfig, i, false, false);
            } catch (Exception e) {
                bufferedMapBean.setGeoDatum(GeoDatum.WGS_1984);
                bufferedMapBean.setProjection(new MercatorView(new LatLonPoint(0.0, 0.0), 1, 100, 100));
                log.error(e);
            }
            if (i != -1) currentFilterMapExtentIndex = i;
            this.explorerOptions.applyExplorerOptions(activeExplorerConfig);
        }
        this.explorerOptions.applyUserSettings();
        // Layers are looked up by class. A missing symbol layer makes the next tooltip call fail
        // with a NullPointerException, so the config must provide one.
        polygonLayer = (PolygonLayer) bufferedMapBean.getLayer(PolygonLayer.class);
        lineLayer = (LineLayer) bufferedMapBean.getLayer(LineLayer.class);
        symbolLayer = (SymbolLayer<ExplorerLocation>) bufferedMapBean.getLayer(SymbolLayer.class);
        symbolLayer.setIndexToolTipGenerator(symbolLayerToolTipGenerator);
        editableGeoPoint = bufferedMapBean.getGeoDatum().createEditablePoint();
        if (bufferedMapBean.getGeoDatum() == GeoDatum.WGS_1984) {
            mouseCoordinateDecimalFormat = new DecimalFormat("#0.000");
        }

        // Every component is cast to Layer, and each layer that is also an explorer plugin is run
        // with the environment. A plugin that throws is logged and hidden instead of stopping the
        // remaining layers.
        int componentCount = bufferedMapBean.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Layer component = (Layer) bufferedMapBean.getComponent(i);
            if (component instanceof FewsExplorerPlugin) {
                try {
                    ((FewsExplorerPlugin) component).run(environment, null);
                } catch (Exception e) {
                    log.error("Can not init layer {} {}", component.getName(), e);
                    component.setVisible(false);
                }
            }
        }
        // Registered only after all layers are initialised, so start-up projection changes from
        // the initialiser do not reach projectionListener.
        bufferedMapBean.addProjectionListener(this::projectionListener);
    }

    /**
     * Map panning or zooming only affects the location tree when unselected locations outside the
     * map are hidden; otherwise the tree does not depend on the extent.
     */
    private void projectionListener(ProjectionEvent event) {
        if (!locationTreeHideUnselectedOutsideMapMenuItem.isSelected()) return;
        reloadLocationTree = true;
        locationsInMapExtentDirty = true;
    }

    /**
     * Reintializes all Swing components
     */
    void reintialize() {
        reintializing = true;
        timeSeriesInfosDirty.set(true);
        assert EventQueue.isDispatchThread();
        if (setCurrentTimeDialog != null) {
            setCurrentTimeDialog.dispose();
            setCurrentTimeDialog = null;
        }
        explorerPluginLauncher.dispose();
        if (docking) {
            displays.dispose();
            contentPane.remove(displays.getWindowManager());
        } else {
            contentPane.remove(horizontalSplitPane);
        }
        try {
            init();
            LogEntriesTableLogAppender appender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
            // Errors logged before the rebuild are cleared so the show timer does not announce
            // them again.
            if (appender != null) appender.clearErrorLogged();
            if (docking) loadActiveLayout();
            initPanelSizes();
            updatePanelHeaderLabels();
            updateUI();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        setVisible(true);
        reintializing = false;
    }

    @Override
    public void setVisible(boolean visible) {
        assert EventQueue.isDispatchThread();

        super.setVisible(visible);

        // The map stays hidden until the timer below has chosen its extent.
        bufferedMapBean.setVisible(false);
        if (visible) {
            initPanelSizes();
            updatePanelHeaderLabels();
            // init map after a delay of one second
            Timer timer = new Timer(1000, event -> {
                int i = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
                // A saved extent index wins; with -1 the first selected filter's extent is tried.
                // If currentFilterMapExtentIndex is still -1 after that, the default extent is
                // used. For example: no saved setting and a filter without a map extent id leave
                // -1, so the default extent is shown.
                if (i == -1) {
                    zoomToFilterExtent();
                } else {
                    bufferedMapBean.zoomToExtent(i);
                    currentFilterMapExtentIndex = i;
                }

                if (currentFilterMapExtentIndex == -1) bufferedMapBean.zoomToDefaultExtent();
                bufferedMapBean.setVisible(true);
                LogEntriesTableLogAppender appender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
                // The banner is written once, then the flag is cleared so later shows do not
                // repeat it.
                if (appender != null && appender.isErrorLogged()) {
                    // let system log display this error only once
                    loggingPanel.addText("          *****  ERROR, PLEASE READ BELOW !!! *****");
                    appender.clearErrorLogged();
                }
                // Layout and panel sizes are applied again after the map becomes visible, once the
                // window has its real size.
                if (docking) loadActiveLayout();
                initPanelSizes();
            });
            timer.setRepeats(false);
            timer.start();
            Thread.yield();
            // onVisible fires for a normal show but not for the show at the end of reintialize.
            if (!reintializing) environment.onVisible();
        }
    }

    // zoom to the mapextent of the filter
    private void zoomToFilterExtent() {
        assert EventQueue.isDispatchThread();

        Filter firstSelected = filters.getFirstSelected();
        if (firstSelected == null) return;

        String mapExtentId = firstSelected.getMapExtentId();
        if (mapExtentId == null) return;

        int extentIndex = bufferedMapBean.getExtentIndex(mapExtentId);
        if (extentIndex == -1) return;

        currentFilterMapExtentIndex = extentIndex;
        // only zoom if the extent differs from the current one
        if (bufferedMapBean.getCurrentZoomExtendIndex() == extentIndex) return;

        bufferedMapBean.zoomToExtent(extentIndex);
    }

    /**
     * Client label choice: a virtual coach time takes precedence. A stand-alone client with a
     * non-embedded local data source shows "Central DB"; any other case shows the client type's
     * text.
     */
    void updateTitle() {
        assert EventQueue.isDispatchThread();

        if (FewsInstance.isDemoVersion()) {
            setTitle("This version of Delft-FEWS is allowed for research and demonstration purposes only");
        } else {
            String clientLabel;
            if (VirtualTime.isWaterCoachTimeSet()) {
                clientLabel = "Water Coach";
            } else if (environment.getClientType().isStandAlone() && !environment.getDataSource().getLocal().isEmbedded()) {
                clientLabel = "Central DB";
            } else {
                clientLabel = environment.getClientType().toString();
            }
            setTitle(App.getProduct() + "  (" + clientLabel + ")");
        }
    }

    @Override
    public void updateUI() {
        assert EventQueue.isDispatchThread();

        if (filterLabelGenerator.setAttributeDefs(getDefaultLabel())) {
            JTreeUtils.invalidateNodeSizes(filterTree);
        }
        if (locationLabelGenerator.setAttributeDefs(getDefaultLabel())) {
            JTreeUtils.invalidateNodeSizes(locationTree);
        }
        if (parameterLabelGenerator.setAttributeDefs(getDefaultLabel())) {
            JTreeUtils.invalidateNodeSizes(parameterTree);
        }
        updateFilterTree();
        applyActiveFilter();
        locationsInMapExtentDirty = true;
        reloadLocationTree = true;
        updateLocationIcons();
        updateMapIcons();
        updateLocationsInMapExtent();
        updateLocationTree();
        updateParameterIcons(true);
        updateQualifierIcons(true);
        updateTaskRunIcons();
        loadTaskRunList();
        updateTitle();
        updateSelectedPolygonsAndLines();
        updateStatusBar();
        updatePanelHeaderLabels();
        updateTimesTimeNavigatorToolbar();

        bufferedMapBean.setTime(displayTime);
    }


    /**
     * Only drops selections on filters that are no longer visible; the tree itself is not rebuilt
     * here.
     */
    private void updateFilterTree() {
        filters.deselectInvisible();
    }

    // init map tool bar and split panes
    private void initFrames() {
        mapToolBar = new MapBeanToolBar(bufferedMapBean, event -> mapAndLegend.toggleLegend());
        mapToolBar.setIconResource(this.getClass(), "icons");

        horizontalSplitPane = new JSplitPane();
        contentPane.add(horizontalSplitPane, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        // The very large preferred size keeps this right-hand panel from limiting how far the
        // outer divider can move.
        panel.setPreferredSize(new Dimension(140000, 15000));
        // right panels: map above logging
        rightSplitPane = new JSplitPane();
        rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // The left tree panel starts 200 pixels wide and receives 20 percent of any later extra
        // width; the map side gets the rest.
        horizontalSplitPane.setDividerLocation(200);
        horizontalSplitPane.setResizeWeight(0.2);
        // Swing ignores a proportional divider location until the split pane has a size, which is
        // why panel sizes are re-initialised after the frame is shown. Resize weight 1 gives all
        // extra height to the map.
        rightSplitPane.setDividerLocation(0.95);
        rightSplitPane.setResizeWeight(1);

        horizontalSplitPane.setBorder(null);
        rightSplitPane.setBorder(null);

        panel.add(rightSplitPane, BorderLayout.CENTER);
        // These strings are JSplitPane's constraint names for its top, bottom, right and left
        // components.
        rightSplitPane.add(mapPanel, "top");
        rightSplitPane.add(loggingPanel, "bottom");
        rightSplitPane.setOneTouchExpandable(true);
        horizontalSplitPane.add(panel, "right");
        horizontalSplitPane.add(panel1, "left");

        // side bar is panel with tree panes
        panel1.add(dataViewerPanel, BorderLayout.CENTER);
    }

    /**
     * Builds a vertical column of named leaves separated by dividers; the qualifier and forecast
     * leaves are added only when enabled. Each scroll pane is added under its leaf's name, so the
     * two optional checks must match the model.
     */
    private void initDataViewerPanel() {
        JXMultiSplitPane pane = new JXMultiSplitPane();
        MultiSplitLayout.ColSplit split = new MultiSplitLayout.ColSplit();
        MultiSplitLayout.Leaf leaf = new MultiSplitLayout.Leaf("filters");
        MultiSplitLayout.Leaf leaf1 = new MultiSplitLayout.Leaf("locations");
        MultiSplitLayout.Leaf leaf2 = new MultiSplitLayout.Leaf("parameters");
        MultiSplitLayout.Leaf leaf3 = new MultiSplitLayout.Leaf("qualifiers");
        MultiSplitLayout.Leaf leaf4 = new MultiSplitLayout.Leaf("forecasts");

        ArrayList<MultiSplitLayout.Node> configuredPanes = new ArrayList<>();
        configuredPanes.add(leaf);
        configuredPanes.add(new MultiSplitLayout.Divider());
        configuredPanes.add(leaf1);
        configuredPanes.add(new MultiSplitLayout.Divider());
        configuredPanes.add(leaf2);
        boolean showQualifierTree = showQualifierTree();
        if (showQualifierTree) {
            configuredPanes.add(new MultiSplitLayout.Divider());
            configuredPanes.add(leaf3);
        }
        boolean forecastPaneAvailable = isForecastPaneAvailable();
        if (forecastPaneAvailable) {
            configuredPanes.add(new MultiSplitLayout.Divider());
            configuredPanes.add(leaf4);
        }
        split.setChildren(configuredPanes);
        // With layout by weight, space is shared according to the leaf weights that
        // initDataToolWindowHeights sets afterwards.
        pane.getMultiSplitLayout().setLayoutByWeight(true);
        pane.setModel(split);

        pane.add(filterScrollPane, "filters");
        pane.add(locationScrollPane, "locations");
        pane.add(parameterScrollPane, "parameters");
        if (showQualifierTree) {
            pane.add(qualifierScrollPane, "qualifiers");
        }
        if (forecastPaneAvailable) {
            pane.add(taskRunScrollPane, "forecasts");
        }

        // The toolbar gets a supplier of the current location and parameter selection to save, and
        // a callback to apply a saved selection.
        dataViewerToolBar = new DataViewerToolBar(this::getCurrentLocationParameterSelection, this::applySavedSelection);
        // Visibility comes from a user setting and defaults to shown.
        boolean showDataViewerToolBar = UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true);
        dataViewerToolBar.setVisible(showDataViewerToolBar);

        dataViewerPanel = new JPanel(new BorderLayout());
        dataViewerPanel.add(dataViewerToolBar, BorderLayout.NORTH);
        dataViewerPanel.add(pane, BorderLayout.CENTER);

        initDataToolWindowHeights(leaf, leaf1, leaf2, leaf3, leaf4, showQualifierTree, forecastPaneAvailable);
    }
}
