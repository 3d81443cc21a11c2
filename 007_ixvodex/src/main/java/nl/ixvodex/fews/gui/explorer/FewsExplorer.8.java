/*
 * Narrows the configured locations, parameters and qualifiers down to what the selected filters
 * cover, and shows the result in check-box trees, a task run list and map layers.
 * applyActiveFilter turns the filter selection into bit sets indexed by position in the region
 * config lists, takes the matching subset of time series infos, and hides or shows tree entries
 * from those bits. The load methods then rebuild the trees from that state while disableEvents is
 * held, and updateMapIcons and updateSelectedPolygonsAndLines redraw the map from the same
 * location state at displayTime. Most steps assert they run on the event dispatch thread, or, for
 * the tree loads, that the frame is not yet visible.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LineLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment
{
	/**
	 * Used only when the history bar is hidden: true widens the visible location period to any
	 * time instead of the moment systemTime.
	 */
	private boolean showLocationsOutsideVisibilityPeriod;
	private FewsExplorerEnvironment environment;

	/**
	 * Held through try-with-resources around every tree and list reload, so it is released when
	 * the block ends, even if the reload throws.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private RegionConfig activeRegionConfig = null;
	/**
	 * Both icon sizes start at 16 by 16 and are replaced on each applyActiveFilter call: location
	 * icons from the selected location bits, threshold icons from the filtered time series infos.
	 */
	private Dimension largestThresholdIconSize = new Dimension(16, 16);
	private Dimension largestLocationIconSize = new Dimension(16, 16);
	/**
	 * These start as NONE objects rather than null, so the methods below can call them before real
	 * content is set.
	 */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;

	/**
	 * Each long packs 64 flags; bit i stands for entry i of the matching filter, location,
	 * parameter or qualifier list. clearBitSets sizes these arrays.
	 */
	private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
	/**
	 * One location bit set per filter index; after applyActiveFilter the slots of filters that are
	 * not selected are null.
	 */
	private long[][] selectedFiltersLocationsBitSets = null;
	/**
	 * Scratch array handed to addOriginalLocationsTo next to the real result set.
	 */
	private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
	private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
	private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();

	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	/**
	 * Volatile so a reader on another thread sees the latest reference; applyActiveFilter replaces
	 * the filtered set as a whole.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

	/**
	 * Also switches getVisibleLocationPeriod to the historical period and stops nested map symbols
	 * from being drawn pale.
	 */
	private volatile boolean locationHistoryBarVisible = false;

	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;

	private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;
	private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;

	private JMenuItem parameterCurrentlyAvailableMenuItem = null;
	private JMenuItem parameterSomewhereAvailableMenuItem = null;
	private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
	private JMenuItem qualifierSomewhereAvailableMenuItem = null;

	private JList<ExplorerTaskRun> taskRunList = null;
	/**
	 * Cleared and refilled on each loadTaskRunList call.
	 */
	private final DefaultListModel taskRunListModel = new DefaultListModel<>();

	/**
	 * Read when the parameter context menu is built, to tick the sort-by-name item.
	 */
	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;

	/**
	 * Stored per tree in UserSettings under "TreeFilter"; the default is NONE for parameters and
	 * SOMEWHERE_AVAILABLE for qualifiers.
	 */
	private enum TreeFilterOption { NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE }

	/**
	 * Per-filter start and end times passed through toTimes into the time series subset query.
	 */
	private AtomicReferenceArray<RelativeTime> overrulingFilterStartTimes;
	private AtomicReferenceArray<RelativeTime> overrulingFilterEndTimes;

	private PolygonLayer polygonLayer;
	private LineLayer lineLayer;
	private SymbolLayer symbolLayer;

	private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	private JMenuItem locationLabelMenuItem = null;

	/**
	 * While the history bar is visible, null here means any time.
	 */
	private Period historicalLocationViewPeriod = null;

	/**
	 * Time at which geo points, polygons, lines and location visibility are looked up for the map.
	 */
	private long displayTime;
	private volatile long systemTime = Long.MIN_VALUE;

	/**
	 * Calls removeAll first, so running this again rebuilds the menu instead of adding duplicate
	 * items. Check and radio states come from UserSettings, and the created items are kept in
	 * fields so other code can read their state later.
	 */
	private void initParameterTreeContextMenu()
	{
		parameterTreeContextMenu.removeAll();
		parameterTreeContextMenu.setTextPrefixedWithNumber(false);
		parameterTreeContextMenu.setInvoker(parameterTree);
    parameterTreeContextMenu.registerAsContextMenu();
		addShowDataViewerToolBarMenuItem(parameterTreeContextMenu);

		// With no stored setting, check-box selection is on exactly when the region config defines
		// parameter nodes.
		final boolean checkBoxSelectedInSettings = UserSettings.getBoolean("CheckBoxSelection", "parameterTree", !(environment.getRegionConfig().getParameters().getNodes() == ParameterNodes.NONE));
		parameterTreeCheckBoxSelectionMenuItem = parameterTreeContextMenu.add(
			Messages.getGlobal().getString("FewsExplorer.CheckBoxSelection"), "ctrl alt C", checkBoxSelectedInSettings, this::toggleCheckBoxParametersSelectionActionListener);
		parameterTreeContextMenu.addSeparator();
		// The group makes the three tree filter options exclusive; each option shares the same
		// listener.
		final ButtonGroup group = new ButtonGroup();
		final TreeFilterOption option = UserSettings.getEnum("TreeFilter", "parameterTree", TreeFilterOption.NONE, TreeFilterOption.class);
		parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.NoFilter"), option == TreeFilterOption.NONE, group, this::dataFilterGroupActionListener);
		parameterCurrentlyAvailableMenuItem = parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.CurrentlyAvailable"), option == TreeFilterOption.CURRENTLY_AVAILABLE, group, this::dataFilterGroupActionListener);
		parameterSomewhereAvailableMenuItem = parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.SomewhereAvailable"), option == TreeFilterOption.SOMEWHERE_AVAILABLE, group, this::dataFilterGroupActionListener);
		parameterTreeContextMenu.addSeparator();
		parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.ShowOnlySelectedParameters"), "ctrl alt R", this::showOnlySelectedParametersActionListener);
		parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.ShowAll"), this::showAllParametersActionListener);
		parameterTreeContextMenu.addSeparator();
		parameterTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.Parameters.Sort.ByName"), parametersSortOption == ExplorerParameter.BY_NAME_COMPARATOR, this::sortParametersByNameActionListener);

		parameterTreeContextMenu.addSeparator();
		parameterTreeContextMenu.add(Messages.getGlobal().getString("Global.SelectAll"), "ctrl A", this::selectAllParametersActionListener);
		parameterTreeContextMenu.add(Messages.getGlobal().getString("Global.ExpandSelection"), "ctrl pressed ADD", this::expandParametersSelectionActionListener);
		parameterTreeContextMenu.add(Messages.getGlobal().getString("Global.ShrinkSelection"), "ctrl pressed SUBTRACT", this::shrinkParametersSelectionActionListener);
	}

	/**
	 * Built like the parameter menu, but with no show-only, sort or selection items; the default
	 * tree filter is SOMEWHERE_AVAILABLE.
	 */
	private void initQualifierTreeContextMenu()
	{
		qualifierTreeContextMenu.removeAll();
		qualifierTreeContextMenu.setTextPrefixedWithNumber(false);
		qualifierTreeContextMenu.setInvoker(qualifierTree);
    qualifierTreeContextMenu.registerAsContextMenu();
		addShowDataViewerToolBarMenuItem(qualifierTreeContextMenu);

		final boolean checkBoxSelectedInSettings = UserSettings.getBoolean("CheckBoxSelection", "qualifierTree", false);
		final boolean hasCheckBoxNodes = environment.getRegionConfig().getQualifiers().getNodes() != QualifierNodes.NONE;
		qualifierTreeCheckBoxSelectionMenuItem = qualifierTreeContextMenu.add(
			Messages.getGlobal().getString("FewsExplorer.CheckBoxSelection"), "ctrl alt C", checkBoxSelectedInSettings | hasCheckBoxNodes, this::toggleCheckBoxQualifiersSelectionActionListener);
		qualifierTreeContextMenu.addSeparator();
		final ButtonGroup group = new ButtonGroup();
		final TreeFilterOption option = UserSettings.getEnum("TreeFilter", "qualifierTree", TreeFilterOption.SOMEWHERE_AVAILABLE, TreeFilterOption.class);
		qualifierTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.NoFilter"), option == TreeFilterOption.NONE, group, this::dataFilterGroupActionListener);
		qualifierCurrentlyAvailableMenuItem = qualifierTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.CurrentlyAvailable"), option == TreeFilterOption.CURRENTLY_AVAILABLE, group, this::dataFilterGroupActionListener);
		qualifierSomewhereAvailableMenuItem = qualifierTreeContextMenu.add(Messages.getGlobal().getString("FewsExplorer.SomewhereAvailable"), option == TreeFilterOption.SOMEWHERE_AVAILABLE, group, this::dataFilterGroupActionListener);
		qualifierTreeContextMenu.addSeparator();
		qualifierTreeContextMenu.add("Choose qualifier labels", this::sortQualifiersActionListener);
	}

	/**
	 * Needs activeRegionConfig to be set. Visibility and selection are reset before the initial
	 * filter is chosen, so no state from an earlier region carries over.
	 */
	private void loadFilterTree()
	{
		assert !isVisible() || EventQueue.isDispatchThread();
		filters.hideAll();
		filters.makeAllPermittedVisible();
		filters.deselectAll();
		final Filters initialSelectedFilter = getInitialSelectedFilter(activeRegionConfig.getFilters());
		filters.selectFirst(initialSelectedFilter);
		filterTree.loadTree(filters.createRootTreeNode());
	}

	/**
	 * Configured default filters win; next the filter id stored in UserSettings; otherwise NONE.
	 * Example: with no defaults and a stored id that no longer exists in the list, the result is
	 * NONE.
	 */
	private static Filters getInitialSelectedFilter(final Filters filters)
	{
		final Filters defaultFilters = filters.getDefaultFilters();
		if (!defaultFilters.isEmpty()) return defaultFilters;
		final String selectedFilterId = UserSettings.getString("FewsExplorer", "selectedFilterId", null);
		if (selectedFilterId == null) return Filters.NONE;
		final Filter filter = filters.get(selectedFilterId);
		if (filter != null) return new Filters(new Filter[]{filter});
		return Filters.NONE;
	}

	/**
	 * Updates the existing root node in place rather than loading a new tree, then reports the
	 * structure change so the tree redraws.
	 */
	private void loadLocationTree()
	{
		assert !isVisible() || EventQueue.isDispatchThread();
		try (AutoOff off = disableEvents.set())
		{
			locations.updateVisibleChildren();
			locations.updateRootTreeNode((CheckBoxGroupTreeNode)locationTree.getModel().getRoot());
			locationTree.rootNodeStructureChanged();
		}
	}

	/**
	 * The root is hidden, so the top-level parameters show as separate roots; the node is rebuilt
	 * in the current sort order.
	 */
	private void loadParameterTree()
	{
		assert !isVisible() || EventQueue.isDispatchThread();
		try (AutoOff off = disableEvents.set())
		{
			parameterTree.setRootVisible(false);
			parameterTree.loadTree(parameters.getUpdatedSortedTreeNode());
		}
	}

	private void loadQualifierTree()
	{
		assert !isVisible() || EventQueue.isDispatchThread();
		try (AutoOff off = disableEvents.set())
		{
			qualifierTree.setRootVisible(false);
			qualifierTree.loadTree(qualifiers.getUpdatedSortedTreeNode());
		}
	}

	/**
	 * The renderer gets systemTime before the model is refilled, so every row is drawn against the
	 * same time. The selection is restored from taskRuns, and the first selected row is scrolled
	 * into view.
	 */
	private void loadTaskRunList()
	{
		assert EventQueue.isDispatchThread();
		try (AutoOff off = disableEvents.set())
		{
			((TaskRunListCellRenderer) taskRunList.getCellRenderer()).setSystemTime(systemTime);
			taskRunListModel.clear();
			for (ExplorerTaskRun taskRun : taskRuns) taskRunListModel.addElement(taskRun);
			taskRunList.setModel(taskRunListModel);
			final int[] selectedIndices = taskRuns.getSelectedIndices();
			taskRunList.setSelectedIndices(selectedIndices);
			if (selectedIndices.length > 0) taskRunList.ensureIndexIsVisible(selectedIndices[0]);
		}
	}

	/**
	 * The target comes from the lead selection of the location tree, not from locationIndex, which
	 * is only passed on. With no selection, any running pan is stopped.
	 */
	private void panToSelection(final int locationIndex)
	{
		final ExplorerLocation leadSelectedElement = (ExplorerLocation)JTreeUtils.getLeadSelectedUserObject(locationTree);
		if (leadSelectedElement == null)
		{
			bufferedMapBean.stopPanAnimation();
		}
		else
		{
			final GeoPoint geoPoint = leadSelectedElement.getLocation().getGeoPoint(displayTime);
			final double latitude = geoPoint.getLatitude();
			final double longitude = geoPoint.getLongitude();
			bufferedMapBean.startPanAnimation(new LatLonPoint(latitude, longitude), locationIndex);
		}
	}

	/**
	 * The symbol layer is emptied and refilled, not patched. Value labels appear only when exactly
	 * one parameter is selected and the value label item is on.
	 */
	private void updateMapIcons()
	{
		assert EventQueue.isDispatchThread();
		bufferedMapBean.stopFlashSelection();
		bufferedMapBean.markShapeLocationsDirty();
		symbolLayer.clear();
		final boolean showValueLabel = parameters.getSelection().size() == 1 && valueLabelMenuItem.isSelected();
		final int maxVisibleIconImportanceLevel = locations.getMaxVisibleIconImportanceLevel();

		// Add images of locations with highest iconImportanceLevel first etc.
		for (int i = 0; i <= maxVisibleIconImportanceLevel; i++)
			addMapIconsForImportanceLevel(locations, i, showValueLabel);

		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

	/**
	 * Skips locations that are hidden, on a different level, or without a map icon; labels are
	 * computed only while the label toggle is selected.
	 */
	private void addMapIconsForImportanceLevel(final ExplorerLocations locations, final int importanceLevel, final boolean showValueLabel)
	{
		locations.forEach(location -> {
			if (!location.isVisible()) return;
			if (location.getIconImportanceLevel() != importanceLevel) return;
			if (location.getMapIcon() == null) return;

			final String label = labelDropDownToggleButton.isSelected() ? getLabel(location, showValueLabel) : null;
			// plot symbols that are part of a hierarchy pale and those with a selected child in a stronger tone
			final boolean isNested = location.getParentLocation() != ExplorerLocation.NONE && !locationHistoryBarVisible;
			// While the history bar is visible isNested is always false, so nested symbols are not
			// drawn pale; the last argument gives the stronger tone.
			symbolLayer.add(
				location.getLocation().getId(),
				location.getLocation().getGeoPoint(displayTime),
				location.getMapIcon().getImage(),
				label,
				isNested,
				location.isThisOrAnyChildSelected());
		});
	}

	/**
	 * A label configured on the location takes priority over every menu setting. Otherwise the
	 * name and the last value postfix are joined with a space: name "A" and postfix "1.2 m" give
	 * "A 1.2 m"; with the name item off the result is "1.2 m"; if both are missing the result is
	 * null.
	 */
	private String getLabel(final ExplorerLocation location, final boolean showValueLabel)
	{
		if (location.getLocation().hasLabel())
			return fillLocationTemplate(location.getLocation(), location.getFirstParameterTimeSeriesInfo(), location.getLocation().getLabel());

		final String name = locationLabelMenuItem.isSelected() ? location.toString() : null;
		if (!showValueLabel) return name;
		final String lastValuePostFix = getLastValuePostFix(location, unitLabelMenuItem.isSelected());
		if (lastValuePostFix == null) return name;
		return name == null ? lastValuePostFix : name + " " + lastValuePostFix;
	}

	/**
	 * Update the polygon layer and the line layer with the current selection.
	 */
	private void updateSelectedPolygonsAndLines()
	{
		assert EventQueue.isDispatchThread();
		polygonLayer.clear();
		lineLayer.clear();
		// Both layers get the same selected-polygon color.
		polygonLayer.setColor(PredefinedColor.POLYGON_SELECTED.getColor());
		lineLayer.setColor(PredefinedColor.POLYGON_SELECTED.getColor());
		final int size = locations.size();
		for (int i = 0; i < size; i++)
		{
			final ExplorerLocation location = locations.get(i);
			// Counts as selected when the location itself or any child is selected, and only if
			// the location is visible at displayTime.
			if (location.isThisOrAnyChildSelected())
			{
				final Location geoLocation = location.getLocation();
				if (geoLocation.isVisible(displayTime))
				{
					final GeoMultiPoint polygon = geoLocation.getPolygon(displayTime);
					if (polygon != null) polygonLayer.addPolygon(polygon);
					final GeoMultiPoint line = geoLocation.getLine(displayTime);
					if (line != null) lineLayer.addLine(line);
				}
			}
		}
		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

	/**
	 * clearBitSets has to run first, because the add calls only set bits. Bits come first from the
	 * filter configuration. When constraint-based filters are present they are rebuilt from the
	 * matching time series. Trees are then hidden and shown from the final bits.
	 */
	private void applyActiveFilter()
	{
		assert EventQueue.isDispatchThread();
		clearBitSets();
		final Filters selectionIncludingSubFilters = filters.getSelectionIncludingSubFilters();

		// This can only switch value labels on, never off.
		if (selectionIncludingSubFilters.isLastValueVisibleForAll()) valueLabelMenuItem.setSelected(true);

		selectionIncludingSubFilters.addTo(selectedFiltersBitSet);
		selectionIncludingSubFilters.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSet, locationBitSetBuffer);
		// Fills the per-filter location sets, sized to the number of configured locations.
		selectionIncludingSubFilters.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSets, locationBitSetBuffer, activeRegionConfig.getLocations().size());
		selectionIncludingSubFilters.addParametersTo(selectedFiltersParametersBitSet);
		selectionIncludingSubFilters.addQualifiersTo(selectedFilterQualifiersBitSet);

		// Clear the location bit sets of the filters that are not selected
		for (int i = 0; i < selectedFiltersLocationsBitSets.length; i++) {
			if (!BinaryUtils.isBitSet(selectedFiltersBitSet, i)) selectedFiltersLocationsBitSets[i] = null;
		}

		// Written to the volatile field only once it is complete, so a reader never sees a
		// half-built subset.
		final TimeSeriesInfos subSet = timeSeriesInfos.getSubSet(selectionIncludingSubFilters, selectedFiltersLocationsBitSet,
                                                             selectedFiltersLocationsBitSets, toTimes(overrulingFilterStartTimes), toTimes(overrulingFilterEndTimes), systemTime);
		selectedFiltersTimeSeriesInfos = subSet;

		// With an empty subset, or without constraint-based filters, the bits from the
		// configuration stay as they are.
		if (subSet != TimeSeriesInfos.NONE && selectionIncludingSubFilters.containsAnyConstraintBasedFilter())
		{
			// Takes TimeSeriesInfos to create filter
			clearBitSets(); // TimeSeriesBased: Bit sets of other TimeSeries can be overwritten
			subSet.addOriginalLocationsTo(selectedFiltersLocationsBitSet);
			subSet.addParametersTo(selectedFiltersParametersBitSet);
			// The qualifier set buffer is sized by qualifier set count, not qualifier count.
			subSet.addQualifiersTo(selectedFilterQualifiersBitSet, qualifierSetBitSetBuffer);
			applyActiveTimeSeriesBasedFilters(selectionIncludingSubFilters);
		}


		// Hiding everything first means only flagged entries and their parents end up visible.
		// Deselecting the hidden entries afterwards keeps the selection limited to visible
		// entries.
		locations.hideAll();
		locations.makeVisibleIncludingParents(selectedFiltersLocationsBitSet);
		locations.deselectInvisible();

		parameters.hideAll();
		parameters.makeVisibleIncludingParents(selectedFiltersParametersBitSet);
		parameters.deselectInvisible();

		qualifiers.hideAll();
		qualifiers.makeVisibleIncludingParents(selectedFilterQualifiersBitSet);
		// Only the qualifier tree collapses nodes that have a single child.
		qualifiers.hideSingleChildNodes();
		qualifiers.deselectInvisible();

		largestLocationIconSize = activeRegionConfig.getLocations().getLargestIconSize(selectedFiltersLocationsBitSet);
		largestThresholdIconSize = subSet.getLargestWarningIconSize();
	}

	/**
	 * ORs the configured locations, parameters and qualifiers of each time-series-set-based filter
	 * into the current bit sets, so they show even without data.
	 */
	private void applyActiveTimeSeriesBasedFilters(final Filters filters)
	{
		if (!filters.containsAnyTimeSeriesSetBasedFilter()) return;
		for (int i = 0; i < filters.size(); i++)
		{
			final Filter filter = filters.get(i);
			if (!filter.isTimeSeriesSetBased()) continue;
			filter.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSet, locationBitSetBuffer);
			filter.getParameters().addTo(selectedFiltersParametersBitSet);
			filter.getQualifiers().addTo(selectedFilterQualifiersBitSet);
		}
	}

	/**
	 * Sizes each bit set to the current count: filters through the static Filter.getFilterCount,
	 * the other sets from activeRegionConfig. The old array is passed in with the size.
	 */
	private void clearBitSets()
	{
		selectedFiltersBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), selectedFiltersBitSet);
		selectedFiltersLocationsBitSet = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), selectedFiltersLocationsBitSet);
		locationBitSetBuffer = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), locationBitSetBuffer);
		selectedFiltersParametersBitSet = BinaryUtils.createBitSet(activeRegionConfig.getParameters().size(), selectedFiltersParametersBitSet);
		selectedFilterQualifiersBitSet = BinaryUtils.createBitSet(activeRegionConfig.getQualifiers().size(), selectedFilterQualifiersBitSet);
		qualifierSetBitSetBuffer = BinaryUtils.createBitSet(activeRegionConfig.getQualifiers().getQualifierSetCount(), qualifierSetBitSetBuffer);
	}

	/**
	 * Three cases. With the history bar shown, the historical period is used, or any time if none
	 * is set. With the bar hidden, any time is used when locations outside their visibility period
	 * are shown. Otherwise it is the single moment systemTime.
	 */
	private Period getVisibleLocationPeriod()
	{
		if (locationHistoryBarVisible) return historicalLocationViewPeriod == null ? Period.ANY_TIME : historicalLocationViewPeriod;
		if (showLocationsOutsideVisibilityPeriod)
			return Period.ANY_TIME;
		else
			return Period.create(systemTime);
	}
}
