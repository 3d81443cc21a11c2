/*
 * Loads the version history of one configuration node from the database and keeps it as rows for
 * display and lookup. The owning ConfigurationNode calls updateVersionsModel, which empties both
 * collections and refills them through readVersions. The position of a row in versionsModel
 * matches its counter key in counterToVersionHashMap, so a row index can be turned back into its
 * version value. Both collections are live and shared with callers of the getters.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigVersionData {

    /**
     * Each row holds, in order: version, creation time in epoch milliseconds, creation user id,
     * description, name and synch level.
     */
    private final List<Object[]> versionsModel;
    private final Map<String, Object> counterToVersionHashMap; // maps arrayVisibleversionsIndex to real Versionname
    private static final Logger log = LogManager.getLogger();

    public ConfigVersionData() {
        super();
        this.versionsModel = new ArrayList<>();
        this.counterToVersionHashMap = new HashMap<>();
    }

    public List<Object[]> getVersionsModel() {
        return versionsModel;
    }

    public int getRowCount() {
        return versionsModel.size();
    }

    public Object getVersionFromCounter(final String arrayContentIndexString) {
        return counterToVersionHashMap.get(arrayContentIndexString);
    }

    /**
     * Title nodes have no version table, so for them the model is only emptied. Otherwise the
     * column, table and node name are read from the node and the query rebuilds both collections
     * under this object's lock.
     */
    public synchronized void updateVersionsModel(final ConfigurationNode node, final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList) {
        versionsModel.clear();

        // do nothing if filetree is empty
        if (node.isTitleNode()) {
            // The counter map is not cleared on this path, so it keeps the entries from any
            // earlier load.
            return;
        }
        final String columnName = node.getColumnName();
        final String tableName = node.getTableName();
        final String nodeName = node.toString();

        synchronized (this) {
            versionsModel.clear();
            counterToVersionHashMap.clear();
            readVersions(columnName, tableName, nodeName, deletedConfigFilesVersionList);
        }
    }

    private void readVersions(final String columnName, final String tableName, final String nodeName, final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList) {
        try {
            // Table and column names are inserted into the SQL text, while the node name and the
            // expiry threshold are bound as parameters. Rows come back oldest first, so row 0 is
            // the earliest version.
            final String selectStatement = String.format("SELECT version, creationTime, creationUserId, description, name, synchLevel, %s FROM %s WHERE %s = ? AND expiryTime > ? ORDER BY creationTime", columnName, tableName, columnName);
            final String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            // A null result means no version of this file is marked as deleted.
            final Set<String> deletedVersions = deletedConfigFilesVersionList.get(new CompoundKey<>(directoryName, nodeName));

            ConfigConnection.getDataSource().executeQuery(selectStatement,
                    statement -> {
                        final ExtendedPreparedStatement extendedStatement = (ExtendedPreparedStatement) statement;
                        // Only versions whose expiryTime is later than the transaction start plus
                        // two days are returned.
                        extendedStatement.setString(columnName, nodeName);
                        // two days in milliseconds
                        extendedStatement.setTimestamp("expiryTime", extendedStatement.getConnection().getTransactionStartTime() + 172800000L);
                    },
                    resultSetInput -> {
                        final ExtendedResultSet resultSet = (ExtendedResultSet) resultSetInput;
                        resultSet.markColumnsUsed(new String[]{"version", "creationTime", "creationUserId", "description", "name", "synchLevel"});

                        // The query selects seven columns, so each row gets six entries and the
                        // trailing node-name column is left out.
                        final int numColumns = resultSet.getMetaData().getColumnCount() - 1;
                        int i = -1;

                        while (resultSet.next()) {
                            // Rows are kept only when the column value equals the node name
                            // exactly under String.equals.
                            if (nodeName.equals(resultSet.getString(columnName))) {
                                final Object[] vector = new Object[numColumns];
                                final Object version = resultSet.getObject(1);

                                vector[0] = version;
                                // Deleted versions are matched by their string form and skipped
                                // before the counter advances, so counter keys stay consecutive
                                // over the rows that are shown.
                                if (deletedVersions != null && deletedVersions.contains(String.valueOf(version))) {
                                    continue;
                                }

                                i++;
                                counterToVersionHashMap.put(Integer.toString(i), version);

                                vector[1] = resultSet.getTimestamp("creationTime").getTime();
                                vector[2] = resultSet.getString("creationUserId");
                                vector[3] = resultSet.getString("description");
                                vector[4] = resultSet.getString("name");
                                vector[5] = resultSet.getInt("synchLevel");
                                versionsModel.add(vector);
                            }
                        }
                    });
        } catch (Exception ex) {
            // Any failure empties both collections rather than leaving a partly read history.
            versionsModel.clear();
            counterToVersionHashMap.clear();
            log.error(ex);
        }
    }

    /**
     * Compares the stored version object to the string with equals and returns the first matching
     * row, or null if none match.
     */
    public Object[] getConfigDataForVersion(final String selectedRevision) {
        final int rowCount = versionsModel.size();
        for (int i = 0; i < rowCount; i++) {
            if (versionsModel.get(i)[0].equals(selectedRevision)) {
                return versionsModel.get(i);
            }
        }
        return null;
    }
}
