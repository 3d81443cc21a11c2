/*
 * Connection for the vjdbc data source; its only change is that the statements it creates are
 * VjdbcExtendedStatement.
 */
package nl.ixvodex.fews.system.data.jdbc.vjdbc;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class VjdbcExtendedConnection extends DefaultExtendedConnection {
    /**
     * Package-private; instances come from VjdbcExtendedDataSource.createExtendedConnection.
     */
    VjdbcExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    protected VjdbcExtendedStatement createExtendedStatement(StatementKey key) throws SQLException {
        return new VjdbcExtendedStatement(this, key);
    }
}
