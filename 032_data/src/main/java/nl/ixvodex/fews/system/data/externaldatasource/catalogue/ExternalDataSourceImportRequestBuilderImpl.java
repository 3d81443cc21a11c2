/*
 * Coordinates seamless import of archived time series by fanning each request out to an ordered
 * list of archive integrations: the open archive, an optional external CF-compliant NetCDF storage
 * and an optional archive database. scheduleNewDataImportRequests decides whether any import is
 * needed and records the headers, arrays, period and flags that
 * buildExternalDataSourceImportRequests later passes to every integration, so it must be called
 * first. The integrations fill their own primary and secondary queues, which
 * importFromPrimaryQueue, importFromSecondaryQueue and clearDataImportRequestQueue drain or reset.
 * Search methods return the first non-empty answer in list order and add their elapsed time to a
 * RunTimeStatistics timer. searchTaskRuns also turns archived task runs into module run
 * descriptors registered in the data store.
 */
package nl.ixvodex.fews.system.data.externaldatasource.catalogue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseLoader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.HeaderProvider;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.ArchiveDatabaseSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.NetcdfStorageSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.OpenArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.SimulatedTaskRunInfo;
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSourceImportRequestBuilder;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalDataSourceImportRequestBuilderImpl implements ExternalDataSourceImportRequestBuilder, None
{

	private static final Logger log = LogManager.getLogger();

	/**
	 * Singleton implementation that acts as null-object.
	 */
	public static final ExternalDataSourceImportRequestBuilder NONE = new ExternalDataSourceImportRequestBuilder()
	{

		// Every override in this instance returns an empty set, list or map, or false, and every
		// void method does nothing, so callers can hold it in place of a real builder without null
		// checks.
		@Override
		public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] timeStepTimes, int timeZoneOffset)
		{
			return Collections.emptySet();
		}

		@Override
		public boolean hasQueuedSecondaryDataImportRequests()
		{
			return false;
		}

		@Override
		public void importFromPrimaryQueue()
		{

		}

		@Override
		public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> yearsTimeZero, Period downloadPeriod)
		{

		}

		@Override
		public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period timezeroPeriod, int timeZoneOffsetInMinutes)
		{
			return Clasz.longs.emptyList();
		}

		@Override
		public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets pathsFromFewsArchive, Period timezeroPeriod, int timeZoneOffsetInMinutes)
		{
			return Collections.emptyMap();
		}

		@Override
		public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period downloadPeriod)
		{
			return Collections.emptySet();
		}

		@Override
		public void buildExternalDataSourceImportRequests()
		{
		}

		@Override
		public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets pathsFromFewsArchive, Period downloadPeriod)
		{
			return Clasz.longs.emptyList();
		}

		@Override
		public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays, Period downloadPeriod, boolean allowDownloadingSimulatedDataSets, Period maximumSearchPeriod)
		{
			return false;
		}

		@Override
		public boolean hasQueuedPrimaryDataImportRequests()
		{
			return false;
		}

		@Override
		public void clearDataImportRequestQueue()
		{

		}

		@Override
		public void importFromSecondaryQueue()
		{

		}

		@Override
		public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period timezeroPeriod, int timeZoneOffsetInMinutes, RegionConfig regionConfig)
		{
			return Collections.emptySet();
		}

		@Override
		public void dispose()
		{
		}
	};

	/**
	 * Request state written by scheduleNewDataImportRequests and read by
	 * buildExternalDataSourceImportRequests; the arrays and headers stay null until the first
	 * schedule call.
	 */
	private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = null;
	private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
	/**
	 * Period.NEVER is compared by identity and means that no maximum forecast search period is
	 * set; only then are stitched simulated historical requests built and SIMULATED_HISTORICAL
	 * gaps checked.
	 */
	private Period forecastSearchPeriod = Period.NEVER;
	/**
	 * Keys of the external historical groups selected by the last schedule call that found any;
	 * together with period they let a repeated identical request be recognised as nothing new.
	 */
	private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
	private Period period = null;
	private boolean allowDownloadingSimulatedDataSets = false;
	private CatalogueClient catalogueClient;
	private DataStore dataStore;
	private final RegionConfig regionConfig;
	/**
	 * List order is the lookup priority for every first-non-empty search; the open archive
	 * integration is always first.
	 */
	private final List<ArchiveSeamlessIntegration> archiveSeamlessIntegrations = new ArrayList<>();

	@Override
	public void importFromPrimaryQueue()
	{
		// Each integration drains its own queue in list order.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			importer.importFromPrimaryQueue();
	}

	@Override
	public void importFromSecondaryQueue()
	{
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			importer.importFromSecondaryQueue();
	}

	public ExternalDataSourceImportRequestBuilderImpl(CatalogueClient catalogueClient, DataStore dataStore, boolean importArchiveNetCdf, boolean importArchiveDatabase)
	{
		this.dataStore = dataStore;
		// Region config is unmarshalled once here and shared with every integration and with the
		// workflow fallback used when module runs are created.
		this.regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		this.catalogueClient = catalogueClient;
		Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
		ArchiveSeamlessIntegration openArchiveIntegration= new OpenArchiveSeamlessIntegration(dataStore, this.catalogueClient, regionConfig, importArchiveNetCdf);
		archiveSeamlessIntegrations.add(openArchiveIntegration);

		// The NetCDF storage integration is added only when at least one external CF-compliant
		// storage is configured.
		if(!archives.getExternalCFCompliantNetCdfStorages().isEmpty())
		{
			ArchiveSeamlessIntegration netcdfStorageIntegration = new NetcdfStorageSeamlessIntegration(dataStore, this.catalogueClient, regionConfig);
			archiveSeamlessIntegrations.add(netcdfStorageIntegration);
		}

		// A failure while loading the archive database reader is logged and that integration is
		// left out, so the builder still works with the other integrations.
		if(archives.getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE)
		{
			try
			{
				HeaderProvider headerProvider = new HeaderProvider(regionConfig, dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), false);
				ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader = ArchiveDatabaseLoader.loadReader(
						archives.getArchiveDatabaseSettings(), getClass().getClassLoader(), importArchiveDatabase, headerProvider);
				ArchiveDatabaseSeamlessIntegration archiveDatabaseSeamlessIntegration = new ArchiveDatabaseSeamlessIntegration(
						archiveDatabaseTimeSeriesReader, dataStore, regionConfig);
				archiveSeamlessIntegrations.add(archiveDatabaseSeamlessIntegration);
			}
			catch(Exception e)
			{
				log.error(e);
			}
		}
	}

	@Override
	public void dispose()
	{
		// After dispose the data store is null, so searchTaskRuns must not be called again; every
		// integration is disposed as well.
		catalogueClient = null;
		dataStore = null;
		archiveSeamlessIntegrations.forEach(Disposable::dispose);
	}

	@Override
	public Location getLocation(String locationId)
	{
		// Returns the first alias that an integration resolves, or Location.NONE when none of them
		// knows the id.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
		{
			Location location = importer.getLocationAlias(locationId);
			if(location != Location.NONE)
				return location;
		}
		return Location.NONE;
	}

	@Override
	public void buildExternalDataSourceImportRequests()
	{
		// Observed data requests are always built for every integration, using the period and
		// arrays stored by the last scheduleNewDataImportRequests call.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			importer.createImportRequestsForObservedData(period, timeSeriesArrays);

		if (forecastSearchPeriod == Period.NEVER)
		{
			for (ArchiveSeamlessIntegration importer : archiveSeamlessIntegrations)
				importer.createImportRequestForStitchedSimulatedHistorical(period, timeSeriesArrays);
		}

		// Requests for external forecasts and simulated data sets are built only when the last
		// schedule call allowed simulated downloads.
		if (!allowDownloadingSimulatedDataSets)
			return;
		Set<FewsTimeSeriesHeader> externalForecastHeaders = getExternalForecastHeaders();
		if (!externalForecastHeaders.isEmpty())
		{
			for (ArchiveSeamlessIntegration importer : archiveSeamlessIntegrations)
				importer.createImportRequestsForExternalForecasts(new FewsTimeSeriesHeaders(externalForecastHeaders));
		}

		Set<FewsTimeSeriesHeader> simulatedHeaders = getSimulatedHeaders();
		if (!simulatedHeaders.isEmpty())
		{
			for (ArchiveSeamlessIntegration importer : archiveSeamlessIntegrations)
				importer.createImportRequestsForSimulatedData(new FewsTimeSeriesHeaders(simulatedHeaders), timeSeriesArrays, forecastSearchPeriod);
		}
	}

	/**
	 * Selects headers of type EXTERNAL_FORECASTING that are flagged to be downloaded from the
	 * archive; same test as downloadExternalForecasts, but collecting every match.
	 */
	private Set<FewsTimeSeriesHeader> getExternalForecastHeaders()
	{
		Set<FewsTimeSeriesHeader> result = new HashSet<>();
		for(int s = 0; s < fewsTimeSeriesHeaders.size(); s++)
		{
			FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(s);
			if(fewsTimeSeriesHeader.getTimeSeriesType()== TimeSeriesType.EXTERNAL_FORECASTING && fewsTimeSeriesHeader.isDownloadFromArchive())
				result.add(fewsTimeSeriesHeader);
		}
		return result;
	}

	/**
	 * Selects simulated headers produced by archive integration, judged either by the header's own
	 * single system activity or by the system activity of its task run.
	 */
	private Set<FewsTimeSeriesHeader> getSimulatedHeaders()
	{
		Set<FewsTimeSeriesHeader> headers = new HashSet<>();
		for(int s = 0; s < fewsTimeSeriesHeaders.size(); s++)
		{
			FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(s);
			if(!header.getTimeSeriesType().isSimulated())
				continue;
			if(!(header.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION
				|| header.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION))
				continue;

			headers.add(header);
		}
		return headers;
	}

	@Override
	public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> yearsTimeZero, Period downloadPeriod)
	{
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			importer.scheduleDownloadForYearlyPeriod(fewsTimeSeriesHeaders, yearsTimeZero, downloadPeriod);
	}

	@Override
	public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period downloadPeriod)
	{
		// The first integration that reports any year wins; the years of later integrations are
		// not merged in.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
		{
			Set<Integer> availableYears = importer.getAvailableYears(fewsTimeSeriesHeaders, downloadPeriod);
			if(!availableYears.isEmpty())
				return availableYears;
		}

		return Collections.emptySet();
	}

	@Override
	public Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period timezeroPeriod)
	{
		// The timer update sits in finally so the elapsed time is counted on early return and on
		// exception alike.
		long startTime = System.nanoTime();
		try
		{
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				Set<String> ids = importer.getModuleInstanceIdsFromArchive(timezeroPeriod, timeSeriesSet, location, ensemble);
				if(!ids.isEmpty())
					return ids;
			}
			return Collections.emptySet();
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_MODULE_INSTANCE_IDS);
		}
	}

	@Override
	public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] timeStepTimes, int timeZoneOffsetInMinutes)
	{
		long startTime = System.nanoTime();
		try
		{
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				Set<String> members = importer.getEnsembleMembers(timeSeriesSet, location, ensemble, timeStepTimes, timeZoneOffsetInMinutes);
				if(!members.isEmpty())
					return members;
			}
			return Collections.emptySet();
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_ENSEMBLES);
		}
	}

	@Override
	public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets pathsFromFewsArchive, Period downloadPeriod)
	{
		long startTime = System.nanoTime();
		try
		{
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				LongUnmodifiableList times = importer.getAvailableTimesForObservedData(pathsFromFewsArchive, downloadPeriod);
				if(!times.isEmpty())
					return times;
			}
			return Clasz.longs.emptyList();
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_OBSERVED_TIMES);
		}
	}

	@Override
	public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period timezeroPeriod, int timeZoneOffsetInMinutes, RegionConfig regionConfig) throws DataStoreException
	{
		long startTime = System.nanoTime();
		try
		{
			// A LinkedHashSet keeps descriptors in integration order and drops duplicates, such as
			// the same existing module run reported by two integrations.
			Set<ModuleRunDescriptor> descriptors = new LinkedHashSet<ModuleRunDescriptor>();
			// A null or NEVER time-zero period yields an empty result without asking any
			// integration.
			if (timezeroPeriod == null || timezeroPeriod == Period.NEVER)
				return descriptors;
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				for (SimulatedTaskRunInfo task : importer.getSimulatedTaskRuns(timeSeriesSet, location, moduleInstanceDescriptor, ensemble, timezeroPeriod, timeZoneOffsetInMinutes))
				{
					ModuleRunDescriptor newTaskRun = createModuleRunDescriptors(moduleInstanceDescriptor, ensemble, regionConfig, task);
					if (newTaskRun == null)
						continue;
					descriptors.add(newTaskRun);
				}
			}
			return descriptors;
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.SEARCH_TASKRUNS);
		}
	}

	/**
	 * Reuses the module run already stored for this task run, module instance and ensemble;
	 * otherwise registers the task run as archived and adds a module run for it. Example: a task
	 * run id unknown to the data store with workflow id not in the region config falls back to the
	 * first forecast workflow before being registered.
	 */
	private ModuleRunDescriptor createModuleRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, RegionConfig regionConfig,
		SimulatedTaskRunInfo task) throws DataStoreException
	{
		String taskRunId = task.getTaskRunId();
		String workflowId = task.getWorkflowId();
		long createtime = task.getTimeZero();
		long dispatchtime = task.getDispatchTime();
		// A known task run alone is not enough; the module run for this module instance and
		// ensemble must exist too, or a new one is added below.
		if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null)
		{
			TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
			ModuleRunDescriptor existingModuleDescriptor = dataStore.getRuns().getModuleRunDescriptors()
				.get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			if (existingModuleDescriptor != null)
				return existingModuleDescriptor;
		}
		WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
		// An unknown workflow id falls back to the first forecast workflow of the region, which
		// throws when the region has none.
		workflowDescriptor = workflowDescriptor == null ? getFirstApplicableDescriptor(regionConfig) : workflowDescriptor;
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId, createtime, dispatchtime, workflowDescriptor);
		return dataStore.getRuns()
			.getModuleRunDescriptors()
			.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
	}

	@Override
	public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period timezeroPeriod, int timeZoneOffsetInMinutes)
	{
		long startTime = System.nanoTime();
		try
		{
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				// Results from different integrations are not combined; the first non-empty list
				// is returned.
				LongUnmodifiableList forecasts = importer.searchForExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, location, ensemble, timezeroPeriod, timeZoneOffsetInMinutes);
				if(!forecasts.isEmpty())
					return forecasts;
			}
			// Returns null, not an empty list, when no integration reports a forecast time, so
			// callers must test for null.
			return null;
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.SEARCH_FORECAST_TIMES);
		}
	}

	/**
	 * The task run is registered with the ARCHIVE_INTEGRATION activity type and the archive time
	 * zero as create time; addArchivedIfAbsent returns the stored descriptor when the id already
	 * exists.
	 */
	private TaskRunDescriptor getTaskRunDescriptor(String taskRunId, long createtime, long dispatchTime, WorkflowDescriptor workflowDescriptor) throws DataStoreException
	{
		TaskProperties taskProperties = new TaskProperties(workflowDescriptor, createtime);
		return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId,
			SystemActivityType.ARCHIVE_INTEGRATION, taskProperties, dispatchTime);
	}

	/**
	 * Scans workflow descriptors in config order and returns the first marked as forecast; throws
	 * a RuntimeException when none is.
	 */
	private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig regionConfig)
	{
		for(int i = 0; i < regionConfig.getWorkflowDescriptors().size(); i++)
		{
			WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(i);
			if(workflowDescriptor.isForecast())
				return workflowDescriptor;
		}
		throw new RuntimeException("no applicable descriptor found");
	}

	/**
	 * Collects keys for external historical arrays that belong to a time series group. A header
	 * with a module instance id adds its own key; otherwise one key is added per module instance
	 * in the set's module instance set, so a set with three module instances adds three keys.
	 * Returns empty keys when the result equals the last selection and the period is unchanged.
	 */
	private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays, Period downloadPeriod)
	{
		TimeSeriesKeys filteredTimeSeriesKeys = new TimeSeriesKeys();

		for(int i = 0; i < timeSeriesArrays.size(); i++)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();

			if(header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && header.getTimeSeriesGroup() != null)
			{
				TimeSeriesGroup group = header.getTimeSeriesGroup();

				if(header.getModuleInstanceId() != null)
					filteredTimeSeriesKeys.add(header);
				else
				{
					ModuleInstanceSet moduleInstanceSet = header.getTimeSeriesSet().getModuleInstanceSet();

					// A header with neither a module instance id nor a module instance set adds no
					// key.
					if(moduleInstanceSet != null)
						for(int j = 0; j < moduleInstanceSet.size(); j++)
							filteredTimeSeriesKeys.add(group, moduleInstanceSet.get(j), header.getEnsembleMember());
				}
			}
		}

		// period still holds the previous download period here, because
		// scheduleNewDataImportRequests calls this method before overwriting it.
		if(filteredTimeSeriesKeys.fastEquals(selectedTimeSeriesKeys) && downloadPeriod.fastEquals(period))
			return new TimeSeriesKeys();

		return filteredTimeSeriesKeys;
	}

	/**
	 * True as soon as one header is an external forecast flagged for download from the archive.
	 */
	private static boolean downloadExternalForecasts(FewsTimeSeriesHeaders fewsTimeSeriesHeaders)
	{
		for(int s = 0; s < fewsTimeSeriesHeaders.size(); s++)
		{
			FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(s);
			if(fewsTimeSeriesHeader.getTimeSeriesType()== TimeSeriesType.EXTERNAL_FORECASTING && fewsTimeSeriesHeader.isDownloadFromArchive())
				return true;
		}

		return false;
	}

	/**
	 * Decides whether simulated data is worth fetching. With no forecast search period, any
	 * SIMULATED_HISTORICAL array that is absent, empty, completely missing or holds a
	 * COMPLETED_UNRELIABLE flag triggers a download. Any archive-integration header whose array is
	 * absent, empty, completely missing or has no reliable unmodified value also does.
	 */
	private boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays)
	{
		// forecastSearchPeriod still holds the value from the last schedule call that returned
		// true, since the new maximum search period is stored only after this check.
		if (forecastSearchPeriod == Period.NEVER)
		{
			for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++)
			{
				FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
				if (fewsTimeSeriesHeader.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL)
					continue;
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeader);

				if (timeSeriesArray == null || timeSeriesArray.isEmpty())
					return true;

				if (timeSeriesArray.isCompletelyMissing())
					return true;

				for (int j = 0; j < timeSeriesArray.size(); j++)
				{
					if (timeSeriesArray.getFlag(j) == Flag.Bytes.COMPLETED_UNRELIABLE)
						return true;
				}
			}
		}
		
		for(int s = 0; s < fewsTimeSeriesHeaders.size(); s++)
		{
			FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(s);
			// Only headers whose own activity or task run activity is archive integration are
			// checked in this loop.
			if(!(fewsTimeSeriesHeader.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION
				|| fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION))
				continue;

			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeader);

			if(timeSeriesArray == null)
				return true;

			if(timeSeriesArray.isEmpty())
				return true;

			if(timeSeriesArray.isCompletelyMissing())
				return true;

			if(!containsUnmodifiedReliableValues(timeSeriesArray))
				return true;
		}

		return false;
	}

	/**
	 * True at the first value that is reliable and not set by a modifier. Example: an array whose
	 * values are all unreliable or all modifier-edited returns false, which makes
	 * downloadSimulationsFromArchive ask for a fresh download.
	 */
	private static boolean containsUnmodifiedReliableValues(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < timeSeriesArray.size(); i++)
			if(!timeSeriesArray.isValueUnreliable(i) && timeSeriesArray.getValueSource(i) != ValueSource.Bytes.MODIFIER)
				return true;
		return false;
	}

	@Override
	public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays timeSeriesArrays, Period downloadPeriod,
	                                             boolean allowDownloadingSimulatedDataSets, Period maximumSearchPeriod)
	{
		// Computed before the fields below are overwritten, so it compares against the previous
		// selection and period.
		final TimeSeriesKeys newlyDownloadableTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, downloadPeriod);
		// These fields are stored even when the method returns false, so a later build uses this
		// call's arrays and period.
		this.timeSeriesArrays = timeSeriesArrays;
		this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
		this.period = downloadPeriod;
		this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;

		// The three checks are independent; simulated data and external forecast checks run only
		// when simulated downloads are allowed.
		final boolean downloadHistoricalSimulationsFromArchive = downloadSimulatedHistoricalFromArchive(timeSeriesArrays);
		final boolean downloadSimulationsFromArchive = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
		final boolean downloadExternalForecasts = allowDownloadingSimulatedDataSets && downloadExternalForecasts(fewsTimeSeriesHeaders);
		if(newlyDownloadableTimeSeriesGroups.isEmpty()
			&& !downloadHistoricalSimulationsFromArchive
			&& !downloadSimulationsFromArchive
			&& !downloadExternalForecasts)
		{
			// Nothing new to import: forecastSearchPeriod and selectedTimeSeriesKeys keep their
			// previous values.
			return false;
		}

		this.forecastSearchPeriod = maximumSearchPeriod;
		// An empty key set never replaces the stored selection, so the next call still compares
		// against the last non-empty one.
		if (!newlyDownloadableTimeSeriesGroups.isEmpty())
			this.selectedTimeSeriesKeys = newlyDownloadableTimeSeriesGroups;

		return true;
	}

	/**
	 * True when any SIMULATED_FORECASTING array whose set configures a historical simulated set
	 * has at least one missing value; arrays of other types are skipped.
	 */
	private static boolean downloadSimulatedHistoricalFromArchive(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays)
	{
		for(int s = 0; s < timeSeriesArrays.size(); s++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(s);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
			if(header.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING)
				continue;
			if(header.getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet() != null)
			{
				for(int i = 0; i < timeSeriesArray.size(); i++)
				{
					if(timeSeriesArray.isMissingValue(i))
						return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean hasQueuedPrimaryDataImportRequests()
	{
		// True when any integration still has primary requests queued; false for an empty list.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			if(importer.hasQueuedPrimaryDataImportRequests())
				return true;

		return false;
	}

	@Override
	public boolean hasQueuedSecondaryDataImportRequests()
	{
		// Same any-match test as the primary queue, applied to the secondary queues.
		for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			if(importer.hasQueuedSecondaryDataImportRequests())
				return true;

		return false;
	}

	@Override
	public void clearDataImportRequestQueue()
	{
		// Clears the queue of every integration, not just the first.
		archiveSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
	}

	@Override
	public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets pathsFromFewsArchive, Period timezeroPeriod, int timeZoneOffsetInMinutes)
	{
		long startTime = System.nanoTime();
		try
		{
			// Every integration is asked in list order, not only the NetCDF storage one; the first
			// non-empty map of forecast time to time set and member ids is returned.
			for(ArchiveSeamlessIntegration importer: archiveSeamlessIntegrations)
			{
				Map<Long, Box<TimeSet, Set<String>>> temp = importer.searchForExternalForecastTimesAndTimeSteps(pathsFromFewsArchive, timezeroPeriod, timeZoneOffsetInMinutes);
				if(!temp.isEmpty())
					return temp;
			}
			return Collections.emptyMap();
		}
		finally
		{
			RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_TIMES_AND_TIMESTEPS);
		}
	}

	public boolean isNone()
	{
		// Compares by identity with the NONE instance declared above.
		return this == NONE;
	}

}
