/*
 * Holds a fixed, duplicate-free selection of config files that can be looked up by index, name,
 * descriptor id or name prefix. The array keeps the given order for index access, export, hashing
 * and equality. A hash-searchable map rejects duplicates and serves exact name lookups. An
 * upper-case map is built lazily on the first miss to serve case-insensitive lookups. Each lookup
 * that finds a file marks it used, so resetUsed and getUsed can report which files were requested.
 * Export writes every file under its original file name into a directory or a zip stream.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.HashCodeSearchableMap;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;

public final class ConfigFileSelection<D extends Identifiable> {

    /**
     * Shared empty selection.
     */
    public static ConfigFileSelection NONE = new ConfigFileSelection();

    /**
     * Only the keys matter; every value is null.
     */
    private HashCodeSearchableMap<ConfigFile, Object> map = null;
    private Map<String, ConfigFile> upperCaseMap = null;
    private final ConfigFile[] array;
    /**
     * 0 means not computed yet.
     */
    private int cachedHashCode = 0;

    private ConfigFileSelection() {
        array = ConfigFile.EMPTY_ARRAY;
        map = new HashCodeSearchableMap<ConfigFile, Object>(0);
    }

    public ConfigFileSelection(final ConfigFile[] files) {
        // Cloned so that later changes to the caller's array cannot change this selection or its
        // cached hash.
        array = files.clone();

        // Sized for a 0.75 load factor, for example 6 files give capacity 8.
        map = new HashCodeSearchableMap<ConfigFile, Object>(MathUtils.ceil(files.length / 0.75));
        for (int i = 0; i < files.length; i++) {
            final ConfigFile file = files[i];
            map.put(file, null);
            // If put did not grow the map, an equal ConfigFile was already present, so the
            // selection is rejected.
            if (map.size() != i + 1) throw new IllegalArgumentException("Duplicate file" + file);
        }
    }

    public ConfigFile get(final int index) {
        return array[index];
    }

    public ConfigFile get(final D descriptor) {
        if (descriptor == null) throw new IllegalArgumentException("descriptor == null");
        return get(descriptor.getId());
    }

    public ConfigFile get(final String name) {
        if (name == null) throw new IllegalArgumentException("name == null");

        final Filter<ConfigFile> filter = new Filter<ConfigFile>() {
            public boolean accept(final ConfigFile value) {
                return TextUtils.equals(value.getName(), name);
            }

            // Matches ConfigFile.hashCode, which is the name hash, so the filter carries the same
            // hash as any file with this name.
            public int hashCode() {
                return name.hashCode();
            }
        };
        ConfigFile res = map.getKeyFromFilter(filter);
        if (res != null) {
            res.setUsed(true);
            return res;
        }


        // Built once on the first exact miss and reused by later lookups.
        Map<String,ConfigFile> upperCaseMap = this.upperCaseMap;
        if (upperCaseMap == null) {
            upperCaseMap = new HashMap<String, ConfigFile>(MathUtils.ceil(array.length / 0.75));
            for (int i = 0; i < array.length; i++) {
                final ConfigFile configFile = array[i];
                // For names that differ only in case, the file added later in the array wins.
                upperCaseMap.put(configFile.getName().toUpperCase(), configFile);
            }
            this.upperCaseMap = upperCaseMap;
        }
        res = upperCaseMap.get(name.toUpperCase());
        if (res != null) {
            res.setUsed(true);
            return res;
        }

        // Names without a path separator get no further fallback.
        if (!name.contains("\\") && !name.contains("/")) return null;

        final File file = new File(name.trim());

        // A path is tried by its last part with spaces turned into underscores, for example
        // maps/My Layer.shp looks up MY_LAYER.SHP.
        final String resourceName = file.getName().replace(' ', '_');
        res = upperCaseMap.get(resourceName.toUpperCase());
        if (res != null) {
            res.setUsed(true);
            return res;
        }

        // An existing file that is not in the selection is returned as a new external file; it is
        // not added to the selection or marked used.
        if (!file.exists()) return null;
        if (file.isDirectory()) return null;

        // we don't know at this point if file is binary or not, so assume text type for most common text file types
        final String ext = FileUtils.getFileExt(file);
        // Files without an extension are treated as binary.
        final boolean text = ext == null? false : ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("html");

        return new ConfigFile(file, !text);
    }

    /**
     * The file named by id and the files whose name starts with it (e.g. "Branches" and
     * "Branches_Rhine"): the exactly named file first, then the others ordered by sub directory
     * and name.
     */
    public ConfigFile[] getAll(final Identifiable id) {
        if (id == null) throw new IllegalArgumentException("id == null");
        ConfigFile mainFile = null;
        final ArrayList<ConfigFile> allFiles = new ArrayList<ConfigFile>(2);
        final String idId = id.getId();
        for (final ConfigFile configFile : array) {
            // The prefix test is case-sensitive.
            if (!configFile.getName().startsWith(idId)) continue;
            if (TextUtils.equals(configFile.getName(), idId)) {
                mainFile = configFile;
            } else {
                allFiles.add(configFile);
            }
        }
        allFiles.sort((f0, f1) -> {
            // String.valueOf turns a null sub directory into the text "null", which is then
            // compared as that text.
            final int res = String.valueOf(f0.getSubDirectory()).compareTo(String.valueOf(f1.getSubDirectory()));
            return res != 0 ? res : f0.getName().compareTo(f1.getName());
        });
        if (mainFile != null) allFiles.add(0, mainFile);
        for (final ConfigFile configFile : allFiles) configFile.setUsed(true);
        return allFiles.toArray(new ConfigFile[allFiles.size()]);
    }

    public int size() {
        // Equal to the array length, since duplicates are rejected in the constructor.
        return map.size();
    }

    public void resetUsed() {
        for (int i = 0; i < array.length; i++) {
            array[i].setUsed(false);
        }
    }

    public ConfigFile[] getUsed() {
        final ArrayList<ConfigFile> usedFiles = new ArrayList<ConfigFile>();
        for (int i = 0; i < array.length; i++) {
            final ConfigFile file = array[i];
            if (file.isUsed()) usedFiles.add(file);
        }
        return usedFiles.toArray(new ConfigFile[usedFiles.size()]);
    }

    public boolean equals(final ConfigFile[] all) {
        if (all == null) throw new IllegalArgumentException("all == null");
        // Compares element by element, so the order matters.
        return Arrays.equals(array, all);
    }

    public boolean contains(final ConfigFile configFile) {
        return map.containsKey(configFile);
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // The cached hash gives a cheap rejection before comparing arrays.
        if (hashCode() != o.hashCode()) return false;

        if (ConfigFileSelection.class != o.getClass()) return false;
        return equals((ConfigFileSelection) o);
    }

    public boolean equals(final ConfigFileSelection o) {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode() != o.hashCode()) return false;
        return Arrays.equals(array, o.array);
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = Arrays.hashCode(array);
        // 0 is the not-computed marker, so a real hash of 0 is stored as 1; caching works because
        // the array never changes after construction.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    public void export(final File dir) throws DataStoreException {
        // An empty selection creates no directory.
        if (array.length == 0) return;
        // mkdir creates only the last level, so the parent of dir must already exist.
        final boolean successful = dir.mkdir();
        assert successful || dir.exists();
        try {
            for (int i = 0; i < array.length; i++) {
                final ConfigFile configFile = array[i];
                assert !MCWorkflowDefs.isMCWorkFlow(configFile.getName());
                final String originalFileName = configFile.getOriginalFileName();
                final File file = new File(dir, originalFileName);
                // Original file names with a sub directory need their parent folders created
                // first.
                if (originalFileName.indexOf('\\') != -1 || originalFileName.indexOf('/') != -1) {
                    file.getParentFile().mkdirs();
                }
                // Binary files are written as raw bytes and text files through getText, which
                // includes any overruling text.
                if (configFile.isBinary()) {
                    FileUtils.writeBytes(file, configFile.getBytes());
                } else {
                    FileUtils.writeText(file, configFile.getText());
                }
            }
        }
        catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Each file becomes the entry directory/originalFileName of zip, with the file's modification
     * time. The zip is not closed. An empty selection adds no entry.
     */
    public void export(final ZipOutputStream zip, final String directory) throws DataStoreException {
        try {
            for (int i = 0; i < array.length; i++) {
                final ConfigFile configFile = array[i];
                // Forward slashes are used because zip entry names use them as separators.
                final ZipEntry zipEntry = new ZipEntry(directory + '/' + configFile.getOriginalFileName());
                zipEntry.setTime(configFile.getModifiedTime());
                zip.putNextEntry(zipEntry);
                if (configFile.isBinary()) {
                    zip.write(configFile.getBytes());
                } else {
                    // Text is encoded the same way as in ConfigFile's byte and stream conversions.
                    IOUtils.writeText(zip, configFile.getText());
                }
                zip.closeEntry();
            }
        }
        catch (IOException e) {
            throw new DataStoreException(e);
        }
    }
}
