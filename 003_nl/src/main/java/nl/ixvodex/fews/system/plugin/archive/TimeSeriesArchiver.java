/*
 * Runs as a workflow plugin that either imports archive files into the data store or exports time
 * series into a zip archive, depending on which run the unmarshalled configuration holds. run
 * first calls the base init and then the local init, which reads the configuration into the run
 * fields. It then imports when an import run is present and exports otherwise. Export resolves the
 * archive period from time0, queries matching localIntIds with SQL, builds a manifest with
 * per-module-instance threshold crossing counts and writes a zip into the export directory. Import
 * hands loading and importing to ArchiveImportWorkflowPlugin and then refreshes the data store.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.SQLRecoverableException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import nl.ixvodex.fews.archiveserver.gen.External;
import nl.ixvodex.fews.archiveserver.gen.ExternalData;
import nl.ixvodex.fews.archiveserver.gen.ThresholdCrossings;
import nl.ixvodex.fews.archiveserver.gen.ValidityPeriod;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.ImportArchiveRunComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Export or Import TimeSeries data to/from an archive.
 */
@Deprecated
public class TimeSeriesArchiver extends DeprecatedAbstractWorkflowPlugin {
	private static final Logger log = Logger.getLogger(TimeSeriesArchiver.class);

	/**
	 * Parsed archive run configuration, set by init; it also supplies the export and import
	 * directories.
	 */
	private ArchiveRunComplexType myArchiveRun = null;
	/**
	 * Set by init from the configuration choice element; null when the configuration has no export
	 * run.
	 */
	private ExportArchiveRunComplexType myExportTimeSeriesRun = null;
	/**
	 * Set by init; run checks this first, so a non-null import run wins over any export run.
	 */
	private ImportArchiveRunComplexType myImportRun = null;
	/**
	 * Only set for export runs, and only after init has confirmed the directory exists.
	 */
	private File myExportDirectory;
	/**
	 * Formats the current wall-clock time to the minute, with no separators, for the archive file
	 * name; it is not used for time0 or the archive period.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * Filled by importTimeSeries; null means there was nothing to import and the refresh is
	 * skipped.
	 */
	private File[] myImportFiles = null;

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception {
			// The base init must run first, because the local init reads getConfigFile and
			// getTaskRunDescriptor, which depend on state the base init stores.
			super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
			// A failed initialisation is only logged and the method returns normally, so the task
			// does not end with an exception.
			if (!init(dataStore)) {
				log.error("TimeSeriesArchiver.Error: Initialisation failed, cannot perform Archive Run.");
				return;
			}

			if (myImportRun != null) {
				try {
					importTimeSeries();
				}
				catch (ForecastArchiverException e) {
					// Archiver failures are rewrapped so callers only see WorkflowPluginException;
					// other exceptions propagate unchanged.
					throw new WorkflowPluginException(e.getMessage(), e);
				}
			}
			else {
				try {
					exportTimeSeries();
				}
				catch (ForecastArchiverException e) {
					throw new WorkflowPluginException(e.getMessage(), e);
				}
			}
	}

