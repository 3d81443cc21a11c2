/*
 * Chooses the importer for an external data import request by the request's runtime type. Four
 * importers are built once in the constructor from the same data store. createImporter hands out
 * these shared instances, so every request of one type goes to the same importer object. Three of
 * them also share the one OpenArchiveNetcdfFileImporter passed in; only the NetCDF storage
 * importer uses the region configuration.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageGridImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourceDataImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;

public class ExternalDataSourceImporterFactory {
    private final NetcdfStorageImporter netcdfStorageImporter;
    private final OpenArchiveObservationsImporter openArchiveObservationsImporter;
    private final OpenArchiveExternalForecastImporter openArchiveExternalForecastImporter;
    private final OpenArchiveSimulationsImporter openArchiveSimulationsImporter;

    public ExternalDataSourceImporterFactory(DataStore dataStore,
                                             RegionConfig regionConfig, OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter) {
        netcdfStorageImporter = new NetcdfStorageImporter(dataStore, regionConfig);
        openArchiveObservationsImporter = new OpenArchiveObservationsImporter(dataStore, openArchiveNetcdfFileImporter);
        openArchiveExternalForecastImporter = new OpenArchiveExternalForecastImporter(dataStore, openArchiveNetcdfFileImporter);
        openArchiveSimulationsImporter = new OpenArchiveSimulationsImporter(dataStore, openArchiveNetcdfFileImporter);
    }

    public ExternalDataSourceDataImporter createImporter(final SingleExternalDataImportRequest singleDataImportRequest) {
        // The instanceof tests run in this order, so a request matching more than one type goes to
        // the first match. A null request matches none and ends in the exception below.
        if (singleDataImportRequest instanceof SingleNetcdfStorageGridImportRequest) {
            return netcdfStorageImporter;
        } else if (singleDataImportRequest instanceof SingleExternalForecastImportRequest) {
            return openArchiveExternalForecastImporter;
        } else if (singleDataImportRequest instanceof SingleObservedDataOpenDapImportRequest) {
            return openArchiveObservationsImporter;
        } else if (singleDataImportRequest instanceof SingleSimulatedDataImportRequest) {
            return openArchiveSimulationsImporter;
        } else {
            // Any other request subclass fails here; adding a new request type needs a new branch.
            throw new RuntimeException("Unexpected request found!");
        }
    }
}
