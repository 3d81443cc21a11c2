/*
 * Represents one configuration file and gives typed access to its content. The file can live in a
 * ConfigFilesStorage, be wrapped around a plain java.io.File, or be built from text in memory.
 * Text is resolved from the overruling text first, then unsaved text, then the local file or the
 * storage. Binary content goes through the storage's ConfigFileCache, which builds converted forms
 * (decompressed streams, WGS 1984 shape data, dBase tables, coverages) and reuses them under a key
 * such as a datum name, charset or shape type. Mutable flags (deleted, error, validated, edited,
 * editPending) are shared across these read paths, and once deleted is set later reads throw or
 * return null. Edits move from markEditPending to markEdited and then to commitEdited or revert,
 * and tabular validation errors are tracked in a separate slot while an edit is open.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.PropertyResolver;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.CoverageUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The hash code given to the superclass depends only on the bare name, ignoring case, so files
 * that differ only in extension, directory or storage share a hash and are told apart by the
 * equality methods below.
 */
public final class ConfigFile extends ComparableEntry<ConfigFile> implements InputStreamFactory,
        nl.ixvodex.util.ConfigFile, MemorySizeProvider {

    private static final Logger log = LogManager.getLogger();

    public static final Clasz<ConfigFile> clasz = Clasz.get(ConfigFile.class);

    /**
     * Hands out one increasing number per instance, NONE included, so getIdentity can tell apart
     * instances that compare or hash as equal.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(0);

    /**
     * Version given to wrapped local files when the caller supplies none.
     */
    public static final String VERSION_LESS = "versionless";
    /**
     * Shared placeholder built by the private constructor; isNone and toString recognise it by
     * reference, not by its name "none".
     */
    public static final ConfigFile NONE = new ConfigFile();

    /**
     * Null for wrapped local files and for in-memory files; several methods then reject the call
     * with IllegalStateException, or read the file field instead.
     */
    private final @Nullable ConfigFilesStorage<?> storage;

    /**
     * Optional folder prefix written before the name in getOriginalFileName and compared
     * case-insensitively in dirAndNameComparator.
     */
    private final @Nullable String subDirectory;

    private final String bareName;

    private final String version;
    private final String extension;
    /**
     * Decides whether getName shows the extension; the File and text constructors set it whenever
     * the extension is not empty.
     */
    private final boolean nameIncludesExtension;
    /**
     * Set only by the File constructors; when non-null it takes precedence in getFile, getUrl and
     * getOriginalFileName, and it switches both equality methods to a plain path comparison.
     */
    private final @Nullable java.io.File file;

    private final long modificationTime;
    private final int identity = IDENTITY_FACTORY.getAndIncrement();
    private final ConfigType type;

    /**
     * -1 means no blob handle is assigned; resetBlobHandle restores that value.
     */
    private long blobHandle = -1;
    /**
     * Text supplied by the text constructor or by setUnsavedText; getText returns it before asking
     * the file or storage, but after overrulingText.
     */
    private @Nullable String text = null;
    /**
     * Unsaved binary content; while set, getRawStream and consumeRaw serve it instead of reading
     * the file or storage.
     */
    private @Nullable byte[] bytes = null;
    private @Nullable String overrulingText = null;
    /**
     * Once set, createInputStream and the dBase reader paths throw with this message,
     * getValidationError returns it without validating again, and isCachedRequired returns false.
     */
    private @Nullable String error = null;

    private boolean outdated = false;
    /**
     * Becomes true when a read finds the source missing or when markDeleted is called; nothing
     * here sets it back to false.
     */
    private boolean deleted = false;
    /**
     * Set after the first successful validateXml, so getValidationError validates again only until
     * one run succeeds.
     */
    private boolean validated = false;

    private boolean used = false;

    /**
     * Orders by bare name, extension, version, extension flag and then type. Unlike
     * compareToEntry, it places version before nameIncludesExtension, and it returns 0 at once for
     * the same instance.
     */
    public static int nameComparator(ConfigFile f0, ConfigFile f1) {
        if (f0 == f1) return 0;
        int c;
        if ((c = f0.bareName.compareTo(f1.bareName)) != 0) return c;
        if ((c = f0.extension.compareTo(f1.extension)) != 0) return c;
        if ((c = f0.version.compareTo(f1.version)) != 0) return c;
        if ((c = Boolean.compare(f0.nameIncludesExtension, f1.nameIncludesExtension)) != 0) return c;
        return f0.type.compareTo(f1.type);
    }

    /**
     * Groups by subdirectory first, ignoring case (subdirectories may be null here), and then
     * falls back to nameComparator.
     */
    static int dirAndNameComparator(ConfigFile f0, ConfigFile f1) {
        if (f0 == f1) return 0;
        int c;
        if ((c = TextUtils.compareCaseInsensitive(f0.subDirectory, f1.subDirectory)) != 0) return c;
        return nameComparator(f0, f1);
    }

    /**
     * Appended directly after the bare name, with no separator, in getOriginalFileName; it is also
     * compared in fastEquals.
     */
    private final @Nullable String fileNamePostFix;
    private final @Nullable String revisionComment;
    /**
     * Mutable, and fastEquals compares it, so changing it through setSynchLevel changes equality
     * between storage-backed files.
     */
    private int synchLevel;

    /**
     * Storage-backed constructor: the type comes from the storage, file stays null, and content is
     * fetched lazily on first read. The argument checks run inside the super call, so they happen
     * before any field is assigned.
     */
    public ConfigFile(final ConfigFilesStorage<?> storage, final @Nullable String subDirectory, final String bareName, final String extension, final boolean nameIncludesExtension, final String version, final long modificationTime, final @Nullable String fileNamePostFix, final @Nullable String revisionComment, final int synchLevel) {
        super(Arguments.require.notNull(storage).nullable(subDirectory).notNull(bareName).notNull(extension).notNull(version)
                .nullable(fileNamePostFix).nullable(revisionComment)
                .toSuper(calculateHashCode(bareName)));
        this.storage = storage;
        this.subDirectory = subDirectory;
        this.bareName = bareName;
        this.extension = extension;
        this.nameIncludesExtension = nameIncludesExtension;
        this.version = version;
        this.file = null;
        this.modificationTime = modificationTime;
        this.type = storage.getConfigType();
        this.fileNamePostFix = fileNamePostFix;
        this.revisionComment = revisionComment;
        this.synchLevel = synchLevel;
    }

    public ConfigFile(final java.io.File file, final ConfigType type) {
        this(file, null, type, VERSION_LESS);
    }

    /**
     * Wraps a local file with no storage. Bare name and extension are split from the file name,
     * and modificationTime is sampled once here, so later changes on disk do not affect equality
     * until a new instance is built.
     */
    public ConfigFile(final java.io.File file, final @Nullable String subDirectory, final ConfigType type, final String version) {
        super(Arguments.require.notNull(file).notNull(type).toSuper(calculateHashCode(file)));
        this.storage = null;
        this.subDirectory = subDirectory;
        this.bareName = FileUtils.getNameWithoutExt(file.getName());
        this.extension = FileUtils.getFileExt(file);
        this.nameIncludesExtension = !extension.isEmpty();
        this.version = version;
        this.file = file;
        this.modificationTime = file.lastModified();
        this.type = type;
        this.fileNamePostFix = null;
        this.revisionComment = null;
        this.synchLevel = 0;
    }

    /**
     * Recorded by createDBaseFileReader, where the first charset recorded wins when a later call
     * asks for a different one.
     */
    private volatile @Nullable Charset lastUsedCharset = null;

    public void setLastUsedCharset(Charset lastUsedCharset) {
        this.lastUsedCharset = lastUsedCharset;
    }

    public ConfigFile(final String bareName, final String version, final String text, final ConfigType type) {
        this(bareName, "xml", version, text, type);
    }

    /**
     * In-memory file: the given text fills the text field, so getText never touches storage.
     * Modification time is the construction time, so two otherwise equal instances built in
     * different milliseconds differ in fastEquals.
     */
    public ConfigFile(final String bareName, final String extension, final String version, final String text, final ConfigType type) {
        super(Arguments.require.notNull(bareName).notNull(version)
                .toSuper(calculateHashCode(bareName)));
        this.storage = null;
        this.subDirectory = null;
        this.bareName = bareName;
        this.extension = extension;
        this.nameIncludesExtension = !extension.isEmpty();
        this.version = version;
        this.file = null;
        this.modificationTime = System.currentTimeMillis();
        this.type = type;
        this.text = text;
        this.fileNamePostFix = null;
        this.revisionComment = null;
        this.synchLevel = 0;
    }

    /**
     * Used only to build NONE, with hash 0, type SYSTEM and modification time Long.MIN_VALUE.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private ConfigFile() {
        super(0);
        this.storage = null;
        this.subDirectory = null;
        this.bareName = "none";
        this.extension = "";
        this.nameIncludesExtension = false;
        this.version = "";
        this.file = null;
        this.modificationTime = Long.MIN_VALUE;
        this.type = ConfigType.SYSTEM;
        this.text = null;
        this.fileNamePostFix = null;
        this.revisionComment = null;
        this.synchLevel = 0;
    }

    @Nullable
    public String getSubDirectory() {
        return subDirectory;
    }

    /**
     * Resolves content in the order overrulingText, text, local file, storage. Binary types are
     * rejected with IllegalStateException before anything else. A missing local file sets deleted,
     * so every later call throws at once without touching the disk. Any storage failure is wrapped
     * in DataStoreException, and the storage Reader is closed after it has been read in full.
     */
    public String getText() throws DataStoreException {
        ExceptionUtils.illegalStateWhen(type.isBinary(), "Do not call getText() for a binary config file: %s", this);

        if (deleted) {
            throw new DataStoreException(String.format("File is not available%n%s", this));
        }
        if (overrulingText != null) {
            return overrulingText;
        }
        if (text != null) {
            return text;
        }
        if (storage == null) {
            assert file != null;
            try {
                return FileUtils.readText(file);
            } catch (final NoSuchFileException e) {
                deleted = true;
                throw new DataStoreException(String.format("File is not available%n%s", this));
            } catch (final IOException e) {
                throw new DataStoreException(e);
            }
        } else {
            try (final Reader text = storage.getText(this)) {
                return IOUtils.readAll(text);
            } catch (final Exception e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Uses the same source order as getText but returns a streaming Reader. It yields null instead
     * of throwing when deleted, and it never sets deleted itself. Storage failures are rethrown as
     * IOException that keeps the original message.
     */
    public @Nullable Reader getReader() throws IOException {
        ExceptionUtils.illegalStateWhen(type.isBinary(), "Do not call getText() for a binary config file: %s", this);

        if (deleted) {
            return null;
        }
        if (overrulingText != null) {
            return new LineReader(overrulingText, bareName);
        }
        if (text != null) {
            return new LineReader(text, bareName);
        }
        if (storage == null) {
            assert file != null;
            return FileUtils.newLineReader(file);
        } else {
            try {
                return storage.getText(this);
            } catch (final Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Storage files map to the storage directory plus getOriginalFileName, which may contain a
     * subdirectory and postfix. The method returns null when the storage has no directory.
     */
    public @Nullable File getFile() {
        if (file != null) return file;
        assert storage != null;
        if (storage.getDir() == null) return null;
        return new File(storage.getDir(), getOriginalFileName());
    }

    /**
     * Expects either file or storage to be set, as the assert states; true for wrapped files and
     * for storages that have a directory.
     */
    public boolean isLocalFle() {
        if (file != null) return true;
        assert storage != null;
        return storage.getDir() != null;
    }

    /**
     * Delegates to the cache's local copy; storage-less files are rejected with
     * IllegalStateException.
     */
    public java.io.File getLocalFile() throws IOException {
        ExceptionUtils.illegalStateWhen(storage == null, "storage == null");
        return storage.getConfigFileCache().getLocalFile(this);
    }

    public ConfigType getType() {
        return type;
    }

    public int getIdentity() {
        return identity;
    }

    public String getBareName() {
        return bareName;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isNameIncludesExtension() {
        return nameIncludesExtension;
    }

    /**
     * Example: bareName "grid" with extension "xml" gives "grid.xml" when the flag is set, and
     * "grid" when it is not.
     */
    public String getName() {
        if (nameIncludesExtension) {
            return bareName + '.' + extension;
        } else {
            return bareName;
        }
    }

    public @Nullable String getStorageName() {
        return storage == null ? null : storage.getName();
    }

    public @Nullable ConfigFilesStorage<?> getStorage() {
        return storage;
    }

    public String getVersion() {
        return version;
    }

    public long getModifiedTime() {
        return modificationTime;
    }

    /**
     * Wrapped files give their path, and in-memory files give their bare file name. Storage files
     * put the config type's directory name before getOriginalFileName: for a directory name "D"
     * and original name "sub/a.xml" the result is "D/sub/a.xml". toString relies on this for every
     * instance except NONE.
     */
    public String getUrl() {
        if (file != null) return file.getPath();
        if (storage == null) return getOriginalFileName();
        if (!storage.isDatabase()) {
            return storage.getConfigType().getDirName() + '/' + getOriginalFileName();
        } else {
            return storage.getConfigType().getDirName() + "/" + getOriginalFileName();
        }
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public void setBlobHandle(final long blobHandle) {
        this.blobHandle = blobHandle;
    }

    void resetBlobHandle() {
        this.blobHandle = -1;
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : getUrl();
    }

    /**
     * Checks the cheap fields first: identity, hash, then modification time. Wrapped local files
     * then compare only their paths. Otherwise the storage must be the same instance, and the
     * extension flag, synch level, bare name, extension, version, subdirectory and postfix must
     * all match; type and revision comment play no part.
     */
    @Override
    public boolean fastEquals(final @Nullable ConfigFile other) {
        if (this == other) return true;
        if (other == null) return false;
        if (this.hashCode != other.hashCode) return false;
        if (this.modificationTime != other.modificationTime) return false;

        if (storage == null && file != null) {
            return other.file != null && TextUtils.equals(file.getPath(), other.file.getPath());
        }

        if (this.storage != other.storage) return false;
        if (this.nameIncludesExtension != other.nameIncludesExtension) return false;
        if (this.synchLevel != other.synchLevel) return false;
        if (!TextUtils.equals(this.bareName, other.bareName)) return false;
        if (!TextUtils.equals(this.extension, other.extension)) return false;
        if (!TextUtils.equals(this.version, other.version)) return false;
        if (!TextUtils.equals(this.subDirectory, other.subDirectory)) return false;
        return TextUtils.equals(this.fileNamePostFix, other.fileNamePostFix);
    }

    /**
     * Compares against loose name parts instead of another instance. Unlike fastEquals it looks at
     * neither storage, synch level, hash nor local file path, and it checks modification time
     * first.
     */
    public boolean equals(
            final String bareName,
            final String extension,
            final boolean nameIncludesExtension,
            final @Nullable String subDirectory,
            final @Nullable String fileNamePostFix,
            final String version,
            final long modificationTime) {
        if (this.modificationTime != modificationTime) return false;
        if (nameIncludesExtension != this.nameIncludesExtension) return false;
        if (!TextUtils.equals(bareName, this.bareName)) return false;
        if (!TextUtils.equals(extension, this.extension)) return false;
        if (!TextUtils.equals(version, this.version)) return false;
        if (!TextUtils.equals(subDirectory, this.subDirectory)) return false;
        return TextUtils.equals(fileNamePostFix, this.fileNamePostFix);
    }

    /**
     * Matches the same logical file regardless of modification time. Wrapped files compare by
     * path. Otherwise a TextUtils.hashCodeEquals pass over bare name, extension and version runs
     * before the full string comparisons. Subdirectory, postfix and synch level are not compared.
     */
    public boolean equalsIgnoreModificationTime(final @Nullable ConfigFile other) {
        if (this == other) return true;
        if (other == null) return false;

        if (this.storage == null && file != null) {
            return other.file != null && TextUtils.equals(file.getPath(), other.file.getPath());
        }

        if (this.storage != other.storage) return false;
        if (!TextUtils.hashCodeEquals(this.bareName, other.bareName)) return false;
        if (!TextUtils.hashCodeEquals(this.extension, other.extension)) return false;
        if (!TextUtils.hashCodeEquals(this.version, other.version)) return false;
        if (!TextUtils.equals(this.bareName, other.bareName)) return false;
        if (!TextUtils.equals(this.extension, other.extension)) return false;
        return TextUtils.equals(this.version, other.version);
    }

    /**
     * Takes precedence over every other text source in getText and getReader, and so also in the
     * streams that getRawStream and consumeRaw build from getText for non-binary types. Passing
     * null restores the normal lookup.
     */
    public void setOverrulingText(final String text) {
        overrulingText = text;
    }

    /**
     * Ordering used by ComparableEntry. Subdirectory, storage and postfix play no part, so
     * same-named files from different storages or folders compare as 0.
     */
    @Override
    public int compareToEntry(final ConfigFile other) {
        int c;
        if ((c = bareName.compareTo(other.bareName)) != 0) return c;
        if ((c = extension.compareTo(other.extension)) != 0) return c;
        if ((c = Boolean.compare(nameIncludesExtension, other.nameIncludesExtension)) != 0) return c;
        if ((c = version.compareTo(other.version)) != 0) return c;
        return type.compareTo(other.type);
    }

    /**
     * Opens a stream through createInputStream, with its extension checks and caching, and closes
     * it by try-with-resources after the consumer returns or throws.
     */
    public <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consumer) throws IOException, E {
        try (final FastBufferedInputStream in = createInputStream()) {
            consumer.accept(in);
        }
    }

    /**
     * Non-binary and storage-less files go straight to getRawStream. dbf, csv, shp, geoJson and
     * asc files are refused, so callers must use the dedicated readers. With binary caching on,
     * the lookup runs in this order: existing cache entry, then cacheBinaryFile, then a second
     * cache lookup.
     */
    public FastBufferedInputStream createInputStream() throws IOException {
        if (deleted) {
            throw new NoSuchFileException(String.format("File is not available%n%s", this));
        }
        if (storage == null) {
            return getRawStream();
        }

        if (!type.isBinary()) {
            return getRawStream();
        }

        if ("dbf".equalsIgnoreCase(extension)) throw new IllegalArgumentException("Use createDbaseReader for dbf files");
        if ("csv".equalsIgnoreCase(extension)) throw new IllegalArgumentException("Use createDbaseReader for csv files");
        if ("shp".equalsIgnoreCase(extension)) throw new IllegalArgumentException("Use createShapeReader for shp files");
        if ("geoJson".equalsIgnoreCase(extension))
            throw new IllegalArgumentException("Use createGeoJsonDBaseFileReader for geoJson files");
        if ("asc".equalsIgnoreCase(extension))
            throw new IllegalArgumentException("Use readEsriAsciiGrid for asc files");

        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        if (!configFileCache.isCacheBinaryFiles()) {
            // Without binary caching, files named .gz or .dbz are returned still compressed; any
            // other binary extension passes through IOUtils.decompressWhenGZ.
            return hasGZipExtension() ? getRawStream() : IOUtils.decompressWhenGZ(getRawStream());
        }

        FastBufferedInputStream inputStream = configFileCache.createInputStream(this, null, true, false);
        if (inputStream != null) return inputStream; // already cached

        byte[][] bytes = configFileCache.cacheBinaryFile(this); // attempt to cache
        if (bytes != null) {
            // The chunked stream is held in try-with-resources, and markSuccessful hands it to the
            // caller instead of letting it be closed.
            try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(new ChunkedByteArrayInputStream(bytes, this))) {
                // When isGzFormat reports true, the chunked stream is returned directly; otherwise
                // it is wrapped in a gzip input stream taken from the cache's pool.
                if (ConfigFileCache.isGzFormat(this, null, auto.get())) {
                    return auto.markSuccessful();
                } else {
                    return auto.markSuccessful(FastBufferedInputStream.create(configFileCache.getGzipInputStreamsPool().get((InputStream) auto.get()), this));
                }
            }
        }

        // Caching may have marked the file deleted or recorded an error; both are reported as
        // IOException before the retry.
        ExceptionUtils.ioExceptionWhen(deleted, "File is not available%n%s", this);
        ExceptionUtils.ioExceptionWhen(error != null, "%s%n%s", error, this);

        // Attempt failed, there should exist a cache file now, attempt again to read it
        inputStream = configFileCache.createInputStream(this, null, true, false);
        // The retry relies on the failed caching attempt having left a cache file behind, as the
        // assert states.
        assert inputStream != null;
        return inputStream;
    }

    /**
     * Like createInputStream but bypasses the cache and the extension refusals. gz-named binary
     * files stay compressed, and every other binary file goes through decompressWhenGZ.
     */
    public FastBufferedInputStream createRawInputStream() throws IOException {
        if (deleted) {
            throw new NoSuchFileException(String.format("File is not available%n%s", this));
        }
        if (storage == null) {
            return getRawStream();
        }

        if (!type.isBinary()) {
            return getRawStream();
        }

        return hasGZipExtension() ? getRawStream() : IOUtils.decompressWhenGZ(getRawStream());
    }

    /**
     * Both .gz and .dbz count as gzip-named, so the uncached binary paths hand such streams out
     * without decompressing them.
     */
    public boolean hasGZipExtension() {
        return "gz".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
    }

    public boolean isDbaseFile() {
        return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
    }

    public boolean isXml() {
        return "xml".equalsIgnoreCase(extension);
    }

    public boolean isMapLayerCsvFile() {
        return "csv".equalsIgnoreCase(extension) && type == ConfigType.MAP_LAYER;
    }

    /**
     * dbz counts as tabular here, but createDBaseFileReader sends it through createInputStream
     * instead of the csv/dbf conversion paths.
     */
    public boolean isTabularFile() {
        return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension)
                || "csv".equalsIgnoreCase(extension) || "geoJson".equalsIgnoreCase(extension);
    }

    /**
     * Reads the cache entry keyed by shapeType + ".sll". On a miss, cacheGeoJsonFile fills both a
     * shape output and a dBase output, and only the shape bytes are used here. Without a cache
     * directory the method throws IllegalStateException, after asserting that a unit test is
     * running.
     */
    public ShapeFileReader createGeoJsonShapeReader(ShapeType shapeType) throws IOException {
        if (storage == null || !storage.getConfigFileCache().isCacheFileAvailable()) {
            assert SystemUtils.isUnitTestRunning();
            throw new IllegalStateException("GeoJSon only supported in unit tests with full data store");
        }

        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(
                configFileCache.createInputStream(this, shapeType + ".sll", true, false))) {
            if (!auto.isNull()) {
                return auto.markSuccessful(
                        new ShapeFileReader(auto.get(), GeoDatum.WGS_1984,
                                true,
                                true));
            }
        }

        // create them
        Output<byte[][]> shapeBytes = Output.of(Clasz.byteArrays.emptyArray());
        Output<byte[][]> dbfBytes = Output.of(Clasz.byteArrays.emptyArray());
        configFileCache.cacheGeoJsonFile(this, shapeType, shapeBytes, dbfBytes);
        return new ShapeFileReader(new ChunkedByteArrayInputStream(shapeBytes.get()), GeoDatum.WGS_1984, true);
    }

    /**
     * sll files are opened directly as WGS 1984 unless their extra header bytes spell the Ordnance
     * Survey name; in that case the reader is closed and the file goes through the shp route
     * below. Without a cache directory, the conversion happens in memory. Otherwise a cache
     * lookup, cacheShpFile and a final lookup follow the same order as createInputStream.
     */
    public ShapeFileReader createShapeFileReader(final GeoDatum geoDatum) throws IOException {
        if (deleted) {
            throw new NoSuchFileException(String.format("File is not available%n%s", this));
        }
        if ("sll".equalsIgnoreCase(extension)) {
            final ShapeFileReader reader = new ShapeFileReader(createInputStream(), GeoDatum.WGS_1984, true);
            if (!new String(reader.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936")) {
                return reader;
            }
            reader.close();
        }
        if (!"shp".equalsIgnoreCase(extension) && !"sll".equalsIgnoreCase(extension)) {
            throw new IllegalArgumentException(String.format("Not a shp file %s", this));
        }
        if (storage == null || !storage.getConfigFileCache().isCacheFileAvailable()) {
            return createUnitTestShapeFileReader(geoDatum);
        }

        final ConfigFileCache configFileCache = storage.getConfigFileCache();

        /* Check if available in cache directory */
        String geoDatumStr = geoDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ?
                "Fixed Ordnance Survey Great Britain 1936" : geoDatum.toString();
        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(
                configFileCache.createInputStream(this, geoDatumStr, true, false))) {
            if (!auto.isNull()) {
                return auto.markSuccessful(new ShapeFileReader(auto.get(), GeoDatum.WGS_1984, true, true));
            }
        }

        // attempt to cache this file
        byte[][] bytes = configFileCache.cacheShpFile(this, geoDatum);
        if (bytes != null)
            return new ShapeFileReader(new ChunkedByteArrayInputStream(bytes), GeoDatum.WGS_1984, true);
        if (deleted) {
            throw new NoSuchFileException(String.format("File is not available%n%s", this));
        }
        // The retry expects caching to have written an uncompressed cache entry, as both asserts
        // state.
        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(configFileCache.createInputStream(this, geoDatumStr, true, false))) {
            assert !auto.isNull();
            assert !IOUtils.isGZipStream(auto.get());
            return auto.markSuccessful(new ShapeFileReader(auto.get(), GeoDatum.WGS_1984, true));
        }
    }

    /**
     * Fallback used without a cache. WGS 1984 input is read directly. For any other datum, all
     * shapes are read, converted to WGS 1984 and rewritten into an in-memory shapefile, so the
     * returned reader is WGS 1984 in both branches.
     */
    private ShapeFileReader createUnitTestShapeFileReader(final GeoDatum geoDatum) throws IOException {
        final FastBufferedInputStream inputStream = getRawStream();
        if (geoDatum == GeoDatum.WGS_1984) {
            return new ShapeFileReader(inputStream, geoDatum, true);
        }
        final GeoMultiPoints geoMultiPoints;
        final ShapeFileType shapeType;
        try (ShapeFileReader reader = new ShapeFileReader(inputStream, geoDatum, false)) {
            geoMultiPoints = reader.readAll();
            shapeType = reader.getType();
        }
        final GeoMultiPoints wgs84geoMultiPoints = geoMultiPoints.convert(GeoDatum.WGS_1984);
        try (ChunkedByteArrayOutputStream shpOutputStream = new ChunkedByteArrayOutputStream(getOriginalFileName())) {
            try (ShapeFileWriter writer = new ShapeFileWriter(shpOutputStream, shapeType, false, false, Clasz.bytes.emptyArray())) {
                writer.write(wgs84geoMultiPoints);
            }
            return new ShapeFileReader(shpOutputStream.toInputStream(), GeoDatum.WGS_1984, false);
        }
    }

    public @Nullable Charset getLastUsedCharset() {
        return lastUsedCharset;
    }

    /**
     * Recorded by createGeoJsonDBaseReaderFromCache; defaults to POLYGON until then.
     */
    private volatile ShapeType lastUsedShapeType = ShapeType.POLYGON;

    public ShapeType getLastUsedShapeType() {
        return lastUsedShapeType;
    }

    /**
     * Overwritten by every dBase and GeoJSON reader call; unlike the charset, the latest value
     * wins.
     */
    private volatile TimeZone lastUsedTimeZone = TimeZoneUtils.GMT;

    public TimeZone getLastUsedTimeZone() {
        return lastUsedTimeZone;
    }

    /**
     * Fails early with IOException when the file is deleted or in error. The first charset
     * recorded wins. For example, a first call with UTF-8 followed by one with ISO-8859-1 logs a
     * configuration error naming "UTF-8" and "ISO-8859-1 (default)", and reads with UTF-8.
     */
    public DBaseFileReader createDBaseFileReader(final Charset charset, final TimeZone timeZone)
            throws IOException {
        Arguments.require.notNull(charset).notNull(timeZone);
        ExceptionUtils.ioExceptionWhen(deleted, "File is not available%n%s", this);
        ExceptionUtils.ioExceptionWhen(error != null, "%s%n%s", error, this);

        Charset usedCharset = lastUsedCharset;
        if (usedCharset != null && !usedCharset.equals(charset)) {
            String prevCharset = toString(usedCharset);
            String newCharset = toString(charset);
            log.error("Config.Error: {} file is referenced multiple times in the configuration but with different charsets {} and {}",
                    getOriginalFileName(), prevCharset, newCharset);
            usedCharset = lastUsedCharset;
        } else {
            usedCharset = charset;
        }

        lastUsedCharset = usedCharset;
        lastUsedTimeZone = timeZone;

        // dbz files are handed to createInputStream; only dbf and csv take the conversion routes
        // below, and any other extension is refused.
        if ("dbz".equalsIgnoreCase(extension)) {
            return new DBaseFileReader(
                    createInputStream(),
                    usedCharset,
                    timeZone);
        }

        final boolean dbf = "dbf".equalsIgnoreCase(extension);
        final boolean csv = "csv".equalsIgnoreCase(extension);
        if (!dbf && !csv) {
            throw new IllegalArgumentException(String.format("Not a dbf or csv file %s", this));
        }
        // Edited files, storage-less files and storages without a cache file are read and
        // converted directly, without the cache.
        return storage != null && storage.getConfigFileCache().isCacheFileAvailable() && !edited
                ? createDBaseFileReaderFromCache(usedCharset, timeZone, dbf)
                : createDbaseFileReaderWithoutCache(usedCharset, timeZone, dbf);
    }

    /**
     * Refuses deleted files and then reads only through the cache path, which itself requires a
     * storage.
     */
    public DBaseFileReader createGeoJsonDBaseFileReader(ShapeType type, TimeZone timeZone) throws IOException {
        Arguments.require.notNull(type).notNull(timeZone);
        if (deleted) {
            throw new NoSuchFileException(String.format("File is deleted %s", this));
        }
        return createGeoJsonDBaseReaderFromCache(type, timeZone);
    }

    /**
     * Without a cache, the raw file is parsed as an ESRI ASCII grid on every call. With a cache, a
     * Coverage stored under the datum's toString key is unmarshalled. On a miss,
     * cacheEsriAsciiGrid writes that entry and it is read back.
     */
    public @Nullable Coverage readEsriAsciiGrid(GeoDatum datumName) throws IOException {
        if (deleted) {
            throw new NoSuchFileException(String.format("File is deleted %s", this));
        }

        if (storage == null || !storage.getConfigFileCache().isCacheFileAvailable()) {
            try (final FastBufferedInputStream inputStream = createRawInputStream()) {
                return CoverageUtils.read(inputStream, getUrl(), new EsriAsciiGridParser(), datumName);
            }
        }

        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        try (FastBufferedInputStream inputStream =
                     configFileCache.createInputStream(this, datumName.toString(), true, false)) {
            if (inputStream != null) return Coverage.unmarshal(inputStream, null, null);
        }
        configFileCache.cacheEsriAsciiGrid(this, datumName);
        try (FastBufferedInputStream inputStream =
                     configFileCache.createInputStream(this, datumName.toString(), true, false)) {
            return Coverage.unmarshal(inputStream, null, null);
        }
    }

    /**
     * Marks the fallback charset in log messages: ISO-8859-1 prints as "ISO-8859-1 (default)", any
     * other charset as its plain name.
     */
    private static String toString(final Charset charset) {
        return charset == StandardCharsets.ISO_8859_1 ? String.format("%s (default)", charset) : charset.toString();
    }

    /**
     * dbf bytes are read as they are. csv content is read fully into memory, converted to dBase
     * format and served from an in-memory buffer named after the file with a dbz extension.
     */
    private DBaseFileReader createDbaseFileReaderWithoutCache(final Charset charset,
                                                              final TimeZone timeZone,
                                                              final boolean dbf) throws IOException {
        if (dbf) {
            return new DBaseFileReader(getRawStream(), charset, timeZone);
        }

        final byte[] bytes;
        try (FastBufferedInputStream inputStream = getRawStream()) {
            bytes = inputStream.readAllBytes();
        }
        try (ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream(
                FileUtils.getPathWithOtherExtension(getOriginalFileName(), "dbz"))) {
            DBaseUtils.convertCsvToDBase(bytes, getOriginalFileName(), charset, outputStream);
            return new nl.ixvodex.util.io.DBaseFileReader(
                    outputStream.toInputStream(),
                    0,
                    charset,
                    timeZone,
                    true,
                    true);
        }
    }

    /**
     * Uses the same three-step order as the other cached readers: existing entry, create, retry.
     */
    private DBaseFileReader createDBaseFileReaderFromCache(final Charset charset,
                                                           final TimeZone timeZone,
                                                           final boolean dbf) throws IOException {
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        final ConfigFileCache configFileCache = storage.getConfigFileCache();

        // Try to find an existing cached version
        final String extension = dbf || charset == StandardCharsets.ISO_8859_1 ? null : charset.name();
        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(
                configFileCache.createInputStream(this, extension, true, false))) {
            if (!auto.isNull()) {
                return auto.markSuccessful(new DBaseFileReader(auto.get(), 0, charset, timeZone, true, true));
            }
        }

        // create them
        byte[][] bytes = dbf ? configFileCache.cacheDbfFile(this) : configFileCache.cacheCsvFile(this, charset);
        if (bytes != null) {
            return new DBaseFileReader(new ChunkedByteArrayInputStream(bytes, this), 0, charset, timeZone, true, true);
        }

        ExceptionUtils.ioExceptionWhen(deleted, "File is not available%n%s", this);
        ExceptionUtils.ioExceptionWhen(error != null, "%s%n%s", error, this);

        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(
                configFileCache.createInputStream(this, extension, true, false))) {
            assert !auto.isNull();
            // Unlike the shape route, this retry expects a gzip-compressed cache entry.
            assert IOUtils.isGZipStream(auto.get());
            return auto.markSuccessful(new DBaseFileReader(auto.get(), 0, charset, timeZone, true, true));
        }
    }

    /**
     * Records the shape type and time zone before reading. The cache entry is keyed by shapeType +
     * ".dbz" and always decoded as UTF-8. On a miss, cacheGeoJsonFile produces both outputs and
     * only the dBase bytes are used here.
     */
    private DBaseFileReader createGeoJsonDBaseReaderFromCache(ShapeType shapeType, TimeZone timeZone)
            throws IOException {
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        this.lastUsedShapeType = shapeType;
        this.lastUsedTimeZone = timeZone;

        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        try (AutoCloseOnFailure<FastBufferedInputStream> auto = new AutoCloseOnFailure<>(
                configFileCache.createInputStream(this, shapeType + ".dbz", true, false))) {
            if (!auto.isNull()) {
                return auto.markSuccessful(new nl.ixvodex.util.io.DBaseFileReader(
                        auto.get(),
                        0,
                        StandardCharsets.UTF_8,
                        timeZone,
                        true,
                        true));
            }
        }

        final Output<byte[][]> shpBytes = Output.of(Clasz.byteArrays.emptyArray());
        final Output<byte[][]> dbzBytes = Output.of(Clasz.byteArrays.emptyArray());
        configFileCache.cacheGeoJsonFile(this, shapeType, shpBytes,dbzBytes);
        return new nl.ixvodex.util.io.DBaseFileReader(
                new ChunkedByteArrayInputStream(dbzBytes.get()),
                0,
                StandardCharsets.UTF_8,
                timeZone,
                true,
                true);
    }

    /**
     * Only storage-backed files are allowed; each call passes the cache a fresh empty HashMap.
     */
    public AutoCloseableXMLStreamReader createXmlStreamReader(
            final PropertyResolver propertyResolver) throws DataStoreException, XMLStreamException {
        ExceptionUtils.illegalStateWhen(storage == null, "not allowed for foreign files");
        return storage.getConfigFileCache().createXmlStreamReader(this, propertyResolver, new HashMap<>());
    }

    /**
     * Keys come from the cache for this file. Each value is resolved through the resolver, and a
     * null value becomes "". The LinkedHashMap keeps the order in which the cache listed the keys.
     */
    public Map<String, String> getProperties(final PropertyResolver propertyResolver) throws Exception {
        ExceptionUtils.illegalStateWhen(storage == null, "not allowed for foreign files");
        String[] propertyKeys = storage.getConfigFileCache().getPropertyKeys(this, propertyResolver);
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        for (String propertyKey : propertyKeys) {
            CollectionUtils.extend(properties, propertyKey, TextUtils.defaultIfNull(propertyResolver.getProperty(propertyKey), ""));
        }
        return properties;
    }

    public String getRootElementName() throws Exception {
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        return storage.getConfigFileCache().getRootElementName(this);
    }

    public @Nullable String getSchemaName() throws Exception {
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        return storage.getConfigFileCache().getSchemaName(this);
    }

    /**
     * A deleted file with no local path raises IOException; one with a path raises
     * NoSuchFileException naming it. Text types are re-encoded from getText, and unsaved bytes
     * take precedence over the file and storage. Storage streams are decompressed unless
     * gzip-named. Runtime exceptions and errors from the callback are rethrown unchanged, while
     * checked ones become IOException.
     */
    public <E extends Throwable> void consumeRaw(final Consumer<FastBufferedInputStream, E> consumer) throws E, IOException {
        if (deleted) {
            File file = getFile();
            if (file == null) {
                throw new IOException(String.format("File %s no longer available in the database", this));
            } else {
                throw new NoSuchFileException(file.getPath());
            }
        }
        if (!type.isBinary()) {
            final String text;
            try {
                text = getText();
            } catch (DataStoreException e) {
                throw new IOException(e);
            }
            try (ChunkedByteArrayOutputStream inputStream = new ChunkedByteArrayOutputStream(getOriginalFileName())) {
                IOUtils.writeText(inputStream, text);
                consumer.accept(inputStream.toInputStream());
            }
        } else if (bytes != null) {
            consumer.accept(new FastByteArrayInputStream(bytes, getOriginalFileName()));
        } else if (storage == null) {
            FileUtils.consume(file, consumer);
        } else {
            try {
                storage.consume(this, in -> {
                    FastBufferedInputStream fin = (FastBufferedInputStream) in;
                    if (hasGZipExtension()) {
                        consumer.accept(fin);
                    } else {
                        consumer.accept(IOUtils.decompressWhenGZ(fin));
                    }
                });
            } catch (RuntimeException | Error e) {
                throw (E) e;
            } catch (Throwable e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Uses the same source priority as consumeRaw. A null stream from storage marks the file
     * deleted before NoSuchFileException is thrown. Any non-IO exception, including
     * DataStoreException from getText, is wrapped in IOException with the original message.
     */
    private FastBufferedInputStream getRawStream() throws IOException {
        try {
            if (!type.isBinary()) {
                String text = getText();
                try (ChunkedByteArrayOutputStream inputStream = new ChunkedByteArrayOutputStream(getOriginalFileName())) {
                    IOUtils.writeText(inputStream, text);
                    return inputStream.toInputStream();
                }
            }
            if (bytes != null) {
                return new FastByteArrayInputStream(bytes);
            }
            if (storage == null) {
                return FileUtils.newBufferedInputStream(file);
            }
            final FastBufferedInputStream inputStream = storage.createInputStream(this);
            if (inputStream == null) {
                this.deleted = true;
                throw new NoSuchFileException(String.format("File is not available%n%s", this));
            } else {
                return inputStream;
            }
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public @Nullable String getFileNamePostFix() {
        return fileNamePostFix;
    }

    public @Nullable String getRevisionComment() {
        return revisionComment;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public void setSynchLevel(final int synchLevel) {
        this.synchLevel = synchLevel;
    }

    public boolean isExternalFile() {
        return storage == null;
    }

    /**
     * editPending comes before edited: markEditPending sets it unless an edit is already pending
     * or done, markEdited clears it, and revert can drop it.
     */
    private volatile boolean edited = false;
    private volatile boolean editPending = false;

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(final boolean edited) {
        this.edited = edited;
    }

    /**
     * Uses PropertyResolver.NONE, so property references are resolved against nothing.
     */
    public <T> T unmarshal(final Class<T> cls) throws DataStoreException, ConfigException {
        return unmarshal(cls, PropertyResolver.NONE);
    }

    /**
     * NONE and storage-less files are rejected. The cache does the unmarshalling and is told
     * whether this type is pre-unmarshalled at startup.
     */
    public <T> T unmarshal(final Class<T> cls, final PropertyResolver propertyResolver)
            throws DataStoreException, ConfigException {
        ExceptionUtils.illegalStateWhen(isNone(), "NONE not allowed");
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        return storage.getConfigFileCache().unmarshal(this, cls,
                propertyResolver, type.isPreUnmarshalledOnStartup());
    }

    /**
     * Requires a RUNNING task run. Builds a resolver from scenario, task, local, workflow-module
     * and region-module properties, in that order. The elapsed time is added to the run's data
     * store access time even when unmarshalling fails, and any exception is converted to
     * DataStoreException.
     */
    public <T> T unmarshal(final Class<T> cls, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor).same(TaskRunStatus.RUNNING, taskRunDescriptor.getStatus());
        final ConfigFilesStorage<?> storage = this.storage;
        ExceptionUtils.illegalStateWhen(storage == null, "no storage");
        ExceptionUtils.illegalStateWhen(isNone(), "NONE not allowed");

        final TaskRunTime runTime = taskRunDescriptor.getRunTime();
        final ElapsedTime elapsedTime = ElapsedTime.start();
        try {
            final Properties scenarioProperties =
                    taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getProperties();
            final PropertyResolver propertyResolver = new PropertyResolver(
                    scenarioProperties,
                    runTime.getTaskProperties().getProperties(),
                    runTime.getLocalProperties(),
                    runTime.getWorkflowDescriptor().getModuleConfigProperties(),
                    runTime.getRegionConfig().getModuleConfigProperties());

            return storage.getConfigFileCache().unmarshal(this, cls, propertyResolver, type.isPreUnmarshalledOnStartup());
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            runTime.incrementDataStoreAccessTime(elapsedTime);
        }
    }

    /**
     * Returns a stored error first. An entry already in the cache counts as valid without
     * validating, but validated is then left unset. Runtime exceptions propagate without setting
     * error. Checked exceptions store their message, so later calls return it without validating
     * again.
     */
    public @Nullable String getValidationError() {
        if (error != null) return error;
        if (validated) return null;
        if (storage != null &&  storage.getConfigFileCache().isCached(this, null)) {
            return null;
        }
        try {
            validateXml();
            validated = true;
            return null;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            error = ExceptionUtils.getMessage(e);
            return error;
        }
    }

    public @Nullable String getError() {
        return error;
    }

    private void validateXml() throws DataStoreException {
        ExceptionUtils.illegalStateWhen(storage == null, "not allowed for foreign files");
        storage.getConfigFileCache().validate(this);
    }

    public boolean isOutdated() {
        return outdated;
    }

    void markOutdated() {
        outdated = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The assert checks that a storage file on disk no longer carries the recorded modification
     * time.
     */
    public void markDeleted() {
        deleted = true;
        assert !isUnmodifiedFilePresent();
    }

    /**
     * True only for storage files whose disk file still has exactly the lastModified recorded at
     * construction.
     */
    private boolean isUnmodifiedFilePresent() {
        if (storage == null) return false;
        java.io.File f = getFile();
        if (f == null) return false;
        return f.lastModified() == modificationTime;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setUnsavedBytes(final @Nullable byte[] bytes) {
        this.bytes = ObjectUtils.unsafeNullable(bytes);
    }

    void setUnsavedText(final @Nullable String text) {
        this.text = text;
    }

    /**
     * Wrapped files give their own name. With no subdirectory, no postfix and a non-empty
     * extension, the fast path joins bare name and extension. Otherwise subdirectory "sub",
     * bareName "a", postfix "_1" and extension "xml" give "sub/a_1.xml", and an empty extension
     * adds no dot. The length sum only sizes the builder.
     */
    public String getOriginalFileName() {
        if (file != null) return file.getName();
        if (subDirectory == null && fileNamePostFix == null && !extension.isEmpty()) return bareName + '.' + extension;
        int length = bareName.length() + 46 + extension.length(); // pre-allocate some more
        if (subDirectory != null) length += subDirectory.length() + 1;
        if (fileNamePostFix != null) length += fileNamePostFix.length() + 1;
        length += extension.length() + 1;
        final StringBuilder builder = new StringBuilder(length);
        if (subDirectory != null) builder.append(subDirectory).append('/');
        builder.append(bareName);
        if (fileNamePostFix != null) builder.append(fileNamePostFix);
        if (extension.isEmpty()) return builder.toString();
        return builder.append('.').append(extension).toString();
    }

    /**
     * Adds the shallow size and the sizes of the listed byte array and strings; text, version and
     * subDirectory are not included in the sum.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(bytes)
                + MemorySizeUtils.sizeOf(overrulingText)
                + MemorySizeUtils.sizeOf(bareName)
                + MemorySizeUtils.sizeOf(extension)
                + MemorySizeUtils.sizeOf(fileNamePostFix)
                + MemorySizeUtils.sizeOf(revisionComment)
                + MemorySizeUtils.sizeOf(error);
    }

    /**
     * False when nothing can be cached: the file is deleted, there is no storage, or binary
     * caching is off. The key mirrors createShapeFileReader, except that sll files check the
     * default null key instead of the datum key.
     */
    public boolean isCacheShapeFileRequired(GeoDatum geoDatum) {
        if (deleted) {
            return false;
        }
        ConfigFilesStorage<?> storage = this.storage;
        if (storage == null) {
            return false;
        }
        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        if (!configFileCache.isCacheBinaryFiles()) {
            return false;
        }
        String extension = null;
        if (geoDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936) {
            extension = "Fixed Ordnance Survey Great Britain 1936";
        } else {
            extension = geoDatum.toString();
        }
        return !configFileCache.isCached(this, TextUtils.equalsIgnoreCase(this.extension, "sll")? null: extension);
    }

    /**
     * Required when either the shapeType + ".sll" entry or the shapeType + ".dbz" entry is
     * missing, since cacheGeoJsonFile writes both.
     */
    public boolean isCacheGeoJsonFileRequired(ShapeType shapeType) {
        if (deleted) {
            return false;
        }
        ConfigFilesStorage<?> storage = this.storage;
        if (storage == null) {
            return false;
        }
        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        if (!configFileCache.isCacheBinaryFiles()) {
            return false;
        }
        return !configFileCache.isCached(this, shapeType + ".sll") ||
                !configFileCache.isCached(this, shapeType + ".dbz");
    }

    /**
     * Binary types need caching only when the cache holds binary files; files in error, deleted
     * files and storage-less files never do.
     */
    public boolean isCachedRequired() {
        if (error != null) return false;
        if (deleted) return false;
        ConfigFilesStorage<?> storage = this.storage;
        if (storage == null) return false;
        final ConfigFileCache configFileCache = storage.getConfigFileCache();
        if (storage.getConfigType().isBinary() && !configFileCache.isCacheBinaryFiles()) return false;
        return !configFileCache.isCached(this, null);
    }

    public boolean isFromDatabase() {
        return storage != null && storage.isDatabase();
    }

    private static int calculateHashCode(final java.io.File file) {
        return calculateHashCode(FileUtils.getNameWithoutExt(file.getName()));
    }

    /**
     * Case-insensitive, so "Grid" and "grid" get the same hash; the name hash then passes through
     * hash() before use.
     */
    public static int calculateHashCode(final String name) {
        return hash(TextUtils.hashIgnoreCase(name));
    }

    public boolean isUsed() {
        return used;
    }

    public void markUsed() {
        used = true;
    }

    /**
     * While an edit is pending or done, setTabularValidationError and isTabularValidationError use
     * the edited slot and leave the saved-version flag untouched.
     */
    private volatile boolean tabularValidationError = false;
    private volatile boolean editedTabularValidationError = false;

    public void markTabularValidationError() {
        setTabularValidationError(true);
    }

    public void setTabularValidationError(boolean tabularValidationError) {
        if (editPending || edited) {
            editedTabularValidationError = tabularValidationError;
        } else {
            this.tabularValidationError = tabularValidationError;
        }
    }

    public boolean isTabularValidationError() {
        if (edited || editPending) return editedTabularValidationError;
        return tabularValidationError;
    }

    public void resetUsed() {
        used = false;
    }

    /**
     * Copies the current tabular error into the edited slot, so reads during the edit start from
     * the saved value; does nothing if an edit is already pending or done.
     */
    public void markEditPending() {
        if (editPending) return;
        if (edited) return;
        editPending = true;
        editedTabularValidationError = tabularValidationError;
    }

    /**
     * Requires a storage, as asserted; with remember set, the storage is told about the edit as
     * well.
     */
    public void markEdited(boolean remember) {
        edited = true;
        editPending = false;
        assert storage != null;
        if (remember) storage.markEdited(this);
    }

    /**
     * A pending edit is dropped without any storage call. A finished edit is reverted by the
     * storage, and edited stays true if that call throws.
     */
    public void revert() throws DataStoreException {
        if (editPending) {
            editPending = false;
            return;
        }
        if (!edited) return;
        assert storage != null;
        try {
            storage.revertEdited(this);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        edited = false;
    }

    /**
     * Does nothing unless edited; if the storage commit throws, edited stays true and the
     * exception is converted to DataStoreException.
     */
    public void commitEdited() throws DataStoreException {
        if (!edited) return;
        assert storage != null;
        try {
            storage.commitEdited(this);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        edited = false;
    }

    /**
     * Formats the message with args. If formatting throws, for example on a mismatched specifier,
     * the args are joined and appended to the raw message instead. NONE is never attached as the
     * source file.
     */
    @Override
    public ConfigException error(String message, final Object... args) {
        try {
            message = String.format(message, args);
        } catch (final Exception e) {
            message = message + " " + TextUtils.join(args);
        }
        return new ConfigException(message, this == NONE ? null : this);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
