// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the RMI server of vjdbc.
package de.simplicit.vjdbc.server.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;

/**
 * Opens the RMI registry on the configured port. The remote command protocol of vjdbc is not part
 * of this stand-in, so no connection object is bound; clients get no connections.
 */
public class ConnectionServer {
    private Registry registry;

    public void serve() throws RemoteException {
        RmiConfiguration rmiConfiguration = VJdbcConfiguration.singleton().getRmiConfiguration();
        if (rmiConfiguration == null) rmiConfiguration = new RmiConfiguration();
        registry = rmiConfiguration.isCreateRegistry()
                ? LocateRegistry.createRegistry(rmiConfiguration.getRegistryPort())
                : LocateRegistry.getRegistry(rmiConfiguration.getRegistryPort());
    }

    public Registry getRegistry() {
        return registry;
    }
}
