/*
 * Represents one scheduled or one-off task whose natural order is by priority, then pending-since
 * time, then id, while equality and hashing use the id alone. The properties-based constructor has
 * no data source. It takes workflow, description, what-if id and repeat settings from the parsed
 * properties. The data-source constructor receives those values directly and leaves the properties
 * null; getTaskProperties then reads and unmarshals them from the tasks table on first use.
 * Repeats are kept as a fixed millisecond interval, an encoded time step, or both, and
 * calculateNextDueTime hands both to TaskUtils.
 */
package nl.ixvodex.fews.common.mc;

import java.io.Reader;
import java.util.Objects;

import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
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
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

@SuppressWarnings({"UnusedDeclaration"})
public class Task implements Comparable<Task> {

    private final static Logger log = Logger.getLogger(Task.class);

    public static final Clasz<Task> clasz = Clasz.get(Task[]::new);

    public static final char[] STATUS_FINISHED = new char[]{
            'T',
            'D'
    };

    public static final char[] STATUS_DUE = new char[]{
            'P'
    };

    private final ExtendedDataSource dataSource;
    private final String taskId;
    private final String workflowId;
    private final String whatIfId;
    private final String description;
    private final String ownerMcId;
    private final boolean canRunOnFailover;
    private final EncodedPartitionSequence encodedPartitionSequence;
    private final int taskPriority;
    private final long taskRepeatUntilTime;
    // Starts as 'P', the single STATUS_DUE code, but both constructors overwrite it with the
    // status they are given.
    private char taskStatus = 'P';
    private String creationTaskRunId; // id of task run that created this task
    private TaskPropertiesComplexType taskProperties;

    // Zero means no fixed interval; isOneOffTask treats zero together with a null
    // encodedTaskRepeatTime as "does not repeat".
    private long taskRepeatTimeMillis = 0;
    private long taskFirstDueTime = Long.MIN_VALUE;
    private long taskPendingSinceTime = Long.MIN_VALUE;

    private String taskTag = null;
    private long expiryTime = Long.MIN_VALUE;

    private String encodedTaskRepeatTime;
    // Set after the first failed load so later getTaskProperties calls return null at once instead
    // of re-reading the table and logging the error again.
    private boolean failedLoadingProperties = false;

    // Rejects null properties, so getTaskProperties always finds them set and never needs the data
    // source, which stays null here. Repeat fields are derived afterwards and stay 0 and null when
    // the properties hold no scheduled task.
    public Task(String taskId, String creationTaskRunId, String ownerMcId, char taskStatus, String taskTag, EncodedPartitionSequence encodedPartitionSequence, int taskPriority, long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime, boolean canRunOnFailover, TaskPropertiesComplexType taskProperties) {
        Arguments.require.notNull(taskId)
                .notNull(taskProperties);
        this.dataSource = null;
        this.taskId = taskId;
        this.taskPriority = taskPriority;
        this.ownerMcId = ownerMcId;
        this.taskFirstDueTime = taskFirstDueTime;
        this.taskRepeatUntilTime = taskRepeatUntilTime;
        this.taskPendingSinceTime = taskPendingSinceTime;
        this.canRunOnFailover = canRunOnFailover;
        this.creationTaskRunId = creationTaskRunId;
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
        // A null sequence becomes the NONE constant so getEnsembleParts can test for "no
        // partitions" by identity.
        if (encodedPartitionSequence == null) {
            this.encodedPartitionSequence = EncodedPartitionSequence.NONE;
        } else {
            this.encodedPartitionSequence = encodedPartitionSequence;
        }
        TaskPropertiesComplexType localTaskProperties = taskProperties;
        this.taskProperties = localTaskProperties;
        this.workflowId = localTaskProperties.getWorkflowId();
        this.description = localTaskProperties.getDescription();
        this.whatIfId = localTaskProperties.getWhatIfScenarioId();
        loadTaskRepeatTime();
    }

