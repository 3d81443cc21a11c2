/*
 * Turns parsed client configuration objects into ExtendedDataSource instances, choosing the
 * implementation from a JDBC URL prefix, from an obsolete server-type element, or from the
 * extension of a database file. createDataSources walks the configured connections and sends each
 * one through the private connection overload. That overload supplies the Fews* helper objects and
 * passes control on to the public server overload, which picks between the URL form and the
 * obsolete server/port/instance form. createExternalDataSource handles a separate configuration
 * that names either a server or a local database file. Passwords are read plain or decrypted along
 * the way, and configLocation is appended to error and log messages so the offending configuration
 * can be found.
 */
package nl.ixvodex.fews.common.sql;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.sql.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.log4j.Logger;

/**
 * Holds no state besides the logger; every entry point is static.
 */
public final class DataSourceCastorUtils {
    private static final Logger log = Logger.getLogger(DataSourceCastorUtils.class);

    private DataSourceCastorUtils() {
    }

    /**
     * Returns an empty array rather than null when the config has no choice element or no
     * connections sequence, so callers can iterate without checks.
     * defaultMaxConnectionsPerDataSource becomes the connection count of each created source, and
     * dbLogPrefix is passed down as the logger id.
     */
    public static ExtendedDataSource[] createDataSources(final ClientConfigComplexType clientConfigComplexType, final String dbLogPrefix, final int defaultMaxConnectionsPerDataSource, final boolean isPlot, final String configLocation) throws Exception {
        final ClientConfigComplexTypeChoice clientConfigComplexTypeChoice = clientConfigComplexType.getClientConfigComplexTypeChoice();
        if (clientConfigComplexTypeChoice == null)
            return ExtendedDataSource.clasz.emptyArray();
        final ConnectionsSequence connectionsSequence = clientConfigComplexTypeChoice.getConnectionsSequence();
        if (connectionsSequence == null)
            return ExtendedDataSource.clasz.emptyArray();
        // Each element of the connection list arrives as Object and is cast to
        // ClientConnectionComplexType before the private overload below builds it.
        return ExtendedDataSource.clasz.newArrayFromMapped(connectionsSequence.getConnectionsSequenceChoice().getConnection(), (final Object connectionType) -> createDataSource((ClientConnectionComplexType) connectionType, dbLogPrefix, defaultMaxConnectionsPerDataSource, isPlot, configLocation));
    }

    /**
     * Builds one configured connection with fresh FewsTableModificationTimes,
     * FewsRemoteDatabaseServerTime and FewsSqlPreprocessor instances and no logging backup source.
     */
    private static ExtendedDataSource createDataSource(final ClientConnectionComplexType connectionType, final String dbLogPrefix, final int defaultMaxConnectionsPerDataSource, final boolean isPlot, final String configLocation) throws Exception {
        try {
            return createDataSource(connectionType.getServerConnectionGroup().getDatabaseServer(), dbLogPrefix, defaultMaxConnectionsPerDataSource, isPlot, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null,configLocation);
        } catch (final SQLException e) {
            // An SQLException is rethrown as IllegalStateException carrying the connection's
            // configured name, so the failing entry can be identified; other exceptions propagate
            // unchanged.
            throw new IllegalStateException("Error while connecting to dataSource: '" + connectionType.getName() + "' . Make sure all configured dataSources can be connected.", e);
        }
    }


