/*
 * Represents one config file whose content comes from a config files storage, a file on disk, or
 * text or bytes held in memory. Each accessor tries these sources in a fixed order. For text,
 * getText tries the overruling text, then text held in memory, then the disk file when there is no
 * storage, and finally the storage. Bytes and streams of text files are produced by encoding that
 * text with IOUtils.writeText. Mutable flags (used, outdated, blob handle, cached validation
 * error) sit beside the fixed identity fields. The class also builds dBase, shape-file and StAX
 * readers over the content, and formats config errors that name this file.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import java.nio.charset.Charset;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Resource;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

public final class ConfigFile implements Comparable<ConfigFile>, Resource, nl.ixvodex.util.ConfigFile {
    public static final Clasz<ConfigFile> clasz = Clasz.get(ConfigFile.class);

    /**
     * IDENTITY_FACTORY must stay declared above NONE, so that NONE receives identity 0.
     */
    private static final AtomicInteger IDENTITY_FACTORY = new AtomicInteger(0);

    public static final ConfigFile[] EMPTY_ARRAY = new ConfigFile[0];
    /**
     * Version given to files built from a File and a binary flag, since a disk file carries no
     * version of its own.
     */
    public static final String VERSION_LESS = "versionless";
    /**
     * Shared placeholder that is recognised by reference in error, message and isNone.
     */
    public static final ConfigFile NONE = new ConfigFile();

    /**
     * Null for disk files and in-memory files; most content accessors use that to choose the disk
     * file or the held text or bytes instead.
     */
    private final ConfigFilesStorage storage;
    /**
     * Set only by the File constructors; for storage files getFile derives a path from the storage
     * directory instead.
     */
    private final File file;
    private final String subDirectory;
    private final String name;
    private final String version;
    private final long modificationTime;
    private final boolean binary;
    private final String fileNamePostFix;
    private final String fileDetails;
    /**
     * Only stored and returned here; it is 0 for every instance not built by the storage
     * constructor.
     */
    private final int synchLevel;

    /**
     * Set to true by ConfigFileSelection lookups and cleared by its resetUsed, so a selection can
     * report which files were asked for.
     */
    private boolean used = false;
    /**
     * -1 until setBlobHandle is called.
     */
    private long blobHandle = -1L;
    /**
     * Text given to the constructor or to setUnsavedText; getText returns it before reading the
     * disk file or the storage.
     */
    private String text = null;
    /**
     * When non-null, this is returned by getBytes and streamed by createRawInputStream ahead of
     * any other source, even for a text file.
     */
    private byte[] bytes = null;
    /**
     * Takes precedence over every other source in getText, and therefore also in the bytes and
     * streams of text files that hold no bytes.
     */
    private String overrulingText = null;
    /**
     * Null means not computed yet; an empty string caches a validation that passed.
     */
    private String validationError = null;
    private boolean outdated = false;
    /**
     * Unique per instance, handed out from the shared counter in construction order; NONE gets 0.
     */
    private final int identity = IDENTITY_FACTORY.getAndIncrement();

    public ConfigFile(
        final ConfigFilesStorage storage,
        final String subDirectory,
        final String name,
        final String version,
        final long modificationTime,
        final boolean binary,
        final String fileNamePostFix,
        final String fileDetails,
        final int synchLevel) {
        // Name and version must be non-null because hashCode and compareTo dereference them.
        if (name == null) throw new IllegalArgumentException("name == null");
        if (version == null) throw new IllegalArgumentException("version == null");

        this.storage = storage;
        this.subDirectory = subDirectory;
        this.name = name;
        this.version = version;
        // Storage files keep no File; content is read through the storage.
        this.file = null;
        this.modificationTime = modificationTime;
        this.binary = binary;
        this.fileNamePostFix = fileNamePostFix;
        this.fileDetails = fileDetails;
        this.synchLevel = synchLevel;
    }

    /**
     * NONE: no storage, no file, the earliest modification time. toString and error() treat it
     * specially.
     */
    private ConfigFile() {
        this.storage = null;
        this.subDirectory = null;
        this.name = "none";
        this.version = "";
        this.file = null;
        this.modificationTime = Long.MIN_VALUE;
        this.binary = false;
        this.fileNamePostFix = null;
        this.fileDetails = null;
        this.synchLevel = 0;
    }

    /**
     * External file from disk of a config type; binary when the type is.
     */
    public ConfigFile(final File file, final ConfigType type) {
        // The type is dereferenced, so it must be non-null.
        this(file, type.isBinary());
    }

    public ConfigFile(final File file, final boolean binary) {
        if (file == null) throw new IllegalArgumentException("file == null");

        this.storage = null;
        this.subDirectory = null;
        this.name = file.getName();
        this.version = VERSION_LESS;
        this.file = file;
        // File.lastModified gives 0 for a missing file, so such a file still gets a time and
        // compares on it in equals.
        this.modificationTime = file.lastModified();
        this.binary = binary;
        this.fileNamePostFix = null;
        this.fileDetails = null;
        this.synchLevel = 0;
    }

    /**
     * External file from disk of a config type, in a subdirectory and with a version.
     */
    public ConfigFile(final File file, final String subDirectory, final ConfigType type, final String version) {
        if (file == null) throw new IllegalArgumentException("file == null");

        this.storage = null;
        this.subDirectory = subDirectory;
        this.name = file.getName();
        this.version = version;
        this.file = file;
        this.modificationTime = file.lastModified();
        this.binary = type.isBinary();
        this.fileNamePostFix = null;
        this.fileDetails = null;
        this.synchLevel = 0;
    }

    public ConfigFile(final String name, final String version, final String text) {
        if (name == null) throw new IllegalArgumentException("name == null");
        if (version == null) throw new IllegalArgumentException("version == null");

        this.storage = null;
        this.subDirectory = null;
        this.name = name;
        this.version = version;
        this.file = null;
        // The time of creation, so another instance is equal only if it was made in the same
        // millisecond with the same name and version.
        this.modificationTime = System.currentTimeMillis();
        this.binary = false;
        this.text = text;
        this.fileNamePostFix = null;
        this.fileDetails = null;
        this.synchLevel = 0;
    }

    public ConfigFile(final String name, final String version, final byte[] bytes) {
        if (name == null) throw new IllegalArgumentException("name == null");
        if (version == null) throw new IllegalArgumentException("version == null");

        this.storage = null;
        this.subDirectory = null;
        this.name = name;
        this.version = version;
        this.file = null;
        this.bytes = bytes;
        // Files built from bytes are always binary, so getText rejects them.
        this.binary = true;
        this.modificationTime = System.currentTimeMillis();
        this.fileNamePostFix = null;
        this.fileDetails = null;
        this.synchLevel = 0;
    }

    public String getSubDirectory() {
        return subDirectory;
    }

    public String getText() throws DataStoreException {
        // Binary content has no text form here; use getBytes or createInputStream instead.
        if (binary) {
            throw new IllegalStateException("Do not call getText() for a binary config file: " + this);
        }

        if (overrulingText != null) {
            return overrulingText;
        }

        if (text != null) {
            return text;
        }

        // Without a storage and without held text, only the disk file is left as a source.
        if (storage == null) {
            assert file != null;
            try {
                return FileUtils.readText(file);
            }
            catch (IOException e) {
                throw new DataStoreException(e);
            }
        }

        return storage.getText(this);
    }

    /**
     * Returns null when there is no storage or the storage has no directory.
     */
    public File getFile() {
        if (file != null) return file;

        // For storage files the path is the storage directory plus getOriginalFileName, which may
        // include a sub directory.
        if (storage == null || storage.getDir() == null) return null;
        return new File(storage.getDir(), getOriginalFileName());
    }

    public boolean isBinary() {
        return binary;
    }

    public String getName() {
        return name;
    }

    public String getStorageName() {
        // Only for files with a storage, since storage is dereferenced directly.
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
     * For example, a storage with a directory gives dirPath/Regions/Locations.xml, one without
     * gives storageName/Regions/Locations.xml plus the version, and an in-memory file gives its
     * name and version.
     */
    public String getUrl() {
        if (file != null) return file.getPath();

        if (storage == null) return name + ' ' + version;

        if (storage.getDir() != null) {
            return storage.getDir().getPath() + '/' + getOriginalFileName();
        }
        else {
            return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
        }
    }

    /**
     * Differs from getUrl only for storages with a directory, where it uses the storage name
     * instead of the directory path; toString uses this form.
     */
    public String getShortUrl() {
        if (file != null) return file.getPath();

        if (storage == null) return name + ' ' + version;

        if (storage.getDir() != null) {
            return storage.getName() + '/' + getOriginalFileName();
        }
        else {
            return storage.getName() + '/' + getOriginalFileName() + ' ' + version;
        }
    }

    public boolean isStreamable() {
        // Text files report false even though createInputStream can serve them through encoded
        // text.
        if (!binary) return false;

        if (bytes != null) return true;
        if (storage == null) return true;
        return storage.isStreamable();
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public void setBlobHandle(final long blobHandle) {
        this.blobHandle = blobHandle;
    }

    public String toString() {
        return getShortUrl();
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // The hash is the name hash, which gives a cheap rejection before the class check and the
        // field comparison.
        if (o.hashCode() != hashCode()) return false;

        if (o.getClass() != ConfigFile.class) return false;
        return equals((ConfigFile) o);
    }

    public boolean equals(final ConfigFile o) {
        if (this == o) return true;
        if (o == null) return false;

        // The modification time is compared first for every kind of file, including external ones.
        if (modificationTime != o.modificationTime) return false;
        // Disk files without a storage are equal only to files with the same path; storage, name
        // and version are then not compared.
        if (storage == null && file != null) {
            return o.file != null && TextUtils.equals(file.getPath(), o.file.getPath());
        }
        // Storages are compared by reference.
        if (storage != o.storage) return false;
        if (!TextUtils.hashCodeEquals(name, o.name)) return false;
        if (!TextUtils.hashCodeEquals(version, o.version)) return false;
        if (!TextUtils.equals(name, o.name)) return false;
        if (!TextUtils.equals(version, o.version)) return false;
        return true;
    }

    /**
     * Same rules as equals(ConfigFile) except that the modification time is ignored, so a reloaded
     * copy with a newer time still matches.
     */
    public boolean equalsIgnoreModificationTime(final ConfigFile o) {
        if (this == o) return true;
        if (o == null) return false;

        if (storage == null && file != null) {
            return o.file != null && TextUtils.equals(file.getPath(), o.file.getPath());
        }
        if (storage != o.storage) return false;
        if (!TextUtils.hashCodeEquals(name, o.name)) return false;
        if (!TextUtils.hashCodeEquals(version, o.version)) return false;
        if (!TextUtils.equals(name, o.name)) return false;
        if (!TextUtils.equals(version, o.version)) return false;
        return true;
    }

    public int hashCode() {
        // Only the name is hashed; this stays consistent with equals because equal external files
        // share a path, and their name is the last part of that path.
        return name.hashCode();
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * getText returns this text instead of the real content until removeOverrulingText is called.
     */
    public void setOverrulingText(final String text) {
        overrulingText = text;
    }

    public void removeOverrulingText() {
        overrulingText = null;
    }

    public int compareTo(final ConfigFile o) {
        // Orders by name, then version, and ignores storage and time, so files that are not equal
        // can still compare as 0.
        int res = name.compareTo(o.name);
        if (res != 0) return res;
        return version.compareTo(o.version);
    }

    public FastBufferedInputStream createInputStream() throws IOException {
        // The caller owns and must close the returned stream.
        return new FastBufferedInputStream(createRawInputStream(), getUrl());
    }

    /**
     * (used by the module data set updater) Gives the raw content (text files encoded as
     * createInputStream does) to the consumer and closes the stream after it.
     */
    public <E extends Throwable> void consumeRaw(final nl.ixvodex.util.function.Consumer<InputStream, E> consumer) throws E, IOException {
        try (InputStream in = createRawInputStream()) {
            consumer.accept(in);
        }
    }

    private InputStream createRawInputStream() throws IOException {
        try {
            // A text file without held bytes is streamed as its encoded text, so overruling text
            // and unsaved text are included.
            if (!binary && bytes == null) {
                final String text = getText();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                IOUtils.writeText(byteArrayOutputStream, text);
                return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            }
            else if (bytes != null) {
                return new ByteArrayInputStream(bytes);
            }
            else if (storage == null) {
                return new BufferedInputStream(new FileInputStream(file));
            }
            else {
                return storage.createInputStream(this);
            }
        } catch (DataStoreException e) {
            // Storage failures surface as IOException with the original exception kept as the
            // cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    public long size() throws IOException {
        if (!binary) {
            // Text files report -1 because their byte length is only known after encoding the
            // text.
            return -1;
        }
        else if (bytes != null) {
            return bytes.length;
        }
        else if (storage == null) {
            return file.length();
        }
        else {
            try {
                return storage.getSize(this);
            } catch (DataStoreException e) {
                throw new IOException(e.getMessage(),e);
            }
        }
    }

    public byte[] getBytes() throws IOException {
        // Held bytes are returned as the same array, not a copy, and win even for a text file.
        if (bytes != null) return bytes;

        try {
            if (!binary) {
                final String text = getText();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Encodes the text the same way createRawInputStream does, so the bytes match what
                // a stream of this file gives.
                IOUtils.writeText(byteArrayOutputStream, text);
                return byteArrayOutputStream.toByteArray();
            }
            else if (storage == null) {
                return FileUtils.readBytes(file);
            }
            else {
                return storage.getBytes(this);
            }
        } catch (DataStoreException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public String getLocation() {
        return getUrl();
    }

    public String getFileNamePostFix() {
        return fileNamePostFix;
    }

    public String getFileDetails() {
        return fileDetails;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    /**
     * @return true if the file does not belong to a config files storage.
     */
    public boolean isExternalFile() {
        return storage == null;
    }

    public <T> T unmarshal(final Class<T> complexTypeClass) throws DataStoreException {
        // Needs a storage, because unmarshalling is done by the storage's unmarshaller.
        return storage.getConfigFileUnmarshaller().unmarshal(this, complexTypeClass, null, null);
    }

    public <T> T unmarshal(final Class<T> complexTypeClass, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // The task run supplies the workflow and region passed to the unmarshaller; without a task
        // run both are passed as null.
        return storage.getConfigFileUnmarshaller().unmarshal(this, complexTypeClass, taskRunDescriptor.getWorkflowDescriptor(), taskRunDescriptor.getRegionConfig());
    }

    public String getValidationError() {
        String res;
        // The cached value or one given by setValidationError is returned without validating
        // again; trimToNull turns the empty success marker into null.
        if ((res = validationError) != null) return TextUtils.trimToNull(res);

        try {
            validateXml();
            // An empty string is cached, so a file that passed is not validated again.
            res = "";
        }
        catch (FewsException e) {
            res = ExceptionUtils.getMessage(e);
        }

        validationError = res;
        return TextUtils.trimToNull(res);
    }

    public void validateXml() throws FewsException {
        // Needs a storage for its unmarshaller.
        storage.getConfigFileUnmarshaller().validate(this);
    }

    public boolean isOutdated() {
        return outdated;
    }

    public void markOutdated() {
        // No method clears this flag once set.
        outdated = true;
    }

    public void setValidationError(final String validationError) {
        this.validationError = validationError;
    }

    public void setUnsavedBytes(final byte[] bytes) {
        // The bytes replace the content for getBytes, streams and size without writing to the
        // storage; null restores the normal sources.
        this.bytes = bytes;
    }

    public void setUnsavedText(final String text) {
        // The text replaces the storage or disk content in getText, but overruling text still wins
        // over it.
        this.text = text;
    }

    public String getOriginalFileName() {
        if (file != null) return file.getName();

        // Only storage files can have a required extension.
        final String requiredFileExtension = storage == null? null : storage.getRequiredFileExtension();

        if (requiredFileExtension == null && subDirectory == null && fileNamePostFix == null) return name;

        // The computed length is used only as the builder capacity; each +1 covers a separator or
        // a dot.
        int length = name.length();
        if (subDirectory != null) length += subDirectory.length() + 1;
        if (fileNamePostFix != null) length += fileNamePostFix.length() + 1;
        if (requiredFileExtension != null) length += requiredFileExtension.length() + 1;

        final StringBuilder res = new StringBuilder(length);
        if (subDirectory != null) res.append(subDirectory).append('/');

        if (requiredFileExtension == null) {
            int dotPos = name.lastIndexOf('.');
            if (dotPos == -1) {
                res.append(name);
                if (fileNamePostFix != null) res.append(fileNamePostFix);
            } else {
                // Without a required extension the postfix goes before the last dot, for example
                // name Locations.xml, sub directory Regions and postfix _v2 give
                // Regions/Locations_v2.xml.
                res.append(name.substring(0, dotPos));
                if (fileNamePostFix != null) res.append(fileNamePostFix);
                res.append(name.substring(dotPos));
            }
        } else {
            // With a required extension the name is kept whole, for example Locations with postfix
            // _v2 and extension xml gives Locations_v2.xml.
            res.append(name);
            if (fileNamePostFix != null) res.append(fileNamePostFix);
            res.append('.').append(requiredFileExtension);
        }
        return res.toString();
    }


    public int getIdentity() {
        return identity;
    }

    /**
     * The name without its extension, e.g. "Locations" for "Locations.xml".
     */
    public String getBareName() {
        final int i = name.lastIndexOf('.');
        return i == -1 ? name : name.substring(0, i);
    }

    /**
     * The extension of the name without the dot, e.g. "xml" for "Locations.xml"; "" when the name
     * has none.
     */
    public String getExtension() {
        final int i = name.lastIndexOf('.');
        return i == -1 ? "" : name.substring(i + 1);
    }

    public boolean fastEquals(final ConfigFile other) {
        // Same result as equals(ConfigFile).
        return equals(other);
    }

    /**
     * NONE is reported without a file.
     */
    @Override
    public ConfigException error(String message, final Object... args) {
        return new ConfigException(nl.ixvodex.util.ConfigFile.format(message, args), this == NONE ? null : this);
    }

    /**
     * Maps every source element through mapper; an element that maps to null is an error in this
     * file, with the message errorMessage gives for that element.
     */
    public <S, T> T[] newArrayEnsureNonNulls(final Clasz<T> clasz, final S[] source, final java.util.function.Function<? super S, ? extends T> mapper,
                                             final java.util.function.Function<? super S, String> errorMessage) throws ConfigException {
        // The result has the same length and order as source, and the first null stops the mapping
        // with an error that names this file.
        final T[] res = clasz.newArray(source.length);
        for (int i = 0; i < source.length; i++) {
            final T value = mapper.apply(source[i]);
            if (value == null) throw error("%s", errorMessage.apply(source[i]));
            res[i] = value;
        }
        return res;
    }

    /**
     * The formatted message followed by this file.
     */
    @Override
    public String message(final String message, final Object... args) {
        final String res = nl.ixvodex.util.ConfigFile.format(message, args);
        return this == NONE ? res : res + '\n' + this;
    }

    /**
     * Volatile, so a mark set on one thread is visible to readers on other threads.
     */
    private volatile boolean tabularValidationError = false;

    @Override
    public void markTabularValidationError() {
        tabularValidationError = true;
    }

    public boolean isTabularValidationError() {
        return tabularValidationError;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * This version keeps no cache of converted files, so nothing ever needs caching.
     */
    public boolean isCachedRequired() {
        return false;
    }

    /**
     * A dbf file is read directly; a csv file is first converted to dbf in memory.
     */
    public DBaseFileReader createDBaseFileReader(final Charset charset, final TimeZone timeZone) throws IOException {
        if (charset == null) throw new IllegalArgumentException("charset == null");
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        // The lower-cased copy is used only to test the extension, so names are matched without
        // regard to case.
        final String lowerName = name.toLowerCase();
        if (lowerName.endsWith(".dbf")) {
            final InputStream in = createInputStream();
            // If the reader cannot be built, the stream is closed here; otherwise the returned
            // reader holds it.
            try {
                return new DBaseFileReader(in, name, charset, timeZone);
            } catch (IOException | RuntimeException e) {
                in.close();
                throw e;
            }
        }
        if (!lowerName.endsWith(".csv")) throw new IllegalArgumentException(String.format("Not a dbf or csv file %s", this));
        File csvFile = file;
        File tempFile = null;
        try {
            // Content from a storage or memory is written to a temporary file first, because the
            // converter reads from a File.
            if (csvFile == null) {
                tempFile = File.createTempFile("configfile", ".csv");
                FileUtils.writeBytes(tempFile, getBytes());
                csvFile = tempFile;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final String dbfName = getBareName() + ".dbf";
            // The dBase result is built in memory, with the same charset used for reading the CSV
            // and for the dBase text.
            DBaseUtils.convertCsvToDBase(csvFile, charset, out, dbfName, charset);
            return new DBaseFileReader(new ByteArrayInputStream(out.toByteArray()), dbfName, charset, timeZone);
        } finally {
            // The temporary file is deleted on success and on failure, which is possible because
            // the returned reader only reads from memory.
            if (tempFile != null) tempFile.delete();
        }
    }

    /**
     * This version keeps no cache of converted shape files, so nothing ever needs caching.
     */
    public boolean isCacheShapeFileRequired(final GeoDatum geoDatum) {
        return false;
    }

    public boolean isCacheGeoJsonFileRequired(final ShapeType shapeType) {
        return false;
    }

    /**
     * GeoJSON map layers are read only through the cache of converted files, which this version
     * does not keep.
     */
    public ShapeFileReader createGeoJsonShapeReader(final ShapeType shapeType) throws IOException {
        throw new IllegalStateException("GeoJSON map layer files need the config file cache, which is not available for " + this);
    }

    /**
     * The attributes of a GeoJSON map layer are read only through the cache of converted files,
     * which this version does not keep.
     */
    public DBaseFileReader createGeoJsonDBaseFileReader(final ShapeType shapeType, final TimeZone timeZone) throws IOException {
        throw new IllegalStateException("GeoJSON map layer files need the config file cache, which is not available for " + this);
    }

    /**
     * A reader that gives WGS 1984 coordinates. An sll file is in WGS 1984 already. A shp file in
     * another datum is read completely, converted to WGS 1984, written to an in-memory shape file
     * and read back.
     */
    public ShapeFileReader createShapeFileReader(final GeoDatum geoDatum) throws IOException {
        final String lowerName = name.toLowerCase();
        final boolean sll = lowerName.endsWith(".sll");
        if (!sll && !lowerName.endsWith(".shp")) throw new IllegalArgumentException(String.format("Not a shp file %s", this));
        // The whole file is loaded into memory before any reader is created.
        final byte[] shpBytes = getBytes();
        if (sll || geoDatum == GeoDatum.WGS_1984)
            return new ShapeFileReader(new ByteArrayInputStream(shpBytes), shpBytes.length, getUrl(), GeoDatum.WGS_1984, true);
        final GeoMultiPoints geoMultiPoints;
        final ShapeFileType shapeType;
        // Reads every shape in the source datum so that all of them can be converted together.
        try (ShapeFileReader reader = new ShapeFileReader(new ByteArrayInputStream(shpBytes), shpBytes.length, getUrl(), geoDatum, false)) {
            geoMultiPoints = reader.readAll();
            shapeType = reader.getType();
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ShapeFileWriter writer = new ShapeFileWriter(out, getUrl(), shapeType, false, false, new byte[0]);
        try {
            // Converts the coordinates to WGS 1984 and writes them with the shape type of the
            // source.
            writer.write(geoMultiPoints.convert(GeoDatum.WGS_1984));
        } finally {
            writer.close();
        }
        final byte[] wgs84Bytes = out.toByteArray();
        return new ShapeFileReader(new ByteArrayInputStream(wgs84Bytes), wgs84Bytes.length, getUrl(), GeoDatum.WGS_1984, false);
    }

    /**
     * The local name of the root element of this xml file.
     */
    public String getRootElementName() throws Exception {
        // Returns null when the content has no element at all.
        final XMLStreamReader reader = createRootElementReader();
        try {
            return reader == null ? null : reader.getLocalName();
        } finally {
            if (reader != null) reader.close();
        }
    }

    /**
     * The schema file name of the xsi:schemaLocation (its last part) or
     * xsi:noNamespaceSchemaLocation of the root element of this xml file, null when none.
     */
    public String getSchemaName() throws Exception {
        final XMLStreamReader reader = createRootElementReader();
        if (reader == null) return null;
        try {
            // Both attributes are looked up in the XML Schema instance namespace.
            String location = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation");
            if (location == null) {
                location = reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
                if (location == null) return null;
                // The value holds namespace and location pairs, and the last token is taken, for
                // example "ns schemas/Locations.xsd" gives schemas/Locations.xsd before the path
                // is stripped.
                final String[] parts = location.trim().split("\\s+");
                location = parts[parts.length - 1];
            }
            // Both separators are handled, so schemas/Locations.xsd and schemas\Locations.xsd both
            // give Locations.xsd.
            final int i = Math.max(location.lastIndexOf('/'), location.lastIndexOf('\\'));
            return i == -1 ? location : location.substring(i + 1);
        } finally {
            reader.close();
        }
    }

    /**
     * Parses the whole content loaded through getBytes and returns the reader positioned on the
     * root start element, which the caller must close; when there is no element it closes the
     * reader and returns null.
     */
    private XMLStreamReader createRootElementReader() throws IOException, XMLStreamException {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        final XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(getBytes()));
        while (reader.hasNext()) {
            if (reader.next() == XMLStreamConstants.START_ELEMENT) return reader;
        }
        reader.close();
        return null;
    }
}
