/*
 * Lists the states a task run can be in, each stored under a one-letter id and a bitmask that the
 * constructor decodes into boolean flags. A static map built from all constants resolves an id
 * back to its constant. getAggregatedStatus reduces many statuses to one by a fixed priority.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;

public enum TaskRunStatus {
	INVALID("I",0),
	PENDING("P",0),
	TERMINATED("T",0),
	RUNNING("R",0),
	FAILED("F",0x01|0x02),
	COMPLETED_FULLY_SUCCESSFUL("C",0x01|0x08),
	COMPLETED_PARTLY_SUCCESSFUL("D",0x01|0x04),
	APPROVED("A",0x01|0x08|0x10),
	APPROVED_PARTLY_SUCCESSFUL("B",0x01|0x04|0x10),
	/**
	 * PARTLY_AMALGAMATED and AMALGAMATED have the same mask, so every flag getter returns the same
	 * values for both; only their ids and their place in getAggregatedStatus differ.
	 */
	PARTLY_AMALGAMATED("Y",0x01|0x20),
	AMALGAMATED("M",0x01|0x20),
	;

	/**
	 * Filled once in the static block, keyed by each constant's one-letter id.
	 */
	private static final Map<String, TaskRunStatus> MAP;
	static {
		final TaskRunStatus[] taskRunStatuses = TaskRunStatus.class.getEnumConstants();
		MAP = new HashMap<String, TaskRunStatus>(taskRunStatuses.length);
		for(final TaskRunStatus taskRunStatus : taskRunStatuses)
			CollectionUtils.extend(MAP,taskRunStatus.id,taskRunStatus);
	}

	/**
	 * An id with no constant gives null.
	 */
	public static TaskRunStatus get(String status){
		Arguments.require.notNull(status);
		return MAP.get(status);
	}

	private final String id;
	private final boolean completed;
	private final boolean failed;
	private final boolean partlySuccessful;
	private final boolean fullySuccessful;
	private final boolean approved;
	private final boolean amalgamated;

	// mask bits: 0x01 completed, 0x02 failed, 0x04 partly successful,
	// 0x08 fully successful, 0x10 approved, 0x20 amalgamated
	TaskRunStatus(String id, int mask) {
		this.id = id;
		this.completed = (mask & 0x01) != 0;
		this.failed = (mask & 0x02) != 0;
		this.partlySuccessful = (mask & 0x04) != 0;
		this.fullySuccessful = (mask & 0x08) != 0;
		this.approved = (mask & 0x10) != 0;
		this.amalgamated =  (mask & 0x20) != 0;
	}

	public String toString() {
		return id;
	}

	public String getId() {
		return id;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isAmalgamated() {
		return amalgamated;
	}

	/**
	 * TERMINATED has mask 0 and so is not completed; it is added here by identity.
	 */
	public boolean isCompletedOrTerminated() {
		return completed || this == TERMINATED;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isPartlySuccessful() {
		return partlySuccessful;
	}

	public boolean isFullySuccessful() {
		return fullySuccessful;
	}

	public boolean isFullyOrPartlySuccessful() {
		return fullySuccessful || partlySuccessful;
	}

	public boolean isApproved() {
		return approved;
	}

	/**
	 * Scans the array once per status in priority order: RUNNING, TERMINATED, FAILED, PENDING,
	 * INVALID, then the completed, approved and amalgamated states. The first status found wins.
	 * For example, {APPROVED, FAILED} gives FAILED, and {APPROVED, COMPLETED_FULLY_SUCCESSFUL}
	 * gives COMPLETED_FULLY_SUCCESSFUL. An empty array, or one holding only nulls, gives INVALID.
	 */
	public static TaskRunStatus getAggregatedStatus(TaskRunStatus[] statuses){
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.RUNNING) return TaskRunStatus.RUNNING;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.TERMINATED) return TaskRunStatus.TERMINATED;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.FAILED) return TaskRunStatus.FAILED;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.PENDING) return TaskRunStatus.PENDING;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.INVALID) return TaskRunStatus.INVALID;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL) return TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL) return TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL) return TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.APPROVED) return TaskRunStatus.APPROVED;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.AMALGAMATED) return TaskRunStatus.AMALGAMATED;
		for (TaskRunStatus status : statuses)
			if ( status == TaskRunStatus.PARTLY_AMALGAMATED) return TaskRunStatus.PARTLY_AMALGAMATED;
		return  TaskRunStatus.INVALID;
	}
}
