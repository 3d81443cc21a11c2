/*
 * Builds the modifiable time series sets for the modifiers display from the explorer's current
 * selection. The time series sets of the selected filters are narrowed to the selected locations
 * and then to the selected parameters. The result is passed with the data store to
 * ModifiersDisplayUtil, which fills a map. The modifiers node argument is not read.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersDisplayUtil;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public class FiltersBasedModifiableTimeSeriesSetsLoader implements ModifiableTimeSeriesSetLoader {

    private FewsEnvironment environment;

    public FiltersBasedModifiableTimeSeriesSetsLoader(FewsEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public Map<String, TimeSeriesSets> loadModifiableTimeSeriesSets(SegmentNode modifiersNode) {

        FewsExplorerSelection selection = environment.getSelection();
        TimeSeriesSets sets = selection.getFilters().getTimeSeriesSets();
        sets = sets.extractSubSets(selection.getLocations());
        sets = sets.extractSubSets(selection.getParameters());

        Map<String, TimeSeriesSets> modEditorTimeSeriesSetsSegment = new HashMap<>();
        // A new map is made on every call and filled in place by the utility, so each caller gets
        // a map of its own.
        ModifiersDisplayUtil.getModifiableTimeSeriesSets(environment.getDataStore(), modEditorTimeSeriesSetsSegment, sets, null);

        return modEditorTimeSeriesSetsSegment;
    }

    @Override public Map<String, TimeSeriesSets> loadReferenceTimeSeriesSets(SegmentNode modifiersNode) {

        throw new UnsupportedOperationException("Not implemented");
    }
}
