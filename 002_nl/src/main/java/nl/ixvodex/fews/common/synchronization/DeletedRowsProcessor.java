/*
 * Applies batches of remote row deletions to the local database and records each batch as
 * processed. deletedRows first adds every id in the batch to the shared synchronization-disabled
 * set, deletes per forEach entry, then writes the ProcessedDeletedRows record (and, if asked, the
 * batch itself) in one transaction. processUnprocessedDeletedRows replays stored batches that have
 * no processed record yet, oldest first, while deleteRows handles a new batch and stores it. The
 * last seen DeletedRows table modification time and the set of failed batch ids are kept between
 * calls, so unchanged tables are skipped and each failing batch is reported only once.
 */
package nl.ixvodex.fews.common.synchronization;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;

import org.apache.log4j.Logger;

public class DeletedRowsProcessor {
	private static final Logger log = Logger.getLogger(DeletedRowsProcessor.class);

	private final ExtendedDataSource dataSource;
	private final long maxAgeDeletedRows;
	private final DeletedRowsTable deletedRowsTable;
	private final ProcessedDeletedRowsTable processedDeletedRowsTable;
	private final RowIdSet synchDisabledRows; // Shared set of rows for which synchronization is disabled
	/**
	 * Batch ids whose replay threw; only the first failure of each id is rethrown, later ones are
	 * swallowed so the remaining batches still run.
	 */
	private final RowIdSet failedDeletedRowIds = new RowIdSet();
	/**
	 * Starts at Long.MIN_VALUE and is updated only after a replay pass finishes without throwing.
	 */
	private long tableModificationTime = Long.MIN_VALUE;

	public DeletedRowsProcessor(final ExtendedDataSource dataSource, final String componentId, final RowIdSet synchDisabledRows, final long maxAgeDeletedRows) throws SQLException {
		// The value becomes the lower bound on creationTime in readSortedUnprocessedDeletedRows,
		// which asserts it is above zero.
		Arguments.require.positive(maxAgeDeletedRows);
		this.dataSource = dataSource;
		this.deletedRowsTable = new DeletedRowsTable(dataSource, componentId);
		this.processedDeletedRowsTable = new ProcessedDeletedRowsTable(dataSource);
		this.synchDisabledRows = synchDisabledRows;
		this.maxAgeDeletedRows = maxAgeDeletedRows;
	}

	public ProcessedDeletedRows deletedRows(final DeletedRows deletedRows, final boolean storeRows) throws Exception {
		// Identity check against the sentinel, which getDeletedRows also returns when no stored
		// row matches.
		if (deletedRows == DeletedRows.NONE) return ProcessedDeletedRows.NONE;
		if (log.isDebugEnabled()) log.debug("Deleting " + deletedRows);

		//Set synchDisabledRows before updating the local database
		synchronized (synchDisabledRows) {
			deletedRows.forEach((componentId, rows) -> synchDisabledRows.addAll(rows));
		}

		//Now start delete locally
		final long t0 = System.nanoTime();
		// One-element arrays let the lambda below update the counters, since captured locals
		// cannot be reassigned.
		final String[] firstFailedTable = {null};
		final int[] requestedCount = {0}, deletedCount = {0}, failedCount = {0};
		deletedRows.forEach((componentId, rows) -> {
			requestedCount[0] += rows.size();
			final RowIdSet deletedRowIds = new RowIdSet(), failedRowIds = new RowIdSet();
			// The forEach key is also what is reported as firstFailedTable; the counts come from
			// the two sets filled per entry.
			FewsSqlUtils.deleteRows(dataSource, deletedRows.getComponentId(), deletedRows.getGlobalRowId(), componentId, rows, deletedRowIds, failedRowIds);
			deletedCount[0] += deletedRowIds.size();
			failedCount[0] += failedRowIds.size();
			if (!failedRowIds.isEmpty() && firstFailedTable[0] == null) {
				if (log.isDebugEnabled()) log.debug("First failure DeletedRowsProcessor while deleting rows " + deletedRows);
				firstFailedTable[0] = componentId;
			}
		});
		// Nanoseconds to milliseconds, e.g. 2,500,000,000 ns gives 2500 ms.
		final long durationMillis = (System.nanoTime() - t0) / 1000000;
		final ProcessedDeletedRows processedDeletedRows = new ProcessedDeletedRows(deletedRows.getGlobalRowId(), durationMillis, deletedCount[0], failedCount[0], firstFailedTable[0]);
		dataSource.execute(connection -> {
			processedDeletedRowsTable.addToTransaction(connection, processedDeletedRows.getProcessedGlobalRowId(), processedDeletedRows.getDurationMillis(), processedDeletedRows.getDeletedRowCount(), processedDeletedRows.getFailedRowCount(), processedDeletedRows.getFirstFailedTable());
			if (storeRows) deletedRowsTable.addToTransaction(connection, deletedRows);
			// Read before commit so both modification-time touches use the start time of the
			// transaction that wrote the records.
			final long transStartTime = connection.getTransactionStartTime();
			connection.commit();
			connection.close();
			FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, transStartTime, DeletedRowsTable.TABLE_NAME);
			FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, transStartTime, "ProcessedDeletedRows");
		});
		return processedDeletedRows;
	}

	public int processUnprocessedDeletedRows() throws Exception {
		return processUnprocessedDeletedRows(Long.MAX_VALUE);
	}

	public int processUnprocessedDeletedRows(final long barrelCutoffMillis) throws Exception {
		final long tableModTime = dataSource.getTableModificationTime(DeletedRowsTable.TABLE_NAME);
		if (tableModificationTime == tableModTime) return 0;

		// Skip deletions that have already been processed
		final RowIdSet processedDeletedRowIds = processedDeletedRowsTable.readProcessedGlobalRowIds();
		final int[] deletedCount = {0};
		for (long globalRowId : deletedRowsTable.readSortedUnprocessedDeletedRows(processedDeletedRowIds, maxAgeDeletedRows, barrelCutoffMillis)) {
			final DeletedRows deletedRows = deletedRowsTable.getDeletedRows(globalRowId);
			try {
				final ProcessedDeletedRows processed = deletedRows(deletedRows, false);
				deletedCount[0] += processed.getDeletedRowCount();
			} catch (Exception e) {
				final long id = deletedRows.getGlobalRowId();
				// Set.add-style result is true only the first time an id fails, so a repeat
				// failure of the same batch does not abort the pass.
				if (failedDeletedRowIds.add(id)) throw new RuntimeException("Failure during deletion of " + id + " due to " + e.getMessage(), e);
			}
		}
		// Reached only when no exception escaped the loop, so a failed pass is retried on the next
		// call even if the table is unchanged.
		this.tableModificationTime = tableModTime;
		return deletedCount[0];
	}

	public ProcessedDeletedRowsInfo deleteRows(final DeletedRows deletedRows) throws Exception {
		final ProcessedDeletedRows processed = deletedRows(deletedRows, true);
		return new ProcessedDeletedRowsInfo(processed.getFirstFailedTable(), processed.getProcessedGlobalRowId(), processed.getDeletedRowCount(), processed.getFailedRowCount(), deletedRows.getTableCount(), processed.getDurationMillis());
	}
}
