/*
 * Keeps config files in one append-only binary cache file on disk, indexed by storage name, file
 * name, version and modification time, and turns their XML into Castor objects through that cache.
 * XML is validated, converted to gzipped FastInfoset with a shared external vocabulary and
 * appended; binary, dbf, csv and shape files are appended in their own compressed forms. unmarshal
 * first looks in an in-memory object cache keyed by file and resolved property values, and
 * otherwise parses the cached bytes, resolving properties on the way. close writes an index file
 * holding every entry offset, the files unmarshalled this session and the vocabulary, and the
 * constructor reads it back so a later session can reuse the entries and unmarshal the same files
 * ahead of time in the background.
 */
package nl.ixvodex.fews.system.data.config;

import com.sun.xml.fastinfoset.sax.SAXDocumentParser;
import com.sun.xml.fastinfoset.sax.SAXDocumentSerializer;
import com.sun.xml.fastinfoset.stax.StAXDocumentParser;
import com.sun.xml.fastinfoset.util.CharArrayIntMap;
import com.sun.xml.fastinfoset.util.ContiguousCharArrayArray;
import com.sun.xml.fastinfoset.util.KeyIntMap;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.CorruptOsgb1936SllPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.AsynchronousInputStream;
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
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The instance owns the open RandomAccessFile; the index that lets a later session reuse the cache
 * file is written only by close.
 */
public final class ConfigFileCache implements MemorySizeProvider {

