/*
 * Adds a run descriptor and an active flag to ExternalHistoricTimeSeriesInfo, which receives all
 * the other arguments. The first, last and history extreme values, their times and the history
 * warning level are passed up unchanged, while the two extra values stay here.
 * getModuleInstanceRunDescriptor and isActive override the superclass accessors to return those
 * stored values.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;

/**
 * Data structure for a simulated historic time series, adding the run descriptor and active state.
 */
class SimulatedHistoricTimeSeriesInfo extends ExternalHistoricTimeSeriesInfo {
    /**
     * The descriptor reference is stored exactly as passed in, null included; nothing is copied or
     * checked.
     */
    private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
    private final boolean active;

    /**
     * Every argument before the descriptor is forwarded in order to
     * ExternalHistoricTimeSeriesInfo, so the parameter lists must be kept aligned.
     */
    SimulatedHistoricTimeSeriesInfo(final TimeSeriesSet timeSeriesSet, final Location location, final EnsembleMember ensembleMember,
            final boolean anyTimeSeriesGroupAvailable, final boolean completelyMissing, final boolean someValueMissing,
            final boolean someValueCorrected, final boolean someValueCompleted, final boolean someNoneMissingValueUnreliable,
            final boolean someValueDoubtful, final boolean downloadRequired, final float firstValue, final long firstValueTime,
            final float lastValue, final long lastValueTime, final int maxHistoryWarningLevel, final float minHistoryValue,
            final long minHistoryValueTime, final float maxHistoryValue, final long maxHistoryValueTime,
            final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, final boolean active) {
        super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing, someValueMissing,
                someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful,
                downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
        this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
        this.active = active;
    }

    /**
     * Returns the descriptor given at construction, overriding the superclass accessor.
     */
    @Override
    public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor() {
        return moduleInstanceRunDescriptor;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
