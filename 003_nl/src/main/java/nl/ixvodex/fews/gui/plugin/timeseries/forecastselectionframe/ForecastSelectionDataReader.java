/*
 * Reads forecast time series for the selected time series sets and reduces them to one
 * representative array per forecast. readTimeSeries builds a data store view for the display time,
 * limits it by forecast count, a single search period and the historical-runs flag, then reads the
 * sets. The result is filtered so that each task run appears once, and arrays without a task run
 * appear once per external forecast time. The time series sets can be swapped between reads
 * through the setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastSelectionDataReader {

	private DataStore dataStore;
	private final RegionConfig regionConfig;
	private SystemActivityDescriptor systemActivityDescriptor;
	/**
	 * Replaced by setTimeSeriesSets, so later reads use the newly plotted sets while the store,
	 * region and activity stay fixed.
	 */
	private TimeSeriesSets timeSeriesSets = null;


	public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
		this.timeSeriesSets = timeSeriesSets;
	}


	public ForecastSelectionDataReader(DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor systemActivityDescriptor, TimeSeriesSets timeSeriesSets) {
		this.dataStore=dataStore;
		this.regionConfig = regionConfig;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.timeSeriesSets = timeSeriesSets;
	}


	/**
	 * Each call builds a fresh view, so no search settings carry over between calls; the returned
	 * array keeps the read order with duplicates removed.
	 */
	public TimeSeriesArray[] readTimeSeries(int nrForecasts, Period searchPeriod, long displayTime, boolean includeHistoricalRuns) throws DataStoreException {
		TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, regionConfig, displayTime);
		view.setForecastSearchCountPerSearchPeriod(nrForecasts);
		view.setForecastSearchPeriods(new Period[]{searchPeriod});
		view.setIncludeHistoricalRuns(includeHistoricalRuns);
		return getUniqueList(view.read(timeSeriesSets));
	}

	/**
	 * Starts the filter with empty seen-sets, so each read is deduplicated on its own.
	 */
	private static TimeSeriesArray[] getUniqueList(TimeSeriesArrays timeSeriesArrays) {
		ArrayList<TimeSeriesArray> uniqueList = new ArrayList<TimeSeriesArray>();
		getUniqueList(timeSeriesArrays, uniqueList, new HashSet<TaskRunDescriptor>(), new TimeSet(16));
		return uniqueList.toArray(new TimeSeriesArray[uniqueList.size()]);
	}

	/**
	 * Keeps the first array met per key. Example: arrays A(run r1), B(run r1), C(no run, forecast
	 * time 10), D(no run, time 10), E(no run, Long.MIN_VALUE) give [A, C].
	 */
	private static void getUniqueList(TimeSeriesArrays timeSeriesArrays,
									  ArrayList<TimeSeriesArray> uniqueList, Set<TaskRunDescriptor> distinctRunIds, TimeSet distinctExternalForecastTimes) {
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			TaskRunDescriptor taskRunId = fewsTimeSeriesHeader.getTaskRunDescriptor();
			// Arrays not produced by a task run are told apart by their external forecast time
			// instead of by run.
			if (taskRunId == TaskRunDescriptor.NONE) {
				long externalForecastTime = timeSeriesArray.getForecastTime();
				// Arrays whose forecast time is Long.MAX_VALUE or Long.MIN_VALUE are dropped and
				// never recorded.
				if (!distinctExternalForecastTimes.contains(externalForecastTime)
						&& externalForecastTime != Long.MAX_VALUE
						&& externalForecastTime != Long.MIN_VALUE) {
					uniqueList.add(timeSeriesArray);
					distinctExternalForecastTimes.add(externalForecastTime);
				}
			} else {
				// Only the first array of each run is kept, whatever parameter or location the
				// later arrays carry.
				if (!distinctRunIds.contains(taskRunId)) {
					distinctRunIds.add(taskRunId);
					uniqueList.add(timeSeriesArray);
				}
			}
		}
	}

}
