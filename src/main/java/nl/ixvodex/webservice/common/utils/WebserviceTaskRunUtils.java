package nl.ixvodex.webservice.common.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.webservice.common.DacUtils;
import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.TaskRunQueryParameters;
import nl.ixvodex.webservice.common.WebserviceInstance;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiJsonTaskRunsSerializer;
import nl.ixvodex.webservice.fewspiservicerest.util.RunParameters;

/**
 * The task runs of the data store for the task run requests of the web service.
 */
public final class WebserviceTaskRunUtils {

	private static final long POLL_MILLIS = 1000L;
	private static final long MAX_PERIOD_MILLIS = 100L * 24 * 3600 * 1000;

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
	 * ({"taskRuns":[..]}); the PI XML task runs document needs castor PI task run types that do not
	 * exist, so other formats answer 400.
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

	/**
	 * Dispatches a run of the workflow as the FEWS (SOAP) web service runner does: a single task at
	 * time zero (rounded down to the service's time step), made current, high priority, for the
	 * user, with the description (none: "Webservice call by USER"); a start time before time zero
	 * selects the warm state at that time (at most 100 days back), or, with a cold state id, that
	 * cold state group at that time; an end time after time zero sets the forecast length (at most 100
	 * days); the what-if scenario and the properties when given. The task goes to the service's
	 * dispatcher (locally when asked). Returns the id of the task. A workflow the user may not view, an
	 * unknown what-if scenario or module parameters (PI modifiers are not read) is a bad
	 * request.
	 */
	public static String runTaskWithParameters(RunParameters runParameters, DataStore dataStore, Permissions permissions, TimeStep timeStep,
											   nl.ixvodex.util.Properties properties, boolean runLocallyAndPromoteToServer) {
		WorkflowDescriptor workflowDescriptor = null;
		for (WorkflowDescriptor allowed : DacUtils.getWorkflowDescriptors(dataStore, permissions)) {
			if (allowed.getId().equals(runParameters.getWorkflowId())) workflowDescriptor = allowed;
		}
		if (workflowDescriptor == null) throw new BadRequestException("Workflow " + runParameters.getWorkflowId() + " may not be run");
		if (runParameters.getPiModuleParametersXml() != null) throw new BadRequestException("piParametersXmlContent is not supported");
		WhatIfScenarioDescriptor whatIfScenarioDescriptor = null;
		if (runParameters.getWhatIfId() != null) {
			whatIfScenarioDescriptor = dataStore.getRuns().getWhatIfScenarioDescriptors().get(runParameters.getWhatIfId());
			if (whatIfScenarioDescriptor == null) throw new BadRequestException("What-if scenario " + runParameters.getWhatIfId() + " does not exist");
		}
		TaskProperties taskProperties = createTaskProperties(runParameters, workflowDescriptor, whatIfScenarioDescriptor, timeStep, properties);
		try {
			TaskDescriptor taskDescriptor = WebserviceInstance.getInstance().getTaskDispatcher(runLocallyAndPromoteToServer).dispatch(taskProperties);
			return taskDescriptor.getId();
		} catch (TaskDispatcherException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	private static TaskProperties createTaskProperties(RunParameters runParameters, WorkflowDescriptor workflowDescriptor,
													   WhatIfScenarioDescriptor whatIfScenarioDescriptor, TimeStep timeStep,
													   nl.ixvodex.util.Properties properties) {
		long timeZero = timeStep.previousTime(runParameters.getTimeZero().getTime() + 1);
		TaskProperties taskProperties = whatIfScenarioDescriptor == null ? new TaskProperties(workflowDescriptor) : new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
		taskProperties.setMakeForecastCurrent(true);
		taskProperties.setForecastPriority(ForecastPriority.HIGH);
		String userId = runParameters.getUserId();
		taskProperties.setDescription(runParameters.getDescription() != null ? runParameters.getDescription() : "Webservice call by " + userId);
		taskProperties.setTaskType(new SingleTask(new Date(timeZero)));
		taskProperties.setUserId(userId);
		Date startTime = runParameters.getStartTime();
		long relativeStateTime = startTime != null && startTime.getTime() < timeZero ? Math.max(startTime.getTime() - timeZero, -MAX_PERIOD_MILLIS) : 0L;
		if (runParameters.getColdStateId() != null) {
			taskProperties.setStateSelection(new ColdModuleInstanceStateSelection(runParameters.getColdStateId(), relativeStateTime));
		} else if (startTime != null) {
			taskProperties.setStateSelection(new WarmModuleInstanceStateSelection(new RelativePeriod(relativeStateTime, relativeStateTime)));
		}
		Date endTime = runParameters.getEndTime();
		if (endTime != null) taskProperties.setForecastLength(Math.min(Math.max(endTime.getTime() - timeZero, 0L), MAX_PERIOD_MILLIS));
		if (properties != null && !properties.isEmpty()) taskProperties.setProperties(properties);
		return taskProperties;
	}

	/**
	 * Waits until the run of the task has ended: completed (successful or failed) or terminated,
	 * polling each second (a run of another process is seen after the service's refresh thread
	 * refreshed the data store); true when it completed fully or partly successful.
	 */
	public static boolean waitForTaskToComplete(String taskId, DataStore dataStore) {
		while (true) {
			TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskId, dataStore);
			TaskRunStatus status = taskRunDescriptor == null ? null : taskRunDescriptor.getStatus();
			if (status != null && (status.isCompleted() || status == TaskRunStatus.TERMINATED)) return status.isFullyOrPartlySuccessful();
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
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
