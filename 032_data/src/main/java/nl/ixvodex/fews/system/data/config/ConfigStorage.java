/*
 * Groups access to configuration file storage, with one ConfigFilesStorage per configuration
 * category, each typed by its own Type member, plus a shared ConfigFileCache and details of the
 * latest revision. Default methods let an implementation skip partition sequences, revision
 * recording and key checks.
 */
package nl.ixvodex.fews.system.data.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.util.CompoundKey;

public interface ConfigStorage {
    /**
     * Each getter's type argument ties its storage to one category, so the compiler rejects mixing
     * storages of different categories.
     */
    ConfigFilesStorage<Type.Systems> getSystemConfigFilesStorage();
    ConfigFilesStorage<Type.Regions> getRegionConfigFilesStorage();
    ConfigFilesStorage<Type.Workflows> getWorkflowFilesStorage();
    ConfigFilesStorage<Type.Modules> getModuleConfigFilesStorage();
    ConfigFilesStorage<Type.Pars> getModuleParFilesStorage();
    ConfigFilesStorage<Type.DataSets> getModuleDataSetFilesStorage();
    ConfigFilesStorage<Type.Displays> getDisplayConfigFilesStorage();
    ConfigFilesStorage<Type.IdMaps> getIdMapFilesStorage();
    ConfigFilesStorage<Type.UnitConversions> getUnitConversionsFilesStorage();
    ConfigFilesStorage<Type.FlagConversions> getFlagConversionsFilesStorage();
    ConfigFilesStorage<Type.TravelTimes> getTravelTimesFilesStorage();
    ConfigFilesStorage<Type.CorrelationEventsSets> getCorrelationEventSetsFilesStorage();
    /**
     * Unlike its siblings, this name ends in DescriptorStorage, yet it returns the same kind of
     * storage, typed to CoefficientSets.
     */
    ConfigFilesStorage<Type.CoefficientSets> getCoefficientSetsDescriptorStorage();
    ConfigFilesStorage<Type.ReportTemplates> getReportTemplateFilesStorage();
    ConfigFilesStorage<Type.ReportImages> getReportImageFilesStorage();
    ConfigFilesStorage<Type.MapLayers> getMapLayerFilesStorage();
    ConfigFilesStorage<Type.Icons> getIconFilesStorage();
    ConfigFilesStorage<Type.Roots> getRootConfigFilesStorage();
    ConfigFilesStorage<Type.PiServices> getPiServiceConfigFilesStorage();
    ConfigFilesStorage<Type.WebResources> getWebResourceFilesStorage();
    ConfigFilesStorage<Type.ColdStates> getColdStatesStorage();

    ConfigFileCache getConfigFileCache();
    boolean isUsedFromDatabase();

    /**
     * The three string getters may return null, while the time getter returns a primitive long and
     * cannot.
     */
    @Nullable public String getLatestRevisionId() throws Exception;
    @Nullable public String getLatestRevisionUser() throws Exception;
    @Nullable public String getLatestRevisionComment() throws Exception;
    public long getLatestRevisionTime() throws Exception;

    /**
     * By default every filename, null included, maps to an empty, unmodifiable map, so callers
     * must not add to the result.
     */
    default Map<String, String> getEncodedPartitionSequences(@Nullable final String filename) throws Exception {
        return Collections.emptyMap();
    }

    /**
     * By default the written partitions are ignored and no revision is recorded.
     */
    default void addRevision(final Map<CompoundKey<String, String>, List<String>> writtenPartitions) throws Exception {
    }

    default void checkKeysAndIndices() {
        // no op
    }

    /**
     * Unlike the revision getters, this declares DataStoreException rather than any Exception.
     */
    void close() throws DataStoreException;
}
