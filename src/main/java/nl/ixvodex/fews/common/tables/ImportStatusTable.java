/*
 * Reads and writes rows of the ImportStatus table, with one row per (mcId, dataFeedId) pair
 * recording an import feed's directory, last imported file, read and failed counts, log, state,
 * suspension and expiry. Readers load query results into a MemoryResultSet, sort them and take the
 * last row of each key as the newest. addAll merges incoming rows by key, updates existing rows
 * with one of three statements and inserts the rest, committing once and retrying the whole pass
 * on SQLRecoverableException. Deletion goes through the rolling-barrel DeletedRowsBuilder and
 * DeletedRowsProcessor using the rows' globalRowId values. Last import times are cached per data
 * feed until the table's modification time changes.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ImportStatusTable {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    /**
     * Shared by every instance and keyed only by dataFeedId; each Box holds the table modification
     * time the value was computed at (object0) and the last import time (object1).
     */
    private static final Cache<String, Box<Long, Long>> LAST_IMPORT_TIME_CACHE = new Cache<>();

    public ImportStatusTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns the newest row for the pair, or null when none exists; newest means last after
     * sorting on creationTime and then globalRowId.
     */
    public ImportStatusData get(String mcId, String dataFeedId) throws Exception {
        MemoryResultSet memoryResultSet = dataSource.getLocal().parse("SELECT mcId[, taskRunId], dataFeedId, creationTime[, globalRowId], directory, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log[, importState][, suspended] FROM ImportStatus " +
                        "WHERE mcId = ? AND dataFeedId = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setFetchSize(0);
                },
                MemoryResultSet::new);
        if (memoryResultSet.isEmpty())
            return null;
        memoryResultSet.sort("creationTime", "globalRowId");
        memoryResultSet.last();
        return readRow(memoryResultSet);
    }

    public ImportStatusData[] getAll() throws Exception {
        log.debug("Search for all issued action events rows in ImportStatus");


        MemoryResultSet importStatusRows = getAllRows();
        // Rows are sorted by mcId, dataFeedId and entryId or creationTime, with mcId and
        // dataFeedId as key, so the key-change test keeps the last row of each pair.
        return importStatusRows.toArrayWhere(ImportStatusData.clasz,
                importStatusRows::error,
                importStatusRows::isKeyDifferentFromNextRow,
                () -> readRow(importStatusRows));
    }

    public ImportStatusData[] getAllLatestPerDataFeed() throws Exception {
        log.debug("Search for all issued action events rows in ImportStatus");
        MemoryResultSet importStatusRows = getAllRows();
        // Re-sorting on dataFeedId and modificationTime with dataFeedId as the only key keeps one
        // row per feed, the most recently modified, whatever its mcId.
        importStatusRows.sort("dataFeedId", "modificationTime");
        importStatusRows.setKeyColumns("dataFeedId");

        return importStatusRows.toArrayWhere(ImportStatusData.clasz,
                importStatusRows::error,
                importStatusRows::isKeyDifferentFromNextRow,
                () -> readRow(importStatusRows));
    }

    public ImportStatusData[] getAll(String mcId) throws Exception {
        log.debug("Search for all issued action events rows in ImportStatus");

        MemoryResultSet importStatusRows = getAllRows();
        return importStatusRows.toArrayWhere(ImportStatusData.clasz,
                importStatusRows::error,
                () -> importStatusRows.isKeyDifferentFromNextRow() //
                        && hasMcId(importStatusRows.getRequiredString("mcId"), mcId),
                () -> readRow(importStatusRows));
    }

    private MemoryResultSet getAllRows() throws SQLException {
        MemoryResultSet memoryResultSet = dataSource.getLocal().parse("SELECT mcId[, taskRunId], dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                        "lastImportTime, lastFileImported, filesReadCount, filesFailedCount[, importState], log[, entryId][, suspended] FROM ImportStatus",
                (ExtendedPreparedStatement statement) -> statement.setFetchSize(0),
                MemoryResultSet::new);

        // entryId is a bracketed column, so the result is checked for it before sorting on it;
        // without it creationTime orders the rows.
        if (memoryResultSet.getMetaData().containsColumn("entryId")) {
            memoryResultSet.sort("mcId", "dataFeedId", "entryId");
        } else {
            memoryResultSet.sort("mcId", "dataFeedId", "creationTime");
        }

        memoryResultSet.setKeyColumns("mcId", "dataFeedId");

        return memoryResultSet;
    }

    /**
     * The cached value is reused only while the ImportStatus table modification time matches the
     * one stored with it. For example, if the value was cached at table time 1000 and the table is
     * now at 1500, the query runs again and the cache stores (1500, result).
     */
    public long getLastImportTime(String dataFeedId) throws Exception {
        long requestedTimestamp = dataSource.getLocal().getTableModificationTime("ImportStatus");
        Box<Long, Long> timeBox = LAST_IMPORT_TIME_CACHE.get(dataFeedId);
        // getObject0 returns a Long, which is unboxed here, so the comparison is by value and not
        // by reference.
        if (timeBox == null || timeBox.getObject0() != requestedTimestamp) {
            long computedTime = computeLastImportTime(dataFeedId);
            timeBox = new Box<>(requestedTimestamp, computedTime);
            LAST_IMPORT_TIME_CACHE.cache(dataFeedId, timeBox, MemorySizeUtils.sizeOf(timeBox));
        }
        return timeBox.getObject1();
    }

    /**
     * Looks up rows for this node's mcId, with "none" passed as the fallback value, and returns
     * lastImportTime of the newest by creationTime then globalRowId.
     */
    private long computeLastImportTime(String dataFeedId) throws Exception {
        String mcId = FewsSqlUtils.getMcId(dataSource, "none");
        MemoryResultSet memoryResultSet = dataSource.getLocal().parse("SELECT lastImportTime, creationTime, globalRowId FROM ImportStatus WHERE dataFeedId = ? AND mcId=?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setString("mcId", mcId);
                    statement.setFetchSize(0);
                },
                MemoryResultSet::new);
        if (memoryResultSet.isEmpty())
            return Long.MIN_VALUE; //some sensible value to return;

        memoryResultSet.sort("creationTime", "globalRowId");
        memoryResultSet.last();
        return memoryResultSet.getTimeStampAsMillis("lastImportTime");
    }

    /**
     * Case-insensitive; rows stored under "none" or "MC" match every requested id.
     */
    private static boolean hasMcId(String mcId, String givenMcId) {
        return mcId.equalsIgnoreCase(givenMcId) || mcId.equalsIgnoreCase("none") || mcId.equalsIgnoreCase("MC");
    }

    public String getFirstDataFeedAfterTime(long time) throws Exception {
        return dataSource.getLocal().parse("SELECT mcId[, taskRunId], dataFeedId, directory, creationTime, modificationTime, expiryTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log FROM ImportStatus",
                (ExtendedPreparedStatement statement) -> {
                    statement.setFetchSize(0);
                },
                (ExtendedResultSet extendedResultSet) -> {
                    // Scans in result-set order and returns the first feed found, not the
                    // earliest; rows whose lastFileImported is "none" are skipped, and a row that
                    // fails to read is passed to error() instead of ending the scan.
                    while (extendedResultSet.next()) {
                        try {
                            ImportStatusData data = readRow(extendedResultSet);
                            if (data.getLastFileImported().equalsIgnoreCase("none")) continue;
                            if (data.getLastImportTime() > time)
                                return data.getDataFeedId();
                        } catch (Exception e) {
                            extendedResultSet.error(e);
                        }
                    }
                    return null;
                });
    }

    /**
     * Takes a single modification time for the whole batch so every expiryTime written in it is
     * the same.
     */
    public void addAll(ImportStatusData[] importStatusRows) throws Exception {
        long modificationTime = getCurrentTimeMillis();
        // Filter multiple rows with same dataFeedId , mcId
        final Map<CompoundKey<String, String>, ImportStatusData> allImportStatusRows = loadIntoMap(importStatusRows);
        // Nothing is opened or committed for an empty batch.
        if (allImportStatusRows.isEmpty()) return;

        // Each pass uses a new connection and a fresh copy of the merged rows, so rows removed by
        // a pass that then failed with SQLRecoverableException are tried again; any other
        // exception leaves the loop.
        while (true)
            try (ExtendedConnection connection = dataSource.getConnection()) {
                final Map<CompoundKey<String, String>, ImportStatusData> importStatusMap = new HashMap<>(allImportStatusRows);

                String updateSql = "UPDATE ImportStatus SET " +
                        "taskRunId=?, suspended=?, directory=?, lastImportTime=?, " +
                        "lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, " +
                        "expiryTime=?[, importState=?] " +
                        "WHERE mcId=? AND dataFeedId=?";

                // For rows without any read or failed files, only the expiry time and directory are updated.
                String sqlUpdateExpiryOnly = "UPDATE ImportStatus SET " +
                        "expiryTime=?, directory=? " +
                        "WHERE mcId=? AND dataFeedId=?";
                // For updates without imported files, keeping the last import time.
                String sqlUpdateNotSetLast = "UPDATE ImportStatus SET " +
                        " taskRunId=?, suspended=?, directory=?, " +
                        " lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, " +
                        "expiryTime=?[, importState=?] " +
                        "WHERE mcId=? AND dataFeedId=?";
                try (
                        ExtendedPreparedStatement setLastPs = connection.prepareStatement(updateSql);
                        ExtendedPreparedStatement updateExpiryOnly = connection.prepareStatement(sqlUpdateExpiryOnly);
                        ExtendedPreparedStatement notSetLastPs = connection.prepareStatement(sqlUpdateNotSetLast);

                ) {
                    // first update all rows if possible and remove all successful updated rows from the map.
                    Iterator<ImportStatusData> iterator = importStatusMap.values().iterator();
                    // Statement choice, for example: 0 read and 0 failed uses the expiry-only
                    // update, 2 read uses the full update including lastImportTime, and 0 read
                    // with 3 failed uses the update that keeps the stored lastImportTime.
                    while (iterator.hasNext()) {
                        ImportStatusData data = iterator.next();
                        boolean noFilesRead = checkNoDataImported(data);
                        boolean readFiles = data.getFilesImportedCount() > 0;
                        ExtendedPreparedStatement ps;
                        if (noFilesRead)  ps = updateExpiryOnly;
                        else if (readFiles)  ps = setLastPs;
                        else ps = notSetLastPs;

                        updateRowFields(ps, data, modificationTime, readFiles, noFilesRead);

                        // Rows the update handled leave the map; whatever remains goes on to the
                        // insert phase below.
                        if (FewsSqlUtils.tryExecuteUpdate(ps))
                            iterator.remove();
                    }
                }

                // Insert the rows that could not be updated.
                try (ExtendedPreparedStatement checkPs = connection.prepareStatement("SELECT mcId, dataFeedId FROM ImportStatus WHERE mcId=? AND dataFeedId=?");
                     ExtendedPreparedStatement insertPs = connection.prepareStatement("INSERT INTO ImportStatus ([entryId,] directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, expiryTime, mcId, dataFeedId[, importState][, taskRunId][, suspended])")) {
                    for (ImportStatusData data : importStatusMap.values()) {
                        boolean noFilesRead = checkNoDataImported(data);

                        // A row with no read or failed files is inserted only when the check query
                        // finds no existing row for its pair.
                        if (noFilesRead) {
                            // without read or failed files, skip the insert when a row already exists
                            checkPs.setString("mcId", data.getMcId());
                            checkPs.setString("dataFeedId", data.getDataFeedId());
                            try (ExtendedResultSet exResultSet = checkPs.executeQuery()) {
                                if (exResultSet.next()) {
                                    continue;
                                }
                            }
                        }
                        // Inserts always write lastImportTime, unlike the updates that leave it
                        // unchanged.
                        setParameters(insertPs, data, true);
                        insertPs.setTimestamp("expiryTime", modificationTime + TimeUnit.YEAR.getMaximumMillis());
                        // entryId exists only when the bracketed column applies to this statement,
                        // and then it takes the next EntryIdSequence value.
                        if (insertPs.getParameterNames().contains("entryId"))
                            insertPs.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                        FewsSqlUtils.executeInsert(insertPs);
                    }
                }
                // Updates and inserts are committed together once, after both phases.
                FewsSqlUtils.commit(connection, "ImportStatus");
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
    }

    private static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True only when both the read and the failed counts are zero, which sends the row to the
     * expiry-only update.
     */
    private static boolean checkNoDataImported(ImportStatusData data) {
        return data.getFilesImportedCount() + data.getFilesFailedCount() == 0;
    }

    private static String ensureValidDirectory(String directory) {
        // Directories shorter than 128 characters pass unchanged. Longer ones become "..." plus
        // their last 124 characters. For a 200-character path that is substring(76), giving 127
        // characters in total.
        if (directory.length() < 128) {
            return directory;
        } else {
            return "..." + directory.substring(directory.length() - 124);
        }
    }

    /**
     * The expiry-only statement has just expiryTime, directory, mcId and dataFeedId, so only those
     * are set for it; the others get the full parameter set.
     */
    private void updateRowFields(ExtendedPreparedStatement ps,
                                 ImportStatusData data,
                                 long modificationTime,
                                 boolean readFiles,
                                 boolean noFilesRead) throws SQLException {
        if (noFilesRead) {
            //reset values
            ps.setString("dataFeedId", data.getDataFeedId());
            ps.setString("mcId", data.getMcId());
            ps.setString("directory", ensureValidDirectory(data.getDirectory()));
        } else {
            setParameters(ps, data, readFiles);
        }
        //update the expiry Time
        ps.setTimestamp("expiryTime", modificationTime + TimeUnit.YEAR.getMaximumMillis());
    }


    /**
     * updateImportTime is false for the statement without a lastImportTime parameter, so that
     * value is never bound for it.
     */
    private void setParameters(ExtendedPreparedStatement ps, ImportStatusData data, boolean updateImportTime) throws SQLException {
        // dataFeedId is passed through truncateString with a limit of 64.
        ps.setString("dataFeedId", TransferStatusTable.truncateString(data.getDataFeedId(), 64));
        ps.setString("directory", ensureValidDirectory(data.getDirectory()));
        ps.setString("taskRunId", data.getTaskRunId());
        ps.setInt("suspended", data.isSuspended() ? 1 : 0);

        if (updateImportTime) ps.setTimestamp("lastImportTime", data.getLastImportTime());
        String lastFileImported = data.getLastFileImported();
        if (lastFileImported != null && lastFileImported.length() > 128) {
            // Names longer than 128 characters keep their last 123 characters behind "...": a
            // 200-character name becomes 126 characters.
            lastFileImported = "..." + TextUtils.right(lastFileImported, 123);
        }
        ps.setString("lastFileImported", lastFileImported);
        ps.setInt("filesReadCount", data.getFilesImportedCount());
        ps.setInt("filesFailedCount", data.getFilesFailedCount());
        // On a server database that is neither embedded nor reached through a vjdbc RMI URL, a row
        // without an mcId or with "none" is rejected before it is written.
        boolean isClient = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        if (!dataSource.isEmbedded() && !isClient) {
            if (data.getMcId() == null || data.getMcId().equals("none")) {
                throw new SQLException("MC id is required for import status " + data.getDataFeedId());
            }
        }
        ps.setString("mcId", data.getMcId());
        // log and importState are bound as typed nulls, VARCHAR and CLOB respectively, when
        // absent.
        if (data.getLog() == null) ps.setNull("log", Types.VARCHAR);
        else ps.setString("log", data.getLog());
        if (data.getImportState() == null) ps.setNull("importState", Types.CLOB);
        else ps.setString("importState", data.getImportState());
    }

    /**
     * Merges rows that share (mcId, dataFeedId) so each pair is written once.
     */
    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(ImportStatusData[] importStatusRows) {
        // Sized so n entries fit under the default 0.75 load factor without rehashing: 3 rows give
        // capacity ceil(4.0) = 4.
        HashMap<CompoundKey<String, String>, ImportStatusData> importStatusMap = new HashMap<>(MathUtils.ceil(importStatusRows.length / 0.75));
        for (ImportStatusData importStatusRow : importStatusRows) {
            final CompoundKey<String, String> key = new CompoundKey<>(importStatusRow.getMcId(), importStatusRow.getDataFeedId());
            final ImportStatusData existingRow = importStatusMap.get(key);
            if (existingRow == null) {
                importStatusMap.put(key, importStatusRow);
            } else if (existingRow.getLastImportTime() < importStatusRow.getLastImportTime() &&
                    importStatusRow.getFilesImportedCount() > 0 || importStatusRow.getFilesFailedCount() > 0) {
                // replace only if the row has files read
                importStatusMap.put(key, importStatusRow);
            }
        }
        return importStatusMap;
    }

    /**
     * Columns read with getRequired… must be present; taskRunId, log and importState may be null.
     */
    private static ImportStatusData readRow(ExtendedResultSet resultSet) throws Exception {
        String mcId = resultSet.getRequiredString("mcId");
        String dataFeedId = resultSet.getRequiredString("dataFeedId");
        String taskRunId = resultSet.getString("taskRunId");
        boolean suspended = resultSet.getBoolean("suspended");
        String directory = resultSet.getRequiredString("directory");
        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
        long modificationTime = resultSet.getRequiredTimeStampAsMillis("modificationTime");
        long lastImportTime = resultSet.getRequiredTimeStampAsMillis("lastImportTime");
        String lastFileImported = resultSet.getRequiredString("lastFileImported");
        int filesReadCount = resultSet.getRequiredInt("filesReadCount");
        int filesFailedCount = resultSet.getRequiredInt("filesFailedCount");
        String log = resultSet.getString("log");
        String importState = resultSet.getString("importState");
        return new ImportStatusData(mcId, dataFeedId, taskRunId, suspended, directory, creationTime, modificationTime, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, importState);
    }

    public void clearLastImported(String mcId, String dataFeedId) throws SQLException {
        // Marks the pair's last file as 'cleared' and commits in the same call.
        dataSource.execute("UPDATE ImportStatus SET lastFileImported = 'cleared' WHERE mcId = ? AND dataFeedId = ?",
                (connection, statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    /**
     * Collects the globalRowIds of every listed feed, then removes them as one deleted-rows record
     * under the given mcId.
     */
    public void deleteImportStatusForDataFeeds(String mcId, List<Box<String, String>> feeds) throws Exception {
        RowIdSet importStatusGlobalRowIds = getImportStatusGlobalRowIds(feeds);
        deleteImportStatus(mcId, importStatusGlobalRowIds);
    }

    public void suspendImportStatusForDataFeeds(List<Box<String, String>> feeds) throws Exception {
        // An empty list returns before any statement is run.
        if (feeds.isEmpty()) return;
        // One UPDATE is run for each (mcId, dataFeedId) box, with the parameters bound by the
        // batch statement from TransferStatusTable.
        dataSource.getLocal().execute("UPDATE ImportStatus SET suspended = 1 WHERE mcId = ? AND dataFeedId = ?",
                TransferStatusTable.getBatchSuspensionStatement(feeds));
    }

    public void resumeImportStatusForDataFeeds(List<Box<String, String>> feeds) throws Exception {
        if (feeds.isEmpty()) return;
        dataSource.getLocal().execute("UPDATE ImportStatus SET suspended = 0 WHERE mcId = ? AND dataFeedId = ?",
                TransferStatusTable.getBatchSuspensionStatement(feeds));
    }

    /**
     * When no row exists yet, one is created first through addAll, with the feed id as directory,
     * "none" as last file and zero counts, so the following UPDATE has a row to change.
     */
    public void setImportState(String mcId, String dataFeedId, String taskRunId, String importState) throws Exception {
        if (get(mcId, dataFeedId) == null) {
            addAll(new ImportStatusData[]{new ImportStatusData(mcId, dataFeedId, taskRunId, false, dataFeedId, System.currentTimeMillis(), "none", 0, 0, null, importState)});
        }

        dataSource.execute("UPDATE ImportStatus SET importState = ? WHERE mcId = ? AND dataFeedId = ?",
                (connection, statement) -> {
                    // A null state is written as a CLOB null, which clears the stored state.
                    if (importState == null) statement.setNull("importState", Types.CLOB);
                    else statement.setString("importState", importState);
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    private void deleteImportStatus(String mcId, RowIdSet importStatusGlobalRowIds) throws Exception {
        // The deleted-rows record is built against the current global row id regeneration time and
        // labelled "AI", with one "IMPORTSTATUS" entry per row id.
        long lastRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource, mcId, new RowIdSet(), Long.MAX_VALUE);
        DeletedRowsBuilder deletedImportStatusRows = new DeletedRowsBuilder(lastRegenerationTime, "AI");
        importStatusGlobalRowIds.forEach(globalRowId ->
                deletedImportStatusRows.add("IMPORTSTATUS", globalRowId));
        // Nothing is recorded or deleted when no matching rows were found, and no new global row
        // id is taken.
        if (deletedImportStatusRows.isEmpty()) {
            return;
        }
        long deletedRowsId = Sequences.getNewGlobalRowId(dataSource);
        deletedRowsProcessor.deleteRows(deletedImportStatusRows.build(deletedRowsId));
    }

    private RowIdSet getImportStatusGlobalRowIds(List<Box<String, String>> feeds) throws Exception {
        final RowIdSet filtered = new RowIdSet();
        // Each box holds mcId in object0 and dataFeedId in object1; one query is run per feed and
        // all ids go into one set.
        for (Box<String, String> feed : feeds) {
            dataSource.getLocal().executeQuery(
                    "SELECT globalRowId FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?",
                    (ExtendedPreparedStatement ps) -> {
                        ps.setString("mcId", feed.getObject0());
                        ps.setString("dataFeedId", feed.getObject1());
                    },
                    (ExtendedResultSet rs) -> rs.forEach(() -> filtered.add(rs.getRequiredLong("globalRowId"))));
        }
        return filtered;
    }

    public boolean isSuspended(String mcId, String dataFeedId) throws SQLException {
        MemoryResultSet memoryResultSet = dataSource.getLocal().parse(
                "SELECT creationTime, globalRowId, suspended FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setFetchSize(0);
                },
                MemoryResultSet::new);
        // A pair with no row counts as not suspended.
        if (memoryResultSet.isEmpty()) return false;
        memoryResultSet.sort("creationTime", "globalRowId");
        memoryResultSet.last();
        // The newest row by creationTime then globalRowId decides, and any nonzero suspended value
        // means suspended.
        return memoryResultSet.getInt("suspended", 0) != 0;
    }

}
