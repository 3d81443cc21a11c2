/*
 * Holds the settings for one workflow task run: workflow id, task type and schedule, forecast
 * priority and length, state selection, what-if scenario, and module-instance, location, area and
 * ensemble-member selections. It converts these to and from the taskProperties XML through
 * generated Castor types. Reading goes from createFromXmlText to createFromCastor to
 * createTaskPropertiesFromCastor, which fills a fresh instance through its fields and setters.
 * Writing goes from getXmlText to getCastorObject, which leaves out optional values that are
 * unset. A frozen flag makes the setters that check it throw, and the shared NONE instance is
 * frozen from the start. Selection fields left null mean no filtering, so the enabled and selected
 * queries then answer true.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimesOfMonthDaylightSavingTimeStep;

/**
 * Mutable until freeze() is called; after that, setters guarded by illegalStateWhen(frozen) throw
 * IllegalStateException. copy() returns an unfrozen instance that shares its referenced objects
 * with the original.
 */
public final class TaskProperties implements MemorySizeProvider, None {
    public static final Clasz<TaskProperties> clasz = Clasz.get(TaskProperties.class);
    /**
     * Used by getCastorModuleRuns to build a typed array of ModuleInstanceRunKeyComplexType
     * elements.
     */
    private static final Clasz<ModuleInstanceRunKeyComplexType> MODULE_INSTANCE_RUN_KEY_COMPLEX_TYPE_CLASZ =
            Clasz.get(ModuleInstanceRunKeyComplexType.class);

    /**
     * Shared placeholder built by the private no-argument constructor. It is frozen, so guarded
     * setters reject changes, and isNone, toString and getTime0 recognise it by identity.
     */
    public static final TaskProperties NONE = new TaskProperties();

    private String description = "";
    private String userId = "";
    /**
     * Long.MIN_VALUE means no run expiry, and getCastorObject then omits runExpiryTime. When read
     * from XML, the value is capped at 100 times the maximum length of a year in milliseconds.
     */
    private long runExpiryMillis = Long.MIN_VALUE;

    private boolean waitWhenAlreadyRunning = false;
    private boolean cancelPendingOnDispatch = false;
    private boolean autoSaveToServerAfterLocalRun = false;
    /**
     * Once true, setters that call illegalStateWhen(frozen) throw; nothing in this class sets it
     * back to false.
     */
    private boolean frozen = false;

    private final String workflowId;
    /**
     * Properties.NONE means no custom properties, and getCastorObject writes the properties
     * element only when this is not NONE.
     */
    private Properties properties = Properties.NONE;

    /**
     * Ids of the module instances allowed to run; null enables every module instance in
     * isModuleInstanceEnabled. This set is not written to XML.
     */
    @Nullable private Set<String> segmentModuleInstanceIdsIncludedInRun = null;
    /**
     * Indices of workflow leaves allowed to run, read from and written to the
     * moduleInstanceIndices XML element; null disables this filter in isWorkflowLeafIndexEnabled.
     */
    @Nullable private IntSet workflowModuleInstanceIndicesIncludedInRun = null;
    /**
     * Null means no module instance gets the debug log level.
     */
    @Nullable private Set<ModuleInstanceDescriptor> moduleInstancesWithDebugLogLevel = null;
    /**
     * Defaults to a single task due at construction time; constructors taking singleTaskRunTime
     * and createTaskPropertiesFromCastor replace it.
     */
    private TaskType taskType = new SingleTask(System.currentTimeMillis());
    private ForecastPriority forecastPriority = ForecastPriority.NORMAL;
    /**
     * Long.MIN_VALUE marks an unset forecast length, which setForecastLength accepts alongside
     * non-negative values and getCastorObject omits.
     */
    private long forecastLength = Long.MIN_VALUE;
    private boolean makeForecastCurrent = false;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
    private StateSelection stateSelection = StateSelection.NONE;
    /**
     * Every constructor starts this at "none", and it is not part of the XML, so only setOwnerMcId
     * and copy give it another value.
     */
    private String ownerMcId;
    @SuppressWarnings("FieldCanBeLocal") private String[] archiveTaskRuns = null;
    /**
     * At least 1 after reading XML, since the reader applies Math.max with 1, and getCastorObject
     * writes it only when above 1. setEnsembleParts stores the given value as is.
     */
    private int ensembleParts = 1;
    /**
     * Each key is a triple of task run id, module instance id (or prefixed group id) and ensemble
     * id, which is null when there is none. Key0 groups the keys per task run in
     * getCastorModuleRuns. Starts as an empty array.
     */
    private TripleKey<String, String, String>[] activeModuleRunKeys = TripleKey.clasz.emptyArray();
    /**
     * Raw bytes of an area selection shapefile, carried in XML as Base64 text and decoded back on
     * reading.
     */
    @Nullable private byte[] areaSelectionBytes = null;
    /**
     * Null means no location selection, and toString lists the ids only when the array is
     * non-empty.
     */
    @Nullable private String[] locationIds = null;
    /**
     * Null means every ensemble member is selected; setEnsembleMemberIndexRanges accepts only a
     * non-empty array without null entries.
     */
    @Nullable private IntRange[] ensembleMemberIndexRanges = null;

