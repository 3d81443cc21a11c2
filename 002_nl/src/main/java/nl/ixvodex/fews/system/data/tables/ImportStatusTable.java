/*
 * Stores per-feed import progress in the ImportStatus table, keyed by mcId and dataFeedId, and
 * reads it back as ImportStatusData. Every read goes through readRow, which turns the stored
 * absolute expiryTime into a span relative to the current VirtualTime. addAll first merges
 * statuses that share a key. Then, in one transaction, it tries an UPDATE per status, INSERTs the
 * statuses whose update did not report success, and retries the whole batch after a recoverable
 * SQL error. Writes turn the span back into an absolute time by adding it to the current virtual
 * time.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

import org.apache.log4j.Logger;

public class ImportStatusTable implements ImportStatusStorage {
    private static final Logger log = Logger.getLogger(ImportStatusTable.class);
    /**
     * Computed once at class load by getDefaultExpiryTimeSpan and used whenever a status carries
     * the Long.MIN_VALUE span.
     */
    private static final long DEFAULT_EXPIRY_TIME_SPAN = getDefaultExpiryTimeSpan();

    private final ExtendedDataSource dataSource;
    /**
     * Scratch buffer that readRow reuses for each log column it reads through IOUtils.toString.
     */
    private final char[] buffer = new char[1024];

    public ImportStatusTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    @Override
    public ImportStatusData[] get(final String mcId, final String dataFeedId) throws Exception {
        // The named parameters are bound in the setter lambda, and rs.toArray builds one
        // ImportStatusData per row through readRow, passing row errors to rs.error.
        return dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                        "lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log " +
                        "FROM ImportStatus WHERE mcId = ? AND dataFeedId = ?",
                statement -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                },
                rs -> rs.toArray(ImportStatusData.clasz, rs::error, () -> readRow(rs)));
    }

    @Override
    public ImportStatusData[] getAll() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ImportStatus");
        }
        return dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                        "lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log " +
                        "FROM ImportStatus",
                rs -> rs.toArray(ImportStatusData.clasz, rs::error, () -> readRow(rs)));
    }

    /**
     * Reads every row and filters in Java with hasMcId, so the result also includes rows stored
     * under the shared "none" or "MC" ids.
     */
    public ImportStatusData[] getAll(final String mcId) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Search for all issued action events rows in ImportStatus");
        }
        return dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                        "lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log " +
                        "FROM ImportStatus",
                rs -> rs.toArray(ImportStatusData.clasz,
                        rs::error,
                        () -> readRow(rs),
                        importData -> hasMcId(importData, mcId)
                        ));
    }

    /**
     * Compares case-insensitively, so a requested mcId of "mc" matches a row stored as "MC".
     */
    private static boolean hasMcId(ImportStatusData data, String mcId) {
        return data.getMcId().equalsIgnoreCase(mcId) ||
                data.getMcId().equalsIgnoreCase("none") ||
                data.getMcId().equalsIgnoreCase("MC");
    }

    /**
     * Returns the dataFeedId of the first row, in the order the database returns rows, whose
     * lastImportTime is later than time; rows whose lastFileImported is "none" are skipped, and
     * null means no row qualified.
     */
    public String getFirstDataFeedAfterTime(final long time) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, directory, creationTime, modificationTime, expiryTime, " +
                        "lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log " +
                        "FROM ImportStatus",
                rs -> {
                    while (rs.next()) {
                        try {
                            final ImportStatusData status = readRow(rs);
                            // Only the literal "none" is excluded, so rows marked 'cleared' by
                            // clearLastImported still qualify.
                            if (!"none".equalsIgnoreCase(status.getLastFileImported())) {
                                if (status.getLastImportTime() > time) return status.getDataFeedId();
                            }

                        } catch (Exception e) {
                            // A row that fails to read is handed to rs.error and the scan goes on
                            // to the next row.
                            rs.error(e);
                        }
                    }
                    return null;
                });
    }

    @Override
    public void addAll(final ImportStatusData[] importStatuses) throws Exception {
        // Read once, so every status in the batch gets an expiry relative to the same instant,
        // including on retries.
        final long now = VirtualTime.currentTimeMillis();
        final Map<CompoundKey<String, String>, ImportStatusData> importStatusMap = loadIntoMap(importStatuses);
        // An empty input array leaves the map empty, and no connection is opened.
        if (importStatusMap.isEmpty()) return; // nothing to do

        ExtendedConnection connection;
        boolean transactionComplete;
        // The loop runs again only when a SQLRecoverableException sets transactionComplete to
        // false.
        do {
            try {
                transactionComplete = true;
                // A fresh copy is made on each attempt because the update phase removes entries; a
                // retry therefore starts again from the full merged set.
                final Map<CompoundKey<String, String>, ImportStatusData> pendingStatusMap = new HashMap<>(importStatusMap);
                connection = dataSource.getConnection();

                try {
                    try (ExtendedPreparedStatement importStatusUpdateWithLastImport = connection.prepareStatement(
                            "UPDATE ImportStatus SET directory=?, lastImportTime=?, lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, expiryTime=? " +
                                    "WHERE mcId=? AND dataFeedId=?")) {

                        try (ExtendedPreparedStatement importStatusUpdateWithExpiry = connection.prepareStatement(
                                "UPDATE ImportStatus SET expiryTime=? WHERE mcId=? AND dataFeedId=?")) {

                            try (ExtendedPreparedStatement importStatusUpdate = connection.prepareStatement(
                                    "UPDATE ImportStatus SET directory=?,  lastFileImported=?, filesReadCount=?, filesFailedCount=?, log=?, expiryTime=? " +
                                            "WHERE mcId=? AND dataFeedId=?")) {

                                // The iterator is used so that entries can be removed while the
                                // values are walked.
                                for (Iterator<ImportStatusData> iterator = pendingStatusMap.values().iterator(); iterator.hasNext(); ) {
                                    final ImportStatusData status = iterator.next();

                                    final boolean noDataImported = checkNoDataImported(status);
                                    final boolean dataImported = status.getFilesImportedCount() > 0;

                                    // Status with no files read and none failed refreshes only
                                    // expiryTime; one with imported files also writes
                                    // lastImportTime; one with only failures updates everything
                                    // except lastImportTime.
                                    final ExtendedPreparedStatement statement = noDataImported ?
                                            importStatusUpdateWithExpiry :
                                            (dataImported ? importStatusUpdateWithLastImport :
                                                    importStatusUpdate);

                                    updateRowFields(statement, status, now, dataImported, noDataImported);

                                    // Removed statuses are left out of the insert phase; the rest
                                    // fall through to the INSERT loop below.
                                    if (FewsSqlUtils.tryExecuteUpdate(statement)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    try (ExtendedPreparedStatement checkExistsStatement = connection.prepareStatement(
                            "SELECT mcId, dataFeedId " +
                                    "FROM ImportStatus WHERE mcId=? AND dataFeedId=?")) {
                        try (ExtendedPreparedStatement importStatusInsert = connection.prepareStatement(
                                "INSERT INTO ImportStatus " +
                                        "(directory, lastImportTime, lastFileImported, filesReadCount, filesFailedCount, log, expiryTime, mcId, dataFeedId)")) {

                            for (ImportStatusData status : pendingStatusMap.values()) {
                                // Only statuses with no activity are checked first; any other
                                // leftover status is inserted directly.
                                if (checkNoDataImported(status)) {
                                    // First check if we need to insert this as there is no data imported. Avoid unnecessary inserts
                                    // and then rolling back !
                                    checkExistsStatement.setString("mcId", status.getMcId());
                                    checkExistsStatement.setString("dataFeedId", status.getDataFeedId());

                                    try (ExtendedResultSet rs = checkExistsStatement.executeQuery()) {
                                        if (rs.next()) {
                                            continue; // skip insert
                                        }
                                    }
                                }

                                // Inserts always bind lastImportTime, whatever the file counts
                                // are.
                                setParameters(importStatusInsert, status, true);

                                // Long.MIN_VALUE marks "no span given", so the default span is
                                // used, for example now plus 30 days when the property is unset.
                                if (status.getExpiryTimeSpanMillis() == Long.MIN_VALUE) {
                                    importStatusInsert.setTimestamp("expiryTime", now + DEFAULT_EXPIRY_TIME_SPAN);
                                } else {
                                    importStatusInsert.setTimestamp("expiryTime", now + status.getExpiryTimeSpanMillis());
                                }
                                FewsSqlUtils.executeInsert(importStatusInsert);
                            }
                        }
                    }

                    // Commits once, after both phases; if anything throws earlier, the finally
                    // block closes the connection without this commit.
                    FewsSqlUtils.commit(connection, "ImportStatus");
                } finally {
                    connection.close();
                }
            } catch (SQLRecoverableException ex) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + ex.getMessage());
                transactionComplete = false;
            } catch (SQLException ex) {
                throw new DataStoreException("Error writing import status to database", ex);
            }
        }
        while (!transactionComplete);
    }

    /**
     * True only when the imported and failed counts are both zero, for example 0 + 0.
     */
    private static boolean checkNoDataImported(ImportStatusData status) {
        return status.getFilesImportedCount() + status.getFilesFailedCount() == 0;
    }

    /**
     * For a no-activity status only the key columns and expiryTime are bound, matching the
     * expiry-only UPDATE.
     */
    private void updateRowFields(ExtendedPreparedStatement statement, ImportStatusData status, long now, boolean dataImported, boolean noDataImported) throws SQLException {
        if (noDataImported)           {
            statement.setString("dataFeedId", status.getDataFeedId());
            statement.setString("mcId", status.getMcId());
        } else {
            setParameters(statement, status, dataImported);
        }

        if (status.getExpiryTimeSpanMillis() == Long.MIN_VALUE)
            statement.setTimestamp("expiryTime", now + DEFAULT_EXPIRY_TIME_SPAN);
        else statement.setTimestamp("expiryTime", now + status.getExpiryTimeSpanMillis());
    }

    /**
     * Binds the shared columns by name; hasLastImport must be false for a statement that has no
     * lastImportTime placeholder.
     */
    private void setParameters(ExtendedPreparedStatement statement, ImportStatusData status, boolean hasLastImport) throws SQLException {
        statement.setString("dataFeedId", status.getDataFeedId());
        String directory = status.getDirectory();
        // Long paths keep their tail: a 200-character directory becomes "..." plus its last 124
        // characters, 127 in all.
        if (directory.length() > 128)
            directory = "..." + directory.substring(directory.length() - 124, directory.length());
        statement.setString("directory", directory);

        if(hasLastImport)
        statement.setTimestamp("lastImportTime", status.getLastImportTime());

        String lastFile = status.getLastFileImported();
        // A null lastFile is passed through unchanged; only strings over 128 characters are
        // shortened to "..." plus TextUtils.right(lastFile, 123).
        if (lastFile != null && lastFile.length() > 128)
            lastFile = "..." + TextUtils.right(lastFile, 123);
        statement.setString("lastFileImported", lastFile);

        statement.setInt("filesReadCount", status.getFilesImportedCount());
        statement.setInt("filesFailedCount", status.getFilesFailedCount());
        // On a non-embedded data source a status without a real mcId is refused, so "none" is
        // accepted only when the data source is embedded.
        if (!dataSource.isEmbedded() && (status.getMcId() == null || status.getMcId().equals("none")))
            throw new SQLException("MC id is required for import status " + status.getDataFeedId());
        statement.setString("mcId", status.getMcId());
        if (status.getLog() == null) statement.setNull("log", Types.VARCHAR);
        else statement.setString("log", status.getLog());
    }

    /**
     * Keeps one status per (mcId, dataFeedId) pair, so addAll touches each row once.
     */
    private static HashMap<CompoundKey<String, String>, ImportStatusData> loadIntoMap(ImportStatusData[] importStatuses) {
        HashMap<CompoundKey<String, String>, ImportStatusData> map =
                new HashMap<>(MathUtils.ceil(importStatuses.length / .75));
        for (ImportStatusData status : importStatuses) {
            CompoundKey<String, String> key = new CompoundKey<>(status.getMcId(), status.getDataFeedId());
            ImportStatusData oldStatus = map.get(key);
            // A later duplicate replaces the kept status only if it has a newer lastImportTime and
            // at least one imported file, or if it reports failed files; otherwise the earlier
            // entry is kept.
            if (oldStatus == null) map.put(key, status);
            else if (oldStatus.getLastImportTime() < status.getLastImportTime() && status.getFilesImportedCount() > 0)
                map.put(key, status);
            else if (status.getFilesFailedCount() > 0) {//Always update status when some files failed to import
                map.put(key, status);
            }
        }
        return map;
    }

    /**
     * Builds a status from the selected columns; the timestamps are converted to epoch
     * milliseconds.
     */
    private ImportStatusData readRow(final ExtendedResultSet rs) throws Exception {
        final String mcId = rs.getString("mcId");
        final String dataFeedId = rs.getString("dataFeedId");
        final String directory = rs.getString("directory");
        final Timestamp creationTime = rs.getTimestamp("creationTime");
        final Timestamp modificationTime = rs.getTimestamp("modificationTime");
        final Timestamp expiryTime = rs.getTimestamp("expiryTime");
        final Timestamp lastImportTime = rs.getTimestamp("lastImportTime");
        final String lastFileImported = rs.getString("lastFileImported");
        final int filesReadCount = rs.getInt("filesReadCount");
        final int filesFailedCount = rs.getInt("filesFailedCount");
        String log;
        // A null log stream becomes an empty string, and the reader is closed by
        // try-with-resources.
        try (final Reader reader = rs.getCharacterStream("log")) {
            log = reader == null ? "" : IOUtils.toString(reader, buffer);
        }
         long now = VirtualTime.currentTimeMillis();
        // The stored absolute expiry becomes a remaining span: an expiry 5000 ms after the current
        // virtual time gives 5000, and a past expiry gives a negative value.
        long timeDifference = expiryTime.getTime()-now;
        return new ImportStatusData(mcId, dataFeedId, directory, creationTime.getTime(), modificationTime.getTime(),
                timeDifference, lastImportTime.getTime(), lastFileImported, filesReadCount, filesFailedCount, log);
    }

    /**
     * Reads DEFAULT_EXPIRY_DAYS; a value of 0, which is also the fallback when the key is absent,
     * selects 30 days.
     */
    private static long getDefaultExpiryTimeSpan() {
        final int expiryDays = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS", 0);
        if (expiryDays == 0) {
            log.info("Key DEFAULT_EXPIRY_DAYS not defined in global.properties, " +
                    "using 30 days as expiry time for ImportStatus.");
            // 30 days in milliseconds: 30 × 86400000 = 2592000000.
            return 2592000000L;
        } else {
            if (log.isDebugEnabled())
                log.debug(String.format("Using %d days from property DEFAULT_EXPIRY_DAYS as expiry time for ImportStatus", expiryDays));
            // The long literal makes the multiplication run in long arithmetic; for example, 7
            // days gives 604800000.
            return expiryDays * 86400000L;
        }
    }

    /**
     * Overwrites lastFileImported with the marker 'cleared' for one key, leaving the counts and
     * times unchanged.
     */
    public void clearLastImported(final String mcId, final String dataFeedId) throws SQLException {
            dataSource.execute(
                "UPDATE ImportStatus SET lastFileImported = 'cleared' " +
                        "WHERE mcId = ? AND dataFeedId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    // Runs the update and commits it through FewsSqlUtils.commitUpdate.
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

}
