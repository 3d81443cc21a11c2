/*
 * Declares how the rest of the system reaches configuration. It offers one ConfigFilesStorage per
 * kind of configuration content, a shared ConfigFileCache, whether storage comes from a database,
 * details of the latest revision, and closing. addRevision and checkKeysAndIndices have empty
 * default bodies, so an implementation that does not need them can leave them out.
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

    /**
     * Each of the three revision accessors may throw any Exception, so callers must handle failure
     * for each one separately.
     */
    String getLatestRevisionId() throws Exception;

    String getLatestRevisionUser() throws Exception;

    String getLatestRevisionComment() throws Exception;

    /**
     * The default ignores the updates map entirely; only implementations that override it record
     * anything.
     */
    default void addRevision(Map<CompoundKey<String, String>, List<String>> updates) throws Exception {

    }

    default void checkKeysAndIndices() {

    }

    void close() throws DataStoreException;
}
