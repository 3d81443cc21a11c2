/*
 * Reconciles a master controller's parsed configuration with the database rows that describe it,
 * and applies the differences. Each private merge method reads the stored rows of one table, turns
 * the matching part of the configuration into row objects, and pairs the two in a RowMergeAction
 * together with that table's remove, update and insert operations. createMcConfigMergeActions
 * gathers these ten actions in a fixed order into a RowMergeActions. validate stops there and
 * returns a summary, while run also executes the removals in reverse order and then the updates
 * and insertions in forward order. Configured entries that name a different master controller are
 * skipped unless the unit-test flag allows all ids.
 */
package nl.ixvodex.fews.common.mc.config;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.CardinalTimeStepComplexType;
import nl.ixvodex.fews.castor.EnhanceComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.EventActionMappingsComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.FssGroupsComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.TaskComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingsComplexType;
import nl.ixvodex.fews.castor.types.FailoverType;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.castor.types.TaskStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.ActionConfigType;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionConfigurationBuilder;
import nl.ixvodex.fews.common.mc.ActionMapping;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TimeParser;
import nl.ixvodex.fews.common.mc.WhatIfScenario;
import nl.ixvodex.fews.common.mc.WorkflowTargetFsss;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ActionConfigurationsTable;
import nl.ixvodex.fews.common.tables.EventActionMappingsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.McFailoverPrioritiesTable;
import nl.ixvodex.fews.common.tables.McSynchStatus;
import nl.ixvodex.fews.common.tables.McSynchStatusTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.WhatIfScenariosTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance is bound to one master controller and one configuration file. It keeps the last
 * built set of merge actions so that getMcConfigMergeSummary and the error messages in run can
 * report on them.
 */
public class McConfigUploader {

    /**
     * Log4j logger for this class; run writes its upload summaries through it.
     */
    private static final Logger log = LogManager.getLogger();
    private static final TimeParser TIME_PARSER = new TimeParser();
    /**
     * Shared by every uploader in the JVM, so what-if scenario ids built in the same task run
     * still get distinct numeric suffixes.
     */
    private static final AtomicInteger autoIncrement = new AtomicInteger();

    /**
     * Id of the master controller this upload is for; when it is null, isNullOrAllowedMcId accepts
     * entries for any controller.
     */
    private final String mcId;
    private final McDescriptor mc;
    private final McConfigBuilder mcConfigBuilder;
    private final ExtendedDataSource dataSource;
    /**
     * Configuration as the builder first received it; only mergeMcConfigFiles uses it, pairing it
     * with mcComplexType in the stored McConfig row.
     */
    private final MCComplexType originalMcComplexType;
    /**
     * Configuration that every merge method reads its entries from.
     */
    private final MCComplexType mcComplexType;
    private final String creationUserId;

    private final McConfigFilesTable mcConfigFilesTable;
    private final String creationTaskRunId;
    private final FssGroupsTable fssGroupsTable;
    private final WorkflowTargetFsssTable workflowTargetFsssTable;
    private final WhatIfScenariosTable whatIfScenariosTable;
    private final TasksTable tasksTable;
    private final EventActionMappingsTable eventActionMappingsTable;
    private final ActionConfigurationsTable actionConfigurationsTable;
    private final McSynchStatusTable mcSynchStatusTable;
    private final McFailoverPrioritiesTable failoverPrioritiesTable;
    private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
    private final ConfigFile configFile;

    /**
     * Starts as an empty set built in the constructor, so getMcConfigMergeSummary can be called
     * before validate or run. Each of those two methods then replaces it.
     */
    private RowMergeActions rowMergeActions;

    /**
     * Off by default; setAllowUploadAllMcIdsForUnitTest turns it on so that isNullOrAllowedMcId
     * accepts every entry.
     */
    private boolean allowUploadAllMcIds = false;

    /**
     * Takes a builder from the given McConfig and hands it to the main constructor.
     */
    public McConfigUploader(McDescriptor descriptor, ExtendedDataSource source, McConfig config, String creationUserId, String creationTaskRunId, String configFilename) {
        this(descriptor, source, config.newBuilder(), creationUserId, creationTaskRunId, configFilename);
    }

