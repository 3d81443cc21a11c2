/*
 * Collects pending expiry time changes for tasks, task runs, what-ifs and modifiers in four
 * separate maps. Getters return the recorded time, or the caller's old time when nothing was
 * recorded. A later update for the same key replaces the earlier one. Modifiers are keyed by task
 * run id together with modifier id.
 */
package nl.ixvodex.fews.system.data;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CompoundKey;

/**
 * This class stores the expiry time updates of tasks, task runs, what-ifs and modifiers.
 * This class is not thread safe.
 */
public class UpdatedExpiryTimes {

	private Map<String, Long> newTaskExpiryTimes = new HashMap<>();
	private Map<String, Long> newTaskRunExpiryTimes = new HashMap<>();
	private Map<String, Long> newWhatIfExpiryTimes = new HashMap<>();
	private Map<CompoundKey<String,Integer>, Long> newModifierExpiryTimes = new HashMap<>();

	public void updateTaskExpiryTime(String taskId, long time) {
		newTaskExpiryTimes.put(taskId, time);
	}

	public void updateTaskRunExpiryTime(String taskRunId, long time) {
		newTaskRunExpiryTimes.put(taskRunId, time);
	}

	public void updateWhatIfExpiryTime(String whatIfId, long time) {
		newWhatIfExpiryTimes.put(whatIfId, time);
	}

	public void updateModifierExpiryTime(String taskRunId, int modifierId, long time) {
		// The getModifierExpiryTime lookup builds its key the same way, from task run id and
		// modifier id.
		newModifierExpiryTimes.put(new CompoundKey(taskRunId, modifierId), time);
	}

	public long getTaskExpiryTime(String taskId, long oldExpiryTime) {
		Long res = newTaskExpiryTimes.get(taskId);
		// If no change was recorded, getTaskExpiryTime("t", 1000) returns 1000; after
		// updateTaskExpiryTime("t", 2000) it returns 2000.
		return res == null ? oldExpiryTime : res.longValue();
	}

	public long getTaskRunExpiryTime(String taskRunId, long oldExpiryTime) {
		Long res = newTaskRunExpiryTimes.get(taskRunId);
		return res == null ? oldExpiryTime : res.longValue();
	}

	public long getWhatIfExpiryTime(String whatIfId, long oldExpiryTime) {
		Long res = newWhatIfExpiryTimes.get(whatIfId);
		return res == null ? oldExpiryTime : res.longValue();
	}

	public long getModifierExpiryTime(String taskRunId, int modifierId, long oldExpiryTime) {
		Long res = newModifierExpiryTimes.get(new CompoundKey(taskRunId, modifierId));
		return res == null ? oldExpiryTime : res.longValue();
	}


}
