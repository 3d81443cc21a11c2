/*
 * Stores PI client data sets in the PiClientDataSets table and reads them back incrementally
 * through an ExtendedDataSource. continueScan uses the table modification time and the previous
 * scan time, both kept in fields, to return only rows changed since the last call; readRow turns
 * each row into a PiClientDataSet that points back to this table as its storage. createInputStream
 * later opens a data set's blob, either through its blob handle or through a keyed query. addAll
 * writes each data set by trying an update first and inserting when that does not apply.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.PiClientDataSet;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.tryCommitExecuteUpdate;

public class PiClientDataSetsTable implements PiClientDataSetsStorage {
    private final ExtendedDataSource dataSource;
    /**
     * Starting at 1900 makes the first incremental scan cover every row, because the query window
     * starts at this value minus the tolerance.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;

    PiClientDataSetsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", true, "globalRowId");
        FewsSqlUtils.checkPrimaryKey(dataSource, "PiClientDataSets", "mcId", "entryId");
        // This index covers the modification-time column that continueScan filters on with >=.
        FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", false, "localModificationTime");
    }

    @Override
    public PiClientDataSet[] continueScan(long scanTime, boolean full) throws Exception {
        // Only create objects if the table was updated
        long newModificationTime = dataSource.getLocal().getTableModificationTime("PiClientDataSets");
        // Returning early leaves both fields unchanged, so the next scan still starts its window
        // from the last real scan.
        if (modificationTime == newModificationTime && !full)
            return PiClientDataSet.clasz.emptyArray();

        // The tolerance is subtracted so that rows stamped slightly before the previous scan are
        // read again; e.g. lastScanTime 10000 with tolerance 2000 reads rows with time >= 8000,
        // which can yield the same data set twice across scans.
        long queryTime = full ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();

        // The dataSet column is selected only when blob handles are supported; otherwise readRow
        // stores -1 and the blob is fetched later by createInputStream.
        String sql = dataSource.getLocal().isBlobHandleSupported()
                ? "SELECT dataSetId, nodeId, clientId, description, creationTime, dataSet, visible" +
                " FROM PiClientDataSets" +
                " WHERE [localModificationTime][localAvailableTime]>=?"
                : "SELECT dataSetId, nodeId, clientId, description, creationTime, visible" +
                " FROM PiClientDataSets" +
                " WHERE [localModificationTime][localAvailableTime]>=?";

        // The time span and queryTime are applied to the bracketed column pair, rows are mapped
        // with readRow, read errors go to rs::error, and null results are filtered out of the
        // array.
        PiClientDataSet[] instances = dataSource.getLocal().parse(
                decorateSqlWithTimeSpan(sql, queryTime),
                (ExtendedPreparedStatement statement) -> statement.setTimestamp(1, queryTime),
                (ExtendedResultSet rs) -> rs.toArray(PiClientDataSet.clasz, rs::error, () -> readRow(rs), Objects::nonNull)
        );

        // The fields are updated only after parsing succeeds, so if parsing throws, the same
        // window is read again on the next call.
        lastScanTime = scanTime;
        modificationTime = newModificationTime;
        return instances;
    }

    private PiClientDataSet readRow(ExtendedResultSet rs) throws SQLException {
        String dataSetId = rs.getString("dataSetId");
        String nodeId = rs.getString("nodeId");
        String clientId = rs.getString("clientId");
        long creationTime = rs.getTimeStampAsMillis("creationTime");
        String description = rs.getString("description");
        // -1 means no handle is available, which is the value createInputStream tests for.
        long blobHandle = rs.isBlobHandleSupported() ? rs.getBlobHandle("dataSet") : -1;
        boolean visible = rs.getInt("visible") != 0;

        // Passing this as the storage lets the data set open its blob through createInputStream.
        return new PiClientDataSet(dataSetId, nodeId, clientId, description, creationTime,
                Long.MAX_VALUE, this, blobHandle, visible);
    }

    @Override
    public void addAll(PiClientDataSet[] dataSets) throws Exception {
        // Rows are written one at a time in array order; if one throws, the remaining data sets
        // are not written.
        for (PiClientDataSet dataSet : dataSets)
            addRow(dataSet.getDataSetId(), dataSet.getDescription(), dataSet.getBlob(),
                    dataSet.getNodeId(), dataSet.isVisible(), dataSet.getClientId());
    }

    @Override
    public InputStream createInputStream(PiClientDataSet piClientDataSet) throws Exception {
        // With a handle the blob is streamed directly; without one it is looked up by the
        // dataSetId and clientId pair.
        if (piClientDataSet.getBlobHandle() != -1)
            return dataSource.getLocal().getBlobInputStream(piClientDataSet.getBlobHandle());

        String sql = "SELECT dataSet FROM PiClientDataSets WHERE dataSetId=? AND clientId=?";
        return dataSource.getLocal().getBlobInputStream(sql, (ExtendedPreparedStatement statement) -> {
            statement.setString("dataSetId", piClientDataSet.getDataSetId());
            statement.setString("clientId", piClientDataSet.getClientId());
        });
    }

    private void addRow(String dataSetId, String description, byte[] blob, String nodeId, boolean visible, String clientId) throws Exception {

        // The update only matches rows whose visible flag is 1, so a hidden row is never changed
        // by this statement; upsert receives the result of tryCommitExecuteUpdate to decide on the
        // insert.
        dataSource.upsert("UPDATE PiClientDataSets SET description=?, dataSet=?, nodeId=?, visible=?" +
                        " WHERE dataSetId=? AND clientId=? AND visible=1",
                (ExtendedPreparedStatement statement) -> {
                    setStatementArgs(statement, dataSetId, description, blob, nodeId, visible, clientId);
                    return tryCommitExecuteUpdate(statement);
                },
                "INSERT INTO PiClientDataSets (" +
                        "[entryId,] clientId, dataSetId, description, dataSet, nodeId, visible)",
                (ExtendedPreparedStatement statement) -> {
                    setStatementArgs(statement, dataSetId, description, blob, nodeId, visible, clientId);
                    FewsSqlUtils.commitInsert(statement);
                }
        );
    }

    /**
     * Parameters are set by name, so the same method serves both the UPDATE and the INSERT
     * whatever their column order.
     */
    private static void setStatementArgs(ExtendedPreparedStatement statement, String dataSetId, String description,
                                         byte[] blob, String nodeId, boolean visible, String clientId) throws SQLException {
        statement.setString("clientId", clientId);
        statement.setString("dataSetId", dataSetId);
        statement.setString("description", description);
        statement.setBlob("dataSet", blob);
        statement.setString("nodeId", nodeId);

        // A new entryId is drawn from EntryIdSequence only for statements that include it, so the
        // update never consumes a sequence value.
        if (statement.getParameterNames().contains("entryId"))
            statement.setLong("entryId", statement.getConnection().getLong("SELECT NEXT VALUE FOR EntryIdSequence"));

        // The flag is stored as 1 or 0, matching the visible=1 filter in the update and the != 0
        // test in readRow.
        statement.setInt("visible", visible ? 1 : 0);
    }
}
