/*
 * Handles user events for the explorer frame and records data-change notifications for later
 * processing. Tree, list, menu and button listeners update the selection models (filters,
 * locations, parameters, qualifiers and task runs), save user settings, and then refresh icons,
 * the map and the shared selection. Most UI listeners return at once while disableEvents is set,
 * so state changed by the code itself does not trigger them again. Listeners that report
 * time-series and module-run changes do not touch Swing. They only set atomic flags and add keys
 * to concurrent maps, which are held in AtomicReferences so a consumer can take a whole map and
 * put a fresh one in its place. The time navigator handlers keep displayTime, the label generator
 * and the map bean time in step.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedTaskRunConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.FilterUtils;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JTreeUtils;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
    private FewsExplorerEnvironment environment;
    /**
     * Guard used with try-with-resources (set() returns a closeable). While it is set, every
     * listener that checks isSet() returns without acting.
     */
    private final AutoOff disableEvents = new AutoOff();
    private RegionConfig activeRegionConfig = null;
    /**
     * When true, the time-series change listener ignores notifications, and double-clicking a task
     * run does not mark the time-series infos dirty.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;

    /**
     * Bit set over the active region's location list. A set bit marks a location in the current
     * filter selection; it is read by index through Locations.get(long[]).
     */
    private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
    /**
     * Scratch bit set passed to the filters when original locations are gathered.
     */
    private long[] locationBitSetBuffer = Clasz.longs.emptyArray();

    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

    /**
     * Starts as true so the time-series infos are loaded on first use.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * Used as a concurrent set: each group is stored as both key and value. Holding the map in an
     * AtomicReference lets a consumer swap the whole map atomically.
     */
    private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<>(new ConcurrentHashMap<>());
    /**
     * Concurrent set of module instance ids or prefixed group ids, filled by
     * dataStoreCurrentsChangeListener using the same swap pattern as dirtyTimeSeries.
     */
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<>(new ConcurrentHashMap<>());

    /**
     * Volatile because it is read outside the event thread as well as in it;
     * updateTimesTimeNavigatorToolbar does nothing while it is false.
     */
    private volatile boolean locationHistoryBarVisible = false;

    protected final boolean docking;
    private Displays displays = null;
    private DataViewerToolBar dataViewerToolBar;
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem locationCurrentlyAvailableMenuItem = null;
    private JMenuItem locationSomewhereAvailableMenuItem = null;
    private JMenuItem parameterCurrentlyAvailableMenuItem = null;
    private JMenuItem parameterSomewhereAvailableMenuItem = null;
    private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
    private JMenuItem qualifierSomewhereAvailableMenuItem = null;
    private JMenuItem locationConfigDiffModeMenuItem;
    private JList<ExplorerTaskRun> taskRunList = null;

    private final JPopupMenu taskRunPopupMenu = new JPopupMenu();
    private final DefaultListModel taskRunListModel = new DefaultListModel();

    /**
     * Starts as true so the first refresh treats all time-series blobs as changed.
     */
    private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
    private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
    private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
    private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

    private JToggleButton showWarningIconsButton = null;
    private boolean warningIconsVisible = true;
    private JMenuItem valueLabelMenuItem = null;
    private JMenuItem unitLabelMenuItem = null;

    private JToggleButton showTimeNavigatorToggleButton = null;
    private TimeNavigatorToolbar timeNavigatorToolbar = null;
    private JButton timeButton = null;
    private JButton historyTimeNavigatorTickFilterButton = null;
    private Period historicalLocationViewPeriod = null;
    private JButton selectTimeZeroButton = null;
    private JButton extendViewPeriodButton = null;
    private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

    //Derived Data
    private long displayTime;
    /**
     * Long.MIN_VALUE means no system time has been received yet. Hiding the time navigator copies
     * this value into displayTime.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});

    private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

    /**
     * With check boxes visible, only the explicitly checked locations count. Otherwise selecting a
     * parent also selects all of its children.
     */
    private Locations getLocationSelection() {
        return locationTree.isCheckBoxesVisible() ? locations.getSelection() : locations.getSelectionIncludingChildrenFromSelectedParents();
    }

    /**
     * Clears the toolbar's saved selection once the live parameter, location or filter selection
     * stops matching it. The checks run in that order and stop at the first mismatch. Each check
     * compares counts, and when exactly one item is selected it also compares that item. Equal
     * counts above one count as a match without comparing the elements. Example: saved parameters
     * {A}, selected {B}: the sizes are both 1, the single items differ, so the saved selection is
     * cleared.
     */
    private void updateSavedSelectionsComboBox() {
        final Parameters parameters = ParameterUtils.get(activeRegionConfig.getParameters(), dataViewerToolBar.getCurrentSavedSelectionParameterIds());
        HashSet<Parameter> selectedParameters = new HashSet<>();
        this.parameters.getParameters().findVisibleSelectedParameters(selectedParameters);
        if (selectedParameters.size() != parameters.size() || (selectedParameters.size() == 1 && !selectedParameters.iterator().next().equals(parameters.get(0)))) {
            dataViewerToolBar.deselectSavedSelection();
        } else {
            final Locations locations = LocationUtils.get(activeRegionConfig.getLocations(), dataViewerToolBar.getCurrentSavedSelectionLocationIds());
            if (getLocationSelection().size() != locations.size() || (getLocationSelection().size() == 1 && !getLocationSelection().get(0).equals(locations.get(0)))) {
                dataViewerToolBar.deselectSavedSelection();
            } else {
                final Filters filters = FilterUtils.get(activeRegionConfig.getFilters(), dataViewerToolBar.getCurrentSavedSelectionFilterIds());
                if (this.filters.getSelection().size() != filters.size() || (this.filters.getSelection().size() == 1 && !this.filters.getSelection().get(0).equals(filters.get(0)))) {
                    dataViewerToolBar.deselectSavedSelection();
                }
            }
        }
    }

