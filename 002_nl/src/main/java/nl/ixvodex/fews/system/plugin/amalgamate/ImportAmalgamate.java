/*
 * Collects import runs, closed external sessions and, optionally, orphaned system activities, and
 * merges their stored time series into the current task run's system activity through a
 * TimeSeriesView. The public run sets the shared fields, prepares a deleted-rows processor and
 * builder, checks the data store, reads the configuration and fills a map keyed by time in reverse
 * order, so the newest sessions come first. The private run then amalgamates every collected
 * session, flushes blobs, sets task-run statuses and queues the old rows for deletion, repeating
 * in new transactions while the view reports only partial work. Each finder shares one key rule:
 * if a time key is already taken it is incremented by one until free, so no session replaces
 * another. The helpers read the fields assigned at the start of the public run, so they only work
 * after that assignment.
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
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.synchronization.DeletedRowsBuilder;
import nl.ixvodex.fews.common.synchronization.DeletedRowsProcessor;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;

import org.apache.log4j.Logger;

/**
 * Amalgamates the timeseries of the import runs, i.e. timeseries belonging to
 * system activity (root tasks) of type import.
 * The task run rows are added to the deleted rows in case the amalgamate was successful.
 *
 */
public class ImportAmalgamate implements WorkflowPlugin {
	private static final Logger log = Logger.getLogger(ImportAmalgamate.class);
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * Created anew on each public run call; its name joins the database int id and this task's
	 * workflow id, so each amalgamate workflow on each database keeps its own processor state.
	 */
	private DeletedRowsProcessor deletedRowsProcessor = null;
	/**
	 * Accumulates the rows to delete (time series rows and the task-run tables of fully
	 * amalgamated sessions) until build hands them to the processor in one batch.
	 */
	private DeletedRowsBuilder deletedRowsBuilder = null;

	/**
	 * Throws when no configuration file is given, but only after the data store check and possible
	 * repair, so that maintenance still happens for a misconfigured module.
	 */
	public void run(final DataStore dataStore,
					final TaskRunDescriptor taskRunDescriptor,
					final ModuleInstanceDescriptor importAmalgamate,
					final Ensemble ensemble, final ConfigFile configFile) throws Exception {
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		//construct a DeletedRowsProcessor
		final int databaseIntId = Sequences.getDatabaseIntId(dataStore.getDataSource());
		// For example, database int id 3 and workflow id "ImportAmalgamate" give the processor
		// name "ImportAmalgamate3_ImportAmalgamate".
		String processorName = "ImportAmalgamate" + databaseIntId + "_" + taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		deletedRowsProcessor = new DeletedRowsProcessor(dataStore.getDataSource(), processorName, new RowIdSet(), Long.MAX_VALUE);
		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
		deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, processorName);

		// Flushing first means the expiry update below sees everything written so far in this data
		// store.
		this.dataStore.flush();
		final boolean wasErrorLoggedAtStartup = taskRunDescriptor.getRunTime().isErrorLogged();
		final boolean isDatastoreOk = this.dataStore.getRuns().updateExpiryTimesAndDetectDeleted(false, false);
		// The expiry check may mark an error as logged on the run time; if no error had been
		// logged before it, the flag is cleared again, so problems found by this check alone do
		// not mark the task run as having errors.
		if (!wasErrorLoggedAtStartup) {
			taskRunDescriptor.getRunTime().clearErrorLogged();
		}
		// A false result from the expiry check triggers a full refresh of the runs before any
		// session is collected.
		if (!isDatastoreOk) {
			log.info("Repair datastore index files");
			dataStore.getRuns().refresh(true);
		}
		if (configFile == null) {
			throw new Exception("No configuration found for " + importAmalgamate);
		}

		final ImportAmalgamateComplexType config = configFile.unmarshal(ImportAmalgamateComplexType.class, taskRunDescriptor);

		// Reverse key order puts the largest time first; for keys 1000 and 2000 the session at
		// 2000 is iterated first, and that order carries over to the amalgamation array.
		final TreeMap<Long, SystemActivityDescriptor> sessions = new TreeMap<Long, SystemActivityDescriptor>(Collections.<Long> reverseOrder());
		final ImportAmalgamateComplexTypeSequence sequence = config.getImportAmalgamateComplexTypeSequence();
		if (sequence != null) {
			findImportSystemActivityDescriptors(sequence, sessions);
		}
		// Each finder adds to the same map, and they run in this order, so a later finder's entry
		// is the one moved to a free key on a time collision.
		if (config.getAmalgamateClosedServiceSessions()) {
			findInactiveServiceSessions(sessions);
		}
		if (config.getAmalgamateOrphans()) {
			findOrphans(sessions);
		}

