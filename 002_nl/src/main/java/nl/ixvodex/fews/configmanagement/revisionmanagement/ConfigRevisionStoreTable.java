/*
 * Reads and writes the ConfigRevisionStore table, which records a version string per config table
 * name and config type id under a revision id. Each read first asks
 * ConfigRevisionsTable.getRevisionSet for the set of revision ids that belong to the requested
 * revision, then keeps only rows whose revisionId is in that set. Queries sort by table name, type
 * id and creationTime descending, so the first kept row of each table/id pair is the newest one in
 * the set and later rows of that pair are skipped. The private readRow does the per-row filtering
 * and builds the DefaultConfigFileData values that the lookup methods return.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;

public final class ConfigRevisionStoreTable implements ConfigRevisionStoreStorage {

    private static final Logger log = Logger.getLogger(ConfigRevisionStoreTable.class);

    /**
     * Every statement and query in this class runs through this data source; the constructor
     * guarantees it is never null.
     */
    private final ExtendedDataSource dataSource;

    @SuppressWarnings({"UnusedDeclaration"})
    public ConfigRevisionStoreTable(ExtendedDataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    public void initConfigRevisionSetBuffer() {
    }

    public void updateConfigRevisionSetsDataSet(ConfigRevisionData revisionData, String configRevisionSetId) {
    }

    /**
     * Stores one row linking defaultConfigFileData's id and default version to configTableName
     * under revisionId. All three arguments and the data's id must be non-null; any of them
     * missing throws IllegalArgumentException before the database is touched.
     */
    public void addDefaultConfiguration(final String configTableName, final String revisionId, final DefaultConfigFileData defaultConfigFileData) throws Exception {
        if (configTableName == null) {
            throw new IllegalArgumentException("configTableName must not be null");
        }
        if (revisionId == null) {
            throw new IllegalArgumentException("revisionId must not be null");
        }
        if (defaultConfigFileData == null) {
            throw new IllegalArgumentException("defaultConfigFileData must not be null");
        }
        if (defaultConfigFileData.getId() == null) {
            throw new IllegalArgumentException("defaultConfigFileData id must not be null");
        }
        // Parameters are bound by column name rather than position, and the consumer itself
        // commits the insert through FewsSqlUtils.commitInsert.
        dataSource.execute(
                "INSERT INTO ConfigRevisionStore (version, configTableName, configTypeId, revisionId)",
                new Consumer() {
                    public void accept(Object o) throws SQLException {
                        ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                        statement.setString("configTableName", configTableName);
                        statement.setString("configTypeId", defaultConfigFileData.getId());
                        statement.setString("version", defaultConfigFileData.getDefaultVersion());
                        statement.setString("revisionId", revisionId);
                        FewsSqlUtils.commitInsert(statement);
                    }
                }
        );
    }

    @Override
    public String[] getTableNamesToRestore(final String revisionId) throws Exception {
        // A null or empty revision id is rejected here because it could never match a revision
        // set.
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        // The revision set is fetched once, on its own connection, before the table query runs,
        // and the row consumer below reads it.
        final Set<String> revisionSet = dataSource.tryExecute(new ExtendedDataSource.TryFunction<Set<String>>() {
            public Set<String> apply(ExtendedConnection connection) throws Exception {
                return ConfigRevisionsTable.getRevisionSet(connection, revisionId);
            }
        });

        final Set<String> configTables = new HashSet<>();
        // The SQL drops rows whose version is null, empty or 'none'; the revision check is done in
        // Java because the set is held in memory rather than in the query.
        dataSource.executeQuery(
                "SELECT DISTINCT configTableName, revisionId" +
                        " FROM ConfigRevisionStore" +
                        " WHERE version is NOT NULL AND version <> '' AND version <> 'none'",
                new ExtendedDataSource.ResultSetConsumer() {
                    public void accept(ExtendedResultSet resultSet) throws Exception {
                        resultSet.forEach(() -> {
                            // A table is listed if any of its surviving rows belongs to the
                            // revision set, and the HashSet keeps each table name once.
                            if (revisionSet.contains(resultSet.getString("revisionId"))) {
                                configTables.add(resultSet.getString("configTableName"));
                            }
                        });
                    }
                });

        // Order of the returned names is that of the HashSet, not the query order; an empty array
        // is returned when no table matches.
        return configTables.toArray(new String[configTables.size()]);
    }

    /**
     * Returns the newest stored default for one table and file id within the revision set, or null
     * when no row survives readRow; all three arguments must be non-empty.
     */
    public DefaultConfigFileData getDefaultConfiguration(final String configTableName, final String configFileId, final String revisionId) throws Exception {
        if (configTableName == null || configTableName.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument configTableName.");
        }

        if (configFileId == null || configFileId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument configFileId.");
        }

        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        final Set<String> revisionSet = dataSource.tryExecute(new ExtendedDataSource.TryFunction<Set<String>>() {
            public Set<String> apply(ExtendedConnection connection) throws Exception {
                return ConfigRevisionsTable.getRevisionSet(connection, revisionId);
            }
        });

        return dataSource.parse(
                "SELECT configTableName, configTypeId, version, revisionId, creationTime " +
                        " FROM ConfigRevisionStore" +
                        " WHERE configTableName = ? AND configTypeId =? " +
                        "ORDER BY configTableName, configTypeId, creationTime DESC ",
                new ExtendedDataSource.PreparedStatementConsumer() {
                    @Override
                    public void accept(ExtendedPreparedStatement statement) throws SQLException {
                        statement.setString("configTableName", configTableName);
                        statement.setString("configTypeId", configFileId);
                    }
                }, new ExtendedDataSource.ResultSetFunction<DefaultConfigFileData>() {
                    public DefaultConfigFileData apply(ExtendedResultSet resultSet) throws DataStoreException, SQLException {
                        // Because rows come newest first, the first row that readRow accepts is
                        // the answer. Example: rows created at t3 in revision R2, t2 in R1 and t1
                        // in R0, with set {R1, R0}: the t3 row returns null from readRow and the
                        // t2 row is returned.
                        while (resultSet.next()) {
                            DefaultConfigFileData row = readRow(resultSet, revisionSet);
                            if (row != null) {
                                return row;
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public Set<DefaultConfigFileData> getDefaultConfigForTable(final String configTableName, final String revisionId) throws Exception {
        if (configTableName == null || configTableName.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument tableName.");
        }

        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        // Same ordering as getDefaultConfiguration but over every file id of one table, keeping
        // one entry per file id.
        return dataSource.parse(
                "SELECT configTableName, configTypeId, version, revisionId, creationTime " +
                        " FROM ConfigRevisionStore" +
                        " WHERE configTableName = ? " +
                        "ORDER BY configTableName, configTypeId, creationTime DESC ",
                new ExtendedDataSource.PreparedStatementConsumer() {
                    @Override
                    public void accept(ExtendedPreparedStatement statement) throws SQLException {
                        statement.setString("configTableName", configTableName);
                    }
                }, new ExtendedDataSource.ResultSetFunction<Set<DefaultConfigFileData>>() {
                    public Set<DefaultConfigFileData> apply(ExtendedResultSet resultSet) throws SQLException {
                        final Set<DefaultConfigFileData> result = new HashSet<>();
                        // Here the revision set is read on the connection of the running
                        // statement, inside the result function, instead of through a separate
                        // tryExecute call.
                        final Set<String> revisionSet = ConfigRevisionsTable.getRevisionSet(resultSet.getStatement().getConnection(), revisionId);

                        // previousRow is only advanced on accepted rows, so rows rejected by
                        // readRow never break the duplicate check for the pair that is already
                        // kept.
                        DefaultConfigFileData previousRow = null;
                        while (resultSet.next()) {
                            try {
                                DefaultConfigFileData row = readRow(resultSet, revisionSet);

                                if(row==null) {
                                    continue;
                                }

                                // Since rows of one table/id pair are adjacent and newest first,
                                // any later row of the same pair is an older revision and is
                                // skipped.
                                if (previousRow != null &&
                                        row.getConfigTableName().equals(previousRow.getConfigTableName()) &&
                                        row.getId().equals(previousRow.getId())) {
                                    continue;
                                }

                                result.add(row);
                                previousRow = row;
                            } catch (Exception e) {
                                // A failure while reading one row is handed to resultSet.error
                                // instead of leaving this method directly.
                                resultSet.error(e);
                            }
                        }
                        return result;
                    }
                });
    }

    /**
     * Turns the current row into a DefaultConfigFileData, or returns null for a row that must be
     * left out: outside the revision set, an MC workflow file, or an obsolete config file.
     */
    private static DefaultConfigFileData readRow(ResultSet resultSet, Set<String> revisionSet) throws SQLException, DataStoreException {
        String revisionId = resultSet.getString("revisionId");
        // A row without a revisionId cannot be placed in any revision, so it is treated as corrupt
        // data and raises DataStoreException.
        if (revisionId == null) {
            throw new DataStoreException("SQL script is corrupt, revisionId is required");
        }

        // Skip rows that do not belong to the revision set
        if (!revisionSet.contains(revisionId)) {
            return null;
        }

        String configTableName = resultSet.getString("configTableName");
        resultSet.getTimestamp("creationTime");

        String version = resultSet.getString("version");
        String configFileId = resultSet.getString("configTypeId");
        // A null version is stored as an empty string, so callers never see a null version.
        if (version == null) {
            version = "";
        }

        // The revision-set check comes first, so these file-type checks run only on rows that
        // could otherwise be returned.
        if (DefaultConfigFileData.isMcWorkflowFile(configTableName, configFileId)) {
            return null;
        }

        if (ConfigFilesTable.isObsoleteConfigFile(configTableName, configFileId)) {
            return null;
        }

        return new DefaultConfigFileData(configTableName, configFileId, version);
    }


    /**
     * Builds, for one revision, a map from config table name to the newest default of each file id
     * in that table; tables with no accepted row get no entry.
     */
    @Override
    public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(final String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        final Set<String> revisionSet = dataSource.tryExecute(new ExtendedDataSource.TryFunction<Set<String>>() {
            public Set<String> apply(ExtendedConnection connection) throws Exception {
                return ConfigRevisionsTable.getRevisionSet(connection, revisionId);
            }
        });

        // This query has no WHERE clause and reads the whole table; all filtering happens in
        // readRow against the revision set.
        return dataSource.parse(
                "SELECT configTableName, configTypeId, version, revisionId, creationTime " +
                        "FROM ConfigRevisionStore " +
                        "ORDER BY configTableName, configTypeId, creationTime DESC ",
                new ExtendedDataSource.ResultSetFunction<Map<String, Set<DefaultConfigFileData>>>() {
                    public Map<String, Set<DefaultConfigFileData>> apply(ExtendedResultSet resultSet) throws SQLException {
                        final Map<String, Set<DefaultConfigFileData>> result = new HashMap<>();

                        DefaultConfigFileData previousRow = null;
                        while (resultSet.next()) {
                            final DefaultConfigFileData row;
                            try {
                                row = readRow(resultSet, revisionSet);

                                if(null == row) {
                                    continue;
                                }
                            } catch (Exception e) {
                                // A failing row is reported through resultSet.error and then
                                // skipped, leaving previousRow unchanged.
                                resultSet.error(e);
                                continue;
                            }

                            String configTableName = row.getConfigTableName();
                            // Duplicate check across the whole sorted result: table name and id
                            // must both match the last kept row to be skipped.
                            if (previousRow != null &&
                                    configTableName.equals(previousRow.getConfigTableName()) &&
                                    row.getId().equals(previousRow.getId())) {
                                continue;
                            }

                            final Set<DefaultConfigFileData> configFilesForTable;
                            // The set for a table is created the first time that table name
                            // appears, then reused for its later file ids.
                            if (result.containsKey(configTableName)) {
                                configFilesForTable = result.get(configTableName);
                            } else {
                                configFilesForTable = new HashSet<>();
                                result.put(configTableName, configFilesForTable);
                            }
                            configFilesForTable.add(row);
                            previousRow = row;
                        }
                        return result;
                    }
                });
    }
}
