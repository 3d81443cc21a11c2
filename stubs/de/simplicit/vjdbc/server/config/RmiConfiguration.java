// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central).
package de.simplicit.vjdbc.server.config;

public class RmiConfiguration {
    private String objectName = "VJdbc";
    private int registryPort = 2000;
    private boolean createRegistry = true;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public int getRegistryPort() {
        return registryPort;
    }

    public void setRegistryPort(int registryPort) {
        this.registryPort = registryPort;
    }

    public boolean isCreateRegistry() {
        return createRegistry;
    }

    public void setCreateRegistry(boolean createRegistry) {
        this.createRegistry = createRegistry;
    }
}
