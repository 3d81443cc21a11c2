/*
 * Describes one task run request: a fixed id, workflow id, creation time and what-if scenario,
 * plus an expiry time, a temporary flag and a "new" mark that can change. Task properties are not
 * kept here; getTaskProperties fetches them through the unmarshaller on every call, and after one
 * null result it stops asking and keeps returning null. The description is either given at
 * construction or filled in later from the loaded properties. Equality rests on the id, and the
 * NONE sentinel is equal only to itself.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class TaskDescriptor extends Entry implements Identifiable, Expirable, MemorySizeProvider, nl.ixvodex.fews.openapi.TaskDescriptor {

    public static final TaskDescriptor[] EMPTY_ARRAY = new TaskDescriptor[0];
    public static final long SHALLOW_MEMORY_SIZE =
            MemorySizeUtils.getShallowSizeOfInstanceOf(TaskDescriptor.class);
    /**
     * Sentinel with id "none", creation time Long.MIN_VALUE and expiry Long.MAX_VALUE; its
     * unmarshaller is null, so every method that would use it first checks for NONE.
     */
    public static final TaskDescriptor NONE = new TaskDescriptor();

    private final TaskPropertiesUnmarshaller unmarshaller;

    private final String id;
    private final String workflowId;
    private String description;
    private final long creationTime;
    private long expiryTime;
    private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;

    /**
     * Set once the unmarshaller returns null and never reset, so later calls skip storage and
     * return null straight away.
     */
    private boolean loadingTaskPropertiesFailed = false;
    private boolean temporary;

    /**
     * Volatile so that a clearNewMark call on one thread is seen by threads that later read isNew.
     */
    private volatile boolean isNew = true;

    private TaskDescriptor() {
        super(0);
        unmarshaller = null;
        whatIfScenarioDescriptor = WhatIfScenarioDescriptor.NONE;
        id = "none";
        workflowId = "none";
        description = "";
        creationTime = Long.MIN_VALUE;
        expiryTime = Long.MAX_VALUE;
    }

    /**
     * Used for descriptors whose creation time is already known. The creation time must be a
     * multiple of 1000 ms, so 1500 is rejected and 2000 accepted. Description and workflow id are
     * not checked here; a null description is loaded later by getDescription.
     */
    public TaskDescriptor(final TaskPropertiesUnmarshaller unmarshaller,
                          final WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                          final String id,
                          final String workflowId,
                          final String description,
                          final long creationTime,
                          final long expiryTime) {
        super(hash(id));

        if (unmarshaller == null)
            throw new IllegalArgumentException("unmarshaller == null");
        if (whatIfScenarioDescriptor == null)
            throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (expiryTime == Long.MIN_VALUE)
            throw new IllegalArgumentException("expiryTime == Long.MIN_VALUE");
        if (creationTime % 1000 != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.description = description;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.temporary = false;
    }

    /**
     * Used for new tasks: the creation time is the current virtual time rounded to whole seconds,
     * which keeps the whole-second rule of the other constructor. Unlike that constructor, a null
     * description is rejected here.
     */
    public TaskDescriptor(final TaskPropertiesUnmarshaller unmarshaller,
                          final String id,
                          final String description,
                          final long expiryTime,
                          final WhatIfScenarioDescriptor whatIfScenarioDescriptor,
                          final String workflowId,
                          final boolean temporary) {
        super(hash(id));

        if (unmarshaller == null)
            throw new IllegalArgumentException("unmarshaller == null");
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (whatIfScenarioDescriptor == null)
            throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
        if (description == null)
            throw new IllegalArgumentException("description == null");

        this.unmarshaller = unmarshaller;
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.id = id;
        this.workflowId = workflowId;
        this.description = description;
        this.creationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
        this.expiryTime = expiryTime;
        this.temporary = temporary;
    }

    /**
     * Returns whatever the unmarshaller returns, with no caching in this class, so each call may
     * reach storage until the first failure.
     */
    public TaskProperties getTaskProperties() {
        if (this == NONE)
            return TaskProperties.NONE;

        if (loadingTaskPropertiesFailed)
            return null;

        final TaskProperties res = unmarshaller.unmarshal(this, whatIfScenarioDescriptor);
        if (res == null)
            loadingTaskPropertiesFailed = true;
        return res;
    }

    public String getId() {
        return id;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    /**
     * A description given at construction is returned as is. Otherwise the properties are loaded
     * once and their description is stored. If loading fails, "DELETED" is returned but not
     * stored; the failure flag then makes every later call return "DELETED" without going back to
     * storage.
     */
    public String getDescription() {
        String res = description;
        if (res != null)
            return res;

        final TaskProperties taskProperties = getTaskProperties();
        if (taskProperties == null)
            return "DELETED";

        res = taskProperties.getDescription();
        assert res != null;
        // remember the description so the task properties are not loaded again
        description = res;
        return res;
    }

    /**
     * Cheap checks come first: identity, the NONE sentinel, null, hash mismatch and exact class.
     * Only then are the ids compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (this == NONE || o == NONE)
            return false;

        if (o == null)
            return false;
        if (hashCode() != o.hashCode())
            return false;
        if (TaskDescriptor.class != o.getClass())
            return false;
        return equals((TaskDescriptor) o);
    }

    public boolean equals(final TaskDescriptor o) {
        if (this == o)
            return true;
        if (this == NONE || o == NONE)
            return false;

        if (o == null)
            return false;
        return TextUtils.equals(id, o.id);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
        return whatIfScenarioDescriptor;
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";

        // With a description, "T1:Daily:WF" is produced; with a null or empty description,
        // "T1:WF".
        return description != null && !description.isEmpty() ?
                id + ':' + description + ':' + workflowId :
                id + ':' + workflowId;
    }

    /**
     * Counts only the shallow size plus the id and description strings; the workflow id and
     * scenario descriptor are not added.
     */
    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(id);
        res += MemorySizeUtils.sizeOf(description);
        return res;
    }

    /**
     * Monte-Carlo style tasks are recognised only by the "MC:" prefix of the workflow id.
     */
    public boolean isMCTask() {
        return workflowId.startsWith("MC:");
    }

    public boolean isTemporary() {
        return temporary;
    }

    /**
     * Returns null instead of the id of the NONE scenario.
     */
    public String getWhatIfScenarioId() {
        return whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE ? null : whatIfScenarioDescriptor.getId();
    }

    /**
     * Package-private; TaskDescriptors.saveIfdTask clears the flag before storing the task again.
     */
    void setTemporary(final boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Called by TaskDescriptors.updateExpiryTimesAndRemoveDeletedFromMemory before it syncs with
     * storage.
     */
    public void clearNewMark() {
        this.isNew = false;
    }
}
