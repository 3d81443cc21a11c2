/*
 * Works out which locations, parameters and qualifiers the explorer shows for the current filter
 * selection, and draws their tree and map icons from aggregated time-series data.
 * applyActiveFilter fills the shared bitset fields from the selected filters and publishes
 * selectedFiltersTimeSeriesInfos, then hides and shows nodes. updateParameterIcons and
 * updateLocationIcons read that published subset, narrow it to any selected task runs and rebuild
 * aggregatedTimeSeriesInfos before setting icons. updateLocationIcons only marks the location tree
 * dirty, and updateLocationTree later reloads it and refreshes its icon sizes. The methods that
 * assert it must run on the event dispatch thread, and most of them need activeRegionConfig set.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import javax.swing.JMenuItem;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SwingUtils;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

    /**
     * When false, updateFewsExplorerSelection returns at once and no display receives the
     * selection.
     */
    protected final boolean docking;
    private Displays displays = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JMenuItem locationCurrentlyAvailableMenuItem = null;
    private JMenuItem locationSomewhereAvailableMenuItem = null;
    private JMenuItem locationOnlyDoubtfulAndUnreliableMenuItem = null;
    private JMenuItem parameterCurrentlyAvailableMenuItem = null;
    private JMenuItem parameterSomewhereAvailableMenuItem = null;
    private JMenuItem parameterOnlyDoubtfulAndUnreliableMenuItem = null;

    private FewsExplorerEnvironment environment;
    private RegionConfig activeRegionConfig = null;
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * These four fields are volatile, so a write from one thread is seen by later reads on other
     * threads; the methods here read them while building subsets and periods.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile boolean locationHistoryBarVisible = false;
    /**
     * Starts at Long.MIN_VALUE; getVisibleLocationPeriod builds Period.create(systemTime) from it,
     * and applyActiveFilter passes it to getSubSet.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    private boolean showLocationsOutsideVisibilityPeriod;
    private boolean warningIconsVisible = true;
    /**
     * Both flags are set to true by updateLocationIcons when location visibility is rebuilt;
     * updateLocationTree reads reloadLocationTree to decide whether to keep the expansion state.
     */
    private boolean reloadLocationTree = true;
    private boolean locationsInMapExtentDirty = true;
    /**
     * Default icon sizes are 16 scaled pixels; applyActiveFilter replaces them, and the icon
     * update methods use them for row heights and icon bounds.
     */
    private Dimension largestThresholdIconSize = new Dimension(SwingUtils.scale(16), SwingUtils.scale(16));
    private Dimension largestLocationIconSize = new Dimension(SwingUtils.scale(16), SwingUtils.scale(16));
    private JMenuItem locationConfigDiffModeMenuItem;

    private long displayTime;

    /**
     * Bitsets indexed by filter, location, parameter, qualifier and qualifier-set index;
     * clearBitSets resizes them to the active region config each time a filter is applied.
     */
    private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
    private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
    /**
     * Per-filter location bitsets indexed by filter index; applyActiveFilter sets the entry of
     * each filter whose bit is not set to null.
     */
    private long[][] selectedFiltersLocationsBitSets = null;
    /**
     * Scratch arrays passed to the add methods next to the real target bitsets.
     */
    private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
    private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
    private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
    private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();
    /**
     * Overruling start and end times held per filter; toTimes converts them before they go to
     * getSubSet.
     */
    private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes =
            RelativeTime.clasz.newAtomicSparseArray(0);
    private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes =
            RelativeTime.clasz.newAtomicSparseArray(0);
    /**
     * When any task run is selected, both icon update methods narrow the time series to that
     * selection's task run descriptors.
     */
    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
    private JMenuItem valueLabelMenuItem = null;
    /**
     * Null while the history bar is visible means any time, as getVisibleLocationPeriod shows.
     */
    private Period historicalLocationViewPeriod = null;
    private HistoricalTimeNavigatorTickFilterToolWindow
            historicalTimeNavigatorTickFilterToolWindow = null;

    /**
     * Must run on the event dispatch thread with activeRegionConfig set, because clearBitSets
     * dereferences it first.
     */
    private void applyActiveFilter() {
        assert ThreadUtils.isEventDispatchThread();
        // Resizes every bitset to the current config counts so that the filter, location,
        // parameter and qualifier indices fit.
        clearBitSets();
        Filters selectedFilters = filters.getSelectionIncludingSubFilters();
        // Only ever turns the value label item on; it is never turned off here when the condition
        // fails.
        if(selectedFilters.isLastValueVisibleForAll())
            valueLabelMenuItem.setSelected(true);
        // First the selected filter indices, then the union of their locations within the visible
        // period, then one location bitset per filter.
        selectedFilters.addTo(selectedFiltersBitSet);
        selectedFilters.addOriginalLocationsTo(getVisibleLocationPeriod(),
                selectedFiltersLocationsBitSet, locationBitSetBuffer);

        selectedFilters.addOriginalLocationsTo(getVisibleLocationPeriod(),
                selectedFiltersLocationsBitSets, locationBitSetBuffer, activeRegionConfig.getLocations().size());

        selectedFilters.addParametersTo(selectedFiltersParametersBitSet);
        selectedFilters.addQualifiersTo(selectedFilterQualifiersBitSet);

        // Example: with three filters where only filter 1's bit is set, entries 0 and 2 become
        // null, so getSubSet sees per-filter locations only for selected filters and their
        // sub-filters.
        for (int i = 0; i < selectedFiltersLocationsBitSets.length; i++) {
            if (!BinaryUtils.isBitSet(selectedFiltersBitSet, i))
                selectedFiltersLocationsBitSets[i] = null;
        }

        TimeSeriesInfos selectedFilterTimeSeriesInfos =
                timeSeriesInfos.getSubSet(activeRegionConfig.getFilters(), selectedFilters,
                        selectedFiltersLocationsBitSet, selectedFiltersLocationsBitSets,
                        toTimes(overrulingFilterStartTimes),
                        toTimes(overrulingFilterEndTimes), systemTime);
        // Published before the bitsets may be rebuilt below, so the icon update methods read this
        // subset whichever branch follows.
        selectedFiltersTimeSeriesInfos = selectedFilterTimeSeriesInfos;
        // For constraint-based filters the configured locations, parameters and qualifiers are
        // replaced by those actually present in the matching time series;
        // applyActiveTimeSeriesBasedFilters then adds back the configured members of
        // time-series-set-based filters.
        if (!selectedFilterTimeSeriesInfos.isNone() &&
                selectedFilters.containsAnyConstraintBasedFilter()) {
            clearBitSets();
            selectedFilterTimeSeriesInfos.addOriginalLocationsTo(selectedFiltersLocationsBitSet);
            selectedFilterTimeSeriesInfos.addParametersTo(selectedFiltersParametersBitSet);
            selectedFilterTimeSeriesInfos.addQualifiersTo(selectedFilterQualifiersBitSet,
                    qualifierSetBitSetBuffer);
            applyActiveTimeSeriesBasedFilters(selectedFilters);
        }
        // Each tree is hidden completely and rebuilt from its bitset with ancestors included, and
        // selected nodes that became hidden are deselected so later selections never contain
        // hidden items.
        locations.hideAll();
        locations.makeVisibleIncludingParents(selectedFiltersLocationsBitSet);
        locations.deselectInvisible();
        parameters.hideAll();
        parameters.makeVisibleIncludingParents(selectedFiltersParametersBitSet);

        parameters.deselectInvisible();
        qualifiers.hideAll();
        qualifiers.makeVisibleIncludingParents(selectedFilterQualifiersBitSet);
        // Qualifier nodes with a single child are also hidden before deselection.
        qualifiers.hideSingleChildNodes();
        qualifiers.deselectInvisible();

        // Icon sizes are taken from the visible locations and the subset's warning icons, feeding
        // the row heights in the icon update methods.
        largestLocationIconSize = activeRegionConfig.getLocations().getLargestIconSize(
                selectedFiltersLocationsBitSet);
        largestThresholdIconSize = selectedFilterTimeSeriesInfos.getLargestWarningIconSize();
    }

    /**
     * Called only after the bitsets were rebuilt from a constraint-based subset; it ORs each
     * time-series-set-based filter's own locations, parameters and qualifiers into those same
     * bitsets.
     */
    private void applyActiveTimeSeriesBasedFilters(Filters filters) {
        if (!filters.containsAnyTimeSeriesSetBasedFilter())
            return;
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            if (filter.isTimeSeriesSetBased()) {
                filter.addOriginalLocationsTo(getVisibleLocationPeriod(),
                        selectedFiltersLocationsBitSet, locationBitSetBuffer);
                filter.getParameters().addTo(selectedFiltersParametersBitSet);
                filter.getQualifiers().addTo(selectedFilterQualifiersBitSet);
            }
        }
    }

    /**
     * Each bitset is rebuilt at the size of the matching collection and is given its previous
     * array; the qualifier-set buffer is sized by the qualifier set count, not the qualifier
     * count.
     */
    private void clearBitSets() {
        selectedFiltersBitSet = BinaryUtils.createBitSet(
                activeRegionConfig.getFilters().size(), selectedFiltersBitSet);
        selectedFiltersLocationsBitSet = BinaryUtils.createBitSet(
                activeRegionConfig.getLocations().size(), selectedFiltersLocationsBitSet);
        locationBitSetBuffer = BinaryUtils.createBitSet(
                activeRegionConfig.getLocations().size(), locationBitSetBuffer);
        selectedFiltersParametersBitSet = BinaryUtils.createBitSet(
                activeRegionConfig.getParameters().size(), selectedFiltersParametersBitSet);
        selectedFilterQualifiersBitSet = BinaryUtils.createBitSet(
                activeRegionConfig.getQualifiers().size(), selectedFilterQualifiersBitSet);
        qualifierSetBitSetBuffer = BinaryUtils.createBitSet(
                activeRegionConfig.getQualifiers().getQualifierSetCount(), qualifierSetBitSetBuffer);
    }

    /**
     * History bar visible: the historical period, or ANY_TIME when that is null. Otherwise
     * ANY_TIME if locations outside the visibility period are shown, else a period at systemTime.
     */
    private Period getVisibleLocationPeriod() {
        return locationHistoryBarVisible ? (historicalLocationViewPeriod == null ?
                Period.ANY_TIME : historicalLocationViewPeriod) :
                showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME :
                        Period.create(systemTime);
    }

    /**
     * Gathers displays in the order DOCUMENT, RIGHT, LEFT, TOP, BOTTOM by adding to the list
     * returned for DOCUMENT, so that list must accept addAll.
     */
    private List<Component> getAllDisplays() {
        List<Component> displays = this.displays.getDisplays(DockLocation.DOCUMENT);
        displays.addAll(this.displays.getDisplays(DockLocation.RIGHT));
        displays.addAll(this.displays.getDisplays(DockLocation.LEFT));
        displays.addAll(this.displays.getDisplays(DockLocation.TOP));
        displays.addAll(this.displays.getDisplays(DockLocation.BOTTOM));
        return displays;
    }

    /**
     * One selection object is built and handed to every display that implements
     * FewsExplorerSelectionConsumer; other displays are skipped.
     */
    private void updateFewsExplorerSelection() {
        if (!docking)
            return;
        assert ThreadUtils.isEventDispatchThread();

        FewsExplorerSelection selection = getSelection();

        for (Component display : getAllDisplays()) {
            if (!(display instanceof FewsExplorerSelectionConsumer))
                continue;
            ((FewsExplorerSelectionConsumer)display).setFewsExplorerSelection(selection);
        }
    }

    private void updateParameterIcons(boolean reloadTree) {
        assert ThreadUtils.isEventDispatchThread();
        // With no selected filters the tree is at most reloaded and no icons are recomputed.
        if (filters.getSelectionIncludingSubFilters().isEmpty()) {
            if (reloadTree)
                loadParameterTree();
            return;
        }
        TimeSeriesInfos actualSelectedFiltersTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            actualSelectedFiltersTimeSeriesInfos =
                    actualSelectedFiltersTimeSeriesInfos.getSubSet(
                            taskRuns.getSelection().getTaskRunDescriptors());
        }
        RegionQualifiers qualifiers = activeRegionConfig.getQualifiers();
        // Example: with 3 qualifier groups and 5 qualifier sets the first argument is -3 - 3 - 5 =
        // -11; the second is the highest parameter index, and the previous instance is passed in.
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(-3 - qualifiers.getGroups().size() -
                qualifiers.getQualifierSetCount(),
                activeRegionConfig.getParameters().size() - 1, qualifiers.getQualifierSetCount(),
                aggregatedTimeSeriesInfos);

        // Aggregates per parameter over the selected locations and qualifiers, including children
        // of selected parents.
        aggregatedTimeSeriesInfos.aggregateParameters(actualSelectedFiltersTimeSeriesInfos, getLocationSelection(),
                this.qualifiers.getSelectionIncludingChildrenFromSelectedParents());

        // The threshold overlay is always removed for parameter icons, unlike the location map
        // icons.
        int iconOptions = getIconOptions() & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE;

        // When any availability option is checked, visibility is rebuilt from the aggregated data,
        // one flag per checked item; example: currently available plus doubtful gives 2 | 0x60 =
        // 0x62. A reload is then forced because the visible set changed.
        if (parameterCurrentlyAvailableMenuItem.isSelected() ||
                parameterSomewhereAvailableMenuItem.isSelected() ||
                parameterOnlyDoubtfulAndUnreliableMenuItem.isSelected()) {
            parameters.hideAll();
            parameters.forEach(parameter -> _lambda$updateParameterIcons$45(parameter));
            int visibilityFlags = 0;
            if (parameterCurrentlyAvailableMenuItem.isSelected())
                visibilityFlags |= 2;
            if (parameterSomewhereAvailableMenuItem.isSelected())
                visibilityFlags |= 0x10000;
            if (parameterOnlyDoubtfulAndUnreliableMenuItem.isSelected())
                visibilityFlags |= 0x60;
            parameters.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, visibilityFlags);
            reloadTree = true;
        }
        if (reloadTree)
            loadParameterTree();

        // In history bar mode the history overlay size is used, otherwise the larger of the
        // threshold and validation icon sizes. The width comes from that size only, while the
        // height also covers the default row height.
        Dimension iconSize = locationHistoryBarVisible ?
                FewsIcons.getLargestHistoryOverlayIconSize() : SwingUtils.join(largestThresholdIconSize,
                        FewsIcons.getLargestValidationIconSize());
        int maxIconWidth = iconSize.width;
        int maxIconHeight = MathUtils.max(
                JTreeUtils.getDefaultRowHeight(),
                largestThresholdIconSize.height,
                iconSize.height);
        parameterTree.setRowHeight(maxIconHeight);

        parameters.forEachWhere(parameter -> parameter.isVisible(),
                parameter -> _lambda$updateParameterIcons$46(iconOptions, maxIconWidth, maxIconHeight, parameter));
        // Keeps the expansion state only when no reload happened; afterwards the icon-size-changed
        // marks on visible nodes are cleared so that the next pass only sees new changes.
        JTreeUtils.updateIconDimensions(parameterTree, !reloadTree);
        parameters.forEachWhere(parameter -> parameter.isVisible(),
                parameter -> parameter.clearIconSizeChanged());
    }

    /**
     * Returns 0 in history bar mode; otherwise missing-data and default-background options, plus
     * thresholds and overlay when warning icons are on, validation when every selected filter
     * shows it, and the some-series-missing option when the environment asks for it.
     */
    private int getIconOptions() {
        if (locationHistoryBarVisible)
            return 0; // no icon adornments

        int iconOptions = FewsIcons.COMPLETELY_MISSING_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
        if (warningIconsVisible)
            iconOptions |= FewsIcons.THRESHOLDS_VISIBLE | FewsIcons.THRESHOLD_OVERLAY_VISIBLE;
        if (filters.getSelectionIncludingSubFilters().isValidationIconsVisibleForAll())
            iconOptions |= FewsIcons.VALIDATION_VISIBLE;
        if (environment.isSomeSeriesCompletelyMissingIconVisible())
            iconOptions |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
        return iconOptions;
    }

    /**
     * Must run on the event dispatch thread; it changes visibility and sets the dirty flags but
     * leaves reloading the tree to updateLocationTree.
     */
    private void updateLocationIcons() {
        assert ThreadUtils.isEventDispatchThread();

        Parameters parameters = this.parameters.getSelection();
        Qualifiers qualifiers = this.qualifiers.getSelectionIncludingChildrenFromSelectedParents();
        TimeSeriesInfos actualSelectedFiltersTimeSeriesInfos = selectedFiltersTimeSeriesInfos;
        if (taskRuns.getSelectedCount() > 0) {
            actualSelectedFiltersTimeSeriesInfos =
                    actualSelectedFiltersTimeSeriesInfos.getSubSet(
                            taskRuns.getSelection().getTaskRunDescriptors());
        }

        RegionQualifiers qualifiers1 = activeRegionConfig.getQualifiers();
        aggregatedTimeSeriesInfos = AggregatedTimeSeriesInfos.create(-3 - qualifiers1.getGroups().size() -
                        qualifiers1.getQualifierSetCount(),
                activeRegionConfig.getLocations().size() - 1, qualifiers1.getQualifierSetCount(),
                aggregatedTimeSeriesInfos);
        // Aggregates per location over the selected parameters and qualifiers, sized by the
        // highest location index.
        aggregatedTimeSeriesInfos.aggregateLocations(actualSelectedFiltersTimeSeriesInfos,
                parameters, qualifiers);

        // In history bar mode the availability menu items are ignored; only diff mode changes
        // visibility, showing the locations changed at displayTime.
        if (locationHistoryBarVisible) {
            if (locationConfigDiffModeMenuItem.isSelected()) {
                // A new bitset is allocated here on each call, since null is passed instead of a
                // reused buffer.
                long[] locationBitSet = BinaryUtils.createBitSet(
                        activeRegionConfig.getLocations().size(), null);
                historicalTimeNavigatorTickFilterToolWindow.getLocationsChangedAt(displayTime)
                        .addTo(Period.ANY_TIME, locationBitSet);
                locations.hideAll();
                locations.makeVisibleIncludingParents(locationBitSet);
                reloadLocationTree = true;
                locationsInMapExtentDirty = true;
            }
        }
        else {
            if (locationCurrentlyAvailableMenuItem.isSelected() ||
                    locationSomewhereAvailableMenuItem.isSelected() ||
                    locationOnlyDoubtfulAndUnreliableMenuItem.isSelected()) {
                locations.forEach(location -> _lambda$updateLocationIcons$47(location));
                int visibilityFlags = 0;
                if (locationCurrentlyAvailableMenuItem.isSelected())
                    visibilityFlags |= 2;
                if (locationSomewhereAvailableMenuItem.isSelected())
                    visibilityFlags |= 0x10000;
                if (locationOnlyDoubtfulAndUnreliableMenuItem.isSelected())
                    visibilityFlags |= 0x60;
                locations.makeVisibleIncludingParents(aggregatedTimeSeriesInfos, visibilityFlags);
                reloadLocationTree = true;
                locationsInMapExtentDirty = true;
            }
        }


        // The threshold overlay stays in these options; updateLocationIcon removes it only for the
        // tree icon, so map icons keep it.
        int iconOptions = getIconOptions();

        Dimension validationIconSize = FewsIcons.getLargestValidationIconSize();
        // The width and height are the largest of the threshold, validation and location icon
        // sizes, and the height is at least the default row height.
        int maxIconWidth = MathUtils.max(largestThresholdIconSize.width, validationIconSize.width,
                largestLocationIconSize.width);
        int maxIconHeight = Math.max(
                JTreeUtils.getDefaultRowHeight(),
                MathUtils.max(largestThresholdIconSize.height, validationIconSize.height,
                        largestLocationIconSize.height)
        );
        locationTree.setRowHeight(maxIconHeight);
        locations.forEachWhere(location -> location.isVisible(),
                location -> _lambda$updateLocationIcons$48(iconOptions, parameters, maxIconWidth,
                        maxIconHeight, location));
    }

    private void updateLocationTree() {
        // Read before loadLocationTreeWhenNeeded runs, so the value reflects the flag as
        // updateLocationIcons left it.
        boolean keepExpansionState = !reloadLocationTree;
        loadLocationTreeWhenNeeded();
        JTreeUtils.updateIconDimensions(locationTree, keepExpansionState);
        locations.forEachWhere(location -> location.isVisible(),
                location -> location.clearIconSizeChanged());
    }

    /**
     * In history bar mode the icons come from the history tool window at displayTime; otherwise
     * they come from the aggregated info at the location's index, so updateLocationIcons must have
     * rebuilt it first.
     */
    private void updateLocationIcon(ExplorerLocation explorerLocation,
                                    int iconOptions, Parameters selectedParameters,
                                    int maxIconWidth, int maxIconHeight) {
        if (locationHistoryBarVisible) {
            // Enabled state follows whether the location is visible at displayTime; the map icon
            // is requested at size 0 by 0 and the tree icon at the maximum row dimensions.
            explorerLocation.setEnabled(explorerLocation.getLocation().isVisible(displayTime));
            explorerLocation.setMapIcon(
                    (BufferedImageIcon)historicalTimeNavigatorTickFilterToolWindow.getHistoryBarTimeSeriesIcon(
                       explorerLocation.getLocation(), 0, 0, displayTime));
            explorerLocation.setIconImportanceLevel(
                    historicalTimeNavigatorTickFilterToolWindow.getHistoryBarIconImportanceLevel(
                            explorerLocation.getLocation(), displayTime));
            explorerLocation.setFirstParameterTimeSeriesInfo(TimeSeriesInfo.NONE);
            explorerLocation.setIcon(
                    historicalTimeNavigatorTickFilterToolWindow.getHistoryBarTimeSeriesIcon(
                            explorerLocation.getLocation(), maxIconWidth, maxIconHeight, displayTime));
        }
        else {
            TimeSeriesInfo timeSeriesInfo =
                    aggregatedTimeSeriesInfos.toTimeSeriesInfo(explorerLocation.getLocation().getIndex());
            // The first parameter's info is kept only when exactly one parameter is selected;
            // otherwise it is NONE.
            explorerLocation.setFirstParameterTimeSeriesInfo(selectedParameters.size() == 1 ?
                    timeSeriesInfo : TimeSeriesInfo.NONE);
            // A location without aggregated data is disabled, and the DISABLED option is added to
            // its importance level and both icons.
            boolean enabled = !timeSeriesInfo.isNone();
            explorerLocation.setEnabled(enabled);
            int disabledOption = enabled ? 0 : FewsIcons.DISABLED;
            explorerLocation.setMapIcon(
                    (BufferedImageIcon)FewsIcons.getTimeSeriesIcon(explorerLocation.getLocation().getIcon(), timeSeriesInfo,
                            iconOptions | disabledOption, 0, 0));
            explorerLocation.setIconImportanceLevel(FewsIcons.getTimeSeriesIconImportanceLevel(
                    timeSeriesInfo, iconOptions | disabledOption));
            // The tree icon drops the threshold overlay and is bounded by the row dimensions,
            // while the map icon keeps it at size 0 by 0.
            explorerLocation.setIcon(
                    FewsIcons.getTimeSeriesIcon(explorerLocation.getLocation().getIcon(), timeSeriesInfo,
                            (iconOptions & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE) | disabledOption, maxIconWidth, maxIconHeight));
        }
    }

}