    /**
     * Creates one table accessor per target table, all on the same data source. configFilename
     * becomes a ConfigFile, which the time-span parsing in the merge methods receives.
     */
    public McConfigUploader(McDescriptor mc, ExtendedDataSource dataSource, McConfigBuilder mcConfigBuilder, String creationUserId, String creationTaskRunId, String configFilename) {
        this.mc = mc;
        this.mcId = mc.getId();
        this.dataSource = dataSource;
        this.mcConfigBuilder = mcConfigBuilder;
        this.originalMcComplexType = mcConfigBuilder.getOriginalMcComplexType();
        this.mcComplexType = mcConfigBuilder.getMcComplexType();
        this.creationUserId = creationUserId;
        this.creationTaskRunId = creationTaskRunId;
        this.configFile = ConfigFile.forFilename(configFilename);

        this.mcConfigFilesTable = new McConfigFilesTable(dataSource);
        this.fssGroupsTable = new FssGroupsTable(dataSource);
        this.workflowTargetFsssTable = new WorkflowTargetFsssTable(dataSource);
        this.whatIfScenariosTable = new WhatIfScenariosTable(dataSource);
        this.tasksTable = new TasksTable(dataSource);
        this.eventActionMappingsTable = new EventActionMappingsTable(dataSource);
        this.actionConfigurationsTable = new ActionConfigurationsTable(dataSource);
        this.mcSynchStatusTable = new McSynchStatusTable(dataSource);
        this.failoverPrioritiesTable = new McFailoverPrioritiesTable(dataSource);
        this.liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);

