/*
 * Exports a Firebird snapshot of the data store to the archive folder as local.fdb, optionally
 * zipped, and writes a metaData.xml beside it. The public exportArchive works out the target
 * folder, and the private exportArchive replicates into a temp file. When the per-area flag file
 * names a previous export that still exists, that export is used as an incremental base. The
 * result is staged, moved over the target and described in the metadata file. Only then is the
 * flag file rewritten with the new target path, so the next run can use this export as its base.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import com.sun.nio.file.ExtendedCopyOption;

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
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportSnapShotActivity implements ArchiveExporter {

    /**
     * Castor configuration that supplies the general archive settings and the export activity,
     * with its area id and optional filter.
     */
    private final ExportSnapShotComplexType exportSnapShotComplexType;
    private static final Logger log = LogManager.getLogger();

    public ExportSnapShotActivity(final ExportSnapShotComplexType exportSnapShotComplexType) {
        this.exportSnapShotComplexType = exportSnapShotComplexType;
    }

    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile workflowConfigFile) throws Exception {
        final GeneralArchiveSettings archiveSettings = GeneralArchiveSettings.createFromCastor(exportSnapShotComplexType.getGeneral(), taskRunDescriptor.getRunTime());
        final ExportSnapShotActivityComplexType activityConfig = this.exportSnapShotComplexType.getActivities().getExportSnapShot();
        final String areaId = activityConfig.getAreaId();
        final boolean zipExportedSnapShot = exportSnapShotComplexType.getGeneral().getZipExportedSnapShot();
        final SynchProfile filter;
        // Without a configured filter the whole database is replicated; otherwise the Castor
        // filter is turned into the sync profile.
        if (activityConfig.getFilter() == null) {
            filter = DatabaseReplicator.createFullProfile();
        } else {
            filter = SynchProfileCastorUtils.createFromCastor(activityConfig.getFilter(), true);
        }
        // Wall-clock time, not the task run time, decides the per-run export folder.
        final long runTime = System.currentTimeMillis();
        File exportFolder = archiveSettings.getArchiveFolder();
        // If the archive folder cannot be created, the method returns without exporting anything.
        if (!ArchiveUtil.createFolder(exportFolder)) {
            return;
        }

        // The flag file stays in the archive root and is keyed by area id, so every run for the
        // same area finds the previous export whichever subfolder it went into.
        final File lastExportedFileFlag = new File(exportFolder, String.format("lastExportedSnapshotPath_%s.txt", areaId));
        // Unless a singular export is configured, each run gets its own subfolder derived from the
        // run time and area id; multiple daily exports are allowed only when the frequency choice
        // says so. With a singular export the snapshot goes straight into the archive folder and
        // replaces the previous one.
        if (exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice() == null || exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice().getSingularExport() == null) {
            exportFolder = ArchiveUtil.getSnapShotExportFolder(exportFolder, runTime, areaId, exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice() != null && exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice().getAllowMultipleDailyExports());
            if (!ArchiveUtil.createFolder(exportFolder)) {
                return;
            }
        }

        final String targetFileName = "local.fdb";
        final File targetFile = new File(exportFolder, zipExportedSnapShot ? targetFileName + ".zip" : targetFileName);
        // The database is built in the temp folder first, so a failed replication never leaves a
        // partial file under the target name.
        final File tempFdbFile = File.createTempFile("local", "fdb", archiveSettings.getTempFolder());
        log.info("Use %s as temp file", tempFdbFile);
        // replicate data
        exportArchive(dataStore, zipExportedSnapShot, filter, lastExportedFileFlag, targetFileName, targetFile, tempFdbFile, dataStore.getDataSource());
        // create meta data store
        final File metaDataFile = exportMetaDataFile(areaId, exportFolder, targetFile, archiveSettings);
        // Written only after replication and metadata succeed. The base lookup already deleted the
        // old flag, so a failed run leaves no flag and the next run starts from scratch.
        FileUtils.writeText(lastExportedFileFlag, targetFile.getAbsolutePath());
        // For an unzipped snapshot, the file permissions of the new metadata file are copied to
        // the database; a failure here is logged and does not fail the export.
        if (!zipExportedSnapShot) {
            try {
                FileUtils.copyLinuxFilePermissionsIfAvailable(metaDataFile, targetFile);
            } catch (IOException e) {
                log.error("Failed to set attributes for " + targetFile + " " + e.getMessage());
            }
        }
    }

    /**
     * Failures are logged and rethrown as unchecked exceptions. A retry passes a null flag, so no
     * base is copied and incremental stays false. This limits the recursion to one level.
     */
    private static void exportArchive(DataStore dataStore, boolean zipExportedSnapShot, SynchProfile filter, File lastExportedFileFlag, String targetFileName, File targetFile, File tempFdbFile, ExtendedDataSource toReplicate) {
        // Stays false unless the base copy succeeds, so the catch only retries when a previous
        // snapshot was actually used.
        boolean incremental = false;
        try {
            // The data store is flushed before its data source is replicated.
            dataStore.flush();
            // copy database if export is incremental
            incremental = copyLastExportedSnapshotAsBase(lastExportedFileFlag, tempFdbFile);
            // create the new filtered fdb
            createLocalSnapSnot(tempFdbFile, toReplicate, filter, incremental);
            final File binaryFileToMove = zipExportedSnapShot ? zipTemporaryDatabase(targetFileName, tempFdbFile) : tempFdbFile;
            // Moving to a .tmp name inside the target folder first means a copy across file
            // systems lands on that name. The last step is then a rename within the same folder
            // that replaces any earlier export.
            final File stagedFile = new File(targetFile + ".tmp");
            Files.move(binaryFileToMove.toPath(), stagedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(stagedFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // when the previous snapshot can not be used as base, retry creating the snapshot from scratch
            if (incremental && ExceptionUtils.messageContains(e, "GDS Exception")) {
                // A GDS error after an incremental start is treated as an unusable base. The retry
                // rebuilds the temp file from an empty database.
                log.error("Failed to use %s as base, try creating fdb snapshot from scratch. %s", lastExportedFileFlag, ExceptionUtils.getMessage(e));
                exportArchive(dataStore, zipExportedSnapShot, filter, null, targetFileName, targetFile, tempFdbFile, toReplicate);
            } else {
                log.error("Could not replicate %s to %s %s", toReplicate, targetFile, e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns true only when the flag file names an existing previous export and that export has
     * been copied or unzipped into tempFile. In every case it first deletes tempFile and the flag,
     * so the caller starts on a fresh temp path and the flag stays gone until the new export
     * succeeds. An unreadable flag counts as no base.
     */
    private static boolean copyLastExportedSnapshotAsBase(File lastExportedFileFlag, File tempFile) throws Exception {
        File lastExportedSnapShot;
        try {
            lastExportedSnapShot = lastExportedFileFlag != null && lastExportedFileFlag.exists() ? new File(FileUtils.readText(lastExportedFileFlag)) : null;
        } catch (Exception e) {
            lastExportedSnapShot = null;
        }
        FileUtils.deleteIfExists(tempFile); // temp file will be used directly or overwritten
        if (lastExportedFileFlag != null) {
            FileUtils.deleteIfExists(lastExportedFileFlag); // in any case, lastExportedFile is deleted since this is the new export
        }
        assert !tempFile.equals(lastExportedSnapShot);
        if (lastExportedSnapShot == null) {
            return false;
        } else {
            if (!lastExportedSnapShot.exists()) {
                return false;
            }
        }
        log.info("Use %s as base for new snapshot", lastExportedSnapShot);
        // A zipped snapshot holds one entry named local.fdb. It is unzipped next to the temp file
        // and moved onto it unless the names already match.
        if ("zip".equalsIgnoreCase(FileUtils.getFileExt(lastExportedSnapShot))) {
            final File[] files = ZipUtils.unzipFiles(lastExportedSnapShot, tempFile.getParentFile());
            assert files.length == 1;
            if (!files[0].equals(tempFile)) {
                FileUtils.move(files[0], tempFile);
            }
        } else {
            // A plain snapshot is copied with an interruptible copy, so interrupting the thread
            // can abort a large copy.
            Files.copy(lastExportedSnapShot.toPath(), tempFile.toPath(), ExtendedCopyOption.INTERRUPTIBLE);
        }
        return true; // use it as base;
    }

    /**
     * Replicates the filtered source into targetFile, starting from its existing contents when
     * incremental. It falls back to a full rebuild when the existing file cannot be opened or have
     * its schema updated, or when replication reports an incomplete export. An error after the
     * schema update, and any error when not incremental, is rethrown.
     */
    private static void createLocalSnapSnot(File targetFile, ExtendedDataSource fromReplicate, SynchProfile filter, boolean incremental) throws Exception {
        boolean created = false;

        final FirebirdExtendedDataSource.Builder extendedDataSourceBuilder = new FirebirdExtendedDataSource.Builder();
        try (final ExtendedDataSource toReplicate = extendedDataSourceBuilder
                .setFdb(targetFile)
                .setCreateIfNotExist(true)
                .setSqlPreprocessor(new FewsSqlPreprocessor())
                .setConnectionCount(4)
                .create()) {

            FewsSqlUtils.updateDatabaseSchema(toReplicate, false);
            created = true;
            // replicate based on the last exported snapshot
            final boolean completeExport = DatabaseReplicator.replicate(fromReplicate, toReplicate, incremental, filter);
            // Compaction runs only after an incremental run, where the file began as the previous
            // snapshot.
            if (completeExport && incremental) {
                toReplicate.repairCompactAndDefrag();
            }
            // An incremental run is expected to report a complete export, so only a
            // non-incremental partial replication reaches the fallback without an error.
            assert completeExport || !incremental;
            if (completeExport) {
                return;
            }
        } catch (Exception e) {
            if (created) { // rethrow, new snapshot is not to  be created from scratch
                throw e;
            }
            if (!incremental) { // rethrow, there is no previous snapshot to fall back from
                throw e;
            } else {
                log.warn("Create snapshot from scratch due error opening previous snapshot. %s", ExceptionUtils.getMessage(e));
            }
        }
        // fallback to full database replication
        FileUtils.deleteIfExists(targetFile);

        try (final ExtendedDataSource toReplicate = extendedDataSourceBuilder
                .setFdb(targetFile)
                .setCreateIfNotExist(true)
                .setSqlPreprocessor(new FewsSqlPreprocessor())
                .setConnectionCount(4)
                .create()) {

            FewsSqlUtils.updateDatabaseSchema(toReplicate, false);
            DatabaseReplicator.replicate(fromReplicate, toReplicate, false, filter);
        }
    }

    /**
     * Writes metaData.xml into the snapshot folder, describing the target with the area id, data
     * set name, properties and the current time rounded to whole seconds. It returns the file so
     * the caller can copy its permissions.
     */
    private static File exportMetaDataFile(String areaId, File snapShotFolder, File targetFile, GeneralArchiveSettings archiveSettings) throws IOException {
        final long runTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        final SnapShotMetaDataWriter snapShotMetaDataWriter = new SnapShotMetaDataWriter(areaId, runTime, targetFile, archiveSettings.getDataSetName(), archiveSettings.getProperties());
        final File metaDataFile = new File(snapShotFolder, "metaData.xml");
        snapShotMetaDataWriter.write(metaDataFile);
        return metaDataFile;
    }

    /**
     * Zips tempFile as one entry named entryName into a sibling with .zip appended, e.g.
     * /tmp/local123fdb becomes /tmp/local123fdb.zip. The unzipped temp file is deleted in the
     * finally block even when zipping fails.
     */
    private static File zipTemporaryDatabase(String entryName, File tempFile) throws IOException {
        final File zippedTemporaryFile = new File(tempFile.getAbsolutePath() + ".zip");
        try (ZipOutputStream zipFos = new ZipOutputStream(FileUtils.newBufferedOutputStream(zippedTemporaryFile))) {
            ZipUtils.copy(tempFile, entryName, zipFos, new byte[1024]);
        } finally {
            Files.delete(tempFile.toPath());
        }
        return zippedTemporaryFile;
    }

}
