/*
 * Exports one or more task runs into a single ZIP archive, together with the tasks, completions,
 * module instance runs, time series, what-if scenarios, warm states and modifier descriptors they
 * refer to. exportArchive first merges the ArchiveMetaData of every subject descriptor into one
 * instance field, collecting time series id lists along the way. It then opens a
 * FewsArchiveWriter, writes archive info and an optional manifest, and lets write() fetch each
 * record kind from the database by key and hand it to the writer. Module instance runs and warm
 * states are filtered against a per task run latest available time derived from the fetched
 * TaskRuns. The merged metadata, id lists and writer live in fields, so an instance runs one
 * export at a time.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.forecastdata.WarmState;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorKey;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.states.StateKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;

import org.apache.log4j.Logger;

public class ExportArchive
{
    private static final Logger log = Logger.getLogger(ExportArchive.class);

    /**
     * Kept for the key-based getData calls in write(); the three run collections below come from
     * the Runs passed to the constructor.
     */
    private final DatabaseConnection databaseConnection;
    private final TimeSeriesBlobs timeSeriesBlobs;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Non-null only while exportArchive runs; it is created there and closed and cleared in its
     * finally block.
     */
    private FewsArchiveWriter fewsArchiveWriter;
    /**
     * The merged metadata of the current export; null until mergeArchiveMetaData sees the first
     * descriptor that has metadata, and reset at the start of each export.
     */
    private ArchiveMetaData archiveMetaData;
    /**
     * Anchored at each descriptor's time0 to give the extra historical period passed to the time
     * series lookup; the default is RelativePeriod.NEVER.
     */
    private RelativePeriod additionalExternalHistoricalRelativePeriod = RelativePeriod.NEVER;
    /**
     * Written into every later archive once set; setArchiveManifest ignores null, so it cannot be
     * cleared.
     */
    private ZipArchive zipArchiveManifest;
    
    /**
     * One LocalIntIdList per merged metadata, appended by mergeArchiveMetaData and merged into one
     * list by writeTimeSeriesSynchData.
     */
    List /* <LocalIntIdList> */ timeSeriesIntIds;
    
    public ExportArchive(DatabaseConnection databaseConnection, Runs runs)
    {
        if (databaseConnection == null) throw new IllegalArgumentException("databaseConnection missing");
        if (runs == null) throw new IllegalArgumentException("runs missing");

        this.databaseConnection = databaseConnection;
        // The three collections are read from runs once here and reused by every export.
        this.timeSeriesBlobs = runs.getTimeSeriesBlobs();
        this.moduleInstanceRunDescriptors = runs.getModuleInstanceRunDescriptors();
        this.taskRunDescriptors = runs.getTaskRunDescriptors();
        
        timeSeriesIntIds = new ArrayList();
    }

    public void exportArchive(TaskRunDescriptor[] subjectDescriptors, File archive) throws ForecastArchiverException {
        if (subjectDescriptors == null)
        {
            throw new NullPointerException("Argument 'subjectDescriptors' missing");
        }

        // First collect all metadata (of these runs only: ForecastArchiver exports one run per archive with one instance).
        archiveMetaData = null;
        // Cleared so ids from an earlier export never leak into this archive.
        timeSeriesIntIds = new ArrayList();
        for (int i = 0; i < subjectDescriptors.length; i++)
        {
            // This local shadows the field; mergeArchiveMetaData receives it as input and folds it
            // into the field this.archiveMetaData.
            ArchiveMetaData archiveMetaData = subjectDescriptors[i].getArchiveMetaData();
            if (archiveMetaData != null)
            {
                try
                {
                    // The relative period is resolved per descriptor, so each run gets its extra
                    // historical period relative to its own time0.
                    Period additionalExternalHistoricalPeriod = additionalExternalHistoricalRelativePeriod.getPeriod(subjectDescriptors[i].getTime0());
                    mergeArchiveMetaData(archiveMetaData, additionalExternalHistoricalPeriod);
                }
                catch (Exception e)
                {
                    // Any failure while merging, including database lookups of time series ids,
                    // aborts the export before the archive file is opened.
                    throw new ForecastArchiverException(e.getMessage(), e);
                }
            }
        }

        fewsArchiveWriter = new FewsArchiveWriter(archive);
        try
        {
            // Archive info and the manifest are written even when no descriptor had metadata; in
            // that case the archive holds nothing else.
            fewsArchiveWriter.writeArchiveInfo(subjectDescriptors);
            if (zipArchiveManifest != null) {
                fewsArchiveWriter.writeArchiveManifest(zipArchiveManifest);
            }
            
            // Secondly write all objects to ZIP 
            if (archiveMetaData != null) write();
            
        }
        finally
        {
            // Runs on success and on failure, so the ZIP is always closed; the field is cleared so
            // no later call can reuse a closed writer.
            fewsArchiveWriter.close();
            fewsArchiveWriter = null;
        }
        
    }
    
    /**
     * Folds one descriptor's metadata into this.archiveMetaData. The first call builds a fresh
     * ArchiveMetaData from its task run id and dispatch time; later calls add those as an extra
     * creator task run key and dispatch time. Each key kind is then copied across only when not
     * already present, so the merged lists hold each key once. That uniqueness matters later,
     * because the key sets built from these lists hold arrays, which compare by identity and would
     * not deduplicate by content.
     */
    private void mergeArchiveMetaData(ArchiveMetaData archiveMetaData, Period additionalExternalHistoricalPeriod) throws ForecastArchiverException {
        
        if (this.archiveMetaData == null) {
            this.archiveMetaData = new ArchiveMetaData(archiveMetaData.getTaskRunId(), archiveMetaData.getDispatchTime());
        } else {
            this.archiveMetaData.addCreatorTaskRunKey(archiveMetaData.getTaskRunId());
            this.archiveMetaData.addDispatchTime(archiveMetaData.getDispatchTime());
        }

        // Merge TaskKeys
        String[] taskKeys = archiveMetaData.getTaskKeys();
        for (int i = 0; i < taskKeys.length; i++)
        {
            if (!this.archiveMetaData.containsTaskKey(taskKeys[i]))
                this.archiveMetaData.addTaskKey(taskKeys[i]);
        }        
        
        // Merge TaskRunKeys
        String[] taskRunKeys = archiveMetaData.getTaskRunKeys();
        for (int i = 0; i < taskRunKeys.length; i++)
        {
            if (!this.archiveMetaData.containsTaskRunKey(taskRunKeys[i]))
                this.archiveMetaData.addTaskRunKey(taskRunKeys[i]);
        }        
        

        // Merge ModuleInstanceRunKeys
        TripleKey<String, String, String>[] moduleInstanceRunKeys = archiveMetaData.getModuleInstanceRunKeys();
        for (int i = 0; i < moduleInstanceRunKeys.length; i++)
        {
            if (!this.archiveMetaData.containsModuleInstanceRunKey(moduleInstanceRunKeys[i]))
                this.archiveMetaData.addModuleInstanceRunKey(moduleInstanceRunKeys[i]);
        }
        
        // Merge StateKeys
        StateKey[] stateKeys = archiveMetaData.getStateKeys();
        for (int i = 0; i < stateKeys.length; i++)
        {
            if (!this.archiveMetaData.containsStateKey(stateKeys[i]))
                this.archiveMetaData.addStateKey(stateKeys[i]);
        }
        
        // Merge WhatIfScenarioKeys
        String[] whatIfScenarioKeys = archiveMetaData.getWhatIfScenarioKeys();
        for (int i = 0; i < whatIfScenarioKeys.length; i++)
        {
            if (!this.archiveMetaData.containsWhatIfScenarioKey(whatIfScenarioKeys[i]))
                this.archiveMetaData.addWhatIfScenarioKey(whatIfScenarioKeys[i]);
        }
        
        // Merge ModifierDescriptorKeys 
        ModifierDescriptorKey[] modifierDescriptorKeys = archiveMetaData.getModifierDescriptorKeys();
        for (int i = 0; i < modifierDescriptorKeys.length; i++)
        {
            if (!this.archiveMetaData.containsModifierDescriptorKey(modifierDescriptorKeys[i]))
                this.archiveMetaData.addModifierDescriptorKey(modifierDescriptorKeys[i]);
        }        
        
        // Merge TimeSeriesKeys
        LocalIntIdList idList = TimeSeriesData.getTimeSeriesBlobsFromDatabase(archiveMetaData, 
                                                                              timeSeriesBlobs,
                                                                              additionalExternalHistoricalPeriod);
        timeSeriesIntIds.add(idList);        
    }



    /**
     * Writes every record kind in a fixed order: creator task run ids, tasks, task runs with their
     * completions, module instance runs, time series, what-if scenarios, warm states, modifier
     * descriptors. For each kind, a null result from getData aborts the export, while a result
     * shorter than the key set only logs the missing keys and writes what was found. Database and
     * data store exceptions are rewrapped as ForecastArchiverException.
     */
    private void write() throws ForecastArchiverException
    {

        try
        {
            // Maps a task run id to the latest available time in milliseconds; filled at the task
            // run step and read when filtering module instance runs and warm states, so that step
            // must come before both.
            HashMap latestAvailableTimes = new HashMap();
            
            // Write CreatedByTaskRuns
            Set createrTaskRunKeys = getCreaterTaskRunKeys();
            if (createrTaskRunKeys.size() > 0)
            {
                fewsArchiveWriter.writeSynchData(createrTaskRunKeys.toArray(), ArchiveDataType.ARCHIVETASKRUNID);
            }

            // Write TaskRuns, but before that determine
            // for each TaskRun the latest available forecast time series
            // in order to filter the ModuleRuns.
            Set taskRunKeys = getTaskRunKeys();
            // Starts empty so getTaskKeys below still works when there are no task run keys; no
            // tasks are written then.
            TaskRun[] taskRunSynchData = new TaskRun[0];
            if (taskRunKeys.size() > 0)
            {
                ArchiveData taskRunsData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNS);
                // TaskRuns are fetched before Tasks so that only tasks with at least one fetched
                // TaskRun are exported, although tasks are written first.
                taskRunSynchData = (TaskRun[]) taskRunsData.getData(taskRunKeys, databaseConnection);
                if (taskRunSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve all required archive TaskRuns from datastore.");
                }
            }

            // Write Tasks. Prevent writing Tasks that have no TaskRuns.
            Set taskKeys = getTaskKeys(taskRunSynchData);
            if (taskKeys.size() > 0)
            {
                ArchiveData tasksData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKS);
                SynchData[] taskSynchData = tasksData.getData(taskKeys, databaseConnection);
                if (taskSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve any required archive Tasks from datastore.");
                }

                // A count mismatch is treated as partial success: the missing keys are logged and
                // the records found are still written.
                if (taskSynchData.length != taskKeys.size())
                {
                    ArrayList missingList = getMissingKeys(taskKeys, taskSynchData);
                    log.warn("ExportArchive.Tasks: Could not retrieve all required archive Tasks from datastore: " + missingList);
                }

                fewsArchiveWriter.writeSynchData(taskSynchData, ArchiveDataType.TASKS);
            }
            
            if (taskRunKeys.size() > 0)
            {
                if (taskRunSynchData.length != taskRunKeys.size())
                {
                    ArrayList missingList = getMissingKeys(taskRunKeys, taskRunSynchData);
                            
                    log.warn("ExportArchive.TaskRuns: Could not retrieve all required archive TaskRuns from datastore: " + missingList);
                }
                // Must run before the filterSynchData calls; if no task run keys exist the map
                // stays empty and filtering keeps every record.
                loadLatestAvailableTimes(latestAvailableTimes, taskRunSynchData);
                fewsArchiveWriter.writeSynchData(taskRunSynchData, ArchiveDataType.TASKRUNS);
                
                ArchiveData taskRunCompletionsData = ArchiveDataFactory.getInstance(ArchiveDataType.TASKRUNCOMPLETIONS);
                // Completions are fetched with the same task run keys as the TaskRuns themselves.
                SynchData[] taskRunCompSynchData = taskRunCompletionsData.getData(taskRunKeys, databaseConnection);
                if (taskRunCompSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve any required archive TaskRunCompletions from datastore.");
                }
                fewsArchiveWriter.writeSynchData(taskRunCompSynchData, ArchiveDataType.TASKRUNCOMPLETIONS);
            }

            // Write ModuleInstanceRuns. Use the ModuleInstanceRunDescriptors when available,
            // otherwise retrieve them by their ModuleInstanceRun keys.
            ArchiveData moduleInstanceRunData = ArchiveDataFactory.getInstance(ArchiveDataType.MODULEINSTANCERUNS);
            SynchData[] moduleInstanceRunsSynchData = null;
            // Returns non-null whenever both descriptor collections exist, even as an empty array,
            // and then the key-based lookup below is skipped entirely.
            ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = getModuleInstanceRunDescriptors();
            if (moduleInstanceRunDescriptors != null)
            {
                moduleInstanceRunsSynchData = ((ModuleInstanceRunData) moduleInstanceRunData).getData(moduleInstanceRunDescriptors);
            }
            else
            {
                // Fallback when no descriptors are available: the records are fetched from the
                // database by composed string keys.
                Set moduleInstanceRunKeys = getModuleInstanceRunKeys();
                if (moduleInstanceRunKeys.size() > 0)
                {
                    moduleInstanceRunsSynchData = moduleInstanceRunData.getData(moduleInstanceRunKeys, databaseConnection);
                    if (moduleInstanceRunsSynchData == null)
                    {
                        throw new ForecastArchiverException("Could not retrieve any required archive ModuleInstanceRuns from datastore.");
                    }
                    else if (moduleInstanceRunsSynchData.length != moduleInstanceRunKeys.size())
                    {
                        ArrayList missingList = getMissingKeys(moduleInstanceRunKeys, moduleInstanceRunsSynchData);
                        log.warn("ExportArchive.ModuleInstanceDescriptors: Could not retrieve all required archive ModuleInstanceDescriptors from datastore: " + missingList);
                    }
                }
            }

            if (moduleInstanceRunsSynchData != null)
            {
                // Module instance runs created after their task run's latest available time are
                // dropped before writing.
                fewsArchiveWriter.writeSynchData(filterSynchData(latestAvailableTimes, moduleInstanceRunsSynchData),
                                                                 ArchiveDataType.MODULEINSTANCERUNS);
            }
            
            // Write TimeSeries. 
            writeTimeSeriesSynchData();

            // Write WhatIfScenarios
            ArchiveData whatIfScenarioData = ArchiveDataFactory.getInstance(ArchiveDataType.WHATIFSCENARIOS);
            Set whatIfScenarioKeys = getWhatIfScenarioKeys();
            if (whatIfScenarioKeys.size() > 0)
            {
                SynchData[] whatIfScenarioSynchData = whatIfScenarioData.getData(whatIfScenarioKeys, databaseConnection);
                if (whatIfScenarioSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve any required archive WhatIfScenarios from datastore.");
                }
                else if (whatIfScenarioSynchData.length != whatIfScenarioKeys.size())
                {
                    ArrayList missingList = getMissingKeys(whatIfScenarioKeys, whatIfScenarioSynchData);
                    log.warn("ExportArchive.WhatIfScenarios: Could not retrieve all required archive WhatIfScenarios from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(whatIfScenarioSynchData, ArchiveDataType.WHATIFSCENARIOS);
            }

            // Write WarmStates.
            ArchiveData warmStateData = ArchiveDataFactory.getInstance(ArchiveDataType.WARMSTATES);
            Set warmStateKeys = getWarmStateKeys();
            if (warmStateKeys.size() > 0)
            {
                SynchData[] statesSynchData = warmStateData.getData(warmStateKeys, databaseConnection);
                if (statesSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve any required archive WarmStates from datastore.");
                }
                else if (statesSynchData.length != warmStateKeys.size())
                {
                    ArrayList missingList = getMissingKeys(warmStateKeys, statesSynchData);
                    log.warn("ExportArchive.States: Could not retrieve all required archive WarmStates from datastore: " + missingList);
                }
                // Warm states go through the same latest-available-time filter as module instance
                // runs.
                fewsArchiveWriter.writeSynchData(filterSynchData(latestAvailableTimes, statesSynchData), ArchiveDataType.WARMSTATES);
            }
            
            // Write ModifierDescriptors
            ArchiveData modifierData = ArchiveDataFactory.getInstance(ArchiveDataType.MODIFIERDESCRIPTORS);
            Set modifierKeys = getModifierKeys();
            if (modifierKeys.size() > 0)
            {
                SynchData[] modifierSynchData = modifierData.getData(modifierKeys, databaseConnection);
                if (modifierSynchData == null)
                {
                    throw new ForecastArchiverException("Could not retrieve all required archive ModifierDescriptors from datastore.");
                }
                else if (modifierSynchData.length != modifierKeys.size())
                {
                    ArrayList missingList = getMissingKeys(modifierKeys, modifierSynchData);
                    log.warn("ExportArchive.Modifiers: Could not retrieve all required archive Modifiers from datastore: " + missingList);
                }
                fewsArchiveWriter.writeSynchData(modifierSynchData, ArchiveDataType.MODIFIERDESCRIPTORS);
            }
        }
        catch (MCException e)
        {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        catch (nl.ixvodex.fews.system.data.DataStoreException e)
        {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Collects the distinct task ids of the given TaskRuns into plain strings first, then wraps
     * each in a one-element array, because arrays in a set compare by identity. For example, two
     * TaskRuns with task id "A" yield one key {"A"}.
     */
    private Set getTaskKeys(TaskRun[] taskRuns)
    {
        Set keys = new HashSet();
        
        for (int i = 0; i < taskRuns.length; i++)
        {
            keys.add(taskRuns[i].getTaskId());
        }

        Set result = new HashSet();
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            result.add(new String[]{(String)it.next()});
        }
        return result;
    }
    
    /**
     * Returns, as printable strings, every key with no record whose primary key matches it element
     * by element through Arrays.equals. A record whose getPrimaryKey throws is skipped, so its key
     * counts as missing. The cost is keys times records, which is only paid when the counts
     * already differ.
     */
    private ArrayList getMissingKeys(Set keys, SynchData[] synchDatas)
    {
        ArrayList missingList = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            Object[] key = (Object[]) it.next();
            
            boolean found = false;
            for (int i = 0; i < synchDatas.length; i++)
            {
                Object[] objects;
                try
                {
                    objects = synchDatas[i].getPrimaryKey();
                }
                catch (MCException e)
                {
                    continue;
                }
                if (Arrays.equals(key, objects))
                {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missingList.add(Arrays.toString(key));
            }
        }
        return missingList;
    }        
    

    /**
     * Writes all time series in two scans of the merged id list: the first only counts rows,
     * because the ZIP entry is created with its record count before any data is added, and the
     * second decodes and adds each row.
     */
    private void writeTimeSeriesSynchData() throws ForecastArchiverException, DataStoreException
    {
        LocalIntIdList[] lists = (LocalIntIdList[])timeSeriesIntIds.toArray(new LocalIntIdList[timeSeriesIntIds.size()]);
        LocalIntIdList list = LocalIntIdList.merge(lists);
        
        final TimeSeriesData timeSeriesData = (TimeSeriesData) ArchiveDataFactory.getInstance(ArchiveDataType.TIMESERIES);
        // One-element arrays let the anonymous callbacks update a counter and record an error,
        // since captured locals must be final.
        final int[] count = new int[]{ 0 };
        TimeSeriesBlobsStorage.RowScanCallBack rowCounter = new TimeSeriesBlobsStorage.RowScanCallBack() {
            public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob blob, byte[] bytes) {
                count[0]++;
            }
        };
        timeSeriesBlobs.scanFull(list, rowCounter, false);
        

        final Exception[] exception = new Exception[]{ null };
        fewsArchiveWriter.createZipEntry( ArchiveDataType.TIMESERIES, count[0]);
		TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
			public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, byte[] bytes) {
                // After the first failure the remaining rows are skipped, because the callback
                // cannot throw checked exceptions back through scanFull.
                if (exception[0] != null) return;
			    try {
                    TimeSeries data = timeSeriesData.getData(timeSeriesBlob, bytes);
                    fewsArchiveWriter.addDataToZipEntry(data);
                } catch (Exception e) {         
                    exception[0] = e;
                }
            }
		};
        timeSeriesBlobs.scanFull(list, rowScanCallBack, true);
		// The entry is closed before the captured exception is rethrown, so the ZIP stays well
		// formed up to that point.
		fewsArchiveWriter.closeZipEntry();

		if (exception[0] != null) {
            throw new ForecastArchiverException(exception[0].getMessage(), exception[0]);
        }
    }

    /**
     * Resolves each merged module instance run key to a descriptor: key0 picks the task run
     * descriptor, and key1 and key2 select the module instance or prefixed group and the ensemble
     * within it. Keys with no matching task run or module instance run are dropped silently.
     * Returns null only when one of the two descriptor collections is missing, which sends write()
     * to the key-based lookup.
     */
    private ModuleInstanceRunDescriptor[] getModuleInstanceRunDescriptors()
    {
        TripleKey<String, String, String>[] moduleInstanceRunKeys = archiveMetaData.getModuleInstanceRunKeys();
        HashSet set = new HashSet();
        if (moduleInstanceRunDescriptors != null && taskRunDescriptors != null)
        {
            for (int i = 0; i < moduleInstanceRunKeys.length; i++)
            {
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(moduleInstanceRunKeys[i].getKey0());
                if (taskRunDescriptor != null)
                {
                    String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunKeys[i].getKey1();
                    String ensembleId = moduleInstanceRunKeys[i].getKey2();
                    ModuleInstanceRunDescriptor moduleInstanceRunDescriptor =
                            moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                    if (moduleInstanceRunDescriptor != null)
                    {
                        set.add(moduleInstanceRunDescriptor);
                    }
                }
            }
            return (ModuleInstanceRunDescriptor[]) set.toArray(new ModuleInstanceRunDescriptor[set.size()]);
        }
        return null;
    }


    /**
     * Keeps a record if it has no task run id, if its task run has no latest available time, if
     * its creation date is the NULL_DATE sentinel, or if it was created at or before that time.
     * For example, with a latest time of 1000 ms a record created at 1500 ms is dropped and one
     * created at 1000 ms is kept. The creation date and task run id are read from type-specific
     * positions in getDBParams; any other record type reads both as null and is kept.
     */
    private SynchData[] filterSynchData(HashMap latestAvailableTimes, SynchData[] synchData)
    {
        ArrayList list = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++)
        {
            Object creationDate = null;
            Object taskRunId = null;
            if (synchData[i] instanceof ModuleRun)
            {
                ModuleRun moduleRun = (ModuleRun) synchData[i];
                Object[] dbParams =  moduleRun.getDBParams();
                creationDate = dbParams[0];
                taskRunId =  dbParams[4];
            }
            else if (synchData[i] instanceof TimeSeries)
            {
                TimeSeries timeSeries = (TimeSeries) synchData[i];
                Object[] dbParams =  timeSeries.getDBParams();
                creationDate = dbParams[8];
                taskRunId =  dbParams[18];
            }
            else if (synchData[i] instanceof WarmState)
            {
                WarmState warmState = (WarmState) synchData[i];
                Object[] dbParams = warmState.getDBParams();
                creationDate = dbParams[4];
                taskRunId =  dbParams[8];
            }

            Long latestAvailableTime;
            if (taskRunId == null
             || (latestAvailableTime = (Long) latestAvailableTimes.get(taskRunId)) == null
             || creationDate == DatabaseConnection.NULL_DATE
             || ((Date) creationDate).getTime() <= latestAvailableTime.longValue())
            {
                list.add(synchData[i]);
            }
        }
        return (SynchData[])list.toArray(new SynchData[list.size()]);
    }

    /**
     * Records one latest available time per fetched TaskRun, keyed by the task run id read from
     * its DB params. When the FSS id is the NULL_STRING sentinel the time is Long.MAX_VALUE, so
     * nothing of that task run is filtered out. Every element is cast to TaskRun, so only TaskRun
     * data may be passed in.
     */
    private void loadLatestAvailableTimes(HashMap latestAvailableTimes, SynchData[] taskSynchData)
    {
        for (int i = 0; i< taskSynchData.length; i++)
        {
            TaskRun synchData = (TaskRun) taskSynchData[i];
            Object[] dbParams = synchData.getDBParams();
            Object fssId =  dbParams[2];
            Object taskRunId =  dbParams[9];
            long latestAvailableTime = Long.MAX_VALUE;
            if (fssId != DatabaseConnection.NULL_STRING)
            {
                latestAvailableTime = archiveMetaData.getLatestAvailableTime((String)fssId);
            }
            latestAvailableTimes.put(taskRunId, new Long(latestAvailableTime));
            if (log.isDebugEnabled())
            {
                log.debug("Latest available time FSS '" + fssId + "' " + new Date(latestAvailableTime));
            }
        }
    }



    /**
     * Deduplicates by task run id length, task run id and state id, then returns the {taskRunId,
     * stateId} arrays. Deduplicating the arrays in a set directly would not work, because arrays
     * compare by identity.
     */
    private Set getWarmStateKeys()
    {
        StateKey[] warmStateKeys = archiveMetaData.getStateKeys();
        HashMap map = new HashMap(warmStateKeys.length);
        for (int i = 0; i < warmStateKeys.length; i++)
        {
            String taskRunId = warmStateKeys[i].getTaskRunId();
            String stateId = warmStateKeys[i].getStateId();
            // The length prefix keeps the boundary between the two ids unambiguous: task run "ab"
            // with state "c" gives "2:abc" and task run "a" with state "bc" gives "1:abc". A null
            // task run id becomes the text "null", with length 4.
            String key = String.valueOf(taskRunId).length() + ":" + taskRunId + stateId;
            if (!map.containsKey(key))
            {
                map.put(key, new String[]{taskRunId, stateId});
            }
        }
        return new HashSet(map.values());
    }

    /**
     * Deduplicates by the id string itself, then wraps each distinct id in a one-element array for
     * the key-based getData call.
     */
    private Set getWhatIfScenarioKeys()
    {
        String[] whatIfScenarioIds = archiveMetaData.getWhatIfScenarioKeys();
        HashMap map = new HashMap(whatIfScenarioIds.length);
        for (int i = 0; i < whatIfScenarioIds.length; i++)
        {
            String whatIfScenarioId = whatIfScenarioIds[i];
            if (!map.containsKey(whatIfScenarioId))
            {
                map.put(whatIfScenarioId, new String[]{whatIfScenarioId});
            }
        }
        return new HashSet(map.values());
    }

    /**
     * Builds two-element keys of the task run id and the module instance or prefixed group id
     * joined to the ensemble id with '$'; task run "t", module "m" and ensemble "e" give {"t",
     * "m$e"}. Duplicates are not removed here; the merged metadata already holds each triple key
     * once.
     */
    private Set getModuleInstanceRunKeys()
    {
        TripleKey<String, String, String>[] moduleInstanceRunKeys = archiveMetaData.getModuleInstanceRunKeys();
        HashSet set = new HashSet(moduleInstanceRunKeys.length);
        for (int i = 0; i < moduleInstanceRunKeys.length; i++)
        {
            TripleKey<String, String, String> moduleInstanceRunKey = moduleInstanceRunKeys[i];
            String taskRunId = moduleInstanceRunKey.getKey0();
            String moduleInstanceOrPrefixedGroupId = moduleInstanceRunKey.getKey1();
            String ensembleId = moduleInstanceRunKey.getKey2();

            set.add(new String[]{taskRunId, TextUtils.join(new String[]{moduleInstanceOrPrefixedGroupId, ensembleId}, '$')});
        }
        return set;
    }

    private Set getCreaterTaskRunKeys()
    {
        // Returned as held by the merged metadata; write() passes its elements straight to the
        // writer.
        return archiveMetaData.getCreatorTaskRunIds();
    }

    private Set getTaskRunKeys()
    {
        // Each id becomes a one-element array to match the key form expected by getData and
        // getMissingKeys.
        String[] taskRunKeys = archiveMetaData.getTaskRunKeys();
        HashSet set = new HashSet(taskRunKeys.length);
        for (int i = 0; i < taskRunKeys.length; i++)
        {
            set.add(new String[]{taskRunKeys[i]});
        }
        return set;
    }
    private Set getTaskKeys()
    {
        String[] taskKeys = archiveMetaData.getTaskKeys();
        HashSet set = new HashSet(taskKeys.length);
        for (int i = 0; i < taskKeys.length; i++)
        {
            set.add(new String[]{taskKeys[i]});
        }
        return set;
    }
    
    /**
     * Only affects exports started after this call; null is rejected so the field always holds a
     * usable period.
     */
    public void setAdditionalExternalHistoricalRelativePeriod(RelativePeriod relativePeriod)
    {
        if (relativePeriod == null)
        {
            throw new IllegalArgumentException("relativePeriod == null");
        }
        additionalExternalHistoricalRelativePeriod = relativePeriod;
    }

    /**
     * A null manifest only logs a warning and keeps any manifest set earlier.
     */
    public void setArchiveManifest(ZipArchive anArchiveManifest)
    {
        if (anArchiveManifest == null)
        {
            log.warn("Trying to set ArchiveManifest to null.");
        }
        else
        {
            zipArchiveManifest = anArchiveManifest;
        }
    }

    
    /**
     * Builds {taskRunId, modifierId} pairs with the int modifier id converted to its decimal
     * string, so all key parts are strings; for example modifier 7 of task run "t" gives {"t",
     * "7"}.
     */
    private Set getModifierKeys()
    {
        ModifierDescriptorKey[] modifierDescriptorKeys = archiveMetaData.getModifierDescriptorKeys();
        HashSet set = new HashSet(modifierDescriptorKeys.length);
        for (int i = 0; i < modifierDescriptorKeys.length; i++)
        {
            ModifierDescriptorKey moduleDescriptorKey = modifierDescriptorKeys[i];
            String taskRunId = moduleDescriptorKey.getTaskRunId();
            int modifierId = moduleDescriptorKey.getModifierId();

            set.add(new String[]{taskRunId, String.valueOf(modifierId)});
        }
        return set;
    }

}
