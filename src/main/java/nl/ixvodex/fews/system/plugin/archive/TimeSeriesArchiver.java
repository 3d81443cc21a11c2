/*
 * Reads the archive run configuration of the current task run and then either imports archive
 * files or exports time series into a zip archive. run calls the base init, then the private init,
 * which unmarshals the configuration and fills the run fields. When an import run is configured,
 * run imports; otherwise it exports. Export resolves a relative period at the task run's time0 and
 * collects the localIntIds of the configured module instances' series that overlap that period. It
 * then builds a manifest with threshold crossing counts per module instance and writes a
 * timestamped zip. Import hands file selection and loading to ArchiveImportWorkflowPlugin and then
 * refreshes the data store.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import nl.ixvodex.fews.archiveserver.model.ExternalData;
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
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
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
 * This class exports and imports TimeSeries archive files.
 */

public class TimeSeriesArchiver extends AbstractWorkflowPlugin {
	private static final Logger log = Logger.getLogger(TimeSeriesArchiver.class);
	/**
	 * Unmarshalled in init; besides the run choice it supplies the export and import directories.
	 */
	private ArchiveRunComplexType myArchiveRun = null;

	/**
	 * Filled by init from the configuration choice; run exports only when myImportRun is null.
	 */
	private ExportArchiveRunComplexType myExportTimeSeriesRun = null;
	/**
	 * When non-null, run imports, whatever the export settings are.
	 */
	private ImportArchiveRunComplexType myImportRun = null;

	/**
	 * Set and checked for existence in init only when an export run is configured.
	 */
	private File myExportDirectory;
	/**
	 * Gives twelve digits from year to minute, so two exports in the same minute get the same file
	 * name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

	/**
	 * Set by importTimeSeries; null means there is nothing to import.
	 */
	private File[] myImportFiles = null;

