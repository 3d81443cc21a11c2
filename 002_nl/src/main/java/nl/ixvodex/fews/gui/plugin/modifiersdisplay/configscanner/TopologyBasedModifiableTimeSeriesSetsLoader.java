/*
 * Collects, for a selected segment node, a map from string keys to the time series sets that
 * modifiers may edit, plus a separate map of reference sets. Both loads start from the sets found
 * in the node's workflow, filtered by the per-modifier-type filters in the region config, and then
 * add sets from plots into that same map. The modifiable load also walks every descendant node for
 * plot sets and adds rating-curve modifier sets. All lookups go through the FewsEnvironment passed
 * to the constructor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public class TopologyBasedModifiableTimeSeriesSetsLoader implements ModifiableTimeSeriesSetLoader {
    /**
     * Taken from the environment once in the constructor, while the region config, system time and
     * visibility flag are read fresh on each load call.
     */
    private final DataStore dataStore;
    private final FewsEnvironment environment;

    public TopologyBasedModifiableTimeSeriesSetsLoader(final FewsEnvironment environment) {
        this.environment = environment;
        dataStore = environment.getDataStore();
    }

    @Override
    public Map<String, TimeSeriesSets> loadModifiableTimeSeriesSets(final SegmentNode selectedSegmentNode) {
        // A node with modifiers hidden, or the NONE node, yields an empty map, so callers never
        // receive null.
        if (selectedSegmentNode.showModifiers() && selectedSegmentNode != SegmentNode.NONE) {
            // Modifiable loading uses the modifier types' regular time series filters;
            // loadReferenceTimeSeriesSets uses the reference filters instead.
            final Map<ModifierType, TimeSeriesFilters> filtersByModifierType =
                    environment.getRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters();
            // This map is the accumulator: the plot scan and the rating-curve step below both add
            // to it in place, so it must be created first.
            final Map<String, TimeSeriesSets> modifiableTimeSeriesSets =
                    ModifiersUtil.retrieveTimeSeriesSetsFromWorkflow(
                            selectedSegmentNode,
                            dataStore,
                            environment.getRegionConfig(),
                            filtersByModifierType,
                            environment.getSystemTime());

            // Unlike the reference load, plot sets are collected from the selected node and every
            // node below it.
            addModifiableTimeSeriesFromPlots(selectedSegmentNode, filtersByModifierType, modifiableTimeSeriesSets);

            // Runs last and receives the node's properties, workflow and module instances, so
            // rating-curve sets are added to the map that already holds the workflow and plot
            // sets.
            ModifiersUtil.retrieveTimeSeriesSetsForRatingCurveModifiers(
                    selectedSegmentNode.getProperties(),
                    selectedSegmentNode.getWorkflowDescriptor(),
                    selectedSegmentNode.getModuleInstanceDescriptors(),
                    dataStore,
                    environment.getRegionConfig(),
                    modifiableTimeSeriesSets);

            return modifiableTimeSeriesSets;
        } else {
            // A fresh mutable map is returned on each call, so a caller may add to it without
            // touching shared state.
            return new HashMap<>();
        }
    }

    /**
     * Depth-first walk: each node whose showModifiers() is true adds its plot sets, and children
     * are visited even when their parent adds nothing, so a hidden parent does not hide modifiable
     * descendants.
     */
    private void addModifiableTimeSeriesFromPlots(
            final SegmentNode selectedSegmentNode,
            final Map<ModifierType, TimeSeriesFilters> filtersByModifierType,
            final Map<String, TimeSeriesSets> modifiableTimeSeriesSets) {
        if (selectedSegmentNode.showModifiers()) {
            // The true argument is the only difference from the plot call in
            // loadReferenceTimeSeriesSets, which passes false.
            ModifiersUtil.retrieveTimeSeriesSetsFromPlots(dataStore,
                    environment.getRegionConfig(),
                    environment.getSystemTime(),
                    selectedSegmentNode,
                    modifiableTimeSeriesSets,
                    filtersByModifierType,
                    true, environment.isShowLocationsOutsideVisibilityPeriod());
        }
        if (!selectedSegmentNode.getChildNodes().isEmpty()) {
            for (final SegmentNode segmentNode : selectedSegmentNode.getChildNodes()) {
                addModifiableTimeSeriesFromPlots(segmentNode, filtersByModifierType, modifiableTimeSeriesSets);
            }
        }
    }

    @Override
    public Map<String, TimeSeriesSets> loadReferenceTimeSeriesSets(final SegmentNode selectedSegmentNode) {
        // Same guard as the modifiable load: a hidden or NONE node gives an empty map.
        if (selectedSegmentNode.showModifiers() && selectedSegmentNode != SegmentNode.NONE) {
            final Map<ModifierType, TimeSeriesFilters> filtersByModifierType =
                    environment.getRegionConfig().getModifierTypes().getModifierTypesReferenceTimeSeriesFilters();
            final Map<String, TimeSeriesSets> modifiableTimeSeriesSets =
                    ModifiersUtil.retrieveTimeSeriesSetsFromWorkflow(
                            selectedSegmentNode, dataStore, environment.getRegionConfig(), filtersByModifierType,
                            environment.getSystemTime());
            // Plot sets are added only for the selected node itself, with no descendant walk and
            // no rating-curve step, and the flag passed here is false.
            ModifiersUtil.retrieveTimeSeriesSetsFromPlots(dataStore,
                    environment.getRegionConfig(),
                    environment.getSystemTime(),
                    selectedSegmentNode,
                    modifiableTimeSeriesSets,
                    filtersByModifierType,
                    false, environment.isShowLocationsOutsideVisibilityPeriod());
            return modifiableTimeSeriesSets;
        } else {
            return new HashMap<>();
        }
    }


}
