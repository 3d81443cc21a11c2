/*
 * Defines the contract for a store of configuration. It gives one ConfigFilesStorage per category
 * of config file, such as system, region, workflow, module, display, map layer, icon and
 * cold-state files. It also gives access to a file cache, to latest-revision metadata and to
 * closing. Default methods return null or do nothing, so an implementation overrides them only
 * when it supports partitions, revisions or index checks.
 */
package nl.ixvodex.fews.system.data.config;

import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.util.CompoundKey;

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

    ConfigFileCache getConfigFileCache();

    boolean isUsedFromDatabase();

    String getLatestRevisionId() throws Exception;

    String getLatestRevisionUser() throws Exception;

    String getLatestRevisionComment() throws Exception;

    /**
     * The default null means the storage has no encoded partition sequences.
     */
    default Map<String, String> getEncodedPartitionSequences(final String partition) throws Exception {
        return null;
    }

    /**
     * The default ignores the revision keys.
     */
    default void addRevision(Map<CompoundKey<String, String>, List<String>> revisionKeys) throws Exception {}

    default void checkKeysAndIndices() {}

    /**
     * Releases the underlying store; failures are reported as DataStoreException.
     */
    void close() throws DataStoreException;
}
