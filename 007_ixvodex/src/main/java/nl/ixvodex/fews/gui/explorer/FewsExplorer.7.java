/*
 * A Swing frame that lets the user browse time series by filter, location, parameter, qualifier
 * and task run, and keeps the status information behind those trees up to date. The init methods
 * build the explorer models from activeRegionConfig and activeExplorerConfig, so both must be set
 * before any of them runs. They also rebuild the filter and location context menus, whose choices
 * come from UserSettings. Task run changes mark timeSeriesInfosDirty, and a dedicated loader
 * thread rebuilds timeSeriesInfos incrementally or in full, using the per-filter relative periods
 * kept in the overruling arrays.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {

    private static final Logger log = LogManager.getLogger();

    /**
     * Read from the explorer config in initExplorerLocations. When true, the loader uses
     * Period.ANY_TIME for geometry and relations instead of only the display time.
     */
    private boolean showLocationsOutsideVisibilityPeriod;

    private FewsExplorerEnvironment environment;

    /**
     * While set, removeAllTaskRuns ignores its action event.
     */
    private final AutoOff disableEvents = new AutoOff();

    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * In snapshot mode the loader always does a full read with no statistics and wraps the result
     * in a stored status snapshot, and task run changes do not mark the infos dirty.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    /**
     * The NONE placeholders stay in place until the matching init method builds the model from the
     * active region config.
     */
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * One slot per filter index, allocated in initExplorerFilters; the inner arrays start as null.
     */
    private long[][] selectedFiltersLocationsBitSets = null;

    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    /**
     * Volatile because the loader thread replaces this reference while other threads read it.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Starts true, and is set to true again after every task run change unless snapshot mode is
     * active.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

    private volatile boolean locationHistoryBarVisible = false;

    private List<JMenuItem> showDataViewerToolBarMenuItems = new ArrayList<JMenuItem>();

    private JCheckBoxTree filterTree = null;

    private JCheckBoxTree locationTree = null;
    private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
    private JMenuItem locationTreeShowAllLocationsMenuItem = null;
    private JMenuItem locationCurrentlyAvailableMenuItem = null;
    private JMenuItem locationSomewhereAvailableMenuItem = null;
    private JMenuItem locationConfigDiffModeMenuItem;
    private JList<ExplorerTaskRun> taskRunList = null;
    private ExplorerDebugMenu debugMenu = null;

    /**
     * Holds the ExplorerTaskRun entries shown in taskRunList, in the order addTaskRuns appended
     * them.
     */
    private final DefaultListModel taskRunListModel = new DefaultListModel();

    private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;

    private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

    /**
     * Indexed by Filter.getIndex(). A filter gets an overruling period only when both its start
     * and end entries are non-null.
     */
    private AtomicReferenceArray<RelativeTime> overrulingFilterStartTimes;
    private AtomicReferenceArray<RelativeTime> overrulingFilterEndTimes;

    /**
     * The loader consumes these flags with getAndSet(false), and each one forces a full reread
     * only when the visible filters contain the matching kind of set.
     */
    private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
    private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
    private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);
    private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();
    private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();

    private long displayTime;

    /**
     * Base instant for every relative start and end time; it starts at Long.MIN_VALUE.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    private final LabelGenerator filterLabelGenerator = new LabelGenerator(AttributeDef.NAME);
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.NAME);
    private final LabelGenerator parameterLabelGenerator = new LabelGenerator(AttributeDef.NAME);
    private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.NAME);

    //thread to handle the updates of the TimeSeriesInfos
    private final Thread loadTimeSeriesInfosThread = new Thread(this::loadTimeSeriesInfosRunnable,
            "_FewsExplorer Load Time Series Info Thread");

    /**
     * Rebuilds timeSeriesInfos on the loader thread while the location history bar is hidden. A
     * null dirtyTasks set means a full read. Otherwise only the infos of the given task groups and
     * sub hosts are refreshed in the previous result.
     */
    private void loadTimeSeriesInfos(Set<TimeSeriesGroup> dirtyTasks, Set<String> dirtySubHosts) {
        assert Thread.currentThread() == loadTimeSeriesInfosThread;
        assert !locationHistoryBarVisible;
        try {
            long start = System.currentTimeMillis();

            TimeSeriesView view = environment.createTimeSeriesView(displayTime);
            // The view period is always overruled: in snapshot mode with Period.NEVER, otherwise
            // per filter through getOverrulingFilterPeriod, which returns null for filters without
            // both relative times.
            view.setOverruleViewPeriodAlways(true);
            if (databaseTimeSeriesSnapshotUsed)
                view.setOverrulingViewPeriod(Period.NEVER);
            else
                view.setOverrulingViewPeriodPerFilter(this::getOverrulingFilterPeriod);
            view.setGeometryAndRelationPeriod(showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME :
                    Period.create(displayTime));
            view.setThresholdsVisible(true);
            view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            view.setMissingSampleVisible(false);
            view.setOverlayIconsForMissingViewPeriodVisible(false);
            // Without validation icons on any visible filter only the simple statistics are
            // computed. In snapshot mode this is replaced by 0L a few lines further on.
            if (!filters.getVisible().isValidationIconsVisibleForAny())
                view.setCalculatedStatistics(TimeSeriesInfoStatistics.SIMPLE);
            if (!databaseTimeSeriesSnapshotUsed)
                view.setTaskRunSelection(taskRuns.getTaskRunDescriptors());
            view.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);

            // This local shadows the field and holds the visible filters only.
            Filters filters = this.filters.getVisible();
            if (databaseTimeSeriesSnapshotUsed)
                view.setCalculatedStatistics(0L);
            else if (timeSeriesInfos == TimeSeriesInfos.NONE) {
                // make sure first read is unrestricted
                loadTimeSeriesInfosBackup(view, filters);
                // On the first load the incremental path makes no sense, so a full read is forced.
                dirtyTasks = null;
            }
            if (databaseTimeSeriesSnapshotUsed)
                dirtyTasks = null;

            // getAndSet runs before the filter test, so each flag is cleared even when it forces
            // nothing. For example, timeSeriesAdded true with no constraint-based filter resets
            // the flag and keeps dirtyTasks.
            if (timeSeriesAdded.getAndSet(false) && filters.containsAnyConstraintBasedFilter())
                dirtyTasks = null;
            if (ensembleTimeSeriesAdded.getAndSet(false) && filters.containsAnyEnsembleTimeSeriesSet())
                dirtyTasks = null;
            if (sampleTimeSeriesAdded.getAndSet(false) && filters.containsSample())
                dirtyTasks = null;

            TimeSeriesInfos timeSeriesInfos;
            int actual;
            // The incremental update needs a dirty set, a shallow size of that set under 1,048,576
            // (1024 × 1024), and an earlier result to patch; if any of these is missing, all infos
            // are read again.
            if (dirtyTasks != null && MemorySizeUtils.getShallowSizeOf(dirtyTasks) < 1048576L && this.timeSeriesInfos != TimeSeriesInfos.NONE) {
                timeSeriesInfos = view.updateDirtyInfos(this.timeSeriesInfos, dirtyTasks, dirtySubHosts);
                actual = view.getUpdatedInfosCount();
            } else {
                long availableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
                // Free heap is the heap size minus the memory used after the last GC. If it is
                // below 52,428,800 (50 × 1024 × 1024), or below five times the current infos, the
                // old infos are released before the read so they can be collected during it. For
                // example, infos of 20 MB with 90 MB free are dropped, because 90 MB is under 100
                // MB.
                if (availableMemory < 52428800L || availableMemory < 5 * this.timeSeriesInfos.getMemorySize()) {
                    this.timeSeriesInfos = TimeSeriesInfos.NONE;
                    selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
                }
                timeSeriesInfos = view.readInfos(filters);
                actual = timeSeriesInfos.size();
            }
            // In snapshot mode the freshly read infos are passed through readSnapshot, with "none"
            // used when the session has no mc id.
            this.timeSeriesInfos = databaseTimeSeriesSnapshotUsed ?
                    TimeSeriesStatusSnapshotUtils.readSnapshot(environment.getDataStore(), activeRegionConfig,
                            TextUtils.defaultIfNull(environment.getSession().getMcId(), "none"), timeSeriesInfos,
                            environment.getDateFormat())
                    : timeSeriesInfos;
            if (log.isDebugEnabled()) log.debug(actual + " icons updated in " + (System.currentTimeMillis() - start) + " ms, " + ByteSize.toString(this.timeSeriesInfos.getMemorySize()) + " memory used by icons");
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Mirrors the three mutually exclusive data filter menu items, and is stored under the
     * "TreeFilter"/"locationTree" user setting.
     */
    private enum TreeFilterOption { NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE }

    /**
     * Converts both relative times to absolute times as systemTime plus multiplier times the
     * unit's maximum length in millis. For example, a start of -2 with unit maximum M becomes
     * systemTime - 2M. Returns null, meaning no overruling, unless both ends are set.
     */
    private Period getOverrulingFilterPeriod(Filter filter) {
        RelativeTime startTime = overrulingFilterStartTimes.get(filter.getIndex());
        RelativeTime endTime = overrulingFilterEndTimes.get(filter.getIndex());
        return startTime != null && endTime != null
                ? Period.create(systemTime + startTime.getMultiplier() * startTime.getTimeUnit().getMaximumMillis(),
                systemTime + endTime.getMultiplier() * endTime.getTimeUnit().getMaximumMillis())
                : null;
    }

    /**
     * Unlike getOverrulingFilterPeriod, this uses calendar field arithmetic, so the lengths follow
     * the calendar. The passed calendar is mutated and is left at the end time.
     */
    private Period toPeriod(RelativeTime start, RelativeTime end, Calendar calendar) {
        calendar.setTimeInMillis(systemTime);
        calendar.add(start.getTimeUnit().getCalendarFieldNumber(), start.getMultiplier());
        long startTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(systemTime);
        calendar.add(end.getTimeUnit().getCalendarFieldNumber(), end.getMultiplier());
        long endTime = calendar.getTimeInMillis();
        return Period.create(startTime, endTime);
    }

    /**
     * Unset entries become Long.MIN_VALUE. The array is returned only if at least one entry is
     * set, so all-null or zero-length input gives null, while [null, -1 day] gives [MIN_VALUE,
     * systemTime - maxDay].
     */
    private long[] toTimes(AtomicReferenceArray<RelativeTime> references) {
        long[] times = new long[references.length()];
        for (int i = 0; i < times.length; i++) {
            RelativeTime reference = references.get(i);
            times[i] = reference == null ? Long.MIN_VALUE : systemTime + reference.getMultiplier() * reference
                    .getTimeUnit().getMaximumMillis();
        }
        return LongArrayUtils.count(times, Long.MIN_VALUE) != times.length ? times : null;
    }

    /**
     * Drops the runs selected in the list, marks the infos dirty outside snapshot mode, and
     * reloads the list from the remaining runs.
     */
    private void removeSelectedTaskRuns(ActionEvent e) {
        taskRuns.removeSelected();
        if (!databaseTimeSeriesSnapshotUsed)
            timeSeriesInfosDirty.set(true);
        loadTaskRunList();
    }

    private void removeAllTaskRuns(ActionEvent event) {
        if (disableEvents.isSet())
            return;
        clearTaskRuns();
    }

    /**
     * Empties both the visible list model and the task run store, so the two stay consistent, and
     * then refreshes the explorer selection.
     */
    void clearTaskRuns() {
        taskRunListModel.clear();
        taskRuns.clear();
        if (!databaseTimeSeriesSnapshotUsed)
            timeSeriesInfosDirty.set(true);
        updateFewsExplorerSelection();
    }

    /**
     * Requires the active explorer and region configs. The location context menu is rebuilt here
     * because its content depends on the new locations.
     */
    private void initExplorerLocations() {
        showLocationsOutsideVisibilityPeriod = activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
        locations = new ExplorerLocations(activeRegionConfig.getLocations(), locationLabelGenerator);
        initLocationTreeContextMenu();
    }

    /**
     * The per-filter arrays are sized by the global filter count, so every earlier override and
     * bit set is discarded when the filters are rebuilt.
     */
    private void initExplorerFilters() {
        Filters fewsFilters = activeRegionConfig.getFilters();
        filters = new ExplorerFilters(fewsFilters, filterLabelGenerator);
        overrulingFilterStartTimes = new AtomicReferenceArray<>(Filter.getFilterCount());
        overrulingFilterEndTimes = new AtomicReferenceArray<>(Filter.getFilterCount());
        selectedFiltersLocationsBitSets = new long[Filter.getFilterCount()][];
        initFilterTreeContextMenu();
    }

    /**
     * Chooses the label attributes from the debug menu. If both ids and names are enabled, the
     * result is ID then NAME. If ids are off, the result is NAME alone, even when names are also
     * off.
     */
    private AttributeDef[] getDefaultLabel() {
        if (debugMenu.isIdsVisible() && debugMenu.isNamesVisible())
            return new AttributeDef[]{AttributeDef.ID, AttributeDef.NAME};
        else if (debugMenu.isIdsVisible())
            return new AttributeDef[]{AttributeDef.ID};
        else
            return new AttributeDef[]{AttributeDef.NAME};
    }

    /**
     * Must run on the event dispatch thread once the frame is visible. Previous selections are
     * cleared first, so afterwards only the newly added runs are selected. Runs already present,
     * matched by system activity descriptor, and runs of workflows the user may not view are
     * skipped. The dirty flag is set even if nothing was added.
     */
    void addTaskRuns(TaskRunDescriptorSelection newTaskRunDescriptors) {
        assert !isVisible() || EventQueue.isDispatchThread();

        ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();

        taskRunList.clearSelection();
        taskRuns.deselectAll();
        for (TaskRunDescriptor taskRunDescriptor : newTaskRunDescriptors) {
            if (taskRuns.get(taskRunDescriptor.getSystemActivityDescriptor()) != null)
                continue;
            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            if (!userHasViewWorkflowPermission(workflowId)) continue;
            WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
            ExplorerTaskRun explorerTaskRun = new ExplorerTaskRun(taskRunDescriptor, workflowDescriptor,
                    environment.getDateFormat());
            // The icon reflects whether any child of the task run is current according to the
            // module run descriptors.
            explorerTaskRun.setIcon(FewsIcons.getForecastIcon(taskRunDescriptor,
                    moduleRunDescriptors.isAnyTaskRunChildCurrent(taskRunDescriptor)));
            taskRuns.add(explorerTaskRun);
            explorerTaskRun.setSelected(true);
            taskRunListModel.addElement(explorerTaskRun);
            // Moves the list selection to each new run and scrolls it into view.
            taskRunList.setSelectedValue(explorerTaskRun, true);
            updateUI();
        }
        if (!databaseTimeSeriesSnapshotUsed)
            timeSeriesInfosDirty.set(true);
        updateFewsExplorerSelection();
        updateUI();
    }

    private void initExplorerParameters() {
        parameters = new ExplorerParameterNode(activeRegionConfig.getParameters().getRootNode(),
                parameterLabelGenerator);

        // initialize the ExplorerParameters sort option comparator
        parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
        if (activeExplorerConfig.getParameterListConfig() != null) {
            ParameterSortOptionEnumStringType sortOption = activeExplorerConfig.getParameterListConfig().getSortOption();

            if (ParameterSortOptionEnumStringType.NAME.equals(sortOption)) {
                parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;
            }
        }
        parameters.sort(parametersSortOption);

        initParameterTreeContextMenu();
    }

    private void initExplorerQualifiers() {
        // The summed groups from the user settings must be known before the qualifier tree is
        // built, because they are passed to its constructor.
        Set<QualifierGroup> allSummedQualifierGroups = getSummedQualifierGroupsFromUserSettings();

        qualifiers = new ExplorerQualifierNode(activeRegionConfig.getQualifiers().getRootNode(), qualifierLabelGenerator, allSummedQualifierGroups, true);
        initQualifierTreeContextMenu();

        qualifiers.sort(qualifiersSortOption);
    }

    /**
     * Reads the "summedQualifiers" setting as semicolon-separated group ids and keeps the
     * configured groups whose id is listed. Unknown ids are ignored, and a missing setting gives
     * an empty set. For example, "a;b" with groups a and c gives {a}.
     */
    private Set<QualifierGroup> getSummedQualifierGroupsFromUserSettings() {
        Set<QualifierGroup> allSummedQualifierGroups = new HashSet<>();

        if (!UserSettings.variableExists("FewsExplorer", "summedQualifiers"))
            return allSummedQualifierGroups;

        List<String> qualifierGroupIds = Arrays.asList(TextUtils.split(UserSettings.getString("FewsExplorer", "summedQualifiers"), ';'));

        QualifierGroups qualifierGroups = activeRegionConfig.getQualifierGroups();
        for (int i = 0; i < qualifierGroups.size(); i++) {
            QualifierGroup qualifierGroup = qualifierGroups.get(i);
            if (qualifierGroupIds.contains(qualifierGroup.getId())) {
                allSummedQualifierGroups.add(qualifierGroup);
            }
        }

        return allSummedQualifierGroups;
    }

    private void initFilterTreeContextMenu() {
        // removeAll prevents duplicate items when the filters are initialized again.
        filterTreeContextMenu.removeAll();
        filterTreeContextMenu.setTextPrefixedWithNumber(false);
        filterTreeContextMenu.setInvoker(filterTree);
        filterTreeContextMenu.registerAsContextMenu();

        addShowDataViewerToolBarMenuItem(filterTreeContextMenu);

        filterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.FilterPeriod"), "ctrl alt P", this::filterPeriodMenuItemListener);
        filterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.ResetAllFilterPeriods"), this::resetAllFiltersPeriodsMenuItemListener);
    }

    /**
     * Each toggle item is kept in showDataViewerToolBarMenuItems so that all context menus can
     * show the same state. Its initial state comes from the "showDataViewerToolBar" setting, which
     * defaults to true.
     */
    private void addShowDataViewerToolBarMenuItem(JPopupMenuPlus contextMenu) {
        boolean visible = UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true);
        showDataViewerToolBarMenuItems.add(contextMenu.add(Messages.getGlobal().getString("DataViewer.ShowToolBar"),
                null, visible, this::showDataViewerToolBarMenuItemListener));
        contextMenu.addSeparator();
    }

    private void initLocationTreeContextMenu() {
        locationTreeContextMenu.removeAll();
        locationTreeContextMenu.setTextPrefixedWithNumber(false);
        locationTreeContextMenu.setInvoker(locationTree);
        locationTreeContextMenu.registerAsContextMenu();

        addShowDataViewerToolBarMenuItem(locationTreeContextMenu);

        // The check box selection toggle is restored from its own user setting, which defaults to
        // off.
        boolean checkBoxSelected = UserSettings.getBoolean("CheckBoxSelection", "locationTree", false);

        locationTreeCheckBoxSelectionMenuItem = locationTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.CheckBoxSelection"),
                "ctrl alt C", checkBoxSelected, this::toggleCheckBoxLocationsSelectionActionListener);
        locationTreeContextMenu.addSeparator();

        // The group makes the three data filter options mutually exclusive. The option stored in
        // the user settings, NONE by default, starts selected.
        ButtonGroup group = new ButtonGroup();

        TreeFilterOption defaultFilter = UserSettings.getEnum("TreeFilter", "locationTree", TreeFilterOption.NONE, TreeFilterOption.class);

        locationTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.NoFilter"), defaultFilter == TreeFilterOption.NONE,
                group, this::dataFilterGroupActionListener);
        locationCurrentlyAvailableMenuItem = locationTreeContextMenu.add(
                Messages.getGlobal().getString("FewsExplorer.CurrentlyAvailable"),
                defaultFilter == TreeFilterOption.CURRENTLY_AVAILABLE, group, this::dataFilterGroupActionListener);
        locationSomewhereAvailableMenuItem = locationTreeContextMenu.add(
                Messages.getGlobal().getString("FewsExplorer.SomewhereAvailable"),
                defaultFilter == TreeFilterOption.SOMEWHERE_AVAILABLE, group, this::dataFilterGroupActionListener);
        locationTreeContextMenu.addSeparator();

        // "Show only selected" starts unchecked and "show all" starts checked.
        locationTreeShowOnlySelectedLocationsMenuItem = locationTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.ShowOnlySelectedLocations"),
                "ctrl alt O", false, this::showOnlySelectedLocationsActionListener);
        locationTreeShowAllLocationsMenuItem = locationTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.ShowAll"),
                "ctrl alt A", true, this::showAllLocationsActionListener);
        locationTreeShowAllLocationsMenuItem.setSelected(true);
        locationTreeContextMenu.addSeparator();

        locationTreeContextMenu.add(Messages.getGlobal().getString("Global.SelectAll"), "ctrl A", this::selectAllLocationsActionListener);
        locationTreeContextMenu.add(Messages.getGlobal().getString("Global.ExpandSelection"), "ctrl pressed ADD", this::expandLocationsSelectionActionListener);
        locationTreeContextMenu.add(Messages.getGlobal().getString("Global.ShrinkSelection"), "ctrl pressed SUBTRACT",
                this::shrinkLocationsSelectionActionListener);
        locationTreeContextMenu.addSeparator();

        // The config diff mode item is created hidden but kept in a field so that it can be shown
        // later.
        locationConfigDiffModeMenuItem = locationTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.LocationConfigDiffMode"),
                "ctrl alt D", false, this::locationConfigDiffModeMenuItemActionListener);
        locationConfigDiffModeMenuItem.setVisible(false);
    }

}
