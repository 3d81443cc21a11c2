/*
 * Declares the configuration store: one ConfigFilesStorage per kind of configuration file, a
 * shared ConfigFileCache, queries on the latest revision, and close to release its resources.
 * ConfigFiles instances are built on one of these ConfigFilesStorage objects and read their files
 * and per-revision defaults through it. The revision methods and close may throw, so callers must
 * handle failures of the underlying store.
 */
package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;

/**
 * The configuration store.
 */
public interface ConfigStorage {
    /**
     * Each getter from here to getColdStatesStorage returns the storage for one kind of
     * configuration; the kind is the only difference between them.
     */
    ConfigFilesStorage getSystemConfigFilesStorage();

    ConfigFilesStorage getRegionConfigFilesStorage();

    ConfigFilesStorage getWorkflowFilesStorage();

    ConfigFilesStorage getModuleConfigFilesStorage();

    ConfigFilesStorage getModuleParFilesStorage();

    ConfigFilesStorage getModuleDataSetFilesStorage();

    ConfigFilesStorage getDisplayConfigFilesStorage();

    ConfigFilesStorage getIdMapFilesStorage();

    ConfigFilesStorage getUnitConversionsFilesStorage();

    ConfigFilesStorage getFlagConversionsFilesStorage();

    ConfigFilesStorage getTravelTimesFilesStorage();

    ConfigFilesStorage getCorrelationEventSetsFilesStorage();

    ConfigFilesStorage getCoefficientSetsDescriptorStorage();

    ConfigFilesStorage getReportTemplateFilesStorage();

    ConfigFilesStorage getReportImageFilesStorage();

    ConfigFilesStorage getMapLayerFilesStorage();

    ConfigFilesStorage getIconFilesStorage();

    ConfigFilesStorage getRootConfigFilesStorage();

    ConfigFilesStorage getPiServiceConfigFilesStorage();

    ConfigFilesStorage getPiClientConfigFilesStorage();

    ConfigFilesStorage getColdStatesStorage();

    ConfigFileCache getConfigFileCache();

    boolean isUsedFromDatabase();

    /**
     * Retrieves the latest revision id.
     */
    String getLatestRevisionId() throws Exception;

    /**
     * Retrieves the latest revision user account name.
     */
    String getLatestRevisionUser() throws Exception;

    /**
     * Retrieves the latest revision comment.
     */
    String getLatestRevisionComment() throws Exception;

    /**
     * Closes config store and release all open resources.
     */
    void close() throws DataStoreException;
}
