/*
 * Keeps serialized time series blobs and their per-letter segments in one append-only random
 * access file, with in-memory maps from row id to byte offset for the main blobs and for each of
 * 26 segment letters. save and saveSegment append a record at bytesFileSize and only then record
 * its offset, while readBlob, createInputStream and readSegment seek back to those offsets under
 * randomAccessLock. When an index file is given, close writes the file size and all offset maps to
 * it. The constructor reads them back and truncates the bytes file to that size, so bytes appended
 * after the last successful close are dropped. A failed write, an unreadable index or a bad header
 * leads to clear, which empties the file and every map.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.UnknownFormatConversionException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.RandomAccessFileOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.SAMPLE;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readByteArrays;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readCacheFileHeader;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeByteArrays;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeCacheFileHeader;
import static nl.ixvodex.util.BinaryUtils.getInt;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.ExceptionUtils.ioExceptionWhen;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.ensureWritable;
import static nl.ixvodex.util.FileUtils.newBufferedInputStream;
import static nl.ixvodex.util.FileUtils.newBufferedOutputStream;
import static nl.ixvodex.util.FileUtils.setDefaultPermissions;
import static nl.ixvodex.util.MathUtils.toShortExact;
import static nl.ixvodex.util.MemorySizeUtils.isAlreadyCounted;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ThreadUtils.uninterruptible;

/**
 * The file starts with a cache header, followed by appended records; main blob records are a
 * 4-byte size, the blob bytes and then metadata, while segment records are whatever
 * writeByteArrays produces and carry no size prefix here.
 */
final class TimeSeriesBlobsRandomAccessFile implements MemorySizeProvider {
    /**
     * Used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<TimeSeriesBlobsRandomAccessFile> clasz = Clasz.get(TimeSeriesBlobsRandomAccessFile.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Offset where the next record is appended; it equals the header length right after clear and
     * grows with every save or saveSegment.
     */
    private long bytesFileSize = 0;
    private final File bytesFile;
    /**
     * When null, nothing is persisted between sessions and the constructor refuses a bytes file
     * that already has content.
     */
    @Nullable private final File bytesIndexFile;
    /**
     * Guards every seek, read and write on bytesRandomAccessFile; streams created while it is
     * already held get AutoLock.NONE so the lock is not taken twice.
     */
    private final AutoLock randomAccessLock = new AutoLock("randomAccess");
    /**
     * Null between close and reopen; isClosed reports exactly this.
     */
    @Nullable private RandomAccessFile bytesRandomAccessFile;
    /**
     * Row id to offset of the record's 4-byte size prefix; -1 is used as the absent marker in
     * lookups, which cannot clash because every record lies after the header.
     */
    private final LongLongMap offsets = new LongLongMap(100);
    // one offsets map per segment letter 'a'..'z'
    private final LongLongMap[] segmentsOffsets = LongLongMap.clasz.withInitial(26, LongLongMap::new);
    /**
     * Written into and checked against each header, so files written under another regeneration
     * time are rejected and cleared.
     */
    private final long globalRowIdRegenerationTime;
    /**
     * Set by any change to the file or the maps; close writes the index file only while this is
     * true.
     */
    private boolean changed = false;
    /**
     * Incremented on every clear, so callers comparing getClearCount values can tell that earlier
     * offsets were thrown away.
     */
    private int clearCount = 0;
    /**
     * Reused by save as the buffer of its output stream; this is only sound because save runs
     * under randomAccessLock.
     */
    private final byte[] outputBuffer = new byte[8192];
    // upper bound of the metadata written after the blob bytes
    private static final int MAX_BLOB_METADATA_BYTES_COUNT = 179;

    /**
     * With every optional field present the metadata takes 51 bytes plus the encoded system
     * activity id (2-byte UTF length, three ints, a byte, a float, the empty text UTF, the
     * modifier int, three longs and two bytes), so 179 leaves room for an id of up to 128 encoded
     * bytes.
     */
    private final byte[] buffer = new byte[MAX_BLOB_METADATA_BYTES_COUNT];

