/*
 * Creates ExternalDataSource objects backed by an archive catalogue client. When no archive is
 * configured, or the client could not be built from the configured URL, the client stays null:
 * both create methods then return the NONE objects, and clearCache, logStatistics and dispose do
 * nothing. The test factory bypasses configuration and requires both arguments to be non-null.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.IOException;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.ExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.catalogue.ExternalDataSourceImportRequestBuilderImpl;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.ExternalDataSourcesImporterImpl;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenArchiveExternalDataSourceFactory implements ExternalDataSourceFactory {
	private final DataStore dataStore;
	private CatalogueClient elasticSearchClient = null;
	private static final Logger log = LogManager.getLogger(); 

	//used in unit test
	public static OpenArchiveExternalDataSourceFactory createForUnitTest(DataStore dataStore, CatalogueClient elasticSearchClient) {
		return new OpenArchiveExternalDataSourceFactory(dataStore, elasticSearchClient);
	}

	public void clearCache()
    {
        if (elasticSearchClient == null)
        {
        	return;
        }
        elasticSearchClient.clearCache();
    }

    public void logStatistics()
    {
        if (elasticSearchClient == null)
        {
        	return;
        }
        elasticSearchClient.logStatistics();
    }
	
	private OpenArchiveExternalDataSourceFactory(DataStore dataStore, CatalogueClient elasticSearchClient) {
		Arguments.require.notNull(dataStore).notNull(elasticSearchClient);
		this.dataStore = dataStore;
		this.elasticSearchClient = elasticSearchClient;
	}
	/**
	 * Archive.NONE leaves the client null and disables the archive; an IOException from the client
	 * constructor is only logged, so a bad URL also leaves the factory without an archive.
	 */
	public OpenArchiveExternalDataSourceFactory(DataStore dataStore)
	{
		this.dataStore = dataStore;
		if (dataStore.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE)
			// if no archive is configured, then archive functionality is disabled
			return;
		try
		{
			elasticSearchClient = new ElasticSearchClient(dataStore.getConfig().getSystemConfig().getArchives().getArchive()
					.getElasticSearchURL());
		}
		catch (IOException e)
		{
			log.error("The configured URL "+dataStore.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL()+" is not a valid URL", e);
		}
	}

	@Override
	public void dispose() {
		if (elasticSearchClient != null)
			elasticSearchClient.dispose();
	}
	
	@Override
	public ExternalDataSource createExternalDataSource(final boolean oneArchive, final boolean isSupportThreadUse,
													   final boolean useLevelCache, final boolean useFileCache) {
		// The importer is created before the client check, so a failure building it is rethrown as
		// a RuntimeException even when NONE would be returned.
		ExternalDataSourcesImporterImpl importer;

		try {
			importer = new ExternalDataSourcesImporterImpl(dataStore, isSupportThreadUse, useLevelCache,
					useFileCache);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (elasticSearchClient == null) return ExternalDataSource.NONE;

		ExternalDataSourceImportRequestBuilderImpl requestBuilder = new ExternalDataSourceImportRequestBuilderImpl(elasticSearchClient, dataStore);
		return new ExternalDataSource(requestBuilder, importer, oneArchive);
	}

	@Override
	public ExternalDataSourceImportRequestBuilder getExternalCatalogue()
	{
		// Each call builds a new request builder, all sharing the one client.
		return elasticSearchClient == null ? ExternalDataSourceImportRequestBuilderImpl.NONE : new ExternalDataSourceImportRequestBuilderImpl(elasticSearchClient, dataStore);
	}

}
