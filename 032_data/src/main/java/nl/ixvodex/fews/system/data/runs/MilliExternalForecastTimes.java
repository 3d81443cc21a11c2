/*
 * Keeps one external forecast time per row in a plain long array indexed by row position; the
 * Period arguments of get and set are ignored, so each time is stored and returned as given. The
 * three search methods scan the first count rows alongside per-row arrays supplied by the caller
 * (module instance indexes, ensembles, activity descriptors, row ids). When such an array is null
 * or holds one element, that single value applies to every row. Rows with a non-null
 * SystemActivityDescriptor are skipped as modifiers. Two searches return the greatest matching
 * time, or Long.MIN_VALUE when nothing matches; the third passes every match to a consumer.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public final class MilliExternalForecastTimes implements ExternalForecastTimes {
    private static final Clasz<MilliExternalForecastTimes> clasz = Clasz.get(MilliExternalForecastTimes.class);
    /**
     * Its length is the capacity; only the first size entries hold rows, and
     * getUnusedCapacityMemory counts the rest.
     */
    private long[] times;

    MilliExternalForecastTimes(final int capacity) {
        times = new long[capacity];
    }

    public long get(final int index, final Period intervalPeriod) {
        return times[index];
    }

    /**
     * Always returns true; every time is accepted.
     */
    public boolean set(final int index, final Period intervalPeriod, final long time) {
        times[index] = time;
        return true;
    }

    public void setCapacity(final int capacity) {
        // Replaces the array with one of the requested capacity through LongArrayUtils.resize.
        times = LongArrayUtils.resize(times, capacity);
    }

    public ExternalForecastTimes createFiner(final int shiftLeftBits) {
        // Not supported here; any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public long getMemorySize() {
        // Returns 0 for an instance already counted, so a shared instance is not added twice to a
        // memory total.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(times);
    }

    @Override
    public int getUnusedCapacityMemory(int size) {
        // Eight bytes per unused long slot, computed in long before the cast; with 10 slots and
        // size 6 this gives 8 * 4 = 32.
        return (int) (8L * (times.length - size));
    }

    @Override
    public void shiftLeft(int start, int len) {
        // Removes the row at start by copying the len entries after it one place down; with start
        // 2 and len 3, entries 3, 4, 5 move to 2, 3, 4, and the last old slot keeps its value.
        LongArrayUtils.arraycopy(times, start + 1, times, start, len);
    }

    @Override
    public long getLastNonWhatIfNonModifierExternalForecastTime(final ModuleInstanceIds moduleInstanceIds,
                                                                final @Nullable String moduleInstanceId,
                                                                final EnsembleMember ensembleMember,
                                                                final @Nullable short[] moduleInstanceIndexes,
                                                                final @Nullable Ensemble[] ensembles,
                                                                @Nullable SystemActivityDescriptor[] systemActivityDescriptors,
                                                                final Period[] intervalPeriods,
                                                                final int count) {
        // With no per-row indexes or a single one, the module instance id is looked up once here
        // instead of once per row.
        boolean singleMonitorId = moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1;
        // The mask reads the short as unsigned, so (short) -1 becomes index 65535.
        String monitorId = moduleInstanceIndexes == null ? null : moduleInstanceIds.get_2(moduleInstanceIndexes[0] & 0xFFFF);
        boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        // When one ensemble covers all rows and lacks the member, no row can match, so the scan is
        // skipped.
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(ensembleMember))
            return Long.MIN_VALUE;
        // Stays Long.MIN_VALUE when no row passes the filters.
        long lastExternalForecastTime = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            if (systemActivityDescriptors == null || systemActivityDescriptors[i] == null) {
                if (!singleMonitorId)
                    monitorId = moduleInstanceIds.get_2(moduleInstanceIndexes[i] & 0xFFFF);
                if (TextUtils.internEquals(monitorId, moduleInstanceId) &&
                        (singleEnsemble || ensembles[i].contains(ensembleMember))) {
                    long time = times[i];
                    // Keeps the maximum; ties change nothing because the stored value is the same.
                    if (time >= lastExternalForecastTime)
                        lastExternalForecastTime = time;
                }
            }
        }
        return lastExternalForecastTime;
    }

    @Override
    public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(final Period searchPeriod,
                                                                            TimeStep searchTimeStep,
                                                                            final @Nullable TimeSet excludedTimes,
                                                                            final int moduleInstanceIndex,
                                                                            final EnsembleMember ensembleMember,
                                                                            final @Nullable RowIdSet excludedRowIds,
                                                                            final @Nullable SystemActivityDescriptor[] systemActivityDescriptors,
                                                                            final Period[] intervalPeriods,
                                                                            final @Nullable short[] moduleInstanceIndexes,
                                                                            final @Nullable Ensemble[] ensembles,
                                                                            final long[] rowIds,
                                                                            final int count) {
        final boolean singleModuleInstance = moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1;
        // With no per-row indexes the sentinel -1 is compared, so a row then matches only when
        // moduleInstanceIndex is -1.
        int actualModuleInstanceIndex = moduleInstanceIndexes == null ? -1 : moduleInstanceIndexes[0] & 0xFFFF;
        final boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(ensembleMember)) {
            return Long.MIN_VALUE;
        }
        // An irregular step accepts every time, so it is dropped here to skip a per-row
        // isValidTime call.
        if (searchTimeStep == IrregularTimeStep.INSTANCE) {
            //all irregular times are valid. So no need for time step check.
            searchTimeStep = null;
        }
        long lastInRangeExternalForecastTime = Long.MIN_VALUE;
        // Local copy of the field read once for the whole loop.
        long[] times = this.times;
        for (int i = 0; i < count; i++) {
            final long time = times[i];
            // A row counts only when every test passes: inside searchPeriod, on the time step, not
            // an excluded time, not a modifier, the right module instance, an ensemble holding the
            // member, and a row id not excluded. The final strict comparison keeps the maximum, so
            // 5, 9, 7 in period yields 9.
            if (
                // is in period
                    searchPeriod.contains(time)
                            // is valid time step
                            && (searchTimeStep == null || searchTimeStep.isValidTime(time))
                            // time is not one of the excluded times
                            && (excludedTimes == null || !excludedTimes.contains(time))
                            && (systemActivityDescriptors == null || systemActivityDescriptors[i] == null) //not a modifier
                            && (singleModuleInstance ? actualModuleInstanceIndex : moduleInstanceIndexes[i] & 0xFFFF) == moduleInstanceIndex
                            && (singleEnsemble || ensembles[i].contains(ensembleMember))
                            && (excludedRowIds == null || !excludedRowIds.contains(rowIds[i]))
                            && (time > lastInRangeExternalForecastTime)

            ) {
                lastInRangeExternalForecastTime = time;
            }
        }
        return lastInRangeExternalForecastTime;
    }

    @Override
    public void findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(final TimeSet rowIdTimeSet,
                                                                          final int moduleInstanceIndex,
                                                                          final EnsembleMember ensembleMember,
                                                                          final @Nullable SystemActivityDescriptor[] systemActivityDescriptors,
                                                                          final Period[] intervalPeriods,
                                                                          final @Nullable short[] moduleInstanceIndexes,
                                                                          final @Nullable Ensemble[] ensembles,
                                                                          final long[] rowIds,
                                                                          final int count,
                                                                          final @Nullable RowIdSet excludedRowIds,
                                                                          final long startTime,
                                                                          final long endTime,
                                                                          final LongConsumer<Error> externalForecastTimeConsumer) {
        final boolean singleModuleInstance = moduleInstanceIndexes == null || moduleInstanceIndexes.length == 1;
        // Same -1 sentinel as in the previous search: without per-row indexes only a
        // moduleInstanceIndex of -1 matches.
        int actualModuleInstanceIndex = moduleInstanceIndexes == null ? -1 : moduleInstanceIndexes[0] & 0xFFFF;
        final boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(ensembleMember)) {
            return;
        }
        final long[] times = this.times;
        for (int i = 0; i < count; i++) {
            final long time = times[i];
            // No period, time-step or excluded-time test is made here, and rowIdTimeSet is not
            // read; matching rows are passed on in row order.
            if (
                // is applicable time. The provided rowIdTimeSet already guarantees that.
                    true
                            && (systemActivityDescriptors == null || systemActivityDescriptors[i] == null) // not a modifier
                            && (singleModuleInstance ? actualModuleInstanceIndex : moduleInstanceIndexes[i] & 0xFFFF) == moduleInstanceIndex
                            && (singleEnsemble || ensembles[i].contains(ensembleMember))
                            && (excludedRowIds == null || RowIdSet.contains(excludedRowIds, startTime, endTime, rowIds[i]))
            ) {
                // Every match is delivered, including repeated times, rather than only the
                // greatest.
                externalForecastTimeConsumer.accept(time);
            }
        }
    }

}
