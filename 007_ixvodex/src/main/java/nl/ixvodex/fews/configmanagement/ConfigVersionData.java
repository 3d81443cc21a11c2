/*
 * Holds the version history of one configuration file, read from its database table and ordered by
 * creation time. Each row is an Object array of version, creation time in milliseconds, user,
 * description, name and synch level. A parallel map ties each row's position, as a decimal string,
 * to its version value. updateVersionsModel rebuilds both collections while holding the object's
 * lock.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigVersionData
{
    private static final Logger log = LogManager.getLogger();

    private final List<Object[]> versionsModel = new ArrayList<>();
    /**
     * Keys are "0", "1" and so on in row order, so each key equals its row's index in
     * versionsModel.
     */
    private final Map<String,Object> counterToVersionHashMap = new HashMap<>();

    public List<Object[]> getVersionsModel()
    {
        return versionsModel;
    }

    public int getRowCount()
    {
        return versionsModel.size();
    }

    public Object getVersionFromCounter(final String counter)
    {
        return counterToVersionHashMap.get(counter);
    }

    /**
     * Title nodes get an empty model and no query. For any other node both collections are cleared
     * and refilled from the node's table and key column, leaving out the versions listed in
     * excludedVersions for the file's directory and name.
     */
    public synchronized void updateVersionsModel(final ConfigurationNode node,
                                                 final Map<CompoundKey<String,String>,Set<String>> excludedVersions)
    {
        versionsModel.clear();

        if (node.isTitleNode())
            return;

        final String columnName = node.getColumnName();
        final String tableName = node.getTableName();
        final String fileName = node.toString();

        synchronized (this)
        {
            versionsModel.clear();
            counterToVersionHashMap.clear();
            readVersions(columnName, tableName, fileName, excludedVersions);
        }
    }

    private void readVersions(final String columnName,
                              final String tableName,
                              final String fileName,
                              final Map<CompoundKey<String,String>,Set<String>> excludedVersions)
    {
        try
        {
            // single quotes are doubled so the name stays inside the SQL string literal
            final String query = "SELECT version, creationTime, creationUserId," +
                                 " description, " +
                                 "name, synchLevel, " + columnName +
                                 " FROM " + tableName +
                                 " WHERE " + columnName + " = '" + fileName.replace("'", "''") + "' AND expiryTime > ?" +
                                 " ORDER BY creationTime";

            final String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            // Null when no versions are excluded for this file.
            final Set<String> excludedVersion = excludedVersions.get(new CompoundKey<>(directoryName, fileName));

            try (ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
                 ExtendedPreparedStatement ps = connection.prepareStatement(query))
            {
                // Lists only versions whose expiry lies more than two days (2 × 24 × 60 × 60 ×
                // 1000 = 172,800,000 ms) after the transaction start.
                ps.setTimestamp("expiryTime", connection.getTransactionStartTime() + 2 * 24 * 60 * 60 * 1000L);

                try (ExtendedResultSet rs = ps.executeQuery())
                {
                    rs.markColumnsUsed("version",
                                       "creationTime",
                                       "creationUserId",
                                       "description",
                                       "name",
                                       "synchLevel");

                    final int versionColNr = 1;
                    final int creationTimeColNr = 2;
                    final int creationUserIdColNr = 3;
                    final int descriptionColNr = 4;
                    final int nameColNr = 5;
                    final int synchLevelColNr = 6;
                    int count = -1;
                    // The query returns seven columns. The last one, the key column, is used only
                    // for matching, so each row array holds six values.
                    final int columnCount = rs.getMetaData().getColumnCount() - 1;

                    while (rs.next())
                    {
                        // Keeps only rows whose key column equals the file name exactly, using
                        // Java's case-sensitive string comparison.
                        if (!fileName.equals(rs.getString(columnName)))
                            continue;

                        Object[] tmpData = new Object[columnCount];
                        Object versionObj;
                        tmpData[versionColNr - 1] = versionObj = rs.getObject(versionColNr);
                        // Excluded versions are compared as strings and skipped before the counter
                        // advances, so counters have no gaps: versions 1, 2 (excluded) and 3 give
                        // "0"→1 and "1"→3.
                        if (excludedVersion != null && excludedVersion.contains(String.valueOf(versionObj)))
                            continue;

                        count++;
                        counterToVersionHashMap.put(Integer.toString(count), versionObj);
                        tmpData[creationTimeColNr - 1] = rs.getTimestamp("creationTime").getTime();
                        tmpData[creationUserIdColNr - 1] = rs.getString("creationUserId");
                        tmpData[descriptionColNr - 1] = rs.getString("description");
                        tmpData[nameColNr - 1] = rs.getString("name");
                        tmpData[synchLevelColNr - 1] = rs.getString("synchLevel");
                        versionsModel.add(tmpData);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure leaves both collections empty rather than partly filled, and is only
            // logged.
            versionsModel.clear();
            counterToVersionHashMap.clear();
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Scans rows in order and returns the first whose column-0 value equals the given string, or
     * null when none does.
     */
    public Object[] getConfigDataForVersion(final String version)
    {
        final int size = versionsModel.size();

        for (int i = 0; i < size; i++)
            if (versionsModel.get(i)[0].equals(version))
                return versionsModel.get(i);

        return null;
    }
}
