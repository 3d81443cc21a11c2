/*
 * Plugs Oracle statements into the generic connection: when the base class needs a statement for a
 * key it calls createExtendedStatement, and this override returns an OracleExtendedStatement bound
 * to this connection.
 */
package nl.ixvodex.libx.oracle;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.StatementKey;

public class OracleExtendedConnection extends DefaultExtendedConnection {
    protected OracleExtendedConnection(final DefaultExtendedDataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected OracleExtendedStatement createExtendedStatement(final StatementKey key) throws SQLException {
        return new OracleExtendedStatement(this, key);
    }
}
