// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the RMI server of vjdbc.
package de.simplicit.vjdbc.server.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import de.simplicit.vjdbc.rmi.RmiJdbc;
import de.simplicit.vjdbc.server.config.ConnectionConfiguration;
import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;

/**
 * Opens (or finds) the RMI registry on the configured port and binds the connector under the
 * configured object name. A client connection with id X is opened on the server through the driver
 * class and url of the configured connection X.
 */
public class ConnectionServer {
    private Registry registry;

    public void serve() throws RemoteException {
        RmiConfiguration rmiConfiguration = VJdbcConfiguration.singleton().getRmiConfiguration();
        if (rmiConfiguration == null) rmiConfiguration = new RmiConfiguration();
        registry = rmiConfiguration.isCreateRegistry()
                ? LocateRegistry.createRegistry(rmiConfiguration.getRegistryPort())
                : LocateRegistry.getRegistry(rmiConfiguration.getRegistryPort());
        registry.rebind(rmiConfiguration.getObjectName(), RmiJdbc.exportConnector(ConnectionServer::open));
    }

    private static Connection open(String connectionId, Properties info) throws SQLException {
        ConnectionConfiguration configuration = VJdbcConfiguration.singleton().getConnection(connectionId);
        if (configuration == null) throw new SQLException("No connection '" + connectionId + "' on this vjdbc server", "08001");
        Driver driver;
        try {
            driver = (Driver) Class.forName(configuration.getDriver()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new SQLException("Cannot load jdbc driver " + configuration.getDriver() + " for connection '" + connectionId + "': " + e, "08001", e);
        }
        Connection connection = driver.connect(configuration.getUrl(), info == null ? new Properties() : info);
        if (connection == null)
            throw new SQLException("Driver " + configuration.getDriver() + " does not accept url '" + configuration.getUrl() + "' of connection '" + connectionId + "'", "08001");
        return connection;
    }

    public Registry getRegistry() {
        return registry;
    }
}
