/*
 * Builds one in-memory ConfigFilesMemoryStorage per configuration type and exposes each one
 * through the matching ConfigStorage getter. The constructor first creates a single
 * ConfigFileCache and then hands that same cache to all twenty-one type storages, so this class
 * and every storage share it. Each getter returns the instance created in the constructor for the
 * whole life of the object. Revision queries report no revision, and close closes the shared
 * cache.
 */
package nl.ixvodex.fews.system.data.memory;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ListenersFactory;

public final class ConfigMemoryStorage implements ConfigStorage {
    private final ConfigFilesMemoryStorage<Type.Systems> systemConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Regions> regionConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Workflows> workflowFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Modules> moduleConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Pars> moduleParFilesStorage;
    private final ConfigFilesMemoryStorage<Type.DataSets> moduleDataSetFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Displays> displayConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.IdMaps> idMapFilesStorage;
    private final ConfigFilesMemoryStorage<Type.UnitConversions> unitConversionsFilesStorage;
    private final ConfigFilesMemoryStorage<Type.FlagConversions> flagConversionsFilesStorage;
    private final ConfigFilesMemoryStorage<Type.TravelTimes> travelTimesFilesStorage;
    private final ConfigFilesMemoryStorage<Type.CorrelationEventsSets> correlationEventSetsFilesStorage;
    private final ConfigFilesMemoryStorage<Type.CoefficientSets> coefficientSetsFilesStorage;
    private final ConfigFilesMemoryStorage<Type.ReportTemplates> reportTemplateFilesStorage;
    private final ConfigFilesMemoryStorage<Type.ReportImages> reportImageFilesStorage;
    private final ConfigFilesMemoryStorage<Type.MapLayers> mapLayerFileStorage;
    private final ConfigFilesMemoryStorage<Type.Icons> iconFilesStorage;
    private final ConfigFilesMemoryStorage<Type.Roots> rootConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.PiServices> piServiceConfigFilesStorage;
    private final ConfigFilesMemoryStorage<Type.WebResources> webResourceFilesStorage;
    private final ConfigFilesMemoryStorage<Type.ColdStates> coldStateStorage;
    /**
     * Created first in the constructor; every type storage holds a reference to this same object,
     * so whatever happens to it, closing included, affects all of them.
     */
    private final ConfigFileCache configFileCache;

    public ConfigMemoryStorage(final Caches caches, final ListenersFactory listenersFactory) throws DataStoreException {
        // Must come before the getStorage calls, which read this field; if it were assigned later,
        // each storage would receive null and fail its null check. The null, false and
        // DateUtils.YEAR2000 arguments are passed unchanged, together with the given caches and
        // listener factory.
        configFileCache = new ConfigFileCache(null, false, DateUtils.YEAR2000, caches, listenersFactory);
        // Each call creates a separate storage bound to its own ConfigType; apart from needing the
        // cache, these assignments do not depend on one another, so their order is free.
        systemConfigFilesStorage = getStorage(ConfigType.SYSTEM);
        regionConfigFilesStorage = getStorage(ConfigType.REGION);
        workflowFilesStorage = getStorage(ConfigType.WORKFLOW);
        moduleConfigFilesStorage = getStorage(ConfigType.MODULE);
        moduleParFilesStorage = getStorage(ConfigType.MODULE_PARAMETER);
        moduleDataSetFilesStorage = getStorage(ConfigType.MODULE_DATA_SET);
        displayConfigFilesStorage = getStorage(ConfigType.DISPLAY);
        idMapFilesStorage = getStorage(ConfigType.ID_MAP);
        unitConversionsFilesStorage = getStorage(ConfigType.UNIT_CONVERSION);
        flagConversionsFilesStorage = getStorage(ConfigType.FLAG_CONVERSION);
        travelTimesFilesStorage = getStorage(ConfigType.TRAVEL_TIMES);
        correlationEventSetsFilesStorage = getStorage(ConfigType.CORRELATION_EVENT_SET);
        coefficientSetsFilesStorage = getStorage(ConfigType.COEFFICIENT_SET);
        reportTemplateFilesStorage = getStorage(ConfigType.REPORT_TEMPLATE);
        reportImageFilesStorage = getStorage(ConfigType.REPORT_IMAGE);
        mapLayerFileStorage = getStorage(ConfigType.MAP_LAYER);
        iconFilesStorage = getStorage(ConfigType.ICON);
        rootConfigFilesStorage = getStorage(ConfigType.ROOT);
        piServiceConfigFilesStorage = getStorage(ConfigType.PI_SERVICE);
        webResourceFilesStorage = getStorage(ConfigType.WEB_RESOURCE);
        coldStateStorage = getStorage(ConfigType.COLD_STATE);
    }

