/*
 * Task models one scheduled or triggered workflow task: its owner, status, priority, scheduling
 * and failover settings, plus the XML task properties it was built from. The first constructor
 * derives the repeat interval and encoded time step from supplied properties. The second takes
 * stored values and may defer loading the properties through a data source until getTaskProperties
 * is first called. calculateNextDueTime feeds the first-due time, pending-since time, interval and
 * decoded time step to TaskUtils. equals and hashCode use only taskId, while idEquals and
 * contentEquals compare the settings and the serialized properties.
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

public class Task implements Comparable<Task> {
	private static final Logger log = LogManager.getLogger();
	public static final Clasz<Task> clasz = Clasz.get(Task.class);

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
	 * Status code, 'P' unless a constructor sets it; 'S' together with a non-blank tag and no
	 * repeat schedule makes isTriggeredOneOffTask true.
	 */
	private char taskStatus = 'P';
	private String creationTaskRunId;
	/**
	 * Fixed repeat interval in milliseconds; 0 means no interval, and together with a null
	 * encodedTaskRepeatTime the task counts as one-off.
	 */
	private long taskRepeatTimeMillis = 0;
	private TaskPropertiesComplexType taskProperties;
	/**
	 * Long.MIN_VALUE marks an unset time, both here and for taskPendingSinceTime.
	 */
	private long taskFirstDueTime = Long.MIN_VALUE;
	private long taskPendingSinceTime = Long.MIN_VALUE;
	private SimpleEquidistantTimeStep triggerCardinalTimeStep = null;
	private String taskTag = null;
	private long expiryTime;
	/**
	 * Encoded TimeStep from a scheduling or yearly scheduling element; getTimeStep decodes it
	 * again on every call.
	 */
	private String encodedTaskRepeatTime;
    /**
     * Once true, getTaskProperties returns null without attempting another load.
     */
    private boolean failedLoadingProperties = false;

	public Task(String taskId, String creationTaskRunId,
				String ownerMcId, char taskStatus, String taskTag, int taskPriority,
				long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime,
				FailoverPolicy failoverPolicy,
				boolean cancelPendingOnDispatch,
                boolean waitWhenAlreadyRunning,
				long expiryTime,
				TaskPropertiesComplexType taskProperties) {
        // Properties are supplied here, so no data source is kept and nothing is loaded lazily.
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
		this.creationTaskRunId = creationTaskRunId;
		this.taskTag = taskTag;
		this.taskStatus = taskStatus;
		this.taskProperties = taskProperties;
		this.workflowId = taskProperties.getWorkflowId();
		this.whatIfId = taskProperties.getWhatIfScenarioId();
		// Order matters: the check on the next line runs while encodedTaskRepeatTime is still
		// null. So a tagged task with status 'S' whose schedule uses a time step instead of an
		// interval is treated as triggered one-off, and ends with interval 0 and no encoded time.
		taskRepeatTimeMillis = getTaskRepeatTimeMillis(taskProperties);
		// A triggered one-off task never repeats, so its interval is forced to 0.
		taskRepeatTimeMillis = isTriggeredOneOffTask() ? 0 : taskRepeatTimeMillis;
		// At this point the check gives the same answer as on the previous line, because it reads
		// the same tag, status and interval, and the encoded time is still null.
		encodedTaskRepeatTime = isTriggeredOneOffTask() ? null : getEncodedTaskRepeatTime(taskProperties);
	}

	public Task(String taskId, String creationTaskRunId,
				String ownerMcId, char taskStatus, String taskTag, int taskPriority,
				long taskFirstDueTime, long taskRepeatUntilTime, long taskPendingSinceTime,
				FailoverPolicy failoverPolicy,
				boolean cancelPendingOnDispatch,
                boolean waitWhenAlreadyRunning,
				String workflowId,
				String description,
                String whatIfId,
				long taskRepeatTimeMillis,
				String encodedTaskRepeatTime,
				long expiryTime,
				TaskPropertiesComplexType taskProperties,
				SimpleEquidistantTimeStep triggerCardinalTimeStep,
				ExtendedDataSource dataSource) {
        Arguments.require.notNull(taskId).notNull(workflowId).notEqualsMinMax(expiryTime);
		// The data source is only kept when the task properties still have to be loaded lazily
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
		this.creationTaskRunId = creationTaskRunId;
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
		// getTaskProperties returns null instead of using a null data source.
		failedLoadingProperties = taskProperties == null && dataSource == null;
		this.triggerCardinalTimeStep = triggerCardinalTimeStep;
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
     * May trigger the lazy properties load; returns 0 when the properties cannot be obtained.
     */
    public int getEnsembleParts() {
        TaskPropertiesComplexType taskProperties = getTaskProperties();
        if (taskProperties == null)
            return 0;

        return taskProperties.getEnsembleParts();
    }

    /**
     * Unlike the instance getter, this variant propagates failures, wrapped with the task id and
     * the cause's message; try-with-resources closes the reader either way.
     */
    public static TaskPropertiesComplexType getTaskProperties(ExtendedConnection connection, String taskId) throws Exception {
        try {

            try (Reader reader = TasksTable.createTaskPropertiesReader(connection, taskId)) {
                return CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml", TaskPropertiesComplexType.class);
            }
        }
        catch (Exception e) {
            throw new Exception(String.format("Error unmarshalling taskProperties for taskId %s: %s", taskId, e.getMessage()), e);
        }
    }

    /**
     * Caches the first successful load in taskProperties. A failed load is logged, sets
     * failedLoadingProperties, and makes this and later calls return null. A data source is kept
     * only when the second constructor received null properties.
     */
    public TaskPropertiesComplexType getTaskProperties() {
        if (taskProperties != null)
            return taskProperties;

        if (failedLoadingProperties)
            return null;

        try (Reader reader = new TasksTable(dataSource).createTaskPropertiesReader(taskId)) {
            taskProperties = CastorUtils.unmarshallSkipValidation(reader, "taskProperties.xml", TaskPropertiesComplexType.class);
        }
        catch (Exception e) {
            failedLoadingProperties = true;
            log.error("Error unmarshalling taskProperties for taskId {}: {}", taskId, e);
        }

        return taskProperties;
    }

    /**
     * Does not reset failedLoadingProperties; a non-null value still wins because it is checked
     * first.
     */
    public void setTaskProperties(TaskPropertiesComplexType taskProperties) {
        this.taskProperties = taskProperties;
    }

    public String getWhatIfId() { return whatIfId; }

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
	 * Identity is the task id alone; two Tasks with the same id but different settings are equal,
	 * so use contentEquals to detect changed settings.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Task task = (Task) o;
		return Objects.equals(taskId, task.taskId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(taskId);
	}

	/**
	 * Sorts by priority descending, then pending-since ascending, then id. For example, priorities
	 * 5 and 3 give Integer.compare = 1, negated to -1, so priority 5 sorts first. At equal
	 * priority, an unset pending time (Long.MIN_VALUE) sorts before any set time.
	 */
	@Override
	public int compareTo(Task o) {
		int c = Integer.compare(taskPriority, o.taskPriority);
		if (c != 0)
			return -c;
		c = Long.compare(taskPendingSinceTime, o.taskPendingSinceTime);
		if (c != 0)
			return c;
		return taskId.compareTo(o.taskId);
	}

	public String getDescription() {
		return description;
	}

	public long getTaskFirstDueTime() {
		return taskFirstDueTime;
	}

	/**
	 * Returns 0 when there are no properties, no scheduled task or no scheduling interval. The
	 * multiplier is parsed with Integer.parseInt, so a non-integer text throws
	 * NumberFormatException.
	 */
	public static long getTaskRepeatTimeMillis(TaskPropertiesComplexType taskProperties) {
		if (taskProperties == null)
			return 0;
		ScheduledTaskComplexType scheduledTaskComplexType = taskProperties.getTaskSelection().getScheduledTask();
		if (scheduledTaskComplexType == null)
			return 0;
		TimeSpanComplexType schedulingInterval = scheduledTaskComplexType.getScheduledTaskComplexTypeChoice().getSchedulingInterval();
		if (schedulingInterval == null)
			return 0;
    	TimeSpan timeSpan = new TimeSpan(TimeUnit.get(schedulingInterval.getUnit()), Integer.parseInt(schedulingInterval.getMultiplier()));
		return timeSpan.getMillis();
	}

	/**
	 * A scheduling element takes precedence over a yearly scheduling element. Returns null when
	 * there is no scheduled task or neither element is present, for example when only an interval
	 * is configured.
	 */
	public static String getEncodedTaskRepeatTime(TaskPropertiesComplexType taskProperties) {
		if (taskProperties == null)
			return null;
		ScheduledTaskComplexType scheduledTaskComplexType = taskProperties.getTaskSelection().getScheduledTask();
		if (scheduledTaskComplexType == null)
			return null;
		ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = scheduledTaskComplexType.
			getScheduledTaskComplexTypeChoice();
		SchedulingComplexType scheduling = scheduledTaskComplexTypeChoice.getScheduling();
		if (scheduling != null)
			return ((TimeStep)CastorUtils.createFromCastor(scheduling)).getEncoded();
		YearlySchedulingComplexType yearlyScheduling = scheduledTaskComplexTypeChoice.getYearlyScheduling();
		if (yearlyScheduling != null)
			return ((TimeStep)CastorUtils.createYearlySchedulingFromCastor(yearlyScheduling)).getEncoded();
		return null;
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

	/**
	 * Null for interval-only and one-off tasks.
	 */
	public TimeStep getTimeStep() {
		return encodedTaskRepeatTime != null ? TimeStepUtils.decode(encodedTaskRepeatTime) : null;
	}

	public String getEncodedTaskRepeatTime() {
		return encodedTaskRepeatTime;
	}

	public void setEncodedTaskRepeatTime(String encodedTaskRepeatTime) {
		this.encodedTaskRepeatTime = encodedTaskRepeatTime;
	}

	/**
	 * Unlike isTriggeredOneOffTask, this ignores tag and status: any task with neither an interval
	 * nor a time step counts as one-off.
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
     * Passes both the interval and the decoded time step; TaskUtils decides how they combine with
     * the first-due and pending-since times.
     */
    public long calculateNextDueTime(long now) {
		return TaskUtils.getNextDueTime(now, taskFirstDueTime, taskPendingSinceTime, taskRepeatTimeMillis, getTimeStep());
	}

	public SimpleEquidistantTimeStep getTriggerCardinalTimeStep() {
		return triggerCardinalTimeStep;
	}

	public void setTriggerCardinalTimeStep(SimpleEquidistantTimeStep triggerCardinalTimeStep) {
		this.triggerCardinalTimeStep = triggerCardinalTimeStep;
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
     * A null failover status always refuses. RUN_DUTY allows only the owner. RUN_DUTY_AND_FAILOVER
     * allows the owner always and others only during failover. SUSPEND_DUTY_IN_FAILOVER uses XOR:
     * the owner runs outside failover, and non-owners run only during failover. A policy outside
     * these three throws RuntimeException.
     */
    public boolean canRunWithinFailoverPolicy(final String mcId, FailoverStatus failoverStatus) {
        if (failoverStatus == null)
            return false;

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
	 * All four conditions must hold; a task with any interval or encoded time step is never a
	 * triggered one-off.
	 */
	public boolean isTriggeredOneOffTask() {
		return TextUtils.trimToNull(taskTag) != null
		    && taskStatus == 'S'
             && taskRepeatTimeMillis == 0
             && encodedTaskRepeatTime == null;
	}

	/**
	 * Compares the XML text of both properties objects. A serialization exception is swallowed and
	 * treated as null. Two nulls count as equal (the reference check catches that case), and
	 * exactly one null counts as unequal. It reads the taskProperties fields directly, so
	 * properties not yet lazily loaded are not fetched here.
	 */
	private boolean taskPropertyEquals(Task that) {
        String xml1 = null;
        String xml2 = null;
        try {
            xml1 = CastorUtils.getXmlText(taskProperties, "taskProperties", "taskProperties");
        }
        catch (Exception e) {
            // Nop
        }
        try {
            xml2 = CastorUtils.getXmlText(that.taskProperties, "taskProperties", "taskProperties");
        }
        catch (Exception e) {
            // Nop
        }
        if (xml1 == xml2)
            return true;
        if (xml1 == null || xml2 == null)
            return false;
        return TextUtils.equals(xml1, xml2);
	}

    /**
     * Owners are compared only when both are non-null, so a null owner matches any owner. The
     * remaining fields must match exactly, and the final step compares the serialized properties.
     */
    public boolean idEquals(Task that) {
        if (this.ownerMcId != null && that.ownerMcId != null && !this.ownerMcId.equals(that.ownerMcId))
            return false;
        if (!this.workflowId.equals(that.workflowId))
            return false;
        if (this.ownerMcId != null && that.ownerMcId != null && !this.ownerMcId.equals(that.ownerMcId))
            return false;
        if (!TextUtils.equals(this.description, that.description))
            return false;
        if (!TextUtils.equals(this.whatIfId, that.whatIfId))
            return false;
        if (!TextUtils.equals(this.taskTag, that.taskTag))
            return false;
        if (this.failoverPolicy != that.failoverPolicy)
            return false;
        if (this.taskPriority != that.taskPriority)
            return false;
        if (this.cancelPendingOnDispatch != that.cancelPendingOnDispatch)
            return false;
        if (this.waitWhenAlreadyRunning != that.waitWhenAlreadyRunning)
            return false;
        if (this.taskStatus != that.taskStatus)
            return false;
        if (this.taskRepeatTimeMillis != that.taskRepeatTimeMillis)
            return false;
        return taskPropertyEquals(that);
    }

    /**
     * Same checks as idEquals, except that workflowId is compared through TextUtils.equals rather
     * than String.equals.
     */
    public boolean contentEquals(Task that) {
        if (this.ownerMcId != null && that.ownerMcId != null && !this.ownerMcId.equals(that.ownerMcId))
            return false;
        if (!TextUtils.equals(this.workflowId, that.workflowId))
            return false;
        if (!TextUtils.equals(this.description, that.description))
            return false;
        if (!TextUtils.equals(this.whatIfId, that.whatIfId))
            return false;
        if (!TextUtils.equals(this.taskTag, that.taskTag))
            return false;
        if (this.failoverPolicy != that.failoverPolicy)
            return false;
        if (this.taskPriority != that.taskPriority)
            return false;
        if (this.cancelPendingOnDispatch != that.cancelPendingOnDispatch)
            return false;
        if (this.waitWhenAlreadyRunning != that.waitWhenAlreadyRunning)
            return false;
        if (this.taskStatus != that.taskStatus)
            return false;
        if (this.taskRepeatTimeMillis != that.taskRepeatTimeMillis)
            return false;
		return taskPropertyEquals(that);
    }
}
