/*
 * Holds one task's identity (id, workflow, tag, what-if scenario), its timing values and a word of
 * bit flags, and loads the task's properties on demand through the unmarshaller it was given.
 * getTaskProperties turns most load failures into TaskProperties.NONE and sets a flag so later
 * calls stop retrying, while unmarshallTaskProperties rethrows them as DataStoreException.
 * Equality compares ids only, and both public constructors pass hash(id) to Entry. Flag reads are
 * unsynchronized on a volatile int, and flag writes go through setFlag under the instance lock.
 * The NONE singleton stands for no task and equals only itself.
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

public final class TaskDescriptor extends Entry implements Identifiable, Expirable, MemorySizeProvider {
	public static final Clasz<TaskDescriptor> clasz = Clasz.get(TaskDescriptor.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Built by the private constructor with no unmarshaller, so the methods that would use one
	 * check for NONE first.
	 */
	public static final TaskDescriptor NONE = new TaskDescriptor();

	/**
	 * Counter used only while the static fields initialize, giving each flag the next bit in
	 * declaration order: LOADING_TASK_PROPERTIES_FAILED is 1, TEMPORARY 2, AVAILABLE 4, up to
	 * WAIT_WHEN_ALREADY_RUNNING at 64. Inserting or reordering a constant shifts the values of all
	 * later ones.
	 */
	private static int nextFlagBit = 0;
	public static final int LOADING_TASK_PROPERTIES_FAILED = 1 << nextFlagBit++;
	public static final int TEMPORARY = 1 << nextFlagBit++;
	public static final int AVAILABLE = 1 << nextFlagBit++;
	public static final int DELETED = 1 << nextFlagBit++;
	public static final int CAN_RUN_ON_FAILOVER = 1 << nextFlagBit++;
	public static final int CANCEL_PENDING_ON_DISPATCH = 1 << nextFlagBit++;
	public static final int WAIT_WHEN_ALREADY_RUNNING = 1 << nextFlagBit++;

	static {
		// Runs after the constants, since static initializers run in text order. Java masks int
		// shift distances to five bits, so a 33rd flag would be 1 << 32 == 1 and would collide
		// with bit 0.
		if (nextFlagBit >= 32) throw new Error("Too many flags");
	}

	private final TaskPropertiesUnmarshaller unmarshaller;
	private final String id;
	private final String workflowId;
	private final String tag; // may be null
	private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;
	/**
	 * Not final because getDescription fills it in later when a constructor received null.
	 */
	private String description;
	private final long creationTime;
	/**
	 * Volatile because updateExpiryTime changes it during refresh while other threads may read it.
	 */
	private volatile long expiryTime;
	private volatile int flags;

	/**
	 * These scheduling values are Long.MIN_VALUE when not supplied, as in NONE and the shorter
	 * constructor.
	 */
	private final long firstDueTime;
	private final long pendingSinceTime;

	private final long repeatTimeMillis;
	private final TimeStep repeatTimeStep; // may be null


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
		this.flags = 0;

		this.firstDueTime = Long.MIN_VALUE;
		this.pendingSinceTime = Long.MIN_VALUE;
		this.repeatTimeMillis = Long.MIN_VALUE;
		this.repeatTimeStep = null;
	}

	/**
	 * Used when the scheduling values are known. Both expiryTime and lastDueTime must differ from
	 * Long.MIN_VALUE, but lastDueTime is only checked and never stored. description is not checked
	 * here and may be null.
	 */
	public TaskDescriptor(TaskPropertiesUnmarshaller unmarshaller, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String id,
						  String workflowId, String description, long creationTime, long lastDueTime, long expiryTime, String tag, long firstDueTime,
						  long pendingSinceTime, long repeatTimeMillis, TimeStep repeatTimeStep, int flags) {
		super(hash(id));
		Arguments.require.notNull(unmarshaller).notNull(whatIfScenarioDescriptor).notNull(id).notEquals(Long.MIN_VALUE, expiryTime).notEquals(Long.MIN_VALUE, lastDueTime);
		this.unmarshaller = unmarshaller;
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		this.id = id;
		this.workflowId = workflowId;
		this.description = description;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.tag = tag;
		this.flags = flags;

		this.firstDueTime = firstDueTime;
		this.pendingSinceTime = pendingSinceTime;
		this.repeatTimeMillis = repeatTimeMillis;
		this.repeatTimeStep = repeatTimeStep;

	}

	/**
	 * Used for a newly created task. The creation time comes from VirtualTime, the scheduling
	 * values are left unset, and description must be non-null.
	 */
	public TaskDescriptor(final TaskPropertiesUnmarshaller unmarshaller,
						  final String id, final String description, final long expiryTime,
						  final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final String workflowId, final String tag, int flags) {
		super(hash(id));
		Arguments.require.notNull(unmarshaller).notNull(id).notNull(whatIfScenarioDescriptor).notNull(description);
		this.unmarshaller = unmarshaller;
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		this.id = id;
		this.workflowId = workflowId;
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
	 * Example: an IFD activity whose properties request waiting gets TEMPORARY |
	 * WAIT_WHEN_ALREADY_RUNNING = 2 | 64 = 66. Every other activity type gets only the wait bit,
	 * if any.
	 */
	public static int getInitialFlags(SystemActivityType systemActicityType, TaskProperties taskProperties) {
		int flags = 0;
		if (systemActicityType == SystemActivityType.SSD) flags |= TEMPORARY;
		if (systemActicityType == SystemActivityType.ARCHIVE_INTEGRATION) flags |= TEMPORARY;
		if (systemActicityType == SystemActivityType.IFD) flags |= TEMPORARY;
		if (taskProperties.isWaitWhenAlreadyRunning()) flags |= WAIT_WHEN_ALREADY_RUNNING;
		return flags;
	}


	/**
	 * NONE, tasks whose workflow id has the MC prefix, and tasks that failed before all return
	 * NONE without calling the unmarshaller.
	 */
	public TaskProperties getTaskProperties() {
		if (this == NONE) return TaskProperties.NONE;

		if (isMCTask()) return TaskProperties.NONE;

		if (isLoadingTaskPropertiesFailed()) return TaskProperties.NONE;

		final TaskProperties p;
		try {
			p = unmarshaller.unmarshal(this, this.whatIfScenarioDescriptor);
			// A NONE result means storage returned no properties text, and that is treated as a
			// deleted task.
			if (p != TaskProperties.NONE) return p;
			log.debug("Task is deleted " + p);
		}
		catch (IllegalThreadStateException | IllegalStateException e) {
			// These thread-state exceptions reach the caller and do not set the failed flag.
			throw e;
		}
		catch (Exception ex) {
			log.debug(ex.getMessage());
		}

		// mark as failed to prevent frequent attempts to load properties
		markLoadingTaskPropertiesFailed();
		return TaskProperties.NONE;
	}

	/**
	 * Unlike getTaskProperties, this neither reads nor sets the failed flag, so it retries every
	 * time and reports failures to the caller.
	 */
	public TaskProperties unmarshallTaskProperties() throws DataStoreException {
		if (this == NONE) return TaskProperties.NONE;

		if (isMCTask()) return TaskProperties.NONE;

		final TaskProperties p;
		try {
			p = unmarshaller.unmarshal(this, this.whatIfScenarioDescriptor);
			return p;
		}
		catch (Exception ex) {
			throw DataStoreException.convert(ex);
		}

	}

	/**
	 * @return the identifier of the task
	 */
	public String getId() {
		return id;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * @return the arbitrary short text which distinguishes activities in base task and corresponding workflow<br>
	 * example: TAG<pre>
	 * &lt;bs:baseTaskId&gt;
	 *	&nbsp;&lt;kw:workflowId&gt;RegionalModel1P&lt;/kw:workflowId&gt;
	 *	&nbsp;&lt;kw:tag&gt;NightlyStatus&lt;/kw:tag&gt;
	 *&lt;/bs:baseTaskId&gt;</pre><br>example: NO TAG <pre>
	 * &lt;bs:baseTaskId&gt;
	 *	&nbsp;&lt;kw:workflowId&gt;RegionalModel1P&lt;/kw:workflowId&gt;
	 *&lt;/bs:baseTaskId&gt;</pre>
	 */
	public String getTag() {
		return tag;
	}

	public String getDescription() // does not need sync
	{
		final String d = this.description;
		if (d != null) return d;
		final TaskProperties p = getTaskProperties();
		// "DELETED" is returned without being stored. A real description is stored on the first
		// success and is then returned without reloading.
		if (p == null || p == TaskProperties.NONE) return "DELETED"; // task is deleted -> do not cache deleted
		final String id = p.getDescription();
		assert id != null;
		return this.description = id;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) return true;
		// NONE is never equal to a different reference, even one with the same id "none".
		if (this == NONE || other == NONE) return false;
		if (other == null) return false;
		// The hash comparison is a cheap filter that runs before the exact class check and the id
		// comparison.
		if (hashCode() != other.hashCode()) return false;
		if (TaskDescriptor.class != other.getClass()) return false;
		return equals((TaskDescriptor) other);
	}

	public boolean equals(TaskDescriptor other) {
		if (this == other) return true;
		if (this == NONE || other == NONE) return false;
		if (other == null) return false;
		return TextUtils.equals(this.id, other.id);
	}

	public long getCreationTime() {
		return this.creationTime;
	}

	public long getExpiryTime() {
		return this.expiryTime;
	}

	public long getFirstDueTime() {
		return this.firstDueTime;
	}

	public long getPendingSinceTime() {
		return this.pendingSinceTime;
	}

	public long getRepeatTimeMillis() {
		return this.repeatTimeMillis;
	}

	public TimeStep getRepeatTimeStep() {
		return this.repeatTimeStep;
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	/**
	 * Reports whether the value changed, so refresh only notifies listeners when something
	 * actually moved.
	 */
	boolean updateExpiryTime(final long expiryTime) {
		if (this.expiryTime == expiryTime) return false;
		this.expiryTime = expiryTime;
		return true;
	}

	public String toString() {
		if (this == NONE)
			return "NONE";
		// With description "Nightly" the result is id:Nightly:workflow, and with a null or empty
		// description it is id:workflow.
		return this.description == null || this.description.isEmpty() ?
				id + ':' + workflowId :
				id + ':' + description + ':' + workflowId;
	}

	public long getMemorySize() {
		if (this == NONE) return 0;
		// Counts the shallow object size plus the id and description strings only.
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(id)
				+ MemorySizeUtils.sizeOf(description);
	}

	public boolean isMCTask() {
		// Workflow ids starting with "MC:" or "MC_" mark these tasks, and these tasks never load
		// properties.
		return workflowId.startsWith("MC:") || workflowId.startsWith("MC_");
	}

	public boolean isTemporary() {
		return (flags & TEMPORARY) != 0;
	}

	void setTemporary(boolean value) {
		setFlag(TEMPORARY, value);
	}

	public boolean isLoadingTaskPropertiesFailed() {
		return (flags & LOADING_TASK_PROPERTIES_FAILED) != 0;
	}

	void markLoadingTaskPropertiesFailed() {
		setFlag(LOADING_TASK_PROPERTIES_FAILED, true);
	}

	/**
	 * AVAILABLE serves as the mark bit for the mark-and-sweep pass in
	 * TaskDescriptors.detectDeleted.
	 */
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

	public void setCancelPendingOnDispatch(boolean value) {
		setFlag(CANCEL_PENDING_ON_DISPATCH, value);
	}

	public boolean isWaitWhenAlreadyRunning() {
		return (flags & WAIT_WHEN_ALREADY_RUNNING) != 0;
	}

	public void setWaitWhenAlreadyRunning(boolean value) {
		setFlag(WAIT_WHEN_ALREADY_RUNNING, value);
	}

	private void setFlag(int flag, boolean value) {
		// This fast path skips the lock when the bit already has the wanted value.
		if (((flags & flag) != 0) == value)
			return;
		// The read-modify-write is done under the lock so that two threads setting different bits
		// do not lose each other's update. Example: flags 2 with AVAILABLE set becomes 6.
		synchronized (this) {
			if (value)
				flags |= flag;
			else
				flags &= ~flag;
		}
	}

}
