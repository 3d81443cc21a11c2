package nl.ixvodex.sql.derby;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.NativeConnection;

/**
 * Connection of a Derby data source; callers tell a Derby connection by this type.
 */
public class DerbyExtendedConnection extends DefaultExtendedConnection {

    DerbyExtendedConnection(DerbyExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }
}
