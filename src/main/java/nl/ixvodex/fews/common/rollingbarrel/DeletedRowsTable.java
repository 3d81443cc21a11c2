/*
 * Records sets of deleted global row ids in the DeletedRows table and reads them back for the
 * rolling barrel. Writers go through add or addToTransaction, which stamp every row with the
 * component id and an expiry time. Readers either collect all row ids not yet listed in
 * ProcessedDeletedRows, return globalRowIds sorted by creation time after filtering by component,
 * fetch or export individual rows, or fold all deleted ids into per-bucket maxima. Every reader
 * decodes the deletedGlobalRowIds column through DeletedRows from a buffered binary stream that is
 * closed per row.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.attribute.FileTime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeletedRowsTable {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    /**
     * Added to the transaction start time to give each row's expiryTime; set to 60 days in the
     * constructor.
     */
    private final long expiryTimeSpanMillis;
    private final String componentId;

    public DeletedRowsTable(ExtendedDataSource dataSource, String componentId) {
        this.dataSource = dataSource;
        // The stored component id is cut to its first 64 characters, so longer ids from different
        // components that share a 64-character prefix are stored alike.
        if (componentId.length() > 64)
            componentId = componentId.substring(0, 64);
        this.componentId = componentId;
        this.expiryTimeSpanMillis = 5184000000L; // 60 days
    }

    public void checkKeysAndIndices() throws SQLException {
        if (dataSource instanceof VjdbcExtendedDataSource)
            return; // can only execute query, and we do not want to lockup the database while checking it, as long as we can't verify it.
        if (dataSource.isEmbedded())
            return; // we don't want primary key etc. on embedded database.
        // Verifies the primary key and the two indices with the given flags, and checks expiryTime
        // for a conflicting index; these checks run only for non-embedded, non-VJDBC data sources.
        FewsSqlUtils.checkPrimaryKey(dataSource, "DeletedRows", "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "DeletedRows", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "DeletedRows", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "DeletedRows", "expiryTime");
    }

    private void setParameters(ExtendedPreparedStatement statement, DeletedRows deletedRows) throws Exception {
        statement.setBytes("deletedGlobalRowIds", deletedRows.toByteArray());
        // Expiry is counted from the connection's transaction start rather than the wall clock, so
        // all rows inserted in one transaction share one expiryTime; a start at T gives T +
        // 5184000000.
        long transactionStartTime = ObjectUtils.ignoreCloseable(statement.getConnection()).getTransactionStartTime();
        statement.setTimestamp("expiryTime", transactionStartTime + expiryTimeSpanMillis);
        statement.setString("componentId", componentId);
    }

    void addToTransaction(ExtendedConnection connection, DeletedRows deletedRows) throws Exception {
        // An empty set writes nothing, so no row is created for it.
        if (deletedRows.isEmpty())
            return;
        // If possible store globalRowId as primaryKey.
        {
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            long globalRowId = deletedRows.getGlobalRowId();
            // Both -1 and Long.MIN_VALUE mark a set without a usable global row id; only other
            // values are stored in the globalRowId column.
            if (globalRowId != -1L && globalRowId != Long.MIN_VALUE) {
                try {
                    connection.execute("INSERT INTO DeletedRows (globalRowId, deletedGlobalRowIds, expiryTime, componentId) ", statement -> {
                        setParameters(statement, deletedRows);
                        statement.setLong("globalRowId", globalRowId);
                        FewsSqlUtils.executeInsert(statement);
                    });
                    return;
                } catch (Exception ignored) {
                    // If something does not go right, store without a globalRowId. The rows expire after 60 days anyway.
                }
            }
        }
        // Without a globalRowId the row can't be found by getDeletedRows, and in
        // readUnprocessedDeletedRows the NOT EXISTS test compares a NULL, which never matches, so
        // such a row always counts as unprocessed.
        connection.execute("INSERT INTO DeletedRows (deletedGlobalRowIds, expiryTime, componentId) ", statement -> {
            setParameters(statement, deletedRows);
            FewsSqlUtils.executeInsert(statement);
        });
    }

    public void add(DeletedRows deletedRows) throws Exception {
        if (deletedRows.isEmpty())
            return;
        // Runs the insert and commit on a connection opened just for this call; use
        // addToTransaction instead to include the insert in a caller's transaction.
        dataSource.execute(connection -> {
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            addToTransaction(connection, deletedRows);
            FewsSqlUtils.commit(connection, "ProcessedDeletedRows");
        });
    }

    private static DeletedRows parseDeletedRows(final ExtendedResultSet resultSet) throws Exception {
        long iGlobalRowId = resultSet.getRequiredLong("globalRowId");
        String iComponentId = resultSet.getRequiredString("componentId");
        // The stream is closed once the set is decoded, before the result set moves on.
        try (FastBufferedInputStream binaryStream = FastBufferedInputStream.create(resultSet.getBinaryStream("deletedGlobalRowIds"), "database")) {
            return DeletedRows.fromInputStream(iGlobalRowId, iComponentId, binaryStream);
        }
    }

    public DeletedRows[] readAll() throws Exception {
        // Rows that parse to null are filtered out by the Objects::nonNull predicate, and parse
        // failures are passed to resultSet::error.
        return dataSource.parse("SELECT globalRowId, componentId, deletedGlobalRowIds FROM DeletedRows",
                (ExtendedResultSet resultSet) -> resultSet.toArray(DeletedRows.clasz, resultSet::error, () -> parseDeletedRows(resultSet), Objects::nonNull));
    }

    private void exportDeletedRow(RowIdSet exportedRows, ZipOutputStream outputStream, ExtendedResultSet resultSet, byte[] buffer) throws Exception {
        long globalRowId = resultSet.getRequiredLong("globalRowId");
        String componentId = resultSet.getRequiredString("componentId");
        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
        long modificationTime = resultSet.getRequiredTimeStampAsMillis("modificationTime");

        // Entries are named componentId/globalRowId, so the archive is laid out as one folder per
        // component.
        ZipEntry zipEntry = new ZipEntry(componentId + "/" + globalRowId);
        zipEntry.setTime(creationTime);
        zipEntry.setCreationTime(FileTime.fromMillis(creationTime));
        zipEntry.setLastModifiedTime(FileTime.fromMillis(modificationTime));
        outputStream.putNextEntry(zipEntry);
        try (FastBufferedInputStream binaryStream = FastBufferedInputStream.create(resultSet.getBinaryStream("deletedGlobalRowIds"), "database")) {
            DeletedRows deletedRows = DeletedRows.fromInputStream(globalRowId, componentId, binaryStream);
            // Wrapping the zip stream as uncloseable lets closing the writer flush this entry's
            // text without closing the archive, so later rows can still add entries.
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new UncloseableOutputStream(outputStream));
                 PrintWriter writer = new PrintWriter(bufferedOutputStream)) {
                deletedRows.write(writer);
            }
        }
    }

    public void exportDeletedRows(RowIdSet exportedRows, File outputFile) throws Exception {
        // Only a .zip extension is accepted, compared case-insensitively; anything else logs an
        // error and writes nothing.
        if (!"zip".equalsIgnoreCase(FileUtils.getFileExt(outputFile))) {
            log.error("File %s should end with zip extension", outputFile);
            return;
        }
        try (Transaction transaction = new Transaction();
             ZipOutputStream outputStream = FileUtils.newZipOutputStream(outputFile, transaction)) {
            dataSource.executeQuery("SELECT globalRowId, componentId, deletedGlobalRowIds, creationTime, modificationTime FROM DeletedRows", resultSet ->
                    resultSet.forEach(() -> exportDeletedRow(exportedRows, outputStream, resultSet, new byte[1024])));
            // Commit is reached only after every row was written; an exception first leaves the
            // transaction closed without commit.
            transaction.commit();
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, while other exceptions propagate as they are.
            throw new RuntimeException(e);
        }
    }

    public static RowIdSet readUnprocessedDeletedRows(ExtendedDataSource dataSource) throws Exception {
        // A fetch size of 1 makes the driver fetch one row at a time.
        return dataSource.parse("SELECT deletedGlobalRowIds, localModificationTime FROM DeletedRows WHERE NOT EXISTS (SELECT 1 FROM ProcessedDeletedRows WHERE processedGlobalRowId = DeletedRows.globalRowId)",
                statement -> statement.setFetchSize(1),
                resultSet -> {
                    RowIdSet unprocessedDeletedRows = new RowIdSet();
                    // Stays Long.MAX_VALUE when no rows match, so the staleness check below never
                    // fires on an empty result.
                    long minActiveTimestamp = Long.MAX_VALUE;
                    while (resultSet.next()) {
                        long localModificationTime = resultSet.getRequiredTimeStampAsMillis("localModificationTime");
                        minActiveTimestamp = Math.min(minActiveTimestamp, localModificationTime);
                        try (FastBufferedInputStream binaryStream = FastBufferedInputStream.create(resultSet.getBinaryStream("deletedGlobalRowIds"), "database")) {
                            DeletedRows.parse(binaryStream, (componentIdRead, deletedRows) -> {
                                unprocessedDeletedRows.addAll(deletedRows);
                            });
                        } catch (IOException e) {
                            log.error(e);
                        }
                    }
                    // one day
                    if (minActiveTimestamp < System.currentTimeMillis() - 86400000L) {
                        log.error("Rolling barrel not running on MC. Unprocessed deleted row inserted at %tc", minActiveTimestamp);
                    }
                    return unprocessedDeletedRows;
                });
    }

    public long[] readSortedUnprocessedDeletedRows(RowIdSet processedDeletedRowIds, long creationTimeAfter, long mcTaskRunCutOffMillis, long amalgamateActiveTimeWindowDuration) throws SQLException {
        assert creationTimeAfter > 0;
        // Long.MAX_VALUE means no lower bound, so every row is read; any other value keeps only
        // rows created strictly after it.
        if (creationTimeAfter == Long.MAX_VALUE) {
            return dataSource.parse("SELECT componentId, globalRowId, creationTime FROM DeletedRows",
                    resultSet -> readSortedUnprocessedDeletedRows(processedDeletedRowIds, resultSet, mcTaskRunCutOffMillis, amalgamateActiveTimeWindowDuration));
        } else {
            return dataSource.parse("SELECT componentId, globalRowId, creationTime FROM DeletedRows WHERE creationTime > ?",
                    statement -> statement.setTimestamp("creationTime", creationTimeAfter),
                    resultSet -> readSortedUnprocessedDeletedRows(processedDeletedRowIds, resultSet, mcTaskRunCutOffMillis, amalgamateActiveTimeWindowDuration));
        }
    }

    private static long[] readSortedUnprocessedDeletedRows(RowIdSet processedDeletedRowIds, ExtendedResultSet resultSet, long mcTaskRunCutOffMillis, long amalgamateActiveTimeWindowDuration) throws SQLException {
        ArrayList<Long> deletedRows = new ArrayList<>();
        ArrayList<Long> deletedRowsCreationMillis = new ArrayList<>();
        // A window of 0 gives a Long.MAX_VALUE cutoff, which disables the ImportAmalgamate filter;
        // e.g. a window of 3600000 at now=10000000 gives 6400000, so an amalgamate row created at
        // 7000000 is left out.
        long amalgamateActiveWindowCutOffMillis = amalgamateActiveTimeWindowDuration == 0 ? Long.MAX_VALUE : System.currentTimeMillis() - amalgamateActiveTimeWindowDuration; // Defaults to No Duration
        while (resultSet.next()) {
            long globalRowId = resultSet.getRequiredLong("globalRowId");
            if (processedDeletedRowIds.contains(globalRowId)) {
                // Processed rows skip reading these columns, so they are marked used explicitly.
                resultSet.markColumnsUsed("creationTime", "componentId");  // We use "componentId" as well, but only when the globalRowId is not processed.
                continue;
            }
            long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
            String componentId = resultSet.getRequiredString("componentId");
            // McRollingBarrel rows are kept only if created at or before the MC task cutoff
            // (MAX_VALUE disables this), and ImportAmalgamate rows only if created at or before
            // the active-window cutoff; rows from other components always pass.
            if ((mcTaskRunCutOffMillis == Long.MAX_VALUE || !componentId.startsWith("McRollingBarrel") || creationTime <= mcTaskRunCutOffMillis)
                    && (!componentId.startsWith("ImportAmalgamate") || creationTime <= amalgamateActiveWindowCutOffMillis)) {
                deletedRows.add(globalRowId);
                deletedRowsCreationMillis.add(creationTime);
            }
        }
        long[] ret = Clasz.longs.newArrayFromMapped(deletedRows, id -> id);
        long[] creationMillis = Clasz.longs.newArrayFromMapped(deletedRowsCreationMillis, m -> m);
        // The rows are sorted through an index array so that the ids and their creation times,
        // held in two parallel arrays, stay paired.
        int[] indices = IntArrayUtils.create(0, ret.length - 1);

        int len = ret.length;
        int[] tempArray = new int[len];
        // Sorts by creation time and then by globalRowId; ids 5 at 200, 3 at 100 and 4 at 200 come
        // out as 3, 4, 5.
        SortUtils.sort(indices, tempArray, 0, len, (i, j) -> {
            int comp = Long.compare(creationMillis[i], creationMillis[j]);
            if (comp != 0)
                return comp;
            return Long.compare(ret[i], ret[j]);
        });
        // Picks the ids in sorted index order to build the returned array.
        return Clasz.longs.newArrayFrom(ret, indices);
    }

    public DeletedRows getDeletedRows(long globalRowId) throws Exception {
        return dataSource.parse("SELECT globalRowId, componentId, deletedGlobalRowIds FROM DeletedRows WHERE globalRowId=?", statement -> {
            statement.setLong("globalRowId", globalRowId);
        }, resultSet -> {
            // Only the first matching row is read; no match returns DeletedRows.NONE rather than
            // null.
            return resultSet.next() ? parseDeletedRows(resultSet) : DeletedRows.NONE;
        });
    }

    public static void readMaxGlobalRowIdsFromDeletedRows(ExtendedConnection connection, long[] maxGlobalRowIds) throws Exception {
        connection.executeQuery("SELECT deletedGlobalRowIds FROM DeletedRows", s -> s.setFetchSize(100),
                resultSet -> resultSet.forEach(() -> {
                    try (FastBufferedInputStream binaryStream = FastBufferedInputStream.create(resultSet.getBinaryStream("deletedGlobalRowIds"), "database")) {
                        // Only the deleted ids are needed here, so -1 and "none" fill the owner
                        // fields that the parser asks for.
                        DeletedRows deletedRows = DeletedRows.fromInputStream(-1L, "none", binaryStream);
                        deletedRows.forEach((componentIdRead, rowIds) -> {
                            rowIds.forEach(deletedGlobalRowId -> {
                                // Ids are bucketed by their last two decimal digits, so the array
                                // must have at least 100 slots and ids must be non-negative; id
                                // 1234 goes to slot 34, replacing 1034 there but not 2034.
                                int index = (int) (deletedGlobalRowId % 100L);
                                if (maxGlobalRowIds[index] >= deletedGlobalRowId)
                                    return;
                                maxGlobalRowIds[index] = deletedGlobalRowId;
                            });
                        });
                    }
                }));
    }
}
