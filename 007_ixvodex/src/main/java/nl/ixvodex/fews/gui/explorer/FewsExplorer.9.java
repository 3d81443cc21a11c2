/*
 * Keeps the explorer frame's trees, status bar and map layers in step with the user's selections.
 * The parameter, location and qualifier updaters share one pattern. Each starts from the time
 * series of the selected filters, narrows them to the selected task runs when any are chosen, and
 * rebuilds the shared `aggregatedTimeSeriesInfos`, handing the previous instance to `create`. It
 * then aggregates against the other two trees' selections, optionally limits visibility to
 * available items, and repaints the icons. Most methods assert they run on the event dispatch
 * thread, and a timer listener refreshes the status bar.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
    private FewsExplorerEnvironment environment;
    /**
     * Timer ticks are ignored while this flag is set.
     */
    private final AutoOff disableEvents = new AutoOff();

    private RegionConfig activeRegionConfig = null;

    /**
     * Default sizes for the icon legend. The location updater combines them with the validation
     * icon size to get the tree's row height and icon width.
     */
    private Dimension largestThresholdIconSize = new Dimension(16, 16);
    private Dimension largestLocationIconSize = new Dimension(16, 16);

    private ExplorerComplexType activeExplorerConfig = null;

    /**
     * These start as shared `NONE` placeholders rather than null, so calls on them work before a
     * region is loaded.
     */
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;

    private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    private ExplorerOptions explorerOptions = new ExplorerOptions();

    /**
     * Volatile so that a value written on one thread is seen by the updaters that read it on the
     * event thread. It is the starting set that every icon update narrows.
     */
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

    /**
     * When true, `getIconOptions` returns 0, and the location tree may switch to showing locations
     * whose configuration changed.
     */
    private volatile boolean locationHistoryBarVisible = false;
    /**
     * When false, selection changes are not pushed to any docked display.
     */
    protected final boolean docking;

    private Displays displays = null;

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

    private final FewsStatusBar statusBar = new FewsStatusBar();

    private boolean warningIconsVisible = true;

    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

    private long displayTime;

    /**
     * Long.MIN_VALUE until a system time is set. It is formatted as-is into status bar field "2".
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * Collects the docked displays in the order document, right, left, top, bottom. The other
     * locations are appended to the list returned for the document location, so that list must be
     * modifiable. `displays` must be non-null here.
     */
    private List<Component> getAllDisplays() {
        List<Component> allDisplays = displays.getDisplays(DockLocation.DOCUMENT);
        allDisplays.addAll(displays.getDisplays(DockLocation.RIGHT));
        allDisplays.addAll(displays.getDisplays(DockLocation.LEFT));
        allDisplays.addAll(displays.getDisplays(DockLocation.TOP));
        allDisplays.addAll(displays.getDisplays(DockLocation.BOTTOM));
        return allDisplays;
    }

    /**
     * Builds the selection once and hands that same object to every display that accepts it.
     * Displays that do not implement the consumer interface are skipped.
     */
    private void updateFewsExplorerSelection() {
        if (!docking) return;
        assert EventQueue.isDispatchThread();
        FewsExplorerSelection fewsExplorerSelection = getSelection();
        for (Component display : getAllDisplays()) {
            if (!(display instanceof FewsExplorerSelectionConsumer)) continue;
            ((FewsExplorerSelectionConsumer) display).setFewsExplorerSelection(fewsExplorerSelection);
        }
    }

    /**
     * Recomputes parameter availability and icons. With no filter selected there is nothing to
     * aggregate, so it only reloads the tree when asked and returns without touching the icons.
     */
    private void updateParameterIcons(boolean reLoad) {
        assert EventQueue.isDispatchThread();
        if (filters.getSelectionIncludingSubFilters().isEmpty()) {
            if (reLoad) loadParameterTree();
            return;
        }
        TimeSeriesInfos filteredTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            filteredTimeSeriesInfos = filteredTimeSeriesInfos.getSubSet(taskRuns.getSelection().getTaskRunDescriptors());
        }

        RegionQualifiers qualifiers = activeRegionConfig.getQualifiers();
        // Example of the sizes passed: 2 qualifier groups, 4 qualifier sets and 10 parameters give
        // -3-2-4 = -9 as the first argument, 9 as the second and 4 as the third.
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(
                -3 - qualifiers.getGroups().size() - qualifiers.getQualifierSetCount(),
                activeRegionConfig.getParameters().size() - 1,
                qualifiers.getQualifierSetCount(),
                aggregatedTimeSeriesInfos);

        aggregatedTimeSeriesInfos.aggregateParameters(
                filteredTimeSeriesInfos,
                getLocationSelection(),
                this.qualifiers.getSelectionIncludingChildrenFromSelectedParents());

        // The parameter tree uses the same options as the location tree, but with the threshold
        // overlay bit cleared.
        int iconOptions = getIconOptions() & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;

        // For availability filtering, visibility is first reset to the current selection so that
        // checked parameters stay visible. Mask bit 2 marks "currently" and 0x10000 marks
        // "somewhere", so both options give 0x10002. The tree must be reloaded because visibility
        // changed.
        if (parameterCurrentlyAvailableMenuItem.isSelected() || parameterSomewhereAvailableMenuItem.isSelected()) {
            parameters.forEach(parameter -> parameter.setVisible(parameter.isSelected()));

            int optionMask = 0;
            if (parameterCurrentlyAvailableMenuItem.isSelected()) optionMask |= 2;
            if (parameterSomewhereAvailableMenuItem.isSelected()) optionMask |= 0x10000;

            parameters.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, optionMask);
            reLoad = true;
        }

        if (reLoad) loadParameterTree();

        Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();

        // Rows are sized to the tallest of the default row, threshold icon and validation icon.
        // For example 16, 16 and 20 give a row height of 20.
        final int thresholdLegendaWidth = Math.max(largestThresholdIconSize.width, validationIconSize.width);
        final int thresholdLegendaHeight = MathUtils.max(JTreeUtils.getDefaultRowHeight(), largestThresholdIconSize.height, validationIconSize.height);
        parameterTree.setRowHeight(thresholdLegendaHeight);

        Function getIcon = param -> _lambda$updateParameterIcons$28(
                iconOptions,
                thresholdLegendaWidth,
                thresholdLegendaHeight,
                (ExplorerParameter) param);
        // The second argument is true only when the tree was not reloaded in this call.
        JTreeUtils.updateIcons(parameterTree, !reLoad, getIcon);
    }

    /**
     * Builds the icon flag set. A visible history bar turns off every icon decoration. Otherwise
     * the missing-data and default-background flags are always set, thresholds and their overlay
     * are added when warning icons are on, and validation icons are added only when the whole
     * filter selection allows them.
     */
    private int getIconOptions() {
        if (locationHistoryBarVisible) return 0;

        int iconOption = FewsIcons.COMPLETELY_MISSING_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
        if (warningIconsVisible) iconOption |= FewsIcons.THRESHOLDS_VISIBLE | FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
        if (filters.getSelectionIncludingSubFilters().isValidationIconsVisibleForAll()) {
            iconOption |= FewsIcons.VALIDATION_VISIBLE;
        }
        if (environment.isSomeSeriesCompletelyMissingIconVisible()) {
            iconOption |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
        }
        return iconOption;
    }

    /**
     * Same flow as the parameter updater, but it aggregates per location against the parameter and
     * qualifier selections. These are captured in finals so the icon lambda uses the same values
     * as the aggregation.
     */
    private void updateLocationIcons(boolean reLoad) {
        assert EventQueue.isDispatchThread();
        final Parameters parameterSelection = parameters.getSelection();
        final Qualifiers qualifierSelection = this.qualifiers.getSelectionIncludingChildrenFromSelectedParents();

        TimeSeriesInfos filteredTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            filteredTimeSeriesInfos = filteredTimeSeriesInfos.getSubSet(taskRuns.getSelection().getTaskRunDescriptors());
        }

        RegionQualifiers qualifiers = activeRegionConfig.getQualifiers();
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(
                -3 - qualifiers.getGroups().size() - qualifiers.getQualifierSetCount(),
                activeRegionConfig.getLocations().size() - 1,
                qualifiers.getQualifierSetCount(),
                aggregatedTimeSeriesInfos);
        aggregatedTimeSeriesInfos.aggregateLocations(
                filteredTimeSeriesInfos,
                parameterSelection,
                qualifierSelection);

        int iconOptions = getIconOptions();
        // With the history bar visible, the availability menu items are ignored. Visibility
        // changes only in config-diff mode. If diff mode is off, the current visibility is kept.
        if (locationHistoryBarVisible) {
            if (locationConfigDiffModeMenuItem.isSelected()) {

                // One bit per configured location is set for each location changed at the current
                // display time. All locations are then hidden and only those, plus their parents,
                // are shown again.
                final long[] valueLocationsChanged = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), null);
                historicalTimeNavigatorTickFilterToolWindow.getLocationsChangedAt(displayTime)
                        .addTo(Period.ANY_TIME, valueLocationsChanged);

                locations.hideAll();
                locations.makeVisibleIncludingParents(valueLocationsChanged);
                reLoad = true;
            }
        } else if (locationCurrentlyAvailableMenuItem.isSelected() || locationSomewhereAvailableMenuItem.isSelected()) {
            // The visibility reset and mask bits match the parameter tree: 2 for currently,
            // 0x10000 for somewhere.
            locations.forEach(location -> location.setVisible(location.isSelected()));

            int optionMask = 0;
            if (locationCurrentlyAvailableMenuItem.isSelected()) optionMask |= 2;
            if (locationSomewhereAvailableMenuItem.isSelected()) optionMask |= 0x10000;

            locations.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, optionMask);
            reLoad = true;
        }

        if (reLoad) loadLocationTree();

        Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();
        // Unlike the other trees, the width and height here also take the largest location icon
        // into account, because location nodes draw their own icon next to the legend.
        final int thresholdLegendaWidth = MathUtils.max(largestThresholdIconSize.width, validationIconSize.width,
                largestLocationIconSize.width);
        final int thresholdLegendaHeight = Math.max(JTreeUtils.getDefaultRowHeight(),
                MathUtils.max(largestThresholdIconSize.height, validationIconSize.height, largestLocationIconSize.height));
        locationTree.setRowHeight(thresholdLegendaHeight);

        Function getIcon = node -> _lambda$updateLocationIcons$30(parameterSelection,
                iconOptions, thresholdLegendaWidth, thresholdLegendaHeight, (ExplorerLocation) node);
        JTreeUtils.updateIcons(locationTree, !reLoad, getIcon);
    }

    /**
     * Aggregates per qualifier against the location and parameter selections. The qualifier set
     * count is passed both to `create` and to the aggregation.
     */
    private void updateQualifierIcons(boolean reLoad) {
        assert EventQueue.isDispatchThread();
        TimeSeriesInfos filteredTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            filteredTimeSeriesInfos = filteredTimeSeriesInfos.getSubSet(taskRuns.getSelection().getTaskRunDescriptors());
        }

        RegionQualifiers qualifiers = activeRegionConfig.getQualifiers();
        int qualifierSetCount = qualifiers.getQualifierSetCount();
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(
                -3 - qualifiers.getGroups().size() - qualifierSetCount,
                qualifiers.size() - 1,
                qualifierSetCount,
                aggregatedTimeSeriesInfos);

        aggregatedTimeSeriesInfos.aggregateQualifiers(
                filteredTimeSeriesInfos,
                getLocationSelection(),
                parameters.getSelection(),
                activeRegionConfig.getQualifiers(),
                qualifierSetCount);

        // After availability filtering, nodes left with a single child are also hidden.
        if (qualifierCurrentlyAvailableMenuItem.isSelected() || qualifierSomewhereAvailableMenuItem.isSelected()) {
            this.qualifiers.forEach((Consumer<ExplorerQualifier>) qualifier -> qualifier.setVisible(qualifier.isSelected()));

            int optionMask = 0;
            if (qualifierCurrentlyAvailableMenuItem.isSelected()) optionMask |= 2;
            if (qualifierSomewhereAvailableMenuItem.isSelected()) optionMask |= 0x10000;

            this.qualifiers.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, optionMask);
            this.qualifiers.hideSingleChildNodes();
            reLoad = true;
        }
        if (reLoad) loadQualifierTree();

        // When no qualifier is visible, the tree may still be reloaded above, but the row height
        // and icons are left unchanged.
        if (this.qualifiers.getVisibleQualifierCount() == 0) return;

        int iconOptions = getIconOptions() & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
        Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();
        final int thresholdLegendaWidth = Math.max(largestThresholdIconSize.width, validationIconSize.width);
        // The row height must also fit the summation icon used on qualifier nodes.
        final int thresholdLegendaHeight = MathUtils.max(
                JTreeUtils.getDefaultRowHeight(),
                largestThresholdIconSize.height,
                validationIconSize.height,
                ExplorerQualifierNode.SUMMATION_ICON.getIconHeight());
        qualifierTree.setRowHeight(thresholdLegendaHeight);

        Function getIcon = value -> _lambda$updateQualifierIcons$32(
                iconOptions,
                thresholdLegendaWidth,
                thresholdLegendaHeight,
                (ExplorerQualifier) value);
        JTreeUtils.updateIcons(qualifierTree, !reLoad, getIcon);
    }

    /**
     * Sets each task run's forecast icon from its descriptor and from whether any child run of
     * that task run is current. Unlike the tree updaters, this method does not assert the event
     * thread.
     */
    private void updateTaskRunIcons() {
        ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        for (Iterator iterator = taskRuns.iterator(); iterator.hasNext();) {
            ExplorerTaskRun taskRun = (ExplorerTaskRun) iterator.next();
            TaskRunDescriptor runDescriptor = taskRun.getTaskRunDescriptor();
            taskRun.setIcon(FewsIcons.getForecastIcon(
                    runDescriptor,
                    moduleRunDescriptors.isAnyTaskRunChildCurrent(runDescriptor)));
        }
    }

    /**
     * Removes every field and rebuilds the status bar from the options. Each field is addressed by
     * a key: "1" to "8", "archive", "snapshot", "download" and "memory". Later calls such as
     * `setIcon` and `setBackground` find their field by that key, so keys must match those used
     * when adding.
     */
    private void configureStatusBar() {
        assert EventQueue.isDispatchThread();

        statusBar.removeFields();

        if (explorerOptions.isUserName()) {
            String user = SystemUtils.getUserDisplayName();
            // The group name is appended only when a group exists and the option asks for it.
            // Otherwise just the user's display name is shown.
            if (environment.getFirstUserGroupName() != null && explorerOptions.isUserGroup()) {
                statusBar.addField(user + " (" + environment.getFirstUserGroupName() + ")", "1");
            } else {
                statusBar.addField(user, "1");
            }
        }
        // The system time field reacts to clicks only when time is adjusted manually or more than
        // one time zone can be chosen.
        if (environment.isAdjustSystemTimeAutomatically() && environment.getSelectableTimeZones().length <= 1) {
            statusBar.addField(
                    Messages.getGlobal().getString("FewsExplorer.34") + environment.getStatusBarSystemTimeDateFormat().format(systemTime),
                    "2");
        } else {
            statusBar.addField(
                    Messages.getGlobal().getString("FewsExplorer.34") + environment.getStatusBarSystemTimeDateFormat().format(systemTime),
                    "2",
                    new MouseClickedAdapter(event -> currentSystemTimeStatusBarMouseClickedListener((MouseEvent) event)));
        }
        // The pause and play toggle is attached to the system time field "2". Its tooltip offers
        // the opposite of the current paused state.
        if (environment.isAllowSystemTimePausing()) {
            statusBar.setToggleButtonActionListener(this::pauseSystemTimeActionListener,
                    IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "pause.gif"),
                    IconUtils.getIcon(TimeNavigatorToolbar.class, "icons", "play.gif"),
                    environment.isSystemTimePaused(),
                    "2");
            statusBar.setButtonToolTip(environment.isSystemTimePaused() ?
                    Messages.getGlobal().getString("FewsExplorer.StartAdjustingT0") :
                    Messages.getGlobal().getString("FewsExplorer.PauseAdjustingT0"), "2");
        }
        // The GMT and local time fields show the virtual time read while the bar is being built.
        if (explorerOptions.isTimeGMT())       statusBar.addField(environment.getStatusBarGmtDateFormat().format(VirtualTime.currentTimeMillis()), "3");
        if (explorerOptions.isTimeCurrent())   statusBar.addField(environment.getStatusBarLocalDateFormat().format(VirtualTime.currentTimeMillis()), "4");
        // The last-refresh field is left out when there is no synchronizer. A start time of
        // Long.MIN_VALUE, meaning no successful synchronization yet, shows a separate message
        // instead of a date.
        if (explorerOptions.isTimeLastRefresh()) {
            if (environment.getSynchronizer() != null) {
                long refreshTime = environment.getSynchronizer().getLastSuccessfulSynchronizationStartTime();
                if (refreshTime == Long.MIN_VALUE) {
                    statusBar.addField(Messages.getGlobal().getString("FewsExplorer.36"), "5");
                } else {
                    statusBar.addField(
                            Messages.getGlobal().getString("FewsExplorer.35") + environment.getStatusBarSystemTimeDateFormat().format(refreshTime),
                            "5");
                }
            }
        }
        // Archive and snapshot fields get their own background colours so they stand out.
        if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
            statusBar.addField(getArchiveName(), "archive");
            statusBar.setBackground(PredefinedColor.STATUS_BAR_LOGGED_OFF.getColor(), "archive");
        }
        if (environment.loadSnapshotAllowed()) {
            statusBar.addField(Messages.getGlobal().getString("FewsExplorer.StatusBarSnapshotFieldName"), "snapshot");
            statusBar.setBackground(PredefinedColor.STATUS_BAR_SNAPSHOT.getColor(), "snapshot");
        }
        if (explorerOptions.isStatusOfSystem()) {
            statusBar.addField(
                    environment.determineStatusBarState().getText(TextUtils.defaultIfNull(environment.getSession().getMcId(), "")),
                    "6");
        }
        // These fields are created with a number instead of text, and their content is set
        // elsewhere.
        if (explorerOptions.isMouseCoordinates()) statusBar.addField(25, "7");

        // Field "8" is always present. It carries the acknowledgement icon, which needs
        // `activeExplorerConfig` to be non-null.
        statusBar.addField(6, "8");
        statusBar.setIcon(
                FewsGuiUtil.getAcknowledgementIcon(
                        environment.getUnacknLogLevel(),
                        environment.getUnacknManualLogLevel(),
                        activeExplorerConfig.getShowIconForUnacknowledgedWarnings()),
                "8");
        if (explorerOptions.isDownloadSpeed())
            statusBar.addField(15, "download");
        if (explorerOptions.isMemoryUsage())
            statusBar.addField(7, "memory",
                    new MouseClickedAdapter(event -> garbageCollectMouseClickedListener((MouseEvent) event)));
        statusBar.setFocusable(false);
    }

    /**
     * Calls before the frame is shown may come from any thread, but once visible only the event
     * thread may call this. The map must contain a scale bar layer and a north arrow layer.
     */
    private void applyExplorerOptionsToLayers() {
        assert !isVisible() || EventQueue.isDispatchThread();
        bufferedMapBean.getLayer(ScaleBarLayer.class).setVisible(explorerOptions.isScaleBar());
        bufferedMapBean.getLayer(NorthArrowLayer.class).setVisible(explorerOptions.isNorthArrow());
        bufferedMapBean.setLabelsVisible(explorerOptions.isMapLabels());
    }

    /**
     * Timer callback, skipped while events are disabled or the frame is not on screen. System time
     * is advanced only when automatic adjustment is on, not paused and no repair or
     * defragmentation is running. The status bar is updated on every tick that passes the first
     * two checks.
     */
    private void updateStatusBarTimerActionListener(ActionEvent e) {
        if (disableEvents.isSet()) return;
        if (!isShowing()) return;
        if (environment.isAdjustSystemTimeAutomatically() && !environment.isSystemTimePaused() && !environment.isRepairAndDefragRunning()) {
            autoAdjustSystemTime();
        }
        updateStatusBar();
    }

    /**
     * Only a double click on the memory field acts. It clears the cached shapes soft cache when a
     * factory exists, clears every cache known to `CacheUtils`, and then requests garbage
     * collection twice.
     */
    private static void garbageCollectMouseClickedListener(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
        if (cachedShapesResourceFactory != null) cachedShapesResourceFactory.clearSoftMemoryCache();

        CacheUtils.clearAll();
        System.gc();
        System.gc();
    }
}
