/*
 * Restores cached per-series summary values from a versioned, gzip-compressed binary file and
 * attaches them to TimeSeriesInfo entries supplied by the caller. The constructor checks an
 * uncompressed header, then switches to a decompressing stream and loads lookup tables: strings,
 * qualifier set ids, shared group fields and ensemble members. Later records point into these
 * tables by integer index. read() matches each record to infos by time series group, module
 * instance descriptor, relative view period and ensemble member, and replaces each match with a
 * richer info subclass. The stream is strictly sequential, so every field of every record is
 * consumed in file order, whether or not the record matches.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nullable;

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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Holds one stream across the constructor and read(). The constructor must finish loading the
 * lookup tables before read() parses any record, because records refer to those tables by
 * position. Counters for read, unmatched and unfilled entries are exposed through getters after
 * read().
 */
public final class TimeSeriesInfoReader implements AutoCloseable {

    /**
     * Splits the integer qualifier field into two ranges. Values at or above this offset index
     * uniqueQualifierSetIds after the offset is subtracted. Lower values are string indices into
     * uniqueStrings, or -1 for none.
     */
    private static final int QUALIFIER_SET_ID_OFFSET = 1073741823;

    /**
     * The decompressing stream wrapped around the caller's stream after the header. All reads
     * after the constructor's header check go through it, and close() closes it.
     */
    private final FastBufferedInputStream in;

    /**
     * String table read first in the constructor. Every later string field is an int index into
     * this list, with -1 meaning null, so the list order must match the order in the file.
     */
    private final UniqueList<String> uniqueStrings;
    private final UniqueList<QualifierSetId> uniqueQualifierSetIds;
    private final UniqueList<EnsembleMember> uniqueEnsembleMembers;
    /**
     * Indexed by the leading int of each record in readTimeSeriesGroup, so entries must be added
     * in file order.
     */
    private final UniqueList<SharedFields> sharedFields;

    /**
     * Sum of the record counts of all groups in the last read() call; it is reset at the start of
     * each call.
     */
    private int available = 0;
    /**
     * Incremented once per file record whose values fit no info, not once per info.
     */
    private int skippedInfos = 0;
    /**
     * Counts infos that map to a known time series group but that no file record filled.
     */
    private int missingInfos = 0;

    /**
     * If any step throws, AutoCloseOnFailure closes the caller's stream. After markSuccessful the
     * wrapping stream is handed over instead, so ownership of the stream moves to this reader.
     * IllegalArgumentException raised while decoding is rethrown as IOException so callers handle
     * a single failure type.
     */
    public TimeSeriesInfoReader(final FastBufferedInputStream in) throws IOException {
        try {
            try (final AutoCloseOnFailure addSuppressed = new AutoCloseOnFailure(in)) {
                readHeader(in);

                // The header is read from the raw stream; only the bytes after it are
                // gzip-compressed, so this wrapper must be created after readHeader.
                this.in = FastBufferedInputStream.create(new SafeGZipInputStream(in), in.getVirtualFileName());

                //read unique strings
                final String[] uniqueStrings = Clasz.strings.newArray(this.in.readInt());
                // Strings are interned while read, so equal ids from the file share one instance.
                ObjectArrayUtils.fill(uniqueStrings, () -> TextUtils.intern(this.in.readUTF()));
                // Checks, only with assertions enabled, that no non-empty table string is in
                // packed id form.
                assert !ObjectArrayUtils.anyMatch(uniqueStrings, it -> !it.isEmpty() && IdsCompressUtils.isPacked(it));
                this.uniqueStrings = Clasz.strings.newUniqueList(uniqueStrings);

                //read unique qualifier set ids
                this.uniqueQualifierSetIds = QualifierSetId.clasz.newUniqueList(ObjectArrayUtils.fill(QualifierSetId.clasz.newArray(this.in.readInt()),
                        () -> new QualifierSetId(readStrings(this.in))));

                //read unique shared fields
                int count = this.in.readInt();
                // Sized in advance; readSharedFieldsInstance appends each entry, so entry i is the
                // i-th instance in the file.
                this.sharedFields = SharedFields.clasz.newUniqueList(count);
                for(int i=0; i<count; i++)
                    readSharedFieldsInstance(this.in);

                //read unique ensemble members
                count = this.in.readInt();
                this.uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList(count);
                for(int i=0; i<count; i++)
                    readUniqueEnsembleMember();
                // From here on the reader owns this.in, and failures in later calls no longer
                // close it automatically.
                addSuppressed.markSuccessful(this.in);
            }
        } catch (IllegalArgumentException e) {
            // For example, a value rejected by a parse helper during table loading reaches the
            // caller as an IOException with the original exception as its cause.
            throw new IOException(e);
        }
    }

