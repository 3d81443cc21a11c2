/*
 * Drives the explorer window's filter panel. Menu and button listeners save the tree filter
 * choices to user settings, change which locations, parameters and qualifiers are selected or
 * visible, and then refresh the trees, map icons and status. A background loop polls for dirty
 * time series and reloads the info behind the tree and map icons, while a second runnable checks
 * whether the system time must follow the last forecast time. The two threads share state only
 * through volatile fields and AtomicBoolean dirty flags: listeners raise a flag and the background
 * code clears it with getAndSet(false). Most listeners return at once while disableEvents is set,
 * so changes the code itself makes to menu items do not trigger them again.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeries;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.TreeSelectionOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Starts false and is only ever set to true here, the first time any tree gets the
	 * doubtful/unreliable filter; after that, later filter changes no longer force a full reload.
	 */
	private boolean loadValidationIcons = false;

	private FewsExplorerEnvironment environment;
	/**
	 * Volatile because the time series loop on another thread reads it as its stop condition.
	 */
	private volatile boolean childrenDisposed = false;
	private final AutoOff disableEvents = new AutoOff();

	private RegionConfig activeRegionConfig = null;
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	/**
	 * Replaced as a whole by the background loop, never changed in place, so a reader on the event
	 * thread sees either the old or the new set.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Cleared with getAndSet(false) before the read starts, so a request raised during a read is
	 * kept and handled on the next pass.
	 */
	private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;
	/**
	 * Raised by the loader after every change to timeSeriesInfos, both after a temporary-filter
	 * read and after a dirty reload.
	 */
	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);
	/**
	 * Starts true so the first load builds the location tree; afterOnlyLocationSelectionChanged
	 * sets it again when the visible count and the tree drift apart.
	 */
	private boolean reloadLocationTree = true;
	private volatile boolean locationHistoryBarVisible = false;

	private JPanel dataViewerPanel;

	private final JScrollPane filterScrollPane = new JScrollPane();
	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	private JCheckBoxTree locationTree = null;

	private JCheckBoxTree parameterTree = null;

	private JCheckBoxTree qualifierTree = null;

	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;

	private JMenuItem locationTreeShowAllLocationsMenuItem = null;

	private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;

	private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;

	private JMenuItem locationCurrentlyAvailableMenuItem = null;

	private JMenuItem locationSomewhereAvailableMenuItem = null;

	private JMenuItem locationOnlyDoubtfulAndUnreliableMenuItem = null;

	private JMenuItem parameterCurrentlyAvailableMenuItem = null;

	private JMenuItem parameterSomewhereAvailableMenuItem = null;

	private JMenuItem parameterOnlyDoubtfulAndUnreliableMenuItem = null;

	private JMenuItem qualifierCurrentlyAvailableMenuItem = null;

	private JMenuItem qualifierSomewhereAvailableMenuItem = null;

	private JMenuItem qualifierOnlyDoubtfulAndUnreliableMenuItem = null;

	/**
	 * Toggled between the two shared comparators; sortParametersByNameActionListener compares by
	 * reference, so it must hold one of these exact instances.
	 */
	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;

	/**
	 * Name order by default; sortQualifiersActionListener switches to label order when the user
	 * picks any label attributes.
	 */
	private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

	private final FewsStatusBar statusBar = new FewsStatusBar(true);

	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

	/**
	 * True only while a full (DirtyTimeSeries.ALL) reload is running; partial reloads leave it
	 * false.
	 */
	private volatile boolean loadingTimeSeriesInfos = false;
	/**
	 * While true, both background routines skip their work.
	 */
	private volatile boolean initializing = true;
	private long displayTime;

	/**
	 * Labels start from the name attribute only; the label picker dialog replaces this list.
	 */
	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(new AttributeDef[] { AttributeDef.Predefined.NAME });

	/**
	 * Raised by the pause button and consumed once by updateSystemTimeToLastForecastTimeRunnable.
	 */
	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

	/**
	 * Saves the choice before applying it, so the qualifier tree opens with the same check box
	 * mode next time.
	 */
	private void toggleCheckBoxQualifiersSelectionActionListener(ActionEvent e) {

		if (disableEvents.isSet()) return;

		boolean selected = qualifierTreeCheckBoxSelectionMenuItem.isSelected();
		UserSettings.setBoolean("CheckBoxSelection", "qualifierTree", selected);
		qualifierTree.setCheckBoxesVisible(selected);
	}

	/**
	 * Saves all three trees' filters on every change, not just the one that changed, each under
	 * key "TreeFilter" with the tree name as sub-key.
	 */
	private void dataFilterGroupActionListener(ActionEvent actionEvent) {

		if (disableEvents.isSet()) return;

		UserSettings.setEnum("TreeFilter", "locationTree", getTreeFilter(
			locationCurrentlyAvailableMenuItem, locationSomewhereAvailableMenuItem, locationOnlyDoubtfulAndUnreliableMenuItem));
		UserSettings.setEnum("TreeFilter", "parameterTree", getTreeFilter(
			parameterCurrentlyAvailableMenuItem, parameterSomewhereAvailableMenuItem, parameterOnlyDoubtfulAndUnreliableMenuItem));
		UserSettings.setEnum("TreeFilter", "qualifierTree", getTreeFilter(
			qualifierCurrentlyAvailableMenuItem, qualifierSomewhereAvailableMenuItem, qualifierOnlyDoubtfulAndUnreliableMenuItem));

		// validation icons are only loaded once a doubtful/unreliable filter is selected
		if (!loadValidationIcons && isOnlyShowDoubtfulAndUnreliableSelected()) {
			loadValidationIcons = true;
			// Every time series is marked dirty so the background loop rereads all info, this time
			// with validation data.
			dirtyTimeSeriesCollector.markAllDirty();
		}

		updateUI();
	}

	/**
	 * True when any of the three trees uses the doubtful/unreliable filter.
	 */
	private boolean isOnlyShowDoubtfulAndUnreliableSelected() {
		if (locationOnlyDoubtfulAndUnreliableMenuItem.isSelected())
			return true;
		if (parameterOnlyDoubtfulAndUnreliableMenuItem.isSelected())
			return true;
		return qualifierOnlyDoubtfulAndUnreliableMenuItem.isSelected();
	}

	/**
	 * The first selected item wins in the order currently, somewhere, doubtful; with none selected
	 * the result is NONE. If both "somewhere" and "doubtful" were selected, SOMEWHERE_AVAILABLE is
	 * returned.
	 */
	private static TreeFilterOption getTreeFilter(
			JMenuItem currentlyAvailableMenuItem, JMenuItem somewhereAvailableMenuItem, JMenuItem onlyDoubtfulAndUnreliableMenuItem)
	{
		if      ( currentlyAvailableMenuItem.isSelected()       ) return TreeFilterOption.CURRENTLY_AVAILABLE;
		else if ( somewhereAvailableMenuItem.isSelected()       ) return TreeFilterOption.SOMEWHERE_AVAILABLE;
		else if ( onlyDoubtfulAndUnreliableMenuItem.isSelected()) return TreeFilterOption.ONLY_DOUBTFUL_OR_UNRELIABLE;
		else return TreeFilterOption.NONE;
	}

	/**
	 * The always-valid constraint matches every location, so every location is selected.
	 */
	private void selectAllLocationsActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		selectLocations(Constraint.ALWAYS_VALID_CONSTRAINT.cast(), true);
	}

	/**
	 * Only visible locations are visited; the two menu items are then set as a pair so exactly one
	 * of them is marked.
	 */
	private void showOnlySelectedLocationsActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		locations.forEachWhere(l -> l.isVisible(), l -> _lambda$showOnlySelectedLocationsActionListener$16(l));
		locationTreeShowAllLocationsMenuItem.setSelected(false);
		locationTreeShowOnlySelectedLocationsMenuItem.setSelected(true);
		updateUI();
	}

	private void showOnlySelectedParametersActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		// Clearing the two availability filters first leaves the tree filtered only by the current
		// selection.
		parameterCurrentlyAvailableMenuItem.setSelected(false);
		parameterSomewhereAvailableMenuItem.setSelected(false);
		// The selection is taken once before the loop, so each visible parameter is checked
		// against the same set even while visibility changes.
		Parameters selection = parameters.getSelection();
		parameters.forEachWhere(p -> p.isVisible(), p -> _lambda$showOnlySelectedParametersActionListener$17(selection, p));
		updateUI();

	}

	private void showAllLocationsActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		locations.forEach(l -> _lambda$showAllLocationsActionListener$18(l));
		locationTreeShowAllLocationsMenuItem.setSelected(true);
		locationTreeShowOnlySelectedLocationsMenuItem.setSelected(false);
		updateUI();
	}

	private void hideUnselectedOutsideMapMenuItemToggleListener(ActionEvent e) {
		if (disableEvents.isSet()) return;

		UserSettings.setBoolean("HideUnselectedOutsideMap", "locationTree", locationTreeHideUnselectedOutsideMapMenuItem.isSelected());
		updateUI();
	}

	private void showAllParametersActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;
		parameters.forEach(p -> _lambda$showAllParametersActionListener$19(p));
		updateUI();
	}

	/**
	 * The dialog returns false when cancelled, and nothing changes.
	 */
	private void expandLocationsSelectionActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		TreeSelectionOptionPane selectionOption = new TreeSelectionOptionPane(
			filterScrollPane, locationTree, true, Messages.get("Global.SelectionInfo"), Messages.get("Global.ExpandSelection"));
		if (!selectionOption.openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) return;

		locationTree.updateSelection();

		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Refreshes everything that depends on the location selection: parameter and qualifier icons,
	 * map highlights and icons, the location tree, the status and saved selections, then pans the
	 * map.
	 */
	private void afterOnlyLocationSelectionChanged() {

		int selectedCount = getLocationSelection().size();
		// show a wait cursor unless only a few locations are selected
		boolean updateCursor = selectedCount == 0 || selectedCount > 10;
		if (updateCursor) {
			locationTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			bufferedMapBean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		updateParameterIcons(false);
		updateQualifierIcons(false);

		// update highlights under polygons and lines
		updateSelectedPolygonsAndLines();
		updateMapIcons();

		// the tree only needs to be reloaded when the number of visible locations
		// no longer matches the nodes in the tree
		CheckBoxGroupTreeNode rootNode = (CheckBoxGroupTreeNode) locationTree.getModel().getRoot();
		// With the hide option on, the visible location count depends on the selection; for
		// example 12 visible locations against 9 root children forces a reload, while equal counts
		// keep the current tree.
		if (locationTreeHideUnselectedOutsideMapMenuItem.isSelected() &&
				locations.getVisibleLocationCount(true) != rootNode.getChildCount()) {
			reloadLocationTree = true;
			loadLocationTreeWhenNeeded();
		}

		updateFewsExplorerSelection();
		updateSavedSelectionsComboBox();

		panToSelection(1000);

		if (!updateCursor) return;

		// Setting null restores the cursor the components inherit from their parents.
		locationTree.setCursor(null);
		bufferedMapBean.setCursor(null);
	}

	private void shrinkLocationsSelectionActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		TreeSelectionOptionPane selectionOption = new TreeSelectionOptionPane(
			filterScrollPane, locationTree, true, Messages.get("Global.SelectionInfo"), Messages.get("Global.ShrinkSelection"));
		if (!selectionOption.openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) return;

		locationTree.updateSelection();

		afterOnlyLocationSelectionChanged();
	}

	private void locationConfigDiffModeMenuItemActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;
		updateUI();
	}

	/**
	 * Swing components may only be touched on the event thread, so calls from other threads are
	 * ignored; started and finished set and clear the wait cursor as a pair.
	 */
	private void configCacheStartedListener(ConfigFile configFile) {
		if (!ThreadUtils.isEventDispatchThread()) return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	private void configCacheFinishedListener(ConfigFile configFile) {
		if (!ThreadUtils.isEventDispatchThread()) return;
		setCursor(null);
	}

	/**
	 * Clears the whole selection first, so afterwards exactly the locations matching the
	 * constraint are selected (or deselected when select is false) at displayTime.
	 */
	private void selectLocations(Constraint<Location> constraint, boolean select) {
		// The map's shape locations are marked dirty before the selection changes, so they are
		// redrawn from the new selection.
		bufferedMapBean.markShapeLocationsDirty();
		locations.deselectAll();
		locations.select(constraint, displayTime, select);
		// Without check boxes, selecting a parent already covers its children, so child selections
		// are dropped.
		if (!locationTree.isCheckBoxesVisible()) locations.deselectChildrenWhenParentIsSelected();
		locationTree.updateSelection();

		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Lets the user pick label attributes from those the qualifiers actually have, then sorts and
	 * reloads the qualifier tree; the generator gets the new attributes before sorting.
	 */
	private void sortQualifiersActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		// display pick dialog
        Set<AttributeDef> attributeDefs = getAttributeDefs();
		ListSelectionDialog dialog = new ListSelectionDialog(App.getMainWindow(), "Label Picker", attributeDefs, qualifierLabelGenerator.getAttributeDefs());
		dialog.setVisible(true);
		if (dialog.isCanceled()) return;

		// remap qualifiers
		AttributeDef[] selectedAttributes = dialog.getSelectedAttributes();
		// An empty pick means plain name order; any pick sorts by the generated labels.
		if (selectedAttributes.length == 0) qualifiersSortOption = ExplorerQualifier::byNameComparator;
		else                                qualifiersSortOption = ExplorerQualifier::byLabelComparator;
		qualifierLabelGenerator.setAttributeDefs(selectedAttributes);
		qualifiers.sort(qualifiersSortOption);

		// Reload qualifier tree
		loadQualifierTree();
	}

	/**
	 * Uses the point where the context menu was last opened. On a group row, every qualifier below
	 * that group counts; on a leaf, its whole parent group, or just the leaf when it has no
	 * parent. The HashSet drops attributes shared by several qualifiers.
	 */
	private Set<AttributeDef> getAttributeDefs() {
		Set<AttributeDef> attributeDefs = new HashSet<>();
		int row = qualifierTree.getRowForLocation(qualifierTreeContextMenu.getLastX(), qualifierTreeContextMenu.getLastY());
		// -1 means the click was not on a row, so attributes of all qualifiers are offered.
		if (row == -1)  {
			return getAllAvailableAttributeDefs(attributeDefs);
		}
		TreePath pathForRow = qualifierTree.getPathForRow(row);
		assert pathForRow != null;
		Object lastPathComponent = pathForRow.getLastPathComponent();
		if (lastPathComponent instanceof CheckBoxGroupTreeNode) {
			CheckBoxGroupTreeNode node = (CheckBoxGroupTreeNode) lastPathComponent;
			addAllTreeNodeQualifierAttributes(attributeDefs, node);
		}
		else {
			CheckBoxTreeNode node = (CheckBoxTreeNode) lastPathComponent;
			CheckBoxGroupTreeNode parent = (CheckBoxGroupTreeNode) node.getParent();
			if (parent != null) addAllTreeNodeQualifierAttributes(attributeDefs, parent);
			else                addAllExplorerQualifierAttributes(attributeDefs, node);
		}
		return attributeDefs;
	}

	/**
	 * The node walk covers only child nodes, so the root's own qualifiers are added separately.
	 */
	private Set<AttributeDef> getAllAvailableAttributeDefs(Set<AttributeDef> attributeDefs) {
		ExplorerQualifiers q = qualifiers.getQualifiers();
		addAllQualifierAttributesFromNode(attributeDefs, qualifiers);
		addQualifierAttributes(attributeDefs, q);
		return attributeDefs;
	}

	/**
	 * Depth-first walk over the Swing tree; any child that is not a CheckBoxTreeNode is cast as a
	 * group node and walked in turn.
	 */
	private static void addAllTreeNodeQualifierAttributes(Set<AttributeDef> attributeDefs, CheckBoxGroupTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode child = node.getChildAt(i);
			if (child instanceof CheckBoxTreeNode) {
				CheckBoxTreeNode childNode = (CheckBoxTreeNode) child;
				addAllExplorerQualifierAttributes(attributeDefs, childNode);
			}
			else {
				CheckBoxGroupTreeNode childGroupNode = (CheckBoxGroupTreeNode) child;
				addAllTreeNodeQualifierAttributes(attributeDefs, childGroupNode);
			}
		}
	}

	/**
	 * The node's user object must be an ExplorerQualifier, otherwise the cast throws.
	 */
	private static void addAllExplorerQualifierAttributes(Set<AttributeDef> attributeDefs, CheckBoxTreeNode child) {
		ExplorerQualifier explorerQualifier = (ExplorerQualifier) child.getUserObject();
		explorerQualifier.getQualifier().getAttributes().collectDefs(attributeDefs);
	}

	/**
	 * For each child node, first its own qualifiers and then its descendants are collected; the
	 * node passed in adds none of its own.
	 */
	private static void addAllQualifierAttributesFromNode(Set<AttributeDef> attributeDefs, ExplorerQualifierNode qualifierNode) {
		ExplorerQualifierNodes nodes = qualifierNode.getChildNodes();
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			ExplorerQualifierNode explorerQualifierNode = nodes.get(i);
			addQualifierAttributes(attributeDefs, explorerQualifierNode.getQualifiers());
			addAllQualifierAttributesFromNode(attributeDefs, explorerQualifierNode);
		}
	}

	private static void addQualifierAttributes(Set<AttributeDef> attributeDefs, ExplorerQualifiers explorerQualifiers) {
		int size = explorerQualifiers.size();
		for (int i = 0; i < size; i++) {
			explorerQualifiers.get(i).getQualifier().getAttributes().collectDefs(attributeDefs);
		}
	}

	private void sortParametersByNameActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		// Each click switches between name order and the original configuration order.
		if (parametersSortOption == ExplorerParameter.BY_NAME_COMPARATOR) parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
		else parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;

		parameters.sort(parametersSortOption);
		loadParameterTree();
	}

	/**
	 * Unlike select-all, the parameter selection from the dialog is kept as it stands before the
	 * dependent views are refreshed.
	 */
	private void expandParametersSelectionActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		TreeSelectionOptionPane selectionOption = new TreeSelectionOptionPane(
			filterScrollPane, parameterTree, true, Messages.get("Global.SelectionInfo"), Messages.get("Global.ExpandSelection"));
		if (!selectionOption.openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) return;
		updateSelectedParameters(false);
	}

	private void shrinkParametersSelectionActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		TreeSelectionOptionPane selectionOption = new TreeSelectionOptionPane(
			filterScrollPane, parameterTree, true, Messages.get("Global.SelectionInfo"), Messages.get("Global.ShrinkSelection"));
		if (!selectionOption.openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) return;
		updateSelectedParameters(false);
	}

	private void selectAllParametersActionListener(ActionEvent event) {

		if (disableEvents.isSet()) return;

		updateSelectedParameters(true);
	}

	/**
	 * With selectAll, the selection is cleared and then only visible, enabled parameters are
	 * selected. The parameter tree is updated first, then the location icons, map icons, map
	 * extent and location tree, which depend on the parameter selection.
	 */
	private void updateSelectedParameters(boolean selectAll) {

		bufferedMapBean.markShapeLocationsDirty();
		if (selectAll) {
			parameters.deselectAll();
			parameters.selectVisibleEnabled();
		}

		parameterTree.updateSelection();

		// update icons in location tree
		updateLocationIcons();

		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		locationTree.repaint();

		// update status
		updateFewsExplorerSelection();
	}

	/** Time Series runnable **/

	private void loadTimeSeriesInfosRunnable() {

		environment.getDataStore().getRuns().waitForInitialRefresh();
		// Long.MIN_VALUE as the starting value makes the first snapshot time read differ, so the
		// first pass marks everything dirty.
		long lastSnapShotModificationTime = Long.MIN_VALUE;

		while (!childrenDisposed) {
			try {
				ThreadUtils.sleep(100);
				if (initializing || !dataViewerPanel.isShowing() && !bufferedMapBean.isShowing() || environment.isRepairAndDefragRunning()) {
					continue;
				}

				if (locationHistoryBarVisible) {
					continue;
				}

				if (databaseTimeSeriesSnapshotUsed) {
					try  {
						long snapShotModificationTime = TimeSeriesStatusSnapshotUtils.getSnapShotModificationTime(environment.getDataSource().getLocal());
						if (snapShotModificationTime != lastSnapShotModificationTime) {
							lastSnapShotModificationTime = snapShotModificationTime;
							dirtyTimeSeriesCollector.markAllDirty();
						}
					}
					catch (Exception e) {
						log.error(e);
						// After a failed snapshot check the loop waits a minute instead of
						// retrying every 100 ms.
						ThreadUtils.sleep(60000); // wait 1 minute before retry
					}
				}

				if (temporaryFilterTimeSeriesInfosDirty.getAndSet(false)) {
					TimeSeriesView view = environment.createTimeSeriesView(displayTime);
					view.setTemporaryAlwaysVisible(true);
					view.setCommentsVisible(false);
					// Only temporary filters are read; the temporary part of timeSeriesInfos is
					// removed and replaced, and all other infos stay as they were.
					temporaryFilterTimeSeriesInfos = view.readInfos(activeRegionConfig.getFilters().remain(f -> f.isTemporary()));
					timeSeriesInfos = timeSeriesInfos.removeTemporary().add(temporaryFilterTimeSeriesInfos);
					selectedFiltersTimeSeriesInfosDirty.set(true);
				}

				// While a local task runs the dirty marks are not collected, so they stay pending
				// until the task ends.
				if (environment.isLocalTaskRunning()) continue;

				DirtyTimeSeries dirtyTimeSeries = dirtyTimeSeriesCollector.collectAndClear();
				if (dirtyTimeSeries == DirtyTimeSeries.NONE) continue;

				loadingTimeSeriesInfos = dirtyTimeSeries == DirtyTimeSeries.ALL;

				// Reading is bracketed by these two calls; the finally block ends the bracket even
				// when loading throws.
				environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
				try {
					loadTimeSeriesInfos(dirtyTimeSeries);
				}
				finally {
					environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
				}

				loadingTimeSeriesInfos = false;
				selectedFiltersTimeSeriesInfosDirty.set(true);
			}
			catch (Interruption e) {
				log.debug("Loading time series infos interrupted");
			}
			catch (Exception e) {
				log.error("Refreshing icons stopped, exception occurred: %s", e);
				break;
			}
		}
	}

	/**
	 * Waits a second and for the runs' first refresh, then asks the environment once whether the
	 * system time must move. Nothing happens while initializing, during repair, or when no request
	 * is pending; a pending request is cleared when it is taken.
	 */
	private void updateSystemTimeToLastForecastTimeRunnable() {

		ThreadUtils.sleep(1000);
		environment.getDataStore().getRuns().waitForInitialRefresh();

		try {
			if (initializing) return;
			if (environment.isRepairAndDefragRunning()) return;
			if (!systemTimeToLastForecastTimeDirty.getAndSet(false)) return;

			environment.detectUpdateSystemTimeToLastForecastTimeRequired();

		}
		catch (Exception e) {
			log.error(e);
			ThreadUtils.sleep();
		}
	}

	/**
	 * Ignores events not from a toggle button. The tooltip is read back from the environment after
	 * the change, so it names the action the next click performs.
	 */
	private void pauseSystemTimeActionListener(ActionEvent event) {

		if (!(event.getSource() instanceof JToggleButton)) return;
		JToggleButton pauseButton = (JToggleButton) event.getSource();
		environment.setSystemTimePaused(pauseButton.isSelected());
		statusBar.setButtonToolTip(
			environment.isSystemTimePaused() ? Messages.get("FewsExplorer.StartAdjustingT0") : Messages.get("FewsExplorer.PauseAdjustingT0"), "2");
		// Asks updateSystemTimeToLastForecastTimeRunnable to check again with the new pause state.
		systemTimeToLastForecastTimeDirty.set(true);
	}

}
