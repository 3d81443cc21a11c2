// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): the server configuration singleton.
package de.simplicit.vjdbc.server.config;

import java.util.ArrayList;
import java.util.List;

public class VJdbcConfiguration {
    private static VJdbcConfiguration singleton;

    private final List<ConnectionConfiguration> connections = new ArrayList<ConnectionConfiguration>();
    private RmiConfiguration rmiConfiguration;

    public static synchronized void init(VJdbcConfiguration configuration) {
        singleton = configuration;
    }

    /** @throws IllegalStateException before init */
    public static synchronized VJdbcConfiguration singleton() {
        if (singleton == null) throw new IllegalStateException("VJdbcConfiguration is not initialized");
        return singleton;
    }

    public void addConnection(ConnectionConfiguration connection) {
        connections.add(connection);
    }

    public List<ConnectionConfiguration> getConnections() {
        return connections;
    }

    public ConnectionConfiguration getConnection(String id) {
        for (ConnectionConfiguration connection : connections) {
            if (connection.getId().equals(id)) return connection;
        }
        return null;
    }

    public RmiConfiguration getRmiConfiguration() {
        return rmiConfiguration;
    }

    public void setRmiConfiguration(RmiConfiguration rmiConfiguration) {
        this.rmiConfiguration = rmiConfiguration;
    }
}
