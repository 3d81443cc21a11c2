package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Reads the old <code>DefaultXXX</code> tables, where each row
 * refers to a single default config file and its default version.
 * MC workflow files and obsolete descriptor config files are skipped.
 */

class ObsoleteDefaultConfigFilesTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final String tableName;
    private final String idColumnName;

    private final String sqlWholeTable;

    ObsoleteDefaultConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName) {
        Arguments.require
                .notNull(dataSource)
                .notNullAnd(TextUtils::startsWithIgnoreCase, "Default", tableName)
                .notNull(idColumnName);
        this.dataSource = dataSource;
        this.tableName = tableName;
        // One query reads the whole table: the id column plus defaultVersion.
        this.sqlWholeTable = String.format("SELECT %s, defaultVersion FROM %s", idColumnName, tableName);
        this.idColumnName = idColumnName;
    }

    public ConfigFile[] getAll(ConfigFiles configFiles) throws Exception {
        // Rows for which readRow returns null are skipped or without a version, and the nonNull
        // filter drops them.
        return dataSource.getLocal().parse(sqlWholeTable, rs -> rs.toArray(ConfigFile.clasz, rs::error, () -> {
            try {
                return readRow(rs, configFiles);
            } catch (Throwable e) {
                // sneakyThrow never returns; the throw only lets the lambda compile while the
                // checked exception passes through.
                throw sneakyThrow(e);
            }
        }, Objects::nonNull));
    }

    private ConfigFile readRow(ExtendedResultSet rs, ConfigFiles configFiles) throws SQLException, DataStoreException {
        final String configFileKey = rs.getRequiredString(idColumnName);

        // Both the "MC:" and "MC_" prefixes are skipped, and only in DefaultWorkflowFiles.
        if  (TextUtils.equals(tableName, "DefaultWorkflowFiles") && (configFileKey.startsWith("MC:") || configFileKey.startsWith("MC_"))) {
            log.debug("Skip MC default config file %s", configFileKey);
            return null;
        }

        if  (TextUtils.equals(tableName, "DefaultRegionConfigurations") &&
                ("CorrelationEventSetsDescriptors".equals(configFileKey) ||
                        "FlagConversionsDescriptors".equals(configFileKey) || "IdMapDescriptors".equals(configFileKey) ||
                        "TravelTimesDescriptors".equals(configFileKey) || "UnitConversionsDescriptors".equals(configFileKey))) {
            log.debug("Skip obsolete default config file %s", configFileKey);
            return null;
        }

        final String version = rs.getString("defaultVersion");
        // A missing, blank or "none" version means no default file, so null is returned and the
        // row is dropped.
        return version == null || version.trim().isEmpty() || TextUtils.equals(version, "none") ? null: configFiles.get(configFileKey, version);
    }

    // rethrows a checked exception from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
