/*
 * Records which stored items a run used: task runs, module instance runs, warm states, tasks,
 * what-if scenarios, modifiers, and per parameter/location pair the period of the time series
 * read. Alongside these it keeps the earliest expiry time among items from other task runs, the
 * latest creation time seen per forecasting shell id, and the JRE, build and configuration
 * versions. An instance is made frozen by the builder constructor or by
 * createFromCompressedXmlText, or made open by the (taskRunId, dispatchTime) constructor, filled
 * through the add methods and then closed with freeze(). getCompressedXmlText writes the frozen
 * data as gzipped UTF-8 XML, and createFromCompressedXmlText reads it back.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ArchiveMetaDataComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.FewsSessionKeyComplexType;
import nl.ixvodex.fews.castor.LatestAvailableData;
import nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskKeyComplexType;
import nl.ixvodex.fews.castor.TaskRunKeyComplexType;
import nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType;
import nl.ixvodex.fews.castor.UsedFewsSessions;
import nl.ixvodex.fews.castor.UsedModifierDescriptors;
import nl.ixvodex.fews.castor.UsedModuleInstanceRuns;
import nl.ixvodex.fews.castor.UsedStates;
import nl.ixvodex.fews.castor.UsedTaskRuns;
import nl.ixvodex.fews.castor.UsedTasks;
import nl.ixvodex.fews.castor.UsedTimeSeriesBlobs;
import nl.ixvodex.fews.castor.UsedWhatIfScenarios;
import nl.ixvodex.fews.castor.WarmStateKeyComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioKeyComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.states.StateKey;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceState;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;

public class ArchiveMetaData {

    /**
     * Id of the task run that created this meta data; the private constructor rejects null, so it
     * is never null.
     */
    private final String creatorTaskRunId;
    /**
     * Always holds creatorTaskRunId, and addCreatorTaskRunKey can add more; addState and
     * addTaskRunDescriptor do not lower the expiry time for items from any of these runs.
     */
    private HashSet<String> creatorTaskRunIds = new HashSet<String>(1);
    /**
     * Only raised by addDispatchTime, so it ends as the latest dispatch time passed in.
     */
    private long dispatchTime;
    /**
     * Starts at Long.MAX_VALUE and is only lowered by addExpiryTime, so it holds the minimum
     * expiry of the counted items; Long.MAX_VALUE means none was counted.
     */
    private long expiryTime;
    /**
     * Forecasting shell id to the largest creation time seen for it; the private constructor
     * always replaces this initial map, with the map it is given or a new HashMap.
     */
    private Map<String, Long> latestAvailableMap = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Each key is (task run id, module instance id or prefixed group id, ensemble id); the
     * ensemble id may be null.
     */
    private Set<TripleKey<String, String, String>> moduleInstanceRunKeys = Collections.synchronizedSet(new HashSet<TripleKey<String, String, String>>());
    private Set<String> taskRunKeys = Collections.synchronizedSet(new HashSet<String>());
    private Set<ModifierDescriptorKey> modifierDescriptorKeys = Collections.synchronizedSet(new HashSet<ModifierDescriptorKey>());

    /**
     * Only set by the open (taskRunId, dispatchTime) constructor. It gives each distinct
     * (parameter, location) pair an index into the three arrays below and is the lock for them;
     * when it is null, those arrays are exactly as long as the number of entries.
     */
    private UniqueList<CompoundKey<String, String>> parameterLocationIndexGenerator = null;
    /**
     * parameterIds, locationIds and periods are parallel: entry i of each describes the same pair.
     * In open mode they can be longer than the used part, so readers must stop at
     * getParLocPeriodSize().
     */
    private String[] parameterIds;
    private String[] locationIds;
    private Period[] periods;

    /**
     * Unlike the key sets above, states and taskKeys are plain HashSets without synchronization.
     */
    private HashSet<StateKey> states = new HashSet<StateKey>();
    private HashSet<String> taskKeys = new HashSet<String>();

    /**
     * Module instance runs passed to addChainForModuleInstanceRun whose predecessors still have to
     * be checked; freeze() walks and then empties this set.
     */
    private Set<ModuleInstanceRunDescriptor> chains = new java.util.HashSet<ModuleInstanceRunDescriptor>();
    private HashSet<String> whatIfScenarioKeys = new HashSet<String>();
    /**
     * Module instances of the current run; blobs they wrote do not lower the expiry time in
     * addTimeSeriesBlob.
     */
    private Set<String> moduleInstanceIdsOfCurrentRun = new HashSet<String>();
    private String jreVersion;
    private String buildVersion;
    private String configVersion;
    /**
     * True after every constructor except the open one, and after freeze(); marshall refuses to
     * write while it is false, but the add methods do not check it.
     */
    private boolean frozen;

    public static final String UNKNOWN_CONFIGURATION_VERSION = "unknown";

    /**
     * Meta data of a run that records nothing (ArchiveMetaDataBuilder.NONE): no used items, the
     * running JRE with build "0".
     */
    public static final ArchiveMetaData NONE = new ArchiveMetaData("none", Long.MIN_VALUE, null, null, null, null, null, null,
            null, null, null, null, System.getProperty("java.version"), "0", UNKNOWN_CONFIGURATION_VERSION);

    /**
     * Frozen meta data of everything the creator used, as collected by ArchiveMetaDataBuilder. The
     * used task runs add their tasks and what-if scenarios.
     */
    public ArchiveMetaData(TaskRunDescriptor creatorTaskRunDescriptor, long earliestExpiryTime, Map<String, Long> latestAvailableMap,
                           String jreVersion, String buildVersion, String configVersion, ModuleRunDescriptor[] usedModuleRuns,
                           TaskRunDescriptor[] usedTaskRuns, ModifierDescriptor[] usedModifierDescriptors) {
        // Delegates with the creator's id and dispatch time; latestAvailableMap is copied into a
        // new HashMap, so later changes to the caller's map do not reach this object.
        this(creatorTaskRunDescriptor.getSystemActivityDescriptor().getId(), creatorTaskRunDescriptor.getDispatchTime(), null, null, null,
                null, null, null, null, null, null, new HashMap<String, Long>(latestAvailableMap), jreVersion, buildVersion, configVersion);
        // Replaces the Long.MAX_VALUE set by the delegate; the loops below add keys straight into
        // the sets without addExpiryTime, so the builder's value is final here.
        this.expiryTime = earliestExpiryTime;
        for (ModuleRunDescriptor moduleRun : usedModuleRuns) {
            // The key takes the id of the module run's own task run, which may differ from the
            // creator's.
            moduleInstanceRunKeys.add(new TripleKey<String, String, String>(moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor().getId(),
                    moduleRun.getModuleInstanceIdOrPrefixedGroupId(), moduleRun.getEnsembleId()));
        }
        for (TaskRunDescriptor taskRun : usedTaskRuns) {
            taskRunKeys.add(taskRun.getSystemActivityDescriptor().getId());
            // Also records the task's what-if scenario, if it has one.
            addTaskDescriptor(taskRun.getTaskDescriptor());
        }
        for (ModifierDescriptor modifier : usedModifierDescriptors) {
            modifierDescriptorKeys.add(new ModifierDescriptorKey(modifier.getSystemActivityDescriptor().getId(), modifier.getModifierId()));
        }
    }

    /**
     * Returns only the original creator id, never ids added through addCreatorTaskRunKey.
     */
    public String getTaskRunId() {
        return creatorTaskRunId;
    }

    @SuppressWarnings(value = "unchecked")
    public HashSet getCreatorTaskRunIds() {
        // Returns a shallow copy, so callers cannot change the set used by the expiry checks.
        return (HashSet) creatorTaskRunIds.clone();
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    public long getEarliestExpiryTime() {
        return expiryTime;
    }

    /**
     * An empty map gives Long.MAX_VALUE; otherwise an id not in the map gives Long.MIN_VALUE.
     * Example: with {A: 1000}, "A" gives 1000 and "B" gives Long.MIN_VALUE, while with an empty
     * map every id gives Long.MAX_VALUE.
     */
    public long getLatestAvailableTime(final String fssId) {
        if (latestAvailableMap.isEmpty())
            return Long.MAX_VALUE;
        Long latestAvailableTime = latestAvailableMap.get(fssId);
        if (latestAvailableTime == null)
            return Long.MIN_VALUE;
        else return latestAvailableTime;
    }

    /**
     * Looks only at the available-time map, so it can be true while other keys are present, e.g.
     * keys added through the add...Key methods or items whose task run has no forecasting shell
     * id.
     */
    public boolean isEmpty() {
        return latestAvailableMap.isEmpty();
    }

    public TripleKey<String, String, String>[] getModuleInstanceRunKeys() {
        // Returns a snapshot array; getModuleInstanceRunSet below returns the live set, and
        // changes to that set change this object.
        return moduleInstanceRunKeys.toArray(new TripleKey[moduleInstanceRunKeys.size()]);
    }

    public Set<TripleKey<String, String, String>> getModuleInstanceRunSet() {
        return moduleInstanceRunKeys;
    }

    /**
     * For each chain, collects its predecessors nearest first, then scans them from the oldest
     * forward. From the first one already in moduleInstanceRunKeys on, that predecessor and every
     * newer one are added. Example: chain C with predecessors B, then A (oldest), gives list [B,
     * A]. If A is used, A and B are added; if only B is used, A is skipped and B is added; if
     * neither is used, nothing is added. C itself was added by addChainForModuleInstanceRun.
     */
    private void addMissingLinksFromCurrentToUsedModuleRuns() {
        for (ModuleInstanceRunDescriptor chain : chains) {

            // create a list containing the preceeding ModuleInstanceRunDescriptors (the beginning of the chain)
            ArrayList<ModuleInstanceRunDescriptor> list = new ArrayList<ModuleInstanceRunDescriptor>();
            ModuleInstanceRunDescriptor descriptor = chain;
            // The walk stops at the NONE descriptor (compared by identity); a chain whose
            // predecessor is NONE gives an empty list.
            while ((descriptor = descriptor.getPreviousModuleInstanceRunDescriptor()) != ModuleInstanceRunDescriptor.NONE) {
                list.add(descriptor);
            }

            // Search the beginning of the chain in the used module instance runs. If the beginning of the chain is found, add all
            // missing items to the used module instance runs.
            boolean startLogging = false;
            for (int i = list.size() - 1; i >= 0; i--) {
                ModuleInstanceRunDescriptor listDescriptor = list.get(i);
                String taskRunId = listDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
                String moduleInstanceIdOrPrefixedGroupId = listDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                String ensembleId = listDescriptor.getEnsembleId();
                if (moduleInstanceRunKeys.contains(new TripleKey<String, String, String>(taskRunId, moduleInstanceIdOrPrefixedGroupId, ensembleId))) {
                    startLogging = true;
                }
                // Once a used link is found, every later link is added, which also records their
                // task runs, expiry and available times.
                if (startLogging)
                    addModuleInstanceRunDescriptor(listDescriptor);
            }
            list.clear();
        }
        // Emptied so that a second freeze() does not walk the same chains again.
        chains.clear();
    }

    public String[] getTaskRunKeys() {
        return taskRunKeys.toArray(new String[taskRunKeys.size()]);
    }

    /**
     * In open mode the count of distinct (parameter, location) pairs, since the arrays may be
     * longer; otherwise the array length, or 0 when no blobs were read.
     */
    public int getParLocPeriodSize() {
        if (parameterLocationIndexGenerator != null) return parameterLocationIndexGenerator.size();
        if (parameterIds == null) return 0;
        return parameterIds.length;
    }

    /**
     * The index must lie below getParLocPeriodSize(); higher slots of an open instance may hold
     * null.
     */
    public final String getParameterId(int index) {
        return parameterIds[index];
    }

    public final String getLocationId(int index) {
        return locationIds[index];
    }

    public final Period getPeriod(int index) {
        return periods[index];
    }

    public StateKey[] getStateKeys() {
        return states.toArray(new StateKey[states.size()]);
    }

    public ModifierDescriptorKey[] getModifierDescriptorKeys() {
        return modifierDescriptorKeys.toArray(new ModifierDescriptorKey[modifierDescriptorKeys.size()]);
    }

    /**
     * The used modifiers, looked up in the runs by their keys; a modifier whose task run or
     * descriptor the runs no longer know is left out.
     */
    public ModifierDescriptor[] getModifierDescriptors(Runs runs) {
        ArrayList<ModifierDescriptor> res = new ArrayList<ModifierDescriptor>();
        for (ModifierDescriptorKey key : getModifierDescriptorKeys()) {
            // Two lookups: task run id to its system activity descriptor, then (descriptor,
            // modifier id) to the modifier.
            SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(key.getTaskRunId());
            ModifierDescriptor modifierDescriptor = systemActivityDescriptor == null ? null : runs.getModifierDescriptors().get(systemActivityDescriptor, key.getModifierId());
            if (modifierDescriptor != null) res.add(modifierDescriptor);
        }
        return res.toArray(new ModifierDescriptor[res.size()]);
    }

    public String[] getTaskKeys() {
        return taskKeys.toArray(new String[taskKeys.size()]);
    }

    public String[] getWhatIfScenarioKeys() {
        return whatIfScenarioKeys.toArray(new String[whatIfScenarioKeys.size()]);
    }

    @SuppressWarnings({"ConstantConditions"})
    public static ArchiveMetaData createFromCompressedXmlText(byte[] xmlCompressedText, TaskRunDescriptors taskRunDescriptors) throws
            DataStoreException {
        if (xmlCompressedText == null)
            throw new NullPointerException("Argument 'xmlCompressedText' missing");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(xmlCompressedText))), IOUtils.UTF8_CHARSET));
            try {
                ArchiveMetaDataComplexType castor =  CastorUtils.unmarshallSkipValidation(reader, "ArchiveMetaData", ArchiveMetaDataComplexType.class);
                return createFromCastor(castor, taskRunDescriptors);
            }
            finally {
                // Closing the reader also closes the gzip and byte streams under it.
                reader.close();
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws IllegalStateException before the try block, so the unfrozen case is not wrapped in a
     * DataStoreException. Each empty section is left out of the XML, and createFromCastor then
     * finds it null. The writer is closed in every case, which getCompressedXmlText needs in order
     * to get complete gzip output.
     */
    private void marshall(Writer writer) throws DataStoreException {
        if (!frozen)
            throw new IllegalStateException("frozen");
        try {
            try {
                ArchiveMetaDataComplexType castor = new ArchiveMetaDataComplexType();
                castor.setTaskRunId(creatorTaskRunId);
                castor.setDispatchTime(CastorUtils.createDateTime(dispatchTime, DateUtils.GMT));
                if (!taskKeys.isEmpty())
                    castor.setUsedTasks(getCastorTasks());
                if (!taskRunKeys.isEmpty())
                    castor.setUsedTaskRuns(getCastorTaskRuns());
                if (!moduleInstanceRunKeys.isEmpty())
                    castor.setUsedModuleInstanceRuns(getCastorModuleInstanceRuns());
                if (!states.isEmpty())
                    castor.setUsedStates(getCastorStates());
                // Uses getParLocPeriodSize rather than the array lengths, because open-mode arrays
                // have spare slots.
                if (getParLocPeriodSize() > 0)
                    castor.setUsedTimeSeriesBlobs(getCastorTimeSeriesBlobs());
                if (!whatIfScenarioKeys.isEmpty())
                    castor.setUsedWhatIfScenarios(getCastorWhatIfScenarios());
                if (!latestAvailableMap.isEmpty())
                    castor.setLatestAvailableData(getLastAvailableData());
                if (!modifierDescriptorKeys.isEmpty())
                    castor.setUsedModifierDescriptors(getCastorModifierDescriptors());
                castor.setUsedBuild(buildVersion);
                castor.setUsedJre(jreVersion);
                castor.setUsedConfigurationVersion(configVersion);

                CastorUtils.marshal(writer, "archiveMetaData", castor, "archiveMetaData", "archiveMetaData.xsd");
            }
            finally {
                writer.close();
            }
        }
        catch (Exception e) {
            throw new DataStoreException("Error creating xml task run properties:" + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Writes one element per forecasting shell id, holding its latest creation time as a GMT
     * date-time.
     */
    private LatestAvailableData[] getLastAvailableData() {
        LatestAvailableData[] res = new LatestAvailableData[latestAvailableMap.size()];
        int i = 0;
        for (String key : latestAvailableMap.keySet()) {
            LatestAvailableData latestAvailableData = new LatestAvailableData();
            latestAvailableData.setName(key);
            Long time = latestAvailableMap.get(key);
            latestAvailableData.setLatestAvailableTime(CastorUtils.createDateTime(time, DateUtils.GMT));
            res[i++] = latestAvailableData;
        }
        return res;
    }

    @SuppressWarnings({"ConstantConditions"})
    private static ArchiveMetaData createFromCastor(ArchiveMetaDataComplexType castor, TaskRunDescriptors taskRunDescriptors) {

        String taskRunId = castor.getTaskRunId();

        DateTimeComplexType castorTime = castor.getDispatchTime();
        long dispatchTime = CastorUtils.getDateTime(castorTime, DateUtils.GMT);

        UsedTasks usedTasks = castor.getUsedTasks();
        String[] taskKeys = null;
        if (usedTasks != null) {
            taskKeys = new String[usedTasks.getTaskCount()];
            for (int i = 0; i < usedTasks.getTaskCount(); i++) {
                TaskKeyComplexType task = usedTasks.getTask(i);
                taskKeys[i] = taskRunDescriptors.intern(task.getTaskId());
            }
        }
        UsedFewsSessions usedFewsSessions = castor.getUsedFewsSessions();
        if (usedFewsSessions != null) {
            String[] fewsSessionKeys = new String[usedFewsSessions.getFewsSessionCount()];
            for (int i = 0; i < usedFewsSessions.getFewsSessionCount(); i++) {
                FewsSessionKeyComplexType session = usedFewsSessions.getFewsSession(i);
                fewsSessionKeys[i] = taskRunDescriptors.intern(session.getTaskRunId());
            }
        }
        UsedWhatIfScenarios usedWhatIfs = castor.getUsedWhatIfScenarios();
        String[] whatIfKeys = null;
        if (usedWhatIfs != null) {
            whatIfKeys = new String[usedWhatIfs.getWhatIfScenarioCount()];
            for (int i = 0; i < usedWhatIfs.getWhatIfScenarioCount(); i++) {
                WhatIfScenarioKeyComplexType whatIf = usedWhatIfs.getWhatIfScenario(i);
                whatIfKeys[i] = whatIf.getWhatIfId();
            }
        }
        UsedModifierDescriptors usedModifiers = castor.getUsedModifierDescriptors();
        ModifierDescriptorKey[] modifierKeys = null;
        if (usedModifiers != null) {
            modifierKeys = new ModifierDescriptorKey[usedModifiers.getModifierDescriptorCount()];
            for (int i = 0; i < usedModifiers.getModifierDescriptorCount(); i++) {
                ModifierDescriptorKeyComplexType descriptor = usedModifiers.getModifierDescriptor(i);
                modifierKeys[i] = new ModifierDescriptorKey(taskRunDescriptors.intern(descriptor.getTaskRunId()),
                        descriptor.getModifierId());
            }
        }

        // The XML groups state ids under their task run; they are flattened into one key per pair.
        // Example: task run R with ids 1 and 2 gives StateKeys (R, 1) and (R, 2).
        UsedStates usedStates = castor.getUsedStates();
        StateKey[] stateKeys = null;
        if (usedStates != null) {
            ArrayList<StateKey> statesList = new ArrayList<StateKey>();
            int n = usedStates.getWarmStateCount();
            for (int i = 0; i < n; i++) {
                WarmStateKeyComplexType warmState = usedStates.getWarmState(i);
                int m = warmState.getStateIdCount();
                for (int j = 0; j < m; j++) {
                    StateKey stateKey = new StateKey(taskRunDescriptors.intern(warmState.getTaskRunId()), warmState.getStateId(j));
                    statesList.add(stateKey);
                }
            }
            stateKeys = statesList.toArray(new StateKey[statesList.size()]);
        }

        UsedTimeSeriesBlobs usedTimeSeriesBlobs = castor.getUsedTimeSeriesBlobs();
        String[] parameterIds = null;
        String[] locationIds = null;
        Period[] periods = null;

        if (usedTimeSeriesBlobs != null) {
            // The arrays are sized to the blob count exactly, so with a null generator
            // getParLocPeriodSize equals that count.
            parameterIds = new String[usedTimeSeriesBlobs.getTimeSeriesBlobCount()];
            locationIds = new String[usedTimeSeriesBlobs.getTimeSeriesBlobCount()];
            periods = new Period[usedTimeSeriesBlobs.getTimeSeriesBlobCount()];

            UniqueList<Period> uniquePeriods = new UniqueList<Period>(10);
            int n = usedTimeSeriesBlobs.getTimeSeriesBlobCount();
            for (int i = 0; i < n; i++) {
                TimeSeriesBlobKeyComplexType castorTimeSeriesBlob = usedTimeSeriesBlobs.getTimeSeriesBlob(i);
                parameterIds[i] = TextUtils.intern(castorTimeSeriesBlob.getParameterId());
                locationIds[i] = TextUtils.intern(castorTimeSeriesBlob.getLocationId());
                periods[i] = uniquePeriods.addIfAbsent(CastorUtils.createPeriodFromCastor(castorTimeSeriesBlob.getPeriod()));
            }
        }
        UsedTaskRuns usedTaskRuns = castor.getUsedTaskRuns();
        String[] taskRunKeys = null;
        if (usedTaskRuns != null) {
            taskRunKeys = new String[usedTaskRuns.getTaskRunCount()];
            for (int i = 0; i < taskRunKeys.length; i++) {
                TaskRunKeyComplexType taskRun = usedTaskRuns.getTaskRun(i);
                taskRunKeys[i] = taskRunDescriptors.intern(taskRun.getTaskRunId());
            }
        }

        // Each XML entry lists ids of one task run; every id is flattened into its own TripleKey.
        UsedModuleInstanceRuns usedModuleInstanceRuns = castor.getUsedModuleInstanceRuns();
        TripleKey<String, String, String>[] moduleInstanceRunKeys = null;
        if (usedModuleInstanceRuns != null) {
            ArrayList<TripleKey<String, String, String>> moduleInstanceRunKeyList =
                    new ArrayList<TripleKey<String, String, String>>(usedModuleInstanceRuns.getModuleInstanceRunCount());
            int n = usedModuleInstanceRuns.getModuleInstanceRunCount();
            for (int i = 0; i < n; i++) {
                ModuleInstanceRunKeyComplexType moduleInstanceRun = usedModuleInstanceRuns.getModuleInstanceRun(i);
                int m = moduleInstanceRun.getModuleInstanceIdCount();
                for (int j = 0; j < m; j++) {
                    String runId = taskRunDescriptors.intern(moduleInstanceRun.getTaskRunId());
                    String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = moduleInstanceRun.getModuleInstanceId(j);
                    // The ensemble id follows the first '$', matching the '$' join in
                    // getCastorModuleInstanceRuns. Example: "modA$ens1" gives ("modA", "ens1"),
                    // "modA" gives ("modA", null), and "a$b$c" gives ("a", "b$c").
                    int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
                    String moduleInstanceIdOrPrefixedGroupId = pos == -1 ? moduleInstanceIdOrPrefixedGroupIdWithEnsembleId :
                            moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos);
                    String ensembleId = pos == -1 ? null : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1);
                    TripleKey<String, String, String> moduleInstanceRunKey = new TripleKey<String, String, String>(runId,
                            TextUtils.intern(moduleInstanceIdOrPrefixedGroupId), TextUtils.intern(ensembleId));
                    moduleInstanceRunKeyList.add(moduleInstanceRunKey);
                }
            }
            moduleInstanceRunKeys = moduleInstanceRunKeyList.toArray(new TripleKey[moduleInstanceRunKeyList.size()]);
        }

        // Rebuilds the forecasting shell id to time map; if a name occurs twice, the later element
        // wins.
        LatestAvailableData[] latestAvailableDataArray = castor.getLatestAvailableData();
        HashMap<String, Long> latestAvailableMap = new HashMap<String, Long>();
        if (latestAvailableDataArray != null) {
            for (int i = 0; i < latestAvailableDataArray.length; i++) {
                LatestAvailableData latestAvailableData = latestAvailableDataArray[i];
                long time = CastorUtils.getDateTime(latestAvailableData.getLatestAvailableTime(), DateUtils.GMT);
                latestAvailableMap.put(latestAvailableData.getName(),new Long(time));
            }
        }
        String jreVersionUsed = TextUtils.intern(castor.getUsedJre());
        String buildVersionUsed = TextUtils.intern(castor.getUsedBuild());
        String configVersionUsed = TextUtils.intern(castor.getUsedConfigurationVersion());
        // The expiry time is not part of the XML, so an instance read back always reports
        // Long.MAX_VALUE from getEarliestExpiryTime.
        return new ArchiveMetaData(taskRunId, dispatchTime, stateKeys, parameterIds, locationIds, periods, taskRunKeys,
                moduleInstanceRunKeys, taskKeys, whatIfKeys, modifierKeys, latestAvailableMap,jreVersionUsed,buildVersionUsed,configVersionUsed);
    }

    /**
     * A null state is ignored. The expiry time counts only when the state's task run is not a
     * creator run, and the available time is updated only when the key is new. The state id is
     * stored as the decimal text of state.getId().
     */
    public void addState(WarmModuleInstanceState state) {
        if (state == null)
            return;
        TaskRunDescriptor taskRunDescriptor = state.getTaskRunDescriptor();
        String taskRunId = taskRunDescriptor.getSystemActivityDescriptor().getId();
        if (!creatorTaskRunIds.contains(taskRunId))
            addExpiryTime(state.getExpiryTime());
        StateKey stateKey = new StateKey(taskRunId, Integer.toString(state.getId()));
        if (this.states.add(stateKey)) {
            addAvailableTime(taskRunDescriptor.getForecastingShellId(), state.getCreationTime());
        }
    }

    /**
     * Only valid on an instance from the open constructor, since the index generator below is its
     * lock. The expiry time is lowered unless the blob's module instance belongs to the current
     * run, the blob is temporary, or its series type is EXTERNAL_HISTORICAL, so
     * addModuleInstanceDescriptor must run before blobs of that module instance arrive.
     */
    public void addTimeSeriesBlob(final TimeSeriesBlob blob) {
        if (blob == null)
            return;
        // blobs with synch level 9 are not recorded
        if (blob.getSynchLevel() == 9)
            return;

        String moduleInstanceId = blob.getTimeSeriesGroup().getModuleInstanceId();
        if (!moduleInstanceIdsOfCurrentRun.contains(moduleInstanceId) && !blob.isTemporary() 
                && blob.getTimeSeriesGroup().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
            addExpiryTime(blob.getExpiryTime());

        TimeSeriesGroup group = blob.getTimeSeriesGroup();
        assert parameterLocationIndexGenerator != null;
        int index;
        // Under the lock the pair gets its index and the three arrays are grown to hold it;
        // ensureCapacity may replace the arrays, so readers lock the same object.
        synchronized (parameterLocationIndexGenerator) {
            index = parameterLocationIndexGenerator.addIfAbsentIndexOf(new CompoundKey<String, String>(group.getParameterId(), group.getLocationId()));
            parameterIds = ObjectArrayUtils.ensureCapacity(parameterIds, index + 1);
            locationIds = ObjectArrayUtils.ensureCapacity(locationIds, index + 1);
            periods = ObjectArrayUtils.ensureCapacity(periods, index + 1);
            // A null period marks a slot not yet filled. Otherwise the new period is joined to the
            // stored one. Example: P/L with period p1, then P/L again with p2, keeps one index
            // whose period is p1.join(p2).
            if (periods[index] == null) {
                parameterIds[index] = group.getParameterId();
                locationIds[index] = group.getLocationId();
                periods[index] = blob.getPeriod();
            }
            else {
                periods[index] = periods[index].join(blob.getPeriod());
            }
        }

        TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        // Runs for every blob, not only for a new pair, so the latest creation time of each
        // forecasting shell keeps rising.
        addAvailableTime(taskRunDescriptor.getForecastingShellId(), blob.getCreationTime());
        if (group.isModifier()) {
            addModifierDescriptor(blob.getModifierDescriptor());
        }
    }

    /**
     * Null, NONE, invisible and disabled modifiers are not recorded; this does not affect expiry
     * or available times.
     */
    private void addModifierDescriptor(ModifierDescriptor modifierDescriptor) {
        if (modifierDescriptor == null || modifierDescriptor == ModifierDescriptor.NONE)
            return;

        if (!modifierDescriptor.isVisible() || !modifierDescriptor.isEnabled())
            return;
        String taskRunId = modifierDescriptor.getSystemActivityDescriptor().getId();
        int modifierId = modifierDescriptor.getModifierId();
        ModifierDescriptorKey descriptorKey = new ModifierDescriptorKey(taskRunId, modifierId);
        modifierDescriptorKeys.add(descriptorKey);
    }

    /**
     * Ignores null, NONE and a missing system activity descriptor. The expiry time counts for
     * every call from a non-creator run, which is harmless because only the minimum is kept; the
     * task and available time are recorded only when the task run id is new.
     */
    private void addTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null || taskRunDescriptor.equals(TaskRunDescriptor.NONE))
            return;
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        if (systemActivityDescriptor != null) {
            String taskRunId = systemActivityDescriptor.getId();

            if (!creatorTaskRunIds.contains(taskRunId))
                addExpiryTime(taskRunDescriptor.getExpiryTime());
            if (taskRunKeys.add(taskRunId)) {
                addTaskDescriptor(taskRunDescriptor.getTaskDescriptor());
                addAvailableTime(taskRunDescriptor.getForecastingShellId(), taskRunDescriptor.getCreationTime());
            }
        }
    }

    /**
     * Also records the task's what-if scenario; tasks equal to NONE are ignored.
     */
    private void addTaskDescriptor(TaskDescriptor taskDescriptor) {
        if (taskDescriptor == null || taskDescriptor.equals(TaskDescriptor.NONE))
            return;
        String taskId = taskDescriptor.getId();
        taskKeys.add(taskId);
        addWhatIfScenarioDescriptor(taskDescriptor.getWhatIfScenarioDescriptor());
    }

    public void addWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (whatIfScenarioDescriptor == null)
            return;
        whatIfScenarioKeys.add(whatIfScenarioDescriptor.getId());
    }

    /**
     * Unlike addState and addTaskRunDescriptor, this checks only creatorTaskRunId, not ids added
     * by addCreatorTaskRunKey. When the key is new, the run's task run is recorded too, and the
     * available time takes the larger of the task run and module run creation times.
     */
    public void addModuleInstanceRunDescriptor(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
        if (moduleInstanceRunDescriptor == null || moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return;

        TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
        String taskRunId = taskRunDescriptor.getSystemActivityDescriptor().getId();

        if (!moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().idEquals(creatorTaskRunId))
            addExpiryTime(moduleInstanceRunDescriptor.getExpiryTime());
        String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
        TripleKey<String, String, String> moduleInstanceRunKey = new TripleKey<String, String, String>(taskRunId, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        if (this.moduleInstanceRunKeys.add(moduleInstanceRunKey)) {
            addTaskRunDescriptor(moduleInstanceRunDescriptor.getTaskRunDescriptor());
            addAvailableTime(taskRunDescriptor.getForecastingShellId(),moduleInstanceRunDescriptor.getCreationTime());
        }
    }

    /**
     * The descriptor must not be null; only its id is kept, for the expiry check in
     * addTimeSeriesBlob.
     */
    public void addModuleInstanceDescriptor(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
        moduleInstanceIdsOfCurrentRun.add(moduleInstanceDescriptor.getId());
    }

    /**
     * Null or empty ids are ignored; otherwise the larger time is kept. Example: with 100 stored,
     * 80 leaves 100 and 120 replaces it.
     */
    private void addAvailableTime(String fssId, final long latestAvailableTime) {
        if (fssId == null || fssId.length() == 0)
            return;
        Long existingTime = latestAvailableMap.get(fssId);
        if (existingTime  == null)
            latestAvailableMap.put(fssId,latestAvailableTime);
        else {
            if (existingTime < latestAvailableTime) {
                latestAvailableMap.put(fssId,latestAvailableTime);
            }
        }
    }

    /**
     * Keeps the minimum; example: 500 stored and 300 offered gives 300, while 700 leaves 500.
     */
    private void addExpiryTime(long expiryTime) {
        if (expiryTime < this.expiryTime)
            this.expiryTime = expiryTime;
    }

    /**
     * Records the run at once; its predecessors are only checked by freeze(), against the used
     * runs present at that moment, so freeze() must come after all other runs are added.
     */
    public void addChainForModuleInstanceRun(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
        if (moduleInstanceRunDescriptor == null || moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return;
        chains.add(moduleInstanceRunDescriptor);
        addModuleInstanceRunDescriptor(moduleInstanceRunDescriptor);
    }

    public ArchiveMetaData(String taskRunId, long dispatchTime) {
        // The delegate marks the instance frozen and gives it an empty available-time map and null
        // versions; the lines below set up the growable arrays and reopen it.
        this(taskRunId, dispatchTime, null, null, null, null, null, null, null, null, null, null,null,null,null);
        parameterLocationIndexGenerator = new UniqueList<CompoundKey<String, String>>();
        parameterIds = new String[10];
        locationIds = new String[10];
        periods = new Period[10];
        frozen = false;
    }

    /**
     * Null arrays mean empty and null elements are skipped. The parameter, location and period
     * arrays and the map are stored as given, not copied, and the expiry time starts at
     * Long.MAX_VALUE.
     */
    private ArchiveMetaData(String taskRunId, long dispatchTime, StateKey[] states, String[] parameterIds, String[] locationIds, Period[] periods,
                            String[] taskRunKeys, TripleKey<String, String, String>[] moduleInstanceRunKeys,
                            String[] taskKeys, String[] whatIfKeys, ModifierDescriptorKey[] modifiers,
                            Map<String, Long> latestAvailableMap, String jreVersionUsed, String buildVersionUsed , String configVersionUsed) {

        if (taskRunId == null)
            throw new IllegalArgumentException("TaskRunId cannot be null.");
        creatorTaskRunId = taskRunId;
        creatorTaskRunIds.add(taskRunId);
        this.dispatchTime = dispatchTime;
        this.expiryTime = Long.MAX_VALUE;
        jreVersion = jreVersionUsed;
        buildVersion = buildVersionUsed;
        configVersion = configVersionUsed;
        frozen = true;
        if (states != null) {
            for (StateKey stateKey : states) {
                if (stateKey != null)
                    this.states.add(stateKey);
            }
        }
        this.parameterIds = parameterIds;
        this.locationIds = locationIds;
        this.periods = periods;
        if (taskRunKeys != null) {
            for (String taskRunKey : taskRunKeys) {
                if (taskRunKey != null)
                    this.taskRunKeys.add(taskRunKey);
            }
        }
        if (moduleInstanceRunKeys != null) {
            for (TripleKey<String, String, String> moduleInstanceRunKey : moduleInstanceRunKeys) {
                if (moduleInstanceRunKey != null)
                    this.moduleInstanceRunKeys.add(moduleInstanceRunKey);
            }
        }
        if (taskKeys != null) {
            for (String taskKey : taskKeys) {
                if (taskKey != null)
                    this.taskKeys.add(taskKey);
            }
        }
        if (whatIfKeys != null) {
            for (String whatIfKey : whatIfKeys) {
                if (whatIfKey != null)
                    whatIfScenarioKeys.add(whatIfKey);
            }
        }
        if (modifiers != null) {
            for (ModifierDescriptorKey modifier : modifiers) {
                if (modifier != null)
                    modifierDescriptorKeys.add(modifier);
            }
        }
        if (latestAvailableMap != null) this.latestAvailableMap = latestAvailableMap;
        else this.latestAvailableMap = new HashMap<String,Long>();
    }

    /**
     * The getCastor... methods below turn each key set into its XML section, one element per key.
     */
    private UsedWhatIfScenarios getCastorWhatIfScenarios() {
        String[] whatIfKeys = getWhatIfScenarioKeys();
        WhatIfScenarioKeyComplexType[] castorWhatIfs = new WhatIfScenarioKeyComplexType[whatIfKeys.length];
        for (int i = 0; i < whatIfKeys.length; i++) {
            castorWhatIfs[i] = new WhatIfScenarioKeyComplexType();
            castorWhatIfs[i].setWhatIfId(whatIfKeys[i]);
        }
        UsedWhatIfScenarios usedWhatIfScenarios = new UsedWhatIfScenarios();
        usedWhatIfScenarios.setWhatIfScenario(castorWhatIfs);
        return usedWhatIfScenarios;
    }

    private UsedModifierDescriptors getCastorModifierDescriptors() {
        ModifierDescriptorKey[] modifierDescriptorKeys = getModifierDescriptorKeys();
        ModifierDescriptorKeyComplexType[] castorModifier = new ModifierDescriptorKeyComplexType[modifierDescriptorKeys.length];
        for (int i = 0; i < modifierDescriptorKeys.length; i++) {
            castorModifier[i] = new ModifierDescriptorKeyComplexType();
            castorModifier[i].setModifierId(modifierDescriptorKeys[i].getModifierId());
            castorModifier[i].setTaskRunId(modifierDescriptorKeys[i].getTaskRunId());
        }
        UsedModifierDescriptors usedModifierDescriptors = new UsedModifierDescriptors();
        usedModifierDescriptors.setModifierDescriptor(castorModifier);
        return usedModifierDescriptors;
    }

    private UsedTasks getCastorTasks() {
        String[] taskKeys = getTaskKeys();
        TaskKeyComplexType[] castorTasks = new TaskKeyComplexType[taskKeys.length];
        for (int i = 0; i < taskKeys.length; i++) {
            castorTasks[i] = new TaskKeyComplexType();
            castorTasks[i].setTaskId(taskKeys[i]);
        }
        UsedTasks usedTasks = new UsedTasks();
        usedTasks.setTask(castorTasks);
        return usedTasks;
    }

    /**
     * Must run after all add calls that feed the chain walk; the add methods still change the data
     * afterwards, since they do not check frozen.
     */
    public void freeze() {
        addMissingLinksFromCurrentToUsedModuleRuns();
        frozen = true;
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Groups the keys by task run id into one XML element each, writing every entry as module id
     * and ensemble id joined with '$'. The element order follows HashMap iteration, so it is not
     * stable between calls.
     */
    private UsedModuleInstanceRuns getCastorModuleInstanceRuns() {
        TripleKey<String, String, String>[] moduleInstanceRunKeys = getModuleInstanceRunKeys();
        HashMap<String, ModuleInstanceRunKeyComplexType> moduleInstanceRuns = new HashMap<String, ModuleInstanceRunKeyComplexType>();
        for (int i = 0; i < moduleInstanceRunKeys.length; i++) {
            TripleKey<String, String, String> key = moduleInstanceRunKeys[i];
            String taskRunId = key.getKey0();
            String moduleInstanceIdOrPrefixedGroupId = key.getKey1();
            String ensembleId = key.getKey2();
            ModuleInstanceRunKeyComplexType moduleInstanceRun;
            if (moduleInstanceRuns.containsKey(taskRunId)) {
                moduleInstanceRun = moduleInstanceRuns.get(taskRunId);
            }
            else {
                moduleInstanceRun = new ModuleInstanceRunKeyComplexType();
                moduleInstanceRun.setTaskRunId(taskRunId);
                moduleInstanceRuns.put(taskRunId, moduleInstanceRun);
            }
            moduleInstanceRun.addModuleInstanceId(TextUtils.join(moduleInstanceIdOrPrefixedGroupId, ensembleId, '$'));
        }
        UsedModuleInstanceRuns usedModuleInstanceRuns = new UsedModuleInstanceRuns();
        ModuleInstanceRunKeyComplexType[] castorModuleInstanceRuns = moduleInstanceRuns.values().toArray(
                new ModuleInstanceRunKeyComplexType[moduleInstanceRuns.size()]);
        usedModuleInstanceRuns.setModuleInstanceRun(castorModuleInstanceRuns);
        return usedModuleInstanceRuns;
    }

    private UsedTaskRuns getCastorTaskRuns() {
        String[] taskRunKeys = getTaskRunKeys();
        TaskRunKeyComplexType[] castorTaskRuns = new TaskRunKeyComplexType[taskRunKeys.length];
        for (int i = 0; i < taskRunKeys.length; i++) {
            castorTaskRuns[i] = new TaskRunKeyComplexType();
            castorTaskRuns[i].setTaskRunId(taskRunKeys[i]);
        }
        UsedTaskRuns usedTaskRuns = new UsedTaskRuns();
        usedTaskRuns.setTaskRun(castorTaskRuns);
        return usedTaskRuns;
    }

    @SuppressWarnings({"ConstantConditions"})
    private UsedTimeSeriesBlobs getCastorTimeSeriesBlobs() {
        UsedTimeSeriesBlobs usedTimeSeriesBlobs;
        // Locks the index generator when present, so a concurrent addTimeSeriesBlob cannot grow or
        // replace the arrays during the read; frozen instances without a generator lock on this.
        synchronized (parameterLocationIndexGenerator != null ? parameterLocationIndexGenerator : this) {
            usedTimeSeriesBlobs = new UsedTimeSeriesBlobs();
            int n = getParLocPeriodSize();
            for (int i = 0; i < n; i++) {
                TimeSeriesBlobKeyComplexType timeSeriesBlob = new TimeSeriesBlobKeyComplexType();
                timeSeriesBlob.setParameterId(parameterIds[i]);
                timeSeriesBlob.setLocationId(locationIds[i]);
                timeSeriesBlob.setPeriod(CastorUtils.getPeriodCastorObject(periods[i]));
                usedTimeSeriesBlobs.addTimeSeriesBlob(timeSeriesBlob);
            }
        }
        return usedTimeSeriesBlobs;
    }

    /**
     * Groups the state keys per task run, the reverse of the flattening in createFromCastor.
     */
    @SuppressWarnings({"ConstantConditions"})
    private UsedStates getCastorStates() {
        StateKey[] stateKeys = getStateKeys();
        HashMap<String, WarmStateKeyComplexType> warmStates = new HashMap<String, WarmStateKeyComplexType>();
        for (int i = 0; i < stateKeys.length; i++) {
            String taskRunId = stateKeys[i].getTaskRunId();
            String stateId = stateKeys[i].getStateId();
            WarmStateKeyComplexType warmState;
            if (warmStates.containsKey(taskRunId)) {
                warmState = warmStates.get(taskRunId);
            }
            else {
                warmState = new WarmStateKeyComplexType();
                warmState.setTaskRunId(taskRunId);
                warmStates.put(taskRunId, warmState);
            }
            warmState.addStateId(stateId);
        }
        UsedStates usedStates = new UsedStates();
        WarmStateKeyComplexType[] castorStates = warmStates.values().toArray(new WarmStateKeyComplexType[warmStates.size()]);
        usedStates.setWarmState(castorStates);
        return usedStates;
    }

    /**
     * marshall closes the writer, which flushes and finishes the gzip stream before toByteArray;
     * an unfrozen instance makes it throw IllegalStateException. The bytes can be read back with
     * createFromCompressedXmlText.
     */
    public byte[] getCompressedXmlText() throws DataStoreException {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new GZIPOutputStream(byteArrayOutputStream));

            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF-8");
            marshall(writer);

            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException e) {
            throw new DataStoreException("Error creating xml task run properties", e);
        }
    }

    /**
     * Membership tests on the live sets; keys must be built from the same parts as stored, e.g. a
     * null ensemble id for a module run without ensemble.
     */
    public boolean containsModuleInstanceRunKey(final TripleKey<String, String, String> moduleInstanceRunKey) {
        return moduleInstanceRunKeys.contains(moduleInstanceRunKey);
    }

    public boolean containsTaskRunKey(final String taskRunId) {
        return taskRunKeys.contains(taskRunId);
    }

    public boolean containsTaskKey(final String taskId) {
        return taskKeys.contains(taskId);
    }

    public boolean containsStateKey(final StateKey state) {
        return states.contains(state);
    }

    public boolean containsWhatIfScenarioKey(final String whatIfKey) {
        return whatIfScenarioKeys.contains(whatIfKey);
    }

    public boolean containsModifierDescriptorKey(final ModifierDescriptorKey modifierDescriptorKey) {
        return modifierDescriptorKeys.contains(modifierDescriptorKey);
    }

    /**
     * The add...Key methods ignore null and insert the key straight into its set, without touching
     * expiry or available times, unlike the descriptor-based add methods.
     */
    public void addTaskKey(final String taskKey) {
        if (taskKey == null)
            return;
        taskKeys.add(taskKey);
    }

    public void addTaskRunKey(final String taskRunKey) {
        if (taskRunKey == null)
            return;
        taskRunKeys.add(taskRunKey);
    }

    public void addModuleInstanceRunKey(final TripleKey<String, String, String> moduleInstanceRunKey) {
        if (moduleInstanceRunKey == null)
            return;
        moduleInstanceRunKeys.add(moduleInstanceRunKey);
    }

    public void addStateKey(final StateKey stateKey) {
        if (stateKey == null)
            return;
        states.add(stateKey);
    }

    public void addWhatIfScenarioKey(final String whatIfScenarioKey) {
        if (whatIfScenarioKey == null)
            return;
        whatIfScenarioKeys.add(whatIfScenarioKey);
    }

    public void addModifierDescriptorKey(final ModifierDescriptorKey modifierDescriptorKey) {
        if (modifierDescriptorKey == null)
            return;
        modifierDescriptorKeys.add(modifierDescriptorKey);
    }

    /**
     * Keeps the latest time; example: 1000 stored and 900 offered leaves 1000.
     */
    public void addDispatchTime(final long dispatchTime) {
        if (dispatchTime > this.dispatchTime)
            this.dispatchTime = dispatchTime;
    }

    /**
     * Affects only later addState and addTaskRunDescriptor calls, so add creator ids before the
     * items; getTaskRunId still returns the original id.
     */
    public void addCreatorTaskRunKey(final String taskRunId) {
        if (taskRunId == null)
            return;
        creatorTaskRunIds.add(taskRunId);
    }

    /**
     * These setters overwrite the stored version, unlike the key add methods, which accumulate.
     */
    public void addUsedJre(String jreVersionUsed) {
        jreVersion = jreVersionUsed;
    }

    public void addUsedBuild(String buildVersionUsed) {
        buildVersion = buildVersionUsed;
    }

    public void addUsedConfigurationVersion(String configVersionUsed) {
        configVersion = configVersionUsed;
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
}
