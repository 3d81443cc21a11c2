package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectUtils;

/**
 * Commits prepared statements with auto-download.
 *
 * Before the commit the rows touched by the transaction are detected; after the commit these rows are copied to the local database.
 */
public class Committer {
    private final String tableName;
    private final String stringIdColumnName;
    private final String intIdColumnName;
    private final boolean onlyDetectRowsIdsForDownload;
    private final String selectSql;

    /**
     * Construct a cache flusher for tables that do NOT have a string id and do NOT have an int id.
     *
     * @param tableName name of the table to resolve ids for
     */
    @SuppressWarnings("unused")
    public Committer(String tableName) {
        Arguments.require.notNull(tableName);
        this.tableName = tableName;
        stringIdColumnName = null;
        intIdColumnName = null;
        onlyDetectRowsIdsForDownload = true;
        selectSql = "SELECT [globalRowId]" + "[localIntId]" +
                " FROM " + tableName + " WHERE " + "[localModificationTime]" + "[localAvailableTime]" + "=?";
    }


    /**
     * Construct a cache flusher for tables that have a string id but no int id.
     *
     * @param tableName name of the table to resolve ids for
     * @param stringIdColumnName name of the string id column
     */
    public Committer(String tableName, String stringIdColumnName) {
        Arguments.require.notNull(tableName).notNull(stringIdColumnName);
        this.tableName = tableName;
        this.stringIdColumnName = stringIdColumnName;
        this.intIdColumnName = null;
        onlyDetectRowsIdsForDownload = true;
        selectSql = "SELECT " + "[globalRowId]" + "[localIntId]" + " FROM " + tableName + " WHERE " + stringIdColumnName + "=?";
    }

    /**
     * Construct a cache flusher for tables that have both string and int id, see {@link #Committer(String, String, String, boolean)}
     *
     * @param tableName name of the table to resolve ids for
     * @param stringIdColumnName name of the string id column
     * @param intIdColumnName name of the int id column
     */
    public Committer(String tableName, String stringIdColumnName, String intIdColumnName) {
        this(tableName, stringIdColumnName, intIdColumnName, true);
    }

    /**
     * Construct a cache flusher for tables that have both string and int id.
     *
     * @param tableName name of the table to resolve ids for
     * @param stringIdColumnName name of the string id column
     * @param intIdColumnName name of the int id column
     * @param onlyDetectRowsIdsForDownload when true no rows are detected if the data source is its own local database
     */
    public Committer(String tableName, String stringIdColumnName, String intIdColumnName, boolean onlyDetectRowsIdsForDownload) {
        Arguments.require.notNull(tableName).notNull(stringIdColumnName).notNull(intIdColumnName);
        this.tableName = tableName;
        this.stringIdColumnName = stringIdColumnName;
        this.intIdColumnName = intIdColumnName;
        this.onlyDetectRowsIdsForDownload = onlyDetectRowsIdsForDownload;
        selectSql = "SELECT " + "[globalRowId]" + "[localIntId]" + ", " + intIdColumnName + " FROM " + tableName + " WHERE "  + "[localModificationTime]" + "[localAvailableTime]" + "=? AND " + stringIdColumnName + "=?";
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Detect touched rows by subsequent execution of commit; this should be invoked <b>prior to commit</b>.
     */
    public TouchedRows detect(final ExtendedPreparedStatement statement, final String stringId) throws SQLException {
        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());

        // This overload binds a string id, so it rejects committers built without a string id
        // column.
        if (stringIdColumnName == null)
            throw new IllegalStateException("stringIdColumnName == null");

        ExtendedDataSource localDataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        // Detection is skipped when the data source is its own local database and the flag is set;
        // the null result makes download return without copying.
        if (localDataSource.getLocal() == localDataSource && onlyDetectRowsIdsForDownload) return null;

        final TouchedRows touchedRows = new TouchedRows(stringId);

         connection.executeQuery(selectSql, preparedStatement -> {
                // Only the four-argument constructor's query has a time parameter, so it is bound
                // only when an int id column exists; the two-argument query binds just the string
                // id.
                if (intIdColumnName != null)
                    preparedStatement.setTimestamp(preparedStatement.findParameter("localModificationTime", "localAvailableTime"), connection.getTransactionStartTime());
                preparedStatement.setString(stringIdColumnName, stringId);
          }, resultSet -> {
                // Column 1 is read as the long row id; the int id is 0 when the table has no int
                // id column.
                resultSet.forEach(() -> touchedRows.add(getIntId(resultSet), resultSet.getLong(1)));
        });

        return touchedRows;
    }

