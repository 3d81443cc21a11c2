/*
 * Loads the bytes of time series blobs from the database, either through a blob handle stored on
 * the blob or by querying the TimeSeries table in batches of row ids. Gzipped data is unpacked and
 * each blob's size is set from the unpacked bytes. For table loads,
 * getPreparedStatementRowIdListRanges splits the sorted row id list into index ranges,
 * putPreparedStatementRowIds binds each range's ids, and scan hands each result row to a
 * SearchCallBack, which loads the blob or records its handle. Two row id sets, when present, track
 * first references and first loads so that repeated loads add to reloadedBytes. The class also
 * finds rows changed since a scan time, decides when the index files need compacting, and closes
 * its index file, executors, temporary files and gzip streams.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Tracking of first references and first loads is off while these sets are null; both are
	 * expected to be set together, because markBytesLoaded uses blobsOnceReferenced as soon as
	 * blobsOnceLoaded is non-null.
	 */
	private RowIdSet blobsOnceReferenced = null;
	private RowIdSet blobsOnceLoaded = null;
	/**
	 * Total size of blobs whose bytes were loaded again after an earlier load; both load paths add
	 * to it only when markBytesLoaded returns true.
	 */
	private long reloadedBytes = 0;
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Row ids already known to this table; getNewRowIds synchronizes on this set before
	 * subtracting it.
	 */
	private final RowIdSet rowIds = new RowIdSet();
	private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
	private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
	private final ExtendedDataSource dataSource;
	private final ThreadPoolExecutor readExecutorService;
	private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
	/**
	 * Row ids that the row scan skips; it is read while holding its own monitor.
	 */
	private final RowIdSet duplicateRowIds = new RowIdSet();
	private boolean initialScanFinished = false;
	/**
	 * Counts each row read from a real database result set; rows from a MemoryResultSet are not
	 * counted.
	 */
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	private final File indexFile;
	/**
	 * Random-access blob files keyed by activity; close deletes the files in this map and in the
	 * next two.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	private volatile boolean closed = false;
	private final AutoLock indexFileLock = new AutoLock();
	private Transaction rowIndexTransaction = null;
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Per-group row counts for the index file; isCompactIndexFilesRequired treats each non-zero
	 * entry as one group.
	 */
	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
	private long rowIndexFileSize = 0;
	private final AtomicInteger indexedRowsCount = new AtomicInteger();
	private int compressedRowCount = 0;
	private long indexFileSizeAfterLastCompact = 0;
	private volatile int indexFileGroupCountAfterLastCompact = 0;
	/**
	 * Starts at DateUtils.YEAR1900, so the one-hour throttle in isCompactIndexFilesRequired does
	 * not block the first check.
	 */
	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
	private final ReusableGZipOutputStream reusableGZipOutputStream;
	/**
	 * A single gzip reader that is pointed at each new blob stream with setInputStream in both
	 * load paths.
	 */
	private final ReusableGZipInputStream reusableGZipInputStream;
	private final GZipInputStreamPool gZipInputStreamPool;

	/**
	 * Loads one blob through its handle, so it requires blob.isLoadable(). A null result from
	 * getBytesFromHandle, caused by an unopenable handle or a size mismatch, leaves the blob
	 * unloaded.
	 */
	private void loadBytesFromBlobHandle(TimeSeriesBlob blob, TimeSeriesQueries queries, ExtendedConnection connection, AutoLock autoLock) throws Exception {
		assert blob.isLoadable();
		final byte[][] packedBytes;
		packedBytes = getBytesFromHandle(blob, connection);
		if (packedBytes == null) {
			return;
		}
		final long size = blob.getSize();
		// The result is true when the row id was already in blobsOnceLoaded, so reloadedBytes
		// grows only on repeated loads.
		boolean firstLoad = markBytesLoaded(blob);
		if (firstLoad) reloadedBytes += size;
		try {
			// in case of first load add count of elements to bytesMemoryCache
			bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());

			try (InputStream inputStream = new ChunkedByteArrayInputStream(packedBytes)) {
				blob.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, autoLock);
			} catch (Exception e) {
				// A parse failure is passed to the corruption analysis, and the method returns
				// before caching or unloading.
				analyzeBlobCorruption(blob, null, null, null, e, connection, autoLock);
				return;
			}

			// in case of later load add freed count of elements to bytesMemoryCache
			int[] cacheClearCount = new int[1];
			cache(blob, blob.getPackedBytes(), true, cacheClearCount);
			blob.unloadUnwanted(queries);
			blob.setCacheClearCount(cacheClearCount[0]);
			bytesMemoryCache.addMemorySize(cacheClearCount[0], -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
		} catch (SQLRecoverableException e) {
			throw e;
		} catch (Exception e) {
			String message = String.format("Blob is corrupt: %d %s", blob.getRowId(), blob.getTimeSeriesGroup());
			log.error("%s;%s", message, e);
		}
	}

	/**
	 * Reads the whole blob into chunks. If the blob has a gzip compression ratio above zero, or
	 * the stream starts like gzip, the data is unpacked and its size becomes the blob size; for
	 * example, unpacked chunks totalling 2500 elements give setSize(2500).
	 */
	private byte[][] getBytesFromHandle(TimeSeriesBlob blob, ExtendedConnection connection) throws Exception {
		try (BlobInputStream blobInputStream = getBlobInputStreamFromHandle(blob, connection)) {
			if (blobInputStream == null) return null;
			long size = blobInputStream.getBlobSize();
			try (UnsyncBufferedInputStream inputStream = wrapBlobStream(blobInputStream)) {
				if (blob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(inputStream)) { // data in database is gzipped
					reusableGZipInputStream.setInputStream(inputStream);
					byte[][] compressedChunks = IOUtils.readChunks(reusableGZipInputStream, 1024);
					blob.setSize(ByteArrayUtils.countElements(compressedChunks)); // unpacked size, not available upfront
					return compressedChunks;
				}

				size = blobInputStream.getBlobSize();
				// For scalar or sample groups, the stored length must match the blobSize column;
				// otherwise the method returns null and nothing is loaded.
				if (size != blob.getSize() && blob.getTimeSeriesGroup().isScalarOrSample()) {
					log.error("Blob size (%d) not equal to size (%d) specified in blobSize column: global row id %d", size, blob.getSize(), blob.getRowId());
					return null;
				}
				blob.setSize(size);
				return IOUtils.readChunks(inputStream, 1024);
			}
		}
	}

	/**
	 * Any failure other than SQLRecoverableException yields null, which getBytesFromHandle passes
	 * on as null.
	 */
	private BlobInputStream getBlobInputStreamFromHandle(TimeSeriesBlob blob, ExtendedConnection connection) throws SQLRecoverableException {
		try {
			return connection.getBlobInputStream(blob.getBlobHandle(), nl.ixvodex.util.function.Runnable.none());
		} catch (SQLRecoverableException e) {
			throw e;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Full reads skip this wrapper's 1024-byte buffer and call the blob stream's readFully, with
	 * the extra flag set to true.
	 */
	private UnsyncBufferedInputStream wrapBlobStream(BlobInputStream blobInputStream) {
		return new UnsyncBufferedInputStream(1024, blobInputStream) {

			@Override
			public void readFully(byte[] result, int offset, int length) throws IOException {
				blobInputStream.readFully(result, offset, length, true);
			}
		};
	}

	/**
	 * Loads blobs by querying the table in batches; every blob must need loading and must not be
	 * in the direct cache file. An empty array returns true, and otherwise the result of
	 * searchRows is returned.
	 */
	private boolean loadBytesFromTable(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean fallbackAllowed, AutoLock autoLock) throws Exception {
		RowIdList rowIds = new RowIdList(blobs.length);
		for (TimeSeriesBlob blob : blobs) {
			assert blob.isLoadRequired(queries);
			assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob);
			rowIds.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod());
		}
		if (rowIds.isEmpty()) return true;

		// On an internal Derby database, every sub-blob is loaded (TimeSeriesQueries.ALL with the
		// flag true), as in the handle path, instead of only those the queries ask for.
		boolean internalDerby = TextUtils.equals(dataSource.getLocal().getTypeName(), "Derby");
		SearchCallBack callBack = new SearchCallBack() {
			@Override
			public boolean include(RowIdList rowIds, int index) {
				// The load requirement is checked again when the batch is built and bound, so a
				// blob loaded in the meantime is left out.
				return blobs[index].isLoadRequired(queries);
			}

			@Override
			public void found(RowIdList rowIds, int index, long rowId, ExtendedResultSet resultSet) throws Exception {
				TimeSeriesBlob blob = blobs[index];
				try (BlobInputStream blobInputStream = resultSet.getBlobInputStream(resultSet.findColumn("blob"))) {
					if (blobInputStream == null) return;
					if (markBytesLoaded(blob)) reloadedBytes += blob.getSize();
					try (InputStream inputStream = unzipAndSetSize(blob, blobInputStream)) {
						blob.loadBytes(inputStream, internalDerby ? TimeSeriesQueries.ALL : queries, -1, internalDerby, autoLock);
					} catch (SQLRecoverableException e) {
						throw e;
					} catch (Exception e) {
						analyzeBlobCorruption(blob, null, null, null, resultSet, e, autoLock);
					}
				}
			}
		};

		// With embedded storage whose blobs are not inline, batches have no size limit; otherwise
		// a batch is split once its accumulated size exceeds 1 << 17 = 131072.
		boolean manySmallLoads = !dataSource.getLocal().isBlobInline() && dataSource.getLocal().isEmbedded();
		long maximumScale = manySmallLoads ? Long.MAX_VALUE : 1 << 17;
		return searchRows(rowIds, blobs, maximumScale, Query.ONLY_BLOBS, callBack, fallbackAllowed);
	}

	/**
	 * Returns a stream over the blob's unpacked bytes and sets its size, except for uncompressed
	 * scalar or sample blobs, whose size is left as it is.
	 */
	private InputStream unzipAndSetSize(TimeSeriesBlob blob, BlobInputStream blobInputStream) throws IOException {
		if (blob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(blobInputStream)) { // data in database is gzipped
			reusableGZipInputStream.setInputStream(blobInputStream);
			byte[][] packedBytes = IOUtils.readChunks(reusableGZipInputStream, 1024);
			blob.setSize(ByteArrayUtils.countElements(packedBytes)); // unpacked size, not available upfront
			return new ChunkedByteArrayInputStream(packedBytes);
		} else {
			if (blob.getTimeSeriesGroup().isScalarOrSample()) {
				return blobInputStream;
			}
			// When the length is unknown, the branch below reads everything into chunks just to
			// count the size.
			if (blobInputStream.getBlobSize() != -1) { // -1 when the blob size is not known upfront
				blob.setSize(blobInputStream.getBlobSize());
				return blobInputStream;
			}
			byte[][] compactChunks = IOUtils.readChunks(blobInputStream, 1024);
			// consumers assume compactChunks is actual blob size
			blob.setSize(ByteArrayUtils.countElements(compactChunks));
			return new ChunkedByteArrayInputStream(compactChunks);
		}
	}

	/**
	 * Returns false when tracking is off or on the first reference to a row id, and true if it was
	 * loaded before or already referenced; for example, row 7 gives false on its first call and
	 * true on its second.
	 */
	private boolean markReferenceLoaded(TimeSeriesBlob blob) {
		if (blobsOnceReferenced == null) return false;
		if (blobsOnceLoaded.contains(blob.getRowId())) return true;
		return !blobsOnceReferenced.add(blob.getRowId());
	}

	/**
	 * Moves the row id from the referenced set to the loaded set, and returns true only if it had
	 * been loaded before.
	 */
	private boolean markBytesLoaded(TimeSeriesBlob blob) {
		if (blobsOnceLoaded == null) return false;
		blobsOnceReferenced.remove(blob.getRowId());
		return !blobsOnceLoaded.add(blob.getRowId());
	}

	/**
	 * Fetches handles only for blobs whose handle is -1. newBlobs packs those blobs in the same
	 * order as rowIds, so the callback's index selects the right blob.
	 */
	private void updateBlobHandles(TimeSeriesBlob[] blobs, boolean fallbackAllowed) throws Exception {
		if (!containsAvailableBlobWithoutHandle(blobs)) return;

		TimeSeriesBlob[] newBlobs = new TimeSeriesBlob[blobs.length];
		RowIdList rowIds = new RowIdList(blobs.length);
		int count = 0;
		for (TimeSeriesBlob blob : blobs) {
			if (blob.getBlobHandle() == -1) {
				newBlobs[count++] = blob;
				rowIds.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod());
			}
		}
		assert !rowIds.isEmpty();
		SearchCallBack callBack = new SearchCallBack() {
			@Override
			public boolean include(RowIdList rowIds, int index) {
				return true;
			}

			@Override
			public void found(RowIdList rowIds, int index, long rowId, ExtendedResultSet resultSet) throws Exception {
				newBlobs[index].setBlobHandle(resultSet.getBlobHandle(resultSet.findColumn("blob")));
			}
		};
		// Null blobs make each batch use the default 256 KiB size estimate, and Long.MAX_VALUE
		// leaves only the 20-index limit; the boolean result is not used.
		searchRows(rowIds, null, Long.MAX_VALUE, Query.ONLY_BLOBS, callBack, fallbackAllowed);
	}

	private static boolean containsAvailableBlobWithoutHandle(TimeSeriesBlob[] blobs) {
		for (TimeSeriesBlob blob : blobs) if (blob.getBlobHandle() == -1) return true;
		return false;
	}

	/**
	 * Splits ascending row ids into ranges of list indices, not row ids, covering at most 20
	 * indices each, including skipped ones. A batch is also closed when its size sum exceeds
	 * maximumScale. Example with a maximum of 131072 and sizes of 50000: the sums are 50000,
	 * 100000 and 150000, so index 3 starts a new batch and the first range is 0..2.
	 */
	private LongRange[] getPreparedStatementRowIdListRanges(RowIdList rowIds, TimeSeriesBlob[] blobs, SearchCallBack callBack, long maximumScale) {
		final int maxBlobsFromTableBatchScale = 20;
		final int defaultAvgBlobSize = 1 << 18; // 256 * 1024
		long previousRowId = rowIds.getRowId(0);
		long startRowId = previousRowId;
		long scale = -1;
		long batchEndRowId = -1;
		int batchStart = -1;
		int batchEnd = -1;
		LongRange[] preparedStatementRowIds = new LongRange[10];
		int ranges = 0;
		for (int i = 0, n = rowIds.size(); i < n; i++) {
			long rowId = rowIds.getRowId(i);
			if (rowId < 0) continue;
			if (!callBack.include(rowIds, i)) continue;

			if (batchStart == -1) { // initialize new batch
				batchStart = i;
				batchEnd = i;
				// The first batch starts from the blob's full size, while later entries and new
				// batches add the compressed size.
				scale = blobs == null ? defaultAvgBlobSize : blobs[i].getSize();
			} else {
				assert rowId >= previousRowId;
				if (i - batchStart >= maxBlobsFromTableBatchScale || scale > maximumScale) {
					// end old batch
					assert previousRowId >= startRowId;
					preparedStatementRowIds = LongRange.clasz.ensureCapacity(preparedStatementRowIds, ranges + 1);
					preparedStatementRowIds[ranges++] = LongRange.create(batchStart, i - 1);
					batchEndRowId = previousRowId;
					startRowId = rowId;
					// start new batch
					batchStart = i;
					scale = 0;
				}
				scale += blobs == null ? defaultAvgBlobSize : blobs[i].getCompressedSize();
				previousRowId = rowId;
				batchEnd = i;
			}
		}
		// Emits the open batch, unless its last row id equals the end row id of the batch just
		// closed.
		if (batchStart != -1 && batchEndRowId != previousRowId) {
			preparedStatementRowIds = LongRange.clasz.ensureCapacity(preparedStatementRowIds, ranges + 1);
			preparedStatementRowIds[ranges++] = LongRange.create(batchStart, batchEnd);
		}
		return LongRange.clasz.resizeArray(preparedStatementRowIds, ranges);
	}

	/**
	 * Call back for filling ? values in PreparedStatement
	 *
	 * @param query                filter of blobs to load or update
	 * @param rowIds               list of rowIds that are filled in
	 * @param range                of indices in rowIds used to fill in
	 * @param preparedStatementIds alternative to masked rowIds
	 * @param callBack             that specifies filling of rowIds and loaded state
	 * @param preparedStatement    to fill
	 * @throws SQLException during filling
	 */
	private static void putPreparedStatementRowIds(
		Query query, RowIdList rowIds, LongRange range, long[] preparedStatementIds, SearchCallBack callBack,
		ExtendedPreparedStatement preparedStatement) throws SQLException {
		assert range.getMinInt() >= 0; // if not, corrupted batchStart, probably not initialized
		// A continue scan binds either the range bounds as two parameters or each explicit id.
		// Otherwise, one parameter is bound per included index, so the statement must have exactly
		// that many placeholders.
		if (query == Query.CONTINUE_SCAN) {
			assert rowIds == null;
			if (preparedStatementIds == null) {
				preparedStatement.setLong(+1, range.getMinInt());
				preparedStatement.setLong(+2, range.getMaxInt());
			} else {
				for (int i = 0; i < preparedStatementIds.length; i++) {
					preparedStatement.setLong(i + 1, preparedStatementIds[i]);
				}
			}
		} else {
			assert rowIds != null;
			assert range.getMaxInt() < rowIds.size();
			preparedStatement.clearParameters();
			for (int i = 1, n = (int) range.getMinInt(), m = (int) range.getMaxInt(); n <= m; n++) {
				if (!callBack.include(rowIds, n)) continue;
				long rowId = rowIds.getRowId(n);
				preparedStatement.setLong(i++, rowId);
			}
		}
	}

	/**
	 * Hands each result row to the callback. A one-element range takes the first row as that
	 * element without reading its id; otherwise the id is read from either id column and looked up
	 * within the range's indices.
	 */
	private static void scan(RowIdList rowIds, LongRange range, ExtendedResultSet result, SearchCallBack callBack) throws SQLException {
		int offset = (int) range.getMinInt();
		int count = (int) (range.getMaxInt() - range.getMinInt() + 1);
		long previousRowId = -1;
		while (result.next()) {
			try {
				if (range.size() == 1) {
					callBack.found(rowIds, offset, rowIds.getRowId(offset), result);
					break;
				}
				long rowId = result.getLong(result.findColumn("globalRowId", "localIntId"));
				assert !result.wasNull();
				// Only an id equal to the one just before it is skipped as a duplicate.
				if (rowId == previousRowId) {
					log.warn("duplicate global row id found %d", rowId);
					continue;
				}
				previousRowId = rowId;
				int index = rowIds.indexOf(offset, count, rowId);
				// A row outside the batch throws here; the catch below passes this to
				// result.error.
				if (index == -1) throw new IllegalStateException("index == -1");
				callBack.found(rowIds, index, rowId, result);
			} catch (Exception e) {
				// a row that is deleted while scanning is skipped
				if (e.getMessage() != null && e.getMessage().contains("Record is deleted")) {
					continue;
				}
				result.error(e);
			}
		}
	}

	/**
	 * Collects ids of rows modified or made available at or after scanTime, then removes ids
	 * already in rowIds, so only unknown rows are returned.
	 */
	private RowIdSet getNewRowIds(long scanTime) throws SQLException {
		RowIdSet newRowIds = new RowIdSet();
		dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId] FROM TimeSeries "
					+ "WHERE [localModificationTime][localAvailableTime]>=?", scanTime), ps -> {
						ps.setTimestamp(1, scanTime);
					}, rset -> {
						while (rset.next()) {
							newRowIds.add(rset.getLong(1));
						}
					}
		);
		synchronized (rowIds) {
			newRowIds.removeAll(rowIds);
		}
		return newRowIds;
	}

	/**
	 * Scans every row while holding the lock and returns the highest row id seen, or -1 for an
	 * empty result. A knownRowId other than -1 is used for every row, and timeSeriesGroups, when
	 * given, is matched to rows by position.
	 */
	private long scan(
		ExtendedResultSet dataResultSet, long knownRowId, TimeSeriesGroup[] timeSeriesGroups,
		InternalScanCallBack callBack, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
		long scanTime, AutoLock autoLock) throws SQLException {
		if (!dataResultSet.next()) return -1;
		long newMaxRowId = -1;
		try (AutoLock al = autoLock.lockInterruptibly()) {
			int index = -1;
			do {
				index++;
				try {
					long rowId = knownRowId != -1 ? knownRowId : dataResultSet.getLong(dataResultSet.findColumn("globalRowId", "localIntId"));
					if (rowId > newMaxRowId) newMaxRowId = rowId;
					if (dataResultSet.wasNull()) throw new SQLException("Int id was null");

					synchronized (duplicateRowIds) {
						// In this do-while, continue jumps to the next() condition; index has
						// already been incremented, so group positions stay aligned.
						if (duplicateRowIds.contains(rowId)) continue;
					}

					if (!(dataResultSet instanceof MemoryResultSet)) {
						progressRowIndex.incrementAndGet();
					}
					TimeSeriesGroup timeSeriesGroup = timeSeriesGroups == null ? null : timeSeriesGroups[index];
					scanRow(dataResultSet, timeSeriesGroup, taskRunDescriptors, modifierDescriptors, callBack, rowId, scanTime);
				} catch (Exception e) {
					// A failing row is reported to the result set, and the loop goes on to the
					// next row unless error throws.
					dataResultSet.error(e);
				}
			} while (dataResultSet.next());
			assert timeSeriesGroups == null || index == timeSeriesGroups.length - 1;
		}
		return newMaxRowId;
	}
	@Override
	public void close() throws Exception {
		// A second call returns at once because of the closed flag.
		if (closed) return;
		closed = true;
		// The finally block shuts down the executors and deletes the temporary files even if
		// closing the index file throws.
		try {
			closeIndexFile();
		} finally {
			if (readExecutorService != null) readExecutorService.shutdown();
			if (readSegmentsInBackgroundExecutorService != null) readSegmentsInBackgroundExecutorService.shutdown();
			if (directDatabaseAndArchiveIntegrationCacheFile != null) {
				directDatabaseAndArchiveIntegrationCacheFile.removeTemporary();
				directDatabaseAndArchiveIntegrationCacheFile.close();
			}
			TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
			TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
			TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);

			// Only the temporary map is cleared; the ifd and ssd maps keep their entries after
			// their files are deleted.
			temporaryTimeSeriesFiles.clear();

			reusableGZipInputStream.dispose();
			reusableGZipOutputStream.dispose();
			gZipInputStreamPool.dispose();
		}
	}

	/**
	 * Under the index lock, flushes and closes the row index stream and sets it to null, so a
	 * second call returns early. While a transaction is open, the file is left as it is.
	 */
	private void closeIndexFile() throws Exception {
		try (AutoLock al = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null) return;
			flushRowIndexFile(); // and write to disk
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			if (rowIndexTransaction != null) return;

			// With up to 1000 flushed rows, the file is truncated to the recorded size; at 1001 or
			// more, a pool index file is written from the current state.
			if (flushedRowsIndexFileCount.get() <= 1000)
				FileUtils.truncate(indexFile, rowIndexFileSize);
			else {
				createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists,
					lastScanTime, rowIndexCounts, indexedRowsCount.get(), compressedRowCount,
					CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
			}
		}
	}

	@Override
	public boolean isCompactIndexFilesRequired() throws Exception {
		// Callable only after the initial scan; before that it throws.
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");

		// At most one compaction per hour, and never while no rows are indexed.
		if (System.currentTimeMillis() - lastCompactIndexFilesTime < 3600000L) return false; // one hour
		if (indexedRowsCount.get() == 0) return false;

		long indexFileSize = indexFile.length();
		long size = indexFileSize - indexFileSizeAfterLastCompact;
		// True when growth since the last compaction is over 2 MiB and over a quarter of the file;
		// for example, a 10 MiB file that was 7 MiB has grown 3 MiB, more than both 2 MiB and 2.5
		// MiB.
		if (size > 2097152L && size > indexFileSize / 4) return true; // 2 MiB

		int currentIndexFileGroupCount = rowIndexCounts.countNonZero();
		int groupCountSinceLastCompact = currentIndexFileGroupCount - indexFileGroupCountAfterLastCompact;
		// Otherwise true when more than 100 groups were added and the growth exceeds a quarter of
		// the group count; for example, 500 groups against 350 gives 150 new ones and needs more
		// than 125 bytes of growth.
		if (groupCountSinceLastCompact > 100 && size > currentIndexFileGroupCount / 4) return true;

		return false;
	}

	/**
	 * Returns the volatile field, which is still DateUtils.YEAR1900 if it was never changed.
	 */
	@Override
	public long getLastCompactIndexFilesTime() {
		return lastCompactIndexFilesTime;
	}

}
