/*
 * After a write on a connection, finds the rows the still-open transaction touched, commits, and
 * then copies those rows from that data source into its local data source. Rows are found with
 * selectSql, which the constructor builds from the table name and optional string and integer id
 * columns. The query matches the transaction start time, a string id, or both. The
 * commit*AndDownload methods chain the steps in a fixed order: detect runs on the same connection
 * before the commit, then download builds a one-off Channel over the found row ids. Nothing is
 * detected or downloaded when the data source is its own local one, except that detection still
 * runs when onlyDetectRowsIdsForDownload is false.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Listeners;

public class Committer {
    private final String tableName;
    private final String stringIdColumnName;
    private final String intIdColumnName;
    /**
     * When true, detection is skipped on a local data source, because download would ignore the
     * result there anyway.
     */
    private final boolean onlyDetectRowsIdsForDownload;
    private final String selectSql;

    /**
     * Table-only form: rows are matched by transaction start time alone. Only the private detect
     * overload accepts a committer without a string id.
     */
    public Committer(String tableName) {
        Arguments.require.notNull(tableName);
        this.tableName = tableName;
        this.stringIdColumnName = null;
        this.intIdColumnName = null;
        this.onlyDetectRowsIdsForDownload = true;
        this.selectSql = "SELECT [globalRowId][localIntId]" +
                " FROM " + tableName +
                " WHERE [localModificationTime][localAvailableTime]" +
                "=?";
    }

    /**
     * String-id form: the query has only the string id parameter, which is why detect sets the
     * timestamp only when an integer id column exists.
     */
    public Committer(String tableName, String stringIdColumnName) {
        Arguments.require.notNull(tableName).notNull(stringIdColumnName);
        this.tableName = tableName;
        this.stringIdColumnName = stringIdColumnName;
        this.intIdColumnName = null;
        this.onlyDetectRowsIdsForDownload = true;
        this.selectSql = "SELECT [globalRowId][localIntId]" +
                " FROM " + tableName +
                " WHERE " + stringIdColumnName + "=?";
    }

    public Committer(String tableName, String stringIdColumnName, String intIdColumnName) {
        this(tableName, stringIdColumnName, intIdColumnName, true);
    }

    public Committer(String tableName, String stringIdColumnName, String intIdColumnName, boolean onlyDetectRowsIdsForDownload) {
        Arguments.require.notNull(tableName).notNull(stringIdColumnName).notNull(intIdColumnName);
        this.tableName = tableName;
        this.stringIdColumnName = stringIdColumnName;
        this.intIdColumnName = intIdColumnName;
        this.onlyDetectRowsIdsForDownload = onlyDetectRowsIdsForDownload;
        // This query takes two parameters, the time and the string id, and also returns the
        // integer id column read by getIntId.
        this.selectSql = "SELECT [globalRowId][localIntId], " +
                intIdColumnName +
                " FROM " + tableName +
                " WHERE [localModificationTime][localAvailableTime]" +
                "=? AND " + stringIdColumnName + "=?";
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns null, meaning nothing to download, when the connection's data source is its own
     * local one and detection is limited to downloads.
     */
    public TouchedRows detect(ExtendedPreparedStatement statement, String stringId) throws SQLException {
        ExtendedConnection connection = statement.getConnection();
        if (stringIdColumnName == null) {
            throw new IllegalStateException("stringIdColumnName == null");
        }
        ExtendedDataSource dataSource = statement.getConnection().getDataSource();
        if (dataSource.getLocal() == dataSource && onlyDetectRowsIdsForDownload) {
            return null;
        }

        var rows = new TouchedRows(stringId);
        connection.executeQuery(selectSql, preparedStatement -> {
            if (this.intIdColumnName != null) {
                preparedStatement.setTimestamp(preparedStatement.findParameter("localModificationTime", "localAvailableTime"), connection.getTransactionStartTime());
            }
            preparedStatement.setString(stringIdColumnName, stringId);
        }, set -> set.forEach(() -> {
            try {
                // Column 1 holds the row id; the integer id is 0 for committers without an integer
                // column.
                rows.add(getIntId(set), set.getLong(1));
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }));

        return rows;
    }

    /**
     * Counterpart for committers built without a string id; the query binds only the transaction
     * start time.
     */
    private TouchedRows detect(ExtendedPreparedStatement statement) throws SQLException {
        ExtendedConnection connection = statement.getConnection();
        if (stringIdColumnName != null) {
            throw new IllegalStateException("String id is required");
        }
        ExtendedDataSource dataSource = statement.getConnection().getDataSource();
        if (dataSource.getLocal() == dataSource && onlyDetectRowsIdsForDownload) {
            return null;
        }

        var rows = new TouchedRows(null);
        connection.executeQuery(selectSql, preparedStatement -> preparedStatement.setTimestamp(preparedStatement.findParameter("localModificationTime", "localAvailableTime"), connection.getTransactionStartTime()), set -> set.forEach(() -> {
            try {
                rows.add(getIntId(set), set.getLong(1));
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }));

        return rows;
    }

    /**
     * The integer id is stored as text and converted by FewsSqlUtils.readStringAsInt.
     */
    private int getIntId(ExtendedResultSet set) throws SQLException {
        if (intIdColumnName == null) {
            return 0;
        }
        return FewsSqlUtils.readStringAsInt(set, intIdColumnName);
    }

    /**
     * Returns early for a local source, for a null row set from detect, and for an empty set.
     */
    public void download(ExtendedDataSource source, TouchedRows rows) throws Exception {
        if (source.getLocal() == source) {
            return; // not downloading from local to local
        }
        if (rows == null) {
            return; // not supported
        }
        if (rows.isEmpty()) {
            return;
        }

        boolean isTaskRunId = "taskRunId".equalsIgnoreCase(stringIdColumnName);

        // Task-run ids use synch level 2; every other string id column, or none, uses level 0.
        var synchLevel = isTaskRunId ? 2 : 0;
        var filter = new ChannelFilter(0, tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, synchLevel);
        var rowIds = new RowIdSet();


        // Copied rows are upserted into the source's local data source, and the executor and the
        // channel share the rowIds set.
        var executor = new UpsertExecutor(source.getLocal(), rowIds, true);
        var channel = new Channel(source, executor, rowIds, null, false, filter, new Listeners(), new Listeners(), new Listeners());

        channel.init(null);
        // The pending ids are supplied from the detected rows before copyPendingRows transfers
        // data.
        channel.updatePendingRowIds(false, rows::toSet);

        if (isTaskRunId) channel.setDecoratedTaskRunId(rows.getStringId());

        channel.copyPendingRows(false);
    }

    /**
     * Commits and downloads only when the update reports success. Otherwise this method commits
     * nothing and returns false.
     */
    public boolean tryCommitUpdateAndDownload(ExtendedPreparedStatement statement, String stringId) throws Exception {
        boolean tryExecuteUpdate = FewsSqlUtils.tryExecuteUpdate(statement);
        if(tryExecuteUpdate){
            commitAndDownload(statement, stringId);
        }
        return tryExecuteUpdate;
    }

    public void commitUpdateAndDownload(ExtendedPreparedStatement statement, String stringId) throws Exception {
        FewsSqlUtils.executeUpdate(statement);
        commitAndDownload(statement, stringId);
    }

    /**
     * Detection runs before the commit, inside the transaction whose start time the query matches.
     * The data source is also read before the commit, and the detected rows are returned after the
     * download.
     */
    public TouchedRows commitAndDownload(ExtendedPreparedStatement statement, String stringId) throws Exception {
        var rows = detect(statement, stringId);

        ExtendedDataSource dataSource = statement.getConnection().getDataSource();
        FewsSqlUtils.commit(statement);

        download(dataSource, rows);
        return rows;
    }

    public TouchedRows commitAndDownload(ExtendedPreparedStatement statement) throws Exception {
        var rows = detect(statement);
        ExtendedDataSource dataSource = statement.getConnection().getDataSource();
        FewsSqlUtils.commit(statement);
        download(dataSource, rows);
        return rows;
    }

    public void commitInsertAndDownload(ExtendedPreparedStatement statement, long time, String stringId) throws Exception {
        FewsSqlUtils.executeInsert(statement, time);
        commitAndDownload(statement, stringId);
    }

    public void commitInsertAndDownload(ExtendedPreparedStatement statement, String stringId) throws Exception {
        // Uses the data source's current server time as the insert time.
        FewsSqlUtils.executeInsert(statement, statement.getConnection().getDataSource().getCurrentServerTime());
        commitAndDownload(statement, stringId);
    }

    // lets checked exceptions pass through callbacks that cannot declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
