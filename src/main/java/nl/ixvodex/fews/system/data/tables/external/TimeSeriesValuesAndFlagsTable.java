/*
 * Stores external historical scalar time series in a configured database table with one row per
 * series key and time stamp, holding a float value and an integer that packs the flag attributes
 * as decimal digits. A TimeSeriesKeysTable maps each header to an integer series key; the public
 * reads and queries first resolve that key and return an empty result when it is -1 or the period
 * is NEVER. Reads clamp the requested period to the data source's supported time stamp period and
 * put each valid row into a TimeSeriesArray. Writes compare new arrays against arrays of currently
 * stored values and issue deletes, then updates, then inserts on one connection. They then commit,
 * and retry the whole pass on recoverable or unique constraint failures.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the configured column names and the SQL strings built once in the constructor; the
 * AtomicLong counters accumulate committed row operations and can be read and reset from any
 * thread.
 */
public final class TimeSeriesValuesAndFlagsTable {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesKeysTable seriesKeysTable;
    private final ExtendedDataSource dataSource;
    private final String table;
    private final String seriesKeyColumn;
    private final String timeStampColumn;
    private final String valueColumn;
    private final String flagsColumn;
    private final String insertSql;
    private final String deleteSql;
    private final String updateSql;
    private final String querySql;
    private final String queryAnyTimeSql;
    private final String containsNonMissingSql;
    private final String somewhereAvailableSql;
    private final String queryContainingFlagsSql;
    private final String queryValueRangeSql;
    private final String countRowsSql;
    private final String countTimeStepsSql;
    /**
     * Counters are only increased after a successful commit, so rows of a failed attempt that is
     * later retried are not counted twice.
     */
    private final AtomicLong deleteCount = new AtomicLong(0);
    private final AtomicLong insertCount = new AtomicLong(0);
    private final AtomicLong updateCount = new AtomicLong(0);

