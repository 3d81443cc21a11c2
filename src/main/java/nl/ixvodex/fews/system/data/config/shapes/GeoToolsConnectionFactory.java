/*
 * Provides an id, new GeoTools data stores and layer modification times.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import org.geotools.data.DataStore;

public interface GeoToolsConnectionFactory {

	String getId();

	DataStore createConnection() throws Exception;

	long getLayerModifiedTime(String layerName);

}
