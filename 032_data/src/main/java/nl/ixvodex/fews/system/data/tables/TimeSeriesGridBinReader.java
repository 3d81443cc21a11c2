/*
 * Reads a binary file with a "GridBytes" header, either from a local absolute path or over HTTP,
 * and returns segments looked up by a row id and a letter from 'a' to 'z'. The file layout matches
 * what TimeSeriesGridBinWriter produces. After the header come segments, each preceded by a 4-byte
 * length. Next is a gzip-compressed index holding 26 tables, and the file ends with an 8-byte
 * position pointing to that index. The constructor checks the header. readSegmentOffsets must run
 * before parseCompressedSegment, because the per-letter lookup arrays stay null until it fills
 * them.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;

public final class TimeSeriesGridBinReader implements MemorySizeProvider {
    public static final Clasz<TimeSeriesGridBinReader> clasz = Clasz.get(TimeSeriesGridBinReader.class);
    @Nullable
    private final File file;
    /**
     * Serializes each seek followed by a read on the shared RandomAccessFile. The same lock is
     * handed to RandomAccessFileInputStream, so open streams and direct reads cannot move the file
     * position under each other.
     */
    private final AutoLock randomAccessLock = new AutoLock("randomAccess");
    @Nullable
    private final RandomAccessFile bytesRandomAccessFile;
    @Nullable
    private final URL url;
    private final long creationTime;
    /**
     * Holds one ascending row-id array per letter, at index id - 'a'; offsets[i][j] is the file
     * position of the length prefix for rowIds[i][j].
     */
    private final long[][] rowIds = Clasz.longArrays.newArray(26);
    private final long[][] offsets = Clasz.longArrays.newArray(26);

    public TimeSeriesGridBinReader(String uri, long creationTime) throws Exception {
        // Any uri starting with "http", https included, is read through range requests; anything
        // else must resolve to an absolute file.
        this.url = uri.startsWith("http") ? new URL(uri) : null;
        this.file = uri.startsWith("http") ? null : FileUtils.toFile(uri);

        Arguments.require.isTrue(this.file == null || this.file.isAbsolute());

        this.bytesRandomAccessFile = this.file == null ? null : new RandomAccessFile(this.file, "r");

        this.creationTime = creationTime;

        // The caller never receives the instance when the header is bad, so the file handle opened
        // above is closed here before rethrowing.
        try {
            validateHeader();
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    private void validateHeader() throws Exception {
        // Validate cache file header
        CacheFileUtils.readCacheFileHeader(createInputStream(0, Math.min(1000, getFileLength())), "GridBytes", "1.00", creationTime);
    }

    void readSegmentOffsets() throws Exception {
        // The last 8 bytes hold the index start, and the index runs up to them; for example, a
        // length of 5000 and a stored 4200 give size 5000 - 8 - 4200 = 792.
        long indexOffsetPosition = getFileLength() - 8;
        long indexOffset = readLong(indexOffsetPosition);
        ExceptionUtils.ioExceptionWhen(indexOffset < 0, "%s is corrupt, %d < 0", this, indexOffset);
        long size = getFileLength() - 8 - indexOffset;
        ExceptionUtils.ioExceptionWhen(size < 0, "%s is corrupt, %d < 0", this, size);
        // Exactly 26 tables are read in letter order, and any leftover byte counts as corruption;
        // every failure, including these checks, is reported as an IOException naming this reader.
        try (FastBufferedInputStream fin = FastBufferedInputStream.create(new SafeGZipInputStream(createInputStream(indexOffset, size)), this.file)) {
            for (char c = 'a'; c <= 'z'; c++)
                readOffsets(fin, c);
            ExceptionUtils.ioExceptionWhen(fin.read() != -1, "More bytes than expected in %s", this.file);
        } catch (Exception ex) {
            throw new IOException(String.format("%s is corrupt, %s", this, ex.getMessage()));
        }
    }

    private void readOffsets(FastBufferedInputStream fin, char id) throws IOException {
        // Each table holds an int count, then count row ids, then count offsets in the same order.
        int count = fin.readInt();
        long[] rowIds = Clasz.longs.withInitial(count, fin::readLong);
        long[] offsets = Clasz.longs.withInitial(count, fin::readLong);
        assert LongArrayUtils.isAscending(rowIds);
        this.rowIds[id - 'a'] = rowIds;
        this.offsets[id - 'a'] = offsets;
    }

    <T> T parseCompressedSegment(long rowId, char id, Function<BlobInputStream, T, Exception> parser) throws Exception {
        // The binary search relies on the ascending row ids written by the writer; a missing row
        // id hands the parser null instead of a stream, so parsers must accept null.
        int index = Arrays.binarySearch(this.rowIds[id - 'a'], rowId);
        if (index < 0)
            return parser.apply(null);
        long segmentOffset = this.offsets[id - 'a'][index];
        // The stream starts just past the 4-byte length prefix and is bounded by that length.
        return parser.apply(createInputStream(segmentOffset + 4, readInt(segmentOffset)));
    }

    private int readInt(long position) throws Exception {
        // Over HTTP every small read is its own range request.
        if (this.url != null)
            try (BlobInputStream in = createInputStream(position, 4)) {
                return in.readInt();
            }
        try (AutoLock lock = randomAccessLock.lock()) {
            this.bytesRandomAccessFile.seek(position);
            byte[] bytes = new byte[4];
            this.bytesRandomAccessFile.read(bytes);
            return BinaryUtils.getInt(bytes, 0);
        }
    }

    private long readLong(long position) throws Exception {
        if (this.url != null)
            try (BlobInputStream in = createInputStream(position, 8)) {
                return in.readLong();
            }
        try (AutoLock lock = randomAccessLock.lock()) {
            this.bytesRandomAccessFile.seek(position);
            return this.bytesRandomAccessFile.readLong();
        }
    }

    private long getFileLength() throws Exception {
        if (this.file != null)
            return this.file.length();
        try (AutoCloseableHttpURLConnection connection = HttpUtils.openConnection(this.url)) {
            return connection.getContentLengthLong();
        }
    }

    private BlobInputStream createInputStream(long position, long size) throws Exception {
        if (this.bytesRandomAccessFile != null) {
            BlobInputStream in = new BlobInputStream(new RandomAccessFileInputStream(this.bytesRandomAccessFile, position, size, randomAccessLock), size, LongConsumer.none(), nl.ixvodex.util.function.Runnable.none(), Consumer.none());
            assert this.file != null;
            in.setVirtualFileName(this.file);
            return in;
        }
        assert this.url != null;
        // HTTP range ends are inclusive, so position 100 with size 4 requests bytes=100-103; the
        // connection is disconnected when the returned stream closes.
        AutoCloseableHttpURLConnection connection = ObjectUtils.ignoreCloseable(HttpUtils.openConnection(this.url, c -> c.setRequestProperty("Range", String.format("bytes=%d-%d", position, position + size - 1))));
        BlobInputStream in = new BlobInputStream(connection.getInputStream(), size, LongConsumer.none(), connection::disconnect, Consumer.none());
        in.setVirtualFileName(this.url);
        return in;
    }

    /**
     * Only the local file holds a handle; URL mode keeps no connection open between calls.
     */
    public void close() {
        ExceptionUtils.close(this.bytesRandomAccessFile);
    }

    @Override
    public long getMemorySize() {
        // Counts only the shallow size plus the two index arrays, and returns 0 when this object
        // was already counted.
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 :
                clasz.getShallowMemorySize() +
                        MemorySizeUtils.sizeOf(rowIds) + MemorySizeUtils.sizeOf(offsets);
    }


    @Override
    public String toString() {
        return this.url != null ? this.url.toString() : this.file.toString();
    }
}
