/*
 * Holds the immutable import status of one data feed: its directory, last import time, last file,
 * counts of imported and failed files, log and expiry span. The full constructor also takes the
 * feed's creation and modification times, which are used only to derive neverImported. The shorter
 * constructor passes Long.MIN_VALUE for both, so neverImported is false for objects built that
 * way.
 */
package nl.ixvodex.fews.system.data.tables;

import nl.ixvodex.util.Arguments;

public final class ImportStatusData {

    private final String mcId;
    private final String dataFeedId;
    private final String directory;
    private final long lastImportTime;
    private final String lastFileImported;
    private final int filesImportedCount;
    private final int filesFailedCount;
    private final String log;
    private final boolean neverImported;
    private final long expiryTimeSpanMillis;

    public ImportStatusData(String mcId, String dataFeedId, String directory, long dataFeedCreationTime,
                            long dataFeedModificationTime, long expiryTimeSpanMillis, long lastImportTime,
                            String lastFileImported, int filesImportedCount, int filesFailedCount, String log) {

        // The feed id, directory and last file must not be null, and both counts must not be
        // negative. log may be null, and a null mcId is stored as "none".
        Arguments.require.notNull(dataFeedId).notNull(directory).notNull(lastFileImported).notNegative(filesImportedCount)
                .notNegative(filesFailedCount);
        if (mcId == null) {
            mcId = "none";
        }

        this.mcId = mcId;
        this.dataFeedId = dataFeedId;
        this.directory = directory;
        this.lastImportTime = lastImportTime;
        this.lastFileImported = lastFileImported;
        this.filesImportedCount = filesImportedCount;
        this.filesFailedCount = filesFailedCount;
        this.log = log;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        // This must come after the count fields are assigned, because isNeverImported reads them.
        this.neverImported = isNeverImported(dataFeedCreationTime, dataFeedModificationTime);
    }

    public ImportStatusData(String mcId, String dataFeedId, String directory, long lastImportTime, long expiryTimeSpanMillis,
                            String lastFileImported, int filesImportedCount, int filesFailedCount, String log) {
        this(mcId, dataFeedId, directory, Long.MIN_VALUE, Long.MIN_VALUE, expiryTimeSpanMillis, lastImportTime, lastFileImported,
                filesImportedCount, filesFailedCount, log);
    }

    public String getDataFeedId() {
        return dataFeedId;
    }

    public String getDirectory() {
        return directory;
    }

    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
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

    /**
     * True only when both times are known, they are equal, and both counts are zero. Creation and
     * modification at 1000 with 0 imported and 0 failed gives true, while a modification time of
     * 2000 or one failed file gives false.
     */
    private boolean isNeverImported(long dataFeedCreationTime, long dataFeedModificationTime) {
        if (dataFeedCreationTime == Long.MIN_VALUE || dataFeedModificationTime == Long.MIN_VALUE) {
            return false;
        }

        return dataFeedCreationTime == dataFeedModificationTime
                && filesImportedCount == 0
                && filesFailedCount == 0;
    }
}