	/**
	 * Used by getMemorySize for the shallow size of this object.
	 */
	public static final Clasz<ConfigFileCache> clasz = Clasz.get(ConfigFileCache.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Class handles for the shallow sizes added by the two sizeOf helpers for the vocabulary
	 * tables.
	 */
	private static final Clasz<ContiguousCharArrayArray> SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_CLASZ = Clasz.get(ContiguousCharArrayArray.class);
	private static final Clasz<StringArray> SHALLOW_STRING_ARRAY_CLASZ = Clasz.get(StringArray.class);

	/**
	 * One reusable property-resolving SAX adapter per thread; getXMLReaderAdapter re-initializes
	 * it for each parse, since it holds per-parse state.
	 */
	private static final ThreadLocalCache<ResolvePropertiesXMLReaderAdapter> XML_READER_ADAPTER_CACHE = new ThreadLocalCache<>();

	private static final int AHEAD_THREAD_PRIORITY = 5;
	/**
	 * Threads of this group unmarshal last session's files ahead of time; unmarshal checks the
	 * group so that failures on these threads do not mark the cache corrupt.
	 */
	private static final ThreadGroup AHEAD_THREAD_GROUP = new ThreadGroup("unmarshall-config-ahead");
	/**
	 * No core threads and a 10 ms keep-alive, so the ahead threads go away as soon as they are
	 * idle.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
			ThreadUtils.createThreadFactory(AHEAD_THREAD_GROUP, AHEAD_THREAD_PRIORITY, "_unmarshall-config-ahead"));
	/**
	 * Tasks from scheduleUnmarshallingLastSessionConfigFiles go through this service; close shuts
	 * it before the executor.
	 */
	private final CloseableCompletionService executorCompletionService = new CloseableCompletionService(executor, true);

	/**
	 * Per-file memo of the root element and schema file names, each cleared whole once it holds
	 * more than 100 entries.
	 */
	private final ConcurrentMap<ConfigFile, String> rootElementNameCache = new ConcurrentHashMap<>();
	private final ConcurrentMap<ConfigFile, String> schemaNameCache = new ConcurrentHashMap<>();

	/**
	 * Passed to CacheFileUtils together with the index name and version when reading and writing
	 * the index.
	 */
	private final long globalRowIdRegenerationTime;

	/**
	 * Property keys a file referenced when it was last parsed; getCachedCastorObject resolves them
	 * again to rebuild the key into castorObjectCache.
	 */
	private final Cache<ConfigFile, String[]> configPropertyKeysCache;
	/**
	 * Parsed objects keyed by file and the resolved values of its properties, so one file used
	 * with different property values yields separate entries.
	 */
	private final Cache<CompoundKey<ConfigFile, Map<String, String>>, Object> castorObjectCache;

	/**
	 * Byte offset of each entry in the cache file, keyed by storage name, file name, version (with
	 * an optional '/suffix') and modification time; accesses synchronize on this map.
	 */
	private final Map<QuadKey<String, String, String, Long>, Long> randomAccessOffsets = new HashMap<>();
	/**
	 * Files unmarshalled in this session, in first-use order; close writes those still cached
	 * before the MARK entry of the index.
	 */
	private final LinkedHashMap<CompoundKey<String, String>, Box<String, Long>> unmarshalled = new LinkedHashMap<>();
	/**
	 * Keys listed before the MARK entry of the index read at start, that is the files unmarshalled
	 * in the previous session.
	 */
	private final LinkedHashSet<QuadKey<String, String, String, Long>> unmarshalledLastTime = new LinkedHashSet<>();

	/**
	 * writeLock keeps one appender at a time for the whole write of an entry; randomAccessLock
	 * guards each seek plus read or write on the shared file pointer.
	 */
	private final AutoLock writeLock = new AutoLock();
	private final AutoLock randomAccessLock = new AutoLock();

	/**
	 * Null when no config directory was given; the file starts with the UTFs 'configFilesCache'
	 * and '1.09', followed by entries of a UTF name, an int length and the data.
	 */
	private RandomAccessFile randomAccessFile = null;
	private final File indexFile;
	private final File cacheFile;

	/**
	 * Set whenever an entry is appended or a file not listed from last session is unmarshalled;
	 * close rewrites the index only when it is set or the index file is missing.
	 */
	private volatile boolean cacheChanged = false;

	/**
	 * Parsers of cached data hold the read lock and FastInfoset conversion holds the write lock,
	 * so the shared external vocabulary does not change while a document that refers to it is
	 * read.
	 */
	private final ReadWriteLock vocabularyLock = new ReentrantReadWriteLock();
	private final AutoLock vocabularyReadLock = new AutoLock(vocabularyLock.readLock());
	private final AutoLock vocabularyWriteLock = new AutoLock(vocabularyLock.writeLock());

	// Local name table
	private final SerializerVocabulary externalSerializerVocabulary = new SerializerVocabulary();
	/**
	 * Parser side of the same tables; openCacheFiles fills both sides from the index and close
	 * writes only this side back.
	 */
	private final ParserVocabulary externalParserVocabulary = new ParserVocabulary();
	/**
	 * Only reported by isCacheBinaryFiles; no branch in this class depends on it.
	 */
	private final boolean cacheBinaryFiles;

	/**
	 * Fired with the file and its resolved properties on every unmarshal, and with a null map when
	 * createInputStream is asked to fire.
	 */
	private final Listeners<Box<ConfigFile, Map<String, String>>> onReadListeners;
	/**
	 * Fired around each attempt to put a file into the cache, only while enableListeners is set.
	 */
	private final Listeners<ConfigFile> onCacheStartedListeners;
	private final Listeners<ConfigFile> onCacheFinishedListeners;
	/**
	 * Read when caching starts; cacheDbfFile, cacheCsvFile and cacheShpFile copy it once so their
	 * start and finish events stay paired even if it changes meanwhile.
	 */
	private boolean enableListeners = true;

	/**
	 * Set when reading a cached entry fails or a file whose text validates still fails to
	 * unmarshal; close then deletes both cache files so the next start builds new ones.
	 */
	private volatile boolean cacheCorrupt = false;

	void setEnableListeners(boolean enableListeners) {
		this.enableListeners = enableListeners;
	}

	/**
	 * With a null configDir there are no disk files: XML is validated and converted in memory on
	 * every read, close does nothing and getLocalFile refuses.
	 */
	public ConfigFileCache(File configDir,
	                       boolean cacheBinaryFiles,
	                       long globalRowIdRegenerationTime, Caches cachesFactory, ListenersFactory listenersFactory) throws DataStoreException {

		this.cacheBinaryFiles = cacheBinaryFiles;
		this.indexFile = configDir == null ? null : new File(configDir, "configFilesIndex.cbin");
		this.cacheFile = configDir == null ? null : new File(configDir, "configFilesCache.cbin");
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
		this.configPropertyKeysCache = cachesFactory.add();
		this.castorObjectCache = cachesFactory.add();
		this.onReadListeners = listenersFactory.<Box<ConfigFile, Map<String, String>>>get();
		this.onCacheStartedListeners = listenersFactory.<ConfigFile>get();
		this.onCacheFinishedListeners = listenersFactory.<ConfigFile>get();
		// historicalEventsCache.cbin in the config directory is deleted on every start, whether or
		// not it exists.
		if (configDir != null) {
			new File(configDir, "historicalEventsCache.cbin").delete();
		}
		if (configDir == null) return;
		// A missing, mismatched or unreadable index or cache file leads to new, empty cache files.
		if (!openCacheFiles()) {
			createNewCacheFiles();
		}
	}

	/**
	 * Submits one background unmarshal per last-session file still present in config with the same
	 * name and version, with no workflow, region or properties, which fills castorObjectCache for
	 * that property-free case.
	 */
	void scheduleUnmarshallingLastSessionConfigFiles(Config config) {
		for (QuadKey key : unmarshalledLastTime) {
			final ConfigFiles configFiles = config.getByStorageName((String) key.getKey0());
			if (configFiles == null) continue;
			final ConfigFile file = configFiles.get((String) key.getKey1(), (String) key.getKey2());
			if (file == null) continue;
			executorCompletionService.submit(() -> {
				try {
					Class complexTypeClass = getComplexTypeClass(file);
					// Files that name no schema are skipped.
					if (complexTypeClass == null) return null;
					ConfigFileCache.this.unmarshal(file, complexTypeClass, null, null, Properties.NONE, Properties.NONE);
				} catch (ThreadDeath | Interruption e) {
					throw e;
				} catch (Throwable t) {
					log.debug(t.getMessage() + '\n' + getSchemaName(file), t);
				}
				return null;
			});
		}
	}

	/**
	 * Loads the Castor class picked by getComplexTypeClassName; null when the file names no
	 * schema, and Class.forName throws if no such class exists.
	 */
	private Class getComplexTypeClass(ConfigFile configFile) throws Exception {
		final String complexTypeClassName = getComplexTypeClassName(configFile);
		if (complexTypeClassName == null) return null;
		return Class.forName(complexTypeClassName);
	}

	/**
	 * Some schemas pick the class by root element. Others derive it from the schema file name,
	 * e.g. locations.xsd gives nl.ixvodex.fews.castor.LocationsComplexType.
	 */
	private String getComplexTypeClassName(ConfigFile configFile) throws Exception {
		String schemaName = getSchemaName(configFile);
		if (schemaName == null) return null;
		// Topology, thresholds and parameters schemas each have two root types and read the root
		// element to choose; the other listed schemas map to a fixed class.
		if (TextUtils.equals(schemaName, "topology.xsd")) {
			if (getRootElementName(configFile).equals("topologyGroup")) {
				return "nl.ixvodex.fews.castor.TopologyGroupComplexType";
			} else {
				return "nl.ixvodex.fews.castor.TopologyComplexType";
			}
		} else if (TextUtils.equals(schemaName, "thresholds.xsd")) {
			if (getRootElementName(configFile).equals("thresholdGroups")) {
				return "nl.ixvodex.fews.castor.ThresholdGroupsComplexType";
			} else {
				return "nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType";
			}
		} else if (TextUtils.equals(schemaName, "topology.xsd")) {
			if (getRootElementName(configFile).equals("topologyGroup")) {
				return "nl.ixvodex.fews.castor.TopologyGroupComplexType";
			} else {
				return "nl.ixvodex.fews.castor.TopologyComplexType";
			}
		} else if (TextUtils.equals(schemaName, "moduleConfigProperties.xsd")) {
			return "nl.ixvodex.fews.castor.PropertiesComplexType";
		} else if (TextUtils.equals(schemaName, "timeSeriesDisplay.xsd")) {
			return "nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType";
		} else if (TextUtils.equals(schemaName, "taskRunDialog.xsd")) {
			return "nl.ixvodex.fews.castor.TaskRunDialog";
		} else if (TextUtils.equals(schemaName, "parameters.xsd")) {
			if (getRootElementName(configFile).equals("parameterGroups")) {
				return "nl.ixvodex.fews.castor.ParameterGroupsComplexType";
			} else {
				return "nl.ixvodex.fews.castor.ParametersComplexType";
			}
		} else if (TextUtils.equals(schemaName, "environmentAgencyTimeUnits.xsd")) {
			return "nl.ixvodex.fews.castor.TimeUnitsComplexType";
		} else {
			// The substring drops the first character and the four characters of '.xsd': for
			// 'grids.xsd' (length 9) it takes indices 1 to 5, 'rids', giving GridsComplexType.
			return "nl.ixvodex.fews.castor." + TextUtils.toUpperCase(schemaName.charAt(0)) +
					schemaName.substring(1, schemaName.length() - ".xsd".length()) + "ComplexType";
		}
	}

	/**
	 * Callers close any earlier randomAccessFile first; the offset map is emptied so no key points
	 * into the deleted file, and the header written here is what openCacheFiles checks.
	 */
	private void createNewCacheFiles() throws DataStoreException {
		randomAccessOffsets.clear();
		try {
			FileUtils.deleteIfExists(cacheFile);
			FileUtils.deleteIfExists(indexFile);
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			FileUtils.setDefaultPermissions(cacheFile);
			randomAccessFile.seek(0);
			randomAccessFile.writeUTF("configFilesCache");
			randomAccessFile.writeUTF("1.09");
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	private boolean openCacheFiles() {
		if (!cacheFile.exists()) {
			return false;
		}
		// Index layout: cache-file lastModified, entry count, entries as written by writeOffset,
		// then the local-name and character-chunk vocabulary tables.
		try (FastDataInputStream stream =   CacheFileUtils.createCompressedInputStream(null, indexFile, "configFilesIndex", "1.09", globalRowIdRegenerationTime) ) {
			final long lastModified = stream.readLong();
			// close stores the cache file's lastModified after its last write; a difference means
			// the cache file was written after this index, for instance by a session that ended
			// without close.
			if (lastModified != cacheFile.lastModified()) {
				log.info("Config cache file not closed correctly or index file belongs to other cache file, rebuild cache file\n" +
						cacheFile);
				return false;
			}
			final int size = stream.readInt();

			// Entries before the MARK entry (offset -1) are the files unmarshalled last session
			// and MARK itself is no offset; for example A, B, MARK, C puts A, B and C in the
			// offset map but only A and B in unmarshalledLastTime.
			boolean mark = false;
			for (int i = 0; i < size; i++) {
				final String storageName = TextUtils.intern(stream.readUTF());
				final String configFileName = TextUtils.intern(stream.readUTF());
				final String version = TextUtils.intern(stream.readUTF());
				final long modifiedTime = stream.readLong();
				final long offset = stream.readLong();
				if (offset == -1) {
					mark = true;
					continue;
				}
				final QuadKey key = new QuadKey(storageName, configFileName, version, modifiedTime);
				CollectionUtils.extend(randomAccessOffsets, key, offset);
				if (!mark) unmarshalledLastTime.add(key);
			}
			// An index without MARK yields no last-session list.
			if (!mark) unmarshalledLastTime.clear();

			// Each string goes into the parser array and the serializer map in the same order, so
			// both sides give it the same index.
			readStringArray(stream, externalParserVocabulary.localName, externalSerializerVocabulary.localName);
			readCharArray(stream, externalParserVocabulary.characterContentChunk, externalSerializerVocabulary.characterContentChunk);
		} catch (NoSuchFileException e) {
			if (log.isInfoEnabled()) log.info(cacheFile + " was not closed properly");
			return false;
		} catch (UnknownFormatConversionException e) {
			if (log.isInfoEnabled()) log.info(e.getMessage());
			return false;
		} catch (Exception e) {
			log.warn("LocalDataStore.Warn: Cache cannot be read " + indexFile, e);
			return false;
		}
		// The header must be 'configFilesCache' then '1.09'; any other version discards the whole
		// cache.
		try {
			randomAccessFile = new RandomAccessFile(cacheFile, "rw");
			randomAccessFile.seek(0);
			if (!randomAccessFile.readUTF().equals("configFilesCache")) {
				randomAccessFile.close();
				randomAccessFile = null;
				log.warn("LocalDataStore.Warn: File should start with configFilesCache " + cacheFile);
				return false;
			}
			if (randomAccessFile.readUTF().equals("1.09")) {
				return true;
			}
			randomAccessFile.close();
			randomAccessFile = null;
			return false;
		} catch (Exception e) {
			// Read errors here also discard the cache; only a failure to close the file escapes,
			// as RuntimeException.
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
				return false;
			} catch (IOException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * Locking on the file serializes unmarshalling, caching and name lookups of the same
	 * ConfigFile instance, including those on the ahead threads; the lock is reentrant for the
	 * nested calls.
	 */
	public <T> T unmarshal(ConfigFile file, Class<T> clasz, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig,
	                       Properties properties, Properties runProperties) throws DataStoreException {
		Arguments.require.notNull(file).
				notNull(clasz);

		synchronized (file) {
			markAsUnmarshalled(file);

			// A hit needs both the recorded property keys of the file and an object stored for
			// their current values.
			T castorObject = getCachedCastorObject(file, clasz, workflowDescriptor, regionConfig, properties, runProperties);
			if (castorObject != null) return castorObject;
			try {
				return unmarshalFromFastInfoSet(file, clasz, workflowDescriptor, regionConfig, properties, runProperties);
			} catch (ThreadDeath | Interruption e) {
				throw e;
			} catch (Throwable e) {
				String message = ExceptionUtils.getAllMessages(e);
				// When Castor reports 'unable to find FieldDescriptor' and the schema named in the
				// text differs from the one derived from the class, that mismatch is reported
				// instead of the Castor error.
				if (message.contains("unable to find FieldDescriptor")) {
					String schemaName = getSchemaName(clasz);
					String xsiSchemaName = XmlUtils.getSchemaName(file.getText());
					if (xsiSchemaName != null && !xsiSchemaName.equals(schemaName)) {
						throw new DataStoreException("Wrong XML schema specified, " + xsiSchemaName + " instead of " + schemaName + '\n' + file);
					}
				}

				// Unresolved-property errors from unmarshalFastInfosetStream start with
				// 'Config.Error' and name the file; they are passed on unchanged.
				if (message.contains("Config.Error") && message.contains(file.toString())) {
					throw new DataStoreException(e.getMessage(), e);
				}

				final String text = file.getText();

				// Validating the original text tells a bad config file, reported through the
				// validation error, from a bad cache entry; the cache is marked corrupt only when
				// the text is valid.
				try {
					XmlUtils.validate(file.getUrl(), text, CastorUtils.SCHEMA_FACTORY);
				} catch (Exception e1) {
					throw new DataStoreException(e1);
				}
				// Failures on the ahead threads leave cacheCorrupt as it is.
				if (Thread.currentThread().getThreadGroup() != AHEAD_THREAD_GROUP) cacheCorrupt = true;
				throw new DataStoreException("Error unmarshalling " + file + ' ' + ExceptionUtils.getMessage(e), e);
			}
		}

	}

	/**
	 * Records the file for the next session's ahead unmarshalling; calls on DataStore's own
	 * threads and files of other config types are not recorded.
	 */
	private void markAsUnmarshalled(ConfigFile file) {
		if (Thread.currentThread().getThreadGroup() == DataStore.THREAD_GROUP) return;
		ConfigType configType = file.getType();
		if (configType != ConfigType.SYSTEM && configType != ConfigType.REGION && configType != ConfigType.DISPLAY && configType != ConfigType.UNIT_CONVERSION && configType != ConfigType.CORRELATION_EVENT_SET) {
			return;
		}
		synchronized (unmarshalled) {
			// Putting an existing key keeps its first position in the LinkedHashMap but stores the
			// newest version and time.
			unmarshalled.put(new CompoundKey(file.getStorageName(), file.getName()), new Box(file.getVersion(), file.getModifiedTime()));
		}
		// getKey builds the same key as the index, so unmarshalling a file already listed from
		// last session does not by itself force an index rewrite.
		if (unmarshalledLastTime.contains(getKey(file, null))) {
			return; // Ensure cache is only marked as changed if we have changes
		}
		cacheChanged = true;
	}

	/**
	 * Returns null when the file was not parsed yet or no object is stored for these property
	 * values; read listeners fire either way with the recomputed values.
	 */
	private <T> T getCachedCastorObject(ConfigFile file, Class<T> clasz, WorkflowDescriptor workflowDescriptor,
	                                    RegionConfig regionConfig, Properties properties, Properties runProperties) {
		String[] configPropertyKeys = configPropertyKeysCache.get(file);
		if (configPropertyKeys == null) return null;
		// Rebuilds the key map from current values; a key with no value becomes '$key$' (see
		// getProperties).
		Map<String, String> configProperties = getProperties(configPropertyKeys, regionConfig, workflowDescriptor, properties, runProperties);
		Object castorObject = castorObjectCache.get(new CompoundKey(file, configProperties));
		assert castorObject == null || castorObject.getClass() == clasz;
		onReadListeners.fire(new Box(file, configProperties));
		return (T) castorObject;
	}

	/**
	 * Maps a Castor class back to its schema file for error messages, e.g.
	 * ParameterGroupsComplexType gives 'ParameterGroups', then 'parameterGroups.xsd', then
	 * 'parameters.xsd'; every 'ComplexType' in the name is removed.
	 */
	private static <T> String getSchemaName(Class<T> clasz) {
		String simpleName = TextUtils.replaceAll(clasz.getSimpleName(), "ComplexType", "");
		String schemaFileName = TextUtils.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1) + ".xsd";
		if (schemaFileName.equals("parameterGroups.xsd")) {
			return "parameters.xsd";
		}
		if (schemaFileName.equals("thresholdGroups.xsd")) {
			return "thresholds.xsd";
		}
		if (schemaFileName.equals("deprecatedThresholds.xsd")) {
			return "thresholds.xsd";
		}
		return schemaFileName;
	}


	/**
	 * Returns a pull reader over the cached FastInfoset that resolves properties into
	 * foundProperties; it holds the vocabulary read lock until close, so callers close it, as
	 * getRootElementName and getSchemaName do in finally.
	 */
	public XMLStreamReader createXmlStreamReader(ConfigFile file, RegionConfig regionConfig, WorkflowDescriptor descriptor,
	                                             Properties properties, Properties runProperties,
	                                             Map<String, String> foundProperties)
			throws DataStoreException, XMLStreamException {
		Arguments.require.notNull(file);
		if (log.isDebugEnabled()) log.debug("Create reader " + file);
		try {
			InputStream inputStream = createFastInfoSetInputStream(file);
			final StAXDocumentParser saxDocumentParser = new StAXDocumentParser(inputStream) {

				@Override
				public void close() throws XMLStreamException {
					try {
						super.close();
					} finally {
						// Releases the vocabulary read lock taken when the reader was created
						vocabularyReadLock.manuallyUnlock();
					}
				}
			};
			// A fresh vocabulary per document; the three namespace URIs all point at the one
			// shared external vocabulary, as convertToFastInfoset set them when serializing.
			saxDocumentParser.setVocabulary(createParserVocabulary());
			Map<String, ParserVocabulary> externalVocabulary = new HashMap<>();
			CollectionUtils.extend(externalVocabulary, "fews", externalParserVocabulary);
			CollectionUtils.extend(externalVocabulary, "xsi", externalParserVocabulary);
			CollectionUtils.extend(externalVocabulary, "xmlns", externalParserVocabulary);
			saxDocumentParser.setExternalVocabularies(externalVocabulary);
			// Taken last, just before the reader is handed out; the reader's close releases it.
			vocabularyReadLock.lockInterruptibly();
			ResolvePropertiesXMLStreamReaderWrapper resolvePropertiesXMLStreamReaderWrapper = new ResolvePropertiesXMLStreamReaderWrapper(foundProperties);
			resolvePropertiesXMLStreamReaderWrapper.init(file, regionConfig, descriptor, properties, runProperties, saxDocumentParser);
			return resolvePropertiesXMLStreamReaderWrapper;
		} catch (XMLStreamException e) {
			throw e;
		} catch (Exception e) {
			throw new DataStoreException(e);
		}

	}

	/**
	 * A null stream is expected only for a deleted file, for which null is returned; otherwise the
	 * object is parsed, cached under the properties actually used, and read listeners fire.
	 */
	private <T> T unmarshalFromFastInfoSet(ConfigFile file, Class<T> clasz, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig,
	                                       Properties properties, Properties runProperties) throws Exception {

		try (InputStream inputStream = createFastInfoSetInputStream(file)) {
			if (inputStream == null) {
				assert file.isDeleted();
				return null;
			}
			Map<String, String> foundProperties = new HashMap<>();
			T o = unmarshalFastInfosetStream(clasz, inputStream, workflowDescriptor, regionConfig, file, properties, runProperties, foundProperties);
			cacheCastorObject(file, foundProperties, o);
			onReadListeners.fire(new Box(file, foundProperties));
			return o;
		}

	}

	private InputStream createFastInfoSetInputStream(ConfigFile file) throws Exception {
		assert file != null;
		if (file.isDeleted()) throw new NoSuchFileException("File is deleted " + file);
		if (file.getError() != null) throw new IOException(file.getError());
		// Without a cache file, or for a file without storage, the XML is validated and converted
		// in memory on each call; a validation failure is stored on the file, so later calls fail
		// at once with that error.
		if (cacheFile == null || file.getStorage() == null) {
			final String text = file.getText();
			try {
				XmlUtils.validate(file.getShortUrl(), text, CastorUtils.SCHEMA_FACTORY);
			} catch (Exception e) {
				file.setError(e.getMessage());
				throw new XMLStreamException(e);
			}
			final ChunkedByteArrayOutputStream chunkedByteArrayOutputStream = new ChunkedByteArrayOutputStream();
			compressToFastInfoSetBytes(text, chunkedByteArrayOutputStream);
			return new UnsyncBufferedInputStream(new SafeGZipInputStream(chunkedByteArrayOutputStream.toInputStream()));
		}

		if (enableListeners) onCacheStartedListeners.fire(file);
		try {
			// Under the file lock a missing entry is written once and read back; another thread
			// caching the same file instance waits here until it is done.
			synchronized (file) {
				InputStream inputStream = createInputStream(file, null, false);
				if (inputStream != null) {
					return inputStream;
				}
				cacheFastInfoSet(file);
				try {
					return createInputStream(file, null, false);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					log.info("Delete config cache files");
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					createNewCacheFiles();
					cacheFastInfoSet(file);
					return createInputStream(file, null, false);
				}
			}
		} finally {
			if (enableListeners) onCacheFinishedListeners.fire(file);
		}
	}


	/**
	 * Returns a decoding stream over a cached entry, or null when nothing is cached for the file
	 * and suffix.
	 */
	public InputStream createInputStream(ConfigFile file, String suffix, boolean fireListeners) throws IOException {
		if (file.isDeleted()) throw new NoSuchFileException("File is deleted " + file);
		if (file.getError() != null) throw new IOException(file.getError());
		if (fireListeners) onReadListeners.fire(new Box(file, null));

		QuadKey key = getKey(file, suffix);

		Long offset;
		synchronized (randomAccessOffsets) {
			offset = randomAccessOffsets.get(key);
		}
		if (offset == null) {
			return null;
		}
		try (AutoLock ignored = randomAccessLock.lockInterruptibly()) {
			// Seek and the reads of name and length happen under randomAccessLock because the file
			// pointer is shared.
			randomAccessFile.seek(offset);

			final String name = randomAccessFile.readUTF();
			// The stored name guards against an offset that does not belong to this file's entry.
			if (!file.getName().equals(name)) {
				throw new IOException("Config cache file corrupt " + name + " " + file.getShortUrl() + '\n' + cacheFile);
			}

			final int length = randomAccessFile.readInt();

			if (length < 0) throw new IOException("Config cache file corrupt, length < 0 " + length + " " + name + " " + file.getShortUrl() + '\n' + cacheFile);

			// Must follow readInt directly, since the entry stream starts at the current file
			// pointer.
			RandomAccessFileInputStream randomAccessFileInputStream = createInputStream(length);
			// Gzip-named, dbf and map-layer csv entries are returned as stored; the rest may be
			// gzipped and are unwrapped by OptionalGZIPInputStream.
			if (file.hasGZipExtension() || file.isDbaseFile() || file.isMapLayerCsvFile()) {
				return new UnsyncBufferedInputStream(new AsynchronousInputStream(new InterruptibleInputStream(randomAccessFileInputStream)));
			}
			return new UnsyncBufferedInputStream(new AsynchronousInputStream(new OptionalGZIPInputStream(
					new UnsyncBufferedInputStream(new InterruptibleInputStream(randomAccessFileInputStream)))
			));
		} catch (IOException e) {
			// Any read error marks the cache so close deletes it.
			cacheCorrupt = true;
			throw e;
		}
	}

	/**
	 * A stream over length bytes from the current file pointer; it gets randomAccessLock to share
	 * the file with other readers and writers.
	 */
	private RandomAccessFileInputStream createInputStream(int length) throws IOException {
		return new RandomAccessFileInputStream(randomAccessFile, randomAccessFile.getFilePointer(), length, randomAccessLock);
	}

	private static ParserVocabulary createParserVocabulary() {
		return new ParserVocabulary();
	}

	/**
	 * Appends the entry header and returns a stream for its data, or null if the key is already
	 * cached; the offset becomes visible only on commit, so after rollback the bytes stay in the
	 * file with no key pointing at them.
	 */
	private OutputStream createOutputStream(ConfigFile file, String suffix, Transaction transaction) throws IOException {
		final QuadKey key = getKey(file, suffix);
		// Held past this method when a stream is returned: its commit or rollback releases it, so
		// one entry at a time is being written.
		writeLock.lock();
		final long offset;
		final long startOfData;
		boolean created = false;
		try {

			synchronized (randomAccessOffsets) {
				if (randomAccessOffsets.containsKey(key)) {
					return null;
				}
			}
			cacheChanged = true;

			try (AutoLock ignored = randomAccessLock.lock()) {
				// Entries are always appended at the current end of the file.
				offset = randomAccessFile.length();
				randomAccessFile.seek(offset);
				randomAccessFile.writeUTF(file.getName());
				// Leaves four bytes after the name for the length int that createInputStream reads
				// before the data.
				startOfData = randomAccessFile.length() + Integer.BYTES;
			}

			// The write lock stays held until the transaction is committed or rolled back
			RandomAccessFileOutputStream randomAccessFileOutputStream = new RandomAccessFileOutputStream(randomAccessFile, startOfData, randomAccessLock, transaction) {
				@Override
				public void commit() {
					super.commit();
					synchronized (randomAccessOffsets) {
						CollectionUtils.extend(randomAccessOffsets, key, offset);
					}
					writeLock.manuallyUnlock();
				}

				@Override
				public void rollback() {
					super.rollback();
					writeLock.manuallyUnlock();
				}

			};
			created = true;
			return randomAccessFileOutputStream;
		} finally {
			if (!created) {
				writeLock.manuallyUnlock();
			}
		}
	}

	/**
	 * Returns the entry offset of the file, reserving an empty entry (name and length 0) when none
	 * exists; getLocalFile uses the offset only as a number in a file name, and the second check
	 * under writeLock keeps two threads from reserving twice.
	 */
	private long getLocalFileAppendix(ConfigFile file) throws IOException {
		QuadKey key = getKey(file, null);

		Long offset;
		synchronized (randomAccessOffsets) {
			offset = randomAccessOffsets.get(key);
		}
		if (offset != null) {
			return offset;
		}

		try (AutoLock ignored = writeLock.lock()) {
			synchronized (randomAccessOffsets) {
				offset = randomAccessOffsets.get(key);
				if (offset != null) {
					return offset;
				}
			}
			cacheChanged = true;

			try (AutoLock ignoredRandomAccess = randomAccessLock.lock()) {
				offset = randomAccessFile.length();
				randomAccessFile.seek(offset);
				randomAccessFile.writeUTF(file.getName());
				randomAccessFile.writeInt(0);//length
				synchronized (randomAccessOffsets) {
					CollectionUtils.extend(randomAccessOffsets, key, offset);
				}
			}
			return offset;
		}
	}


	/**
	 * Closing the outer stream finishes the gzip trailer and also closes out, which is why cache
	 * writes pass out wrapped in UncloseableOutputStream.
	 */
	private void compressToFastInfoSetBytes(String xml, OutputStream out) throws Exception {
		try (
				BufferedOutputStream fastInfoSetOutputStream =
						new BufferedOutputStream(new GZIPOutputStream(new BufferedOutputStream(out)))
		) {
			convertToFastInfoset(new StringReader(xml), fastInfoSetOutputStream);
		}
	}

	private <T> T unmarshalFastInfosetStream(Class<T> clasz, InputStream inputStream, WorkflowDescriptor workflowDescriptor,
	                                         RegionConfig regionConfig, ConfigFile file,
	                                         Properties properties, Properties runProperties,
	                                         Map<String, String> foundProperties)
			throws Exception {
		// The read lock keeps convertToFastInfoset from working on the shared vocabulary during
		// the parse.
		try (AutoLock ignored = vocabularyReadLock.lock()) {
			if (log.isDebugEnabled()) log.debug("Unmarshall " + file);
			Unmarshaller unmarshaller = new Unmarshaller(clasz);
			unmarshaller.setValidation(false);
			UnmarshalHandler unmarshalHandler = unmarshaller.createHandler();
			final SAXDocumentParser saxDocumentParser = new SAXDocumentParser();
			saxDocumentParser.setVocabulary(createParserVocabulary());
			Map<String, ParserVocabulary> externalVocabulary = new HashMap<>();
			CollectionUtils.extend(externalVocabulary, "fews", externalParserVocabulary);
			CollectionUtils.extend(externalVocabulary, "xsi", externalParserVocabulary);
			CollectionUtils.extend(externalVocabulary, "xmlns", externalParserVocabulary);
			saxDocumentParser.setExternalVocabularies(externalVocabulary);
			// The thread-local adapter sits between FastInfoset's SAX events and Castor's handler
			// and records which properties were resolved and which could not be.
			ResolvePropertiesXMLReaderAdapter xmlReaderAdapter = getXMLReaderAdapter(workflowDescriptor, regionConfig, file, properties, runProperties);
			try {
				xmlReaderAdapter.setDocumentHandler(unmarshalHandler);

				saxDocumentParser.setContentHandler(xmlReaderAdapter);

				saxDocumentParser.parse(inputStream);

				String[] unresolvedProperties = xmlReaderAdapter.getUnresolvedProperties();
				if (unresolvedProperties.length > 0) {
					String errorMessage = "Config.Error: Unresolved property key(s) : " +
							TextUtils.join(unresolvedProperties, ';') + "\n" + file;
					if (properties != Properties.NONE) {
						errorMessage += "\nFrom workflow node " + properties.getVirtualFileName();
					}
					// For display, region and system files an unresolved key is only logged and
					// the object is still returned; any other type fails, and unmarshal passes the
					// 'Config.Error' message on.
					if (EnumSet.of(ConfigType.DISPLAY, ConfigType.REGION, ConfigType.SYSTEM).contains(file.getType())) {
						log.error(errorMessage);
					} else {
						throw new Exception(errorMessage);
					}
				}
				xmlReaderAdapter.readFoundProperties(foundProperties);

				if (log.isDebugEnabled()) {
					if (foundProperties.isEmpty()) log.debug("No properties resolved in " + file);
					else log.debug("Properties resolved in " + file + "\n" + TextUtils.join(foundProperties.entrySet(), ' '));
				}

				//noinspection unchecked
				return (T) unmarshalHandler.getObject();
			} finally {
				// Drops the Castor handler from the per-thread adapter so it is not kept alive
				// after this parse.
				xmlReaderAdapter.setDocumentHandler(null);
			}
		}
	}

	/**
	 * One adapter is created per thread and then reused; init resets it for this file and its
	 * property sources.
	 */
	private static ResolvePropertiesXMLReaderAdapter getXMLReaderAdapter(WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig, ConfigFile file, Properties properties, Properties runProperties) throws SAXException {
		ResolvePropertiesXMLReaderAdapter xmlReaderAdapter = XML_READER_ADAPTER_CACHE.get();
		if (xmlReaderAdapter == null) {
			xmlReaderAdapter = new ResolvePropertiesXMLReaderAdapter();
			XML_READER_ADAPTER_CACHE.set(xmlReaderAdapter, 12);
		}
		xmlReaderAdapter.init(file, regionConfig, workflowDescriptor, properties, runProperties);
		return xmlReaderAdapter;
	}

	/**
	 * An empty map is swapped for the shared empty map; map equality goes by entries, so the fresh
	 * empty HashMap built by getProperties still finds the entry. Strings are deduplicated before
	 * the object is measured for the cache.
	 */
	private void cacheCastorObject(ConfigFile file, Map<String, String> foundProperties, Object castorObject) {
		String[] keys = Clasz.strings.newArrayFrom(foundProperties.keySet());
		if (foundProperties.isEmpty()) {
			foundProperties = Collections.emptyMap();
		}
		configPropertyKeysCache.cache(file, keys, MemorySizeUtils.getShallowSizeOf(keys));
		MemorySizeUtils.deduplicateStrings(castorObject);
		castorObjectCache.cache(new CompoundKey(file, foundProperties), castorObject,
				CompoundKey.clasz.getShallowMemorySize() +
						MemorySizeUtils.getShallowSizeOf(foundProperties) + MemorySizeUtils.sizeOf(castorObject));
	}

	/**
	 * Stops the ahead threads (waiting up to 8 seconds), closes the cache file, then deletes both
	 * files, leaves an up-to-date index alone or writes a new one; writing removes this session's
	 * entries from the offset map.
	 */
	public synchronized void close() {
		if (cacheFile == null) return;
		executorCompletionService.close();
		executor.shutdown();
		ThreadUtils.awaitTermination(executor, 8, TimeUnit.SECONDS);
		try {
			randomAccessFile.close();
		} catch (IOException e) {
			log.error("LocalDataStore.Error: Can not close " + cacheFile, e);
			return;
		}
		if (cacheCorrupt) {
			try {
				FileUtils.deleteIfExists(cacheFile);
				FileUtils.deleteIfExists(indexFile);
			} catch (IOException e) {
				log.error("LocalDataStore.Error: Can not close " + cacheFile, e);
			}
			return;
		}
		if (!cacheChanged && indexFile.exists()) {
			return;
		}

		try (
				Transaction transaction = new Transaction();
				FastDataOutputStream stream =
						CacheFileUtils.createCompressedOutputStream(null, indexFile, transaction, "configFilesIndex", "1.09", globalRowIdRegenerationTime)
		) {

			// Taken after the cache file is closed, so it matches what openCacheFiles compares on
			// the next start.
			stream.writeLong(cacheFile.lastModified());
			// One count per offset plus the MARK entry; each offset is written once, before or
			// after MARK. Example: 5 offsets, 2 of them unmarshalled this session, gives count 6,
			// written as 2, MARK, 3.
			stream.writeInt(randomAccessOffsets.size() + 1);
			for (Map.Entry<CompoundKey<String, String>, Box<String, Long>> entry : unmarshalled.entrySet()) {
				CompoundKey<String, String> key = entry.getKey();
				Box<String, Long> box = entry.getValue();
				// Only files whose last-used version and time still have an entry go before MARK;
				// removing them keeps the second loop from writing them again.
				Long offset = randomAccessOffsets.remove(new QuadKey<>(entry.getKey().getKey0(), entry.getKey().getKey1(), box.getObject0(), box.getObject1()));
				if (offset == null) continue;
				writeOffset(stream, key.getKey0(), key.getKey1(), box.getObject0(), box.getObject1(), offset);
			}
			writeOffset(stream, "MARK", "MARK", "MARK", 0, -1);
			for (Map.Entry<QuadKey<String, String, String, Long>, Long> entry : randomAccessOffsets.entrySet()) {
				QuadKey<String, String, String, Long> key = entry.getKey();
				writeOffset(stream, key.getKey0(), key.getKey1(), key.getKey2(), key.getKey3(), entry.getValue());
			}
			// Only the parser side is saved; openCacheFiles loads it into both sides.
			writeStringArray(stream, externalParserVocabulary.localName);
			writeCharacterArray(stream, externalParserVocabulary.characterContentChunk);
			// The new index takes effect only on commit.
			transaction.commit();
		} catch (Exception e) {
			log.error("LocalDataStore.Error: Can not write " + indexFile, e);
		}
	}

	/**
	 * Field order must match the reads in openCacheFiles.
	 */
	private static void writeOffset(FastDataOutputStream stream, String storageName, String configFileName, String version,
	                                long modifiedTime, long offset) throws IOException {
		stream.writeUTF(storageName);
		stream.writeUTF(configFileName);
		stream.writeUTF(version);
		stream.writeLong(modifiedTime);
		stream.writeLong(offset);
	}


	/**
	 * Count followed by each chunk as UTF, the layout readCharArray reads back.
	 */
	private static void writeCharacterArray(FastDataOutputStream stream, ContiguousCharArrayArray array) throws IOException {
		stream.writeInt(array.getSize());
		for (int i = 0, size = array.getSize(); i < size; i++) {
			stream.writeUTF(array.getString(i));
		}
	}


	/**
	 * Count followed by each string as UTF, the layout readStringArray reads back.
	 */
	private static void writeStringArray(FastDataOutputStream stream, StringArray array) throws IOException {
		stream.writeInt(array.getSize());
		for (int i = 0, size = array.getSize(); i < size; i++) {
			stream.writeUTF(array.get(i));
		}
	}

	/**
	 * Parses XML text with SAX and writes it as FastInfoset; the write lock excludes every parser
	 * of cached data for the whole conversion because the serializer vocabulary is set up on the
	 * shared external tables.
	 */
	private void convertToFastInfoset(Reader reader, OutputStream out) throws SAXException, ParserConfigurationException, IOException {
		try (AutoLock ignored = vocabularyWriteLock.lock()) {

			SAXDocumentSerializer serializer = new SAXDocumentSerializer();
			serializer.setOutputStream(out);
			serializer.setIgnoreComments(true);
			SerializerVocabulary vocabulary = new SerializerVocabulary();
			vocabulary.setExternalVocabulary("fews", externalSerializerVocabulary, false);
			vocabulary.setExternalVocabulary("xsi", externalSerializerVocabulary, false);
			vocabulary.setExternalVocabulary("xmlns", externalSerializerVocabulary, false);
			serializer.setVocabulary(vocabulary);
			serializer.setMaxCharacterContentChunkSize(0); // If 0 small FastInfoset and fast.

			final String lexicalHandlerProperty = "http://xml.org/sax/properties/lexical-handler";
			ContentHandlerAdapter handler = new ContentHandlerAdapter(serializer, serializer) {
				// Example: prefix 'p' for 'urn:a' becomes 'urn_a_p'; only colons are replaced, so
				// each prefix is derived from its namespace URI.
				@Override
				public void startPrefixMapping(String prefix, String uri) throws SAXException {
					// Resolve Prefix clashes
					getParentContentHandler().startPrefixMapping((uri + "_" + prefix).replace(':', '_'), uri);
				}
			};

			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser parser = factory.newSAXParser();
			// Lexical events such as comments go straight to the serializer, which was told to
			// drop comments.
			parser.setProperty(lexicalHandlerProperty, serializer);

			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(reader);

			parser.parse(inputSource, handler);
		}
	}

	/**
	 * obtainIndex with clone false adds an absent key and returns NOT_PRESENT, so the assert
	 * checks the stored table had no duplicate; array and map stay aligned index for index.
	 */
	private static void readCharArray(FastDataInputStream stream, ContiguousCharArrayArray array, CharArrayIntMap map) throws IOException {
		for (int i = 0, size = stream.readInt(); i < size; i++) {
			char[] chars = stream.readUTF().toCharArray();
			array.add(chars, chars.length);
			int index = map.obtainIndex(chars, 0, chars.length, false);
			assert index == KeyIntMap.NOT_PRESENT;
		}
	}


	/**
	 * Adds each string to both tables in file order, so its index equals its position when saved.
	 */
	private static void readStringArray(FastDataInputStream stream, StringArray array, StringIntMap map) throws IOException {
		for (int i = 0, size = stream.readInt(); i < size; i++) {
			String string = stream.readUTF();
			array.add(string);
			map.add(string);
		}
	}


	/**
	 * obtainIndex adds the key to the map when absent (copying it, as the flag is true) and
	 * reports NOT_PRESENT; only then is a copy appended to the array, keeping both tables the same
	 * length.
	 */
	private static void addIfAbsent(CharArrayIntMap map, ContiguousCharArrayArray array, char[] key, int keyStart, int keyLength) {
		if (map.obtainIndex(key, keyStart, keyLength, true) == KeyIntMap.NOT_PRESENT) {
			array.add(Arrays.copyOfRange(key, keyStart, keyStart + keyLength), keyLength);
		}
	}

	/**
	 * The array grows only when the map reports the string as new.
	 */
	private static void addIfAbsent(StringIntMap map, StringArray array, String key) {
		if (map.obtainIndex(key) == KeyIntMap.NOT_PRESENT) {
			array.add(key);
		}
	}

	/**
	 * Initial capacity ceil(n / 0.75) holds n keys under the default load factor without
	 * rehashing; 3 keys give 4. A key with no value anywhere maps to '$key$', e.g. 'X' to '$X$'.
	 */
	private static Map<String, String> getProperties(String[] keys, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, Properties properties, Properties runProperties) {
		Map<String, String> configProperties = new HashMap<>(MathUtils.ceil(keys.length / 0.75));
		for (String key : keys) {
			String value = getProperty(key, regionConfig, workflowDescriptor, properties, runProperties);
			if (value == null) {
				configProperties.put(key, "$" + key + "$");
			} else {
				configProperties.put(key, value);
			}
		}
		return configProperties;
	}

	/**
	 * Looks in run properties, then properties, then the workflow's module config properties, then
	 * the region's, then global properties; the first non-null wins. Both Properties arguments and
	 * the key must be non-null, while workflow and region may be null.
	 */
	public static String getProperty(String key, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, Properties properties, Properties runProperties) {
		Arguments.require.notNull(properties).
				notNull(runProperties).
				notNull(key);

		String value = PropertyUtils.getPropertyAsString(runProperties, key);
		if (value == null) {
			value = PropertyUtils.getPropertyAsString(properties, key);
		}
		if (value == null && workflowDescriptor != null) {
			value = PropertyUtils.getPropertyAsString(workflowDescriptor.getModuleConfigProperties(), key);
		}
		if (value == null && regionConfig != null) {
			value = PropertyUtils.getPropertyAsString(regionConfig.getModuleConfigProperties(), key);
		}
		if (value == null) {
			value = GlobalProperties.get(key);
		}
		return value;
	}

	/**
	 * A cache hit skips the file lock; otherwise the first start tag is read from the cached
	 * FastInfoset and remembered, which caches the file itself as a side effect.
	 */
	public String getRootElementName(ConfigFile file) throws Exception {
		String rootElementName = rootElementNameCache.get(file);
		if (rootElementName != null) return rootElementName;
		synchronized (file) {
			rootElementName = rootElementNameCache.get(file);
			if (rootElementName != null) return rootElementName;
			XMLStreamReader reader = createXmlStreamReader(file, null, null, Properties.NONE, Properties.NONE, new HashMap<>());
			try {
				reader.require(XMLStreamConstants.START_DOCUMENT, null, null);
				reader.nextTag();
				String localName = reader.getLocalName();
				// Bounds the memo by clearing it whole once it passes 100 entries.
				if (rootElementNameCache.size() > 100) rootElementNameCache.clear();
				CollectionUtils.extend(rootElementNameCache, file, localName);
				return localName;
			} finally {
				reader.close();
			}
		}
	}

	/**
	 * Looks for an attribute with local name schemaLocation on the first event after the document
	 * start and lets XmlUtils take the schema file name from its value; when none is found null is
	 * returned and nothing is remembered, so later calls read the file again.
	 */
	public String getSchemaName(ConfigFile configFile) throws Exception {
		String schemaName = schemaNameCache.get(configFile);
		if (schemaName != null) return schemaName;
		synchronized (configFile) {
			schemaName = schemaNameCache.get(configFile);
			if (schemaName != null) return schemaName;
			XMLStreamReader xmlStreamReader = createXmlStreamReader(configFile, null, null, Properties.NONE, Properties.NONE, new HashMap<>());
			try {
				xmlStreamReader.require(XMLStreamConstants.START_DOCUMENT, null, null);
				// next, not nextTag, so the root element must be the first event.
				xmlStreamReader.next();
				for (int i = 0, size = xmlStreamReader.getAttributeCount(); i < size; i++) {
					if (TextUtils.equals("schemaLocation", xmlStreamReader.getAttributeLocalName(i))) {
						String schemaName1 = XmlUtils.getSchemaFileName(xmlStreamReader.getAttributeValue(i));
						if (schemaNameCache.size() > 100) {
							schemaNameCache.clear();
						}
						CollectionUtils.extend(schemaNameCache, configFile, schemaName1);
						return schemaName1;
					}
				}
				return null;
			} finally {
				xmlStreamReader.close();
			}
		}
	}

	/**
	 * Makes sure the file is in the cache, which validates its XML on the way; already-cached
	 * files return without any check, and the first unsynchronized test avoids the file lock in
	 * that case.
	 */
	public void validate(ConfigFile configFile) throws DataStoreException {
		synchronized (randomAccessOffsets) {
			if (randomAccessOffsets.get(getKey(configFile, null)) != null) {
				return;
			}
		}
		synchronized (configFile) {
			synchronized (randomAccessOffsets) {
				if (randomAccessOffsets.get(getKey(configFile, null)) != null) {
					return;
				}
			}
			try {
				cacheFastInfoSet(configFile);
			} catch (DataStoreException e) {
				throw e;
			} catch (Exception e) {
				throw new DataStoreException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Validates against the schema before anything is written, so only valid documents reach the
	 * cache; a null stream means the key is already cached.
	 */
	private void cacheFastInfoSet(ConfigFile file) throws Exception {

		final String text = file.getText();
		try {
			XmlUtils.validate(file.getShortUrl(), text, CastorUtils.SCHEMA_FACTORY);
		} catch (Exception e) {
			throw new XMLStreamException(e);
		}
		// The stream is bound to the transaction, and its commit is what makes the offset visible
		// (see createOutputStream).
		try (Transaction transaction = new Transaction()) {
			try (OutputStream out = createOutputStream(file, null, transaction)) {
				if (out == null) return;
				compressToFastInfoSetBytes(text, new UncloseableOutputStream(out));
				transaction.commit();
			}
		}
	}


	/**
	 * Stores any other file gzipped: data already gzipped by content, name or postfix is copied as
	 * is, other data is compressed here. Failures are stored on the file so later reads throw
	 * them, and a missing source marks it deleted.
	 */
	public void cacheBinaryFile(ConfigFile binaryFile) throws IOException {
		final String fileExt = FileUtils.getFileExt(binaryFile.getOriginalFileName());
		if ("dbf".equalsIgnoreCase(fileExt)) {
			throw new IllegalArgumentException("Use cacheDbfFile for dbf files");
		}
		if ("csv".equalsIgnoreCase(fileExt)) {
			throw new IllegalArgumentException("Use cacheCsvFile for csv files");
		}
		if ("shp".equalsIgnoreCase(fileExt)) {
			throw new IllegalArgumentException("Use cacheShpFile for shp files");
		}
		String name = binaryFile.getName();
		String fileNamePostFix = binaryFile.getFileNamePostFix();
		if (enableListeners) {
			onCacheStartedListeners.fire(binaryFile);
		}
		try {
			// The storage connection is bound to this thread for consumeRaw and released in
			// finally.
			binaryFile.getStorage().allocateConnectionToCurrentThread();
			try (Transaction transaction = new Transaction()) {
				try (OutputStream out = createOutputStream(binaryFile, null, transaction)) {
					if (out == null) return;
					binaryFile.consumeRaw(inputStream -> {
						// isGZipStream gets a stream with mark support, wrapping the source when
						// it lacks it, so the bytes it inspects are still copied afterwards.
						final InputStream uncompressedInputStream = inputStream.markSupported() ? inputStream : new UnsyncBufferedInputStream(inputStream);
						if (IOUtils.isGZipStream(uncompressedInputStream) || FileUtils.isCompressed(name) || fileNamePostFix != null && FileUtils.isCompressed(fileNamePostFix)) {
							IOUtils.copy(uncompressedInputStream, new UncloseableOutputStream(out), new byte[1024]);
						} else {
							try (GZIPOutputStream gzip = new GZIPOutputStream(new UncloseableOutputStream(out))) {
								IOUtils.copy(uncompressedInputStream, gzip, new byte[1024]);
							}
						}
						transaction.commit();
					});
				}
			}
		} catch (NoSuchFileException e) {
			binaryFile.markDeleted();
			throw e;
		} catch (IOException | RuntimeException e) {
			binaryFile.setError(e.getMessage());
			throw e;
		} catch (Exception e) {
			binaryFile.setError(e.getMessage());
			throw new IOException(e.getMessage(), e);
		} finally {
			binaryFile.getStorage().deallocateConnectionFromCurrentThread();
			if (enableListeners) onCacheFinishedListeners.fire(binaryFile);
		}


	}

	/**
	 * Copies the dbf to a temp file, compresses it with DBaseUtils into another temp file and
	 * appends that; extractFile returns false when the source is gone or already cached.
	 * IllegalStateException is recorded on the file and logged but not thrown.
	 */
	public void cacheDbfFile(ConfigFile dbaseFile) throws IOException {
		final String fileExt = FileUtils.getFileExt(dbaseFile.getOriginalFileName());
		if (!"dbf".equalsIgnoreCase(fileExt)) {
			throw new IllegalArgumentException("!\"dbf\".equalsIgnoreCase(fileExt)");
		}
		final boolean fireListeners = enableListeners;

		if (fireListeners) onCacheStartedListeners.fire(dbaseFile);
		try {
			File dbfFile = File.createTempFile("fews", ".dbf");
			File dbzFile = File.createTempFile("fews", ".dbz");

			try {

				if (!extractFile(dbaseFile, dbfFile, null)) return;

				DBaseUtils.compress(dbfFile, dbzFile);

				try (Transaction transaction = new Transaction()) {
					try (OutputStream out = createOutputStream(dbaseFile, null, transaction)) {
						if (out == null) return;
						IOUtils.copy(dbzFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}

			} finally {
				FileUtils.deleteIfExists(dbfFile);
				FileUtils.deleteIfExists(dbzFile);
			}
		} catch (IllegalStateException e) {
			log.error("Config.Error:" + e.getMessage() + '\n' + dbaseFile);
			dbaseFile.setError("Config.Error:" + e.getMessage());
		} catch (NoSuchFileException e) {
			dbaseFile.markDeleted();
			throw new NoSuchFileException("File is deleted  \n" + dbaseFile);
		} catch (Exception e) {
			dbaseFile.setError(e.getMessage());
			throw new IOException(e.getMessage() + '\n' + dbaseFile, e);
		} finally {
			if (fireListeners) onCacheFinishedListeners.fire(dbaseFile);
		}
	}

	public void cacheCsvFile(ConfigFile csvFile, Charset encoding) throws IOException {
		final String fileExt = FileUtils.getFileExt(csvFile.getOriginalFileName());
		if (!"csv".equalsIgnoreCase(fileExt)) {
			throw new IllegalArgumentException("!\"csv\".equalsIgnoreCase(fileExt)");
		}
		final boolean fireListeners = enableListeners;

		if (fireListeners) onCacheStartedListeners.fire(csvFile);

		// Csv in the default charset is cached without suffix; any other charset adds its name,
		// e.g. version '2' with UTF-16 becomes '2/UTF-16', so each encoding has its own entry. The
		// charset is compared by reference.
		String suffix = encoding == DBaseUtils.DEFAULT_CHARSET ? null : encoding.name();

		try {
			File dbaseFile = File.createTempFile("fews", ".csv");
			File dbzFile = File.createTempFile("fews", ".dbz");

			try {

				if (!extractFile(csvFile, dbaseFile, suffix)) return;

				// The csv is stored converted to dBase form in the temp dbz file.
				DBaseUtils.convertCsvToDBase(dbaseFile, encoding, dbzFile, encoding);

				try (Transaction transaction = new Transaction()) {
					try (OutputStream out = createOutputStream(csvFile, suffix, transaction)) {
						if (out == null) return;
						IOUtils.copy(dbzFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}

			} finally {
				FileUtils.deleteIfExists(dbaseFile);
				FileUtils.deleteIfExists(dbzFile);
			}
		} catch (IllegalStateException e) {
			csvFile.setError("Config.Error:" + e.getMessage());
			throw new IOException("Config.Error:" + e.getMessage() + '\n' + csvFile);
		} catch (NoSuchFileException e) {
			csvFile.markDeleted();
			throw new IOException(e.getMessage() + '\n' + csvFile, e);
		} catch (Exception e) {
			csvFile.setError(e.getMessage());
			throw new IOException(e.getMessage() + '\n' + csvFile, e);
		} finally {
			if (fireListeners) onCacheFinishedListeners.fire(csvFile);
		}
	}


	/**
	 * The datum name is the key suffix, so a shape file is cached once per requested datum; what
	 * gets stored is the lat/long file from ShapeFileUtils.
	 */
	public void cacheShpFile(ConfigFile shpFile, GeoDatum geoDatum) throws IOException {
		final String fileExt = FileUtils.getFileExt(shpFile.getOriginalFileName());
		boolean sllFile = "sll".equalsIgnoreCase(fileExt);
		if (!"shp".equalsIgnoreCase(fileExt) && !sllFile) {
			throw new IllegalArgumentException("!\"shp\".equalsIgnoreCase(fileExt)");
		}
		String shpGeoDatum = geoDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ?
				"Fixed Ordnance Survey Great Britain 1936" : geoDatum.toString();

		final boolean fireListeners = enableListeners;
		// .sll input is read with the datum of CorruptOsgb1936SllPoint, while the key suffix still
		// comes from the requested datum.
		if (sllFile) {
			geoDatum = CorruptOsgb1936SllPoint.GEO_DATUM;
		}
		if (fireListeners) onCacheStartedListeners.fire(shpFile);
		try {
			File sllTempFile = File.createTempFile("fews", ".sll");
			try {
				final AtomicReference<GeoMultiPoints> points = new AtomicReference<>();
				final AtomicReference<ShapeFileType> type = new AtomicReference<>();
				final GeoDatum finalGeoDatum = geoDatum;
				shpFile.consumeRaw(inputStream -> {
					if (inputStream == null) return;
					// Checked inside consumeRaw, so a file cached meanwhile is not read again;
					// points then stays null and the call ends.
					if (isCached(shpFile, shpGeoDatum)) return;
					try (ShapeFileReader reader = new ShapeFileReader(inputStream, shpFile.size(),
							shpFile.getOriginalFileName(), finalGeoDatum,
							sllFile)) {
						assert finalGeoDatum != CorruptOsgb1936SllPoint.GEO_DATUM ||
								new String(reader.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936");
						points.set(reader.readAll());
						type.set(reader.getType());
					}
				});
				if (points.get() == null) return;
				ShapeFileUtils.createLatLongFile(sllTempFile, points.get(), type.get(), shpFile.getOriginalFileName(),
						shpFile.getModifiedTime());

				try (Transaction transaction = new Transaction()) {
					try (OutputStream out = createOutputStream(shpFile, shpGeoDatum, transaction)) {
						if (out == null) return;
						IOUtils.copy(sllTempFile, new UncloseableOutputStream(out), new byte[1024]);
						transaction.commit();
					}
				}
			} finally {
				FileUtils.deleteIfExists(sllTempFile);
			}
		} catch (NoSuchFileException e) {
			shpFile.markDeleted();
			throw e;
		} catch (Exception e) {
			shpFile.setError(e.getMessage());
			throw new IOException(e.getMessage() + '\n' + shpFile, e);
		} finally {
			if (fireListeners) onCacheFinishedListeners.fire(shpFile);
		}
	}

	/**
	 * Copies the raw file to out unless the source stream is null or the key is already cached;
	 * returns whether it copied.
	 */
	private boolean extractFile(ConfigFile configFile, File out, String suffix) throws IOException {
		AtomicBoolean extracted = new AtomicBoolean(false);
		configFile.consumeRaw(inputStream -> {
			if (inputStream == null) {
				return;
			}
			if (isCached(configFile, suffix)) return;
			extracted.set(true);
			try (
					Transaction transaction = new Transaction();
					OutputStream stream = FileUtils.newOutputStream(out, transaction)
			) {
				IOUtils.copy(inputStream, stream, new byte[1024]);
				transaction.commit();
			}
		});
		return extracted.get();
	}

	/**
	 * False when no config directory was given.
	 */
	public boolean isCacheFileAvailable() {
		return randomAccessFile != null;
	}

	public boolean isCacheBinaryFiles() {
		return cacheBinaryFiles;
	}

	/**
	 * External files use their parent directory as storage name. A suffix follows the version
	 * after '/' or replaces a null version; the modified time is part of the key, so a changed
	 * file gets a new entry while the old one stays in the file.
	 */
	private static QuadKey<String, String, String, Long> getKey(ConfigFile configFile, String suffix) {
		String storageName = configFile.isExternalFile() ? configFile.getFile().getParent() : configFile.getStorage().getName();
		String version = configFile.getVersion();
		if (suffix != null) {
			if (version == null) version = suffix;
			else version += '/' + suffix;
		}
		return new QuadKey(
				storageName, configFile.getName(),
				version,
				configFile.getModifiedTime());
	}

	/**
	 * Estimate: each offset entry counts a QuadKey plus two boxed Longs (the modified time in the
	 * key and the offset value), without the strings inside keys, plus the parser vocabulary
	 * tables.
	 */
	@Override
	public long getMemorySize() {
		long result = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(randomAccessOffsets);
		int s = randomAccessOffsets.size();
		return result + s * QuadKey.clasz.getShallowMemorySize() + s * MemorySizeUtils.BOXED_LONG_SIZE + s * MemorySizeUtils.BOXED_LONG_SIZE +
				sizeOf(externalParserVocabulary.localName) + sizeOf(externalParserVocabulary.characterContentChunk);
	}


	/**
	 * Reads the library's private _cachedStrings field by reflection to include the strings cached
	 * by the table.
	 */
	private static long sizeOf(ContiguousCharArrayArray charArrayArray) {
		long size = SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_CLASZ.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(charArrayArray._array) + MemorySizeUtils.sizeOf(charArrayArray._length) + MemorySizeUtils.sizeOf(charArrayArray._offset);
		try {
			size += MemorySizeUtils.sizeOf((String[]) CACHED_STRINGS_FIELD.get(charArrayArray));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return size;
	}

	private static final Field READ_ONLY_ARRAY_FIELD;
	private static final Field READ_ONLY_ARRAY_SIZE_FIELD;
	private static final Field SIZE_FIELD;
	private static final Field CACHED_STRINGS_FIELD;

	static {
		// Looks up private fields of the FastInfoset classes once; if the library lacks any of
		// them, class initialization fails with RuntimeException.
		try {
			READ_ONLY_ARRAY_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_readOnlyArray");
			READ_ONLY_ARRAY_SIZE_FIELD = ValueArray.class.getDeclaredField("_readOnlyArraySize");
			SIZE_FIELD = ValueArray.class.getDeclaredField("_size");
			CACHED_STRINGS_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_cachedStrings");
			ConfigFileCache.READ_ONLY_ARRAY_FIELD.setAccessible(true);
			ConfigFileCache.READ_ONLY_ARRAY_SIZE_FIELD.setAccessible(true);
			ConfigFileCache.SIZE_FIELD.setAccessible(true);
			ConfigFileCache.CACHED_STRINGS_FIELD.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shallow table object plus its backing _array.
	 */
	private static long sizeOf(StringArray stringArray) {
		return SHALLOW_STRING_ARRAY_CLASZ.getShallowMemorySize() + MemorySizeUtils.sizeOf(stringArray._array);
	}

	public void addOnReadListener(Object listenerOwner, Listener<Box<ConfigFile, Map<String, String>>> listener) {
		onReadListeners.add(listenerOwner, listener);
	}

	public void removeOnReadListener(Listener<Box<ConfigFile, Map<String, String>>> listener) {
		onReadListeners.remove(listener);
	}

	/**
	 * Ignored entirely while listeners are disabled, unlike addOnCacheFinishedListener.
	 */
	void addOnCacheStartedListener(Object listenerOwner, Listener<ConfigFile> listener) {
		if (enableListeners) onCacheStartedListeners.add(listenerOwner, listener);
	}

	void addOnCacheFinishedListener(Object listenerOwner, Listener<ConfigFile> listener) {
		onCacheFinishedListeners.add(listenerOwner, listener);
	}

	/**
	 * Gives a plain file copy of a non-local config file beside the cache file, named by its entry
	 * offset, e.g. offset 1234 gives configFilesCache_1234.cbin. A copy is reused when non-empty
	 * and its time matches at 2-second granularity: 10001500 and 10000200 ms both give 5000.
	 */
	public File getLocalFile(ConfigFile configFile) throws IOException {
		if (cacheFile == null) throw new IllegalStateException("This is a cache for unit tests");
		if (configFile.getFile() != null) {
			throw new IllegalArgumentException("This file is already local " + configFile);
		}
		long appendix = getLocalFileAppendix(configFile);
		synchronized (configFile) {
			File out = new File(FileUtils.getPathWithoutExt(cacheFile.getPath()) + "_" + appendix + ".cbin");
			if (configFile.getModifiedTime() / 1000 / 2 == out.lastModified() / 1000 / 2 && out.length() > 0) {
				return out;
			}
			copy(configFile, out);
			return out;
		}
	}

	private static void copy(ConfigFile configFile, File out) throws IOException {
		configFile.consumeRaw(inputStream -> {
			try (
					Transaction transaction = new Transaction();
					OutputStream stream = FileUtils.newOutputStream(out, transaction)
			) {
				IOUtils.copyInterruptible(inputStream, stream, new byte[1024]);
				transaction.commit();
			}
		});
		// Sets the copy's time so the reuse check in getLocalFile passes next time.
		FileUtils.setLastModified(out, configFile.getModifiedTime());
	}

	/**
	 * True for an entry committed in this session or loaded from the index.
	 */
	public boolean isCached(ConfigFile configFile, String suffix) {
		QuadKey key = getKey(configFile, suffix);
		synchronized (randomAccessOffsets) {
			return randomAccessOffsets.get(key) != null;
		}
	}

	/**
	 * Discards every entry and recreates empty cache files under both locks, then drops all
	 * in-memory caches and session lists; errors while recreating are only logged.
	 */
	public void clear() {
		try (AutoLock autoRandomAccessLock = randomAccessLock.lockInterruptibly();
		     AutoLock ignored = writeLock.lockInterruptibly()) {
			randomAccessFile.close();
			synchronized (randomAccessOffsets) {
				createNewCacheFiles();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		rootElementNameCache.clear();
		schemaNameCache.clear();
		configPropertyKeysCache.clear();
		castorObjectCache.clear();
		unmarshalled.clear();
		unmarshalledLastTime.clear();
	}
}
