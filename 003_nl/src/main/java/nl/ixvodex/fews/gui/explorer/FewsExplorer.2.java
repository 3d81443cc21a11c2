/*
 * Handles the explorer frame's events: clicks and selection changes in the location, qualifier and
 * task run views, the historical time navigator, and change notices from the data store. UI
 * listeners return early while the disableEvents guard is set, then update shared state and call
 * the refresh methods (icons, map, trees, header labels) in a fixed order. Data-store listeners do
 * no refreshing themselves; they add ids to dirty sets under a lock on each set and raise atomic
 * flags for a later refresh to read. Checkbox and tree filter choices are saved to UserSettings
 * whenever they change.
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
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;

/**
 * Fields below hold state shared by the listeners; most UI fields start null and are dereferenced
 * without null checks, so they must be built before any listener can fire.
 */
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	/**
	 * Chosen from two menu items by getTreeFilter; NONE means neither availability item is
	 * selected.
	 */
	private enum TreeFilterOption {
		NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE
	}

	private FewsExplorerEnvironment environment;

	// General state
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Stays null until a region config is applied; updateSavedSelectionsComboBox,
	 * updateTimesTimeNavigatorToolbar and extendViewPeriodActionListener dereference it directly.
	 */
	private RegionConfig activeRegionConfig = null;
	/**
	 * When true, timeSeriesChangeListener ignores changes and a task run double-click does not
	 * mark the time series infos dirty.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	
	/**
	 * One bit per location of the active region config, packed into longs, used to look up the
	 * locations that the history toolbar works with.
	 */
	private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray(); 
	/**
	 * Scratch bit set passed to addOriginalLocationsTo so a buffer can be reused.
	 */
	private long[] locationBitSetBuffer = Clasz.longs.emptyArray(); 
	
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	/**
	 * Starts true so the first refresh computes the infos.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	/**
	 * These three dirty sets are only changed while synchronized on the set itself; any code that
	 * drains them must lock the same object.
	 */
	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
	private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();
	private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<>();
	private boolean locationsInMapExtentDirty = true;
	/**
	 * Volatile so a read outside the event thread sees the latest toggle state.
	 */
	private volatile boolean locationHistoryBarVisible = false;
	/**
	 * Long.MIN_VALUE means no overruled T0; hiding the history bar only restores the system time
	 * when a real value is stored.
	 */
	private long locationHistoryOverruledT0 = Long.MIN_VALUE;

	/**
	 * When false there is no docking layout, and updateSelectedTaskRunConsumers returns before
	 * touching displays.
	 */
	protected final boolean docking;

	private Displays displays = null;

	// Data panels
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
	private JMenuItem qualifierCurrentlyAvailableMenuItem;
	private JMenuItem qualifierSomewhereAvailableMenuItem;
	private JMenuItem locationConfigDiffModeMenuItem;

	// Task runs panel
	private JList<ExplorerTaskRun> taskRunList = null;
	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();
	private final DefaultListModel taskRunListModel = new DefaultListModel<>();
	/**
	 * Starts true so the first refresh treats all blobs as changed; the three added-series flags
	 * start false.
	 */
	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

	// Warnings panel
	private JToggleButton showWarningIconsButton = null;
	private boolean warningIconsVisible = true;

	// Map panel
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

	// Time and Location labels
	private long displayTime;
	/**
	 * Long.MIN_VALUE until a system time is known; displayTime falls back to this when the history
	 * bar is hidden.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

	/**
	 * In checkbox mode only the explicitly checked locations count; otherwise selecting a parent
	 * also selects all its children.
	 */
	private Locations getLocationSelection() {
		return locationTree.isCheckBoxesVisible() ?
			locations.getSelection()
			: locations.getSelectionIncludingChildrenFromSelectedParents();
	}

	/**
	 * Drops the saved-selection choice once the current parameter, location or filter selection no
	 * longer matches it, checking each in turn and stopping at the first mismatch. The size test
	 * runs first, so get(0) is only reached when both sides hold exactly one item; with two or
	 * more items on each side only the counts are compared. Example: one parameter selected and a
	 * saved selection of one different parameter fails fastEquals and deselects.
	 */
	private void updateSavedSelectionsComboBox() {
		Parameters parameters = ParameterUtils.get(activeRegionConfig.getParameters(), dataViewerToolBar.getCurrentSavedSelectionParameterIds());
		HashSet<Parameter> selParameters = new HashSet<>();
		this.parameters.getParameters().findVisibleSelectedParameters(selParameters);
		if (selParameters.size() != parameters.size()
			|| (selParameters.size() == 1 && !selParameters.iterator().next().fastEquals(parameters.get(0)))) {
			dataViewerToolBar.deselectSavedSelection();
		}
		else {
			Locations locations = LocationUtils.get(activeRegionConfig.getLocations(), dataViewerToolBar.getCurrentSavedSelectionLocationIds());
			if (getLocationSelection().size() != locations.size()
				|| (getLocationSelection().size() == 1 && !getLocationSelection().get(0).fastEquals(locations.get(0)))) {
				dataViewerToolBar.deselectSavedSelection();
			}
			else {
				Filters filters = FilterUtils.get(activeRegionConfig.getFilters(), dataViewerToolBar.getCurrentSavedSelectionFilterIds());
				if (this.filters.getSelection().size() != filters.size()
					|| (this.filters.getSelection().size() == 1 && !this.filters.getSelection().get(0).equals(filters.get(0)))) {
					dataViewerToolBar.deselectSavedSelection();
				}
			}
		}
	}

	/**
	 * Toggles summing for the qualifier groups when the click lands on the icon that is drawn
	 * right after the checkbox. With a checkbox 16 wide and a 16-wide icon, x from minX+16 to
	 * minX+32 toggles; clicks on the checkbox or the label are ignored.
	 */
	private void qualifierTreeMouseClickedListener(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Clicks outside any row give -1, for which getPathForRow returns null and the method
		// exits.
		int row = qualifierTree.getRowForLocation(x, y);
		TreePath path = qualifierTree.getPathForRow(row);
		if (path == null) {
			return;
		}
		Object pathObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (!(pathObject instanceof ExplorerQualifierNode)) {
			return;
		}
		Rectangle cellBounds = qualifierTree.getRowBounds(row);
		if (x < cellBounds.getMinX() + qualifierTree.getCheckBoxWidth()) {
			return;
		}
		if (x > cellBounds.getMinX() + qualifierTree.getCheckBoxWidth() + IconUtils.getIcon(TimeSeriesDialog.class, "icons", "statistics.gif").getIconWidth()) {
			return;
		}
		ExplorerQualifierNode qualifierNode = (ExplorerQualifierNode) pathObject;
		qualifierNode.setSumEnabledForAllQualifierGroups(!qualifierNode.isSumEnabledForAllQualifierGroups());
		// Hands the same user object back to the model so the row can be repainted with the new
		// sum state.
		qualifierTree.getModel().valueForPathChanged(path, pathObject);
		qualifierTree.repaint();
		updateFewsExplorerSelection();
	}

	/**
	 * Refreshes icons, map, location tree, parameter icons and the explorer selection after the
	 * qualifier choice changes.
	 */
	private void qualifierTreeSelectionListener(JCheckBoxTree tree) {
		if (disableEvents.isSet()) {
			return;
		}
		bufferedMapBean.markShapeLocationsDirty();
		int numberSelectedLocations = getLocationSelection().size();
		// The wait cursor is shown when no location is selected or more than ten are.
		boolean waitCursor = numberSelectedLocations == 0 || numberSelectedLocations > 10;
		if (waitCursor) {
			qualifierTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		updateLocationIcons();
		updateMapIcons();
		updateLocationTree();
		updateParameterIcons(false);
		updateFewsExplorerSelection();
		if (waitCursor) {
			qualifierTree.setCursor(null);
		}
	}

	/**
	 * Rebuilds task run selection from the list: everything is deselected first so runs no longer
	 * selected in the list drop out, then each list selection is marked.
	 */
	private void taskRunListSelectionListener(ListSelectionEvent e) {
		assert e != null;
		if (disableEvents.isSet()) {
			return;
		}
		bufferedMapBean.markShapeLocationsDirty();
		taskRuns.deselectAll();
		taskRunList.getSelectedValuesList().forEach(r -> r.setSelected(true));
		updateFewsExplorerSelection();
		updateSelectedTaskRunConsumers();
	}

	/**
	 * Pushes the current selection's task run descriptors to every display docked in the document
	 * area that accepts them.
	 */
	void updateSelectedTaskRunConsumers() {
		if (!docking) {
			return;
		}
		for (Component panel : displays.getDisplays(DockLocation.DOCUMENT)) {
			if (panel instanceof SelectedTaskRunConsumer) {
				((SelectedTaskRunConsumer) panel).setSelectedTaskRun(environment.getSelection().getTaskRunDescriptors());
			}
		}
	}

	/**
	 * A double-click sets the system time to T0 of the first selected run, but only when the time
	 * is not adjusted automatically. A single right-click opens the popup only when the list has
	 * entries.
	 */
	private void taskRunListMouseClickedListener(MouseEvent event) {
		assert EventQueue.isDispatchThread();
		if (event.getClickCount() == 2) {
			ExplorerTaskRun oneSelectedTaskRun = taskRuns.getSelection().getFirstSelected();
			if (oneSelectedTaskRun == null) {
				return;
			}
			if (!environment.isAdjustSystemTimeAutomatically()) {
				environment.setSystemTime(oneSelectedTaskRun.getTaskRunDescriptor().getTime0());
				if (!databaseTimeSeriesSnapshotUsed) {
					timeSeriesInfosDirty.set(true);
				}
				updateUI();
			}
		}
		else if (SwingUtilities.isRightMouseButton(event)
			&& event.getClickCount() == 1
			&& taskRunListModel.getSize() > 0) {
			taskRunPopupMenu.show(taskRunList, event.getX(), event.getY());
		}
	}

	/**
	 * Records changed groups for a later refresh and raises the blob flag. When any changed group
	 * is one used for the system-time-to-last-forecast-time view, that view is marked dirty too.
	 */
	private void timeSeriesChangeListener(TimeSeriesGroup[] changedTimeSeries) {
		if (databaseTimeSeriesSnapshotUsed) {
			return;
		}
		synchronized (dirtyTimeSeries) {
			TimeSeriesSetGroupUtils.addAll(dirtyTimeSeries, changedTimeSeries);
		}
		timeSeriesBlobsChanged.set(true);
		if (CollectionUtils.containsAny(environment.getSystemTimeToLastForecastTimeTimeSeriesGroups(), changedTimeSeries)) {
			systemTimeToLastForecastTimeDirty.set(true);
		}
	}

	/**
	 * For a batch whose estimated map size is at least 1 MB, all three flags are raised without
	 * inspecting the groups. Otherwise only non-temporary groups count, and ensemble and sample
	 * flags are set per group.
	 */
	private void timeSeriesAddedListener(TimeSeriesGroup[] addedTimeSeries) {
		// 1 MB
		if (MemorySizeUtils.getShallowSizeOfMap(addedTimeSeries.length) >= 1048576L) {
			timeSeriesAdded.set(true);
			ensembleTimeSeriesAdded.set(true);
			sampleTimeSeriesAdded.set(true);
		}
		else {
			for (final TimeSeriesGroup addedTimeSeriesGroup : addedTimeSeries) {
				if (!addedTimeSeriesGroup.getTimeSeriesType().isTemporary()) {
					timeSeriesAdded.set(true);
					if (addedTimeSeriesGroup.isEnsemble()) {
						ensembleTimeSeriesAdded.set(true);
					}
					if (addedTimeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) {
						sampleTimeSeriesAdded.set(true);
					}
				}
			}
		}
	}

	/**
	 * Collects the module instance ids or prefixed group ids of the changed currents and marks the
	 * blobs changed.
	 */
	private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] currents) {
		synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
			ModuleInstanceUtils.addAll(dirtyModuleInstanceIdsOrPrefixedGroupIds, currents);
		}
		timeSeriesBlobsChanged.set(true);
	}

	/**
	 * Collects product ids whose visibility changed and marks the blobs changed.
	 */
	private void dataStoreExternalForecastVisibilityChangeListener(String[] ids) {
		synchronized (dirtyExternalForecastProductIds) {
			CollectionUtils.addAll(dirtyExternalForecastProductIds, ids);
		}
		timeSeriesBlobsChanged.set(true);
	}

	/**
	 * Moves the display time to the navigator's selected time and refreshes everything that
	 * depends on it. The extent flag is set first so updateLocationsInMapExtent recomputes instead
	 * of skipping.
	 */
	private void timeNavigatorChangeListener(TimeNavigatorToolbar source) {
		if (disableEvents.isSet()) {
			return;
		}
		displayTime = timeNavigatorToolbar.getSelectedTime();
		locationLabelGenerator.setDisplayTime(displayTime);
		locationsInMapExtentDirty = true;
		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		updatePanelHeaderLabels();
		bufferedMapBean.setTime(displayTime);
	}

	private void valueLabelButtonActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// The unit label option is only offered while value labels are shown.
		unitLabelMenuItem.setVisible(valueLabelMenuItem.isSelected());
		updateUI();
	}

	private void showWarningIconsActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		warningIconsVisible = showWarningIconsButton.isSelected();
		// Saved so the choice survives a restart.
		UserSettings.setBoolean("FewsExplorer", "showWarningIcons", warningIconsVisible);
		updateUI();
	}

	/**
	 * Shows or hides the history bar and its buttons together. On hiding, the system time is
	 * restored from the overruled T0 when one is stored and time is not automatic, and the display
	 * time falls back to the system time.
	 */
	private void showTimeNavigatorActionListener(ActionEvent e) {
		boolean state = showTimeNavigatorToggleButton.isSelected();
		locationHistoryBarVisible = state;
		locationsInMapExtentDirty = true;
		updateLocationIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		locationConfigDiffModeMenuItem.setVisible(state);
		if (!state) {
			if (locationHistoryOverruledT0 != Long.MIN_VALUE) {
				if (!environment.isAdjustSystemTimeAutomatically()) {
					environment.setSystemTime(locationHistoryOverruledT0);
				}
			}
			displayTime = systemTime;
			locationLabelGenerator.setDisplayTime(displayTime);
		}
		timeNavigatorToolbar.setVisible(state);
		timeButton.setVisible(state);
		historyTimeNavigatorTickFilterButton.setVisible(state);
		if (!state) {
			// Hiding the bar also closes the tick filter window so it is not left without its bar.
			historicalTimeNavigatorTickFilterToolWindow.setVisible(false);
		}
		selectTimeZeroButton.setVisible(state);
		// Selecting T0 by hand is disabled while the system time is adjusted automatically.
		selectTimeZeroButton.setEnabled(!environment.isAdjustSystemTimeAutomatically());
		extendViewPeriodButton.setVisible(state);
		updateUI();
	}

	/**
	 * Recomputes the navigator ticks from the currently selected locations and the view period;
	 * does nothing while the bar is hidden.
	 */
	private void updateTimesTimeNavigatorToolbar() {
		if (!locationHistoryBarVisible) {
			return;
		}
		Locations selectionLocations = activeRegionConfig.getLocations().get(selectedFiltersLocationsBitSet);
		historicalTimeNavigatorTickFilterToolWindow.setLocations(selectionLocations, historicalLocationViewPeriod);

		long[] times = historicalTimeNavigatorTickFilterToolWindow.toTimes();
		// Sorted ascending before they are handed to the toolbar.
		Arrays.sort(times);
		// setTimes and setIndex run with events disabled so timeNavigatorChangeListener does not
		// run in the middle; the same refresh is done explicitly below.
		try (AutoOff ignored = disableEvents.set()) {
			timeNavigatorToolbar.setTimes(times);
			int index = timeNavigatorToolbar.nearestIndexOf(displayTime);
			// -1 means no nearest tick was found, and the toolbar keeps its own index.
			if (index != -1) {
				timeNavigatorToolbar.setIndex(index);
			}
		}
		displayTime = timeNavigatorToolbar.getSelectedTime();
		locationLabelGenerator.setDisplayTime(displayTime);
		locationsInMapExtentDirty = true;
		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		updatePanelHeaderLabels();
		bufferedMapBean.setTime(displayTime);
	}

	/**
	 * The filter is applied before the ticks are rebuilt, since the ticks read the filtered
	 * location bit set.
	 */
	private void timeDialogApplyListener(ActionEvent e) {
		historicalLocationViewPeriod = historicalLocationsViewPeriodDialog.getPeriod();
		applyActiveFilter();
		updateTimesTimeNavigatorToolbar();
	}

	/**
	 * Sets the view period to the span over which the selected filters' locations, including
	 * sub-filters and any time, change visibility. NEVER means no such location exists, and the
	 * user is told so instead.
	 */
	private void extendViewPeriodActionListener(ActionEvent e) {
		Filters filters = this.filters.getSelectionIncludingSubFilters();
		// A fresh bit set sized to all locations of the region config, so the current view period
		// does not limit the search.
		long[] filterLocationBitSet = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), null);
		filters.addOriginalLocationsTo(Period.ANY_TIME, filterLocationBitSet, locationBitSetBuffer);
		Locations selectionLocations = activeRegionConfig.getLocations().get(filterLocationBitSet);
		Period newPeriod = LocationUtils.getVisibilityChangesPeriod(selectionLocations);
		if (newPeriod == Period.NEVER) {
			JOptionPane.showMessageDialog(FewsExplorer.this,
				Messages.get("FewsExplorer.NoTimeDependentLocations"));
			return;
		}
		historicalLocationViewPeriod = newPeriod;
		if (historicalLocationsViewPeriodDialog != null) {
			historicalLocationsViewPeriodDialog.setPeriod(historicalLocationViewPeriod);
		}
		applyActiveFilter();
		updateTimesTimeNavigatorToolbar();
		// If the new period still yields no ticks, the tick filter window is opened so the user
		// can widen the filter.
		if (timeNavigatorToolbar.getTimeCount() > 0) {
			return;
		}
		WindowUtils.centerToOwner(historicalTimeNavigatorTickFilterToolWindow);
		historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
	}

	/**
	 * Reuses the dialog unless it is missing or its owner is no longer this pane's parent frame,
	 * in which case the old one is disposed and a new one built.
	 */
	private void selectViewPeriodTimeNavigatorActionListener(ActionEvent e) {
		if (historicalLocationsViewPeriodDialog == null
			|| historicalLocationsViewPeriodDialog.getOwner() != WindowUtils.getParentFrame(getRootPane())) {
			if (historicalLocationsViewPeriodDialog != null) {
				historicalLocationsViewPeriodDialog.dispose();
			}
			historicalLocationsViewPeriodDialog = new HistoricalLocationsViewPeriodDialog(WindowUtils.getParentFrame(getRootPane()),
				environment.getDateFormat(), environment.getSimpleEquidistantTimeStep(), historicalLocationViewPeriod);
			historicalLocationsViewPeriodDialog.setApplyListener(this::timeDialogApplyListener);
		}
		historicalLocationsViewPeriodDialog.setLocationRelativeTo((Component) e.getSource());

		Point location = historicalLocationsViewPeriodDialog.getLocation();
		historicalLocationsViewPeriodDialog.setLocation(location);
		historicalLocationsViewPeriodDialog.setVisible(true);
	}

	private void historyTimeNavigatorTickFilterButtonActionListener(ActionEvent e) {
		WindowUtils.centerToOwner(historicalTimeNavigatorTickFilterToolWindow);
		historicalTimeNavigatorTickFilterToolWindow.setVisible(true);
	}

	/**
	 * Switches the location tree between checkbox and plain mode. Child selection under selected
	 * parents is adjusted for the new mode before the selection refresh runs. The new state is
	 * taken from the tree, not from the menu item.
	 */
	private void toggleCheckBoxLocationsSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		boolean newState = !locationTree.isCheckBoxesVisible();
		if (newState) {
			locations.selectChildrenWhenParentIsSelected();
		}
		else {
			locations.deselectChildrenWhenParentIsSelected();
		}
		afterOnlyLocationSelectionChanged();
		UserSettings.setBoolean("CheckBoxSelection", "locationTree", newState);
		locationTreeCheckBoxSelectionMenuItem.setSelected(newState);
		locationTree.setCheckBoxesVisible(newState);
	}



	/**
	 * The new state is read from the menu item, which Swing has already toggled when the action
	 * fires.
	 */
	private void toggleCheckBoxParametersSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		boolean newState = parameterTreeCheckBoxSelectionMenuItem.isSelected();
		UserSettings.setBoolean("CheckBoxSelection", "parameterTree", newState);
		parameterTree.setCheckBoxesVisible(newState);
	}

	private void toggleCheckBoxQualifiersSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		boolean newState = qualifierTreeCheckBoxSelectionMenuItem.isSelected();
		UserSettings.setBoolean("CheckBoxSelection", "qualifierTree", newState);
		qualifierTree.setCheckBoxesVisible(newState);
	}

	/**
	 * Saves the filter mode of all three trees on any change, then refreshes the UI.
	 */
	private void dataFilterGroupActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		UserSettings.setEnum("TreeFilter", "locationTree", getTreeFilter(locationCurrentlyAvailableMenuItem, locationSomewhereAvailableMenuItem));
		UserSettings.setEnum("TreeFilter", "parameterTree", getTreeFilter(parameterCurrentlyAvailableMenuItem, parameterSomewhereAvailableMenuItem));
		UserSettings.setEnum("TreeFilter", "qualifierTree", getTreeFilter(qualifierCurrentlyAvailableMenuItem, qualifierSomewhereAvailableMenuItem));
		updateUI();
	}

	/**
	 * Checks the currently-available item first, so it wins if both items are selected.
	 */
	private static TreeFilterOption getTreeFilter(JMenuItem currentMenuItem, JMenuItem somewhereMenuItem) {
		if (currentMenuItem.isSelected()) {
			return TreeFilterOption.CURRENTLY_AVAILABLE;
		}
		else if (somewhereMenuItem.isSelected()) {
			return TreeFilterOption.SOMEWHERE_AVAILABLE;
		}
		else {
			return TreeFilterOption.NONE;
		}
	}

}
