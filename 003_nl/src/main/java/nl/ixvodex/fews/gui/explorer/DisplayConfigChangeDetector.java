/*
 * Tracks whether the display-related configuration has changed since it was last loaded. The
 * config read listener records each display config file read and the properties it supplied, and
 * the change listener sets a dirty flag. update() checks these records, the global properties
 * timestamp, the region config and the active map layer and icon selections. If any of them
 * differs, it clears the records and loads a fresh RegionConfig, which getRegionConfig() then
 * returns. dispose() must be called to detach the listeners from the data store.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;

public class DisplayConfigChangeDetector implements Disposable {
    private final DataStore dataStore;
    /**
     * Volatile so getRegionConfig() sees the instance most recently assigned by the constructor or
     * update().
     */
    private volatile RegionConfig regionConfig;
    /**
     * Kept so update() can compare it by identity with the config's current selection; a different
     * instance counts as a change.
     */
    private ConfigFileSelection<MapLayerDescriptor> activeMapLayerFiles;
    private ConfigFileSelection<IconDescriptor> activeIconFiles;
    /**
     * Union of the properties supplied by every display file read since the last reload. Later
     * reads overwrite earlier values for the same key.
     */
    private final Map<String, String> loadedDisplayProperties = new HashMap<>();
    private final Set<ConfigFile> loadedDisplayConfigFiles = new HashSet<>();
    /**
     * Starts true, so the first update() checks the recorded files even if no change event has
     * arrived yet.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(true);
    /**
     * Timestamp of the global properties last checked, so the per-property comparison only runs
     * after they were modified.
     */
    private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(GlobalProperties.getLastModifiedTime());

    private void readListener(Box<ConfigFile, Map<String, String>> box) {
        ConfigFile configFile = box.getObject0();
        // Reads of files that are not display-related are ignored, so they cannot trigger a
        // reload.
        if (!isDisplayConfigFile(configFile)) return;
        Map<String, String> properties = box.getObject1();
        // A read without properties still records the file, so later replacement of that file is
        // still detected.
        if (properties != null) loadedDisplayProperties.putAll(properties);
        loadedDisplayConfigFiles.add(configFile);
    }

    public DisplayConfigChangeDetector(DataStore dataStore) {
        this.dataStore = dataStore;
        Config config = this.dataStore.getConfig();
        // Both listeners are registered with this instance as owner, which lets dispose() remove
        // them in one call. They are added before the unmarshal below, so any read it triggers
        // reaches readListener.
        config.addOnReadListener(this, x -> readListener((Box<ConfigFile, Map<String, String>>) x));
        config.addChangeListener(this, x -> dirty.set(true));
        regionConfig = config.unmarshalRegionConfig();
        activeMapLayerFiles = config.getDefaultConfigFiles().getActiveMapLayerFiles();
        activeIconFiles = config.getDefaultConfigFiles().getActiveIconFiles();
    }

    public void dispose() {
        dataStore.removeListeners(this);
    }

    /**
     * DISPLAY files always qualify, and types other than SYSTEM never do. For SYSTEM files, the
     * display groups id is matched by prefix and every other listed id by exact name.
     */
    private static boolean isDisplayConfigFile(ConfigFile configFile) {
        if (configFile.getType() == ConfigType.DISPLAY) return true;
        if (configFile.getType() != ConfigType.SYSTEM) return false;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.EXPLORER.getId())) return true;
        if (configFile.getName().startsWith(SystemConfigType.DISPLAY_GROUPS.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.TIME_SERIES_DISPLAY_CONFIG.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.PERMISSIONS.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.USER_GROUPS.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.LOCATION_ICONS.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.CUSTOM_COLORS.getId())) return true;
        if (TextUtils.equals(configFile.getName(), SystemConfigType.COLOR_SCHEMES.getId())) return true;
        return false;
    }

    public boolean update() {
        Config config = dataStore.getConfig();
        // The checks run in this order and stop at the first change. When isNewDefaultPresent()
        // reports true, the global property check is skipped; its timestamp is only advanced on a
        // later call, after the property records have been cleared.
        if (!isNewDefaultPresent() && !isDisplayGlobalPropertyChanged() &&
            regionConfig.isDefault(config) &&
            activeMapLayerFiles == config.getDefaultConfigFiles().getActiveMapLayerFiles() &&
            activeIconFiles == config.getDefaultConfigFiles().getActiveIconFiles()) return false;

        // The records are cleared before the unmarshal so that only reads belonging to the new
        // region config are collected.
        loadedDisplayProperties.clear();
        loadedDisplayConfigFiles.clear();
        regionConfig = config.unmarshalRegionConfig();
        activeMapLayerFiles = config.getDefaultConfigFiles().getActiveMapLayerFiles();
        activeIconFiles = config.getDefaultConfigFiles().getActiveIconFiles();
        return true;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    private boolean isNewDefaultPresent() {
        // getAndSet consumes the flag, so the file scan runs at most once per change event.
        if (!dirty.getAndSet(false)) return false;
        Config config = dataStore.getConfig();
        for (ConfigFile configFile : loadedDisplayConfigFiles) {
            // Comparison is by identity: a reloaded file with the same name is a different
            // instance and counts as new, and so does a file that is no longer active (the lookup
            // no longer returns it).
            if (config.getDefaultConfigFiles().getActiveConfigFiles(configFile.getType()).get(configFile.getName()) != configFile) return true;
        }
        return false;
    }

    private boolean isDisplayGlobalPropertyChanged() {
        long lastModifiedTime = GlobalProperties.getLastModifiedTime();
        if (globalPropertiesModifiedTime.get() == lastModifiedTime) return false;
        try {
            for (Map.Entry<String, String> entry : loadedDisplayProperties.entrySet()) {
                // Example: if a display file supplied a=1 and the global property a now reads 2, a
                // reload is needed.
                if (!TextUtils.equals(GlobalProperties.get(entry.getKey()), entry.getValue())) return true;
            }
        } finally {
            // In finally so the timestamp advances even when the loop returns early, and the same
            // modification is not checked again.
            globalPropertiesModifiedTime.set(lastModifiedTime);
        }
        return false;
    }
}
