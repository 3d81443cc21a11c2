/*
 * Describes one task: its id, workflow, what-if scenario, creation, expiry and scheduling times,
 * plus a word of bit flags. TaskProperties are not held; getTaskProperties and
 * unmarshallTaskProperties load them on demand through the unmarshaller. getTaskProperties records
 * a failed load in a flag so later calls skip the work. Only expiryTime, flags, the partition
 * sequence and the cached description change after construction. Flags are changed under the
 * object's lock, while reads go through the volatile field. Equality rests on the id alone, and
 * the shared NONE sentinel equals only itself.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskDescriptor extends SystemActivityDescriptors.Entry implements Identifiable, Expirable, MemorySizeProvider {
    public static final Clasz<TaskDescriptor> clasz = Clasz.get(TaskDescriptor.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * The sentinel has a null unmarshaller, so every method that loads properties or sizes memory
     * first checks this == NONE.
     */
    public static final TaskDescriptor NONE = new TaskDescriptor();

    /**
     * Static initialisers run in textual order, so each flag takes the next bit:
     * LOADING_TASK_PROPERTIES_FAILED = 1, TEMPORARY = 2, AVAILABLE = 4, DELETED = 8,
     * CAN_RUN_ON_FAILOVER = 16, CANCEL_PENDING_ON_DISPATCH = 32, WAIT_WHEN_ALREADY_RUNNING = 64.
     * Inserting a flag shifts every later one.
     */
    private static int flagIndex = 0;
    public static final int LOADING_TASK_PROPERTIES_FAILED = 1 << (flagIndex++);
    public static final int TEMPORARY = 1 << (flagIndex++);
    public static final int AVAILABLE = 1 << (flagIndex++);
    public static final int DELETED = 1 << (flagIndex++);
    public static final int CAN_RUN_ON_FAILOVER = 1 << (flagIndex++);
    public static final int CANCEL_PENDING_ON_DISPATCH = 1 << (flagIndex++);
    public static final int WAIT_WHEN_ALREADY_RUNNING = 1 << (flagIndex++);
    
    static {
        // Java masks int shift distances to five bits, so a 33rd flag would get 1 << 32 == 1 and
        // share a bit with the first.
        if (flagIndex >= 32)
            throw new Error("Too many flags");
    }

    private final TaskPropertiesUnmarshaller unmarshaller;

    private final String id;
    private final String workflowId;
    private final String tag;
    /**
     * Cached partition sequence. May be out of date
     */
    private String encodedPartitionSequence;

    private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;

    /** Cached description. */
    private String description;
    private final long creationTime;
    /**
     * Volatile so that readers on other threads see updates from updateExpiryTime and setFlag
     * without taking a lock.
     */
    private volatile long expiryTime;
    private volatile int flags;
    private final long firstDueTime;
    private final long pendingSinceTime;
    private final long repeatTimeMillis;
    private final TimeStep repeatTimeStep;

    /**
     * Builds only NONE: hash 0, creation time Long.MIN_VALUE, expiry Long.MAX_VALUE, and
     * scheduling fields at their "unset" values.
     */
    private TaskDescriptor() {
        super(0);
        this.unmarshaller = null;
        this.whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        this.id = "none";
        this.workflowId = "none";
        this.description = "";
        this.creationTime = Long.MIN_VALUE;
        this.expiryTime = Long.MAX_VALUE;
        this.tag = null;
        this.encodedPartitionSequence = null;
        this.flags = 0;
        this.firstDueTime = Long.MIN_VALUE;
        this.pendingSinceTime = Long.MIN_VALUE;
        this.repeatTimeMillis = Long.MIN_VALUE;
        this.repeatTimeStep = null;
    }

    /**
     * The entry hash comes from the id, which matches equals comparing ids. The description is not
     * required and may be null, in which case getDescription loads and caches it later. workflowId
     * is not checked here, but isMCTask dereferences it.
     */
    public TaskDescriptor(TaskPropertiesUnmarshaller unmarshaller,
                          WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                          String id,
                          String workflowId,
                          String encodedPartitionSequence,
                          String description,
                          long creationTime,
                          long lastTime,
                          long expiryTime,
                          String tag,
                          long firstDueTime,
                          long pendingSinceTime,
                          long repeatTimeMillis,
                          TimeStep repeatTimeStep,
                          int flags) {
        super(hash(id));
        Arguments.require
                .notNull(unmarshaller)
                .notNull(whatIfScenarioDescriptor)
                .notNull(id)
                .notEquals(Long.MIN_VALUE, expiryTime)
                .notEquals(Long.MIN_VALUE, lastTime);

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.description = description;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.tag = tag;
        this.flags = flags;
        this.encodedPartitionSequence = encodedPartitionSequence;
        this.firstDueTime = firstDueTime;
        this.pendingSinceTime = pendingSinceTime;
        this.repeatTimeMillis = repeatTimeMillis;
        this.repeatTimeStep = repeatTimeStep;
    }

    /**
     * Takes its creation time from VirtualTime at construction, and leaves the due, pending and
     * repeat fields unset (Long.MIN_VALUE or null). The description is required here, so
     * getDescription never needs to load it.
     */
    public TaskDescriptor(TaskPropertiesUnmarshaller unmarshaller,
                          String id,
                          String description,
                          long expiryTime,
                          WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                          String workflowId,
                          String encodedPartitionSequence,
                          String tag,
                          int flags) {
        super(hash(id));
        Arguments.require
                .notNull(unmarshaller)
                .notNull(id)
                .notNull(whatIfScenarioDescriptor)
                .notNull(description);

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.encodedPartitionSequence = encodedPartitionSequence;
        this.description = description;
        this.creationTime = VirtualTime.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.tag = tag;
        this.flags = flags;
        this.firstDueTime = Long.MIN_VALUE;
        this.pendingSinceTime = Long.MIN_VALUE;
        this.repeatTimeMillis = Long.MIN_VALUE;
        this.repeatTimeStep = null;
    }

    /**
     * SSD, ARCHIVE_INTEGRATION and IFD start as TEMPORARY. For example, IFD with
     * waitWhenAlreadyRunning gives 2 | 64 = 66. taskProperties is dereferenced, so it must be
     * non-null.
     */
    public static int getInitialFlags(SystemActivityType systemActivityType, TaskProperties taskProperties) {
        int flags = 0;

        if (systemActivityType == SystemActivityType.SSD) {
            flags |= TaskDescriptor.TEMPORARY;
        }
        if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION) {
            flags |= TaskDescriptor.TEMPORARY;
        }
        if (systemActivityType == SystemActivityType.IFD) {
            flags |= TaskDescriptor.TEMPORARY;
        }
        if (taskProperties.isWaitWhenAlreadyRunning())
            flags |= WAIT_WHEN_ALREADY_RUNNING;
        
        return flags;
    }

    /**
     * Short-circuits for the sentinel, for MC tasks and after an earlier failure. When the
     * unmarshaller returns TaskProperties.NONE or throws, the failure flag is set, so later calls
     * return NONE without unmarshalling again.
     */
    public TaskProperties getTaskProperties() {
        if (this == NONE)
            return TaskProperties.NONE;

        // Check for obvious non-TaskProperties
        if (isMCTask())
            return TaskProperties.NONE;
        if (isLoadingTaskPropertiesFailed())
            return TaskProperties.NONE;

        try {
            TaskProperties taskProperties = unmarshaller.unmarshal(this, whatIfScenarioDescriptor);
            if (taskProperties != TaskProperties.NONE)
                return taskProperties;
            log.debug("Task is deleted " + taskProperties);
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
     * Unlike getTaskProperties, ignores and never sets the failure flag, and reports errors
     * through DataStoreException.convert instead of hiding them.
     */
    public TaskProperties unmarshallTaskProperties() throws DataStoreException {
        if (this == NONE)
            return TaskProperties.NONE;

        // Check for obvious non-TaskProperties
        if (isMCTask())
            return TaskProperties.NONE;

        try {
            TaskProperties taskProperties = unmarshaller.unmarshal(this, whatIfScenarioDescriptor);
            return taskProperties;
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

    public String getTag() {
        return tag;
    }

    /**
     * The cached field is read once into a local so that a concurrent write cannot change it
     * between the null check and the return. getTaskProperties signals failure with
     * TaskProperties.NONE, not null, and that object's description is cached like any other.
     */
    public String getDescription() {
        String desc = description;
        if (desc != null)
            return desc;

        TaskProperties taskProperties = getTaskProperties();
        if (taskProperties == null)
            return "DELETED";
        desc = taskProperties.getDescription();
        assert desc != null;
        description = desc;
        return desc;
    }

    /**
     * Comparing hash codes first rejects most non-equal objects before the class check and id
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (this == NONE || o == NONE) return false;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        // Slow comparison
        if (TaskDescriptor.class != o.getClass())
            return false;
        return equals((TaskDescriptor) o);
    }

    /**
     * Two descriptors with the same id are equal whatever their flags, times or scenario.
     */
    public boolean equals(TaskDescriptor taskDescriptor) {
        if (this == taskDescriptor) return true;
        if (this == NONE || taskDescriptor == NONE) return false;
        if (taskDescriptor == null) return false;

        return TextUtils.equals(id, taskDescriptor.id);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getEncodedPartitionSequence() {
        return encodedPartitionSequence;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public long getFirstDueTime() {
        return firstDueTime;
    }

    public long getPendingSinceTime() {
        return pendingSinceTime;
    }

    public long getRepeatTimeMillis() {
        return repeatTimeMillis;
    }

    public TimeStep getRepeatTimeStep() {
        return repeatTimeStep;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        return whatIfScenarioDescriptor;
    }

    /**
     * Returns true only when the value really changed, so a caller can tell whether anything needs
     * saving. Equal strings, or two nulls compared with TextUtils.equals, leave it untouched.
     */
    boolean updateEncodedPartitionSequence(String encodedPartitionSequence) {
        if (TextUtils.equals(this.encodedPartitionSequence, encodedPartitionSequence))
            return false;

        this.encodedPartitionSequence = encodedPartitionSequence;
        return true;
    }

    /**
     * Same contract as the partition-sequence update: false when the value is unchanged. It is a
     * single volatile write with no lock.
     */
    boolean updateExpiryTime(long expiryTime) {
        if (this.expiryTime == expiryTime)
            return false;

        this.expiryTime = expiryTime;
        return true;
    }

    /**
     * Reads the cached description field directly, so it never triggers a properties load. Id
     * "T1", workflow "W" gives "T1:W" before loading and "T1:Import:W" once the description
     * "Import" is cached.
     */
    public String toString() {
        if (this == NONE)
            return "NONE";

        if (description == null || description.isEmpty())
            return id + ":" + workflowId;

        return id + ":" + description + ":" + workflowId;
    }

    /**
     * Counts the shallow object plus the id and description strings. Other referenced objects,
     * such as the workflow id, tag or scenario, are not added.
     */
    public long getMemorySize() {
        if (this == NONE)
            return 0;

        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(id) +
                MemorySizeUtils.sizeOf(description);
    }

    /**
     * Both loaders return TaskProperties.NONE at once for workflow ids with these prefixes.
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

    public boolean isLoadingTaskPropertiesFailed() {
        return (flags & LOADING_TASK_PROPERTIES_FAILED) != 0;
    }

    void markLoadingTaskPropertiesFailed() {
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

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    void markDeleted() {
        setFlag(DELETED, true);
    }

    public boolean canRunOnFailover() {
        return (flags & CAN_RUN_ON_FAILOVER) != 0;
    }

    public boolean isCancelPendingOnDispatch() {
        return (flags & CANCEL_PENDING_ON_DISPATCH) != 0;
    }

    public void setCancelPendingOnDispatch(boolean cancelOnDispatch) {
        setFlag(CANCEL_PENDING_ON_DISPATCH, cancelOnDispatch);
    }

    public boolean isWaitWhenAlreadyRunning() {
        return (flags & WAIT_WHEN_ALREADY_RUNNING) != 0;
    }

    public void setWaitWhenAlreadyRunning(boolean waitWhenAlreadyRunning) {
        setFlag(WAIT_WHEN_ALREADY_RUNNING, waitWhenAlreadyRunning);
    }

    /**
     * The early unlocked check skips the lock when the bit already has the wanted value. The
     * locked read-modify-write keeps two threads setting different bits from overwriting each
     * other's result.
     */
    private void setFlag(int flag, boolean value) {
        // Check if flag was already set
        if (((flags & flag) != 0) == value)
            return;
        // Prevent parallel update of flags
        synchronized (this) {
            if (value)
                flags |= flag;
            else
                flags &= ~flag;
        }
    }

}
