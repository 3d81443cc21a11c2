/*
 * Applies DeletedRows records to the database, deleting the listed rows table by table and adding
 * their ids to a shared row id set. It records the outcome in the processed deleted rows table in
 * one commit, optionally together with the DeletedRows record itself. deleteRows handles a new
 * record and stores it, while processUnprocessedDeletedRows replays stored records that have no
 * processed entry yet. It skips the work when the DeletedRows table is unchanged since the last
 * full pass, and between tables and records the work waits while the suspended supplier reports
 * true.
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

public class DeletedRowsProcessor {

	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	private final long maxAgeDeletedRows;
	private final DeletedRowsTable deletedRowsTable;
	private final ProcessedDeletedRowsTable processedDeletedRowsTable;
	/**
	 * Shared with the caller; all tables of one record are added to it under a single lock on this
	 * set.
	 */
	private final RowIdSet deletedRows;
	/**
	 * Global row ids of records whose replay has failed; a record is reported with an exception
	 * only on its first failure.
	 */
	private final RowIdSet failedDeletedRowIds = new RowIdSet();
	/**
	 * Modification time of the DeletedRows table after the last complete pass; it starts at
	 * Long.MIN_VALUE so that the first call normally reads the table.
	 */
	private long tableModificationTime = Long.MIN_VALUE;
	private boolean warmStateDeleted = false;
	private final BooleanSupplier<Error> suspendedSupplier;

	public DeletedRowsProcessor(ExtendedDataSource dataSource, String tableName, RowIdSet deletedRows, long maxAgeDeletedRows)
			throws SQLException {
		// Never suspends, since this supplier always returns false.
		this(dataSource, tableName, deletedRows, maxAgeDeletedRows, BooleanSupplier.alwaysFalse());
	}

	public DeletedRowsProcessor(ExtendedDataSource dataSource, String tableName, RowIdSet deletedRows,
								long maxAgeDeletedRows, final BooleanSupplier<Error> suspendedSupplier) throws SQLException {
		Arguments.require.positive(maxAgeDeletedRows);
		this.dataSource = dataSource;
		deletedRowsTable = new DeletedRowsTable(dataSource, tableName);
		processedDeletedRowsTable = new ProcessedDeletedRowsTable(dataSource);
		this.deletedRows = deletedRows;
		this.maxAgeDeletedRows = maxAgeDeletedRows;
		this.suspendedSupplier = suspendedSupplier;
	}

	/**
	 * Polls the supplier once per second and returns as soon as it reports false.
	 */
	private void sleepWhileSuspended() {
		while (suspendedSupplier.getAsBoolean()) ThreadUtils.sleep(1000);

	}

	/**
	 * Returns ProcessedDeletedRows.NONE for the NONE sentinel without touching the database.
	 * commitDeletedRows also writes the DeletedRows record into the same transaction; replays pass
	 * false because their record is already stored in the table.
	 */
	private ProcessedDeletedRows deletedRows(final DeletedRows deletedRows, boolean commitDeletedRows)
			throws Exception {
		final ProcessedDeletedRows processedDeletedRows;
		if (deletedRows == DeletedRows.NONE) {
			processedDeletedRows = ProcessedDeletedRows.NONE;
		} else {
			if (log.isDebugEnabled()) log.debug("Deleting " + deletedRows);
			synchronized (this.deletedRows) {
				deletedRows.forEach((tableName, deletedRowIds) -> {
					sleepWhileSuspended();
					this.deletedRows.addAll(deletedRowIds);
				});
			}
			final ElapsedTime elapsedDeleteTime = ElapsedTime.start();
			// One-element arrays let the lambdas below update these values, since captured locals
			// must be effectively final.
			final String[] firstFailedTable = {null};
			final int[] deletedRowCount = {0};
			final int[] failedRowCount = {0};
			final int[] notDeletedRowsCount = {0};
			String componentId = deletedRows.getComponentId();
			long deletedGlobalRowId = deletedRows.getGlobalRowId();
			deletedRows.forEach((tableName, deletedRowIds) -> {
				sleepWhileSuspended();
				deletedRowCount[0] += deletedRowIds.size();
				final RowIdSet deleted = new RowIdSet();
				final RowIdSet notDeleted = new RowIdSet();
				// FewsSqlUtils.deleteRows splits deletedRowIds into the deleted and notDeleted
				// sets. The size of deleted is summed into notDeletedRowsCount, which becomes the
				// third count given to ProcessedDeletedRows, and the size of notDeleted is summed
				// into failedRowCount.
				FewsSqlUtils.deleteRows(dataSource, componentId, deletedGlobalRowId, tableName, deletedRowIds, deleted, notDeleted);
				notDeletedRowsCount[0] += deleted.size();
				failedRowCount[0] += notDeleted.size();
				// Only the first table with rows left undeleted is kept; failures in later tables
				// add to the count only.
				if (!notDeleted.isEmpty() && firstFailedTable[0] == null) {
					if (log.isDebugEnabled()) log.debug("First failure DeletedRowsProcessor while deleting rows " + deletedRows);
					firstFailedTable[0] = tableName;
				}
			});
			processedDeletedRows = new ProcessedDeletedRows(deletedRows.getGlobalRowId(),
					elapsedDeleteTime.toMillis(), notDeletedRowsCount[0], failedRowCount[0], firstFailedTable[0]);
			dataSource.execute(connectionObject -> {
				ExtendedConnection connection = (ExtendedConnection) connectionObject;
				processedDeletedRowsTable.addToTransaction(connection,
						processedDeletedRows.getProcessedGlobalRowId(),
						processedDeletedRows.getDurationMillis(),
						processedDeletedRows.getDeletedRowCount(),
						processedDeletedRows.getFailedRowCount(),
						processedDeletedRows.getFirstFailedTable());
				if (commitDeletedRows)
					deletedRowsTable.addToTransaction(connection, deletedRows);
				// The transaction start time is read before commit and passed to
				// FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds once
				// for each of the two table names.
				long transactionStartTime = connection.getTransactionStartTime();
				connection.commit();
				FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, "DeletedRows");
				FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, "ProcessedDeletedRows");
			});
		}
		return processedDeletedRows;
	}

	public int processUnprocessedDeletedRows() throws Exception {
		// one hour before the current server time
		return processUnprocessedDeletedRows(dataSource.getCurrentServerTime() - 3600000L);
	}

	public int processUnprocessedDeletedRows(long maxGlobalRowId) throws Exception {
		sleepWhileSuspended();
		final long tableModificationTime = dataSource.getTableModificationTime("DeletedRows");
		// An unchanged modification time since the last full pass skips the pass and returns 0
		// without reading either table.
		if (this.tableModificationTime == tableModificationTime)
			return 0;
		final RowIdSet processedDeletedRowIds = processedDeletedRowsTable.readProcessedGlobalRowIds();
		final int[] deletedRowCount = {0};
		// Ids already marked processed are excluded, and maxAgeDeletedRows and maxGlobalRowId are
		// handed on to limit which records come back, in sorted order.
		long[] unprocessedRowIds = deletedRowsTable.readSortedUnprocessedDeletedRows(processedDeletedRowIds, maxAgeDeletedRows, maxGlobalRowId);
		for (long unprocessedRowId : unprocessedRowIds) {
			sleepWhileSuspended();
			DeletedRows unprocessedDeletedRows = deletedRowsTable.getDeletedRows(unprocessedRowId);
			try {
				// false because the record already exists in the DeletedRows table, so only its
				// processed entry is written.
				ProcessedDeletedRows processedDeletedRows = deletedRows(unprocessedDeletedRows, false);
				int deletedRows = processedDeletedRows.getDeletedRowCount();
				// containsTable upper-cases the name, so this checks for a WARMSTATES entry; once
				// set, the flag stays true for the life of this processor.
				if (deletedRows > 0 && unprocessedDeletedRows.containsTable("WarmStates")) {
					this.warmStateDeleted = true;
				}
				deletedRowCount[0] += deletedRows;
			} catch (Exception e) {
				long id = unprocessedDeletedRows.getGlobalRowId();
				// When add reports a new id, the failure is rethrown, which leaves
				// tableModificationTime unchanged so that the next call runs the pass again. A
				// record that fails again is skipped and the loop continues.
				if (failedDeletedRowIds.add(id))
					throw new RuntimeException("Failure during deletion of " + id + " due to " + e.getMessage(), e);
			}
		}
		// Stored only after every record was tried, so a pass ended by an exception is repeated on
		// the next call.
		this.tableModificationTime = tableModificationTime;
		return deletedRowCount[0];
	}

	public boolean isWarmStateDeleted() {
		return this.warmStateDeleted;
	}

	/**
	 * Deletes the rows and records the deleted rows and the processing result in the database.
	 */
	public ProcessedDeletedRowsInfo deleteRows(final DeletedRows deletedRows) throws Exception {
		// true: the new record is written to the DeletedRows table in the same commit as its
		// processed entry, so a later replay finds it already processed.
		final ProcessedDeletedRows processedDeletedRows = deletedRows(deletedRows, true);
		return new ProcessedDeletedRowsInfo(processedDeletedRows.getFirstFailedTable(),
			processedDeletedRows.getProcessedGlobalRowId(),
			processedDeletedRows.getDeletedRowCount(),
			processedDeletedRows.getFailedRowCount(),
			deletedRows.getTableCount(),
			processedDeletedRows.getDurationMillis());
	}

}
