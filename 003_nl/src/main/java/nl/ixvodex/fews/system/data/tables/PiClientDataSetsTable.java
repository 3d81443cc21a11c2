/*
 * Stores PI client data sets in the PiClientDataSets table, keyed by dataSetId and clientId, and
 * reads them back. continueScan returns rows whose localAvailableTime is at or after the previous
 * scan time minus one minute. It then moves lastScanTime forward, so repeated calls pick up new
 * rows incrementally, and afterStorageReplaced resets it to start over. addAll writes each data
 * set through addRow, which updates an existing key or inserts a new one and commits.
 * createInputStream streams a row's blob either through a fresh query or through a blob handle
 * captured during the scan, and the scan, write and read paths loop again on
 * SQLRecoverableException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.PiClientDataSet;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ResultSetInputStream;

import org.apache.log4j.Logger;

public class PiClientDataSetsTable implements PiClientDataSetsStorage {
    private static final Logger log = Logger.getLogger(PiClientDataSetsTable.class);
    private final ExtendedDataSource dataSource;
    /**
     * Lower bound for the next scan; it starts at DateUtils.YEAR1900, so the first scan reads from
     * that point on.
     */
    private long lastScanTime = DateUtils.YEAR1900;

    public PiClientDataSetsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Verifies the composite primary key on dataSetId and clientId and the indices on
     * modificationTime and localAvailableTime.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, "PiClientDataSets", new String[]{"dataSetId", "clientId"});
        TableUtils.checkIndex(dataSource, "PiClientDataSets", "modificationTime", false);
        TableUtils.checkIndex(dataSource, "PiClientDataSets", "localAvailableTime", false);
    }

    public PiClientDataSet[] continueScan() {
        while (true) {
            // A fresh list on each pass keeps a retried pass from carrying rows over from a failed
            // attempt.
            final ArrayList<PiClientDataSet> res = new ArrayList<PiClientDataSet>();

            try {
                // With blob handle support, the dataSet column is selected so readRow can capture
                // a handle; otherwise the blob is left out and createInputStream queries it later
                // by key.
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(dataSource.isBlobHandleSupported() ? "SELECT dataSetId, nodeId, clientId, description, creationTime, dataSet, visible FROM PiClientDataSets WHERE localAvailableTime >= ?" : "SELECT dataSetId, nodeId, clientId, description, creationTime, visible FROM PiClientDataSets WHERE localAvailableTime >= ?");) {
                    // rescan the last minute before the previous scan
                    statement.setTimestamp(1, lastScanTime - 60000L);
                    try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {
                            try {
                                PiClientDataSet piClientDataSet = readRow(resultSet);
                                if (piClientDataSet == null) continue;
                                res.add(piClientDataSet);
                            } catch (SQLRecoverableException e) {
                                // A recoverable error is rethrown so the whole scan restarts with
                                // a new connection; any other per-row exception is handed to
                                // resultSet.error instead of ending the loop directly.
                                throw e;
                            } catch (Exception e) {
                                resultSet.error(e);
                            }
                        }
                        // Set only after every row is read, so a failed pass leaves the bound
                        // unchanged. The connection's creation time is used, so with a bound of
                        // 10:00:00 the next query asks for localAvailableTime >= 09:59:00 and may
                        // return rows already seen.
                        lastScanTime = connection.getCreationTime();
                    }
                }

                return res.toArray(new PiClientDataSet[res.size()]);

            } catch (SQLRecoverableException e) {
                // Nothing is returned here, so the while loop repeats the query on a new
                // connection.
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            } catch (Exception e) {
                log.error("Error during read pi client data sets table " + e.getMessage(), e);
                // Any other failure is logged and yields an empty array, with lastScanTime left as
                // it was.
                return new PiClientDataSet[0];
            }
        }
    }

    private PiClientDataSet readRow(ExtendedResultSet resultSet) throws SQLException {
        String dataSetId = resultSet.getString("dataSetId");
        String nodeId = resultSet.getString("nodeId");
        String clientId = resultSet.getString("clientId");
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        String description = resultSet.getString("description");
        // -1 marks that no handle was read, which createInputStream checks to choose the query
        // path.
        long blobHandle = -1;
        if(resultSet.isBlobHandleSupported()){
            blobHandle = resultSet.getBlobHandle("dataSet");
        }
        // Any nonzero value counts as visible.
        boolean visible = resultSet.getInt("visible") != 0;
        return new PiClientDataSet(dataSetId, nodeId, clientId, description, creationTime, Long.MAX_VALUE, this, blobHandle, visible);
    }

    /**
     * Each data set is committed in its own addRow transaction, so if one fails and throws, the
     * earlier ones stay stored.
     */
    public void addAll(PiClientDataSet[] piClientDataSets) throws DataStoreException {
        for (PiClientDataSet piClientDataSet : piClientDataSets) {
            addRow(piClientDataSet.getDataSetId(), piClientDataSet.getDescription(), piClientDataSet.getBlob(), piClientDataSet.getNodeId(), piClientDataSet.isVisible(), piClientDataSet.getClientId());
        }
    }

    public InputStream createInputStream(PiClientDataSet piClientDataSet) throws DataStoreException {
        try {
            while (true) {
                try {
                    // Rows read without a handle fall back to a keyed SELECT of the blob column.
                    if(piClientDataSet.getBlobHandle() == -1){
                        // connection, statement and result set are closed by the returned stream
                        boolean successful = false;
                        final ExtendedConnection connection = dataSource.getConnection();
                        try {
                            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT dataSet FROM PiClientDataSets WHERE dataSetId=? AND clientId=?");
                            try {
                                statement.setString(1, piClientDataSet.getDataSetId());
                                statement.setString(2, piClientDataSet.getClientId());
                                final ExtendedResultSet resultSet = statement.executeQuery();
                                try {
                                    // When there is no row or the blob is null, null is returned
                                    // while successful is still false, so the finally blocks close
                                    // the result set, statement and connection in reverse order.
                                    if (!resultSet.next()) return null;
                                    InputStream inputStream = resultSet.getBinaryStream("dataSet");
                                    if (inputStream == null) return null;
                                    final ResultSetInputStream res = new ResultSetInputStream(connection, statement, resultSet, inputStream);
                                    // successful is set only after the wrapper exists, so a
                                    // failure while building it still closes all three resources.
                                    successful = true;
                                    return res;
                                } finally {
                                    if (!successful) resultSet.close();
                                }
                            } finally {
                                if (!successful) statement.close();
                            }
                        } finally {
                            if (!successful) connection.close();
                        }
                    } else {
                        try {
                            // Any exception from the handle read is wrapped in DataStoreException.
                            return dataSource.getBlobInputStream(piClientDataSet.getBlobHandle());
                        }  catch (Exception e){
                            throw new DataStoreException(e);
                        }
                    }

                } catch (SQLRecoverableException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Retry on SQLRecoverableException " + e.getMessage());
                    }
                }
            }
        } catch (SQLException e) {
            // SQL errors other than recoverable ones end the loop and are reported with the data
            // set included.
            throw new DataStoreException("Error during read blob from piClientDataSet:" + piClientDataSet, e);
        }
    }

    public void afterStorageReplaced() {
        // The next continueScan rereads everything from the initial bound.
        lastScanTime = DateUtils.YEAR1900;
    }

    private void addRow(String dataSetId, String description, byte[] dataSet, String nodeId, boolean visible, String clientId) throws DataStoreException {
        while (true) {
            try {
                try (final ExtendedConnection connection = dataSource.getConnection()) {
                    // One timestamp, rounded to whole seconds, serves as the creation,
                    // availability and modification time of the row.
                    final long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                    boolean exist;
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(
                            "SELECT 1 FROM PiClientDataSets WHERE dataSetId=? AND clientId=?") ) {
                        // Parameters are set by column name, and setStatementArgs sets all nine
                        // names for both the UPDATE and the INSERT.
                        statement.setString("dataSetId", dataSetId);
                        statement.setString("clientId", clientId);
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            exist = resultSet.next();
                        }
                    }

                    // The update only matches rows with visible=1, so an existing row with visible
                    // 0 is left unchanged, though the commit still runs.
                    if (exist){
                        try (ExtendedPreparedStatement statement = connection.prepareStatement(
                                "UPDATE PiClientDataSets SET description=?, creationTime=?, localAvailableTime=?, modificationTime=?, dataSet=?, nodeId=?, visible=? WHERE dataSetId=? AND clientId=? AND visible=1")
                        ) {
                            setStatementArgs(statement, dataSetId, description,  dataSet,  nodeId, visible, clientId, localAvailableTime);
                            statement.executeUpdate();
                        }
                    } else {
                        try (ExtendedPreparedStatement statement = connection.prepareStatement(
                                "INSERT INTO PiClientDataSets " +
                                        "(clientId, dataSetId, description, creationTime, localAvailableTime, modificationTime, dataSet, nodeId, visible) " +
                                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")
                        ) {
                            setStatementArgs(statement, dataSetId, description,  dataSet,  nodeId, visible, clientId, localAvailableTime);
                            statement.executeUpdate();
                        }
                    }
                    connection.commit();
                    // Flags slow writes: with a timestamp of 12:00:00 and a commit finishing at
                    // 12:01:05, the check is true and an error is logged.
                    if (localAvailableTime < System.currentTimeMillis() - 60 * 1000) {
                        log.error("Datastore.Error: Inserting pi client data sets took longer than 1 minute");
                    }
                }
                // Reached only after the commit, which ends the retry loop.
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            } catch (Exception e) {
                // Non-recoverable failures are wrapped and not retried.
                throw new DataStoreException(e);
            }
        }
    }
    /**
     * creationTime is also filled from localAvailableTime, so an update resets the creation time
     * as well.
     */
    private static void setStatementArgs(ExtendedPreparedStatement statement,
                                         String dataSetId, String description, byte[] dataSet, String nodeId, boolean visible, String clientId, long localAvailableTime) throws SQLException {
        statement.setString("clientId", clientId);
        statement.setString("dataSetId", dataSetId);
        statement.setString("description", description);
        statement.setTimestamp("creationTime", localAvailableTime);
        statement.setTimestamp("localAvailableTime", localAvailableTime);
        statement.setTimestamp("modificationTime", localAvailableTime);
        statement.setBlob("dataSet", dataSet);
        statement.setString("nodeId", nodeId);
        statement.setInt("visible", visible ? 1 : 0);
    }
}
