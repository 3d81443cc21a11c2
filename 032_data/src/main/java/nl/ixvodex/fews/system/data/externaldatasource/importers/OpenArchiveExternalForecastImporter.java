/*
 * Imports one external forecast from the open archive. It builds a NetcdfArchiveFileImporter
 * stamped with the record's forecast time under the archive integration activity, and registers
 * every requested key with it. It then lets the shared OpenArchiveNetcdfFileImporter read the
 * record's netcdf file as scalar data.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Arguments;

public final class OpenArchiveExternalForecastImporter implements ExternalDataSourceDataImporter<SingleExternalForecastImportRequest> {
    private final DataStore dataStore;
    private final OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter;

    public OpenArchiveExternalForecastImporter(DataStore dataStore, OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter) {
        Arguments.require
                .notNull(dataStore)
                .notNull(openArchiveNetcdfFileImporter);
        this.dataStore = dataStore;
        this.openArchiveNetcdfFileImporter = openArchiveNetcdfFileImporter;
    }

    /**
     * Checked exceptions from building the importer and from reading the file are wrapped in
     * RuntimeException, so callers see unchecked failures only.
     */
    @Override
    public void importFromExternalDataSource(SingleExternalForecastImportRequest importRequest) {
        ArchiveTimeSeriesRecord archiveTimeSeriesRecord = importRequest.getArchiveTimeSeriesRecord();
        NetcdfArchiveFileImporter netcdfArchiveFileImporter;
        try {
            netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), archiveTimeSeriesRecord.getForecastTime(), false, dataStore.getConfig().getDefaultRegionConfig());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Every key's time series group, module instance id and ensemble member must be registered
        // before the file is read, because the importer is handed the file only afterwards.
        TimeSeriesKeys keys = importRequest.getKeys();
        int i = 0;
        int size = keys.size();
        while (i < size) {
            netcdfArchiveFileImporter.addRequestedTimeSeriesGroup(keys.getTimeSeriesGroup(i), keys.getModuleInstanceId(i), keys.getEnsembleMember(i));
            i++;
        }

        try {
            openArchiveNetcdfFileImporter.importNetcdfFile(archiveTimeSeriesRecord.getRelativePathNetcdfFile(), netcdfArchiveFileImporter, ValueType.SCALAR);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
