/*
 * Groups sample-type time series arrays and clears old sample values that a new write does not
 * overwrite. getSortedSampleTimesPerLocation builds sorted per-location sample times, and
 * getSampleQueries builds zero-length queries for each sample. sort files the new arrays by module
 * instance and ensemble member into per-group-index maps. The public
 * clearNonOverwrittenOldSampleValues then walks every ensemble member and child group of a stored
 * blob. It reuses or creates a matching new array and writes NaN at old sample times that the new
 * data lacks. The same key scheme from getKey must be used in both steps so that lookups hit the
 * same maps.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

final class TimeSeriesViewSampleUtils {

    private TimeSeriesViewSampleUtils() {
    }

    /**
     * Collects sample times per location and sorts each location's array so the later binary
     * search works. For example, samples (A,30), (B,10), (A,20) give A=[20,30] and B=[10].
     * Duplicate times are kept.
     */
    static Map<String, long[]> getSortedSampleTimesPerLocation(Sample[] samples) {
        Map<String, LongArrayList> sampleTimesPerLocation = new HashMap<>();
        for (Sample sample : samples)
            sampleTimesPerLocation.computeIfAbsent(sample.getLocationId(), pSampleKey -> new LongArrayList()).add(sample.getTime());

        Map<String, long[]> output = new HashMap<>();
        for (Map.Entry<String, LongArrayList> entry : sampleTimesPerLocation.entrySet()) {
            long[] array = entry.getValue().toArray();
            Arrays.sort(array);
            output.put(entry.getKey(), array);
        }
        return output;
    }

    /**
     * The output keys object is a caller-supplied buffer that is cleared and refilled for each
     * sample, so it holds only the last sample's keys when this returns.
     */
    static TimeSeriesQueries getSampleQueries(TimeSeriesBlobs blobs, Sample[] samples, TimeSeriesKeys output) {
        TimeSeriesQueries queries = new TimeSeriesQueries(10);
        for (Sample sample : samples) {
            output.clear();
            blobs.findSampleTimeSeriesKeys(sample, output);
            long t = sample.getTime();
            // A period whose start and end are both the sample time, so each query covers just
            // that one instant.
            Period period = new Period(t, t);
            for (int i = 0, size = output.size(); i < size; i++) {
                queries.add(output.getTimeSeriesGroup(i), output.getModuleInstanceId(i), output.getEnsembleMember(i), period);
            }
        }
        return queries;
    }

    /**
     * Arrays are visited in input order, and the current map is cached while consecutive arrays
     * share the same module instance (compared by identity) and ensemble member (compared with
     * equals). This saves a map lookup per array. Arrays without a resolved group, with a
     * non-sample value type or with ModuleInstanceDescriptor.NONE are skipped. Two arrays with the
     * same group index under one key raise IllegalArgumentException.
     */
    static Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> sort(TimeSeriesArrays<FewsTimeSeriesHeader> input) {
        // simply sorts into a map by moduleInstanceDescriptor + member
        // and arrays are resolved groups, and sample value type and not ModuleInstanceDescriptor.NONE
        Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> arraysByModuleInstanceAndMember = new HashMap<>();
        ModuleInstanceDescriptor currentModuleInstance = null;
        EnsembleMember currentEnsembleMember = null;
        IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> arraysByKey = null;
        for (int i = 0, size = input.size(); i < size; i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = input.get(i);
            FewsTimeSeriesHeader header = array.getHeader();
            TimeSeriesGroup group = header.getResolvedTimeSeriesGroup();
            if (group != null && header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
                if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
                    EnsembleMember ensembleMember = header.getEnsembleMember();
                    if (currentModuleInstance != moduleInstanceDescriptor || !header.getEnsembleMember().equals(currentEnsembleMember)) {
                        arraysByKey = arraysByModuleInstanceAndMember.computeIfAbsent(getKey(moduleInstanceDescriptor, ensembleMember), pKey -> new IntMap<>());
                        currentModuleInstance = moduleInstanceDescriptor;
                        currentEnsembleMember = ensembleMember;
                    }
                    try {
                        arraysByKey.extend(group.getIndex(), array);
                    } catch (DuplicateException e) {
                        throw new IllegalArgumentException("Only one array per sample time series allowed " + group);
                    }
                }
            }
        }
        return arraysByModuleInstanceAndMember;
    }

    /**
     * The main member is keyed by the descriptor alone and any other member by a compound of
     * descriptor and member. Both sort and clearNonOverwrittenOldSampleValues rely on this to find
     * the same map.
     */
    private static Object getKey(ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
        return ensembleMember != EnsembleMember.MAIN ? new CompoundKey(moduleInstanceDescriptor, ensembleMember) : moduleInstanceDescriptor;
    }

    private static int clearNonOverwrittenOldSampleValues(TimeSeriesBlob blob, TimeSeriesGroup group,
                                                          EnsembleMember ensembleMember, TimeSeriesArray<FewsTimeSeriesHeader> array,
                                                          long[] oldSampleTimes, byte[] bytes, TimeSeriesBlobs blobs) {
        // Byte data of at most 8 bytes is read as a single time. If it is the shared empty byte
        // array (checked by identity), the blob period start is used. Otherwise the time is the
        // long at offset 0. Longer data is decoded into an irregular temporary array, and each of
        // its times is checked.
        if (bytes.length <= 8)
            return clearNonOverwrittenOldSampleValue(array, oldSampleTimes,
                    bytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0));
        TimeSeriesArray<?> temp = blob.toTimeSeriesArray(group, ensembleMember, IrregularTimeStep.INSTANCE, null, blobs,
                bytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
        assert temp != null;
        int cleared = 0;
        for (int i = 0, size = temp.size(); i < size; i++)
            cleared += clearNonOverwrittenOldSampleValue(array, oldSampleTimes, temp.getTime(i));
        return cleared;
    }

    /**
     * A time is cleared only if the new array has no value there and the time is among the old
     * sample times. For example, with new times {20}, old times {10,20} and blob times {10,20,30}:
     * 20 is overwritten, 30 was not an old sample, and 10 gets NaN, giving a count of 1.
     */
    private static int clearNonOverwrittenOldSampleValue(TimeSeriesArray<FewsTimeSeriesHeader> array, long[] oldSampleTimes, long time) {
        if (array.containsTime(time)) {
            // value overwritten
            return 0;
        }
        if (Arrays.binarySearch(oldSampleTimes, time) < 0) {
            // value not found in old values
            return 0;
        }
        array.putValue(time, Float.NaN, (byte) 10);
        return 1;
    }

    /**
     * Synch level and expiry span are taken from the first new array's header, with -1 and
     * Long.MIN_VALUE when there are no new arrays. The method returns 0 without touching anything
     * when the blob's module instance id is unknown in the region config. For every ensemble
     * member and child group, it looks up or creates the new array and clears old values found in
     * the blob bytes at child index ig. Created arrays are added to both newArrays and
     * groupedArrays.
     */
    static int clearNonOverwrittenOldSampleValues(TimeSeriesArrays<FewsTimeSeriesHeader> newArrays,
                                                  Map<Object, IntMap<TimeSeriesArray<FewsTimeSeriesHeader>>> groupedArrays,
                                                  Map<String, long[]> oldSampleTimesPerLocation,
                                                  TimeSeriesBlob blob, boolean isHeatMapData, TimeSeriesBlobs blobs,
                                                  RegionConfig regionConfig,
                                                  TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
        //setup data needed to create empty time series arrays
        FewsTimeSeriesHeader exampleHeader = newArrays.isEmpty() ? null : newArrays.get(0).getHeader();
        int synchLevel = exampleHeader == null ? -1 : exampleHeader.getTimeSeriesSet().getSynchLevel();
        long expiryTimeSpanMillis = exampleHeader == null ? Long.MIN_VALUE : exampleHeader.getTimeSeriesSet().getExpiryTimeSpanMillis();
        TimeSeriesGroup rootGroup = blob.getTimeSeriesGroup();
        Ensemble ensemble = blob.getEnsembleMembers();
        FewsTimeSeriesHeaders harvester = new FewsTimeSeriesHeaders(1);
        // process array and check if any old values must be taken out
        String moduleInstanceId = blob.getModuleInstanceId();
        ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
        if (moduleInstanceDescriptor == null)
            return 0;
        int cleared = 0;
        EnsembleMember ensembleMember = null;
        IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> map = null;
        for (int ie = 0, enssize = ensemble.size(); ie < enssize; ie++) {
            EnsembleMember nextEnsembleMember = ensemble.get(ie);
            for (int ig = 0, rootsize = rootGroup.size(); ig < rootsize; ig++) {
                TimeSeriesGroup timeSeriesGroup = rootGroup.get(ig);
                assert timeSeriesGroup.isResolved();
                // The map is fetched again only when the ensemble member changes, which is once
                // per outer iteration.
                if (map == null || !ensembleMember.equals(nextEnsembleMember)) {
                    map = groupedArrays.computeIfAbsent(getKey(moduleInstanceDescriptor, nextEnsembleMember), pKey -> new IntMap<>());
                    ensembleMember = nextEnsembleMember;
                }
                //get or create time series
                TimeSeriesArray<FewsTimeSeriesHeader> array = getTimeSeriesArray(newArrays, map, timeSeriesGroup, moduleInstanceDescriptor,
                        nextEnsembleMember, regionConfig, headerFactory, synchLevel, expiryTimeSpanMillis, harvester);
                if (array != null) {
                    // A location without old sample times gets an empty array, so the binary
                    // search never matches and nothing is cleared for it.
                    long[] sampleTimes = ObjectUtils.defaultIfNull(oldSampleTimesPerLocation.get(timeSeriesGroup.getLocationId()), Clasz.longs.emptyArray());
                    cleared += clearNonOverwrittenOldSampleValues(blob, timeSeriesGroup, nextEnsembleMember, array, sampleTimes,
                            blobs.getBytes(blob, ig, isHeatMapData), blobs);
                }
            }
        }
        return cleared;
    }

    /**
     * An existing array for the group index is returned as is. A newly created one is stored in
     * the map and appended to the new arrays, so later lookups reuse it and it is written with the
     * rest. The method returns null when no template or header can be made.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> getTimeSeriesArray(TimeSeriesArrays<FewsTimeSeriesHeader> newTimeSeriesArrays,
                                                                            IntMap<TimeSeriesArray<FewsTimeSeriesHeader>> map, TimeSeriesGroup group,
                                                                            ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensemble,
                                                                            RegionConfig regionConfig, TimeSeriesHeaderFactory headerFactory,
                                                                            int synchLevel, long expiryTimeSpanMillis,
                                                                            FewsTimeSeriesHeaders harvester) throws DataStoreException {
        // try to get existing array
        TimeSeriesArray<FewsTimeSeriesHeader> array = map.get(group.getIndex());
        if (array != null)
            return array;
        // create time series array from time series set
        array = createEmptyArray(regionConfig, headerFactory, synchLevel, expiryTimeSpanMillis, harvester, group, moduleInstanceDescriptor, ensemble);
        if (array == null)
            return null;
        // store and return
        map.put(group.getIndex(), array);
        newTimeSeriesArrays.add(array);
        return array;
    }

    private static TimeSeriesArray<FewsTimeSeriesHeader> createEmptyArray(RegionConfig regionConfig, TimeSeriesHeaderFactory headerFactory,
                                                                          int synchLevel, long expiryTimeSpanMillis,
                                                                          FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesGroup group,
                                                                          ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember)
            throws DataStoreException {
        // The template set is built with RelativePeriod.NEVER. It is narrowed to the ensemble
        // member when that is not the main member, and given the expiry span.
        TimeSeriesSet template = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, moduleInstanceDescriptor.getPersistentId(),
                synchLevel, regionConfig, RelativePeriod.NEVER, false, false, headerFactory.getTimeSeriesSetBuilder());
        if (template == null)
            return null;
        if (ensembleMember != EnsembleMember.MAIN)
            template = template.createForEnsembleSelection(ensembleMember.toSelection());
        template = template.createForExpiryTime(expiryTimeSpanMillis);
        // The shared header buffer is cleared before the factory fills it through the callback,
        // and only its first header is used.
        timeSeriesHeaders.clear();
        headerFactory.createTimeSeriesHeader(template, timeSeriesHeaders::add);
        if (timeSeriesHeaders.isEmpty())
            return null;
        FewsTimeSeriesHeader header = timeSeriesHeaders.get(0);
        // A scalar irregular array with initial size 0, using the parameter's value resolution as
        // its default.
        TimeSeriesArray<FewsTimeSeriesHeader> newArray = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, header, IrregularTimeStep.INSTANCE, 0);
        newArray.setDefaultValueResolution(header.getParameter().getValueResolution());
        return newArray;
    }

}
