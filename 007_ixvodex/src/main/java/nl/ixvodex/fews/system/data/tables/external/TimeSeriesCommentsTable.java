/*
 * Stores comments of external historical or event time series in a database table, with one row
 * per series key and time stamp. The constructor runs an empty probe query to confirm the
 * configured columns and learn the comment column's precision, then builds fixed SQL strings. read
 * copies stored comments into an array for a period. write compares new arrays with parallel
 * arrays holding the database's current comments, then batches deletes, updates and inserts on one
 * connection and commits once. Series keys come from the shared keys table, which must hold a key
 * for a header before its rows are written; write also updates the keys table's modification time
 * for series that changed.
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
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maintains an `external` comments table in an external database.
 */
public class TimeSeriesCommentsTable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Maps each series header to its integer key; read, write and checkKeysAndIndices all depend
     * on it.
     */
    private final TimeSeriesKeysTable timeSeriesKeysTable;
    private final ExtendedDataSource dataSource;
    /**
     * Used by read to clamp query bounds so that timestamps passed to the database stay inside
     * what the data source supports.
     */
    private final Period supportedTimeStampPeriod;
    private final String table;
    private final File configFile;
    /**
     * These three are assigned inside the constructor's probe callback, and stay null when the
     * configuration omits a column, since getColumn passes null through.
     */
    private String seriesKeyColumn = null;
    private String timeStampColumn = null;
    private String commentsColumn = null;

    /**
     * Precision of the comment column from the result set metadata; comments are cut with leftUtf
     * to this limit before they are compared and written.
     */
    private int maxCommentUtfLength = -1;
    private final String insertSql;
    private final String deleteSql;
    private final String updateSql;
    private final String querySql;
    private final String queryAnyTimeSql;

    public TimeSeriesCommentsTable(ExtendedDataSource dataSource, TimeSeriesKeysTable timeSeriesKeysTable, TimeSeriesCommentsTableComplexType type, File configFile)
            throws Exception {
        Arguments.require.notNull(dataSource);

        this.dataSource = dataSource;
        this.supportedTimeStampPeriod = dataSource.getSupportedTimeStampPeriod();
        this.timeSeriesKeysTable = timeSeriesKeysTable;
        this.table = type.getTable();
        this.configFile = configFile;

        // The condition 1=2 returns no rows, so the query yields only metadata; a missing column
        // makes getColumn throw a DataStoreException naming the table, data source and config
        // file.
        dataSource.getLocal().parse("SELECT * FROM " + table + " WHERE 1=2", (set) -> {
            seriesKeyColumn = getColumn(set, type.getSeriesKeyColumn());
            timeStampColumn = getColumn(set, type.getTimeStampColumn());
            commentsColumn = getColumn(set, type.getCommentColumn());
            maxCommentUtfLength = set.getMetaData().getPrecision(set.findColumn(commentsColumn));
            return null;
        });

        String[] ss = new String[]{seriesKeyColumn, timeStampColumn, commentsColumn};
        // BETWEEN includes both ends; parameter 1 is the series key and parameters 2 and 3 are the
        // period start and end.
        querySql = "SELECT " + TextUtils.join(ss, 1, 2, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        queryAnyTimeSql = "SELECT " + TextUtils.join(ss, 1, 2, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=?";
        // Update and delete each address a single row by series key and time stamp, the same pair
        // that checkKeysAndIndices expects as the primary key.
        updateSql = "UPDATE " + table + " SET " + commentsColumn + "=? WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(ss, ',') + ")";
        deleteSql = "DELETE FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + "=?";
    }

    /**
     * Not called by the constructor. It checks for a primary key on (series key, time stamp) and a
     * foreign key from the series key to the keys table's key column.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, seriesKeyColumn, timeStampColumn);
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn}, timeSeriesKeysTable.getName(), new String[]{timeSeriesKeysTable.getKeyColumn()});
    }

    /**
     * Returns the name unchanged when the result set has it, so the configured spelling is what
     * ends up in the SQL.
     */
    private String getColumn(final ExtendedResultSet set, String column) throws Exception {
        if (column == null) return null;
        try {
            set.findColumn(column);
            return column;
        } catch (SQLException e) {
            throw new DataStoreException("Can not find column " + column + " in " + table + '\n' + dataSource + '\n' + configFile, e);
        }
    }

    /**
     * The header is cast to FewsTimeSeriesHeader after checkType, which throws
     * IllegalArgumentException for series that are not external historical or event series with
     * scalar or sample values.
     */
    public void read(final TimeSeriesArray array, final Period period) throws Exception {
        checkType(array);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

        // NEVER reads nothing, and a series with no key (-1) can have no rows, so in both cases
        // the array is left untouched.
        if (period == Period.NEVER) return;
        final int get = timeSeriesKeysTable.get(header);
        if (get == -1) return;

        String s = period == Period.ANY_TIME ? queryAnyTimeSql : querySql;
        dataSource.execute(s, (Consumer<ExtendedPreparedStatement>) statement -> {
            statement.setInt(1, get);
            if (period != Period.ANY_TIME) {
                // For example, a requested start earlier than the supported start is raised to the
                // supported start.
                statement.setTimestamp(2, Math.max(period.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                statement.setTimestamp(3, Math.min(period.getEndTime(), supportedTimeStampPeriod.getEndTime()));
            }
            try (ExtendedResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    long timeStamp = set.getTimeStampAsMillis(timeStampColumn);
                    // A row at a time the array lacks is added as a missing value when it falls on
                    // the time step. A row off the step is skipped; for example, with an hourly
                    // step a row at 10:30 is ignored.
                    int arrayTimeFound = array.indexOfTime(timeStamp);
                    if (arrayTimeFound == -1) {
                        if (array.getTimeStep().isValidTime(timeStamp)) {
                            array.putMissingValue(timeStamp);
                            arrayTimeFound = array.indexOfTime(timeStamp);
                        } else {
                            continue;
                        }
                    }
                    String comment = set.getString(commentsColumn);
                    // A null comment becomes an empty string, so setComment always receives a
                    // string.
                    if(comment == null) comment = "";
                    array.setComment(arrayTimeFound, comment);
                }
            }
        });
    }

    /**
     * arrays and databaseArrays are parallel: databaseArrays.get(i) holds what the database
     * currently has for arrays.get(i), and every per-time command is derived from that pair.
     */
    public void write(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, TimeSeriesArrays databaseArrays, RegionConfig config) throws Exception {
        arrays.forEach(TimeSeriesCommentsTable::checkType);
        // Nothing is written when there are no values, or when neither the new nor the stored
        // arrays carry comments.
        if (arrays.valueCount() == 0) return;
        if(!arrays.containsComments() && !databaseArrays.containsComments()) return;
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            // Keys are ensured before any row is written, so the key lookup in execute does not
            // return -1.
            timeSeriesKeysTable.addIfAbsent(arrays.get(i).getHeader(), config); //only assure the series are there
        }

        int retries = 0;
        while(true) {
            // A fresh set on each attempt keeps series from a failed attempt out of the
            // modification-time update.
            IntSet set = new IntSet();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                // Deletes run first, then updates, then inserts. Each statement sends its own
                // batch, and the commit happens only after all three succeed.
                execute(connection, arrays, databaseArrays, deleteSql, Command.DELETE, set);
                execute(connection, arrays, databaseArrays, updateSql, Command.UPDATE, set);
                execute(connection, arrays, databaseArrays, insertSql, Command.INSERT, set);
                connection.commit();
            } catch (SQLRecoverableException e) {
                // Gives up with a DataStoreException once the retry count already exceeds 100;
                // otherwise it counts the retry and starts over on a new connection.
                if(retries > 100){
                    throw new DataStoreException("Failed after 100 retries on SQLRecoverableException " + e.getMessage(), e);
                }
                retries++;
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
                continue;
            }  catch (SQLUniqueConstraintViolationException e){
                if(retries > 100){
                    throw new DataStoreException("Failed after 100 retries on SQLUniqueConstraintViolationException " + e.getMessage());
                }
                retries++;
                // Rereads the stored arrays over each new array's period, so the next attempt
                // recomputes commands against rows written meanwhile; for example, a time that was
                // to be inserted becomes an UPDATE.
                int count = databaseArrays.size();
                for (int j = 0; j < count; j++) {
                    read(databaseArrays.get(j), arrays.get(j).getPeriod());
                }
                continue;
            }
            // Only series that had at least one row batched get their modification time updated.
            if (!set.isEmpty()) timeSeriesKeysTable.updateModificationTime(set.toArray());
            break;
        }
    }

    /**
     * Runs one kind of command over all arrays, batching each time whose required command matches
     * and recording the keys of series that were touched.
     */
    private void execute(final ExtendedConnection connection, final TimeSeriesArrays arrays,
                                       final TimeSeriesArrays databaseArrays, String sql, final Command command,
                                       final IntSet updated) throws Exception {
        connection.execute(sql, (Consumer<ExtendedPreparedStatement>) statement -> {
            int size = arrays.size();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray array = arrays.get(i);
                TimeSeriesArray databaseArray = databaseArrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                int get = timeSeriesKeysTable.get(header);
                assert get != -1;
                boolean somethingToUpdate = false;
                int size1 = array.size();
                for (int j = 0; j < size1; j++) {
                    if (getRequiredCommand(array, j, databaseArray) == command) {
                        setParameters(statement, array, get, j, command);
                        somethingToUpdate = true;
                        statement.addBatch();
                        // Sends the batch whenever the buffer fills; the final executeBatch sends
                        // whatever remains.
                        statement.executeBatchWhenBufferFull();
                    }
                }
                if (somethingToUpdate) updated.add(get);
            }
            statement.executeBatch();
        });
    }

    private Command getRequiredCommand(final TimeSeriesArray array, int i, final TimeSeriesArray dbArray) {
        final long time = array.getTime(i);
        // A flag of 10 counts as having no new comment, so an existing stored comment at that time
        // yields DELETE.
        String newComment = array.getFlag(i) == 10 ? null : array.getComment(i);
        final int dbTimeIndex = dbArray.indexOfTime(time);
        String dbComment = dbTimeIndex == -1 ? null : dbArray.getComment(dbTimeIndex);
        if(newComment != null) newComment = TextUtils.leftUtf(newComment, maxCommentUtfLength);
        if(dbComment != null) dbComment = TextUtils.leftUtf(dbComment, maxCommentUtfLength);
        // Both sides are cut to the column limit and then trimmed, so blank text becomes null.
        // Examples: new " ok " against stored "ok" gives NONE, new "" against "x" gives DELETE,
        // and new "x" with no stored row gives INSERT.
        newComment = TextUtils.trimToNull(newComment);
        dbComment = TextUtils.trimToNull(dbComment);

        if (TextUtils.equals(newComment, dbComment)) //compared without leading or trailing whitespace
            return Command.NONE;
        if (dbComment != null && newComment == null) return Command.DELETE;
        return dbComment == null ? Command.INSERT : Command.UPDATE;
    }

    /**
     * Parameters are set by column name. A DELETE needs only the key and the time stamp.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final TimeSeriesArray array, final int seriesIndex,
                               int i, final Command command) throws SQLException {
        statement.setInt(seriesKeyColumn, seriesIndex);
        statement.setTimestamp(timeStampColumn, array.getTime(i));
        if (command == Command.DELETE) return;
        String comment = array.getComment(i);
        assert comment != null;
        // Cut to the same limit as in getRequiredCommand, so the value sent fits the column.
        comment = TextUtils.leftUtf(comment, maxCommentUtfLength);
        statement.setString(commentsColumn, comment);
    }

    private static void checkType(TimeSeriesArray array) {
        TimeSeriesSet set = ((FewsTimeSeriesHeader) array.getHeader()).getTimeSeriesSet();
        if (!set.getTimeSeriesType().isExternalHistoricalOrEvent()) throw new IllegalArgumentException("!set.getTimeSeriesType().isExternalHistoricalOrEvent()");
        if (!set.getValueType().isScalarOrSample()) throw new IllegalArgumentException("!set.getValueType().isScalarOrSample()");
    }

    public TimeSeriesKeysTable getTimeSeriesKeysTable() {
        return timeSeriesKeysTable;
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Removes every row of the given series key through ExternalTableUtils.
     */
    public void deleteSeries(int seriesIndex){
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesIndex);
    }
}
