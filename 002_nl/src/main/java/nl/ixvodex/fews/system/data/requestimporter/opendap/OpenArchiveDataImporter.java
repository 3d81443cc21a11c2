/*
 * Imports archived NetCDF data into the data store for three kinds of request: observed data,
 * simulated data and external forecasts. importFromExternalDataSource picks a path by the
 * request's type. Each path builds a NetcdfArchiveFileImporter with its own time zero and activity
 * descriptor, and registers the requested time series groups. It then feeds the NetCDF files
 * through importNetcdfFile, which reads a local copy when allowed and present and otherwise reads
 * from the archive file server URL. Only observed imports then read the imported sets back to mark
 * gaps when writeMissingValues is on.
 */
package nl.ixvodex.fews.system.data.requestimporter.opendap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class OpenArchiveDataImporter implements ExternalDataSourceDataImporter {

    private static final Logger log = Logger.getLogger(OpenArchiveDataImporter.class);

    /**
     * Base URL of the archive file server; readDataFromUrl prefixes every relative file path with
     * it.
     */
    private final String fileServerUrl;
    /**
     * Local folder that can hold copies of archive files; it is used only when readDataFromFile is
     * set and the file exists there.
     */
    private final String dataFolder;
    private final boolean readDataFromFile;
    private final boolean writeMissingValues;

    private final DataStore dataStore;

    /**
     * The file server URL and data folder are read once from the system archive configuration, so
     * later configuration changes are not picked up by this instance.
     */
    public OpenArchiveDataImporter(DataStore dataStore, boolean writeMissingValues, boolean readDataFromFile) {
        this.dataStore = dataStore;
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        fileServerUrl = archive.getFileServerUrl();
        dataFolder = archive.getDataFolder();
        this.writeMissingValues = writeMissingValues;
        this.readDataFromFile = readDataFromFile;
    }

    @Override
    public void importFromExternalDataSource(SingleExternalDataImportRequest Request) throws Exception {
        // A null request is ignored, and so is a request of any type other than the three handled
        // below.
        if (Request == null)
            return;

        if (Request instanceof SingleObservedDataOpenDapImportRequest) {
            importObservations((SingleObservedDataOpenDapImportRequest) Request);
        } else if (Request instanceof SingleSimulatedDataImportRequest) {
            importSimulations((SingleSimulatedDataImportRequest) Request);
        } else if (Request instanceof SingleExternalForecastImportRequest) {
            importExternalForecasts((SingleExternalForecastImportRequest) Request);
        }

    }

    /**
     * Builds the importer with the external forecast time as its time zero and the archive
     * integration descriptor as its activity. Checked exceptions from setup or import are rethrown
     * wrapped in RuntimeException.
     */
    private void importExternalForecasts(SingleExternalForecastImportRequest singleExternalForecastTimeSeriesImportRequest) {
        ExternalForecastMetaDataRecord externalForecastMetaDataRecord = singleExternalForecastTimeSeriesImportRequest.getExternalForecastMetaDataRecord();
        NetcdfArchiveFileImporter importer;
        try {
            importer = new NetcdfArchiveFileImporter(dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), externalForecastMetaDataRecord.getExternalForecastTime(), false, dataStore.getConfig().getDefaultRegionConfig());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        TimeSeriesKeys keys = singleExternalForecastTimeSeriesImportRequest.getKeys();
        // Each key index gives a group, module instance and ensemble member triple that the
        // importer is told to accept.
        for (int i = 0, size = keys.size(); i < size; i++) {
            importer.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
        }

        try {
            for (String relativeUrl : externalForecastMetaDataRecord.getRelativeUrls()) {
                // Only entries ending in ".nc" are imported; other URLs listed in the metadata are
                // skipped.
                if (!relativeUrl.endsWith(".nc")) continue;

                importNetcdfFile(relativeUrl, importer, ValueType.SCALAR);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the time zero and task run of the simulation metadata. The importer takes its activity
     * descriptor from that task run, so an unknown task run id is logged and the whole request is
     * skipped without an exception.
     */
    private void importSimulations(SingleSimulatedDataImportRequest request) throws Exception {
        SimulatedMetaDataRecord geoNetworkMetaData = request.getGeoNetworkMetaData();
        long timeZero = geoNetworkMetaData.getTimeZero();
        ArrayList<String> netcdfFiles = geoNetworkMetaData.getNetcdfFiles();
        String taskRunId = geoNetworkMetaData.getTaskRunId();
        TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (descriptor == null) {
            log.error("TaskRunDescriptor not found:" + taskRunId);
            return;
        }

        NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, descriptor.getSystemActivityDescriptor(), timeZero, false, dataStore.getConfig().getDefaultRegionConfig());
        TimeSeriesKeys keys = request.getKeys();
        for (int i = 0, size = keys.size(); i < size; i++) {
            importer.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
        }

        for (String relativeUrl : netcdfFiles) {
            if (!relativeUrl.endsWith(".nc")) continue;

            importNetcdfFile(relativeUrl, importer, ValueType.SCALAR);
        }
    }

    /**
     * Observations use the current wall clock time as the importer's time zero. Any failure,
     * including in the missing value pass, is logged with the metadata record and rethrown as a
     * RuntimeException.
     */
    private void importObservations(SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest) {

        ObservedMetaDataRecord observedMetaDataRecord = singleObservedDataOpenDapImportRequest.getObservedMetaDataRecord();
        try {
            ArrayList<TimeSeriesSet> importedTimeSeriesSets = new ArrayList<>();
            NetcdfArchiveFileImporter importer;
            try {
                importer = new NetcdfArchiveFileImporter(dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), System.currentTimeMillis(), false, dataStore.getConfig().getDefaultRegionConfig());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            TimeSeriesKeys keys = singleObservedDataOpenDapImportRequest.getTimeSeriesKeys();
            for (int i = 0, keysSize = keys.size(); i < keysSize; i++)
                importer.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));

            // value type 1 denotes grid data
            ValueType valueType = observedMetaDataRecord.getTimeSeriesValueType() == 1 ? ValueType.GRID : ValueType.SCALAR;

            // Observed data is the only path that passes GRID as the value type; the other two
            // always pass SCALAR.
            importNetcdfFile(observedMetaDataRecord.getRelativePathNetcdfFile(), importer, valueType);

            // The store is flushed before writeMissingValues reads the same sets back through a
            // view.
            dataStore.flush();

            // The importer groups the imported sets in a map; all sets of all groups are flattened
            // into one list for the read back.
            importer.getImportedTimeSeriesSets().forEach((timeGroup, timeSeriesSet) -> {
                timeSeriesSet.forEach(importedTimeSeriesSets::add);
            });

            writeMissingValues(observedMetaDataRecord, importedTimeSeriesSets);
        } catch (Exception e) {
            log.error("Error when trying to read observedMetaDataRecord:" + observedMetaDataRecord, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The local copy wins only when all three conditions hold. The local import call takes no
     * value type, so valueType matters only for the URL path.
     */
    private void importNetcdfFile(String relativePathNetcdfFile, NetcdfArchiveFileImporter importer, ValueType valueType) throws Exception {
        File localNetcdfFile = new File(dataFolder, relativePathNetcdfFile);
        if (readDataFromFile && dataFolder != null && localNetcdfFile.exists()) {
            if (log.isDebugEnabled()) {
                log.debug("Importing data from archive from file:" + localNetcdfFile.getAbsolutePath());
            }
            importer.importNetcdfFile(localNetcdfFile, Period.ANY_TIME);
        } else {
            readDataFromUrl(relativePathNetcdfFile, importer, valueType);
        }
    }

    /**
     * Backslashes in the relative path are turned into forward slashes for the URL. For example
     * "obs\\2020\\a.nc" becomes fileServerUrl + "/obs/2020/a.nc". The debug log shows the string
     * before that replacement.
     */
    private void readDataFromUrl(String relativePathNetcdfFile, NetcdfArchiveFileImporter importer, ValueType valueType) throws Exception {
        String netcdfUrl = fileServerUrl + "/" + relativePathNetcdfFile;
        URL url = new URL(netcdfUrl.replace('\\', '/'));
        if (log.isDebugEnabled()) {
            log.debug("Importing data from archive from URL:" + netcdfUrl);
        }
        importer.importNetcdfFile(url, valueType, Period.ANY_TIME);
    }

    /**
     * Does nothing unless enabled. Otherwise it reads the imported sets over the record's start to
     * end period, with archive missing values kept in the result. It marks gaps in every series
     * and writes back only the series that changed, with validation on write turned off.
     */
    private void writeMissingValues(ObservedMetaDataRecord observedMetaDataRecord, ArrayList<TimeSeriesSet> importedTimeSeriesSets) throws DataStoreException {
        if (!writeMissingValues) {
            return;
        }
        TimeSeriesView view = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), dataStore.getConfig().getDefaultRegionConfig(), observedMetaDataRecord.getStartTime());
        view.setRemoveArchiveMissingOnRead(false);
        Period readPeriod = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
        view.setOverrulingViewPeriod(readPeriod);
        // The period is forced on the view so the read covers exactly the metadata record's period
        // and no default view period.
        view.setOverruleViewPeriodAlways(true);
        view.setValidatedOnWrite(false);
        TimeSeriesArrays existingTimeSeriesArray = view.read(new TimeSeriesSets(importedTimeSeriesSets));
        boolean[] changed = new boolean[existingTimeSeriesArray.size()];
        for (int i = 0; i < existingTimeSeriesArray.size(); i++) {
            TimeSeriesArray timeSeriesArray = existingTimeSeriesArray.get(i);
            // Regular series already hold a slot for every time step, so only their missing values
            // need flagging. Irregular series may lack the times entirely, so values are inserted.
            if (timeSeriesArray.getTimeStep().isRegular()) {
                changed[i] = setMissingsInEquidistantTimeSeries(timeSeriesArray);
            } else {
                changed[i] = setMissingsInNonEquidistantTimeSeries(timeSeriesArray, readPeriod);
            }
        }
        for (int i = 0; i < changed.length; i++) {
            if (changed[i]) {
                view.write(existingTimeSeriesArray.get(i));
            }
        }
    }

    /**
     * Walks day steps from the day boundary at or before the period start to the boundary at or
     * after the period end, inclusive. At each step time with no value it inserts NaN with flag
     * 13. For example, a period from day 1 10:00 to day 3 08:00 visits day 1, day 2 and day 3
     * boundaries. It returns true in every case, so every irregular series is rewritten.
     */
    private static boolean setMissingsInNonEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, Period readPeriod) {
        TimeStep nonEquidistantTimeStep = SimpleEquidistantTimeStep.DAY;
        long startTime = readPeriod.getStartTime();
        long endTime = readPeriod.getEndTime();
        long time = nonEquidistantTimeStep.isValidTime(startTime) ? startTime : nonEquidistantTimeStep.previousTime(startTime);
        long endTimeDay = nonEquidistantTimeStep.isValidTime(endTime) ? endTime : nonEquidistantTimeStep.nextTime(endTime);
        while (true) {
            int index = timeSeriesArray.indexOfTime(time);
            if (index == -1) {
                timeSeriesArray.putValue(time, Float.NaN, (byte) 13);
                // Both branches advance by the same fixed day step; they differ only in whether a
                // NaN is inserted first.
                time = time + nonEquidistantTimeStep.getMaximumStepMillis();
                if (time > endTimeDay) {
                    break;
                }
            } else {
                time = time + nonEquidistantTimeStep.getMaximumStepMillis();
                if (time > endTimeDay) {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Flags with 13 every existing missing value. It returns false when the series has none, so
     * that series is not rewritten.
     */
    private static boolean setMissingsInEquidistantTimeSeries(TimeSeriesArray timeSeriesArray) {
        boolean changed = false;
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (timeSeriesArray.isMissingValue(i)) {
                timeSeriesArray.setFlag(i, (byte) 13);
                changed = true;
            }
        }
        return changed;
    }

}