    /**
     * The index file is read first because it sets bytesFileSize; opening the bytes file then
     * compares that size with the real length before any header check.
     */
    TimeSeriesBlobsRandomAccessFile(File bytesFile, @Nullable File bytesIndexFile, long globalRowIdRegenerationTime) throws DataStoreException {
        this.bytesFile = bytesFile;
        this.bytesIndexFile = bytesIndexFile;
        this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;

        // Any failure reading the index leaves bytesFileSize at 0, which later forces clear and
        // discards offsets that were read only partly.
        if (bytesIndexFile != null && bytesIndexFile.exists()) {
            try {
                readBytesIndexFile();
            }
            catch (UnknownFormatConversionException e) {
                log.info(e.getMessage());
                bytesFileSize = 0;
            }
            catch (Exception e) {
                log.info("Invalid time series bytes file %s%n%s", e, bytesFile);
                bytesFileSize = 0;
            }
        }

        try {
            ensureDirExists(bytesFile.getParentFile());
            boolean created = !bytesFile.exists();
            bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
            if (created) setDefaultPermissions(bytesFile);
            // A mismatch means either a fresh session without index over existing data, or bytes
            // appended after the last index was written, for example by a crash before close.
            if (bytesFileSize != bytesRandomAccessFile.length()) {
                if (bytesIndexFile == null) throw new DataStoreException(String.format("%s already exists", bytesFile));
                log.info("Bytes file not correctly closed, truncate size to last successful close%n%s", bytesFile);
                try {
                    // Truncating removes records whose offsets never reached the index; if it
                    // fails the size is set to 0 so the file is cleared below.
                    bytesRandomAccessFile.setLength(bytesFileSize);
                }
                catch (IOException e) {
                    bytesFileSize = 0;
                }
            }
        }
        catch (Exception e) {
            // Cleanup and diagnosis: closes the half-opened file, then reports low disk space
            // (under 100 MB free in the parent directory), then missing write permission, and
            // otherwise the original error.
            if (bytesRandomAccessFile != null) try {
                bytesRandomAccessFile.close();
            }
            catch (IOException e2) {
                log.warn(e2);
            }
            if (bytesFile.getParentFile().getUsableSpace() < 100 * 1024 * 1024)
                throw new DataStoreException(String.format("Out of diskspace %s%n%s", e.getMessage(), bytesFile));
            try {
                ensureWritable(bytesFile);
            }
            catch (IOException e1) {
                throw new DataStoreException(String.format("No permissions to write to %s", bytesFile), e1);
            }
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile), e);
        }

        // Zero covers a new file, a missing or unreadable index and a failed truncation; all of
        // them start over with an empty file holding only the header.
        if (bytesFileSize == 0) {
            clear();
            return;
        }

        try {
            long length = bytesRandomAccessFile.length();
            assert bytesIndexFile != null;
            // Only validates the header of the existing file against the expected name, version
            // and regeneration time; a mismatch falls through to clear.
            readCacheFileHeader(
                FastBufferedInputStream.create(
                    new RandomAccessFileInputStream(
                        bytesRandomAccessFile,
                        0,
                        length,
                        randomAccessLock
                    ),
                    "blob",
                    length
                ),
                "TimeSeriesTableBytes",
                "2.00",
                globalRowIdRegenerationTime
            );
            return;
        }
        catch (UnknownFormatConversionException e) {
            log.info(e.getMessage());
        }
        catch (Exception e) {
            log.warn(e);
        }

        clear();
    }

    /**
     * Truncates the file to zero and rewrites just the header under randomAccessLock, then empties
     * the main map and all 26 segment maps, each segment map under its own monitor as elsewhere.
     */
    public void clear() throws DataStoreException {
        assert bytesRandomAccessFile != null;
        try (AutoLock ignored = randomAccessLock.lock()) {
            bytesRandomAccessFile.setLength(0);
            clearCount++;

            try (FastBufferedOutputStream stream =
                FastBufferedOutputStream.create(
                    new RandomAccessFileOutputStream(
                        bytesRandomAccessFile,
                        0,
                        AutoLock.NONE
                    ),
                    bytesRandomAccessFile
                )
            ) {
                writeCacheFileHeader(
                    stream,
                    "TimeSeriesTableBytes",
                    "2.00",
                    globalRowIdRegenerationTime
                );
            }

            // After this the file length equals the header length, so the next save appends right
            // after the header.
            bytesFileSize = bytesRandomAccessFile.length();
            offsets.clear();
            forEach(segmentsOffsets, given -> {
                synchronized (given) {
                    given.clear();
                }
            });
            changed = true;

            // Deleting the index means a crash before the next close cannot restore offsets that
            // point into the discarded data.
            if (bytesIndexFile != null) deleteIfExists(bytesIndexFile);
        }
        catch (Exception e) {
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile), e);
        }
    }
    /**
     * Negative row ids count as temporary here; only the main map is scanned, not the segment
     * maps.
     */
    void findTemporaryRowIds(RowIdSet rowIdSet) {
        for (LongLongMap.Entry entry : offsets.entrySet()) {
            long rowId = entry.getKey();
            if (rowId >= 0) continue;
            rowIdSet.add(rowId);
        }
    }

    int getClearCount() {
        return clearCount;
    }

    /**
     * Index layout: header, the bytes file size as a long, the main offsets, then the 26 segment
     * maps in letter order, and nothing after them.
     */
    private void readBytesIndexFile() throws Exception {
        log.debug("Read bytes index %s", bytesIndexFile);
        assert ensureWritable(bytesIndexFile);
        assert bytesIndexFile != null;
        try (AsynchronousInputStream stream = newBufferedInputStream(bytesIndexFile)) {
            readCacheFileHeader(stream, "TimeSeriesTableBytesIndex", "2.00", globalRowIdRegenerationTime);
            bytesFileSize = stream.readLong();

            readOffsets(stream, offsets);
            forEach(segmentsOffsets, given -> readOffsets(stream, given));
            // Trailing bytes mean the layout does not match, which the constructor treats like any
            // other unreadable index.
            ioExceptionWhen(stream.read() != -1, "More bytes than expected in %s", bytesIndexFile);
        }
        assert ensureWritable(bytesIndexFile);
        // An index claiming more bytes than the file holds cannot be used, because truncation can
        // only shrink the file.
        if (bytesFile.length() < bytesFileSize)
            throw new DataStoreException(String.format("Can not reopen bytes file:" +
                "bytesCacheFile.length() < bytesCacheFileSize%n%s", bytesFile));
    }
    /**
     * Reads an int count followed by that many key and offset long pairs, the inverse of
     * writeOffsets.
     */
    private static void readOffsets(FastBufferedInputStream stream, LongLongMap offsets) throws IOException {
        int offsetCount = stream.readInt();
        for (int i = 0; i < offsetCount; i++) offsets.extend(stream.readLong(), stream.readLong());
    }

    /**
     * Called from close after the random access file is closed, so bytesFile.length() is the final
     * length that the next constructor compares against.
     */
    private void createBytesIndexFile() throws Exception {
        assert ensureWritable(bytesIndexFile);
        log.debug("Create %s", bytesIndexFile);

        // Runs uninterruptibly inside a Transaction; the index is written through that transaction
        // and committed only after all maps are written.
        try (
            UncheckedAutoCloseable ignored = uninterruptible();
            Transaction transaction = new Transaction();
            AsynchronousOutputStream stream = newBufferedOutputStream(bytesIndexFile, transaction)) {
            writeCacheFileHeader(stream, "TimeSeriesTableBytesIndex", "2.00", globalRowIdRegenerationTime);
            stream.writeLong(bytesFile.length());
            writeOffsets(stream, offsets);
            forEach(segmentsOffsets, offsets -> writeOffsets(stream, offsets));
            transaction.commit();
        }
        catch (Exception e) {
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile), e);
        }

        // Reset only after a successful commit, so a failed write keeps changed set.
        changed = false;
        assert ensureWritable(bytesIndexFile);
    }
    /**
     * Writes the map size as an int and then each entry as two longs, the layout readOffsets
     * expects.
     */
    private static void writeOffsets(FastBufferedOutputStream stream, LongLongMap offsets) throws IOException {
        stream.writeInt(offsets.size());
        for (LongLongMap.Entry entry : offsets.entrySet()) {
            stream.writeLong(entry.getKey());
            stream.writeLong(entry.getValue());
        }
    }

    /**
     * Looks only at the main blob map; segments stored for the row do not count.
     */
    boolean isCached(TimeSeriesBlob timeSeriesBlob) {
        return offsets.containsKey(timeSeriesBlob.getRowId());
    }

    /**
     * Returns a stream over the blob bytes only, starting after the 4-byte size prefix, or null
     * when the row has no main record.
     */
    @Nullable FastBufferedInputStream createInputStream(TimeSeriesBlob blob) throws IOException {
        long offset = offsets.get(blob.getRowId(), -1);
        if (offset == -1) return null;
        // When the blob carries no exact size it is read from the prefix; for example a record at
        // offset 1000 whose prefix holds 250 gives a stream over bytes 1004 to 1253.
        long size = blob.isExactSizeSet() ? blob.getSize() : getLength(offset);
        assert !blob.isExactSizeSet() || size == blob.getSize();
        // The stream gets randomAccessLock rather than AutoLock.NONE because the lock is not held
        // by this method while the stream is read.
        return FastBufferedInputStream.create(
            new RandomAccessFileInputStream(
                bytesRandomAccessFile,
                offset + 4,
                size,
                randomAccessLock
            ),
            "blob",
            size
        );
    }

    /**
     * The caller supplies the segment size because segment records carry no length prefix; returns
     * null when the segment was never saved for this row.
     */
    @Nullable byte[][] readSegment(long rowId, char segmentLetter, int size) throws IOException {
        // Segment letters must be 'a' to 'z'; any other character falls outside the 26 maps and
        // throws ArrayIndexOutOfBoundsException.
        LongLongMap offsets = segmentsOffsets[segmentLetter - 'a'];
        long offset;
        // The segment map is consulted under its own monitor and released before taking
        // randomAccessLock, so the two are never held here in the opposite order to saveSegment.
        synchronized (offsets) {
            offset = offsets.get(rowId, -1);
        }
        if (offset == -1) return null;
        try (
            AutoLock ignored = randomAccessLock.lock();
            FastBufferedInputStream inputStream = FastBufferedInputStream.create(
                new RandomAccessFileInputStream(bytesRandomAccessFile, offset, size, AutoLock.NONE),
                "blob",
                size
            )
        ) {
            return readByteArrays(inputStream, size);
        }
    }

    /**
     * Rebuilds a TimeSeriesBlob from its stored metadata, without reading the blob bytes, and
     * returns null when the row has no record or a stored descriptor cannot be resolved.
     */
    @Nullable TimeSeriesBlob readBlob(
        long rowId,
        TimeSeriesGroup timeSeriesGroup,
        String locationId,
        Ensemble ensemble,
        Period period,
        TaskRunDescriptors taskRunDescriptors,
        ModifierDescriptors modifierDescriptors
    ) throws IOException {
        long offset = offsets.get(rowId, -1);
        if (offset == -1) return null;
        SystemActivityDescriptors systemActivityDescriptors = taskRunDescriptors.getSystemActivityDescriptors();

        assert bytesRandomAccessFile != null;

        try (AutoLock ignored = randomAccessLock.lock()) {
            // Seeks to the size prefix and then past the blob bytes, so the buffer starts at the
            // metadata written by save.
            bytesRandomAccessFile.seek(offset);
            int blobSize = readInt();
            bytesRandomAccessFile.seek(offset + 4 + blobSize);

            // May read fewer bytes at the end of the file or more than the metadata, running into
            // the next record; parsing consumes only the fields it needs.
            int length = fillBuffer();

            // Fields are read in exactly the order save writes them, and optional fields depend on
            // the same group properties; changing one side without the other shifts every later
            // field.
            try (FastByteArrayInputStream stream = new FastByteArrayInputStream(buffer, 0, length)) {
                SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(stream.readUTF());
                // An unknown system activity id makes the whole blob unreadable rather than
                // failing.
                if (systemActivityDescriptor == null) return null;
                int blobId = stream.readInt();
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
                // Without a task run the blob is dropped only when the group requires a module run
                // and the activity is not from an archive; otherwise it is returned with
                // TaskRunDescriptor.NONE.
                if (taskRunDescriptor == null)
                    if (timeSeriesGroup.isModuleRunRequired() && !systemActivityDescriptor.getType().isFromArchive()) return null;
                    else taskRunDescriptor = TaskRunDescriptor.NONE;
                // Stored as an int but must fit in a short; a larger value makes toShortExact
                // throw.
                short partition = toShortExact(stream.readInt());
                byte constantFlag = stream.readByte();
                float maxValue = stream.readFloat();
                int synchLevel = stream.readInt();
                // save always writes an empty string here for sample groups; it is read only to
                // skip it.
                if (timeSeriesGroup.getValueType() == SAMPLE) stream.readUTF(); // textValue
                ModifierDescriptor modifierDescriptor;
                // Modifier groups store the modifier id, and a modifier unknown to
                // modifierDescriptors makes the blob null.
                if (timeSeriesGroup.isModifier()) {
                    modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, stream.readInt());
                    if (modifierDescriptor == null) return null;
                }
                else modifierDescriptor = ModifierDescriptor.NONE;
                long creationTime = stream.readLong();
                long expirationTime = stream.readLong();
                // Long.MIN_VALUE marks series types that have no external forecast time.
                long externalForecastingStartTime =
                    timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ?
                        stream.readLong() :
                        Long.MIN_VALUE;
                byte blobGZipCompressionRatio = stream.readByte();
                // Scalar and sample groups store no segment compression ratio, so 0 is used for
                // them.
                byte averageSegmentsGZipCompressionRatio = timeSeriesGroup.getValueType().isScalarOrSample() ? 0 : stream.readByte();
                // blobSize comes from the record's size prefix, so the returned blob has the
                // stored size even though its bytes are not read.
                return new TimeSeriesBlob(
                    rowId,
                    systemActivityDescriptor,
                    taskRunDescriptor,
                    partition,
                    blobId,
                    synchLevel,
                    modifierDescriptor,
                    period,
                    externalForecastingStartTime,
                    creationTime,
                    expirationTime,
                    -1,
                    timeSeriesGroup,
                    locationId,
                    ensemble,
                    constantFlag,
                    maxValue,
                    blobSize,
                    blobGZipCompressionRatio,
                    averageSegmentsGZipCompressionRatio
                );
            }
        }
    }

    /**
     * Repeats reads until the buffer is full or end of file and returns the number of bytes read,
     * which is at most 179.
     */
    private int fillBuffer() throws IOException {
        assert bytesRandomAccessFile != null;
        int read = 0;
        while (read < buffer.length) {
            int length = bytesRandomAccessFile.read(buffer, read, buffer.length - read);
            if (length == -1) break;
            read += length;
        }
        return read;
    }

    /**
     * Reads the 4-byte size prefix at the given offset under randomAccessLock.
     */
    private int getLength(long offset) throws IOException {
        assert bytesRandomAccessFile != null;
        try (AutoLock ignored = randomAccessLock.lock()) {
            bytesRandomAccessFile.seek(offset);
            return readInt();
        }
    }

    /**
     * Reads four bytes at the current position and decodes them with BinaryUtils.getInt; callers
     * must have positioned the file and hold randomAccessLock.
     */
    private int readInt() throws IOException {
        assert bytesRandomAccessFile != null;
        byte[] buf = new byte[4];
        bytesRandomAccessFile.read(buf);
        return getInt(buf, 0);
    }

    /**
     * Appends a full blob record at the end of the file; an existing offset for the same row id is
     * replaced by extend and the old bytes stay in the file unreferenced.
     */
    void save(TimeSeriesBlob blob, byte[][] serializedSeries) throws DataStoreException {
        try {
            // Uninterruptible so a thread interrupt cannot stop the write halfway, and under
            // randomAccessLock so outputBuffer and bytesFileSize are used by one writer at a time.
            try (
                UncheckedAutoCloseable ignored = uninterruptible();
                AutoLock ignored2 = randomAccessLock.lock()) {
                long offset = bytesFileSize;
                try (RandomAccessFileOutputStream rawOutputStream =
                    new RandomAccessFileOutputStream(bytesRandomAccessFile, offset, AutoLock.NONE)) {

                    try (FastBufferedOutputStream stream =
                        new FastBufferedOutputStream(rawOutputStream, outputBuffer)) {

                        assert blob.getSize() == ByteArrayUtils.countElements(serializedSeries);
                        // The size prefix is an int; a blob of 2 GiB or more makes toIntExact
                        // throw, which ends up in clear below.
                        stream.writeInt(Math.toIntExact(blob.getSize()));
                        // The blob bytes are the concatenation of all arrays in serializedSeries,
                        // whose total must match blob.getSize().
                        for (byte[] bytes : serializedSeries) stream.write(bytes);
                        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                        stream.writeUTF(blob.getSystemActivityDescriptor().getId());
                        stream.writeInt(blob.getBlobId());
                        stream.writeInt(blob.getPartition());
                        stream.writeByte(blob.getConstantFlag());
                        stream.writeFloat(blob.getMaxValue());
                        stream.writeInt(blob.getSynchLevel());
                        // Writes the placeholder text value that readBlob skips, keeping both
                        // sides aligned.
                        if (timeSeriesGroup.getValueType() == SAMPLE) stream.writeUTF("");
                        if (timeSeriesGroup.isModifier()) {
                            assert !blob.getModifierDescriptor().isNone();
                            stream.writeInt(blob.getModifierDescriptor().getModifierId());
                        }
                        stream.writeLong(blob.getCreationTime());
                        stream.writeLong(blob.getExpiryTime());
                        if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
                            stream.writeLong(blob.getExternalForecastingStartTime());
                        stream.writeByte(blob.getBlobGZipCompressionRatio());
                        // Mirrors the check in readBlob: only groups that are not scalar or sample
                        // store the segment compression ratio.
                        if (!blob.getTimeSeriesGroup().isScalarOrSample())
                            stream.writeByte(blob.getAverageSegmentsGZipCompressionRatio());
                    }

                    // Read after the buffered stream is closed and flushed, so the position
                    // includes the whole record.
                    bytesFileSize = rawOutputStream.getPos();
                }

                // The offset is recorded only after the record is fully written, so a lookup never
                // finds a half-written record.
                offsets.extend(blob.getRowId(), offset);
                changed = true;
            }
        }
        catch (Exception e) {
            // A failed append leaves bytes of unknown length at the end, so the whole file is
            // cleared and every cached blob and segment is discarded.
            clear();
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile), e);
        }
    }

    /**
     * Appends a segment record unless one already exists for the row and letter, in which case
     * nothing is written; a failure clears the whole file like save.
     */
    void saveSegment(long rowId, char segmentLetter, int size, byte[][] series) throws DataStoreException {
        LongLongMap offsets = segmentsOffsets[segmentLetter - 'a'];

        try {
            try (
                UncheckedAutoCloseable ignored = uninterruptible();
                AutoLock ignored2 = randomAccessLock.lock()) {
                synchronized (offsets) {
                    // randomAccessLock is taken before the segment map monitor here, and no method
                    // shown takes them in the opposite order.
                    if (offsets.containsKey(rowId)) return;
                }
                long offset = bytesFileSize;
                try (RandomAccessFileOutputStream rawOutputStream = new RandomAccessFileOutputStream(
                    bytesRandomAccessFile,
                    bytesFileSize,
                    AutoLock.NONE
                )) {
                    // Uses a new stream of its own rather than outputBuffer.
                    try (FastBufferedOutputStream stream = new FastBufferedOutputStream(rawOutputStream, 100L)) {
                        writeByteArrays(stream, size, series);
                    }
                    bytesFileSize = rawOutputStream.getPos();
                }

                // The offset is published only after writeByteArrays finished and bytesFileSize
                // moved past the record.
                synchronized (offsets) {
                    offsets.extend(rowId, offset);
                }
                changed = true;
            }
        }
        catch (Exception e) {
            clear();
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile), e);
        }
    }

    /**
     * Closing twice is a no-op; the index is written only after the data file is closed and only
     * if something changed since the last index write.
     */
    public void close() throws DataStoreException {
        if (bytesRandomAccessFile == null) return;
        try {
            bytesRandomAccessFile.close();
            bytesRandomAccessFile = null;
            // Without an index file, offsets live only in memory and are lost on close.
            if (bytesIndexFile != null && changed) createBytesIndexFile();
        }
        catch (Exception e) {
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile));
        }
    }

    public boolean isClosed() {
        return bytesRandomAccessFile == null;
    }

    /**
     * Reopens the same bytes file without reading the index or touching the maps, so the offsets
     * from before close stay valid; throws when the file is already open.
     */
    void reopen() throws DataStoreException {
        illegalStateWhen(bytesRandomAccessFile != null, "Already open");
        try {
            bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
        }
        catch (Exception e) {
            throw new DataStoreException(String.format("%s%n%s", e.getMessage(), bytesFile));
        }
    }

    /**
     * Counts the main offsets map on top of the shallow size; isAlreadyCounted returns 0 for an
     * instance that was already counted in the same pass.
     */
    @Override public long getMemorySize() {
        if (isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + offsets.getMemorySize();
    }

    File getBytesFile() {
        return bytesFile;
    }

    long getBytesFileSize() {
        return bytesFileSize;
    }

    /**
     * Removes the row from the main map and every segment map and reports whether any of them held
     * it; the record bytes stay in the file.
     */
    public boolean remove(long rowId) {
        boolean changed = offsets.remove(rowId, -1) != -1;

        for (LongLongMap offsets : segmentsOffsets) {
            synchronized (offsets) {
                changed |= offsets.remove(rowId, -1) != -1;
            }
        }
        if (changed) this.changed = true;
        return changed;
    }

    /**
     * Drops every entry with a negative row id from all maps, each segment map under its own
     * monitor; unlike remove, changed is not set.
     */
    void removeTemporary() {
        removeTemporary(offsets);
        for (LongLongMap offsets : segmentsOffsets)
            synchronized (offsets) {
                removeTemporary(offsets);
            }
    }
    private static void removeTemporary(LongLongMap offsets) {
        Iterator<LongLongMap.Entry> it = offsets.entrySet().iterator();
        while (it.hasNext()) {
            LongLongMap.Entry entry = it.next();
            // Zero and positive row ids are kept; only negative ones are removed.
            if (entry.getKey() >= 0) continue;
            it.remove();
        }
    }

    /**
     * Adds the row ids of all main blob records; segment-only rows are not added.
     */
    void retrieveRowIds(RowIdSet existingRowIds) {
        for (LongLongMap.Entry entry : offsets.entrySet()) existingRowIds.add(entry.getKey());
    }

    /**
     * Counts main blob records only, not segments.
     */
    public int count() {
        return offsets.size();
    }

    @Override public String toString() {
        return bytesFile + " " + offsets.size();
    }

    /**
     * Checks the main map only, like isCached.
     */
    public boolean contains(long rowId) {
        return offsets.containsKey(rowId);
    }

    /**
     * Keeps only the rows in the given set, in the main map and in every segment map; everything
     * else is dropped and changed is not set.
     */
    void remain(RowIdSet rowIds) {
        remain(offsets, rowIds);
        for (LongLongMap offsets : segmentsOffsets)
            synchronized (offsets) {
                remain(offsets, rowIds);
            }
    }
    private static void remain(LongLongMap offsets, RowIdSet rowIds) {
        Iterator<LongLongMap.Entry> it = offsets.entrySet().iterator();
        while (it.hasNext()) {
            LongLongMap.Entry entry = it.next();
            if (rowIds.contains(entry.getKey())) continue;
            it.remove();
        }
    }

    /**
     * Removes the given rows from the main map only; segment maps and the changed flag are left as
     * they are.
     */
    public void remove(RowIdSet rowIds) {
        rowIds.forEach((LongConsumer) rowId -> offsets.remove(rowId, Long.MIN_VALUE));
    }
}
