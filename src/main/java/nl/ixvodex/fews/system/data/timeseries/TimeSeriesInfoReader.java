/*
 * Reads a gzip-compressed binary blob of time-series info records and uses it to replace entries
 * of an already-loaded reduced info list with fuller info objects. The constructor checks an
 * uncompressed header, then reads everything else through a decompressing stream. read first loads
 * four lookup tables (strings, qualifier sets, shared group fields and ensemble members) that
 * later records refer to by integer index. It then maps each existing info to a time-series group
 * and module instance and sorts them by group index. For each record in each module/member block,
 * it binary-searches the matching infos and replaces them according to the record's availability
 * marker and series type, while counters track records read, records that matched nothing, and
 * resolved infos left unchanged.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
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
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.FastDataInputStream;

/**
 * All lookup tables and counters below are filled by read, which consumes the table section and
 * then every block from the single decompressed stream, so the table state only exists after that
 * call has started.
 */
public class TimeSeriesInfoReader implements AutoCloseable {

    /**
     * Threshold that splits qualifier references in readQualifierSetId: a value at or above it
     * indexes uniqueQualifierSetIds after subtracting it, and a lower value indexes uniqueStrings.
     * It equals 2^30 - 1.
     */
    private static final int QUALIFIER_SET_ID_OFFSET = 1073741823;

    /**
     * Decompressed body stream. Every read method below pulls from it in strict file order, so
     * reading one field too many or too few misaligns every record after it.
     */
    private final FastDataInputStream in;

    /**
     * Table that string references resolve against through getString, where index -1 stands for
     * null. It must be loaded before the other three tables, because they store their strings as
     * indices into it.
     */
    private UniqueList<String> uniqueStrings = null;
    /**
     * Qualifier set ids reached through readQualifierSetId with indices offset by
     * QUALIFIER_SET_ID_OFFSET.
     */
    private UniqueList<QualifierSetId> uniqueQualifierSetIds = null;
    /**
     * Members looked up by each block's member index. Index -1 does not use this table and means
     * EnsembleMember.MAIN instead.
     */
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = null;
    /**
     * Shared group fields indexed by the first int of each info record in readTimeSeriesGroup.
     */
    private UniqueList<TimeSeriesGroup.SharedFields> sharedFields = null;

    /**
     * Total records in the blob over all blocks of the most recent read; read resets it to zero
     * before counting.
     */
    private int available = 0;
    /**
     * Records whose group, module, view period and member matched no info. Incremented once per
     * record, not once per info, and never reset after construction.
     */
    private int skippedInfos = 0;
    /**
     * Infos with a resolved group that no record replaced. Also never reset after construction.
     */
    private int missingInfos = 0;

    /**
     * Validates the header and prepares the body stream. On any failure, including a wrong format
     * or version, the caller's stream is closed here before the exception propagates, so the
     * caller only has to close a successfully built reader.
     */
    public TimeSeriesInfoReader(final InputStream stream) throws IOException {
        boolean success = false;
        try {
            FastDataInputStream headerStream = new FastDataInputStream(stream);
            // The format name and version are stored uncompressed ahead of the gzip data, so they
            // are read directly from the raw stream before any decompression is set up.
            String format = headerStream.readUTF();
            if (!TextUtils.equals(format, "TimeSeriesInfo")) {
                throw new IOException("Unknown format " + format);
            }
            int version = headerStream.readInt();
            if (version != 3) {
                throw new IOException("Wrong version " + version);
            }

            // The rest of the stream is gzip-compressed. The same underlying stream is wrapped
            // again, so this relies on the header reads having consumed exactly the header bytes.
            this.in = new FastDataInputStream(new BufferedInputStream(new AsynchronousInputStream(new GZIPInputStream(stream))));
            success = true;
        } finally {
            // success stays false when the format or version check throws, so the stream is closed
            // only on that path.
            if (!success) {
                stream.close();
            }
        }
    }

