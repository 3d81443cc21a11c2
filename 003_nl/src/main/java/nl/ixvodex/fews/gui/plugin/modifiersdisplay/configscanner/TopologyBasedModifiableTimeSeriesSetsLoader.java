/*
 * Builds modifiable and reference time series sets, keyed by modifier name, for a segment node
 * from the node's workflow and its plots. Modifiable sets use the modifier types' time series
 * filters, also walk every descendant node's plots, and add rating-curve sets derived from node
 * properties. Reference sets use the reference filters and only the node's own plots. Both methods
 * return a new empty map for a node that hides modifiers or is SegmentNode.NONE.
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
    private final DataStore dataStore;
    private final FewsEnvironment environment;

    TopologyBasedModifiableTimeSeriesSetsLoader(FewsEnvironment environment){
        this.environment = environment;
        this.dataStore = environment.getDataStore();
    }

    @Override
    public Map<String, TimeSeriesSets> loadModifiableTimeSeriesSets(SegmentNode node) {

        // The empty result is a fresh HashMap, so callers may add to or remove from it.
        if (!node.showModifiers() || node == SegmentNode.NONE) {
            return new HashMap<String, TimeSeriesSets>();
        }

        final Map<ModifierType, TimeSeriesFilters> modifierTypesTimeSeriesFilters = environment.getRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters();

        // The workflow results seed the map that the plot and rating-curve steps then add to.
        final Map<String, TimeSeriesSets> timeSeriesSets = ModifiersUtil.retrieveTimeSeriesSetsFromWorkflow(node,
                dataStore, environment.getRegionConfig(), modifierTypesTimeSeriesFilters, environment.getSystemTime());

        addModifiableTimeSeriesFromPlots(node, modifierTypesTimeSeriesFilters, timeSeriesSets);

        // retrieve the TimeSeriesSets for the Modifiers of category RatingCurve based on the node properties
        ModifiersUtil.retrieveTimeSeriesSetsForRatingCurveModifiers(node.getProperties(),
                node.getWorkflowDescriptor(), node.getModuleInstanceDescriptors(),
                dataStore, environment.getRegionConfig(), timeSeriesSets);
        
        return timeSeriesSets;
    }

    /**
     * Depth-first over the node tree: a node that hides modifiers contributes no plot sets, but
     * its children are still visited, so a visible child under a hidden parent still adds its
     * sets.
     */
    private void addModifiableTimeSeriesFromPlots(SegmentNode node, Map<ModifierType, TimeSeriesFilters> filters,
                                                  Map<String, TimeSeriesSets> timeSeriesSets) {
        if (node.showModifiers()) {
            // Passes true for the flag that the reference lookup passes as false; the same filter
            // map and result map are shared across the whole recursion.
            ModifiersUtil.retrieveTimeSeriesSetsFromPlots(dataStore, environment.getRegionConfig(),
                    environment.getSystemTime(), node, timeSeriesSets, filters, true, environment.isShowLocationsOutsideVisibilityPeriod());
        }
        if (!node.getChildNodes().isEmpty()) {
            for (SegmentNode childNode : node.getChildNodes()) {
                addModifiableTimeSeriesFromPlots(childNode, filters, timeSeriesSets);
            }
        }
    }

    @Override
    public Map<String, TimeSeriesSets> loadReferenceTimeSeriesSets(SegmentNode node) {

        if (!node.showModifiers() || node == SegmentNode.NONE) {
            return new HashMap<String, TimeSeriesSets>();
        }

        final Map<ModifierType, TimeSeriesFilters> modifierTypesReferenceTimeSeriesFilters = environment.getRegionConfig().getModifierTypes().getModifierTypesReferenceTimeSeriesFilters();
        // Unlike the modifiable case, plots are read for this node only, with no child traversal
        // and no rating-curve step.
        final Map<String, TimeSeriesSets> timeSeriesSets = ModifiersUtil.retrieveTimeSeriesSetsFromWorkflow(node,
                dataStore, environment.getRegionConfig(), modifierTypesReferenceTimeSeriesFilters,
                environment.getSystemTime());
        ModifiersUtil.retrieveTimeSeriesSetsFromPlots(dataStore, environment.getRegionConfig(),
                environment.getSystemTime(), node, timeSeriesSets, modifierTypesReferenceTimeSeriesFilters, false,
                environment.isShowLocationsOutsideVisibilityPeriod());

        return timeSeriesSets;
    }
}
