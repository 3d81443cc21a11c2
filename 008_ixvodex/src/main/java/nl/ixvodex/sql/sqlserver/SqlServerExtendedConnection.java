/*
 * Connection wrapper for SQL Server that builds SqlServerExtendedStatement objects over native
 * statements, turns selected driver failures raised while preparing a statement into
 * SQLRecoverableException, and caches the session's default schema. The data source creates it.
 * Its statements switch the native connection out of auto-commit before executing.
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
import nl.ixvodex.sql.StatementKey;

public class SqlServerExtendedConnection extends DefaultExtendedConnection {
    /**
     * Cached result of getSchema; null until the schema query has returned a row.
     */
    private String schema = null;

    SqlServerExtendedConnection(final DefaultExtendedDataSource dataSource,
                                final NativeConnection nativeConnection) throws SQLException {
        super(dataSource, nativeConnection);
        // Connections must arrive in auto-commit mode; SqlServerExtendedDataSource.closeConnection
        // restores that mode after statements have turned it off.
        assert nativeConnection.getConnection().getAutoCommit();
    }

    @Override
    protected SqlServerExtendedStatement createExtendedStatement(final DefaultExtendedStatement.NativeStatement nativeStatement)
            throws SQLException {
        return new SqlServerExtendedStatement(this, nativeStatement);
    }

    @Override
    protected DefaultExtendedStatement.NativeStatement createNativeStatement(final StatementKey key) throws SQLException {
        try {
            return super.createNativeStatement(key);
        } catch(final SQLException e) {
            // A null message can't be matched against any text, so the original exception goes out
            // unchanged.
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            // A closed connection is marked dead as well as reported as recoverable, whereas the
            // rerun case above leaves the connection unmarked.
            if(e.getMessage().contains("Connection object is closed")) {
                markDead(e);
                throw new SQLRecoverableException(e);
            } else
                throw e;
        }
    }

    @Override
    public String getSchema() throws SQLException {
        // Once a schema name has been read it is returned without another round trip; if the query
        // yields no row the field stays null and the next call queries again.
        if(schema != null)
            return schema;

        try(final Statement stmt = createStatement();
                final ResultSet rs = stmt.executeQuery("SELECT SCHEMA_NAME()")) {

            if(rs.next())
                schema = rs.getString(1);
        }
        return schema;
    }
}
