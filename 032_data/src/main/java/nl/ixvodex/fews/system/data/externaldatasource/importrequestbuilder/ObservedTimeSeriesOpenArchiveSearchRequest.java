/*
 * Plans archive downloads of observed data for a requested period. The constructor makes one
 * SingleTimeSeriesArchiveImportRequest for each external historical series of the given type. It
 * then sorts the distinct times those requests report and cuts them into periods between
 * neighbouring times. Each period for which at least one request yields time series keys is kept
 * as a DownloadPeriod. For a chosen period, the getters then group the headers of the requests
 * that contain it, either by time step and parameter or by parameter, qualifier set, ensemble and
 * module instance.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class ObservedTimeSeriesOpenArchiveSearchRequest {

	/**
	 * Holds only requests with at least one period; the periods and the grouping getters all read
	 * from this list.
	 */
	private final ArrayList<SingleTimeSeriesArchiveImportRequest> importRequests = new ArrayList<SingleTimeSeriesArchiveImportRequest>();
	private final ArrayList<DownloadPeriod> importPeriods = new ArrayList<DownloadPeriod>();

	public ObservedTimeSeriesOpenArchiveSearchRequest(TimeSeriesArrays<FewsTimeSeriesHeader> timeseriesHeaders, Period requestedPeriod,
													  DataStore dataStore, TimeSeriesType timeSeriesType) {
		// Created at most once, on the first series that needs reloading, and reused for the rest
		// of the loop.
		TimeSeriesView timeSeriesView = null;
		for(int i = 0; i < timeseriesHeaders.size(); i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeries = timeseriesHeaders.get(i);
			FewsTimeSeriesHeader header = timeSeries.getHeader();
			if(header.getTimeSeriesType() != timeSeriesType) {
				continue;
			}
			// With NEVER or ANY_TIME every series is skipped, so no requests and no periods are
			// made.
			if(requestedPeriod == Period.NEVER || requestedPeriod == Period.ANY_TIME) {
				continue;
			}
			SingleTimeSeriesArchiveImportRequest request;
			// A series whose period, plus one day's maximum step, is shorter than the requested
			// period is first read again in full from the database; for example, a 2-day series
			// against a 10-day request is reloaded, since 2 + 1 < 10.
			if(timeSeries.getPeriod().getDuration() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() < requestedPeriod.getDuration()) {
				try {
					if(timeSeriesView == null) {
						timeSeriesView = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(), System.currentTimeMillis());
					}

					TimeSeriesArrays<FewsTimeSeriesHeader> loadedTimeSeries = timeSeriesView.read(new FewsTimeSeriesHeaders(header), Long.MAX_VALUE, false);
					// One header was asked for, so exactly one array must come back.
					if(loadedTimeSeries.size() != 1) {
						throw new RuntimeException("Unexpected amount of data was loaded from the database!");
					}
					request = createSingleArchiveImportRequest(loadedTimeSeries.get(0), requestedPeriod);
				} catch(DataStoreException e) {
					throw new RuntimeException(e);
				}
			} else {
				request = createSingleArchiveImportRequest(timeSeries, requestedPeriod);
			}

			if(request == null) {
				// A series that is not external historical ends the constructor here, so
				// importPeriods stays empty even for requests already collected.
				return;
			}

			if(request.getPeriodCount() != 0) {
				importRequests.add(request);
			}
		}

		// The HashSet merges times shared by several requests, so the array holds distinct times
		// that are then sorted.
		Set<Long> allTimes = collectAllTimes();
		long[] timeArray = new long[allTimes.size()];
		int i = 0;
		for(Long time : allTimes) {
			timeArray[i++] = time;
		}

		Arrays.sort(timeArray);

		ArrayList<Period> periods = getPeriods(timeArray);

		for(int pi = 0; pi < periods.size(); pi++) {
			Period period = periods.get(pi);
			TimeSeriesKeys timeSeriesKeys = getTimeSeriesKeys(period);
			if(!timeSeriesKeys.isEmpty()) {
				importPeriods.add(new DownloadPeriod(period, timeSeriesKeys));
			}
		}
	}

	/**
	 * Expects sorted distinct times; n times give n - 1 periods, each ending one millisecond
	 * before the next time, for example 0, 100, 250 give [0, 99] and [100, 249]; one time gives a
	 * zero-length period and no times give none.
	 */
	private ArrayList<Period> getPeriods(long[] timeArray) {
		ArrayList<Period> periods = new ArrayList<Period>();

		if(timeArray.length == 1) {
			periods.add(new Period(timeArray[0], timeArray[0]));
		}

		for(int i = 0; i < timeArray.length - 1; i++) {
			periods.add(new Period(timeArray[i], timeArray[i + 1] - 1));
		}
		return periods;
	}

	private Set<Long> collectAllTimes() {
		Set<Long> timeSet = new HashSet<Long>();
		for(int i = 0; i < importRequests.size(); i++) {
			SingleTimeSeriesArchiveImportRequest request = importRequests.get(i);
			long[] times = request.getTimes();
			for(long s : times) {
				timeSet.add(s);
			}
		}
		return timeSet;
	}

	private static SingleTimeSeriesArchiveImportRequest createSingleArchiveImportRequest(
			TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, Period requestedPeriod) {
		// Only EXTERNAL_HISTORICAL series get a request; the null for any other type stops the
		// constructor.
		if(timeSeries.getHeader().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
			return new SingleTimeSeriesArchiveImportRequest(timeSeries, requestedPeriod);
		}

		return null;
	}

	public int getPeriodCount() {
		return importPeriods.size();
	}

	public DownloadPeriod getPeriod(final int index) {
		return importPeriods.get(index);
	}

	public Map<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>> getTimeSeriesRecord(
			Period period) {
		Map<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>> timeSeriesRecordsPerTimeStepAndTimeSeriesType =
				new HashMap<Box<TimeStep, Parameter>, ArrayList<TimeSeriesRecord>>();
		for(SingleTimeSeriesArchiveImportRequest request : importRequests) {
			FewsTimeSeriesHeader header = request.getFewsTimeSeriesHeader();
			if(request.contains(period)) {
				TimeSeriesRecord r = ArchiveIntegrationUtil.createRecordFromHeader(header);
				// Requests containing the period are grouped by their header's time step and
				// parameter, one record per request.
				Box<TimeStep, Parameter> key = new Box<TimeStep, Parameter>(header.getTimeStep(),
						header.getParameter());
				timeSeriesRecordsPerTimeStepAndTimeSeriesType.computeIfAbsent(key, k -> new ArrayList<TimeSeriesRecord>());
				timeSeriesRecordsPerTimeStepAndTimeSeriesType.get(key).add(r);

			}
		}
		return timeSeriesRecordsPerTimeStepAndTimeSeriesType;
	}

	public Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> getTimeSeriesPerParameter(
			Period period) {
		Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> timeseriesPerParameter =
				new HashMap<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>>();
		for(SingleTimeSeriesArchiveImportRequest request : importRequests) {
			FewsTimeSeriesHeader header = request.getFewsTimeSeriesHeader();
			if(request.contains(period)) {
				// Requests containing the period are keyed by parameter, qualifier set, ensemble
				// id and module instance id; the value set keeps each time series set once.
				QuadBox<Parameter, QualifierSet, String, String> key = new QuadBox<Parameter, QualifierSet, String, String>(
						header.getParameter(), header.getQualifierSet(), header.getEnsembleId(), header.getModuleInstanceId());
				timeseriesPerParameter.putIfAbsent(key, new HashSet<>());
				timeseriesPerParameter.get(key).add(header.getTimeSeriesSet());
			}
		}
		return timeseriesPerParameter;
	}

	private TimeSeriesKeys getTimeSeriesKeys(Period period) {
		TimeSeriesKeys keys = new TimeSeriesKeys();
		for(SingleTimeSeriesArchiveImportRequest request : importRequests) {
			if(request.contains(period)) {
				FewsTimeSeriesHeader header = request.getFewsTimeSeriesHeader();
				// When the header's time series set has more than one module instance descriptor,
				// the key uses the wildcard "*" in place of a single module instance.
				if(header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1) {
					keys.add(header.getTimeSeriesGroup(), "*", header.getEnsembleMember());
				} else {
					keys.add(header.getTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember());
				}
			}
		}
		return keys;
	}

}
