/*
 * Holds one scheduled or one-off task: its id, owning MC id, priority, schedule and failover
 * policy. It is built either from an already parsed TaskPropertiesComplexType or from stored
 * column values plus a data source. In the first case the workflow id, description, what-if id and
 * repeat settings are read from the properties when the object is built. In the second case they
 * arrive as arguments, and the properties XML is read from TasksTable only on the first
 * getTaskProperties call. Tasks sort by descending priority, then pending-since time, then id, and
 * are equal by id alone.
 */
package nl.ixvodex.fews.common.mc;

import java.io.Reader;
import java.util.Date;
import java.util.Objects;

import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.util.TaskUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimesOfMonthDaylightSavingTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Defines a view on a task to be dispatched and executed.
 *
 */
public class Task implements Comparable<Task> {
    private static final Logger log = LogManager.getLogger();

    public static final Clasz<Task> clasz = Clasz.get(Task.class);

    /**
     * Status code groups used when selecting tasks; 'P' marks a due task and is also the value
     * taskStatus starts with before a constructor sets it.
     */
    public static final char[] STATUS_FINISHED = new char[]{'T', 'D'};
    public static final char[] STATUS_DUE = new char[]{'P'};

    /**
     * Null for tasks built from properties; only the column-based constructor sets it, and
     * getTaskProperties needs it to load properties lazily.
     */
    private final ExtendedDataSource dataSource;

    private final String taskId;
    private final String workflowId;
    /**
     * WhatIf id for pending task runs. Null when no WhatIfId present.
     */
    private final String whatIfId;
    private final String description;
    private final String ownerMcId;
    private final FailoverPolicy failoverPolicy;
    /**
     * NONE when not specified
     */
    private final EncodedPartitionSequence encodedPartitionSequence;

    private final int taskPriority;
    /**
     * End of the scheduling period; makeTaskProperties writes it as the scheduled task's end date,
     * next to taskFirstDueTime as start date.
     */
    private final long taskRepeatUntilTime;
    private final boolean cancelPendingOnDispatch;
    private final boolean waitWhenAlreadyRunning;

    private char taskStatus = 'P';
    private String creationTaskRunId;
    private TaskPropertiesComplexType taskProperties;
    /**
     * Fixed repeat interval in milliseconds, 0 when none; together with a null
     * encodedTaskRepeatTime it makes isOneOffTask true.
     */
    private long taskRepeatTimeMillis = 0;
    private long taskFirstDueTime = Long.MIN_VALUE;
    /**
     * Second sort key in compareTo, and also passed to TaskUtils when the next due time is
     * computed.
     */
    private long taskPendingSinceTime = Long.MIN_VALUE;
    private String taskTag = null;
    private long expiryTime = Long.MIN_VALUE;
    /**
     * Encoded TimeStep for calendar-style schedules, decoded again on every getTimeStep call; null
     * when the task repeats only by interval or not at all.
     */
    private String encodedTaskRepeatTime;

    /**
     * Set after one failed load, so that getTaskProperties then returns null instead of querying
     * the table again on every call.
     */
    private boolean failedLoadingProperties = false;

    public Task(String taskId, String creationTaskRunId, String ownerMcId,
                char taskStatus, String taskTag, EncodedPartitionSequence encodedPartitionSequence, int taskPriority,
                long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime,
                FailoverPolicy failoverPolicy, boolean cancelPendingOnDispatch,
                boolean waitWhenAlreadyRunning, TaskPropertiesComplexType taskProperties) {
        // Properties are mandatory here because the final fields workflowId, description and
        // whatIfId are copied out of them below.
        Arguments.require.notNull(taskId)
                .notNull(taskProperties);
        dataSource = null;
        this.taskId = taskId;
        this.taskPriority = taskPriority;
        this.ownerMcId = ownerMcId;
        this.taskFirstDueTime = taskFirstDueTime;
        this.taskRepeatUntilTime = taskRepeatUntilTime;
        this.taskPendingSinceTime = taskPendingSinceTime;
        this.failoverPolicy = failoverPolicy;
        this.cancelPendingOnDispatch = cancelPendingOnDispatch;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.creationTaskRunId = creationTaskRunId;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;

        // A null sequence is replaced by NONE so that getPartitionCount can test by identity
        // without a null check.
        if (encodedPartitionSequence == null) {
            this.encodedPartitionSequence = EncodedPartitionSequence.NONE;
        } else {
            this.encodedPartitionSequence = encodedPartitionSequence;
        }

        this.taskProperties = taskProperties;
        workflowId = taskProperties.getWorkflowId();
        description = taskProperties.getDescription();
        whatIfId = taskProperties.getWhatIfScenarioId();

        // Must come after taskProperties is assigned: it fills taskRepeatTimeMillis and
        // encodedTaskRepeatTime from the scheduled-task part, leaving both at their defaults for a
        // single task.
        loadTaskRepeatTime();
    }

