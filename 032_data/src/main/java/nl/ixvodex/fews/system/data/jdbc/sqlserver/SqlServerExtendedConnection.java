/*
 * Connection for the SQL Server data source whose only change to the base behavior is the
 * statement type it creates.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class SqlServerExtendedConnection extends DefaultExtendedConnection {

    protected SqlServerExtendedConnection(DefaultExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected SqlServerExtendedStatement createExtendedStatement(StatementKey key) throws SQLException {
        return new SqlServerExtendedStatement(this, key);
    }

}
