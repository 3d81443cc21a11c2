/*
 * Represents one scheduler task, built either from parsed task properties, with the repeat
 * interval and calendar schedule derived from them, or from already stored values, with the
 * properties XML loaded on first use from the tasks table through the data source. Scheduling code
 * reads the repeat interval, the encoded time step and the first-due and pending-since times to
 * compute the next due time. It checks the failover policy to decide whether a given mcId may run
 * the task. Equality, hashing and the final ordering tie-break use the task id alone, while
 * idEquals and contentEquals compare the configured fields and the serialized properties.
 */
package nl.ixvodex.fews.common.mc;

import java.io.Reader;
import java.util.Objects;

import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.YearlySchedulingComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.util.TaskUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Task implements Comparable<Task> {

    private static final Logger log = LogManager.getLogger();

    public static final Clasz<Task> clasz = Clasz.get(Task.class);
    /**
     * Set only when the properties were not supplied; getTaskProperties uses it to read them on
     * first access.
     */
    private final ExtendedDataSource dataSource;

    private final String taskId;
    private final String workflowId;
    private final String whatIfId;
    private final String description;
    private final String ownerMcId;
    private final FailoverPolicy failoverPolicy;
    private final int taskPriority;
    private final long taskRepeatUntilTime;
    private final boolean cancelPendingOnDispatch;
    private final boolean waitWhenAlreadyRunning;

    private char taskStatus = 'P';
    private TaskPropertiesComplexType taskProperties;
    private long taskRepeatTimeMillis = 0;
    private long taskFirstDueTime = Long.MIN_VALUE;
    private long taskPendingSinceTime = Long.MIN_VALUE;
    private SimpleEquidistantTimeStep triggerCardinalTimeStep = null;
    private String taskTag = null;
    private long expiryTime;
    private String encodedTaskRepeatTime;
    /**
     * Set once a lazy load has failed, or when there is nothing to load from, so getTaskProperties
     * stops trying and returns null.
     */
    private boolean failedLoadingProperties = false;

    /**
     * Builds a task from properties already in hand: the description, workflow id and what-if id
     * come from the properties rather than from parameters, and no data source is kept because
     * nothing needs loading.
     */
    public Task(String taskId, String ownerMcId, char taskStatus, String taskTag, int taskPriority, long taskFirstDueTime,
                long taskRepeatUntilTime, long taskPendingSinceTime, FailoverPolicy failoverPolicy,
                boolean cancelPendingOnDispatch, boolean waitWhenAlreadyRunning, long expiryTime, TaskPropertiesComplexType taskProperties) {
        Arguments.require.notNull(taskId).notNull(taskProperties);
        this.dataSource = null;
        this.description = taskProperties.getDescription();
        this.taskId = taskId;
        this.taskPriority = taskPriority;
        this.ownerMcId = ownerMcId;
        this.expiryTime = expiryTime;
        this.taskFirstDueTime = taskFirstDueTime;
        this.taskRepeatUntilTime = taskRepeatUntilTime;
        this.taskPendingSinceTime = taskPendingSinceTime;
        this.failoverPolicy = failoverPolicy;
        this.cancelPendingOnDispatch = cancelPendingOnDispatch;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
        this.taskProperties = taskProperties;
        this.workflowId = taskProperties.getWorkflowId();
        this.whatIfId = taskProperties.getWhatIfScenarioId();
        // isTriggeredOneOffTask reads taskRepeatTimeMillis and encodedTaskRepeatTime, so the
        // interval and the calendar schedule must both be set before these checks.
        this.taskRepeatTimeMillis = getTaskRepeatTimeMillis(taskProperties);
        this.encodedTaskRepeatTime = getEncodedTaskRepeatTime(taskProperties);
        this.taskRepeatTimeMillis = isTriggeredOneOffTask() ? 0 : taskRepeatTimeMillis;
        // A tagged task with status 'S' and a calendar schedule does not pass the check here, so
        // its calendar schedule is kept.
        this.encodedTaskRepeatTime = isTriggeredOneOffTask() ? null : encodedTaskRepeatTime;
    }

    /**
     * Builds a task from stored values: the repeat interval and encoded schedule are taken as
     * passed rather than derived, and the properties may be null, in which case they are loaded on
     * demand through the data source.
     */
    public Task(String taskId, String ownerMcId, char taskStatus, String taskTag, int taskPriority, long taskFirstDueTime,
                long taskRepeatUntilTime, long taskPendingSinceTime, FailoverPolicy failoverPolicy,
                boolean cancelPendingOnDispatch, boolean waitWhenAlreadyRunning, String workflowId, String description,
                String whatIfId, long taskRepeatTimeMillis, String encodedTaskRepeatTime, long expiryTime,
                TaskPropertiesComplexType taskProperties, SimpleEquidistantTimeStep triggerCardinalTimeStep, ExtendedDataSource dataSource) {
        Arguments.require.notNull(taskId).notNull(workflowId).notEqualsMinMax(expiryTime);
        // The data source is kept only when the properties must be loaded later; when they are
        // supplied it is dropped.
        this.dataSource = taskProperties == null ? dataSource : null;
        this.taskId = taskId;
        this.taskPriority = taskPriority;
        this.ownerMcId = ownerMcId;
        this.taskFirstDueTime = taskFirstDueTime;
        this.taskRepeatUntilTime = taskRepeatUntilTime;
        this.taskPendingSinceTime = taskPendingSinceTime;
        this.failoverPolicy = failoverPolicy;
        this.cancelPendingOnDispatch = cancelPendingOnDispatch;
        this.waitWhenAlreadyRunning = waitWhenAlreadyRunning;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
        this.workflowId = workflowId;
        this.description = description;
        this.whatIfId = whatIfId;
        this.taskRepeatTimeMillis = taskRepeatTimeMillis;
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
        this.expiryTime = expiryTime;
        this.taskProperties = taskProperties;
        // With neither properties nor a data source there is nothing to load from, so
        // getTaskProperties returns null at once.
        this.failedLoadingProperties = taskProperties == null && dataSource == null;
        this.triggerCardinalTimeStep = triggerCardinalTimeStep;
    }

    public String toString() {
        return taskId + " " + workflowId;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Changing the status changes what isTriggeredOneOffTask, idEquals and contentEquals see; the
     * constructor's one-off checks are not run again.
     */
    public void setTaskStatus(char taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * May trigger the lazy database load, and returns 0 when the properties cannot be had.
     */
    public int getEnsembleParts() {
        TaskPropertiesComplexType taskProperties = getTaskProperties();
        if (taskProperties == null) return 0;
        return taskProperties.getEnsembleParts();
    }

    /**
     * Reads the stored properties XML for one task through the given connection and unmarshals it
     * without validation; the reader is closed before any failure is rethrown with the task id in
     * the message and the original exception as its cause.
     */
    public static TaskPropertiesComplexType getTaskProperties(ExtendedConnection connection, String taskId) throws Exception
    {
        try {
            try (Reader reader = TasksTable.createTaskPropertiesReader(connection, taskId)) {
                return CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml", TaskPropertiesComplexType.class);
            }
        } catch (Exception e) {
            throw new Exception(String.format("Error unmarshalling taskProperties for taskId %s: %s", taskId, e.getMessage()), e);
        }
    }

    /**
     * Returns the cached properties or loads them once from the tasks table. A successful load is
     * kept for every later call; a failed load is logged and remembered, so later calls return
     * null without touching the database again.
     */
    public TaskPropertiesComplexType getTaskProperties()
    {
        if (taskProperties != null) return taskProperties;
        if (failedLoadingProperties ) return null;

        try (Reader reader = new TasksTable(dataSource).createTaskPropertiesReader(taskId)) {
            taskProperties = CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml", TaskPropertiesComplexType.class);
        } catch (Exception e) {
            failedLoadingProperties = true;
            log.error("Error unmarshalling taskProperties for taskId %s: %s", taskId, e);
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
     * Equality and hashCode depend only on taskId, so two tasks with the same id but different
     * settings are equal; idEquals and contentEquals compare the settings.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Task task = (Task) o;
        return Objects.equals(taskId, task.taskId);
    }

    public int hashCode() {
        return Objects.hash(taskId);
    }

    /**
     * Higher priority sorts first because the priority comparison is negated, then the earlier
     * pending-since time, then the task id. For example, priorities 5 and 3 put the 5 first, and
     * equal priorities with pending times 100 and 200 put 100 first. The id tie-break makes the
     * result zero only for equal ids, matching equals.
     */
    public int compareTo(Task o) {
        int compare = Integer.compare(taskPriority, o.taskPriority);
        if (compare != 0) return -compare;
        int taskPendingSinceTimeCompare = Long.compare(taskPendingSinceTime, o.taskPendingSinceTime);
        if (taskPendingSinceTimeCompare != 0) return taskPendingSinceTimeCompare;
        return taskId.compareTo(o.taskId);
    }

    public String getDescription() {
        return description;
    }

    public long getTaskFirstDueTime() {
        return taskFirstDueTime;
    }

    /**
     * Derives the repeat interval from the scheduling interval's unit and its multiplier, which is
     * stored as text and parsed as an int; a one-minute unit with multiplier 15 gives 15 × 60000 =
     * 900000. Returns 0 for null properties, no scheduled task or no interval, and isOneOffTask
     * reads 0 as having no fixed interval.
     */
    public static long getTaskRepeatTimeMillis(TaskPropertiesComplexType taskProperties) {
        if (taskProperties == null) {
            return 0;
        }
        ScheduledTaskComplexType scheduledTask = taskProperties.getTaskSelection().getScheduledTask();
        if (scheduledTask == null) return 0;
        TimeSpanComplexType schedulingInterval = scheduledTask.getScheduledTaskComplexTypeChoice().getSchedulingInterval();
        if (schedulingInterval == null) return 0;
        return new TimeSpan(TimeUnit.get(schedulingInterval.getUnit()), Integer.parseInt(schedulingInterval.getMultiplier())).getMillis();
    }

    /**
     * Converts a calendar schedule to a TimeStep and returns its encoded text, which getTimeStep
     * decodes later. The general scheduling element is checked before the yearly one, and null is
     * returned when the task has neither.
     */
    public static String getEncodedTaskRepeatTime(TaskPropertiesComplexType taskProperties) {
        if (taskProperties == null) {
            return null;
        }
        ScheduledTaskComplexType scheduledTask = taskProperties.getTaskSelection().getScheduledTask();
        if (scheduledTask == null) return null;
        ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = scheduledTask.getScheduledTaskComplexTypeChoice();
        SchedulingComplexType scheduling = scheduledTaskComplexTypeChoice.getScheduling();
        if (scheduling != null) {
            TimeStep timeStep = (TimeStep) CastorUtils.createFromCastor(scheduling);
            return timeStep.getEncoded();
        }
        YearlySchedulingComplexType yearlyScheduling = scheduledTaskComplexTypeChoice.getYearlyScheduling();
        if (yearlyScheduling != null) {
            TimeStep timeStep = (TimeStep) CastorUtils.createYearlySchedulingFromCastor(yearlyScheduling);
            return timeStep.getEncoded();
        }
        return null;
    }

    public long getTaskRepeatTimeMillis() {
        return taskRepeatTimeMillis;
    }

    /**
     * Changes what isOneOffTask, isTriggeredOneOffTask, calculateNextDueTime and the equality
     * helpers see.
     */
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
     * Decodes the stored schedule text on each call rather than caching the result; null means the
     * task has no calendar schedule.
     */
    public TimeStep getTimeStep() {
        if (encodedTaskRepeatTime != null) return TimeStepUtils.decode(encodedTaskRepeatTime);
        return null;
    }

    public String getEncodedTaskRepeatTime() {
        return encodedTaskRepeatTime;
    }

    public void setEncodedTaskRepeatTime(String encodedTaskRepeatTime) {
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
    }

    /**
     * A task is one-off only when it has neither a calendar schedule nor a fixed interval; the
     * setters for either value can change this answer.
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
     * Passes the first-due and pending-since times to TaskUtils together with the interval and the
     * decoded schedule, which is null for a task without a calendar schedule.
     */
    public long calculateNextDueTime(long time) {
        return TaskUtils.getNextDueTime(time, taskFirstDueTime, taskPendingSinceTime, taskRepeatTimeMillis, getTimeStep());
    }

    public SimpleEquidistantTimeStep getTriggerCardinalTimeStep() {
        return triggerCardinalTimeStep;
    }

    public void setTriggerCardinalTimeStep(SimpleEquidistantTimeStep triggerCardinalTimeStep) {
        this.triggerCardinalTimeStep = triggerCardinalTimeStep;
    }

    public void setTaskFirstDueTime(long taskFirstDueTime) {
        this.taskFirstDueTime = taskFirstDueTime;
    }

    public FailoverPolicy getFailoverPolicy() {
        return failoverPolicy;
    }

    /**
     * Decides whether the MC with the given id may run this task. RUN_DUTY allows only the owner,
     * and RUN_DUTY_AND_FAILOVER allows the owner always and any MC during failover.
     * SUSPEND_DUTY_IN_FAILOVER uses exclusive or, so the owner runs only outside failover and the
     * others only during it. A null status gives false, and a policy value not handled here
     * throws.
     */
    public boolean canRunWithinFailoverPolicy(String mcId, FailoverStatus failoverStatus) {
        if (failoverStatus == null) return false;

        switch (failoverPolicy) {
            case RUN_DUTY:
                return ownerMcId.equals(mcId);
            case RUN_DUTY_AND_FAILOVER:
                return ownerMcId.equals(mcId) || failoverStatus.isFailover();
            case SUSPEND_DUTY_IN_FAILOVER:
                return ownerMcId.equals(mcId) ^ failoverStatus.isFailover();
            default:
                throw new RuntimeException("Unknown option " + failoverPolicy);
        }
    }

    /**
     * True for a task with a non-blank tag, status 'S', no interval and no calendar schedule; a
     * blank tag counts as none because it is trimmed to null first.
     */
    public boolean isTriggeredOneOffTask() {
        return TextUtils.trimToNull(taskTag) != null && taskStatus == 'S' && taskRepeatTimeMillis == 0 && encodedTaskRepeatTime == null;
    }

    /**
     * Compares the two property sets by their serialized XML. A serialization failure is swallowed
     * and leaves that side null, so the outcome then rests on how TextUtils.equals treats null. It
     * reads the fields directly, so properties not yet loaded are not loaded here.
     */
    private boolean taskPropertyEquals(Task task) {
        String xml = null;
        String taskXml = null;
        try {
            xml = CastorUtils.getXmlText(taskProperties, "taskProperties", "taskProperties");
        } catch (Exception ignored) {
        }
        try {
            taskXml = CastorUtils.getXmlText(task.taskProperties, "taskProperties", "taskProperties");
        } catch (Exception ignored) {
        }
        return TextUtils.equals(xml, taskXml);
    }

    /**
     * Compares the configured settings field by field, then the properties XML; an owner id that
     * is null on either side matches any owner. The task id, the due, pending, repeat-until and
     * expiry times and the encoded schedule are not compared, so tasks with different ids can
     * match.
     */
    public boolean idEquals(Task o) {
        if (this.ownerMcId != null && o.ownerMcId != null && !ownerMcId.equals(o.ownerMcId))
            return false;
        if (!workflowId.equals(o.workflowId))
            return false;
        if (this.ownerMcId != null && o.ownerMcId != null && !ownerMcId.equals(o.ownerMcId))
            return false;
        if (!TextUtils.equals(description, o.description))
            return false;
        if (!TextUtils.equals(whatIfId, o.whatIfId))
            return false;
        if (!TextUtils.equals(taskTag, o.taskTag))
            return false;
        if (failoverPolicy != o.failoverPolicy)
            return false;
        if (taskPriority != o.taskPriority)
            return false;
        if (cancelPendingOnDispatch != o.cancelPendingOnDispatch)
            return false;
        if (waitWhenAlreadyRunning != o.waitWhenAlreadyRunning)
            return false;
        if (taskStatus != o.taskStatus)
            return false;
        if (taskRepeatTimeMillis != o.taskRepeatTimeMillis)
            return false;
        return taskPropertyEquals(o);
    }

    /**
     * Makes the same checks as idEquals, except that workflowId is compared through
     * TextUtils.equals instead of String.equals.
     */
    public boolean contentEquals(Task o) {
        if (this.ownerMcId != null && o.ownerMcId != null && !ownerMcId.equals(o.ownerMcId))
            return false;
        if (!TextUtils.equals(workflowId, o.workflowId))
            return false;
        if (!TextUtils.equals(description, o.description))
            return false;
        if (!TextUtils.equals(whatIfId, o.whatIfId))
            return false;
        if (!TextUtils.equals(taskTag, o.taskTag))
            return false;
        if (failoverPolicy != o.failoverPolicy)
            return false;
        if (taskPriority != o.taskPriority)
            return false;
        if (cancelPendingOnDispatch != o.cancelPendingOnDispatch)
            return false;
        if (waitWhenAlreadyRunning != o.waitWhenAlreadyRunning)
            return false;
        if (taskStatus != o.taskStatus)
            return false;
        if (taskRepeatTimeMillis != o.taskRepeatTimeMillis)
            return false;
        return taskPropertyEquals(o);
    }
}
