/*
 * At construction, it asks the connection for its table names and keeps each table whose columns
 * include the given column. For every kept table it prepares a DELETE that removes rows where that
 * column is before a bound time. deleteExpiredRows binds one current timestamp to each statement
 * and runs the statements in turn, reporting progress to an optional listener. The statements stay
 * open across runs until close is called. If any prepare fails during construction, the statements
 * already made are closed and the constructor throws.
 */
package nl.ixvodex.util.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ProgressListener;

public class ExpiredRowsCleaner {
    private final Connection connection;
    private final String expiredTimeStampColumnName;
    private final PreparedStatement[] preparedStatements;
    private final String[] tableNames;

    public ExpiredRowsCleaner(final Connection connection, final String expiredTimeStampColumnName) throws SQLException {
        this.connection = connection;
        this.expiredTimeStampColumnName = expiredTimeStampColumnName;
        // tableNames must be set before createPreparedStatements, which reads that field.
        this.tableNames = getTableNames();
        this.preparedStatements = createPreparedStatements();
    }

    public void deleteExpiredRows(final ProgressListener progressListener) throws SQLException {
        // Taken once before the loop, so every table is cleaned against the same cutoff.
        final long now = System.currentTimeMillis();
        for(int i = 0; i < preparedStatements.length; i++) {
            // Percent done before each table, by integer division: with 3 tables it reports 0, 33
            // and 66. With no tables the loop never runs, so there is no division by zero.
            if(progressListener != null) progressListener.onProgress(this, i * 100 / preparedStatements.length, "Delete expired rows from " + tableNames[i]);
            final PreparedStatement preparedStatement = preparedStatements[i];
            preparedStatement.setTimestamp(1, new Timestamp(now));
            preparedStatement.execute();
        }
    }

    private String[] getTableNames() throws SQLException {
        final String[] allTableNames = SqlUtils.getTableNames(connection);
        final List list = new ArrayList(allTableNames.length);
        // Walks the names from last to first, so the kept tables, and the order of deletes, are
        // the reverse of the order SqlUtils gives.
        for(int i = allTableNames.length - 1; i >= 0; i--) {
            final String tableName = allTableNames[i];
            if(tableContainsExpiryColumn(tableName)) list.add(tableName);
        }
        return (String[])list.toArray(new String[list.size()]);
    }

    private PreparedStatement[] createPreparedStatements() throws SQLException {
        final PreparedStatement[] res = new PreparedStatement[tableNames.length];
        // Set only after every statement is made; if one prepare throws, the finally block closes
        // those already made and the exception goes on to the constructor.
        boolean created = false;
        try {
            for(int i = 0; i < tableNames.length; i++) {
                final String tableName = tableNames[i];
                res[i] = createPreparedStatement(tableName);
            }
            created = true;
        }
        finally {
            if(!created) closeAll(res);
        }
        return res;
    }

    /**
     * Closes the prepared statements; the cleaner must not be used afterwards.
     */
    public void close() {
        closeAll(preparedStatements);
    }

    private static void closeAll(final PreparedStatement[] statements) {
        for(int i = 0; i < statements.length; i++) {
            // Null slots are the ones not yet filled when creation stopped part way.
            if(statements[i] == null) continue;
            try {
                statements[i].close();
            }
            catch(SQLException e) {
                // Ignored: closing is best effort.
            }
        }
    }

    private boolean tableContainsExpiryColumn(final String tableName) throws SQLException {
        final String sql = "SELECT * FROM " + tableName;
        final Statement statement = connection.createStatement();
        try {
            // Only the metadata is needed, so at most one row is fetched.
            statement.setMaxRows(1);
            final ResultSet resultSet = statement.executeQuery(sql);
            try {
                // The result set and the statement are closed in finally blocks whatever
                // columnExists returns or throws.
                return SqlUtils.columnExists(resultSet.getMetaData(), expiredTimeStampColumnName);
            }
            finally {
                resultSet.close();
            }
        }
        finally {
            statement.close();
        }
    }

    private PreparedStatement createPreparedStatement(final String tableName) throws SQLException {
        // Deletes rows whose column is strictly before the bound time. A row exactly at the cutoff
        // stays, and a NULL column does not satisfy the SQL comparison, so that row stays too.
        final String sql = "DELETE FROM " + tableName + " WHERE " + expiredTimeStampColumnName + " < ?";
        return connection.prepareStatement(sql);
    }
}
