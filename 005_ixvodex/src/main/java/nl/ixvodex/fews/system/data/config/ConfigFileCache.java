/*
 * Keeps a disk cache of config files. XML files are schema-validated and stored as gzipped Fast
 * Infoset records, and dbf, csv, shape and other binary files are converted and stored as records
 * too. Each record is appended to one binary file, and an index of storage, name, version,
 * modified time, coding and offset is read at start and written again on close. Reads seek to a
 * record under a shared lock and stream its bytes. Unmarshal feeds the Fast Infoset through a
 * property-resolving adapter into Castor and keeps the resulting objects in memory, keyed by file
 * and resolved property values. A per-file lock orders caching and reading of one file, and a
 * read/write lock guards the external vocabulary that writers grow and readers share.
 */
package nl.ixvodex.fews.system.data.config;

import com.sun.xml.fastinfoset.sax.SAXDocumentParser;
import com.sun.xml.fastinfoset.sax.SAXDocumentSerializer;
import com.sun.xml.fastinfoset.stax.StAXDocumentParser;
import com.sun.xml.fastinfoset.util.CharArrayIntMap;
import com.sun.xml.fastinfoset.util.ContiguousCharArrayArray;
import com.sun.xml.fastinfoset.util.StringArray;
import com.sun.xml.fastinfoset.util.StringIntMap;
import com.sun.xml.fastinfoset.util.ValueArray;
import com.sun.xml.fastinfoset.vocab.ParserVocabulary;
import com.sun.xml.fastinfoset.vocab.SerializerVocabulary;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.NoSuchFileException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.ArchiveComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType;
import nl.ixvodex.fews.castor.ParameterGroupsComplexType;
import nl.ixvodex.fews.castor.ParametersComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.TaskRunDialog;
import nl.ixvodex.fews.castor.ThresholdGroupsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeUnitsComplexType;
import nl.ixvodex.fews.castor.TopologyComplexType;
import nl.ixvodex.fews.castor.TopologyGroupComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.CorruptOsgb1936SllPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ContentHandlerWrapper;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.GZipOutputStreamPool;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.RandomAccessFileOutputStream;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileUtils;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Caches all config files.
 * Cache consists of an index file and a (large) binary file.
 * The index file contains an entry for each cached file holding its name and the offset in the binary file.
 * New cached files are appended at the end of the binary file.
 */
