/*
 * Holds one ConfigFiles collection for each kind of configuration file, each built from its
 * storage in the constructor, or set to ConfigFiles.NONE when that storage is absent. From the
 * default selections of these collections it parses a SystemConfig and RegionConfig objects and
 * keeps them in plain fields and a small map. It reuses a cached object until the default
 * selection objects it was built from are no longer the current ones (compared with ==) or the
 * global properties modified time changes. refresh() pulls changes into every collection and
 * notifies both listener lists when any collection reports a change. The lookup helpers resolve a
 * descriptor through the default region config and then its active file, and the export methods
 * write every kind's default selection to a directory or a zip file.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSetsList;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSets;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSetsList;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversionsList;
import nl.ixvodex.fews.system.data.config.idmap.CompactIdMap;
import nl.ixvodex.fews.system.data.config.idmap.FullIdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMaps;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptors;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptors;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptors;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptors;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimesList;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversionsList;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.QuadKey;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * One instance serves every caller; its cache fields are written from inside getters, so a read
 * can replace the cached parsed objects.
 */
public class Config {
    private static final Logger log = Logger.getLogger(Config.class);
    /**
     * Plain listeners, fired by refresh only when at least one collection reported a change; they
     * get no argument.
     */
    private ChangeListeners changeListeners = new ChangeListeners();
    /**
     * Listeners grouped by an owner object, so removeListeners(owner) drops that owner's whole
     * group; refresh fires them with this Config after the plain listeners.
     */
    private final nl.ixvodex.util.Listeners<Config> ownedChangeListeners = new nl.ixvodex.util.Listeners<>();

    /**
     * One collection per file kind. Each is final and non-null after construction: a collection
     * whose storage is missing is ConfigFiles.NONE, so callers never need a null check.
     */
    private final ConfigFiles<SystemConfigType> systemConfigFiles;
    private final ConfigFiles<RegionConfigType> regionConfigFiles;
    private final ConfigFiles<WorkflowDescriptor> workflowFiles;
    private final ConfigFiles<ModuleInstanceDescriptor> moduleConfigFiles;
    private final ConfigFiles<ModuleInstanceDescriptor> moduleParFiles;
    private final ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles;
    private final ConfigFiles<DisplayInstanceDescriptor> displayConfigFiles;
    private final ConfigFiles<IdMapDescriptor> idMapFiles;
    private final ConfigFiles<UnitConversionsDescriptor> unitConversionsFiles;
    private final ConfigFiles<FlagConversionsDescriptor> flagConversionsFiles;
    private final ConfigFiles<TravelTimesDescriptor> travelTimesFiles;
    private final ConfigFiles<CorrelationEventsSetsDescriptor> correlationEventSetsFiles;
    private final ConfigFiles<CoefficientSetsDescriptor> coefficientSetsFiles;
    private final ConfigFiles<ReportTemplateDescriptor> reportTemplateFiles;
    private final ConfigFiles<ReportImageDescriptor> reportImageFiles;
    private final ConfigFiles<MapLayerDescriptor> mapLayerFiles;
    private final ConfigFiles<IconDescriptor> iconFiles;
    private final ConfigFiles<RootConfigFileDescriptor> rootConfigFiles;
    private final ConfigFiles<PiClientDescriptor> piServiceConfigFiles;
    private final ConfigFiles<PiClientDescriptor> piClientConfigFiles;
    private final ConfigFiles<ColdStateDescriptor> coldStatesConfigFiles;

    /**
     * Built once over mapLayerFiles and handed to every RegionConfig.unmarshal call, both cached
     * and uncached.
     */
    private final DataStoreMapLayerResources mapLayerResources;

    /**
     * Records the default selection the cached defaultSystemConfig was parsed from;
     * getSystemConfig compares it with == against systemConfigFiles.getDefaults() to decide
     * whether to reparse.
     */
    private ConfigFileSelection<SystemConfigType> defaultSystemConfigFiles = null;
    /**
     * Cached parse of the system config defaults; null until the first getSystemConfig call.
     */
    private SystemConfig defaultSystemConfig = null;
    /**
     * Together with the following default* fields, records the inputs the cached
     * defaultRegionConfig was built from; getDefaultRegionConfig compares each with == against the
     * current defaults.
     */
    private ConfigFileSelection<RegionConfigType> defaultRegionConfigFiles = null;
    private ConfigFile defaultLocationsIconFile = null;
    /**
     * The display unit conversions file the cached default region config used, taken from the
     * built config's parameter groups; null until a default region config has been built.
     */
    private ConfigFile defaultDisplayUnitConversionsFile = null;
    private ConfigFileSelection<IconDescriptor> defaultIconFiles = null;
    private ConfigFileSelection<MapLayerDescriptor> defaultMapLayerFiles = null;
    /**
     * Cached default region config; null until the first getDefaultRegionConfig call.
     */
    private RegionConfig defaultRegionConfig = null;
    /**
     * Passed in by the constructor and returned unchanged by its getter; not used elsewhere in
     * this class.
     */
    private ModuleConfigQuickScanner moduleConfigQuickScanner;
    /**
     * Starts at construction time and moves forward only when refresh finds a change.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Region configs for non-default selections, keyed by region files, location icons file, icon
     * files and map layer files. The unit conversions selection passed to getRegionConfig2 is not
     * part of the key, so two calls that differ only in it share one entry.
     */
    private final Map<QuadKey<ConfigFileSelection<RegionConfigType>,ConfigFile,ConfigFileSelection<IconDescriptor>,ConfigFileSelection<MapLayerDescriptor>>,RegionConfig>
            regionConfigsCache = new HashMap<QuadKey<ConfigFileSelection<RegionConfigType>, ConfigFile, ConfigFileSelection<IconDescriptor>, ConfigFileSelection<MapLayerDescriptor>>, RegionConfig>();
    /**
     * Passed to every RegionConfig.unmarshal call.
     */
    private final File cacheDir;
    /**
     * Only stored and returned by isUsedFromDatabase.
     */
    private final boolean usedFromDatabase;

