/*
 * Maintains the CurrentSessions table, a list of task run ids, which is used in two ways. As one
 * OC session, setting it replaces every row with a single id; as a set of FS sessions, ids are
 * added and removed one at a time. Reads first count the rows and return null for an empty table,
 * then fetch every id through TableStorageUtils. Each private helper opens and closes its own
 * connection, so the steps of one public call do not share a connection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class CurrentSessionsTable {
    private static final Logger log = Logger.getLogger(CurrentSessionsTable.class);

    private final ExtendedDataSource dataSource;

    public CurrentSessionsTable(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }

        this.dataSource = dataSource;
    }

    public int countCurrentSessions() throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM CurrentSessions");
            try {
                ResultSet resultSet = statement.executeQuery();
                try {
                    // If COUNT(*) returns no row, the method returns 0 instead of failing.
                    if (!resultSet.next())
                        return 0;
                    return resultSet.getInt(1);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    public String getCurrentOCSession() throws SQLException {
        // Returns null both when the count is zero and when getAll then finds no rows, for example
        // because the table was emptied between the two reads. Otherwise it returns the first id
        // in whatever order the query delivered the rows.
        if (countCurrentSessions() == 0) return null;
        String[] all = getAll();
        return all.length == 0 ? null : all[0];
    }

    /**
     * deleteAll and insert run on separate connections, so a failing insert leaves the table
     * empty.
     */
    public void setCurrentOCSession(String taskRunId) throws SQLException {
        deleteAll();
        insert(taskRunId);
    }

    public String[] getCurrentFSSessions() throws SQLException {
        // Returns null, not an empty array, when the table has no rows.
        return countCurrentSessions() == 0 ? null : getAll();
    }

    public void deleteCurrentFSSession(String taskRunId) throws SQLException {
        delete(taskRunId);
    }

    public void insertCurrentFSSession(String taskRunId) throws SQLException {
        insert(taskRunId);
    }

    private String[] getAll() throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM CurrentSessions");
            try {
                return TableStorageUtils.getTaskRunIds(statement);
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * The updatable result set is limited to one row and opened only to reach its insert row. The
     * method returns true whenever it completes, and failures surface as SQLException.
     */
    private boolean insert(String taskRunId) throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM CurrentSessions",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_UPDATABLE
            );
            try {
                statement.setMaxRows(1);
                ResultSet resultSet = statement.executeQuery();
                try {
                    resultSet.moveToInsertRow();
                    resultSet.updateString("taskRunId", taskRunId);
                    resultSet.insertRow();
                } finally {
                    resultSet.close();
                }
                return true;
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }


    private boolean delete(String taskRunId) throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(
                "DELETE FROM CurrentSessions WHERE taskRunId = ?",
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_UPDATABLE);
            try {
                statement.setString(1, taskRunId);
                // For a DELETE, execute() returns false because it produces no result set, so the
                // return value does not tell whether any row was removed.
                return statement.execute();
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    private boolean deleteAll() throws SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM CurrentSessions");
            try {
                // As in delete, execute() yields false for a DELETE no matter how many rows were
                // removed.
                return statement.execute();
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

}
