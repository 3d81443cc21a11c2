/*
 * Turns XML configuration files into Castor objects by way of gzip-compressed Fast Infoset. The
 * encoded form is kept in an append-only cache file on disk, with an index of record offsets
 * beside it. unmarshal first looks for an object already built for the file and the current values
 * of the properties it used. Otherwise the file is validated and encoded once, with getFilePos
 * appending it to the cache file, and then decoded through a SAX parser and a property-resolving
 * adapter into a Castor handler. All encoded documents share one growing external vocabulary, held
 * as a serializer table and a parser table kept in step and persisted by close. Access to the
 * cache file handle, the offsets and the vocabularies is serialized on this object's monitor.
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsXmlValidator;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ContentHandlerWrapper;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Constructed with a cache directory or with null. With null, every request validates and encodes
 * the file again in memory, and close does nothing.
 */
public class ConfigFileUnmarshaller {

    private static final Logger log = Logger.getLogger(ConfigFileUnmarshaller.class);

    /**
     * Root element name per file, read by getRootElementName without taking the lock. It is
     * emptied wholesale once it holds more than 100 entries.
     */
    private final ConcurrentMap<ConfigFile, String> rootElementNameCache = new ConcurrentHashMap();
    /**
     * Per file, the property keys the adapter reported during its last unmarshal. This is the
     * first step of the two-level object lookup.
     */
    private final Cache<ConfigFile, String[]> configPropertyKeysCache = new Cache<ConfigFile, String[]>();

    /**
     * Built objects keyed by file plus the values those keys resolved to, so one file used with
     * different property values gives separate entries.
     */
    private final Cache<CompoundKey<ConfigFile, Map<String, String>>, Object> castorObjectCache =
            new Cache<CompoundKey<ConfigFile, Map<String, String>>, Object>();

    /**
     * Maps storage name, file name, version and modified time to the byte offset of that record in
     * the cache file. A changed modified time or version makes a new key, so an edited file is
     * appended again while the older record and its key remain.
     */
    private final Map<QuadKey<String, String, String, Long>, Long> fastInfosetsOffsets =
            new HashMap<QuadKey<String, String, String, Long>, Long>();
    /**
     * Single handle on the cache file, shared by all reads and appends. It is null when no cache
     * directory was given or after opening the cache failed.
     */
    private RandomAccessFile randomAccessFile = null;

    private final File indexFile;
    private final File cacheFile;
    /**
     * Set when a record is appended; close rewrites the index only then.
     */
    private boolean fiFileAdded = false;

    /**
     * Shared vocabulary that the serializer looks names and chunks up in. It is filled together
     * with the parser vocabulary below, so each entry gets the same index in both. Cached records
     * refer to these entries by index, so both must be restored in their original order before any
     * cached record is decoded.
     */
    private SerializerVocabulary externalSerializerVocabulary = new SerializerVocabulary();
    /**
     * Parser-side twin of the serializer vocabulary. Only this one is written to the index, and on
     * load its contents fill both.
     */
    private ParserVocabulary externalParserVocabulary = new ParserVocabulary();

    /**
     * Handles to private Fast Infoset fields that setReferencedVocabulary writes directly for the
     * character content chunk table.
     */
    private static final Field READ_ONLY_ARRAY_FIELD;
    private static final Field READ_ONLY_ARRAY_SIZE_FIELD;
    private static final Field SIZE_FIELD;

