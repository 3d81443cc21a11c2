/*
 * Merges per-series summaries into one aggregate per integer index: a location, a parameter, a
 * qualifier, or a negative slot for each qualifier set. Each slot keeps the OR of all flags and,
 * per category, the single series with the earliest first value, latest last value, most severe
 * warning level or extreme value. Every array is offset by minIndex, so indexes minIndex to
 * maxIndex map to positions 0 to size - 1. The aggregate methods filter a TimeSeriesInfos
 * collection and feed matching series to put, while aggregateQualifiers first fills qualifier-set
 * slots and then spreads them with copy. Instances come from create, which may clear and reuse an
 * earlier one, and are read back through getFlags and toTimeSeriesInfo.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;

//todo embed as columns into TimeSeriesInfos?
public final class AggregatedTimeSeriesInfos {
    /**
     * OR of the flags of every series put or copied into each slot; zero means the slot received
     * nothing, which getFlags and toTimeSeriesInfo treat as empty.
     */
    private final int[] flags;
    /**
     * Each of these arrays holds, per slot, the one series that currently wins its category under
     * the matching put method, or null while nothing has been offered.
     */
    private final TimeSeriesInfo[] firstValueInfos;
    private final TimeSeriesInfo[] lastValueInfos;
    private final TimeSeriesInfo[] maxHistoryWarningLevelInfos;
    private final TimeSeriesInfo[] minHistoryValueInfos;
    private final TimeSeriesInfo[] maxHistoryValueInfos;
    private final TimeSeriesInfo[] maxForecastWarningLevelInfos;
    private final TimeSeriesInfo[] minForecastValueInfos;
    private final TimeSeriesInfo[] maxForecastValueInfos;
    private final TimeSeriesInfo[] firstTimeOfValidityTimeSeriesInfos;
    private final TimeSeriesInfo[] lastExternalForecastInfos;
    /**
     * Smallest index the arrays can hold; every public index is shifted by it, so it can be
     * negative to leave room for the qualifier-set slots used by aggregateQualifiers.
     */
    private final int minIndex;
    /**
     * Cache for isQualifierSetSelected: bit (qualifier set index + 1) marks a set already
     * evaluated, and the same bit in the included set holds the answer.
     */
    private final long[] qualifiersSetEvaluatedBitSet;
    private final long[] qualifiersSetIncludedBitSet;

    /**
     * Arrays span maxIndex - minIndex + 1 slots, e.g. minIndex -10 and maxIndex 40 gives 51. The
     * bit sets get one extra bit because the cache shifts each qualifier set index up by one.
     */
    private AggregatedTimeSeriesInfos(int minIndex, int maxIndex, int qualifierSetCount) {
        this.minIndex = minIndex;
        int size = maxIndex - minIndex + 1;
        flags = new int[size];
        firstValueInfos = new TimeSeriesInfo[size];
        lastValueInfos = new TimeSeriesInfo[size];
        maxHistoryWarningLevelInfos = new TimeSeriesInfo[size];
        minHistoryValueInfos = new TimeSeriesInfo[size];
        maxHistoryValueInfos = new TimeSeriesInfo[size];
        maxForecastWarningLevelInfos = new TimeSeriesInfo[size];
        minForecastValueInfos = new TimeSeriesInfo[size];
        maxForecastValueInfos = new TimeSeriesInfo[size];
        firstTimeOfValidityTimeSeriesInfos = new TimeSeriesInfo[size];
        lastExternalForecastInfos = new TimeSeriesInfo[size];
        qualifiersSetEvaluatedBitSet = BinaryUtils.createBitSet(qualifierSetCount + 1, null);
        qualifiersSetIncludedBitSet = BinaryUtils.createBitSet(qualifierSetCount + 1, null);
    }

    /**
     * Resets every slot and the selection cache so create can hand out a reused instance as if it
     * were new.
     */
    private void clear() {
        IntArrayUtils.clear(flags);
        Arrays.fill(firstValueInfos, null);
        Arrays.fill(lastValueInfos, null);
        Arrays.fill(maxHistoryWarningLevelInfos, null);
        Arrays.fill(minHistoryValueInfos, null);
        Arrays.fill(maxHistoryValueInfos, null);
        Arrays.fill(maxForecastWarningLevelInfos, null);
        Arrays.fill(minForecastValueInfos, null);
        Arrays.fill(maxForecastValueInfos, null);
        Arrays.fill(firstTimeOfValidityTimeSeriesInfos, null);
        Arrays.fill(lastExternalForecastInfos, null);
        LongArrayUtils.clear(qualifiersSetEvaluatedBitSet);
        LongArrayUtils.clear(qualifiersSetIncludedBitSet);
    }

    /**
     * Each matching series counts for its original location and for every ancestor up to the first
     * none parent, so a parent slot aggregates its whole subtree. With one selected parameter the
     * series must carry that very object (reference comparison); with more, membership is tested;
     * with none, no parameter filter applies. The qualifier check is skipped when no qualifiers
     * are selected.
     */
    public void aggregateLocations(TimeSeriesInfos infos, Parameters selectedParameters, Qualifiers selectedQualifiers) {
        if (infos.isNone()) return;

        TimeSeriesInfo[] timeSeries = infos.array;
        int parameterCount = selectedParameters.size();

        Qualifiers[] groupedQualifierSets = QualifierUtils.getGroupedQualifiers(selectedQualifiers);
        int qualifierCount = selectedQualifiers.size();

        long[] qualifiersSetEvaluatedBitSet = this.qualifiersSetEvaluatedBitSet;
        long[] qualifiersSetIncludedBitSet = this.qualifiersSetIncludedBitSet;
        for (TimeSeriesInfo info : timeSeries) {
            if (parameterCount == 1 && info.getParameter() != selectedParameters) continue;
            if (parameterCount > 1 && !selectedParameters.contains(info.getParameter())) continue;
            if (qualifierCount > 0 && !isQualifierSetSelected(groupedQualifierSets, info.getQualifierSet(), qualifiersSetEvaluatedBitSet, qualifiersSetIncludedBitSet)) continue;

            Location location = info.getOriginalLocation();
            put(location.getIndex(), info);

            for (location = location.getParentLocation(); !location.isNone(); location = location.getParentLocation()) {
                put(location.getIndex(), info);
            }
        }
    }

    /**
     * Answers whether a qualifier set matches the grouped selection, calling
     * QualifierUtils.includes at most once per set between clears. The cache is not keyed by the
     * selection, so every aggregate call on one instance must pass the same selected qualifiers
     * until it is cleared. An empty group array selects everything without touching the cache.
     */
    private static boolean isQualifierSetSelected(Qualifiers[] groupedQualifierSets, QualifierSet qualifierSet, long[] qualifiersSetEvaluatedBitSet, long[] qualifiersSetIncludedBitSet) {
        if (groupedQualifierSets.length == 0) return true;

        // Shifted by one so an index of -1 still lands on bit 0; this is why the bit sets hold
        // qualifierSetCount + 1 bits.
        int qualifierSetOrdinal = qualifierSet.getIndex() + 1;
        if (BinaryUtils.isBitSet(qualifiersSetEvaluatedBitSet, qualifierSetOrdinal)) {
            return BinaryUtils.isBitSet(qualifiersSetIncludedBitSet, qualifierSetOrdinal);
        }

        boolean included = QualifierUtils.includes(qualifierSet, groupedQualifierSets);
        BinaryUtils.setBit(qualifiersSetEvaluatedBitSet, qualifierSetOrdinal);
        if (included) BinaryUtils.setBit(qualifiersSetIncludedBitSet, qualifierSetOrdinal);
        return included;
    }

    /**
     * Aggregates matching series by parameter index only, without the parent propagation of
     * aggregateLocations. The location filter mirrors the parameter filter there, and the
     * qualifier check always runs but passes everything when grouping the selection yields no
     * groups.
     */
    public void aggregateParameters(TimeSeriesInfos infos, Locations selectedLocations, Qualifiers selectedQualifiers) {
        if (infos.isNone()) return;

        Qualifiers[] groupedQualifierSets = QualifierUtils.getGroupedQualifiers(selectedQualifiers);

        TimeSeriesInfo[] timeSeries = infos.array;
        int locationCount = selectedLocations.size();
        long[] qualifiersSetEvaluatedBitSet = this.qualifiersSetEvaluatedBitSet;
        long[] qualifiersSetIncludedBitSet = this.qualifiersSetIncludedBitSet;
        for (TimeSeriesInfo info : timeSeries) {
            if (locationCount == 1 && info.getOriginalLocation() != selectedLocations) continue;
            if (locationCount > 1 && !selectedLocations.contains(info.getOriginalLocation())) continue;
            if (!isQualifierSetSelected(groupedQualifierSets, info.getQualifierSet(), qualifiersSetEvaluatedBitSet, qualifiersSetIncludedBitSet)) continue;

            put(info.getParameter().getIndex(), info);
        }
    }

    /**
     * Works in two passes: aggregateQualifierSets puts each series into the slot of its qualifier
     * set, then each non-empty set slot is copied to its qualifiers, their parent qualifiers and
     * the none-of-group qualifier of every group the set lacks. Only sets 0 to count - 1 are
     * visited. Series without a qualifier set end up in the none-of-group qualifier of every
     * group.
     */
    public void aggregateQualifiers(TimeSeriesInfos infos, Locations locations, Parameters parameters, RegionQualifiers qualifiers, int count) {
        if (infos.isNone()) return;

        aggregateQualifierSets(infos, locations, parameters, qualifiers, count);

        QualifierGroups groups = qualifiers.getGroups();
        for (int i = 0; i < count; i++) {
            QualifierSet qualifierSet = qualifiers.getQualifierSet(i);

            // Qualifier set slots sit below -1 - groups.size(): with 3 groups, set 0 maps to -5
            // and set 4 to -9. minIndex must reach down to these slots, otherwise the array
            // position goes negative.
            int qualifierSetIndex = -2 - groups.size() - qualifierSet.getIndex();
            // Sets that no series fell into are skipped, leaving their qualifiers untouched.
            if (flags[qualifierSetIndex - minIndex] == 0) continue;

            int qualifierCount = qualifierSet.size();
            for (int j = 0; j < qualifierCount; j++) {
                Qualifier qualifier = qualifierSet.get(j);
                copy(qualifierSetIndex, qualifier.getIndex());

                Qualifier parGroup = qualifier.getParentQualifier();
                if (!parGroup.isNone()) {
                    copy(qualifierSetIndex, parGroup.getIndex());
                }
            }

            QualifierGroups noneGroups = qualifierSet.getUnavailableGroups();
            int noneGroupCount = noneGroups.size();
            for (int j = 0; j < noneGroupCount; j++) {
                copy(qualifierSetIndex, noneGroups.get(j).getNoneOfGroup().getIndex());
            }
        }

        // The none-set slot lies just below the last visited set: with 3 groups and count 5 it is
        // -10.
        int noneQSIndex = -2 - groups.size() - count;
        if (flags[noneQSIndex - minIndex] == 0) return;
        groups.forEach(group -> copy(noneQSIndex, group.getNoneOfGroup().getIndex()));
    }

    /**
     * Applies the same location and parameter filters as the other aggregate methods, without any
     * qualifier filter; each surviving series goes to its qualifier-set slot, or to the none slot
     * when its set reports isNone.
     */
    private void aggregateQualifierSets(TimeSeriesInfos infos, Locations locations, Parameters parameters, RegionQualifiers qualifiers, int count) {
        if (infos.isNone()) return;

        TimeSeriesInfo[] timeSeries = infos.array;
        QualifierGroups groups = qualifiers.getGroups();
        int noneQSIndex = -2 - groups.size() - count;

        int locationCount = locations.size();
        int parameterCount = parameters.size();

        for (TimeSeriesInfo timeSeries1 : timeSeries) {
            if (locationCount == 1 && timeSeries1.getOriginalLocation() != locations) continue;
            if (locationCount > 1 && !locations.contains(timeSeries1.getOriginalLocation())) continue;
            if (parameterCount == 1 && timeSeries1.getParameter() != parameters) continue;
            if (parameterCount > 1 && !parameters.contains(timeSeries1.getParameter())) continue;

            QualifierSet qualifierSet = timeSeries1.getQualifierSet();
            if (qualifierSet.isNone()) {
                put(noneQSIndex, timeSeries1);
            } else {
                put(-2 - groups.size() - qualifierSet.getIndex(), timeSeries1);
            }
        }
    }

    /**
     * Merges one series into a slot. Flags are always OR-ed in, but the category winners are
     * updated only when the series' flags contain the bit of value 2.
     */
    private void put(int index, TimeSeriesInfo timeSeries) {
        index = index - minIndex;
        int timeSeriesFlags = timeSeries.getFlags();

        flags[index] |= timeSeriesFlags;
        if ((timeSeriesFlags & 2) == 0) return;

        putFirstValueInfo(firstValueInfos, index, timeSeries);
        putLastValueInfo(lastValueInfos, index, timeSeries);
        putMaxHistoryWarningLevelInfo(maxHistoryWarningLevelInfos, index, timeSeries);
        putMaxHistoryValueInfo(maxHistoryValueInfos, index, timeSeries);
        putMinHistoryValueInfo(minHistoryValueInfos, index, timeSeries);

        // External historic series skip the three forecast categories; the class comparison is
        // exact, so subclasses of ExternalHistoricTimeSeriesInfo still reach them.
        if (timeSeries.getClass() == ExternalHistoricTimeSeriesInfo.class) return;

        putMaxForecastWarningLevelInfo(maxForecastWarningLevelInfos, index, timeSeries);
        putMaxForecastValueInfo(maxForecastValueInfos, index, timeSeries);
        putMinForecastValueInfo(minForecastValueInfos, index, timeSeries);
    }

    /**
     * Merges one aggregated slot into another by offering the source's winner of each category to
     * the same put rules; null winners are ignored by those methods. The value-2 flag bit of the
     * source gates the winners just as in put.
     */
    private void copy(int sourceIndex, int destIndex) {
        sourceIndex = sourceIndex - minIndex;
        destIndex = destIndex - minIndex;
        int sourceFlags = flags[sourceIndex];
        flags[destIndex] |= sourceFlags;
        if ((sourceFlags & 2) == 0) return;

        putFirstValueInfo(firstValueInfos, destIndex, firstValueInfos[sourceIndex]);
        putLastValueInfo(lastValueInfos, destIndex, lastValueInfos[sourceIndex]);
        putMaxHistoryWarningLevelInfo(maxHistoryWarningLevelInfos, destIndex, maxHistoryWarningLevelInfos[sourceIndex]);
        putMaxHistoryValueInfo(maxHistoryValueInfos, destIndex, maxHistoryValueInfos[sourceIndex]);
        putMinHistoryValueInfo(minHistoryValueInfos, destIndex, minHistoryValueInfos[sourceIndex]);
        putMaxForecastWarningLevelInfo(maxForecastWarningLevelInfos, destIndex, maxForecastWarningLevelInfos[sourceIndex]);
        putMaxForecastValueInfo(maxForecastValueInfos, destIndex, maxForecastValueInfos[sourceIndex]);
        putMinForecastValueInfo(minForecastValueInfos, destIndex, minForecastValueInfos[sourceIndex]);
    }

    /**
     * Keeps the series with the earliest first value time; ties keep the existing entry, e.g.
     * existing 100 and offered 50 replaces it, offered 100 does not.
     */
    private static void putFirstValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getFirstValueTime() > timeSeries.getFirstValueTime()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the latest last value time; ties keep the existing entry.
     */
    private static void putLastValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getLastValueTime() < timeSeries.getLastValueTime()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the most severe history warning level. Series whose level is none are
     * never stored, by put or copy, so a stored entry always has a real level to compare.
     */
    private static void putMaxHistoryWarningLevelInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        ThresholdWarningLevel warningLevel = timeSeries.getMaxHistoryWarningLevel();
        if (warningLevel.isNone()) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMaxHistoryWarningLevel().getSeverity() < warningLevel.getSeverity()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the lowest history minimum; ties keep the existing entry.
     */
    private static void putMinHistoryValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMinHistoryValue() > timeSeries.getMinHistoryValue()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the highest history maximum; ties keep the existing entry.
     */
    private static void putMaxHistoryValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMaxHistoryValue() < timeSeries.getMaxHistoryValue()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Same rule as for the history warning level, applied to forecast levels; none levels are
     * never stored.
     */
    private static void putMaxForecastWarningLevelInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        ThresholdWarningLevel warningLevel = timeSeries.getMaxForecastWarningLevel();
        if (warningLevel.isNone()) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMaxForecastWarningLevel().getSeverity() < warningLevel.getSeverity()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the lowest forecast minimum; ties keep the existing entry.
     */
    private static void putMinForecastValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMinForecastValue() > timeSeries.getMinForecastValue()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Keeps the series with the highest forecast maximum; ties keep the existing entry.
     */
    private static void putMaxForecastValueInfo(TimeSeriesInfo[] infos, int index, @Nullable TimeSeriesInfo timeSeries) {
        if (timeSeries == null) return;

        TimeSeriesInfo existingInfo = infos[index];
        if (existingInfo == null || existingInfo.getMaxForecastValue() < timeSeries.getMaxForecastValue()) {
            infos[index] = timeSeries;
        }
    }

    /**
     * Indexes outside minIndex to minIndex + flags.length - 1 read as 0 instead of throwing; slots
     * of a reused, larger instance beyond the requested maxIndex also read 0 after clear.
     */
    public int getFlags(int index) {
        index = index - minIndex;
        if (index < 0) return 0;
        if (index >= flags.length) return 0;

        return flags[index];
    }

    /**
     * Returns NONE for out-of-range or empty slots; otherwise wraps the slot's flags and category
     * winners, any of which may be null, in a new GlobalTimeSeriesInfo.
     */
    public TimeSeriesInfo toTimeSeriesInfo(int index) {
        index = index - minIndex;
        if (index < 0) return TimeSeriesInfo.NONE;
        if (index >= flags.length) return TimeSeriesInfo.NONE;

        int mask = flags[index];
        if (mask == 0) return TimeSeriesInfo.NONE;

        return new GlobalTimeSeriesInfo(
                mask,
                firstValueInfos[index],
                lastValueInfos[index],
                maxHistoryWarningLevelInfos[index],
                minHistoryValueInfos[index],
                maxHistoryValueInfos[index],
                maxForecastWarningLevelInfos[index],
                minForecastValueInfos[index],
                maxForecastValueInfos[index],
                lastExternalForecastInfos[index],
                firstTimeOfValidityTimeSeriesInfos[index]
        );
    }

    /**
     * Reuses existingInstance only when minIndex matches, its arrays have at least the needed
     * slots and its bit sets at least the needed words; the reused instance is cleared first, so
     * its previous aggregates are gone. Otherwise a fresh instance is allocated.
     */
    public static AggregatedTimeSeriesInfos create(int minIndex, int maxIndex, int qualifierSetCount, @Nullable AggregatedTimeSeriesInfos existingInstance) {
        if (existingInstance != null && existingInstance.minIndex == minIndex && existingInstance.flags.length >= maxIndex - minIndex + 1
                && existingInstance.qualifiersSetEvaluatedBitSet.length >= BinaryUtils.getBitSetArrayLength(qualifierSetCount + 1)) {
            existingInstance.clear();
            return existingInstance;
        }

        return new AggregatedTimeSeriesInfos(minIndex, maxIndex, qualifierSetCount);
    }
}
