/*
 * Keeps an explorer window's parameter, location and qualifier checkbox trees, its task run list,
 * its map layers and its status bar in step with the current selections. Each tree update narrows
 * selectedFiltersTimeSeriesInfos to the selected task runs, aggregates the result along its own
 * dimension using the other trees' selections, and stores it in the shared
 * aggregatedTimeSeriesInfos field. The "available" menu items then decide which nodes stay visible
 * before each visible node gets an icon. updateLocationIcons only marks the location tree for
 * reload through reloadLocationTree; the reload and icon resizing happen later in
 * updateLocationTree. Most methods assert they run on the Swing event thread.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.NorthArrowLayer;
import nl.ixvodex.geomap.ScaleBarLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

public class FewsExplorer extends JDisposableFrame implements
        FewsExplorerGuiEnvironment {
    /**
     * Blank base icon for parameter and qualifier nodes, which have no icon of their own, so the
     * row shows only the time series decorations.
     */
    private final ImageIcon invisibleIcon = FewsIcons.getIcon("invisible.gif");

    private FewsExplorerEnvironment environment;
    /**
     * While set, the status bar timer listener returns at once without adjusting the system time
     * or repainting the status bar.
     */
    private final AutoOff disableEvents = new AutoOff();
    private RegionConfig activeRegionConfig = null;

    /**
     * Both sizes start at 16x16 and feed the tree row heights and the icon widths used below.
     */
    private Dimension largestThresholdIconSize = new Dimension(16, 16);
    private Dimension largestLocationIconSize = new Dimension(16, 16);
    private ExplorerComplexType activeExplorerConfig = null;
    private boolean scheduledTaskSuspendsSoon = false;
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    private ExplorerOptions explorerOptions = new ExplorerOptions();
    /**
     * Volatile, so a new set of time series infos written by one thread is seen by the event
     * thread that reads it.
     */
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Starts true, so the first updateLocationTree loads the tree instead of only resizing icons
     * in place.
     */
    private boolean reloadLocationTree = true;
    /**
     * Set whenever location visibility changes here, so the locations within the map extent are
     * known to need recomputing.
     */
    private boolean locationsInMapExtentDirty = true;
    /**
     * When true, location icons come from the historical tick filter tool window at displayTime,
     * and getIconOptions returns 0.
     */
    private volatile boolean locationHistoryBarVisible = false;


    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;

    private JMenuItem locationCurrentlyAvailableMenuItem = null;
    private JMenuItem locationSomewhereAvailableMenuItem = null;
    private JMenuItem parameterCurrentlyAvailableMenuItem = null;
    private JMenuItem parameterSomewhereAvailableMenuItem = null;
    private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
    private JMenuItem qualifierSomewhereAvailableMenuItem = null;
    private JMenuItem locationConfigDiffModeMenuItem;

    private final FewsStatusBar statusBar = new FewsStatusBar(true);
    private boolean warningIconsVisible = true;

    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;
    private long displayTime;

    /**
     * Long.MIN_VALUE until a system time is set; configureStatusBar formats it into field "2".
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * With updateTree true the parameter tree is reloaded, otherwise icon sizes are refreshed in
     * place. When no filter is selected, no icons are computed and the method returns, at most
     * after reloading the tree.
     */
    private void updateParameterIcons(boolean updateTree) {
        assert EventQueue.isDispatchThread();

        if (filters.getSelectionIncludingSubFilters().isEmpty()) {
            if (updateTree) loadParameterTree();
            return;
        }

        TimeSeriesInfos subSetTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        // Only when task runs are selected is the series set cut down to those runs; with none
        // selected all filtered series count.
        if (taskRuns.getSelectedCount() > 0) {
            subSetTimeSeriesInfos = subSetTimeSeriesInfos.getSubSet(taskRuns.getSelection().getTaskRunDescriptors());
        }
        RegionQualifiers regionQualifiers = activeRegionConfig.getQualifiers();
        // The first argument comes from the qualifier layout, e.g. 2 groups and 4 qualifier sets
        // give -3 - 2 - 4 = -9. The second is the highest parameter index. The previous aggregate
        // is passed in as the last argument.
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(-3 - regionQualifiers.getGroups().size() - regionQualifiers.getQualifierSetCount(),
            activeRegionConfig.getParameters().size() - 1, regionQualifiers.getQualifierSetCount(), aggregatedTimeSeriesInfos);
        aggregatedTimeSeriesInfos.aggregateParameters(subSetTimeSeriesInfos, getLocationSelection(), qualifiers.getSelectionIncludingChildrenFromSelectedParents());

        // Tree icons never carry the threshold overlay, even when warning icons are on.
        int iconOptions = getIconOptions() & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;

        if (parameterCurrentlyAvailableMenuItem.isSelected() || parameterSomewhereAvailableMenuItem.isSelected()) {
            // The visible set is rebuilt from scratch: only checked nodes stay shown, so a
            // selection never disappears, and then nodes with data per the chosen options are
            // added with their parents.
            parameters.hideAll();
            parameters.forEach(node -> node.setVisible(node.isSelected()));

            int deepFreezeOptions = 0;
            // The two menu items add separate bits: "currently" adds 2 and "somewhere" adds
            // 0x10000, so with both chosen the options are 0x10002.
            if (parameterCurrentlyAvailableMenuItem.isSelected()) deepFreezeOptions |= 2;
            if (parameterSomewhereAvailableMenuItem.isSelected()) deepFreezeOptions |= 0x10000;
            parameters.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, deepFreezeOptions);
            // Visibility may have changed, so the tree has to be reloaded even if the caller did
            // not ask for it.
            updateTree = true;
        }

        if (updateTree) loadParameterTree();

        // In history bar mode the row has to fit the history overlay icon; otherwise it has to fit
        // the threshold and validation icons.
        Dimension historyBarIconSize = locationHistoryBarVisible ? FewsIcons.getLargestHistoryOverlayIconSize() : SwingUtils.join(largestThresholdIconSize, FewsIcons.getLargestValidationIconSize());
        int thresholdIconWidth = historyBarIconSize.width;
        // Two pixels of padding over the tallest of the default row and the icons, e.g. a default
        // of 16 and 20-pixel icons give a row height of 22.
        int rowHeight = MathUtils.max(JTreeUtils.getDefaultRowHeight(), largestThresholdIconSize.height, historyBarIconSize.height) + 2;
        parameterTree.setRowHeight(rowHeight);
        parameters.forEachWhere(ExplorerParameter::isVisible, node -> {
            TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(node.getParameter().getIndex());
            // A parameter without aggregated data is greyed out but keeps its icon slot, drawn
            // with the DISABLED option.
            boolean enabled = timeSeriesInfo != TimeSeriesInfo.NONE;
            node.setEnabled(enabled);
            int disabledOption = enabled ? 0 : FewsIcons.DISABLED;
            node.setIcon(FewsIcons.getTimeSeriesIcon(invisibleIcon, timeSeriesInfo, iconOptions | disabledOption,
                thresholdIconWidth, rowHeight));
        });
        // Sizes are updated in place only when the tree was not reloaded; a reload already lays
        // the rows out again.
        JTreeUtils.updateIconDimensions(parameterTree, !updateTree);
        parameters.forEachWhere(ExplorerParameter::isVisible, ExplorerParameter::clearIconSizeChanged);
    }

    /**
     * Builds the icon option bits shared by the trees and the map. History bar mode turns all of
     * them off. Threshold icons and the overlay depend on warningIconsVisible, and validation
     * icons show only when every selected filter allows them.
     */
    private int getIconOptions() {
        if (locationHistoryBarVisible)
            return 0;
        int iconOptions = FewsIcons.COMPLETELY_MISSING_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
        if (warningIconsVisible) iconOptions |= FewsIcons.THRESHOLDS_VISIBLE | FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
        if (filters.getSelectionIncludingSubFilters().isValidationIconsVisibleForAll())
            iconOptions |= FewsIcons.VALIDATION_VISIBLE;
        if (environment.isSomeSeriesCompletelyMissingIconVisible())
            iconOptions |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
        return iconOptions;
    }

    /**
     * Aggregates per location using the selected parameters and qualifiers, sets location
     * visibility according to the mode, and gives each visible location a tree icon and a map
     * icon. It never reloads the tree itself; it only sets reloadLocationTree and
     * locationsInMapExtentDirty.
     */
    private void updateLocationIcons() {
        assert EventQueue.isDispatchThread();

        Parameters selectedParameters = parameters.getSelection();
        Qualifiers selectedQualifiers = qualifiers.getSelectionIncludingChildrenFromSelectedParents();

        TimeSeriesInfos subSetTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            subSetTimeSeriesInfos = subSetTimeSeriesInfos.getSubSet(
                taskRuns.getSelection().getTaskRunDescriptors());
        }
        RegionQualifiers regionQualifiers = activeRegionConfig.getQualifiers();
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(
                -3 - regionQualifiers.getGroups().size() - regionQualifiers.getQualifierSetCount(),
                activeRegionConfig.getLocations().size() - 1, regionQualifiers.getQualifierSetCount(), aggregatedTimeSeriesInfos);
        aggregatedTimeSeriesInfos.aggregateLocations(subSetTimeSeriesInfos, selectedParameters, selectedQualifiers);

        if (locationHistoryBarVisible) {
            // In history bar mode without diff mode, visibility is left as it is and only the
            // icons change.
            if (locationConfigDiffModeMenuItem.isSelected()) {
                // only show the locations that changed at the display time
                long[] anyTimeLocations = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), null);
                historicalTimeNavigatorTickFilterToolWindow.getLocationsChangedAt(displayTime).addTo(Period.ANY_TIME, anyTimeLocations);
                locations.hideAll();
                locations.makeVisibleIncludingParents(anyTimeLocations);
                reloadLocationTree = true;
                locationsInMapExtentDirty = true;
            }
        } else if (locationCurrentlyAvailableMenuItem.isSelected() || locationSomewhereAvailableMenuItem.isSelected()) {
            // Every node is first shown only if it is checked, so checked locations stay visible
            // while the availability rules add the rest.
            locations.forEach(node -> node.setVisible(node.isSelected()));

            int deepFreezeOptions = 0;
            if (locationCurrentlyAvailableMenuItem.isSelected()) deepFreezeOptions |= 2;
            if (locationSomewhereAvailableMenuItem.isSelected()) deepFreezeOptions |= 0x10000;
            locations.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, deepFreezeOptions);
            reloadLocationTree = true;
            locationsInMapExtentDirty = true;
        }

        int iconOptions = getIconOptions();
        final Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();

        // Every location icon gets the same width, the widest of the threshold, validation and
        // location icons, so the rows line up.
        int commonIconWidth = MathUtils.max(largestThresholdIconSize.width, validationIconSize.width, largestLocationIconSize.width);
        // Unlike the parameter tree, no padding is added; the row is as tall as the default height
        // or the tallest icon, whichever is greater.
        int availableIconHeight = Math.max(JTreeUtils.getDefaultRowHeight(), MathUtils.max(largestThresholdIconSize.height, validationIconSize.height, largestLocationIconSize.height));
        locationTree.setRowHeight(availableIconHeight);

       locations.forEachWhere(ExplorerLocation::isVisible, node -> {
            updateLocationIcon(node, iconOptions, selectedParameters, commonIconWidth, availableIconHeight);
        });
    }

    /**
     * Reads reloadLocationTree before the load step, so icon dimensions are updated in place only
     * if no reload was pending.
     */
    private void updateLocationTree() {
        boolean updateIconSizes = !reloadLocationTree;
        loadLocationTreeWhenNeeded();
        JTreeUtils.updateIconDimensions(locationTree, updateIconSizes);
        locations.forEachWhere(ExplorerLocation::isVisible, ExplorerLocation::clearIconSizeChanged);
    }

    /**
     * Fills in one location's enabled state, map icon, importance level and tree icon. The map
     * icon is requested at size 0 x 0 and the tree icon at the given size.
     */
    private void updateLocationIcon(ExplorerLocation node, int iconOptions, Parameters selectedParameters, int targetWidth, int targetHeight) {
        if (locationHistoryBarVisible) {
            // In history mode a location is enabled when it is visible at displayTime, and it has
            // no per-parameter series info.
            node.setEnabled(node.getLocation().isVisible(displayTime));
            node.setMapIcon((BufferedImageIcon) historicalTimeNavigatorTickFilterToolWindow.getHistoryBarTimeSeriesIcon(node.getLocation(), 0, 0, displayTime));
            node.setIconImportanceLevel(historicalTimeNavigatorTickFilterToolWindow.getHistoryBarIconImportanceLevel(node.getLocation(), displayTime));
            node.setFirstParameterTimeSeriesInfo(TimeSeriesInfo.NONE);
            node.setIcon(historicalTimeNavigatorTickFilterToolWindow.getHistoryBarTimeSeriesIcon(node.getLocation(), targetWidth, targetHeight, displayTime));
        } else {
            TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(node.getLocation().getIndex());
            // The series info is kept on the node only when exactly one parameter is selected;
            // with several, no single series belongs to the location.
            node.setFirstParameterTimeSeriesInfo(selectedParameters.size() == 1 ? timeSeriesInfo : TimeSeriesInfo.NONE);
            boolean enabled = timeSeriesInfo != TimeSeriesInfo.NONE;
            node.setEnabled(enabled);
            int disabledOption = enabled ? 0 : FewsIcons.DISABLED;
            // The map icon keeps the threshold overlay if the options have it; the tree icon below
            // strips it.
            node.setMapIcon((BufferedImageIcon)FewsIcons.getTimeSeriesIcon(node.getLocation().getIcon(),
                timeSeriesInfo, iconOptions | disabledOption, 0, 0));
            node.setIconImportanceLevel(FewsIcons.getTimeSeriesIconImportanceLevel(timeSeriesInfo, iconOptions | disabledOption));
            node.setIcon(FewsIcons.getTimeSeriesIcon(node.getLocation().getIcon(),
                timeSeriesInfo, (iconOptions & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE) | disabledOption, targetWidth, targetHeight));
        }
    }

    /**
     * Same flow as updateParameterIcons, but aggregated per qualifier and also restricted by the
     * location and parameter selections.
     */
    private void updateQualifierIcons(boolean updateTree) {
        assert EventQueue.isDispatchThread();

        TimeSeriesInfos subSetTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            subSetTimeSeriesInfos = subSetTimeSeriesInfos.getSubSet(
                taskRuns.getSelection().getTaskRunDescriptors());
        }
        RegionQualifiers regionQualifiers = activeRegionConfig.getQualifiers();
        int qualifierSetCount = regionQualifiers.getQualifierSetCount();
        // The second argument is the highest qualifier index, so the aggregate covers every
        // qualifier in the region.
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(-3 - regionQualifiers.getGroups().size() - qualifierSetCount,
            regionQualifiers.size() - 1, qualifierSetCount, aggregatedTimeSeriesInfos);
        aggregatedTimeSeriesInfos.aggregateQualifiers(subSetTimeSeriesInfos, getLocationSelection(), parameters.getSelection(), activeRegionConfig.getQualifiers(), qualifierSetCount);

        if (qualifierCurrentlyAvailableMenuItem.isSelected() || qualifierSomewhereAvailableMenuItem.isSelected()) {
            qualifiers.forEach(node -> node.setVisible(node.isSelected()));

            int deepFreezeOptions = 0;
            if (qualifierCurrentlyAvailableMenuItem.isSelected()) deepFreezeOptions |= 2;
            if (qualifierSomewhereAvailableMenuItem.isSelected()) deepFreezeOptions |= 0x10000;
            qualifiers.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, deepFreezeOptions);
            // Nodes that are only child are hidden after the availability pass, so they do not add
            // an extra tree level.
            qualifiers.hideSingleChildNodes();
            updateTree = true;
        }

        if (updateTree)
            loadQualifierTree();

        // Checked after the tree reload, so an empty tree is still loaded but no icons are built
        // for it.
        if (qualifiers.getVisibleQualifierCount() == 0)
            return;

        int iconOptions = getIconOptions()  & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
        Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();
        int thresholdIconWidth = Math.max(largestThresholdIconSize.width,
            validationIconSize.width);
        // The row must also fit the statistics icon from the time series dialog's icon set.
        int rowHeight = MathUtils.max(JTreeUtils.getDefaultRowHeight(),
            largestThresholdIconSize.height, validationIconSize.height,
            IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif").getIconHeight());

        qualifierTree.setRowHeight(rowHeight);
        qualifiers.forEachWhere(ExplorerQualifier::isVisible, node -> {
            TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(node.getQualifier().getIndex());
            boolean enabled = timeSeriesInfo != TimeSeriesInfo.NONE;
            node.setEnabled(enabled);
            int disabledOption = enabled ? 0 : FewsIcons.DISABLED;
            node.setIcon(FewsIcons.getTimeSeriesIcon(invisibleIcon, timeSeriesInfo, iconOptions | disabledOption,
                thresholdIconWidth, rowHeight));
        });
        JTreeUtils.updateIconDimensions(qualifierTree, !updateTree);
        qualifiers.forEachWhere(ExplorerQualifier::isVisible, ExplorerQualifier::clearIconSizeChanged);
    }

    /**
     * Each task run icon depends on its descriptor and on how many current module runs it has in
     * the data store.
     */
    private void updateTaskRunIcons() {
        ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        for (ExplorerTaskRun taskRun : taskRuns) {
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            taskRun.setIcon(FewsIcons.getForecastIcon(taskRunDescriptor,
                moduleRunDescriptors.getCurrentModuleRuns(taskRunDescriptor).size()));
        }
    }

    /**
     * Rebuilds the status bar from scratch; the fields are removed first, so repeated calls do not
     * pile up fields. activeExplorerConfig must already be set, since field "8" reads from it.
     */
    private void configureStatusBar() {
        assert EventQueue.isDispatchThread();

        statusBar.removeFields();

        if (explorerOptions.isUserName()) {
            String displayName = SystemUtils.getUserDisplayName();
            // The user group is added in brackets only when a group exists and the group option is
            // on.
            if (environment.getFirstUserGroupName() == null || !explorerOptions.isUserGroup()) {
                statusBar.addField(displayName, "1");
            } else {
                statusBar.addField(displayName + " (" + environment.getFirstUserGroupName() + ")", "1");
            }
        }

        // With automatic system time adjustment and at most one selectable time zone the time
        // field is shown only; in every other case clicking it runs the system time listener.
        if (environment.isAdjustSystemTimeAutomatically() && environment.getSelectableTimeZones().length <= 1) {
            statusBar.addField(Messages.get("FewsExplorer.34") + " " + environment.getStatusBarSystemTimeDateFormat().format(systemTime), "2");
        } else {
            statusBar.addField(Messages.get("FewsExplorer.34") + " " + environment.getStatusBarSystemTimeDateFormat().format(systemTime), "2",
                new MouseClickedAdapter(event -> currentSystemTimeStatusBarMouseClickedListener((MouseEvent) event)));
        }

        if (environment.isAllowSystemTimePausing()) {
            // The pause toggle sits on field "2"; its icon state and tooltip follow whether
            // adjustment is currently paused.
            statusBar.setToggleButtonActionListener(this::pauseSystemTimeActionListener,
                IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "pause.gif"),
                IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.gif"),
                environment.isSystemTimePaused(), "2");
            statusBar.setButtonToolTip(environment.isSystemTimePaused() ? Messages.get("FewsExplorer.StartAdjustingT0")
                : Messages.get("FewsExplorer.PauseAdjustingT0"), "2");
        }

        if (explorerOptions.isTimeGMT()) {
            statusBar.addField(environment.getStatusBarGmtDateFormat().format(VirtualTime.currentTimeMillis()), "3");
        }

        if (explorerOptions.isTimeCurrent()) {
            statusBar.addField(environment.getStatusBarLocalDateFormat().format(VirtualTime.currentTimeMillis()), "4");
        }

        if (explorerOptions.isTimeLastRefresh() && environment.getSynchronizer() != null) {
            long lastUpdated = environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
            // Long.MIN_VALUE marks that there is no successful synchronization start time, and
            // gets its own message instead of a formatted time.
            if (lastUpdated == Long.MIN_VALUE) {
                statusBar.addField(Messages.get("FewsExplorer.36"), "5");
            } else {
                statusBar.addField(Messages.get("FewsExplorer.35") + environment.getStatusBarSystemTimeDateFormat().format(lastUpdated), "5");
            }
        }

        // An archive field with its own background color appears only when an archive is
        // configured.
        if(environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
            statusBar.addField(getArchiveName(), "archive");
            statusBar.setBackground(PredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor(), "archive");
        }

        if (environment.loadSnapshotAllowed()) {
            statusBar.addField(Messages.get("FewsExplorer.StatusBarSnapshotFieldName"), "snapshot");
            statusBar.setBackground(PredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");
        }

        if (explorerOptions.isStatusOfSystem()) {
            // A null mcId is replaced by an empty string before the state text is built.
            statusBar.addField(environment.determineStatusBarState().
                getText(TextUtils.defaultIfNull(environment.getSession().getMcId(), "")), "6");
        }

        if (explorerOptions.isMouseCoordinates()) {
            statusBar.addField(25, "7");
        }

        // Fields "8" and "9" are always present, 6 wide; field "9" gets its warning icon only when
        // a scheduled task suspends soon.
        statusBar.addField(6, "8");
        statusBar.setIcon(FewsGuiUtil.getAcknowledgementIcon(environment.getUnacknLogLevel(),
            environment.getUnacknManualLogLevel(), activeExplorerConfig.getShowIconForUnacknowledgedWarnings()), "8");

        statusBar.addField(6, "9");
        if (scheduledTaskSuspendsSoon) {
            statusBar.setIcon(FewsGuiUtil.getEndScheduledTaskWarningIcon(), "9");
        }

        if (explorerOptions.isDownloadSpeed()) {
            statusBar.addField(15, "download");
        }

        if (explorerOptions.isMemoryUsage()) {
            // Clicking the memory field runs the garbage collect listener.
            statusBar.addField(7, "memory",
                new MouseClickedAdapter(event -> garbageCollectMouseClickedListener((MouseEvent) event)));
        }

        statusBar.setFocusable(false);
    }

    private void applyExplorerOptionsToLayers() {
        // May run off the event thread only while the frame is not yet visible.
        assert !isVisible() || EventQueue.isDispatchThread();
        ((ScaleBarLayer)bufferedMapBean.getLayer(ScaleBarLayer.class)).
            setVisible(explorerOptions.isScaleBar());
        ((NorthArrowLayer)bufferedMapBean.getLayer(NorthArrowLayer.class)).
            setVisible(explorerOptions.isNorthArrow());
        bufferedMapBean.setLabelsVisible(explorerOptions.isMapLabels());
    }

    /**
     * Timer callback for the status bar. It does nothing while events are disabled or the frame is
     * not showing. It adjusts the system time only when automatic adjustment is on, not paused,
     * and no repair and defragmentation is running, then refreshes the status bar.
     */
    private void updateStatusBarTimerActionListener(ActionEvent e) {
        if (disableEvents.isSet()) return;
        if (!isShowing()) return;

        if (environment.isAdjustSystemTimeAutomatically() && !environment.isSystemTimePaused() && !environment.isRepairAndDefragRunning()) {
             autoAdjustSystemTime();
        }
        updateStatusBar();
    }
}
