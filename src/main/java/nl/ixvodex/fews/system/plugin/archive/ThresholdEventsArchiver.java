package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.model.ThresholdCrossing;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * This class will handle the processing of ThresholdEvent Archive Runs. It can process
 *  import or export of ThresholdEvent Archive. Please refer to the FEWS configuration
 *  XML schema for a description of ThresholdEvent Archive configuration.
 */
public class ThresholdEventsArchiver extends AbstractWorkflowPlugin {
    /**
     * ThresholdEventsArchiver.java begins here. importEvents and exportEvents wrap a
     * ForecastArchiverException, and run rethrows it as a WorkflowPluginException.
     */
    private static final Logger log = Logger.getLogger(ThresholdEventsArchiver.class);

    private ArchiveRunComplexType myArchiveRun = null;
    private ExportArchiveRunComplexType myExportEventsRun = null;
    private ImportArchiveRunComplexType myImportRun = null;
    private ExtendedDataSource dataSource = null;
    private File myExportDirectory;
    private Set myThresholdEventKeys = null;
    private Integer myNumExternalEvents = null;
    private Integer myNumSimulatedEvents = null;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private File[] myImportFiles = null;

    /**
     * Read the Archive Run configuration and perform the configured import or export
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRun, ModuleInstanceDescriptor moduleInstance,
                    Ensemble ensembleToProcess) throws WorkflowPluginException, DataStoreException
    {
        super.init(dataStore, taskRun, moduleInstance, ensembleToProcess);

        // Get the ArchiveRun data from the configuration
        if (init(dataStore) == false) { // config not defined do nothing
            log.error("ThresholdEventsArchiver.Error: Initialisation failed, cannot perform Archive Run.");
            return;
        } else { // get and process data sources
            // An import run takes precedence. If the configuration holds both an import and an
            // export run, only the import is performed.
            if (myImportRun != null) {
                try {
                    importEvents();
                }
                catch (ForecastArchiverException e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            } else {
                try {
                    exportEvents();
                }
                catch (ForecastArchiverException e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Get and Validate the configuration data
     */
    private boolean init(DataStore dataStore) throws WorkflowPluginException
    {
        // get the configuration XML structure from the ConfigFile
        try {
            myArchiveRun =
                    getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        }
        catch (DataStoreException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        // If unable to read config values, don't run
        if (myArchiveRun == null) {
            log.warn("ThresholdEventsArchiver.Warn: No ThresholdEvent Archive Run configuration defined");
            return false;
        }

        // Get resolved archive types
        myExportEventsRun = myArchiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
        myImportRun = myArchiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();

        if (myExportEventsRun == null && myImportRun == null) {
            log.warn("ThresholdEventsArchiver.Warn: No ThresholdEvent Import or Export Archive Run configuration defined");
            return false;
        }

        dataSource = dataStore.getDataSource();
        // Imports return here, so the archive type and the export directory are only validated for
        // export runs.
        if (this.myExportEventsRun == null) return true; // no further checks required for imports

        // process differently for event type of archive runs
        ArchiveTypeStringType type = myExportEventsRun.getArchiveType();
        if (type == null) {
            log.error(String.format("ThresholdEventsArchiver.Error: Configuration file does not specify Archive Type, expected %s",
                    ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
            return false;
        } else if (type.getType() != 1) {
            log.error(String.format("ThresholdEventsArchiver.Error: Configuration file is for Archive Type %s, expected %s",
                    type.toString(), ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
            return false;
        }

        // check to see if export directory exists, fail if it does not
        myExportDirectory = new File(myArchiveRun.getExportDirectory());
        // A missing export directory is thrown as an error rather than logged, so the workflow
        // fails instead of silently skipping the export.
        if (myExportDirectory.exists() == false) {
            throw new WorkflowPluginException("Archive export directory does not exist: " + myExportDirectory.getPath());
        }
        return true;
    }

    /**
     * Manage the export and writing of the ThresholdEvents archive to disk.
     */
    private void exportEvents() throws WorkflowPluginException, ForecastArchiverException
    {
        log.info("Started export of ThresholdEvents to archive.");

        // Get ThresholdEvent Archive period information defining the events exported to archive
        RelativePeriod relativePeriod;
        try {
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(myExportEventsRun.getArchivePeriod());
        }
        catch (ValidationException e) {
            throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
        }

        // if no relative period, can't determine period to export
        if (relativePeriod == null) {
            throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
        }

        // Get period used for query of ThresholdEvents
        long time0 = getTaskRunDescriptor().getTime0();
        log.info("Archive period time0: " + new Date(time0));
        // The archive window is anchored on the task run's time0, not on the wall clock, so
        // rerunning a task archives the same window.
        Period archivePeriod = relativePeriod.getPeriod(time0); // actual archive period
        Date archivePeriodStart = archivePeriod.getStartDate();
        Date archivePeriodEnd = archivePeriod.getEndDate();
        log.info("Archive period start: " + archivePeriodStart + " archive period end: " + archivePeriodEnd);

        // Run the query
        getThresholdEvents(archivePeriod); // sets all necessary variables

        // result of query may be no ThresholdEvents found - that is ok, an empty archive is still written.
        // However - ensure that all members are non-NULL, which indicates the query was successful.
        if (myNumExternalEvents == null || myNumSimulatedEvents == null || myThresholdEventKeys == null) {
            // getThresholdEvents either throws or assigns all three fields, so reaching here with
            // them set means the query completed, even if it found zero events.
            throw new ForecastArchiverException("Unable to determine ThresholdEvents from the database");
        } else {
            String format = "Found %d External ThresholdEvents and %d Simulated ThresholdEvents";
            log.info(String.format(format, myNumExternalEvents, myNumSimulatedEvents));
        }

        // setup export to archive
        ExportThresholdEventsArchive exportArchive = new ExportThresholdEventsArchive(dataSource, myThresholdEventKeys);

        // add manifest data to archive if defined
        ZipArchive anArchiveManifest =
                createArchiveManifest(archivePeriod, myNumExternalEvents, myNumSimulatedEvents);
        if (anArchiveManifest == null) {
            log.warn("ThresholdEventsArchiver.Warn: Archive manifest data not set");
        } else {
            exportArchive.setArchiveManifest(anArchiveManifest);
        }

        // define archive file name
        String fileName = "ThresholdEvents_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".zip";
        File archiveFile = new File(myExportDirectory, fileName);

        // create the archive
        exportArchive.exportArchive(archiveFile);

        // inform log file that export is complete
        log.info("Finished export of ThresholdEvents to archive.");
    } // exportEvents

    /**
     * Create a Castor mapped manifest.xml structure to be archived. Include details of the Archive i.e.
     *  archive period covered and provides metadata showing when and by whom the archive has been created.
     *
     * @param archivePeriod     the period the archive covers.
     * @param eventsExternal    total number of External ThresholdEvents.
     * @param eventsSimulated   total number of Simulated ThresholdEvents.
     * @return the Archive manifest used as a Castor mapped class structure.
     */
    private ZipArchive createArchiveManifest(Period archivePeriod, int eventsExternal, int eventsSimulated)
    {
        log.info("Started creation of ArchiveManifest data.");
        ZipArchive aManifest = new ZipArchive();

        // get data for manifest from the Task run
        String theFssId =  super.getTaskRunDescriptor().getForecastingShellId();
        String theMcId  =  super.getTaskRunDescriptor().getMasterControllerId();

        // user name is only known when not run on a forecasting shell
        String theUser = "";
        // matches() tests the whole string against the pattern, so only an id of exactly "none"
        // counts as not running on a forecasting shell.
        if (theFssId.matches("none")) {
            // The user stays an empty string whenever a forecasting shell id is present.
            theUser = System.getProperty("user.name");
        }

        String theRegionId = FewsInstance.getRegionId();

        // create the ArchiveManifest
        aManifest.setDescription("ThresholdEvents archive generated by Delft FEWS");
        aManifest.setRegionId(theRegionId);
        aManifest.setUserName(theUser);
        aManifest.setCreationTime(new Date() );
        // The source is written as the master controller id and the forecasting shell id joined by
        // a dot.
        aManifest.setFssSource(theMcId +  "." + theFssId);

        // add in the crossing data
        ThresholdCrossing theCrossings = new ThresholdCrossing();

        // add in definition of observation period the archive covers
        theCrossings.setStartDate(archivePeriod.getStartDate());
        theCrossings.setEndDate(archivePeriod.getEndDate());

        theCrossings.setCrossingEventsExternal(eventsExternal);
        theCrossings.setCrossingEventsSimulated(eventsSimulated);
        // The manifest always holds a single crossings entry covering the whole archive period.
        aManifest.addThresholdCrossing(theCrossings);
        log.info("Finshed creating ArchiveManifest data.");
        return aManifest;
    }

    /**
     * Query the  MC ThresholdEvent data for the given period archive.
     *
     * @param queryPeriod the period to be included in the ThresholdEvent archive.
     * @throws ForecastArchiverException thrown on any error.
     */
    private void getThresholdEvents(Period queryPeriod) throws ForecastArchiverException
    {
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        int numext = 0;
        int numsim = 0;

        // setup connection on MC database
        try {
            ExtendedConnection connection = getDataStore().getDataSource().getConnection();
            try {
                // query database for all ThresholdEvents within the period of time
                ExtendedPreparedStatement preparedStatement = connection
                        .prepareStatement("SELECT taskRunId, eventEntryId, timeSeriesType " +
                                "FROM ThresholdEvents WHERE eventTime >= ? AND eventTime <= ? ");
                preparedStatement.setTimestamp(1, new Timestamp(queryPeriod.getStartTime()));
                preparedStatement.setTimestamp(2, new Timestamp(queryPeriod.getEndTime()));

                try {
                    ExtendedResultSet resultSet = preparedStatement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            String taskRunId = resultSet.getString(1);
                            String eventEntryId = resultSet.getString(2);
                            String timeSeriesType = resultSet.getString(3);
                            // The key is the length of the task run id followed by both ids. It
                            // is used only to drop repeated rows of the query result.
                            String key = String.valueOf(taskRunId).length() + ":" + taskRunId + eventEntryId;

                            // ignore any previously processed events in query results
                            if (!map.containsKey(key)) {
                                map.put(key, new String[] {taskRunId,eventEntryId});
                                // Each distinct event counts as either simulated or external,
                                // never both. The two totals add up to the size of the key set.
                                if (TimeSeriesType.get(timeSeriesType).isSimulated()) {
                                    numsim++;
                                } else {
                                    numext++;
                                }
                            }
                        }
                    }
                    finally {
                        resultSet.close();
                    }
                }
                finally {
                    preparedStatement.close();
                }
            }
            finally {
                connection.close();
            }
        }
        catch (Exception e) {
            // Every failure, including in type lookup or closing resources, surfaces as a
            // ForecastArchiverException. The three fields then keep their earlier values.
            throw new ForecastArchiverException("While retrieving ThresholdEvents from database: " + ExceptionUtils.getMessage(e), e);
        }

        // expose datasets for further processing
        myNumExternalEvents = new Integer(numext);
        myNumSimulatedEvents = new Integer(numsim);
        // The HashSet holds arrays, which compare by identity, so it performs no deduplication of
        // its own. Uniqueness comes from the map above.
        myThresholdEventKeys = new HashSet<String[]>(map.values());
    }

    /**
     * Import ThresholdEvents archive into MC
     */
    private void importEvents() throws ForecastArchiverException
    {
        // Create File array of the archive files found in the import directory
        myImportFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(),
                myArchiveRun.getImportDirectory(),    // the import directory to be scanned for files
                super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());

        // import ThresholdEvents
        try {
            // With no archive files found, the method returns without importing and without
            // refreshing the data store.
            if (myImportFiles == null) return;
            ArchiveImportWorkflowPlugin.importArchives(myImportFiles, super.getDataStore());
            // The refresh follows the import so that the newly inserted rows become visible
            // through the data store.
            super.getDataStore().refresh();
        }
        catch (DataStoreException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }
}