    /**
     * Reads the uncompressed preamble: a UTF marker string followed by an int version. Any other
     * marker or any version other than 4 raises an IOException before decompression starts.
     */
    private static void readHeader(FastBufferedInputStream in) throws IOException {
        final String string = in.readUTF();
        ExceptionUtils.ioExceptionWhen(!TextUtils.equals(string, "TimeSeriesInfo"), "Unknown format %s", string);
        final int version = in.readInt();
        final int expectedVersion = 4;
        ExceptionUtils.ioExceptionWhen(version != expectedVersion, "Wrong TimeSeriesInfo version, expected %d, was version %d. Please update the FSS and the AI -> SystemControl -> Reindex button should resolve this", expectedVersion, version);
    }

    /**
     * Fills infos in place. Each info whose group, module instance descriptor, view period and
     * ensemble member match a file record is replaced by a subclass carrying the cached values.
     * The array is first reordered by group index, so the returned TimeSeriesInfos wraps infos in
     * that sorted order, not the caller's order. The file is read as groups keyed by module
     * instance persistent id and ensemble member, each holding a count of records.
     */
    public TimeSeriesInfos read(final TimeSeriesInfo[] infos,
                                final ThresholdWarningLevels thresholdWarningLevels,
                                final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                final Runs runs) throws IOException {
        // One bit per info, set when a record fills it; used afterwards to count missingInfos.
        final long[] indicesHandled = BinaryUtils.createBitSet(infos.length, null);

        // The three arrays built here are parallel to infos. The group and descriptor are null,
        // and the index is -1, for infos with no matching registered group.
        final TimeSeriesGroup[] serieses = toTimeSeriesGroups(infos, runs.getTimeSeriesBlobs().getTimeSeriesGroups());
        final ModuleInstanceDescriptor[] moduleInstanceDescriptors = toModuleInstanceDescriptors(infos, serieses, runs.getTimeSeriesBlobs(), regionModuleInstanceDescriptors);
        final int[] timeSeriesGroupIndices = toIndices(serieses);

        // Sorts the group indices ascending and reorders infos and descriptors the same way.
        // getFirstPos depends on this to binary-search for the contiguous run of infos sharing one
        // group. Entries with index -1 sort to the front.
        SortUtils.sort(timeSeriesGroupIndices, new Object[][]{infos, moduleInstanceDescriptors});

        this.available = 0;
        final int infoGroups = in.readInt();
        for(int i=0; i<infoGroups; i++) {
            // A -1 string index yields a null key here; the key is passed to getByPersistentId as
            // is.
            final String key = readString();
            final ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstanceDescriptors.getByPersistentId(key);
            final int memberIndex = in.readInt(); //is -1 in main members.
            final EnsembleMember ensembleMember = memberIndex == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(memberIndex);

            final int count = in.readInt();
            //read all infos
            for(int j=0; j<count; j++)
                readInfo(infos,
                        indicesHandled,
                        timeSeriesGroupIndices,
                        moduleInstanceDescriptors,
                        moduleInstanceDescriptor,
                        ensembleMember,
                        thresholdWarningLevels,
                        runs);
            // Counts every record read, matched or not.
            available += count;
        }

        // An info counts as missing only when it has a registered group (index not -1) but no
        // record set its bit. Infos without a group are not counted in any counter.
        for(int i=0; i<infos.length; i++) {
            final int timeSeriesGroupIndex = timeSeriesGroupIndices[i];
            if (timeSeriesGroupIndex != -1 && !BinaryUtils.isBitSet(indicesHandled, i))
                missingInfos++;
        }
        return new TimeSeriesInfos(infos);
    }

