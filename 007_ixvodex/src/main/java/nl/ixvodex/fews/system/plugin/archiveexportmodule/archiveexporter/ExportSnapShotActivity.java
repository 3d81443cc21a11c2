/*
 * Exports a snapshot of the data store's database into the archive folder as a Firebird file named
 * local.fdb, zipped when configured, together with a metaData.xml description. exportArchive reads
 * the general and activity settings from the castor configuration held since construction and
 * builds a replication filter. It picks the target folder, replicates the source database into a
 * fresh temporary database through createLocalSnapSnot, optionally packs it with
 * zipTemporaryDatabase and moves the result into place. exportMetaDataFile then writes the
 * metadata next to the export, and for unzipped exports the metadata file's permissions are copied
 * onto the database file.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataWriter;
import nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType;
import nl.ixvodex.fews.castor.ExportSnapShotComplexType;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportSnapShotActivity implements ArchiveExporter
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Castor configuration for this export; it is set once in the constructor and read again on
     * every exportArchive call.
     */
    private final ExportSnapShotComplexType exportSnapShotComplexType;

    public ExportSnapShotActivity(ExportSnapShotComplexType exportSnapShotComplexType)
    {
        this.exportSnapShotComplexType = exportSnapShotComplexType;
    }
    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor descriptor,
                              ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                              ConfigFile generalArchiveConfigFile) throws Exception
    {
        final GeneralArchiveSettings settings = GeneralArchiveSettings.createFromCastor(exportSnapShotComplexType.getGeneral(), descriptor.getRunTime());
        final ExportSnapShotActivityComplexType activity = exportSnapShotComplexType.getActivities().getExportSnapShot();
        final String transferAreaId = activity.getAreaId();
        final boolean zipSnapshot = exportSnapShotComplexType.getGeneral().getZipExportedSnapShot();

        // Create the sync profile
        final SynchProfile filter = activity.getFilter() == null ? DatabaseReplicator.createFullProfile() :
                SynchProfileCastorUtils.createFromCastor(activity.getFilter(), true);

        // Taken once before any folder work, so the dated subfolder reflects when the export
        // started, not when replication finished.
        final long timeNow = System.currentTimeMillis();
        File dir = settings.getArchiveFolder();

        // If the archive folder can't be created, nothing is exported and no metadata is written.
        if (ArchiveUtil.createFolder(dir))
        {
            // A dated subfolder is used unless a singular export is configured; with no frequency
            // choice at all, the multiple-daily-exports flag passed on is false.
            if (exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice() == null ||
                exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice().getSingularExport() == null)
            {
                //Data is sent to a subfolder for the date
                dir = ArchiveUtil.getSnapShotExportFolder(dir, timeNow, transferAreaId,(exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice() != null) && (exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice().getAllowMultipleDailyExports()));
                // A failure to create the subfolder also ends the export quietly, before any
                // temporary database is made.
                if (!ArchiveUtil.createFolder(dir))
                {
                    return;
                }
            }
            final String archiveFileName = "local.fdb";

            // With zipping on the export is named local.fdb.zip, otherwise local.fdb, in the
            // chosen folder.
            File exportFile = new File(dir, zipSnapshot? archiveFileName + ".zip": archiveFileName);
            // createTempFile only reserves a unique path in the temp folder; the file is deleted
            // right away so the Firebird data source, set to create the database if it doesn't
            // exist, makes a new database at that path.
            File temporaryDatabase = File.createTempFile("local", "fdb", settings.getTempFolder());
            String temporaryDatabaseLocation = temporaryDatabase.getAbsolutePath();
            Files.delete(temporaryDatabase.toPath());

            ExtendedDataSource sourceConnector = dataStore.getDataSource();
            try
            {
                // Flush the active data store
                dataStore.flush();
                // Create local.fdb
                createLocalSnapSnot(temporaryDatabaseLocation, sourceConnector, filter);
                if(zipSnapshot)  {    temporaryDatabase = zipTemporaryDatabase(archiveFileName, temporaryDatabase); }
                // The result is first moved to the export name plus .tmp inside the export folder
                // and then renamed, so the final name appears only once a complete file is in that
                // folder; both moves replace any earlier file of the same name.
                File tmpFile = new File(exportFile + ".tmp");
                Files.move(temporaryDatabase.toPath(), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(tmpFile.toPath(), exportFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (Exception e)
            {
                // Replication and move errors are logged, not rethrown, and control goes on to
                // write the metadata.
                log.error("Could not replicate " + sourceConnector + " to " +
                        exportFile, e);
            }
            final File metadata = exportMetaDataFile(transferAreaId, dir, exportFile, settings);
            // Permissions are copied from the freshly written metadata file onto the database only
            // for unzipped exports; a failure here is logged and the export is kept.
            if(!zipSnapshot) {
                try {
                    FileUtils.copyLinuxFilePermissionsIfAvailable(metadata, exportFile);
                } catch (IOException e) {
                    log.error("Failed to set attributes for " + exportFile + " " + e.getMessage());
                }
            }
        }
    }

    /**
     * Opens a Firebird data source at the given path with four connections, closed by
     * try-with-resources; the schema is brought up to date before DatabaseReplicator copies
     * whatever the filter allows from the source.
     */
    private void createLocalSnapSnot(final String temporaryDatabaseLocation, final ExtendedDataSource sourceConnector,
                                            final SynchProfile filter) throws Exception
    {
        try (final ExtendedDataSource targetConnector = new FirebirdExtendedDataSource.Builder()
                .setFdb(new File(temporaryDatabaseLocation))
                .setCreateIfNotExist(true)
                .setSqlPreprocessor(new FewsSqlPreprocessor())
                .setConnectionCount(4)
                .create())
        {
            FewsInstance.updateDatabaseSchema(targetConnector, false);
            DatabaseReplicator.replicate(sourceConnector, targetConnector, filter);
        }
    }

    /**
     * Writes metaData.xml into the export folder, replacing any earlier one there, describing the
     * export file with the area id, dataset name, extra properties and the current time rounded to
     * whole seconds; the file is returned so its permissions can be copied.
     */
    private static File exportMetaDataFile(String transferAreaId, File dir, File exportFile, GeneralArchiveSettings settings)
            throws IOException
    {
        final long time = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        final SnapShotMetaDataWriter writer = new SnapShotMetaDataWriter(transferAreaId, time, exportFile, settings.getDataSetName(), settings.getProperties());
        // Write the file to the export folder
        final File metaDataFile = new File(dir, "metaData.xml");
        writer.write(metaDataFile);

        return metaDataFile;
    }
    /**
     * Packs the database into a zip at the same path plus .zip, as a single entry named dbname,
     * copying with a 1024-byte buffer; the stream is closed before the source file is deleted, and
     * the zip file is returned.
     */
    private static File zipTemporaryDatabase(String dbname, File localFile) throws IOException
    {
        File zipFile = new File(localFile.getAbsolutePath() + ".zip");
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile)))
        {
            ZipUtils.copy(localFile, dbname, zipOutputStream, new byte[1024]);
        }
        Files.delete(localFile.toPath());
        return  zipFile;
    }
}
