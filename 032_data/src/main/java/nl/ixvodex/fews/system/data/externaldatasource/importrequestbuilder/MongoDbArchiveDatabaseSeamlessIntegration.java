package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MongoDbArchiveDatabaseSeamlessIntegration implements ArchiveSeamlessIntegration
{
	private final static Logger log = LogManager.getLogger();
	/**
	 * Requests are added at the tail by addAll and taken from the head by pollFirst, so they are
	 * imported first in, first out. The concurrent deque allows adding and polling without extra
	 * locking.
	 */
	private final ConcurrentLinkedDeque<SingleExternalDataImportRequest> primaryImportQueue =
			new ConcurrentLinkedDeque<SingleExternalDataImportRequest>();
	private final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader;
	private final DataStore dataStore;
	private final RegionConfig regionConfig;

	/**
	 * @param archiveDatabaseTimeSeriesReader reader for archive database time series
	 * @param dataStore datastore to write the imported data to
	 * @param regionConfig the regionconfig used when creating the time series view for writing
	 */
	public MongoDbArchiveDatabaseSeamlessIntegration(ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader, DataStore dataStore,
													 RegionConfig regionConfig)
	{
		this.archiveDatabaseTimeSeriesReader = archiveDatabaseTimeSeriesReader;
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
	}
	@Override
	public java.util.List<SimulatedTaskRunInfo> getSimulatedTaskRuns(TimeSeriesSet set, Location location, ModuleInstanceDescriptor descriptor, 
												  Ensemble ensemble, Period period, int maxNumOfTaskRuns)
	{
		// set, location, descriptor and ensemble are dereferenced, so none may be null.
		return archiveDatabaseTimeSeriesReader.getSimulatedTaskRunInfos(
				location.getId(),
				set.getParameter().getId(),
				descriptor.getId(),
				ensemble.getEnsembleId(),
				getQualifiers(set), period, maxNumOfTaskRuns
		);
	}

	/**
	 * Looks up the ensemble members in the archive database for the given set and location.
	 * @param set TimeSeriesSet to search for ensemble members for. Must not be null
	 * @param location Location to search for. Must not be null
	 * @param ensemble not used by this implementation
	 * @param startEndTimes not used by this implementation
	 * @param ensembleScenarios not used by this implementation
	 * @return the ensemble members found by the archive database reader
	 */
	@Override
	public Set<String> getEnsembleMembers(TimeSeriesSet set, Location location, Ensemble ensemble, Period[] startEndTimes, int ensembleScenarios)
	{
		// The ensemble argument is ignored. The ensemble id comes from the set's own ensemble
		// selection.
		Set<String> moduleInstanceIds = getModuleInstanceIds(set);
		return archiveDatabaseTimeSeriesReader.getEnsembleMembers(
				location.getId(),
				set.getParameter().getId(),
				moduleInstanceIds,
				set.getEnsembleSelection().getEnsembleId(),
				getQualifiers(set),
				set.getTimeSeriesType()
		);
	}

	private static Set<String> getModuleInstanceIds(TimeSeriesSet set)
	{
		// A HashSet drops duplicate module instance ids and loses their order.
		Set<String> moduleInstanceIds = new HashSet<String>();
		for(int i = 0; i < set.getModuleInstanceDescriptors().size(); i++)
		{
			moduleInstanceIds.add(set.getModuleInstanceDescriptors()
			                         .get(i).getId());
		}
		return moduleInstanceIds;
	}

	private static String[] getQualifiers(TimeSeriesSet set)
	{
		// Ids keep the order of the qualifier set. An empty qualifier set gives an empty array,
		// never null.
		String[] qualifiers = new String[set.getQualifierSet().size()];
		for(int i = 0; i < qualifiers.length; i++)
		{
			qualifiers[i] = set.getQualifierSet().get(i).getId();
		}
		return qualifiers;
	}

	@Override
	public void createImportRequestsForObservedData(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> arrays)
	{
		// Only EXTERNAL_HISTORICAL arrays are passed to the reader; other types are skipped. If
		// none match, the reader still receives an empty collection.
		TimeSeriesArrays externalHistoricalArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
		arrays.forEach(timeSeriesArray ->
		{
			if(timeSeriesArray.getHeader().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
			{
				return;
			}
			externalHistoricalArrays.add(timeSeriesArray);
		});

		List<SingleExternalDataImportRequest> singleExternalDataImportRequests = archiveDatabaseTimeSeriesReader.getObservedDataImportRequest(
				period,
				externalHistoricalArrays);
		// New requests go behind any still queued, which are imported first.
		primaryImportQueue.addAll(singleExternalDataImportRequests);
	}

	@Override
	public void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders headers)
	{
		List<SingleExternalDataImportRequest> externalForecastImportRequests = archiveDatabaseTimeSeriesReader
				.getExternalForecastImportRequests(headers);
		primaryImportQueue.addAll(externalForecastImportRequests);
	}

	@Override
	public void createImportRequestsForSimulatedData(FewsTimeSeriesHeaders headers,
													 TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
													 Period ensemblePeriod
	)
	{

	}

	// imports at most one queued request, returns immediately when the queue is empty
	@Override
	public void importFromPrimaryQueue()
	{
		// The request leaves the queue before the import runs. If the import fails, it is only
		// logged and not queued again.
		SingleExternalDataImportRequest request = primaryImportQueue.pollFirst();
		if(request == null)
		{
			return;
		}
		try
		{
			// A fresh view is made for each request under the archive integration descriptor,
			// stamped with the current time.
			TimeSeriesView timeSeriesView =
					dataStore.createTimeSeriesView(
							dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
							regionConfig,
							System.currentTimeMillis()
					);
			TimeSeriesArrays timeSeriesArrays = archiveDatabaseTimeSeriesReader.importSingleDataImportRequest(request);
			// Arrays are written one by one. An exception midway leaves the earlier arrays written
			// and skips the rest.
			for(int i = 0; i < timeSeriesArrays.size(); i++)
			{
				timeSeriesView.write(timeSeriesArrays.get(i));
			}
		}
		catch(Exception e)
		{
			log.error(e);
		}
	}

	@Override
	public Location getLocationAlias(String locationId)
	{
		return null;
	}

	/**
	 * Checks if there's items in the queue to be imported
	 * @return true if there are items in the queue that need to be imported, false otherwise
	 */
	@Override
	public boolean hasQueuedPrimaryDataImportRequests()
	{
		return !primaryImportQueue.isEmpty();
	}

	@Override
	public void clearDataImportRequestQueue()
	{
		// Pending requests are dropped without being imported.
		primaryImportQueue.clear();
	}

	@Override
	public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet,
															   ModuleInstanceDescriptor moduleInstance,
															   Location location,
															   Ensemble ensemble,
															   Period startEndTimes,
															   int maxNumEnsemble)
	{
		// The moduleInstance argument is used here, not the set's own descriptors as in
		// getEnsembleMembers. The ensemble argument is ignored in favour of the set's ensemble
		// selection.
		return archiveDatabaseTimeSeriesReader.searchForExternalForecastTimes(
				location.getId(),
				timeSeriesSet.getParameter()
				             .getId(),
				moduleInstance.getId(),
				timeSeriesSet.getEnsembleSelection()
				             .getEnsembleId(),
				getQualifiers(timeSeriesSet),
				timeSeriesSet.getTimeSeriesType(),
				startEndTimes,
				maxNumEnsemble
		);
	}

	@Override
	public void dispose()
	{

	}
}
