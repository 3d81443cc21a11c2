/*
 * Immutable holder for three migration settings: a database thread count, a NetCDF read thread
 * count and the archive base directory, stored as given without checks.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

/**
 * Holds open archive to archive database migration settings
 */
public class OpenArchiveToArchiveDatabaseMigrationSettings {
    private final int databaseBaseThreads;
    private final int netcdfReadThreads;
    private final String baseDirectoryArchive;

    public OpenArchiveToArchiveDatabaseMigrationSettings(int databaseBaseThreads, int netcdfReadThreads, String baseDirectoryArchive) {

        this.databaseBaseThreads = databaseBaseThreads;
        this.netcdfReadThreads = netcdfReadThreads;
        this.baseDirectoryArchive = baseDirectoryArchive;
    }

    public int getDatabaseBaseThreads() {
        return databaseBaseThreads;
    }

    public int getNetcdfReadThreads() {
        return netcdfReadThreads;
    }

    public String getBaseDirectoryArchive() {
        return baseDirectoryArchive;
    }
}
