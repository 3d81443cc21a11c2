/*
 * Builds one importer factory at construction, from the data store's region config and archive
 * settings. Each request is then passed to whatever importer that factory creates for it. The
 * factory and its archive NetCDF importer are created once and shared by all later requests.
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
    private final ExternalDataSourceImporterFactory externalDataSourceImporterFactory;

    public ExternalDataSourcesImporterImpl(final DataStore dataStore, final boolean downloadArchive) {
        final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        // The download flag, the archive data folder and the file server URL go only to the NetCDF
        // importer, which the factory receives.
        final OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter = new OpenArchiveNetcdfFileImporter(downloadArchive, archive.getDataFolder(), archive.getFileServerURL());
        externalDataSourceImporterFactory  = new ExternalDataSourceImporterFactory(dataStore, regionConfig, openArchiveNetcdfFileImporter);
    }

    @Override
    public void importFromExternalDataSource(SingleExternalDataImportRequest request) throws Exception {
        // A null request is dropped without error instead of reaching the factory.
        if (request == null) return;

        // Any exception from the chosen importer propagates to the caller.
        externalDataSourceImporterFactory.createImporter(request).importFromExternalDataSource(request);
    }

}
