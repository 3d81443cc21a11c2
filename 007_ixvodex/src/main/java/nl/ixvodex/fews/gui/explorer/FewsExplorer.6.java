/*
 * Builds the explorer's main window and moves its layout to and from a file. initGeneral creates
 * the filter, location, parameter and qualifier trees, the task run list, the map with its legend
 * and context menu, and the status bar, and it registers listeners on the data store's runs and
 * config. addDisplays then docks the panels, launches the start-up tasks the user is permitted to
 * run and marks one time series dialog as primary. applyLayout and storeLayout read and write a
 * layout file in the region directory, together with per-display persistence info keyed by display
 * title. environment must be set before initGeneral, and initGeneral must run before addDisplays,
 * because addDisplays docks mapPanel, which initGeneral creates.
 */
package nl.ixvodex.fews.gui.explorer;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfo;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.XmlPersistenceDelegatePlus;
import nl.ixvodex.fews.gui.plugin.timeseries.DataEditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.EditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.PlotsTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.MapBeanAndLegendSplitPane;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.FocusOrder;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;
import skt.swing.search.TreeFindAction;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();
    private FewsExplorerEnvironment environment;
    private ExplorerComplexType activeExplorerConfig = null;
    private ExplorerTaskDescriptors taskDescriptors = null;
    private Displays displays = null;
    private LayoutManager layoutManager = null;
    private JPanel dataViewerPanel;
    private JPanel contentPane;
    /**
     * The scroll panes exist from construction, so each tree builder can put its tree into a
     * viewport; locationScrollPane also feeds the tooltip position for the location tree.
     */
    private final JScrollPane filterScrollPane = new JScrollPane();
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private final JScrollPane taskRunScrollPane = new JScrollPane();
    private JPanel mapPanel;
    private LayerPanel layerPanel = null;
    private MapBeanAndLegendSplitPane mapAndLegend = null;
    /**
     * One tooltip instance is shared by the location, parameter and qualifier trees; its current
     * width decides where location tooltips are placed.
     */
    private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
    private final ExplorerLoggingPanel loggingPanel;
    /**
     * Created at field initialisation so that initBufferedMapBean and initGeneral can configure it
     * and wrap it in the map panel.
     */
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private JPopupMenuPlus mapContextMenu = null;
    private JList<ExplorerTaskRun> taskRunList = null;
    /**
     * Filled by initTaskRunListPopupMenu and attached to taskRunList there.
     */
    private final JPopupMenu taskRunPopupMenu = new JPopupMenu();
    private ExplorerPluginLauncher explorerPluginLauncher;
    private final FewsStatusBar statusBar = new FewsStatusBar();

    /**
     * Docks the logging panel at the bottom, the data viewer on the left and the map in the
     * document area. The map title falls back to the localized "Map" text when the config gives no
     * map panel name. It then launches start-up tasks and picks a primary time series dialog.
     */
    private void addDisplays() {
        displays.add(loggingPanel, DockLocation.BOTTOM, "Logs", Messages.getGlobal().getString("FewsExplorer.Logs"), null);
        displays.add(dataViewerPanel, DockLocation.LEFT, "Data Viewer", Messages.getGlobal().getString("FewsExplorer.DataViewer"), null);
        String mapName = TextUtils.defaultIfNull(activeExplorerConfig.getMapPanelName(), Messages.getGlobal().getString("FewsExplorer.Map"));
        displays.add(mapPanel, DockLocation.DOCUMENT, "Map", mapName, FewsIcons.WORLD);
        for (ExplorerTaskDescriptor descriptor : taskDescriptors.getExplorerTaskDescriptors()) {
            // A task is launched only when it is both marked load-on-startup and allowed by the
            // user's permissions; the finally block restores the cursor even if launch throws.
            if (descriptor.isLoadOnStartup() && Permissions.getInstance().hasPermission(descriptor.getPermission())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    explorerPluginLauncher.launch(descriptor);
                } finally {
                    setCursor(null);
                }
            }
        }
        // select one of the editor dialogs as main dialog
        TimeSeriesDialog plotsDialog = (TimeSeriesDialog) displays.getDisplay(PlotsTimeSeriesDialog.class.getSimpleName());
        // The order is plots, then editor, then data editor, and each return stops the search, so
        // at most one dialog is marked. For example, if plots and editor dialogs are both docked,
        // only the plots dialog becomes primary.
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
     * Loads the named layout from the region directory if the file exists, or else the platform
     * default bundled as a resource beside XmlPersistenceDelegatePlus. Load errors are only
     * logged, so the persistence info loop below runs in every case that does not exit.
     */
    private void applyLayout(String layoutName) {
        File file = new File(FewsInstance.getRegionDir(), layoutName);
        if (!file.exists()) { // use default layout
            final String defaultLayoutName;
            // Linux gets its own default layout; every other platform uses the Windows one.
            if (SystemUtils.IS_LINUX) {
                defaultLayoutName = "defaultlayoutLinux.xml";
            } else {
                defaultLayoutName = "defaultlayoutWindows.xml";
            }
            final URL resource = XmlPersistenceDelegatePlus.class.getResource(defaultLayoutName);
            // Without a bundled default there is no layout to fall back on, so the process exits
            // with status 1.
            if (resource == null) {
                log.error("Error: cannot get 'defaultLayout.xml' configuration from system resources: " + defaultLayoutName);
                System.exit(1);
            }
            // try-with-resources closes the stream; a read or close failure is logged as a warning
            // and persistence info is still loaded.
            try (final InputStream content = (InputStream) resource.getContent()) {
                layoutManager.applyLayout(content);
            } catch (IOException e) {
                log.warn("Error: cannot get 'defaultLayout.xml' configuration from system resources: " + e.getMessage());
            }
        } else {
            try {
                layoutManager.applyLayout(file);
            } catch (RuntimeException e) {
                log.warn("Error loading layout " + file.getName(), e);
            }
        }
        // set persistence info
        for (Component component : displays.getDisplays(null)) {
            if (component instanceof PersistenceInfoConsumer) {
                PersistenceInfoConsumer consumer = (PersistenceInfoConsumer) component;
                UserSettings.loadPersistenceInfo(displays.getTitle(component), consumer, environment.getRegionConfig());
            }
        }
    }

    /**
     * Replaces the named layout file with the current layout and then rewrites the per-display
     * persistence info. A failed delete is logged and the save is still attempted.
     */
    private void storeLayout(String layoutName) {
        File file = new File(FewsInstance.getRegionDir(), layoutName);
        try {
            FileUtils.deleteIfExists(file);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        try {
            layoutManager.saveLayout(file);
        } catch (RuntimeException e) {
            log.warn("Error saving layout " + file.getName(), e);
        }
        // persistence info
        if (taskDescriptors != null) {
            UserSettings.clearPersistenceInfoGraphics(taskDescriptors);
        }
        for (Component component : displays.getDisplays(null)) {
            if (component instanceof PersistenceInfoConsumer) {
                PersistenceInfoConsumer consumer = (PersistenceInfoConsumer) component;
                String title = displays.getTitle(component);
                PersistenceInfo persistenceInfo = consumer.getPersistenceInfo();
                // A display with nothing to persist has its stored entry cleared, so applyLayout
                // will not restore stale settings for that title.
                if (persistenceInfo != null) {
                    UserSettings.storePersistenceInfo(title, persistenceInfo);
                } else {
                    UserSettings.clearPersistenceInfo(title);
                }
            }
        }
    }

    /**
     * Sets up the frame and builds every panel, menu and listener. The order matters: trees and
     * the task run list must exist before the focus order is set, and taskRunList must exist
     * before its popup menu is attached.
     */
    private void initGeneral() {
        // This size applies when the user leaves the maximized state; the frame opens maximized.
        setSize(new Dimension(942, 776));
        setExtendedState(MAXIMIZED_BOTH);
        // Closing the window does nothing on its own, so shutdown has to be handled by a window
        // listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImages(FewsIcons.FEWS_ICONS);
        // F1 opens the help topic from anywhere in the focused window, not only from a focused
        // component.
        getRootPane().registerKeyboardAction(
                FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer"),
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // init panels
        filterTree = buildFilterDataViewerTree(filterScrollPane);
        filterTree.addSelectionListener(object -> filterTreeSelectionListener((JCheckBoxTree) object));
        locationTree = buildLocationDataViewerTree(locationScrollPane);
        locationTree.addSelectionListener(object -> locationTreeSelectionListener((JCheckBoxTree) object));
        locationTree.addMouseListener(new MouseClickedAdapter(object -> locationTreeMouseClickedListener((MouseEvent) object)));
        hyperlinkToolTip.setComponent(locationTree);
        parameterTree = buildParameterDataViewerTree(parameterScrollPane);
        parameterTree.addSelectionListener(object -> parameterTreeSelectionListener((JCheckBoxTree) object));
        qualifierTree = buildQualifierDataViewerTree(qualifierScrollPane);
        qualifierTree.addSelectionListener(object -> qualifierTreeSelectionListener((JCheckBoxTree) object));
        qualifierTree.addMouseListener(new MouseClickedAdapter(object -> qualifierTreeMouseClickedListener((MouseEvent) object)));
        taskRunList = new JList<>();
        // The custom renderer wraps the list's default renderer rather than replacing it.
        taskRunList.setCellRenderer(new TaskRunListCellRenderer(taskRunList.getCellRenderer()));
        taskRunList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
        taskRunList.addListSelectionListener(this::taskRunListSelectionListener);
        taskRunList.addMouseListener(new MouseClickedAdapter(object -> taskRunListMouseClickedListener((MouseEvent) object)));
        taskRunScrollPane.getViewport().add(taskRunList, null);
        // Registered for data tips, so cells too narrow for their text can show it in full on
        // hover.
        DataTipManager.get().register(taskRunList);
        initTaskRunListPopupMenu();
        initBufferedMapBean();
        mapPanel = new JPanel();
        mapPanel.setLayout(new BorderLayout());
        JScrollPane pane = new JScrollPane();
        pane.setFont(UIManager.getFont("TextArea.font"));
        pane.getViewport().add(bufferedMapBean, null);
        layerPanel = new LayerPanel(bufferedMapBean);
        mapAndLegend = new MapBeanAndLegendSplitPane(pane, layerPanel, false);
        mapPanel.add(mapAndLegend, BorderLayout.CENTER);
        // When the legend is shown, each resize re-applies the stored divider ratio, so the legend
        // keeps its share of the width; for example, a ratio of 0.8 keeps the map at 80 percent.
        mapAndLegend.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent event) {
                if (mapAndLegend.isLegendVisible()) {
                    mapAndLegend.setDividerLocation(mapAndLegend.getDividerLocationRatio());
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
        // The copy item puts the rendered map image on the clipboard; with global accelerators
        // enabled, its shortcut can be used without opening the menu.
        mapContextMenu = new JPopupMenuPlus();
        mapContextMenu.setInvoker(pane);
        mapContextMenu.setGlobalKeyboardAccelerators(true);
        mapContextMenu.add(Messages.getGlobal().getString("Map.CopyToClipboard"), event -> ClipboardUtils.copyImageToClipboard(bufferedMapBean));
        // A second click listener on the map bean, in addition to the one added in
        // initBufferedMapBean.
        bufferedMapBean.addMouseListener(new MouseClickedAdapter(object -> _lambda$initGeneral$18((MouseEvent) object)));
        // Tab moves through the filter, location, parameter and qualifier trees and then the task
        // run list, in that order.
        setFocusTraversalPolicy(new FocusOrder(new Component[]{filterTree, locationTree, parameterTree, qualifierTree, taskRunList}));
        // listeners
        final Runs runs = environment.getDataStore().getRuns();
        // The listeners are registered with this frame as owner, so time series, current run and
        // config cache events all reach the frame's handlers.
        runs.getTimeSeriesBlobs().addChangeListener(this, object -> timeSeriesChangeListener((TimeSeriesGroup[]) object));
        runs.getTimeSeriesBlobs().addNewTimeSeriesListeners(this, object -> timeSeriesAddedListener((TimeSeriesGroup[]) object));
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this, object -> dataStoreCurrentsChangeListener((ModuleRunDescriptor[]) object));

        final Config config = environment.getDataStore().getConfig();
        config.addOnCacheStartedListener(this, object -> configCacheStartedListener((ConfigFile) object));
        config.addOnCacheFinishedListener(this, object -> configCacheFinishedListener((ConfigFile) object));

        // status bar
        contentPane.add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * The filter tree never shows checkboxes; it only uses plain selection.
     */
    private static JCheckBoxTree buildFilterDataViewerTree(JScrollPane scrollPane) {
        final JCheckBoxTree tree = new JCheckBoxTree();
        tree.setCheckBoxesVisible(false);
        addDataViewerTreeSettings(tree, scrollPane);
        return tree;
    }

    private JCheckBoxTree buildLocationDataViewerTree(JScrollPane scrollPane) {
        JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
        // Returns null when the pointer is off a row or the row has no bounds. When a row is wider
        // than the visible viewport, the tooltip is placed at the row's bottom edge instead of its
        // top; for example, a 300-pixel row in a 250-pixel viewport gives y = row.y + row.height.
        tree.setToolTipLocationProvider(event -> {
            Point point = event.getPoint();
            int row = tree.getRowForLocation(point.x, point.y);
            if (row == -1) {
                return null;
            }
            Rectangle rowBounds = tree.getPathBounds(tree.getPathForRow(row));
            if (rowBounds == null) {
                return null;
            }
            int pointY;
            if (rowBounds.getWidth() > locationScrollPane.getViewportBorderBounds().getWidth()) {
                pointY = rowBounds.y + rowBounds.height;
            } else {
                pointY = rowBounds.y;
            }
            int pointX = calculateTooltipXPosition();
            return new Point(pointX, pointY);
        });
        tree.setToolTipProvider(() -> hyperlinkToolTip);
        // Every location tree row is expected to hold an ExplorerLocation, as the asserts state;
        // the text comes from its location and the time series info of its first parameter.
        tree.setToolTipTextProvider(event -> {
            final Point point = event.getPoint();
            final int row = tree.getRowForLocation(point.x, point.y);
            if (row == -1) {
                return null;
            }
            final TreePath path = tree.getPathForRow(row);
            assert path != null;
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            assert node != null;
            final ExplorerLocation explorerLocation = (ExplorerLocation) node.getUserObject();
            assert explorerLocation != null;
            return getLocationToolTipText(explorerLocation.getLocation(), explorerLocation.getFirstParameterTimeSeriesInfo());
        });
        // Non-null tooltip text registers the tree with Swing's ToolTipManager; the text actually
        // shown comes from the provider above.
        tree.setToolTipText("dummy");
        tree.setCheckBoxesVisible(UserSettings.getBoolean("CheckBoxSelection", "locationTree", false));
        addDataViewerTreeSettings(tree, scrollPane);
        return tree;
    }

    private JCheckBoxTree buildParameterDataViewerTree(JScrollPane scrollPane) {
        JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
        // Checkboxes default to visible when the region configures parameter nodes (anything other
        // than NONE); a stored user setting overrides that default.
        final boolean isVisible = UserSettings.getBoolean("CheckBoxSelection", "parameterTree", environment.getRegionConfig().getParameters().getNodes() != ParameterNodes.NONE);
        tree.setToolTipText("toolTip");
        tree.setToolTipProvider(() -> hyperlinkToolTip);

        tree.setToolTipTextProvider(event -> {
            final Point point = event.getPoint();
            final int row = tree.getRowForLocation(point.x, point.y);
            if (row == -1) {
                return null;
            }
            final TreePath path = tree.getPathForRow(row);
            assert path != null;
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            assert node != null;
            final Object userObject = node.getUserObject();
            // Group nodes get no tooltip; any other user object is cast to ExplorerParameter.
            if (userObject instanceof ExplorerParameterNode) {
                return null;
            }
            final ExplorerParameter explorerParameter = (ExplorerParameter) userObject;
            assert explorerParameter != null;
            return getParameterToolTipText(explorerParameter.getParameter());
        });
        tree.setCheckBoxesVisible(isVisible);
        addDataViewerTreeSettings(tree, scrollPane);
        return tree;
    }

    private JCheckBoxTree buildQualifierDataViewerTree(JScrollPane scrollPane) {
        JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
        tree.setToolTipText("toolTip");
        tree.setToolTipProvider(() -> hyperlinkToolTip);

        tree.setToolTipTextProvider(event -> {
            final Point point = event.getPoint();
            final int row = tree.getRowForLocation(point.x, point.y);
            if (row == -1) {
                return null;
            }
            final TreePath path = tree.getPathForRow(row);
            assert path != null;
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            assert node != null;
            final Object userObject = node.getUserObject();
            // Group nodes get no tooltip; any other user object is cast to ExplorerQualifier.
            if (userObject instanceof ExplorerQualifierNode) {
                return null;
            }
            final ExplorerQualifier explorerQualifier = (ExplorerQualifier) userObject;
            assert explorerQualifier != null;
            return getQualifierToolTipText(explorerQualifier.getQualifier());
        });
        // Checkboxes show if the user setting is true or the region configures qualifier nodes, so
        // a false setting cannot hide them when qualifier nodes are configured.
        tree.setCheckBoxesVisible(UserSettings.getBoolean("CheckBoxSelection", "qualifierTree", false) |
                (environment.getRegionConfig().getQualifiers().getNodes()) != QualifierNodes.NONE);
        addDataViewerTreeSettings(tree, scrollPane);
        return tree;
    }


    /**
     * Settings shared by all four data viewer trees: the tree goes into the scroll pane, the
     * invisible root keeps top-level nodes expandable, typing starts an incremental search, data
     * tips are enabled and the row height is initialised.
     */
    private static void addDataViewerTreeSettings(JTree tree, JScrollPane scrollPane) {
        scrollPane.getViewport().add(tree, null);
        tree.setExpandsSelectedPaths(true);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        DataTipManager.get().register(tree);
        JTreeUtils.initRowHeight(tree);
    }

    /**
     * The map bean does not take focus, so the focus order set in initGeneral is not interrupted;
     * mouse move, click and release events go to separate handlers.
     */
    private void initBufferedMapBean() {
        bufferedMapBean.setDoubleBuffered(false);
        bufferedMapBean.setAutoscrolls(true);
        bufferedMapBean.setOpaque(true);
        bufferedMapBean.addMouseMotionListener(new MouseMovedAdapter(object -> bufferedMapBeanMouseMovedListener((MouseEvent) object)));
        bufferedMapBean.addMouseListener(new MouseClickedAdapter(object -> bufferedMapBeanMouseClickedListener((MouseEvent) object)));
        bufferedMapBean.addMouseListener(new MouseReleasedAdapter(object -> bufferedMapBeanMouseReleasedListener((MouseEvent) object)));
        bufferedMapBean.setFocusable(false);
    }

    /**
     * "Remove selected" is listed above "remove all", with the mnemonics s and r; each action runs
     * through an ActionListenerDecorator.
     */
    private void initTaskRunListPopupMenu() {
        JMenuItem removeAllItem = new JMenuItem();
        removeAllItem.setText(Messages.getGlobal().getString("FewsExplorer.32"));
        removeAllItem.setMnemonic('r');
        removeAllItem.addActionListener(new ActionListenerDecorator(this::removeAllTaskRuns));
        JMenuItem removeSelectedItem = new JMenuItem();
        removeSelectedItem.setText(Messages.getGlobal().getString("FewsExplorer.RemoveSelected"));
        removeSelectedItem.setMnemonic('s');
        removeSelectedItem.addActionListener(new ActionListenerDecorator(this::removeSelectedTaskRuns));
        taskRunPopupMenu.add(removeSelectedItem);
        taskRunPopupMenu.add(removeAllItem);
        taskRunList.add(taskRunPopupMenu);
    }


    /**
     * By default the tooltip starts at the scroll pane's right edge. If the scroll pane begins in
     * the right half of the content pane, measured in root pane coordinates, x becomes negative so
     * the tooltip opens to the left.
     */
    private int calculateTooltipXPosition() {
        int x = locationScrollPane.getX() + locationScrollPane.getWidth();
        Point tooltipPosition = SwingUtilities.convertPoint(locationScrollPane, 0, 0, null);

        double explorerWidth = getContentPane().getWidth();
        if (tooltipPosition.getX() > explorerWidth / 2) {
            // A tooltip that has not been sized yet has width 0, so an estimate is used instead:
            // for a 200-pixel viewport, x = -300.
            if (hyperlinkToolTip.getWidth() > 0) {
                x = hyperlinkToolTip.getWidth() * -1;
            } else {
                x = (int) (locationScrollPane.getViewportBorderBounds().getWidth() * -1.5);
            }

        }
        return x;
    }
}
