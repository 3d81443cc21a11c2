// Stand-in for GeoTools' ArcSDE plugin (not served by a registry): a connection to an ArcSDE server.
package org.geotools.arcsde.session;

import java.io.IOException;
import java.util.List;

import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeSqlConstruct;

public interface ISession extends org.geotools.arcsde.pool.ISession {
    List<?> getLayers() throws IOException;

    SeQuery createAndExecuteQuery(String[] columns, SeSqlConstruct sqlConstruct) throws IOException;
}
