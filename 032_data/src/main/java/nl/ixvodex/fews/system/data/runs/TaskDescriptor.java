/*
 * Holds one task's record in memory: a fixed identity (id, workflow, user, state selection,
 * what-if scenario, creation time) plus volatile mutable state (status, scheduling, expiry,
 * description, tag, owner and an int of packed boolean flags). Task properties are not stored but
 * loaded on demand through the unmarshaller; getTaskProperties remembers a failed load in a flag
 * and returns NONE afterwards, while unmarshallTaskProperties always tries again and throws on
 * failure. update copies the mutable state from another descriptor, and isChanged reports whether
 * those fields, plus userId and stateSelectionType, differ. The shared NONE instance stands for no
 * task, equality goes by id, and ordering is by owner, then workflow, then id.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Objects;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskDescriptor extends ComparableEntry<TaskDescriptor> implements Identifiable, Expirable, MemorySizeProvider, None {

    public static final Clasz<TaskDescriptor> clasz = Clasz.get(TaskDescriptor.class);
    private static final Logger log = LogManager.getLogger();
    public static final TaskDescriptor NONE = new TaskDescriptor();
    /**
     * The constants below come from successive BITS.nextInt() calls and are used as single-flag
     * masks on the flags field; the public ones let callers build the flags value passed to the
     * constructors.
     */
    private static final Bits BITS = new Bits();

    private static final int LOADING_TASK_PROPERTIES_FAILED = BITS.nextInt();
    private static final int TEMPORARY = BITS.nextInt();
    private static final int AVAILABLE = BITS.nextInt();
    private static final int DELETED = BITS.nextInt();
    public static final int RUN_DUTY_AND_FAILOVER = BITS.nextInt();
    public static final int SUSPEND_DUTY_IN_FAILOVER = BITS.nextInt();
    public static final int CANCEL_PENDING_ON_DISPATCH = BITS.nextInt();
    public static final int WAIT_WHEN_ALREADY_RUNNING = BITS.nextInt();
    public static final int HIGH_PRIORITY = BITS.nextInt();
    private static final int TASK_RUN_LOCALLY_AVAILABLE_FLAG = BITS.nextInt();

    /**
     * Builds the starting flags from the activity type and task properties. For example, an SSD
     * activity whose properties wait when already running yields TEMPORARY |
     * WAIT_WHEN_ALREADY_RUNNING. The failover, cancel-pending, available, deleted and
     * locally-available bits are never set here.
     */
    public static int getInitialFlags(SystemActivityType systemActivityType, TaskProperties taskProperties) {
        int flags = 0;
        if (systemActivityType == SystemActivityType.SSD) flags |= TEMPORARY;
        if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION) flags |= TEMPORARY;
        if (systemActivityType == SystemActivityType.IFD) flags |= TEMPORARY;
        if (taskProperties.isWaitWhenAlreadyRunning()) flags |= WAIT_WHEN_ALREADY_RUNNING;
        if (taskProperties.getForecastPriority() == ForecastPriority.HIGH) flags |= HIGH_PRIORITY;
        return flags;
    }

    /**
     * Null only in NONE; both public constructors reject a null unmarshaller, which is why the
     * unmarshal calls below only assert it.
     */
    private final @Nullable TaskPropertiesUnmarshaller unmarshaller;

    // IMMUTABLE
    private final String id;
    private final String workflowId;
    private final String userId;
    private final StateSelectionType stateSelectionType;
    private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;
    private final long creationTime;

    // MUTABLE
    private volatile @Nullable String tag;
    private volatile @Nullable SimpleEquidistantTimeStep triggerCardinalTimeStep;
    private volatile String description;
    private volatile String ownerMcId;
    private volatile long expiryTime;
    /**
     * Read without locking everywhere; writes after construction go through setFlag, which
     * synchronizes the read-modify-write.
     */
    private volatile int flags;
    private volatile TaskStatus status;
    private volatile TaskScheduling scheduling;

    /**
     * Stays TaskRunDescriptor.NONE until setLastCompletedTaskRunDescriptor is called.
     */
    private volatile TaskRunDescriptor lastCompletedTaskRunDescriptor = TaskRunDescriptor.NONE;

    @NoneConstructor(ReferencesOtherNones.YES)
    private TaskDescriptor() {
        // NONE passes a fixed 0 to the superclass, whereas real descriptors pass hash(id).
        super(0);
        unmarshaller = null;
        whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        id = "none";
        workflowId = "none";
        description = "";
        ownerMcId = "none";
        userId = "";
        stateSelectionType = StateSelectionType.NONE;
        // The extreme creation and expiry values mark NONE; the first public constructor rejects
        // Long.MIN_VALUE as an expiry time.
        creationTime = Long.MIN_VALUE;
        expiryTime = Long.MAX_VALUE;
        tag = null;
        triggerCardinalTimeStep = null;
        flags = 0;
        scheduling = TaskScheduling.NONE;
        status = TaskStatus.INVALID;
    }

    public TaskDescriptor(
            final TaskPropertiesUnmarshaller unmarshaller,
            final WhatIfScenarioDescriptor whatIfScenarioDescriptor,
            String id,
            String workflowId,
            String description,
            String userId,
            StateSelectionType stateSelectionType,
            long creationTime,
            long expiryTime,
            @Nullable String tag,
            @Nullable SimpleEquidistantTimeStep triggerCardinalTimeStep,
            String ownerMcId,
            TaskScheduling scheduling,
            int flags,
            TaskStatus status) {
        // All arguments are validated before the superclass runs, and the superclass receives
        // hash(id), so the hash depends only on id, in line with fastEquals comparing only ids.
        super(Arguments.require.notNull(unmarshaller)
                .notNull(whatIfScenarioDescriptor)
                .notNullAndNotEmpty(id)
                .notNullAndNotEmpty(workflowId)
                .notNull(description)
                .notNull(userId)
                .notNull(stateSelectionType)
                .notEquals(Long.MIN_VALUE, expiryTime)
                .nullable(tag)
                .nullable(triggerCardinalTimeStep)
                .notNull(ownerMcId)
                .notNull(scheduling)
                .notNull(status)
                .toSuper(hash(id)));

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.description = description;
        this.userId = userId;
        this.stateSelectionType = stateSelectionType;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.tag = tag;
        this.triggerCardinalTimeStep = triggerCardinalTimeStep;
        this.ownerMcId = ownerMcId;
        this.flags = flags;
        this.status = status;
        this.scheduling = scheduling;
    }

    /**
     * Takes the same fields as the constructor above but in another order: expiry before creation
     * time, and flags before scheduling, so argument order must be checked with care when calling
     * it.
     */
    public TaskDescriptor(
            final TaskPropertiesUnmarshaller unmarshaller,
            String id,
            String description,
            String userId,
            StateSelectionType stateSelectionType,
            long expiryTime,
            long creationTime,
            final WhatIfScenarioDescriptor whatIfScenarioDescriptor,
            String workflowId,
            @Nullable String tag,
            @Nullable SimpleEquidistantTimeStep triggerCardinalTimeStep,
            String ownerMcId,
            int flags,
            TaskScheduling scheduling,
            TaskStatus status) {
        super(Arguments.require.notNull(unmarshaller)
                .notNullAndNotEmpty(id)
                .notNull(stateSelectionType)
                .notNull(status)
                .notNull(scheduling)
                .notNull(whatIfScenarioDescriptor)
                .notNull(description)
                .notNull(userId)
                .notNull(ownerMcId)
                .notNull(scheduling)
                .toSuper(hash(id)));

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.description = description;
        this.userId = userId;
        this.stateSelectionType = stateSelectionType;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.tag = tag;
        this.triggerCardinalTimeStep = triggerCardinalTimeStep;
        this.flags = flags;
        this.status = status;
        this.ownerMcId = ownerMcId;
        this.scheduling = scheduling;
    }

    /**
     * Returns NONE without unmarshalling for NONE itself, for tasks whose workflow id marks them
     * as MC tasks, and for any descriptor whose earlier load failed.
     */
    public TaskProperties getTaskProperties() {
        if (this == NONE) return TaskProperties.NONE;
        if (isMCTask()) return TaskProperties.NONE;
        if (isLoadingTaskPropertiesFailed()) return TaskProperties.NONE;

        try {
            assert unmarshaller != null;
            TaskProperties taskProperties = unmarshaller.unmarshal(this);
            // A NONE result is taken as a deleted task; setting the failure flag makes every later
            // call return NONE without unmarshalling again.
            if (!taskProperties.isNone()) return taskProperties;
            log.debug("Task is deleted {}", taskProperties);
            markLoadingTaskPropertiesFailed();
            return taskProperties;
        } catch (IllegalThreadStateException | IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            log.debug(e.getMessage());
            markLoadingTaskPropertiesFailed();
            return TaskProperties.NONE;
        }
    }

    /**
     * Unlike getTaskProperties, this ignores and never sets the failure flag, and any exception
     * from unmarshalling is converted to a DataStoreException.
     */
    public TaskProperties unmarshallTaskProperties() throws DataStoreException {
        if (this == NONE) return TaskProperties.NONE;
        if (isMCTask()) return TaskProperties.NONE;
        try {
            assert unmarshaller != null;
            return unmarshaller.unmarshal(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    boolean workflowIdEquals(TaskDescriptor q) {
        return TextUtils.equals(workflowId, q.workflowId);
    }

    public @Nullable String getTag() {
        return tag;
    }

    /**
     * True only when the tag is not blank, the status is SUSPENDED and there is no scheduling; a
     * tag of only spaces trims to null and gives false.
     */
    public boolean isTriggered() {
        return TextUtils.trimToNull(tag) != null && status == TaskStatus.SUSPENDED && scheduling.isNone();
    }

    public @Nullable SimpleEquidistantTimeStep getTriggerCardinalTimeStep() {
        return triggerCardinalTimeStep;
    }

    public String getOwnerMcId() {
        return ownerMcId;
    }

    public boolean mcIdEquals(String q) {
        return TextUtils.equals(ownerMcId, q);
    }

    /**
     * When both failover bits are set, RUN_DUTY_AND_FAILOVER takes precedence; with neither set
     * the policy is RUN_DUTY.
     */
    private FailoverPolicy getFailoverPolicy() {
        if ((flags & RUN_DUTY_AND_FAILOVER) != 0) return FailoverPolicy.RUN_DUTY_AND_FAILOVER;
        if ((flags & SUSPEND_DUTY_IN_FAILOVER) != 0) return FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER;
        return FailoverPolicy.RUN_DUTY;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public StateSelectionType getStateSelectionType() {
        return stateSelectionType;
    }

    public TaskStatus getStatus() {
        return status;
    }

    @Override
    public boolean fastEquals(@Nullable TaskDescriptor q) {
        if (this == q) return true;
        // NONE equals only itself (caught by the identity check above), never another descriptor,
        // even one whose id is "none".
        if (this == NONE || q == NONE) return false;
        if (q == null) return false;
        return TextUtils.equals(id, q.id);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public TaskScheduling getScheduling() {
        return scheduling;
    }

    boolean isScheduledAndRepeating() {
        return scheduling.isRepeating();
    }

    /**
     * Counts only repeating scheduled tasks or tasks with a non-null tag (unlike isTriggered, a
     * blank tag passes). A null mcId skips the owner check; a different owner is accepted only
     * when the failover policy is not plain RUN_DUTY. Finally the status must be PENDING or
     * SUSPENDED.
     */
    boolean isScheduledOrSuspendedForMc(@Nullable String mcId) {
        if (!isScheduledAndRepeating() && tag == null) return false;
        if (mcId != null && !TextUtils.equals(mcId, ownerMcId) && getFailoverPolicy() == FailoverPolicy.RUN_DUTY) return false;
        return status == TaskStatus.PENDING || status == TaskStatus.SUSPENDED;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        if (this == NONE) return WhatIfScenarioDescriptor.NONE;
        return whatIfScenarioDescriptor;
    }

    /**
     * Copies only the mutable fields; the TEMPORARY, AVAILABLE, DELETED, loading-failed and
     * locally-available bits keep their current values.
     */
    void update(TaskDescriptor q) {
        expiryTime = q.expiryTime;
        status = q.status;
        description = q.description;
        tag = q.tag;
        triggerCardinalTimeStep = q.triggerCardinalTimeStep;
        scheduling = q.scheduling;
        ownerMcId = q.ownerMcId;
        // The failover policy is rebuilt as two bits from q's derived policy, so if q had both
        // bits set only RUN_DUTY_AND_FAILOVER ends up set here.
        setFlag(RUN_DUTY_AND_FAILOVER, q.getFailoverPolicy() == FailoverPolicy.RUN_DUTY_AND_FAILOVER);
        setFlag(SUSPEND_DUTY_IN_FAILOVER, q.getFailoverPolicy() == FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER);
        setFlag(CANCEL_PENDING_ON_DISPATCH, q.isCancelPendingOnDispatch());
        setFlag(WAIT_WHEN_ALREADY_RUNNING, q.isWaitWhenAlreadyRunning());
        setFlag(HIGH_PRIORITY, q.isHighPriority());
    }

    void setLastCompletedTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        // Checked only when assertions are enabled; otherwise any run descriptor is stored.
        assert taskRunDescriptor.getStatus().isCompleted();
        this.lastCompletedTaskRunDescriptor = taskRunDescriptor;
    }

    public TaskRunDescriptor getLastCompletedTaskRunDescriptor() {
        return lastCompletedTaskRunDescriptor;
    }

    /**
     * Compares the fields that update copies plus the final userId and stateSelectionType; id,
     * workflowId, creation time and the internal state bits are not compared.
     */
    boolean isChanged(TaskDescriptor q) {
        if (expiryTime != q.expiryTime) return true;
        if (status != q.status) return true;
        if (!TextUtils.equals(description, q.description)) return true;
        if (!TextUtils.equals(userId, q.userId)) return true;
        if (stateSelectionType != q.stateSelectionType) return true;
        if (!TextUtils.equals(tag, q.tag)) return true;
        if (!Objects.equals(triggerCardinalTimeStep, q.triggerCardinalTimeStep)) return true;
        if (!Objects.equals(scheduling, q.scheduling)) return true;
        if (!TextUtils.equals(ownerMcId, q.ownerMcId)) return true;
        if (getFailoverPolicy() != q.getFailoverPolicy()) return true;
        if (isCancelPendingOnDispatch() != q.isCancelPendingOnDispatch()) return true;
        if (isWaitWhenAlreadyRunning() != q.isWaitWhenAlreadyRunning()) return true;
        return isHighPriority() != q.isHighPriority();
    }

    public String toString() {
        if (this == NONE) return "NONE";
        // Gives, for example, "id:description:workflow", or "id:workflow" when the description is
        // empty.
        return !description.isEmpty() ?
                String.format("%s:%s:%s", id, description, workflowId) :
                String.format("%s:%s", id, workflowId);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an object already counted in the current measurement; beyond the shallow
        // size only id, tag and scheduling are added.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(id)
                + MemorySizeUtils.sizeOf(tag)
                + MemorySizeUtils.sizeOf(scheduling);
    }

    /**
     * Workflow ids starting with "MC:" or "MC_" mark such tasks, for which both property getters
     * return TaskProperties.NONE.
     */
    public boolean isMCTask() {
        return workflowId.startsWith("MC:") || workflowId.startsWith("MC_");
    }

    public boolean isTemporary() {
        return (flags & TEMPORARY) != 0;
    }

    void setTemporary(boolean temporary) {
        setFlag(TEMPORARY, temporary);
    }

    private boolean isLoadingTaskPropertiesFailed() {
        return (flags & LOADING_TASK_PROPERTIES_FAILED) != 0;
    }

    private void markLoadingTaskPropertiesFailed() {
        setFlag(LOADING_TASK_PROPERTIES_FAILED, true);
    }

    boolean isAvailable() {
        return (flags & AVAILABLE) != 0;
    }

    void markAvailable() {
        setFlag(AVAILABLE, true);
    }

    void markUnavailable() {
        setFlag(AVAILABLE, false);
    }

    public void markTaskRunLocallyAvailable() {
        setFlag(TASK_RUN_LOCALLY_AVAILABLE_FLAG, true);
    }

    public void markTaskRunLocallyUnavailable() {
        setFlag(TASK_RUN_LOCALLY_AVAILABLE_FLAG, false);
    }

    public boolean isTaskRunLocallyAvailable() {
        return (flags & TASK_RUN_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    void markDeleted() {
        setFlag(DELETED, true);
    }

    public boolean isCancelPendingOnDispatch() {
        return (flags & CANCEL_PENDING_ON_DISPATCH) != 0;
    }

    public boolean isWaitWhenAlreadyRunning() {
        return (flags & WAIT_WHEN_ALREADY_RUNNING) != 0;
    }

    public boolean isHighPriority() {
        return (flags & HIGH_PRIORITY) != 0;
    }

    void setFlag(int flag, boolean value) {
        // Fast path without locking when the bit already has the wanted value; the synchronized
        // block keeps concurrent setFlag calls on different bits from overwriting each other's
        // changes to flags.
        if ((flags & flag) != 0 == value) return;
        synchronized (this) {
            if (value)
                flags |= flag;
            else
                flags &= ~flag;
        }
    }

    void updateScheduling(TaskScheduling scheduling) {
        // Scheduling is never null because other methods call it directly; the other update
        // methods below do no argument checks.
        Arguments.require.notNull(scheduling);
        this.scheduling = scheduling;
    }

    void updateStatus(TaskStatus status) {
        this.status = status;
    }

    void updateExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    void updateDescription(String description) {
        this.description = description;
    }

    /**
     * Orders by owner id, then workflow id, then id, so descriptors of one owner sort together and
     * are grouped by workflow.
     */
    @Override
    public int compareToEntry(TaskDescriptor object) {
        final int compare = ObjectUtils.compare(ownerMcId, object.ownerMcId);
        if (compare != 0) return compare;

        final int compareWF = ObjectUtils.compare(workflowId, object.workflowId);
        if (compareWF != 0) return compareWF;

        return id.compareTo(object.id);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
