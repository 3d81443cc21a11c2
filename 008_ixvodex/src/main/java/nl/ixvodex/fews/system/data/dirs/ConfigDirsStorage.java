/*
 * Serves configuration files from a directory tree, with one ConfigFileDir per ConfigType under
 * configDir, all sharing one ConfigFileCache and, when enabled, one WatchService. The constructor
 * creates the cache and the watch service first because every ConfigFileDir is handed both. It
 * then starts a background thread that drains watch keys and routes each change, through
 * getStorage, to the ConfigFileDir of the affected type. A new entry directly in configDir marks
 * that type's directory replaced; changes deeper down mark one file modified or the file set
 * changed. close stops the thread and closes the watch service before it closes the cache.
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

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigDirsStorage implements ConfigStorage {

    private static final Logger log = LogManager.getLogger();

    private final ConfigFileDir systemConfigFilesStorage;
    private final ConfigFileDir regionConfigFilesStorage;
    private final ConfigFileDir workflowFilesStorage;
    private final ConfigFileDir moduleConfigFilesStorage;
    private final ConfigFileDir moduleParFilesStorage;
    private final ConfigFileDir moduleDataSetFilesStorage;
    private final ConfigFileDir displayConfigFilesStorage;
    private final ConfigFileDir idMapFilesStorage;
    private final ConfigFileDir unitConversionsFilesStorage;
    private final ConfigFileDir flagConversionsFilesStorage;
    private final ConfigFileDir travelTimesFilesStorage;
    private final ConfigFileDir correlationEventSetsFilesStorage;
    private final ConfigFileDir coefficientSetsFilesStorage;
    private final ConfigFileDir reportTemplateFilesStorage;
    private final ConfigFileDir reportImageFilesStorage;
    private final ConfigFileDir mapLayerFileStorage;
    private final ConfigFileDir iconFilesStorage;
    private final ConfigFileDir rootConfigFilesStorage;
    private final ConfigFileDir piServiceConfigFilesStorage;
    private final ConfigFileDir piClientConfigFilesStorage;
    /**
     * Unlike the other storages, this one may point at a directory outside configDir.
     */
    private final ConfigFileDir coldStateStorage;

    private final ConfigFileCache configFileCache;

    /**
     * Also the reference point for getDirName and the directory each key's watchable is compared
     * against.
     */
    private final File configDir;
    /**
     * Null when watching is disabled, the file store is not NTFS, or setup failed; the thread is
     * then never started.
     */
    private final WatchService watchService;
    /**
     * Created eagerly, but started only by the constructor and only when a watch service exists.
     */
    private final Thread watchServiceThread = new Thread(this::watchServiceRunnable, "_Detect config file changes");

    private void watchServiceRunnable() {
        for (; ; ) {
            try {
                assert watchService != null;
                // Blocks until some registered directory has pending events.
                WatchKey watchKey = ThreadUtils.take(watchService);
                List<WatchEvent<?>> events = watchKey.pollEvents();
                // The key must be reset after polling or it is never queued again for later
                // events; the events were already copied out, so resetting now loses nothing.
                watchKey.reset();
                Path watchable = (Path) watchKey.watchable();
                // Only ENTRY_CREATE is registered on configDir itself, so an event here means a
                // top-level entry appeared, which is treated as that type's directory being
                // replaced.
                if (configDir.equals(watchable.toFile())) {
                    for (WatchEvent<?> event : events) {
                        WatchEvent.Kind<?> kind = event.kind();
                        // OVERFLOW means events were lost and carries no file name, so it is
                        // skipped here.
                        if (kind.equals(StandardWatchEventKinds.OVERFLOW)) continue;
                        Path path = (Path) event.context();
                        assert kind.equals(StandardWatchEventKinds.ENTRY_CREATE);
                        // Names that match no config type are ignored.
                        ConfigType configType = ConfigType.getByDirName(path.toFile().getName());
                        if (configType == null) continue;
                        ConfigFileDir configFileDir = getStorage(configType);
                        if (configFileDir == null) continue;
                        configFileDir.markDirReplaced();
                    }
                } else {
                    // A key from any deeper directory is credited to the type of its top-level
                    // directory, so nested subfolders report to the same ConfigFileDir.
                    ConfigType configType = ConfigType.getByDirName(getDirName(watchable.toFile()));
                    if (configType == null) continue;
                    ConfigFileDir configFileDir = getStorage(configType);
                    if (configFileDir == null) continue;
                    for (WatchEvent<?> event : events) {
                        WatchEvent.Kind<?> kind = event.kind();
                        Path path = (Path) event.context();
                        if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
                            File watchedFile = watchable.resolve(path).toFile();
                            // Modification events for directory entries are ignored; only files
                            // are reported as modified.
                            if (watchedFile.isDirectory()) continue;
                            configFileDir.markFileModified(watchedFile);
                        } else {
                            // Every other kind, creation, deletion and also OVERFLOW, is reported
                            // as a change in the set of files rather than in one file.
                            configFileDir.markFileAddedOrRemoved();
                        }
                    }
                }
            } catch (Interruption e) {
                break; // finished watching when watchServiceThread is interrupted
            }
        }
    }

    // name of the first directory below the config dir that contains the given dir
    private String getDirName(File dir) {
        // Assumes dir lies below configDir. Example: with configDir '/cfg', the path
        // '/cfg/Region/sub' is searched for a separator from index 5, which is found at 11, giving
        // 'Region'; '/cfg/Region' has no further separator and also gives 'Region'.
        String path = dir.getPath();
        int end = path.indexOf(File.separatorChar, configDir.getPath().length() + 1);
        if (end == -1) return path.substring(configDir.getPath().length() + 1);
        else return path.substring(configDir.getPath().length() + 1, end);
    }

    public ConfigDirsStorage(
            File configDir,
            File externalColdStateDir,
            File cacheDir,
            Caches caches,
            ListenersFactory listenersFactory,
            boolean watchEnabled)
            throws DataStoreException {
        Arguments.require.notNullAnd(File::exists, configDir).isTrue(File::exists, externalColdStateDir).notNull(caches);
        this.configDir = configDir;
        // Must be set before the createStorage calls below, each of which passes it to its
        // ConfigFileDir.
        this.watchService = watchEnabled ? createWatchService(configDir) : null;
        // Likewise created before the storages, which all share this cache.
        this.configFileCache = new ConfigFileCache(cacheDir, false, DateUtils.YEAR2000, caches, listenersFactory);
        this.systemConfigFilesStorage = createStorage(ConfigType.SYSTEM);
        this.regionConfigFilesStorage = createStorage(ConfigType.REGION);
        this.workflowFilesStorage = createStorage(ConfigType.WORKFLOW);
        this.moduleConfigFilesStorage = createStorage(ConfigType.MODULE);
        this.moduleParFilesStorage = createStorage(ConfigType.MODULE_PARAMETER);
        this.moduleDataSetFilesStorage = createStorage(ConfigType.MODULE_DATA_SET);
        this.displayConfigFilesStorage = createStorage(ConfigType.DISPLAY);
        this.idMapFilesStorage = createStorage(ConfigType.ID_MAP);
        this.unitConversionsFilesStorage = createStorage(ConfigType.UNIT_CONVERSION);
        this.flagConversionsFilesStorage = createStorage(ConfigType.FLAG_CONVERSION);
        this.travelTimesFilesStorage = createStorage(ConfigType.TRAVEL_TIMES);
        this.correlationEventSetsFilesStorage = createStorage(ConfigType.CORRELATION_EVENT_SET);
        this.coefficientSetsFilesStorage = createStorage(ConfigType.COEFFICIENT_SET);
        this.reportTemplateFilesStorage = createStorage(ConfigType.REPORT_TEMPLATE);
        this.reportImageFilesStorage = createStorage(ConfigType.REPORT_IMAGE);
        this.mapLayerFileStorage = createStorage(ConfigType.MAP_LAYER);
        this.iconFilesStorage = createStorage(ConfigType.ICON);
        this.rootConfigFilesStorage = createStorage(ConfigType.ROOT);
        this.piServiceConfigFilesStorage = createStorage(ConfigType.PI_SERVICE);
        this.piClientConfigFilesStorage = createStorage(ConfigType.PI_CLIENT);
        this.coldStateStorage = createColdStatesStorage(externalColdStateDir);

        // This file sits directly in configDir, outside every type directory, and is removed on
        // each construction.
        File modifiedTimesFile = new File(configDir, "validationModifiedTimes.cbin");
        try {
            // A failed delete is only logged, and construction continues.
            FileUtils.deleteIfExists(modifiedTimesFile);
        } catch (IOException e) {
            log.error("Can not delete " + modifiedTimesFile, e);
        }

        if (watchService != null) {
            // Starts last, after every storage field is assigned, so the thread never reads an
            // unset storage; it runs one step below normal priority.
            watchServiceThread.setPriority(Thread.NORM_PRIORITY - 1);
            watchServiceThread.start();
        }
    }

    private static WatchService createWatchService(File configDir) {
        try {
            // only watch config dirs on NTFS file stores
            if (!Files.getFileStore(configDir.toPath()).type().equals("NTFS")) return null;
            WatchService watchService = configDir.toPath().getFileSystem().newWatchService();
            try {
                configDir.toPath().register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
            } catch (IOException e) {
                // Closes the new service before rethrowing, so a failed registration does not
                // leave it open.
                watchService.close();
                throw e;
            }
            return watchService;
        } catch (IOException e) {
            // Any IOException, from the file store check, from creation or from registration,
            // gives null, and storage then works without change detection.
            if (log.isDebugEnabled()) log.debug("Failed to enable watch service for " + configDir, e);
            // resume and continue without watch service
            return null;
        }
    }

    private ConfigFileDir createColdStatesStorage(File externalColdStatesDir) {
        File configColdStatesDir = new File(configDir, ConfigType.COLD_STATE.getDirName());
        // External cold states dir is obsolete, so only use it when the internal folder is not available
        File dir = externalColdStatesDir;
        // Cases: with no external dir the internal one is used; with an external dir and an
        // existing internal one, the internal one is used with a warning; with an external dir and
        // no internal one, the external dir is used.
        if (dir != null) {
            if (configColdStatesDir.exists()) {
                log.warn("Config.Warn: Cold states in obsolete external dir are ignored when available in config dir\n" + configColdStatesDir + "\n" + dir);
                dir = configColdStatesDir;
            }
        } else {
            dir = configColdStatesDir;
        }
        // The last argument is true only when the external directory was chosen, compared by
        // reference.
        return new ConfigFileDir(dir, ConfigType.COLD_STATE, configFileCache, watchService, dir == externalColdStatesDir);
    }

    private ConfigFileDir createStorage(ConfigType type) {
        // Each type's directory is configDir plus the type's dir name; whether it exists is not
        // checked here.
        return new ConfigFileDir(new File(configDir, type.getDirName()), type, configFileCache, watchService, false);
    }

    @Override
    public ConfigFilesStorage getSystemConfigFilesStorage() {
        return systemConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getRegionConfigFilesStorage() {
        return regionConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getWorkflowFilesStorage() {
        return workflowFilesStorage;
    }

    @Override
    public ConfigFilesStorage getModuleConfigFilesStorage() {
        return moduleConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getModuleParFilesStorage() {
        return moduleParFilesStorage;
    }

    @Override
    public ConfigFilesStorage getModuleDataSetFilesStorage() {
        return moduleDataSetFilesStorage;
    }

    @Override
    public ConfigFilesStorage getDisplayConfigFilesStorage() {
        return displayConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getIdMapFilesStorage() {
        return idMapFilesStorage;
    }

    @Override
    public ConfigFilesStorage getUnitConversionsFilesStorage() {
        return unitConversionsFilesStorage;
    }

    @Override
    public ConfigFilesStorage getFlagConversionsFilesStorage() {
        return flagConversionsFilesStorage;
    }

    @Override
    public ConfigFilesStorage getTravelTimesFilesStorage() {
        return travelTimesFilesStorage;
    }

    @Override
    public ConfigFilesStorage getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesStorage;
    }

    @Override
    public ConfigFilesStorage getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesStorage;
    }

    @Override
    public ConfigFilesStorage getReportTemplateFilesStorage() {
        return reportTemplateFilesStorage;
    }

    @Override
    public ConfigFilesStorage getReportImageFilesStorage() {
        return reportImageFilesStorage;
    }

    @Override
    public ConfigFilesStorage getMapLayerFilesStorage() {
        return mapLayerFileStorage;
    }

    @Override
    public ConfigFilesStorage getIconFilesStorage() {
        return iconFilesStorage;
    }

    @Override
    public ConfigFilesStorage getRootConfigFilesStorage() {
        return rootConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getPiClientConfigFilesStorage() {
        return piClientConfigFilesStorage;
    }

    @Override
    public ConfigFilesStorage getColdStatesStorage() {
        return coldStateStorage;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    private ConfigFileDir getStorage(ConfigType configType) {
        // Maps each config type to its field; the watch thread uses it to find which storage to
        // notify of a change.
        switch (configType) {
            case SYSTEM:
                return systemConfigFilesStorage;
            case REGION:
                return regionConfigFilesStorage;
            case WORKFLOW:
                return workflowFilesStorage;
            case MODULE:
                return moduleConfigFilesStorage;
            case MODULE_PARAMETER:
                return moduleParFilesStorage;
            case MODULE_DATA_SET:
                return moduleDataSetFilesStorage;
            case DISPLAY:
                return displayConfigFilesStorage;
            case ID_MAP:
                return idMapFilesStorage;
            case UNIT_CONVERSION:
                return unitConversionsFilesStorage;
            case FLAG_CONVERSION:
                return this.flagConversionsFilesStorage;
            case TRAVEL_TIMES:
                return travelTimesFilesStorage;
            case CORRELATION_EVENT_SET:
                return correlationEventSetsFilesStorage;
            case COEFFICIENT_SET:
                return coefficientSetsFilesStorage;
            case REPORT_TEMPLATE:
                return reportTemplateFilesStorage;
            case REPORT_IMAGE:
                return reportImageFilesStorage;
            case MAP_LAYER:
                return mapLayerFileStorage;
            case ICON:
                return iconFilesStorage;
            case ROOT:
                return rootConfigFilesStorage;
            case PI_SERVICE:
                return piServiceConfigFilesStorage;
            case PI_CLIENT:
                return piClientConfigFilesStorage;
            case COLD_STATE:
                return coldStateStorage;
        }
        // Reached only for a config type not handled above.
        throw new UnsupportedOperationException("Unknown switch");
    }

    @Override
    public boolean isUsedFromDatabase() {
        // A directory store has no revision history, so the revision getters return null and the
        // key check does nothing.
        return false;
    }

    @Override
    public String getLatestRevisionId() {
        return null;
    }

    @Override
    public String getLatestRevisionUser() {
        return null;
    }

    @Override
    public String getLatestRevisionComment() {
        return null;
    }

    @Override
    public void checkKeysAndIndices() {
    }

    @Override
    public void close() {
        // The watch thread is stopped and the service closed before the shared cache is closed.
        closeWatchService();
        configFileCache.close();
    }

    private void closeWatchService() {
        if (watchService == null) return;
        // The thread is stopped before the close, so it is no longer taking keys from the service.
        ThreadUtils.stop(watchServiceThread);
        try {
            // guard against watchService.close() blocking
            ThreadUtils.runWithinTime("_Close watch service", 5_000L, () -> {
                watchService.close();
                return null;
            });
        } catch (Exception e) {
            // ignored
        }
    }
}
