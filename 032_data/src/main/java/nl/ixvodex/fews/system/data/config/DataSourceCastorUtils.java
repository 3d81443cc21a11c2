/*
 * Builds an ExtendedDataSource from the parsed client database configuration. The public entry
 * point either hands a configured database server to the server overloads or picks an embedded
 * database by the extension of the configured database file. Server settings come in two shapes.
 * One is a sequence holding a JDBC URL, whose prefix selects the driver-specific data source. The
 * other is an older sequence with separate type, host, port and instance fields, from which a URL
 * is assembled for the same data source classes. Both server paths resolve the password first and
 * give every server data source the GMT time zone.
 */
package nl.ixvodex.fews.system.data.config;

import java.io.File;

import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequenceChoice;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.oracle.OracleExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Holds only static factory methods; the private constructor keeps it from being instantiated.
 */
public final class DataSourceCastorUtils {
    private static final Logger log = Logger.getLogger(DataSourceCastorUtils.class);

    private DataSourceCastorUtils() {
    }

    /**
     * A configured server takes precedence, so the file branch runs only without one, and
     * createIfNotExist is used only for embedded files. Extensions match case-insensitively: for
     * example "data/local.HSQLDB" yields a HyperExtendedDataSource using that path as its
     * directory.
     */
    public static ExtendedDataSource createDataSource(DatabaseChoice choice, String applicationName, int connectionCount, boolean allowEventDispatchThreadConnection,
                                                      boolean createIfNotExist, String configFile)
            throws Exception {
        if (choice.getDatabaseServer() != null)
            return createDataSource(choice.getDatabaseServer(), applicationName, connectionCount, allowEventDispatchThreadConnection, configFile);
        File file = new File(choice.getDatabaseFile());
        String ext = FileUtils.getFileExt(file);
        if ("mdb".equalsIgnoreCase(ext))
            return new MsAccessExtendedDataSource
                    .Builder()
                    .setMdb(file)
                    .setConnectionCount(connectionCount)
                    .setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
                    .setCreateIfNotExist(createIfNotExist)
                    .create();
        if ("fdb".equalsIgnoreCase(ext))
            return new FirebirdExtendedDataSource
                    .Builder()
                    .setFdb(file)
                    .setConnectionCount(connectionCount)
                    .setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
                    .setCreateIfNotExist(createIfNotExist)
                    .create();
        if ("hsqldb".equalsIgnoreCase(ext))
            return new HyperExtendedDataSource
                    .Builder()
                    .setDir(file)
                    .setConnectionCount(connectionCount)
                    .setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
                    .setCreateIfNotExist(createIfNotExist)
                    .create();
        // Derby is the only embedded database given an explicit time zone, GMT, matching the
        // server data sources.
        if ("derby".equalsIgnoreCase(ext))
            return new DerbyExtendedDataSource
                    .Builder()
                    .setDir(file).setTimeZone(TimeZoneUtils.GMT)
                    .setConnectionCount(connectionCount)
                    .setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
                    .setCreateIfNotExist(createIfNotExist)
                    .create();
        // Any other extension, or none, ends here; the message names both the file and the config
        // file so the bad entry can be found.
        throw new DataStoreException("Unknown database file format\n" + file + '\n' + configFile);
    }

    /**
     * Expects exactly one of the two sequences to be set: the else branch takes the obsolete one
     * without checking it. Note that the private overload takes applicationName last.
     */
    public static ExtendedDataSource createDataSource(DatabaseServerClientConfigComplexType complexType, String applicationName,
                                                      int connectionCount, boolean allowEventDispatchThreadConnection, String configFile)
            throws Exception {
        if (complexType.getDatabaseServerSequence() != null)
            return createDataSource(complexType.getDatabaseServerSequence(), applicationName, connectionCount, allowEventDispatchThreadConnection, configFile);
        else { // complexType.getObsoleteDatabaseServerSequence() != null
            ExtendedDataSource res = createDataSource(complexType.getObsoleteDatabaseServerSequence(), connectionCount, allowEventDispatchThreadConnection, configFile, applicationName);
            // The warning echoes the URL built from the obsolete fields, so the user can paste it
            // into the config as the replacement.
            log.warn("Config.Warn: Please specify <url>" + res.getUrl() + "</url> instead of dbServerType/dbServerName/dbServerPort/dbInstanceName. These elements are obsolete since FEWS 2012.01\n" + configFile);
            return res;
        }
    }

