/*
 * exportArchive resolves the archive settings, then builds the snapshot in a temporary Firebird
 * file: it optionally starts from the last export, replicates the store's database into it and
 * zips it when configured. The result is moved into place through a .tmp name, followed by a
 * metaData.xml and a pointer file. The pointer file lastExportedSnapshotPath_<areaId>.txt in the
 * root archive folder holds the absolute path of the last export, which
 * copyLastExportedSnapshotAsBase reads on the next run. The pointer is written only after a
 * successful export, so a failed run leaves the previous base in use.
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exports a Firebird snapshot of the data store's database into the archive folder. When the previously
 * exported snapshot can still be found, a copy of it is the starting point, so only the
 * differences need replicating.
 */
public class ExportSnapShotActivity implements ArchiveExporter {

    /**
     * The export's whole configuration: general archive settings plus the snapshot activity.
     */
    private final ExportSnapShotComplexType exportSnapShotComplexType;
    private static final Logger log = LogManager.getLogger();

    public ExportSnapShotActivity(ExportSnapShotComplexType exportSnapShotComplexType) {
        this.exportSnapShotComplexType = exportSnapShotComplexType;
    }

    /**
     * The ensemble and config file arguments are not used; everything comes from the
     * configuration, the data store and the task run.
     */
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor
            moduleInstanceDescriptor, final Ensemble localEnsembleInEnsemble, ConfigFile configFile) throws Exception {
        final GeneralArchiveSettings ga = GeneralArchiveSettings.createFromCastor(exportSnapShotComplexType.getGeneral(),
                taskRunDescriptor.getRunTime());
        final ExportSnapShotActivityComplexType activity = exportSnapShotComplexType.getActivities().getExportSnapShot();

        final String areaId = activity.getAreaId();
        final boolean zipExportedSnapShot = exportSnapShotComplexType.getGeneral().getZipExportedSnapShot();
        // Without a filter every replicated table is exported; a filter limits replication to what
        // it selects from FewsSqlUtils.REPLICATE_TABLES.
        final SynchProfile synchProfile = activity.getFilter() == null ? DatabaseReplicator.createFullProfile() :
                SynchProfileCastorUtils.createFromCastor(activity.getFilter(), FewsSqlUtils.REPLICATE_TABLES);

        // Captured once so the dated folder name reflects when the export started.
        final long startTime = System.currentTimeMillis();
        // Export stops without an error when ArchiveUtil cannot create the root archive folder.
        File exportFolder = ga.getArchiveFolder();
		if (!ArchiveUtil.createFolder(exportFolder))
			return;

		// Built from the root folder before exportFolder may be reassigned to a dated subfolder,
		// so every run finds the same pointer file for an area.
		File lastExportedSnapshotPathFile = new File(exportFolder, String.format("lastExportedSnapshotPath_%s.txt", areaId));

        //Only create a dated export folder when no frequency choice or no singular export is configured
        if (exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice() == null ||
                exportSnapShotComplexType.getGeneral().getExportSnapShotFrequencyChoice().getSingularExport() == null) {
            // With a singular export configured this is skipped and each export replaces local.fdb
            // in the root folder; otherwise a dated folder per area is used, allowing several a
            // day only when the frequency choice permits it.
            exportFolder = ArchiveUtil.getSnapShotExportFolder(exportFolder, startTime, areaId, exportSnapShotComplexType.getGeneral().
                    getExportSnapShotFrequencyChoice() != null && exportSnapShotComplexType
                    .getGeneral().getExportSnapShotFrequencyChoice().getAllowMultipleDailyExports());

            if (!ArchiveUtil.createFolder(exportFolder))
                return;
        }

        final String databaseName = "local.fdb";
		// The file is local.fdb, or local.fdb.zip when zipping is on.
		final File exportFile = new File(exportFolder, zipExportedSnapShot ? databaseName + ".zip" : databaseName);

        // createTempFile creates an empty file, which copyLastExportedSnapshotAsBase deletes again
        // so Firebird can create or receive the database at that path.
        File snapShotTempFile = File.createTempFile("local", "fdb", ga.getTempFolder());
        // The store's data source of the newer SQL layer with the MC schema (a forecasting shell's MC database).
        final ExtendedDataSource localDataSource = dataStore.getSqlDataSource();
        try {
            // Flushes the store first so pending changes are in the database before replication
            // reads it.
            dataStore.flush();
            // When a usable base was copied, replication starts from its contents.
            boolean baseExisted = copyLastExportedSnapshotAsBase(lastExportedSnapshotPathFile, snapShotTempFile);
            createLocalSnapSnot(snapShotTempFile, localDataSource, synchProfile, baseExisted);
            if (zipExportedSnapShot) {
                // The raw temporary database is replaced by its zip, so the moves below handle the
                // zip.
                snapShotTempFile = zipTemporaryDatabase(databaseName, snapShotTempFile);
            }
			// The first move takes the file from the temp folder to a .tmp name next to the
			// target; the second renames it in the same folder, so the final name appears only for
			// a fully moved file.
			final File tmpSnapShot = new File(exportFile + ".tmp");
            Files.move(snapShotTempFile.toPath(), tmpSnapShot.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmpSnapShot.toPath(), exportFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (Exception e) {
            // On any failure the temporary file is removed and the exception rethrown, so no
            // metadata or pointer is written.
            log.error("Could not replicate " + localDataSource  + " to " + exportFile , e);
            FileUtils.deleteIfExists(snapShotTempFile);
            throw e;
        }

        // Metadata goes into the same folder as the export.
        final File metaDataFile = exportMetaDataFile(areaId, exportFolder, exportFile, ga);
        // Stored as an absolute path so the next run can find the export wherever its dated folder
        // is.
        FileUtils.writeText(lastExportedSnapshotPathFile, exportFile.getAbsolutePath());

        // For an unzipped database, the metadata file's Linux permissions are copied to the
        // export; a failure here is logged and does not fail the export.
        if (!zipExportedSnapShot) {
            try {
                FileUtils.copyLinuxFilePermissionsIfAvailable(metaDataFile, exportFile);
            }
            catch (IOException e) {
                log.error("Failed to set attributes for " + exportFile + " " + e.getMessage());
            }
        }
    }

	/**
	 * Returns true when the last export still exists and was copied, unzipped if needed, to the
	 * temporary path; otherwise it deletes the temporary file and returns false.
	 */
	private static boolean copyLastExportedSnapshotAsBase(File lastExportedSnapshotPathFile, File snapShotTempFile) throws Exception {
		File lastExportedSnapshotFile;
		try {
			// A missing or unreadable pointer file is treated as having no base.
			lastExportedSnapshotFile = lastExportedSnapshotPathFile != null && lastExportedSnapshotPathFile.exists() ? new File(FileUtils.readText(lastExportedSnapshotPathFile)) : null;
		} catch (Exception e) {
			lastExportedSnapshotFile = null;
		}
		// The temporary file is deleted on both paths, so it only exists again when a base is
		// copied into it.
		if (lastExportedSnapshotFile == null || !lastExportedSnapshotFile.exists()) {
			FileUtils.deleteIfExists(snapShotTempFile);
			return false;
		} else {
			assert !lastExportedSnapshotFile.equals(snapShotTempFile);
			FileUtils.deleteIfExists(snapShotTempFile);
			log.info("Use {} as base for new snapshot", lastExportedSnapshotFile);
			// A zipped export is unzipped into the temporary file's folder and is expected to hold
			// one entry, the local.fdb written by zipTemporaryDatabase.
			if ("zip".equalsIgnoreCase(FileUtils.getFileExt(lastExportedSnapshotFile))) {
				final File[] files = ZipUtils.unzipFiles(lastExportedSnapshotFile, snapShotTempFile.getParentFile());
				assert files.length == 1;
				// The extracted file carries the entry name, so it is renamed to the temporary
				// file's name.
				if (!files[0].equals(snapShotTempFile))
					FileUtils.move(files[0], snapShotTempFile);
			} else {
				FileUtils.copy(lastExportedSnapshotFile, snapShotTempFile);
			}
            return true;
		}
	}

    /**
     * Creates or opens the Firebird file at the temporary path, brings its schema up to date and
     * replicates the local data source into it.
     */
    private static void createLocalSnapSnot(File snapShotTempFile, ExtendedDataSource localDataSource, SynchProfile synchProfile, boolean baseExisted) throws Exception {

        // Number of Firebird connections the builder sets for the snapshot database.
        int firebirdConnectionCount = 4;

        // Stays true until the schema update succeeds, so the catch can tell a base that could not
        // be opened or upgraded from a later replication error.
        boolean baseFileCorrupt = true;

		FirebirdExtendedDataSource.Builder builder = new FirebirdExtendedDataSource.Builder();
		// try-with-resources closes the snapshot database before the file is zipped or moved.
		try (final ExtendedDataSource peerDataSource = builder
                .setFdb(snapShotTempFile).setCreateIfNotExist(true)
                .setSqlPreprocessor(new FewsSqlPreprocessor())
                .setConnectionCount(firebirdConnectionCount)
                .create()) {

            // Create/alter schema and/or copy existing data
            FewsSqlUtils.updateDatabaseSchema(peerDataSource, false); // no default data

            baseFileCorrupt = false;

            // Passing baseExisted tells the replicator whether the snapshot already holds data
            // from the copied base.
            DatabaseReplicator.replicate(localDataSource, peerDataSource, baseExisted, synchProfile);

            // Repair, compaction and defragmentation run only on a database that began as a copied
            // base.
            if (baseExisted) {
                peerDataSource.repairCompactAndDefrag();
            }
        }
        catch (Exception e) {
            // Only a failure with a copied base and before the schema update succeeds leads to a
            // fresh start; in every other case the exception is rethrown.
            if (baseFileCorrupt && baseExisted) {
                FileUtils.deleteIfExists(snapShotTempFile);
                log.warn("Create snapshot from scratch due error updating schema. " + e.getMessage(), e);
                // The builder is configured again with the same settings for a new, empty file,
                // which is then replicated in full with false for the base flag.
                try (final ExtendedDataSource peerDataSource = builder
                        .setFdb(snapShotTempFile).setCreateIfNotExist(true)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setConnectionCount(firebirdConnectionCount)
                        .create()) {

                    FewsSqlUtils.updateDatabaseSchema(peerDataSource, false); // no default data
                    DatabaseReplicator.replicate(localDataSource, peerDataSource, false, synchProfile);
                }
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Writes metaData.xml for the export into the export folder and returns it so its permissions
     * can be copied.
     */
    private static File exportMetaDataFile(String areaId, File exportFolder, File exportFile, GeneralArchiveSettings ga) throws IOException {
        // The metadata time is the write time rounded to whole seconds, not the export's start
        // time.
        long time = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        SnapShotMetaDataWriter writer = new SnapShotMetaDataWriter(areaId, time, exportFile, ga.getDataSetName(),
				ga.getProperties());
        File metaDataFile = new File(exportFolder, "metaData.xml");
        writer.write(metaDataFile);
        return metaDataFile;
    }

    /**
     * Zips the temporary database into a sibling file with a .zip suffix, under the single entry
     * name local.fdb, and returns that zip file.
     */
    private static File zipTemporaryDatabase(String databaseName, File snapShotTempFile) throws IOException {
        final File outZipped = new File(snapShotTempFile.getAbsolutePath() + ".zip");

        try (final ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(outZipped))) {
            ZipUtils.copy(snapShotTempFile, databaseName, zos, new byte[1024]);
        }
        finally {
            // The unzipped temporary database is deleted even when zipping fails.
            Files.delete(snapShotTempFile.toPath());
        }

        return outZipped;
    }
}
