package nl.ixvodex.fews.util.tables;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;

/**
 * Container for the updated expiry times of tasks, task runs, WhatIfs and modifiers. Lookups fall back to
 * the given old expiry time when no updated expiry time is stored.
 */
public class UpdatedExpiryTimes {
	/**
	 * Separate maps keep the same string used as a task id, a task-run id or a WhatIf id from
	 * overriding each other.
	 */
	private Map<String, Long> newTaskExpiryTimes = new HashMap<String, Long>();
	private Map<String, Long> newTaskRunExpiryTimes = new HashMap<String, Long>();
	private Map<String, Long> newWhatIfExpiryTimes = new HashMap<String, Long>();
	
	/**
	 * Modifier ids are only unique within a task run, so the key pairs the run id with the
	 * modifier id.
	 */
	private Map<CompoundKey<String, Integer>, Long> newModifierExpiryTimes = new HashMap<CompoundKey<String, Integer>, Long>();


	/**
	 * Adds a new expiry time for a task.
	 * 
	 * @param taskId the task ID
	 * @param time the new expiry time
	 */
	public void updateTaskExpiryTime(String taskId, long time) {
		// A later update for the same id replaces the earlier one.
		newTaskExpiryTimes.put(taskId, time);
	}

	/**
	 * Adds a new expiry time for a task run.
	 * 
	 * @param taskRunId the task run ID
	 * @param time the new expiry time
	 */
	public void updateTaskRunExpiryTime(String taskRunId, long time) {
		newTaskRunExpiryTimes.put(taskRunId, time);
	}

	/**
	 * Adds a new expiry time for a WhatIf.
	 * 
	 * @param whatIfId the WhatIf ID
	 * @param time the new expiry time
	 */
	public void updateWhatIfExpiryTime(String whatIfId, long time) {
		newWhatIfExpiryTimes.put(whatIfId, time);
	}
	
	/**
	 * Adds a new expiry time for a modifier of a task run.
	 *
	 * @param taskRunId the task run ID
	 * @param modifierId the modifier ID
	 * @param time the new expiry time
	 */
	public void updateModifierExpiryTime(String taskRunId, int modifierId, long time) {
		// The getter builds a new key from the same two parts, so lookups rely on CompoundKey
		// comparing by contents.
		newModifierExpiryTimes.put(new CompoundKey<String, Integer>(taskRunId, modifierId), time);
	}
	
	/**
	 * Returns the updated expiry time for a task. In case no new expiry time is available the
	 * old expiry time will be returned.
	 * 
	 * @param taskId the task ID
	 * @param oldExpiryTime the default expiry time
	 * @return the time
	 */
	public long getTaskExpiryTime(String taskId, long oldExpiryTime) {
		final Long res = newTaskExpiryTimes.get(taskId);
		// Example: if 5000 was stored for the id, 5000 is returned whatever the old time is; if
		// nothing was stored and the old time is 9000, 9000 is returned.
		return res == null ? oldExpiryTime : res;
	}

	/**
	 * Returns the updated expiry time for a task run. In case no new expiry time is available the
	 * old expiry time will be returned.
	 * 
	 * @param taskRunId the task run ID
	 * @param oldExpiryTime the default expiry time
	 * @return the time
	 */
	public long getTaskRunExpiryTime(String taskRunId, long oldExpiryTime) {
		final Long res = newTaskRunExpiryTimes.get(taskRunId);
		return res == null ? oldExpiryTime : res;
	}

	/**
	 * Returns the updated expiry time for a WhatIf. In case no new expiry time is available the
	 * old expiry time will be returned.
	 * 
	 * @param whatIfId the WhatIf ID
	 * @param oldExpiryTime the default expiry time
	 * @return the time
	 */
	public long getWhatIfExpiryTime(String whatIfId, long oldExpiryTime) {
		final Long res = newWhatIfExpiryTimes.get(whatIfId);
		return res == null ? oldExpiryTime : res;
	}

	/**
	 * Returns the updated expiry time for a modifier. In case no new expiry time is available the
	 * old expiry time will be returned.
	 *
	 * @param taskRunId the taskrun ID
	 * @param modifierId the modifier ID
	 * @param oldExpiryTime the default expiry time
	 * @return the time
	 */
	public long getModifierExpiryTime(String taskRunId, int modifierId, long oldExpiryTime) {
		final Long res = newModifierExpiryTimes.get( new CompoundKey<String, Integer>(taskRunId, modifierId));
		return res == null ? oldExpiryTime : res;
	}
}