    public int getAvailable() {
        return available;
    }

    public int getSkippedCount() {
        return skippedInfos;
    }

    public int getMissingCount() {
        return missingInfos;
    }

    /**
     * Finds, for each info, the registered time series group matching its set, location and
     * main-versus-member flag. One filter object is refilled per info instead of being allocated
     * each time. Entries stay null when the group lookup finds nothing.
     */
    private static TimeSeriesGroup[] toTimeSeriesGroups(TimeSeriesInfo[] infos, TimeSeriesGroups groups) {
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();

        final TimeSeriesGroup[] timeSeriesGroups = TimeSeriesGroup.clasz.newArray(infos.length);
        for(int i=0; i<timeSeriesGroups.length; i++) {
            final TimeSeriesInfo info = infos[i];
            filter.apply(info.getTimeSeriesSet(),
                    info.getLocation(),
                    info.getEnsembleMember() != EnsembleMember.MAIN,
                    false);
            timeSeriesGroups[i] = groups.get(filter);
        }
        return timeSeriesGroups;
    }

    /**
     * Returns null for infos without a group. With exactly one descriptor in the set, that
     * descriptor is used directly; otherwise the blobs choose it for the info's group, ensemble
     * member and series type.
     */
    private static  ModuleInstanceDescriptor[] toModuleInstanceDescriptors(TimeSeriesInfo[] infos, TimeSeriesGroup[] serieses, TimeSeriesBlobs blobs, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        final ModuleInstanceDescriptor[] moduleInstanceDescriptors = new ModuleInstanceDescriptor[infos.length];
        for(int i=0; i<moduleInstanceDescriptors.length; i++) {
            final TimeSeriesGroup series = serieses[i];
            if (series == null)
                continue;
            final TimeSeriesInfo info = infos[i];
            final ModuleInstanceDescriptors descriptors = info.getTimeSeriesSet().getModuleInstanceDescriptors();
            // These descriptors are later compared to file records by reference (==), so the same
            // descriptor instances must be used here and in regionModuleInstanceDescriptors.
            moduleInstanceDescriptors[i] = descriptors.size() == 1 ?
                    descriptors.get(0) :
                    blobs.getModuleInstanceModuleInstanceDescriptors(series, descriptors, info.getEnsembleMember(), series.getTimeSeriesType(), regionModuleInstanceDescriptors, true);
        }
        return moduleInstanceDescriptors;
    }

    /**
     * Maps each group to its index, or to -1 when null, giving the sort key used by read().
     */
    private static int[] toIndices(TimeSeriesGroup[] serieses) {
        final int[] indices = new int[serieses.length];
        for(int i=0; i<indices.length; i++) {
            final TimeSeriesGroup series = serieses[i];
            indices[i] = series == null ? -1 : series.getIndex();
        }
        return indices;
    }

