/*
 * Loads and stores time series blob bytes kept in a database table, with an in-memory whole-blob
 * cache, one memory cache per segment label and a random access cache file in front of it. A blob
 * load tries the memory cache first, then the cache file, and only then the database for blobs
 * that are not temporary. The database read goes through blob handles or through the table.
 * Segments are fetched on demand or queued for background reading, and foreground fetches hold a
 * semaphore that background tasks wait on. Segment compression for saving runs on an executor
 * whose threads carry reusable gzip streams.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.sql.FewsHttpsProxyDataSource;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.GZipInputStreamPool;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Indexed by segment label minus 'a', so the 26 slots match the labels 'a' through 'z'.
	 */
	private static final String[] READ_SEGMENT_BYTES_SQL = new String[26];
	/**
	 * Summed across the compression threads of setSegmentParametersMultiThreaded, hence atomic.
	 */
	private final AtomicLong gzCompressionNanos = new AtomicLong(0);
	private long loadedCacheFileNanos = 0;
	/**
	 * Row ids for which privateGetSegment returns null without reading anything; access is
	 * synchronized on the set instance itself.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet();
	/**
	 * Interns periods: getInternalPeriod hands back the stored instance equal to the argument, or
	 * null when none is stored.
	 */
	private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;
	/**
	 * While true, loadBytes reads through the table even when the data source supports blob
	 * handles.
	 */
	private boolean rollingBarrelRunning = false;
	private final ExtendedDataSource dataSource;
	/**
	 * Its threads must be ReusableGZipStreamThread instances, because the compression task casts
	 * the current thread to that type.
	 */
	private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
	private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
	/**
	 * While set, abortable blob-handle loads stop early and report false, so the waiting request
	 * is not held up.
	 */
	private volatile boolean eventDispatchRequestRunning = false;

	/**
	 * loadBytes throws IllegalStateException until this becomes true.
	 */
	private boolean initialScanFinished = false;
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	private final LongKeyCache<byte[][]> bytesMemoryCache;
	/**
	 * One cache per segment label, indexed by label minus 'a'. Each cache is read under its own
	 * monitor.
	 */
	private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

	/**
	 * Single permit. It is held for as long as at least one foreground segment load is running,
	 * and background loads wait for it.
	 */
	private final Semaphore backgroundSegmentLoadSleepSemaphore = new Semaphore(1);
	/**
	 * Counts the foreground loads running now. The first one takes the permit and the last one
	 * returns it.
	 */
	private final AtomicInteger foregroundSegmentLoadThreadCount = new AtomicInteger();

	/**
	 * Keys of (row id, segment label) that are queued for background loading. They stop a segment
	 * from being queued twice and let queued tasks see that they were cancelled.
	 */
	private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<CompoundKey<Long, Character>, Boolean>();

	private volatile boolean closed = false;

	/**
	 * Count of indexed rows per time series group index. It grows on demand as group indexes rise.
	 */
	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
	private final AtomicInteger indexedRowsCount = new AtomicInteger();
	private final ReusableGZipOutputStream reusableGZipBestSpeedOutputStream;
	private final GZipInputStreamPool gZipInputStreamPool;
	/**
	 * Shared stream that tryLoadFromMemoryCache points at each cached blob's chunks, instead of
	 * making a new stream per blob.
	 */
	private final ChunkedByteArrayInputStream chunkedByteArrayInputStream = new ChunkedByteArrayInputStream(Clasz.byteArrays.emptyArray());


	/**
	 * Compresses every unsaved segment in parallel and binds each result as a binary parameter.
	 * Results arrive in completion order, which is fine because each parameter index comes from
	 * the label carried in its Box. Afterwards it stores the overall compression ratio on the blob
	 * and in the statement.
	 */
	private void setSegmentParametersMultiThreaded(final TimeSeriesBlob blob, final TimeSeriesBlobUnsavedSegments unsavedSegments, final ExtendedPreparedStatement statement, final int offset) throws Exception {
		int segmentsCount = unsavedSegments.getSegmentCount();
		try (CloseableCompletionService<Box<Character, byte[][]>> closeableCompletionService = new CloseableCompletionService<Box<Character, byte[][]>>(readAndCompressSegmentsExecutorService, true)) {
			final ElapsedTime elapsedTime = ElapsedTime.start();
			for (int i = 0; i < segmentsCount; i++) {
				// Segment i gets the label 'a' + i, so i = 2 gives 'c'.
				final char segmentLabel = (char) ('a' + i);
				closeableCompletionService.submit(() -> {
					// Fails with ClassCastException if the executor thread is not a
					// ReusableGZipStreamThread.
					ReusableGZipStreamThread thread = (ReusableGZipStreamThread) Thread.currentThread();
					assert thread.reusableGZipBestSpeedOutputStream != null;
					final byte[][] bytes = unsavedSegments.compressSegment(segmentLabel, thread.reusableGZipBestSpeedOutputStream);
					return new Box<Character, byte[][]>(segmentLabel, bytes);
				});
			}
			long outputLength = 0;
			for (int i = 0; i < segmentsCount; i++) {
				// take blocks until the next compression task finishes. It runs once per submitted
				// segment, so every result is consumed.
				Box<Character, byte[][]> box = closeableCompletionService.take();
				Character segmentLabel = box.getObject0();
				byte[][] compressedBytes = box.getObject1();
				outputLength += ByteArrayUtils.countElements((compressedBytes));
				// With offset 5 and label 'c' the stream is bound to parameter 7.
				statement.setBinaryStream(offset + segmentLabel - 'a' , new ChunkedByteArrayInputStream(compressedBytes));
			}
			gzCompressionNanos.addAndGet(elapsedTime.toNanos());

			// Percentage saved, never below 1. For 1000 uncompressed bytes and 300 compressed
			// bytes it is 100 - 300 = 70. Output larger than the input gives a negative value,
			// which becomes 1. A nonzero ratio makes getSegmentInputStream treat the segment as
			// gzip data.
			byte averageSegmentsGzipCompressionRatio = (byte) Math.max(1, (100 - 100 * outputLength / unsavedSegments.getUncompressedSize()));
			blob.setAverageSegmentsGZipCompressionRatio(averageSegmentsGzipCompressionRatio);
			statement.setByte("azGZipCompressionRatio", averageSegmentsGzipCompressionRatio);
		}
	}


	/**
	 * Returns gzip bytes only when compression pays off; otherwise it returns the packed bytes
	 * unchanged as a stream.
	 */
	public static ChunkedByteArrayInputStream compressPackedBytes(boolean compressBlobs, byte[][] packedBytes, ReusableGZipOutputStream reusableGZipBestSpeedOutputStream) throws IOException {
		long rawSize = ByteArrayUtils.countElements(packedBytes);
		// Blobs of 100 bytes or less, or any blob when compression is off, are kept raw.
		if (rawSize > 100 && compressBlobs) {

			ChunkedByteArrayInputStream gzipBytes = IOUtils.toGzipBytes(packedBytes, reusableGZipBestSpeedOutputStream);
			// Gzip must save more than 100 bytes. For 1000 raw bytes, a gzip result of 901 bytes
			// or more is rejected here.
			if (gzipBytes.size() > rawSize - 100) {
				return new ChunkedByteArrayInputStream(packedBytes);
			}
			// Gzip must also be at most 85 percent of the raw size, with integer division. For
			// 1000 raw bytes, 859 gives 85 and is kept, while 860 gives 86 and is rejected.
			if (100 * gzipBytes.size() / rawSize > 85) {
				return new ChunkedByteArrayInputStream(packedBytes);
			}
			return gzipBytes;
		} else {
			return new ChunkedByteArrayInputStream(packedBytes);
		}
	}

	private void incrementRowIndexCounts(TimeSeriesGroup timeSeriesGroup) {
		// Grows the array to cover the largest group index before the increment, so a new group's
		// index is never out of range.
		rowIndexCounts.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
		rowIndexCounts.increment(timeSeriesGroup.getIndex());
		indexedRowsCount.getAndIncrement();
	}

	@Nullable
	private static String getParameterIdWithDomains(final TimeSeriesGroup timeSeriesGroup) {
		String parameterId = timeSeriesGroup.getParameterId();
		int domainParameterIdCount = timeSeriesGroup.getDomainParameterIdCount();
		if (domainParameterIdCount == 0) {
			return parameterId == null ? "none" : parameterId;
		} else {
			String[] combinedId = Clasz.strings.newArray(domainParameterIdCount + 1);
			combinedId[0] = parameterId == null ? "" : parameterId;
			for (int i = 0; i < domainParameterIdCount; i++) {
				combinedId[i + 1] = timeSeriesGroup.getDomainParameterId(i);
			}
			return TextUtils.join(combinedId, '~');
		}
	}

	@Override
	public boolean loadBytes(final TimeSeriesBlob[] blobs, final TimeSeriesQueries query, final boolean memoryOnly, final AutoLock autoLock) throws Exception {

		// Preconditions: the array and its elements are non-null, each blob is loadable and each
		// one still requires loading for the query. The last check throws even when the array is
		// empty.
		Arguments.require.notNull(blobs).notContainsNull(blobs).isTrueForEach((TimeSeriesBlob blob) -> blob.isLoadable(), blobs);
		for (TimeSeriesBlob blob : blobs) {
			if (!blob.isLoadRequired(query)) {
				throw new IllegalArgumentException(String.format("Load is not required for %s", blob));
			}
		}

		ExceptionUtils.illegalStateWhen(!initialScanFinished, "initialScan in progress, call first runs.waitForInitialRefresh");

		ensureOpen();
		if (blobs.length == 0) {
			return true;
		}
		// Blobs served by the memory cache or the cache file drop out here, and so do temporary
		// blobs.
		TimeSeriesBlob[] remainingBlobs = loadBytesFromCache(blobs, query, autoLock);
		if (memoryOnly) {
			// In memory-only mode it returns true only if the caches served every blob, and no
			// database access happens.
			return remainingBlobs.length == 0;
		}
		remainingBlobs = TimeSeriesBlob.sortByRowId(remainingBlobs);

		if (remainingBlobs.length > 0) {

			if (dataSource.getLocal().isBlobHandleSupported() && !rollingBarrelRunning) {
				// Loads on threads other than the event dispatch thread are abortable, and they
				// give up while an event dispatch request is running.
				if (!loadBytesFromBlobHandles(remainingBlobs, query, !ThreadUtils.isEventDispatchThread(),  autoLock)) {
					return false;
				}
			} else {
				if (!loadBytesFromTable(remainingBlobs, query, !ThreadUtils.isEventDispatchThread(), autoLock)) {
					return false;
				}
			}
		}
		ThreadUtils.checkInterrupted();
		// A blob that still needs loading after the database read is taken to be gone and is
		// marked deleted. This includes blobs that had no blob handle.
		for (TimeSeriesBlob blob : remainingBlobs) {
			if (blob.isLoadRequired(query)) {
				blob.markDeleted(autoLock);
			}
		}
		return true;
	}

	@Override
	public void clearSegmentBackgroundLoadQueue() {
		readSegmentsInBackgroundExecutorService.getQueue().clear();
		scheduled.clear();
	}

	/**
	 * Returns the blobs that neither cache could serve. Temporary blobs, and blobs whose activity
	 * is temporary, are dropped from the result. The result array is created at full length only
	 * when first needed and then trimmed to size.
	 */
	private TimeSeriesBlob[] loadBytesFromCache(final TimeSeriesBlob[] blobs, final TimeSeriesQueries query, final AutoLock autoLock) throws Exception {
		TimeSeriesBlob[] remainingBlobs = null;
		int remainingBlobsCount = 0;
		ElapsedTime time = ElapsedTime.start();
		// Receives the cache clear count reported by each cache call. It is reused across all
		// blobs.
		IntegerOutput integerOutput = Output.of(0);
		for (final TimeSeriesBlob blob : blobs) {
			ThreadUtils.checkInterrupted();
			if (!tryLoadFromMemoryCache(query, autoLock, integerOutput, blob)) {
				if (!tryLoadFromCacheFile(query, autoLock, integerOutput, blob)) {
					if (!blob.isTemporary() && !blob.getSystemActivityDescriptor().isTemporary()) {
						if (remainingBlobs == null) {
							remainingBlobs = new TimeSeriesBlob[blobs.length];
						}
						remainingBlobs[remainingBlobsCount++] = blob;
					}
				}
			}
		}
		if (remainingBlobsCount == 0) {
			return TimeSeriesBlob.clasz.emptyArray();
		}
		loadedCacheFileNanos += time.toNanos();
		return TimeSeriesBlob.clasz.resizeArray(remainingBlobs, remainingBlobsCount);
	}

	private boolean tryLoadFromMemoryCache(final TimeSeriesQueries query, final AutoLock autoLock, final IntegerOutput integerOutput, final TimeSeriesBlob blob) {
		byte[][] compressedBytes = bytesMemoryCache.get(blob.getRowId(), integerOutput);
		if (compressedBytes == null) {
			return false;
		}
		try {
			// Before reloading, the blob's currently loaded memory is added back to the cache's
			// accounting under the blob's stored clear count. After loading, the new loaded size
			// is subtracted under the count that get reported.
			bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());
			// Uses the exact size when the blob knows it; otherwise the size is the sum of all
			// chunk lengths.
			long size = blob.isExactSizeSet() ? blob.getSize() : ByteArrayUtils.countElements(compressedBytes);
			this.chunkedByteArrayInputStream.setChunks(compressedBytes, size);
			blob.setSize(size);
			blob.loadBytes(this.chunkedByteArrayInputStream, query, integerOutput.get(), false, autoLock);
			bytesMemoryCache.addMemorySize(integerOutput.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
			return true;
		} catch (Exception exception) {
			bytesMemoryCache.remove(blob.getRowId());
			log.error("Invalid blob in memory cache for %s", blob);
			return false;
		}
	}

	private boolean tryLoadFromCacheFile(final TimeSeriesQueries query, final AutoLock autoLock, final IntegerOutput integerOutput, final TimeSeriesBlob blob) throws DataStoreException {
		// A null stream means the cache file has no bytes for this blob.
		try (FastBufferedInputStream inputStream = getCacheFileBytes(blob)) {
			if (inputStream == null) {
				return false;
			}
			blob.setSize(inputStream.size());
			// Loads everything, not just the query, so the full packed bytes can be put in the
			// memory cache. unloadUnwanted then trims the blob back to the query.
			blob.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, autoLock);

			byte[][] compressedBytes = blob.getPackedBytes();
			bytesMemoryCache.cache(blob.getRowId(), compressedBytes, MemorySizeUtils.sizeOf(compressedBytes), integerOutput);
			blob.unloadUnwanted(query);
			blob.setCacheClearCount(integerOutput.get());
			bytesMemoryCache.addMemorySize(integerOutput.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
			return true;
		} catch (Exception e) {
			log.error("Can not load blob %d from cache %s", blob.getRowId(), e);
			// Any failure clears the whole cache file rather than only this blob's entry.
			directDatabaseAndArchiveIntegrationCacheFile.clear();
			return false;
		}
	}

	@Override
	@Nullable
	public byte[][] getSegment(final SystemActivityDescriptor systemActivityDescriptor, boolean isTemporary, final long rowId, final char segmentLabel, final int segmentSize, final byte averageZipCompressionRatio, boolean memoryOnly) throws Exception {
		if (memoryOnly) {
			return privateGetSegment(systemActivityDescriptor, isTemporary, rowId, segmentLabel, segmentSize, averageZipCompressionRatio, true);
		}
		if (foregroundSegmentLoadThreadCount.incrementAndGet() == 1) {
			backgroundSegmentLoadSleepSemaphore.acquireUninterruptibly();
		}

		try {
			return privateGetSegment(systemActivityDescriptor, isTemporary, rowId, segmentLabel, segmentSize, averageZipCompressionRatio, false);
		} finally {
			if (foregroundSegmentLoadThreadCount.decrementAndGet() == 0) {
				backgroundSegmentLoadSleepSemaphore.release();
			}
		}
	}

	@Nullable
	private byte[][] privateGetSegment(final SystemActivityDescriptor systemActivityDescriptor, boolean isTemporary, final long rowId, final char segmentLabel, final int segmentSize, final byte averageZipCompressionRatio, boolean memoryOnly) throws Exception {
		LongKeyCache<byte[][]> cache = bytesSegmentsMemoryCache[segmentLabel - 'a'];

		synchronized (cache) {
			byte[][] segmentBytes = cache.get(rowId);
			if (segmentBytes != null) {
				return segmentBytes;
			}
		}
		synchronized (missingBlobs) {
			if (missingBlobs.contains(rowId)) {
				return ObjectUtils.ignoreSonarNullable(null);
			}
		}
		if (memoryOnly) {
			// Returns an empty array, not null, so callers can tell "not in memory" apart from
			// "known missing".
			return Clasz.byteArrays.emptyArray();
		}
		byte[][] segment = getRandomAccessFileSegment(systemActivityDescriptor, isTemporary, rowId, segmentLabel, segmentSize);
		if (segment != null) {
			return segment;
		}

		segment = readBytesSegmentFromTable(rowId, segmentLabel, segmentSize, averageZipCompressionRatio);
		if (segment == null) {
			return ObjectUtils.ignoreSonarNullable(null);
		}
		if (dataSource.getLocal().isEmbedded()) {
			return segment;
		}
		try {
			directDatabaseAndArchiveIntegrationCacheFile.saveSegment(rowId, segmentLabel, segmentSize, segment);
		} catch (DataStoreException e) {
			log.error(e);
			// A failed save clears the cache file, but the segment that was read is still
			// returned.
			directDatabaseAndArchiveIntegrationCacheFile.clear();
		}
		return segment;
	}

	@Override
	public void loadSegmentInBackground(final SystemActivityDescriptor systemActivityDescriptor, final boolean isTemporary, final long rowId, final char segmentChar, final int segmentSize, final byte averageZipCompressionRatio) {
		LongKeyCache<byte[][]> byteKeyCache = bytesSegmentsMemoryCache[segmentChar - 'a'];

		synchronized (byteKeyCache) {
			byte[][] cachedSegment = byteKeyCache.get(rowId);
			if (cachedSegment != null) {
				return; // already in cache;
			}
		}
		final CompoundKey<Long, Character> continuousQueryKey = new CompoundKey<Long, Character>(rowId, segmentChar);
		final boolean noDuplicatedQuery = scheduled.put(continuousQueryKey, true) == null;
		if (!noDuplicatedQuery) {
			return;  // already scheduled for load in background
		}
		readSegmentsInBackgroundExecutorService.execute(() -> {
			if (closed) {
				return;
			}
			// The key is gone if clearSegmentBackgroundLoadQueue ran after this task was queued.
			if (!scheduled.containsKey(continuousQueryKey)) {
				return; // no longer scheduled
			}

			try {
				// wait while foreground segment loads are running
				ThreadUtils.acquire(backgroundSegmentLoadSleepSemaphore);
				// Taking the permit and giving it back at once only blocks while a foreground load
				// holds it; no permit is kept during the read.
				backgroundSegmentLoadSleepSemaphore.release();
				privateGetSegment(systemActivityDescriptor, isTemporary, rowId, segmentChar, segmentSize, averageZipCompressionRatio, false);
			} catch (Exception e) {
				// Failures after close are expected and are not logged.
				if (!closed) {
					log.error(e);
				}
			} finally {
				// Removing the key lets a later request queue this segment again.
				scheduled.remove(continuousQueryKey);
			}
		});
	}




	@Nullable
	private byte[][] readBytesSegmentFromTable(final long rowId, final char c, final int segmentSize, final byte averageZipCompressionRatio) throws Exception {
		final String sql = READ_SEGMENT_BYTES_SQL[c - 'a'];
		CompoundKey<Long, Character> key = new CompoundKey<Long, Character>(rowId, c);

			return dataSource.getLocal().tryExecute((ExtendedConnection connection) -> _lambda$readBytesSegmentFromTable$51(key, c, rowId, segmentSize, averageZipCompressionRatio, sql, connection));
	}

	@Nullable
	private byte[][] getSegmentBytesFromTable(final long rowId, final int segmentSize, final byte averageZipCompressionRatio, final String sql, final ExtendedConnection connection) throws Exception {
		// segments larger than 1 MB are streamed from the blob instead of read as a single row
		if (segmentSize > 1048576L) {
			return connection.parseBlob(sql, (ExtendedPreparedStatement statement) -> _lambda$getSegmentBytesFromTable$52(rowId, statement), (FastBufferedInputStream inputStream) -> _lambda$getSegmentBytesFromTable$53(averageZipCompressionRatio, segmentSize, inputStream));
		} else {
			return connection.parseSingleRow(sql, (ExtendedPreparedStatement statement) -> _lambda$getSegmentBytesFromTable$54(rowId, statement), (ExtendedResultSet result) -> _lambda$getSegmentBytesFromTable$55(averageZipCompressionRatio, segmentSize, result), null);
		}
	}

	/**
	 * Wraps the stream in gzip decompression when the stored ratio is nonzero or the stream starts
	 * with a gzip header. A ReusableGZipStreamThread reuses its own gzip stream; other threads
	 * take one from the pool. Anything else is returned unchanged.
	 */
	private FastBufferedInputStream getSegmentInputStream(byte averageZipCompressionRatio, FastBufferedInputStream inputStream) throws IOException {
		if (averageZipCompressionRatio != 0 || IOUtils.isGZipStream(inputStream)) {
			Thread thread = Thread.currentThread();
			if (thread instanceof ReusableGZipStreamThread) {
				ReusableGZipStreamThread reusableGZipStreamThread = (ReusableGZipStreamThread) thread;
				ReusableGZipInputStream reusableGZipStream = reusableGZipStreamThread.reusableGZipInputStream;
				assert reusableGZipStream != null;
				reusableGZipStream.setInputStream(inputStream);
				inputStream = FastBufferedInputStream.create(reusableGZipStream, "database");
			} else {
				inputStream = FastBufferedInputStream.create(gZipInputStreamPool.get(inputStream), "database");
			}
		}
		return inputStream;
	}

	@Override
	public TimeSeriesGroups getTimeSeriesGroups() {
		// The interrupt check runs before the closed state is reported.
		if (closed) {
			ThreadUtils.checkInterrupted();
			throw new IllegalStateException("closed");
		}
		return timeSeriesGroups;
	}

	@Override
	public Ensembles getEnsembles() {
		if (closed) {
			ThreadUtils.checkInterrupted();
			throw new IllegalStateException("closed");
		}

		return ensembles;
	}

	@Override
	@Nullable
	public Period getInternalPeriod(Period period) {
		return uniquePeriods.getEqualValue(period);
	}

	@Override
	public int getPeriodsCount() {
		return uniquePeriods.size();
	}

	@Override
	public long getPeriodsMemUsage() {
		// An estimate: the set's own shallow size plus one shallow Period size per stored period.
		return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
	}

	/**
	 * Reads each blob that has a handle over one connection and decompresses it on the executor,
	 * then loads the completed results. On a recoverable SQL error the connection is closed and a
	 * new one is opened. It returns false only when an event dispatch request aborts an abortable
	 * load.
	 */
	private boolean loadBytesFromBlobHandles(final TimeSeriesBlob[] remainingSourceBlobs, final TimeSeriesQueries query, boolean abortable, final AutoLock autoLock) throws Exception {
		updateBlobHandles(remainingSourceBlobs, abortable);
		ThreadUtils.checkInterrupted();
		boolean allSourceLoadOk = true;
		boolean queryBlobsOnly = dataSource.getLocal() instanceof OracleExtendedDataSource || dataSource.getLocal() instanceof FewsHttpsProxyDataSource;

		try (CloseableCompletionService<Box<TimeSeriesBlob, byte[][]>> clazCompletionService = new CloseableCompletionService<Box<TimeSeriesBlob, byte[][]>>(readAndCompressSegmentsExecutorService, !queryBlobsOnly)) {
			// after a recoverable failure the retry continues with the blob that failed
			int i = 0;
			take: while (true) {
				try (ExtendedConnection connection = dataSource.getLocal().getConnection();) {
					for (; i < remainingSourceBlobs.length; i++) {
						final TimeSeriesBlob blob = remainingSourceBlobs[i];
						// Blobs without a handle (-1) are skipped here, so loadBytes later marks
						// them deleted.
						if (blob.getBlobHandle() != -1) {
							ThreadUtils.checkInterrupted();
							try {
								FastBufferedInputStream blobInputStream = ObjectUtils.ignoreCloseableNullable(getMemoryBlobInputStreamFromHandle(blob, connection));
								if (blobInputStream == null) {
									continue;
								}
								clazCompletionService.submit(() -> new Box<>(blob, decompress(blob, blobInputStream)));
							} catch (SQLRecoverableException ignore) {
								// Rethrown to the outer catch, which closes the connection and
								// retries. Other exceptions only mark the blob as failed, and the
								// loop goes on.
								throw ignore;
							} catch (Exception e) {
								blob.markLoadFailed();
								log.error(e);
							}
							if (abortable && eventDispatchRequestRunning) {
								allSourceLoadOk = false;
								break take;
							}
						}
					}

					// Takes one completion per submitted task, then passes each blob and its
					// decompressed bytes on to be loaded using the current connection.
					for (int j = 0, n = clazCompletionService.submitCount(); j < n; j++) {
						final Box<TimeSeriesBlob, byte[][]> completedBlobBox = clazCompletionService.take();
						loadBytesFromBlobHandle(completedBlobBox.getObject0(), completedBlobBox.getObject1(), query, connection, autoLock);
					}
					break ;
				} catch (SQLRecoverableException e) {
					// Non-abortable loads, or loads with no pending event dispatch request, log
					// the error and retry on a fresh connection. Otherwise they give up and return
					// false.
					if (!abortable || !eventDispatchRequestRunning) {
						log.debug("Retry on SQLRecoverableException %s", e.getMessage());
					} else {
						allSourceLoadOk = false;
						break take;
					}
				}
			}
		}
		return allSourceLoadOk;
	}

}
