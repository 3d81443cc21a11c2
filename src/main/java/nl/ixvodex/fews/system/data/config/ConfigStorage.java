package nl.ixvodex.fews.system.data.config;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;

/**
 * Access point to the stored configuration: one ConfigFilesStorage per kind of configuration file,
 * plus the unmarshaller that turns those files into objects.
 */
public interface ConfigStorage {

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

    /**
     * Returns the unmarshaller that reads the files these storages hold.
     */
    ConfigFileUnmarshaller getConfigFileUnmarshaller();

    /**
     * Releases the storage; failures are reported as DataStoreException.
     */
    void close() throws DataStoreException;

    /**
     * (used by the forecasting shell after it rebuilt the index files) Checks the primary keys and
     * indices of the tables of this storage. The central data store checks its shared tables; a
     * local store makes its tables with their keys itself, so by default there is nothing to check.
     */
    default void checkKeysAndIndices() throws Exception {
    }
}
