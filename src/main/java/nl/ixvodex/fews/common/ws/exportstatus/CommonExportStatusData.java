/*
 * Immutable value object for one export-status row as handed out by ExportStatusUtil: module and
 * feed ids, task run id, suspension flag, directory, last export time and file, exported and
 * failed counts, and a "#rrggbb" background color. All fields are fixed in the constructor. The
 * two count getters turn a null count into 0, while every other getter returns the stored value
 * unchanged, null included.
 */
package nl.ixvodex.fews.common.ws.exportstatus;

public class CommonExportStatusData {
    private final String mcId;
    private final String dataFeed;
    private final String taskRunId;
    private final boolean suspended;
    private final String directory;
    /**
     * Boxed, so it can be null; the getter passes it on as is.
     */
    private final Long lastExportTime;
    private final String lastFileExported;
    private final Integer filesExported;
    private final Integer filesFailed;
    /**
     * Null when no export-status configuration was available to compute a color.
     */
    private final String lastExportTimeBackgroundColor;

    public CommonExportStatusData(String mcId, String dataFeed, String taskRunId, boolean suspended, String directory, Long lastExportTime, String lastFileExported, Integer filesExported, Integer filesFailed, String lastExportTimeBackgroundColor) {
        this.mcId = mcId;
        this.dataFeed = dataFeed;
        this.taskRunId = taskRunId;
        this.suspended = suspended;
        this.directory = directory;
        this.lastExportTime = lastExportTime;
        this.lastFileExported = lastFileExported;
        this.filesExported = filesExported;
        this.filesFailed = filesFailed;
        this.lastExportTimeBackgroundColor = lastExportTimeBackgroundColor;
    }

    public String getMcId() {
        return mcId;
    }

    public String getDataFeed() {
        return dataFeed;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getDirectory() {
        return directory;
    }

    public Long getLastExportTime() {
        return lastExportTime;
    }

    public String getLastFileExported() {
        return lastFileExported;
    }

    /**
     * A null count reads as 0, so callers never hit a NullPointerException from unboxing.
     */
    public int getFilesExported() {
        return filesExported == null ? 0 : filesExported;
    }

    public int getFilesFailed() {
        return filesFailed == null ? 0 : filesFailed;
    }

    public String getLastExportTimeBackgroundColor() {
        return lastExportTimeBackgroundColor;
    }
}
