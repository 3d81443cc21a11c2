/*
 * Reads a client config XML file and turns its database connections into data sources or
 * URL/user/password entries. The connection list from DataSourceCastorUtils is used first. When
 * that list is empty, the tool falls back to a single database server found under the connections
 * choice, either in a server connection group or in the first connection. Each resulting entry
 * becomes a data source carrying the caller's application name and connection limit.
 */
package nl.ixvodex.fews.master.tools;

import java.io.File;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.function.BiFunction;

public final class DatabaseInitializationClientConfigUtils {
    private DatabaseInitializationClientConfigUtils() {
    }

    /**
     * Returns the server of the direct server connection group if there is one, otherwise that of
     * the first listed connection; further connections are ignored, and null is returned when
     * there are none.
     */
    private static DatabaseServerClientConfigComplexType getDatabaseServer(ConnectionsChoice connections) {
        if (connections == null)
            return null;
        if (connections.getServerConnectionGroup() != null)
            return connections.getServerConnectionGroup().getDatabaseServer();
        return connections.getConnectionCount() > 0? connections.getConnection(0).getServerConnectionGroup().getDatabaseServer() : null;
    }

    /**
     * Uses a limit of one connection per data source.
     */
    public static ExtendedDataSource[] getDataSourcesFromClientConfigFile(File clientConfigFile, String applicationName) throws Exception {
        return getDataSourcesFromClientConfigFile(clientConfigFile, applicationName, 1);
    }

    /**
     * Every entry gets the same application name and connection limit, plus its own
     * modification-time, server-time and SQL preprocessor objects, and the config file path.
     */
    public static ExtendedDataSource[] getDataSourcesFromClientConfigFile(File clientConfigFile, String applicationName, int maxConnections) throws Exception {
        UrlUserPassword[] databases = getDatabaseUrlUserPasswordFromClientConfigFile(clientConfigFile);
        return ExtendedDataSource.clasz.newArrayFromMapped(databases, databaseUrl -> DataSourceCastorUtils.createDataSource(
                applicationName, maxConnections, false, false, new FewsTableModificationTimes(),
                new FewsRemoteDatabaseServerTime(), (BiFunction) new FewsSqlPreprocessor(), null,
                clientConfigFile.getPath(), databaseUrl, false
        ));
    }

    /**
     * The connection list comes first; the fallback is only reached when that list is null or
     * empty.
     */
    public static UrlUserPassword[] getDatabaseUrlUserPasswordFromClientConfigFile(File clientConfigFile) throws Exception {
        ClientConfigComplexType clientConfig = CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
        UrlUserPassword[] databases = DataSourceCastorUtils.getDatabaseUrlUserPassword(clientConfig, clientConfigFile.getPath());
        if (databases != null && databases.length > 0)
            return databases;
        ConnectionsChoice connectionsChoice = clientConfig.getConnectionsChoice();
        // Without a connections choice the result is an empty array rather than an error, so
        // callers looping over it do nothing.
        if (connectionsChoice == null)
            return UrlUserPassword.clasz.emptyArray();
        UrlUserPassword urlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(getDatabaseServer(connectionsChoice), clientConfigFile.getName(), clientConfigFile.getPath());
        // A connections choice that yields no server is treated as a configuration error.
        if (urlUserPassword == null)
            throw new IllegalStateException("No databases have been configured in the clientConfig.xml file. The Database Initialization Tool cannot be run");
        return new UrlUserPassword[] {urlUserPassword};
    }
}