    public TripleKey<String, String, String>[] getActiveModuleRunKeys() {
        return ObjectUtils.unsafe(activeModuleRunKeys);
    }

    /**
     * Sets only the interned workflow id and defaults; createTaskPropertiesFromCastor and copy use
     * it and then fill the remaining fields themselves.
     */
    @Deprecated
    public TaskProperties(String workflowId) {
        Arguments.require.notNull(workflowId);
        this.workflowId = TextUtils.intern(workflowId);
        this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        this.ownerMcId = "none";
    }

    /**
     * Delegates to the descriptor constructor, then replaces the default single-task time with
     * singleTaskRunTime; the (long, WorkflowDescriptor) constructor below does the same with the
     * parameters swapped.
     */
    public TaskProperties(WorkflowDescriptor workflowDescriptor, long singleTaskRunTime) {
        this(workflowDescriptor);
        taskType = new SingleTask(singleTaskRunTime);
    }

    /**
     * Takes run expiry, wait-when-already-running and auto-approve (as makeForecastCurrent) from
     * the workflow descriptor. The task type stays a single task due at construction time.
     */
    public TaskProperties(WorkflowDescriptor workflowDescriptor) {
        Arguments.require.notNull(workflowDescriptor);
        this.workflowId = workflowDescriptor.getId();
        this.runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
        this.waitWhenAlreadyRunning = workflowDescriptor.isWaitWhenAlreadyRunning();
        this.makeForecastCurrent = workflowDescriptor.isAutoApprove();
        this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        this.ownerMcId = "none";
    }

    public TaskProperties(long singleTaskRunTime, WorkflowDescriptor workflowDescriptor) {
        this(workflowDescriptor);
        taskType = new SingleTask(singleTaskRunTime);
    }

    /**
     * With no descriptor to read them from, makeForecastCurrent and waitWhenAlreadyRunning stay
     * false here.
     */
    public TaskProperties(String workflowId, long runExpiryMillis) {
        Arguments.require.notNull(workflowId);
        this.workflowId = TextUtils.intern(workflowId);
        this.runExpiryMillis = runExpiryMillis;
        this.makeForecastCurrent = false;
        this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        this.ownerMcId = "none";
    }

    /**
     * Takes run expiry and auto-approve from the descriptor along with the given what-if scenario;
     * waitWhenAlreadyRunning keeps its default of false.
     */
    public TaskProperties(WorkflowDescriptor workflowDescriptor, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        Arguments.require.notNull(workflowDescriptor).notNull(whatIfScenarioDescriptor);
        this.workflowId = workflowDescriptor.getId();
        this.runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
        this.makeForecastCurrent = workflowDescriptor.isAutoApprove();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.ownerMcId = "none";
    }

    /**
     * Builds NONE, a single task at time -1 with the frozen flag set, so guarded setters cannot
     * alter it later.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private TaskProperties() {
        this.description = "none";
        this.workflowId = "none";
        this.taskType = new SingleTask(-1L);
        this.forecastPriority = ForecastPriority.NORMAL;
        this.ownerMcId = "none";
        this.frozen = true;
    }

    /**
     * The result has workflow id "none" like NONE, but it is not frozen, so it can still be
     * configured.
     */
    public TaskProperties(long singleTaskRunTime) {
        this.description = "none";
        this.workflowId = "none";
        this.forecastPriority = ForecastPriority.NORMAL;
        this.ownerMcId = "none";
        this.taskType = new SingleTask(singleTaskRunTime);
    }

    /**
     * Parsing skips schema validation. Any failure, whether from unmarshalling or from
     * createFromCastor, leads to a schema check of the text. If its schema location names a file
     * other than taskProperties.xsd, a DataStoreException reports a corrupt tasks table.
     * Otherwise, or if the schema location cannot be read, a generic unmarshalling
     * DataStoreException wraps the original cause.
     */
    public static TaskProperties createFromXmlText(String xml, WhatIfScenarioDescriptor whatIfScenarioDescriptor)
            throws Exception {
        Arguments.require.notNull(whatIfScenarioDescriptor);
        TaskPropertiesComplexType castorTaskProperties;
        try {
            castorTaskProperties = CastorUtils.unmarshallSkipValidation(
                    xml, "TaskProperties", TaskPropertiesComplexType.class);
            return createFromCastor(castorTaskProperties, whatIfScenarioDescriptor);
        } catch (Exception e) {
            try {
                final String schemaLocationString = XmlUtils.getSchemaLocationString(xml);
                final String schemaFileName = XmlUtils.getSchemaFileName(schemaLocationString);
                // Example: when the extracted schema file name is other.xsd, this test fails and
                // the corrupt-tasks-table message is thrown, carrying the unmarshalling exception
                // as its cause.
                if (!TextUtils.equals(schemaFileName, "taskProperties.xsd")) {
                    throw new DataStoreException(String.format(
                            "Corrupt tasks table. Invalid schema %s used for task properties: %s",
                            schemaFileName, xml), e);
                }
            } catch (DataStoreException corrupt) {
                // The corrupt-table exception is raised inside this try, so it is caught and
                // rethrown here before the catch-all below could swallow it.
                throw corrupt;
            } catch (Exception ignored) {
            }
            throw new DataStoreException(String.format("Exception during unmarshalling task properties: '%s'", xml), e);
        }
    }

