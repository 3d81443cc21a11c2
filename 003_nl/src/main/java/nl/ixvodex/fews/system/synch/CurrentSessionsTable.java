/*
 * Keeps the CurrentSessions table, one taskRunId per row, and offers it in two ways. As a single
 * current OC session, setCurrentOCSession clears the table and then inserts one id. As a set of FS
 * sessions, ids are added and removed one at a time. Each private query or update opens its own
 * connection from the data source, closes it through try-with-resources and commits its own
 * writes. Every operation loops on SQLRecoverableException, logging at debug level and trying
 * again, while any other SQLException goes to the caller.
 */
package nl.ixvodex.fews.system.synch;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

public class CurrentSessionsTable {
    private static final Logger log = Logger.getLogger(CurrentSessionsTable.class);
    private final ExtendedDataSource dataSource;

    public CurrentSessionsTable(ExtendedDataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * Returns the row count, or 0 when the query yields no row; after a recoverable failure it
     * reopens the connection and runs the query again.
     */
    public int countCurrentSessions() throws SQLException {
        while (true) {
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM CurrentSessions")) {
                    try (final ResultSet resultSet = statement.executeQuery()) {
                        return resultSet.next() ? resultSet.getInt(1) : 0;
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " +  e.getMessage());
                }
            }
        }

    }

    /**
     * Reads the count first and returns null on an empty table; otherwise it returns the first
     * taskRunId from getAll, or null if the rows are gone by the second query. The SELECT has no
     * ORDER BY, so when there are several rows the database decides which one comes first.
     */
    public String getCurrentOCSession() throws SQLException {
        if (countCurrentSessions() == 0) {
            return null;
        } else {
            final String[] all = getAll();
            return all.length == 0 ? null : all[0];
        }
    }

    /**
     * Deleting and inserting use two separate connections and commits, so a reader can see an
     * empty table between the steps.
     */
    public void setCurrentOCSession(String taskRunId) throws SQLException {
        deleteAll();
        insert(taskRunId);
    }

    public String[] getCurrentFSSessions() throws SQLException {
        // An empty table yields null, not an empty array, so callers must check for null.
        if (countCurrentSessions() == 0) {
            return null;
        } else {
            return getAll();
        }
    }

    public void deleteCurrentFSSession(String taskRunId) throws SQLException {
        delete(taskRunId);
    }

    public void insertCurrentFSSession(String taskRunId) throws SQLException {
        insert(taskRunId);
    }

    private String[] getAll() throws SQLException {
        while (true) {
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM CurrentSessions")) {
                    return SqlUtils.getStringColumn(statement);
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " +  e.getMessage());
                }
            }
        }

    }

    /**
     * Returns true once the insert is committed; failures come back as exceptions instead.
     */
    private boolean insert(String taskRunId) throws SQLException {
        while (true) {
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement insertStatement = connection.prepareStatement("INSERT INTO CurrentSessions (taskRunId) VALUES (?)")) {
                    insertStatement.setString("taskRunId", taskRunId);
                    insertStatement.executeUpdate();

                    connection.commit();
                    return true;
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " +  e.getMessage());
                }
            }
        }

    }

    private void delete(String taskRunId) throws SQLException {
        while (true) {
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM CurrentSessions WHERE taskRunId = ?")) {
                    statement.setString("taskRunId", taskRunId);

                    final int count = statement.executeUpdate();
                    // The assert expects each taskRunId to be stored at most once, and it is
                    // checked only when assertions are enabled.
                    assert count == 0 || count == 1;
                    connection.commit();
                    return;
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " +  e.getMessage());
                }
            }
        }


    }

    private void deleteAll() throws SQLException {
        while (true) {
            try (final ExtendedConnection connection = dataSource.getConnection()) {
                try (final ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM CurrentSessions")) {
                    final int count = statement.executeUpdate();
                    assert count >= 0;
                    connection.commit();
                    return;
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " +  e.getMessage());
                }
            }
        }

    }
}
