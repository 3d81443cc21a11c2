/*
 * Reads and writes cache and index files that start with an uncompressed header (a file type
 * string, a version string and an optional timestamp) followed by a GZIP-compressed body or by raw
 * appended records. The stream factories stack buffering and asynchronous layers, write or check
 * the header, then wrap the remaining bytes in GZIP; if setup fails, they close the stream they
 * opened. The serialization helpers store a string table as a count followed by UTF entries, and
 * store other strings and string arrays as int indexes into a UniqueList, so a reader must rebuild
 * the same list before resolving them. Several entry points assert that the caller holds the given
 * AutoLock. Files still under older naming schemes are moved to the current names on lookup.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.UnknownFormatConversionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.BoundedInputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CacheFileUtils {
    private static final Logger log = LogManager.getLogger();

    private CacheFileUtils() { }

    public static FastDataOutputStream createCompressedOutputStream(AutoLock lock, File file,
                               Transaction tx, String fileType, String version, long timeStamp) throws Exception {
        // The lock may be null here, unlike in the package-private helpers; the check only runs
        // when assertions are enabled.
        assert lock == null || lock.isHeldByCurrentThread();

        OutputStream output = FileUtils.newOutputStream(file, tx);
        boolean success = false;
        try {
            // The header goes through this uncompressed layer first, so it sits in plain form
            // before the GZIP member.
            FastDataOutputStream stream = new FastDataOutputStream(new AsynchronousOutputStream(output));
            writeCacheFileHeader(stream, fileType, version, timeStamp);
            // GZIP wraps the header stream itself, so closing the returned stream flushes and
            // closes every layer down to the file.
            stream = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(stream)));
            success = true;
            return stream;
        } finally {
            // Closes the raw file stream only when the header write or a wrapper constructor
            // threw; on success the caller owns the returned chain.
            if (!success) output.close();
        }
    }

    public static FastDataInputStream createCompressedInputStream(AutoLock lock, File file,
                     String fileType, String version, long timeStamp) throws Exception {
        assert lock == null || lock.isHeldByCurrentThread();
        assert FileUtils.ensureWritable(file);

        InputStream input = new UnsyncBufferedInputStream(
            new AsynchronousInputStream(FileUtils.newInputStream(file))
        );
        boolean success = false;
        try {
            // The header is read through a temporary FastDataInputStream over the same buffered
            // input, which is not closed, so decompression continues from the bytes after the
            // header.
            readCacheFileHeader(file, new FastDataInputStream(input), fileType, version, timeStamp);
            // Reassigning input means a failure after this point closes the GZIP layer, which also
            // closes the file below it.
            input = new GZIPInputStream(input);
            FastDataInputStream stream = new FastDataInputStream(
                    new UnsyncBufferedInputStream(new AsynchronousInputStream(input))
            );
            success = true;
            return stream;
        } finally {
            if (!success)
                input.close();
        }
    }

    static FastDataOutputStream openCacheForAppend(AutoLock lock, File file) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert FileUtils.ensureWritable(file);
        // Opens the file for appending raw, uncompressed records after the existing content; no
        // header is written, so the file must already have one.
        return new FastDataOutputStream(new AsynchronousOutputStream(
            FileUtils.newOutputStreamForAppend(file), 8192, false));
    }

    static void handleException(final Exception e, final ExtendedDataSource connections,
                                final File embeddedIndexFile) throws Exception {
        // Rethrows unless the local source is embedded or the index file is missing. In those
        // cases SQLExceptions are still rethrown, version and timestamp mismatches from
        // readCacheFileHeader are logged at info level, and any other exception is logged as a
        // warning only while the index file exists; all of these are swallowed.
        if (connections.getLocal().isEmbedded() || !embeddedIndexFile.exists()) {
            if (e instanceof SQLException) throw e;
            if (e instanceof UnknownFormatConversionException) log.info(e.getMessage());
            else {
                if (embeddedIndexFile.exists())
                    log.warn(e.getMessage(), e);
            }
        } else {
            throw e;
        }
    }

    static void closeCache(AutoLock lock, FastDataOutputStream stream) throws Exception {
        assert lock.isHeldByCurrentThread();
        // A null stream is allowed so callers can close a cache that was never opened.
        if (stream == null) return;
        stream.close();
    }

    /**
     * Compares the file with the length the caller expects. Equal lengths return false. A shorter
     * file throws. A longer file is cut back, for example 1200 bytes to an expected 1000, and the
     * method returns true.
     */
    static boolean truncateCacheFile(AutoLock lock, File file, long length) throws Exception {
        FileUtils.ensureWritable(file);
        assert lock.isHeldByCurrentThread();
        long actualLength = file.length();
        if(length == actualLength) return false;
        if (actualLength < length)
            throw new Exception("Can not reopen cache file:rowCacheFile.length() < rowCacheSize");
        if (log.isInfoEnabled())
            log.info(file + " was not closed properly");
        FileUtils.truncate(file, length);
        return true;
    }

    static FastDataInputStream createInputStreamForCompressedPart(File file, InputStream input,
                     String fileType, String version, long timeStamp, long blockLength) throws Exception  {
        // The input must be the exact buffered stream from openPartiallyCompressedFile, which is
        // shared across successive parts.
        assert input.getClass() == UnsyncBufferedInputStream.class;
        // blockLength covers this part's header plus its compressed bytes, so GZIP cannot read
        // past the part into the next one.
        BoundedInputStream layer = new BoundedInputStream(input, blockLength);
        readCacheFileHeader(file, new FastDataInputStream(layer), fileType, version,  timeStamp);
        // UncloseableInputStream keeps the shared file stream open when the caller closes the
        // decompressing stream, so later parts can still be read.
        GZIPInputStream decompress = new GZIPInputStream(new UncloseableInputStream(layer));
        return new FastDataInputStream(new UnsyncBufferedInputStream(new AsynchronousInputStream(decompress)));
    }

    static void writeCacheFileHeader(DataOutput output, String fileType, String version,
                                     long timeStamp) throws Exception {

        output.writeUTF(fileType);
        output.writeUTF(version);
        // Long.MIN_VALUE means no timestamp is stored; readCacheFileHeader must be called with the
        // same sentinel or the header lengths will not match.
        if (timeStamp == Long.MIN_VALUE) return;
        output.writeLong(timeStamp);
    }

    static void readCacheFileHeader(File file, FastDataInputStream input, String fileType, String version,
                                    long timeStamp) throws Exception {
        String tmpFileType = input.readUTF();
        // A wrong file type is a DataStoreException, but a version or timestamp mismatch is an
        // UnknownFormatConversionException, which handleException only logs at info level.
        if (!tmpFileType.equals(fileType))
            throw new DataStoreException("Cache file should start with "
                + fileType + " and not with "+tmpFileType + "\n" + file );
        String tmpVersion = input.readUTF();
        if (!tmpVersion.equals(version))
            throw new UnknownFormatConversionException("Start upgrading "+(
                file.getName().contains("Cache") ? "cache" : "index") + " file to version "+ version
                + " from version "+tmpVersion + "\n" + file);
        if (timeStamp == Long.MIN_VALUE) return;
        long timeStampFromFile = input.readLong();

        if (timeStampFromFile!=timeStamp)
            throw new UnknownFormatConversionException(
                (file.getName().contains("Cache") ? "Cache" : "Index") + " file belongs to other/older data base\n" +
                        "Cache file time stamp should be  " + new Date(timeStamp)+ " and not "+
                        new Date(timeStampFromFile) + "\n" + file);
    }

    public static void writeUniqueStrings(DataOutput output, UniqueList<String> strings) throws Exception {
        // Layout is an int count followed by one modified-UTF entry per string, in list order;
        // readUniqueStrings and readUniqueTransientStrings read it back.
        output.writeInt(strings.size());
        strings.forEach(output::writeUTF);
    }

    static void writeCompressedInt(FastDataOutputStream output, int value) throws Exception {
        // Values from -125 to 127 take one byte. Otherwise a marker byte is written: -128 before 2
        // bytes for 0..65535, -127 before 3 bytes for up to 16777215, and -126 before 4 bytes for
        // anything else. For example, 100 takes 1 byte, 300 takes 3 bytes, 70000 takes 4 bytes,
        // and -200 takes 5 bytes.
        if (-125<=value && value<=127) {
            output.writeByte(value);
        } else if (0<=value && value<=65535) {
            output.writeByte(-128);
            output.writeUnsignedShort(value);
        } else if (0<=value && value<=16777215) {
            output.writeByte(-127);
            output.writeUnsignedInt24(value);
        } else {
            output.writeByte(-126);
            output.writeInt(value);
        }
    }

    static int readCompressedInt(FastDataInputStream input) throws Exception {
        // readByte is signed, so any byte above -126 (that is, -125..127) is the value itself; the
        // markers -128 and -127 select a 2- or 3-byte unsigned read, and -126 falls through to a
        // full int.
        int value = input.readByte();
        if (value > -126)
            return value;
        if (value == -128)
            return input.readUnsignedShort();
        if (value == -127)
            return input.readUnsignedInt24();
        return input.readInt();
    }

    static void writeUniqueStringArrays(DataOutput output, UniqueList<String> strings,
                           UniqueList<StringArrayWrapper> arrays) throws Exception {
        // Each array is stored as a length followed by the element indexes from
        // strings.internIndexOf, so the string table that is stored must contain every index
        // written here.
        output.writeInt(arrays.size());
        arrays.forEach(array -> writeStringArray(output, strings, array.getArray()));
    }

    private static void writeStringArray(DataOutput output, UniqueList<String> strings, String[] array) throws Exception {
        output.writeInt(array.length);
        ObjectArrayUtils.forEach(array, string -> output.writeInt(strings.internIndexOf(string)));
    }

    static UniqueList<String> readUniqueTransientStrings(DataInput input) throws IOException {
        // Unlike readUniqueStringsArray, the strings read here are not passed through
        // TextUtils.intern.
        return new UniqueList<>(
            ObjectArrayUtils.fill(Clasz.strings.newArray(input.readInt()), input::readUTF)
        );
    }

    public static UniqueList<String> readUniqueStrings(DataInput input) throws Exception {
        return new UniqueList<>(readUniqueStringsArray(input));
    }

    public static String[] readUniqueStringsArray(DataInput input) throws IOException {
        return ObjectArrayUtils.fill(Clasz.strings.newArray(input.readInt()), () -> {
            try {
                return TextUtils.intern(input.readUTF());
            } catch (IOException e) {
                // ObjectArrayUtils.fill takes a supplier that cannot throw checked exceptions, so
                // the IOException is rethrown unchecked and still reaches the caller as an
                // IOException.
                throw sneakyThrow(e);
            }
        });
    }

    private static String[] readStringArray(DataInput input, UniqueList<String> strings) throws IOException {
        return ObjectArrayUtils.fill(Clasz.strings.newArray(input.readInt()), () -> {
            try {
                // Indexes must refer to entries in strings, which has to be read before the arrays
                // that use it.
                return strings.get(input.readInt());
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        });
    }

    static UniqueList<StringArrayWrapper> readUniqueStringArrays(DataInput input, UniqueList<String> strings) throws IOException {
        return new UniqueList<>(
            ObjectArrayUtils.fill(new StringArrayWrapper[input.readInt()], () -> {
                try {
                    return new StringArrayWrapper(readStringArray(input, strings));
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            })
        );
    }

    static void writeString(DataOutput output, UniqueList<String> strings, String string) throws IOException {
        if(string == null) {
            // -1 marks null, since every real index from internIndexOf is zero or more; readString
            // maps -1 back to null.
            output.writeInt(-1);
        } else {
            output.writeInt(strings.internIndexOf(string));
        }
    }

    static String readString(DataInput input, UniqueList<String> strings) throws IOException {
        int stringIdx = input.readInt();
        if(stringIdx == -1)
            return null;
        return strings.get(stringIdx);
    }

    static int[] readIntArray(FastDataInputStream input) throws IOException {
        // Reads an int count and then that many ints, matching the layout of writeIntArray.
        return IntArrayUtils.fill(new int[input.readInt()], input::readInt);
    }

    static void writeIntArray(DataOutput output, int[] value, int fromIndex, int toIndex) throws IOException {
        // Only the half-open range is written, prefixed by its size; for example, fromIndex 2 and
        // toIndex 5 writes a count of 3 followed by value[2], value[3] and value[4].
        output.writeInt(toIndex - fromIndex);
        IntArrayUtils.forRange(value, fromIndex, toIndex, output::writeInt);
    }


    static InputStream openPartiallyCompressedFile(AutoLock lock, File indexFile) throws Exception {
        FileUtils.ensureWritable(indexFile);
        assert lock.isHeldByCurrentThread();
        // The caller keeps this one buffered stream and hands it to
        // createInputStreamForUncompressedPart and createInputStreamForCompressedPart, which
        // assert its exact class.
        return new UnsyncBufferedInputStream(
            new AsynchronousInputStream(FileUtils.newInputStream(indexFile))
        );
    }

    static FastDataInputStream createInputStreamForUncompressedPart(InputStream input) {
        assert input.getClass() == UnsyncBufferedInputStream.class;
        // No header is checked and no bounds are applied; the wrapper reads straight from the
        // shared stream at its current position.
        return new FastDataInputStream(input);
    }

    static long getFileLength(File file) throws Exception {
        assert FileUtils.ensureWritable(file);
        final long length = file.length();
        // An empty file is reported as missing, because File.length also returns 0 for a file that
        // does not exist.
        if (length == 0) throw new Exception("File does not exists " + file);
        return length;
    }

    public static File ensureWritableRenameObsolete(File parent, String fileName) throws IOException {
        File file = new File(parent, fileName);
        // A file under an older name is migrated only when the current name does not exist yet, so
        // an existing new file is never overwritten.
        if (!file.exists())
            renameObsoleteFile(parent, fileName, file);
        FileUtils.ensureWritable(file);
        return file;
    }

    public static File ensureWritable(File parent, String fileName) throws IOException {
        File file = new File(parent, fileName);
        FileUtils.ensureWritable(file);
        return file;
    }

    private static void renameObsoleteFile(File parent, String fileName, File newFile) throws IOException {
        // The fixed names are checked before the generic rules, because the generic replacement
        // would look for timeSeries_poolCache.cbin instead of the 201602 variant that is moved
        // here. The older variants named after it are deleted rather than migrated.
        if (fileName.equals("moduleRun_dictionary.cbin")) {
            File obsoleteCacheFile = new File(parent, "moduleInstance_poolCache.cbin");
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
            return;
        }
        if (fileName.equals("moduleRun_index.cbin")) {
            File obsoleteCacheFile = new File(parent, "moduleInstance_rowCache.cbin");
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
            return;
        }
        if (fileName.equals("timeSeries_dictionary.cbin")) {
            File obsoleteCacheFile = new File(parent, "timeSeries_poolCache201602.cbin");
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
            FileUtils.deleteIfExists(new File(parent, "timeSeries_poolCache201601.cbin"));
            FileUtils.deleteIfExists(new File(parent, "timeSeries_poolCache.cbin"));
            return;
        }
        if (fileName.equals("timeSeries_index.cbin")) {
            File obsoleteCacheFile = new File(parent, "timeSeries_rowCache201602.cbin");
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
            FileUtils.deleteIfExists(new File(parent, "timeSeries_rowCache201601.cbin"));
            FileUtils.deleteIfExists(new File(parent, "timeSeries_rowCache.cbin"));
            return;
        }

        // Generic rule: a name containing "dictionary" is matched to the same name with
        // "poolCache", for example a_dictionary.cbin to a_poolCache.cbin, and "index" names are
        // matched to "rowCache" names in the same way.
        if (fileName.contains("dictionary")) {
            File obsoleteCacheFile = new File(parent, TextUtils.replaceAll(fileName, "dictionary", "poolCache"));
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
            return;
        }
        if (fileName.contains("index")) {
            File obsoleteCacheFile = new File(parent, TextUtils.replaceAll(fileName, "index", "rowCache"));
            if (obsoleteCacheFile.exists()) FileUtils.move(obsoleteCacheFile, newFile);
        }
    }

    // rethrows a checked exception from inside a non-throwing lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original checked exception
        // propagates unwrapped. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)" so the compiler sees the lambda always ends there.
        throw (T) thrown;
    }
}
