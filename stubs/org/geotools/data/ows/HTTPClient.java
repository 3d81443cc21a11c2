// Stand-in for GeoTools' OWS module (not served by a registry): the HTTP settings used for OGC web service requests.
package org.geotools.data.ows;

public interface HTTPClient {
    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);

    int getConnectTimeout();

    int getReadTimeout();
}
