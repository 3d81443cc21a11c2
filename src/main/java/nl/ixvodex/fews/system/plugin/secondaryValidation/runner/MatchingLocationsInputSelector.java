/*
 * Pairs input time series sets with one output location at a time, reusing single-location inputs
 * and narrowing multi-location inputs to that location.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class MatchingLocationsInputSelector implements InputSelector {
    private final TimeSeriesSet[] inputSets;
    private final int outputLocationsCount;

    public MatchingLocationsInputSelector(TimeSeriesSet[] inputSets, int outputLocationsCount) {
        this.inputSets = inputSets;
        this.outputLocationsCount = outputLocationsCount;
    }

    @Override
    public TimeSeriesSet[] getTimeSeriesSets(Location location) throws Exception {
        // With a single output location every input applies as is, and the same array is returned
        // on every call.
        if (outputLocationsCount == 1) {
            return inputSets;
        }

        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[inputSets.length];
        for (int i = 0; i < timeSeriesSets.length; i++) {
            // With 3 output locations, an input with 1 location is shared by all, while an input
            // with 3 is cut to the current one; a location absent from a multi-location input
            // fails the run.
            if (inputSets[i].getOriginalLocations().size() == 1) {
                timeSeriesSets[i] = inputSets[i];
            } else {
                if (inputSets[i].getOriginalLocations().contains(location)) {
                    timeSeriesSets[i] = inputSets[i].createSubSet(location);
                } else {
                    throw new Exception("Cannot compare different location sets! Please check your configuration!, location " + location + " is missing in one of your input timeseriessets!");
                }
            }
        }
        return timeSeriesSets;
    }
}
