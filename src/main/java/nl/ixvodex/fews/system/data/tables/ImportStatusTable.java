/*
 * Reads and writes per-data-feed import status rows in the ImportStatus table, keyed by the pair
 * of mcId and dataFeedId. The getAll methods scan the whole table and turn each row into an
 * ImportStatusData through readRow. addAll merges a batch into the table: loadIntoMap reduces the
 * batch to one entry per key, a pass over an updatable result set rewrites the matching rows, and
 * whatever keys remain are inserted. Both directions share one expiry convention: a stored
 * absolute expiryTime is read back as a span relative to now, and is written as now plus a span.
 * Every method opens and closes its own connection, statement and result set.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class ImportStatusTable implements ImportStatusStorage
{
    private static final Logger log = Logger.getLogger(ImportStatusTable.class);
    private ExtendedDataSource dataSource;

    public ImportStatusTable(ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }


    /**
     * Returns every row of ImportStatus in no set order, because rows are gathered in a HashSet
     * before being copied to the array; an empty table gives an empty array.
     */
    @Override
    public ImportStatusData[] getAll() throws DataStoreException
    {
        if (log.isDebugEnabled())
            log.debug("Search for all issued action events rows in ImportStatus");
        final Set<ImportStatusData> res = new HashSet<ImportStatusData>();
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ImportStatus");
                try {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            try {
                                // A row that throws while being read is handed to resultSet.error
                                // instead of escaping through the finally blocks, so one bad row
                                // does not by itself end the scan.
                                final ImportStatusData descriptor = readRow(resultSet);
                                if (descriptor == null) continue;
                                res.add(descriptor);
                            } catch (Exception e) {
                                resultSet.error(e);
                            }
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            // Failures to connect, prepare or query are rethrown wrapped in DataStoreException,
            // the checked type this method declares.
            throw new DataStoreException(e);
        }
        if (log.isDebugEnabled()) log.debug("Rows found " + res.size() + " records");
        return res.toArray(new ImportStatusData[res.size()]);
    }

    /**
     * Reads the whole table like getAll() and filters in Java rather than in SQL. It keeps rows
     * whose mcId equals the argument ignoring case, plus rows whose mcId is "none" in any case;
     * for "MC01", rows with "mc01", "MC01" and "NONE" are all returned.
     */
    public ImportStatusData[] getAll(final String mcId) throws DataStoreException
       {
           if (log.isDebugEnabled())
               log.debug("Search for all issued action events rows in ImportStatus");
           final Set<ImportStatusData> res = new HashSet<ImportStatusData>();
           try {
               final ExtendedConnection connection = dataSource.getConnection();
               try {
                   final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ImportStatus");
                   try {
                       final ExtendedResultSet resultSet = statement.executeQuery();
                       try {
                           while (resultSet.next()) {
                               try {
                                   final ImportStatusData descriptor = readRow(resultSet);
                                   if (descriptor == null) continue;
                                   if (descriptor.getMcId().equalsIgnoreCase(mcId) || descriptor.getMcId().equalsIgnoreCase("none"))
                                       res.add(descriptor);
                               } catch (Exception e) {
                                   resultSet.error(e);
                               }
                           }
                       } finally {
                           resultSet.close();
                       }
                   } finally {
                       statement.close();
                   }
               } finally {
                   connection.close();
               }
           } catch (SQLException e) {
               throw new DataStoreException(e);
           }
           if (log.isDebugEnabled()) log.debug("Rows found " + res.size() + " records");
           return res.toArray(new ImportStatusData[res.size()]);
       }

    /**
     * Merges a batch into the table in one pass: existing rows whose key appears in the batch are
     * updated in place, and keys not yet in the table are inserted afterwards. Rows present only
     * in the table are left untouched, and an empty batch returns before any connection is opened.
     */
    @Override
    public void addAll(final ImportStatusData[] importStatusData) throws DataStoreException
    {
        // Both times are rounded to whole seconds, so every row written in this call gets the same
        // modification time. The default expiry is now plus getDefaultExpiryTimeSpan; for example,
        // 30 days adds 2592000000 ms.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        final long expiryTime = DateUtils.roundTimeToWholeSeconds(now + getDefaultExpiryTimeSpan());
        final Map<CompoundKey<String, String>, ImportStatusData> dataFeedMap = loadIntoMap(importStatusData);

        if (dataFeedMap.isEmpty())
            return;

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // The result set must be CONCUR_UPDATABLE because rows are changed through
                // updateRow, and new ones are added through moveToInsertRow on this same cursor.
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ImportStatus", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            final CompoundKey<String, String> currentPrimaryKey = new CompoundKey<String, String>(resultSet.getString("mcId"), resultSet.getString("dataFeedId"));
                            final ImportStatusData newData = dataFeedMap.get(currentPrimaryKey);
                            if (newData == null)
                                continue; // exists only in database
                            // Removing the key here is what stops the insert loop below from
                            // adding a second row for a key that already exists.
                            dataFeedMap.remove(currentPrimaryKey);
                            // A batch entry with zero imported and zero failed files leaves the
                            // stored row as it was, without even touching modificationTime. A new
                            // key with zero counts is still inserted by the loop below.
                            if (checkNoDataImported(newData))
                                continue; // nothing imported, no counters to update
                            updateRow(resultSet, newData);
                            resultSet.updateTimestamp("modificationTime", now);
                            // Long.MIN_VALUE as the span means the default expiry is used. Any
                            // other span is added to now, so a span of 3600000 ms gives an expiry
                            // one hour after this write.
                            if (newData.getExpiryTimeSpanMillis() == Long.MIN_VALUE)
                                resultSet.updateTimestamp("expiryTime", expiryTime);
                            else {
                                final long customExpiryTime = DateUtils.roundTimeToWholeSeconds(now + newData.getExpiryTimeSpanMillis());
                                resultSet.updateTimestamp("expiryTime", customExpiryTime);
                            }
                            resultSet.updateRow();
                        }

                        // Now only import status data items need to be inserted that did not yet exist in the database
                        for (ImportStatusData newData : dataFeedMap.values()) {
                            // Every key still in the map had no matching row, so it is inserted.
                            // creationTime and localAvailableTime are set only here and never on
                            // update.
                            resultSet.moveToInsertRow();
                            updateRow(resultSet, newData);
                            resultSet.updateTimestamp("creationTime", now);
                            resultSet.updateTimestamp("localAvailableTime", now);
                            resultSet.updateTimestamp("modificationTime", now);
                            if (newData.getExpiryTimeSpanMillis() == Long.MIN_VALUE)
                                resultSet.updateTimestamp("expiryTime", expiryTime);
                            else {
                                final long customExpiryTime = DateUtils.roundTimeToWholeSeconds(now + newData.getExpiryTimeSpanMillis());
                                resultSet.updateTimestamp("expiryTime", customExpiryTime);
                            }
                            resultSet.insertRow();
                        }

                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error writing import status to database", e);
        }
    }

    private static boolean checkNoDataImported(final ImportStatusData newData)
    {
        // For example, 0 imported and 0 failed gives true, and 0 imported and 2 failed gives
        // false.
        return newData.getFilesImportedCount() + newData.getFilesFailedCount() == 0;
    }

    /**
     * Copies the batch fields that updates and inserts share into the current row or the insert
     * row. Long text is shortened to fit 128 characters, and the log is written as a CLOB or as
     * SQL NULL.
     */
    private static void updateRow(final ExtendedResultSet resultSet, final ImportStatusData newData) throws SQLException
    {
        resultSet.updateString("dataFeedId", newData.getDataFeedId());
        String directory = newData.getDirectory();
        // A directory longer than 128 characters keeps only its last 124 characters behind "...",
        // for 127 in total; a 200-character path becomes "..." plus characters 76 to 199.
        if (directory.length() > 128)
            directory = "..." + directory.substring(directory.length() - 124);
        resultSet.updateString("directory", directory);
        resultSet.updateTimestamp("lastImportTime", newData.getLastImportTime());
        String lastFileImported = newData.getLastFileImported();
        // Unlike directory, a null lastFileImported is passed through as is; a value over 128
        // characters is cut down with TextUtils.right behind "...".
        if (lastFileImported != null && lastFileImported.length() > 128)
            lastFileImported = "..." + TextUtils.right(lastFileImported, 123);
        resultSet.updateString("lastFileImported", lastFileImported);
        resultSet.updateInt("filesReadCount", newData.getFilesImportedCount());
        resultSet.updateInt("filesFailedCount", newData.getFilesFailedCount());
        resultSet.updateString("mcId", newData.getMcId());
        if (newData.getLog() == null) resultSet.updateNull("log");
        else resultSet.updateClobWithString("log", newData.getLog());
    }

    /**
     * Builds a map with one entry per (mcId, dataFeedId) key. When the batch holds the same key
     * twice, the entry with the later lastImportTime wins, and on equal times the earlier array
     * entry stays. The capacity of n / 0.75, rounded up, lets n entries fit under the default load
     * factor without rehashing.
     */
    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(final ImportStatusData[] importStatusData)
    {
        final HashMap<CompoundKey<String, String>, ImportStatusData> map = new HashMap<CompoundKey<String, String>, ImportStatusData>(MathUtils.ceil(importStatusData.length / 0.75));
        for (int i = 0; i < importStatusData.length; i++) {
            final ImportStatusData statusData = importStatusData[i];
            final CompoundKey<String, String> primaryKey = new CompoundKey<String, String>(statusData.getMcId(), statusData.getDataFeedId());
            final ImportStatusData existingData = map.get(primaryKey);
            if (existingData == null)
                map.put(primaryKey, statusData);
            else if (existingData.getLastImportTime() < statusData.getLastImportTime())
                map.put(primaryKey, statusData);
        }
        return map;
    }

    /**
     * Turns the current row into an ImportStatusData, giving the expiry not as a timestamp but as
     * the time left from now.
     */
    private static ImportStatusData readRow(final ExtendedResultSet resultSet) throws SQLException
    {
        final String mcId = resultSet.getString("mcId");
        final String dataFeedId = resultSet.getString("dataFeedId");
        final String directory = resultSet.getString("directory");
        final Timestamp creationTime = resultSet.getTimestamp("creationTime");
        final Timestamp modificationTime = resultSet.getTimestamp("modificationTime");
        final Timestamp expiryTime = resultSet.getTimestamp("expiryTime");
        final Timestamp lastImportTime = resultSet.getTimestamp("lastImportTime");
        final String lastFileImported = resultSet.getString("lastFileImported");
        final int filesImportedCount = resultSet.getInt("filesReadCount");
        final int filesFailedCount = resultSet.getInt("filesFailedCount");
        final String log = resultSet.getClobAsString("log");

        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        // An expiryTime 10 days ahead gives a span of about 864000000 ms, and one already past
        // gives a negative span. addAll turns a span back into an absolute time by adding it to
        // its own now.
        final long expiryTimeSpanMillis = DateUtils.roundTimeToWholeSeconds(expiryTime.getTime() - now);
        return new ImportStatusData(mcId, dataFeedId, directory, creationTime.getTime(), modificationTime.getTime(), expiryTimeSpanMillis, lastImportTime.getTime(), lastFileImported, filesImportedCount, filesFailedCount, log);
    }

    /**
     * Reads DEFAULT_EXPIRY_DAYS with 0 as the fallback, and a result of 0 selects 30 days.
     * Otherwise the days are multiplied by 86400000 ms, so 7 gives 604800000. The L suffix makes
     * the product a long, so large day counts do not overflow int.
     */
    private static long getDefaultExpiryTimeSpan()
    {

        final int days = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0);
        if (days == 0) {
            log.info("Key DEFAULT_EXPIRY_DAYS not defined in global.properties, using 30 days as expiry time for ImportStatus.");
            return 30 * 86400000L;
        }
        if (log.isDebugEnabled())
            log.debug(String.format("Using %d days from property DEFAULT_EXPIRY_DAYS as expiry time for ImportStatus", days));
        return days * 86400000L;
    }
}
