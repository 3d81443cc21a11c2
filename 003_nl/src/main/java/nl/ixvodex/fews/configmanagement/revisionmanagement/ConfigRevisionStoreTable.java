/*
 * Stores default config file versions per revision in the ConfigRevisionStore SQL table and reads
 * them back. Each attempt opens a new connection from the data source, and every method loops,
 * retrying the whole attempt on SQLRecoverableException and wrapping any other SQLException in
 * DataStoreException. Readers first turn the given revision id into a set with
 * ConfigRevisionsTable.getRevisionSet on the same connection, then keep only rows whose revisionId
 * is in that set; readRow does this filtering and builds each DefaultConfigFileData. Queries sort
 * by table, type id and creationTime descending, so the first accepted row for a table and type id
 * pair is its newest.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * Sql table storage of config revision
 */
public final class ConfigRevisionStoreTable implements ConfigRevisionStoreStorage {
    private static final Logger log = Logger.getLogger(ConfigRevisionStoreTable.class);
    /**
     * Never null, as the constructor checks; each attempt of each method takes a fresh connection
     * from it.
     */
    private final ExtendedDataSource dataSource;

    /**
     * Creates new instance with specified data source.
     */
    public ConfigRevisionStoreTable(ExtendedDataSource dataSource) {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Inserts one row linking the file's default version and its two timestamps to revisionId
     * under configTableName; all three arguments and the file's id must be non-null.
     */
    @Override
    public void addDefaultConfiguration(String configTableName, String revisionId, DefaultConfigFileData defaultConfigFileData) throws DataStoreException {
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
        // The loop ends only by returning after commit or by throwing DataStoreException; a
        // recoverable failure repeats the whole insert on a new connection, with no limit on
        // attempts.
        while (true) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                try (ExtendedPreparedStatement cmd = connection.prepareStatement("INSERT INTO ConfigRevisionStore (version, creationTime, localAvailableTime, configTableName, configTypeId, revisionId) VALUES (?, ?, ?, ?, ?, ?)")) {
                    // Parameters are set by column name, so these calls follow a different order
                    // from the column list in the statement.
                    cmd.setString("configTableName", configTableName);
                    cmd.setString("configTypeId", defaultConfigFileData.getId());
                    cmd.setString("version", defaultConfigFileData.getDefaultVersion());

                    cmd.setString("revisionId", revisionId);
                    cmd.setTimestamp("creationTime", defaultConfigFileData.getModificationTime());
                    cmd.setTimestamp("localAvailableTime", defaultConfigFileData.getLocalAvailableTime());

                    cmd.executeUpdate();
                    // The insert is committed explicitly before returning; if a recoverable
                    // exception comes before this point, the loop runs the insert again.
                    connection.commit();
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }
    }


    /**
     * fetch the names of the config tables that have a version in the given revision
     */
    @Override
    public String[] getTableNamesToRestore(String revisionId) throws DataStoreException {
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }
        while (true) {
            // Created anew on each attempt, so names gathered before a recoverable failure do not
            // carry over into the retry.
            Set<String> res = new HashSet<>();
            // The SQL drops rows whose version is null, empty or 'none', but it reads every
            // revision; the revision filter is applied in Java. The same table can come back once
            // per revision, and the Set keeps one name: rows (Locations, r1) and (Locations, r2),
            // with r1 and r2 both in revisionIds, give just "Locations".
            String sql = "SELECT DISTINCT configTableName, revisionId FROM ConfigRevisionStore WHERE version is NOT NULL AND version <> '' AND version <> 'none'";
            try (ExtendedConnection connection = dataSource.getConnection()) {
                Set<String> revisionIds = ConfigRevisionsTable.getRevisionSet(connection, revisionId);
                try (ExtendedPreparedStatement cmd = connection.prepareStatement(sql)) {
                    try (ExtendedResultSet reader = cmd.executeQuery()) {
                        while (reader.next()) {
                            String tmpRevisionId = reader.getString("revisionId");
                            if (revisionIds.contains(tmpRevisionId)) {
                               res.add(reader.getString("configTableName"));
                           }
                        }
                    }
                }
                // Order follows HashSet iteration and is unspecified; the array is empty when no
                // row matches.
                return res.toArray(new String[res.size()]);
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException("Error reading existing import status data from database", e);
            }
        }
    }