    // Leaves taskProperties null, so they are loaded lazily through dataSource. The repeat values
    // are taken as given and loadTaskRepeatTime is not run.
    public Task(ExtendedDataSource dataSource, String taskId, String creationTaskRunId, String ownerMcId, char taskStatus, String taskTag, EncodedPartitionSequence encodedPartitionSequence, int taskPriority, long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime, boolean canRunOnFailover, String workflowId, String description, String whatIfId, long taskRepeatTimeMillis, String encodedTaskRepeatTime) {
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
        this.canRunOnFailover = canRunOnFailover;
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

    public boolean isCanRunOnFailover() {
        return canRunOnFailover;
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

    // Prefers the partition count of a real sequence. Otherwise it falls back to the properties'
    // ensemble parts, which may trigger the table read, and returns 0 when loading failed.
    public int getEnsembleParts() {
        if (encodedPartitionSequence != EncodedPartitionSequence.NONE) {
            return encodedPartitionSequence.getPartitionCount();
        } else if (getTaskProperties() != null) {
            // Reads the field directly because the getTaskProperties call in the condition has
            // just filled it.
            return taskProperties.getEnsembleParts();
        } else {
            return 0;
        }
    }

    public EncodedPartitionSequence getEncodedPartitionSequence() {
        return encodedPartitionSequence;
    }

    // Returns cached properties if present. Otherwise it unmarshals them once from the tasks table
    // without validation, or returns null after a failure.
    public TaskPropertiesComplexType getTaskProperties() {
        if (taskProperties != null) {
            return taskProperties;
        }
        if (failedLoadingProperties) {
            return null;
        }
        try {
            // Try-with-resources closes the reader even when unmarshalling throws. The exception
            // is then caught below, logged with the task id, and null is returned.
            try (Reader reader = new TasksTable(dataSource).createTaskPropertiesReader(taskId)) {
                taskProperties = CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml", TaskPropertiesComplexType.class);
            }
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Task task = (Task) o;
        // Only the id counts, so a task whose status or tag has changed still matches its earlier
        // instance in sets and maps.
        return Objects.equals(taskId, task.taskId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId);
    }

    // Orders higher priority first by negating the comparison. For example, with priorities 5 and
    // 3, Integer.compare gives 1, which becomes -1, so the priority-5 task comes first. Among
    // equal priorities the earlier pending-since time comes first, and the task id breaks any
    // remaining tie.
    @Override
    public int compareTo(Task other) {
        int priority = Integer.compare(this.taskPriority, other.taskPriority);
        if (priority != 0) {
            return -priority;
        }
        int pendingSince = Long.compare(this.taskPendingSinceTime, other.taskPendingSinceTime);
        if (pendingSince != 0) {
            return pendingSince;
        }
        return this.taskId.compareTo(other.taskId);
    }

    public String getDescription() {
        return description;
    }

    public long getTaskFirstDueTime() {
        return taskFirstDueTime;
    }

    // Runs only from the properties-based constructor and assumes getTaskSelection is non-null. A
    // scheduling interval is turned into milliseconds from its unit and integer multiplier; a
    // non-numeric multiplier throws NumberFormatException out of the constructor. A scheduling
    // element is converted to a TimeStep and stored encoded. Both branches are checked
    // independently.
    private void loadTaskRepeatTime() {
        if (taskProperties == null) {
            return;
        }
        final ScheduledTaskComplexType scheduledTask = taskProperties.getTaskSelection().getScheduledTask();
        if (scheduledTask == null) {
            return;
        }

        final ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = scheduledTask.getScheduledTaskComplexTypeChoice();
        final TimeSpanComplexType schedulingInterval = scheduledTaskComplexTypeChoice.getSchedulingInterval();
        if (schedulingInterval != null) {
            final TimeUnit timeUnit = TimeUnit.get(schedulingInterval.getUnit());
            final int multiplier = Integer.parseInt(schedulingInterval.getMultiplier());
            taskRepeatTimeMillis = new TimeSpan(timeUnit, multiplier).getMillis();
        }
        final SchedulingComplexType scheduling = scheduledTaskComplexTypeChoice.getScheduling();
        if (scheduling != null) {
            // Only the encoded string is kept; getTimeStep decodes it again on each call.
            final TimeStep timeStep = (TimeStep) CastorUtils.createFromCastor(scheduling);
            encodedTaskRepeatTime = timeStep.getEncoded();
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

    // Returns null when no encoded repeat exists, and that null is passed on to TaskUtils by
    // calculateNextDueTime.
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

    public boolean isOneOffTask() {
        return encodedTaskRepeatTime == null && taskRepeatTimeMillis==0;
    }

    // Passes all the timing inputs so TaskUtils can use either the millisecond interval or the
    // time step, depending on which one is set.
    public long calculateNextDueTime(long time) {
        return TaskUtils.getNextDueTime(time, taskFirstDueTime, taskPendingSinceTime, taskRepeatTimeMillis, getTimeStep());
    }

    // Passes getTaskProperties(), so the properties are loaded if needed; the constructor's null
    // check fails only if loading fails. The copy shares the same properties object, has no data
    // source, and re-derives its repeat settings from the properties. A repeat time changed
    // through the setters is not carried over.
    public Task createCopyWithNewId(String newTaskId) {
        return new Task(newTaskId, creationTaskRunId, ownerMcId, taskStatus, taskTag, encodedPartitionSequence, taskPriority, taskFirstDueTime, taskRepeatUntilTime, taskPendingSinceTime, canRunOnFailover, getTaskProperties());
    }

    public void setTaskTag(String taskTag) {
        this.taskTag = taskTag;
    }

    public void setCreationTaskRunId(String taskRunId) {
        this.creationTaskRunId = taskRunId;
    }

    public void setTaskFirstDueTime(long taskFirstDueTime) {
        this.taskFirstDueTime = taskFirstDueTime;
    }

    public boolean isOwnedBy(String mcId) {
        return TextUtils.equals(ownerMcId, mcId);
    }
}
