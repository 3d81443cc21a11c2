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

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.ComparableEntry;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A file in a {@link ConfigFilesStorage}. The file can be in the database, in the
 * file system or only in memory.
 */
public final class ConfigFile extends ComparableEntry<ConfigFile> implements InputStreamFactory,
		nl.ixvodex.util.ConfigFile {
	/** The logger. */
	private static final Logger log = LogManager.getLogger();
	/** The clasz of this class. */
	public static final Clasz<ConfigFile> clasz = Clasz.get(ConfigFile.class);
	/** The factory that generates identities. */
	private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(0);

	public static final String VERSION_LESS = "versionless";

	public static int nameComparator(final ConfigFile file1, final ConfigFile file2) {
		if (file1 == file2) return 0;

		int cmp;
		// Order: bare name, extension, version, the name-includes-extension flag, then type.
		if ((cmp = file1.bareName.compareTo(file2.bareName)) != 0) return cmp;
		if ((cmp = file1.extension.compareTo(file2.extension)) != 0) return cmp;
		if ((cmp = file1.version.compareTo(file2.version)) != 0) return cmp;
		if ((cmp = Boolean.compare(file1.nameIncludesExtension, file2.nameIncludesExtension)) != 0) return cmp;
		return file1.type.compareTo(file2.type);
	}

	public static int dirAndNameComparator(final ConfigFile file1, final ConfigFile file2) {
		if (file1 == file2) return 0;

		int cmp;
		// The subdirectory is compared first, so files are grouped per directory before name order
		// applies.
		if ((cmp = TextUtils.compare(file1.subDirectory, file2.subDirectory)) != 0) return cmp;
		return nameComparator(file1, file2);
	}

	public static final ConfigFile NONE = new ConfigFile();

	/** The config files storage this file belongs to. */
	private final ConfigFilesStorage storage;
	/** An unique identity for this file. */
	private final int identity;
	/** The file containing the config file, null if database storage. */
	private final File file;
	/** The subdirectory of the config file. */
	private final String subDirectory;
	/** The bare name, without version and extension. */
	private final String bareName;
	/** The version. */
	private final String version;
	/** The extension. */
	private final String extension;
	/** True if the extension is included in the name. */
	private final boolean nameIncludesExtension;
	/** The last modified time. */
	private final long modificationTime;
	/** The type of the configuration. */
	private final ConfigType type;
	/** Optional unique postfix to be added to the filename when storing in the database. */
	private final String fileNamePostFix;
	/** The revision comment for the file in the database. */
	private final String revisionComment;
	/** The internal synch level. */
	private int synchLevel;

	/** The blob handle, only valid for the database, -1 if not set. */
	private long blobHandle;
	/** The text of file if not yet saved to the database. */
	private String text;
	/** The bytes of the file if not yet saved to the database. */
	private byte[] bytes;
	/** The overruled text. */
	private String overrulingText;
	/** An message describing why the file is not available, null if available. */
	private String error;
	/** If outdated then a new version of the config file exists. */
	private boolean outdated;
	/** Flag that is true if this file is deleted from the database or filesystem. */
	private boolean deleted;
	/** True if the file is xml validated. */
	private boolean validated;
	/** The last used charset */
    private volatile Charset lastUsedCharset;

	/**
	 * Constructor for a config file stored in the database.
	 * 
	 * @param storage
	 *            the storage
	 * @param bareName
	 *            the name without version and extension
	 * @param extension
	 *            the extension excluding the dot
	 * @param version
	 *            the version
	 * @param modificationTime
	 *            the date this config file is created
	 * @param revisionComment
	 *            the revision comment
	 * @param synchLevel
	 *            the synch level of the database
	 */
	public ConfigFile(final ConfigFilesStorage storage,
			final String subDirectory,
			final String bareName,
			final String extension,
			final boolean nameIncludesExtension,
			final String version,
			final long modificationTime,
			final String fileNamePostFix,
			final String revisionComment,
			final int synchLevel) {
		// Name, extension, version and storage must be non-null. The entry hash is built from the
		// bare name only.
		super(Arguments.require
				.notNull(bareName)
				.notNull(extension)
				.notNull(version)
				.notNull(storage)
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

		// Every instance gets a new identity from the shared counter, so two objects for the same
		// file still differ in identity.
		this.identity = IDENTITY_FACTORY.getAndIncrement();
		this.blobHandle = -1;
	}

	/**
	 * Constructor for a config file from a file in the file system.
	 * 
	 * @param file
	 *            the file to be wrapped
	 * @param type
	 *            the type of the file
	 */
	public ConfigFile(final File file, final ConfigType type) {
		this(file, null, type, VERSION_LESS);
	}

	/**
	 * Constructor for a config file from a file in the file system.
	 * 
	 * @param file
	 *            the file to be wrapped
	 * @param type
	 *            the type of the file
	 * @param version
	 *            the version or "versionless"
	 */
	public ConfigFile(final File file, final String subDirectory, final ConfigType type, final String version) {
		super(Arguments.require
				.notNull(file)
				.notNull(type)
				.toSuper(calculateHashCode(file)));
		this.storage = null;
		this.subDirectory = subDirectory;
		this.bareName = FileUtils.getNameWithoutExt(file.getName());
		this.extension = FileUtils.getFileExt(file);
		// The name includes the extension exactly when the wrapped file has one.
		this.nameIncludesExtension = !this.extension.isEmpty();
		this.version = version;
		this.file = file;
		// java.io.File.lastModified() returns 0 for a missing file, and that value becomes part of
		// fastEquals.
		this.modificationTime = file.lastModified();
		this.type = type;
		this.fileNamePostFix = null;
		this.revisionComment = null;
		this.synchLevel = 0;

		this.identity = IDENTITY_FACTORY.getAndIncrement();
		this.blobHandle = -1;
	}

    public void setLastUsedCharset(final Charset lastUsedCharset){
        this.lastUsedCharset = lastUsedCharset;
    }

	/**
	 * Constructor for an xml config file that is created on the fly and only available
	 * in memory.
	 * 
	 * @param bareName
	 *            the bare name
	 * @param version
	 *            the version
	 * @param text
	 *            the text of the file
	 * @param type
	 *            the file type
	 */
	public ConfigFile(final String bareName, final String version, final String text, final ConfigType type) {
		this(bareName, "xml", version, text, type);
	}

	/**
	 * Constructor for a config file that is created on the fly and only available
	 * in memory.
	 * 
	 * @param name
	 *            the bare name
	 * @param version
	 *            the version or "versionless"
	 * @param text
	 *            the text of the file
	 * @param type
	 *            the file type
	 */
	public ConfigFile(final String name, final String extension, final String version, final String text,
			final ConfigType type) {
		super(Arguments.require.notNull(name).notNull(version).toSuper(calculateHashCode(name)));
		this.storage = null;
		this.subDirectory = null;
		this.bareName = name;
		this.extension = extension;
		// The extension must not be null, because isEmpty() is called on it.
		this.nameIncludesExtension = !extension.isEmpty();
		this.version = version;
		this.file = null;
		// In-memory files take the creation time as their modification time.
		this.modificationTime = System.currentTimeMillis();
		this.type = type;
		this.text = text;
		this.fileNamePostFix = null;
		this.revisionComment = null;
		this.synchLevel = 0;

		this.identity = IDENTITY_FACTORY.getAndIncrement();
		this.blobHandle = -1;
	}

	/** Private constructor for the NONE ConfigFile. */
	private ConfigFile() {
		// NONE has hash code 0, no type and Long.MIN_VALUE as its modification time. It shows as
		// "NONE" in toString() and is never passed as the source of a ConfigException.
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

		this.identity = IDENTITY_FACTORY.getAndIncrement();
		this.blobHandle = -1;
	}

	/**
	 * Returns the subdirectory of this file, may be null.
	 * 
	 * @return null or directory path using '/' as a separator
	 */
	public String getSubDirectory() {
		return subDirectory;
	}

	/**
	 * Returns the text of this config file.
	 * 
	 * @return the text
	 * @throws DataStoreException
	 *             if an exception occurs
	 */
	public String getText() throws DataStoreException {
		if (type.isBinary()) throw new IllegalStateException(String.format(
				"Do not call getText() for a binary config file: %s",
				this));
		if (deleted) throw new DataStoreException(String.format("File is not available%n%s", this));
		// Precedence is overruling text, then unsaved text, then the file or the database.
		if (overrulingText != null) return overrulingText;
		if (text != null) return text;

		if (storage == null) {
			assert file != null;
			try {
				return FileUtils.readText(file);
			} catch (final NoSuchFileException e) {
				// The file was deleted while running, mark it deleted
				deleted = true;
				throw new DataStoreException(String.format("File is not available%n%s", this));
			} catch (final IOException e) {
				throw new DataStoreException(e);
			}
		}

		try (Reader text = storage.getText(this)) {
			return IOUtils.readAll(text);
		} catch (final Exception e) {
			throw new DataStoreException(e);
		}
	}

	public Reader getReader() throws IOException {
		if (type.isBinary()) throw new IllegalStateException(String.format(
				"Do not call getText() for a binary config file: %s",
				this));
		// Unlike getText(), a deleted file yields null here instead of an exception.
		if (deleted) return null;
		if (overrulingText != null) return new StringReader(overrulingText);
		if (text != null) return new StringReader(text);

		if (storage == null) {
			assert file != null;
			return new AutoCharsetStreamReader(FileUtils.newBufferedInputStream(file), Charset.defaultCharset());
		}

		try {
			return storage.getText(this);
		} catch (final Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the file wrapped by this config file, null if this is not a file.
	 * 
	 * @return the file wrapped by this config file
	 */
	public File getFile() {
		if (file != null) return file;
		// A database file maps to the storage directory plus its original file name. It has no
		// file when the storage has no directory.
		if (storage == null || storage.getDir() == null) return null;
		return new File(storage.getDir(), getOriginalFileName());
	}

	/**
	 * Returns the local file for this config file from the config file cache.
	 * 
	 * @return the local file
	 */
	public File getLocalFile() throws IOException {
		if (storage == null) throw new IllegalStateException("storage == null");
		return storage.getConfigFileCache().getLocalFile(this);
	}

	/** @see ConfigFile#getType() */
	public ConfigType getType() {
		return type;
	}

	/** @see ConfigFile#getIdentity() */
	public int getIdentity() {
		return identity;
	}

	/** @see ConfigFile#getName() without version or extension */
	public String getBareName() {
		return bareName;
	}

	/** @see ConfigFile#getName() */
	public String getExtension() {
		return extension;
	}

	public boolean isNameIncludesExtension() {
		return nameIncludesExtension;
	}

	/** @see ConfigFile#getName() */
	public String getName() {
		// The extension is part of the name only when nameIncludesExtension is set.
		return nameIncludesExtension ? bareName + '.' + extension : bareName;
	}

	/** @see ConfigFile#getStorage() */
	public String getStorageName() {
		return storage.getName();
	}

	public ConfigFilesStorage getStorage() {
		return storage;
	}

	/** @see ConfigFile#getVersion() */
	public String getVersion() {
		return version;
	}

	/** @see ConfigFile#getModifiedTime() */
	public long getModifiedTime() {
		return modificationTime;
	}

	/** @see ConfigFile#getUrl() */
	public String getUrl() {
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) {
			return storage.getConfigType().getDirName() + "/" + getOriginalFileName();
		} else {
			return storage.getConfigType().getDirName() + "/" + getOriginalFileName() + ' ' + version;
		}
	}

	/** @see ConfigFile#getUrl() */
	public String getShortUrl() {
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) {
			return storage.getConfigType().getDirName() + "/" + getOriginalFileName();
		} else {
			return storage.getConfigType().getDirName() + "/" + getOriginalFileName() + ' ' + version;
		}
	}

	/**
	 * Returns the blob handle (or -1).
	 * 
	 * @return the blob handle
	 */
	public long getBlobHandle() {
		return blobHandle;
	}

	/**
	 * Sets the blob handle.
	 * 
	 * @param blobHandle
	 *            the blobHandle to set
	 */
	public void setBlobHandle(final long blobHandle) {
		this.blobHandle = blobHandle;
	}

	/** Resets the blob handle to -1. */
	public void resetBlobHandle() {
		blobHandle = -1;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		return getShortUrl();
	}

	/**
	 * Returns true if the file is equal to the {@code other} file, this is the
	 * case if the file has been read from the same actual file or if the files
	 * are equal or not changed since the last read.
	 * 
	 * @param other
	 *            the other file
	 * @return true if the file is equal to the {@code other} file
	 */
	@Override
	public boolean fastEquals(final ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;
		// The hash is derived from the bare name, so a mismatch rejects the pair before any string
		// is compared.
		if (this.hashCode != other.hashCode) return false;
		if (this.modificationTime != other.modificationTime) return false;
		// A file-system file is identified only by its path, plus the hash and modification time
		// checked above. Storage, version and the other name fields are not compared.
		if (this.storage == null && this.file != null) {
			return other.file != null && TextUtils.equals(this.file.getPath(), other.file.getPath());
		}
		if (this.storage != other.storage) return false;

		if (this.nameIncludesExtension != other.nameIncludesExtension) return false;
		if (this.synchLevel != other.synchLevel) return false;
		if (!TextUtils.equals(this.bareName, other.bareName)) return false;
		if (!TextUtils.equals(this.extension, other.extension)) return false;
		if (!TextUtils.equals(this.version, other.version)) return false;
		if (!TextUtils.equals(this.subDirectory, other.subDirectory)) return false;
		if (!TextUtils.equals(this.fileNamePostFix, other.fileNamePostFix)) return false;
		return true;
	}

	/**
	 * Returns true if this file has the specified name, extension, subdirectory, postfix,
	 * version and modification time.
	 * 
	 * @return true if all the specified values are equal to the values of this file
	 */
	public boolean equals(final String bareName,
			final String extension,
			final boolean nameIncludesExtension,
			final String subDirectory,
			final String fileNamePostFix,
			final String version,
			final long modificationTime) {
		if (this.modificationTime != modificationTime) return false;
		if (nameIncludesExtension != this.nameIncludesExtension) return false;
		if (!TextUtils.equals(bareName, this.bareName)) return false;
		if (!TextUtils.equals(extension, this.extension)) return false;
		if (!TextUtils.equals(version, this.version)) return false;
		if (!TextUtils.equals(subDirectory, this.subDirectory)) return false;
		if (!TextUtils.equals(fileNamePostFix, this.fileNamePostFix)) return false;
		return true;
	}

	/**
	 * Returns true if the file is equal to the {@code other} file excluding the modificationTime.
	 * 
	 * @param other
	 *            the other file
	 * @return true if the file is equal to the {@code other} file
	 */
	public boolean equalsIgnoreModificationTime(final ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;

		if (this.storage == null && this.file != null) {
			return other.file != null && TextUtils.equals(this.file.getPath(), other.file.getPath());
		}
		if (this.storage != other.storage) return false;
		// hashCodeEquals rejects most mismatches cheaply before the full string comparisons below.
		if (!TextUtils.hashCodeEquals(this.bareName, other.bareName)) return false;
		if (!TextUtils.hashCodeEquals(this.extension, other.extension)) return false;
		if (!TextUtils.hashCodeEquals(this.version, other.version)) return false;
		if (!TextUtils.equals(this.bareName, other.bareName)) return false;
		if (!TextUtils.equals(this.extension, other.extension)) return false;
		if (!TextUtils.equals(this.version, other.version)) return false;
		return true;
	}

	/**
	 * Returns true if the file is equal to the {@code other} file in name and extension.
	 * 
	 * @param other
	 *            the other file
	 * @return true if the file is equal to the {@code other} file
	 */
	public boolean nameAndExtensionEquals(final ConfigFile other) {
		if (this == other) return true;
		if (other == null) return false;

		if (!TextUtils.hashCodeEquals(this.bareName, other.bareName)) return false;
		if (!TextUtils.hashCodeEquals(this.extension, other.extension)) return false;
		if (!TextUtils.equals(this.bareName, other.bareName)) return false;
		return TextUtils.equals(this.extension, other.extension);
	}

	/**
	 * Sets the {@code overruling} text. If not null it is used instead of the
	 * original text. If null the original file is used.
	 * 
	 * @param text
	 *            the {@code overruling} text
	 */
	public void setOverrulingText(final String text) {
		this.overrulingText = text;
	}

	/**
	 * Compares this file with the file {@code other}. Files are sorted first on
	 * file name, extension and version and last on file type.
	 * 
	 * @param other
	 *            the other file
	 * @return the comparison of this file with {@code other}
	 */
	@Override
	public int compareToEntry(final ConfigFile other) {
		int cmp;
		// Order: bare name, extension, the name-includes-extension flag, version, then type.
		if ((cmp = this.bareName.compareTo(other.bareName)) != 0) return cmp;
		if ((cmp = this.extension.compareTo(other.extension)) != 0) return cmp;
		if ((cmp = Boolean.compare(this.nameIncludesExtension, other.nameIncludesExtension)) != 0) return cmp;
		if ((cmp = this.version.compareTo(other.version)) != 0) return cmp;
		return this.type.compareTo(other.type);
	}
	
	public <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws IOException, E {
		// The stream is closed when the consumer returns or throws.
		try (InputStream in = createInputStream()) {
			consumer.accept(in);
		}
	}

	/** @see ConfigFile#createInputStream() */
	@Override
	public InputStream createInputStream() throws IOException {
		if (deleted) throw new NoSuchFileException(String.format("File is not available%n%s", this));
		// External files and text types never touch the config file cache.
		if (storage == null) return getRawStream();
		if (!type.isBinary()) return getRawStream();

		// Binary storage files of these kinds must go through their dedicated readers; a plain
		// stream is refused.
		if ("dbf".equalsIgnoreCase(extension)) throw new IllegalArgumentException(
				"Use createDbaseReader for dbf files");
		if ("csv".equalsIgnoreCase(extension)) throw new IllegalArgumentException(
				"Use createDbaseReader for csv files");
		if ("shp".equalsIgnoreCase(extension)) throw new IllegalArgumentException(
				"Use createShapeReader for shp files");

		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		if (!configFileCache.isCacheBinaryFiles()) {
			// Files with a gz or dbz extension are returned as is, because their content must be
			// gzip. Other binaries are wrapped so content that may or may not be gzip can be read.
			return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());
		}
		final InputStream cache = configFileCache.createInputStream(this, null, true, false);
		if (cache != null) return cache;

		// cacheBinaryFile can set deleted or error on this file; both are checked before the cache
		// is read a second time.
		configFileCache.cacheBinaryFile(this);
		if (deleted) throw new NoSuchFileException(String.format("File is not available%n%s", this));
		if (error != null) throw new IOException(String.format("%s%n%s", error, this));
		return configFileCache.createInputStream(this, null, true, false);
	}

	/**
	 * Returns the {@link InputStream} from which the raw content of this file can
	 * be read.
	 * 
	 * @return the {@link InputStream} from which the raw content of this file can
	 *         be read
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public InputStream createRawInputStream() throws IOException {
		if (deleted) throw new NoSuchFileException(String.format("File is not available%n%s", this));
		if (storage == null) return getRawStream();
		if (!type.isBinary()) return getRawStream();

		return hasGZipExtension() ? getRawStream() : new OptionalGZIPInputStream(getRawStream());
	}

	/**
	 * Returns true if the file has a gz or dbz extension which requires the file
	 * content to be in gz format.
	 * 
	 * @return true if the file has a gz or dbz extension
	 */
	public boolean hasGZipExtension() {
		return "gz".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
	}

	/**
	 * Returns true if the file has a dbz or dbf extension.
	 * 
	 * @return true if the file has a dbf or dbz extension
	 */
	public boolean isDbaseFile() {
		return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension);
	}

	/**
	 * Returns true if the file is a map layer csv file.
	 * 
	 * @return true if the file is a map layer csv file
	 */
	public boolean isMapLayerCsvFile() {
		return "csv".equalsIgnoreCase(extension) && type == ConfigType.MAP_LAYER;
	}

	/**
	 * Returns true if the file has a dbf, dbz or csv extension.
	 * 
	 * @return true if the file has a dbf, dbz or csv extension
	 */
	public boolean isTabularFile() {
		return "dbf".equalsIgnoreCase(extension)
				|| "dbz".equalsIgnoreCase(extension)
				|| "csv".equalsIgnoreCase(extension);
	}

	/**
	 * Creates the {@link ShapeFileReader} for this shp or sll file, reading WGS 1984
	 * points. The config file cache is used when available.
	 */
	public ShapeFileReader createShapeFileReader(final GeoDatum datum) throws IOException {
		if (deleted) throw new NoSuchFileException(String.format("File is not available%n%s", this));

		final String name = this.getOriginalFileName();
		final String extension = FileUtils.getFileExt(name);

		// An sll file is read directly unless its header indicates Ordnance Survey Great Britain 1936
		if ("sll".equalsIgnoreCase(extension)) {
			final ShapeFileReader sfr1 = new ShapeFileReader(
					createInputStream(),
					getSize(),
					name,
					GeoDatum.WGS_1984,
					true);
			final byte[] byte3 = sfr1.getAdditionalHeaderBytes();
			final String additionalHeaderInfo = new String(byte3);
			if (!additionalHeaderInfo.equals("Ordnance Survey Great Britain 1936")) return sfr1;
			// An OSGB 1936 sll file is closed here and goes through the datum-handling path below.
			sfr1.close();
		}

		if (!("shp".equalsIgnoreCase(extension) || "sll".equalsIgnoreCase(extension))) {
			throw new IllegalArgumentException(String.format("Not a shp file %s", this));
		}

		if (this.storage == null || !this.storage.getConfigFileCache().isCacheFileAvailable()) {
			// No cache available
			return createUnitTestShapeFileReader(datum);
		}

		// Read the file from the cache
		final ConfigFileCache configFileCache = this.storage.getConfigFileCache();
		// Cache key for the converted shape data. The OSGB 1936 datum gets a fixed key of its own;
		// every other datum uses its toString().
		final String datumName = datum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936
				? "Fixed Ordnance Survey Great Britain 1936"
				: datum.toString();
		// AutoCloseOnFailure closes the cache stream unless a reader was built and marked
		// successful. A null stream means the file is not cached yet.
		try (AutoCloseOnFailure aof6 = new AutoCloseOnFailure(configFileCache.createInputStream(
				this,
				datumName,
				true,
				false))) {
			final InputStream cache = (InputStream) aof6.get();
			if (cache != null) {
				return (ShapeFileReader) aof6.markSuccessful(new ShapeFileReader(
						cache,
						-1,
						name,
						GeoDatum.WGS_1984,
						true,
						true));
			}
		}

		// Not yet in cache, so cache
		configFileCache.cacheShpFile(this, datum);
		// Caching can mark this file deleted, so check again before reading the cache back.
		if (deleted) throw new NoSuchFileException(String.format("File is not available%n%s", this));

		try (AutoCloseOnFailure aof7 = new AutoCloseOnFailure(configFileCache.createInputStream(
				this,
				datumName,
				true,
				false))) {
			assert aof7.isNull() == false;
			// The cached shape stream is expected to be plain, while the cached dbase stream below
			// is expected to be gzip.
			assert IOUtils.isGZipStream((InputStream) aof7.get()) == false;
			return (ShapeFileReader) aof7.markSuccessful(new ShapeFileReader(
					(InputStream) aof7.get(),
					-1,
					name,
					GeoDatum.WGS_1984,
					true));
		}
	}

	/** Used for unit tests, i.e. when there is no cache available. */
	private ShapeFileReader createUnitTestShapeFileReader(final GeoDatum datum) throws IOException {
		final InputStream rawStream = getRawStream();
		// WGS 1984 needs no conversion, so the raw stream is read directly with its known size.
		if (datum == GeoDatum.WGS_1984) return new ShapeFileReader(rawStream, getSize(), getUrl(), datum, true);

		// Read original
		GeoMultiPoints geoMultiPoints;
		final ShapeFileType shapeFileType;
		try (ShapeFileReader shapeFileReader = new ShapeFileReader(rawStream, -1, getOriginalFileName(), datum, false)) {
			geoMultiPoints = shapeFileReader.readAll();
			shapeFileType = shapeFileReader.getType();
		}
		// Convert & write to memory
		geoMultiPoints = geoMultiPoints.convert(GeoDatum.WGS_1984);
		try (ChunkedByteArrayOutputStream baos = new ChunkedByteArrayOutputStream()) {
			try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(
					baos,
					getShortUrl(),
					shapeFileType,
					false,
					false,
					Clasz.bytes.emptyArray())) {
				shapeFileWriter.write(geoMultiPoints);
			}
			return new ShapeFileReader(baos.toInputStream(), -1, getUrl(), GeoDatum.WGS_1984, false);
		}
	}

	public Charset getLastUsedCharset(){
		return lastUsedCharset;
	}
	
	/**
	 * Creates the {@link DBaseFileReader} to read from this config file. Only used
	 * for tabular files.
	 * 
	 * @return the dbase file
	 */
	public DBaseFileReader createDBaseFileReader(Charset charset, final TimeZone timeZone) throws IOException {
		Arguments.require.notNull(charset).notNull(timeZone);
		if (deleted) throw new NoSuchFileException("File is deleted " + this);
		if (error != null) throw new IOException(error);

		final File file = getFile();
		final String source = file != null ? file.getPath() : getOriginalFileName();
        // A file keeps the first charset it was read with. A later request with a different
        // charset is logged as a configuration error and then served with the earlier charset, so
        // all readers of this object decode the file the same way.
        if(lastUsedCharset != null && !lastUsedCharset.equals(charset)){
            String lastUsedCharsetName = toString(lastUsedCharset);
            String currentCharsetName = toString(charset);
            log.error("Config.Error: {} file is referenced multiple times in the configuration but with different charsets {} and {}", getOriginalFileName(), lastUsedCharsetName, currentCharsetName);
            // Keep using the first charset used for this file
            charset = lastUsedCharset;
        }
        lastUsedCharset = charset;

		// The extension comes from the source path or original file name, not from the extension
		// field.
		String extension = FileUtils.getFileExt(source);
		// A dbz file is read straight from the input stream, without the cache.
		if ("dbz".equalsIgnoreCase(extension)) return new DBaseFileReader(createInputStream(), source, charset, timeZone);

		final boolean isDbf = "dbf".equalsIgnoreCase(extension);
		final boolean isCsv = "csv".equalsIgnoreCase(extension);
		if (isDbf || isCsv) {
			if (this.storage == null || !this.storage.getConfigFileCache().isCacheFileAvailable()) {
				// No cache available
				return createDbaseFileReaderWithoutCache(charset, timeZone, source, isDbf);
			}
			return createDBaseFileReaderFromCache(charset, timeZone, source, isDbf);
		}
            
		throw new IllegalArgumentException("Not a dbf or csv file " + this);
	}

    private static String toString(final Charset charset){
        if (charset == DBaseUtils.DEFAULT_CHARSET){
            return String.format("%s (default)", charset);
        }
        return charset.toString();
    }

	private DBaseFileReader createDbaseFileReaderWithoutCache(final Charset charset,
			final TimeZone timeZone,
			final String source,
			final boolean isDbf) throws IOException {
		if (isDbf) return new DBaseFileReader(getRawStream(), source, charset, timeZone);

		byte[] bytes;
		try (InputStream in = getRawStream()) {
			bytes = IOUtils.readBytes(in);
		}
		try (ChunkedByteArrayOutputStream baos = new ChunkedByteArrayOutputStream()) {
			// Without a cache, a csv file is converted to dbase in memory on every call, using the
			// same charset for reading and writing.
			DBaseUtils.convertCsvToDBase(
					bytes,
					getOriginalFileName(),
					charset,
					baos,
					FileUtils.getPathWithOtherExtension(getOriginalFileName(), "dbz"),
					charset);
			return new DBaseFileReader(baos.toInputStream(), source, 0L, charset, timeZone, true);
		}
	}

	private DBaseFileReader createDBaseFileReaderFromCache(final Charset charset,
			final TimeZone timeZone,
			final String source,
			final boolean isDbf) throws IOException {
		final ConfigFileCache configFileCache = this.storage.getConfigFileCache();
		// Cache key for the converted table. Dbf files and csv files in the default charset share
		// the null key. Any other charset gets its own entry under its name, so one csv file can
		// be cached once per charset.
		final String charsetName = isDbf ? null : charset == DBaseUtils.DEFAULT_CHARSET ? null : charset.name();
		try (AutoCloseOnFailure aof6 = new AutoCloseOnFailure(configFileCache.createInputStream(
				this,
				charsetName,
				true,
				false))) {
			final InputStream cache = (InputStream) aof6.get();
			if (cache != null) {
				return (DBaseFileReader) aof6.markSuccessful(new DBaseFileReader(cache, source, 0, charset, timeZone, true));
			}
		}

		// Not yet in cache, so cache
		if (isDbf) {
			configFileCache.cacheDbfFile(this);
		} else {
			configFileCache.cacheCsvFile(this, charset);
		}
		if (deleted) throw new NoSuchFileException("File is deleted " + this);
		if (error != null) throw new IOException(error);

		try (AutoCloseOnFailure aof7 = new AutoCloseOnFailure(configFileCache.createInputStream(
				this,
				charsetName,
				true,
				false))) {
			assert aof7.isNull() == false;
			assert IOUtils.isGZipStream((InputStream) aof7.get());
			return (DBaseFileReader) aof7.markSuccessful(new DBaseFileReader((InputStream) aof7.get(), source, 0, charset, timeZone, true));
		}
	}

	public AutoCloseableXMLStreamReader createXmlStreamReader(final RegionConfig regionConfig,
			final WorkflowDescriptor workflowDescriptor,
			final Properties runLocalProperties,
			final Properties scenarioProperties) throws DataStoreException, XMLStreamException {
		return storage.getConfigFileCache().createXmlStreamReader(
				this,
				regionConfig,
				workflowDescriptor,
				runLocalProperties,
				scenarioProperties,
				new HashMap<>());
	}
	
	public Map<String, String> getProperties(
			final RegionConfig regionConfig,
			final WorkflowDescriptor workflowDescriptor,
			Properties runLocalProperties,
			final Properties scenarioProperties) throws DataStoreException {
		final Map<String, String> map = new HashMap<>();
		try {
			final XMLStreamReader reader = storage.getConfigFileCache().createXmlStreamReader(
					this,
					regionConfig,
					workflowDescriptor,
					runLocalProperties,
					scenarioProperties,
					map);
			try {
				// The whole document is walked so the reader visits every value and fills the map
				// as it goes.
				readAll(reader);
			} finally {
				reader.close();
			}
		} catch (final XMLStreamException e) {
			throw new DataStoreException(e);
		}
		return map;
	}

	/** Reads through the whole document so all values are visited by the reader. */
	private static void readAll(final XMLStreamReader xmlStreamReader) {
		try {
			boolean childPending = false;
			while (childPending || xmlStreamReader.hasNext()) {
				// Failures on a single element are ignored and the walk goes on. A stream that is
				// not XML ends it.
				final int eventType = childPending ? XMLStreamReader.START_ELEMENT : xmlStreamReader.next();
				childPending = false;
				QName elementName = null;
				try {
					if (eventType == XMLStreamReader.START_ELEMENT) {
						elementName = xmlStreamReader.getName();
						final int numberOfAttributes = xmlStreamReader.getAttributeCount();
						for (int i = 0; i < numberOfAttributes; ++i)
							xmlStreamReader.getAttributeValue(i);
						xmlStreamReader.getElementText();
					}
				} catch (final XMLStreamException e) {
					// getElementText stops at the first child element, which is read next.
					childPending = xmlStreamReader.getEventType() == XMLStreamReader.START_ELEMENT && !xmlStreamReader.getName().equals(elementName);
				} catch (final Exception ignore) {
					// Ignored
				}
			}
		} catch (final XMLStreamException xmlse) {
			// Not an xml file
		}
	}

	public String getRootElementName() throws Exception {
		return storage.getConfigFileCache().getRootElementName(this);
	}

	public String getSchemaName() throws Exception {
		return storage.getConfigFileCache().getSchemaName(this);
	}

	/**
	 * Creates an input stream and apply the specified action to the stream.
	 * 
	 * @param action
	 *            the action to be applied on the stream.
	 */
	public <E extends Throwable> void consumeRaw(final Consumer<InputStream, E> action) throws E, IOException {
		// A deleted database file with no directory mapping fails with an IOException. Otherwise a
		// NoSuchFileException carries the path.
		if (deleted) {
			final File file = getFile();
			if (file == null) throw new IOException(
					String.format("File %s no longer available in the database", this));
			throw new NoSuchFileException(file.getPath());
		}

		// Text types are served from getText(), so overruling and unsaved text take precedence
		// over the stored content.
		if (!type.isBinary()) {
			final String text;
			try {
				text = getText();
			} catch (final DataStoreException e) {
				throw new IOException(e);
			}
			try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
				IOUtils.writeText(out, text);
				action.accept(out.toInputStream());
			}
			return;
		}

		if (bytes != null) {
			action.accept(new ByteArrayInputStream(bytes));
			return;
		}

		if (storage == null) {
			FileUtils.consume(file, action);
			return;
		}

		try {
			// A gz or dbz extension means the stored bytes are gzip and are passed on as is. Any
			// other extension is wrapped in OptionalGZIPInputStream.
			storage.consume(this, in -> {
				if (hasGZipExtension()) {
					action.accept((InputStream) in);
				} else {
					action.accept(new OptionalGZIPInputStream((InputStream) in));
				}
			});
		} catch (RuntimeException | Error e) {
			// RuntimeExceptions and Errors from the storage or the action pass through unchanged.
			// Any other Throwable becomes an IOException, including a checked E thrown by the
			// action inside the storage callback.
			throw (E) e;
		} catch (final Throwable e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the {@link InputStream} from which the raw content of this file can
	 * be read.
	 * 
	 * @return the {@link InputStream} from which the raw content of this file can
	 *         be read
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public InputStream getRawStream() throws IOException {
		try {
			if (!type.isBinary()) {
				final String text = getText();
				try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
					IOUtils.writeText(out, text);
					return out.toInputStream();
				}
			}

			// Unsaved bytes take precedence over the file or the database.
			if (bytes != null) return new ByteArrayInputStream(bytes);
			if (storage == null) return FileUtils.newBufferedInputStream(file);
			return storage.createInputStream(this);
		} catch (final Exception e) {
			// Every failure, including a DataStoreException from getText(), surfaces as an
			// IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public long getSize() throws IOException {
		// -1 means unknown size. It is returned when binary files go through the cache and for
		// text types, since their byte length is only known after encoding.
		if (storage != null && storage.getConfigFileCache().isCacheBinaryFiles()){
			return -1;
		}
		if (! type.isBinary()) return -1;
		
		if (bytes != null) return bytes.length;
		if (storage == null) return file.length();
		try {
			return storage.getSize(this);
		} catch (final Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the optional unique postfix to be added to the filename.
	 * 
	 * @return the optional unique postfix to be added to the filename
	 */
	public String getFileNamePostFix() {
		return fileNamePostFix;
	}

	/**
	 * Returns the the revision comment for the file in the database.
	 * 
	 * @return the revision comment
	 */
	public String getRevisionComment() {
		return revisionComment;
	}

	/**
	 * Returns the synchrolevel.
	 * 
	 * @return the synchrolevel.
	 */
	public int getSynchLevel() {
		return synchLevel;
	}

	/**
	 * Sets the synchrolevel.
	 * 
	 * @param synchLevel
	 *            the synchrolevel.
	 */
	public void setSynchLevel(final int synchLevel) {
		this.synchLevel = synchLevel;
	}

	/**
	 * Returns true if there is no storage available.
	 * 
	 * @return true if there is no storage available
	 */
	public boolean isExternalFile() {
		return storage == null;
	}

	public <T> T unmarshal(final Class<T> clasz) throws DataStoreException {
		return storage.getConfigFileCache().unmarshal(this, clasz, null, null, Properties.NONE, Properties.NONE, type.isPreUnmarshalledOnStartup());
	}

	public <T> T unmarshal(final Class<T> clasz,
			final WorkflowDescriptor workflowDescriptor,
			final RegionConfig regionConfig,
			final Properties runtimeProperties,
			final Properties whatIfProperties) throws DataStoreException {
		return storage.getConfigFileCache().unmarshal(
				this,
				clasz,
				workflowDescriptor,
				regionConfig,
				runtimeProperties,
				whatIfProperties,
				type.isPreUnmarshalledOnStartup());
	}

	public <T> T unmarshal(final Class<T> clasz, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		// The task run must be RUNNING.
		Arguments.require.notNull(taskRunDescriptor).same(TaskRunStatus.RUNNING, taskRunDescriptor.getStatus());
		final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
		final ElapsedTime t = ElapsedTime.start();
		try {
			return storage.getConfigFileCache().unmarshal(
					this,
					clasz,
					taskRunTime.getWorkflowDescriptor(),
					taskRunTime.getRegionConfig(),
					taskRunTime.getLocalProperties(),
					taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getProperties(),
					type.isPreUnmarshalledOnStartup());
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			// The time spent is added to the run's data store access time even when unmarshalling
			// fails.
			taskRunTime.incrementDataStoreAccessTime(t);
		}
	}

	public <T> T unmarshal(final Class<T> clasz,
			final WorkflowDescriptor workflowDescriptor,
			final RegionConfig regionConfig,
			final Properties runtimeProperties) throws DataStoreException {
		return storage.getConfigFileCache().unmarshal(
				this,
				clasz,
				workflowDescriptor,
				regionConfig,
				runtimeProperties,
				Properties.NONE,
				type.isPreUnmarshalledOnStartup());
	}

	/**
	 * If an error message indicates that the file is not un-marshallable then this
	 * message is returned, null if the file is un-marshallable by JAXB.
	 * 
	 * @return the error message, null if the file is un-marshallable by JAXB
	 */
	public String getValidationError() {
		// A stored error is sticky: once set, validation is not run again.
		if (this.error != null) return this.error;

		if (this.validated) return null;
		
		// A file already in the config file cache counts as valid without running validation.
		if (storage != null && this.storage.getConfigFileCache().isCached(this, null)) return null;

		try {
			validateXml();
			this.validated = true;
			return null;
		} catch (final RuntimeException e) {
			// Runtime exceptions are not recorded. Checked failures are stored in error, so later
			// calls return the same message.
			throw e;
		} catch (final Exception e) {
			this.error = ExceptionUtils.getMessage(e);
			return this.error;
		}
	}

	/**
	 * If an error message indicates that the file is not un-marshallable then this
	 * message is returned. No validation is done for this, so you must call
	 * getValidationError in order to have validation.
	 * 
	 * @return the error message, null if no error is known
	 */
	public String getError() {
		return this.error;
	}

	private void validateXml() throws DataStoreException {
		storage.getConfigFileCache().validate(this);
	}

	/**
	 * Returns true if a new version of the config file exists.
	 * 
	 * @return true if a new version of the config file exists
	 */
	public boolean isOutdated() {
		return this.outdated;
	}

	/** Mark this config file as out-dated, a new version of the config file exists. */
	public void markOutdated() {
		this.outdated = true;
	}

	/**
	 * Returns true if this file is deleted from the database or filesystem
	 * 
	 * @return true if this file is deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/** Marks this file as deleted from the database or file system. */
	public void markDeleted() {
		this.deleted = true;
		// A file marked deleted must not still be present on disk with the modification time
		// recorded here.
		assert !isUnmodifiedFilePresent();
	}

	/** Sanity check to catch errors, not for production */
	private boolean isUnmodifiedFilePresent() {
		if (storage == null) return false;
		final File file =  getFile();
		if (file == null) return false;
		return file.lastModified() == this.modificationTime;
	}

	/**
	 * Sets this config file an error.
	 * 
	 * @param message
	 *            the error message
	 */
	public void setError(final String message) {
		this.error = message;
	}

	/**
	 * Sets bytes of this file that are not yet marshalled in the database.
	 * 
	 * @param bytes
	 *            the bytes of this file that are not yet marshalled in the database
	 */
	public void setUnsavedBytes(final byte[] bytes) {
		this.bytes = (byte[]) ObjectUtils.unsafe(bytes);
	}

	/**
	 * Sets text of this file that are not yet marshalled in the database.
	 * 
	 * @param text
	 *            the text of this file that are not yet marshalled in the database
	 */
	public void setUnsavedText(final String text) {
		this.text = text;
	}

	public String getOriginalFileName() {
		if (file != null) return file.getName();
		// Fast path: no subdirectory, no postfix and a non-empty extension give just
		// "bareName.extension".
		if (subDirectory == null && fileNamePostFix == null && !extension.isEmpty())
			return bareName + '.' + extension;

		// Calculate capacity
		int capacity = bareName.length() + 46 + extension.length();
		if (subDirectory != null) capacity += subDirectory.length() + 1;
		if (fileNamePostFix != null) capacity += fileNamePostFix.length() + 1;
		capacity += extension.length() + 1;

		final StringBuilder buf = new StringBuilder(capacity);
		if (subDirectory != null) buf.append(subDirectory).append('/');
		buf.append(bareName);
		// The postfix is appended directly, with no separator. For example, subdirectory "a/b",
		// bare name "x", postfix "_1" and extension "xml" give "a/b/x_1.xml".
		if (fileNamePostFix != null) buf.append(fileNamePostFix);
		if (extension.isEmpty()) return buf.toString();
		buf.append('.').append(extension);
		return buf.toString();
	}

	public long getMemorySize(final Predicate<String, Error> stringTester) {
		long size = clasz.getShallowMemorySize();

		size += MemorySizeUtils.sizeOf(bytes);
		size += MemorySizeUtils.sizeOf(overrulingText);
		// Strings are counted only when stringTester accepts them. The bytes array and overruling
		// text are always counted.
		if (stringTester.test(bareName)) {
			size += MemorySizeUtils.sizeOf(bareName);
		}
		if (stringTester.test(extension)) {
			size += MemorySizeUtils.sizeOf(extension);
		}
		if (stringTester.test(fileNamePostFix)) {
			size += MemorySizeUtils.sizeOf(fileNamePostFix);
		}
		if (stringTester.test(revisionComment)) {
			size += MemorySizeUtils.sizeOf(revisionComment);
		}
		if (stringTester.test(error)) {
			size += MemorySizeUtils.sizeOf(error);
		}

		return size;
	}

	public boolean isCacheShapeFileRequired(final GeoDatum datum) {
		if (deleted) return false;

		final ConfigFilesStorage storage = this.storage;
		if (storage == null) return false;
		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		if (configFileCache == null) return false;
		if (!configFileCache.isCacheBinaryFiles()) return false;
		
		final String datumName = datum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 
		? "Fixed Ordnance Survey Great Britain 1936" : datum.toString();
		// An sll file is checked under the null cache key. Other shape files are checked under the
		// datum key.
		return !configFileCache.isCached(this, TextUtils.equalsIgnoreCase(this.extension, "sll") ? null : datumName);
	}

	public boolean isCachedRequired() {
		// Files with an error or marked deleted are never cached. Binary types are cached only
		// when binary caching is on.
		if (error != null) return false;

		if (deleted) return false;

		final ConfigFilesStorage storage = this.storage;
		if (storage == null) return false;
		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		if (configFileCache == null) return false;
		if (storage.getConfigType().isBinary() && !configFileCache.isCacheBinaryFiles()) {
			return false;
		}

		return !configFileCache.isCached(this, null);
	}

	private static int calculateHashCode(final File file) {
		return calculateHashCode(FileUtils.getNameWithoutExt(file.getName()));
	}

	public static int calculateHashCode(final String name) {
		// The hash ignores case, so names that differ only in case share a hash code. The equality
		// checks still compare the exact strings.
		return hash(TextUtils.hash32IgnoreCase(name));
	}

	@Override
	public ConfigException error(final String format, final Object... parameters) {
		// NONE is passed as null, so the exception refers to no file.
		return new ConfigException(String.format(format, parameters), this == NONE ? null : this);
	}

	public boolean isNone() {
		return this == NONE;
	}

	
}
