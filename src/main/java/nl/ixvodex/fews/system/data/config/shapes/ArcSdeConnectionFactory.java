/*
 * Turns fixed ArcSDE connection settings into a GeoTools parameter map once, in the constructor,
 * and opens a new data store from that map on each createConnection call. getLayerModifiedTime and
 * getLayerNames each open their own store and auto-commit session, query it, and dispose the
 * session and then the store in finally blocks, so nothing stays open between calls. Both swallow
 * failures: the modification time falls back to the start of the current day, and the layer list
 * falls back to an empty array. toString lists the layer names, so printing a factory contacts the
 * server.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeQueryInfo;
import com.esri.sde.sdk.client.SeSqlConstruct;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UserPassword;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.arcsde.data.ArcSDEDataStore;
import org.geotools.arcsde.session.ISession;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Transaction;

/**
 * Builds GeoTools ArcSDE data stores from fixed connection parameters and reads layer metadata
 * through a short-lived session.
 */
public final class ArcSdeConnectionFactory implements GeoToolsConnectionFactory {
    private static final Logger log = LogManager.getLogger();

    private final Map<String, String> connectionParameters;
    private final String server;
    private final int port;
    private final String database;
    private final String user;

    public ArcSdeConnectionFactory(String server, int port, String user, String password, String database) {
        // Wraps the plain user and password into a UserPassword before delegating to the main
        // constructor.
        this(server, port, UserPassword.create(user, password), database);
    }

    public ArcSdeConnectionFactory(String server, int port, UserPassword userPassword, String database) {
        // Only the server and credentials are checked here; the port is taken as given, and the
        // database may be null.
        Arguments.require
                .notNull(server)
                .notNullAndNotNone(userPassword);
        this.server = server;
        this.port = port;
        this.database = database;
        this.user = userPassword.getUser();

        // Every value is stored as a string, so the port is converted here.
        connectionParameters = new HashMap<>();
        CollectionUtils.extend(connectionParameters, "dbtype", "arcsde");
        CollectionUtils.extend(connectionParameters, "server", server);
        CollectionUtils.extend(connectionParameters, "port", Integer.toString(port));

        // With no database the "instance" key is left out altogether rather than set to null.
        if (database != null) {
            CollectionUtils.extend(connectionParameters, "instance", database);
        }
        CollectionUtils.extend(connectionParameters, "user", user);
        CollectionUtils.extend(connectionParameters, "password", userPassword.getPassword());
    }

    @Override
    public ArcSDEDataStore createConnection() throws IOException {
        // DataStoreFinder picks the store from the parameter map. The caller owns the returned
        // store and must dispose it, as both methods below do.
        return (ArcSDEDataStore) DataStoreFinder.getDataStore(connectionParameters);
    }

    @Override
    public String getId() {
        // The server alone is the id, so two factories for different databases or users on one
        // server share an id.
        return server;
    }

    @Override
    public long getLayerModifiedTime(String layerName) {
        try {
            // Every call opens and closes its own connection, so repeated calls reconnect each
            // time and do not reuse a session.
            final ArcSDEDataStore dataStore = createConnection();
            try {
                final ISession session = dataStore.getSession(Transaction.AUTO_COMMIT);
                try {
                    final SeLayer layer = session.getLayer(layerName);
                    final SeSqlConstruct sqlConstruct = new SeSqlConstruct(layer.getQualifiedName());
                    // The query selects no columns; it exists only so layer statistics can be
                    // calculated over the layer's own construct.
                    final SeQuery query = session.createAndExecuteQuery(Clasz.strings.emptyArray(), sqlConstruct);
                    final SeQueryInfo queryInfo = new SeQueryInfo();
                    queryInfo.setConstruct(sqlConstruct);
                    final SeLayer.SeLayerStats statistics = query.calculateLayerStatistics(queryInfo);
                    final long modifiedTime = statistics.getLastModified().getTime();
                    // Times at or before the epoch, or after the year 2100, are thrown here and
                    // caught below, so they lead to the fallback.
                    if (modifiedTime <= 0) {
                        throw new IllegalStateException(String.format("Modification time of SDE layer is too old %s", statistics.getLastModified()));
                    } else if (modifiedTime > DateUtils.YEAR2100) {
                        throw new IllegalStateException(String.format("Modification time of SDE layer is far in the future %s", statistics.getLastModified()));
                    }
                    return modifiedTime;
                } finally {
                    // Inner finally blocks run first, so the session is disposed before the store
                    // that created it.
                    session.dispose();
                }
            } finally {
                dataStore.dispose();
            }
        } catch (Exception e) {
            log.error("Failed retrieve SDE layer modification time:%s", e);
            // fall back to the start of the current day
            return DateUtils.floorTime(System.currentTimeMillis(), 0L, 86400000L);
        }
    }

    @Override
    public String toString() {
        // Calls getLayerNames, which connects to the server. Converting this object to text
        // therefore costs a round trip and, on failure, shows an empty layer list.
        return String.format("database %s at server %s at port %d for user %s available layers %s", database, server, port, user, TextUtils.join(getLayerNames(),';'));
    }

    private String[] getLayerNames() {
        try {
            final ArcSDEDataStore dataStore = createConnection();
            try {
                final ISession session = dataStore.getSession(Transaction.AUTO_COMMIT);
                try {
                    // Each element returned by getLayers is cast to SeLayer and mapped to its
                    // name, keeping the session's order.
                    return Clasz.strings.newArrayFromMapped(session.getLayers(), layer -> ((SeLayer) layer).getName());
                } finally {
                    session.dispose();
                }
            } finally {
                dataStore.dispose();
            }
        } catch (Exception e) {
            // Any failure, including a connection error, yields an empty array, so toString never
            // throws because of the server.
            return Clasz.strings.emptyArray();
        }
    }

}