    /**
     * Builds every collection from its storage in a fixed order. The storage getters for all kinds
     * except PI service, PI client and cold states are dereferenced without a null check, so
     * storage must return non-null objects for those kinds.
     */
    public Config(final ConfigStorage storage, final File cacheDir, final boolean usedFromDatabase,
                  final ModuleConfigQuickScanner moduleConfigQuickScanner) throws DataStoreException {
        this.cacheDir = cacheDir;
        this.usedFromDatabase = usedFromDatabase;
        this.moduleConfigQuickScanner = moduleConfigQuickScanner;

        // A storage that exists but is empty still yields a real ConfigFiles, not NONE.
        if (storage.getSystemConfigFilesStorage().exists())
            this.systemConfigFiles = new ConfigFiles<SystemConfigType>(storage.getSystemConfigFilesStorage());
        else
            this.systemConfigFiles = ConfigFiles.NONE;

        // Each system config file whose name matches no SystemConfigType is logged as an error but
        // kept in the collection; construction continues.
        int n = systemConfigFiles.size();
        for (int i = 0; i<n; i++) {
            ConfigFile configFile = systemConfigFiles.get(i);
            if (SystemConfigType.get(configFile.getName())==null)
                    log.error("Config.Error:Unknown system config file type\n"+configFile);
        }

        if (storage.getWorkflowFilesStorage().exists())
            this.workflowFiles = new ConfigFiles<WorkflowDescriptor>(storage.getWorkflowFilesStorage());
        else
            this.workflowFiles = ConfigFiles.NONE;

        // Region config files follow the same pattern as system config files; the next loop checks
        // their names.
        if (storage.getRegionConfigFilesStorage().exists())
            this.regionConfigFiles = new ConfigFiles<RegionConfigType>(storage.getRegionConfigFilesStorage());
        else
            this.regionConfigFiles = ConfigFiles.NONE;

        // A region file name is accepted when it names a known RegionConfigType or starts with the
        // historical events type id, so a name made of that id plus any suffix is not logged;
        // other unknown names are logged and kept.
        int n1 = regionConfigFiles.size();
        for (int i = 0; i<n1; i++) {
            ConfigFile configFile = regionConfigFiles.get(i);
            if (RegionConfigType.get(configFile.getName())==null && !configFile.getName().startsWith(RegionConfigType.HISTORICAL_EVENTS.getId()))
                log.error("Config.Error:Unknown region config file type\n"+configFile);
        }

        // Module config, data set and par files are three separate collections of the same
        // descriptor type; getActiveConfigFiles treats the par and data set collections specially.
        if (storage.getModuleConfigFilesStorage().exists())
            this.moduleConfigFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleConfigFilesStorage());
        else
            this.moduleConfigFiles = ConfigFiles.NONE;

