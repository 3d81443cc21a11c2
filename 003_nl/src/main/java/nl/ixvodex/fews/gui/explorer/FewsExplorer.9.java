/*
 * A Swing explorer frame that turns the user's filter choice into bit sets of locations,
 * parameters and qualifiers, then shows the matching items in check-box trees, a task-run list and
 * a map. applyActiveFilter builds the bit sets, narrows the time-series infos to the selected
 * filters and sets which tree nodes are visible; the load methods then rebuild each tree from its
 * model while the disableEvents guard is set. The map methods draw location icons level by level
 * and outline selected polygons and lines at displayTime. Most methods assert that they run on the
 * event dispatch thread, some only once the frame is visible, and updateFewsExplorerSelection
 * hands the current selection to docked displays that accept it.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.QualifierNodes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

public class FewsExplorer extends JDisposableFrame
        implements FewsExplorerGuiEnvironment {
    /**
     * Source of the region config read when the qualifier context menu is built.
     */
    private FewsExplorerEnvironment environment;
    /**
     * Guard set by try-with-resources around tree and list reloads and turned off again when each
     * block closes, even if the block throws.
     */
    private final AutoOff disableEvents = new AutoOff();
    private RegionConfig activeRegionConfig = null;
    private Dimension largestThresholdIconSize = new Dimension(16, 16);
    private Dimension largestLocationIconSize = new Dimension(16, 16);
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * Bit set indexed by filter index, marking the selected filters including sub-filters; resized
     * by clearBitSets to Filter.getFilterCount() bits.
     */
    private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
    /**
     * Union of the locations of all selected filters, indexed by location index in the active
     * region config; it drives which location tree nodes become visible.
     */
    private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
    /**
     * One location bit set per filter index, rebuilt on each applyActiveFilter; entries of filters
     * that are not selected are set to null there.
     */
    private long[][] selectedFiltersLocationsBitSets = null;
    /**
     * Scratch bit set passed to addOriginalLocationsTo with the target location bit sets.
     */
    private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
    private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
    private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
    /**
     * Scratch bit set sized to the qualifier set count, used when adding the qualifiers of a
     * subset.
     */
    private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();
    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Subset of timeSeriesInfos for the current filter selection, replaced on each
     * applyActiveFilter.
     */
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    private boolean showLocationsOutsideVisibilityPeriod;
    /**
     * Set by updateLocationsInMapExtent and cleared by loadLocationTreeWhenNeeded once the
     * location tree has been rebuilt.
     */
    private boolean reloadLocationTree = true;
    /**
     * Cleared by updateLocationsInMapExtent after it recomputes which locations lie in the map
     * extent.
     */
    private boolean locationsInMapExtentDirty = true;
    /**
     * When true, getVisibleLocationPeriod uses the historical view period and child locations are
     * not drawn as inner icons.
     */
    private volatile boolean locationHistoryBarVisible = false;

    protected final boolean docking;
    private Displays displays = null;

    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
    private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;
    private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
    private JMenuItem qualifierSomewhereAvailableMenuItem = null;
    private JList<ExplorerTaskRun> taskRunList = null;
    private final DefaultListModel taskRunListModel = new DefaultListModel();
    /**
     * Per-filter start times, converted by toTimes and passed to getSubSet in applyActiveFilter.
     */
    private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
    private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);


    private PolygonLayer polygonLayer;
    private LineLayer lineLayer;
    private SymbolLayer<ExplorerLocation> symbolLayer;

    private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();
    private JDropDownToggleButton labelDropDownToggleButton = null;
    private JMenuItem valueLabelMenuItem = null;
    private JMenuItem unitLabelMenuItem = null;
    private JMenuItem locationLabelMenuItem = null;
    private Period historicalLocationViewPeriod = null;

    private long displayTime;
    /**
     * Starts at Long.MIN_VALUE; used for the task-run renderer, the subset query and the default
     * visible location period.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * Options offered as radio items in the qualifier tree context menu; the stored choice
     * defaults to SOMEWHERE_AVAILABLE.
     */
    private enum TreeFilterOption {NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE}

    private void initQualifierTreeContextMenu() {
        // Clearing first lets this method run again without duplicating menu items.
        qualifierTreeContextMenu.removeAll();
        qualifierTreeContextMenu.setTextPrefixedWithNumber(false);
        qualifierTreeContextMenu.setInvoker(qualifierTree);
        qualifierTreeContextMenu.setLightWeightPopupEnabled(false);
        qualifierTreeContextMenu.registerAsContextMenu();
        addShowDataViewerToolBarMenuItem(qualifierTreeContextMenu);
        // Check-box selection defaults to on only when the region config has qualifier nodes; a
        // stored user setting overrides that default.
        boolean z = UserSettings.getBoolean("CheckBoxSelection", "qualifierTree",
                environment.getRegionConfig().getQualifiers().getNodes() != QualifierNodes.NONE);
        qualifierTreeCheckBoxSelectionMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.CheckBoxSelection"), KeyStrokes.CTRL_ALT_C, z, this::toggleCheckBoxQualifiersSelectionActionListener);
        qualifierTreeContextMenu.addSeparator();
        // The button group keeps exactly one of the three filter radio items selected.
        ButtonGroup group = new ButtonGroup();
        TreeFilterOption option = UserSettings.getEnum("TreeFilter", "qualifierTree", TreeFilterOption.SOMEWHERE_AVAILABLE, TreeFilterOption.class);
        qualifierTreeContextMenu.add(Messages.get("FewsExplorer.NoFilter"), option == TreeFilterOption.NONE, group, this::dataFilterGroupActionListener);
        qualifierCurrentlyAvailableMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.CurrentlyAvailable"), option == TreeFilterOption.CURRENTLY_AVAILABLE, group, this::dataFilterGroupActionListener);
        qualifierSomewhereAvailableMenuItem = qualifierTreeContextMenu.add(Messages.get("FewsExplorer.SomewhereAvailable"), option == TreeFilterOption.SOMEWHERE_AVAILABLE, group, this::dataFilterGroupActionListener);
        qualifierTreeContextMenu.addSeparator();
        qualifierTreeContextMenu.add("Choose qualifier labels", this::sortQualifiersActionListener);
    }

    private void loadFilterTree() {
        assert !isVisible() || EventQueue.isDispatchThread();
        // Order matters: hide everything, show only permitted filters with a non-empty location
        // list, clear the selection, and only then select the initial filter.
        filters.hideAll();
        filters.makeAllPermittedAndWithNonEmptyLocationListVisible();
        filters.deselectAll();
        Filters initialSelectedFilter = getInitialSelectedFilter(activeRegionConfig.getFilters());
        filters.selectFirst(initialSelectedFilter);
        filterTree.loadTree(filters.createRootTreeNode());
    }

    /**
     * Default filters in the config win over the stored user choice; for example, with no default
     * filters and a stored id that is absent from filters, the result is Filters.NONE.
     */
    private static Filters getInitialSelectedFilter(Filters filters) {
        Filters defaultFilters = filters.getDefaultFilters();
        if (!defaultFilters.isEmpty())
            return defaultFilters; //preference for default filter
        String string = UserSettings.getString("FewsExplorer", "selectedFilterId", null);
        if (string == null)
            return Filters.NONE;
        Filter filter = filters.get(string);
        if (filter != null)
            return new Filters(new Filter[]{filter});
        return Filters.NONE;
    }


    private void loadLocationTreeWhenNeeded() {
        // Cheap no-op unless the map extent or another change flagged the tree for reload.
        if (!reloadLocationTree)
            return;
        assert !isVisible() || EventQueue.isDispatchThread();
        try (AutoOff off = disableEvents.set()) {
            locations.updateVisibleChildren();
            // Updates the existing root node in place instead of loading a new tree, then
            // announces the structure change.
            locations.updateRootTreeNode((CheckBoxGroupTreeNode) locationTree.getModel().getRoot(),
                    locationTreeHideUnselectedOutsideMapMenuItem.isSelected());
            locationTree.rootNodeStructureChanged();
            // Reset only after the rebuild completes, so a failure leaves the flag set and the
            // next call tries again.
            reloadLocationTree = false;
        }
    }

    private void loadParameterTree() {
        assert !isVisible() || EventQueue.isDispatchThread();
        try (AutoOff off = disableEvents.set()) {
            // The root is hidden so its children appear as the top-level entries.
            parameterTree.setRootVisible(false);
            parameterTree.loadTree(parameters.getUpdatedSortedTreeNode());
        }
    }

    private void loadQualifierTree() {
        assert !isVisible() || EventQueue.isDispatchThread();
        try (AutoOff off = disableEvents.set()) {
            qualifierTree.setRootVisible(false);
            qualifierTree.loadTree(qualifiers.getUpdatedSortedTreeNode());
        }
    }

    private void loadTaskRunList() {
        // Asserts the event dispatch thread unconditionally, unlike the tree loaders, which allow
        // calls before the frame is visible.
        assert EventQueue.isDispatchThread();
        try (AutoOff off = disableEvents.set()) {
            ((TaskRunListCellRenderer) taskRunList.getCellRenderer()).setSystemTime(systemTime);
            taskRunListModel.clear();
            for (ExplorerTaskRun taskRun : taskRuns)
                taskRunListModel.addElement(taskRun);
            taskRunList.setModel(taskRunListModel); //causes property change: "model" and selection is lost
            // restore selection, model is up to date
            int[] selectedIndices = taskRuns.getSelectedIndices();
            taskRunList.setSelectedIndices(selectedIndices);
            // Guarded because an empty selection has no first index to scroll to.
            if (selectedIndices.length > 0)
                taskRunList.ensureIndexIsVisible(selectedIndices[0]);
        }
    }

    /**
     * Pans to the lead selected location at displayTime; with no selection any running pan
     * animation is stopped instead.
     */
    private void panToSelection(int panSpeed) {
        ExplorerLocation explorerLocation = (ExplorerLocation) JTreeUtils.getLeadSelectedUserObject(locationTree);
        if (explorerLocation == null) {
            bufferedMapBean.stopPanAnimation();
            return;
        }
        GeoPoint geoPoint = explorerLocation.getLocation().getGeoPoint(displayTime);
        double latitude = geoPoint.getLatitude();
        double longitude = geoPoint.getLongitude();
        bufferedMapBean.startPanAnimation(new LatLonPoint(latitude, longitude), panSpeed);
    }

    private void updateMapIcons() {
        assert EventQueue.isDispatchThread();
        // Flashing is stopped and shape locations marked dirty before the symbol layer is refilled
        // from scratch.
        bufferedMapBean.stopFlashSelection();
        bufferedMapBean.markShapeLocationsDirty();
        symbolLayer.clear();
        // True only when exactly one parameter is selected and value labels are enabled; getLabel
        // then appends that parameter's last value.
        boolean paintOnlyPrimaryValue =
                parameters.getSelection().size() == 1 && valueLabelMenuItem.isSelected();
        int maxImportanceLevel = locations.getMaxVisibleIconImportanceLevel();
        // Each pass adds only locations whose importance level equals the counter, so with a
        // maximum of 2 the levels 0, 1 and 2 are added in that order; a negative maximum adds
        // nothing.
        for (int importanceLevel = 0; importanceLevel <= maxImportanceLevel; importanceLevel++)
            addMapIconsForImportanceLevel(locations, importanceLevel, paintOnlyPrimaryValue);
        bufferedMapBean.markDirty();
        bufferedMapBean.repaint();
    }

    private void updateLocationsInMapExtent() {
        // Extent tracking is needed only while unselected locations outside the map are hidden
        // from the tree.
        if (!locationTreeHideUnselectedOutsideMapMenuItem.isSelected())
            return;
        if (!locationsInMapExtentDirty)
            return;

        SymbolLayer symbolLayer1 = symbolLayer;
        // Screen coordinates are computed first so isInZoomExtent can be answered for each symbol.
        symbolLayer1.calcXY();
        int n = symbolLayer1.getIndexColorCount();
        for (int i = 0; i < n; i++)
            ((ExplorerLocation) symbolLayer1.getKey(i)).setInZoomExtent(symbolLayer1.isInZoomExtent(i));
        locationsInMapExtentDirty = false;
        // The changed in-extent flags take effect in the tree on the next
        // loadLocationTreeWhenNeeded.
        reloadLocationTree = true;
    }

    private void addMapIconsForImportanceLevel(ExplorerLocations locations,
                                               int importanceLevel,
                                               boolean paintOnlyPrimaryValue
    ) {
        locations.forEach(location -> {
            // Invisible locations, locations of another importance level and locations without a
            // map icon are skipped.
            if (!location.isVisible())
                return;
            if (location.getIconImportanceLevel() != importanceLevel)
                return;
            if (location.getMapIcon() == null)
                return;
            // Labels are built only while the label toggle button is selected.
            CharSequence label = labelDropDownToggleButton.isSelected() ? getLabel(location, paintOnlyPrimaryValue) : null;
            // Child locations are drawn as inner symbols unless the location history bar is shown.
            boolean inner = (location.getParentLocation() != ExplorerLocation.NONE) && !locationHistoryBarVisible;
            symbolLayer.add(
                    location,
                    location.getLocation().getGeoPoint(displayTime),
                    location.getMapIcon().getImage(),
                    label,
                    inner,
                    location.isThisOrAnyChildSelected()
            );
        });
    }

    /**
     * A label defined on the location itself wins and is filled as a template; otherwise the
     * location name is used if enabled, with the last value appended when paintOnlyPrimaryValue
     * holds, so name L and postfix P give "L P", and a disabled name gives just "P".
     */
    private CharSequence getLabel(ExplorerLocation explorerLocation, boolean paintOnlyPrimaryValue) {
        if (explorerLocation.getLocation().hasLabel()) {
            return fillLocationTemplate(explorerLocation.getLocation(), explorerLocation.getFirstParameterTimeSeriesInfo(), explorerLocation.getLocation().getLabel());
        } else {
            CharSequence label = locationLabelMenuItem.isSelected() ? explorerLocation.getLabel() : null;
            if (!paintOnlyPrimaryValue)
                return label;
            String lastValuePostFix = getLastValuePostFix(explorerLocation, unitLabelMenuItem.isSelected());
            // Without a last value the plain label, possibly null, is returned.
            if (lastValuePostFix == null)
                return label;
            return label == null ? lastValuePostFix : label + " " + lastValuePostFix;
        }
    }

    private void updateSelectedPolygonsAndLines() {
        assert EventQueue.isDispatchThread();
        // Both layers are emptied and recoloured each call, so only the current selection is
        // outlined.
        polygonLayer.clear();
        lineLayer.clear();
        polygonLayer.setColor(PredefinedColor.POLYGON_SELECTED.getColor());
        lineLayer.setColor(PredefinedColor.POLYGON_SELECTED.getColor());
        int size = locations.size();
        for (int i = 0; i < size; i++) {
            ExplorerLocation explorerLocation = locations.get(i);
            // A location counts as selected when it or any child is selected.
            if (!explorerLocation.isThisOrAnyChildSelected())
                continue;
            Location location = explorerLocation.getLocation();
            // Locations outside their visibility at displayTime are not outlined; a missing
            // polygon or line is simply skipped.
            if (!location.isVisible(displayTime))
                continue;
            GeoMultiPoint polygon = location.getPolygon(displayTime);
            if (polygon != null)
                polygonLayer.addPolygon(polygon);
            GeoMultiPoint line = location.getLine(displayTime);
            if (line != null)
                lineLayer.addLine(line);
        }
        bufferedMapBean.markDirty();
        bufferedMapBean.repaint();
    }

    /**
     * Rebuilds all selection bit sets from the selected filters, narrows the time-series infos to
     * them, then sets visibility in the location, parameter and qualifier models.
     */
    private void applyActiveFilter() {
        assert EventQueue.isDispatchThread();

        clearBitSets();
        // A fresh array per call, with one slot per filter index.
        selectedFiltersLocationsBitSets = new long[Filter.getFilterCount()][];

        Filters selectionIncludingSubFilters = filters.getSelectionIncludingSubFilters();

        // This only ever switches value labels on; it never switches them off.
        if (selectionIncludingSubFilters.isLastValueVisibleForAll())
            valueLabelMenuItem.setSelected(true);

        selectionIncludingSubFilters.addTo(selectedFiltersBitSet);
        // Locations are limited to the period from getVisibleLocationPeriod, once as a union and
        // once per filter.
        selectionIncludingSubFilters.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSet, locationBitSetBuffer);
        selectionIncludingSubFilters.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSets, locationBitSetBuffer, activeRegionConfig.getLocations().size());
        selectionIncludingSubFilters.addParametersTo(selectedFiltersParametersBitSet);
        selectionIncludingSubFilters.addQualifiersTo(selectedFilterQualifiersBitSet);
        //filter out filters from selectedFiltersLocationsBitSets which are not used
        for (int i = 0; i < selectedFiltersLocationsBitSets.length; i++) {
            if (!BinaryUtils.isBitSet(selectedFiltersBitSet, i))
                selectedFiltersLocationsBitSets[i] = null;
        }

        // subset
        TimeSeriesInfos subSet = timeSeriesInfos.getSubSet(selectionIncludingSubFilters,
                selectedFiltersLocationsBitSet,
                selectedFiltersLocationsBitSets,
                toTimes(overrulingFilterStartTimes),
                toTimes(overrulingFilterEndTimes),
                systemTime);
        selectedFiltersTimeSeriesInfos = subSet;
        // For constraint-based filters the bit sets are rebuilt from what the subset actually
        // contains, then time-series-set-based filters add their own items back.
        if ((subSet != TimeSeriesInfos.NONE) && selectionIncludingSubFilters.containsAnyConstraintBasedFilter()) {
            clearBitSets();// clear previous selection, no longer valid
            subSet.addOriginalLocationsTo(selectedFiltersLocationsBitSet);
            subSet.addParametersTo(selectedFiltersParametersBitSet);
            subSet.addQualifiersTo(selectedFilterQualifiersBitSet, qualifierSetBitSetBuffer);
            applyActiveTimeSeriesBasedFilters(selectionIncludingSubFilters);
        }
        // tree models
        locations.hideAll();
        locations.makeVisibleIncludingParents(selectedFiltersLocationsBitSet);
        locations.deselectInvisible();
        parameters.hideAll();
        parameters.makeVisibleIncludingParents(selectedFiltersParametersBitSet);
        parameters.deselectInvisible();
        qualifiers.hideAll();
        qualifiers.makeVisibleIncludingParents(selectedFilterQualifiersBitSet);
        // Qualifier nodes with a single child are hidden as well.
        qualifiers.hideSingleChildNodes();
        qualifiers.deselectInvisible();
        largestLocationIconSize = activeRegionConfig.getLocations().getLargestIconSize(selectedFiltersLocationsBitSet);
        largestThresholdIconSize = subSet.getLargestWarningIconSize();
    }

    /**
     * Adds the locations, parameters and qualifiers of each time-series-set-based filter to the
     * current bit sets, extending them rather than replacing them.
     */
    private void applyActiveTimeSeriesBasedFilters(Filters filters) {
        if (!filters.containsAnyTimeSeriesSetBasedFilter())
            return;
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            if (!filter.isTimeSeriesSetBased())
                continue;
            //addLocations
            filter.addOriginalLocationsTo(getVisibleLocationPeriod(), selectedFiltersLocationsBitSet, locationBitSetBuffer);
            //addParameters
            filter.getParameters().addTo(selectedFiltersParametersBitSet);
            //addQualifiers
            filter.getQualifiers().addTo(selectedFilterQualifiersBitSet);
        }
    }

    /**
     * Sizes each bit set to the filter count or to the matching count in the active region config,
     * which must therefore be set.
     */
    private void clearBitSets() {
        selectedFiltersBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), selectedFiltersBitSet);
        selectedFiltersLocationsBitSet = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), selectedFiltersLocationsBitSet);
        locationBitSetBuffer = BinaryUtils.createBitSet(activeRegionConfig.getLocations().size(), locationBitSetBuffer);
        selectedFiltersParametersBitSet = BinaryUtils.createBitSet(activeRegionConfig.getParameters().size(), selectedFiltersParametersBitSet);
        selectedFilterQualifiersBitSet = BinaryUtils.createBitSet(activeRegionConfig.getQualifiers().size(), selectedFilterQualifiersBitSet);
        qualifierSetBitSetBuffer = BinaryUtils.createBitSet(activeRegionConfig.getQualifiers().getQualifierSetCount(), qualifierSetBitSetBuffer);
    }

    /**
     * The history bar takes precedence, falling back to any time when no historical period is set;
     * otherwise showing locations outside their period also gives any time, and the default is the
     * period at systemTime.
     */
    private Period getVisibleLocationPeriod() {
        if (locationHistoryBarVisible)
            return historicalLocationViewPeriod == null ? Period.ANY_TIME : historicalLocationViewPeriod;
        else if (showLocationsOutsideVisibilityPeriod)
            return Period.ANY_TIME;
        return Period.create(systemTime);
    }

    private List<Component> getAllDisplays() {
        // Displays from the document area come first, then the right, left, top and bottom dock
        // locations.
        List<Component> displayList = displays.getDisplays(DockLocation.DOCUMENT);
        displayList.addAll(displays.getDisplays(DockLocation.RIGHT));
        displayList.addAll(displays.getDisplays(DockLocation.LEFT));
        displayList.addAll(displays.getDisplays(DockLocation.TOP));
        displayList.addAll(displays.getDisplays(DockLocation.BOTTOM));
        return displayList;
    }

    private void updateFewsExplorerSelection() {
        // Only docked frames have displays to notify.
        if (!docking)
            return;
        assert EventQueue.isDispatchThread();
        // The selection is built once and the same object is handed to each display that
        // implements FewsExplorerSelectionConsumer.
        FewsExplorerSelection selection = getSelection();
        for (Component display : getAllDisplays()) {
            if (!(display instanceof FewsExplorerSelectionConsumer))
                continue;
            ((FewsExplorerSelectionConsumer) display).setFewsExplorerSelection(selection);
        }
    }
}
