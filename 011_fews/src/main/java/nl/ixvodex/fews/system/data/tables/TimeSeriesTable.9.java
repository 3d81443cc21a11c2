/*
 * Stores time series blobs in the TimeSeries database table, in temporary random-access files kept
 * per system activity descriptor (one map each for temporary, IFD and SSD runs), in an
 * archive-integration cache file and in an in-memory byte cache keyed by row id. Finders collect
 * row ids into a caller-supplied RowIdSet, and delete methods clear the same blob from pending row
 * index rows, the matching file map and the database. Corruption analysis runs in stages: the
 * public entry picks a connection, the connection stage checks the schema, the row id and the row
 * count, and the result-set stage compares the stored row with the in-memory blob and reloads its
 * bytes. Each stage logs what it finds and returns instead of throwing, except for recoverable SQL
 * errors, which travel back to the entry so it can drop a broken connection.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log= LogManager.getLogger();

	/**
	 * Holds 27 insert statements, each built by getInsertSql(index); they depend on azColumnType,
	 * so they are rebuilt whenever the segmented blob flag changes.
	 */
	private final String[] insertSql= new String[27];

	/**
	 * Running total reported by getTotalDatabaseReadBytes; atomic so concurrent loads can add to
	 * it without a lock.
	 */
	private final AtomicLong bytesRead= new AtomicLong(0);

	private volatile int maxIdUtfLength =-1;
	/**
	 * Type of the column whose label contains "Z", or -1 when segmented blobs with gzip are off.
	 */
	private volatile int azColumnType=-1;
	private volatile boolean segmentedBlobAndGzSupported= false;

	/**
	 * May stay null; getIndexMemoryUsage passes these two sets to MemorySizeUtils.sizeOf as they
	 * are.
	 */
	private RowIdSet blobsOnceReferenced= null;
	private RowIdSet blobsOnceLoaded= null;
	private volatile RowIdSet missingBlobs= new RowIdSet();

	private final RowIdSet rowIds= new RowIdSet();

	private volatile UniqueList<String> uniqueTaskRunIdPrefixes= null;
	private volatile UniqueList<String> uniqueModuleInstanceIds= null;

	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;

	private boolean rollingBarrelRunning= false;

	private final ExtendedDataSource dataSource;
	private ExtendedConnection fullScanAnalyseBlobCorruptionConnection= null;

	/**
	 * Keyed by run, so a whole run's files can be dropped in one call; deleteTemporaryRun picks
	 * between the IFD and SSD maps by activity type.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles= new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles= new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles= new ConcurrentHashMap<>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	/**
	 * Keyed by global row id; getNonCachedTotalBlobSize looks blobs up here, and the file delete
	 * helpers receive it along with the files.
	 */
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	/**
	 * Cached search SQL, cleared when the insert SQL is rebuilt so stale statements are not
	 * reused.
	 */
	private final IntMap<String[]> searchSqlArrays;
	/**
	 * Row index rows not yet written; delete(TimeSeriesBlob[]) removes the entries of deleted
	 * blobs so they are never flushed.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows= new ConcurrentLinkedQueue<>();
	private SparseIntArray rowIndexCounts= Clasz.ints.newSparseArray(0);

/**
 * Only partitioned runs have rows to collect. The run's task run id expands into its decorated
 * forms, and one query per form adds each matching row id to the caller's set.
 */