        if (storage.getModuleDataSetFilesStorage().exists())
            this.moduleDataSetFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleDataSetFilesStorage());
        else
            this.moduleDataSetFiles = ConfigFiles.NONE;

        if (storage.getModuleParFilesStorage().exists())
            this.moduleParFiles = new ConfigFiles<ModuleInstanceDescriptor>(storage.getModuleParFilesStorage());
        else
            this.moduleParFiles = ConfigFiles.NONE;


        if (storage.getDisplayConfigFilesStorage().exists())
            this.displayConfigFiles = new ConfigFiles<DisplayInstanceDescriptor>(storage.getDisplayConfigFilesStorage());
        else
            this.displayConfigFiles = ConfigFiles.NONE;

        if (storage.getIdMapFilesStorage().exists())
            this.idMapFiles = new ConfigFiles<IdMapDescriptor>(storage.getIdMapFilesStorage());
        else
            this.idMapFiles = ConfigFiles.NONE;

        if (storage.getUnitConversionsFilesStorage().exists())
            this.unitConversionsFiles = new ConfigFiles<UnitConversionsDescriptor>(storage.getUnitConversionsFilesStorage());
        else
            this.unitConversionsFiles = ConfigFiles.NONE;

        if (storage.getFlagConversionsFilesStorage().exists())
            this.flagConversionsFiles = new ConfigFiles<FlagConversionsDescriptor>(storage.getFlagConversionsFilesStorage());
        else
            this.flagConversionsFiles = ConfigFiles.NONE;

        if (storage.getTravelTimesFilesStorage().exists())
            this.travelTimesFiles = new ConfigFiles<TravelTimesDescriptor>(storage.getTravelTimesFilesStorage());
        else
            this.travelTimesFiles = ConfigFiles.NONE;

        if (storage.getCorrelationEventSetsFilesStorage().exists())
            this.correlationEventSetsFiles = new ConfigFiles<CorrelationEventsSetsDescriptor>(storage.getCorrelationEventSetsFilesStorage());
        else
            this.correlationEventSetsFiles = ConfigFiles.NONE;

        if (storage.getCoefficientSetsDescriptorStorage().exists())
            this.coefficientSetsFiles = new ConfigFiles<CoefficientSetsDescriptor>(storage.getCoefficientSetsDescriptorStorage());
        else
            this.coefficientSetsFiles = ConfigFiles.NONE;

        if (storage.getReportTemplateFilesStorage().exists())
            this.reportTemplateFiles = new ConfigFiles<ReportTemplateDescriptor>(storage.getReportTemplateFilesStorage());
        else
            this.reportTemplateFiles = ConfigFiles.NONE;

        if (storage.getReportImageFilesStorage().exists())
            this.reportImageFiles = new ConfigFiles<ReportImageDescriptor>(storage.getReportImageFilesStorage());
        else
            this.reportImageFiles = ConfigFiles.NONE;

        if (storage.getMapLayerFilesStorage().exists())
            this.mapLayerFiles = new ConfigFiles<MapLayerDescriptor>(storage.getMapLayerFilesStorage());
        else
            this.mapLayerFiles = ConfigFiles.NONE;
        // Must follow the assignment of mapLayerFiles, because a final field has to be assigned
        // before it can be read and handed to the resources object.
        this.mapLayerResources = new DataStoreMapLayerResources(mapLayerFiles);

        // Icon files, root config files and the remaining kinds follow the same
        // storage-exists-or-NONE pattern.
        if (storage.getIconFilesStorage().exists())
            this.iconFiles = new ConfigFiles<IconDescriptor>(storage.getIconFilesStorage());
        else
            this.iconFiles = ConfigFiles.NONE;

        if (storage.getRootConfigFilesStorage().exists())
            this.rootConfigFiles = new ConfigFiles<RootConfigFileDescriptor>(storage.getRootConfigFilesStorage());
        else
            this.rootConfigFiles = ConfigFiles.NONE;

        // These three storages may be absent entirely; a null storage and a storage that does not
        // exist both give NONE.
        if (storage .getPiServiceConfigFilesStorage() != null && storage .getPiServiceConfigFilesStorage().exists())
            this.piServiceConfigFiles = new ConfigFiles<PiClientDescriptor>(storage .getPiServiceConfigFilesStorage());
        else
            this.piServiceConfigFiles = ConfigFiles.NONE;

        if (storage .getPiClientConfigFilesStorage() != null && storage .getPiClientConfigFilesStorage().exists())
            this.piClientConfigFiles = new ConfigFiles<PiClientDescriptor>(storage .getPiClientConfigFilesStorage());
        else
            this.piClientConfigFiles = ConfigFiles.NONE;

        // Cold state files are stored like the others, but exportDefaults writes them only when
        // their storage is a ConfigFilesTable.
        if (storage .getColdStatesStorage() != null && storage .getColdStatesStorage().exists())
            this.coldStatesConfigFiles = new ConfigFiles<ColdStateDescriptor>(storage .getColdStatesStorage());
        else
            this.coldStatesConfigFiles = ConfigFiles.NONE;
    }

    /**
     * The getters return the live collection fields themselves, so what callers see follows later
     * refresh calls.
     */
    public ConfigFiles<SystemConfigType> getSystemConfigFiles() {
        return systemConfigFiles;
    }

    public ConfigFiles<WorkflowDescriptor> getWorkflowFiles() {
        return workflowFiles;
    }

    public ConfigFiles<ModuleInstanceDescriptor> getModuleConfigFiles() {
        return moduleConfigFiles;
    }

    public ConfigFiles<ModuleInstanceDescriptor> getModuleParFiles() {
        return moduleParFiles;
    }

    public ConfigFiles<ModuleInstanceDescriptor> getModuleDataSetFiles() {
        return moduleDataSetFiles;
    }

    public ConfigFiles<ReportTemplateDescriptor> getReportTemplateFiles() {
        return reportTemplateFiles;
    }

    public ConfigFiles<ReportImageDescriptor> getReportImageFiles() {
        return reportImageFiles;
    }

    public ConfigFiles<MapLayerDescriptor> getMapLayerFiles() {
        return mapLayerFiles;
    }

    public DataStoreMapLayerResources getMapLayerResources() {
        return mapLayerResources;
    }

    public ConfigFiles<IconDescriptor> getIconFiles() {
        return iconFiles;
    }

    public ConfigFiles<DisplayInstanceDescriptor> getDisplayConfigFiles() {
        return displayConfigFiles;
    }

    public ConfigFiles<RegionConfigType> getRegionConfigFiles() {
        return regionConfigFiles;
    }

    public ConfigFiles<IdMapDescriptor> getIdMapFiles() {
        return idMapFiles;
    }

    public ConfigFiles<UnitConversionsDescriptor> getUnitConversionsFiles() {
        return unitConversionsFiles;
    }

    public ConfigFiles<FlagConversionsDescriptor> getFlagConversionsFiles() {
        return flagConversionsFiles;
    }

    public ConfigFiles<TravelTimesDescriptor> getTravelTimesFiles() {
        return travelTimesFiles;
    }

    public ConfigFiles<CorrelationEventsSetsDescriptor> getCorrelationEventSetsFiles() {
        return correlationEventSetsFiles;
    }

    public ConfigFiles<CoefficientSetsDescriptor> getCoefficientSetsFiles() {
        return coefficientSetsFiles;
    }

    public ConfigFiles<RootConfigFileDescriptor> getRootConfigFiles() {
        return rootConfigFiles;
    }

    public ConfigFiles<PiClientDescriptor> getPiServiceConfigFiles() {
        return piServiceConfigFiles;
    }

    public ConfigFiles<PiClientDescriptor> getPiClientConfigFiles() {
        return piClientConfigFiles;
    }

    public ConfigFiles<ColdStateDescriptor> getColdStatesConfigFiles() {
        return coldStatesConfigFiles;
    }

    /**
     * Returns the region config for the given selections. When the region, map layer and icon
     * selections equal the defaults (by equals) and the icons file is the default LOCATION_ICONS
     * file (by ==), it delegates to getDefaultRegionConfig. In that case the unit conversions
     * selection is not compared, and the default one is used.
     */
    public RegionConfig getRegionConfig2(final ConfigFileSelection<RegionConfigType> activeRegionConfigFiles,
                                         final ConfigFile locationIconsFile,
                                         final ConfigFileSelection<IconDescriptor> activeIconFiles,
                                         final ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles,
                                         final ConfigFileSelection<UnitConversionsDescriptor> activeUnitConversionsFiles)
            throws DataStoreException {
        if (activeRegionConfigFiles.equals(regionConfigFiles.getDefaults()) &&
        locationIconsFile == systemConfigFiles.getDefaults().get(SystemConfigType.LOCATION_ICONS) &&
            activeMapLayerFiles.equals(mapLayerFiles.getDefaults()) &&
            activeIconFiles.equals(iconFiles.getDefaults())) 
            return getDefaultRegionConfig();
        // Key of the four selections the cache is indexed by; the unit conversions selection is
        // left out.
        QuadKey<ConfigFileSelection<RegionConfigType>, ConfigFile, ConfigFileSelection<IconDescriptor>, ConfigFileSelection<MapLayerDescriptor>> key =
           new QuadKey<ConfigFileSelection<RegionConfigType>, ConfigFile, ConfigFileSelection<IconDescriptor>, ConfigFileSelection<MapLayerDescriptor>>(
               activeRegionConfigFiles, locationIconsFile,
                activeIconFiles, activeMapLayerFiles);
        RegionConfig res = regionConfigsCache.get(key);
        // A cached entry is rebuilt when global properties were modified after it was parsed, so a
        // global properties refresh invalidates cached configs without clearing the map.
        if (res==null || res.getGlobalPropertiesModifiedTime() != GlobalProperties.getLastModfiedTime()) {
            // A failing unmarshal throws DataStoreException to the caller and leaves the cache
            // unchanged.
            res = RegionConfig.unmarshal(activeRegionConfigFiles, getSystemConfig(), locationIconsFile, mapLayerResources, activeIconFiles, activeUnitConversionsFiles,cacheDir);
            regionConfigsCache.put(key,res);
            // Bounds the cache crudely: the put that makes the size 11 empties the whole map,
            // including the entry just added. For example, with 10 entries a new key raises the
            // size to 11, the map is cleared to 0, and the config is still returned but is not
            // cached.
            if(regionConfigsCache.size() > 10) regionConfigsCache.clear();
        }
        return res;
    }

    /**
     * The region config of the default (active) config files, as getDefaultRegionConfig.
     */
    public RegionConfig unmarshalRegionConfig() {
        return getDefaultRegionConfig();
    }

    /**
     * The id of the active config revision; null, because this config store keeps no revisions.
     */
    public String getActiveRevisionId() {
        return null;
    }

    // (used by runs.TaskRunTime): the encoded partition sequence per workflow id of a config revision;
    // null (no sequences), because this config store keeps no revisions
    public java.util.Map<String, String> getEncodedPartitionSequences(String revisionId) {
        return null;
    }

    /**
     * Returns the cached default region config while its inputs are unchanged, otherwise reparses
     * it from the current defaults. Unlike getRegionConfig2, it declares no checked exception:
     * parse failures surface as RuntimeException.
     */
    public RegionConfig getDefaultRegionConfig() {
        RegionConfig res = defaultRegionConfig;
        // Reuse needs the global properties modified time to be the one the config was parsed
        // under; otherwise it falls through to a full reparse.
        if (res!=null && res.getGlobalPropertiesModifiedTime() == GlobalProperties.getLastModfiedTime()) {
            UnitConversionsDescriptor displayUnitConversionsDescriptor = res.getParameterGroups().getDisplayUnitConversionsDescriptor();
            // True when the config names no display unit conversions descriptor. Otherwise the
            // file recorded at build time must be the same object as the file the current unit
            // conversions defaults hold for that descriptor.
            boolean displayUnitConversionsUnchanged = displayUnitConversionsDescriptor == null
                    || defaultDisplayUnitConversionsFile == unitConversionsFiles.getDefaults().get(res.getParameterGroups().getDisplayUnitConversionsDescriptor());
            // Every recorded selection must be the very object the collection's getDefaults
            // returns now; a selection that is equal but not identical still forces a reparse.
            if(defaultRegionConfigFiles == regionConfigFiles.getDefaults() &&
               defaultMapLayerFiles == mapLayerFiles.getDefaults() &&
               defaultIconFiles == iconFiles.getDefaults() &&
               defaultLocationsIconFile == systemConfigFiles.getDefaults().get(SystemConfigType.LOCATION_ICONS) &&
               displayUnitConversionsUnchanged)
            return res;
        }
        // The inputs are recorded before parsing, so they describe what the new config is built
        // from.
        defaultRegionConfigFiles = regionConfigFiles.getDefaults();
        defaultLocationsIconFile = systemConfigFiles.getDefaults().get(SystemConfigType.LOCATION_ICONS);
        defaultIconFiles = iconFiles.getDefaults();
        defaultMapLayerFiles = mapLayerFiles.getDefaults();
        final ConfigFileSelection<UnitConversionsDescriptor> defaultUnitConversionFiles = unitConversionsFiles.getDefaults();
        try {
            res = RegionConfig.unmarshal(defaultRegionConfigFiles, getSystemConfig(), defaultLocationsIconFile, mapLayerResources,
                                         defaultIconFiles, defaultUnitConversionFiles,cacheDir);
            // Recorded from the freshly built config so the next call's
            // displayUnitConversionsUnchanged check has a file to compare against.
            defaultDisplayUnitConversionsFile = res.getParameterGroups().getDisplayUnitConversionsFile();
        } catch (DataStoreException e) {
            // Wrapped so that this method and its many callers need not declare
            // DataStoreException.
            throw new RuntimeException(e);
        }
        // The cache is only replaced after a successful parse.
        defaultRegionConfig = res;
        return res;
    }


    /**
     * Parses all id maps of the given selection against the region config in one call; the
     * per-file getIdMap below is the alternative.
     */
    @Deprecated
    public IdMaps getIdMaps(final ConfigFileSelection<IdMapDescriptor> idMapFiles, final RegionConfig regionConfig)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return IdMaps.createFromConfigFiles(idMapFiles, regionConfig);
    }

    /**
     * Unlike the unit, flag and travel time helpers, the region config is passed on to the id map
     * parser here.
     */
    public IdMap getIdMap(final ConfigFile idMapFile, final RegionConfig regionConfig, final IdMapDescriptor idMapDescriptor)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return IdMaps.createFromConfigFile(idMapFile, idMapDescriptor, regionConfig);
    }

    /**
     * Looks up the descriptor for id in the default region config, takes the active file for it
     * and parses it. Every failure path returns null instead of throwing: a null id returns null
     * without logging, an unknown id is logged, and any exception during file lookup or parsing is
     * logged with its stack trace.
     */
    public FlagConversions getDefaultFlagConversions(final String id) {
        if (id == null) return null;
        final RegionConfig regionConfig = getDefaultRegionConfig();
        final FlagConversionsDescriptor flagConversionsDescriptor =
            regionConfig.getFlagConversionsDescriptors().get(id);
        if (flagConversionsDescriptor == null) {
            log.error("Config.Error: Can not find flag conversion descriptor" + id);
            return null;
        }
        try {
            // The active file is chosen by flagConversionsFiles for this descriptor, not taken
            // from a caller-supplied selection.
            final ConfigFile configFile = flagConversionsFiles.getActive(flagConversionsDescriptor);
            return getFlagConversions(configFile, regionConfig, flagConversionsDescriptor);
        } catch (Exception e) {
            log.error("Config.Error" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same resolution and null-on-failure rules as getDefaultFlagConversions, applied to unit
     * conversions.
     */
    public UnitConversions getDefaultUnitConversions(final String id) {
        if (id == null) return null;
        final RegionConfig regionConfig = getDefaultRegionConfig();
        final UnitConversionsDescriptor unitConversionsDescriptor =
            regionConfig.getUnitConversionsDescriptors().get(id);
        if (unitConversionsDescriptor == null) {
            log.error("Config.Error: Can not unit conversion descriptor" + id);
            return null;
        }
        try {
            final ConfigFile configFile = unitConversionsFiles.getActive(unitConversionsDescriptor);
            return getUnitConversions(configFile, regionConfig, unitConversionsDescriptor);
        } catch (Exception e) {
            log.error("Config.Error" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same pattern for id maps, except that id is passed to the descriptor lookup without the null
     * check the two methods above make.
     */
    public IdMap getDefaultIdMap(final String id) {
        final RegionConfig regionConfig = getDefaultRegionConfig();
        final IdMapDescriptor idMapDescriptor = regionConfig.getIdMapDescriptors().get(id);
        if (idMapDescriptor == null) {
            log.error("Config.Error: Can not id map descriptor" + id);
            return null;
        }
        try {
            return getIdMap(idMapFiles.getActive(idMapDescriptor), regionConfig, idMapDescriptor);
        } catch (Exception e) {
            log.error("Config.Error" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Only the region config's unit conversions descriptors are used; they are matched against the
     * files of the given selection, not the default one.
     */
    public UnitConversionsList getUnitConversionsList(final ConfigFileSelection<UnitConversionsDescriptor> unitConversionsFiles,
                                                         final RegionConfig regionConfig)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        UnitConversionsDescriptors unitConversionsDescriptors = regionConfig.getUnitConversionsDescriptors();
        return UnitConversionsList.createFromConfigFiles(unitConversionsFiles, unitConversionsDescriptors);
    }

    /**
     * The region config parameter is not passed on; the descriptor and the file alone determine
     * the result.
     */
    public UnitConversions getUnitConversions(final ConfigFile unitConversionsFile,
                                              final RegionConfig regionConfig,
                                              final UnitConversionsDescriptor descriptor)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return UnitConversionsList.createFromConfigFile(unitConversionsFile, descriptor);
    }

    /**
     * Pairs the given travel time files with the region config's travel time descriptors.
     */
    public TravelTimesList getTravelTimesList(final ConfigFileSelection<TravelTimesDescriptor> travelTimesFiles,
                                                         final RegionConfig regionConfig)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        TravelTimesDescriptors travelTimesDescriptors = regionConfig.getTravelTimesDescriptors();
        return TravelTimesList.createFromConfigFiles(travelTimesFiles, travelTimesDescriptors);
    }

    /**
     * As with unit conversions, the region config is not used; only the file and the descriptor
     * reach the parser.
     */
    public TravelTimes getTravelTimes(final ConfigFile travelTimesFile,
                                              final RegionConfig regionConfig,
                                              final TravelTimesDescriptor descriptor)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return TravelTimesList.createFromConfigFile(travelTimesFile, descriptor);
    }

    /**
     * Pairs the given event set files with the region config's correlation event set descriptors.
     */
    public CorrelationEventSetsList getCorrelationEventsSetsList(final ConfigFileSelection<CorrelationEventsSetsDescriptor> eventsSetsFiles,
                                                                 final RegionConfig regionConfig)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        CorrelationEventsSetsDescriptors eventsSetsDescriptors = regionConfig.getCorrelationEventSetsDescriptors();
        return CorrelationEventSetsList.createFromConfigFiles(eventsSetsFiles, eventsSetsDescriptors);
    }

    /**
     * The region config is not passed on to the parser.
     */
    public CorrelationEventSets getCorrelationEventsSets(final ConfigFile eventsSetsFile,
                                                         final RegionConfig regionConfig,
                                                         final CorrelationEventsSetsDescriptor descriptor)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return CorrelationEventSetsList.createFromConfigFile(eventsSetsFile, descriptor);
    }

    public CoefficientSets getCoefficientSets(final ConfigFile coefficientSetsFile,
                                        final RegionConfig regionConfig,
                                        final CoefficientSetsDescriptor coefficientSetDescriptor)
              throws IOException, MarshalException, ValidationException, DataStoreException {
        // Parameter regionConfig not used
        return CoefficientSetsList.createFromConfigFile(coefficientSetsFile, coefficientSetDescriptor);
    }

    /**
     * Pairs the given flag conversion files with the region config's flag conversion descriptors.
     */
    public FlagConversionsList getFlagConversionsList(final ConfigFileSelection<FlagConversionsDescriptor> flagConversionsFiles,
                                                         final RegionConfig regionConfig)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        FlagConversionsDescriptors flagConversionsDescriptors = regionConfig.getFlagConversionsDescriptors();
        return FlagConversionsList.createFromConfigFiles(flagConversionsFiles, flagConversionsDescriptors);
    }

    /**
     * The region config is not passed on; getDefaultFlagConversions calls this with the default
     * region config.
     */
    public FlagConversions getFlagConversions(final ConfigFile flagConversionsFile,
                                              final RegionConfig regionConfig,
                                              final FlagConversionsDescriptor descriptor)
        throws IOException, MarshalException, ValidationException, DataStoreException {
        return FlagConversionsList.createFromConfigFile(flagConversionsFile, descriptor);
    }

    /**
     * Parses the system config from the current default selection and caches it.
     * getDefaultRegionConfig and getRegionConfig2 call this on every rebuild.
     */
    public SystemConfig getSystemConfig() {
        SystemConfig res = defaultSystemConfig;
        // Reused only while the default selection is the same object it was parsed from; global
        // properties time is not checked here, unlike the region config caches.
        if (res!=null && systemConfigFiles.getDefaults() == defaultSystemConfigFiles)
            return res;
        // Recorded before parsing; if the parse throws, the previous cached config stays in
        // defaultSystemConfig.
        defaultSystemConfigFiles = systemConfigFiles.getDefaults();
        try {
            res = new SystemConfig(defaultSystemConfigFiles);
        } catch (DataStoreException e) {
            // Wrapped so getSystemConfig declares no checked exception.
            throw new RuntimeException(e);
        }
        defaultSystemConfig = res;
        return res;
    }

    /**
     * Builds a new ActiveConfigFiles on each call from every kind's current default selection. The
     * arguments are positional, so their order has to match the ActiveConfigFiles constructor.
     */
    public ActiveConfigFiles getDefaultConfigFiles() {
        return new ActiveConfigFiles(regionConfigFiles.getDefaults(),
                                      idMapFiles.getDefaults(),
                                      unitConversionsFiles.getDefaults(),
                                      flagConversionsFiles.getDefaults(),
                                      travelTimesFiles.getDefaults(),
                                      correlationEventSetsFiles.getDefaults(),
                                      coefficientSetsFiles.getDefaults(),
                                      workflowFiles.getDefaults(),
                                      moduleConfigFiles.getDefaults(),
                                      moduleParFiles.getDefaults(),
                                      moduleDataSetFiles.getDefaults(),
                                      displayConfigFiles.getDefaults(),
                                      reportTemplateFiles.getDefaults(),
                                      reportImageFiles.getDefaults(),
                                      mapLayerFiles.getDefaults(),
                                      iconFiles.getDefaults(),
                                      rootConfigFiles.getDefaults(),
                                      piServiceConfigFiles.getDefaults(),
                                      piClientConfigFiles.getDefaults(),
                                      coldStatesConfigFiles.getDefaults()
                                      );
    }


    /**
     * Like getDefaultConfigFiles, but the module par and data set selections are the active files
     * for the given descriptors instead of the defaults; all other kinds use their defaults.
     */
    public ActiveConfigFiles getActiveConfigFiles(final FileDescriptor[] specificModuleParFiles,
                                                  final FileDescriptor[] specificModuleDataSetFiles) throws DataStoreException {

        // Null arrays are rejected with IllegalArgumentException before any selection is built;
        // empty arrays are passed on to getActives.
        if (specificModuleParFiles == null) throw new IllegalArgumentException("specificModuleParFiles is null");
        if (specificModuleDataSetFiles == null) throw new IllegalArgumentException("specificModuleDataSetFiles is null");
        return new ActiveConfigFiles(regionConfigFiles.getDefaults(),
                                     idMapFiles.getDefaults(),
                                     unitConversionsFiles.getDefaults(),
                                     flagConversionsFiles.getDefaults(),
                                    travelTimesFiles.getDefaults(),
                                     correlationEventSetsFiles.getDefaults(),
                                     coefficientSetsFiles.getDefaults(),    
                                     workflowFiles.getDefaults(),
                                     moduleConfigFiles.getDefaults(),
                                     moduleParFiles.getActives(specificModuleParFiles),
                                     moduleDataSetFiles.getActives(specificModuleDataSetFiles),
                                     displayConfigFiles.getDefaults(),
                                     reportTemplateFiles.getDefaults(),
                                     reportImageFiles.getDefaults(),
                                     mapLayerFiles.getDefaults(),
                                     iconFiles.getDefaults(),
                                     rootConfigFiles.getDefaults(),
                                     piServiceConfigFiles.getDefaults(),
                                     piClientConfigFiles.getDefaults(),
                                     coldStatesConfigFiles.getDefaults()
                                     );
    }

    /**
     * Refreshes global properties and then every collection for the given table names, and
     * notifies listeners when any collection changed. Cached parsed configs are not cleared here;
     * the getters detect changes through the global properties time and the identity of the
     * default selections.
     */
    public void refresh(final Set<String> tableNames) throws DataStoreException {
        // A global properties failure is logged and swallowed, so the config collections are still
        // refreshed.
        try {
            GlobalProperties.refresh();
        } catch (Exception e) {
            log.error("Can not refresh global properties", e);
        }

        boolean changed =  systemConfigFiles.refresh(tableNames);
        // Each collection's refresh call runs regardless of earlier results, so one change never
        // stops later collections from refreshing; changed is true if any returned true.
        changed |= regionConfigFiles.refresh(tableNames);
        changed |= mapLayerFiles.refresh(tableNames);
        changed |= workflowFiles.refresh(tableNames);
        changed |= moduleConfigFiles.refresh(tableNames);
        changed |= moduleParFiles.refresh(tableNames);
        changed |= moduleDataSetFiles.refresh(tableNames);
        changed |= displayConfigFiles.refresh(tableNames);
        changed |= idMapFiles.refresh(tableNames);
        changed |= unitConversionsFiles.refresh(tableNames);
        changed |= flagConversionsFiles.refresh(tableNames);
        changed |= travelTimesFiles.refresh(tableNames);
        changed |= correlationEventSetsFiles.refresh(tableNames);
        changed |= reportTemplateFiles.refresh(tableNames);
        changed |= reportImageFiles.refresh(tableNames);
        changed |= iconFiles.refresh(tableNames);
        changed |= rootConfigFiles.refresh(tableNames);
        changed |= piServiceConfigFiles.refresh(tableNames);
        changed |= piClientConfigFiles.refresh(tableNames);
        changed |= coefficientSetsFiles.refresh(tableNames);
        changed |= coldStatesConfigFiles.refresh(tableNames);

        // Nothing is fired and lastUpdateTime stays put when no collection changed.
        if (changed) {
            changeListeners.fireChangeEvent();
            ownedChangeListeners.fire(this);
            // Set after both listener lists run, so a listener that reads getLastUpdateTime during
            // the event still sees the previous time.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * True only when every collection reports valid data; evaluation stops at the first invalid
     * one.
     */
    public boolean isDataValid() {
        return systemConfigFiles.isDataValid() &&
               regionConfigFiles.isDataValid() &&
               mapLayerFiles.isDataValid() &&
               workflowFiles.isDataValid() &&
               moduleConfigFiles.isDataValid() &&
               moduleParFiles.isDataValid() && moduleDataSetFiles.isDataValid() &&
               displayConfigFiles.isDataValid() &&
               idMapFiles.isDataValid() &&
               unitConversionsFiles.isDataValid() &&
               flagConversionsFiles.isDataValid() && travelTimesFiles.isDataValid() &&
               correlationEventSetsFiles.isDataValid() &&
               coefficientSetsFiles.isDataValid() &&
               reportTemplateFiles.isDataValid() &&
               reportImageFiles.isDataValid() &&
               iconFiles.isDataValid() &&
               rootConfigFiles.isDataValid() &&
               piServiceConfigFiles.isDataValid() &&
               piClientConfigFiles.isDataValid() &&
               coldStatesConfigFiles.isDataValid();
    }

    public boolean isUsedFromDatabase() {
        return usedFromDatabase;
    }

    /**
     * Each kind's default selection is exported to its own subdirectory of dir, named by the
     * string passed. A dir whose extension is "zip" (any case) is written as one zip file with
     * those subdirectories as path prefixes of its entries. The first failing export throws, and
     * the remaining kinds are not exported.
     */
    public void exportDefaults(File dir) throws DataStoreException {
        // The extension decides the format; for example, "config.ZIP" and "config.zip" produce a
        // zip file, while "config" or "config.tar" are treated as directories.
        if (!"zip".equalsIgnoreCase(FileUtils.getFileExt(dir))) {
            exportDefaults(dir, null);
            return;
        }
        // Try-with-resources closes the zip stream, writing its end, even when an export fails. IO
        // failures from opening or closing the file are wrapped in DataStoreException.
        try (ZipOutputStream zip = new ZipOutputStream(FileUtils.newBufferedOutputStream(dir))) {
            exportDefaults(null, zip);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Exactly one of dir and zip is non-null. The kinds are exported in this fixed order, and each
     * call uses the directory or entry prefix name given here.
     */
    private void exportDefaults(File dir, ZipOutputStream zip) throws DataStoreException {
        exportDefaults(systemConfigFiles,dir,zip,"SystemConfigFiles");
        exportDefaults(regionConfigFiles,dir,zip,"RegionConfigFiles");
        exportDefaults(mapLayerFiles,dir,zip,"MapLayerFiles");
        exportDefaults(workflowFiles,dir,zip,"WorkflowFiles");
        exportDefaults(moduleConfigFiles,dir,zip,"ModuleConfigFiles");
        exportDefaults(moduleParFiles,dir,zip,"ModuleParFiles");
        exportDefaults(moduleDataSetFiles,dir,zip,"ModuleDataSetFiles");
        exportDefaults(displayConfigFiles,dir,zip,"DisplayConfigFiles");
        exportDefaults(idMapFiles,dir,zip,"IdMapFiles");
        exportDefaults(unitConversionsFiles,dir,zip,"UnitConversionsFiles");
        exportDefaults(flagConversionsFiles,dir,zip,"FlagConversionsFiles");
        exportDefaults(travelTimesFiles,dir,zip,"TravelTimesFiles");
        exportDefaults(correlationEventSetsFiles,dir,zip,"CorrelationEventSetsFiles");
        exportDefaults(coefficientSetsFiles,dir,zip,"CoefficientSetsFiles");
        exportDefaults(reportTemplateFiles,dir,zip,"ReportTemplateFiles");
        exportDefaults(reportImageFiles,dir,zip,"ReportImageFiles");
        exportDefaults(iconFiles,dir,zip,"IconFiles");
        exportDefaults(rootConfigFiles,dir,zip,"RootConfigFiles");
        exportDefaults(piServiceConfigFiles,dir,zip,"PiServiceConfigFiles");
        exportDefaults(piClientConfigFiles,dir,zip,"PiClientConfigFiles");
        // Cold state files are exported only when their storage is a ConfigFilesTable; any other
        // storage, including NONE's, skips them.
        if (coldStatesConfigFiles.getStorage() instanceof ConfigFilesTable)
        	exportDefaults(coldStatesConfigFiles,dir,zip,"ColdStateFiles");
        
    }
    
    /**
     * Static and raw-typed so one helper serves collections of every descriptor type; the
     * unchecked warning comes from that raw type.
     */
    @SuppressWarnings(value = {"unchecked"})
    private static void exportDefaults(final ConfigFiles configFiles, final File exportDir, final ZipOutputStream zip, final String dirName) throws DataStoreException {
        // Without a zip, files go to a subdirectory named dirName under exportDir. With a zip,
        // dirName becomes the path prefix of the entries.
        if (zip == null) configFiles.getDefaults().export(new File(exportDir, dirName));
        else configFiles.getDefaults().export(zip, dirName);
    }

    /**
     * Writes the default region config's location sets as shape files; the dbf column definitions
     * have to exist first.
     */
    public void exportDefaultConfigToShapeFiles(File exportDir, Charset charset)
    {
        // Must run before the export, because the export reads the columns these calls create on
        // the default region config's objects.
        createDbfExportColumns();
        getDefaultRegionConfig().getLocationSets().exportToShapeFiles(exportDir, charset);
    }

    /**
     * Asks the locations, each id map and the various sets of the default region config to create
     * their dbf export columns.
     */
    private void createDbfExportColumns() {
        final RegionConfig regionConfig = getDefaultRegionConfig();
        LocationUtils.createDbfExportColumns(regionConfig.getLocations());
        IdMapDescriptors idMapDescriptors = regionConfig.getIdMapDescriptors();
        // This local shadows the field and holds the default id map selection, so each descriptor
        // is matched with its default file.
        ConfigFileSelection<IdMapDescriptor> idMapFiles = this.idMapFiles.getDefaults();
        for (Iterator<IdMapDescriptor> iterator = idMapDescriptors.iterator(); iterator.hasNext();) {
            try {
                IdMapDescriptor descriptor = iterator.next();
                ConfigFile configFile = idMapFiles.get(descriptor);
                IdMap idMap = getIdMap(configFile, regionConfig, descriptor);
                // Any id map that is not a CompactIdMap is cast to FullIdMap; a failure there, as
                // for any exception for one descriptor, is logged, and the loop continues with the
                // next descriptor.
                if (idMap instanceof CompactIdMap) {
                    CompactIdMap compactIdMap = (CompactIdMap) idMap;
                    compactIdMap.createDbfExportColumns();
                } else {
                    FullIdMap fullIdMap = (FullIdMap) idMap;
                    fullIdMap.createDbfExportColumns();
                }
            } catch (Exception e1) {
                log.error(e1.getMessage(), e1);
            }
        }

        // These run after the id map loop and outside its try, so an exception here propagates to
        // the caller.
        regionConfig.getValidationRuleSets().createDbfExportColumns();
        regionConfig.getThresholdValueSets().createDbfExportColumns();
        regionConfig.getDeprecatedRatingCurves().createDbfExportColumns(regionConfig.getLocations());
        regionConfig.getLocationSets().createDbfExportColumns();
        regionConfig.getFilters().createDbfExportColumns();
    }

    /**
     * A null listener is rejected, while removeChangeListener ignores null.
     */
    public void addChangeListener(ChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener == NULL");
        changeListeners.add(listener);
    }

    /**
     * Listeners added under one owner are removed together by removeListeners with that owner.
     */
    public void addChangeListener(Object owner, nl.ixvodex.util.Listener<Config> listener) {
        ownedChangeListeners.add(owner, listener);
    }

    /**
     * Returns the value reported by the owned listener list for that owner's removal.
     */
    public int removeListeners(Object owner) {
        return ownedChangeListeners.remove(owner);
    }

    public void removeChangeListener(ChangeListener listener) {
        if (listener == null) return;
        changeListeners.remove(listener);
    }

    public ModuleConfigQuickScanner getModuleConfigQuickScanner() {
        return moduleConfigQuickScanner;
    }

    /**
     * Construction time until a refresh finds a change; see refresh for when it is set.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
