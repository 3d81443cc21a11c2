/*
 * Stores external forecast times as raw millisecond longs in an array indexed by position,
 * ignoring the precision argument everywhere. The caller tracks how many slots are in use and
 * passes that count as size, along with parallel arrays of namespaces, ensembles, descriptors and
 * row ids. The two query methods scan the first size slots and return the latest time that passes
 * their filters, or Long.MIN_VALUE if none does.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

public final class MilliExternalForecastTimes implements ExternalForecastTimes {
    public static final Clasz<MilliExternalForecastTimes> clasz = Clasz.get(MilliExternalForecastTimes.class);

    private long[] times;

    public MilliExternalForecastTimes(int capacity) {
        times = new long[capacity];
    }

    /**
     * precision is ignored because every value is held at full millisecond resolution.
     */
    public long get(int index, Period precision) {
        return times[index];
    }

    public boolean set(int index, Period precision, long time) {
        times[index] = time;
        // Any long fits, so storing never fails.
        return true;
    }

    public void setCapacity(int capacity) {
        times = LongArrayUtils.resize(times, capacity);
    }

    public ExternalForecastTimes createFiner(final int index) {
        // Millisecond storage is already the finest form, so no finer representation exists.
        throw new UnsupportedOperationException();
    }

    public long getMemorySize() {
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(times);
    }

    public int getUnusedCapacityMemory(final int size) {
        // Eight bytes per unused long: a length of 10 with size 4 gives 48.
        return (times.length - size) * 8;
    }

    public void shiftLeft(final int start, final int count) {
        // Moves count entries one step left and overwrites slot start: start 2, count 3 copies
        // slots 3, 4 and 5 into 2, 3 and 4.
        LongArrayUtils.arraycopy(times, start + 1, times, start, count);
    }

    public long getLastNonWhatIfNonModifierExternalForecastTime(final UniqueList<String> namespaces, final String systemId,
                                                                final EnsembleMember member,
                                                                final short[] namespaceIndices, final Ensemble[] ensembles,
                                                                final SystemActivityDescriptor[] systemActivityDescriptors,
                                                                final Period[] times,
                                                                final int size) {
        long latest = Long.MIN_VALUE;
        // With no indices or a single index, index 0's namespace applies to every slot; with no
        // indices the namespace stays null.
        boolean singleNamespace = namespaceIndices == null || namespaceIndices.length == 1;
        // The mask reads the short as unsigned, so a stored -1 means index 65535.
        String namespace = namespaceIndices == null ? null : namespaces.get(namespaceIndices[0] & 0xffff);
        long[] externalForecastTimes = this.times;
        for (int timeIndex = 0; timeIndex < size; timeIndex++) {
            // Entries carrying any activity descriptor are skipped.
            if (systemActivityDescriptors != null && systemActivityDescriptors[timeIndex] != null) continue;
            if (!singleNamespace) namespace = namespaces.get(namespaceIndices[timeIndex] & 0xffff);
            // Namespaces are compared by reference, so systemId must be the same String instance
            // held in namespaces.
            if (namespace != systemId) continue;
            if (ensembles != null && !ensembles[timeIndex].contains(member)) continue;
            long time = externalForecastTimes[timeIndex];
            // Equal times are accepted, but that does not change the result; no match leaves
            // Long.MIN_VALUE.
            if (time >= latest) latest = time;
        }
        return latest;
    }

    public long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(
            final Period times, final int namespaceIndex, final EnsembleMember ensembleMember, final RowIdSet rowIdSet,
            final SystemActivityDescriptor[] systemActivityDescriptors, final Period[] systemActivityDescriptorTimes,
            final short[] namespaceIndices, final Ensemble[] ensembles, final long[] rowIds,
            final int size) {
        boolean singleNamespace = namespaceIndices == null || namespaceIndices.length == 1;
        // Without indices this stays -1, so only a namespaceIndex of -1 can match.
        int currentNamespaceIndex = namespaceIndices == null ? -1 : namespaceIndices[0] & 0xffff;
        long latest = Long.MIN_VALUE;
        long[] externalForecastTimes = this.times;
        for (int timeIndex = 0; timeIndex < size; timeIndex++) {
            long time = externalForecastTimes[timeIndex];
            // The time filter runs first and skips every other lookup for times outside the
            // period.
            if (!times.contains(time)) continue;
            if (systemActivityDescriptors != null && systemActivityDescriptors[timeIndex] != null) continue;
            if (!singleNamespace) currentNamespaceIndex = namespaceIndices[timeIndex] & 0xffff;
            if (currentNamespaceIndex != namespaceIndex) continue;
            if (ensembles != null && !ensembles[timeIndex].contains(ensembleMember)) continue;
            // Rows whose id is in rowIdSet are excluded; a null set excludes nothing.
            if (rowIdSet != null && rowIdSet.contains(rowIds[timeIndex])) continue;
            if (time > latest) latest = time;
        }
        return latest;
    }
}
