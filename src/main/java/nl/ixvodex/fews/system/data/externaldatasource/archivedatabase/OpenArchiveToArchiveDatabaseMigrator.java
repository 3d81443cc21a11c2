package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

/**
 * Open archive to archive database migration
 */
public interface OpenArchiveToArchiveDatabaseMigrator extends ArchiveDatabaseFewsEnvironmentSettings {

    /**
     * Migrates open archive time series to the archive database.
     * @param dataImportDirectories the source directories
     * @param baseDirectory the destination directory
     */
    void migrate(String[] dataImportDirectories, String baseDirectory);

    /**
     * Supplies the database and NetCDF read thread counts and the archive base directory held by
     * the settings object.
     */
    void setOpenArchiveToDatabaseSettings(OpenArchiveToArchiveDatabaseMigrationSettings settings);

    void finalizeMigration(boolean truncateAllTables);
}