    /**
     * Updates the time series infos reduced version with the time series info blob
     */
    public TimeSeriesInfos read(
            final TimeSeriesInfos infosReduced,
            final ThresholdWarningLevels thresholdWarningLevels,
            final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
            final Runs runs) throws IOException {

        // The order of these four calls is fixed by the file layout. The string table comes first
        // because qualifier sets, shared fields and ensemble members all read their strings as
        // indices into it.
        readUniqueStrings();
        readUniqueQualifierSetIds();
        readUniqueSharedFields();
        readUniqueEnsembleMembers();

        // Works on a copy of the reduced infos; the reduced list itself is left as it is, and
        // matched positions in this array are overwritten with richer info objects.
        final TimeSeriesInfo[] infos = TimeSeriesInfo.clasz.newArrayFrom(infosReduced::get, infosReduced.size());

        // Resolves each info to its group from its set, location and ensemble member. Position i
        // of groups, descriptors and indices always describes infos[i].
        final TimeSeriesGroup[] groups = toTimeSeriesGroups(infos, runs.getTimeSeriesBlobs().getTimeSeriesGroups());

        final ModuleInstanceDescriptor[] descriptors = toModuleInstanceDescriptors(
                infos,
                groups,
                runs.getTimeSeriesBlobs(),
                regionModuleInstanceDescriptors);

        // Infos without a group get index -1, so they sort together and are never matched, because
        // getFirstPos refuses -1.
        final int[] indices = toIndices(groups);

        // The three arrays are sorted together by group index. getFirstPos binary-searches
        // indices, so it must be in ascending order with infos and descriptors permuted alongside;
        // otherwise lookups miss and positions no longer line up.
        SortUtils.sort(indices, infos, descriptors);
        // Shallow copy taken after sorting. It keeps the original reference at each sorted
        // position, so the final loop can tell by identity whether an apply method replaced that
        // slot.
        final TimeSeriesInfo[] sortedOriginals = infos.clone();

        // The body is a sequence of blocks. Each block holds a module instance persistent id, a
        // member index and a count of info records that all share that module and member.
        final int blocks = in.readInt();
        available = 0;
        for (int block = 0; block < blocks; block++) {

            // The descriptor found here is later compared by reference with the per-info
            // descriptors, so it must be the same instance that toModuleInstanceDescriptors got
            // from the same region descriptors.
            final ModuleInstanceDescriptor descriptor = regionModuleInstanceDescriptors.getByPersistentId(readString());

            // Example: -1 selects the main member, and 3 selects the fourth entry of
            // uniqueEnsembleMembers.
            final int memberIndex = in.readInt();
            final EnsembleMember member =
                    memberIndex == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(memberIndex);

            // Every record is read in full even when it matches nothing, because that keeps the
            // stream aligned for the next record and block.
            final int infoCount = in.readInt();
            for (int i = 0; i < infoCount; i++) {
                readInfo(infos, indices, descriptors, descriptor, member, thresholdWarningLevels, runs);
            }
            // Counts every record in the blob, whether it was applied or skipped.
            available += infoCount;
        }

        // count resolved infos that were not updated from the blob
        for (int i = 0; i < infos.length; i++) {
            // Example: if sorted position 4 has group index 12 and no record replaced infos[4],
            // the reference is unchanged and the info counts as missing. Positions with index -1
            // never count, because no record can match them.
            if (indices[i] != -1 && infos[i] == sortedOriginals[i] ){
                missingInfos++;
            }
        }

        // The result holds the sorted order, not the order of infosReduced.
        return new TimeSeriesInfos(infos);
    }

    /**
     * Total info records found in the blob by the last read.
     */
    public int getAvailable() {
        return available;
    }

    /**
     * Blob records that matched no info, counted since the reader was created.
     */
    public int getSkippedCount() {
        return skippedInfos;
    }

    /**
     * Resolved infos that no blob record updated, counted since the reader was created.
     */
    public int getMissingCount() {
        return missingInfos;
    }

    /**
     * Looks up one group per info. A slot is null when the groups hold nothing for that set,
     * location and member, and later steps turn that into index -1.
     */
    private static TimeSeriesGroup[] toTimeSeriesGroups(final TimeSeriesInfo[] infos, final TimeSeriesGroups groups) {
        // One filter instance is reused for every info; apply resets it to the current info's
        // values before each lookup.
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        final TimeSeriesGroup[] groupArray = TimeSeriesGroup.clasz.newArray(infos.length);

        for (int i = 0; i < groupArray.length; i++) {
            final TimeSeriesInfo info = infos[i];
            filter.apply(
                    info.getTimeSeriesSet(),
                    info.getLocation(),
                    info.getEnsembleMember());
            // The lookup happens right after apply, before the filter is changed again for the
            // next info.
            groupArray[i] = groups.get(filter);
        }

        return groupArray;
    }

