/*
 * Holds export status for one data feed and task run: ids, suspension, directory, last export time
 * and file, and counts of exported and failed files. All fields are set by the constructors except
 * the two counts, which merge adds to so several entries can be summed into one.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExportStatusData {
    public static final Clasz<ExportStatusData> clasz = Clasz.get(ExportStatusData.class);
    private final String mcId;
    private final String dataFeedId;
    private final String taskRunId;
    private final boolean suspended;
    private final String directory;
    private final long lastExportTime;
    private final String lastFileExported;
    private int filesExportedCount;
    private int filesFailedCount;
    private final boolean neverExported;

    /**
     * Rejects null or empty dataFeedId, directory and lastFileExported, a null taskRunId and
     * negative counts before any field is set.
     */
    ExportStatusData(@Nullable final String mcId, @NotNull final String dataFeedId, @NotNull final String taskRunId,
                     final boolean suspended, @NotNull String directory,
                     long exportStartTime, long exportEndTime,
                     long lastExportTime, @NotNull String lastFileExported,
                     int filesExportedCount, int filesFailedCount) {
        Arguments.require.notNull(dataFeedId).notEmpty(dataFeedId)
                .notNull(taskRunId).notNull(directory).notEmpty(directory)
                .notNull(lastFileExported).notEmpty(lastFileExported)
                .notNegative(filesExportedCount).notNegative(filesFailedCount);
        // A null mcId is stored as "none", so getMcId never returns null.
        this.mcId = mcId == null ? "none" : mcId;
        this.dataFeedId = dataFeedId;
        this.taskRunId = taskRunId;
        this.suspended = suspended;
        this.directory = directory;
        this.lastExportTime = lastExportTime;
        this.lastFileExported = lastFileExported;
        this.filesExportedCount = filesExportedCount;
        this.filesFailedCount = filesFailedCount;
        // Called after lastFileExported and both counts are assigned, since the check reads those
        // fields.
        this.neverExported = isNeverExported(exportStartTime, exportEndTime);
    }

    public ExportStatusData(@Nullable final String mcId, @NotNull final String dataFeedId,
                            @NotNull String taskRunId, boolean suspended, @NotNull String directory,
                            final long lastExportTime, @NotNull String lastFileExported,
                            final int filesExportedCount, final int filesFailedCount) {
        // Passes Long.MIN_VALUE for both export times, so objects built here always have
        // isNeverExported false.
        this(mcId, dataFeedId, taskRunId, suspended, directory, Long.MIN_VALUE, Long.MIN_VALUE,
                lastExportTime, lastFileExported, filesExportedCount, filesFailedCount);
    }

    @NotNull
    public String getDataFeedId() {
        return dataFeedId;
    }

    @NotNull
    public String getTaskRunId() {
        return taskRunId;
    }

    public boolean isSuspended() {
        return suspended;
    }

    @NotNull
    public String getDirectory() {
        return directory;
    }

    public long getLastExportTime() {
        return lastExportTime;
    }

    @NotNull
    public String getLastFileExported() {
        return lastFileExported;
    }

    public int getFilesExportedCount() {
        return filesExportedCount;
    }

    public int getFilesFailedCount() {
        return filesFailedCount;
    }

    @NotNull
    public String getMcId() {
        return mcId;
    }

    public boolean isNeverExported() {
        return neverExported;
    }

    /**
     * True only when both export times are set (not Long.MIN_VALUE), lastFileExported is "none"
     * and both counts are zero; for example start and end set, "none", 0 and 0 gives true, while
     * one failed file gives false.
     */
    private boolean isNeverExported(long exportStartTime, long exportEndTime) {
        return !(exportStartTime == Long.MIN_VALUE || exportEndTime == Long.MIN_VALUE) &&
                lastFileExported.equals("none") && filesExportedCount == 0 && filesFailedCount == 0;
    }

    /**
     * Adds the other entry's counts to this one; all other fields, including neverExported, keep
     * this entry's values.
     */
    public void merge(ExportStatusData other) {
        this.filesExportedCount += other.filesExportedCount;
        this.filesFailedCount += other.filesFailedCount;
    }

    /**
     * Changes target in place and returns it; source is left unchanged.
     */
    public static ExportStatusData mergeExportStatusData(ExportStatusData source, ExportStatusData target) {
        target.merge(source);
        return target;
    }
}
