/*
 * Stores and finds time series blobs in three maps of per-activity temporary files (general
 * temporary, IFD and SSD), in a cache file for direct database and archive integration, and in the
 * TimeSeries table of the local data source. Lookups and deletes pick the store from the blob or
 * descriptor: temporary blobs use the general files, temporary IFD activities use the IFD files,
 * SSD activities use the SSD files, and anything else uses the table. Temporary deletes pass the
 * shared byte memory cache along, and blob deletes also drop matching entries from the queue of
 * unflushed row index rows. Grid blobs can be copied out of the table into a grid bin file, whose
 * path and time are kept in a GridBinFile table. When a blob fails to unmarshall, corruption
 * analysis checks the schema time and the row id's uniqueness before logging the stored row.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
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
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesValueType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage,IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Starts at -1 and is returned as-is by getMaxIdUtfLength and printed in blob corruption logs.
     */
    private volatile int maxIdUtfLength = -1;
    private volatile boolean segmentedBlobAndGzSupported = false;
    private boolean rollingBarrelRunning = false;
    private final ExtendedDataSource dataSource;
    /**
     * When non-null, corruption analysis reuses this connection instead of opening a local one; a
     * recoverable SQL failure on it resets the field to null, so later calls fall back to the data
     * source.
     */
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    /**
     * Temporary blob files per system activity. This map holds blobs flagged temporary, and the
     * next two hold temporary IFD activities and SSD activities; each lookup and delete below
     * chooses a map from the descriptor's type.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
	/**
	 * Searched by findArchiveIntegrationRowIds.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Assigned after a grid bin file is written; the failure flag below makes the move refuse to
     * run.
     */
    private volatile TimeSeriesGridBinReader gridBinReader = null;
    private volatile boolean initGridBinReaderFailed = false;
    /**
     * Passed to every temporary-file delete together with the file map being cleared.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Row index rows not yet flushed; blob deletes and multi-partition deletes remove entries by
     * row id with removeIf on this concurrent queue.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

    /**
     * Immutable record of one row's index data; the removal predicates in this class read only its
     * rowId.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(
            final long rowId,
            final TimeSeriesGroup timeSeriesGroup,
            final String moduleInstanceId,
            final Ensemble ensembleMembers,
            final Period period,
            final long externalForecastTime,
            final SystemActivityDescriptor systemActivityDescriptor) {

            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }

    }

    /**
     * Temporary files are always searched first, then either the IFD files or the SSD files; for
     * any other activity the TimeSeries rows whose creatorTaskRunId is the activity id are added
     * instead.
     */
    @Override
    public void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIdSet) throws Exception {

        TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, systemActivityDescriptor, rowIdSet);
		// A non-temporary IFD activity fails this test and, not being SSD, falls through to the
		// database query.
		if(systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
			TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, systemActivityDescriptor, rowIdSet);
		}else
		if(systemActivityDescriptor.getType() == SystemActivityType.SSD) {
			// SSD activities are expected to be temporary; this is checked only when assertions
			// are enabled.
			assert systemActivityDescriptor.isTemporary();
			TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, systemActivityDescriptor, rowIdSet);
		} else {
            dataSource.getLocal().execute(
    				"SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?",
					(statement -> {
				        statement.setString(1, systemActivityDescriptor.getId());
				        // A fetch size of 16384 rows cuts round trips when a run has many series;
				        // the statement is also marked read-only.
				        statement.setFetchSize(16384);
				        statement.setReadOnly(true);
				        findRowIds(statement, rowIdSet);
				        })
			);
		}

    }


    /**
     * Gathers ids from all three temporary file maps without touching the database.
     */
    @Override
    public void findTemporaryRowIds(final RowIdSet rowIdSet)  {

		TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, rowIdSet);
		TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, rowIdSet);
		TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, rowIdSet);
    }

    /**
     * Does nothing for runs that are not partitioned; otherwise it adds the rows created by this
     * task run whose latestRun is 0.
     */
    @Override
    public void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIdSet) throws Exception {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            return;
        }
        dataSource.getLocal().execute(connection -> {
		        try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT [globalRowId][localIntId] FROM TimeSeries " +
					        "WHERE creatorTaskRunId = ? AND latestRun = 0")) {
			        statement.setString(1, taskRunDescriptor.getTaskRunId());
			        findRowIds(statement, rowIdSet);
		        }
		        }
        );
    }



    /**
     * Scans every row id in the table and logs the elapsed time once the scan is done.
     */
    private void findDatabaseRowIds(final RowIdSet rowIdSet) throws Exception {

        final ElapsedTime elapsedTime = ElapsedTime.start();
        dataSource.getLocal().execute(
			        "SELECT [globalRowId][localIntId] FROM TimeSeries",
			        (statement -> {
				        statement.setFetchSize(16384);
				        statement.setReadOnly(true);
				        findRowIds(statement, rowIdSet);
				        log.info("Scanned database row ids in %s", elapsedTime);
			        })
        );


    }
    @Override
    public void findArchiveIntegrationRowIds(final RowIdSet rowIdSet) {
    	directDatabaseAndArchiveIntegrationCacheFile.findTemporaryRowIds(rowIdSet);
	}

    @Override
    public void setRollingBarrelRunning(final boolean rollingBarrelRunning) {
        this.rollingBarrelRunning = rollingBarrelRunning;
    }

    /**
     * Streams the first column into rowIdSet. A duplicate is reported only when the set was empty
     * at the start, because only then must a repeated id come from the table itself. Example: an
     * empty set and ids 5, 7, 5 make the third add return false, and an SQLException is handed to
     * resultSet.error. After a recoverable failure, a set that started empty is cleared so no
     * partial result remains, while a pre-filled set keeps the ids added so far.
     */
    private static void findRowIds(final ExtendedPreparedStatement statement, final RowIdSet rowIdSet) throws SQLException {

        final boolean isEmpty = rowIdSet.isEmpty();
        try (final ExtendedResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                final long rowId = resultSet.getLong(1);
                final boolean added = rowIdSet.add(rowId);
                if (!added && isEmpty) {
                    resultSet.error(new SQLException(String.format("Duplicate global row id found in database %d, delete local data store or renumber global row id column", rowId)));
                }
            }
        } catch (final SQLRecoverableException sqlRecoverableException) {
            if (isEmpty) {
                rowIdSet.clear();
            }
            throw sqlRecoverableException;
        }

    }
    /**
     * Clears only the general temporary files of this activity and returns the helper's long
     * array.
     */
    @Override
    public long[] deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {

        return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
    }

	/**
	 * Clears every file in all three maps and joins the three arrays in the order general, IFD,
	 * SSD.
	 */
	@Override
    public long[] deleteTemporary() {

        return LongArrayUtils.join(new long[][] {
            TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache),
		    TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache),
		    TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache)
		});
	}

    /**
     * Only the general temporary files are filtered by rowIdSet; the IFD and SSD files stay
     * untouched.
     */
    @Override
    public void deleteTemporary(final RowIdSet rowIdSet) {
        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, bytesMemoryCache, rowIdSet);
    }
    
    /**
     * Requires a non-null, temporary descriptor. Its general temporary files are cleared first,
     * then its IFD files when the type is IFD, or its SSD files for any other type.
     */
    @Override
    public void deleteTemporaryRun(final SystemActivityDescriptor systemActivityDescriptor) {

        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);

        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(systemActivityDescriptor.getType()==SystemActivityType.IFD?ifdTimeSeriesFiles:ssdTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

    /**
     * For each decorated task run id, clears netcdfRowId and externalForecastTime on that run's
     * rows with latestRun 0, then drops the queued row index rows whose id is in
     * deletedNetcdfRowIdSet.
     */
    @Override
    public void deleteMultiPartitionTemporary(
        final TaskRunDescriptor taskRunDescriptor,
        final ModuleInstanceDescriptors masterRegionModuleInstanceDescriptors,
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
        final RowIdSet deletedNetcdfRowIdSet) throws Exception {

        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {

            final String updateCollateSql =
                "UPDATE TimeSeries SET netcdfRowId = NULL, externalForecastTime = NULL, " +
                    "latestRun = (CASE WHEN latestRun = 1 THEN 0 ELSE latestRun END) " +
                    "WHERE creatorTaskRunId = ? AND latestRun = 0";

            try (final ExtendedPreparedStatement statement = dataSource.prepareLocal(updateCollateSql)) {
                statement.setString(1, taskRunId);

                statement.execute();
            } catch (SQLException exception) {
                // An SQL failure leaves the loop as an unchecked TimeSeriesRuntimeException.
                throw new TimeSeriesRuntimeException(exception);
            }

            final Predicate<RowIndexRow> predicate = (rowIndexRow ->
                deletedNetcdfRowIdSet.contains(rowIndexRow.rowId));

            // The predicate does not depend on taskRunId, so the first pass removes every match
            // and later passes find nothing new.
            unflushedRowIndexRows.removeIf(predicate);
        });
    }

    /**
     * Sets expireTime, given in epoch milliseconds, on every row created by each decorated task
     * run id.
     */
    @Override
    public void updateExpiryTime(final SystemActivityDescriptor systemActivityDescriptor, final long expireTime) throws Exception {
		systemActivityDescriptor.getTaskRunId().forEachDecorated(
		        id -> dataSource.execute(
			        "UPDATE TimeSeries SET expireTime = ? WHERE creatorTaskRunId = ?"
			        , ((connection, statement) -> {
				        statement.setTimestamp(1, new Timestamp(expireTime));
				        statement.setString(2, id);
			        })
		        )
        );
    }

	/**
	 * One batched delete with one entry per modifier, matching both its task run id and its
	 * modifier id; an empty array adds no entries.
	 */
	@Override
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        dataSource.execute("DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
			(connection, statement) -> {
				for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
					statement.setString(1, modifierDescriptor.getTaskRunId());
					statement.setString(2, modifierDescriptor.getId());
					statement.addBatch();
				}
			}
		);
    }

    /**
     * With a full-scan connection set, a recoverable failure clears that field and ends the call
     * without a retry, so the next call uses a local connection. SQL failures on the local path
     * are logged, not thrown.
     */
    @Override
    public void analyzeBlobCorruption(
        final TimeSeriesBlob blob,
        final TimeSeriesGroup timeSeriesGroup,
        final EnsembleMember ensembleMember,
        final byte[] bytes, final Exception e, AutoLock lock) {
        if (fullScanAnalyseBlobCorruptionConnection != null) {
            try {
                analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e, fullScanAnalyseBlobCorruptionConnection, lock);
            } catch (final SQLRecoverableException sqlRecoverableException) {
                fullScanAnalyseBlobCorruptionConnection = null;
            }
            return;
        }
        try {
            dataSource.getLocal().execute(
				(connection) -> this.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e, connection, lock)
            );
        } catch (final SQLException sqlException) {
            log.error(sqlException);
        }

    }
    
	@Override
    public void moveGridTimeSeriesBlobsToGridBinFile(final File gridBinFile) throws Exception {
        // Only an embedded data source is accepted; anything else fails before any work.
        if (!dataSource.isEmbedded()) {
            throw new IllegalStateException();
        }
        // The same timestamp goes to the writer, to the reader and to the GridBinFile row.
        long timestampMillis = System.currentTimeMillis();
        // The count is used only in progress messages and defaults to 0 when no row comes back.
        final Integer totalTimeSeriesCount = dataSource.parseSingleRow(
		        "SELECT COUNT(1) FROM TimeSeries WHERE valueType = ?",
        		(statement -> statement.setInt(1, TimeSeriesValueType.GRID.getId())),
		        (resultSet -> resultSet.getInt(1)),
		        0);

        log.info("Copy blob data for %d rows to %s", totalTimeSeriesCount, gridBinFile);

        // Refuses to copy when the earlier grid bin reader initialisation failed.
        if (initGridBinReaderFailed) {
            throw new Exception("Existing grid bin file not valid, please restart FEWS to fix grid bin file");
        }
		final AtomicInteger transactionTimeSeriesCount = new AtomicInteger();
        final Scheduler logProgressScheduler = new Scheduler(10000, 10000);

        try (final TimeSeriesGridBinWriter timeSeriesGridBinWriter = new TimeSeriesGridBinWriter(gridBinFile, timestampMillis)) {

            dataSource.executeQuery(
				"SELECT globalRowId, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z " +
				"FROM TimeSeries WHERE valueType = ?",
				(statement -> {
			        statement.setInt(1, TimeSeriesValueType.GRID.getId());
                }),
            	(resultSet -> {
					while (resultSet.next()) {
						final long rowId = resultSet.getLong(1);

						// one entry per blob column a..z
						final byte[][] bytes = new byte[26][];
						for (int i = 0; i < bytes.length; i++) {
							final byte[] blob = resultSet.getBytes(2 + i);
							bytes[i] = blob;
						}
						// Rows with global row id 0 are read but neither written nor counted.
						// Example: 100 grid rows, two of them with id 0, end at 98/100 in the
						// progress log.
						if (rowId != 0) {
							timeSeriesGridBinWriter.addRow(rowId, bytes);
							transactionTimeSeriesCount.incrementAndGet();
						}

						// Progress is logged only when the scheduler reports that it is due.
						if (logProgressScheduler.needsToBeRun()) {
							log.info("Copied blob data for %d/%d time series", transactionTimeSeriesCount.intValue(), totalTimeSeriesCount);
						}
					}
            		}
				)
            );
		}

        // The new file is opened and its segment offsets read before the path is recorded, so a
        // file that cannot be read stops the move before the table points to it and before any
        // blob is cleared.
        gridBinReader = new TimeSeriesGridBinReader(gridBinFile.getPath(), timestampMillis);
        gridBinReader.readSegmentOffsets();

        setGridBinFile(gridBinFile.getPath(), timestampMillis);
        log.info("Delete blob data from %s", dataSource.getFile());

        // Grid blobs are cleared only after the writer has closed and the path is stored; all 26
        // blob columns are set to null for every grid row.
        dataSource.execute("UPDATE TimeSeries SET a=?, b=?, c=?, d=?, e=?, f=?, g=?, h=?, i=?, j=?, k=?, l=?, m=?, n=?, o=?, p=?, q=?, r=?, s=?, t=?, u=?, v=?, w=?, x=?, y=?, z=? WHERE valueType = ?",
                (connection, statement) -> {
        	// parameters 1..26 are the blob columns a..z
        	for (int i = 0; i < 26; i++) {
				statement.setBytes(1+i, null);
			}
            statement.setInt(27, TimeSeriesValueType.GRID.getId());
        }
        );

    }

    /**
     * When the table exists, the single row is updated through updateGridBinFile, which also
     * checks the file; otherwise the table is created and the row inserted.
     */
    private void setGridBinFile(final String gridBinFile, final long timestampMillis) throws Exception {
        final String tableName = "GridBinFile";
        if (dataSource.tableExists(tableName)) {
            updateGridBinFile(dataSource, gridBinFile, timestampMillis);
        } else {
            dataSource.commit("CREATE TABLE " + tableName + "(path VARCHAR(2000) NOT NULL, gbinTime TIMESTAMP(3) NOT NULL)");
            dataSource.execute(
				"INSERT INTO " + tableName + "(path, gbinTime)",
				(connection, statement) -> {
                		statement.setString(1, gridBinFile);
                		statement.setTimestamp(2, new Timestamp(timestampMillis));
            		}
			);
        }
    }

    /**
     * Returns null when the table is missing or holds no row.
     */
    public static String getGridBinFile(final ExtendedDataSource localDataSource) throws Exception {

        final String tableName = "GridBinFile";
        if (!localDataSource.tableExists(tableName)) {
            return null;
        }

        return (String) localDataSource.parseSingleRow(
		        "SELECT path FROM " + tableName,
		        (resultSet -> resultSet.getString(1)),
		        null);

    }

    /**
     * Returns Long.MIN_VALUE when the table is missing or empty; otherwise gbinTime in epoch
     * milliseconds.
     */
    public static long getGridBinFileCreationTime(final ExtendedDataSource localDataSource) throws Exception {

        final String tableName = "GridBinFile";
        if (!localDataSource.tableExists(tableName)) {
            return Long.MIN_VALUE;
        }

        return (Long) localDataSource.parseSingleRow(
		        "SELECT gbinTime FROM " + tableName,
		        (resultSet -> resultSet.getTimestamp(1).getTime()),
		        Long.MIN_VALUE);
    }

    /**
     * Opening and closing a reader checks the file against the given time before the row changes,
     * while the "*missing*" marker skips that check. The UPDATE has no WHERE clause, so every row
     * of GridBinFile gets the new values.
     */
    public static void updateGridBinFile(final ExtendedDataSource dataSource, final String binFileValue, final long lastGridBinFileWriteTime) throws Exception {
        if (!binFileValue.equals("*missing*")) {
            new TimeSeriesGridBinReader(binFileValue, lastGridBinFileWriteTime).close();
        }
        dataSource.execute("UPDATE GridBinFile SET path=?, gbinTime=?",
                (connection, statement) -> {
                statement.setString(1, binFileValue);
                statement.setTimestamp(2, new Timestamp(lastGridBinFileWriteTime));
            });
    }

    /**
     * Fails with whatever the reader constructor throws when the header does not match the path
     * and time.
     */
    public static void validateGBinHeader(final String binFilePath, final long lastGridBinFileWriteTime) throws Exception {
        new TimeSeriesGridBinReader(binFilePath, lastGridBinFileWriteTime).close();
    }

    /**
     * Sums the updated row counts: simulated types move to level 2 and external types to level 6.
     * Example: three simulated historical rows and four external forecasting rows at level 1 give
     * 7.
     */
    @Override
    public int repairGridSynchLevels() throws Exception {
        return repairGridSyncLevel(TimeSeriesType.SIMULATED_HISTORICAL, 2)
            + repairGridSyncLevel(TimeSeriesType.SIMULATED_FORECASTING, 2)
            + repairGridSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL, 6)
            + repairGridSyncLevel(TimeSeriesType.EXTERNAL_FORECASTING, 6);
    }

    /**
     * Only grid rows of the given type at level 0 or 1 are raised; the lambda's update count is
     * returned.
     */
    private int repairGridSyncLevel(final TimeSeriesType timeSeriesType, final int synchLevel) throws SQLException {
	    return dataSource.tryExecute("UPDATE TimeSeries SET synchLevel = ? " +
		    "WHERE timeSeriesType=? AND valueType=? AND synchLevel IN (0, 1)",
		    (statement -> {
			    statement.setInt(1, synchLevel);
			    statement.setInt(2, timeSeriesType.getId());
			    statement.setInt(3, TimeSeriesValueType.GRID.getId());
			    return statement.executeUpdate();
		    })
	    );
    }


    /**
     * Variant used when a result set fails to read; no group, member or bytes are known here, so
     * the byte comparison in the main analysis is skipped.
     */
    private void analyseBlobCorruption(final ExtendedResultSet resultSet, final TimeSeriesBlob blob, final Exception e, AutoLock lock) throws SQLException {

        if (!(resultSet instanceof MemoryResultSet)) {
            final ExtendedConnection connection = ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable(resultSet.getStatement()).getConnection());
            analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
        } else {
            // a memory result set has no usable connection, use a local one
            dataSource.getLocal().execute((connection) -> this.analyzeBlobCorruption(blob, null, null, null, e, connection, lock));
        }
    }

    /**
     * Checks for interruption first and then the schema modification time, where recoverable SQL
     * failures propagate and any other failure is logged and ends the analysis.
     */
    private void analyzeBlobCorruption(
        final TimeSeriesBlob blob,
        final TimeSeriesGroup timeSeriesGroup,
        final EnsembleMember ensembleMember,
        final byte[] bytes,
        final Exception e,
        final ExtendedConnection connection, AutoLock lock) throws SQLRecoverableException {

        ThreadUtils.checkInterrupted();

        try {
            validateSchemaModificationTime(connection);
        } catch (SQLRecoverableException sqlRecoverableException) {
            throw sqlRecoverableException;
        } catch (Exception exceptionFromSchemaTimeCheck) {
            log.error(exceptionFromSchemaTimeCheck);
            return;
        }

        final long rowId = blob.getRowId();
        // A negative row id skips every table query; only the blob's in-memory state is checked.
        if (rowId < 0) {

            if (timeSeriesGroup != null) {
                final byte[] blobSeriesBytes = blob.getBytes(blob.getIndex(timeSeriesGroup, ensembleMember));
                // A mismatch means the bytes passed in differ from the blob's current content, so
                // that is logged and nothing else; null stored bytes skip the comparison.
                if (blobSeriesBytes != null && !Arrays.equals(blobSeriesBytes, bytes)) {
                    log.error("Blob %s passed bytes are not the same as in memory", blob);
                    return;
                }
            }

            // An unsaved blob or a saved temporary blob is logged; a saved non-temporary blob with
            // a negative id logs nothing.
            if (!blob.isSaved()) {
                log.error("Failed to unmarshall unsaved blob %s %s", blob, e);
            } else if (blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary()) {
                log.error("Failed to unmarshall saved temporary blob %s  %s", blob, e);
            }
            return;
        }

        try {

            // The stored row is logged only when exactly one row carries this id.
            if (validateDuplicateRowId(blob, e, connection)) {

                final String sql = "SELECT [globalRowId][localIntId], creatorTaskRunId, blobId, " +
                    "locationId, parameterId, ensembleMemberId, moduleInstanceId, timeSeriesType, valueType, blob " +
                    "FROM TimeSeries WHERE [globalRowId][localIntId]=?";
                connection.executeQuery(sql,
				        (statement -> statement.setLong(1, blob.getRowId())),
        				(resultSet -> {

        					while (resultSet.next()) {
        						log.error("Schema modify time:%d Max id length:%d segmented blob and gz:%b " +
        								"Failed to unmarshall blob %s in database with global row id %d, " +
        								"creator task run %s and local row id %d. timeSeries group %s. ensemble member %s.  input stream throws error. %s",
        							blob.getSchemaModificationTimeMillis(),
        							maxIdUtfLength,
        							segmentedBlobAndGzSupported,
        							blob,
        							resultSet.getLong(1),
        							resultSet.getString(2),
        							resultSet.getLong(3),
        							timeSeriesGroup,
        							ensembleMember,
        							e);
        					}
        				})
					);
            }
        } catch (final SQLRecoverableException sqlRecoverableException) {
            // Recoverable failures reach the caller, which may drop the shared connection; all
            // others are only logged.
            throw sqlRecoverableException;
        } catch (final Exception sqlException) {
            log.error(sqlException);
        }
    }

    /**
     * Returns true only for a count of exactly one. Example: a count of 2 logs that the id is not
     * unique and returns false, and a count of 0 logs that the blob was not found.
     */
    private static boolean validateDuplicateRowId(final TimeSeriesBlob blob, final Exception e, final ExtendedConnection connection) throws SQLException {
	    final Integer rowIdCount = connection.getInt(
				    "SELECT COUNT(*) FROM TimeSeries WHERE [globalRowId][localIntId]=?",
				    (statement -> statement.setLong(1, blob.getRowId()))
	    );
	
	    if (rowIdCount > 1) {
		    log.error("global row id of blob %s is not unique, %d blobs share the same global row id %d", blob, rowIdCount, blob.getRowId());
		    return false;
	    } else if (rowIdCount == 0) {
		    log.error("Blob not found %s %s", blob, e);
		    return false;
	    }
        return true;
    }

    /**
     * Queued row index rows for these blobs are dropped first, then each blob is removed from its
     * temporary file map, chosen by the temporary flag, then by a temporary IFD activity, then by
     * an SSD activity; other blobs have no file entry.
     */
    @Override
    public void delete(final TimeSeriesBlob[] blobs) throws Exception {

        final RowIdSet rowIdSet = new RowIdSet(TimeSeriesBlob.getRowIds(blobs));
        final Predicate<RowIndexRow> predicate = (rowIndexRow ->
            rowIdSet.contains(rowIndexRow.rowId));

        unflushedRowIndexRows.removeIf(predicate);

        for (TimeSeriesBlob blob : blobs) {
            if (blob.isTemporary()) {
                TimeSeriesTempFileUtils.deleteBlob(temporaryTimeSeriesFiles, blob);
            } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
				TimeSeriesTempFileUtils.deleteBlob(ifdTimeSeriesFiles, blob);
			} else if(blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
				assert blob.getSystemActivityDescriptor().isTemporary();
				TimeSeriesTempFileUtils.deleteBlob(ssdTimeSeriesFiles, blob);
			}
        }

        // A read-only source still gets the queue and file removals but no table delete.
        if (dataSource.isReadOnly()) {
            return;
        }

        // The batch holds every blob's row id, including blobs just removed from temporary files.
        dataSource.execute("DELETE FROM TimeSeries WHERE [globalRowId][localIntId]=?",
				(connection, statement) -> {
					for (TimeSeriesBlob blob : blobs) {
						statement.setLong(1, blob.getRowId());
						statement.addBatch();
					}
				}
		);

    }

    /**
     * Checks the embedded flag of the local source, then deletes every row of the given series
     * type.
     */
    @Override
    public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws Exception {

        if (!dataSource.getLocal().isEmbedded()) {
            throw new IllegalStateException("!dataSource.isEmbedded()");
        }
        dataSource.execute("DELETE FROM TimeSeries WHERE timeSeriesType = ?",
				(connection, statement) -> {
					statement.setInt(1, timeSeriesType.getId());
				}
		);
    }
    
    @Override
    public Period getSupportedTimeStampPeriod() {

        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override
    public int getMaxIdUtfLength() {
        return maxIdUtfLength;
    }


    @Override
    public boolean isSegmentedBlobAndGzSupported() {
        return segmentedBlobAndGzSupported;
    }

}
