/*
 * Loads and stores time series blobs. loadBytes first serves blobs from an in-memory chunk cache
 * or from cache files, then reads the rest from the local database, either through blob handles or
 * from the table, and marks as deleted any blob still unloaded. Temporary, IFD-temporary, SSD and
 * archive integration blobs are written to random access files kept per system activity descriptor
 * and are also placed in the memory cache. Database rows are filled column by column in
 * setParameters. The group and ensemble accessors refuse to work once the table is closed, and
 * loadBytes refuses until the initial scan has finished.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.sql.Types.INTEGER;
import static java.sql.Types.NUMERIC;
import static java.sql.Types.TIMESTAMP;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	/**
	 * One-byte placeholder stored instead of an empty packed blob; the assertions in setParameters
	 * allow empty bytes only for singular groups with one ensemble member.
	 */
	private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
	private static final Logger log = LogManager.getLogger();
	/**
	 * Length limit passed to EnsembleMemberIdUtils.pack when ensemble member ids are encoded into
	 * a single column.
	 */
	private final int maxIdUtfLength;
	/**
	 * Running total of bytes read from blob handle streams, increased by the stream wrapper in
	 * loadBytesFromBlobHandle on every positive read.
	 */
	private final AtomicLong bytesRead = new AtomicLong(0);
	/**
	 * Nanoseconds spent in loadBytesFromCache, added only on calls where at least one blob missed
	 * the cache, because a call with no misses returns early.
	 */
	private long loadedCacheFileNanos = 0;
	/**
	 * Sum of blob sizes for which markBytesLoaded reported a repeated load.
	 */
	private long reloadedBytes = 0;
	/**
	 * SQL type used when binding a null modifierId.
	 */
	private final int modifierIdSqlType;

	/**
	 * Shared Period instances; getInternalPeriod returns the stored instance equal to the given
	 * one. It starts null, so the period methods need it assigned first.
	 */
	private volatile UniqueList<Period> uniquePeriods = null;
	private final   TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;
	/**
	 * While true, loadBytes reads from the table instead of using blob handles.
	 */
	private boolean rollingBarrelRunning = false;
	private final ExtendedDataSource dataSource;

	/**
	 * Polled by interruptible database loads after each blob; volatile so a value set on another
	 * thread is seen by the loading loop.
	 */
	private volatile boolean eventDispatchRequestRunning = false;
	private boolean initialScanFinished = false;
	/**
	 * Per-activity files for temporary blobs, created lazily with an empty prefix.
	 */
	private final Map<SystemActivityDescriptor,	TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
	/**
	 * Per-activity files for temporary IFD activities; these are the only files closed by
	 * incrementOpenIfdFilesCount.
	 */
	private final Map<SystemActivityDescriptor,	TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
	/**
	 * Per-activity files for SSD blobs, created with the prefix "ssd".
	 */
	private final Map<SystemActivityDescriptor,	TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
	/**
	 * Single file shared by all archive integration blobs; it is cleared together with the memory
	 * cache when a cache read fails.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	/**
	 * Packed blob bytes split into 10 KiB chunks, keyed by row id.
	 */
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	private boolean closed = false;

	/**
	 * Row count per time series group index, grown on demand by incrementRowIndexCounts.
	 */
	private int[] rowIndexCounts = Clasz.ints.emptyArray();
	/**
	 * IFD file openings since the last mass close; reset to 1 once it exceeds 100.
	 */
	private int openIfdTimeSeriesFileCount = 0;
	private int indexedRowsCount = 0;

	@Override
	public TimeSeriesGroups getTimeSeriesGroups() {
		// When closed, a pending interrupt is reported as Interruption (Thread.interrupted also
		// clears the flag) instead of IllegalStateException.
		if(closed) {
			if(Thread.interrupted()) throw new Interruption();
			throw new IllegalStateException("closed");
		}
		return timeSeriesGroups;
	}

	@Override
	public Ensembles getEnsembles() {
		if(closed) {
			if(Thread.interrupted()) throw new Interruption();
			throw new IllegalStateException("closed");
		}
		return ensembles;
	}

	@Override
	public Period getInternalPeriod(final Period period) {
		return uniquePeriods.get(period);
	}

	@Override public int getPeriodsCount() {
		return uniquePeriods.size();
	}

	@Override
	public long getPeriodsMemUsage() {
		// Estimate made of the list's own shallow size plus one Period shallow size per entry; for
		// example, 1000 periods add 1000 times Period's shallow size.
		return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
	}

	private void insertBlobs(final TimeSeriesBlob[] blobs, final boolean cacheOnly) throws Exception {
		// Inserts one TimeSeries row per blob; these 22 column names must match the names bound in
		// setParameters.
		dataSource.execute(
				"INSERT INTO TimeSeries (creatorTaskRunId, taskRunId, blobId, modifierId, moduleInstanceId," +
				" parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType," +
				" ensembleMemberId, blob, synchLevel, expiryTime, valueType," +
				" timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime," +
				" constantFlag, maxValue)"
		,p -> _lambda$insertBlobs$16(blobs, cacheOnly, p));
	}

	/**
	 * Returns true when all blobs were handled, and false when cacheOnly left blobs uncached or an
	 * interruptible database load gave way to an event dispatch request.
	 */
	@Override
	public boolean loadBytes(final TimeSeriesBlob[] blobs, final TimeSeriesQueries queries, final boolean cacheOnly,
			final AutoLock lock) throws Exception {
		// Each blob must be non-null, loadable and still need loading for the queries, otherwise
		// IllegalArgumentException.
		Arguments.require.notNull(blobs).notContainsNull(blobs).isTrueForEach(TimeSeriesBlob::isLoadable, blobs);
		for(final TimeSeriesBlob blob : blobs)
			if(!blob.isLoadRequired(queries))
				throw new IllegalArgumentException("Load is not required for " + blob);
		if(!initialScanFinished)
			throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
		ensureOpen();

		// An empty array succeeds without touching the cache or the database.
		if(blobs.length == 0) return true;

		final TimeSeriesBlob[] blobsToLoad =
				loadBytesFromCache(blobs, queries, lock);

		// With cacheOnly, blobs the cache could not serve are left as they are and success means
		// no misses.
		if(cacheOnly) return blobsToLoad.length == 0;

		final TimeSeriesBlob[] loadableTimeSeriesBlobs = TimeSeriesBlob.sortByRowId(blobsToLoad);

		if(loadableTimeSeriesBlobs.length > 0) {
			final boolean successful;
			// Blob handles are used only when the local data source supports them and no rolling
			// barrel is running.
			if(dataSource.getLocal().isBlobHandleSupported() && !rollingBarrelRunning)
				successful = loadBytesFromBlobHandles(loadableTimeSeriesBlobs, queries,
					!ThreadUtils.isEventDispatchThread(), lock);
			else
				successful = loadBytesFromTable(loadableTimeSeriesBlobs, queries,
					!ThreadUtils.isEventDispatchThread(), lock);
			if(!successful) return false;
		}

		ThreadUtils.checkInterrupted();

		// mark not loaded blobs as deleted
		for(final TimeSeriesBlob blob : loadableTimeSeriesBlobs)
			if(blob.isLoadRequired(queries))
				blob.markDeleted(lock);

		return true;

	}

	/**
	 * Load blobs from cache either memory or temporary file on disk.
	 * @param blobs to load from cache
	 * @return blobs that could not be loaded from the cache
	 * @throws Exception in case of an unexpected exception
	 */
	private TimeSeriesBlob[] loadBytesFromCache(final TimeSeriesBlob[] blobs, final TimeSeriesQueries queries, final AutoLock lock)
			throws Exception {
		TimeSeriesBlob[] notCachedTimeSeriesBlobs = null;
		int count = 0;
		long startTime = System.nanoTime();
		long checkTime = Long.MIN_VALUE;
		for(final TimeSeriesBlob blob : blobs) {
			// in case of an error during load we must try it again and failure should not result in permanently failure
			try {
				// Null means neither the memory cache nor a cache file holds this blob.
				final InputStream stream = getCachedBytes(blob);

				if(stream == null) {
					// Temporary blobs and blobs of temporary activities exist only in the cache,
					// so a miss is dropped rather than handed on for database loading.
					if(!(blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary())) {
						if(notCachedTimeSeriesBlobs == null)
							notCachedTimeSeriesBlobs = new TimeSeriesBlob[blobs.length];
						notCachedTimeSeriesBlobs[count++] = blob;
					}
				} else {
					blob.loadBytes(stream, queries, lock);
					checkTime = ThreadUtils.checkInterrupted(checkTime);
				}
			} catch(final IOException e) {
				log.error("Can not load blob "+ blob.getRowId() + " from cache " + e.getMessage(), e);
				// A read failure makes the whole memory cache and the archive integration file
				// suspect, so both are cleared; the blob is handed on to the database even if it
				// is temporary.
				bytesMemoryCache.clear();
				directDatabaseAndArchiveIntegrationCacheFile.clear();
				if(notCachedTimeSeriesBlobs == null)
					notCachedTimeSeriesBlobs = new TimeSeriesBlob[blobs.length];
				notCachedTimeSeriesBlobs[count++] = blob;
			}
		}
		if(count == 0)
			return TimeSeriesBlob.clasz.emptyArray();
		loadedCacheFileNanos += System.nanoTime() - startTime;
		return TimeSeriesBlob.clasz.resizeArray(notCachedTimeSeriesBlobs, count);
	}

	private boolean loadBytesFromBlobHandles(final TimeSeriesBlob[] blobs, final TimeSeriesQueries queries,
			final boolean interruptible, final AutoLock lock) throws Exception {
		// Handles are refreshed before reading; a handle of -1 marks a blob with nothing to read,
		// and it is skipped.
		updateBlobHandles(blobs, interruptible);
		long checkTime = ThreadUtils.checkInterrupted();
		// The index lives outside the retry loop, so after a recoverable error a new connection
		// resumes at the failed blob; a failure at index 3 of 10 repeats blob 3 and then
		// continues.
		int i = 0;
		// retry with a new connection on recoverable errors, continuing at the blob that failed
		while(true) {
			try(final ExtendedConnection connection = dataSource.getLocal().getConnection()) {
				for(; i < blobs.length; i++) {
					final TimeSeriesBlob blob = blobs[i];
					if(blob.getBlobHandle() == -1L) continue;
					checkTime = ThreadUtils.checkInterrupted(checkTime);
					try {
						loadBytesFromBlobHandle(blob, queries, connection, lock);
					} catch(final SQLRecoverableException e) {
						throw e;
					} catch(final Exception e) {
						blob.markLoadFailed();
						analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
					}
					// Stops early, leaving the remaining blobs unloaded, when an event dispatch
					// request is running.
					if(interruptible && eventDispatchRequestRunning) return false;
				}
				return true;
			} catch(final SQLRecoverableException e) {
				// Retries without limit while errors stay recoverable, unless an interruptible
				// load sees an event dispatch request.
				if(interruptible && eventDispatchRequestRunning) return false;
				if(log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			}
		}
	}

	private void loadBytesFromBlobHandle(final TimeSeriesBlob blob, final TimeSeriesQueries queries,
			final ExtendedConnection connection, final AutoLock lock) throws Exception {
		assert blob.isLoadable();
		final BlobInputStream blobInputStream;
		// Failing to open the blob, unless the error is recoverable, marks it failed and returns
		// without throwing.
		try {
			blobInputStream = connection.getBlobInputStream(blob.getBlobHandle(),
					nl.ixvodex.util.function.Runnable.none());
		} catch(final SQLRecoverableException e) {
			throw e;
		} catch(final Exception e) {
			log.error("Can not open blob " + blob.getRowId() + " " + ExceptionUtils.getMessage(e), e);
			blob.markLoadFailed();
			return;
		}

		// Wraps the blob stream so that every byte actually read is added to bytesRead.
		final UnsyncBufferedInputStream bufferedStream = new UnsyncBufferedInputStream(blobInputStream) {
			@Override
			public int read(byte[] bs, int off, int len) throws IOException {
				final int read = super.read(bs, off, len);
				if(read > 0) bytesRead.addAndGet(read);
				return read;
			}
		};

		final InputStream stream;
		try {
			// The blob stream is closed as soon as cache returns, and the returned stream is read
			// afterwards; a null result ends the load of this blob.
			stream = cache(blob, bufferedStream, true);
		} finally {
			blobInputStream.close();
		}
		if(stream == null) return;

		final int size = blob.getSize();
		if(markBytesLoaded(blob)) reloadedBytes += size;

		try {
			try {
				// The size reported by the blob must equal the blobSize column; on a mismatch the
				// error is logged and nothing is loaded, while the finally block still closes the
				// stream.
				final int blobSize = (int) blobInputStream.getBlobSize();
				if(blobSize != size) {
					log.error("Blob size (" + blobSize + ") not equal to size (" + size
							+ ") specified in blobSize column: global row id " + blob.getRowId());
					return;
				}
				try {
					blob.loadBytes(stream, queries, lock);
				} catch(final Exception e) {
					// Errors while parsing go to corruption analysis instead of propagating.
					analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
				}
			} finally {
				stream.close();
			}
		} catch(final SQLRecoverableException e) {
			// Recoverable errors propagate so that loadBytesFromBlobHandles can retry with a new
			// connection; other errors are only logged as corruption.
			throw e;
		} catch(final Exception e) {
			final String message = "Blob is corrupt: " + blob.getRowId() + " " + blob.getTimeSeriesGroup();
			log.error(message + ";" + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Counts only blobs tied to a real task run and skips TaskRunDescriptor.NONE.
	 */
	private static void incrementBlobCount(final TimeSeriesBlob[] blobs) {
		for (final TimeSeriesBlob timeSeriesBlob : blobs) {
			final TaskRunDescriptor taskRunDescriptor = timeSeriesBlob.getTaskRunDescriptor();
			if(taskRunDescriptor != TaskRunDescriptor.NONE)
				taskRunDescriptor.incrementTimeSeriesBlobCount();
		}
	}

	/**
	 * Replaces each blob's negative provisional row id with the database-generated id looked up by
	 * blob id, after the touched rows have been validated.
	 */
	private static void applyGeneratedRowIds(final TimeSeriesBlob[] blobs, final TouchedRows rows) throws SQLException {
		rows.validate();
		for (final TimeSeriesBlob blob : blobs) {
			final long rowId = blob.getRowId();
			assert rowId < 0;
			final long generatedRowId = rows.getRowId(blob.getBlobId());
			assert generatedRowId >= 0;
			blob.setRowId(generatedRowId);
		}
	}

	/**
	 * Each blob here must map to a cache file; a blob that maps to none trips the assertion.
	 */
	private void saveTemporaryBlobs(final TimeSeriesBlob[] filteredBlobs) throws Exception {
		for(final TimeSeriesBlob blob : filteredBlobs) {
			final TimeSeriesBlobsRandomAccessFile fileInfo = getRandomAccessFile(blob);
			assert fileInfo != null;
			saveTemporaryBlob(fileInfo, blob);
		}
	}

	/**
	 * The order of the checks matters: archive integration first, then temporary blobs, then IFD
	 * with a temporary activity, then SSD. A temporary SSD blob therefore goes to the temporary
	 * files, and any other blob gets null.
	 */
	private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob) throws Exception {
		final SystemActivityType type = blob.getSystemActivityDescriptor().getType();
		if(type == SystemActivityType.ARCHIVE_INTEGRATION)
			return directDatabaseAndArchiveIntegrationCacheFile;
		else if(blob.isTemporary())
			return getRandomAccessFile(blob, "",temporaryTimeSeriesFiles);
		else if(type == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary())
			return getRandomAccessFile(blob, "ifd", ifdTimeSeriesFiles);
		else if(type == SystemActivityType.SSD)
			return getRandomAccessFile(blob, "ssd", ssdTimeSeriesFiles);
		else
			return null;
	}

	private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob, String prefix,
			final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files) throws Exception {
		// One file per descriptor, created lazily in the root temp directory as prefix,
		// underscore, id and ".tmp"; prefix "ssd" with id "run1" gives "ssd_run1.tmp".
		final TimeSeriesBlobsRandomAccessFile fileInfo = files.get(blob.getSystemActivityDescriptor());
		if(fileInfo != null) return fileInfo;

		final File file= new File(TempDirFactory.getRootTempDir(), prefix + "_" +
				FileUtils.replaceInvalidFileNameChars(blob.getSystemActivityDescriptor().getId(),'_') + ".tmp");
		// A newly created IFD file counts toward the open-file limit.
		if(prefix.equals("ifd"))
			incrementOpenIfdFilesCount();
		final TimeSeriesBlobsRandomAccessFile newInfo = new TimeSeriesBlobsRandomAccessFile(
				file, null, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
		CollectionUtils.extend(files, blob.getSystemActivityDescriptor(), newInfo);
		return newInfo;
	}

	private void incrementOpenIfdFilesCount() {
		// The 101st opening closes every IFD file and restarts the count at 1 for the opening in
		// progress; a failed close is logged and does not stop the rest, and closed files reopen
		// on their next save.
		openIfdTimeSeriesFileCount++;
		if(openIfdTimeSeriesFileCount <= 100) return;
		openIfdTimeSeriesFileCount = 1;
		for (final TimeSeriesBlobsRandomAccessFile fileInfo : ifdTimeSeriesFiles.values()) {
			try {
				fileInfo.close();
			} catch (final DataStoreException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private void saveTemporaryBlob(final TimeSeriesBlobsRandomAccessFile fileInfo, final TimeSeriesBlob blob) throws Exception {
		// Only IFD files are ever closed, so a closed file must be one; reopening it counts as an
		// opening.
		if(fileInfo.isClosed()) {
			assert fileInfo.getBytesFile().getName().startsWith("ifd");
			incrementOpenIfdFilesCount();
			fileInfo.reopen();
		}

		// The bytes are split into 10240-byte chunks, written to the file and cached under the row
		// id with their measured size; 25000 bytes give chunks of 10240, 10240 and 4520.
		byte[][] chunks = ByteArrayUtils.split(blob.getPackedBytes(), 10*1024);
		fileInfo.save(blob, chunks);
		bytesMemoryCache.cache(blob.getRowId(), chunks, MemorySizeUtils.sizeOf(chunks));
	}

	private static void checkForDuplicateRowIds(final ExtendedConnection connection,
			final long minRowId, final long maxRowId)
			throws SQLException {
		// Collects the row ids in the range; a repeated id raises DuplicateException, which is
		// rethrown as SQLException naming the value.
		final RowIdSet rowIds = new RowIdSet(10);
		try {
			connection.executeQuery(
					"SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [globalRowId][localIntId] BETWEEN ? AND ?",
					s -> _lambda$checkForDuplicateRowIds$17(minRowId, maxRowId, s),
					r -> _lambda$checkForDuplicateRowIds$19(rowIds, r));
		} catch(final DuplicateException e) {
			throw new SQLException("Non unique global row id generated " + e.getExistingValue());
		}
	}

	/**
	 * Binds all 22 named columns of the insert statement in insertBlobs.
	 */
	private void setParameters(final TimeSeriesBlob blob, final ExtendedPreparedStatement s)
			throws Exception {
		byte[] bytes = blob.getPackedBytes();
		assert bytes.length > 0 || blob.getTimeSeriesGroup().isSingular() && blob.getEnsembleMembers().size() == 1;

		if(bytes.length == 0) bytes = SINGLE_BYTE_DUMMY_BLOB;

		assert blob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
		assert !blob.getSystemActivityDescriptor().isTemporary();
		assert !blob.isTemporary();

		// creatorTaskRunId always holds the decorated activity id, while taskRunId holds it only
		// when the blob has a task run and is null otherwise.
		final String taskRunId = TaskRunIdDecorationUtils.decorate(blob.getSystemActivityDescriptor().getId(),
				blob.getPartition(), blob.getSystemActivityDescriptor().getPartitionCount());

		s.setString("creatorTaskRunId", taskRunId);
		s.setString("taskRunId", blob.getTaskRunDescriptor() == TaskRunDescriptor.NONE ? null : taskRunId);
		s.setInt("blobId", blob.getBlobId());
		final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
		if(modifierDescriptor == ModifierDescriptor.NONE)
			s.setNull("modifierId", modifierIdSqlType);
		else
			s.setInt("modifierId", modifierDescriptor.getModifierId());
		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		final String moduleInstanceId = blob.getModuleInstanceId();
		// A null module instance id is stored as "none".
		s.setString("moduleInstanceId", moduleInstanceId == null ? "none" : moduleInstanceId);
		s.setString("parameterId", getParameterIdWithDomains(timeSeriesGroup));
		s.setString("qualifierSetId", timeSeriesGroup.getQualifierSetIdAsString());
		s.setString("locationId", timeSeriesGroup.getLocationId());
		s.setTimestamp("beginTime", blob.getPeriod().getStartTime());
		s.setTimestamp("endTime", blob.getPeriod().getEndTime());
		s.setInt("timeSeriesType", timeSeriesGroup.getTimeSeriesType().getIntId());
		s.setString("ensembleMemberId", EnsembleMemberIdUtils.pack(blob.getEnsembleMembers(), maxIdUtfLength));
		s.setBlob("blob", bytes);
		s.setInt("synchLevel", blob.getSynchLevel());
		s.setTimestamp("expiryTime", blob.getExpiryTime());
		s.setInt("valueType", timeSeriesGroup.getValueType().getIntId());
		s.setString("timeStepId", timeSeriesGroup.getEncodedTimeStep());
		s.setString("aggregationPeriod", timeSeriesGroup.getEncodedAggregationPeriod());
		s.setString("repeatCycleId", timeSeriesGroup.getEncodedCycle());
		// externalForecastingStartTime is filled only for series types that have an external
		// forecast time; otherwise it is SQL null.
		if(blob.getTimeSeriesGroup().getTimeSeriesType().hasExternalForecastTime())
			s.setTimestamp("externalForecastingStartTime", blob.getExternalForecastingStartTime());
		else
			s.setNull("externalForecastingStartTime", TIMESTAMP);
		// A constant flag of 100 is stored as null, and any other value as it is.
		if(blob.getConstantFlag() == 100)
			s.setNull("constantFlag", INTEGER);
		else
			s.setInt("constantFlag", blob.getConstantFlag());
		// A NaN maximum is stored as SQL null.
		if(Float.isNaN(blob.getMaxValue()))
			s.setNull("maxValue", NUMERIC);
		else
			s.setFloat("maxValue", blob.getMaxValue());
	}

	private void incrementRowIndexCounts(final TimeSeriesGroup timeSeriesGroup) {
		// Grows the counts to max index + 1 before counting; with max index 7 and length 5 the
		// array grows to at least 8.
		if(timeSeriesGroups.getMaxIndex() >= rowIndexCounts.length)
			rowIndexCounts = Clasz.ints.ensureCapacity(rowIndexCounts, timeSeriesGroups.getMaxIndex() + 1);
		rowIndexCounts[timeSeriesGroup.getIndex()]++;
		indexedRowsCount++;
	}

	/**
	 * Without domain parameters it returns the parameter id, or "none" if that is null. With them
	 * it joins the parameter id (empty when null) and each domain id with '~', so "Q" with "d1"
	 * and "d2" gives "Q~d1~d2", and null with "d1" gives "~d1".
	 */
	private static String getParameterIdWithDomains(final TimeSeriesGroup timeSeriesGroup) {
		final String parameterId = timeSeriesGroup.getParameterId();
		final int domainParameterIdCount = timeSeriesGroup.getDomainParameterIdCount();
		if(domainParameterIdCount == 0)
			if(parameterId == null) return "none";
			else return parameterId;

		final String[] strings = Clasz.strings.newArray(domainParameterIdCount + 1);
		strings[0] =parameterId == null ? "" : parameterId;
		for(int i = 0; i < domainParameterIdCount; ++i)
			strings[i + 1] = timeSeriesGroup.getDomainParameterId(i);
		return TextUtils.join(strings, '~');
	}

}
