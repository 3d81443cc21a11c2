// Stand-in for GeoTools' OWS module (not served by a registry): HTTP settings with optional basic authentication.
package org.geotools.data.ows;

public class SimpleHttpClient implements HTTPClient {
    private String user;
    private String password;
    private int connectTimeout = 30;
    private int readTimeout = 30;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Seconds. */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /** Seconds. */
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
