/*
 * Exports each configuration revision created within a relative period, resolved against the task
 * run's time zero, to its own zip file in the configured export directory. run stops unless the
 * configuration is read from the database, then stores a database revision manager in a field that
 * the later steps use. Revisions are collected newest first. This lets each archive's manifest end
 * its validity at the creation date of the next later revision, while the newest revision gets a
 * null end. Each zip holds the revision's files under Config/<directory>/<original file name>,
 * plus a manifest recording the region, user and source.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.archiveserver.gen.Configuration;
import nl.ixvodex.fews.archiveserver.gen.Configurations;
import nl.ixvodex.fews.archiveserver.gen.ValidityPeriod;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManager;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class ConfigurationArchiver extends DeprecatedAbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(ConfigurationArchiver.class);
    /**
     * Public static formatter with minute precision: year, month, day, hour and minute digits with
     * no separators, twelve characters in all, used as the date part of zip names.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Placeholder {0} receives the formatted revision date and {1} the revision id, as filled in
     * by createZipFileName.
     */
    private static final MessageFormat zipFileNameFormat = new MessageFormat("Config_{0}_{1}.zip");
    private static final String CONFIGURATION_DIRECTORY = "Config";
    private static final String DIRECTORY_SEPARATOR = "/";
    /**
     * Assigned in run before createConfigurationArchives uses it, and null before that.
     */
    private RevisionManager revisionManager;

    /**
     * Unmarshals the task's config file on every call, so getExportDirectory and
     * getExportArchiveRun each trigger a fresh read, and the export loop does this once per
     * revision.
     */
    private ArchiveRunComplexType getArchiveRun() throws Exception {
        ArchiveRunComplexType archiveRun = (ArchiveRunComplexType) getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        if (archiveRun == null) {
            throw new WorkflowPluginException("ConfigurationArchiver.Warn: No Archive Run configuration defined");
        }
        return archiveRun;
    }

    /**
     * A missing directory is reported as an error rather than created.
     */
    private File getExportDirectory() throws Exception {
        File exportDirectory = new File(getArchiveRun().getExportDirectory());
        if (!exportDirectory.exists()) {
            throw new WorkflowPluginException("Archive export directory does not exist: " + exportDirectory.getPath());
        }
        return exportDirectory;
    }

    /**
     * A Castor validation failure and an undefined period both end up as WorkflowPluginException,
     * so callers never receive null.
     */
    private RelativePeriod getRelativePeriod() throws Exception {
        RelativePeriod relativePeriod;
        try {
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(getExportArchiveRun().getArchivePeriod());
        } catch (ValidationException e) {
            throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
        }
        if (relativePeriod == null) {
            throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
        }
        return relativePeriod;
    }

    public RevisionManager getRevisionManager() {
        return this.revisionManager;
    }

    private void setRevisionManager(RevisionManager revisionManager) {
        this.revisionManager = revisionManager;
    }

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                    ConfigFile moduleConfigFile) throws Exception {
        // Base plugin state is initialised from this run's arguments before any getter below is
        // used.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
        // Revisions exist only for a database-held configuration, so a locally stored
        // configuration aborts the run.
        if (!getDataStore().getConfig().isUsedFromDatabase()) {
            String errorString = "Unable to archive configuration, because a configuration is stored locally.";
            log.error(errorString);
            throw new WorkflowPluginException(errorString);
        }
        setRevisionManager(new DatabaseRevisionManager(getDataStore()));
        RelativePeriod relativePeriod = getRelativePeriod();
        // The relative period is anchored at time zero to give absolute start and end dates.
        Period archivePeriod = relativePeriod.getPeriod(getTaskRunDescriptor().getTime0());
        try {
            createConfigurationArchives(archivePeriod);
        } catch (Exception e) {
            // Any archiving failure is rethrown as a WorkflowPluginException that keeps the
            // original message and cause.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    private void createConfigurationArchives(Period archivePeriod) throws Exception {
        log.info("Started export of Configuration to archive.");
        Date archiveStartDate = archivePeriod.getStartDate();
        Date archiveEndDate = archivePeriod.getEndDate();
        Map<Date, String> reversedRevisionDatesMap = retrieveRevisionsInReversedOrder(archiveStartDate, archiveEndDate);
        // Holds the creation date of the revision handled in the previous iteration, which is the
        // next later revision; null while the newest is processed.
        Date laterRevisionDate = null;
        for (Date revisionDate : reversedRevisionDatesMap.keySet()) {
            String revisionId = reversedRevisionDatesMap.get(revisionDate);
            String zipArchiveFileName = createZipFileName(revisionId, revisionDate);
            // Only the first part of each compound key is used below, as the directory inside
            // Config.
            Map<CompoundKey<String, String>, ConfigFile> directoryConfigurationFiles = getRevisionManager().getConfigurationFilesContent(revisionId);
            File zipFile = new File(getExportDirectory(), zipArchiveFileName);
            // An existing zip file only produces a warning; the writer is still opened on it.
            if (!zipFile.createNewFile()) {
                log.warn("File " + getExportDirectory().getPath() + File.separator + zipArchiveFileName + " already exists.");
            }
            FewsArchiveWriter archiveWriter = new FewsArchiveWriter(zipFile);
            try {
                for (Map.Entry<CompoundKey<String, String>, ConfigFile> entry : directoryConfigurationFiles.entrySet()) {
                    ConfigFile configurationFile = entry.getValue();
                    String directoryName = entry.getKey().getKey0();
                    String entryName = CONFIGURATION_DIRECTORY + DIRECTORY_SEPARATOR + directoryName + DIRECTORY_SEPARATOR
                            + configurationFile.getOriginalFileName();
                    archiveWriter.writeZipEntry(configurationFile.getBytes(), entryName);
                }
                // Validity runs from this revision's date to the next later one's; e.g. revisions
                // created at 10:00 and 12:00 give the 12:00 archive an open end and the 10:00
                // archive an end of 12:00.
                ZipArchive zipArchive = createArchiveManifest(revisionId, revisionDate, laterRevisionDate);
                archiveWriter.writeArchiveManifest(zipArchive);
            } finally {
                // Closing in finally releases the file even when writing an entry or the manifest
                // fails.
                archiveWriter.close();
            }
            laterRevisionDate = revisionDate;
        }
        log.info("Finished export of Configuration to archive.");
    }

    /**
     * Returns an empty map when either bound is null. Because keys are creation dates, two
     * revisions with the same creation time leave only the one put last, so only that one is
     * archived.
     */
    private Map<Date, java.lang.String> retrieveRevisionsInReversedOrder(Date archiveStartDate, Date archiveEndDate)
            throws Exception {
        // The reverse comparator makes iteration run from the newest date to the oldest.
        Map<Date, String> revisionDates = new TreeMap<Date, String>(Collections.reverseOrder());
        if ((archiveStartDate == null) || (archiveEndDate == null)) {
            return revisionDates;
        }
        for (String revisionId : getRevisionManager().retrieveRevisionIds(new Timestamp(archiveStartDate.getTime()),
                new Timestamp(archiveEndDate.getTime()))) {
            Date revisionDate = null;
            try {
                revisionDate = new Date(getRevisionManager().getRevision(revisionId).getCreationTime());
            } catch (DataStoreException e) {
                log.error("The revision date could not be retrieved for " + revisionId, e);
                // The failure is logged with the revision id, then rethrown unchanged.
                throw e;
            }
            if (revisionDate == null) {
                String errorString = "Null value detected for revision " + revisionId;
                log.error(errorString);
                throw new Exception(errorString);
            }
            revisionDates.put(revisionDate, revisionId);
        }
        return revisionDates;
    }

    /**
     * For revision id r7 the name is Config_<twelve date digits>_r7.zip; any characters that
     * FileUtils treats as invalid in file names are replaced with underscores.
     */
    private static String createZipFileName(String revisionId, Date revisionDate) {
        String revisionDateString = dateFormat.format(revisionDate);
        String zipArchiveFileName = FileUtils.replaceInvalidFileNameChars(zipFileNameFormat.format(new Object[]{
                revisionDateString, revisionId}), '_');
        return zipArchiveFileName;
    }

    /**
     * configurationId is the revision id; startDate and endDate become the manifest's validity
     * period, and endDate may be null.
     */
    private ZipArchive createArchiveManifest(String configurationId, Date startDate, Date endDate) {
        log.info("Started creation of ArchiveManifest data.");
        ZipArchive zipArchive = new ZipArchive();
        String fssId = getForecastingShellServer();
        String mcId = getMasterControllerId();
        String user = getUserName();
        // The region id comes from the active explorer system configuration.
        String regionId = FewsUtils.getRegionId(getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
        zipArchive.setDescription("Configuration archive generated by Delft FEWS");
        zipArchive.setRegionId(regionId);
        zipArchive.setUser(user);
        zipArchive.setCreationTime(new Date());
        // Source is written as master controller id, a dot, then forecasting shell id.
        zipArchive.setFssSource(mcId + "." + fssId);
        Configuration configuration = new Configuration();
        ValidityPeriod validityPeriod = new ValidityPeriod();
        validityPeriod.setStartDate(startDate);
        validityPeriod.setEndDate(endDate);
        configuration.setValidityPeriod(validityPeriod);
        configuration.setConfigurationId(configurationId);
        configuration.setZipSubdirectory(CONFIGURATION_DIRECTORY);
        zipArchive.setConfigurations(new Configurations());
        zipArchive.getConfigurations().addConfiguration(configuration);
        log.info("Finshed creating ArchiveManifest data.");
        return zipArchive;
    }

    private String getForecastingShellServer() {
        String theFssId = getTaskRunDescriptor().getForecastingShellId();
        return theFssId;
    }

    private String getMasterControllerId() {
        String theMcId = getTaskRunDescriptor().getMasterControllerId();
        return theMcId;
    }

    /**
     * A user id is recorded only when the forecasting shell id is "none"; otherwise the user is
     * the empty string.
     */
    private String getUserName() {
        String theUser = "";
        if ("none".equals(getForecastingShellServer())) {
            theUser = FewsUtils.getTruncatedUserId();
        }
        return theUser;
    }

    /**
     * Fails when the archive run's choice holds no export run, which includes a choice that holds
     * an import run.
     */
    private ExportArchiveRunComplexType getExportArchiveRun() throws Exception {
        ExportArchiveRunComplexType exportEventsRun = getArchiveRun().getArchiveRunComplexTypeChoice().getExportArchiveRun();
        if (exportEventsRun == null) {
            throw new WorkflowPluginException("ConfigurationArchiver.Warn: No Exports Events Run configuration defined");
        }
        return exportEventsRun;
    }
}
