/*
 * Applies DeletedRows batches to the database and records the outcome of each. deletedRows first
 * adds every id to a shared set under its lock, deletes each table's rows through
 * FewsSqlUtils.deleteRows while counting processed and failed ids, then commits a
 * ProcessedDeletedRows record, and optionally the batch itself, in one transaction.
 * processUnprocessedDeletedRows replays stored batches that have no processed record yet, and
 * skips the work when the DeletedRows table's modification time has not changed since the last
 * complete pass. Work pauses in one-second sleeps for as long as the supplier given at
 * construction returns true.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeletedRowsProcessor {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final long maxAgeDeletedRows;
    private final DeletedRowsTable deletedRowsTable;
    private final ProcessedDeletedRowsTable processedDeletedRowsTable;
    /**
     * Set passed in by the caller and shared with it; it is synchronized on while ids are added to
     * it.
     */
    private final RowIdSet deletedRows;
    /**
     * Global row ids of batches whose replay failed; the first failure of a batch is rethrown, and
     * later failures of that batch are silenced.
     */
    private final RowIdSet failedDeletedRowIds = new RowIdSet();
    /**
     * Modification time of the DeletedRows table after the last complete pass; Long.MIN_VALUE lets
     * the first call go ahead.
     */
    private long tableModificationTime = Long.MIN_VALUE;
    private final BooleanSupplier<Error> suspendedSupplier;

    public DeletedRowsProcessor(ExtendedDataSource dataSource, String componentId, RowIdSet deletedRows, long maxAgeDeletedRows) throws SQLException {
        this(dataSource, componentId, deletedRows, maxAgeDeletedRows, BooleanSupplier.FALSE);
    }

    public DeletedRowsProcessor(ExtendedDataSource dataSource, String componentId, RowIdSet deletedRows, long maxAgeDeletedRows, BooleanSupplier<Error> stopSupplier) throws SQLException {
        // The maximum age must be positive.
        Arguments.require.positive(maxAgeDeletedRows);
        this.dataSource = dataSource;
        deletedRowsTable = new DeletedRowsTable(dataSource, componentId);
        processedDeletedRowsTable = new ProcessedDeletedRowsTable(dataSource);
        this.deletedRows = deletedRows;
        this.maxAgeDeletedRows = maxAgeDeletedRows;
        suspendedSupplier = stopSupplier;
    }

    public ProcessedDeletedRows deletedRows(DeletedRows deletedRows, boolean deleteDeletedRows) throws Exception {
        if (deletedRows == DeletedRows.NONE) return ProcessedDeletedRows.NONE;
        if (log.isDebugEnabled()) log.debug("Deleting " + deletedRows);

        // All ids are added before any rows are deleted, with the lock held only for this step.
        synchronized (this.deletedRows) {
            deletedRows.forEach((tableName, rowIds) -> {
                sleepWhileSuspended();
                this.deletedRows.addAll(rowIds);
            });
        }

        long t = System.nanoTime();

        // One-element arrays let the lambda below update counters and the first failing table,
        // since it cannot assign captured locals.
        String[] firstFailedDeletedRowsTable = {null};
        int[] deletedRowCounters = {0};
        int[] processedRowCounters = {0};
        int[] failedRowCounters = {0};
        deletedRows.forEach((tableName, rowIds) -> {
            sleepWhileSuspended();
            deletedRowCounters[0] += rowIds.size();
            RowIdSet processedRowIds = new RowIdSet();
            RowIdSet failedRowIds = new RowIdSet();
            // deleteRows fills processedRowIds and failedRowIds, and only their sizes are kept.
            FewsSqlUtils.deleteRows(dataSource, deletedRows.getComponentId(), deletedRows.getGlobalRowId(), tableName, rowIds, processedRowIds, failedRowIds);
            processedRowCounters[0] += processedRowIds.size();
            failedRowCounters[0] += failedRowIds.size();
            // Only the first table that has failures is recorded.
            if (!failedRowIds.isEmpty() && firstFailedDeletedRowsTable[0] == null) {
                if (log.isDebugEnabled()) log.debug("First failure DeletedRowsProcessor while deleting rows " + deletedRows);
                firstFailedDeletedRowsTable[0] = tableName;
            }
        });

        // Nanoseconds to milliseconds; e.g. 2,500,000,000 ns gives 2500 ms.
        long durationMillis = (System.nanoTime() - t) / 1000000;
        ProcessedDeletedRows processedDeletedRows = new ProcessedDeletedRows(deletedRows.getGlobalRowId(), durationMillis, processedRowCounters[0], failedRowCounters[0], firstFailedDeletedRowsTable[0]);
        // Both records share one transaction. The modification times are touched after commit and
        // close, stamped with the transaction's start time.
        dataSource.execute(connection -> {
            processedDeletedRowsTable.addToTransaction(connection, processedDeletedRows.getProcessedGlobalRowId(), processedDeletedRows.getDurationMillis(), processedDeletedRows.getDeletedRowCount(), processedDeletedRows.getFailedRowCount(), processedDeletedRows.getFirstFailedTable());
            if (deleteDeletedRows) deletedRowsTable.addToTransaction(connection, deletedRows);
            long currentTransactionStartTime = connection.getTransactionStartTime();
            connection.commit();
            connection.close();
            FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, currentTransactionStartTime, "DeletedRows");
            FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, currentTransactionStartTime, "ProcessedDeletedRows");
        });
        return processedDeletedRows;
    }

    public int processUnprocessedDeletedRows() throws Exception {
        // With a server time of 10,000,000 ms the cutoff is 6,400,000 ms.
        return processUnprocessedDeletedRows(dataSource.getCurrentServerTime() - 3600000L); // cutoff time one hour before the current server time
    }

    public int processUnprocessedDeletedRows(long cutoffTime) throws Exception {
        sleepWhileSuspended();
        long modificationTime = dataSource.getTableModificationTime("DeletedRows");
        // An unchanged modification time means no new batches, so 0 is returned without reading
        // anything.
        if (this.tableModificationTime == modificationTime) {
            return 0;
        }

        RowIdSet processedGlobalRowIds = processedDeletedRowsTable.readProcessedGlobalRowIds();
        int wouldHaveBeenDeletedRowCount[] = {0};

        // Only batches without a processed record are replayed, filtered by the maximum age and
        // the cutoff time and taken in sorted order.
        for (long globalRowId : deletedRowsTable.readSortedUnprocessedDeletedRows(processedGlobalRowIds, maxAgeDeletedRows, cutoffTime)) {
            sleepWhileSuspended();
            DeletedRows deletedRows = deletedRowsTable.getDeletedRows(globalRowId);
            try {
                // false, because the batch is already stored in the DeletedRows table.
                ProcessedDeletedRows processedDeletedRows = deletedRows(deletedRows, false);
                wouldHaveBeenDeletedRowCount[0] += processedDeletedRows.getDeletedRowCount();
            } catch (Exception e) {
                globalRowId = deletedRows.getGlobalRowId();
                // add is true only on a batch's first failure. Rethrowing then aborts the pass
                // before tableModificationTime is updated, so the next call retries; on later
                // calls the same batch fails silently and the pass goes on.
                if (failedDeletedRowIds.add(globalRowId)) {
                    throw new RuntimeException("Failure during deletion of " + globalRowId + " due to " + e.getMessage(), e);
                } else {
                    // suppress error during subsequent attempts
                }
            }
        }
        // Reached only when every batch has been tried, so an aborted pass is repeated on the next
        // call.
        this.tableModificationTime = modificationTime;
        return wouldHaveBeenDeletedRowCount[0];
    }

    private void sleepWhileSuspended() {
        while (suspendedSupplier.getAsBoolean())
            ThreadUtils.sleep(1000L);
    }

    public ProcessedDeletedRowsInfo deleteRows(DeletedRows deletedRows) throws Exception {
        // true also stores the batch itself; the returned info adds the table count to the
        // processed record's values.
        ProcessedDeletedRows processedDeletedRows = deletedRows(deletedRows, true); // also stores the deleted rows in the DeletedRows table
        return new ProcessedDeletedRowsInfo(
                processedDeletedRows.getFirstFailedTable(),
                processedDeletedRows.getProcessedGlobalRowId(),
                processedDeletedRows.getDeletedRowCount(),
                processedDeletedRows.getFailedRowCount(),
                deletedRows.getTableCount(),
                processedDeletedRows.getDurationMillis());
    }

}