    public static ExtendedDataSource createDataSource(DatabaseServerSequence complexType, String applicationName,
                                                      int connectionCount, boolean allowEventDispatchThreadConnection, String configFile)
            throws Exception {
        // With no UserAndPassword element, user and password are both null. With the element but
        // no choice, only the password is null. A plain password is used as is. An encrypted one
        // is decrypted with the same key used for the logged suggestion, so that suggested value
        // round-trips.
        String user, password;
        UserAndPassword userAndPassword = complexType.getUserAndPassword();
        if (userAndPassword == null) {
            user = password = null;
        } else {
            user = userAndPassword.getUser();
            UserAndPasswordChoice choice = userAndPassword.getUserAndPasswordChoice();
            if (choice == null) {
                password = null;
            } else if (choice.getPassword() != null) {
                password = choice.getPassword();
                // Encrypts the plain password only to print the value the user should store in the
                // config; the connection still uses the plain text.
                String encrypt = EncryptionUtils.encrypt(password, "encryption-key-goes-here");
                log.error("Database password is not encrypted in the client config file. Replace the <password> with <encryptedPassword>" + encrypt + "</encryptedPassword>\n" + configFile);
            } else {
                try {
                    password = EncryptionUtils.decrypt(choice.getEncryptedPassword(), "encryption-key-goes-here");
                } catch (Exception e) {
                    // Any decryption failure becomes a RuntimeException naming the stored value
                    // and the config file, so startup stops here.
                    throw new RuntimeException("Invalid encrypted password " + choice.getEncryptedPassword() + '\n' + configFile);
                }
            }
        }
        String url = complexType.getUrl();
        if (url.startsWith("jdbc:oracle:thin:"))
            return new OracleExtendedDataSource(url, user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        else if (url.startsWith("jdbc:postgresql:"))
            return new PostgreSqlExtendedDataSource(url, user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        else if (url.startsWith("jdbc:jtds:sqlserver:"))
            return new SqlServerExtendedDataSource(url, user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        else if (url.startsWith("jdbc:vjdbc:")) {
            // Requiring this suffix matches the obsolete path, which only accepts the instance
            // name FewsDatabase for VJDBC.
            if (!url.endsWith("FewsDatabase"))
                throw new RuntimeException("VJDBC url should end with FewsDatabase\n" + url + '\n' + configFile);
            return new VjdbcExtendedDataSource(url, user, password, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        } else {
            throw new RuntimeException("Unsupported database type specified in url\n" + url + '\n' + configFile);
        }
    }

    /**
     * Unlike the URL path, this assumes the password choice is present. A port of 0 means none was
     * configured and is replaced by the default for the server type before the URL is formatted.
     */
    private static ExtendedDataSource createDataSource(ObsoleteDatabaseServerSequence complexType, int connectionCount,
                                                     boolean allowEventDispatchThreadConnection, String configFile, String applicationName)
            throws Exception {
        String user = complexType.getDbInstanceUser();
        ObsoleteDatabaseServerSequenceChoice choice = complexType.getObsoleteDatabaseServerSequenceChoice();
        String password;
        if (choice.getDbInstancePassword() != null) {
            password = choice.getDbInstancePassword();
            String encrypt = EncryptionUtils.encrypt(password, "encryption-key-goes-here");
            log.error("Database password is not encrypted in the client config file. Replace the <dbInstancePassword> with <dbInstanceEncryptedPassword>" + encrypt + "</dbInstanceEncryptedPassword>\n" + configFile);
        } else {
            try {
                password = EncryptionUtils.decrypt(choice.getDbInstanceEncryptedPassword(), "encryption-key-goes-here");
            } catch (Exception e) {
                throw new RuntimeException("Invalid encrypted password " + choice.getDbInstanceEncryptedPassword() + '\n' + configFile);
            }
        }

        String hostName = complexType.getDbServerName();
        String instanceName = complexType.getDbInstanceName();
        int serverPort = complexType.getDbServerPort();
        if (complexType.getDbServerType() == ClientConfigDbServerEnumStringType.ORACLE) {
            if (serverPort == 0) serverPort = 1521;
            // For example, host "dbhost", port 0 and instance "FEWS" give
            // "jdbc:oracle:thin:@dbhost:1521:FEWS".
            return new OracleExtendedDataSource(String.format("jdbc:oracle:thin:@%s:%d:%s", hostName, serverPort, instanceName), user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        } else if (complexType.getDbServerType() == ClientConfigDbServerEnumStringType.POSTGRESQL) {
            if (serverPort == 0) serverPort = 5432;
            return new PostgreSqlExtendedDataSource(String.format("jdbc:postgresql://%s:%d/%s", hostName, serverPort, instanceName), user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        } else if (complexType.getDbServerType() == ClientConfigDbServerEnumStringType.SQLSERVER) {
            if (serverPort == 0) serverPort = 1433;
            return new SqlServerExtendedDataSource(String.format("jdbc:jtds:sqlserver://%s:%d;DatabaseName=%s", hostName, serverPort, instanceName), user, password, applicationName, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        } else if (complexType.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC) {
            if (serverPort == 0) serverPort = 2000;
            if (!instanceName.equals("FewsDatabase"))
                throw new RuntimeException("Instance name should be FewsDatabase for vjdbc connection\n" + configFile);
            return new VjdbcExtendedDataSource(String.format("jdbc:vjdbc:rmi://%s:%d/VJdbc,%s", hostName, serverPort, instanceName), user, password, TimeZoneUtils.GMT, connectionCount, allowEventDispatchThreadConnection);
        } else {
            throw new RuntimeException();
        }
    }


}
