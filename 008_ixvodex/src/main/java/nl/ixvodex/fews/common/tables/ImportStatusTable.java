/*
 * Reads and writes the ImportStatus table, which holds one history of status rows per pair of mcId
 * and dataFeedId. Readers load rows into a MemoryResultSet, sort them by creationTime and then
 * globalRowId, and treat the last row of each pair as the current status. addAll first tries an
 * UPDATE for each pair, picking one of three statements from the counts of files read and failed,
 * and INSERTs only the pairs that no update matched, all on one connection with a single commit.
 * getLastImportTime keeps a static cache that is checked against the table modification time, and
 * deletion goes through the rolling-barrel deleted-rows mechanism by globalRowId.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportStatusTable {
    private static final Logger log = LogManager.getLogger();
    private static final long DEFAULT_EXPIRY_TIME_SPAN = getDefaultExpiryTimeSpan();

    /**
     * Every query and update in this class goes through this data source; reads use its local
     * view.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Scratch buffer that readRow reuses on every call when copying the log character stream into
     * a String.
     */
    private final char[] buffer = new char[1024];

    /**
     * Static, so it is shared by all instances; it maps a dataFeedId to a pair of (table
     * modification time when computed, last import time).
     */
    private static final Cache<String, Box<Long, Long>> LAST_IMPORT_TIME_CACHE = new Cache<>();

    public ImportStatusTable(ExtendedDataSource dataSource) {
        // Rejects a null data source here, so later calls never find the field unset.
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * The query can return several history rows for the pair; sorting by creationTime and then
     * globalRowId and moving to the last row picks the newest one. The result is null when the
     * pair has no rows.
     */
    public ImportStatusData get(String mcId, String dataFeedId) throws Exception {
        @SuppressWarnings("unchecked")
        MemoryResultSet rs = dataSource.getLocal().parse("SELECT mcId, dataFeedId, creationTime" +
                        ", globalRowId" +
                        ", directory, modificationTime, expiryTime, lastImportTime" +
                        ", lastFileImported, filesReadCount, filesFailedCount, log" +
                        " FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?",
                st -> {
                    ((ExtendedPreparedStatement) st).setString("mcId", mcId);
                    ((ExtendedPreparedStatement) st).setString("dataFeedId", dataFeedId);
                }, rsx -> new MemoryResultSet((ExtendedResultSet) rsx));

        if (rs.isEmpty()) return null;

        rs.sort("creationTime", "globalRowId");
        rs.last();
        return readRow(rs);
    }

    /**
     * The predicate isKeyDifferentFromNextRow keeps only the last row of each (mcId, dataFeedId)
     * group in the sorted set, so each pair yields its newest row. readRow is wrapped because the
     * supplier cannot throw checked exceptions, and rethrow passes them on unchanged.
     */
    public ImportStatusData[] getAll() throws Exception {
        if (log.isDebugEnabled()) log.debug("Search for all issued action events rows in ImportStatus");
        @SuppressWarnings("unchecked")
        MemoryResultSet rs = dataSource.getLocal().parse("SELECT mcId, dataFeedId, directory" +
                ", creationTime, modificationTime, expiryTime, lastImportTime" +
                ", lastFileImported, filesReadCount, filesFailedCount, log, globalRowId FROM ImportStatus",
                rsx -> new MemoryResultSet((ExtendedResultSet) rsx));
        rs.sort("mcId", "dataFeedId", "creationTime", "globalRowId");
        rs.setKeyColumns("mcId", "dataFeedId");

        return rs.toArrayWhere(ImportStatusData.clasz, ex -> rs.error(ex), rs::isKeyDifferentFromNextRow,
                () -> {
                    try {
                        return readRow(rs);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
    }

    /**
     * Same newest-row-per-pair selection as getAll(), but only for rows whose mcId passes hasMcId.
     * The optional globalRowId column may be absent from the result, so the sort leaves it out
     * when containsColumn reports it missing.
     */
    public ImportStatusData[] getAll(String mcId) throws Exception {
        if (log.isDebugEnabled()) log.debug("Search for all issued action events rows in ImportStatus");
        @SuppressWarnings("unchecked")
        MemoryResultSet rs = dataSource.getLocal().parse("SELECT mcId, dataFeedId, directory" +
                        ", creationTime, modificationTime, expiryTime, lastImportTime" +
                        ", lastFileImported, filesReadCount, filesFailedCount, log[, globalRowId]" +
                        " FROM ImportStatus",
                rsx -> new MemoryResultSet((ExtendedResultSet) rsx));
        if (rs.getMetaData().containsColumn("globalRowId"))
            rs.sort("mcId", "dataFeedId", "creationTime", "globalRowId");
        else
            rs.sort("mcId", "dataFeedId", "creationTime");
        rs.setKeyColumns("mcId", "dataFeedId");

        return rs.toArrayWhere(ImportStatusData.clasz, ex -> rs.error(ex),
                () -> rs.isKeyDifferentFromNextRow() && hasMcId(rs.getString("mcId"), mcId),
                () -> {
                    try {
                        return readRow(rs);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
    }

    /**
     * The cached value stays valid only while the table modification time matches the one stored
     * with it. Any write to ImportStatus changes that time and forces a new query on the next
     * call. For example, a value cached at modification time 1000 is reused while the table still
     * reports 1000 and is recomputed once it reports 1500.
     */
    public long getLastImportTime(String dataFeedId) throws Exception {
        long tableModificationTime = dataSource.getTableModificationTime("ImportStatus");
        Box<Long, Long> idDataFeedLastImportTimePair = LAST_IMPORT_TIME_CACHE.get(dataFeedId);

        if (idDataFeedLastImportTimePair == null ||
                idDataFeedLastImportTimePair.getObject0().longValue() != tableModificationTime) {
            long lastImportTime = computeLastImportTime(dataFeedId);
            idDataFeedLastImportTimePair = new Box<>(tableModificationTime, lastImportTime);
            LAST_IMPORT_TIME_CACHE.cache(dataFeedId, idDataFeedLastImportTimePair,
                    MemorySizeUtils.sizeOf(idDataFeedLastImportTimePair));
            return lastImportTime;
        }

        return idDataFeedLastImportTimePair.getObject1();
    }

    /**
     * Looks only at rows for the data source's own mcId, obtained with "none" as the second
     * argument. The newest row by creationTime and globalRowId supplies the result, and
     * Long.MIN_VALUE means the feed has no row for that mcId.
     */
    private long computeLastImportTime(String dataFeedId) throws Exception {
        String mcId = FewsSqlUtils.getMcId(dataSource, "none");
        @SuppressWarnings("unchecked")
        MemoryResultSet rs = dataSource.getLocal().parse("SELECT lastImportTime, creationTime, globalRowId" +
                        " FROM ImportStatus WHERE dataFeedId = ? AND mcId=?",
                st -> {
                    ((ExtendedPreparedStatement) st).setString("dataFeedId", dataFeedId);
                    ((ExtendedPreparedStatement) st).setString("mcId", mcId);
                }, rsx -> new MemoryResultSet((ExtendedResultSet) rsx));

        if (rs.isEmpty()) return Long.MIN_VALUE;
        rs.sort("creationTime", "globalRowId");
        rs.last();
        return rs.getTimeStampAsMillis("lastImportTime");
    }

    /**
     * Compares without regard to case and also accepts rows stored under the shared ids "none" and
     * "MC". So getAll("mc7") also returns rows whose mcId is "NONE" or "mc".
     */
    private static boolean hasMcId(String importStatusMcId, String mcId) {
        return importStatusMcId.equalsIgnoreCase(mcId) || importStatusMcId.equalsIgnoreCase("none") ||
                importStatusMcId.equalsIgnoreCase("MC");
    }

    /**
     * The rows are scanned in the order the query returns them, with no sorting. The result is the
     * dataFeedId of the first row whose lastFileImported is not "none" and whose lastImportTime is
     * later than time, or null if no row matches. A row that fails to read is passed to rs.error.
     */
    public String getFirstDataFeedAfterTime(long time) throws Exception {
        return (String) dataSource.getLocal().parse("SELECT mcId, dataFeedId, directory" +
                        ", creationTime, modificationTime, expiryTime, lastImportTime" +
                        ", lastFileImported, filesReadCount, filesFailedCount, log FROM ImportStatus",
                rsx -> {
                    ExtendedResultSet rs = (ExtendedResultSet) rsx;
                    String dataFeedIdToReturn = null;
                    while (rs.next()) {
                        try {
                            ImportStatusData importStatusData = readRow(rs);
                            if ((!importStatusData.getLastFileImported().equalsIgnoreCase("none")) &&
                                    (importStatusData.getLastImportTime() > time)) {
                                dataFeedIdToReturn = importStatusData.getDataFeedId();
                                break;
                            }
                        } catch (Exception ex) {
                            rs.error(ex);
                        }
                    }
                    return dataFeedIdToReturn;
                });
    }

    /**
     * A SQLRecoverableException causes the whole attempt to start again. Each attempt copies all
     * into a fresh map, so entries removed after updates in a failed attempt are processed again,
     * and nothing is committed until every update and insert has run. Any other exception ends the
     * loop.
     */
    public void addAll(ImportStatusData[] datas) throws Exception {
        long currentTime = getCurrentTimeMillis();
        boolean filesRead;
        boolean noDataImported;

        // Load data to update into the map, keeping one entry per mcId and dataFeedId
        Map<CompoundKey<String, String>, ImportStatusData> all = loadIntoMap(datas);
        // With nothing to store, returns before a connection is opened.
        if (all.isEmpty()) return;

        for (; ; ) {
            Map<CompoundKey<String, String>, ImportStatusData> map = new HashMap<>(all);
            try {
                try (ExtendedConnection conn = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement updateWithTimeStamps = conn.prepareStatement("UPDATE ImportStatus SET" +
                            " directory=?, lastImportTime=?, lastFileImported=?, filesReadCount=?, filesFailedCount=?" +
                            ", log=?, expiryTime=? WHERE mcId=? AND dataFeedId=?");
                         ExtendedPreparedStatement updateExpiryTime = conn.prepareStatement("UPDATE ImportStatus" +
                                 " SET expiryTime=? WHERE mcId=? AND dataFeedId=?");
                         ExtendedPreparedStatement updateWithOutTimeStamp = conn.prepareStatement("UPDATE ImportStatus" +
                                 " SET directory=?,  lastFileImported=?, filesReadCount=?, filesFailedCount=?" +
                                 ", log=?, expiryTime=? WHERE mcId=? AND dataFeedId=?")) {
                        for (Iterator<ImportStatusData> iter = map.values().iterator(); iter.hasNext(); ) {
                            ImportStatusData data = iter.next();
                            noDataImported = checkNoDataImported(data);
                            filesRead = data.getFilesImportedCount() > 0;

                            // No files read or failed means only the expiry is refreshed. Files
                            // read means lastImportTime is written too. Only failures keeps the
                            // stored lastImportTime.
                            ExtendedPreparedStatement updateST = noDataImported ?
                                    updateExpiryTime : (filesRead ? updateWithTimeStamps : updateWithOutTimeStamp);
                            updateRowFields(updateST, data, currentTime, filesRead, noDataImported);
                            // An entry that an update matched is removed, so the map ends up
                            // holding only pairs that have no row yet.
                            if (FewsSqlUtils.tryExecuteUpdate(updateST)) iter.remove();
                        }
                    }

                    // Now insert rows which are left (must be new)
                    try (ExtendedPreparedStatement getST = conn.prepareStatement("SELECT mcId, dataFeedId FROM ImportStatus" +
                            " WHERE mcId=? AND dataFeedId=?")) {
                        try (ExtendedPreparedStatement insertST = conn.prepareStatement("INSERT INTO ImportStatus ([entryId,]" +
                                " directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log" +
                                ", expiryTime, mcId, dataFeedId)")) {
                            // A pair with nothing imported is inserted only if no row exists for
                            // it, which getST checks first. A pair with data is always inserted at
                            // this point.
                            for (ImportStatusData data : map.values()) {
                                noDataImported = checkNoDataImported(data);
                                if (noDataImported) {
                                    getST.setString("mcId", data.getMcId());
                                    getST.setString("dataFeedId", data.getDataFeedId());
                                    try (ExtendedResultSet rs = getST.executeQuery()) {
                                        if (rs.next()) continue;
                                    }
                                }

                                setParameters(insertST, data, true);
                                // New rows get an expiry one year past now, the same offset that
                                // updateRowFields uses.
                                insertST.setTimestamp("expiryTime", currentTime + TimeUnit.YEAR.getMaximumMillis());
                                // The entryId column is optional in the INSERT. When the statement
                                // has that parameter, its value is drawn from EntryIdSequence for
                                // each row.
                                if (insertST.getParameterNames().contains("entryId")) {
                                    long newId = insertST.getConnection().getLong("SELECT NEXT VALUE FOR EntryIdSequence");
                                    insertST.setLong("entryId", newId);
                                }
                                FewsSqlUtils.executeInsert(insertST);
                            }
                        }
                    }
                    FewsSqlUtils.commit(conn, "ImportStatus");
                }
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different clock for the current time used in
     * addAll.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private static boolean checkNoDataImported(ImportStatusData data) {
        // True when no files were imported and none failed
        return data.getFilesImportedCount() + data.getFilesFailedCount() == 0;
    }

    /**
     * The expiry-only statement has just the key and expiryTime parameters, so only those are set.
     * The other two statements get all fields through setParameters.
     */
    private void updateRowFields(ExtendedPreparedStatement st, ImportStatusData data, long currentTime,
                                 boolean filesRead, boolean noDataImported) throws SQLException {
        if (noDataImported) {
            st.setString("dataFeedId", data.getDataFeedId());
            st.setString("mcId", data.getMcId());
        } else {
            setParameters(st, data, filesRead);
        }
        st.setTimestamp("expiryTime", currentTime + TimeUnit.YEAR.getMaximumMillis());
    }

    /**
     * Sets every column except expiryTime. Callers that need it, updateRowFields and the insert in
     * addAll, set it themselves.
     */
    private void setParameters(ExtendedPreparedStatement st, ImportStatusData data, boolean includeLastImportTime) throws SQLException {
        st.setString("dataFeedId", data.getDataFeedId());
        String directory = data.getDirectory();
        // A path longer than 128 characters keeps its last 123 characters behind "...", giving 126
        // characters. For example, a 200-character directory keeps characters 77 to 199.
        if (directory.length() > 128) directory = "..." + directory.substring(directory.length() - 123);
        st.setString("directory", directory);
        if (includeLastImportTime) st.setTimestamp("lastImportTime", data.getLastImportTime());

        String lastFileImported = data.getLastFileImported();
        // A null lastFileImported is bound as is. Longer names are shortened to their last 123
        // characters behind "...", the same way as the directory.
        if (lastFileImported != null) {
            if (lastFileImported.length() > 128)
                lastFileImported = "..." + TextUtils.right(lastFileImported, 123);
        }
        st.setString("lastFileImported", lastFileImported);
        st.setInt("filesReadCount", data.getFilesImportedCount());
        st.setInt("filesFailedCount", data.getFilesFailedCount());
        // A non-embedded data source refuses a missing mcId or "none" and throws before the mcId
        // is bound.
        if (!dataSource.isEmbedded()) {
            if ((data.getMcId() == null) || (data.getMcId().equals("none")))
                throw new SQLException("MC id is required for import status " + data.getDataFeedId());
        }
        st.setString("mcId", data.getMcId());
        // A null log is written as SQL NULL of type VARCHAR.
        if (data.getLog() == null) st.setNull("log", Types.VARCHAR);
        else st.setString("log", data.getLog());
    }

    /**
     * The map capacity is length / 0.75 rounded up, so all entries fit without a resize; 3 entries
     * give a capacity of 4.
     */
    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(ImportStatusData[] datas) {
        HashMap<CompoundKey<String, String>, ImportStatusData> map = new HashMap<>(MathUtils.ceil(datas.length / 0.75));
        for (ImportStatusData data : datas) {
            CompoundKey<String, String> key = new CompoundKey<>(data.getMcId(), data.getDataFeedId());
            ImportStatusData data1 = map.get(key);
            if (data1 == null) {
                map.put(key, data);
            } else if (data1.getLastImportTime() < data.getLastImportTime() && data.getFilesImportedCount() > 0 ||
                    data.getFilesFailedCount() > 0) {
                map.put(key, data);
            }
        }
        return map;
    }

    /**
     * Expects every column that the get and getAll queries select. creationTime, modificationTime
     * and lastImportTime must be non-null because their getTime() values are taken directly.
     */
    private ImportStatusData readRow(ExtendedResultSet rs) throws Exception {
        String mcId = rs.getString("mcId");
        String dataFeedId = rs.getString("dataFeedId");
        String directory = rs.getString("directory");
        Timestamp creationTime = rs.getTimestamp("creationTime");
        Timestamp modificationTime = rs.getTimestamp("modificationTime");
        rs.getTimestamp("expiryTime");
        Timestamp lastImportTime = rs.getTimestamp("lastImportTime");
        String lastFileImported = rs.getString("lastFileImported");
        int filesReadCount = rs.getInt("filesReadCount");
        int filesFailedCount = rs.getInt("filesFailedCount");
        String log;
        try (Reader reader = rs.getCharacterStream("log")) {
            // A null stream from the log column becomes an empty string rather than null.
            log = reader == null ? "" : IOUtils.toString(reader, buffer);
        }

        return new ImportStatusData(mcId, dataFeedId, directory, creationTime.getTime(), modificationTime.getTime()
                , lastImportTime.getTime(), lastFileImported, filesReadCount, filesFailedCount
                , log);
    }

    /**
     * A missing property or a value of 0 gives the 30-day default in milliseconds. The
     * multiplication is done in long, so that 7 days, for example, gives 604800000 without int
     * overflow.
     */
    private static long getDefaultExpiryTimeSpan() {
        int defaultExpirationDays = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0);
        if (defaultExpirationDays == 0) {
            log.info("Key DEFAULT_EXPIRY_DAYS not defined in global.properties, using 30 days as expiry time for ImportStatus.");
            return 2592000000L;
        } else {
            if (log.isDebugEnabled())
                log.debug(String.format("Using %d days from property DEFAULT_EXPIRY_DAYS as expiry time for ImportStatus"
                        , defaultExpirationDays));
            return defaultExpirationDays * 86400000L;
        }
    }

    /**
     * Overwrites only the lastFileImported marker with 'cleared' and commits inside the callback.
     * Because 'cleared' is not "none", getFirstDataFeedAfterTime can still match such a row.
     */
    public void clearLastImported(String mcId, String dataFeedId) throws SQLException {
        dataSource.execute("UPDATE ImportStatus SET lastFileImported = 'cleared' WHERE mcId = ? AND dataFeedId = ?",
                (BiConsumer) (p1, p2) -> {
                    ((ExtendedPreparedStatement) p2).setString("mcId", mcId);
                    ((ExtendedPreparedStatement) p2).setString("dataFeedId", dataFeedId);
                    FewsSqlUtils.commitUpdate((ExtendedPreparedStatement) p2);
                });
    }

    /**
     * Removes every history row of each listed (mcId, dataFeedId) pair, not just the newest. The
     * rows are found by globalRowId and then deleted as one batch.
     */
    public void deleteImportStatusForDataFeeds(String mcId, List<Box<String, String>> dataFeedList) throws Exception {
        List<Long> dataFeedGlobalRowIdList = getImportStatusGlobalRowIds(dataFeedList);
        deleteImportStatus(mcId, dataFeedGlobalRowIdList);
    }

    /**
     * Every id is recorded under table IMPORTSTATUS in one builder stamped with the last
     * regeneration time of global row ids. deleteRows runs only when at least one id was found,
     * and a new global row id is drawn only then.
     */
    private void deleteImportStatus(String mcId, List<Long> dataFeedGlobalRowIdList) throws Exception {
        long lastRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        DeletedRowsProcessor dp = new DeletedRowsProcessor(dataSource, mcId, new RowIdSet(), Long.MAX_VALUE);
        DeletedRowsBuilder drb = new DeletedRowsBuilder(lastRegenerationTime, "AI");
        for (Long globalRowId : dataFeedGlobalRowIdList)
            drb.add("IMPORTSTATUS", globalRowId);

        if (!drb.isEmpty())
            dp.deleteRows(drb.build(Sequences.getNewGlobalRowId(dataSource)));
    }

    private List<Long> getImportStatusGlobalRowIds(List<Box<String, String>> dataFeedList) throws Exception {
        List<Long> dataFeedGlobalRowIdList = new ArrayList<>();
        for (Box<String, String> mcIdAndDataFeedId : dataFeedList) {
            @SuppressWarnings("unchecked")
            MemoryResultSet rs = dataSource.parse("SELECT globalRowId, creationTime" +
                            " FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?",
                    st -> {
                        ((ExtendedPreparedStatement) st).setString("mcId", mcIdAndDataFeedId.getObject0());
                        ((ExtendedPreparedStatement) st).setString("dataFeedId", mcIdAndDataFeedId.getObject1());
                    }, rsx -> new MemoryResultSet((ExtendedResultSet) rsx));

            // A feed without rows is skipped; later feeds in the list are still looked up.
            if (rs.isEmpty()) {
                // No ImportStatus rows for this data feed, skip it
                continue;
            }

            // Collects the globalRowId of every row for the pair, whatever its creationTime.
            while (rs.next()) {
                dataFeedGlobalRowIdList.add(rs.getLong("globalRowId"));
            }
        }

        return dataFeedGlobalRowIdList;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at run time and the original throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