    /**
     * Gives each info that has a group the module instance descriptor that the blob blocks are
     * keyed by. Infos without a group keep a null descriptor, but they are never matched anyway
     * because their index is -1.
     */
    private static ModuleInstanceDescriptor[] toModuleInstanceDescriptors(
            final TimeSeriesInfo[] infos,
            final TimeSeriesGroup[] groups,
            final TimeSeriesBlobs groups2,
            final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {

        // A null slot means the info has no group.
        final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[infos.length];
        for (int i = 0; i < descriptors.length; i++) {
            final TimeSeriesGroup group = groups[i];
            if (group != null) {
                final TimeSeriesInfo info = infos[i];
                final ModuleInstanceDescriptors groupModuleInstanceDescriptors =
                        info.getTimeSeriesSet().getModuleInstanceDescriptors();
                // A single configured module instance is used directly. With several, the group
                // found for the set is the one of a single module instance, and that one is taken.
                descriptors[i] = groupModuleInstanceDescriptors.size() == 1 ?
                        groupModuleInstanceDescriptors.get(0) :
                        regionModuleInstanceDescriptors.get(group.getModuleInstanceId());
            }
        }

        return descriptors;
    }

    /**
     * Turns groups into plain int keys for sorting and binary search. Example: groups [g7, null,
     * g2] give [7, -1, 2] when g7 and g2 report indices 7 and 2.
     */
    private static int[] toIndices(final TimeSeriesGroup[] groups) {
        final int[] indices = new int[groups.length];
        for (int i = 0; i < indices.length; i++) {
            final TimeSeriesGroup group = groups[i];
            indices[i] = group == null ? -1 : group.getIndex();
        }
        return indices;
    }

    /**
     * Reads one info record and applies it. The layout starts with the group reference, the view
     * period bounds and the availability int. Either marker value ends the record there. Otherwise
     * the historical fields follow and external historical records end. Simulated types then add a
     * run reference and simulated historical records end. All other types add forecast fields and,
     * for some types, an external forecast start time.
     */
    private void readInfo(
            final TimeSeriesInfo[] infos,
            final int[] indices,
            final ModuleInstanceDescriptor[] modules,
            final ModuleInstanceDescriptor module,
            final EnsembleMember member,
            final ThresholdWarningLevels thresholdWarningLevels,
            final Runs runs
    ) throws IOException {
        // The group is read before anything else, because its time series type decides which of
        // the later fields exist in this record.
        final TimeSeriesGroup group = readTimeSeriesGroup(runs.getTimeSeriesBlobs().getTimeSeriesGroups(), module, member);
        // An unresolved group gets -1, which makes pos Integer.MAX_VALUE. The apply methods then
        // loop zero times and count the record as skipped.
        final int index = group.isResolved() ? group.getIndex() : -1;
        // pos is the first sorted position holding this group index; matching infos can only lie
        // in the run of equal indices starting there.
        final int pos = getFirstPos(indices, index);
        final long relativeViewPeriodStartSeconds = in.readLong();
        final long relativeViewPeriodEndSeconds = in.readLong();

        // Either holds one of the two marker values or, for any other value, a bit set that the
        // apply methods turn into separate flags.
        final int availability = in.readInt();

        // unavailable marker
        if (availability == 262144) {
            // On this path no further fields follow, so the record ends after the availability
            // int, even for simulated groups.
            applyUnavailableInfo(infos, indices, modules, index, pos, module, member,
                    relativeViewPeriodStartSeconds,
                    relativeViewPeriodEndSeconds);
            return;
        }

        // completely missing marker
        if (availability == 327680) {
            applyCompletelyMissingInfo(infos, indices, modules, index, pos, module, member,
                    relativeViewPeriodStartSeconds,
                    relativeViewPeriodEndSeconds);
            return;
        }

        // From here on, the fields are read only for records carrying availability bits, and their
        // order must match the writer exactly.
        final float historicalMax = in.readFloat();
        final long historicalMaxTime = in.readLong();
        final float historicalMin = in.readFloat();
        final long historicalMinTime = in.readLong();                     

        // An unknown level id yields NONE instead of null, so getSeverity in the apply methods can
        // always be called.
        final ThresholdWarningLevel historicalThresholdCrossWarningLevel = ObjectUtils.defaultIfNull(
                thresholdWarningLevels.getThresholdWarningLevel(in.readInt()),
                ThresholdWarningLevel.NONE);
        final float historicalThresholdCrossWarningValue = in.readFloat();
        final long historicalThresholdCrossWarningTime = in.readLong();

        final float historicalRegistrationWarningValue = in.readFloat();
        final long historicalRegistrationWarningTime = in.readLong();

        // External historical records end after the historical fields and carry no run reference
        // and no forecast fields.
        if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
            applyExternalHistoricalInfo(infos, indices, modules, index, pos, module, member,
                    relativeViewPeriodStartSeconds,
                    relativeViewPeriodEndSeconds,
                    availability,
                    historicalMax,
                    historicalMaxTime,
                    historicalMin,
                    historicalMinTime,
                    historicalThresholdCrossWarningLevel,
                    historicalThresholdCrossWarningValue,
                    historicalThresholdCrossWarningTime,
                    historicalRegistrationWarningValue,
                    historicalRegistrationWarningTime);
            return;
        }

        // Reads the run reference only for simulated types; for other types it reads nothing and
        // returns NONE.
        final ModuleInstanceRunDescriptor moduleRunDescriptor = readModuleRunDescriptor(runs, group, module, member);

        // Simulated historical records end after the run reference.
        if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            applySimulatedHistoricalInfo(infos, indices, modules, index, pos, module, member,
                    relativeViewPeriodStartSeconds,
                    relativeViewPeriodEndSeconds,
                    availability,
                    historicalMax,
                    historicalMaxTime,
                    historicalMin,
                    historicalMinTime,
                    historicalThresholdCrossWarningLevel,
                    historicalThresholdCrossWarningValue,
                    historicalThresholdCrossWarningTime,
                    historicalRegistrationWarningValue,
                    historicalRegistrationWarningTime,
                    moduleRunDescriptor);
            return;
        }

