/*
 * Represents one configuration file and serves its contents to callers. The file is held by a
 * ConfigFilesStorage, backed by a plain File, or built from in-memory text, and can be read as
 * text, readers, raw or un-gzipped streams, shape and dBase readers, XML stream readers and
 * unmarshalled objects. Reads look first at in-memory overrides (overruling text, unsaved text or
 * bytes), then at the File or the storage. Binary shape, dbf and csv reads go through the
 * storage's ConfigFileCache: on a miss the cache is filled and then opened again. Mutable deleted,
 * outdated, validated and error state is set by callers or by failed reads, and it short-circuits
 * later calls.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.exolab.castor.xml.ValidationException;

/**
 * The hash handed to Entry comes only from the bare name, case-insensitively, so files that differ
 * in extension, version or storage share a hash and are told apart by equals.
 */
public final class ConfigFile extends Entry implements Comparable<ConfigFile>, InputStreamFactory {
    public static final Clasz<ConfigFile> clasz = Clasz.get(ConfigFile.class);
    /**
     * Gives every instance, NONE included, a distinct sequential identity; getAndIncrement keeps
     * it unique across threads.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(0);

    /**
     * Version given by the two-argument File constructor, which also leaves the subdirectory null.
     */
    public static final String VERSION_LESS = "versionless";
    /**
     * Sentinel with bare name "none", empty extension and version, no type, no storage and the
     * smallest possible modification time; toString prints NONE for it.
     */
    public static final ConfigFile NONE = new ConfigFile();

    /**
     * Null for instances built from a File or from text; most read paths branch on this to choose
     * between the storage and the local File or in-memory content, and methods such as
     * getStorageName and unmarshal dereference it directly.
     */
    private final ConfigFilesStorage storage;

    private final int identity;
    /**
     * Set only by the File constructors; when null, getFile derives a path from the storage
     * directory instead.
     */
    private final File file;
    private final String subDirectory;
    private final String bareName;
    private final String version;
    private final String extension;
    /**
     * Decides whether getName appends the extension; the File and text constructors set it
     * whenever the extension is non-empty.
     */
    private final boolean nameIncludesExtension;
    /**
     * Taken from File.lastModified, from the clock for text-built files, or from the storage; it
     * is the first field equals compares, so the same name with a new time is a different file.
     */
    private final long modificationTime;

    private final ConfigType type;
    private final String fileNamePostFix;
    private final String revisionComment;
    /**
     * Mutable, yet compared by equals(ConfigFile), so changing it changes which instances are
     * equal.
     */
    private int synchLevel;
    /**
     * -1 means no handle is held; resetBlobHandle restores that value.
     */
    private long blobHandle = -1;
    /**
     * Unsaved text; getText and getReader return it unless overrulingText is set, which takes
     * precedence.
     */
    private String text = null;
    /**
     * Unsaved binary content; consulted only for binary types, ahead of the File or the storage.
     */
    private byte[] bytes = null;
    private String overrulingText = null;
    /**
     * Validation or caching message; once set, getValidationError returns it,
     * createDBaseFileReader throws it and isCachedRequired reports false.
     */
    private String error = null;
    private boolean outdated = false;
    private boolean deleted = false;
    private boolean validated = false;

    /**
     * Volatile so that a charset recorded by createDBaseFileReader on one thread is visible to
     * readers on another.
     */
    private volatile Charset lastUsedCharset = null;

    /**
     * Orders by bare name, extension, version, extension flag and type. This differs from
     * compareTo, which checks the extension flag before the version. For example, "a.xml" version
     * "2" without the flag sorts after version "1" with the flag here, but compareTo puts the
     * flagless file first.
     */
    public static int nameComparator(final ConfigFile file1, final ConfigFile file2) {
        if (file1 == file2) return 0;
        int result = file1.bareName.compareTo(file2.bareName);
        if (result != 0) return result;
        result = file1.extension.compareTo(file2.extension);
        if (result != 0) return result;
        result = file1.version.compareTo(file2.version);
        if (result != 0) return result;
        result = Boolean.compare(file1.nameIncludesExtension, file2.nameIncludesExtension);
        if (result != 0) return result;
        return file1.type.compareTo(file2.type);
    }

