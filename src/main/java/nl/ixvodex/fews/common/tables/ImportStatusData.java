package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

/**
 * Immutable snapshot of one ImportStatus row, keyed by mcId and dataFeedId. Both file counts are
 * never negative, and mcId is never null.
 */
public final class ImportStatusData {
    public static final Clasz<ImportStatusData> clasz = Clasz.get(ImportStatusData.class);

    private final String mcId;
    private final String dataFeedId;
    private final String directory;
    private final long lastImportTime;
    private final String lastFileImported;
    private final int filesImportedCount;
    private final int filesFailedCount;
    private final String log;
    private final long dataFeedCreationTime;
    private final boolean neverImported;

    public ImportStatusData(final String mcId,
                            final String dataFeedId,
                            final String directory,
                            final long dataFeedCreationTime,
                            final long modificationTime,
                            final long lastImportTime,
                            final String lastFileImported,
                            final int filesImportedCount,
                            final int filesFailedCount,
                            final String log) {
        Arguments.require.notNull(dataFeedId)
                .notNull(directory)
                .notNull(lastFileImported)
                .notNegative(filesImportedCount)
                .notNegative(filesFailedCount);

        // A null mcId is stored as "none", so callers comparing against "none" also catch a
        // missing id.
        this.mcId=mcId==null?"none":mcId;
        this.dataFeedId = dataFeedId;
        this.directory = directory;
        this.lastImportTime = lastImportTime;
        this.lastFileImported = lastFileImported;
        this.filesImportedCount = filesImportedCount;
        this.filesFailedCount = filesFailedCount;
        this.log = log;
        this.dataFeedCreationTime = dataFeedCreationTime;
        // This must stay after the field assignments, because isNeverImported reads
        // lastFileImported and both counts from the fields.
        this.neverImported = isNeverImported(dataFeedCreationTime, modificationTime);
    }

    public ImportStatusData(final String mcId,
                            final String dataFeedId,
                            final String directory,
                            final long lastImportTime,
                            final String lastFileImported,
                            final int filesImportedCount,
                            final int filesFailedCount,
                            final String log) {

        // Long.MIN_VALUE marks both times as unknown, so isNeverImported() is always false for
        // objects built here.
        this(mcId, dataFeedId, directory, Long.MIN_VALUE, Long.MIN_VALUE, lastImportTime,
                lastFileImported, filesImportedCount, filesFailedCount, log);
    }

    public String getDataFeedId() {
        return dataFeedId;
    }

    public String getDirectory() {
        return directory;
    }

    public long getDataFeedCreationTime() {
        return dataFeedCreationTime;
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

    private boolean isNeverImported(final long dataFeedCreationTime,
                                    final long modificationTime) {
        // Long.MIN_VALUE is the sentinel used by the short constructor.
        if(dataFeedCreationTime==Long.MIN_VALUE || modificationTime==Long.MIN_VALUE) {
            // unknown dataFeedCreationTime or modificationTime means everything may have been imported
            return false;
        }
        else {
            // The "none" comparison is case sensitive, unlike the checks in ImportStatusTable.
            return lastFileImported.equals("none") && filesImportedCount==0 && filesFailedCount==0;
        }
    }
}
