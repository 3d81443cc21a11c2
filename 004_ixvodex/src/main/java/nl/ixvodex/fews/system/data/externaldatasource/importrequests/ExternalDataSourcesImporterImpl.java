/*
 * Imports single external data requests. At construction it builds an
 * ExternalDataSourceImporterFactory from the data store, its unmarshalled region config and an
 * OpenArchiveNetcdfFileImporter set up with the system archive's data folder and OpenDAP URL. Each
 * request then gets an importer chosen by that factory.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.importers.ExternalDataSourceImporterFactory;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourcesImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;

public class ExternalDataSourcesImporterImpl implements ExternalDataSourcesImporter {
    /**
     * Created once in the constructor and reused for every request.
     */
    private final ExternalDataSourceImporterFactory externalDataSourceImporterFactory;


    /**
     * Reads the region config and the archive settings once, when the object is built;
     * solveConflicts is passed only to the NetCDF file importer.
     */
    public ExternalDataSourcesImporterImpl(final DataStore dataStore, final boolean solveConflicts) {
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        final OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter = new OpenArchiveNetcdfFileImporter(solveConflicts, 
                                                                                                              archive.getDataFolder(), 
                                                                                                              archive.getOpenDAPUrl());
        this.externalDataSourceImporterFactory = new ExternalDataSourceImporterFactory(dataStore, 
                                                                                       regionConfig,
                                                                                       openArchiveNetcdfFileImporter);
    }

    public void importFromExternalDataSource(final SingleExternalDataImportRequest importRequest) throws Exception {

        // A null request is a silent no-op rather than an error.
        if (importRequest == null) {
            return;
        }

        // The factory picks the importer from the request; any exception from choosing or
        // importing propagates to the caller unchanged.
        externalDataSourceImporterFactory.createImporter(importRequest).importFromExternalDataSource(importRequest);
    }
}
