/*
 * Keeps an on-disk cache of time series blobs in one random-access bytes file. Each save appends a
 * record made of a 4-byte size, the chunk bytes and then the blob metadata, and an in-memory map
 * from local int id to the record's start offset finds it again. The constructor restores that map
 * from a separate index file and truncates the bytes file to the size recorded there, so records
 * appended after the last index write are dropped. close writes the index back when entries
 * changed. clear, or any failed save, resets the file to just its header. Removing ids only drops
 * map entries, and the record bytes stay in the file until clear.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.UnknownFormatConversionException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.RandomAccessFileOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class TimeSeriesBlobsRandomAccessFile implements MemorySizeProvider {
    private static final Logger log = Logger.getLogger(TimeSeriesBlobsRandomAccessFile.class);
    static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesBlobsRandomAccessFile.class);

    /**
     * Logical end of valid data. save appends here, and the index file records this value so a
     * reopen can cut off anything written later.
     */
    private long bytesFileSize = 0;
    private final File bytesFile;
    private final File bytesIndexFile;

    private RandomAccessFile bytesRandomAccessFile = null;
    /**
     * Maps each local int id to the start of its record, which is the 4-byte size prefix. Lookups
     * use -1 as the absent marker.
     */
    private final IntLongMap offsets = new IntLongMap(100);
    private final long databaseCreationTime;
    /**
     * True when the offsets or the file content no longer match the index file on disk. close
     * rewrites the index only when this is true.
     */
    private boolean changed = false;
    /**
     * Incremented on every clear, including the one the constructor runs for a new or invalid
     * file.
     */
    private int clearCount = 0;

    TimeSeriesBlobsRandomAccessFile(final File bytesFile, final File bytesIndexFile, final long databaseCreationTime)
            throws DataStoreException {
        this.bytesFile = bytesFile;
        this.bytesIndexFile = bytesIndexFile;
        this.databaseCreationTime = databaseCreationTime;
        assert bytesFile != null;
        // Any failure reading the index, including a header mismatch, leaves bytesFileSize at 0.
        // That makes the constructor call clear below, which discards any offsets that were partly
        // loaded.
        if (bytesIndexFile != null && bytesIndexFile.exists()) {
            try {
                readBytesIndexFile();
            } catch (final UnknownFormatConversionException e) {
                if (log.isInfoEnabled())
                    log.info(e.getMessage());
                bytesFileSize = 0;
            } catch (final Exception e) {
                if (log.isInfoEnabled())
                    log.info("Invalid time series bytes file " + e.getMessage() + '\n' + bytesFile, e);
                bytesFileSize = 0;
            }
        }

        assert !FileUtils.isInUse(bytesFile);
        try {
            bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
            // A bytes file longer than the recorded size holds records saved after the last index
            // write. For example, if the index says 5000 and the file is 7200 bytes, it is cut
            // back to 5000 so file and offsets agree. With no usable index, the recorded size is 0
            // and any existing content is cut away without logging.
            if (bytesFileSize != bytesRandomAccessFile.length()) {
                if (bytesFileSize > 0 && log.isInfoEnabled()) //don't report on creating a new file
                    log.info("Bytes file not correctly closed, truncate size to last successful close\n" + bytesFile);
                bytesRandomAccessFile.setLength(bytesFileSize);
            }
        } catch (final IOException e) {
            throw new DataStoreException(e.getMessage(), e);
        }

        final boolean successful = bytesFile.setWritable(true, false);
        assert successful;
        // With no usable index the file is now empty, so clear writes a fresh header. Otherwise
        // the header at offset 0 is checked against the expected type, version and database
        // creation time.
        if (bytesFileSize == 0) {
            clear(); // To create cache file header
            return;
        } else try {
            CacheFileUtils.readCacheFileHeader(bytesIndexFile, new FastDataInputStream(new UnsyncBufferedInputStream(new RandomAccessFileInputStream(
                    bytesRandomAccessFile, 0, (int) bytesRandomAccessFile.length(), ThreadUtils.NO_LOCK))), "TimeSeriesTableBytes", "1.03", databaseCreationTime);
            return; // Cache file is already good
        } catch (final UnknownFormatConversionException e) {
            if (log.isInfoEnabled())
                log.info(e.getMessage());
        } catch (final Exception e) {
            if (log.isEnabledFor(Level.WARN))
                log.warn(e.getMessage(), e);
        }
        // The header check failed, so the file restarts empty rather than keeping records it
        // cannot vouch for.
        clear(); // Create new empty cache file
    }

    /**
     * Resets to a header-only file with no entries. The index file is deleted because it no longer
     * describes the bytes file, and changed is set so close writes a new index.
     */
    public void clear() throws DataStoreException {
        try {
            if (!offsets.isEmpty() && log.isInfoEnabled()) log.info("Time series download cache cleared");
            bytesRandomAccessFile.setLength(0);
            clearCount++;
            try (final FastDataOutputStream stream = new FastDataOutputStream(new FastBufferedOutputStream(new RandomAccessFileOutputStream(bytesRandomAccessFile, 0, ThreadUtils.NO_LOCK)))) {
                CacheFileUtils.writeCacheFileHeader(bytesIndexFile, stream, "TimeSeriesTableBytes", "1.03", databaseCreationTime);
            }
            // bytesFileSize becomes the header length, so the first save appends right after the
            // header.
            bytesFileSize = bytesRandomAccessFile.length();
            offsets.clear();
            changed = true;
            if (bytesIndexFile != null)
                FileUtils.deleteIfExists(bytesIndexFile);
        } catch (final Exception e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    /**
     * Adds only negative local int ids and skips the rest.
     */
    public void findTemporaryLocalIntIds(final IntSet intSet) {
        for (final IntLongMap.Entry entry : offsets.entrySet()) {
            final int localIntId = entry.getKey();
            if (localIntId >= 0)
                continue;
            intSet.add(localIntId);
        }
    }

    public int getClearCount() {
        return clearCount;
    }

    /**
     * The index layout is a cache header, an int bytes-file size, an int entry count, then that
     * many pairs of int id and long offset. Trailing bytes, or a bytes file shorter than the
     * recorded size, make the index invalid, and duplicate ids trip the assertion.
     */
    private void readBytesIndexFile() throws Exception {
        if (log.isDebugEnabled()) log.debug("Read bytes index " + bytesIndexFile);
        assert !FileUtils.isInUse(bytesIndexFile);
        try (final FastDataInputStream dataInputStream = new FastDataInputStream(FileUtils.newBufferedInputStream(bytesIndexFile))) {
            CacheFileUtils.readCacheFileHeader(bytesIndexFile, dataInputStream, "TimeSeriesTableBytesIndex", "1.03", databaseCreationTime);
            this.bytesFileSize = dataInputStream.readInt();
            final int count = dataInputStream.readInt();
            for (int i = 0; i < count; i++) {
                final int localIntId = dataInputStream.readInt();
                final long offset = dataInputStream.readLong();
                final long existing = this.offsets.put(localIntId, offset, -1);
                assert existing == -1;
            }
            if (dataInputStream.read() != -1) throw new IOException("More bytes than expected in " + bytesIndexFile);
            if (log.isDebugEnabled()) log.debug(count + " bytes of blobs available in bytes file");
        }
        assert !FileUtils.isInUse(bytesIndexFile);
        if (bytesFile.length() < bytesFileSize)
            throw new DataStoreException("Can not reopen bytes file:bytesCacheFile.length() < bytesCacheFileSize");
    }

    /**
     * Writes the layout that readBytesIndexFile reads, taking the size from the bytes file length
     * on disk. The transaction is committed only after every entry is written, and changed is
     * cleared only when no exception occurred.
     */
    private void createBytesIndexFile() throws DataStoreException {
        assert !FileUtils.isInUse(bytesIndexFile);
        if (log.isDebugEnabled()) log.debug("Create " + bytesIndexFile);
        assert !FileUtils.isInUse(bytesIndexFile);
        final Transaction transaction = new Transaction();
        try (final FastDataOutputStream dataOutputStream = new FastDataOutputStream(
                FileUtils.newBufferedOutputStream(bytesIndexFile, transaction))) {
            CacheFileUtils.writeCacheFileHeader(bytesIndexFile, dataOutputStream, "TimeSeriesTableBytesIndex",
                    "1.03", databaseCreationTime);
            dataOutputStream.writeInt((int) bytesFile.length());
            dataOutputStream.writeInt(offsets.size());
            for (final IntLongMap.Entry entry : offsets.entrySet()) {
                dataOutputStream.writeInt(entry.getKey());
                dataOutputStream.writeLong(entry.getValue());
            }
            transaction.commit();
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
        changed = false;
        assert !FileUtils.isInUse(bytesIndexFile);
    }

    public boolean isCached(final TimeSeriesBlob blob) {
        return offsets.containsKey(blob.getLocalIntId());

    }

    /**
     * Returns a stream over just the blob payload: it skips the 4-byte size prefix and is limited
     * to blob.getSize() bytes. Returns null if the id has no record.
     */
    public InputStream createInputStream(final TimeSeriesBlob blob) throws IOException {
        final long pos = offsets.get(blob.getLocalIntId(), -1);
        if (pos == -1)
            return null;
        assert blob.getSize() == getLength(pos);

        return new UnsyncBufferedInputStream(new RandomAccessFileInputStream(bytesRandomAccessFile, pos + 4, blob.getSize(), ThreadUtils.NO_LOCK));
    }

    /**
     * Rebuilds blob metadata by reading the size prefix, skipping the payload, then reading fields
     * in the same order save writes them. That includes the optional fields chosen by the group's
     * value type, modifier flag and time series type. The period is not stored and comes from the
     * caller. Returns null if the id is absent, or if the stored system activity, its task run for
     * simulated series, or the modifier cannot be resolved.
     */
    public TimeSeriesBlob readBlob(final int localIntId, final TimeSeriesGroup timeSeriesGroup,
                                   final Period period, final SystemActivityDescriptors systemActivityDescriptors,
                                   final TaskRunDescriptors taskRunDescriptors,
                                   final ModifierDescriptors modifierDescriptors) throws IOException {
        final long pos = offsets.get(localIntId, -1);
        if (pos == -1) return null;
        bytesRandomAccessFile.seek(pos);
        final int size = bytesRandomAccessFile.readInt();
        // For a record at 1000 with size 200, metadata starts at 1204 and the stream may read up
        // to bytesFileSize - 1204 bytes.
        try (final DataInputStream in = new DataInputStream(new UnsyncBufferedInputStream(
                new RandomAccessFileInputStream(bytesRandomAccessFile, pos + 4 + size, bytesFileSize - pos - 4 - size, ThreadUtils.NO_LOCK)))) {
            final String taskRunId = in.readUTF();
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
            if (systemActivityDescriptor == null) return null;
            final int blobId = in.readInt();
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
            if (taskRunDescriptor == null) {
                // Series that are not simulated may lack a task run and fall back to NONE.
                if (timeSeriesGroup.getTimeSeriesType().isSimulated()) return null;
                taskRunDescriptor = TaskRunDescriptor.NONE;
            }
            final int ensemblePartition = in.readInt();
            final byte constantFlag = in.readByte();
            final float maxValue = in.readFloat();
            final int synchLevel = in.readInt();
            // The SAMPLE placeholder string is read and discarded to stay aligned with what save
            // wrote.
            if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) in.readUTF(); // SAMPLES not supported
            final ModifierDescriptor modifierDescriptor;
            if (timeSeriesGroup.isModifier()) {
                final int modifierId = in.readInt();
                modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
                if (modifierDescriptor == null) return null;
            } else
                modifierDescriptor = ModifierDescriptor.NONE;
            final long creationTime = in.readLong();
            final long expiryTime = in.readLong();
            final long externalForecastTime = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING ? in.readLong() : Long.MIN_VALUE;
            return new TimeSeriesBlob(localIntId, systemActivityDescriptor, taskRunDescriptor,
                    ensemblePartition, blobId, synchLevel, modifierDescriptor, period,
                    externalForecastTime, creationTime, expiryTime,
                    -1, timeSeriesGroup, constantFlag, maxValue, size);
        }
    }

    private int getLength(final long pos) throws IOException {
        bytesRandomAccessFile.seek(pos);
        return bytesRandomAccessFile.readInt();
    }

    /**
     * Appends one record at bytesFileSize and registers its offset only after the whole record is
     * written. Any failure clears the entire cache before rethrowing, so no half-written record
     * stays reachable.
     */
    public void save(final TimeSeriesBlob blob, final byte[][] chunks) throws DataStoreException {
        try {
            final long pos = bytesFileSize;
            bytesRandomAccessFile.seek(pos);
            // The prefix is the blob's declared size, which createInputStream and readBlob use as
            // the payload length.
            bytesRandomAccessFile.writeInt(blob.getSize());
            bytesFileSize += 4;
            for (final byte[] chunk : chunks) {
                bytesRandomAccessFile.write(chunk);
                bytesFileSize += chunk.length;
            }

            // output stream for the blob metadata, written after the chunks
            final RandomAccessFileOutputStream stream = new RandomAccessFileOutputStream(bytesRandomAccessFile, bytesFileSize, ThreadUtils.NO_LOCK);
            final FastDataOutputStream out = new FastDataOutputStream(new FastBufferedOutputStream(stream, 100));

            // write extra items like creation time, ensemble partition
            final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
            out.writeUTF(blob.getSystemActivityDescriptor().getId());
            out.writeInt(blob.getBlobId());
            out.writeInt(blob.getEnsemblePartition());
            out.writeByte(blob.getConstantFlag());
            out.writeFloat(blob.getMaxValue());
            out.writeInt(blob.getSynchLevel());
            if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) out.writeUTF(""); // SAMPLES not supported
            if (timeSeriesGroup.isModifier()) {
                assert blob.getModifierDescriptor() != ModifierDescriptor.NONE;
                out.writeInt(blob.getModifierDescriptor().getModifierId());
            }
            out.writeLong(blob.getCreationTime());
            out.writeLong(blob.getExpiryTime());
            if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                assert blob.getExternalForecastingStartTime() != Long.MIN_VALUE;
                out.writeLong(blob.getExternalForecastingStartTime());
            }
            out.close();
            // After close has flushed the metadata, the stream's file pointer is the new end of
            // data. For example, pos 1000, a 200-byte payload and 40 metadata bytes give 1244.
            bytesFileSize = stream.getFilePointer();

            final long existing = this.offsets.put(blob.getLocalIntId(), pos, -1);
            changed = true;
            assert existing == -1;
        } catch (final Exception e) {
            clear(); // next attempt will obtain clean state
            throw new DataStoreException(e);
        }
    }

    /**
     * The random access file is closed first, then the index is rewritten only if something
     * changed. With a null index file only the bytes file remains.
     */
    public void close() throws DataStoreException {
        try {
            if (bytesRandomAccessFile != null) bytesRandomAccessFile.close();
            if (bytesIndexFile != null && changed) {
                createBytesIndexFile();
            }
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE + offsets.getMemorySize();
    }

    public File getBytesFile() {
        return bytesFile;
    }


    public File getBytesIndexFile() {
        return bytesIndexFile;
    }

    public long getBytesFileSize() {
        return bytesFileSize;
    }

    /**
     * Drops only the offset, and the record bytes stay until clear. Returns whether the id was
     * present, and marks changed only in that case.
     */
    public boolean remove(final int localIntId) {
        final boolean res = offsets.remove(localIntId, -1) != -1;
        if (res) changed = true;
        return res;
    }

    public void retrieveLocalIntIds(final IntSet localIntIds) {
        for (final IntLongMap.Entry entry : offsets.entrySet()) {
            localIntIds.add(entry.getKey());
        }
    }

    public int count() {
        return offsets.size();
    }

    @Override
    public String toString() {
        return bytesFile + " " + offsets.size();
    }

    public boolean contains(final int localIntId) {
        return offsets.containsKey(localIntId);
    }

    /**
     * Keeps only ids contained in the given set, and marks changed for each entry removed.
     */
    public void remain(final IntSet allLocalIntIds) {
        for (final Iterator<IntLongMap.Entry> iterator = offsets.entrySet().iterator(); iterator.hasNext(); ) {
            final IntLongMap.Entry entry = iterator.next();
            if (!allLocalIntIds.contains(entry.getKey())) {
                iterator.remove();
                changed = true;
            }
        }
    }

    /**
     * Marks changed even when none of the ids were present.
     */
    public void remove(final IntSet localIntIds) {
        localIntIds.forEach(localIntId -> offsets.remove(localIntId, Integer.MIN_VALUE));
        changed = true;
    }
}