    static {
        // make readOnlyArray accessible
        try {
            // If the Fast Infoset library lacks any of these fields, class initialization fails
            // with a RuntimeException.
            READ_ONLY_ARRAY_FIELD = ContiguousCharArrayArray.class.getDeclaredField("_readOnlyArray");
            READ_ONLY_ARRAY_SIZE_FIELD = ValueArray.class.getDeclaredField("_readOnlyArraySize");
            SIZE_FIELD = ValueArray.class.getDeclaredField("_size");
            READ_ONLY_ARRAY_FIELD.setAccessible(true);
            READ_ONLY_ARRAY_SIZE_FIELD.setAccessible(true);
            SIZE_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the existing cache and index when both are present and consistent. Any mismatch,
     * missing file or read error starts over with empty cache files instead. The constructor
     * throws only when the new cache file cannot be created.
     */
    public ConfigFileUnmarshaller(File cacheDir) throws DataStoreException {
        indexFile = cacheDir == null ? null : new File(cacheDir, "configFilesIndex.cbin");
        cacheFile = cacheDir == null ? null : new File(cacheDir, "configFilesCache.cbin");
        // Without a directory both file fields stay null, which switches every later method to the
        // in-memory path.
        if (cacheDir == null) return;

        boolean successful = openCacheFiles();
        if (!successful) {
            createNewCacheFiles();
        }
    }

    /**
     * Deletes both files and starts the cache file with its magic and version header; getFilePos
     * appends records after that header. The index is only recreated by close.
     */
    private void createNewCacheFiles() throws DataStoreException {
        // Offsets from an old index would point into the deleted file.
        fastInfosetsOffsets.clear();
        try {
            FileUtils.ensureDeleted(cacheFile);
            FileUtils.ensureDeleted(indexFile);
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            // Makes the file writable for all users, not just the owner.
            cacheFile.setWritable(true, false);
            randomAccessFile.seek(0);
            randomAccessFile.writeUTF("configFilesCache");
            randomAccessFile.writeUTF("1.05");
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns true only if the index header and version, the stored cache file modification time
     * and the cache file header all match. On success the offsets and both vocabularies are filled
     * from the index and randomAccessFile is left open. A false result makes the constructor
     * rebuild.
     */
    private boolean openCacheFiles() {
        DataInputStream dataInputStream;
        try {
            // open the index file
            dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(indexFile)));
        } catch (FileNotFoundException e) {
            return false;
        }

        // An index without its cache file cannot be used.
        if (!cacheFile.exists()) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
                log.warn("LocalDataStore.Warn: Can not close " + indexFile, e);
            }
            return false;
        }

        try {
            try {
                String magic = dataInputStream.readUTF();
                if (!magic.equals("configFilesIndex")) {
                    log.warn("LocalDataStore.Warn: File should start with configFilesIndex" + indexFile);
                    return false;
                }
                String version = dataInputStream.readUTF();
                if (!version.equals("1.05")) {
                    log.info("Wrong version of cache files " + version + ", rebuild config caches");
                    return false;
                }
                // Only the two header strings are written plain; everything after them was written
                // through gzip by close.
                dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(dataInputStream)));
                long cacheFileModifiedTime = dataInputStream.readLong();
                // close stores the cache file time taken after its last append, so a cache file
                // that was appended to without a later close fails this check.
                if (cacheFileModifiedTime != cacheFile.lastModified()) {
                    log.info("Config cache file not closed correctly or index file belongs to other cache file, rebuild cache file");
                    return false;
                }
                // Each entry holds storage, name, version, modified time and offset, in the order
                // close writes them.
                int count = dataInputStream.readInt();
                for (int i = 0; i < count; i++) {
                    // lookup table of the offsets in the cache file
                    String storage = dataInputStream.readUTF().intern();
                    // Interned so that equal storage, name and version strings across entries
                    // share one instance.
                    String name = dataInputStream.readUTF().intern();
                    String version2 = dataInputStream.readUTF().intern();
                    long modifiedTime = dataInputStream.readLong();

                    long offset = dataInputStream.readLong();
                    fastInfosetsOffsets.put(new QuadKey<String, String, String, Long>(storage, name, version2, modifiedTime), offset);
                }

                // read the alphabets
                readStringArray(dataInputStream, externalParserVocabulary.localName, externalSerializerVocabulary.localName);
                // Names, then chunks, in the order close writes them. Each list fills the parser
                // table and the serializer map together so their indexes line up.
                readCharArray(dataInputStream, externalParserVocabulary.characterContentChunk, externalSerializerVocabulary.characterContentChunk);
            } finally {
                dataInputStream.close();
            }
        } catch (IOException e) {
            log.warn("LocalDataStore.Warn: Cache cannot be read " + indexFile, e);
            return false;
        }

        try {
            randomAccessFile = new RandomAccessFile(cacheFile, "rw");
            // The cache file header is checked separately. A match here leaves the handle open for
            // later seeks and appends.
            randomAccessFile.seek(0);
            String magic = randomAccessFile.readUTF();
            if (!magic.equals("configFilesCache")) {
                randomAccessFile.close();
                randomAccessFile = null;
                log.warn("LocalDataStore.Warn: File should start with configFilesCache" + cacheFile);
                return false;
            }
            String version = randomAccessFile.readUTF();
            if (version.equals("1.05")) {
                return true;
            }
            else {
                randomAccessFile.close();
                randomAccessFile = null;
                return false;
            }
        } catch (Exception e) {
            // Any failure while checking the header closes the handle so that the rebuild can
            // delete the file. Only a failing close escapes, as a RuntimeException.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                    randomAccessFile = null;
                }
                return false;
            }
            catch (IOException e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * Returns the cached object when the file was already built with the same resolved property
     * values; otherwise it builds and caches it. Every failure reaches the catch below as a
     * DataStoreException, because unmarshalFromFastInfoSet wraps all exceptions.
     */
    public <T> T unmarshal(ConfigFile configFile, Class<T> complexTypeClass, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) throws DataStoreException {
        if (configFile == null) throw new IllegalArgumentException("configFile == null");
        if (complexTypeClass == null) throw new IllegalArgumentException("complexTypeClass == null");

        T res = getCachedCastorObject(configFile, complexTypeClass, workflowDescriptor, regionConfig);
        if (res != null) return res;

        try {
            if (log.isDebugEnabled()) {
                log.debug("Unmarshalling " + configFile);
            }

            return unmarshalFromFastInfoSet(configFile, complexTypeClass, workflowDescriptor, regionConfig);
        }
        catch (DataStoreException e) {
            // That text in any nested message marks an element Castor could not map. The steps
            // below try to report a clearer cause before falling back to the original error.
            if (ExceptionUtils.getAllMessages(e).contains("unable to find FieldDescriptor")) {
                // check whether the file refers to a different schema
                String schemaName = getSchemaName(complexTypeClass);
                String actualSchemaName = getSchemaName(configFile);
                // A file without schemaLocation yields null and skips this check. Example: a
                // ThresholdGroupsComplexType request against a file that declares another .xsd
                // reports thresholds.xsd as the expected schema.
                if (actualSchemaName != null && !actualSchemaName.equals(schemaName)) {
                    throw new DataStoreException("Wrong XML schema specified, " + actualSchemaName + " instead of " + schemaName + '\n' + configFile);
                }

                // If the file is schema-valid, the validator returns and the original exception is
                // rethrown below.
                try {
                    FewsXmlValidator.validate(configFile.getUrl(), configFile.getText());
                }
                catch (FewsException e1) {
                    throw new DataStoreException(e1);
                }
            }
            throw e;
        }
    }

    /**
     * Two-step lookup: first the keys the file used last time, then their current values as part
     * of the object key. Returns null when no keys are cached for the file. Example: key a
     * resolving to 1 under one region and to 2 under another gives two distinct cache keys.
     */
    @SuppressWarnings({"unchecked"})
    private <T> T getCachedCastorObject(ConfigFile configFile, Class<T> complexTypeClass, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) {
        String[] propertyKeys = configPropertyKeysCache.get(configFile);
        if (propertyKeys == null) return null;

        Map<String, String> properties = getProperties(propertyKeys, regionConfig, workflowDescriptor);
        Object res = castorObjectCache.get(new CompoundKey<ConfigFile,Map<String, String>>(configFile, properties));
        assert res == null || res.getClass()==complexTypeClass;
        return (T) res;
    }

    /**
     * Reads the schema file name from the document's schemaLocation, or returns null when the
     * document has none.
     */
    private static String getSchemaName(ConfigFile configFile) throws DataStoreException {
        String schemaLocationString = XmlUtils.getSchemaLocationString(configFile.getText());
        if (schemaLocationString == null) return null;
        return XmlUtils.getSchemaFileName(schemaLocationString);
    }

    /**
     * Derives the expected schema file from the class name, so ModuleDatasetsComplexType becomes
     * moduleDatasets.xsd. Two names map to thresholds.xsd. A class named just ComplexType leaves
     * an empty string, and charAt(0) throws.
     */
    private static <T> String getSchemaName(Class<T> complexTypeClass) {
        String res = complexTypeClass.getSimpleName().replace("ComplexType", "");
        res = Character.toLowerCase(res.charAt(0)) + res.substring(1) + ".xsd";
        if (res.equals("thresholdGroups.xsd")) return "thresholds.xsd";
        if (res.equals("deprecatedThresholds.xsd")) return "thresholds.xsd";
        return res;
    }

    /**
     * Returns a StAX reader over the encoded document. The bytes are copied into memory while the
     * lock is held, so the reader no longer depends on the shared cache file handle once the lock
     * is released. All failures, including parser setup, come out as DataStoreException.
     */
    public XMLStreamReader createXmlStreamReader(ConfigFile configFile) throws DataStoreException, XMLStreamException {
        if (configFile == null) throw new IllegalArgumentException("configFile == null");
        if (log.isDebugEnabled()) log.debug("Create reader " + configFile);
        try {
            InputStream inputStream;
            synchronized (this) {
                InputStream cachedStream = createFastInfoSetInputStream(configFile);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Makes a full copy of the decompressed Fast Infoset bytes of this one
                    // document.
                    for (int n; (n = cachedStream.read(buffer)) != -1;) bytes.write(buffer, 0, n);
                    inputStream = new ByteArrayInputStream(bytes.toByteArray());
                } finally {
                    cachedStream.close();
                }
            }
            StAXDocumentParser res = new StAXDocumentParser(inputStream);
            // A fresh parser vocabulary whose setReferencedVocabulary links in the shared external
            // tables when the document refers to them.
            res.setVocabulary(createParserVocabulary());

            // These keys must match the URIs registered with the serializer in
            // convertToFastInfoset, or referenced entries could not be resolved.
            HashMap<String, ParserVocabulary> map = new HashMap<String, ParserVocabulary>();
            map.put("fews", externalParserVocabulary);
            map.put("xsi", externalParserVocabulary);
            map.put("xmlns", externalParserVocabulary);
            res.setExternalVocabularies(map);
            return res;
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Holds the lock for the whole parse, because the input stream comes from the shared cache
     * file handle and encoding may grow the shared vocabularies. The properties the adapter
     * reports are stored with the result for getCachedCastorObject.
     */
    private <T> T unmarshalFromFastInfoSet(ConfigFile configFile, Class<T> complexTypeClass,
                                           WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) throws DataStoreException {
        try {
            synchronized (this) {
                InputStream inputStream = createFastInfoSetInputStream(configFile);
                try {
                    Map<String, String> foundProperties = new HashMap<String, String>();
                    T res = unmarshalFastInfosetStream(complexTypeClass, inputStream, workflowDescriptor, regionConfig, configFile, foundProperties);
                    cacheCastorObject(configFile, foundProperties, res);
                    return res;
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

    }

    /**
     * Without a cache directory, or for a file with no storage, the document is validated and
     * encoded again on every call. Otherwise the cached record is used, and it is appended first
     * if absent.
     */
    private InputStream createFastInfoSetInputStream(ConfigFile configFile) throws Exception {
        assert configFile != null;
        if (cacheFile == null || configFile.getStorage() == null) {
            byte[] bytes = toCompressedFastInfoSetBytes(configFile);
            return new GZIPInputStream(new ByteArrayInputStream(bytes));
        }

        try {
            return getFastInfoSetStreamFromCache(configFile);
        } catch (Exception e) { // the file could be corrupt
            // Validation failures from toCompressedFastInfoSetBytes arrive wrapped this way and
            // are passed on, since they say nothing about the cache file.
            if (e instanceof DataStoreException && e.getCause() instanceof FewsException) throw e;
            log.error(e.getMessage());
            log.info("Delete config cache files");
            // Any other failure is taken as a damaged cache. Both files are recreated empty and
            // the lookup runs once more, which encodes and appends this file again; a second
            // failure propagates.
            if (randomAccessFile != null) randomAccessFile.close();
            createNewCacheFiles();
            return getFastInfoSetStreamFromCache(configFile);
        }
    }

    /**
     * Each record is the file name as UTF, a length int, then that many bytes of gzip data. The
     * name check catches an offset that points to the wrong record. The returned stream reads from
     * the shared handle, and both callers consume it within the synchronized block that created
     * it.
     */
    private InputStream getFastInfoSetStreamFromCache(ConfigFile configFile) throws Exception {
        long pos = getFilePos(configFile);
        randomAccessFile.seek(pos);
        String name = randomAccessFile.readUTF();
        if (!configFile.getName().equals(name)) {
            throw new DataStoreException("Config cache file corrupt " + name + ' ' + configFile.getShortUrl() + '\n' + cacheFile);
        }
        int length = randomAccessFile.readInt();
        if (length < 0) {
            throw new DataStoreException("Config cache file corrupt, length < 0 " + length + ' ' + name + ' ' + configFile.getShortUrl() + '\n' + cacheFile);
        }
        // Starts at the pointer just past the length int and covers exactly length bytes.
        RandomAccessFileInputStream stream = new RandomAccessFileInputStream(randomAccessFile, randomAccessFile.getFilePointer(), length);
        return new BufferedInputStream(new GZIPInputStream(stream));
    }

    /**
     * Builds the SAX parser for decoding cached records, using the same external vocabulary
     * mapping as createXmlStreamReader.
     */
    private SAXDocumentParser createSaxParser() throws SAXException {
        SAXDocumentParser res = new SAXDocumentParser();
        // castor resolves the xsi prefix of xsi:schemaLocation through the reported xmlns attributes
        res.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        res.setVocabulary(createParserVocabulary());
        HashMap<String, ParserVocabulary> map = new HashMap<String, ParserVocabulary>();
        map.put("fews", externalParserVocabulary);
        map.put("xsi", externalParserVocabulary);
        map.put("xmlns", externalParserVocabulary);
        res.setExternalVocabularies(map);
        return res;
    }

    /**
     * Builds a per-document parser vocabulary whose override links in the shared external tables
     * when a document names an external vocabulary.
     */
    private static ParserVocabulary createParserVocabulary() {
        return new ParserVocabulary() {
            // Does nothing when the same URI is already linked. Otherwise each table except the
            // character content chunk table takes the referenced table as its read-only part.
            // Table 9 is wired by writing its fields directly: the read-only array, its size and
            // index, plus the backing _array, _offset, _length and _size, all taken from the
            // shared chunk table.
            @Override
            public void setReferencedVocabulary(String referencedVocabularyURI,
                                                ParserVocabulary referencedVocabulary,
                                                boolean clear) {
                if (referencedVocabularyURI.equals(getExternalVocabularyURI())) return;
                setInitialReadOnlyVocabulary(false);
                setExternalVocabularyURI(referencedVocabularyURI);

                for (int i = 0; i < tables.length; ++i) {
                    // table 9 holds the character content chunks, which are copied by reflection
                    if (i != 9) {
                        tables[i].setReadOnlyArray(referencedVocabulary.tables[i], clear);
                    } else {
                        ContiguousCharArrayArray chunk = referencedVocabulary.characterContentChunk;
                        try {
                            READ_ONLY_ARRAY_FIELD.set(characterContentChunk, chunk);
                            READ_ONLY_ARRAY_SIZE_FIELD.setInt(characterContentChunk, chunk.getSize());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                        characterContentChunk._readOnlyArrayIndex = chunk.getArrayIndex();

                        // Clearing happens before the backing arrays are replaced, so the values
                        // set next are the ones that remain.
                        if (clear) characterContentChunk.clear();
                        characterContentChunk._array = chunk._array;
                        characterContentChunk._offset = chunk._offset;
                        characterContentChunk._length = chunk._length;
                        try {
                            SIZE_FIELD.setInt(characterContentChunk, chunk.getSize());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns the offset of the file's record, appending the record first if the key is absent.
     * Example: on a cache file 5000 bytes long, a new record is written at 5000 and 5000 is stored
     * for the key; the next new record starts after this record's name, length int and data.
     */
    private long getFilePos(ConfigFile configFile) throws Exception {
        final QuadKey<String, String, String, Long> key = new QuadKey<String, String, String, Long>(
                configFile.getStorage().getName(), configFile.getName(), configFile.getVersion(), configFile.getModifiedTime());
        Long res = fastInfosetsOffsets.get(key);
        if (res != null) return res;

        if (log.isDebugEnabled()) {
            log.debug(configFile + " not available in config cache file yet");
        }
        // Callers hold the lock, as conversion adds to the shared vocabularies. The file length
        // before writing becomes the record's offset.
        byte[] bytes = toCompressedFastInfoSetBytes(configFile);
        synchronized (this) {
            res = randomAccessFile.length();
            randomAccessFile.seek(res);
            randomAccessFile.writeUTF(configFile.getName());
            randomAccessFile.writeInt(bytes.length);
            randomAccessFile.write(bytes);
        }

        // Only the in-memory map and flag change here; close rewrites the index on disk.
        fastInfosetsOffsets.put(key, res);
        fiFileAdded = true;
        return res;
    }

    /**
     * Validates the text first, so nothing invalid is encoded or cached, then encodes it in memory
     * as gzip-compressed Fast Infoset. Validation errors become a DataStoreException with the
     * FewsException as cause, which createFastInfoSetInputStream relies on.
     */
    private byte[] toCompressedFastInfoSetBytes(ConfigFile configFile) throws Exception {
        String xmlText = configFile.getText();
        try {
            FewsXmlValidator.validate(configFile.getShortUrl(), xmlText);
        } catch (FewsException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        OutputStream outputStream = new BufferedOutputStream(new GZIPOutputStream(res));
        try {
            convertToFastInfoset(new StringReader(xmlText), outputStream);
        } finally {
            // Closing writes the gzip trailer, which must happen before toByteArray reads the
            // bytes.
            outputStream.close();
        }
        return res.toByteArray();
    }

    /**
     * Runs the Fast Infoset SAX events through the property-resolving adapter into Castor's
     * handler, then fills foundProperties with what the adapter resolved. Castor validation is off
     * because the XML was schema-validated when it was encoded.
     */
    private <T> T unmarshalFastInfosetStream(Class<T> complexTypeClass, InputStream is,
                                             WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig, ConfigFile configFile,
                                             Map<String, String> foundProperties) throws Exception {
        Unmarshaller unmarshaller = new Unmarshaller(complexTypeClass);
        unmarshaller.setValidation(false);

        UnmarshalHandler handler = unmarshaller.createHandler();
        SAXDocumentParser parser = createSaxParser();
        ResolvePropertiesXMLReaderAdapter adapter = getXMLReaderAdapter(workflowDescriptor, regionConfig, configFile);
        try {
            adapter.setDocumentHandler(handler);
            parser.setContentHandler(adapter);
            parser.parse(is);
            adapter.readFoundProperties(foundProperties);

            return (T) handler.getObject();
        } finally {
            // The adapter is reused per thread, so it drops the handler here instead of keeping
            // it, and the object under construction, after the call.
            adapter.setDocumentHandler(null);
        }
    }

    /**
     * One adapter per thread; init rebinds it to the current file and context on every use.
     */
    private static final ThreadLocalCache<ResolvePropertiesXMLReaderAdapter> xmlReaderAdapterCache = new ThreadLocalCache<ResolvePropertiesXMLReaderAdapter>();

    private static ResolvePropertiesXMLReaderAdapter getXMLReaderAdapter(WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig, ConfigFile configFile) throws SAXException {
        ResolvePropertiesXMLReaderAdapter res = xmlReaderAdapterCache.get();
        if (res == null) {
            res = new ResolvePropertiesXMLReaderAdapter();
            xmlReaderAdapterCache.set(res);
        }
        res.init(configFile, workflowDescriptor, regionConfig);
        return res;
    }

    /**
     * Stores the keys the file used, and the object under the file plus resolved values. With no
     * properties found, the key array is the shared empty array and the map becomes the immutable
     * empty map, which equals the empty map getProperties builds on lookup.
     */
    private void cacheCastorObject(ConfigFile configFile, Map<String, String> foundProperties, Object castor) {
        String[] propertyKeys = foundProperties.isEmpty() ? StringArrayUtils.EMPTY_ARRAY : foundProperties.keySet().toArray(new String[foundProperties.size()]);
        if (foundProperties.isEmpty()) foundProperties = Collections.emptyMap();
        configPropertyKeysCache.cache(configFile, propertyKeys);
        castorObjectCache.cache(new CompoundKey<ConfigFile,Map<String, String>>(configFile, foundProperties), castor);
    }

    /**
     * Closes the cache file and, only when records were appended, rewrites the index. The header
     * and version are written plain, then through gzip the cache file's modification time, the
     * offset entries and the two vocabulary lists. Nothing is written if closing the cache file
     * fails.
     */
    public synchronized void close() throws DataStoreException {
        if (cacheFile == null) return;

        try {
            randomAccessFile.close();
        } catch (IOException e) {
            log.error("LocalDataStore.Error: Can not close " + cacheFile, e);
            return;
        }

        if (!fiFileAdded) return;

        try {
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile)));
            indexFile.setWritable(true, false);
            try {
                dataOutputStream.writeUTF("configFilesIndex");
                dataOutputStream.writeUTF("1.05");
                dataOutputStream = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(dataOutputStream)));

                // Taken after the handle is closed, so it matches what openCacheFiles will see
                // unless the cache file is changed again.
                dataOutputStream.writeLong(cacheFile.lastModified());

                dataOutputStream.writeInt(fastInfosetsOffsets.size());

                for (Map.Entry<QuadKey<String, String, String, Long>, Long> entry : fastInfosetsOffsets.entrySet()) {
                    QuadKey<String, String, String, Long> key = entry.getKey();
                    dataOutputStream.writeUTF(key.getKey0());
                    dataOutputStream.writeUTF(key.getKey1());
                    dataOutputStream.writeUTF(key.getKey2());
                    dataOutputStream.writeLong(key.getKey3());
                    dataOutputStream.writeLong(entry.getValue());
                }

                // Only the parser tables are saved; openCacheFiles refills both sides from them.
                writeStringArray(dataOutputStream, externalParserVocabulary.localName);
                writeCharacterArray(dataOutputStream, externalParserVocabulary.characterContentChunk);
            } finally {
                dataOutputStream.close();
            }
        } catch (IOException e) {
            log.error("LocalDataStore.Warn: Can not write " + indexFile, e);
        }

    }

    /**
     * Writes the count, then each chunk as a UTF string in table order; readCharArray reads it
     * back.
     */
    private static void writeCharacterArray(DataOutputStream dataOutputStream, ContiguousCharArrayArray characterContentChunk) throws IOException {
        dataOutputStream.writeInt(characterContentChunk.getSize());
        for (int i = 0, n = characterContentChunk.getSize(); i < n; i++) {
            dataOutputStream.writeUTF(characterContentChunk.getString(i));
        }
    }

    /**
     * Writes the count, then each name in table order; readStringArray reads it back.
     */
    private static void writeStringArray(DataOutputStream dataOutputStream, StringArray stringArray) throws IOException {
        dataOutputStream.writeInt(stringArray.getSize());
        for (int i = 0, n = stringArray.getSize(); i < n; i++) {
            dataOutputStream.writeUTF(stringArray.get(i));
        }
    }

    /**
     * Encodes the XML as Fast Infoset. Chunk indexing is off by default (limit 0) and is switched
     * on only for text of elements whose names end in Id, Type or Mode. That text, and every
     * element and attribute name, is first added to the shared external vocabulary so the
     * serializer finds it there. Example: <locationId>X1</locationId> adds locationId to the names
     * and X1 to the chunks.
     */
    private void convertToFastInfoset(Reader xml, OutputStream fi) throws SAXException, ParserConfigurationException, IOException {
        SAXDocumentSerializer saxDocumentSerializer = new SAXDocumentSerializer();
        saxDocumentSerializer.setOutputStream(fi);
        saxDocumentSerializer.setIgnoreComments(true);

        SerializerVocabulary vocabulary = new SerializerVocabulary();
        // Registered under three URIs, the same keys the parsers map to the external parser
        // vocabulary.
        vocabulary.setExternalVocabulary("fews", externalSerializerVocabulary, false);
        vocabulary.setExternalVocabulary("xsi", externalSerializerVocabulary, false);
        vocabulary.setExternalVocabulary("xmlns", externalSerializerVocabulary, false);
        saxDocumentSerializer.setVocabulary(vocabulary);
        saxDocumentSerializer.setMaxCharacterContentChunkSize(0);

        ContentHandlerWrapper wrapper = new ContentHandlerWrapper(saxDocumentSerializer) {
            // Holds the last started element. It is not reset on end tags, so whitespace after
            // </locationId> is also treated as that element's text.
            private String localName = "";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                this.localName = localName;
                // Adds the name to both tables before the serializer sees it, keeping their
                // indexes aligned.
                addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, localName);
                for (int i = 0, n = atts.getLength(); i < n; i++) {
                    addIfAbsent(externalSerializerVocabulary.localName, externalParserVocabulary.localName, atts.getLocalName(i));
                }
                super.startElement(uri, localName, qName, atts);
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (localName.endsWith("Id") || localName.endsWith("Type") || localName.endsWith("Mode")) {
                    addIfAbsent(externalSerializerVocabulary.characterContentChunk, externalParserVocabulary.characterContentChunk, ch, start, length);
                    // Text of up to 1000 characters is eligible for indexing only during this
                    // call; all other text stays unindexed.
                    saxDocumentSerializer.setMaxCharacterContentChunkSize(1000);
                    super.characters(ch, start, length);
                    saxDocumentSerializer.setMaxCharacterContentChunkSize(0);
                } else {
                    super.characters(ch, start, length);
                }
            }
        };

        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setNamespaceAware(true);
        // External entities are not resolved.
        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = saxParserFactory.newSAXParser();
        // Lexical events go straight to the serializer, bypassing the wrapper; comments among them
        // are dropped by setIgnoreComments.
        saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", saxDocumentSerializer);

        InputSource is = new InputSource();
        is.setCharacterStream(xml);
        saxParser.parse(is, wrapper);
    }

    /**
     * Refills a chunk list, appending each entry to the parser array and the serializer map in the
     * same order. The assert expects each chunk to be new to the map, since addIfAbsent only ever
     * appended new ones.
     */
    private static void readCharArray(DataInputStream dataInputStream, ContiguousCharArrayArray charArrayArray, CharArrayIntMap charArrayIntMap) throws IOException {
        int size = dataInputStream.readInt();
        for (int i = 0; i < size; i++) {
            String text = dataInputStream.readUTF();
            char[] chars = text.toCharArray();
            charArrayArray.add(chars, chars.length);
            int index = charArrayIntMap.obtainIndex(chars, 0, chars.length, false);
            assert index == -1;
        }
    }

    /**
     * Does the same for names: each one goes to the parser array and the serializer map in the
     * order read.
     */
    private static void readStringArray(DataInputStream dataInputStream, StringArray stringArray, StringIntMap stringIntMap) throws IOException {
        int size = dataInputStream.readInt();
        for (int i = 0; i < size; i++) {
            String text = dataInputStream.readUTF();
            stringArray.add(text);
            stringIntMap.add(text);
        }
    }

    /**
     * obtainIndex returns -1 when the chunk was absent and registers it. The parser array then
     * gets a copy of just that range appended, so both sides give it the same next index.
     */
    private static void addIfAbsent(CharArrayIntMap map, ContiguousCharArrayArray array, char[] ch, int start, int length) {
        int index = map.obtainIndex(ch, start, length, true);
        if (index == -1) {
            array.add(Arrays.copyOfRange(ch, start, start + length), length);
        }
    }

    /**
     * Does the same pairing for names: a -1 from obtainIndex means the map has just taken the
     * name, so the array appends it at the matching position.
     */
    private static void addIfAbsent(StringIntMap map, StringArray array, String text) {
        int index = map.obtainIndex(text);
        if (index == -1) {
            array.add(text);
        }
    }

    /**
     * Resolves current values for the given keys, leaving out keys that resolve to nothing. The
     * capacity fits keys.length entries at the default load factor; for example, 3 keys give a
     * capacity of 4.
     */
    private static Map<String, String> getProperties(String[] keys, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) {
        Map<String, String> res = new HashMap<String, String>(MathUtils.ceil(keys.length / 0.75));
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = getProperty(key, regionConfig, workflowDescriptor);
            if (value != null) {
                res.put(key, value);
            }
        }
        return res;
    }

    /**
     * Checks the workflow value first, then the region, then the global properties, and the first
     * non-null value wins. Example: a key set globally and on the region returns the region value.
     * Both context arguments may be null.
     */
    public static String getProperty(String key, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) {
        String res = null;
        if (workflowDescriptor != null) res = workflowDescriptor.getModuleConfigPropertyAsString(key);
        if (res == null && regionConfig != null) res = regionConfig.getModuleConfigPropertyAsString(key);
        if (res == null) res = GlobalProperties.get(key);
        return res;
    }

    /**
     * Reads only up to the first start tag of the encoded document. The cache check happens
     * without the lock, so two threads may both compute and store the same name.
     */
    public String getRootElementName(ConfigFile configFile) throws Exception {
        String res = rootElementNameCache.get(configFile);
        if (res != null) return res;

        synchronized (this) {

            XMLStreamReader reader = createXmlStreamReader(configFile);
            try {
                // Fails unless the reader is positioned at the start of the document.
                reader.require(XMLStreamReader.START_DOCUMENT, null, null);
                reader.nextTag();
                res = reader.getLocalName();

                // Bounds the cache by size instead of eviction: past 100 entries everything is
                // dropped.
                if (rootElementNameCache.size() > 100) rootElementNameCache.clear();
                rootElementNameCache.put(configFile, res);
                return res;
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Checks a file by encoding it, which validates it first. With a cache directory the record is
     * also appended, so a later unmarshal reuses it. Other exceptions become a FewsException with
     * the same message.
     */
    public void validate(ConfigFile configFile) throws FewsException {
        synchronized (this) {
            try {
                if (cacheFile == null || configFile.getStorage() == null) toCompressedFastInfoSetBytes(configFile);
                else getFilePos(configFile);
            } catch (FewsException e) {
                throw e;
            } catch (Exception e) {
                throw new FewsException(e.getMessage(), e);
            }
        }
    }

}