        final String sourceName = configFilename;
        // The empty placeholder uses the raw filename as its source name.
        // createMcConfigMergeActions uses configFile.toString() instead.
        rowMergeActions = new RowMergeActions(creationUserId, sourceName, Clasz.get(RowMergeAction.class).emptyArray());
    }

    /**
     * An entry is accepted when the test flag is set, when this uploader has no mc id, when the
     * entry names none, or when the two ids are equal. For example, with mcId "A", an entry for
     * "A" or with no mc id is kept, while an entry for "B" is skipped.
     */
    private boolean isNullOrAllowedMcId(String mcIdToCheck) {
        return allowUploadAllMcIds || mcId == null || mcIdToCheck == null || mcId.equals(mcIdToCheck);
    }

    /** Allows unit tests to upload mc config for multiple mc's. */
    public void setAllowUploadAllMcIdsForUnitTest(boolean allow) {
        allowUploadAllMcIds = allow;
    }

    /**
     * Copies the FssGroups of this master controller into an array, because the RowMergeAction
     * builder takes the stored rows as an array.
     */
    private FssGroup[] getExistingFssGroups() throws Exception {
        FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        ArrayBuilder<FssGroup> fssGroupArrayBuilder = Clasz.get(FssGroup.class).newArrayBuilder();
        fssGroups.forEach(fssGroupArrayBuilder::add);
        return fssGroupArrayBuilder.build();
    }

    /**
     * Builds FssGroup rows from the configured fss groups and pairs them with the stored ones.
     * Stored rows that are to go are removed with deleteAll.
     */
    private RowMergeAction<FssGroup, ?, ?, ?> mergeFssGroups() throws Exception {
        FssGroup[] existingFssGroups = getExistingFssGroups();
        RowMergeAction.Builder<FssGroup, ?> fssGroupRowMergeActionBuilder = new RowMergeAction.Builder<>(FssGroup.class,
            "FssGroups", existingFssGroups, FssGroup::idEquals, FssGroup::contentEquals,
            fssGroupsTable::deleteAll, fssGroupsTable::updateAll, fssGroupsTable::addAll);

        FssGroupsComplexType fssGroupsType = mcComplexType.getFssGroups();
        // When there is no fssGroups section, or it has no groups, the action is built with only
        // the stored rows.
        if (fssGroupsType != null && fssGroupsType.getFssGroup() != null) {
            FssGroupComplexType[] fssGroups = fssGroupsType.getFssGroup();
            for (int i = 0; i < fssGroups.length; i++) {
                FssGroupComplexType fssGroup = fssGroups[i];
                if (isNullOrAllowedMcId(fssGroup.getMcId())) {
                    // Configuration values are converted before the row is built. A maxAwakeCount
                    // of 0 becomes Integer.MAX_VALUE, and a missing goto-sleep or release-slots
                    // span becomes Long.MIN_VALUE. Any other span is converted to milliseconds
                    // with CastorUtils against configFile. The trailing false, 0 and 0L are fixed
                    // values for every uploaded group.
                    fssGroupRowMergeActionBuilder.add(
                        new FssGroup(mc, Long.MIN_VALUE, fssGroup.getId(), fssGroup.getName(), fssGroup.getDescription(),
                            fssGroup.getAllowUnmapped(), fssGroup.getMinAwakeCount(),
                            fssGroup.getMaxAwakeCount() == 0 ? Integer.MAX_VALUE : fssGroup.getMaxAwakeCount(),
                            fssGroup.getGotoSleepMillis() == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(fssGroup.getGotoSleepMillis(), configFile),
                            fssGroup.getReleaseSlotsMillis() == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(fssGroup.getReleaseSlotsMillis(), configFile),
                            false, 0, 0L
                        )
                    );
                }
            }
        }

        return fssGroupRowMergeActionBuilder.build();
    }

    /**
     * Builds WorkflowTargetFsss rows, each linking a workflow id to an fss group id. Stored rows
     * are read for this controller's mcId only.
     */
    private RowMergeAction mergeWorkflowMappings() throws Exception {
        WorkflowTargetFsss[] existingWorkflowTargetFsss = workflowTargetFsssTable.getAll(mcId);
        RowMergeAction.Builder<WorkflowTargetFsss, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(WorkflowTargetFsss.class,
            "WorkflowMappings", existingWorkflowTargetFsss, WorkflowTargetFsss::idEquals, WorkflowTargetFsss::contentEquals,
            workflowTargetFsssTable::deleteAll, workflowTargetFsssTable::updateAll, workflowTargetFsssTable::addAll);

        WorkflowMappingsComplexType workflowMappings = mcComplexType.getWorkflowMappings();
        if (workflowMappings != null && workflowMappings.getWorkflowMapping() != null) {
            WorkflowMappingComplexType[] workflowMappingTypes = workflowMappings.getWorkflowMapping();
            for (WorkflowMappingComplexType workflowMapping : workflowMappingTypes) {
                // This local is never read; the row constructor below calls getFssGroupId again.
                final String fssGroupId = workflowMapping.getFssGroupId();
                if (isNullOrAllowedMcId(workflowMapping.getMcId())) {
                    // A mapping without its own mc id is stored under this uploader's mcId. The id
                    // argument is Long.MIN_VALUE and the last argument is -1 for every row.
                    rowMergeActionBuilder.add(
                        new WorkflowTargetFsss(
                            workflowMapping.getMcId() == null ? mcId : workflowMapping.getMcId(),
                            Long.MIN_VALUE,
                            workflowMapping.getWorkflowId(),
                            workflowMapping.getFssGroupId(),
                            -1
                        )
                    );
                }
            }
        }

        return rowMergeActionBuilder.build();
    }

    /**
     * Builds WhatIfScenario rows. Unlike the other merges, scenarios that are to go are hidden
     * through hideAll instead of being deleted.
     */
    private RowMergeAction mergeWhatIfScenarios() throws Exception {
        WhatIfScenario[] existingWhatIfScenarios = whatIfScenariosTable.getWhatIfScenarios();
        RowMergeAction.Builder<WhatIfScenario, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(WhatIfScenario.class,
            "WhatIfScenarios", existingWhatIfScenarios, WhatIfScenario::idEquals, WhatIfScenario::contentEquals,
            whatIfScenariosTable::hideAll, whatIfScenariosTable::updateAll, whatIfScenariosTable::addAll);

        WhatIfScenariosComplexType whatIfScenarios = mcComplexType.getWhatIfScenarios();
        if (whatIfScenarios != null && whatIfScenarios.getWhatIfScenario() != null) {
            WhatIfScenarioComplexType[] whatIfScenarioTypes = whatIfScenarios.getWhatIfScenario();
            // A task run id is fetched lazily the first time a scenario is seen, so no sequence
            // value is used when the configuration has no scenarios. All scenarios of one call
            // share that run id.
            String taskRunId = null;
            for (WhatIfScenarioComplexType whatIfScenario : whatIfScenarioTypes) {
                WhatIfScenarioGroup wisg = whatIfScenario.getWhatIfScenarioGroup();
                if (taskRunId == null) {
                    taskRunId = Sequences.getNewTaskRunId(mcId, dataSource);
                }
                // Scenario ids are the run id plus the shared counter, so a run id R gives "R:0",
                // "R:1" and so on. Each call therefore produces new ids, and the configured id
                // goes into a separate constructor argument.
                final String scenarioId = String.format("%s:%d", taskRunId, autoIncrement.getAndIncrement());

                // Every scenario gets DateUtils.YEAR2100 as its fixed time. Its content comes from
                // a lambda that returns the castor object whatever key it is given.
                rowMergeActionBuilder.add(
                    new WhatIfScenario(scenarioId,
                        whatIfScenario.getName(), wisg.getDescription(),
                        taskRunId, whatIfScenario.getId(),
                        wisg.getIsVisible(), wisg.getIsPersistent(),
                        DateUtils.YEAR2100, key -> whatIfScenario
                    )
                );
            }
        }
        return rowMergeActionBuilder.build();
    }

    /**
     * Turns an optional castor date into epoch millis that fit the timestamp range the data source
     * supports. A null date returns the given default unchanged, without clamping. A date outside
     * the range is clamped to its nearest end: with a range of 0 to 100, a date of 150 gives
     * min(max(150, 0), 100) = 100, and -20 gives 0.
     */
    private long getSchedulingPeriodTime(Date eagerCastorStartOrEndDate, long defaultIfStartOrEndDateIsNull) {
        // Long.MIN_VALUE is used here as the marker for a missing date.
        long utcStartOrEndTime = eagerCastorStartOrEndDate == null ? Long.MIN_VALUE : eagerCastorStartOrEndDate.getTime();
        Period supportedTimeStampPeriod = dataSource.getSupportedTimeStampPeriod();
        if (utcStartOrEndTime == Long.MIN_VALUE) {
            return defaultIfStartOrEndDateIsNull;
        } else if (utcStartOrEndTime != Long.MIN_VALUE && !supportedTimeStampPeriod.contains(utcStartOrEndTime)) {
            return Math.min(Math.max(utcStartOrEndTime, supportedTimeStampPeriod.getStartTime()), supportedTimeStampPeriod.getEndTime());
        } else {
            return utcStartOrEndTime;
        }
    }

    /**
     * Reads the scheduling period of a task group. It returns Period.ANY_TIME when the group has
     * no scheduled task or that task has no period.
     */
    private Period getSchedulingPeriod(TaskGroup taskGroup) throws SQLException {
        ScheduledTaskComplexType scheduledTask = taskGroup.getTaskProperties().getTaskSelection().getScheduledTask();
        if (scheduledTask == null)
            return Period.ANY_TIME;
        PeriodComplexType schedulingPeriod = scheduledTask.getSchedulingPeriod();
        if (schedulingPeriod == null)
            return Period.ANY_TIME;
        // A missing start falls back to the server's current time and a missing end to
        // Long.MAX_VALUE. The server time is queried even when a start date is given, because the
        // argument is evaluated before the call.
        return new Period(
            getSchedulingPeriodTime(schedulingPeriod.getStartDate(), dataSource.getCurrentServerTime()),
            getSchedulingPeriodTime(schedulingPeriod.getEndDate(), Long.MAX_VALUE)
        );
    }

    /** Merges the configured tasks with the existing tasks of the current master controller. */
    private RowMergeAction mergeTasks() throws Exception {
        // Tasks that are to go are passed to markAsTerminated instead of being deleted.
        Task[] existingTasks = tasksTable.getTasks(mcId);
        RowMergeAction.Builder<Task, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(Task.class,
            "Tasks", existingTasks, Task::idEquals, Task::contentEquals,
            tasksTable::markAsTerminated, tasksTable::updateAll, tasksTable::addAll);

        TaskComplexType[] taskTypes = null;

        if (mcComplexType.getTasks() != null && mcComplexType.getTasks().getTask() != null)
            taskTypes = mcComplexType.getTasks().getTask();
        else {
            // With no tasks section, only the stored tasks go into the action.
            return rowMergeActionBuilder.build();
        }

        for (TaskComplexType taskType : taskTypes) {
            // A new task id is drawn from the sequence on every loop pass, before the mc id filter
            // runs, so skipped entries also use up a sequence value.
            final String taskRunId = Sequences.getNewTaskId(mcId, dataSource);
            final String taskMcId = taskType.getMcId() == null ? mcId : taskType.getMcId();
            if (!isNullOrAllowedMcId(taskType.getMcId())) {
                continue;
            }
            final TaskGroup taskGroup = taskType.getTaskGroup();
            // Task status P is stored as 'P'; every other status is stored as 'S'.
            char sched = TaskStatusEnumStringType.P == taskGroup.getTaskStatus() ? 'P' : 'S';
            final String workflowId = taskGroup.getTaskTag();
            final int priority = taskGroup.getTaskProperties().getForecastPriority().getType();

            // dates
            Period schedulingPeriod = getSchedulingPeriod(taskGroup);
            // These come from getSchedulingPeriod, so they are either clamped configured dates,
            // the start and end of Period.ANY_TIME, or the server-time and Long.MAX_VALUE
            // defaults.
            long startTime = schedulingPeriod.getStartTime();
            long endTime = schedulingPeriod.getEndTime();
            long lastEditTime = System.currentTimeMillis();
            // If the task does not run on failover, the policy is RUN_DUTY. If it does, the policy
            // is SUSPEND_DUTY_IN_FAILOVER when duty is suspended in failover, and
            // RUN_DUTY_AND_FAILOVER otherwise.
            FailoverPolicy failoverPolicy = null;
            if (taskGroup.getRunOnFailOver()) {
                if (taskGroup.getSuspendDutyInFailOver()) {
                    failoverPolicy = FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER;
                } else {
                    failoverPolicy = FailoverPolicy.RUN_DUTY_AND_FAILOVER;
                }
            } else {
                failoverPolicy = FailoverPolicy.RUN_DUTY;
            }
            final TaskRunOptionEnumStringType runOption = taskGroup.getRunOption();
            // ALLMOSTRECENTONLY sets both oneAtATime and previousCompleted. ALLONEATATIME sets
            // only previousCompleted, and any other run option leaves both false.
            final boolean oneAtATime = runOption == TaskRunOptionEnumStringType.ALLMOSTRECENTONLY;
            final boolean previousCompleted = runOption == TaskRunOptionEnumStringType.ALLONEATATIME || runOption == TaskRunOptionEnumStringType.ALLMOSTRECENTONLY;
            final long ceOnback = DateUtils.YEAR2100;

            // Creating Task.params:
            TaskPropertiesComplexType taskParameters = taskGroup.getTaskProperties();
            // The repeat interval in millis and its encoded text form are both derived by Task
            // from the same task properties.
            long executionInterval = Task.getTaskRepeatTimeMillis(taskParameters);
            String encodedTaskRepeatTime = Task.getEncodedTaskRepeatTime(taskParameters);

            // The configured workflow id, description and what-if scenario id come from the task
            // properties and the task element. The group's task tag fills the separate workflowId
            // argument.
            rowMergeActionBuilder.add(
                new Task(
                    taskRunId,
                    creationTaskRunId,
                    taskMcId,
                    sched,
                    workflowId,
                    priority,
                    startTime,
                    endTime,
                    lastEditTime,
                    failoverPolicy,
                    oneAtATime,
                    previousCompleted,
                    taskParameters.getWorkflowId(),
                    taskType.getDescription(),
                    taskParameters.getWhatIfScenarioId(),
                    executionInterval,
                    encodedTaskRepeatTime,
                    ceOnback,
                    taskParameters,
                    null,
                    dataSource
                )
            );
        }

        return rowMergeActionBuilder.build();
    }

    /**
     * Builds ActionConfiguration rows from the configured event actions. The stored side is what
     * getActive(true) returns.
     */
    private RowMergeAction mergeActionConfigurations() throws Exception {
        ActionConfiguration[] existingActionConfigurations = actionConfigurationsTable.getActive(true);

        RowMergeAction.Builder<ActionConfiguration, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(ActionConfiguration.class,
            "ActionConfigurations", existingActionConfigurations, ActionConfiguration::idEquals, ActionConfiguration::contentEquals,
            actionConfigurationsTable::deleteAll, actionConfigurationsTable::updateAll, actionConfigurationsTable::addAll);

        if (mcComplexType.getEventActions() == null || mcComplexType.getEventActions().getEventAction() == null) {
            return rowMergeActionBuilder.build();
        }

        // From here on, this local mc id from the configuration replaces the uploader's field. It
        // fills entries that have no mc id and selects the version counter further down.
        final String mcId = mcComplexType.getMcId();

        EventActionComplexType[] eventActions = null;
        if (mcComplexType.getEventActions() != null)
            eventActions = mcComplexType.getEventActions().getEventAction();
        else {
            return rowMergeActionBuilder.build();
        }

        for (EventActionComplexType eventAction : eventActions) {
            if (!isNullOrAllowedMcId(eventAction.getMcId())) {
                continue;
            }
            ActionConfigurationBuilder actionConfigurationBuilder = new ActionConfigurationBuilder();

            // Each accepted action gets a new entry id from the sequence. Its configured id is
            // used as both name and action id.
            actionConfigurationBuilder.setEntryId(Sequences.getNewEntryId(dataSource));
            actionConfigurationBuilder.setMcId(eventAction.getMcId() == null ? mcId : eventAction.getMcId());
            actionConfigurationBuilder.setName(eventAction.getId());
            actionConfigurationBuilder.setDescription(eventAction.getDescription());
            actionConfigurationBuilder.setActionId(eventAction.getId());
            actionConfigurationBuilder.setSynchLevel(11);
            actionConfigurationBuilder.setCreationTime(System.currentTimeMillis());
            actionConfigurationBuilder.setTagName(eventAction.getTagName());

            // An action that is not one-off is treated as enhance. The enhance kind is chosen from
            // repeatInterval, then suspend, then resume. If none of the three is present, no
            // action type is set.
            if (eventAction.getOneoff() != null) {
                actionConfigurationBuilder.setActionType(ActionConfigType.ONE_OFF);
                CardinalTimeStepComplexType cardinalTimeStep = eventAction.getOneoff().getCardinalTimeStep();
                if (cardinalTimeStep != null) {
                    long equidistantTimeStepMillis = CastorUtils.createTimeSpanFromCastor(cardinalTimeStep.getIntervalTimeSpan(), configFile);
                    // With a reference time, given in GMT, the equidistant step is anchored at
                    // that time and the time is also stored. Without one, only the step length in
                    // millis is used.
                    if (cardinalTimeStep.getReferenceTime() != null) {
                        long referenceTime = CastorUtils.getDateTime(cardinalTimeStep.getReferenceTime(), TimeZoneUtils.GMT);
                        actionConfigurationBuilder.setCardinalTimeStep(SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(equidistantTimeStepMillis, referenceTime));
                        actionConfigurationBuilder.setReferenceTime(referenceTime);
                    } else {
                        actionConfigurationBuilder.setCardinalTimeStep(SimpleEquidistantTimeStep.getInstance(equidistantTimeStepMillis));
                    }
                }
            }
            else {
                EnhanceComplexType enhanceAction = eventAction.getEnhance();
                if (enhanceAction.getRepeatInterval() != null) {
                    actionConfigurationBuilder.setActionType(ActionConfigType.ENHANCE_REPEAT_INTERVAL);
                    actionConfigurationBuilder.setEnhanceRepeatIntervalMillis(CastorUtils.createTimeSpanFromCastor(enhanceAction.getRepeatInterval().getTimeSpan(), configFile));
                } else if (enhanceAction.getSuspend() != null) {
                    actionConfigurationBuilder.setActionType(ActionConfigType.ENHANCE_SUSPEND);
                } else if (enhanceAction.getResume() != null) {
                    actionConfigurationBuilder.setActionType(ActionConfigType.ENHANCE_RESUME);
                }

            }

            // A new configuration file version is requested from the table for each action built,
            // not once per upload.
            actionConfigurationBuilder.setVersion(actionConfigurationsTable.getNewConfigFileVersion(mcId));
            ActionConfiguration actionConfiguration = actionConfigurationBuilder.build();
            rowMergeActionBuilder.add(actionConfiguration);

        }

        return rowMergeActionBuilder.build();
    }

    /**
     * Builds event-to-action mappings for this mcId. Stored mappings that are to go are removed
     * through deleteByActionId.
     */
    private RowMergeAction mergeEventActionMappings() throws Exception {
        ActionMapping[] existingActionMappings = eventActionMappingsTable.getActionMappings(mcId);
        RowMergeAction.Builder<ActionMapping, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(ActionMapping.class,
            "ActionMappings", existingActionMappings, ActionMapping::idEquals, ActionMapping::contentEquals,
            eventActionMappingsTable::deleteByActionId, eventActionMappingsTable::updateAll, eventActionMappingsTable::addAll);

        EventActionMappingsComplexType eventActionMappings = mcComplexType.getEventActionMappings();
        if (eventActionMappings != null && eventActionMappings.getEventActionMapping() != null) {
            EventActionMappingComplexType[] eventActionMappingTypes = eventActionMappings.getEventActionMapping();
            for (EventActionMappingComplexType eventActionMapping : eventActionMappingTypes) {
                final String mcId = eventActionMapping.getMcId();
                if (!isNullOrAllowedMcId(eventActionMapping.getMcId())) {
                    continue;
                }
                final String actionConfigurationsId = eventActionMapping.getActionId();
                final String eventCode = eventActionMapping.getEventCode();
                // The mapping keeps its own mc id, which may be null, instead of falling back to
                // the uploader's mcId. Its first constructor argument is always null.
                rowMergeActionBuilder.add(new ActionMapping(null, eventActionMapping.getMcId(), actionConfigurationsId, eventCode));
            }
        }
        return rowMergeActionBuilder.build();
    }

    /**
     * Handles at most one LiveMcAvailability row, the stored one for the configured mc id. The
     * single array slot is null when the table has no row.
     */
    private RowMergeAction mergeManualFailover() throws Exception {
        LiveMcAvailability[] existingMcAvailability = new LiveMcAvailability[1];
        existingMcAvailability[0] = liveMcAvailabilitiesTable.getMcAvailability(mcComplexType.getMcId());
        RowMergeAction.Builder<LiveMcAvailability, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(LiveMcAvailability.class,
            "LiveMcAvailability", existingMcAvailability, LiveMcAvailability::idEquals, LiveMcAvailability::contentEquals,
            liveMcAvailabilitiesTable::deleteAll, liveMcAvailabilitiesTable::updateAll, liveMcAvailabilitiesTable::addAll);

        final FailoverType failoverType = mcComplexType.getSynch() == null ? null : mcComplexType.getSynch().getFailoverType();
        // A new availability row is built only when the synch section names a failover type other
        // than VALUE_2 and the stored status is not already FAILOVER.
        if (failoverType != null && failoverType != FailoverType.VALUE_2 &&
            (existingMcAvailability[0] == null || existingMcAvailability[0].getStatus() != FailoverStatus.FAILOVER)) {

            // Because VALUE_2 was excluded above, VALUE_1 yields MANUAL_FAILOVER here and any
            // other type yields NO_FAILOVER.
            final LiveMcAvailability update = new LiveMcAvailability(mcComplexType.getMcId(), failoverType == FailoverType.VALUE_2 ? FailoverStatus.FAILOVER :
                failoverType == FailoverType.VALUE_1 ? FailoverStatus.MANUAL_FAILOVER : FailoverStatus.NO_FAILOVER);

            rowMergeActionBuilder.add(update);

        } else {
            // Otherwise the stored row, if there is one, is re-added as the configured row. When
            // neither row exists, the action holds no rows on either side.
            if (existingMcAvailability[0] != null) {
                rowMergeActionBuilder.add(existingMcAvailability[0]);
            }
        }
        return rowMergeActionBuilder.build();
    }

    /**
     * Builds one McSynchStatus row per remote master controller. The stored side is the whole
     * table, read without an mc id filter.
     */
    private RowMergeAction mergeMcSynchStatus() throws Exception {
        McSynchStatus[] existingMcSynchStatuses = mcSynchStatusTable.getAll();
        RowMergeAction.Builder<McSynchStatus, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(McSynchStatus.class,
            "McSynchStatus", existingMcSynchStatuses, McSynchStatus::idEquals, McSynchStatus::contentEquals,
            mcSynchStatusTable::deleteAll, mcSynchStatusTable::updateAll, mcSynchStatusTable::addAll);

        // No synch section, no remoteMCs element or no remoteMC entries means only the stored rows
        // go into the action.
        if (mcComplexType.getSynch() == null || mcComplexType.getSynch().getRemoteMCs() == null || mcComplexType.getSynch().getRemoteMCs().getRemoteMC() == null) {
            return rowMergeActionBuilder.build();
        }

        final SynchComplexType synch = mcComplexType.getSynch();
        final RemoteMCComplexType[] remoteMCs = synch == null ? null : synch.getRemoteMCs() == null ? null : synch.getRemoteMCs().getRemoteMC();
        if (remoteMCs != null) {

            for (RemoteMCComplexType remoteMC : remoteMCs) {
                // Only remotes whose synchEnabled attribute is actually present get a row. An
                // absent attribute is not read as false.
                if (remoteMC.hasSynchEnabled()) {
                    McSynchStatus newMcSynchStatus = new McSynchStatus(mcComplexType.getMcId(), remoteMC.getId(), remoteMC.getSynchEnabled());
                    rowMergeActionBuilder.add(newMcSynchStatus);
                }
            }
        }

        return rowMergeActionBuilder.build();
    }

    /**
     * Builds failover priority rows for every remote master controller that sets a priority, plus
     * one for this controller when the synch element sets its own. Every row is created with true
     * as its third argument.
     */
    private RowMergeAction mergeFailoverPriorities() throws Exception {
        FailoverPriority[] failoverPriorities = failoverPrioritiesTable.getVisible();
        RowMergeAction.Builder<FailoverPriority, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(FailoverPriority.class,
            "McFailoverPriorities", failoverPriorities, FailoverPriority::idEquals, FailoverPriority::contentEquals,
            failoverPrioritiesTable::deleteAll, failoverPrioritiesTable::updateAll, failoverPrioritiesTable::addAll);

        // Without a synch section nothing is configured, so only the visible stored priorities go
        // into the action.
        final SynchComplexType synch = mcComplexType.getSynch();
        if (synch == null) {
            return rowMergeActionBuilder.build();
        }
        if (synch.getRemoteMCs() != null) {
            for (RemoteMCComplexType remoteMC : synch.getRemoteMCs().getRemoteMC()) {
                if (remoteMC.hasFailoverPriority()) {
                    FailoverPriority newFailoverPriority = new FailoverPriority(remoteMC.getId(), remoteMC.getFailoverPriority(), true);
                    rowMergeActionBuilder.add(newFailoverPriority);
                }
            }
        }
        // failover priority of this master controller itself
        if (synch.hasFailoverPriority()) {
            FailoverPriority newFailoverPriority = new FailoverPriority(mcComplexType.getMcId(), synch.getFailoverPriority(), true);
            rowMergeActionBuilder.add(newFailoverPriority);
        }

        return rowMergeActionBuilder.build();
    }

    /**
     * Stored configuration rows are read for this mcId and the database's integer id. They are
     * compared with a single new McConfig built from the original and the current castor
     * configuration.
     */
    private RowMergeAction mergeMcConfigFiles() throws Exception {
        // update MC configuration if necessary
        McConfig[] existingMcConfigs = mcConfigFilesTable.getAll(mcId, FewsSqlUtils.getDatabaseIntId(dataSource));
        RowMergeAction.Builder<McConfig, ?> rowMergeActionBuilder = new RowMergeAction.Builder<>(McConfig.class,
            "McConfigFiles", existingMcConfigs, McConfig::idEquals, McConfig::contentEquals,
            mcConfigFilesTable::deleteAll, mcConfigFilesTable::updateAll, mcConfigFilesTable::addAll);

        rowMergeActionBuilder.add(new McConfig(originalMcComplexType, mcComplexType));

        return rowMergeActionBuilder.build();
    }

    /**
     * The order here sets the execution order in run. Removals run from the last action to the
     * first and insertions from the first to the last, so FssGroups are deleted after and added
     * before the workflow mappings that name their ids. Building the actions uses database
     * sequences and reads current table contents, but writes no rows.
     */
    public RowMergeActions createMcConfigMergeActions() throws Exception {
        ArrayBuilder<RowMergeAction> rowMergeActionArrayBuilder = Clasz.get(RowMergeAction.class).newArrayBuilder();

        rowMergeActionArrayBuilder.add(mergeFssGroups());
        rowMergeActionArrayBuilder.add(mergeWorkflowMappings());
        rowMergeActionArrayBuilder.add(mergeWhatIfScenarios());
        rowMergeActionArrayBuilder.add(mergeTasks());
        rowMergeActionArrayBuilder.add(mergeActionConfigurations());
        rowMergeActionArrayBuilder.add(mergeEventActionMappings());
        rowMergeActionArrayBuilder.add(mergeManualFailover());
        rowMergeActionArrayBuilder.add(mergeMcSynchStatus());
        rowMergeActionArrayBuilder.add(mergeFailoverPriorities());
        rowMergeActionArrayBuilder.add(mergeMcConfigFiles());

        // The source name is now configFile.toString(), replacing the raw filename used for the
        // placeholder set.
        return new RowMergeActions(creationUserId, configFile.toString(), rowMergeActionArrayBuilder.build());
    }

    /**
     * Performs a dry run. It validates the configuration against the data source and builds the
     * merge actions, but executes nothing. It returns an empty string when there is nothing to
     * change and the merge summary otherwise.
     */
    public String validate() throws Exception {
        // verify config file
        McConfigUtils.validateDataSource(mcComplexType, dataSource, mcId, configFile);
        // Storing the result means a later getMcConfigMergeSummary call reports on this dry run.
        rowMergeActions = createMcConfigMergeActions();
        if (rowMergeActions.isEmpty()) {
            return "";
        }
        return rowMergeActions.getMcConfigMergeSummary();
    }

    /**
     * Validates and builds the actions, then applies them. Any failure is rethrown with the
     * current merge summary in its message, and the cause is kept.
     */
    public void run() throws Exception {
        try {
            // verify config file
            McConfigUtils.validateDataSource(mcComplexType, dataSource, mcId, configFile);

            rowMergeActions = createMcConfigMergeActions();

            // When nothing changes, the summary is logged and no table is touched.
            if (rowMergeActions.isEmpty()) {
                log.info(String.format("SYSLOG.McConfigUpload: %s", rowMergeActions.getMcConfigMergeSummary()));
                return;
            }

            // The before snapshot is taken only when debug logging is on. The after snapshot is
            // always taken, but it is logged only if a before snapshot exists.
            McConfigTableStatistics before = log.isDebugEnabled() ? McConfigTableStatistics.createMcConfigTableStatistics(dataSource, mcId) : null;

            // Do removals in reverse order
            rowMergeActions.forEachReverse(RowMergeAction::executeRemovals);
            rowMergeActions.forEach(RowMergeAction::executeUpdatesAndInsertions);

            McConfigTableStatistics after = McConfigTableStatistics.createMcConfigTableStatistics(dataSource, mcId);
            log.info(String.format("SYSLOG.McConfigUpload: %s successful", rowMergeActions.getMcConfigMergeSummary()));
            if (before != null) {
                log.debug(after.getMcConfigTablesDiffSummary(before));
            }
        } catch (ConfigException exception) {
            // If validation failed, rowMergeActions still holds the previous set, so the message
            // shows that set's summary.
            throw new ConfigException(String.format("Config.Error: %s failed", rowMergeActions.getMcConfigMergeSummary()), exception);
        } catch (Exception exception) {
            throw new Exception(String.format("SYSLOG.McConfigUploadFailed: %s failed", rowMergeActions.getMcConfigMergeSummary()), exception);
        }
    }

    /**
     * Returns the summary of the most recent validate or run. Before either call, it reports the
     * empty placeholder set.
     */
    public String getMcConfigMergeSummary() {
        return rowMergeActions.getMcConfigMergeSummary();
    }

    /**
     * Builds the McConfig from the builder that this uploader was created with.
     */
    public McConfig getMcConfig() throws Exception {
        return mcConfigBuilder.build();
    }

}
