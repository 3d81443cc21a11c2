/*
 * Serves configuration files straight from the subdirectories of one config directory, with one
 * ConfigFileDir per ConfigType, and all of them share a single ConfigFileCache. Cold states may
 * come from an external directory instead. If watching is enabled and the config dir's file store
 * reports NTFS, one WatchService is registered on the config dir for new entries. Each
 * ConfigFileDir receives that service plus a callback that adds keys to watchKeys. A background
 * thread maps each batch of events back to its ConfigFileDir and marks the directory replaced, a
 * file modified, or the file set changed. Close shuts watching down before closing the cache.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.AutoCloseOnFailure;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigDirsStorage implements ConfigStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * One storage per ConfigType, all assigned in the constructor. getStorage maps each ConfigType
     * back to its field, so a new type needs a field, a create call, a getter and a switch case.
     */
    private final ConfigFileDir<Type.Systems> systemConfigFilesDir;
    private final ConfigFileDir<Type.Regions> regionConfigFilesDir;
    private final ConfigFileDir<Type.Workflows> workflowFilesDir;
    private final ConfigFileDir<Type.Modules> moduleConfigFilesDir;
    private final ConfigFileDir<Type.Pars> moduleParFilesDir;
    private final ConfigFileDir<Type.DataSets> moduleDataSetFilesDir;
    private final ConfigFileDir<Type.Displays> displayConfigFilesDir;
    private final ConfigFileDir<Type.IdMaps> idMapFilesDir;
    private final ConfigFileDir<Type.UnitConversions> unitConversionsFilesDir;
    private final ConfigFileDir<Type.FlagConversions> flagConversionsFilesDir;
    private final ConfigFileDir<Type.TravelTimes> travelTimesFilesDir;
    private final ConfigFileDir<Type.CorrelationEventsSets> correlationEventSetsFilesDir;
    private final ConfigFileDir<Type.CoefficientSets> coefficientSetsFilesDir;
    private final ConfigFileDir<Type.ReportTemplates> reportTemplateFilesDir;
    private final ConfigFileDir<Type.ReportImages> reportImageFilesDir;
    private final ConfigFileDir<Type.MapLayers> mapLayerFileDir;
    private final ConfigFileDir<Type.Icons> iconFilesDir;
    private final ConfigFileDir<Type.Roots> rootConfigFilesDir;
    private final ConfigFileDir<Type.PiServices> piServiceConfigFilesDir;
    private final ConfigFileDir<Type.WebResources> webResourceFilesDir;
    private final ConfigFileDir<Type.ColdStates> coldStateDir;

    /**
     * Shared by every ConfigFileDir and exposed through getConfigFileCache. It is closed in
     * close().
     */
    private final ConfigFileCache configFileCache;

    private final File configDir;

    /**
     * Passed only to the MAP_LAYER storage, as its edited dir. Every other storage gets null.
     */
    @Nullable private final File editedMapLayersDir;

    /**
     * Null when watching is disabled, when the store is not NTFS, or when creating or registering
     * the service failed.
     */
    @Nullable private final WatchService watchService;
    /**
     * Created whenever watching is enabled, even if watchService then came out null. It is only
     * started, and only stopped, when watchService is non-null.
     */
    private final ExtendedThread watchServiceThread;
    /**
     * Initialised before the constructor body runs, so createWatchService and each ConfigFileDir
     * can already add their keys. closeWatchService cancels every key collected here.
     */
    private final ArrayBuilder<WatchKey> watchKeys = Clasz.watchKeys.newArrayBuilder();

    /**
     * Runs until its thread is interrupted, blocking in ThreadUtils.take for each signalled key.
     */
    private void watchServiceRunnable() {
        while (!Thread.currentThread().isInterrupted() ) {
            assert watchService != null;
            WatchKey key = ThreadUtils.take(watchService);
            List<WatchEvent<?>> events = key.pollEvents();
            // Resetting right after draining the events puts the key back in the ready state.
            // Without this it would never be signalled again, and changes to that directory would
            // go unnoticed.
            key.reset();
            // The watchable is the directory path that was registered, and each event context is
            // an entry name relative to it.
            Path path = (Path) key.watchable();
            // The config dir itself is registered only for ENTRY_CREATE, which is what the assert
            // below relies on. Its events name a subdirectory that appeared, for example after a
            // whole type directory was deleted and copied back.
            if (configDir.equals(path.toFile())) {
                // a sub dir of the config dir has been (re)created
                for (WatchEvent<?> event : events) {
                    final WatchEvent.Kind<Path> kind = ObjectUtils.unchecked(event.kind());
                    assert kind != null;
                    Path context = (Path) event.context();
                    assert kind.equals(StandardWatchEventKinds.ENTRY_CREATE);
                    ConfigType configType = ConfigType.getByDirName(context.toFile().getName());
                    // New entries whose name matches no ConfigType are ignored.
                    if (configType == null) continue;
                    ConfigFileDir<?> configDir = getStorage(configType);
                    if (configDir == null) continue;
                    configDir.markDirReplaced();
                }
                // Skips the per-file handling below, which is meant for paths inside a type
                // directory.
                continue;
            }

            // Any other watched path lies somewhere below the config dir. Its first path component
            // below configDir selects the ConfigType, so events from nested subdirectories still
            // reach the right storage.
            ConfigType configType = ConfigType.getByDirName(getDirName(path.toFile()));
            if (configType == null) continue;
            ConfigFileDir<?> configDir = getStorage(configType);
            if (configDir == null) continue;

            for (WatchEvent<?> event : events) {
                final WatchEvent.Kind<Path> kind = ObjectUtils.unchecked(event.kind());
                assert kind != null;
                Path context = (Path) event.context();
                // Only a modification of a regular file is reported as that file. A modified
                // directory entry is dropped.
                if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
                    File file = path.resolve(context).toFile();
                    if (!file.isDirectory()) configDir.markFileModified(file);
                } else
                    configDir.markFileAddedOrRemoved();
            }
        }
    }

    /**
     * Returns the first path component below configDir. The path must start with configDir's path
     * plus a separator. Example: configDir "D:\Config" has length 9, so the search starts at index
     * 10. For "D:\Config\Icons\small" the next separator is at 15, giving substring(10, 15) =
     * "Icons". For "D:\Config\Icons" there is none, and the rest, "Icons", is returned.
     */
    private String getDirName(File file) {
        String  path = file.getPath();
        int i = path.indexOf(File.separatorChar, configDir.getPath().length() + 1);
        return i == -1 ? path.substring(configDir.getPath().length() + 1) :
                path.substring(configDir.getPath().length() + 1, i);
    }

    /**
     * Requires configDir to be non-null and to exist. externalColdStatesDir may be null but must
     * exist when given, and caches must be non-null. The order matters: the watch service and the
     * cache come first because every storage is handed both, and the thread starts last because
     * its loop reads the storage fields through getStorage.
     */
    public ConfigDirsStorage(File configDir,
                      @Nullable File editedMapLayersDir,
                      @Nullable File externalColdStatesDir,
                      @Nullable File configFileCacheDir,
                      Caches caches,
                      ListenersFactory listenersFactory,
                      boolean watchServiceEnabled) throws DataStoreException {

        Arguments.require.notNullAnd(File::exists, configDir)
                .nullable(externalColdStatesDir).isTrue(File::exists, externalColdStatesDir)
                .nullable(configFileCacheDir)
                .notNull(caches);

        this.configDir = configDir;
        this.editedMapLayersDir = editedMapLayersDir;
        this.watchService = watchServiceEnabled ? createWatchService(configDir) : null;
        this.watchServiceThread = watchServiceEnabled ? ThreadUtils.newThread(DataStore.THREAD_GROUP,
                this::watchServiceRunnable, "_Detect config file changes") : null;
        // Built before any storage is created, since each ConfigFileDir receives it.
        configFileCache = new ConfigFileCache(configFileCacheDir, false, DateUtils.YEAR2000, caches, listenersFactory);

        // Only a warning. The obsolete folder is neither read nor removed.
        if (new File(configDir, "PiClientConfigFiles").exists())
            log.warn("Config.warn. Remove obsolete Config/PiClientConfigFiles folder");

        systemConfigFilesDir = createStorage(ConfigType.SYSTEM);
        regionConfigFilesDir = createStorage(ConfigType.REGION);
        workflowFilesDir = createStorage(ConfigType.WORKFLOW);
        moduleConfigFilesDir = createStorage(ConfigType.MODULE);
        moduleParFilesDir = createStorage(ConfigType.MODULE_PARAMETER);
        moduleDataSetFilesDir = createStorage(ConfigType.MODULE_DATA_SET);
        displayConfigFilesDir = createStorage(ConfigType.DISPLAY);
        idMapFilesDir = createStorage(ConfigType.ID_MAP);
        unitConversionsFilesDir = createStorage(ConfigType.UNIT_CONVERSION);
        flagConversionsFilesDir = createStorage(ConfigType.FLAG_CONVERSION);
        travelTimesFilesDir = createStorage(ConfigType.TRAVEL_TIMES);
        correlationEventSetsFilesDir = createStorage(ConfigType.CORRELATION_EVENT_SET);
        coefficientSetsFilesDir = createStorage(ConfigType.COEFFICIENT_SET);
        reportTemplateFilesDir = createStorage(ConfigType.REPORT_TEMPLATE);
        reportImageFilesDir = createStorage(ConfigType.REPORT_IMAGE);
        mapLayerFileDir = createStorage(ConfigType.MAP_LAYER);
        iconFilesDir = createStorage(ConfigType.ICON);
        rootConfigFilesDir = createStorage(ConfigType.ROOT);
        piServiceConfigFilesDir = createStorage(ConfigType.PI_SERVICE);
        webResourceFilesDir = createStorage(ConfigType.WEB_RESOURCE);
        coldStateDir = createColdStatesStorage(externalColdStatesDir);

        // The file is deleted on every construction, and a failed delete is logged rather than
        // thrown.
        File validationModifiedTimesFile = new File(configDir, "validationModifiedTimes.cbin");
        try {
            FileUtils.deleteIfExists(validationModifiedTimesFile);
        } catch (IOException e) {
            log.error("Can not delete %s %s", validationModifiedTimesFile, e);
        }

        if (watchService != null)
            watchServiceThread.start();
    }

    /**
     * Returns null unless the file store type is exactly "NTFS", so watching stays off on other
     * file systems. Any IOException, from getFileStore, newWatchService or register, is logged at
     * debug level and also yields null, which switches watching off without failing construction.
     */
    @Nullable
    private WatchService createWatchService(File configDir) {
        try {
            if (!TextUtils.equals(Files.getFileStore(configDir.toPath()).type(), "NTFS"))
                return null;

            // The new service sits in AutoCloseOnFailure within try-with-resources. It is handed
            // out through markSuccessful only after the config dir's key has been registered and
            // added to watchKeys.
            try (AutoCloseOnFailure acf = new AutoCloseOnFailure(configDir.toPath().getFileSystem().newWatchService())) {
                        watchKeys.add(configDir.toPath().register((WatchService) acf.get(), StandardWatchEventKinds.ENTRY_CREATE));
                        return (WatchService) acf.markSuccessful();
            }
        } catch (IOException e) {
            log.debug("Failed to enable watch service for %s%n%s", configDir, e);
            return null;
        }
    }

    /**
     * Defaults to the COLD_STATE subdirectory of configDir. A given external dir replaces it,
     * except in one case: the external dir is the sibling "ColdStates" next to configDir and the
     * config dir already has its own cold-state dir. Example: with configDir "/r/Config" and
     * external "/r/ColdStates", the internal dir is kept and a warning is logged.
     */
    private ConfigFileDir<Type.ColdStates> createColdStatesStorage(@Nullable File externalColdStatesDir) {
        File coldStatesDir = new File(configDir, ConfigType.COLD_STATE.getDirName());

        if (externalColdStatesDir != null) {
            if (coldStatesDir.exists()
                    && externalColdStatesDir.equals(new File(configDir.getParent(), "ColdStates")))
                log.warn("Config.Warn: Cold states in obsolete external dir are ignored when available in config dir%n%s%n%s",
                        coldStatesDir, externalColdStatesDir);
            else
                coldStatesDir = externalColdStatesDir;
        }

        // The last argument is true only when the external dir was chosen. Reference equality
        // works here because coldStatesDir was assigned that very object.
        return new ConfigFileDir<>(coldStatesDir, null,
                ConfigType.COLD_STATE, configFileCache,
                watchService, watchKeys::add, coldStatesDir == externalColdStatesDir);
    }

    /**
     * Roots the storage at the subdirectory named by configType.getDirName(). Only MAP_LAYER gets
     * a second, edited dir, and the last argument is always false here.
     */
    private <D extends Type> ConfigFileDir<D> createStorage(ConfigType configType) {
        File editedDir = configType == ConfigType.MAP_LAYER ? editedMapLayersDir : null;
        return new ConfigFileDir<>(new File(configDir, configType.getDirName()), editedDir,
                configType, configFileCache,
                watchService, watchKeys::add, false);
    }

    /**
     * Like each getter below, returns the storage fixed in the constructor, so callers always see
     * the same instance.
     */
    @Override
    public ConfigFilesStorage<Type.Systems> getSystemConfigFilesStorage() {
        return systemConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Regions> getRegionConfigFilesStorage() {
        return regionConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Workflows> getWorkflowFilesStorage() {
        return workflowFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Modules> getModuleConfigFilesStorage() {
        return moduleConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Pars> getModuleParFilesStorage() {
        return moduleParFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.DataSets> getModuleDataSetFilesStorage() {
        return moduleDataSetFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Displays> getDisplayConfigFilesStorage() {
        return displayConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.IdMaps> getIdMapFilesStorage() {
        return idMapFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.UnitConversions> getUnitConversionsFilesStorage() {
        return unitConversionsFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.FlagConversions> getFlagConversionsFilesStorage() {
        return flagConversionsFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.TravelTimes> getTravelTimesFilesStorage() {
        return travelTimesFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.CorrelationEventsSets> getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.CoefficientSets> getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.ReportTemplates> getReportTemplateFilesStorage() {
        return reportTemplateFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.ReportImages> getReportImageFilesStorage() {
        return reportImageFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.MapLayers> getMapLayerFilesStorage() {
        return mapLayerFileDir;
    }

    @Override
    public ConfigFilesStorage<Type.Icons> getIconFilesStorage() {
        return iconFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.Roots> getRootConfigFilesStorage() {
        return rootConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.PiServices> getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.WebResources> getWebResourceFilesStorage() {
        return webResourceFilesDir;
    }

    @Override
    public ConfigFilesStorage<Type.ColdStates> getColdStatesStorage() {
        return coldStateDir;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    /**
     * Used by the watch thread to route events. The default branch throws only if ConfigType has a
     * constant not listed here.
     */
    @Nullable
    private ConfigFileDir<?> getStorage(ConfigType configType) {
        switch (configType) {
            case SYSTEM: return systemConfigFilesDir;
            case REGION: return regionConfigFilesDir;
            case WORKFLOW: return workflowFilesDir;
            case MODULE: return moduleConfigFilesDir;
            case MODULE_PARAMETER: return moduleParFilesDir;
            case MODULE_DATA_SET: return moduleDataSetFilesDir;
            case DISPLAY: return displayConfigFilesDir;
            case ID_MAP: return idMapFilesDir;
            case UNIT_CONVERSION: return unitConversionsFilesDir;
            case FLAG_CONVERSION:  return flagConversionsFilesDir;
            case TRAVEL_TIMES: return travelTimesFilesDir;
            case CORRELATION_EVENT_SET: return correlationEventSetsFilesDir;
            case COEFFICIENT_SET: return coefficientSetsFilesDir;
            case REPORT_TEMPLATE: return reportTemplateFilesDir;
            case REPORT_IMAGE: return reportImageFilesDir;
            case MAP_LAYER: return mapLayerFileDir;
            case ICON: return iconFilesDir;
            case ROOT: return rootConfigFilesDir;
            case PI_SERVICE: return piServiceConfigFilesDir;
            case WEB_RESOURCE: return webResourceFilesDir;
            case COLD_STATE: return coldStateDir;
            default: throw new IncompatibleClassChangeError();
        }
    }

    /**
     * This storage reads files from disk, not from a database.
     */
    @Override
    public boolean isUsedFromDatabase() {
        return false;
    }

    /**
     * Directories carry no revision id, user or comment, so these three return null.
     */
    @Override
    @Nullable
    public String getLatestRevisionId() {
        return null;
    }

    @Override
    @Nullable
    public String getLatestRevisionUser() {
        return null;
    }

    @Override
    @Nullable
    public String getLatestRevisionComment() {
        return null;
    }

    /**
     * Uses File.lastModified of the config dir itself, which is 0 if it cannot be read. It usually
     * changes only when direct entries are added, removed or renamed, not when nested files are
     * edited.
     */
    @Override
    public long getLatestRevisionTime() {
        return configDir.lastModified();
    }

    /**
     * Watching is shut down before the shared cache is closed.
     */
    @Override
    public void close() {
        closeWatchService();
        configFileCache.close();
    }

    /**
     * Does nothing when no service was created. Otherwise it stops the thread first, then cancels
     * every collected key, then closes the service.
     */
    private void closeWatchService() {
        if (watchService == null)  return;

        ThreadUtils.stop(watchServiceThread);

        ObjectArrayUtils.forEach(watchKeys.build(), WatchKey::cancel);

        try {
            ElapsedTime elapsedTime = ElapsedTime.start();
            watchService.close();

            // The close is timed, and it is logged at info level only when it took 5000 ms or
            // more. An IOException is logged, not rethrown, so close() always goes on to close the
            // cache.
            if (elapsedTime.toMillis() < 5000) return;
            log.info("Slow close of watch service %s", elapsedTime);
        } catch (IOException e) {
            log.error(e);
        }
    }

}
