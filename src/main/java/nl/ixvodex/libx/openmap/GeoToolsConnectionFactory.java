/*
 * Supplies GeoTools data store connections, an identifier and per-layer modification times.
 */
package nl.ixvodex.libx.openmap;

import org.geotools.data.DataStore;

public interface GeoToolsConnectionFactory {
    String getId();
    DataStore createConnection() throws Exception;
    long getLayerModifiedTime(String layerName) throws Exception;
}
