/*
 * Stores and loads per-time-step comments of external historical or event scalar/sample series in
 * a configurable database table whose rows are keyed by a series key and a time stamp. The
 * constructor probes the table with an empty query to resolve the configured column names and the
 * comment column's precision, then builds all SQL once. read copies stored comments into a series
 * array, adding a missing value at valid times that are not yet present. write compares each
 * series to be written with its existing counterpart, derives a delete, update or insert per time
 * step, runs them in batches on one connection and commits. It retries on recoverable or
 * unique-constraint errors and finally records modification times in the keys table.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import javax.annotation.Nullable;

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
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesCommentsTable {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesKeysTable timeSeriesKeysTable;
    private final ExtendedDataSource dataSource;
    private final String table;
    private final ConfigFile configFile;
    /**
     * The three column fields and maxCommentUtfLength are assigned inside the constructor's parse
     * callback, which is why they are not final.
     */
    private String seriesKeyColumn = null;
    private String timeStampColumn = null;
    private String commentsColumn = null;
    /**
     * Precision of the comment column, used both to cut comments before they are stored and to
     * compare them on equal terms with existing comments.
     */
    private int maxCommentUtfLength = -1;
    private final String insertSql;
    private final String deleteSql;
    private final String updateSql;
    private final String querySql;
    private final String queryAnyTimeSql;

    public TimeSeriesCommentsTable(ExtendedDataSource dataSource,
                                   TimeSeriesKeysTable timeSeriesKeysTable,
                                   TimeSeriesCommentsTableComplexType commentsTableType,
                                   ConfigFile configFile) throws Exception {

        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.timeSeriesKeysTable = timeSeriesKeysTable;
        table = commentsTableType.getTable();
        this.configFile = configFile;

        // The always-false condition returns no rows but still gives result set metadata, so
        // column names can be checked and the comment precision read without loading data.
        dataSource.getLocal().parse("SELECT * FROM " + table + " WHERE 1=2", resultSet -> {
            ExtendedResultSet rs = resultSet;
            seriesKeyColumn = getColumn(rs, commentsTableType.getSeriesKeyColumn());
            timeStampColumn = getColumn(rs, commentsTableType.getTimeStampColumn());
            commentsColumn = getColumn(rs, commentsTableType.getCommentColumn());
            maxCommentUtfLength = rs.getMetaData().getPrecision(rs.findColumn(commentsColumn));
            return null;
        });

        String[] columns;
        columns = new String[]{seriesKeyColumn, timeStampColumn, commentsColumn};
        querySql = "SELECT " + TextUtils.join(columns, 1, 2, ",") +
                " FROM " + table +
                " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        queryAnyTimeSql = "SELECT " + TextUtils.join(columns, 1, 2, ",") +
                " FROM " + table +
                " WHERE " + seriesKeyColumn + "=?";
        updateSql = "UPDATE " + table + " SET " + commentsColumn + "=? WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
        deleteSql = "DELETE FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
    }

    public void checkKeysAndIndices() throws SQLException {
        // Check primary and foreign key constraints
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{seriesKeyColumn, timeStampColumn});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn}, timeSeriesKeysTable.getName(), new String[]{timeSeriesKeysTable.getKeyColumn()});
    }

    @Nullable
    private String getColumn(ExtendedResultSet resultSet, @Nullable String column) throws Exception {
        // A column that is not configured passes through as null instead of being looked up.
        if (column == null) return null;
        try {
            resultSet.findColumn(column);
            return column;
        } catch (SQLException e) {
            // A missing column is reported with the table, data source and config file so the
            // faulty configuration can be located.
            throw new DataStoreException(String.format("Can not find column %s in %s%n%s%n%s",
                    column, table, dataSource, configFile), e);
        }
    }

    public void read(TimeSeriesArray<FewsTimeSeriesHeader> seriesArray, Period period) throws Exception {
        checkType(seriesArray);
        FewsTimeSeriesHeader header = seriesArray.getHeader();
        // NEVER returns only after checkType has run, so a wrongly typed series is still rejected.
        if (period == Period.NEVER) return;
        int seriesKey = timeSeriesKeysTable.get(header);
        // A key of -1 means the series is not in the keys table, so no comments can be stored for
        // it.
        if (seriesKey == -1) return;

        // ANY_TIME uses the query without time bounds, which binds only the series key.
        String sql = period == Period.ANY_TIME ? queryAnyTimeSql : querySql;
        dataSource.execute(sql,
                (Consumer<ExtendedPreparedStatement, SQLException>) statement -> {
                    statement.setInt(1, seriesKey);
                    if (period != Period.ANY_TIME) {
                        // The bounds are clamped to the database's supported time stamp period so that out-of-range times
                        // are never bound as timestamps.
                        statement.setTimestamp(2, Math.max(period.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
                        statement.setTimestamp(3, Math.min(period.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
                    }
                    try (ExtendedResultSet rs = statement.executeQuery()) {
                        while (rs.next()) {
                            long time = rs.getTimeStampAsMillis(timeStampColumn);
                            // A row whose time is absent from the array is added as a missing
                            // value, but only if it falls on the array's time step; other times
                            // are skipped.
                            int i = seriesArray.indexOfTime(time);
                            if (i == -1) {
                                if (!seriesArray.getTimeStep().isValidTime(time)) continue;
                                seriesArray.putMissingValue(time);
                                i = seriesArray.indexOfTime(time);
                            }
                            String comment = rs.getString(commentsColumn);
                            // A null comment in the database is set as an empty string.
                            if (comment == null) comment = "";
                            seriesArray.setComment(i, comment);
                        }
                    }
                });
    }

    public void write(TimeSeriesArrays<FewsTimeSeriesHeader> toWrite,
                      TimeSeriesArrays<FewsTimeSeriesHeader> existing,
                      RegionConfig regionConfig) throws Exception {

        toWrite.forEach(TimeSeriesCommentsTable::checkType);
        // Nothing is written when there are no values, or when neither side has comments, since no
        // row could then change.
        if (toWrite.valueCount() == 0) return;
        if (!toWrite.anyMatch(TimeSeriesArray::containsComments) && !existing.anyMatch(TimeSeriesArray::containsComments)) return;
        // Ensure series all in keys table
        for (int i = 0, n = toWrite.size(); i < n; i++) {
            FewsTimeSeriesHeader header = toWrite.get(i).getHeader();
            timeSeriesKeysTable.addIfAbsent(header, regionConfig);
        }

        // Each attempt uses a fresh connection and a fresh id set, so ids gathered by a failed
        // attempt are discarded.
        int attempt = 0;
        while (true) {
            IntSet modificationTimeSeriesIds = new IntSet();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                // Delete, update and insert each make a full pass over all series; every pass
                // re-derives the command per time step and acts only on its own command.
                execute(connection, toWrite, existing, deleteSql, Command.DELETE, modificationTimeSeriesIds);
                execute(connection, toWrite, existing, updateSql, Command.UPDATE, modificationTimeSeriesIds);
                execute(connection, toWrite, existing, insertSql, Command.INSERT, modificationTimeSeriesIds);
                connection.commit();
            } catch (SQLRecoverableException e) {
                // The check runs before the increment, so the exception is thrown once the counter
                // has passed 100.
                if (attempt > 100)
                    throw new DataStoreException(String.format("Failed after 100 retries on SQLRecoverableException %s", e.getMessage()), e);
                attempt++;
                log.debug("Retry on SQLRecoverableException {}", e.getMessage());
                continue;
            } catch (SQLUniqueConstraintViolationException e) {
                if (attempt > 100)
                    throw new DataStoreException(String.format("Failed after 100 retries on SQLUniqueConstraintViolationException %s", e.getMessage()));
                attempt++;
                // On a unique-constraint error the existing series are re-read from the database
                // over the period of the matching series to write, so the next attempt derives its
                // commands from the rows actually stored; existing and toWrite are paired by
                // index.
                for (int i = 0, n = existing.size(); i < n; i++) {
                    TimeSeriesArray<FewsTimeSeriesHeader> series = existing.get(i);
                    read(series, toWrite.get(i).getPeriod());
                }
                continue;
            }

            // Modification times are updated only after the commit succeeded and only for series
            // that had at least one statement added.
            if (!modificationTimeSeriesIds.isEmpty())
                timeSeriesKeysTable.updateModificationTime(modificationTimeSeriesIds.toArray());

            break;
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private void execute(ExtendedConnection connection,
                         TimeSeriesArrays<FewsTimeSeriesHeader> toWrite,
                         TimeSeriesArrays<FewsTimeSeriesHeader> existing,
                         String sql, Command command, IntSet modificationTimeSeriesIds) throws Exception {
        // One prepared statement is used for all series of a command; batches are flushed whenever
        // the buffer fills and once more at the end.
        connection.execute(sql, statement -> {
            for (int i = 0, n = toWrite.size(); i < n; i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> series = toWrite.get(i);
                TimeSeriesArray<FewsTimeSeriesHeader> seriesExisting = existing.get(i);

                FewsTimeSeriesHeader header = series.getHeader();
                int seriesKey = timeSeriesKeysTable.get(header);
                assert seriesKey != -1;

                boolean executed = false;
                for (int j = 0, m = series.size(); j < m; j++) {
                    if (getRequiredCommand(series, j, seriesExisting) == command) {
                        // Send to database
                        setParameters(statement, series, seriesKey, j, command);
                        executed = true;
                        statement.addBatch();
                        statement.executeBatchWhenBufferFull();
                    }
                }
                if (executed) modificationTimeSeriesIds.add(seriesKey);
            }
            statement.executeBatch();
        });
    }

    /**
     * Works out which statement, if any, a time step needs by comparing its comment with the
     * existing comment at the same time.
     */
    private Command getRequiredCommand(TimeSeriesArray<FewsTimeSeriesHeader> series, int index, TimeSeriesArray<FewsTimeSeriesHeader> seriesExisting) {
        long time = series.getTime(index);
        // A deleted flag counts as having no comment, so a deleted step with an existing comment
        // leads to a DELETE.
        String comment = TimeSeriesArray.isDeleted(series.getFlag(index)) ? null : series.getComment(index);
        int existingIndex = seriesExisting.indexOfTime(time);
        String commentExisting = existingIndex == -1 ? null : seriesExisting.getComment(existingIndex);

        // Both sides are cut to the column capacity and trimmed to null before comparing, so "abc
        // " against stored "abc" or a blank comment against no row both give NONE.
        if (comment != null) comment = TextUtils.leftUtf(comment, maxCommentUtfLength);
        if (commentExisting != null) commentExisting = TextUtils.leftUtf(commentExisting, maxCommentUtfLength);
        comment = TextUtils.trimToNull(comment);
        commentExisting = TextUtils.trimToNull(commentExisting);

        if (TextUtils.equals(comment, commentExisting)) return Command.NONE;
        // For example, existing "x" with new null gives DELETE, no existing row with new "y" gives
        // INSERT, and existing "x" with new "y" gives UPDATE.
        if (commentExisting != null && comment == null) return Command.DELETE;
        return commentExisting == null ? Command.INSERT : Command.UPDATE;
    }

    private void setParameters(ExtendedPreparedStatement statement,
                               TimeSeriesArray<FewsTimeSeriesHeader> series,
                               int seriesKey,
                               int index,
                               Command command) throws SQLException {
        // Parameters are bound by column name, so the same method serves all three statements
        // whatever the order of their placeholders.
        statement.setInt(seriesKeyColumn, seriesKey);
        statement.setTimestamp(timeStampColumn, series.getTime(index));
        // A delete needs only the key and the time stamp.
        if (command == Command.DELETE) return;

        String comment = series.getComment(index);
        assert comment != null;
        statement.setString(commentsColumn, TextUtils.leftUtf(comment, maxCommentUtfLength)); // Cut to string capacity
    }

    private enum Command {INSERT, UPDATE, DELETE, NONE;}

    /**
     * Throws IllegalArgumentException for series that are not external historical or event, or
     * whose value type is not scalar or sample.
     */
    private static void checkType(TimeSeriesArray<FewsTimeSeriesHeader> series) {
        TimeSeriesSet set = series.getHeader().getTimeSeriesSet();
        if (!set.getTimeSeriesType().isExternalHistoricalOrEvent())
            throw new IllegalArgumentException("!set.getTimeSeriesType().isExternalHistoricalOrEvent()");
        if (!set.getValueType().isScalarOrSample())
            throw new IllegalArgumentException("!set.getValueType().isScalarOrSample()");
    }

    @Override
    public String toString() {
        // Returns the configured table name.
        return table;
    }

    void deleteSeries(int key) {
        // Removes every comment row whose series key column equals the given key, whatever its
        // time stamp.
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, key);
    }
}
