/*
 * Contract for a builder that takes loaded time series and their periods, decides whether new
 * external imports are worth searching for, builds the resulting import requests into a queue and
 * hands them out one at a time.
 */
package nl.ixvodex.fews.system.data.requestbuilder;

import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface ExternalDataSourceRequestBuilder extends Disposable {
	void buildDataImportRequests() throws InterruptedException;
	boolean scheduleNewDataImportRequests(TimeSeriesArrays loadedTimeSeries,
			Period period,
			boolean searchForSimulatedForecasts,
			Period forecastPeriod);
	boolean hasQueuedDataImportRequests();
	void clearDataImportRequestQueue();
	SingleExternalDataImportRequest pollFirst();
	void dispose();
}
