/*
 * Coordinates the explorer frame's reactions to user input. It handles clicks and selection
 * changes in the filter, location, parameter, qualifier and task-run widgets, the history time
 * navigator controls, and incoming time series events. Most handlers return early while the shared
 * disableEvents guard is set, so programmatic updates done inside that guard do not trigger them
 * again. Handlers that act mark the map's shape locations dirty, then run a fixed chain of
 * updates: location icons, map icons, the location tree, and the explorer selection. Per-filter
 * overruling periods live in sparse arrays indexed by filter index, and history navigation state
 * lives in displayTime and the view-period fields.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedTaskRunConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.FilterUtils;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroupsEvent;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingUtils;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	/**
	 * Reentrancy guard shared by all listeners below; code that changes widgets programmatically
	 * holds set() in a try-with-resources block, and the listeners return immediately while
	 * isSet() is true.
	 */
	private final AutoOff disableEvents = new AutoOff();

	private FewsExplorerEnvironment environment;

	private RegionConfig activeRegionConfig = null;

	private boolean databaseTimeSeriesSnapshotUsed = false;

	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;

	/**
	 * Bit set over the active region's location indexes, read by updateTimesTimeNavigatorToolbar
	 * to pick the locations whose history times feed the navigator.
	 */
	private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
	/**
	 * Scratch bit set passed to the filter location calculations so they can reuse it as working
	 * storage.
	 */
	private long[] locationBitSetBuffer = Clasz.longs.emptyArray();

	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;

	private boolean locationsInMapExtentDirty = true;

	/** Indicates whether location historyBar is visible. */
	private volatile boolean locationHistoryBarVisible = false;

	/** Location history time (data viewer) */
	private long locationHistoryOverruledT0 = Long.MIN_VALUE;

	// Docking
	protected final boolean docking;

	private Displays displays = null;

	private DataViewerToolBar dataViewerToolBar;

	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	/** Filter for the locations on the map. */
	private JCheckBoxTree filterTree = null;

	/** Location tree at the west of the screen. */
	private JCheckBoxTree locationTree = null;

	/** Parameter tree at the west of the screen. */
	private JCheckBoxTree parameterTree = null;

	/** Qualifier tree at the west of the screen. */
	private JCheckBoxTree qualifierTree = null;

	/** Checkbox menu item for location tree. */
	private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;

	/** Checkbox menu item for parameter tree. */
	private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;

	private JMenuItem locationConfigDiffModeMenuItem;

	private JList<ExplorerTaskRun> taskRunList = null;

	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();

	private final DefaultListModel taskRunListModel = new DefaultListModel();

	private FewsMenuBar menuBar;

	/** List with overruling filter period start times (data viewer) */
	private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);

	/** List with overruling filter period end times (data viewer) */
	private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);

	/**
	 * These flags are only raised to true, by timeSeriesChangeListener, when the matching kind of
	 * singular time series group is added.
	 */
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

	private JToggleButton showWarningIconsButton = null;

	private boolean warningIconsVisible = true;

	private JMenuItem valueLabelMenuItem = null;

	private JMenuItem unitLabelMenuItem = null;

	/** Show history time navigator */
	private JToggleButton showTimeNavigatorToggleButton = null;

	/** Time navigator bar for the history period */
	private TimeNavigatorToolbar timeNavigatorToolbar = null;

	/** Time with selected time zoom period string */
	private JButton timeButton = null;

	/** Time navigator bar filter button */
	private JButton historyTimeNavigatorTickFilterButton = null;

	/** Period used as input for the historical locations */
	private Period historicalLocationViewPeriod = null;

	/** Button for selecting the time period for t0 */
	private JButton selectTimeZeroButton = null;

	/** Button for setting extended time period for location tree */
	private JButton extendViewPeriodButton = null;

	/** View period popup */
	private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;

	/** Time filtering popup */
	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

	/** The displayed time - i.e. the time for which location icons are being drawn */
	private long displayTime;

	/**
	 * Starts at Long.MIN_VALUE until a system time is known; displayTime falls back to it when the
	 * history bar is hidden.
	 */
	private volatile long systemTime = Long.MIN_VALUE;

	private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	/**
	 * Raised by timeSeriesChangeListener when an event may have moved a group's
	 * system-time-to-last-forecast-time window.
	 */
	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

	/**
	 * Both times are recorded even when one is null, so clearing one side also clears the stored
	 * overrule for that filter.
	 */
	private void applyNewFilterPeriod(ExplorerFilter filter, RelativeTime startTime, RelativeTime endTime) {
		int index = filter.getFilter().getIndex();
		this.overrulingFilterStartTimes.set(index, startTime);
		this.overrulingFilterEndTimes.set(index, endTime);

		filter.setOverrulingStartTime(startTime);
		filter.setOverrulingEndTime(endTime);

		// With an open-ended or cleared period there is nothing to zoom to, so open time series
		// dialogs are left as they are.
		if(startTime == null || endTime == null) {
			return;
		}

		// The period is resolved with the calendar of the environment's date format; a null result
		// also leaves the dialogs unchanged.
		Period period = toPeriod(startTime, endTime, environment.getDateFormat().getCalendar());
		if(period == null) {
			return;
		}

		List<Component> allDisplays = this.environment.getAllDisplays();
		for(int i = 0, size = allDisplays.size(); i < size; i++) {
			Component current = allDisplays.get(i);

			// Only TimeSeriesDialog displays are affected; each one is zoomed to the new period
			// and then reloads its data.
			if(current instanceof TimeSeriesDialog) {
				TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)current;
				timeSeriesDialog.setZoomedPeriod(period);
				timeSeriesDialog.reloadTimeSeries();
			}
		}
	}

	// ------------------------------------------------------------------------
	// Events
	// ------------------------------------------------------------------------

	private void locationTreeMouseClickedListener(MouseEvent e) {
		assert e != null;

		// Right clicks are handled elsewhere; any left or middle click, single or double, first
		// pans the map to the selection.
		if(SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		panToSelection(0);

		if(e.getClickCount() != 2) {
			return;
		}

		// No location details when ROOT node and handles are displayed and node handle is clicked
		if(locationTree.getShowsRootHandles() && e.getX() < SwingUtils.scale(10)) {
			return;
		}

		menuBar.runDoubleClickTasks();
	}

	private void locationTreeSelectionListener(JCheckBoxTree source) {
		assert source != null;
		if(disableEvents.isSet()) {
			return;
		}

		// Only the location selection changed, so the lighter afterOnlyLocationSelectionChanged
		// path is used instead of the full icon refresh that the parameter listener does.
		bufferedMapBean.markShapeLocationsDirty();

		afterOnlyLocationSelectionChanged();
	}

	private void parameterTreeSelectionListener(JCheckBoxTree source) {
		assert source != null;
		if(disableEvents.isSet()) {
			return;
		}

		bufferedMapBean.markShapeLocationsDirty();

		// Show wait cursor
		Locations selectedLocations = getLocationSelection();
		// The wait cursor is shown when no locations are selected (every location then takes part)
		// or more than 10 are; for example, 11 selected locations show it and 10 do not.
		boolean wait = selectedLocations.isEmpty() || selectedLocations.size() > 10;
		if(wait) {
			parameterTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		updateLocationIcons();
		updateMapIcons();
		updateLocationTree();
		// Qualifier icons are refreshed here, and parameter icons in the qualifier listener; each
		// tree updates the other's icons but not its own.
		updateQualifierIcons(false);
		updateFewsExplorerSelection();

		// Hide wait cursor
		if(wait) {
			parameterTree.setCursor(null);
		}
		// Runs after the cursor is restored, so the combo box check is not counted as part of the
		// wait.
		updateSavedSelectionsComboBox();
	}

	/**
	 * With checkboxes visible only the checked nodes count; without them, selecting a parent node
	 * implies all of its children.
	 */
	private Locations getLocationSelection() {
		return locationTree.isCheckBoxesVisible() ? locations.getSelection() : locations.getSelectionIncludingChildrenFromSelectedParents();
	}

	/**
	 * Deselects the saved selection in the toolbar as soon as parameters, locations or filters
	 * stop matching it; the checks run in that order and stop at the first mismatch.
	 */
	private void updateSavedSelectionsComboBox() {
		Parameters savedSelectionParameters = ParameterUtils.get(this.activeRegionConfig.getParameters(), this.dataViewerToolBar.getCurrentSavedSelectionParameterIds());
		Set<Parameter> currentSelectedParameters = new HashSet<>();
		this.parameters.getParameters().findVisibleSelectedParameters(currentSelectedParameters);
		// Sets match when their sizes are equal and, if exactly one element is selected, that
		// element equals the saved one; for two or more elements only the counts are compared, and
		// two empty sets match. The get(0) call is reached only when the size is 1.
		boolean sameParemeters = currentSelectedParameters.size() == savedSelectionParameters.size() &&
			(currentSelectedParameters.size() != 1 || currentSelectedParameters.iterator().next().fastEquals(savedSelectionParameters.get(0)));
		if(!sameParemeters) {
			this.dataViewerToolBar.deselectSavedSelection();
			return;
		}
		Locations savedSelectionLocations = LocationUtils.get(this.activeRegionConfig.getLocations(), this.dataViewerToolBar.getCurrentSavedSelectionLocationIds());
		boolean sameLocations = getLocationSelection().size() == savedSelectionLocations.size() &&
			(getLocationSelection().size() != 1 || getLocationSelection().get(0).fastEquals(savedSelectionLocations.get(0)));
		if(!sameLocations) {
			this.dataViewerToolBar.deselectSavedSelection();
			return;
		}
		Filters savedSelectionFilters = FilterUtils.get(this.activeRegionConfig.getFilters(), this.dataViewerToolBar.getCurrentSavedSelectionFilterIds());
		boolean sameFilters = this.filters.getSelection().size() == savedSelectionFilters.size() &&
			(this.filters.getSelection().size() != 1 || this.filters.getSelection().get(0).fastEquals(savedSelectionFilters.get(0)));
		if(!sameFilters) {
			this.dataViewerToolBar.deselectSavedSelection();
		}
	}

	/**
	 * Toggles summing for a qualifier node when the statistics icon drawn right after its checkbox
	 * is clicked; clicks on the checkbox or the label fall through to normal tree handling.
	 */
	private void qualifierTreeMouseClickedListener(MouseEvent e) {
		// Is statistics icon clicked?
		int x = e.getX();
		int y = e.getY();
		int row = qualifierTree.getRowForLocation(x, y);
		TreePath treePath = qualifierTree.getPathForRow(row);
		if(treePath == null) {
			// There is no node selected
			return;
		}
		Object object = ((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();
		if(!(object instanceof ExplorerQualifierNode)) {
			return;
		}
		ExplorerQualifierNode qualifierNode = (ExplorerQualifierNode)object;
		Rectangle bounds = qualifierTree.getRowBounds(row);
		// Hit testing is relative to the row's left edge: with a 16 pixel checkbox and a 16 pixel
		// icon, offsets 0 to 15 hit the checkbox and 16 to 32 hit the icon.
		if(x < bounds.getMinX() + qualifierTree.getCheckBoxWidth()) {
			// Checkbox clicked
			return;
		}
		if(x > bounds.getMinX() + qualifierTree.getCheckBoxWidth() + IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.svg").getIconWidth()) {
			// Statistics icon not clicked
			return;
		}

		// Set flag
		qualifierNode.setSumEnabledForAllQualifierGroups(!qualifierNode.isSumEnabledForAllQualifierGroups());

		// Repaint qualifier combo tree
		qualifierTree.getModel().valueForPathChanged(treePath, object);
		qualifierTree.repaint();

		// Update map
		updateFewsExplorerSelection();
	}

	/**
	 * Mirrors parameterTreeSelectionListener, including the same 10-location wait cursor
	 * threshold, but refreshes parameter icons instead of qualifier icons.
	 */
	private void qualifierTreeSelectionListener(JCheckBoxTree source) {
		if(disableEvents.isSet()) {
			return;
		}

		bufferedMapBean.markShapeLocationsDirty();

		// Show wait cursor
		Locations selectedLocations = getLocationSelection();
		boolean wait = selectedLocations.isEmpty() || selectedLocations.size() > 10;
		if(wait) {
			qualifierTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		updateLocationIcons();
		updateMapIcons();
		updateLocationTree();
		updateParameterIcons(false);
		updateFewsExplorerSelection();

		// Hide wait cursor
		if(wait) {
			qualifierTree.setCursor(null);
		}
	}

	private void taskRunListSelectionListener(ListSelectionEvent e) {
		assert e != null;
		if(disableEvents.isSet()) {
			return;
		}

		bufferedMapBean.markShapeLocationsDirty();

		// Rebuilds the selected flags of the task runs from the list widget, so runs no longer
		// selected in the list are cleared.
		taskRuns.deselectAll();
		taskRunList.getSelectedValuesList().forEach(selection -> selection.setSelected(true));

		updateFewsExplorerSelection();
		updateSelectedTaskRunConsumers();
	}
	/**
	 * Used only in docking mode; for each task run selected through the what-ifs in the segment
	 * selection, its child runs are passed to the dirty time series collector before the consumers
	 * are updated.
	 */
	void updateWhatIfTaskRunSelection() {
		if(!docking) return;
		environment.getSegmentSelection()
			.getTaskRunDescriptorSelectionForSelectedWhatIfs()
			.forEach(taskRunDescriptor ->
				dirtyTimeSeriesCollector.dataStoreCurrentsChangeListener(
					environment.getDataStore().getRuns().getModuleRunDescriptors()
						.getTaskRunChildren(taskRunDescriptor)));
		updateSelectedTaskRunConsumers();
	}
	/**
	 * Pushes the environment's current task run descriptor selection to every document-area
	 * display that implements SelectedTaskRunConsumer; without docking there is no displays
	 * container, so it returns.
	 */
	void updateSelectedTaskRunConsumers() {
		if(!docking) return;
		for(Component selectedTaskRunConsumer : displays.getDisplays(DockLocation.DOCUMENT))
			if(selectedTaskRunConsumer instanceof SelectedTaskRunConsumer)
				((SelectedTaskRunConsumer)selectedTaskRunConsumer)
					.setSelectedTaskRun(environment.getSelection().getTaskRunDescriptors());
	}

	private void taskRunListMouseClickedListener(MouseEvent e) {
		assert ThreadUtils.isEventDispatchThread();

		// A double click moves the system time to the T0 of the first selected task run, but only
		// when the system time is not adjusted automatically.
		if(e.getClickCount() == 2) {
			// Set system time to selected task run
			ExplorerTaskRun taskRun = taskRuns.getSelection().getFirstSelected();
			if(taskRun == null) {
				return;
			}
			if(!environment.isAdjustSystemTimeAutomatically()) {
				environment.setSystemTime(taskRun.getTaskRunDescriptor().getTime0());
				// With a database snapshot the data is fixed, so the time series are not marked
				// dirty for reloading.
				if(!databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
				updateUI();
			}
		}
		else if(SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1 && taskRunListModel.getSize() > 0) {
			// Right click pops up the task run menu
			taskRunPopupMenu.show(taskRunList, e.getX(), e.getY());
		}
	}

	/**
	 * The added flags are recorded even in snapshot mode; only the forecast-window check after
	 * them is skipped.
	 */
	private void timeSeriesChangeListener(TimeSeriesGroupsEvent groupsEvent) {
		if(groupsEvent.isSingularGroupAdded()) {
			timeSeriesAdded.set(true);
		}

		if(groupsEvent.isEnsembleSingularGroupAdded()) {
			ensembleTimeSeriesAdded.set(true);
		}

		if(groupsEvent.isSampleSingularGroupAdded()) {
			sampleTimeSeriesAdded.set(true);
		}

		if(databaseTimeSeriesSnapshotUsed) return;

		boolean isSingularEvent = groupsEvent.isSingularGroupAdded();
		UnmodifiableList systemTimeToLastForecastTimeGroups = environment.getSystemTimeToLastForecastTimeTimeSeriesGroups(isSingularEvent);
		// When the event reports that its change limit was exceeded, the window is marked dirty
		// without checking each group.
		if(groupsEvent.isMaxChangedExceeded()) {
			this.systemTimeToLastForecastTimeDirty.set(true);
		} else {
			// Otherwise the window is dirty when any group allowing forecasts is affected by the
			// event.
			if(systemTimeToLastForecastTimeGroups.anyMatch(timeSeriesGroup -> {
				TimeSeriesGroup g = (TimeSeriesGroup) timeSeriesGroup;
				if(!g.isForecastAllowed()) return false;

				if(groupsEvent.isSingularGroupAdded()) {
					if(groupsEvent.isMaxChangedExceeded()) {
						assert g.isSystemTimeToLastForecastTimeChanged() : "Change on GroupsEvent is not propagated to group";
						return true;
					}
					else {
						long newTime = g.getLastForecastStartTime();
						// For an added singular group this holds when the group's last forecast
						// start lies past the event maximum and differs from the stored window
						// start; for example, max 100, new time 120 and stored 110 give true.
						return newTime > groupsEvent.getMax() && newTime != g.getSystemTimeToLastForecastTimeStart();
					}
				}
				else if(groupsEvent.isSystemTimeChanging()) {
					// The range is widened to cover both the event's system time span and the
					// group's own earliest and latest system times.
					long minSystemTime = Math.min(groupsEvent.getMinSystemTime(), g.getEarliestSystemTime());
					long maxSystemTime = Math.max(groupsEvent.getMaxSystemTime(), g.getLatestSystemTime());

					try {
						long time = g.isForecastAllowed() ? g.getFirstForecastStartTime() : g.getLastForecastStartTime();
						// The forecast time must lie strictly inside the widened range, or be
						// Long.MAX_VALUE while the window duration is at least the range maximum.
						return time > minSystemTime && (time < maxSystemTime
							|| time == Long.MAX_VALUE && g.getSystemTimeToLastForecastTimeDuration() >= maxSystemTime);

					}
					finally {
						// References are cleared in finally, so they are released on a true or
						// false result and also when a getter throws.
						g.clearReferences();
					}
				}
				return false;
			})) {
				this.systemTimeToLastForecastTimeDirty.set(true);
			}
		}
	}

	private void timeNavigatorChangeListener(TimeNavigatorToolbar source) {
		if(disableEvents.isSet()) {
			return;
		}

		// The label generator, the map icons and the map bean all read this time, so it is copied
		// into each of them before the views are refreshed.
		displayTime = this.timeNavigatorToolbar.getSelectedTime();

		this.locationLabelGenerator.setDisplayTime(this.displayTime);
		// Which locations fall inside the map extent depends on the display time, so that list is
		// recomputed.
		this.locationsInMapExtentDirty = true;

		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		updatePanelHeaderLabels();
		bufferedMapBean.setTime(this.displayTime);
	}

	// ------------------------------------------------------------------------
	// Menu
	// ------------------------------------------------------------------------

	private void valueLabelButtonActionListener(ActionEvent e) {
		if(disableEvents.isSet()) {
			return;
		}

		// Unit label option is only available when value labels are shown
		this.unitLabelMenuItem.setVisible(this.valueLabelMenuItem.isSelected());
		updateUI();
	}

	/** Toggles the visibility of the warning icons. */
	private void showWarningIconsActionListener(ActionEvent e) {
		if(this.disableEvents.isSet()) {
			return;
		}

		this.warningIconsVisible = this.showWarningIconsButton.isSelected();
		// Persisted, so the next session starts with the same choice.
		UserSettings.setBoolean("FewsExplorer", "showWarningIcons", this.warningIconsVisible);
		updateUI();
	}

	/**
	 * Unlike the other menu handlers this one has no disableEvents check, so it also runs during
	 * guarded updates.
	 */
	private void showTimeNavigatorActionListener(ActionEvent e) {
		// Set combo navigator bar visible
		boolean selected = showTimeNavigatorToggleButton.isSelected();

		locationHistoryBarVisible = selected;

		this.locationsInMapExtentDirty = true;

		// Location icons
		updateLocationIcons();
		updateLocationsInMapExtent();
		updateLocationTree();

		this.locationConfigDiffModeMenuItem.setVisible(selected);

		// Restore systemTime
		if(!selected) {
			if(this.locationHistoryOverruledT0 != Long.MIN_VALUE && !this.environment.isAdjustSystemTimeAutomatically()) {
				this.environment.setSystemTime(locationHistoryOverruledT0);
			}
			this.displayTime = systemTime;

			this.locationLabelGenerator.setDisplayTime(this.displayTime);
		}

		timeNavigatorToolbar.setVisible(selected);
		this.timeButton.setVisible(selected);
		this.historyTimeNavigatorTickFilterButton.setVisible(selected);

		if(!selected) {
			this.historicalTimeNavigatorTickFilterToolWindow.setVisible(false);
		}

		this.selectTimeZeroButton.setVisible(selected);
		// Choosing T0 by hand conflicts with automatic system time adjustment, so the button is
		// disabled in that mode.
		this.selectTimeZeroButton.setEnabled(!this.environment.isAdjustSystemTimeAutomatically());
		this.extendViewPeriodButton.setVisible(selected);

		// Update GUI
		updateUI();
	}

	/**
	 * Does nothing while the history bar is hidden; otherwise it rebuilds the navigator's ticks
	 * from the history times of the locations in the selected filters within the view period.
	 */
	private void updateTimesTimeNavigatorToolbar() {
		if(!this.locationHistoryBarVisible) {
			return;
		}

		Locations condensedLocations = activeRegionConfig.getLocations().get(this.selectedFiltersLocationsBitSet);

		this.historicalTimeNavigatorTickFilterToolWindow.setLocations(condensedLocations, this.historicalLocationViewPeriod);
		long[] times = this.historicalTimeNavigatorTickFilterToolWindow.toTimes();
		// The navigator expects its times in ascending order.
		Arrays.sort(times);

		//Set the time combo
		try(AutoOff off = disableEvents.set()) {
			this.timeNavigatorToolbar.setTimes(times);
			int displayedTimeIndex = this.timeNavigatorToolbar.nearestIndexOf(displayTime);
			// A result of -1 means no nearest time was found, and the index the toolbar chose in
			// setTimes is kept.
			if(displayedTimeIndex != -1)
				this.timeNavigatorToolbar.setIndex(displayedTimeIndex);
		}

		// Update locations
		this.displayTime = this.timeNavigatorToolbar.getSelectedTime();

		this.locationLabelGenerator.setDisplayTime(this.displayTime);
		this.locationsInMapExtentDirty = true;

		// Apply
		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();

		updateLocationTree();

		bufferedMapBean.setTime(this.displayTime);
	}

	/**
	 * The filter is applied before the navigator is rebuilt, because the rebuild reads
	 * selectedFiltersLocationsBitSet.
	 */
	private void timeDialogApplyListener(ActionEvent source) {
		this.historicalLocationViewPeriod = this.historicalLocationsViewPeriodDialog.getPeriod();
		applyActiveFilter();
		updateTimesTimeNavigatorToolbar();
	}

	/**
	 * Sets the view period to the whole span over which the locations of the selected filters,
	 * sub-filters included, change visibility.
	 */
	private void extendViewPeriodActionListener(ActionEvent e) {
		Filters filters = this.filters.getSelectionIncludingSubFilters();
		// The bit set is sized to the region's location count, and Period.ANY_TIME collects the
		// original filter locations regardless of time.
		long[] locationSelection = BinaryUtils.createBitSet(this.activeRegionConfig.getLocations().size(), null);
		filters.addOriginalLocationsTo(Period.ANY_TIME, locationSelection, this.locationBitSetBuffer);
		// Calculate maximum period range

		Locations selectedLocations = activeRegionConfig.getLocations().get(locationSelection);
		Period interval = LocationUtils.getVisibilityChangesPeriod(selectedLocations);
		// Period.NEVER means none of these locations has time-dependent visibility, so the user is
		// told and the period is left unchanged.
		if(interval == Period.NEVER) {
			JOptionPane.showMessageDialog(this, Messages.get("FewsExplorer.NoTimeDependentLocations"));
			return;
		}

		// Set period
		this.historicalLocationViewPeriod = interval;

		// Set dialog
		if(this.historicalLocationsViewPeriodDialog != null) {
			this.historicalLocationsViewPeriodDialog.setPeriod(this.historicalLocationViewPeriod);
		}


		// Apply
		applyActiveFilter();
		updateTimesTimeNavigatorToolbar();

		// Show historical location forecast time navigator tick filter pop up
		if(this.timeNavigatorToolbar.getTimeCount() > 0) {
			return;
		}

		WindowUtils.centerToOwner(this.historicalTimeNavigatorTickFilterToolWindow);
		this.historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
	}

	private void selectViewPeriodTimeNavigatorActionListener(ActionEvent event) {
		// The dialog is created again, after disposing the old one, when none exists or the frame
		// now has a different parent frame than the dialog's owner.
		if(this.historicalLocationsViewPeriodDialog == null || this.historicalLocationsViewPeriodDialog.getOwner() != WindowUtils.getParentFrame(this.getRootPane())) {
			if(this.historicalLocationsViewPeriodDialog != null) {
				this.historicalLocationsViewPeriodDialog.dispose();
			}

			this.historicalLocationsViewPeriodDialog = new HistoricalLocationsViewPeriodDialog(
				WindowUtils.getParentFrame(this.getRootPane()), environment.getDateFormat(), environment.getSimpleEquidistantTimeStep(), this.historicalLocationViewPeriod);
			this.historicalLocationsViewPeriodDialog.setApplyListener(this::timeDialogApplyListener);
		}

		this.historicalLocationsViewPeriodDialog.setLocationRelativeTo((Component)event.getSource());

		// Re-apply the computed location explicitly
		Point cachedLocation = this.historicalLocationsViewPeriodDialog.getLocation();
		this.historicalLocationsViewPeriodDialog.setLocation(cachedLocation);

		this.historicalLocationsViewPeriodDialog.setVisible(true);
	}

	private void historyTimeNavigatorTickFilterButtonActionListener(ActionEvent e) {
		WindowUtils.centerToOwner(historicalTimeNavigatorTickFilterToolWindow);
		this.historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
	}

	private void toggleCheckBoxLocationsSelectionActionListener(ActionEvent event) {
		if(disableEvents.isSet()) {
			return;
		}

		// The new state is the inverse of the tree's current state, and the location selection is
		// converted first so the same nodes stay selected under the new checkbox mode.
		boolean checkBoxesVisible = !locationTree.isCheckBoxesVisible();
		if(checkBoxesVisible) locations.selectChildrenWhenParentIsSelected();
		else locations.deselectChildrenWhenParentIsSelected();

		afterOnlyLocationSelectionChanged();

		// The setting and the menu item are synchronized to the new state; the tree itself is
		// switched last.
		UserSettings.setBoolean("CheckBoxSelection", "locationTree", checkBoxesVisible);
		locationTreeCheckBoxSelectionMenuItem.setSelected(checkBoxesVisible);
		locationTree.setCheckBoxesVisible(checkBoxesVisible);
	}

	private void toggleCheckBoxParametersSelectionActionListener(ActionEvent event) {
		if(disableEvents.isSet()) {
			return;
		}

		// Here the state is read from the menu item, which Swing has already toggled, and only the
		// parameter tree's display and the stored setting are changed.
		boolean checkBoxesVisible = parameterTreeCheckBoxSelectionMenuItem.isSelected();

		UserSettings.setBoolean("CheckBoxSelection", "parameterTree", checkBoxesVisible);
		parameterTree.setCheckBoxesVisible(checkBoxesVisible);
	}

}
