/*
 * Keeps every known version of the config files of one ConfigFilesStorage, plus the selection of
 * default (active) files for a revision. Files are held twice: a volatile array in storage order
 * for indexed access, and a concurrent entry set searched by the hash of a bare name plus a
 * predicate. refresh pulls the file list and the defaults from storage, marks vanished files
 * deleted, validates new XML defaults and drops duplicate default names. addFile writes to storage
 * before updating the in-memory views. NONE is an empty instance with no storage, on which the add
 * methods throw.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Predicate;

import org.apache.log4j.Logger;

/**
 * A list of possible version of a config files data. Each version can have second level selection of its members.
 */
public final class ConfigFiles<D extends Identifiable> implements UnmodifiableList<ConfigFile> {
    private static final Clasz<ConfigFiles> clasz = Clasz.get(ConfigFiles[]::new);
    private static final Logger log = Logger.getLogger(ConfigFiles.class);
    /**
     * Sentinel with null storage and defaults: get returns null, toString gives "none", refresh
     * returns false and the add methods throw IllegalStateException.
     */
    public static final ConfigFiles NONE = new ConfigFiles();

    /**
     * addFile and refreshFiles publish a new array instead of writing into the one readers may be
     * iterating.
     */
    private volatile ConfigFile[] array = ConfigFile.clasz.emptyArray();
    private final ConcurrentEntrySet<ConfigFile> set = new ConcurrentEntrySet<>();
    /**
     * Starts as an empty selection from the constructor and is replaced as a whole by
     * refreshDefaults.
     */
    private volatile ConfigFileSelection<D> defaults;

    private final ConfigFilesStorage storage;
    /**
     * Set true at the start of each refresh, then cleared if the storage reports invalid data or
     * the defaults contain duplicates or invalid XML.
     */
    private volatile boolean dataValid = false;

    public boolean isDataValid(){
        return dataValid;
    }

    private ConfigFiles() {
        array = ConfigFile.clasz.emptyArray();
        storage = null;
        defaults = null;
    }

    public ConfigFiles(final ConfigFilesStorage storage) {
        Arguments.require.notNull(storage);
        this.storage = storage;
        defaults = new ConfigFileSelection<>(this.storage.getConfigType());
    }

    @Override
    public ConfigFile get(final int index) {
        return array[index];
    }

    public ConfigFile get(final D identifiable, final String version) {
        return get(identifiable.getId(), version);
    }

    @SuppressWarnings("WeakerAccess")
    private ConfigFile get(final FileDescriptor descriptor) {
        return get(descriptor.getName(), descriptor.getVersion());
    }

    /**
     * When the config type demands an extension, the name is passed unchanged as the bare name
     * with no extension filter; otherwise the name is split so that "a.xml" only matches a file
     * whose name carries extension "xml" and "a" only matches a file whose name carries none.
     */
    public ConfigFile get(final String name, final String version) {
        if (this == NONE) return null;

        if (getConfigType().getRequiredFileExtension() != null)
            return get(name, false, null, false, version, null);

        // match bare name, presence and value of the extension, and version
        final String nameWithoutExt = FileUtils.getNameWithoutExt(name);
        final String fileExt = FileUtils.getFileExt(name);
        final Predicate predicate = candidate -> {
            final ConfigFile file = (ConfigFile) candidate;
            if (!TextUtils.equals(file.getBareName(), nameWithoutExt))
                return false;
            if (fileExt.isEmpty()) {
                if (file.isNameIncludesExtension()) return false;
            } else {
                if (!file.isNameIncludesExtension()) return false;
                if (!TextUtils.equals(file.getExtension(), fileExt)) return false;
            }
            return TextUtils.equals(file.getVersion(), version);
        };
        // The set is searched in the bucket of the bare name's hash, and the predicate picks the
        // entry within it.
        return set.get(ConfigFile.calculateHashCode(nameWithoutExt), predicate);
    }

    /**
     * A null identities, extension or version means no filter on that property, so a null version
     * returns the first matching file of any version.
     */
    public ConfigFile get(final String name, final boolean caseSensitive, final String extension, final boolean extensionCaseSensitive, final String version, final IntSet identities) {

        final Predicate predicate = candidate -> {
            final ConfigFile file = (ConfigFile) candidate;
            if (identities != null && !identities.contains(file.getIdentity())) return false;
            if (!TextUtils.equals(file.getBareName(), name, caseSensitive)) return false;
            if (extension != null && !TextUtils.equals(file.getExtension(), extension, extensionCaseSensitive)) return false;
            return version == null || TextUtils.equals(file.getVersion(), version);
        };
        return set.get(ConfigFile.calculateHashCode(name), predicate);
    }

    /**
     * Returns the default file for the identifiable from the current selection, so it reflects the
     * last refresh or the constructor's empty selection.
     */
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

