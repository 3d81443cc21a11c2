/*
 * Builds the external data source for the configured open archive, or returns the shared NONE
 * source when no archive is configured. One ElasticSearchClient is made on the first call that
 * needs it, and later calls reuse it. dispose releases that client only if it was made. Each call
 * pairs a new catalogue request builder over the client with a new importer, both given the same
 * data store.
 */
package nl.ixvodex.fews.system.data;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestbuilder.geonetwork.ElasticSearchCatalogueImportRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.opendap.OpenArchiveDataImporter;

public class OpenArchiveExternalDataSourceFactory implements ExternalDataSourceFactory {

    private final DataStore dataStore;
    private  ElasticSearchClient elasticSearchClient=null;

    public OpenArchiveExternalDataSourceFactory(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void dispose() {
        // the client is only created lazily by createExternalDataSource
        if (elasticSearchClient != null)
            elasticSearchClient.dispose();
    }

    @Override
    public ExternalDataSource createExternalDataSource(boolean runInBackGround) {

        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();

        // With no archive the method returns before any client is created, so dispose then has
        // nothing to release.
        if (archive == Archive.NONE)
            return ExternalDataSource.NONE;
        // The catalogue URL is read once, from the archive configured at the first call that gets
        // this far, and later calls keep that client.
        if(elasticSearchClient==null)
            elasticSearchClient = new ElasticSearchClient<>(dataStore.getConfig().getSystemConfig().getArchives().getArchive().getCatalogueUrl());
        ElasticSearchCatalogueImportRequestBuilder elasticSearchCatalogueImportRequestBuilder =
                new ElasticSearchCatalogueImportRequestBuilder(elasticSearchClient, dataStore);

        OpenArchiveDataImporter externalDataSourceDataImporter;
        // Checked exceptions from the importer constructor are rethrown unchecked, because this
        // method declares none.
        try {
            externalDataSourceDataImporter = new OpenArchiveDataImporter(dataStore,runInBackGround);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new ExternalDataSource
                (dataStore, elasticSearchCatalogueImportRequestBuilder, externalDataSourceDataImporter,
                        runInBackGround);
    }
}
