// Stand-in for GeoTools' ArcSDE plugin (not served by a registry): a connection to an ArcSDE server.
package org.geotools.arcsde.pool;

import java.io.IOException;

import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeQuery;

public interface ISession {
    SeLayer getLayer(String layerName) throws IOException;

    SeQuery createSeQuery() throws IOException;

    void dispose();
}
