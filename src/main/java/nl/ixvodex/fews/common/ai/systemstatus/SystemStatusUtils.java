/*
 * Static helpers that build status views of master controllers (MCs), their FSSs, FSS groups,
 * synchronization and components from a StatusBean and database tables. getMcSystemStatusData
 * walks the visible MC ids and checks each FSS group's awake count through isFssGroupHealthy. It
 * then folds MC status, heartbeat, session counts, versions and synchronization data into one
 * record per MC. getFssSystemStatusData first maps running workflows per (FSS, MC) pair from the
 * TaskRuns query in getList, then builds one record per FSS status and puts down shells last. The
 * remaining methods turn codes into text or read the MC configuration, and the class keeps no
 * state besides its logger.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.ai.AComponent;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.ObsoleteFssStatus;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.exceptions.McConfigUnavailableException;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.LocalSynchTimesStatistics;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SystemStatusUtils {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private SystemStatusUtils() {
	}

	/**
	 * Returns the Hibernate F/SS group value
	 * 
	 * @see nl.ixvodex.fews.common.mc.config.McConfig
	 */
	public static FssGroupHibernate getHibernateFssGroup(McConfig config, String fssGroupId) {
		// Azure
		for (int iConfig = 0; iConfig < config.getAzure().length; iConfig++) {
			// A null group id never matches and so yields NONE; the first Azure entry whose group
			// id equals fssGroupId decides the result.
			if (fssGroupId != null && fssGroupId.equals(config.getAzure()[iConfig].getFssGroupId())) {
				return FssGroupHibernate.AZURE;
			}
		}

		// Reached when no Azure entry matches, including when the Azure array is empty.
		return FssGroupHibernate.NONE;
	}

	/**
	 * Returns a list of data about all the master controllers: active user sessions,
	 * failovers and failures, F/SS status, communications and component status.
	 */
	public static List<McSystemStatusData> getMcSystemStatusData(StatusBean bean, AComponent component) throws Exception {
		// The bean's own MC id; each visible id is compared with it to tell local from remote MCs
		// and to decide whether version details are filled in.
		String localMcId = bean.getMcId();
		List<McSystemStatusData> mcSystemStatusDataList = new ArrayList<>();
		ExtendedDataSource dataSource = bean.getAiComponent().getDataSource();
		FssGroupsTable fssGroupsTable = new FssGroupsTable(dataSource);
		ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
		MasterControllersTable mcTable = new MasterControllersTable(dataSource);
		FssStatusTable fssStatusTable = new FssStatusTable(dataSource);
		// All descriptors are read once and then looked up per MC id; an id without a descriptor
		// gets no FSS groups and the UNKNOWN_STATUS_CODE MC status.
		Map<String, McDescriptor> mcDescriptorsById = mcTable.getAll();
		for (String mcId : bean.getVisibleMcIds()) {
			List<FssGroupStatusData> notHealthyFssGroupDataList = new ArrayList<>();
			List<FssGroupStatusData> fssGroupDataList = new ArrayList<>();
			McDescriptor mcDescription = mcDescriptorsById.get(mcId);
			FssGroups fssGroups = mcDescription == null ? null : fssGroupsTable.getFssGroups(mcDescription);
			// Groups are only examined when the MC has at least one; otherwise both group lists
			// stay empty and no group text appears in the details.
			if (fssGroups != null && !fssGroups.isEmpty()) {
				// Descriptors are read once for all groups of this MC and then filtered per group
				// inside isFssGroupHealthy.
				FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
				for (FssGroup fssGroup : fssGroups) {
					boolean isHealthy = isFssGroupHealthy(fssStatusTable, fssDescriptors, fssGroup);
					// The group status code is 0 when healthy and -1 otherwise; any nonzero code
					// also puts the group on the unhealthy list that drives the status details and
					// error message.
					FssGroupStatusData fssGroupStatusData = new FssGroupStatusData(fssGroup.getId(), fssGroup.getName(),
							fssGroup.getDescription(), fssGroup.getPriority(), fssGroup.isAllowUnmapped(),
							fssGroup.getMinAwakeCount(), fssGroup.getMaxAwakeCount(), isHealthy ? 0 : -1,
							getHibernateFssGroup(component.getMcConfig(), fssGroup.getId()),
							fssGroup.isMaintenanceRunning());
					fssGroupDataList.add(fssGroupStatusData);
					if (fssGroupStatusData.getStatusCode() != 0) {
						notHealthyFssGroupDataList.add(fssGroupStatusData);
					}
				}
			}
			// Sessions are counted for every MC, but the count is only reported when the MC status
			// has not expired.
			int userSessions = UserSessionsUtils.getActiveUserSessions(component, mcId).length;
			McStatus mcStatus = mcDescription == null ? McStatus.UNKNOWN_STATUS_CODE : mcTable.getStatus(mcDescription);

			ObsoleteMcStatus obsoleteMcStatus = bean.getMcStatus(mcId);
			boolean isMcStatusExpired = bean.isRemoteMcStatusExpired(mcId);
			// An expired remote status forces -1 whatever the stored value is. Then -1 maps to
			// "Unknown", 0 to "OK", 1 to "failed over" and 2 to "failed"; any other code leaves
			// the status empty.
			int statusCode = isMcStatusExpired ? -1 : bean.getMcStatusValue(obsoleteMcStatus);
			String status = "";
			if (statusCode == -1) {
				status = "Unknown";
			} else {
				if (statusCode == 1) {
					status = "failed over";
				}
				if (statusCode == 2) {
					status = "failed";
				}
				if (statusCode == 0) {
					status = "OK";
				}
			}
			String statusDetails = getStatusDetails(notHealthyFssGroupDataList, mcStatus, statusCode, status);

			String mcStatusDescription = mcStatus.getDescription();
			// Null when there is nothing to report; the record then falls back to the MC status
			// description.
			String errorMessage = getMcStatusDetails(notHealthyFssGroupDataList, mcStatus, statusCode);
			Integer pendingRunsCount = bean.getPendingTaskRuns(mcId);
			// -1 from the bean means no count is available and is reported as null, so it is not
			// confused with zero.
			if (pendingRunsCount == -1) {
				pendingRunsCount = null;
			}
			Integer runningRunsCount = bean.getRunningTaskRuns(mcId);
			if (runningRunsCount == -1) {
				runningRunsCount = null;
			}
			// An expired status hides the session count as null.
			Integer activeSessions = isMcStatusExpired ? null : userSessions;
			Long lastHearbeatTime = obsoleteMcStatus.getLastHeartbeatTime();
			String lastHearbeatTimeString;
			// A heartbeat equal to DateUtils.YEAR2000 is treated as no heartbeat, so both the time
			// and its formatted string become null.
			if (DateUtils.YEAR2000 == lastHearbeatTime) {
				lastHearbeatTime = null;
				lastHearbeatTimeString = null;
			} else {
				lastHearbeatTimeString = component.getDateFormat().format(new Date(lastHearbeatTime));
			}
			// A case-sensitive comparison, whereas getFssSystemStatusData compares MC ids ignoring
			// case.
			boolean isRemoteMC = !mcId.equals(localMcId);
			boolean isLocalMcAlive = obsoleteMcStatus.isAlive();
			String mcVersion = null;
			String schemaVersion = null;
			String databaseVersion = null;
			// Version details are gathered only for the local MC; for remote MCs all three stay
			// null.
			if (!isRemoteMC) {
				mcVersion = bean.getMcVersion(mcId);
				schemaVersion = bean.getMcSchemaVersion(mcId);
				databaseVersion = bean.getDatabaseVersion(mcId);
			}
			// Default for single-MC setups: status "unknown", code -1 and no statistics.
			McSynchronizationStatusData mcSynchronizationStatusData = new McSynchronizationStatusData(mcId, "unknown", -1, null, null);
			if (bean.isMultiMc()) {
				mcSynchronizationStatusData = getMcSynchronizationStatusData(bean, mcId);
			}
			// The last argument prefers the composed error message and falls back to the plain MC
			// status description.
			mcSystemStatusDataList.add(new McSystemStatusData(mcId, statusCode, status, statusDetails, pendingRunsCount, runningRunsCount, activeSessions, lastHearbeatTime, lastHearbeatTimeString,  mcVersion,schemaVersion, databaseVersion, isLocalMcAlive, isRemoteMC, mcSynchronizationStatusData, fssGroupDataList, mcStatus.getIntId(), mcStatusDescription, errorMessage == null ? mcStatusDescription : errorMessage));
		}
		return mcSystemStatusDataList;
	}
	
	/**
	 * Returns status unchanged unless the MC is RUNNING with code 1 (failed over) or 2 (failed).
	 * In that case, if any group is unhealthy, a sentence about too few awake shells is appended;
	 * otherwise the plain text is returned. Example: code 2, RUNNING and one unhealthy group give
	 * "failed. Less than the required number of forecasting shell servers are awake."
	 */
	private static String getStatusDetails(List<FssGroupStatusData> notHealthyFssGroupDataList, McStatus mcStatus, int statusCode, String status) {
		String statusDetails = status;
		if (!notHealthyFssGroupDataList.isEmpty() && mcStatus == McStatus.RUNNING && (statusCode == 1 || statusCode == 2)) {
			if (statusCode == 1) {
				statusDetails = "failed over. " + "Less than the required number of forecasting shell servers are awake.";
			}
			if (statusCode == 2) {
				statusDetails = "failed. " + "Less than the required number of forecasting shell servers are awake.";
			}
			return statusDetails;
		}
		if (mcStatus == McStatus.RUNNING && (statusCode == 1 || statusCode == 2)) {
			if (statusCode == 1) {
				statusDetails = "failed over";
			}
			if (statusCode == 2) {
				statusDetails = "failed";
			}
			return statusDetails;
		}
		return statusDetails;
	}
	
	/**
	 * Builds a multi-line message. It starts with a note when the MC is RUNNING with code 1 or 2.
	 * If any group is unhealthy, it adds a newline, a header, one "- id" line per unhealthy group
	 * and a hint on where awake counts are adjusted. Returns null instead of an empty string so
	 * the caller can fall back.
	 */
	private static String getMcStatusDetails(List<FssGroupStatusData> notHealthyFssGroupDataList, McStatus mcStatus, int statusCode) {
		String errorMessage = "";
		if (mcStatus == McStatus.RUNNING && (statusCode == 1 || statusCode == 2)) {
			if (statusCode == 1)
				errorMessage += "Fully operational but failed over.";
			if (statusCode == 2)
				errorMessage += "Fully operational but failed.";
		}
		if (!notHealthyFssGroupDataList.isEmpty()) {
			String mcDetails = errorMessage + "\n" + "The following FSS Groups don't have the minimum number of forecasting shells that are kept awake:"
					+ "\n";
			for (FssGroupStatusData fssGroup : notHealthyFssGroupDataList) {
				mcDetails += "- " + fssGroup.getFssGroupId() + "\n";
			}
			mcDetails += "The number of forecasting shells that are kept awake can be adjusted on the FSS Groups page in the Workflow and FSSs menu."
					+ "\n";
			errorMessage = mcDetails;
		}
		return errorMessage.isEmpty() ? null : errorMessage;
	}

	/**
	 * Counts the FSSs in fssDescriptors that belong to this group and are available or running,
	 * then compares the count with the group's minimum awake count. Example: minimum 2 and three
	 * members, of which one is running and one available, gives a count of 2, so the group is
	 * healthy. A minimum of 0 makes every group healthy.
	 */
	public static boolean isFssGroupHealthy(FssStatusTable fssStatusTable, FssDescriptors fssDescriptors, FssGroup fssGroup) throws SQLException {
		int minAwakeCount = fssGroup.getMinAwakeCount();
		// A single-element array lets the lambda increment a counter, since captured locals must
		// be effectively final.
		int[] count = new int[]{0};
		fssDescriptors.forEachWhere(fss -> fss.getGroup().getId().equals(fssGroup.getId()) && fssStatusTable.getStatus(fss).isAvailableOrRunning(), fss -> count[0]++);
		return count[0] >= minAwakeCount;
	}

	/**
	 * Maps a one-character task run status to text. Blank and any unlisted character give
	 * "Unknown", and both 'C' and 'A' read as "Complete". Later checks never override earlier
	 * matches because the letters differ.
	 */
	public static String getTaskRunStatusDescription(char status) {
		String taskRunStatusDescription = "Unknown";
		if (status == ' ') {
			taskRunStatusDescription = "Unknown";
		}
		if (status == 'S') {
			taskRunStatusDescription = "Scheduled";
		}
		if (status == 'P') {
			taskRunStatusDescription = "Pending";
		}
		if (status == 'R') {
			taskRunStatusDescription = "Running";
		}
		if (status == 'I') {
			taskRunStatusDescription = "Invalid";
		}
		if (status == 'F') {
			taskRunStatusDescription = "Failed";
		}
		if (status == 'C') {
			taskRunStatusDescription = "Complete";
		}
		if (status == 'A') {
			taskRunStatusDescription = "Complete";
		}
		if (status == 'B') {
			taskRunStatusDescription = "Partly Complete";
		}
		if (status == 'T') {
			taskRunStatusDescription = "Terminated";
		}
		if (status == 'D') {
			taskRunStatusDescription = "Partly Successful";
		}
		return taskRunStatusDescription;
	}

	public static McSynchronizationStatusData getMcSynchronizationStatusData(StatusBean bean, String mcId) {
		LocalSynchTimesStatistics synchTimesStatistics = bean.getLastLocalSynchTimesStatistics(mcId);
		// An expired remote MC status hides the sync code as null, while the summary, the status
		// text and the statistics still come from the last local statistics.
		Integer statusCode = bean.isRemoteMcStatusExpired(mcId) ? null : synchTimesStatistics.getStatusCode();
		String errorMessage = synchTimesStatistics.getSummary();
		String status = synchTimesStatistics.getStatus();
		LocalSynchTimesStatisticsData localSynchTimesStatisticsData = new LocalSynchTimesStatisticsData(synchTimesStatistics, bean.getAiComponent().getDateFormat());
		return new McSynchronizationStatusData(mcId, status, statusCode, errorMessage, localSynchTimesStatisticsData);
	}

	/**
	 * Empty in single-MC setups; otherwise one entry per remote MC id, in the bean's order.
	 */
	public static List<McSynchronizationStatusData> getMcSynchronizationSystemStatusData(StatusBean bean) {
		List<McSynchronizationStatusData> synchronizationStatusData = new ArrayList<>();
		if(bean.isMultiMc()) {
			for (String mcId : bean.getRemoteMcIds()) {
				synchronizationStatusData.add(getMcSynchronizationStatusData(bean, mcId));
			}
		}
		return synchronizationStatusData;
	}

	public static McComponentsStatusData getMcComponentSystemStatusData(StatusBean bean) {
		MCComponentsStatus componentsStatus = bean.getComponentsStatus();
		// True when the status of the bean's own MC id has expired; all three component codes then
		// become null and read as "unknown".
		boolean isRemote = bean.isRemoteMcStatusExpired(bean.getMcId());
		Integer taskRunnerStatusCode = isRemote ? null : componentsStatus.getTaskRunnerStatusCode();
		Integer rollingBarrelStatusCode = isRemote ? null : componentsStatus.getRollingBarrelStatusCode();
		Integer systemAlerterStatusCode = isRemote ? null : componentsStatus.getSystemAlerterStatusCode();
		String taskRunnerStatus = getStatusDescription(taskRunnerStatusCode);
		String componentTaskRunnerStatus = getStatusDescription(rollingBarrelStatusCode);
		String alertingStatus = getStatusDescription(systemAlerterStatusCode);
		RollingBarrelStatisticsData rollingBarrelStatisticsData = new RollingBarrelStatisticsData(componentsStatus.getRollingBarrelStatistics(), bean.getAiComponent().getDateFormat(), componentsStatus.getRollingBarrelHeartbeatTime());
		String heartBeatTime = componentsStatus.getRollingBarrelHeartBeatAge();
		return new McComponentsStatusData(isRemote, taskRunnerStatusCode, taskRunnerStatus, rollingBarrelStatusCode, componentTaskRunnerStatus, heartBeatTime, rollingBarrelStatisticsData, systemAlerterStatusCode, alertingStatus);
	}

	/**
	 * null gives "unknown", 0 gives "OK" and any other code gives "failed".
	 */
	private static String getStatusDescription(Integer componentStatusCode) {
		String componentStatus;
		if (componentStatusCode == null) {
			componentStatus = "unknown";
		} else {
			if (componentStatusCode == 0) {
				componentStatus = "OK";
			} else {
				componentStatus = "failed";
			}
		}
		return componentStatus;
	}

	/**
	 * Returns the running workflows, comma separated, per (FSS id, MC id) pair.
	 */
	public static Map<Box<String,String>,String> getRunningWorkflowForFssAndMc(Map<String, FssSystemStatusData> fssStatuses, final AComponent component, Comparator<TaskRunForm> comparator) throws Exception {
		// Insertion-ordered, so keys follow the comparator order of the task runs returned by
		// getList.
		Map<Box<String,String>,String> runningWorkflowByMcAndFss = new LinkedHashMap<>();
		// A null task id selects the running and pending runs dispatched by this component's MC.
		Collection<TaskRunForm> runningAndPendingTaskRuns = getList(null, fssStatuses, component, comparator);
		for (TaskRunForm taskrun : runningAndPendingTaskRuns) {
			String fss = taskrun.getDispatchFssId();
			String workflow = taskrun.getWorkflowId();
			String mcId = taskrun.getMcId();
			// Only running runs are kept. Several running workflows on the same FSS and MC are
			// joined in sorted order, e.g. "wfA, wfB".
			if ("R".equals(taskrun.getTaskRunStatus())) {
				String tempWorkflow = runningWorkflowByMcAndFss.get(new Box<>(fss,mcId));
				String newWorkflow = tempWorkflow == null ? workflow : tempWorkflow + ", " + workflow;
				runningWorkflowByMcAndFss.put(new Box<>(fss, mcId), newWorkflow);
			}
		}
		return runningWorkflowByMcAndFss;
	}

	/**
	 * With a null taskId, this selects runs of this component's MC whose status is R or P.
	 * Otherwise it selects every run of the given task, whatever its status or MC. Each row
	 * becomes a TaskRunForm via parseRow, and the whole list is sorted with comparator before it
	 * is returned.
	 */
	public static Collection<TaskRunForm> getList(String taskId, Map<String, FssSystemStatusData> fssStatuses, AComponent component, Comparator<TaskRunForm> comparator) throws Exception {
		List<TaskRunForm> list = new ArrayList<>();
		ExtendedDataSource dataSource = component.getDataSource();
		if (taskId == null) { // running and pending FSS tasks for this MC.

			String query = "SELECT taskRunId, t.taskId taskId, taskDispatchFssId, taskDispatchTime, " +
					"workflowId, description, taskRunStatus, taskDispatchMcId, taskRunCompletionTime, scheduledDispatchTime " +
					"FROM TaskRuns tr, Tasks t WHERE tr.taskId = t.taskId AND tr.taskDispatchMcId = ? AND tr.taskRunStatus IN ('R', 'P')";
			dataSource.executeQuery(query, statement -> {
				// Binds the local MC id to the single placeholder.
				statement.setString(1, component.getMcId());
			}, resultSet -> {
				while (resultSet.next()) {
					TaskRunForm taskRun = parseRow(resultSet, fssStatuses);
					// Re-checks the R/P status on the parsed row; only this branch filters rows
					// this way.
					if(isValid(taskRun)) {
						list.add(taskRun);
					}
				}
			});
		} else {
			String query = "SELECT taskRunId, t.taskId taskId, taskDispatchFssId, taskDispatchTime, workflowId, "
					+ "description, taskRunStatus, taskDispatchMcId, taskRunCompletionTime, scheduledDispatchTime FROM TaskRuns tr, Tasks t WHERE tr.taskId = t.taskId "
					+ "AND tr.taskId = ?";
			dataSource.executeQuery(query, statement -> {
				statement.setString(1, taskId);
			}, resultSet -> {
				while (resultSet.next()) {
					TaskRunForm taskRun = parseRow(resultSet, fssStatuses);
					list.add(taskRun);
				}
			});
		}
		list.sort(comparator);
		return list;
	}

	/**
	 * True only for the status strings "P" and "R".
	 */
	private static boolean isValid(TaskRunForm taskRunForm) {
		return taskRunForm.getTaskRunStatus().equals("P") || taskRunForm.getTaskRunStatus().equals("R");
	}

	/**
	 * Reads one joined TaskRuns/Tasks row. Run id, task id, workflow id and scheduled dispatch
	 * time use the required getters; FSS id, MC id, description, status, dispatch time and
	 * completion time use the plain ones.
	 */
	private static TaskRunForm parseRow(ExtendedResultSet resultSet, Map<String, FssSystemStatusData> fssStatuses) throws SQLException {
		String taskRunId = resultSet.getRequiredString("taskRunId");
		String taskId = resultSet.getRequiredString("taskId");
		String taskDispatchFssId = resultSet.getString("taskDispatchFssId");
		long taskDispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
		String workflowId = resultSet.getRequiredString("workflowId");
		String taskDispatchMcId = resultSet.getString("taskDispatchMcId");
		String description = resultSet.getString("description");
		String status = resultSet.getString("taskRunStatus");
		long taskRunCompletionTime = resultSet.getTimeStampAsMillis("taskRunCompletionTime");
		long scheduledDispatchTime = resultSet.getRequiredTimeStampAsMillis("scheduledDispatchTime");
		return new TaskRunForm(taskRunId, taskId, taskDispatchFssId, taskDispatchTime,
				workflowId, taskDispatchMcId, description, status, taskRunCompletionTime, scheduledDispatchTime, fssStatuses);
	}

	/**
	 * Collects MC ids whose synchronization code is exactly 1. The component's own MC (compared
	 * ignoring case) and entries with a null code, as produced for expired remote statuses, are
	 * skipped.
	 */
	public static Set<String> getSynchronizationEnabledMcs(AComponent component, List<McSynchronizationStatusData> mcSynch) {
		Set<String> synchronizationEnabledMcs = new HashSet<>();
		for (McSynchronizationStatusData data : mcSynch) {
			if(!component.getMcId().equalsIgnoreCase(data.getRemoteMcId())){
				if (data.getStatusCode() != null && data.getStatusCode() == 1) {
					synchronizationEnabledMcs.add(data.getRemoteMcId());
				}
			}
		}
		return synchronizationEnabledMcs;
	}
	/**
	 * Returns a list of data about the FSSs shells statuses
	 */
	public static List<FssSystemStatusData> getFssSystemStatusData(AComponent component, StatusBean bean, boolean isSortFssDataByStatus,
																   List<McSynchronizationStatusData> mcSynch) throws Exception {
		// The viewer bean supplies the component and the comparator that orders the task runs.
		TaskRunViewerBean trvb = new TaskRunViewerBean();
		trvb.setAIComponent(component);
		// An empty FSS status map is passed because only the FSS id, MC id, workflow id and status
		// of each run are read here.
		Map<Box<String,String>, String> runningWorkflowByMcAndFss = getRunningWorkflowForFssAndMc(Collections.<String, FssSystemStatusData>emptyMap(), trvb.getMCComponent(), trvb.getComparator());
		List<FssSystemStatusData> acceptedFss = new ArrayList<>();
		List<FssSystemStatusData> rejectedFss = new ArrayList<>();
		Set<String> synchronizationEnabledMcs = getSynchronizationEnabledMcs(trvb.getMCComponent(), mcSynch);
		for (String mcId : bean.getVisibleMcIds()) {
			boolean isRemoteMC = !component.getMcId().equalsIgnoreCase(mcId);
			List<ObsoleteFssStatus> fssStatuses = Arrays.asList(bean.getFssStatuses(mcId));
			for (ObsoleteFssStatus fssStatus : fssStatuses) {
				FssStatus fssStatusId = FssStatus.get(fssStatus.getFssStatusId());
				// When sorting by status is requested, FSSs whose status is down-acknowledged are
				// left out entirely.
				if (!isSortFssDataByStatus || !fssStatusId.isDownAcknowledged()) {
					boolean isRemoteMcStatusExpired = bean.isRemoteMcStatusExpired(mcId);
					String fssStatusText = fssStatus.getFssStatusText();
					Long lastHearbeatTime = fssStatus.getLastHeartbeatTime();
					String taskRunId = fssStatus.getTaskRunId();
					TaskRun taskRun = bean.getTaskRun(taskRunId);
					char status = taskRun != null ? taskRun.getTaskRunStatus() : ' ';
					// An expired or dead MC blanks the run status, so it reads as "Unknown" and no
					// status letter is reported.
					if (isRemoteMcStatusExpired || !bean.isAlive(mcId)) {
						status = ' ';
					}
					String taskRunStatus = getTaskRunStatusDescription(status);
					// Without a task run the text is null rather than "Unknown".
					if (taskRun == null) {
						taskRunStatus = null;
					}
					String taskId = null;
					// The variable named taskId receives the task's workflow id.
					Task task = bean.getTask(taskRun);
					if (task != null) {
						taskId = task.getWorkflowId();
					}
					Long taskStartTime = null;
					String taskStartTimeString = null;
					if (taskRun != null) {
						taskStartTime = taskRun.getTaskDispatchTime();
						taskStartTimeString = component.getDateFormat().format(new Date(taskStartTime));
					}
					String lastHeartbeatString;
					// Same rule as for MC heartbeats: DateUtils.YEAR2000 means no heartbeat and
					// yields nulls.
					if (DateUtils.YEAR2000 == lastHearbeatTime) {
						lastHearbeatTime = null;
						lastHeartbeatString = null;
					} else {
						lastHeartbeatString = component.getDateFormat().format(new Date(lastHearbeatTime));
					}
					// The running workflows, if any, that were found for this FSS on this MC in
					// the TaskRuns query.
					String runningWorkflow = runningWorkflowByMcAndFss.get(new Box<>(fssStatus.getFssId(), mcId));
					// A blank status becomes null; otherwise the single status letter is kept as a
					// string.
					String statusDescription = status == ' ' ? null : String.valueOf(status);
					boolean synchronizationEnabled = synchronizationEnabledMcs.contains(mcId);
					FssSystemStatusData fssSystemStatusData = new FssSystemStatusData(fssStatus.getFssId(),
							fssStatus.getMcId(), fssStatus.getGroupId(), fssStatus.getFssStatusId(), fssStatusText,
							statusDescription, taskRunStatus, taskId, runningWorkflow, taskRunId, taskStartTime,
							taskStartTimeString, lastHearbeatTime,lastHeartbeatString, fssStatus.getHostName(), fssStatus.getHostSlotCount(),
							fssStatus.getMemoryMB(), fssStatus.getIndexAtHost(), fssStatus.getCpu(),
							fssStatus.getFssDirectory(), isRemoteMC, synchronizationEnabled, fssStatus.getFssGroupMaintenanceRunning());
					// Down FSSs go to a second list that is appended after the others. Down shells
					// therefore come last, while each list keeps the MC and status order it was
					// built in.
					if(fssStatusId.isDown()) {
						rejectedFss.add(fssSystemStatusData);
					} else {
						acceptedFss.add(fssSystemStatusData);
					}
				}
			}
		}
		acceptedFss.addAll(rejectedFss);		
		return acceptedFss;
	}

	/**
	 * Reads the local MC id and the database int id, then the MC config stored for them. A
	 * McConfigUnavailableException or any other exception yields McConfig.getMcNone for the same
	 * ids; only the second case is logged.
	 */
	public static McConfig getMcConfig(ExtendedDataSource dataSource) throws Exception {
		McConfigFilesTable mcConfigFilesTable = new McConfigFilesTable(dataSource);
		String mcId = new LocalMcIdTable(dataSource).getMcId();
		int databaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);
		try {
			return mcConfigFilesTable.getMcConfig(mcId, databaseIntId);
		} catch (McConfigUnavailableException e) {
			return McConfig.getMcNone(mcId, databaseIntId);
		} catch (Exception e) {
			log.error("Failed to get MC Configuration from database %s", e);
			return McConfig.getMcNone(mcId, databaseIntId);
		}
	}
	
	/**
	 * True for the five hibernation-related states: hibernated, going to hibernation, waking up
	 * from hibernation, and the pending forms of the last two.
	 */
	public static boolean isHibernateOkStatus(FssStatus fssStatus)
	{
		return (fssStatus == FssStatus.HIBERNATED || fssStatus == FssStatus.GOING_TO_HIBERNATION || fssStatus == FssStatus.PENDING_GOING_TO_HIBERNATION || fssStatus == FssStatus.WAKING_UP_FROM_HIBERNATION
				|| fssStatus == FssStatus.PENDING_WAKING_UP_FROM_HIBERNATION);
	}
}
