/*
 * Keeps an in-memory view of the config files of one config type that a ConfigFilesStorage holds.
 * A hashed ConcurrentEntrySet serves lookups by name and version, an array serves indexed list
 * access, and a separate selection holds the default files. refresh pulls the file list and the
 * defaults from the storage and reconciles them with what is already held, so the interned
 * ConfigFile objects stay the same across refreshes. addFile writes to the storage first and only
 * then extends the set and array. NONE is an empty instance without storage that rejects
 * additions.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigFiles<D extends Identifiable> implements UnmodifiableList<ConfigFile> {
    private static final Clasz<ConfigFiles> clasz = Clasz.get(ConfigFiles.class);
    private static final Logger log = LogManager.getLogger();

    @SuppressWarnings("rawtypes")
    public static final ConfigFiles NONE = new ConfigFiles();

    /**
     * Hash-keyed set used for lookups; it is kept in step with array, and refresh asserts that
     * their sizes match.
     */
    private final ConcurrentEntrySet<ConfigFile> set;
    /**
     * Replaced by a new array whenever the file list changes; get(int), size() and the memory and
     * purge loops read it directly.
     */
    private volatile ConfigFile[] array;
    private volatile ConfigFileSelection<D> defaults;
    private final ConfigFilesStorage storage;
    /**
     * False until the first refresh of an existing storage; after that it reflects both the
     * storage's own flag and any error found while loading the defaults.
     */
    private volatile boolean dataValid=false;

    public boolean isDataValid(){
        return dataValid;
    }

    @SuppressWarnings({"unchecked", "StandardVariableNames", "StandardVariableNames"})
    private ConfigFiles() {
        set = new ConcurrentEntrySet<>();
        array = ConfigFile.clasz.emptyArray();
        storage = null;
        defaults = null;
    }

    public ConfigFiles(final ConfigFilesStorage storage) {
        this.set = new ConcurrentEntrySet();
        this.array = ConfigFile.clasz.emptyArray();
        // storage must not be null, since the defaults selection just below and getConfigType both
        // read it.
        Arguments.require.notNull(storage);
        this.storage = storage;
        this.defaults = new ConfigFileSelection<>(this.storage.getConfigType());
    }

    @Override
    public ConfigFile get(final int i) {
        return array[i];
    }

    public ConfigFile get(final D identifiable, final String version) {
        return get(identifiable.getId(), version);
    }

    private ConfigFile get(final FileDescriptor descriptor) {
        return get(descriptor.getName(), descriptor.getVersion());
    }

    public ConfigFile get(final String name, final String version) {
        if (this == NONE) return null;
        final Predicate<ConfigFile, Error> predicate;
        // When the config type requires a fixed extension, the name is matched case-insensitively
        // against the bare name, with no extension check, and a null version matches any version.
        if (getConfigType().getRequiredFileExtension() != null)
            return get(name, false, null, false, version, null);
        // Otherwise the name is split. For "grid.xml" a file matches only if its name includes an
        // extension and that extension is "xml"; for "grid" it matches only files whose name has
        // no extension. In both cases the versions must be equal.
        final String nameWithoutExt = FileUtils.getNameWithoutExt(name);
        final String fileExt = FileUtils.getFileExt(name);

        predicate = file -> {
            if (!TextUtils.equals(file.getBareName(), nameWithoutExt)) return false;
            if (fileExt.isEmpty()) {
                if (file.isNameIncludesExtension()) return false;
            } else {
                if (!file.isNameIncludesExtension()) return false;
                if (!TextUtils.equals(file.getExtension(), fileExt)) return false;
            }
            return (TextUtils.equals(file.getVersion(), version));
        };
        // The lookup narrows by the hash of the bare name, then applies the predicate.
        return set.get(ConfigFile.calculateHashCode(nameWithoutExt), predicate);
    }

    /**
     * Matches all given criteria. A null identities set, extension or version means that criterion
     * is not checked, so a null version returns a matching file of any version.
     */
    public ConfigFile get(final String name, final boolean nameCaseSensitive, final String extension,
                          final boolean extensionCaseSensitive, final String version, final IntSet identities) {
        final Predicate<ConfigFile, Error> predicate = file -> {
            if (identities != null && !identities.contains(file.getIdentity())) return false;
            if (!TextUtils.equals(file.getBareName(), name, nameCaseSensitive)) return false;
            if (extension != null && !TextUtils.equals(file.getExtension(), extension, extensionCaseSensitive))
                return false;
            if (version == null || TextUtils.equals(file.getVersion(), version)) return true;
            return false;
        };
        return set.get(ConfigFile.calculateHashCode(name), predicate);
    }

    public ConfigFile getActive(final D identifiable) {
        return defaults.get(identifiable);
    }

    public ConfigFileSelection<D> getDefaults() {
        return defaults;
    }

    @Override
    public int size() {
        return array.length;
    }

    /**
     * Rejects a file whose name and version already exist. The storage is written first, so a
     * failing write throws before the set and array change; after a successful write the unsaved
     * bytes and text are cleared.
     */
    public void addFile(final ConfigFile file) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        if (get(file.getName(), file.getVersion()) != null)
            throw new DataStoreException("Config file already exists:" + file);
        try {
            storage.addAll(new ConfigFile[]{file}, new HashMap<>());
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        set.add(file);
        // Copies into an array one longer, then puts the new file in the last slot.
        array = ConfigFile.clasz.resizeArray(array, array.length + 1);
        array[array.length - 1] = file;
        file.setUnsavedBytes(null);
        file.setUnsavedText(null);
    }

    @Deprecated
    public void addExternalFileForImportMapLayerFilesCommand(final ConfigFile file) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        set.add(file);
        array = ConfigFile.clasz.resizeArray(array, array.length + 1);
        array[array.length - 1] = file;
    }

    public ConfigFile addFile(final D identifiable, final String name, final String text) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        // Creates an xml file for the identifiable's id, stamped with the current time; its text
        // stays unsaved until addFile writes it to storage.
        final ConfigFile file = new ConfigFile(storage, null, identifiable.getId(), "xml",
                false, name, System.currentTimeMillis(), ' ' + name, null, 0);
        file.setUnsavedText(text);
        addFile(file);
        return file;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        return storage.toString();
    }

    /**
     * Returns true when the files or the defaults changed. A missing storage, as in NONE, returns
     * false and leaves dataValid as it was.
     */
    public boolean refresh(final String dir) throws DataStoreException {
        if (storage == null) return false;
        if (!storage.exists()) return false;
        dataValid = true;
        final boolean changed;
        try {
            // Uses the non-short-circuit | so the defaults are refreshed even when the files
            // already changed.
            changed = refreshFiles() | refreshDefaults(dir);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        assert array.length == set.size();
        // refreshDefaults may have cleared dataValid, and the storage's own flag can clear it too.
        dataValid = (dataValid && storage.isDataValid());
        return changed;
    }

    /**
     * Reconciles the stored list with the held one by identity. Example: with held identities {1,
     * 2} and storage returning files 1 and 3, identity 1 is struck from the set, file 3 is
     * interned as new and sets changed, and file 2, left in the set, is marked deleted and
     * outdated and then removed. Returns false with no change when the arrays are equal.
     */
    private boolean refreshFiles() throws Exception {
        final ConfigFile[] array = this.array;
        final ConfigFile[] all = storage.getAll(array, this);
        if (Arrays.equals(array, all)) return false;

        // This local set shadows the field; it holds the identities of held files not yet seen in
        // the new list.
        final IntSet set = new IntSet();
        for (ConfigFile file : array) {
            set.add(file.getIdentity());
        }

        boolean changed = false;
        for (ConfigFile file : all) {
            if (!set.remove(file.getIdentity())) {
                final ConfigFile interned = this.set.intern(file);
                // interned differs from file when the set already held an equal file; that file's
                // identity then counts as still present.
                if (interned != file) {
                    set.remove(interned.getIdentity());
                } else {
                    changed = true;
                }
            }
        }

        // The new array is taken as returned, so its order and contents come from the storage.
        this.array = all;
        for (ConfigFile file : array) {
            if (set.contains(file.getIdentity())) {
                file.markDeleted();
                file.markOutdated();
                final boolean b = this.set.remove(file);
                assert b;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Rebuilds the defaults unless the storage returns the same ones. Each file is keyed by name,
     * and a second file with the same name is logged and dropped. A default that is new since the
     * last load, in a storage with a directory and a required xml extension, is validated; if it
     * is invalid, the previous default of that name is kept and carries the error. Kept files are
     * compacted to the front of db, with i counting them.
     */
    private boolean refreshDefaults(final String dir) throws Exception {
        ConfigFile[] db = storage.getDefaults(dir, this);
        if (defaults != null && (defaults.equals(db))) return false;

        int i = 0;
        // Sized for the default load factor of 0.75 so the map does not rehash; for example, 6
        // defaults give a capacity of 8.
        final HashMap<String, ConfigFile> defaults = new HashMap<>(MathUtils.ceil(db.length / 0.75));
        boolean foundError = false;
        for (int j = 0; j < db.length; j++) {
            ConfigFile file = db[j];
            // Skipped on the first load, when there are no previous defaults to compare with.
            if (this.defaults != null && !this.defaults.isEmpty() && !this.defaults.contains(file)){
                if (log.isInfoEnabled()) log.info("Config.Info: New default file found: " + file);
                if (storage.getDir() != null && TextUtils.equals(getConfigType().getRequiredFileExtension(), "xml")) {
                    final String error = file.getValidationError();
                    if (error != null) {
                        log.error("DataStore.Error: " + error);
                        final ConfigFile replacement = this.defaults.get(file.getName());
                        if (replacement != null) {
                            // keep the previous default and mark it with the validation error
                            file = replacement;
                            file.setError(error);
                        }
                        foundError = true;
                    }
                }
            }
            try {
                CollectionUtils.extend(defaults, file.getName(), file);

            } catch (DuplicateException e) {
                final ConfigFile previous = (ConfigFile) e.getExistingValue();
                log.error("DataStore.Error: Two default config files found with the same name\n" + file.getUrl() + '\n' + previous.getUrl());
                foundError = true;
                continue;
            }
            db[i] = file;
            ++i;
        }

        // Every dropped duplicate sets foundError, so truncating to i here removes exactly the
        // unused tail; for example, 5 files with one duplicate leave i = 4.
        if (foundError) {
            this.dataValid = false;
            db = ConfigFile.clasz.resizeArray(db, i);
        }

        this.defaults = new ConfigFileSelection<>(db, this);
        return true;
    }

    /**
     * Starts from the defaults by name and replaces each one named by a descriptor with the
     * located version. A descriptor whose file is not held throws, and names absent from the
     * defaults are added.
     */
    public ConfigFileSelection<D> getActives(final FileDescriptor[] files) throws DataStoreException {
        final Map<String, ConfigFile> active = new HashMap<>(MathUtils.ceil(defaults.size() / 0.75));
        defaults.forEach(file -> CollectionUtils.extend(active, file.getName(), file));
        for (final FileDescriptor file : files) {
            final ConfigFile e = get(file);
            if (e == null) throw new DataStoreException("Could not locate the file version " + file);
            active.put(e.getName(), e);
        }
        final ConfigFile[] arrayTmp = ConfigFile.clasz.newArrayFrom(active.values());
        return new ConfigFileSelection<>(arrayTmp, this);
    }

    public void setPurgeRecordsRunning(boolean purging) {
        // Blob handles of the held files are reset only when purging starts, before the storage is
        // told.
        if (purging) {
            for (final ConfigFile file : this.array) {
                file.resetBlobHandle();
            }
        }
        storage.setPurgeRecordsRunning(purging);
    }

    @SuppressWarnings("unchecked")
    public void importDefaults(final ConfigFiles files, final Map<CompoundKey<String, String>, List<String>> versionDuplicates) throws DataStoreException {
        Arguments.require.
                same(getConfigType(), files.getConfigType()).
                same(ConfigFilesTable.class, storage.getClass()).
                notSame(this, files);
        try {
            storage.addAll(ConfigFile.clasz.newArrayFrom(files.defaults), versionDuplicates);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public ConfigFilesStorage getStorage() {
        return storage;
    }

    /**
     * Sums this object's shallow size, the set's, each held file and the defaults; errorsCollector
     * is passed on to each file.
     */
    public long getMemorySize(final Predicate<String, Error> errorsCollector) {
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (final ConfigFile file : array) {
            size += file.getMemorySize(errorsCollector);
        }
        size  += defaults.getMemorySize();
        return size;
    }

    public ConfigType getConfigType() {
        return storage.getConfigType();
    }

    /**
     * True only for this very instance, not for an equal file with the same name and version.
     */
    @Override
    public boolean contains(ConfigFile o) {
        return set.get(o.hashCode(), e -> e == o) != null;
    }
}
