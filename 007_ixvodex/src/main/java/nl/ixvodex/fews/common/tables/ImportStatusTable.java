/*
 * Reads and writes per-feed import status rows in the ImportStatus table, keyed by mcId and
 * dataFeedId, turning rows into ImportStatusData through readRow and back into statement
 * parameters through setParameters. Reads load rows into a MemoryResultSet and sort them by key,
 * creationTime and globalRowId, so the newest row per key comes last. addAll first merges incoming
 * records by key and tries to update existing rows with one of three UPDATE statements chosen from
 * the counters. It then inserts whatever is left, commits once, and starts the whole pass again on
 * a SQLRecoverableException. readRow copies the log column through one char buffer owned by the
 * instance.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportStatusTable {
    private static final Logger log = LogManager.getLogger();
    private static final long DEFAULT_EXPIRY_TIME_SPAN = getDefaultExpiryTimeSpan();

    private final ExtendedDataSource dataSource;
    /**
     * Every readRow call reuses this buffer to copy the log character stream into a String.
     */
    private final char[] buffer = new char[1024]; //TODO review buffer size

    public ImportStatusTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns the row with the highest creationTime for the key, with globalRowId breaking ties,
     * or null when the key has no row.
     */
    public ImportStatusData get(final String mcId, final String dataFeedId) throws Exception {
        MemoryResultSet memoryResultSet = dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, creationTime, globalRowId, directory, " +
                        "modificationTime, expiryTime, lastImportTime, lastFileImported, " +
                        "filesReadCount, filesFailedCount, log FROM ImportStatus " +
                        "WHERE mcId = ? AND dataFeedId = ?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setString("mcId", mcId);
                    ps.setString("dataFeedId", dataFeedId);
                },
                (ExtendedResultSet rs) -> new MemoryResultSet(rs));

        if (memoryResultSet.isEmpty()) return null;
        // After this sort the newest row is last, and last() positions the set on it before
        // readRow converts it.
        memoryResultSet.sort("creationTime", "globalRowId");
        memoryResultSet.last();
        return readRow(memoryResultSet);
    }

    public ImportStatusData[] getAll() throws Exception {
        if (log.isDebugEnabled())
            log.debug("Search for all issued action events rows in ImportStatus");
        var results = dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, globalRowId FROM ImportStatus",
                (ExtendedResultSet rs) -> new MemoryResultSet(rs));

        // Sorting by key first groups the rows for each mcId and dataFeedId pair, and within each
        // group puts the newest row last by creationTime, then globalRowId.
        results.sort("mcId", "dataFeedId", "creationTime", "globalRowId");
        results.setKeyColumns("mcId", "dataFeedId");
        // The row filter isKeyDifferentFromNextRow holds at the end of each key group, so the
        // newest record for each key is returned; results::error is passed as the error handler.
        return results.toArrayWhere(ImportStatusData.clasz,
                results::error, results::isKeyDifferentFromNextRow,
                () -> {
                    try {
                        return readRow(results);
                    } catch (Throwable e) {
                        // Supplier-style lambdas cannot throw checked exceptions, so the Exception
                        // from readRow is rethrown unchecked through rethrow.
                        throw rethrow(e);
                    }
                });
    }

    /**
     * Like getAll(), but keeps only groups whose mcId matches mcId or is "none" or "MC"; the
     * filter runs in memory after the whole table is read.
     */
    public ImportStatusData[] getAll(final String mcId) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Search for all issued action events rows in ImportStatus");
        var results = dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, globalRowId FROM ImportStatus",
                (ExtendedResultSet rs) -> new MemoryResultSet(rs));

        results.sort("mcId", "dataFeedId", "creationTime", "globalRowId");
        results.setKeyColumns("mcId", "dataFeedId");
        return results.toArrayWhere(ImportStatusData.clasz,
                results::error,
                () -> results.isKeyDifferentFromNextRow() && hasMcId(results.getString("mcId"), mcId),
                () -> {
                    try {
                        return readRow(results);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
    }

    private static boolean hasMcId(final String rowMcId, final String mcId) {
        // The comparison ignores case, and rows stored with mcId "none" or "MC" match any
        // requested mcId. Example: row "mc01" matches request "MC01".
        return rowMcId.equalsIgnoreCase(mcId) || rowMcId.equalsIgnoreCase("none")
                || rowMcId.equalsIgnoreCase("MC");
    }

    /**
     * Scans rows in database order and returns the dataFeedId of the first row whose
     * lastFileImported is not "none" and whose lastImportTime is later than time, or null if there
     * is none. Rows that readRow cannot convert are passed to rs.error and skipped.
     */
    public String getFirstDataFeedAfterTime(@SuppressWarnings("SameParameterValue") long time) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log FROM ImportStatus",
                (ExtendedResultSet rs) -> {
                    while (rs.next()) {
                        try {
                            ImportStatusData importStatusData = readRow(rs);
                            if (!importStatusData.getLastFileImported().equalsIgnoreCase("none")) {
                                if (importStatusData.getLastImportTime() <= time)
                                    continue;
                                return importStatusData.getDataFeedId();
                            }
                        } catch (Exception e) {
                            rs.error(e);
                        }
                    }
                    return null;
                });
    }

    /**
     * Writes each record as an update when its row exists and as an insert otherwise, on one
     * connection with a single commit. Example of the statement choice: 0 imported and 0 failed
     * refreshes only expiryTime; 3 imported rewrites all fields including lastImportTime; 0
     * imported and 2 failed rewrites the fields but keeps the stored lastImportTime.
     */
    public void addAll(final ImportStatusData[] datas) throws Exception {
        // One timestamp serves the whole call, taken from getCurrentTimeMillis, which subclasses
        // may override.
        final long modifiedDate = getCurrentTimeMillis();
        // Duplicate keys in datas collapse to one record before any SQL runs; an empty array
        // returns without touching the database.
        Map<CompoundKey<String, String>, ImportStatusData> importStatusMap = loadIntoMap(datas);
        if (importStatusMap.isEmpty())
            return;
        // Inserted rows expire one TimeUnit.YEAR span, as getMaximumMillis reports it, after
        // modifiedDate; updateRowFields uses the same span for updates.
        var expiryTime = modifiedDate + TimeUnit.YEAR.getMaximumMillis();
        // Each pass opens a fresh connection. A SQLRecoverableException anywhere inside discards
        // the pass and the loop starts over, while any other exception leaves the method.
        while (true) {
            try (var extendedConnection = dataSource.getConnection()) {
                try (var updateStatement = extendedConnection.prepareStatement("UPDATE ImportStatus SET directory=?, lastImportTime=?, lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, expiryTime=? WHERE mcId=? AND dataFeedId=?")) {
                    try (var updateExpiryStatement = extendedConnection.prepareStatement("UPDATE ImportStatus SET expiryTime=? WHERE mcId=? AND dataFeedId=?")) {
                        try (var updateWithoutImport = extendedConnection.prepareStatement("UPDATE ImportStatus SET directory=?,  lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, expiryTime=? WHERE mcId=? AND dataFeedId=?")) {
                            var iterator = importStatusMap.values().iterator();
                            while (iterator.hasNext()) {
                                var importStatusData = iterator.next();
                                var noDataImported = checkNoDataImported(importStatusData);
                                var readFile = importStatusData.getFilesImportedCount() > 0;
                                var preparedStatement = noDataImported ? updateExpiryStatement : readFile ? updateStatement : updateWithoutImport;
                                updateRowFields(preparedStatement, importStatusData, modifiedDate, readFile, noDataImported);
                                // A record whose update tryExecuteUpdate reports as applied is
                                // removed from the map, so the insert phase below sees only the
                                // remaining records.
                                if (FewsSqlUtils.tryExecuteUpdate(preparedStatement))
                                    iterator.remove();
                            }
                        }
                    }
                    try (var selectStatement = extendedConnection.prepareStatement("SELECT mcId, dataFeedId FROM ImportStatus WHERE mcId=? AND dataFeedId=?")) {
                        try (var insertStatement = extendedConnection.prepareStatement("INSERT INTO ImportStatus ([entryId,] directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, expiryTime, mcId, dataFeedId)")) {
                            for (var importStatusData : importStatusMap.values()) {
                                // A record with no imports and no failures is inserted only if
                                // this select finds no existing row for its key.
                                if (checkNoDataImported(importStatusData)) {
                                    selectStatement.setString("mcId", importStatusData.getMcId());
                                    selectStatement.setString("dataFeedId", importStatusData.getDataFeedId());
                                    try (var resultSet = selectStatement.executeQuery()) {
                                        if (resultSet.next()) {
                                            continue;
                                        }
                                    }
                                }
                                setParameters(insertStatement, importStatusData, true);
                                //current row does not exist so create as new
                                insertStatement.setTimestamp("expiryTime", expiryTime);
                                // The entryId value comes from EntryIdSequence only when the
                                // insert statement exposes an entryId parameter.
                                if (insertStatement.getParameterNames().contains("entryId")) {
                                    final var connection = insertStatement.getConnection();
                                    insertStatement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                                }
                                FewsSqlUtils.executeInsert(insertStatement);
                            }
                        }
                    }
                    // Updates and inserts are committed together here, only after both phases have
                    // run without an exception.
                    FewsSqlUtils.commit(extendedConnection, "ImportStatus");
                    return;
                }
            } catch (SQLRecoverableException e) {
                //retry statements
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True when both counters are zero, meaning the record carries no file activity.
     */
    private static boolean checkNoDataImported(final nl.ixvodex.fews.common.tables.ImportStatusData importStatusData) {
        return importStatusData.getFilesImportedCount() + importStatusData.getFilesFailedCount() == 0;
    }

    /**
     * With noDataImported only the key and expiryTime are bound, matching the expiry-only UPDATE.
     * Otherwise setParameters binds all fields, and binds lastImportTime only when
     * updateLastImportTime is true, matching the other two UPDATE statements.
     */
    private void updateRowFields(final ExtendedPreparedStatement preparedStatement, final ImportStatusData data, final long modifiedDate, final boolean updateLastImportTime, final boolean noDataImported) throws SQLException {
        if (noDataImported) {
            preparedStatement.setString("dataFeedId", data.getDataFeedId());
            preparedStatement.setString("mcId", data.getMcId());
        } else {
            setParameters(preparedStatement, data, updateLastImportTime);
        }
        preparedStatement.setTimestamp("expiryTime", modifiedDate + TimeUnit.YEAR.getMaximumMillis());
    }

    private void setParameters(ExtendedPreparedStatement preparedStatement, ImportStatusData importStatusData, boolean updateLastImportTime) throws SQLException {
        preparedStatement.setString("dataFeedId", importStatusData.getDataFeedId());
        var directory = importStatusData.getDirectory();
        // Values over 128 characters keep their last 123 characters behind "...". Example: a
        // 200-character path becomes 126 characters, with the tail starting at index 77.
        if (directory.length() > 128)
            directory = "..." + directory.substring(directory.length() - 123);
        preparedStatement.setString("directory", directory);
        // Skipped for the update without import, whose SQL has no lastImportTime parameter, so the
        // stored time stays as it is.
        if (updateLastImportTime)
            preparedStatement.setTimestamp("lastImportTime", importStatusData.getLastImportTime());

        var lastFileImported = importStatusData.getLastFileImported();
        //noinspection VariableNotUsedInsideIf
        if ((lastFileImported != null && lastFileImported.length() > 128))
            lastFileImported = "..." + TextUtils.right(lastFileImported, 123);
        preparedStatement.setString("lastFileImported", lastFileImported);
        preparedStatement.setInt("filesReadCount", importStatusData.getFilesImportedCount());
        preparedStatement.setInt("filesFailedCount", importStatusData.getFilesFailedCount());

        boolean isJdbcUrl = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        // Outside embedded databases and jdbc:vjdbc:rmi: URLs a real mcId is required. Because
        // ImportStatusData turns null into "none", "none" is the value that normally triggers this
        // exception.
        if (!dataSource.isEmbedded() && !isJdbcUrl && (importStatusData.getMcId() == null || importStatusData.getMcId().equals("none")))
            throw new SQLException("MC id is required for import status " + importStatusData.getDataFeedId());
        preparedStatement.setString("mcId", importStatusData.getMcId());

        // A null log is bound as SQL NULL of type VARCHAR.
        if (importStatusData.getLog() == null)
            preparedStatement.setNull("log", Types.VARCHAR);
        else
            preparedStatement.setString("log", importStatusData.getLog());
    }

    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(final ImportStatusData[] importStatus) {
        // A capacity of length / 0.75, rounded up, keeps the map under the default load factor;
        // example: 3 records give a capacity of 4.
        HashMap<CompoundKey<String, String>, ImportStatusData> result = new HashMap<>(MathUtils.ceil(importStatus.length / 0.75));
        for (var data : importStatus) {
            var key = new CompoundKey<>(data.getMcId(), data.getDataFeedId());
            var previous = result.get(key);
            if (previous == null) {
                result.put(key, data);
            } else if ((previous.getLastImportTime() < data.getLastImportTime() && data.getFilesImportedCount() > 0) || data.getFilesFailedCount() > 0) {
                result.put(key, data);
            }
        }
        return result;
    }

    /**
     * Converts the row the caller has positioned rs on, reading columns by name; passing both
     * creation and modification times lets ImportStatusData decide neverImported.
     */
    private ImportStatusData readRow(final ExtendedResultSet rs) throws Exception {
        String mcId = rs.getString("mcId");
        String dataFeedId = rs.getString("dataFeedId");
        String directory = rs.getString("directory");
        Timestamp creationTime = rs.getTimestamp("creationTime");
        Timestamp modificationTime = rs.getTimestamp("modificationTime");
        rs.getTimestamp("expiryTime");
        final Timestamp lastImportTime = rs.getTimestamp("lastImportTime");
        String lastFileImported = rs.getString("lastFileImported");
        int filesReadCount = rs.getInt("filesReadCount");
        int filesFailedCount = rs.getInt("filesFailedCount");
        String log;
        // A null character stream for log becomes an empty string rather than null.
        try (var reader = rs.getCharacterStream("log")) {
            if (reader == null) {
                log = "";
            } else {
                log = IOUtils.toString(reader, buffer);
            }
        }
        return new ImportStatusData(mcId, dataFeedId, directory, creationTime.getTime(), modificationTime.getTime(), lastImportTime.getTime(), lastFileImported, filesReadCount, filesFailedCount, log);
    }

    /**
     * Reads DEFAULT_EXPIRY_DAYS from global properties. A value of 0, which is also the result
     * when the key is absent, falls back to 2592000000 ms, which is 30 × 86400000. Example: 7 days
     * gives 604800000 ms.
     */
    private static long getDefaultExpiryTimeSpan() {
        int expiryDays = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0);
        if (expiryDays == 0) {
            log.info("Key DEFAULT_EXPIRY_DAYS not defined in global.properties, using 30 days as expiry time for ImportStatus.");
            return 2592000000L;
        }
        if (log.isDebugEnabled())
            log.debug(String.format("Using %d days from property DEFAULT_EXPIRY_DAYS as expiry time for ImportStatus", expiryDays));
        return expiryDays * 86400000L;
    }

    /**
     * Returns every distinct mcId stored in ImportStatus, in the order the database returns them.
     */
    public String[] getDistinctMcIds() throws SQLException {
        ArrayList<String> mcIds = new ArrayList<>();
        return dataSource.getLocal().parse(
                "SELECT DISTINCT mcId FROM ImportStatus",
                (ExtendedResultSet rs) -> {
                    while (rs.next())
                        mcIds.add(rs.getString("mcId"));
                    return mcIds.toArray(new String[mcIds.size()]);
                });
    }

    @SuppressWarnings("unused")
    public void clearLastImported(final String mcId, final String dataFeedId) throws SQLException {
        // Sets lastFileImported to 'cleared' for the key and commits; a key with no row updates
        // nothing.
        dataSource.execute(
                "UPDATE ImportStatus SET lastFileImported = 'cleared' WHERE mcId = ? AND dataFeedId = ?",
                (ExtendedConnection connection, ExtendedPreparedStatement extendedPreparedStatement) -> {
                    extendedPreparedStatement.setString("mcId", mcId);
                    extendedPreparedStatement.setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate(extendedPreparedStatement);
                });
    }

    // rethrows a checked exception from a lambda without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