    /**
     * A configured server element takes precedence over a database file. For a server, no
     * TableModificationTimes is given, EmbeddedDatabaseServerTime supplies the time, and the SQL
     * preprocessor returns each statement unchanged. For a file, createDatabase decides whether a
     * missing database is created.
     */
    public static ExtendedDataSource createExternalDataSource(final DatabaseChoice externalDataSource, final String loggerId, final int maxConnections, final boolean isPlot, final boolean createDatabase, final String configLocation) throws Exception {
        if (externalDataSource.getDatabaseServer() != null)
            return createDataSource(externalDataSource.getDatabaseServer(), loggerId, maxConnections,isPlot, null,
                    new EmbeddedDatabaseServerTime(), (connection, sql) -> sql, null,configLocation);

        final File dbFile = new File(externalDataSource.getDatabaseFile());
        // The extension is compared case-insensitively, so both data.mdb and DATA.MDB select the
        // MsAccess builder.
        final String dbFileExt = FileUtils.getFileExt(dbFile);
        if ("mdb".equalsIgnoreCase(dbFileExt))
            return new MsAccessExtendedDataSource.Builder()
                    .setMdb(dbFile)
                    .setConnectionCount(maxConnections)
                    .setAllowEventDispatchThreadConnection(isPlot)
                    .setCreateIfNotExist(createDatabase)
                    .create();
        if ("fdb".equalsIgnoreCase(dbFileExt))
            return new FirebirdExtendedDataSource.Builder()
                    .setFdb(dbFile)
                    .setConnectionCount(maxConnections)
                    .setAllowEventDispatchThreadConnection(isPlot)
                    .setCreateIfNotExist(createDatabase)
                    .create();
        // For the hsqldb and derby extensions the path is handed to setDir, so it names a database
        // directory rather than a single file.
        if ("hsqldb".equalsIgnoreCase(dbFileExt))
            return new HyperExtendedDataSource.Builder()
                    .setDir(dbFile)
                    .setConnectionCount(maxConnections)
                    .setAllowEventDispatchThreadConnection(isPlot)
                    .setCreateIfNotExist(createDatabase)
                    .create();
        if ("derby".equalsIgnoreCase(dbFileExt))
            return new DerbyExtendedDataSource.Builder()
                    .setDir(dbFile)
                    .setConnectionCount(maxConnections)
                    .setAllowEventDispatchThreadConnection(isPlot)
                    .setCreateIfNotExist(createDatabase)
                    .create();
        // Any other extension ends here, and the message names both the file and the config
        // location.
        throw new Exception("Unknown database file format\n" + dbFile+'\n'+configLocation);
    }

    /**
     * Routes on the form the server element uses: the URL sequence when present, otherwise the
     * obsolete type/name/port/instance sequence. Only the URL path uses the
     * tableModificationTimes, serverTime and sqlPreprocessor arguments; the obsolete path creates
     * its own Fews* helper objects instead.
     */
    public static ExtendedDataSource createDataSource(final DatabaseServerClientConfigComplexType serverConnectionType, final String dbLogPrefix, final int maxConnections, final boolean isPlot, final TableModificationTimes tableModificationTimes, final ServerTime serverTime, final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor, final ExtendedDataSource loggingBackupDataSource,final String configLocation) throws Exception {
        if (serverConnectionType.getDatabaseServerSequence() != null)
            return createDataSource(serverConnectionType.getDatabaseServerSequence(), dbLogPrefix, maxConnections, isPlot, tableModificationTimes, serverTime, sqlPreprocessor, loggingBackupDataSource,configLocation);
        else {
            // The obsolete dbServerType/dbServerName/dbServerPort/dbInstanceName elements are only supported for backwards compatibility.
            final ObsoleteDatabaseServerSequence obsoleteDatabaseServerSequence = serverConnectionType.getObsoleteDatabaseServerSequence();
            // This overload takes its arguments in a different order, with configLocation before
            // the logger id.
            final ExtendedDataSource dataSource = createDataSource(obsoleteDatabaseServerSequence, maxConnections, isPlot, configLocation, dbLogPrefix, loggingBackupDataSource);
            // The warning quotes the URL that the obsolete elements were turned into, so the user
            // can paste it into the config as the replacement.
            log.warn("Config.Warn: Please specify <url>" + dataSource.getUrl() + "</url> instead of dbServerType/dbServerName/dbServerPort/dbInstanceName. These elements are obsolete since FEWS 2012.01\n" + configLocation);
            return dataSource;
        }
    }