    /**
     * Reads one record in full and hands it to the apply method that matches the group's series
     * type. Common fields come first. Module run fields follow for every type except
     * EXTERNAL_HISTORICAL. Plot-chart fields, and an optional forecast time, come only in the
     * short form. Reading all fields even when nothing matches keeps the stream aligned with the
     * next record.
     */
    private void readInfo(TimeSeriesInfo[] infos,
                          long[] indicesHandled,
                          int[] timeSeriesGroupIndices,
                          ModuleInstanceDescriptor[] moduleInstanceDescriptors,
                          ModuleInstanceDescriptor moduleInstanceDescriptor,
                          EnsembleMember ensembleMember,
                          ThresholdWarningLevels thresholdWarningLevels,
                          Runs runs) throws IOException {

        final TimeSeriesGroup series = readTimeSeriesGroup(runs.getTimeSeriesBlobs().getTimeSeriesGroups());
        // A group not found among the registered groups gets -1, so getFirstPos returns
        // Integer.MAX_VALUE and the record is counted as skipped.
        final int timeSeriesGroupIndex = series.isResolved() ? series.getIndex() : -1;
        // Found once per record and shared by whichever apply method runs.
        final int indexA = getFirstPos(timeSeriesGroupIndices, timeSeriesGroupIndex);

        // The read order from here through externalHighThresholdTime must match the writer field
        // by field; one swapped read misplaces every later value.
        final long startTime = in.readLong();
        final long endTime = in.readLong();
        final int externalDataTableEntryCount = in.readInt();
        final float externalHistoricalDischarge = in.readFloat();
        final long externalHistoricalDischargeTime = in.readLong();
        final float externalHistoricalVariable = in.readFloat();
        final long externalHistoricalVariableTime = in.readLong();

        //unknown warning level id, use NONE instead.
        final ThresholdWarningLevel externalDischargeThresholdWarningLevel = ObjectUtils.defaultIfNull(thresholdWarningLevels.getThresholdWarningLevel(in.readInt()), ThresholdWarningLevel.NONE);
        final float externalLowThreshold = in.readFloat();
        final long externalLowThresholdTime = in.readLong();
        final float externalHighThreshold = in.readFloat();
        final long externalHighThresholdTime = in.readLong();

        // External historical records have no module run fields in the file, so
        // readModuleRunDescriptor is not called on this path.
        if (series.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
            applyExternalHistoricalInfo(infos,
                    indicesHandled,
                    timeSeriesGroupIndices,
                    moduleInstanceDescriptors,
                    timeSeriesGroupIndex,
                    indexA,
                    moduleInstanceDescriptor,
                    ensembleMember,
                    startTime,
                    endTime,
                    externalDataTableEntryCount,
                    externalHistoricalDischarge,
                    externalHistoricalDischargeTime,
                    externalHistoricalVariable,
                    externalHistoricalVariableTime,
                    externalDischargeThresholdWarningLevel,
                    externalLowThreshold,
                    externalLowThresholdTime,
                    externalHighThreshold,
                    externalHighThresholdTime);
        } else {
            // Reads the run fields before branching, because both simulated-historical and short
            // records carry them.
            final ModuleRunDescriptor moduleRunDescriptor = readModuleRunDescriptor(runs, series, moduleInstanceDescriptor, ensembleMember);

            if (series.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL)
                applySimulatedHistoricalInfo(infos, indicesHandled,
                        timeSeriesGroupIndices, moduleInstanceDescriptors, timeSeriesGroupIndex, indexA, moduleInstanceDescriptor, ensembleMember,
                        startTime, endTime,
                        externalDataTableEntryCount,
                        externalHistoricalDischarge,
                        externalHistoricalDischargeTime,
                        externalHistoricalVariable,
                        externalHistoricalVariableTime,
                        externalDischargeThresholdWarningLevel,
                        externalLowThreshold,
                        externalLowThresholdTime,
                        externalHighThreshold,
                        externalHighThresholdTime,
                        moduleRunDescriptor);
            else {
                // Java evaluates arguments left to right, so the in.read calls below consume the
                // warning level, the plot-chart low/high values and times, and then, only for
                // series types with an external forecast time, one extra long. Long.MIN_VALUE
                // stands in when the type has no forecast time and nothing is read.
                applyShortInfo(infos,
                        indicesHandled,
                        timeSeriesGroupIndices,
                        moduleInstanceDescriptors,
                        timeSeriesGroupIndex,
                        indexA,
                        moduleInstanceDescriptor,
                        ensembleMember,
                        startTime,
                        endTime,
                        externalDataTableEntryCount,
                        externalHistoricalDischarge,
                        externalHistoricalDischargeTime,
                        externalHistoricalVariable,
                        externalHistoricalVariableTime,
                        externalDischargeThresholdWarningLevel,
                        externalLowThreshold,
                        externalLowThresholdTime,
                        externalHighThreshold,
                        externalHighThresholdTime,
                        moduleRunDescriptor,
                        ObjectUtils.defaultIfNull(thresholdWarningLevels.getThresholdWarningLevel(in.readInt()), ThresholdWarningLevel.NONE),
                        in.readFloat(),
                        in.readLong(),
                        in.readFloat(),
                        in.readLong(),
                        series.getTimeSeriesType().hasExternalForecastTime() ? in.readLong() : Long.MIN_VALUE);
            }
        }
    }

