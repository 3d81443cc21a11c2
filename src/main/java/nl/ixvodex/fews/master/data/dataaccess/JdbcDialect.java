/*
 * Maps each supported database family to the SQL fragments and connection settings that differ
 * between them. forDataSource opens one connection, reads the driver name, and forDriverClass
 * matches it by substring to a constant. That constant then supplies blob and clob size
 * expressions, day truncation, the current schema lookup and the application-name connection
 * property. HSQLDB is recognised, but its size, truncation and schema methods throw
 * UnsupportedOperationException, and setApplicationName leaves the properties unchanged for it.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public enum JdbcDialect {
    HSQLDB, ORACLE, POSTGRESQL, MSSQL;

    private static final Logger log = Logger.getLogger(JdbcDialect.class);

    /**
     * Set only after the driver class has loaded. Enum constants are singletons, so the flag is
     * shared by every user of that dialect. A failed load leaves it false, so a later call tries
     * again.
     */
    private volatile boolean init = false;

    /**
     * Loading the class runs its static initializer. A ClassNotFoundException is logged and
     * swallowed rather than thrown, so callers get no error here.
     */
    void initDriver(String driverClassName) {
        if (init) return;
        try {
            Class.forName(driverClassName);
            init = true;
        } catch (ClassNotFoundException e) {
            log.error("Couldn't find driver class:" + e.getMessage(), e);
        }
    }

    /**
     * Returns an SQL expression for the stored size of a column, for use in a select list; for
     * example, column data on PostgreSQL gives pg_column_size(data).
     */
    public String getBlobSizeColumnStatement(String columnName) {
        switch (this) {
            case ORACLE:
                return "DBMS_LOB.GETLENGTH(" + columnName + ')';
            case POSTGRESQL:
                return "pg_column_size(" + columnName + ')';
            case MSSQL:
                return "datalength(" + columnName + ')';
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getClobSizeColumnStatement(String columnName) {
        switch (this) {
            case ORACLE:
                return "LENGTH(" + columnName + ')';
            case POSTGRESQL:
                return "pg_column_size(" + columnName + ')';
            case MSSQL:
                return "datalength(" + columnName + ')';
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Cuts a timestamp back to the start of its day. On MSSQL the cast to DATE drops the time and
     * the CONVERT turns it back into a DATETIME value.
     */
    public String getTruncDateStatement(String columnName) {
        switch (this) {
            case ORACLE:
                return "TRUNC(" + columnName + ')';
            case POSTGRESQL:
                return "DATE_TRUNC('day', " + columnName + ')';
            case MSSQL:
                return "CONVERT(DATETIME, CAST(" + columnName + " AS DATE))";
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Each query yields one row, so next() is called once and its result is not checked. Oracle
     * reports the session's current schema, PostgreSQL the current database name, and MSSQL the
     * connection catalog.
     */
    public String getSchema(Connection connection) throws SQLException {
        switch (this) {
            case ORACLE:
                try (Statement statement = connection.createStatement()) {
                    statement.setMaxRows(1);
                    try (ResultSet resultSet = statement.executeQuery("SELECT sys_context('userenv', 'current_schema') FROM DUAL")) {
                        resultSet.next();
                        return resultSet.getString(1);
                    }
                }
            case POSTGRESQL:
                try (Statement statement = connection.createStatement()) {
                    try (ResultSet resultSet = statement.executeQuery("SELECT current_database()")) {
                        resultSet.next();
                        return resultSet.getString(1);
                    }
                }
            case MSSQL:
                return connection.getCatalog();
            default:
                throw new UnsupportedOperationException();
        }
    }


    /**
     * Opens a connection only to read the driver name from its metadata; try-with-resources closes
     * it again before the dialect is returned.
     */
    public static JdbcDialect forDataSource(DataSource dataSource) throws SQLException {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        try (Connection connection = dataSource.getConnection()) {
            return forDriverClass(connection.getMetaData().getDriverName());
        }
    }

    /**
     * The match is a case-insensitive substring test in a fixed order, and the first hit wins; for
     * example, "PostgreSQL JDBC Driver" lowercases to contain "postgre" and gives POSTGRESQL. Both
     * "jtds" and "microsoft" give MSSQL, and an unrecognised name throws.
     */
    public static JdbcDialect forDriverClass(String driverClass) {
        driverClass = driverClass.toLowerCase();
        if (driverClass.contains("postgre"))
            return POSTGRESQL;
        if (driverClass.contains("jtds"))
            return MSSQL;
        if (driverClass.contains("microsoft"))
            return MSSQL;
        if (driverClass.contains("oracle"))
            return ORACLE;
        if (driverClass.contains("hsqldb"))
            return HSQLDB;
        throw new UnsupportedOperationException();
    }

    /**
     * Sets application name if configured.
     *
     * @param applicationName the application name to set
     * @param properties      the configured properties
     */
    public void setApplicationName(String applicationName, Properties properties) {
        // A null or blank name leaves the properties untouched; otherwise the trimmed name is
        // used.
        if (applicationName == null) return;
        applicationName = applicationName.trim();
        if (applicationName.isEmpty()) return;

        switch (this) {
            case ORACLE:
                // program is up to 30 chars
                if (applicationName.length() > 30)
                    applicationName = applicationName.substring(0, 30);
                // Each driver reads the application name under its own property key. MSSQL falls
                // through to the default break, and HSQLDB adds nothing.
                properties.put("v$session.program", applicationName);
                break;
            case POSTGRESQL:
                properties.put("ApplicationName", applicationName);
                break;
            case MSSQL:
                properties.setProperty("appName", applicationName);
            default:
                break;
        }
    }
}
