/*
 * Keeps a cache of time series blobs in one append-only bytes file, with an optional index file
 * that maps row ids to the offset of each blob's record. Each record is a 4-byte blob size, the
 * blob bytes, then a metadata trailer whose fields depend on the blob's group. The index file is
 * read once when the file is opened and is rewritten on close only when the offsets have changed.
 * If the index is missing, unreadable or does not match the bytes file, the constructor empties
 * the bytes file and keeps only a fresh header. Calls on the random access file after close need
 * reopen first.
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.MemorySizeProvider;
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

/**
 * Offsets are held in memory and persisted only through the index file, so a crash between save
 * and close loses the new index entries and the next open truncates the bytes file back to the
 * size recorded at the last close.
 */
class TimeSeriesBlobsRandomAccessFile implements MemorySizeProvider {
	public static final Clasz<TimeSeriesBlobsRandomAccessFile> clasz = Clasz.get(TimeSeriesBlobsRandomAccessFile.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Logical end of the data: the next record is appended here, and it can be smaller than the
     * physical file length after a crash.
     */
    private long bytesFileSize = 0;
    private final File bytesFile;
    private final File bytesIndexFile;
    private RandomAccessFile bytesRandomAccessFile;
	/**
	 * Row id to the file position of that blob's 4-byte size prefix; negative row ids are the ones
	 * findTemporaryRowIds and removeTemporary act on.
	 */
	private final LongLongMap offsets = new LongLongMap(100);
	private final long globalRowIdRegenerationTime;
    /**
     * Set by any change to the offsets or the file, and cleared only once the index file has been
     * written.
     */
    private boolean changed = false;
	/**
	 * Counts calls to clear; when it changes, the cached blobs have been dropped.
	 */
	private int clearCount = 0;

	TimeSeriesBlobsRandomAccessFile(final File bytesFile, final File bytesIndexFile, final long globalRowIdRegenerationTime) throws DataStoreException {
        this.bytesFile = bytesFile;
        this.bytesIndexFile = bytesIndexFile;
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;

		assert bytesFile != null;

		// Without a usable index, bytesFileSize stays 0, which makes the code below empty the
		// bytes file.
		if (bytesIndexFile != null && bytesIndexFile.exists()) {
			try {
                readBytesIndexFile();
            }
			catch (final UnknownFormatConversionException e) {
				if(log.isInfoEnabled()) {
					log.info(e.getMessage());
				}
				bytesFileSize = 0; // index file can not be read, clear bytes file
			}
			catch (final Exception e) {
				if(log.isInfoEnabled()) {
					log.info("Invalid time series bytes file " + e.getMessage() + "\n" + bytesFile, e);
				}
				bytesFileSize = 0; // index file can not be read, clear bytes file
			}
		}

        try {
			FileUtils.ensureDirExists(bytesFile.getParentFile());
			final boolean created = !bytesFile.exists();
			bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
			if(created) {
				FileUtils.setDefaultPermissions(bytesFile);
			}
			// A length that differs from the size recorded in the index means the last session did
			// not close properly; bytes past the recorded size belong to no index entry, so they
			// are cut off.
			if (bytesFileSize != bytesRandomAccessFile.length()) {
				log.info("Bytes file not correctly closed, truncate size to last successful close\n" + bytesFile);
				try {
					bytesRandomAccessFile.setLength(bytesFileSize);
				}
				catch (IOException e) {
					// Size 0 makes the clear below reset the file, because its tail can no longer
					// be trusted.
					bytesFileSize = 0; // truncation failed, clear bytes file
				}
			}
		}

		catch (final Exception e) {
			// With less than 100 MB free the failure is reported as a disk space problem;
			// otherwise a write permission check is tried, and if it passes the original exception
			// is rethrown.
			if (bytesFile.getParentFile().getUsableSpace() < 100 * 1024 * 1024) {
				throw new DataStoreException("Out of diskspace " + e.getMessage());
			}
            else {
                try {
                    FileUtils.ensureWritable(bytesFile);
                }
                catch (final IOException e1) {
                    throw new DataStoreException("No permissions to write to " + e1.getMessage(), e1);
                }
            }
			throw new DataStoreException(e.getMessage(), e);
		}

		if (bytesFileSize == 0L) {
			clear();
		}
        else {
			// Even with a valid index, the bytes file's own header must match the name, version
			// and regeneration time, or all content is dropped.
			try {
				CacheFileUtils.readCacheFileHeader( //
						bytesIndexFile, //
						new FastDataInputStream(new UnsyncBufferedInputStream(new RandomAccessFileInputStream(bytesRandomAccessFile, 0, (int) bytesRandomAccessFile.length(), AutoLock.NONE))), "TimeSeriesTableBytes", "1.06",
						globalRowIdRegenerationTime);
			}
			catch (final UnknownFormatConversionException e) {
				if(log.isInfoEnabled()) {
					log.info(e.getMessage());
				}
				clear();
			}
			catch (final Exception e) {
				if(log.isWarnEnabled()) {
					log.warn(e.getMessage(), e);
				}
				clear();
			}
        }
    }

	/**
	 * Truncates to zero, writes a fresh header and sets bytesFileSize to the header length, so the
	 * first saved record starts right after the header. The index file is deleted so a later open
	 * cannot pair stale offsets with the emptied file.
	 */
	public void clear() throws DataStoreException {
		try {
			bytesRandomAccessFile.setLength(0);
			clearCount++;
			try(final FastDataOutputStream stream = new FastDataOutputStream(new FastBufferedOutputStream(new RandomAccessFileOutputStream(bytesRandomAccessFile, 0, AutoLock.NONE)))) {
				CacheFileUtils.writeCacheFileHeader(stream, "TimeSeriesTableBytes", "1.06", globalRowIdRegenerationTime);
            }
            bytesFileSize = bytesRandomAccessFile.length();
			offsets.clear();
            changed = true;

            if (bytesIndexFile != null) {
                FileUtils.deleteIfExists(bytesIndexFile);
            }
		}
		catch (final Exception e) {
			throw new DataStoreException(e.getMessage(), e);
		}
	}

    /**
     * Adds every cached row id below zero to the set.
     */
    void findTemporaryRowIds(final RowIdSet set) {
		for (final LongLongMap.Entry entry : offsets.entrySet()) {
			final long rowId = entry.getKey();
			if (rowId < 0) {
				set.add(rowId);
			}
		}
    }

	int getClearCount() {
		return clearCount;
	}

	/**
	 * Index layout: header, the bytes file size at the last close, an entry count, then that many
	 * (row id, offset) long pairs. Trailing bytes, or a bytes file shorter than the recorded size,
	 * make the index invalid and the caller clears the cache.
	 */
	private void readBytesIndexFile() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Read bytes index " + bytesIndexFile);
		}
		assert FileUtils.ensureWritable(bytesIndexFile);
		try (final FastDataInputStream stream = new FastDataInputStream(FileUtils.newBufferedInputStream(bytesIndexFile))) {
			CacheFileUtils.readCacheFileHeader(bytesIndexFile, stream, "TimeSeriesTableBytesIndex", "1.06", globalRowIdRegenerationTime);
			bytesFileSize = stream.readLong();
			final int offsetCount = stream.readInt();
			for (int i = 0; i < offsetCount; i++) {
				final long rowId = stream.readLong();
				final long offset = stream.readLong();
				offsets.extend(rowId, offset);
			}
			if (stream.read() != -1) {
				throw new IOException("More bytes than expected in " + bytesIndexFile);
			}
			if (log.isDebugEnabled()) {
				log.debug(offsetCount + " bytes of blobs available in bytes file");
			}
		}
		assert FileUtils.ensureWritable(bytesIndexFile);
		if(bytesFile.length() < bytesFileSize) {
			throw new DataStoreException("Can not reopen bytes file:bytesCacheFile.length() < bytesCacheFileSize");
		}
	}

	/**
	 * Written inside a Transaction, so the index file is only committed after every entry has been
	 * written. The size written is the current file length, which the constructor later compares
	 * with the actual length to detect an unclean close.
	 */
	private void createBytesIndexFile() throws Exception {
		assert FileUtils.ensureWritable(bytesIndexFile);
		if (log.isDebugEnabled()) {
			log.debug("Create " + bytesIndexFile);
		}
		try (final Transaction transaction = new Transaction();
			 final FastDataOutputStream stream = new FastDataOutputStream(FileUtils.newBufferedOutputStream(bytesIndexFile, transaction))) {
			CacheFileUtils.writeCacheFileHeader(stream, "TimeSeriesTableBytesIndex", "1.06", globalRowIdRegenerationTime);
			stream.writeLong(bytesFile.length());
			stream.writeInt(offsets.size());
			for (final LongLongMap.Entry entry : offsets.entrySet()) {
				stream.writeLong(entry.getKey());
				stream.writeLong(entry.getValue());
			}
			transaction.commit();
		}
		catch (final Exception e) {
			throw new DataStoreException(e);
		}
		changed = false;
		assert FileUtils.ensureWritable(bytesIndexFile);
	}

    /**
     * True only when this file holds a record for the blob's row id.
     */
    boolean isCached(final TimeSeriesBlob blob) {
		return offsets.containsKey(blob.getRowId());
    }

	/**
	 * Returns a stream over just the blob bytes, skipping the 4-byte size prefix, or null when the
	 * row id is not cached.
	 */
	public InputStream createInputStream(final TimeSeriesBlob blob) throws IOException {
		final long offset = offsets.get(blob.getRowId(), -1L);
		if (offset == -1) {
			return null;
		}

		assert blob.getSize() == getLength(offset);
		return new UnsyncBufferedInputStream(new RandomAccessFileInputStream(bytesRandomAccessFile, offset + 4, blob.getSize(), AutoLock.NONE));
    }

	/**
	 * Rebuilds a TimeSeriesBlob from the metadata trailer stored after the blob bytes. Returns
	 * null when the row id is not cached or when a referenced system activity, task run or
	 * modifier descriptor can no longer be found.
	 */
	TimeSeriesBlob readBlob(final long rowId, final TimeSeriesGroup group, final String path, final Ensemble ensemble, final Period valuePeriod, final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors)
			throws IOException {
		final long offset = offsets.get(rowId, -1L);
		if (offset == -1L) {
			return null;
		}
		bytesRandomAccessFile.seek(offset);
		final int blobSize = bytesRandomAccessFile.readInt();
		// The trailer starts after the size prefix and the blob bytes: for a record at offset 100
		// with blobSize 50, reading starts at 154 and may run to bytesFileSize.
		try (final DataInputStream stream = new DataInputStream(new UnsyncBufferedInputStream(new RandomAccessFileInputStream(bytesRandomAccessFile, offset + 4 + blobSize, bytesFileSize - offset - 4 - blobSize, AutoLock.NONE)))) {
			final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(stream.readUTF());
			if (systemActivityDescriptor == null) {
				return null;
			}
			// Fields must be read in exactly the order save writes them; the optional fields are
			// present only for SAMPLE value types, modifier groups and series types with an
			// external forecast time.
			final int blobId = stream.readInt();
			final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
			// A missing task run is accepted only when the group does not require a module run;
			// the blob is then built with TaskRunDescriptor.NONE.
			if (taskRunDescriptor == null) {
                if (group.isModuleRunRequired()) {
                    return null;
                }
                else {
                    // allow null task descriptor
                    final TaskRunDescriptor emptyTaskRunDescriptor = TaskRunDescriptor.NONE;
                    final int partition = stream.readInt();
                    final byte constantFlag = stream.readByte();
                    final float maxValue = stream.readFloat();
                    final int synchLevel = stream.readInt();
                    if (group.getValueType() == TimeSeriesValueType.SAMPLE) {
                        // The SAMPLE string is read and discarded only to move past it.
                        stream.readUTF();
                    }
                    final ModifierDescriptor modifierDescriptor;
                    if (group.isModifier()) {
                        modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, stream.readInt());
                        if (modifierDescriptor == null) {
                            return null;
                        }
                    }
                    else {
                        modifierDescriptor = ModifierDescriptor.NONE;
                    }
                    final long creationTime = stream.readLong();
                    final long expiryTime = stream.readLong();
                    final long externalForecastingStartTime = group.getTimeSeriesType().hasExternalForecastTime() ? stream.readLong() : Long.MIN_VALUE;
                    return new TimeSeriesBlob(rowId, //
                            systemActivityDescriptor, //
                            emptyTaskRunDescriptor, //
                            partition, //
                            blobId, //
                            synchLevel, //
                            modifierDescriptor, //
                            valuePeriod, //
                            externalForecastingStartTime, //
                            creationTime, //
                            expiryTime, //
							-1L,
                            group, //
                            path, //
                            ensemble, //
                            constantFlag, //
                            maxValue, //
							blobSize);
                }
			}
			final int partition = stream.readInt();
			final byte constantFlag = stream.readByte();
			final float maxValue = stream.readFloat();
			final int synchLevel = stream.readInt();
			if(group.getValueType() == TimeSeriesValueType.SAMPLE) {
				stream.readUTF();
			}
			final ModifierDescriptor modifierDescriptor;
			if(group.isModifier()) {
				modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, stream.readInt());
				if(modifierDescriptor == null) {
					return null;
				}
			}
			else {
				modifierDescriptor = ModifierDescriptor.NONE;
			}
			final long creationTime = stream.readLong();
			final long expiryTime = stream.readLong();
			final long externalForecastingStartTime = group.getTimeSeriesType().hasExternalForecastTime() ? stream.readLong() : Long.MIN_VALUE;
			return new TimeSeriesBlob(rowId, systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel, modifierDescriptor, valuePeriod, externalForecastingStartTime, creationTime, expiryTime, -1L,
					group, path, ensemble, constantFlag, maxValue, blobSize);
		}
    }

    /**
     * Reads the size prefix at a record offset; used only to check that a blob's size matches what
     * was stored.
     */
    private int getLength(final long offset) throws IOException {
		bytesRandomAccessFile.seek(offset);
        return bytesRandomAccessFile.readInt();
    }

    /**
     * Appends one record at bytesFileSize. For example, with bytesFileSize 1000 and 200 bytes of
     * chunks, the size is written at 1000, the data fills 1004 to 1203 and the trailer starts at
     * 1204. The offset is registered only after the whole record is written.
     */
    public void save(final TimeSeriesBlob blob, final byte[][] chunks) throws DataStoreException {
        try {
			final long startPosition = this.bytesFileSize;
			bytesRandomAccessFile.seek(startPosition);
            bytesRandomAccessFile.writeInt(blob.getSize());
			bytesFileSize += 4;
            for (final byte[] chunk : chunks) {
                bytesRandomAccessFile.write(chunk);
				bytesFileSize += chunk.length;
            }
			// The trailer goes through a buffered stream placed at the current end; its file
			// pointer after close is taken as the new bytesFileSize.
			final RandomAccessFileOutputStream outputStream = new RandomAccessFileOutputStream(bytesRandomAccessFile, bytesFileSize, AutoLock.NONE);
            final FastDataOutputStream dataStream = new FastDataOutputStream(new FastBufferedOutputStream(outputStream, 100));
			final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

			dataStream.writeUTF(blob.getSystemActivityDescriptor().getId());
			dataStream.writeInt(blob.getBlobId());
			dataStream.writeInt(blob.getPartition());
            dataStream.writeByte(blob.getConstantFlag());
            dataStream.writeFloat(blob.getMaxValue());
            dataStream.writeInt(blob.getSynchLevel());
            if(timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) {
                dataStream.writeUTF("");
            }
            if(timeSeriesGroup.isModifier()) {
            	assert blob.getModifierDescriptor() != ModifierDescriptor.NONE;
				dataStream.writeInt(blob.getModifierDescriptor().getModifierId());
            }
			dataStream.writeLong(blob.getCreationTime());
			dataStream.writeLong(blob.getExpiryTime());
            if(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
				assert blob.getExternalForecastingStartTime() != Long.MIN_VALUE;
				dataStream.writeLong(blob.getExternalForecastingStartTime());
            }
            dataStream.close();
			bytesFileSize = outputStream.getFilePointer();
			offsets.extend(blob.getRowId(), startPosition);
            changed = true;
        }
        catch (final Exception e) {
			// Any write failure empties the whole cache, since a half-written record would leave
			// bytesFileSize out of step with the file.
			clear();
			throw new DataStoreException(e.getMessage() + "\n" + bytesFile, e);
        }
    }

    /**
     * Does nothing when already closed. The file is closed before the index is written, so the
     * index records the final length.
     */
    public void close() throws DataStoreException {
        if (bytesRandomAccessFile == null) {
			return;
		}
		try {
			bytesRandomAccessFile.close();
			bytesRandomAccessFile = null;
            if (bytesIndexFile != null && changed) {
                createBytesIndexFile();
            }
        }
	    catch (final Exception e) {
        	throw new DataStoreException(e);
	    }
    }

	public boolean isClosed() {
		return bytesRandomAccessFile == null;
	}

	/**
	 * Reopens the same bytes file without reading the index or header again; the in-memory offsets
	 * and bytesFileSize stay as they were.
	 */
	void reopen() throws DataStoreException {
		if (bytesRandomAccessFile != null) {
			throw new IllegalStateException("Already open");
		}
		try {
			bytesRandomAccessFile = new RandomAccessFile(bytesFile, "rw");
		}
		catch (final Exception e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	public long getMemorySize() {
		// Counts this object's shallow size plus the offset map, not the bytes file.
		return clasz.getShallowMemorySize() + offsets.getMemorySize();
	}

	File getBytesFile() {
        return bytesFile;
    }

	long getBytesFileSize() {
		return bytesFileSize;
	}

	/**
	 * Only the index entry is removed; the record bytes stay in the file until the next clear.
	 */
	public boolean remove(final long rowId) {
		final boolean removed = offsets.remove(rowId, -1) != -1;
		if (removed) {
			changed = true;
		}

		return removed;
	}

	/**
	 * Drops all entries with negative row ids; their bytes are left in the file.
	 */
	void removeTemporary() {
		final Iterator<LongLongMap.Entry> iterator = offsets.entrySet().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getKey() < 0) {
				iterator.remove();
				changed = true;
			}
		}
	}

	void retrieveRowIds(final RowIdSet set) {
		for (final LongLongMap.Entry entry : offsets.entrySet()) {
			set.add(entry.getKey());
		}
	}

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
	 * Keeps only the entries whose row id is in the set and drops the rest.
	 */
	public void remain(final RowIdSet set) {
		final Iterator<LongLongMap.Entry> iterator = offsets.entrySet().iterator();
		while (iterator.hasNext()) {
			final long rowId = iterator.next().getKey();
			if(!set.contains(rowId)) {
				iterator.remove();
				changed = true;
			}
		}
	}

	/**
	 * Long.MIN_VALUE serves as the not-found value, since a real offset is never negative.
	 */
	public void remove(final RowIdSet set) {
		set.forEach((LongConsumer) rowId -> {
			if (offsets.remove(rowId, Long.MIN_VALUE) != Long.MIN_VALUE) {
				changed = true;
			}
		});
	}

}
