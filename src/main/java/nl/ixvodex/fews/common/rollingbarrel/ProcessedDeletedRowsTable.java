/*
 * Accesses the ProcessedDeletedRows table: checkKeysAndIndices verifies its key and indices,
 * addToTransaction inserts one record into a caller's open transaction, add wraps that in its own
 * committed transaction, and the read methods collect processedGlobalRowId values into a RowIdSet.
 * Each inserted record gets an expiry time 180 days after its transaction start.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;

public final class ProcessedDeletedRowsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Lifetime of each record, counted from its transaction's start time.
     */
    private final long expiryTimeSpanMillis;

    public ProcessedDeletedRowsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        expiryTimeSpanMillis = 180L * 24 * 60 * 60 * 1000; // 180 days
    }

    public void checkKeysAndIndices() throws SQLException {
        // The key and index checks are skipped for vjdbc and embedded data sources.
        if (dataSource instanceof VjdbcExtendedDataSource) return;
        if (dataSource.isEmbedded()) return;
        FewsSqlUtils.checkPrimaryKey(dataSource, "ProcessedDeletedRows", "processedGlobalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ProcessedDeletedRows", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ProcessedDeletedRows", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ProcessedDeletedRows", "expiryTime");
    }

    public void addToTransaction(ExtendedConnection connection, long processedGlobalRowId, long durationMillis, int deletedRowCount, int failedRowCount, String firstFailedTable) throws SQLException {
        ((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
        // Columns are listed without VALUES; the parameters are bound by column name in the
        // callback.
        connection.execute("INSERT INTO ProcessedDeletedRows (processedGlobalRowId, expiryTime, durationMillis, deletedRowCount, failedRowCount, firstFailedTable) ", (ExtendedPreparedStatement ps)->{
            ps.setLong("processedGlobalRowId", processedGlobalRowId);
            ps.setLong("durationMillis", durationMillis);
            ps.setInt("deletedRowCount", deletedRowCount);
            ps.setInt("failedRowCount", failedRowCount);
            ps.setString("firstFailedTable", firstFailedTable);
            // Example: a transaction starting at time T gives expiryTime T + 15552000000 ms, which
            // is 180 days.
            ps.setTimestamp("expiryTime", connection.getTransactionStartTime()+expiryTimeSpanMillis);
            // Nothing is committed here; the caller owns the transaction and commits it, as add
            // does.
            FewsSqlUtils.executeInsert(ps);
        });
    }

    public void add(long processedGlobalRowId, long durationMillis, int deletedRowCount, int failedRowCount, String firstFailedTable) throws SQLException {
        dataSource.execute((ExtendedConnection connection)->{
            addToTransaction(connection, processedGlobalRowId, durationMillis, deletedRowCount, failedRowCount, firstFailedTable);
            // Commits immediately, so the record is stored on its own, apart from any other work.
            FewsSqlUtils.commit(connection, "ProcessedDeletedRows");
        });
    }

    //read all processedGlobalRowIds
    public RowIdSet readProcessedGlobalRowIds() throws SQLException{
        // Reads every processed id, without any filter on time.
        return dataSource.parse("SELECT processedGlobalRowId FROM ProcessedDeletedRows", (ExtendedResultSet rs) -> {
            RowIdSet rowIds = new RowIdSet();
            while (rs.next()) {
                rowIds.add(rs.getLong(1));
            }
            return rowIds;
        });
    }

    public RowIdSet readProcessedGlobalRowIdsSince(long since) throws SQLException{

        Consumer<ExtendedPreparedStatement, SQLException> params =
                ps -> {
                    ps.setTimestamp("creationTime", since);
                };

        Function<ExtendedResultSet, RowIdSet, SQLException> resultSet =  rs -> {
               RowIdSet rowIds = new RowIdSet();
               while (rs.next()) {
                    rowIds.add(rs.getLong("processedGlobalRowId"));
               }
               return rowIds;
               };

        // The comparison is strict, so rows whose creationTime equals since are not returned.
        return dataSource.parse("SELECT processedGlobalRowId FROM ProcessedDeletedRows WHERE creationTime > ?", params, resultSet);
    }

    private static ProcessedDeletedRows readRow(ExtendedResultSet rs) throws SQLException {
        long processedGlobalRowId = rs.getLong("processedGlobalRowId");
        long durationMillis = rs.getLong("durationMillis");
        int deletedRowCount = rs.getInt("deletedRowCount");
        int failedRowCount = rs.getInt("failedRowCount");
        String firstFailedTable = rs.getString("firstFailedTable");
        return new ProcessedDeletedRows(processedGlobalRowId, durationMillis, deletedRowCount, failedRowCount, firstFailedTable);
    }
}
