/*
 * Immutable value object for one import-status row as produced by ImportStatusUtil: module and
 * data feed ids, task run id, suspension flag, directory, last import time and file, read and
 * failed counts, and a "#rrggbb" background color. Fields are fixed at construction. The two count
 * getters turn a null count into 0, and every other getter returns what was stored, null included.
 */
package nl.ixvodex.fews.common.ws.importstatus;

public final class CommonImportStatusData {
    private final String mcId;
    private final String dataFeed;
    private final String taskRunId;
    private final boolean suspended;
    private final String directory;
    /**
     * Boxed, so it may be null, and the getter returns it unchanged.
     */
    private final Long lastImportTime;
    private final String lastFileImported;
    /**
     * ImportStatusUtil fills this from the table's files-imported count.
     */
    private final Integer filesRead;
    private final Integer filesFailed;
    /**
     * Null when ImportStatusConfiguration reported no usable import-status configuration.
     */
    private final String lastImportTimeBackgroundColor;

    public CommonImportStatusData(String mcId, String dataFeed, String taskRunId, boolean suspended, String directory, Long lastImportTime, String lastFileImported, Integer filesRead, Integer filesFailed, String lastImportTimeBackgroundColor) {
        this.mcId = mcId;
        this.dataFeed = dataFeed;
        this.taskRunId = taskRunId;
        this.suspended = suspended;
        this.directory = directory;
        this.lastImportTime = lastImportTime;
        this.lastFileImported = lastFileImported;
        this.filesRead = filesRead;
        this.filesFailed = filesFailed;
        this.lastImportTimeBackgroundColor = lastImportTimeBackgroundColor;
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

    public Long getLastImportTime() {
        return lastImportTime;
    }

    public String getLastFileImported() {
        return lastFileImported;
    }

    /**
     * A null count reads as 0, so a row with no stored count reports 0 files read.
     */
    public int getFilesRead() {
        return filesRead == null ? 0 : filesRead;
    }

    public int getFilesFailed() {
        return filesFailed == null ? 0 : filesFailed;
    }

    public String getLastImportTimeBackgroundColor() {
        return lastImportTimeBackgroundColor;
    }

    /**
     * Sets every reference field to null and suspended to false; being private, it can be reached
     * from outside this class only through reflection.
     */
    @SuppressWarnings("unused")
    private CommonImportStatusData() {
        this.mcId = null;
        this.dataFeed = null;
        this.taskRunId = null;
        this.suspended = false;
        this.directory = null;
        this.lastImportTime = null;
        this.lastFileImported = null;
        this.filesRead = null;
        this.filesFailed = null;
        this.lastImportTimeBackgroundColor = null;
    }
}
