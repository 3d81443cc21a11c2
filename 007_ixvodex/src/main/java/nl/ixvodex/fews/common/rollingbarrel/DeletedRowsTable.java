/*
 * Keeps rows of a DeletedRows table, each holding a serialized set of deleted global row ids plus
 * an expiry time and a component id. Writes go through addToTransaction, which add wraps in its
 * own committed unit of work. Reads parse the blob column back into DeletedRows objects. From
 * these rows the class collects ids not yet processed, exports every row to a zip archive, or
 * folds ids into per-bucket maxima. The constructor checks keys and indices before the instance is
 * usable.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.attribute.FileTime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.UncloseableOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeletedRowsTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final long expiryTimeSpanMillis;
    private final String componentId;

    /**
     * Component ids longer than 64 characters are cut to their first 64. The expiry span is 60
     * days: 60 * 24 * 60 * 60 * 1000 = 5,184,000,000 ms. The leading 60L keeps that product in
     * long arithmetic, since it exceeds the int range.
     */
    public DeletedRowsTable(final ExtendedDataSource dataSource, String componentId) throws SQLException {
        this.dataSource = dataSource;
        if (componentId.length() > 64)
            componentId = componentId.substring(0, 64);
        this.componentId = componentId;
        this.expiryTimeSpanMillis = 60L * 24 * 60 * 60 * 1000;
        checkKeysAndIndices();
    }

    /**
     * Vjdbc-backed and embedded data sources skip the check entirely. Otherwise it verifies the
     * primary key on globalRowId and the indexes on globalRowId, localModificationTime and
     * expiryTime.
     */
    private void checkKeysAndIndices() throws SQLException {
        if (dataSource instanceof VjdbcExtendedDataSource)
            return;

        if (dataSource.isEmbedded())
            return;

        FewsSqlUtils.checkPrimaryKey(dataSource, "DeletedRows", "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "DeletedRows", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "DeletedRows", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "DeletedRows", false, "expiryTime");
    }

    /**
     * Expiry is measured from the transaction start, not from the wall clock, so all rows written
     * in one transaction get the same expiry. For example, a start time of T gives an expiry of T
     * + 5,184,000,000 ms.
     */
    private void setParameters(final ExtendedPreparedStatement statement, DeletedRows deletedRows) throws Exception {
        statement.setBytes("deletedGlobalRowIds", deletedRows.toByteArray());
        statement.setTimestamp("expiryTime", statement.getConnection().getTransactionStartTime() + expiryTimeSpanMillis);
        statement.setString("componentId", componentId);
    }

    /**
     * Does not commit; the caller owns the transaction on the given connection. Empty sets write
     * nothing.
     */
    void addToTransaction(ExtendedConnection connection, DeletedRows deletedRows) throws Exception {
        if (deletedRows.isEmpty())
            return;

        ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();

        final long globalId = deletedRows.getGlobalRowId();
        try {
            // -1 and Long.MIN_VALUE act as "no id assigned", so those go straight to the insert
            // without globalRowId. Any exception during the explicit-id insert is swallowed and
            // the same fallback insert is tried instead.
            if (globalId != -1 && globalId != Long.MIN_VALUE) {
                connection.execute("INSERT INTO DeletedRows (globalRowId, deletedGlobalRowIds, expiryTime, componentId) ", (ExtendedPreparedStatement statement) -> {
                    setParameters(statement, deletedRows);
                    statement.setLong("globalRowId", globalId);
                    FewsSqlUtils.executeInsert(statement);
                });
                return;
            }
        } catch (final Exception e) {
            // fall back to an insert without an explicit globalRowId
        }
        connection.execute("INSERT INTO DeletedRows (deletedGlobalRowIds, expiryTime, componentId) ", (ExtendedPreparedStatement statement) -> {
            setParameters(statement, deletedRows);
            FewsSqlUtils.executeInsert(statement);
        });
    }

    /**
     * Opens its own connection, writes through addToTransaction and commits, so callers that
     * already hold a transaction should use addToTransaction instead.
     */
    public void add(final DeletedRows deletedRows) throws Exception {
        if (deletedRows.isEmpty())
            return;

        dataSource.execute((final ExtendedConnection connection) -> {
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            addToTransaction(connection, deletedRows);
            FewsSqlUtils.commit(connection, "ProcessedDeletedRows");
        });
    }

    private static DeletedRows parseDeletedRows(ExtendedResultSet r) throws Exception {
        long globalRowId = r.getLong("globalRowId");
        String componentId = r.getString("componentId");
        // The blob stream is closed once the DeletedRows has been built from it.
        try (InputStream in = r.getBinaryStream("deletedGlobalRowIds")) {
            return DeletedRows.fromInputStream(globalRowId, componentId, in);
        }
    }

    /**
     * Reads every row regardless of expiry or processed state. Checked exceptions from parsing are
     * turned unchecked by rethrow so they can leave the supplier lambda.
     */
    public DeletedRows[] readAll() throws Exception {
        return dataSource.parse("SELECT globalRowId, componentId, deletedGlobalRowIds FROM DeletedRows", r ->
                r.toArray(DeletedRows.clasz, r::error, () -> {
                    try {
                        return parseDeletedRows(r);
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                }, Objects::nonNull));
    }

    /**
     * Example entry name: componentId "a:b", globalRowId 42, listed in processedRowIds gives
     * "a_b/processed/42.txt". Colons are replaced before use as a directory name.
     */
    private void exportDeletedRow(RowIdSet processedRowIds, ZipOutputStream zipOut, ExtendedResultSet r, byte[] buf) throws Exception {
        long globalRowId = r.getLong("globalRowId");
        String componentId = r.getString("componentId");
        long creationTime = r.getTimeStampAsMillis("creationTime");
        long modificationTime = r.getTimeStampAsMillis("modificationTime");
        boolean processed = processedRowIds.contains(globalRowId);

        ZipEntry entry = new ZipEntry(componentId.replace(':', '_') + "/" + (processed ? "processed" : "unprocessed") + "/" + globalRowId + ".txt");
        zipOut.putNextEntry(entry);
        entry.setTime(creationTime);
        entry.setCreationTime(FileTime.fromMillis(creationTime));
        entry.setLastModifiedTime(FileTime.fromMillis(modificationTime));
        try (InputStream in = r.getBinaryStream("deletedGlobalRowIds")) {
            DeletedRows deletedRows = DeletedRows.fromInputStream(globalRowId, componentId, in);
            // UncloseableOutputStream lets the PrintWriter and buffer be closed, flushing the text
            // into the current entry, without closing the zip stream that later entries still
            // need.
            try (final BufferedOutputStream outputStream = new BufferedOutputStream(new UncloseableOutputStream(zipOut))) {
                try (PrintWriter out = new PrintWriter(outputStream)) {
                    deletedRows.write(out);
                }
            }
        }
    }

    /**
     * A file whose extension is not zip (case ignored) is only logged, and nothing is written.
     * tx.commit is reached only after every row has been exported and before the zip stream
     * closes; an exception skips it.
     */
    public void exportDeletedRows(RowIdSet processedRowIds, File outputFile) throws Exception {
        byte[] buf = new byte[1024];
        try (Transaction tx = new Transaction()) {
            if (!"zip".equalsIgnoreCase(FileUtils.getFileExt(outputFile))) {
                log.error("File {} should end with zip extension", outputFile);
                return;
            }
            try (ZipOutputStream zipOut = new ZipOutputStream(FileUtils.newBufferedOutputStream(outputFile, tx))) {
                dataSource.executeQuery("SELECT globalRowId, componentId, deletedGlobalRowIds, creationTime, modificationTime FROM DeletedRows", r ->
                        r.forEach(() -> exportDeletedRow(processedRowIds, zipOut, r, buf)));
                tx.commit();
            }
        }
    }

    public static RowIdSet readUnprocessedDeletedRows(ExtendedDataSource dataSource) throws Exception {
        // Only rows without a matching ProcessedDeletedRows entry are read. All their ids are
        // merged into one RowIdSet.
        return dataSource.parse("SELECT deletedGlobalRowIds, localModificationTime FROM DeletedRows WHERE NOT EXISTS (SELECT 1 FROM ProcessedDeletedRows WHERE processedGlobalRowId = DeletedRows.globalRowId)", s -> {
            s.setFetchSize(1);
        }, r -> {
            final RowIdSet unprocessedDeletedRows = new RowIdSet();
            long oldestDeletedRow = Long.MAX_VALUE;
            // Each row's localModificationTime feeds a running minimum. An unreadable blob is
            // logged and that row's ids are left out, while the loop continues.
            while (r.next()) {
                oldestDeletedRow = Math.min(oldestDeletedRow, r.getTimeStampAsMillis("localModificationTime"));
                try (BlobInputStream in = r.getBinaryStream("deletedGlobalRowIds")) {
                    DeletedRows.parse(in, (key, deletedRows) -> unprocessedDeletedRows.addAll(deletedRows));
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
            // 24 * 60 * 60 * 1000L = 86,400,000 ms, one day. With no rows the minimum stays
            // Long.MAX_VALUE and nothing is logged.
            if (oldestDeletedRow < System.currentTimeMillis() - 24 * 60 * 60 * 1000L) {
                log.error("Rolling barrel not running on MC. Unprocessed deleted row inserted at {}", DateUtils.toString(oldestDeletedRow));
            }
            return unprocessedDeletedRows;
        });
    }

    /**
     * afterCreationTime must be positive. Long.MAX_VALUE means no time filter and reads all rows.
     * Any other value keeps only rows created strictly after it.
     */
    long[] readSortedUnprocessedDeletedRows(RowIdSet processedRowIds, long afterCreationTime, long mcRollingBarrelCutoff) throws SQLException {
        assert afterCreationTime > 0;
        if (afterCreationTime == Long.MAX_VALUE)
            return dataSource.parse(
                    "SELECT componentId, globalRowId, creationTime FROM DeletedRows",
                    r -> readSortedUnprocessedDeletedRows(processedRowIds, r, mcRollingBarrelCutoff));

        return dataSource.parse(
                "SELECT componentId, globalRowId, creationTime FROM DeletedRows WHERE creationTime > ?", s -> s.setTimestamp("creationTime", afterCreationTime),
                r -> readSortedUnprocessedDeletedRows(processedRowIds, r, mcRollingBarrelCutoff));
    }

    private static long[] readSortedUnprocessedDeletedRows(RowIdSet processedRowIds, ExtendedResultSet r, long mcRollingBarrelCutoff) throws SQLException {
        final ArrayList<Long> globalRowIds = new ArrayList<>();
        final ArrayList<Long> creationTimes = new ArrayList<>();
        long globalRowId, creationTime;
        String componentId;
        while (r.next()) {
            globalRowId = r.getLong("globalRowId");
            // Rows already processed are skipped, but their remaining columns are still marked as
            // used.
            if (processedRowIds.contains(globalRowId)) {
                r.markColumnsUsed("creationTime", "componentId");
                continue;
            }
            creationTime = r.getTimeStampAsMillis("creationTime");
            componentId = r.getString("componentId");
            // Ignore MC rolling barrel deleted rows created after the cutoff
            if (mcRollingBarrelCutoff != Long.MAX_VALUE && componentId.startsWith("McRollingBarrel") && creationTime > mcRollingBarrelCutoff)
                continue;
            globalRowIds.add(globalRowId);
            creationTimes.add(creationTime);
        }
        final long[] sortedGlobalRowIds = Clasz.longs.newArrayFromMapped(globalRowIds, e -> e);
        final long[] sortedCreationTimes = Clasz.longs.newArrayFromMapped(creationTimes, e -> e);
        final int n = sortedGlobalRowIds.length;
        // order starts as the identity permutation of indices. The comparator sorts it by creation
        // time, then by global row id; new int[n] is the sort's scratch space.
        final int[] order = IntArrayUtils.create(0, n - 1);
        SortUtils.sort(order, new int[n], 0, n, (i, j) -> {
            int c = Long.compare(sortedCreationTimes[i], sortedCreationTimes[j]);
            if (c != 0)
                return c;
            return Long.compare(sortedGlobalRowIds[i], sortedGlobalRowIds[j]);
        });
        // Example: ids 7 (t=100), 3 (t=100) and 5 (t=50) come back as [5, 3, 7].
        return Clasz.longs.newArrayFrom(sortedGlobalRowIds, order);
    }

    /**
     * A missing row yields DeletedRows.NONE rather than null.
     */
    DeletedRows getDeletedRows(long globalRowId) throws Exception {
        return dataSource.parse("SELECT globalRowId, componentId, deletedGlobalRowIds FROM DeletedRows WHERE globalRowId=?",
                s -> s.setLong("globalRowId", globalRowId),
                r -> r.next()
                        ? parseDeletedRows(r)
                        : DeletedRows.NONE);
    }

    public static void readMaxGlobalRowIdsFromDeletedRows(ExtendedConnection connection, final long[] maxGlobalRowIds) throws Exception {
        connection.executeQuery("SELECT deletedGlobalRowIds FROM DeletedRows",
                s -> s.setFetchSize(100),
                r -> r.forEach(() -> {
                    try (InputStream in = r.getBinaryStream("deletedGlobalRowIds")) {
                        // The placeholder id -1 and component "none" are used because only the
                        // contained ids matter here.
                        DeletedRows.fromInputStream(-1, "none", in).forEach((componentId, deletedRowIds) -> {
                            deletedRowIds.forEach((LongConsumer) rowId -> {
                                // Ids are bucketed by their last two decimal digits; for example
                                // 1234 goes to bucket 34. maxGlobalRowIds therefore needs at least
                                // 100 slots. Entries are only ever raised, so the caller's initial
                                // values act as a floor.
                                final int bucketId = (int) (rowId % 100L);
                                if (maxGlobalRowIds[bucketId] >= rowId)
                                    return;
                                maxGlobalRowIds[bucketId] = rowId;
                            });
                        });
                    }
                }));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // declared RuntimeException return type lets callers write "throw rethrow(e)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
