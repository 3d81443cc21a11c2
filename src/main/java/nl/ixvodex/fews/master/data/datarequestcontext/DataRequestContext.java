/*
 * Holds the database access for one request in one of three modes: a JDBC connection it opens
 * itself from the database properties, a DatabaseConnection handed in by the caller, or
 * connections drawn from a DataSource. getDBConnection is the single way callers get a
 * DatabaseConnection, and in DataSource mode it swaps in a fresh connection on each call made
 * outside a transaction. close() only closes the raw connection this object opened or drew itself,
 * never one passed in. A static block also resets the native library search path when the class
 * loads.
 */
package nl.ixvodex.fews.master.data.datarequestcontext;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.dataaccess.ConnectionFactory;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.JdbcDialect;
import nl.ixvodex.fews.master.data.dataaccess.MCDataSource;

import org.apache.log4j.Logger;

public abstract class DataRequestContext extends RequestContext {
    private static final Logger log = Logger.getLogger(DataRequestContext.class);
    private final static String PROP_DATABASE_FETCHSIZE = "database.fetchsize";
    /**
     * Raw connection this context owns and must close; stays null when the caller supplied the
     * DatabaseConnection.
     */
    private Connection connection = null;
    private DatabaseConnection databaseConnection;
    private DataSource dataSource = null;
    /**
     * Stays null, and is passed on as null, when database.fetchsize is absent or not an integer.
     */
    private Integer fetchSize = null;
    /**
     * Passed unchanged to each DatabaseConnection built here; null in the DataSource constructor.
     */
    private final Boolean autoCommitOn;

    /**
     * Builds the DataSource once and caches it, so applicationName only takes effect on the first
     * call. That first call opens one connection just to read the schema name and closes it again
     * through try-with-resources. Once the field is set, getDBConnection draws from this
     * DataSource on its next call outside a transaction and closes any connection this context
     * held before, including one it opened itself.
     */
    public DataSource getDataSource(String applicationName) throws MCException, SQLException {
        if ( dataSource == null ) {
            JdbcDialect jdbcDialect = JdbcDialect.forDriverClass(getProperty("database.driverclass"));
            ConnectionFactory connectionFactory = new ConnectionFactory(
                applicationName,
                jdbcDialect,
                getProperty("database.connection.string"),
                getOptionalProperty("database.connection.userid"),
                getOptionalProperty("database.connection.password"),
                10 * 60 * 1000L );
            try (Connection connection = connectionFactory.getConnection()) {
                String schema = jdbcDialect.getSchema(connection);
                dataSource = new MCDataSource(schema, connectionFactory, 4, 10 * 60 * 1000L, false, true);
                return dataSource;
            }
        }
        return dataSource;
    }

    public DataRequestContext(ProcessContext theProcessContext, Source theSource) throws MCException {
        this(theProcessContext, theSource, (DatabaseConnection) null, null);
    }
    public DataRequestContext(ProcessContext theProcessContext, Source theSource, DatabaseConnection databaseConnection) throws MCException {
        this(theProcessContext, theSource, databaseConnection, null);
    }
    public DataRequestContext(ProcessContext theProcessContext, Source theSource, DatabaseConnection databaseConnection, Boolean autoCommitOn) throws MCException {
        super(theProcessContext, theSource);
        this.autoCommitOn = autoCommitOn;

        String driverClass = getOptionalProperty("database.driverclass");
        if(driverClass != null && databaseConnection == null) {
            // No connection given: create an own JDBC connection from the database properties.
            try {
                // Loads the driver class so DriverManager can find it; a missing class is treated
                // as fatal.
                Class.forName(driverClass);
            } catch (ClassNotFoundException e) {
                throw new MCFatalException("Couldn't load JDBC driver", e);
            }

            try {
                Properties properties = new Properties();
                JdbcDialect jdbcDialect = JdbcDialect.forDriverClass(driverClass);
                jdbcDialect.setApplicationName(theSource.getApplicationName(), properties);
                String user = this.getOptionalProperty("database.connection.userid");
                String password = this.getOptionalProperty("database.connection.password");
                // Empty user or password values are left out of the properties rather than sent as
                // empty credentials.
                if(user != null  && !user.isEmpty()) {
                    properties.setProperty("user", user);
                }

                if(password != null  && !password.isEmpty()) {
                    properties.setProperty("password", password);
                }

                this.connection = DriverManager.getConnection(this.getProperty("database.connection.string"), properties);
            } catch (SQLException e) {
                throw new MCUnavailableException("Couldn't create JDBC connection", e);
            }

            String fetchSizeProperty = this.getOptionalProperty("database.fetchsize");
            if (fetchSizeProperty != null) {
                try {
                    // A non-integer value such as "abc" only logs a warning; fetchSize stays null
                    // and construction carries on.
                    this.fetchSize = Integer.valueOf(fetchSizeProperty);
                } catch (NumberFormatException e) {
                    log.warn("Unable to determine FetchSize from property " + PROP_DATABASE_FETCHSIZE +
                            ". Using default FetchSize.", e);
                }
            }
            this.databaseConnection = new DatabaseConnection(this.connection, this.fetchSize, this.autoCommitOn);
        } else {
            // Use the given database connection, which may be null.
            this.connection = null;
            // With connection left null, close() will not close this caller-owned
            // DatabaseConnection.
            this.databaseConnection = databaseConnection;
        }
    }

    /**
     * Opens nothing here; getDBConnection draws the first connection from the given DataSource
     * when it is called.
     */
    public DataRequestContext(ProcessContext theProcessContext, Source theSource, DataSource dataSource) throws MCException {
        super(theProcessContext, theSource);
        this.dataSource = dataSource;
        this.connection = null;
        this.databaseConnection = null;
        this.autoCommitOn =  null;
    }

    public void close() throws MCException {
        // Only the raw connection held here is closed; if closing it fails, the exception is
        // thrown before super.close() runs.
        if(this.connection != null) {
            try {
                this.connection.close();
            } catch (SQLException e) {
                throw new MCUnavailableException("Couldn't close JDBC connection", e);
            }
        }

        super.close();
    }

    public DatabaseConnection getDBConnection() throws MCException {
        // The swap happens only in DataSource mode and only when no transaction is open, so all
        // calls within one transaction get the same DatabaseConnection. Without a DataSource the
        // stored DatabaseConnection is returned as is, possibly null.
        if ( dataSource != null &&
                (databaseConnection == null || !databaseConnection.isInTransaction()) ) {
            if ( connection != null ) {
                // close the previously obtained connection
                try {
                    connection.close();
                } catch ( SQLException ignore ) {
                } finally {
                    // Cleared in finally so that neither a failed close here nor a failed fetch
                    // below leaves a closed connection in place.
                    connection = null;
                    databaseConnection = null;
                }
            }
            try {
                connection = dataSource.getConnection();
                databaseConnection = new DatabaseConnection( connection, fetchSize, autoCommitOn );
            } catch(SQLException e) {
                throw new MCUnavailableException("Couldn't obtain JDBC connection from DataSource", e);
            }
        }
        return databaseConnection;
    }

    static {
        // Set the native library path to the working directory and ./build/lib.
        System.setProperty("java.library.path", "." + File.pathSeparatorChar + "./build/lib");
        try {
            // Clear the cached system paths so the new java.library.path is read again.
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            // Ignored: the library path stays as it was.
        }
    }
}
