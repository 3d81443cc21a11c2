/*
 * Holds one task's identity, ownership, priority, schedule and failover policy. A task is built in
 * one of two ways: from a parsed properties object, or from separate column values plus a data
 * source. The first constructor derives the workflow id, description, what-if id and repeat
 * schedule from the properties. The second takes those values directly and reads the properties
 * from the tasks table on first use, caching them. The repeat schedule is kept either as a fixed
 * interval in milliseconds or as an encoded time step string, and both feed the next-due-time
 * calculation. Tasks order by priority, then pending time, then id, and
 * `canRunWithinFailoverPolicy` decides whether a given owner may run the task.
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

public class Task implements Comparable<Task> {

    private static final Logger log = LogManager.getLogger();
    public static final Clasz<Task> clasz = Clasz.get(Task.class);

    /**
     * Null when the properties-based constructor is used. It is only read by `getTaskProperties`,
     * and that path is never reached there because the properties field is already set.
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

    /**
     * Both constructors overwrite this default, so the value only exists between field
     * initialisation and the constructor body.
     */
    private char taskStatus = 'P';
    private String creationTaskRunId;

    // taskProperties is loaded on first use when not given to the constructor
    private TaskPropertiesComplexType taskProperties;
    /**
     * Zero means no fixed interval. The properties-based constructor fills this from the
     * scheduling interval, and the column-based one takes it as given.
     */
    private long taskRepeatTimeMillis = 0L;
    /**
     * The Long.MIN_VALUE defaults are placeholders only, because both constructors assign these
     * fields.
     */
    private long taskFirstDueTime = Long.MIN_VALUE;
    private long taskPendingSinceTime = Long.MIN_VALUE;
    private String taskTag = null;
    private long expiryTime;
    /**
     * Encoded form of a calendar-based time step. `getTimeStep` decodes it again on every call,
     * and null means the schedule has no such step.
     */
    private String encodedTaskRepeatTime;

    /**
     * Set after one failed read so that later calls to `getTaskProperties` return null at once
     * instead of querying the table again.
     */
    private boolean failedLoadingProperties = false;

    public Task(
        String taskId,
        String creationTaskRunId,
        String ownerMcId,
        char taskStatus,
        String taskTag,
        int taskPriority,
        long taskFirstDueTime,
        long taskRepeatUntilTime,
        long taskPendingSinceTime,
        FailoverPolicy failoverPolicy,
        boolean cancelPendingOnDispatch,
        boolean waitWhenAlreadyRunning,
        long expiryTime,
        TaskPropertiesComplexType taskProperties) {
        // This check must run before `taskProperties.getWorkflowId()` below, or a null argument
        // would fail with a NullPointerException instead of the argument check.
        Arguments.require.notNull(taskId).notNull(taskProperties);

        this.dataSource = null;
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
        this.creationTaskRunId = creationTaskRunId;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
        this.taskProperties = taskProperties;
        workflowId = taskProperties.getWorkflowId();
        description = taskProperties.getDescription();
        whatIfId = taskProperties.getWhatIfScenarioId();
        // Must come after `this.taskProperties` is assigned, because `loadTaskRepeatTime` reads
        // the field and returns early while it is null.
        loadTaskRepeatTime();
    }

    /**
     * Column-based constructor: the repeat interval and the encoded time step arrive ready-made,
     * and the properties object stays null until `getTaskProperties` reads it through the data
     * source.
     */
    public Task(
        ExtendedDataSource dataSource,
        String taskId,
        String creationTaskRunId,
        String ownerMcId,
        char taskStatus,
        String taskTag,
        int taskPriority,
        long taskFirstDueTime,
        long taskRepeatUntilTime,
        long taskPendingSinceTime,
        FailoverPolicy failoverPolicy,
        boolean cancelPendingOnDispatch,
        boolean waitWhenAlreadyRunning,
        String workflowId,
        String description,
        String whatIfId,
        long taskRepeatTimeMillis,
        String encodedTaskRepeatTime,
        long expiryTime) {
        Arguments.require
            .notNull(dataSource)
            .notNull(taskId)
            .notNull(workflowId)
            .notEqualsMinMax(expiryTime);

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
        this.workflowId = workflowId;
        this.description = description;
        this.whatIfId = whatIfId;
        this.taskRepeatTimeMillis = taskRepeatTimeMillis;
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
        this.expiryTime = expiryTime;
    }

    /**
     * Rebuilds a properties object from the task fields. With no positive interval and no encoded
     * step it produces a single task. Otherwise it produces a scheduled task whose period runs
     * from the first due time to the repeat-until time. A `TimesOfMonthDaylightSavingTimeStep`
     * becomes a scheduling element; otherwise a positive interval becomes a scheduling interval.
     */
    private TaskPropertiesComplexType makeTaskProperties() {
        TaskPropertiesComplexType taskProperties = new TaskPropertiesComplexType();
        taskProperties.setWorkflowId(workflowId);
        taskProperties.setDescription(description);
        taskProperties.setWhatIfScenarioId(whatIfId);

        taskProperties.setTaskSelection(new TaskSelectionComplexType());
        if ((taskRepeatTimeMillis <= 0L) && (encodedTaskRepeatTime == null)) {
            SingleTaskComplexType singleTask = new SingleTaskComplexType();
            taskProperties.getTaskSelection().setSingleTask(singleTask);
            // A single task gets the hour step's nearest time to the current clock as its time0,
            // because this object carries no stored time0 of its own.
            singleTask.setTime0(new Date(SimpleEquidistantTimeStep.HOUR.nearestTime(System.currentTimeMillis())));
        } else {
            ScheduledTaskComplexType scheduledTask = new ScheduledTaskComplexType();
            taskProperties.getTaskSelection().setScheduledTask(scheduledTask);
            ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = new ScheduledTaskComplexTypeChoice();
            scheduledTask.setScheduledTaskComplexTypeChoice(scheduledTaskComplexTypeChoice);

            PeriodComplexType schedulingPeriod = new PeriodComplexType();
            scheduledTask.setSchedulingPeriod(schedulingPeriod);
            schedulingPeriod.setStartDate(new Date(taskFirstDueTime));
            schedulingPeriod.setEndDate(new Date(taskRepeatUntilTime));

            // The time step is decoded from `encodedTaskRepeatTime`, so it is non-null here only
            // when an encoded step exists.
            TimeStep timeStep = getTimeStep();
            if (timeStep instanceof TimesOfMonthDaylightSavingTimeStep) {
                scheduledTaskComplexTypeChoice.setScheduling(CastorUtils.createSchedulingComplexType((TimesOfMonthDaylightSavingTimeStep) timeStep));
            } else if (taskRepeatTimeMillis > 0L) {
                scheduledTaskComplexTypeChoice.setSchedulingInterval(CastorUtils.getTimeSpanCastorObject(taskRepeatTimeMillis));
            }
        }
        return taskProperties;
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
     * Returns 0 when the properties cannot be obtained, for example after a failed table read.
     */
    public int getEnsembleParts() {
        TaskPropertiesComplexType taskProperties = getTaskProperties();
        if (taskProperties == null) {
            return 0;
        }
        return taskProperties.getEnsembleParts();
    }

    /**
     * Returns the cached object when present. After an earlier failure it returns null without
     * retrying. Otherwise it reads the XML for this task id through `TasksTable` and unmarshals it
     * without schema validation, and the reader is closed by try-with-resources. Any exception
     * during the read sets the failure flag, is logged with its cause, and leaves the result null.
     */
    public TaskPropertiesComplexType getTaskProperties() {
        if (taskProperties != null) {
            return taskProperties;
        }
        if (failedLoadingProperties) {
            return null;
        }
        try (Reader reader = new TasksTable(dataSource).createTaskPropertiesReader(taskId)){
            taskProperties = (TaskPropertiesComplexType) CastorUtils.unmarshallSkipValidation(
                reader, "taskProperties.xml", TaskPropertiesComplexType.class);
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Task task = (Task) o;
        // Equality is based on the task id only
        return Objects.equals(taskId, task.taskId);
    }

    @Override
    public int hashCode() {
        // Hashes the task id alone, matching `equals`, so tasks can serve as hash keys by id.
        return Objects.hash(taskId);
    }

    /**
     * Higher priority sorts first; ties go to the task pending longest, then to the
     * lexicographically smaller id. For example, priority 5 sorts before priority 3. At equal
     * priority, pending-since 1000 sorts before 2000.
     */
    @Override
    public int compareTo(Task task) {
        int compare = Integer.compare(taskPriority, task.taskPriority);
        if (compare != 0) {
            // Negating the comparison reverses the order, so higher priorities come first.
            return -compare; // Descending
        }
        int pendingSinceCompare = Long.compare(taskPendingSinceTime, task.taskPendingSinceTime);
        if (pendingSinceCompare != 0) {
            return pendingSinceCompare; // Ascending
        }
        // The final id comparison gives distinct ids a definite order when priority and pending
        // time tie.
        return taskId.compareTo(task.taskId);
    }

    public String getDescription() {
        return description;
    }

    public long getTaskFirstDueTime() {
        return taskFirstDueTime;
    }

    /**
     * Only called from the properties-based constructor. A single task leaves the interval at 0
     * and the encoded step at null. The two branches below are independent, so a choice holding
     * both elements fills both fields.
     */
    private void loadTaskRepeatTime() {
        if (taskProperties == null) {
            return;
        }
        ScheduledTaskComplexType scheduledTask = taskProperties.getTaskSelection().getScheduledTask();
        if (scheduledTask == null) {
            return;
        }
        ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = scheduledTask.getScheduledTaskComplexTypeChoice();
        TimeSpanComplexType schedulingInterval = scheduledTaskComplexTypeChoice.getSchedulingInterval();
        if (schedulingInterval != null) {
            // The multiplier is stored as text and parsed with `Integer.parseInt`, so a
            // non-numeric value throws `NumberFormatException` out of the constructor. For
            // example, a multiplier of "6" with an hour unit gives 6 × 3,600,000 = 21,600,000 ms.
            taskRepeatTimeMillis = new TimeSpan(TimeUnit.get(schedulingInterval.getUnit()),
                Integer.parseInt(schedulingInterval.getMultiplier())).getMillis();
        }
        SchedulingComplexType scheduling = scheduledTaskComplexTypeChoice.getScheduling();
        if (scheduling != null) {
            // The scheduling element is converted to a `TimeStep` and stored in encoded form, the
            // same form the column-based constructor receives.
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

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public TimeStep getTimeStep() {
        if (encodedTaskRepeatTime != null) {
            return TimeStepUtils.decode(encodedTaskRepeatTime);
        }
        return null;
    }

    public String getEncodedTaskRepeatTime() {
        return encodedTaskRepeatTime;
    }

    public void setEncodedTaskRepeatTime(String encodedTaskRepeatTime) {
        this.encodedTaskRepeatTime = encodedTaskRepeatTime;
    }

    /**
     * A task is one-off when it has neither an encoded repeat time step nor a repeat interval.
     */
    public boolean isOneOffTask() {
        return encodedTaskRepeatTime == null && taskRepeatTimeMillis == 0L;
    }

    public boolean isCancelPendingOnDispatch() {
        return cancelPendingOnDispatch;
    }

    public boolean isWaitWhenAlreadyRunning() {
        return waitWhenAlreadyRunning;
    }

    /**
     * Delegates to `TaskUtils` with the first due time, the pending-since time, the fixed interval
     * and the decoded time step, which is null when the schedule uses only an interval.
     */
    public long calculateNextDueTime(long time) {
        return TaskUtils.getNextDueTime(time,
            taskFirstDueTime,
            taskPendingSinceTime,
            taskRepeatTimeMillis,
            getTimeStep());
    }

    /**
     * The copy goes through the properties-based constructor. Properties not loaded yet are read
     * from the tasks table first, and built from the task fields when that read fails. The copy
     * shares that same properties object.
     */
    public Task createCopyWithNewId(String newTaskId) {
        // `getTaskProperties` is evaluated twice here. The second call returns the cached object,
        // or null at once after a failure, so the table is read at most once.
        return new Task(
            newTaskId,
            creationTaskRunId,
            ownerMcId,
            taskStatus,
            taskTag,
            taskPriority,
            taskFirstDueTime,
            taskRepeatUntilTime,
            taskPendingSinceTime,
            failoverPolicy,
            cancelPendingOnDispatch,
            waitWhenAlreadyRunning,
            expiryTime,
            getTaskProperties() != null ? getTaskProperties() : makeTaskProperties());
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

    public boolean isOwnedBy(String ownerId) {
        return TextUtils.equals(ownerMcId, ownerId);
    }

    public FailoverPolicy getFailoverPolicy() {
        return failoverPolicy;
    }

    /**
     * Returns false when the status is null. `ownerMcId` and `failoverPolicy` must be non-null
     * here, otherwise `equals` or the switch throws a NullPointerException.
     */
    public boolean canRunWithinFailoverPolicy(String mcId, FailoverStatus status) {
        if (status == null) {
            return false;
        }
        switch (failoverPolicy) {
            case RUN_DUTY:
                // Runs only on the owning id, whatever the failover state.
                return ownerMcId.equals(mcId);

            case RUN_DUTY_AND_FAILOVER:
                // The owner always runs it, and any other id runs it while the status reports
                // failover.
                return ownerMcId.equals(mcId) || status.isFailover();

            case SUSPEND_DUTY_IN_FAILOVER:
                // The exclusive-or makes the owner run it only outside failover and any other id
                // run it only during failover. Owner and normal gives true, owner and failover
                // gives false, other and normal gives false, other and failover gives true.
                return ownerMcId.equals(mcId) ^ status.isFailover();

            default:
                // Any policy value not handled above fails loudly rather than silently allowing or
                // denying the run.
                throw new RuntimeException("Unknown option " + failoverPolicy);
        }
    }
}
