/*
 * Writes a zip archive for a set of task run descriptors. exportArchive merges each descriptor's
 * ArchiveMetaData into one instance and gathers time series id lists along the way. It then opens
 * a FewsArchiveWriter, writes the archive info and the optional manifest, and calls write() if any
 * metadata was merged. write() queries the datastore one section at a time (creator task run ids,
 * tasks, task runs and completions, module runs, time series, what-if scenarios, warm states,
 * modifiers) and writes each section as synch data. Per-export state lives in instance fields, so
 * the setters must run before exportArchive and one instance should serve one export at a time.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.states.StateKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.sql.ExtendedConnection;

import org.apache.log4j.Logger;

public class ExportArchive {
    private static final Logger log = Logger.getLogger(ExportArchive.class);
    private final TimeSeriesBlobs timeSeriesBlobs;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final WarmStates warmStates;
    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Non-null only while exportArchive runs; write() and writeTimeSeriesSynchData use it without
     * a null check, so they may only be called from inside that window.
     */
    private FewsArchiveWriter fewsArchiveWriter = null;
    /**
     * Stays null when no subject descriptor carries archive metadata, and in that case write() is
     * skipped entirely.
     */
    private ArchiveMetaData archiveMetaData = null;
    /**
     * Resolved against each descriptor's time0 into an absolute Period, which widens the time
     * series selection for that descriptor's metadata; with NEVER, no extra period is applied.
     */
    private RelativePeriod additionalExternalHistoricalRelativePeriod = RelativePeriod.NEVER;
    private ZipArchive zipArchiveManifest = null;
    private TaskRunDescriptor[] subjectDescriptors = null;
    /**
     * Holds one list per merged metadata plus one list for the subjects' system activities;
     * writeTimeSeriesSynchData merges them all into a single scan list.
     */
    private List<LocalIntIdList> timeSeriesIntIds;
    private DataStore dataStore;

    /**
     * Caches the four runs collections once from dataStore.getRuns() and keeps the store itself so
     * that write() can open connections; a null store fails fast.
     */
    public ExportArchive(final DataStore dataStore) {
        super();
        if (dataStore == null) {
            throw new IllegalArgumentException("runs missing");
        }
        timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        warmStates = dataStore.getRuns().getWarmStates();
        taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        timeSeriesIntIds = new ArrayList<LocalIntIdList>();
        this.dataStore = dataStore;
    }

    public void exportArchive(final TaskRunDescriptor[] subjectDescriptors, final File archive) throws Exception {
        if (subjectDescriptors == null) throw new NullPointerException("Argument 'subjectDescriptors' missing");
        this.subjectDescriptors = subjectDescriptors;
        // Resetting the merged metadata and the id lists lets an instance be reused without
        // carrying data over from a previous export.
        this.archiveMetaData = null;
        timeSeriesIntIds.clear();
        if (log.isDebugEnabled()) log.debug("Merging archive meta data");
        for (final TaskRunDescriptor taskRunDescriptor : subjectDescriptors) {
            final ArchiveMetaData amd = taskRunDescriptor.getArchiveMetaData();
            // A descriptor without archive metadata adds nothing to the merge, although its system
            // activity time series are still collected below.
            if (amd == null) continue;
            try {
                // For example, a relative period of minus two days against a time0 of noon yields
                // the interval from two days before noon up to that time0, under the period's own
                // rules.
                final Period period = additionalExternalHistoricalRelativePeriod
                        .getPeriod(taskRunDescriptor.getTime0());
                mergeArchiveMetaData(amd, period);
            } catch (final Exception e) {
                // Any merge failure is wrapped so that callers see a single exception type, and no
                // archive file is opened.
                throw new ForecastArchiverException(e.getMessage(), e);
            }
        }
        if (log.isDebugEnabled()) log.debug("Getting timeseries for task run");
        try {
            // Collects the saved time series of the subjects' system activities with the ALL
            // query; this list is added after the per-metadata lists.
            timeSeriesIntIds.add(timeSeriesBlobs.getSavedSystemActivityLocalIntIds(
                    SystemActivityDescriptor.getSystemActivityDescriptors(subjectDescriptors),
                    TimeSeriesQueries.ALL));
        } catch (final DataStoreException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        // The archive info is written first and the optional manifest second; everything else
        // follows in write(), which needs merged metadata. The finally block closes the writer
        // even when writing fails.
        fewsArchiveWriter = new FewsArchiveWriter(archive);
        // The finally block closes and clears the writer even when writing fails, so a failed
        // export does not leave the archive file open.
        try {
            fewsArchiveWriter.writeArchiveInfo(subjectDescriptors);
            if (zipArchiveManifest != null) {
                if (log.isDebugEnabled()) log.debug("Writing manifest");
                fewsArchiveWriter.writeArchiveManifest(zipArchiveManifest);
            }
            if (log.isDebugEnabled()) log.debug("Writing");
            if (archiveMetaData != null) write();
        } finally {
            fewsArchiveWriter.close();
            fewsArchiveWriter = null;
        }
    }

    /**
     * The first call seeds the merged metadata with that run's task run id and dispatch time;
     * later calls add theirs as an extra creator key and dispatch time. Task run, module run and
     * state keys are merged without duplicates through contains checks. The time series ids for
     * this metadata, limited by the given period, are appended to timeSeriesIntIds.
     */
    private void mergeArchiveMetaData(final ArchiveMetaData archiveMetaData, final Period additionalExternalHistoricalPeriod) throws ForecastArchiverException {
        if (this.archiveMetaData == null) {
            this.archiveMetaData = new ArchiveMetaData(archiveMetaData.getTaskRunId(), archiveMetaData.getDispatchTime());
        } else {
            this.archiveMetaData.addCreatorTaskRunKey(archiveMetaData.getTaskRunId());
            this.archiveMetaData.addDispatchTime(archiveMetaData.getDispatchTime());
        }
        String[] taskRunKeys = archiveMetaData.getTaskRunKeys();
        for (final String taskRunKey : taskRunKeys) {
            if (!this.archiveMetaData.containsTaskRunKey(taskRunKey)) this.archiveMetaData.addTaskRunKey(taskRunKey);
        }
        final TripleKey<String, String, String>[] moduleRunKeys = archiveMetaData.getModuleRunKeys();
        for (final TripleKey<String, String, String> moduleRunKey : moduleRunKeys) {
            if (!this.archiveMetaData.containsModuleRunKey(moduleRunKey)) this.archiveMetaData.addModuleRunKey(moduleRunKey);
        }
        final StateKey[] stateKeys = archiveMetaData.getStateKeys();
        for (final StateKey stateKey : stateKeys) {
            if (!this.archiveMetaData.containsStateKey(stateKey)) this.archiveMetaData.addStateKey(stateKey);
        }
        final ModifierDescriptor[] modifierDescriptors = archiveMetaData.getModifierDescriptors();
        // Modifier descriptors are added as given, without the contains check used for the keys
        // above.
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            this.archiveMetaData.addModifierDescriptor(modifierDescriptor);
        }
        LocalIntIdList idList = TimeSeriesData.getTimeSeriesBlobsFromDatabase(archiveMetaData, timeSeriesBlobs, additionalExternalHistoricalPeriod);
        timeSeriesIntIds.add(idList);
    }

    /**
     * Sections are written in a fixed order, and each section is skipped when it has no keys.
     * MCException and DataStoreException are wrapped in ForecastArchiverException; any other
     * exception, such as an I/O failure from the writer, propagates unchanged.
     */
    private void write() throws Exception {
        try {
            // Resolves the full descriptors for the merged task runs; these drive the task, task
            // run and what-if key lists below.
            TaskRunDescriptor[] taskRunDescriptors = ArchiveUtils.getTaskRunDescriptors(archiveMetaData,
                                                                                        subjectDescriptors,
                                                                                        this.taskRunDescriptors);
            // Write the Creator TaskRun IDs
            Set<String> creatorTaskRunKeys = archiveMetaData.getCreatorTaskRunIds();
            // The creator task run ids are written as raw values, with no datastore lookup.
            if (!creatorTaskRunKeys.isEmpty()) {
                fewsArchiveWriter.writeSynchData(creatorTaskRunKeys.toArray(), ArchiveDataType.ARCHIVETASKRUNID);
            }

            // Write the Tasks
            List<String[]> taskKeys = ArchiveUtils.getTaskKeys(taskRunDescriptors);
            if (!taskKeys.isEmpty()) {
                ArchiveData tasksData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKS);
                SynchData[] taskSynchData;
                // Each section borrows its own connection through try-with-resources, so the
                // connection is released before the writer is touched.
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    taskSynchData = tasksData.getData(taskKeys, new DatabaseConnection(connection));
                }
                // A null result aborts the export. A short result only logs the unmatched keys and
                // writes what was found: for example, 3 keys that return 2 rows produce a warning
                // naming the one missing key.
                if (taskSynchData == null) {
                    throw new ForecastArchiverException("Could not retrieve any required archive Tasks from datastore.");
                } else if (taskSynchData.length != taskKeys.size()) {
                    List<String> missingList = getMissingKeys(taskKeys, taskSynchData);
                    log.warn("ExportArchive.Tasks: Could not retrieve all required archive Tasks from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(taskSynchData, ArchiveDataType.TASKS);
            }

            // write the TaskRuns (from selected Subjects)
            List<String[]> taskRunKeys = ArchiveUtils.getDecoratedTaskRunKeys(taskRunDescriptors);
            if (!taskRunKeys.isEmpty()) {
                ArchiveData taskRunsData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS);
                SynchData[] taskRunSynchData;
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    taskRunSynchData = taskRunsData.getData(taskRunKeys, new DatabaseConnection(connection));
                }
                if (taskRunSynchData == null) {
                    throw new ForecastArchiverException("Could not retrieve all required archive TaskRuns from datastore.");
                } else if (taskRunSynchData.length != taskRunKeys.size()) {
                    List<String> missingList = getMissingKeys(taskRunKeys, taskRunSynchData);
                    log.warn("ExportArchive.TaskRuns: Could not retrieve all required archive TaskRuns from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(taskRunSynchData, ArchiveDataType.TASKRUNS);

                // write the TaskRunCompletions (from selected Subjects)
                ArchiveData taskRunCompletionsData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNCOMPLETIONS);
                SynchData[] taskRunCompSynchData;
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    taskRunCompSynchData = taskRunCompletionsData.getData(taskRunKeys, new DatabaseConnection(connection));
                }
                // Only a null result is checked here; unlike the other sections, the count is not
                // compared with the number of keys.
                if (taskRunCompSynchData == null)
                    throw new ForecastArchiverException("Could not retrieve any required archive TaskRunCompletions from datastore.");
                fewsArchiveWriter.writeSynchData(taskRunCompSynchData, ArchiveDataType.TASKRUNCOMPLETIONS);
            }

            ArchiveData moduleRunData = ArchiveDataFactory.getInstance(ArchiveDataType.MODULERUNS);
            // Module run descriptors are resolved from the merged metadata, the stored module and
            // task runs, and the subjects.
            ModuleRunDescriptor[] moduleRunDescriptors = ArchiveUtils.getModuleRunDescriptors(archiveMetaData,
                                                                                              this.moduleRunDescriptors,
                                                                                              this.taskRunDescriptors,
                                                                                              subjectDescriptors);
            // ModuleRunData builds its synch data from the descriptors alone, without a
            // connection; a null result silently skips the section.
            SynchData[] moduleRunsSynchData = ((ModuleRunData) moduleRunData).getData(moduleRunDescriptors);
            if (moduleRunsSynchData != null) {
                fewsArchiveWriter.writeSynchData(moduleRunsSynchData, ArchiveDataType.MODULERUNS);
            }

            //write timeseries
            writeTimeSeriesSynchData();

            // WhatIf Scenarios
            ArchiveData whatIfScenarioData = ArchiveDataFactory.getInstance(ArchiveDataType.WHATIFSCENARIOS);
            final List<String[]> whatIfScenarioKeys = ArchiveUtils.getWhatIfKeys(taskRunDescriptors);
            if (!whatIfScenarioKeys.isEmpty()) {
                SynchData[] whatIfScenarioSynchData;
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    whatIfScenarioSynchData = whatIfScenarioData.getData(whatIfScenarioKeys, new DatabaseConnection(connection));
                }
                if (whatIfScenarioSynchData == null) {
                    throw new ForecastArchiverException("Could not retrieve any required archive WhatIfScenarios from datastore.");
                } else if (whatIfScenarioSynchData.length != whatIfScenarioKeys.size()) {
                    List<String> missingList = getMissingKeys(whatIfScenarioKeys, whatIfScenarioSynchData);
                    log.warn("ExportArchive.MissingWhatIfScenarios: Could not retrieve all required archive WhatIfScenarios from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(whatIfScenarioSynchData, ArchiveDataType.WHATIFSCENARIOS);
            }

            // States
            ArchiveData warmStateData = ArchiveDataFactory.getInstance(ArchiveDataType.WARMSTATES);
            // Warm state keys come from the merged state keys, the stored warm states and the
            // subjects.
            final List<String[]> warmStateKeys = ArchiveUtils.getWarmStateKeys(archiveMetaData,
                                                                               warmStates, subjectDescriptors);
            if (!warmStateKeys.isEmpty()) {
                SynchData[] stateSynchData;
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    stateSynchData = warmStateData.getData(warmStateKeys, new DatabaseConnection(connection));
                }
                if (stateSynchData == null) {
                    throw new ForecastArchiverException("Could not retrieve any required archive WarmStates from datastore.");
                } else if (stateSynchData.length != warmStateKeys.size()) {
                    List<String> missingList = getMissingKeys(warmStateKeys, stateSynchData);
                    log.warn("ExportArchive.States: Could not retrieve all required archive WarmStates from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(stateSynchData, ArchiveDataType.WARMSTATES);
            }

            // Modifiers
            ArchiveData modifierData = ArchiveDataFactory.getInstance(ArchiveDataType.MODIFIERDESCRIPTORS);
            // Modifier keys are taken only from the merged metadata's modifier descriptors.
            List<String[]> modifierKeys = ArchiveUtils.getModifierKeys(archiveMetaData);
            if (!modifierKeys.isEmpty()) {
                SynchData[] modifierSynchData;
                try (ExtendedConnection connection = dataStore.getDataSource().getConnection()) {
                    modifierSynchData = modifierData.getData(modifierKeys, new DatabaseConnection(connection));
                }
                if (modifierSynchData == null) {
                    throw new ForecastArchiverException("Could not retrieve all required archive ModifierDescriptors from datastore.");
                } else if (modifierSynchData.length != modifierKeys.size()) {
                    List<String> missingList = getMissingKeys(modifierKeys, modifierSynchData);
                    log.warn("ExportArchive.Modifiers: Could not retrieve all required archive Modifiers from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(modifierSynchData, ArchiveDataType.MODIFIERDESCRIPTORS);
            }
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        } catch (DataStoreException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Returns the string form of every key that no returned row matches, such as "[a, b]", for use
     * in the warning log. Matching uses Arrays.equals, so the lengths and all elements must agree.
     * Rows whose primary key cannot be read are skipped rather than failing the lookup. The cost
     * is the number of keys times the number of rows.
     */
    private static List<String> getMissingKeys(List<String[]> keys, SynchData[] synchDatas) {
        ArrayList<String> missingList = new ArrayList<>();
        for (String[] taskKey : keys) {
            boolean found = false;
            for (SynchData synchData : synchDatas) {
                final Object[] objects;
                try {
                    objects = synchData.getPrimaryKey();
                } catch (MCException e) {
                    continue;
                }
                if (Arrays.equals(taskKey, objects)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingList.add(Arrays.toString(taskKey));
            }
        }
        return missingList;
    }

    /**
     * Scans the merged id list twice: first only to count rows, because createZipEntry needs the
     * count up front, and then to read, convert and append each blob. Both scans must cover the
     * same list, or the count will not match the rows written.
     */
    private void writeTimeSeriesSynchData() throws ForecastArchiverException, DataStoreException, InterruptedException {
        LocalIntIdList[] lists = timeSeriesIntIds.toArray(new LocalIntIdList[timeSeriesIntIds.size()]);
        LocalIntIdList list = LocalIntIdList.merge(lists);
        final TimeSeriesData timeSeriesData = (TimeSeriesData) ArchiveDataFactory.getInstance(ArchiveDataType.TIMESERIES);
        // These single-element arrays let the anonymous callbacks update a counter and record a
        // failure from inside the scan.
        final int[] count = {0};
        TimeSeriesBlobsStorage.RowScanCallBack rowCounter = new TimeSeriesBlobsStorage.RowScanCallBack() {
            @Override
            public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, InputStream bytes, ReentrantLock lock) {
                count[0]++;
            }
        };
        timeSeriesBlobs.scanFull(list, rowCounter, false);
        final Exception[] exception = {null};
        fewsArchiveWriter.createZipEntry(ArchiveDataType.TIMESERIES, count[0]);
        TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
            @Override
            public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, InputStream bytes, ReentrantLock lock) {
                // After the first failure, the remaining rows are ignored but the scan runs to its
                // end, because found cannot throw a checked exception to stop it.
                if (exception[0] != null) return;
                try {
                    TimeSeries data = timeSeriesData.getData(timeSeriesBlob, IOUtils.readBytes(bytes));
                    fewsArchiveWriter.addDataToZipEntry(data);
                } catch (Exception e) {
                    exception[0] = e;
                }
            }
        };
        timeSeriesBlobs.scanFull(list, rowScanCallBack, true);
        // The entry is closed before a recorded failure is rethrown, so the writer is left in a
        // closable state for the finally block in exportArchive.
        fewsArchiveWriter.closeZipEntry();

        if (exception[0] != null) {
            throw new ForecastArchiverException(exception[0].getMessage(), exception[0]);
        }
    }

    /**
     * Rejects null; the period is read during the metadata merge, so it must be set before
     * exportArchive is called.
     */
    public void setAdditionalExternalHistoricalRelativePeriod(final RelativePeriod relativePeriod) {
        if (relativePeriod == null)
            throw new IllegalArgumentException("relativePeriod == null");
        additionalExternalHistoricalRelativePeriod = relativePeriod;
    }

    /**
     * A null value only logs a warning and keeps the previously set manifest, if any.
     */
    public void setArchiveManifest(final ZipArchive anArchiveManifest) {
        if (anArchiveManifest == null) {
            log.warn("Trying to set ArchiveManifest to null.");
            return;
        }
        zipArchiveManifest = anArchiveManifest;
    }
}
