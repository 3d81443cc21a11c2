/*
 * Merges the time series of finished import runs, quiet service sessions and orphaned system
 * activities through a time series view, then deletes the superseded rows and either deletes the
 * source runs or extends their expiry. The public run method first rejects a concurrent run,
 * checks the data store index and reads the configuration. It then gathers the candidates into one
 * map keyed by time in descending order, so the newest activity comes first in the array it passes
 * on. The private run method repeats the amalgamation in time-boxed passes, each followed by row
 * deletion and a status update, until everything is amalgamated or too little task time is left. A
 * cleaner pass then runs on the same activities, and the three instance fields, set at the start
 * of the public run method, are read by every helper.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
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
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportAmalgamate implements WorkflowPlugin {

    private static final Logger log = LogManager.getLogger();
    /**
     * Set at the start of run and read by every helper, so no helper may be called before run has
     * assigned it.
     */
    private DataStore dataStore = null;
    /**
     * The amalgamate task's own run, which supplies the master controller, workflow id, timeout
     * and region config; it is distinct from the candidate runs the helpers loop over, which
     * shadow this name as locals.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Assigned only after the null check in run, so the helpers can report configuration errors
     * against this file.
     */
    private ConfigFile moduleConfigFile = null;

    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile moduleConfigFile) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        // Checked before any other work, so a second concurrent amalgamate of the same workflow on
        // the same master controller fails without touching the data store.
        ensureSingleRun();
        {
            String lastTableProcessed = "ImportAmalgamate" + Sequences.getDatabaseIntId(dataStore.getDataSource()) + "_"
                + taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            // Pending data store changes are flushed before the deleted-row detection below reads
            // the store.
            this.dataStore.flush();
        }
        // The error flag is read before detection, so if the run had no error logged, any errors
        // logged while detecting deleted rows are cleared again and this step leaves the run's
        // error state unchanged.
        boolean errorLogged = taskRunDescriptor.getRunTime().isErrorLogged();
        boolean detectDeletedActual = this.dataStore.getRuns().detectDeleted(false, false);
        if (!errorLogged) taskRunDescriptor.getRunTime().clearErrorLogged();

        // A false result from detection leads to a forced refresh that rebuilds the index files
        // before any candidates are read.
        if (!detectDeletedActual) {
            log.info("Repair datastore index files");
            dataStore.getRuns().refresh(true);
        }

        if (moduleConfigFile == null)
            throw new ConfigException(String.format("No configuration found for %s", moduleInstanceDescriptor), null);
        this.moduleConfigFile = moduleConfigFile;

        final ImportAmalgamateComplexType config = (ImportAmalgamateComplexType)moduleConfigFile.unmarshal(ImportAmalgamateComplexType.class, taskRunDescriptor);

        // With reverse key order the values, and so the array built below, run from the latest
        // time to the earliest; keys are dispatch, modification or creation times in milliseconds,
        // made unique by each finder.
        TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptorMap =
            new TreeMap<Long, SystemActivityDescriptor>(Collections.<Long>reverseOrder());

        ImportAmalgamateComplexTypeSequence importAmalgamateComplexTypeSequence = config.getImportAmalgamateComplexTypeSequence();
        if (importAmalgamateComplexTypeSequence != null) {
            findImportSystemActivityDescriptors(importAmalgamateComplexTypeSequence, systemActivityDescriptorMap);
        }
        if (config.getAmalgamateClosedServiceSessions()) {
            findInactiveServiceSessions(systemActivityDescriptorMap);
        }
        if (config.getAmalgamateOrphans()) {
            findOrphans(systemActivityDescriptorMap);
        }
        SystemActivityDescriptor[] systemActivityDescriptors = SystemActivityDescriptor.clasz.newArrayFrom(systemActivityDescriptorMap.values());
        run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, config, systemActivityDescriptors);

        // The cleaner gets at most 30 minutes and must end 30 minutes before the task timeout:
        // with 50 minutes left it gets 20, and with 2 hours left it gets 30.
        Timeout timeout = Timeout.start(Math.min(1800000L, taskRunDescriptor.getRunTime().getTimeout().getTimeLeftMillis() - 1800000L));
        // Runs after amalgamation on the same activities, scoped to this run's master controller.
        ChildlessTaskRunsAndTasksCleaner.run(dataStore, taskRunDescriptor.getMasterControllerId(),
                                             false, false, systemActivityDescriptors, timeout);
    }

    /**
     * Fails when this workflow is already running on the same master controller, and makes sure a scheduled
     * distributed run has 'wait when already running' and 'cancel pending on dispatch' enabled.
     *
     * @throws Exception as defined by the workflow plugin
     */
    private void ensureSingleRun() throws Exception {
        // Another run counts as a duplicate only if it is a different object, has status RUNNING,
        // and matches both this run's master controller id and its workflow id.
        final TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        TaskRunDescriptor runningRun =
            dataStore.getRuns().getTaskRunDescriptors().getFirst(candidate -> candidate != taskRunDescriptor &&
                candidate.getStatus() == TaskRunStatus.RUNNING &&
                TextUtils.equals(candidate.getMasterControllerId(), taskRunDescriptor.getMasterControllerId()) &&
                TextUtils.equals(candidate.getTaskDescriptor().getWorkflowId(), taskDescriptor.getWorkflowId()));

        if (runningRun != null) throw new FewsException(String.format("Workflow %s is already running",
                                                                      taskDescriptor.getWorkflowId()));

        // The scheduling flags are enforced only for FS runs whose task is a scheduled task; every
        // other run returns here once the duplicate check has passed.
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS) return;

        if (!(taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask)) return;

        // Nothing is written when both flags are already enabled; otherwise both are set to true,
        // even if one was already on, and a warning is logged.
        if (taskDescriptor.isWaitWhenAlreadyRunning() && taskDescriptor.isCancelPendingOnDispatch()) return;

        final TaskDescriptors taskDescriptors = dataStore.getRuns().getTaskDescriptors();
        taskDescriptors.setWaitWhenAlreadyRunning(taskDescriptor, true);
        taskDescriptors.setCancelPendingOnDispatch(taskDescriptor, true);
        log.warn("%s was not correctly scheduled in the admin interface. " +
                 "'Wait when already running' and 'Cancel pending on dispatch' now both updated to enabled",
                 taskDescriptor.getWorkflowId());
    }

    /**
     * Each pass builds a fresh view and timeout, amalgamates, deletes the time series rows
     * collected during the pass, and sets every matching task run to AMALGAMATED or
     * PARTLY_AMALGAMATED. The loop ends when a pass amalgamates everything or when 30 minutes or
     * less of the task timeout remain.
     */
    private void run(DataStore dataStore,
                     TaskRunDescriptor taskRunDescriptor,
                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                     Ensemble ensemble, ImportAmalgamateComplexType config,
                     SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
        // Runs left PARTLY_AMALGAMATED by an earlier, interrupted amalgamate trigger the
        // compaction; the second argument is true unless this run is of type FS.
        if (ObjectArrayUtils.isTrueForAny(dataStore.getRuns().getTaskRunDescriptors().getAll(systemActivityDescriptors),
                                          d -> d.getStatus() == TaskRunStatus.PARTLY_AMALGAMATED)) {
            // compact index files if any of the runs have been partly amalgamated
            dataStore.getRuns().compactIndexFiles(false,
                taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS);
        }

        ElapsedTime elapsedTime = ElapsedTime.start();
        while (true) {
            // Each pass is capped at 2 hours on an embedded data source and 1 hour otherwise, and
            // must end 10 minutes before the task timeout: with 90 minutes left on a non-embedded
            // source the cap is 60 minutes, and with 40 minutes left it is 30.
            Timeout timeout = Timeout.start(Math.min(dataStore.getDataSource().isEmbedded()
                                                     ? 7200000L : 3600000L,
                                                     taskRunDescriptor.getRunTime().getTimeout().getTimeLeftMillis() - 600000L));

            // Receives from amalgamate the global row ids of time series rows to remove; after the
            // pass they are deleted from the database and dropped from the blob store.
            RowIdSet timeSeriesGlobalRowIds = new RowIdSet();
            Runs runs = dataStore.getRuns();
            TimeSeriesView view = new TimeSeriesView(runs, ExternalTables.NONE,
                                                     taskRunDescriptor.getRunTime().getRegionConfig(),
                                                     taskRunDescriptor.getSystemActivityDescriptor(),
                                                     taskRunDescriptor, moduleInstanceDescriptor,
                                                     taskRunDescriptor.getTime0());
            view.setDefaultEnsemble(ensemble);
            view.setOverrulingViewPeriod(taskRunDescriptor.getRunTime().getOverrulingViewPeriod(ensemble));
            view.setValidatedOnWrite(false);
            view.setTrimMissingsRegularExternalHistoricalWhenOverwritingMissings(false);
            view.setModifiersVisible(false);
            view.setRemoveDeletedOnRead(false);
            // Missing locations, parameters, qualifiers and module instances are added only when
            // the configuration keeps ids that are no longer in the region config.
            view.setAddMissingLocationsParametersQualifiersAndModuleInstances(!config.getRemoveIdsNoLongerInConfig());

            RowIdSet sampleParameterGlobalRowIds = new RowIdSet();
            // Set by amalgamate to tell whether the output is complete; when it is not, runs
            // without forecast, simulated or historical event series get their time series marked
            // deleted.
            BooleanOutput completed = Output.of(false);
            // A false result is treated as partial: statuses become PARTLY_AMALGAMATED, and the
            // loop tries another pass if enough time is left.
            boolean amalgamated = view.amalgamate(systemActivityDescriptors, timeout, timeSeriesGlobalRowIds, completed);
            // Blobs are flushed before the deletion step below removes rows and blob entries.
            runs.getTimeSeriesBlobs().flush();

            // Obsolete samples are converted only after a full amalgamation.
            if (amalgamated) dataStore.getRuns().getSamples().convertObsolete(taskRunDescriptor, systemActivityDescriptors);
            // Time series rows are deleted after every pass, even a partial one, but task run rows
            // are deleted only after a full amalgamation.
            deleteAmalgamatedAndDeleteOrUpdateExpiryTimeRelatedRows(systemActivityDescriptors,
                                                                    timeSeriesGlobalRowIds,
                                                                    amalgamated,
                                                                    completed.get());
            TaskRunStatus newStatus = amalgamated ? TaskRunStatus.AMALGAMATED : TaskRunStatus.PARTLY_AMALGAMATED;
            ObjectArrayUtils.forEach(dataStore.getRuns().getTaskRunDescriptors().getAll(systemActivityDescriptors),
                                     d -> d.setStatus(newStatus));
            if (amalgamated) {
                return;
            }
            // The check uses the task's remaining time rather than the pass timeout, so a pass
            // that stops early with plenty of time left is followed by another pass.
            if (taskRunDescriptor.getRunTime().getTimeout().getTimeLeftMillis() <= 1800000L) {
                // stop when 30 minutes or less are left; the next run continues
                log.info("Amalgamate.Info: Amalgamate timed out after %s, it will continue the next time", elapsedTime);
                return;
            }
        }
    }

    /**
     * Delete source task run(s) and delete or update expiry time of their descendants from database.
     */
    private void deleteAmalgamatedAndDeleteOrUpdateExpiryTimeRelatedRows(
        SystemActivityDescriptor[] systemActivityDescriptors,
        RowIdSet timeSeriesGlobalRowIds,
        boolean amalgamated,
        boolean outputComplete) throws Exception {

        // The processor and builder share the key ImportAmalgamate<database id>_<workflow id>; for
        // database 3 and workflow Amalgamate it is ImportAmalgamate3_Amalgamate.
        int databaseIntId = Sequences.getDatabaseIntId(dataStore.getDataSource());
        TaskDescriptor amalgamateTaskDescriptor = taskRunDescriptor.getTaskDescriptor();
        String lastTableProcessed = String.format("ImportAmalgamate%d_%s", databaseIntId, amalgamateTaskDescriptor.getWorkflowId());
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(
            dataStore.getDataSource(), lastTableProcessed, new RowIdSet(), Long.MAX_VALUE);

        // The builder is stamped with the database's global row id regeneration time.
        long currentTimeLong = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
        DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(currentTimeLong, lastTableProcessed);

        // The time series ids are always added, so rows collected during a partial pass are
        // deleted as well.
        deletedRowsBuilder.addForEach("TIMESERIES", timeSeriesGlobalRowIds);
        if (amalgamated) {
            // Runs whose children still have an expiry time add no rows here; their expiry is
            // extended instead.
            ObjectArrayUtils.forEach(systemActivityDescriptors, d -> addTaskRunAndSingleTaskToDeletedRowsOrUpdateExpiryTimes(d, outputComplete, deletedRowsBuilder));
        }
        // All collected rows are deleted in a single call, tagged with a fresh global row id from
        // the database sequence.
        deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));

        // Blob entries for the same ids are removed only after their rows are deleted, so an
        // exception in deleteRows leaves them in place.
        dataStore.getRuns().getTimeSeriesBlobs().remove(timeSeriesGlobalRowIds);
    }

    /**
     * Adds finished import runs of the configured workflows to the map. A run is skipped if it is
     * deleted, if it is an FS run not yet completed or terminated, if this amalgamate is an FS run
     * and the run was created on another master controller, if it is already AMALGAMATED, if it
     * belongs to a what-if scenario, or if it was dispatched less recently than the minimal age.
     */
    private void findImportSystemActivityDescriptors(ImportAmalgamateComplexTypeSequence config,
                                                     TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptorMap) throws Exception {
        assert config != null;

        // Converted to milliseconds so it can be compared with the difference between the current
        // time and a dispatch time.
        long importRunMinimalAge = CastorUtils.createTimeSpanFromCastor(
            config.getImportRunMinimalAge(), moduleConfigFile);

        Set<String> workflowIds = getWorkflowIds(config);

        TaskRunDescriptor[] taskRunDescriptors =
            dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(workflowIds);
        // The size is compared after the loop only to log when no run was added.
        int oldSize = systemActivityDescriptorMap.size();
        long currentTime = System.currentTimeMillis();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (taskRunDescriptor.isDeleted()) continue;

            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS &&
                !taskRunDescriptor.getStatus().isCompletedOrTerminated()) {
                log.debug("%s is not amalgamated because it is still running", taskRunDescriptor);
                continue;
            }
            if (this.taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.FS &&
                !TextUtils.equals(this.taskRunDescriptor.getMasterControllerId(), taskRunDescriptor.getMasterControllerId())) {
                if (log.isDebugEnabled())
                    log.debug(taskRunDescriptor + " is not amalgamated because it is created by MC " + taskRunDescriptor.getMasterControllerId() + " and this amalgamate is running on " + this.taskRunDescriptor.getMasterControllerId());
                continue;
            }

            if (taskRunDescriptor.getStatus() == TaskRunStatus.AMALGAMATED) {
                log.debug("%s is not amalgamated because it is already amalgamated", taskRunDescriptor);
                continue;
            }

            if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
                log.debug("%s is not amalgamated because it belongs to what-if %s",
                          taskRunDescriptor, taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());
                continue;
            }

            // The dispatch time becomes the map key; if that key is taken, the loop below raises
            // it one millisecond at a time until it is free, so runs dispatched in the same
            // millisecond all stay in the map, with the bumped one sorting just before the other.
            long dateTime = taskRunDescriptor.getDispatchTime();

            // With a minimal age of one hour, a run dispatched 59 minutes ago is skipped and one
            // dispatched 61 minutes ago is taken.
            if (currentTime - dateTime < importRunMinimalAge) {
                log.debug("%s is not amalgamated because it too young (created after %tc)",
                          taskRunDescriptor, currentTime - importRunMinimalAge);
                continue;
            }

            while (systemActivityDescriptorMap.containsKey(dateTime)) ++dateTime;
            CollectionUtils.extend(systemActivityDescriptorMap,
                                   dateTime,
                                   taskRunDescriptor.getSystemActivityDescriptor());
        }

        if (oldSize == systemActivityDescriptorMap.size())
            log.info("Amalgamate.Info:No import runs found to amalgamate");
    }

    /**
     * Returns the union of explicit ids and pattern matches from all groups, with duplicates
     * collapsing in the set. Each explicit id must exist, each pattern must match at least one
     * workflow, and neither may name this amalgamate workflow or a forecast workflow; otherwise a
     * configuration error is thrown.
     */
    private Set<String> getWorkflowIds(ImportAmalgamateComplexTypeSequence config) throws Exception {
        Set<String> workflowIds = new HashSet<String>();
        
        WorkflowDescriptors workflowDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors();
        for (int index = 0; index < config.getWorkflowIdGroupCount(); ++index) {
            WorkflowIdGroup workflowIdGroup = config.getWorkflowIdGroup(index);
            final String workflowId = workflowIdGroup.getWorkflowId();
            if (workflowId != null) {
                validateWorkflowId(workflowDescriptors, workflowId);
                workflowIds.add(workflowId);
            } else {
                assert workflowIdGroup.getWorkflowIdPattern() != null;
                workflowIds.addAll(getWorkflowIds(workflowDescriptors, workflowIdGroup.getWorkflowIdPattern()));
            }
        }
        return workflowIds;
    }

    /**
     * Expands a wildcard pattern against the region's workflows. The first match that is this
     * amalgamate workflow or a forecast workflow throws, and a pattern that matches nothing throws
     * as well.
     */
    private Set<String> getWorkflowIds(WorkflowDescriptors workflowDescriptors,
                                       final String workflowIdPattern) throws Exception {
        final Set<String> workflowIds = new HashSet<String>(1);
        final WildcardPattern workflowIdWildcardPattern = new WildcardPattern(workflowIdPattern);
        workflowDescriptors.forEachWhere(
            w -> {
                return workflowIdWildcardPattern.matches(w.getId());
            }, w -> {
                if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(w.getId()))
                    throw moduleConfigFile.error("%s matches own amalgamate workflow id", workflowIdPattern);

                if (w.isForecast())
                    throw moduleConfigFile.error("%s matches forecast workflow %s", workflowIdPattern, w.getId());

                workflowIds.add(w.getId());
                log.debug("%s matches workflow %s", workflowIdPattern, w.getId());
            });
        if (workflowIds.isEmpty())
            throw moduleConfigFile.error("no workflow matches pattern %s", workflowIdPattern);

        return workflowIds;
    }

    /**
     * An unknown id fails through requireNonNull with the config file message; after that the
     * amalgamate's own workflow and any forecast workflow are rejected.
     */
    private void validateWorkflowId(WorkflowDescriptors workflowDescriptors, String workflowId) throws Exception {
        WorkflowDescriptor workflowDescriptor =
                ObjectUtils.requireNonNull(workflowDescriptors.get(workflowId),
                        moduleConfigFile.message("Unknown workflow id %s", workflowId));
        if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowId))
            throw moduleConfigFile.error(
                    "Do not list the amalgamate workflow to amalgamate, only pure import workflows:%s", workflowId);

        if (workflowDescriptor.isForecast())
            throw moduleConfigFile.error(
                    "Do not list forecast workflows to amalgamate, only pure import workflows:%s", workflowId);
    }

    /**
     * Adds service sessions that have gone quiet. The reference time is the latest dispatch time
     * of a fully successful earlier run of this same workflow, or 1900 if there is none. A session
     * qualifies if its type is not 0, it was modified later than one day before the reference
     * time, and it has had no request in the last day; sessions whose task run id maps to no known
     * system activity are ignored.
     */
    private void findInactiveServiceSessions(final Map<Long, SystemActivityDescriptor> systemActivityDescriptorMap) throws SQLException {
        String webserviceImportWorkflowName = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        long lastSuccessfullRunTime = DateUtils.YEAR1900;
        TaskRunDescriptor[] webserviceImportTaskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(
            new HashSet<String>(Collections.singletonList(webserviceImportWorkflowName)));
        for (TaskRunDescriptor candidate : webserviceImportTaskRunDescriptors) {
            if (candidate == taskRunDescriptor) continue;
            // The current run is skipped, so only other runs can set the reference time; with >= a
            // later run that has an equal dispatch time still counts.
            if (candidate.getDispatchTime() >= lastSuccessfullRunTime && candidate.getStatus().isFullySuccessful()) {
                lastSuccessfullRunTime = candidate.getDispatchTime();
            }
        }
        final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        log.debug("last successful %s run time %tc", webserviceImportWorkflowName, lastSuccessfullRunTime);
        log.debug("Search for inactive PI sessions modified after %tc", lastSuccessfullRunTime - 86400000L);
        final long finalLastSuccessfullRunTime = lastSuccessfullRunTime;
        dataStore.getDataSource().executeQuery(
            "SELECT taskRunId, modificationTime FROM FewsSessions WHERE sessionType <> 0 AND modificationTime > ? AND (lastRequestTime IS NULL OR lastRequestTime < ?)", x -> {
                ExtendedPreparedStatement e = (ExtendedPreparedStatement) x;
                // Parameters are bound by column name. If the last success was at noon yesterday,
                // sessions modified after noon two days ago that have been idle for the last 24
                // hours qualify.
                e.setTimestamp("modificationTime", finalLastSuccessfullRunTime - 86400000L);
                e.setTimestamp("lastRequestTime", System.currentTimeMillis() - 86400000L);
            }, x -> {
                ExtendedResultSet rs = (ExtendedResultSet) x;
                rs.forEach(() -> {
                    final SystemActivityDescriptor s = systemActivityDescriptors.get(rs.getString("taskRunId"));
                    if (s == null) return;
                    // Keyed by modification time, using the same one-millisecond bump on
                    // collisions as the import runs.
                    long dateTime = rs.getTimeStampAsMillis("modificationTime");
                    while (systemActivityDescriptorMap.containsKey(dateTime)) ++dateTime;
                    CollectionUtils.extend(systemActivityDescriptorMap, dateTime, s);
                });
            });
    }

    /**
     * Adds system activities that have external historical time series blobs but no task run and
     * no session entry, and whose time series are still locally available; each is keyed by its
     * earliest blob creation time. Every blob group is scanned, so this covers the whole data
     * store.
     */
    private void findOrphans(
        TreeMap<Long, SystemActivityDescriptor> systemActivityDescriptorMap) throws Exception {
        log.warn("ImportAmalgamate.Warn: AMALGAMATE ORPHANS ENABLED. RE-AMALGAMATING COMPLETE DATABASE. This should only be executed once on a data store that not had an active amalgamate module running for a long time.");
        final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        final Set<SystemActivityDescriptor> allSessions = this.getAllSessions();
        for (Map.Entry<SystemActivityDescriptor, Long> entry : dataStore.getRuns().getTimeSeriesBlobs().getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity().entrySet()) {
            final SystemActivityDescriptor s = entry.getKey();
            if (taskRunDescriptors.get(s) != null) continue;
            if (!s.isTimeSeriesLocallyAvailable()) continue;
            if (allSessions.contains(s)) continue;
            long dateTime = (long) entry.getValue();
            while (systemActivityDescriptorMap.containsKey(dateTime)) ++dateTime;
            CollectionUtils.extend(systemActivityDescriptorMap, dateTime, s);
        }
    }

    /**
     * Maps every FewsSessions row to its system activity and drops rows with an unknown task run
     * id; the result keeps sessions out of the orphan set, whatever state they are in.
     */
    private Set<SystemActivityDescriptor> getAllSessions() throws SQLException {
        final SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        final HashSet<SystemActivityDescriptor> allSessions = new HashSet<>();
        dataStore.getDataSource().executeQuery("SELECT taskRunId FROM FewsSessions", x -> {
            ExtendedResultSet rs = (ExtendedResultSet) x;
            rs.forEach(() -> {
                final SystemActivityDescriptor s = systemActivityDescriptors.get(rs.getString("taskRunId"));
                if (s == null) return;
                allSessions.add(s);
            });
        });
        return allSessions;
    }

    /**
     * Updates the expiry times of the task run and its descendants when they have children with an expiry time,
     * otherwise adds the task run rows (and the task of a single run) to the deleted rows.
     */
    private void addTaskRunAndSingleTaskToDeletedRowsOrUpdateExpiryTimes(SystemActivityDescriptor systemActivityDescriptor,
                                                                               boolean outputComplete,
                                                                               DeletedRowsBuilder deletedRowsBuilder) throws Exception {
        // Activities without a task run add nothing here; this includes every orphan, since
        // findOrphans keeps only activities that have no task run.
        final TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(systemActivityDescriptor);
        if (descriptor == null)
            return;

        // Runs that hold external forecast, simulated or historical event series keep their time
        // series; for all other runs the time series are marked deleted when the pass output is
        // not complete.
        boolean addToExpiryTimes = descriptor.isExternalForecastTimeSeriesLocallyAvailable() ||
            descriptor.isSimulatedTimeSeriesLocallyAvailable() ||
            descriptor.isHistoricalEventTimeSeriesLocallyAvailable();
        if (!addToExpiryTimes && !outputComplete)
            descriptor.getSystemActivityDescriptor().markTimeSeriesDeleted();

        // Long.MIN_VALUE means no child has an expiry time. The new expiry is at least one day
        // from now: with no children, or children expiring sooner, it is now plus 24 hours, and
        // with a child expiring in a week it is that child's time.
        long maxChildrenExpiryTime = descriptor.getMaxChildrenExpiryTime();
        long minimalValueForForecastAndSimulatedRuns = System.currentTimeMillis() + 86400000L;
        long maxExpiryTime = Math.max(maxChildrenExpiryTime, minimalValueForForecastAndSimulatedRuns);
        // Tried on the system activity of every run, before the branch below decides whether the
        // rows are kept or deleted.
        dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(systemActivityDescriptor, maxExpiryTime);
        // Only tasks that have no scheduling and are not triggered count as belonging to this
        // single run, so their task row or expiry is handled together with it.
        boolean processSingleRun = descriptor.getTaskDescriptor().getScheduling() == TaskScheduling.NONE && !descriptor.getTaskDescriptor().isTriggered();

        // When children have an expiry time, the run rows are kept and their expiry is extended
        // instead of being deleted.
        if (maxChildrenExpiryTime != Long.MIN_VALUE) {
            descriptor.setExpiryTime(maxExpiryTime);
            dataStore.getRuns().getModuleRunDescriptors().updateExpiryTime(descriptor, maxExpiryTime);
            if (processSingleRun)
                dataStore.getRuns().getTaskDescriptors().setExpiryTime(descriptor.getTaskDescriptor(), maxExpiryTime);
            return;
        }

        // Delete the run rows: ModuleInstanceRuns first, then TaskRunCompletions, ArchiveMetaData and finally TaskRuns.
        deletedRowsBuilder.
            addForEach("ModuleInstanceRuns".toUpperCase(), this.dataStore.getRuns().getModuleRunDescriptors().getGlobalRowIds(descriptor));
        deletedRowsBuilder.
            addForEach("TaskRunCompletions".toUpperCase(), descriptor.getCompletionGlobalRowIds());
        deletedRowsBuilder.
            addForEach("ArchiveMetaData".toUpperCase(), descriptor.getArchiveMetaDataGlobalRowIds());
        deletedRowsBuilder.
            addForEach("TaskRuns".toUpperCase(), descriptor.getGlobalRowIds());
        if (!processSingleRun)
            return;
        // also remove the task of a non-scheduled, non-triggered single run
        long taskGlobalRowId = this.dataStore.getRuns().getTaskDescriptors().getGlobalRowId(descriptor.getTaskDescriptor());
        // A value of -1 means the task has no global row id, so nothing is added.
        if (taskGlobalRowId == -1L) return;
        deletedRowsBuilder.add("Tasks".toUpperCase(), taskGlobalRowId);
    }
}