    public void addFile(final ConfigFile file) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        // Duplicates are judged by name and version through the lookup above, before anything is
        // written.
        if (get(file.getName(), file.getVersion()) != null) throw new DataStoreException("Config file already exists:" + file);
        // Storage is written first, so a failing store leaves the set and the array unchanged.
        try {
            storage.addAll(new ConfigFile[] {file});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        set.add(file);
        // Synchronizing the copy-and-append keeps two concurrent adds from each copying the same
        // old array and losing one file.
        synchronized (this) {
            final ConfigFile[] newArray = ConfigFile.clasz.resizeArray(array, array.length + 1);
            newArray[newArray.length - 1] = file;
            array = newArray;
        }

        //content is stored, clear the unsaved content
        file.setUnsavedBytes(null);
        file.setUnsavedText(null);
    }

    /**
     * Adds to the set and array only: nothing is written to storage and no duplicate check is
     * made.
     */
    @Deprecated
    public void addExternalFileForImportMapLayerFilesCommand(final ConfigFile file) {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        set.add(file);
        array = ConfigFile.clasz.resizeArray(array, array.length + 1);
        array[array.length - 1] = file;
    }

    public ConfigFile addFile(final D identifiable, final String name, final String text) throws DataStoreException {
        if (this == NONE) throw new IllegalStateException("this == NONE");
        // Builds a new file with the "xml" extension and the current time; its text is held as
        // unsaved content until addFile stores it and clears it.
        final ConfigFile file = new ConfigFile(storage, null, identifiable.getId(), "xml", false, name, System.currentTimeMillis(), ' ' + name, null, 0);
        file.setUnsavedText(text);
        addFile(file);
        return file;
    }

    @Override
    public String toString() {
        if (this == NONE) return "none";
        return storage.toString();
    }