	/**
	 * Perform initialisation and validation of the plugin configuration.
	 * @param dataStore  runtime data store reference.
	 * @return true if successful, false otherwise.
	 * @throws Exception on error during configuration file unmarshal.
	 */
	private boolean init(DataStore dataStore) throws Exception {
		// Returns false for every configuration problem except a missing export directory, which
		// throws.
		myArchiveRun = (ArchiveRunComplexType)getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
		if (myArchiveRun == null) {
			log.warn("TimeSeriesArchiver.Warn: No Archive Export Run configuration defined");
			return false;
		}

		myExportTimeSeriesRun = myArchiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
		myImportRun = myArchiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();
		if ((myExportTimeSeriesRun == null) && (myImportRun == null)) {
			log.warn("TimeSeriesArchiver.Warn: No TimeSeries Export or Import Archive Run configuration defined.");
			return false;
		}

		// An import-only configuration needs no further checks; the archive type, export directory
		// and module instance ids are only validated for export runs.
		if (myExportTimeSeriesRun == null) {
			return true;
		}

		ArchiveTypeStringType type = myExportTimeSeriesRun.getArchiveType();
		if (type == null) {
			log.error(String.format("TimeSeriesArchiver.Error: Configuration file does not specify Archive Type, expected %s",
					                ArchiveTypeStringType.TIMESERIESARCHIVE.toString()));
			return false;
		}

		// Any type code other than the one checked here is rejected, and both the configured and
		// the expected type names are logged.
		if (type.getType() != 2) {
			log.error(String.format("TimeSeriesArchiver.Error: Configuration file is for Archive Type %s, expected %s",
					                type.toString(), ArchiveTypeStringType.TIMESERIESARCHIVE.toString()));
			return false;
		}

		myExportDirectory = new File(myArchiveRun.getExportDirectory());
		// Unlike the other checks, a missing directory throws, so the task fails instead of
		// quietly skipping the run.
		if (!myExportDirectory.exists()) {
			throw new WorkflowPluginException("Archive export directory does not exist: " + myExportDirectory.getPath());
		}

		String[] modIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();
		if (modIds == null) {
			log.warn("TimeSeriesArchiver.Warn: No ModuleInstanceIds of TimeSeries to archive configured.");
			return false;
		}
		// At least one id is required, because getLocalIntIdList builds its SQL with one leading
		// placeholder and binds the first id to parameter 1.
		if (modIds.length == 0) {
			log.warn("TimeSeriesArchiver.Warn: No ModuleInstanceIds of TimeSeries to archive configured.");
			return false;
		}

		return true;
	}

	/**
	 * Export order: resolve the period, collect ids, stop if none, build the manifest, then write
	 * the zip. No file is created when no series match.
	 */
	private void exportTimeSeries() throws Exception {
		log.info("Started export of TimeSeries to archive.");

		// Determine the archive period.

		RelativePeriod relativePeriod = null;
		try {
			// Castor validation errors and a missing period both become WorkflowPluginException,
			// which run does not rewrap.
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(myExportTimeSeriesRun.getArchivePeriod());
		}
		catch (ValidationException e) {
			throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
		}
		if (relativePeriod == null) {
			throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");
		}

		long time0 = getTaskRunDescriptor().getTime0();
		if (log.isInfoEnabled()) {
			log.info("Archive period time0: " + new Date(time0));
		}
		// The window is resolved against the task's time0 rather than the clock, so two runs with
		// the same time0 select the same window.
		Period archivePeriod = relativePeriod.getPeriod(time0);
		Date archivePeriodStart = archivePeriod.getStartDate();
		Date archivePeriodEnd   = archivePeriod.getEndDate();
		if (log.isInfoEnabled()) {
			log.info("Archive period start: " + archivePeriodStart + " archive period end: " + archivePeriodEnd);
		}

		// Retrieve all TimeSeries IDs from database that match the archive criteria
		LocalIntIdList archiveIntIdList = getLocalIntIdList(archivePeriod);

		if (archiveIntIdList.size() == 0) {
			log.warn("TimeSeriesArchiver.EmptyList: No TimeSeries found that match the criteria for this archive run. No archive will be written.");
			return;
		}

		if (log.isInfoEnabled()) {
			log.info(String.format("Found %d TimeSeries records to store in archive.", archiveIntIdList.size()));
		}

		// The exporter receives the resolved id list and the runs object; the manifest is attached
		// afterwards and the file is only written by exportArchive.
		ExportTimeSeriesArchive exportArchive = new ExportTimeSeriesArchive(archiveIntIdList, super.getDataStore().getRuns());

	   // Now generate manifest data to archive:
		ZipArchive anArchiveManifest = createArchiveManifest(archivePeriod);
		if (anArchiveManifest == null) {
			log.warn("TimeSeriesArchiver.Warn: Archive manifest data not set");
		}
		else {
		 	exportArchive.setArchiveManifest(anArchiveManifest);
	   }

		// Now create archive file object:
		String fileName = "TimeSeries_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".zip";
		// The name comes from the current time, e.g. prefix, twelve digits, then ".zip", placed
		// inside the validated export directory.
		File archiveFile = new File(myExportDirectory, fileName);

		// Export Archive
		exportArchive.exportArchive(archiveFile);
		log.info("Finished export of TimeSeries to archive.");
	}

