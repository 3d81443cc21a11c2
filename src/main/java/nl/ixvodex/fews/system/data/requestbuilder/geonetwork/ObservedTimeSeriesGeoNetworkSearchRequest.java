/*
 * Splits the gaps of all loaded EXTERNAL_HISTORICAL series into shared download periods. Each
 * series gets a SingleTimeSeriesArchiveImportRequest with its own gap periods. The start and end
 * times of all gaps are merged into one sorted list and cut into consecutive periods. Each period
 * that overlaps at least one gap becomes a DownloadPeriod with the groups of the overlapping
 * series. All the work happens in the constructor; the getters only read the results.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ObservedTimeSeriesGeoNetworkSearchRequest {
	/**
	 * One entry per series that has at least one gap period.
	 */
	private final ArrayList<nl.ixvodex.fews.system.data.requestbuilder.geonetwork.SingleTimeSeriesArchiveImportRequest> importRequests
			= new ArrayList<nl.ixvodex.fews.system.data.requestbuilder.geonetwork.SingleTimeSeriesArchiveImportRequest>();

	/**
	 * Merged periods in time order, each with a non-empty group set.
	 */
	private final ArrayList<DownloadPeriod> importPeriods
			= new ArrayList<DownloadPeriod>();

	public ObservedTimeSeriesGeoNetworkSearchRequest(TimeSeriesArrays timeSeriesArrays, Period requestedPeriod, TimeSeriesView timeSeriesView) throws DataStoreException {

		//First get all single time series import requests that
		//are necessary to satisfy this import request
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
				SingleTimeSeriesArchiveImportRequest archiveImportRequest;
				// The full stored series is read when the loaded one is shorter than the request
				// by more than one day step. For example, a 3-day loaded series with a 10-day
				// request is read again, while a 9.5-day one is used as is.
				if (((timeSeriesArray.getPeriod().getDuration() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) < requestedPeriod.getDuration ())) {

					//The period to import is larger than the available period,
					//so we have to get the complete period from the database...
					// The view reads the whole stored period without a memory limit.
					TimeSeriesArrays arrays = timeSeriesView.read(new FewsTimeSeriesHeaders(fewsTimeSeriesHeader));
					TimeSeriesArray completePeriodTimeSeries = arrays.get(0);

					archiveImportRequest = createSingleArchiveImportRequest(completePeriodTimeSeries, requestedPeriod);

				} else {
					archiveImportRequest = createSingleArchiveImportRequest(timeSeriesArray, requestedPeriod);
				}
				// A null request ends the constructor at once and leaves no download periods, even
				// for series handled earlier.
				if (archiveImportRequest == null) return;

				if (archiveImportRequest.getPeriodCount() != 0)
					importRequests.add(archiveImportRequest);
			}
		}

		//Gather the start and end times of all single time series import requests
		int size = 0;
		for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
			// Every gap period contributes its start time and its end time.
			size += importRequest.getPeriodCount() * 2;
		}
		long[] allTimes = new long[size];
		int pos = 0;
		for (int i = 0; i < importRequests.size(); i++) {
			long[] singleImportRequestTimes = importRequests.get(i).getTimes();
			for (long time : singleImportRequestTimes) {
				allTimes[pos++] = time;
			}
		}
		//now sort the array
		Arrays.sort(allTimes);
		// After sorting, equal times are dropped so that no period is built between two identical
		// times.
		allTimes = LongArrayUtils.removeDuplicates(allTimes);
		//now get all periods between consecutive unique times
		ArrayList<Period> periods = new ArrayList<Period>();
		// Each period ends one millisecond before the next time. For example, gaps A [0,10] and B
		// [5,20] give times 0, 5, 10, 20 and periods [0,4], [5,9], [10,19]. The first period holds
		// A, the second holds A and B, and the third holds only B, because contains skips A where
		// it ends exactly at 10.
		for (int i = 0; i < allTimes.length - 1; i++) {
			Period period = new Period(allTimes[i], allTimes[i + 1] - 1);
			periods.add(period);
		}

		//Now we have a list of periods which contain the time series
		//Check which time series are included during this period and add a download request
		for (int i = 0; i < periods.size(); i++) {
			Period period = periods.get(i);
			Set<TimeSeriesGroup> timeSeriesGroups = getTimeSeriesGroups(period);

			// Periods that lie between the gaps of every series are dropped.
			if (!timeSeriesGroups.isEmpty()) {
				importPeriods.add(new DownloadPeriod(period, timeSeriesGroups));
			}
		}
	}

	/**
	 * Returns null only for a series that is not EXTERNAL_HISTORICAL.
	 */
	private static SingleTimeSeriesArchiveImportRequest createSingleArchiveImportRequest(TimeSeriesArray timeSeriesArray, Period period) {
		FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
			return null;
		return new SingleTimeSeriesArchiveImportRequest(timeSeriesArray, period);
	}

	public int getPeriodCount() {
		return importPeriods.size();
	}

	public DownloadPeriod getPeriod(int i) {
		return importPeriods.get(i);
	}

	/**
	 * Builds archive records for every series whose gaps overlap the period; with the example
	 * above, [5,9] gives records for both A and B.
	 */
	public ArrayList<TimeSeriesRecord> getTimeSeriesRecord(Period period){
		ArrayList<TimeSeriesRecord> timeSeriesRecords = new ArrayList<TimeSeriesRecord>();

		for (final SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
			final FewsTimeSeriesHeader fewsTimeSeriesHeader = importRequest.getFewsTimeSeriesHeader ();

			if (importRequest.contains (period)) {

				TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromHeader(fewsTimeSeriesHeader);
				timeSeriesRecords.add(record);
			}
		}
		return timeSeriesRecords;
	}

	private Set<TimeSeriesGroup> getTimeSeriesGroups(Period period) {
		Set<TimeSeriesGroup> timeSeriesGroups = new HashSet<TimeSeriesGroup>();
		for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
			if (importRequest.contains(period)) {
				timeSeriesGroups.add(importRequest.getFewsTimeSeriesHeader ().getTimeSeriesGroup ());
			}
		}
		return timeSeriesGroups;
	}
}
