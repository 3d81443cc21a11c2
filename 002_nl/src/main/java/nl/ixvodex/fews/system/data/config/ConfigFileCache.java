/*
 * Keeps config files in one append-only RandomAccessFile as records of gzip-compressed Fast
 * Infoset XML or compressed binary data, and turns XML records into Castor objects with property
 * values substituted. An index file written by close maps each storage, name, version and
 * modified-time key to a record offset. It also stores the external vocabulary tables the encoded
 * records refer to, so openCacheFiles loads both together. unmarshal first looks in an object
 * cache keyed by file and resolved properties, then reads the record, writing it first when
 * missing, and parses it. writeLock serialises appends, randomAccessLock guards the shared file
 * pointer, and a read-write lock lets encoding grow the vocabulary exclusively.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.Callable;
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
import nl.ixvodex.util.ContentHandlerWrapper;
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Cache for Config Files. Class implements the Cache based on a RandomAccessFile.
 * Access locks: RandomAccessFile reads are locked when cache is read. This prevents that the file is closed while it is read.
 */
public final class ConfigFileCache implements MemorySizeProvider
{
    /**
     * Supplies the shallow instance size that getMemorySize starts from.
     */
    public static final Clasz<ConfigFileCache> clasz = Clasz.get(i -> new ConfigFileCache[i]);
    private static final Logger log = Logger.getLogger(ConfigFileCache.class);

