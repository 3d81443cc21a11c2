/*
 * Builds the explorer's working model from the active region and explorer configuration, and
 * manages the list of task runs the user has added. The init methods read activeRegionConfig and
 * activeExplorerConfig, which must already be set, and replace the NONE placeholders for
 * locations, filters, parameters and qualifiers. Each init method then rebuilds that tree's
 * context menu from user settings. The task-run methods keep taskRuns, taskRunListModel and the
 * JList in step, and mark timeSeriesInfosDirty unless a database snapshot is in use. systemTime is
 * the shared base time that turns relative filter times into absolute milliseconds.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;

/**
 * Explorer frame that holds the selection state for the location, parameter, qualifier and filter
 * trees and for the task-run list, and exposes it through FewsExplorerGuiEnvironment.
 */
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

    /**
     * Copied from the explorer configuration each time initExplorerLocations runs.
     */
    private boolean showLocationsOutsideVisibilityPeriod;

    private FewsExplorerEnvironment environment;
    /**
     * While this is set, removeAllTaskRuns ignores its action event instead of clearing the list.
     */
    private final AutoOff disableEvents = new AutoOff();

    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * When true, adding, removing or clearing task runs leaves timeSeriesInfosDirty untouched.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    /**
     * These four start as NONE placeholders and are replaced by the matching init method once a
     * configuration is active.
     */
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * Holds one slot per configured filter. initExplorerFilters reallocates it to
     * Filter.getFilterCount(), and each inner array starts out null.
     */
    private long[][] selectedFiltersLocationsBitSets = null;

    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    /**
     * Starts true, and is set back to true whenever the set of task runs changes, unless a
     * database snapshot is used.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

    /**
     * Gets one entry for each context menu built through addShowDataViewerToolBarMenuItem, so all
     * copies of that toggle can be reached together.
     */
    private List<JMenuItem> showDataViewerToolBarMenuItems = new ArrayList<>();

    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;

    private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
    private JMenuItem locationTreeShowAllLocationsMenuItem = null;
    private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
    private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem locationCurrentlyAvailableMenuItem = null;
    private JMenuItem locationSomewhereAvailableMenuItem = null;
    private JMenuItem parameterCurrentlyAvailableMenuItem = null;
    private JMenuItem parameterSomewhereAvailableMenuItem = null;

    private JMenuItem locationConfigDiffModeMenuItem;

    private JList<ExplorerTaskRun> taskRunList = null;

    private ExplorerDebugMenu debugMenu = null;

    private final DefaultListModel taskRunListModel = new DefaultListModel<>();
    /**
     * Reset to original order on every initExplorerParameters call, then switched to name order
     * only when the configuration asks for it.
     */
    private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
    private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;
    /* Filters */
    private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
    /**
     * Same layout as the start times. initExplorerFilters grows both arrays to the filter count.
     */
    private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);

    /* Popup menus */
    private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();
    private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();
    private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
    /**
     * Base instant for every relative-time conversion. It holds Long.MIN_VALUE until it is
     * assigned, and it is volatile so that reads see the latest value written by any thread.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * Each tree has its own generator, and all four start out labelling by the NAME attribute.
     */
    private final LabelGenerator filterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    private final LabelGenerator parameterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);
    private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

    /**
     * Persisted per tree under the "TreeFilter" user setting, with NONE used when nothing is
     * stored.
     */
    private enum TreeFilterOption {NONE,CURRENTLY_AVAILABLE,SOMEWHERE_AVAILABLE}

    /**
     * The caller's calendar is reset to systemTime before each offset, so start and end are
     * measured independently from system time, not from each other. For example, a start of -1
     * with a day unit and an end of +2 with a day unit give a period from one day before to two
     * days after systemTime. The calendar is left holding the end time.
     */
    private Period toPeriod(RelativeTime startTime, RelativeTime endTime, Calendar calendar) {
        calendar.setTimeInMillis(systemTime);
        calendar.add(startTime.getTimeUnit().getCalendarFieldNumber(), startTime.getMultiplier());
        long startMillis = calendar.getTimeInMillis();
        calendar.setTimeInMillis(systemTime);
        calendar.add(endTime.getTimeUnit().getCalendarFieldNumber(), endTime.getMultiplier());
        return Period.create(startMillis, calendar.getTimeInMillis());
    }

    /**
     * Unlike toPeriod, this uses the fixed maximum length of the time unit instead of calendar
     * arithmetic. For example, multiplier -2 with a unit whose maximum is 3,600,000 ms gives
     * systemTime - 7,200,000. Null entries become Long.MIN_VALUE.
     */
    private long[] toTimes(AtomicSparseArray<RelativeTime> times) {
        long[] millis = new long[times.length()];
        for (int i = 0; i < millis.length; i++) {
            RelativeTime time = times.get(i);
            millis[i] = time == null ? Long.MIN_VALUE : systemTime + time.getMultiplier() * time.getTimeUnit().getMaximumMillis();
        }
        // Returns null when no entry is set, and also for an empty array, because a count of 0
        // equals a length of 0. Callers must therefore treat null as meaning no overrides.
        return LongArrayUtils.count(millis, Long.MIN_VALUE) == millis.length ? null : millis;
    }

    /**
     * The order matters: the model is updated first, then the list is reloaded from it, and only
     * then are consumers told about the new selection.
     */
    private void removeSelectedTaskRuns(ActionEvent e) {
        taskRuns.removeSelected();
        if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
        loadTaskRunList();
        updateSelectedTaskRunConsumers();
    }

    /**
     * Skipped while events are disabled, so clears done by code do not re-trigger this listener.
     */
    private void removeAllTaskRuns(ActionEvent e) {
        if (disableEvents.isSet()) return;
        clearTaskRuns();
    }

    /**
     * Empties both the visible list model and the backing collection before the explorer selection
     * is recomputed, so the two never disagree when consumers are notified.
     */
    void clearTaskRuns() {
        taskRunListModel.clear();
        taskRuns.clear();
        if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
        updateFewsExplorerSelection();
    }

    /**
     * Needs activeExplorerConfig and activeRegionConfig to be set already. The location context
     * menu is rebuilt afterwards so that its items match the new model.
     */
    private void initExplorerLocations() {
        showLocationsOutsideVisibilityPeriod = activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
        locations = new ExplorerLocations(activeRegionConfig.getLocations(), locationLabelGenerator);
        initLocationTreeContextMenu();
    }

    /**
     * ensureLength only grows the overruling time arrays, so existing overrides keep their
     * indices. The bitset array is replaced outright, which drops any earlier per-filter location
     * sets.
     */
    private void initExplorerFilters() {
        Filters configuredFilters = activeRegionConfig.getFilters();
        filters = new ExplorerFilters(configuredFilters, filterLabelGenerator);
        overrulingFilterStartTimes.ensureLength(Filter.getFilterCount());
        overrulingFilterEndTimes.ensureLength(Filter.getFilterCount());
        selectedFiltersLocationsBitSets = new long[Filter.getFilterCount()][];
        initFilterTreeContextMenu();
    }

    /**
     * Builds the label attributes in the fixed order ID, NAME, DESCRIPTION, including each one
     * only if the debug menu shows it. If none is enabled the result is an empty array. debugMenu
     * must be set before this is called.
     */
    private AttributeDef[] getDefaultLabel() {
        ArrayBuilder builder = AttributeDef.clasz.newArrayBuilder();
        if (debugMenu.isIdsVisible()) builder.add(AttributeDef.Predefined.ID);
        if (debugMenu.isNamesVisible()) builder.add(AttributeDef.Predefined.NAME);
        if (debugMenu.isDescriptionsVisible()) builder.add(AttributeDef.Predefined.DESCRIPTION);
        return (AttributeDef[]) builder.build();
    }

    /**
     * Must run on the event thread once the frame is visible; the assertion only checks this when
     * assertions are enabled. Existing selections are cleared first, so afterwards only the newly
     * added runs are selected in taskRuns.
     */
    void addTaskRuns(TaskRunDescriptorSelection taskRunDescriptorSelection) {
        assert !isVisible() || EventQueue.isDispatchThread();

        ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        taskRunList.clearSelection();
        taskRuns.deselectAll();

        for (Iterator<TaskRunDescriptor> iterator = taskRunDescriptorSelection.iterator(); iterator.hasNext(); ) {
            TaskRunDescriptor taskRun = iterator.next();
            // Runs already present, matched by their system activity descriptor, are skipped, so
            // adding the same selection twice has no effect.
            if (taskRuns.get(taskRun.getSystemActivityDescriptor()) != null) continue;
            String taskRunWorkflowId = taskRun.getTaskDescriptor().getWorkflowId();
            // Runs whose workflow the user may not view are left out silently.
            if (!userHasViewWorkflowPermission(taskRunWorkflowId)) continue;
            WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(taskRunWorkflowId);
            ExplorerTaskRun explorerTaskRun = new ExplorerTaskRun(taskRun, workflowDescriptor, environment.getDateFormat());
            // The icon depends on the run and on how many current module runs it has.
            explorerTaskRun.setIcon(FewsIcons.getForecastIcon(taskRun, moduleRunDescriptors.getCurrentModuleRuns(taskRun).size()));
            taskRuns.add(explorerTaskRun);
            explorerTaskRun.setSelected(true);
            taskRunListModel.addElement(explorerTaskRun);
            // Select latest task run
            taskRunList.setSelectedValue(explorerTaskRun, true);
            updateUI();
        }
        // This flag is set even when every run was skipped as a duplicate or for lack of
        // permission.
        if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
        updateFewsExplorerSelection();
        updateUI();
    }

    /**
     * The parameter shadows the taskRuns field. It collects the model indices of the elements in
     * the given set, and an empty or unmatched set clears the list selection.
     */
    private void selectTaskRunInlist(Set<ExplorerTaskRun> taskRuns) {
        IntArrayBuilder taskRunIndexes = Clasz.ints.newArrayBuilder();
        for (int i = 0; i < taskRunListModel.getSize(); ++i) {
            if (taskRuns.contains(taskRunListModel.getElementAt(i))) {
                taskRunIndexes.add(i);
            }
        }
        taskRunList.setSelectedIndices(taskRunIndexes.build());
    }

    /**
     * Any configured sort option other than NAME keeps the original configuration order.
     */
    private void initExplorerParameters() {
        parameters = new ExplorerParameterNode(activeRegionConfig.getParameters().getRootNode(), parameterLabelGenerator, true, activeRegionConfig.getParameters());
        parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
        if (activeExplorerConfig.getParameterListConfig() != null) {
            ParameterSortOptionEnumStringType sortOption = activeExplorerConfig.getParameterListConfig().getSortOption();
            if (ParameterSortOptionEnumStringType.NAME.equals(sortOption)) parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;
        }
        parameters.sort(parametersSortOption);
        initParameterTreeContextMenu();
    }

    /**
     * Qualifier groups named in the user settings are passed in as summed. The context menu is
     * built before the tree is sorted.
     */
    private void initExplorerQualifiers() {
        Set<QualifierGroup> summedQualifiers = getSummedQualifierGroupsFromUserSettings();
        qualifiers = new ExplorerQualifierNode(activeRegionConfig.getQualifiers().getRootNode(), qualifierLabelGenerator, summedQualifiers,true,activeRegionConfig.getQualifiers());
        initQualifierTreeContextMenu();
        qualifiers.sort(qualifiersSortOption);
    }

    /**
     * The setting is a list of group ids separated by semicolons. For example, "a;b" selects the
     * groups with id a or b. An absent or empty setting gives an empty set, and ids that match no
     * group are ignored.
     */
    private Set<QualifierGroup> getSummedQualifierGroupsFromUserSettings() {
        Set<QualifierGroup> summedQualifiers = new HashSet<>();
        if (!UserSettings.variableExistsAndNotEmpty("FewsExplorer", "summedQualifiers")) return summedQualifiers;
        List<String> parametersToSum = Arrays.asList(TextUtils.split(UserSettings.getString("FewsExplorer", "summedQualifiers"), ';'));
        activeRegionConfig.getQualifierGroups().forEachWhere(group -> parametersToSum.contains(group.getId()), summedQualifiers::add);
        return summedQualifiers;
    }

    /**
     * removeAll comes first so that calling init again does not duplicate the items. filterTree
     * must already be assigned, because it becomes the invoker. Lightweight popups are turned off,
     * so the menu uses a heavyweight window.
     */
    private void initFilterTreeContextMenu() {
        filterTreeContextMenu.removeAll();
        filterTreeContextMenu.setTextPrefixedWithNumber(false);
        filterTreeContextMenu.setInvoker(filterTree);
        filterTreeContextMenu.setLightWeightPopupEnabled(false);
        filterTreeContextMenu.registerAsContextMenu();

        addShowDataViewerToolBarMenuItem(filterTreeContextMenu);

        filterTreeContextMenu.add(Messages.get("FewsExplorer.FilterPeriod"), KeyStrokes.CTRL_ALT_P, this::filterPeriodMenuItemListener);
        filterTreeContextMenu.add(Messages.get("FewsExplorer.ResetAllFilterPeriods"), this::resetAllFiltersPeriodsMenuItemListener);
    }

    /**
     * The toggle's initial state comes from the "showDataViewerToolBar" setting, which defaults to
     * true. It is always followed by a separator.
     */
    private void addShowDataViewerToolBarMenuItem(JPopupMenuPlus menu) {
        boolean selected = UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true);
        showDataViewerToolBarMenuItems.add(menu.add(Messages.get("DataViewer.ShowToolBar"), null, selected, this::showDataViewerToolBarMenuItemListener));
        menu.addSeparator();
    }

    /**
     * Setting keys here put the option name first and the tree name second, for example
     * ("CheckBoxSelection", "locationTree"). Both booleans default to false.
     */
    private void initLocationTreeContextMenu() {
        locationTreeContextMenu.removeAll();
        locationTreeContextMenu.setTextPrefixedWithNumber(false);
        locationTreeContextMenu.setInvoker(locationTree);
        locationTreeContextMenu.setLightWeightPopupEnabled(false);
        locationTreeContextMenu.registerAsContextMenu();

        addShowDataViewerToolBarMenuItem(locationTreeContextMenu);

        boolean checkBoxSelection = UserSettings.getBoolean("CheckBoxSelection", "locationTree", false);
        boolean hideUnselectedOutsideMap = UserSettings.getBoolean("HideUnselectedOutsideMap", "locationTree", false);
        locationTreeCheckBoxSelectionMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.CheckBoxSelection"), KeyStrokes.CTRL_ALT_C, checkBoxSelection, this::toggleCheckBoxLocationsSelectionActionListener);
        locationTreeContextMenu.addSeparator();
        // The three availability items share this group, so only one of them can be checked. The
        // checked one comes from the stored TreeFilter setting.
        ButtonGroup filterGroup = new ButtonGroup();
        TreeFilterOption selectedFilterOption = UserSettings.getEnum("TreeFilter", "locationTree", TreeFilterOption.NONE, TreeFilterOption.class);
        locationTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), selectedFilterOption == TreeFilterOption.NONE, filterGroup, this::dataFilterGroupActionListener);
        locationCurrentlyAvailableMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), selectedFilterOption == TreeFilterOption.CURRENTLY_AVAILABLE, filterGroup, this::dataFilterGroupActionListener);
        locationSomewhereAvailableMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), selectedFilterOption == TreeFilterOption.SOMEWHERE_AVAILABLE, filterGroup, this::dataFilterGroupActionListener);
        locationTreeContextMenu.addSeparator();
        // The menu starts in show-all mode. Show only selected starts unchecked, whatever state
        // was used before.
        locationTreeShowOnlySelectedLocationsMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.ShowOnlySelectedLocations"), KeyStrokes.CTRL_ALT_O, false, this::showOnlySelectedLocationsActionListener);
        locationTreeShowAllLocationsMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.ShowAll"), KeyStrokes.CTRL_ALT_A, true, this::showAllLocationsActionListener);
        locationTreeShowAllLocationsMenuItem.setSelected(true);
        locationTreeContextMenu.addSeparator();
        locationTreeHideUnselectedOutsideMapMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.HideUnselectedOutsideMap"),
                null, hideUnselectedOutsideMap, this::hideUnselectedOutsideMapMenuItemToggleListener);
        locationTreeContextMenu.addSeparator();

        locationTreeContextMenu.add(Messages.get("Global.SelectAll"), KeyStrokes.CTRL_A, this::selectAllLocationsActionListener);
        locationTreeContextMenu.add(Messages.get("Global.ExpandSelection"), KeyStrokes.CTRL_ADD, this::expandLocationsSelectionActionListener);
        locationTreeContextMenu.add(Messages.get("Global.ShrinkSelection"), KeyStrokes.CTRL_SUBTRACT, this::shrinkLocationsSelectionActionListener);
        locationTreeContextMenu.addSeparator();
        locationConfigDiffModeMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.LocationConfigDiffMode"), KeyStrokes.CTRL_ALT_D, false, this::locationConfigDiffModeMenuItemActionListener);
        // The config diff item is created with its shortcut but starts hidden.
        locationConfigDiffModeMenuItem.setVisible(false);
    }

    private void initParameterTreeContextMenu() {
        parameterTreeContextMenu.removeAll();
        parameterTreeContextMenu.setTextPrefixedWithNumber(false);
        parameterTreeContextMenu.setInvoker(parameterTree);
        parameterTreeContextMenu.setLightWeightPopupEnabled(false);
        parameterTreeContextMenu.registerAsContextMenu();

        addShowDataViewerToolBarMenuItem(parameterTreeContextMenu);

        // With no stored setting, check-box selection defaults to on only when the region
        // configuration defines parameter nodes. This default comes from
        // environment.getRegionConfig(), not from activeRegionConfig.
        boolean checkBoxSelection = UserSettings.getBoolean("CheckBoxSelection", "parameterTree", environment.getRegionConfig().getParameters().getNodes() != ParameterNodes.NONE);
        parameterTreeCheckBoxSelectionMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.CheckBoxSelection"), KeyStrokes.CTRL_ALT_C, checkBoxSelection, this::toggleCheckBoxParametersSelectionActionListener);
        parameterTreeContextMenu.addSeparator();
        ButtonGroup filterGroup = new ButtonGroup();
        TreeFilterOption selectedFilterOption = UserSettings.getEnum("TreeFilter", "parameterTree", TreeFilterOption.NONE, TreeFilterOption.class);
        parameterTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), selectedFilterOption == TreeFilterOption.NONE, filterGroup, this::dataFilterGroupActionListener);
        parameterCurrentlyAvailableMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), selectedFilterOption == TreeFilterOption.CURRENTLY_AVAILABLE, filterGroup, this::dataFilterGroupActionListener);
        parameterSomewhereAvailableMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), selectedFilterOption == TreeFilterOption.SOMEWHERE_AVAILABLE, filterGroup, this::dataFilterGroupActionListener);
        parameterTreeContextMenu.addSeparator();
        parameterTreeContextMenu.add(Messages.get("FewsExplorer.ShowOnlySelectedParameters"), KeyStrokes.CTRL_ALT_R, this::showOnlySelectedParametersActionListener);
        parameterTreeContextMenu.add(Messages.get("FewsExplorer.ShowAll"), this::showAllParametersActionListener);
        parameterTreeContextMenu.addSeparator();
        // The checked state depends on parametersSortOption, so that option has to be settled
        // before this menu is built, as initExplorerParameters does.
        parameterTreeContextMenu.add(Messages.get("FewsExplorer.Parameters.Sort.ByName"), parametersSortOption==ExplorerParameter.BY_NAME_COMPARATOR, this::sortParametersByNameActionListener);
        parameterTreeContextMenu.addSeparator();
        parameterTreeContextMenu.add(Messages.get("Global.SelectAll"), KeyStrokes.CTRL_A, this::selectAllParametersActionListener);
        parameterTreeContextMenu.add(Messages.get("Global.ExpandSelection"), KeyStrokes.CTRL_ADD, this::expandParametersSelectionActionListener);
        parameterTreeContextMenu.add(Messages.get("Global.ShrinkSelection"), KeyStrokes.CTRL_SUBTRACT, this::shrinkParametersSelectionActionListener);

    }

}
