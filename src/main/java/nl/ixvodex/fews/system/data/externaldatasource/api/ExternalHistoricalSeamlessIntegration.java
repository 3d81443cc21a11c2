package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Seamless integration for external historical observed data. Besides the inherited primary queue
 * it has a secondary queue with its own status check and import call, so callers poll and start
 * each queue separately. Availability is reported per year, and downloads are scheduled for a list
 * of years within a period. createImportRequestsForObservedData must allow concurrent callers.
 */
public interface ExternalHistoricalSeamlessIntegration extends ArchiveSeamlessIntegration {

	/**
	 * Creates the import requests that will be used to create the archive or secondary import requests.
	 * Add all archive import requests to the queue when there are missing slices<br>
	 *
	 * <b>Post conditions</b><br>
	 * if timeSeriesSet instanceof ExternalHistoricalTimeSeriesSet<br>
	 *
	 * Is thread safe
	 */
	void createImportRequestsForObservedData(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> missingSlices);

	/**
	 * Returns the years that are available in the primary archive
	 * for a time series within the given period.
	 *
	 * @param timeSeriesHeader time series header to be checked
	 * @param period time span in years to be checked
	 * @return set of years in which observed values are available
	 *
	 * <b>Pre conditions</b><br>
	 * Time series header should be for historical external data source
	 */
	Set<Integer> getAvailableYears(FewsTimeSeriesHeaders timeSeriesHeader, Period period);

	/**
	 * Schedules download of data for the provided years over the specified period
	 *
	 * @param timeSeriesHeader the time series to be downloaded
	 * @param years            list of years to download
	 * @param period           period for which data is to be downloaded
	 *
	 * <b>Pre conditions</b><br>
	 * Time series header should be for historical external data source
	 */
	void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders timeSeriesHeader, List<Integer> years, Period period);

	/**
	 * Checks if the secondary queue has non-processed data import requests
	 */
	boolean hasQueuedSecondaryDataImportRequests();

	/**
	 * Start import action of secondary queue
	 *
	 * <b>Post conditions</b><br>
	 * Obtain data from secondary archive
	 */
	void importFromSecondaryQueue();

}
