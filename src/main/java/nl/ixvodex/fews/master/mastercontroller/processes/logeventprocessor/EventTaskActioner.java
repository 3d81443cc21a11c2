/*
 * Turns a batch of log entries that matched an event into actions on the tasks carrying the
 * configured task tag. processEvent loads those tasks, then walks the failover policies in
 * declaration order, keeping only entries that belong to this database and are not yet claimed,
 * and hands them to processTasksForFailoverPolicy. That method skips tasks this controller may not
 * run, then either schedules one-off task runs (or a synchronous system alert) or changes the task
 * status, and claims the entries in the shared row-id set. The claimed entries are returned so the
 * caller knows which ones were acted on.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.logeventprocessor;

import java.util.Map;

import nl.ixvodex.fews.castor.AlarmDiagLineComplexType;
import nl.ixvodex.fews.castor.AlarmModuleAlertComplexType;
import nl.ixvodex.fews.castor.AlertsType;
import nl.ixvodex.fews.castor.AzureServiceBusAlertComplexType;
import nl.ixvodex.fews.castor.EmailalertType;
import nl.ixvodex.fews.castor.McSystemAlerterType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.ActionConfigType;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.master.mastercontroller.FailoverStatusProvider;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.SystemAlertHandler;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.SystemAlerterProcessor;
import nl.ixvodex.fews.master.mastercontroller.processes.taskrundispatcher.TaskRunDispatcher;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public final class EventTaskActioner {
    private final static Logger log = LogManager.getLogger();

    public static final String TEXT_PLAIN = "text/plain";
    public static final String APPLICATION_XML = "application/xml";
    public static final String APPLICATION_JSON = "application/json";

    private final ExtendedDataSource dataSource;
    private final String mcId;

    private final FailoverStatusProvider failoverStatusProvider;

    private final TasksTable tasksTable;
    private final TaskRunsTable taskRunsTable;
    private final ConfigRevisionSetsTable configRevisionSetsTable;
    private final SystemActivitiesTable systemActivitiesTable;
    private final SystemAlertHandler systemAlertHandler;

    private final int databaseIntId;

    /**
     * Controls whether tasks owned by another master controller, with a policy other than
     * RUN_DUTY, may run here; it is true until setProcessFailoverTasks changes it.
     */
    private boolean processFailoverTasks;

    public EventTaskActioner(ExtendedDataSource dataSource, String mcId, int databaseIntId, FailoverStatusProvider failoverStatusProvider) {
        this.dataSource = dataSource;
        this.mcId = mcId;

        this.systemActivitiesTable = new SystemActivitiesTable(dataSource);
        this.tasksTable = new TasksTable(dataSource);
        this.taskRunsTable = new TaskRunsTable(dataSource);
        this.configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);

        processFailoverTasks = true;

        this.failoverStatusProvider = failoverStatusProvider;
        this.databaseIntId = databaseIntId;
        this.systemAlertHandler = new SystemAlertHandler(dataSource, mcId);
    }

    /**
     * Every handled policy applies the same row-id test; for example row id 12345 with
     * databaseIntId 45 is in scope because 12345 % 100 is 45. A policy outside the switch throws.
     */
    private boolean isLogEntryInScope(LogEntry entry, FailoverPolicy failoverPolicy) throws Exception {
        // the last two digits of the global row id identify the owning database
        boolean inScope = (entry.getGlobalRowId() % 100) == databaseIntId;

        switch (failoverPolicy) {
            case RUN_DUTY:
                return inScope;
            case RUN_DUTY_AND_FAILOVER:
            case SUSPEND_DUTY_IN_FAILOVER:
                return inScope;
        }
        throw new UnsupportedOperationException("Unexpected failoverPolicy " + failoverPolicy);
    }

    /**
     * Combines the database test with a check against rows already claimed, so an entry handled
     * under an earlier policy is filtered out under later ones.
     */
    private Predicate<LogEntry, Exception> isLogEntryInScope(final RowIdSet processed, final FailoverPolicy policy) throws Exception {
        return e -> !processed.contains(e.getGlobalRowId()) && isLogEntryInScope(e, policy);
    }

    /**
     * For tasks owned here, RUN_DUTY and RUN_DUTY_AND_FAILOVER always run, while
     * SUSPEND_DUTY_IN_FAILOVER runs only when this controller reports NO_FAILOVER. For tasks owned
     * by another controller, RUN_DUTY never runs here and the other policies run only while
     * processFailoverTasks is true.
     */
    private boolean isTaskRunnable(Task task) {
        FailoverPolicy policy = task.getFailoverPolicy();
        if (task.getOwnerMcId().equals(mcId)) {
            return
                    policy == FailoverPolicy.RUN_DUTY
                            || policy == FailoverPolicy.RUN_DUTY_AND_FAILOVER
                            || failoverStatusProvider.getMcFailoverStatus(mcId) == FailoverStatus.NO_FAILOVER;
        } else {
            return policy != FailoverPolicy.RUN_DUTY && processFailoverTasks;
        }
    }

    /**
     * Changes the status in memory ('P' resumes, 'S' suspends, and a repeat interval change also
     * resumes) and then writes it through the tasks table; any other action type, ONE_OFF
     * included, throws before anything is written.
     */
    private void enhanceTask(Task task, ActionConfiguration actionConfiguration) throws Exception {
        switch (actionConfiguration.getActionType()) {
            case ENHANCE_REPEAT_INTERVAL:
                task.setTaskRepeatTimeMillis(actionConfiguration.getRepeatIntervalMillis());
                task.setTaskStatus('P');
                break;
            case ENHANCE_RESUME:
                task.setTaskStatus('P');
                break;
            case ENHANCE_SUSPEND:
                task.setTaskStatus('S');
                break;
            default:
                throw new RuntimeException("Invalid enhance operation received");
        }
        tasksTable.setTaskStatus(new Task[]{task});
    }

    /**
     * Schedules a one-off run unless one already fell in the current cardinal time step. With an
     * hour step at 10:37, now becomes 10:00; a previous dispatch at 10:05 also rounds to 10:00, so
     * the trigger is skipped. With the default SECOND step the skip never applies, and
     * Long.MIN_VALUE, meaning no previous run, is never at or after now.
     */
    private void setOneOffTask(Task task, ActionConfiguration actionConfiguration, LogEntry[] entries, String creatorTaskRunId) throws Exception {
        final TaskPropertiesComplexType taskProperties = task.getTaskProperties();
        final String workflowId = task.getWorkflowId();

        SimpleEquidistantTimeStep timeStep = ObjectUtils.defaultIfNull(actionConfiguration.getCardinalTimeStep(), SimpleEquidistantTimeStep.SECOND);
        long currentTime = System.currentTimeMillis();
        // rounded down to the beginning of the time step
        long now = timeStep.isValidTime(currentTime) ? currentTime : timeStep.previousTime(currentTime);

        // check cardinal time step
        // won't trigger task if it has already run in the current timeStep
        boolean systemAlerter = SystemAlerterProcessor.isMcSystemAlerter(workflowId);
        TaskRun lastTaskRun = systemAlerter ? null : taskRunsTable.getLatestTaskRun(task);
        // A system alerter has no task runs to inspect, so the first due time stored by its
        // previous trigger serves as its last run time.
        long lastRunTime = systemAlerter ? task.getTaskFirstDueTime() : lastTaskRun == null ? Long.MIN_VALUE : lastTaskRun.getScheduledDispatchTime();
        long lastRunTaskStatusTime = lastRunTime != Long.MIN_VALUE
                && !timeStep.isValidTime(lastRunTime) ? timeStep.previousTime(lastRunTime) : lastRunTime;

        if (lastRunTaskStatusTime >= now && timeStep != SimpleEquidistantTimeStep.SECOND) {
            log.debug("One-off task %s with T0 %s taskTag %s is skipped because it has already run at %s in the current %s cardinal timestep",
                    task::getTaskId, () -> DateUtils.toString(now), task::getTaskTag, () -> DateUtils.toString(lastRunTime), () -> timeStep);
            return;
        }

        // System alerter tasks never create task runs: the entries are written into the alert
        // templates, the trigger time is stored for the next skip check, and the alerts are
        // handled before returning.
        if (systemAlerter) {
            setLogMessage(taskProperties, entries);

            // store the cardinal time step and first due time of this trigger
            tasksTable.setTriggerCardinalTimeStepAndFirstDueTime(task, timeStep, currentTime);

            // Handle systemAlerts in a synchronous call
            systemAlertHandler.handlePendingSystemAlerts(task.getTaskId(), null, taskProperties);
            return;
        } else if (!timeStep.equals(task.getTriggerCardinalTimeStep()))
            tasksTable.setTriggerCardinalTimeStep(task, timeStep);

        boolean isMcWorkFlow = MCWorkflowDefs.isMCWorkFlow(task.getWorkflowId());
        String revision = configRevisionSetsTable.getLatestRevisionId();
        Map<String, String> revisedPartitionSequences = configRevisionSetsTable.getEncodedPartitionSequences(revision);
        // Ordinary workflows need the partition sequences of the latest configuration revision; MC
        // workflows go ahead without them.
        if (!isMcWorkFlow && revisedPartitionSequences == null)
            return; // no partition sequences available yet, ignore the trigger

        // One task run is created per partition, all sharing one new base task run id; with three
        // parts the ids are the base id decorated as part 1, 2 and 3 of 3, while a single part
        // keeps the plain id.
        int ensembleParts = getPartitionCount(task, revisedPartitionSequences, isMcWorkFlow);
        String codeTaskRunId = Sequences.getNewTaskRunId(mcId, dataSource);
        ArrayBuilder<TaskRun> taskRunBuilder = TaskRun.clasz.newArrayBuilder();
        for (int part = 1; part <= ensembleParts; part++) {
            // one task run with a decorated task run id per partition
            String taskRunId = ensembleParts > 1 ? TaskRunIdDecorationUtils.decorate(codeTaskRunId, part, ensembleParts) : codeTaskRunId;

            TaskRun taskRun = new TaskRun();
            taskRun.setTaskId(task.getTaskId());
            taskRun.setTaskRunId(taskRunId);
            taskRun.setMcId(mcId);
            // Every run gets the unrounded current time as its dispatch time, which a later
            // trigger reads back as the last run time for its skip check.
            taskRun.setScheduledDispatchTime(currentTime);
            taskRun.setTaskRunStatus('P');
            taskRun.setPriority(task.getTaskPriority());
            //set execution timer:
            long timeToExecute = TaskRunDispatcher.getExpiryPeriod(task);
            // The expiry counts from a fresh clock reading, so it can be slightly later than the
            // scheduled dispatch time plus the expiry period.
            taskRun.setExpiryTime(System.currentTimeMillis() + timeToExecute);
            // MC workflows are run synchronously
            if (isMcWorkFlow)
                taskRun.setFssId("*synch");
            taskRun.markPendingFlush();
            taskRunBuilder.add(taskRun);
        }
        final TaskRun[] taskRuns = taskRunBuilder.build();
        // System activities are recorded with the code FS before the task runs themselves are
        // added.
        systemActivitiesTable.addAll(taskRuns, "FS");
        taskRunsTable.addAll(taskRuns);
    }

    /**
     * MC workflows always get one partition. Otherwise the workflow's encoded partition sequence
     * decides; without one, the task's ensemble part count is used, raised to at least 1, so 0
     * gives a single run.
     */
    private static int getPartitionCount(Task task, Map<String, String> ensemblePartitionSequences, boolean mcWorkFlow) throws Exception {
        if (mcWorkFlow)
            return 1;

        // setOneOffTask returns early when the map is null for an ordinary workflow, so the map is
        // present whenever this line is reached.
        assert ensemblePartitionSequences != null;
        String encodedPartitionSequence = ensemblePartitionSequences.get(task.getWorkflowId());
        if (encodedPartitionSequence != null)
            return new EncodedPartitionSequence(encodedPartitionSequence).getPartitionCount();
        return Math.max(1, task.getEnsembleParts());
    }

    /**
     * Fills the alert templates of a system alerter task in place from all entries; tasks without
     * a system alerter section are left unchanged.
     */
    private void setLogMessage(TaskPropertiesComplexType taskProperties, LogEntry[] entries) {
        McSystemAlerterType systemAlerter = taskProperties.getMcSystemAlerter();
        if (systemAlerter == null)
            return;

        AlertsType alerts = systemAlerter.getAlerts();
        setLogMessageForEmailAlert(entries, alerts);
        setLogMessageForAlarmAlert(entries, alerts);
        setLogMessageForAzureServiceBusAlert(entries, alerts);
    }

    /**
     * Each service bus alert with a payload template gets one payload per log entry, escaped for
     * that alert's content type.
     */
    private void setLogMessageForAzureServiceBusAlert(LogEntry[] entries, AlertsType alerts) {
        final AzureServiceBusAlertComplexType[] azureServiceBusAlerts = alerts.getAzureServiceBusAlert();
        for (AzureServiceBusAlertComplexType serviceBusAlert : azureServiceBusAlerts) {
            if (serviceBusAlert.getServiceBusMessagePayloadTemplate() == null)
                continue;

            for (final LogEntry logEntry : entries) {
                String replacedMessage = replaceTags(serviceBusAlert.getServiceBusMessagePayloadTemplate(), logEntry, serviceBusAlert.getServiceBusMessageContentType().toString());
                serviceBusAlert.addServiceBusMessagePayload(replacedMessage);
            }
        }
    }

    /**
     * Each alarm alert with a template line gets one new diagnostic line per entry, copying the
     * level and filling description, source and code as plain text.
     */
    private void setLogMessageForAlarmAlert(LogEntry[] entries, AlertsType alerts) {
        final AlarmModuleAlertComplexType[] alarmAlerts = alerts.getAlarmModuleAlert();
        for (final AlarmModuleAlertComplexType alarmAlert : alarmAlerts) {
            final AlarmDiagLineComplexType templateLogEntry = alarmAlert.getAlarmDiagTemplateLine();
            if (templateLogEntry == null)
                continue;

            for (final LogEntry logEntry : entries) {
                final AlarmDiagLineComplexType entry = new AlarmDiagLineComplexType();
                entry.setLevel(templateLogEntry.getLevel());
                entry.setDescription(replaceTags(templateLogEntry.getDescription(), logEntry, TEXT_PLAIN));
                entry.setSource(replaceTags(templateLogEntry.getSource(), logEntry, TEXT_PLAIN));
                entry.setCode(replaceTags(templateLogEntry.getCode(), logEntry, TEXT_PLAIN));

                alarmAlert.addAlarmDiagLine(entry);
            }
        }
    }

    /**
     * Joins all entry messages, each ending in CRLF, and substitutes the block for both %LOG% and
     * %log% in every email body; the messages are inserted without escaping.
     */
    private static void setLogMessageForEmailAlert(LogEntry[] entries, AlertsType alerts) {
        EmailalertType[] emailAlerts = alerts.getEmailalert();
        if (emailAlerts.length <= 0)
            return;

        StringBuilder logMessage = new StringBuilder(100);
        for (LogEntry logEntry : entries)
            logMessage.append(logEntry.getMessage() + "\r\n");

        for (EmailalertType emailAlert : emailAlerts) {
            String message = emailAlert.getBody().getValue();
            message = message.replace("%LOG%", logMessage);
            message = message.replace("%log%", logMessage);
            emailAlert.getBody().setValue(message);
        }
    }

    /**
     * Content types match case-insensitively; XML and JSON text is escaped with Commons Lang,
     * while null, text/plain or any other type returns the text unchanged.
     */
    public static String escapeText(String text, String contentType) {
        if (contentType == null || contentType.equalsIgnoreCase(TEXT_PLAIN))
            return text;

        if (contentType.equalsIgnoreCase(APPLICATION_XML))
            return StringEscapeUtils.escapeXml(text);

        if (contentType.equalsIgnoreCase(APPLICATION_JSON))
            return StringEscapeUtils.escapeJson(text);

        return text;
    }

    /**
     * Each replacement runs on the result of the previous one. Event code, controller id and
     * message are escaped for the content type; the creation time goes in as its decimal string
     * and the level as its enum name, both unescaped.
     */
    public String replaceTags(String messagePayloadTemplate, LogEntry logEntry, String contentType) {
        return messagePayloadTemplate
                .replace("%EVENT_CODE%", escapeText(logEntry.getEventCode(), contentType))
                .replace("%MC_ID%", escapeText(mcId, contentType))
                .replace("%LOG%", escapeText(logEntry.getMessage(), contentType))
                .replace("%ENTRY_TIME%", String.valueOf(logEntry.getCreationTime()))
                .replace("%LOG_LEVEL%", logEntry.getLevel().name());
    }

    /**
     * Read only by isTaskRunnable, for tasks owned by another controller.
     */
    public void setProcessFailoverTasks(boolean processFailoverTasks) {
        this.processFailoverTasks = processFailoverTasks;
    }

    /**
     * Acts on every task with the given policy that may run here, passing the same entries to each
     * task.
     */
    public void processTasksForFailoverPolicy(EventActionContext eventActionContext,
                                              LogEntry[] entries,
                                              FailoverPolicy policy) throws Exception {
        // processed log entries are tracked by global row id to avoid double processing
        eventActionContext.forEachTaskWithFailoverPolicy(policy, (Task task) -> {
            if (!isTaskRunnable(task))
                return;

            final ActionConfiguration actionConfiguration = eventActionContext.getActionConfiguration();
            // A null action type reaches the final branch and throws; any other non-ONE_OFF type
            // goes to enhanceTask, which throws for types it does not handle.
            if (actionConfiguration.getActionType() == ActionConfigType.ONE_OFF)
                setOneOffTask(task, actionConfiguration, entries, eventActionContext.getCreatorTaskRunId());
            else if (actionConfiguration.getActionType() != null)
                enhanceTask(task, actionConfiguration);
            else
                throw new RuntimeException("Invalid action params. Invalid action specified.");
            log.info("Event.Code: %s processed for task %s;%s;%s;%s",
                    eventActionContext.getEventCode(), task.getTaskId(), task.getWorkflowId(),
                    task.getOwnerMcId(), task.getTaskTag());
            // Entries are claimed only after a task was actioned without error; the first actioned
            // task claims them all, so for later tasks add returns false and no entry is collected
            // twice.
            for (final LogEntry entry : entries) {
                if (eventActionContext.add(entry.getGlobalRowId()))
                    eventActionContext.add(entry);
            }
        });
    }

    /**
     * Returns only the entries that at least one runnable task acted on.
     */
    public LogEntry[] processEvent(ActionConfiguration actionConfiguration,
                                   String eventCode, LogEntry[] entries, String creatorTaskRunId) throws Exception {
        Task[] tasksWithTag = tasksTable.getRunnableTasksForTag(mcId, actionConfiguration.getTaskTag());
        // The set is shared with the context, so claims made while handling one policy are seen by
        // the filter for the next.
        final RowIdSet processed = new RowIdSet();
        EventActionContext eventActionContext = new EventActionContext(actionConfiguration, tasksWithTag, eventCode, creatorTaskRunId,
                processed);
        for (FailoverPolicy policy : FailoverPolicy.values()) { // order matters: entries processed for an earlier policy are skipped
            LogEntry[] logEntries = LogEntry.clasz.newArrayFromWhere(entries, isLogEntryInScope(processed, policy));
            // Policies with no remaining entries are skipped without touching their tasks.
            if (logEntries.length == 0)
                continue;

            // Entries left unclaimed because no task of this policy ran stay available to the
            // later policies.
            processTasksForFailoverPolicy(eventActionContext, logEntries, policy);
        }

        return eventActionContext.build();
    }
}
