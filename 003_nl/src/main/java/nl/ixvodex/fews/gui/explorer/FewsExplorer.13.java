/*
 * Runs part of the explorer frame: workflow view-permission checks, panel header titles and
 * split-pane sizes taken from the active explorer config, system-time and time-zone changes made
 * through a status-bar dialog, and a backup of the loaded time series infos in the data store
 * cache directory. These methods share the current system time, the time series infos and their
 * dirty flags, and the child windows, toolbars, timers and worker threads the frame owns. On
 * close, closeAndRemovePlugins saves user settings and may refuse to close when a plugin does.
 * dispose then calls disposeChildren, which releases everything only once, before the frame itself
 * is disposed.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelHeadersComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoReader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoWriter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Explorer frame that also acts as the FewsExplorerGuiEnvironment, so option changes come back to
 * it through setExplorerOptionsNew and explorerOptionsActivate.
 */
@SuppressWarnings("unchecked")
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    private FewsExplorerEnvironment environment;

    /**
     * Volatile guard so disposeChildren releases resources only once, whether it is reached
     * through dispose or called directly.
     */
    private volatile boolean childrenDisposed = false;
    private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;
    /**
     * While set, menu action listeners such as rollingBarrelMenuItemActionListener ignore their
     * events.
     */
    private final AutoOff disableEvents = new AutoOff();

    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * When true, a system time change does not mark timeSeriesInfos dirty, and the cache-file
     * backup is neither written nor expected to be read.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    private ExplorerOptions explorerOptions = new ExplorerOptions();

    /**
     * NONE means nothing is loaded yet; saveTimeSeriesInfosBackup skips that case and
     * loadTimeSeriesInfosBackup replaces the whole reference. It is volatile because worker
     * threads and the UI both use it.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;

    /**
     * Starts true; onSystemTimeChange sets it again on every time change unless the database
     * snapshot is used.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * Set on every system time change, whether or not the snapshot is used.
     */
    private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);
    /**
     * Set after a backup file has been read into timeSeriesInfos.
     */
    private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);

    private final Timer statusBarTimer;
    private final Timer updateIconsTimer;

    /**
     * While true, onSystemTimeChange stops before moving displayTime, and the location panel title
     * shows enabled parent and child counts.
     */
    private volatile boolean locationHistoryBarVisible = false;

    /**
     * When docking, initPanelSizes leaves the split panes as they are.
     */
    protected final boolean docking;

    private Displays displays = null;
    private JSplitPane rightSplitPane = null;
    private JSplitPane horizontalSplitPane = null;

    /**
     * Five list panels; updatePanelHeaderLabels titles their borders and
     * savePanelSizePercentagesToUserSettings stores their relative heights.
     */
    private final JScrollPane filterScrollPane = new JScrollPane();
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private final JScrollPane taskRunScrollPane = new JScrollPane();

    private LayerPanel layerPanel = null;
    private MapBeanToolBar mapToolBar;

    private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();

    private final ExplorerLoggingPanel loggingPanel;
    /**
     * Its zoom extent index is saved to user settings on close, and it is disposed in
     * disposeChildren.
     */
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private ExplorerDebugMenu debugMenu = null;

    private ExplorerPluginLauncher explorerPluginLauncher;

    private FewsToolBar toolBar = null;
    private FewsMenuBar menuBar;

    private DateTimeSelectDialog setCurrentTimeDialog = null;
    private SetTimesDialog filterPeriodDialog = null;
    private TimeNavigatorToolbar timeNavigatorToolbar = null;
    private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

    /**
     * Follows systemTime, except while the location history bar is visible.
     */
    private long displayTime;
    /**
     * Starts at Long.MIN_VALUE so that the first onSystemTimeChange normally sees a difference and
     * marks the infos dirty.
     */
    private volatile long systemTime = Long.MIN_VALUE;
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

    /**
     * Worker threads are created with the frame. disposeChildren interrupts the archive-status
     * thread and stops the other two within a shared 10 second timeout.
     */
    private final Thread updateSystemTimeToLastForecastTimeThread = ThreadUtils.newThread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread");
    private final Thread loadTimeSeriesInfosThread = ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");
    private final ExtendedThread loadArchiveConnectionStatusThread = ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable, "_FewsExplorer Update archive connection Thread");

    /**
     * Returns true only when a descriptor exists for the id and the user holds its view
     * permission. An unknown id gives false with no message; a missing permission gives false
     * after an error dialog and an info log.
     */
    private boolean userHasViewWorkflowPermission(final String workflowId) {
        boolean viewPermission = false;
        final WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor != null) {
            final String workflowPermissionKey = workflowDescriptor.getViewPermission();
            viewPermission = Permissions.getInstance().hasPermission(workflowPermissionKey);
            if (!viewPermission) {
                JOptionPane.showMessageDialog(this,
                        "You have insufficient privileges to view a forecast for workflow ID " + workflowId + ".",
                        "Explorer", JOptionPane.ERROR_MESSAGE);
                log.info("User does not have permission " + workflowPermissionKey + " for workflowId " + workflowId);
            }
        }
        return viewPermission;
    }

    /**
     * Ignored while events are disabled; otherwise the environment is asked to run the rolling
     * barrel.
     */
    private void rollingBarrelMenuItemActionListener(final ActionEvent e) {
        if(disableEvents.isSet())
            return;
        environment.runRollingBarrelSoon();
    }

    /**
     * Titles may be null when the config has no panel header labels. The 3 is passed through
     * unchanged to SwingUtils.setBorderTitle.
     */
    private void updatePanelHeaderLabels() {
        SwingUtils.setBorderTitle(filterScrollPane, getFilterPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(locationScrollPane, getLocationPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(parameterScrollPane, getParameterPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(qualifierScrollPane, getQualifierPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(taskRunScrollPane, getTaskRunPanelHeaderText(), 3);
    }

    /**
     * Returns null when no panel header labels are configured, as do the parameter, qualifier and
     * task run getters.
     */
    private String getFilterPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        if (panelHeaders == null)
            return null;
        return panelHeaders.getFilterPanelHeader();
    }

    private String getParameterPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        if (panelHeaders == null)
            return null;
        return panelHeaders.getParameterPanelHeader();
    }

    /**
     * Combines the configured header with the counts, for example header "Locations", bar visible,
     * 5 parents and 12 children enabled gives "Locations (5+12)". The header part is dropped if
     * not configured.
     */
    private String getLocationPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        final ArrayList<String> strings = new ArrayList<>(2);
        if (panelHeaders != null && panelHeaders.getLocationPanelHeader() != null)
            strings.add(panelHeaders.getLocationPanelHeader());
        if (locationHistoryBarVisible)
            strings.add("(" + locations.getParentEnabledCount() + "+" + locations.getChildEnabledCount() + ")");
        return TextUtils.join(strings, ' ', '\0');
    }

    private String getQualifierPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        if (panelHeaders == null)
            return null;
        return panelHeaders.getQualifierPanelHeader();
    }

    private String getTaskRunPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        if (panelHeaders == null)
            return null;
        return panelHeaders.getForecastPanelHeader();
    }

    /**
     * Config sizes are percentages turned into split fractions. For example, listsPanelSize 30
     * gives a divider and resize weight of 0.3. With no logging size the default 20 gives a right
     * ratio of 0.8, and a logged error forces 80, giving 0.2 so the logging panel takes most of
     * the height. Without a lists size, only a logged error changes the right pane, to 0.2.
     */
    private void initPanelSizes() {
        if(docking)
            return;

        LogEntriesTableLogAppender logAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        boolean errorLogged = logAppender != null && logAppender.isErrorLogged();
        PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
        if(panelSizes != null && panelSizes.hasListsPanelSize()) {
            horizontalSplitPane.setDividerLocation(panelSizes.getListsPanelSize() / 100.);
            horizontalSplitPane.setResizeWeight(panelSizes.getListsPanelSize() / 100.);
            // This local int shadows the class logger inside this block.
            int log = panelSizes.hasLoggingPanelSize() ? panelSizes.getLoggingPanelSize() : 20;
            if(errorLogged)
                log = 80;
            double ratio = 1. - log / 100.;
            rightSplitPane.setDividerLocation(ratio);
            rightSplitPane.setResizeWeight(ratio);
        } else if(errorLogged) {
            rightSplitPane.setDividerLocation(0.2);
            rightSplitPane.setResizeWeight(0.2);
        }
    }

    /**
     * The dialog is created on the first click and reused afterwards. Its time is reset to
     * systemTime only when it is not already showing, so a second click keeps unapplied edits. It
     * is moved up by its own height so it opens above the status bar label. Date selection is
     * disabled while the system time adjusts automatically.
     */
    private void currentSystemTimeStatusBarMouseClickedListener(final MouseEvent e) {
        final Component label = (Component) e.getSource();
        if(setCurrentTimeDialog == null) {
            setCurrentTimeDialog = new DateTimeSelectDialog(this,
                    environment.getSimpleEquidistantTimeStep(),
                    environment.getDateFormat(),
                    environment.getSelectableTimeZones(),
                    environment.getInitialTimeZone());
            setCurrentTimeDialog.setApplyListener(this::setTimesDialogApplyActionListener);
        }
        if(!setCurrentTimeDialog.isVisible())
            setCurrentTimeDialog.setTime(systemTime);
        final Point p = label.getLocationOnScreen();
        p.translate(0, -setCurrentTimeDialog.getHeight());
        setCurrentTimeDialog.setLocation(p);
        setCurrentTimeDialog.setDateTimeSelectionEnabled(!environment.isAdjustSystemTimeAutomatically());
        setCurrentTimeDialog.setVisible(true);
        setCurrentTimeDialog.repaint();
    }

    /**
     * Reads the environment's time; only an actual change updates the filter period dialog and the
     * dirty flags. The display time, label generator, scheduled-suspend check and UI update still
     * run on every call unless the location history bar is visible.
     */
    void onSystemTimeChange() {
        long systemTime = environment.getSystemTime();
        if (this.systemTime != systemTime) {
            this.systemTime = systemTime;
            if (filterPeriodDialog != null)
                filterPeriodDialog.updateDisplayTime(systemTime);
            if(!databaseTimeSeriesSnapshotUsed)
                timeSeriesInfosDirty.set(true);
            temporaryFilterTimeSeriesInfosDirty.set(true);
        }
        if (locationHistoryBarVisible)
            return;

        // Uses the local value just read, which equals the field after the check above.
        displayTime = systemTime;
        locationLabelGenerator.setDisplayTime(displayTime);
        detectScheduledTaskSuspendsSoon();
        updateUI();
    }

    /**
     * A time zone change is applied first. It sets the JVM default zone, stores it in user
     * settings, updates the shared date formats and the status bar pattern, drops plugins that
     * cannot follow a zone change and passes the zone to the rest. Then the system time is set
     * only if the chosen time differs from systemTime.
     */
    private void setTimesDialogApplyActionListener(ActionEvent e) {
        // The dialog is only meaningful when the time can be set by hand or there is more than one
        // zone to choose.
        assert !environment.isAdjustSystemTimeAutomatically() || environment.getSelectableTimeZones().length > 1;
        if (!TimeZone.getDefault().getID().equals(setCurrentTimeDialog.getTimeZone().getID())) {
            final TimeZone timeZone = setCurrentTimeDialog.getTimeZone();
            TimeZone.setDefault(timeZone);
            UserSettings.setString("FewsExplorer", "TimeZone", timeZone.getID());
            environment.getDateFormat().setTimeZone(timeZone);

            final String dateFormatWithTimeZone = getDateFormatWithTimeZone(timeZone);
            environment.getStatusBarSystemTimeDateFormat().applyPattern(dateFormatWithTimeZone);
            environment.getStatusBarSystemTimeDateFormat().setTimeZone(timeZone);

            explorerPluginLauncher.removePlugins(plugin -> !plugin.supportsTimeZoneChange());
            explorerPluginLauncher.forEachRunningPlugin(plugin -> plugin.setSelectedTimeZone(timeZone));
            updateStatusBar();
        }
        long time = setCurrentTimeDialog.getTime();
        if (systemTime == time)
            return;
        environment.setSystemTime(time);
    }

    /**
     * Keeps the pattern up to its last space and replaces the final token with the zone-specific
     * suffix. For example, "dd-MM-yyyy HH:mm z" becomes "dd-MM-yyyy HH:mm " plus the suffix for
     * the new zone. The pattern must contain a space.
     */
    private String getDateFormatWithTimeZone(final TimeZone timeZone) {
        String pattern = environment.getStatusBarSystemTimeDateFormat().toPattern();
        return pattern.substring(0, pattern.lastIndexOf(' ')) + " " + TimeZoneUtils.getTimeZonePatternAppend(timeZone);
    }

    /**
     * Children go first so threads, timers and child windows are released before the frame.
     */
    @Override
    public void dispose() {
        disposeChildren();
        super.dispose();
    }

    /**
     * Skipped when the snapshot is used or nothing has been loaded. Above 20 MiB (20 * 1024 * 1024
     * = 20971520 bytes) an existing file is deleted instead, so a stale backup cannot be read
     * later.
     */
    void saveTimeSeriesInfosBackup() {
        if(databaseTimeSeriesSnapshotUsed)
            return;
        if(timeSeriesInfos == TimeSeriesInfos.NONE)
            return;
        final File file = new File(environment.getDataStore().getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin");
        if(timeSeriesInfos.getMemorySize() > 20 * 1024L * 1024L) { // 20 Mbyte max
            ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(file));
            return;
        }

        // The transaction is committed only after the write completes; any failure is logged, not
        // thrown.
        try (Transaction transaction = new Transaction(); TimeSeriesInfoWriter writer = new TimeSeriesInfoWriter(FileUtils.newBufferedOutputStream(file, transaction))) {
            writer.write(timeSeriesInfos, environment.getDataStore().getRuns().getTimeSeriesBlobs(), activeRegionConfig.getModuleInstanceDescriptors());
            transaction.commit();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Returns with timeSeriesInfos unchanged when no backup file exists. The current infos are
     * read from the view, with statistics turned off (0) and restored to DEFAULT in the finally
     * block even if the read throws. They are then matched with the file contents. A
     * DataStoreException from readInfos propagates; errors while reading the file are only logged
     * at debug level.
     */
    private void loadTimeSeriesInfosBackup(final TimeSeriesView timeSeriesView, final Filters filters) throws DataStoreException {
        assert !databaseTimeSeriesSnapshotUsed;
        final File file = new File(environment.getDataStore().getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin");
        if(!file.exists())
            return;

        timeSeriesView.setCalculatedStatistics(0L);
        TimeSeriesInfos readTimeSeriesInfos;
        try {
            readTimeSeriesInfos = timeSeriesView.readInfos(filters);
        } finally {
            timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
        }
        final TimeSeriesInfo[] infos = TimeSeriesInfo.clasz.newArrayFrom(readTimeSeriesInfos);

        try (TimeSeriesInfoReader reader = new TimeSeriesInfoReader(FileUtils.newBufferedInputStream(file))) {
            this.timeSeriesInfos = reader.read(infos, activeRegionConfig.getThresholdWarningLevels(),  activeRegionConfig.getModuleInstanceDescriptors(), environment.getDataStore().getRuns());
            selectedFiltersTimeSeriesInfosDirty.set(true);
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
    }

    /**
     * User settings are stored first: the zoom extent index, the first selected filter id and the
     * summed qualifiers, each deleted when absent or empty. Returns false if a plugin refuses to
     * close, in which case the settings are already saved but the launcher and displays stay
     * alive. Returns true without plugin work when no launcher exists.
     */
    boolean closeAndRemovePlugins() {
        if(bufferedMapBean != null)
            UserSettings.setInt("FewsExplorer", "zoomExtendIndex", bufferedMapBean.getCurrentZoomExtendIndex());

        final Filter firstSelectedFilter = filters.getFirstSelected();
        if(firstSelectedFilter != null)
            UserSettings.setString("FewsExplorer", "selectedFilterId", firstSelectedFilter.getId());
        else
            UserSettings.deleteValue("FewsExplorer", "selectedFilterId");

        final String summedQualifierGroupsAsString = qualifiers.getSummedQualifierGroupsAsString();
        if(summedQualifierGroupsAsString.isEmpty())
            UserSettings.deleteValue("FewsExplorer", "summedQualifiers");
        else
            UserSettings.setString("FewsExplorer", "summedQualifiers", summedQualifierGroupsAsString);

        if(explorerPluginLauncher == null)
            return true;
        if(!explorerPluginLauncher.closePlugins())
            return false;
        ExceptionUtils.dispose(explorerPluginLauncher::dispose);

        if(displays != null)
            displays.dispose();
        return true;
    }

    /**
     * Stores integer percentages of the summed heights, truncated. For example, heights 100, 200,
     * 100, 50 and 50 sum to 500 and give 20, 40, 20, 10 and 10. A zero sum, as when nothing is
     * laid out, returns early to avoid dividing by zero.
     */
    private void savePanelSizePercentagesToUserSettings() {
        final int sumHeight = filterScrollPane.getHeight() + locationScrollPane.getHeight() + parameterScrollPane.getHeight() + qualifierScrollPane.getHeight() + taskRunScrollPane.getHeight();
        if (sumHeight == 0)
            return;

        UserSettings.setInt("Explorer", "filterPanelPercentage", filterScrollPane.getHeight() * 100 / sumHeight);
        UserSettings.setInt("Explorer", "locationPanelPercentage", locationScrollPane.getHeight() * 100 / sumHeight);
        UserSettings.setInt("Explorer", "parameterPanelPercentage", parameterScrollPane.getHeight() * 100 / sumHeight);
        UserSettings.setInt("Explorer", "qualifierPanelPercentage", qualifierScrollPane.getHeight() * 100 / sumHeight);
        UserSettings.setInt("Explorer", "forecastPanelPercentage", taskRunScrollPane.getHeight() * 100 / sumHeight);
    }

    /**
     * Deleting the keys makes the panels fall back to their defaults the next time they are sized.
     */
    private static void removePanelPercentagesFromUserSettings() {
        // reset to default
        UserSettings.deleteValue("Explorer", "filterPanelPercentage");
        UserSettings.deleteValue("Explorer", "locationPanelPercentage");
        UserSettings.deleteValue("Explorer", "parameterPanelPercentage");
        UserSettings.deleteValue("Explorer", "qualifierPanelPercentage");
        UserSettings.deleteValue("Explorer", "forecastPanelPercentage");
    }

    /**
     * Threads are handled first. The archive-status thread is only interrupted and marked
     * failed-to-stop, not waited on, while the other two share a 10 second timeout. Each component
     * is null-checked because it may never have been created. The frame also detaches itself from
     * data store listeners and the keyboard focus manager.
     */
    void disposeChildren() {
        if(childrenDisposed)
            return;
        childrenDisposed = true;

        loadArchiveConnectionStatusThread.interrupt();
        loadArchiveConnectionStatusThread.markFailedToStop();
        ThreadUtils.stop(Timeout.start(10000L), loadTimeSeriesInfosThread, updateSystemTimeToLastForecastTimeThread);

        if(setCurrentTimeDialog != null)
            setCurrentTimeDialog.dispose();

        if(filterPeriodDialog != null)
            filterPeriodDialog.dispose();
        if(mapToolBar != null)
            mapToolBar.dispose();
        if(layerPanel != null)
            layerPanel.dispose();
        if(historicalLocationsViewPeriodDialog != null)
            historicalLocationsViewPeriodDialog.dispose();
        if(bufferedMapBean != null)
            bufferedMapBean.dispose();
        if(statusBarTimer != null)
            statusBarTimer.stop();
        if(updateIconsTimer != null)
            updateIconsTimer.stop();

        if(taskRunCompletedPopupWindow != null)
            taskRunCompletedPopupWindow.dispose();

        if(setCurrentTimeDialog != null)
            setCurrentTimeDialog.dispose();
        if(toolBar != null)
            toolBar.dispose();

        if(menuBar != null)
            menuBar.dispose();
        if(debugMenu != null)
            debugMenu.dispose();

        if(environment != null)
            environment.getDataStore().removeListeners(this);

        if(timeNavigatorToolbar != null)
            timeNavigatorToolbar.dispose();
        if(historicalTimeNavigatorTickFilterToolWindow != null)
            historicalTimeNavigatorTickFilterToolWindow.dispose();

        if(loggingPanel != null)
            loggingPanel.dispose();

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
        hyperlinkToolTip.dispose();
    }

    @Override
    public void setExplorerOptionsNew() {
        FewsOptionsDialog dialog = new FewsOptionsDialog(
            this,
            environment.getSimpleEquidistantTimeStep(),
            environment.getDateFormat(),
            environment,
            this,
            explorerOptions,
            environment.getDataStore().getConfig().getSystemConfig().getColorSchemeIds());

        dialog.showDialog();
        explorerOptions = dialog.getOptions();
        explorerOptionsActivate();
    }

    @Override
    public void explorerOptionsActivate() {
        if(!environment.isAdjustSystemTimeAutomatically() && systemTime != explorerOptions.getCurrentSystemTime())
            environment.setSystemTime(explorerOptions.getCurrentSystemTime());
        configureStatusBar();
        applyExplorerOptionsToLayers();
    }

    /**
     * Without a debug menu only the name is shown; otherwise the menu decides how id, name and
     * description are combined.
     */
    String getIdNameDescription(final String id, final String name, final String description) {
        ExplorerDebugMenu debugMenu = this.debugMenu;
        if(debugMenu == null)
            return name;
        return debugMenu.getIdNameDescription(id, name, description);
    }
}
