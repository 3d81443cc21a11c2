/*
 * Imports NetCDF archive data into the data store for three kinds of external request: observed,
 * simulated and external forecast. Each path builds a NetcdfArchiveFileImporter, registers every
 * time series group named in the request's keys, and then feeds it files. A file is read from the
 * local data folder when allowed and present, and from the archive file server URL otherwise. The
 * observed path also flushes the store, reads the imported sets back over the record's period,
 * flags gaps and writes back only the arrays it changed.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenArchiveDataImporter implements ExternalDataSourceDataImporter {
    private static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final String fileServerUrl;
    private final String dataFolder;
    private final boolean readDataFromFile;
    private final boolean writeMissingValues;
    private final boolean onlyReadMinMaxValuesFromGrid;

    /**
     * The archive's file server URL and data folder are read once here. With readDataFromFile true
     * and onlyReadMinMaxValueReadFromGrid true, readDataFromFile ends up false, so every file is
     * fetched by URL.
     */
    public OpenArchiveDataImporter(DataStore dataStore, boolean writeMissingValues, boolean readDataFromFile, boolean onlyReadMinMaxValueReadFromGrid) {
        this.dataStore = dataStore;
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        fileServerUrl = archive.getFileServerUrl();
        dataFolder = archive.getDataFolder();
        this.writeMissingValues = writeMissingValues;
        // reading min/max values from grids is only supported via the file server
        this.readDataFromFile = readDataFromFile && !onlyReadMinMaxValueReadFromGrid;
        this.onlyReadMinMaxValuesFromGrid = onlyReadMinMaxValueReadFromGrid;
    }

    @Override
    public void importFromExternalDataSource(final SingleExternalDataImportRequest request) throws Exception {
        if (request == null)
            return;

        if (request instanceof SingleObservedDataOpenDapImportRequest) {
            importObservations((SingleObservedDataOpenDapImportRequest) request);

        } else if (request instanceof SingleSimulatedDataImportRequest) {
            importSimulations((SingleSimulatedDataImportRequest) request);

        } else if (request instanceof SingleExternalForecastImportRequest) {
            importExternalForecasts((SingleExternalForecastImportRequest) request);
        }
    }

    /**
     * Time zero is the forecast time from the metadata record. Failures while building the
     * importer or reading files are wrapped in RuntimeException, so the loop stops at the first
     * file that fails.
     */
    private void importExternalForecasts(SingleExternalForecastImportRequest request) {
        ExternalForecastMetaDataRecord externalForecastMetaDataRecord = request.getExternalForecastMetaDataRecord();

        NetcdfArchiveFileImporter importer;
        try {
            importer = new NetcdfArchiveFileImporter(dataStore,
                dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
                externalForecastMetaDataRecord.getExternalForecastTime(), false, dataStore.getConfig().getDefaultRegionConfig());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        TimeSeriesKeys keys = request.getKeys();
        // Index i of the keys supplies the group, module instance and ensemble member together;
        // with zero keys no group is registered.
        for (int i = 0, size = keys.size(); i < size; i++) {
            importer.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
        }

        try {
            for (final String relativeUrl : externalForecastMetaDataRecord.getRelativeUrls()) {
                // The suffix test is case-sensitive, so a path ending in ".NC" is skipped.
                if (!relativeUrl.endsWith(".nc"))
                    continue;
                importNetcdfFile(relativeUrl, importer, ValueType.SCALAR);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The importer uses the system activity descriptor of the record's task run and the record's
     * time zero. An unknown task run id is logged and the method returns without throwing, while
     * import failures propagate unwrapped.
     */
    private void importSimulations(final SingleSimulatedDataImportRequest request) throws Exception {
        final SimulatedMetaDataRecord geoNetworkMetaData = request.getGeoNetworkMetaData();
        final long timeZero = geoNetworkMetaData.getTimeZero();
        final ArrayList<String> netcdfFiles = geoNetworkMetaData.getNetcdfFiles();

        final String taskRunId = geoNetworkMetaData.getTaskRunId();
        final TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (descriptor == null) {
            log.error("TaskRunDescriptor not found:" + taskRunId);
            return;
        }

        // Construction failures here propagate as thrown, unlike the other two paths, which wrap
        // them.
        final NetcdfArchiveFileImporter importer = new NetcdfArchiveFileImporter(dataStore, descriptor.getSystemActivityDescriptor(),
            timeZero, false, dataStore.getConfig().getDefaultRegionConfig());

        final TimeSeriesKeys keys = request.getKeys();
        for (int i = 0, size = keys.size(); i < size; i++) {
            importer.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
        }

        for (final String relativeUrl : netcdfFiles) {
            if (!relativeUrl.endsWith(".nc"))
                continue;
            importNetcdfFile(relativeUrl, importer, ValueType.SCALAR);
        }
    }

    /**
     * Time zero for the importer is the current clock time, and the grid min/max setting from the
     * constructor is passed on.
     */
    private void importObservations(final SingleObservedDataOpenDapImportRequest request) {
        final ObservedMetaDataRecord observedMetaDataRecord = request.getObservedMetaDataRecord();
        try {

            NetcdfArchiveFileImporter importer;
            try {
                importer = new NetcdfArchiveFileImporter(dataStore,
                    dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
                    System.currentTimeMillis(), false, dataStore.getConfig().getDefaultRegionConfig());
                importer.setOnlyReadMinMaxValuesForGrids(onlyReadMinMaxValuesFromGrid);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            final TimeSeriesKeys timeSeriesKeys = request.getTimeSeriesKeys();
            final ArrayList<TimeSeriesSet> importedTimeSeriesSets = new ArrayList<>();
            for (int i = 0, size = timeSeriesKeys.size(); i < size; i++) {
                importer.addRequestedTimeSeriesGroup(timeSeriesKeys.getTimeSeriesGroup(i), timeSeriesKeys.getModuleInstanceId(i),
                    timeSeriesKeys.getEnsembleMember(i));
            }

            // A record value type of 1 selects GRID; any other value selects SCALAR.
            final ValueType valueType = observedMetaDataRecord.getTimeSeriesValueType() == 1
                ? ValueType.GRID
                : ValueType.SCALAR;
            importNetcdfFile(observedMetaDataRecord.getRelativePathNetcdfFile(), importer, valueType);
            // The store is flushed before writeMissingValues reads the same sets back through a
            // new view.
            dataStore.flush();
            // Every value of the imported-sets map is flattened into one list; the map keys are
            // not used.
            importer.getImportedTimeSeriesSets().forEach((k, v) -> v.forEach(importedTimeSeriesSets::add));
            // This runs only after a successful import; if the import throws, no missing values
            // are written.
            writeMissingValues(observedMetaDataRecord, importedTimeSeriesSets);

        } catch (Exception e) {
            // Any failure is logged and rethrown, so the caller is told that the import or
            // missing-value pass failed.
            log.error("Error when trying to read observedMetaDataRecord:" + observedMetaDataRecord, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The local file is used only when reading from file is enabled, a data folder is configured
     * and the file exists. The local call does not receive requestedValueType; only the URL path
     * passes it on.
     */
    private void importNetcdfFile(String relativePath, NetcdfArchiveFileImporter importer, ValueType requestedValueType) throws Exception {
        final File file = new File(dataFolder, relativePath);
        if (readDataFromFile && dataFolder != null && file.exists()) {

            if (log.isDebugEnabled())
                log.debug("Importing data from archive from file:" + file.getAbsolutePath());

            importer.importNetcdfFile(file, Period.ANY_TIME);
        } else {
            readDataFromUrl(relativePath, importer,requestedValueType);
        }
    }

    private void readDataFromUrl(String relativePath, NetcdfArchiveFileImporter importer, ValueType requestedValueType) throws Exception {
        final String urlString = fileServerUrl + "/" + relativePath;
        final URL url = new URL(urlString.replace('\\', '/'));

        if (log.isDebugEnabled())
            log.debug("Importing data from archive from URL:" + urlString);

        importer.importNetcdfFile(url, requestedValueType, Period.ANY_TIME);
    }

    /**
     * The view reads the imported sets over the record's start-to-end period, with its time zero
     * at the record start. The method first decides for every array whether it changed and only
     * then writes the changed arrays.
     */
    private void writeMissingValues(final ObservedMetaDataRecord observedMetaDataRecord, final ArrayList<TimeSeriesSet> importedTimeSeriesSets)
        throws DataStoreException {
        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(
            dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
            dataStore.getConfig().getDefaultRegionConfig(), observedMetaDataRecord.getStartTime());
        // Archive-missing values are kept on read so that the equidistant check can find them with
        // isMissingValue.
        timeSeriesView.setRemoveArchiveMissingOnRead(false);
        final Period period = new Period(observedMetaDataRecord.getStartTime(), observedMetaDataRecord.getEndTime());
        timeSeriesView.setOverrulingViewPeriod(period);
        // The overruling period is applied in all cases, so the read covers exactly the record's
        // start to end.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        // Validation on write is turned off for the write-back of flagged arrays.
        timeSeriesView.setValidatedOnWrite(false);

        final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(new TimeSeriesSets(importedTimeSeriesSets));

        // Slot i records whether array i was modified; arrays left false are not written.
        final boolean[] doWrite = new boolean[timeSeriesArrays.size()];
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            // Regular time steps have their existing missing values flagged, while irregular ones
            // get NaN entries inserted on a daily grid.
            if (array.getTimeStep().isRegular()) {
                doWrite[i] = setMissingsInEquidistantTimeSeries(array);
            } else {
                doWrite[i] = setMissingsInNonEquidistantTimeSeries(array, period);
            }
        }

        for (int i = 0; i < doWrite.length; i++) {
            if (doWrite[i]) {
                timeSeriesView.write(timeSeriesArrays.get(i));
            }
        }
    }

    /**
     * The walk runs over the day times of SimpleEquidistantTimeStep.DAY, from start rounded down
     * to end rounded up. For example, a period from 10:00 on day 1 to 05:00 on day 3 checks 00:00
     * on days 1 to 4. Every checked time absent from the array gets NaN with flag byte 13.
     */
    private static boolean setMissingsInNonEquidistantTimeSeries(final TimeSeriesArray array, final Period period) {
        final long start = period.getStartTime();
        final long end = period.getEndTime();
        long t = SimpleEquidistantTimeStep.DAY.isValidTime(start) ? start : SimpleEquidistantTimeStep.DAY.previousTime(start);
        final long endTime = SimpleEquidistantTimeStep.DAY.isValidTime(end) ? end : SimpleEquidistantTimeStep.DAY.nextTime(end);
        // Existing times only advance t. The loop ends once t passes endTime, and this method
        // returns true only when a value was inserted.
        boolean changed = false;
        while (t <= endTime) {
            if (array.indexOfTime(t) == -1) {
                array.putValue(t, Float.NaN, (byte) 13);
                changed = true;
            }
            // The step is a fixed getMaximumStepMillis of DAY, not a call to nextTime.
            t += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        }
        return changed;
    }

    /**
     * Every index whose value is missing gets flag byte 13; the result is true if at least one
     * index was flagged.
     */
    private static boolean setMissingsInEquidistantTimeSeries(final TimeSeriesArray array) {
        boolean doWrite = false;
        for (int i = 0; i < array.size(); i++) {
            if (array.isMissingValue(i)) {
                array.setFlag(i, (byte) 13);
                doWrite = true;
            }
        }
        return doWrite;
    }

}
