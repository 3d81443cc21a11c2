/*
 * Builds and refreshes the explorer window's Swing views from its model: the filter, location,
 * parameter and qualifier check-box trees, their right-click menus, the task-run list and the map
 * layers. The context menus are rebuilt from saved user settings, and each menu's tree-filter
 * radio group sends its events to one shared listener. Tree and list reloads run while
 * disableEvents is set, and try-with-resources releases it. Two flags connect the map to the
 * location tree. updateLocationsInMapExtent marks which locations lie inside the map view and sets
 * reloadLocationTree. loadLocationTreeWhenNeeded then rebuilds the tree once and clears that flag.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionFilters;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.GeoMapPredefinedColor;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

/**
 * Main explorer frame, which also serves as the GUI environment for explorer code. Its map bean is
 * registered with the frame's disposables when the field is created.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	/**
	 * Supplies the region config that the parameter and qualifier menus read to choose their
	 * check-box defaults, so it must be assigned before those menus are built.
	 */
	private FewsExplorerEnvironment environment;

	/**
	 * Held for the length of each tree and list reload. The AutoOff returned by set() is closed by
	 * try-with-resources even when a reload throws.
	 */
	private final AutoOff disableEvents = new AutoOff();

	// Model

	private RegionConfig activeRegionConfig = null;
	/**
	 * The model holders start as their NONE values rather than null.
	 */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	/**
	 * Task runs in display order; loadTaskRunList copies them into taskRunListModel and mirrors
	 * their selected indices onto the JList.
	 */
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	/**
	 * Starts true so the first loadLocationTreeWhenNeeded call builds the tree;
	 * updateLocationsInMapExtent sets it again, and each rebuild clears it.
	 */
	private boolean reloadLocationTree = true;
	/**
	 * True while the in-zoom-extent marks on locations may be stale; updateLocationsInMapExtent
	 * recomputes them only when this is set, then clears it.
	 */
	private boolean locationsInMapExtentDirty = true;

	// Map and Layers

	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	// Filter, locations and parameter trees

	private JCheckBoxTree filterTree = null;
	// Trees
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;

	// Location, parameter and qualifier MenuItems

	private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;

	/**
	 * The Show-only-selected and Show-all items start unchecked and checked respectively, whatever
	 * the saved settings say.
	 */
	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;

	private JMenuItem locationTreeShowAllLocationsMenuItem = null;

	/**
	 * Its checked state both gates updateLocationsInMapExtent and is passed to the location tree
	 * rebuild.
	 */
	private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;

	private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;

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

	private JMenuItem locationConfigDiffModeMenuItem;

	// Task run list

	private JList<ExplorerTaskRun> taskRunList = null;
	/**
	 * Reused across reloads: it is cleared and refilled rather than replaced.
	 */
	private final DefaultListModel taskRunListModel = new DefaultListModel();

	// Configuration options

	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;

	private PolygonLayer polygonLayer;

	private LineLayer lineLayer;

	/**
	 * Icons keyed by explorer location; updateLocationsInMapExtent uses the icon index to find
	 * each icon's location again.
	 */
	private SymbolLayer<ExplorerLocation> symbolLayer;

	// Context popup menus

	private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

	/**
	 * These label options are read on every icon refresh: value labels also need exactly one
	 * selected parameter, and the unit option only affects the value text.
	 */
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	private JMenuItem locationLabelMenuItem = null;

	// Time
	private long displayTime;
	/**
	 * Volatile so the latest value written by any thread is seen when loadTaskRunList hands it to
	 * the renderer; it stays Long.MIN_VALUE until first assigned.
	 */
	private volatile long systemTime = Long.MIN_VALUE;

	/**
	 * Adds the same toggle, followed by a separator, to the top of each tree menu; its checked
	 * state comes from the saved FewsExplorer setting and defaults to true.
	 */
	private void addShowDataViewerToolBarMenuItem(final JPopupMenuPlus menu) {
		boolean selected = UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true);
		menu.add(Messages.get("DataViewer.ShowToolBar"), null, selected, this::showDataViewerToolBarMenuItemListener);
		menu.addSeparator();
	}

	/**
	 * Rebuilds the location tree menu from scratch; removeAll comes first, so calling this again
	 * does not duplicate items.
	 */
	private void initLocationTreeContextMenu() {

		locationTreeContextMenu.removeAll();
		locationTreeContextMenu.setTextPrefixedWithNumber(false);
		locationTreeContextMenu.setInvoker(locationTree);
		locationTreeContextMenu.setLightWeightPopupEnabled(false);
		locationTreeContextMenu.registerAsContextMenu();

		addShowDataViewerToolBarMenuItem(locationTreeContextMenu);

		boolean selectCheckBoxes = UserSettings.getBoolean("CheckBoxSelection", "locationTree", false);
		boolean hideUnselectedOutsideMap = UserSettings.getBoolean("HideUnselectedOutsideMap", "locationTree", false);

		locationTreeCheckBoxSelectionMenuItem = locationTreeContextMenu.add(
				Messages.get("FewsExplorer.CheckBoxSelection"),
				KeyStrokes.CTRL_ALT_C,
				selectCheckBoxes,
				FewsExplorer.this::toggleCheckBoxLocationsSelectionActionListener
		);

		locationTreeContextMenu.addSeparator();

		ButtonGroup buttonGroup = new ButtonGroup();
		// With no saved setting the location filter defaults to NONE. All four radio items share
		// buttonGroup, so only one can be checked, and all of them call
		// dataFilterGroupActionListener. Only the three filtering items are kept in fields.
		TreeFilterOption selectedDataFilterOption = UserSettings.getEnum("TreeFilter", "locationTree", TreeFilterOption.NONE, TreeFilterOption.class);

		locationTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), selectedDataFilterOption == TreeFilterOption.NONE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		locationCurrentlyAvailableMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), selectedDataFilterOption == TreeFilterOption.CURRENTLY_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		locationSomewhereAvailableMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), selectedDataFilterOption == TreeFilterOption.SOMEWHERE_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		locationOnlyDoubtfulAndUnreliableMenuItem = locationTreeContextMenu.add(Messages.get("FewsExplorer.OnlyDoubtfulAndUnreliable"), selectedDataFilterOption == TreeFilterOption.ONLY_DOUBTFUL_OR_UNRELIABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		locationTreeContextMenu.addSeparator();

		locationTreeShowOnlySelectedLocationsMenuItem = locationTreeContextMenu.add(
				Messages.get("FewsExplorer.ShowOnlySelectedLocations"),
				KeyStrokes.CTRL_ALT_O,
				false,
				FewsExplorer.this::showOnlySelectedLocationsActionListener
		);

		locationTreeShowAllLocationsMenuItem = locationTreeContextMenu.add(
				Messages.get("FewsExplorer.ShowAll"),
				KeyStrokes.CTRL_ALT_A,
				true,
				FewsExplorer.this::showAllLocationsActionListener
		);
		locationTreeShowAllLocationsMenuItem.setSelected(true);

		locationTreeContextMenu.addSeparator();

		locationTreeHideUnselectedOutsideMapMenuItem = locationTreeContextMenu.add(
				Messages.get("FewsExplorer.HideUnselectedOutsideMap"),
				null,
				hideUnselectedOutsideMap,
				FewsExplorer.this::hideUnselectedOutsideMapMenuItemToggleListener
		);

		locationTreeContextMenu.addSeparator();

		locationTreeContextMenu.add(Messages.get("Global.SelectAll"), KeyStrokes.CTRL_A, FewsExplorer.this::selectAllLocationsActionListener);
		locationTreeContextMenu.add(Messages.get("Global.ExpandSelection"), KeyStrokes.CTRL_ADD, FewsExplorer.this::expandLocationsSelectionActionListener);
		locationTreeContextMenu.add(Messages.get("Global.ShrinkSelection"), KeyStrokes.CTRL_SUBTRACT, FewsExplorer.this::shrinkLocationsSelectionActionListener);

		locationTreeContextMenu.addSeparator();
		// The diff-mode item is created with its shortcut but starts hidden.
		locationConfigDiffModeMenuItem = locationTreeContextMenu.add(
				Messages.get("FewsExplorer.LocationConfigDiffMode"),
				KeyStrokes.CTRL_ALT_D,
				false,
				FewsExplorer.this::locationConfigDiffModeMenuItemActionListener
		);
		locationConfigDiffModeMenuItem.setVisible(false);

	}

	/**
	 * Rebuilds the parameter tree menu in the same way as the location menu, clearing it first.
	 */
	private void initParameterTreeContextMenu() {

		parameterTreeContextMenu.removeAll();
		parameterTreeContextMenu.setTextPrefixedWithNumber(false);
		parameterTreeContextMenu.setInvoker(parameterTree);
		parameterTreeContextMenu.setLightWeightPopupEnabled(false);
		parameterTreeContextMenu.registerAsContextMenu();

		addShowDataViewerToolBarMenuItem(parameterTreeContextMenu);

		// Check-box selection defaults on only when the region's parameter nodes are not the
		// ParameterNodes.NONE instance (a reference comparison); a saved setting overrides this
		// default.
		boolean checkBoxSelectionDefault = environment.getRegionConfig().getParameters().getNodes() != ParameterNodes.NONE;
		boolean selectCheckBoxes = UserSettings.getBoolean("CheckBoxSelection", "parameterTree", checkBoxSelectionDefault);

		parameterTreeCheckBoxSelectionMenuItem = parameterTreeContextMenu.add(
				Messages.get("FewsExplorer.CheckBoxSelection"),
				KeyStrokes.CTRL_ALT_C,
				selectCheckBoxes,
				FewsExplorer.this::toggleCheckBoxParametersSelectionActionListener
		);

		parameterTreeContextMenu.addSeparator();

		ButtonGroup buttonGroup = new ButtonGroup();
		TreeFilterOption selectedDataFilterOption = UserSettings.getEnum("TreeFilter", "parameterTree", TreeFilterOption.NONE, TreeFilterOption.class);

		parameterTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), selectedDataFilterOption == TreeFilterOption.NONE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		parameterCurrentlyAvailableMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), selectedDataFilterOption == TreeFilterOption.CURRENTLY_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		parameterSomewhereAvailableMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), selectedDataFilterOption == TreeFilterOption.SOMEWHERE_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		parameterOnlyDoubtfulAndUnreliableMenuItem = parameterTreeContextMenu.add(Messages.get("FewsExplorer.OnlyDoubtfulAndUnreliable"), selectedDataFilterOption == TreeFilterOption.ONLY_DOUBTFUL_OR_UNRELIABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		parameterTreeContextMenu.addSeparator();

		parameterTreeContextMenu.add(Messages.get("FewsExplorer.ShowOnlySelectedParameters"), KeyStrokes.CTRL_ALT_R,
				FewsExplorer.this::showOnlySelectedParametersActionListener);

		parameterTreeContextMenu.add(Messages.get("FewsExplorer.ShowAll"),
				FewsExplorer.this::showAllParametersActionListener);

		parameterTreeContextMenu.addSeparator();

		// The sort-by-name item starts checked only when the current comparator is
		// BY_NAME_COMPARATOR; the initial original-order comparator leaves it unchecked.
		parameterTreeContextMenu.add(Messages.get("FewsExplorer.Parameters.Sort.ByName"),
				parametersSortOption == ExplorerParameter.BY_NAME_COMPARATOR, FewsExplorer.this::sortParametersByNameActionListener);

		parameterTreeContextMenu.addSeparator();

		parameterTreeContextMenu.add(Messages.get("Global.SelectAll"), KeyStrokes.CTRL_A, FewsExplorer.this::selectAllParametersActionListener);
		parameterTreeContextMenu.add(Messages.get("Global.ExpandSelection"), KeyStrokes.CTRL_ADD, FewsExplorer.this::expandParametersSelectionActionListener);
		parameterTreeContextMenu.add(Messages.get("Global.ShrinkSelection"), KeyStrokes.CTRL_SUBTRACT,	FewsExplorer.this::shrinkParametersSelectionActionListener);

	}

	/**
	 * Rebuilds the qualifier tree menu after clearing it; it has no show-only-selected or
	 * selection-size items.
	 */
	private void initQualifierTreeContextMenu() {

		qualifierTreeContextMenu.removeAll();
		qualifierTreeContextMenu.setTextPrefixedWithNumber(false);
		qualifierTreeContextMenu.setInvoker(qualifierTree);
		qualifierTreeContextMenu.setLightWeightPopupEnabled(false);
		qualifierTreeContextMenu.registerAsContextMenu();

		addShowDataViewerToolBarMenuItem(qualifierTreeContextMenu);

		// Check-box selection defaults on when the region config defines qualifier nodes; a saved
		// setting overrides it.
		boolean checkBoxSelectionDefault = !environment.getRegionConfig().getQualifiers().getNodes().isNone();
		boolean selectCheckBoxes = UserSettings.getBoolean("CheckBoxSelection", "qualifierTree", checkBoxSelectionDefault);

		qualifierTreeCheckBoxSelectionMenuItem = qualifierTreeContextMenu.add(
				Messages.get("FewsExplorer.CheckBoxSelection"),
				KeyStrokes.CTRL_ALT_C,
				selectCheckBoxes,
				FewsExplorer.this::toggleCheckBoxQualifiersSelectionActionListener
		);

		qualifierTreeContextMenu.addSeparator();

		ButtonGroup buttonGroup = new ButtonGroup();
		// Unlike the location and parameter trees, the qualifier tree defaults to
		// SOMEWHERE_AVAILABLE when no setting is saved.
		TreeFilterOption selectedDataFilterOption = UserSettings.getEnum("TreeFilter", "qualifierTree", TreeFilterOption.SOMEWHERE_AVAILABLE, TreeFilterOption.class);

		qualifierTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), selectedDataFilterOption == TreeFilterOption.NONE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		qualifierCurrentlyAvailableMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), selectedDataFilterOption == TreeFilterOption.CURRENTLY_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		qualifierSomewhereAvailableMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), selectedDataFilterOption == TreeFilterOption.SOMEWHERE_AVAILABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		qualifierOnlyDoubtfulAndUnreliableMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.OnlyDoubtfulAndUnreliable"), selectedDataFilterOption == TreeFilterOption.ONLY_DOUBTFUL_OR_UNRELIABLE, buttonGroup,
				FewsExplorer.this::dataFilterGroupActionListener);

		qualifierTreeContextMenu.addSeparator();

		qualifierTreeContextMenu.add("Choose qualifier labels", // TODO Translate
				FewsExplorer.this::sortQualifiersActionListener);

	}

	/**
	 * Resets the filter model, chooses the initial selection and installs a freshly built root
	 * node. Once the frame is visible it must run on the event dispatch thread, and
	 * activeRegionConfig must already be set.
	 */
	private void loadFilterTree() {

		assert !isVisible() || ThreadUtils.isEventDispatchThread();

		// Update all filters data
		filters.hideAll();
		// hideAll runs first so filters that are no longer permitted, or whose location list is
		// empty, do not stay visible from the previous load.
		filters.makeAllPermittedAndWithNonEmptyLocationListVisible();
		// Deselecting first leaves the initial choice as the only selection.
		filters.deselectAll();
		Filters selected = getInitialSelectedFilter(activeRegionConfig.getFilters());
		filters.selectFirst(selected);

		// Set new TreeNode root
		filterTree.loadTree(filters.createRootTreeNode());

	}

	/**
	 * Preference order: the region's default filters; then the filter whose id is saved under
	 * FewsExplorer/selectedFilterId; otherwise NONE. For example, with no defaults and a saved id
	 * that the region does not contain, the result is NONE, as it is when nothing is saved.
	 */
	private static Filters getInitialSelectedFilter(final RegionFilters filters) {

		Filters selected = filters.getDefaultFilters();
		if (! selected.isEmpty()) {
			return selected;
		}
		String selectedFilterId = UserSettings.getString("FewsExplorer", "selectedFilterId", null);
		if (selectedFilterId == null) {
			return Filters.NONE;
		}

		Filter filter = filters.get(selectedFilterId);
		return filter != null ? new Filters(new Filter[]{filter}) : Filters.NONE;

	}

	/**
	 * Does nothing unless reloadLocationTree is set, so repeated calls between changes are cheap.
	 * It updates the existing root node in place instead of loading a new one.
	 */
	private void loadLocationTreeWhenNeeded() {
		if (!reloadLocationTree) {
			return;
		}
		assert !isVisible() || ThreadUtils.isEventDispatchThread();
		try (AutoOff lock = disableEvents.set()) {

			// Update the visible children of the locations
			locations.updateVisibleChildren();

			// Update MAP location tree root
			locations.updateRootTreeNode(
					(CheckBoxGroupTreeNode) locationTree.getModel().getRoot(),
					locationTreeHideUnselectedOutsideMapMenuItem.isSelected()
			);
			// The root node object is reused, so the tree must be told its structure changed
			// before it shows the new children.
			locationTree.rootNodeStructureChanged();

			// Cleared only after the rebuild completes; if the rebuild throws, the flag stays set
			// and the next call retries.
			reloadLocationTree = false;
		}
	}

	/**
	 * The root is hidden so the top-level parameter nodes form the first visible level; each load
	 * installs a newly sorted node.
	 */
	private void loadParameterTree() {
		assert !isVisible() || ThreadUtils.isEventDispatchThread();
		try (AutoOff lock = disableEvents.set()) {
			parameterTree.setRootVisible(false);
			parameterTree.loadTree(parameters.getUpdatedSortedTreeNode());
		}
	}

	private void loadQualifierTree() {
		assert !isVisible() || ThreadUtils.isEventDispatchThread();
		try (AutoOff lock = disableEvents.set()) {
			qualifierTree.setRootVisible(false);
			qualifierTree.loadTree(qualifiers.getUpdatedSortedTreeNode());
		}
	}

	/**
	 * Unlike the tree loaders, this asserts the event dispatch thread even when the frame is
	 * hidden.
	 */
	private void loadTaskRunList() {
		assert ThreadUtils.isEventDispatchThread();
		try (AutoOff lock = disableEvents.set()) {
			((TaskRunListCellRenderer) taskRunList.getCellRenderer()).setSystemTime(systemTime);
			taskRunListModel.clear();
			for (ExplorerTaskRun taskRun : taskRuns) {
				taskRunListModel.addElement(taskRun);
			}
			taskRunList.setModel(taskRunListModel);
			// The selection is restored from the model's indices because clearing the list model
			// drops the JList selection. For example, selected indices [2, 5] reselect both rows
			// and scroll row 2 into view.
			int[] selected = taskRuns.getSelectedIndices();
			taskRunList.setSelectedIndices(selected);
			if (selected.length > 0) {
				taskRunList.ensureIndexIsVisible(selected[0]);
			}
		}
	}

	/**
	 * Animates the map over panAnimationTime to where the lead selected location is at
	 * displayTime; with no lead selection it stops any running pan instead.
	 */
	private void panToSelection(int panAnimationTime) {
		ExplorerLocation explorerLocation = JTreeUtils.getLeadSelectedUserObject(locationTree);
		if (explorerLocation == null) {
			bufferedMapBean.stopPanAnimation();
			return;
		}
		GeoPoint location = explorerLocation.getLocation().getGeoPoint(displayTime);
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		bufferedMapBean.startPanAnimation(new LatLonPoint(latitude, longitude), panAnimationTime);
	}

	/**
	 * Rebuilds every icon from the current locations and label options, then marks the map dirty
	 * and repaints it.
	 */
	private void updateMapIcons() {
		assert ThreadUtils.isEventDispatchThread();
		bufferedMapBean.stopFlashSelection();
		bufferedMapBean.markShapeLocationsDirty();
		symbolLayer.clear();
		// Value labels appear only when exactly one parameter is selected and the value-label item
		// is checked. With two parameters selected, labels fall back to location names alone.
		boolean singleParameterSelected = parameters.getSelection().size() == 1 && valueLabelMenuItem.isSelected();
		int maxIconImportanceLevel = locations.getMaxVisibleIconImportanceLevel();
		// Icons are added level by level from 0 up to the highest visible level, so every level
		// follows all lower levels; a maximum below 0 adds no icons.
		for (int importanceLevel = 0; importanceLevel <= maxIconImportanceLevel; importanceLevel++) {
			addMapIconsForImportanceLevel(locations, importanceLevel, singleParameterSelected);
		}
		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

	/**
	 * Marks each location as inside or outside the current map view. It runs only when the
	 * hide-outside-map option is checked and the marks are stale.
	 */
	private void updateLocationsInMapExtent() {
		if (!locationTreeHideUnselectedOutsideMapMenuItem.isSelected()) {
			// Not necessary when menu item is not selected
			return;
		}

		if (!locationsInMapExtentDirty) {
			return;
		}

		SymbolLayer<ExplorerLocation> symbolLayer = this.symbolLayer;
		// calcXY runs first so the per-index zoom-extent test uses current screen positions.
		symbolLayer.calcXY();
		int count = symbolLayer.getIndexColorCount();
		// Each icon index maps back to its location key, so every location that has an icon gets
		// its mark refreshed.
		for (int i = 0; i < count; i++) {
			ExplorerLocation explorerLocation = symbolLayer.getKey(i);
			explorerLocation.setInZoomExtent(symbolLayer.isInZoomExtent(i));
		}

		locationsInMapExtentDirty = false;
		// Only the location tree is flagged; the next loadLocationTreeWhenNeeded call rebuilds it.
		reloadLocationTree = true; // Reload the location tree only

	}

	private void addMapIconsForImportanceLevel(final ExplorerLocations locations, final int importanceLevel,
	                                           final boolean singleParameterSelected) {
		// Each element is cast to ExplorerLocation before its icon is added at this level.
		locations.forEach(l -> addLocationMapIcon(importanceLevel, singleParameterSelected, (ExplorerLocation) l));

	}

	/**
	 * Builds a location's map label from its template, or else from the menu options.
	 */
	private CharSequence getLabel(final ExplorerLocation location, final boolean singleParameterSelected) {
		if (location.getLocation().hasLabel()) {
			// A location with its own label template wins outright, and the label menu options are
			// ignored.
			return fillLocationTemplate(location.getLocation(), location.getFirstParameterTimeSeriesInfo(), location.getLocation().getLabel());
		}
		CharSequence label = locationLabelMenuItem.isSelected() ? location.getLabel() : null;
		if (!singleParameterSelected) {
			return label;
		}
		String lastValueLabel = getLastValuePostFix(location, unitLabelMenuItem.isSelected());
		// For example, location label "A" with value text "3 m" gives "A 3 m". With the
		// location-label item off, the result is just "3 m". With no value text, the result is the
		// location label, or null.
		return lastValueLabel == null ? label : label == null ? lastValueLabel : label + " " + lastValueLabel;
	}

	/**
	 * Redraws the outlines of selected locations, putting polygons and lines on separate layers in
	 * the same selected color.
	 */
	private void updateSelectedPolygonsAndLines() {
		assert ThreadUtils.isEventDispatchThread();
		polygonLayer.clear();
		lineLayer.clear();
		polygonLayer.setColor(GeoMapPredefinedColor.POLYGON_SELECTED.getColor());
		lineLayer.setColor(GeoMapPredefinedColor.POLYGON_SELECTED.getColor());
		int count = locations.size();
		for (int i = 0; i < count; i++) {
			ExplorerLocation explorerLocation = locations.get(i);
			// A parent counts when any of its children is selected, so its outline also shows for
			// child selections.
			if (explorerLocation.isThisOrAnyChildSelected()) {
				Location location = explorerLocation.getLocation();
				// Both shapes are taken at displayTime, and locations not visible at that time are
				// skipped.
				if (location.isVisible(displayTime)) {
					GeoMultiPoint polygon = location.getPolygon(displayTime);
					// Polygon and line are checked separately, so a location can add either, both
					// or neither.
					if (polygon != null) {
						polygonLayer.addPolygon(polygon);
					}
					GeoMultiPoint line = location.getLine(displayTime);
					if (line != null) {
						lineLayer.addLine(line);
					}
				}
			}
		}
		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

}
