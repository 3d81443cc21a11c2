/*
 * Finds, deletes and updates time series blob rows, which live either in a local SQL TimeSeries
 * table or in per-activity temporary random access files held in three maps (general temporary,
 * IFD and SSD). Each lookup or delete routes on the activity descriptor's type and temporary flag,
 * and SQL work is keyed by creator task run id, modifier id or row id. Grid blob columns can be
 * copied into a grid bin file. The file's path and creation time are recorded in a GridBinFile
 * table, and the table's copies are then set to null. Corrupted blobs are analysed by re-reading
 * their row and logging whether the bytes match.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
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
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Running total returned by getTotalDatabaseReadBytes; an AtomicLong, so updates from several
	 * threads are not lost.
	 */
	private final AtomicLong bytesRead = new AtomicLong();
	/**
	 * Starts at -1 and is returned unchanged by getMaxIdUtfLength; volatile, so a value written on
	 * one thread is seen by callers on others.
	 */
	private volatile int maxIdUtfLength = -1;
	/**
	 * Stays -1 while segmented blobs and gz are off; otherwise holds the SQL type of the
	 * TimeSeries column labelled az, read from table metadata.
	 */
	private volatile int azColumnType = -1;
	private volatile boolean segmentedBlobAndGzSupported = false;

	private final ExtendedDataSource dataSource;
	private boolean rollingBarrelRunning = false;

	/**
	 * When set, analyzeBlobCorruption reuses this connection instead of opening a local one. It is
	 * reset to null after a recoverable SQL error, so later calls fall back to the local data
	 * source.
	 */
	@Nullable
	private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

	/**
	 * Temporary blob files keyed by activity; findSystemActivityRowIds searches these for every
	 * descriptor, whatever its type.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
	/**
	 * Files for temporary IFD activities only; a non-temporary IFD descriptor is looked up in SQL
	 * instead.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
	/**
	 * Files for SSD activities, which the code asserts are always temporary.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
	/**
	 * The only source read by findArchiveIntegrationRowIds.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	/**
	 * Published only after moveGridTimeSeriesBlobsToGridBinFile has written a file and read its
	 * segment offsets; volatile so other threads see the ready reader.
	 */
	@SuppressWarnings("InstanceVariableMayNotBeInitialized")
	@Nullable
	private volatile TimeSeriesGridBinReader gridBinReader = null;
	/**
	 * While true, moveGridTimeSeriesBlobsToGridBinFile throws before writing anything.
	 */
	private volatile boolean initGridBinReaderFailed = false;
	/**
	 * Byte cache keyed by long, handed to every temporary-file delete helper.
	 */
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	/**
	 * Pending row-index rows; delete(TimeSeriesBlob[]) removes any whose rowId is among the
	 * deleted blobs.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

	private record RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId,
							   Ensemble ensembleMembers, Period period, long externalForecastTime,
							   SystemActivityDescriptor systemActivityDescriptor) {}

	/**
	 * Always collects ids from the general temporary files first. It then adds ids from exactly
	 * one of these: the IFD files, the SSD files, or the SQL rows created by the descriptor's task
	 * run.
	 */
	@Override
	public void findSystemActivityRowIds(SystemActivityDescriptor systemActivityDescriptor, RowIdSet rowIds)
			throws Exception {
		TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, systemActivityDescriptor, rowIds);
		// Both conditions are needed: an IFD descriptor that is not temporary falls through to the
		// SQL query.
		if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
			TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, systemActivityDescriptor, rowIds);
		} else if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
			assert systemActivityDescriptor.isTemporary();
			TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, systemActivityDescriptor, rowIds);
		} else {
			dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?",
					(Consumer<ExtendedPreparedStatement>) preparedStatement -> {
						preparedStatement.setString(1, systemActivityDescriptor.getTaskRunId().getString());
						findRowIds(preparedStatement, rowIds);
					});
		}
	}

	/**
	 * Reads only the three file maps; no database access.
	 */
	@Override
	public void findTemporaryRowIds(RowIdSet rowIds) {
		TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, rowIds);
		TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, rowIds);
		TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, rowIds);
	}

	/**
	 * For a partitioned run, adds the external forecasting and historical rows of the run that
	 * have no counterpart in a regional run. A counterpart has the same location, parameter,
	 * ensemble member and module.
	 */
	@Override
	public void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds)
			throws Exception {
		// Non-partitioned runs have no regional run to compare with, so the set is left untouched.
		if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
			return;

		dataSource.getLocal().execute(connection -> {
			@Nullable final SystemActivityDescriptor regionalSystemActivityDescriptor = taskRunDescriptor
					.randomRegionalSystemActivityDescriptor(connection);
			// No regional run found means no rows are added.
			if (regionalSystemActivityDescriptor == null)
				return;
			ExtendedPreparedStatement preparedStatement = connection.prepareExecuteQuery(
					"SELECT [globalRowId][localIntId] FROM TimeSeries " + "WHERE creatorTaskRunId = ? "
							+ "AND timeSeriesType in (?,?) " + "AND NOT EXISTS (SELECT 1 FROM TimeSeries regional WHERE "
							+ "regional.creatorTaskRunId = ? AND " + "regional.timeSeriesType in (?,?) "
							+ "AND regional.locationId = " + "TimeSeries.locationId " + "AND regional.parameterId = "
							+ "TimeSeries.parameterId " + "AND regional.ensembleMemberId = "
							+ "TimeSeries.ensembleMemberId " + "AND regional.moduleId = " + "TimeSeries.moduleId)");
			// Parameters follow the query's placeholder order: run id, the two external types,
			// regional run id, then the same two types for the subquery.
			preparedStatement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().getString());
			preparedStatement.setInt(2, TimeSeriesType.EXTERNAL_FORECASTING.getDatabaseId());
			preparedStatement.setInt(3, TimeSeriesType.EXTERNAL_HISTORICAL.getDatabaseId());
			preparedStatement.setString(4, regionalSystemActivityDescriptor.getTaskRunId().getString());
			preparedStatement.setInt(5, TimeSeriesType.EXTERNAL_FORECASTING.getDatabaseId());
			preparedStatement.setInt(6, TimeSeriesType.EXTERNAL_HISTORICAL.getDatabaseId());
			findRowIds(preparedStatement, rowIds);
		});
	}

	@Override
	public void findDatabaseRowIds(RowIdSet rowIds) throws Exception {
		final ElapsedTime time = ElapsedTime.start();
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries", (Consumer<ExtendedPreparedStatement>) preparedStatement -> {
			// A full-table scan, so a large fetch size cuts driver round trips.
			preparedStatement.setFetchSize(10000);
			findRowIds(preparedStatement, rowIds);
			// Logged inside the callback, so the elapsed time includes reading every row.
			log.info("Read %d row ids in %s", rowIds.size(), time);
		});
	}

	@Override
	public void findArchiveIntegrationRowIds(RowIdSet rowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.findTemporaryRowIds(rowIds);
	}

	@Override
	public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		this.rollingBarrelRunning = rollingBarrelRunning;
	}

	/**
	 * Adds column 1 of each row as a long to the set. Duplicates are an error only when the set
	 * was empty on entry, because then any repeat must come from the table itself. For example,
	 * rows 5, 7, 5 into an empty set make the third add return false, and the error goes to
	 * rs.error.
	 */
	private static void findRowIds(ExtendedPreparedStatement preparedStatement, RowIdSet rowIds) throws SQLException {
		final boolean emptyCollection = rowIds.isEmpty();
		try {
			try (ExtendedResultSet rs = preparedStatement.executeQuery()) {
				while (rs.next()) {
					long globalRowId = rs.getLong(1);
					if (!rowIds.add(globalRowId) && emptyCollection) {
						rs.error(new SQLException("Duplicate global row id found in database " + globalRowId
								+ ", delete local data store or renumber global row id column"));
					}
				}
			}
		} catch (final SQLRecoverableException e) {
			if (emptyCollection)
				rowIds.clear();
			throw e;
		}
	}

	/**
	 * Touches only the general temporary map; IFD and SSD files for the descriptor are left in
	 * place.
	 */
	@Override
	public long[] deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {
		return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

	/**
	 * Result is the general, IFD and SSD row ids joined in that order.
	 */
	@Override
	public long[] deleteTemporary() {
		long[][] rowIds = new long[3][];
		rowIds[0] = TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
		rowIds[1] = TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
		rowIds[2] = TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
		return LongArrayUtils.join(rowIds);
	}

	/**
	 * Removes the given ids from the general temporary files only.
	 */
	@Override
	public void deleteTemporary(RowIdSet rowIds) {
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, bytesMemoryCache, rowIds);

	}

	/**
	 * Requires a non-null temporary descriptor. After the general map, IFD descriptors go to the
	 * IFD map and every other type goes to the SSD map.
	 */
	@Override
	public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(systemActivityDescriptor.getType() == SystemActivityType.IFD ? ifdTimeSeriesFiles
				: ssdTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

	/**
	 * For each decorated form of the run's task run id, adds the ids of rows whose module instance
	 * is in the regional visible set but not in the plain visible set. For example, instance X
	 * that is visible regionally but not locally is added; an instance visible in both is not.
	 */
	@Override
	public void deleteMultiPartitionTemporary(final TaskRunDescriptor taskRunDescriptor,
			final ModuleInstanceDescriptors visibleModuleInstance,
			final RegionModuleInstanceDescriptors visibleRegionModuleInstances, final RowIdSet multiPartitionRowIds)
			throws Exception {
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			dataSource.getLocal().execute(
					"SELECT [globalRowId][localIntId], moduleInstanceId FROM TimeSeries WHERE creatorTaskRunId = ?",
					(Consumer<ExtendedPreparedStatement>) preparedStatement -> {
						preparedStatement.setString(1, taskRunId);
						try (ExtendedResultSet preparedResultSet = preparedStatement.executeQuery()) {
							while (preparedResultSet.next()) {
								final String moduleInstanceId = preparedResultSet.getString(2);
								if (visibleRegionModuleInstances.contains(moduleInstanceId)
										&& !visibleModuleInstance.contains(moduleInstanceId))
									multiPartitionRowIds.add(preparedResultSet.getLong(1));
							}
						}
					});
		});
	}

	/**
	 * Runs one separate UPDATE per decorated task run id, setting expiryTime on every row that run
	 * created.
	 */
	@Override
	public void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception {
		systemActivityDescriptor.getTaskRunId()
				.forEachDecorated(taskRunId -> dataSource.execute("UPDATE TimeSeries SET expiryTime = ? "
								+ "WHERE creatorTaskRunId = ?", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection,
																															 preparedStatement) -> {
							preparedStatement.setLong(1, expiryTime);
							preparedStatement.setString(2, taskRunId);
							preparedStatement.execute();
						}
				));
	}

	/**
	 * Batches one update per modifier, matched on both the creator task run id and the modifier
	 * id; an empty array executes an empty batch.
	 */
	@Override
	public void updateExpiryTime(final ModifierDescriptor[] modifierIds, final long expiryTime) throws Exception {
		dataSource.execute("UPDATE TimeSeries SET expiryTime = ? "
				+ "WHERE creatorTaskRunId = ? AND " + "modifierId = ?", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection,
																															preparedStatement) -> {
			for (final ModifierDescriptor modifierId : modifierIds) {
				preparedStatement.setLong(1, expiryTime);
				preparedStatement.setString(2, modifierId.getSystemAcitivyDescriptor().getTaskRunId().getString());
				preparedStatement.setInt(3, modifierId.getId());
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
		});
	}

	/**
	 * Same batching as the expiry update, but deletes the matched rows.
	 */
	@Override
	public void delete(final ModifierDescriptor[] modifierIds) throws Exception {
		dataSource.execute("DELETE FROM TimeSeries WHERE " + "creatorTaskRunId = ? AND " + "modifierId = ?", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection,
																														preparedStatement) -> {
			for (final ModifierDescriptor modifierId : modifierIds) {
				preparedStatement.setString(1, modifierId.getSystemAcitivyDescriptor().getTaskRunId().getString());
				preparedStatement.setInt(2, modifierId.getId());
				preparedStatement.addBatch();
			}
			preparedStatement.executeBatch();
		});
	}

	/**
	 * A recoverable error on the shared full-scan connection clears that connection and drops this
	 * report without logging it. On the local path, SQL errors are only logged.
	 */
	@Override
	public void analyzeBlobCorruption(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember member,
			final byte[] stringBytes, final Exception e, final AutoLock lock) {
		if (fullScanAnalyseBlobCorruptionConnection != null) {
			try {
				analyzeBlobCorruption(blob, group, member, stringBytes, e, fullScanAnalyseBlobCorruptionConnection,
						lock);
			} catch (SQLRecoverableException e1) {
				fullScanAnalyseBlobCorruptionConnection = null;
			}
		} else {
			try {
				dataSource.getLocal().execute(connection -> analyzeBlobCorruption(blob, group, member, stringBytes, e,
						connection, lock));
			} catch (SQLException se) {
				log.error(se);
			}
		}
	}

	/**
	 * Needs an embedded data source. The steps run in order: count grid rows for progress, write
	 * every grid row's blobs to the file, open a reader and read its offsets, record the path, and
	 * only then null the table's blob columns. If any earlier step throws, the table keeps its
	 * blobs.
	 */
	@Override
	public void moveGridTimeSeriesBlobsToGridBinFile(File gbinFile) throws Exception {
		ExceptionUtils.illegalStateWhen(!dataSource.isEmbedded());

		final long gbinTime = System.currentTimeMillis();
		// Falls back to 0 when the count query returns no row.
		final Integer rowCount = dataSource.parseSingleRow(
				"SELECT COUNT(1) FROM TimeSeries WHERE valueType = ?", st -> {
					st.setInt(1, TimeSeriesDefinitionCache.TYPE_GRID);
				}, rs -> {
					return rs.getInt(1);
				}, 0);
		log.info("Copy blob data for %d rows to %s", rowCount, gbinFile);

		if (initGridBinReaderFailed) {
			throw new Exception("Existing grid bin file not valid, please restart FEWS to fix grid bin file");
		}
		final AtomicInteger rowCounter = new AtomicInteger();
		// Progress is logged only when the scheduler reports a slot is due, not once per row.
		final Scheduler scheduler = new Scheduler(10000L, 10000L);
		// The writer is closed by the try block before the reader below opens the same file.
		try (TimeSeriesGridBinWriter writer = new TimeSeriesGridBinWriter(gbinFile, gbinTime)) {
			dataSource.executeQuery("SELECT globalRowId, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z FROM TimeSeries WHERE valueType = ?",
					preparedStatement -> preparedStatement.setInt(1, TimeSeriesDefinitionCache.TYPE_GRID),
					rs -> {
						while (rs.next()) {
							if (scheduler.isSchedule()) {
								log.info("Processed blobs for" + " %d/%d rows from TimeSeries", rowCounter.get(),
										rowCount);
							}
							rowCounter.incrementAndGet();
							long globalRowId = rs.getLong(1);
							// Columns 2 to 27 are the 26 columns a to z in select order; column 1
							// is globalRowId, used for the offsets entry written after them.
							for (int column = 2; column <= 27; column++)
								writer.writeBlob(rs, column);
							writer.writeOffsetsAndLength(globalRowId);
						}
					});
		}

		// The offsets are read before the reader is assigned, so no thread sees a reader without
		// them.
		final TimeSeriesGridBinReader reader = new TimeSeriesGridBinReader(gbinFile.getPath(), gbinTime);
		reader.readSegmentOffsets();
		gridBinReader = reader;

		setGridBinFile(gbinFile.getPath(), gbinTime);

		log.info("Delete blob data from %s", dataSource.getFile());
		dataSource.execute(
				"UPDATE TimeSeries SET a=?, b=?, c=?, d=?, e=?, f=?, g=?, h=?, i=?, j=?, k=?, l=?, m=?, n=?, o=?, p=?, q=?, r=?, s=?, t=?, u=?, v=?, w=?, x=?, y=?, z=? WHERE valueType = ?",
				(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
					// Parameters 1 to 26 match the a to z columns in the SET list; parameter 27 is
					// the valueType filter.
					for (int i = 1; i <= 26; i++)
						preparedStatement.setNull(i, Types.BLOB);
					preparedStatement.setInt(27, TimeSeriesDefinitionCache.TYPE_GRID);
					preparedStatement.execute();
				});
	}

	/**
	 * When the table exists, its row is updated through updateGridBinFile, which first checks the
	 * file. Otherwise the table is created and a single row is inserted.
	 */
	private void setGridBinFile(final String path, final long gbinTime) throws Exception {
		if (dataSource.tableExists("GridBinFile")) {
			updateGridBinFile(dataSource, path, gbinTime);
		} else {
			dataSource.commit("CREATE TABLE GridBinFile(path VARCHAR(2000) NOT NULL, gbinTime TIMESTAMP(3) NOT NULL)");
			dataSource.execute("INSERT INTO GridBinFile(path, gbinTime) VALUES (?, ?)", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
				preparedStatement.setString(1, path);
				preparedStatement.setLong(2, gbinTime);
				preparedStatement.execute();
			});
		}
	}

	/**
	 * Returns null when the GridBinFile table is missing, or when it has no row.
	 */
	@Nullable
	public static String getGridBinFile(final ExtendedDataSource ds) throws Exception {
		return !ds.getLocal().tableExists("GridBinFile") ? null : ds.getLocal().parseSingleRow("SELECT path FROM GridBinFile",
				rs -> rs.getString(1), null);
	}

	/**
	 * Long.MIN_VALUE stands for both a missing table and an empty one.
	 */
	public static long getGridBinFileCreationTime(final ExtendedDataSource ds) throws Exception {
		return !ds.getLocal().tableExists("GridBinFile") ? Long.MIN_VALUE
				: ds.getLocal().parseSingleRow("SELECT gbinTime FROM GridBinFile", rs -> rs.getLong(1), Long.MIN_VALUE);
	}

	/**
	 * Unless path is the literal "*missing*", a reader is built and closed first, so a failing
	 * constructor aborts before the table changes. The UPDATE has no WHERE clause and rewrites
	 * every row.
	 */
	public static void updateGridBinFile(final ExtendedDataSource ds, final String path, final long gbinTime)
			throws Exception {
		if (!TextUtils.equals(path, "*missing*")) {
			new TimeSeriesGridBinReader(path, gbinTime).close();
		}
		ds.execute("UPDATE GridBinFile SET path=?, gbinTime=?", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
			preparedStatement.setString(1, path);
			preparedStatement.setLong(2, gbinTime);
			preparedStatement.execute();
		});
	}

	/**
	 * Only opens and closes a reader; any failure in the constructor surfaces as the exception.
	 */
	public static void validateGBinHeader(String path, long gbinTime) throws Exception {
		new TimeSeriesGridBinReader(path, gbinTime).close();
	}

	/**
	 * Sums the number of rows updated for the four series types; simulated types get level 2 and
	 * external types get 6.
	 */
	@Override
	public int repairGridSynchLevels() throws Exception {
		int count = repairGridSyncLevel(TimeSeriesType.SIMULATED_HISTORICAL, (2));
		count += repairGridSyncLevel(TimeSeriesType.SIMULATED_FORECASTING, (2));
		count += repairGridSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL, (6));
		count += repairGridSyncLevel(TimeSeriesType.EXTERNAL_FORECASTING, (6));
		return count;
	}

	/**
	 * Touches only grid rows of the given type whose synchLevel is 0 or 1, and returns the count
	 * from executeUpdate.
	 */
	private int repairGridSyncLevel(TimeSeriesType timeSeriesType, int repairSynchLevel) throws SQLException {
		return dataSource.tryExecute(
				"UPDATE TimeSeries SET synchLevel = ? WHERE timeSeriesType=? AND " +
						"valueType=? AND synchLevel IN (0, 1)",
				(Function<ExtendedPreparedStatement, Integer>) ps -> {
					ps.setInt(1, repairSynchLevel);
					ps.setInt(2, timeSeriesType.getDatabaseId());
					ps.setInt(3, TimeSeriesDefinitionCache.TYPE_GRID);
					return ps.executeUpdate();
				});
	}

	/**
	 * A result set that is not a MemoryResultSet lends its statement's connection to the analysis.
	 * Otherwise a local connection is opened.
	 */
	private void analyseBlobCorruption(final ExtendedResultSet resultSet, final TimeSeriesBlob blob, final Exception e,
			final AutoLock lock) throws SQLException {
		if (!(resultSet instanceof MemoryResultSet))
			analyzeBlobCorruption(blob, null, null, null, e, (ExtendedConnection) ObjectUtils
					.ignoreCloseable(((ExtendedStatement) ObjectUtils
							.ignoreCloseable(resultSet.getStatement())).getConnection()), lock);
		else
			dataSource.getLocal().execute(connection -> analyzeBlobCorruption(blob, null, null, null, e, connection, lock));
	}

	/**
	 * Checks for interrupts and the schema modification time first; any failure other than a
	 * recoverable one is logged and ends the analysis. Recoverable SQL errors are always rethrown,
	 * so callers can drop their connection. Blobs with a non-negative row id are re-read from the
	 * table. Others are compared against their in-memory bytes.
	 */
	private void analyzeBlobCorruption(final TimeSeriesBlob blob, final @Nullable TimeSeriesGroup group,
			final @Nullable EnsembleMember member, final @Nullable byte[] stringBytes, final Exception e,
			final ExtendedConnection connection, final AutoLock lock) throws SQLRecoverableException {
		ThreadUtils.checkInterrupted();
		try {
			validateSchemaModificationTime(connection);
		} catch (SQLRecoverableException se) {
			throw se;
		} catch (Exception e1) {
			log.error(e1);
			return;
		}
		if (blob.getRowId() >= 0) { // blob is not temporary
			try {
				// Stops unless exactly one row has this id, since a duplicate or missing row makes
				// the comparison meaningless.
				if (!validateDuplicateRowId(blob, e, connection)) {
					return;
				}
				connection.executeQuery("SELECT [globalRowId][localIntId], creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, moduleInstanceId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
						preparedStatement -> preparedStatement.setLong(1, blob.getRowId()),
						resultSet -> {
							while (resultSet.next()) {
								final byte[] databaseBytes = resultSet.getBytes(10);
								// With no lock nothing is logged for the row, even though it was
								// read.
								if (lock != null) {
									lock.lockInterruptibly();
									try {
										log.error("Corrupted blob %s, group %s, member %s, passed bytes equal to database bytes: %s %s",
												blob, group, member, Arrays.equals(stringBytes, databaseBytes), e);
									} finally {
										lock.unlock();
									}
								}
							}
						});

			} catch (SQLRecoverableException se) {
				throw se;
			} catch (Exception e1) {
				log.error(e1);
			}
		} else {
			// Only with a group is a member expected; a mismatch between passed and in-memory
			// bytes is reported and ends the check.
			if (group != null) {
				assert member != null;
				final byte[] bytes = blob.getBytes(blob.getIndex(group, member));
				if (bytes != null && !Arrays.equals(bytes, stringBytes)) {
					log.error("Blob %s passed bytes are not the same as in memory", blob);
					return;
				}
			}
			// A saved blob that is neither temporary itself nor from a temporary activity produces
			// no log line here.
			if (!blob.isSaved())
				log.error("Failed to unmarshall unsaved blob %s %s", blob, e);
			else if (blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary())
				log.error("Failed to unmarshall saved temporary blob %s  %s", blob, e);
		}
	}

	/**
	 * Returns true only when the count is exactly 1. For example, a count of 2 logs a non-unique
	 * id and a count of 0 logs a missing blob; both return false.
	 */
	private static boolean validateDuplicateRowId(final TimeSeriesBlob blob, final Exception e,
			final ExtendedConnection connection) throws SQLException {
		final int count = connection.getInt("SELECT COUNT(*) FROM TimeSeries WHERE [globalRowId][localIntId]=?",
				ps -> ps.setLong(1, blob.getRowId()));
		if (count > 1) {
			log.error(
					"global row id of blob %s is not unique, %d blobs share the same global row id %d",
					blob, count, blob.getRowId());
			return false;
		}
		if (count == 0) {
			log.error("Blob not found %s %s", blob, e);
			return false;
		}
		return true;
	}

	/**
	 * Pending index rows and temporary file entries are removed first. Then, unless the source is
	 * read-only, rows are deleted by id in one batch that skips blobs flagged temporary.
	 */
	@Override
	public void delete(final TimeSeriesBlob[] groups) throws Exception {
		final RowIdSet rowIds = new RowIdSet(TimeSeriesBlob.getRowIds(groups));
		unflushedRowIndexRows.removeIf(rowIndexRow -> rowIds.contains(rowIndexRow.rowId));
		for (final TimeSeriesBlob group : groups)
			if (group.isTemporary())
				TimeSeriesTempFileUtils.deleteBlob(temporaryTimeSeriesFiles, group);
			else if (group.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
					&& group.getSystemActivityDescriptor().isTemporary())
				TimeSeriesTempFileUtils.deleteBlob(ifdTimeSeriesFiles, group);
			else if (group.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
				assert group.getSystemActivityDescriptor().isTemporary();
				TimeSeriesTempFileUtils.deleteBlob(ssdTimeSeriesFiles, group);
			}
		// A read-only source still gets the in-memory and file removals above.
		if (dataSource.isReadOnly())
			return;
		dataSource.execute(
				"DELETE FROM TimeSeries" + " WHERE [globalRowId][localIntId]=?",
				(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
					for (final TimeSeriesBlob group : groups) {
						if (!group.isTemporary()) {
							preparedStatement.setLong(1, group.getRowId());
							preparedStatement.addBatch();
						}
					}
					preparedStatement.executeBatch();
				});
	}

	@Override
	public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws Exception {
		// Bulk-deleting a whole series type is allowed only when the local source is embedded.
		ExceptionUtils.illegalStateWhen(!dataSource.getLocal().isEmbedded(), "!dataSource.isEmbedded()");
		dataSource.execute("DELETE FROM TimeSeries WHERE timeSeriesType = ?",
				(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
					preparedStatement.setInt(1, timeSeriesType.getDatabaseId());
					preparedStatement.execute();
				});
	}

	@Override
	public int getMaxIdUtfLength() {
		return maxIdUtfLength;
	}

	@Override
	public boolean isSegmentedBlobAndGzSupported() {
		return segmentedBlobAndGzSupported;
	}

	/**
	 * Besides storing the flag, derives azColumnType from the type of the first column labelled az
	 * (case-insensitive), or -1 when the flag is off.
	 */
	@Override
	public void setSegmentedBlobAndGzSupportedForUnitTest(final boolean segmentedBlobAndGzSupported) throws Exception {
		this.segmentedBlobAndGzSupported = segmentedBlobAndGzSupported;
		final MemoryResultSetMetaData columnsMetaData = dataSource.getLocal().getTableMetaData("TimeSeries");
		azColumnType = !segmentedBlobAndGzSupported ? -1
				: columnsMetaData.filterForColumnLabel(label -> label.equalsIgnoreCase("az")).getColumnType(1);
	}

	@Override
	public long getTotalDatabaseReadBytes() {
		return bytesRead.get();
	}

}
