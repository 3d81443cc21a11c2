/*
 * Stores and reads versioned config files of one type. The table name, id column, data column and
 * the choice between binary and text content all come from ConfigFileDetails for the type passed
 * to the constructor. Rows are keyed by id plus version, and a synchLevel of 11 marks the default
 * version of an id: addAll and setDefault first set any existing 11 for that id back to 0, so a
 * new default replaces the old one. The listing methods read metadata only and build ConfigFile
 * objects that are given this table, while getText and createInputStream fetch the content of a
 * single file.
 */
package nl.ixvodex.fews.common.tables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.ConfigFile;
import nl.ixvodex.fews.common.mc.ConfigFileDetails;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;

public class ConfigFilesTable {
    /**
     * Fixed far-future expiry time written on every inserted row.
     */
    private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);

    private final ExtendedDataSource dataSource;
    private final String tableName;
    private final String dataColumnName;
    private final String idColumnName;
    private final String configFileType;
    private final String selectNoDataSql;
    /**
     * True when the lob type for this config type is 0; setParameters uses it to choose between a
     * blob and a text string.
     */
    private final boolean isBinary;
    /**
     * Fetches the content column of one id and version; getText and createInputStream both use it.
     */
    private final String selectFindRow;

    public ConfigFilesTable(ExtendedDataSource dataSource, String configFileType) {
        this.dataSource = dataSource;
        this.configFileType = configFileType;
        tableName = ConfigFileDetails.getTableName(configFileType);
        dataColumnName = ConfigFileDetails.getDataColumnName(configFileType);
        idColumnName = ConfigFileDetails.getIDName(configFileType);
        isBinary = ConfigFileDetails.getLobType(configFileType) == 0;
        selectNoDataSql = "SELECT " + idColumnName + ", version, name, description, creationUserId, synchLevel FROM " + tableName;
        selectFindRow = "SELECT " + dataColumnName + " FROM " + tableName + " WHERE " + idColumnName + " = ? AND version = ?";
    }

    /**
     * First resets the current default of every id whose incoming file is a default, then inserts
     * all files in one batch. The two steps run in separate execute calls, each with its own
     * commit, and all rows share one mcId and one server time.
     */
    public void addAll(final ConfigFile[] configFiles) throws Exception {

        final String sql = "INSERT INTO " + tableName + " (" + idColumnName + ", version, name, description, creationUserId, synchLevel, mcId, entryId,   " + dataColumnName + ", expiryTime)";

        updateCurrentDefaultValues(configFiles);

        final String mcId = FewsSqlUtils.getMcId(dataSource);
        final long time = dataSource.getCurrentServerTime();

        dataSource.execute(sql, (ExtendedPreparedStatement statement) -> {
            for (ConfigFile configFile : configFiles) {
                setParameters(statement, configFile, time, mcId);
                statement.addBatch();
                // Sends the batch as soon as the statement's buffer is full; the executeBatch
                // after the loop sends whatever is left.
                statement.executeBatchWhenBufferFull();
            }

            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }

    /**
     * Reads the metadata of one id and version without the content column; returns null when no
     * row matches and otherwise only the first row.
     */
    public ConfigFile get(String id, String version) throws SQLException {
        final String sql = selectNoDataSql + " WHERE " + idColumnName + " = ? AND version = ? ";

        final ArrayList<ConfigFile> result = new ArrayList<>(1);

        dataSource.getLocal().executeQuery(sql, ps -> {
                    ps.setString(idColumnName, id);
                    ps.setString("version", version);
                },
                rs -> {
                    if (rs.next())
                        readRow(result, rs);
                }
        );

        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Deletes the row for this id and version on its own connection and commits after the
     * statement is closed; if no row matches, no exception is raised here.
     */
    public void delete(String id, String version) throws SQLException {
        final String sql = "DELETE FROM " + tableName + " WHERE " + idColumnName + " = ? AND version = ? ";


        try (ExtendedConnection connection = dataSource.getConnection()) {
            try (ExtendedPreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(idColumnName, id);
                ps.setString("version", version);
                ps.execute();
            }
            connection.commit();
        }
    }

    /**
     * Collects every row with synchLevel 11, which is the default version of each id.
     */
    public ConfigFile[] getDefaults() throws SQLException {
        final String sql = selectNoDataSql + " WHERE synchLevel = 11";

        final ArrayList<ConfigFile> files = new ArrayList<>(10);

        dataSource.getLocal().executeQuery(
                sql,
                rs -> {
                    while (rs.next())
                        readRow(files, rs);
                }
        );

        return files.toArray(new ConfigFile[files.size()]);
    }

    private void readRow(ArrayList<ConfigFile> files, ExtendedResultSet rs) throws SQLException {
        // Builds the file from the metadata columns and passes this table along to newConfigFile.
        ConfigFile config = ConfigFile.newConfigFile(configFileType, rs.getString(idColumnName), rs.getString("name"), rs.getString("description"), rs.getString("creationUserId"), rs.getString("version"), this);
        if (rs.getInt("synchLevel") == 11)
            config.setDefaultVersion();
        files.add(config);
    }

    public Reader getText(final ConfigFile configFile) throws Exception {
        return dataSource.getLocal().getClobReader(selectFindRow, (ExtendedPreparedStatement ps) -> {
            ps.setString(idColumnName, configFile.getId());
            ps.setString("version", configFile.getVersion());
        });
    }

    public InputStream createInputStream(final ConfigFile configFile) throws Exception {
        return dataSource.getLocal().getBlobInputStream(selectFindRow, (ExtendedPreparedStatement ps) -> {
            ps.setString(idColumnName, configFile.getId());
            ps.setString("version", configFile.getVersion());
        });
    }

    /**
     * Adds one reset to the batch for each default file in the input; if none of the files is a
     * default, an empty batch is executed and committed.
     */
    private void updateCurrentDefaultValues(final ConfigFile[] configFiles) throws SQLException {
        final String sql = "UPDATE " + tableName + " SET synchLevel = 0 WHERE " + idColumnName + " = ? AND synchLevel = ?";

        dataSource.execute(sql, (ExtendedPreparedStatement preparedStatement) -> {
            for (ConfigFile configFile : configFiles) {
                // a new default version resets the current default version of the same id
                if (configFile.isDefaultVersion()) {
                    preparedStatement.setString(idColumnName, configFile.getId());
                    preparedStatement.setInt("synchLevel", 11);
                    FewsSqlUtils.addUpdateBatch(preparedStatement);
                }
            }
            preparedStatement.executeBatch();
            FewsSqlUtils.commit(preparedStatement);
        });
    }

    /**
     * Fills every named parameter for one insert row. entryId comes from a separate NEXT VALUE FOR
     * entryIdSequence query on the same connection for each row, and the creation, local
     * modification and modification times all get the same value.
     */
    private void setParameters(ExtendedPreparedStatement ps, ConfigFile configFile, long time, String mcId) throws Exception {
        ps.setString(idColumnName, configFile.getId());
        ps.setString("mcId", mcId);
        ps.setLong("entryId", ps.getConnection().getLong("SELECT NEXT VALUE FOR entryIdSequence"));
        ps.setString("version", configFile.getVersion());
        ps.setString("name", configFile.getName());
        ps.setString("description", configFile.getDescription());
        ps.setString("creationUserId", configFile.getCreationUserID());
        ps.setInt("synchLevel", configFile.isDefaultVersion() ? 11 : 0);
        ps.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
        ps.setTimestamp("creationTime", time);
        ps.setTimestamp("localModificationTime", time);
        ps.setTimestamp("modificationTime", time);

        // Binary content is copied fully into memory through a 1024-byte buffer before it is bound
        // as a blob; text content is read into a single string.
        if (isBinary) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            configFile.consumeRaw(is -> IOUtils.copy(is, byteArrayOutputStream, new byte[1024]));
            ps.setBlob(dataColumnName, byteArrayOutputStream.toByteArray());
        } else {
            ps.setString(dataColumnName, configFile.readText());
        }
    }

    public String getNewConfigFileVersion() throws IOException, SQLException {
        // The version string is the mcId, a semicolon and the next configRevisionSetsIdSequence
        // value; for example, mcId MC1 and sequence value 42 give MC1;42.
        return FewsSqlUtils.getMcId(dataSource) + ';' + dataSource.getLong("SELECT NEXT VALUE FOR configRevisionSetsIdSequence");
    }

    /**
     * Lists every version of one id, without content.
     */
    public ConfigFile[] getAll(String id) throws SQLException {
        String sql = selectNoDataSql + " WHERE " + idColumnName + " = ?";

        ArrayList<ConfigFile> files = new ArrayList<>(10);

        dataSource.getLocal().executeQuery(sql, ps -> ps.setString(idColumnName, id)
                , rs -> {
                    while (rs.next())
                        readRow(files, rs);
                });

        return files.toArray(new ConfigFile[files.size()]);
    }

    /**
     * Runs two separate statements, each committed on its own: first any current default of the id
     * goes back to 0, then the chosen version gets 11. If selectedVersion has no row, the id is
     * left with no default.
     */
    public void setDefault(String configFileID, final String selectedVersion) throws SQLException {

        // set all others not default
        String sql = "UPDATE " + tableName + " SET synchLevel = 0 WHERE " + idColumnName + " = ? AND synchLevel = ?";
        dataSource.execute(sql, (ExtendedPreparedStatement ps) -> {
            ps.setString(idColumnName, configFileID);
            ps.setInt("synchLevel", 11);

            FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });

        String sql2 = "UPDATE " + tableName + " SET synchLevel = 11 WHERE " + idColumnName + " = ? AND version = ?";
        dataSource.execute(sql2, (ExtendedPreparedStatement ps) -> {
            ps.setString(idColumnName, configFileID);
            ps.setString("version", selectedVersion);

            FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });
    }
}
