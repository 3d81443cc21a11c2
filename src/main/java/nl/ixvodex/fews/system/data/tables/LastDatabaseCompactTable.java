/*
 * Reads and writes the statistics of the last database compaction, kept in the LastDatabaseCompact
 * table, which the code treats as holding one row. getEndSize reads the endSize column through
 * getResultSet, and update overwrites the start and end times and sizes. Each call opens and
 * closes its own connection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

public class LastDatabaseCompactTable {

    private final ExtendedDataSource dataSource;
    public LastDatabaseCompactTable(final ExtendedDataSource dataSource) {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");

        this.dataSource = dataSource;
    }

    public long getEndSize() throws SQLException {
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedStatement statement = connection.createStatement();
            try {
                final ExtendedResultSet resultSet = getResultSet(statement, "endSize");
                try {
                    return resultSet.getLong(1);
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


    /**
     * Runs a query for one column and moves to its first row, so callers can read column 1
     * directly. An empty table gives an SQLException rather than a default value. The column name
     * is placed into the SQL text, and the only caller passes the constant "endSize".
     */
    private static ExtendedResultSet getResultSet(final ExtendedStatement statement, final String columnName) throws SQLException {
        final ExtendedResultSet res = statement.executeQuery("SELECT " + columnName + " FROM LastDatabaseCompact");
        final boolean successful = res.next();
        if (!successful) throw new SQLException("resultSet.next() failed");
        return res;
    }

    public void update(final long startTime, final long endTime, final long startSize, final long endSize) throws SQLException {
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            // The statement has no WHERE clause, so it sets these four columns on every row. With
            // no row present, nothing is written and no error is raised.
            final ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE LastDatabaseCompact SET startTime=?, endTime=?, startSize=?, endSize=?");
            try {
                statement.setTimestamp(1, new Timestamp(startTime));
                statement.setTimestamp(2, new Timestamp(endTime));
                statement.setLong(3, startSize);
                statement.setLong(4, endSize);
                statement.execute();
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }
}
