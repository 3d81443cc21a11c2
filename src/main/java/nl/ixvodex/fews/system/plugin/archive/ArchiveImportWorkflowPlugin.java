/*
 * Imports exported zip archives into the database as a workflow step. run first reads the
 * archive-run configuration and picks the files to import. It then runs the rolling barrel to
 * remove expired data, imports each file and refreshes the data store. Files come from the task
 * properties or from the configured import directory, and are kept only if they hold
 * ArchiveManifest.xml or, for older archives, a taskruns entry. A file is deleted only after an
 * import step ran on it without error. Version differences are only logged.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.archiveserver.model.ForecastRun;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvents;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * This module imports exported zipped archives into the database.
 */
public class ArchiveImportWorkflowPlugin extends AbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(ArchiveImportWorkflowPlugin.class);
    
    /**
     * Marker for a version that could not be determined. It is the fallback for the current
     * configuration revision, and it switches version messages to the 'unable to determine'
     * wording.
     */
    private static final String UNKNOWN_VERSION_STRING = "unknown";

    /**
     * Set by init from the task's configuration. When it is null, getArchiveTaskType depends only
     * on the task properties.
     */
    private ArchiveRunComplexType archiveRun = null;
    /**
     * Chosen by init. It stays null unless the configuration has an import-archive run and the
     * task has properties; when null, importArchives does nothing.
     */
    private File[] importFiles = null;

    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        // init(dataStore) uses the base class getters for the task run descriptor, config file and
        // data store, so the base init runs first.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        init(dataStore);
        try {
            ArchiveTaskType archiveTaskType = getArchiveTaskType();
            // A null task type falls to the warning branch, and nothing is imported.
            if (ArchiveTaskType.IMPORT.equals(archiveTaskType)) {
                // Expired data is removed before any file is imported, and the data store is
                // refreshed only after all files are processed.
                runRollingBarel();
                importArchives(importFiles, dataStore);
                dataStore.refresh();
            } else {
                log.warn("ArchiveImport.Warning: Archive task type not supported for this module: " + archiveTaskType);
            }
        } catch (ForecastArchiverException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * An explicit archive task type in the task properties takes precedence over the
     * configuration. Otherwise a configured import-archive run means IMPORT, and every other case
     * yields null. With no task properties the result is null even if an import run is configured.
     */
    private ArchiveTaskType getArchiveTaskType() {
        TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        if (taskProperties == null) {
            return null;
        }
        if (taskProperties.getArchiveTaskType() != null) {
            return taskProperties.getArchiveTaskType();
        } else if (archiveRun == null) {
            return null;
        }
        ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice = archiveRun.getArchiveRunComplexTypeChoice();

        if (archiveRunComplexTypeChoice != null && archiveRunComplexTypeChoice.getImportArchiveRun() != null) {
            return ArchiveTaskType.IMPORT;
        } else {
            return null;
        }
    }

    /**
     * Failures are logged per file rather than thrown, so one bad archive does not stop the rest.
     * A null file array returns right after the start message is logged.
     */
    public static void importArchives(File[] importFiles, DataStore dataStore) throws DataStoreException {
        log.info("ArchiveFileImport.Started: Started importing archive file.");
        if (importFiles == null) {
            return;
        }
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        ExtendedDataSource dataSource = dataStore.getDataSource();
        ImportArchive importArchive = new ImportArchive(taskRunDescriptors, dataSource);
    	ImportTimeseriesArchive importTimeseriesArchive = new ImportTimeseriesArchive(dataSource);
        ThresholdEvents theThresholdEvents = new ThresholdEvents(dataStore);
        ImportThresholdEventsArchive importThresholdEventsArchive = new ImportThresholdEventsArchive(theThresholdEvents, dataSource);
        for (File file : importFiles) {
        	boolean fileImported = false;
            try {
            	// A file without a manifest is treated as an old forecast archive and goes to the
            	// general importer. With a manifest, each non-empty section (forecast runs,
            	// external data, threshold crossings) runs its own importer on the same file, in
            	// that order.
            	ZipArchive manifest = getManifestFromZipFile(file);
            	if(manifest == null){
            		importArchive.importArchive(file);
            		fileImported = true;
            	} else {
            		if(!manifest.getForecastRuns().isEmpty()){
            			importArchive.importArchive(file);
            			fileImported = true;
            		}
                    if(!manifest.getExternalData().isEmpty()){
                    	importTimeseriesArchive.importArchive(file);
                    	fileImported = true;
                    }
                    if(!manifest.getThresholdCrossings().isEmpty()){
                    	importThresholdEventsArchive.importArchive(file);
                    	fileImported = true;
                	}
            	}
            } catch (Exception e) {
                // Any exception skips deletion, even when an earlier importer already ran on this
                // file, so the file stays in place.
                log.warn("ArchiveFileImport.Warning: Error importing archive file: " + file + ":" + ExceptionUtils.getMessage(e), e);
            	continue;
            }
            // A manifest whose three sections are all empty leaves fileImported false, so the file
            // is neither imported nor deleted. A failed delete is only logged.
            if ( fileImported && !file.getAbsoluteFile().delete() ) {
                log.warn("Cannot delete imported archive file: " + file.getAbsolutePath());
            }
        }
        log.info("Finished importing archive file.");
    }

    /**
     * Returns null for a null file or when the zip has no ArchiveManifest.xml entry. The ZipFile
     * is closed in the finally block either way. An IOException while reading is logged and
     * rethrown wrapped, while a failure to open the zip propagates as it is.
     */
    private static ZipArchive getManifestFromZipFile(File file) throws Exception {
        if (file == null)
            return null;

        ZipFile zipFile = new ZipFile(file);
        ZipArchive manifest = null;

        try {
            ZipEntry manifestEntry = zipFile.getEntry(ArchiveDataFactory.getArchiveManifestFilename());
            if (manifestEntry != null) {
                InputStreamReader reader = new InputStreamReader(zipFile.getInputStream(manifestEntry), StandardCharsets.UTF_8);
                manifest = ArchiveManifest.read(reader);
            }
        } catch (IOException e) {
            log.warn("Unable to extract the manifest file from the zip archive", e);
            throw new Exception(e);
        } finally {
            zipFile.close();
        }
        return manifest;
    }


    /**
     * A missing archive-run configuration is only logged, but null TaskRunDescriptors throws.
     * Import files are resolved only for an import-archive run when the task has properties.
     */
    private void init(DataStore dataStore) throws WorkflowPluginException {
        try {
            archiveRun = getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        if (archiveRun == null) {
            log.info("Archive-Run.Info: No archive Run configuration defined");
        }

        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        if (taskRunDescriptors == null) {
            throw new WorkflowPluginException("Can not archive forecast:  TaskRunDescriptors is null");
        }

        ArchiveRunComplexTypeChoice choice = archiveRun == null ? null : archiveRun.getArchiveRunComplexTypeChoice();
        TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        if (choice != null && choice.getImportArchiveRun() != null && taskProperties != null) {
            importFiles = loadArchiveFiles(super.getDataStore(),
                    archiveRun.getImportDirectory(),
                    taskProperties);
        }
    }

    /**
     * Manual files from the task properties take precedence over the import directory.
     * getValidatedArchiveFiles never returns null, so a non-null manual list is returned even when
     * every file in it was rejected, and the directory is then not scanned. With no manual files,
     * a null directory name, a missing directory or an unreadable directory each give null.
     */
    public static File[] loadArchiveFiles(DataStore dataStore, 
                                          String importDirectoryName, 
                                          TaskProperties taskProperties) {
        File[] importFiles = null;
        
        // The assertion only takes effect when assertions are enabled. Otherwise a null
        // taskProperties fails on the next line.
        assert taskProperties != null;
        
        File[] manualImportFiles = taskProperties.getImportArchiveFiles();
        if (manualImportFiles != null) {
            importFiles = getValidatedArchiveFiles(manualImportFiles, dataStore);
            if ( importFiles != null ) {
                return importFiles;
            }
        }
        
        if ( importDirectoryName == null )
            return importFiles;
        
        File importDirectory = new File(importDirectoryName);
        if (!importDirectory.exists()) {
            log.warn("ArchiveRun.Failed: archive import directory does not exist");
            return null;
        }
        
        // Example: a directory holding a.zip with a manifest and b.zip with neither a manifest nor
        // a taskruns entry gives [a.zip] and logs that 1 file was found.
        File[] allImportFiles = importDirectory.listFiles(FileUtils.ZIP_FILE_FILTER);
        // listFiles gives null when the path is not a directory or cannot be read, for example a
        // plain file with that name.
        if (allImportFiles == null) {
            log.warn("ArchiveRun.Failed: archive import directory cannot be read");
            return null;
        }
        importFiles = getValidatedArchiveFiles(allImportFiles, dataStore);
        
        log.info(String.format("Found %d Forecast archive files in import directory %s",
                importFiles.length, importDirectory.getPath()));
        return importFiles;
    }

    /**
     * Keeps files that are readable zips with an ArchiveManifest.xml or, failing that, a taskruns
     * entry marking an older archive. Any exception while opening or reading a file skips just
     * that file. Input order is kept, and an empty array is returned as it is.
     */
    private static File[] getValidatedArchiveFiles(File[] allImportFiles, DataStore dataStore) {
        if (allImportFiles.length == 0) {
            return allImportFiles;
        }
        ArrayList<File> correctFiles = new ArrayList<File>();
        for (File file : allImportFiles) {
            try {
                ZipFile zipFile = new ZipFile(file);
                ZipEntry manifestEntry = zipFile.getEntry(ArchiveDataFactory.getArchiveManifestFilename());
                if (manifestEntry == null) {
                    // Old archives are recognised by the entry named after TASKRUNS, so a warning
                    // is logged if that constant's name ever differs from 'taskruns'.
                    if (!ArchiveDataType.TASKRUNS.toString().equals("taskruns")) {
                        log.warn(String.format("ForcastArchiver.Warn: " +
                                "TaskRuns ArchiveDataType entry name is no longer \"taskruns\", but %s " +
                                "there will be problems importing old archives that do not contain %s.", 
                                ArchiveDataType.TASKRUNS.toString(),
                                ArchiveDataFactory.getArchiveManifestFilename()));
                    }
                    ZipEntry infoEntry = zipFile.getEntry(ArchiveDataType.TASKRUNS.toString());
                    // This branch must close the zip itself, because the close in the inner
                    // finally below is only reached when a manifest exists.
                    zipFile.close();
                    if (infoEntry == null) {
                        log.info(String.format("Found neither '%s' nor '%s' in archive %s: file is not a valid Forecast archive, file will be skipped.",
                                ArchiveDataFactory.getArchiveManifestFilename(), ArchiveDataType.TASKRUNS.toString(), file.getPath()));
                    } else {
                        log.info(String.format("Found entry '%s' but not '%s' in archive %s, so assuming it is an (old) Forecast archive.",
                                ArchiveDataType.TASKRUNS.toString(), ArchiveDataFactory.getArchiveManifestFilename(), file.getPath()));
                        correctFiles.add(file);
                        // Without a manifest, this only logs the general warning that version
                        // conflicts are likely.
                        checkVersionConflicts(dataStore, null);
                    }
                    continue;
                }
                ZipArchive aManifest;
                try {
                    InputStreamReader aReader = new InputStreamReader(zipFile.getInputStream(manifestEntry), StandardCharsets.UTF_8);
                    aManifest = ArchiveManifest.read(aReader);
                } finally {
                    zipFile.close();
                }
                // The version check only logs and runs once per archive, so the file is accepted
                // whatever it finds.
                checkVersionConflicts(dataStore, aManifest);
                correctFiles.add(file);
            } catch (Exception e) {
                log.warn(String.format("ForecastArchiver.warn: Error occured while trying to examine Archive Manifest in: %s, " +
                        "file will be skipped.",
                        file.getPath()), e);
                continue;
            }
        }
        return correctFiles.toArray(new File[correctFiles.size()]);
    }

    /**
     * Compares the JRE, build and configuration versions stored for each archived forecast run
     * with those of the running system, and only logs differences. Each kind is logged at most
     * once per call, for the first run that differs. Example: runs with configuration 'unknown'
     * and 'r2' against current 'r1' log one 'unable to determine' message for configuration and
     * nothing for the second run.
     */
    private static void checkVersionConflicts(DataStore aDataStore, ZipArchive aManifest) {
        if (aDataStore == null) {
            log.error("DataStore == null, unable to check version conflicts");
            return;
        }
        String currentJre = System.getProperty("java.version");
        String currentBuild = App.getManifest().getSourcesVersion();
        String currentConfiguration = UNKNOWN_VERSION_STRING;
        try {
            // A null revision or a DataStoreException leaves the current configuration as
            // 'unknown'.
            currentConfiguration = aDataStore.getRunsStorage().getConfigRevisionsStorage().getLatestRevisionId();
            if ( currentConfiguration == null )
                currentConfiguration = UNKNOWN_VERSION_STRING;
        } catch (DataStoreException e) {
            log.warn("ForecastArchiver.VersionConflict: DataStore error while checking version conflicts " +
            		"in build, configuration and JRE.", e);
        }
        if (aManifest == null) {
            log.warn(String.format("ForecastArchiver.VersionConflict: Archive Manifest not available; " +
            		"version conflicts are highly likely. Currently running: JRE version %s, " +
            		"FEWS build %s, Regional Configuration %s)", 
            		currentJre, currentBuild, currentConfiguration));
            return;
        }
        // An archive without forecast runs, such as one holding only external data, has nothing to
        // compare.
        if (aManifest.getForecastRuns().isEmpty())
            return;

        Iterable<ForecastRun> forecastRuns = aManifest.getForecastRuns();
        boolean configurationMessageLogged = false;
        boolean jreMessageLogged = false;
        boolean buildMessageLogged = false;
        for (ForecastRun run : forecastRuns) {
            String runJre = run.getJreVersion();
            String runBuild = run.getBuildVersion();
            String runConfig = run.getConfigurationVersion();

            String conflictFormatString = "ForecastArchiver.VersionConflict: " +
            		"%s version of imported forecast (workflowId %s, t0 %s) in archive (%s) " +
            		"differs from current version (%s).";
            String unknownFormatString = "ForecastArchiver.VersionConflict: " +
            		"Unable to determine potential conflict between %s version of imported " +
            		"forecast (workflowId %s, t0 %s) in archive (%s) and current version (%s).";
            if (!runJre.equals(currentJre) && !jreMessageLogged)
            {
            	jreMessageLogged = true;
            	String message = null;
            	if ( runJre.equals(UNKNOWN_VERSION_STRING) || currentJre.equals(UNKNOWN_VERSION_STRING) )
            		message = unknownFormatString;
            	else
            		message = conflictFormatString;
            	log.info(String.format(message,
                        "JRE", run.getWorkflowId(), run.getTime0(), runJre, currentJre));
            }
            if (!runBuild.equals(currentBuild) && !buildMessageLogged)
            {
            	buildMessageLogged = true;
            	String message = null;
            	if ( runBuild.equals(UNKNOWN_VERSION_STRING) || currentBuild.equals(UNKNOWN_VERSION_STRING) )
            		message = unknownFormatString;
            	else
            		message = conflictFormatString;
            	log.info(String.format(message, 
            			"FEWS Build", run.getWorkflowId(), run.getTime0(), runBuild, currentBuild));
            }
            if (!runConfig.equals(currentConfiguration) && !configurationMessageLogged)
            {
            	configurationMessageLogged = true;
            	String message = null;
            	if ( runConfig.equals(UNKNOWN_VERSION_STRING) || currentConfiguration.equals(UNKNOWN_VERSION_STRING) )
            		message = unknownFormatString;
            	else
            		message = conflictFormatString;
            	log.info(String.format(message, 
            			"Regional Configuration", run.getWorkflowId(), run.getTime0(), runConfig, currentConfiguration));
            }
        }
    }

    /**
     * Runs the rolling barrel, then removes data expired as of now, using the expiry times pending
     * update. A rolling barrel failure aborts with ForecastArchiverException. If the pending times
     * cannot be read, the removal still runs with an empty UpdatedExpiryTimes.
     */
    private void runRollingBarel() throws ForecastArchiverException, DataStoreException {
        log.info("Archive-run.Info: Start performing rolling barel");
        try {
            RollingBarrel rollingBarrel = new RollingBarrel(super.getDataStore().getDataSource(),
                    getTaskRunDescriptor());
            rollingBarrel.run();
        } catch (RollingBarrelException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

        UpdatedExpiryTimes updatedExpiryTimes;
        try {
            updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(super.getDataStore().getDataSource());
        } catch (SQLException e) {
            updatedExpiryTimes = new UpdatedExpiryTimes();
            log.error("RollingBarrel.Error: Error reading updated expirty times " + ExceptionUtils.getMessage(e), e);
        }

        long t = System.currentTimeMillis();
        super.getDataStore().removeExpired(t, updatedExpiryTimes);
        log.info("Archive-run.Info: Performing rolling barel finished successfullyl");
    }
}