	/**
	 * Create archive manifest data object.
	 * @param archivePeriod Date period of archive run
	 * @return archive manifest data object.
	 * @throws Exception  possibly an ArchiveServer API error occurred.
	 */
	private ZipArchive createArchiveManifest(Period archivePeriod) throws Exception {
		// Fills the header fields from the task run descriptor and the active explorer config,
		// then adds one external data entry per configured module instance.
		log.info("Started creation of ArchiveManifest data.");
		ZipArchive aManifest = new ZipArchive();

		   // Do Header:
		String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
		String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
		String theUser = "";
		// matches tests the whole string, so the user is only filled in when the shell id is
		// exactly "none"; otherwise the user stays an empty string.
		if (theFssId.matches("none")) {
		   theUser = FewsUtils.getTruncatedUserId();
		}	

		String theRegionId = FewsUtils.getRegionId(getDataStore().getConfig().getSystemConfigFiles()
			.getActive(SystemConfigType.EXPLORER));
								
		aManifest.setRegionId(theRegionId);
		aManifest.setUser(theUser);	
		aManifest.setCreationTime(new Date());
		// The source is the master controller id and the shell id joined by a dot.
		aManifest.setFssSource(theMcId + "." + theFssId);
		aManifest.setDescription("TimeSeries archive generated by Delft FEWS");

		// Do External Data level in manifest:
		aManifest.setExternalData(getTimeSeriesManifestData(archivePeriod));			  
		log.info("Finshed creating ArchiveManifest data.");
		return aManifest;		
	}

	/**
	 * Gather data to populate archive manifest TimeSeries data section.
	 * @param archivePeriod  date period of data to archive
	 * @return ExternalData object filled with required data.
	 * @throws Exception on error while attempting data retrieval.
	 */
	private ExternalData getTimeSeriesManifestData(Period archivePeriod) throws Exception {

		ExternalData externalData;
		ThresholdCrossings crossings;
		int numExternal;
		int numSimulated;
		ValidityPeriod validityPeriod;

		// Retrieve all threshold events from the database
		DataStore dataStore = super.getDataStore();

		// Events are grouped into a table keyed by module instance id so that each configured id
		// can be counted with a single lookup.
		ThresholdEventsStorage thresholdEventsTable =
				dataStore.getRunsStorage().getThresholdEventsStorage();

		Hashtable<String, ArrayList<ThresholdEvent>> thresholdEventsHash =
					new Hashtable<String, ArrayList<ThresholdEvent>>();
		try {
			ThresholdEvent[] events =
					thresholdEventsTable.getAllEvents(
							getTaskRunDescriptor().getRunTime().getRegionConfig().getThresholdGroups(),
							dataStore.getRuns().getSystemActivityDescriptors(),
							Long.MIN_VALUE);

			// Sort results into a Hashtable of events per ModuleInstance id
			for (int i = 0; i < events.length; i++) {
				ThresholdEvent event = events[i];
				String eventModuleInstanceId = event.getModuleInstanceId();
				if (thresholdEventsHash.containsKey(eventModuleInstanceId)) {
					thresholdEventsHash.get(eventModuleInstanceId).add(event);
				}
				else {
					ArrayList<ThresholdEvent> list = new ArrayList<ThresholdEvent>();
					list.add(event);
					thresholdEventsHash.put(eventModuleInstanceId, list);
				}
			}
		}
		catch (DataStoreException e) {
			// A storage failure is only logged; the table stays empty, so every entry is still
			// written with zero crossings.
			log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}

		// Create list of TimeSeries for archive
		externalData = new ExternalData();
		String[] moduleInstanceIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();
		// One External is added for every configured id, even when it has no events, in which case
		// both counts are zero.
		for (int i = 0; i < moduleInstanceIds.length; i++) {

			numSimulated = 0;
			numExternal  = 0;

			String Id = moduleInstanceIds[i];

			// retrieve all Events for this moduleInstance Id
			ArrayList<ThresholdEvent> crossingsList = thresholdEventsHash.get(Id);
			if (crossingsList != null) {
				for (ThresholdEvent event : crossingsList) {
	  	 	   // Each event counts once, e.g. three events for an id, two of them simulated, give
	  	 	   // simulated 2 and external 1.
	  	 	   if (event.getTimeSeriesType().isSimulated()) {
	  	 		   numSimulated += 1;
	  	 	   }
				else {
	  	 		numExternal += 1;
	  	 	   }
				}
			}

			External external = new External();
	  	 	external.setExternalDataType(Id);
	  	 	validityPeriod = new ValidityPeriod();
	  	 	// Every entry gets the whole archive period as its validity period.
	  	 	validityPeriod.setStartDate(archivePeriod.getStartDate());
	  	 	validityPeriod.setEndDate(archivePeriod.getEndDate());
	  	 	external.setValidityPeriod(validityPeriod);
	  	 	crossings = new ThresholdCrossings();
	  	 	crossings.setEventsExternal(numExternal);
	  	 	crossings.setEventsSimulated(numSimulated);
	  	 	external.setThresholdCrossings(crossings);

			externalData.addExternal(external);
		}

		return externalData;
	}


