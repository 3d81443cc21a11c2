/*
 * Reads a table whose name starts with "Default", which lists a default version for each config
 * file id. Each row is resolved to a ConfigFile taken from a ConfigFiles collection. The
 * constructor builds both SQL statements from the table and id column names. getAll resets
 * dataValid and then lowers it when a row fails or a listed version cannot be found, so callers
 * read isDataValid after getAll. SQLRecoverableException is rethrown unchanged for the caller to
 * retry, and other SQL errors are wrapped in a DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class DefaultConfigFilesTable {
    private static final Logger log = Logger.getLogger(DefaultConfigFilesTable.class);

    private final String sqlWholeTable;
    private final String sqlModifiedAfter;
    private final String tableName;
    private final String tableNameUpperCase;
    private final String idColumnName;
    /**
     * Set to false when any row of the last getAll failed or could not be resolved.
     */
    private boolean dataValid = true;

    public boolean isDataValid() {
        return dataValid;
    }

    /**
     * The table and column names are concatenated into the SQL text, and the table name must start
     * with "Default", ignoring case.
     */
    public DefaultConfigFilesTable(String tableName, String idColumnName) {
        Arguments.require.notNull(tableName)
                .isTrue(TextUtils.startsWithIgnoreCase(tableName, "Default"))
                .notNull(idColumnName);

        this.tableName = tableName;
        this.tableNameUpperCase = tableName.toUpperCase();
        this.sqlWholeTable = "SELECT " + idColumnName + ", defaultVersion FROM " + tableName;
        this.sqlModifiedAfter = "SELECT 1 FROM " + tableName + " WHERE localAvailableTime > ?";
        this.idColumnName = idColumnName;
    }

    public ConfigFile[] getAll(ConfigFiles configFiles, ExtendedConnection connection) throws DataStoreException, SQLRecoverableException {
        // The reset makes the flag reflect only this call, since readRow can also clear it while
        // reading.
        dataValid = true;
        List<ConfigFile> res = new ArrayList<>();
        try {
            boolean error = false;
            try (ExtendedPreparedStatement statement = connection.prepareStatement(sqlWholeTable);
                 ExtendedResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    try {
                        ConfigFile configFile = readRow(resultSet, configFiles);
                        if (configFile == null) {
                            continue;
                        }
                        res.add(configFile);
                    } catch (SQLRecoverableException e) {
                        throw e;
                    } catch (Exception e) {
                        // The failing row is skipped and the data is marked invalid, but the
                        // remaining rows are still read.
                        resultSet.error(e);
                        error = true;
                    }
                }
            }
            if (error) {
                dataValid = false;
            }
            return res.toArray(new ConfigFile[res.size()]);
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            throw new DataStoreException("Error during read all defaults from table: " + tableName, e);
        }

    }

    private ConfigFile readRow(ResultSet resultSet, ConfigFiles configFiles) throws SQLException, DataStoreException {
        String name = resultSet.getString(idColumnName);
        if (name == null) {
            throw new DataStoreException("SQL script is corrupt, id is required");
        }
        // In DefaultWorkflowFiles, ids starting with "MC:" or "MC_" are skipped without affecting
        // validity.
        if (TextUtils.equals(tableName, "DefaultWorkflowFiles")
                && (name.startsWith("MC:") || name.startsWith("MC_"))) {
            if (log.isDebugEnabled()) {
                log.debug("Skip MC default config file " + name);
            }
            return null;
        }

        final String version = resultSet.getString("defaultVersion");
        // A null, blank or "none" version means there is no default, so the row is dropped without
        // being treated as an error.
        if (version == null || version.trim().isEmpty() || TextUtils.equals(version, "none")) {
            // no version specified
            return null;
        }
        ConfigFile res = configFiles.get(name, version);
        // DefaultReportTemplates gets a second lookup with the name passed through
        // FileUtils.getNameWithoutExt.
        if (res == null && TextUtils.equals(tableName, "DefaultReportTemplates")) {
            res = configFiles.get(FileUtils.getNameWithoutExt(name), version);
        }
        // An unresolved file is logged and marks the data invalid. Returning null makes getAll
        // skip the row without counting it as a row error.
        if (res == null) {
            log.error("DataStore.Error: Cannot find default config file " + tableName + ' ' + name + ' ' + version);
            dataValid = false;
        }
        return res;
    }

    /**
     * Returns true when at least one row has a localAvailableTime strictly after time.
     * setMaxRows(1) stops the query after the first match.
     */
    public boolean isModifiedAfter(long time, ExtendedConnection connection) throws DataStoreException, SQLRecoverableException {
        try {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(sqlModifiedAfter)) {
                statement.setTimestamp("localAvailableTime", time);
                statement.setMaxRows(1);
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    return resultSet.next();
                }
            }
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            throw new DataStoreException("Error reading : " + tableName, e);
        }
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableNameUpperCase() {
        return tableNameUpperCase;
    }

}
