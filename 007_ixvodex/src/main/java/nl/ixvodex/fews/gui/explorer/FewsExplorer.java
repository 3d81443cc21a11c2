/*
 * The main explorer window. It is a Swing frame holding check-box trees for filters, locations,
 * parameters and qualifiers, a map, task runs and a status bar. The tree listeners follow a shared
 * pattern. They return early while disableEvents is set, mark the map's shape locations dirty, and
 * recompute icons or UI. They then publish the selection through updateFewsExplorerSelection and
 * store it in the saved-selections combo box. Filter periods are edited in one reused
 * SetTimesDialog. Its Apply action writes overruling start and end times per filter index, zooms
 * open time series dialogs and sets timeSeriesInfosDirty. A global key dispatcher maps Alt+G and
 * Alt+S shortcuts to thumbnail and segment navigation.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.IndexToolTipGenerator;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.LineLayer;
import nl.ixvodex.libx.openmap.MapBeanAndLegendSplitPane;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment
{
private static final Logger log = LogManager.getLogger();

private boolean showLocationsOutsideVisibilityPeriod;
private static final String DEFAULT_LAYOUT_URL_WINDOWS = "defaultlayoutWindows.xml";
private static final String DEFAULT_LAYOUT_URL_LINUX = "defaultlayoutLinux.xml";

private FewsExplorerEnvironment environment;

private String implementationVersion = FewsGuiUtil.getImplementationVersion();

private volatile boolean childrenDisposed = false;

private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;

/**
 * Guard for programmatic changes: while it is set, every tree selection listener shown here
 * returns at once. Code can then change tree state without triggering map, icon or selection
 * updates.
 */
private final AutoOff disableEvents = new AutoOff();

private boolean reintializing = false;

private RegionConfig activeRegionConfig = null;
/**
 * Both icon sizes start at 16 by 16 pixels until larger icons are measured.
 */
private Dimension largestThresholdIconSize = new Dimension(16, 16);
private Dimension largestLocationIconSize = new Dimension(16, 16);
private ExplorerComplexType activeExplorerConfig = null;
private boolean databaseTimeSeriesSnapshotUsed = false;

private ExplorerTaskDescriptors taskDescriptors = null;

private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;

private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;

private ExplorerLocations locations = ExplorerLocations.NONE;

private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;

private ExplorerFilters filters = ExplorerFilters.NONE;
/**
 * These long arrays act as bit sets. Most start as empty arrays rather than null, so length checks
 * need no null test. selectedFiltersLocationsBitSets is the exception and starts null.
 */
private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
private long[][] selectedFiltersLocationsBitSets = null;
private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();
/**
 * -1 means no filter map extent index has been chosen yet.
 */
private int currentFilterMapExtentIndex = -1;

private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

private ExplorerOptions explorerOptions = new ExplorerOptions();

private EditableGeoPoint editableGeoPoint = null;
private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");

private RelativePeriod currentRelativeViewPeriod;

/**
 * Declared volatile because these references are also read by the background threads declared
 * below. A new reference assigned here is seen by them without locking.
 */
private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
/**
 * Starts true, so the time series infos count as stale before anything has been loaded. The
 * filter-period actions set it again after changing overruling times.
 */
private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
/**
 * Held in an AtomicReference so the whole concurrent map can be replaced in one atomic step while
 * other threads may still be adding entries.
 */
private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
private final AtomicReference<ConcurrentHashMap<String,String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String,String>>(new ConcurrentHashMap<String, String>());
private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);

private boolean initialUpdateFewsExplorerSelectionFired = false;

private final Timer statusBarTimer;
private final Timer updateIconsTimer;

private volatile boolean locationHistoryBarVisible = false;

protected final boolean docking;
private final boolean mapTooltipsVisible;

private Displays displays = null;
private LayoutManager layoutManager = null;

private JSplitPane rightSplitPane = null;
private JSplitPane horizontalSplitPane = null;

private JPanel dataViewerPanel;
private DataViewerToolBar dataViewerToolBar;

private List<JMenuItem> showDataViewerToolBarMenuItems = new ArrayList<JMenuItem>();

