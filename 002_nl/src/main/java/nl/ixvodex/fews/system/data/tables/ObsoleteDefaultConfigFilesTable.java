/*
 * Loads the default configuration file list from one Default-prefixed table. It reads each row's
 * id column and defaultVersion and resolves them through ConfigFiles into ConfigFile entries. The
 * SELECT is built once in the constructor and reused by every getAll call. Rows the reader turns
 * into null (skipped entries or rows with no usable version) are dropped by the nonNull filter
 * instead of failing the load.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

class ObsoleteDefaultConfigFilesTable {
    private static final Logger log = Logger.getLogger(ObsoleteDefaultConfigFilesTable.class);
    private final ExtendedDataSource dataSource;
    private final String idColumnName;
    private final String sqlWholeTable;
    private final String tableName;

    ObsoleteDefaultConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName) {
        // The table name must be non-null and is checked with startsWithIgnoreCase against the
        // Default prefix, while the id column name is only checked for null.
        Arguments.require
                .notNull(dataSource)
                .notNullAnd(TextUtils::startsWithIgnoreCase, "Default", tableName)
                .notNull(idColumnName);
        this.dataSource = dataSource;
        this.tableName = tableName;
        sqlWholeTable = "SELECT " + idColumnName + ", defaultVersion FROM " + tableName;
        this.idColumnName = idColumnName;
    }

    public ConfigFile[] getAll(ConfigFiles configFiles) throws Exception {
        return dataSource
                .getLocal()
                .parse(sqlWholeTable, rs -> rs.toArray(ConfigFile.clasz, rs::error,
                        () -> readRow(rs, configFiles),
                        Objects::nonNull));
    }

    private ConfigFile readRow(ResultSet rs, ConfigFiles configFiles) throws SQLException, DataStoreException {
        String id = rs.getString(idColumnName);
        // A missing id throws rather than returning null, so it is not silently filtered out like
        // the skipped rows below.
        if (id == null) {
            throw new DataStoreException("SQL script is corrupt, id is required");
        }
// Skip the MC related default workflow files.
        if (TextUtils.equals(tableName, "DefaultWorkflowFiles") && (id.startsWith("MC:") || id.startsWith("MC_"))) {
            if (log.isDebugEnabled()) {
                log.debug("Skip MC default config file " + id);
            }
            return null;
        }
// These config files are obsolete but may still be listed in the default table.
        if (TextUtils.equals(tableName, "DefaultRegionConfigurations") && (
                "CorrelationEventSetsDescriptors".equals(id) ||
                        "FlagConversionsDescriptors".equals(id) ||
                        "IdMapDescriptors".equals(id) ||
                        "TravelTimesDescriptors".equals(id) ||
                        "UnitConversionsDescriptors".equals(id))) {
            if (log.isDebugEnabled()) {
                log.debug("Skip obsolete default config file " + id);
            }
            return null;
        }
        // A null, empty or whitespace-only version, or exactly none, yields null; for example "  "
        // trims to empty, the row is dropped and configFiles.get is never called for it.
        String version = rs.getString("defaultVersion");
        return version == null || version.trim().isEmpty() || TextUtils.equals(version, "none")
                ? null
                : configFiles.get(id, version);
    }
}
