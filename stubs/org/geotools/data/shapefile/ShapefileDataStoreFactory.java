// Stand-in for GeoTools (not served by a registry): creates shape file data stores for a "url" parameter.
package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.DataAccessFactory;
import org.geotools.data.DataStore;

public class ShapefileDataStoreFactory implements DataAccessFactory {
    public static final Param URLP = new Param("url", URL.class);

    public DataStore createNewDataStore(Map<String, ?> params) throws IOException {
        Object url = params.get(URLP.key);
        if (!(url instanceof URL)) throw new IOException("Parameter url (a java.net.URL) is missing");
        return new ShapefileDataStore((URL) url);
    }
}
