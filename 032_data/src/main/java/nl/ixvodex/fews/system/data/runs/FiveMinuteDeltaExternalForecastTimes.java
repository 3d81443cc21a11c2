/*
 * Stores each row's external forecast time as a one-byte count of five-minute steps before that
 * row's period start, so a time is rebuilt as start minus count times five minutes. set encodes
 * and refuses any time the byte cannot hold, and get decodes; the three query methods repeat the
 * same decoding inline over parallel per-row arrays (periods, descriptors, id indexes, ensembles,
 * row ids) up to count rows. Each query skips what-if or modifier rows (a non-null descriptor),
 * rows for another location and rows whose ensemble lacks the member. The first two return the
 * latest matching time, and the third passes every matching time to a consumer.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public final class FiveMinuteDeltaExternalForecastTimes implements ExternalForecastTimes {
    private static final Clasz<FiveMinuteDeltaExternalForecastTimes> clasz = Clasz.get(FiveMinuteDeltaExternalForecastTimes.class);
    private static final long FIVE_MINUTE_MILLIS = 5 * 60 * 1000;
    /**
     * set accepts no delta above this bound; stored bytes are read back with & 0xFF as 0 to 255.
     */
    private static final long MAX_ALLOWED_FIVE_MINUTES_DELTA = NumberType.UINT8.getMaxAllowedValue();
    /**
     * One entry per row, indexed like the periods array the callers pass in; its length is the
     * capacity.
     */
    private byte[] fiveMinutesDeltas;

    FiveMinuteDeltaExternalForecastTimes(final int capacity) {
        fiveMinutesDeltas = Clasz.bytes.newArray(capacity);
    }

    @Override public long get(final int index, final Period period) {
        final long fiveMinuteDelta = fiveMinutesDeltas[index] & 0xFF; // convert to unsigned
        // Example: a start of 12:00 and a stored byte of 6 give 12:00 minus 6 times 300,000 ms, so
        // 11:30.
        return period.getStartTime() - fiveMinuteDelta * FIVE_MINUTE_MILLIS;
    }

    /**
     * Returns false without writing when the time cannot be stored exactly, leaving the old byte
     * at index in place.
     */
    @Override public boolean set(final int index, final Period period, final long externalForecastTime) {
        final long difference = period.getStartTime() - externalForecastTime;
        // Example: a start of 12:00 and a time of 11:32 differ by 1,680,000 ms, which is not a
        // multiple of 300,000, so it is refused.
        if (difference % FIVE_MINUTE_MILLIS != 0) return false;

        final long fiveMinuteDelta = difference / FIVE_MINUTE_MILLIS;
        // Rejects external times after the period start; a negative multiple such as -600,000 ms
        // passes the remainder test but gives -2 here.
        if (fiveMinuteDelta < 0) return false;
        if (fiveMinuteDelta > MAX_ALLOWED_FIVE_MINUTES_DELTA) return false;

        // The cast keeps the low 8 bits, and the bound check above keeps the value within what get
        // decodes.
        fiveMinutesDeltas[index] = (byte) fiveMinuteDelta;
        return true;
    }

    @Override public ExternalForecastTimes createFiner(final int capacity) {
        // Produces the other ExternalForecastTimes implementation with the given capacity; this
        // object is left unchanged.
        return new SecondDeltaExternalForecastTimes(capacity);
    }

    @Override public void setCapacity(final int capacity) {
        this.fiveMinutesDeltas = ByteArrayUtils.resize(fiveMinutesDeltas, capacity);
    }

    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(fiveMinutesDeltas);
    }

    @Override public int getUnusedCapacityMemory(final int timesCount) {
        final int unusedEntries = fiveMinutesDeltas.length - timesCount;
        // Each entry takes one byte, so the count of unused entries is also the number of unused
        // bytes.
        return unusedEntries; // one byte per entry
    }

    @Override public void shiftLeft(final int index, final int count) {
        // Removes the entry at index by moving the count entries after it down one slot; the last
        // old slot keeps its byte.
        ByteArrayUtils.arraycopy(fiveMinutesDeltas, index + 1, fiveMinutesDeltas, index, count);
    }

    @Override public long getLastNonWhatIfNonModifierExternalForecastTime(
            final ModuleInstanceIds moduleInstanceIds,
            @Nullable final String locationId,
            final EnsembleMember member,
            final @Nullable short[] idIndexes,
            final @Nullable Ensemble[] ensembles,
            final @Nullable SystemActivityDescriptor[] descriptors,
            final Period[] periods,
            final int count) {

        // With no id array or a single id, every row shares the first id, so it is resolved once
        // before the loop.
        final boolean singleId = idIndexes == null || idIndexes.length == 1;

        // Id indexes are unsigned 16-bit values, hence & 0xFFFF; with no id array the header
        // location is null.
        String headerLocationId = idIndexes == null ? null : moduleInstanceIds.get(idIndexes[0] & 0xFFFF);

        final boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        // With a single ensemble set shared by all rows, a missing member means no row can match,
        // so the loop is skipped.
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(member)) return Long.MIN_VALUE;

        // Reads the field once so the loop uses one array even if setCapacity replaces it
        // meanwhile.
        final byte[] fiveMinutesDeltas = this.fiveMinutesDeltas;
        long lastExternalForecastTime = Long.MIN_VALUE;

        for (int i = 0; i < count; i++) {
            //skip what-ifs and modifiers
            if (descriptors != null && descriptors[i] != null) continue;

            if (!singleId) headerLocationId = moduleInstanceIds.get(idIndexes[i] & 0xFFFF);
            //if not in location set skip
            if (!TextUtils.internEquals(headerLocationId, locationId)) continue;

            //if not in ensemble set skip
            if (!singleEnsemble && !ensembles[i].contains(member)) continue;

            final long periodFiveMinutesDelta = fiveMinutesDeltas[i] & 0xFF; // convert to unsigned
            final long headerExternalForecastTime = periods[i].getStartTime() - periodFiveMinutesDelta * FIVE_MINUTE_MILLIS;
            lastExternalForecastTime = Math.max(lastExternalForecastTime, headerExternalForecastTime);
        }
        // Stays Long.MIN_VALUE when no row passes the filters.
        return lastExternalForecastTime;
    }

    @Override public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(
            final Period period,
            TimeStep timeStep,
            @Nullable TimeSet timeSet,
            final int locationIdIndex,
            final EnsembleMember member,
            final @Nullable RowIdSet rowIdSet,
            final @Nullable SystemActivityDescriptor[] descriptors,
            final Period[] periods,
            final @Nullable short[] idIndexes,
            final @Nullable Ensemble[] ensembles,
            final long[] rowIds,
            final int count) {

        final boolean singleId = idIndexes == null || idIndexes.length == 1;
        // With no id array the header index is -1, which matches only a locationIdIndex of -1.
        int headerLocationIdIndex = idIndexes == null ? -1 : idIndexes[0] & 0xFFFF;

        final boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        //if not in ensemble set skip
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(member)) return Long.MIN_VALUE;

        // The irregular time step is treated as no step, so it does not filter any time below.
        if (timeStep == IrregularTimeStep.INSTANCE) timeStep = null;
        final byte[] fiveMinutesDeltas = this.fiveMinutesDeltas;
        long lastExternalForecastTime = Long.MIN_VALUE;

        for (int i = 0; i < count; i++) {
            final long periodFiveMinutesDelta = fiveMinutesDeltas[i] & 0xFF; // convert to unsigned
            // The time is decoded before the row filters because the period, step and time-set
            // tests need it.
            final long headerExternalForecastTime = periods[i].getStartTime() - periodFiveMinutesDelta * FIVE_MINUTE_MILLIS;

            //skip dates outside of period
            if (!period.contains(headerExternalForecastTime)) continue;

            //skip invalid external forecast times
            if (timeStep != null && !timeStep.isValidTime(headerExternalForecastTime)) continue;

            //skip non time zero header external forecast times
            if (timeSet != null && timeSet.contains(headerExternalForecastTime)) continue;

            //skip what-ifs and modifiers
            if (descriptors != null && descriptors[i] != null) continue;

            if (!singleId) headerLocationIdIndex = idIndexes[i] & 0xFFFF;
            //if not in location set skip
            if (headerLocationIdIndex != locationIdIndex) continue;

            //if not in ensemble set skip
            if (!singleEnsemble && !ensembles[i].contains(member)) continue;

            //remove external forecast time if in temporary row id set
            if (rowIdSet != null && rowIdSet.contains(rowIds[i])) continue;

            // Keeps the maximum, so rows may come in any order; the result is Long.MIN_VALUE when
            // nothing matches.
            lastExternalForecastTime = Math.max(lastExternalForecastTime, headerExternalForecastTime);
        }

        return lastExternalForecastTime;
    }

    /**
     * Unlike the method above, there is no period or time-step filter, and each match is emitted
     * rather than reduced to a maximum, so equal times from different rows are each passed on in
     * row order.
     */
    @Override public void findsExternalForecastTimeNonWhatIfNonModifierNonTemporary(
            final @Nullable TimeSet timeZeroSet,
            final int locationIdIndex,
            final EnsembleMember member,
            final @Nullable SystemActivityDescriptor[] descriptors,
            final Period[] periods,
            final @Nullable short[] idIndexes,
            final @Nullable Ensemble[] ensembles,
            final long[] rowIds,
            final int count,
            final @Nullable RowIdSet rowIdSet,
            final long minStartTime,
            final long maxEndTime,
            final LongConsumer<Error> externalForecastTimeProcessor) {

        final boolean singleId = idIndexes == null || idIndexes.length == 1;
        int headerLocationIdIndex = idIndexes == null ? -1 : idIndexes[0] & 0xFFFF;

        final boolean singleEnsemble = ensembles == null || ensembles.length == 1;
        //if not in ensemble set skip
        if (singleEnsemble && ensembles != null && !ensembles[0].contains(member)) return;

        final byte[] fiveMinutesDeltas = this.fiveMinutesDeltas;

        for (int i = 0; i < count; i++) {
            final long periodFiveMinutesDelta = fiveMinutesDeltas[i] & 0xFF; // convert to unsigned
            final long headerExternalForecastTime = periods[i].getStartTime() - periodFiveMinutesDelta * FIVE_MINUTE_MILLIS;

            //skip non time zero header external forecast times
            if (timeZeroSet != null && timeZeroSet.contains(headerExternalForecastTime)) continue;

            //skip what-ifs and modifiers
            if (descriptors != null && descriptors[i] != null) continue;

            if (!singleId) headerLocationIdIndex = idIndexes[i] & 0xFFFF;
            //if not in location set skip
            if (headerLocationIdIndex != locationIdIndex) continue;

            //if not in ensemble set skip
            if (!singleEnsemble && !ensembles[i].contains(member)) continue;

            //skip rows that are not in the row id set
            if (rowIdSet != null && !RowIdSet.contains(rowIdSet, minStartTime, maxEndTime, rowIds[i])) continue;

            // Rows that reach here have passed the time-set, descriptor, location, ensemble and
            // row-id tests; the row-id test keeps rows that RowIdSet.contains accepts within
            // minStartTime and maxEndTime.
            externalForecastTimeProcessor.accept(headerExternalForecastTime);
        }

    }

}
