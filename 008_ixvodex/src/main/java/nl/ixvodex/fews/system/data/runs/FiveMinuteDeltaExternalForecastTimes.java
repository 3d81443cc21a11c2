/*
 * Stores one external forecast time per time index as an unsigned byte: the number of five-minute
 * steps that time lies before the start of that row's forecast period. get decodes a slot against
 * the caller's period, and set encodes one. set returns false and leaves the slot untouched when
 * the time is off a five-minute boundary, after the period start, or too far back for the UINT8
 * maximum. In that case createFiner supplies a second-based store. The two scan methods decode
 * each row the same way and return the latest external forecast time among the rows that pass
 * their filters, or Long.MIN_VALUE when none do.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

public final class FiveMinuteDeltaExternalForecastTimes implements ExternalForecastTimes {

    public static final Clasz<FiveMinuteDeltaExternalForecastTimes> clasz = Clasz.get(FiveMinuteDeltaExternalForecastTimes.class);

    private static final long FIVE_MINUTE_MILLIS = 300_000L;
    /**
     * Largest step count a slot may hold. Anything above it cannot be written back through the
     * byte cast in set.
     */
    private static final long MAX_ALLOWED_FIVE_MINUTES_DELTA = NumberType.UINT8.getMaxAllowedValue();
    private byte[] fiveMinutesDeltas;

    public FiveMinuteDeltaExternalForecastTimes(final int capacity) {
        this.fiveMinutesDeltas = Clasz.bytes.newArray(capacity);

    }

    @Override
    public long get(final int timeIndex, final Period forecastPeriod) {
        // The mask turns the signed byte back into 0..255, so a stored byte of -1 reads as 255
        // steps. Example: a start of 10:00 with delta 3 gives 10:00 - 3 * 5 min = 9:45.
        final long fiveMinuteDelta = 0xff & fiveMinutesDeltas[timeIndex];
        return forecastPeriod.getStartTime() - fiveMinuteDelta * FIVE_MINUTE_MILLIS;
    }

    @Override
    public boolean set(final int timeIndex, final Period forecastPeriod, final long externalForecastTime) {
        // Positive when the external time is before the period start. Example: start 12:00 and
        // external 11:50 give 600000 ms, which is exactly 2 steps.
        final long diff1 = forecastPeriod.getStartTime() - externalForecastTime;
        if (diff1 % FIVE_MINUTE_MILLIS != 0) return false; //We can not store forecastTime that are offset inside the 5 minute blocks.
        final long fiveMinutesDelta = diff1 / FIVE_MINUTE_MILLIS;
        // An external time later than the period start gives a negative step count, which an
        // unsigned slot cannot hold.
        if (fiveMinutesDelta < 0) return false;
        if (fiveMinutesDelta > MAX_ALLOWED_FIVE_MINUTES_DELTA) return false;
        // Counts above 127 are stored as negative bytes; the 0xff mask on read restores them.
        fiveMinutesDeltas[timeIndex] = (byte) fiveMinutesDelta;
        return true;
    }

    @Override
    public ExternalForecastTimes createFiner(final int capacity) {
        // Returns an empty second-based store of the given capacity; values already held here are
        // not copied into it.
        return new SecondDeltaExternalForecastTimes(capacity);
    }

    @Override
    public void setCapacity(final int capacity) {
        this.fiveMinutesDeltas = ByteArrayUtils.resize(fiveMinutesDeltas, capacity);
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(fiveMinutesDeltas);
    }

    @Override
    public int getUnusedCapacityMemory(final int size) {
        // Each slot is one byte, so unused memory equals the number of slots past size; a size
        // larger than the array would give a negative result.
        return (fiveMinutesDeltas.length - size) * 1;
    }

    @Override
    public void shiftLeft(final int from, final int length) {
        // Copies length slots from from+1 down to from, overwriting the slot at from. The slot at
        // from+length keeps its old value.
        ByteArrayUtils.arraycopy(fiveMinutesDeltas, from + 1, fiveMinutesDeltas, from, length);
    }

    @Override
    public long getLastNonWhatIfNonModifierExternalForecastTime(final UniqueList<String> parameterIds,
                                                                final String parameterId,
                                                                final EnsembleMember ensembleMember,
                                                                final short[] parameterIntIds,
                                                                final Ensemble[] forecastEnsembles,
                                                                final SystemActivityDescriptor[] systemActivityDescriptors,
                                                                final Period[] forecastPeriods,
                                                                final int size) {
        long lastAdded = Long.MIN_VALUE;
        // With no per-row parameter ids, or just one, the id taken from index 0 is used for every
        // row.
        final boolean singleTask = parameterIntIds == null || parameterIntIds.length == 1;
        String timeSeriesParameterId = parameterIntIds == null ? null : parameterIds.get(parameterIntIds[0] & 0xffff);
        final byte[] m = this.fiveMinutesDeltas;
        for (int i = 0; i < size; i++) {
            if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) continue;
            if (!singleTask) timeSeriesParameterId = parameterIds.get(parameterIntIds[i] & 0xffff);
            // The parameter ids are compared by reference, so a row matches only when parameterId
            // is the same String instance the list returns.
            if (timeSeriesParameterId != parameterId) continue;
            if (forecastEnsembles != null && !forecastEnsembles[i].contains(ensembleMember)) continue;
            final long fiveMinutesOffset = 0xff & m[i];
            final Period timeSeriesPeriod = forecastPeriods[i];
            final long externalForecastTime = timeSeriesPeriod.getStartTime() - fiveMinutesOffset * FIVE_MINUTE_MILLIS;
            // Keeps the maximum, so rows may come in any order. When the array is null every row
            // carries a null id, and rows then match only a null parameterId.
            if (externalForecastTime < lastAdded) continue;
            lastAdded = externalForecastTime;
        }
        return lastAdded;
    }

    @Override
    public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(final Period forecastPeriod,
                                                                            final int parameterId,
                                                                            final EnsembleMember ensembleMember,
                                                                            final RowIdSet ignoredRowIds,
                                                                            final SystemActivityDescriptor[] systemActivityDescriptors,
                                                                            final Period[] forecastPeriods,
                                                                            final short[] parameterIntIds,
                                                                            final Ensemble[] forecastEnsembles,
                                                                            final long[] rowIds,
                                                                            final int size) {
        final boolean singleTask = parameterIntIds == null || parameterIntIds.length == 1;
        int timeSeriesParameterIntId = parameterIntIds == null ? -1 : parameterIntIds[0] & 0xffff;
        long lastAdded = Long.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            final long fiveMinutesOffset = 0xff & fiveMinutesDeltas[i];
            final Period timeSeriesPeriod = forecastPeriods[i];
            final long externalForecastTime = timeSeriesPeriod.getStartTime() - fiveMinutesOffset * FIVE_MINUTE_MILLIS;
            // The period test runs first because it needs the decoded time anyway and rejects rows
            // cheaply.
            if (!forecastPeriod.contains(externalForecastTime)) continue;
            if (systemActivityDescriptors != null && systemActivityDescriptors[i] != null) continue;
            if (!singleTask) timeSeriesParameterIntId = parameterIntIds[i] & 0xffff;
            if (timeSeriesParameterIntId != parameterId) continue;
            if (forecastEnsembles != null && !forecastEnsembles[i].contains(ensembleMember)) continue;
            // rowIds is read only when ignoredRowIds is given, so it may be null otherwise.
            if (ignoredRowIds != null && ignoredRowIds.contains(rowIds[i])) continue;
            if (externalForecastTime > lastAdded) lastAdded = externalForecastTime;
        }

        return lastAdded;
    }

}
