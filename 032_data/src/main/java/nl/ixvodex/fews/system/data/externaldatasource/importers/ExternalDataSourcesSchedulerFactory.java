/*
 * Builds external data source schedulers and catalogues that share one catalogue client, created
 * from the configured archive's Elastic Search URL. The client stays null when the archive is
 * Archive.NONE or the URL raises an IOException. A null client is what the factory checks: the
 * create methods then return the NONE instances, and clearCache and dispose do nothing. The client
 * is held by the factory and passed into every ExternalDataSources it creates, so disposing the
 * factory disposes the client they share.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importers;

import java.io.IOException;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourcesScheduler;
import nl.ixvodex.fews.system.data.externaldatasource.catalogue.ExternalDataSources;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory for {@link ExternalDataSourcesScheduler}s backed by the configured archive's catalogue client.
 * When no archive is configured, or its URL is invalid, the NONE instances are returned.
 */
public final class ExternalDataSourcesSchedulerFactory implements ExternalDataSourceFactory {
    
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private CatalogueClient elasticSearchClient = null;
    private HttpHeadersProvider httpHeadersProvider = null;

    /**
     * Injects the given client and HttpHeadersProvider.NONE, bypassing the archive configuration;
     * the private constructor rejects a null data store or client.
     */
    public static ExternalDataSourcesSchedulerFactory createForUnitTest(DataStore dataStore, RegionConfig regionConfig, CatalogueClient client) {
        return new ExternalDataSourcesSchedulerFactory(dataStore, regionConfig, client, HttpHeadersProvider.NONE);
    }
    private static final Logger log = LogManager.getLogger();
    
    @Override
    public void clearCache() {
        if (elasticSearchClient == null) return;
        elasticSearchClient.clearCache();
    }
    
    private ExternalDataSourcesSchedulerFactory(DataStore dataStore, RegionConfig regionConfig, CatalogueClient elasticSearchClient, HttpHeadersProvider httpHeadersProvider) {
        Arguments.require.notNull(dataStore).notNull(elasticSearchClient);
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.elasticSearchClient = elasticSearchClient;
        this.httpHeadersProvider = httpHeadersProvider;
    }
    
    public ExternalDataSourcesSchedulerFactory(DataStore dataStore, RegionConfig regionConfig, boolean fromGlobalElasticSearch, HttpHeadersProvider httpHeadersProvider) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        // The headers provider must be assigned before the client is created, because the client
        // is built with it; swapping these lines would pass null.
        this.httpHeadersProvider = httpHeadersProvider;
        createElasticSearchClient(dataStore);
    }
    
    public ExternalDataSourcesSchedulerFactory(DataStore dataStore, RegionConfig regionConfig, HttpHeadersProvider httpHeadersProvider) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.httpHeadersProvider = httpHeadersProvider;
        createElasticSearchClient(dataStore);
    }
    
    /**
     * Leaves the client null in both failure paths, archive NONE or an invalid URL, so callers
     * fall back to the NONE instances instead of failing.
     */
    private void createElasticSearchClient(DataStore dataStore) {
        if (dataStore.getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE) {
            return;
        }
        try {
            elasticSearchClient = new ElasticSearchClient(dataStore.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL(), httpHeadersProvider);
        } catch (IOException e) {
            log.error("The configured URL " + dataStore.getConfig().getSystemConfig().getArchives().getArchive().getElasticSearchURL() + " is not a valid URL");
        }
    }
    
    @Override
    public void dispose() {
        if (elasticSearchClient != null) {
            elasticSearchClient.dispose();
        }
    }
    
    @Override
    public ExternalDataSourcesScheduler createExternalDataSource(boolean downloadingEnabled, boolean isGlobalExplorer) {
        if (elasticSearchClient == null) {
            return ExternalDataSourcesScheduler.NONE;
        }
        var externalDataSources = new ExternalDataSources(elasticSearchClient, dataStore, regionConfig, isGlobalExplorer, httpHeadersProvider);
        return new ExternalDataSourcesScheduler(externalDataSources, downloadingEnabled);
    }
    
    @Override
    public ExternalDataSources getExternalCatalogue() {
        if (elasticSearchClient == null) {
            return ExternalDataSources.NONE;
        }
        // Always passes false for the global-explorer flag, unlike createExternalDataSource, which
        // takes it from the caller.
        return new ExternalDataSources(elasticSearchClient, dataStore, regionConfig, false, httpHeadersProvider);
    }
}
