/*
 * Wraps a native SQL Server connection. It creates SqlServerExtendedStatement objects and maps
 * driver failures raised while a native statement is prepared. A rerun-transaction message becomes
 * SQLRecoverableException. A closed-connection message first marks this connection dead and then
 * becomes SQLRecoverableException. getSchema runs SELECT SCHEMA_NAME() and keeps the first
 * non-null answer for this connection's lifetime.
 */
package nl.ixvodex.sql.sqlserver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class SqlServerExtendedConnection extends DefaultExtendedConnection {
    /**
     * Stays null until getSchema reads a row. After that, the cached value is returned without
     * another query.
     */
    private String schema = null;

    SqlServerExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) throws SQLException {
        super(dataSource, nativeConnection);
        // The native connection must still be in autocommit mode at wrap time; statements switch
        // it off only in beforeExecute.
        assert nativeConnection.getConnection().getAutoCommit();
    }

    @Override
    protected SqlServerExtendedStatement createExtendedStatement(final DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        return new SqlServerExtendedStatement(this, nativeStatement);
    }

    @Override
    protected DefaultExtendedStatement.NativeStatement createNativeStatement(final StatementKey statementKey) throws SQLException {
        try {
            return super.createNativeStatement(statementKey);
        } catch (SQLException e) {
            // A null message is rethrown unchanged, so the contains checks below are never applied
            // to null.
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            if (e.getMessage().contains("Connection object is closed")) {
                markDead();
                throw new SQLRecoverableException(e);
            } else throw e;
        }
    }

    /**
     * Uses the cached schema or queries the schema using 'SELECT SCHEMA_NAME()'.
     */
    @Override
    public String getSchema() throws SQLException {
        // If the query returns no row, or returns SQL NULL, schema stays null and the next call
        // queries again.
        if (schema != null) return schema;
        try (Statement statement = createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT SCHEMA_NAME()")) {
            if (resultSet.next()) schema = resultSet.getString(1);
            return schema;
        }
    }

}
