/*
 * Summarizes a forecast-only time series and adds the module run descriptor to the values that
 * ForecastTimeSeriesInfo keeps. The package-visible constructor reads the descriptor from a
 * header. The private one takes the descriptor directly and is called only by createFor, which
 * copies all values to a new location and sets or clears one flag bit according to
 * ignoreIfSimulated.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
final class SimulatedForecastTimeSeriesInfo extends ForecastTimeSeriesInfo {
    public static final Clasz<SimulatedForecastTimeSeriesInfo> clasz = Clasz.get(SimulatedForecastTimeSeriesInfo.class);

    /**
     * This is taken from the header or handed over by createFor, so copies at other locations
     * refer to the same descriptor object.
     */
    private final ModuleRunDescriptor moduleRunDescriptor;

    SimulatedForecastTimeSeriesInfo(FewsTimeSeriesHeader header, int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                                    ThresholdWarningLevel maxForecastWarningLevel, float minForecastValue, long minForecastValueTime, float maxForecastValue, long maxForecastValueTime) {
        super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime);
        moduleRunDescriptor = header.getModuleRunDescriptor();
    }

    /**
     * Private, so only createFor builds instances from explicit location parts; the value and time
     * fields go to the superclass unchanged.
     */
    private SimulatedForecastTimeSeriesInfo(TimeSeriesSet.AnyLocation location, Location location1, Location location2, EnsembleMember member, FilterModuleInstanceSetResult result, int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                                            ThresholdWarningLevel maxForecastWarningLevel, float minForecastValue, long minForecastValueTime, float maxForecastValue, long maxForecastValueTime, ModuleRunDescriptor moduleRunDescriptor) {
        super(location, location1, location2, member, result, flags, firstValue,firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime);
        this.moduleRunDescriptor = moduleRunDescriptor;
    }

    @Override
    public ModuleRunDescriptor getModuleRunDescriptor() {
        return moduleRunDescriptor;
    }

    @Override
    public SimulatedForecastTimeSeriesInfo createFor(TimeSeriesSet.AnyLocation newLocation, Location newParentLocation, Location newLocationSetKey, boolean ignoreIfSimulated) {
        // Starts from the current flags so that every other bit stays as it is; only the 0x100000
        // bit is set when ignoreIfSimulated is true and cleared when it is false.
        int flags = getFlags();
        if (ignoreIfSimulated)
            flags |= 0x100000;
        else
            flags &= ~0x100000;

        return new SimulatedForecastTimeSeriesInfo(newLocation, newParentLocation, newLocationSetKey, getEnsembleMember(), getFilterModuleInstanceSetResult(), flags, getFirstValue(), getFirstValueTime(), getLastValue(), getLastValueTime(), getMaxForecastWarningLevel(), getMinForecastValue(), getMinForecastValueTime(), getMaxForecastValue(), getMaxForecastValueTime(), moduleRunDescriptor);
    }

    /**
     * Reports only this object's shallow size, without the objects it refers to, and returns 0
     * when MemorySizeUtils has already counted this instance.
     */
    @Override
    public long getMemorySize() {
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
    }
}
