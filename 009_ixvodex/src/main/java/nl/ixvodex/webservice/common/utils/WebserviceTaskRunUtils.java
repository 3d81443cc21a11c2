package nl.ixvodex.webservice.common.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.TaskRunQueryParameters;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTaskRunsSerializer;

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

	/**
	 * The task runs of the data store that the query selects, in the order of the store: of the
	 * workflow, what-if scenario and master controller when given, only forecasts / only current
	 * forecasts (the most recent forecast per workflow) when asked, with one of the status ids when
	 * given, dispatched in the dispatch period and with a time zero in the forecast period (an open
	 * side when not given); only runs of workflows the user may view. PI JSON
	 * ({"taskRuns":[..]}); the PI XML task runs document needs castor PI task run types that no part
	 * holds, so other formats answer 400.
	 */
	public static Response getTaskRuns(TaskRunQueryParameters query, String documentFormat, Permissions permissions, TimeZone timeZone) {
		DocumentFormat format = WebserviceResponseUtils.getDocumentFormat(documentFormat);
		if (format != DocumentFormat.PI_JSON) {
			return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
					.entity("documentFormat " + format.getDocumentFormat() + " is not supported for task runs").build();
		}
		DataStore dataStore = WebserviceInstance.getInstance().getDataStore();
		try {
			Set<String> workflowIds = new HashSet<>();
			for (WorkflowDescriptor workflowDescriptor : DacUtils.getWorkflowDescriptors(dataStore, permissions)) workflowIds.add(workflowDescriptor.getId());
			Set<TaskRunDescriptor> currentForecasts = new HashSet<>();
			if (query.isOnlyCurrent()) currentForecasts.addAll(List.of(dataStore.getRuns().getModuleInstanceRunDescriptors().getCurrentForecasts()));
			List<TaskRunDescriptor> res = new ArrayList<>();
			for (TaskRunDescriptor taskRunDescriptor : dataStore.getRuns().getTaskRunDescriptors()) {
				if (taskRunDescriptor.getTaskDescriptor() == null) continue;
				String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				if (!workflowIds.contains(workflowId)) continue;
				if (query.getWorkflowId() != null && !query.getWorkflowId().equals(workflowId)) continue;
				if (query.getWhatIfId() != null && !query.getWhatIfId().equals(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioId())) continue;
				if (query.getMcId() != null && !query.getMcId().equals(taskRunDescriptor.getMasterControllerId())) continue;
				if (query.isOnlyForecasts() && !taskRunDescriptor.isForecast()) continue;
				if (query.isOnlyCurrent() && !currentForecasts.contains(taskRunDescriptor)) continue;
				List<String> statusIds = query.getTaskRunStatusIds();
				if (statusIds != null && !statusIds.isEmpty() && !statusIds.contains(taskRunDescriptor.getStatus().getId())) continue;
				if (!isInPeriod(taskRunDescriptor.getDispatchTime(), query.getStartDispatchTime(), query.getEndDispatchTime())) continue;
				if (!isInPeriod(taskRunDescriptor.getTime0(), query.getStartForecastTime(), query.getEndForecastTime())) continue;
				res.add(taskRunDescriptor);
			}
			return WebserviceResponseUtils.getOkResponse(res.toArray(new TaskRunDescriptor[0]),
					new PiJsonTaskRunsSerializer(dataStore.getRuns().getModuleRunDescriptors()), format);
		} catch (Exception e) {
			return WebserviceResponseUtils.getInternalErrorResponse("FewsPiService.Error: Error thrown while getting the task runs: " + e.getMessage());
		}
	}

	private static boolean isInPeriod(long time, Date start, Date end) {
		if (start != null && time < start.getTime()) return false;
		return end == null || time <= end.getTime();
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
