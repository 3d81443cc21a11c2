/*
 * Stores, for each row of an external forecast table, how far the external forecast time lies
 * before that row's start time. Each value is an unsigned 16-bit count of whole seconds packed in
 * a short array. Every read rebuilds the time as start time minus 1000 times the delta, so the
 * period passed in must be the one used when the value was set. set refuses values this encoding
 * cannot hold, and createFiner supplies a different ExternalForecastTimes implementation for such
 * cases. The three search methods walk the first rowCount rows in step with the caller's per-row
 * arrays, filtering rows and either keeping the latest time or reporting each match.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public final class SecondDeltaExternalForecastTimes implements ExternalForecastTimes {
    private static final Clasz<SecondDeltaExternalForecastTimes> clasz = Clasz.get(SecondDeltaExternalForecastTimes.class);
    /**
     * Upper bound for a stored delta in seconds, the largest value of an unsigned 16-bit field.
     */
    private static final long MAX_ALLOWED_SECONDS_DELTA = NumberType.UINT16.getMaxAllowedValue();

    /**
     * One delta per row, indexed like the caller's row arrays; its length is the capacity, not the
     * number of rows in use.
     */
    private short[] secondDeltas = null;

    SecondDeltaExternalForecastTimes(int count) {
        secondDeltas = new short[count];
    }

    @Override
    public long get(int index, Period scenarioPeriod) {
        // The mask reads the signed short as unsigned, so a stored (short) 40000 comes back as
        // 40000 rather than as a negative number.
        long secondsDelta = secondDeltas[index] & 0xFFFF;
        return scenarioPeriod.getStartTime() - 1000 * secondsDelta;
    }

    @Override
    public boolean set(int index, Period scenarioPeriod, long externalForecastTime) {
        // Example: a start of 10:00:00 and an external forecast time of 09:59:30 give 30000 ms,
        // stored as 30 seconds.
        long timeDiff = scenarioPeriod.getStartTime() - externalForecastTime;
        // Returns false, leaving the slot unchanged, when the difference is not a whole number of
        // seconds, when the external time is after the start, or when the delta exceeds the 16-bit
        // maximum.
        if (timeDiff % 1000 != 0) return false;
        long secondsDiff = timeDiff / 1000;
        if (secondsDiff < 0) return false;
        if (secondsDiff > MAX_ALLOWED_SECONDS_DELTA) return false;
        // The cast keeps the low 16 bits, which get turns back into the same value with its
        // unsigned mask.
        secondDeltas[index] = (short) secondsDiff;
        return true;
    }

    @Override
    public ExternalForecastTimes createFiner(int count) {
        return new MilliExternalForecastTimes(count);
    }

    @Override
    public void setCapacity(int capacity) {
        secondDeltas = ShortArrayUtils.resize(secondDeltas, capacity);
    }

    @Override
    public long getMemorySize() {
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(secondDeltas);
    }

    @Override
    public int getUnusedCapacityMemory(int usedCount) {
        // Two bytes per unused short, multiplied in long before the cast; example: capacity 100
        // with 60 used gives 80.
        int unusedCapacity = secondDeltas.length - usedCount;
        return (int) (unusedCapacity * 2L);
    }

    @Override
    public void shiftLeft(int index, int countToShift) {
        // Moves countToShift entries from index + 1 down by one, overwriting the entry at index;
        // the last moved-from slot keeps its old value.
        ShortArrayUtils.arraycopy(secondDeltas, index + 1, secondDeltas, index, countToShift);
    }

    @Override
    public long getLastNonWhatIfNonModifierExternalForecastTime(ModuleInstanceIds moduleInstanceIds, @Nullable String timeseriesId,
                                                                EnsembleMember ensembleMember, @Nullable short[] timeseriesIdIndexes, @Nullable Ensemble[] timeseriesEnsembles,
                                                                @Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] scenarioPeriods, int rowCount) {
        // A null or one-element index array means every row shares one id, resolved once here
        // instead of per row; when the array is null the shared id is null.
        boolean singleTimeseriesId = timeseriesIdIndexes == null || timeseriesIdIndexes.length == 1;
        String singleId = timeseriesIdIndexes == null ? null : moduleInstanceIds.get(timeseriesIdIndexes[0] & 0xFFFF);

        boolean singleEnsemble = timeseriesEnsembles == null || timeseriesEnsembles.length == 1;
        // With a single shared ensemble that lacks the member, no row can match, so the method
        // returns Long.MIN_VALUE without looping.
        if (singleEnsemble && timeseriesEnsembles != null && !timeseriesEnsembles[0].contains(ensembleMember)) {
            return Long.MIN_VALUE;
        }

        short[] secondDeltas = this.secondDeltas;
        long lastExternalForecastTime = Long.MIN_VALUE;
        // Keeps the latest rebuilt time over rows that have no system activity descriptor, whose
        // timeseries id matches and whose ensemble contains the member; Long.MIN_VALUE remains
        // when no row qualifies.
        for (int i = 0; i < rowCount; i++) {
            if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) {
                continue;
            }

            if (!singleTimeseriesId) {
                singleId = moduleInstanceIds.get(timeseriesIdIndexes[i] & 0xFFFF);
            }
            if (!TextUtils.internEquals(singleId, timeseriesId)) {
                continue;
            }

            if (!singleEnsemble && !timeseriesEnsembles[i].contains(ensembleMember)) {
                continue;
            }

            long secondsDelta = secondDeltas[i] & 0xFFFF;
            long time = scenarioPeriods[i].getStartTime() - 1000 * secondsDelta;
            if (time >= lastExternalForecastTime) {
                lastExternalForecastTime = time;
            }
        }
        return lastExternalForecastTime;
    }

    /**
     * Returns the largest time among rows whose time lies inside scenarioPeriod, fits the time
     * step, is not in the tolerable set, has no system activity descriptor, matches the parameter
     * id and the ensemble member, and whose row id is not in existingLocalDataRowIds;
     * Long.MIN_VALUE when none qualify.
     */
    @Override
    public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(Period scenarioPeriod, TimeStep externalForecastTimeStep, @Nullable TimeSet tolerableExternalForecastTimes, int singleParameterGroupAndIdAndQualifiersId, EnsembleMember singleEnsembleMember, @Nullable RowIdSet existingLocalDataRowIds,
                                                                            @Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] timeSeriesPeriods,
                                                                            @Nullable short[] timeSeriesParameterGroupAndIdAndQualifiersIds, @Nullable Ensemble[] timeSeriesEnsembles, long[] timeSeriesRowIds,
                                                                            int timeSeriesRowCount) {
        boolean sharedParameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds == null || timeSeriesParameterGroupAndIdAndQualifiersIds.length == 1;
        // A null id array gives -1 here, so rows then match only when
        // singleParameterGroupAndIdAndQualifiersId is also -1.
        int parameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds == null ? -1 : timeSeriesParameterGroupAndIdAndQualifiersIds[0] & 0xFFFF;

        boolean singleEnsemble = timeSeriesEnsembles == null || timeSeriesEnsembles.length == 1;
        if (singleEnsemble && timeSeriesEnsembles != null && !timeSeriesEnsembles[0].contains(singleEnsembleMember)) {
            return Long.MIN_VALUE;
        }

        // An irregular time step is treated as no step at all, so the step validity check below is
        // skipped for it.
        if (externalForecastTimeStep == IrregularTimeStep.INSTANCE) {
            externalForecastTimeStep = null;
        }
        long maxExternalForecastTime = Long.MIN_VALUE;
        short[] secondDeltas = this.secondDeltas;
        for (int i = 0; i < timeSeriesRowCount; i++) {
            long secondsDelta = secondDeltas[i] & 0xFFFF;
            // The time is rebuilt first because the period, time-step and tolerable-time filters
            // all work on it.
            long time = timeSeriesPeriods[i].getStartTime() - 1000 * secondsDelta;
            if (!scenarioPeriod.contains(time)) {
                continue;
            }
            if (externalForecastTimeStep != null && !externalForecastTimeStep.isValidTime(time)) {
                continue;
            }
            // Times found in the tolerable set are left out of the result; they are not required.
            if (tolerableExternalForecastTimes != null && tolerableExternalForecastTimes.contains(time)) {
                continue;
            }
            if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) {
                continue;
            }

            if (!sharedParameterGroupAndIdAndQualifiersId) {
                parameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds[i] & 0xFFFF;
            }
            if (parameterGroupAndIdAndQualifiersId != singleParameterGroupAndIdAndQualifiersId) {
                continue;
            }

            if (!singleEnsemble && !timeSeriesEnsembles[i].contains(singleEnsembleMember)) {
                continue;
            }

            // Rows whose id is already among the existing local data rows are left out.
            if (existingLocalDataRowIds != null && existingLocalDataRowIds.contains(timeSeriesRowIds[i])) {
                continue;
            }

            if (time > maxExternalForecastTime) {
                maxExternalForecastTime = time;
            }
        }
        return maxExternalForecastTime;
    }

    /**
     * Applies the same row filters as the previous method except the scenario period and time
     * step, and adds a required row-id range check. Instead of keeping a maximum, it passes every
     * matching time to the consumer in row order, so equal times can be reported more than once.
     */
    @Override
    public void findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(@Nullable TimeSet tolerableExternalForecastTimes,
                                                                          int singleParameterGroupAndIdAndQualifiersId, EnsembleMember singleEnsembleMember,
                                                                          @Nullable SystemActivityDescriptor[] systemActivityDescriptors, Period[] timeSeriesPeriods,
                                                                          @Nullable short[] timeSeriesParameterGroupAndIdAndQualifiersIds, @Nullable Ensemble[] timeSeriesEnsembles,
                                                                          long[] timeSeriesRowIds, int timeSeriesRowCount, @Nullable RowIdSet rowIdSet,
                                                                          long firstRowId, long lastRowId, LongConsumer<Error> lastExternalForecastTimeConsumer) {

        boolean sharedParameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds == null || timeSeriesParameterGroupAndIdAndQualifiersIds.length == 1;
        int parameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds == null ? -1 : timeSeriesParameterGroupAndIdAndQualifiersIds[0] & 0xFFFF;
        boolean singleEnsemble = timeSeriesEnsembles == null || timeSeriesEnsembles.length == 1;
        if (singleEnsemble && timeSeriesEnsembles != null && !timeSeriesEnsembles[0].contains(singleEnsembleMember)) {
            return;
        }

        short[] secondDeltas = this.secondDeltas;
        for (int i = 0; i < timeSeriesRowCount; i++) {
            long secondsDelta = secondDeltas[i] & 0xFFFF;
            long time = timeSeriesPeriods[i].getStartTime() - 1000 * secondsDelta;
            if (tolerableExternalForecastTimes != null && tolerableExternalForecastTimes.contains(time)) {
                continue;
            }
            if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) {
                continue;
            }
            if (!sharedParameterGroupAndIdAndQualifiersId) {
                parameterGroupAndIdAndQualifiersId = timeSeriesParameterGroupAndIdAndQualifiersIds[i] & 0xFFFF;
            }
            if (parameterGroupAndIdAndQualifiersId != singleParameterGroupAndIdAndQualifiersId) {
                continue;
            }

            if (!singleEnsemble && !timeSeriesEnsembles[i].contains(singleEnsembleMember)) {
                continue;
            }

            // When a set is given, only rows whose id RowIdSet.contains accepts for the range
            // firstRowId to lastRowId are reported.
            if (rowIdSet != null && !RowIdSet.contains(rowIdSet, firstRowId, lastRowId, timeSeriesRowIds[i])) {
                continue;
            }
            lastExternalForecastTimeConsumer.accept(time);
        }
    }
}