public void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor, RowIdSet rowIds) throws Exception {
		if(!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return;
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
			dataSource.execute(connection -> connection.executeQuery("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?",
				statement -> statement.setString(1, taskRunId),
				resultSet -> {
					while(resultSet.next()) rowIds.add(resultSet.getLong(1));
				})));
	}

	/**
	 * Reads every row id through the local data source into the given set, then logs the count,
	 * the elapsed time and the JVM memory so the cost of a full scan shows in the log.
	 */
	private void findDatabaseRowIds(RowIdSet rowIds) throws Exception {
		final ElapsedTime elapsedTime= ElapsedTime.start();
		final String sql= "SELECT [globalRowId][localIntId] FROM TimeSeries";
		dataSource.getLocal().execute(sql, statement -> {
			findRowIds(statement, rowIds);
			log.info("Found {} blobs in the database in {}, total memory {}, used memory {}", rowIds.size(), elapsedTime,
				MemorySizeUtils.format(Runtime.getRuntime().totalMemory()), MemorySizeUtils.format(MemorySizeUtils.getJavaMemoryInUse()));
		});
	}

	public void findArchiveIntegrationRowIds(RowIdSet rowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.findTemporaryRowIds(rowIds);
	}

	public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		this.rollingBarrelRunning= rollingBarrelRunning;
	}

	/**
	 * Duplicates can only be detected when the set starts empty; a set already holding ids from
	 * elsewhere makes a false add ambiguous. With an empty set and ids 5, 7, 5, the third add
	 * returns false and an error naming id 5 is raised through the result set.
	 */
	private static void findRowIds(ExtendedPreparedStatement preparedStatement, RowIdSet rowIds) throws SQLException {
		boolean detectDuplicates= rowIds.isEmpty();
		try {
			try(ExtendedResultSet resultSet= preparedStatement.executeQuery()) {
				while(resultSet.next()) {
					long rowId= resultSet.getLong(1 );
					//test detections duplicates rowIds and stop process with meaningful error message
					boolean added= rowIds.add(rowId);
					if(!added && detectDuplicates)
						resultSet.error(new SQLException(String.format("Duplicate global row id found in database %d, delete local data store or renumber global row id column", rowId)));
				}
			}
		} catch(SQLRecoverableException e) {
			// The set is cleared only if it was empty at the start, so a retry after a recoverable
			// failure starts from nothing while ids the caller supplied are kept.
			if(detectDuplicates) rowIds.clear(); // clear partial result
			throw e;
		}
	}

	public long[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

	public long[] deleteTemporary() {
		// Results are joined in the order temporary, IFD, SSD.
		long[][] deletedSizes= new long[3][];
		deletedSizes[0]= TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
		deletedSizes[1]= TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
		deletedSizes[2]= TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
		return LongArrayUtils.join(deletedSizes);
	}

	/**
	 * Only the temporary file map is searched for these row ids; IFD and SSD files are left
	 * untouched.
	 */
	public void deleteTemporary(RowIdSet rowIds) {
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, bytesMemoryCache, rowIds);
	}

	public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
		// The descriptor must be non-null and temporary. Files go from the temporary map and then
		// from the IFD map for IFD runs, or from the SSD map for every other type.
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(systemActivityDescriptor.getType() == SystemActivityType.IFD ? ifdTimeSeriesFiles : ssdTimeSeriesFiles,
			systemActivityDescriptor, bytesMemoryCache);
	}

	/**
	 * Runs one UPDATE per decorated form of the run's task run id, so rows written under any
	 * partition get the new expiry time.
	 */
	public void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, final long expiryTime) throws Exception {
		systemActivityDescriptor.getTaskRunId().forEachDecorated(taskRunId ->
			dataSource.execute("UPDATE TimeSeries SET expiryTime=? WHERE creatorTaskRunId=?", (connection, statement) -> {
				statement.setTime(1, expiryTime);
				statement.setString(2, taskRunId);
				statement.executeUpdate();
			}));
	}

	/**
	 * One prepared statement is reused for all modifiers. The creatorTaskRunId parameter takes the
	 * system activity descriptor id, and modifierId takes the modifier id.
	 */
	public void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
		dataSource.execute("DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
			(connection, statement) -> {
				for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
					statement.setString(1, modifierDescriptor.getSystemActivityDescriptor().getId());
					statement.setString(2, modifierDescriptor.getId());
					statement.executeUpdate();
				}
			});
	}

	public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception e, AutoLock autoLock) {
		// During a full scan a shared connection is reused. A recoverable failure discards it, so
		// later calls fall back to a fresh local connection instead of reusing a broken one.
		if(fullScanAnalyseBlobCorruptionConnection!=null) {
			try {
				analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e, fullScanAnalyseBlobCorruptionConnection, autoLock);
			} catch(SQLRecoverableException e1) {
				fullScanAnalyseBlobCorruptionConnection=null;
			}
			return;
		}
		try {
			dataSource.getLocal().execute(connection -> TimeSeriesTable.this.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e, connection, autoLock));
		} catch(SQLException e1) {
			log.error(e1);
		}
	}

	/**
	 * Passes null group, ensemble member and bytes, so the later in-memory byte comparisons are
	 * skipped and only the database row is checked.
	 */
	private void analyseBlobCorruption(ExtendedResultSet rs, TimeSeriesBlob series, Exception e, AutoLock autoLock) throws SQLException {
		// a memory result set has no open statement, so a new local connection is used
		if (!(rs instanceof MemoryResultSet)) {
			// Reuses the connection behind the result set's own statement instead of opening
			// another one.
			ExtendedStatement statement= ObjectUtils.ignoreCloseable(rs.getStatement());
			ExtendedConnection connection= ObjectUtils.ignoreCloseable(statement.getConnection());
			analyzeBlobCorruption(series, null, null, null, e, connection, autoLock);
		} else {
			dataSource.getLocal().execute(connection -> analyzeBlobCorruption(series, null, null, null, e, connection, autoLock));
		}
	}

	private void analyzeBlobCorruption(TimeSeriesBlob timeSeries, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception e, ExtendedConnection connection, AutoLock autoLock) throws SQLRecoverableException {
		// an interruption is no corruption
		Arguments.require.not(ExceptionUtils::isInterruption, ExceptionUtils.getDeepestCause(e));

		try {
			validateSchemaModificationTime(connection);
		} catch(SQLRecoverableException e1) {
			// Recoverable errors go back up to the public entry so it can drop its shared
			// connection; any other failure means the connection cannot be used for analysis, so
			// it is logged and analysis stops.
			throw e1;
		} catch(Exception e1) {
			// error from the connection used in this call
			log.error(e1);
			return;
		}
		long globalRowId= timeSeries.getRowId();
		// A negative row id means the blob has no database row, so only the in-memory copy can be
		// checked before logging.
		if (globalRowId<0) {
			if (timeSeriesGroup !=null) {
				int index= timeSeries.getIndex(timeSeriesGroup, ensembleMember);
				byte[] bytesInMem= timeSeries.getBytes(index);
				// A null in-memory array skips the comparison; only differing non-null bytes are
				// reported.
				if(bytesInMem!=null && !Arrays.equals(bytesInMem, bytes)) {
					log.error("Blob %s passed bytes are not the same as in memory",timeSeries);
					return;
				}
			}
			if(!timeSeries.isSaved())
				log.error("Failed to unmarshall unsaved blob %s %s", timeSeries, e);
			else if(timeSeries.isTemporary() || timeSeries.getSystemActivityDescriptor().isTemporary())
				log.error("Failed to unmarshall saved temporary blob %s  %s", timeSeries, e);
			return;
		}
		try {
			// Stops unless exactly one database row has this row id.
			if(!validateDuplicateRowId(timeSeries, e, connection)) return;
			connection.executeQuery("SELECT [globalRowId][localIntId], creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, moduleInstanceId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
					statement -> {
						statement.setLong(1, globalRowId);
					},
					memoryResultSet -> {
						// The detailed comparison runs only when the query returned a row.
						if(memoryResultSet.next()) analyzeBlobCorruption(timeSeries, timeSeriesGroup, ensembleMember, bytes, memoryResultSet, e, autoLock);
					});
		} catch(SQLRecoverableException e1) {
			throw e1; // pass on recoverable exception
		} catch(Exception e1) { // error from the connection used in this call ?
			log.error(e1);
		}
	}

	/**
	 * Returns true only for a count of exactly one. A count of 2 logs a duplicate row id and a
	 * count of 0 logs a missing blob; both return false so no row-level checks follow.
	 */
	private static boolean validateDuplicateRowId(TimeSeriesBlob timeSeries, Exception e, ExtendedConnection connection) throws SQLException {
		long globalRowId;
		globalRowId= timeSeries.getRowId();

		// number of rows in the database that share the row id of the blob
		int rowIdCount= connection.getInt("SELECT COUNT(*) FROM TimeSeries WHERE [globalRowId][localIntId]=?", statement ->
				statement.setLong(1, globalRowId)
		);
		if(rowIdCount>1) {
			log.error("global row id of blob %s is not unique, %d blobs share the same global row id %d", timeSeries, rowIdCount, globalRowId);
			return false;
		}
		if(rowIdCount==0) {
			log.error("Blob not found %s %s", timeSeries, e);
			return false;
		}
		return true;
	}

	public void delete(TimeSeriesBlob[] seriesToDelete) throws Exception {
		RowIdSet rowIds= new RowIdSet(TimeSeriesBlob.getRowIds(seriesToDelete));
		// Pending index rows of deleted blobs are dropped first so they are not written for rows
		// that no longer exist.
		Predicate<RowIndexRow> remove= x -> rowIds.contains(x.rowId);
        unflushedRowIndexRows.removeIf(remove);
		for (TimeSeriesBlob timeSeries : seriesToDelete) {
			// Branch order matters: a temporary blob always goes to the temporary files; otherwise
			// only temporary IFD runs and SSD runs own files. Blobs of any other run have no file
			// entry.
			if (timeSeries.isTemporary())
				TimeSeriesTempFileUtils.deleteBlob(temporaryTimeSeriesFiles, timeSeries);
			else if (timeSeries.getSystemActivityDescriptor().getType()==SystemActivityType.IFD && timeSeries.getSystemActivityDescriptor().isTemporary())
				TimeSeriesTempFileUtils.deleteBlob(ifdTimeSeriesFiles, timeSeries);
			else if (timeSeries.getSystemActivityDescriptor().getType()==SystemActivityType.SSD) {
				assert timeSeries.getSystemActivityDescriptor().isTemporary();
				TimeSeriesTempFileUtils.deleteBlob(ssdTimeSeriesFiles, timeSeries);
			}
		}
		// In a read-only source the file deletes above still take effect, but no database rows are
		// removed.
		if(dataSource.isReadOnly()) return;
		dataSource.execute("DELETE FROM TimeSeries WHERE [globalRowId][localIntId]=?", (connection, statement) -> {
			for (TimeSeriesBlob timeSeries : seriesToDelete) {
				// Blobs with negative row ids were never written to the database and are skipped.
				if (timeSeries.getRowId() < 0L) continue;
				statement.setLong(1, timeSeries.getRowId());
				statement.executeUpdate();
			}
		});
	}

	public void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception {
		// Allowed only on an embedded local database; the type is stored by enum ordinal, so
		// reordering TimeSeriesType changes which rows match.
		if(!dataSource.getLocal().isEmbedded()) throw new IllegalStateException("!dataSource.isEmbedded()");
		dataSource.execute("DELETE FROM TimeSeries WHERE timeSeriesType = ?",
				(connection, psTs) -> {
					psTs.setInt(1, timeSeriesType.ordinal());
					psTs.executeUpdate();
				});
	}

	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}

	public int getMaxIdUtfLength() {
		return maxIdUtfLength;
	}

	public boolean isSegmentedBlobAndGzSupported() {
		return segmentedBlobAndGzSupported;
	}

	public void setSegmentedBlobAndGzSupportedForUnitTest(boolean segmentedBlobAndGzSupported) throws Exception {
		this.segmentedBlobAndGzSupported=segmentedBlobAndGzSupported;
		// when changing turn on feature also set the column type for save in blob
		MemoryResultSetMetaData timeSeriesTableMetaData = dataSource.getTableMetaData("TimeSeries");
		// Picks the type of the first column whose label contains "Z"; with the feature off the
		// type goes back to -1.
		azColumnType = segmentedBlobAndGzSupported ? timeSeriesTableMetaData.filterForColumnLabel(z -> z.contains("Z"))
				.getColumnType(1): -1;
		// force resetting sqls
		for (int i = 0; i < insertSql.length; i++) {
			insertSql[i] = getInsertSql(i);
		}
		searchSqlArrays.clear();
	}

	public long getTotalDatabaseReadBytes() {
		return bytesRead.get();
	}

	public long getNonCachedTotalBlobSize(TimeSeriesBlob[] timeSeriesBlobs, AutoLock autoLock) {
		long nonCachedTotalBlobSize= 0;
		for(TimeSeriesBlob timeSeries : timeSeriesBlobs) {
			// Blobs are skipped when unsaved, already loaded, temporary, in the archive cache file
			// or in the byte cache; cheap checks come before the cache lookups. For sizes 100, 200
			// and 300 with the second already loaded, the result is 400.
			if (!timeSeries.isSaved() ||
					timeSeries.getLoadCounter(autoLock) > 0  // first check cheap before cache memory check
					|| timeSeries.isTemporary()
					|| directDatabaseAndArchiveIntegrationCacheFile.isCached(timeSeries)
					|| bytesMemoryCache.get(timeSeries.getRowId()) !=null) continue;
			nonCachedTotalBlobSize += timeSeries.getSize();
		}
		return nonCachedTotalBlobSize;
	}

	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		Map<SystemActivityDescriptor,Long> result= new HashMap<>();
		// Type 0 in the filter selects the external historical rows; the earliest creation time is
		// taken per creatorTaskRunId.
		String sqlAqString= "SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId";
		dataSource.getLocal().executeQuery(sqlAqString, memoryResultSet -> {
			while( memoryResultSet.next()) {
				String creatorTaskRunId= memoryResultSet.getString(1);
				Long creationTime = memoryResultSet.getTime(2);
				// Several decorated ids can resolve to the same descriptor; HashMap.put keeps the
				// value of the last row read for it.
				SystemActivityDescriptor systemActivityDescriptor= systemActivityDescriptors.findByTaskRunIdDecorated(creatorTaskRunId);
				if (systemActivityDescriptor != null) {
					result.put(systemActivityDescriptor,creationTime);
				} else {
					log.error("Comparison with null not allowed, check if corrupt database");
				}
			}
		});
		return result;
	}

	public long getIndexMemoryUsage() {
		// Sums the estimated memory of every file index, row id set, SQL cache, id list, group,
		// ensemble and period held by this table.
		long indexMemorySize= 0;
		for (TimeSeriesBlobsRandomAccessFile temporaryTimeSeriesFile : temporaryTimeSeriesFiles.values())
			indexMemorySize+= temporaryTimeSeriesFile.getMemorySize();
		for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : ifdTimeSeriesFiles.values())
			indexMemorySize+= timeSeriesBlobsRandomAccessFile.getMemorySize();
		for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : ssdTimeSeriesFiles.values())
			indexMemorySize+= timeSeriesBlobsRandomAccessFile.getMemorySize();
		indexMemorySize+= directDatabaseAndArchiveIntegrationCacheFile.getMemorySize();
		indexMemorySize+= rowIndexCounts.getMemorySize();
		indexMemorySize+= missingBlobs.getMemorySize();
		indexMemorySize+= rowIds.getMemorySize();
		indexMemorySize+= MemorySizeUtils.sizeOf(blobsOnceReferenced);
		indexMemorySize+= MemorySizeUtils.sizeOf(blobsOnceLoaded);
		indexMemorySize+= searchSqlArrays.getShallowMemUsage();
		for(IntMap.Entry<String[]> entry : searchSqlArrays.entrySet())
			indexMemorySize+= MemorySizeUtils.sizeOf(entry.getValue());
		indexMemorySize+= uniqueTaskRunIdPrefixes.getMemorySize();
		indexMemorySize+= uniqueModuleInstanceIds.getShallowMemorySize();
		indexMemorySize+= timeSeriesGroups.getMemorySize();
		indexMemorySize+= ensembles.getMemorySize();
		indexMemorySize+= getPeriodsMemUsage();
		return indexMemorySize;
	}

	private void analyzeBlobCorruption(TimeSeriesBlob series, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, ExtendedResultSet rs, Exception e, AutoLock autoLock) throws Exception {
		((MemoryResultSetMetaData)rs.getMetaData()).forEachColumn(rs::markColumnUsed);
		String creatorTaskRunId = rs.getString("creatorTaskRunId");
		// Splits the stored creatorTaskRunId into the run id and partition so both can be compared
		// with the in-memory blob.
		String runId= TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
		int partition= TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, runId);
		int columnCount= rs.getMetaData().getColumnCount();
		for(int c= 1; c<=columnCount;c++) rs.markColumnUsed(c); // mark columns as used to be able to detect if all columns in the database are used
		// A mismatch in run, partition or blob id means the row id points at a different blob, so
		// no further checks apply.
		if(!series.getSystemActivityDescriptor().getId().equals(runId) || series.getPartition()!=partition || !rs.getString("blobId").equals(TextUtils.toString(series.getBlobId()))) {
			log.error("global row id in memory not the same as global row id in local datastore %d",series.getRowId());
			return;
		}
		// check TimeSeriesGroup, EnsembleMember, ModuleInstanceId
		if(analyzeTimeSeriesGroupCorruption(rs, series.getRowId(), series.getTimeSeriesGroup())) return;
		if(analyzeEnsembleMembersCorruption(rs, series.getRowId(), series.getEnsembleMembers()))return;
		if(analyzeModuleInstanceIdCorruption(rs, series.getRowId(), series.getModuleInstanceId())) return;

		if(!series.isLoadable()) { // no valid blob data to check
			log.error("Failed to unmarshall blob %s %s",series,e);
			return;
		}
		// check the blob bytes or compare blob with blob in memory
		if (dataSource.getLocal().isBlobHandleSupported()) {
			if (series.getBlobHandle()!=rs.getBlobHandle("blob")) {
				log.error("Blob handle for blob %s in memory differs from blob handle in database",series);
				return;
			}

		}
		// Copies every field of the in-memory blob except one, which is set to -1L, so the
		// database bytes load into a separate object and the in-memory blob stays unchanged.
		TimeSeriesBlob dbBlob= new TimeSeriesBlob(series.getRowId(), series.getSystemActivityDescriptor(), series.getTaskRunDescriptor(), series.getPartition(),
			series.getBlobId(), series.getSynchLevel(), series.getModifierDescriptor(), series.getPeriod(), series.getExternalForecastingStartTime(), series.getCreationTime(), series.getExpiryTime(),
			-1L, series.getTimeSeriesGroup(), series.getModuleInstanceId(), series.getEnsembleMembers(), series.getConstantFlag(), series.getMaxValue(),
			series.getSize(), series.getBlobGZipCompressionRatio(), series.getAverageSegmentsGZipCompressionRatio());
		// The stream is wrapped so the bytes are read as gzip or raw.
		try(InputStream evolve= new OptionalGZIPInputStream(rs.getBinaryStream("blob"))) {
			try {
				dbBlob.loadBytes(evolve, TimeSeriesQueries.ALL, -1, true, autoLock);
			}catch(Exception e1) {
				log.error("Failed to load blob %s %s",series,e1);
				log.error("Failed to unmarshall blob %s %s",series,e);
				return;
			}
		}
		// the blob in the database could be loaded, compare the bytes in memory with the passed bytes
		if(timeSeriesGroup !=null) {
			int index= series.getIndex(timeSeriesGroup, ensembleMember);
			byte[] bytesInMem= series.getBytes(index);
			if(!Arrays.equals(bytesInMem, bytes))
				log.error("Blob %s bytes in memory %s differs from bytes in database", series, timeSeriesGroup.getValueType());
		}

		// Always logged last, so the original failure is reported even when no specific cause was
		// found.
		log.error("Failed to unmarshall blob %s %s",series,e);
	}

}
