// Stand-in for GeoTools (not served by a registry): finds the data store plugin for connection parameters.
// No plugins (WFS, ArcSDE) are available, so, as GeoTools does when no plugin accepts the
// parameters, null is returned.
package org.geotools.data;

import java.io.IOException;
import java.util.Map;

public final class DataStoreFinder {
    private DataStoreFinder() {
    }

    public static DataStore getDataStore(Map params) throws IOException {
        return null;
    }
}
