/*
 * Stores PI client data sets in the PiClientDataSets table and reads them back incrementally.
 * continueScan returns only rows changed since the previous scan, tracked by two fields that are
 * advanced after each successful query, and skips the query when the table's modification time is
 * unchanged. Rows carry a blob handle when the database supports it; otherwise createInputStream
 * fetches the payload later by the dataSetId and clientId key. addAll writes each data set with an
 * update-then-insert upsert.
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

public class PiClientDataSetsTable implements PiClientDataSetsStorage {
    private final ExtendedDataSource dataSource;
    /**
     * Both markers start at YEAR1900 so the first scan covers all rows.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;

    PiClientDataSetsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * The primary key is dataSetId plus clientId, the same pair used by the UPDATE's WHERE clause
     * and by the blob lookup in createInputStream.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", true, "globalRowId");
        FewsSqlUtils.checkPrimaryKey(dataSource, "PiClientDataSets", "dataSetId", "clientId");
        FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", false, "localModificationTime");
    }

    @Override
    public PiClientDataSet[] continueScan(long scanTimeStamp, boolean rescan) throws Exception {
        long lastModificationTime = dataSource.getLocal().getTableModificationTime("PiClientDataSets");
        // Without rescan, an unchanged table modification time means there is nothing new to
        // return, so an empty array is given and the scan markers stay as they are.
        if (modificationTime == lastModificationTime && !rescan) {
            return PiClientDataSet.clasz.emptyArray();
        }

        // Stepping back by the tolerance re-reads rows stamped just before the last scan; with
        // lastScanTime 100000 and tolerance 5000 the query starts at 95000.
        long fromTime = rescan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();

        // The dataSet column is selected only when blob handles are supported, because readRow
        // then reads a handle from it; otherwise the blob is left out and loaded on demand.
        String sql = dataSource.getLocal().isBlobHandleSupported()
                ? "SELECT dataSetId, nodeId, clientId, description, creationTime, dataSet, visible FROM PiClientDataSets" +
                " WHERE [localModificationTime][localAvailableTime]>=?"
                : "SELECT dataSetId, nodeId, clientId, description, creationTime, visible FROM PiClientDataSets" +
                " WHERE [localModificationTime][localAvailableTime]>=?";

        PiClientDataSet[] array =
                dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(sql, fromTime),
                        ps -> ps.setTimestamp(1, fromTime),
                        rs -> rs.toArray(PiClientDataSet.clasz, rs::error,
                                () -> readRow(rs),
                                Objects::nonNull));

        // The markers advance only after parse returns, so a failed query leaves them unchanged
        // and the next call covers the same range again.
        lastScanTime = scanTimeStamp;
        modificationTime = lastModificationTime;
        return array;
    }

    private PiClientDataSet readRow(ExtendedResultSet rs) throws SQLException {
        String dataSetId = rs.getString("dataSetId");
        String nodeId = rs.getString("nodeId");
        String clientId = rs.getString("clientId");
        long creationTime = rs.getTimeStampAsMillis("creationTime");
        String description = rs.getString("description");
        // -1 marks a row without a handle and sends createInputStream to its keyed SELECT.
        long blobHandle = rs.isBlobHandleSupported() ? rs.getBlobHandle("dataSet") : -1L;
        // Any nonzero visible value counts as true, matching the 1 or 0 written by
        // setStatementArgs.
        boolean visible = rs.getInt("visible") != 0;
        return new PiClientDataSet(dataSetId, nodeId, clientId, description, creationTime, Long.MAX_VALUE, this,
                blobHandle, visible);
    }

    @Override
    public void addAll(PiClientDataSet[] piClientDataSets) throws Exception {
        for (PiClientDataSet ds : piClientDataSets) {
            addRow(ds.getDataSetId(), ds.getDescription(), ds.getBlob(), ds.getNodeId(), ds.isVisible(), ds.getClientId());
        }
    }

    public InputStream createInputStream(PiClientDataSet dataSet) throws Exception {
        if (dataSet.getBlobHandle() != -1) {
            return dataSource.getLocal().getBlobInputStream(dataSet.getBlobHandle());
        } else {
            return dataSource.getLocal().getBlobInputStream(
                    "SELECT dataSet FROM PiClientDataSets WHERE dataSetId=? AND clientId=?",
                    ps -> {
                        ps.setString("dataSetId", dataSet.getDataSetId());
                        ps.setString("clientId", dataSet.getClientId());
                    });
        }
    }

    private void addRow(String dataSetId, String description, byte[] blob, String nodeId, boolean visible, String clientId) throws Exception {
        // The UPDATE matches the existing row by its primary key, whether it is visible or
        // hidden.
        dataSource.upsert(
                "UPDATE PiClientDataSets SET description=?, dataSet=?, nodeId=?, visible=? WHERE dataSetId=? AND clientId=?",
                ps -> {
                    // Parameters are bound by column name, so the same helper serves both
                    // statements even though their column orders differ.
                    setStatementArgs(ps, dataSetId, description, blob, nodeId, visible, clientId);
                    return FewsSqlUtils.tryCommitExecuteUpdate(ps);
                },
                "INSERT INTO PiClientDataSets (clientId, dataSetId, description, dataSet, nodeId, visible)",
                ps -> {
                    setStatementArgs(ps, dataSetId, description, blob, nodeId, visible, clientId);
                    FewsSqlUtils.commitInsert(ps);
                });
    }

    private static void setStatementArgs(ExtendedPreparedStatement ps, String dataSetId, String description, byte[] blob, String nodeId, boolean visible, String clientId) throws SQLException {
        ps.setString("clientId", clientId);
        ps.setString("dataSetId", dataSetId);
        ps.setString("description", description);
        ps.setBlob("dataSet", blob);
        ps.setString("nodeId", nodeId);
        ps.setInt("visible", visible ? 1 : 0);
    }
}