    /**
     * All three arguments must be non-empty. Unlike the insert, the statement here takes its
     * parameters by position.
     */
    @Override
    public DefaultConfigFileData getDefaultConfiguration(String configTableName, String configFileId, String revisionId) throws DataStoreException {
        if (configTableName == null || configTableName.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument configTableName.");
        }
        if (configFileId == null || configFileId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument configFileId.");
        }
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        while (true) {
            // Rows come newest creationTime first and rows rejected by readRow are skipped. The
            // result is the newest accepted row, or null when no row is accepted.
            String sql = "SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime  FROM ConfigRevisionStore WHERE configTableName = ? AND configTypeId =? ORDER BY configTableName, configTypeId, creationTime DESC ";
            try (ExtendedConnection connection = dataSource.getConnection()) {
                Set<String> revisionIds = ConfigRevisionsTable.getRevisionSet(connection, revisionId);
                try (ExtendedPreparedStatement cmd = connection.prepareStatement(sql)) {
                    cmd.setString(1, configTableName);
                    cmd.setString(2, configFileId);

                    try (ResultSet reader = cmd.executeQuery()) {
                        while (reader.next()) {
                            DefaultConfigFileData descriptor = readRow(reader, revisionIds);
                            if (descriptor != null) return descriptor;
                        }
                        return null;
                    }
                }

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }

    }


    /**
     * Collects, for one table, the newest accepted row of each configTypeId.
     */
    @Override
    public Set<DefaultConfigFileData> getDefaultConfigForTable(String tableName, String revisionId) throws DataStoreException {
        if (tableName == null || tableName.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument tableName.");
        }
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }
        while (true) {
            String sql = "SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime  FROM ConfigRevisionStore WHERE configTableName = ? ORDER BY configTableName, configTypeId, creationTime DESC ";
            try (ExtendedConnection connection = dataSource.getConnection()) {
                Set<String> revisionIds = ConfigRevisionsTable.getRevisionSet(connection, revisionId);
                try (ExtendedPreparedStatement cmd = connection.prepareStatement(sql)) {
                    cmd.setString(1, tableName);

                    try (ExtendedResultSet reader = cmd.executeQuery()) {
                        Set<DefaultConfigFileData> res = new HashSet<>();
                        // The last descriptor added. Sorting puts rows of one type id together,
                        // newest first, so a row matching previous in table and id is an older
                        // version. Example: rows (A, t3), (A, t2), (B, t1), all accepted, give A
                        // at t3 and B at t1. Rows that readRow rejects leave previous unchanged,
                        // so the newest accepted row of each id wins.
                        DefaultConfigFileData previous = null;
                        while (reader.next()) {
                            try {
                                DefaultConfigFileData descriptor = readRow(reader, revisionIds);
                                if (descriptor == null) continue;
                                if (previous != null && descriptor.getConfigTableName().equals(previous.getConfigTableName()) && descriptor.getId().equals(previous.getId())) {
                                    continue;
                                }
                                res.add(descriptor);
                                previous = descriptor;
                            } catch (SQLRecoverableException recoverable) {
                                throw recoverable;
                            } catch (Exception e) {
                                // Any other failure on one row, such as a DataStoreException from
                                // readRow, goes to reader.error; the loop moves on to the next row
                                // unless reader.error throws.
                                reader.error(e);
                            }
                        }
                        return res;
                    }
                }

            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }

    }


    /**
     * Returns null for rows whose revisionId is not in revisionIds and for files that
     * DefaultConfigFileData.isMcWorkflowFile accepts. Throws DataStoreException when the
     * revisionId column is null. A null version becomes "". Both timestamps are turned into
     * milliseconds, so a null creationTime or localAvailableTime raises NullPointerException; the
     * table and revision readers pass that to reader.error.
     */
    private static DefaultConfigFileData readRow(ResultSet reader, Set<String> revisionIds) throws SQLException, DataStoreException {
        String revisionId = reader.getString("revisionId");
        if (revisionId == null) {
            throw new DataStoreException("SQL script is corrupt, revisionId is required");
        }
        // The revision check comes before the other columns are read, so rejected rows cost only
        // one column read.
        if (!revisionIds.contains(revisionId)) {
            return null;
        }

        String tableName = reader.getString("configTableName");
        Timestamp creationTime = reader.getTimestamp("creationTime");
        String defaultVersion = reader.getString("version");
        String configTypeId = reader.getString("configTypeId");
        Timestamp localAvailableTime = reader.getTimestamp("localAvailableTime");

        if (defaultVersion == null) {
            defaultVersion = "";
        }

        if(DefaultConfigFileData.isMcWorkflowFile(tableName,configTypeId)) {
            return null;
        }

        return new DefaultConfigFileData(tableName, configTypeId, defaultVersion, "", creationTime.getTime(), localAvailableTime.getTime());
    }

    /**
     * keys: the config table,
     * for each configTable, a set of All available default config files.
     */
    @Override
    public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String revisionId) throws DataStoreException {
        if (revisionId == null || revisionId.isEmpty()) {
            throw new IllegalArgumentException("Illegal value for argument revisionId.");
        }

        // Reads the whole table unfiltered. Ordering by table, then type id, then creationTime
        // descending keeps all versions of one file next to each other, which the check against
        // previous relies on.
        while (true) {
            String sql = "SELECT configTableName, configTypeId, version, localAvailableTime, revisionId, creationTime  FROM ConfigRevisionStore ORDER BY configTableName, configTypeId, creationTime DESC ";
            // Rebuilt on each attempt, so a retry starts from an empty map.
            Map<String, Set<DefaultConfigFileData>> res = new HashMap<>();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                Set<String> revisionIds = ConfigRevisionsTable.getRevisionSet(connection, revisionId);
                try (ExtendedPreparedStatement cmd = connection.prepareStatement(sql)) {
                    try (ExtendedResultSet reader = cmd.executeQuery()) {
                        DefaultConfigFileData previous = null;
                        while (reader.next()) {
                            DefaultConfigFileData descriptor;
                            try {
                                descriptor = readRow(reader, revisionIds);
                                if (descriptor == null) continue;
                            } catch (SQLRecoverableException recoverable) {
                                throw recoverable;
                            } catch (Exception e) {
                                reader.error(e);
                                // Skipping here leaves previous untouched, so a failing row does
                                // not block a later valid row of the same file.
                                continue;
                            }
                            String configTableName = descriptor.getConfigTableName();
                            // The table name is compared as well as the id, because at a table
                            // boundary two adjacent rows can share a configTypeId while belonging
                            // to different tables.
                            if (previous != null && configTableName.equals(previous.getConfigTableName()) && descriptor.getId().equals(previous.getId())) {
                                continue;
                            }

                            Set<DefaultConfigFileData> set;
                            // A set is created the first time a table has an accepted row, so
                            // tables with no accepted rows get no key and the map is empty when
                            // nothing matches.
                            if (res.containsKey(configTableName)) {
                                set = res.get(configTableName);
                            } else {
                                set = new HashSet<>();
                                res.put(configTableName, set);
                            }
                            set.add(descriptor);
                            previous = descriptor;
                        }
                    }

                }
                return res;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException("Error reading existing config revision data from database", e);
            }
        }
    }

    /**
     * This storage keeps no buffer; this method and updateConfigRevisionSetsDataSet return without
     * doing anything.
     */
    @Override
    public void initConfigRevisionSetBuffer() {

    }

    @Override
    public void updateConfigRevisionSetsDataSet(ConfigRevisionData configRevisionData, String revisionId) {

    }
}