    /**
     * Returns the first position of timeSeriesGroupIndex in the sorted array, or Integer.MAX_VALUE
     * when absent so callers' loops end at once. binarySearch may land anywhere inside a run of
     * equal values, so it steps back to the start. Example: for [-1, 3, 5, 5, 5, 8] and 5 the
     * search may return 3, and the walk-back returns 2.
     */
    private static int getFirstPos(final int[] infosTimeSeriesGroupIndex, final int timeSeriesGroupIndex) {
        //optimization, it can only contain a info if it contains a timeSeriesGroupIndex
        if (timeSeriesGroupIndex == -1)
            return Integer.MAX_VALUE;
        // Needs the array sorted ascending, which read() ensures before any record is parsed.
        int indexA = Arrays.binarySearch(infosTimeSeriesGroupIndex, timeSeriesGroupIndex);
        if (indexA < 0)
            return Integer.MAX_VALUE;
        while(indexA>0 && infosTimeSeriesGroupIndex[indexA-1] == timeSeriesGroupIndex)
            indexA--;
        return indexA;
    }

    /**
     * Scans the contiguous run of infos with this group index and replaces every info whose
     * descriptor is this same instance and whose view period and ensemble member match with a
     * ShortTimeSeriesInfo. Several infos can match one record, and each is replaced and marked
     * handled. When none match, skippedInfos rises by one.
     */
    private void applyShortInfo(final TimeSeriesInfo[] infos,
                                final long[] indicesInfosHandled,
                                final int[] infosTimeSeriesGroupIndex,
                                final ModuleInstanceDescriptor[] infosModuleInstanceDescriptors,
                                final int timeSeriesGroupIndex,
                                final int indexA,
                                final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                final EnsembleMember ensembleMember,
                                final long startTime,
                                final long endTime,
                                final int externalDataTableEntryCount,
                                final float externalHistoricalDischarge,
                                final long externalHistoricalDischargeTime,
                                final float externalHistoricalVariable,
                                final long externalHistoricalVariableTime,
                                final ThresholdWarningLevel externalDischargeThresholdWarningLevel,
                                final float externalLowThreshold,
                                final long externalLowThresholdTime,
                                final float externalHighThreshold,
                                final long externalHighThresholdTime,
                                final ModuleRunDescriptor moduleRunDescriptor,
                                final ThresholdWarningLevel thresholdWarningLevel,
                                final float plotChartLowThreshold,
                                final long plotChartLowThresholdTime,
                                final float plotChartHighThreshold,
                                final long plotChartHighThresholdTime,
                                final long externalForecastTime) {
        boolean handled = false;
        int i = indexA;
        for(; i<infos.length && infosTimeSeriesGroupIndex[i] == timeSeriesGroupIndex; i++)
            if (infosModuleInstanceDescriptors[i] == moduleInstanceDescriptor) {
                final TimeSeriesInfo info = infos[i];
                // Both checks are needed: one group and descriptor can cover infos with different
                // view periods or members.
                if (info.getTimeSeriesSet().getRelativeViewPeriod().equals(startTime, endTime) &&
                        info.getEnsembleMember().fastEquals(ensembleMember)) {
                    // Keeps the info's own identity fields (set, locations, member, filter result)
                    // and adds the cached values from the record.
                    infos[i] = new ShortTimeSeriesInfo(info.getTimeSeriesSet(),
                            info.getLocation(),
                            info.getOriginalLocation(),
                            info.getEnsembleMember(),
                            info.getFilterModuleInstanceSetResult(),
                            externalDataTableEntryCount,
                            externalHistoricalDischarge,
                            externalHistoricalDischargeTime,
                            externalHistoricalVariable,
                            externalHistoricalVariableTime,
                            externalDischargeThresholdWarningLevel,
                            externalLowThreshold,
                            externalLowThresholdTime,
                            externalHighThreshold,
                            externalHighThresholdTime,
                            thresholdWarningLevel,
                            plotChartLowThreshold,
                            plotChartLowThresholdTime,
                            plotChartHighThreshold,
                            plotChartHighThresholdTime,
                            externalForecastTime,
                            moduleRunDescriptor);
                    BinaryUtils.setBit(indicesInfosHandled, i);
                    handled = true;
                }
            }
        // A record that filled at least one info is not counted as skipped.
        if (handled)
            return;

        this.skippedInfos++;
    }

