/*
 * Converts a parsed MC configuration into database row merges for several config tables, then
 * either summarises or applies them. Each private merge method loads the current rows of one table
 * and turns the matching config elements into row objects. It hands both to a RowMergeAction
 * builder, together with id and content comparisons and remove, update and add handlers. Elements
 * whose mcId names another MC are skipped. createMcConfigMergeActions gathers these actions in a
 * fixed order. validate() only reports them, while run() executes removals in reverse order and
 * then updates and insertions in forward order.
 */
package nl.ixvodex.fews.common.mc.config;

import java.sql.SQLException;
import java.util.Date;

import nl.ixvodex.fews.castor.CardinalTimeStepComplexType;
import nl.ixvodex.fews.castor.EnhanceComplexType;
import nl.ixvodex.fews.castor.EventActionComplexType;
import nl.ixvodex.fews.castor.EventActionMappingComplexType;
import nl.ixvodex.fews.castor.EventActionMappingsComplexType;
import nl.ixvodex.fews.castor.FssGroupComplexType;
import nl.ixvodex.fews.castor.FssGroupsComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.castor.TaskComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingComplexType;
import nl.ixvodex.fews.castor.WorkflowMappingsComplexType;
import nl.ixvodex.fews.castor.types.FailoverType;
import nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType;
import nl.ixvodex.fews.castor.types.TaskStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.ActionConfigType;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionConfigurationBuilder;
import nl.ixvodex.fews.common.mc.ActionMapping;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.WorkflowTargetFsss;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ActionConfigurationsTable;
import nl.ixvodex.fews.common.tables.EventActionMappingsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.McFailoverPrioritiesTable;
import nl.ixvodex.fews.common.tables.McSynchStatus;
import nl.ixvodex.fews.common.tables.McSynchStatusTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class McConfigUploader {
	private static final Logger log = LogManager.getLogger();

	private final String mcId;
	private final McDescriptor mc;
	private final McConfigBuilder mcConfigBuilder;
	private final ExtendedDataSource dataSource;
	private final MCComplexType originalMcComplexType;
	private final MCComplexType mcComplexType;
	private final String creationUserId;
	private final String commentText;
	/**
	 * Passed unchanged into the McConfig row built by mergeMcConfigFiles; the short constructor
	 * sets it to Long.MIN_VALUE.
	 */
	private final long lastModificationTime;

	private final McConfigFilesTable mcConfigFilesTable;
	private final FssGroupsTable fssGroupsTable;
	private final WorkflowTargetFsssTable workflowTargetFsssTable;
	private final TasksTable tasksTable;
	private final EventActionMappingsTable eventActionMappingsTable;
	private final ActionConfigurationsTable actionConfigurationsTable;
	private final McSynchStatusTable mcSynchStatusTable;
	private final McFailoverPrioritiesTable failoverPrioritiesTable;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private final ConfigFile configFile;

	/**
	 * Starts as an empty set, so getMcConfigMergeSummary and the error messages in run work before
	 * any actions are built; validate and run replace it.
	 */
	private RowMergeActions rowMergeActions;

	/**
	 * When true, isNullOrAllowedMcId accepts config elements for any mcId, so elements of other
	 * MCs are also merged.
	 */
	private boolean allowUploadAllMcIds = false;

	public McConfigUploader(McDescriptor mc, ExtendedDataSource dataSource, McConfig mcConfig, String creationUserId, String filename) {
		// Delegates with an empty comment and Long.MIN_VALUE as the last modification time.
		this (mc, dataSource, mcConfig.newBuilder(), creationUserId, filename, "", Long.MIN_VALUE);
	}

	public McConfigUploader(McDescriptor mc, ExtendedDataSource dataSource, McConfigBuilder mcConfigBuilder, String creationUserId, String filename, String commentText, long lastModificationTime) {
		this.mc = mc;
		mcId = mc.getId();
		this.dataSource = dataSource;
		this.mcConfigBuilder = mcConfigBuilder;
		originalMcComplexType = mcConfigBuilder.getOriginalMcComplexType();
		mcComplexType = mcConfigBuilder.getMcComplexType();
		// Resolves castor time spans in the merge methods and labels the RowMergeActions built by
		// createMcConfigMergeActions.
		configFile = ConfigFile.forFilename(filename);
		this.creationUserId = creationUserId;
		this.commentText = commentText;
		this.lastModificationTime = lastModificationTime;

		mcConfigFilesTable = new McConfigFilesTable(dataSource);
		fssGroupsTable = new FssGroupsTable(dataSource);
		workflowTargetFsssTable = new WorkflowTargetFsssTable(dataSource);
		tasksTable = new TasksTable(dataSource);
		eventActionMappingsTable = new EventActionMappingsTable(dataSource);
		actionConfigurationsTable = new ActionConfigurationsTable(dataSource);
		mcSynchStatusTable = new McSynchStatusTable(dataSource);
		failoverPrioritiesTable = new McFailoverPrioritiesTable(dataSource);
		liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(dataSource);
		// The actions carry the creation user and the raw filename until validate or run replaces
		// them.
		rowMergeActions = new RowMergeActions(creationUserId, filename, RowMergeAction.clasz.emptyArray());
	}

	/**
	 * Accepts an element when the test flag is set, when either id is null, or when the ids are
	 * equal; with this.mcId "A", an element for "B" is skipped, while an element with no mcId is
	 * kept.
	 */
	private boolean isNullOrAllowedMcId(String mcId) {
		return allowUploadAllMcIds || this.mcId == null || mcId == null || this.mcId.equals(mcId);
	}

	public void setAllowUploadAllMcIdsForUnitTest(boolean allowUploadAllMcIds) {
		this.allowUploadAllMcIds = allowUploadAllMcIds;
	}

	/**
	 * Copies the FssGroups collection for this MC into an array, the form the RowMergeAction
	 * builder takes for existing rows.
	 */
	private FssGroup[] getExistingFssGroups() throws Exception {
		FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
		ArrayBuilder<FssGroup> existingFssGroups = FssGroup.clasz.newArrayBuilder();
		fssGroups.forEach(existingFssGroups::add);
		return existingFssGroups.build();
	}

	private RowMergeAction mergeFssGroups() throws Exception {
		FssGroup[] existingFssGroups = getExistingFssGroups();

		// Lambdas compare an existing row with a new item by id and by content; the three table
		// method references are the remove, update and add handlers.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(FssGroup.class, "FssGroups", existingFssGroups,
				 (existing, newitem) -> existing.idEquals(newitem), (existing, newitem) -> existing.contentEquals(newitem),
				fssGroupsTable::deleteAll, fssGroupsTable::updateAll, fssGroupsTable::addAll);

		FssGroupsComplexType fssGroupsComplexType = mcComplexType.getFssGroups();
		// With no fssGroups element or no groups in it, the action holds only the existing rows
		// and no new items.
		if (fssGroupsComplexType == null || fssGroupsComplexType.getFssGroup() == null) {
			return builder.build();
		}

		FssGroupComplexType[] fssGroupsCastor = fssGroupsComplexType.getFssGroup();
		for (int i = 0; i < fssGroupsCastor.length; ++i) {
			FssGroupComplexType fg = fssGroupsCastor[i];
			// Groups that belong to another MC are left out of the new items.
			if (!isNullOrAllowedMcId(fg.getMcId())) continue;
			// Bit flags; bit 1 records allowUnmapped, so a group with the flag set gets status 1
			// and others 0.
			int status = 0;
			if (fg.getAllowUnmapped()) {
				// allow unmapped flag
				status |= 1;
			}

			// A maxAwakeCount of 0 is stored as Integer.MAX_VALUE, and absent sleep or release
			// time spans are stored as Long.MIN_VALUE.
			builder.add(new FssGroup(
					mc,
					Long.MIN_VALUE,
					fg.getId(),
					fg.getName(),
					fg.getDescription(),
					fg.getMinAwakeCount(),
					fg.getMaxAwakeCount() == 0 ? Integer.MAX_VALUE : fg.getMaxAwakeCount(),
					fg.getGotoSleepMillis() == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(fg.getGotoSleepMillis(), configFile),
					fg.getReleaseSlotsMillis() == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(fg.getReleaseSlotsMillis(), configFile),
					status,
					fg.getPriority(),
					0L,
					false
			));
		}

		return builder.build();
	}

	private RowMergeAction mergeWorkflowMappings() throws Exception {
		// Existing rows are read for this uploader's mcId only.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(WorkflowTargetFsss.class, "WorkflowMappings", workflowTargetFsssTable.getAll(mcId),
				WorkflowTargetFsss::idEquals, WorkflowTargetFsss::contentEquals,
				workflowTargetFsssTable::deleteAll, workflowTargetFsssTable::updateAll, workflowTargetFsssTable::addAll);

		WorkflowMappingsComplexType workflowMappings = mcComplexType.getWorkflowMappings();
		if (workflowMappings == null || workflowMappings.getWorkflowMapping() == null) {
			return builder.build();
		}
		for (WorkflowMappingComplexType workflowMapping : workflowMappings.getWorkflowMapping()) {
			if (!isNullOrAllowedMcId(workflowMapping.getMcId())) continue;

			// A mapping without its own mcId is assigned to this MC; when allowFailover is absent
			// it defaults to true.
			builder.add(new WorkflowTargetFsss(
				workflowMapping.getMcId() == null ? mcId : workflowMapping.getMcId(),
				Long.MIN_VALUE,
				workflowMapping.getWorkflowId(),
				workflowMapping.getFssGroupId(),
				workflowMapping.hasAllowFailover() ? workflowMapping.getAllowFailover() : true));
		}

		return builder.build();
	}

	/**
	 * Returns defaultTime for a null date, and otherwise clamps it into
	 * Period.MAX_DATABASE_PERIOD. A date before that period's start becomes the start time, and
	 * one after its end becomes the end time. The default itself is returned without clamping.
	 */
	private long getSchedulingPeriodTime(Date castorTime, long defaultTime) {
		long time = castorTime == null ? Long.MIN_VALUE : castorTime.getTime();

		if (time == Long.MIN_VALUE) {
			time = defaultTime;
		} else if (time != Long.MIN_VALUE && !Period.MAX_DATABASE_PERIOD.contains(time)) {
			// Restrict the time to be within the period supported by the database
			time = Math.min(Math.max(time, Period.MAX_DATABASE_PERIOD.getStartTime()), Period.MAX_DATABASE_PERIOD.getEndTime());
		}

		return time;
	}

	/**
	 * Without a scheduledTask or a schedulingPeriod the task may run at any time. Otherwise a
	 * missing start becomes the database server's current time and a missing end becomes
	 * Long.MAX_VALUE.
	 */
	private Period getSchedulingPeriod(TaskGroup taskGroup) throws SQLException {
		ScheduledTaskComplexType scheduledTask = taskGroup.getTaskProperties().getTaskSelection().getScheduledTask();
		if (scheduledTask == null) return Period.ANY_TIME;

		PeriodComplexType schedulingPeriod = scheduledTask.getSchedulingPeriod();
		if (schedulingPeriod == null) return Period.ANY_TIME;

		return new Period(
				getSchedulingPeriodTime(schedulingPeriod.getStartDate(), dataSource.getCurrentServerTime()),
				getSchedulingPeriodTime(schedulingPeriod.getEndDate(), Long.MAX_VALUE));
	}

	private RowMergeAction mergeTasks() throws Exception {
		Task[] existingTasksIncludingWhatIfs = tasksTable.getTasks(mcId);

		// Ignore all tasks with a whatIfId
		Task[] existingTasks = Task.clasz.newArrayFromWhere(existingTasksIncludingWhatIfs, task -> task.getWhatIfId() == null);

		// Existing tasks with a whatIfId are left out of the comparison, so the merge neither
		// updates nor terminates them. Removed tasks are marked as terminated instead of deleted.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(Task.class, "Tasks", existingTasks,
				Task::idEquals, Task::contentEquals,
				tasksTable::markAsTerminated, tasksTable::updateAll, tasksTable::addAll);

		if (mcComplexType.getTasks() == null || mcComplexType.getTasks().getTask() == null) {
			return builder.build();
		}

		for (TaskComplexType taskCastor : mcComplexType.getTasks().getTask()) {
			// Draws a new task id from the sequence for every config task, before the mcId check
			// below.
			String id = Sequences.getNewTaskId(mcId, dataSource);
			String taskMcId = taskCastor.getMcId() == null ? mcId : taskCastor.getMcId();
			if (!isNullOrAllowedMcId(taskCastor.getMcId())) continue;

			TaskGroup taskGroupCastor = taskCastor.getTaskGroup();
			TaskPropertiesComplexType taskPropertiesCastor = taskGroupCastor.getTaskProperties();

			// Only tasks without a what-if scenario id become rows.
			if (taskPropertiesCastor.getWhatIfScenarioId() == null) {
				// Status P is kept; every other configured status becomes S.
				char status = taskGroupCastor.getTaskStatus() == TaskStatusEnumStringType.P ? 'P' : 'S';
				String taskTag = taskGroupCastor.getTaskTag();
				int forecastPriority = taskPropertiesCastor.getForecastPriority().getType();
				Period schedulingPeriod = getSchedulingPeriod(taskGroupCastor);

				long statusTime = System.currentTimeMillis();
				// RUN_DUTY when runOnFailOver is false; otherwise SUSPEND_DUTY_IN_FAILOVER if
				// suspendDutyInFailOver is set, else RUN_DUTY_AND_FAILOVER.
				FailoverPolicy failoverPolicy = taskGroupCastor.getRunOnFailOver()
						? taskGroupCastor.getSuspendDutyInFailOver()
						? FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER
						: FailoverPolicy.RUN_DUTY_AND_FAILOVER
						: FailoverPolicy.RUN_DUTY;

				TaskRunOptionEnumStringType runOption = taskGroupCastor.getRunOption();
				// ALLMOSTRECENTONLY sets both flags, ALLONEATATIME sets only runAllOneAtATime, and
				// any other option sets neither.
				boolean runAllMostRecentOnly = runOption == TaskRunOptionEnumStringType.ALLMOSTRECENTONLY;
				boolean runAllOneAtATime = runOption == TaskRunOptionEnumStringType.ALLONEATATIME || runOption == TaskRunOptionEnumStringType.ALLMOSTRECENTONLY;

				// Every uploaded task gets the same fixed end of execution.
				long executeUntilTime = DateUtils.YEAR2100;
				long repeatTimeMillis = Task.getTaskRepeatTimeMillis(taskPropertiesCastor);
				String repeatTimeXmlYyyymmdd = Task.getEncodedTaskRepeatTime(taskPropertiesCastor);

				Task task = new Task(
						id,
						taskMcId,
						status,
						taskTag,
						forecastPriority,
						schedulingPeriod.getStartTime(),
						schedulingPeriod.getEndTime(),
						statusTime,
						failoverPolicy,
						runAllMostRecentOnly,
						runAllOneAtATime,
						taskPropertiesCastor.getWorkflowId(),
						taskCastor.getDescription(),
						taskPropertiesCastor.getWhatIfScenarioId(),
						repeatTimeMillis,
						repeatTimeXmlYyyymmdd,
						executeUntilTime,
						taskPropertiesCastor,
						null,
						dataSource);
				builder.add(task);
			}
		}

		// Reports how many existing what-if tasks were left out; with 10 existing tasks of which 3
		// have a whatIfId, the text says 3.
		int missingTasks = existingTasksIncludingWhatIfs.length - existingTasks.length;
		if (missingTasks != 0) builder.setCustomText(String.format("Ignoring %d tasks with a whatIf. In 2021.02 and later, these are no longer part of the mc config upload or download.", missingTasks));

		return builder.build();
	}

	private RowMergeAction mergeActionConfigurations() throws Exception {
		// Existing rows come from the active action configurations instead of a per-MC query.
		RowMergeAction.Builder builder = new RowMergeAction.Builder<>(
			ActionConfiguration.class, "ActionConfigurations", actionConfigurationsTable.getActive(true),
			ActionConfiguration::idEquals, ActionConfiguration::contentEquals,
			actionConfigurationsTable::deleteAll, actionConfigurationsTable::updateAll, actionConfigurationsTable::addAll);

		if (mcComplexType.getEventActions() == null || mcComplexType.getEventActions().getEventAction() == null) {
			return builder.build();
		}

		// Shadows the mcId field: here the id comes from the config itself. It serves as the
		// default for event actions without an mcId and as the key for the version number.
		String mcId = mcComplexType.getMcId();

		if (mcComplexType.getEventActions() == null) {
			return builder.build();
		}

		// Each accepted event action gets a fresh entry id and the current time as its creation
		// time.
		for (EventActionComplexType eventAction : mcComplexType.getEventActions().getEventAction()) {
			if (!isNullOrAllowedMcId(eventAction.getMcId())) continue;
			ActionConfigurationBuilder ac = new ActionConfigurationBuilder();
			ac.setEntryId(Sequences.getNewEntryId(dataSource));
			ac.setMcId(eventAction.getMcId() == null ? mcId : eventAction.getMcId());
			ac.setName(eventAction.getId());
			ac.setDescription(eventAction.getDescription());
			ac.setActionId(eventAction.getId());
			ac.setSynchLevel(11);
			ac.setCreationTime(System.currentTimeMillis());
			ac.setTagName(eventAction.getTagName());

			// A one-off action without a cardinal time step keeps no step. With a reference time,
			// read in GMT, the step is anchored on that time; without one, only the interval is
			// used.
			if (eventAction.getOneoff() != null) {
				ac.setActionType(ActionConfigType.ONE_OFF);
				CardinalTimeStepComplexType cs = eventAction.getOneoff().getCardinalTimeStep();
				if (cs != null) {
					long timeStepMillis = CastorUtils.createTimeSpanFromCastor(cs.getIntervalTimeSpan(), configFile);
					if (cs.getReferenceTime() != null) {
						long referenceTime = CastorUtils.getDateTime(cs.getReferenceTime(), TimeZoneUtils.GMT);
						ac.setCardinalTimeStep(SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis, referenceTime));
						ac.setReferenceTime(referenceTime);
					} else {
						ac.setCardinalTimeStep(SimpleEquidistantTimeStep.getInstance(timeStepMillis));
					}
				}
			} else {
				// The first present element among repeatInterval, suspend and resume sets the
				// enhance type; if none is present, no action type is set.
				EnhanceComplexType enh = eventAction.getEnhance();
				if (enh.getRepeatInterval() != null) {
					ac.setActionType(ActionConfigType.ENHANCE_REPEAT_INTERVAL);
					ac.setEnhanceRepeatIntervalMillis(CastorUtils.createTimeSpanFromCastor(enh.getRepeatInterval().getTimeSpan(), configFile));
				} else if (enh.getSuspend() != null) {
					ac.setActionType(ActionConfigType.ENHANCE_SUSPEND);
				} else if (enh.getResume() != null) {
					ac.setActionType(ActionConfigType.ENHANCE_RESUME);
				}
			}

			// A new config file version is requested for each action, one call per event action.
			ac.setVersion(actionConfigurationsTable.getNewConfigFileVersion(mcId));

			builder.add(ac.build());
		}

		return builder.build();
	}

	private RowMergeAction mergeEventActionMappings() throws Exception {
		// Removals for this table go through deleteByActionId instead of a bulk delete.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(ActionMapping.class, "ActionMappings", eventActionMappingsTable.getActionMappings(mcId),
				ActionMapping::idEquals, ActionMapping::contentEquals,
				eventActionMappingsTable::deleteByActionId, eventActionMappingsTable::updateAll, eventActionMappingsTable::addAll);

		EventActionMappingsComplexType eventActionMappings = mcComplexType.getEventActionMappings();
		if (eventActionMappings == null || eventActionMappings.getEventActionMapping() == null) {
			return builder.build();
		}

		for (EventActionMappingComplexType eventActionMapping: eventActionMappings.getEventActionMapping()) {
			if (!isNullOrAllowedMcId(eventActionMapping.getMcId())) continue;
			String actionId = eventActionMapping.getActionId();
			String eventCode = eventActionMapping.getEventCode();

			// The first argument is null, and the mcId is copied from the element as is, so it may
			// be null.
			builder.add(new ActionMapping(null, eventActionMapping.getMcId(), actionId, eventCode));
		}

		return builder.build();
	}

	private RowMergeAction mergeManualFailover() throws Exception {
		// A one-element array that holds whatever the table returns for this MC, which the keep
		// branch below checks for null.
		LiveMcAvailability[] existingMcAvailabilities = {liveMcAvailabilitiesTable.getMcAvailability(mcComplexType.getMcId())};
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(LiveMcAvailability.class, "LiveMcAvailability", existingMcAvailabilities,
				(existingRow, newRow) -> existingRow.idEquals(newRow), (existingRow, newRow) -> existingRow.contentEquals(newRow),
				liveMcAvailabilitiesTable::deleteAll,
				liveMcAvailabilitiesTable::updateAll,
				liveMcAvailabilitiesTable::addAll);

		SynchComplexType synch = mcComplexType.getSynch();
		FailoverType failoverType = synch == null ? null : synch.getFailoverType();
		// The stored availability is kept when no failover type is configured, when it is VALUE_2,
		// or when the MC is currently in FAILOVER. Otherwise a new row replaces it.
		if (failoverType == null || failoverType == FailoverType.VALUE_2 || existingMcAvailabilities[0] != null && existingMcAvailabilities[0].getStatus() == FailoverStatus.FAILOVER) {
			// keep the existing availability
			if (existingMcAvailabilities[0] != null) {
				// Adding the existing row back as a new item lets it match itself.
				builder.add(existingMcAvailabilities[0]);
			}
		} else {
			// VALUE_1 requests MANUAL_FAILOVER; any other type that reaches here requests
			// NO_FAILOVER.
			builder.add(new LiveMcAvailability(mcComplexType.getMcId(), failoverType == FailoverType.VALUE_1 ? FailoverStatus.MANUAL_FAILOVER : FailoverStatus.NO_FAILOVER));
		}

		return builder.build();
	}

	private RowMergeAction mergeMcSynchStatus() throws Exception {
		// Existing rows come from the whole table, not only from this MC.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(McSynchStatus.class, "McSynchStatus", mcSynchStatusTable.getAll(),
				McSynchStatus::idEquals, McSynchStatus::contentEquals,
				mcSynchStatusTable::deleteAll, mcSynchStatusTable::updateAll, mcSynchStatusTable::addAll);

		SynchComplexType synch = mcComplexType.getSynch();
		if (synch == null || synch.getRemoteMCs() == null || synch.getRemoteMCs().getRemoteMC() == null) {
			return builder.build();
		}

		for (RemoteMCComplexType remoteMc : synch.getRemoteMCs().getRemoteMC()) {
			// Only remote MCs with an explicit synchEnabled value produce a row, keyed by this
			// MC's id and the remote id.
			if (remoteMc.hasSynchEnabled()) {
				builder.add(new McSynchStatus(mcComplexType.getMcId(), remoteMc.getId(), remoteMc.getSynchEnabled()));
			}
		}
		return builder.build();
	}

	private RowMergeAction mergeFailoverPriorities() throws Exception {
		// Existing rows are the visible priorities, and every new priority is created visible.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(FailoverPriority.class, "McFailoverPriorities", failoverPrioritiesTable.getVisible(),
				FailoverPriority::idEquals, FailoverPriority::contentEquals,
				failoverPrioritiesTable::deleteAll, failoverPrioritiesTable::updateAll, failoverPrioritiesTable::addAll);

		SynchComplexType synch = mcComplexType.getSynch();
		if (synch == null) {
			return builder.build();
		}

		if (synch.getRemoteMCs() != null) {
			// Each remote MC with an explicit priority adds a row keyed by its own id.
			for (RemoteMCComplexType remoteMc : synch.getRemoteMCs().getRemoteMC()) {
				if (remoteMc.hasFailoverPriority()) {
					builder.add(new FailoverPriority(remoteMc.getId(), remoteMc.getFailoverPriority(), true));
				}
			}
		}
		// This MC's own priority comes from the synch element itself, not from a remote MC entry.
		if (synch.hasFailoverPriority()) {
			builder.add(new FailoverPriority(mcComplexType.getMcId(), synch.getFailoverPriority(), true));
		}

		return builder.build();
	}

	private RowMergeAction mergeMcConfigFiles() throws Exception {
		// Existing versions are selected by mcId and by this database's integer id.
		McConfig[] existingVersions = mcConfigFilesTable.getAll(mcId, FewsSqlUtils.getDatabaseIntId(dataSource));
		// One new McConfig row is always added, built from the original and the edited config
		// together with the user, comment and modification time.
		RowMergeAction.Builder builder =
			new RowMergeAction.Builder<>(McConfig.class, "McConfigFiles", existingVersions,
				McConfig::idEquals, McConfig::contentEquals,
				mcConfigFilesTable::deleteAll, mcConfigFilesTable::updateAll, mcConfigFilesTable::addAll);

		// Insert this one as an "insertion"
		builder.add(new McConfig(originalMcComplexType, mcComplexType, creationUserId, commentText, lastModificationTime));
		return builder.build();
	}

	/**
	 * The order of this list matters. run() removes rows in reverse order, so McConfigFiles rows
	 * go first and FssGroups last, and it inserts rows in this order. Reordering the list changes
	 * both sequences.
	 */
	public RowMergeActions createMcConfigMergeActions() throws Exception {
		ArrayBuilder<RowMergeAction> rowMergeActionArrayBuilder = RowMergeAction.clasz.newArrayBuilder();

		rowMergeActionArrayBuilder.add(mergeFssGroups());
		rowMergeActionArrayBuilder.add(mergeWorkflowMappings());
		rowMergeActionArrayBuilder.add(mergeTasks());
		rowMergeActionArrayBuilder.add(mergeActionConfigurations());
		rowMergeActionArrayBuilder.add(mergeEventActionMappings());
		rowMergeActionArrayBuilder.add(mergeManualFailover());
		rowMergeActionArrayBuilder.add(mergeMcSynchStatus());
		rowMergeActionArrayBuilder.add(mergeFailoverPriorities());
		rowMergeActionArrayBuilder.add(mergeMcConfigFiles());

		return new RowMergeActions(creationUserId, configFile.toString(), rowMergeActionArrayBuilder.build());
	}

	/**
	 * Runs both config checks, then builds and stores the merge actions without executing them. It
	 * returns an empty string when nothing would change, and the merge summary otherwise.
	 */
	public String validate() throws Exception {
		McConfigUtils.validateDataSource(mcComplexType, dataSource, mcId, configFile);
		McConfigUtils.validateAzureConfig(mcComplexType, configFile);

		rowMergeActions = createMcConfigMergeActions();
		// The stored actions stay available through getMcConfigMergeSummary after this call.
		return rowMergeActions.isEmpty() ? "" : rowMergeActions.getMcConfigMergeSummary();
	}

	/**
	 * Rebuilds the actions from the current database state instead of reusing those from validate.
	 * When the set is empty it logs and returns without touching the tables.
	 */
	public void run() throws Exception {
		try {
			McConfigUtils.validateDataSource(mcComplexType, dataSource, mcId, configFile);
			rowMergeActions = createMcConfigMergeActions();

			if (rowMergeActions.isEmpty()) {
				log.info("SYSLOG.McConfigUpload: %s", rowMergeActions.getMcConfigMergeSummary());
				return;
			}

			// Table statistics before the change are gathered only when debug logging is on, since
			// they serve only the debug diff below.
			McConfigTableStatistics statisticsBefore = log.isDebugEnabled() ? McConfigTableStatistics.createMcConfigTableStatistics(dataSource, mcId) : null;

			// Removals run in reverse order, before all updates and insertions
			rowMergeActions.forEachReverse(RowMergeAction::executeRemovals);
			// Runs only after every action has finished its removals.
			rowMergeActions.forEach(RowMergeAction::executeUpdatesAndInsertions);

			// Taken after the writes whether or not debug is on, but used only when the before
			// statistics exist.
			McConfigTableStatistics statisticsAfter = McConfigTableStatistics.createMcConfigTableStatistics(dataSource, mcId);
			log.info("SYSLOG.McConfigUpload: %s successful", rowMergeActions.getMcConfigMergeSummary());
			if (statisticsBefore != null) {
				log.debug(statisticsAfter.getMcConfigTablesDiffSummary(statisticsBefore));
			}
		} catch (ConfigException e) {
			// A ConfigException is rethrown as a ConfigException so callers can still tell
			// configuration errors apart. If building the actions failed, the summary still comes
			// from the previous actions.
			throw new ConfigException(String.format("Config.Error: %s failed", rowMergeActions.getMcConfigMergeSummary()), e);
		} catch (Exception e) {
			// Any other failure is wrapped in a plain Exception with the upload summary as its
			// message.
			throw new Exception(String.format("SYSLOG.McConfigUploadFailed: %s failed", rowMergeActions.getMcConfigMergeSummary()), e);
		}
	}

	/**
	 * Reflects the last actions built by validate or run, or the initial empty set.
	 */
	public String getMcConfigMergeSummary() {
		return rowMergeActions.getMcConfigMergeSummary();
	}

	/**
	 * Builds a new McConfig from the builder on each call.
	 */
	public McConfig getMcConfig() throws Exception {
		return mcConfigBuilder.build();
	}
}
