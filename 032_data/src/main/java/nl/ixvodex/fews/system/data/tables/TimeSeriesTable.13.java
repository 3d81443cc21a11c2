/*
 * Stores time series rows and their compressed segment blobs in a database table, and loads them
 * back through layered caches. A segment load takes a lock for one row id and segment type, then
 * tries the in-memory cache for that segment type, the local cache file, the grid bin reader and
 * finally a table query. Rows that cannot be found are recorded in shared row id sets. Inserts
 * bind every blob, commit, read back the generated row ids and only then hand each blob's unsaved
 * segments over under its final row id. Row id sets that several threads use are guarded by
 * synchronizing on the set object.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("Duplicates")
public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter
{

	private static final Logger log = LogManager.getLogger();
	/**
	 * Running total of the compressed byte count of every segment stream read, taken before
	 * decompression.
	 */
	private final AtomicLong bytesRead = new AtomicLong(0);
	/**
	 * Row ids whose segments could not be loaded or failed their GZIP checksum; writers
	 * synchronize on the set.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet();

	private final RowIdSet rowIds = new RowIdSet();
	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Row ids that came back more than once from a new row id query; written under a lock on this
	 * set.
	 */
	private final RowIdSet duplicateRowIds = new RowIdSet();
	/**
	 * When null, a missing segment is only logged and no corrupt row id is recorded.
	 */
	private @Nullable RowIdSet corruptRowIds = null;

	private volatile boolean eventDispatchRequestRunning = false;
	/**
	 * Maps a system activity to the value stored by readNewBlobId; CollectionUtils.extend adds the
	 * entry.
	 */
	private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);

	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	/**
	 * Read once into a local before use, so a concurrent reassignment cannot change the reader
	 * partway through a load.
	 */
	private volatile @Nullable TimeSeriesGridBinReader gridBinReader = null;
	/**
	 * While this is true, a missing segment skips the TimeSeries lookup and the error log.
	 */
	private volatile boolean initGridBinReaderFailed = false;

	/**
	 * One cache per segment type, indexed by segmentType - 'a', so 'a' uses slot 0 and 'c' uses
	 * slot 2.
	 */
	private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
	/**
	 * Holds a lock per (row id, segment type) only while a load runs; loadBytesSegmentLocked
	 * removes it in its finally block.
	 */
	private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();

	/**
	 * Marks (row id, segment type) pairs as pending; the entry is cleared when the load for that
	 * pair ends.
	 */
	private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();

	/**
	 * Runs one update per blob with the same synch level and commits once after the loop. The row
	 * id is bound to whichever parameter name, globalRowId or localIntId, findParameter finds in
	 * the statement.
	 */
	private static void updateSynchLevelStatement(TimeSeriesBlob[] blobs, int synchLevel, ExtendedPreparedStatement synchLevelStatement) throws SQLException
	{
		for (TimeSeriesBlob blob : blobs)
		{
			synchLevelStatement.setInt("synchLevel", synchLevel);
			synchLevelStatement.setLong(synchLevelStatement.findParameter("globalRowId", "localIntId"), blob.getRowId());
			FewsSqlUtils.tryExecuteUpdate(synchLevelStatement);
		}
		FewsSqlUtils.commit(synchLevelStatement);
	}

	private static Long getLocalModificationTimeMillis(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getTimeStampAsMillis(1);
	}

	private static void bindLocalModificationTimeRowId(long rowId, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong(1, rowId);
	}

	/**
	 * The caller's set is cleared first, so it holds only this result set's ids. A repeated id is
	 * kept once in the set, logged and also added to duplicateRowIds.
	 */
	private void collectNewRowIds(final RowIdSet newRowIds, final ExtendedResultSet resultSet) throws SQLException
	{
		newRowIds.clear();
		Objects.requireNonNull(resultSet).forEach(resultSet::error, () -> {
			long rowId = resultSet.getLong(1);

			if (newRowIds.add(rowId))
				return;
			log.error("Non unique global row id found %d", rowId);
			synchronized (duplicateRowIds)
			{
				duplicateRowIds.add(rowId);
			}
		});
	}

	private static void bindNewRowIdTimestamp(long timeStamp, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setTimestamp(1, timeStamp);
	}

	/**
	 * Returns null when the column holds no stream. Otherwise the stored size is added to
	 * bytesRead before the stream is decompressed and split into segmentCount byte arrays.
	 */
	private byte[][] readSegmentBytes(byte compressionLevel, int segmentCount, ExtendedResultSet resultSet) throws Exception
	{
		try (FastBufferedInputStream in = resultSet.getBinaryStream(1))
		{
			if (in == null)
				return null;

			bytesRead.addAndGet(in.size());
			return CacheFileUtils.readByteArrays(getSegmentInputStream(compressionLevel, in), segmentCount);
		}
	}

	private static void bindSegmentRowIdForResultSet(long rowId, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong(1, rowId);
	}

	/**
	 * Same as readSegmentBytes, but for a stream the caller has already opened; the caller keeps
	 * ownership and must close it.
	 */
	private byte[][] readSegmentBytesFromStream(byte compressionLevel, int segmentCount, FastBufferedInputStream in) throws IOException
	{
		if (in == null)
			return null;

		bytesRead.addAndGet(in.size());
		return CacheFileUtils.readByteArrays(getSegmentInputStream(compressionLevel, in), segmentCount);
	}

	private static void bindSegmentRowIdForStream(long rowId, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong(1, rowId);
	}

	/**
	 * Loads the uncompressed segments of one row and segment type, or returns null. Concurrent
	 * loads of the same key share one lock, so only one of them reaches the slower sources at a
	 * time.
	 */
	private byte[][] loadBytesSegmentLocked(final CompoundKey<Long, Character> rowIdAndSegmentType, final char segmentType, final long globalRowId,
									final int segmentCount, final byte compressionLevel,
									final String segmentsQuery, final ExtendedConnection connection) throws
			Exception
	{
		final AutoLock lock = loadSegmentLocks.computeIfAbsent(rowIdAndSegmentType, k -> new AutoLock("loadSegment"));
		final LongKeyCache<byte[][]> segmentsCache = bytesSegmentsMemoryCache[segmentType - 'a'];

		// The lock is tried with a 5000 ms timeout, and try-with-resources releases it on every
		// exit path.
		try (final AutoLock releasable = lock.tryLock(Timeout.start(5_000)))
		{
			// Checked again under the lock, so a thread that waited gets the result the previous
			// holder cached.
			synchronized (segmentsCache)
			{
				final byte[][] cachedUncompressedSegments = segmentsCache.get(globalRowId);
				if (cachedUncompressedSegments != null)
					return cachedUncompressedSegments;
			}

			// A hit in the cache file is returned at once and is not put in the memory cache.
			final byte[][] segments = loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, globalRowId, segmentType, segmentCount);
			if (segments != null)
				return segments;

			byte[][] gridSegments = null;
			final TimeSeriesGridBinReader tsgreh = gridBinReader;
			if (tsgreh != null)
				gridSegments = tsgreh.parseCompressedSegment(globalRowId, segmentType,
						inStream -> inStream != null ? CacheFileUtils.readByteArrays(getSegmentInputStream(compressionLevel, inStream), segmentCount) : null);

			byte[][] tableSegments = null;
			// The table is queried only when the grid reader is absent or returns nothing for this
			// row.
			if (gridSegments == null)
				tableSegments = getSegmentBytesFromTable(globalRowId, segmentCount, compressionLevel, segmentsQuery, connection);

			final byte[][] foundSegments = gridSegments != null ? gridSegments : tableSegments;

			if (foundSegments == null)
			{
				// A miss is recorded before the diagnostic lookup, so it stays recorded even if
				// that lookup throws.
				synchronized (missingBlobs)
				{
					missingBlobs.add(globalRowId);
				}

				if (!initGridBinReaderFailed)
				{
					// This lookup only tells a row that exists but lacks the segment apart from a
					// row that does not exist at all. Only the first case is logged and added to
					// corruptRowIds.
					String timeSeriesGroupBySql = String.format("SELECT %s FROM TimeSeries WHERE globalRowId=?",
							"parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType");
					final TimeSeriesGroup group = connection.parseSingleRow(timeSeriesGroupBySql,
							statement -> statement.setLong("globalRowId", globalRowId),
							rs -> readTimeSeriesGroup(rs, globalRowId, false, false, new TimeSeriesGroup.TimeSeriesGroupFilter()),
							null);
					if (group != null)
					{
						RowIdSet corruptRowIds = this.corruptRowIds;
						if (corruptRowIds != null)
							synchronized (corruptRowIds)
							{
								corruptRowIds.add(globalRowId);
							}
						log.error("Segment %s is missing for time series row %s %s ", segmentType, globalRowId, group);
					}
				}
			}
			else
			{
				synchronized (segmentsCache)
				{
					// The cache is given the measured memory size of the segments, so its limits
					// depend on the real byte count.
					segmentsCache.cache(globalRowId, foundSegments, MemorySizeUtils.sizeOf(foundSegments));
				}
			}
			return foundSegments;
		}
		catch (IOException e)
		{
			// Only a corrupt GZIP trailer is turned into a recorded miss and a null result; any
			// other IOException reaches the caller.
			if (!ExceptionUtils.messageContains(e, "Corrupt GZIP trailer"))
				throw e;

			log.error("Segment %s checksum error for time series row %s", segmentType, globalRowId);
			synchronized (missingBlobs)
			{
				missingBlobs.add(globalRowId);
			}
			return null;
		}
		finally
		{
			// Removing the lock here lets the next load of this key create a fresh lock. A thread
			// already holding a reference to the old lock can still use it.
			loadSegmentLocks.remove(rowIdAndSegmentType);
			scheduled.remove(new CompoundKey<>(globalRowId, segmentType));
		}
	}

	/**
	 * Adds the first column of every row to the set through extend.
	 */
	private static void collectRowIds(RowIdSet foundRowIds, ExtendedResultSet resultSet) throws SQLException
	{
		resultSet.forEach(() -> foundRowIds.extend(resultSet.getLong(1)));
	}

	/**
	 * Binds the inclusive or exclusive row id bounds to parameters 1 and 2, in the order the query
	 * expects.
	 */
	private static void bindRowIdRange(long fromRowId, long toRowId, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong(1, fromRowId);
		statement.setLong(2, toRowId);
	}

	private static void bindRowIdForParameterId(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong("globalRowId", blob.getRowId());
	}

	private static String readParameterId(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString("parameterId");
	}

	private static void bindRowIdForLocationId(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong("globalRowId", blob.getRowId());
	}

	private static String readLocationId(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString("locationId");
	}

	private static void bindRowIdForQualifierSetId(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong("globalRowId", blob.getRowId());
	}

	private static String readQualifierSetId(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString("qualifierSetId");
	}

	private static void bindRowIdForModuleInstanceId(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong("globalRowId", blob.getRowId());
	}

	private static String readModuleInstanceId(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString("moduleInstanceId");
	}

	private static void bindRowIdForEnsembleMemberId(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException
	{
		statement.setLong("globalRowId", blob.getRowId());
	}

	private static String readEnsembleMemberId(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString("ensembleMemberId");
	}

	private void checkNonLatinBlobs(TimeSeriesBlob[] blobs, ExtendedConnection connection) throws SQLException
	{
		doNonLatinCheck(blobs, connection);
	}

	/**
	 * Unsaved segments are taken from each blob before its insert, because they are turned into
	 * resources only after the commit has supplied row ids. With useBatch the inserts are queued
	 * and sent in one executeBatch call; otherwise each one runs at once. The blobs array must be
	 * non-empty, since the task run id of blobs[0] is passed to the commit for the whole array.
	 */
	private void insertBlobsWithStatement(TimeSeriesBlob[] blobs, int synchLevel,
										  boolean useBatch, ExtendedConnection connection,
										  ExtendedPreparedStatement statement) throws Exception
	{
		final TimeSeriesBlobUnsavedSegments[] unsavedSegments = new TimeSeriesBlobUnsavedSegments[blobs.length];
		for (int i = 0; i < blobs.length; i++)
		{
			final TimeSeriesBlob blob = blobs[i];
			unsavedSegments[i] = blob.getUnsavedSegments();
			setParameters(blob, unsavedSegments[i], synchLevel, statement);
			if (useBatch)
				FewsSqlUtils.addInsertBatch(statement, blob.getCreationTime());
			else
				FewsSqlUtils.executeInsert(statement, blob.getCreationTime());
		}

		if (useBatch)
			statement.executeBatch();

		// After the generated row ids are applied, blob.getRowId() returns the database id that
		// the segment resources below are keyed on.
		applyGeneratedRowIds(blobs, committer.commitAndDownload(statement, blobs[0].getDecoratedTaskRunId()));

		for (int i = 0; i < unsavedSegments.length; i++)
		{
			final TimeSeriesBlobUnsavedSegments segments = unsavedSegments[i];
			// Blobs without unsaved segments are skipped; for the others the unsaved segments are
			// freed once resources exist for them.
			if (segments != null)
			{
				final TimeSeriesBlob blob = blobs[i];
				blob.freeUnsavedSegments(segments.createResources(this, blob.getRowId(),
						blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(), blob.isTemporary(),
						blob.getAverageSegmentsGZipCompressionRatio()));
			}
		}
	}

	private void addRowIdForNonTemporaryBlob(TimeSeriesBlob blob) throws RuntimeException
	{
		rowIds.add(blob.getRowId());
	}

	private static boolean isNotTemporary(TimeSeriesBlob blob) throws RuntimeException
	{
		return !blob.useTemporaryFile();
	}

	private static Boolean analyzeCorruptionOfGroup(TimeSeriesGroup group, long rowId, ExtendedConnection connection) throws SQLException
	{
		return analyzeTimeSeriesGroupCorruption(connection, group, rowId);
	}

	private static void checkRowIdForDuplicates(long rowIdSet, ExtendedConnection connection) throws SQLException
	{
		checkForDuplicateRowIds(connection, rowIdSet, rowIdSet);
	}

	/**
	 * Commits after each row. The info log is written only when the delete actually removed a row.
	 */
	private static void deleteCorruptBlob(long rowId, ExtendedConnection connection, ExtendedPreparedStatement delete) throws SQLException
	{
		delete.setLong("globalRowId", rowId);
		int rowCount = delete.executeUpdate();
		connection.commit();
		if (rowCount > 0)
			log.info("Corrupt blob with row id %d deleted", rowId);
	}

	/**
	 * Internal scan hook that also receives the modifier descriptor, which the public ScanCallBack
	 * overloads do not take.
	 */
	private interface InternalScanCallBack
	{
		void found(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers,
				   Period period, long externalForecastingStartTime,
				   SystemActivityDescriptor systemActivityDescriptor,
				   TaskRunDescriptor taskRunDescriptor, ModifierDescriptor modifierDescriptor) throws Exception;
	}

	// skips the scan while an event dispatch request is running, when asked to
	private void scanFoundRows(boolean skipWhileEventDispatchRequestRunning, RowIdList rowIdsToSearchFor, LongRange rowIdRange,
							   SearchCallBack searchCallBack, ExtendedResultSet resultSet) throws SQLException
	{
		if (skipWhileEventDispatchRequestRunning && eventDispatchRequestRunning)
			return;
		scan(rowIdsToSearchFor, rowIdRange, resultSet, searchCallBack);
	}

	/**
	 * Turns auto-commit off before binding, so the statement runs inside a transaction the caller
	 * must end.
	 */
	private static void searchRowIdsWithStatement(ExtendedConnection connection, Query query, RowIdList rowIdsToSearchFor,
												  LongRange rowIdRange, SearchCallBack searchCallBack, ExtendedPreparedStatement statement) throws SQLException
	{
		connection.setAutoCommit(false);
		putPreparedStatementRowIds(query, rowIdsToSearchFor, rowIdRange, null, searchCallBack, statement);
	}

	/**
	 * The new period's index is the interned set's size at the time of the call.
	 */
	private static Period createInternedPeriod(ConcurrentExtendOnlyHashSet<Period> internedPeriods, Period period) throws Error
	{
		return new Period(period.getStartTime(), period.getEndTime(), internedPeriods.size());
	}

	/**
	 * The array must be long enough for the highest period index, or the store throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void storePeriodByIndex(Period[] result, Period deserializedPeriod) throws Error
	{
		result[deserializedPeriod.getIndex()] = deserializedPeriod;
	}

	/**
	 * Fetches rows of both temporary series types that share one creator task run id. The second
	 * IN placeholder is named timeSeriesType_2 because the name repeats. The scan gets the full
	 * Long range and -1, and the adapter drops the modifier descriptor when forwarding to
	 * scanCallBack.
	 */
	private void scanTemporaryRowsByCreator(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors,
											final ModifierDescriptors modifierDescriptors, final AutoLock lock, final String creatorTaskRunId) throws SQLException
	{
		@SuppressWarnings("SpellCheckingInspection") final String temporaryQuery =
				"SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, " +
				"creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, " +
				"externalForecastingStartTime, beginTime, endTime," +
				"parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType" +
				" FROM TimeSeries WHERE  creatorTaskRunId= ? AND  timeSeriesType IN (?, ?)";
		dataSource.getLocal().executeQuery(temporaryQuery, statement -> {
			statement.setString("creatorTaskRunId", creatorTaskRunId);
			statement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
			statement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
		}, resultSet -> scan(resultSet, -1, null, (rowId, timeSeriesGroup, moduleInstanceId,
																		ensembleMembers, period,
																		externalForecastingStartTime,
																		systemActivityDescriptor,
																		taskRunDescriptor,
																		modifierDescriptor) -> scanCallBack.found(
				rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers,
				period, externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor
		), taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, lock, Long.MAX_VALUE));
	}

	/**
	 * Like scanTemporaryRowsByCreator, but reads a result set the caller already opened. Rows for
	 * which scanCallBack.exists returns true are not forwarded.
	 */
	private void scanUncommittedModifiersRows(final ScanCallBack scanCallBack,
											  final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors,
											  final AutoLock lock, ExtendedResultSet resultSetParameterList) throws SQLException
	{
		scan(resultSetParameterList, -1, null,
				new InternalScanCallBack()
				{
					@Override public void found(long rowId, TimeSeriesGroup timeSeriesGroup,
												@Nullable String moduleInstanceId,
												Ensemble ensembleMembers, Period period,
												long externalForecastingStartTime,
												SystemActivityDescriptor systemActivityDescriptor,
												TaskRunDescriptor taskRunDescriptor,
												ModifierDescriptor modifierDescriptor) throws Exception
					{
						if (scanCallBack.exists(rowId, timeSeriesGroup))
							return;
						scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId,
								ensembleMembers, period, externalForecastingStartTime,
								systemActivityDescriptor, taskRunDescriptor);
					}
				}, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, lock, Long.MAX_VALUE);
	}

	private static boolean isBlobColumnName(String columnName) throws SQLException
	{
		return columnName.equalsIgnoreCase("blob");
	}

	private static boolean isEnsembleMemberIdColumnName(String columnName) throws SQLException
	{
		return columnName.equalsIgnoreCase("ensembleMemberId");
	}

	private static boolean isLocationIdColumnName(String columnName) throws SQLException
	{
		return columnName.equalsIgnoreCase("locationId");
	}

	/**
	 * Returns one more than the largest integer blobId in the result set, or 0 when none parse.
	 * For example, blobIds "3", "7" and "x" give 8, because "x" fails to parse and is skipped. The
	 * map stores blobId + 1 for the descriptor, 9 in this example.
	 */
	private Integer readNewBlobId(final SystemActivityDescriptor systemActivityDescriptor, final ExtendedResultSet resultSet) throws SQLException
	{
		int blobId = 0;
		while (resultSet.next())
			try
			{
				int currentBlobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
				if (currentBlobId >= blobId)
					blobId = currentBlobId + 1;
			}
			catch (Exception e)
			{
				//ignore can be non integer type SystemActivity
			}

		CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, systemActivityDescriptor, blobId + 1);

		return blobId;
	}

	/**
	 * The creator id is decorated with the current partition and the activity's partition count
	 * before binding, so the query matches decorated ids as stored.
	 */
	private static void bindNewBlobCreatorTaskRunId(SystemActivityDescriptor systemActivityDescriptor, ExtendedPreparedStatement statement) throws SQLException
	{
		final String creatorTaskRunId = TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(),
				FssPartitionedRun.getPartition(), systemActivityDescriptor.getPartitionCount());
		statement.setString("creatorTaskRunId", creatorTaskRunId);
	}

	private static String readFirstString(ExtendedResultSet resultSet) throws SQLException
	{
		return resultSet.getString(1);
	}

	private static boolean isModifierIdColumnName(String s) throws SQLException
	{
		return s.equalsIgnoreCase("modifierId");
	}

	/**
	 * True for every column except globalRowId and localIntId, compared without regard to case.
	 */
	private static boolean isNotKeyColumnName(String s) throws SQLException
	{
		return !s.equalsIgnoreCase("globalRowId") && !s.equalsIgnoreCase("localIntId");
	}

	/**
	 * Rethrows any throwable without wrapping it, inferring T as unchecked at call sites. It never
	 * returns normally, so callers can write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * Selects which statement variant putPreparedStatementRowIds prepares for a row id search.
	 */
	private enum Query
	{
		ONLY_BLOBS,
		ONLY_LOCAL_INT_ID,
		WITHOUT_BLOBS,
		INCLUDING_BLOBS,
		CONTINUE_SCAN
	}

	/**
	 * Receives rows of a row id search. found gets the position of the row id within the searched
	 * list, include decides per position, and rangeFinished reports each completed range.
	 */
	private interface SearchCallBack
	{
		void found(RowIdList rowIdsToSearchFor, int rowIdPosition, long rowId, ExtendedResultSet resultSet) throws SQLException;

		boolean include(int position);

		void rangeFinished(LongRange doneRange);
	}

	/**
	 * Worker thread that owns one reusable GZIP input stream and one GZIP output stream set to
	 * Deflater.BEST_SPEED. Both are created in beforeStart and closed in afterStop.
	 */
	private static final class ReusableGZipStreamThread extends ExtendedThread
	{

		private @Nullable ReusableGZipInputStream reusableGZipInputStream = null;
		private @Nullable ReusableGZipOutputStream reusableGZipBestSpeedOutputStream = null;

		private ReusableGZipStreamThread(ExtendedThreadGroup extendedThreadGroup, Runnable runnable, String name, long stackSize, ExecutorThreadFactory factory)
		{
			// register() runs in the constructor, so the thread is registered before it is
			// started.
			super(extendedThreadGroup, runnable::run, name, stackSize, factory);
			register();
		}

		@Override
		public void beforeStart()
		{
			reusableGZipInputStream = ExceptionUtils.uncheck(ReusableGZipInputStream::new);
			reusableGZipBestSpeedOutputStream = ExceptionUtils.uncheck(() -> new ReusableGZipOutputStream(Deflater.BEST_SPEED, 1));
		}

		@Override
		public void afterStop()
		{
			ExceptionUtils.close(reusableGZipInputStream);
			ExceptionUtils.close(reusableGZipBestSpeedOutputStream);
		}
	}

	/**
	 * Immutable holder for the fields of one scanned time series row.
	 */
	private record RowIndexRow(
			long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers,
			Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor
	)
	{}
}
