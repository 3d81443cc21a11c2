/*
 * Builds GeoTools WFS data stores from a capabilities URL. The constructor fills one parameter map
 * once with the URL, a 60000 ms (one minute) timeout, lenient mode, and the user and password only
 * when each is set. Each createConnection passes that same map to DataStoreFinder, which returns
 * null when no factory accepts it.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.UserPassword;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;

public final class WfsConnectionFactory implements GeoToolsConnectionFactory {
	private final String url;
	private final Map<String, String> connectionParameters;

	public WfsConnectionFactory(String url, UserPassword credentials) {
		Arguments.require.notNull(url);
		this.url = url;
		connectionParameters = new HashMap<>();
		CollectionUtils.extend(connectionParameters, "WFSDataStoreFactory:GET_CAPABILITIES_URL", url);
		CollectionUtils.extend(connectionParameters, "WFSDataStoreFactory:TIMEOUT", "60000");
		CollectionUtils.extend(connectionParameters, "WFSDataStoreFactory:LENIENT", "true");
		if (credentials.getUser() != null) CollectionUtils.extend(connectionParameters, "WFSDataStoreFactory:USERNAME",credentials.getUser());
		if (credentials.getPassword() != null) CollectionUtils.extend(connectionParameters,"WFSDataStoreFactory:PASSWORD",credentials.getPassword());
	}

	public WfsConnectionFactory(String url, String user, String password) {
		this(url, UserPassword.create(user, password));
	}

	public DataStore createConnection() throws IOException {
		return DataStoreFinder.getDataStore(connectionParameters);
	}

	/**
	 * The URL also serves as the identity and as toString.
	 */
	public String getId() { return url; }

	/**
	 * WFS gives no modification time: the current time floored to a whole day, so a cache of a
	 * layer is renewed once a day.
	 */
	@Override
	public long getLayerModifiedTime(String layerName) {
		// 86400000 ms is 24 × 60 × 60 × 1000, one day, so every call within the same day returns
		// the same value.
		return nl.ixvodex.util.DateUtils.floorTime(System.currentTimeMillis(), 0, 86400000L);
	}

	@Override public String toString() { return url; }
}
