/*
 * Stores comments per timestamp for external historical or event time series in a database table,
 * with one row per series key and timestamp. The constructor reads the table's metadata to check
 * the configured column names and to find the comment column's length, then builds the SQL
 * strings. read copies stored comments into an array. write compares the arrays to write with the
 * arrays before, picks delete, update, insert or nothing for each value, and runs three batched
 * passes on one connection before committing. Series keys come from timeSeriesKeysTable: write
 * registers the headers there first, and it updates modification times there after a commit.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesCommentsTable {
    private static final Logger log = Logger.getLogger(TimeSeriesCommentsTable.class);

    private final TimeSeriesKeysTable timeSeriesKeysTable;
    private final ExtendedDataSource dataSource;
    private final Period supportedTimeStampPeriod;
    private final String table;
    private final File configFile;

    private String seriesKeyColumn = null;
    private String timeStampColumn = null;
    private String commentsColumn = null;
    /**
     * Stays -1 until the constructor reads the comment column's precision. It is the limit passed
     * to TextUtils.leftUtf when comparing and writing comments.
     */
    private int maxCommentUtfLength = -1;

    private final String insertSql;
    private final String deleteSql;
    private final String updateSql;
    private final String querySql;
    private final String queryAnyTimeSql;

    public TimeSeriesCommentsTable(final ExtendedDataSource dataSource, final TimeSeriesKeysTable timeSeriesKeysTable, final TimeSeriesCommentsTableComplexType type, final File configFile) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        supportedTimeStampPeriod = dataSource.getSupportedTimeStampPeriod();
        this.timeSeriesKeysTable = timeSeriesKeysTable;
        this.table = type.getTable();
        this.configFile = configFile;

        // Determine column names and meta data properties from table
        dataSource.getLocal().parse("SELECT * FROM " + table + " WHERE 1=2", (ExtendedResultSet rs) -> {
            // The query matches no rows, so only the result set metadata is used. getColumn checks
            // each configured name against it.
            seriesKeyColumn = getColumn(rs, type.getSeriesKeyColumn());
            timeStampColumn = getColumn(rs, type.getTimeStampColumn());
            commentsColumn = getColumn(rs, type.getCommentColumn());

            // The precision of the comment column sets the most a stored comment can hold. Both
            // getRequiredCommand and setParameters truncate to this value.
            maxCommentUtfLength = rs.getMetaData().getPrecision(rs.findColumn(commentsColumn));

            return null;
        });

        // The order is key, timestamp, comment. The insert statement names all three columns in
        // this order.
        final String[] columns = new String[]{seriesKeyColumn, timeStampColumn, commentsColumn};

        querySql = "SELECT " + TextUtils.join(columns, 1, 2, ",") + " FROM " + table
                + " WHERE " + seriesKeyColumn + "=? "
                + "AND " + timeStampColumn + " BETWEEN ? AND ?";
        queryAnyTimeSql = "SELECT " + TextUtils.join(columns, 1, 2, ",") + " FROM " + table
                + " WHERE " + seriesKeyColumn + "=?";

        updateSql = "UPDATE " + table
                + " SET " + commentsColumn + "=?"
                + " WHERE " + seriesKeyColumn + "=?"
                + " AND " + timeStampColumn + "=?";
        // setParameters binds the parameters of every statement by column name, not by position.
        insertSql = "INSERT INTO " + table
                + " (" + TextUtils.join(columns, ',') + ')';
        deleteSql = "DELETE FROM " + table
                + " WHERE " + seriesKeyColumn + "=? "
                + "AND " + timeStampColumn + "=?";
    }

    /**
     * Verifies a primary key on (series key, timestamp) and a foreign key from the series key
     * column to the key column of the keys table.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, seriesKeyColumn, timeStampColumn);
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn}, timeSeriesKeysTable.getName(), new String[]{timeSeriesKeysTable.getKeyColumn()});
    }

    /**
     * A null configured name returns null. A name the result set cannot find causes a
     * DataStoreException naming the table, the data source and the config file.
     */
    private String getColumn(final ExtendedResultSet rs, final String column) throws Exception {
        if (column == null) return null;
        try {
            rs.findColumn(column);
            return column;
        } catch (final SQLException ex) {
            throw new DataStoreException("Can not find column " + column + " in " + table + '\n' + dataSource + '\n' + configFile, ex);
        }
    }

    /**
     * Fills the comments of the given array within the period. Rows whose timestamps are missing
     * from the array are added as missing values when the array's time step allows them.
     */
    public void read(final TimeSeriesArray array, final Period period) throws Exception {
        checkType(array);
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // checkType runs first, so a wrong series type is rejected even when the period is NEVER.
        if (period == Period.NEVER) return;
        final int seriesKey = timeSeriesKeysTable.get(header);
        // A header without a registered series key has no stored comments, so there is nothing to
        // read.
        if (seriesKey == -1) return;

        // Read comments of the series within the period
        final String sql = period == Period.ANY_TIME ? queryAnyTimeSql : querySql;
        dataSource.execute(sql, (ExtendedPreparedStatement ps) -> {
            ps.setInt(1, seriesKey);
            if (period != Period.ANY_TIME) {
                // The bounds are clamped to the data source's supported timestamp range. For
                // example, a period that starts before the supported start is queried from the
                // supported start.
                ps.setTimestamp(2, Math.max(period.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                ps.setTimestamp(3, Math.min(period.getEndTime(), supportedTimeStampPeriod.getEndTime()));
            }

            try (final ExtendedResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final long timeStamp = rs.getTimeStampAsMillis(timeStampColumn);
                    int index = array.indexOfTime(timeStamp);
                    // If the row's time is not in the array, the row is skipped when the time is
                    // off the time step. Otherwise a missing value is inserted, and the index is
                    // looked up again.
                    if (index == -1) {
                        if (!array.getTimeStep().isValidTime(timeStamp)) continue;
                        array.putMissingValue(timeStamp);
                        index = array.indexOfTime(timeStamp);
                    }
                    String comment = rs.getString(commentsColumn);
                    // A null column value becomes an empty comment.
                    if (comment == null) comment = "";
                    array.setComment(index, comment);
                }
            }
        });
    }

    /**
     * The arrays in arraysBefore line up by index with arraysToWrite and hold the comments
     * currently stored. The difference between them decides which rows change.
     */
    public void write(final TimeSeriesArrays<FewsTimeSeriesHeader> arraysToWrite,
                      final TimeSeriesArrays arraysBefore,
                      final RegionConfig regionConfig)
            throws Exception {

        // Check types preconditions are met
        arraysToWrite.forEach(TimeSeriesCommentsTable::checkType);

        // no values to  write
        if (arraysToWrite.valueCount() == 0) return;

        // there is nothing to write
        if (!arraysToWrite.containsComments() && !arraysBefore.containsComments()) return;

        // Make sure all time series headers to write are registered by series key
        final int arrayCount = arraysToWrite.size();
        // Headers are registered before any statement runs, so execute can rely on each array
        // having a series key.
        for (int i = 0; i < arrayCount; i++)
            timeSeriesKeysTable.addIfAbsent(arraysToWrite.get(i).getHeader(), regionConfig);

        // Counts unique constraint violations only. Recoverable SQL errors retry without a limit.
        int duplicateKeyRetryCount = 0;
        while (true) {
            // The set is rebuilt on each attempt, so keys from an attempt that was not committed
            // are not kept.
            final IntSet modifiedSeriesKeys = new IntSet();
            try (final ExtendedConnection c = dataSource.getConnection()) {
                // All three passes share one connection and are committed together after the
                // insert pass.
                execute(c, arraysToWrite, arraysBefore, deleteSql, Command.DELETE, modifiedSeriesKeys);
                execute(c, arraysToWrite, arraysBefore, updateSql, Command.UPDATE, modifiedSeriesKeys);
                execute(c, arraysToWrite, arraysBefore, insertSql, Command.INSERT, modifiedSeriesKeys);
                c.commit();
            } catch (final SQLRecoverableException ex) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + ex.getMessage());
                continue;
            } catch (final SQLUniqueConstraintViolationException ex) {
                // The check runs before the increment, so the exception is thrown on the 102nd
                // violation.
                if (duplicateKeyRetryCount > 100)
                    throw new DataStoreException("Failed after 100 retries on SQLUniqueConstraintViolationException " + ex.getMessage());
                duplicateKeyRetryCount++;
                // Refresh the existing comments before retrying
                final int size = arraysBefore.size();
                for (int i = 0; i < size; i++)
                    read(arraysBefore.get(i), arraysToWrite.get(i).getPeriod());
                continue;
            }
            // Update modification times for all modified times series
            if (!modifiedSeriesKeys.isEmpty())
                timeSeriesKeysTable.updateModificationTime(modifiedSeriesKeys.toArray());
            return;
        }
    }

    private void execute(
            final ExtendedConnection connection,
            final TimeSeriesArrays arraysToWrite,
            final TimeSeriesArrays arraysBefore,
            final String sql,
            final Command command,
            final IntSet modifiedSeriesKeys)
            throws Exception {
        // One prepared statement handles every value of every array. Only values whose required
        // command equals this pass's command are batched. The batch is flushed when the buffer
        // fills and once at the end.
        connection.execute(sql, (ExtendedPreparedStatement ps) -> {
            final int arrayCount = arraysToWrite.size();
            for (int i = 0; i < arrayCount; i++) {
                final TimeSeriesArray arrayToWrite = arraysToWrite.get(i);
                final TimeSeriesArray arrayBefore = arraysBefore.get(i);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrayToWrite.getHeader();
                final int seriesKey = timeSeriesKeysTable.get(header);
                assert seriesKey != -1;
                boolean isModified = false;
                final int valueCount = arrayToWrite.size();
                for (int j = 0; j < valueCount; j++) {
                    if (getRequiredCommand(arrayToWrite, j, arrayBefore) != command)
                        continue;
                    setParameters(ps, arrayToWrite, seriesKey, j, command);
                    isModified = true;
                    ps.addBatch();
                    ps.executeBatchWhenBufferFull();
                }
                // A series is recorded as modified only when at least one of its values produced a
                // row in this pass.
                if (isModified)
                    modifiedSeriesKeys.add(seriesKey);
            }
            ps.executeBatch();
        });
    }

    /**
     * Compares the comment to write with the comment before at the same time, after truncating
     * both to the column limit and trimming them to null. Blank text therefore counts as no
     * comment. Example: before "abc" and to write "  " gives DELETE; before absent and to write
     * "x" gives INSERT; both set and different gives UPDATE.
     */
    private Command getRequiredCommand(final TimeSeriesArray arrayToWrite, final int index, final TimeSeriesArray arrayBefore) {
        final long time = arrayToWrite.getTime(index);
        // A value whose flag is 10 counts as having no comment to write.
        String commentToWrite = arrayToWrite.getFlag(index) == 10 ? null : arrayToWrite.getComment(index);
        final int indexBefore = arrayBefore.indexOfTime(time);
        String commentBefore = indexBefore == -1 ? null : arrayBefore.getComment(indexBefore);
        // Truncating before comparing makes text longer than the column compare equal to the
        // truncated text already stored, so no update is issued for it.
        if (commentToWrite != null) commentToWrite = TextUtils.leftUtf(commentToWrite, maxCommentUtfLength);
        if (commentBefore != null) commentBefore = TextUtils.leftUtf(commentBefore, maxCommentUtfLength);
        commentToWrite = TextUtils.trimToNull(commentToWrite);
        commentBefore = TextUtils.trimToNull(commentBefore);

        if (TextUtils.equals(commentToWrite, commentBefore))
            return Command.NONE;
        if (commentBefore != null && commentToWrite == null)
            return Command.DELETE;
        if (commentBefore == null)
            return Command.INSERT;
        return Command.UPDATE;
    }

    private void setParameters(
            final ExtendedPreparedStatement ps,
            final TimeSeriesArray arrayToWrite,
            final int seriesKey,
            final int index,
            final Command command)
            throws SQLException {
        ps.setInt(seriesKeyColumn, seriesKey);
        ps.setTimestamp(timeStampColumn, arrayToWrite.getTime(index));
        if (command == Command.DELETE) return; // no values to set
        // INSERT and UPDATE are chosen only when the comment to write is not null. The truncated
        // but untrimmed text is what gets stored.
        String commentToWrite = arrayToWrite.getComment(index);
        assert commentToWrite != null;
        commentToWrite = TextUtils.leftUtf(commentToWrite, maxCommentUtfLength);
        ps.setString(commentsColumn, commentToWrite);
    }

    /**
     * Comments are supported only for external historical or event series with scalar or sample
     * values. Any other series throws IllegalArgumentException.
     */
    private static void checkType(final TimeSeriesArray array) {
        final TimeSeriesSet set = ((FewsTimeSeriesHeader) array.getHeader()).getTimeSeriesSet();
        if (!set.getTimeSeriesType().isExternalHistoricalOrEvent())
            throw new IllegalArgumentException("!set.getTimeSeriesType().isExternalHistoricalOrEvent()");
        if (!set.getValueType().isScalarOrSample())
            throw new IllegalArgumentException("!set.getValueType().isScalarOrSample()");
    }

    public TimeSeriesKeysTable getTimeSeriesKeysTable() {
        return timeSeriesKeysTable;
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Removes every comment row of the series key through ExternalTableUtils.
     */
    public void deleteSeries(final int seriesKey) {
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesKey);
    }
}
