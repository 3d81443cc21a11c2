/*
 * Stores and reads the values and flags of external historical time series in one database table
 * keyed by series key and time stamp, with series keys resolved through a TimeSeriesKeysTable. The
 * constructor validates the configured table and columns and builds every SQL string once. The
 * query methods then bind a series key and a time window clamped to the data source's supported
 * time stamp period. write compares each array with its previous state in an index-aligned group,
 * runs delete, update and insert passes on one connection, commits them together, and retries
 * after a unique constraint violation by re-reading the group. The flag fields are packed into one
 * decimal integer column by getFlags and unpacked by the static digit getters.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesValuesAndFlagsTable {
    private static final Logger log = LogManager.getLogger();

    /**
     * A series key of -1 from this table means the header is unknown; every public method that
     * looks a key up treats that as no data rather than as an error.
     */
    private final TimeSeriesKeysTable seriesKeysTable;
    private final ExtendedDataSource dataSource;
    /**
     * Bounds every time window before binding: start times are raised to its start and end times
     * are lowered to its end, so a view period reaching past what the database can store still
     * gives a valid query.
     */
    private final Period supportedTimeStampPeriod;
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
    private final String keysAtTimeSql;
    private final String containsNonMissingSql;
    private final String somewhereAvailableSql;
    private final String queryContainingFlagsSql;
    private final String queryValueRangeSql;
    private final String countRowsSql;
    private final String countTimeStepsSql;

    /**
     * Cumulative row counts of committed writes; write adds to them only after a successful
     * commit, and resetCounters zeroes all three.
     */
    private final AtomicLong deleteCount = new AtomicLong(0);
    private final AtomicLong insertCount = new AtomicLong(0);
    private final AtomicLong updateCount = new AtomicLong(0);

    public TimeSeriesValuesAndFlagsTable(final ExtendedDataSource dataSource, final TimeSeriesKeysTable seriesKeysTable,
                                         final TimeSeriesValuesAndFlagsTableComplexType type, final ConfigFile file) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.supportedTimeStampPeriod = dataSource.getSupportedTimeStampPeriod();
        this.seriesKeysTable = seriesKeysTable;
        this.table = type.getTable();
        this.seriesKeyColumn = type.getSeriesKeyColumn();
        this.timeStampColumn = type.getTimeStampColumn();
        this.valueColumn = type.getValueColumn();
        this.flagsColumn = type.getFlagsColumn();

        // The insert column list is joined from this array in this order: series key, time stamp,
        // value, flags.
        final String[] columns = new String[]{seriesKeyColumn, timeStampColumn, valueColumn, flagsColumn};
        // Validation runs before any SQL string is built from the configured names, so a
        // constructed instance has passed ExternalTableUtils.validateTable for all four columns.
        ExternalTableUtils.validateTable(file, dataSource, table, columns);

        // readRow fetches the time, value and flags columns by name rather than by position, so it
        // does not depend on the order of this select list.
        querySql = "SELECT " + TextUtils.join(columns, 1, 3, ",") + " FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        queryAnyTimeSql = "SELECT " + TextUtils.join(columns, 1, 3, ",") + " FROM " + table
                + " WHERE " + seriesKeyColumn + "=?";
        keysAtTimeSql = "SELECT " + seriesKeyColumn + " FROM " + table + " WHERE " + timeStampColumn + "=?";
        // The existence queries filter on a non-null value, so rows that hold only flags do not
        // count as data.
        containsNonMissingSql = "SELECT 1 FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND (" + timeStampColumn + " BETWEEN ? AND ?) AND  " + valueColumn + " IS NOT NULL";
        somewhereAvailableSql = "SELECT 1 FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND " + valueColumn + " IS NOT NULL";
        queryContainingFlagsSql = "SELECT DISTINCT " + flagsColumn + " FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND (" + timeStampColumn + " BETWEEN ? AND ?) AND  "
                + valueColumn + " IS NOT NULL";
        // MIN and MAX skip nulls; when the window has no rows or only null values, the first
        // column of the single aggregate row is null, which getValueRange maps to
        // FloatRange.EMPTY.
        queryValueRangeSql = "SELECT MIN(" + valueColumn + "), MAX(" + valueColumn + ") FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        // Parameters for update, insert and delete are bound by column name in setParameters
        // rather than by position.
        updateSql = "UPDATE " + table + " SET " + valueColumn + "=?," + flagsColumn + "=?"
                + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
        deleteSql = "DELETE FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        countRowsSql = "SELECT COUNT(1) FROM " + table;
        // Counts rows in the window whether or not their value is null, unlike the existence
        // queries.
        countTimeStepsSql = "SELECT COUNT(1) FROM " + table
                + " WHERE " + seriesKeyColumn + "=? AND (" + timeStampColumn + " BETWEEN ? AND ?)";
    }

    /**
     * Checks the primary key and the foreign key to the series keys table.
     */
    public void checkKeysAndIndices() throws SQLException {
        // The primary key is the pair (series key, time stamp), so a second insert for the same
        // series and time step raises the unique constraint violation that write handles by
        // retrying.
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{seriesKeyColumn, timeStampColumn});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn}, seriesKeysTable.getName(), new String[]{seriesKeysTable.getKeyColumn()});
    }

    /**
     * Checks whether the historical data base contains non-null values within {@link FewsTimeSeriesHeader#getStoredViewPeriod}
     * of the specified header.
     * <p>
     * In case the series view period is outside the data bases's supported time stamp period, the view period is trimmed.
     */
    public boolean containsNonMissing(final FewsTimeSeriesHeader header) throws Exception {
        final Period storedViewPeriod = header.getStoredViewPeriod();
        // NEVER means no stored data is viewable, so the database is not queried.
        if (storedViewPeriod == Period.NEVER) return false;

        final int seriesKey = seriesKeysTable.get(header);
        // -1 is the series keys table's answer for an unknown header.
        if (seriesKey == -1) return false;

        return dataSource.parse(containsNonMissingSql,
                stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    statement.setInt(1, seriesKey);
                    // Example: a view period starting before the supported start binds the
                    // supported start instead, and an end past the supported end binds that end.
                    statement.setTimestamp(2, Math.max(storedViewPeriod.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                    statement.setTimestamp(3, Math.min(storedViewPeriod.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                    // One row is enough to answer, so the query asks for at most one row.
                    statement.setMaxRows(1);
                },
                resultSetParam -> {
                    final ResultSet resultSet = (ResultSet) resultSetParam;
                    // True iff any rows
                    return resultSet.next();
                });
    }

    /**
     * @return <tt>true</tt> iff the header exists and at least one non-null value is present
     */
    public boolean isSomewhereAvailable(final FewsTimeSeriesHeader header) throws Exception {
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return false;

        // No time window here: any non-null value for the series key at any time makes the result
        // true.
        return dataSource.parse(somewhereAvailableSql,
                stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    statement.setInt(1, seriesKey);
                    statement.setMaxRows(1);
                },
                resultSetParam -> {
                    final ResultSet resultSet = (ResultSet) resultSetParam;
                    // True iff any rows
                    return resultSet.next();
                });
    }

    /**
     * @return flags or non zero value when values at any time are available
     */
    public int getContainingFlags(final FewsTimeSeriesHeader header) throws Exception {
        final Period storedViewPeriod = header.getStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER) return 0;

        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return 0;

        // Each distinct flags code found among the non-null values in the window sets bit 16 and
        // the value 2 (bit 1). It also sets one bit per quality class of its flag digit: bit 5 for
        // unreliable, 6 for doubtful, 3 for corrected and 4 for completed.
        final int flags = dataSource.parse(queryContainingFlagsSql,
                stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    final Period storedViewPeriod1 = header.getStoredViewPeriod();
                    statement.setInt(1, seriesKey);
                    statement.setTimestamp(2, Math.max(storedViewPeriod1.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                    statement.setTimestamp(3, Math.min(storedViewPeriod1.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                },
                resultSetParam -> {
                    final ResultSet resultSet = (ResultSet) resultSetParam;
                    int flags1 = 0;
                    while (resultSet.next()) {
                        // Example: a single distinct code whose flag digit is doubtful gives 65536
                        // | 2 | 64 = 65602.
                        flags1 |= (1 << 16) | 2;
                        byte flag = getFlag(resultSet.getInt(1));
                        if (TimeSeriesArray.isUnreliable(flag)) {
                            flags1 |= 1 << 5;
                        }
                        if (TimeSeriesArray.isDoubtful(flag)) {
                            flags1 |= 1 << 6;
                        }
                        if (TimeSeriesArray.isCorrected(flag)) {
                            flags1 |= 1 << 3;
                        }
                        if (TimeSeriesArray.isCompleted(flag)) {
                            flags1 |= 1 << 4;
                        }
                    }
                    return flags1;
                });
        // A non-zero result means non-null values exist inside the window, because every row the
        // query returns sets bit 16.
        if (flags != 0) return flags;
        // With nothing inside the window, 65536 alone says that values exist elsewhere in time; 0
        // means the series has no non-null value anywhere or is unknown.
        if (isSomewhereAvailable(header)) return (1 << 16);
        return 0; // nothing available
    }

    /**
     * Counts stored rows for the header's series in its clamped stored view period, nulls
     * included; NEVER or an unknown key gives 0 without a query.
     */
    public int getTimeCount(final FewsTimeSeriesHeader header) throws Exception {
        final Period storedViewPeriod = header.getStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER) return 0;

        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return 0;

        return dataSource.getInt(countTimeStepsSql,
                stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    final Period storedViewPeriod1 = header.getStoredViewPeriod();
                    statement.setInt(1, seriesKey);
                    statement.setTimestamp(2, Math.max(storedViewPeriod1.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                    statement.setTimestamp(3, Math.min(storedViewPeriod1.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                });
    }

    /**
     * Returns the minimum and maximum stored non-null value in the clamped stored view period;
     * NEVER or an unknown key gives EMPTY without a query.
     */
    public FloatRange getValueRange(final FewsTimeSeriesHeader header) throws Exception {
        final Period storedViewPeriod = header.getStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER) return FloatRange.EMPTY;

        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return FloatRange.EMPTY;

        // parseSingleRow is given FloatRange.EMPTY as its default result.
        return dataSource.parseSingleRow(queryValueRangeSql,
                stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    final Period storedViewPeriod1 = header.getStoredViewPeriod();
                    statement.setInt(1, seriesKey);
                    statement.setTimestamp(2, Math.max(storedViewPeriod1.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                    statement.setTimestamp(3, Math.min(storedViewPeriod1.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                },
                resultSetParam -> {
                    final ExtendedResultSet resultSet = (ExtendedResultSet) resultSetParam;
                    // The first column is checked for null before getFloat, so an aggregate over
                    // no non-null values yields EMPTY rather than a numeric range.
                    if (resultSet.getObject(1) == null) return FloatRange.EMPTY;
                    final float min = resultSet.getFloat(1);
                    final float max = resultSet.getFloat(2);
                    return new FloatRange(min, max);
                },
                FloatRange.EMPTY);
    }

    public int countRows() throws Exception {
        // Counts every row of the table across all series.
        return dataSource.getInt(countRowsSql);
    }

    /**
     * Reads the values and flags of the series identified by the specified header for the period specified with
     * {@link FewsTimeSeriesHeader#getStoredViewPeriod}.
     * <p>
     * In case the series view period is outside the data bases's supported time stamp period, the view period is
     * trimmed before reading.
     * <p>
     * If <tt>header.getStoredViewPeriod() == NEVER</tt> or when no matching key can be found in the series keys table,
     * nothing is read.
     */
    public void read(final TimeSeriesArray<FewsTimeSeriesHeader> array) throws Exception {
        // checkType throws IllegalArgumentException before any lookup unless the header belongs to
        // an external historical scalar or sample set with a resolved time series group.
        checkType(array);

        final FewsTimeSeriesHeader header = array.getHeader();
        final Period storedViewPeriod = header.getStoredViewPeriod();
        if (storedViewPeriod == Period.NEVER) return; // nothing to get

        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return; // unknown series

        // Neither read overload clears the array; write clears each group series itself before it
        // re-reads it.
        read(array, seriesKey, storedViewPeriod);
    }

    /**
     * Reads the values and flags of the series specified by the header of <tt>array</tt> for the specified period.
     * <p>
     * In case the period is outside the data bases's supported time stamp period, the period is
     * trimmed before reading.
     * <p>
     * If <tt>period == NEVER</tt> or when no matching key can be found in the series keys table, nothing is read.
     */
    public void read(final TimeSeriesArray<FewsTimeSeriesHeader> array, final Period period) throws Exception {
        checkType(array);
        // Unlike the one-argument read, the header's stored view period is ignored and the given
        // period is used.
        if (period == Period.NEVER) return; // nothing to get

        final FewsTimeSeriesHeader header = array.getHeader();
        final int seriesKey = seriesKeysTable.get(header);
        if (seriesKey == -1) return; // unknown series

        read(array, seriesKey, period);
    }

    private void read(final TimeSeriesArray array, final int seriesKey, final Period period) throws Exception {
        // Read data
        final String sql = (period == Period.ANY_TIME ? queryAnyTimeSql : querySql);
        dataSource.execute(sql,
                (Consumer) stmParam -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
                    statement.setInt(1, seriesKey);
                    if (period != Period.ANY_TIME) {
                        statement.setTimestamp(2, Math.max(period.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                        statement.setTimestamp(3, Math.min(period.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                    }
                    // Rows are fetched from the database 1000 at a time.
                    statement.setFetchSize(1000);
                    try (ExtendedResultSet resultSet = statement.executeQuery()) {
                        int rowCount = 0, rejectedCount = 0;
                        long firstInvalidTimeStamp = Long.MIN_VALUE;

                        while (resultSet.next()) {
                            // rowCount counts every returned row, accepted or rejected, so the log
                            // reports rejected rows out of all rows.
                            final boolean success = readRow(resultSet, array);
                            rowCount++;
                            if (success) continue;

                            // Only the first rejected time stamp is kept; Long.MIN_VALUE marks it
                            // as not yet set.
                            if (firstInvalidTimeStamp == Long.MIN_VALUE) {
                                firstInvalidTimeStamp = resultSet.getTimeStampAsMillis(timeStampColumn);
                            }
                            rejectedCount++;
                        }
                        // Nothing is logged when every row fitted the array's time step.
                        if (rejectedCount == 0) return;

                        log.error("%d out of %d time stamps rejected for time step %s in %s for series key %d in period %s. " +
                                        "First invalid time stamp %tc",
                                rejectedCount, rowCount, array.getTimeStep().getEncoded(), table, seriesKey, period, firstInvalidTimeStamp);
                    }
                });
    }

    private boolean readRow(final ExtendedResultSet resultSet, final TimeSeriesArray array) throws SQLException {
        final long time = resultSet.getTimeStampAsMillis(timeStampColumn);
        // A time stamp that is not valid for the array's time step is rejected without touching
        // the array, and the caller counts it.
        if (!array.getTimeStep().isValidTime(time)) return false;
        // A null value column reads as NaN.
        float value = resultSet.getFloat(valueColumn, Float.NaN);
        final int flagsCode = resultSet.getInt(flagsColumn);
        byte flag = getFlag(flagsCode);
        // The flag digit is made consistent with the value: a missing value with flag 8 becomes 9,
        // and a present value with flag 9 becomes 6.
        if (Float.isNaN(value) && flag == 8) flag = 9;
        else if (!Float.isNaN(value) && flag == 9)
            flag = 6;

        // The other digit fields of the same flags code are unpacked into value source, flag
        // source, out-of-detection and state.
        array.putValue(time, value, flag, getValueSource(flagsCode), getFlagSource(flagsCode),
                getOutDetection(flagsCode), getState(flagsCode), null, null, Properties.NONE);
        return true;
    }

    /**
     * Stores the values and flags of 'arrays' by comparing them with their previous state in 'group': time steps
     * that became empty are deleted, changed time steps are updated and new time steps are inserted.
     * <p>
     * On a unique constraint violation the previous state is re-read and the write is retried.
     *
     * @param arrays arrays to be stored
     * @param group  previous state of time series to be stored, equivalent to the previous state of 'arrays'
     * @return the number of series actually changed
     */
    public int write(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final TimeSeriesArrays group,
                     final RegionConfig region) throws Exception {
        // Check arguments
        arrays.forEach(TimeSeriesValuesAndFlagsTable::checkType);
        // checkType runs on every array before anything is written, so one wrong array aborts the
        // whole write; with no values at all, nothing is stored and the series keys table is left
        // unchanged.
        if (arrays.valueCount() == 0) return 0; // nothing to store

        // Add missing headers to series key table
        for (int i = 0, n = arrays.size(); i < n; i++) {
            // Keys must exist before the passes run, because execute looks up each header and
            // asserts that it is found.
            seriesKeysTable.addIfAbsent(arrays.get(i).getHeader(), region);
        }

        // Now write values and flags to database. If a unique constraint violation occurs the group is re-read and
        // the write is retried.
        int doWhile = 0;
        while (true) {
            // Each attempt starts with a fresh set of changed keys, so keys collected by a failed
            // attempt are discarded.
            final IntSet changedSeriesKeys = new IntSet();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                // All three passes run on the same connection and are committed together; the
                // counters and modification times are only updated for an attempt that committed.
                final long deletions = execute(connection, arrays, group, deleteSql, Command.DELETE, changedSeriesKeys, true);
                final long updates = execute(connection, arrays, group, updateSql, Command.UPDATE, changedSeriesKeys, true);
                // Inserts are not batched for Derby or after 99 retries
                final long insertions = execute(connection, arrays, group, insertSql, Command.INSERT, changedSeriesKeys, doWhile < 99 && !(dataSource instanceof DerbyExtendedDataSource));
                connection.commit();
                // update counts
                deleteCount.addAndGet(deletions);
                updateCount.addAndGet(updates);
                insertCount.addAndGet(insertions);
            } catch (SQLRecoverableException e) {
                // A recoverable exception restarts the attempt without adding to doWhile.
                log.debug("Retry on SQLRecoverableException %s", e.getMessage());
                continue; // while
            } catch (SQLUniqueConstraintViolationException e) {
                // After more than 100 unique constraint retries the violation is wrapped in a
                // DataStoreException.
                if (doWhile > 100) throw new DataStoreException(e);
                doWhile++;

                // Re-read the group
                for (int i = 0, n = group.size(); i < n; i++) {
                    // group must be index-aligned with arrays: series i of group is re-read for
                    // the period of series i of arrays, so the next attempt compares against what
                    // is now stored.
                    final TimeSeriesArray groupSeries = group.get(i);
                    groupSeries.clear();
                    read(groupSeries, arrays.get(i).getPeriod());
                }
                continue; // while
            }
            // Update the modification time of the changed series
            if (!changedSeriesKeys.isEmpty()) {
                // Only series that had at least one bound row in some pass get a new modification
                // time.
                seriesKeysTable.updateModificationTime(changedSeriesKeys.toArray());
            }
            // Returns the size of the changed key set of the attempt that committed.
            return changedSeriesKeys.size();
        }
    }

    private long execute(final ExtendedConnection connection, final TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                         final TimeSeriesArrays<FewsTimeSeriesHeader> group,
                         final String sql, final Command command, final IntSet changedSeriesKeys,
                         final boolean isBatch) throws Exception {
        // Runs one pass for a single command over every time step of every series, binding only
        // the steps for which getRequiredCommand picks this command, and returns how many steps
        // were bound.
        return connection.tryExecute(sql, stmParam -> {
            final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) stmParam;
            // For all series
            long rows = 0;
            for (int seriesNo = 0, nSeries = arrays.size(); seriesNo < nSeries; seriesNo++) {
                final TimeSeriesArray series = arrays.get(seriesNo);
                // The previous state of the series, taken from the same index in group.
                final TimeSeriesArray groupSeries = group.get(seriesNo);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
                final int seriesKey = seriesKeysTable.get(header);
                // write adds every header before any pass, so this lookup is expected to succeed.
                assert seriesKey != -1;
                boolean hasSeriesData = false;
                boolean hasError = false;
                // For all times
                for (int timeNo = 0, n = series.size(); timeNo < n; timeNo++) {
                    // getRequiredCommand picks one command per step, and arrays and group do not
                    // change between passes, so each step is written by at most one of the three
                    // passes of an attempt.
                    if (getRequiredCommand(series, timeNo, groupSeries) != command) continue;

                    // Record that the series has at least one time step for this command
                    hasSeriesData = true;
                    // Time steps within a series must be strictly increasing.
                    assert timeNo == 0 || series.getTime(timeNo) > series.getTime(timeNo - 1);
                    // Store SQL parameters
                    setParameters(statement, series, seriesKey, timeNo, command);
                    if (isBatch) {
                        statement.addBatch();
                        // The batch is sent whenever the statement's buffer fills, and whatever
                        // remains is sent after the loop.
                        statement.executeBatchWhenBufferFull();
                    } else {
                        try {
                            statement.executeUpdate();
                        } catch (SQLUniqueConstraintViolationException e) {
                            if (!hasError) {
                                log.error("Failed to insert %s %tc", series.getHeader(), series.getTime(timeNo));
                            }
                            hasError = true;
                        }
                    }
                    rows++;
                }
                // A series is recorded as changed once it has any step for this command, even if
                // an unbatched insert for it failed.
                if (hasSeriesData) changedSeriesKeys.add(seriesKey);
            }
            if (isBatch) {
                statement.executeBatch();
            }
            return rows;
        });
    }

    private static Command getRequiredCommand(final TimeSeriesArray<FewsTimeSeriesHeader> array, final int index, final TimeSeriesArray<FewsTimeSeriesHeader> groupSeries) {
        // An empty step deletes only when the previous state has a non-empty step at that time;
        // otherwise there is nothing to remove.
        if (TimeSeriesUtils.isEmpty(array, index)) {
            final int groupTime = groupSeries.indexOfTime(array.getTime(index));
            return groupTime == -1 || TimeSeriesUtils.isEmpty(groupSeries, groupTime) ? Command.NONE : Command.DELETE;
        }
        final int groupTime = groupSeries.indexOfTime(array.getTime(index));
        // Flag 10 deletes whenever the previous state has that time, whatever the value; such
        // steps are never inserted or updated, so they never reach getFlags.
        if (array.getFlag(index) == 10) {
            return groupTime == -1 ? Command.NONE : Command.DELETE;
        }
        // A step that is missing or empty in the previous state is new and gets inserted.
        if (groupTime == -1 || TimeSeriesUtils.isEmpty(groupSeries, groupTime)) {
            return Command.INSERT;
        }
        // Example: the previous state holds 1.0 at t and the array holds 1.5 at t with an ordinary
        // flag; the step is found and non-empty, timeStepEquals at the default value resolution is
        // false, so the result is UPDATE.
        return TimeSeriesArray.timeStepEquals(array, index, groupSeries, groupTime, array.getDefaultValueResolution()) ? Command.NONE : Command.UPDATE;
    }

    /**
     * Key and time are bound for every command; DELETE needs only these two, while UPDATE and
     * INSERT also bind the value, as SQL NULL when it is NaN, and the packed flags code.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final TimeSeriesArray array, final int seriesKey, final int index, final Command command) throws SQLException {
        statement.setInt(seriesKeyColumn, seriesKey);
        statement.setTimestamp(timeStampColumn, array.getTime(index));
        if (command == Command.DELETE) return;

        final float value = array.getValue(index);
        if (Float.isNaN(value)) statement.setNull(valueColumn, Types.FLOAT);
        else statement.setFloat(valueColumn, value);
        statement.setInt(flagsColumn, getFlags(array, index));
    }

    /**
     * Rejects arrays the table cannot hold with an IllegalArgumentException naming the failed
     * condition.
     */
    private static void checkType(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
        final FewsTimeSeriesHeader header = array.getHeader();
        final TimeSeriesSet set = header.getTimeSeriesSet();
        if (set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
            throw new IllegalArgumentException("set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL");
        if (!set.isScalarOrSample()) throw new IllegalArgumentException("!set.isScalarOrSample()");
        if (header.getResolvedTimeSeriesGroup() == null)
            throw new IllegalArgumentException("header.getResolvedTimeSeriesGroup() == null");
    }

    public TimeSeriesKeysTable getSeriesKeysTable() {
        return seriesKeysTable;
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Packs six decimal digits into one int: flag in the ones, value source in the tens, the low
     * digit of flag source in the hundreds, out-of-detection in the thousands, state in the
     * ten-thousands and the tens digit of flag source in the hundred-thousands.
     */
    static int getFlags(final TimeSeriesArray<?> array, final int index) {
        final byte flag = array.getFlag(index);
        final byte valueSource = array.getValueSource(index);
        final byte flagSource = array.getFlagSource(index);
        // Flag source may reach 19, so its two decimal digits are stored in two separate
        // positions.
        final int fs0 = flagSource % 10;
        final int fs1 = flagSource / 10;
        final byte outDetectionFlag = array.getOutOfDetectionRangeFlag(index);
        final byte stateFlag = array.getState(index);
        assert 0 <= flag && flag <= 9;
        assert 0 <= flagSource && flagSource <= 19;
        assert 0 <= valueSource && valueSource <= 9;
        assert 0 <= outDetectionFlag && outDetectionFlag <= 9;
        assert 0 <= stateFlag && stateFlag <= 9;
        // Example: flag 2, value source 1, flag source 13, out-of-detection 0 and state 4 give 2 +
        // 10 + 300 + 0 + 40000 + 100000 = 140312.
        return flag + 10 * valueSource + 100 * fs0 + 1000 * outDetectionFlag + 10000 * stateFlag + 100000 * fs1;
    }

    static byte getFlag(final int flags) {
        // Ones digit: 140312 gives 2.
        return (byte) (flags % 10);
    }

    static byte getValueSource(final int flags) {
        // Tens digit: 140312 % 100 = 12, and 12 / 10 gives 1.
        return (byte) ((flags % 100) / 10);
    }

    static byte getFlagSource(final int flags) {
        // Rejoins the two flag source digits: for 140312, 312 / 100 = 3 plus (140312 / 100000) *
        // 10 = 10 gives 13.
        return (byte) ((flags % 1000) / 100 + ((flags % 1000000) / 100000) * 10);
    }

    static byte getOutDetection(final int flags) {
        // Thousands digit: 140312 % 10000 = 312, and 312 / 1000 gives 0.
        return (byte) ((flags % 10000) / 1000);
    }

    static byte getState(final int flags) {
        // Ten-thousands digit: 140312 % 100000 = 40312, and 40312 / 10000 gives 4.
        return (byte) ((flags % 100000) / 10000);
    }

    public void resetCounters() {
        // Zeroes the cumulative counts that write adds to after each commit.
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

    public void deleteSeries(final int key) {
        // Takes a raw series key rather than a header, so it makes no lookup in the series keys
        // table.
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, key);
    }
}
