/*
 * Builds the external data source for the configured archive, or returns ExternalDataSource.NONE
 * when no archive is configured. The search client is created on the first call that finds an
 * archive, shared by every source created afterwards, and released by dispose. Each source gets
 * its own catalogue request builder and open archive importer.
 */
package nl.ixvodex.fews.system.data;

import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestbuilder.geonetwork.ElasticSearchCatalogueImportRequestBuilder;
import nl.ixvodex.fews.system.data.requestimporter.opendap.OpenArchiveDataImporter;

public class OpenArchiveExternalDataSourceFactory implements ExternalDataSourceFactory {

	private final DataStore dataStore;
	private ElasticSearchClient elasticSearchClient = null;

	public OpenArchiveExternalDataSourceFactory(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public void dispose() {
		// the client is only created by createExternalDataSource, for a configured archive
		if (elasticSearchClient != null) elasticSearchClient.dispose();
	}

	@Override
	public ExternalDataSource createExternalDataSource(boolean startBackgroundThreads) {
		Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		if (archive == Archive.NONE) {
			return ExternalDataSource.NONE;
		}
		// Uses the catalogue URL of the archive seen on the first such call; later calls reuse
		// this client even if the configured archive changes.
		if (elasticSearchClient == null) elasticSearchClient = new ElasticSearchClient(archive.getCatalogueUrl());

		ElasticSearchCatalogueImportRequestBuilder elasticSearchCatalogueImportRequestBuilder = new ElasticSearchCatalogueImportRequestBuilder(elasticSearchClient, dataStore);
		OpenArchiveDataImporter externalDataSourceDataImporter;
		try {
			externalDataSourceDataImporter = new OpenArchiveDataImporter(dataStore, startBackgroundThreads);
		} catch (Exception e) {
			// an archive is configured at this point, so a failing importer is passed on to the caller
			throw new RuntimeException(e);
		}
		// The same thread flag goes to both the importer and the data source.
		return new ExternalDataSource(dataStore, elasticSearchCatalogueImportRequestBuilder, externalDataSourceDataImporter, startBackgroundThreads);
	}

}
