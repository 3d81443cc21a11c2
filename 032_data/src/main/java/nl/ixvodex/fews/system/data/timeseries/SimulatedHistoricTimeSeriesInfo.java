/*
 * Summarizes a history-only time series and adds the module run descriptor to the values that
 * ExternalHistoricTimeSeriesInfo keeps. One constructor reads the descriptor from a header, and
 * the other takes the location parts and the descriptor explicitly. createFor uses the second one
 * to copy all history values to a new location, setting or clearing one flag bit according to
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
final class SimulatedHistoricTimeSeriesInfo extends ExternalHistoricTimeSeriesInfo {
    public static final Clasz<SimulatedHistoricTimeSeriesInfo> clasz = Clasz.get(SimulatedHistoricTimeSeriesInfo.class);

    /**
     * This is set from the header or passed in explicitly, and createFor hands it on to the copy,
     * so relocated infos refer to the same descriptor object.
     */
    private final ModuleRunDescriptor moduleRunDescriptor;

    SimulatedHistoricTimeSeriesInfo(FewsTimeSeriesHeader header, int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                                    ThresholdWarningLevel maxHistoryWarningLevel, float minHistoryValue, long minHistoryValueTime, float maxHistoryValue, long maxHistoryValueTime) {
        super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
        moduleRunDescriptor = header.getModuleRunDescriptor();
    }

    /**
     * Builds the info from explicit location parts, ensemble member and filter result instead of a
     * header; all value and time fields are forwarded to the superclass.
     */
    SimulatedHistoricTimeSeriesInfo(TimeSeriesSet.AnyLocation location, Location location1, Location location2, EnsembleMember member, FilterModuleInstanceSetResult result,
                                    int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                                    ThresholdWarningLevel maxHistoryWarningLevel, float minHistoryValue, long minHistoryValueTime, float maxHistoryValue, long maxHistoryValueTime, ModuleRunDescriptor moduleRunDescriptor) {
        super(location, location1, location2, member, result, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
        this.moduleRunDescriptor = moduleRunDescriptor;
    }

    @Override
    public ModuleRunDescriptor getModuleRunDescriptor() {
        return moduleRunDescriptor;
    }

    @Override
    public SimulatedHistoricTimeSeriesInfo createFor(TimeSeriesSet.AnyLocation newLocation, Location newParentLocation, Location newLocationSetKey, boolean ignoreIfSimulated) {
        // Copies the current flags so that all other bits survive; the 0x100000 bit alone follows
        // ignoreIfSimulated, being set when it is true and cleared when it is false.
        int flags = getFlags();
        if (ignoreIfSimulated)
            flags |= 0x100000;
        else
            flags &= ~0x100000;

        return new SimulatedHistoricTimeSeriesInfo(newLocation, newParentLocation, newLocationSetKey, getEnsembleMember(), getFilterModuleInstanceSetResult(), flags, getFirstValue(), getFirstValueTime(), getLastValue(), getLastValueTime(),
                getMaxHistoryWarningLevel(), getMinHistoryValue(), getMinHistoryValueTime(), getMaxHistoryValue(), getMaxHistoryValueTime(), moduleRunDescriptor);
    }

	/**
	 * Returns this instance's shallow size, or 0 if MemorySizeUtils has already counted it, so a
	 * shared instance is counted once in a total.
	 */
	@Override
	public long getMemorySize() {
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
    }
}
