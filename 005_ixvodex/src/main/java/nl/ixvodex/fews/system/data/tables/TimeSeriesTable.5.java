/*
 * Reads time series rows from the local database and hands each one to a caller's callback. A
 * search splits the wanted row ids into ranges and runs one query per range on a thread pool. Each
 * worker copies its rows into a MemoryResultSet, and the calling thread scans the results in the
 * order they finish. A full scan checks every row's metadata, builds a TimeSeriesBlob from it, can
 * stream or decompress the blob content, and records rows that fail so that
 * deleteDetectedCorruptBlobs can remove them afterwards. Progress counters, a byte counter and a
 * volatile event-dispatch flag are shared between the calling thread and the workers, and that
 * flag lets interruptible searches stop early.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instance state is shared between the calling thread and the query workers, so counters are
 * atomic and flags volatile, while corruptRowIds is replaced at the start of each full scan.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Chooses both the SQL that getSearchSql builds and how rows are handled. CONTINUE_SCAN alone
	 * reads a TimeSeriesGroup per row, allocates a worker-owned connection and uses the scan
	 * overload that takes groups.
	 */
	private enum Query
	{
		ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
	}

	/**
	 * Running total of blob chunk bytes read by all workers, added to in each result set's
	 * readChunks.
	 */
	private final AtomicLong bytesRead = new AtomicLong(0);
	/**
	 * While false, fullScanRow uses a compression ratio of 0 and never reads the
	 * blobGZipCompressionRatio column.
	 */
	private volatile boolean segmentedBlobAndGzSupported = false;
	/**
	 * Cleared at the start of every scanFull.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet();

	private final ExtendedDataSource dataSource;
	/**
	 * For CONTINUE_SCAN copies, the single-row layout is used when a range holds one id, because
	 * the row id then comes from the range instead of a column.
	 */
	private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
	private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;
	/**
	 * Null until the first scanFull, and deleteDetectedCorruptBlobs returns null while it is null.
	 */
	private RowIdSet corruptRowIds = null;

	/**
	 * Polled by interruptible searches; once it is true they stop waiting for connections and
	 * results and report an unfinished search.
	 */
	private volatile boolean eventDispatchRequestRunning = false;

	/**
	 * Set from countBlobs before a full scan and reset to 0 afterwards; progressRowIndex counts
	 * rows copied by the workers.
	 */
	private volatile int progressRowCount = 0;
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);
	private final ReusableGZipInputStream reusableGZipInputStream;

	/**
	 * Returns true when every range was queried and scanned, and false when an interruptible
	 * search was cut short. tableIndices and tableCounts, when not null, are parallel to
	 * localIntIdRanges. Up to 9 queries are submitted first, and each loop pass submits one more
	 * before taking a result, so at most 10 are outstanding.
	 */
	private boolean multiThreadedSearchRows(RowIdList rowIdList, LongRange[] localIntIdRanges,
			long[][] tableIndices, int[] tableCounts, Query query,
			SearchCallBack searchCallBack, InternalScanCallBack scanCallBack,
			TaskRunDescriptors taskRunDescriptors,
			ModifierDescriptors modifierDescriptors, long maximumBlobSize, boolean interruptible,
			ThreadPoolExecutor threadPoolExecutor, AutoLock decorationLock,
			AutoLock indexTableReadLock) throws Exception
	{
		// No ranges means nothing to query, which counts as a completed search.
		if (localIntIdRanges.length == 0)
			return true;

		// The try-with-resources closes the service on every exit, including the early false
		// returns below.
		try (CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService =
			new CloseableCompletionService<>(threadPoolExecutor, !(dataSource.getLocal() instanceof OracleExtendedDataSource)))
		{
			// Submit the first tasks
			int totalTasksAdded = 0;
			// Example: with 25 ranges, 9 are submitted here; the first 16 loop passes each submit
			// one more, and the last 9 passes only take results.
			for (int n = Math.min(localIntIdRanges.length, 9); totalTasksAdded < n; totalTasksAdded++)
			{
				completionService.submit(createExecuteQueryCallable(rowIdList, localIntIdRanges[totalTasksAdded],
						tableIndices == null ? null : tableIndices[totalTasksAdded],
						tableCounts == null ? -1 : tableCounts[totalTasksAdded], indexTableReadLock, query,
						searchCallBack, interruptible));
			}
			// Process tasks, add another task for every processed result while unsubmitted ranges remain
			for (int taskFinished = 0; taskFinished < localIntIdRanges.length; taskFinished++)
			{
				LongRange currentRange;

				// Submitting before the blocking take keeps the pool busy while this thread scans
				// the previous result.
				if (totalTasksAdded < localIntIdRanges.length)
				{
					completionService.submit(createExecuteQueryCallable(rowIdList, localIntIdRanges[totalTasksAdded],
							tableIndices == null ? null : tableIndices[totalTasksAdded],
							tableCounts == null ? -1 : tableCounts[totalTasksAdded], indexTableReadLock, query,
							searchCallBack, interruptible));
					totalTasksAdded++;
				}

				// wait for the next finished query
				TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> triple = take(completionService, interruptible);

				// Null comes only from an interruptible take that gave up because an event
				// dispatch request is running.
				if (triple == null)
					return false;
				MemoryResultSet memoryResultSet = triple.getValue0();
				currentRange = triple.getValue1();
				TimeSeriesGroup[] scannedGroups = triple.getValue2();

				// A single-id range passes its id, and otherwise -1 is passed so that scan takes
				// the ids from the rows.
				if (query == Query.CONTINUE_SCAN)
				{
					scan(memoryResultSet, currentRange.size() == 1 ? currentRange.getMinInt() : -1L,
							scannedGroups, scanCallBack, taskRunDescriptors, modifierDescriptors,
							maximumBlobSize, decorationLock);
				}
				else
					scan(rowIdList, currentRange, memoryResultSet, searchCallBack);

				if (searchCallBack != null)
					searchCallBack.rangeFinished(currentRange);
				// Checked after every range, so a running event dispatch request also ends the
				// search while results keep arriving.
				if(interruptible && eventDispatchRequestRunning)
					return false;
			}
			return true;
		}
	}

	/**
	 * Waits for a result to become available using {@link CloseableCompletionService#take}.
	 * If interruptible, polls every second and returns null once an event dispatch request is running.
	 */
	private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> take(
		CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService,
		boolean interruptible) throws Exception
	{
		if (!interruptible)
			return completionService.take();

		// Each empty one-second poll re-checks the flag. A result that is ready is returned even
		// when the flag is already set, and the caller checks the flag again afterwards.
		do
		{
			TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> triple = completionService.poll(1000L);
			if (triple != null)
				return triple;
		}
		while (!eventDispatchRequestRunning);

		return null;
	}

	/**
	 * The SQL is built and the calling thread captured here, on the caller's thread; the returned
	 * Callable runs on a pool thread. The worker retries the whole query on
	 * SQLRecoverableException, while other exceptions escape to the completion service. It returns
	 * null when interrupted before it gets a connection.
	 */
	private Callable<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> createExecuteQueryCallable(RowIdList rowIdList,
		LongRange range, long[] indices, int count, AutoLock lock, Query query, SearchCallBack searchCallBack,
		boolean interruptible)
	{
		String searchSql = getSearchSql(rowIdList, range, indices, count, query, searchCallBack);
		// The calling thread blocks in take, so it must not be the event dispatch thread.
		assert !ThreadUtils.isEventDispatchThread();
		Thread thread = Thread.currentThread();

		return () ->
		{
			while(true)
			{
				// A CONTINUE_SCAN worker gets one connection assigned to its own thread; the
				// finally block releases it after every attempt, including retries.
				if (query == Query.CONTINUE_SCAN)
					dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "index database");
				try
				{
					try (ExtendedConnection connection = query == Query.CONTINUE_SCAN ?
						dataSource.getLocal().getConnection() : getConnection(thread, interruptible))
					{
						// Only the interruptible getConnection returns null, when the event
						// dispatch flag is set.
						if (connection == null)
							return null;
						// One filter is shared by all rows of this query.
						TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
						try
						 (ExtendedPreparedStatement stmt = connection.prepareStatement(searchSql))
						{
							putPreparedStatementRowIds(query, rowIdList, range, indices, searchCallBack, stmt);

							try (ExtendedResultSet resultSet = stmt.executeQuery())
							{
								// Holds one group per inserted row, in row order; skipped rows add
								// nothing.
								List<TimeSeriesGroup> groups = query == Query.CONTINUE_SCAN ?
									new ArrayList<>(count) : null;
								MemoryResultSetMetaData metaData = range.size() == 1 ?
									continueScanSingleRowResultSetMetaData : continueScanMultipleRowsResultSetMetaData;
								// CONTINUE_SCAN copies use the prepared layout instead of the
								// database metadata.
								ResultSetMetaData memResultSetMetaData = query == Query.CONTINUE_SCAN ?
									metaData : resultSet.getMetaData();
								// The subclass counts each copied row for progress and adds each
								// read blob chunk's size to bytesRead.
								MemoryResultSet memoryResultSet = new MemoryResultSet(
									MemoryResultSetMetaData.ensureInMemory(memResultSetMetaData),
									MemoryResultSet.getNames(resultSet, "unknown sql"), null)
								{
									@Override
									public void updateRowFrom(ExtendedResultSet srcRs, int length) throws SQLException
									{
										super.updateRowFrom(srcRs, length);
										progressRowIndex.incrementAndGet();
									}

									@Override
									protected byte[][] readChunks(ExtendedResultSet resultSet, int columnIndex) throws SQLException
									{
										byte[][] chunks = super.readChunks(resultSet, columnIndex);
										if (chunks != null)
											bytesRead.addAndGet(ByteArrayUtils.countElements(chunks));
										return chunks;
									}
								};

								while (resultSet.next())
								{
									try
									{
										TimeSeriesGroup group = null;
										if (query == Query.CONTINUE_SCAN)
										{
											// A modifierId of -1 tells readTimeSeriesGroup that
											// the row is not a modifier.
											int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
											String ensembleMemberId =
												resultSet.getString("ensembleMemberId");
											// Both "main$0" and "main" are treated as having no
											// ensemble member, which passes false for the member
											// flag below.
											if (TextUtils.equals(ensembleMemberId, "main$0"))
												ensembleMemberId = null;
											if (TextUtils.equals(ensembleMemberId, "main"))
												ensembleMemberId = null;
											// The lock is held only while the group is read; the
											// row copy that follows runs without it.
											try (AutoLock l = lock.lock())
											{
												group = readTimeSeriesGroup(resultSet,
													range.size() == 1 ? range.getMinInt() :
														resultSet.getLong(resultSet.findColumn(
															"globalRowId", "localIntId")),
													ensembleMemberId != null,
													modifierId != -1, filter);
											}
											// A null group means the row is neither copied nor
											// added to groups.
											if (group == null)
											{
												// skip the row, marking all its columns as used
												((MemoryResultSetMetaData)resultSet.getMetaData()).forEachColumn(
													resultSet::markColumnUsed);
												continue;
											}
										}
										memoryResultSet.moveToInsertRow();
										// Copies every column of the in-memory layout from the
										// current database row.
										memoryResultSet.updateRowFrom(resultSet, memoryResultSet.getMetaData().getColumnCount());
										memoryResultSet.insertRow();
										if (groups != null)
											groups.add(group);

									}
									catch (Exception e)
									{
										// A failing row is reported to the result set, and the
										// loop goes on with the next row.
										resultSet.error(e);
									}
								}
								return new TripleBox<>(memoryResultSet, range,
									query == Query.CONTINUE_SCAN ?
										TimeSeriesGroup.clasz.newArrayFrom(groups) : null);
							}
						}
					}
				}
				catch (SQLRecoverableException e)
				{
					// An interruptible query stops instead of retrying once an event dispatch
					// request is running.
					if(interruptible && eventDispatchRequestRunning)
						return null;
					log.debug("Retry on SQLRecoverableException {}", e.getMessage());
				}
				finally
				{
					if (query == Query.CONTINUE_SCAN)
						dataSource.getLocal().deallocateConnectionsFromCurrentThread();
				}
			}
		};
	}

	/**
	 * Uninterruptible callers wait without limit. Interruptible callers retry in 100 ms attempts
	 * and check the flag before each attempt, so they give up within about one attempt of the flag
	 * being set.
	 */
	private ExtendedConnection getConnection(Thread thread, boolean interruptible) throws SQLException
	{
		if (!interruptible)
			return dataSource.getLocal().getConnection(thread, Timeout.INFINITE);

		while (true)
		{
			if (eventDispatchRequestRunning)
				return null;
			ExtendedConnection con = dataSource.getLocal().getConnection(thread, Timeout.start(100));
			if (con != null)
				return con;
		}
	}

	/**
	 * Resets corruptRowIds and missingBlobs before the empty check, so even an empty id list
	 * clears the results of an earlier scan.
	 */
	@Override
	public void scanFull(final ModuleRunDescriptors moduleRunDescriptors,
		final ModifierDescriptors modifierDescriptors, RowIdList rawIdList,
		final RowScanCallBack scanCallBack, final boolean sendBlobs, final AutoLock lock) throws Exception
	{

		ensureOpen();
		corruptRowIds = new RowIdSet();
		this.missingBlobs.clear();
		if (rawIdList.isEmpty())
			return;

		try (ReusableGZipInputStream gzipInputStream = new ReusableGZipInputStream())
		{
			// sort list
			rawIdList.sort();
			SearchCallBack searchCallBack = new SearchCallBack()
			{
				public boolean include(RowIdList rowIdList, int currentIndex)
				{
					return true;
				}

				public void found(RowIdList rowIdList, int currentIndex,
								  long globalRowId, ExtendedResultSet resultSet) throws SQLRecoverableException
				{
					TimeSeriesGroup group = rowIdList.getTimeSeriesGroup(currentIndex);
					assert group != null;
					try
					{
						fullScanRow(resultSet, moduleRunDescriptors.getTaskRunDescriptors(), modifierDescriptors,
							rowIdList, currentIndex, scanCallBack, sendBlobs, gzipInputStream, lock);
					}
					catch (Exception e)
					{
						// remember the corrupt row and report the error to the result set
						corruptRowIds.add(globalRowId);
						resultSet.error(e);
					}
				}

				public void rangeFinished(LongRange range)
				{
				}
			};

			// The total is taken from countBlobs, not from the size of rawIdList.
			progressRowCount = countBlobs();
			progressRowIndex.set(0);
			// Blob size is unlimited only for an embedded local source whose blobs are not inline;
			// otherwise the limit is 5242880 bytes (5 MiB).
			long maximumBlobSize = !dataSource.getLocal().isBlobInline() && dataSource.getLocal().isEmbedded() ?
				Long.MAX_VALUE :
				5242880L;
			try
			{
				// The search runs uninterruptibly with every row included, and found passes each
				// matching row to fullScanRow.
				searchRows(rawIdList, null, maximumBlobSize,
					Query.INCLUDING_BLOBS,
					searchCallBack, false);
			}
			finally
			{
				gzipInputStream.dispose();
				progressRowCount = 0;
			}
			gzipInputStream.dispose();
		}
	}

	@Override
	public RowIdSet deleteDetectedCorruptBlobs() throws Exception
	{
		// Runs one DELETE per collected row id and returns the same set without clearing it, so a
		// second call issues the same deletes again.
		RowIdSet blobs = corruptRowIds;
		if (blobs == null)
			return null; // should not call this before calling scanFull
		blobs.forEach((LongConsumer) rowId -> dataSource.execute("DELETE FROM TimeSeries WHERE globalRowId=?",
			(BiConsumer) (con, stm) -> _lambda$deleteDetectedCorruptBlobs$25(rowId, (ExtendedConnection) con,
				(ExtendedPreparedStatement) stm)));
		return blobs;
	}

	/**
	 * Validates one row and reports it to scanCallBack. Violated database constraints and
	 * inconsistent partitions throw SQLException. The row is skipped silently when its system
	 * activity is unknown, its modifier does not resolve, a simulated forecast without a task run
	 * is near expiry, or its group corruption can be handled.
	 */
	private void fullScanRow(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors,
							 ModifierDescriptors modifierDescriptors, RowIdList rawRowIdList, int currentIndex,
							 RowScanCallBack scanCallBack, boolean sendBlobs, ReusableGZipInputStream gzipInputStream,
							 AutoLock lock) throws Exception
	{

		long globalRowId = rawRowIdList.getRowId(currentIndex);
		TimeSeriesGroup group = rawRowIdList.getTimeSeriesGroup(currentIndex);
		String moduleInstanceId = rawRowIdList.getModuleInstanceId(currentIndex);
		Ensemble ensembleMembers = rawRowIdList.getEnsembleMembers(currentIndex);
		Period period = rawRowIdList.getPeriod(currentIndex);
		// check creator
		String taskRunId;
		String creatorTaskRunId = resultSet.getString("creatorTaskRunId");
		if (creatorTaskRunId == null)
		{
			throw new SQLException("creatorTaskRunId == null"
				+ ", problem with constraints in database");
		}

		// creatorTaskRunId is decorated: the plain task run id plus partition and partition count
		// are derived from it.
		taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
		short partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);
		short partitionCount = TaskRunIdDecorationUtils.getPartitionCount(creatorTaskRunId, taskRunId);

		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptors.
			getSystemActivityDescriptors().get(taskRunId);
		if (systemActivityDescriptor == null)
			return;  // skip row if the system activity is not known

		// -1 is how a missing blobId is read, which the message reports as null.
		int blobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
		if (blobId == -1)
			throw new SQLException("blobId == null"
				+ ", problem with constraints in database");

		// modifiers must be valid existing modifiers
		ModifierDescriptor modifierDescriptor = group.isModifier() ? TableUtils
			.readModifierDescriptor(dataSource.getLocal(), resultSet, modifierDescriptors, systemActivityDescriptor, Long.MAX_VALUE) :
			ModifierDescriptor.NONE;
		if (modifierDescriptor == null)
			return;

		int synchLevel = resultSet.getInt("synchLevel");
		TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
		if (taskRunDescriptor == null)
			taskRunDescriptor = TaskRunDescriptor.NONE;
		// The partition count decoded from the creator id must match the known task run's
		// activity.
		if (!taskRunDescriptor.isNone() && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != partitionCount)
			throw new SQLException(String.format("Inconsistent ensemble partitions  %s", taskRunId));

		long expiryTime = resultSet.getTimeStampAsMillis(
			"expiryTime", Long.MAX_VALUE);
		// Example: an expiry time 30 minutes from server time is within 3600000 ms, so the row is
		// skipped; at 2 hours the SQLException is thrown.
		if (group.isModuleRunRequired() && taskRunDescriptor.isNone())
		{
			// Skip simulated forecast without task run when expiry time is within an hour of the server time
			if (Math.abs(expiryTime - dataSource.getLocal().getCurrentServerTime()) < 3600000L)
				return;
			throw new SQLException(String.format("Can not find task run for simulated forecast  %s for blob %d",  taskRunId, blobId));
		}
		long externalForecastingStartTime;
		if (group.getTimeSeriesType().hasExternalForecastTime())
		{
			externalForecastingStartTime = resultSet.getTimeStampAsMillis(
				"externalForecastingStartTime", Long.MIN_VALUE);
			// Only a missing time on a non-modifier row is an error.
			if (externalForecastingStartTime == Long.MIN_VALUE &&
				!group.isModifier()) // Modifiers do not use externalForecastingStartTime
			{
				throw new SQLException(
					"ExternalForecastingStartTime is required for external forecast blobs");
			}
		}
		else
			externalForecastingStartTime = Long.MIN_VALUE;
		long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		if (creationTime == Long.MIN_VALUE)
			throw new SQLException("creationTimestamp == null"
				+ ", problem with constraints in database");
		long blobSize = resultSet.getLong("blobSize");
		// Example: blobSize 8 in a singular scalar group with one ensemble member and no modifier
		// gives true, so the flag and max value are read even when blobs are not sent.
		boolean singularBlob =
			blobSize <= 8L
				&& group.isSingular()
				&& ensembleMembers.size() == 1
				&& group.getValueType().isScalarOrSample()
				&& !group.isModifier();

		MemoryResultSetMetaData metaData = (MemoryResultSetMetaData)resultSet.getMetaData();
		byte constantFlag;
		// mark the optional columns as used
		if (metaData.containsColumn("maxValue"))
			resultSet.markColumnUsed("maxValue");
		if (metaData.containsColumn("constantFlag"))
			resultSet.markColumnUsed("constantFlag");
		if (metaData.containsColumn("blob"))
			resultSet.markColumnUsed("blob");

		float maxValue;
		// When nothing needs the values, the flag defaults to 100 and the max value to NaN without
		// reading the columns.
		if (!sendBlobs && !singularBlob)
		{
			constantFlag = 100;
			maxValue = Float.NaN;
		}
		else
		{
			constantFlag = (byte)resultSet.getInt("constantFlag");
			if (resultSet.wasNull())
				constantFlag = 100;
			else if (!TimeSeriesArray.isValidFlag(constantFlag))
				throw new SQLException(String.format("Invalid flag %s", constantFlag));
			// A singular row for a single time must carry a flag other than 100.
			if (singularBlob && period.containsSingleTime() && constantFlag == 100)
				throw new SQLException("Flag should be constant when there is only one value stored in a row");

			maxValue = (float)resultSet.getDouble("maxValue",
				Double.NaN);
		}
		// The expiry time becomes the earlier of the row's and the task run's.
		if (group.isModuleRunRequired())
			expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());
		long blobHandle;
		// A size of 0 or 1 is treated as an empty blob with no handle, so no stream is read later.
		if (blobSize <= 1)
		{
			blobHandle = -1;
			blobSize = 0;  // Avoid tiny blobs and null blob sizes
		}
		else if (resultSet.isBlobHandleSupported())
		{
			blobHandle = resultSet.getBlobHandle("blob");
			if (blobHandle == -1)
				throw new SQLException(String.format("Blob handle not found for %d", globalRowId));
		}
		else
			blobHandle = -1;

		// Example: a stored size of 1000 with ratio 75 gives 1000*100/25 = 4000. Ratios outside
		// 1..99 leave the size unchanged, and multiplyExact throws ArithmeticException on
		// overflow.
		byte blobGZipCompressionRatio = (byte)(this.segmentedBlobAndGzSupported ? resultSet.getByte("blobGZipCompressionRatio") : 0);
		if (blobGZipCompressionRatio > 0 && blobGZipCompressionRatio < 100)
			blobSize = Math.multiplyExact(blobSize, 100L) / (100L - blobGZipCompressionRatio);

		// Read only when the column exists, defaulting to 0.
		byte blobAzCompressionRatio = (byte)(((MemoryResultSetMetaData)resultSet.getMetaData()).containsColumn("azGZipCompressionRatio") ?
			resultSet.getByte("azGZipCompressionRatio", (byte)0) : 0);

		TimeSeriesBlob blob;
		try
		{
			blob = new TimeSeriesBlob(globalRowId, systemActivityDescriptor,
				taskRunDescriptor, partition,
				blobId, synchLevel,
				modifierDescriptor, period,
				externalForecastingStartTime, creationTime,
				expiryTime, blobHandle,
				group, moduleInstanceId,
				ensembleMembers, constantFlag,
				maxValue, blobSize, blobGZipCompressionRatio, blobAzCompressionRatio);
		}
		catch (Exception e)
		{
			// A row copied into memory has no live connection, so recovery goes through the data
			// source. Otherwise the statement's own connection is reused for the duplicate check
			// and the corruption analysis.
			if (resultSet.isMemoryResultSet())
			{
				dataSource.execute(recoveryCon -> _lambda$fullScanRow$27(globalRowId, (ExtendedConnection) recoveryCon));

				if((Boolean) dataSource.tryExecute(recoveryCon -> _lambda$fullScanRow$28(group, globalRowId, (ExtendedConnection) recoveryCon)))
					return;// skip row

				throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
			}
			else
			{

				ExtendedConnection dbCon = (ExtendedConnection) ObjectUtils.ignoreCloseable(
					((ExtendedStatement) ObjectUtils.ignoreCloseable(resultSet.getStatement())).getConnection());
				checkForDuplicateRowIds(dbCon, globalRowId, globalRowId);

				// True means the group's corruption was handled, so the row is skipped instead of
				// failing.
				if (analyzeTimeSeriesGroupCorruption(dbCon, group, globalRowId))
					return; // continue with corrupt group

				throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
			}
		}

		// No stream is passed when blobs are not requested or the blob is empty.
		if (!sendBlobs || blobSize == 0)
			scanCallBack.found(rawRowIdList, currentIndex, blob, null, resultSet, lock);
		else
			try (BlobInputStream in = resultSet.getBinaryStream("blob"))
			{
				// Decompresses when a ratio is recorded or the stream looks gzipped. The reusable
				// gzip stream serves every row, and the blob's size is set to the decompressed
				// byte count.
				if (blob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(in)) // check if the blob is compressed
				{
					gzipInputStream.setInputStream(in);
					// read the decompressed bytes as chunk array
					byte[][] decompressedBytes = IOUtils.readChunks(gzipInputStream, 1024);
					blob.setSize((int)ByteArrayUtils.countElements(decompressedBytes));// size after decompression
					scanCallBack.found(rawRowIdList, currentIndex, blob, new ChunkedByteArrayInputStream(decompressedBytes),
						resultSet, lock);
				}
				else
					// now call the callback, passing the blob inputStream
					scanCallBack.found(rawRowIdList, currentIndex, blob, in, resultSet, lock);
			}
	}

}
