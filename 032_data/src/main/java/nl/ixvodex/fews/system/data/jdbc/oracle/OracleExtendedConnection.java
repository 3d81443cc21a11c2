/*
 * Supplies the Oracle variant of the connection wrapper. OracleExtendedDataSource creates one for
 * each native connection, and its createExtendedStatement hook returns OracleExtendedStatement
 * instances.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class OracleExtendedConnection extends DefaultExtendedConnection {

    /**
     * Package-private, so only code in this package, such as
     * OracleExtendedDataSource.createExtendedConnection, can build one.
     */
    OracleExtendedConnection(DefaultExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected OracleExtendedStatement createExtendedStatement(StatementKey key) throws SQLException {
        return new OracleExtendedStatement(this, key);
    }
}
