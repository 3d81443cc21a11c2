/*
 * Opens GeoTools data stores for a WFS server whose capabilities URL is given at construction; the
 * same URL serves as the factory's id.
 */
package nl.ixvodex.libx.openmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.DateUtils;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;

public class WfsConnectionFactory implements GeoToolsConnectionFactory {
  private final String url;
  private final Map<String, String> connectionParameters;

  public WfsConnectionFactory(String url) {
    if (url == null) throw new IllegalArgumentException("url == null");
    this.url = url;
    connectionParameters = new HashMap<String, String>();
    connectionParameters.put("WFSDataStoreFactory:GET_CAPABILITIES_URL", url);
  }

  public DataStore createConnection() throws IOException {
    return DataStoreFinder.getDataStore(connectionParameters);
  }

  public String getId() {
    return url;
  }

  public long getLayerModifiedTime(String layerName) {
    // one day in milliseconds
    return DateUtils.floorTime(System.currentTimeMillis(), 0, 86400000L);
  }
}
