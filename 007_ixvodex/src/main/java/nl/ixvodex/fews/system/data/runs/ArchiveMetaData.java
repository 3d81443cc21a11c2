/*
 * Holds the metadata of an archived task run: the creating task run, an expiry time, latest
 * available times by name, JRE, build and configuration version strings, and the task runs, module
 * runs, modifiers, warm states and time-series blob keys the run used. It converts to and from an
 * XML document built from Castor-generated types. Reading goes through
 * createFromCompressedXmlText, which gunzips and unmarshals, then createFromCastor, which resolves
 * each stored id against a Runs lookup. Writing goes through marshall, which builds the Castor
 * tree from the fields and is shared by the gzip and plain-text outputs. Parameter ids, location
 * ids and periods are parallel arrays read by index up to getParLocPeriodSize.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ArchiveMetaDataComplexType;
import nl.ixvodex.fews.castor.LatestAvailableData;
import nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskRunKeyComplexType;
import nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType;
import nl.ixvodex.fews.castor.UsedModifierDescriptors;
import nl.ixvodex.fews.castor.UsedModuleInstanceRuns;
import nl.ixvodex.fews.castor.UsedStates;
import nl.ixvodex.fews.castor.UsedTaskRuns;
import nl.ixvodex.fews.castor.UsedTimeSeriesBlobs;
import nl.ixvodex.fews.castor.WarmStateKeyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.states.StateKey;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public final class ArchiveMetaData implements MemorySizeProvider {
    /**
     * Class handle used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<ArchiveMetaData> clasz = Clasz.get(ArchiveMetaData.class);
    /**
     * Shared empty instance: no latest-available entries, so isEmpty is true, and getMemorySize
     * reports 0 for it.
     */
    public static final ArchiveMetaData NONE = new ArchiveMetaData();
    public static final String UNKNOWN_CONFIGURATION_VERSION = "unknown";

    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final long earliestExpiryTime;
    /**
     * Latest available time in milliseconds per name; marshalling writes the values as GMT
     * date-times and reading parses them back the same way.
     */
    private final Map<String, Long> latestAvailableMap;
    private final String jreVersion;
    private final String buildVersion;
    private final String configVersion;

    private final TaskRunDescriptor[] taskRunDescriptors;
    private final ModuleRunDescriptor[] moduleRunDescriptors;
    private final ModifierDescriptor[] modifierDescriptors;
    private final StateKey[] states;

    /**
     * Parallel with locationIds and periods, index for index; all three are null when the XML had
     * no time-series blob element.
     */
    private final CharSequence[] parameterIds;
    private final CharSequence[] locationIds;
    private final Period[] periods;

    /**
     * Builds only NONE; earliestExpiryTime is Long.MIN_VALUE and every array is empty rather than
     * null.
     */
    private ArchiveMetaData() {
        this.creatorTaskRunDescriptor = TaskRunDescriptor.NONE;
        this.earliestExpiryTime = Long.MIN_VALUE;
        this.latestAvailableMap = Collections.emptyMap();
        this.jreVersion = null;
        this.buildVersion = null;
        this.configVersion = null;
        this.moduleRunDescriptors = ModuleRunDescriptor.clasz.emptyArray();
        this.taskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();
        this.modifierDescriptors = ModifierDescriptor.clasz.emptyArray();
        this.states = StateKey.clasz.emptyArray();
        this.parameterIds = Clasz.strings.emptyArray();
        this.locationIds = Clasz.strings.emptyArray();
        this.periods = Period.clasz.emptyArray();
    }

    /**
     * Stores every argument as given. parameterIds, locationIds and periods must be null together
     * or have equal lengths, because getCastorTimeSeriesBlobs reads all three by the index range
     * of parameterIds.
     */
    public ArchiveMetaData(TaskRunDescriptor creatorTaskRunDescriptor, long earliestExpiryTime,
                           Map<String, Long> latestAvailableMap, String jreVersion, String buildVersion,
                           String configVersion, ModuleRunDescriptor[] moduleRunDescriptors,
                           TaskRunDescriptor[] taskRunDescriptors, ModifierDescriptor[] modifierDescriptors,
                           StateKey[] states, CharSequence[] parameterIds, CharSequence[] locationIds, Period[] periods) {
        this.creatorTaskRunDescriptor = creatorTaskRunDescriptor;
        this.earliestExpiryTime = earliestExpiryTime;
        this.latestAvailableMap = latestAvailableMap;
        this.jreVersion = jreVersion;
        this.buildVersion = buildVersion;
        this.configVersion = configVersion;
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.taskRunDescriptors = taskRunDescriptors;
        this.modifierDescriptors = modifierDescriptors;
        this.states = states;
        this.parameterIds = parameterIds;
        this.locationIds = locationIds;
        this.periods = periods;
    }

    public TaskRunDescriptor getCreatorTaskRunDescriptor() {
        return creatorTaskRunDescriptor;
    }

    public long getEarliestExpiryTime() {
        return earliestExpiryTime;
    }

    // An empty map means no restriction; an unknown name means nothing is available
    public long getLatestAvailableTime(String timeZoneId) {
        if (latestAvailableMap.isEmpty())
            return Long.MAX_VALUE;
        // With the map {"GMT" -> 1000}, asking for "GMT" gives 1000, while asking for "CET" gives
        // Long.MIN_VALUE.
        Long latestAvailableTime = latestAvailableMap.get(timeZoneId);
        return latestAvailableTime == null?Long.MIN_VALUE:latestAvailableTime;
    }

    /**
     * Looks only at the latest-available map, so an instance that lists used runs, states or blobs
     * but has no latest-available entries still counts as empty.
     */
    public boolean isEmpty() {
        return latestAvailableMap.isEmpty();
    }

    public ModuleRunDescriptor[] getModuleRunDescriptors() {
        return ModuleRunDescriptor.clasz.copyOfArray(moduleRunDescriptors);
    }

    public TaskRunDescriptor[] getTaskRunDescriptors() {
        return TaskRunDescriptor.clasz.copyOfArray(taskRunDescriptors);
    }

    /**
     * Null arrays report zero entries; otherwise valid indexes for the three indexed getters run
     * from 0 to size minus one.
     */
    public int getParLocPeriodSize() {
        if (parameterIds == null)
            return 0;
        return parameterIds.length;
    }

    public CharSequence getParameterId(int index) {
        return parameterIds[index];
    }

    public CharSequence getLocationId(int index) {
        return locationIds[index];
    }

    public Period getPeriod(int index) {
        return periods[index];
    }

    public StateKey[] getStateKeys() {
        return StateKey.clasz.copyOfArray(states);
    }

    public ModifierDescriptor[] getModifierDescriptors() {
        return ModifierDescriptor.clasz.copyOfArray(modifierDescriptors);
    }

    /**
     * The stream is read as gzip-compressed UTF-8 XML and unmarshalled without schema validation;
     * ids inside are resolved against runs, so runs must already know the referenced task runs.
     * Any failure, whether from I/O, parsing, the cast or resolving, is rethrown wrapped in a
     * RuntimeException, and the reader is closed when the method exits.
     */
    public static ArchiveMetaData createFromCompressedXmlText(InputStream compressedInputStream, Runs runs) {
        Arguments.require.notNull(compressedInputStream);
        try (BufferedReader bis = new BufferedReader(new InputStreamReader(new UnsyncBufferedInputStream(new SafeGZipInputStream(compressedInputStream))
                , StandardCharsets.UTF_8)))
        {
            ArchiveMetaDataComplexType archiveMetaDataCastor = (ArchiveMetaDataComplexType) CastorUtils.unmarshallSkipValidation(bis, "ArchiveMetaData", ArchiveMetaDataComplexType.class);
            return createFromCastor(archiveMetaDataCastor, runs);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The writer is closed in the finally block even when marshalling fails. For the gzip chain
     * that close also flushes the buffer and finishes the gzip trailer, so callers read the output
     * only after this returns. Every exception, including one from close, becomes a
     * DataStoreException.
     */
    private void marshall(Writer writer) throws DataStoreException {
        try {
            try {
                ArchiveMetaDataComplexType archiveMetaDataCastor = new ArchiveMetaDataComplexType();
                archiveMetaDataCastor.setTaskRunId(creatorTaskRunDescriptor.getId());
                // The creator's dispatch time is written in GMT; createFromCastor reads this same
                // element back as earliestExpiryTime.
                archiveMetaDataCastor.setDispatchTime(CastorUtils.createDateTime(creatorTaskRunDescriptor.getDispatchTime(), TimeZoneUtils.GMT));
                // The get methods below return null for empty data, so the matching optional
                // elements are left out of the XML.
                archiveMetaDataCastor.setUsedTaskRuns(getCastorTaskRuns());
                archiveMetaDataCastor.setUsedModuleInstanceRuns(getCastorModuleRuns());
                archiveMetaDataCastor.setUsedStates(getCastorStates());
                archiveMetaDataCastor.setUsedTimeSeriesBlobs(getCastorTimeSeriesBlobs());
                archiveMetaDataCastor.setLatestAvailableData(getLastAvailableData());
                archiveMetaDataCastor.setUsedModifierDescriptors(getCastorModifierDescriptors());
                archiveMetaDataCastor.setUsedBuild(buildVersion);
                archiveMetaDataCastor.setUsedJre(jreVersion);
                archiveMetaDataCastor.setUsedConfigurationVersion(configVersion);
                CastorUtils.marshal(writer, "archiveMetaData", archiveMetaDataCastor, "archiveMetaData", "archiveMetaData.xsd");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new DataStoreException("Error creating xml task run properties:" + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Turns each map entry into one LatestAvailableData element carrying the name and the time as
     * a GMT date-time.
     */
    private LatestAvailableData[] getLastAvailableData() {
        Clasz<LatestAvailableData> clasz = Clasz.get(LatestAvailableData.class);
        return clasz.newArrayFromKeyValues(latestAvailableMap, (timeZoneId, latestAvailableTime) -> {
            LatestAvailableData availableData = new LatestAvailableData();
            availableData.setName(timeZoneId);
            availableData.setLatestAvailableTime(CastorUtils.createDateTime(latestAvailableTime, TimeZoneUtils.GMT));
            return availableData;
        });
    }

    /**
     * Rebuilds an instance from the unmarshalled tree. Stored ids are looked up in runs rather
     * than carried as values, so what comes back depends on what runs holds at read time.
     */
    private static ArchiveMetaData createFromCastor(ArchiveMetaDataComplexType archiveMetaDataCastor, Runs runs) {
        TaskRunDescriptor creatorTaskRunDescriptor = runs.getTaskRunDescriptors().get(archiveMetaDataCastor.getTaskRunId());
        long earliestExpiryTime = CastorUtils.getDateTime(archiveMetaDataCastor.getDispatchTime(), TimeZoneUtils.GMT);
        ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(archiveMetaDataCastor, runs);
        StateKey[] states = getStateKeys(archiveMetaDataCastor, runs);
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(archiveMetaDataCastor, runs);
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(archiveMetaDataCastor, runs);
        Map<String, Long> latestAvailableMap = getLastAvailableMap(archiveMetaDataCastor);
        // Version strings are interned through TextUtils, so equal values read for many archives
        // can share one String.
        String jreVersion = TextUtils.intern(archiveMetaDataCastor.getUsedJre());
        String buildVersion = TextUtils.intern(archiveMetaDataCastor.getUsedBuild());
        String configVersion = TextUtils.intern(archiveMetaDataCastor.getUsedConfigurationVersion());

        CharSequence[] parameterIds, locationIds;
        Period[] periods;
        UsedTimeSeriesBlobs castorUsedTimeSeriesBlobs = archiveMetaDataCastor.getUsedTimeSeriesBlobs();
        if (castorUsedTimeSeriesBlobs == null) {
            // Null rather than empty, so getParLocPeriodSize reports zero and a later marshall
            // leaves the blob element out again.
            parameterIds = locationIds = null;
            periods = null;
        } else {
            parameterIds = Clasz.charSequences.newArray(castorUsedTimeSeriesBlobs.getTimeSeriesBlobCount());
            locationIds = Clasz.charSequences.newArray(castorUsedTimeSeriesBlobs.getTimeSeriesBlobCount());
            periods = Period.clasz.newArray(castorUsedTimeSeriesBlobs.getTimeSeriesBlobCount());
            // Interns the parsed periods so blobs with equal periods share one Period object; 10
            // is only the list's starting size.
            UniqueList uniqueList = new UniqueList(10);
            for (int i = 0, n = castorUsedTimeSeriesBlobs.getTimeSeriesBlobCount(); i < n; i++) {
                TimeSeriesBlobKeyComplexType keyCastor = castorUsedTimeSeriesBlobs.getTimeSeriesBlob(i);
                // Ids are passed through IdsCompressUtils.expand before interning, so the arrays
                // hold the expanded form; marshalling writes these expanded values back unchanged.
                parameterIds[i] = IdsCompressUtils.intern(IdsCompressUtils.expand(keyCastor.getParameterId(), false));
                locationIds[i] = IdsCompressUtils.intern(IdsCompressUtils.expand(keyCastor.getLocationId(), false));
                periods[i] = (Period) uniqueList.intern(CastorUtils.createPeriodFromCastor(keyCastor.getPeriod()));
            }
        }
        return new ArchiveMetaData(creatorTaskRunDescriptor,
                earliestExpiryTime,
                latestAvailableMap,
                jreVersion,
                buildVersion, configVersion,
                moduleRunDescriptors,
                taskRunDescriptors,
                modifierDescriptors,
                states,
                parameterIds, locationIds,
                periods);
    }

    /**
     * Each WarmState element holds one task run id and any number of state ids; one StateKey is
     * created per state id, all sharing that element's system activity descriptor. Missing
     * UsedStates gives an empty array.
     */
    private static StateKey[] getStateKeys(ArchiveMetaDataComplexType archiveMetaDataCastor, Runs runs) {
        List<StateKey> stateKeyList;
        UsedStates castorUsedStates = archiveMetaDataCastor.getUsedStates();
        if (castorUsedStates == null) {
            return StateKey.clasz.emptyArray();
        }
        stateKeyList = new ArrayList<>();
        for (int i = 0, n = castorUsedStates.getWarmStateCount(); i < n; i++) {
            WarmStateKeyComplexType warmStateKeyCastor = castorUsedStates.getWarmState(i);
            for (int j = 0, m = warmStateKeyCastor.getStateIdCount(); j < m; j++) {
                // The lookup depends only on the outer element but runs once per state id; its
                // result is passed on without a null check.
                SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(warmStateKeyCastor.getTaskRunId());
                stateKeyList.add(new StateKey(systemActivityDescriptor,
                        TextUtils.parseInt(warmStateKeyCastor.getStateId(j))));
            }
        }
        return StateKey.clasz.newArrayFrom(stateKeyList);
    }

    /**
     * Each entry is resolved in two steps: its task run id to a system activity descriptor, then
     * that descriptor plus the modifier id to a ModifierDescriptor. An entry whose task run id is
     * not found maps to null instead of reaching the second lookup.
     */
    private static ModifierDescriptor[] getModifierDescriptors(ArchiveMetaDataComplexType archiveMetaDataCastor, Runs runs) {
        UsedModifierDescriptors castorUsedModifierDescriptors = archiveMetaDataCastor.getUsedModifierDescriptors();
        if (castorUsedModifierDescriptors == null) {
            return ModifierDescriptor.clasz.emptyArray();
        }
        return ModifierDescriptor.clasz.newArrayFromMapped(castorUsedModifierDescriptors.getModifierDescriptor(), modifierDescriptorKeyCastor -> {
            SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(modifierDescriptorKeyCastor.getTaskRunId());
            if (systemActivityDescriptor == null)
                return null;
            return runs.getModifierDescriptors().get(systemActivityDescriptor, modifierDescriptorKeyCastor.getModifierId());
        });
    }

    /**
     * Missing elements give an empty map, which getLatestAvailableTime treats as no restriction.
     * If two elements share a name, the later one replaces the earlier, because map.put
     * overwrites.
     */
    private static Map<String, Long> getLastAvailableMap(ArchiveMetaDataComplexType archiveMetaDataCastor) {
        LatestAvailableData[] latestAvailableDatas = archiveMetaDataCastor.getLatestAvailableData();
        if (latestAvailableDatas == null)
            return Collections.emptyMap();
        HashMap<String, Long> map = new HashMap<>();
        for (LatestAvailableData latestAvailableData : latestAvailableDatas) {
            long latestAvailableTime = CastorUtils.getDateTime(latestAvailableData.getLatestAvailableTime(), TimeZoneUtils.GMT);
            map.put(latestAvailableData.getName(), latestAvailableTime);
        }
        return map;
    }

    /**
     * Each ModuleInstanceRun element names one task run and lists decorated module instance ids.
     * Every id is split into its module instance or prefixed group id and its ensemble id, and
     * those are looked up under the resolved task run. Ids whose task run or module run cannot be
     * resolved are skipped, so the result can be shorter than the stored list.
     */
    private static ModuleRunDescriptor[] getModuleRunDescriptors(ArchiveMetaDataComplexType archiveMetaDataCastor, Runs runs) {
        UsedModuleInstanceRuns castorUsedModuleRuns = archiveMetaDataCastor.getUsedModuleInstanceRuns();
        if (castorUsedModuleRuns == null)
            return ModuleRunDescriptor.clasz.emptyArray();
        List<ModuleRunDescriptor> moduleRunDescriptorList = new ArrayList<>(castorUsedModuleRuns.getModuleInstanceRunCount());
        for (int i = 0, n = castorUsedModuleRuns.getModuleInstanceRunCount(); i < n; i++) {
            ModuleInstanceRunKeyComplexType moduleInstanceRunKey = castorUsedModuleRuns.getModuleInstanceRun(i);
            for (int j = 0, m = moduleInstanceRunKey.getModuleInstanceIdCount(); j < m; j++) {
                // Resolved again for every module id of the element; when the task run is unknown
                // every id of that element is skipped.
                TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(moduleInstanceRunKey.getTaskRunId());
                if (taskRunDescriptor == null) continue;
                String moduleInstanceIdOrPrefixedGroupId;
                String dbModuleInstanceId = moduleInstanceRunKey.getModuleInstanceId(j);
                moduleInstanceIdOrPrefixedGroupId = ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(dbModuleInstanceId);
                String ensembleId = ModuleInstanceIdDecorationUtils.getEnsembleId(dbModuleInstanceId, moduleInstanceIdOrPrefixedGroupId);
                ModuleRunDescriptor moduleRunDescriptor = runs.getModuleRunDescriptors()
                        .getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId,
                                ensembleId);
                if (moduleRunDescriptor == null)
                    continue;
                moduleRunDescriptorList.add(moduleRunDescriptor);
            }
        }
        return ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorList);
    }

    /**
     * One lookup per TaskRun element, in document order; missing UsedTaskRuns gives an empty
     * array.
     */
    private static TaskRunDescriptor[] getTaskRunDescriptors(ArchiveMetaDataComplexType archiveMetaDataCastor, Runs runs) {
        UsedTaskRuns castorUsedTaskRuns = archiveMetaDataCastor.getUsedTaskRuns();
        if (castorUsedTaskRuns == null)
            return TaskRunDescriptor.clasz.emptyArray();
        return TaskRunDescriptor.clasz.newArrayFromMapped(castorUsedTaskRuns.getTaskRun(),
                taskRunKeyCastor -> runs.getTaskRunDescriptors().get(taskRunKeyCastor.getTaskRunId()));
    }

    /**
     * Writes the id of each modifier's system activity descriptor as the task run id, which
     * getModifierDescriptors resolves back through getSystemActivityDescriptors.
     */
    private UsedModifierDescriptors getCastorModifierDescriptors() {
        if(modifierDescriptors.length == 0)
            return null;
        UsedModifierDescriptors castorModifierDescriptors = new UsedModifierDescriptors();
        for (ModifierDescriptor usedModifierDescriptor : modifierDescriptors) {
            ModifierDescriptorKeyComplexType key = new ModifierDescriptorKeyComplexType();
            key.setTaskRunId(usedModifierDescriptor.getSystemActivityDescriptor().getId());
            key.setModifierId(usedModifierDescriptor.getModifierId());
            castorModifierDescriptors.addModifierDescriptor(key);
        }
        return castorModifierDescriptors;
    }

    /**
     * Groups module runs by their task run's system activity descriptor so each one yields a
     * single element listing all its module ids, in first-seen order. For example, descriptors
     * A/m1, B/m2, A/m3 give two elements, A with m1 and m3 and B with m2.
     */
    private UsedModuleInstanceRuns getCastorModuleRuns() {
        if (moduleRunDescriptors.length == 0)
            return null;
        HashMap<SystemActivityDescriptor, ModuleInstanceRunKeyComplexType> concatKeyCastorMap = new HashMap<>();
        UsedModuleInstanceRuns castorModuleRuns = new UsedModuleInstanceRuns();
        for (ModuleRunDescriptor descriptor : moduleRunDescriptors) {
            SystemActivityDescriptor systemActivityDescriptor = descriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
            String moduleInstanceId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
            String ensembleId = descriptor.getEnsembleId();
            ModuleInstanceRunKeyComplexType moduleRunKeyCastor = concatKeyCastorMap.get(systemActivityDescriptor);
            if (moduleRunKeyCastor == null) {
                moduleRunKeyCastor = new ModuleInstanceRunKeyComplexType();
                moduleRunKeyCastor.setTaskRunId(systemActivityDescriptor.getId());
                // The new element is recorded in the map before it is added to the output, so
                // later descriptors of the same task run find it and append to it.
                CollectionUtils.extend(concatKeyCastorMap, systemActivityDescriptor, moduleRunKeyCastor);
                castorModuleRuns.addModuleInstanceRun(moduleRunKeyCastor);
            }
            // The module instance or group id and the ensemble id are joined into one decorated
            // string, the form getModuleRunDescriptors splits apart when reading.
            moduleRunKeyCastor.addModuleInstanceId(ModuleInstanceIdDecorationUtils.decorate(moduleInstanceId, ensembleId, -1, 0));
        }
        return castorModuleRuns;
    }

    /**
     * One TaskRun element per descriptor, in array order, carrying only its id.
     */
    private UsedTaskRuns getCastorTaskRuns() {
        if(taskRunDescriptors.length == 0)
            return null;
        UsedTaskRuns castorTaskRuns = new UsedTaskRuns();
        for (TaskRunDescriptor usedTaskRunDescriptor : taskRunDescriptors) {
            TaskRunKeyComplexType taskRunKeyComplexType = new TaskRunKeyComplexType();
            taskRunKeyComplexType.setTaskRunId(usedTaskRunDescriptor.getId());
            castorTaskRuns.addTaskRun(taskRunKeyComplexType);
        }
        return castorTaskRuns;
    }

    /**
     * Emits one blob per index, combining the three parallel arrays. Null parameterIds returns
     * null so the element is omitted, which createFromCastor reads back as null arrays.
     */
    private UsedTimeSeriesBlobs getCastorTimeSeriesBlobs() {
        if (parameterIds == null)
            return null;
        UsedTimeSeriesBlobs castorTimeSeriesBlobs = new UsedTimeSeriesBlobs();
        for (int i = 0; i < parameterIds.length; i++) {
            TimeSeriesBlobKeyComplexType timeSeriesBlobKeyCastor = new TimeSeriesBlobKeyComplexType();
            timeSeriesBlobKeyCastor.setParameterId(toString(parameterIds[i]));
            timeSeriesBlobKeyCastor.setLocationId(toString(locationIds[i]));
            timeSeriesBlobKeyCastor.setPeriod(CastorUtils.getPeriodCastorObject(periods[i]));
            castorTimeSeriesBlobs.addTimeSeriesBlob(timeSeriesBlobKeyCastor);
        }
        return castorTimeSeriesBlobs;
    }

    /**
     * Passes null through so an absent id stays absent in the Castor object.
     */
    private static String toString(CharSequence v) {
        return v == null ? null : v.toString();
    }

    /**
     * Groups states by system activity descriptor the same way getCastorModuleRuns groups module
     * runs, one WarmState element per descriptor with all its state ids appended. Two states 3 and
     * 5 of one task run give one element holding "3" and "5".
     */
    private UsedStates getCastorStates() {
        if (states.length == 0)
            return null;
        UsedStates castorStates = new UsedStates();
        HashMap<SystemActivityDescriptor, WarmStateKeyComplexType> concatKeyCastorMap = new HashMap<>();
        for (StateKey stateKey : states) {
            String stateId = TextUtils.toString(stateKey.getStateId());
            SystemActivityDescriptor systemActivityDescriptor = stateKey.getSystemActivityDescriptor();
            WarmStateKeyComplexType warmStateKeyCastor = concatKeyCastorMap.get(systemActivityDescriptor);
            if (warmStateKeyCastor == null) {
                warmStateKeyCastor = new WarmStateKeyComplexType();
                warmStateKeyCastor.setTaskRunId(systemActivityDescriptor.getId());
                CollectionUtils.extend(concatKeyCastorMap, systemActivityDescriptor, warmStateKeyCastor);
                castorStates.addWarmState(warmStateKeyCastor);
            }
            warmStateKeyCastor.addStateId(stateId);
        }
        return castorStates;
    }

    /**
     * The writer chain runs writer, buffer, gzip, then an in-memory byte buffer. toByteArray is
     * called only after marshall has closed the writer, which finishes the gzip stream; reading
     * earlier would give truncated data. Only IOException, thrown while setting up the chain, is
     * wrapped here; a DataStoreException from marshall passes through.
     */
    public byte[] getCompressedXmlText() throws DataStoreException {
        try {
            ChunkedByteArrayOutputStream outputStreamNoSpace = new ChunkedByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStreamNoSpace);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(gzipOutputStream);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            marshall(outputStreamWriter);
            return outputStreamNoSpace.toByteArray();
        }
        catch (IOException e) {
            throw new DataStoreException("Error creating xml archive meta data", e);
        }
    }

    /**
     * Same XML as getCompressedXmlText but uncompressed. Reading the StringWriter after marshall
     * has closed it works, because closing a StringWriter has no effect.
     */
    public String getXmlText() throws DataStoreException {
        StringWriter stringWriter = new StringWriter();
        marshall(stringWriter);
        return stringWriter.toString();
    }

    public String getUsedJre() {
        return jreVersion;
    }

    public String getUsedBuild() {
        return buildVersion;
    }

    public String getUsedConfigurationVersion() {
        return configVersion;
    }

    /**
     * NONE reports 0. The map and the three descriptor arrays are counted shallowly, while states,
     * ids and periods are measured with sizeOf. The id and period arrays may be null when the XML
     * had no blob element.
     */
    public long getMemorySize() {
        return this == NONE ? 0 :
                clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(latestAvailableMap)
                + MemorySizeUtils.getShallowSizeOf(taskRunDescriptors)
                + MemorySizeUtils.getShallowSizeOf(moduleRunDescriptors)
                + MemorySizeUtils.getShallowSizeOf(modifierDescriptors)
                + MemorySizeUtils.sizeOf(states)
                + MemorySizeUtils.sizeOf(parameterIds)
                + MemorySizeUtils.sizeOf(locationIds)
                + MemorySizeUtils.sizeOf(periods);
    }
}