@SuppressWarnings("ConstantConditions")
public final class ConfigFileCache implements MemorySizeProvider {
	public static final Clasz<ConfigFileCache> clasz = Clasz.get(ConfigFileCache.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Class handles used only by the sizeOf helpers to get shallow sizes for getMemorySize.
	 */
	private static final Clasz<ContiguousCharArrayArray> SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_CLASZ = Clasz.get(ContiguousCharArrayArray.class);
	private static final Clasz<StringArray> SHALLOW_STRING_ARRAY_CLASZ = Clasz.get(StringArray.class);
	/**
	 * One property-resolving SAX adapter per thread, reused across unmarshal calls;
	 * getXMLReaderAdapter re-initialises it for each file.
	 */
	private static final ThreadLocalCache<ResolvePropertiesXMLReaderAdapter> XML_READER_ADAPTER_CACHE = new ThreadLocalCache<ResolvePropertiesXMLReaderAdapter>();
	/**
	 * Written right after the header of both the cache file and the index; a mismatch on open
	 * makes the constructor rebuild the cache from scratch.
	 */
	private static final String VERSION = "1.09";
	/**
	 * Threads of this group run the startup unmarshalling; decorateUnmarshallException checks for
	 * it so that failures there do not mark the cache corrupt.
	 */
	private static final ExtendedThreadGroup AHEAD_THREAD_GROUP = new ExtendedThreadGroup("unmarshall-config-ahead");
	/**
	 * Runs the background unmarshal tasks queued by scheduleUnmarshallingLastSessionConfigFiles;
	 * it keeps no core threads, and idle threads end after 10 ms.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 10, TimeUnit.MILLISECONDS,
			                                                                  new LinkedBlockingQueue<Runnable>(),
			                                                                  ThreadUtils.newExecutorThreadFactory(AHEAD_THREAD_GROUP, 4, "_unmarshall-config-ahead"));
	/**
	 * File to root element name, filled by getRootElementName and cleared whole once it holds more
	 * than 100 entries.
	 */
	private final ConcurrentMap<ConfigFile, String> rootElementNameCache = new ConcurrentHashMap<ConfigFile, String>();
	/**
	 * File to schema file name, filled by getSchemaName with the same more-than-100 clearing rule.
	 */
	private final ConcurrentMap<ConfigFile, String> schemaNameCache = new ConcurrentHashMap<ConfigFile, String>();
	private final long globalRowIdRegenerationTime;
	/**
	 * Property keys that were resolved when the file was last unmarshalled; getCachedCastorObject
	 * needs them to rebuild the lookup key for castorObjectCache.
	 */
	private final Cache<ConfigFile, String[]> configPropertyKeysCache;
	/**
	 * Keyed by file plus the resolved values of its property keys, so one file read under
	 * different property values yields separate cached objects.
	 */
	private final Cache<CompoundKey<ConfigFile, Map<String, String>>, Object> castorObjectCache;
	/**
	 * Per-file lock with a count of holders and waiters; only touched inside the synchronized add
	 * and remove methods, and an entry is dropped when its count reaches zero.
	 */
	private final Map<ConfigFile, Box<AutoLock, AtomicInteger>> configFileLocks = new HashMap<ConfigFile, Box<AutoLock, AtomicInteger>>();
	/**
	 * Index entries bucketed by calculateHashCode; getEntry and fastEquals find a record inside
	 * its bucket.
	 */
	private final ConcurrentEntrySet<CacheEntry> set = new ConcurrentEntrySet<CacheEntry>(CacheEntry.clasz);
	/**
	 * Held from createOutputStream until the returned stream is closed, so only one record is
	 * appended at a time; close and clear take it to wait out any append in progress.
	 */
	private final AutoLock writeLock = new AutoLock();
	/**
	 * Guards the shared file pointer of randomAccessFile, because each seek has to stay paired
	 * with the reads or writes that follow it.
	 */
	private final AutoLock randomAccessLock = new AutoLock();
	/**
	 * Serialises the allocate/deallocate of storage connections to the current thread in
	 * cacheBinaryFile.
	 */
	private final AutoLock allocateConnectionToCurrentThreadLock = new AutoLock();
	private final GZipInputStreamPool gzipInputStreamsPool = new GZipInputStreamPool();
	private final GZipOutputStreamPool gzipOutputStreamsPool = new GZipOutputStreamPool();
	/**
	 * Per-thread 1024-byte copy buffer used by compress.
	 */
	private final ThreadLocalCache<byte[]> bufferThreadLocalCache = new ThreadLocalCache<byte[]>();
	/**
	 * Null when there is no cache directory; otherwise opened by the constructor and replaced when
	 * the cache files are rebuilt.
	 */
	private RandomAccessFile randomAccessFile = null;
	private final File indexFile;
	private final File cacheFile;
	/**
	 * Set when a record is appended or a new startup flag appears; when false and the index file
	 * exists, close leaves the index untouched.
	 */
	private volatile boolean cacheChanged = false;
	/**
	 * Serialisation adds names and chunks to the external vocabularies under the write lock, and
	 * every parser reads them under the read lock.
	 */
	private final ReadWriteLock vocabularyLock = new ReentrantReadWriteLock();
	private final AutoLock vocabularyReadLock = new AutoLock(vocabularyLock.readLock());
	private final AutoLock vocabularyWriteLock = new AutoLock(vocabularyLock.writeLock());
	/**
	 * The file this thread is reading; it limits each thread to one reader at a time, including a
	 * stream reader that is still open.
	 */
	private final ThreadLocal<ConfigFile> xmlReadingInProgressThreadLocal = new ThreadLocal<ConfigFile>();
	/**
	 * Serializer and parser sides of one shared vocabulary; every name added to the serializer
	 * maps is appended to the parser arrays in the same step, so an index written by one resolves
	 * in the other.
	 */
	private final SerializerVocabulary externalSerializerVocabulary = new SerializerVocabulary();
	private final ParserVocabulary externalParserVocabulary = new ParserVocabulary();
	private final boolean cacheBinaryFiles;
	private final Listeners<Box<ConfigFile, Map<String, String>>> onReadListeners;
	private final Listeners<ConfigFile> onCacheStartedListeners;
	private final Listeners<ConfigFile> onCacheFinishedListeners;
	private boolean enableListeners = true;
	/**
	 * When set, close deletes both cache files instead of writing the index, so the next start
	 * rebuilds the cache.
	 */
	private volatile boolean cacheCorrupt = false;

	/**
	 * Must give the same value as the CacheEntry constructor, otherwise getEntry would search the
	 * wrong bucket.
	 */
	private static int calculateHashCode(final ConfigFile file) {
		return calculateHashCode(file.getStorageName(), file.getName(), file.getVersion(), file.getModifiedTime());
	}

	/**
	 * Mixes the fields with multiplier 31 and folds the long into an int by xoring its halves; for
	 * a time of 2^32+5 the fold gives (2^32+5) ^ 1 = 2^32+4, which casts to 4.
	 */
	private static int calculateHashCode(final String storage, final String name, final String version, final long modificationTime) {
		int hash = storage.hashCode();
		hash = 31 * hash + name.hashCode();
		hash = 31 * hash + version.hashCode();
		hash = 31 * hash + (int) (modificationTime ^ (modificationTime >>> 32));
		return hash;
	}

	/**
	 * When disabled, caching fires no start or finish events and addOnCacheStartedListener
	 * registers nothing.
	 */
	void setEnableListeners(final boolean enableListeners) {
		this.enableListeners = enableListeners;
	}

	/**
	 * With a null directory no files exist and every read converts the XML in memory; otherwise an
	 * old historical events cache is removed, and the cache is reopened or, if that fails, created
	 * empty.
	 */
	public ConfigFileCache(final File configCacheDir, final boolean cacheBinaryFiles, final long globalRowIdRegenerationTime, final Caches caches, final ListenersFactory listenersFactory) throws DataStoreException {
		this.cacheBinaryFiles = cacheBinaryFiles;
		this.indexFile = configCacheDir == null ? null : new File(configCacheDir, "configFilesIndex.cbin");
		this.cacheFile = configCacheDir == null ? null : new File(configCacheDir, "configFilesCache.cbin");
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
		this.configPropertyKeysCache = caches.add();
		this.castorObjectCache = caches.add();
		this.onReadListeners = listenersFactory.get();
		this.onCacheStartedListeners = listenersFactory.get();
		this.onCacheFinishedListeners = listenersFactory.get();
		if (configCacheDir != null) {
			try {
				FileUtils.deleteIfExists(new File(configCacheDir, "historicalEventsCache.cbin"));
			} catch (final IOException e) {
				log.error(e);
			}
		}
		if (configCacheDir == null) return;
		if (!openCacheFiles()) createNewCacheFiles();
	}

	/**
	 * Warms the object cache with entries that were flagged in the index during the last session.
	 * Each matching file still present in the current config is unmarshalled on the executor with
	 * no workflow, no region and empty properties. Failures are logged at debug level only, except
	 * thread death and interruption, which are rethrown.
	 */
	void scheduleUnmarshallingLastSessionConfigFiles(final Config config) {
		CollectionUtils.forEachWhere(set,
				new Predicate<CacheEntry>() {
					@Override
					public boolean test(final CacheEntry cacheEntry) {
						return cacheEntry.unmarshallOnStartup;
					}
				},
				new Consumer<CacheEntry>() {
					@Override
					public void accept(final CacheEntry entry) {
						final ConfigFiles storage = config.getByStorageName(entry.storage);
						if (storage == null) return;
						final ConfigFile file = storage.get(entry.name, entry.version);
						if (file == null) return;
						executor.submit(new Callable<Object>() {
							@Override
							public Object call() throws Exception {
								// Registration is paired with unregistration in the finally block,
								// so it is undone even when the task fails.
								ThreadUtils.registerThread();
								try {
									final Class<?> complexTypeClass = getComplexTypeClass(file);
									if (complexTypeClass == null) return null;
									unmarshal(file, complexTypeClass, null, null, Properties.NONE, Properties.NONE, false);
								} catch (final ThreadDeath | Interruption e) {
									throw e;
								} catch (final Throwable e) {
									log.debug("%s%n%s", e, getSchemaName(file));
								} finally {
									ThreadUtils.unregisterThread();
								}
								return null;
							}
						});
					}
				}
		);
	}

	/**
	 * Returns null when the file carries no schemaLocation. Schemas with irregular class names
	 * come from getIrregularComplexType; every other schema goes through Class.forName, which
	 * throws ClassNotFoundException when no class of the derived name exists.
	 */
	private Class<?> getComplexTypeClass(final ConfigFile file) throws Exception {
		final String schemaName = getSchemaName(file);
		if (schemaName == null) return null;
		final Class<?> irregularComplexType = getIrregularComplexType(file, schemaName);
		if (irregularComplexType != null) return irregularComplexType;
		// The class name is derived from the schema name. For example, workflow.xsd would resolve
		// to nl.ixvodex.fews.castor.WorkflowComplexType.
		return Class.forName("nl.ixvodex.fews.castor." +
				             TextUtils.toUpperCase(schemaName.charAt(0)) +
				             schemaName.substring(1, schemaName.length() - ".xsd".length()) +
				             "ComplexType");
	}

	/**
	 * For thresholds, topology and parameters schemas the class depends on the root element, which
	 * costs a read of the file through getRootElementName; for example a parameters.xsd file
	 * rooted at parameterGroups maps to ParameterGroupsComplexType.
	 */
	private Class<?> getIrregularComplexType(final ConfigFile file, final String schemaName) throws Exception {
		if (TextUtils.equals(schemaName, "thresholds.xsd"))
			return getRootElementName(file).equals("thresholdGroups") ? ThresholdGroupsComplexType.class : DeprecatedThresholdsComplexType.class;
		if (TextUtils.equals(schemaName, "topology.xsd"))
			return getRootElementName(file).equals("topologyGroup") ? TopologyGroupComplexType.class : TopologyComplexType.class;
		if (TextUtils.equals(schemaName, "moduleConfigProperties.xsd")) return PropertiesComplexType.class;
		if (TextUtils.equals(schemaName, "archives.xsd")) return ArchiveComplexType.class;
		if (TextUtils.equals(schemaName, "timeSeriesDisplay.xsd")) return TimeSeriesDisplayConfigComplexType.class;
		if (TextUtils.equals(schemaName, "taskRunDialog.xsd")) return TaskRunDialog.class;
		if (TextUtils.equals(schemaName, "parameters.xsd"))
			return getRootElementName(file).equals("parameterGroups") ? ParameterGroupsComplexType.class : ParametersComplexType.class;
		if (TextUtils.equals(schemaName, "environmentAgencyTimeUnits.xsd")) return TimeUnitsComplexType.class;
		return null;
	}

	/**
	 * Empties the in-memory index, deletes both files and starts a new cache file holding only the
	 * header and VERSION strings. Records are appended after them, and the index only exists again
	 * once close writes it.
	 */
	private void createNewCacheFiles() throws DataStoreException {
		set.clear();
		try {
			FileUtils.deleteIfExists(cacheFile);
			FileUtils.deleteIfExists(indexFile);
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			FileUtils.setDefaultPermissions(cacheFile);
			randomAccessFile.seek(0);
			randomAccessFile.writeUTF("configFilesCache");
			randomAccessFile.writeUTF(VERSION);
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * The index is valid only if its first long equals the cache file's last-modified time, which
	 * close writes right after closing the cache file. A cache file written later, or an index
	 * left behind by a crash, therefore fails the check. After the entries come the vocabulary
	 * names and then the character chunks, in the order close writes them, and the cache file
	 * header is checked last.
	 */
	private boolean openCacheFiles() {
		if (!cacheFile.exists()) return false;
		try (FastDataInputStream in = CacheFileUtils.createCompressedInputStream(null, indexFile, "configFilesIndex", VERSION, globalRowIdRegenerationTime)) {
			if (in.readLong() != cacheFile.lastModified()) {
				log.info("Config cache file not closed correctly or index file belongs to other cache file, rebuild cache file%n%s", cacheFile);
				return false;
			}
			readCacheEntries(in);
			readStringArray(in, externalParserVocabulary.localName, externalSerializerVocabulary.localName);
			readCharArray(in, externalParserVocabulary.characterContentChunk, externalSerializerVocabulary.characterContentChunk);
		} catch (final NoSuchFileException e) {
			log.info("%s was not closed properly", cacheFile);
			return false;
		} catch (final UnknownFormatConversionException e) {
			log.info(e.getMessage());
			return false;
		} catch (final Exception e) {
			log.warn("LocalDataStore.Warn: Cache cannot be read %s %s", indexFile, e);
			return false;
		}
		return openRandomAccessFile();
	}

	/**
	 * Entries written before the offset -1 marker get the startup flag; the marker itself is
	 * skipped. For an index of A, B, marker, C, this gives A and B true and C false. If no marker
	 * is found, every flag is cleared afterwards. A stored version such as 1.0/UTF-8 is split at
	 * its first slash into version 1.0 and coding UTF-8.
	 */
	private void readCacheEntries(final FastDataInputStream in) throws IOException {
		final int size = in.readInt();
		boolean unmarshallOnStartup = false;
		for (int i = 0; i < size; i++) {
			final String storage = TextUtils.intern(in.readUTF());
			final String name = TextUtils.intern(in.readUTF());
			final String version = in.readUTF();
			final long modificationTime = in.readLong();
			final long offset = in.readLong();
			if (offset == -1) {
				unmarshallOnStartup = true;
				continue;
			}
			final int i2 = version.indexOf('/');
			final String version2 = i2 == -1 ? TextUtils.intern(version) : TextUtils.intern(version.substring(0, i2));
			final String coding = i2 == -1 ? null : TextUtils.intern(version.substring(i2 + 1));
			final CacheEntry entry = new CacheEntry(storage, name, version2, modificationTime, coding, offset);
			set.extend(entry);
			entry.unmarshallOnStartup = !unmarshallOnStartup;
		}
		if (!unmarshallOnStartup) {
			set.forEach(new Consumer<CacheEntry>() {
				@Override
				public void accept(final CacheEntry entry) {
					entry.unmarshallOnStartup = false;
				}
			});
		}
	}

	/**
	 * Returns true only when the file starts with the configFilesCache header followed by VERSION;
	 * in every other case the file is closed and left null so the caller rebuilds the cache.
	 */
	private boolean openRandomAccessFile() {
		try {
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			randomAccessFile.seek(0);
			final String header = randomAccessFile.readUTF();
			if (!header.equals("configFilesCache")) {
				randomAccessFile.close();
				randomAccessFile = null;
				log.warn("LocalDataStore.Warn: File should start with configFilesCache %s", cacheFile);
				return false;
			}
			final String version = randomAccessFile.readUTF();
			if (version.equals(VERSION)) return true;
			randomAccessFile.close();
			randomAccessFile = null;
			return false;
		} catch (final Exception e) {
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
			} catch (final IOException e1) {
				// Interruption is checked first so that an interrupted thread reports the
				// interruption rather than the close failure.
				ThreadUtils.checkInterrupted();
				throw new RuntimeException(e1);
			}
			ThreadUtils.checkInterrupted();
			return false;
		}
	}

	/**
	 * Returns the cached Castor object for the file and the current property values, or parses the
	 * cached Fast Infoset and caches the result. The per-thread marker makes nested reads on one
	 * thread fail fast. Errors other than thread death and interruption are turned into a
	 * DataStoreException by decorateUnmarshallException; the result is null when no stream is
	 * produced.
	 */
	public <T> T unmarshal(final ConfigFile file, final Class<T> expectedType, final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final Properties workflowProperties, final Properties userProperties, final boolean unmarshallOnStartup) throws DataStoreException {
		Arguments.require.notNull(file).notNull(expectedType);
		ThreadUtils.checkInterrupted();
		if (xmlReadingInProgressThreadLocal.get() != null)
			throw new IllegalArgumentException(String.format("Only one xml reader can be open per thread, already reading %s", xmlReadingInProgressThreadLocal.get()));
		// Set before the file lock is taken and removed in finally, so a nested read is refused
		// even while this thread is still waiting.
		xmlReadingInProgressThreadLocal.set(file);
		try {
			//noinspection ConstantConditions
			try (AutoLock ignore = lockInterruptibly(file)) {
				final T castorObject = getCachedCastorObject(file, expectedType, workflowDescriptor, regionConfig, workflowProperties, userProperties);
				if (castorObject != null) return castorObject;
				try {
					return unmarshalFromFastInfoSet(file, expectedType, workflowDescriptor, regionConfig, workflowProperties, userProperties, unmarshallOnStartup);
				} catch (final ThreadDeath | Interruption e) {
					throw e;
				} catch (final Throwable e) {
					throw decorateUnmarshallException(file, expectedType, e);
				}
			}
		} finally {
			xmlReadingInProgressThreadLocal.remove();
		}
	}

	/**
	 * Registers the file's lock and count before waiting. If the wait throws, the count is
	 * decremented here so the map does not keep the entry; on success the lock's own close
	 * releases it and decrements the count.
	 */
	private AutoLock lockInterruptibly(final ConfigFile file) {
		boolean success = false;
		Box<AutoLock, AtomicInteger> box = addLockIfAbsent(file);
		try {
			final AutoLock autoLock = box.getObject0().lockInterruptibly();
			success = true;
			return autoLock;
		} finally {
			if (!success) removeLockIfNoLongerUsed(file, box.getObject1());
		}
	}

	/**
	 * Synchronised with removeLockIfNoLongerUsed, so a lock cannot be removed between being looked
	 * up here and being counted. A new lock's close unlocks first and then gives back its count.
	 */
	private synchronized Box<AutoLock, AtomicInteger> addLockIfAbsent(final ConfigFile file) {
		Box<AutoLock, AtomicInteger> box = configFileLocks.get(file);
		if (box != null) {
			box.getObject1().incrementAndGet();
		} else {
			final AtomicInteger counter = new AtomicInteger(1);
			AutoLock lock = new AutoLock() {
				@Override
				public void close() {
					try {
						super.close();
					} finally {
						removeLockIfNoLongerUsed(file, counter);
					}
				}
			};
			box = new Box<AutoLock, AtomicInteger>(lock, counter);
			CollectionUtils.extend(configFileLocks, file, box);
		}
		return box;
	}

	/**
	 * With two threads on one file the count is 2; the first close leaves 1 and the entry stays,
	 * the second leaves 0 and removes it, and a later call creates a fresh lock.
	 */
	private synchronized void removeLockIfNoLongerUsed(final ConfigFile file, final AtomicInteger counter) {
		counter.decrementAndGet();
		if (counter.get() == 0) configFileLocks.remove(file);
	}

	/**
	 * Picks the most telling error. A missing Castor field descriptor together with a different
	 * schemaLocation is reported as a wrong schema. A Config.Error that names the file is passed
	 * on unchanged. Otherwise the file is validated and any validation error is returned. When the
	 * file is valid the cached bytes are suspected, so the cache is marked corrupt unless this
	 * runs on a startup thread.
	 */
	private DataStoreException decorateUnmarshallException(final ConfigFile file, final Class<?> expectedType, final Throwable e) {
		String message;
		final String messages = ExceptionUtils.getAllMessages(e);
		if (messages.contains("unable to find FieldDescriptor")) {
			final String castorExpectedSchemaName = getSchemaName(expectedType);
			try {
				final String fileSchemaName = XmlUtils.getSchemaName(file.getText());
				if (fileSchemaName != null && !fileSchemaName.equals(castorExpectedSchemaName))
					return new DataStoreException(String.format("Wrong XML schema specified, %s instead of %s%n%s", fileSchemaName, castorExpectedSchemaName, file));
			} catch (final DataStoreException e1) {
				return new DataStoreException(e1.getMessage(), e1);
			}
		}
		if (messages.contains("Config.Error") && messages.contains(file.toString())) return new DataStoreException(e.getMessage(), e);
		try {
			final String text = file.getText();
			XmlUtils.validate(file.getUrl(), text, CastorUtils.SCHEMA_FACTORY);
		} catch (final Exception e1) {
			return new DataStoreException(e1);
		}
		if (Thread.currentThread().getThreadGroup() != AHEAD_THREAD_GROUP) cacheCorrupt = true;
		message = String.format("Error unmarshalling %s %s", file, ExceptionUtils.getMessage(e));
		return new DataStoreException(message, e);
	}

	@SuppressWarnings({"unchecked"})
	private <T> T getCachedCastorObject(final ConfigFile file, final Class<T> expectedType, final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final Properties workflowProperties, final Properties userProperties) {
		// No stored keys means the file has not been unmarshalled or its keys were evicted, so
		// there is nothing to look up.
		final String[] propertyKeys = configPropertyKeysCache.get(file);
		if (propertyKeys == null) return null;
		// The current values of the stored keys form the lookup key, so a changed property value
		// misses and leads to a fresh unmarshal.
		final Map<String, String> propertyMap = getProperties(propertyKeys, regionConfig, workflowDescriptor, workflowProperties, userProperties);
		final Object castorObject = castorObjectCache.get(new CompoundKey<ConfigFile, Map<String, String>>(file, propertyMap));
		assert castorObject == null || castorObject.getClass() == expectedType;
		// Read listeners fire with the resolved values whether or not an object was found.
		onReadListeners.fire(new Box<ConfigFile, Map<String, String>>(file, propertyMap));
		return (T) castorObject;
	}

	/**
	 * Maps a Castor class back to its schema name; for example ParameterGroupsComplexType gives
	 * parameterGroups.xsd, which is mapped to parameters.xsd, and TaskRunDialog gives
	 * taskRunDialog.xsd.
	 */
	private static <T> String getSchemaName(final Class<T> castorClass) {
		final String xsdClassName = TextUtils.replaceAll(castorClass.getSimpleName(), "ComplexType", "");
		final String schemaFileName = String.format("%s%s.xsd", TextUtils.toLowerCase(xsdClassName.charAt(0)), xsdClassName.substring(1));
		if (schemaFileName.equals("parameterGroups.xsd")) return "parameters.xsd";
		if (schemaFileName.equals("thresholdGroups.xsd")) return "thresholds.xsd";
		if (schemaFileName.equals("deprecatedThresholds.xsd")) return "thresholds.xsd";
		return schemaFileName;
	}

	/**
	 * Returns a StAX reader over the file's Fast Infoset, wrapped for property resolution. It
	 * holds the vocabulary read lock and this thread's reading marker until the caller closes it,
	 * so every reader must be closed. On failure the stream, the lock and the marker are released
	 * before the exception leaves.
	 */
	public AutoCloseableXMLStreamReader createXmlStreamReader(final ConfigFile file, final RegionConfig regionConfig, final WorkflowDescriptor workflowDescriptor, final Properties workflowProperties, final Properties userProperties, final Map<String, String> defaultPropertyValues) throws DataStoreException, XMLStreamException {
		Arguments.require.notNull(file);
		log.debug("Create reader %s", file);
		if (xmlReadingInProgressThreadLocal.get() != null)
			throw new IllegalArgumentException(String.format("Only one xml reader can be open per thread, already reading %s", xmlReadingInProgressThreadLocal.get()));
		InputStream opened = null;
		boolean locked = false;
		boolean success = false;
		try {
			// Created before the read lock is taken, because caching a missing record takes the
			// vocabulary write lock in convertToFastInfoset, and a thread holding the read lock
			// cannot get the write lock.
			final InputStream in = createFastInfoSetInputStream(file, false);
			opened = in;
			// The parser gets an uncloseable view, and its overridden close closes the real stream
			// itself and then, in finally, releases the read lock and the reading marker.
			final StAXDocumentParser parser = new StAXDocumentParser(new UncloseableInputStream(in)) {
				@Override
				public void close() throws XMLStreamException {
					try {
						super.close();
					} finally {
						try {
							in.close();
						} catch (final IOException e) {
							log.error(e);
						}
						vocabularyReadLock.manuallyUnlock();
						xmlReadingInProgressThreadLocal.remove();
					}
				}

				@Override
				public String toString() {
					return file.getShortUrl();
				}
			};
			// A fresh vocabulary per reader refers to the shared one for the same three names the
			// serializer registers, so the indices written during caching resolve here.
			parser.setVocabulary(createParserVocabulary());
			final Map<String, ParserVocabulary> readOnlyVocabularies = new HashMap<String, ParserVocabulary>();
			CollectionUtils.extend(readOnlyVocabularies, "fews", externalParserVocabulary);
			CollectionUtils.extend(readOnlyVocabularies, "xsi", externalParserVocabulary);
			CollectionUtils.extend(readOnlyVocabularies, XMLConstants.XMLNS_ATTRIBUTE, externalParserVocabulary);
			parser.setExternalVocabularies(readOnlyVocabularies);
			vocabularyReadLock.lockInterruptibly();
			locked = true;
			xmlReadingInProgressThreadLocal.set(file);
			final AutoCloseableXMLStreamReader reader = new ResolvePropertiesXMLStreamReaderWrapper(defaultPropertyValues, file, regionConfig, workflowDescriptor, workflowProperties, userProperties, parser);
			success = true;
			return reader;
		} catch (final XMLStreamException e) {
			throw e;
		} catch (final Exception e) {
			throw new DataStoreException(e);
		} finally {
			if (!success) {
				if (opened != null) {
					try {
						opened.close();
					} catch (final IOException e) {
						log.error(e);
					}
				}
				if (locked) {
					vocabularyReadLock.manuallyUnlock();
					xmlReadingInProgressThreadLocal.remove();
				}
			}
		}
	}

	@SuppressWarnings({"unchecked"})
	private <T> T unmarshalFromFastInfoSet(final ConfigFile file, final Class<T> expectedType, final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final Properties workflowProperties, final Properties userProperties, final boolean unmarshallOnStartup) throws Exception {
		try (final InputStream in = createFastInfoSetInputStream(file, unmarshallOnStartup)) {
			if (in == null) {
				assert file.isDeleted();
				return null;
			}
			final Map<String, String> propertiesLookup = new HashMap<String, String>();
			final T castorObject = unmarshalFastinfosetStream(expectedType, in, workflowDescriptor, regionConfig, file, workflowProperties, userProperties, propertiesLookup);
			cacheCastorObject(file, propertiesLookup, castorObject);
			onReadListeners.fire(new Box<ConfigFile, Map<String, String>>(file, propertiesLookup));
			return castorObject;
		}
	}

	/**
	 * Without a cache file or a storage, the XML is validated and converted in memory on every
	 * call, and a validation error is stored on the file so later calls fail early. Otherwise,
	 * under the file lock, an existing record is streamed, or the file is cached and read back. If
	 * that read-back fails, the whole cache is rebuilt and the file is cached and read once more.
	 */
	private InputStream createFastInfoSetInputStream(final ConfigFile file, final boolean unmarshallOnStartup) throws Exception {
		assert file != null;
		if (file.isDeleted()) throw new NoSuchFileException(String.format("File is deleted %s", file));
		if (file.getError() != null) throw new IOException(file.getError());
		if (cacheFile == null || file.getStorage() == null) {
			final String fileText = file.getText();
			try {
				XmlUtils.validate(file.getShortUrl(), fileText, CastorUtils.SCHEMA_FACTORY);
			} catch (final Exception e) {
				file.setError(e.getMessage());
				throw new XMLStreamException(e);
			}
			try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
				compressToFastInfoSetBytes(fileText, out);
				return new UnsyncBufferedInputStream(new SafeGZipInputStream(out.toInputStream()));
			}
		}
		if (enableListeners) onCacheStartedListeners.fire(file);
		try (AutoLock ignore = lockInterruptibly(file)) {
			InputStream in = createInputStream(file, null, false, unmarshallOnStartup);
			if (in != null) return in;
			cacheFastInfoSet(file);
			try {
				in = createInputStream(file, null, false, unmarshallOnStartup);
			} catch (final Exception e) {
				log.error(e);
				log.info("Delete config cache files");
				if (randomAccessFile != null) randomAccessFile.close();
				createNewCacheFiles();
				cacheFastInfoSet(file);
				return createInputStream(file, null, false, unmarshallOnStartup);
			}
			return in;
		} finally {
			if (enableListeners) onCacheFinishedListeners.fire(file);
		}
	}

	/**
	 * Seeks to the entry's record, which holds the file name as UTF, an int length and then the
	 * payload. A name mismatch or a negative length counts as corruption, and any IOException here
	 * marks the cache corrupt. Returns null when no record exists under this coding. Payloads
	 * stored gzipped are unzipped, unless the file's own format is gzip, dbf or map-layer csv.
	 */
	public InputStream createInputStream(final ConfigFile file, final String coding, final boolean fireReadListeners, final boolean unmarshallOnStartup) throws IOException {
		if (file.isDeleted()) throw new NoSuchFileException(String.format("File is deleted %s", file));
		if (file.getError() != null) throw new IOException(file.getError());
		if (fireReadListeners) onReadListeners.fire(new Box<ConfigFile, Map<String, String>>(file, null));
		final CacheEntry entry = getEntry(file, coding);
		if (entry == null) return null;
		// Flags the entry for the next start; the index only has to be rewritten when the entry
		// was not already flagged this session.
		if (unmarshallOnStartup) {
			entry.unmarshallOnNextStartup = true;
			if (!entry.unmarshallOnStartup) cacheChanged = true;
		}
		final long offset = entry.offset;
		try (AutoLock ignore = randomAccessLock.lockInterruptibly()) {
			randomAccessFile.seek(offset);
			final String name = randomAccessFile.readUTF();
			if (!file.getName().equals(name))
				throw new IOException(String.format("Config cache file corrupt %s %s%n%s", name, file.getShortUrl(), cacheFile));
			final int length = randomAccessFile.readInt();
			if (length < 0)
				throw new IOException(String.format("Config cache file corrupt, length < 0 %d %s %s%n%s", length, name, file.getShortUrl(), cacheFile));
			InputStream inputStream = new UnsyncBufferedInputStream(new AsynchronousInputStream(new InterruptibleInputStream(createInputStream(length))));
			//noinspection ConstantConditions
			if (!file.hasGZipExtension() && !file.isDbaseFile() && !file.isMapLayerCsvFile() && IOUtils.isGZipStream(inputStream))
				inputStream = new UnsyncBufferedInputStream(gzipInputStreamsPool.get(inputStream));
			return inputStream;
		} catch (final IOException e) {
			ThreadUtils.checkInterrupted();
			cacheCorrupt = true;
			throw e;
		}
	}

	/**
	 * Searches only the bucket for the file's hash, then matches modified time, storage, name and
	 * coding.
	 */
	private CacheEntry getEntry(final ConfigFile file, final String coding) {
		return set.get(calculateHashCode(file), new Predicate<CacheEntry>() {
			@Override
			public boolean test(final CacheEntry entry) {
				return entry.appliesToConfigFile(file, coding);
			}
		});
	}

	/**
	 * Starts at the current file pointer, just past the length int, so it has to be created while
	 * randomAccessLock is held after the seek and the reads. Any read failure marks the cache
	 * corrupt.
	 */
	private RandomAccessFileInputStream createInputStream(final int length) throws IOException {
		return new RandomAccessFileInputStream(randomAccessFile, randomAccessFile.getFilePointer(), length, randomAccessLock) {
			@Override
			public int read() throws IOException {
				try {
					return super.read();
				} catch (final IOException e) {
					cacheCorrupt = true;
					throw e;
				}
			}

			@Override
			public int read(final byte[] b, final int off, final int len) throws IOException {
				try {
					return super.read(b, off, len);
				} catch (final IOException e) {
					cacheCorrupt = true;
					throw e;
				}
			}
		};
	}

	/**
	 * Reflective handles to private fields of the Fast Infoset classes; if a field is missing,
	 * class initialisation fails with a RuntimeException.
	 */
	private static final Field READ_ONLY_ARRAY_FIELD;
	private static final Field READ_ONLY_ARRAY_SIZE_FIELD;
	private static final Field SIZE_FIELD;
	private static final Field CACHED_STRINGS_FIELD;

	static {
		try {
			READ_ONLY_ARRAY_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_readOnlyArray");
			READ_ONLY_ARRAY_SIZE_FIELD = ValueArray.class.getDeclaredField("_readOnlyArraySize");
			SIZE_FIELD = ValueArray.class.getDeclaredField("_size");
			CACHED_STRINGS_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_cachedStrings");
			ConfigFileCache.READ_ONLY_ARRAY_FIELD.setAccessible(true);
			ConfigFileCache.READ_ONLY_ARRAY_SIZE_FIELD.setAccessible(true);
			ConfigFileCache.SIZE_FIELD.setAccessible(true);
			ConfigFileCache.CACHED_STRINGS_FIELD.setAccessible(true);
		} catch (final NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parser vocabulary that shares the tables of a referenced external vocabulary instead of
	 * copying entries. Referencing the URI that is already current does nothing.
	 */
	private static ParserVocabulary createParserVocabulary() {
		return new ParserVocabulary() {
			@Override
			public void setReferencedVocabulary(final String externalVocabularyURI, final ParserVocabulary externalVocabulary, final boolean readOnly) {
				if (!externalVocabularyURI.equals(getExternalVocabularyURI())) {
					setInitialReadOnlyVocabulary(false);
					setExternalVocabularyURI(externalVocabularyURI);
					// table 9 holds the character content chunks, which are shared separately
					for (int i = 0; i < tables.length; i++)
						if (i != 9) tables[i].setReadOnlyArray(externalVocabulary.tables[i], readOnly); else shareCharacterContentChunk(externalVocabulary, readOnly);
				}
			}

			// Shares the external character content chunks, including their backing arrays, through reflection
			private void shareCharacterContentChunk(final ParserVocabulary external, final boolean readOnly) {
				// Points the read-only part at the external chunks and copies their backing arrays
				// and size, so chunk indices below the external size resolve to the external data.
				final ContiguousCharArrayArray externalCharacterContentChunk = external.characterContentChunk;
				try {
					READ_ONLY_ARRAY_FIELD.set(characterContentChunk, externalCharacterContentChunk);
					READ_ONLY_ARRAY_SIZE_FIELD.setInt(characterContentChunk, externalCharacterContentChunk.getSize());
				} catch (final IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				characterContentChunk._readOnlyArrayIndex = externalCharacterContentChunk.getArrayIndex();
				if (readOnly) characterContentChunk.clear();
				characterContentChunk._array = externalCharacterContentChunk._array;
				characterContentChunk._offset = externalCharacterContentChunk._offset;
				characterContentChunk._length = externalCharacterContentChunk._length;
				try {
					SIZE_FIELD.setInt(characterContentChunk, externalCharacterContentChunk.getSize());
				} catch (final IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * Appends a new record and returns a stream for its payload, or null when a matching entry
	 * already exists. The write lock stays held until the stream is closed, or is released by
	 * AutoCloseOnFailure if this method fails. The name is written at the end and four bytes are
	 * reserved for the length. For a 1000-byte file and the name a.xml, the name takes 7 bytes, so
	 * the payload starts at 1011.
	 */
	private OutputStream createOutputStream(final ConfigFile file, final String coding, final Transaction transaction) throws IOException {
		//noinspection ConstantConditions
		try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(writeLock.lock())) {
			if (getEntry(file, coding) != null) return null;
			cacheChanged = true;
			final long pos;
			final long startPos;
			try (AutoLock ignore2 = randomAccessLock.lock()) {
				pos = randomAccessFile.length();
				randomAccessFile.seek(pos);
				randomAccessFile.writeUTF(file.getName());
				startPos = randomAccessFile.length() + 4;
			}
			return autoClose.markSuccessful(new RandomAccessFileOutputStream(randomAccessFile, startPos, randomAccessLock) {
				// Makes close run only once, so the write lock is released a single time.
				private boolean closed = false;

				@Override
				public void close() throws IOException {
					if (closed) return;
					closed = true;
					try {
						super.close();
						try (AutoLock ignore1 = randomAccessLock.lock()) {
							// For a committed write the length is the file size less startPos,
							// written into the reserved slot, and the entry becomes visible only
							// afterwards; without a commit the file is cut back to where the
							// record began.
							if (transaction.isCommitted()) {
								randomAccessFile.seek(startPos - 4);
								final long length = randomAccessFile.length() - startPos;
								randomAccessFile.writeInt((int) length);
								log.debug("Caching config file %s finished", file);
							} else {
								randomAccessFile.setLength(pos);
								log.debug("Caching config file %s canceled", file);
							}
						}
						if (transaction.isCommitted()) {
							set.extend(new CacheEntry(file, coding, pos));
							assert getEntry(file, coding) != null;
						}
						transaction.close();
					} finally {
						writeLock.manuallyUnlock();
					}
				}
			});
		}
	}

	/**
	 * The Fast Infoset bytes are gzipped through a pooled stream; closing it in the try block
	 * finishes the gzip data.
	 */
	private void compressToFastInfoSetBytes(final String fileText, final OutputStream out) throws Exception {
		try (final OutputStream gzipOutputStream = new BufferedOutputStream(gzipOutputStreamsPool.get(out))) {
			convertToFastInfoset(new StringReader(fileText), gzipOutputStream);
		}
	}

	@SuppressWarnings({"unchecked"})
	private <T> T unmarshalFastinfosetStream(final Class<T> expectedType, final InputStream in, final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final ConfigFile file, final Properties workflowProperties, final Properties userProperties, final Map<String, String> propertiesLookup) throws Exception {
		final Object result;
		//noinspection ConstantConditions
		try (AutoLock ignore1 = vocabularyReadLock.lock()) {
			log.debug("Unmarshall %s", file);
			final Unmarshaller handler = new Unmarshaller(expectedType);
			handler.setValidation(false);
			final UnmarshalHandler unmarshalHandler = handler.createHandler();
			final SAXDocumentParser docParser = new SAXDocumentParser();
			final ParserVocabulary vocabulary = createParserVocabulary();
			docParser.setVocabulary(vocabulary);
			final Map<String, ParserVocabulary> readOnlyVocabularies = new HashMap<String, ParserVocabulary>();
			CollectionUtils.extend(readOnlyVocabularies, "fews", externalParserVocabulary);
			CollectionUtils.extend(readOnlyVocabularies, "xsi", externalParserVocabulary);
			CollectionUtils.extend(readOnlyVocabularies, XMLConstants.XMLNS_ATTRIBUTE, externalParserVocabulary);
			docParser.setExternalVocabularies(readOnlyVocabularies);

			final ResolvePropertiesXMLReaderAdapter resolvePropertiesXmlReader = getXMLReaderAdapter(workflowDescriptor, regionConfig, file, workflowProperties, userProperties);
			try {
				resolvePropertiesXmlReader.setDocumentHandler(unmarshalHandler);
				docParser.setContentHandler(resolvePropertiesXmlReader);
				docParser.parse(in);
				final String[] unresolvedPropertyKeys = resolvePropertiesXmlReader.getUnresolvedProperties();
				if (unresolvedPropertyKeys.length > 0) {
					String message = String.format("Config.Error: Unresolved property key(s) : %s%n%s", TextUtils.join(unresolvedPropertyKeys, ';'), file);
					if (!workflowProperties.isNone())
						message += String.format("%nFrom workflow node %s", workflowProperties.getVirtualFileName());
					final boolean throwError = !EnumSet.of(ConfigType.DISPLAY, ConfigType.REGION, ConfigType.SYSTEM).contains(file.getType());
					if (throwError) throw new Exception(message);
					log.error(message);
				}
				resolvePropertiesXmlReader.readFoundProperties(propertiesLookup);
				if (propertiesLookup.isEmpty()) log.debug("No properties resolved in %s", file);
				else if (log.isDebugEnabled())
					log.debug("Properties resolved in %s%n%s", file, TextUtils.join(propertiesLookup.entrySet(), ' '));
				result = unmarshalHandler.getObject();
			} finally {
				resolvePropertiesXmlReader.setDocumentHandler(null);
			}
		}
		return (T) result;
	}

	/**
	 * Reuses this thread's adapter and re-initialises it for the file and property sources.
	 */
	private static ResolvePropertiesXMLReaderAdapter getXMLReaderAdapter(final WorkflowDescriptor workflowDescriptor, final RegionConfig regionConfig, final ConfigFile file, final Properties workflowProperties, final Properties userProperties) throws SAXException {
		ResolvePropertiesXMLReaderAdapter resolvePropertiesXmlReader = XML_READER_ADAPTER_CACHE.get();
		if (resolvePropertiesXmlReader == null) {
			resolvePropertiesXmlReader = new ResolvePropertiesXMLReaderAdapter();
			XML_READER_ADAPTER_CACHE.set(resolvePropertiesXmlReader, 12L);
		}
		resolvePropertiesXmlReader.init(file, regionConfig, workflowDescriptor, workflowProperties, userProperties);
		return resolvePropertiesXmlReader;
	}

	/**
	 * The stored keys and the key built here must match what getCachedCastorObject rebuilds. An
	 * empty lookup becomes the shared empty map, which equals the empty HashMap that getProperties
	 * returns for no keys. Sizes are passed so the caches can account memory.
	 */
	private void cacheCastorObject(final ConfigFile file, final Map<String, String> propertiesLookup, final Object result) {
		final String[] propertieKeys = Clasz.strings.newArrayFrom(propertiesLookup.keySet());
		final Map<String, String> propertiesLookup2 = propertiesLookup.isEmpty() ? Collections.<String, String>emptyMap() : propertiesLookup;
		configPropertyKeysCache.cache(file, propertieKeys, MemorySizeUtils.getShallowSizeOf(propertieKeys));
		MemorySizeUtils.deduplicateStrings(result);
		castorObjectCache.cache(new CompoundKey<ConfigFile, Map<String, String>>(file, propertiesLookup2), result, CompoundKey.clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(propertiesLookup2) + MemorySizeUtils.sizeOf(result));
	}

	/**
	 * Runs under the write lock, so an append in progress finishes before the files are closed.
	 */
	public void close() {
		writeLock.lockInterruptibly(new Runnable() {
			@Override
			public void run() {
				privateClose();
			}
		});
	}

	/**
	 * Stops the startup tasks, frees the gzip pools and closes the cache file. A corrupt cache is
	 * deleted instead of indexed. Otherwise the index is written unless nothing changed and it
	 * already exists. It holds the cache file's final last-modified time, the entry count plus one
	 * for the marker, the flagged entries, the marker, the rest and then the vocabulary. The
	 * commit comes only after all of it is written.
	 */
	private void privateClose() {
		if (cacheFile == null) return;

		ThreadUtils.stop(executor);

		gzipInputStreamsPool.dispose();
		gzipOutputStreamsPool.dispose();

		try {
			randomAccessFile.close();
		} catch (final IOException e) {
			log.error("LocalDataStore.Error: Can not close %s %s", cacheFile, e);
			return;
		}

		if (cacheCorrupt) {
			try {
				FileUtils.deleteIfExists(cacheFile);
				FileUtils.deleteIfExists(indexFile);
			} catch (final IOException e) {
				log.error("LocalDataStore.Error: Can not close %s %s", cacheFile, e);
			}
			return;
		}

		if (!cacheChanged && indexFile.exists()) return;
		try (final Transaction transaction = new Transaction();
		     final FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(null, indexFile, transaction, "configFilesIndex", VERSION, globalRowIdRegenerationTime)) {
			// Read after the file is closed, so it is the time openCacheFiles will compare
			// against.
			out.writeLong(cacheFile.lastModified());
			out.writeInt(set.size() + 1);
			CollectionUtils.forEachWhere(set,
					new Predicate<CacheEntry>() {
						@Override
						public boolean test(final CacheEntry cacheEntry) {
							return cacheEntry.unmarshallOnNextStartup;
						}
					},
					new Consumer<CacheEntry>() {
						@Override
						public void accept(final CacheEntry cacheEntry) {
							writeOffset(out, cacheEntry);
						}
					});
			writeOffset(out, new CacheEntry("MARK", "MARK", "MARK", 0L, "MARK", -1L));
			CollectionUtils.forEachWhere(set,
					new Predicate<CacheEntry>() {
						@Override
						public boolean test(final CacheEntry cacheEntry) {
							return !cacheEntry.unmarshallOnNextStartup;
						}
					},
					new Consumer<CacheEntry>() {
						@Override
						public void accept(final CacheEntry cacheEntry) {
							writeOffset(out, cacheEntry);
						}
					});
			writeStringArray(out, externalParserVocabulary.localName);
			writeCharacterArray(out, externalParserVocabulary.characterContentChunk);
			transaction.commit();
		} catch (final Exception e) {
			log.error("LocalDataStore.Error: Can not write %s %s", indexFile, e);
		}
	}

	/**
	 * A coding is stored as version/coding in the version field; readCacheEntries splits it at the
	 * first slash.
	 */
	private static void writeOffset(final FastDataOutputStream out, final CacheEntry entry) throws IOException {
		out.writeUTF(entry.storage);
		out.writeUTF(entry.name);
		out.writeUTF(entry.coding == null ? entry.version : String.format("%s/%s", entry.version, entry.coding));
		out.writeLong(entry.modificationTime);
		out.writeLong(entry.offset);
	}

	/**
	 * Count then strings, in index order, matched by readCharArray.
	 */
	private static void writeCharacterArray(final FastDataOutputStream out, final ContiguousCharArrayArray characterContentChunk) throws IOException {
		out.writeInt(characterContentChunk.getSize());
		for (int i = 0, size = characterContentChunk.getSize(); i < size; i++) out.writeUTF(characterContentChunk.getString(i));
	}

	/**
	 * Count then names, in index order, matched by readStringArray.
	 */
	private static void writeStringArray(final FastDataOutputStream out, final StringArray localName) throws IOException {
		out.writeInt(localName.getSize());
		for (int i = 0, size = localName.getSize(); i < size; i++) out.writeUTF(localName.get(i));
	}

	/**
	 * Runs under the vocabulary write lock because it grows the shared vocabularies that parsers
	 * read. Each element and attribute local name is added to the shared tables before it is
	 * serialised, so it is encoded as a shared index. A chunk limit of 0 keeps ordinary text out
	 * of the chunk table. Text in elements whose name ends in Id, Type or Mode is added to the
	 * shared chunks, with the limit raised to 1000 for that one call.
	 */
	private void convertToFastInfoset(final Reader in, final OutputStream out) throws SAXException, ParserConfigurationException, IOException {
		//noinspection ConstantConditions
		try (AutoLock ignore = vocabularyWriteLock.lock()) {
			final SAXDocumentSerializer saxDocumentSerializer = new SAXDocumentSerializer();
			saxDocumentSerializer.setOutputStream(out);
			saxDocumentSerializer.setIgnoreComments(true);
			final SerializerVocabulary vocabulary = new SerializerVocabulary();
			vocabulary.setExternalVocabulary("fews", externalSerializerVocabulary, false);
			vocabulary.setExternalVocabulary("xsi", externalSerializerVocabulary, false);
			vocabulary.setExternalVocabulary(XMLConstants.XMLNS_ATTRIBUTE, externalSerializerVocabulary, false);
			saxDocumentSerializer.setVocabulary(vocabulary);
			saxDocumentSerializer.setMaxCharacterContentChunkSize(0);
			final ContentHandlerWrapper handler = new ContentHandlerWrapper(saxDocumentSerializer) {
				// Name of the most recently started element; it starts empty, so text before the
				// first element is never indexed.
				private String localName = "";

				@Override
				public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
					this.localName = localName;
					addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, localName);
					for (int i = 0, length = atts.getLength(); i < length; i++) {
						addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, atts.getLocalName(i));
					}
					super.startElement(namespaceURI, localName, qName, atts);
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException {
					if (localName.endsWith("Id") || localName.endsWith("Type") || localName.endsWith("Mode")) {
						addIfAbsent(externalSerializerVocabulary.characterContentChunk, externalParserVocabulary.characterContentChunk, ch, start, length);
						saxDocumentSerializer.setMaxCharacterContentChunkSize(1000);
						super.characters(ch, start, length);
						saxDocumentSerializer.setMaxCharacterContentChunkSize(0);
					} else super.characters(ch, start, length);
				}
			};
			final SAXParserFactory factory = new SAXParserFactoryImpl();
			factory.setNamespaceAware(true);
			final SAXParser sp = factory.newSAXParser();
			sp.setProperty("http://xml.org/sax/properties/lexical-handler", saxDocumentSerializer);
			final InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(in);
			sp.parse(inputSource, handler);
		}
	}

	/**
	 * Refills the parser array and the serializer map in the same order, so index i means the same
	 * chunk on both sides; the assert expects the index to hold no duplicates.
	 */
	private static void readCharArray(final FastDataInputStream in, final ContiguousCharArrayArray localName, final CharArrayIntMap map) throws IOException {
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			final char[] str = in.readUTF().toCharArray();
			localName.add(str, str.length);
			final int index = map.obtainIndex(str, 0, str.length, false);
			assert index == -1;
		}
	}

	/**
	 * Adds each name to the parser array and the serializer map in step, keeping their indices
	 * aligned.
	 */
	private static void readStringArray(final FastDataInputStream in, final StringArray localName, final StringIntMap map) throws IOException {
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			final String str = in.readUTF();
			localName.add(str);
			map.add(str);
		}
	}

	/**
	 * obtainIndex adds an absent chunk to the map and returns -1, which is when the parser array
	 * gets a copy, keeping both sides in step; the characters are copied because the SAX buffer is
	 * reused.
	 */
	private static void addIfAbsent(final CharArrayIntMap map, final ContiguousCharArrayArray array, final char[] ch, final int start, final int length) {
		final int index = map.obtainIndex(ch, start, length, true);
		if (index == -1) {
			final char[] str2 = Arrays.copyOfRange(ch, start, start + length);
			array.add(str2, str2.length);
		}
	}

	/**
	 * Same pairing for names: the map gains the name on -1 and the array appends it.
	 */
	private static void addIfAbsent(final StringIntMap map, final StringArray array, final String str) {
		final int index = map.obtainIndex(str);
		if (index == -1) array.add(str);
	}

	/**
	 * The capacity keys/0.75 rounded up avoids rehashing, for example 4 for 3 keys. A key with no
	 * value maps to itself between dollar signs, so key dir gives $dir$.
	 */
	private static Map<String, String> getProperties(final String[] propertyKeys, final RegionConfig regionConfig, final WorkflowDescriptor workflowDescriptor, final Properties workflowProperties, final Properties userProperties) {
		final Map<String, String> propertyValues = new HashMap<String, String>(MathUtils.ceil(propertyKeys.length / .75));
		for (final String propertyKey : propertyKeys) {
			final String propertyValue = getProperty(propertyKey, regionConfig, workflowDescriptor, workflowProperties, userProperties);
			if (propertyValue == null) CollectionUtils.replace(propertyValues, propertyKey, String.format("$%s$", propertyKey));
			else propertyValues.put(propertyKey, propertyValue);
		}
		return propertyValues;
	}

	/**
	 * Lookup order is user properties, then workflow properties, then the workflow descriptor's
	 * module properties, then the region's, then global properties; the result is null when none
	 * has the key.
	 */
	public static String getProperty(final String key, final RegionConfig regionConfig, final WorkflowDescriptor workflowDescriptor, final Properties workflowProperties, final Properties userProperties) {
		Arguments.require.notNull(workflowProperties).notNull(userProperties).notNull(key);
		String value = PropertyUtils.getPropertyAsString(userProperties, key);
		if (value == null) value = PropertyUtils.getPropertyAsString(workflowProperties, key);
		if (value == null && workflowDescriptor != null)
			value = PropertyUtils.getPropertyAsString(workflowDescriptor.getModuleConfigProperties(), key);
		if (value == null && regionConfig != null)
			value = PropertyUtils.getPropertyAsString(regionConfig.getModuleConfigProperties(), key);
		if (value == null) value = GlobalProperties.get(key);
		return value;
	}

	/**
	 * Checked again after taking the file lock, so only one thread reads the file. Reads up to the
	 * first start tag, and fails if this thread already has a reader open.
	 */
	public String getRootElementName(final ConfigFile file) throws Exception {
		final String rootElementName = rootElementNameCache.get(file);
		if (rootElementName != null) return rootElementName;
		//noinspection ConstantConditions
		try (AutoLock ignore = lockInterruptibly(file)) {
			final String rootElementName2 = rootElementNameCache.get(file);
			if (rootElementName2 != null) return rootElementName2;
			final AutoCloseableXMLStreamReader in = createXmlStreamReader(file, null, null, Properties.NONE, Properties.NONE, new HashMap<String, String>());
			try {
				in.require(XMLStreamReader.START_DOCUMENT, null, null);
				in.nextTag();
				final String localName = in.getLocalName();
				if (rootElementNameCache.size() > 100) rootElementNameCache.clear();
				CollectionUtils.extend(rootElementNameCache, file, localName);
				return localName;
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Takes the first event after the document start as the root element and looks for an
	 * attribute named schemaLocation. When there is none, null is returned and not cached, so each
	 * call reads the file again.
	 */
	public String getSchemaName(final ConfigFile file) throws Exception {
		final String schemaName = schemaNameCache.get(file);
		if (schemaName != null) return schemaName;
		//noinspection ConstantConditions
		try (AutoLock ignore = lockInterruptibly(file)) {
			final String schemaName2 = schemaNameCache.get(file);
			if (schemaName2 != null) return schemaName2;
			final AutoCloseableXMLStreamReader in = createXmlStreamReader(file, null, null, Properties.NONE, Properties.NONE, new HashMap<String, String>());
			try {
				in.require(XMLStreamReader.START_DOCUMENT, null, null);
				in.next();
				for (int i = 0, attributeCount = in.getAttributeCount(); i < attributeCount; i++) {
					if (!TextUtils.equals("schemaLocation", in.getAttributeLocalName(i))) continue;
					final String schemaFileName = XmlUtils.getSchemaFileName(in.getAttributeValue(i));
					if (schemaNameCache.size() > 100) schemaNameCache.clear();
					CollectionUtils.extend(schemaNameCache, file, schemaFileName);
					return schemaFileName;
				}
				return null;
			} finally {
				in.close();
			}
		}
	}

	/**
	 * A file counts as valid once it has a record, because caching validates first; otherwise it
	 * is cached now, with the check repeated under the file lock.
	 */
	public void validate(final ConfigFile file) throws DataStoreException {
		if (getEntry(file, null) != null) return;
		//noinspection ConstantConditions
		try (AutoLock ignore = lockInterruptibly(file)) {
			if (getEntry(file, null) != null) return;
			try {
				cacheFastInfoSet(file);
			} catch (final DataStoreException e) {
				throw e;
			} catch (final Exception e) {
				throw new DataStoreException(e.getMessage(), e);
			}
		}
	}

	/**
	 * An invalid file raises XMLStreamException before anything is appended. A null stream means
	 * another caller already stored the record.
	 */
	private void cacheFastInfoSet(final ConfigFile file) throws Exception {
		final String fileText = file.getText();
		try {
			XmlUtils.validate(file.getShortUrl(), fileText, CastorUtils.SCHEMA_FACTORY);
		} catch (final Exception e) {
			throw new XMLStreamException(e);
		}
		try (final Transaction transaction = new Transaction()) {
			try (final OutputStream out = createOutputStream(file, null, transaction)) {
				if (out == null) return;
				compressToFastInfoSetBytes(fileText, new UncloseableOutputStream(out));
				// Committed before the stream closes, because the stream's close keeps the record
				// only for a committed transaction.
				transaction.commit();
			}
		}
	}

	/**
	 * Stores other binary files: data that is already gzipped or named as compressed is copied as
	 * is, and anything else is gzipped. dbf, csv and shp have their own methods. A missing source
	 * marks the file deleted, and other failures set an error on the file so later reads fail at
	 * once.
	 */
	public void cacheBinaryFile(final ConfigFile file) throws IOException {
		final String fileExt = FileUtils.getFileExt(file.getOriginalFileName());
		if ("dbf".equalsIgnoreCase(fileExt)) throw new IllegalArgumentException("Use cacheDbfFile for dbf files");
		if ("csv".equalsIgnoreCase(fileExt)) throw new IllegalArgumentException("Use cacheCsvFile for csv files");
		if ("shp".equalsIgnoreCase(fileExt)) throw new IllegalArgumentException("Use cacheShpFile for shp files");
		final String name = file.getName();
		final String fileNamePostFix = file.getFileNamePostFix();
		if (enableListeners) onCacheStartedListeners.fire(file);
		try (final AutoLock ignore3 = allocateConnectionToCurrentThreadLock.lockInterruptibly()) {
			file.getStorage().allocateConnectionToCurrentThread();
			try (final Transaction transaction = new Transaction()) {
				try (final OutputStream out = createOutputStream(file, null, transaction)) {
					if (out == null) return;
					file.consumeRaw(in -> compress(name, fileNamePostFix, in, new UncloseableOutputStream(out)));
					transaction.commit();
				}
			} finally {
				file.getStorage().deallocateConnectionFromCurrentThread();
			}
		} catch (final NoSuchFileException e) {
			file.markDeleted();
			throw e;
		} catch (final IOException | RuntimeException e) {
			file.setError(e.getMessage());
			throw e;
		} catch (final Exception e) {
			file.setError(e.getMessage());
			throw new IOException(e.getMessage(), e);
		} finally {
			if (enableListeners) onCacheFinishedListeners.fire(file);
		}
	}

	/**
	 * A mark-capable stream is ensured before the gzip probe reads the start of the data.
	 */
	private void compress(final String name, final String fileNamePostFix, final InputStream in, final OutputStream out) throws IOException {
		final InputStream inputStream = in.markSupported() ? in : new UnsyncBufferedInputStream(in);
		byte[] buffer = bufferThreadLocalCache.get();
		if (buffer == null) {
			buffer = new byte[1024];
			bufferThreadLocalCache.set(buffer, MemorySizeUtils.sizeOf(buffer));
		}
		if (IOUtils.isGZipStream(inputStream) || FileUtils.isCompressed(name) || fileNamePostFix != null && FileUtils.isCompressed(fileNamePostFix)) {
			IOUtils.copy(inputStream, new UncloseableOutputStream(out), buffer);
			return;
		}
		try (final GZIPOutputStream gzipOutputStream = gzipOutputStreamsPool.get(out)) {
			IOUtils.copy(inputStream, gzipOutputStream, buffer);
		}
	}

	/**
	 * Copies the raw dbf to a temporary file, compresses it to dbz and appends that. Nothing is
	 * stored when the source is missing or already cached. An IllegalStateException is logged and
	 * stored on the file but not rethrown. The temporary files are deleted in every case.
	 */
	public void cacheDbfFile(final ConfigFile file) throws IOException {
		final String fileExt = FileUtils.getFileExt(file.getOriginalFileName());
		if (!"dbf".equalsIgnoreCase(fileExt)) throw new IllegalArgumentException("!\"dbf\".equalsIgnoreCase(fileExt)");
		if (enableListeners) onCacheStartedListeners.fire(file);
		try {
			final File tempDbfFile = File.createTempFile("fews", ".dbf");
			final File tempDbzFile = File.createTempFile("fews", ".dbz");
			try {
				if (!extractFile(file, tempDbfFile, null)) return;
				DBaseUtils.compress(tempDbfFile, tempDbzFile);
				try (final Transaction transaction = new Transaction()) {
					try (final OutputStream out = createOutputStream(file, null, transaction)) {
						if (out == null) return;
						IOUtils.copy(tempDbzFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}
			} finally {
				FileUtils.deleteIfExists(tempDbfFile);
				FileUtils.deleteIfExists(tempDbzFile);
			}
		} catch (final IllegalStateException e) {
			log.error("Config.Error:%s%n%s", e, file);
			file.setError(String.format("Config.Error:%s", e.getMessage()));
		} catch (final NoSuchFileException e) {
			file.markDeleted();
			throw new NoSuchFileException(String.format("File is deleted  %n%s", file));
		} catch (final Exception e) {
			file.setError(e.getMessage());
			throw new IOException(String.format("%s%n%s", e.getMessage(), file), e);
		} finally {
			if (enableListeners) onCacheFinishedListeners.fire(file);
		}
	}

	/**
	 * The default charset uses no coding and any other charset its name, so each charset gets its
	 * own record and readers must pass the same coding. Here an IllegalStateException is rethrown
	 * as IOException, and a missing source also ends in IOException after marking the file
	 * deleted.
	 */
	public void cacheCsvFile(final ConfigFile file, final Charset csvFileCharset) throws IOException {
		final String fileExt = FileUtils.getFileExt(file.getOriginalFileName());
		if (!"csv".equalsIgnoreCase(fileExt)) throw new IllegalArgumentException("!\"csv\".equalsIgnoreCase(fileExt)");
		if (enableListeners) onCacheStartedListeners.fire(file);
		final String coding = csvFileCharset == DBaseUtils.DEFAULT_CHARSET ? null : csvFileCharset.name();
		try {
			final File tempCsvFile = File.createTempFile("fews", ".csv");
			final File tempDbzFile = File.createTempFile("fews", ".dbz");
			try {
				if (!extractFile(file, tempCsvFile, coding)) return;
				DBaseUtils.convertCsvToDBase(tempCsvFile, csvFileCharset, tempDbzFile, csvFileCharset);
				try (final Transaction transaction = new Transaction()) {
					try (final OutputStream out = createOutputStream(file, coding, transaction)) {
						if (out == null) return;
						IOUtils.copy(tempDbzFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}
			} finally {
				FileUtils.deleteIfExists(tempCsvFile);
				FileUtils.deleteIfExists(tempDbzFile);
			}
		} catch (final IllegalStateException e) {
			file.setError(String.format("Config.Error:%s", e.getMessage()));
			throw new IOException(String.format("Config.Error:%s%n%s", e.getMessage(), file));
		} catch (final NoSuchFileException e) {
			file.markDeleted();
			throw new IOException(String.format("%s%n%s", e.getMessage(), file), e);
		} catch (final Exception e) {
			file.setError(e.getMessage());
			throw new IOException(String.format("%s%n%s", e.getMessage(), file), e);
		} finally {
			if (enableListeners) {
				onCacheFinishedListeners.fire(file);
			}
		}
	}

	/**
	 * The coding comes from the requested datum, with a fixed name for Ordnance Survey Great
	 * Britain 1936, so each datum gets its own record. sll files are read with the
	 * CorruptOsgb1936SllPoint datum, while the coding still follows the argument. Features are
	 * read inside consumeRaw, written as a lat-long file and appended.
	 */
	public void cacheShpFile(final ConfigFile file, GeoDatum geoDatumToLoadAs) throws IOException {
		final String fileExt = FileUtils.getFileExt(file.getOriginalFileName());
		final boolean isSll = "sll".equalsIgnoreCase(fileExt);
		if (!"shp".equalsIgnoreCase(fileExt) && !isSll) throw new IllegalArgumentException("!\"shp\".equalsIgnoreCase(fileExt)");
		final String coding = geoDatumToLoadAs == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ? "Fixed Ordnance Survey Great Britain 1936" : geoDatumToLoadAs.toString();
		geoDatumToLoadAs = isSll ? CorruptOsgb1936SllPoint.GEO_DATUM : geoDatumToLoadAs;
		if (enableListeners) onCacheStartedListeners.fire(file);
		try {
			final File tempShpFile = File.createTempFile("fews", ".sll");
			try {
				final AtomicReference<GeoMultiPoints> shapeFileFeatures = new AtomicReference<GeoMultiPoints>();
				final AtomicReference<ShapeFileType> shapeFileType = new AtomicReference<ShapeFileType>();
				final GeoDatum fileDatum = geoDatumToLoadAs;
				file.consumeRaw(resource -> {
					if (resource == null) return;
					if (isCached(file, coding)) return;
					try (final ShapeFileReader shapeFileReader = new ShapeFileReader(resource, file.size(), file.getOriginalFileName(), fileDatum, isSll)) {
						//noinspection AssertWithSideEffects
						assert fileDatum != CorruptOsgb1936SllPoint.GEO_DATUM || new String(shapeFileReader.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936");
						shapeFileFeatures.set(shapeFileReader.readAll());
						shapeFileType.set(shapeFileReader.getType());
					}
				});
				// No features means the source was missing or already cached, so nothing is
				// written.
				if (shapeFileFeatures.get() == null) return;
				ShapeFileUtils.createLatLongFile(tempShpFile, shapeFileFeatures.get(), shapeFileType.get(), file.getOriginalFileName(), file.getModifiedTime());
				try (final Transaction transaction = new Transaction()) {
					try (final OutputStream out = createOutputStream(file, coding, transaction)) {
						if (out == null) return;
						IOUtils.copy(tempShpFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}
			} finally {
				FileUtils.deleteIfExists(tempShpFile);
			}
		} catch (final NoSuchFileException e) {
			file.markDeleted();
			throw e;
		} catch (final Exception e) {
			file.setError(e.getMessage());
			throw new IOException(String.format("%s%n%s", e.getMessage(), file), e);
		} finally {
			if (enableListeners) {
				onCacheFinishedListeners.fire(file);
			}
		}
	}

	/**
	 * Returns true only when bytes were copied; a missing source or an existing record under this
	 * coding returns false.
	 */
	private boolean extractFile(final ConfigFile file, final File tmpFile, final String coding) throws IOException {
		final AtomicBoolean copied = new AtomicBoolean(false);
		file.consumeRaw(in -> {
			if (in == null) {
				return;
			}
			if (isCached(file, coding)) return;
			copied.set(true);
			try (final Transaction transaction = new Transaction();
			     final OutputStream out = FileUtils.newOutputStream(tmpFile, transaction)) {
				IOUtils.copy(in, out, new byte[1024]);
				transaction.commit();
			}
		});
		return copied.get();
	}

	public boolean isCacheFileAvailable() {
		return randomAccessFile != null;
	}

	public boolean isCacheBinaryFiles() {
		return cacheBinaryFiles;
	}

	/**
	 * Estimate made of the shallow sizes of this object and the set, per-entry costs of one entry
	 * and two boxed longs, and the shared vocabulary arrays.
	 */
	@Override
	public long getMemorySize() {
		long memUsage = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		final int setSize = set.size();
		memUsage += setSize * CacheEntry.clasz.getShallowMemorySize() + setSize * MemorySizeUtils.BOXED_LONG_SIZE + setSize * MemorySizeUtils.BOXED_LONG_SIZE;
		memUsage += sizeOf(externalParserVocabulary.localName);
		memUsage += sizeOf(externalParserVocabulary.characterContentChunk);
		return memUsage;
	}

	/**
	 * The cached strings field is private, so it is read through the reflective handle.
	 */
	private static long sizeOf(final ContiguousCharArrayArray array) {
		long size = SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_CLASZ.getShallowMemorySize();
		size += MemorySizeUtils.sizeOf(array._array);
		size += MemorySizeUtils.sizeOf(array._length);
		size += MemorySizeUtils.sizeOf(array._offset);
		try {
			size += MemorySizeUtils.sizeOf((String[]) CACHED_STRINGS_FIELD.get(array));
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return size;
	}

	private static long sizeOf(final StringArray array) {
		long size = SHALLOW_STRING_ARRAY_CLASZ.getShallowMemorySize();
		size += MemorySizeUtils.sizeOf(array._array);
		return size;
	}

	public void addOnReadListener(final Object owner, final Listener<Box<ConfigFile, Map<String, String>>> listener) {
		onReadListeners.add(owner, listener);
	}

	public void removeOnReadListener(final Listener<Box<ConfigFile, Map<String, String>>> listener) {
		onReadListeners.remove(listener);
	}

	/**
	 * Registration is skipped while listeners are disabled; finished listeners are always
	 * registered.
	 */
	void addOnCacheStartedListener(final Object owner, final Listener<ConfigFile> listener) {
		if (enableListeners) onCacheStartedListeners.add(owner, listener);
	}

	void addOnCacheFinishedListener(final Object owner, final Listener<ConfigFile> listener) {
		onCacheFinishedListeners.add(owner, listener);
	}

	/**
	 * Copies the file next to the cache file under a name built from the SHA-256 of
	 * storage_name_version. A non-empty copy is reused when its time matches the file's in
	 * 2-second steps: 10000 ms and 11999 ms both give 5, while 12000 ms gives 6 and causes a new
	 * copy.
	 */
	public File getLocalFile(final ConfigFile file) throws IOException {
		if (cacheFile == null) throw new IllegalStateException("This is a cache for unit tests");
		if (file.getFile() != null) throw new IllegalArgumentException(String.format("This file is already local %s", file));
		//noinspection ConstantConditions
		try (AutoLock ignore = lockInterruptibly(file)) {
			final String checksum = ChecksumUtils.toSha256BinHex(String.format("%s_%s_%s", file.getStorageName(), file.getName(), file.getVersion()));
			final File localFile = new File(FileUtils.getPathWithoutExt(cacheFile.getPath()) + "_" + checksum + ".cbin");
			if (file.getModifiedTime() / 1000 / 2 == localFile.lastModified() / 1000 / 2 && localFile.length() > 0) return localFile;
			copy(file, localFile);
			return localFile;
		}
	}

	/**
	 * The copy gets the file's modified time so the check in getLocalFile matches on later calls.
	 */
	private static void copy(final ConfigFile file, final File toFile) throws IOException {
		file.consumeRaw(in -> {
			try (final Transaction transaction = new Transaction();
			     final OutputStream out = FileUtils.newOutputStream(toFile, transaction)) {
				IOUtils.copyInterruptible(in, out, new byte[1024]);
				transaction.commit();
			}
		});

		FileUtils.setLastModified(toFile, file.getModifiedTime());
	}

	public boolean isCached(final ConfigFile file, final String coding) {
		return getEntry(file, coding) != null;
	}

	/**
	 * Both locks are held so that no append or seek is in progress while the files are recreated.
	 * Because the index is deleted too, a later close writes a new one unless the cache is
	 * corrupt.
	 */
	public void clear() {
		try (AutoLock ignore1 = writeLock.lockInterruptibly();
		     AutoLock ignore2 = randomAccessLock.lockInterruptibly()) {
			randomAccessFile.close();
			createNewCacheFiles();
		} catch (final Exception e) {
			log.error(e);
		}
		rootElementNameCache.clear();
		schemaNameCache.clear();
		configPropertyKeysCache.clear();
		castorObjectCache.clear();
	}

	/**
	 * A corrupt cache is deleted by close rather than indexed.
	 */
	public void markCorrupt() {cacheCorrupt = true;}

	/**
	 * One stored record. offset points at the record's leading name. unmarshallOnStartup comes
	 * from the index and drives this session's warm-up; unmarshallOnNextStartup decides on which
	 * side of the marker close writes the entry.
	 */
	private static final class CacheEntry extends Entry<CacheEntry> {
		private static final Clasz<CacheEntry> clasz = Clasz.get(CacheEntry.class);
		private final String storage;
		private final String name;
		private final String version;
		private final String coding;
		private final long modificationTime;
		private final long offset;
		private boolean unmarshallOnNextStartup = false;
		private boolean unmarshallOnStartup = false;

		private CacheEntry(final ConfigFile configFile, final String coding, final long offset) {
			this(configFile.getStorageName(), configFile.getName(), configFile.getVersion(), configFile.getModifiedTime(), coding, offset);
		}

		private CacheEntry(final String storage, final String name, final String version, final long modificationTime, final String coding, final long offset) {
			super(calculateHashCode(storage, name, version, modificationTime));
			this.storage = storage;
			this.name = name;
			this.version = version;
			this.coding = coding;
			this.modificationTime = modificationTime;
			this.offset = offset;
		}

		@Override
		public boolean fastEquals(final CacheEntry other) {
			if (other == null) return false;
			if (this.modificationTime != other.modificationTime) return false;
			if (!TextUtils.equals(this.storage, other.storage)) return false;
			if (!TextUtils.equals(this.name, other.name)) return false;
			if (!TextUtils.equals(this.coding, other.coding)) return false;
			return this.version.equals(other.version);
		}

		/**
		 * Version is not compared here; getEntry only calls this for entries in the bucket of the
		 * file's hash, and that hash includes the version.
		 */
		private boolean appliesToConfigFile(final ConfigFile configFile, final String coding) {
			if (this.modificationTime != configFile.getModifiedTime()) return false;
			if (!TextUtils.equals(this.storage, configFile.getStorageName())) return false;
			if (!TextUtils.equals(this.name, configFile.getName())) return false;
			return TextUtils.equals(this.coding, coding);
		}
	}
}