//Callback

    private void qualifierTreeMouseClickedListener(MouseEvent evt) {
        final int x = evt.getX();
        final int y = evt.getY();
        // getRowForLocation returns -1 when the click misses every row; getPathForRow then gives
        // null and the method returns.
        final int row = qualifierTree.getRowForLocation(x, y);
        final TreePath path = qualifierTree.getPathForRow(row);
        if (path == null) return;

        final Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (!(node instanceof ExplorerQualifierNode)) return;

        // only clicks on the summation icon right of the check box toggle the sum
        final Rectangle bounds = qualifierTree.getRowBounds(row);
        // Only a click in the summation icon strip just right of the check box counts. Example:
        // row minX 20, check box width 16, icon width 12, so x from 36 to 48 toggles the sum and
        // any other x is ignored.
        if (x < (bounds.getMinX() + qualifierTree.getCheckBoxWidth())) return;
        if (x > (bounds.getMinX() + qualifierTree.getCheckBoxWidth() + ExplorerQualifierNode.SUMMATION_ICON.getIconWidth())) return;

        final ExplorerQualifierNode qualifierNode = (ExplorerQualifierNode) node;
        // Flips the sum flag for every qualifier group of the clicked node. Only tree paths whose
        // node is this one are refreshed, and then the shared selection is updated.
        qualifierNode.setSumEnabledForAllQualifierGroups(!qualifierNode.isSumEnabledForAllQualifierGroups());
        JTreeUtils.valueForPathsChanged(qualifierTree, treeNode -> treeNode == node);
        qualifierTree.repaint();
        updateFewsExplorerSelection();
    }

    private void qualifierTreeSelectionListener(JCheckBoxTree tree) {
        if (disableEvents.isSet()) return;
        // The selection changed, so the map must rebuild its location shapes.
        bufferedMapBean.markShapeLocationsDirty();

        final int selectedInterpolatedValues = getLocationSelection().size();
        // A wait cursor is shown when no locations are selected or more than 10 are. Example: 3
        // selected locations gives no wait cursor; 0 or 11 gives one. The cursor is reset after
        // the refresh.
        final boolean busyCursor = selectedInterpolatedValues == 0 || selectedInterpolatedValues > 10;
        if (busyCursor) qualifierTree.setCursor(Cursor.getPredefinedCursor(WAIT_CURSOR));
        updateLocationIcons(false);
        updateParameterIcons(false);
        updateMapIcons();
        updateFewsExplorerSelection();
        if (busyCursor) qualifierTree.setCursor(null);
    }

    private void taskRunListSelectionListener(ListSelectionEvent evt) {
        assert evt != null;
        if (disableEvents.isSet()) return;
        bufferedMapBean.markShapeLocationsDirty();

        // Copies the list's selection into the task-run model: everything is deselected first,
        // then each selected list entry is marked, so entries removed from the list selection are
        // also cleared in the model.
        taskRuns.deselectAll();
        taskRunList.getSelectedValuesList().forEach(node -> node.setSelected(true));
        updateFewsExplorerSelection();

        // In docked mode, every document dockable that accepts a task-run selection receives the
        // descriptors of the newly selected runs.
        if (docking) {
            for (final Component dockable : (List<Component>) (List) displays.getDisplays(DockLocation.DOCUMENT)) {
                if (dockable instanceof SelectedTaskRunConsumer) {
                    ((SelectedTaskRunConsumer) dockable).setSelectedTaskRun(taskRuns.getSelection().getTaskRunDescriptors());
                }
            }
        }
    }

    private void taskRunListMouseClickedListener(MouseEvent evt) {
        assert EventQueue.isDispatchThread();
        if (evt.getClickCount() == 2) {
            final ExplorerTaskRun task = taskRuns.getSelection().getFirstSelected();
            if (task == null) return;
            // A double-click moves the system time to the first selected run's time zero, but only
            // when the system time is not adjusted automatically. Otherwise the double-click does
            // nothing.
            if (!environment.isAdjustSystemTimeAutomatically()) {
                environment.setSystemTime(task.getTaskRunDescriptor().getTime0());
                if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
                updateUI();
            }
        } else if (SwingUtilities.isRightMouseButton(evt) && evt.getClickCount() == 1 && taskRunListModel.getSize() > 0) {
            taskRunPopupMenu.show(taskRunList, evt.getX(), evt.getY());
        }
    }

    private void timeSeriesChangeListener(TimeSeriesGroup[] groups) {
        if (databaseTimeSeriesSnapshotUsed) return;
        boolean changed = false;
        // retry when the dirty map was swapped out by a consumer while adding
        while (true) {
            final ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup> current = dirtyTimeSeries.get();
            for (TimeSeriesGroup group : groups) {
                // Stops adding once the dirty map reaches the size limit of 1048576 as measured by
                // getShallowSizeOf; the remaining groups are then not recorded individually.
                // Groups added before the limit still set changed.
                if (MemorySizeUtils.getShallowSizeOf(current) >= 1048576L) break;
                changed = true;
                current.putIfAbsent(group, group);
            }
            if (current == dirtyTimeSeries.get()) break;
        }
        if (changed) {
            timeSeriesBlobsChanged.set(true);
        }
        // Marks the system-time-to-last-forecast-time value for recomputation when any changed
        // group is one of the groups it is based on, even if no group was added to the dirty map.
        if (CollectionUtils.containsAny(environment.getSystemTimeToLastForecastTimeTimeSeriesGroups(), groups)) {
            systemTimeToLastForecastTimeDirty.set(true);
        }
    }

    private void timeSeriesAddedListener(TimeSeriesGroup[] groups) {
        // When the estimated size for this many groups reaches the limit, all three flags are
        // raised without looking at the groups.
        if (MemorySizeUtils.getShallowSizeOfMap(groups.length) >= 1048576L) {
            timeSeriesAdded.set(true);
            ensembleTimeSeriesAdded.set(true);
            sampleTimeSeriesAdded.set(true);
        } else {
            for (TimeSeriesGroup group : groups) {
                // Temporary time series are ignored. Any other group sets timeSeriesAdded, and
                // also sets the ensemble or sample flag when the group is an ensemble or has
                // sample values.
                if (!group.getTimeSeriesType().isTemporary()) {
                    timeSeriesAdded.set(true);
                    if (group.isEnsemble()) ensembleTimeSeriesAdded.set(true);
                    if (group.getValueType() == TimeSeriesValueType.SAMPLE) sampleTimeSeriesAdded.set(true);
                }
            }
        }
    }

    private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
        // Uses the same add-then-check-reference retry as timeSeriesChangeListener, so ids are not
        // lost when the map is swapped mid-update.
        while (true) {
            final ConcurrentHashMap<String, String> current = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                final String shortModuleId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                current.putIfAbsent(shortModuleId, shortModuleId);
            }
            if (current == dirtyModuleInstanceIdsOrPrefixedGroupIds.get()) break;
        }
        // Set even when the array is empty.
        timeSeriesBlobsChanged.set(true);
    }

    private void timeNavigatorChangeListener(TimeNavigatorToolbar timeNavigatorToolbar) {
        if (disableEvents.isSet()) return;
        // Reads the selected time from the toolbar field, not from the parameter. The label
        // generator must get the new time before the location and map icons are rebuilt.
        this.displayTime = this.timeNavigatorToolbar.getSelectedTime();
        this.locationLabelGenerator.setDisplayTime(this.displayTime);
        this.updateLocationIcons(false);
        this.updateMapIcons();
        updatePanelHeaderLabels();
        bufferedMapBean.setTime(this.displayTime);
    }

    private void valueLabelButtonActionListener(ActionEvent evt) {
        if (disableEvents.isSet()) return;
        // The unit-label option only appears while value labels are on.
        unitLabelMenuItem.setVisible(valueLabelMenuItem.isSelected());
        updateUI();
    }

    private void showWarningIconsActionListener(ActionEvent evt) {
        if (disableEvents.isSet()) return;
        warningIconsVisible = showWarningIconsButton.isSelected();
        UserSettings.setBoolean("FewsExplorer", "showWarningIcons", warningIconsVisible);
        updateUI();
    }

    private void showTimeNavigatorActionListener(ActionEvent evt) {
        final boolean showTimeNavigator = showTimeNavigatorToggleButton.isSelected();
        // Showing the bar makes updateLocationIcons use historical times. Hiding it moves the
        // display time back to the current system time, so labels stop showing a historical
        // moment.
        locationHistoryBarVisible = showTimeNavigator;
        updateLocationIcons(false);

        locationConfigDiffModeMenuItem.setVisible(showTimeNavigator);
        if (!showTimeNavigator) {
            this.displayTime = systemTime;
            locationLabelGenerator.setDisplayTime(displayTime);
        }

        this.timeNavigatorToolbar.setVisible(showTimeNavigator);
        this.timeButton.setVisible(showTimeNavigator);
        this.historyTimeNavigatorTickFilterButton.setVisible(showTimeNavigator);
        if (!showTimeNavigator) this.historicalTimeNavigatorTickFilterToolWindow.setVisible(false);
        this.selectTimeZeroButton.setVisible(showTimeNavigator);
        this.extendViewPeriodButton.setVisible(showTimeNavigator);
        updateUI();
    }

    private void updateTimesTimeNavigatorToolbar() {
        if (!locationHistoryBarVisible)
            return;
        // Only locations in the current filter selection feed the tick filter window, which
        // supplies the candidate times for the given view period.
        final Locations selectedLocations = activeRegionConfig.getLocations().get(selectedFiltersLocationsBitSet);

        historicalTimeNavigatorTickFilterToolWindow.setLocations(selectedLocations, historicalLocationViewPeriod);
        long[] toTimes = historicalTimeNavigatorTickFilterToolWindow.toTimes();
        // Sorts the times in ascending order before they go to the toolbar.
        Arrays.sort(toTimes);
        // Events are suppressed so setTimes and setIndex do not trigger
        // timeNavigatorChangeListener; the display time is then taken over explicitly below. When
        // nearestIndexOf returns -1 (for example with no times), the toolbar keeps whichever index
        // setTimes left.
        try (AutoOff ignored = disableEvents.set()) {
            timeNavigatorToolbar.setTimes(toTimes);
            final int index = timeNavigatorToolbar.nearestIndexOf(displayTime);
            if (index != -1) timeNavigatorToolbar.setIndex(index);
        }
        this.displayTime = this.timeNavigatorToolbar.getSelectedTime();
        this.locationLabelGenerator.setDisplayTime(this.displayTime);
        this.updateLocationIcons(true);
        this.updateMapIcons();
        bufferedMapBean.setTime(displayTime);
    }

    private void timeDialogApplyListener(ActionEvent ignored) {
        historicalLocationViewPeriod = historicalLocationsViewPeriodDialog.getPeriod();
        // The filter is applied again for the new period before the navigator times are rebuilt
        // from the filtered locations.
        applyActiveFilter();
        updateTimesTimeNavigatorToolbar();
    }

    private void extendViewPeriodActionListener(ActionEvent ignored) {
        final Filters filters = this.filters.getSelectionIncludingSubFilters();
        // One bit per location in the region, all clear at first; the selected filters and their
        // sub-filters set the bits of their original locations for any time.
        long[] originalLocationInts = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), null);
        filters.addOriginalLocationsTo(Period.ANY_TIME, originalLocationInts, locationBitSetBuffer);
        final Locations selectedOriginalLocations = activeRegionConfig.getLocations().get(originalLocationInts);
        final Period newViewPeriod = LocationUtils.getVisibilityChangesPeriod(selectedOriginalLocations);
        // Period.NEVER means none of those locations ever changes visibility. The user is told so
        // and nothing else changes.
        if (newViewPeriod == Period.NEVER) {
            JOptionPane.showMessageDialog(this, Messages.getGlobal().getString("FewsExplorer.NoTimeDependentLocations"));
            return;
        }
        historicalLocationViewPeriod = newViewPeriod;
        final HistoricalLocationsViewPeriodDialog viewPeriodDialog = historicalLocationsViewPeriodDialog;
        // Keeps an open period dialog in step with the period derived here.
        if (viewPeriodDialog != null) viewPeriodDialog.setPeriod(historicalLocationViewPeriod);
        applyActiveFilter();
        updateTimesTimeNavigatorToolbar();

        // When the new period still gives no navigator times, the tick filter window is opened so
        // the user can change which times are used.
        if (timeNavigatorToolbar.getTimeCount() > 0) return;
        WindowUtils.centerToOwner(historicalTimeNavigatorTickFilterToolWindow);
        historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
    }

    private void selectViewPeriodTimeNavigatorActionListener(ActionEvent evt) {
        final HistoricalLocationsViewPeriodDialog periodDialog = historicalLocationsViewPeriodDialog;
        // A new dialog is created when none exists or when its owner is not the frame that now
        // holds this pane; the old dialog is disposed first. Its apply button runs
        // timeDialogApplyListener.
        if (periodDialog == null || periodDialog.getOwner() != WindowUtils.getParentFrame(this.getRootPane())) {
            if (periodDialog != null) periodDialog.dispose();
            historicalLocationsViewPeriodDialog =
                    new HistoricalLocationsViewPeriodDialog(WindowUtils.getParentFrame(this.getRootPane()), environment.getDateFormat(), environment.getSimpleEquidistantTimeStep(), historicalLocationViewPeriod);
            historicalLocationsViewPeriodDialog.setApplyListener(this::timeDialogApplyListener);
        }
        historicalLocationsViewPeriodDialog.setLocationRelativeTo(((Component) evt.getSource()));
        final Point currentLocation = historicalLocationsViewPeriodDialog.getLocation();
        historicalLocationsViewPeriodDialog.setLocation(currentLocation);
        historicalLocationsViewPeriodDialog.setVisible(true);
    }

    private void historyTimeNavigatorTickFilterButtonActionListener(ActionEvent evt) {
        WindowUtils.centerToOwner(historicalTimeNavigatorTickFilterToolWindow);
        historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
    }

    private void toggleCheckBoxLocationsSelectionActionListener(ActionEvent ignored) {
        if (disableEvents.isSet()) return;
        // The new mode is the opposite of the tree's current check box visibility, not the menu
        // item's state. Parent-child selection is adjusted before the tree switches modes, so
        // afterOnlyLocationSelectionChanged still sees the old mode through getLocationSelection.
        final boolean checkBoxSelectionEnabledFlag = !locationTree.isCheckBoxesVisible();
        if (checkBoxSelectionEnabledFlag) locations.selectChildrenWhenParentIsSelected();
        else locations.deselectChildrenWhenParentIsSelected();
        afterOnlyLocationSelectionChanged();
        UserSettings.setBoolean("CheckBoxSelection", "locationTree", checkBoxSelectionEnabledFlag);
        locationTreeCheckBoxSelectionMenuItem.setSelected(checkBoxSelectionEnabledFlag);
        locationTree.setCheckBoxesVisible(checkBoxSelectionEnabledFlag);
    }

    private void toggleCheckBoxParametersSelectionActionListener(ActionEvent ignored) {
        if (disableEvents.isSet()) return;
        // Unlike the location toggle, this reads the new mode from the menu item's own selected
        // state.
        final boolean checkBoxSelectionEnabledFlag = parameterTreeCheckBoxSelectionMenuItem.isSelected();
        UserSettings.setBoolean("CheckBoxSelection", "parameterTree", checkBoxSelectionEnabledFlag);
        parameterTree.setCheckBoxesVisible(checkBoxSelectionEnabledFlag);
    }

    private void toggleCheckBoxQualifiersSelectionActionListener(ActionEvent ignored) {
        if (disableEvents.isSet()) return;
        final boolean checkBoxSelectionEnabledFlag = qualifierTreeCheckBoxSelectionMenuItem.isSelected();
        UserSettings.setBoolean("CheckBoxSelection", "qualifierTree", checkBoxSelectionEnabledFlag);
        qualifierTree.setCheckBoxesVisible(checkBoxSelectionEnabledFlag);
    }

    private void dataFilterGroupActionListener(ActionEvent ignored) {
        if (disableEvents.isSet()) return;
        // Saves the availability filter of all three trees whenever any of the filter menu items
        // changes, and then refreshes the UI.
        UserSettings.setEnum("TreeFilter", "locationTree", getTreeFilter(locationCurrentlyAvailableMenuItem, locationSomewhereAvailableMenuItem));
        UserSettings.setEnum("TreeFilter", "parameterTree", getTreeFilter(parameterCurrentlyAvailableMenuItem, parameterSomewhereAvailableMenuItem));
        UserSettings.setEnum("TreeFilter", "qualifierTree", getTreeFilter(qualifierCurrentlyAvailableMenuItem, qualifierSomewhereAvailableMenuItem));
        updateUI();
    }
}
