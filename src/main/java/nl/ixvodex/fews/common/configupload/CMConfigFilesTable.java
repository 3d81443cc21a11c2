/*
 * Reads and updates config-file rows in one database table whose name and id column are given at
 * construction. The constructor builds three SQL strings once. getAll runs the select and turns
 * each row into a DefaultConfigFileData through readRow, leaving out rows for which readRow
 * returns null. setConfigDefault and deactivateDefaultConfig run the two updates, binding
 * parameters by name and committing through FewsSqlUtils. All fields are final, so an instance
 * only carries fixed names and SQL text.
 */
package nl.ixvodex.fews.common.configupload;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CMConfigFilesTable {
    private static final Logger log = LogManager.getLogger();

    /**
     * The select in the constructor reads rows at this level and at the uncommitted level 9, and
     * setConfigDefault writes this level.
     */
    public static final int DEFAULT_CONFIG_SYNCH_LEVEL = 11;
    public static final int UNCOMMITTED_CONFIG_SYNCH_LEVEL = 9;
    private final ExtendedDataSource dataSource;
    private final String tableName;
    private final String strippedTableName;
    private final String idColumnName;
    private final String sqlAllConfigFileData;
    private final String sqlUpdate;
    private final String sqlUpdateDeactivate;

    public CMConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName) {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        if (tableName == null) throw new IllegalArgumentException("tableName == null");
        if (idColumnName == null) throw new IllegalArgumentException("idColumnName == null");
        this.dataSource = dataSource;
        this.tableName = tableName;
        // Holds the same value as tableName and is the name passed on to DefaultConfigFileData and
        // the obsolete-file check.
        this.strippedTableName = tableName;
        // With the constants this reads "... WHERE synchLevel IN (11, 9)", so rows at any other
        // level, such as 0 after deactivation, never reach getAll.
        this.sqlAllConfigFileData = "SELECT " + idColumnName + ", version FROM " + tableName +
                                    " WHERE synchLevel IN (" + DEFAULT_CONFIG_SYNCH_LEVEL + ", " + UNCOMMITTED_CONFIG_SYNCH_LEVEL + ")";
        // Matches on both id and version, so a row whose version differs from the given default
        // keeps its level.
        this.sqlUpdate = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + idColumnName + " = ? AND version = ?";
        // Matches on id alone, so every row with that id gets the new level whatever its version.
        this.sqlUpdateDeactivate = "UPDATE " + tableName + " SET synchLevel = ? WHERE " + idColumnName + " = ?";
        this.idColumnName = idColumnName;
    }

    /**
     * Returns null for rows to skip; getAll relies on that to leave them out of the set.
     */
    private DefaultConfigFileData readRow(ExtendedResultSet rs) throws Exception {
        final String id = rs.getRequiredString(idColumnName);

        if (DefaultConfigFileData.isMcWorkflowFile(strippedTableName, id)) return null; // skip mcWorkflow files
        if (isObsoleteConfigFile(strippedTableName, id)) return null; // ignore obsolete descriptors

        String version = rs.getString("version");
        if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(version)) // deleted or inactive
            version = "";

        return new DefaultConfigFileData(strippedTableName, id, version);
    }

    /**
     * Only ids in the table named "RegionConfigFiles" can be obsolete, and a null id never is;
     * five descriptor ids are listed.
     */
    public static boolean isObsoleteConfigFile(String tableName, String id) {
        if (id == null) return false;
        if (!"RegionConfigFiles".equals(tableName)) return false;

        if ("CorrelationEventSetsDescriptors".equals(id)) return true;
        if ("FlagConversionsDescriptors".equals(id)) return true;
        if ("IdMapDescriptors".equals(id)) return true;
        if ("TravelTimesDescriptors".equals(id)) return true;
        return "UnitConversionsDescriptors".equals(id);
    }

    public Set<DefaultConfigFileData> getAll() throws Exception {
        return dataSource.parse(sqlAllConfigFileData, rs -> {
            // Rows that DefaultConfigFileData's equals treats as equal end up as one entry.
            Set<DefaultConfigFileData> configFiles = new HashSet<>();
            while (rs.next()) {
                try {
                    DefaultConfigFileData defaultConfigFileData = readRow(rs);
                    if (defaultConfigFileData==null) continue;
                    configFiles.add(defaultConfigFileData);
                } catch (Exception e) {
                    // A row that fails to read is handed to rs.error inside the loop instead of
                    // escaping it directly.
                    rs.error(e);
                }
            }
            return configFiles;
        });
    }

    public void setConfigDefault(DefaultConfigFileData defaultConfigFileData) throws Exception {
        if (defaultConfigFileData == null) throw new IllegalArgumentException("defaultConfigFileData must not be null");
        if (defaultConfigFileData.getId() == null) throw new IllegalArgumentException("defaultConfigFileData.getId() must not be null");

        dataSource.execute(sqlUpdate, ps -> {
            ps.setString(idColumnName, defaultConfigFileData.getId());
            // The version bound is the default version, so only that version's row is promoted.
            ps.setString("version", defaultConfigFileData.getDefaultVersion());
            ps.setInt("synchLevel", DEFAULT_CONFIG_SYNCH_LEVEL); // set synchLevel = 11
            FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });
    }

    public void deactivateDefaultConfig(String configTypeId) throws Exception {
        if (configTypeId == null) throw new IllegalArgumentException("configTypeId must not be null");
        dataSource.execute(sqlUpdateDeactivate, ps -> {
            ps.setString(idColumnName, configTypeId);
            // Level 0 is outside the levels getAll selects, so the id disappears from later reads.
            ps.setInt("synchLevel", 0); // set synchLevel = 0
            FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });
    }
}
