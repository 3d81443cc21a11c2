// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the client JDBC driver.
package de.simplicit.vjdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts jdbc:vjdbc: urls; the remote protocol (RMI or servlet) is not part of this stand-in, so
 * connecting reports that no vjdbc server can be reached.
 */
public class VirtualDriver implements Driver {
    public static final String VJDBC_URL_PREFIX = "jdbc:vjdbc:";

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        throw new SQLException("vjdbc connection to " + url + " is not available: the vjdbc client library is not part of this build");
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(VJDBC_URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 6;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
