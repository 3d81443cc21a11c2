/*
 * Imports archived NetCDF data into the data store for two kinds of request: observed data, and
 * simulated runs described by a metadata record. Each request reaches either importObservations or
 * importSimulations, and both read files through importNetcdfFile. That method fetches over the
 * archive file server URL or reads from the local data folder. Observed imports then read the
 * requested series back over the record's period and flag gaps with flag 13. Simulated imports
 * create a system activity, task and task run, and the run is kept in shared state for
 * getTaskRunDescriptorFromImportedForecast.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class OpenArchiveDataImporter implements ExternalDataSourceDataImporter {
    private static final Logger log = Logger.getLogger(OpenArchiveDataImporter.class);
    private final DataStore dataStore;
    /**
     * Stays NONE until a simulated import runs; observed imports never change it.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    private final String fileServerUrl;
    private final String dataFolder;
    /**
     * When true, files are always fetched through the file server URL, even if a local data folder
     * is configured.
     */
    private final boolean runInBackGround;

    /**
     * Reads the file server URL and data folder from the system archive configuration once, so
     * later changes to that configuration are not picked up by this instance.
     */
    public OpenArchiveDataImporter(final DataStore dataStore, final boolean runInBackGround) {
        this.dataStore = dataStore;
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        fileServerUrl = archive.getFileServerURL();
        dataFolder = archive.getDataFolder();
        this.runInBackGround = runInBackGround;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptorFromImportedForecast() {
        return taskRunDescriptor;
    }

    @Override
    public void importFromExternalDataSource(final SingleExternalDataImportRequest singleExternalDataImportRequest) throws Exception {
        // A null request, or one of any other type, is silently ignored.
        if (singleExternalDataImportRequest == null)
            return;

        if (singleExternalDataImportRequest instanceof SingleObservedDataOpenDapImportRequest)
            importObservations((SingleObservedDataOpenDapImportRequest) singleExternalDataImportRequest);
        else if (singleExternalDataImportRequest instanceof SingleSimulatedDataImportRequest)
            importSimulations((SingleSimulatedDataImportRequest) singleExternalDataImportRequest);
    }

    private void importSimulations(final SingleSimulatedDataImportRequest singleExternalDataImportRequest) throws Exception {
        final SimulatedMetaDataRecord simulatedMetaDataRecord = singleExternalDataImportRequest.getGeoNetworkMetaData();
        final long timeZero = simulatedMetaDataRecord.getTimeZero();
        final ArrayList<String> downloadUrls = simulatedMetaDataRecord.getNetcdfFiles();

        // Cleared first so a failed workflow lookup leaves no task run from an earlier import
        // visible.
        taskRunDescriptor = null;
        final String workflowId = simulatedMetaDataRecord.getWorkflowId();
        final WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null)
            throw new DataStoreException("Workflow " + workflowId + " not found");

        // The task, its task run and the importer all use the record's time zero.
        final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, simulatedMetaDataRecord.getTimeZero());
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.ARCHIVE_INTEGRATION);
        final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(systemActivityDescriptor, SystemActivityType.ARCHIVE_INTEGRATION.getName(), taskProperties);
        taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor, simulatedMetaDataRecord.getDispatchTime());
        taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);

        // One importer is shared by all files of the record, so every file is imported under the
        // new task run's system activity.
        final NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), timeZero, false, dataStore.getConfig().getDefaultRegionConfig());

        for (final String url : downloadUrls) {
            // Only entries ending in ".nc" are imported; other entries are skipped without
            // logging.
            if (!url.endsWith(".nc"))
                continue;

            log.debug("Starting import for URL:" + url);
            // Each entry is handed to importNetcdfFile as a path relative to the file server URL
            // or data folder.
            importNetcdfFile(url, importer);
        }
    }

    /**
     * Imports one observed NetCDF file, then marks gaps in the record's period. Any failure is
     * logged and rethrown, so the caller sees the error.
     */
    private void importObservations(final SingleObservedDataOpenDapImportRequest singleExternalDataImportRequest) {
        final ObservedMetaDataRecord observedMetaDataRecord = singleExternalDataImportRequest.getObservedMetaDataRecord();
        try {
            final NetcdfArchiveFileImporter netcdfArchiveFileImporter;
            try {
                // Uses the shared archive-integration activity with the current time as time zero,
                // rather than creating a task run as simulated imports do.
                netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), System.currentTimeMillis(), false, dataStore.getConfig().getDefaultRegionConfig());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            final Iterator<TimeSeriesGroup> timeSeriesGroupIterator = singleExternalDataImportRequest.getIterator();
            final ArrayList<TimeSeriesSet> list = new ArrayList<>();
            while (timeSeriesGroupIterator.hasNext()) {
                final TimeSeriesGroup timeSeriesGroup = timeSeriesGroupIterator.next();
                // The group is registered with the importer before conversion, so it is still
                // requested even if it cannot be turned into a set below.
                netcdfArchiveFileImporter.addRequestedTimeSeriesGroup(timeSeriesGroup);
                final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, 1, dataStore.getConfig().getDefaultRegionConfig(), RelativePeriod.NEVER, false);
                if (timeSeriesSet == null) {
                    log.error("Error when trying to import data from the archive, it was not possible to create a time series set from a timeseries group");
                    continue;
                }
                // ADD_ORIGINALS sets are collected only to read the imported series back in
                // writeMissingValues.
                list.add(timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS));
            }

            importNetcdfFile(observedMetaDataRecord.getRelativePathNetcdfFile(), netcdfArchiveFileImporter);
            // Flushed before the gap pass, which reads the same series back through a new view.
            dataStore.flush();
            writeMissingValues(observedMetaDataRecord, list);
        } catch (Exception e) {
            log.error("Error when trying to read observedMetaDataRecord:" +observedMetaDataRecord, e);
            // Every failure, including the one already wrapped above, is rethrown unchecked, so
            // this method declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    private void importNetcdfFile(final String relativePathNetcdfFile, final NetcdfArchiveFileImporter netcdfArchiveFileImporter) throws Exception {
        // Without a data folder the file server is the only source, so the URL path is taken
        // whatever runInBackGround says.
        if (runInBackGround || dataFolder == null) {
            // A relative path such as "obs\\f.nc" is appended after a slash and becomes "obs/f.nc"
            // in the URL.
            final String url = fileServerUrl + "/" + relativePathNetcdfFile;
            //replace backslashes by forward slashes to get a valid URL
            final URL importURL = new URL(url.replace('\\', '/'));
            netcdfArchiveFileImporter.importNetcdfFile(importURL, ValueType.SCALAR, Period.ANY_TIME);
        } else {
            // Locally, the relative path is resolved under the data folder as given, with no slash
            // replacement.
            final File importFile = new File(dataFolder, relativePathNetcdfFile);
            netcdfArchiveFileImporter.importNetcdfFile(importFile, ValueType.SCALAR, Period.ANY_TIME);
        }
    }

    /**
     * Reads each requested series over the record's start-to-end period and marks gaps with flag
     * 13, writing back only the series that changed.
     */
    private void writeMissingValues(final ObservedMetaDataRecord observedMetaDataRecord, final ArrayList<TimeSeriesSet> list) throws DataStoreException {
        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), observedMetaDataRecord.getStartTime());
        // Keeps archive-missing values in the read result, so the equidistant pass can find and
        // flag them.
        timeSeriesView.setRemoveArchiveMissingOnRead(false);
        final Period overrulingViewPeriod = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
        timeSeriesView.setOverrulingViewPeriod(overrulingViewPeriod);
        // Forces the record's period on every read rather than the view's own period.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setValidatedOnWrite(false);
        final TimeSeriesArrays arrays = timeSeriesView.read(new TimeSeriesSets(list));
        // Changes are collected first and written in a second loop, after every array has been
        // examined.
        final boolean[] modified = new boolean[arrays.size()];
        for (int i = 0; i < arrays.size(); i++) {
            final TimeSeriesArray timeSeriesArray = arrays.get(i);
            // Regular series already hold one slot per step, so only their existing missing values
            // need flagging; irregular ones need the absent days filled in.
            if (timeSeriesArray.getTimeStep().isRegular()) {
                modified[i] = setMissingsInEquidistantTimeSeries(timeSeriesArray);
            } else {
                modified[i] = setMissingsInNonEquidistantTimeSeries(timeSeriesArray,overrulingViewPeriod);
            }
        }
        for (int i = 0; i < modified.length; i++) {
            if (modified[i])
                timeSeriesView.write(arrays.get(i));
        }
    }

    /**
     * Walks the period day by day on the DAY step and inserts a NaN with flag 13 at each day time
     * the array lacks, returning whether any was added.
     */
    private static boolean setMissingsInNonEquidistantTimeSeries(final TimeSeriesArray timeSeriesArray, final Period period) {
        long start = period.getStartTime();
        long end = period.getEndTime();
        // The start is moved back and the end forward to DAY step times. For example, a period
        // from mid-morning of day 1 to early morning of day 3 is checked at the DAY times of days
        // 1, 2, 3 and 4.
        start = SimpleEquidistantTimeStep.DAY.isValidTime(start) ? start : SimpleEquidistantTimeStep.DAY.previousTime(start);
        end = SimpleEquidistantTimeStep.DAY.isValidTime(end) ? end : SimpleEquidistantTimeStep.DAY.nextTime(end);
        boolean modified = false;
        long time = start;
        while (true) {
            // An index of -1 means no value exists at this day time.
            final int index = timeSeriesArray.indexOfTime(time);
            if (index != -1) {
                // The loop always checks the start time and stops once the next day time passes
                // the widened end.
                time += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
                if (time > end)
                    return modified;
                continue;
            }
            timeSeriesArray.putValue(time, Float.NaN, (byte) 13);
            modified = true;
            time += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
            if (time > end)
                return true;
        }
    }

    /**
     * Leaves values unchanged and only sets flag 13 on entries already missing; returns false when
     * none are found, so nothing is written.
     */
    private static boolean setMissingsInEquidistantTimeSeries(final TimeSeriesArray timeSeriesArray) {
        boolean modified = false;
        for (int j = 0; j < timeSeriesArray.size(); j++) {
            if (timeSeriesArray.isMissingValue(j)) {
                timeSeriesArray.setFlag(j, (byte) 13);
                modified = true;
            }
        }
        return modified;
    }

}
