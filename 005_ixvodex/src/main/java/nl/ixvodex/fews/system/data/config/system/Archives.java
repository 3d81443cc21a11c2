/*
 * Reads the ARCHIVES config file of a system config selection into one immutable bundle: the
 * archive endpoints, any external CF-compliant NetCDF storages keyed by id, and optional archive
 * database settings. create unmarshals the file and builds an Archive from its top-level settings.
 * It then makes one storage object per storage element and gets the database settings from
 * createArchiveDatabase, and hands all three to the constructor. A missing file, or any exception
 * while reading, yields the shared NONE instance instead of a partial result.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ArchiveComplexType;
import nl.ixvodex.fews.castor.ArchiveDatabaseComplexType;
import nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Archives implements None {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty value that create returns whenever the file is absent or unreadable; isNone
     * recognizes only this exact instance.
     */
    public static final Archives NONE = new Archives(Archive.NONE, Collections.<ExternalCFCompliantNetCdfStorage>emptyList(), ArchiveDatabaseSettings.NONE);
    private final Archive archive;
    private final ArchiveDatabaseSettings archiveDatabaseSettings;
    /**
     * Keyed by storage id; filled once in the constructor and not changed afterwards.
     */
    private final Map<String, ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new HashMap<>();

    public Archives(final Archive archive, final List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages, final ArchiveDatabaseSettings archiveDatabaseSettings) {
        this.archive = archive;
        this.archiveDatabaseSettings = archiveDatabaseSettings;
        // Later entries with the same id replace earlier ones, so two storages with id "a" leave
        // only the second; a null list argument would throw here.
        externalCFCompliantNetCdfStorages.forEach(e-> this.externalCFCompliantNetCdfStorages.put(e.getId(),e));
    }

    public ArchiveDatabaseSettings getArchiveDatabaseSettings() { return archiveDatabaseSettings; }

    public Archive getArchive() {
        return archive;
    }

    public List<ExternalCFCompliantNetCdfStorage> getExternalCFCompliantNetCdfStorages() {
        // Copies the values into a fresh list so callers cannot alter the map; the order follows
        // the HashMap, not the order in the config file.
        return new ArrayList<>(externalCFCompliantNetCdfStorages.values());
    }

    public ExternalCFCompliantNetCdfStorage getExternalCFCompliantNetCdfStorage(String id) {
        // Returns null when no storage has this id.
        return this.externalCFCompliantNetCdfStorages.get(id);
    }

    public static Archives create(final ConfigFileSelection<SystemConfigType> abstractSystem) {
        ConfigFile archivesConfigFile = abstractSystem.get(SystemConfigType.ARCHIVES);
        // With no archives file configured there are no archive features, and NONE signals this.
        if (archivesConfigFile == null)
            return NONE;
        try {
            final ArchiveComplexType archiveComplexType = archivesConfigFile.unmarshal(ArchiveComplexType.class);
            final String catalogueUrl = archiveComplexType.getCatalogueUrl();
            final String fileServerUrl = archiveComplexType.getFileServerUrl();
            final String elasticSearchUrl = archiveComplexType.getElasticSearchUrl();
            // Stays 0 unless the file sets a retry count explicitly.
            int maxConnectionRetryCount = 0;
            if (archiveComplexType.hasMaxConnectionRetryCount()) {
                maxConnectionRetryCount = archiveComplexType.getMaxConnectionRetryCount();
            }
            // Optional flag: false when absent, otherwise the configured value.
            boolean seamlessIntegrationIsOptional = archiveComplexType.hasSeamlessIntegrationIsOptional() && archiveComplexType.getSeamlessIntegrationIsOptional();
            final ExternalStorageSeamlessIntegrationFilter prioritizedSeamlessIntegration = ExternalStorageSeamlessIntegrationFilter.createFromCastor(archiveComplexType.getSeamlessIntegrationTimeSeriesGroup(), archivesConfigFile);
            boolean fewsWebServicesAlwaysImportsDataFromExternalDataSource = archiveComplexType.getFewsWebServicesAlwaysImportsDataFromExternalDataSource();
            final Archive archive = new Archive(catalogueUrl, fileServerUrl,elasticSearchUrl, archiveComplexType.getCreateFewsConfigFromArchive(), fewsWebServicesAlwaysImportsDataFromExternalDataSource, maxConnectionRetryCount, seamlessIntegrationIsOptional, prioritizedSeamlessIntegration);
            if (archiveComplexType.getDataFolder() != null) {
                archive.setDataFolder(archiveComplexType.getDataFolder());
            }
            List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new ArrayList<>();
            // Makes one storage object per configured element; each gets its own
            // seamless-integration filter, built from its own time series group.
            for (int i = 0; i < archiveComplexType.getExternalCFCompliantNetCdfStorageCount(); i++) {
                ExternalCFCompliantNetCDFStorageComplexType externalCFCompliantNetCDFStorage = archiveComplexType.getExternalCFCompliantNetCdfStorage(i);
                final String id = externalCFCompliantNetCDFStorage.getId();
                final String idMapId = externalCFCompliantNetCDFStorage.getIdMapId();
                final String url = externalCFCompliantNetCDFStorage.getUrl();
                boolean storeLayerIndexAsLocationId = externalCFCompliantNetCDFStorage.getLayerIndexAsLocationId();
                final ExternalStorageSeamlessIntegrationFilter prioritizedSeamlessIntegrationCfCompliantNetCDFFile = ExternalStorageSeamlessIntegrationFilter.createFromCastor(externalCFCompliantNetCDFStorage.getSeamlessIntegrationTimeSeriesGroup(), archivesConfigFile);
                externalCFCompliantNetCdfStorages.add(new ExternalCFCompliantNetCdfStorage(id, idMapId, url, storeLayerIndexAsLocationId, prioritizedSeamlessIntegrationCfCompliantNetCDFFile));
            }
            final ArchiveDatabaseSettings archiveDatabase = createArchiveDatabase(archiveComplexType,archivesConfigFile);
            return new Archives(archive, externalCFCompliantNetCdfStorages, archiveDatabase);
        } catch (Exception e) {
            log.error("Error occurred when trying to read the config file for the archives %s", e);
            return NONE;
        }
    }

    private static ArchiveDatabaseSettings createArchiveDatabase(ArchiveComplexType archiveComplexType,ConfigFile archivesConfigFile) throws Exception {
        // Without an archive database element, the shared ArchiveDatabaseSettings.NONE is
        // returned, so callers can test isNone instead of null.
        if(archiveComplexType.getArchiveDatabase()==null) return ArchiveDatabaseSettings.NONE;
        final ArchiveDatabaseComplexType archiveDatabaseComplexType = archiveComplexType.getArchiveDatabase();
        ArchiveDatabaseSettings.Builder builder = ArchiveDatabaseSettings.clasz.newBuilder();
        builder.setPluginDirectory(archiveDatabaseComplexType.getOpenDatabasePluginPanelBinDir());
        builder.setArchiveDatabaseURL(archiveDatabaseComplexType.getArchiveDatabaseUrl());
        // The password comes from CastorUtils, given the user-and-password element together with
        // the config file, while the user name is read straight from that element.
        builder.setPassword(CastorUtils.getPassword(archiveDatabaseComplexType.getUserAndPassword(), archivesConfigFile));
        builder.setUserName(archiveDatabaseComplexType.getUserAndPassword().getUser());
        builder.setFactoryMethod(archiveDatabaseComplexType.getPluginFactoryMethod());
        builder.setPluginClass(archiveDatabaseComplexType.getPluginClass());
        return builder.build();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
