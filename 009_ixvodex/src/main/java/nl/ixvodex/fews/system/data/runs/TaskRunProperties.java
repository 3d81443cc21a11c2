/*
 * Holds the properties of one task run and converts them to and from task-run-properties XML.
 * createFromXmlText parses the text, and createFromCastor resolves the ids in it against a Runs
 * instance: the what-if scenario, the task run, archive system activities and used module runs.
 * getXmlText goes the other way, turning the resolved descriptors back into ids and dates through
 * the private add and getCastor helpers. Fields are final and set only in the constructors, and
 * NONE is a shared sentinel whose parts are the NONE or empty values of their types.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ExternalForecastTimeComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskRunPropertiesComplexType;
import nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunProperties implements MemorySizeProvider, None {
    public static final Clasz<TaskRunProperties> clasz = Clasz.get(TaskRunProperties.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel compared by identity in isNone and toString; its earliest expiry time is
     * Long.MIN_VALUE, not the Long.MAX_VALUE used when parsed XML has no expiry.
     */
    public static final TaskRunProperties NONE = new TaskRunProperties();
    
    private final TaskRunDescriptor taskRunDescriptor;
    private final TaskProperties taskProperties;
    /**
     * Maps each external forecast id to its time in epoch milliseconds, read from a GMT date and
     * time pair.
     */
    private final Map<String, Long> externalForecastTimes;
    private final InputProducts inputProducts;
    /**
     * Epoch milliseconds; Long.MAX_VALUE when the XML gave no expiry time, and written back as a
     * Date by getXmlText.
     */
    private final long earliestExpiryTime;
    /**
     * Empty unless the XML named export or import archive task runs, in which case it holds their
     * resolved system activities.
     */
    private final SystemActivityDescriptor[] archiveSystemActivityDescriptors;
    /**
     * Module runs this task run used, resolved from the XML; ids that could not be resolved have
     * already been dropped.
     */
    private final ModuleRunDescriptor[] usedActiveModuleRunDescriptors;

    @NoneConstructor(ReferencesOtherNones.YES)
    private TaskRunProperties() {
        taskProperties = TaskProperties.NONE;
        taskRunDescriptor = TaskRunDescriptor.NONE;
        externalForecastTimes = Collections.emptyMap();
        inputProducts = InputProducts.NONE;
        archiveSystemActivityDescriptors = Clasz.get(SystemActivityDescriptor.class).emptyArray();
        usedActiveModuleRunDescriptors = Clasz.get(ModuleRunDescriptor.class).emptyArray();
        earliestExpiryTime = Long.MIN_VALUE;
    }

    /**
     * Stores the arguments as given without checks; the map and the arrays are kept by reference,
     * so callers must not change them afterwards.
     */
    public TaskRunProperties(TaskRunDescriptor taskRunDescriptor,
                             TaskProperties taskProperties,
                             Map<String, Long> externalForecastTimes,
                             InputProducts inputProducts,
                             long earliestExpiryTime,
                             SystemActivityDescriptor[] archiveSystemActivityDescriptors,
                             ModuleRunDescriptor[] usedActiveModuleRunDescriptors) {
        this.taskProperties = taskProperties;
        this.taskRunDescriptor = taskRunDescriptor;
        this.externalForecastTimes = externalForecastTimes;
        this.inputProducts = inputProducts;
        this.earliestExpiryTime = earliestExpiryTime;
        this.archiveSystemActivityDescriptors = archiveSystemActivityDescriptors;
        this.usedActiveModuleRunDescriptors = usedActiveModuleRunDescriptors;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    /**
     * A failure while unmarshalling becomes a DataStoreException, while exceptions from the
     * lookups in createFromCastor propagate unchanged.
     */
    public static TaskRunProperties createFromXmlText(Reader xmlText, Runs runs) throws Exception {
        Arguments.require.notNull(xmlText).notNull(runs);

        TaskRunPropertiesComplexType castorObject;
        try {
            // Wraps the reader so the unmarshaller always receives one that supports mark and
            // reset.
            if (!xmlText.markSupported()) xmlText = new BufferedReader(xmlText);
            castorObject = CastorUtils.unmarshallSkipValidation(xmlText, "TaskRunProperties", TaskRunPropertiesComplexType.class);
        }
        catch (Exception e) {
            throw new DataStoreException(String.format("Exception during unmarshalling task run properties: '%s'", xmlText), e);
        }
        // Used config files are discarded from the parsed object; nothing below reads them.
        castorObject.setUsedConfFiles(null);
        return createFromCastor(castorObject, runs);
    }

    private static TaskRunProperties createFromCastor(TaskRunPropertiesComplexType castorObject, Runs runs) throws Exception {
        TaskPropertiesComplexType castorTaskProperties = castorObject.getTaskProperties();
        String whatIfScenarioId = castorTaskProperties.getWhatIfScenarioId();
        // A missing what-if id maps to WhatIfScenarioDescriptor.NONE; otherwise the id is looked
        // up among the user-defined ids, ignoring case.
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioId == null ? WhatIfScenarioDescriptor.NONE :
                runs.getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase(whatIfScenarioId);
        final SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();
        TaskProperties taskProperties = TaskProperties.createFromCastor(castorTaskProperties, whatIfScenarioDescriptor);
        String taskRunId = castorObject.getTaskRunId();
        ModuleRunDescriptor[] usedActiveModuleRunDescriptors = createUsedActiveModuleRuns(runs, castorObject);
        ArchiveTaskComplexType archiveTaskRun = castorObject.getArchiveTaskRun();
        SystemActivityDescriptor[] archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.emptyArray();
        // Only one archive branch applies: when both export and import archives are present,
        // export wins and the import list is ignored. The archive kind must match the one in
        // TaskProperties, or the whole parse fails.
        if (archiveTaskRun != null) {
            ExportArchiveTaskComplexType exportArchives = archiveTaskRun.getExportArchives();
            ImportArchiveTaskComplexType importArchives = archiveTaskRun.getImportArchives();
            if (exportArchives != null) {
                if (ArchiveTaskType.EXPORT != taskProperties.getArchiveTaskType()) {
                    throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
                }
                archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFromMapped(exportArchives.getTaskRunId(), systemActivityDescriptors::get);
            }
            else if (importArchives != null) {
                if (ArchiveTaskType.IMPORT != taskProperties.getArchiveTaskType()) {
                    throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
                }
                archiveSystemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFromMapped(importArchives.getTaskRunId(), systemActivityDescriptors::get);
            }
        }
        TaskRunDescriptor trd = runs.getTaskRunDescriptors().get(taskRunId);
        // A missing expiry time becomes Long.MAX_VALUE, which is later than any real timestamp.
        Date expiryTime = castorObject.getExpiryTime();
        return new TaskRunProperties(trd,
                                     taskProperties,
                                     getExternalForecastTimesFromCastor(castorObject),
                                     InputProducts.createFromCastor(castorObject.getInputProduct()),
                                     expiryTime == null ? Long.MAX_VALUE : expiryTime.getTime(),
                                     archiveSystemActivityDescriptors,
                                     usedActiveModuleRunDescriptors);
    }

    /**
     * Turns each external forecast time element into an entry from id to GMT epoch milliseconds.
     * With no elements it returns the immutable empty map instead of allocating one.
     */
    private static Map<String, Long> getExternalForecastTimesFromCastor(TaskRunPropertiesComplexType castorObject){
        int externalForecastTimeCount = castorObject.getExternalForecastTimeCount();
        if (externalForecastTimeCount == 0) {
            return Collections.emptyMap();
        }
        Map<String, Long> externalForecastTimes = new HashMap<>(externalForecastTimeCount);
        for (int i = 0; i < externalForecastTimeCount; i++) {
            ExternalForecastTimeComplexType castorExternalForecastTime = castorObject.getExternalForecastTime(i);
            CollectionUtils.extend(externalForecastTimes,
                    castorExternalForecastTime.getId(),
                    CastorUtils.getDateTime(castorExternalForecastTime.getDate(), castorExternalForecastTime.getTime(), TimeZoneUtils.GMT));
        }
        return externalForecastTimes;
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    @Override
    public String toString() {
        // Identity check, so only the shared sentinel prints as NONE.
        if (this == NONE) return "NONE";
        return String.format("TaskRunProperties:%n%s%n%s%n", taskProperties, taskRunDescriptor);
    }

    /**
     * Rebuilds the XML from the resolved state: descriptors become their ids, times become Dates,
     * and optional parts are written only when present. time0 and the exported-state times come
     * from the task run descriptor, not from fields of this class.
     */
    public String getXmlText() throws DataStoreException {
        TaskRunPropertiesComplexType castorObject = new TaskRunPropertiesComplexType();
        castorObject.setTaskRunId(taskRunDescriptor.getId());
        castorObject.setTaskProperties(taskProperties.getCastorObject());
        castorObject.setTime0(new Date(taskRunDescriptor.getTime0()));
        addExternalForecastTimes(castorObject);
        // Depth 10 gives each top-level product depth 9, so at most ten levels of products are
        // written, counting the top level; the tenth level, at depth 0, is written without
        // children.
        addInputProducts(castorObject, 10);
        ModuleInstanceRunKeyComplexType[] castorUsedActiveModuleRuns = getCastorUsedActiveModuleRuns();
        // A null result means there are no used module runs, and the element is left out rather
        // than set to an empty array.
        if (castorUsedActiveModuleRuns != null) {
            castorObject.setUsedModuleInstanceRuns(castorUsedActiveModuleRuns);
        }
        castorObject.setExpiryTime(new Date(earliestExpiryTime));
        // Long.MIN_VALUE marks an absent exported-state time, and such times are omitted from the
        // XML.
        if (taskRunDescriptor.getEarliestExportedStateTime() != Long.MIN_VALUE)
            castorObject.setEarliestExportedStateTime(new Date(taskRunDescriptor.getEarliestExportedStateTime()));
        if (taskRunDescriptor.getLatestExportedStateTime() != Long.MIN_VALUE)
            castorObject.setLatestExportedStateTime(new Date(taskRunDescriptor.getLatestExportedStateTime()));

        UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
        // Cold-state details are written only when the UnexpectedColdState is not its NONE value.
        if (!unexpectedColdState.isNone()) {
            castorObject.addUnexpectedColdStateUsed(getCastorUnexpectedUsedColdStates(unexpectedColdState));
        }
        castorObject.setBackupWarmStateUsed(taskRunDescriptor.isBackupWarmStateUsed());

        try {
            return CastorUtils.getXmlText(castorObject, "taskRunProperties", "taskRunProperties.xsd");
        }
        catch (Exception e) {
            // Any serialization failure is reported as a DataStoreException that carries only the
            // original message.
            throw new DataStoreException(e.getMessage());
        }
    }

    private void addExternalForecastTimes(TaskRunPropertiesComplexType castorObject) {
        for (Map.Entry<String, Long> entry : externalForecastTimes.entrySet()) {
            ExternalForecastTimeComplexType externalForecastTimeComplexType = new ExternalForecastTimeComplexType();
            externalForecastTimeComplexType.setId(entry.getKey());
            GregorianCalendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
            calendar.setTimeInMillis(entry.getValue());
            externalForecastTimeComplexType.setDate(CastorUtils.getCastorDate(calendar));
            externalForecastTimeComplexType.setTime(CastorUtils.getCastorTime(calendar));
            castorObject.addExternalForecastTime(externalForecastTimeComplexType);
        }
    }

    /**
     * Each top-level product is converted separately, so one that throws is logged as corrupt and
     * skipped while the others are still written.
     */
    private void addInputProducts(TaskRunPropertiesComplexType castorObject, int depth) {
        inputProducts.forEach(inputProduct -> {
            try {
                castorObject.addInputProduct(inputProduct.getAsComplexType(depth - 1));
            }
            catch(Exception e){
                log.warn("Corrupt product {} {}", e, inputProduct.getProductId());
            }
        });
    }

    /**
     * Groups used module runs by the id of the task run that owns them, producing one key element
     * per task run with its module instance ids in array order. For runs A/m1, A/m2 and B/m3 this
     * yields A with m1 and m2 and B with m3. The order of the key elements follows HashMap
     * iteration. Returns null when there are no used module runs.
     */
    @Nullable
    private ModuleInstanceRunKeyComplexType[] getCastorUsedActiveModuleRuns() {
        if (usedActiveModuleRunDescriptors.length == 0) {
            return null;
        }
        Map<String, ModuleInstanceRunKeyComplexType> usedModuleInstanceRunsPerTaskId = new HashMap<>();
        for (ModuleRunDescriptor moduleRunDescriptor : usedActiveModuleRunDescriptors) {
            String taskRunId = moduleRunDescriptor.getTaskRunDescriptor().getId();
            ModuleInstanceRunKeyComplexType moduleInstanceRunKeyComplexType = usedModuleInstanceRunsPerTaskId.get(taskRunId);
            if (moduleInstanceRunKeyComplexType == null) {
                moduleInstanceRunKeyComplexType = new ModuleInstanceRunKeyComplexType();
                moduleInstanceRunKeyComplexType.setTaskRunId(taskRunId);
                usedModuleInstanceRunsPerTaskId.put(taskRunId, moduleInstanceRunKeyComplexType);
            }
            moduleInstanceRunKeyComplexType.addModuleInstanceId(moduleRunDescriptor.getId().toString());
        }
        Clasz<ModuleInstanceRunKeyComplexType> moduleInstanceRunKeyComplexTypeClasz = Clasz.get(ModuleInstanceRunKeyComplexType.class);
        return moduleInstanceRunKeyComplexTypeClasz.newArrayFrom(usedModuleInstanceRunsPerTaskId.values());
    }

    /**
     * Turns the used-module-run key elements back into descriptors in two passes. The first pass
     * sums the module instance ids to size the array as an upper bound, and the second resolves
     * each id and fills slots from index 0. Keys whose task run id is unknown, and ids that
     * resolve to null, are skipped, and the array is cut to the filled count. With keys of 3 and 2
     * ids, 5 slots are allocated; if the second key's task run is unknown and one id of the first
     * fails, the result has 2 elements.
     */
    private static ModuleRunDescriptor[] createUsedActiveModuleRuns(Runs runs, TaskRunPropertiesComplexType castorObject) {
        ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
        TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();

        int count = 0;
        int usedModuleInstanceRunsCount = castorObject.getUsedModuleInstanceRunsCount();
        for (int i = 0; i < usedModuleInstanceRunsCount; i++) {
            count += castorObject.getUsedModuleInstanceRuns(i).getModuleInstanceIdCount();
        }

        ModuleRunDescriptor[] moduleRunDescriptorsArray = ModuleRunDescriptor.clasz.newArray(count);

        int ai = 0;

        usedModuleInstanceRunsCount = castorObject.getUsedModuleInstanceRunsCount();
        for (int i = 0; i < usedModuleInstanceRunsCount; i++) {
            ModuleInstanceRunKeyComplexType usedModuleInstanceRun = castorObject.getUsedModuleInstanceRuns(i);
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(usedModuleInstanceRun.getTaskRunId());
            if (taskRunDescriptor == null) continue;
            int instanceIdCount = usedModuleInstanceRun.getModuleInstanceIdCount();
            for (int j = 0; j < instanceIdCount; j++) {
                String compositeModuleIdAndGroupId = usedModuleInstanceRun.getModuleInstanceId(j);
                // The text before the first '$' is the module instance id, and the rest, if any,
                // is passed as the group id. 'm1$g2' gives 'm1' and 'g2', 'a$b$c' gives 'a' and
                // 'b$c', and text without '$' is passed whole with a null group.
                int position = compositeModuleIdAndGroupId.indexOf('$');
                ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor,
                        position == -1 ? compositeModuleIdAndGroupId : compositeModuleIdAndGroupId.substring(0, position),
                        position == -1 ? null : compositeModuleIdAndGroupId.substring(position + 1));
                if (moduleRunDescriptor != null) {
                    moduleRunDescriptorsArray[ai++] = moduleRunDescriptor;
                }
            }
        }

        return ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptorsArray, ai);
    }

    /**
     * Returns Long.MIN_VALUE when the id has no recorded time, so callers test for that value
     * rather than for null.
     */
    public long getExternalForecastTime(String externalForecastId) {
        final Long forecastTime = externalForecastTimes.get(externalForecastId);
        if (forecastTime==null) {
            return Long.MIN_VALUE;
        }
        else {
            return forecastTime;
        }
    }

    public ModuleRunDescriptor[] getUsedActiveModuleRunDescriptors() {
        return ModuleRunDescriptor.clasz.copyOfArray(usedActiveModuleRunDescriptors);
    }

    private static UnexpectedColdStateUsedComplexType getCastorUnexpectedUsedColdStates(UnexpectedColdState unexpectedColdState) {
        UnexpectedColdStateUsedComplexType castObject = new UnexpectedColdStateUsedComplexType();
        castObject.setModuleInstanceId(unexpectedColdState.getModuleInstanceId());
        castObject.setStateSearchRelativePeriod(CastorUtils.getRelativePeriodCastorObject(unexpectedColdState.getStateSearchRelativePeriod()));
        return castObject;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance that MemorySizeUtils reports as already counted; otherwise
        // returns the shallow size plus 1048576 bytes, which is 1024 times 1024.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // fixed estimate of 1 MB for the referenced content
        return clasz.getShallowMemorySize()
                + 1048576L;
    }

    public InputProducts getInputProducts() {
        return inputProducts;
    }

    @Override
    public boolean isNone() {
        // This is an identity test, so an instance built by the public constructor from NONE parts
        // still reports false.
        return this==NONE;
    }

}