		run(dataStore, taskRunDescriptor, importAmalgamate, ensemble, config, sessions);
	}

	private void run(
		final DataStore dataStore,
		final TaskRunDescriptor taskRunDescriptor,
		final ModuleInstanceDescriptor importAmalgamate,
		final Ensemble espBlobEnsemble,
		final ImportAmalgamateComplexType config,
		final TreeMap<Long, SystemActivityDescriptor> sessions) throws Exception {

		// The LinkedHashSet keeps the newest-first order and collapses a descriptor that was added
		// under two different time keys into one entry.
		final LinkedHashSet<SystemActivityDescriptor> unamalgamated = new LinkedHashSet<SystemActivityDescriptor>(sessions.values());
		// two hours for an embedded database, one hour otherwise
		final long maxTransactionDuration = dataStore.getDataSource().isEmbedded() ? 7200000L : 3600000L;
		// The set is never shrunk; the loop ends through the return after a full amalgamation or
		// through an exception, and a partial amalgamation repeats it with the same sessions.
		while (!unamalgamated.isEmpty()) {
			boolean success = false;
			// Fresh per pass, so a rollback in the finally block only removes blobs flushed during
			// this pass.
			final RowIdSet amalgamateRowIds = new RowIdSet();
			try {
				final Runs runs = dataStore.getRuns();
				// The listener is registered with this plugin as owner so removeListeners(this) in
				// the finally block drops it; it records row ids of flushed blobs that already
				// have a row id (not negative) and belong to this task's own system activity,
				// which are the amalgamated results to undo on failure.
				runs.getTimeSeriesBlobs().addFlushListener(this, blobs -> {
                    // Synchronized on the set itself so that listener callbacks from separate
                    // flushes cannot add to it at the same time.
                    synchronized (amalgamateRowIds) {
                        ObjectArrayUtils.forEachWhere(blobs, blob -> blob.getRowId() >= 0 && blob.getSystemActivityDescriptor() == taskRunDescriptor.getSystemActivityDescriptor(), blob -> {
                            amalgamateRowIds.add(blob.getRowId());
                        });
                    }
                });

				// The view is bound to this task's own system activity, so amalgamated series are
				// written as output of the amalgamate run rather than of the source sessions.
				final TimeSeriesView view = new TimeSeriesView(runs.getTimeSeriesBlobs(), ExternalTables.NONE,
						taskRunDescriptor.getRunTime().getRegionConfig(), taskRunDescriptor.getSystemActivityDescriptor(),
                    taskRunDescriptor, importAmalgamate, taskRunDescriptor.getTime0(),
                    runs.getModuleRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSystemActivityDescriptors(), runs.getSamples());
				view.setDefaultEnsemble(espBlobEnsemble);
				//set overruling view period
				view.setOverrulingViewPeriod(taskRunDescriptor.getRunTime().getOverrulingViewPeriod(espBlobEnsemble));
				//special values for view for amalgamation
				view.setValidatedOnWrite(false);
				view.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false); //we keep missings in the blobs
				view.setModifiersVisible(false); // Modifiers remain intact
				view.setRemoveDeletedOnRead(false); //keep the deleted archived timeseries on read
				// When the configuration asks to remove ids no longer in the config, the view does
				// not add unknown locations, parameters, qualifiers or module instances, so series
				// for them are not carried over.
				view.setAddMissingLocationsParametersQualifiersAndModuleInstances(!config.getRemoveIdsNoLongerInConfig());
				final RowIdSet modifiedRowIds = new RowIdSet();
				final SystemActivityDescriptor[] systemActivityDescriptorsToAmalgamate = SystemActivityDescriptor.clasz .newArrayFrom(unamalgamated);
				// Returns false when the work did not fit within maxTransactionDuration;
				// modifiedRowIds receives the time series rows changed by the merge, which are
				// queued for deletion below.
				final boolean amalgamationDone = view.amalgamate(systemActivityDescriptorsToAmalgamate, maxTransactionDuration, modifiedRowIds);
				//flush amalgamated blobs before setting the status
				dataStore.getRuns().getTimeSeriesBlobs().flush();
				//convert obsolete samples
				if (amalgamationDone) {
					// Obsolete samples are only converted once all sessions in the array are fully
					// amalgamated.
					dataStore.getRuns().getSamples().convertObsolete(taskRunDescriptor, systemActivityDescriptorsToAmalgamate);
				}
				//updating statuses
				final TaskRunStatus amalgamatedStatus;
				// For example, a pass that runs out of time sets PARTLY_AMALGAMATED on all task
				// runs of these sessions; the next pass sets AMALGAMATED when it completes.
				if (amalgamationDone) {
					amalgamatedStatus = TaskRunStatus.AMALGAMATED;
				}
				else {
					amalgamatedStatus = TaskRunStatus.PARTLY_AMALGAMATED;
				}
				final TaskRunDescriptor[] amalgamated = dataStore.getRuns().getTaskRunDescriptors().getAll(systemActivityDescriptorsToAmalgamate);
				ObjectArrayUtils.forEach(amalgamated, amalgamatedRun -> amalgamatedRun.setStatus(amalgamatedStatus));
				runs.getTimeSeriesBlobs().flush();

                //now cleanup the deleted rows
                //first timeseries
                deletedRowsBuilder.addForEach("TIMESERIES", modifiedRowIds);
                //then the other tables used
                if (amalgamationDone) {
                    // Task-run tables are only queued for deletion after a full amalgamation, so a
                    // partial pass leaves the source runs in place for the next pass.
                    ObjectArrayUtils.forEach(systemActivityDescriptorsToAmalgamate,systemActivityDescriptor -> {
                        addSystemActivityTreeToDeletedRows(systemActivityDescriptor);
                    });
                }
                // The batch built so far is stamped with a new global row id and handed to the
                // processor in one call.
                deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));
				//and now one by one extend the expiry time of the processed sessions by one day when completely done
				if (amalgamationDone) {
					// Fully processed sessions get an expiry time of now plus one day (86400000
					// ms).
					ObjectArrayUtils.forEach(systemActivityDescriptorsToAmalgamate, systemActivityDescriptor -> dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(systemActivityDescriptor, System.currentTimeMillis() + 86400000L));
				}

				// Set before the continue below so the finally block does not roll back a partial
				// pass whose results were already flushed and recorded.
				success = true;
				if (!amalgamationDone) {
					//partly amalgamated, amalgamate again in a next transaction
					continue;
				}
			} finally {
				// Runs on every pass, including after continue, so each pass registers exactly one
				// listener.
				dataStore.removeListeners(this);
				if (!success) {
					// On failure, the unflushed blobs of this task's system activity are cancelled
					// and the blobs flushed during this pass are removed by row id.
					dataStore.getRuns().getTimeSeriesBlobs().cancelUnflushed(taskRunDescriptor.getSystemActivityDescriptor());
					dataStore.getRuns().getTimeSeriesBlobs().remove(amalgamateRowIds);
				}
			}
			// Reached only after a full amalgamation; partial passes skip it through continue.
			return;
		}
	}

	/**
	 * A run is skipped when it is deleted, when it is of type FS and not completed, when this
	 * amalgamate runs as FS on a different master controller than the run, when it is already
	 * AMALGAMATED, or when it is younger than the configured minimal age. For example, with a
	 * minimal age of one day, a run dispatched two hours ago is skipped.
	 */
	private void findImportSystemActivityDescriptors(final ImportAmalgamateComplexTypeSequence sequence, final TreeMap<Long, SystemActivityDescriptor> sessions) throws Exception {
		assert sequence != null;
		final long importRunMinimalAge = CastorUtils.createTimeSpanFromCastor(sequence.getImportRunMinimalAge());
		final Set<String> workflowIds = getWorkflowIds(sequence);
		final TaskRunDescriptor[] runs = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(workflowIds);
		final int previousSize = sessions.size();
		final long now = System.currentTimeMillis();
		for (final TaskRunDescriptor run : runs) {
			if (run.isDeleted()) continue;
			if (run.getSystemActivityDescriptor().getType() == SystemActivityType.FS && !run.getStatus().isCompleted()) {
				if (log.isDebugEnabled()) log.debug(run + " is not amalgamated because it is still running");
			}
			else if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS && !TextUtils.equals(taskRunDescriptor.getMasterControllerId(), run.getMasterControllerId())) {
				if (log.isDebugEnabled()) log.debug(run + " is not amalgamated because it is created by MC " + run.getMasterControllerId() + " and this amalgamate is running on " + taskRunDescriptor.getMasterControllerId());
			}
			else if (run.getStatus() == TaskRunStatus.AMALGAMATED) {
				if (log.isDebugEnabled()) log.debug(run + " is not amalgamated because it is already amalgamated");
			}
			else {
				long nextTime = run.getDispatchTime();
				if (now - nextTime < importRunMinimalAge) {
					if (log.isDebugEnabled()) log.debug(run + " is not amalgamated because it too young (created after " + new Date(now - importRunMinimalAge) + ')');
				}
				else {
					//search for first sequential time after nextTime.
					while (sessions.containsKey(nextTime)) {
						nextTime++;
					}
					extend(sessions, nextTime, run.getSystemActivityDescriptor());
				}
			}
		}
		// Only compares sizes before and after this method, so sessions added by the other finders
		// do not affect the message.
		if (previousSize == sessions.size()) {
			log.info("Amalgamate.Info:No import runs found to amalgamate");
		}
	}

	/**
	 * Explicit ids are validated one by one, while pattern groups are expanded against the
	 * region's workflows; the HashSet removes duplicates when an id is both listed and matched.
	 */
	private Set<String> getWorkflowIds(final ImportAmalgamateComplexTypeSequence sequence) throws Exception {
		final Set<String> workflowIds = new HashSet<String>();
		final WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors();
		for (int i = 0, n = sequence.getWorkflowIdGroupCount(); i < n; i++) {
			final WorkflowIdGroup workflowIdGroup = sequence.getWorkflowIdGroup(i);
			final String workflowId = workflowIdGroup.getWorkflowId();
			if (workflowId != null) {
				validateWorkflowId(workflowDescriptors, workflowId);
				workflowIds.add(workflowId);
			}
			else {
				assert workflowIdGroup.getWorkflowIdPattern() != null;
				workflowIds.addAll(getWorkflowIds(workflowDescriptors, workflowIdGroup.getWorkflowIdPattern()));
			}
		}
		return workflowIds;
	}

	/**
	 * A pattern matching this amalgamate's own workflow or a forecast workflow makes the whole
	 * configuration fail instead of skipping that workflow, and a pattern with no match also
	 * throws.
	 */
	private Set<String> getWorkflowIds(final WorkflowDescriptors workflowDescriptors,
									   final String workflowIdPattern) throws Exception {
		final Set<String> workflowIds = new HashSet<String>(1);

		final WildcardPattern pattern = new WildcardPattern(workflowIdPattern);
		for (int i = 0, n = workflowDescriptors.size(); i < n; i++) {
			final WorkflowDescriptor descriptor = workflowDescriptors.get(i);
			if (pattern.matches(descriptor.getId())) {
				if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(descriptor.getId())) {
					throw new Exception("Config.Error:" + workflowIdPattern + " matches own amalgamate workflow id");
				}
				else if (descriptor.isForecast()) {
					throw new Exception("Config.Error:" + workflowIdPattern + " matches forecast workflow " + descriptor.getId());
				}
				else {
					workflowIds.add(descriptor.getId());
					if (log.isDebugEnabled()) log.debug(workflowIdPattern + " matches workflow " + descriptor.getId());
				}
			}
		}

		if (!workflowIds.isEmpty()) {
			return workflowIds;
		}

		throw new Exception("Config.Error: no workflow matches pattern " + workflowIdPattern);
	}

	/**
	 * Throws for an unknown id, for this amalgamate's own workflow id, and for a forecast
	 * workflow; otherwise it returns without effect.
	 */
	private void validateWorkflowId(final WorkflowDescriptors workflowDescriptors, final String workflowId) throws Exception {
		final WorkflowDescriptor descriptor = workflowDescriptors.get(workflowId);
		if (descriptor == null) throw new Exception("Config.Error: Unknown workflow id " + workflowId);
		else if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowId)) {
			throw new Exception("Config.Error: Do not list the amalgamate workflow to amalgamate, only pure import workflows:" + workflowId);
		}
		else if (descriptor.isForecast()) {
			throw new Exception("Config.Error: Do not list forecast workflows to amalgamate, only pure import workflows:" + workflowId);
		}
	}

	/**
	 * Adds external sessions that changed after one day before the last successful run of this
	 * amalgamate workflow and have no request in the last day. For example, if the last successful
	 * run was dispatched at noon on day 10, sessions modified after noon on day 9 are considered;
	 * with no successful run the search starts one day before DateUtils.YEAR1900.
	 */
	private void findInactiveServiceSessions(final Map<Long, SystemActivityDescriptor> sessions) throws SQLException {
		final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		long lastSuccessfulDispatchTime = DateUtils.YEAR1900;

		//get most recent successful other run of this workflow
		final TaskRunDescriptor[] runs = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(new HashSet<String>(Collections.singletonList(workflowId)));
		for (final TaskRunDescriptor run : runs) {
			// The current task run is excluded, and only fully successful runs can move the start
			// time forward.
			if (run != taskRunDescriptor && run.getDispatchTime() >= lastSuccessfulDispatchTime && run.getStatus().isFullySuccessful()) {
				lastSuccessfulDispatchTime = run.getDispatchTime();
			}
		}

		//search for sessions modified after one day before lastSuccessfulDispatchTime, then the lastRequest is decisive
		final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
		if (log.isDebugEnabled()) log.debug("last successful " + workflowId + " run time " + new Date(lastSuccessfulDispatchTime));
		if (log.isDebugEnabled()) log.debug("Search for inactive PI sessions modified after " + new Date(lastSuccessfulDispatchTime - 86400000L));
		final long last = lastSuccessfulDispatchTime;
		dataStore.getDataSource().executeQuery("SELECT taskRunId, modificationTime FROM FewsSessions " +
				"WHERE sessionType <> 0 " + //exclude internal sessions, only external sessions
				"AND modificationTime > ? " + //modified at most one day before the last run time
				"AND (lastRequestTime IS NULL OR lastRequestTime < ?)", //no request or longer than one day ago
				statement -> {
					// Parameters are bound by column name, and both bounds subtract one day
					// (86400000 ms).
					statement.setTimestamp("modificationTime", last - 86400000L);
					statement.setTimestamp("lastRequestTime", System.currentTimeMillis() - 86400000L);
				},
				resultSet -> {
					resultSet.forEach(() -> {
                        // Rows whose taskRunId has no known system activity descriptor are
                        // skipped.
                        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(resultSet.getString("taskRunId"));
                        if (systemActivityDescriptor == null) return;
                        // The session's modification time is its key, so sessions sort by last
                        // change, newest first.
                        long nextTime = resultSet.getTimeStampAsMillis("modificationTime");
                        while (sessions.containsKey(nextTime)) nextTime++;
                        extend(sessions, nextTime, systemActivityDescriptor);
                    });
				});
	}

	/**
	 * Goes over the earliest creation time of external historical blobs per system activity; a
	 * system activity counts as an orphan when it has no task run, still has time series stored
	 * locally and is not a session. Its earliest creation time becomes its key.
	 */
	private void findOrphans(final TreeMap<Long, SystemActivityDescriptor> sessions) throws Exception {
		log.warn("ImportAmalgamate.Warn: AMALGAMATE ORPHANS ENABLED. RE-AMALGAMATING COMPLETE DATABASE. This should only be executed once on a data store that not had an active amalgamate module running for a long time.");

		final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		final Set<SystemActivityDescriptor> allSessions = getAllSessions();
		for (final Map.Entry<SystemActivityDescriptor,Long> entry : dataStore.getRuns().getTimeSeriesBlobs().getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity().entrySet()) {
			final SystemActivityDescriptor parentSystemActivityDescriptor = entry.getKey();
			if (taskRunDescriptors.get(parentSystemActivityDescriptor)==null && //has no task run
				parentSystemActivityDescriptor.isTimeSeriesLocallyAvailable() && //has time series
			    !allSessions.contains(parentSystemActivityDescriptor)) { //is not a session

				//we have an orphan
				long nextTime = entry.getValue();
				while (sessions.containsKey(nextTime)) nextTime++;
				extend(sessions, nextTime, parentSystemActivityDescriptor);
			}
		}
	}

	private void extend(Map<Long, SystemActivityDescriptor> systemActivityDescriptorHashMap, long executionTime, SystemActivityDescriptor systemActivityDescriptor) {
		CollectionUtils.extend(systemActivityDescriptorHashMap, Long.valueOf(executionTime), systemActivityDescriptor);
	}

	/**
	 * Reads every taskRunId in FewsSessions and keeps those that resolve to a known descriptor;
	 * findOrphans uses the set to exclude sessions.
	 */
	private Set<SystemActivityDescriptor> getAllSessions() throws SQLException {
		final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
		final HashSet<SystemActivityDescriptor> sessions = new HashSet<SystemActivityDescriptor>();
		dataStore.getDataSource().executeQuery("SELECT taskRunId FROM FewsSessions",
			resultSet -> {
                resultSet.forEach(() -> {
                    final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(resultSet.getString("taskRunId"));
                    if (systemActivityDescriptor == null) return;
                    sessions.add(systemActivityDescriptor);
                });
			});
		return sessions;
	}

	/**
	 * Returns the largest expiry time of the rows where the column equals the value,
	 * Long.MIN_VALUE when no row matches, and returns Long.MAX_VALUE at once when any row reads as
	 * Long.MAX_VALUE, the default passed for the expiry column.
	 */
	private long getMaxExpiringTime(final String ownerTable, final String columnName, final String value) throws Exception {
		return (Long) dataStore.getDataSource().parse("SELECT expiryTime FROM " + ownerTable + " WHERE " + columnName + " = ?",
				preparedStatement -> {
                    preparedStatement.setString(1, value);
                },
				resultSet -> {
                    long maxExpiringTime = Long.MIN_VALUE;
                    while (resultSet.next()) {
                        maxExpiringTime = Math.max(maxExpiringTime, resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
                        if (maxExpiringTime == Long.MAX_VALUE) return Long.MAX_VALUE;
                    }

                    return maxExpiringTime;
                });
	}

	/**
	 * Selects the globalRowId of every row of the table with this taskRunId and adds them to the
	 * builder under the upper-cased table name, for example ARCHIVES.
	 */
	private void addToDeletedRows(final String tableName, final String taskRunId) throws Exception {
		dataStore.getDataSource().executeQuery("SELECT globalRowId FROM " + tableName + " WHERE taskRunId = ?",
				preparedStatement -> {
                    preparedStatement.setString("taskRunId", taskRunId);
                },
				resultSet -> {
                    deletedRowsBuilder.addForEach(tableName.toUpperCase(), "globalRowId", resultSet);
                });
	}

	/**
	 * Tables are handled in the given array order; only Archives is checked for existence, so any
	 * other missing table makes the query fail.
	 */
	private void addTaskRunAndChildTableRowsToDeletedRows(final String taskRunId, String[] childeTables) throws Exception {
		//no need to call dataStore flush, it is already done

        for(String table :childeTables){
            //the Archives table is skipped when it does not exist
            if( table.equals("Archives") && !dataStore.getDataSource().tableExists("Archives")) continue;
            addToDeletedRows(table, taskRunId);
        }
	}

	private void addSystemActivityTreeToDeletedRows(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		if(hasExternalForecast(systemActivityDescriptor)) return; //runs with external forecasts are skipped
		// TaskRuns is listed last, after the tables that hold rows for the same taskRunId.
		addTaskRunAndChildTableRowsToDeletedRows(systemActivityDescriptor.getId(), new String[]{"Archives","ModuleRunTables","Reports","ArchiveMetadata","WarmStates","ModuleInstanceRuns","TaskRunCompletions","TaskRuns"});
	}

	/**
	 * Counts TimeSeries rows of this task run with timeSeriesType 1; any such row makes the result
	 * true, and the caller then keeps all of the run's task-run table rows out of deletion.
	 */
	private boolean hasExternalForecast(SystemActivityDescriptor systemActivityDescriptor) throws SQLException {
		int count = dataStore.getDataSource().getInt("SELECT COUNT(*) FROM TimeSeries WHERE taskRunId=? AND timeSeriesType=1",
                preparedStatement -> {
                    preparedStatement.setString("taskRunId", systemActivityDescriptor.getId());
                });

		return count > 0;

	}

}
