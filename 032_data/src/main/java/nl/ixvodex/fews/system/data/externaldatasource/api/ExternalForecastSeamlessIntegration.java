package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;

/**
 * Seamless integration for external forecast data. It searches forecast times in the primary
 * archive and queues archive import requests for missing forecasts. It has no secondary queue
 * methods, so only the inherited primary queue applies. Implementations of
 * createImportRequestsForExternalForecasts must allow concurrent callers.
 */
public interface ExternalForecastSeamlessIntegration extends ArchiveSeamlessIntegration {
	
	/**
	 * @return the forecast times for the timeSeriesSet and the specified time period
	 * If no forecasts are found: empty LongUnmodifiableList is returned
	 *
	 * <b>Pre conditions</b><br>
	 * if timeSeriesSet instanceof ExternalForecastTimeSeriesSet
	 */
	LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet,
														ModuleInstanceDescriptor moduleInstanceDescriptor,
														Location location,
														Ensemble ensemble,
														Period period,
														int timesLimit);

	/**
	 * @return the forecast times and the available ensemble members on the primary archive for each time series in timeSeriesSets and the specified time period
	 *
	 * <b>Pre conditions</b><br>
	 * if timeSeriesSet instanceof ExternalForecastTimeSeriesSet
	 */
	Map<Long, ForecastTimesWithEnsembles> searchForExternalForecastTimesAndTimeSteps(TimeSeriesSets timeSeriesSets, Period period, int timesLimit);

	/**
	 * Creates the import requests that will be used to create the archive or secondary import requests.
	 * Add all archive import requests to the queue when there are missing forecasts<br>
	 *
	 * <b>Post conditions</b><br>
	 * if timeSeriesSet instanceof ExternalForecastTimeSeriesSet<br>
	 *
	 * Is thread safe
	 */
	void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders fewsTimeSeriesHeaders);

}
