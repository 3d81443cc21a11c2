/*
 * Immutable summary of a deletion pass that adds a table count to the per-row figures and renders
 * them as one human-readable line through getSummary and toString.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import nl.ixvodex.util.DateUtils;

public final class ProcessedDeletedRowsInfo {

    private final String firstFailedTable;
    private final long processedGlobalRowId;
    private final int deletedRowCount;
    private final int failedRowCount;
    private final long tableCount;
    private final long durationMillis;

    public ProcessedDeletedRowsInfo(String firstFailedTable, long processedGlobalRowId, int deletedRowCount, int failedRowCount, long tableCount, long durationMillis){
        this.firstFailedTable = firstFailedTable;
        this.processedGlobalRowId = processedGlobalRowId;
        this.deletedRowCount = deletedRowCount;
        this.failedRowCount = failedRowCount;
        this.tableCount = tableCount;
        this.durationMillis = durationMillis;
    }

    @Override
    public String toString() {
        return getSummary();
    }

    public String getSummary(){

        // Example: id 42, 3 deletions, no failed table, tableCount 1 gives "processedGlobalRowId:
        // 42, deletions: 3 in 1 table in " plus the formatted duration; failures appear only when
        // firstFailedTable is non-null, whatever failedRowCount holds.
        return "processedGlobalRowId: " + processedGlobalRowId +
               ", deletions: " + deletedRowCount +
               (firstFailedTable == null ? "" : ", failures: " + failedRowCount + " " + firstFailedTable) +
               " in " + (tableCount == 1 ? "1 table" : tableCount + " tables") +
               " in " + DateUtils.formatTimeSpanMillis(durationMillis);
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getDeletedRowCount() {
        return deletedRowCount;
    }

    public String getFirstFailedTable() {
        return firstFailedTable;
    }
}