    private TouchedRows detect(final ExtendedPreparedStatement  statement) throws SQLException {
        // The reverse rule applies here: only committers without a string id column may use this
        // overload.
        if(stringIdColumnName != null)
            throw new IllegalStateException("String id is required");

        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
        ExtendedDataSource localDataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (ObjectUtils.ignoreCloseable(localDataSource.getLocal()) == localDataSource && onlyDetectRowsIdsForDownload)
            return null;

        final TouchedRows touchedRows = new TouchedRows(null);

        connection.executeQuery(selectSql, preparedStatement -> {
            preparedStatement.setTimestamp(preparedStatement.findParameter("localModificationTime", "localAvailableTime"), connection.getTransactionStartTime());
         }, resultSet -> {
                resultSet.forEach(() -> touchedRows.add(getIntId(resultSet), resultSet.getLong(1)));
         });

        return touchedRows;
    }

    private int getIntId(final ExtendedResultSet resultSet) throws SQLException {
        // A table without an int id column reports 0 for every row.
        if (intIdColumnName == null) return 0;
        return FewsSqlUtils.readStringAsInt(resultSet, intIdColumnName);
    }

    /**
     * Copy touch rows to local database.
     */
    public void download(final ExtendedDataSource dataSource, final TouchedRows touchedRows) throws Exception {
        // Nothing is copied when the source is already local, or when detection was skipped (null)
        // or found no rows.
        if (dataSource.getLocal() == dataSource) return;
        if(touchedRows == null) return;
        if (touchedRows.isEmpty()) return;

        // The case-insensitive match on "taskRunId" selects string id mapping 2 and, further on,
        // sets the decorated task run id.
        final boolean taskRunStatus = "taskRunId".equalsIgnoreCase(stringIdColumnName);
        // 2 maps the string id to a task run id, 0 is the default mapping
        final int stringIdMapping = taskRunStatus ? 2 : 0;

        ChannelFilter channelFilter = new ChannelFilter(
                0,

                tableName,
                true,

                tableName,
                Long.MAX_VALUE,
                -1,
                -1,
                -1,

                stringIdMapping
        );

        final RowIdSet availableRowIds = new RowIdSet();
        // Copied rows are upserted into the local data source.
        UpsertExecutor upsertExecutor = new UpsertExecutor(dataSource.getLocal(), availableRowIds, true, true);

        Channel channel = new Channel(dataSource,  upsertExecutor, availableRowIds, null, false, channelFilter, new RowIdsWithModifications(), new Listeners(), new Listeners(), new Listeners());
        channel.init(null);
        // Only the detected rows are marked pending, so the copy is limited to rows this
        // transaction touched.
        channel.updatePendingRowIds(false, touchedRows::toSet);
        if(taskRunStatus)
        channel.setDecoratedTaskRunId(touchedRows.getStringId());
        channel.copyPendingRows(false);
    }

    public boolean tryCommitUpdateAndDownload(final ExtendedPreparedStatement  statement, final String stringId) throws Exception {
        // Commit and download happen only when the update reports true; otherwise the statement is
        // not committed or closed here.
        boolean flushTables = FewsSqlUtils.tryExecuteUpdate(statement);
        if (flushTables)
            commitAndDownload(statement, stringId);
        return flushTables;
    }

    /**
     * Executes the update, commits and copies the touched rows to the local database.
     */
    public void commitUpdateAndDownload(final ExtendedPreparedStatement  statement, final String stringId) throws Exception {
        FewsSqlUtils.executeUpdate(statement);
        commitAndDownload(statement, stringId);
    }

    public TouchedRows commitAndDownload(final ExtendedPreparedStatement  statement, final String stringId) throws Exception {
        // Touched rows are detected through the statement's own connection while the transaction
        // is still open, so this must precede the commit and close below.
        final TouchedRows touchedIds = detect(statement, stringId);
        // The data source is taken before the connection is closed, because the download after
        // closing still needs it.
        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
        final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());

        FewsSqlUtils.commit(statement);
        statement.close();
        connection.close();

        download(dataSource, touchedIds);
        return touchedIds;
    }

    public TouchedRows commitAndDownload(final ExtendedPreparedStatement  statement) throws Exception {
        // Same order as the string id overload; this path requires a committer built without a
        // string id column.
        final TouchedRows touchedIds = detect(statement);
        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
        final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());

        FewsSqlUtils.commit(statement);
        statement.close();
        connection.close();

        download(dataSource, touchedIds);
        return touchedIds;
    }

    public void commitInsertAndDownload(final ExtendedPreparedStatement  statement, long id,  final String stringId) throws Exception {
        FewsSqlUtils.executeInsert(statement, id);
        commitAndDownload(statement, stringId);
    }


    public void commitInsertAndDownload(final ExtendedPreparedStatement  statement, final String stringId) throws Exception {
        final ExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable(statement.getConnection()).getDataSource());
        // The server's current time is passed in the position where the other insert overload
        // passes an explicit id.
        long startTime = dataSource.getCurrentServerTime();
        FewsSqlUtils.executeInsert(statement, startTime);
        commitAndDownload(statement, stringId);
    }
}
