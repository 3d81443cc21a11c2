/*
 * Creates ExternalDataSource instances backed by an Elastic Search catalogue client when an
 * archive is configured. The public constructors build the client from the configured archive URL;
 * if no archive is configured or the URL is rejected, the client stays null and the factory hands
 * out ExternalDataSource.NONE and OpenArchiveExternalDataSources.NONE. The test path injects a
 * client instead. The one client is passed to every builder this factory creates and is disposed
 * with the factory.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.IOException;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.common.http.DefaultHttpHeadersProvider;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSource;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.externaldatasource.catalogue.OpenArchiveExternalDataSources;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSources;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The name says it all: it creates an archive data source (if open archive is configured)
 */
public final class OpenArchiveExternalDataSourceFactory implements ExternalDataSourceFactory {
	private final DataStore dataStore;
	private final RegionConfig regionConfig;
	/**
	 * Passed to every builder created here; only the public constructor taking it sets it, the
	 * other constructors leave it false.
	 */
	private boolean loadFromWebservice = false;
	private CatalogueClient elasticSearchClient = null;
	private HttpHeadersProvider httpHeadersProvider = null;
	private static final Logger log = LogManager.getLogger();


	/**
	 * The following method is for JUnit purposes, to inject a catalogue client.
	 */
	public static OpenArchiveExternalDataSourceFactory createForUnitTest(final DataStore dataStore,
			final RegionConfig regionConfig, final CatalogueClient client) {
		// Uses a DefaultHttpHeadersProvider and leaves loadFromWebservice false.
		return new OpenArchiveExternalDataSourceFactory(dataStore, regionConfig, client, new DefaultHttpHeadersProvider());
	}

	@Override
	public void clearCache() {
		// Nothing to clear when no client could be created.
		if (elasticSearchClient == null) {
			return;
		}

		elasticSearchClient.clearCache();
	}

	private OpenArchiveExternalDataSourceFactory(final DataStore dataStore, final RegionConfig regionConfig,
			final CatalogueClient elasticSearchClient,
			final HttpHeadersProvider httpHeadersProvider) {
		// Only this constructor rejects a null client; regionConfig and httpHeadersProvider are
		// not checked here.
		Arguments.require.notNull(dataStore).notNull(elasticSearchClient);

		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.elasticSearchClient = elasticSearchClient;
		this.httpHeadersProvider = httpHeadersProvider;
	}

	public OpenArchiveExternalDataSourceFactory(final DataStore dataStore, final RegionConfig regionConfig, final boolean loadFromWebservice,
			final HttpHeadersProvider httpHeadersProvider) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.loadFromWebservice = loadFromWebservice;
		this.httpHeadersProvider = httpHeadersProvider;

		this.createElasticSearchClient(this.dataStore);
	}

	public OpenArchiveExternalDataSourceFactory(final DataStore dataStore, final RegionConfig regionConfig,
			final HttpHeadersProvider httpHeadersProvider) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.httpHeadersProvider = httpHeadersProvider;

		this.createElasticSearchClient(this.dataStore);
	}

	/**
	 * Leaves the client null when the archive is Archive.NONE or the URL throws IOException, which
	 * is logged; every later factory method then falls back to a NONE instance.
	 */
	private void createElasticSearchClient(final DataStore dataStore) {
		if (dataStore.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE) {
			return;
		}

		try {
			elasticSearchClient = new ElasticSearchClient(
					dataStore.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL(), this.httpHeadersProvider);
		} catch (IOException e) {
			log.error("The configured URL " + dataStore.getConfig().getSystemConfig().getArchives().getArchive()
					.getElasticSearchURL() + " is not a valid URL");
		}
	}

	@Override
	public void dispose() {
		// The client is null when no archive is configured or its URL failed.
		if (elasticSearchClient != null) {
			this.elasticSearchClient.dispose();
		}
	}

	@Override
	public ExternalDataSource createExternalDataSource(final boolean startThreads,
			final boolean createLocalCache) {
		// Callers get the shared placeholder, whose methods return early rather than start
		// threads.
		if (elasticSearchClient == null)
			return ExternalDataSource.NONE;

		final OpenArchiveExternalDataSources externalDataSourceImportRequestBuilder = new OpenArchiveExternalDataSources(
				elasticSearchClient,
				dataStore,
				regionConfig,
				createLocalCache,
				this.loadFromWebservice,
				this.httpHeadersProvider);

		return new ExternalDataSource(externalDataSourceImportRequestBuilder, startThreads);
	}

	@Override
	public ExternalDataSources getExternalCatalogue() {
		if (elasticSearchClient == null)
			return OpenArchiveExternalDataSources.NONE;

		// The catalogue builder always gets false for createLocalCache and is returned unwrapped,
		// so no worker threads run for it.
		return new OpenArchiveExternalDataSources(elasticSearchClient, dataStore, regionConfig, false,
				this.loadFromWebservice, this.httpHeadersProvider);
	}
}