private JPanel contentPane;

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


BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

private JCheckBoxTree filterTree = null;

private JCheckBoxTree locationTree = null;

private JCheckBoxTree parameterTree = null;

private JCheckBoxTree qualifierTree = null;

private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;
private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
private JMenuItem locationTreeShowAllLocationsMenuItem = null;

private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;

private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;

private JPopupMenuPlus mapContextMenu = null;

private JMenuItem locationCurrentlyAvailableMenuItem = null;

private JMenuItem locationSomewhereAvailableMenuItem = null;

private JMenuItem parameterCurrentlyAvailableMenuItem = null;

private JMenuItem parameterSomewhereAvailableMenuItem = null;

private JMenuItem qualifierCurrentlyAvailableMenuItem = null;

private JMenuItem qualifierSomewhereAvailableMenuItem = null;

private JMenuItem locationConfigDiffModeMenuItem;

private JList<ExplorerTaskRun> taskRunList = null;

private final JPopupMenu taskRunPopupMenu = new JPopupMenu();

private ExplorerDebugMenu debugMenu = null;

private final DefaultListModel taskRunListModel = new DefaultListModel();

/**
 * Parameters start in their original order and qualifiers start sorted by name.
 */
private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;

private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

private ExplorerPluginLauncher explorerPluginLauncher;

private FewsToolBar toolBar = null;

private FewsMenuBar menuBar;

private final FewsStatusBar statusBar = new FewsStatusBar();

private long lastMemoryUsage = -1;

private double lastMemoryUsageFraction = 0;


private DateTimeSelectDialog setCurrentTimeDialog = null;

private SetTimesDialog filterPeriodDialog = null;

/**
 * Indexed by ExplorerFilter.getFilter().getIndex(). A null entry means that filter has no manual
 * start or end time. Each array must hold at least as many slots as there are filter indices.
 * Element writes are atomic and visible across threads.
 */
private AtomicReferenceArray<RelativeTime> overrulingFilterStartTimes;
private AtomicReferenceArray<RelativeTime> overrulingFilterEndTimes;


private PolygonLayer polygonLayer;
private LineLayer lineLayer;
private SymbolLayer symbolLayer;

private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();
private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();

private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

private volatile boolean loadingTimeSeriesInfos = false;
private volatile boolean initializing = true;

private JToggleButton showWarningIconsButton = null;
private boolean warningIconsVisible = true;

private JDropDownToggleButton labelDropDownToggleButton = null;

private JMenuItem valueLabelMenuItem = null;
private JMenuItem unitLabelMenuItem = null;
private JMenuItem locationLabelMenuItem = null;

private JToggleButton showTimeNavigatorToggleButton = null;
private TimeNavigatorToolbar timeNavigatorToolbar = null;

private JButton timeButton = null;

private JButton historyTimeNavigatorTickFilterButton = null;
private Period historicalLocationViewPeriod = null;

private JButton selectTimeZeroButton = null;
private JButton extendViewPeriodButton = null;

private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

private long displayTime;
/**
 * Long.MIN_VALUE marks that no system time has been received yet. The filter period dialog reads
 * this value as its display time.
 */
private volatile long systemTime = Long.MIN_VALUE;
private volatile String archiveName = null;
private volatile boolean archiveCatalogueIsRunning = false;
private volatile String archiveVersion = "none";
private long lastTimeErrorWasLogged = Long.MIN_VALUE;

/**
 * Each label generator starts with only the NAME attribute, so tree labels show names until other
 * attributes are configured.
 */
private final LabelGenerator filterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
private final LabelGenerator parameterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});

/**
 * Builds map tooltips for symbols. It returns null, meaning no tooltip, when map tooltips are off.
 * Otherwise it maps the symbol index to its key, resolves the key to a Location in the active
 * region config, then resolves that to an ExplorerLocation. The text comes from the location's
 * first parameter time series info. activeRegionConfig must already be set when a tooltip is
 * requested.
 */
