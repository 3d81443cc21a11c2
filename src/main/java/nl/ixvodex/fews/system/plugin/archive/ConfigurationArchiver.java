package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.archiveserver.model.Configuration;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManager;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * This class writes all versions of the configuration within the archive period to a ZIP file.
 * One ZIP file is created per version.
 *
 */
public class ConfigurationArchiver extends AbstractWorkflowPlugin {

    private static final Logger log = Logger.getLogger(ConfigurationArchiver.class);

    /** Format for adding time stamp to the revision zip archive file name */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    /** Format for naming revision zip archive file */
    private static final MessageFormat zipFileNameFormat = new MessageFormat("Config_{0}_{1}.zip");

    /** name of the main directory to store the configuration files in */
    private static final String CONFIGURATION_DIRECTORY = "Config";

    /**
     * Zip entry names always use '/', independent of the platform's File.separator.
     */
    private static final String DIRECTORY_SEPARATOR = "/";

    /** Manager providing access to the configuration revisions */
    private RevisionManager revisionManager;

    /**
     * Return archive run.
     *
     * @return archive run
     */
    private ArchiveRunComplexType getArchiveRun() throws WorkflowPluginException {
        ArchiveRunComplexType archiveRun;
        try {
            // The archive run is unmarshalled for this task run. A missing configuration is an
            // error, not a default.
            archiveRun = getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        if (archiveRun == null)
            throw new WorkflowPluginException("ConfigurationArchiver.Warn: No Archive Run configuration defined");
        return archiveRun;
    }

    /**
     * Return archive directory specified in task run.
     * @return export directory
     */
    private File getExportDirectory() throws WorkflowPluginException {
        // This is re-read from the configuration on every call. The directory must already exist;
        // it is never created here.
        File exportDirectory = new File(getArchiveRun().getExportDirectory());
        if (!exportDirectory.exists()) {
            throw new WorkflowPluginException("Archive export directory does not exist: " + exportDirectory.getPath());
        }
        return exportDirectory;
    }

    /**
     * Return relative period describing time range of the revisions to be archived
     * @return relative period
     */
    private RelativePeriod getRelativePeriod() throws WorkflowPluginException {
        RelativePeriod relativePeriod;
        try {
            // A Castor validation failure and a missing period both abort the run.
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(getExportArchiveRun().getArchivePeriod());
        } catch (ValidationException e) {
            throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
        }
        if (relativePeriod == null)
            throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
        return relativePeriod;
    }

    public RevisionManager getRevisionManager() {
        return revisionManager;
    }

    private void setRevisionManager(RevisionManager revisionManager) {
        this.revisionManager = revisionManager;
    }

    /**
     * Read the parameters from the archive-run file if exist and call method to
     * create single configuration archive.
     */
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        // Revisions are read through DatabaseRevisionManager, so a locally stored configuration
        // cannot be archived and the run fails.
        if (!getDataStore().getConfig().isUsedFromDatabase()) {
            String errorString = "Unable to archive configuration, because a configuration is stored locally.";
            log.error(errorString);
            throw new WorkflowPluginException(errorString);
        }

        // create the revision manager on the database.
        setRevisionManager(new DatabaseRevisionManager(getDataStore()));

        // retrieve configuration period range to be exported
        RelativePeriod relativePeriod = getRelativePeriod();
        // The relative period is resolved against the task run's time0, so the same configuration
        // archives a different absolute window on each run.
        Period archivePeriod = relativePeriod.getPeriod(getTaskRunDescriptor().getTime0());

        // create ZIP archive with MANIFEST for each revision
        try {
            // Any failure, checked or not, is rethrown as WorkflowPluginException with the
            // original as cause.
            createConfigurationArchives(archivePeriod);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Create a zip archive with manifest for each revision within the archive period
     */
    private void createConfigurationArchives(Period archivePeriod) throws Exception {
        log.info("Started export of Configuration to archive.");

        // Get start and end date of the archive period
        Date archiveStartDate = archivePeriod.getStartDate();
        Date archiveEndDate = archivePeriod.getEndDate();

        // Adding values to Map - Getting reverse order here already
        Map<Date, String> reversedRevisionDatesMap = retrieveRevisionsInReversedOrder(archiveStartDate, archiveEndDate);

        // Revisions are visited newest first, so this holds the creation time of the next newer
        // revision and becomes the end of each validity period. Example: revisions created at
        // 10:00, 12:00 and 14:00 get the periods 14:00 to null, 12:00 to 14:00, and 10:00 to
        // 12:00.
        Date laterRevisionDate = null;
        // Loop through all selected revisions
        for (Date revisionDate : reversedRevisionDatesMap.keySet()) {
            String revisionId = reversedRevisionDatesMap.get(revisionDate);

            // Create file name for zip archive
            String zipArchiveFileName = createZipFileName(revisionId, revisionDate);

            // Get data off all directory configuration files for the revision
            Map<CompoundKey<String, String>, ConfigFile> directoryConfigurationFiles =
                getRevisionManager().getConfigurationFilesContent(revisionId);

            // create new zip archive file
            File zipFile = new File(getExportDirectory(), zipArchiveFileName);
            // An existing file is only logged; the writer is still opened on that same file.
            if (!zipFile.createNewFile()) {
                log.warn("File " + getExportDirectory().getPath() + File.separator + zipArchiveFileName + " already exists.");
            }
            // Each config file is written as Config/<directory>/<original file name>, where the
            // directory is key0 of the map key. For example, directory "ModuleConfigFiles" and
            // file "a.xml" give "Config/ModuleConfigFiles/a.xml".
            FewsArchiveWriter archiveWriter = new FewsArchiveWriter(zipFile);
            boolean written = false;
            try {
                // write zip entries for the configuration files
                for (Map.Entry<CompoundKey<String, String>, ConfigFile> entry : directoryConfigurationFiles.entrySet()) {

                    // Get content and make unique file name
                    ConfigFile configurationFile = entry.getValue();

                    //Determine Configuration Directory data is coming from e.g. Systemconfig, moduleconfig, RegionConfig
                    String directoryName = entry.getKey().getKey0();

                    // Construct entry path and name in zip archive
                    String entryName = CONFIGURATION_DIRECTORY + DIRECTORY_SEPARATOR + directoryName + DIRECTORY_SEPARATOR + configurationFile.getOriginalFileName();
                    // write content to zip archive with entry path and name
                    archiveWriter.writeZipEntry(configurationFile.getBytes(), entryName);
                }

                // Create Manifest for the revision
                ZipArchive zipArchive = createArchiveManifest(revisionId, revisionDate, laterRevisionDate);

                // write archive manifest
                archiveWriter.writeArchiveManifest(zipArchive);
                written = true;
            } finally {
                archiveWriter.close();
                if (!written) {
                    zipFile.delete();
                }
            }
            // This is set only after the revision is fully written, so the next, older revision
            // ends where this one starts.
            laterRevisionDate = revisionDate;
        }
        log.info("Finished export of Configuration to archive.");
    }

    /**
     * Return the different revisions in reverse order.
     *
     * @param archiveStartDate start date of archive     
     * @param archiveEndDate   end date     
     * @return Map with revision dates in reversed order
     */
    private Map<Date, String> retrieveRevisionsInReversedOrder(Date archiveStartDate, Date archiveEndDate) throws Exception {
        // revision dates map with reverse oder key
        Map<Date, String> revisionDates = new TreeMap<Date, String>(Collections.reverseOrder());

        // Check if both Start and end date are given
        if (archiveStartDate == null || archiveEndDate == null) {
            // Without both bounds the map stays empty: nothing is archived and the run only logs
            // start and finish.
            return revisionDates;
        }

        // list contains ids of selected revisions
        List<String> revisionIds = getRevisionManager().retrieveRevisionIds(new Timestamp(archiveStartDate.getTime()), new Timestamp(archiveEndDate.getTime()));

        // Loop through all selected revisions
        for (String revisionId : revisionIds) {
            Date revisionDate = null;
            // get revision
            try {
                // The creation time becomes the map key. A DataStoreException is logged and
                // rethrown, which aborts the whole export.
                revisionDate = new Date(getRevisionManager().getRevision(revisionId).getCreationTime());
            } catch (DataStoreException e) {
                log.error("The revision date could not be retrieved for " + revisionId, e);
                throw e;
            }

            if (revisionDate == null) {
                String errorString =  "Null value detected for revision " + revisionId;
                log.error(errorString);
                throw new Exception(errorString);
            }

            // map with reverse oder key
            revisionDates.put(revisionDate, revisionId);
        }
        // Keys are sorted newest first. Revisions that share a creation time share a key, so only
        // the one put last is kept.
        return revisionDates;
    }

    /**
     * Create file name for zip archive Config_{revision date}_{revision id}.zip
     *
     * @param revisionId   revision id
     * @param revisionDate date of the revision
     * @return zip file name
     */
    private static String createZipFileName(String revisionId, Date revisionDate) {
        // The pattern yyyyMMddHHmm gives 12 digits at minute resolution. For example, revision
        // "r5" becomes Config_<12 digits>_r5.zip, and any characters invalid in file names are
        // replaced by '_'.
        String revisionDateString = dateFormat.format(revisionDate);
        String zipArchiveFileName = FileUtils.replaceInvalidFileNameChars(zipFileNameFormat.format(new Object[]{revisionDateString, revisionId}), '_');
        return zipArchiveFileName;
    }

    /**
     * Create archive manifest for the given revision.
     *
     * @param configurationId revision id
     * @param startDate       start date
     * @param endDate         end date
     * @return the manifest for the given revision.
     */
    private ZipArchive createArchiveManifest(String configurationId, Date startDate, Date endDate) {
        log.info("Started creation of ArchiveManifest data.");
        ZipArchive zipArchive = new ZipArchive();

        // Retrieve other required properties
        String fssId = getForecastingShellServer();
        String mcId = getMasterControllerId();
        String user = getUserName();
        String regionId = getRegionId();

        // set fields in archive manifest
        zipArchive.setDescription("Configuration archive generated by Delft FEWS");
        zipArchive.setRegionId(regionId);
        zipArchive.setUserName(user);
        zipArchive.setCreationTime(new Date());
        // The source is written as "<mcId>.<fssId>".
        zipArchive.setFssSource(mcId + "." + fssId);

        // create the configuration element
        Configuration configuration = new Configuration();
        // startDate is the revision's own creation time. endDate is the next newer revision's
        // creation time, and null for the newest revision.
        configuration.setStartDate(startDate);
        configuration.setEndDate(endDate);

        // The revision id is the configuration's version; the numeric configuration id is the
        // archive server's own.
        configuration.setConfigurationVersion(configurationId);
        // This matches the "Config" prefix used for the zip entry names.
        configuration.setZipSubdirectory(CONFIGURATION_DIRECTORY);

        zipArchive.addConfiguration(configuration);

        log.info("Finshed creating ArchiveManifest data.");
        return zipArchive;
    }

    /**
     * Return the ForecastingShellServer id from the subject task run
     *
     * @return The id of the ForecastingShellServer
     */
    private String getForecastingShellServer() {
        String theFssId = getTaskRunDescriptor().getForecastingShellId();
        return theFssId;
    }

    /**
     * Return the MasterController id from the subject taskrun
     *
     * @return the id of the master controller
     */
    private String getMasterControllerId() {
        String theMcId = getTaskRunDescriptor().getMasterControllerId();
        return theMcId;
    }

    /**
     * Return the user name if the forecast shell server requested is none
     *
     * @return the user name requested
     */
    private String getUserName() {
        String theUser = "";
        // The local OS user is recorded only when the forecasting shell id is "none"; otherwise
        // the user stays an empty string.
        if ("none".equals(getForecastingShellServer())){
            theUser = System.getProperty("user.name");
        }
        return theUser;
    }

    /**
     * Return the region id from the fews instance
     *
     * @return the region id
     */
    private String getRegionId() {
        String theRegionId = FewsInstance.getRegionId();
        return theRegionId;
    }

    /**
     * Return export run configurations.
     *
     * @return exports events run configuration
     */
    private ExportArchiveRunComplexType getExportArchiveRun() throws WorkflowPluginException {
        // Any other choice in the archive run leaves this null and fails the run.
        ExportArchiveRunComplexType exportEventsRun = getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun();
        if (exportEventsRun == null)
            throw new WorkflowPluginException("ConfigurationArchiver.Warn: No Exports Events Run configuration defined");
        return exportEventsRun;
    }
}