    /**
     * Takes the table and column names from the configuration type, checks through
     * ExternalTableUtils that the table has the four columns, and builds every SQL string from
     * those names. A null data source is rejected before anything else.
     */
    public TimeSeriesValuesAndFlagsTable(
            final ExtendedDataSource dataSource,
            final TimeSeriesKeysTable seriesKeysTable,
            final TimeSeriesValuesAndFlagsTableComplexType type,
            final ConfigFile file) throws Exception {
        Arguments.require.notNull(dataSource);

        this.dataSource = dataSource;
        this.seriesKeysTable = seriesKeysTable;
        table = type.getTable();
        seriesKeyColumn = type.getSeriesKeyColumn();
        timeStampColumn = type.getTimeStampColumn();
        valueColumn = type.getValueColumn();
        flagsColumn = type.getFlagsColumn();
        // The order of this array matters: the join calls and the insert column list use it, with
        // the series key first.
        final String[] columns = {seriesKeyColumn, timeStampColumn, valueColumn, flagsColumn};

        ExternalTableUtils.validateTable(file, dataSource, table, columns);

        querySql = "SELECT " + TextUtils.join(columns, 1, 3, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn +
                " BETWEEN ? AND ?";
        queryAnyTimeSql = "SELECT " + TextUtils.join(columns, 1, 3, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=?";
        containsNonMissingSql = "SELECT 1 FROM " + table + " WHERE " + seriesKeyColumn + "=? AND (" + timeStampColumn +
                " BETWEEN ? AND ?) AND  " + valueColumn + " IS NOT NULL";
        somewhereAvailableSql = "SELECT 1 FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " +
                valueColumn + " IS NOT NULL";
        queryContainingFlagsSql = "SELECT DISTINCT " + flagsColumn + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND (" + timeStampColumn +
                " BETWEEN ? AND ?) AND  " + valueColumn + " IS NOT NULL";
        queryValueRangeSql = "SELECT MIN(" + valueColumn + "), MAX(" + valueColumn + ") FROM " + table + " WHERE " +
                seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        // The parameters of the update, insert and delete statements are bound by column name in
        // setParameters, not by position.
        updateSql = "UPDATE " + table + " SET " + valueColumn + "=?," + flagsColumn +
                "=? WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
        deleteSql = "DELETE FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        countRowsSql = "SELECT COUNT(1) FROM " + table;
        countTimeStepsSql = "SELECT COUNT(1) FROM " + table + " WHERE " + seriesKeyColumn +
                "=? AND (" + timeStampColumn + " BETWEEN ? AND ?)";
    }

    /**
     * Verifies that the primary key is (series key, time stamp) and that the series key column
     * references the key column of the series keys table; a duplicate (key, time) row is what
     * surfaces as a unique constraint violation in write.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{seriesKeyColumn, timeStampColumn});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn},
                seriesKeysTable.getName(), new String[]{seriesKeysTable.getKeyColumn()});
    }

    /**
     * Returns true when at least one row with a non-null value lies in the header's stored view
     * period; the one row limit lets the database stop at the first match.
     */
    public boolean containsNonMissing(final FewsTimeSeriesHeader header) throws Exception {
        final Period storedViewPeriod = header.getStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER)
            return false;
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return false;
        // Missing values are stored as NULL by setParameters, so the IS NOT NULL condition ignores
        // rows that hold only a flag.
        return dataSource.parse(containsNonMissingSql, statement -> {
            statement.setInt(1, seriesKey);
            statement.setTimestamp(2, Math.max(storedViewPeriod.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
            statement.setTimestamp(3, Math.min(storedViewPeriod.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
            statement.setFetchSize(0);
            statement.setMaxRows(1);
        }, ExtendedResultSet::next);
    }

    /**
     * Like containsNonMissing but without any period restriction, so it tells whether the series
     * has a non-null value at any time.
     */
    public boolean isSomewhereAvailable(final FewsTimeSeriesHeader header) throws Exception {
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return false;
        return dataSource.parse(somewhereAvailableSql, statement -> {
            statement.setInt(1, seriesKey);
            statement.setMaxRows(1);
        }, ExtendedResultSet::next);
    }

    /**
     * Builds a bit mask from the distinct flag codes of non-null rows in the stored view period.
     * Each row sets 0x10000 and 2, and its flag digit adds 0x20 when unreliable, 0x40 when
     * doubtful, 8 when corrected and 0x10 when completed. For example one doubtful and one
     * corrected row give 0x10000|2|0x40|8 = 0x1004A. When nothing matches in the period but a
     * non-null value exists elsewhere, only 65536 (0x10000) is returned; otherwise 0.
     */
    public int getContainingFlags(final FewsTimeSeriesHeader header) throws Exception {
        if (header.getStoredViewPeriod() == Period.NEVER)
            return 0;
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return 0;
        final int flags = dataSource.parse(queryContainingFlagsSql, statement -> {
            final Period storedViewPeriod = header.getStoredViewPeriod();
            statement.setInt(1, seriesKey);
            statement.setTimestamp(2, Math.max(storedViewPeriod.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
            statement.setTimestamp(3, Math.min(storedViewPeriod.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
        }, resultSet -> {
            int result = 0;
            while (resultSet.next()) {
                result = result | 0x10000 | 2;
                // Only the units digit of the stored code is the flag; getFlags describes the full
                // layout.
                final byte flag = getFlag(resultSet.getInt(1));
                if (TimeSeriesArray.isUnreliable(flag))
                    result |= 0x20;
                if (TimeSeriesArray.isDoubtful(flag))
                    result |= 0x40;
                if (TimeSeriesArray.isCorrected(flag))
                    result |= 8;
                if (TimeSeriesArray.isCompleted(flag))
                    result |= 0x10;
            }
            return result;
        });
        if (flags != 0)
            return flags;
        if (isSomewhereAvailable(header))
            return 65536;
        return 0;
    }

    /**
     * Counts rows, including those with NULL values, whose time stamps fall in the clamped stored
     * view period.
     */
    public int getTimeCount(final FewsTimeSeriesHeader header) throws Exception {
        if (header.getStoredViewPeriod() == Period.NEVER)
            return 0;
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return 0;
        return dataSource.getInt(countTimeStepsSql, statement -> {
            final Period storedViewPeriod = header.getStoredViewPeriod();
            statement.setInt(1, seriesKey);
            statement.setTimestamp(2, Math.max(storedViewPeriod.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
            statement.setTimestamp(3, Math.min(storedViewPeriod.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
        });
    }

    /**
     * MIN yields NULL when the period has no non-null value, which maps to FloatRange.EMPTY;
     * otherwise the range spans the smallest and largest stored value.
     */
    public FloatRange getValueRange(final FewsTimeSeriesHeader header) throws Exception {
        if (header.getStoredViewPeriod() == Period.NEVER)
            return FloatRange.EMPTY;
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return FloatRange.EMPTY;
        return dataSource.parseSingleRow(queryValueRangeSql, statement -> {
            final Period storedViewPeriod = header.getStoredViewPeriod();
            statement.setInt(1, seriesKey);
            statement.setTimestamp(2, Math.max(storedViewPeriod.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
            statement.setTimestamp(3, Math.min(storedViewPeriod.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
        }, resultSet -> resultSet.getObject(1) == null ? FloatRange.EMPTY : new FloatRange(resultSet.getFloat(1), resultSet.getFloat(2)), FloatRange.EMPTY);
    }

    /**
     * Counts the rows of every series in the table.
     */
    public int countRows() throws Exception {
        return dataSource.getInt(countRowsSql);
    }

    /**
     * Reads the header's stored view period into the array; nothing is read when that period is
     * NEVER or the header has no series key. checkType throws first for series that do not belong
     * in this kind of table.
     */
    public void read(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries) throws Exception {
        checkType(timeSeries);
        final FewsTimeSeriesHeader header = timeSeries.getHeader();
        if (header.getStoredViewPeriod() == Period.NEVER)
            return;
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return;
        read(timeSeries, seriesKey, header.getStoredViewPeriod());
    }

    /**
     * Reads an explicit period instead of the stored view period; Period.ANY_TIME reads every row
     * of the series. write also calls this to reload stored values before a retry.
     */
    public void read(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, final Period period) throws Exception {
        checkType(timeSeries);
        if (period == Period.NEVER)
            return;
        final FewsTimeSeriesHeader header = timeSeries.getHeader();
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1)
            return;
        read(timeSeries, seriesKey, period);
    }

    /**
     * Uses the unbounded query for ANY_TIME, otherwise binds the clamped start and end. Every row
     * goes through readRow. Rows whose time does not fit the array's time step are skipped and
     * counted, then reported in a single error line with the first rejected time stamp.
     */
    private void read(final TimeSeriesArray<?> timeSeries, final int seriesKey, final Period period) throws Exception {
        final String sql = period == Period.ANY_TIME ? queryAnyTimeSql : querySql;
        dataSource.execute(sql, (Consumer<ExtendedPreparedStatement, SQLException>) statement -> {
            statement.setInt(1, seriesKey);
            if (period != Period.ANY_TIME) {
                // Bounds are clamped to the database's supported time stamp period, so an open ended period is never
                // bound as a timestamp beyond it.
                statement.setTimestamp(2, Math.max(period.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
                statement.setTimestamp(3, Math.min(period.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
            }
            statement.setFetchSize(1000);

            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                int count = 0;
                int rejected = 0;
                long firstInvalid = Long.MIN_VALUE;
                while (resultSet.next()) {
                    final boolean rowRead = readRow(resultSet, timeSeries);
                    count++;
                    if (!rowRead) {
                        if (firstInvalid == Long.MIN_VALUE)
                            firstInvalid = resultSet.getTimeStampAsMillis(timeStampColumn);
                        rejected++;
                    }
                }
                if (rejected == 0)
                    return;
                log.error("%d out of %d time stamps rejected for time step %s in %s for series key %d in period %s. First invalid time stamp %tc",
                        rejected, count, timeSeries.getTimeStep().getEncoded(), table, seriesKey, period, firstInvalid);
            }
        });
    }

    /**
     * Converts one row into a value in the array, or returns false without storing anything when
     * the time is not valid for the array's time step. A NULL value becomes NaN, and the flag code
     * is split into its digits by the static decoders.
     */
    private boolean readRow(final ExtendedResultSet resultSet, final TimeSeriesArray<?> timeSeries) throws SQLException {
        final long time = resultSet.getTimeStampAsMillis(timeStampColumn);
        if (!timeSeries.getTimeStep().isValidTime(time))
            return false;
        final float value = resultSet.getFloat(valueColumn, Float.NaN);
        final int flagsCode = resultSet.getInt(flagsColumn);
        byte flag = getFlag(flagsCode);
        // Keeps value and flag consistent: a missing value cannot carry completed-unreliable and a
        // present value cannot carry original-missing, so each is replaced by the matching
        // variant.
        if (Float.isNaN(value) && flag == Flag.Bytes.COMPLETED_UNRELIABLE)
            flag = Flag.Bytes.ORIGINAL_MISSING;
        if (!Float.isNaN(value) && flag == Flag.Bytes.ORIGINAL_MISSING)
            flag = Flag.Bytes.ORIGINAL_UNRELIABLE;
        timeSeries.putValue(time, value, flag, getValueSource(flagsCode),
                getFlagSource(flagsCode), getOutDetection(flagsCode), getState(flagsCode),
                null, null, Properties.NONE);
        return true;
    }

    /**
     * Writes each new array against the array at the same index in existingValuesArrays, which
     * must hold the currently stored values of that series; the two collections are paired by
     * index. Returns the number of distinct series keys whose rows changed, and 0 when the new set
     * holds no values.
     */
    public int write(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesSet,
                     final TimeSeriesArrays<FewsTimeSeriesHeader> existingValuesArrays,
                     final RegionConfig regionConfig) throws Exception {

        timeSeriesSet.forEach(TimeSeriesValuesAndFlagsTable::checkType);
        if (timeSeriesSet.valueCount() == 0)
            return 0;

        // Keys must exist before any row is written, because rows reference them through the
        // foreign key and execute asserts that a key is found.
        for (TimeSeriesArray<FewsTimeSeriesHeader> ts : timeSeriesSet) seriesKeysTable.addIfAbsent(ts.getHeader(), regionConfig);

        // Each attempt opens a fresh connection and a fresh set of modified keys, so a failed
        // attempt leaves nothing in the result.
        int retryCount = 0;
        while (true) {
            final IntSet modifiedSeriesKeys = new IntSet();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                // Deletes, updates and inserts run in one transaction on the same connection and
                // become visible together at commit.
                final long deleted = execute(connection, timeSeriesSet, existingValuesArrays,
                        deleteSql, Command.DELETE, modifiedSeriesKeys, true);
                final long updated = execute(connection, timeSeriesSet, existingValuesArrays,
                        updateSql, Command.UPDATE, modifiedSeriesKeys, true);
                // Inserts are batched except on Derby and once retryCount reaches 99; then each
                // row runs on its own so a duplicate row is logged and skipped instead of failing
                // a whole batch. For example retries 0 to 98 batch, retry 99 does not.
                final long inserted = execute(connection, timeSeriesSet, existingValuesArrays,
                        insertSql, Command.INSERT, modifiedSeriesKeys,
                        retryCount < 99 && dataSource.getDatabaseType() != DatabaseType.DERBY);

                connection.commit();
                deleteCount.addAndGet(deleted);
                updateCount.addAndGet(updated);
                insertCount.addAndGet(inserted);
            } catch (SQLRecoverableException e) {
                if (retryCount > 100)
                    throw new DataStoreException(e);
                retryCount++;
                log.debug("Retry on SQLRecoverableException %s", e.getMessage());
                continue; // retry update
            } catch (SQLUniqueConstraintViolationException e) {
                if (retryCount > 100)
                    throw new DataStoreException(e);
                retryCount++;
                for (int i = 0, size = existingValuesArrays.size(); i < size; i++) {
                    final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = existingValuesArrays.get(i);
                    timeSeries.clear();
                    read(timeSeries, timeSeriesSet.get(i).getPeriod());
                }
                continue; // retry update
            }
            // Modification times are updated only after commit, and only for keys where at least
            // one row was changed.
            if (!modifiedSeriesKeys.isEmpty())
                seriesKeysTable.updateModificationTime(modifiedSeriesKeys.toArray());
            return modifiedSeriesKeys.size();
        }
    }

    /**
     * Runs one kind of command for all series on one prepared statement and returns the number of
     * rows it was applied to. For each value getRequiredCommand decides whether this command
     * applies; matching values are bound and then executed or queued. With batching, the rows
     * still queued are sent by the final executeBatch.
     */
    private long execute(final ExtendedConnection connection,
                         final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesSet,
                         final TimeSeriesArrays<FewsTimeSeriesHeader> existingValuesArrays,
                         final String sql, final Command command, final IntSet modifiedSeriesKeys, final boolean batch) throws Exception {
        return connection.tryExecute(sql, statement -> {
            long count = 0;
            for (int sensorIndex = 0, size = timeSeriesSet.size(); sensorIndex < size; sensorIndex++) {
                final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = timeSeriesSet.get(sensorIndex);
                final TimeSeriesArray<FewsTimeSeriesHeader> existingValues = existingValuesArrays.get(sensorIndex);
                final FewsTimeSeriesHeader header = timeSeries.getHeader();
                final int seriesKey = seriesKeysTable.get(header);
                assert seriesKey != -1;
                boolean modified = false;
                boolean modificationExceptionReported = false;
                for (int valueIndex = 0, valueCount = timeSeries.size(); valueIndex < valueCount; valueIndex++) {
                    if (getRequiredCommand(timeSeries, valueIndex, existingValues) == command) {
                        modified = true;
                        // Times within a new series must strictly increase.
                        assert valueIndex == 0 || timeSeries.getTime(valueIndex) > timeSeries.getTime(valueIndex - 1);
                        setParameters(statement, timeSeries, seriesKey, valueIndex, command);
                        modificationExceptionReported = executeUpdate(batch, connection, statement,
                                valueIndex, timeSeries, modificationExceptionReported);
                        count++;
                    }
                }
                if (modified)
                    modifiedSeriesKeys.add(seriesKey);
            }
            // For irregular series with an unlimited view period, delete stored values whose times are absent in the new series
            if (command == Command.DELETE) {
                for (int sensorIndex = 0, size = existingValuesArrays.size(); sensorIndex < size; sensorIndex++) {
                    final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = timeSeriesSet.get(sensorIndex);
                    final TimeSeriesArray<FewsTimeSeriesHeader> existingValues = existingValuesArrays.get(sensorIndex);
                    final FewsTimeSeriesHeader header = timeSeries.getHeader();
                    final TimeSeriesSet ts = header.getTimeSeriesSet();
                    // Regular series and series with a bounded view period are skipped here; for
                    // them only the per-value comparison above can delete rows.
                    if (ts.getTimeStep().isRegular() || header.getViewPeriod() != Period.ANY_TIME)
                        continue;
                    final int seriesKey = seriesKeysTable.get(header);
                    assert seriesKey != -1;
                    boolean modified = false;
                    boolean modificationExceptionReported = false;
                    for (int existingSeriesIndex = 0, existingValueSerieSize = existingValues.size();
                         existingSeriesIndex < existingValueSerieSize; existingSeriesIndex++) {
                        if (timeSeries.indexOfTime(existingValues.getTime(existingSeriesIndex)) == -1) {
                            modified = true;
                            setParameters(statement, existingValues, seriesKey, existingSeriesIndex, Command.DELETE);
                            modificationExceptionReported = executeUpdate(batch, connection, statement, existingSeriesIndex,
                                    existingValues, modificationExceptionReported);
                            count++;
                        }
                    }
                    if (modified)
                        modifiedSeriesKeys.add(seriesKey);
                }
            }
            if (batch)
                statement.executeBatch();
            return count;
        });
    }

    /**
     * Either queues the statement, letting it send the batch when its buffer fills, or executes it
     * at once. In the immediate case a unique constraint violation is caught and logged only for
     * the first failing value of a series; the returned flag carries that state into the next
     * call.
     */
    private static boolean executeUpdate(boolean batch, final ExtendedConnection connection,
                                         final ExtendedPreparedStatement statement, final int valueIndex,
                                         final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                         boolean modificationExceptionReported) throws SQLException {
        if (batch) {
            statement.addBatch();
            statement.executeBatchWhenBufferFull();
        } else {
            Savepoint savepoint = null;
            try {
                // On PostgreSQL a failed statement aborts the whole transaction, so a savepoint
                // lets only the failed row be rolled back while earlier rows stay.
                savepoint = connection.getDataSource().getDatabaseType() == DatabaseType.POSTGRESQL ?
                        connection.setSavepoint() : null;
                statement.executeUpdate();
                if (savepoint != null)
                    connection.releaseSavepoint(savepoint);
            } catch (SQLUniqueConstraintViolationException e) {
                if (savepoint != null)
                    connection.rollback(savepoint);
                if (!modificationExceptionReported) {
                    log.error("Failed to insert %s %tc", timeSeries.getHeader(), timeSeries.getTime(valueIndex));
                    modificationExceptionReported = true;
                }
            }
        }
        return modificationExceptionReported;
    }

    /**
     * Decides what must happen to one new value given the stored values. A new missing value gives
     * DELETE only when a non-missing value is stored at that time, else NONE. A value flagged
     * deleted gives DELETE when its time exists in the stored array. A present value gives INSERT
     * when nothing non-missing is stored, NONE when equal at the default value resolution, and
     * UPDATE otherwise.
     */
    private static Command getRequiredCommand(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, final int valueIndex,
                                              final TimeSeriesArray<FewsTimeSeriesHeader> existingValueSerie) {
        if (timeSeries.isMissingValue(valueIndex)) {
            final int timeIndex = existingValueSerie.indexOfTime(timeSeries.getTime(valueIndex));
            return timeIndex == -1 || existingValueSerie.isMissingValue(timeIndex) ? Command.NONE : Command.DELETE;
        }
        final int timeIndex = existingValueSerie.indexOfTime(timeSeries.getTime(valueIndex));
        if (TimeSeriesArray.isDeleted(timeSeries.getFlag(valueIndex)))
            return timeIndex == -1 ? Command.NONE : Command.DELETE;
        return timeIndex == -1 || existingValueSerie.isMissingValue(timeIndex) ? Command.INSERT :
                TimeSeriesArray.timeStepEquals(timeSeries, valueIndex, existingValueSerie, timeIndex,
                        timeSeries.getDefaultValueResolution()) ? Command.NONE : Command.UPDATE;
    }

    /**
     * A delete only needs key and time stamp; the other commands also bind the value, as NULL for
     * NaN, and the packed flag code.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                               final int seriesKey, final int valueIndex, final Command command) throws SQLException {
        statement.setInt(seriesKeyColumn, seriesKey);
        statement.setTimestamp(timeStampColumn, timeSeries.getTime(valueIndex));
        if (command != Command.DELETE) {
            final float value = timeSeries.getValue(valueIndex);
            if (Float.isNaN(value))
                statement.setNull(valueColumn, Types.FLOAT);
            else
                statement.setFloat(valueColumn, value);
            statement.setInt(flagsColumn, getFlags(timeSeries, valueIndex));
        }
    }

    /**
     * Accepts only external historical series that are scalar or sample and have a time series
     * group; anything else throws IllegalArgumentException naming the failed condition.
     */
    private static void checkType(final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries) {
        final FewsTimeSeriesHeader header = timeSeries.getHeader();
        final TimeSeriesSet set = header.getTimeSeriesSet();
        if (set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
            throw new IllegalArgumentException("set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL");
        if (!set.isScalarOrSample())
            throw new IllegalArgumentException("!set.isScalarOrSample()");
        if (header.getTimeSeriesGroup() == null)
            throw new IllegalArgumentException("header.getTimeSeriesGroup() == null");
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Encodes the flag attributes as decimal digits: the flag in the units digit, the value source
     * in the tens digit, the units digit of the flag source in the hundreds digit, the out of detection
     * range flag in the thousands digit, the state in the ten thousands digit and the tens digit
     * of the flag source in the hundred thousands digit.
     *
     * @param timeSeries The time series where to get the values from
     * @param index      Index of the value to get the flags
     * @return See description above
     */
    static int getFlags(final TimeSeriesArray<?> timeSeries, final int index) {
        final byte flag = timeSeries.getFlag(index);
        final byte valueSource = timeSeries.getValueSource(index);
        final byte flagSource = timeSeries.getFlagSource(index);
        final byte detection = timeSeries.getOutOfDetectionRangeFlag(index);
        final byte state = timeSeries.getState(index);
        assert 0 <= flag && flag <= 9;
        assert 0 <= flagSource && flagSource <= 19;
        assert 0 <= valueSource && valueSource <= 9;
        assert 0 <= detection && detection <= 9;
        assert 0 <= state && state <= 9;
        // Example: flag 2, value source 1, flag source 13, detection 0 and state 4 give 2 + 10 +
        // 300 + 0 + 40000 + 100000 = 140312. The flag source can reach 19, so its two digits are
        // stored apart.
        return flag +
                valueSource * 10 +
                flagSource % 10 * 100 +
                detection * 1000 +
                state * 10000 +
                flagSource / 10 * 100000;
    }

    static byte getFlag(final int flags) {
        // Each decoder isolates one digit with a modulo and a division; for 140312 this gives 2.
        return (byte) (flags % 10);
    }

    static byte getValueSource(final int flags) {
        return (byte) (flags % 100 / 10);
    }

    static byte getFlagSource(final int flags) {
        // Joins the two flag source digits again: for 140312, 140312 % 1000 / 100 = 3 and 140312 %
        // 1000000 / 100000 = 1, giving 13.
        return (byte) (flags % 1000 / 100 + flags % 1000000 / 100000 * 10);
    }

    static byte getOutDetection(final int flags) {
        return (byte) (flags % 10000 / 1000);
    }

    static byte getState(final int flags) {
        // For 140312, 140312 % 100000 / 10000 = 4.
        return (byte) (flags % 100000 / 10000);
    }

    /**
     * Resets the three counters one after another, not as one step, so a concurrent commit can
     * land between the sets.
     */
    public void resetCounters() {
        insertCount.set(0);
        deleteCount.set(0);
        updateCount.set(0);
    }

    public long getInsertCount() {
        return insertCount.get();
    }

    public long getUpdateCount() {
        return updateCount.get();
    }

    public long getDeleteCount() {
        return deleteCount.get();
    }

    /**
     * Removes every row of the given series key through ExternalTableUtils.
     */
    void deleteSeries(final int seriesKey) {
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesKey);
    }

    /**
     * NONE marks a value that already matches the stored one and needs no statement.
     */
    private enum Command {
        INSERT, UPDATE, DELETE, NONE
    }

}
