/*
 * Imports one simulated archive run. It looks up the task run named by the metadata record and
 * builds a NetcdfArchiveFileImporter under that run's system activity with the record's forecast
 * time. It registers every requested key and has the shared file importer read the record's netcdf
 * file as scalar data.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OpenArchiveSimulationsImporter implements ExternalDataSourceDataImporter<SingleSimulatedDataImportRequest> {
    private static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;

    private final OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter;
    public OpenArchiveSimulationsImporter(DataStore dataStore, OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter) {
        Arguments.require
                .notNull(dataStore)
                .notNull(openArchiveNetcdfFileImporter);
        this.dataStore = dataStore;
        this.openArchiveNetcdfFileImporter = openArchiveNetcdfFileImporter;
    }

    /**
     * Exceptions from building the importer or reading the file propagate to the caller unwrapped,
     * unlike the forecast importer, which wraps them.
     */
    @Override
    public void importFromExternalDataSource(SingleSimulatedDataImportRequest importRequest) throws Exception {
        ArchiveTimeSeriesRecord simulationMetaDataRecord = importRequest.getSimulatedMetaDataRecord();
        long forecastTime = simulationMetaDataRecord.getForecastTime();
        String relativePathNetcdfFile = simulationMetaDataRecord.getRelativePathNetcdfFile();
        String taskRunId = simulationMetaDataRecord.getTaskRunId();

        // The task run id comes from the record, so the run must already be known to the data
        // store's runs.
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        // An unknown task run is logged and the request ends without importing anything or
        // throwing.
        if(taskRunDescriptor == null) {
            log.error("TaskRunDescriptor not found:" + taskRunId);
        } else {
            // The imported data is attributed to the task run's own system activity descriptor
            // rather than to the archive integration descriptor.
            NetcdfArchiveFileImporter netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), forecastTime, false, dataStore.getConfig().getDefaultRegionConfig());
            TimeSeriesKeys keys = importRequest.getKeys();

            int i = 0;
            int size = keys.size();
            while(i < size) {
                netcdfArchiveFileImporter.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
                i++;
            }

            openArchiveNetcdfFileImporter.importNetcdfFile(relativePathNetcdfFile, netcdfArchiveFileImporter, ValueType.SCALAR);
        }
    }
}