private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator()
{
    public String getToolTip(int index)
    {
        if(!mapTooltipsVisible)
            return null;

        String key = symbolLayer.getKey(index);

        Location location = activeRegionConfig.getLocations().get(key);
        assert location != null;
        ExplorerLocation explorerLocation = locations.find(location);
        return getLocationToolTipText(location, explorerLocation.getFirstParameterTimeSeriesInfo());
    }
};

private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

/**
 * Creating these Thread objects does not start them. Each one runs the named method of this frame.
 */
private final Thread updateSystemTimeToLastForecastTimeThread = new Thread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread");

private final Thread loadTimeSeriesInfosThread = new Thread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");

private final Thread loadArchiveConnectionStatusThread = new Thread(this::updateArchiveConnectionStatus, "_FewsExplorer Update archive connection Thread");

/**
 * Applies to the whole keyboard focus system, not only this frame. Returning true stops further
 * dispatch of the event, and every matched shortcut also consumes it.
 */
@SuppressWarnings("RedundantIfStatement")
private final KeyEventDispatcher keyEventDispatcher = (e) ->
{
    //apply only to KEY_PRESSED events
    if(e.getID() != KeyEvent.KEY_PRESSED)
        return false;

    // The thumbnails display is looked up by its simple class name and may be null when it is not
    // open.
    final ThumbnailsDialog thumbnailsDialog =
        (ThumbnailsDialog)environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());

    //Alt + G
    if(e.getKeyCode() == KeyEvent.VK_G && e.isAltDown() && !e.isShiftDown())
    {
        // Alt+G is consumed even when no thumbnails dialog exists, so other listeners never
        // receive it.
        if(thumbnailsDialog != null)
            thumbnailsDialog.getModel().gotoNext();
        e.consume();
        return true;
    }
    //Shift + Alt + G
    else if(e.getKeyCode() == KeyEvent.VK_G && e.isAltDown() && e.isShiftDown())
    {
        if(thumbnailsDialog != null)
            thumbnailsDialog.getModel().gotoPrevious();
        e.consume();
        return true;
    }
    //Alt + S
    else if(e.getKeyCode() == KeyEvent.VK_S && e.isAltDown() && !e.isShiftDown())
    {
        // Unlike the G shortcuts, the segment shortcuts call the segment selection without a null
        // check.
        environment.getSegmentSelection().gotoNextSegment();
        e.consume();
        return true;
    }
    //Shift + Alt + S
    else if(e.getKeyCode() == KeyEvent.VK_S && e.isAltDown() && e.isShiftDown())
    {
        environment.getSegmentSelection().gotoPreviousSegment();
        e.consume();
        return true;
    }

    // Do not consume key events, so they are also handled by any other key listeners.
    // To consume an event, return true
    return false;
};

/**
 * Reacts to a user change in the filter tree. The glass pane shows a wait cursor and blocks input
 * while zoomToFilterExtent runs synchronously. The remaining updates are queued on the event
 * thread. The finally block removes the glass pane and cursor even if one of those updates throws,
 * so the frame cannot stay blocked.
 */
private void filterTreeSelectionListener(JCheckBoxTree source)
{
    assert source != null;

    //do not react to programmatical changes
    if (disableEvents.isSet())
        return;

    bufferedMapBean.markShapeLocationsDirty();

    getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    getGlassPane().setVisible(true);
    zoomToFilterExtent();

    //Update UI asynchronously after zooming.
    EventQueue.invokeLater(() ->  {
        try
        {
            updateUI();
            updateFewsExplorerSelection();
            updateSavedSelectionsComboBox();
        }
        finally
        {
            getGlassPane().setVisible(false);
            getGlassPane().setCursor(null);
        }
    });
}

/**
 * Keeps every "show data viewer toolbar" menu item in the same checked state as the one clicked.
 * When the toolbar is shown, the stored setting is deleted rather than written as true. Only the
 * hidden state is persisted.
 */
private void showDataViewerToolBarMenuItemListener(ActionEvent e)
{
    JMenuItem source = (JMenuItem)e.getSource();

    //show or hide the data viewer toolbar.
    dataViewerToolBar.setVisible(source.isSelected());
    for(JMenuItem menuItem : showDataViewerToolBarMenuItems)
        menuItem.setSelected(source.isSelected());

    if(source.isSelected())
        UserSettings.deleteValue("FewsExplorer", "showDataViewerToolBar");
    else
        UserSettings.setBoolean("FewsExplorer", "showDataViewerToolBar", false);
}

