/*
 * Holds the import status of one data feed: MC id, feed id, directory, last import time and file,
 * imported and failed file counts, log text and expiry span. The two shorter constructors chain
 * into the full one. Both pass Long.MIN_VALUE for the feed's creation and modification times, so
 * neverImported comes out false, and the shortest also passes a null MC id. The neverImported flag
 * is worked out once, at the end of construction.
 */
package nl.ixvodex.fews.system.data.tables;

public class ImportStatusData
{
    private String mcId;
    private final String dataFeedId;
    private final String directory;
    private final long lastImportTime;
    private final String lastFileImported;
    private final int filesImportedCount;
    private final int filesFailedCount;
    private final String log;
    private final boolean neverImported;
    private final long expiryTimeSpanMillis;

    public ImportStatusData(String mcId, String dataFeedId, String directory,
                            long dataFeedCreationTime, long dataFeedModificationTime,
                            long expiryTimeSpanMillis, long lastImportTime, String lastFileImported, int filesImportedCount,
                            int filesFailedCount, String log)
    {
        // A missing MC id is stored as "none", so getMcId never returns null.
        if (mcId == null)
            mcId = "none";
        if (dataFeedId == null)
            throw new IllegalArgumentException("dataFeedId missing");
        if (directory == null)
            throw new IllegalArgumentException("directory missing");
        if (lastFileImported == null)
            throw new IllegalArgumentException("directory missing");
        // Counts below zero are rejected; zero is allowed and is what isNeverImported tests for.
        if (filesImportedCount < 0)
            throw new IllegalArgumentException("filesImportedCount < 0");
        if (filesFailedCount < 0)
            throw new IllegalArgumentException("filesFailedCount < 0");
        this.mcId = mcId;
        this.dataFeedId = dataFeedId;
        this.directory = directory;
        this.lastImportTime = lastImportTime;
        this.lastFileImported = lastFileImported;
        this.filesImportedCount = filesImportedCount;
        this.filesFailedCount = filesFailedCount;
        // The log text may be null; it is not checked.
        this.log = log;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        // Must come after the count fields are set, because isNeverImported reads
        // filesImportedCount and filesFailedCount from the fields rather than from the parameters.
        this.neverImported = isNeverImported(dataFeedCreationTime, dataFeedModificationTime);
    }

    public ImportStatusData(String mcId, String dataFeedId, String directory,
                            long lastImportTime, long expiryTimeSpanMillis, String lastFileImported, int filesImportedCount,
                            int filesFailedCount, String log)
    {
        // Long.MIN_VALUE for both feed times means they are unknown, which makes neverImported
        // false.
        this(mcId, dataFeedId, directory, Long.MIN_VALUE, Long.MIN_VALUE, expiryTimeSpanMillis, lastImportTime, lastFileImported, filesImportedCount, filesFailedCount, log);
    }

    public ImportStatusData(String dataFeedId, String directory, long lastImportTime, long expiryTimeSpanMillis,
                            String lastFileImported, int filesImportedCount, int filesFailedCount, String log)
    {
        this(null, dataFeedId, directory, lastImportTime, expiryTimeSpanMillis, lastFileImported, filesImportedCount, filesFailedCount, log);
    }

    public String getDataFeedId()
    {
        return dataFeedId;
    }

    public String getDirectory()
    {
        return directory;
    }

    public long getExpiryTimeSpanMillis()
    {
        return expiryTimeSpanMillis;
    }

    public long getLastImportTime()
    {
        return lastImportTime;
    }

    public String getLastFileImported()
    {
        return lastFileImported;
    }

    public int getFilesImportedCount()
    {
        return filesImportedCount;
    }

    public int getFilesFailedCount()
    {
        return filesFailedCount;
    }

    public String getLog()
    {
        return log;
    }

    public String getMcId()
    {
        return mcId;
    }
    public boolean isNeverImported()
    {
        return neverImported;
    }
    /**
     * Returns true only when both times are known and equal and no file was imported or failed.
     * For example, creation = modification = 5000 with counts 0 and 0 gives true; counts 1 and 0
     * give false; either time equal to Long.MIN_VALUE gives false.
     */
    private boolean isNeverImported(long dataFeedCreationTime, long dataFeedModificationTime)
    {
        if (dataFeedCreationTime == Long.MIN_VALUE || dataFeedModificationTime == Long.MIN_VALUE)
            return false;
        if (dataFeedCreationTime == dataFeedModificationTime && filesImportedCount == 0 && filesFailedCount == 0)
            return true;
        return false;
    }
}
