/*
 * Represents one configuration file whose content comes from one of three sources: a
 * ConfigFilesStorage, a plain File on disk, or text held in memory. Content readers check sources
 * in a fixed order: overruling text, then unsaved text or bytes, then the local file, then the
 * storage. Binary storage files are read through the storage's ConfigFileCache, which keeps
 * derived forms under a key: null for the plain form, a datum id for shapes, a charset name for
 * csv. On a cache miss the code asks the cache to build the entry, rechecks the deleted and error
 * flags that building may set, and then reopens. Equality combines modification time, storage
 * identity and the name fields, with cheap hash checks before full string comparisons.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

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

@SuppressWarnings("unused")
public final class ConfigFile extends Entry implements Comparable<ConfigFile>, InputStreamFactory {
	/**
	 * Shared type descriptor; getMemorySize takes the shallow instance size from it.
	 */
	public static final Clasz<ConfigFile> clasz = Clasz.get(ConfigFile[]::new);
	/**
	 * Hands out a distinct identity number to each instance in creation order. This number is
	 * independent of equals and hashCode.
	 */
	private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger();
	/**
	 * Version given to instances built by the File-only constructor.
	 */
	public static final String VERSION_LESS = "versionless";
	/**
	 * Sentinel instance with bare name "none", empty extension and version, null storage and type,
	 * and modification time Long.MIN_VALUE. toString prints it as "NONE".
	 */
	public static final ConfigFile NONE = new ConfigFile();
	/**
	 * Null for file-based and in-memory instances; most accessors branch on this, and
	 * isExternalFile reports it.
	 */
	private final ConfigFilesStorage storage;
	private final int identity = IDENTITY_FACTORY.getAndIncrement();
	/**
	 * Set only by the File constructors. When present it takes precedence in getFile, getUrl,
	 * getShortUrl, getOriginalFileName and equals.
	 */
	private final File file;
	private final String subDirectory;
	private final String bareName;
	private final String version;
	private final String extension;
	/**
	 * Controls whether getName appends the extension. The File and text constructors set it
	 * whenever the extension is non-empty.
	 */
	private final boolean nameIncludesExtension;
	private final long modificationTime;
	private final ConfigType type;
	private final String fileNamePostFix;
	private final String revisionComment;
	/**
	 * Mutable, yet it takes part in equals(ConfigFile).
	 */
	private int synchLevel;
	/**
	 * A value of -1 means no handle; resetBlobHandle restores that state.
	 */
	private long blobHandle = -1;

	/**
	 * Unsaved or constructor-supplied text. getText and getReader read it after overrulingText and
	 * before the file or storage.
	 */
	private String text = null;
	/**
	 * Unsaved binary content. getRawStream, consumeRaw and getSize use it ahead of the file or
	 * storage.
	 */
	private byte[] bytes = null;
	/**
	 * Highest-priority text source for getText and getReader; setting it to null removes the
	 * override.
	 */
	private String overrulingText = null;
	/**
	 * Once set, getValidationError returns it without validating again. createDBaseFileReader
	 * throws with it, and so does createInputStream after a cache build.
	 */
	private String error = null;
	private boolean outdated = false;
	/**
	 * Set by markDeleted, or by getText when the local file is missing. After that, stream methods
	 * throw NoSuchFileException and getReader returns null.
	 */
	private boolean deleted = false;
	private boolean validated = false;
	/**
	 * Written by createDBaseFileReader and by the setter, so it is volatile for readers on other
	 * threads.
	 */
	private volatile Charset lastUsedCharset = null;

	/**
	 * Orders by bare name, extension, version, name-includes-extension flag, then type. compareTo
	 * checks the flag before the version, so the two can disagree: version "1" with flag true
	 * against version "2" with flag false is negative here but positive in compareTo.
	 */
	public static int nameComparator(ConfigFile lhs, ConfigFile rhs) {
		if (lhs == rhs) return 0;
		int result = lhs.bareName.compareTo(rhs.bareName);
		if (result != 0) return result;
		result = lhs.extension.compareTo(rhs.extension);
		if (result != 0) return result;
		result = lhs.version.compareTo(rhs.version);
		if (result != 0) return result;
		result = Boolean.compare(lhs.nameIncludesExtension, rhs.nameIncludesExtension);
		if (result != 0) return result;
		return lhs.type.compareTo(rhs.type);
	}

	/**
	 * Storage-backed constructor: the type comes from the storage, and file stays null, so getFile
	 * derives a path from the storage directory.
	 */
	public ConfigFile(final ConfigFilesStorage storage, final String subDirectory, final String bareName,
					  final String extension, boolean nameIncludesExtension,
					  final String version, final long modifiedTime, final String fileNamePostFix,
					  final String revisionComment, final int synchLevel) {
		// Hash derives from the bare name through TextUtils.hash32IgnoreCase. Names that differ
		// only in case hash alike, but equals still compares exactly.
		super(calculateHashCode(bareName));
		Arguments.require.notNull(bareName).notNull(extension).notNull(version).notNull(storage);

		this.storage = storage;
		this.subDirectory = subDirectory;
		this.bareName = bareName;
		this.extension = extension;
		this.nameIncludesExtension = nameIncludesExtension;
		this.version = version;
		this.file = null;
		this.modificationTime = modifiedTime;
		this.type = storage.getConfigType();
		this.fileNamePostFix = fileNamePostFix;
		this.revisionComment = revisionComment;
		this.synchLevel = synchLevel;
	}

	/**
	 * Wraps a disk file with no subdirectory and the VERSION_LESS version.
	 */
	public ConfigFile(File file, final ConfigType type) {
		this(file, null, type, VERSION_LESS);
	}

	/**
	 * Splits the file name into bare name and extension. The modification time is a snapshot of
	 * File.lastModified taken here, and is 0 if the file does not exist.
	 */
	public ConfigFile(File file, String subDirectory, final ConfigType type, final String version) {
		// Hashes the name without its extension, matching the bare-name constructors so the same
		// name hashes alike whatever its source.
		super(calculateHashCode(file));
		Arguments.require.notNull(file).notNull(type);

		this.storage = null;
		this.subDirectory = subDirectory;
		this.bareName = FileUtils.getNameWithoutExt(file.getName());
		this.extension = FileUtils.getFileExt(file);
		this.nameIncludesExtension = !this.extension.isEmpty();
		this.version = version;
		this.file = file;
		this.modificationTime = file.lastModified();
		this.type = type;
		this.fileNamePostFix = null;
		this.revisionComment = null;
		this.synchLevel = 0;
	}

	public void setLastUsedCharset(Charset lastUsedCharset) {
		this.lastUsedCharset = lastUsedCharset;
	}

	/**
	 * In-memory constructor that defaults the extension to "xml".
	 */
	public ConfigFile(String name, final String version, final String text, final ConfigType type) {
		this(name, "xml", version, text, type);
	}

	/**
	 * In-memory constructor. The modification time is the construction instant, so two otherwise
	 * identical instances built in different milliseconds are not equal. The extension must be
	 * non-null because isEmpty is called on it.
	 */
	public ConfigFile(final String bareName, final String extension,
					  final String version, final String text, final ConfigType type) {
		super(calculateHashCode(bareName));
		Arguments.require.notNull(bareName).notNull(version);
		this.storage = null;
		this.subDirectory = null;
		this.bareName = bareName;
		this.extension = extension;
		this.nameIncludesExtension = !this.extension.isEmpty();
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
	 * Used only for NONE; passes hash 0 to Entry.
	 */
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
	 * Text types only. A local file is reread on every call, because nothing caches its text. A
	 * NoSuchFileException marks the instance deleted, so later calls fail at the deleted check
	 * without touching the disk.
	 */
	public String getText() throws DataStoreException {
		if (type.isBinary())
			throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
		if (deleted)
			throw new DataStoreException("File is not available\n" + this);

		if (overrulingText != null) return overrulingText;
		if (text != null) return text;
		if (storage == null) {
			assert file != null;
			try {
				return FileUtils.readText(file);
			} catch (NoSuchFileException e) {
				deleted = true;
				throw new DataStoreException("File is not available\n" + this);
			} catch (IOException e) {
				throw new DataStoreException(e);
			}
		}
		try {
			// The storage reader is closed by try-with-resources. Any exception, checked or not,
			// is wrapped in DataStoreException.
			try (Reader reader = storage.getText(this)) {
				return IOUtils.readAll(reader);
			}
		} catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Same source order as getText, but a deleted file yields null instead of an exception, and a
	 * missing file does not mark it deleted. The caller owns the returned reader and must close
	 * it. A local file is decoded by AutoCharsetStreamReader with the platform charset as
	 * fallback.
	 */
	public Reader getReader() throws IOException {
		if (type.isBinary())
			throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
		if (deleted) return null;

		if (overrulingText != null) return new StringReader(overrulingText);
		if (text != null) return new StringReader(text);
		if (storage == null) {
			assert file != null;
			return new AutoCharsetStreamReader(FileUtils.newBufferedInputStream(file), Charset.defaultCharset());
		}
		try {
			return storage.getText(this);
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Gives the explicit file, else the storage directory joined with getOriginalFileName, which
	 * may contain a subdirectory. Returns null for in-memory files or storages without a
	 * directory.
	 */
	public File getFile() {
		if (file != null) return file;
		if (storage == null || storage.getDir() == null) return null;

		return new File(storage.getDir(), getOriginalFileName());
	}

	/**
	 * Requires storage; the cache decides where the local copy lives.
	 */
	public File getLocalFile() throws IOException {
		if (storage == null) throw new IllegalStateException("storage == null");

		return storage.getConfigFileCache().getLocalFile(this);
	}

	public ConfigType getType() {
		return type;
	}

	public int getIdentity() {
		return identity;
	}

	public String getBareName() {
		return this.bareName;
	}

	public String getExtension() {
		return this.extension;
	}

	public boolean isNameIncludesExtension() {
		return nameIncludesExtension;
	}

	/**
	 * For example, bare name "map" with extension "xml" gives "map.xml" when the flag is set, and
	 * "map" when it is not.
	 */
	public String getName() {
		if (nameIncludesExtension) return bareName + '.' + extension;
		else return bareName;
	}

	/**
	 * Requires a storage.
	 */
	public String getStorageName() {
		return storage.getName();
	}

	public ConfigFilesStorage getStorage() {
		return storage;
	}

	public String getVersion() {
		return this.version;
	}

	public long getModifiedTime() {
		return modificationTime;
	}

	@SuppressWarnings({"StringConcatenationMissingWhitespace", "HardcodedFileSeparator"})
	public String getUrl() {
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) {
			return storage.getUrl() + '/' + getOriginalFileName();
		} else {
			return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
		}
	}

	/**
	 * Differs from getUrl only for non-database storages, where the storage name replaces the
	 * storage URL.
	 */
	public String getShortUrl() {
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) {
			return storage.getName() + '/' + getOriginalFileName();
		} else {
			return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
		}
	}

	public long getBlobHandle() {
		return blobHandle;
	}

	public void setBlobHandle(long blobHandle) {
		this.blobHandle = blobHandle;
	}

	public void resetBlobHandle() {
		blobHandle = -1;
	}

	public String toString() {
		if (this == NONE) return "NONE";
		return getShortUrl();
	}

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (obj.hashCode() != this.hashCode()) return false;
		if (obj.getClass() != ConfigFile.class) return false;
		return equals((ConfigFile) obj);
	}

	/**
	 * Modification time must match first. An instance with a file but no storage is then equal
	 * only to one with the same file path. Otherwise storages must be the same object, and flags,
	 * synch level and name parts are compared. Type and revision comment are not compared.
	 */
	public boolean equals(ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;
		if (modificationTime != other.modificationTime) return false;

		if (storage == null && file != null) {
			return other.file != null && TextUtils.equals(file.getPath(), other.file.getPath());
		} else {
			if (storage != other.storage) return false;
		}

		if (nameIncludesExtension != other.nameIncludesExtension) return false;
		if (synchLevel != other.synchLevel) return false;
		// Hash comparisons of all name parts run before any full string comparison, so most
		// mismatches are rejected early.
		if (!TextUtils.hashCodeEquals(bareName, other.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, other.extension)) return false;
		if (!TextUtils.hashCodeEquals(version, other.version)) return false;
		if (!TextUtils.hashCodeEquals(subDirectory, other.subDirectory)) return false;
		if (!TextUtils.hashCodeEquals(fileNamePostFix, other.fileNamePostFix)) return false;

		if (!TextUtils.equals(bareName, other.bareName)) return false;
		if (!TextUtils.equals(extension, other.extension)) return false;
		if (!TextUtils.equals(version, other.version)) return false;
		if (!TextUtils.equals(subDirectory, other.subDirectory)) return false;
		return TextUtils.equals(fileNamePostFix, other.fileNamePostFix);
	}

	/**
	 * Matches this instance against loose field values without building a ConfigFile. Storage and
	 * synch level are not compared.
	 */
	public boolean equals(final String bareName, final String extension, boolean nameIncludesExtension,
						  final String subDirectory, final String fileNamePostFix, final String version, final long modifiedTime) {
		if (modifiedTime != modificationTime) return false;
		if (nameIncludesExtension != this.nameIncludesExtension) return false;
		if (!TextUtils.hashCodeEquals(bareName, this.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, this.extension)) return false;
		if (!TextUtils.hashCodeEquals(version, this.version)) return false;
		if (!TextUtils.hashCodeEquals(subDirectory, this.subDirectory)) return false;
		if (!TextUtils.hashCodeEquals(fileNamePostFix, this.fileNamePostFix)) return false;

		if (!TextUtils.equals(bareName, this.bareName)) return false;
		if (!TextUtils.equals(extension, this.extension)) return false;
		if (!TextUtils.equals(version, this.version)) return false;
		if (!TextUtils.equals(subDirectory, this.subDirectory)) return false;
		return TextUtils.equals(fileNamePostFix, this.fileNamePostFix);
	}

	/**
	 * Besides modification time, also ignores subdirectory, postfix, the name-includes-extension
	 * flag and synch level.
	 */
	public boolean equalsIgnoreModificationTime(ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;

		if (storage == null && file != null) {
			return other.file != null && TextUtils.equals(file.getPath(), other.file.getPath());
		} else {
			if (storage != other.storage) return false;
		}

		if (!TextUtils.hashCodeEquals(bareName, other.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, other.extension)) return false;
		if (!TextUtils.hashCodeEquals(version, other.version)) return false;

		if (!TextUtils.equals(bareName, other.bareName)) return false;
		if (!TextUtils.equals(extension, other.extension)) return false;
		return TextUtils.equals(version, other.version);
	}

	/**
	 * Compares only bare name and extension; storage, version and time are ignored.
	 */
	public boolean nameAndExtensionEquals(ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;

		if (!TextUtils.hashCodeEquals(bareName, other.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, other.extension)) return false;

		if (!TextUtils.equals(bareName, other.bareName)) return false;
		return TextUtils.equals(extension, other.extension);
	}

	public void setOverrulingText(final String text) {
		this.overrulingText = text;
	}

	@Override
	public int compareTo(ConfigFile other) {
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
	public <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws IOException, E {
		try (InputStream in = createInputStream()) {
			consumer.accept(in);
		}
	}

	/**
	 * Files without storage and text types bypass the cache. For binary storage files, dbf, csv
	 * and shp extensions are rejected because they have dedicated readers. Without binary caching,
	 * gz and dbz files stream as stored and all others go through OptionalGZIPInputStream. With
	 * caching, a miss triggers cacheBinaryFile followed by a second lookup.
	 */
	public InputStream createInputStream() throws IOException {
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);

		if (storage == null) return getRawStream();
		if (!type.isBinary()) return getRawStream();

		if ("dbf".equalsIgnoreCase(extension))
			throw new IllegalArgumentException("Use createDbaseReader for dbf files");
		if ("csv".equalsIgnoreCase(extension))
			throw new IllegalArgumentException("Use createDbaseReader for csv files");
		if ("shp".equalsIgnoreCase(extension))
			throw new IllegalArgumentException("Use createShapeReader for shp files");

		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		if (!configFileCache.isCacheBinaryFiles()) {
			return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());
		}

		// The null key selects the plain cached form; shapes and csv use datum or charset keys
		// instead.
		InputStream in = configFileCache.createInputStream(this, null, true);
		if (in != null) return in;
		configFileCache.cacheBinaryFile(this);
		// Building the cache entry may mark this file deleted or set its error, so both flags are
		// checked before reopening.
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		if (error != null) throw new IOException(error + '\n' + this);

		return configFileCache.createInputStream(this, null, true);
	}
	
	/**
	 * Like createInputStream without the cache and without the extension checks.
	 */
	public InputStream createRawInputStream() throws IOException {
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);

		if (storage == null) return getRawStream();
		if (!type.isBinary()) return getRawStream();

		return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());
	}

	public boolean hasGZipExtension() {
		return "gz".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
	}

	public boolean isDbaseFile() {
		return "dbf".equalsIgnoreCase(extension) ||
				"dbz".equalsIgnoreCase(extension);
	}

	public boolean isMapLayerCsvFile() {
		return "csv".equalsIgnoreCase(extension) && type == ConfigType.MAP_LAYER;
	}

	// dbf/dbz/csv file
	public boolean isTabularFile() {
		return "dbf".equalsIgnoreCase(extension) ||
				"dbz".equalsIgnoreCase(extension) ||
				"csv".equalsIgnoreCase(extension);
	}

	/**
	 * An sll file is first opened as WGS 1984. If its additional header bytes are not the Ordnance
	 * Survey Great Britain 1936 marker, that reader is returned; otherwise it is closed and the
	 * cache path below handles it. Any extension other than shp or sll is rejected. With a cache
	 * file available, the converted shape is looked up under a datum key and built on a miss.
	 * Otherwise the conversion is done in memory.
	 */
	public ShapeFileReader createShapeFileReader(final GeoDatum toDatum) throws IOException {
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);

		final String fileName = getOriginalFileName();
		final String ext = FileUtils.getFileExt(fileName);

		if ("sll".equalsIgnoreCase(ext)) {
			final ShapeFileReader result = new ShapeFileReader(createInputStream(), getSize(), fileName, GeoDatum.WGS_1984, true);
			// new String decodes the header bytes with the platform default charset.
			if (!new String(result.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936")) return result;
			result.close();
		}
		if (!"shp".equalsIgnoreCase(ext) && !"sll".equalsIgnoreCase(ext)) {
			throw new IllegalArgumentException("Not a shp file " + this);
		}
		if (storage != null && storage.getConfigFileCache().isCacheFileAvailable()) {
			final ConfigFileCache configFileCache = storage.getConfigFileCache();
			// The Ordnance Survey Great Britain 1936 datum gets a fixed key; every other datum is
			// keyed by its toString.
			final String datumId = toDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936
					? "Fixed Ordnance Survey Great Britain 1936" : toDatum.toString();

			final InputStream in = configFileCache.createInputStream(this, datumId, true);
			if (in != null)
				return new ShapeFileReader(in, -1, fileName, GeoDatum.WGS_1984, true, true);
			configFileCache.cacheShpFile(this, toDatum);
			if (deleted) throw new NoSuchFileException("File is not available\n" + this);

			final InputStream in2 = configFileCache.createInputStream(this, datumId, true);
			assert in2 != null;
			// The cached shape is stored in WGS 1984 and uncompressed, which these assertions
			// check.
			assert !IOUtils.isGZipStream(in2);
			return new ShapeFileReader(in2, -1, fileName, GeoDatum.WGS_1984, true);
		}
		return createUnitTestShapeFileReader(toDatum);
	}

	/**
	 * If the target is WGS 1984 the raw stream is read directly with its known size. Otherwise
	 * every point is read, converted to WGS 1984, written into an in-memory shape buffer and read
	 * back, so the whole file sits in memory.
	 */
	private ShapeFileReader createUnitTestShapeFileReader(final GeoDatum toDatum) throws IOException {
		final InputStream in = getRawStream();
		// if the datum is wgs84, no conversion is needed
		if (toDatum == GeoDatum.WGS_1984)
			return new ShapeFileReader(in, getSize(), getUrl(), toDatum, true);

		//try read shape file with original coordinates
		final GeoMultiPoints points;
		// This local shadows the type field; it holds the shape type carried into the writer.
		final ShapeFileType type;
		try (ShapeFileReader tmpReader = new ShapeFileReader(in, -1,
				getOriginalFileName(), toDatum, false)) {
			points = tmpReader.readAll();
			type = tmpReader.getType();
		}
		final GeoMultiPoints multiPoints = points.convert(GeoDatum.WGS_1984);

		//write converted shp file
		final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
		try (ShapeFileWriter tmpWriter = new ShapeFileWriter(out, getShortUrl(), type, false, false,
				Clasz.bytes.emptyArray())) {
			tmpWriter.write(multiPoints);
		}
		return new ShapeFileReader(out.toInputStream(), -1, getUrl(), GeoDatum.WGS_1984, false);
	}

	public Charset getLastUsedCharset() {
		return lastUsedCharset;
	}

	/**
	 * dbz files go through createInputStream as gzip dBase. Without a cache file, dbf is read raw
	 * and csv is fully loaded and converted to dBase in a memory buffer. With a cache, the entry
	 * is built on a miss and then reopened. The charset is recorded before the extension check, so
	 * it is stored even when an exception follows.
	 */
	public DBaseFileReader createDBaseFileReader(final Charset charset, final TimeZone tz) throws IOException {
		if (deleted) throw new NoSuchFileException("File is deleted " + this);
		if (error != null) throw new IOException(error);

		final File file = getFile();
		final String filename = file != null? file.getPath(): getOriginalFileName();
		lastUsedCharset = charset;

		final String ext = FileUtils.getFileExt(filename);
		if ("dbz".equalsIgnoreCase(ext)) return new DBaseFileReader(createInputStream(), filename, charset, tz);

		final boolean dbaseFile = "dbf".equalsIgnoreCase(ext);
		final boolean csvFile = "csv".equalsIgnoreCase(ext);
		if (!dbaseFile && !csvFile) throw new IllegalArgumentException("Not a dbf or csv file " + this);

		if (storage == null || !storage.getConfigFileCache().isCacheFileAvailable()) {
			if (dbaseFile) return new DBaseFileReader(getRawStream(), filename, charset, tz);
			final byte[] csv;
			try (InputStream in = getRawStream()) {
				csv = IOUtils.readBytes(in);
			}
			final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
			DBaseUtils.convertCsvToDBase(
					csv, getOriginalFileName(), charset, out,
					FileUtils.getPathWithOtherExtension(getOriginalFileName(), "dbz"), charset);
			return new DBaseFileReader(out.toInputStream(), filename, 0L, charset, tz, true);
		}
		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		// The key is null for dbf and for the default charset, otherwise the charset name. For
		// example, a csv read as a non-default UTF-8 is cached separately under "UTF-8".
		final String charsetId = dbaseFile || DBaseUtils.DEFAULT_CHARSET == charset ? null : charset.name();

		final InputStream in = configFileCache.createInputStream(this, charsetId, true);
		if (in != null) return new DBaseFileReader(in, filename, 0L, charset, tz, true);

		if (dbaseFile) configFileCache.cacheDbfFile(this);
		else configFileCache.cacheCsvFile(this, charset);
		if (deleted) throw new NoSuchFileException("File is deleted " + this);
		if (error != null) throw new IOException(error);

		final InputStream in2 = configFileCache.createInputStream(this, charsetId, true);
		assert in2 != null;
		// Cached dBase entries are expected to be gzip streams.
		assert IOUtils.isGZipStream(in2);
		return new DBaseFileReader(in2, filename, 0L, charset, tz, true);
	}

	/**
	 * Requires storage; the collected property map is discarded here.
	 */
	public XMLStreamReader createXmlStreamReader(final RegionConfig rc,
												 final WorkflowDescriptor wd,
												 final Properties globalProperties,
												 final Properties localProperties) throws DataStoreException, XMLStreamException {
		return storage.getConfigFileCache().createXmlStreamReader(this, rc, wd, globalProperties, localProperties,
				new HashMap<>());
	}

	/**
	 * The cache's reader fills result while the document is read, so the whole document must be
	 * traversed before the map is complete. The reader is closed in finally even if traversal
	 * stops early.
	 */
	public Map<String, String> getProperties(final RegionConfig rc,
											 final WorkflowDescriptor wd,
											 final Properties globalProperties,
											 final Properties localProperties) throws DataStoreException {
		final Map<String, String> result = new HashMap<>();
		try {
			final XMLStreamReader reader = storage.getConfigFileCache()
					.createXmlStreamReader(this, rc, wd, globalProperties, localProperties, result);
			try {
				// force read all
				readAll(reader);
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			throw new DataStoreException(e);
		}
		return result;
	}

	// read errors are ignored, only reading through the document matters
	private static void readAll(final XMLStreamReader reader) {
		try {
			while (reader.hasNext()) {
				final int event = reader.next();
				try {
					if (event == XMLStreamConstants.START_ELEMENT) {
						reader.getElementText();
					}
				} catch (Exception ignored) {
				}
			}
		} catch (XMLStreamException ignored) {
		}
	}

	public String getRootElementName() throws Exception {
		return storage.getConfigFileCache().getRootElementName(this);
	}

	public String getSchemaName() throws Exception {
		return storage.getConfigFileCache().getSchemaName(this);
	}

	/**
	 * Text types are re-encoded from getText into a buffer. Binary files come from unsaved bytes,
	 * the local file, or the storage, where non-gz and non-dbz streams are wrapped in
	 * OptionalGZIPInputStream. On the storage path, runtime exceptions and errors pass through
	 * unchanged, while any other throwable, including one from the consumer, arrives wrapped in
	 * IOException.
	 */
	public <E extends Throwable> void consumeRaw(final Consumer<InputStream, E> consumer) throws E, IOException {
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);

		if (!type.isBinary()) {
			final String text;
			try {
				text = getText();
			} catch (DataStoreException e) {
				throw new IOException(e);
			}
			ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
			IOUtils.writeText(out, text);
			consumer.accept(out.toInputStream());
			return;
		}

		if (bytes != null) {
			consumer.accept(new ByteArrayInputStream(bytes));
			return;
		}

		if (storage == null) {
			FileUtils.consume(file, consumer);
			return;
		}
		try {
			storage.consume(this, in -> {
				if (hasGZipExtension()) consumer.accept(in);
				else consumer.accept(new OptionalGZIPInputStream(in));
			});
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Does not check the deleted flag, though getText does for text types. Binary streams are
	 * returned without gzip handling, and every exception is wrapped in IOException.
	 */
	public InputStream getRawStream() throws IOException {
		try {
			if (!type.isBinary()) {
				final String text = getText();
				final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
				IOUtils.writeText(out, text);
				return out.toInputStream();
			}

			if (bytes != null) return new ByteArrayInputStream(bytes);
			if (storage == null) return FileUtils.newBufferedInputStream(file);
			return storage.createInputStream(this);
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns -1 when the size is unknown: whenever binary caching is enabled, and for text types.
	 */
	public long getSize() throws IOException {
		if (storage != null && storage.getConfigFileCache().isCacheBinaryFiles()) return -1;
		if (!type.isBinary()) return -1;
		if (bytes != null) return bytes.length;
		if (storage == null) return file.length();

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

	public void setSynchLevel(final int synchLevel) {
		this.synchLevel = synchLevel;
	}

	/**
	 * True for file-based and in-memory instances.
	 */
	public boolean isExternalFile(){
		return storage == null;
	}

	/**
	 * All unmarshal variants require a storage.
	 */
	public <T> T unmarshal(Class<T> aClass) throws DataStoreException {
		return storage.getConfigFileCache().unmarshal(this, aClass, null, null, Properties.NONE, Properties.NONE);
	}

	public <T> T unmarshal(Class<T> aClass, final WorkflowDescriptor wd, final RegionConfig rc,
						   final Properties globalProperties, final Properties localProperties) throws DataStoreException {
		return storage.getConfigFileCache().unmarshal(this, aClass, wd, rc, globalProperties, localProperties);
	}

	/**
	 * The task run must be RUNNING. Elapsed nanoseconds are added to the run's data-store access
	 * time in finally, so failures are counted too.
	 */
	public <T> T unmarshal(final Class<T> aClass, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		Arguments.require.notNull(taskRunDescriptor).same(TaskRunStatus.RUNNING, taskRunDescriptor.getStatus());

		final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
		long t0 = System.nanoTime();
		try {
			return storage.getConfigFileCache().unmarshal(this, aClass, taskRunTime.getWorkflowDescriptor(),
				taskRunTime.getRegionConfig(), taskRunTime.getLocalProperties(), taskRunDescriptor.getTaskDescriptor()
				.getWhatIfScenarioDescriptor().getWhatIfScenario().getProperties());
		} catch (ValidationException e) {
			throw new DataStoreException(e);
		} finally {
			taskRunTime.incrementDataStoreAccessTime(System.nanoTime() - t0);
		}
	}

	/**
	 * Returns the recorded error, or null if validation passed before or the file is already
	 * cached. A checked exception during validation is stored as the error, so it sticks for later
	 * calls. Runtime exceptions propagate without being recorded.
	 */
	public String getValidationError() {
		if (error != null) return error;
		if (validated) return null;
		if (storage != null && storage.getConfigFileCache().isCached(this, null)) {
			return null;
		}

		try {
			validateXml();
			validated = true;
			return null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			error = ExceptionUtils.getMessage(e);
			return error;
		}
	}

	public String getError() {
		return error;
	}

	private void validateXml() throws DataStoreException {
		storage.getConfigFileCache().validate(this);
	}

	public boolean isOutdated() {
		return outdated;
	}

	public void markOutdated() {
		outdated = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * For a storage-backed file with a disk path, the on-disk modification time must differ from
	 * the recorded one; a missing file reads as 0.
	 */
	public void markDeleted() {
		deleted = true;
		assert storage == null || getFile() == null || getFile().lastModified() != modificationTime;
	}

	public void setError(final String error) {
		this.error = error;
	}

	/**
	 * Replaces the binary content seen by getRawStream, consumeRaw and getSize; null falls back to
	 * file or storage.
	 */
	public void setUnsavedBytes(final byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Replaces the text seen by getText and getReader unless overruling text is set.
	 */
	public void setUnsavedText(final String text) {
		this.text = text;
	}

	@SuppressWarnings({"StringConcatenationMissingWhitespace", "HardcodedFileSeparator"})
	public String getOriginalFileName() {
		if (file != null) return file.getName();

		if (subDirectory == null && fileNamePostFix == null && !extension.isEmpty()) {
			return bareName + '.' + extension;
		}

		// The capacity only presizes the builder and does not affect the result.
		int capacity = bareName.length() + 46 + extension.length();
		if (subDirectory != null) capacity += 1 + subDirectory.length();
		if (fileNamePostFix != null) capacity += 1 + fileNamePostFix.length();
		capacity += 1 + extension.length();

		final StringBuilder result = new StringBuilder(capacity);
		if (subDirectory != null) result.append(subDirectory).append('/');
		result.append(bareName);
		if (fileNamePostFix != null) result.append(fileNamePostFix);
		if (extension.isEmpty()) return result.toString();
		result.append('.').append(extension);
		return result.toString();
	}

	/**
	 * The shallow size, bytes and overruling text are always counted. Each name string is added
	 * only when the predicate accepts it, so the caller chooses which strings to count.
	 */
	public long getMemorySize(Predicate<String, Error> memorySizes) {
		long s = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(bytes) + MemorySizeUtils.sizeOf(overrulingText);
		if (memorySizes.test(bareName)) s += MemorySizeUtils.sizeOf(bareName);
		if (memorySizes.test(extension)) s += MemorySizeUtils.sizeOf(extension);
		if (memorySizes.test(fileNamePostFix)) s += MemorySizeUtils.sizeOf(fileNamePostFix);
		if (memorySizes.test(revisionComment)) s += MemorySizeUtils.sizeOf(revisionComment);
		if (memorySizes.test(error)) s += MemorySizeUtils.sizeOf(error);
		return s;
	}

	/**
	 * Returns false when the file is deleted, has no storage or cache, or binary caching is off.
	 * An sll file is checked under the null key, any other under the same datum key
	 * createShapeFileReader uses.
	 */
	public boolean isCacheShapeFileRequired(final GeoDatum toDatum) {
		if (deleted) return false;
		final ConfigFilesStorage storage = this.storage;
		if (storage == null) return false;
		final ConfigFileCache cache = storage.getConfigFileCache();
		if (cache == null) return false;
		if (!cache.isCacheBinaryFiles()) return false;

		final String datumId = toDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936
				? "Fixed Ordnance Survey Great Britain 1936" : toDatum.toString();
		return !cache.isCached(this, TextUtils.equalsIgnoreCase(extension, "sll") ? null : datumId);
	}

	/**
	 * Returns false for files with an error, deleted files, files without storage or cache, and
	 * binary types when binary caching is off. Otherwise it returns true on a miss for the plain
	 * null-key entry.
	 */
	public boolean isCachedRequired() {
		if (error != null) return false;
		if (deleted) return false;
		final ConfigFilesStorage storage = this.storage;
		if (storage == null) return false;
		final ConfigFileCache cache = storage.getConfigFileCache();
		if (cache == null) return false;
		if (storage.getConfigType().isBinary() && !cache.isCacheBinaryFiles()) return false;
		return !cache.isCached(this, null);
	}

	/**
	 * A null file hashes to 0, the same value NONE uses.
	 */
	private static int calculateHashCode(File file) {
		return file == null ? 0 : calculateHashCode(FileUtils.getNameWithoutExt(file.getName()));
	}

	@SuppressWarnings("HardcodedFileSeparator")
	public static int calculateHashCode(final String bareName) {
		return Entry.hash(TextUtils.hash32IgnoreCase(bareName));
	}
}