	/**
	 * A false result from init is only logged, so the task ends without an error; only a failed
	 * unmarshal, a missing export directory or a failing import or export raises a
	 * WorkflowPluginException.
	 */
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
		throws WorkflowPluginException, DataStoreException {
		// call the init method to set all
		// instance variables of the base class
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

		if(!init(dataStore)) {
			log.error("TimeSeriesArchiver.Error: Initialisation failed, cannot perform Archive Run.");
			return;
		}

		// Import is chosen first, so a configuration with both runs never exports.
		if(myImportRun != null) {
			try {
				importTimeSeries();
			} catch(ForecastArchiverException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
		} else {
			// are assuming an archive export is needed
			try {
				exportTimeSeries();
			} catch(ForecastArchiverException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}

		}
	}

	/**
	 * Returns false for absent or unusable configuration and throws for unmarshal failures or a
	 * missing export directory. An import-only configuration returns true before the export
	 * checks, so it needs neither an archive type nor an export directory.
	 */
	@SuppressWarnings("boxing")
	private boolean init(DataStore dataStore)
		throws WorkflowPluginException {
		try {
			myArchiveRun = getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
		} catch(DataStoreException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		if(myArchiveRun == null) {
			log.warn("TimeSeriesArchiver.Warn: No Archive Export Run configuration defined");
			return false;
		}

		myExportTimeSeriesRun = myArchiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun();
		myImportRun = myArchiveRun.getArchiveRunComplexTypeChoice().getImportArchiveRun();
		if((myExportTimeSeriesRun == null) && (myImportRun == null)) {
			log.warn("TimeSeriesArchiver.Warn: No TimeSeries Export or Import Archive Run configuration defined.");
			return false;
		}

		// it is OK if myExportTimeSeries is null so we can import - if it
		// is not null it has to be for TimeSeriesArchive
		if(myExportTimeSeriesRun == null)
			return true;

		// The type must be present and its code must be 2; any other code is rejected with false.
		ArchiveTypeStringType type = myExportTimeSeriesRun.getArchiveType();
		if(type == null) {
			log.error(String.format(
				"TimeSeriesArchiver.Error: Configuration file does not specify Archive Type, expected %s",
				ArchiveTypeStringType.TIMESERIESARCHIVE.toString()));
			return false;
		}
		// 2 is the type code of the time series archive
		if(type.getType() != 2) {
			log.error(String.format(
				"TimeSeriesArchiver.Error: Configuration file is for Archive Type %s, expected %s",
				type.toString(), ArchiveTypeStringType.TIMESERIESARCHIVE.toString()));
			return false;
		}

		// Only existence is checked, not whether the path is a writable directory.
		myExportDirectory = new File(myArchiveRun.getExportDirectory());
		if(!myExportDirectory.exists()) {
			throw new WorkflowPluginException(
				"Archive export directory does not exist: " + myExportDirectory.getPath());
		}

		// Null and empty arrays are both rejected, and later code depends on this: the SQL builder
		// always writes the first placeholder, and the manifest loop reads the array without a
		// null check.
		String[] modIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();
		if(modIds == null) {
			log.warn("TimeSeriesArchiver.Warn: No ModuleInstanceIds of TimeSeries to archive configured.");
			return false;
		}
		if(modIds.length == 0) {
			log.warn("TimeSeriesArchiver.Warn: No ModuleInstanceIds of TimeSeries to archive configured.");
			return false;
		}

		return true;
	}

	/**
	 * Steps in order: resolve the period, collect ids, stop if there are none, build the manifest,
	 * then write the zip.
	 */
	private void exportTimeSeries()
		throws WorkflowPluginException, ForecastArchiverException {
		log.info("Started export of TimeSeries to archive.");
		RelativePeriod relativePeriod = null;
		try {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(myExportTimeSeriesRun.getArchivePeriod());
		} catch(ValidationException e) {
			throw new WorkflowPluginException("Error determining Archiving period: " + ExceptionUtils.getMessage(e), e);
		}
		if(relativePeriod == null)
			throw new WorkflowPluginException("Error determining Archiving period: relative period is not defined.");

		// use t0 of task run descriptor to determine period
		long time0 = getTaskRunDescriptor().getTime0();
		log.info("Archive period time0: " + new Date(time0));

		// The period is relative to the task run's time0, not to the current clock.
		Period archivePeriod = relativePeriod.getPeriod(time0);
		Date archivePeriodStart = archivePeriod.getStartDate();
		Date archivePeriodEnd = archivePeriod.getEndDate();
		log.info("Archive period start: " + archivePeriodStart + " archive period end: " + archivePeriodEnd);

		// first create a list of localIntIds we will use to query
		LocalIntIdList archiveIntIdList = getLocalIntIdList(archivePeriod);

		// With no matching series, neither a manifest nor a file is produced.
		if(archiveIntIdList.size() == 0) {
			log.warn("TimeSeriesArchiver.EmptyList: No TimeSeries found that match the criteria for this archive run. No archive will be written.");
			return;
		}

		log.info(String.format("Found %d TimeSeries records to store in archive.", archiveIntIdList.size()));

		ExportTimeSeriesArchive exportArchive = new ExportTimeSeriesArchive(archiveIntIdList, super.getDataStore().getRuns());
		ZipArchive anArchiveManifest = createArchiveManifest(archivePeriod);

		if(anArchiveManifest == null)
			log.warn("TimeSeriesArchiver.Warn: Archive manifest data not set");
		else
			exportArchive.setArchiveManifest(anArchiveManifest);

		// have tables, ready for export
		String fileName = "TimeSeries_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".zip";

		// The name uses the wall clock at export time, not time0.
		File archiveFile = new File(myExportDirectory, fileName);
		exportArchive.exportArchive(archiveFile);

		log.info("Finished export of TimeSeries to archive.");
	}

	/**
	 * The user name is filled only when the forecasting shell id is exactly "none", because
	 * matches needs the whole string to match; otherwise it stays empty. The FSS source is the
	 * master controller id and the shell id joined by a dot.
	 */
	private ZipArchive createArchiveManifest(Period archivePeriod)
		throws ForecastArchiverException {
		log.info("Started creation of ArchiveManifest data.");
		ZipArchive aManifest = new ZipArchive();
		String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
		String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
		String theUser = "";
		if(theFssId.matches("none"))
			theUser = System.getProperty("user.name");
		String theRegionId = FewsInstance.getRegionId();

		aManifest.setRegionId(theRegionId);
		aManifest.setUserName(theUser);
		aManifest.setCreationTime(new Date());
		aManifest.setFssSource(theMcId + "." + theFssId);
		aManifest.setDescription("TimeSeries archive generated by Delft FEWS");

		addTimeSeriesManifestData(aManifest, archivePeriod);
		log.info("Finshed creating ArchiveManifest data.");
		return aManifest;
	}

	/**
	 * Groups every threshold event by module instance id, then writes one ExternalData entry per
	 * configured id with its simulated and external crossing counts. For example, with ids A and B
	 * and events A simulated, A external, A simulated, A gets 2 simulated and 1 external, and B
	 * gets 0 and 0.
	 */
	private void addTimeSeriesManifestData(ZipArchive aManifest, Period archivePeriod)
		throws ForecastArchiverException {

		Hashtable<String, ArrayList<ThresholdEvent>> thresholdEventsHash = new Hashtable<>();
		ThresholdEventsStorage thresholdEventsTable = super.getDataStore().getRunsStorage()
			.getThresholdEventsStorage();
		// If reading events fails, the error is only logged, and every entry is still written with
		// zero counts.
		try {
			ThresholdEvent[] events = thresholdEventsTable.getAllEvents(super.getDataStore().getConfig()
				.getDefaultRegionConfig().getThresholdGroups());
			for(int i = 0; i < events.length; i++) {
				ThresholdEvent event = events[i];
				String eventModuleInstanceId = event.getModuleInstanceId();
				if(thresholdEventsHash.containsKey(eventModuleInstanceId))
					thresholdEventsHash.get(eventModuleInstanceId).add(event);
				else {
					ArrayList<ThresholdEvent> list = new ArrayList<ThresholdEvent>();
					list.add(event);
					thresholdEventsHash.put(eventModuleInstanceId, list);
				}
			}
		} catch(DataStoreException e) {
			log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}

		String[] moduleInstanceIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();
		for(int i = 0; i < moduleInstanceIds.length; i++) {

			int numSimulated = 0;
			int numExternal = 0;
			String Id = moduleInstanceIds[i];
			ArrayList<ThresholdEvent> crossingsList = thresholdEventsHash.get(Id);
			// Events of module instances that are not configured are never counted.
			if(crossingsList != null) {
				for(ThresholdEvent event : crossingsList) {
					if(event.getTimeSeriesType().isSimulated())
						numSimulated++;
					else
						numExternal++;
				}
			}
			// if the crossingsList is null, an entry is still stored for the module instance

			ExternalData external = new ExternalData();
			// The external data type field carries the module instance id.
			external.setExternalDataType(Id);

			external.setStartDate(archivePeriod.getStartDate());
			external.setEndDate(archivePeriod.getEndDate());

			external.setCrossingEventsExternal(numExternal);
			external.setCrossingEventsSimulated(numSimulated);

			aManifest.addExternalData(external);
		}
	}

	/**
	 * Queries the ids of series from the configured module instances that overlap the period. With
	 * three ids the SQL reads (moduleInstanceId = ? OR moduleInstanceId = ? OR moduleInstanceId =
	 * ?) AND endTime >= ? AND beginTime <= ?, binding ids to placeholders 1 to 3, the start to 4
	 * and the end to 5. A series that only touches a period boundary still matches.
	 */
	private LocalIntIdList getLocalIntIdList(Period queryPeriod)
		throws ForecastArchiverException {
		// local Int Ids are ints, so use an IntSet to maintain a list of them
		IntSet anIntSet = new IntSet();
		// This empty list is replaced by the result of the blob lookup below.
		LocalIntIdList resultList = new LocalIntIdList(0);

		try {
			// create a select statement on TimeSeries table.
			// we only want the localIntIds
			String[] moduleInstanceIds = myExportTimeSeriesRun.getIncludeModuleInstanceId();

			// init has already ensured numIds is at least one, so the clause in brackets is never
			// empty.
			int numIds = moduleInstanceIds.length;
			StringBuilder theSQLBuilder = new StringBuilder();
			theSQLBuilder.append("SELECT localIntId FROM TimeSeries WHERE (moduleInstanceId = ? ");

			for(int i = 1; i < numIds; i++)
				theSQLBuilder.append(" OR moduleInstanceId = ?");

			theSQLBuilder.append(") AND endTime >= ? AND beginTime <= ?");

			String theSQL = theSQLBuilder.toString();
			// Nested try/finally blocks close the result set, statement and connection in reverse
			// order, even when the query fails.
			final ExtendedConnection connection = getDataStore().getDataSource().getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement(theSQL);
				try {
					for(int i = 0; i < numIds; i++) {
						statement.setString(i + 1, moduleInstanceIds[i]);
					}
					// The parameter indexes follow the id placeholders: numIds + 1 for the start
					// and numIds + 2 for the end.
					statement.setTimestamp(numIds + 1, new Timestamp(queryPeriod.getStartTime()));
					statement.setTimestamp(numIds + 2, new Timestamp(queryPeriod.getEndTime()));

					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						while(resultSet.next()) {
							// add returned localIntIds to the IntSet
							anIntSet.add(resultSet.getInt(1));
						}
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}

			// call TimeseriesBlobs.getLocalIntIds() to get the localIntIds we want
			TimeSeriesBlobs blobs = super.getDataStore().getRuns().getTimeSeriesBlobs();
			// The IntSet has already removed duplicate localIntIds returned by the query. Any
			// exception in this block is rethrown as a ForecastArchiverException, so exportTimeSeries
			// fails and writes no archive.
			resultList = blobs.getLocalIntIds(anIntSet, TimeSeriesQueries.ALL);
		} catch(Exception e) {
			// Every failure, SQL errors included, is wrapped in a single exception type, which run
			// turns into a WorkflowPluginException.
			throw new ForecastArchiverException("While retrieving TimeSeries from database: " + ExceptionUtils.getMessage(e), e);
		}

		return resultList;
	}

	/**
	 * The task properties of the task descriptor are passed along so the helper can choose which
	 * files in the import directory to load.
	 */
	private void importTimeSeries()
		throws ForecastArchiverException {
		// this method will get the files we need to import, then call the corresponding import method
		// on ArchiveImportWorkflowPlugin
		myImportFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(),
			myArchiveRun.getImportDirectory(),
			super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());

		// now that we have the files to archiveImport, we call importArchive
		try {
			// With no files, the method returns without refreshing the data store.
			if(myImportFiles == null)
				return;
			ArchiveImportWorkflowPlugin.importArchives(myImportFiles, super.getDataStore());
			// The refresh runs only after importArchives returns without a DataStoreException.
			super.getDataStore().refresh();
		} catch(DataStoreException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}
}
