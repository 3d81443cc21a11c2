/*
 * Migrates an open archive into an archive database as one archive export step, driven by the
 * parsed plugin configuration given at construction. exportArchive first builds the general export
 * settings and the migration settings, which hold the database thread count, the netcdf read
 * thread count and the archive root folder. It then loads the migrator through
 * ExportToArchiveDatabaseUtil, hands it the migration settings, and runs the configured activities
 * one after another in their listed order.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType;
import nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType;
import nl.ixvodex.fews.castor.MigrateOpenArchiveToArchiveDatabasePluginComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.OpenArchiveToArchiveDatabaseMigrationSettings;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.OpenArchiveToArchiveDatabaseMigrator;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.ArchiveExporter;

public class OpenArchiveToArchiveDatabaseMigrationPlugin implements ArchiveExporter {

    /**
     * The parsed configuration is held as given and read again on every call to exportArchive.
     */
    private final MigrateOpenArchiveToArchiveDatabasePluginComplexType executeArchiveDatabasePluginComplexType;

    public OpenArchiveToArchiveDatabaseMigrationPlugin(
            final MigrateOpenArchiveToArchiveDatabasePluginComplexType executeArchiveDatabasePluginComplexType) {
        this.executeArchiveDatabasePluginComplexType = executeArchiveDatabasePluginComplexType;
    }

    @Override
    public void exportArchive(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble,
            final ConfigFile configFile) throws Exception {
        // get all the settings
        final GeneralArchiveDatabaseSectionComplexType generalArchiveDatabaseSectionComplexType = executeArchiveDatabasePluginComplexType.getGeneral();
        final GeneralExportToArchiveDatabaseSettings generalExportToArchiveDatabaseSettings = ExportToArchiveDatabaseUtil.createGeneralExportToArchiveDatabaseSettings(
                generalArchiveDatabaseSectionComplexType.getGeneralExportToArchiveDatabaseSection(), configFile);

        final OpenArchiveToArchiveDatabaseMigrationSettings openArchiveToArchiveDatabaseMigrationSettings =
                new OpenArchiveToArchiveDatabaseMigrationSettings(generalArchiveDatabaseSectionComplexType.getNumberOfDatabaseThreads(),
                                                                  generalArchiveDatabaseSectionComplexType.getNumberOfNetcdfReadThreads(),
                                                                  generalArchiveDatabaseSectionComplexType.getArchiveRootFolder());

        // This class's loader becomes the parent for a plugin directory loader. When no plugin
        // directory is configured, the loader of the settings object is used instead.
        final OpenArchiveToArchiveDatabaseMigrator migrator = ExportToArchiveDatabaseUtil.loadMigrateArchivePlugin(dataStore,
                                                                                                                   taskRunDescriptor,
                                                                                                                   generalExportToArchiveDatabaseSettings,
                                                                                                                   getClass().getClassLoader());
        // The migration settings must reach the migrator before the loop, because the migrate
        // calls below run with whatever settings it holds.
        migrator.setOpenArchiveToDatabaseSettings(openArchiveToArchiveDatabaseMigrationSettings);

        // Each activity is either a migrate group or a finalize step, and anything without a
        // migrate group is treated as a finalize step. For example, activities [migrate area a1
        // from source s1, finalize] call migrate("a1", "s1") and then finalizeMigration. An
        // exception from any activity ends the loop, and later activities are not run.
        for (final ArchiveDatabaseActivityComplexType activity : executeArchiveDatabasePluginComplexType.getActivities()) {
            if (activity.getMigrateArchiveDatabaseGroup() != null) {
                migrator.migrate(activity.getMigrateArchiveDatabaseGroup().getAreaId(),
                                 activity.getMigrateArchiveDatabaseGroup().getSourceId());
            } else {
                migrator.finalizeMigration(activity.getFinalizeMigration());
            }
        }
    }
}
