/*
 * Immutable result of one processed deletion: the processed global row id, the duration, the
 * counts of deleted and failed rows and the first table that failed. NONE is a shared marker
 * instance whose numbers are -1 and whose table is null, and isNone recognises only that instance.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

public final class ProcessedDeletedRows implements None {
    public static final Clasz<ProcessedDeletedRows> clasz = Clasz.get(ProcessedDeletedRows.class);
    public static final ProcessedDeletedRows NONE = new ProcessedDeletedRows();

    private final long processedGlobalRowId;
    private final long durationMillis;
    private final int deletedRowCount;
    private final int failedRowCount;
    private final String firstFailedTable;

    /**
     * Used only to build NONE; -1 and null mark the absence of a result.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private ProcessedDeletedRows(){
        this.processedGlobalRowId = -1;
        this.durationMillis = -1;
        this.deletedRowCount = -1;
        this.failedRowCount = -1;
        this.firstFailedTable = null;
    }

    /**
     * Values are stored as given, without checks.
     */
    public ProcessedDeletedRows(long processedGlobalRowId, long durationMillis, int deletedRowCount, int failedRowCount, String firstFailedTable){
        this.processedGlobalRowId = processedGlobalRowId;
        this.durationMillis = durationMillis;
        this.deletedRowCount = deletedRowCount;
        this.failedRowCount = failedRowCount;
        this.firstFailedTable = firstFailedTable;
    }

    @Override
    public String toString() {
        // Lists deletedRowCount before durationMillis, which is not the constructor's order.
        return "processedGlobalRowId: " + processedGlobalRowId +
               ", deletedRowCount: " + deletedRowCount +
               ", durationMillis: " + durationMillis +
               ", failedRowCount: " + failedRowCount +
               ", firstFailedTable: " + firstFailedTable;
    }

    public long getProcessedGlobalRowId() {
        return processedGlobalRowId;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getDeletedRowCount() {
        return deletedRowCount;
    }

    public int getFailedRowCount() {
        return failedRowCount;
    }

    public String getFirstFailedTable() {
        return firstFailedTable;
    }

    @Override
    public boolean isNone() {
        // Identity comparison, so another instance that happens to hold -1 values is not treated
        // as none.
        return this == NONE;
    }
}
