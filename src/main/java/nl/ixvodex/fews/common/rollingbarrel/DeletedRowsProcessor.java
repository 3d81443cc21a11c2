/*
 * Applies DeletedRows batches to the database and keeps a shared in-memory set of all row ids it
 * has seen. Each batch merges its ids into that set, optionally deletes the rows table by table,
 * and records the outcome and/or the batch itself in one transaction.
 * processUnprocessedDeletedRows replays stored batches not yet processed, using the DeletedRows
 * table's modification time to skip passes with nothing new. Every step first waits while the
 * suspended supplier reports true.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeletedRowsProcessor {

	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	private final long maxAgeDeletedRows;
	private final DeletedRowsTable deletedRowsTable;
	private final ProcessedDeletedRowsTable processedDeletedRowsTable;
	/**
	 * Shared with callers and locked while filled; ids from every table go into this single set.
	 */
	private final RowIdSet deletedRows;
	/**
	 * Global row ids that have already failed once; a repeat failure for one of them is skipped
	 * instead of thrown.
	 */
	private final RowIdSet failedDeletedRowIds = new RowIdSet();
	/**
	 * Modification time seen at the last complete pass; Long.MIN_VALUE forces the first pass to
	 * run.
	 */
	private long tableModificationTime = Long.MIN_VALUE;
	private boolean warmStateDeleted = false;
	private final BooleanSupplier<Error> suspendedSupplier;

	public DeletedRowsProcessor(ExtendedDataSource dataSource, String checksumMode, RowIdSet deletedRows, long maxAgeDeletedRows) throws SQLException {
		this(dataSource, checksumMode, deletedRows, maxAgeDeletedRows, BooleanSupplier.alwaysFalse());
	}

	public DeletedRowsProcessor(ExtendedDataSource dataSource, String checksumMode, RowIdSet deletedRows, long maxAgeDeletedRows,
								BooleanSupplier<Error> suspendedSupplier) throws SQLException {
		// maxAgeDeletedRows must be positive.
		Arguments.require.positive(maxAgeDeletedRows);
		this.dataSource = dataSource;
		this.deletedRowsTable = new DeletedRowsTable(dataSource, checksumMode);
		this.processedDeletedRowsTable = new ProcessedDeletedRowsTable(dataSource);
		this.deletedRows = deletedRows;
		this.maxAgeDeletedRows = maxAgeDeletedRows;
		this.suspendedSupplier = suspendedSupplier;
	}

	/**
	 * Polls once a second until the supplier turns false.
	 */
	private void sleepWhileSuspended() {
		while (suspendedSupplier.getAsBoolean()) {
			ThreadUtils.sleep(1000);
		}
	}

	/**
	 * Delete the given deleted rows from the appropriate tables in the database. Add them to the local deletedRows and processedDeletedRows table.
	 */
	public ProcessedDeletedRows deletedRows(DeletedRows deletedRows, boolean addDeletedRowsToDatabase, boolean deleteFromDatabase) throws Exception {
		// NONE is recognised by identity and does no database work.
		if (deletedRows == DeletedRows.NONE) {
			return ProcessedDeletedRows.NONE;
		}
		log.debug("Deleting %s", deletedRows);
		// Ids are merged under the shared set's lock, before any database deletion.
		synchronized (this.deletedRows) {
			// add to the local arrays handled deletedRows
			deletedRows.forEach((upperCaseTableName, set) -> {
				sleepWhileSuspended();
				this.deletedRows.addAll(set);
			});
		}

		ElapsedTime elapsedTime = ElapsedTime.start();
		// Single-element arrays let the lambdas below update these counters, since captured locals
		// must be effectively final.
		String[] firstFailedTable = {null};
		int[] totalRowCounts = {0};
		int[] deletedCounts = {0};
		int[] failedCounts = {0};
		String componentId = deletedRows.getComponentId();
		long globalRowId = deletedRows.getGlobalRowId();
		// Per table, deleteRows sorts ids into succeeded and failed sets; only the first table
		// with a failure is remembered.
		if (deleteFromDatabase) {
			deletedRows.forEach((upperCaseTableName, set) -> {
				sleepWhileSuspended();
				totalRowCounts[0] += set.size();
				RowIdSet succeededRowIds = new RowIdSet();
				RowIdSet failedRowIds = new RowIdSet();
				FewsSqlUtils.deleteRows(dataSource, componentId, globalRowId, upperCaseTableName, set, succeededRowIds, failedRowIds);
				deletedCounts[0] += succeededRowIds.size();
				failedCounts[0] += failedRowIds.size();
				if (!failedRowIds.isEmpty() && firstFailedTable[0] == null) {
					log.debug("First failure DeletedRowsProcessor while deleting rows %s", deletedRows);
					firstFailedTable[0] = upperCaseTableName;
				}
			});
		}
		// Duration covers the merge and deletions, measured before the bookkeeping transaction.
		ProcessedDeletedRows processedDeletedRows = new ProcessedDeletedRows(deletedRows.getGlobalRowId(), elapsedTime.toMillis(),
				deletedCounts[0], failedCounts[0], firstFailedTable[0]);
		// The processed record and the stored batch are written in one transaction. The
		// modification touch is only scheduled afterwards, using the transaction's start time.
		dataSource.execute(connection -> {
			ExtendedConnection con = connection;
			if (deleteFromDatabase) {
				processedDeletedRowsTable.addToTransaction(con, processedDeletedRows.getProcessedGlobalRowId(), processedDeletedRows.getDurationMillis(),
						processedDeletedRows.getDeletedRowCount(), processedDeletedRows.getFailedRowCount(),
						processedDeletedRows.getFirstFailedTable());
			}
			if (addDeletedRowsToDatabase) {
				deletedRowsTable.addToTransaction(con, deletedRows);
			}
			long transactionStartTime = con.getTransactionStartTime();
			con.commit();
			if (addDeletedRowsToDatabase) {
				FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(con, transactionStartTime, "DeletedRows");
			}
			if (deleteFromDatabase) {
				FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(con, transactionStartTime, "ProcessedDeletedRows");
			}
		});
		return processedDeletedRows;
	}

	/**
	 * Uses the server clock rather than the local one for the cutoff.
	 */
	public int processUnprocessedDeletedRows() throws Exception {
		// one hour in milliseconds
		return processUnprocessedDeletedRows(dataSource.getCurrentServerTime() - 3600000L);
	}

	/**
	 * Returns the number of rows deleted in this pass, or 0 when the DeletedRows table has not
	 * changed since the last complete pass.
	 */
	public int processUnprocessedDeletedRows(long maxModificationTime) throws Exception {
		sleepWhileSuspended();
		long newTableModificationTime = dataSource.getTableModificationTime("DeletedRows");
		if (this.tableModificationTime == newTableModificationTime) {
			return 0;
		}
		// Batches whose global row id is already recorded as processed are left out of the replay.
		RowIdSet processedGlobalRowIds = processedDeletedRowsTable.readProcessedGlobalRowIds();
		int[] totalDeleted = {0};
		// 14400000 ms is four hours
		for (long globalRowId : deletedRowsTable.readSortedUnprocessedDeletedRows(processedGlobalRowIds, maxAgeDeletedRows, maxModificationTime, 14400000L)) {
			sleepWhileSuspended();
			DeletedRows deletedRows = deletedRowsTable.getDeletedRows(globalRowId);
			try {
				// Replayed batches came from the DeletedRows table, so they are deleted and
				// recorded as processed but not stored again.
				int currentDeleted = deletedRows(deletedRows, false, true).getDeletedRowCount();
				// containsTable folds case, so this matches the upper-case key.
				if (currentDeleted > 0 && deletedRows.containsTable("WarmStates")) {
					warmStateDeleted = true;
				}
				totalDeleted[0] += currentDeleted;
			} catch (Exception e) {
				long failedDeletedRowId = deletedRows.getGlobalRowId();
				// rethrow only at the first failure of this global row id
				if (failedDeletedRowIds.add(failedDeletedRowId)) {
					// Throwing here skips the tableModificationTime update, so the next call
					// retries this batch; if it fails again it is skipped and the pass can
					// complete.
					throw new RuntimeException("Failure during deletion of " + failedDeletedRowId + " due to " + e.getMessage(), e);
				}
			}
		}
		tableModificationTime = newTableModificationTime;
		return totalDeleted[0];
	}

	/**
	 * Deletes and stores a new batch, then adds the batch's table count to the returned outcome.
	 */
	public ProcessedDeletedRowsInfo deleteRows(DeletedRows deletedRows) throws Exception {
		ProcessedDeletedRows processedDeletedRows = deletedRows(deletedRows, true, true);
		return new ProcessedDeletedRowsInfo(processedDeletedRows.getFirstFailedTable(), processedDeletedRows.getProcessedGlobalRowId(),
				processedDeletedRows.getDeletedRowCount(), processedDeletedRows.getFailedRowCount(), deletedRows.getTableCount(),
				processedDeletedRows.getDurationMillis());
	}

}
