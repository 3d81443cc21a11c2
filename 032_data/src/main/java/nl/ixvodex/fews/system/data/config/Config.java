/*
 * Gathers one ConfigFiles collection per configuration type, each backed by its own storage from a
 * ConfigStorage, and builds the system config, region config and conversions from the default
 * selections of those collections. refresh loads a revision into every collection under the
 * region-config lock, then refreshes the map layer resources, and fires the change listeners only
 * when at least one collection reported a change. The system and region configs are cached and
 * rebuilt once their default selections no longer match the cached ones. The class also exports
 * and imports default files, packs and exports DBF map layer files, and reports memory use.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.CompactIdMap;
import nl.ixvodex.fews.system.data.config.idmap.FullIdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Config implements MemorySizeProvider{
    private static final Logger log = LogManager.getLogger();
    private static final Clasz<Config> clasz = Clasz.get(Config.class);

    /**
     * Listeners fired by refresh with this Config, only when a refresh changed at least one
     * collection.
     */
    private final Listeners<Config> changeListeners;

    /**
     * Revision that the last refresh loaded. It is volatile because it is written in refresh
     * before the lock is taken and read without a lock by getActiveRevisionId.
     */
    @Nullable private volatile String activeRevisionId = null;
    private final ConfigFiles<Type.Systems> systemConfigFiles;
    private final ConfigFiles<Type.Regions> regionConfigFiles;
    private final ConfigFiles<Type.Workflows> workflowFiles;
    private final ConfigFiles<Type.Modules> moduleConfigFiles;
    private final ConfigFiles<Type.Pars> moduleParFiles;
    private final ConfigFiles<Type.DataSets> moduleDataSetFiles;
    private final ConfigFiles<Type.Displays> displayConfigFiles;
    private final ConfigFiles<Type.IdMaps> idMapFiles;
    private final ConfigFiles<Type.UnitConversions> unitConversionsFiles;
    private final ConfigFiles<Type.FlagConversions> flagConversionsFiles;
    private final ConfigFiles<Type.TravelTimes> travelTimesFiles;
    private final ConfigFiles<Type.CorrelationEventsSets> correlationEventSetsFiles;
    private final ConfigFiles<Type.CoefficientSets> coefficientSetsFiles;
    private final ConfigFiles<Type.ReportTemplates> reportTemplateFiles;
    private final ConfigFiles<Type.ReportImages> reportImageFiles;
    private final ConfigFiles<Type.MapLayers> mapLayerFiles;
    private final ConfigFiles<Type.Icons> iconFiles;
    private final ConfigFiles<Type.Roots> rootConfigFiles;
    private final ConfigFiles<Type.PiServices> piServiceConfigFiles;
    private final ConfigFiles<Type.WebResources> webResourceFiles;
    private final ConfigFiles<Type.ColdStates> coldStatesConfigFiles;
    /**
     * Every collection in one array, used by isDataValid, setPurgeRecordsRunning, getFileCount,
     * getMemorySize and the per-storage-name index. A new collection must be added here as well as
     * to refreshFiles, the export and import lists, and getDefaultConfigFiles.
     */
    private final ConfigFiles<?>[] all;
    /**
     * Index from a storage's name to its collection, filled once in the constructor from the all
     * array.
     */
    private final Map<String, ConfigFiles<?>> perStorageName;
    private final MapLayerResources mapLayerResources;

    /**
     * Default system selection that defaultSystemConfig was built from. getSystemConfig compares
     * it with the current defaults to decide whether the cached config is stale.
     */
    @Nullable private ConfigFileSelection<Type.Systems> defaultSystemConfigFiles = null;
    @Nullable private SystemConfig defaultSystemConfig= null;
    /**
     * Last region config built by unmarshalRegionConfig. getMemorySize and getShapesMemorySize
     * read it without forcing an unmarshal.
     */
    @Nullable private RegionConfig defaultRegionConfig= null;
    private final ModuleConfigQuickScanner moduleConfigQuickScanner;
    private final ConfigStorage storage;
    private final ExternalTables externalTables;
    private final File cacheDir;
    @Nullable private final File obsoleteIconDir;
    private final Caches caches;
    /**
     * Only stored and returned here; no method of this class reads it itself.
     */
    private boolean configurationUploadNeeded = false;
    private final ConfigFileCache configFileCache;

    /**
     * Set to false at the start of each refresh and OR-ed with every collection's refresh result
     * in refreshFiles. Both steps happen while the region-config lock is held.
     */
    private boolean changed = false;
    /**
     * Becomes true after the first refresh whose file loading did not throw. It gates the one-time
     * timing and the scheduling of last-session unmarshalling.
     */
    private volatile boolean refreshed = false;
    private final AttributeModifiers attributeModifiers;
    /**
     * When non-null, unmarshalRegionConfig returns it at once, bypassing the cache and the lock.
     */
    @Nullable private RegionConfig unitTestRegionConfig = null;
    /**
     * Held by refresh and by the slow path of unmarshalRegionConfig, so a region config is never
     * unmarshalled from a half-refreshed set of collections.
     */
    private final AutoLock regionConfigUnmarshallLock = new AutoLock("regionConfigUnmarshall");
    /**
     * Nanoseconds taken by refreshFiles on the first refresh. It is Long.MIN_VALUE until that
     * refresh has run.
     */
    private long initialRefreshNanos = Long.MIN_VALUE;

    public Config(final ConfigStorage storage, final ExternalTables externalTables, final AttributeModifiers attributeModifiers,
                  final File cacheDir, @Nullable final File obsoleteIconDir, final Caches caches, final ListenersFactory listenersFactory) {
        // Only storage, attributeModifiers and caches are checked here. The other arguments are
        // stored as passed.
        Arguments.require.notNull(storage).notNull(attributeModifiers).notNull(caches);
        this.storage = storage;
        this.externalTables = externalTables;
        this.attributeModifiers = attributeModifiers;
        this.cacheDir = cacheDir;
        this.obsoleteIconDir = obsoleteIconDir;
        this.moduleConfigQuickScanner = new ModuleConfigQuickScanner(this, caches);
        this.caches = caches;
        // The file cache comes from the storage. The same instance serves the region
        // unmarshalling, the last-session scheduling, the listener registrations and the memory
        // accounting.
        this.configFileCache = storage.getConfigFileCache();
        this.systemConfigFiles = new ConfigFiles<>( storage.getSystemConfigFilesStorage());
        this.workflowFiles = new ConfigFiles<>( storage.getWorkflowFilesStorage());
        this.regionConfigFiles = new ConfigFiles<>( storage.getRegionConfigFilesStorage());
        this.moduleConfigFiles = new ConfigFiles<>( storage.getModuleConfigFilesStorage());
        this.moduleDataSetFiles = new ConfigFiles<>( storage.getModuleDataSetFilesStorage());
        this.moduleParFiles = new ConfigFiles<>( storage.getModuleParFilesStorage());
        this.displayConfigFiles = new ConfigFiles<>( storage.getDisplayConfigFilesStorage());
        this.idMapFiles = new ConfigFiles<>( storage.getIdMapFilesStorage());
        this.unitConversionsFiles = new ConfigFiles<>( storage.getUnitConversionsFilesStorage());
        this.flagConversionsFiles = new ConfigFiles<>( storage.getFlagConversionsFilesStorage());
        this.travelTimesFiles = new ConfigFiles<>( storage.getTravelTimesFilesStorage());
        this.correlationEventSetsFiles = new ConfigFiles<>( storage.getCorrelationEventSetsFilesStorage());
        this.coefficientSetsFiles = new ConfigFiles<>( storage.getCoefficientSetsDescriptorStorage());
        this.reportTemplateFiles = new ConfigFiles<>( storage.getReportTemplateFilesStorage());
        this.reportImageFiles = new ConfigFiles<>( storage.getReportImageFilesStorage());
        this.mapLayerFiles = new ConfigFiles<>( storage.getMapLayerFilesStorage());
        this.iconFiles = new ConfigFiles<>( storage.getIconFilesStorage());
        this.rootConfigFiles = new ConfigFiles<>(storage.getRootConfigFilesStorage());
        this.piServiceConfigFiles = new ConfigFiles<>(storage.getPiServiceConfigFilesStorage());
        this.webResourceFiles = new ConfigFiles<>(storage.getWebResourceFilesStorage());
        this.coldStatesConfigFiles = new ConfigFiles<>(storage.getColdStatesStorage());
        // Order of this array is the iteration order for the all-collection helpers. It is not the
        // order used by refreshFiles, which refreshes coefficient sets near the end.
        this.all = new ConfigFiles[]{
                systemConfigFiles,
                regionConfigFiles,
                mapLayerFiles,
                workflowFiles,
                moduleConfigFiles,
                moduleParFiles,
                moduleDataSetFiles,
                displayConfigFiles,
                idMapFiles,
                unitConversionsFiles,
                flagConversionsFiles,
                travelTimesFiles,
                correlationEventSetsFiles,
                coefficientSetsFiles,
                reportTemplateFiles,
                reportImageFiles,
                iconFiles,
                rootConfigFiles,
                piServiceConfigFiles,
                webResourceFiles,
                coldStatesConfigFiles,
        };
        perStorageName = new HashMap<>(all.length);
        for (ConfigFiles<?> configFiles : all) {
            // requireNonNull makes construction fail with a NullPointerException if any collection
            // has no storage, instead of indexing it under a missing name.
            CollectionUtils.extend(perStorageName, Objects.requireNonNull(configFiles.getStorage()).getName(), configFiles);
        }
        // Starts with an empty map layer selection. refresh replaces its contents with the default
        // map layer files.
        mapLayerResources = new MapLayerResources(new ConfigFileSelection<>(ConfigType.MAP_LAYER));
        changeListeners = listenersFactory.get();
    }

    /**
     * Returns null when no collection's storage has the given name.
     */
    @Nullable
    public ConfigFiles<?> getByStorageName(final String storageName) {
        return perStorageName.get(storageName);
    }

    public ConfigFiles<Type.Systems> getSystemConfigFiles() {
        return systemConfigFiles;
    }

    public ConfigFiles<Type.Workflows> getWorkflowFiles() {
        return workflowFiles;
    }

    public ConfigFiles<Type.Modules> getModuleConfigFiles() {
        return moduleConfigFiles;
    }

    public ConfigFiles<Type.Pars> getModuleParFiles() {
        return moduleParFiles;
    }

    public ConfigFiles<Type.DataSets> getModuleDataSetFiles() {
        return moduleDataSetFiles;
    }

    public ConfigFiles<Type.ReportTemplates> getReportTemplateFiles() {
        return reportTemplateFiles;
    }

    public ConfigFiles<Type.ReportImages> getReportImageFiles() {
        return reportImageFiles;
    }

    public ConfigFiles<Type.MapLayers> getMapLayerFiles() {
        return mapLayerFiles;
    }

    public MapLayerResources getMapLayerResources() {
        return mapLayerResources;
    }

    public ConfigFiles<Type.Icons> getIconFiles() {
        return iconFiles;
    }

    public ConfigFiles<Type.Displays> getDisplayConfigFiles() {
        return displayConfigFiles;
    }

    public ConfigFiles<Type.Regions> getRegionConfigFiles() {
        return regionConfigFiles;
    }

    public ConfigFiles<Type.IdMaps> getIdMapFiles() {
        return idMapFiles;
    }

    public ConfigFiles<Type.UnitConversions> getUnitConversionsFiles() {
        return unitConversionsFiles;
    }

    public ConfigFiles<Type.FlagConversions> getFlagConversionsFiles() {
        return flagConversionsFiles;
    }

    public ConfigFiles<Type.TravelTimes> getTravelTimesFiles() {
        return travelTimesFiles;
    }

    public ConfigFiles<Type.CorrelationEventsSets> getCorrelationEventSetsFiles() {
        return correlationEventSetsFiles;
    }

    public ConfigFiles<Type.CoefficientSets> getCoefficientSetsFiles() {
        return coefficientSetsFiles;
    }

    public ConfigFiles<Type.Roots> getRootConfigFiles() {
        return rootConfigFiles;
    }

    public ConfigFiles<Type.PiServices> getPiServiceConfigFiles() {
        return piServiceConfigFiles;
    }
    public ConfigFiles<Type.WebResources> getWebResourceFiles() {
        return webResourceFiles;
    }

    public ConfigFiles<Type.ColdStates> getColdStatesConfigFiles() {
        return coldStatesConfigFiles;
    }

    /**
     * Kept for older callers; it does exactly what unmarshalRegionConfig does.
     */
    @Deprecated
    public RegionConfig getDefaultRegionConfig() {
        return unmarshalRegionConfig();
    }

    /**
     * Returns the unit-test override if one is set. Otherwise it reuses the cached region config
     * while that config's isDefault check against this Config passes. Only when the check fails
     * does it take the lock and unmarshal a new one from the current default selections.
     */
    public RegionConfig unmarshalRegionConfig() {
        if ( unitTestRegionConfig != null ) return unitTestRegionConfig;

        RegionConfig defaultRegionConfig = this.defaultRegionConfig;
        // Fast path without the lock, for the common case where nothing changed since the last
        // unmarshal.
        if ( defaultRegionConfig != null && defaultRegionConfig.isDefault(this) ) return defaultRegionConfig;
        try (AutoLock l = regionConfigUnmarshallLock.lock()) {
            if ( defaultRegionConfig != null && defaultRegionConfig.isDefault(this) ) return defaultRegionConfig;
            // The inputs are the default selections of the region, system, icon, unit conversion
            // and workflow collections, plus the map layer resources that refresh keeps up to
            // date. That is why this runs under the same lock as refresh.
            defaultRegionConfig = RegionConfig.unmarshal(regionConfigFiles.getDefaults(), systemConfigFiles.getDefaults(),
                    mapLayerResources, new Icons(iconFiles.getDefaults(), obsoleteIconDir),
                    unitConversionsFiles.getDefaults(), workflowFiles.getDefaults(), externalTables, attributeModifiers, cacheDir, configFileCache);
            // Published to the field only after unmarshalling succeeded. A thrown exception leaves
            // the previous cached config in place.
            this.defaultRegionConfig = defaultRegionConfig;
            return defaultRegionConfig;
        }

    }

    /**
     * Returns null for a null id, for an id with no default file, or when building fails. The last
     * two cases are logged as errors rather than thrown. Every call builds the result again from
     * the file; this class keeps no copy.
     */
    @Nullable
    public FlagConversions getDefaultFlagConversions(@Nullable final String id) {
        if (id == null) return null;
        ConfigFile file = flagConversionsFiles.getDefaults().get(id);
        if (file == null) {
            log.error("Config.Error: Can not find flag conversion descriptor %s", id);
            return null;
        }
        try {
            return FlagConversions.createFromConfigFile(file, caches);
        } catch (Exception e) {
            log.error("Config.Error:%s%n%s", e, file);
            return null;
        }
    }

    /**
     * Same lookup-and-build pattern as getDefaultFlagConversions, applied to the default unit
     * conversions files.
     */
    @Nullable
    public UnitConversions getDefaultUnitConversions(@Nullable final String id) {
        if (id == null) return null;
        ConfigFile file = unitConversionsFiles.getDefaults().get(id);
        if (file == null) {
            log.error("Config.Error: Can not find unit conversions  %s", id);
            return null;
        }
        try {
            return UnitConversions.createFromConfigFile(file, caches);
        } catch (Exception e) {
            log.error("Config.Error:%s%n%s", e, file);
            return null;
        }
    }

    /**
     * Looks up the id among the default id map files and builds the map against the given region
     * config with the caller's name pattern. A missing file or a failed build is logged and gives
     * null.
     */
    @Nullable
    public IdMap unmarshalIdMap(final RegionConfig regionConfig, final String id, final long namePattern) {
        ConfigFile file = idMapFiles.getDefaults().get(id);
        if (file == null) {
            log.error("Config.Error: Can not find id map  %s", id);
            return null;
        }
        try {
            return IdMapFactory.createFromConfigFile(file, regionConfig, false, namePattern);
        } catch (Exception e) {
            log.error("Config.Error:%s%n%s", e, file);
            return null;
        }
    }

    /**
     * Reuses the cached system config while the current default selection is fastEquals to the one
     * it was built from. For example, after a refresh that changed a system file, the new defaults
     * no longer match, so the config is unmarshalled again and both cache fields are replaced.
     */
    public SystemConfig getSystemConfig() {
        SystemConfig config = defaultSystemConfig;
        if (config!= null && systemConfigFiles.getDefaults().fastEquals(defaultSystemConfigFiles)) return config;
        defaultSystemConfigFiles = systemConfigFiles.getDefaults();
        config = SystemConfig.unmarshal(defaultSystemConfigFiles);
        defaultSystemConfig = config;
        return config;
    }

    /**
     * Builds a new snapshot of the current default selection of every collection on each call, so
     * later refreshes do not alter a returned snapshot's references.
     */
    public ActiveConfigFiles getDefaultConfigFiles() {
        return new ActiveConfigFiles( systemConfigFiles.getDefaults(),
                                      regionConfigFiles.getDefaults(),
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
                                      webResourceFiles.getDefaults(),
                                      coldStatesConfigFiles.getDefaults()
        );
    }

    /**
     * Refreshes to the latest revision the storage reports.
     */
    public boolean refresh() throws DataStoreException {
        return refresh(null);
    }

    /**
     * Loads a revision into every collection. An explicit revisionId wins; otherwise the storage's
     * latest revision is used. The return value is true when any collection changed, and only then
     * are the quick-scanner cache cleared and the listeners fired.
     */
    public boolean refresh(@Nullable final String revisionId) throws DataStoreException {
        activeRevisionId = ObjectUtils.firstNonNull(revisionId, getLatestRevisionId());
        //make sure that unmarshalRegionConfig is not run concurrently
        try (AutoLock l = regionConfigUnmarshallLock.lock()) {
            refreshGlobalProperties();
            changed = false;
            log.debug("Start refreshing tables");
            ElapsedTime et = ElapsedTime.start();
            refreshFiles();
            // Only the first refresh is timed, because refreshed is still false until the end of
            // that call.
            if (!refreshed) initialRefreshNanos = et.toNanos();
            log.debug("Finished refreshing tables");
            log.debug("Start refreshing map layer files");
            mapLayerResources.refreshMapLayerFiles(mapLayerFiles.getDefaults());
            log.debug("Finished refreshing map layer files");
        } catch (Exception e) {
            // Any failure while loading is rethrown as a DataStoreException. In that case
            // refreshed stays false and no listeners fire.
            throw DataStoreException.convert(e);
        }

        if (!refreshed) {
            // Scheduled once, after the first successful load, so the cache can start
            // unmarshalling the files used in the previous session.
            configFileCache.scheduleUnmarshallingLastSessionConfigFiles(this);
        }

        refreshed = true;

        // Cached module scans may describe old files, so the scanner is cleared before listeners
        // observe the new state.
        if (changed) {
            moduleConfigQuickScanner.clearCache();
            changeListeners.fire(this);
        }
        return changed;
    }

     /**
      * Must run under the region-config lock. A failure is logged and swallowed so that the file
      * refresh still proceeds.
      */
     private void refreshGlobalProperties() {
        assert regionConfigUnmarshallLock.isHeldByCurrentThread();
        //refresh Global Properties
        try {
            log.debug("Start refreshing global properties");
            GlobalProperties.refresh();
            log.debug("Finished refreshing global properties");
        } catch (Exception e) {
            log.error("Can not refresh global properties %s", e);
        }
    }

    /**
     * Uses |= rather than ||, so every collection is refreshed even after one has already reported
     * a change. System and region files come first. Their files are checked for unknown types only
     * when they changed and the storage is not a database.
     */
    private void refreshFiles() throws Exception {
        boolean systemFilesChanged = systemConfigFiles.refresh(activeRevisionId);
        // System files whose type cannot be resolved are passed to logForInvalidSystemConfig,
        // which decides between silence, a warning and an error.
        if (systemFilesChanged && !isUsedFromDatabase())
            systemConfigFiles.forEachWhere(cf -> SystemConfigType.get(cf) == null, this::logForInvalidSystemConfig);
        changed |= systemFilesChanged;
        boolean regionFilesChanged = regionConfigFiles.refresh(activeRevisionId);
        if ( regionFilesChanged && !isUsedFromDatabase())
            regionConfigFiles.forEachWhere( cf -> RegionConfigType.get(cf) == null,
                                            cf -> log.error("Config.Error:Unknown region config file type%n%s", cf));
        changed |= regionFilesChanged;
        changed |= mapLayerFiles.refresh(activeRevisionId);
        changed |= workflowFiles.refresh(activeRevisionId);
        changed |= moduleConfigFiles.refresh(activeRevisionId);
        changed |= moduleParFiles.refresh(activeRevisionId);
        changed |= moduleDataSetFiles.refresh(activeRevisionId);
        changed |= displayConfigFiles.refresh(activeRevisionId);
        changed |= idMapFiles.refresh(activeRevisionId);
        changed |= unitConversionsFiles.refresh(activeRevisionId);
        changed |= flagConversionsFiles.refresh(activeRevisionId);
        changed |= travelTimesFiles.refresh(activeRevisionId);
        changed |= correlationEventSetsFiles.refresh(activeRevisionId);
        changed |= reportTemplateFiles.refresh(activeRevisionId);
        changed |= reportImageFiles.refresh(activeRevisionId);
        changed |= iconFiles.refresh(activeRevisionId);
        changed |= rootConfigFiles.refresh(activeRevisionId);
        changed |= piServiceConfigFiles.refresh(activeRevisionId);
        changed |= webResourceFiles.refresh(activeRevisionId);
        changed |= coefficientSetsFiles.refresh(activeRevisionId);
        changed |= coldStatesConfigFiles.refresh(activeRevisionId);
    }

    /**
     * Names starting with the web operator client id are skipped without logging. Names in the
     * obsolete id set get a warning asking for removal. Any other unknown file is logged as an
     * error.
     */
    private void logForInvalidSystemConfig(final ConfigFile cf) {
        assert !isUsedFromDatabase();
        if (cf.getName().startsWith(SystemConfigType.WEB_OPERATOR_CLIENT.getId())) return;
        if ( SystemConfigType.OBSOLETE_IDS.contains(cf.getName()) ) {
            log.warn("Config.warn. Remove obsolete system config file %s", cf.getName());
            return;
        }
        log.error("Config.Error:Unknown system config file type%n%s", cf);
    }

    /**
     * Storage failures are converted to DataStoreException. A null result is passed on to the
     * caller.
     */
    @Nullable
    public String getLatestRevisionId() throws DataStoreException {
        try {
            return storage.getLatestRevisionId();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Passes args to the storage unchanged and converts any failure to DataStoreException.
     */
    public Map<String, String> getEncodedPartitionSequences(@Nullable final String args) throws DataStoreException {
        try {
            return storage.getEncodedPartitionSequences(args);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Stops at the first collection that reports invalid data.
     */
    public boolean isDataValid() {
        for (ConfigFiles<?> files : all) if (!files.isDataValid()) return false;
        return true;
    }

    public boolean isUsedFromDatabase() {
        return storage.isUsedFromDatabase();
    }

    /**
     * A destination with a zip extension, matched case-insensitively, gets one zip archive written
     * through a transaction. Any other destination is treated as a directory with one subdirectory
     * per config type. IOExceptions are wrapped in DataStoreException.
     */
    public void exportDefaults(File dest) throws DataStoreException {
        try {
            boolean isZip = "zip".equalsIgnoreCase(FileUtils.getFileExt(dest));
            if (isZip) {
                Transaction t = new Transaction();
                try {
                    ZipOutputStream zos = FileUtils.newZipOutputStream(dest, t);
                    try {
                        exportDefaults(zos, null);
                    } finally {
                        zos.close();
                    }
                    // Commit is reached only after every collection was written and the stream
                    // closed without an exception.
                    t.commit();
                } finally {
                    t.close();
                }
            } else exportDefaults(null, dest);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Exactly one of zos and dest is meant to be used: a non-null zos selects the zip form,
     * otherwise files go under dest.
     */
    private void exportDefaults(@Nullable ZipOutputStream zos, @Nullable File dest) throws DataStoreException, IOException {
        try {
            exportDefaults(systemConfigFiles, dest, zos);
            exportDefaults(regionConfigFiles, dest, zos);
            exportDefaults(mapLayerFiles, dest, zos);
            exportDefaults(workflowFiles, dest, zos);
            exportDefaults(moduleConfigFiles, dest, zos);
            exportDefaults(moduleParFiles, dest, zos);
            exportDefaults(moduleDataSetFiles, dest, zos);
            exportDefaults(displayConfigFiles, dest, zos);
            exportDefaults(idMapFiles, dest, zos);
            exportDefaults(unitConversionsFiles, dest, zos);
            exportDefaults(flagConversionsFiles, dest, zos);
            exportDefaults(travelTimesFiles, dest, zos);
            exportDefaults(correlationEventSetsFiles, dest, zos);
            exportDefaults(coefficientSetsFiles, dest, zos);
            exportDefaults(reportTemplateFiles, dest, zos);
            exportDefaults(reportImageFiles, dest, zos);
            exportDefaults(iconFiles, dest, zos);
            exportDefaults(rootConfigFiles, dest, zos);
            exportDefaults(piServiceConfigFiles, dest, zos);
            exportDefaults(webResourceFiles, dest, zos);
            exportDefaults(coldStatesConfigFiles, dest, zos);
        } finally {
            if (zos != null) zos.close();
        }
    }

    /**
     * Copies the default files of every collection of source into this storage. Each import adds
     * its entries to one shared map of encoded partition sequences. The map is then stored as a
     * single new revision, and refresh loads that latest revision.
     */
    public void importDefaults(Config source) throws DataStoreException {
        Map<String, String> encodedPartitionSequences = new HashMap<>();
        systemConfigFiles.importDefaults(source.systemConfigFiles, encodedPartitionSequences);
        regionConfigFiles.importDefaults(source.regionConfigFiles, encodedPartitionSequences);
        mapLayerFiles.importDefaults(source.mapLayerFiles, encodedPartitionSequences);
        workflowFiles.importDefaults(source.workflowFiles, encodedPartitionSequences);
        moduleConfigFiles.importDefaults(source.moduleConfigFiles, encodedPartitionSequences);
        moduleParFiles.importDefaults(source.moduleParFiles, encodedPartitionSequences);
        moduleDataSetFiles.importDefaults(source.moduleDataSetFiles, encodedPartitionSequences);
        displayConfigFiles.importDefaults(source.displayConfigFiles, encodedPartitionSequences);
        idMapFiles.importDefaults(source.idMapFiles, encodedPartitionSequences);
        unitConversionsFiles.importDefaults(source.unitConversionsFiles, encodedPartitionSequences);
        flagConversionsFiles.importDefaults(source.flagConversionsFiles, encodedPartitionSequences);
        travelTimesFiles.importDefaults(source.travelTimesFiles, encodedPartitionSequences);
        correlationEventSetsFiles.importDefaults(source.correlationEventSetsFiles, encodedPartitionSequences);
        coefficientSetsFiles.importDefaults(source.coefficientSetsFiles, encodedPartitionSequences);
        reportTemplateFiles.importDefaults(source.reportTemplateFiles, encodedPartitionSequences);
        reportImageFiles.importDefaults(source.reportImageFiles, encodedPartitionSequences);
        iconFiles.importDefaults(source.iconFiles, encodedPartitionSequences);
        rootConfigFiles.importDefaults(source.rootConfigFiles, encodedPartitionSequences);
        piServiceConfigFiles.importDefaults(source.piServiceConfigFiles, encodedPartitionSequences);
        webResourceFiles.importDefaults(source.webResourceFiles, encodedPartitionSequences);
        coldStatesConfigFiles.importDefaults(source.coldStatesConfigFiles, encodedPartitionSequences);
        try {
            // The revision is added only after all collections imported. A failure in any import
            // throws before any revision is recorded.
            storage.addRevision(encodedPartitionSequences);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        refresh();
    }

    /**
     * Each collection goes into a directory, or a zip entry prefix, named after its config type's
     * directory name.
     */
    private static void exportDefaults(final ConfigFiles<?> files, @Nullable final File dest, @Nullable final ZipOutputStream zos)
            throws DataStoreException {
        if (zos == null) files.getDefaults().export(new File(dest, files.getConfigType().getDirName()));
        else files.getDefaults().export(zos, files.getConfigType().getDirName());
    }

    /**
     * Export columns must be created first, because the location set export writes the attribute
     * columns that createCsvExportColumns adds.
     */
    public void exportLocationSetsAsCsvFiles(final File dir, final Charset charset, final long pattern) {
        createCsvExportColumns(pattern);
        RegionConfig regionConfig = getDefaultRegionConfig();
        regionConfig.getLocationSets().exportToCsvFiles(dir, charset, regionConfig.getAttributeDefs(), pattern);
    }

    /**
     * Adds export columns for locations, every default id map, validation rule sets, thresholds,
     * deprecated rating curves and filters, all against the default region config's attribute
     * definitions.
     */
    private void createCsvExportColumns(final long pattern) {
        RegionConfig regionConfig = getDefaultRegionConfig();
        try {
            LocationUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), regionConfig.getLocations(), pattern);
            idMapFiles.getDefaults().forEach(idMapConfigFile -> {
                try {
                    // Each id map is built with Long.MAX_VALUE as its name pattern; the caller's
                    // pattern is used only for the columns. A failure in one id map file is logged
                    // and the remaining files are still processed.
                    IdMap idMap = IdMapFactory.createFromConfigFile(idMapConfigFile, regionConfig, false, Long.MAX_VALUE);
                    if (idMap instanceof CompactIdMap) {
                        CompactIdMap compactIdMap = (CompactIdMap) idMap;
                        compactIdMap.createDbfExportColumns(regionConfig.getAttributeDefs(), pattern);
                    } else if (idMap instanceof FullIdMap) {
                        FullIdMap fullIdMap = (FullIdMap) idMap;
                        fullIdMap.createDbfExportColumns(regionConfig.getAttributeDefs(), pattern);
                    }
                } catch (Exception e) {
                    log.error(e);
                }
            });
            regionConfig.getValidationRuleSets().createCsvExportColumns(regionConfig.getAttributeDefs(), pattern);
            regionConfig.getThresholdValueSets().createCsvExportColumns(regionConfig.getAttributeDefs(), pattern);
            regionConfig.getDeprecatedRatingCurves().createCsvExportColumns(regionConfig.getAttributeDefs(), regionConfig.getLocations(), pattern);
            regionConfig.getFilters().createCsvExportColumns(regionConfig.getAttributeDefs(), pattern);
        } finally {
            // Runs even when column creation failed, so every location's attributes at
            // Long.MIN_VALUE end up frozen either way.
            regionConfig.getLocations().forEach(loc -> loc.getAttributes(Long.MIN_VALUE).freeze());
        }
    }
    /**
     * A null listener is rejected. Registered listeners are fired only by a refresh that changed
     * something.
     */
    public void addChangeListener(Object owner, Listener<Config> listener) {
        Arguments.require.notNull(listener);
        changeListeners.add(owner, listener);
    }

    public ModuleConfigQuickScanner getModuleConfigQuickScanner() {
        return moduleConfigQuickScanner;
    }

    public boolean isConfigurationUploadNeeded() {
        return configurationUploadNeeded;
    }

    public void setConfigurationUploadNeeded(boolean configurationUploadNeeded) {
        this.configurationUploadNeeded = configurationUploadNeeded;
    }

    /**
     * Passes the flag to every collection. It is synchronized so that two callers cannot
     * interleave and leave collections holding different values.
     */
    public synchronized void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
        for (ConfigFiles<?> configFiles : all) configFiles.setPurgeRecordsRunning( purgeRecordsRunning);
    }

    /**
     * Returns 0 when this object was already counted in the current measurement, so shared
     * references are not summed twice. Module ids are taken from the cached region config only.
     * Before any region config has been unmarshalled, sizeOf receives an empty id list.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize();
        RegionConfig regionConfig = this.defaultRegionConfig;
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig == null? null : regionConfig.getModuleInstanceDescriptors();
        ArrayBuilder<String> moduleIds = Clasz.strings.newArrayBuilder();
        if ( moduleInstanceDescriptors != null ) moduleInstanceDescriptors.forEach(o -> moduleIds.add(o.getId()));
        memorySize += MemorySizeUtils.sizeOf( all, moduleIds.build());
        memorySize += moduleConfigQuickScanner.getMemorySize();
        memorySize += configFileCache.getMemorySize();
        return memorySize;
    }

    /**
     * Sums the memory of location shapes in the cached region config, or returns 0 if none has
     * been built. It never triggers an unmarshal.
     */
    public long getShapesMemorySize() {
        RegionConfig regionConfig = defaultRegionConfig;
        if (regionConfig == null) return 0;

        // identity map so that shapes shared between locations are counted once
        IdentityHashMap<GeoMultiPoint, Object> hashedPolygons = new IdentityHashMap<>();
        RegionLocations hashedLocations = regionConfig.getLocations();
        LongOutput memorySize = Output.of(0L);

        // Each location is visited at each of its time indices. Polygons, lines and the polygons
        // of polygon grid geometries are all counted.
        hashedLocations.forEach(hashedLocation -> {
            int timeCount = hashedLocation.getTimeCount();
            for (int timeIndex = 0; timeIndex < timeCount; timeIndex++) {
                long time = hashedLocation.getTime(timeIndex);

                GeoMultiPoint polygon = hashedLocation.getPolygon(time);
                // IdentityHashMap.put returns null only the first time an object is added. So if
                // two locations share one polygon object, its size is added once, not twice.
                if (polygon != null && hashedPolygons.put(polygon, polygon) == null) {
                    memorySize.inc(polygon.getMemorySize());
                }

                GeoMultiPoint line = hashedLocation.getLine(time);
                if (line != null && hashedPolygons.put(line, line) == null) {
                    memorySize.inc(line.getMemorySize());
                }

                Geometry gridGeometry = hashedLocation.getGridGeometry(time);
                if (gridGeometry instanceof PolygonGeometry) {
                    PolygonGeometry polygonGeometry = (PolygonGeometry) gridGeometry;
                    int index = polygonGeometry.size();
                    for (int i = 0; i < index; i++) {
                        GeoMultiPoint poly = polygonGeometry.getPolygon(i, null);
                        if (poly != null && hashedPolygons.put(poly, poly) == null) {
                            memorySize.inc(poly.getMemorySize());
                        }
                    }

                }
            }
        });
        return memorySize.get();
    }

    /**
     * Walks every map layer file that has a local file with a dbf extension. It rewrites the file
     * through a temporary copy, keeping the original last-modified time, and logs the total size
     * before and after.
     */
    public void packDbfFiles() {
        final int size = mapLayerFiles.size();
        long total = 0;
        long packed = 0;
        for (int i = 0; i < size; i++) {
            ConfigFile file = mapLayerFiles.get(i);
            File configFile = file.getFile();
            if (configFile != null && "dbf".equalsIgnoreCase(FileUtils.getFileExt(configFile))) {
                File packFile = null;
                try {
                    log.info("Start pack %s", configFile);
                    // The temporary file sits next to the original with a tmp extension and is
                    // deleted first, so a leftover from an earlier run does not disturb the copy.
                    packFile = FileUtils.getFileWithOtherExtension(configFile, "tmp");
                    FileUtils.deleteIfExists(packFile);
                    DBaseUtils.copy(configFile, packFile, null, null);
                    FileUtils.setLastModified(packFile, configFile.lastModified());
                    // Sizes are added before the move, while both the original and the packed copy
                    // still exist.
                    total += configFile.length();
                    packed += packFile.length();
                    // An atomic move with replace swaps the packed copy in, so readers see either
                    // the old file or the new one.
                    FileUtils.move(packFile, configFile, new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});
                } catch (Exception e) {
                    // On any failure the temporary file is removed, the error is logged and the
                    // loop continues with the next file.
                    try {
                        if (packFile != null) FileUtils.deleteIfExists(packFile);
                    } catch (IOException ignored) {}
                    log.error(e);
                }
            }
        }
        String totalStr = ByteSize.toString(total);
        String packedStr = ByteSize.toString(packed);
        log.info("Finished pack dbf files from %s to %s", totalStr, packedStr);
    }

    /**
     * Converts each default map layer file with a dbf or dbz original name into a csv file in dir.
     */
    public void exportDbfAsCsv(final File dir) {
        mapLayerFiles.getDefaults().forEach(cf -> exportDbfAsCsv(dir, cf));
        log.info("Finished export csv");
    }

    private static void exportDbfAsCsv(final File dir, final ConfigFile cf) {
        String fileExt = FileUtils.getFileExt(cf.getOriginalFileName());
        if (!"dbf".equalsIgnoreCase(fileExt) && !"dbz".equalsIgnoreCase(fileExt)) return;
        // The output name is the file's bare name with its extension replaced by csv.
        File file = new File(dir, FileUtils.getPathWithOtherExtension(cf.getBareName(), "csv"));
        try {
            log.info("Start export %s to %s", cf.getOriginalFileName(), file);

            // The raw content is decompressed when it is gzip, converted to US-ASCII CSV, and
            // committed only after the conversion completes.
            cf.consumeRaw(fis -> {
                try (Transaction t = new Transaction();
                     FastBufferedInputStream decis = IOUtils.decompressWhenGZ(fis);
                     LineWriter out = new LineWriter(file, StandardCharsets.US_ASCII, t)) {
                    DBaseUtils.convertDBaseToCsv(decis, out);
                    t.commit();
                }
            });
        } catch (Exception e) {
            // On failure the partly written csv is deleted and the error logged, so one bad file
            // does not stop the rest of the export.
            try {
                FileUtils.deleteIfExists(file);
            } catch (IOException ignored) {}
            log.error(e);
        }
    }
    /**
     * Sums the sizes of all collections.
     */
    public int getFileCount() {
        int count = 0;
        for (ConfigFiles<?> configFiles : all) count+= configFiles.size();
        return count;
    }

    @Nullable
    public String getActiveRevisionId() {
        return activeRevisionId;
    }

    /**
     * A storage failure is logged and returns an empty string instead of throwing.
     */
    @Nullable
    public String getLatestConfigRevisionUser(){
        try {
            return storage.getLatestRevisionUser();
        } catch (Exception e) {
            log.error(e.getMessage());
            return "";
        }
    }

    @Nullable
    public String getLatestConfigRevisionComment(){
        try {
            return storage.getLatestRevisionComment();
        } catch (Exception e) {
            log.error(e.getMessage());
            return "";
        }
    }

    /**
     * A storage failure is logged and returns Long.MIN_VALUE.
     */
    public long getLatestConfigRevisionTime(){
        try {
            return storage.getLatestRevisionTime();
        } catch (Exception e) {
            log.error(e.getMessage());
            return Long.MIN_VALUE;
        }
    }

    public long getInitialRefreshNanos(){ return initialRefreshNanos; }

    /**
     * Setting null restores normal unmarshalling from the default files.
     */
    public void setUnitTestRegionConfig(@Nullable final RegionConfig config){ unitTestRegionConfig = config; }

    /**
     * The registrations on this line and the next two are passed straight to the config file
     * cache.
     */
    public void addOnReadListener(Object owner, Listener<Box<ConfigFile, Map<String, String>>> listener){
        configFileCache.addOnReadListener(owner, listener);
    }

    public void addOnCacheStartedListener(Object owner, Listener<ConfigFile> listener){
        configFileCache.addOnCacheStartedListener(owner, listener);
    }

    public void addOnCacheFinishedListener(Object owner, Listener<ConfigFile> listener){
        configFileCache.addOnCacheFinishedListener(owner, listener);
    }

    /**
     * Switches the config file cache's listener notifications on or off.
     */
    @Deprecated
    public void enableConfigFileCacheListeners(final boolean enable) {
        configFileCache.setEnableListeners(enable);
    }
}