    /**
     * Same matching as applyShortInfo, but builds an ExternalHistoricTimeSeriesInfo, which carries
     * no module run or plot-chart values because such records do not store them.
     */
    private void applyExternalHistoricalInfo(final TimeSeriesInfo[] infos,
                                             final long[] indicesHandled,
                                             final int[] infosTimeSeriesGroupIndex,
                                             final ModuleInstanceDescriptor[] infosModuleInstanceDescriptors,
                                             final int timeSeriesGroupIndex,
                                             final int indexA,
                                             final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                             final EnsembleMember ensembleMember,
                                             final long startTime,
                                             final long endTime,
                                             final int externalDataTableEntryCount,
                                             final float externalHistoricalDischarge,
                                             final long externalHistoricalDischargeTime,
                                             final float externalHistoricalVariable,
                                             final long externalHistoricalVariableTime,
                                             final ThresholdWarningLevel externalDischargeThresholdWarningLevel,
                                             final float externalLowThreshold,
                                             final long externalLowThresholdTime,
                                             final float externalHighThreshold,
                                             final long externalHighThresholdTime) {
        boolean handled = false;
        int i = indexA;
        for(; i<infos.length && infosTimeSeriesGroupIndex[i] == timeSeriesGroupIndex; i++)
            if (infosModuleInstanceDescriptors[i] == moduleInstanceDescriptor) {
                final TimeSeriesInfo info = infos[i];
                if (info.getTimeSeriesSet().getRelativeViewPeriod().equals(startTime, endTime) &&
                        info.getEnsembleMember().fastEquals(ensembleMember)) {
                    infos[i] = new ExternalHistoricTimeSeriesInfo(info.getTimeSeriesSet(),
                            info.getLocation(),
                            info.getOriginalLocation(),
                            info.getEnsembleMember(),
                            info.getFilterModuleInstanceSetResult(),
                            externalDataTableEntryCount,
                            externalHistoricalDischarge,
                            externalHistoricalDischargeTime,
                            externalHistoricalVariable,
                            externalHistoricalVariableTime,
                            externalDischargeThresholdWarningLevel,
                            externalLowThreshold,
                            externalLowThresholdTime,
                            externalHighThreshold,
                            externalHighThresholdTime);
                    BinaryUtils.setBit(indicesHandled, i);
                    handled = true;
                }
            }
        if (handled)
            return;

        this.skippedInfos++;
    }

