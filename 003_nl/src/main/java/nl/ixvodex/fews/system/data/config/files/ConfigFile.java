/*
 * Models one configuration file that comes from one of three sources: a ConfigFilesStorage, a
 * plain File on disk, or text held in memory. Content readers first check the deleted flag, then
 * any overruling or unsaved content, and only then go to the file or the storage. Binary, dBase,
 * csv and shape content goes through the storage's ConfigFileCache, which is filled on the first
 * miss and then read again. XML parsing, unmarshalling and validation are delegated to the same
 * cache. The blob handle, unsaved content, cached validation error and the deleted and outdated
 * flags are mutable, and only lastUsedCharset is volatile.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.NoSuchFileException;
import java.util.Comparator;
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
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.InputStreamFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;

import org.exolab.castor.xml.ValidationException;

public final class ConfigFile extends Entry implements Comparable<ConfigFile>, InputStreamFactory,
    nl.ixvodex.fews.openapi.ConfigFile
{
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ConfigFile.class);
	/**
	 * Shared counter that starts at -1, so the first instance created gets identity 0 and each
	 * later one gets the next integer.
	 */
	private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(-1);

	/**
	 * Orders by bare name, extension, version, then nameIncludesExtension, then type. This differs
	 * from compareTo, which compares nameIncludesExtension before version, so the two orderings
	 * can disagree when only those fields differ.
	 */
	public static final Comparator<ConfigFile> NAME_COMPARATOR = new Comparator<ConfigFile>()
	{
		public int compare(ConfigFile o1, ConfigFile o2)
		{
			int res = o1.bareName.compareTo(o2.bareName);
			if (res != 0) return res;
			res = o1.extension.compareTo(o2.extension);
			if (res != 0) return res;
			res = o1.version.compareTo(o2.version);
			if (res != 0) return res;
			res = Boolean.compare(o1.nameIncludesExtension, o2.nameIncludesExtension);
			if (res != 0) return res;
			return o1.type.compareTo(o2.type);
		}
	};

	public static final ConfigFile[] EMPTY_ARRAY = {};
	public static final String VERSION_LESS = "versionless";
	/**
	 * Sentinel instance with hash 0, no storage, no type and modificationTime Long.MIN_VALUE;
	 * toString prints it as "NONE".
	 */
	public static final ConfigFile NONE = new ConfigFile();
	private final ConfigFilesStorage storage;
	private final int identity = IDENTITY_FACTORY.incrementAndGet();
	private final File file;
	private final String subDirectory;
	private final String bareName;
	private final String version;
	private final String extension;
	private final boolean nameIncludesExtension;
	private final long modificationTime;
	private final ConfigType type;
	private final String fileNamePostFix;
	private final String revisionComment;
	private final int synchLevel;
	/**
	 * A value of -1 means no blob handle is set; resetBlobHandle restores that value.
	 */
	private long blobHandle = -1L;
	private String text = null;
	private byte[] bytes = null;
	/**
	 * When set, takes precedence over both the unsaved text and the stored content in getText and
	 * getReader.
	 */
	private String overrulingText = null;
	/**
	 * Caches the validation outcome: null means not yet validated and an empty string means
	 * validation passed.
	 */
	private String validationError = null;
	private boolean outdated = false;
	private boolean deleted = false;
	/**
	 * Written by createDBaseFileReader and read by getLastUsedCharset, possibly from another
	 * thread, so it is volatile.
	 */
	private volatile Charset lastUsedCharset = null;

	/**
	 * Storage-backed file: the type is taken from the storage, not passed in, and file stays null
	 * so content always comes from the storage.
	 */
	public ConfigFile(ConfigFilesStorage storage, String subDirectory, String bareName, String extension,
						boolean nameIncludesExtension, String version, long modificationTime, String fileNamePostFix,
						String revisionComment, int synchLevel)
	{
		// The hash is computed from bareName before the null check below, so calculateHashCode
		// sees a null name first.
		super(calculateHashCode(bareName));
		if (bareName == null) throw new IllegalArgumentException("bareName == null");
		if (extension == null) throw new IllegalArgumentException("extension == null");
		if (version == null) throw new IllegalArgumentException("version == null");
		if (storage == null) throw new IllegalArgumentException("storage == null");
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

	/**
	 * File-backed file: it has no storage, is always VERSION_LESS, and takes its modification time
	 * from the file system when constructed. For example, "rivers.shp" gives bareName "rivers",
	 * extension "shp" and nameIncludesExtension true.
	 */
	public ConfigFile(File file, ConfigType type)
	{
		super(calculateHashCode(file));
		if (file == null) throw new IllegalArgumentException("file == null");
		if (type == null) throw new IllegalArgumentException("type == null");
		this.storage = null;
		this.subDirectory = null;
		this.bareName = FileUtils.getNameWithoutExt(file.getName());
		this.extension = FileUtils.getFileExt(file);
		this.nameIncludesExtension = !extension.isEmpty();
		this.version = VERSION_LESS;
		this.file = file;
		this.modificationTime = file.lastModified();
		this.type = type;
		this.fileNamePostFix = null;
		this.revisionComment = null;
		this.synchLevel = 0;
	}

	public ConfigFile(String name, String version, String text, ConfigType type)
	{ this(name, "xml", version, text, type); }

	/**
	 * In-memory file: the text is stored as unsaved text and the modification time is the
	 * construction time, so two otherwise equal instances made at different moments are not equal.
	 */
	public ConfigFile(String bareName, String extension, String version, String text, ConfigType type)
	{
		super(calculateHashCode(bareName));
		if (bareName == null) throw new IllegalArgumentException("name == null");
		if (version == null) throw new IllegalArgumentException("version == null");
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

	private ConfigFile()
	{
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

	public String getSubDirectory()
	{
		return subDirectory;
	}

	/**
	 * Resolution order is deleted, overruling text, unsaved text, then the local file or the
	 * storage. Content read from the file or the storage is not kept, so each call reads it again.
	 */
	public String getText() throws DataStoreException
	{
		if (type.isBinary()) throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
		if (deleted) throw new DataStoreException("File is not available\n" + this);
		if (overrulingText != null) return overrulingText;
		if (text != null) return text;
		if (storage == null)
		{
			assert file != null;
			try
			{ return FileUtils.readText(file); }
			catch (NoSuchFileException e)
			{
				deleted = true;
				throw new DataStoreException("File is not available\n" + this);
			}
			catch (IOException e)
			{ throw new DataStoreException(e); }
		}
		try
		{
			// The storage reader is closed here by try-with-resources after being read fully.
			try (Reader reader = storage.getText(this))
			{ return IOUtils.readAll(reader); }
		}
		catch (IOException e)
		{ throw new DataStoreException(e); }
	}

	/**
	 * Follows the same resolution order as getText, but returns null for a deleted file instead of
	 * throwing. The caller owns the returned reader and must close it.
	 */
	public Reader getReader() throws DataStoreException
	{
		if (type.isBinary()) throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
		if (deleted) return null;
		if (overrulingText != null) return new StringReader(overrulingText);
		if (text != null) return new StringReader(text);
		if (storage == null)
		{
			assert file != null;
			// Local files are decoded by AutoCharsetStreamReader, with the platform default
			// charset passed as the fallback.
			try
			{ return new AutoCharsetStreamReader(FileUtils.newBufferedInputStream(file), Charset.defaultCharset()); }
			catch (IOException e)
			{ throw new DataStoreException(e); }
		}
		return storage.getText(this);
	}

	/**
	 * For storage-backed files the path is rebuilt from the storage directory and
	 * getOriginalFileName, so the subdirectory and postfix are included. It returns null when the
	 * storage has no directory.
	 */
	public File getFile()
	{
		if (file != null) return file;
		if (storage.getDir() == null) return null;
		return new File(storage.getDir(), getOriginalFileName());
	}

	public File getLocalFile() throws IOException
	{
		if (storage == null) throw new IllegalStateException("storage == null");
		return storage.getConfigFileCache().getLocalFile(this);
	}

	public ConfigType getType()
	{
		return type;
	}

	int getIdentity()
	{
		return identity;
	}

	public String getBareName()
	{
		return bareName;
	}

	public String getExtension()
	{
		return extension;
	}

	public boolean isNameIncludesExtension()
	{
		return nameIncludesExtension;
	}

	public String getName()
	{
		if (nameIncludesExtension) return bareName + '.' + extension;
		return bareName;
	}

	public String getStorageName()
	{
		return storage.getName();
	}

	public ConfigFilesStorage getStorage()
	{
		return storage;
	}

	public String getVersion()
	{
		return version;
	}

	public long getModifiedTime()
	{
		return modificationTime;
	}

	/**
	 * Only the non-database storage form differs from getShortUrl: it starts with the storage URL,
	 * where getShortUrl starts with the storage name. Database forms append the version.
	 */
	public String getUrl()
	{
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) return storage.getUrl() + '/' + getOriginalFileName();
		return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
	}

	public String getShortUrl()
	{
		if (file != null) return file.getPath();
		if (storage == null) return getName() + ' ' + version;
		if (!storage.isDatabase()) return storage.getName() + '/' + getOriginalFileName();
		return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
	}

	public long getBlobHandle()
	{
		return blobHandle;
	}

	public void setBlobHandle(long blobHandle)
	{
		this.blobHandle = blobHandle;
	}

	public void resetBlobHandle()
	{
		this.blobHandle = -1L;
	}

	public String toString()
	{
		if (this == NONE) return "NONE";
		return getShortUrl();
	}

	/**
	 * Unequal hash codes reject quickly before the class check. Subclasses can never be equal,
	 * because the exact class is compared.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (o.hashCode() != hashCode()) return false;
		if (o.getClass() != ConfigFile.class) return false;
		return equals((ConfigFile) o);
	}

	/**
	 * The modification time must match first. File-backed instances then compare only by path.
	 * Otherwise the storage must be the same instance, and each string field is compared by hash
	 * before the full comparison, so that most mismatches are found cheaply.
	 */
	public boolean equals(ConfigFile o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (modificationTime != o.modificationTime) return false;
		if (storage == null && file != null) return o.file != null && TextUtils.equals(file.getPath(), o.file.getPath());
		if (storage != o.storage) return false;
		if (nameIncludesExtension != o.nameIncludesExtension) return false;
		if (!TextUtils.hashCodeEquals(bareName, o.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, o.extension)) return false;
		if (!TextUtils.hashCodeEquals(version, o.version)) return false;
		if (!TextUtils.hashCodeEquals(subDirectory, o.subDirectory)) return false;
		if (!TextUtils.hashCodeEquals(fileNamePostFix, o.fileNamePostFix)) return false;
		if (!TextUtils.equals(bareName, o.bareName)) return false;
		if (!TextUtils.equals(extension, o.extension)) return false;
		if (!TextUtils.equals(version, o.version)) return false;
		if (!TextUtils.equals(subDirectory, o.subDirectory)) return false;
		return TextUtils.equals(fileNamePostFix, o.fileNamePostFix);
	}

	/**
	 * Matches this instance against loose field values without looking at the storage or file,
	 * using the same hash-first comparison as equals(ConfigFile).
	 */
	public boolean equals(String bareName, String extension, boolean nameIncludesExtension, String subDirectory,
						  String fileNamePostFix, String version, long modificationTime)
	{
		if (this.modificationTime != modificationTime) return false;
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
	 * A looser match than equals: it ignores the modification time, nameIncludesExtension, the
	 * subdirectory and the file name postfix.
	 */
	public boolean equalsIgnoreModificationTime(ConfigFile o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (storage == null && file != null) return o.file != null && TextUtils.equals(file.getPath(), o.file.getPath());
		if (storage != o.storage) return false;
		if (!TextUtils.hashCodeEquals(bareName, o.bareName)) return false;
		if (!TextUtils.hashCodeEquals(extension, o.extension)) return false;
		if (!TextUtils.hashCodeEquals(version, o.version)) return false;
		if (!TextUtils.equals(bareName, o.bareName)) return false;
		if (!TextUtils.equals(extension, o.extension)) return false;
		return TextUtils.equals(version, o.version);
	}

	public void setOverrulingText(String text)
	{
		overrulingText = text;
	}

	public int compareTo(ConfigFile o)
	{
		int res = bareName.compareTo(o.bareName);
		if (res != 0) return res;
		res = extension.compareTo(o.extension);
		if (res != 0) return res;
		res = Boolean.compare(nameIncludesExtension, o.nameIncludesExtension);
		if (res != 0) return res;
		res = version.compareTo(o.version);
		if (res != 0) return res;
		return type.compareTo(o.type);
	}

	//-------------------------------------------------------------------------
	// Reading file contents
	//-------------------------------------------------------------------------

	public InputStream createInputStream() throws IOException
	{
		// Order of checks: deleted, then text or storage-less files straight from the source, then
		// the tabular and shape extensions, which need their own readers, then the binary cache.
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		if (storage == null) return getUncachedStream();
		if (!type.isBinary()) return getUncachedStream();
		if ("dbf".equalsIgnoreCase(extension)) throw new IllegalArgumentException("Use createDbaseReader for dbf files");
		if ("csv".equalsIgnoreCase(extension)) throw new IllegalArgumentException("Use createDbaseReader for csv files");
		if ("shp".equalsIgnoreCase(extension))
			throw new IllegalArgumentException("Use createShapeReader for shp files");

		final ConfigFileCache configFileCache = storage.getConfigFileCache();
		// With binary caching off, files whose extension already marks them as gzip are returned
		// as stored; all others get the OptionalGZIPInputStream wrapper.
		if (!configFileCache.isCacheBinaryFiles()) return hasGZipExtension() ?
			getUncachedStream() :
			new OptionalGZIPInputStream(getUncachedStream());

		// Cache lookup with a null coding. On a miss the file is cached and then read again from
		// the cache.
		final InputStream res = configFileCache.createInputStream(this, null, true);
		if (res != null) return res;

		configFileCache.cacheBinaryFile(this);
		// Deleted is checked again after caching, so a file marked deleted in the meantime raises
		// NoSuchFileException instead of reading a missing cache entry.
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		return configFileCache.createInputStream(this, null, true);
	}

	/**
	 * Like createInputStream, but it never uses the cache and does not reject dbf, csv or shp
	 * extensions.
	 */
	public InputStream createRawInputStream() throws IOException
	{
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		if (storage == null) return getUncachedStream();
		if (!type.isBinary()) return getUncachedStream();
		return hasGZipExtension() ?
			getUncachedStream() :
			new OptionalGZIPInputStream(getUncachedStream());
	}

	public boolean hasGZipExtension()
	{ return "gz".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension); }

	public boolean isDbaseFile()
	{ return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension); }

	public boolean isMapLayerCsvFile()
	{
		return "csv".equalsIgnoreCase(extension) && type == ConfigType.MAP_LAYER;
	}

	public boolean isTabularFile()
	{
		return "dbf".equalsIgnoreCase(extension) || "dbz".equalsIgnoreCase(extension) || "csv".equalsIgnoreCase(extension);
	}

	/**
	 * The extension is taken from getOriginalFileName, not from the extension field. sll files are
	 * opened directly as WGS 1984 data; any other extension except shp is rejected.
	 */
	public ShapeFileReader createShapeFileReader(GeoDatum geoDatum) throws IOException
	{
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		final String virtualFileName = getOriginalFileName();
		final String ext = FileUtils.getFileExt(virtualFileName);
		if ("sll".equalsIgnoreCase(ext))
			return new ShapeFileReader(createInputStream(), size(), virtualFileName, GeoDatum.WGS_1984, true);
		if (!"shp".equalsIgnoreCase(ext)) throw new IllegalArgumentException("Not a shp file " + this);

		if (storage != null && storage.getConfigFileCache().isCacheFileAvailable())
		{
			final ConfigFileCache configFileCache = storage.getConfigFileCache();
			// Cache entries are keyed by the requested datum's string, and the cached content is
			// read as WGS 1984. So one shp file can have a separate cache entry for each requested
			// datum.
			InputStream inputStream = configFileCache.createInputStream(this, geoDatum.toString(), true);

			if (inputStream != null)
				return new ShapeFileReader(inputStream, -1, virtualFileName, GeoDatum.WGS_1984, true, true);

			configFileCache.cacheShpFile(this, geoDatum);
			if (deleted) throw new NoSuchFileException("File is not available\n" + this);
			inputStream = configFileCache.createInputStream(this, geoDatum.toString(), true);
			assert inputStream != null;
			// After caching, the entry is expected to be stored uncompressed, unlike the
			// gzip-compressed entries written for dbf and csv.
			assert !IOUtils.isGZipStream(inputStream);
			return new ShapeFileReader(inputStream, -1L, virtualFileName, GeoDatum.WGS_1984, true);
		}
		else
			return createUnitTestShapeFileReader(geoDatum);
	}

	/**
	 * Used when there is no cache file. WGS 1984 input is read as it is. Any other datum is read
	 * fully into memory, converted to WGS 1984 and written back out as an in-memory shapefile, so
	 * the whole file is held in memory at once.
	 */
	private ShapeFileReader createUnitTestShapeFileReader(GeoDatum geoDatum) throws IOException
	{
		final InputStream inputStream = getUncachedStream();
		if (geoDatum==GeoDatum.WGS_1984) return new ShapeFileReader(inputStream, size(), getUrl(), geoDatum, true);
		final GeoMultiPoints shapes;
		final ShapeFileType type;
		try (ShapeFileReader reader = new ShapeFileReader(inputStream, -1, getOriginalFileName(), geoDatum, false))
		{
			shapes = reader.readAll();
			type = reader.getType();
		}
		final GeoMultiPoints sll = shapes.convert(GeoDatum.WGS_1984);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try ( ShapeFileWriter wr = new ShapeFileWriter(outputStream,getShortUrl(),type,false,false, ByteArrayUtils.EMPTY_ARRAY))
		{
			wr.write(sll);
		}
		return new ShapeFileReader(new ByteArrayInputStream(outputStream.toByteArray()),-1,getUrl(),GeoDatum.WGS_1984,false);
	}

	public Charset getLastUsedCharset()
	{ return lastUsedCharset; }

	/**
	 * Returns null for a deleted file. The charset is recorded before any other check, so
	 * getLastUsedCharset reflects the latest request even when this call then throws.
	 */
	public DBaseFileReader createDBaseFileReader(Charset charset, TimeZone timeZone) throws IOException
	{
		if (deleted) return null;
		final File file = getFile();
		final String virtualFileName = file != null ? file.getPath() : getOriginalFileName();
		lastUsedCharset = charset;

		String ext = FileUtils.getFileExt(virtualFileName);
		// dbz files go through createInputStream and are never converted here.
		if ("dbz".equalsIgnoreCase(ext))
			return new DBaseFileReader(createInputStream(), virtualFileName, charset, timeZone);

		final boolean dbf = "dbf".equalsIgnoreCase(ext);

		final boolean csv = "csv".equalsIgnoreCase(ext);
		if (!dbf && !csv) throw new IllegalArgumentException("Not a dbf or csv file " + this);

		if (storage != null && storage.getConfigFileCache().isCacheFileAvailable())
		{
			final ConfigFileCache configFileCache = storage.getConfigFileCache();
			// The cache key uses no coding for dbf files or for csv read with the default dBase
			// charset; otherwise it is the charset name. So a csv read in UTF-8 and one read in
			// another charset are cached separately.
			final String coding = dbf || charset == DBaseUtils.DEFAULT_CHARSET ? null : charset.name();
			InputStream res = configFileCache.createInputStream(this, coding, true);
			if (res != null) return new DBaseFileReader(res, virtualFileName, 0, charset, timeZone, true);

			if (dbf) configFileCache.cacheDbfFile(this);
			else configFileCache.cacheCsvFile(this, charset);
			if (deleted) return null;

			res = configFileCache.createInputStream(this, coding, true);
			assert res != null;
			// After caching, the entry is expected to be gzip-compressed dBase data, which the
			// final true argument passes on to the reader.
			assert IOUtils.isGZipStream(res);
			return new DBaseFileReader(res, virtualFileName, 0, charset, timeZone, true);
		}

		if (dbf) return new DBaseFileReader(getUncachedStream(), virtualFileName, charset, timeZone);

		// Without a cache, csv content is converted to dBase in memory on every call, and the dbz
		// name is given only as the target name for the conversion.
		byte[] bytes = IOUtils.readBytes(getUncachedStream());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DBaseUtils.convertCsvToDBase(bytes, getOriginalFileName(), charset, outputStream,
			FileUtils.getPathWithOtherExtension(getOriginalFileName(), "dbz"), charset);
		return new DBaseFileReader(new ByteArrayInputStream(outputStream.toByteArray()), virtualFileName, 0, charset,
			timeZone, true);
	}

	/**
	 * Any properties collected while reading go into a fresh map that is thrown away; use
	 * getProperties to get them.
	 */
	public XMLStreamReader createXmlStreamReader(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
												 Properties localProperties, Properties whatIfScenarioProperties)
		throws DataStoreException, XMLStreamException
	{
		return storage.getConfigFileCache()
			.createXmlStreamReader(this, regionConfig, workflowDescriptor, localProperties,
				whatIfScenarioProperties, new HashMap<>());
	}

	/**
	 * The cache fills the given map while the returned reader is consumed, so the whole document
	 * is read before the map is returned. The reader is closed even when reading fails.
	 */
	public Map<String, String> getProperties(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
											 Properties localProperties, Properties whatIfScenarioProperties)
		throws DataStoreException
	{
		final HashMap<String, String> res = new HashMap<>();
		try
		{
			final XMLStreamReader xmlStreamReader = storage.getConfigFileCache()
				.createXmlStreamReader(this, regionConfig, workflowDescriptor, localProperties,
					whatIfScenarioProperties, res);
			try
			{ readAll(xmlStreamReader); }
			finally
			{ xmlStreamReader.close(); }
		}
		catch (XMLStreamException e)
		{ throw new DataStoreException(e); }
		return res;
	}

	/**
	 * Walks every start tag and reads its element text only to drive the parser. A failure on one
	 * element is ignored. An XMLStreamException from nextTag, for example on mixed text content,
	 * ends the walk early without an error.
	 */
	private static void readAll(final XMLStreamReader xmlStreamReader)
	{
		try
		{
			while (xmlStreamReader.hasNext())
			{
				final int eventType = xmlStreamReader.nextTag();
				try
				{
					if (eventType == XMLStreamConstants.START_ELEMENT) xmlStreamReader.getElementText();
				}
				catch (Exception ignore)
				{
				}
			}
		}
		catch (XMLStreamException ignore)
		{
		}
	}

	public String getRootElementName() throws Exception
	{
		return storage.getConfigFileCache().getRootElementName(this);
	}

	public String getSchemaName() throws Exception
	{
		return storage.getConfigFileCache().getSchemaName(this);
	}

	/**
	 * Text types are re-encoded from getText into a fresh byte array on every call. For binary
	 * types, unsaved bytes win over the local file and the storage.
	 */
	public InputStream getUncachedStream() throws IOException
	{
		try
		{
			if (!type.isBinary())
			{
				final String text = getText();
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				IOUtils.writeText(byteArrayOutputStream, text);
				return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			}
			if (bytes != null) return new ByteArrayInputStream(bytes);
			if (storage == null) return FileUtils.newBufferedInputStream(file);
			return storage.createInputStream(this);
		}
		catch (DataStoreException e)
		{ throw new IOException(e.getMessage(), e); }
	}

	/**
	 * Returns -1 when the size is unknown: whenever the storage caches binary files, and always
	 * for text types.
	 */
	public long size() throws IOException
	{
		if (storage != null && storage.getConfigFileCache().isCacheBinaryFiles()) return -1;
		if (!type.isBinary()) return -1;
		if (bytes != null) return bytes.length;
		if (storage == null) return file.length();
		try
		{ return storage.getSize(this); }
		catch (DataStoreException e)
		{ throw new IOException(e.getMessage(), e); }
	}

	/**
	 * Unsaved bytes are returned as the array itself, not a copy. With binary caching off, a
	 * storage-backed file is read through createRawInputStream, which also covers text types by
	 * re-encoding them.
	 */
	public byte[] getBytes() throws IOException
	{
		if (deleted) throw new NoSuchFileException("File is not available\n" + this);
		if (bytes != null) return bytes;
		if (storage != null && !storage.getConfigFileCache().isCacheBinaryFiles())
			return IOUtils.readBytes(createRawInputStream());
		try
		{
			if (!type.isBinary())
			{
				final String text = getText();
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				IOUtils.writeText(byteArrayOutputStream, text);
				return byteArrayOutputStream.toByteArray();
			}
			else if (storage == null) return FileUtils.readBytes(file);
			else return IOUtils.readBytes(storage.createInputStream(this));
		}
		catch (DataStoreException e)
		{ throw new IOException(e.getMessage(), e); }
	}

	public String getFileNamePostFix()
	{
		return fileNamePostFix;
	}

	public String getRevisionComment()
	{
		return revisionComment;
	}

	public int getSynchLevel()
	{
		return synchLevel;
	}

	public boolean isExternalFile()
	{
		return storage == null;
	}

	public <T> T unmarshal(Class<T> complexTypeClass) throws DataStoreException
	{
		return (T) storage.getConfigFileCache()
			.unmarshal(this, complexTypeClass, null, null, Properties.NONE, Properties.NONE);
	}

	public <T> T unmarshal(Class<T> complexTypeClass, WorkflowDescriptor rootWorkflowDescriptor,
						   RegionConfig regionConfig, Properties localProperties, Properties whatIfScenarioProperties)
		throws DataStoreException
	{
		return (T) storage.getConfigFileCache()
			.unmarshal(this, complexTypeClass, rootWorkflowDescriptor, regionConfig,
				localProperties, whatIfScenarioProperties);
	}

	/**
	 * Requires a running task. The time spent is added to the run's data store access time even
	 * when unmarshalling fails.
	 */
	public <T> T unmarshal(Class<T> complexTypeClass, TaskRunDescriptor taskRunDescriptor) throws DataStoreException
	{
		if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
			throw new IllegalArgumentException("taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING, was " +
				taskRunDescriptor.getStatus());
		final TaskRunTime runTime = taskRunDescriptor.getRunTime();

		long start = System.nanoTime();
		try
		{
			return (T) storage.getConfigFileCache()
				.unmarshal(this, complexTypeClass, runTime.getWorkflowDescriptor(), runTime.getRegionConfig(),
					runTime.getLocalProperties(), taskRunDescriptor.getTaskDescriptor().
						getWhatIfScenarioDescriptor().getWhatIfScenario().getProperties());
		}
		catch (ValidationException e)
		{ throw new DataStoreException(e); }
		finally
		{ runTime.incrementDataStoreAccessTime(System.nanoTime() - start); }
	}

	/**
	 * Validation runs at most once while the cached value is set. Runtime exceptions propagate and
	 * leave nothing cached. Any other exception's message is cached as the error, and a pass is
	 * cached as an empty string, which trimToNull turns into null for callers.
	 */
	public String getValidationError()
	{
		String res = validationError;
		if (res != null) return TextUtils.trimToNull(res);
		try
		{
			validateXml();
			res = "";
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			res = ExceptionUtils.getMessage(e);
		}
		validationError = res;

		return TextUtils.trimToNull(res);
	}

	public void validateXml() throws DataStoreException
	{
		storage.getConfigFileCache().validate(this);
	}

	public boolean isOutdated()
	{
		return outdated;
	}

	public void markOutdated()
	{
		outdated = true;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void markDeleted()
	{
		this.deleted = true;
	}

	/**
	 * Setting null clears the cached result, so the next getValidationError call validates again.
	 */
	public void setValidationError(String validationError)
	{
		this.validationError = validationError;
	}

	/**
	 * These bytes take precedence over storage and file content in getBytes, getUncachedStream and
	 * size.
	 */
	public void setUnsavedBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	/**
	 * This text is returned by getText and getReader unless overruling text is set.
	 */
	public void setUnsavedText(String text)
	{
		this.text = text;
	}

	/**
	 * nameIncludesExtension is not used here. For example, subdirectory "maps", bare name
	 * "rivers", postfix "_v2" and extension "shp" give "maps/rivers_v2.shp". The postfix is
	 * appended with no separator, and an empty extension adds no dot.
	 */
	public String getOriginalFileName()
	{
		if (this.file != null)
			return this.file.getName();

		// Fast path: with no subdirectory and no postfix, only the name and extension are joined.
		if (subDirectory == null && fileNamePostFix == null && !extension.isEmpty())
			return bareName + '.' + extension;

		// The capacity only sizes the builder up front and has no effect on the returned name.
		int length = bareName.length() + 46 + extension.length();
		if (subDirectory != null) length += subDirectory.length() + 1;
		if (fileNamePostFix != null) length += fileNamePostFix.length() + 1;
		length += extension.length() + 1;
		final StringBuilder res = new StringBuilder(length);
		if (subDirectory != null)
		{
			res.append(subDirectory);
			res.append('/');
		}
		res.append(bareName);
		if (fileNamePostFix != null) res.append(fileNamePostFix);
		if (extension.isEmpty()) return res.toString();
		res.append('.');
		res.append(extension);
		return res.toString();
	}

	/**
	 * The bytes array and the overruling text are always counted. Each name or message string is
	 * counted only when the filter accepts it.
	 */
	public long getMemorySize(Filter<String> filter)
	{
		long res = SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.sizeOf(bytes);
		res += MemorySizeUtils.sizeOf(overrulingText);
		if (filter.accept(bareName)) res += MemorySizeUtils.sizeOf(bareName);
		if (filter.accept(extension)) res += MemorySizeUtils.sizeOf(extension);
		if (filter.accept(fileNamePostFix)) res += MemorySizeUtils.sizeOf(fileNamePostFix);
		if (filter.accept(revisionComment)) res += MemorySizeUtils.sizeOf(revisionComment);
		if (filter.accept(validationError)) res += MemorySizeUtils.sizeOf(validationError);
		return res;
	}

	/**
	 * An entry is null wherever getFile returns null, namely for storages without a directory.
	 */
	public static File[] getFiles(ConfigFile[] configFiles)
	{
		final File[] res = new File[configFiles.length];
		for (int i = 0; i < configFiles.length; i++)
			res[i] = configFiles[i].getFile();
		return res;
	}

	/**
	 * Returns false for a deleted file, a file without storage or cache, or when binary caching is
	 * off. Otherwise it returns true when there is no cache entry yet under the coding that
	 * createShapeFileReader would use for this datum.
	 */
	public boolean isCacheShapeFileRequired(GeoDatum geoDatum)
	{
		if (deleted) return false;
		final ConfigFilesStorage storage = this.storage;
		if (storage == null)
			return false;
		final ConfigFileCache cache = storage.getConfigFileCache();
		if (cache == null)
			return false;
		if (!cache.isCacheBinaryFiles())
			return false;
		final String coding = TextUtils.equalsIgnoreCase(extension, "sll") ? null : geoDatum.toString();
		return !cache.isCached(this, coding);
	}

	/**
	 * The type check uses the storage's config type, so text files are always checked against the
	 * cache, and binary files only when binary caching is on.
	 */
	public boolean isCachedRequired()
	{
		if (deleted) return false;
		final ConfigFilesStorage storage = this.storage;
		if (storage == null)
			return false;
		final ConfigFileCache cache = storage.getConfigFileCache();
		if (cache == null)
			return false;
		if (storage.getConfigType().isBinary() && !cache.isCacheBinaryFiles())
			return false;
		return !cache.isCached(this, null);
	}

	/**
	 * Hashes only the name without its extension, matching the bareName-based hash used by the
	 * other constructors.
	 */
	public static int calculateHashCode(File file)
	{
		return file == null ? 0 : calculateHashCode(FileUtils.getNameWithoutExt(file.getName()));
	}

	/**
	 * The hash ignores case, so names that differ only in letter case share a hash code and are
	 * told apart only by equals.
	 */
	public static int calculateHashCode(String bareName)
	{ return hash(TextUtils.hash32IgnoreCase(bareName)); }
}
