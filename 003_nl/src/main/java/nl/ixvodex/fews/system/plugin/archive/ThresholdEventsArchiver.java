/*
 * Imports threshold-event archive files, or exports the threshold events of a time window to a zip
 * archive in a configured directory. run calls the base init and then the local init. The local
 * init unmarshals the archive-run configuration and selects import when an import run is
 * configured, and export otherwise. Export resolves a relative period against the task run's time0
 * and queries the database for the distinct (taskRunId, eventEntryId) keys in that window,
 * counting external and simulated events. It then builds a manifest from those counts and passes
 * the keys and manifest to ExportThresholdEventsArchive. The query results travel through instance
 * fields that getThresholdEvents fills and exportEvents reads afterwards.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.SQLRecoverableException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.gen.Crossings;
import nl.ixvodex.fews.archiveserver.gen.ObservationPeriod;
import nl.ixvodex.fews.archiveserver.gen.ThresholdEvents;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

@Deprecated
public class ThresholdEventsArchiver extends DeprecatedAbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(ThresholdEventsArchiver.class);
    /**
     * Total number of query attempts, the first included. With the check ++attempts >= 5, attempts
     * 1 to 4 retry and the fifth SQLRecoverableException is thrown as a ForecastArchiverException.
     */
    private static final int MAX_QUERY_ATTEMPTS = 5;
    /**
     * Pause between two failed query attempts.
     */
    private static final long QUERY_RETRY_DELAY_MILLIS = 1000L;
    private ArchiveRunComplexType myArchiveRun = null;
    private ExportArchiveRunComplexType myExportEventsRun = null;
    private ImportArchiveRunComplexType myImportRun = null;
    private ExtendedDataSource dataSource = null;
    private File myExportDirectory;
    /**
     * Holds String[]{taskRunId, eventEntryId} pairs, one per distinct event. It stays null until a
     * query succeeds.
     */
    private Set myThresholdEventKeys = null;
    /**
     * Count of distinct events whose time series type is not simulated. It is set together with
     * the two fields around it only when a query succeeds.
     */
    private Integer myNumExternalEvents = null;
    private Integer myNumSimulatedEvents = null;
    /**
     * Formats the export moment into the archive file name, from year down to minute, so the name
     * has twelve digits.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private File[] myImportFiles = null;


    /**
     * run method;
     * perform an Import of ThresholdEvents archives or an Export of ThresholdEvents data to a zip file
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception {
        // The base init runs before init because init reads the config file and task run
        // descriptor through the base getters.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
        // A failed initialisation is only logged and the method returns normally, so the workflow
        // sees no exception.
        if (!init(dataStore)) {
            log.error("ThresholdEventsArchiver.Error: Initialisation failed, cannot perform Archive Run.");
            return;
        }
        // When the configuration holds both an import and an export run, import wins and no export
        // happens.
        if (myImportRun != null) {
            try {
                importEvents();
            } catch (ForecastArchiverException e) {
                // Keeps the archiver message and cause but rethrows as the workflow plugin
                // exception type.
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        } else {
            try {
                exportEvents();
            } catch (ForecastArchiverException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns false for a missing configuration, for neither run present, or for a wrong archive
     * type. It throws when the export directory is absent. The data source is stored before the
     * import-only return, so both paths have it.
     */
    private boolean init(DataStore dataStore) throws Exception {
        myArchiveRun = (ArchiveRunComplexType) getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
        if (myArchiveRun == null) {
            log.warn("ThresholdEventsArchiver.Warn: No ThresholdEvent Archive Run configuration defined");
            return false;
        }
        myExportEventsRun = myArchiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
        myImportRun = myArchiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();
        if (myExportEventsRun == null && myImportRun == null) {
            log.warn("ThresholdEventsArchiver.Warn: No ThresholdEvent Import or Export Archive Run configuration defined");
            return false;
        }
        dataSource = dataStore.getDataSource();
        // An import-only configuration skips the archive type and export directory checks.
        if (myExportEventsRun == null) {
            return true;
        }

        ArchiveTypeStringType type = myExportEventsRun.getArchiveType();
        if (type == null) {
            log.error(String.format("ThresholdEventsArchiver.Error: Configuration file does not specify Archive Type, expected %s", ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
            return false;
        } else if (type.getType() != 1) {
            log.error(String.format("ThresholdEventsArchiver.Error: Configuration file is for Archive Type %s, expected %s", type.toString(), ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
            return false;
        }
        // The export directory comes from the outer archive run element, not from the export run.
        myExportDirectory = new File(myArchiveRun.getExportDirectory());
        if (!myExportDirectory.exists()) {
            throw new WorkflowPluginException("Archive export directory does not exist: " + myExportDirectory.getPath());
        }
        return true;
    }

    /**
     * export Threshold Events
     */
    private void exportEvents() throws Exception {
        log.info("Started export of ThresholdEvents to archive.");
        RelativePeriod relativePeriod;
        try {
            // A ValidationException and a null result both abort the export with a
            // WorkflowPluginException.
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(myExportEventsRun.getArchivePeriod());
        } catch (ValidationException e) {
            throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
        }
        if (relativePeriod == null) {
            throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
        }
        long time0 = getTaskRunDescriptor().getTime0();
        if (log.isInfoEnabled())
            log.info("Archive period time0: " + new Date(time0));
        // The relative period becomes an absolute window anchored at the task run's time0, not at
        // the current clock.
        Period archivePeriod = relativePeriod.getPeriod(time0);
        Date archivePeriodStart = archivePeriod.getStartDate();
        Date archivePeriodEnd = archivePeriod.getEndDate();
        if (log.isInfoEnabled())
            log.info("Archive period start: " + archivePeriodStart + " archive period end: " + archivePeriodEnd);
        getThresholdEvents(archivePeriod);
        // getThresholdEvents sets all three fields together or throws, so here they are either all
        // set or all still null.
        if (myNumExternalEvents == null ||
                myNumSimulatedEvents == null ||
                myThresholdEventKeys == null) {
            throw new ForecastArchiverException("Unable to determine ThresholdEvents from the database");
        }

        String format = "Found %d External ThresholdEvents and %d Simulated ThresholdEvents";
        if (log.isInfoEnabled())
            log.info(String.format(format, myNumExternalEvents, myNumSimulatedEvents));

        ExportThresholdEventsArchive exportArchive;
        exportArchive = new ExportThresholdEventsArchive(dataSource, myThresholdEventKeys);

        ZipArchive anArchiveManifest = createArchiveManifest(archivePeriod, myNumExternalEvents.intValue(), myNumSimulatedEvents.intValue());
        if (anArchiveManifest == null) {
            log.warn("ThresholdEventsArchiver.Warn: Archive manifest data not set");
        } else {
            exportArchive.setArchiveManifest(anArchiveManifest);
        }
        // The name uses the wall-clock time of the export rather than time0, at minute resolution.
        String fileName = "ThresholdEvents_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".zip";
        File archiveFile = new File(myExportDirectory, fileName);
        exportArchive.exportArchive(archiveFile);
        log.info("Finished export of ThresholdEvents to archive.");
    }

    /**
     * Builds the manifest with the region, the user, the creation time and an fssSource of
     * "masterControllerId.forecastingShellId". It holds a single Crossings entry carrying both
     * event counts and the archive period.
     */
    private ZipArchive createArchiveManifest(Period archivePeriod, int eventsExternal, int eventsSimulated) {
        log.info("Started creation of ArchiveManifest data.");
        ZipArchive aManifest = new ZipArchive();
        String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
        String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
        String theUser = "";
        // A pattern without regex metacharacters matches only the exact string "none", so the user
        // is filled in only then; otherwise it stays empty.
        if (theFssId.matches("none")) {
            theUser = FewsUtils.getTruncatedUserId();
        }
        // The region id is read from the currently active explorer system configuration.
        String theRegionId = FewsUtils.getRegionId(getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
        aManifest.setDescription("ThresholdEvents archive generated by Delft FEWS");
        aManifest.setRegionId(theRegionId);
        aManifest.setUser(theUser);
        aManifest.setCreationTime(new Date());
        aManifest.setFssSource(theMcId + "." + theFssId);
        ThresholdEvents events = new ThresholdEvents();
        Crossings crossings = new Crossings();
        ObservationPeriod observationPeriod = new ObservationPeriod();
        observationPeriod.setStartDate(archivePeriod.getStartDate());
        observationPeriod.setEndDate(archivePeriod.getEndDate());
        crossings.setEventsExternal(eventsExternal);
        crossings.setEventsSimulated(eventsSimulated);
        crossings.setObservationPeriod(observationPeriod);

        // The manifest always carries exactly one Crossings element.
        events.setCrossings(new Crossings[]{crossings});
        aManifest.setThresholdEvents(events);
        log.info("Finshed creating ArchiveManifest data.");
        return aManifest;
    }

    /**
     * Determine Threshold Events from the database relevant for
     * the provided archive period.
     *
     * @param queryPeriod
     * @throws ForecastArchiverException
     */
    private void getThresholdEvents(Period queryPeriod) throws ForecastArchiverException, InterruptedException {
        // Retries a limited number of times, with a delay, while the query keeps failing with
        // SQLRecoverableException; any other failure aborts at once. The map and counters are
        // rebuilt on each attempt, so rows read before a failed attempt are never counted twice.
        int attempts = 0;
        while (true) {
            try {
                // Fresh per attempt. The map is keyed by the concatenated ids so a repeated row
                // for the same event is stored and counted once.
                HashMap<String, String[]> map = new HashMap<String, String[]>();
                int numext = 0;
                int numsim = 0;
                ExtendedConnection connection = getDataStore().getDataSource().getConnection();
                try {

                    ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT taskRunId, eventEntryId, timeSeriesType FROM ThresholdEvents WHERE eventTime >= ? AND eventTime <= ? ");
                    // Both bounds are inclusive, so an event exactly at the period start or end is
                    // included.
                    preparedStatement.setTimestamp(1, queryPeriod.getStartTime());
                    preparedStatement.setTimestamp(2, queryPeriod.getEndTime());
                    try {
                        ExtendedResultSet resultSet = preparedStatement.executeQuery();
                        try {
                            while (resultSet.next()) {
                                String taskRunId = resultSet.getString(1);
                                String eventEntryId = resultSet.getString(2);
                                String timeSeriesType = resultSet.getString(3);
                                // For a key seen more than once, the first row returned decides
                                // whether that event counts as simulated or external.
                                String key = taskRunId + eventEntryId;
                                if (!map.containsKey(key)) {
                                    map.put(key, new String[]{taskRunId, eventEntryId});
                                    // Example: three rows with keys A, A and B, where A is
                                    // simulated and B is not, give numsim 1 and numext 1.
                                    if (TimeSeriesType.get(timeSeriesType).isSimulated()) numsim++;
                                    else numext++;
                                }
                            }
                        } finally {
                            // The finally blocks close the result set, then the statement, then
                            // the connection, even when reading a row throws.
                            resultSet.close();
                        }
                    } finally {
                        preparedStatement.close();
                    }
                } finally {
                    connection.close();
                }
                // Fields are assigned only after every row is read and the connection is closed,
                // so a failed attempt leaves them untouched.
                myNumExternalEvents = new Integer(numext);
                myNumSimulatedEvents = new Integer(numsim);
                // The set holds the same String[] pairs the map built. It becomes the key
                // collection for the export archive.
                myThresholdEventKeys = new HashSet(map.values());
                break;
            } catch (SQLRecoverableException e) {
                if (++attempts >= MAX_QUERY_ATTEMPTS) {
                    throw new ForecastArchiverException("While retrieving ThresholdEvents from database: " + ExceptionUtils.getMessage(e), e);
                }
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                // An interrupt during the pause propagates as InterruptedException rather than
                // being retried.
                Thread.sleep(QUERY_RETRY_DELAY_MILLIS);
            } catch (Exception e) {
                throw new ForecastArchiverException("While retrieving ThresholdEvents from database: " + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    /**
     * Lists archive files from the configured import directory using the task properties. It
     * imports them and then refreshes the data store so the imported records become visible.
     */
    private void importEvents() throws ForecastArchiverException {
        myImportFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(
                super.getDataStore(),
                myArchiveRun.getImportDirectory(),
                super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());
        try {
            // A null file list means there is nothing to import; the method returns without
            // refreshing the data store.
            if (myImportFiles == null)
                return;
            ArchiveImportWorkflowPlugin.importArchives(myImportFiles, super.getDataStore());
            super.getDataStore().refresh();
        } catch (Exception e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

    }
}
