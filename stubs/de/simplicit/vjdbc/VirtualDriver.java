// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the client JDBC driver.
package de.simplicit.vjdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import de.simplicit.vjdbc.rmi.RmiJdbc;

/**
 * Accepts jdbc:vjdbc: urls. jdbc:vjdbc:rmi://host:port/name,connectionId opens the connection with
 * that id on the vjdbc RMI server (ConnectionServer); the servlet transport is not part of this
 * stand-in, so such urls are refused. Registers itself with DriverManager when loaded.
 */
public class VirtualDriver implements Driver {
    public static final String VJDBC_URL_PREFIX = "jdbc:vjdbc:";

    static {
        try {
            DriverManager.registerDriver(new VirtualDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String rest = url.substring(VJDBC_URL_PREFIX.length());
        if (!rest.startsWith("rmi:"))
            throw new SQLException("vjdbc connection to " + url + " is not available: only the rmi transport is part of this build", "08001");
        int comma = rest.lastIndexOf(',');
        if (comma < 0) throw new SQLException("vjdbc url must end with ,<connection id>: " + url, "08001");
        return RmiJdbc.connect(rest.substring(0, comma), rest.substring(comma + 1), info);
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
