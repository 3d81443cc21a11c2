// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): one connection the server offers.
package de.simplicit.vjdbc.server.config;

public class ConnectionConfiguration {
    private String id;
    private String driver;
    private String url;
    private boolean connectionPooling = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isConnectionPooling() {
        return connectionPooling;
    }

    public void setConnectionPooling(boolean connectionPooling) {
        this.connectionPooling = connectionPooling;
    }
}
