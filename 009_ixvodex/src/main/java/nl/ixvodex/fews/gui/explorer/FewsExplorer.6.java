/*
 * Builds and runs the main explorer window, in one of two forms: a fixed split-pane layout, or a
 * docking layout driven by MyDoggy displays and an XML layout manager. The data viewer stacks
 * filter, location, parameter and optional qualifier and forecast panes in a SwingX multi-split
 * pane, with weights taken from user settings or from the explorer's panel-size configuration.
 * Startup plugins are launched from the task descriptors, filtered by user settings, permissions
 * and whether they need the web service, and then one time-series dialog is marked primary. The
 * window layout and each display's persistence info are read from and written back to user
 * settings, with fallbacks to a region file, the data store and bundled defaults. While the
 * reintializing flag is set, outside calls that change the frame's bounds or extended state are
 * ignored.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardUtils;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfo;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.XmlPersistenceDelegatePlus;
import nl.ixvodex.fews.gui.plugin.timeseries.DataEditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.EditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.PlotsTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserDisplay;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.MapBeanAndLegendSplitPane;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;
import org.jdesktop.swingx.MultiSplitLayout.ColSplit;
import org.jdesktop.swingx.MultiSplitLayout.Divider;
import org.jdesktop.swingx.MultiSplitLayout.Leaf;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

/**
 * Main frame that holds the explorer's map, logging panel, data viewer and plugin displays, and
 * acts as their GUI environment.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    /**
     * Collects components created during a (re)initialization so they can be disposed together;
     * the frame-level disposables field is separate and holds only what must live as long as the
     * frame, such as the buffered map bean.
     */
    private Disposables reinitDisposables = new Disposables();
    private FewsExplorerEnvironment environment;
    /**
     * True while the window is being rebuilt; setBounds and setExtendedState return early while it
     * is set.
     */
    private boolean reintializing = false;
    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    private ExplorerTaskDescriptors taskDescriptors = null;
    /**
     * Set by addDisplays when the explorer config has a PI service port range, marking that the
     * plugins which need the web service are still to be launched.
     */
    private AtomicBoolean addWebServiceClients = new AtomicBoolean(false);

    /**
     * Selects the docking layout; addDisplays loads the saved layout only when this is true.
     */
    protected final boolean docking;
    private Displays displays = null;
    private LayoutManager layoutManager = null;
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
    private MapBeanAndLegendSplitPane mapAndLegend = null;
    private MapBeanToolBar mapToolBar;
    private final ExplorerLoggingPanel loggingPanel;

    final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());
    private ExplorerPluginLauncher explorerPluginLauncher;

    /**
     * Builds the non-docking layout: a horizontal split with the data viewer on the left and, on
     * the right, a vertical split with the map above the logging panel. mapPanel and
     * dataViewerPanel must already be built, because they are placed into the split panes here.
     */
    private void initFrames() {
        // The legend toggle reads mapAndLegend when clicked, not when this listener is created, so
        // the field only needs to be set before the button is used.
        mapToolBar = reinitDisposables.add(new MapBeanToolBar(bufferedMapBean, (ActionEvent event) -> {
            mapAndLegend.toggleLegend();
        }));
        mapToolBar.setIconResource(getClass(), "icons");
        horizontalSplitPane = new JSplitPane();
        contentPane.add(horizontalSplitPane, BorderLayout.CENTER);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());
        topPanel.setPreferredSize(new Dimension(SwingUtils.scale(140_000), SwingUtils.scale(15_000)));
        rightSplitPane = new JSplitPane();
        rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        horizontalSplitPane.setDividerLocation(SwingUtils.scale(200));
        // A resize weight of 0.2 gives the left data viewer 20% of any extra width and the right
        // side the remaining 80%.
        horizontalSplitPane.setResizeWeight(0.2);
        rightSplitPane.setDividerLocation(.95);
        // A resize weight of 1 gives all extra height to the map, so the logging panel keeps its
        // size when the window grows.
        rightSplitPane.setResizeWeight(1);
        horizontalSplitPane.setBorder(null);
        rightSplitPane.setBorder(null);

        // Add top panel
        topPanel.add(rightSplitPane, BorderLayout.CENTER);
        // Map panel on top, logging panel below
        rightSplitPane.add(mapPanel, "top");
        rightSplitPane.add(loggingPanel, "bottom");
        rightSplitPane.setOneTouchExpandable(true);
        horizontalSplitPane.add(topPanel, JSplitPane.RIGHT);
        horizontalSplitPane.add(leftPanel, JSplitPane.LEFT);
        // Sub Left panel
        leftPanel.add(dataViewerPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the data viewer panel: a toolbar above a column of tree panes. The leaf names in the
     * split model must match the constraint strings used when adding the scroll panes, or a pane
     * gets no place in the layout.
     */
    private void initDataViewerPanel() {
        JXMultiSplitPane multiSplitPane = new JXMultiSplitPane();
        ColSplit split = new ColSplit();
        Leaf filterLeaf = new Leaf("filters");
        Leaf locationLeaf = new Leaf("locations");
        Leaf parameterLeaf = new Leaf("parameters");
        Leaf qualifierLeaf = new Leaf("qualifiers");
        Leaf forecastLeaf = new Leaf("forecasts");
        // Leaves and dividers alternate, so each optional pane adds a divider before its leaf;
        // that way no divider ever ends up first or last in the column.
        List children = new ArrayList();
        children.add(filterLeaf);
        children.add(new Divider());
        children.add(locationLeaf);
        children.add(new Divider());
        children.add(parameterLeaf);
        // Both flags are computed once and reused for the model, the added panes and the weights,
        // so the three always agree on which panes exist.
        boolean withQualifiers = showQualifierTree();
        if (withQualifiers) {
            children.add(new Divider());
            children.add(qualifierLeaf);
        }
        boolean forecastPaneAvailable = isForecastPaneAvailable();
        if (forecastPaneAvailable) {
            children.add(new Divider());
            children.add(forecastLeaf);
        }

        split.setChildren(children);

        MultiSplitLayout layout = multiSplitPane.getMultiSplitLayout();
        // With layout by weight, the leaf weights set in initDataToolWindowHeights decide how the
        // column height is shared among the panes.
        layout.setLayoutByWeight(true);

        multiSplitPane.setModel(split);

        multiSplitPane.add(filterScrollPane, "filters");
        multiSplitPane.add(locationScrollPane, "locations");
        multiSplitPane.add(parameterScrollPane, "parameters");
        if (withQualifiers)
            multiSplitPane.add(qualifierScrollPane, "qualifiers");
        if (forecastPaneAvailable)
            multiSplitPane.add(taskRunScrollPane, "forecasts");
        // The toolbar gets two callbacks: one returns the current location/parameter selection
        // under a given name, and one applies a selection saved earlier.
        dataViewerToolBar = new DataViewerToolBar(
                (timeSeriesName) -> getCurrentLocationParameterSelection((String) timeSeriesName),
                (selection) -> applySavedSelection((DataViewerToolBar.SavedSelection) selection)
        );
        // Whether the toolbar is visible is a user setting and defaults to shown.
        dataViewerToolBar.setVisible(UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true));
        dataViewerPanel = new JPanel(new BorderLayout());
        dataViewerPanel.add(dataViewerToolBar, BorderLayout.NORTH);
        dataViewerPanel.add(multiSplitPane, BorderLayout.CENTER);

        // Weights are set after the model is installed, on the same leaf objects the model holds.
        initDataToolWindowHeights(filterLeaf, locationLeaf, parameterLeaf, qualifierLeaf, forecastLeaf, withQualifiers, forecastPaneAvailable);
    }

    /**
     * A configured qualifier list size decides the result (shown only when above 0); without one,
     * the region's filters decide, which needs activeRegionConfig to be set.
     */
    private boolean showQualifierTree() {
        PanelSizesComplexType panelSizes = activeExplorerConfig == null ? null : activeExplorerConfig.getPanelSizes();
        return panelSizes != null && panelSizes.hasQualifierListSize() ?
                panelSizes.getQualifierListSize() > 0 :
                activeRegionConfig.getFilters().containsAnyConstraintBasedFilterWithQualifiers();
    }

    /**
     * The forecast pane is shown unless the panel sizes explicitly set the forecast list size to
     * 0; a missing panel-size block or a missing size both count as shown.
     */
    boolean isForecastPaneAvailable() {
        PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
        return panelSizes == null
                || !panelSizes.hasForecastListSize()
                || panelSizes.getForecastListSize() != 0;
    }

    /**
     * Turns the pane sizes into leaf weights by dividing each size by the sum of the panes that
     * are present. Sizes come either from the explorer config (defaults 10/25/20/20/5) or from
     * user-setting percentages.
     */
    private void initDataToolWindowHeights(Leaf filterLeaf, Leaf locationLeaf, Leaf parameterLeaf, Leaf qualifierLeaf, Leaf forecastLeaf, boolean withQualifiers, boolean withForecasts) {
        PanelSizesComplexType panelSizes = activeExplorerConfig == null ? null : activeExplorerConfig.getPanelSizes();
        int filterSize, locationSize, parameterSize, qualifierSize, forecastSize;
        // A stored filter percentage of 0, or none at all, means the user has not set percentages,
        // so the configured or default sizes are used.
        if (UserSettings.getInt("Explorer", "filterPanelPercentage", 0) == 0) {
            filterSize = panelSizes != null && panelSizes.hasFilterListSize() ? panelSizes.getFilterListSize() : 10;
            locationSize = panelSizes != null && panelSizes.hasLocationListSize() ? panelSizes.getLocationListSize() : 25;
            parameterSize = panelSizes != null && panelSizes.hasParameterListSize() ? panelSizes.getParameterListSize() : 20;
            qualifierSize = panelSizes != null && panelSizes.hasQualifierListSize() ? panelSizes.getQualifierListSize() : 20;
            forecastSize = panelSizes != null && panelSizes.hasForecastListSize() ? panelSizes.getForecastListSize() : 5;
        } else {
            // User percentages default to 20 and are raised to at least 5, so no pane can be sized
            // down to nothing.
            filterSize = Math.max(5, UserSettings.getInt("Explorer", "filterPanelPercentage", 20));
            locationSize = Math.max(5, UserSettings.getInt("Explorer", "locationPanelPercentage", 20));
            parameterSize = Math.max(5, UserSettings.getInt("Explorer", "parameterPanelPercentage", 20));
            qualifierSize = Math.max(5, UserSettings.getInt("Explorer", "qualifierPanelPercentage", 20));
            forecastSize = Math.max(5, UserSettings.getInt("Explorer", "forecastPanelPercentage", 20));
        }
        // The extra 1 keeps the divisor above zero even when every configured size is 0. Example
        // with no settings, forecasts shown and no qualifiers: 10+25+20+5+1 = 61, so the filter
        // weight is 10/61 ≈ 0.16 and the location weight is 25/61 ≈ 0.41.
        int totalSize = filterSize + locationSize + parameterSize + (withQualifiers ? qualifierSize : 0) + (withForecasts ? forecastSize : 0) + 1;
        filterLeaf.setWeight((double) filterSize / totalSize);
        locationLeaf.setWeight((double) locationSize / totalSize);
        parameterLeaf.setWeight((double) parameterSize / totalSize);
        if (withQualifiers)
            qualifierLeaf.setWeight((double) qualifierSize / totalSize);
        if (withForecasts)
            forecastLeaf.setWeight((double) forecastSize / totalSize);
    }

    /**
     * Builds the docking layout: a map toolbar on the environment's map bean, a MyDoggy window
     * manager filling the content pane, and an XML layout manager over that window manager.
     */
    private void initDocking() throws Exception {
        mapToolBar = reinitDisposables.add(new MapBeanToolBar(environment.getMapBean(), (ActionEvent event) -> {
            mapAndLegend.toggleLegend();
        }));
        mapToolBar.setIconResource(getClass(), "icons");
        mapPanel.add(mapToolBar, BorderLayout.PAGE_START);
        // The relaunch command for the region directory serves both as the taskbar relaunch
        // command and as the title passed to the displays.
        String title = Application.getRelaunchCommand(FewsInstance.getRegionDir());
        WindowUtils.setWindowTaskBarGroupNameAndRelaunchCommand(this, FewsInstance.getName(), title);
        displays = reinitDisposables.add(new MyDoggyDisplays(FewsInstance.getName(), title));
        contentPane.add((JPanel) displays.getWindowManager(), BorderLayout.CENTER);
        // The layout manager wraps the window manager created just above, so displays must be
        // created first.
        layoutManager = new XmlPersistenceDelegatePlus((MyDoggyToolWindowManager) displays.getWindowManager(), this);
        // Registers the displays globally, so other code can reach them through
        // FewsInstance.getDockingDisplays(), as openDashboards does.
        FewsInstance.setDockingDisplays(displays);
    }

    // During initialization of the FewsExplorer reintializing is set to true
    // Don't allow changes
    @Override
    public void setExtendedState(int extentedState) {
        // Ignored while reintializing so that a rebuild cannot change whether the window is
        // maximized or iconified.
        if (reintializing) return;
        // on WSL/X11 do not update extended state
        if (SystemUtils.isWsl() && SystemUtils.isX11()) return;
        super.setExtendedState(extentedState);
    }

    /**
     * State changes are ignored under WSL with X11, matching setExtendedState.
     */
    @Override
    public synchronized void setState(int state) {
        // on WSL/X11 do not update state
        if (SystemUtils.isWsl() && SystemUtils.isX11()) return;
        super.setState(state);
    }

    /**
     * @see java.awt.Component#setBounds(Rectangle)
     */
    @Override
    public void setBounds(Rectangle r) {
        // Ignored while reintializing, so the window keeps its position and size during a rebuild.
        if (reintializing) return;
        super.setBounds(r);
    }

    /**
     * Registers the fixed displays (logs, data viewer, map), launches the startup plugins that do
     * not need the web service, then marks one time-series dialog as primary.
     */
    private void addDisplays() {
        displays.add(loggingPanel, DockLocation.BOTTOM, "Logs", Messages.get("FewsExplorer.Logs"), FewsExplorerPluginRepository.getIcon("log-panel-white.svg"));
        displays.add(dataViewerPanel, DockLocation.LEFT, "Data Viewer", Messages.get("FewsExplorer.DataViewer"), FewsExplorerPluginRepository.getIcon("data-viewer-white.svg"));
        String mapPanelName = TextUtils.defaultIfNull(activeExplorerConfig.getMapPanelName(), Messages.get("FewsExplorer.Map"));
        displays.add(mapPanel, DockLocation.DOCUMENT, "Map", mapPanelName, FewsExplorerPluginRepository.getIcon("map.svg"));
        // Passing false launches only the plugins that do not need the web service; the ones that
        // do are left for a later pass flagged by addWebServiceClients.
        addExplorerPlugins(Predicate.all(), false);
        // Without a PI service port range, the saved layout is loaded now when docking; with one,
        // only the flag is set.
        if (activeExplorerConfig.getPiServicePortRange() == null) {
            if (docking) {
                loadActiveLayout();
            }
        } else {
            addWebServiceClients.set(true);
        }

        // When the scenarioScriptDatabasePath system property is set, that display is ensured as
        // well.
        if (System.getProperty("scenarioScriptDatabasePath") != null)
            explorerPluginLauncher.ensureWaterCoachDisplay();

        // Displays are looked up by the simple class name. The first dialog found in the order
        // plots, editor, data editor becomes primary, and the method returns so that only one is
        // marked.
        TimeSeriesDialog plotsDialog = (TimeSeriesDialog) displays.getDisplay(PlotsTimeSeriesDialog.class.getSimpleName());
        if (plotsDialog != null) {
            plotsDialog.markAsPrimaryDialog();
            return;
        }

        TimeSeriesDialog editorDialog = (EditorTimeSeriesDialog) displays.getDisplay(EditorTimeSeriesDialog.class.getSimpleName());
        if (editorDialog != null) {
            editorDialog.markAsPrimaryDialog();
            return;
        }

        TimeSeriesDialog dataEditorDialog = (DataEditorTimeSeriesDialog) displays.getDisplay(DataEditorTimeSeriesDialog.class.getSimpleName());
        if (dataEditorDialog != null) {
            dataEditorDialog.markAsPrimaryDialog();
        }

    }

    /**
     * Launches each task descriptor that should open at startup and whose need for the web service
     * equals withPiServicePortRange, so calls with false and with true split the plugins into two
     * disjoint passes.
     */
    private void addExplorerPlugins(Predicate<Class<?>, Error> permissionFilter, boolean withPiServicePortRange) {
        // The openAtStartup user setting is a semicolon-separated list of descriptor texts, such
        // as "A;B".
        Set<String> windowsToOpen = Set.of(TextUtils.split(UserSettings.getString("FewsExplorer", "openAtStartup", ""), ';'));
        for (ExplorerTaskDescriptor taskDescriptor : taskDescriptors.getExplorerTaskDescriptors()) {
            // A descriptor runs if it is marked load-on-startup, or if the user listed it and has
            // its permission.
            boolean openOnStartup = windowsToOpen.contains(taskDescriptor.getText());

            // Skip descriptors that are not loaded on startup and are not listed in the user settings with permission
            if (!taskDescriptor.isLoadOnStartup() && !(openOnStartup && Permissions.getInstance().hasPermission(taskDescriptor.getPermission())))
                continue;

            // The web browser plugin is never started automatically under WSL with X11; it can
            // still be opened from the Tools menu.
            if (SystemUtils.isWsl() && SystemUtils.isX11() && WebBrowserDisplay.class.getName().equals(taskDescriptor.getClassName())) {
                log.info("Web browser plugin can not be loaded during startup when using WSL/X11. Start in manually from the Tools menu");
                continue;
            }

            if (ExplorerPluginLauncher.needsWebService(taskDescriptor) == withPiServicePortRange) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The wait cursor is reset in finally, so a failing launch does not leave it on.
                try {
                    explorerPluginLauncher.launch(taskDescriptor, openOnStartup, permissionFilter);
                } finally {
                    setCursor(null);
                }
            }
        }
    }

    /**
     * Applies a layout stream to the window manager, then loads the stored persistence info into
     * every display that can take it. Layout errors are only logged, and persistence info is
     * loaded even when the layout failed.
     */
    private void applyLayout(FastBufferedInputStream layout) {
        try {
            layoutManager.applyLayout(layout);
        } catch (Exception e) {
            log.error(e);
        }
        // Every display is visited, and only PersistenceInfoConsumer ones get settings, keyed by
        // their display title; storeLayout saves them under the same key.
        for (Component component : (List<Component>) (List) displays.getDisplays(null)) {
            if (!(component instanceof PersistenceInfoConsumer)) continue;
            UserSettings.loadPersistenceInfo(displays.getTitle(component), ((PersistenceInfoConsumer) component), environment.getRegionConfig());
        }
    }

    /**
     * Removes every dashboard plugin currently launched through the plugin launcher.
     */
    private void closeOldRunningDashboards() {
        explorerPluginLauncher.removeAllDashboardPlugins();
    }


    /**
     * A subject counts as a dashboard when it contains "dashboard_" and has exactly one
     * underscore, so "dashboard_x" matches but "dashboard_x_y" does not.
     */
    private static boolean isDashboardSubject(final String[] subjects, final int i) {
        return subjects[i].contains("dashboard_") && subjects[i].codePoints().filter(ch -> ch == '_').count() == 1L;
    }

    /**
     * Opens the dashboards saved in user settings, in ascending order of their saveLayoutIndex.
     */
    private void openDashboards() {
        String[] subjects = UserSettings.getSubjects();
        // Keyed by layout index; if two dashboards share an index, the one found later replaces
        // the earlier one.
        Map<Integer, String> index = new HashMap<>();
        Map<Integer, String> orderedIndex = new TreeMap<>();
        //Retrieve saved layout index
        for (int i = 0; i < subjects.length; i++) {
            if (isDashboardSubject(subjects, i)) {
                // Integer.MIN_VALUE means no index is stored, and such dashboards are not opened.
                int layoutIndex = UserSettings.getInt(subjects[i], "saveLayoutIndex", Integer.MIN_VALUE);
                if (layoutIndex != Integer.MIN_VALUE) {
                    index.put(layoutIndex, subjects[i]);
                }
            }
        }
        //Sort indices
        orderedIndex.putAll(index);
        // The TreeMap sorts by index; for example, indices 2 and 0 open the dashboard with index 0
        // first.
        for (String settingsIdName : orderedIndex.values()) {
            // See if there are layout settings in the user.ini for the dashboard
            String tempTitle = UserSettings.getString(settingsIdName, "name", null);
            // The dashboard ini file supplies the name only when user settings have none.
            IniFile iniDashboardFile = DashboardUtils.getDashboardIniFile(true);
            String title = tempTitle != null ? tempTitle : iniDashboardFile.getString(settingsIdName, "name", null);
            // An already running plugin whose drawn title equals this name is brought to front,
            // and the method returns without opening any further dashboards.
            FewsExplorerPlugin oldDashboardPlugin = explorerPluginLauncher.getRunningPlugin((plugin) -> title != null && title.equals(plugin.getPersistenceInfo().getDrawnTitle()));
            if (oldDashboardPlugin != null) {
                FewsInstance.getDockingDisplays().showComponent((Component) oldDashboardPlugin);
                return; //if old dashboard is found
            }
            // The last argument is true when the name came from the dashboard ini file rather than
            // from user settings.
            DashboardPanel fewsExplorerPlugin = new DashboardPanel(settingsIdName, title, tempTitle == null);
            BufferedImageIcon icon = IconUtils.getIcon(DashboardPanel.class, "icons", "dashboard-menu.svg");
            explorerPluginLauncher.launchFewsExplorerPlugin(fewsExplorerPlugin, null, fewsExplorerPlugin.getTitle(), icon, false);
        }
    }

    /**
     * Finds the window layout to apply, trying in order user settings, windowLayout.xml in the
     * region directory, the data store's default config file of that name, and a bundled
     * OS-specific default.
     */
    private FastBufferedInputStream createActiveLayoutInputStream() throws IOException {
        String windowLayout = UserSettings.getString("WindowLayout", "XmlGzBinHex", null);
        if (windowLayout != null) {
            log.info("Used WindowLayout from user_settings.ini");
            // The stored value is bin-hex text of gzipped layout XML; it is parsed to bytes,
            // gunzipped and read in 1024-byte chunks, reversing what storeLayout writes.
            return new nl.ixvodex.util.io.ChunkedByteArrayInputStream(nl.ixvodex.util.IOUtils.readChunks(new nl.ixvodex.util.SafeGZipInputStream(new nl.ixvodex.util.io.FastByteArrayInputStream(TextUtils.parseBinHex(windowLayout))), 1024));
        }
        // The region-directory file is the one storeLayout writes before copying it into user
        // settings.
        File layoutFile = new File(FewsInstance.getRegionDir(), "windowLayout.xml");
        if (layoutFile.exists()) {
            log.info("Used WindowLayout from windowLayout.xml");
            return FileUtils.newBufferedInputStream(layoutFile);
        }
        // The data store lookup uses the same file name as the region file.
        ConfigFile configFile = environment.getDataStore().getConfig().getRootConfigFiles().getDefaults().get(layoutFile.getName());
        if (configFile != null) {
            log.info("Used WindowLayout from Datastore");
            return configFile.createInputStream();
        }
        // The Linux layout is used on Linux and the Windows layout on every other system.
        String fileName = SystemUtils.IS_LINUX ? "defaultlayoutLinux.xml" : "defaultlayoutWindows.xml";
        URL url = XmlPersistenceDelegatePlus.class.getResource(fileName);
        if (url != null) {
            log.info("Used WindowLayout from " + fileName);
            return FastBufferedInputStream.create(url);
        }
        // With no layout from any source, the process exits with status 1; the null return is
        // reached only if exit does not stop the thread.
        log.error("Error: cannot get 'defaultLayout.xml' configuration from system resources: " + fileName);
        System.exit(1);
        return null;
    }

    /**
     * Saves the current layout to the region file and to user settings, then stores or clears the
     * persistence info of each display.
     */
    private void storeLayout() {
        File file = new File(FewsInstance.getRegionDir(), "windowLayout.xml");
        try {
            // A failed delete is logged but the save still goes ahead.
            FileUtils.deleteIfExists(file);
        } catch (IOException e) {
            log.error(e);
        }
        try {
            // The file is written first and then read back, so the user-settings copy holds the
            // same XML, gzipped and bin-hex encoded for createActiveLayoutInputStream.
            layoutManager.saveLayout(file);
            //Save window layout into the user settings
            UserSettings.setString("WindowLayout", "XmlGzBinHex", TextUtils.toBinHex(Clasz.bytes.join(nl.ixvodex.util.IOUtils.toGzipBytes(new byte[][]{FileUtils.readBytes(file)}, new ReusableGZipOutputStream()).getChunks())));
        } catch (Exception e) {
            log.warn("Error saving layout %s %s", file.getName(), e);
        }
        // Stored graphics persistence for the task descriptors is cleared before the displays save
        // theirs.
        if (taskDescriptors != null) UserSettings.clearPersistenceInfoGraphics(taskDescriptors);
        // A consumer whose persistence info is null has its stored entry cleared, so stale
        // settings are not loaded again by applyLayout.
        for (Component component : (List<Component>) (List) displays.getDisplays(null)) {
            if (!(component instanceof PersistenceInfoConsumer)) continue;
            String displayId = displays.getTitle(component);
            PersistenceInfo persistenceInfo = ((PersistenceInfoConsumer) component).getPersistenceInfo();
            if (persistenceInfo != null)
                UserSettings.storePersistenceInfo(displayId, persistenceInfo);
            else
                UserSettings.clearPersistenceInfo(displayId);
        }
    }

}
