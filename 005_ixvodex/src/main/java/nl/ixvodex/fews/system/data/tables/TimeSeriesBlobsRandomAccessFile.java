/*
 * Keeps a cache of time series blobs and their segments in one append-only bytes file, plus an
 * optional index file that maps row ids to record offsets. The file starts with a versioned
 * header. save appends a blob record (length, payload, metadata), and saveSegment appends
 * marshalled byte arrays; each records its start offset in an in-memory map, one for blobs and one
 * per lowercase scalar letter for segments. Reads seek to those offsets under randomAccessLock,
 * which guards the shared RandomAccessFile and bytesFileSize. close writes the maps to the index
 * when anything changed, and the constructor reads them back, truncating or clearing the bytes
 * file when the index or header do not match.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Set;
import java.util.UnknownFormatConversionException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.RandomAccessFileOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;

/**
 * Store of time series blobs.
 * Random access version.
 */
class TimeSeriesBlobsRandomAccessFile implements MemorySizeProvider {

    /**
     * Supplies the shallow object size used by getMemorySize.
     */
    public static final Clasz<TimeSeriesBlobsRandomAccessFile> clasz = Clasz.get(TimeSeriesBlobsRandomAccessFile.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * End of the last complete record, where the next save or saveSegment appends. It is loaded
     * from the index file at open and compared with the real file length.
     */
    private long bytesFileSize = 0;
    private final File bytesFile;
    private final File bytesIndexFile;
    /**
     * Guards seeks, reads and appends on bytesRandomAccessFile and updates of bytesFileSize.
     * Streams created while it is held are given AutoLock.NONE because the lock is already taken.
     */
    private final AutoLock randomAccessLock = new AutoLock();
    private RandomAccessFile bytesRandomAccessFile;

    /**
     * Maps a row id to the offset of a blob record's leading length int. Negative row ids are
     * handled as temporary by findTemporaryRowIds and removeTemporary.
     */
    private final LongLongMap offsets = new LongLongMap(100);
    /**
     * Holds one map per letter 'a' to 'z', indexed by scalar - 'a', from row id to the offset of a
     * saved segment. Reads, saves, removals and clear synchronize on the map itself.
     */
    private final LongLongMap[] segmentsOffsets = LongLongMap.clasz.withInitial(26, LongLongMap::new);

    /**
     * Written into both file headers and handed to readCacheFileHeader whenever either header is
     * read back.
     */
    private final long globalRowIdRegenerationTime;

    /**
     * Set by any change to the file or the maps. close rewrites the index file only while this is
     * true, and createBytesIndexFile resets it.
     */
    private boolean changed = false;

    /**
     * Incremented by every clear, including those run from the constructor and from failed saves;
     * exposed through getClearCount.
     */
    private int clearCount = 0;
    /**
     * Reused write buffer for save, only touched while randomAccessLock is held.
     */
    private final byte[] outputBuffer = new byte[8192];

    /**
     * Opens or creates the bytes file. Every path where the index, file length or header does not
     * match ends in clear(), which leaves a file holding only a fresh header and empty maps.
     */
    TimeSeriesBlobsRandomAccessFile(final File bytesFile, final File bytesIndexFile,
                                    final long globalRowIdRegenerationTime)
            throws DataStoreException {
        this.bytesFile = bytesFile;
        this.bytesIndexFile = bytesIndexFile;
        this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
        assert bytesFile != null;
        // Without an index file, bytesFileSize stays 0, so the length check below accepts only a
        // new or empty bytes file and throws for any existing content.
        if (bytesIndexFile != null && bytesIndexFile.exists()) {
            try {
                readBytesIndexFile();
            } catch (final UnknownFormatConversionException e) {
                log.info(e.getMessage());
                // A size of 0 sends the code below to truncate the file and call clear, which also
                // empties any offsets read before the failure.
                bytesFileSize = 0L;
            } catch (final Exception e) {
                log.info("Invalid time series bytes file %s%n%s", e, bytesFile);
                bytesFileSize = 0L;
            }
        }

        // open stream
        try {
            FileUtils.ensureDirExists(bytesFile.getParentFile());
            final boolean created = !bytesFile.exists();
            bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
            if (created) FileUtils.setDefaultPermissions(bytesFile);
            // Example: the index records 4096 but the file is 5000 bytes long, so the 904 bytes
            // appended after the index was last written are cut off.
            if (bytesFileSize != bytesRandomAccessFile.length()) {
                if (bytesIndexFile == null) {
                    bytesRandomAccessFile.close();
                    throw new DataStoreException(format("%s already exists", bytesFile));
                } else {
                    log.info("Bytes file not correctly closed, truncate size to last successful close%n%s", bytesFile);
                    try {
                        bytesRandomAccessFile.setLength(bytesFileSize);
                    } catch (final IOException e) {
                        // If truncation fails, the size 0 sends the store to clear below.
                        bytesFileSize = 0;
                    }
                }
            }
        } catch (final Exception e) {
            // Diagnoses the open failure in order: under 100 MiB free on the parent directory is
            // reported as out of disk space, then a write-permission problem, otherwise the
            // original exception is wrapped.
            if (bytesFile.getParentFile().getUsableSpace() < 100 * 1024L * 1024L) {
                throw new DataStoreException(format("Out of diskspace %s", e.getMessage()));
            }
            try {
                FileUtils.ensureWritable(bytesFile);
            } catch (final IOException e1) {
                throw new DataStoreException(format("No permissions to write to %s", e1.getMessage()), e1);
            }
            throw new DataStoreException(e.getMessage(), e);
        }

        // empty store? initialize !
        if (bytesFileSize == 0) {
            clear();
            return;
        }

        // check the header
        try {
            final FastDataInputStream header = new FastDataInputStream(
                    new UnsyncBufferedInputStream(
                            new RandomAccessFileInputStream(bytesRandomAccessFile, 0, (int) bytesRandomAccessFile.length(), randomAccessLock)));

            // The bytes header must match type name, version 2.00 and the regeneration time; any
            // exception here falls through to clear.
            CacheFileUtils.readCacheFileHeader(
                    bytesIndexFile,
                    header,
                    "TimeSeriesTableBytes",
                    "2.00",
                    globalRowIdRegenerationTime
            );
            return;
        } catch (final UnknownFormatConversionException e) {
            log.info(e.getMessage());
        } catch (final Exception e) {
            log.warn(e);
        }

        // The cache file is either outdated or invalid
        clear();
    }

    /**
     * Truncates the bytes file to zero, writes a fresh header and drops every offset, leaving
     * bytesFileSize at the header length. The index file is deleted so a later open without a
     * close cannot pick up offsets into the emptied file, and changed is set so close writes a new
     * index. Failures are wrapped in DataStoreException.
     */
    public void clear() throws DataStoreException {
        try (final AutoLock auto = randomAccessLock.lock()) {
            bytesRandomAccessFile.setLength(0);
            ++clearCount;

            // The stream gets AutoLock.NONE because randomAccessLock is already held; closing it
            // flushes the header before the length is read below.
            try (FastDataOutputStream out = new FastDataOutputStream(
                    new FastBufferedOutputStream(
                            new RandomAccessFileOutputStream(bytesRandomAccessFile, 0, AutoLock.NONE)
                    ))) {
                CacheFileUtils.writeCacheFileHeader(
                        out,
                        "TimeSeriesTableBytes",
                        "2.00",
                        globalRowIdRegenerationTime);
            }

            bytesFileSize = bytesRandomAccessFile.length();
            offsets.clear();
            ObjectArrayUtils.forEach(segmentsOffsets, map -> { synchronized (map) { map.clear(); } });

            changed = true;
            if (bytesIndexFile != null) {
                FileUtils.deleteIfExists(bytesIndexFile);
            }
        } catch (final Exception e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    /**
     * Adds every negative row id from the blob map to rowIds; the segment maps are not scanned.
     */
    void findTemporaryRowIds(final RowIdSet rowIds) {
        for (final LongLongMap.Entry entry : offsets.entrySet()) {
            final long rowId = entry.getKey();
            if (rowId >= 0) continue;
            rowIds.add(rowId);
        }
    }

    int getClearCount() {
        return clearCount;
    }

    /**
     * Loads bytesFileSize and all 27 offset maps in the order createBytesIndexFile writes them:
     * header, file size, blob map, then the 26 segment maps. Trailing bytes, or a bytes file
     * shorter than the recorded size, raise an exception that the constructor turns into a clear.
     */
    private void readBytesIndexFile() throws Exception {
        log.debug("Read bytes index %s", bytesIndexFile);
        assert FileUtils.ensureWritable(bytesIndexFile);
        try (FastDataInputStream in = new FastDataInputStream(FileUtils.newBufferedInputStream(bytesIndexFile))) {
            CacheFileUtils.readCacheFileHeader(
                    bytesIndexFile,
                    in,
                    "TimeSeriesTableBytesIndex",
                    "2.00",
                    globalRowIdRegenerationTime);

            bytesFileSize = in.readLong();
            readOffsets(in, offsets);
            ObjectArrayUtils.forEach(segmentsOffsets, map -> readOffsets(in, map));
            if (in.read() != -1) throw new IOException(format("More bytes than expected in %s", bytesIndexFile));
        }

        assert FileUtils.ensureWritable(bytesIndexFile);
        if (bytesFile.length() < bytesFileSize) {
            throw new DataStoreException("Can not reopen bytes file:" + "bytesCacheFile.length() < bytesCacheFileSize");
        }
    }

    /**
     * Each map is stored as an int entry count followed by a row id long and an offset long per
     * entry; a count of 0 reads nothing.
     */
    private static void readOffsets(final FastDataInputStream in, final LongLongMap offsets) throws IOException {
        final int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            final long rowId = in.readLong();
            final long offset = in.readLong();
            offsets.extend(rowId, offset);
        }
    }

    /**
     * The commit is reached only after the header, size and every map have been written. On an
     * exception it is skipped, the error is wrapped, and changed stays true. The recorded size is
     * the on-disk file length, which the constructor compares with the reopened file.
     */
    private void createBytesIndexFile() throws Exception {
        assert FileUtils.ensureWritable(bytesIndexFile);

        log.debug("Create %s", bytesIndexFile);
        try (Transaction transaction = new Transaction();
             FastDataOutputStream out = new FastDataOutputStream(
                     FileUtils.newBufferedOutputStream(bytesIndexFile, transaction))) {

            CacheFileUtils.writeCacheFileHeader(
                    out,
                    "TimeSeriesTableBytesIndex",
                    "2.00",
                    globalRowIdRegenerationTime);
            out.writeLong(bytesFile.length());
            writeOffsets(out, offsets);
            ObjectArrayUtils.forEach(segmentsOffsets, map -> writeOffsets(out, map));
            transaction.commit();

        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
        changed = false;
        assert FileUtils.ensureWritable(bytesIndexFile);
    }

    /**
     * Writes the layout that readOffsets reads back: the count, then key and value pairs in
     * entry-set order.
     */
    private static void writeOffsets(final FastDataOutputStream out, final LongLongMap offsets) throws IOException {
        out.writeInt(offsets.size());
        for (LongLongMap.Entry entry : offsets.entrySet()) {
            out.writeLong(entry.getKey());
            out.writeLong(entry.getValue());
        }
    }

    /**
     * Checks only that the blob map holds the row id; the length is compared later in
     * createInputStream.
     */
    boolean isCached(final TimeSeriesBlob blob) {
        return offsets.containsKey(blob.getRowId());
    }

    /**
     * Returns a stream over just the payload, starting 4 bytes past the record start, or null when
     * the row id is unknown. If the stored length int differs from blob.getSize(), the entry is
     * dropped and null is returned. The stream is given randomAccessLock itself, because it is
     * read after this method returns, outside any held lock.
     */
    public InputStream createInputStream(final TimeSeriesBlob blob) throws IOException {
        final long offset = offsets.get(blob.getRowId(), -1);
        if (offset == -1) return null;
        if (blob.getSize() != getLength(offset)) {
            log.error("Wrong blob size %d instead of %d in file cache for blob %s",
                    getLength(offset), blob.getSize(), blob);
            offsets.remove(blob.getRowId(), -1);
            return null;
        } else {
            return new UnsyncBufferedInputStream(
                    new RandomAccessFileInputStream(bytesRandomAccessFile, offset + 4, blob.getSize(),
                            randomAccessLock));
        }
    }

    /**
     * Looks up the offset in the map for scalar (for example, 'c' uses index 2) and reads the
     * marshalled byte arrays there, or returns null if none was saved. The whole read runs under
     * randomAccessLock, and length bounds both the stream and readByteArrays.
     */
    public byte[][] readSegment(final long rowId, final char scalar, final int length) throws IOException {
        final LongLongMap segmentOffsets = segmentsOffsets[scalar - 'a'];
        final long offset;
        synchronized (segmentOffsets) { offset = segmentOffsets.get(rowId, -1); }
        if (offset == -1) return null;
        try (AutoLock ignore = randomAccessLock.lock();
             FastDataInputStream in = new FastDataInputStream(
                     new UnsyncBufferedInputStream(
                             new RandomAccessFileInputStream(bytesRandomAccessFile, offset, (int) length,
                                     AutoLock.NONE)))) {
            return CacheFileUtils.readByteArrays(in, length);
        }
    }

    /**
     * Rebuilds a TimeSeriesBlob from the metadata written by save without reading its payload.
     * Returns null when the row id is unknown or when a descriptor the record names can no longer
     * be resolved.
     */
    TimeSeriesBlob readBlob(final long rowId,
                            final TimeSeriesGroup group,
                            final String id,
                            final Ensemble ensemble,
                            final Period interval,
                            final TaskRunDescriptors taskRunDescriptors,
                            final ModifierDescriptors modifierDescriptors) throws IOException {
        final long offset = offsets.get(rowId, -1);
        if (offset == -1) return null;

        final SystemActivityDescriptors systemActivityDescriptors = taskRunDescriptors.getSystemActivityDescriptors();
        try (AutoLock ignore = randomAccessLock.lock()) {
            bytesRandomAccessFile.seek(offset);
            // This int is the payload length that save writes first, so skipping 4 plus that value
            // lands on the metadata. Example: a record at 1000 with a 500-byte payload has its
            // payload at 1004..1503 and its metadata from 1504.
            final int blobHeaderLength = bytesRandomAccessFile.readInt();
            final DataInputStream in = new DataInputStream(
                    new UnsyncBufferedInputStream(
                            new RandomAccessFileInputStream(bytesRandomAccessFile,
                                    offset + 4 + blobHeaderLength,
                                    bytesFileSize - (offset + 4 + blobHeaderLength),
                                    AutoLock.NONE)));
            try (in) {
                // Fields are read in exactly the order and under the same group conditions that
                // save writes them, so a change on one side must be matched on the other.
                final String systemActivityName = in.readUTF();
                final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(systemActivityName);
                if (systemActivityDescriptor == null) return null;

                final int blobId = in.readInt();
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
                // A missing task run becomes TaskRunDescriptor.NONE only for groups that do not
                // require a module run.
                if (taskRunDescriptor == null) {
                    if (group.isModuleRunRequired()) return null;
                    else taskRunDescriptor = TaskRunDescriptor.NONE;
                }
                final int partition = in.readInt();

                final byte constantFlag = in.readByte();
                final float maxValue = in.readFloat();
                final int synchLevel = in.readInt();

                // Sample groups store an extra string, written empty by save, which is read and
                // discarded.
                if (group.getValueType() == TimeSeriesValueType.SAMPLE) in.readUTF();
                final ModifierDescriptor modifierDescriptor;
                if (group.isModifier()) {
                    final int modifierId = in.readInt();
                    modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
                    if (modifierDescriptor == null) return null;
                }
                else modifierDescriptor = ModifierDescriptor.NONE;

                final long creationTime = in.readLong();
                final long expiryTime = in.readLong();

                final long externalForecastingStartTime =
                        group.getTimeSeriesType().hasExternalForecastTime() ? in.readLong() : Long.MIN_VALUE;

                final byte blobGZipCompressionRatio = in.readByte();
                // Scalar and sample groups store no segments ratio byte and get 0 instead.
                final byte averageSegmentsGZipCompressionRatio = group.getValueType().isScalarOrSample() ? (byte) 0 : in.readByte();
                // The stored partition int is narrowed with MathUtils.toShortExact, and the length
                // int read above is passed on as blobHeaderLength.
                return new TimeSeriesBlob(
                        rowId,
                        systemActivityDescriptor,
                        taskRunDescriptor,
                        MathUtils.toShortExact(partition),
                        blobId,
                        synchLevel,
                        modifierDescriptor,
                        interval,
                        externalForecastingStartTime,
                        creationTime,
                        expiryTime,
                        -1,
                        group,
                        id,
                        ensemble,
                        constantFlag,
                        maxValue,
                        blobHeaderLength,
                        blobGZipCompressionRatio,
                        averageSegmentsGZipCompressionRatio);
            }
        }
    }

    /**
     * Seek and read happen together under the lock so another caller cannot move the file pointer
     * between them.
     */
    private int getLength(final long offset) throws IOException {
        try (AutoLock auto = randomAccessLock.lock()) {
            bytesRandomAccessFile.seek(offset);
            return bytesRandomAccessFile.readInt();
        }
    }

    /**
     * Appends one blob record at the current end: payload length int, payload chunks, then the
     * metadata fields readBlob expects. The offset is recorded only after a full flush, and
     * bytesFileSize moves to the stream position. Any failure, including a size outside int range
     * in toIntExact, clears the whole store so no half-written record stays indexed, then
     * rethrows.
     */
    public void save(final TimeSeriesBlob blob, final byte[][] payload) throws DataStoreException {
        try (AutoLock auto = randomAccessLock.lock()) {

            final long offset = bytesFileSize;
            try (RandomAccessFileOutputStream outStream = new RandomAccessFileOutputStream(bytesRandomAccessFile, offset, AutoLock.NONE);
                 FastDataOutputStream out = new FastDataOutputStream(new FastBufferedOutputStream(outStream, outputBuffer))) {

                assert blob.getSize() == ByteArrayUtils.countElements(payload);
                out.writeInt(Math.toIntExact(blob.getSize()));

                for (final byte[] chunk : payload) out.write(chunk);
                final TimeSeriesGroup group = blob.getTimeSeriesGroup();
                out.writeUTF(blob.getSystemActivityDescriptor().getId());
                out.writeInt(blob.getBlobId());
                out.writeInt(blob.getPartition());
                out.writeByte(blob.getConstantFlag());
                out.writeFloat(blob.getMaxValue());
                out.writeInt(blob.getSynchLevel());
                // Empty placeholder string that keeps the sample layout readBlob skips.
                if (group.getValueType() == TimeSeriesValueType.SAMPLE) out.writeUTF("");
                if (group.isModifier()) {
                    assert !blob.getModifierDescriptor().isNone();
                    out.writeInt(blob.getModifierDescriptor().getModifierId());
                }
                out.writeLong(blob.getCreationTime());
                out.writeLong(blob.getExpiryTime());
                if (group.getTimeSeriesType().hasExternalForecastTime())
                    out.writeLong(blob.getExternalForecastingStartTime());
                out.writeByte(blob.getBlobGZipCompressionRatio());
                // Matches the isScalarOrSample condition on the value type that readBlob uses.
                if (!blob.getTimeSeriesGroup().isScalarOrSample())
                    out.writeByte(blob.getAverageSegmentsGZipCompressionRatio());
                out.flush();
                bytesFileSize = outStream.getPos();
            }

            offsets.extend(blob.getRowId(), offset);
            changed = true;
        } catch (final Exception e) {
            clear();
            throw new DataStoreException(format("%s%n%s", e.getMessage(), bytesFile), e);
        }
    }

    /**
     * Appends a segment for rowId in the map for scalar unless one is already recorded; in that
     * case the first saved segment is kept and nothing is written. A failure clears the whole
     * store, as in save.
     */
    void saveSegment(final long rowId, final char scalar, final byte[][] segment) throws DataStoreException {
        final LongLongMap segmentOffsets = segmentsOffsets[scalar - 'a'];
        try (AutoLock auto = randomAccessLock.lock()) {
            synchronized (segmentOffsets) { if (segmentOffsets.containsKey(rowId)) return; }
            final long offset = bytesFileSize;
            try (RandomAccessFileOutputStream outStream = new RandomAccessFileOutputStream(bytesRandomAccessFile,
                    bytesFileSize, AutoLock.NONE);) {
                try (FastDataOutputStream out = new FastDataOutputStream(new FastBufferedOutputStream(outStream, 100))) {
                    CacheFileUtils.writeByteArrays(out, segment);
                }
                // Checks that the bytes appended equal the marshalled size of the segment.
                assert outStream.getPos() == offset + CacheFileUtils.getMarshalledSize(segment);
                bytesFileSize = outStream.getPos();
            }
            synchronized (segmentOffsets) { segmentOffsets.extend(rowId, offset); }
            changed = true;
        } catch (final Exception e) {
            clear();
            throw new DataStoreException(format("%s%n%s", e.getMessage(), bytesFile), e);
        }
    }

    /**
     * Closes the file first and then writes the index when one is configured and something
     * changed. A second call after a close does nothing.
     */
    public void close() throws DataStoreException {
        if (bytesRandomAccessFile == null) return;
        try {
            bytesRandomAccessFile.close();
            bytesRandomAccessFile = null;
            if (bytesIndexFile != null && changed) createBytesIndexFile();
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * True between close and reopen.
     */
    public boolean isClosed() {
        return bytesRandomAccessFile == null;
    }

    /**
     * Reopens the bytes file after close without rereading anything, so the in-memory maps and
     * bytesFileSize from before the close still apply. Throws IllegalStateException if the file is
     * still open.
     */
    void reopen() throws DataStoreException {
        if (bytesRandomAccessFile != null) {
            throw new IllegalStateException("Already open");
        }
        try {
            bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Counts this object's shallow size plus all 27 offset maps, not the bytes file contents.
     */
    @Override
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize() +
                offsets.getMemorySize();
        for (final LongLongMap segmentOffsets : segmentsOffsets) size += segmentOffsets.getMemorySize();
        return size;
    }

    File getBytesFile() {
        return bytesFile;
    }

    long getBytesFileSize() {
        return bytesFileSize;
    }

    /**
     * Drops rowId from the blob map and from every segment map, and returns true if any of them
     * held it. The record bytes remain in the file.
     */
    public boolean remove(final long rowId) {
        boolean removed = offsets.remove(rowId, -1) != -1L;
        for (final LongLongMap segmentOffsets : segmentsOffsets) {
            synchronized (segmentOffsets) { removed |= segmentOffsets.remove(rowId, -1) != -1L; }
        }
        if (removed) changed = true;
        return removed;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // utilities
    // -----------------------------------------------------------------------------------------------------------------

    void removeTemporary() {
        // Drops every negative row id from all maps and marks the store changed if any map shrank.
        final int count = offsets.size();
        removeTemporary(offsets);
        if (offsets.size() != count) changed = true;
        for (final LongLongMap segmentOffsets : segmentsOffsets) {
            synchronized (segmentOffsets) {
                final int segmentCount = segmentOffsets.size();
                removeTemporary(segmentOffsets);
                if (segmentOffsets.size() != segmentCount) changed = true;
            }
        }
    }

    /**
     * Removes entries with negative keys through the iterator and keeps the non-negative ones.
     */
    private static void removeTemporary(final LongLongMap offsets) {
        final Iterator<LongLongMap.Entry> iterator = offsets.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getKey() >= 0) continue;
            iterator.remove();
        }
    }

    /**
     * Adds every blob row id, temporary negative ones included; segment maps are not scanned.
     */
    void retrieveRowIds(final RowIdSet rowIds) {
        for (final LongLongMap.Entry entry : offsets.entrySet()) {
            rowIds.add(entry.getKey());
        }
    }

    /**
     * Counts blob records only, not segments.
     */
    public int count() {
        return offsets.size();
    }

    @Override
    public String toString() {
        return bytesFile + " " + offsets.size();
    }

    public boolean contains(final long rowId) {
        return offsets.containsKey(rowId);
    }

    /**
     * Keeps only the entries whose row id is in rowIds, across all maps, and sets changed when
     * anything was dropped.
     */
    public void remain(final RowIdSet rowIds) {
        final int count = offsets.size();
        remain(offsets, rowIds);
        if (offsets.size() != count) changed = true;
        for (final LongLongMap segmentOffsets : segmentsOffsets) {
            synchronized (segmentOffsets) {
                final int segmentCount = segmentOffsets.size();
                remain(segmentOffsets, rowIds);
                if (segmentOffsets.size() != segmentCount) changed = true;
            }
        }
    }

    /**
     * Iterator removal drops each entry whose key rowIds does not contain.
     */
    private static void remain(final LongLongMap offsets, final RowIdSet rowIds) {
        final Iterator<LongLongMap.Entry> iterator = offsets.entrySet().iterator();
        while (iterator.hasNext()) {
            if (rowIds.contains(iterator.next().getKey())) continue;
            iterator.remove();
        }
    }

    /**
     * Applies remove(long) to each id, so changed is set if any of them was present.
     */
    public void remove(final RowIdSet rowIds) {
        rowIds.forEach((LongConsumer) rowId -> remove(rowId));
    }
}
