/*
 * Builds and runs the main explorer window: a data viewer made of filter, location, parameter and
 * qualifier check-box trees plus a task-run list, a map panel with a legend and toolbar, and a log
 * panel, all hosted as docked displays. initGeneral creates the components and wires their
 * listeners to the data store, and initDocking then needs mapPanel and contentPane to exist so it
 * can add the map toolbar and the display manager to them. Window layouts are read from the first
 * source found and applied together with the per-display persistence info. storeLayout writes both
 * back so the next start restores them.
 */
package nl.ixvodex.fews.gui.explorer;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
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
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.MapBeanAndLegendSplitPane;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.FocusOrder;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.MultiSplitLayout;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTopToolBar;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    private FewsExplorerEnvironment environment;
    /**
     * While true, setExtendedState and setBounds ignore calls, so the frame keeps its current size
     * and position.
     */
    private boolean reintializing = false;
    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    private ExplorerTaskDescriptors taskDescriptors;
    private Displays displays;
    private LayoutManager layoutManager;
    private JPanel dataViewerPanel;
    private JPanel contentPane;
    /**
     * These scroll panes exist from construction and are handed to the tree builders in
     * initGeneral, so the trees are placed into fixed containers rather than new ones.
     */
    private final JScrollPane filterScrollPane = new JScrollPane();
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private final JScrollPane taskRunScrollPane = new JScrollPane();
    private JPanel mapPanel;
    private LayerPanel layerPanel = null;
    private MapBeanAndLegendSplitPane mapAndLegend = null;
    private MapBeanToolBar mapToolBar;
    private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();

    private final ExplorerLoggingPanel loggingPanel;

    /**
     * Map component shown in the map panel and wrapped by the legend split pane. initGeneral adds
     * its scroll pane, layer panel, copy-to-clipboard action and click handler.
     */
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private JPopupMenuPlus mapContextMenu = null;
    /**
     * Lists the task runs. Selection, clicks, incremental keyboard search and data tips are all
     * attached in initGeneral.
     */
    private JList<ExplorerTaskRun> taskRunList = null;

    private ExplorerPluginLauncher explorerPluginLauncher;

    //////////////////////////////////////////////////////////// Map panels ////////////////////////////////////////////////////////////

    private final class MapPanel extends JPanel implements MyDoggyTopToolBar {
        @Override
        public JComponent detachTopToolbar() {
            // Removes the toolbar from this panel and returns it, so the caller can place the same
            // instance elsewhere.
            remove(mapToolBar);
            return mapToolBar;
        }

        @Override
        public JComponent attachTopToolbar() {
            // Puts the toolbar back at the top of the panel, the same edge initDocking first
            // places it at.
            add(mapToolBar, BorderLayout.NORTH);
            return mapToolBar;
        }
    }

    /**
     * An explicit qualifier list size in the explorer config wins, and any value above zero shows
     * the tree. Without one, the tree is shown only if the region's filters have a
     * constraint-based filter with qualifiers. In that case activeRegionConfig must be set.
     */
    private boolean showQualifierTree() {
        ExplorerComplexType config = activeExplorerConfig;
        PanelSizesComplexType panelSizes = config == null ? null : config.getPanelSizes();
        if (panelSizes != null && panelSizes.hasQualifierListSize())
            return panelSizes.getQualifierListSize() > 0; // from explorerConfig
        else
            return activeRegionConfig.getFilters().containsAnyConstraintBasedFilterWithQualifiers(); // from filters
    }

    /**
     * The forecast pane is hidden only when the config gives a forecast list size of exactly 0. A
     * missing panel-sizes block or missing size keeps it visible. activeExplorerConfig must not be
     * null here.
     */
    boolean isForecastPaneAvailable() {
        PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
        return panelSizes == null || !panelSizes.hasForecastListSize() || panelSizes.getForecastListSize() != 0;
    }

    /**
     * Sets the relative heights of the data viewer panes as weights of a split layout. Hidden
     * qualifier or forecast panes are left out of the total, so the visible panes share the whole
     * height.
     */
    private void initDataToolWindowHeights(MultiSplitLayout.Leaf filterLeaf, MultiSplitLayout.Leaf locationLeaf, MultiSplitLayout.Leaf parameterLeaf,
                                           MultiSplitLayout.Leaf qualifierLeaf, MultiSplitLayout.Leaf forecastLeaf, boolean qualifierTree, boolean forecastPanel) {
        int filterListSize, locationListSize, parameterListSize, qualifierListSize, forecastListSize;
        PanelSizesComplexType panelSizes = activeExplorerConfig == null ? null : activeExplorerConfig.getPanelSizes();
        // A filter percentage of 0, or no stored value, means nothing was saved. Sizes then come
        // from the explorer config, with the defaults 10, 25, 20, 20 and 5 for any that are not
        // set.
        if (UserSettings.getInt("Explorer", "filterPanelPercentage", 0) == 0) {
            filterListSize = panelSizes != null && panelSizes.hasFilterListSize() ? panelSizes.getFilterListSize() : 10;
            locationListSize = panelSizes != null && panelSizes.hasLocationListSize() ? panelSizes.getLocationListSize() : 25;
            parameterListSize = panelSizes != null && panelSizes.hasParameterListSize() ? panelSizes.getParameterListSize() : 20;
            qualifierListSize = panelSizes != null && panelSizes.hasQualifierListSize() ? panelSizes.getQualifierListSize() : 20;
            forecastListSize = panelSizes != null && panelSizes.hasForecastListSize() ? panelSizes.getForecastListSize() : 5;
        } else { // percentages stored in the user settings
            // When percentages are stored, each one is read from user settings with a default of
            // 20 and a floor of 5. A stored 3 becomes 5.
            filterListSize = Math.max(5, UserSettings.getInt("Explorer", "filterPanelPercentage", 20));
            locationListSize = Math.max(5, UserSettings.getInt("Explorer", "locationPanelPercentage", 20));
            parameterListSize = Math.max(5, UserSettings.getInt("Explorer", "parameterPanelPercentage", 20));
            qualifierListSize = Math.max(5, UserSettings.getInt("Explorer", "qualifierPanelPercentage", 20));
            forecastListSize = Math.max(5, UserSettings.getInt("Explorer", "forecastPanelPercentage", 20));
        }
        // The extra 1 keeps the divisor above zero and makes the weights add up to slightly less
        // than 1. With the defaults and both optional panes, the total is 10+25+20+20+5+1=81 and
        // the filter weight is 10/81≈0.123. Without them, the total is 56 and the filter weight is
        // 10/56≈0.179.
        int total = filterListSize + locationListSize + parameterListSize + (qualifierTree ? qualifierListSize : 0)
                + (forecastPanel ? forecastListSize : 0) + 1;
        filterLeaf.setWeight(filterListSize / (double) total);
        locationLeaf.setWeight(locationListSize / (double) total);
        parameterLeaf.setWeight(parameterListSize / (double) total);
        if (qualifierTree)
            qualifierLeaf.setWeight(qualifierListSize / (double) total);
        if (forecastPanel)
            forecastLeaf.setWeight(forecastListSize / (double) total);
    }

    private void initDocking() {
        // The legend toggle reads mapAndLegend only when the button is pressed, so mapAndLegend
        // has to be built before any click, not before this line.
        mapToolBar = new MapBeanToolBar(environment.getMapBean(), e -> mapAndLegend.toggleLegend());
        mapToolBar.setIconResource(getClass(), "icons");

        mapPanel.add(mapToolBar, BorderLayout.PAGE_START);

        /* Create displays. */
        displays = new MyDoggyDisplays();
        contentPane.add(displays.getWindowManager(), BorderLayout.CENTER);
        // The layout manager saves and applies window layouts for the display manager created
        // above, so it has to be built after it.
        layoutManager = new XmlPersistenceDelegatePlus((MyDoggyToolWindowManager) displays.getWindowManager(), this);

        // Publishes the displays globally. openDashboards looks them up there to bring an already
        // running dashboard to the front.
        FewsInstance.setDockingDisplays(displays);
    }

    /**
     * Ignored while reintializing, and always ignored on WSL with X11. This also covers the
     * maximize request in initGeneral.
     */
    public void setExtendedState(int state) {
        if (reintializing)
            return;
        if (SystemUtils.isWsl() && SystemUtils.isX11())
            return;
        super.setExtendedState(state);
    }

    /**
     * Also ignored on WSL with X11.
     */
    public synchronized void setState(int state) {
        if (SystemUtils.isWsl() && SystemUtils.isX11())
            return;
        super.setState(state);
    }

    public void setBounds(Rectangle bounds) {
        if (reintializing)
            return;
        super.setBounds(bounds);
    }

    /**
     * Registers the three fixed displays: logs at the bottom, the data viewer on the left and the
     * map as the document. Then it launches startup tasks and picks the primary time-series
     * dialog. activeExplorerConfig and taskDescriptors must be set first.
     */
    private void addDisplays() {
        displays.add(loggingPanel, DockLocation.BOTTOM, "Logs", Messages.get("FewsExplorer.Logs"), FewsExplorerPluginRepository.getIcon("log-panel-white.png"));
        displays.add(dataViewerPanel, DockLocation.LEFT, "Data Viewer", Messages.get("FewsExplorer.DataViewer"), FewsExplorerPluginRepository.getIcon("data-viewer-white.png"));
        // The configured map panel name is used as its title, with the localized default when none
        // is set.
        String name = TextUtils.defaultIfNull(activeExplorerConfig.getMapPanelName(), Messages.get("FewsExplorer.Map"));

        displays.add(mapPanel, DockLocation.DOCUMENT, "Map", name, FewsExplorerPluginRepository.getIcon("map.png"));

        //check for tasks that need loading on startup
        for (ExplorerTaskDescriptor desc : taskDescriptors.getExplorerTaskDescriptors()) {
            // Only tasks marked load-on-startup whose permission the user holds are launched.
            if (desc.isLoadOnStartup() && Permissions.getInstance().hasPermission(desc.getPermission())) {
                // A wait cursor is shown during each launch, and the finally block restores the
                // default cursor even if the launch throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Launches unless the system is WSL with X11 and the task is the web browser
                // display. That one combination is only logged.
                if (!(SystemUtils.isWsl() && SystemUtils.isX11()) || !WebBrowserDisplay.class.getName().equals(desc.getClassName())) {
                    try {
                        explorerPluginLauncher.launch(desc);
                    } finally {
                        setCursor(null);
                    }
                } else {
                    log.info("Web browser plugin can not be loaded during startup when using WSL/X11. Start in manually from the Tools menu");
                }
            }
        }
        // Marks one open time-series dialog as primary, checked in the order plots, editor, data
        // editor. The first one found wins. If none of them is open, nothing is marked.
        TimeSeriesDialog dlg = (TimeSeriesDialog) displays.getDisplay(PlotsTimeSeriesDialog.class.getSimpleName());
        if (dlg != null) {
            dlg.markAsPrimaryDialog();
        } else {
            dlg = (EditorTimeSeriesDialog) displays.getDisplay(EditorTimeSeriesDialog.class.getSimpleName());
            if (dlg != null) {
                dlg.markAsPrimaryDialog();
            } else {
                dlg = (DataEditorTimeSeriesDialog) displays.getDisplay(DataEditorTimeSeriesDialog.class.getSimpleName());
                if (dlg != null) {
                    dlg.markAsPrimaryDialog();
                }
            }
        }
    }

    /**
     * Applies a layout read from stream. A failure is only logged, so the displays still get their
     * persistence info afterwards.
     */
    private void applyLayout(InputStream stream) {
        try {
            layoutManager.applyLayout(stream);
        } catch (Exception e) {
            log.error(e);
        }
        // now load the persistence info of the displays
        Component[] displays = this.displays.getDisplays(null);
        // Each display that consumes persistence info gets the settings stored under its title for
        // the current region. These are the same keys storeLayout writes.
        for (Component display : displays) {
            if (display instanceof PersistenceInfoConsumer) {
                PersistenceInfoConsumer consumer = (PersistenceInfoConsumer) display;
                String title = this.displays.getTitle(display);
                UserSettings.loadPersistenceInfo(title, consumer, environment.getRegionConfig());
            }
        }
    }

    private void closeOldRunningDashboards() {
        explorerPluginLauncher.removeAllDashboardPlugins();
    }

    /**
     * A subject counts as a dashboard when it contains "dashboard_" and has exactly one
     * underscore. For example, "dashboard_main" matches, while "dashboard_main_2" has two
     * underscores and does not.
     */
    private static boolean isDashboardSubject(String[] subjects, int i) {
        return subjects[i].contains("dashboard_") && subjects[i].codePoints().filter(ch -> ch == '_').count() == 1;
    }

    /**
     * Reopens saved dashboards in the order of their stored saveLayoutIndex.
     */
    private void openDashboards() {
        String[] subjects = UserSettings.getSubjects();
        Map<Integer, String> orderedDashboards = new HashMap<>();
        TreeMap<Integer, String> tree = new TreeMap<>();
        for (int i = 0; i < subjects.length; i++) {
            if (isDashboardSubject(subjects, i)) {
                // Integer.MIN_VALUE marks a missing index, and such dashboards are skipped. Two
                // subjects with the same index share one key, so the later one in the subject
                // array replaces the earlier.
                int saveLayoutIndex = UserSettings.getInt(subjects[i], "saveLayoutIndex", Integer.MIN_VALUE);
                if (saveLayoutIndex != Integer.MIN_VALUE) {
                    orderedDashboards.put(saveLayoutIndex, subjects[i]);
                }
            }
        }
        // The TreeMap sorts the collected indexes in ascending order. For example, indexes 2, 0
        // and 1 are opened in the order 0, 1, 2.
        tree.putAll(orderedDashboards);
        for (String subject : tree.values()) {
            String name = UserSettings.getString(subject, "name", null);
            IniFile iniFile = DashboardUtils.getDashboardIniFile(true);
            // The user-setting name is preferred over the name in the dashboard ini file. Whether
            // a user name existed is passed to the panel as name == null.
            String title = name != null ? name : iniFile.getString(subject, "name", null);
            // Looks for a running plugin that matches this dashboard's title, using the predicate.
            FewsExplorerPlugin existingPlugin = explorerPluginLauncher.getRunningPlugin(plugin ->
                    _lambda$openDashboards$19(title, (FewsExplorerPlugin) plugin));

            // An already running match is brought to the front, and the method returns at once
            // without opening further dashboards.
            if (existingPlugin != null) {
                FewsInstance.getDockingDisplays().showComponent((Component) existingPlugin);
                return;
            }
            DashboardPanel panel = new DashboardPanel(subject, title, name == null);
            FewsExplorerPlugin dashboard = panel;
            BufferedImageIcon icon = IconUtils.getIcon(DashboardPanel.class, "icons", "dashboard-menu.png");
            explorerPluginLauncher.launchFewsExplorerPlugin(dashboard,
                    null, ((DashboardPanel) dashboard).getTitle(), icon, false);
        }
    }

    /**
     * Returns the layout from the first source found: gzipped hex text in user settings, then
     * windowLayout.xml in the region directory, then a default config file of that name, then a
     * layout resource bundled for Linux or Windows. If none exists, the process exits.
     */
    private InputStream createActiveLayoutInputStream() throws IOException {
        String str = UserSettings.getString("WindowLayout", "XmlGzBinHex", null);
        // Decodes the hex text, unzips it and reads it in 1024-byte chunks into memory. This is
        // the form storeLayout saves, so a stored layout always takes priority over the file
        // sources.
        if (str != null)
            return new ChunkedByteArrayInputStream(IOUtils.readChunks(new GZIPInputStream(new ByteArrayInputStream(TextUtils.parseBinHex(str))), 1024));
        File file = new File(FewsInstance.getRegionDir(), "windowLayout.xml");
        if (file.exists())
            return FileUtils.newBufferedInputStream(file);
        ConfigFile configFile = environment.getDataStore().getConfig().getRootConfigFiles().getDefaults().get("windowLayout.xml");
        if (configFile != null)
            return configFile.createInputStream();
        String resourceNameSuffix = SystemUtils.IS_LINUX ? "Linux" : "Windows";
        String defaultLayout = "defaultlayout" + resourceNameSuffix + ".xml";
        InputStream stream = XmlPersistenceDelegatePlus.class.getResourceAsStream(defaultLayout);
        if (stream != null)
            return stream;
        log.error("Error: cannot get 'defaultLayout.xml' configuration from system resources: " + defaultLayout);
        System.exit(1);
        return stream;
    }

    /**
     * Saves the current layout and per-display persistence info.
     */
    private void storeLayout() {
        File configFile = new File(FewsInstance.getRegionDir(), "windowLayout.xml");
        try {
            // The old file is deleted first, so a failed save does not leave a stale layout to be
            // read back below. A failed delete is only logged.
            FileUtils.deleteIfExists(configFile);
        } catch (IOException e) {
            log.error(e);
        }
        try {
            layoutManager.saveLayout(configFile);
            // Reads the saved file back, gzips it and hex-encodes it into user settings. This is
            // the first source createActiveLayoutInputStream checks. Any failure here is logged as
            // a warning and does not stop the rest of the save.
            String xmlGzBinHex = TextUtils.toBinHex(Clasz.bytes.join(IOUtils.toGzipBytes(new byte[][]{FileUtils.readBytes(configFile)}, new ReusableGZipOutputStream()).getChunks()));
            UserSettings.setString("WindowLayout", "XmlGzBinHex", xmlGzBinHex);
        } catch (Exception e) {
            log.warn("Error saving layout {} {}", configFile.getName(), e);
        }
        // Clears the stored graphics persistence info for the task descriptors before each display
        // stores its own.
        if (taskDescriptors != null) {
            UserSettings.clearPersistenceInfoGraphics(taskDescriptors);
        }
        // Now store the persistence info of the displays
        Component[] displays = this.displays.getDisplays(null);
        for (Component display : displays) {
            if (display instanceof PersistenceInfoConsumer) {
                PersistenceInfoConsumer consumer = (PersistenceInfoConsumer) display;
                String title = this.displays.getTitle(display);
                PersistenceInfo info = consumer.getPersistenceInfo();
                // A display that returns null has its stored info cleared, so a stale entry is not
                // applied on the next start.
                if (info != null) {
                    UserSettings.storePersistenceInfo(title, info);
                } else {
                    UserSettings.clearPersistenceInfo(title);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////// GUI Initialisation /////////////////////////////////////////////////////////

    private void initGeneral() {

        // The frame is first sized to 90% of the screen and centered, which is the normal-state
        // size once maximizing ends. For example, a 1920x1080 screen gives 1728x972.
        Rectangle screenSize = getGraphicsConfiguration().getBounds();
        setSize(new Dimension((screenSize.width * 9) / 10, (screenSize.height * 9) / 10));
        WindowUtils.centerToScreen(this);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        // The frame is not hidden or disposed when the user closes it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImages(FewsIcons.getFewsIcons());

        // F1 anywhere in the window opens the help topic.
        getRootPane().registerKeyboardAction(FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        filterTree = buildFilterDataViewerTree(filterScrollPane);
        // Each tree gets its selection listener right after it is built. Location and qualifier
        // trees also handle mouse clicks.
        filterTree.addSelectionListener(t -> filterTreeSelectionListener((JCheckBoxTree) t));

        locationTree = buildLocationDataViewerTree(locationScrollPane);
        locationTree.addSelectionListener(t -> locationTreeSelectionListener((JCheckBoxTree) t));
        locationTree.addMouseListener(new MouseClickedAdapter(e -> locationTreeMouseClickedListener((MouseEvent) e)));
        // Hyperlink tooltips are shown for the location tree.
        hyperlinkToolTip.setComponent(locationTree);

        parameterTree = buildParameterDataViewerTree(parameterScrollPane);
        parameterTree.addSelectionListener(t -> parameterTreeSelectionListener((JCheckBoxTree) t));

        qualifierTree = buildQualifierDataViewerTree(qualifierScrollPane);
        qualifierTree.addSelectionListener(t -> qualifierTreeSelectionListener((JCheckBoxTree) t));
        qualifierTree.addMouseListener(new MouseClickedAdapter(e -> qualifierTreeMouseClickedListener((MouseEvent) e)));

        taskRunList = new JList<>();
        // Wraps the list's default renderer so task runs are drawn by the custom renderer on top
        // of it.
        taskRunList.setCellRenderer(new TaskRunListCellRenderer(taskRunList.getCellRenderer()));
        // Typing in the list searches its entries incrementally.
        taskRunList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        taskRunList.addListSelectionListener(FewsExplorer.this::taskRunListSelectionListener);
        taskRunList.addMouseListener(new MouseClickedAdapter(e -> taskRunListMouseClickedListener((MouseEvent) e)));
        taskRunScrollPane.getViewport().add(taskRunList, null);
        DataTipManager.get().register(taskRunList);
        initTaskRunListPopupMenu();

        // Must run before the layer panel below is built on bufferedMapBean.
        initBufferedMapBean();

        mapPanel = new MapPanel();
        mapPanel.setLayout(new BorderLayout());
        JScrollPane mapBeanScrollPane = new JScrollPane();
        mapBeanScrollPane.setFont(UIManager.getFont("TextArea.font"));
        mapBeanScrollPane.getViewport().add(bufferedMapBean, null);

        layerPanel = new LayerPanel(bufferedMapBean, environment);
        // Edited layer properties are saved to user settings as soon as they change.
        layerPanel.addLayerEditedListener(this, UserSettings::storeLayerProperties);
        layerPanel.addShapeHighlightedListener(this, b -> _lambda$initGeneral$20((Box) b));
        // The map and its layer panel go into a split pane that can show or hide the legend.
        mapAndLegend = new MapBeanAndLegendSplitPane(mapBeanScrollPane, layerPanel, false);

        // restore the location of the map splitter whenever MapBeanAndLegendSplitPane is resized
        mapAndLegend.addComponentListener(new ComponentListener() {
            // Re-applies the stored divider ratio after each resize so the legend keeps its share
            // of the width. This is skipped while the legend is hidden.
            public void componentResized(ComponentEvent ce) {
                if (mapAndLegend.isLegendVisible()) {
                    mapAndLegend.setDividerLocation(mapAndLegend.getDividerLocationRatio());
                }
            }

            public void componentMoved(ComponentEvent ce) { /* Nothing */ }

            public void componentShown(ComponentEvent ce) { /* Nothing */ }

            public void componentHidden(ComponentEvent ce) { /* Nothing */ }
        });


        mapPanel.add(mapAndLegend, BorderLayout.CENTER);

        mapContextMenu = new JPopupMenuPlus();
        // The context menu belongs to the map's scroll pane, and its accelerators work globally.
        // Its one entry copies the map image to the clipboard.
        mapContextMenu.setInvoker(mapBeanScrollPane);
        mapContextMenu.setGlobalKeyboardAccelerators(true);
        mapContextMenu.add(Messages.get("Map.CopyToClipboard"), e -> ClipboardUtils.copyImageToClipboard(bufferedMapBean));

        bufferedMapBean.addMouseListener(new MouseClickedAdapter(e -> mouseClickedHandler((MouseEvent) e)));

        // Tab moves focus through the four trees and then the task-run list, in that order.
        setFocusTraversalPolicy(new FocusOrder(new Component[]{filterTree, locationTree, parameterTree, qualifierTree, taskRunList}));

        // Data store events are routed to this explorer's handlers. These cover changes to
        // scheduled tasks, time-series blobs, current module runs and external forecast
        // visibility. Each registration passes this window as its first argument.
        Runs runs = environment.getDataStore().getRuns();
        runs.getTaskDescriptors().addScheduledTaskChangeListener(this, t -> _lambda$initGeneral$22((TaskDescriptors) t));
        runs.getTimeSeriesBlobs().addChangeListener(this, t -> timeSeriesChangeListener((TimeSeriesGroup[]) t));
        runs.getTimeSeriesBlobs().addNewTimeSeriesListeners(this, t -> timeSeriesAddedListener((TimeSeriesGroup[]) t));
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this, t ->
                dataStoreCurrentsChangeListener((ModuleRunDescriptor[]) t));
        runs.getExternalForecastVisibility().addChangeListener(this, t ->
                dataStoreExternalForecastVisibilityChangeListener((String[]) t));
        Config config = environment.getDataStore().getConfig();
        // Config caching start and finish events are also routed to this window's handlers.
        config.addOnCacheStartedListener(this, t -> configCacheStartedListener((ConfigFile) t));
        config.addOnCacheFinishedListener(this, t -> configCacheFinishedListener((ConfigFile) t));
    }

}
