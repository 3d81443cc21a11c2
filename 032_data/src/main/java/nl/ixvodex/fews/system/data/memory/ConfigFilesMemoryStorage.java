/*
 * Keeps the configuration file descriptors of one config type in an in-memory list that has no
 * directory, database or file content behind it. Descriptors enter only through addAll. Both
 * getAll and getDefaults build an array from the whole list and ignore their arguments. Content
 * reads give null, and getText throws instead when the config type is binary. The ConfigType and
 * the shared ConfigFileCache are fixed at construction and reported back by the getters.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class ConfigFilesMemoryStorage<D extends Type> implements ConfigFilesStorage<D> {
    public static final Clasz<ConfigFilesMemoryStorage<?>> clasz = Clasz.get(ConfigFilesMemoryStorage.class);
    /**
     * Only addAll appends to this list, and nothing here clears it or removes duplicates, so
     * adding the same descriptor twice makes it appear twice in getAll.
     */
    private final ArrayList<ConfigFile> list = new ArrayList<>();
    private final ConfigType configType;
    private final ConfigFileCache configFileCache;

    /**
     * Package-private, so instances are created from this package; both arguments are checked for
     * null before they are stored.
     */
    ConfigFilesMemoryStorage(final ConfigType configType, final ConfigFileCache configFileCache) {
        Arguments.require.notNull(configType).notNull(configFileCache);
        this.configType = configType;
        this.configFileCache = configFileCache;
    }

    @Override
    public ConfigFile[] getAll(final ConfigFile[] cache, final ConfigFiles<D> configFiles) {
        // The cache and configFiles arguments play no part: every descriptor added so far is
        // returned, whatever is passed.
        return ConfigFile.clasz.newArrayFrom(list);
    }

    @Override
    public ConfigFile[] getDefaults(final @Nullable String objectName, final ConfigFiles<D> configFiles) {
        // The objectName is not used for filtering, so the defaults are the same full set that
        // getAll returns.
        return ConfigFile.clasz.newArrayFrom(list);
    }

    @Override
    public void addAll(final ConfigFile[] configFiles, final Map<CompoundKey<String, String>, List<String>> styleSheets) {
        // The styleSheets map is not kept; only the descriptors are appended, in array order.
        Collections.addAll(list, configFiles);
    }

    @Override
    public @Nullable Reader getText(final ConfigFile configFile) {
        // A binary config type raises an illegal-state error here rather than returning null; a
        // text type gets null because no content is held.
        ExceptionUtils.illegalStateWhen(configType.isBinary(), "binary");
        return null;
    }

    @Override
    public @Nullable FastBufferedInputStream createInputStream(final ConfigFile configFile) {
        // No bytes are held, so no stream is produced for any descriptor.
        return null;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public String getUrl() {
        // The directory name of the config type serves as both URL and name, because there is no
        // real location to report.
        return configType.getDirName();
    }

    @Override
    public File getDir() {
        // There is no directory on disk, so this is null even though exists reports true.
        return null;
    }

    @Override
    public boolean isDatabase() {
        return false;
    }

    @Override
    public ConfigType getConfigType() {
        return configType;
    }

    @Override
    public String getName() {
        return configType.getDirName();
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    @Override
    public void setPurgeRecordsRunning(final boolean purgeRecordsRunning) {
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object has already been counted, so a storage reached along several
        // paths is counted once; otherwise it adds the class's shallow size and the list's shallow
        // size, not the descriptors the list refers to.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(list);
    }

}