    /**
     * Builds a task from stored values; taskProperties stays null until getTaskProperties loads it
     * through the data source, which is why the data source is required here.
     */
    public Task(ExtendedDataSource dataSource, String taskId, String creationTaskRunId, String ownerMcId,
                char taskStatus, String taskTag, EncodedPartitionSequence encodedPartitionSequence, int taskPriority,
                long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime,
                FailoverPolicy failoverPolicy, boolean cancelPendingOnDispatch,
                boolean waitWhenAlreadyRunning, String workflowId, String description, String whatIfId,
                long taskRepeatTimeMillis, String encodedTaskRepeatTime) {
        Arguments.require.notNull(dataSource)
                .notNull(taskId)
                .notNull(workflowId);
        this.dataSource = dataSource;
        this.taskId = taskId;
        this.taskPriority = taskPriority;
        this.ownerMcId = ownerMcId;
        this.taskFirstDueTime = taskFirstDueTime;
        this.taskRepeatUntilTime = taskRepeatUntilTime;
        this.taskPendingSinceTime = taskPendingSinceTime;
        this.failoverPolicy = failoverPolicy;
        this.cancelPendingOnDispatch = cancelPendingOnDispatch;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.creationTaskRunId = creationTaskRunId;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;

        if (encodedPartitionSequence == null) {
            this.encodedPartitionSequence = EncodedPartitionSequence.NONE;
        } else {
            this.encodedPartitionSequence = encodedPartitionSequence;
        }

        this.workflowId = workflowId;
        this.description = description;
        this.whatIfId = whatIfId;
        this.taskRepeatTimeMillis = taskRepeatTimeMillis;
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
    }

    /**
     * Rebuilds a properties object from the task's own fields. With an interval of zero or less
     * and no encoded time step it becomes a single task whose time0 comes from the hourly step's
     * nearestTime applied to the current clock. Otherwise it becomes a scheduled task from
     * taskFirstDueTime to taskRepeatUntilTime. That task gets a month-times scheduling element
     * when the decoded time step is a TimesOfMonthDaylightSavingTimeStep, and a scheduling
     * interval when the interval is positive.
     */
    @SuppressWarnings("deprecation")
    private TaskPropertiesComplexType makeTaskProperties() {
        TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
        properties.setWorkflowId(workflowId);
        properties.setDescription(description);
        properties.setWhatIfScenarioId(whatIfId);

        properties.setTaskSelection(new TaskSelectionComplexType());

        if (taskRepeatTimeMillis <= 0 && encodedTaskRepeatTime == null) {
            SingleTaskComplexType singleTask = new SingleTaskComplexType();
            properties.getTaskSelection().setSingleTask(singleTask);
            singleTask.setTime0(new Date(SimpleEquidistantTimeStep.HOUR.nearestTime(System.currentTimeMillis())));
        } else {
            ScheduledTaskComplexType scheduledTask = new ScheduledTaskComplexType();
            properties.getTaskSelection().setScheduledTask(scheduledTask);

            ScheduledTaskComplexTypeChoice choice = new ScheduledTaskComplexTypeChoice();
            scheduledTask.setScheduledTaskComplexTypeChoice(choice);

            PeriodComplexType schedulingPeriod = new PeriodComplexType();
            scheduledTask.setSchedulingPeriod(schedulingPeriod);
            schedulingPeriod.setStartDate(new Date(taskFirstDueTime));
            schedulingPeriod.setEndDate(new Date(taskRepeatUntilTime));

            TimeStep timeStep = getTimeStep();
            if (timeStep instanceof TimesOfMonthDaylightSavingTimeStep) {
                choice.setScheduling(
                        CastorUtils.createSchedulingComplexType((TimesOfMonthDaylightSavingTimeStep) timeStep));
            } else if (taskRepeatTimeMillis > 0) {
                choice.setSchedulingInterval(CastorUtils.getTimeSpanCastorObject(taskRepeatTimeMillis));
            }
        }
        return properties;
    }

