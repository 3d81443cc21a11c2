/*
 * Workflow plugin that merges the time series of finished import runs, closed service sessions and
 * orphaned data in the data store, then retires the runs it merged. The public run entry refuses
 * to start while a duplicate run is active, prepares the deleted-rows processor and builder, and
 * repairs the run index when needed. It then collects candidate system activities from up to three
 * sources into one time-keyed map. The private run overload passes those activities to a
 * TimeSeriesView amalgamation, queues deleted time-series, task-run and task rows, and sets the
 * status of the merged task runs. The fields are filled at the start of the public run and read by
 * every helper, so the helpers only work after that entry has begun.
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
import nl.ixvodex.fews.system.data.runs.SingleTask;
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
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportAmalgamate implements WorkflowPlugin
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Set at the start of the public run and read by every helper; null until then.
     */
    private DataStore dataStore = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Created once per run under a name built from the database id and the workflow id; it deletes
     * the rows that deletedRowsBuilder collects.
     */
    private DeletedRowsProcessor deletedRowsProcessor = null;
    /**
     * Collects global row ids under upper-case table names, filled by the private run and by
     * addTaskRunAndSingleTaskToDeletedRowsOrUpdateExpiryTimes.
     */
    private DeletedRowsBuilder deletedRowsBuilder = null;

    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble defaultEnsemble,
                    ConfigFile configFile)
            throws Exception
    {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;

        // Runs before anything else is set up, so a duplicate run fails before it touches the
        // deleted-rows state or the run index.
        ensureSingleRun();

        // Example: database int id 3 and workflow id Amalgamate give ImportAmalgamate3_Amalgamate,
        // so each database and workflow pair gets its own processor name.
        String rowsProcessorName = "ImportAmalgamate"
                + Sequences.getDatabaseIntId(dataStore.getDataSource())
                + "_"
                + taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        // The processor starts with an empty RowIdSet and Long.MAX_VALUE as given here; the
        // builder below gets the global row id regeneration time read from the data source.
        deletedRowsProcessor = new DeletedRowsProcessor(dataStore.getDataSource(), rowsProcessorName, new RowIdSet(), Long.MAX_VALUE);
        long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
        deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, rowsProcessorName);

        // Pending data store changes are written before the run index is checked for deleted
        // entries.
        this.dataStore.flush();

        // Records whether an error was logged before detectDeleted. If none was, any error logged
        // by detectDeleted is cleared again, so the run's error flag is left as it was.
        boolean hasErrorCompletions = taskRunDescriptor.getRunTime().isErrorLogged();
        boolean checkedAllCompletions = dataStore.getRuns().detectDeleted(false, false);
        if (!hasErrorCompletions)
            taskRunDescriptor.getRunTime().clearErrorLogged();

        // detectDeleted returns false when not every completion could be checked; a full refresh
        // then rebuilds the index.
        if (!checkedAllCompletions)
        {
            log.info("Repair datastore index files");
            dataStore.getRuns().refresh(true);
        }

        // The configuration is checked only after the index work above, so a missing file still
        // leaves that work done.
        if (configFile == null)
            throw new Exception("No configuration found for " + moduleInstanceDescriptor);

        ImportAmalgamateComplexType castor = configFile.unmarshal(ImportAmalgamateComplexType.class, taskRunDescriptor);
        // Keys are times in milliseconds: a dispatch time, a session modification time or an
        // earliest blob creation time. The reversed order makes the newest activity come first
        // when the values are read later.
        TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptors = new TreeMap(Collections.reverseOrder());

        ImportAmalgamateComplexTypeSequence config = castor.getImportAmalgamateComplexTypeSequence();
        // The sequence holding workflow ids is optional; without it, only the session and orphan
        // sources below can add activities.
        if (config != null)
            findImportSystemActivityDescriptors(config, systemActivityDescriptors);

        // The sources are added in this order, and each one moves its keys past those already
        // present instead of reusing them.
        if (castor.getAmalgamateClosedServiceSessions())
            findInactiveServiceSessions(systemActivityDescriptors);

        if (castor.getAmalgamateOrphans())
            findOrphans(systemActivityDescriptors);

        // The config object goes on mainly for its removeIdsNoLongerInConfig setting, which the
        // TimeSeriesView reads.
        run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, defaultEnsemble, castor, systemActivityDescriptors);
    }

    /**
     * Check if there is a different run of this workflow currently running.
     * For a scheduled task on FS, "cancel pending on dispatch" and "wait when already running" are enabled when they are not set.
     */
    private void ensureSingleRun() throws Exception
    {

        TaskDescriptor td = taskRunDescriptor.getTaskDescriptor();

        // Another descriptor counts as a duplicate only if it is RUNNING and has the same master
        // controller id and workflow id; this run is excluded by identity.
        TaskRunDescriptor alreadyRunningTrd = dataStore.getRuns().getTaskRunDescriptors()
                .getFirst(t -> t != taskRunDescriptor &&
                        t.getStatus() == TaskRunStatus.RUNNING &&
                        TextUtils.equals(t.getMasterControllerId(), taskRunDescriptor.getMasterControllerId()) &&
                        TextUtils.equals(t.getTaskDescriptor().getWorkflowId(), td.getWorkflowId()));
        if (alreadyRunningTrd != null)
            throw new Exception(String.format("Workflow %s is already running", td.getWorkflowId()));

        // From here on, only FS runs of scheduled tasks continue, and they only get their task
        // flags corrected; every other run returns unchanged.
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS)
            return; // Only check runs on FS
        if (!(td.getTaskProperties().getTaskType() instanceof ScheduledTask))
            return; // Only check with scheduled tasks

        // Both flags are set together even if only one was off, and the task descriptor is written
        // back so later dispatches use them.
        if (!td.isWaitWhenAlreadyRunning() || !td.isCancelPendingOnDispatch())
        {
            td.setWaitWhenAlreadyRunning(true);
            td.setCancelPendingOnDispatch(true);
            dataStore.getRuns().getTaskDescriptors().update(td);
            log.warn("{} was not correctly scheduled in the admin interface. 'Wait when already running' and 'Cancel pending on dispatch' now both updated to enabled", td.getWorkflowId());
        }
    }

    /**
     * Process given samples with its system activities.
     *
     * @param configPojo configuration settings to use
     * @param systemActivitiesDescriptors system activities to deal with
     *
     * @throws Exception
     */
    private void run(DataStore dataStore,
                     TaskRunDescriptor taskRunDescriptor,
                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                     Ensemble defaultEnsemble,
                     ImportAmalgamateComplexType configPojo,
                     TreeMap<Long, SystemActivityDescriptor> systemActivitiesDescriptors)
            throws Exception
    {
        // A LinkedHashSet keeps the newest-first order of the map and keeps only one copy of a
        // descriptor found by more than one source.
        Set<SystemActivityDescriptor> systemActivitiesToAmalgamate = new LinkedHashSet<>(systemActivitiesDescriptors.values());
        boolean isEmbedded = dataStore.getDataSource().isEmbedded();
        long maxTimeSpan = isEmbedded ? 7200000L : 3600000L; // 2 hours embedded, 1 hour otherwise

        // The loop returns after the first pass whose amalgamate call reports true; an exception
        // leaves the loop once the finally block has cleaned up.
        while (!systemActivitiesToAmalgamate.isEmpty())
        {
            // Both flags are read in the finally block and after it, so they are declared outside
            // the try.
            boolean amalgamated = false;
            boolean completed = false;
            // Holds the row ids of the blobs this pass flushed, so they can be removed if the pass
            // fails.
            RowIdSet rowIdSet = new RowIdSet();
            try
            {
                // collect the row ids of the blobs flushed for this run
                Runs runs = dataStore.getRuns();
                // The listener is keyed by this object and removed in the finally block. It keeps
                // only blobs with a non-negative row id that belong to this run's own system
                // activity.
                runs.getTimeSeriesBlobs().addFlushListener(this, blobs ->
                {
                    TimeSeriesBlob[] flushedBlobs = (TimeSeriesBlob[]) blobs;
                    // rowIdSet is locked on its own monitor because the listener adds to it and
                    // the finally block reads it.
                    synchronized (rowIdSet)
                    {
                        ObjectArrayUtils.forEachWhere(flushedBlobs,
                                arg -> ((TimeSeriesBlob) arg).getRowId() >= 0 &&
                                        ((TimeSeriesBlob) arg).getSystemActivityDescriptor() == taskRunDescriptor.getSystemActivityDescriptor(),
                                arg -> rowIdSet.add(((TimeSeriesBlob) arg).getRowId()));
                    }
                });
                TimeSeriesView timeSeriesView = new TimeSeriesView(runs.getTimeSeriesBlobs(),
                        ExternalTables.NONE, taskRunDescriptor.getRunTime().getRegionConfig(),
                        taskRunDescriptor.getSystemActivityDescriptor(),
                        taskRunDescriptor, moduleInstanceDescriptor, taskRunDescriptor.getTime0(),
                        runs.getModuleRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSystemActivityDescriptors(), runs.getSamples());
                timeSeriesView.setDefaultEnsemble(defaultEnsemble);
                timeSeriesView.setOverrulingViewPeriod(taskRunDescriptor.getRunTime().getOverrulingViewPeriod(defaultEnsemble));
                // Validation on write, modifiers and removal of deleted data on read are switched
                // off for amalgamation.
                timeSeriesView.setValidatedOnWrite(false);
                timeSeriesView.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false);
                timeSeriesView.setModifiersVisible(false);
                timeSeriesView.setRemoveDeletedOnRead(false);
                // Missing locations, parameters, qualifiers and module instances are added only
                // when the configuration does not ask to remove ids that are no longer in config.
                timeSeriesView.setAddMissingLocationsParametersQualifiersAndModuleInstances(!configPojo.getRemoveIdsNoLongerInConfig());
                RowIdSet deletedTimeSeriesRowIds = new RowIdSet();
                SystemActivityDescriptor[] systemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFrom(systemActivitiesToAmalgamate);
                // amalgamate gets maxTimeSpan as its limit and fills deletedTimeSeriesRowIds with
                // the rows it replaced. A false result is treated as partial and recorded as
                // PARTLY_AMALGAMATED below.
                amalgamated = timeSeriesView.amalgamate(systemActivityDescriptors, maxTimeSpan, deletedTimeSeriesRowIds);
                // This flush writes the amalgamated blobs before any samples are converted.
                dataStore.getRuns().getTimeSeriesBlobs().flush();
                
                // Samples of the processed activities are converted only after a full
                // amalgamation.
                if (amalgamated)
                    dataStore.getRuns().getSamples().convertObsolete(taskRunDescriptor, systemActivityDescriptors);

                // The second flush writes whatever convertObsolete left pending, so every blob of
                // this pass is stored before any rows are deleted.
                runs.getTimeSeriesBlobs().flush(); // process all pending blobs

                // Replaced time-series rows are queued on every pass, while task-run and task rows
                // are queued only after a full amalgamation.
                deletedRowsBuilder.addForEach("TIMESERIES", deletedTimeSeriesRowIds);
                if (amalgamated)
                {
                    ObjectArrayUtils.forEach(systemActivityDescriptors, argument -> addTaskRunAndSingleTaskToDeletedRowsOrUpdateExpiryTimes((SystemActivityDescriptor) argument));
                }

                // Each build takes a fresh global row id, and the rows are deleted before the
                // statuses below are set.
                deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));
                
                // Mark imported runs done
                final TaskRunStatus newStatus = amalgamated ? TaskRunStatus.AMALGAMATED : TaskRunStatus.PARTLY_AMALGAMATED;
                // Every task run of the processed activities gets the same status. A
                // PARTLY_AMALGAMATED run stays eligible, because
                // findImportSystemActivityDescriptors skips only AMALGAMATED runs.
                ObjectArrayUtils.forEach(dataStore.getRuns().getTaskRunDescriptors().getAll(systemActivityDescriptors), (e) ->
                        ((TaskRunDescriptor) e).setStatus(newStatus));
                // Set as the last step, so an exception anywhere above leaves it false and
                // triggers the cleanup below.
                completed = true;
            }
            finally
            {
                // The flush listener is removed after success and after failure, so it stops
                // collecting row ids once the pass ends.
                dataStore.removeListeners(this);
                if (!completed) // failed before completing
                {
                    // (partly) uncommitted blobs must be removed
                    dataStore.getRuns().getTimeSeriesBlobs().cancelUnflushed(taskRunDescriptor.getSystemActivityDescriptor());
                    // Blobs already flushed by this pass are removed through the row ids the
                    // listener collected.
                    dataStore.getRuns().getTimeSeriesBlobs().remove(rowIdSet);
                }
            }
            if (amalgamated)
                return;
        }
    }

    /**
     * Find all import runs based on the given configuration settings
     *
     * @param importConfig the configuration to use
     * @param systemActivities all found sample descriptors
     * @throws Exception
     */
    private void findImportSystemActivityDescriptors(
            final ImportAmalgamateComplexTypeSequence importConfig,
            final TreeMap<Long, SystemActivityDescriptor> systemActivities)
            throws Exception
    {
        assert importConfig != null;

        // Minimal age of a run based on dispatch time
        long minimalAge = CastorUtils.createTimeSpanFromCastor(importConfig.getImportRunMinimalAge());

        // Find all import runs to amalgamate
        Set<String> workflowIds = getWorkflowIds(importConfig);
        // The workflow set has already been resolved from explicit ids and patterns, so each
        // configured workflow is searched once.
        TaskRunDescriptor[] candidates = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(workflowIds);
        // Size before this source adds anything; the check at the end compares against it to log
        // when nothing was found.
        final int completedPositions = systemActivities.size();
        long now = System.currentTimeMillis();
        for (TaskRunDescriptor descriptor : candidates)
        {

            if (descriptor.isDeleted())
                continue;

            // An FS run that has not completed or terminated is skipped; runs of other types are
            // not checked for status here.
            if (descriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS && !descriptor.getStatus().isCompletedOrTerminated())
            {
                if (log.isDebugEnabled())
                    log.debug(descriptor + " is not amalgamated because it is still running");
                continue;
            }

            // On FS only runs created by the MC this amalgamate runs on are amalgamated
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS &&
                    !TextUtils.equals(taskRunDescriptor.getMasterControllerId(), descriptor.getMasterControllerId()))
            {
                if (log.isDebugEnabled())
                    log.debug(descriptor + " is not amalgamated because it is created by MC " +
                            descriptor.getMasterControllerId() + " and this amalgamate is running on "
                            + taskRunDescriptor.getMasterControllerId());
                continue;
            }
            // Only fully AMALGAMATED runs are skipped; PARTLY_AMALGAMATED runs are picked up
            // again.
            if (descriptor.getStatus() == TaskRunStatus.AMALGAMATED)
            {
                if (log.isDebugEnabled())
                    log.debug(descriptor + " is not amalgamated because it is already amalgamated");
                continue;
            }

            long dispatchTime = descriptor.getDispatchTime();
            // Example: with a minimal age of one hour, a run dispatched thirty minutes ago is
            // skipped, and one dispatched two hours ago goes on.
            if (now - dispatchTime < minimalAge)
            {
                if (log.isDebugEnabled())
                    log.debug(descriptor + " is not amalgamated because it too young (created after " +
                            new Date(now - minimalAge) + ")");
                continue;
            }
            // We increase the moment in time until it is unique
            while (systemActivities.containsKey(dispatchTime))
                dispatchTime++;
            // Example: if 1000 and 1001 are already keys, dispatch time 1000 becomes key 1002, so
            // no key found earlier is reused.
            CollectionUtils.extend(systemActivities, dispatchTime, descriptor.getSystemActivityDescriptor());
        }

        if (completedPositions == systemActivities.size())
            log.info("Amalgamate.Info:No import runs found to amalgamate");
    }

    /**
     * Resolves all workflow ids based on the given importedWorkflowIds.
     * Validates workflow ids
     *
     * @param importConfig
     * @return resolved workflow ids
     * @throws Exception
     */

    private Set<String> getWorkflowIds(
            final ImportAmalgamateComplexTypeSequence importConfig)
            throws Exception
    {
        // workflow ids
        Set<String> workflowIds = new HashSet();

        // The region's workflow descriptors are used both to check explicit ids and to expand
        // patterns.
        WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors();

        int length = importConfig.getWorkflowIdGroupCount();
        for (int i = 0; i < length; i++)
        {
            WorkflowIdGroup idGroup = importConfig.getWorkflowIdGroup(i);
            String workflowId = idGroup.getWorkflowId();
            // Each group carries either an explicit id or a pattern. Explicit ids are validated
            // one by one; patterns are expanded and checked by the overload below.
            if (workflowId != null)
            {
                validateWorkflowId(workflowDescriptors, workflowId);
                // The HashSet drops ids that several groups or patterns yield more than once.
                workflowIds.add(workflowId);
            }
            else
            {
                assert idGroup.getWorkflowIdPattern() != null;
                workflowIds.addAll(getWorkflowIds(workflowDescriptors, idGroup.getWorkflowIdPattern()));
            }
        }

        return workflowIds;
    }

    /**
     * Resolves given workflowIdPattern to one or more workflow ids
     *
     * @param workflowIdPattern
     * @return one or more possible workflow ids
     *
     * @throws Exception
     */

    private Set<String> getWorkflowIds(WorkflowDescriptors workflowDescriptors,
                                       final String workflowIdPattern)
            throws Exception
    {
        Set<String> workflowIds = new HashSet<String>(1);
        WildcardPattern pattern = new WildcardPattern(workflowIdPattern);

        int length = workflowDescriptors.size();
        for (int i = 0; i < length; i++)
        {
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(i);
            // A match on this amalgamate workflow itself or on a forecast workflow makes the whole
            // configuration fail; that workflow is not just skipped.
            if (pattern.matches(workflowDescriptor.getId()))
            {
                if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowDescriptor.getId()))
                    throw new Exception("Config.Error:" + workflowIdPattern + " matches own amalgamate workflow id");

                if (workflowDescriptor.isForecast())
                    throw new Exception("Config.Error:" + workflowIdPattern + " matches forecast workflow " + workflowDescriptor.getId());
                workflowIds.add(workflowDescriptor.getId());
                if (log.isDebugEnabled())
                    log.debug(workflowIdPattern + " matches workflow " + workflowDescriptor.getId());
            }
        }

        // A pattern that matches no workflow at all is also a configuration error.
        if (workflowIds.isEmpty())
            throw new Exception("Config.Error: no workflow matches pattern " + workflowIdPattern);

        return workflowIds;
    }

    /**
     * Validates the given workflow id
     *
     * @param workflowId
     * @throws Exception
     */
    private void validateWorkflowId(WorkflowDescriptors workflowDescriptors, final String workflowId)
            throws Exception
    {
        // The checks run in order: the id must be known, must not be this amalgamate workflow, and
        // must not be a forecast workflow. The first check that fails throws.
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
        if (workflowDescriptor == null)
            throw new Exception("Config.Error: Unknown workflow id " + workflowId);

        if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowId))
            throw new Exception("Config.Error: Do not list the amalgamate workflow to amalgamate, only pure import workflows:" + workflowId);

        if (workflowDescriptor.isForecast())
            throw new Exception("Config.Error: Do not list forecast workflows to amalgamate, only pure import workflows:" + workflowId);
    }

    /**
     * Find all service sessions that are not active anymore
     * @param activities contains all found process instance sessions
     * @throws SQLException
     */

    private void findInactiveServiceSessions(final Map<Long, SystemActivityDescriptor> activities)
            throws SQLException
    {
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();

        // As a criterion, we take the last complete run of the current workflow.

        long lastCompletedRunTime = DateUtils.YEAR1900;
        // Scans this workflow's runs for the latest dispatch time of a fully successful run other
        // than the current one; if there is none, the time stays at DateUtils.YEAR1900.
        TaskRunDescriptor[] runsToCheck = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(new HashSet(Collections.singletonList(workflowId)));
        for (TaskRunDescriptor taskRunDescriptor : runsToCheck)
        {
            // Do not take this run or non-done runs
            if (taskRunDescriptor == this.taskRunDescriptor ||
                    taskRunDescriptor.getDispatchTime() < lastCompletedRunTime ||
                    !taskRunDescriptor.getStatus().isFullySuccessful())
                continue;

            lastCompletedRunTime = taskRunDescriptor.getDispatchTime();
        }

        final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        if (log.isDebugEnabled())
            log.debug("last successful " + workflowId + " run time " + new Date(lastCompletedRunTime));

        // Search for all service session to remove

        if (log.isDebugEnabled())
            log.debug("Search for inactive PI sessions modified after " + new Date(lastCompletedRunTime - 86400000L));

        final long lastCompletedRunTimeConstant = lastCompletedRunTime;
        // Selects sessions of any type other than 0 that were modified after one day (86400000 ms)
        // before the last successful run, and whose last request is missing or over a day old.
        // Example: a run dispatched at 12:00 on day 10 takes in sessions modified after 12:00 on
        // day 9.
        dataStore.getDataSource().executeQuery("SELECT taskRunId, modificationTime FROM FewsSessions WHERE sessionType <> 0 AND modificationTime > ? AND (lastRequestTime IS NULL OR lastRequestTime < ?)", argument -> {
            ExtendedPreparedStatement statement = (ExtendedPreparedStatement) argument;
            statement.setTimestamp("modificationTime", lastCompletedRunTimeConstant - 86400000L);
            statement.setTimestamp("lastRequestTime", System.currentTimeMillis() - 86400000L);
        }, argument -> {
            ExtendedResultSet rs = (ExtendedResultSet) argument;
            rs.forEach(()
            -> {
                // Session rows whose taskRunId is not a known system activity are skipped.
                SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(rs.getString("taskRunId"));
                if (systemActivityDescriptor == null)
                    return;
                long modificationTime = rs.getTimeStampAsMillis("modificationTime");
                // The same key bump as for import runs, here starting from the session
                // modification time.
                while (activities.containsKey(modificationTime))
                    modificationTime++;
                CollectionUtils.extend(activities, modificationTime, systemActivityDescriptor);
            });
        });

    }

    /**
     * Find all samples that are imported but not belongs to a dispatched run.
     *
     * @param activities contains all found process instance sessions
     *
     * @throws Exception
     */

    private void findOrphans(final TreeMap<Long, SystemActivityDescriptor> activities)
            throws Exception
    {
        final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();

        log.warn("ImportAmalgamate.Warn: AMALGAMATE ORPHANS ENABLED. RE-AMALGAMATING COMPLETE DATABASE. " +
                "This should only be executed once on a data store that not had an active amalgamate module running for a long time.");

        // Every system activity found in FewsSessions, whatever its session type, counts as active
        // and is excluded.
        Set<SystemActivityDescriptor> activeSessions = getAllSessions();

        // Maps each system activity that has external historical blobs to its earliest creation
        // time, which becomes its key.
        Map<SystemActivityDescriptor, Long> internalSystemActivities =
                dataStore.getRuns().getTimeSeriesBlobs().getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
        // Process samples
        for (Map.Entry<SystemActivityDescriptor, Long> entry : internalSystemActivities.entrySet())
        {
            final SystemActivityDescriptor systemActivityDescriptor = entry.getKey();

            // An orphan has no task run, still has time series locally available, and has no
            // session row.
            if (taskRunDescriptors.get(systemActivityDescriptor) == null && systemActivityDescriptor.isTimeSeriesLocallyAvailable()
                    && !activeSessions.contains(systemActivityDescriptor))
            {
                long dispatchTime = entry.getValue();
                // increase the moment in time until it is unique
                while (activities.containsKey(dispatchTime))
                {
                    dispatchTime++;
                }
                CollectionUtils.extend(activities, dispatchTime, systemActivityDescriptor);
            }
        }

    }

    /**
     * Maps every FewsSessions row to its system activity; rows with an unknown taskRunId are
     * skipped, and repeated activities appear once in the set.
     */
    private Set<SystemActivityDescriptor> getAllSessions()
            throws SQLException
    {
        final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        final Set<SystemActivityDescriptor> activeSessions = new HashSet();

        dataStore.getDataSource().executeQuery("SELECT taskRunId FROM FewsSessions", argument1 -> {
            ExtendedResultSet rs = (ExtendedResultSet) argument1;
            rs.forEach(()
            -> {
                SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(rs.getString("taskRunId"));
                if (systemActivityDescriptor == null)
                    return;
                activeSessions.add(systemActivityDescriptor);
            });
        });

        return activeSessions;
    }

    /**
     * Called for each activity of a full amalgamation. A task run that still has children gets a
     * longer expiry time. Otherwise its module-run, completion, archive-metadata and task-run rows
     * are queued in deletedRowsBuilder, plus the task row for single tasks. Activities without a
     * task run are left alone.
     */
    private void addTaskRunAndSingleTaskToDeletedRowsOrUpdateExpiryTimes(SystemActivityDescriptor systemActivityDescriptor) throws Exception
    {
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(systemActivityDescriptor);
        if (taskRunDescriptor == null)
            return;

        // If neither simulated nor external forecast series remain locally, the activity's time
        // series are marked deleted.
        if (!taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() &&
                !taskRunDescriptor.getSystemActivityDescriptor().isExternalForecastTimeSeriesLocallyAvailable())
        {
            // No time series of this run are left locally
            taskRunDescriptor.getSystemActivityDescriptor().markTimeSeriesDeleted();
        }

        long maxChildrenExpiryTime = taskRunDescriptor.getMaxChildrenExpiryTime();
        // The new expiry is at least one day from now. Example: children expiring in three days
        // keep that time; with no children, Long.MIN_VALUE loses to now plus one day.
        long newExpiryTime = Math.max(maxChildrenExpiryTime, System.currentTimeMillis() + 86400000L);

        // This expiry update on the system activity is attempted in both branches below.
        dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(systemActivityDescriptor, newExpiryTime);

        // If scheduling a single task, task run must be deleted AND task descriptor.
        boolean scheduleSingleTasks = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getTaskType() instanceof SingleTask;
        // Long.MIN_VALUE from getMaxChildrenExpiryTime is the no-children case; any other value
        // keeps the run and its task.
        if (maxChildrenExpiryTime != Long.MIN_VALUE)
        {
            // The run still has children: extend its expiry time instead of deleting it
            taskRunDescriptor.setExpiryTime(newExpiryTime);
            dataStore.getRuns().getModuleRunDescriptors().updateExpiryTime(taskRunDescriptor, newExpiryTime);

            if (scheduleSingleTasks)
            {
                dataStore.getRuns().getTaskDescriptors().setExpiryTime(taskRunDescriptor.getTaskDescriptor(), newExpiryTime);
            }

            return; // Keep task
        }

        // Table names are upper-cased to match the TIMESERIES key used in run. The rows are only
        // queued here; deleteRows in run removes them.
        deletedRowsBuilder.addForEach("ModuleInstanceRuns".toUpperCase(), dataStore.getRuns().getModuleRunDescriptors().getGlobalRowIds(taskRunDescriptor));
        deletedRowsBuilder.addForEach("TaskRunCompletions".toUpperCase(), taskRunDescriptor.getCompletionGlobalRowIds());
        deletedRowsBuilder.addForEach("ArchiveMetaData".toUpperCase(), taskRunDescriptor.getArchiveMetaDataGlobalRowIds());
        deletedRowsBuilder.addForEach("TaskRuns".toUpperCase(), taskRunDescriptor.getGlobalRowIds());

        if (!scheduleSingleTasks)
            return;

        long taskGlobalRowId = dataStore.getRuns().getTaskDescriptors().getGlobalRowId(taskRunDescriptor.getTaskDescriptor());
        if (taskGlobalRowId == -1)
            return; // Task not found

        deletedRowsBuilder.add("Tasks".toUpperCase(), taskGlobalRowId);
    }

}