    /**
     * The workflow id comes from the XML content itself.
     */
    public static TaskProperties createFromCastor(
            TaskPropertiesComplexType castorTaskProperties, WhatIfScenarioDescriptor whatIfScenarioDescriptor)
            throws Exception {
        Arguments.require.notNull(castorTaskProperties).notNull(whatIfScenarioDescriptor);
        return createTaskPropertiesFromCastor(castorTaskProperties, null, whatIfScenarioDescriptor);
    }

    /**
     * A non-null workflowId overrides the one stored in the XML; null falls back to the stored id.
     */
    public static TaskProperties createFromCastor(
            TaskPropertiesComplexType castorTaskProperties, String workflowId,
            WhatIfScenarioDescriptor whatIfScenarioDescriptor)
            throws Exception {
        Arguments.require.notNull(castorTaskProperties);
        return createTaskPropertiesFromCastor(castorTaskProperties, workflowId, whatIfScenarioDescriptor);
    }

    /**
     * Starts from the minimal constructor and fills fields in place; the new instance is not
     * frozen, so the guarded setters used below succeed. The what-if scenario always comes from
     * the parameter, and the owner id is reset to "none", whatever the XML holds.
     */
    private static TaskProperties createTaskPropertiesFromCastor(
            TaskPropertiesComplexType castorTaskProperties, @Nullable String workflowId,
            WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception {
        if (workflowId == null) workflowId = TextUtils.intern(castorTaskProperties.getWorkflowId());
        final TaskProperties taskProperties = new TaskProperties(workflowId);
        if (castorTaskProperties.getProperties() != null) {
            taskProperties.properties = CastorUtils.createPropertiesFromCastor(
                    castorTaskProperties.getProperties());
        }
        taskProperties.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        taskProperties.ownerMcId = "none";
        if (castorTaskProperties.getRunExpiryTime() != null) {
            // Example: a run expiry span longer than 100 maximum-length years is replaced by
            // exactly that bound.
            taskProperties.runExpiryMillis = Math.min(
                    CastorUtils.getMaximumMillisCastorCalendarTimeSpan(
                            castorTaskProperties.getRunExpiryTime(), ConfigFile.NONE),
                    100L * TimeUnit.YEAR.getMaximumMillis());
        }
        // Optional lists are applied only when the XML carries at least one entry, so absent ones
        // leave their fields at their defaults, including null for the selection filters.
        if (castorTaskProperties.getActiveModuleInstanceRunsCount() > 0) {
            taskProperties.setActiveModuleRunKeys(loadActiveModuleRuns(
                    castorTaskProperties.getActiveModuleInstanceRuns()));
        }
        if (castorTaskProperties.getDescription() != null) {
            taskProperties.setDescription(castorTaskProperties.getDescription());
        }
        if (castorTaskProperties.getSelectedLocationIdCount() > 0) {
            taskProperties.locationIds = castorTaskProperties.getSelectedLocationId();
        }
        if (castorTaskProperties.getEnsembleMemberIndexRangeCount() > 0) {
            taskProperties.ensembleMemberIndexRanges = getEnsembleMemberIndexRanges(
                    castorTaskProperties, ConfigFile.NONE);
        }
        if (castorTaskProperties.getModuleInstanceIndicesCount() > 0) {
            taskProperties.workflowModuleInstanceIndicesIncludedInRun =
                    new IntSet(castorTaskProperties.getModuleInstanceIndices());
        }
        if (castorTaskProperties.getAreaSelectionShapeFileBase64() != null) {
            taskProperties.areaSelectionBytes = Base64.getDecoder()
                    .decode(castorTaskProperties.getAreaSelectionShapeFileBase64());
        }
        // createTaskType needs a task selection holding a single task or a scheduled task.
        taskProperties.setTaskType(createTaskType(castorTaskProperties.getTaskSelection()));
        // Maps the XML priority to ForecastPriority through its string form, the reverse of
        // getCastorObject, which writes
        // ForecastPriorityStringType.valueOf(forecastPriority.getName()).
        taskProperties.setForecastPriority(
                ForecastPriority.getForecastPriority(castorTaskProperties.getForecastPriority().toString()));
        // Example: an ensembleParts value of 0 or any negative value becomes 1.
        taskProperties.ensembleParts = Math.max(castorTaskProperties.getEnsembleParts(), 1);
        if (castorTaskProperties.getForecastLength() != null) {
            taskProperties.setForecastLength(CastorUtils.createTimeSpanFromCastor(
                    castorTaskProperties.getForecastLength(), ConfigFile.NONE));
        }
        taskProperties.setMakeForecastCurrent(castorTaskProperties.getMakeForcastCurrent());
        taskProperties.setStateSelection(DataStoreCastorUtils.createStateSelectionFromCastor(
                castorTaskProperties.getStateSelection(), ConfigFile.NONE));
        taskProperties.setUserId(TextUtils.intern(castorTaskProperties.getUserId(), ""));
        return taskProperties;
    }

    /**
     * Builds one IntRange per ensembleMemberIndexRange element, in document order. Start is parsed
     * with Integer.MIN_VALUE and end with Integer.MAX_VALUE as the second argument to
     * parseNonNegativeInt, and configFile is passed on to the parser.
     */
    private static IntRange[] getEnsembleMemberIndexRanges(TaskPropertiesComplexType castorTaskProperties,
                                                    ConfigFile configFile) throws Exception {
        final ArrayBuilder<IntRange> rangeBuilder = IntRange.clasz.newArrayBuilder();
        for (int i = 0; i<castorTaskProperties.getEnsembleMemberIndexRangeCount(); i++) {
            final EnsembleMemberIndexRangeComplexType indexRange = castorTaskProperties.getEnsembleMemberIndexRange(i);
            final int start = CastorUtils.parseNonNegativeInt(
                    indexRange.getStart(), Integer.MIN_VALUE, "start", configFile);
            final int end = CastorUtils.parseNonNegativeInt(
                    indexRange.getEnd(), Integer.MAX_VALUE, "end", configFile);
            rangeBuilder.add(IntRange.create(start, end));
        }
        return rangeBuilder.build();
    }

    /**
     * A single task is checked first. Otherwise a scheduled task must be present, with a
     * scheduling period, an optional time0 shift (0 when absent), and the first present of a fixed
     * interval, times-of-month scheduling or yearly scheduling. The matching ScheduledTask slot is
     * filled and the others get Long.MIN_VALUE or null. When none of the three is present, an
     * IllegalStateException is thrown.
     */
    private static TaskType createTaskType(TaskSelectionComplexType taskSelection) throws Exception {
        if (taskSelection.getSingleTask() != null) {
            return new SingleTask(taskSelection.getSingleTask().getTime0().getTime());
        } else {
            assert taskSelection.getScheduledTask() != null;
            final ScheduledTaskComplexType scheduledTask = taskSelection.getScheduledTask();
            final Period schedulingPeriod = CastorUtils.createPeriodFromCastor(scheduledTask.getSchedulingPeriod());
            final ScheduledTaskComplexTypeChoice scheduling = scheduledTask.getScheduledTaskComplexTypeChoice();
            TimeSpanComplexType castorTime0Shift = scheduledTask.getSchedulingTime0Shift();
            long time0Shift = castorTime0Shift == null
                    ? 0 : CastorUtils.createTimeSpanFromCastor(castorTime0Shift, ConfigFile.NONE);
            if (scheduling.getSchedulingInterval() != null) {
                final long fixedInterval = CastorUtils.createTimeSpanFromCastor(
                        scheduling.getSchedulingInterval(), ConfigFile.NONE);
                return new ScheduledTask(schedulingPeriod, fixedInterval, null, null, time0Shift,
                        scheduledTask.getSuspendAllowed(), scheduledTask.getCancelAllowed());
            } else if (scheduling.getScheduling() != null) {
                final TimesOfMonthDaylightSavingTimeStep variableInterval =
                        CastorUtils.createFromCastor(scheduling.getScheduling());
                return new ScheduledTask(schedulingPeriod, Long.MIN_VALUE, variableInterval, null, time0Shift,
                        scheduledTask.getSuspendAllowed(), scheduledTask.getCancelAllowed());
            } else if (scheduling.getYearlyScheduling() != null) {
                final DaysOfYearTimeStep yearlyInterval =
                        CastorUtils.createYearlySchedulingFromCastor(scheduling.getYearlyScheduling());
                return new ScheduledTask(schedulingPeriod, Long.MIN_VALUE, null, yearlyInterval, time0Shift,
                        scheduledTask.getSuspendAllowed(), scheduledTask.getCancelAllowed());
            } else {
                throw new IllegalStateException("No valid scheduling found in task properties.");
            }
        }
    }

    /**
     * Flattens each run key element into one triple per listed module instance id, and every
     * triple from one element shares that element's task run id. An id is split at its first '$':
     * "ImportA$3" becomes module instance "ImportA" with ensemble id "3", while a plain "ImportA"
     * keeps ensemble id null.
     */
    private static TripleKey<String, String, String>[] loadActiveModuleRuns(
            ModuleInstanceRunKeyComplexType[] castorModuleRunKeys) {
        final ArrayBuilder<TripleKey<String, String, String>> moduleRunKeysBuilder =
                TripleKey.clasz.clasz().newArrayBuilder();
        for (ModuleInstanceRunKeyComplexType castorModuleRunKey : castorModuleRunKeys) {
            final String runId = castorModuleRunKey.getTaskRunId();
            for (int i = 0, moduleInstanceIdCount = castorModuleRunKey.getModuleInstanceIdCount();
                    i<moduleInstanceIdCount; i++) {
                final String moduleInstanceIdWithMemberId =
                        castorModuleRunKey.getModuleInstanceId(i);
                final int idx = moduleInstanceIdWithMemberId.indexOf('$');
                final String moduleInstanceId = idx == -1 ? moduleInstanceIdWithMemberId
                        : moduleInstanceIdWithMemberId.substring(0, idx);
                final String ensembleId = idx == -1 ? null : moduleInstanceIdWithMemberId.substring(idx + 1);
                moduleRunKeysBuilder.add(new TripleKey<>(runId, moduleInstanceId, ensembleId));
            }
        }
        return moduleRunKeysBuilder.build();
    }

    /**
     * A null array becomes an empty array, so getCastorModuleRuns can iterate without a null
     * check.
     */
    private void setActiveModuleRunKeys(TripleKey<String, String, String>[] activeModuleRunKeys) {
        this.activeModuleRunKeys = Objects.requireNonNullElseGet(activeModuleRunKeys, TripleKey.clasz::emptyArray);
    }

    /**
     * Delegates to the array overload, which performs the frozen check.
     */
    public void setActiveModuleRuns(ActiveModuleRuns taskRuns) {
        setActiveModuleRuns(taskRuns.toArray());
    }

    /**
     * Replaces the keys with one triple per descriptor: task run id, module instance id or
     * prefixed group id, and ensemble id. These use the same layout as the keys read from XML.
     */
    public void setActiveModuleRuns(ModuleRunDescriptor[] moduleRunDescriptors) {
        ExceptionUtils.illegalStateWhen(frozen);
        //noinspection unchecked
        this.activeModuleRunKeys = TripleKey.clasz.clasz().newArrayFromMapped(moduleRunDescriptors,
                moduleRunDescriptor -> new TripleKey<>(
                        moduleRunDescriptor.getTaskRunDescriptor().getId(),
                        moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                        moduleRunDescriptor.getEnsembleId()));
    }

    /**
     * An unset forecast length prints as Long.MIN_VALUE, and the what-if scenario and location ids
     * appear only when present.
     */
    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        } else {
            StringBuilder sb = new StringBuilder(100);
            sb.append("TaskProperties:\n");
            sb.append(String.format("  description:      %s%n", description));
            sb.append(String.format("  workflow:         %s%n", workflowId));
            sb.append(String.format("  taskType:         %s%n", taskType));
            sb.append(String.format("  forecastPriority: %s%n", forecastPriority));
            sb.append(String.format("  forecastLength:   %d%n", forecastLength));
            if (!whatIfScenarioDescriptor.isNone()) {
                sb.append(String.format(
                        "  what-if scenario: %s%n", whatIfScenarioDescriptor.getUserDefinedId()));
            }
            sb.append(String.format("  stateSelection:   %s%n", stateSelection));
            if (locationIds != null && locationIds.length > 0) {
                sb.append(" locationSelection: ");
                sb.append(TextUtils.join(locationIds, ' ', '\n'));
                sb.append('\n');
            }
            return sb.toString();
        }
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        Arguments.require.notNull(taskType);
        ExceptionUtils.illegalStateWhen(frozen);
        this.taskType = taskType;
    }

    public ForecastPriority getForecastPriority() {
        return forecastPriority;
    }

    public void setForecastPriority(ForecastPriority forecastPriority) {
        Arguments.require.notNull(forecastPriority);
        ExceptionUtils.illegalStateWhen(frozen);
        this.forecastPriority = forecastPriority;
    }

    public long getForecastLength() {
        return forecastLength;
    }

    public void setForecastLength(long forecastLength) {
        // Accepts 0, any positive length and Long.MIN_VALUE as unset; a value such as -1 is
        // rejected.
        Arguments.require.not(forecastLength < 0 && forecastLength != Long.MIN_VALUE);
        ExceptionUtils.illegalStateWhen(frozen);
        this.forecastLength = forecastLength;
    }

    public StateSelection getStateSelection() {
        return stateSelection;
    }

    public void setStateSelection(StateSelection stateSelection) {
        Arguments.require.notNull(stateSelection);
        ExceptionUtils.illegalStateWhen(frozen);
        this.stateSelection = stateSelection;
    }

    public void setOwnerMcId(String mcId) {
        Arguments.require.notNull(mcId);
        ExceptionUtils.illegalStateWhen(frozen);
        this.ownerMcId = mcId;
    }

    public String getOwnerMcId() {
        return this.ownerMcId;
    }

    public long getFirstDueTime() {
        return taskType.getFirstDueTime();
    }

    public long getRepeatTime() {
        return taskType.getRepeatTime();
    }

    /**
     * getScheduling treats Long.MIN_VALUE from this as no end and uses Long.MAX_VALUE instead.
     */
    public long getRepeatUntilTime() {
        return taskType.getRepeatUntilTime();
    }

    /**
     * time1 is checked by notEqualsMinMax before the NONE test, so even NONE rejects such values.
     * NONE then answers Long.MIN_VALUE, and any other instance lets its task type compute time0.
     */
    public long getTime0(long time1) {
        Arguments.require.notEqualsMinMax(time1);
        if (this == NONE) {
            return Long.MIN_VALUE;
        } else {
            return taskType.computeTime0(time1);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Arguments.require.notNull(description);
        ExceptionUtils.illegalStateWhen(frozen);
        this.description = description;
    }

    public void setRunExpiryMillis(long millis) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.runExpiryMillis = millis;
    }

    /**
     * Uses root name taskProperties and schema taskProperties.xsd, the schema name that
     * createFromXmlText checks when parsing fails. Any failure becomes a DataStoreException
     * carrying the cause's message.
     */
    public String getXmlText() throws DataStoreException {
        try {
            return CastorUtils.getXmlText(
                    getCastorObject(), "taskProperties", "taskProperties.xsd");
        } catch (Exception e) {
            throw new DataStoreException(String.format(
                    "Error creating xml task properties %s", ExceptionUtils.getMessage(e)), e);
        }
    }

    /**
     * Unset values are left out: Properties.NONE, ensembleParts of 1, a forecast length or run
     * expiry of Long.MIN_VALUE, a NONE what-if scenario, and null area, location, range and index
     * selections. The owner id, wait, cancel and auto-save flags, module instance id set and debug
     * log set are not written, so an instance read back from this XML has their defaults.
     */
    TaskPropertiesComplexType getCastorObject() {
        final TaskPropertiesComplexType castorTaskProperties = new TaskPropertiesComplexType();
        if (!properties.isNone()) {
            castorTaskProperties.setProperties(CastorUtils.createPropertiesComplexType(properties));
        }
        castorTaskProperties.setDescription(description);
        castorTaskProperties.setUserId(TextUtils.trimToNull(userId));
        castorTaskProperties.setWorkflowId(workflowId);
        castorTaskProperties.setTaskSelection(taskType.toCastor());
        castorTaskProperties.setForecastPriority(ForecastPriorityStringType.valueOf(forecastPriority.getName()));
        if (ensembleParts > 1) {
            castorTaskProperties.setEnsembleParts(ensembleParts);
        }
        if (forecastLength != Long.MIN_VALUE) {
            castorTaskProperties.setForecastLength(CastorUtils.getTimeSpanCastorObject(forecastLength));
        }
        castorTaskProperties.setMakeForcastCurrent(makeForecastCurrent);
        if (runExpiryMillis != Long.MIN_VALUE) {
            castorTaskProperties.setRunExpiryTime(CastorUtils.getCalendarTimeSpanCastorObject(runExpiryMillis));
        }
        if (!whatIfScenarioDescriptor.isNone()) {
            castorTaskProperties.setWhatIfScenarioId(whatIfScenarioDescriptor.getUserDefinedId());
        }
        castorTaskProperties.setStateSelection(DataStoreCastorUtils.getStateSelectionCastorObject(stateSelection));
        if (areaSelectionBytes != null) {
            castorTaskProperties.setAreaSelectionShapeFileBase64(
                    Base64.getEncoder().encodeToString(areaSelectionBytes));
        }
        // Always set, with an empty array when there are no active module runs.
        castorTaskProperties.setActiveModuleInstanceRuns(getCastorModuleRuns());
        if (locationIds != null) {
            castorTaskProperties.setSelectedLocationId(locationIds);
        }
        if (ensembleMemberIndexRanges != null) {
            ObjectArrayUtils.forEach(ensembleMemberIndexRanges, indexRange ->
                    castorTaskProperties.addEnsembleMemberIndexRange(
                            CastorUtils.createEnsembleMemberIndexRangeComplexType(indexRange)));
        }
        if (workflowModuleInstanceIndicesIncludedInRun != null) {
            castorTaskProperties.setModuleInstanceIndices(
                    workflowModuleInstanceIndicesIncludedInRun.toArray());
        }
        return castorTaskProperties;
    }

    /**
     * Groups the flat keys by task run id (key0) into one element per run. Each element lists its
     * module instance ids, combined with their ensemble ids through
     * ModuleInstanceIdDecorationUtils.createId. Example: keys (r1, A, null), (r1, B, 2) and (r2,
     * A, null) give two elements, r1 with two ids and r2 with one. HashMap and HashSet iteration
     * means neither element order nor id order follows the key array.
     */
    private ModuleInstanceRunKeyComplexType[] getCastorModuleRuns() {
        final Map<String, Set<TripleKey<String, String, String>>> activeRuns = new HashMap<>();
        for (TripleKey<String, String, String> activeModuleRunKey : activeModuleRunKeys) {
            final Set<TripleKey<String, String, String>> activeModuleRunKeys = activeRuns.get(
                    activeModuleRunKey.getKey0());
            if (activeModuleRunKeys == null) {
                // The new set is registered in the map before it receives its first key, so later
                // keys of the same run find it through get.
                final Set<TripleKey<String, String, String>> newRunKeys = new HashSet<>();
                CollectionUtils.extend(activeRuns, activeModuleRunKey.getKey0(), newRunKeys);
                newRunKeys.add(activeModuleRunKey);
            } else {
                activeModuleRunKeys.add(activeModuleRunKey);
            }
        }
        final ArrayBuilder<ModuleInstanceRunKeyComplexType> activeModuleRunsBuilder =
                MODULE_INSTANCE_RUN_KEY_COMPLEX_TYPE_CLASZ.newArrayBuilder();
        for (Map.Entry<String, Set<TripleKey<String, String, String>>> entry : activeRuns.entrySet()) {
            final ModuleInstanceRunKeyComplexType moduleInstanceRunKeyComplexType =
                    new ModuleInstanceRunKeyComplexType();
            moduleInstanceRunKeyComplexType.setTaskRunId(entry.getKey());
            for (TripleKey<String, String, String> key : entry.getValue()) {
                moduleInstanceRunKeyComplexType.addModuleInstanceId(
                        ModuleInstanceIdDecorationUtils.createId(key.getKey1(), key.getKey2()).toString());
            }
            activeModuleRunsBuilder.add(moduleInstanceRunKeyComplexType);
        }
        return activeModuleRunsBuilder.build();
    }

    public int getEnsembleParts() {
        return ensembleParts;
    }

    public void setEnsembleParts(int ensembleParts) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.ensembleParts = ensembleParts;
    }

    public boolean isMakeForecastCurrent() {
        return makeForecastCurrent;
    }

    public void setMakeForecastCurrent(boolean makeForecastCurrent) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.makeForecastCurrent = makeForecastCurrent;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        return whatIfScenarioDescriptor;
    }

    public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        Arguments.require.notNull(whatIfScenarioDescriptor);
        ExceptionUtils.illegalStateWhen(frozen);
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
    }

    public void setUserId(String userId) {
        ExceptionUtils.illegalStateWhen(frozen);
        Arguments.require.notNull(userId);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAreaSelectionBytes(byte[] bytes) {
        ExceptionUtils.illegalStateWhen(frozen);
        areaSelectionBytes = ObjectUtils.unsafe(bytes);
    }

    public byte[] getAreaSelectionBytes() {
        return ObjectUtils.unsafe(areaSelectionBytes);
    }

    public void setLocationSelection(String[] locationIds) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.locationIds = ObjectUtils.unsafe(locationIds);
    }

    @Nullable
    public String[] getLocationSelection() {
        return ObjectUtils.unsafe(locationIds);
    }

    /**
     * Irreversible; copy() is the way to obtain a modifiable instance from a frozen one.
     */
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Assigns every field directly, so the copy shares arrays, sets, the task type and other
     * referenced objects with this instance. The copy starts unfrozen because it comes from the
     * minimal constructor.
     */
    public TaskProperties copy() {
        final TaskProperties copy = new TaskProperties(workflowId);
        // Counts declared fields, so adding or removing a field trips this check when assertions
        // are enabled, and this method must then be brought in line.
        assert this.getClass().getDeclaredFields().length == 29;
        copy.description = description;
        copy.userId = userId;
        copy.runExpiryMillis = runExpiryMillis;
        copy.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        copy.cancelPendingOnDispatch = cancelPendingOnDispatch;
        copy.properties = properties;
        copy.segmentModuleInstanceIdsIncludedInRun = segmentModuleInstanceIdsIncludedInRun;
        copy.workflowModuleInstanceIndicesIncludedInRun = workflowModuleInstanceIndicesIncludedInRun;
        copy.moduleInstancesWithDebugLogLevel = moduleInstancesWithDebugLogLevel;
        copy.taskType = taskType;
        copy.forecastPriority = forecastPriority;
        copy.forecastLength = forecastLength;
        copy.makeForecastCurrent = makeForecastCurrent;
        copy.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        copy.stateSelection = stateSelection;
        copy.ownerMcId = ownerMcId;
        copy.archiveTaskRuns = archiveTaskRuns;
        copy.ensembleParts = ensembleParts;
        copy.activeModuleRunKeys = activeModuleRunKeys;
        copy.areaSelectionBytes = areaSelectionBytes;
        copy.locationIds = locationIds;
        copy.ensembleMemberIndexRanges = ensembleMemberIndexRanges;
        return copy;
    }

    /**
     * True only when a state selection is set and its warm-state search period is
     * RelativePeriod.NEVER, compared by identity.
     */
    public boolean isColdStateSelected() {
        return !stateSelection.isNone() &&
                stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.properties = properties;
    }

    /**
     * A NONE descriptor collection clears the filter to null, so all module instances run;
     * otherwise only the ids of the given instances are kept.
     */
    public void setModuleInstanceIdsIncludedInRun(ModuleInstanceDescriptors moduleInstances) {
        if (moduleInstances.isNone()) this.segmentModuleInstanceIdsIncludedInRun = null;
        else {
            this.segmentModuleInstanceIdsIncludedInRun = new HashSet<>(moduleInstances.size());
            moduleInstances.forEach(moduleInstance ->
                    segmentModuleInstanceIdsIncludedInRun.add(moduleInstance.getId()));
        }
    }

    /**
     * A null array clears the filter, while an empty array leaves an empty set, which makes
     * isModuleInstanceEnabled answer false for every module instance.
     */
    public void setModuleInstanceIdsIncludedInRun(@Nullable ModuleInstanceDescriptor[] moduleInstances) {
        if (moduleInstances == null) this.segmentModuleInstanceIdsIncludedInRun = null;
        else {
            this.segmentModuleInstanceIdsIncludedInRun = new HashSet<>(moduleInstances.length);
            for (ModuleInstanceDescriptor moduleInstance : moduleInstances)
                segmentModuleInstanceIdsIncludedInRun.add(moduleInstance.getId());
        }
    }

    @Nullable
    public Set<String> getModuleInstanceIdsIncludedInRun() {
        return ObjectUtils.unsafe(segmentModuleInstanceIdsIncludedInRun);
    }

    /** Set null for "no module instance filtering" */
    public void setWorkflowModuleInstanceIndicesIncludedInRun(IntSet indices) {
        workflowModuleInstanceIndicesIncludedInRun = indices;
    }

    @Nullable
    IntSet getWorkflowModuleInstanceIndicesIncludedInRun() {
        return workflowModuleInstanceIndicesIncludedInRun;
    }

    /**
     * Stores the descriptors themselves rather than their ids, so hasModuleInstanceDebugLogLevel
     * relies on ModuleInstanceDescriptor equality.
     */
    public void setModuleInstancesWithDebugLogLevel(@Nullable ModuleInstanceDescriptor[] moduleInstances) {
        ExceptionUtils.illegalStateWhen(frozen);
        if (moduleInstances == null) this.moduleInstancesWithDebugLogLevel = null;
        else {
            this.moduleInstancesWithDebugLogLevel = new HashSet<>(Arrays.asList(moduleInstances));
        }
    }

    public boolean hasModuleInstanceDebugLogLevel(ModuleInstanceDescriptor moduleInstance) {
        if (moduleInstancesWithDebugLogLevel == null) return false;
        else return moduleInstancesWithDebugLogLevel.contains(moduleInstance);
    }

    /**
     * Compares by module instance id, so any descriptor whose id is in the set counts as enabled.
     */
    public boolean isModuleInstanceEnabled(ModuleInstanceDescriptor moduleInstance) {
        if (segmentModuleInstanceIdsIncludedInRun == null) return true;
        else return segmentModuleInstanceIdsIncludedInRun.contains(moduleInstance.getId());
    }

    public boolean isWorkflowLeafIndexEnabled(int workflowLeafIndex) {
        if (workflowModuleInstanceIndicesIncludedInRun == null) return true;
        else return workflowModuleInstanceIndicesIncludedInRun.contains(workflowLeafIndex);
    }

    public long getRunExpiryMillis() {
        return runExpiryMillis;
    }

    public boolean isWaitWhenAlreadyRunning() {
        return waitWhenAlreadyRunning;
    }

    public void setWaitWhenAlreadyRunning(boolean waitWhenAlreadyRunning) {
        ExceptionUtils.illegalStateWhen(frozen);
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
    }

    public boolean isCancelPendingOnDispatch() {
        return cancelPendingOnDispatch;
    }

    public void setCancelPendingOnDispatch(boolean cancelPendingOnDispatch) {
        this.cancelPendingOnDispatch = cancelPendingOnDispatch;
    }

    public boolean isAutoSaveToServerAfterLocalRun() {
        return autoSaveToServerAfterLocalRun;
    }

    public void setAutoSaveToServerAfterLocalRun(boolean autoSaveToServerAfterLocalRun) {
        this.autoSaveToServerAfterLocalRun = autoSaveToServerAfterLocalRun;
    }

    /**
     * Null and empty arrays are rejected, so this setter cannot return the selection to null, the
     * all-members state.
     */
    public void setEnsembleMemberIndexRanges(IntRange[] ensembleMemberIndexRanges) {
        Arguments.require.notNullAndNotEmpty(ensembleMemberIndexRanges)
                .notContainsNull(ensembleMemberIndexRanges);
        ExceptionUtils.illegalStateWhen(frozen);
        this.ensembleMemberIndexRanges = IntRange.clasz.copyOfArray(ensembleMemberIndexRanges);
    }

    public boolean containsEnsembleMemberSelection() {
        return ensembleMemberIndexRanges != null;
    }

    /**
     * Without ranges every member is selected. Once ranges exist, a member whose int id is
     * Integer.MIN_VALUE is never selected; otherwise one range containing the id is enough.
     * Example: with ranges from 0 to 4 and from 10 to 12, member 2 is selected and member 7 is
     * not.
     */
    public boolean isEnsembleMemberSelected(EnsembleMember ensembleMember) {
        if (ensembleMemberIndexRanges == null) return true;
        final int intId = ensembleMember.getIntId();
        if (intId == Integer.MIN_VALUE) return false;
        return ObjectArrayUtils.anyMatch(ensembleMemberIndexRanges, range -> range.contains(intId));
    }

    /**
     * Counts only this object's shallow size, and nothing when MemorySizeUtils reports the object
     * as already counted; referenced objects add nothing here.
     */
    @Override
    public long getMemorySize() {
        long memorySize = 0;
        if (!MemorySizeUtils.isAlreadyCounted(this)) {
            memorySize += clasz.getShallowMemorySize();
        }
        return memorySize;
    }

    /**
     * A single task due ten seconds or more from lastRunTime yields a scheduling with start
     * Long.MIN_VALUE and end Long.MAX_VALUE. Example: a task due at 1,000,000 ms with lastRunTime
     * 995,000 ms differs by 5,000 and gives TaskScheduling.NONE, while lastRunTime 980,000 ms
     * differs by 20,000 and gives a new scheduling.
     */
    public TaskScheduling getScheduling(long lastRunTime) {
        final long firstDueTime = taskType.getFirstDueTime();
        if (taskType instanceof SingleTask) {
            // a single task due within ten seconds of the given time needs no scheduling
            if (Math.abs(firstDueTime - lastRunTime) < 10000L) return TaskScheduling.NONE;
            else return new TaskScheduling(Long.MIN_VALUE, firstDueTime, IrregularTimeStep.INSTANCE, Long.MAX_VALUE);
        } else {
            // Other task types start at the current time. A repeat-until time of Long.MIN_VALUE
            // means no end and becomes Long.MAX_VALUE.
            final long repeatUntilTime = getRepeatUntilTime() == Long.MIN_VALUE ? Long.MAX_VALUE : getRepeatUntilTime();
            return new TaskScheduling(System.currentTimeMillis(), firstDueTime, IrregularTimeStep.INSTANCE, repeatUntilTime);
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
