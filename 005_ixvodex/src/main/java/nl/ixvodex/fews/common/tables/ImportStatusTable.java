/*
 * Reads and writes rows of the ImportStatus table, where each row is identified by an mc id and a
 * data feed id. The read methods load rows into a MemoryResultSet, sort them, and keep the last
 * row of each key group, so the newest row stands for that key. Writes go through addAll, which
 * first collapses its input to one row per key. It then updates the rows that already exist and
 * inserts the rest on one connection, and commits. The last import time per data feed is kept in a
 * static cache, which is refreshed whenever the table's modification time changes.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportStatusTable {

    private static final Logger log = LogManager.getLogger();
    private static final long DEFAULT_EXPIRY_TIME_SPAN = getDefaultExpiryTimeSpan();

    private final ExtendedDataSource dataSource;

    /**
     * Scratch buffer that readRow reuses for every log and importState character stream it reads.
     */
    private final char[] buffer = new char[1024];

    /**
     * Shared by all instances. It is keyed by data feed id only, and each value pairs the table
     * modification time it was computed at (object0) with the last import time (object1).
     */
    private static final Cache<String, Box<Long, Long>> LAST_IMPORT_TIME_CACHE = new Cache<String, Box<Long, Long>>();

    public ImportStatusTable(final ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns null when no row matches. Otherwise it returns the newest row, meaning the last one
     * after sorting by creationTime with globalRowId breaking ties.
     */
    public ImportStatusData get(final String mcId, final String dataFeedId) throws Exception {
        // The bracketed columns are optional and may be missing from the result. getAllRows checks
        // for entryId in the same way before relying on it.
        final String sql = "SELECT mcId, dataFeedId, creationTime[, globalRowId], directory, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, " +
                "filesFailedCount, log[, importState] FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?";
        final MemoryResultSet result = (MemoryResultSet) dataSource.getLocal().parse(
                sql, statement -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                }, (ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));

        if (result.isEmpty()) return null;
        result.sort("creationTime", "globalRowId");
        result.last();
        return readRow(result);
    }

    public ImportStatusData[] getAll() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ImportStatus");
        }
        final MemoryResultSet result = getAllRows();

        // Rows are grouped by mcId and dataFeedId, and only the last row of each group passes
        // isKeyDifferentFromNextRow. The result therefore has one row per key, the latest by
        // entryId or creationTime. Per-row read failures go to result::error.
        return result.toArrayWhere(ImportStatusData.clasz, result::error, result::isKeyDifferentFromNextRow, () -> readRow(result));
    }

    public ImportStatusData[] getAllLatestPerDataFeed() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ImportStatus");
        }
        final MemoryResultSet result = getAllRows();

        // Re-sorting and narrowing the key to dataFeedId merges groups across mc ids. For feed F
        // stored under mc ids A and B, only the row with the highest modificationTime is returned.
        result.sort("dataFeedId", "modificationTime");
        result.setKeyColumns("dataFeedId");
        return result.toArrayWhere(ImportStatusData.clasz, result::error, result::isKeyDifferentFromNextRow, () -> readRow(result));
    }

    public ImportStatusData[] getAll(final String mcId) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ImportStatus");
        }

        final MemoryResultSet result = getAllRows();

        // Keeps the latest row per key whose mcId matches the requested id. Rows whose mcId is
        // "none" or "MC" are kept for any requested id.
        return result.toArrayWhere(ImportStatusData.clasz, result::error, () -> result.isKeyDifferentFromNextRow() && hasMcId(result.getString("mcId"), mcId), () -> readRow(result));
    }

    private MemoryResultSet getAllRows() throws SQLException {
        final String sql = "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                "lastImportTime, lastFileImported, filesReadCount, filesFailedCount[, importState], log[, entryId] FROM ImportStatus";
        final MemoryResultSet result = (MemoryResultSet) dataSource.getLocal().parse(sql, (ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));
        // Newer schemas have entryId, which then orders rows within a key. Otherwise creationTime
        // is used. The last row of each group is the one the callers keep.
        if (result.getMetaData().containsColumn("entryId")) {
            result.sort("mcId", "dataFeedId", "entryId");
        } else {
            result.sort("mcId", "dataFeedId", "creationTime");
        }
        result.setKeyColumns("mcId", "dataFeedId");

        return result;
    }


    /**
     * When the cached modification time equals the table's current one, the cached value is
     * returned without a query. Any change to ImportStatus forces a recompute, and the new pair is
     * stored with its estimated memory size. The result is Long.MIN_VALUE when the feed has no
     * row.
     */
    public long getLastImportTime(final String dataFeedId) throws Exception {
        long modificationTime = dataSource.getLocal().getTableModificationTime("ImportStatus");
        Box<Long, Long> modificationAndLastTime = LAST_IMPORT_TIME_CACHE.get(dataFeedId);
        if (modificationAndLastTime != null && modificationAndLastTime.getObject0() == modificationTime) {
            return modificationAndLastTime.getObject1();
        } else {
            long lastImportTime = computeLastImportTime(dataFeedId);
            modificationAndLastTime = new Box<Long, Long>(modificationTime, lastImportTime);
            LAST_IMPORT_TIME_CACHE.cache(dataFeedId, modificationAndLastTime, MemorySizeUtils.sizeOf(modificationAndLastTime));
            return lastImportTime;
        }
    }

    private long computeLastImportTime(final String dataFeedId) throws Exception {
        // Only rows under this data source's mc id are considered. The id is resolved by
        // FewsSqlUtils with "none" passed as its second argument.
        String mcId = FewsSqlUtils.getMcId(dataSource, "none");
        final String query = "SELECT lastImportTime, creationTime, globalRowId FROM ImportStatus WHERE dataFeedId = ? AND mcId=?";
        final MemoryResultSet result = (MemoryResultSet) dataSource.getLocal().parse(
                query, statement -> {
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setString("mcId", mcId);
                }, (ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));
        if (result.isEmpty()) return Long.MIN_VALUE;

        // Same newest-row rule as get: sort by creationTime, with globalRowId breaking ties, and
        // take the last row.
        result.sort("creationTime", "globalRowId");
        result.last();
        return result.getTimeStampAsMillis("lastImportTime");
    }

    private static boolean hasMcId(final String mcId, final String requestedMcId) {
        // Comparison ignores case. For example, a row mcId of "mc" matches any requested id, and
        // "Abc" matches "ABC".
        return mcId.equalsIgnoreCase(requestedMcId) || mcId.equalsIgnoreCase("none") || mcId.equalsIgnoreCase("MC");
    }

    public String getFirstDataFeedAfterTime(final long afterTime) throws Exception {
        final String sql = "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, " +
                "expiryTime, lastImportTime, lastFileImported, filesReadCount, " +
                "filesFailedCount, log FROM ImportStatus";
        // Streams rows in the order the database returns them, without sorting. It returns the
        // first feed that has imported a real file after afterTime, or null if none does. A row
        // that fails to read is reported through resultSet.error and the scan goes on.
        return dataSource.getLocal().parse(sql, resultSet -> {
            while (resultSet.next()) {
                try {
                    final ImportStatusData importStatusData = readRow(resultSet);
                    if (!importStatusData.getLastFileImported().equalsIgnoreCase("none") && importStatusData.getLastImportTime() > afterTime) {
                        return importStatusData.getDataFeedId();
                    }
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }
            return null;
        });
    }

    public void addAll(final ImportStatusData[] importStatusData) throws Exception {
        // Taken once, so every row written in this call gets the same expiry time.
        long currentTimeMillis = getCurrentTimeMillis();
        final Map<CompoundKey<String, String>, ImportStatusData> map = loadIntoMap(importStatusData);
        if (map.isEmpty()) return;

        // Repeats the whole update-then-insert pass on a new connection for as long as
        // SQLRecoverableException is thrown. Any other exception leaves the loop. The update step
        // must run first because it removes the updated entries from the map, so the insert step
        // only sees keys that were not updated.
        for (;;) {
         try (final ExtendedConnection connection = dataSource.getConnection()) {
                // Update all rows that have the same key as rows we want to add
                addAllUpdateRows(currentTimeMillis, map,connection);
                // Insert all rows that could not be updated
                addAllInsertRows(currentTimeMillis, map, connection);
                FewsSqlUtils.commit(connection, "ImportStatus");
                return;
            } catch (SQLRecoverableException recoverable) {
             if (log.isDebugEnabled()) {
                 log.debug("Retry on SQLRecoverableException " + recoverable.getMessage());

             }
         }
        }
    }

    /**
     * Overridable, so a subclass can control the time from which expiry times are computed.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private void addAllUpdateRows(final long currentTimeMillis, final Map<CompoundKey<String, String>, ImportStatusData> map, final ExtendedConnection connection) throws SQLException {
        final String updateColumns = "directory=?, lastImportTime=?, lastFileImported=?, " +
                "filesReadCount=?, filesFailedCount=?, log=?, expiryTime=?[, importState=?]";
        final String updateColumnsWithoutLastImportTime = "directory=?,  lastFileImported=?, " +
                "filesReadCount=?, filesFailedCount=?, log=?, expiryTime=?[, importState=?]";
        final String updateSql = "UPDATE ImportStatus SET " + updateColumns + " WHERE mcId=? AND dataFeedId=?";
        final String updateSqlExpiredTime = "UPDATE ImportStatus SET expiryTime=? WHERE mcId=? AND dataFeedId=?";
        final String updateSqlWIthoutDate = "UPDATE ImportStatus SET " + updateColumnsWithoutLastImportTime + " WHERE mcId=? AND dataFeedId=?";
        try (
                final ExtendedPreparedStatement updateWithLastImportTimeStatement = connection.prepareStatement(updateSql);
                final ExtendedPreparedStatement updateExpiredTimeStatement = connection.prepareStatement(updateSqlExpiredTime);
                final ExtendedPreparedStatement updateWithoutLastImportTimeStatement = connection.prepareStatement(updateSqlWIthoutDate)) {

            final Iterator<ImportStatusData> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                final ImportStatusData data = iterator.next();
                // Chooses the statement for each row. With no files read or failed, only
                // expiryTime is refreshed. With at least one file imported, all columns including
                // lastImportTime are written. With only failures (for example 0 read and 2
                // failed), the stored lastImportTime is kept.
                final boolean noDataImported = checkNoDataImported(data);
                final boolean dataIsImported = data.getFilesImportedCount() > 0;
                final ExtendedPreparedStatement updateCurrentStatement;
                if (noDataImported) {
                    updateCurrentStatement = updateExpiredTimeStatement;
                } else {
                    if (dataIsImported) {
                        updateCurrentStatement = updateWithLastImportTimeStatement;
                    } else {
                        updateCurrentStatement = updateWithoutLastImportTimeStatement;
                    }
                }
                updateRowFields(updateCurrentStatement, data, currentTimeMillis, dataIsImported, noDataImported);
                // A successful update removes the entry so addAllInsertRows does not insert a
                // second row for it. Entries stay in the map when tryExecuteUpdate returns false.
                if (FewsSqlUtils.tryExecuteUpdate(updateCurrentStatement)) iterator.remove();

            }
        }
    }

    private static boolean checkNoDataImported(final ImportStatusData data) {
        // True only when both counts are zero. For example, 0 imported and 0 failed counts as no
        // data, while 0 imported and 1 failed does not.
        return data.getFilesImportedCount() + data.getFilesFailedCount() == 0;
    }

    private void addAllInsertRows(final long currentTimeMillis, final Map<CompoundKey<String, String>, ImportStatusData> map, final ExtendedConnection connection) throws SQLException {
        final String rowExistsSql = "SELECT mcId, dataFeedId FROM ImportStatus WHERE mcId=? AND dataFeedId=?";
        final String insertSql = "INSERT INTO ImportStatus (" +
                "[entryId,] directory, lastImportTime, lastFileImported, " +
                "filesReadCount, filesFailedCount, log, expiryTime, mcId, dataFeedId[, importState])";

        try (
                final ExtendedPreparedStatement rowExistsStatement = connection.prepareStatement(rowExistsSql);
                final ExtendedPreparedStatement insertStatement = connection.prepareStatement(insertSql)) {
            // Handles every entry left over from the update step.
            for (final ImportStatusData data : map.values()) {
                // A row with nothing imported is inserted only when no row exists for its key yet,
                // so it never adds a duplicate beside an existing row.
                if (checkNoDataImported(data)) {
                    rowExistsStatement.setString("mcId", data.getMcId());
                    rowExistsStatement.setString("dataFeedId", data.getDataFeedId());
                    try (ExtendedResultSet resultSet = rowExistsStatement.executeQuery()) {
                        if (resultSet.next()) {
                            continue; // skip no data imported if a row already exists
                        }
                    }
                }
                setParameters(insertStatement, data, true);
                // Inserted rows get the same expiry as updated ones: the current time plus
                // TimeUnit.YEAR's maximum length in milliseconds.
                insertStatement.setTimestamp("expiryTime", currentTimeMillis + TimeUnit.YEAR.getMaximumMillis());
                // The parameter is present only when the optional entryId column is part of the
                // insert. Its value is then taken from EntryIdSequence on the same connection.
                if (insertStatement.getParameterNames().contains("entryId")) {
                    insertStatement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                }
                FewsSqlUtils.executeInsert(insertStatement);
            }
        }
    }

    private void updateRowFields(final ExtendedPreparedStatement statement, final ImportStatusData importStatusData, final long currentTimeMillis, final boolean hasDataToImport, final boolean noDataImported) throws SQLException {
        // The expiry-only statement has just the key parameters and expiryTime, so only those are
        // bound here. The other statements get the full set from setParameters.
        if (noDataImported) {
            statement.setString("dataFeedId", importStatusData.getDataFeedId());
            statement.setString("mcId", importStatusData.getMcId());
        }   else {
            setParameters(statement, importStatusData, hasDataToImport);
        }
        statement.setTimestamp("expiryTime", currentTimeMillis + TimeUnit.YEAR.getMaximumMillis());
    }

    /**
     * When hasLastImportTime is false, lastImportTime is not bound, which matches the statement
     * that leaves that column unchanged.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final ImportStatusData importStatusData, final boolean hasLastImportTime) throws SQLException {
        statement.setString("dataFeedId", importStatusData.getDataFeedId());
        String directory = importStatusData.getDirectory();
        // Keeps the tail of a long path. For example, a 200-character directory becomes "..." plus
        // its last 124 characters, which is 127 characters in total.
        if (directory.length() > 128) {
            directory = "..." + directory.substring(directory.length() - 124);
        }
        statement.setString("directory", directory);
        if(hasLastImportTime) statement.setTimestamp("lastImportTime", importStatusData.getLastImportTime());
        String lastFileImported = importStatusData.getLastFileImported();
        // A null lastFileImported is passed through unchanged. A 150-character name becomes "..."
        // plus its last 123 characters, which is 126 characters.
        if (lastFileImported != null && lastFileImported.length() > 128) {
            lastFileImported = "..." + TextUtils.right(lastFileImported, 123);
        }
        statement.setString("lastFileImported", lastFileImported);
        statement.setInt("filesReadCount", importStatusData.getFilesImportedCount());
        statement.setInt("filesFailedCount", importStatusData.getFilesFailedCount());
        boolean isVirtualHub = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        // An mc id is needed unless the data source is embedded or its URL is a vjdbc RMI URL. A
        // null or "none" id then throws SQLException. That is not recoverable, so addAll's retry
        // loop does not catch it.
        final boolean requireMcId = !dataSource.isEmbedded() && !isVirtualHub;
        if (requireMcId && (importStatusData.getMcId() == null || importStatusData.getMcId().equals("none")))
            throw new SQLException("MC id is required for import status " + importStatusData.getDataFeedId());
        statement.setString("mcId", importStatusData.getMcId());
        // Null log and importState values are bound as typed SQL nulls, VARCHAR and CLOB
        // respectively.
        if(importStatusData.getLog() == null) statement.setNull("log", Types.VARCHAR);
        else statement.setString("log", importStatusData.getLog());
        if(importStatusData.getImportState() == null) statement.setNull("importState", Types.CLOB);
        else statement.setString("importState",importStatusData.getImportState());
    }

    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(final ImportStatusData[] importStatusData) {
        // The capacity is ceil(n / 0.75), so n entries fit under HashMap's default load factor
        // without resizing. For example, 3 entries give 4 and 10 give 14.
        final HashMap<CompoundKey<String, String>, ImportStatusData> map = new HashMap<CompoundKey<String, String>, ImportStatusData>(MathUtils.ceil(importStatusData.length / 0.75));
        for (final ImportStatusData data : importStatusData) {
            final CompoundKey<String, String> rowKey = new CompoundKey<>(data.getMcId(), data.getDataFeedId());
            final ImportStatusData existingData = map.get(rowKey);

            if (existingData == null) {
                map.put(rowKey, data);
                continue;
            }

            // For duplicate keys, a later entry replaces the kept one if it has a newer
            // lastImportTime and imported files. Failing that, any later entry with failures
            // replaces it. For example, kept (time 100, 3 imported) followed by (time 90, 1
            // failed) is replaced, while a later (time 200, 0 imported, 0 failed) is dropped.
            if (existingData.getLastImportTime() < data.getLastImportTime() && data.getFilesImportedCount() > 0) {
                map.put(rowKey, data);
                continue;
            }

            if(data.getFilesFailedCount() > 0) {
                map.put(rowKey, data);
            }
        }
        return map;
    }

    private ImportStatusData readRow(final ExtendedResultSet result) throws Exception {
        final String mcId = result.getString("mcId");
        final String dataFeedId = result.getString("dataFeedId");
        final String directory = result.getString("directory");
        final Timestamp creationTime = result.getTimestamp("creationTime");
        final Timestamp modificationTime = result.getTimestamp("modificationTime");
        // Read but not used. ImportStatusData receives no expiry time.
        result.getTimestamp("expiryTime");
        final Timestamp lastImportTime = result.getTimestamp("lastImportTime");
        final String lastFileImported = result.getString("lastFileImported");
        final int filesReadCount = result.getInt("filesReadCount");
        final int filesFailedCount = result.getInt("filesFailedCount");
        final String log;
        // A null stream yields an empty string, so log and importState are never null in the
        // returned data.
        try (Reader reader = result.getCharacterStream("log")) {
            log = reader == null ? "" : IOUtils.toString(reader, buffer);
        }

        final String importState;
        try (Reader reader = result.getCharacterStream("importState")) {
            importState = reader == null ? "" : IOUtils.toString(reader, buffer);
        }
        // creationTime, modificationTime and lastImportTime must all be non-null, because getTime
        // is called on each of them.
        return new ImportStatusData(mcId, dataFeedId, directory, creationTime.getTime(), modificationTime.getTime(), lastImportTime.getTime(), lastFileImported, filesReadCount, filesFailedCount, log, importState);
    }

    private static long getDefaultExpiryTimeSpan() {
        // A missing key and an explicit 0 both fall back to 30 days, which is 30 * 86400000 =
        // 2,592,000,000 ms. A value of 7 gives 604,800,000 ms.
        final int defaultExpiryDays = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0);
        if (defaultExpiryDays == 0) {
            final long span = 30 * 86400000L;
            log.info("Key DEFAULT_EXPIRY_DAYS not defined in %s, using 30 days as expiry time for ImportStatus.", GlobalProperties.getConfigFile());
            return span;
        }
        log.debug("Using %d days from property DEFAULT_EXPIRY_DAYS as expiry time for ImportStatus", defaultExpiryDays);
        return defaultExpiryDays * 86400000L;
    }

    /**
     * Marks the last imported file of the data feed as 'cleared'.
     */
    public void clearLastImported(final String mcId, final String dataFeedId) throws SQLException {
        // Commits inside the callback, so the update is committed on its own as soon as it runs.
        dataSource.execute("UPDATE ImportStatus SET lastFileImported = 'cleared' WHERE mcId = ? AND dataFeedId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (con, st) -> {
                    st.setString("mcId", mcId);
                    st.setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate(st);
                });
    }

    /**
     * Each Box holds a (mcId, dataFeedId) pair and is looked up under its own mc id. The mcId
     * parameter is only handed to the deletion processor.
     */
    public void deleteImportStatusForDataFeeds(final String mcId, final List<Box<String, String>> dataFeedIds) throws Exception{
        final RowIdSet importStatusRowIds = getImportStatusGlobalRowIds(dataFeedIds);
        deleteImportStatus(mcId, importStatusRowIds);
    }

    public void setImportState(final String mcId, final String dataFeedId, final String importState) throws Exception {
        final ImportStatusData importStatusData = get(mcId, dataFeedId);
        // When no row exists, addAll first creates one with zero read and failed counts, so the
        // update below has a row to change. The update always runs, whether the row was just
        // created or already existed.
        if(importStatusData == null) {
            final ImportStatusData[] data = new ImportStatusData[]{
                    new ImportStatusData(mcId, dataFeedId, dataFeedId, System.currentTimeMillis(), "none", 0, 0, null, importState)
            };
            addAll(data);
        }
        dataSource.execute("UPDATE ImportStatus SET importState = ? WHERE mcId = ? AND dataFeedId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (con, st) -> {
                    if(importState==null) st.setNull("importState", Types.CLOB);
                    else st.setString("importState", importState);
                    st.setString("mcId", mcId);
                    st.setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate(st);
                });
    }

    private void deleteImportStatus(final String mcId, final RowIdSet importStatusRowIds) throws Exception {
        // Deletion goes through the rolling-barrel deleted-rows mechanism rather than a direct
        // DELETE. The global row ids are bundled under the IMPORTSTATUS table name into one batch.
        final long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, mcId, new RowIdSet(), Long.MAX_VALUE);
        DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, "AI");
        importStatusRowIds.forEach((LongConsumer) rowId -> deletedRowsBuilder.add("IMPORTSTATUS", rowId));
        // Nothing is sent, and no new global row id is taken, when no matching rows were found.
        if(deletedRowsBuilder.isEmpty()) return;
        deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(Sequences.getNewGlobalRowId(dataSource)));
    }

    private RowIdSet getImportStatusGlobalRowIds(final List<Box<String, String>> dataFeedIds) throws Exception {
        final String sql = "SELECT globalRowId, creationTime FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?";
        final RowIdSet rowIdSet = new RowIdSet();
        // Runs one query per (mcId, dataFeedId) pair and gathers the globalRowId of every matching
        // row into a single set.
        for (Box<String, String> importStatus : dataFeedIds) {
            dataSource.getLocal().executeQuery(sql,
                    (ExtendedPreparedStatement st) -> {
                        st.setString("mcId", importStatus.getObject0());
                        st.setString("dataFeedId", importStatus.getObject1());
                    },
                    (final ExtendedResultSet result) -> {
                        result.forEach(
                                () -> {
                                    long globalRowId = result.getLong("globalRowId");
                                    rowIdSet.add(globalRowId);
                                });
                    }
            );
        }
        return rowIdSet;
    }
}