    /**
     * Shallow sizes of the Fast Infoset table classes; the sizeOf helpers add the sizes of their
     * backing arrays to these.
     */
    private static final long SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ContiguousCharArrayArray.class);
    private static final long SHALLOW_STRING_ARRAY_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(StringArray.class);
    /**
     * One property-resolving SAX adapter per thread, reused by every unmarshal on that thread;
     * getXMLReaderAdapter re-initialises it on each use.
     */
    private static final ThreadLocalCache<ResolvePropertiesXMLReaderAdapter> XML_READER_ADAPTER_CACHE = new ThreadLocalCache<ResolvePropertiesXMLReaderAdapter>();
    /**
     * Worker threads of the executor run in this group, which unmarshal checks so that failures
     * during background pre-loading do not set cacheCorrupt.
     */
    private static final ThreadGroup AHEAD_THREAD_GROUP = new ThreadGroup("unmarshall-config-ahead");

    /**
     * Runs the background unmarshalling of last session's files. The queue is unbounded, so
     * submissions never block, and idle threads end after 10 ms; close waits for the pool to
     * finish.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 10L, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(), ThreadUtils.createThreadFactory(AHEAD_THREAD_GROUP, 5, "_unmarshall-config-ahead"));
    private final CloseableCompletionService executorCompletionService = new CloseableCompletionService(executor, true);
    /**
     * Root element and schema names per config file, filled with double-checked locking on the
     * ConfigFile and emptied wholesale once they hold more than 100 entries.
     */
    private final ConcurrentMap<ConfigFile, String> rootElementNameCache = new ConcurrentHashMap<ConfigFile, String>();
    private final ConcurrentMap<ConfigFile, String> schemaNameCache = new ConcurrentHashMap<ConfigFile, String>();
    /**
     * Passed to CacheFileUtils whenever the index file is opened or written.
     */
    private final long globalRowIdRegenerationTime;

    /**
     * Property keys met during the last parse of each file; with the current property sources they
     * rebuild the key for castorObjectCache.
     */
    private final Cache<ConfigFile, String[]> configPropertyKeysCache;
    /**
     * Castor objects keyed by file plus the map of property values they were built with, so one
     * file can yield several objects for different property contexts.
     */
    private final Cache<CompoundKey<ConfigFile, Map<String, String>>, Object> castorObjectCache;

    /**
     * Record offset in the cache file for each storage name, file name, version and modified time.
     * Guarded by synchronizing on the map itself; an entry is added only once its record is
     * complete, so a lookup never finds a half-written record.
     */
    private final Map<QuadKey<String, String, String, Long>, Long> randomAccessOffsets = new HashMap<QuadKey<String, String, String, Long>, Long>();
    /**
     * Files unmarshalled this session, by storage and name with their version and modified time;
     * close writes their index entries before the MARK entry so the next session can pre-load
     * them.
     */
    private final LinkedHashMap<CompoundKey<String, String>, Box<String, Long>> unmarshalled =
        new LinkedHashMap<CompoundKey<String, String>, Box<String, Long>>();
    /**
     * Keys listed before the MARK entry in the index read at start-up; used to schedule
     * pre-loading and to tell whether this session's use differs from the last.
     */
    private final LinkedHashSet<QuadKey<String, String, String, Long>> unmarshalledLastTime = new LinkedHashSet<QuadKey<String, String, String, Long>>();
    /**
     * Held from the start of an append until the record's output stream is closed, so only one
     * record is written at a time.
     */
    private final AutoLock writeLock = new AutoLock();
    /**
     * Guards every seek, read and write on randomAccessFile, whose single file pointer all record
     * streams share.
     */
    private final AutoLock randomAccessLock = new AutoLock();
    private RandomAccessFile randomAccessFile = null;
    private final File indexFile, cacheFile;
    /**
     * Set when a record is appended or a file not pre-loaded from last session is unmarshalled;
     * close rewrites the index only when it is set.
     */
    private volatile boolean cacheChanged = false;
    /**
     * Readers of encoded records take the read lock; convertToFastInfoset takes the write lock
     * because it adds entries to the external vocabularies.
     */
    private final ReadWriteLock vocabularyLock = new ReentrantReadWriteLock();
    private final AutoLock vocabularyReadLock = new AutoLock(vocabularyLock.readLock());
    private final AutoLock vocabularyWriteLock = new AutoLock(vocabularyLock.writeLock());
    /**
     * External vocabulary shared by all records: the serializer side maps names and chunks to
     * indexes, the parser side holds the same entries in the same order so the indexes decode
     * back.
     */
    private final SerializerVocabulary externalSerializerVocabulary = new SerializerVocabulary();
    private final ParserVocabulary externalParserVocabulary = new ParserVocabulary();
    private final boolean cacheBinaryFiles;

    private final Listeners<Box<ConfigFile, Map<String, String>>> onReadListeners;
    private final Listeners<ConfigFile> onCacheStartedListeners;
    private final Listeners<ConfigFile> onCacheFinishedListeners;
    private boolean enableListeners = true;
    /**
     * Set on any read error of the cache file or an unmarshal failure of valid XML; close then
     * deletes the cache and index files so the next session starts empty.
     */
    private volatile boolean cacheCorrupt = false;

    // Added to correctly reading vocabulary information from InfoSets!
    private static final Field READ_ONLY_ARRAY_FIELD, READ_ONLY_ARRAY_SIZE_FIELD;
    private static final Field SIZE_FIELD;
    private static final Field CACHED_STRINGS_FIELD;

    /**
     * Looks up the private table fields once, for createParserVocabulary and sizeOf; if the
     * library lacks any of them the RuntimeException makes this class fail to initialise.
     */
    static
    {
        try
        {
            READ_ONLY_ARRAY_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_readOnlyArray");
            READ_ONLY_ARRAY_SIZE_FIELD = ValueArray.class.getDeclaredField("_readOnlyArraySize");
            SIZE_FIELD = ValueArray.class.getDeclaredField("_size");
            CACHED_STRINGS_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_cachedStrings");
            READ_ONLY_ARRAY_FIELD.setAccessible(true);
            READ_ONLY_ARRAY_SIZE_FIELD.setAccessible(true);
            SIZE_FIELD.setAccessible(true);
            CACHED_STRINGS_FIELD.setAccessible(true);
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Controls the cache started and finished events fired around caching work; read events are
     * not affected.
     */
    void setEnableListeners(boolean enableListeners)
    {
        this.enableListeners = enableListeners;
    }

    /**
     * With a null cacheDir no files are used and XML is converted in memory on every read.
     * Otherwise the existing cache is reopened when its index matches, else both files are
     * recreated empty. A file named historicalEventsCache.cbin in the same directory is deleted
     * either way.
     */
    public ConfigFileCache(File cacheDir, boolean cacheBinaryFiles, long globalRowIdRegenerationTime, Caches caches,
                           ListenersFactory listenersFactory)
        throws DataStoreException
    {
        this.cacheBinaryFiles = cacheBinaryFiles;
        indexFile = cacheDir == null ? null : new File(cacheDir, "configFilesIndex.cbin");
        cacheFile = cacheDir == null ? null : new File(cacheDir, "configFilesCache.cbin");
        this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
        configPropertyKeysCache = caches.add();
        castorObjectCache = caches.add();

        onReadListeners = listenersFactory.get();
        onCacheStartedListeners = listenersFactory.get();
        onCacheFinishedListeners = listenersFactory.get();

        if (cacheDir != null)
            new File(cacheDir, "historicalEventsCache.cbin").delete();

        if (cacheDir == null)
            return;
        else if (!openCacheFiles())
            createNewCacheFiles();
    }

    /**
     * Submits a background unmarshal for each key recorded before the MARK in last session's index
     * whose file still exists in config, filling castorObjectCache and the name caches ahead of
     * use. Files are found by storage name, name and version; the file's current modified time
     * then selects the record, so a changed file is simply re-cached. No region or workflow is
     * passed and properties are NONE, so the warmed object only serves later requests that resolve
     * to the same property values.
     */
    void scheduleUnmarshallingLastSessionConfigFiles(final Config config)
    {
        for (final QuadKey key : unmarshalledLastTime)
        {
            final ConfigFiles configFiles = config.getByStorageName((String) key.getKey0());
            if (configFiles == null)
                continue;
            final ConfigFile configFile = configFiles.get((String) key.getKey1(), (String) key.getKey2());
            if (configFile == null)
                continue;
            executorCompletionService.submit(new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    try
                    {
                        // A file with no schema location gives no class and is skipped.
                        Class complexTypeClass = getComplexTypeClass(configFile);
                        if (complexTypeClass == null)
                            return null;
                        unmarshal(configFile, complexTypeClass, null, null, Properties.NONE, Properties.NONE);
                    }
                    catch (ThreadDeath | Interruption e)
                    {
                        throw e;
                    }
                    catch (Throwable e)
                    {
                        log.debug(e.getMessage() + '\n' + getSchemaName(configFile), e);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Loads the Castor class that the file's schema and root element select; null when the file
     * names no schema.
     */
    private Class getComplexTypeClass(ConfigFile configFile) throws Exception
    {
        String complexTypeClassName = getComplexTypeClassName(configFile);
        if (complexTypeClassName == null)
            return null;
        return Class.forName(complexTypeClassName);
    }

    /**
     * Inverse of getSchemaName(Class): "locations.xsd" gives
     * "nl.ixvodex.fews.castor.LocationsComplexType". Schemas with two root types are told apart by
     * the root element. Returns null when the file names no schema. The last four characters are
     * dropped as ".xsd".
     */
    private String getComplexTypeClassName(ConfigFile configFile) throws Exception
    {
        // Schema name and root element are read from the cached record through
        // createXmlStreamReader and memoised per file.
        String schemaName = getSchemaName(configFile);
        if (schemaName == null)
            return null;
        else if (TextUtils.equals(schemaName, "topology.xsd"))
        {
            // For topology.xsd, thresholds.xsd and parameters.xsd the root element picks the group
            // class; any other root falls back to the second class.
            if (getRootElementName(configFile).equals("topologyGroup"))
                return "nl.ixvodex.fews.castor.TopologyGroupComplexType";
            return "nl.ixvodex.fews.castor.TopologyComplexType";
        }
        else if (TextUtils.equals(schemaName, "thresholds.xsd"))
        {
            if (getRootElementName(configFile).equals("thresholdGroups"))
                return "nl.ixvodex.fews.castor.ThresholdGroupsComplexType";
            return "nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType";
        }
        else if (TextUtils.equals(schemaName, "moduleConfigProperties.xsd"))
            return "nl.ixvodex.fews.castor.PropertiesComplexType";
        else if (TextUtils.equals(schemaName, "timeSeriesDisplay.xsd"))
            return "nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType";
        else if (TextUtils.equals(schemaName, "taskRunDialog.xsd"))
            return "nl.ixvodex.fews.castor.TaskRunDialog";
        else if (TextUtils.equals(schemaName, "parameters.xsd"))
        {
            if (getRootElementName(configFile).equals("parameterGroups"))
                return "nl.ixvodex.fews.castor.ParameterGroupsComplexType";
            return "nl.ixvodex.fews.castor.ParametersComplexType";
        }
        else if (TextUtils.equals(schemaName, "environmentAgencyTimeUnits.xsd"))
            return "nl.ixvodex.fews.castor.TimeUnitsComplexType";
        else
            return "nl.ixvodex.fews.castor." + TextUtils.toUpperCase(schemaName.charAt(0)) +
                schemaName.substring(1, schemaName.length() - ".xsd".length()) + "ComplexType";
    }

    /**
     * Starts an empty cache: drops all offsets, deletes both files and writes the two header
     * strings that openCacheFiles checks. Callers close any open randomAccessFile first. No index
     * exists for the new file until close writes one.
     */
    private void createNewCacheFiles() throws DataStoreException
    {
        randomAccessOffsets.clear();
        try
        {
            FileUtils.deleteIfExists(cacheFile);
            FileUtils.deleteIfExists(indexFile);
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            FileUtils.setDefaultPermissions(cacheFile);
            randomAccessFile.seek(0);
            randomAccessFile.writeUTF("configFilesCache");
            randomAccessFile.writeUTF("1.09");
        }
        catch (IOException e)
        {
            throw new DataStoreException(e);
        }
    }

    /**
     * Loads the index into randomAccessOffsets, unmarshalledLastTime and the external
     * vocabularies, then reopens the cache file and checks its header. Returns false on any
     * mismatch or read failure, which makes the constructor rebuild both files.
     */
    private boolean openCacheFiles()
    {
        if (!cacheFile.exists())
            return false;
        try (FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(
            null, indexFile, "configFilesIndex", "1.09", globalRowIdRegenerationTime))
        {
            long cacheFileTimestamp = cacheFile.lastModified();
            // close stores the cache file's modification time after closing it, so any later write
            // to the cache file, such as appends from a session whose close never wrote the index,
            // makes the times differ.
            if (inputStream.readLong() != cacheFileTimestamp)
            {
                log.info("Config cache file not closed correctly or index file belongs to other cache file, rebuild cache file\n" + cacheFile);
                return false;
            }
            int n = inputStream.readInt();
            boolean recent = false;
            // Entries up to the MARK entry (offset -1) are last session's unmarshalled files and
            // also go into unmarshalledLastTime; later entries only give offsets. Example: A, B,
            // MARK, C loads offsets for A, B and C and schedules A and B for pre-loading.
            for (int i = 0; i < n; i++)
            {
                String storageName = TextUtils.intern(inputStream.readUTF());
                String feName = TextUtils.intern(inputStream.readUTF());
                String feVersion = TextUtils.intern(inputStream.readUTF());
                long feLastModified = inputStream.readLong();
                long offset = inputStream.readLong();
                if (offset == -1)
                    recent = true;
                else
                {
                    QuadKey key = new QuadKey(storageName, feName, feVersion, feLastModified);
                    CollectionUtils.extend(randomAccessOffsets, key, offset);
                    if (!recent)
                        unmarshalledLastTime.add(key);
                }
            }
            // Without a MARK entry every key would have been added above, so the pre-load list is
            // discarded.
            if (!recent)
                unmarshalledLastTime.clear();
            // Vocabulary entries go into both parser and serializer tables in stored order, so
            // indexes inside existing records decode to the same strings and new encodings
            // continue numbering after them.
            readStringArray(inputStream, externalParserVocabulary.localName, externalSerializerVocabulary.localName);
            readCharArray(inputStream, externalParserVocabulary.characterContentChunk, externalSerializerVocabulary.characterContentChunk);
        }
        catch (NoSuchFileException e)
        {
            // A missing index file is reported as the cache not having been closed properly.
            if (log.isInfoEnabled())
                log.info(cacheFile + " was not closed properly");
            return false;
        }
        catch (UnknownFormatConversionException e)
        {
            if (log.isInfoEnabled())
                log.info(e.getMessage());
            return false;
        }
        catch (Exception e)
        {
            // Any failure to read the index only causes a rebuild; nothing propagates to the
            // constructor.
            log.warn("LocalDataStore.Warn: Cache cannot be read " + indexFile, e);
            return false;
        }
        try
        {
            // The cache file must start with the same two strings createNewCacheFiles writes;
            // otherwise it is closed and the caller rebuilds.
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            randomAccessFile.seek(0);
            if (!randomAccessFile.readUTF().equals("configFilesCache"))
            {
                randomAccessFile.close();
                randomAccessFile = null;
                log.warn("LocalDataStore.Warn: File should start with configFilesCache " + cacheFile);
                return false;
            }
            else if (!randomAccessFile.readUTF().equals("1.09"))
            {
                randomAccessFile.close();
                randomAccessFile = null;
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            // Closes the half-opened file so createNewCacheFiles can delete it.
            try
            {
                if (randomAccessFile != null)
                {
                    randomAccessFile.close();
                    randomAccessFile = null;
                }
            }
            catch (IOException ee)
            {
                throw new RuntimeException(ee);
            }
            return false;
        }
    }

    /**
     * Returns the Castor object for a file in its property context, from castorObjectCache when
     * possible, otherwise by parsing the file's Fast Infoset record (written first when missing)
     * and caching the result. Synchronizing on the ConfigFile keeps two threads from caching or
     * parsing the same file at once.
     */
    public <T> T unmarshal(ConfigFile configFile, Class<T> castorClass, WorkflowDescriptor workflowDescriptor,
                           RegionConfig regionConfig, Properties moduleInstanceConfigProperties,
                           Properties externalModuleInstanceConfigProperties)
        throws DataStoreException
    {
        Arguments.require.notNull(configFile).notNull(castorClass);
        synchronized (configFile)
        {
            // Recorded before the cache lookup so cache hits also count toward next session's
            // pre-load list.
            markAsUnmarshalled(configFile);
            Object castorObject = getCachedCastorObject(configFile, castorClass, workflowDescriptor, regionConfig,
                moduleInstanceConfigProperties, externalModuleInstanceConfigProperties);
            if (castorObject != null)
                return (T) castorObject;
            try
            {
                return unmarshalFromFastInfoSet(configFile, castorClass, workflowDescriptor, regionConfig, moduleInstanceConfigProperties,
                    externalModuleInstanceConfigProperties);
            }
            catch (ThreadDeath | Interruption e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                // The failure is explained in steps: a Castor field-descriptor error from a
                // document of another schema becomes a wrong-schema error; errors already marked
                // Config.Error for this file, such as unresolved properties, pass through;
                // otherwise the XML is validated so a schema error is reported. Only when the XML
                // is valid is the cache marked corrupt.
                String eMessage = ExceptionUtils.getAllMessages(e);
                if (eMessage.contains("unable to find FieldDescriptor"))
                {
                    String expectedSchemaName = getSchemaName(castorClass);
                    String documentSchemaName = XmlUtils.getSchemaName(configFile.getText());
                    if (documentSchemaName != null && !documentSchemaName.equals(expectedSchemaName))
                        throw new DataStoreException("Wrong XML schema specified, " + documentSchemaName + " instead of " +
                            expectedSchemaName + '\n' + configFile);
                }
                if (eMessage.contains("Config.Error") && eMessage.contains(configFile.toString()))
                    throw new DataStoreException(e.getMessage(), e);
                String xml = configFile.getText();
                try
                {
                    XmlUtils.validate(configFile.getUrl(), xml, CastorUtils.SCHEMA_FACTORY);
                }
                catch (Exception e1)
                {
                    throw new DataStoreException(e1);
                }
                if (Thread.currentThread().getThreadGroup() != AHEAD_THREAD_GROUP) // Do not set cacheCorrupt for schedule ahead
                    cacheCorrupt = true;
                throw new DataStoreException("Error unmarshalling " + configFile + ' ' + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    /**
     * Only unmarshals outside the DataStore thread group, of system, region, display, unit
     * conversion and correlation event set files, are recorded. A later unmarshal of the same
     * storage and name replaces version and time but keeps the entry's original position.
     * cacheChanged is set only for files not pre-loaded from last session, so an unchanged working
     * set leaves the index alone.
     */
    private void markAsUnmarshalled(ConfigFile configFile)
    {
        if (Thread.currentThread().getThreadGroup() == DataStore.THREAD_GROUP)
            return;
        ConfigType configType = configFile.getType();
        if (configType != ConfigType.SYSTEM && configType != ConfigType.REGION && configType != ConfigType.DISPLAY &&
            configType != ConfigType.UNIT_CONVERSION && configType != ConfigType.CORRELATION_EVENT_SET)
        {
            return;
        }
        synchronized (unmarshalled)
        {
            unmarshalled.put(new CompoundKey(configFile.getStorageName(), configFile.getName()),
                new Box(configFile.getVersion(), configFile.getModifiedTime()));
        }
        if (unmarshalledLastTime.contains(getKey(configFile, null)))
            return;
        cacheChanged = true;
    }

    /**
     * Returns null until the file has been parsed once, because only that parse reveals its
     * property keys. Example: a parse that met keys A and B stored {A, B}; a later call resolves
     * them against the current sources, say {A=1, B=2}, and finds an object only if one was built
     * with exactly those values. The read listener fires whenever keys are known, also on a miss,
     * after which the parse fires it again.
     */
    private <T> T getCachedCastorObject(ConfigFile configFile, Class<T> castorClass, WorkflowDescriptor workflowDescriptor,
                                        RegionConfig regionConfig, Properties moduleInstanceConfigProperties,
                                        Properties externalModuleInstanceConfigProperties)
    {
        String[] propertyKeys = configPropertyKeysCache.get(configFile);
        if (propertyKeys == null)
            return null;
        Map<String, String> properties = getProperties(propertyKeys, regionConfig, workflowDescriptor, moduleInstanceConfigProperties,
            externalModuleInstanceConfigProperties);
        Object castorObject = castorObjectCache.get(new CompoundKey(configFile, properties));
        assert castorObject == null || castorObject.getClass() == castorClass;
        onReadListeners.fire(new Box(configFile, properties));
        return (T) castorObject;
    }

    /**
     * Maps a Castor class to its schema file name: ParameterGroupsComplexType loses ComplexType
     * and gets a lower-case first letter, giving parameterGroups.xsd, which then maps to
     * parameters.xsd.
     */
    private static <T> String getSchemaName(Class<T> castorClass)
    {
        String castorClassName = TextUtils.replaceAll(castorClass.getSimpleName(), "ComplexType", "");
        String xmlSchemaName = TextUtils.toLowerCase(castorClassName.charAt(0)) + castorClassName.substring(1) + ".xsd";
        if (xmlSchemaName.equals("parameterGroups.xsd"))
            return "parameters.xsd";
        else if (xmlSchemaName.equals("thresholdGroups.xsd"))
            return "thresholds.xsd";
        else if (xmlSchemaName.equals("deprecatedThresholds.xsd")) // compiled castor supports 'old' thresholds.xsd file
            return "thresholds.xsd";
        return xmlSchemaName;
    }

    /**
     * Returns a property-resolving StAX reader over the file's encoded record, and the caller must
     * close it because that releases the vocabulary read lock taken here. The stream is created
     * before the read lock is taken since creating it may encode the XML under the vocabulary
     * write lock, and a read-write lock held for reading cannot be upgraded to writing.
     */
    public XMLStreamReader createXmlStreamReader(final ConfigFile configFile, RegionConfig regionConfig,
                                                 WorkflowDescriptor workflowDescriptor, Properties moduleInstanceConfigProperties,
                                                 Properties externalModuleInstanceConfigProperties, Map<String, String> foundProperties)
        throws DataStoreException, XMLStreamException
    {
        Arguments.require.notNull(configFile);
        if (log.isDebugEnabled())
            log.debug("Create reader " + configFile);
        try
        {
            InputStream inputStream = createFastInfoSetInputStream(configFile);
            // The overridden close releases the vocabulary read lock even when closing the parser
            // fails.
            StAXDocumentParser xmlStreamReader = new StAXDocumentParser(inputStream)
            {
                @Override
                public void close() throws XMLStreamException
                {
                    try
                    {
                        super.close();
                    }
                    finally
                    {
                        vocabularyReadLock.manuallyUnlock();
                    }
                }

                @Override
                public String toString()
                {
                    return configFile.getShortUrl();
                }
            };
            // The custom vocabulary lets the parser reference the shared tables, registered under
            // the same three URIs convertToFastInfoset uses when encoding.
            xmlStreamReader.setVocabulary(createParserVocabulary());
            Map<String, ParserVocabulary> externalVocabularies = new HashMap<String, ParserVocabulary>();
            CollectionUtils.extend(externalVocabularies, "fews", externalParserVocabulary);
            CollectionUtils.extend(externalVocabularies, "xsi", externalParserVocabulary);
            CollectionUtils.extend(externalVocabularies, "xmlns", externalParserVocabulary);
            xmlStreamReader.setExternalVocabularies(externalVocabularies);
            vocabularyReadLock.lockInterruptibly();
            ResolvePropertiesXMLStreamReaderWrapper reader = new ResolvePropertiesXMLStreamReaderWrapper(foundProperties);
            boolean initialized = false;
            try
            {
                reader.init(configFile, regionConfig, workflowDescriptor, moduleInstanceConfigProperties, externalModuleInstanceConfigProperties,
                    xmlStreamReader);
                initialized = true;
            }
            finally
            {
                // A reader that fails to initialise is never handed out, so its close would never
                // run; the lock and the stream are released here instead.
                if (!initialized)
                {
                    vocabularyReadLock.manuallyUnlock();
                    inputStream.close();
                }
            }
            return reader;
        }
        catch (XMLStreamException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DataStoreException(e);
        }
    }

    /**
     * Parses the record into a Castor object, caches it under the property values the parse
     * resolved and fires the read listener. A null stream is expected only for a deleted file.
     */
    private <T> T unmarshalFromFastInfoSet(ConfigFile configFile, Class<T> castorClass, WorkflowDescriptor workflowDescriptor,
                                           RegionConfig regionConfig, Properties moduleInstanceConfigProperties,
                                           Properties externalModuleInstanceConfigProperties)
        throws Exception
    {
        try (InputStream inputStream = createFastInfoSetInputStream(configFile))
        {
            if (inputStream == null)
            {
                assert configFile.isDeleted();
                return null;
            }
            Map<String, String> foundProperties = new HashMap<String, String>();
            T castorObject = unmarshalFastInfosetStream(castorClass, inputStream, workflowDescriptor, regionConfig, configFile,
                moduleInstanceConfigProperties, externalModuleInstanceConfigProperties, foundProperties);
            cacheCastorObject(configFile, foundProperties, castorObject);
            onReadListeners.fire(new Box(configFile, foundProperties));
            return castorObject;
        }
    }

    /**
     * Opens a gzip Fast Infoset stream of the file's XML. With a cache file and a storage it reads
     * the file's record, writing it first when missing. Without a cache, the XML is validated and
     * encoded into memory on every call. Deleted files and files with a recorded error fail before
     * any work.
     */
    private InputStream createFastInfoSetInputStream(ConfigFile configFile) throws Exception
    {
        assert configFile != null;
        if (configFile.isDeleted())
            throw new NoSuchFileException("File is deleted " + configFile);
        else if (configFile.getError() != null)
            throw new IOException(configFile.getError());
        if (cacheFile != null && configFile.getStorage() != null)
        {
            if (enableListeners)
                onCacheStartedListeners.fire(configFile);
            try
            {
                synchronized(configFile)
                {
                    InputStream inputStream = createInputStream(configFile, null, false);
                    if (inputStream != null)
                        return inputStream;
                    cacheFastInfoSet(configFile);
                    try
                    {
                        return createInputStream(configFile, null, false);
                    }
                    catch (Exception e)
                    {
                        // A record that cannot be read right after being written discards the
                        // whole cache; this file is written again for one retry, and other files
                        // are re-cached when next read.
                        log.error(e.getMessage(), e);
                        log.info("Delete config cache files");
                        if (randomAccessFile != null)
                            randomAccessFile.close();
                        createNewCacheFiles();
                        cacheFastInfoSet(configFile);
                        return createInputStream(configFile, null, false);
                    }
                }
            }
            finally
            {
                if (enableListeners)
                    onCacheFinishedListeners.fire(configFile);
            }
        }
        String xml = configFile.getText();
        try
        {
            XmlUtils.validate(configFile.getShortUrl(), xml, CastorUtils.SCHEMA_FACTORY);
        }
        catch (Exception e)
        {
            // The error is stored on the ConfigFile, so later calls fail at once through getError
            // without validating again.
            configFile.setError(e.getMessage());
            throw new XMLStreamException(e);
        }
        ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream();
        compressToFastInfoSetBytes(xml, outputStream);
        return new UnsyncBufferedInputStream(new SafeGZipInputStream(outputStream.toInputStream()));
    }

    /**
     * Returns a stream over the record stored under the file's key with the given postFix, or null
     * when none exists. A record is the file name in UTF form, a 4-byte length and that many
     * bytes; the stored name is compared with the file's name to check that the offset points at
     * the right record. Any read failure sets cacheCorrupt.
     */
    public InputStream createInputStream(ConfigFile configFile, String postFix, boolean countOnReadAction) throws IOException
    {
        if (configFile.isDeleted())
            throw new NoSuchFileException("File is deleted " + configFile);
        else if (configFile.getError() != null)
            throw new IOException(configFile.getError());
        // A true flag counts this raw read as a read event, with no properties.
        if (countOnReadAction)
            onReadListeners.fire(new Box(configFile, null));
        QuadKey key = getKey(configFile, postFix);
        Long position;
        synchronized (randomAccessOffsets)
        {
            position = randomAccessOffsets.get(key);
        }
        if (position == null)
            return null;
        try
        {
            try (AutoLock lock = randomAccessLock.lockInterruptibly())
            {
                randomAccessFile.seek(position);
                String name = randomAccessFile.readUTF();
                if (!configFile.getName().equals(name))
                    throw new IOException("Config cache file corrupt " + name + ' ' + configFile.getShortUrl() + '\n' + cacheFile);
                int length = randomAccessFile.readInt();
                if (length < 0)
                    throw new IOException("Config cache file corrupt, length < 0 " + length + ' ' + name + ' ' + configFile.getShortUrl() +
                        '\n' + cacheFile);
                InputStream inputStream = createInputStream(length);

                // Gzip files and dbf and map-layer csv records are returned without decompression;
                // other records pass through OptionalGZIPInputStream, which fits cacheBinaryFile
                // storing their data gzipped.
                if (configFile.hasGZipExtension() || configFile.isDbaseFile() || configFile.isMapLayerCsvFile())
                    return new UnsyncBufferedInputStream(new AsynchronousInputStream(new InterruptibleInputStream(inputStream)));
                else
                    return new UnsyncBufferedInputStream(new AsynchronousInputStream(
                        new OptionalGZIPInputStream(new UnsyncBufferedInputStream(new InterruptibleInputStream(inputStream)))));
            }
        }
        catch (IOException e)
        {
            cacheCorrupt = true;
            throw e;
        }
    }

    /**
     * Reads length bytes starting at the current file pointer, which is just past the length
     * field; the stream is given randomAccessLock because other readers and writers move the same
     * pointer. Any read error sets cacheCorrupt.
     */
    private RandomAccessFileInputStream createInputStream(int length) throws IOException
    {
        return new RandomAccessFileInputStream(randomAccessFile, randomAccessFile.getFilePointer(), length, randomAccessLock)
        {
            @Override
            public int read() throws IOException
            {
                try
                {return super.read();}
                catch (IOException e)
                {
                    cacheCorrupt = true;
                    throw e;
                }
            }

            @Override
            public int read(byte b[], int off, int len) throws IOException
            {
                try
                {return super.read(b, off, len);}
                catch (IOException e)
                {
                    cacheCorrupt = true;
                    throw e;
                }
            }
        };
    }

    /**
     * Builds a parser vocabulary whose setReferencedVocabulary, called for an external vocabulary
     * URI named in a document, points each table at the shared external tables. The character
     * content chunk table is set up by copying its backing arrays and writing its private
     * read-only array and size fields by reflection, rather than through setReadOnlyArray. A
     * repeat call for the current URI does nothing.
     */
    private static ParserVocabulary createParserVocabulary()
    {
        return new ParserVocabulary()
        {
            @SuppressWarnings("deprecation")
            public void setReferencedVocabulary(String uri, ParserVocabulary v, boolean clear)
            {
                if (uri.equals(getExternalVocabularyURI()))
                    return;
                setInitialReadOnlyVocabulary(false);
                setExternalVocabularyURI(uri);
                for (int i = 0; i < tables.length; ++i)
                {
                    if (i != 9) // 9 is the character content chunk table
                        tables[i].setReadOnlyArray(v.tables[i], clear);
                    else
                    {
                        ContiguousCharArrayArray arrayOfCharArrays = v.characterContentChunk;
                        try
                        {
                            READ_ONLY_ARRAY_FIELD.set(characterContentChunk, arrayOfCharArrays);
                            READ_ONLY_ARRAY_SIZE_FIELD.setInt(characterContentChunk, arrayOfCharArrays.getSize());
                        }
                        catch (IllegalAccessException e)
                        {throw new RuntimeException(e);}
                        // Copies index, arrays and size from the shared table so this table starts
                        // out holding the same chunks.
                        characterContentChunk._readOnlyArrayIndex = arrayOfCharArrays.getArrayIndex();
                        if (clear)
                            characterContentChunk.clear();
                        characterContentChunk._array = arrayOfCharArrays._array;
                        characterContentChunk._offset = arrayOfCharArrays._offset;
                        characterContentChunk._length = arrayOfCharArrays._length;
                        try
                        {
                            SIZE_FIELD.setInt(characterContentChunk, arrayOfCharArrays.getSize());
                        }
                        catch (IllegalAccessException e)
                        {throw new RuntimeException(e);}
                    }
                }
            }
        };
    }

    /**
     * Starts a record at the end of the cache file and returns a stream for its body, or null when
     * a record for the key already exists. writeLock is taken here and released only by the
     * returned stream's close, or at once when no stream is returned, so callers must close it.
     * The offset is published only after a commit.
     */
    private OutputStream createOutputStream(final ConfigFile configFile, String postFix, final Transaction transaction) throws IOException
    {
        final QuadKey key = getKey(configFile, postFix);
        writeLock.lock();
        boolean closeWrite = true;
        try
        {
            synchronized (randomAccessOffsets)
            {
                if (randomAccessOffsets.containsKey(key))
                    return null;
            }
            cacheChanged = true;
            final long position;
            final long startPosition;
            try (AutoLock lock = randomAccessLock.lock())
            {
                position = randomAccessFile.length();
                randomAccessFile.seek(position);
                randomAccessFile.writeUTF(configFile.getName());
                // Four bytes after the name are left for the length. Example: a 500-byte file and
                // a name of 2+10 bytes put the name's end at 512, so the body starts at 516 and
                // bytes 512 to 515 hold the length.
                startPosition = randomAccessFile.length() + 4L;
            }
            closeWrite = false;
            return new RandomAccessFileOutputStream(randomAccessFile, startPosition, randomAccessLock)
            {
                private boolean closed = false;

                @Override
                public void close() throws IOException
                {
                    if (closed)
                        return;
                    closed = true;
                    try
                    {
                        super.close();
                        try (AutoLock lock = randomAccessLock.lock())
                        {
                            if (transaction.isCommitted())
                            {
                                randomAccessFile.seek(startPosition - 4L);
                                long length = randomAccessFile.length() - startPosition;
                                // The length is everything past the body start, which holds
                                // because writeLock keeps other appends out during the write; it
                                // is cast to int to match readInt in createInputStream.
                                randomAccessFile.writeInt((int) length);
                                if (log.isDebugEnabled())
                                    log.debug("Caching config file " + configFile + " finished");
                            }
                            else
                            {
                                // Truncating to the record start removes the name and any body
                                // bytes of an uncommitted record.
                                randomAccessFile.setLength(position);
                                if (log.isDebugEnabled())
                                    log.debug("Caching config file " + configFile + " canceled");
                            }
                        }
                        if (transaction.isCommitted())
                        {
                            synchronized (randomAccessOffsets)
                            {CollectionUtils.extend(randomAccessOffsets, key, position);}
                        }
                        transaction.close();
                    }
                    finally
                    {writeLock.manuallyUnlock();}
                }
            };
        }
        finally
        {
            if (closeWrite)
                writeLock.manuallyUnlock();
        }
    }

    /**
     * Returns a unique number for the file's local copy: the offset of its record when one exists,
     * else the offset of a new stub record (name twice and a zero int) appended for the purpose.
     * The second check under writeLock makes two threads asking for the same file get the same
     * number.
     */
    private long getLocalFileAppendix(ConfigFile configFile) throws IOException
    {
        QuadKey key = getKey(configFile, null);
        Long startPosition;
        synchronized (randomAccessOffsets)
        {
            startPosition = randomAccessOffsets.get(key);
        }
        if (startPosition != null)
            return startPosition;
        try (AutoLock lock = writeLock.lock())
        {
            synchronized (randomAccessOffsets)
            {
                startPosition = randomAccessOffsets.get(key);
                if (startPosition != null)
                    return startPosition;
            }
            cacheChanged = true;
            try (AutoLock accessLock = randomAccessLock.lock())
            {
                startPosition = randomAccessFile.length();
                randomAccessFile.seek(startPosition);
                randomAccessFile.writeUTF(configFile.getName());
                randomAccessFile.writeUTF(configFile.getName());
                randomAccessFile.writeInt(0);
            }
            synchronized (randomAccessOffsets)
            {
                CollectionUtils.extend(randomAccessOffsets, key, startPosition);
            }
            return startPosition;
        }
    }

    /**
     * Encodes the XML as Fast Infoset inside gzip; closing the outer stream writes the gzip
     * trailer and closes the target, so callers pass a record stream wrapped in
     * UncloseableOutputStream to keep it open for its own close.
     */
    private void compressToFastInfoSetBytes(String xml, OutputStream outputStream) throws Exception
    {
        try (OutputStream gzipOutputStream = new BufferedOutputStream(new GZIPOutputStream(new BufferedOutputStream(outputStream))))
        {convertToFastInfoset(new StringReader(xml), gzipOutputStream);}
    }

    /**
     * Parses a Fast Infoset stream through the thread's property-resolving adapter into a Castor
     * UnmarshalHandler, holding the vocabulary read lock so the shared tables do not grow
     * mid-parse. Validation is off because XML is validated before it is encoded. Unresolved
     * properties are an error for all file types except display, region and system, which only
     * log; the thrown message starts with Config.Error and names the file, so unmarshal rethrows
     * it with that message.
     */
    private <T> T unmarshalFastInfosetStream(Class<T> castorClass, InputStream inputStream, WorkflowDescriptor workflowDescriptor,
                                             RegionConfig regionConfig, ConfigFile configFile, Properties moduleInstanceConfigProperties,
                                             Properties externalModuleInstanceConfigProperties, Map<String, String> resolvedProperties)
        throws Exception
    {
        try (AutoLock lock = vocabularyReadLock.lock())
        {
            if (log.isDebugEnabled())
                log.debug("Unmarshall " + configFile);
            Unmarshaller unmarshaller = new Unmarshaller(castorClass);
            unmarshaller.setValidation(false);
            UnmarshalHandler unmarshalHandler = unmarshaller.createHandler();
            SAXDocumentParser saxDocumentParser = new SAXDocumentParser();
            saxDocumentParser.setVocabulary(createParserVocabulary());
            Map<String, ParserVocabulary> externalVocabularies = new HashMap<String, ParserVocabulary>();
            CollectionUtils.extend(externalVocabularies, "fews", externalParserVocabulary);
            CollectionUtils.extend(externalVocabularies, "xsi", externalParserVocabulary);
            CollectionUtils.extend(externalVocabularies, "xmlns", externalParserVocabulary);
            saxDocumentParser.setExternalVocabularies(externalVocabularies);

            ResolvePropertiesXMLReaderAdapter resolvePropertiesXMLReaderAdapter =
                getXMLReaderAdapter(workflowDescriptor, regionConfig, configFile, moduleInstanceConfigProperties,
                    externalModuleInstanceConfigProperties);
            try
            {
                resolvePropertiesXMLReaderAdapter.setDocumentHandler(unmarshalHandler);
                saxDocumentParser.setContentHandler(resolvePropertiesXMLReaderAdapter);
                saxDocumentParser.parse(inputStream);
                String[] unresolvedKeys = resolvePropertiesXMLReaderAdapter.getUnresolvedProperties();
                if (unresolvedKeys.length > 0)
                {
                    String message = "Config.Error: Unresolved property key(s) : " + TextUtils.join(unresolvedKeys, ';') + '\n' + configFile;
                    if (moduleInstanceConfigProperties != Properties.NONE)
                        message += "\nFrom workflow node " + moduleInstanceConfigProperties.getVirtualFileName();
                    if (!EnumSet.of(ConfigType.DISPLAY, ConfigType.REGION, ConfigType.SYSTEM).contains(configFile.getType()))
                        throw new Exception(message);
                    else
                        log.error(message);
                }
                resolvePropertiesXMLReaderAdapter.readFoundProperties(resolvedProperties);
                if (log.isDebugEnabled())
                {
                    if (resolvedProperties.isEmpty())
                        log.debug("No properties resolved in " + configFile);
                    else
                        log.debug("Properties resolved in " + configFile + '\n' + TextUtils.join(resolvedProperties.entrySet(), ' '));
                }
                return (T) unmarshalHandler.getObject();
            }
            finally
            {
                // Detaches the handler so the adapter kept in the thread-local cache does not hold
                // on to the last Castor handler.
                resolvePropertiesXMLReaderAdapter.setDocumentHandler(null);
            }
        }
    }

    /**
     * Creates the adapter on a thread's first use, registering it with a nominal size of one
     * object header, and re-initialises it with the current file and property sources on every
     * call.
     */
    private static ResolvePropertiesXMLReaderAdapter getXMLReaderAdapter(WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig,
                                                                         ConfigFile configFile,
                                                                         Properties moduleInstanceConfigProperties,
                                                                         Properties externalModuleInstanceConfigProperties)
        throws SAXException
    {
        ResolvePropertiesXMLReaderAdapter reader = XML_READER_ADAPTER_CACHE.get();
        if (reader == null)
        {
            reader = new ResolvePropertiesXMLReaderAdapter();
            XML_READER_ADAPTER_CACHE.set(reader, MemorySizeUtils.OBJECT_HEADER_SIZE);
        }
        reader.init(configFile, regionConfig, workflowDescriptor, moduleInstanceConfigProperties, externalModuleInstanceConfigProperties);
        return reader;
    }

    /**
     * Caches the keys the parse resolved, for getCachedCastorObject, and the object under those
     * resolved values, deduplicating its strings before measuring its size. An empty map is
     * replaced by the shared empty map, which still equals the empty HashMap getProperties builds
     * for a file with no keys, so lookups hit.
     */
    private void cacheCastorObject(ConfigFile configFile, Map<String, String> foundProperties, Object o)
    {
        String[] foundPropertyKeys = Clasz.strings.newArrayFrom(foundProperties.keySet());
        if (foundProperties.isEmpty())
            foundProperties = Collections.emptyMap();
        configPropertyKeysCache.cache(configFile, foundPropertyKeys, MemorySizeUtils.getShallowSizeOf(foundPropertyKeys));
        MemorySizeUtils.deduplicateStrings(o);
        castorObjectCache.cache(new CompoundKey(configFile, foundProperties), o,
            CompoundKey.clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(foundProperties) + MemorySizeUtils.sizeOf(o));
    }

    /**
     * Stops background pre-loading, waiting up to 8 seconds, and closes the cache file; then
     * deletes both files if cacheCorrupt, or rewrites the index in a transaction if anything
     * changed. The index holds the cache file's modification time, an entry count, this session's
     * unmarshalled entries, a MARK entry with offset -1, all remaining entries, then the
     * vocabulary tables, in the order openCacheFiles reads them.
     */
    public synchronized void close()
    {
        if (cacheFile == null)
            return;
        executorCompletionService.close();
        executor.shutdown();
        ThreadUtils.awaitTermination(executor, 8, TimeUnit.SECONDS);
        try
        {
            randomAccessFile.close();
        }
        catch (IOException e)
        {
            log.error("LocalDataStore.Error: Can not close " + cacheFile, e);
            return;
        }
        if (cacheCorrupt)
        {
            try
            {
                FileUtils.deleteIfExists(cacheFile);
                FileUtils.deleteIfExists(indexFile);
            }
            catch (IOException e)
            {
                log.error("LocalDataStore.Error: Can not close " + cacheFile, e);
            }
            return;
        }
        if (!cacheChanged)
            return;
        try (Transaction transaction = new Transaction())
        {
            try (FastDataOutputStream indexWriter = CacheFileUtils.createCompressedOutputStream(
                null, indexFile, transaction, "configFilesIndex", "1.09", globalRowIdRegenerationTime))
            {
                indexWriter.writeLong(cacheFile.lastModified());
                // The count is taken before entries are removed below and includes the MARK entry,
                // so n offsets always give n + 1 index entries whichever group each lands in.
                indexWriter.writeInt(randomAccessOffsets.size() + 1);
                for (Map.Entry<CompoundKey<String, String>, Box<String, Long>> entry : unmarshalled.entrySet())
                {
                    CompoundKey key = entry.getKey();
                    Box<String, Long> box = entry.getValue();
                    // Removing each written entry keeps it out of the second loop, so no key is
                    // written twice; a file unmarshalled this session but never cached has no
                    // offset and is left out.
                    Long offset = randomAccessOffsets.remove(new QuadKey(entry.getKey().getKey0(), entry.getKey().getKey1(),
                        box.getObject0(), box.getObject1()));
                    if (offset != null)
                        writeOffset(indexWriter, (String) key.getKey0(), (String) key.getKey1(),
                            box.getObject0(), box.getObject1(), offset);
                }
                writeOffset(indexWriter, "MARK", "MARK", "MARK", 0, -1);
                for (Map.Entry<QuadKey<String, String, String, Long>, Long> entry : randomAccessOffsets.entrySet())
                {
                    QuadKey key = entry.getKey();
                    writeOffset(indexWriter, (String) key.getKey0(), (String) key.getKey1(), (String) key.getKey2(),
                        (Long) key.getKey3(), entry.getValue());
                }
                // Only the parser tables are written; openCacheFiles rebuilds the serializer side
                // from the same lists.
                writeStringArray(indexWriter, externalParserVocabulary.localName);
                writeCharacterArray(indexWriter, externalParserVocabulary.characterContentChunk);
                transaction.commit();
            }
        }
        catch (Exception e)
        {
            log.error("LocalDataStore.Error: Can not write " + indexFile, e);
        }
    }

    /**
     * One index entry; the field order must match the reads in openCacheFiles.
     */
    private static void writeOffset(FastDataOutputStream out, String storageName, String feName, String feVersion, long feLastModified,
                                    long offset) throws IOException
    {
        out.writeUTF(storageName);
        out.writeUTF(feName);
        out.writeUTF(feVersion);
        out.writeLong(feLastModified);
        out.writeLong(offset);
    }

    /**
     * Entry count followed by each chunk as a UTF string, read back by readCharArray.
     */
    private static void writeCharacterArray(FastDataOutputStream out, ContiguousCharArrayArray chars) throws IOException
    {
        out.writeInt(chars.getSize());
        for (int i = 0, size = chars.getSize(); i < size; i++)
            out.writeUTF(chars.getString(i));
    }

    /**
     * Entry count followed by each local name, read back by readStringArray.
     */
    private static void writeStringArray(FastDataOutputStream out, StringArray strings) throws IOException
    {
        out.writeInt(strings.getSize());
        for (int i = 0, size = strings.getSize(); i < size; i++)
            out.writeUTF(strings.get(i));
    }

    /**
     * Encodes XML text as Fast Infoset while growing the shared external vocabulary under the
     * write lock. Every element and attribute local name is added to the shared tables before the
     * serializer sees it, so the encoding can refer to it by index. Character chunks are added
     * only for text of elements whose name ends in Id, Type or Mode; other text is written
     * literally because the maximum indexed chunk size is 0 outside those calls.
     */
    private void convertToFastInfoset(final Reader xml, final OutputStream outputStream) throws SAXException, ParserConfigurationException,
        IOException
    {
        try (AutoLock lock = vocabularyWriteLock.lock())
        {
            final SAXDocumentSerializer saxDocumentSerializer = new SAXDocumentSerializer();
            saxDocumentSerializer.setOutputStream(outputStream);
            saxDocumentSerializer.setIgnoreComments(true);
            SerializerVocabulary vocabulary = new SerializerVocabulary();
            // The three external vocabulary URIs must match the ones the parsers register in
            // createXmlStreamReader and unmarshalFastInfosetStream.
            vocabulary.setExternalVocabulary("fews", externalSerializerVocabulary, false);
            vocabulary.setExternalVocabulary("xsi", externalSerializerVocabulary, false);
            vocabulary.setExternalVocabulary("xmlns", externalSerializerVocabulary, false);
            saxDocumentSerializer.setVocabulary(vocabulary);
            saxDocumentSerializer.setMaxCharacterContentChunkSize(0);
            ContentHandlerWrapper serializerAdapter = new ContentHandlerWrapper(saxDocumentSerializer)
            {
                private String localName = "";

                @Override
                public void startElement(String ns, String localName, String qName, Attributes atts) throws SAXException
                {
                    // Remembers the last started element; characters uses it to decide whether
                    // text is indexed.
                    this.localName = localName;
                    addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, localName);
                    for (int i = 0, length = atts.getLength(); i < length; ++i)
                        addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, atts.getLocalName(i));
                    super.startElement(ns, localName, qName, atts);
                }

                @Override
                public void characters(char ch[], int start, int length) throws SAXException
                {
                    if (!(localName.endsWith("Id") || localName.endsWith("Type") || localName.endsWith("Mode")))
                    {
                        super.characters(ch, start, length);
                        return;
                    }
                    addIfAbsent(externalSerializerVocabulary.characterContentChunk, externalParserVocabulary.characterContentChunk, ch, start,
                        length);
                    // Raising the limit to 1000 for this one call lets the serializer encode the
                    // chunk that addIfAbsent has just placed in the shared table by index; it goes
                    // back to 0 straight after.
                    saxDocumentSerializer.setMaxCharacterContentChunkSize(1000);
                    super.characters(ch, start, length);
                    saxDocumentSerializer.setMaxCharacterContentChunkSize(0);
                }
            };
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            // External entities are not resolved, so parsing config text reads no other files or
            // URLs.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // Lexical events go to the serializer directly, bypassing the wrapper;
            // setIgnoreComments drops the comments among them.
            saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", saxDocumentSerializer);
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(xml);
            saxParser.parse(inputSource, serializerAdapter);
        }
    }

    /**
     * Appends each stored chunk to the parser table and registers it in the serializer map;
     * obtainIndex adds a missing entry and returns -1, so the assert expects no duplicates among
     * stored chunks.
     */
    private static void readCharArray(FastDataInputStream in, ContiguousCharArrayArray chars, CharArrayIntMap map) throws IOException
    {
        for (int i = 0, size = in.readInt(); i < size; i++)
        {
            char array[] = in.readUTF().toCharArray();
            chars.add(array, array.length);
            int index = map.obtainIndex(array, 0, array.length, false);
            assert index == -1;
        }
    }

    /**
     * Gives each stored local name the same position in the parser array and the serializer map.
     */
    private static void readStringArray(FastDataInputStream in, StringArray strings, StringIntMap map) throws IOException
    {
        for (int i = 0, size = in.readInt(); i < size; i++)
        {
            String string = in.readUTF();
            strings.add(string);
            map.add(string);
        }
    }

    /**
     * obtainIndex adds the chunk to the serializer map and returns -1 when it is new; only then is
     * a copy appended to the parser table, keeping both sides the same size and order, so a new
     * chunk takes the next index in the map and the next position in the array.
     */
    private static void addIfAbsent(CharArrayIntMap map, ContiguousCharArrayArray charArrays, char[] array, int start, int length)
    {
        if (map.obtainIndex(array, start, length, true) == -1)
            charArrays.add(Arrays.copyOfRange(array, start, start + length), length);
    }

    /**
     * Same rule for local names: the parser array grows only when the serializer map did.
     */
    private static void addIfAbsent(StringIntMap map, StringArray strings, String string)
    {
        if (map.obtainIndex(string) == -1)
            strings.add(string);
    }

    /**
     * Resolves each key with getProperty; a key with no value maps to the key between dollar
     * signs, so the map always holds one entry per key. The capacity ceil(n / 0.75) holds n
     * entries without resizing at the default load factor; for 3 keys it is 4.
     */
    private static Map<String, String> getProperties(String[] keys, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
                                                     Properties moduleInstanceConfigProperties,
                                                     Properties externalModuleInstanceConfigProperties)
    {
        Map<String, String> map = new HashMap<String, String>(MathUtils.ceil(keys.length / 0.75));
        for (String key : keys)
        {
            String value = getProperty(key, regionConfig, workflowDescriptor, moduleInstanceConfigProperties,
                externalModuleInstanceConfigProperties);
            if (value == null)
                map.put(key, '$' + key + '$');
            else
                map.put(key, value);
        }
        return map;
    }

    /**
     * Looks up a key in order: external module instance properties, module instance properties,
     * workflow module properties, region module properties, then global properties; the first
     * non-null value wins. Workflow and region may be null and are then skipped; the other
     * arguments must not be null.
     */
    public static String getProperty(String propertyKey, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
                                     Properties moduleInstanceConfigProperties, Properties externalModuleInstanceConfigProperties)
    {
        Arguments.require.notNull(moduleInstanceConfigProperties).notNull(externalModuleInstanceConfigProperties).notNull(propertyKey);
        String value = PropertyUtils.getPropertyAsString(externalModuleInstanceConfigProperties, propertyKey);
        if (value == null)
            value = PropertyUtils.getPropertyAsString(moduleInstanceConfigProperties, propertyKey);
        if (value == null && workflowDescriptor != null)
            value = PropertyUtils.getPropertyAsString(workflowDescriptor.getModuleConfigProperties(), propertyKey);
        if (value == null && regionConfig != null)
            value = PropertyUtils.getPropertyAsString(regionConfig.getModuleConfigProperties(), propertyKey);
        if (value == null)
            value = GlobalProperties.get(propertyKey);
        return value;
    }

    /**
     * Reads the first element name of the cached record through a reader that is closed in all
     * cases, releasing the vocabulary read lock. The cache check is repeated under the ConfigFile
     * lock so only one thread parses a given file.
     */
    public String getRootElementName(ConfigFile configFile) throws Exception
    {
        String rootElementName = rootElementNameCache.get(configFile);
        if (rootElementName != null)
            return rootElementName;
        synchronized (configFile)
        {
            rootElementName = rootElementNameCache.get(configFile);
            if (rootElementName != null)
                return rootElementName;
            XMLStreamReader reader = createXmlStreamReader(configFile, null, null, Properties.NONE, Properties.NONE,
                new HashMap<String, String>());
            try
            {
                reader.require(XMLStreamConstants.START_DOCUMENT, null, null);
                reader.nextTag();
                rootElementName = reader.getLocalName();
                // Past 100 entries the whole cache is emptied rather than trimmed.
                if (rootElementNameCache.size() > 100)
                    rootElementNameCache.clear();
                CollectionUtils.extend(rootElementNameCache, configFile, rootElementName);
                return rootElementName;
            }
            finally
            {
                reader.close();
            }
        }
    }

    /**
     * Looks for a schemaLocation attribute on the first event after the document start and reduces
     * its value to a file name with XmlUtils. A file without the attribute returns null and is not
     * cached, so each call reads it again.
     */
    public String getSchemaName(ConfigFile configFile) throws Exception
    {
        String schemaName = schemaNameCache.get(configFile);
        if (schemaName != null)
            return schemaName;
        synchronized (configFile)
        {
            schemaName = schemaNameCache.get(configFile);
            if (schemaName != null)
                return schemaName;
            XMLStreamReader reader = createXmlStreamReader(configFile, null, null, Properties.NONE, Properties.NONE,
                new HashMap<String, String>());
            try
            {
                reader.require(XMLStreamConstants.START_DOCUMENT, null, null);
                reader.next();
                for (int i = 0, n = reader.getAttributeCount(); i < n; i++)
                    if (TextUtils.equals("schemaLocation", reader.getAttributeLocalName(i)))
                    {
                        schemaName = XmlUtils.getSchemaFileName(reader.getAttributeValue(i));
                        if (schemaNameCache.size() > 100)
                            schemaNameCache.clear();
                        CollectionUtils.extend(schemaNameCache, configFile, schemaName);
                        return schemaName;
                    }
                return null;
            }
            finally
            {
                reader.close();
            }
        }
    }

    /**
     * Makes sure a record exists for the file, validating and encoding it when not; the offset is
     * checked without and then with the ConfigFile lock. Failures surface as DataStoreException.
     */
    public void validate(ConfigFile configFile) throws DataStoreException
    {
        synchronized (randomAccessOffsets)
        {
            if (randomAccessOffsets.get(getKey(configFile, null)) != null)
                return;
        }
        synchronized (configFile)
        {
            synchronized (randomAccessOffsets)
            {
                if (randomAccessOffsets.get(getKey(configFile, null)) != null)
                    return;
            }
            try
            {cacheFastInfoSet(configFile);}
            catch (DataStoreException e)
            {throw e;}
            catch (Exception e)
            {throw new DataStoreException(e.getMessage(), e);}
        }
    }

    /**
     * Validates the XML against its schema before writing, so only valid XML gets a record. commit
     * runs before the record stream closes at the end of the try block, and that close writes the
     * length; an exception skips commit and the close truncates the record away. A null stream
     * means the file is already cached.
     */
    private void cacheFastInfoSet(ConfigFile configFile) throws Exception
    {
        String xml = configFile.getText();
        try
        {
            XmlUtils.validate(configFile.getShortUrl(), xml, CastorUtils.SCHEMA_FACTORY);
        }
        catch (Exception e)
        {throw new XMLStreamException(e);}
        try (Transaction transaction = new Transaction())
        {
            try (OutputStream outputStream = createOutputStream(configFile, null, transaction))
            {
                if (outputStream == null)
                    return;
                compressToFastInfoSetBytes(xml, new UncloseableOutputStream(outputStream));
                transaction.commit();
            }
        }
    }

    /**
     * Stores the raw bytes of a file other than dbf, csv or shp as a gzip record under the null
     * postFix; input already gzipped, judged by content, file name or postfix, is copied as is,
     * anything else is gzipped here. A missing source marks the file deleted; other failures are
     * recorded on the ConfigFile and rethrown. Cache start and finish events surround the work.
     */
    public void cacheBinaryFile(ConfigFile configFile) throws IOException
    {
        String fileExt = FileUtils.getFileExt(configFile.getOriginalFileName());
        if ("dbf".equalsIgnoreCase(fileExt))
            throw new IllegalArgumentException("Use cacheDbfFile for dbf files");
        if ("csv".equalsIgnoreCase(fileExt))
            throw new IllegalArgumentException("Use cacheCsvFile for csv files");
        if ("shp".equalsIgnoreCase(fileExt))
            throw new IllegalArgumentException("Use cacheShpFile for shp files");
        String fileName = configFile.getName();
        String fileNamePostFix = configFile.getFileNamePostFix();
        if (enableListeners)
            onCacheStartedListeners.fire(configFile);
        try (Transaction transaction = new Transaction())
        {
            try (InputStream inputStream = configFile.getRawStream())
            {
                try (OutputStream outputStream = createOutputStream(configFile, null, transaction))
                {
                    if (outputStream == null)
                        return;
                    // The stream is given mark support before isGZipStream inspects its start, and
                    // the same stream is then copied.
                    InputStream bufferedInputStream = inputStream.markSupported() ? inputStream : new UnsyncBufferedInputStream(inputStream);
                    if (IOUtils.isGZipStream(bufferedInputStream) ||
                        FileUtils.isCompressed(fileName) ||
                        (fileNamePostFix != null && FileUtils.isCompressed(fileNamePostFix)))
                    {
                        IOUtils.copy(bufferedInputStream, new UncloseableOutputStream(outputStream), new byte[1024]);
                    }
                    else
                    {
                        try (OutputStream compressedOutputStream = new GZIPOutputStream(new UncloseableOutputStream(outputStream)))
                        {
                            IOUtils.copy(bufferedInputStream, compressedOutputStream, new byte[1024]);
                        }
                    }
                    transaction.commit();
                }
            }
        }
        catch (NoSuchFileException e)
        {
            configFile.markDeleted();
            throw e;
        }
        catch (IOException | RuntimeException e)
        {
            configFile.setError(e.getMessage());
            throw e;
        }
        finally
        {
            if (enableListeners)
                onCacheFinishedListeners.fire(configFile);
        }
    }

    /**
     * Copies the dbf to a temporary file, compresses it with DBaseUtils into a dbz file and stores
     * that as the record, which createInputStream returns without gzip handling. Nothing is
     * written when the file is deleted or already cached. An IllegalStateException is logged and
     * stored on the ConfigFile as a Config.Error but not rethrown; the temporary files are deleted
     * in all cases.
     */
    public void cacheDbfFile(ConfigFile configFile) throws IOException
    {
        if (!"dbf".equalsIgnoreCase(FileUtils.getFileExt(configFile.getOriginalFileName())))
            throw new IllegalArgumentException("!\"dbf\".equalsIgnoreCase(fileExt)");
        if (enableListeners)
            onCacheStartedListeners.fire(configFile);
        try
        {
            File dbfFile = File.createTempFile("fews", ".dbf");
            File dbzFile = File.createTempFile("fews", ".dbz");
            try
            {
                if (!extractFile(configFile, dbfFile, null))
                    return;
                DBaseUtils.compress(dbfFile, dbzFile);
                try (Transaction transaction = new Transaction())
                {
                    try (OutputStream outputStream = createOutputStream(configFile, null, transaction))
                    {
                        if (outputStream == null)
                            return;
                        IOUtils.copy(dbzFile, new UncloseableOutputStream(outputStream), new byte[1024]);
                        transaction.commit();
                    }
                }
            }
            finally
            {
                FileUtils.deleteIfExists(dbfFile);
                FileUtils.deleteIfExists(dbzFile);
            }
        }
        catch (IllegalStateException e)
        {
            log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
            configFile.setError("Config.Error:" + e.getMessage());
        }
        catch (NoSuchFileException e)
        {
            configFile.markDeleted();
            throw new NoSuchFileException("File is deleted  \n" + configFile);
        }
        catch (Exception e)
        {
            configFile.setError(e.getMessage());
            throw new IOException(e.getMessage() + '\n' + configFile, e);
        }
        finally
        {
            if (enableListeners)
                onCacheFinishedListeners.fire(configFile);
        }
    }

    /**
     * Converts a csv to a dbz file with DBaseUtils and stores it. The charset name becomes the
     * postFix unless it is the default dbase charset, so each charset gets its own record: version
     * 3 read as UTF-8 is keyed as version 3/UTF-8. Unlike cacheDbfFile, an IllegalStateException
     * is rethrown as IOException.
     */
    public void cacheCsvFile(ConfigFile configFile, Charset charset) throws IOException
    {
        if (!"csv".equalsIgnoreCase(FileUtils.getFileExt(configFile.getOriginalFileName())))
            throw new IllegalArgumentException("!\"csv\".equalsIgnoreCase(fileExt)");
        if (enableListeners)
            onCacheStartedListeners.fire(configFile);
        String postFix = charset == DBaseUtils.DEFAULT_CHARSET ? null : charset.name();
        try
        {
            File csvFile = File.createTempFile("fews", ".csv");
            File dbzFile = File.createTempFile("fews", ".dbz");
            try
            {
                if (!extractFile(configFile, csvFile, postFix))
                    return;
                DBaseUtils.convertCsvToDBase(csvFile, charset, dbzFile, charset);
                try (Transaction transaction = new Transaction())
                {
                    try (OutputStream outputStream = createOutputStream(configFile, postFix, transaction))
                    {
                        if (outputStream == null)
                            return;
                        IOUtils.copy(dbzFile, new UncloseableOutputStream(outputStream), new byte[1024]);
                        transaction.commit();
                    }
                }
            }
            finally
            {
                FileUtils.deleteIfExists(csvFile);
                FileUtils.deleteIfExists(dbzFile);
            }
        }
        catch (IllegalStateException e)
        {
            configFile.setError("Config.Error:" + e.getMessage());
            throw new IOException("Config.Error:" + e.getMessage() + '\n' + configFile);
        }
        catch (NoSuchFileException e)
        {
            configFile.markDeleted();
            throw new IOException(e.getMessage() + '\n' + configFile, e);
        }
        catch (Exception e)
        {
            configFile.setError(e.getMessage());
            throw new IOException(e.getMessage() + '\n' + configFile, e);
        }
        finally
        {
            if (enableListeners)
                onCacheFinishedListeners.fire(configFile);
        }
    }

    /**
     * Reads a shp or sll shape file into points, writes them as a lat-long file with
     * ShapeFileUtils and stores that under a postFix naming the caller's datum. The postFix is
     * taken before an sll file's datum is replaced by CorruptOsgb1936SllPoint's, so the key
     * follows the requested datum. The reader runs inside consumeRaw and AtomicReferences carry
     * its results out; a null result, from a deleted or already cached source, ends without
     * writing.
     */
    public void cacheShpFile(final ConfigFile configFile, GeoDatum geoDatum) throws IOException
    {
        String fileExt = FileUtils.getFileExt(configFile.getOriginalFileName());
        final boolean sll = "sll".equalsIgnoreCase(fileExt);
        if (!"shp".equalsIgnoreCase(fileExt) && !sll)
            throw new IllegalArgumentException("!\"shp\".equalsIgnoreCase(fileExt)");
        // The OSGB 1936 datum gets a fixed label instead of its toString.
        String postFix = geoDatum == EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 ? "Fixed Ordnance Survey Great Britain 1936" :
            geoDatum.toString();
        if (sll)
            geoDatum = CorruptOsgb1936SllPoint.GEO_DATUM;
        if (enableListeners)
            onCacheStartedListeners.fire(configFile);
        try
        {
            File latLongFile = File.createTempFile("fews", ".sll");
            try
            {
                final AtomicReference<GeoMultiPoints> geoMultiPoints = new AtomicReference<GeoMultiPoints>();
                final AtomicReference<ShapeFileType> shapeFileType = new AtomicReference<ShapeFileType>();
                final GeoDatum geoDatum1 = geoDatum;
                configFile.consumeRaw(inputStream ->
                {
                    if (inputStream == null)
                        return; // Config File was deleted
                    boolean alreadyCached = isCached(configFile, postFix);
                    if (alreadyCached)
                        return;
                    try (ShapeFileReader reader = new ShapeFileReader(inputStream, configFile.size_2(), configFile.getOriginalFileName(),
                        geoDatum1, sll))
                    {
                        assert geoDatum1 != CorruptOsgb1936SllPoint.GEO_DATUM || new String(reader.getAdditionalHeaderBytes()).equals(
                            "Ordnance Survey Great Britain 1936");
                        geoMultiPoints.set(reader.readAll());
                        shapeFileType.set(reader.getType());
                    }
                });
                if (geoMultiPoints.get() == null)
                    return;
                ShapeFileUtils.createLatLongFile(latLongFile, geoMultiPoints.get(), shapeFileType.get(), configFile.getOriginalFileName(),
                    configFile.getModifiedTime());
                try (Transaction transaction = new Transaction())
                {
                    try (OutputStream outputStream = createOutputStream(configFile, postFix, transaction))
                    {
                        if (outputStream == null)
                            return;
                        IOUtils.copy(latLongFile, new UncloseableOutputStream(outputStream), new byte[1024]);
                        transaction.commit();
                    }
                }
            }
            finally
            {
                FileUtils.deleteIfExists(latLongFile);
            }
        }
        catch (NoSuchFileException e)
        {
            configFile.markDeleted();
            throw new NoSuchFileException("File deleted \n" + configFile);
        }
        catch (Exception e)
        {
            configFile.setError(e.getMessage());
            throw new IOException(e.getMessage() + '\n' + configFile, e);
        }
        finally
        {
            if (enableListeners)
                onCacheFinishedListeners.fire(configFile);
        }
    }

    /**
     * Copies the raw file into the temporary file and returns true, or returns false without
     * copying when the source is deleted or a record for the key with postFix already exists.
     */
    private boolean extractFile(final ConfigFile configFile, final File binaryTempFile, final String postFix) throws IOException
    {
        final AtomicBoolean hasBeenAdded = new AtomicBoolean(false);
        configFile.consumeRaw(inputStream ->
        {
            if (inputStream == null)
                return; // Config File was deleted
            boolean alreadyCached = isCached(configFile, postFix);
            if (alreadyCached)
                return;
            hasBeenAdded.set(true);
            try (Transaction transaction = new Transaction())
            {
                try (OutputStream outputStream = FileUtils.newOutputStream(binaryTempFile, transaction))
                {
                    IOUtils.copy(inputStream, outputStream, new byte[1024]);
                    transaction.commit();
                }
            }
        });
        return hasBeenAdded.get();
    }

    /**
     * False when no cache directory was given.
     */
    public boolean isCacheFileAvailable()
    {
        return randomAccessFile != null;
    }

    public boolean isCacheBinaryFiles()
    {
        return cacheBinaryFiles;
    }

    /**
     * Key under which a file's record is stored: storage name, or the parent directory for an
     * external file, name, version with the postFix appended, and modified time, so a changed file
     * maps to a new record. Example: version 3 with postFix UTF-8 gives 3/UTF-8; a null version
     * gives UTF-8 alone.
     */
    private static QuadKey<String, String, String, Long> getKey(ConfigFile configFile, String postFix)
    {
        String storageName = configFile.isExternalFile() ? configFile.getFile().getParent() : configFile.getStorage().getName();
        String version = configFile.getVersion();
        if (postFix != null)
        {
            if (version == null)
                version = postFix;
            else
                version += '/' + postFix;
        }
        return new QuadKey(storageName, configFile.getName(), version, configFile.getModifiedTime());
    }

    /**
     * Estimates retained memory: the instance, the offset map with a QuadKey and two Long objects
     * per entry, and the shared vocabulary tables. Strings inside the keys are not counted.
     */
    @Override
    public long getMemorySize()
    {
        long memorySize = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(randomAccessOffsets);
        int nEntries = randomAccessOffsets.size();
        memorySize += nEntries * QuadKey.clasz.getShallowMemorySize() + nEntries * MemorySizeUtils.SIZE_OF_LONG_OBJECT +
            nEntries * MemorySizeUtils.SIZE_OF_LONG_OBJECT;
        memorySize += sizeOf(externalParserVocabulary.localName) +
            sizeOf(externalParserVocabulary.characterContentChunk);
        return memorySize;
    }

    /**
     * Counts the chunk table's backing arrays plus its private cached-strings array, read by
     * reflection.
     */
    private static long sizeOf(ContiguousCharArrayArray charArrays)
    {
        long size = SHALLOW_CONTIGUOUS_CHAR_ARRAY_ARRAY_MEMORY_SIZE +
            MemorySizeUtils.sizeOf(charArrays._array) +
            MemorySizeUtils.sizeOf(charArrays._length) +
            MemorySizeUtils.sizeOf(charArrays._offset);
        try
        {size += MemorySizeUtils.sizeOf((String[]) CACHED_STRINGS_FIELD.get(charArrays));}
        catch (IllegalAccessException e)
        {throw new RuntimeException(e);}
        return size;
    }

    private static long sizeOf(StringArray strings)
    {
        return SHALLOW_STRING_ARRAY_MEMORY_SIZE + MemorySizeUtils.sizeOf(strings._array);
    }

    public void addOnReadListener(Object callback, Listener<Box<ConfigFile, Map<String, String>>> listener)
    {
        onReadListeners.add(callback, listener);
    }

    public void removeOnReadListener(Listener<Box<ConfigFile, Map<String, String>>> listener)
    {
        onReadListeners.remove(listener);
    }

    /**
     * Registration is skipped while listeners are disabled, so a listener added then stays
     * unregistered after they are enabled again.
     */
    void addOnCacheStartedListener(Object callback, Listener<ConfigFile> listener)
    {
        if (enableListeners)
            onCacheStartedListeners.add(callback, listener);
    }

    void addOnCacheFinishedListener(Object callback, Listener<ConfigFile> listener)
    {
        onCacheFinishedListeners.add(callback, listener);
    }

    /**
     * Creates a local copy of a configFile
     */
    public File getLocalFile(final ConfigFile configFile) throws IOException
    {
        // Only files without a local File are copied; the copy sits beside the cache file, named
        // with the number from getLocalFileAppendix, for example configFilesCache_1234.cbin.
        if (cacheFile == null)
            throw new IllegalStateException("This is a cache for unit tests");
        else if (configFile.getFile() != null)
            throw new IllegalArgumentException("This file is already local " + configFile);
        long localFileAppendix = getLocalFileAppendix(configFile);
        synchronized (configFile)
        {
            // each combination of name and version is represented as a unique number
            final File localFile = new File(FileUtils.getPathWithoutExt(cacheFile.getPath()) + '_' +
                localFileAppendix + ".cbin");
            // An existing copy is reused while non-empty and its modification time falls in the
            // same two-second step: 10000 and 11999 ms both give 5, 12000 gives 6.
            if (configFile.getModifiedTime() / 1000 / 2 == localFile.lastModified() / 1000 / 2 && localFile.length() > 0)
                return localFile;
            copy(configFile, localFile);
            return localFile;
        }
    }

    /**
     * Writes the raw bytes through a transaction committed only after the full copy, then sets the
     * modification time to the config file's so getLocalFile recognises the copy next time.
     */
    private static void copy(final ConfigFile configFile, final File localFile) throws IOException
    {
        configFile.consumeRaw(inputStream ->
        {
            try (Transaction transaction = new Transaction())
            {
                try (OutputStream outputStream = FileUtils.newOutputStream(localFile, transaction))
                {
                    IOUtils.copyInterruptible(inputStream, outputStream, new byte[1024]);
                    transaction.commit();
                }
            }
        });
        FileUtils.setLastModified(localFile, configFile.getModifiedTime());
    }

    /**
     * True once a complete record for the key exists, since offsets are published only after
     * commit.
     */
    public boolean isCached(ConfigFile configFile, String postFix)
    {
        QuadKey key = getKey(configFile, postFix);
        synchronized (randomAccessOffsets)
        {
            return randomAccessOffsets.get(key) != null;
        }
    }

    /**
     * Holds writeLock and then randomAccessLock, the order appends use, so no record is written or
     * read while the file is replaced by an empty one. Afterwards the in-memory caches and both
     * session lists are emptied while the external vocabularies are kept. Errors are only logged.
     */
    public void clear()
    {
        try
        {
            try (AutoLock writeLockLock = writeLock.lockInterruptibly())
            {
                try (AutoLock lock = randomAccessLock.lockInterruptibly())
                {
                    randomAccessFile.close();
                    synchronized (randomAccessOffsets)
                    {createNewCacheFiles();}
                }
            }
        }
        catch (Exception e)
        {log.error(e.getMessage(), e);}
        rootElementNameCache.clear();
        schemaNameCache.clear();
        configPropertyKeysCache.clear();
        castorObjectCache.clear();
        unmarshalled.clear();
        unmarshalledLastTime.clear();
    }
}
