/*
 * Holds an immutable snapshot of one data feed's import status, as ids, flags, directory, last
 * import details, counters, log text and a state string. The full constructor validates the
 * required arguments and turns a null mcId into "none". It also derives neverImported from the
 * first and second import times together with the file name and counters. The shorter constructor
 * delegates to it with both times unknown, and everything else is plain getters.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public final class ImportStatusData {
    public static final Clasz<ImportStatusData> clasz = Clasz.get( ImportStatusData.class );

    private final String mcId;
    private final String dataFeedId;
    private final String taskRunId;
    private final boolean suspended;
    private final String directory;
    private final long lastImportTime;
    private final String lastFileImported;
    private final int filesImportedCount;
    private final int filesFailedCount;
    private final String log;
    private final boolean neverImported;
    private final String importState;

    public ImportStatusData(
            final String mcId,
            final String dataFeedId,
            final String taskRunId
            , final boolean suspended, final String directory, final long firstImportTime, final long secondImportTime, final long lastImportTime, final String lastFileImported
            , final int filesImportedCount, final int filesFailedCount, final String log, final String importState
    ) {
        // Rejects a null dataFeedId, directory or lastFileImported and negative counts; mcId,
        // taskRunId, log and importState may be null.
        Arguments.require
                .notNull( dataFeedId )
                .notNull( directory )
                .notNull( lastFileImported )
                .notNegative( filesImportedCount )
                .notNegative( filesFailedCount );
        // A missing mcId is stored as "none", so getMcId never returns null.
        this.mcId = (mcId != null) ? mcId : "none";
        this.dataFeedId = dataFeedId;
        this.taskRunId = taskRunId;
        this.suspended = suspended;
        this.directory = directory;
        this.lastImportTime = lastImportTime;
        this.lastFileImported = lastFileImported;
        this.filesImportedCount = filesImportedCount;
        this.filesFailedCount = filesFailedCount;
        this.log = log;
        // This must run after lastFileImported and both counters are assigned, because
        // isNeverImported reads those fields.
        this.neverImported = isNeverImported( firstImportTime, secondImportTime );
        this.importState = importState;
    }

    public ImportStatusData(
            final String mcId,
            final String dataFeedId,
            final String taskRunId
            , final boolean suspended, final String directory, final long lastImportTime, final String lastFileImported
            , final int filesImportedCount, final int filesFailedCount, final String log, final String importState
    ) {
        // Passing Long.MIN_VALUE for both import times makes neverImported false for every object
        // built through this constructor.
        this( mcId, dataFeedId, taskRunId, suspended, directory, Long.MIN_VALUE, Long.MIN_VALUE, lastImportTime, lastFileImported, filesImportedCount, filesFailedCount, log, importState );
    }

    // -- Query --------------------------------------------------------------------------------------------------------

    public String getDataFeedId() {
        return dataFeedId;
    }

    public String getDirectory() {
        return directory;
    }

    public long getLastImportTime() {
        return lastImportTime;
    }

    public String getLastFileImported() {
        return lastFileImported;
    }

    public int getFilesImportedCount() {
        return filesImportedCount;
    }

    public int getFilesFailedCount() {
        return filesFailedCount;
    }

    public String getLog() {
        return log;
    }

    public String getMcId() {
        return mcId;
    }

    public boolean isNeverImported() {
        return neverImported;
    }

    public String getImportState() {
        return importState;
    }

    // -- Domain Logic -------------------------------------------------------------------------------------------------

    private boolean isNeverImported( final long firstImportTime, final long secondImportTime ) {
        // Long.MIN_VALUE marks an unknown time, and with either time unknown the feed is not
        // reported as never imported. Otherwise it counts as never imported only when
        // lastFileImported is "none" and no file was imported or failed. For example, ("none", 0,
        // 0) yields true but ("none", 0, 1) yields false.
        if (firstImportTime == Long.MIN_VALUE || secondImportTime == Long.MIN_VALUE) return false;
        return this.lastFileImported.equals( "none" ) && this.filesImportedCount == 0 && this.filesFailedCount == 0;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public boolean isSuspended() {
        return suspended;
    }
}
