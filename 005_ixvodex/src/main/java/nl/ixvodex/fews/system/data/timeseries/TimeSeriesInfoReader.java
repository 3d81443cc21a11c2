/*
 * Reads a gzip-compressed cache of per-time-series info and merges it into an array of
 * TimeSeriesInfo objects supplied by the caller. The constructor checks an uncompressed header and
 * then wraps the rest of the stream in a decompressor. read() first loads lookup tables (strings,
 * qualifier set ids, shared fields, ensemble members) that later records refer to by index, then
 * walks module-instance sections of info records. Each record is matched against the caller's
 * entries by time series group index, module instance descriptor, view period and ensemble member,
 * and matching entries are replaced by typed info objects. Counters track records read, records
 * that matched nothing, and entries that received no record.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.SharedFields;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import static nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.createUnresolved;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_HISTORICAL;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.SIMULATED_HISTORICAL;
import static nl.ixvodex.util.BinaryUtils.createBitSet;
import static nl.ixvodex.util.BinaryUtils.isBitSet;
import static nl.ixvodex.util.BinaryUtils.setBit;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.fill;
import static nl.ixvodex.util.ObjectUtils.defaultIfNull;
import static nl.ixvodex.util.TextUtils.intern;

/**
 * Reads time series info from a cache file. The info cannot be read using only one call;
 * the parts have to be read in a specific sequence:
 * <ul>
 * <li> read the unique strings from file.
 * <li> read the unique qualifier set ids from file.
 * <li> read the unique shared fields from file.
 * <li> read the unique EnsembleMembers from file.
 * <li> read the infos per module instance and ensemble member and apply them to the time series sets.
 * </ul>
 */
public class TimeSeriesInfoReader implements AutoCloseable {
    /**
     * Decompressed, buffered view of the cache body; every read after the header goes through this
     * stream, so all reads must happen in the exact order the data was written.
     */
    private final FastDataInputStream in;
    /**
     * String table loaded first; most later fields are int indices into it, with -1 meaning null
     * (see getString).
     */
    private UniqueList<String> uniqueStrings = null;
    /**
     * Qualifier set id table; readQualifierSetId reaches it through indices offset by
     * QUALIFIER_SET_ID_OFFSET.
     */
    private UniqueList<QualifierSetId> uniqueQualifierSetIds = null;
    /**
     * Ensemble member table, in file order; record sections select a member by its position here,
     * or -1 for the main member.
     */
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = null;
    /**
     * Shared field table, in file order; readTimeSeriesGroup picks an entry by the leading int of
     * each record.
     */
    private UniqueList<SharedFields> sharedFields = null;
    /**
     * Number of info records read during the last read() call, whether or not they matched an
     * entry.
     */
    private int available = 0;
    /**
     * Incremented once per record whose apply method found no matching entry.
     */
    private int skippedInfos = 0;
    /**
     * Entries that had an in-memory group but received no record from the file.
     */
    private int missingInfos = 0;

