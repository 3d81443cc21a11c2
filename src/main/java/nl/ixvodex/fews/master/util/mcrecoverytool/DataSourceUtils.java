/*
 * Creates ExtendedDataSource instances for the recovery tool, either for an embedded database file
 * of a given format or from the databases named in a clientConfig XML file. For a client config,
 * the file is unmarshalled with environment variables resolved. DataSourceCastorUtils is then
 * asked for URL, user and password entries. If it finds none, the first database server of the
 * connections choice is used instead. Each resulting entry is passed to
 * DataSourceCastorUtils.createDataSource with the user name and connection count.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.UrlUserPassword;

public final class DataSourceUtils {

    private DataSourceUtils() {
    }

    /**
     * Every supported format creates the database if it is missing, uses the FEWS SQL preprocessor
     * and allows 10 connections. For Firebird the file is the database file itself, while for
     * Derby and HSQLDB it is a directory.
     */
    public static ExtendedDataSource createDataSource(final File file, final DatabaseReplicator.Format format) throws SQLException {
        switch (format) {
            case FIREBIRD:
                return new FirebirdExtendedDataSource.Builder()
                        .setFdb(file)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            case DERBY:
                return new DerbyExtendedDataSource.Builder()
                        .setDir(file)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            case HSQLDB:
                return new HyperExtendedDataSource.Builder()
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setDir(file)
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            default:
                // Any format constant without a case above ends here.
                throw new IllegalArgumentException("Unknown format " + format);
        }
    }

    /**
     * Returns null when the choice is null or has neither a server connection group nor any listed
     * connection.
     */
    private static DatabaseServerClientConfigComplexType getDatabaseServer(final ConnectionsChoice choice) {
        if (choice == null) return null;

        // first check if only one
        if (choice.getServerConnectionGroup() != null) {
            return choice.getServerConnectionGroup().getDatabaseServer();
        }

        // and if not then get first
        if (choice.getConnectionCount() > 0) return choice.getConnection(0).getServerConnectionGroup().getDatabaseServer();

        return null;
    }

    static ExtendedDataSource[] getDataSourcesFromClientConfigFile(
            final ConfigFile file,
            final String userName) throws Exception {
        // The public entry point fixes the connection count at 1 for each data source.
        return getDataSourcesFromClientConfigFile(file, userName, 1);
    }

    private static ExtendedDataSource[] getDataSourcesFromClientConfigFile(
            final ConfigFile file,
            final String userName,
            final int connectionCount) throws Exception {
        // Entries come from the direct URL lookup or from the connections-choice fallback. An
        // empty array comes back only when the config has no connections choice.
        final UrlUserPassword[] databaseUrlUserPasswordFromClientConfigFile = getDatabaseUrlUserPasswordFromClientConfigFile(file);

        // Each entry is mapped to a data source that uses the given user name and connection
        // count, with the config file path passed as a string.
        return ExtendedDataSource.clasz.newArrayFromMapped(
                databaseUrlUserPasswordFromClientConfigFile,
                given0 -> DataSourceCastorUtils.createDataSource(
                        userName,
                        connectionCount,
                        false,
                        false,
                        new FewsTableModificationTimes(),
                        new FewsRemoteDatabaseServerTime(),
                        new FewsSqlPreprocessor(),
                        null,
                        file.toString(),
                        given0,
                        false
                ));
    }

    private static UrlUserPassword[] getDatabaseUrlUserPasswordFromClientConfigFile(final ConfigFile file) throws Exception {
        // resolve environment variables referenced in the clientConfig while reading it

        final ClientConfigComplexType configFile = CastorUtils.unmarshal(new File(file.toString()),
                ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(SystemUtils.getenv()));
        // The direct URL, user and password entries in the config are tried first.
        final UrlUserPassword[] databaseUrlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(configFile, file.toString());

        // A null or empty result falls through to the connections choice rather than being
        // returned.
        if (databaseUrlUserPassword != null && databaseUrlUserPassword.length > 0) {
            return databaseUrlUserPassword;
        }

        final ConnectionsChoice connectionsChoice = configFile.getConnectionsChoice();
        // With no connections choice at all, the caller gets an empty array instead of an
        // exception.
        if (connectionsChoice == null) return UrlUserPassword.clasz.emptyArray();

        // The fallback uses the server from the single server connection group, or else from the
        // first listed connection.
        final UrlUserPassword databaseUrlUserPassword1 = DataSourceCastorUtils.getDatabaseUrlUserPassword(
                getDatabaseServer(connectionsChoice), file.toString(), file.toString());
        if(databaseUrlUserPassword1 != null) return new UrlUserPassword[]{databaseUrlUserPassword1};
        // Reached when the fallback server yields no entry, so the lookup stops with an exception
        // instead of returning no data sources.
        throw new IllegalStateException("No databases have been configured in the clientConfig.xml file. Tool cannot be run.");
    }
}
