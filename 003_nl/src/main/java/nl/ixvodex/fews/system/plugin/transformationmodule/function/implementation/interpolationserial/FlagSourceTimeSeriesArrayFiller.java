package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Fills one gap by linear interpolation that records the given flag source. A per-location maximum
 * gap length, when configured, decides whether the gap is filled.
 */
public class FlagSourceTimeSeriesArrayFiller implements TimeSeriesArrayFiller {

    /**
     * The flag source handed to the interpolation for every gap this filler fills.
     */
    byte flagSource = 0;
    private final RegionLocations locations;
    private final NumberAttributeFunction maxGapLength;

    public FlagSourceTimeSeriesArrayFiller(byte flagSource, NumberAttributeFunction maxGapLength, RegionLocations locations) {
        this.maxGapLength = maxGapLength;
        this.flagSource = flagSource;
        this.locations = locations;
    }

    @Override
    public boolean fill(TimeSeriesArray array, int startIndex, int gapLength) {
        // Without a maximum gap length function, every gap offered is filled.
        if (maxGapLength != null) {
            // An empty region passes a null location. The function is evaluated at Long.MAX_VALUE.
            double number = maxGapLength.getNumber((locations.isEmpty() ? null : locations.get(array.getHeader().getLocationId())), Long.MAX_VALUE);
            // no max gap length available or gap too long: leave the gap unfilled
            if (Double.isNaN(number) || gapLength > number) {
                return false;
            }
        }
        TimeSeriesUtils.interpolateLinearWithFlagSource(array, startIndex, gapLength, flagSource);
        return true;
    }

}
