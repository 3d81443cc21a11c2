package nl.ixvodex.sql.oracle;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.NativeConnection;

/**
 * Connection of an Oracle data source; callers tell an Oracle connection by this type (sequences,
 * Oracle-only SQL).
 */
public class OracleExtendedConnection extends DefaultExtendedConnection {

    OracleExtendedConnection(OracleExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }
}