    /**
     * Resolves the credentials first, then dispatches on the URL prefix; prefixes are tested in
     * order and the first match decides the implementation.
     */
    private static ExtendedDataSource createDataSource(final DatabaseServerSequence databaseServerSequence, final String loggerId, final int maxConnections, final boolean isPlot, final TableModificationTimes tableModificationTimes, final ServerTime serverTime, final BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor, final ExtendedDataSource loggingBackupDataSource, final String configLocation) throws Exception {
        final String user;
        final String decryptedPassword;
        final UserAndPassword serverUserAndPassword = databaseServerSequence.getUserAndPassword();
        // With no user/password element, both user and password stay null.
        if (serverUserAndPassword == null) {
            user = null;
            decryptedPassword = null;
        } else {
            user = serverUserAndPassword.getUser();
            final UserAndPasswordChoice serverChoice = serverUserAndPassword.getUserAndPasswordChoice();
            // A user without a password choice keeps the user name and passes a null password.
            if (serverChoice == null)
                decryptedPassword = null;
            else if (serverChoice.getPassword() != null) {
                // A plain password is used as is; its encrypted form is computed only to be shown
                // in the logged error so the config can be updated.
                decryptedPassword = serverChoice.getPassword();

                final String encryptedPassword = EncryptionUtils.encrypt(decryptedPassword, "<encryption-key>");
                log.error("Database password is not encrypted in the client config file. Replace the <password> with <encryptedPassword>" + encryptedPassword + "</encryptedPassword>\n" + configLocation);
            } else {
                try {
                    // A decryption failure becomes a RuntimeException quoting the encrypted value
                    // and the config location.
                    decryptedPassword = EncryptionUtils.decrypt(serverChoice.getEncryptedPassword(), "<encryption-key>");
                } catch (Exception e) {
                    throw new RuntimeException("Invalid encrypted password " + serverChoice.getEncryptedPassword() + '\n' + configLocation);// was not encrypted with correct password
                }
            }
        }
        final String url = databaseServerSequence.getUrl();
        final String oraclePrefix = "jdbc:oracle:thin:";
        // The Oracle, PostgreSQL and jTDS SQL Server sources take the URL unchanged, together with
        // every argument of this method except configLocation.
        if (url.startsWith(oraclePrefix))
            return new OracleExtendedDataSource(url, user, decryptedPassword, loggerId, serverTime, tableModificationTimes, sqlPreprocessor, maxConnections, isPlot, loggingBackupDataSource);
        final String pgPrefix = "jdbc:postgresql:";
        if (url.startsWith(pgPrefix))
            return new PostgreSqlExtendedDataSource(url, user, decryptedPassword, loggerId, serverTime, tableModificationTimes, sqlPreprocessor, maxConnections, isPlot, loggingBackupDataSource);
        final String msSqlPrefix = "jdbc:jtds:sqlserver:";
        if (url.startsWith(msSqlPrefix))
            return new SqlServerExtendedDataSource(url, user, decryptedPassword, loggerId, serverTime, tableModificationTimes, sqlPreprocessor, maxConnections, isPlot, loggingBackupDataSource);
        final String hyperPrefix = "jdbc:hsqldb:file:";
        if (url.startsWith(hyperPrefix)) {
            // The path after the prefix is resolved against the working directory, so
            // jdbc:hsqldb:file:data/db becomes the absolute form of data/db.
            final File hyperDir = new File(url.substring(hyperPrefix.length())).getAbsoluteFile();
            // This builder always creates a missing database and receives neither the logger id,
            // the server time nor the backup data source.
            return new HyperExtendedDataSource.Builder()
                    .setConnectionCount(maxConnections)
                    .setAllowEventDispatchThreadConnection(isPlot)
                    .setCreateIfNotExist(true)
                    .setDir(hyperDir)
                    .setTableModificationTimes(tableModificationTimes)
                    .setSqlPreprocessor(sqlPreprocessor)
                    .create();
        }
        final String vjdbcPrefix = "jdbc:vjdbc:";
        if (url.startsWith(vjdbcPrefix)) {
            // A VJDBC URL must end with FewsDatabase, matching the instance name that the obsolete
            // form below enforces.
            if (!url.endsWith("FewsDatabase"))
                throw new RuntimeException("VJDBC url should end with FewsDatabase\n" + url+'\n' + configLocation);
            // Unlike the other server sources, the VJDBC source receives no logger id.
            return new VjdbcExtendedDataSource(url, user, decryptedPassword, serverTime, tableModificationTimes, sqlPreprocessor, maxConnections, isPlot, loggingBackupDataSource);
        }
        // Any other prefix is rejected with the URL and config location; for example,
        // jdbc:hsqldb:mem: does not match the file prefix above and lands here.
        throw new RuntimeException("Unsupported database type specified in url\n" + url+'\n' + configLocation);
    }

