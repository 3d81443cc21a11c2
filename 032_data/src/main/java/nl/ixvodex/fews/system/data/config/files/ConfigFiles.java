/*
 * Keeps the config files of one storage source in memory, with an array for index access and a
 * hash set for lookups by bare name, plus a selection of default (active) files. refresh asks the
 * storage for the current files and defaults. It reuses instances already held in the set, marks
 * removed files outdated, and rebuilds the default selection. addFile writes to the storage first
 * and only then updates the set and the array. The shared NONE instance has no storage: its
 * refresh returns false, and the add methods throw IllegalStateException.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Config files collection.
 */
public final class ConfigFiles<D extends Type> implements UnmodifiableList<ConfigFile>, MemorySizeProvider, None {
    /**
     * Used only for the shallow memory size in getMemorySize.
     */
    private static final Clasz<ConfigFiles<?>> clasz = Clasz.get(ConfigFiles.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Has no storage, so getConfigType reports MAP_LAYER and get(String, String) returns null.
     */
    public static final ConfigFiles<?> NONE = new ConfigFiles<>();

    /**
     * Meant to hold the same files as set; refresh asserts that both have the same size.
     */
    private volatile ConfigFile[] array = ConfigFile.clasz.emptyArray();
    private final ConcurrentEntrySet<ConfigFile> set = new ConcurrentEntrySet<>(ConfigFile.clasz);
    /**
     * Replaced as a whole by refreshDefaults rather than modified in place.
     */
    private volatile ConfigFileSelection<D> defaults;
    @Nullable
    private final ConfigFilesStorage<D> storage;
    /**
     * Set to true at the start of each refresh, then cleared if refreshDefaults finds invalid or
     * duplicate defaults or the storage reports invalid data.
     */
    private volatile boolean dataValid = false;

    public boolean isDataValid() {
        return dataValid;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private ConfigFiles() {
        this.array = Clasz.get(ConfigFile.class).emptyArray();
        this.storage = null;
        this.defaults = new ConfigFileSelection<>(ConfigType.REGION);
    }

    public ConfigFiles(ConfigFilesStorage<D> storage) {
        Arguments.require.notNull(storage);

        this.storage = storage;
        this.defaults = new ConfigFileSelection<>(this.storage.getConfigType());
    }

    @Override
    public ConfigFile get(int i) {
        return array[i];
    }

    @Nullable
    public ConfigFile get(Identifiable configFileId, String version) {
        return get(configFileId.getId(), version);
    }

    @Nullable
    public ConfigFile get(String key, String version) {
        if (this == NONE) return null;
        // A required extension means the key is treated as a bare name: it is matched
        // case-insensitively, with any extension and no subdirectory.
        if (getConfigType().getRequiredFileExtension() != null) {
            return get(null, key, false, null, false, version, null);
        } else {
            // For the key "Locations.xml" this yields bareName "Locations" and extension "xml"; a
            // key without a dot yields an empty extension, which applies handles separately.
            String subDirectory = storage != null && storage.getConfigType().isAllowDuplicateNames() ? TextUtils.leftFromLast(key, '/') : null;
            String bareName = FileUtils.getNameWithoutExt(key);
            String providedExtension = FileUtils.getFileExt(key);
            return set.get(ConfigFile.calculateHashCode(bareName), (ConfigFile f) -> applies(f, version, subDirectory, bareName, providedExtension));
        }
    }

    /**
     * Exact-match filter for get(String, String): unlike the overload below, the version is always
     * compared rather than skipped when null.
     */
    private static boolean applies(ConfigFile f, String version, @Nullable String subDirectory, String bareName, String providedExtension) {
        if (!TextUtils.equals(f.getBareName(), bareName)) return false;
        // The subdirectory is compared only for types that allow duplicate names, because only
        // those can hold two files with the same bare name.
        if (f.getType().isAllowDuplicateNames() && !TextUtils.equals(f.getSubDirectory(), subDirectory)) return false;
        if (providedExtension.isEmpty()) {
            // a key without extension only matches files whose name excludes the extension
            if (f.isNameIncludesExtension()) return false;
        } else {
            // a key with extension only matches files whose name includes that extension
            if (!f.isNameIncludesExtension()) return false;
            if (!TextUtils.equals(f.getExtension(), providedExtension)) return false;
        }
        return TextUtils.equals(f.getVersion(), version);
    }

    /**
     * Candidates come from the hash bucket of the bare name. A null extension, version or
     * requiredIdentities matches any value, while subDirectory is compared only for types allowing
     * duplicate names.
     */
    @Nullable
    public ConfigFile get(
            @Nullable String subDirectory,
            String bareName, boolean bareNameIsCaseSensitive,
            @Nullable String extension, boolean extensionIsCaseSensitive,
            @Nullable String version,
            @Nullable IntSet requiredIdentities) {
        return set.get(ConfigFile.calculateHashCode(bareName), (ConfigFile f) -> applies(
                f,
                subDirectory,
                bareName, bareNameIsCaseSensitive,
                extension, extensionIsCaseSensitive,
                version,
                requiredIdentities));
    }

    private static boolean applies(
            ConfigFile f,
            @Nullable String subDirectory,
            String bareName, boolean bareNameIsCaseSensitive,
            @Nullable String extension, boolean extensionIsCaseSensitive,
            @Nullable String version,
            @Nullable IntSet requiredIdentities) {
        if (requiredIdentities != null && !requiredIdentities.contains(f.getIdentity())) return false;
        if (f.getType().isAllowDuplicateNames() && !TextUtils.equals(f.getSubDirectory(), subDirectory)) return false;
        if (!TextUtils.equals(f.getBareName(), bareName, bareNameIsCaseSensitive)) return false;
        if (extension != null && !TextUtils.equals(f.getExtension(), extension, extensionIsCaseSensitive)) return false;
        return version == null || TextUtils.equals(f.getVersion(), version);
    }

    /**
     * Resolved through the default selection, so it returns the active file rather than any stored
     * version.
     */
    @Nullable
    public ConfigFile getActive(Identifiable configFileId) {
        return defaults.get(configFileId);
    }

    @Nullable
    public ConfigFile getActive(String key) {
        return defaults.get(key);
    }

    public ConfigFileSelection<D> getDefaults() {
        return defaults;
    }

    @Override
    public int size() {
        return array.length;
    }

    /**
     * A file with the same name and version makes this throw. If the storage write fails, the
     * exception is wrapped and the set and array stay unchanged. Unsaved content is cleared only
     * after a successful write.
     */
    public void addFile(ConfigFile configFile) throws DataStoreException {
        ExceptionUtils.illegalStateWhen(isNone(), "none");

        if (get(configFile.getName(), configFile.getVersion()) != null)
            throw new DataStoreException(String.format("Config file already exists:%s", configFile));
        try {
            assert storage != null;
            storage.addAll(new ConfigFile[]{configFile}, new HashMap<CompoundKey<String, String>, List<String>>());
        } catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
        set.add(configFile);

        // The grown copy is filled before it is assigned to the volatile field, so readers never
        // see an empty last slot.
        ConfigFile[] grownArray = ConfigFile.clasz.resizeArray(array, array.length + 1);
        grownArray[grownArray.length - 1] = configFile;
        array = grownArray;

        configFile.setUnsavedBytes(null);
        configFile.setUnsavedText(null);
    }

    @Deprecated
    public void addExternalFileForImportMapLayerFilesCommand(ConfigFile configFile) {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");

        set.add(configFile);
        array = ConfigFile.clasz.resizeArray(array, array.length + 1);
        array[array.length - 1] = configFile;
    }

    /**
     * Creates an "xml" file stamped with the current time and holding configString as unsaved
     * text. addFile stores it and clears that text.
     */
    public ConfigFile addFile(Identifiable configFileId, String version, String configString) throws DataStoreException {
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");

        assert storage != null;
        ConfigFile file = new ConfigFile(storage, null, configFileId.getId(), "xml", false, version,
                System.currentTimeMillis(), " " + version, null, 0);
        file.setUnsavedText(configString);
        addFile(file);
        return file;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        assert storage != null;
        return storage.toString();
    }

    /**
     * Returns false without touching any state when there is no storage or the storage does not
     * exist. Otherwise it returns true if the files or the defaults changed.
     */
    public boolean refresh(@Nullable String defaultVersion) throws DataStoreException {
        if (storage == null) return false;
        if (!storage.exists()) return false;
        dataValid = true;
        boolean result;
        try {
            // The non-short-circuit | makes sure the defaults are refreshed even when refreshFiles
            // already reported a change.
            result = refreshFiles() | refreshDefaults(defaultVersion);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        assert array.length == set.size();
        dataValid = dataValid && storage.isDataValid();
        return result;
    }

    /**
     * Example: old [A(1), B(2)] and new [A(1), C(3)] start with toBeDeleted {1, 2}. A removes 1,
     * and C is interned as a new file, setting result. B stays in toBeDeleted, so it is removed
     * from the set and marked outdated.
     */
    private boolean refreshFiles() throws Exception {
        ConfigFile[] oldArray = array;
        assert storage != null;
        ConfigFile[] newArray = storage.getAll(oldArray, this);
        // The storage receives the old array, so an unchanged source can return the same
        // instances, and that counts as no change.
        if (ObjectArrayUtils.referencesEquals(oldArray, newArray)) return false;

        IntSet toBeDeleted = new IntSet();
        for (ConfigFile f : oldArray) toBeDeleted.add(f.getIdentity());

        boolean result = false;

        for (ConfigFile file : newArray) {
            if (!toBeDeleted.remove(file.getIdentity())) {
                // intern returns an equal file already in the set, if there is one. Its identity
                // is then kept out of deletion, and it does not count as a change.
                ConfigFile internedFile = set.intern(file);
                if (internedFile != file) {
                    toBeDeleted.remove(internedFile.getIdentity());
                } else {
                    result = true;
                }
            }
        }

        array = newArray;

        for (ConfigFile file : oldArray) {
            if (toBeDeleted.contains(file.getIdentity())) {
                File file1 = file.getFile();
                // A file counts as deleted only when nothing backs it on disk; every removed file
                // is marked outdated.
                if (file1 == null || !file1.exists()) file.markDeleted();
                file.markOutdated();
                boolean removed = set.remove(file);
                assert removed;
                result = true;
            }
        }
        return result;
    }

    /**
     * Keys each default by name, or by subdirectory plus name for types allowing duplicate names,
     * and compacts the unique files to the front of newArray. The flag valid is set when an
     * invalid new default or a duplicate is found; the array is then truncated and dataValid
     * cleared.
     */
    private boolean refreshDefaults(@Nullable String defaultVersion) throws Exception {
        assert storage != null;
        ConfigFile[] newArray = storage.getDefaults(defaultVersion, this);
        if (defaults.arrayEquals(newArray)) return false;

        int uniqueCount = 0;
        // Sized for the default 0.75 load factor so the map does not rehash: 10 files give
        // capacity 14.
        HashMap<Object, ConfigFile> mergeMap = new HashMap<>(MathUtils.ceil(newArray.length / 0.75));
        boolean valid = false;

        for (int iAll = 0; iAll < newArray.length; iAll++) {
            ConfigFile file = newArray[iAll];
            // Skipped on the first load, because the current selection is still empty; only newly
            // appearing files are logged and validated.
            if (!defaults.isEmpty() && !defaults.contains(file)) {
                log.info("Config.Info: New default file found: %s", file);
                File dir = storage.getDir();
                if (dir != null && TextUtils.equals(getConfigType().getRequiredFileExtension(), "xml")) {
                    String error = file.getValidationError();
                    if (error != null) {
                        log.error("DataStore.Error: %s", error);
                        // An invalid new file is replaced by the previous default of the same
                        // name, if any, which then carries the error.
                        ConfigFile oldDefault = defaults.get(file.getName());
                        if (oldDefault != null) {
                            file = oldDefault;
                            file.setError(error);
                        }
                        valid = true;
                    }
                }
            }
            try {
                // CollectionUtils.extend throws DuplicateException when the key is already
                // present, so the first file with a given key wins.
                CollectionUtils.extend(mergeMap, file.getType().isAllowDuplicateNames() ?
                        new IdSequence(file.getSubDirectory(), file.getName()) :
                        file.getName(), file);
            } catch (DuplicateException e) {
                ConfigFile dupFile = (ConfigFile) e.getExistingValue();
                log.error("DataStore.Error: Two default config files found with the same name%n%s%n%s",
                        file.getUrl(), dupFile.getUrl());
                valid = true;
                continue;
            }

            // uniqueCount never exceeds iAll, so this write never overwrites an entry not yet
            // read: [A, A', B] with A' a duplicate moves B to index 1.
            newArray[uniqueCount] = file;
            uniqueCount++;
        }

        // The only path that skips a file also sets the flag, so without it uniqueCount already
        // equals the array length.
        if (valid) {
            newArray = ConfigFile.clasz.resizeArray(newArray, uniqueCount);
            dataValid = false;
        }

        defaults = new ConfigFileSelection<>(newArray, this);
        return true;
    }

    /**
     * Builds a separate selection and leaves defaults unchanged. The defaults are keyed by name
     * only, and each import file is put under its name, so it takes precedence over a default with
     * the same name.
     */
    public ConfigFileSelection<D> getActives(ConfigFile[] filesForImport) {
        HashMap<Object, ConfigFile> mergeMap = new HashMap<>(MathUtils.ceil(defaults.size() / 0.75));
        defaults.forEach(f -> CollectionUtils.extend(mergeMap, f.getName(), f));
        for (ConfigFile file : filesForImport) CollectionUtils.replace(mergeMap, file.getName(), file);
        ConfigFile[] mergedFiles = ConfigFile.clasz.newArrayFrom(mergeMap.values());
        return new ConfigFileSelection<>(mergedFiles, this);
    }

    public void setPurgeRecordsRunning(boolean purgeRecordsRunning) {
        // Blob handles are reset before the storage is told that the purge starts.
        if (purgeRecordsRunning) for (ConfigFile file : array) file.resetBlobHandle();
        assert storage != null;
        storage.setPurgeRecordsRunning(purgeRecordsRunning);
    }

    /**
     * Writes the defaults of target into this storage, which must be exactly a ConfigFilesTable of
     * the same config type and a different instance. The in-memory state is not refreshed here.
     */
    public void importDefaults(ConfigFiles<?> target, Map<CompoundKey<String, String>, List<String>> forcedArchiveFilters) throws DataStoreException {
        assert storage != null;
        Arguments.require
                .same(getConfigType(), target.getConfigType())
                .same(ConfigFilesTable.class, storage.getClass())
                .notSame(this, target);
        try {
            storage.addAll((ConfigFile[]) ConfigFile.clasz.newArrayFrom(target.defaults), forcedArchiveFilters);
        } catch (Exception ex) {
            throw DataStoreException.convert(ex);
        }
    }

    @Nullable
    public ConfigFilesStorage<?> getStorage() {
        return storage;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object was already counted, so shared graphs are not counted twice;
        // the files are summed inside a deduplicating block.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long result = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        try (UncheckedAutoCloseable ignored = MemorySizeUtils.deduplicateBlock()) {
            for (ConfigFile file : array) result += file.getMemorySize();
        }
        return result +
                defaults.getMemorySize();
    }

    public ConfigType getConfigType() {
        return storage == null ? ConfigType.MAP_LAYER : storage.getConfigType();
    }

    @Override
    public boolean contains(ConfigFile configFile) {
        // Compares by reference, so an equal but different instance is not reported as contained.
        return set.get(configFile.hashCode(), x -> x == configFile) != null;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
