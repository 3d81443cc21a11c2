/*
 * Data source backed by the vjdbc virtual driver. The driver is loaded once for the class. The
 * constructor hands the driver, the vjdbc SQL preprocessor and a type label to the superclass,
 * then opens its connections and registers itself in DATA_SOURCES.
 */
package nl.ixvodex.fews.system.data.jdbc.vjdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.TimeZone;

import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.SqlUtils;

public class VjdbcExtendedDataSource extends DefaultExtendedDataSource {
    private static final Driver DRIVER = SqlUtils.loadDriver(VjdbcExtendedDataSource.class.getClassLoader(), 
            "de.simplicit.vjdbc.VirtualDriver");
    
    public VjdbcExtendedDataSource(String url, String user, String password, TimeZone timeZone,
                                   int connectionCount, boolean allowEventDispatchThreadConnection) throws SQLException {
        super(DRIVER, url, user, password, VjdbcSqlPreprocessor.INSTANCE, "Vjdbc", timeZone, connectionCount,
                allowEventDispatchThreadConnection);
        
        // Connections are opened before the data source is registered in DATA_SOURCES, so a
        // registered instance already has its connections.
        initConnections();
        DATA_SOURCES.add(this);
    }

    protected VjdbcExtendedConnection createExtendedConnection(final NativeConnection nativeConnection)
            throws SQLException {
        return new VjdbcExtendedConnection(this, nativeConnection);
    }

    /**
     * Empty, so no keep-alive traffic is sent on native connections.
     */
    protected void keepAlive(final Connection nativeConnection) throws SQLException {
    }

    /**
     * Reports blobs as inline.
     */
    public boolean isBlobInline() {
        return true;
    }
    
	public String getTypeName() {
		return "vjdbc";
	}
}