        // Forecast fields exist only for records that reach this point. An unknown level again
        // falls back to NONE.
        final ThresholdWarningLevel forecastThresholdCrossWarningLevel = ObjectUtils.defaultIfNull(
                thresholdWarningLevels.getThresholdWarningLevel(in.readInt()),
                ThresholdWarningLevel.NONE);
        final float forecastThresholdCrossWarningValue = in.readFloat();
        final long forecastThresholdCrossWarningTime = in.readLong();

        final float forecastRegistrationWarningValue = in.readFloat();
        final long forecastRegistrationWarningTime = in.readLong();

        // The external forecast start is stored only for types that report it; otherwise
        // Long.MIN_VALUE is passed without reading anything.
        final long externalForecastStartTime = group.getTimeSeriesType().hasExternalForecastTime() ?
                in.readLong() :
                Long.MIN_VALUE;

        // This branch handles every remaining type, including forecast types with or without an
        // external forecast time.
        applyShortInfo(infos, indices, modules, index, pos, module, member,
                relativeViewPeriodStartSeconds,
                relativeViewPeriodEndSeconds,
                availability,
                historicalMax,
                historicalMaxTime,
                historicalMin,
                historicalMinTime,
                historicalThresholdCrossWarningLevel,
                historicalThresholdCrossWarningValue,
                historicalThresholdCrossWarningTime,
                historicalRegistrationWarningValue,
                historicalRegistrationWarningTime,
                moduleRunDescriptor,
                forecastThresholdCrossWarningLevel,
                forecastThresholdCrossWarningValue,
                forecastThresholdCrossWarningTime,
                forecastRegistrationWarningValue,
                forecastRegistrationWarningTime,
                externalForecastStartTime);
    }

    /**
     * Returns the first position of index in the sorted indices, or Integer.MAX_VALUE when there
     * is none. The callers' loops start at the result, so the sentinel makes them run zero times.
     */
    private static int getFirstPos(final int[] indices, final int index) {
        // -1 is rejected explicitly because unresolved infos carry -1 in indices; matching it
        // would attach unresolved records to unrelated infos.
        if (index == -1) {
            return Integer.MAX_VALUE;
        }
        // Arrays.binarySearch returns some matching slot, not necessarily the first, and returns a
        // negative value when the key is absent.
        int i = Arrays.binarySearch(indices, index);
        if (i < 0) {
            return Integer.MAX_VALUE;
        }
        // Walks back to the start of the run. Example: in [-1, 3, 5, 5, 5, 8], a search for 5 may
        // land on 3 or 4, and the loop moves it back to 2.
        while ((i > 0) && (indices[i - 1] == index)) {
            i--;
        }
        return i;
    }

    /**
     * Replaces every info in the group's run that has the same descriptor instance, view period
     * and member with a full info, so one record can update several infos. The record counts as
     * skipped only when nothing matched.
     */
    private void applyShortInfo(final TimeSeriesInfo[] infos,
                                final int[] indices,
                                final ModuleInstanceDescriptor[] modules,
                                final int group,
                                final int pos,
                                final ModuleInstanceDescriptor module,
                                final EnsembleMember member, final long relativeViewPeriodStartSeconds,
                                final long relativeViewPeriodEndSeconds, final int availability,
                                final float historicalMax, final long historicalMaxTime,
                                final float historicalMin, final long historicalMinTime,
                                final ThresholdWarningLevel historicalThresholdCrossWarningLevel,
                                final float historicalThresholdCrossWarningValue,
                                final long historicalThresholdCrossWarningTime,
                                final float historicalRegistrationWarningValue,
                                final long historicalRegistrationWarningTime,
                                final ModuleInstanceRunDescriptor moduleRunDescriptor,
                                final ThresholdWarningLevel forecastThresholdCrossWarningLevel,
                                final float forecastThresholdCrossWarningValue,
                                final long forecastThresholdCrossWarningTime, final float forecastRegistrationWarningValue,
                                final long forecastRegistrationWarningTime, final long externalForecastStartTime) {
        boolean applied = false;
        // Starting at pos and stopping at the first different index scans only this group's
        // contiguous run, which holds because indices are sorted.
        for (int i = pos; i < infos.length; i++) {
            // When pos is Integer.MAX_VALUE this loop never starts, so there is no out-of-range
            // access.
            if (indices[i] != group) break;
            // Reference comparison: infos of the same group but another module instance are left
            // for that module's block.
            if (modules[i] != module) continue;
            final TimeSeriesInfo info = infos[i];

            final RelativePeriod viewPeriod = info.getTimeSeriesSet().getRelativeViewPeriod();
            // Several infos can share a group and module and differ only in view period or member;
            // this test picks the ones the record was written for.
            if (viewPeriod.equals(relativeViewPeriodStartSeconds, relativeViewPeriodEndSeconds)
                    && info.getEnsembleMember().equals(member)
            ) {
                // Each flag comes from one availability bit. Bit 0x02 is inverted, so that flag is
                // true when the bit is clear. Example: for 0x0C, the second, third and fourth
                // flags are true, the flags for 0x10 to 0x40 are false, and the two masked flags
                // depend on those constants.
                infos[i] = new ShortTimeSeriesInfo(
                        info.getTimeSeriesSet(),
                        info.getLocation(),
                        info.getEnsembleMember(),
                        (availability & TimeSeriesInfo.SOMEWHERE_AVAILABLE_MASK) != 0,
                        (availability & 0x02) == 0,
                        (availability & 0x04) != 0,
                        (availability & 0x08) != 0,
                        (availability & 0x10) != 0,
                        (availability & 0x20) != 0,
                        (availability & 0x40) != 0,
                        (availability & TimeSeriesInfo.DOWNLOAD_REQUIRED_MASK) != 0,
                        historicalMax,
                        historicalMaxTime,
                        historicalMin,
                        historicalMinTime,
                        historicalThresholdCrossWarningLevel.getSeverity(),
                        historicalThresholdCrossWarningValue,
                        historicalThresholdCrossWarningTime,
                        historicalRegistrationWarningValue,
                        historicalRegistrationWarningTime,
                        forecastThresholdCrossWarningLevel.getSeverity(),
                        forecastThresholdCrossWarningValue,
                        forecastThresholdCrossWarningTime,
                        forecastRegistrationWarningValue,
                        forecastRegistrationWarningTime,
                        externalForecastStartTime,
                        moduleRunDescriptor,
                        true
                );
                applied = true;
            }
        }
        if (applied) return;

        // Counted once per unmatched record, however many infos were checked.
        skippedInfos++;
    }

    /**
     * Same matching rules as applyShortInfo; each match is reset to an info carrying only its set
     * and location.
     */
    private void applyUnavailableInfo(final TimeSeriesInfo[] infos,
                                      final int[] indices,
                                      final ModuleInstanceDescriptor[] modules,
                                      final int group,
                                      final int pos,
                                      final ModuleInstanceDescriptor module,
                                      final EnsembleMember member,
                                      final long relativeViewPeriodStartSeconds,
                                      final long relativeViewPeriodEndSeconds) {
        boolean applied = false;
        for (int i = pos; i < infos.length; i++) {
            if (indices[i] != group) break;
            if (modules[i] != module) continue;
            final TimeSeriesInfo info = infos[i];

            final RelativePeriod viewPeriod = info.getTimeSeriesSet().getRelativeViewPeriod();
            if (viewPeriod.equals(relativeViewPeriodStartSeconds, relativeViewPeriodEndSeconds)
                    && info.getEnsembleMember().equals(member)
            ) {
                // The ensemble member is not passed on here, unlike the other apply methods.
                infos[i] = new TimeSeriesInfo(
                        info.getTimeSeriesSet(),
                        info.getLocation());
                applied = true;
            }
        }
        if (applied) return;

        skippedInfos++;
    }

    /**
     * Same matching rules as applyShortInfo; each match becomes a completely-missing info built
     * from its set and location.
     */
    private void applyCompletelyMissingInfo(final TimeSeriesInfo[] infos,
                                            final int[] indices,
                                            final ModuleInstanceDescriptor[] modules,
                                            final int group,
                                            final int pos,
                                            final ModuleInstanceDescriptor module,
                                            final EnsembleMember member,
                                            final long relativeViewPeriodStartSeconds,
                                            final long relativeViewPeriodEndSeconds) {
        boolean applied = false;
        for (int i = pos; i < infos.length; i++) {
            if (indices[i] != group) break;
            if (modules[i] != module) continue;
            final TimeSeriesInfo info = infos[i];

            final RelativePeriod viewPeriod = info.getTimeSeriesSet().getRelativeViewPeriod();
            if (viewPeriod.equals(relativeViewPeriodStartSeconds, relativeViewPeriodEndSeconds)
                    && info.getEnsembleMember().equals(member)
            ) {
                // Like the unavailable case, the replacement carries only set and location.
                infos[i] = new CompletelyMissingTimeSeriesInfo(
                        info.getTimeSeriesSet(),
                        info.getLocation());
                applied = true;
            }
        }
        if (applied) return;

        skippedInfos++;
    }

    /**
     * Same matching rules as applyShortInfo; each match gets availability flags and historical
     * statistics, with no run descriptor and no forecast fields.
     */
    private void applyExternalHistoricalInfo(final TimeSeriesInfo[] infos,
                                             final int[] indices,
                                             final ModuleInstanceDescriptor[] modules,
                                             final int group,
                                             final int pos,
                                             final ModuleInstanceDescriptor module,
                                             final EnsembleMember member,
                                             final long relativeViewPeriodStartSeconds,
                                             final long relativeViewPeriodEndSeconds,
                                             final int availability,
                                             final float historicalMax,
                                             final long historicalMaxTime,
                                             final float historicalMin,
                                             final long historicalMinTime,
                                             final ThresholdWarningLevel historicalThresholdCrossWarningLevel,
                                             final float historicalThresholdCrossWarningValue,
                                             final long historicalThresholdCrossWarningTime,
                                             final float historicalRegistrationWarningValue,
                                             final long historicalRegistrationWarningTime) {

        boolean applied = false;
        for (int i = pos; i < infos.length; i++) {
            if (indices[i] != group) break;
            if (modules[i] != module) continue;

            final TimeSeriesInfo info = infos[i];

            final RelativePeriod viewPeriod = info.getTimeSeriesSet().getRelativeViewPeriod();
            if (viewPeriod.equals(relativeViewPeriodStartSeconds, relativeViewPeriodEndSeconds)
                    && info.getEnsembleMember().equals(member)
            ) {
                // Flags are decoded exactly as in applyShortInfo, including the inverted 0x02 bit.
                infos[i] = new ExternalHistoricTimeSeriesInfo(
                        info.getTimeSeriesSet(),
                        info.getLocation(),
                        info.getEnsembleMember(),
                        (availability & TimeSeriesInfo.SOMEWHERE_AVAILABLE_MASK) != 0,
                        (availability & 0x02) == 0,
                        (availability & 0x04) != 0,
                        (availability & 0x08) != 0,
                        (availability & 0x10) != 0,
                        (availability & 0x20) != 0,
                        (availability & 0x40) != 0,
                        (availability & TimeSeriesInfo.DOWNLOAD_REQUIRED_MASK) != 0,
                        historicalMax,
                        historicalMaxTime,
                        historicalMin,
                        historicalMinTime,
                        historicalThresholdCrossWarningLevel.getSeverity(),
                        historicalThresholdCrossWarningValue,
                        historicalThresholdCrossWarningTime,
                        historicalRegistrationWarningValue,
                        historicalRegistrationWarningTime);
                applied = true;
            }
        }
        if (applied) return;

        skippedInfos++;
    }

    /**
     * Same matching rules as applyShortInfo; each match gets availability flags, historical
     * statistics and the run descriptor, with no forecast fields.
     */
    private void applySimulatedHistoricalInfo(final TimeSeriesInfo[] infos,
                                              final int[] indices,
                                              final ModuleInstanceDescriptor[] modules,
                                              final int group,
                                              final int pos,
                                              final ModuleInstanceDescriptor module,
                                              final EnsembleMember member,
                                              final long relativeViewPeriodStartSeconds,
                                              final long relativeViewPeriodEndSeconds,
                                              final int availability,
                                              final float historicalMax,
                                              final long historicalMaxTime,
                                              final float historicalMin,
                                              final long historicalMinTime,
                                              final ThresholdWarningLevel historicalThresholdCrossWarningLevel,
                                              final float historicalThresholdCrossWarningValue,
                                              final long historicalThresholdCrossWarningTime,
                                              final float historicalRegistrationWarningValue,
                                              final long historicalRegistrationWarningTime,
                                              final ModuleInstanceRunDescriptor moduleRunDescriptor) {

        boolean applied = false;
        for (int i = pos; i < infos.length; i++) {
            if (indices[i] != group) break;
            if (modules[i] != module) continue;

            final TimeSeriesInfo info = infos[i];

            final RelativePeriod viewPeriod = info.getTimeSeriesSet().getRelativeViewPeriod();
            if (viewPeriod.equals(relativeViewPeriodStartSeconds, relativeViewPeriodEndSeconds)
                    && info.getEnsembleMember().equals(member)
            ) {
                // Flag decoding matches applyShortInfo; the trailing true is the same value
                // applyShortInfo passes in that position.
                infos[i] = new SimulatedHistoricTimeSeriesInfo(
                        info.getTimeSeriesSet(),
                        info.getLocation(),
                        info.getEnsembleMember(),
                        (availability & TimeSeriesInfo.SOMEWHERE_AVAILABLE_MASK) != 0,
                        (availability & 0x02) == 0,
                        (availability & 0x04) != 0,
                        (availability & 0x08) != 0,
                        (availability & 0x10) != 0,
                        (availability & 0x20) != 0,
                        (availability & 0x40) != 0,
                        (availability & TimeSeriesInfo.DOWNLOAD_REQUIRED_MASK) != 0,
                        historicalMax,
                        historicalMaxTime,
                        historicalMin,
                        historicalMinTime,
                        historicalThresholdCrossWarningLevel.getSeverity(),
                        historicalThresholdCrossWarningValue,
                        historicalThresholdCrossWarningTime,
                        historicalRegistrationWarningValue,
                        historicalRegistrationWarningTime,
                        moduleRunDescriptor,
                        true);
                applied = true;
            }
        }
        if (applied) return;

        skippedInfos++;
    }

    /**
     * Obtain module run descriptor
     */
    private ModuleInstanceRunDescriptor readModuleRunDescriptor(
            final Runs runs,
            final TimeSeriesGroup group,
            final ModuleInstanceDescriptor descriptor,
            final EnsembleMember member) throws IOException {

        // nothing more is stored when the group is not simulated
        if (!group.getTimeSeriesType().isSimulated())
            return ModuleInstanceRunDescriptor.NONE;

        // A null module id (string index -1) ends the run reference early: no task id or sequence
        // is stored after it.
        final String moduleId = readString();
        if (moduleId == null)
            return ModuleInstanceRunDescriptor.NONE;

        // find the system activity descriptor
        final int sourceTaskId = in.readInt();
        // Both ints are always read once the module id is present, even if the lookups below fail,
        // which keeps the stream aligned.
        final int sourceTaskSequence = in.readInt();
        SystemActivityDescriptor systemActivityDescriptor =
                runs.getSystemActivityDescriptors().get(moduleId, sourceTaskId, sourceTaskSequence);
        // Task id -1 falls back to looking up the activity by module id alone when the exact
        // lookup finds nothing.
        if (systemActivityDescriptor == null && sourceTaskId == -1) {
            systemActivityDescriptor = runs.getSystemActivityDescriptors().get(moduleId);
        }
        // Every failed lookup in this chain returns NONE instead of null, so callers never have to
        // handle null.
        if (systemActivityDescriptor == null) {
            return ModuleInstanceRunDescriptor.NONE;
        }

        // find the task run descriptor
        TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(systemActivityDescriptor);
        if (taskRunDescriptor == null) {
            return ModuleInstanceRunDescriptor.NONE;
        }

        // The module run is keyed by the task run, the block's module descriptor and the member
        // wrapped as a list.
        ModuleInstanceRunDescriptor moduleRunDescriptor = runs.getModuleInstanceRunDescriptors().get(
                taskRunDescriptor, descriptor, member.asList());
        if (moduleRunDescriptor == null) {
            return ModuleInstanceRunDescriptor.NONE;
        }

        return moduleRunDescriptor;
    }

    /**
     * Reads a count followed by that many UTF strings. Any other table or record may then refer to
     * a string by its position here.
     */
    private void readUniqueStrings() throws IOException {
        final String[] strings = ObjectArrayUtils.fill(Clasz.strings.newArray(in.readInt()), in::readUTF);
        // Checked only with assertions enabled: no non-empty table string may be in packed form.
        assert !ObjectArrayUtils.anyMatch(strings, string -> !string.isEmpty() && IdsCompressUtils.isPacked(string));

        // Exceptions from building the list are rethrown as IOException, so a bad table surfaces
        // like any other read failure.
        try {
            uniqueStrings = new UniqueList<>(strings);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }

    }

    /**
     * Each qualifier set is stored as a count followed by that many string indices, and is wrapped
     * as a QualifierSetId.
     */
    private void readUniqueQualifierSetIds() throws IOException {
        try {
            uniqueQualifierSetIds = new UniqueList<>(ObjectArrayUtils.fill(QualifierSetId.clasz.newArray(in.readInt()),
                    ()-> new QualifierSetId(readStrings(in))));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The count comes from the given stream, but the elements are read by readString from in, so
     * the two must be the same stream.
     */
    private String[] readStrings(final FastDataInputStream stream) throws IOException {
        return ObjectArrayUtils.fill(Clasz.strings.newArray(stream.readInt()), this::readString);
    }

    /**
     * Strings in records are stored as int indices into uniqueStrings.
     */
    private String readString() throws IOException {
        return getString(in.readInt());
    }

    /**
     * Resolves a string index. -1 gives null, and a null table entry is treated as a damaged file.
     */
    private String getString(final int index) throws IOException {
        if (index == -1) return null;
        final String string = uniqueStrings.get(index);
        if (string != null) return string;
        throw new IOException("cache damaged can not found string with index " + index);
    }

    /**
     * Each member is stored as two string indices, id and member id. Block headers refer to these
     * entries by position.
     */
    private void readUniqueEnsembleMembers() throws IOException {
        final int ensembleMemberCount = in.readInt();
        uniqueEnsembleMembers = new UniqueList<>(ensembleMemberCount);
        for (int i = 0; i < ensembleMemberCount; i++) {
            readUniqueEnsembleMember();
        }
    }

    private void readUniqueEnsembleMember() throws IOException {
        final String id = readString();
        final String memberId = readString();
        uniqueEnsembleMembers.add(new EnsembleMember(id, memberId));
    }

    /**
     * Each entry is stored as domain parameter ids, three string ids, two type ints and an
     * ensemble flag. Records refer to entries by their position in this table.
     */
    private void readUniqueSharedFields() throws IOException {
        final int instanceCount = in.readInt();
        sharedFields = new UniqueList<>(instanceCount);
        for (int i = 0; i < instanceCount; i++) {
            readSharedFieldsInstance(in);
        }
    }

    /**
     * Domain parameter ids, time step, aggregation period and cycle are all string indices into
     * uniqueStrings.
     */
    private void readSharedFieldsInstance(final DataInput input) throws IOException {
        final int domainParameterCount = input.readInt();
        final String[] domainParameterIds = Clasz.strings.newArray(domainParameterCount);
        for (int c = 0; c < domainParameterCount; c++) {
            domainParameterIds[c] = readString();
        }
        final String timeStepId = readString();
        final String aggregationPeriodId = readString();
        final String cycleId = readString();
        // An unknown type id gives null from the lookup and is reported as a damaged file instead
        // of failing later.
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(input.readInt());
        if (timeSeriesType == null) {
            throw new IOException("timeSeriesType == null, file damaged");
        }
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(input.readInt());
        if (valueType == null) {
            throw new IOException("valueType == null, file damaged");
        }
        // The ensemble flag is read to stay aligned; the ensemble id comes with the block's member
        // (readTimeSeriesGroup).
        final boolean ensemble = input.readBoolean();
        // Stored without an ensemble id. readTimeSeriesGroup adds the member's ensemble id when it
        // builds each group.
        final TimeSeriesGroup.SharedFields sharedFieldsInstance = new TimeSeriesGroup.SharedFields(
                timeStepId,
                aggregationPeriodId,
                cycleId,
                timeSeriesType,
                valueType,
                null,
                false,
                -1
        );
        sharedFields.add(sharedFieldsInstance);
    }

    /**
     * Builds a group key from the record and looks it up. When the lookup misses, the locally
     * built group is returned instead of null, because readInfo still needs its time series type
     * to decide which fields follow.
     */
    private TimeSeriesGroup readTimeSeriesGroup(final TimeSeriesGroups groups, final ModuleInstanceDescriptor module, final EnsembleMember member) throws IOException {
        final int sharedFieldsIndex = in.readInt();
        // The index refers to the table loaded by readUniqueSharedFields.
        final TimeSeriesGroup.SharedFields shared = sharedFields.get(sharedFieldsIndex);
        final String parameterId = readString();
        final CharSequence qualifierIds = readQualifierSetId();
        final String location = readString();
        // A missing location cannot be matched to any group, so it is treated as a damaged file.
        if (location == null) {
            throw new IOException("Location id is missing, cache damaged");
        }
        // The groups hold the module instance, the member and its ensemble id.
        final TimeSeriesGroup.SharedFields memberShared = member == EnsembleMember.MAIN ? shared :
                new TimeSeriesGroup.SharedFields(shared.getTimeStepId(), shared.getAggregationPeriodId(), shared.getCycleId(),
                        shared.getTimeSeriesType(), shared.getValueType(), member.getEnsembleId(), shared.isModifier(), -1);
        // A null module descriptor gives a null module id in the key; the member index fills both
        // member positions.
        final TimeSeriesGroup unresolvedTimeSeriesGroup = new TimeSeriesGroup(memberShared, module == null ? null : module.getId(),
                parameterId, qualifierIds == null ? null : qualifierIds.toString(), location,
                member.getMemberIndex(), member.getMemberIndex(), -1, null);
        // A found group is the registered one carrying its own index; the fallback is only a key
        // built from the record.
        return ObjectUtils.defaultIfNull(groups.get(unresolvedTimeSeriesGroup), unresolvedTimeSeriesGroup);
    }

    private CharSequence readQualifierSetId() throws IOException {
        // Example: 1073741825 gives the qualifier set at index 2, 7 gives the string at index 7,
        // and -1 gives null through getString.
        final int value = in.readInt();
        // values from the offset upwards refer to qualifier set ids, lower values to plain strings
        if (value >= QUALIFIER_SET_ID_OFFSET) {
            // Subtracting the offset turns the stored value back into a zero-based index into
            // uniqueQualifierSetIds.
            return uniqueQualifierSetIds.get(value - QUALIFIER_SET_ID_OFFSET);
        }
        return getString(value);
    }

    @Override
    public void close() throws Exception {
        // Closes the outermost wrapper of the decompressing chain built in the constructor.
        in.close();
    }
}