    /**
     * Storage-backed instance: the type comes from the storage, file stays null so paths are
     * derived from the storage directory, and subDirectory and fileNamePostFix may be null.
     */
    public ConfigFile(final ConfigFilesStorage storage, final String subDirectory, final String bareName, final String extension, final boolean nameIncludesExtension,
                      final String version, final long modificationTime, final String fileNamePostFix, final String revisionComment, final int synchLevel) {
        // The super call must come first, so the hash is computed before the arguments are
        // checked.
        super(calculateHashCode(bareName));
        this.identity = IDENTITY_FACTORY.getAndIncrement();
        Arguments.require.notNull(bareName)
                .notNull(extension)
                .notNull(version)
                .notNull(storage);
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

    public ConfigFile(final File file, final ConfigType type) {
        this(file, null, type, VERSION_LESS);
    }

    /**
     * File-backed instance without storage. For "rivers.xml" the bare name is "rivers", the
     * extension "xml" and the flag true; when getFileExt yields an empty extension the flag is
     * false and getName returns just the bare name.
     */
    public ConfigFile(final File file, final String subDirectory, final ConfigType type, final String version) {
        super(calculateHashCode(file));
        this.identity = IDENTITY_FACTORY.getAndIncrement();
        Arguments.require.notNull(file)
                .notNull(type);

        this.storage = null;
        this.subDirectory = subDirectory;
        this.bareName = FileUtils.getNameWithoutExt(file.getName());
        final String ext = FileUtils.getFileExt(file);
        this.nameIncludesExtension = !ext.isEmpty();
        this.extension = ext;
        this.version = version;
        this.file = file;
        // Snapshot taken once; later edits on disk do not update it, which markDeleted's assertion
        // relies on.
        this.modificationTime = file.lastModified();

        this.type = type;
        this.fileNamePostFix = null;
        this.revisionComment = null;
        this.synchLevel = 0;
    }

    public void setLastUsedCharset(final Charset lastUsedCharset) {
        this.lastUsedCharset = lastUsedCharset;
    }

    /**
     * Defaults the extension to "xml".
     */
    public ConfigFile(final String bareName, final String version, final String text, final ConfigType type) {
        this(bareName, "xml", version, text, type);
    }

    /**
     * Text-built instance with neither storage nor file. The extension is not checked by
     * Arguments, but its isEmpty call right below means it must be non-null. The modification time
     * is the clock at construction, so two instances made from the same text are equal only if
     * created in the same millisecond.
     */
    public ConfigFile(final String bareName, final String extension, final String version, final String text, final ConfigType type) {
        super(calculateHashCode(bareName));
        this.identity = IDENTITY_FACTORY.getAndIncrement();
        Arguments.require.notNull(bareName)
                .notNull(version);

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

    private ConfigFile() {
        // Hash 0, unlike other instances whose hash derives from the bare name.
        super(0);
        this.identity = IDENTITY_FACTORY.getAndIncrement();
        this.storage = null;
        this.subDirectory = null;
        this.bareName = "none";
        this.extension = "";
        this.nameIncludesExtension = false;
        this.version = "";
        this.file = null;
        this.modificationTime = Long.MIN_VALUE;

        this.type = null;
        this.text = null;
        this.fileNamePostFix = null;
        this.revisionComment = null;
        this.synchLevel = 0;
    }

    public String getSubDirectory() {
        return subDirectory;
    }

    /**
     * Resolves text in a fixed order: binary types and deleted files are rejected first, then
     * overrulingText, then unsaved text, then the local File or the storage. A NoSuchFileException
     * from the File marks the instance deleted, so later calls fail at the deleted check without
     * touching disk. The storage reader is closed by try-with-resources, and any failure there is
     * wrapped in DataStoreException.
     */
    public String getText() throws DataStoreException {
        if (type.isBinary())
            throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
        if (deleted)
            throw new DataStoreException("File is not available\n" + this);

        if (null != overrulingText)
            return overrulingText;
        if (null != this.text)
            return this.text;

        if (null == storage) {
            assert null != file;
            try {
                return FileUtils.readText(file);
            } catch (NoSuchFileException e) {
                deleted = true;
                throw new DataStoreException("File is not available\n" + this);
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        } else {
            try (Reader text = storage.getText(this)) {
                return IOUtils.readAll(text);
            } catch (Exception e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Same lookup order as getText, but a deleted file yields null rather than an exception. The
     * caller owns the returned reader and must close it. Local files are decoded by
     * AutoCharsetStreamReader, with the platform default charset as the fallback.
     */
    public Reader getReader() throws IOException {
        if (type.isBinary())
            throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
        if (deleted)
            return null;

        if (null != overrulingText)
            return new StringReader(overrulingText);
        if (null != this.text)
            return new StringReader(this.text);

        if (null == storage) {
            assert null != file;
            return new AutoCharsetStreamReader(FileUtils.newBufferedInputStream(file), Charset.defaultCharset());
        } else {
            try {
                return storage.getText(this);
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the explicit File, or else the storage directory joined with getOriginalFileName;
     * returns null when the storage has no directory.
     */
    public File getFile() {
        if (null != file)
            return file;

        if (storage.getDir() == null)
            return null;

        // The child path can contain a subdirectory and postfix, e.g. "maps/rivers_v2.shp".
        return new File(storage.getDir(), getOriginalFileName());
    }

    /**
     * Requires a storage; the local copy is obtained from the storage's ConfigFileCache.
     */
    public File getLocalFile() throws IOException {
        if (null == storage)
            throw new IllegalStateException("storage == null");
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
     * With the flag set, bare name "rivers" and extension "xml" give "rivers.xml"; without it,
     * just "rivers".
     */
    public String getName() {
        if (nameIncludesExtension)
            return bareName + "." + extension;
        else
            return bareName;
    }

    public String getStorageName() {
        return storage.getName();
    }

    public ConfigFilesStorage getStorage() {
        return storage;
    }

    public String getVersion() {
        return version;
    }

    public long getModifiedTime() {
        return modificationTime;
    }

    /**
     * Chooses among four forms: the File path; "name version" without storage; storage URL plus
     * "/" plus the original file name for non-database storage; and storage name, original file
     * name and version for database storage.
     */
    public String getUrl() {
        if (null != file)
            return file.getPath();

        if (null == storage)
            return getName() + " " + version;

        return !storage.isDatabase() ? storage.getUrl() + "/" + getOriginalFileName() : storage.getName() + "/" + getOriginalFileName() + " " + version;
    }

    /**
     * Like getUrl but uses the storage name instead of its URL for non-database storage; toString
     * relies on it.
     */
    public String getShortUrl() {
        if (null != file)
            return file.getPath();

        if (null == storage)
            return getName() + " " + version;

        return !storage.isDatabase() ? storage.getName() + "/" + getOriginalFileName() : storage.getName() + "/" + getOriginalFileName() + " " + version;
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public void setBlobHandle(final long blobHandle) {
        this.blobHandle = blobHandle;
    }

    public void resetBlobHandle() {
        blobHandle = -1;
    }

    @Override public String toString() {
        if (this == NONE) return "NONE";

        return getShortUrl();
    }

    /**
     * The hash comparison rejects most mismatches before any field is read; the exact-class test
     * then admits only ConfigFile, which is final.
     */
    @Override public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (null == obj) return false;
        if (obj.hashCode() != hashCode()) return false;
        if (obj.getClass() != ConfigFile.class) return false;

        return equals((ConfigFile) obj);
    }

    /**
     * Compares modification time first. A file-backed instance without storage then compares only
     * File paths. Otherwise the storages must be the same reference, and the extension flag,
     * synchLevel and five name strings must match. The type and the unsaved content are not
     * compared.
     */
    public boolean equals(final ConfigFile that) {
        if (this == that) return true;
        if (null == that) return false;
        if (this.modificationTime != that.modificationTime) return false;

        if (null == this.storage && null != this.file) {
            if (null == that.file) return false;
            return TextUtils.equals(this.file.getPath(), that.file.getPath());
        }

        if (this.storage != that.storage) return false;
        if (this.nameIncludesExtension != that.nameIncludesExtension) return false;
        if (this.synchLevel != that.synchLevel) return false;

        // All five strings pass TextUtils.hashCodeEquals before any of them is compared with
        // TextUtils.equals; each pair must pass both.
        if (!TextUtils.hashCodeEquals(this.bareName, that.bareName)) return false;
        if (!TextUtils.hashCodeEquals(this.extension, that.extension)) return false;
        if (!TextUtils.hashCodeEquals(this.version, that.version)) return false;
        if (!TextUtils.hashCodeEquals(this.subDirectory, that.subDirectory)) return false;
        if (!TextUtils.hashCodeEquals(this.fileNamePostFix, that.fileNamePostFix)) return false;

        if (!TextUtils.equals(this.bareName, that.bareName)) return false;
        if (!TextUtils.equals(this.extension, that.extension)) return false;
        if (!TextUtils.equals(this.version, that.version)) return false;
        if (!TextUtils.equals(this.subDirectory, that.subDirectory)) return false;
        if (!TextUtils.equals(this.fileNamePostFix, that.fileNamePostFix)) return false;

        return true;
    }

    /**
     * Matches against loose field values without building an instance; storage, synchLevel and
     * File are not compared.
     */
    public boolean equals(final String otherBareName, final String otherExt, final boolean otherNameIncludesExtension, final String otherSubDirectory, final String otherFileNamePostFix,
                          final String otherVersion, final long otherModificationTime) {
        if (this.modificationTime != otherModificationTime) return false;
        if (otherNameIncludesExtension != this.nameIncludesExtension) return false;

        if (!TextUtils.hashCodeEquals(otherBareName, this.bareName)) return false;
        if (!TextUtils.hashCodeEquals(otherExt, this.extension)) return false;
        if (!TextUtils.hashCodeEquals(otherVersion, this.version)) return false;
        if (!TextUtils.hashCodeEquals(otherSubDirectory, this.subDirectory)) return false;
        if (!TextUtils.hashCodeEquals(otherFileNamePostFix, this.fileNamePostFix)) return false;

        if (!TextUtils.equals(otherBareName, this.bareName)) return false;
        if (!TextUtils.equals(otherExt, this.extension)) return false;
        if (!TextUtils.equals(otherVersion, this.version)) return false;
        if (!TextUtils.equals(otherSubDirectory, this.subDirectory)) return false;
        if (!TextUtils.equals(otherFileNamePostFix, this.fileNamePostFix)) return false;

        return true;
    }

    /**
     * Ignores modification time, and for storage-backed or text-built files also the extension
     * flag, synchLevel, subDirectory and postfix; File-backed files still compare by path only.
     */
    public boolean equalsIgnoreModificationTime(final ConfigFile that) {
        if (this == that) return true;
        if (null == that) return false;

        if (null == this.storage && null != this.file) {
            if (null == that.file) return false;
            return TextUtils.equals(this.file.getPath(), that.file.getPath());
        }

        if (this.storage != that.storage) return false;
        if (!TextUtils.hashCodeEquals(this.bareName, that.bareName)) return false;
        if (!TextUtils.hashCodeEquals(this.extension, that.extension)) return false;
        if (!TextUtils.hashCodeEquals(this.version, that.version)) return false;
        if (!TextUtils.equals(this.bareName, that.bareName)) return false;
        if (!TextUtils.equals(this.extension, that.extension)) return false;
        if (!TextUtils.equals(this.version, that.version)) return false;

        return true;
    }

    /**
     * Compares only bare name and extension, so the same file from different storages or versions
     * matches.
     */
    public boolean nameAndExtensionEquals(final ConfigFile that) {
        if (this == that) return true;
        if (null == that) return false;
        if (!TextUtils.hashCodeEquals(this.bareName, that.bareName)) return false;
        if (!TextUtils.hashCodeEquals(this.extension, that.extension)) return false;
        if (!TextUtils.equals(this.bareName, that.bareName)) return false;
        if (!TextUtils.equals(this.extension, that.extension)) return false;

        return true;
    }

    /**
     * Takes precedence over unsaved and stored text in getText and getReader; passing null lets
     * those sources show again.
     */
    public void setOverrulingText(final String overrulingText) {
        this.overrulingText = overrulingText;
    }

    /**
     * Storage, modification time and subdirectory play no part, so two files can compare as 0
     * while equals reports them unequal.
     */
    @Override public int compareTo(final ConfigFile other) {
        int result = bareName.compareTo(other.bareName);
        if (result != 0) return result;
        result = extension.compareTo(other.extension);
        if (result != 0) return result;
        result = Boolean.compare(nameIncludesExtension, other.nameIncludesExtension);
        if (result != 0) return result;
        result = version.compareTo(other.version);
        if (result != 0) return result;
        return type.compareTo(other.type);
    }

    /**
     * The stream is closed after the consumer returns or throws.
     */
    public <E extends Throwable> void consume(Consumer<InputStream, E> consumer) throws IOException, E {
        try (InputStream in = createInputStream()) {
            consumer.accept(in);
        }
    }

    /**
     * Text types and storage-less files get the raw stream unchanged. For binary storage files,
     * dbf, csv and shp are rejected in favour of their dedicated readers. With binary caching off,
     * the stream is returned as stored for gz and dbz and otherwise wrapped in
     * OptionalGZIPInputStream. With caching on, a cache miss triggers cacheBinaryFile, the deleted
     * and error state is checked again, and the cache is opened a second time.
     */
    public InputStream createInputStream() throws IOException {
        if (deleted)
            throw new NoSuchFileException("File is not available\n" + this);

        if (null == storage)
            return getRawStream();

        if (!type.isBinary())
            return getRawStream();

        // dbz is not rejected here; createDBaseFileReader relies on this method for dbz files.
        if ("dbf".equalsIgnoreCase(extension))
            throw new IllegalArgumentException("Use createDbaseReader for dbf files");
        if ("csv".equalsIgnoreCase(extension))
            throw new IllegalArgumentException("Use createDbaseReader for csv files");
        if ("shp".equalsIgnoreCase(extension))
            throw new IllegalArgumentException("Use createShapeReader for shp files");

        final ConfigFileCache cache = storage.getConfigFileCache();
        if (!cache.isCacheBinaryFiles())
            return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());

        InputStream in = cache.createInputStream(this, null, true);
        if (null != in)
            return in;

        // The deleted and error checks below run after caching so that state set during caching is
        // reported before the cache is reopened.
        cache.cacheBinaryFile(this);
        if (deleted)
            throw new NoSuchFileException("File is not available\n" + this);
        if (null != error)
            throw new IOException(error + "\n" + this);

        in = cache.createInputStream(this, null, true);
        return in;
    }

    /**
     * Same routing as createInputStream without the cache and without rejecting dbf, csv or shp.
     */
    public InputStream createRawInputStream() throws IOException {
        if (deleted)
            throw new NoSuchFileException("File is not available\n" + this);

        if (null == storage)
            return getRawStream();

        if (!type.isBinary())
            return getRawStream();

        return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());
    }

    /**
     * gz and dbz are treated as already compressed, so callers pass their bytes through without an
     * OptionalGZIPInputStream wrapper.
     */
    public boolean hasGZipExtension() {
        return "gz".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
    }

    public boolean isDbaseFile() {
        return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
    }

    public boolean isMapLayerCsvFile() {
        return "csv".equalsIgnoreCase(extension) && type == ConfigType.MAP_LAYER;
    }

    public boolean isTabularFile() {
        return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension) || "csv".equalsIgnoreCase(extension);
    }

    /**
     * The extension comes from the original file name, not the extension field. An sll file is
     * first opened in WGS 1984 and returned as-is unless its extra header text names the Ordnance
     * Survey Great Britain 1936 datum; in that case it is closed and handled like a shp file.
     * Without a usable cache the conversion runs in memory; otherwise the cache is keyed by datum
     * name, filled on a miss and reopened.
     */
    public ShapeFileReader createShapeFileReader(GeoDatum datum) throws IOException {
        if (deleted)
            throw new NoSuchFileException("File is not available\n" + this);
        final String name = getOriginalFileName();
        String ext = FileUtils.getFileExt(name);
        if ("sll".equalsIgnoreCase(ext)) {
            // size() returns -1 when the cache holds binary files, so the reader gets no length in
            // that case.
            ShapeFileReader shp = new ShapeFileReader(createInputStream(), size(), name, GeoDatum.WGS_1984, true);
            String headerString = new String(shp.getAdditionalHeaderBytes());
            if (!headerString.equals("Ordnance Survey Great Britain 1936"))
                return shp;
            shp.close();
        }

        if (!("shp".equalsIgnoreCase(ext) || "sll".equalsIgnoreCase(ext)))
            throw new IllegalArgumentException("Not a shp file " + this);

        if (null == storage || !storage.getConfigFileCache().isCacheFileAvailable())
            return createUnitTestShapeFileReader(datum);

        final ConfigFileCache cache = storage.getConfigFileCache();
        // The Great Britain 1936 datum gets its own cache key, so its converted variant is stored
        // separately from one keyed by the datum's plain name; datum must be non-null for
        // toString.
        final String datumName = datum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ? "Fixed Ordnance Survey Great Britain 1936" : datum.toString();

        InputStream in = cache.createInputStream(this, datumName, true);
        if (null != in)
            return new ShapeFileReader(in, -1, name, GeoDatum.WGS_1984, true, true);

        // After filling the cache, the stream reopened below holds uncompressed points already
        // converted to WGS 1984.
        cache.cacheShpFile(this, datum);
        if (deleted)
            throw new NoSuchFileException("File is not available\n" + this);

        in = cache.createInputStream(this, datumName, true);
        assert null != in;
        assert !IOUtils.isGZipStream(in);
        return new ShapeFileReader(in, -1, name, GeoDatum.WGS_1984, true);

    }

    /**
     * For WGS 1984 the raw stream is read directly. For any other datum, every point is read in
     * that datum, converted to WGS 1984, written to an in-memory shape file and read back, so the
     * whole file is held in memory.
     */
    private ShapeFileReader createUnitTestShapeFileReader(final GeoDatum datum) throws IOException {
        final InputStream in = getRawStream();
        if (datum == GeoDatum.WGS_1984)
            return new ShapeFileReader(in, size(), getUrl(), datum, true);

        GeoMultiPoints points;

        final ShapeFileType type;
        try (ShapeFileReader reader = new ShapeFileReader(in, -1, getOriginalFileName(), datum, false)) {
            points = reader.readAll();
            type = reader.getType();
        }

        points = points.convert(GeoDatum.WGS_1984);

        ChunkedByteArrayOutputStream tmp = new ChunkedByteArrayOutputStream();
        try (ShapeFileWriter writer = new ShapeFileWriter(tmp, getShortUrl(), type, false, false, Clasz.bytes.emptyArray())) {
            writer.write(points);
        }

        return new ShapeFileReader(tmp.toInputStream(), -1, getUrl(), GeoDatum.WGS_1984, false);
    }

    public Charset getLastUsedCharset() {
        return lastUsedCharset;
    }

    /**
     * Rejects deleted files and rethrows a stored validation error. It records the charset, then
     * routes by the extension of the File path or original name. dbz goes through
     * createInputStream. Without a usable cache, dbf is read raw and csv is converted to dBase in
     * memory. With a cache, a miss fills it for dbf or csv, the state is checked again and the
     * cache is reopened.
     */
    public DBaseFileReader createDBaseFileReader(final Charset fileEncoding, final TimeZone timeZone) throws IOException {
        if (deleted)
            throw new NoSuchFileException("File is deleted " + this);
        if (null != error)
            throw new IOException(error);// throw the validation error

        final File file = getFile();
        final String path = null != file ? file.getPath() : getOriginalFileName();

        // Recorded before the extension check, so the charset is kept even when the file is then
        // rejected as neither dbf nor csv.
        lastUsedCharset = fileEncoding;
        final String ext = FileUtils.getFileExt(path);
        if ("dbz".equalsIgnoreCase(ext))
            return new DBaseFileReader(createInputStream(), path, fileEncoding, timeZone);

        final boolean isDbf = "dbf".equalsIgnoreCase(ext);
        final boolean isCsv = "csv".equalsIgnoreCase(ext);
        if (!(isDbf || isCsv))
            throw new IllegalArgumentException("Not a dbf or csv file " + this);

        if (null == storage || !storage.getConfigFileCache().isCacheFileAvailable()) {
            if (isDbf)
                return new DBaseFileReader(getRawStream(), path, fileEncoding, timeZone);
            else {
                byte[] bytes;
                try (InputStream in = getRawStream()) {
                    bytes = IOUtils.readBytes(in);
                }
                ChunkedByteArrayOutputStream tmp = new ChunkedByteArrayOutputStream();
                // The whole csv is held as bytes and converted into an in-memory dBase image named
                // with a dbz extension.
                DBaseUtils.convertCsvToDBase(bytes, getOriginalFileName(), fileEncoding, tmp, FileUtils.getPathWithOtherExtension(getOriginalFileName(), "dbz"), fileEncoding);
                return new DBaseFileReader(tmp.toInputStream(), path, 0, fileEncoding, timeZone, true);
            }
        }

        final ConfigFileCache cache = storage.getConfigFileCache();
        // dbf files and csv files read with DEFAULT_CHARSET (compared by reference) share the null
        // key. A csv read with any other charset is keyed by that charset's name, so each encoding
        // is cached as its own converted copy.
        final String variant = isDbf || fileEncoding == DBaseUtils.DEFAULT_CHARSET ? null : fileEncoding.name();

        InputStream in = cache.createInputStream(this, variant, true);
        if (null != in)
            return new DBaseFileReader(in, path, 0, fileEncoding, timeZone, true);

        if (isDbf)
            cache.cacheDbfFile(this);
        else
            cache.cacheCsvFile(this, fileEncoding);
        if (deleted)
            throw new NoSuchFileException("File is deleted " + this);
        if (null != error)
            throw new IOException(error);// throw the validation error

        in = cache.createInputStream(this, variant, true);
        assert null != in;
        assert IOUtils.isGZipStream(in);
        return new DBaseFileReader(in, path, 0, fileEncoding, timeZone, true);
    }

    /**
     * Requires a storage; the property map handed to the cache is discarded.
     */
    public XMLStreamReader createXmlStreamReader(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, Properties properties, Properties localProperties)
            throws DataStoreException, XMLStreamException {
        return storage.getConfigFileCache().createXmlStreamReader(this, regionConfig, workflowDescriptor, properties, localProperties, new HashMap<>());
    }

    /**
     * The cache fills props while the document streams through it; readAll drives the reader to
     * the end so that every part of the document passes through, and the reader is closed even if
     * reading fails.
     */
    public Map<String, String> getProperties(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, Properties properties, Properties localProperties) throws DataStoreException {
        final HashMap<String, String> props = new HashMap<>();
        try {
            final XMLStreamReader xr = storage.getConfigFileCache().createXmlStreamReader(this, regionConfig, workflowDescriptor, properties, localProperties, props);
            try {
                readAll(xr);
            } finally {
                xr.close();
            }
        } catch (XMLStreamException e) {
            throw new DataStoreException(e);
        }
        return props;
    }

    /**
     * Advances with nextTag and reads the text of each start element. getElementText failures,
     * such as those on elements with child elements, are ignored. An XMLStreamException from
     * nextTag, for instance on non-whitespace text between tags, silently ends the loop.
     */
    private static void readAll(XMLStreamReader xr) {
        try {
            while (xr.hasNext()) {
                final int event = xr.nextTag();
                try {
                    if (event == XMLEvent.START_ELEMENT)
                        xr.getElementText();
                } catch (Exception ignore) {
                }
            }
        } catch (XMLStreamException ignore) {
        }
    }

    public String getRootElementName() throws Exception {
        return storage.getConfigFileCache().getRootElementName(this);
    }

    public String getSchemaName() throws Exception {
        return storage.getConfigFileCache().getSchemaName(this);
    }

    /**
     * Deleted files fail with IOException when no File path can be derived, else with
     * NoSuchFileException naming the path. Text types are re-encoded into memory from getText,
     * unsaved bytes are served directly, and the local File or storage is used otherwise. On the
     * storage path, runtime exceptions and errors pass through, and every other Throwable,
     * including the consumer's own checked exception, becomes an IOException.
     */
    public <E extends Throwable> void consumeRaw(final Consumer<InputStream, E> consumer) throws E, IOException {
        if (deleted) {
            if (getFile() == null)
                throw new IOException(String.format("File %s no longer available in the database", this));
            else
                throw new NoSuchFileException(getFile().getPath());
        }
        if (!type.isBinary()) {
            String text;
            try {
                text = getText();
            } catch (DataStoreException e) {
                throw new IOException(e);
            }

            final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
            IOUtils.writeText(out, text);
            consumer.accept(out.toInputStream());
            return;
        }

        if (null != bytes) {
            consumer.accept(new ByteArrayInputStream(bytes));
            return;
        }

        if (null == storage) {
            FileUtils.consume(file, consumer);
            return;
        }

        try {
            storage.consume(this, in -> {
                // gz and dbz bytes reach the consumer as stored; everything else goes through
                // OptionalGZIPInputStream.
                if (hasGZipExtension())
                    consumer.accept(in);
                else
                    consumer.accept(new OptionalGZIPInputStream(in));
            });
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Text types are re-encoded from getText into an in-memory stream. Binary files come from
     * unsaved bytes, the local File or the storage, with no gzip handling; createInputStream and
     * createRawInputStream add that. Every exception, runtime ones included, is wrapped in
     * IOException.
     */
    public InputStream getRawStream() throws IOException {
        try {
            if (!type.isBinary()) {
                String text = getText();
                final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
                IOUtils.writeText(out, text);
                return out.toInputStream();
            }

            if (null != bytes)
                return new ByteArrayInputStream(bytes);

            if (null == storage)
                return FileUtils.newBufferedInputStream(file);

            return storage.createInputStream(this);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Returns -1 for unknown, which happens when the storage cache holds binary files or the type
     * is text (its bytes are only produced by re-encoding); otherwise it gives the unsaved byte
     * count, the File length or the size reported by the storage.
     */
    public long size() throws IOException {
        //if cache is available do not use config manager
        if (null != storage && storage.getConfigFileCache().isCacheBinaryFiles())
            return -1;

        if (!type.isBinary())
            return -1;

        if (null != bytes)
            return bytes.length;

        if (null == storage)
            return file.length();

        try {
            return storage.getSize(this);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getFileNamePostFix() {
        return fileNamePostFix;
    }

    public String getRevisionComment() {
        return revisionComment;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public void setSynchLevel(int synchLevel) {
        this.synchLevel = synchLevel;
    }

    /**
     * True for both File-backed and text-built instances.
     */
    public boolean isExternalFile() {
        return storage == null;
    }

    /**
     * Requires a storage; no workflow or region context and empty properties are passed to the
     * cache.
     */
    public <T> T unmarshal(final Class<T> clasz) throws DataStoreException {
        return storage.getConfigFileCache().unmarshal(this, clasz, null, null, Properties.NONE, Properties.NONE);
    }

    public <T> T unmarshal(final Class<T> clasz, final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final Properties properties, final Properties localProperties)
            throws DataStoreException {
        return storage.getConfigFileCache().unmarshal(this, clasz, workflowDescriptor, regionConfig, properties, localProperties);
    }

    /**
     * Only accepted for a task run whose status is RUNNING. The elapsed nanoseconds are added to
     * the run's data store access time in the finally block, so failed unmarshals are counted too;
     * ValidationException is wrapped in DataStoreException.
     */
    public <T> T unmarshal(final Class<T> clasz, final TaskRunDescriptor taskRun) throws DataStoreException {
        Arguments.require.notNull(taskRun).same(TaskRunStatus.RUNNING, taskRun.getStatus());

        final TaskRunTime runTime = taskRun.getRunTime();
        long time = System.nanoTime();
        try {
            return storage.getConfigFileCache().unmarshal(
                    this,
                    clasz,
                    runTime.getWorkflowDescriptor(),
                    runTime.getRegionConfig(),
                    runTime.getLocalProperties(),
                    taskRun.getTaskDescriptor().getWhatIfScenarioDescriptor().getWhatIfScenario().getProperties());
        } catch (ValidationException e) {
            throw new DataStoreException(e);
        } finally {
            runTime.incrementDataStoreAccessTime(System.nanoTime() - time);
        }
    }

    /**
     * The result is remembered. A stored error is returned at once, a validated file returns null,
     * and a file already present in the storage cache counts as valid. Otherwise it validates: on
     * success validated is set; a checked exception's message is stored in error and returned;
     * runtime exceptions propagate and nothing is stored.
     */
    public String getValidationError() {
        if (null != error)
            return error;

        if (validated)
            return null;

        if (null != storage && storage.getConfigFileCache().isCached(this, null))
            return null;

        try {
            validateXml();
            validated = true;
            return null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            return error = ExceptionUtils.getMessage(e);
        }
    }

    public String getError() {
        return error;
    }

    /**
     * Storage-less files are not validated, so getValidationError treats them as valid.
     */
    private void validateXml() throws DataStoreException {
        if (null == storage)
            return;
        storage.getConfigFileCache().validate(this);
    }

    public boolean isOutdated() {
        return outdated;
    }

    public void markOutdated() {
        this.outdated = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * For storage files that resolve to a File, the file on disk must no longer have this
     * instance's modification time; a removed file reports 0 from File.lastModified, which
     * satisfies this unless the stored time was also 0.
     */
    public void markDeleted() {
        this.deleted = true;
        assert null == storage || null == getFile() || getFile().lastModified() != modificationTime;
    }

    public void setError(final String error) {
        this.error = error;
    }

    /**
     * Consulted only for binary types and ahead of the File or storage.
     */
    public void setUnsavedBytes(final byte[] bytes) {
        this.bytes = bytes;
    }

    public void setUnsavedText(final String text) {
        this.text = text;
    }

    /**
     * Local files use the File name. Without subdirectory or postfix and with an extension, it is
     * simply bare name plus extension. Otherwise the name is assembled as subdirectory, "/", bare
     * name, postfix with no separator, then "." and the extension when that is non-empty. For
     * example "maps", "rivers", "_v2" and "shp" give "maps/rivers_v2.shp".
     */
    public String getOriginalFileName() {
        if (null != file)
            return file.getName();

        if (null == subDirectory && null == fileNamePostFix && !extension.isEmpty())
            return bareName + "." + extension;

        // create a single StringBuilder to create the whole filePath as efficiently as possible
        int size = bareName.length() + 23 + 23 + extension.length();
        if (null != subDirectory)
            size += subDirectory.length() + 1/* length of separator */;
        if (null != fileNamePostFix)
            size += fileNamePostFix.length() + 1/* length of separator */;
        size += extension.length() + 1; // separator '.'
        final StringBuilder result = new StringBuilder(size);
        if (null != subDirectory) {
            result.append(subDirectory);
            result.append('/');
        }
        result.append(bareName);
        if (null != fileNamePostFix)
            result.append(fileNamePostFix);
        if (extension.isEmpty())
            return result.toString();

        result.append('.');
        result.append(extension);
        return result.toString();
    }

    /**
     * Always counts the shallow size, the unsaved bytes and the overruling text. Each name,
     * postfix, comment and error string is counted only when the predicate accepts it, and the
     * predicate may receive null for the postfix, comment and error.
     */
    public long getMemorySize(Predicate<String, Error> cacheByteArray) {
        long size = clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(bytes)
                + MemorySizeUtils.sizeOf(overrulingText);
        if (cacheByteArray.test(bareName))
            size += MemorySizeUtils.sizeOf(bareName);
        if (cacheByteArray.test(extension))
            size += MemorySizeUtils.sizeOf(extension);
        if (cacheByteArray.test(fileNamePostFix))
            size += MemorySizeUtils.sizeOf(fileNamePostFix);
        if (cacheByteArray.test(revisionComment))
            size += MemorySizeUtils.sizeOf(revisionComment);
        if (cacheByteArray.test(error))
            size += MemorySizeUtils.sizeOf(error);
        return size;
    }

    /**
     * False for deleted, storage-less or cache-less files and when binary caching is off;
     * otherwise true when the cache lacks the entry, keyed by null for sll and by datum name for
     * other extensions.
     */
    public boolean isCacheShapeFileRequired(final GeoDatum datum) {
        if (deleted)//no longer available
            return false;
        final ConfigFilesStorage storage = this.storage;
        if (null == storage)//not from storage
            return false;
        final ConfigFileCache cache = storage.getConfigFileCache();
        if (null == cache)
            return false;
        if (!cache.isCacheBinaryFiles())
            return false;
        final String datumName = datum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ? "Fixed Ordnance Survey Great Britain 1936" : datum.toString();
        return !cache.isCached(this, TextUtils.equalsIgnoreCase(extension, "sll") ? null : datumName);
    }

    /**
     * False for files with an error, deleted or storage-less files, missing caches and binary
     * types when binary caching is off; otherwise true when the cache has no default entry for
     * this file.
     */
    public boolean isCachedRequired() {
        if (null != error)//invalid no need to cache
            return false;
        if (deleted)//no longer available
            return false;
        final ConfigFilesStorage storage = this.storage;
        if (null == storage)//not from storage
            return false;
        final ConfigFileCache cache = storage.getConfigFileCache();
        if (null == cache)
            return false;
        if (storage.getConfigType().isBinary() && !cache.isCacheBinaryFiles())
            return false;
        return !cache.isCached(this, null);
    }

    /**
     * Hashes only the name without extension, matching the bare-name hash of the other
     * constructors; a null file gives 0.
     */
    private static int calculateHashCode(final File file) {
        return null == file ? 0 : calculateHashCode(FileUtils.getNameWithoutExt(file.getName()));
    }

    /**
     * Case-insensitive, so "Rivers" and "rivers" hash alike; equals still compares the names with
     * TextUtils.equals.
     */
    public static int calculateHashCode(final String name) {
        return hash(TextUtils.hash32IgnoreCase(name));
    }
}
