/*
 * Main explorer window. It keeps filter trees for locations, parameters and qualifiers, and its
 * menu listeners change what those trees select or hide, then refresh icons, map, selection and
 * saved-selection state in a fixed order. A background thread polls every 100 ms and reloads time
 * series infos when dirty flags and change sets say it should. When a reload finishes it raises
 * selectedFiltersTimeSeriesInfosDirty, and the 500 ms Swing timer takes that flag up on the event
 * dispatch thread and calls updateUI. The constructor must run on the event dispatch thread. It
 * sets the times and runs initialisation, and only after that does it create and start the timers
 * and worker threads.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.TreeSelectionOptionPane;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("UseOfSystemOutOrSystemErr")
public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
	private final static Logger log = LogManager.getLogger();

	private FewsExplorerEnvironment environment;
	/**
	 * Every menu listener in this class returns at once while this is set, so code holding it can
	 * change trees and menu items without their handlers running.
	 */
	private final AutoOff disableEvents = new AutoOff();
	/**
	 * When true, a system time change in the constructor does not mark the infos dirty. The loader
	 * also waits while an OC client still has no session.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;

	/**
	 * These start as the NONE constants rather than null.
	 */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;

	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	/**
	 * Starts true so the loader thread's first eligible pass does a full reload.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	/**
	 * Only the keys are used, so the map acts as a concurrent set. The loader swaps in an empty
	 * map atomically and keeps the old map's keys as the batch to process.
	 */
	private final AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries =
			new AtomicReference<ConcurrentMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup,
					TimeSeriesGroup>());
	private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds =
			new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());
	/**
	 * Hand-off flag from the loader thread to the event dispatch thread timer, which clears it
	 * with getAndSet(false) before refreshing.
	 */
	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);
	/**
	 * Makes updateFewsExplorerSelection fire only once, after the first completed load.
	 */
	private boolean initialUpdateFewsExplorerSelectionFired = false;
	private final Timer statusBarTimer;
	private final Timer updateIconsTimer;
	/**
	 * Volatile because the loader thread reads it on every pass.
	 */
	private volatile boolean locationHistoryBarVisible = false;

	protected final boolean docking;
	private final boolean mapTooltipsVisible;

	private JPanel dataViewerPanel;
	private final JScrollPane filterScrollPane = new JScrollPane();
	private final ExplorerLoggingPanel loggingPanel;
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;
	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
	private JMenuItem locationTreeShowAllLocationsMenuItem = null;
	private JMenuItem parameterCurrentlyAvailableMenuItem = null;
	private JMenuItem parameterSomewhereAvailableMenuItem = null;

	/**
	 * The sort listener toggles between this original-order comparator and BY_NAME_COMPARATOR by
	 * checking reference identity.
	 */
	private java.util.Comparator<ExplorerParameter> parametersSortOption =
			ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
	private java.util.Comparator<ExplorerQualifier> qualifiersSortOption =
			ExplorerQualifier::byNameComparator;

	private final FewsStatusBar statusBar = new FewsStatusBar();
	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);

	private enum TreeFilterOption {NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE}

	/**
	 * If both items are selected, CURRENTLY_AVAILABLE wins because it is tested first.
	 */
	private static TreeFilterOption getTreeFilter(JMenuItem currentlyAvailableMenuItem,
			JMenuItem somewhereAvailableMenuItem) {
		if (currentlyAvailableMenuItem.isSelected()) return TreeFilterOption.CURRENTLY_AVAILABLE;
		if (somewhereAvailableMenuItem.isSelected()) return TreeFilterOption.SOMEWHERE_AVAILABLE;
		return TreeFilterOption.NONE;
	}

	private void selectAllLocationsActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// ALWAYS_VALID_CONSTRAINT matches every location, so this selects all of them at the
		// current display time.
		selectLocations(Constraint.ALWAYS_VALID_CONSTRAINT, true);
	}

	private void showOnlySelectedLocationsActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// A visible location is hidden persistently when neither it nor any child is selected.
		// When checkboxes are hidden it is also kept if it or its parent is selected, so children
		// of a selected parent stay visible. Invisible locations keep their flag.
		locations.forEachWhere(ExplorerLocation::isVisible, location ->
				location.setPersistentHidden(!location.isThisOrAnyChildSelected()
							&& (locationTree.isCheckBoxesVisible() || !location.isThisOrParentSelected())));
		// The two menu items behave as a radio pair and are set by hand.
		locationTreeShowAllLocationsMenuItem.setSelected(false);
		locationTreeShowOnlySelectedLocationsMenuItem.setSelected(true);
		updateUI();
	}

	private void showOnlySelectedParametersActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// Both availability filters are cleared, so the visible list now follows the explicit
		// selection alone.
		parameterCurrentlyAvailableMenuItem.setSelected(false);
		parameterSomewhereAvailableMenuItem.setSelected(false);
		Parameters selectedParameters = parameters.getSelection();
		parameters.forEach(parameter -> {
			// Parameters that are not visible are skipped, so their persistent hidden flag is left
			// as it was.
			if (!parameter.isVisible()) {
				return;
			}
			parameter.setPersistentHidden(!selectedParameters.contains(parameter.getParameter()));
		});
		updateUI();
	}

	private void showAllLocationsActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// Unlike showOnlySelected, this reaches invisible locations too, so every persistent
		// hidden flag is cleared.
		locations.forEach(location -> location.setPersistentHidden(false));
		locationTreeShowAllLocationsMenuItem.setSelected(true);
		locationTreeShowOnlySelectedLocationsMenuItem.setSelected(false);
		updateUI();
	}

	private void showAllParametersActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		parameters.forEach(parameter -> parameter.setPersistentHidden(false));
		updateUI();
	}

	private void expandLocationsSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// When the dialog returns false, nothing is updated.
		if (!new TreeSelectionOptionPane(filterScrollPane, locationTree, true,
				Messages.getGlobal().getString("Global.SelectionInfo"),
				Messages.getGlobal().getString("Global.ExpandSelection")).
				openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) return;
		locationTree.updateSelection();
		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Shared refresh after a location-only selection change. Parameter and qualifier icons are
	 * updated first, then polygons, map icons, explorer selection and the saved selections box,
	 * and finally the map pans.
	 */
	private void afterOnlyLocationSelectionChanged() {
		int n = getLocationSelection().size();
		// A wait cursor is shown only for an empty or large selection: with 5 locations none is
		// shown, with 0 or 11 one is. The early return at the end avoids resetting a cursor that
		// was never set.
		boolean directUpdateVisible =  n != 0 && n <= 10;
		if (!directUpdateVisible) {
			locationTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			bufferedMapBean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		updateParameterIcons(false);
		updateQualifierIcons(false);
		updateSelectedPolygonsAndLines();
		updateMapIcons();
		updateFewsExplorerSelection();
		updateSavedSelectionsComboBox();
		panToSelection(1000);
		if (directUpdateVisible) return;
		locationTree.setCursor(null);
		bufferedMapBean.setCursor(null);
	}

	private void shrinkLocationsSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		if (!new TreeSelectionOptionPane(filterScrollPane, locationTree, true,
				Messages.getGlobal().getString("Global.SelectionInfo"),
				Messages.getGlobal().getString("Global.ShrinkSelection")).
				openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) return;
		locationTree.updateSelection();
		afterOnlyLocationSelectionChanged();
	}

	private void locationConfigDiffModeMenuItemActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		updateUI();
	}

	/**
	 * Calls from other threads are ignored, so the cursor only changes on the event dispatch
	 * thread.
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
	 * The whole selection is replaced rather than added to. Map shape locations are marked dirty
	 * first so the map redraws them.
	 */
	private void selectLocations(Constraint<Location> constraint, boolean selected) {
		bufferedMapBean.markShapeLocationsDirty();
		locations.deselectAll();
		locations.select(constraint, displayTime, selected);
		// With checkboxes hidden, a selected parent already stands for its children, so the
		// children are deselected. This pairs with the parent check in showOnlySelectedLocations.
		if (!locationTree.isCheckBoxesVisible()) {
			locations.deselectChildrenWhenParentIsSelected();
		}
		locationTree.updateSelection();

		afterOnlyLocationSelectionChanged();
	}

	/**
	 * The label picker offers the attribute definitions found near the last right-click in the
	 * qualifier tree, with the current label attributes preselected.
	 */
	private void sortQualifiersActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		Set<AttributeDef> attributeDefs = getAttributeDefs();
		ListSelectionDialog listSelectionDialog = new ListSelectionDialog(App.getMainWindow(), "Label Picker",
				attributeDefs, qualifierLabelGenerator.getAttributeDefs());
		listSelectionDialog.setVisible(true);
		if (listSelectionDialog.isCanceled()) return;
		AttributeDef[] selectedAttributes = listSelectionDialog.getSelectedAttributes();
		// An empty choice falls back to sorting by name; otherwise sorting uses the labels built
		// from the chosen attributes.
		if (selectedAttributes.length == 0) {
			qualifiersSortOption = ExplorerQualifier::byNameComparator;
		} else {
			qualifiersSortOption = ExplorerQualifier::byLabelComparator;
		}
		// The label generator gets the new attributes before the qualifiers are sorted and the
		// tree is reloaded.
		qualifierLabelGenerator.setAttributeDefs(selectedAttributes);
		qualifiers.sort(qualifiersSortOption);
		loadQualifierTree();
	}

	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

	/**
	 * The row comes from the popup's last click position. A value of -1 means the click missed
	 * every row, so the attributes of all qualifiers are gathered.
	 */
	private Set<AttributeDef> getAttributeDefs() {
		Set<AttributeDef> attributeDefs = new HashSet<AttributeDef>();
		int row = qualifierTree.getRowForLocation(qualifierTreeContextMenu.getLastX(), qualifierTreeContextMenu.getLastY());
		if (row == -1) {
			return getAllAvailableAttributeDefs(attributeDefs);
		} else {
			TreePath path = qualifierTree.getPathForRow(row);
			assert path != null;
			Object lastPathComponent = path.getLastPathComponent();
			// On a group node, attributes are gathered from all leaves below it. On a leaf, they
			// come from its sibling group, or from the leaf alone if it has no parent.
			if (lastPathComponent instanceof CheckBoxGroupTreeNode) {
				addAllTreeNodeQualifierAttributes(attributeDefs, (CheckBoxGroupTreeNode) lastPathComponent);
			} else {
				CheckBoxTreeNode treeNode = (CheckBoxTreeNode) lastPathComponent;
				CheckBoxGroupTreeNode treeNodeParent = (CheckBoxGroupTreeNode) treeNode.getParent();
				if (treeNodeParent != null) {
					addAllTreeNodeQualifierAttributes(attributeDefs, treeNodeParent);
				} else {
					addAllExplorerQualifierAttributes(attributeDefs, treeNode);
				}
			}
		}
		return attributeDefs;
	}

	/**
	 * Collects attributes from the nested node hierarchy and from the top-level qualifier list.
	 * The same set is filled and returned.
	 */
	private Set<AttributeDef> getAllAvailableAttributeDefs(Set<AttributeDef> attributeDefs) {
		ExplorerQualifiers subQualifiers = qualifiers.getQualifiers();
		addAllQualifierAttributesFromNode(attributeDefs, qualifiers);
		addQualifierAttributes(attributeDefs, subQualifiers);
		return attributeDefs;
	}

	/**
	 * Recursive walk: leaf children give their qualifier attributes, and any other child is cast
	 * to a group node and descended into.
	 */
	private static void addAllTreeNodeQualifierAttributes(Set<AttributeDef> attributeDefs, CheckBoxGroupTreeNode lastPathComponent) {
		for (int i = 0; i < lastPathComponent.getChildCount(); i++) {
			TreeNode childAt = lastPathComponent.getChildAt(i);
			if (childAt instanceof CheckBoxTreeNode) {
				addAllExplorerQualifierAttributes(attributeDefs, (CheckBoxTreeNode) childAt);
			} else {
				addAllTreeNodeQualifierAttributes(attributeDefs, (CheckBoxGroupTreeNode) childAt);
			}
		}
	}

	/**
	 * The node's user object must be an ExplorerQualifier, or the cast fails.
	 */
	private static void addAllExplorerQualifierAttributes(Set<AttributeDef> attributeDefs, CheckBoxTreeNode treeNode) {
		ExplorerQualifier explorerQualifier = (ExplorerQualifier) treeNode.getUserObject();
		explorerQualifier.getQualifier().getAttributes().collectDefs(attributeDefs);
	}

	/**
	 * Depth-first walk: each child node adds its own qualifiers, then recurses into its children.
	 */
	private static void addAllQualifierAttributesFromNode(Set<AttributeDef> attributeDefs,
			ExplorerQualifierNode explorerQualifierNode) {
		ExplorerQualifierNodes qualifierNodes = explorerQualifierNode.getChildNodes();
		for (int i = 0, size = qualifierNodes.size(); i < size; i++) {
			ExplorerQualifierNode childQualifierNode = qualifierNodes.get(i);
			ExplorerQualifiers childQualifiers = childQualifierNode.getQualifiers();
			addQualifierAttributes(attributeDefs, childQualifiers);
			addAllQualifierAttributesFromNode(attributeDefs, childQualifierNode);
		}
	}

	private static void addQualifierAttributes(Set<AttributeDef> attributeDefs, ExplorerQualifiers explorerQualifiers) {
		for (int j = 0, size = explorerQualifiers.size(); j < size; j++) {
			explorerQualifiers.get(j).getQualifier().getAttributes().collectDefs(attributeDefs);
		}
	}

	private void sortParametersByNameActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		// Reference comparison makes this a toggle: sorting by name a second time restores the
		// original order.
		if (parametersSortOption == ExplorerParameter.BY_NAME_COMPARATOR) {
			parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
		} else {
			parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;
		}
		parameters.sort(parametersSortOption);
		loadParameterTree();
	}

	private void expandParametersSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		if (new TreeSelectionOptionPane(filterScrollPane, parameterTree, true,
				Messages.getGlobal().getString("Global.SelectionInfo"),
				Messages.getGlobal().getString("Global.ExpandSelection")).
				openSelectionOption(TreeSelectionOptionPane.SelectionMode.EXPAND)) {
			// Passing false keeps the selection the dialog just made instead of replacing it with
			// all visible enabled parameters.
			updateSelectedParameters(false);
		}
	}

	private void shrinkParametersSelectionActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		if (new TreeSelectionOptionPane(filterScrollPane, parameterTree, true,
				Messages.getGlobal().getString("Global.SelectionInfo"),
				Messages.getGlobal().getString("Global.ShrinkSelection")).
				openSelectionOption(TreeSelectionOptionPane.SelectionMode.SHRINK)) {
			updateSelectedParameters(false);
		}
	}

	private void selectAllParametersActionListener(ActionEvent e) {
		if (disableEvents.isSet()) {
			return;
		}
		updateSelectedParameters(true);
	}

	/**
	 * With true, the selection is replaced by every visible and enabled parameter; with false, the
	 * tree selection has already changed. Location icons and the map are then refreshed, because
	 * they depend on the parameter selection.
	 */
	private void updateSelectedParameters(boolean selectAllVisibleEnabled) {
		bufferedMapBean.markShapeLocationsDirty();
		if (selectAllVisibleEnabled) {
			parameters.deselectAll();
			parameters.selectVisibleEnabled();
		}
		parameterTree.updateSelection();

		updateLocationIcons(false);
		locationTree.repaint();
		updateMapIcons();
		updateFewsExplorerSelection();
	}

	// Background thread that reloads the time series infos whenever they are marked dirty.
	private final Thread loadTimeSeriesInfosThread = new Thread(this::loadTimeSeriesInfosRunnable,
			"_FewsExplorer Load Time Series Info Thread");

	/**
	 * Waits for the first runs refresh, then polls every 100 ms. A pass is skipped while
	 * initialising, while neither the data viewer nor the map is showing, during repair and
	 * defrag, while the history bar is visible, and for an OC snapshot client with no session.
	 */
	private void loadTimeSeriesInfosRunnable() {
		try {
			environment.getDataStore().getRuns().waitForInitialRefresh();
			while (true) {
				ThreadUtils.sleep(100);
				if (initializing
						|| !(dataViewerPanel.isShowing() || bufferedMapBean.isShowing())
						|| environment.isRepairAndDefragRunning()) continue;

				if (locationHistoryBarVisible) continue;

				if (databaseTimeSeriesSnapshotUsed
						&& environment.getClientType() == ClientType.OC
						&& environment.getSession() == SystemActivityDescriptor.NONE) {
					//connection not yet initialized
					continue;
				}

				Set<TimeSeriesGroup> remoteDirtyTimeSeries = null;
				ConcurrentHashMap.KeySetView<String, String> remoteDirtyModuleInstanceIdsOrPrefixedGroupIds = null;
				// Change sets are taken only when no local task is running and the blob-changed
				// flag was set. If the infos were not already dirty, an incremental load uses
				// these sets. If they were already dirty, for example true from startup, the sets
				// are dropped and a full load runs with nulls.
				if (!environment.isLocalTaskRunning() &&
						timeSeriesBlobsChanged.getAndSet(false)) {
					Set<TimeSeriesGroup> newDirtyTimeSeries = locationHistoryBarVisible ?
							null : dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
					ConcurrentHashMap.KeySetView<String, String> newDirtyModuleInstanceIdsOrPrefixedGroupIds =
							dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(new ConcurrentHashMap<String, String>()).keySet();
					if (!timeSeriesInfosDirty.getAndSet(true)) {
						remoteDirtyTimeSeries = newDirtyTimeSeries;
						remoteDirtyModuleInstanceIdsOrPrefixedGroupIds = newDirtyModuleInstanceIdsOrPrefixedGroupIds;
					}
				} // else we are running local task and want complete update

				// Consumes the dirty flag, so each request leads to at most one load.
				if (!timeSeriesInfosDirty.getAndSet(false)) continue;

				// Only a full load, one with no incremental set, is reported as loading.
				loadingTimeSeriesInfos = remoteDirtyTimeSeries == null;

				// The reading mark is cleared in finally, so a failing load still ends it.
				environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
				try {
					loadTimeSeriesInfos(remoteDirtyTimeSeries, remoteDirtyModuleInstanceIdsOrPrefixedGroupIds);
				} finally {
					environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
				}
				loadingTimeSeriesInfos = false;

				selectedFiltersTimeSeriesInfosDirty.set(true); // picked up by updateIconsTimerActionListener on the EDT
			}
		} catch (Exception e) {
			log.error("Refreshing icons stopped, exception occurred:" + e.getMessage(), e);
		}
	}

	private volatile boolean loadingTimeSeriesInfos = false;
	/**
	 * Both worker loops skip their work while this is true, and it starts true.
	 */
	private volatile boolean initializing = true;
	private long displayTime;
	private volatile long systemTime = Long.MIN_VALUE;
	private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.NAME);
	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.NAME);
	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);
	private final Thread updateSystemTimeToLastForecastTimeThread = new Thread(this::updateSystemTimeToLastForecastTimeRunnable,
			"_FewsExplorer Update System Time To Last Forecast Time Thread");

	/**
	 * Every second, once initialised and not repairing, it consumes the dirty flag and asks the
	 * environment whether the system time needs updating.
	 */
	private void updateSystemTimeToLastForecastTimeRunnable() {
		try {
			environment.getDataStore().getRuns().waitForInitialRefresh();
			while (true) {
				ThreadUtils.sleep(1000);
				if (initializing) continue;
				if (environment.isRepairAndDefragRunning()) continue;

				if (!systemTimeToLastForecastTimeDirty.getAndSet(false)) continue;

				environment.detectUpdateSystemTimeToLastForecastTimeRequired();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void pauseSystemTimeActionListener(ActionEvent e) {
		// Only toggle button sources are handled. The tooltip names the opposite action, for
		// example start adjusting once paused.
		if (!(e.getSource() instanceof JToggleButton)) return;
		environment.setSystemTimePaused( ((JToggleButton) e.getSource()).isSelected() );
		statusBar.setButtonToolTip( environment.isSystemTimePaused()?
				Messages.getGlobal().getString("FewsExplorer.StartAdjustingT0") :
				Messages.getGlobal().getString("FewsExplorer.PauseAdjustingT0"), "2");
		// Wakes the forecast-time thread, which acts within about a second.
		systemTimeToLastForecastTimeDirty.set(true);
	}

	/**
	 * Swing timers fire on the event dispatch thread, so updateUI runs there even though the flag
	 * is set by the loader thread.
	 */
	private void updateIconsTimerActionListener(ActionEvent e) {
		// runs on the EDT; refreshes the UI after the time series infos were reloaded
		if (selectedFiltersTimeSeriesInfosDirty.getAndSet(false)) {
			updateUI();

			if (!initialUpdateFewsExplorerSelectionFired) {
				initialUpdateFewsExplorerSelectionFired = true;
				updateFewsExplorerSelection();
			}
		}
	}

	private final Thread loadArchiveConnectionStatusThread = new Thread(this::updateArchiveConnectionStatus,
				"_FewsExplorer Update archive connection Thread");

	public FewsExplorer(FewsExplorerEnvironment environment) throws Exception {
		Arguments.require.notNull(environment);

		// Construction must happen on the event dispatch thread.
		assert EventQueue.isDispatchThread();
		this.environment = environment;

		long systemTime = environment.getSystemTime();
		// The field starts at Long.MIN_VALUE, so a real system time always differs on the first
		// comparison and marks the infos dirty unless a snapshot is used.
		if (FewsExplorer.this.systemTime != systemTime) {
			FewsExplorer.this.systemTime = systemTime;
			if (!databaseTimeSeriesSnapshotUsed) {
				timeSeriesInfosDirty.set(true);
			}
		}
		displayTime = systemTime;
		locationLabelGenerator.setDisplayTime(displayTime);
		this.environment.setFewsExplorer(this);
		loggingPanel = new ExplorerLoggingPanel(environment.getDateFormat());

		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Both properties default to true when absent.
		docking = Boolean.parseBoolean(GlobalProperties.get("docking", String.valueOf(true)));
		mapTooltipsVisible = Boolean.parseBoolean(GlobalProperties.get("map.tooltips.visible", String.valueOf(true)));

		// The key dispatcher is registered with the global focus manager, so it sees keys for
		// every window.
		KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		keyboardFocusManager.addKeyEventDispatcher(keyEventDispatcher);
		addWindowListener(new WindowClosingAdapter(event -> windowClosingListener((WindowEvent) event)));

		// Both initialisation steps run before any timer or thread starts, so the loader's first
		// pass happens only after them.
		initGeneral();
		init(); //throws ValidationException;
		explorerOptions.setCurrentSystemTime(FewsExplorer.this.systemTime);
		updateUI();

		// 200 ms for the status bar and 500 ms for the icon refresh, both on the event dispatch
		// thread.
		statusBarTimer = new Timer(200, this::updateStatusBarTimerActionListener);
		updateIconsTimer = new Timer(500, this::updateIconsTimerActionListener);
		updateIconsTimer.setRepeats(true);

		loadTimeSeriesInfosThread.setPriority(environment.getDataSource().getLocal().isEmbedded() ?
				6 : Thread.MIN_PRIORITY);
		statusBarTimer.start();
		updateIconsTimer.start();
		loadTimeSeriesInfosThread.setPriority(3);
		loadTimeSeriesInfosThread.start();

		loadArchiveConnectionStatusThread.start();

		// The forecast-time thread starts only when this feature is enabled, and setting the flag
		// makes it check once after its first one-second sleep.
		if(environment.systemTimeToLastForecastTimeEnabled()) {
			updateSystemTimeToLastForecastTimeThread.start();
			systemTimeToLastForecastTimeDirty.set(true);
		}
	}
}