    /**
     * D is inferred only from the field being assigned, not from configType, so nothing checks
     * that the two match; pairing a field with the wrong ConfigType would still compile.
     */
    private <D extends Type> ConfigFilesMemoryStorage<D> getStorage(final ConfigType configType) {
        return new ConfigFilesMemoryStorage<>(configType, configFileCache);
    }

    /**
     * Each getter returns the field set once in the constructor, so repeated calls give the same
     * storage, and descriptors added through one reference are visible through all of them.
     */
    @Override
    public ConfigFilesStorage<Type.Systems> getSystemConfigFilesStorage() {
        return systemConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Regions> getRegionConfigFilesStorage() {
        return regionConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Workflows> getWorkflowFilesStorage() {
        return workflowFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Modules> getModuleConfigFilesStorage() {
        return moduleConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Pars> getModuleParFilesStorage() {
        return moduleParFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.DataSets> getModuleDataSetFilesStorage() {
        return moduleDataSetFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Displays> getDisplayConfigFilesStorage() {
        return displayConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.IdMaps> getIdMapFilesStorage() {
        return idMapFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.UnitConversions> getUnitConversionsFilesStorage() {
        return unitConversionsFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.FlagConversions> getFlagConversionsFilesStorage() {
        return flagConversionsFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.TravelTimes> getTravelTimesFilesStorage() {
        return travelTimesFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.CorrelationEventsSets> getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesStorage;
    }

    /**
     * Returns the coefficient-set storage built from ConfigType.COEFFICIENT_SET, in the same way
     * as the other getters.
     */
    @Override
    public ConfigFilesStorage<Type.CoefficientSets> getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.ReportTemplates> getReportTemplateFilesStorage() {
        return reportTemplateFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.ReportImages> getReportImageFilesStorage() {
        return reportImageFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.MapLayers> getMapLayerFilesStorage() {
        return mapLayerFileStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Icons> getIconFilesStorage() {
        return iconFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.Roots> getRootConfigFilesStorage() {
        return rootConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.PiServices> getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.WebResources> getWebResourceFilesStorage() {
        return webResourceFilesStorage;
    }

    @Override
    public ConfigFilesStorage<Type.ColdStates> getColdStatesStorage() {
        return coldStateStorage;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    @Override
    public boolean isUsedFromDatabase() {
        return true;
    }

    @Override
    public @Nullable String getLatestRevisionId() {
        // No revision history is kept. The id, user and comment are null, and the time is
        // Long.MIN_VALUE, the smallest long, which compares as earlier than any real timestamp.
        return null;
    }

    @Override
    public @Nullable String getLatestRevisionUser() {
        return null;
    }

    @Override
    public @Nullable String getLatestRevisionComment() {
        return null;
    }

    @Override
    public long getLatestRevisionTime() {
        return Long.MIN_VALUE;
    }

    @Override
    public void close() {
        // Only the shared cache is closed; the type storages hold nothing closeable of their own,
        // and their getters keep returning them afterwards.
        configFileCache.close();
    }

}
