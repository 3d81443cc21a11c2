package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Checks whether a configuration is available
 * (either in database tables or in the file system).
 */
public class ConfigValidator {

    private static final Logger log = Logger.getLogger(ConfigValidator.class);

    private List configs;
    private ExtendedDataSource dataSource;
    private File configDir;

    private static final String SQL_COUNT_BY_TABLENAME =
            "SELECT COUNT(*) FROM ";

    /**
     * Constructor.
     *
     * @param configDir Directory that contains the configuration.
     * @param dataSource Data source for database with configuration in tables.
     * @throws java.sql.SQLException
     */
    public ConfigValidator(File configDir, ExtendedDataSource dataSource) throws SQLException {
        this.configDir = configDir;
        this.dataSource = dataSource;
        init();
    }

    /**
     * Initialize the config validator
     */
    private void init() {
        // Every one of these tables must contain at least one record for the database
        // configuration to count as available.
        this.configs = new ArrayList();

        // Populate list of tablenames to check.
        configs.add("RegionConfigurations");
        configs.add("DefaultRegionConfigurations");
        configs.add("SystemConfigurations");
        configs.add("DefaultSystemConfigurations");
    }

    public void close() throws SQLException {
        // nothing to do here at the moment.
    }

    /**
     * Checks if a configuration is avaialble (from the filesystem or from the database).
     *
     * @return True if the configuration is available.
     */
    public boolean isConfigAvailable() {
        // The directory is checked first; the database is queried only when the directory is
        // missing.
        if (isConfigAvailableInDirectory()) {
            log.info(TextUtils.format("Configuration.Available: " + Application.getLanguage().getString("FewsExplorerEventType.5")
                    , new Object[] { "local filesystem" }));
            return true;
        }
        if (isConfigAvailableInDatabase()) {
            log.info(TextUtils.format("Configuration.Available: " + Application.getLanguage().getString("FewsExplorerEventType.5")
                    , new Object[] { "database" }));
            return true;
        }
        return false;
    }

    /**
     * Checks if a configuration is avaialble from a directory location.
     *
     * @return True if the configuration is available.
     */
    public boolean isConfigAvailableInDirectory() {
        // Only existence is checked, not contents; an empty directory counts as available.
        return configDir.exists();
    }

    /**
     * Checks if a configuration is available from the database.
     *
     * @return True if the configuration is available.
     */
    public boolean isConfigAvailableInDatabase() {
        // Init.
        boolean result = true;
        int count = 0;
        String tableName;
        Iterator iter = configs.iterator();
        // The loop does not stop at the first empty table, so every table's count is still logged
        // at debug level.
        while (iter.hasNext()) {
            tableName = (String)iter.next();
            try {
                // Get record count for one table.
                count = getRecordCount(tableName);

                // Debug message.
                if (log.isDebugEnabled()) {
                    log.debug("Table " + tableName + " contains " + count + " records.");
                }

                // If one table is empty, the whole configuration is not available.
                if (count == 0) {
                    result = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                result = false;
            }
        }

        // Return the result.
        return result;
    }

    /**
     * Gets the number of records in a table.
     *
     * @param tableName Name of the table.
     * @return Number of records in the table.
     * @throws java.sql.SQLException
     */
    private int getRecordCount(final String tableName) throws SQLException {
        // Check argument.
        if (tableName == null || tableName.length() == 0) {
            throw new IllegalArgumentException("Illegal value for argument tableName.");
        }

        // Get connection from data source.
        ExtendedConnection connection = dataSource.getConnection();
        // The nested finally blocks close the result set, the statement and the connection in
        // reverse order of opening, also when a query fails.
        try {
            // Get statement from connection.
            Statement statement = connection.createStatement();
            try {
                // Execute statement.
                ResultSet resultSet = statement.executeQuery(SQL_COUNT_BY_TABLENAME + tableName);
                try {
                    // Position at first record in result set.
                    boolean hasRow = resultSet.next();
                    // COUNT(*) normally returns exactly one row; an empty result is treated as
                    // zero records.
                    if (!hasRow) {
                        return 0;
                    }
                    // Get count from first and only column in result set.
                    return resultSet.getInt(1);
                } finally {
                    // Always close resultset.
                    resultSet.close();
                }
            } finally {
                // Always close statement.
                statement.close();
            }
        } finally {
            // Always close connection.
            connection.close();
        }
    }
}