    /**
     * Builds a source from separate type, server, port and instance values by formatting a JDBC
     * URL for the chosen type. The password is handled as in the URL overload, except that the
     * password choice element is expected to be present because it is read without a null check.
     */
    private static ExtendedDataSource createDataSource(final ObsoleteDatabaseServerSequence obsoleteDatabaseServerSequence, final int maxConnections, final boolean isPlot, String configLocation, final String loggerId, final ExtendedDataSource loggingBackupDataSource) throws Exception {
        final String dbInstanceUser = obsoleteDatabaseServerSequence.getDbInstanceUser();
        final ObsoleteDatabaseServerSequenceChoice choice = obsoleteDatabaseServerSequence.getObsoleteDatabaseServerSequenceChoice();
        final String password;
        // A plain dbInstancePassword is used as is, and its encrypted form is logged as the
        // suggested replacement.
        if (choice.getDbInstancePassword() != null) {
            password = choice.getDbInstancePassword();

            final String encryptedPassword = EncryptionUtils.encrypt(password, "<encryption-key>");
            log.error("Database password is not encrypted in the client config file. Replace the <dbInstancePassword> with <dbInstanceEncryptedPassword>" + encryptedPassword + "</dbInstanceEncryptedPassword>\n" + configLocation);
        } else { // may assume encrypted password
            try {
                password = EncryptionUtils.decrypt(choice.getDbInstanceEncryptedPassword(), "<encryption-key>");
            } catch (Exception e) {
                throw new RuntimeException("Invalid encrypted password " + choice.getDbInstanceEncryptedPassword() + '\n' + configLocation);// was not encrypted with correct password
            }
        }

        final String dbServerName = obsoleteDatabaseServerSequence.getDbServerName();
        final String dbInstanceName = obsoleteDatabaseServerSequence.getDbInstanceName();
        // A port of 0 is treated as unset and replaced by a per-type default.
        int dbServerPort = obsoleteDatabaseServerSequence.getDbServerPort();
        if (obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.ORACLE) {
            if (dbServerPort == 0)
                dbServerPort = 1521;
            // Example: server dbhost, port 0 and instance ORCL give
            // jdbc:oracle:thin:@dbhost:1521:ORCL.
            return new OracleExtendedDataSource(String.format("jdbc:oracle:thin:@%s:%d:%s", dbServerName, dbServerPort, dbInstanceName), dbInstanceUser, password, loggerId, new FewsRemoteDatabaseServerTime(), new FewsTableModificationTimes(), new FewsSqlPreprocessor(), maxConnections, isPlot, loggingBackupDataSource);
        } else if (obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.POSTGRESQL) {
            if (dbServerPort == 0)
                dbServerPort = 5432;
            return new PostgreSqlExtendedDataSource(String.format("jdbc:postgresql://%s:%d/%s", dbServerName, dbServerPort, dbInstanceName), dbInstanceUser, password, loggerId, new FewsRemoteDatabaseServerTime(), new FewsTableModificationTimes(), new FewsSqlPreprocessor(), maxConnections, isPlot, loggingBackupDataSource);
        } else if (obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.SQLSERVER) {
            if (dbServerPort == 0)
                dbServerPort = 1433;
            return new SqlServerExtendedDataSource(String.format("jdbc:jtds:sqlserver://%s:%d;DatabaseName=%s", dbServerName, dbServerPort, dbInstanceName), dbInstanceUser, password, loggerId, new FewsRemoteDatabaseServerTime(), new FewsTableModificationTimes(), new FewsSqlPreprocessor(), maxConnections, isPlot, loggingBackupDataSource);
        } else if (obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC) {
            if (dbServerPort == 0)
                dbServerPort = 2000;
            if (!dbInstanceName.equals("FewsDatabase"))
                throw new RuntimeException("Instance name should be FewsDatabase for vjdbc connection\n" + configLocation);
            return new VjdbcExtendedDataSource(String.format("jdbc:vjdbc:rmi://%s:%d/VJdbc,%s", dbServerName, dbServerPort, dbInstanceName), dbInstanceUser, password, new FewsRemoteDatabaseServerTime(), new FewsTableModificationTimes(), new FewsSqlPreprocessor(), maxConnections, isPlot, loggingBackupDataSource);
        } else
            throw new RuntimeException();
    }
}