	/**
	 * Retries the full query on SQLRecoverableException with no limit and no delay, opening a new
	 * connection each time; any other exception ends the loop as ForecastArchiverException.
	 */
	private LocalIntIdList getLocalIntIdList(Period queryPeriod) throws ForecastArchiverException, InterruptedException {
		while (true) {
			try {
				//Determine TimeSeries localIntIds to archive:
				IntSet   anIntSet = new IntSet();
				String[] moduleInstanceIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();
				int numIds = moduleInstanceIds.length;
				StringBuilder theSQLBuilder = new StringBuilder();
				// With three ids the text is "(moduleInstanceId = ? OR moduleInstanceId = ? OR
				// moduleInstanceId = ?) AND endTime >= ? AND beginTime <= ?", so a series matches
				// when its span overlaps the period at any point.
				theSQLBuilder.append("SELECT localIntId FROM TimeSeries WHERE (moduleInstanceId = ? ");
				for (int i = 1; i < numIds; ++i){
					theSQLBuilder.append(" OR moduleInstanceId = ?");
				}
				theSQLBuilder.append(") AND endTime >= ? AND beginTime <= ?");
				String theSQL = theSQLBuilder.toString();
				ExtendedConnection connection = super.getDataStore().getDataSource().getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement(theSQL);
					try {
						for (int i = 0; i < numIds; ++i){
							statement.setString(i + 1, moduleInstanceIds[i]);
						}
						// The time placeholders follow the id placeholders, e.g. with three ids
						// the start binds to 4 and the end to 5.
						statement.setTimestamp(numIds + 1, queryPeriod.getStartTime());
						statement.setTimestamp(numIds + 2, queryPeriod.getEndTime());
						ExtendedResultSet resultSet = statement.executeQuery();
						try {
							while (resultSet.next()) anIntSet.add(resultSet.getInt(1));
						}
						finally {
							// The result set, statement and connection are closed in reverse order
							// of opening, even when binding or the query fails.
							resultSet.close();
						}
					}
					finally {
						statement.close();
					}
				}
				finally {
					connection.close();
				}
				TimeSeriesBlobs blobs = super.getDataStore().getRuns().getTimeSeriesBlobs();
				// The raw ids from SQL are passed through the blob store with
				// TimeSeriesQueries.ALL, and the list it returns is what gets archived.
				return blobs.getLocalIntIdsByPassPrivateAccessForArchive(anIntSet, TimeSeriesQueries.ALL);
			}
			catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
			catch (Exception e) {
				throw new ForecastArchiverException("Error while retrieving TimeSeries from database: " +
						                            ExceptionUtils.getMessage(e), e);
			}
		}
	}


	private void importTimeSeries() throws ForecastArchiverException {

		// Loading happens outside the try block, so its exceptions propagate unwrapped.
		myImportFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(),
				myArchiveRun.getImportDirectory(), super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());

		try {

			// With no files, the method returns without importing or refreshing.
			if (myImportFiles == null) return;
			ArchiveImportWorkflowPlugin.importArchives(myImportFiles, super.getDataStore());

			// The refresh runs only after importArchives succeeds, so the data store can see the
			// imported series.
			super.getDataStore().refresh();
		}
		catch (Exception e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}
}
