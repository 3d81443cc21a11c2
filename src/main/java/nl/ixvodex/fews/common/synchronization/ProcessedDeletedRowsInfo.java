/*
 * Immutable result of one deletion batch, built by DeletedRowsProcessor.deleteRows from the
 * processed counts and the batch's table count. getSummary turns it into one log line.
 */
package nl.ixvodex.fews.common.synchronization;

import nl.ixvodex.util.DateUtils;

public class ProcessedDeletedRowsInfo {
	private final String firstFailedTable;
	private final long processedGlobalRowId;
	private final int deletedRowCount;
	private final int failedRowCount;
	private final long tableCount;
	private final long durationMillis;

	public ProcessedDeletedRowsInfo(final String firstFailedTable, final long processedGlobalRowId, final int deletedRowCount, final int failedRowCount, final long tableCount, final long durationMillis) {
		this.firstFailedTable = firstFailedTable;
		this.processedGlobalRowId = processedGlobalRowId;
		this.deletedRowCount = deletedRowCount;
		this.failedRowCount = failedRowCount;
		this.tableCount = tableCount;
		this.durationMillis = durationMillis;
	}

	/**
	 * E.g. id 42, 10 deletions, no failure, 2 tables gives "processedGlobalRowId: 42, deletions:
	 * 10 in 2 tables in " plus the formatted duration. The failures part appears only when
	 * firstFailedTable is non-null.
	 */
	public String getSummary() {
		return (
			"processedGlobalRowId: " + processedGlobalRowId +
				", deletions: " + deletedRowCount +
				(firstFailedTable == null ? "" : ", failures: " + failedRowCount + " " + firstFailedTable) +
				" in " + (tableCount == 1 ? "1 table" : (tableCount + " tables")) +
				" in " + DateUtils.formatTimeSpanMillis(durationMillis)
		);
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public String getFirstFailedTable() {
		return firstFailedTable;
	}
}
