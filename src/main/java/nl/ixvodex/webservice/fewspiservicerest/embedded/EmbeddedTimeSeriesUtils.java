package nl.ixvodex.webservice.fewspiservicerest.embedded;

import java.util.Date;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Reads time series for the web service running embedded in an explorer (operator client or stand
 * alone), as the explorer's session reads them.
 */
public final class EmbeddedTimeSeriesUtils {

	private EmbeddedTimeSeriesUtils() {
	}

	/**
	 * The series of the sets, read by the session's system activity at time zero for the period
	 * start - end (overruling the sets' own view periods), with thresholds when asked; null when no
	 * series is found.
	 */
	public static TimeSeriesArrays readTimeSeriesArrays(DataStore dataStore, SystemActivityDescriptor sessionSystemActivityDescriptor,
			Date startTime, Date timeZero, Date endTime, TimeSeriesSets timeSeriesSets, boolean thresholdsVisible) throws DataStoreException {
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(sessionSystemActivityDescriptor, timeZero.getTime());
		timeSeriesView.setOverrulingViewPeriod(new Period(startTime.getTime(), endTime.getTime()));
		timeSeriesView.setOverruleViewPeriodAlways(true);
		timeSeriesView.setThresholdsVisible(thresholdsVisible);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		return timeSeriesArrays.isEmpty() ? null : timeSeriesArrays;
	}
}
