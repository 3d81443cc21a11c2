/*
 * Reads config file records for one config file type from the table that ConfigFileDetails gives
 * for that type, returning them as CommonConfigFile objects and their contents as text or a binary
 * stream. Each listing first loads the set of default (table, id, version) entries for the latest
 * config revision, then readRow builds one object per row and marks it default when its key is in
 * that set. The constructor builds the SQL once: a metadata query without the data column, and a
 * lookup of the data column by id and version that getText and createInputStream share.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.common.mc.CommonConfigFile;
import nl.ixvodex.fews.common.mc.ConfigFileDetails;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigFilesTable {

    private final ExtendedDataSource dataSource;
    private final String tableName;
    private final String idColumnName;
    private final String configFileType;
    private final String selectNoDataSql;
    private final String selectFindRow;

    /**
     * Table, id column and data column names come from ConfigFileDetails and are concatenated into
     * the SQL, so configFileType decides which table every query touches.
     */
    public ConfigFilesTable(@NotNull ExtendedDataSource dataSource, @NotNull String configFileType) {
        this.dataSource = dataSource;
        this.configFileType = configFileType;
        tableName = ConfigFileDetails.getTableName(configFileType);
        String dataColumnName = ConfigFileDetails.getDataColumnName(configFileType);
        idColumnName = ConfigFileDetails.getIDName(configFileType);
        selectNoDataSql = "SELECT " + idColumnName + ", version, name, description, creationUserId FROM " + tableName;
        selectFindRow = "SELECT " + dataColumnName + " FROM " + tableName + " WHERE " + idColumnName + " = ? AND version = ?";
    }

    @Nullable
    public CommonConfigFile get(@NotNull String id, @NotNull String version) throws SQLException {
        // The defaults are loaded before the query, so a failure there surfaces as
        // IllegalStateException before any row is read.
        Set<DefaultConfigFileData> defaultConfigFileData = getDefaultConfigFileData();
        String sql = selectNoDataSql + " WHERE " + idColumnName + " = ? AND version = ? ";
        final ArrayList<CommonConfigFile> manifests = new ArrayList<>(1);
        dataSource.getLocal().executeQuery(sql, (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setString(idColumnName, id);
            preparedStatement.setString("version", version);
        }, (ExtendedResultSet resultSet) -> {
            if (resultSet.next()) {
                readRow(manifests, resultSet, defaultConfigFileData, false);
            }
        });
        return !manifests.isEmpty() ? manifests.get(0) : null;
    }

    /**
     * Returns an empty set when there is no revision yet (or no revisions table). Any failure is rethrown as
     * IllegalStateException, so callers that declare only SQLException still propagate it.
     */
    @NotNull
    private Set<DefaultConfigFileData> getDefaultConfigFileData() {
        Set<DefaultConfigFileData> defaultConfigFileData;
        try {
            // the explorer's local store has no config revisions: its config is read from the region's Config files
            if (!dataSource.tableExists("ConfigRevisionSets")) return Collections.emptySet();
            ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
            @Nullable ConfigRevisionData latestRevision = configRevisionSetsTable.getLatestRevision();
            if (latestRevision == null) {
                defaultConfigFileData = Collections.emptySet();
            } else {
                String revisionId = latestRevision.getRevisionId();
                // Defaults are taken from the latest revision only, and only those for this table.
                defaultConfigFileData = configRevisionSetsTable.getDefaultConfigForTable(tableName, revisionId);
            }
            return defaultConfigFileData;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists every row of the table but keeps only those marked default in the latest revision;
     * with no revision the result is an empty array.
     */
    public CommonConfigFile[] getDefaults() throws SQLException {
        Set<DefaultConfigFileData> defaultConfigFileData = getDefaultConfigFileData();
        final ArrayList<CommonConfigFile> manifests = new ArrayList<>(10);
        dataSource.getLocal().executeQuery(selectNoDataSql, (ExtendedResultSet resultSet) -> {
            while (resultSet.next()) {
                readRow(manifests, resultSet, defaultConfigFileData, true);
            }
        });
        return CommonConfigFile.clasz.newArrayFrom(manifests);
    }

    private void readRow(
            @NotNull ArrayList<CommonConfigFile> manifests,
            @NotNull ExtendedResultSet resultSet,
            @NotNull Set<DefaultConfigFileData> defaultConfigFiles,
            boolean defaultsOnly) throws SQLException {
        // The lookup key is built from the row's table, id and version, so a row counts as default
        // only when that exact version is listed for the latest revision.
        DefaultConfigFileData defaultConfigFileData = new DefaultConfigFileData(
                tableName, resultSet.getString(idColumnName), resultSet.getString("version"));
        CommonConfigFile manifest = CommonConfigFile.newConfigFile(configFileType,
                resultSet.getRequiredString(idColumnName), resultSet.getRequiredString("name"),
                resultSet.getRequiredString("description"), resultSet.getRequiredString("creationUserId"),
                resultSet.getRequiredString("version"), this, defaultConfigFiles.contains(defaultConfigFileData));

        // With defaultsOnly false every row is kept; with true only default versions are kept.
        if (!defaultsOnly || manifest.isDefaultVersion()) {
            manifests.add(manifest);
        }
    }

    /**
     * Reads the data column of the row with the file's id and version as character data;
     * createInputStream uses the same query for binary data.
     */
    public Reader getText(@NotNull CommonConfigFile configFile) throws Exception {
        return dataSource.getLocal().getClobReader(selectFindRow, (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setString(idColumnName, configFile.getId());
            preparedStatement.setString("version", configFile.getVersion());
        });
    }

    public FastBufferedInputStream createInputStream(@NotNull CommonConfigFile configFile) throws Exception {
        // Wraps the blob stream of that row in a buffered stream named after the config file.
        return new FastBufferedInputStream(dataSource.getLocal().getBlobInputStream(selectFindRow, (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setString(idColumnName, configFile.getId());
            preparedStatement.setString("version", configFile.getVersion());
        }), configFile.getName());
    }

    /**
     * Returns all versions stored under one id, each marked default or not, in the order the
     * database returns them.
     */
    public CommonConfigFile[] getAll(@NotNull String id) throws SQLException {
        Set<DefaultConfigFileData> defaultConfigFileData = getDefaultConfigFileData();
        final String sql = selectNoDataSql + " WHERE " + idColumnName + " = ?";
        final ArrayList<CommonConfigFile> manifests = new ArrayList<>(10);
        dataSource.getLocal().executeQuery(sql, (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setString(idColumnName, id);
        }, (ExtendedResultSet resultSet) -> {
            while (resultSet.next()) {
                readRow(manifests, resultSet, defaultConfigFileData, false);
            }
        });
        return CommonConfigFile.clasz.newArrayFrom(manifests);
    }

}
