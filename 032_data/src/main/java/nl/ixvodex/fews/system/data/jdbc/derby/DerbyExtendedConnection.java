/*
 * Ties the Derby classes together on the connection side: each statement this connection creates
 * is a DerbyExtendedStatement, whose result sets are in turn DerbyExtendedResultSet instances.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class DerbyExtendedConnection extends DefaultExtendedConnection {

    DerbyExtendedConnection(final DerbyExtendedDataSource dataSource, final NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected DerbyExtendedStatement createExtendedStatement(final StatementKey key) throws SQLException {
        return new DerbyExtendedStatement(this, key);
    }
}
