/*
 * Amalgamates the time series of earlier import runs, closed service sessions and, optionally,
 * orphaned system activities, then marks their task runs as amalgamated and registers their
 * database rows as deleted. The public run stores the data store and task run in fields, refuses
 * to start beside another running copy of the same workflow, builds the deleted-rows processor and
 * builder, checks for deleted system activities and reads the configuration. It then gathers the
 * activities to amalgamate into a newest-first map keyed by a millisecond time and passes them to
 * the private run. The private run merges them through a TimeSeriesView, repeating passes until
 * the view reports that all were amalgamated, and on success converts obsolete samples, deletes
 * their row trees and moves expiry times forward. Every private helper reads the fields, so the
 * public run must set them before any helper is called.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.ImportAmalgamateComplexType;
import nl.ixvodex.fews.castor.ImportAmalgamateComplexTypeSequence;
import nl.ixvodex.fews.castor.WorkflowIdGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportAmalgamate implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set at the start of the public run and read by every helper; stays null until run has been
	 * called.
	 */
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * Created once per run with a processor name built from the database id and the workflow id,
	 * and used to carry out the deletions collected by deletedRowsBuilder.
	 */
	private DeletedRowsProcessor deletedRowsProcessor = null;
	/**
	 * Collects the global row ids to delete across tables; filled from the amalgamated
	 * TimeSeriesBlobs and from the task run row trees, then built into one batch per pass.
	 */
	private DeletedRowsBuilder deletedRowsBuilder = null;

	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor,
					final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final ConfigFile file) throws Exception {
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;

		// Runs before any processor is built or any data is read, so a second concurrent run fails
		// without touching the data store.
		ensureSingleRun();

		// For database int id 3 and workflow id "Import_Amalgamate" this gives
		// "ImportAmalgamate3_Import_Amalgamate", so each workflow on each database gets its own
		// processor name.
		String processorName = "ImportAmalgamate" + Sequences.getDatabaseIntId(dataStore.getDataSource()) + "_" +
				taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		deletedRowsProcessor = new DeletedRowsProcessor(dataStore.getDataSource(), processorName,
				new RowIdSet(), Long.MAX_VALUE);

		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
		deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, processorName);
		this.dataStore.flush();

		// detect deleted system activities; an error logged by this check does not mark this run as failed
		boolean isErrorLogged = taskRunDescriptor.getRunTime().isErrorLogged();
		// The flag is read before the check and cleared afterwards only when it was not already
		// set, so an error logged earlier in this run still counts while one logged only by
		// detectDeleted is dropped.
		boolean systemActivitiesCheckCompleted = dataStore.getRuns().detectDeleted(false, false);
		if(!isErrorLogged){
			taskRunDescriptor.getRunTime().clearErrorLogged();
		}
		//Repair (index) files, but we will continue and process amalgamate anyway, even if the repair was not complete
		if(!systemActivitiesCheckCompleted){
			log.info("Repair datastore index files");
			dataStore.getRuns().refresh(true);
		}

		// get amalgamate config
		if (file == null) {
			throw new Exception("No configuration found for " + moduleInstanceDescriptor);
		}
		// Unmarshalling happens after the null check, so a module instance without a config file
		// fails with a message naming it.
		ImportAmalgamateComplexType config = file.unmarshal(ImportAmalgamateComplexType.class, taskRunDescriptor);

		// create sorted map with all import activities sorted by import time (new to old)
		TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptors = new TreeMap<>(Collections.<Long>reverseOrder());
		ImportAmalgamateComplexTypeSequence sequence = config.getImportAmalgamateComplexTypeSequence();
		if(sequence != null){
			findImportSystemActivityDescriptors(sequence, systemActivityDescriptors);
		}
		// find inactive PI sessions as far back as the last successful run of the amalgamate workflow
		if(config.getAmalgamateClosedServiceSessions()) findInactiveServiceSessions(systemActivityDescriptors);
		if(config.getAmalgamateOrphans()) findOrphans(systemActivityDescriptors);

		// Hands over the filled map; when every finder added nothing, the private run does no
		// work.
		run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, config, systemActivityDescriptors);

	}

	// make sure that this workflow is not already running on the same MC; a scheduled 'FS' workflow that is not set up
	// with 'Wait when already running' and 'Cancel pending on dispatch' is updated to have both enabled
	private void ensureSingleRun() throws Exception {
		TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
		// Matches another task run object that is RUNNING on the same master controller with the
		// same workflow id; the current task run is excluded by identity.
		if (dataStore.getRuns().getTaskRunDescriptors().getFirst(
				candidate -> {
					TaskRunDescriptor taskRun = (TaskRunDescriptor)candidate;
					return taskRun != taskRunDescriptor
							&& taskRun.getStatus() == TaskRunStatus.RUNNING
							&& TextUtils.equals(taskRun.getMasterControllerId(), taskRunDescriptor.getMasterControllerId())
							&& TextUtils.equals(taskRun.getTaskDescriptor().getWorkflowId(), taskDescriptor.getWorkflowId());
				}) != null) {
			throw new Exception(String.format("Workflow %s is already running", taskDescriptor.getWorkflowId()));
		}

		// Only file-based (FS) activities started by a scheduled task are corrected; other runs
		// are left as they are once the concurrency check above has passed.
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS) return;

		if (!(taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask)) return;

		if (taskDescriptor.isWaitWhenAlreadyRunning() && taskDescriptor.isCancelPendingOnDispatch()) return;

		// We found a filebased (not tickable attribute based) scheduled workflow that is not set up for single runs
		// We update the task correctly to make sure that at most one instance can run at any time.
		taskDescriptor.setWaitWhenAlreadyRunning(true);
		taskDescriptor.setCancelPendingOnDispatch(true);
		// The changed flags are written back through the task descriptors table so later
		// dispatches of this workflow honour them.
		dataStore.getRuns().getTaskDescriptors().update(taskDescriptor);
		log.warn("{} was not correctly scheduled in the admin interface. 'Wait when already running' and 'Cancel pending on dispatch' now both updated to enabled",
			taskDescriptor.getWorkflowId());
	}

	private void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor,
					 final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble defaultEnsemble, final ImportAmalgamateComplexType config,
					 final TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptors)
							throws Exception
	{
		// The LinkedHashSet keeps the newest-first order of the map and drops an activity that was
		// found by more than one finder, keeping its first, newest position.
		LinkedHashSet<SystemActivityDescriptor> activitiesToAmalgamate = new LinkedHashSet<>(systemActivityDescriptors.values());

		/* set a long timeout to make sure the amalgamation can succeed: one hour,
		 * 	and double time for an embedded db.
		 */
		long amalgamationTimeoutMillis = (dataStore.getDataSource().isEmbedded())? 2 * 60 * 60 * 1000 : 60 * 60 * 1000;
		// The set is not shrunk inside the loop; the loop ends through the break after a pass that
		// amalgamated everything, or through an exception.
		while(!activitiesToAmalgamate.isEmpty()) {
			boolean committed = false;
			// Collects the row ids of blobs flushed by this task's own system activity during the
			// pass, so they can be removed again if the pass does not commit.
			RowIdSet rowIdSet = new RowIdSet();
			try{
				final Runs runs = dataStore.getRuns();
				// The listener is registered with this object as owner, which lets the finally
				// block remove it with removeListeners(this); only blobs with a row id of 0 or
				// more are recorded.
				runs.getTimeSeriesBlobs().addFlushListener(this, timeSeriesBlobs -> {
					// Additions go through the set's monitor so they cannot overlap with other use
					// of the set under the same lock.
					synchronized (rowIdSet) {
						ObjectArrayUtils.forEachWhere(
								(TimeSeriesBlob[])timeSeriesBlobs,
								timeSeriesBlob -> ((TimeSeriesBlob)timeSeriesBlob).getRowId() >= 0 &&
										((TimeSeriesBlob)timeSeriesBlob).getSystemActivityDescriptor() == taskRunDescriptor.getSystemActivityDescriptor(),
								timeSeriesBlob -> rowIdSet.add(((TimeSeriesBlob)timeSeriesBlob).getRowId()));
					}});

				// create view; disable validation and trimming of missing values
				TimeSeriesView timeSeriesView = new TimeSeriesView(runs.getTimeSeriesBlobs(), ExternalTables.NONE,
						taskRunDescriptor.getRunTime().getRegionConfig(), taskRunDescriptor.getSystemActivityDescriptor(),
						taskRunDescriptor, moduleInstanceDescriptor, taskRunDescriptor.getTime0(), runs.getModuleRunDescriptors(),
						runs.getTaskRunDescriptors(), runs.getSystemActivityDescriptors(), runs.getSamples());
				timeSeriesView.setDefaultEnsemble(defaultEnsemble);
				timeSeriesView.setOverrulingViewPeriod(taskRunDescriptor.getRunTime().getOverrulingViewPeriod(defaultEnsemble));
				timeSeriesView.setValidatedOnWrite(false);
				timeSeriesView.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false);

				// set modifiers invisible to prevent amalgamation from using modifiers
				timeSeriesView.setModifiersVisible(false);

				// do not remove deleted TimeSeriesBlobs on read
				timeSeriesView.setRemoveDeletedOnRead(false);

				// do not re-add ids that are no longer in the config when the config asks to remove them
				timeSeriesView.setAddMissingLocationsParametersQualifiersAndModuleInstances(!config.getRemoveIdsNoLongerInConfig());

				RowIdSet deletedTimeSeriesBlobRowIds = new RowIdSet();
				// The array follows the set's newest-first order and is reused for the status
				// update, sample conversion, deletion and expiry steps below.
				SystemActivityDescriptor[] systemActivityDescriptorsToAmalgamate = SystemActivityDescriptor.clasz.newArrayFrom(activitiesToAmalgamate);
				// Returns true only when every given activity was amalgamated within the timeout,
				// and fills deletedTimeSeriesBlobRowIds with the row ids of blobs made redundant.
				boolean all = timeSeriesView.amalgamate(systemActivityDescriptorsToAmalgamate, amalgamationTimeoutMillis, deletedTimeSeriesBlobRowIds);
				dataStore.getRuns().getTimeSeriesBlobs().flush();
				if(all){
					// Sample conversion is skipped on a partial pass and happens on the later pass
					// that finishes all activities.
					dataStore.getRuns().getSamples().convertObsolete(taskRunDescriptor, systemActivityDescriptorsToAmalgamate);
				}


				// Every task run belonging to the amalgamated activities gets the same status; a
				// PARTLY_AMALGAMATED run is still picked up by findImportSystemActivityDescriptors
				// later, since only AMALGAMATED runs are skipped there.
				TaskRunStatus status = all ? TaskRunStatus.AMALGAMATED : TaskRunStatus.PARTLY_AMALGAMATED;
				ObjectArrayUtils.forEach(
						dataStore.getRuns().getTaskRunDescriptors().getAll(systemActivityDescriptorsToAmalgamate),
						runDescriptor -> ((TaskRunDescriptor)runDescriptor).setStatus(status));
				// A second flush follows the status change so it is written in the same pass as
				// the amalgamated blobs.
				runs.getTimeSeriesBlobs().flush();

				// instead of directly deleting amalgamated TimeSeriesBlobs, register their global row ids as deleted rows
				deletedRowsBuilder.addForEach("TIMESERIES", deletedTimeSeriesBlobRowIds);
				if (all) {
					// Whole task run row trees are registered only when everything was
					// amalgamated; a partial pass deletes just the redundant TimeSeries rows.
					ObjectArrayUtils.forEach(
							systemActivityDescriptorsToAmalgamate,
							systemActivityDescriptor -> addSystemActivityTreeToDeletedRows((SystemActivityDescriptor)systemActivityDescriptor));
				}
				// The batch is tagged with a fresh global row id from the database sequence before
				// the processor deletes it.
				deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));

				//If amalgamation is finished, update the expiry time with a margin of one day
				if (all) {
					ObjectArrayUtils.forEach(
							systemActivityDescriptorsToAmalgamate,
							amalgamatedSystemActivityDescriptor ->
									dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(
											(SystemActivityDescriptor)amalgamatedSystemActivityDescriptor,
											System.currentTimeMillis() + 86400000L));
				}
				// Set only after all writes and deletions succeeded; any exception before this
				// leaves it false and the finally block undoes the unflushed and flushed blobs of
				// this pass.
				committed = true;
				// repeat until all activities are amalgamated
				if (!all) continue;

			}
			finally{
				dataStore.removeListeners(this);
				if(!committed){
					// Drops blobs of this task not yet flushed, then removes the ones already
					// flushed, using the row ids gathered by the listener.
					dataStore.getRuns().getTimeSeriesBlobs().cancelUnflushed(taskRunDescriptor.getSystemActivityDescriptor());
					dataStore.getRuns().getTimeSeriesBlobs().remove(rowIdSet);
				}
			}
			break;
		}
	}

	// find all other completed import runs
	private void findImportSystemActivityDescriptors(final ImportAmalgamateComplexTypeSequence sequence, final TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptors) throws Exception{
		assert sequence != null;
		// For a minimal age of one hour and a current time of 12:00, runs dispatched after 11:00
		// are skipped as too young.
		long minimalAge = CastorUtils.createTimeSpanFromCastor(sequence.getImportRunMinimalAge());
		TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(getWorkflowIds(sequence));
		// The size before the loop is compared afterwards to log when no import run was added.
		int size = systemActivityDescriptors.size();
		long now = System.currentTimeMillis();
		for (TaskRunDescriptor candidate : taskRunDescriptors) {
			if (candidate.isDeleted()) {
				// ignore task runs that are already deleted
				continue;
			}
			// Still-running FS runs are left out because their data may not be complete yet.
			if (candidate.getSystemActivityDescriptor().getType() == SystemActivityType.FS && !candidate.getStatus().isCompleted()) {
				if(log.isDebugEnabled())log.debug(candidate + " is not amalgamated because it is still running");
				continue;
			}
			// The master controller check applies only when this amalgamate itself runs as an FS
			// activity.
			if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS &&
					// only amalgamate runs created by the MC this amalgamate is running on
					!TextUtils.equals(taskRunDescriptor.getMasterControllerId(), candidate.getMasterControllerId())) {
				if(log.isDebugEnabled())log.debug(candidate +" is not amalgamated because it is created by MC " + candidate.getMasterControllerId()+ " and this amalgamate is running on " + taskRunDescriptor.getMasterControllerId());
				continue;
			}
			if (candidate.getStatus() == TaskRunStatus.AMALGAMATED) {
				if(log.isDebugEnabled())log.debug(candidate + " is not amalgamated because it is already amalgamated");
				continue;
			}
			long dispatchTime = candidate.getDispatchTime();
			if (now - dispatchTime < minimalAge) {
				if(log.isDebugEnabled())log.debug(candidate +" is not amalgamated because it too young (created after " + new Date(now - minimalAge) + ")");
				continue;
			}
			// get the first timestamp that is free to prevent silently replacing an earlier entry
			while (systemActivityDescriptors.containsKey(dispatchTime)) dispatchTime++;
			CollectionUtils.extend(systemActivityDescriptors, dispatchTime, candidate.getSystemActivityDescriptor());
		}
		if (size == systemActivityDescriptors.size()) log.info("Amalgamate.Info:No import runs found to amalgamate");
	}

	/**
	 * Each group gives either an explicit workflow id, which is validated, or a wildcard pattern,
	 * which is expanded; the HashSet merges ids named more than once.
	 */
	private Set<String> getWorkflowIds(final ImportAmalgamateComplexTypeSequence sequence) throws Exception{
		Set<String> workflowIds = new HashSet<>();
		WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors();
		for (int i = 0, count = sequence.getWorkflowIdGroupCount(); i < count; i++) {
			WorkflowIdGroup group =  sequence.getWorkflowIdGroup(i);
			String workflowId = group.getWorkflowId();
			if (workflowId != null) {
				validateWorkflowId(workflowDescriptors, workflowId);
				workflowIds.add(workflowId);
			} else {
				assert group.getWorkflowIdPattern() != null;
				workflowIds.addAll(getWorkflowIds(workflowDescriptors, group.getWorkflowIdPattern()));
			}
		}
		return workflowIds;
	}

	/**
	 * Scans every configured workflow; a match on the amalgamate's own workflow or on a forecast
	 * workflow aborts the whole run with a Config.Error exception.
	 */
	private Set<String> getWorkflowIds(final WorkflowDescriptors workflowDescriptors, final String workflowIdPattern) throws Exception{
		Set<String> workflowIds = new HashSet<>(1);
		WildcardPattern pattern = new WildcardPattern(workflowIdPattern);
		for (int i = 0, size = workflowDescriptors.size(); i < size; i++) {
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(i);
			if (pattern.matches(workflowDescriptor.getId())) {
				if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowDescriptor.getId())) {
					throw new Exception("Config.Error:" + workflowIdPattern + " matches own amalgamate workflow id");
				}
				if (workflowDescriptor.isForecast()) {
					throw new Exception("Config.Error:" + workflowIdPattern + " matches forecast workflow " + workflowDescriptor.getId());
				}
				workflowIds.add(workflowDescriptor.getId());
				if(log.isDebugEnabled())log.debug(workflowIdPattern + " matches workflow " + workflowDescriptor.getId());
			}
		}
		// a pattern that matches no workflow is a config error
		if (workflowIds.isEmpty()) throw new Exception("Config.Error: no workflow matches pattern " + workflowIdPattern);
		return workflowIds;
	}

	/**
	 * Rejects unknown ids, the amalgamate's own workflow and forecast workflows, in that order,
	 * each with a Config.Error exception.
	 */
	private void validateWorkflowId(final WorkflowDescriptors workflowDescriptors, final String workflowId) throws Exception{
		WorkflowDescriptor workflowDescriptor = workflowDescriptors.get( workflowId);
		if (workflowDescriptor == null) throw new Exception("Config.Error: Unknown workflow id " + workflowId);
		if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowId)) {
			throw new Exception("Config.Error: Do not list the amalgamate workflow to amalgamate, only pure import workflows:" + workflowId);
		}
		if (workflowDescriptor.isForecast()) throw new Exception("Config.Error: Do not list forecast workflows to amalgamate, only pure import workflows:" +
				workflowId);
	}

	// amalgamate closed PI sessions
	private void findInactiveServiceSessions(final Map<Long, SystemActivityDescriptor> systemActivityDescriptors) throws SQLException {
		// find the dispatch time of the last fully successful run of this workflow; if there is none, use YEAR1900
		long lastSuccessfulRun = DateUtils.YEAR1900;

		String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(
				new HashSet<>(Collections.singletonList(workflowId)));
		// Keeps the largest dispatch time among fully successful runs of this workflow, leaving
		// out the current run; the local variable shadows the field, so the field is reached
		// through this.
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if (taskRunDescriptor != this.taskRunDescriptor && taskRunDescriptor.getDispatchTime() >= lastSuccessfulRun &&
					taskRunDescriptor.getStatus().isFullySuccessful())
				lastSuccessfulRun = taskRunDescriptor.getDispatchTime();
		}

		final SystemActivityDescriptors systemActivityDescriptorsTable = dataStore.getRuns().getSystemActivityDescriptors();

		if (log.isDebugEnabled()) log.debug("last successful " + workflowId+ " run time " + new Date(lastSuccessfulRun));
		// For a last success on day 10 at noon, sessions modified after day 9 at noon are
		// searched.
		if (log.isDebugEnabled()) log.debug("Search for inactive PI sessions modified after " + new Date(lastSuccessfulRun - 86400000L));

		final long finalLastSuccessfulRun = lastSuccessfulRun;
		// search for PI sessions modified after one day before the last successful run and not requested during the last day
		dataStore.getDataSource().executeQuery(
				"SELECT taskRunId, modificationTime FROM FewsSessions WHERE sessionType <> 0 AND modificationTime > ? AND (lastRequestTime IS NULL OR lastRequestTime < ?)",
				q -> {
					// Parameters are set by column name.
					q.setTimestamp("modificationTime", finalLastSuccessfulRun - 86400000L);
					q.setTimestamp("lastRequestTime", System.currentTimeMillis() - 86400000L);
				}, rs -> rs.forEach(
						() -> {
							SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptorsTable.get(rs.getString("taskRunId"));
							// Sessions whose taskRunId has no known system activity are skipped.
							if (systemActivityDescriptor == null) return;
							long time = rs.getTimeStampAsMillis("modificationTime");
							while (systemActivityDescriptors.containsKey(time)) time++;
							CollectionUtils.extend(systemActivityDescriptors, time, systemActivityDescriptor);
						}
				));
	}

	/**
	 * Each activity is keyed by the earliest creation time of its external historical blobs.
	 */
	private void findOrphans(final TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptors) throws Exception {
		log.warn("ImportAmalgamate.Warn: AMALGAMATE ORPHANS ENABLED. RE-AMALGAMATING COMPLETE DATABASE. This should only be executed once on a data store " +
				"that not had an active amalgamate module running for a long time.");

		//Find the system activities of all external historical timeseries blobs
		//Check if these systemActivities belong to existing taskRuns or sessions
		//Make sure the time stamp is not re-used
		//Add the orphans to the map

		final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		Set<SystemActivityDescriptor> sessionDescriptors = getAllSessions();

		for(Map.Entry<SystemActivityDescriptor, Long> entry : dataStore.getRuns().getTimeSeriesBlobs().getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity().entrySet()){
			SystemActivityDescriptor systemActivityDescriptor = entry.getKey();
			// An orphan here has no task run, has its time series available locally and is not a
			// session found by getAllSessions.
			if(taskRunDescriptors.get(systemActivityDescriptor) == null && systemActivityDescriptor.isTimeSeriesLocallyAvailable() && !sessionDescriptors.contains(systemActivityDescriptor)){
				long time = entry.getValue();
				while (systemActivityDescriptors.containsKey(time)) time++;
				CollectionUtils.extend(systemActivityDescriptors, time, systemActivityDescriptor);
			}
		}
	}

	/**
	 * Reads every row of FewsSessions, whatever its type or age, and keeps only ids known to the
	 * system activity table.
	 */
	private Set<SystemActivityDescriptor> getAllSessions() throws SQLException{
		final SystemActivityDescriptors systemActivityDescriptorsTable = dataStore.getRuns().getSystemActivityDescriptors();
		final HashSet<SystemActivityDescriptor> sessionDescriptors = new HashSet<>();
		dataStore.getDataSource().executeQuery(
				"SELECT taskRunId FROM FewsSessions",
				rs -> rs.forEach(
						() -> {
							SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptorsTable.get(rs.getString("taskRunId"));
							if (systemActivityDescriptor == null)
								return;
							sessionDescriptors.add(systemActivityDescriptor);
						}
				)
		);
		return sessionDescriptors;
	}

	private long getMaxExpiringTime(String tableName, String idColumn, String id) throws Exception {
		return dataStore.getDataSource().parse("SELECT expiryTime FROM " + tableName + " WHERE " + idColumn + " = ?", q -> q.setString(1, id), rs -> {
			long max = Long.MIN_VALUE;
			while (rs.next()) {
				max = Math.max(max, rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
				if (max == Long.MAX_VALUE) return Long.MAX_VALUE;
			}
			return max;
		});
	}

	/**
	 * Adds the globalRowId of every row of the given table that belongs to the task run, keyed by
	 * the upper-cased table name; the table name is put straight into the SQL text, so it comes
	 * from the fixed list below.
	 */
	private void addToDeletedRows(final String table, final String taskRunId) throws Exception {
		dataStore.getDataSource().executeQuery(
				"SELECT globalRowId FROM " + table + " WHERE taskRunId = ?",
				q -> q.setString("taskRunId", taskRunId),
				rs -> deletedRowsBuilder.addForEach(table.toUpperCase(), "globalRowId", rs));
	}

	private void addTaskRunAndChildTableRowsToDeletedRows(final String taskRunId, final String[] tableNames) throws Exception {
		for (String tableName: tableNames) {
			// the Archives table does not exist in every database
			if (tableName.equals("Archives") && !dataStore.getDataSource().tableExists("Archives")) continue;
			addToDeletedRows(tableName, taskRunId);
		}

	}

	/**
	 * The table list places the tables holding task run children before TaskRuns itself.
	 */
	private void addSystemActivityTreeToDeletedRows(final SystemActivityDescriptor descriptor) throws Exception {
		if (hasExternalForecast(descriptor)) // do not delete downloaded forecasts
			return;
		addTaskRunAndChildTableRowsToDeletedRows(
				descriptor.getId(),
				new String[] { "Archives", "ModuleRunTables", "Reports", "ArchiveMetadata", "WarmStates","ModuleInstanceRuns","TaskRunCompletions", "TaskRuns"});
	}

	/**
	 * True when at least one TimeSeries row of this task run has timeSeriesType 1.
	 */
	private boolean hasExternalForecast(final SystemActivityDescriptor descriptor) throws SQLException {
		return dataStore.getDataSource().getInt(
				"SELECT COUNT(*) FROM TimeSeries WHERE taskRunId=? AND timeSeriesType=1",
				q -> q.setString("taskRunId", descriptor.getId())) > 0;
	}
}
