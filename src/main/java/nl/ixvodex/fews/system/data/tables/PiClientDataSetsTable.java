/*
 * Stores binary data sets with a description in the PiClientDataSets table, each addressed by data
 * set id, node id and client id. It reads them back, lists the data set ids per node and client,
 * and lists the nodes that have any. Every query filters on visible=1, so a row hidden by
 * deleteRow, or added with visible false, drops out of every later read, update or delete. Each
 * method borrows a connection, runs one statement and closes result set, statement and connection
 * in nested finally blocks, rethrowing any exception as DataStoreException. Updates and soft
 * deletes change rows through an updatable cursor rather than UPDATE statements.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class PiClientDataSetsTable {
    /**
     * Gives out a fresh connection for each call; the class keeps no connection open between
     * calls.
     */
    private final ExtendedDataSource dataSource;

    /**
     * Query whose cursor addRow opens only to reach its insert row; its text is the same as
     * sqlSelectAllRows.
     */
    private final String sqlInsertRows;
    /**
     * Key lookup on data set, node and client among visible rows; used both for plain reads and
     * for the updatable cursor that updateRow and deleteRow change in place.
     */
    private final String sqlUpdateRow;
    private final String sqlSelectAllRows;
    private final String sqlSelectProductForNode;

    public PiClientDataSetsTable(final ExtendedDataSource dataSource) {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;

        final String fromClause = "FROM PiClientDataSets where visible=1";

        sqlInsertRows = "SELECT * " + fromClause;
        sqlUpdateRow = "SELECT * " + " FROM PiClientDataSets where dataSetId=? and nodeId=? and clientId=? and visible=1";
        sqlSelectProductForNode = "SELECT * " + " FROM PiClientDataSets where nodeId=? and clientId=? and visible=1";
        sqlSelectAllRows = "SELECT * " + fromClause;
    }

    public String retrieveDescriptionDataSet(final String dataSetId, final String nodeId, final String clientId) throws DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // The key lookup is opened as an updatable cursor even though this method only
                // reads from it.
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlUpdateRow, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, dataSetId);
                    statement.setString(2, nodeId);
                    statement.setString(3, clientId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        // The result of next() is not checked, so callers are expected to ask only
                        // for a key that has a visible row; otherwise the column is read with no
                        // current row and the error surfaces as DataStoreException.
                        resultSet.next();
                        return resultSet.getString("description");
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Collects the data set ids of all visible rows for the node and client, in the order the
     * database returns them; with no match the result is an empty array, never null.
     */
    public String[] retrieveDataSetIdsForNode(final String nodeId, final String clientId) throws DataStoreException {
        final ArrayList<String> productIds = new ArrayList<String>();

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlSelectProductForNode);
                try {
                    statement.setString(1, nodeId);
                    statement.setString(2, clientId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next())
                            productIds.add(resultSet.getString("dataSetId"));
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        return productIds.toArray(new String[productIds.size()]);
    }

    public String[] getAllNodesWithDataSet() throws DataStoreException {

        final ArrayList<String> nodeIds = new ArrayList<String>();

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlSelectAllRows);
                try {

                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        // Keeps each node id the first time it appears, so rows with nodes A, B, A
                        // give [A, B]; the contains check scans the list, so cost grows with the
                        // square of the number of distinct nodes.
                        while (resultSet.next()) {
                            final String id = resultSet.getString("nodeId");
                            if (!nodeIds.contains(id)) {
                                nodeIds.add(id);
                            }
                        }
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
        return nodeIds.toArray(new String[nodeIds.size()]);
    }

    /**
     * Same key lookup as retrieveDescriptionDataSet, returning the dataSet blob as bytes; it
     * likewise reads the current row without checking what next() returned.
     */
    public byte[] retrieveDataSet(final String dataSetId, final String nodeId, final String clientId) throws DataStoreException {
        try {

            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlUpdateRow, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, dataSetId);
                    statement.setString(2, nodeId);
                    statement.setString(3, clientId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        resultSet.next();
                        return resultSet.getBlobAsBytes("dataSet");
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }


    /**
     * Soft delete: the matching row is kept but marked visible=0 with a fresh modificationTime,
     * which hides it from every query in this class. With no matching visible row nothing happens,
     * so a second delete of the same key has no further effect.
     */
    public void deleteRow(final String dataSetId, final String nodeId, final String clientId) throws SQLException, DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlUpdateRow, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, dataSetId);
                    statement.setString(2, nodeId);
                    statement.setString(3, clientId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean record = resultSet.next();

                        if (record) {
                            final long currentTimestamp = new Date().getTime();
                            // Setting visible to 0 is what removes the row from all later lookups,
                            // since each query here filters on visible=1.
                            resultSet.updateInt("visible", 0);
                            resultSet.updateTimestamp("modificationTime", currentTimestamp);
                            resultSet.updateRow();
                        }
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Replaces description and blob of the matching visible row and stamps modificationTime with
     * the current time in milliseconds; creationTime, localAvailableTime and visibility stay as
     * they were. When no visible row matches, the call changes nothing and does not insert.
     */
    public void updateRow(final String dataSetId, final String description, final byte[] dataSet, final String nodeId, final String clientId) throws SQLException, DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlUpdateRow, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, dataSetId);
                    statement.setString(2, nodeId);
                    statement.setString(3, clientId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean record = resultSet.next();

                        if (record) {
                            final long currentTimestamp = new Date().getTime();
                            resultSet.updateString("description", description);
                            resultSet.updateTimestamp("modificationTime", currentTimestamp);
                            resultSet.updateBlobWithBytes("dataSet", dataSet);
                            resultSet.updateRow();
                        }
                    } finally {
                        resultSet.close();
                    }

                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Inserts a new row through the insert row of an updatable cursor, giving creationTime,
     * localAvailableTime and modificationTime the same current time. The method does not look for
     * an existing row with the same three keys first.
     */
    public void addRow(final String dataSetId, final String description, final byte[] dataSet, final String nodeId, final boolean visible, final String clientId) throws SQLException, DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {

                final ExtendedPreparedStatement statement = connection.prepareStatement(sqlInsertRows, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    // The cursor only serves to reach the insert row and its rows are never read,
                    // so fetching at most one keeps the query small.
                    statement.setMaxRows(1);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final long currentTimestamp = new Date().getTime();
                        resultSet.moveToInsertRow();
                        resultSet.updateString("clientId", clientId);
                        resultSet.updateString("dataSetId", dataSetId);
                        resultSet.updateString("description", description);
                        resultSet.updateTimestamp("creationTime", currentTimestamp);
                        resultSet.updateTimestamp("localAvailableTime", currentTimestamp);
                        resultSet.updateTimestamp("modificationTime", currentTimestamp);
                        resultSet.updateBlobWithBytes("dataSet", dataSet);
                        resultSet.updateString("nodeId", nodeId);
                        // false stores 0, which makes the new row invisible to every other method
                        // here, including updateRow and deleteRow.
                        resultSet.updateInt("visible", visible ? 1 : 0);
                        resultSet.insertRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }
}
