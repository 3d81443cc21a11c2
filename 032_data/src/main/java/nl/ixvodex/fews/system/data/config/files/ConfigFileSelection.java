/*
 * Holds an ordered, read-only list of config files of one kind and looks files up in it by id, by
 * name or by path. A selection built from a ConfigFiles source keeps a copy of the chosen files
 * plus a set of their identities. Every name lookup passes that identity set to ConfigFiles.get,
 * and contains tests membership against it. The empty-selection constructor leaves both the source
 * and the identity set null, which is why every lookup here checks for null first. The selection
 * can also export its files to a directory or a zip stream, keeping their original names and
 * modified times.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.MonitorOutputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;

/**
 * Equality and hashing come from CachedHashCode through fastEquals and calculateHashCode, both
 * based on the file array in order.
 */
@Immutable
public final class ConfigFileSelection<D extends Type>
        extends CachedHashCode<ConfigFileSelection<D>>
        implements UnmodifiableList<ConfigFile>, MemorySizeProvider {

    /**
     * Gives the shallow instance size used by getMemorySize.
     */
    public static final Clasz<ConfigFileSelection<?>> clasz = Clasz.get(ConfigFileSelection.class);

    /**
     * This is null only for a selection made with the ConfigType-only constructor.
     */
    @Nullable
    private final ConfigFiles<D> configFiles;

    /**
     * Holds the identity of each selected file. It is null exactly when configFiles is null.
     */
    @Nullable
    private final IntSet identities;

    /**
     * A copy of the constructor's array, so later changes to the caller's array do not affect this
     * selection. Its order is the list order.
     */
    private final ConfigFile[] array;
    private final ConfigType configType;

    /**
     * Taken from IdentityKey.next() once per instance, when the instance is created, and returned
     * by getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Builds an empty selection. Every name lookup returns null, contains always returns false and
     * export does nothing.
     */
    public ConfigFileSelection(final ConfigType configType) {
        this.array = ConfigFile.clasz.emptyArray();
        this.configFiles = null;
        this.identities = null;
        this.configType = configType;
    }

    public ConfigFileSelection(final ConfigFile[] files, final ConfigFiles<D> configFiles) {
        Arguments.require.notNull(files).notNull(configFiles);

        this.configFiles = configFiles;
        this.configType = configFiles.getConfigType();
        this.array = ConfigFile.clasz.copyOfArray(files);
        // The capacity is sized for a 0.75 load factor. For example, 6 files give ceil(6 / 0.75) =
        // 8.
        this.identities =
                new IntSet(MathUtils.ceil(files.length / 0.75));

        for (final ConfigFile file : files) {

            // A selection may hold only files that belong to its source; this is checked only when
            // assertions are enabled.
            assert configFiles.contains(file);

            // A second file with an identity already in the set makes extend throw. The
            // constructor turns that into IllegalArgumentException, so a selection never holds two
            // files with the same identity.
            try {
                identities.extend(file.getIdentity());
            } catch (final DuplicateException e) {
                throw new IllegalArgumentException("Duplicate file " + String.format("%s", file));
            }
        }
    }

    /**
     * An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ConfigFile get(final int index) {
        return array[index];
    }

    /**
     * Gets the config files for this selection.
     *
     * @return the config files
     */
    @Deprecated
    public ConfigFiles<D> getConfigFiles() {
        // This fails for a selection made with the ConfigType-only constructor, because
        // configFiles is null there.
        assert configFiles != null;
        return configFiles;
    }

    /**
     * Gets the config file with the specified id.
     *
     * @param id the id
     * @return the config file or null if the id does not have a config file
     */
    @Nullable
    public ConfigFile get(final Identifiable id) {
        // Looks up by the id string, so it goes through the same fallbacks and marks the result as
        // used in the same way as a lookup by name or path.
        Arguments.require.notNull(id);
        return get(id.getId());
    }

    /**
     * Gets the config file of asset by name or path
     *
     * @param nameOrPath name of the asset
     * @return null if not found
     */
    @Nullable
    public ConfigFile get(final String nameOrPath) {
        Arguments.require.notNull(nameOrPath);

        // A hit is marked used before it is returned. The same happens for a match on the bare
        // file name below, but not for a file taken straight from disk.
        final ConfigFile configFile = getInternalCaseInsensitive(nameOrPath);
        if (configFile != null) {
            configFile.markUsed();
            return configFile;
        }

        // A plain name with no slash or backslash gets no further tries; only path-like input
        // moves on to the file-name and disk fallbacks.
        if (!nameOrPath.contains("\\") && !nameOrPath.contains("/"))
            return null;

        final File file = new File(nameOrPath.trim());
        // Retries with only the last path element, with spaces replaced by underscores. For
        // example, "maps/My Layer.shp" is looked up as "My_Layer.shp".
        final ConfigFile nameConfigFile = getInternalCaseInsensitive(file.getName().replace(' ', '_'));
        if (nameConfigFile != null) {
            nameConfigFile.markUsed();
            return nameConfigFile;
        } else {
            // As a last step, a path that exists on disk and is not a directory is wrapped in a
            // new ConfigFile of this selection's type, even though that file is not in the
            // selection.
            if (!file.exists())
                return null;

            if (file.isDirectory())
                return null;

            return new ConfigFile(file, configType);
        }
    }

    @Nullable
    private ConfigFile getInternalCaseInsensitive(final String nameOrPath) {

        // An empty selection has no source to search.
        if (this.configFiles == null)
            return null;

        // For a type with a required extension, the input is passed on whole: first with both
        // boolean flags false, then with both true.
        if (configType.getRequiredFileExtension() != null) {
            final ConfigFile configFile1 = configFiles.get(null, nameOrPath, false, null, false, null, identities);
            if (configFile1 != null) return configFile1;
            return configFiles.get(null, nameOrPath, true, null, true, null, identities);
        }

        // Otherwise the name and extension are split and passed separately, and the type's
        // duplicate-name setting decides what happens next.
        final String name = FileUtils.getNameWithoutExt(nameOrPath);
        String ext = FileUtils.getFileExt(nameOrPath);
        // The relative folder is taken from the text left of '/', but only for types that allow
        // duplicate names. For other types it stays null.
        final String relativeFolder = configType.isAllowDuplicateNames() ? TextUtils.leftFrom(nameOrPath, '/') : null;

        final ConfigFile configFile = configFiles.get(relativeFolder, name, false, ext, false, null, identities);
        if (configFile != null)
            return configFile;

        // Types that allow duplicate names stop after the first lookup, so there is no lookup that
        // ignores the folder.
        if (configType.isAllowDuplicateNames())
            return null;

        final ConfigFile configFile1 = configFiles.get(null, name, true, ext, true, null, identities);
        if (configFile1 != null)
            return configFile1;

        // The two lookups without an extension are used only for report templates, and only when
        // the input had no extension.
        if (this.configType != ConfigType.REPORT_TEMPLATE)
            return null;

        if (!ext.isEmpty())
            return null;

        final ConfigFile configFile2 = configFiles.get(null, name, false, null, false, null, identities);
        if (configFile2 != null)
            return configFile2;

        return configFiles.get(null, name, true, null, true, null, identities);
    }

    public ConfigFile[] getAll(final Identifiable id) {
        // Rejects a null id, and also a RegionConfigType id whose isSplitAllowed returns false.
        Arguments.require//
                .notNull(id)
                .not(id instanceof RegionConfigType && !((RegionConfigType) id).isSplitAllowed());

        ConfigFile mainFile = null;
        List<ConfigFile> allFiles = null;

        final String idId = id.getId();
        // This is a prefix match. For id "Flow", files named "Flow", "Flow_2" and "FlowX" all
        // match. Only the one named exactly "Flow" becomes the main file; if several match
        // exactly, the last one wins.
        for (final ConfigFile configFile : array)
            if (configFile.getName().startsWith(idId)) {
                if (TextUtils.equals(configFile.getName(), idId)) {
                    mainFile = configFile;
                } else {
                    if (allFiles == null)
                        allFiles = new ArrayList<>(2);
                    allFiles.add(configFile);
                }
            }

        // With no extra files, the result is empty or holds just the main file, and nothing is
        // sorted.
        if (allFiles == null)
            if (mainFile == null)
                return ConfigFile.clasz.emptyArray();
            else
                return new ConfigFile[]{mainFile};

        // Only the extra files are sorted. The main file is then put at index 0, so it always
        // comes first.
        allFiles.sort(ConfigFile::dirAndNameComparator);

        if (mainFile != null)
            allFiles.add(0, mainFile);

        return ConfigFile.clasz.newArrayFrom(allFiles);
    }

    @Override
    public int size() {
        return array.length;
    }

    /**
     * Compares the file array in order with equals.
     */
    boolean arrayEquals(final ConfigFile[] files) {
        Arguments.require.notNull(files);
        return Arrays.equals(this.array, files);
    }

    @Override
    public boolean contains(final ConfigFile file) {
        // Membership goes by file identity, not by equals. An empty selection never contains
        // anything.
        if (identities == null)
            return false;
        return identities.contains(file.getIdentity());
    }

    @Override
    public boolean fastEquals(@Nullable final ConfigFileSelection<D> other) {
        if (this == other)
            return true;

        if (other == null)
            return false;

        // The cached hash codes act as a quick rejection before the element-by-element array
        // comparison.
        if (hashCode() != other.hashCode())
            return false;

        return Arrays.equals(this.array, other.array);
    }

    /**
     * Hashes the same array, in the same order, that fastEquals compares, so equal selections get
     * equal hash codes.
     */
    protected int calculateHashCode() {
        return Arrays.hashCode(this.array);
    }

    /**
     * Export all config files to the specified directory.
     *
     * @param dir the output directory
     * @throws DataStoreException when exporting fails for whatever reason
     */
    public void export(final File dir) throws DataStoreException {
        // An empty selection returns here without creating dir.
        if (array.length == 0)
            return;

        // mkdirs returns false when the directory already exists, so the assert also accepts a
        // directory that already exists.
        final boolean mkdirs = dir.mkdirs();
        assert mkdirs || dir.exists() : dir;

        try {
            for (final ConfigFile file : this.array)
                exportFile(dir, file);

        } catch (final IOException e) {
            throw new DataStoreException(e);
        }
    }

    private static void exportFile(final File dir, final ConfigFile configFile) throws IOException, DataStoreException {

        final String originalFileName = configFile.getOriginalFileName();
        final File file = new File(dir, originalFileName);

        // An original name that contains a separator puts the file in a subfolder, so that parent
        // folder is created first.
        if (originalFileName.indexOf('\\') != -1 || originalFileName.indexOf('/') != -1)
            FileUtils.ensureDirExists(file.getParentFile());

        final File sourceFile = configFile.getFile();
        // A source that is a directory is copied into a directory of the same name. Binary content
        // is streamed as raw bytes, and anything else is written as text.
        if (sourceFile != null && sourceFile.isDirectory())
            FileUtils.copy(sourceFile, FileUtils.ensureDirExists(file));
        else if (configFile.getType().isBinary())
            configFile.consumeRaw(input -> {
                try (
                        final Transaction tx = new Transaction();
                        final MonitorOutputStream output = FileUtils.newOutputStream(file, tx)
                ) {
                    input.transferTo(output);
                    // The commit runs only after the whole stream has been transferred; an
                    // exception skips it.
                    tx.commit();
                }
            });
        else
            FileUtils.writeText(file, configFile.getText());
        // The timestamp is set last, because writing the content would change the file's modified
        // time.
        FileUtils.setLastModified(file, configFile.getModifiedTime());
    }

    public void export(final ZipOutputStream zip, final String directory) throws DataStoreException {
        if (array.length == 0)
            return;

        try {
            // Each file becomes an entry named directory/originalName. Any exception, checked or
            // not, is wrapped in DataStoreException.
            forEach((ConfigFile file) -> {
                ConfigFileSelection.exportFile(zip, directory, file);
            });
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    private static void exportFile(final ZipOutputStream zip, final String directory, final ConfigFile file) throws IOException, DataStoreException {
        final ZipEntry zipEntry = new ZipEntry(String.format("%s/%s", directory, file.getOriginalFileName()));

        zipEntry.setTime(file.getModifiedTime());
        // putNextEntry closes the previous entry, so each entry is finished when the next one
        // starts.
        zip.putNextEntry(zipEntry);
        if (file.getType().isBinary()) {
            // The UncloseableOutputStream wrapper keeps the zip stream open when the wrapper
            // around it is closed, so later entries can still be written.
            file.consumeRaw(raw -> raw.transferTo(new UncloseableOutputStream(zip)));
        } else {
            // Closing the buffered stream at the end of the try block writes its buffer into the
            // current entry, but does not close the zip stream.
            try (final FastBufferedOutputStream output = FastBufferedOutputStream.create(new UncloseableOutputStream(zip))) {
                IOUtils.writeText(output, file.getText());
            }
        }
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public long getMemorySize() {
        // A selection that was already counted in this measurement adds 0, so a shared instance is
        // counted only once.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        // Adds the shallow sizes of this object and of the array, plus the size of the identity
        // set. The ConfigFile objects and the source are not counted.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(array) +
                MemorySizeUtils.sizeOf(identities);
    }
}
