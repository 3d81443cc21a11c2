/*
 * Opens GeoTools ArcSDE data stores from a fixed set of connection parameters and reads a layer's
 * last-modified time from them. The constructor builds the parameter map once. createConnection
 * passes that same map to DataStoreFinder on each call, so every call yields a new store that the
 * caller must dispose. getLayerModifiedTime opens and disposes its own store on each call.
 */
package nl.ixvodex.libx.openmap;

import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeQueryInfo;
import com.esri.sde.sdk.client.SeSqlConstruct;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.geotools.arcsde.data.ArcSDEDataStore;
import org.geotools.arcsde.pool.ISession;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Transaction;

public class ArcSdeConnectionFactory implements GeoToolsConnectionFactory {
    /**
     * Holds string keys and string values for the ArcSDE store factory; the port is stored as
     * text.
     */
    private final Map connectionParameters;
    private final String server;

    public ArcSdeConnectionFactory(String server, int port, String user, String password, String database) {
        if (server == null) throw new IllegalArgumentException("server == null");
        if (user == null) throw new IllegalArgumentException("user == null");
        if (password == null) throw new IllegalArgumentException("password == null");

        connectionParameters = new HashMap();
        connectionParameters.put("dbtype", "arcsde");
        connectionParameters.put("server", server);
        connectionParameters.put("port", Integer.toString(port));
        // With a null database the instance key is left out of the map rather than set to null.
        if (database != null) connectionParameters.put("instance", database);
        connectionParameters.put("user", user);
        connectionParameters.put("password", password);

        this.server = server;
    }

    @Override
    public ArcSDEDataStore createConnection() throws IOException {
        return (ArcSDEDataStore) DataStoreFinder.getDataStore(connectionParameters);
    }

    @Override
    public String getId() {
        // The id is the server name alone; port, user and instance do not enter it.
        return server;
    }

    @Override
    public long getLayerModifiedTime(String layerName) throws Exception {
        // Store, session and query are released in nested finally blocks, innermost first, so a
        // failure in the statistics call still frees all three.
        ArcSDEDataStore connection = createConnection();
        try {
            ISession session = connection.getSession(Transaction.AUTO_COMMIT);
            try {
                SeLayer layer = session.getLayer(layerName);
                SeSqlConstruct sqlCons = new SeSqlConstruct(layer.getQualifiedName());
                SeQuery sdeQuery = session.createSeQuery();
                try {
                    SeQueryInfo queryInfo = new SeQueryInfo();
                    queryInfo.setConstruct(sqlCons);
                    SeLayer.SeLayerStats layerStats = sdeQuery.calculateLayerStatistics(queryInfo);
                    // Date.getTime gives milliseconds since the epoch.
                    long time = layerStats.getLastModified().getTime();
                    return time;
                } finally {
                    sdeQuery.close();
                }
            } finally {
                session.dispose();
            }
        } finally {
            connection.dispose();
        }
    }
}