/**
 * Opens the period editor for the filter currently selected in the tree. It does nothing when no
 * tree node is selected. The dialog is created once and then reused. On each opening its owner,
 * display time, periods and apply listener are refreshed.
 */
private void filterPeriodMenuItemListener(ActionEvent e)
{
    TreePath filterPath = filterTree.getSelectionPath();
    if(filterPath == null)
        return;

    ExplorerFilter explorerFilter = (ExplorerFilter)((CheckBoxGroupTreeNode)filterPath.getLastPathComponent()).getUserObject();

    //create dialog if necessary.
    if(filterPeriodDialog == null)
    {
        filterPeriodDialog = new SetTimesDialog(this, environment.getDateFormat(),
                                                Messages.getGlobal().getString("FewsExplorer.AdjustFilterPeriod"));
        filterPeriodDialog.hideDisplayTimeFields();
        WindowUtils.centerToOwner(filterPeriodDialog);
    }

    //update the owner of the filter period dialog first.
    filterPeriodDialog.updateOwner(this);

    //now synchronise the dialog with the Selected user object
    filterPeriodDialog.updateDisplayTime(systemTime);

    //first set the 'new static relative period'
    RelativePeriod filterPeriod = explorerFilter.getFilter().getRelativePeriod();
    // A filter without a usable period gets a default of -3600000 to 0 ms, which is the hour
    // before the reference time.
    if(filterPeriod == RelativePeriod.NEVER || filterPeriod == null)
        filterPeriod = new RelativePeriod(-3600000, 0);
    // The configured period is loaded first, then replaced by the manual override if one exists.
    // This order lets the dialog show the override while keeping the configured period as its
    // base.
    filterPeriodDialog.updateRelativePeriod(filterPeriod);

    //second, override with manual relative period if present.
    RelativePeriod overrulingPeriod = explorerFilter.getOverrulingPeriod();
    if(overrulingPeriod != null)
        filterPeriodDialog.setManualRelativePeriod(overrulingPeriod);

    //make connection between dialog 'Apply' button and update of filter
    //selection.
    filterPeriodDialog.setApplyListener(e12 -> applyNewFilterPeriod());

    //show the dialog now all has been done.
    filterPeriodDialog.setVisible(true);
}

/**
 * Reset start and end times of all filters. This will undo manual
 * start and end times for all filters.
 */
private void resetAllFiltersPeriodsMenuItemListener(ActionEvent e)
{
    filters.apply(filter -> applyNewFilterPeriod(filter, null, null), true, true);
    JTreeUtils.valueForPathsChanged(filterTree, Predicate.ALL);
    filterTree.repaint();

    // Set the dirty flag.
    timeSeriesInfosDirty.set(true);
}

/**
 * Reads the dialog after Apply. Only a manual relative period produces start and end times.
 * Otherwise both stay null and the overrides are cleared. The times are stored in final copies
 * because the lambda below can capture only effectively final locals.
 */
private void applyNewFilterPeriod()
{
    RelativeTime startTime = null;
    RelativeTime endTime = null;
    if(filterPeriodDialog.isRelativePeriodManual())
    {
        startTime = toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeStartTime(),
                                   filterPeriodDialog.getStartTimeUnit());
        endTime = toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeEndTime(),
                                   filterPeriodDialog.getEndTimeUnit());
    }

    // Now apply the new filter period to the currently selected
    // filter and update the filter tree as well as any plot window.
    final RelativeTime newStartTime = startTime;
    final RelativeTime newEndTime = endTime;
    filters.apply(filter->applyNewFilterPeriod(filter, newStartTime, newEndTime), true, false);
    // The changed periods are drawn by the tree's node renderers, so every path is marked changed
    // and the tree is repainted.
    JTreeUtils.valueForPathsChanged(filterTree, Predicate.ALL);
    filterTree.repaint();

    // Set the dirty flag.
    timeSeriesInfosDirty.set(true);
}

