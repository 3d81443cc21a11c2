/*
 * Input selection that gives every location the same full list of configured time series sets.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class AllLocationsInputSelector implements InputSelector {
    private final TimeSeriesSet[] inputSets;

    public AllLocationsInputSelector(TimeSeriesSet[] inputSets) {
        this.inputSets = inputSets;
    }

    @Override
    public TimeSeriesSet[] getTimeSeriesSets(Location location) throws Exception {
        // A new shallow copy is made on each call, so changing the returned array leaves the
        // stored sets untouched; the location is not consulted.
        TimeSeriesSet[] selectedSets = new TimeSeriesSet[inputSets.length];
        System.arraycopy(inputSets, 0, selectedSets, 0, selectedSets.length);
        
        return selectedSets;
    }
}