    /**
     * Same matching as applyShortInfo, building a SimulatedHistoricTimeSeriesInfo with the module
     * run but without the plot-chart and forecast-time values.
     */
    private void applySimulatedHistoricalInfo(final TimeSeriesInfo[] infos,
                                              final long[] indicesInfosHandled,
                                              final int[] infosTimeSeriesGroupIndex,
                                              final ModuleInstanceDescriptor[] infosModuleInstanceDescriptors,
                                              final int timeSeriesGroupIndex,
                                              final int indexA,
                                              final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                              final EnsembleMember ensembleMember,
                                              final long startTime,
                                              final long endTime,
                                              final int externalDataTableEntryCount,
                                              final float externalHistoricalDischarge,
                                              final long externalHistoricalDischargeTime,
                                              final float externalHistoricalVariable,
                                              final long externalHistoricalVariableTime,
                                              final ThresholdWarningLevel externalDischargeThresholdWarningLevel,
                                              final float externalLowThreshold,
                                              final long externalLowThresholdTime,
                                              final float externalHighThreshold,
                                              final long externalHighThresholdTime,
                                              final ModuleRunDescriptor moduleRunDescriptor) {
        boolean handled = false;
        int i = indexA;
        for(; i<infos.length && infosTimeSeriesGroupIndex[i] == timeSeriesGroupIndex; i++)
            if (infosModuleInstanceDescriptors[i] == moduleInstanceDescriptor) {
                final TimeSeriesInfo info = infos[i];
                if (info.getTimeSeriesSet().getRelativeViewPeriod().equals(startTime, endTime) &&
                        info.getEnsembleMember().fastEquals(ensembleMember)) {
                    infos[i] = new SimulatedHistoricTimeSeriesInfo(info.getTimeSeriesSet(),
                            info.getLocation(),
                            info.getOriginalLocation(),
                            info.getEnsembleMember(),
                            info.getFilterModuleInstanceSetResult(),
                            externalDataTableEntryCount,
                            externalHistoricalDischarge,
                            externalHistoricalDischargeTime,
                            externalHistoricalVariable,
                            externalHistoricalVariableTime,
                            externalDischargeThresholdWarningLevel,
                            externalLowThreshold,
                            externalLowThresholdTime,
                            externalHighThreshold,
                            externalHighThresholdTime,
                            moduleRunDescriptor);
                    BinaryUtils.setBit(indicesInfosHandled, i);
                    handled = true;
                }
            }
        if (handled)
            return;

        this.skippedInfos++;
    }

    /**
     * Resolves the run that produced the series through a chain of lookups: system activity, then
     * task run, then module run. Any missing step yields ModuleRunDescriptor.NONE rather than
     * null. How many fields are read depends on the record: none when the group needs no module
     * run, one string index when that index is -1, and otherwise the string plus two int
     * sequences.
     */
    private ModuleRunDescriptor readModuleRunDescriptor(Runs runs, TimeSeriesGroup series, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) throws IOException {
        // Nothing is read here, so the writer must also omit these fields for such groups.
        if (!series.isModuleRunRequired())
            return ModuleRunDescriptor.NONE;

        final String systemActivityId = readString();
        if (systemActivityId == null)
            return ModuleRunDescriptor.NONE;
        final int runStartSequence = in.readInt();
        final int runEndSequence = in.readInt();

        SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(systemActivityId, runStartSequence, runEndSequence);
        // A start sequence of -1 falls back to a lookup by activity id alone when the exact
        // sequence range is not found.
        if (systemActivityDescriptor == null && runStartSequence == -1)
            systemActivityDescriptor = runs.getSystemActivityDescriptors().get(systemActivityId);
        //no system activity
        if (systemActivityDescriptor == null)
            return ModuleRunDescriptor.NONE;

        final TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(systemActivityDescriptor);
        //no task run
        if (taskRunDescriptor == null)
            return ModuleRunDescriptor.NONE;

        final ModuleRunDescriptor moduleRunDescriptor = runs.getModuleRunDescriptors().get(taskRunDescriptor, moduleInstanceDescriptor, ensembleMember.asList());
        //no module run
        if (moduleRunDescriptor == null)
            return ModuleRunDescriptor.NONE;

        return moduleRunDescriptor;
    }

    /**
     * The count comes from the given stream but the elements come from this.in via readString; in
     * the constructor both are the same stream.
     */
    private String[] readStrings(FastBufferedInputStream in) throws IOException {
        return ObjectArrayUtils.fill(Clasz.strings.newArray(in.readInt()), this::readString);
    }

    /**
     * Reads an int index and resolves it through the string table; -1 gives null.
     */
    @Nullable
    private String readString() throws IOException {
        return getString(in.readInt());
    }