/**
 * Expresses a millisecond offset as a whole count of the unit's minimum length. The offset is
 * rounded to a multiple of the unit, divided, and cast to int. For example, -7200000 ms with a
 * unit whose minimum is 3600000 ms gives a count of -2.
 */
private static RelativeTime toRelativeTime(long time, TimeUnit timeUnit)
{
    int reducedTime = (int)(DateUtils.roundTime(time, 0, timeUnit.getMinimumMillis()) / timeUnit.getMinimumMillis());
    return new RelativeTime(timeUnit, reducedTime, 1);
}

/**
 * Records the override both in the per-index arrays and on the filter object. When both times are
 * present, it also converts them to an absolute Period using the date format's calendar. If the
 * conversion yields null, nothing is zoomed.
 */
private void applyNewFilterPeriod(ExplorerFilter filter, RelativeTime startTime, RelativeTime endTime)
{
    int i = filter.getFilter().getIndex();
    overrulingFilterStartTimes.set(i, startTime);
    overrulingFilterEndTimes.set(i, endTime);

    filter.setOverrulingStartTime(startTime);
    filter.setOverrulingEndTime(endTime);

    if(startTime != null && endTime != null)
    {
        Period zoomToPeriod = toPeriod(startTime, endTime, environment.getDateFormat().getCalendar());
        if(zoomToPeriod == null)
            return;

        // Every open display that is a TimeSeriesDialog is zoomed to the new period and reloads
        // its series. All other displays are left unchanged.
        List<Component> childWindows = environment.getAllDisplays();
        for(int j = 0, childWindowsSize = childWindows.size(); j < childWindowsSize; j++)
        {
            Component childWindow = childWindows.get(j);
            if(childWindow instanceof TimeSeriesDialog)
            {
                TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)childWindow;
                timeSeriesDialog.setZoomedPeriod(zoomToPeriod);
                timeSeriesDialog.reloadTimeSeries();
            }
        }
    }


}

/**
 * Every click pans the map to the selection, including single clicks. Only double clicks run the
 * double-click tasks.
 */
private void locationTreeMouseClickedListener(MouseEvent e)
{
    assert e != null;

    panToSelection(0);
    if(e.getClickCount() != 2)
        return;

    //if rootnode handles are visible then exclude kliks on the handle
    if(locationTree.getShowsRootHandles() && e.getX() < 10)
        return;

    menuBar.runDoubleClickTasks();
}

/**
 * Responds to user changes in the location tree. Map shapes are marked dirty before the shared
 * location-only update runs.
 */
private void locationTreeSelectionListener(JCheckBoxTree source)
{
    assert source != null;

    //do not react on programmed changes
    if(disableEvents.isSet())
        return;

    bufferedMapBean.markShapeLocationsDirty();
    afterOnlyLocationSelectionChanged();
}

/**
 * Responds to user changes in the parameter tree. Icons and the map are recalculated on the
 * calling thread before the selection is published.
 */
private void parameterTreeSelectionListener(JCheckBoxTree source)
{
    assert source != null;

    //do not react on programmed changes
    if(disableEvents.isSet())
        return;

    //compute if the location selection is large
    //if so, the selection must provide feedback on its progress
    bufferedMapBean.markShapeLocationsDirty();
    int selectedLocationCount = getLocationSelection().size();
    // An empty location selection counts as large, as does any selection over 10. For example, 11
    // selected locations shows the wait cursor, while 10 does not.
    boolean largeSelection = selectedLocationCount == 0 || selectedLocationCount > 10;

    //when large selection execute it in a wait cursor
    if(largeSelection)
        parameterTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    //synchronously calculate all icons and update the map
    updateLocationIcons(false);
    // Location icons are updated before qualifier icons and the map icons, which run last.
    updateQualifierIcons(false);
    updateMapIcons();

    //update UI and send selection to all listeners
    updateFewsExplorerSelection();

    //in case of large selection, remove the wait cursor
    if(largeSelection)
        parameterTree.setCursor(null);

    //store the current selection in combo box
    updateSavedSelectionsComboBox();
}

}