    @Override
    public String toString() {
        return taskId + " " + workflowId;
    }

    public String getCreationTaskRunId() {
        return creationTaskRunId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskStatus(char taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Prefers the count held by an explicit partition sequence. Otherwise it falls back to
     * ensembleParts from the properties, which may trigger the lazy load, and returns 0 when they
     * cannot be loaded.
     */
    public int getPartitionCount() {
        if (encodedPartitionSequence != EncodedPartitionSequence.NONE)
            return encodedPartitionSequence.getPartitionCount();
        if (getTaskProperties() != null)
            return taskProperties.getEnsembleParts();

        return 0;
    }

    public EncodedPartitionSequence getEncodedPartitionSequence() {
        return encodedPartitionSequence;
    }

    /**
     * Returns the cached properties. On the first call it reads them from TasksTable for this
     * taskId and unmarshals them without validation. Any exception is logged and remembered, so
     * later calls return null without retrying; try-with-resources closes the reader in both
     * outcomes.
     */
    public TaskPropertiesComplexType getTaskProperties() {
        if (taskProperties != null)
            return taskProperties;
        if (failedLoadingProperties)
            return null;

        try (Reader reader = new TasksTable(dataSource).createTaskPropertiesReader(taskId)) {
            taskProperties = CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml",
                    TaskPropertiesComplexType.class);
        } catch (Exception e) {
            failedLoadingProperties = true;
            log.error("Error unmarshalling taskProperties for taskId " + taskId + ": " + e.getMessage(), e);
        }
        return taskProperties;
    }

    public String getWhatIfId() {
        return whatIfId;
    }

    public char getTaskStatus() {
        return taskStatus;
    }

    public String getOwnerMcId() {
        return ownerMcId;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public long getTaskRepeatUntilTime() {
        return taskRepeatUntilTime;
    }

    /**
     * Only taskId decides equality, so changing status, tag or due time never affects equals or
     * hashCode, and a copy from createCopyWithNewId never equals its source.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Task task = (Task) o;

        return Objects.equals(taskId, task.taskId);
    }

    public int hashCode() {
        return Objects.hash(taskId);
    }

    /**
     * Negated priority puts higher priority first: priorities 5 and 3 give Integer.compare = 1,
     * returned as -1, so the priority-5 task sorts first. Ties go to the earlier pending-since
     * time, then to task id, which makes the order total.
     */
    public int compareTo(Task task) {
        final int priorityCompare = Integer.compare(taskPriority, task.taskPriority);
        if (priorityCompare != 0)
            return -priorityCompare;

        final int pendingSinceCompare = Long.compare(taskPendingSinceTime, task.taskPendingSinceTime);
        if (pendingSinceCompare != 0)
            return pendingSinceCompare;

        return taskId.compareTo(task.taskId);
    }

    public String getDescription() {
        return description;
    }

    public long getTaskFirstDueTime() {
        return taskFirstDueTime;
    }

    /**
     * Derives the repeat settings from a scheduled task. A schedulingInterval becomes milliseconds
     * through TimeSpan, with the multiplier parsed by Integer.parseInt, so a non-numeric value
     * throws NumberFormatException. A scheduling element is turned into a TimeStep and stored in
     * encoded form. Missing properties or a single task leave both fields unchanged.
     */
    private void loadTaskRepeatTime() {
        if (taskProperties == null)
            return;

        final ScheduledTaskComplexType scheduledTask = taskProperties.getTaskSelection().getScheduledTask();
        if (scheduledTask == null)
            return;

        final ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice =
                scheduledTask.getScheduledTaskComplexTypeChoice();
        final TimeSpanComplexType schedulingInterval = scheduledTaskComplexTypeChoice.getSchedulingInterval();
        if (schedulingInterval != null) {
            taskRepeatTimeMillis = new TimeSpan(TimeUnit.get(schedulingInterval.getUnit()),
                    Integer.parseInt(schedulingInterval.getMultiplier())).getMillis();
        }

        final SchedulingComplexType scheduling = scheduledTaskComplexTypeChoice.getScheduling();
        if (scheduling != null) {
            encodedTaskRepeatTime = ((TimeStep) CastorUtils.createFromCastor(scheduling)).getEncoded();
        }
    }

    public long getTaskRepeatTimeMillis() {
        return taskRepeatTimeMillis;
    }

    public void setTaskRepeatTimeMillis(long taskRepeatTimeMillis) {
        this.taskRepeatTimeMillis = taskRepeatTimeMillis;
    }

    public String getTaskTag() {
        return taskTag;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Decodes on each call, so callers that need the step repeatedly should keep the result; null
     * means there is no calendar schedule.
     */
    public TimeStep getTimeStep() {
        if (encodedTaskRepeatTime != null)
            return TimeStepUtils.decode(encodedTaskRepeatTime);
        return null;
    }

    public String getEncodedTaskRepeatTime() {
        return encodedTaskRepeatTime;
    }

    public void setEncodedTaskRepeatTime(String encodedTaskRepeatTime) {
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
    }

    /**
     * True only when both repeat sources are empty; a task driven purely by an encoded time step
     * is not one-off even with a zero interval.
     */
    public boolean isOneOffTask() {
        return encodedTaskRepeatTime == null && taskRepeatTimeMillis == 0;
    }

    public boolean isCancelPendingOnDispatch() {
        return cancelPendingOnDispatch;
    }

    public boolean isWaitWhenAlreadyRunning() {
        return waitWhenAlreadyRunning;
    }

    /**
     * Passes both repeat forms to TaskUtils, so the interval and the time step must reflect the
     * task's current schedule before this is called.
     */
    public long calculateNextDueTime(long time) {
        return TaskUtils.getNextDueTime(time, taskFirstDueTime, taskPendingSinceTime,
                taskRepeatTimeMillis, getTimeStep());
    }

    /**
     * Goes through the properties-based constructor, so the copy shares the same taskProperties
     * object and re-derives its repeat fields from it instead of copying them; values set through
     * setTaskRepeatTimeMillis or setEncodedTaskRepeatTime are therefore not carried over. It needs
     * taskProperties to be non-null, so a column-built task must have loaded its properties first,
     * and the copy has no data source.
     */
    public Task createCopyWithNewId(String newTaskId) {
        return new Task(newTaskId, creationTaskRunId, ownerMcId,
                taskStatus, taskTag, encodedPartitionSequence, taskPriority, taskFirstDueTime, taskRepeatUntilTime,
                taskPendingSinceTime, failoverPolicy, cancelPendingOnDispatch, waitWhenAlreadyRunning, taskProperties);
    }

    public void setTaskTag(String taskTag) {
        this.taskTag = taskTag;
    }

    public void setCreationTaskRunId(String creationTaskRunId) {
        this.creationTaskRunId = creationTaskRunId;
    }

    public void setTaskFirstDueTime(long taskFirstDueTime) {
        this.taskFirstDueTime = taskFirstDueTime;
    }

    public boolean isOwnedBy(String mcId) {
        return TextUtils.equals(ownerMcId, mcId);
    }

    public FailoverPolicy getFailoverPolicy() {
        return failoverPolicy;
    }

    /**
     * A null status always gives false. With RUN_DUTY only the owner may run; with
     * RUN_DUTY_AND_FAILOVER the owner always may and any MC may during failover. With
     * SUSPEND_DUTY_IN_FAILOVER the XOR lets the owner run only outside failover and others only
     * during it, e.g. owner in failover gives true ^ true = false.
     */
    public boolean canRunWithinFailoverPolicy(String mcId, FailoverStatus status) {
        if (status == null)
            return false;

        switch (failoverPolicy) {
            default:
                // Reached for any enum constant without its own case, so a new FailoverPolicy
                // value needs a case here or this call throws.
                throw new RuntimeException("Unknown option " + failoverPolicy);
            case RUN_DUTY:
                return ownerMcId.equals(mcId);
            case RUN_DUTY_AND_FAILOVER:
                return ownerMcId.equals(mcId) || status.isFailover();
            case SUSPEND_DUTY_IN_FAILOVER:
                return ownerMcId.equals(mcId) ^ status.isFailover();
        }
    }
}
