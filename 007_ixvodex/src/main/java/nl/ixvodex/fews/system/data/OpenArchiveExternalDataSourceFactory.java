/*
 * Creates external data sources and catalogues that query an archive catalogue through a
 * CatalogueClient. The public constructor builds the client from the configured archive's
 * catalogue URL, while the test factory injects one directly. In either case the client may end up
 * null. Every other method checks the client first. With no client, cache clearing, statistics and
 * disposal do nothing, and the two creation methods return the NONE constants. With a client, they
 * wire it together with the DataStore into a new ElasticSearchCatalogue.
 */
package nl.ixvodex.fews.system.data;

import java.io.IOException;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.client.ElasticSearchClient;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalCatalogue;
import nl.ixvodex.fews.system.data.requestbuilder.geonetwork.ElasticSearchCatalogue;
import nl.ixvodex.fews.system.data.requestimporter.opendap.OpenArchiveDataImporter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenArchiveExternalDataSourceFactory implements ExternalDataSourceFactory {
    private final DataStore dataStore;
    /**
     * Stays null when the archive is Archive.NONE or no client could be built from the catalogue
     * URL; the factory still works then but hands out NONE objects.
     */
    private CatalogueClient elasticSearchClient = null;
    private static final Logger log = LogManager.getLogger();

    /**
     * Only used by unit tests. Used to override client
     */
    public static OpenArchiveExternalDataSourceFactory createForUnitTest(final DataStore dataStore,
                                                                         final CatalogueClient elasticSearchClient) {
        // Skips the configuration lookup of the public constructor, so the given client is used as
        // is, including null.
        return new OpenArchiveExternalDataSourceFactory(dataStore,
                elasticSearchClient);
    }

    @Override
    public void clearCache() {
        if (elasticSearchClient == null) {
            return;
        }
        elasticSearchClient.clearCache();
    }

    @Override
    public void logStatistics() {
        if (elasticSearchClient == null) {
            return;
        }
        elasticSearchClient.logStatistics();

    }

    private OpenArchiveExternalDataSourceFactory(final DataStore dataStore,
                                                 final CatalogueClient elasticSearchClient) {
        this.dataStore = dataStore;
        this.elasticSearchClient = elasticSearchClient;
    }

    public OpenArchiveExternalDataSourceFactory(final DataStore dataStore) {
        this.dataStore = dataStore;

        // Returning here leaves elasticSearchClient null, which every later method treats as
        // having no archive.
        if (dataStore.getConfig().getSystemConfig()
                .getArchives().getArchive() == Archive.NONE) {
            return;
        }

        try {
            elasticSearchClient = new ElasticSearchClient<>(dataStore.getConfig().getSystemConfig().getArchives()
                    .getArchive().getCatalogueUrl());
        } catch (IOException e) {
            // The IOException is logged rather than rethrown, so construction still succeeds, with
            // a null client.
            log.error("The configured URL " + dataStore.getConfig().getSystemConfig().getArchives()
                    .getArchive().getCatalogueUrl() + " is not a valid URL", e);
        }
    }

    @Override
    public void dispose() {
        if (elasticSearchClient != null)
            elasticSearchClient.dispose();
    }

    @Override
    public ExternalDataSource createExternalDataSource(boolean isRealTimeSystem,
                                                       boolean generateSeries,
                                                       boolean generateGridDiff,
                                                       boolean resume) {
        OpenArchiveDataImporter importer;
        try {
            // The importer is created before the client check, so any exception from its
            // constructor, checked or not, reaches the caller wrapped in a RuntimeException even
            // when NONE would be returned.
            importer = new OpenArchiveDataImporter(dataStore,
                    generateSeries,
                    generateGridDiff,
                    resume);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (elasticSearchClient == null) return ExternalDataSource.NONE;
        ElasticSearchCatalogue catalogue = new ElasticSearchCatalogue( elasticSearchClient,
                dataStore);
        return new ExternalDataSource( catalogue,importer, isRealTimeSystem);
    }

    @Override
    public ExternalCatalogue getExternalCatalogue() {
        if (elasticSearchClient == null) return ElasticSearchCatalogue.NONE;
        // A new catalogue is built on each call, and all of them share the single client.
        return new ElasticSearchCatalogue( elasticSearchClient,
                dataStore);
    }

}
