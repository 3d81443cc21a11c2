package nl.ixvodex.webservice.common.utils;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

/**
 * The task runs of the data store for the task run requests of the web service.
 */
public final class WebserviceTaskRunUtils {

	private static final long POLL_MILLIS = 1000L;

	private WebserviceTaskRunUtils() {
	}

	/**
	 * The status id of the (latest) run of the task. Waits, at most maxWaitMillis, while the run is
	 * pending or running; the data store is refreshed by the service's refresh thread. A task
	 * without run gives the id of INVALID.
	 */
	public static String getTaskRunStatus(String taskId, long maxWaitMillis, DataStore dataStore) {
		long endTime = System.currentTimeMillis() + Math.max(0L, maxWaitMillis);
		while (true) {
			TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId, dataStore);
			TaskRunStatus status = taskRunDescriptor == null ? TaskRunStatus.INVALID : taskRunDescriptor.getStatus();
			boolean waiting = taskRunDescriptor == null || status == TaskRunStatus.PENDING || status == TaskRunStatus.RUNNING;
			long now = System.currentTimeMillis();
			if (!waiting || now >= endTime) return status.getId();
			try {
				Thread.sleep(Math.min(POLL_MILLIS, endTime - now));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return status.getId();
			}
		}
	}

	private static TaskRunDescriptor getTaskRunDescriptor(String taskId, DataStore dataStore) {
		TaskRunDescriptor res = null;
		for (TaskRunDescriptor taskRunDescriptor : dataStore.getRuns().getTaskRunDescriptors()) {
			if (taskRunDescriptor.getTaskDescriptor() == null || !taskId.equals(taskRunDescriptor.getTaskDescriptor().getId())) continue;
			res = taskRunDescriptor;
		}
		return res;
	}
}
