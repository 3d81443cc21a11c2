/*
 * Imports archive zip files into the data store as a workflow task. run first lets the base class
 * and then init read the archive-run configuration; when that configuration holds an import run,
 * init fills importFiles through loadArchiveFiles. loadArchiveFiles takes explicit files from the
 * task properties or lists zip files in the import directory, then keeps only those that
 * getValidatedArchiveFiles accepts and logs version differences for them. With the obsolete-import
 * SQL flag switched on, run calls importArchives for an IMPORT task. importArchives reads each
 * file's manifest, hands the file to the matching importers and deletes it once any importer has
 * taken it.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.archiveserver.gen.CustomArchive;
import nl.ixvodex.fews.archiveserver.gen.ForecastRun;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.configmanagement.revisionmanagement.ConfigRevisionData;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveTaskType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

@Deprecated // do not remove annotation
public class ArchiveImportWorkflowPlugin extends DeprecatedAbstractWorkflowPlugin  {

    private static final Logger log = Logger.getLogger(ArchiveImportWorkflowPlugin.class);
    /**
     * Marker for a version nobody could determine. checkVersionConflicts uses it as the default
     * for the current configuration version, and when either side equals it, picks the "unable to
     * determine" message instead of the "differs" one.
     */
    private static final String UNKNOWN_VERSION_STRING = "unknown";

    /**
     * Set by init from the config file. It stays null when no archive run is configured, and
     * getArchiveTaskType then cannot infer a type from it.
     */
    private ArchiveRunComplexType archiveRun = null;
    /**
     * Filled by init only when the configuration has an import run, so otherwise it stays null and
     * importArchives returns straight away.
     */
    private File[] importFiles = null;

    @Override
    public void run(final DataStore store, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile)
        throws Exception {
        // The base init has to come first, because init(store) reads getConfigFile,
        // getTaskRunDescriptor and getDataStore from the base class.
        super.init(store, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
        init(store);

        // The next line is currently needed to allow using the deprecated archive import stuff.
        FewsSqlPreprocessor.setEnableObsoleteArchiveImport(true);

        try {
        	ArchiveTaskType archiveTaskType = getArchiveTaskType();

        	// The constant comes first so that a null task type just fails the test and is logged
        	// as unsupported.
        	if(ArchiveTaskType.IMPORT.equals(archiveTaskType))
        	{
        		importArchives(importFiles, store); // import new archives
        		store.refresh();
        	}
        	else {
                log.error("Config.Error: Archive task type not supported for this module: " + archiveTaskType);
            }
		}
        catch(Exception e)
		{
			// Any failure, including DataStoreException from the import, reaches the workflow as a
			// WorkflowPluginException that keeps the original message and cause.
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		finally {
	        // This runs in finally so the preprocessor flag is switched off again even when the
	        // import throws.
	        FewsSqlPreprocessor.setEnableObsoleteArchiveImport(false);
	    }
    }


    /**
     * Resolves the type in order: the NONE sentinel gives null, an explicit archive task type in
     * the task properties wins, and otherwise an import choice in the unmarshalled config implies
     * IMPORT. For example, with no property type and a config holding an importArchiveRun, the
     * result is IMPORT.
     */
    private ArchiveTaskType getArchiveTaskType() {
        TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return null;

        if (taskProperties.getArchiveTaskType() != null)
            return taskProperties.getArchiveTaskType();

        if (archiveRun == null)
            return null;

        ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice = archiveRun.getArchiveRunComplexTypeChoice();
        if (archiveRunComplexTypeChoice != null && archiveRunComplexTypeChoice.getImportArchiveRun() != null)
            return ArchiveTaskType.IMPORT;

        return null; // unknown but not important enough to emit error message here
    }



    public static void importArchives(File[] importFiles, DataStore store2) throws DataStoreException {

    	log.info("ArchiveImport.Started: Started importing archive file.");

        // A null array is reached after the start message, so no "Finished" line is logged in that
        // case.
        if (importFiles == null) return;

        //load task and system activity descriptors

        store2.getRuns().getTaskDescriptors();
        store2.getRuns().getSystemActivityDescriptors();

        // Fetched once before the loop; the same object is passed to every timeseries import, even
        // after the runs refresh inside the loop.
        TaskRunDescriptors taskRunDescriptors = store2.getRuns().getTaskRunDescriptors();

        ExtendedDataSource dataSource = store2.getDataSource();
        // One importer of each kind is created up front and reused for every file.
        ImportForecastRunsArchive forecastArchiveImport = new ImportForecastRunsArchive(store2.getRuns(), dataSource);
        ImportTimeseriesArchive timeseriesArchiveImport = new ImportTimeseriesArchive(dataSource);
        ImportArchive archiveImport = new ImportArchive(dataSource);

        for (File file : importFiles) {
        	boolean imported = false;
            try {

        		// A null manifest means the zip has no manifest entry, and such a file goes whole
        		// to the forecast importer. Failures while reading the manifest land in the catch
        		// below, so the file is kept.
        		ZipArchive zipArchive = getManifestFromZipFile(file);

        		if (zipArchive == null) {
        			forecastArchiveImport.importArchive(file);
        			imported = true;
        		} else {
        			// The manifest sections do not exclude each other, so one zip can pass through
        			// several importers in turn: forecast runs, external data, threshold events,
        			// custom.
        			if (zipArchive.getForecastRuns() != null) {
        				forecastArchiveImport.importArchive(file);
        				imported = true;
        			}
        			if (zipArchive.getExternalData() != null) {
        				// refresh taskRunDescriptors
        				store2.getRuns().refresh(false);
        				timeseriesArchiveImport.importArchive(file, taskRunDescriptors);
        				imported = true;
        			}
        			if (zipArchive.getThresholdEvents() != null) {
        				archiveImport.importArchive(ArchiveDataType.THRESHOLDEVENTS, file);
        				imported = true;
        			}
        			if (zipArchive.getCustomArchive() != null) {
        				ArchiveDataType adt = getCustomArchiveDataType(zipArchive.getCustomArchive());
        				// An unsupported custom type skips the rest of this file, including the
        				// delete, even if an earlier section was already imported.
        				if (adt == null) continue;
        				archiveImport.importArchive(adt, file);
        				imported = true;
        			}
        		}

            }
            catch (Exception e) {
            	//if thrown inside importArchive, then not imported and the file is kept
            	 log.error("ArchiveImport.Error: Error importing archive file: " + file + ":" + ExceptionUtils.getMessage(e), e);
            	 // The file is left on disk, and the loop goes on with the next one.
            	 continue;
            }
        	// A file is deleted only when at least one importer ran without throwing; a delete
        	// failure is only logged.
        	if (imported) {
                try {
                    //delete file if import succeeded
                    FileUtils.delete(file.getAbsoluteFile());
                } catch (IOException e) {
                    log.warn("Cannot delete imported archive file: " + file.getAbsolutePath());
                }
            }
        }
        log.info("Finished importing archive file.");
	}

    /**
     * Get the manifest file from .zip file
     * @param zipFile
     * @return ZipArchive or throws exception
     * @throws Exception
     */
    private static ZipArchive getManifestFromZipFile(final File zipFile)
            throws Exception {

        // A null file yields no manifest, which the caller would treat as a forecast archive.
        if (zipFile == null) {
            return null;
        }

        ZipArchive zipArchive = null;
        try {
            try (ZipFile file = new ZipFile(zipFile)) {
                //get the zipped file list entry
                String archiveManifestFilename = ArchiveDataFactory.getArchiveManifestFilename();
                // getEntry returns null when the zip has no manifest entry, and the method then
                // returns null.
                ZipEntry ze = file.getEntry(archiveManifestFilename);

                if (ze != null) {
                    //get the ZIP entry content as an InputStreamReader
                    try (InputStreamReader manifestFile = new InputStreamReader(file.getInputStream(ze))) {
                        // The reader is closed by its own try-with-resources before the enclosing
                        // ZipFile is closed.
                        zipArchive = ZipArchive.unmarshal(manifestFile);
                    }
                }
            }
            return zipArchive;

        }
        catch (IOException e) {
            log.warn("Unable to extract the manifest file from the zip archive", e);
            // I/O, marshal and validation failures are all rethrown as a plain Exception;
            // importArchives catches it, logs it and keeps the file.
            throw new Exception( e);
        }
        catch (MarshalException e) {
            log.error("Unable to unmarshall the manifest file from the zip archive", e);
            throw new Exception( e);
        }
        catch (ValidationException e) {
            log.error("Unable to unmarshall the manifest file from the zip archive", e);
            throw new Exception( e);
        }
      }


    private void init(DataStore store2) throws Exception {
        // A missing archive-run element yields null rather than an error, so the code below has to
        // guard against it.
        archiveRun = this.getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        if(archiveRun == null) {
            // we do not throw an exception, because this way the configs can be kept the same,
            // only adding or removing single archiveRun elements (for archive or import)

            log.info("Archive-Run.Info: No archive Run configuration defined");
        }

        TaskRunDescriptors taskRunDescriptors = store2.getRuns().getTaskRunDescriptors();
        // Without task run descriptors, init fails the task before any files are collected.
        if(taskRunDescriptors == null) {
            throw new WorkflowPluginException("Can not archive forecast:  TaskRunDescriptors is null");
        }

        // importFiles is loaded only when the config holds an import run; otherwise it stays null.
        ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice = archiveRun == null ? null : archiveRun.getArchiveRunComplexTypeChoice();
        if (archiveRunComplexTypeChoice != null) {
        	if (archiveRunComplexTypeChoice.getImportArchiveRun() != null) {
        		importFiles = loadArchiveFiles(super.getDataStore(),
                    archiveRun.getImportDirectory(),
                    super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());
        	}
        }
    }

    /**
     * Explicit files from the task properties take precedence over the import directory.
     * getValidatedArchiveFiles never returns null, so a non-null property array, even an empty
     * one, is returned and the directory is not scanned.
     */
    public static File[] loadArchiveFiles(
        DataStore store2,
        String importDirectory,
        TaskProperties taskProperties)
    {
        File[] archiveFiles=null;
        File archiveDir;

        assert taskProperties != null;

        File[] files = taskProperties.getImportArchiveFiles();
        if (files != null) {
            archiveFiles = getValidatedArchiveFiles(files, store2);
            if(archiveFiles!=null)
                return archiveFiles;
        }
        // This is reached only when the properties gave no files, so archiveFiles is still null
        // here.
        if (importDirectory == null)
           return archiveFiles;

        archiveDir = new File(importDirectory);
        // A missing or unreadable directory returns null, which importArchives treats as nothing
        // to import.
        if (!archiveDir.exists()) {
            log.error("ArchiveRun.Failed: archive import directory does not exist\n" + archiveDir);
            return null;
        }

        File[] listedFiles = archiveDir.listFiles(FileUtils.ZIP_FILE_FILTER);
        if (listedFiles == null) {
            log.error("ArchiveRun.Failed: archive import directory cannot be listed\n" + archiveDir);
            return null;
        }
        archiveFiles = getValidatedArchiveFiles(listedFiles, store2);

        if (log.isInfoEnabled()) {
            // The logged count is the number of files left after validation, not the number
            // listed.
            log.info( String.format("Found %d Forecast archive files in import directory %s", archiveFiles.length, archiveDir.getPath()));
        }

        return archiveFiles;
    }


    /**
     * Keeps a zip that has a manifest entry, or one that has a taskruns entry as an older forecast
     * archive. Any exception while opening or parsing a file drops that file with a warning. The
     * kept files stay in input order.
     */
    private static File[] getValidatedArchiveFiles(File[] unvalidatedArchives, DataStore store2) {
        // An empty input comes back as the same array, without a new one being allocated.
        if (unvalidatedArchives.length == 0) return unvalidatedArchives;
        List<File> validatedArchives = new ArrayList<File>();
        for (File unvalidatedArchiveFile : unvalidatedArchives ) {
            try (ZipFile zipFile = new ZipFile(unvalidatedArchiveFile);) {
            // archive contains archive manifest file?
            ZipEntry manifestEntry = zipFile.getEntry(ArchiveDataFactory.getArchiveManifestFilename());
            if (manifestEntry != null) {
                ZipArchive zipArchiveManifest = ZipArchive.unmarshal(new InputStreamReader(zipFile.getInputStream(manifestEntry)));
                zipFile.close();

                checkVersionConflicts(store2, zipArchiveManifest);
                validatedArchives.add(unvalidatedArchiveFile);

            }
            // no archive manifest file, assume Forecast archive
            else {
                // warn if the entry name for Forecast archives has changed, but still import the archive; archive will contain an entry with a tag of the new name
                if (!ArchiveDataType.TASKRUNS.toString().equals("taskruns")) {
                    log.warn(String.format("ForcastArchiver.Warn: TaskRuns ArchiveDataType entry name is no longer \"taskruns\", but %s " +
                                            "there will be problems importing old archives that do not contain %s.",
                                            ArchiveDataType.TASKRUNS.toString(), ArchiveDataFactory.getArchiveManifestFilename()));
                }
                // The entry name is matched exactly against ArchiveDataType.TASKRUNS.toString().
                if (zipFile.getEntry(ArchiveDataType.TASKRUNS.toString()) != null) { //contains taskruns.xml entry
                    if (log.isInfoEnabled()) {
                        log.info(String.format("Found entry '%s' but not '%s' in archive %s, so assuming it is an (old) Forecast archive.", ArchiveDataType.TASKRUNS.toString(), ArchiveDataFactory.getArchiveManifestFilename(), unvalidatedArchiveFile.getPath() ));
                    }
                    validatedArchives.add(unvalidatedArchiveFile); // may contain none-manifest-archived taskruns entry
                    // Passing null makes checkVersionConflicts log one general warning that
                    // conflicts are likely.
                    checkVersionConflicts(store2, null);
                }
                else { // not valid, skip
                    if (log.isInfoEnabled()) {
                        log.info(String.format("Found neither '%s' nor '%s' in archive %s: file is not a valid Forecast archive, file will be skipped.", ArchiveDataFactory.getArchiveManifestFilename(), ArchiveDataType.TASKRUNS.toString(), unvalidatedArchiveFile.getPath() ));
                    }
                }
                continue;
            }
            }
            catch(Exception e) {
                log.warn(String.format("ForecastArchiver.warn: Error occurred while trying to examine Archive Manifest in: %s, file will be skipped.", unvalidatedArchiveFile.getPath()), e);
                continue;
            }
        }
        File[] returnArray = new File[validatedArchives.size()];
        return validatedArchives.toArray(returnArray);
    }

    /**
     * Only logs and never throws for a version mismatch. A database error while reading the latest
     * configuration revision is caught, and the current version then stays "unknown".
     */
    private static void checkVersionConflicts(DataStore store2, ZipArchive manifest) {

        if (store2 == null) { //should not occur
            log.error("DataStore == null, unable to check version conflicts");
            return;
        }
        String currentRegionalConfigurationVersion = UNKNOWN_VERSION_STRING;
        try {
            ConfigRevisionData latestRegionalConfig = new RevisionStorageTables(store2.getDataSource()).getConfigRevisionsStorage().getLatestRevision();
            if (latestRegionalConfig == null) { //should not occur
                currentRegionalConfigurationVersion = UNKNOWN_VERSION_STRING;
            }
            else {
                currentRegionalConfigurationVersion = latestRegionalConfig.getRevisionId();
            }
        }
        catch(Exception e) {
            log.warn("ForecastArchiver.VersionConflict: DataStore error while checking version conflicts in build, configuration and JRE.", e);
        }

        if (manifest == null) { // already logged by caller
            log.warn(String.format("ForecastArchiver.VersionConflict: Archive Manifest not available; version conflicts are highly likely. Currently running: JRE version %s, FEWS build %s, Regional Configuration %s)",
                                    SystemUtils.JAVA_VERSION, App.getManifest().getSourcesVersion(), currentRegionalConfigurationVersion));
            return;
        }
        // A manifest without forecast runs has no versions to compare, so nothing is logged.
        if (manifest.getForecastRuns() == null) {
            return;
        }
        // Each of the three version kinds is reported at most once per archive. With three
        // forecast runs whose JRE all differs, only the first run produces a JRE message.
        boolean jreVersionWarned = false;
        boolean fewsBuildVersionWarned = false;
        boolean regionalConfigurationVersionWarned = false;


        ForecastRun[] forecastRuns =  manifest.getForecastRuns().getForecastRun();
        final String forcastArchiverVCMessage = "ForecastArchiver.VersionConflict: %s version of imported forecast (workflowId %s, t0 %s) in archive (%s) differs from current version (%s).";
        final String foreCastArchiverVCUnknown = "ForecastArchiver.VersionConflict: Unable to determine potential conflict between %s version of imported forecast (workflowId %s, t0 %s) in archive (%s) and current version (%s).";
        for (ForecastRun forecastRun : forecastRuns) {
            String javaString = forecastRun.getJreId();
            String buildString = forecastRun.getBuildId();
            String regionalConfigurationString = forecastRun.getConfigurationId();

            String formatString = null;
            // check jre
            if (!javaString.equals(SystemUtils.JAVA_VERSION) && !jreVersionWarned) {
                 jreVersionWarned = true;

                 // When either side is "unknown", a real mismatch cannot be asserted, so the
                 // "unable to determine" template is used.
                 if (javaString.equals(UNKNOWN_VERSION_STRING) || SystemUtils.JAVA_VERSION.equals(UNKNOWN_VERSION_STRING))   {
                     formatString = foreCastArchiverVCUnknown;
                 }
                 else {
                     formatString = forcastArchiverVCMessage;
                 }
                 if (log.isInfoEnabled()) {
                     // The arguments fill the template in order: the kind, workflowId, t0, the
                     // archive's version, then the running version.
                     log.info(String.format(formatString, "JRE", forecastRun.getWorkflowId(), forecastRun.getTime0(), javaString, SystemUtils.JAVA_VERSION));
                 }
            }

            // check fews build
            if (!buildString.equals(App.getManifest().getSourcesVersion()) && !fewsBuildVersionWarned) {
                fewsBuildVersionWarned = true;
                if (buildString.equals(UNKNOWN_VERSION_STRING) || App.getManifest().getSourcesVersion().equals(UNKNOWN_VERSION_STRING)) {
                    formatString = foreCastArchiverVCUnknown;

                }
                else {
                    formatString = forcastArchiverVCMessage;
                }
                if (log.isInfoEnabled()) {
                    log.info(String.format(formatString, "FEWS Build", forecastRun.getWorkflowId(), forecastRun.getTime0(), buildString, App.getManifest().getSourcesVersion()));
                }
            }

            // check regional configuration
            if (!regionalConfigurationString.equals(currentRegionalConfigurationVersion) && !regionalConfigurationVersionWarned) {
                regionalConfigurationVersionWarned = true;
                if (regionalConfigurationString.equals(UNKNOWN_VERSION_STRING) || currentRegionalConfigurationVersion.equals(UNKNOWN_VERSION_STRING)) {
                    formatString = foreCastArchiverVCUnknown;
                }
                else {
                    formatString = forcastArchiverVCMessage;
                }
                if (log.isInfoEnabled()) {
                    log.info(String.format(formatString, "Regional Configuration", forecastRun.getWorkflowId(), forecastRun.getTime0(), regionalConfigurationString, currentRegionalConfigurationVersion));
                }
            }
        }
    }

    /**
     * Supports only LOGENTRIES, matched without regard to case against its toString. A missing
     * custom data element or id, or any other id, is logged and gives null, and importArchives
     * then skips the file.
     */
    private static ArchiveDataType getCustomArchiveDataType(CustomArchive customArchive) {
        String compareType = null;

        if (customArchive.getCustomData() != null) {
            compareType = customArchive.getCustomData().getCustomId();
            if (compareType != null) {
                if (compareType.equalsIgnoreCase(ArchiveDataType.LOGENTRIES.toString())) {
                    return  ArchiveDataType.LOGENTRIES;
                }
            }
        }

        log.error("ArchiveImport.Error: not supported ArchiveDataType (" + compareType+ ") present in the manifest file for CustomArchive");

        return null;
    }
}