    /**
     * The header is read from the raw stream before any decompression, so the gzip data starts
     * right after it. AutoCloseOnFailure closes the given stream if the header check or the gzip
     * setup throws, and markSuccessful hands back the fully wrapped stream for the field.
     */
    public TimeSeriesInfoReader(final UnsyncBufferedInputStream in) throws IOException {
        try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(in)) {
            // This wrapper serves only the header check; the body is read through the separate
            // stream built on the next line.
            readHeader(new FastDataInputStream(in));
            // Only wrap GZIPInputStream, so buffering is after decompression.
            this.in = autoClose.markSuccessful(new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(in))));
        }
    }

    /**
     * Public and static so that the same format check can be run on a stream without creating a
     * reader. The tag must be "TimeSeriesInfo" and the version exactly 4; anything else ends with
     * an IOException naming the bad value.
     */
    public static void readHeader(final FastDataInputStream in) throws IOException {
        final String type = in.readUTF();
        if (!TextUtils.equals(type, "TimeSeriesInfo")) throw new IOException(String.format("Unknown format %s", type));
        final int version = in.readInt();
        if (version != 4) throw new IOException(String.format("Wrong version %d", version));
    }

    /**
     * Entries of the caller's timeSeriesInfos array are reordered and replaced in place, and the
     * same array is wrapped in the result. Only available is reset here; the skipped and missing
     * counters keep adding up on every call.
     */
    public TimeSeriesInfos read(final TimeSeriesInfo[] timeSeriesInfos,
                                final ThresholdWarningLevels thresholdWarningLevels,
                                final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final Runs runs) throws IOException {
        // The four tables must be read in this order: qualifier set ids, shared fields and
        // ensemble members all store string indices, so the string table has to be present first.
        readUniqueStrings();
        readUniqueQualifierSetIds();
        readUniqueSharedFields();
        readUniqueEnsembleMembers();

        // Prepare
        long[] usedTimeSeries = createBitSet(timeSeriesInfos.length, null);
        // One in-memory group per entry, looked up from the entry's set, location and member kind;
        // entries with no matching group end up with index -1 below and are never matched.
        TimeSeriesGroup[] timeSeriesGroups = toTimeSeriesGroups(timeSeriesInfos, runs.getTimeSeriesBlobs().getTimeSeriesGroups());
        // Each entry's module instance descriptor is resolved here, because record matching
        // compares it by identity with the descriptor of the record's section.
        ModuleInstanceDescriptor[] mids = toModuleInstanceDescriptors(timeSeriesInfos, timeSeriesGroups, runs.getTimeSeriesBlobs(), moduleInstanceDescriptors);
        // Sort indices by TimeSeriesGroup.
        int[] indices = toIndices(timeSeriesGroups);
        // The lookups rely on indices being in ascending order, with timeSeriesInfos and mids kept
        // aligned to it. For example, group indices [7, -1, 3, 7] become [-1, 3, 7, 7]. All
        // entries of one group then sit next to each other, and unmatched entries (-1) come first.
        SortUtils.sort(indices, new Object[][]{timeSeriesInfos, mids});

        // The body is a list of sections. Each section holds a module instance persistent id, an
        // ensemble member index and a count, followed by that many info records.
        final int nGroups = in.readInt();
        available = 0;
        for (int g = 0; g < nGroups; g++) {
            final String ID = readString();
            // The descriptor found here is compared by identity with mids in the apply methods; if
            // no descriptor is found for the id, the section's records can only match entries
            // whose descriptor also resolved to nothing.
            final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.getByPersistentId(ID);
            final int memberIndex = in.readInt();
            // -1 is the marker for the main member; any other value is a position in the ensemble
            // member table.
            final EnsembleMember ensembleMember = memberIndex == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(memberIndex);
            final int nInfos = in.readInt();
            for (int i = 0; i < nInfos; i++)
                readInfo(timeSeriesInfos, usedTimeSeries, indices, mids, descriptor, ensembleMember, thresholdWarningLevels, runs);
            // Counts every record read, including those that matched nothing and so were also
            // counted in skippedInfos.
            available += nInfos;
        }

        // An entry counts as missing only if it had a resolved group (index not -1) and no record
        // set its bit; entries without a group are never counted.
        for (int i = 0; i < timeSeriesInfos.length; i++)
            if (indices[i] != -1 && !isBitSet(usedTimeSeries, i))
                missingInfos++;

        return new TimeSeriesInfos(timeSeriesInfos);
    }

    /**
     * Only meaningful after read() has finished.
     */
    public int getAvailable() {return this.available;}

    public int getSkippedCount() {return skippedInfos;}

    public int getMissingCount() {return missingInfos;}

    /**
     * A single filter object is refilled for each entry to avoid allocations. The third argument
     * is true when the entry's member is not the main member, compared by identity.
     */
    private static TimeSeriesGroup[] toTimeSeriesGroups(TimeSeriesInfo[] timeSeriesInfos, TimeSeriesGroups groups) {
        final TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();
        final TimeSeriesGroup[] usedTimeSeries = TimeSeriesGroup.clasz.newArray(timeSeriesInfos.length);
        for (int i = 0; i < usedTimeSeries.length; i++) {
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos[i];
            filter.apply(timeSeriesInfo.getTimeSeriesSet(), timeSeriesInfo.getLocation(), timeSeriesInfo.getEnsembleMember() != EnsembleMember.MAIN, false);
            usedTimeSeries[i] = groups.get(filter);
        }
        return usedTimeSeries;
    }

    /**
     * If the set has exactly one module instance descriptor, that descriptor is used directly;
     * otherwise the blob registry picks one from the group, the set's descriptors, the member and
     * the series type. Entries without a group keep a null descriptor.
     */
    private static ModuleInstanceDescriptor[] toModuleInstanceDescriptors(final TimeSeriesInfo[] timeSeriesInfos, final TimeSeriesGroup[] timeSeriesGroups, final TimeSeriesBlobs timeSeriesBlobs,
                                                                          final RegionModuleInstanceDescriptors moduleInstanceDescriptors) {
        final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[timeSeriesInfos.length];
        for (int i = 0; i < descriptors.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (timeSeriesGroup == null) continue;
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos[i];
            ModuleInstanceDescriptors timeSeriesSetDescriptors = timeSeriesInfo.getTimeSeriesSet().getModuleInstanceDescriptors();
            descriptors[i] = timeSeriesSetDescriptors.size() == 1 ? timeSeriesSetDescriptors.get(0)
                    : (ModuleInstanceDescriptor) timeSeriesBlobs.getModuleInstanceModuleInstanceDescriptors(timeSeriesGroup, timeSeriesSetDescriptors,
                    timeSeriesInfo.getEnsembleMember(), timeSeriesGroup.getTimeSeriesType(), moduleInstanceDescriptors, true);
        }
        return descriptors;
    }

    /**
     * Entries without a group get -1, which sorts before every real group index and which
     * getFirstPos never searches for, so such entries are never matched.
     */
    private static int[] toIndices(final TimeSeriesGroup[] timeSeriesGroups) {
        final int[] idx = new int[timeSeriesGroups.length];
        for (int i = 0; i < idx.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            idx[i] = timeSeriesGroup == null ? -1 : timeSeriesGroup.getIndex();
        }
        return idx;
    }

    /**
     * Read single info from the file and apply it to all the used timeSeriesInfos.
     */
    private void readInfo(final TimeSeriesInfo[] timeSeriesInfos,
                          final long[] usedTimeSeries,
                          final int[] indices,
                          final ModuleInstanceDescriptor[] mids,
                          final ModuleInstanceDescriptor descriptor,
                          final EnsembleMember ensembleMember,
                          final ThresholdWarningLevels thresholdWarningLevels,
                          final Runs runs) throws IOException {
        // Read tsGroup first to find the position of the matching infos.
        final TimeSeriesGroup tsGroup = readTimeSeriesGroup(runs.getTimeSeriesBlobs().getTimeSeriesGroups());
        // A group that is not known in memory gets -1, so nothing matches it. Its remaining fields
        // are still read below to keep the stream aligned for the next record.
        final int groupIndex = tsGroup.isResolved() ? tsGroup.getIndex() : -1;
        // Computed before the rest of the record is read, but used only by the apply methods;
        // Integer.MAX_VALUE means no entry can match.
        final int firstPos = getFirstPos(indices, groupIndex);

        // Read remaining info
        final long viewPeriodStartInSeconds = in.readLong();
        // The view period pair must equal an entry's relative view period for the record to apply
        // to it.
        final long viewPeriodEndInSeconds = in.readLong();

        // Fields common to every series type, in fixed file order. They are read even when no
        // entry matches, since skipping them would misalign every later record.
        final int rank1 = in.readInt();
        final float level = in.readFloat();
        final long timeToLevel = in.readLong();
        final float change = in.readFloat();
        final long timeToChangeRate = in.readLong();
        // An unknown warning level id maps to NONE rather than failing.
        final ThresholdWarningLevel levelWarningLevel = defaultIfNull(thresholdWarningLevels.getThresholdWarningLevel(in.readInt()), ThresholdWarningLevel.NONE);
        final float levelExtreme = in.readFloat();
        final long timeToExtremeLevel = in.readLong();
        final float changeExtreme = in.readFloat();
        final long timeToExtremeChangeRate = in.readLong();

        // External historical records end here: they carry neither a module run reference nor the
        // extra forecast fields.
        if (tsGroup.getTimeSeriesType() == EXTERNAL_HISTORICAL)
            applyExternalHistoricalInfo(timeSeriesInfos, usedTimeSeries, indices, mids, groupIndex, firstPos, descriptor, ensembleMember
                    , viewPeriodStartInSeconds, viewPeriodEndInSeconds
                    , rank1, level, timeToLevel, change, timeToChangeRate, levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate);
        else {
            // Read for every type other than external historical, even when no entry matches,
            // because the run reference bytes are present in the file whenever the group requires
            // a module run.
            final ModuleRunDescriptor moduleRunDescriptor = readModuleRunDescriptor(runs, tsGroup, descriptor, ensembleMember);
            // Simulated historical records stop after the module run reference; every other type
            // continues with the extra fields below.
            if (tsGroup.getTimeSeriesType() == SIMULATED_HISTORICAL)
                applySimulatedHistoricalInfo(timeSeriesInfos, usedTimeSeries, indices, mids, groupIndex, firstPos, descriptor, ensembleMember
                        , viewPeriodStartInSeconds, viewPeriodEndInSeconds
                        , rank1, level, timeToLevel, change, timeToChangeRate, levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate
                        , moduleRunDescriptor);
            else {
                // Extra set of level, change and warning fields present only for the remaining
                // types; the same unknown-id-to-NONE rule applies as for the first warning level.
                final ThresholdWarningLevel plLevelWarningLevel = defaultIfNull(thresholdWarningLevels.getThresholdWarningLevel(in.readInt()), ThresholdWarningLevel.NONE);
                final float plLevel = in.readFloat();
                final long plTimeToLevel = in.readLong();
                final float plChange = in.readFloat();
                final long plTimeToChangeRate = in.readLong();
                // ExternalForecasts also have a forecastTime in the info file
                final long extForecastTime = tsGroup.getTimeSeriesType().hasExternalForecastTime() ? in.readLong() : Long.MIN_VALUE;
                // This branch is taken for any type that is neither external historical nor
                // simulated historical.
                applyShortInfo(timeSeriesInfos, usedTimeSeries, indices, mids, groupIndex, firstPos, descriptor, ensembleMember
                        , viewPeriodStartInSeconds, viewPeriodEndInSeconds
                        , rank1, level, timeToLevel, change, timeToChangeRate, levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate
                        , moduleRunDescriptor
                        , plLevelWarningLevel, plLevel, plTimeToLevel, plChange, plTimeToChangeRate
                        , extForecastTime);
            }
        }
    }

    /** Get first position in the indices array for the given groupIndex. */
    private static int getFirstPos(final int[] indices, final int groupIndex) {
        // Integer.MAX_VALUE makes each apply loop start past the array end, so it runs zero times.
        if (groupIndex == -1) return Integer.MAX_VALUE;
        // binarySearch can land on any of several equal values. For example, in [-1, 3, 7, 7, 7] a
        // search for 7 may return 3; the walk-back then moves to 2, the first 7.
        int idx = Arrays.binarySearch(indices, groupIndex);
        if (idx < 0) return Integer.MAX_VALUE;
        while (idx > 0 && indices[idx - 1] == groupIndex) idx--;
        // The caller scans forward from here while indices still equal groupIndex, covering the
        // whole run of entries for that group.
        return idx;
    }

    /**
     * Apply read info to all time series for given TimeSeriesGroup.
     */
    private void applyShortInfo(final TimeSeriesInfo[] timeSeriesInfos,
                                final long[] usedTimeSeries,
                                final int[] indices,
                                final ModuleInstanceDescriptor[] mids,
                                final int groupIndex,
                                final int firstPos,
                                final ModuleInstanceDescriptor descriptor,
                                final EnsembleMember ensembleMember,
                                final long viewPeriodStartInSeconds,
                                final long viewPeriodEndInSeconds,
                                final int rank1,
                                final float level,
                                final long timeToLevel,
                                final float change,
                                final long timeToChangeRate,
                                final ThresholdWarningLevel levelWarningLevel,
                                final float levelExtreme,
                                final long timeToExtremeLevel,
                                final float changeExtreme,
                                final long timeToExtremeChangeRate,
                                final ModuleRunDescriptor moduleRunDescriptor
            , final ThresholdWarningLevel plLevelWarningLevel, final float plLevel,
                                final long plTimeToLevel, final float plChange, final long plTimeToChangeRate,
                                final long extForecastTime) {
        // Every entry in the group's run that passes all three checks is replaced, so one record
        // can update several entries. The record counts as skipped only if none of them matched.
        boolean applied = false;
        for (int i = firstPos; i < timeSeriesInfos.length && indices[i] == groupIndex; i++) {
            // Identity comparison, so the entry's resolved descriptor must be the very object
            // found for the record's section.
            if (mids[i] != descriptor) continue;
            final TimeSeriesInfo tsi = timeSeriesInfos[i];
            if (!tsi.getTimeSeriesSet().getRelativeViewPeriod().equals(viewPeriodStartInSeconds, viewPeriodEndInSeconds)) continue;
            if (!tsi.getEnsembleMember().equals(ensembleMember)) continue;

            // The new info keeps the set, locations, member and filter result of the old entry and
            // adds the values read from the file.
            timeSeriesInfos[i] = new ShortTimeSeriesInfo(tsi.getTimeSeriesSet(), tsi.getLocation(),tsi.getOriginalLocation(), tsi.getEnsembleMember(), tsi.getFilterModuleInstanceSetResult(),
                    rank1, level, timeToLevel, change, timeToChangeRate,
                    levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate,
                    plLevelWarningLevel, plLevel, plTimeToLevel, plChange, plTimeToChangeRate, extForecastTime,
                    moduleRunDescriptor, true);
            // Marks the entry as supplied so the missing count at the end of read() leaves it out.
            setBit(usedTimeSeries, i);
            applied = true;
        }
        if (!applied) skippedInfos++;
    }

    /**
     * Uses the same matching rules as applyShortInfo, but replaces each matching entry with a bare
     * TimeSeriesInfo that keeps only the set and both locations.
     */
    private void applyUnavailableInfo(final TimeSeriesInfo[] timeSeriesInfos,
                                      final long[] usedTimeSeries,
                                      final int[] indices,
                                      final ModuleInstanceDescriptor[] mids,
                                      final int groupIndex,
                                      final int firstPos,
                                      final ModuleInstanceDescriptor descriptor,
                                      final EnsembleMember ensembleMember,
                                      final long viewPeriodStartInSeconds,
                                      final long viewPeriodEndInSeconds) {
        boolean applied = false;
        for (int i = firstPos; i < timeSeriesInfos.length && indices[i] == groupIndex; i++) {
            if (mids[i] != descriptor) continue;
            final TimeSeriesInfo tsi = timeSeriesInfos[i];
            if (!tsi.getTimeSeriesSet().getRelativeViewPeriod().equals(viewPeriodStartInSeconds, viewPeriodEndInSeconds)) continue;
            if (!tsi.getEnsembleMember().equals(ensembleMember)) continue;
            timeSeriesInfos[i] = new TimeSeriesInfo(tsi.getTimeSeriesSet(), tsi.getLocation(), tsi.getOriginalLocation());
            setBit(usedTimeSeries, i);
            applied = true;
        }
        if (!applied) skippedInfos++;
    }

    /**
     * Uses the same matching rules, but replaces each match with a CompletelyMissingTimeSeriesInfo
     * that keeps only the set and both locations.
     */
    private void applyCompletelyMissingInfo(final TimeSeriesInfo[] timeSeriesInfos,
                                            final long[] usedTimeSeries,
                                            final int[] indices,
                                            final ModuleInstanceDescriptor[] mids,
                                            final int groupIndex,
                                            final int firstPos,
                                            final ModuleInstanceDescriptor descriptor,
                                            final EnsembleMember ensembleMember,
                                            final long viewPeriodStartInSeconds,
                                            final long viewPeriodEndInSeconds) {
        boolean applied = false;
        for (int i = firstPos; i < timeSeriesInfos.length && indices[i] == groupIndex; i++) {
            if (mids[i] != descriptor) continue;
            final TimeSeriesInfo tsi = timeSeriesInfos[i];
            if (!tsi.getTimeSeriesSet().getRelativeViewPeriod().equals(viewPeriodStartInSeconds, viewPeriodEndInSeconds)) continue;
            if (!tsi.getEnsembleMember().equals(ensembleMember)) continue;
            timeSeriesInfos[i] = new CompletelyMissingTimeSeriesInfo(tsi.getTimeSeriesSet(), tsi.getLocation(), tsi.getOriginalLocation());
            setBit(usedTimeSeries, i);
            applied = true;
        }
        if (!applied) skippedInfos++;
    }

    /**
     * Uses the same matching rules as applyShortInfo, building an ExternalHistoricTimeSeriesInfo
     * from the shared fields only, without a module run descriptor.
     */
    private void applyExternalHistoricalInfo(final TimeSeriesInfo[] timeSeriesInfos,
                                             final long[] usedTimeSeries,
                                             final int[] indices,
                                             final ModuleInstanceDescriptor[] mids,
                                             final int groupIndex,
                                             final int firstPos,
                                             final ModuleInstanceDescriptor descriptor,
                                             final EnsembleMember ensembleMember,
                                             final long viewPeriodStartInSeconds,
                                             final long viewPeriodEndInSeconds,
                                             final int rank1,
                                             final float level,
                                             final long timeToLevel,
                                             final float change,
                                             final long timeToChangeRate,
                                             final ThresholdWarningLevel levelWarningLevel,
                                             final float levelExtreme,
                                             final long timeToExtremeLevel,
                                             final float changeExtreme,
                                             final long timeToExtremeChangeRate) {
        boolean applied = false;
        for (int i = firstPos; i < timeSeriesInfos.length && indices[i] == groupIndex; i++) {
            if (mids[i] != descriptor) continue;
            final TimeSeriesInfo tsi = timeSeriesInfos[i];
            if (!tsi.getTimeSeriesSet().getRelativeViewPeriod().equals(viewPeriodStartInSeconds, viewPeriodEndInSeconds)) continue;
            if (!tsi.getEnsembleMember().equals(ensembleMember)) continue;
            timeSeriesInfos[i] = new ExternalHistoricTimeSeriesInfo(tsi.getTimeSeriesSet(), tsi.getLocation(),tsi.getOriginalLocation(), tsi.getEnsembleMember(), tsi.getFilterModuleInstanceSetResult(),
                    rank1, level, timeToLevel, change, timeToChangeRate,
                    levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate);
            setBit(usedTimeSeries, i);
            applied = true;
        }
        if (!applied) skippedInfos++;
    }

    /**
     * Uses the same matching rules, building a SimulatedHistoricTimeSeriesInfo from the shared
     * fields plus the module run descriptor.
     */
    private void applySimulatedHistoricalInfo(final TimeSeriesInfo[] timeSeriesInfos,
                                              final long[] usedTimeSeries,
                                              final int[] indices,
                                              final ModuleInstanceDescriptor[] mids,
                                              final int groupIndex,
                                              final int firstPos,
                                              final ModuleInstanceDescriptor descriptor,
                                              final EnsembleMember ensembleMember,
                                              final long viewPeriodStartInSeconds,
                                              final long viewPeriodEndInSeconds,
                                              final int rank1,
                                              final float level,
                                              final long timeToLevel,
                                              final float change,
                                              final long timeToChangeRate,
                                              final ThresholdWarningLevel levelWarningLevel,
                                              final float levelExtreme,
                                              final long timeToExtremeLevel,
                                              final float changeExtreme,
                                              final long timeToExtremeChangeRate,
                                              final ModuleRunDescriptor moduleRunDescriptor) {
        boolean applied = false;
        for (int i = firstPos; i < timeSeriesInfos.length && indices[i] == groupIndex; i++) {
            if (mids[i] != descriptor) continue;
            final TimeSeriesInfo tsi = timeSeriesInfos[i];
            if (!tsi.getTimeSeriesSet().getRelativeViewPeriod().equals(viewPeriodStartInSeconds, viewPeriodEndInSeconds)) continue;
            if (!tsi.getEnsembleMember().equals(ensembleMember)) continue;
            timeSeriesInfos[i] = new SimulatedHistoricTimeSeriesInfo(tsi.getTimeSeriesSet(), tsi.getLocation(),tsi.getOriginalLocation(), tsi.getEnsembleMember(), tsi.getFilterModuleInstanceSetResult(),
                    rank1, level, timeToLevel, change, timeToChangeRate,
                    levelWarningLevel, levelExtreme, timeToExtremeLevel, changeExtreme, timeToExtremeChangeRate,
                    moduleRunDescriptor, true);
            setBit(usedTimeSeries, i);
            applied = true;
        }
        if (!applied) skippedInfos++;
    }

    /**
     * Resolves the run that produced the record through a chain of lookups: task id to system
     * activity, to task run, to module run. Any failed step yields ModuleRunDescriptor.NONE
     * instead of an error. The bytes consumed depend on the group and the task id, so the early
     * exits must match how the file was written.
     */
    private ModuleRunDescriptor readModuleRunDescriptor(
            final Runs runs, final TimeSeriesGroup tsGroup, final ModuleInstanceDescriptor descriptor,
            final EnsembleMember ensembleMember) throws IOException {
        ModuleRunDescriptor moduleRunDescriptor;
        // Groups that need no module run have no run reference stored at all, so nothing is read.
        if (!tsGroup.isModuleRunRequired())
            moduleRunDescriptor = ModuleRunDescriptor.NONE;
        else {
            final String taskId = readString();
            // A task id index of -1 means no run was stored, and the two run ints are absent too.
            if (taskId == null)
                moduleRunDescriptor = ModuleRunDescriptor.NONE;
            else {
                final int workflowRunId = in.readInt();
                final int taskRunId = in.readInt();
                SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(taskId, workflowRunId, taskRunId);
                // A workflow run id of -1 gets a second lookup by task id alone.
                if (systemActivityDescriptor == null && workflowRunId == -1)
                    systemActivityDescriptor = runs.getSystemActivityDescriptors().get(taskId);
                if (systemActivityDescriptor == null)
                    moduleRunDescriptor = ModuleRunDescriptor.NONE;
                else {
                    final TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(systemActivityDescriptor);
                    if (taskRunDescriptor == null)
                        moduleRunDescriptor = ModuleRunDescriptor.NONE;
                    else {
                        // The module run is looked up within the task run for this section's
                        // descriptor and member.
                        moduleRunDescriptor = runs.getModuleRunDescriptors().get(taskRunDescriptor, descriptor, ensembleMember.asList());
                        if (moduleRunDescriptor == null)
                            moduleRunDescriptor = ModuleRunDescriptor.NONE;
                    }
                }
            }
        }
        return moduleRunDescriptor;
    }

    private void readUniqueStrings() throws IOException {
        // The count comes first, then that many UTF strings, each interned. The assert requires
        // that no non-empty string is in packed id form.
        final String[] strings = fill(Clasz.strings.newArray(in.readInt()), () -> intern(in.readUTF()));
        assert !anyMatch(strings, s -> !s.isEmpty() && IdsCompressUtils.isPacked(s));
        // Any IllegalArgumentException from building the list is turned into an IOException, so a
        // bad table reports as a cache read failure.
        try {
            uniqueStrings = Clasz.strings.newUniqueList(strings);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void readUniqueQualifierSetIds() throws IOException {
        try {
            // Each qualifier set id is stored as a count followed by string indices.
            uniqueQualifierSetIds = QualifierSetId.clasz.newUniqueList(fill(
                    QualifierSetId.clasz.newArray(in.readInt()),
                    () -> new QualifierSetId(readStrings(in))));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads a count followed by that many string indices; -1 entries become null elements.
     */
    private String[] readStrings(final FastDataInputStream in) throws IOException {
        return fill(Clasz.strings.newArray(in.readInt()), this::readString);
    }

    private String readString() throws IOException {return getString(in.readInt());}

    /**
     * -1 always decodes to null. An index whose lookup gives null is treated as file damage and
     * raises an IOException.
     */
    private String getString(final int index) throws IOException {
        if (index == -1) return null;
        final String string = uniqueStrings.get(index);
        if (string != null) return string;
        throw new IOException(String.format("cache damaged, could not find string with index %d", index));
    }

    /**
     * The list is created with the expected count, and members are added in file order, so their
     * positions match the member indices used in section headers.
     */
    private void readUniqueEnsembleMembers() throws IOException {
        final int count = in.readInt();
        uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList(count);
        for (int i = 0; i < count; i++) readUniqueEnsembleMember();
    }

    private void readUniqueEnsembleMember() throws IOException {
        final String id = readString();
        final String name = readString();
        // Each member is built from two string indices, id then name, with the third constructor
        // argument set to true.
        uniqueEnsembleMembers.add(new EnsembleMember(id, name, true));
    }

    /**
     * Entries are added in file order, so list positions match the shared field indices stored in
     * each record.
     */
    private void readUniqueSharedFields() throws IOException {
        final int count = in.readInt();
        sharedFields = TimeSeriesGroup.SharedFields.clasz.newUniqueList();
        for (int i = 0; i < count; i++) readSharedFieldsInstance(in);
    }

    /**
     * Layout: a count of primary qualifier part indices, the parts, then parameter, location set
     * and module instance string indices, two int ids for series type and value type, and a
     * boolean.
     */
    private void readSharedFieldsInstance(final FastDataInputStream in) throws IOException {
        final int pqpCount = in.readInt();
        final String[] primaryQualifierParts = Clasz.strings.newArray(pqpCount);
        for (int i = 0; i < pqpCount; i++) primaryQualifierParts[i] = readString();
        final String parameterId = readString();
        final String locationSetId = readString();
        final String moduleInstanceId = readString();
        // Unknown series type or value type ids stop the read with an IOException, since every
        // later record depends on these.
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(in.readInt());
        if (timeSeriesType == null) throw new IOException("timeSeriesType == null, file damaged");
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(in.readInt());
        if (valueType == null) throw new IOException("valueType == null, file damaged");
        final boolean timeSeriesSetsCanBeEnsembleMember = in.readBoolean();
        final SharedFields sharedFields = new SharedFields(primaryQualifierParts, parameterId, locationSetId, moduleInstanceId, timeSeriesType, valueType, timeSeriesSetsCanBeEnsembleMember,
                false);
        this.sharedFields.add(sharedFields);
    }

    /**
     * Builds a group from the file's fields, then returns the equal in-memory group if there is
     * one. Otherwise the unresolved file group is returned, which readInfo treats as having no
     * index.
     */
    private TimeSeriesGroup readTimeSeriesGroup(final TimeSeriesGroups timeSeriesGroups) throws IOException {
        final int sharedFieldIndex = in.readInt();
        final SharedFields sharedFields = this.sharedFields.get(sharedFieldIndex);
        final String parameterId = readString();
        final CharSequence qualifier = readQualifierSetId();
        final String locationId = readString();
        // A null location, index -1, is treated as damage because a group cannot be built without
        // one.
        if (locationId == null) throw new IOException("Location id is missing, cache damaged");
        final TimeSeriesGroup fileGroup = createUnresolved(sharedFields, parameterId, qualifier, locationId);
        final TimeSeriesGroup memoryGroup = timeSeriesGroups.get(fileGroup);
        return defaultIfNull(memoryGroup, fileGroup);
    }

    /**
     * Splits the int range stored for a qualifier: values at or above this offset point into the
     * qualifier set id table, values below it into the string table.
     */
    private static final int QUALIFIER_SET_ID_OFFSET = Integer.MAX_VALUE / 2;

    private CharSequence readQualifierSetId() throws IOException {
        final int index = in.readInt();
        // For example, 1073741825 (offset 1073741823 plus 2) selects qualifier set id 2, 5 selects
        // string 5, and -1 gives null through getString.
        return index >= QUALIFIER_SET_ID_OFFSET
                ? uniqueQualifierSetIds.get(index - QUALIFIER_SET_ID_OFFSET)
                : getString(index);
    }

    /**
     * Closing the outer stream also closes the decompressor and the stream passed to the
     * constructor beneath it.
     */
    @Override
    public void close() throws Exception { in.close();}

}
