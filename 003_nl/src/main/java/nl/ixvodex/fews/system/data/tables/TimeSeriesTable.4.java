/*
 * Keeps the bytes of time series blobs in memory and in disk cache files, and saves and restores a
 * pool cache that describes the row cache. readPoolCache and createPoolCache read and write the
 * same fields in the same order, so a change to one must be mirrored in the other. getCachedBytes
 * looks in the memory cache first, then in a random access file picked from the blob's kind, and
 * loadCachedBytes and cache copy the bytes into the memory cache as chunks. validate checks a
 * cached row against the database row with the same localIntId.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

/**
 * Cache for time series blobs.
 */
public class TimeSeriesTable
		implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	/**
	 * Passed, with the format tag "4.38", to both the compressed reader and the writer of the pool
	 * cache file.
	 */
	private final long databaseCreationTime;

	/**
	 * Grows by the size of each blob read from a random access file; reloadedBytes grows only when
	 * markBytesLoaded reports the blob as loaded before.
	 */
	private long loadedCacheFileBytes = 0;
	private long reloadedBytes = 0;
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Stays null in embedded mode; otherwise maps localIntId to an available time read from the
	 * pool cache.
	 */
	private IntLongMap lastMinutesLocalIntIds;
	/**
	 * Holds -1 until readPoolCache restores it.
	 */
	private volatile int atLeastHalfHourOldLocalIntId = -1;
	private volatile int maxScannedLocalIntId = -1;
	private volatile UniqueList<Period> uniquePeriods = null;

	private final TimeSeriesGroups timeSeriesGroups;

	private final ExtendedDataSource dataSource;
	private final File rowCacheFile;
	private final File poolCacheFile;
	/**
	 * Keyed by activity descriptor. getCachedBytes returns null when a descriptor has no file
	 * here, and does not fall back to another file.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	/**
	 * Serves every blob not sent to one of the three maps above, and is filled by cache when the
	 * data source is not embedded.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	/**
	 * Keyed by localIntId; each entry is charged at MemorySizeUtils.sizeOf of its chunk array.
	 */
	private final Cache<Integer, byte[][]> bytesMemoryCache;

	/**
	 * Handed to CacheFileUtils when cache files are opened or truncated.
	 */
	private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();

	/**
	 * One count per time series group index; its sum must equal cachedRowsCount, which is checked
	 * on both read and write.
	 */
	private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;

	private int cachedRowsCount = 0;
	private int compressedRowCount = 0;
	private long rowCacheSizeAfterLastCompact = 0;
	private boolean rowCacheTruncated = false;
	private boolean cacheChanged = false;
	private volatile int cachedGroupCountAfterLastCompact = 0;
	private volatile long lastCompactTime = DateUtils.YEAR1900;

	/**
	 * Checks whether the row in the value cache is the same as in the database.
	 */
	private boolean validate(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period) throws Exception {
		// Retries with a new connection after each SQLRecoverableException, with no limit, so a
		// lasting outage keeps this method looping.
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection()) {
					try (ExtendedPreparedStatement statement = connection.prepareStatement(
						"SELECT modifierId, moduleInstanceId, parameterId, qualifierSetId, " +
								"locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, " +
								"valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime " +
								"FROM TimeSeries WHERE localIntId = ?")) {
						statement.setInt("localIntId", localIntId);
						try (ExtendedResultSet resultSet = statement.executeQuery()) {
							// A localIntId with no database row gives false rather than an error.
							if (!resultSet.next()) {
								return false;
							}
							TimeSeriesGroup databaseTimeSeriesGroup = readTimeSeriesGroup(resultSet, localIntId, timeSeriesGroup.isModifier());
							if (databaseTimeSeriesGroup == null) {
								return false;
							}
							Period databasePeriod = readPeriod(resultSet);
							// localIntId is expected to match at most one row.
							assert !resultSet.next();
							// A row that exists but differs in group or period means the cache
							// came from another database, so this throws instead of returning
							// false.
							if (!period.equals(databasePeriod) || !databaseTimeSeriesGroup.equals(timeSeriesGroup)) {
								throw new Exception("Cache belongs to other database\n" +
										"row in cache " + timeSeriesGroup + " period " + period + '\n' +
										"row in database " + databaseTimeSeriesGroup + " period " + databasePeriod + '\n' +
										rowCacheFile);
							}

							return true;
						}
					}
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Fills the fields from the pool cache, then truncates the row cache file to the length that
	 * the pool cache recorded. The result of that truncation is kept in rowCacheTruncated.
	 */
	private void readPoolCache(TaskRunDescriptors taskRunDescriptors) throws Exception {
		long rowCacheFileLength;
		try (FastDataInputStream dataInputStream = new FastDataInputStream(
				CacheFileUtils.createCompressedInputStream(cacheLock, poolCacheFile, "TimeSeriesTablePoolCache", "4.38", databaseCreationTime))) {
			timeSeriesGroups.read(dataInputStream);

			uniquePeriods = readUniquePeriods(dataInputStream);

			// Reads the available task runs twice, with false and then true, in the same order
			// that createPoolCache writes them.
			readTimeSeriesAvailableTaskRuns(dataInputStream, taskRunDescriptors, false);
			readTimeSeriesAvailableTaskRuns(dataInputStream, taskRunDescriptors, true);

			maxScannedLocalIntId = dataInputStream.readInt();
			atLeastHalfHourOldLocalIntId = dataInputStream.readInt();

			rowCacheFileLength = dataInputStream.readLong();
			rowCacheSizeAfterLastCompact = dataInputStream.readLong();
			cachedRowsCount = dataInputStream.readInt();
			compressedRowCount = dataInputStream.readInt();
			cachedGroupCountAfterLastCompact = dataInputStream.readInt();
			lastCompactTime = dataInputStream.readLong();

			rowCacheCounts = CacheFileUtils.readIntArray(dataInputStream);

			// A count mismatch means the file is inconsistent, so it is rejected as an
			// IOException.
			if (cachedRowsCount != IntArrayUtils.sum(rowCacheCounts)) {
				throw new IOException("count != IntArrayUtils.sum(counts)");
			}

			lastScanTime = dataInputStream.readLong();
			readLastMinutesLocalIntIds(dataInputStream);
			// Trailing bytes after the last field are treated as a bad file.
			IOUtils.ensureEndReached(poolCacheFile, dataInputStream);
		}

		// The counts array must hold exactly one entry per group index, from 0 to getMaxIndex.
		assert timeSeriesGroups.getMaxIndex() + 1 == rowCacheCounts.length;

		if (log.isDebugEnabled()) {
			log.debug("Pool cache statistics : " +
					"blob count = " + cachedRowsCount + ", " +
					"time series group count = " + rowCacheCounts.length);
		}
		rowCacheTruncated = CacheFileUtils.truncateCacheFile(cacheLock, rowCacheFile, rowCacheFileLength);
	}

	private void readLastMinutesLocalIntIds(FastDataInputStream dataInputStream) throws IOException {
		int count = dataInputStream.readInt();
		// In embedded mode writeLastMinutesLocalIntIds writes a zero count, so only that count is
		// read here and the map stays null.
		if (dataSource.isEmbedded()) {
			assert count == 0;
			lastMinutesLocalIntIds = null;
			return;
		}
		lastMinutesLocalIntIds = new IntLongMap(count);
		for (int i = 0; i < count; i++) {
			int localIntId = dataInputStream.readInt();
			long localAvailableTime = dataInputStream.readLong();
			lastMinutesLocalIntIds.putUniqueKey(localIntId, localAvailableTime);
		}
	}

	/**
	 * Writes the given parameter values, which shadow the fields of the same names. The groups and
	 * lastMinutesLocalIntIds are still taken from the fields. The transaction is committed only
	 * after the last field is written.
	 */
	private void createPoolCache(TaskRunDescriptors taskRunDescriptors,
								 UniqueList<Period> uniquePeriods,
								 long lastScanTime,
								 int maxScannedLocalIntId,
								 int atLeastHalfHourOldLocalIntId,
								 int[] rowCacheCounts,
								 int rowCacheBlobCount,
								 int rowCacheCompressedBlobCount,
								 long rowCacheFileLength,
								 long rowCacheSizeAfterLastCompact,
								 int groupCountAfterLastCompact,
								 long lastCompactTime)
			throws Exception {
		// Checked before the file is opened, so a mismatch writes nothing.
		if (rowCacheBlobCount != IntArrayUtils.sum(rowCacheCounts)) {
			throw new DataStoreException("rowCacheBlobCount != IntArrayUtils.sum(rowCacheCounts)");
		}
		Transaction transaction = new Transaction();
		try (FastDataOutputStream dataOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, poolCacheFile, transaction,
				"TimeSeriesTablePoolCache", "4.38", databaseCreationTime)) {
			timeSeriesGroups.write(dataOutputStream, rowCacheCounts);

			writePeriodPool(dataOutputStream, uniquePeriods);

			writeTimeSeriesAvailableTaskRuns(dataOutputStream, taskRunDescriptors, false);
			writeTimeSeriesAvailableTaskRuns(dataOutputStream, taskRunDescriptors, true);

			dataOutputStream.writeInt(maxScannedLocalIntId);
			dataOutputStream.writeInt(atLeastHalfHourOldLocalIntId);

			dataOutputStream.writeLong(rowCacheFileLength);
			dataOutputStream.writeLong(rowCacheSizeAfterLastCompact);
			dataOutputStream.writeInt(rowCacheBlobCount);
			dataOutputStream.writeInt(rowCacheCompressedBlobCount);
			dataOutputStream.writeInt(groupCountAfterLastCompact);
			dataOutputStream.writeLong(lastCompactTime);

			// Grows the local counts so that every group index is written. For example, with
			// getMaxIndex 9 and a length of 7, the array grows to 10 and 10 ints are written.
			if (timeSeriesGroups.getMaxIndex() >= rowCacheCounts.length) {
				rowCacheCounts = IntArrayUtils.ensureCapacity(rowCacheCounts, timeSeriesGroups.getMaxIndex() + 1);
			}

			CacheFileUtils.writeIntArray(dataOutputStream, rowCacheCounts, 0, timeSeriesGroups.getMaxIndex() + 1);

			dataOutputStream.writeLong(lastScanTime);
			writeLastMinutesLocalIntIds(dataOutputStream);

			transaction.commit();
		}
		// Cleared only after the commit, so an exception during writing leaves cacheChanged as it
		// was.
		cacheChanged = false;
	}

	private void writeLastMinutesLocalIntIds(FastDataOutputStream dataOutputStream) throws IOException {
		assert dataSource.isEmbedded() == (lastMinutesLocalIntIds == null);
		if (lastMinutesLocalIntIds == null) {
			// The zero count keeps the count field present in every mode, so
			// readLastMinutesLocalIntIds can read it either way.
			dataOutputStream.writeInt(0); // In embedded mode writing dummy zero count to keep file structure the same for embedded and database modes
			return;
		}
		dataOutputStream.writeInt(lastMinutesLocalIntIds.size());
		// Each entry is an int key followed by a long time, the same layout that
		// readLastMinutesLocalIntIds reads back.
		for (IntLongMap.Entry entry : lastMinutesLocalIntIds.entrySet()) {
			dataOutputStream.writeInt(entry.getKey());
			dataOutputStream.writeLong(entry.getValue());
		}
	}

	/**
	 * Returns null when the blob's kind selects a per-activity file that is not registered, so the
	 * caller must supply the bytes another way.
	 */
	private InputStream getCachedBytes(TimeSeriesBlob blob) throws Exception {
		byte[][] bytes;
		bytes = bytesMemoryCache.get(blob.getLocalIntId());
		if (bytes != null) {
			return new ChunkedByteArrayInputStream(bytes); // No need to check interrupted
		}
		// Temporary blobs are checked first, then temporary IFD descriptors, then SSD descriptors.
		// Anything else falls through to the integration cache file.
		if (blob.isTemporary()) {
			Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> timeSeriesFiles = temporaryTimeSeriesFiles;
			TimeSeriesBlobsRandomAccessFile timeSeriesRandomAccessFile = timeSeriesFiles.get(blob.getSystemActivityDescriptor());
			if (timeSeriesRandomAccessFile == null) {
				return null;
			}
			return loadCachedBytes(timeSeriesRandomAccessFile, blob); // No need to check interrupted
		} else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD &&
				blob.getSystemActivityDescriptor().isTemporary()) {
			TimeSeriesBlobsRandomAccessFile timeSeriesRandomAccessFile = ifdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
			if (timeSeriesRandomAccessFile == null) {
				return null;
			}
			return loadCachedBytes(timeSeriesRandomAccessFile, blob); // No need to check interrupted
		} else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
			assert blob.getSystemActivityDescriptor().isTemporary();
			TimeSeriesBlobsRandomAccessFile timeSeriesRandomAccessFile = ssdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
			if (timeSeriesRandomAccessFile == null) {
				return null;
			}
			return loadCachedBytes(timeSeriesRandomAccessFile, blob); // No need to check interrupted
		}

		return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, blob); // No need to check interrupted
	}

	/**
	 * Returns null, without counting any bytes, when the file has no data for the blob. Otherwise
	 * it reads the whole blob in 10240 byte chunks and serves a stream over the copy now held in
	 * memory.
	 */
	private InputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile randomAccessFile, TimeSeriesBlob blob) throws Exception {
		assert !blob.isDownloadRequired();
		InputStream inputStream = randomAccessFile.createInputStream(blob);
		if (inputStream == null) {
			return null;
		}
		int blobSize = blob.getSize();
		// Counts the blob's declared size from getSize, not the number of bytes actually read.
		loadedCacheFileBytes += blobSize;

		if (markBytesLoaded(blob)) {
			reloadedBytes += blobSize; // accounting bytes which were explicitly requested to be loaded more than once
		}

		byte[][] bytes = readChunks(inputStream, blob.getSize(), 10240, true); // Interruptible
		bytesMemoryCache.cache(blob.getLocalIntId(), bytes, MemorySizeUtils.sizeOf(bytes));
		return new ChunkedByteArrayInputStream(bytes);
	}

	/**
	 * Rejects negative localIntIds, because they are used as memory cache keys and as keys in the
	 * integration file.
	 */
	private InputStream cache(TimeSeriesBlob blob, InputStream inputStream, boolean interruptible) throws Exception {
		if (blob.getLocalIntId() < 0) {
			throw new IllegalArgumentException("blob.getLocalIntId() < 0");
		}
		assert blob.getLocalIntId() >= 0;
		assert !blob.isDownloadRequired();

		// Interruption is checked only when the caller allows it, and the same flag is passed on
		// to readChunks.
		if (interruptible) {
			ThreadUtils.checkInterrupted();
		}
		byte[][] bytes = readChunks(inputStream, blob.getSize(), 10240, interruptible);

		// The size check is skipped when the declared size is -1 or the data source is the MS
		// Access one. Any other mismatch is logged and gives null, with nothing cached.
		if (ByteArrayUtils.countElements(bytes) != blob.getSize() && blob.getSize() != -1 &&
				this.dataSource.getClass() != MsAccessExtendedDataSource.class) {
			log.error("Blob size (" + ByteArrayUtils.countElements(bytes) + ") not equal to size (" +
					blob.getSize() + ") specified in blobSize column: local int id " + blob.getLocalIntId(), null);
			return null;
		}

		if (!dataSource.isEmbedded()) {
			try {
				directDatabaseAndArchiveIntegrationCacheFile.save(blob, bytes);
			} catch (DataStoreException e) {
				log.error(e.getMessage(), e);
				directDatabaseAndArchiveIntegrationCacheFile.clear();
			}
		}

		bytesMemoryCache.cache(blob.getLocalIntId(), bytes, MemorySizeUtils.sizeOf(bytes));
		return new ChunkedByteArrayInputStream(bytes); // No need to check interrupted
	}
}