    public boolean refresh(final String revisionId) throws DataStoreException {
        // Without storage, or when the storage does not exist, returns false and leaves every
        // field untouched.
        if (storage == null) return false;
        if (!storage.exists()) return false;
        dataValid = true;
        final boolean changed;
        try {
            // The non-short-circuit | makes sure the defaults are refreshed even when the file
            // list already changed.
            changed = refreshFiles() | refreshDefaults(revisionId);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        assert array.length == set.size();
        // A data error found in refreshDefaults has already cleared the flag, so the AND keeps it
        // cleared.
        dataValid = dataValid && storage.isDataValid();
        return changed;
    }

    /**
     * Lists the default files that differ between two revisions by merging the two sorted default
     * lists. The same instance in both is skipped; a pair with equal name and extension but
     * different instances reports the other revision's file; an unmatched file from either side is
     * reported. Example: [a1, b1] against [a1, b2] gives [b2], and [a1] against [c1] gives [a1,
     * c1] when a1 sorts before c1.
     */
    public ConfigFile[] getChangedConfigFiles(final String revisionId, final String otherRevisionId) throws DataStoreException {
        final ConfigFile[] defaultFiles;
        final ConfigFile[] otherDefaultFiles;
        try {
            refreshFiles();
            defaultFiles = storage.getDefaults(revisionId, this);
            otherDefaultFiles = storage.getDefaults(otherRevisionId, this);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        Arrays.sort(defaultFiles);
        Arrays.sort(otherDefaultFiles);

        final List<ConfigFile> changed = new ArrayList<>();
        ConfigFile previous = null;
        int i = 0;
        int j = 0;
        while (true) {
            final ConfigFile first = i < defaultFiles.length ? defaultFiles[i] : null;
            final ConfigFile second = j < otherDefaultFiles.length ? otherDefaultFiles[j] : null;
            if (first == null && second == null) break;
            else if (first == second) {
                i++;
                j++;
            } else if (first == null) {
                j++;
                changed.add(second);
            } else if (second == null) {
                i++;
                changed.add(first);
            } else if (first.nameAndExtensionEquals(second)) {
                changed.add(second);
                i += 1;
                j += 1;
                previous = second;
            } else if (first.compareTo(second) < 0) {
                // previous keeps a file that was just reported from being added a second time.
                if (previous != first)
                    changed.add(first);
                previous = first;
                i++;
            } else {
                if (previous != second)
                    changed.add(second);
                previous = second;
                j++;
            }
        }
        return ConfigFile.clasz.newArrayFrom(changed);
    }

    /**
     * Merges the storage's current list into the set and reports whether anything was added or
     * removed. ids starts as the identities already held; each listed file either removes its
     * identity (already known) or is interned. If intern yields another instance already in the
     * set, that instance's identity is removed too, so it is not taken as deleted. Identities left
     * in ids belong to files no longer in storage.
     */
    private boolean refreshFiles() throws Exception {
        final ConfigFile[] files = array;
        final ConfigFile[] all = storage.getAll(files, this);
        // An unchanged list returns early without rebuilding the set.
        if (Arrays.equals(files, all)) return false;

        final IntSet ids = new IntSet();
        for (final ConfigFile f : files)
            ids.add(f.getIdentity());

        boolean changed = false;

        for (final ConfigFile file : all) {
            if (!ids.remove(file.getIdentity())) {
                final ConfigFile concurrentFile = set.intern(file);
                if (concurrentFile != file)
                    ids.remove(concurrentFile.getIdentity());
                else
                    changed = true;
            }
        }
        // The new array is published before the vanished files are removed from the set.
        array = all;
        for (final ConfigFile file : files) {
            if (ids.contains(file.getIdentity())) { //refers to file that is no longer part of config storage
                file.markDeleted();
                file.markOutdated();
                final boolean removed = set.remove(file);
                assert removed;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Rebuilds the default selection for a revision, returning false when it equals the current
     * one. The selection is compacted in place: a file whose name is already in the map is logged
     * and skipped without advancing i, so later files shift left. Example: names [a, b, a, c] keep
     * a and b, write c to index 2, and the array is cut to length 3. Any data error clears
     * dataValid.
     */
    private boolean refreshDefaults(final String revisionId) throws Exception {
        ConfigFile[] selection = storage.getDefaults(revisionId, this);
        if(log.isDebugEnabled())
            log.debug("Checking defaults config files for revision "+revisionId);
        if (defaults !=null && defaults.equals(selection)) {
            if(log.isDebugEnabled())
                log.debug("Current defaults config files already equal for revision "+revisionId);
            return false;
        }
        int i = 0;
        // Sizes the map for a 0.75 load factor, so 6 defaults give a capacity of 8.
        final Map<String, ConfigFile> map = new HashMap<>(MathUtils.ceil(selection.length / 0.75));
        boolean dataError = false;
        for (int j = 0; j < selection.length; j++) {
            ConfigFile file = selection[j];

            //validate xml of default files that are new
            if(defaults != null && !defaults.isEmpty() && !defaults.contains(file)) {
                if (log.isInfoEnabled())
                    log.info("Config.Info: New default file found: " + file);
                if (storage.getDir() != null && TextUtils.equals(getConfigType().getRequiredFileExtension(), "xml")) {
                    final String valErr = file.getValidationError();
                    if (valErr != null) {
                        log.error("DataStore.Error: " + valErr);
                        ConfigFile defFile = defaults.get(file.getName());
                        // An invalid new file is replaced by the current default of the same name,
                        // which carries the error; with no such default the invalid file stays in
                        // the selection.
                        if(defFile != null) { //keep the current default and mark it with the error
                            file = defFile;
                            file.setError(valErr);
                        }
                        dataError = true;
                    }
                }
            }
            try {
                CollectionUtils.extend(map, file.getName(), file);
            } catch (final DuplicateException e) {
                final ConfigFile existing = (ConfigFile) e.getExistingValue();
                log.error("DataStore.Error: Two default config files found with the same name\n" + file.getUrl() + '\n' + existing.getUrl());
                dataError = true;
                continue;
            }

            if (i != j) selection[i] = file;
            i++;
        }
        if (dataError) {//drop the skipped duplicate names from the end
            // Dropping the tail only matters after duplicates were skipped; after a validation
            // error alone i equals the length.
            selection = ConfigFile.clasz.resizeArray(selection, i);
            dataValid = false;
        }
        defaults = new ConfigFileSelection<>(selection, this);
        if(log.isDebugEnabled())
            log.debug("Refreshed default config files for revision "+revisionId);
        return true;
    }

    /**
     * Starts from the current defaults keyed by name and lets each descriptor's exact name and
     * version replace the entry of the same name. A descriptor that matches no known file makes
     * the whole call fail.
     */
    public ConfigFileSelection<D> getActives(final FileDescriptor[] descriptors) throws DataStoreException {
        final Map map = new HashMap<>(MathUtils.ceil(defaults.size() / 0.75));
        defaults.forEach(candidate -> {
            final ConfigFile file = (ConfigFile) candidate;
            CollectionUtils.extend(map, file.getName(), file);
        });
        for (final FileDescriptor descriptor : descriptors) {
            final ConfigFile file = get(descriptor);
            if (file == null) throw new DataStoreException("Could not locate the file version " + descriptor);
            map.put(file.getName(), file);
        }
        final ConfigFile[] files = ConfigFile.clasz.newArrayFrom(map.values());
        return new ConfigFileSelection<>(files, this);
    }

    /**
     * On start, the blob handle of every known file is reset before the flag is passed on to the
     * storage.
     */
    public void setPurgeRecordsRunning(final boolean running) {
        if (running) {
            for (final ConfigFile file : array)
                file.resetBlobHandle();
        }
        storage.setPurgeRecordsRunning(running);
    }

    public ConfigFilesStorage getStorage() {
        return storage;
    }

    /**
     * Adds the shallow size of this object and of the set, each file's size as given by the
     * predicate, and the size of the default selection.
     */
    public long getMemorySize(final Predicate<String, Error> predicate) {
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (final ConfigFile file : array)
            size += file.getMemorySize(predicate);
        return size + defaults.getMemorySize();
    }

    @SuppressWarnings("WeakerAccess")
    public ConfigType getConfigType() {
        return storage.getConfigType();
    }

    /**
     * Membership is by identity: the file's own hash picks the bucket and only the same instance
     * matches.
     */
    @Override
    public boolean contains(final ConfigFile file) {
        return set.get(file.hashCode(), candidate -> (ConfigFile) candidate == file) != null;
    }
}