    /**
     * Maps -1 to null. Any other index whose table entry is null raises an IOException, so a
     * damaged cache is reported rather than returning null.
     */
    @Nullable
    private String getString(int index) throws IOException {
        if (index == -1)
            return null;
        final String s = uniqueStrings.get(index);
        ExceptionUtils.ioExceptionWhen(s == null, "cache damaged, could not find string with index %d", index);
        return s;
    }

    /**
     * Appends one ensemble member built from two string-table entries; its position in the list is
     * the memberIndex later used in read().
     */
    private void readUniqueEnsembleMember() throws IOException {
        final String ensembleId = readString();
        final String memberId = readString();
        uniqueEnsembleMembers.add(new EnsembleMember(ensembleId, memberId, true));
    }

    /**
     * Decodes one SharedFields entry in this order: the count and string indices of the extra
     * parameters, the time step, view period and auto-runs time span strings, the series type int
     * id, the value type int id, and the enforce-scalar flag. An unknown type id or an undecodable
     * time step raises an IOException.
     */
    private void readSharedFieldsInstance(FastBufferedInputStream in) throws IOException {
        final int length = in.readInt();
        final String[] extraParameters = Clasz.strings.newArray(length);
        for (int i = 0; i < length; i++) {
            extraParameters[i] = readString();
        }
        final String timeStepStr = readString();
        final String relativeViewPeriodStr = readString();
        final String autoRunsTimeSpanStr = readString();
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(in.readInt());
        ExceptionUtils.ioExceptionWhen(timeSeriesType == null, "timeSeriesType == null, file damaged");
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(in.readInt());
        ExceptionUtils.ioExceptionWhen(valueType == null, "valueType == null, file damaged");
        final boolean enforceScalar = in.readBoolean();
        final TimeStep timestep = TimeStepUtils.decode(timeStepStr);
        ExceptionUtils.ioExceptionWhen(timestep == null, "Unknown time step in file %s", timeStepStr);
        // The view period and time span strings are passed to their getInstance factories
        // unchecked, including when the string index was -1.
        SharedFields sharedField = new SharedFields(extraParameters, timestep, RelativePeriod.getInstance(relativeViewPeriodStr), TimeSpan.getInstance(autoRunsTimeSpanStr),
                timeSeriesType, valueType, enforceScalar, false);
        // Appended in file order; its position is the index records use in readTimeSeriesGroup.
        sharedFields.add(sharedField);
    }

    /**
     * Rebuilds a group key from a record: a shared-fields index, the previous location id (may be
     * null), the qualifier set id and a required location id. It returns the registered group
     * equal to that key, or the unresolved key itself when none is registered.
     */
    private TimeSeriesGroup readTimeSeriesGroup(TimeSeriesGroups series) throws IOException {
        final int globalInfosIndex = in.readInt();
        final SharedFields sharedFields = this.sharedFields.get(globalInfosIndex);
        final String previousLocationId = readString();
        final CharSequence qualifierSetId = readQualifierSetId();
        final String locationId = readString();
        // The location id is the one field of the key that may not be -1.
        ExceptionUtils.ioExceptionWhen(locationId == null, "Location id is missing, cache damaged");

        final TimeSeriesGroup timeSeries = TimeSeriesGroup.createUnresolved(sharedFields, previousLocationId, qualifierSetId, locationId);
        return ObjectUtils.defaultIfNull(series.get(timeSeries), timeSeries);
    }

    /**
     * Example: 1073741825 resolves to uniqueQualifierSetIds entry 2, since 1073741825 minus the
     * offset is 2; 5 resolves to string 5; -1 gives null.
     */
    @Nullable
    private CharSequence readQualifierSetId() throws IOException {
        final int qualifierSetId = in.readInt();
        if (qualifierSetId >= QUALIFIER_SET_ID_OFFSET)
            return uniqueQualifierSetIds.get(qualifierSetId - QUALIFIER_SET_ID_OFFSET);
        return getString(qualifierSetId);
    }

    /**
     * Closes the decompressing stream and, through it, the stream given to the constructor.
     */
    @Override
    public void close() {
        in.close();
    }
}
