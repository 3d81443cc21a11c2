/*
 * Gathers a report run's observed, forecast and maximum-forecast time series into one
 * LocationTimeSeries per location id, and derives the list of forecast periods used as report
 * columns. The private constructor is reached through the builder. It rejects null arrays and
 * empty forecast arrays, takes the periods from the aggregated first forecast series, and then
 * fills the map. Observed series create map entries, forecast series add entries for ids not yet
 * present, and flood class and maximum series only attach to existing entries. Numeric flood class
 * values 0 to 3 are translated to names.
 */
package nl.ixvodex.fews.system.plugin.report.hyFSModelReport.modelClasses;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.report.ReportMaximumStatusTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HyFSModelReportData
{
	private final static Logger log = LogManager.getLogger();

	private final TimeSeriesArrays observedTimeSeriesArrays;
	private final TimeSeriesArrays observedFloodClassTimeSeriesArrays;
	private final TimeSeriesArrays forecastTimeSeriesArrays;
	private final TimeSeriesArrays forecastFloodClassTimeSeriesArrays;
	private final TimeSeriesArrays maxForecastTimeSeriesArrays;
	private final TimeSeriesArrays maxForecastFloodClassTimeSeries;

	private final TaskRunDescriptor taskRunDescriptor;
	/**
	 * Aggregation step in minutes, applied both to the period series and to every location's
	 * forecast and forecast flood class series.
	 */
	private final int aggregation;
	private final Format observedNumberFormat;
	private final Format forecastNumberFormat;
	private final Format maxNumberFormat;

	/**
	 * Start times of the aggregated forecast steps, in series order.
	 */
	private final List<Long> periods;

	/**
	 * Keyed by location id; as a HashMap its iteration order, and so the order of
	 * getTimeSeriesLocationsList, does not follow input order.
	 */
	private final HashMap<String, LocationTimeSeries> timeSeriesLocationMap;
	private final String externalLocationIdAttribute;

	private HyFSModelReportData(Format observedNumberFormat,
								Format forecastNumberFormat,
								Format maxNumberFormat,
								TimeSeriesArrays observedTimeSeriesArrays,
								TimeSeriesArrays observedFloodClassTimeSeriesArrays,
								TimeSeriesArrays forecastTimeSeriesArrays,
								TimeSeriesArrays forecastFloodClassTimeSeriesArrays,
								TimeSeriesArrays maxForecastTimeSeriesArrays,
								TimeSeriesArrays maxForecastFloodClassTimeSeries,
								RegionLocations regionLocations,
								int aggregationInMinutes,
								int timeStepsInForecast,
								String externalLocationIdAttribute,
								TaskRunDescriptor taskRunDescriptor
	)
	{
		// All six arrays are required, but the observed, maximum and flood class arrays may be
		// empty.
		if (observedFloodClassTimeSeriesArrays == null || observedTimeSeriesArrays == null ||
				forecastFloodClassTimeSeriesArrays == null || forecastTimeSeriesArrays == null ||
				maxForecastFloodClassTimeSeries == null || maxForecastTimeSeriesArrays == null)
		{
			throw new IllegalArgumentException("The input time series arrays for HyFS model report generation cannot be null.");
		}

		// The forecast arrays must be non-empty because the period list below reads
		// forecastTimeSeriesArrays.get(0).
		if (forecastTimeSeriesArrays.isEmpty() || forecastFloodClassTimeSeriesArrays.isEmpty())
		{
			throw new IllegalArgumentException("There are no forecastTimeSeries configured. HyFS model report will not be generated.");
		}

		this.aggregation = aggregationInMinutes;
		this.externalLocationIdAttribute = externalLocationIdAttribute;

		this.taskRunDescriptor = taskRunDescriptor;
		this.observedNumberFormat = observedNumberFormat;
		this.forecastNumberFormat = forecastNumberFormat;
		this.maxNumberFormat = maxNumberFormat;
		this.observedTimeSeriesArrays = observedTimeSeriesArrays;
		this.observedFloodClassTimeSeriesArrays = observedFloodClassTimeSeriesArrays;
		this.forecastTimeSeriesArrays = forecastTimeSeriesArrays;
		this.forecastFloodClassTimeSeriesArrays = forecastFloodClassTimeSeriesArrays;
		this.maxForecastTimeSeriesArrays = maxForecastTimeSeriesArrays;
		this.maxForecastFloodClassTimeSeries = maxForecastFloodClassTimeSeries;

		this.periods = new ArrayList<>();
		// The period count is capped at one less than the aggregated size; e.g. 9 aggregated steps
		// and timeStepsInForecast 12 log a warning and give 8 periods, the times of steps 0 to 7.
		// An aggregated series with no steps, or a step count of 0, gives no periods.
		final TimeSeriesArray firstSeries = ReportMaximumStatusTable.getAggregatedWarningArray(forecastTimeSeriesArrays.get(0), this.aggregation, false);
		int maxTimeSteps = Math.min(firstSeries.size()-1, timeStepsInForecast);
		if (timeStepsInForecast > firstSeries.size()-1)
			log.warn("Config.Warn: number of timeStepsInForecast (" + timeStepsInForecast + ") in forecast is greater than number of timeSteps in time series array ("+(firstSeries.size()-1)+"). Using the time series array size: "+(firstSeries.size()-1));

		for (int i = 0; i < maxTimeSteps; i++) {
			periods.add(firstSeries.getTime(i));
		}

		// LocationTimeSeries instances read taskRunDescriptor, externalLocationIdAttribute and
		// aggregation from this object, so those fields are assigned before the map is filled.
		this.timeSeriesLocationMap = new HashMap<>();
		fillLocationTimeSeriesMap(regionLocations);
	}

	// Maps a numeric flood class value to its name; unknown values give an empty string.
	private static String getFloodClass(final float n)
	{
		// Comparisons are exact, so a non-integral aggregated value such as 1.5, or NaN, falls
		// through to the empty string.
		if (n == 0) {
			return "less-than-minor";
		}
		if (n == 1) {
			return "minor";
		}
		if (n == 2) {
			return "moderate";
		}
		if (n == 3) {
			return "major";
		}
		return "";
	}

	/**
	 * Returns a new list, but the LocationTimeSeries objects in it are the ones held in the map.
	 */
	public List<LocationTimeSeries> getTimeSeriesLocationsList()
	{
		return new ArrayList<>(timeSeriesLocationMap.values());
	}

	/**
	 * Returns a copy, so callers cannot change the stored periods.
	 */
	public List<Long> getPeriods()
	{
		return new ArrayList<>(periods);
	}

	/**
	 * Earliest forecast time across all forecast arrays, with Long.MIN_VALUE as the sentinel when
	 * the arrays are null.
	 */
	public long getForecastStartTime()
	{
		if (forecastTimeSeriesArrays == null)
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return forecastTimeSeriesArrays.getEarliestForecastTime();
		}
	}

	/**
	 * Uses the end time of the first forecast series only, not the latest end across all series;
	 * an empty first series gives Long.MIN_VALUE.
	 */
	public long getForecastEndTime()
	{
		if (forecastTimeSeriesArrays == null || forecastTimeSeriesArrays.isEmpty())
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return forecastTimeSeriesArrays.get(0).isEmpty() ? Long.MIN_VALUE : forecastTimeSeriesArrays.get(0).getEndTime();
		}
	}

	public Format getObservedNumberFormat()
	{
		return observedNumberFormat;
	}

	public Format getForecastNumberFormat()
	{
		return forecastNumberFormat;
	}

	public Format getMaxNumberFormat()
	{
		return maxNumberFormat;
	}

	private void fillLocationTimeSeriesMap(RegionLocations regionLocations)
	{
		// Each observed series creates a fresh entry. A repeated location id replaces the earlier
		// entry, dropping what was set on it.
		for (int i=0; i<observedTimeSeriesArrays.size(); i++)
		{
			String locationId = observedTimeSeriesArrays.get(i).getHeader().getLocationId();
			Location location = regionLocations.get(locationId);

			LocationTimeSeries lts = new LocationTimeSeries(location);
			lts.setObservedTimeSeries(observedTimeSeriesArrays.get(i));

			timeSeriesLocationMap.put(locationId, lts);
		}

		// This pass must follow the observed pass because the flood class is read at each entry's
		// last observed index; ids with no entry are ignored.
		for (int i=0; i<observedFloodClassTimeSeriesArrays.size(); i++)
		{
			String locationId = observedFloodClassTimeSeriesArrays.get(i).getHeader().getLocationId();
			if(timeSeriesLocationMap.get(locationId) != null)
			{
				timeSeriesLocationMap.get(locationId).setObservedFloodClassTimeSeries(observedFloodClassTimeSeriesArrays.get(i));
			}
		}

		// Forecast-only locations get an entry here. A repeated id on an existing entry replaces
		// its forecast series.
		for (int i=0; i<forecastTimeSeriesArrays.size(); i++)
		{
			String locationId = forecastTimeSeriesArrays.get(i).getHeader().getLocationId();

			LocationTimeSeries lts;
			if (timeSeriesLocationMap.get(locationId) == null)
			{
				Location location = regionLocations.get(locationId);

				lts = new LocationTimeSeries(location);
				timeSeriesLocationMap.put(locationId, lts);
			}
			else
			{
				lts = timeSeriesLocationMap.get(locationId);
			}

			lts.setForecastTimeSeries(forecastTimeSeriesArrays.get(i));
		}

		// Flood class and maximum series for ids that have neither observed nor forecast data are
		// dropped in this and the following loops.
		for (int i=0; i<forecastFloodClassTimeSeriesArrays.size(); i++)
		{
			String locationId = forecastFloodClassTimeSeriesArrays.get(i).getHeader().getLocationId();
			if(timeSeriesLocationMap.get(locationId) != null)
			{
				timeSeriesLocationMap.get(locationId).setForecastFloodClassTimeSeries(forecastFloodClassTimeSeriesArrays.get(i));
			}
		}

		for (int i=0; i<maxForecastTimeSeriesArrays.size(); i++)
		{
			String locationId = maxForecastTimeSeriesArrays.get(i).getHeader().getLocationId();
			if(timeSeriesLocationMap.get(locationId) != null)
			{
				timeSeriesLocationMap.get(locationId).setMaxForecastTimeSeries(maxForecastTimeSeriesArrays.get(i));
			}
		}

		for (int i=0; i<maxForecastFloodClassTimeSeries.size(); i++)
		{
			String locationId = maxForecastFloodClassTimeSeries.get(i).getHeader().getLocationId();
			if(timeSeriesLocationMap.get(locationId) != null)
			{
				timeSeriesLocationMap.get(locationId).setMaxForecastFloodClassTimeSeries(maxForecastFloodClassTimeSeries.get(i));
			}
		}
	}

	/**
	 * Inner class, so each instance reads the enclosing report's task run, attribute name and
	 * aggregation. Its fields keep their sentinels (NaN, Long.MIN_VALUE, empty string, null) when
	 * the matching series was never set or was empty.
	 */
	public final class LocationTimeSeries
	{
		private final Location location;
		private final String externalLocationId;

		private TimeSeriesArray forecastTimeSeries = null;
		private TimeSeriesArray aggregatedForecastTimeSeries = null;
		private TimeSeriesArray aggregatedforecastFloodClassTimeSeries = null;
		private long forecastEnd = Long.MIN_VALUE;
		private float lastObservedValue = Float.NaN;
		private long  lastObservedTime = Long.MIN_VALUE;
		private int  lastObservedIndex = Integer.MIN_VALUE;
		private String lastObservedFloodClass = "";
		private float maxForecastValue = Float.NaN;
		private long maxForecastTime = Long.MIN_VALUE;
		private String maxForecastFloodClass = "";

		/**
		 * The external id is the text attribute named by externalLocationIdAttribute, evaluated at
		 * time0; it falls back to "unknown" when the attribute is undefined or its text is null.
		 */
		private LocationTimeSeries(Location location)
		{
			this.location = location;

			Attributes attributeValues  = location.getAttributes(taskRunDescriptor.getTime0());
			AttributeDef attributeDef = attributeValues.getDefs().get(externalLocationIdAttribute);

			String attVal = "unknown";
			if(attributeDef != null) {
				String attributeValue = attributeValues.getText(taskRunDescriptor, attributeDef);
				if(attributeValue != null) {
					attVal = attributeValues.getText(taskRunDescriptor, attributeDef);
				}
			}

			this.externalLocationId = attVal;
		}

		public float getLastObservedValue(){
			return lastObservedValue;
		}

		public long getLastObservedTime()
		{
			return lastObservedTime;
		}

		public String getLastObservedFloodClass()
		{
			return lastObservedFloodClass;
		}

		public float getMaxForecastValue()
		{
			return maxForecastValue;
		}

		public long getMaxForecastTime()
		{
			return maxForecastTime;
		}

		public String getMaxForecastFloodClass()
		{
			return maxForecastFloodClass;
		}

		public TimeSeriesArray getForecastTimeSeries()
		{
			return forecastTimeSeries;
		}

		/**
		 * Throws NullPointerException when no forecast flood class series was attached to this
		 * location.
		 */
		public String getAggregatedForecastFloodClass(int j)
		{
			return getFloodClass(aggregatedforecastFloodClassTimeSeries.getValue(j));
		}

		/**
		 * Throws NullPointerException when no forecast series was attached to this location.
		 */
		public float getAggregatedForecastValue(int j)
		{
			return aggregatedForecastTimeSeries.getValue(j);
		}

		public String getExternalLocationId()
		{
			return externalLocationId;
		}

		public Location getLocation()
		{
			return location;
		}

		public long getForecastEnd()
		{
			return forecastEnd;
		}

		/**
		 * Keeps both the raw series and its aggregation; forecastEnd stays Long.MIN_VALUE when the
		 * series has no steps.
		 */
		private void setForecastTimeSeries(TimeSeriesArray forecastTimeSeries)
		{
			this.forecastTimeSeries = forecastTimeSeries;
			this.aggregatedForecastTimeSeries = ReportMaximumStatusTable.getAggregatedWarningArray(forecastTimeSeries, aggregation, false);
			if (forecastTimeSeries == null || forecastTimeSeries.size()<1)
			{
				log.error("Forecast Time series set for location %s does not contain any timeSteps.", location.getName());
			}
			else
			{
				this.forecastEnd = forecastTimeSeries.getEndTime();
			}
		}

		private void setForecastFloodClassTimeSeries(TimeSeriesArray forecastFloodClassTimeSeries)
		{
			this.aggregatedforecastFloodClassTimeSeries = ReportMaximumStatusTable.getAggregatedWarningArray(forecastFloodClassTimeSeries, aggregation, false);
		}

		private void setObservedTimeSeries(TimeSeriesArray observedTimeSeries)
		{
			if(observedTimeSeries == null || observedTimeSeries.isEmpty())
			{
				log.error("Observed Time series set for location %s does not contain any timeSteps.", location.getName());
			}
			else
			{
				// Scans backward for the last non-NaN value; e.g. values [1.2, 3.4, NaN] give
				// value 3.4, its time, and index 1. An all-NaN series leaves the sentinels in
				// place.
				for(int i = observedTimeSeries.size() - 1; i > -1 ; --i)
				{
					if(!Float.isNaN(observedTimeSeries.getValue(i)))
					{
						this.lastObservedValue = observedTimeSeries.getValue(i);
						this.lastObservedTime = observedTimeSeries.getTime(i);
						this.lastObservedIndex = i;
						break;
					}
				}
			}
		}

		private void setObservedFloodClassTimeSeries(TimeSeriesArray observedFloodClassTimeSeries)
		{
			if(observedFloodClassTimeSeries == null || observedFloodClassTimeSeries.isEmpty())
			{
				log.error("Observed Flood Class Time series set for location %s does not contain any timeSteps.", location.getName());
			}
			else
			{
				// Reads the flood class series at the same index as the observed series, e.g.
				// index 1 holding 2 gives "moderate". Nothing is set when no observed value was
				// found.
				if(lastObservedIndex != Integer.MIN_VALUE)
				{
					this.lastObservedFloodClass = getFloodClass(observedFloodClassTimeSeries.getValue(lastObservedIndex));
				}
			}
		}

		private void setMaxForecastTimeSeries(TimeSeriesArray maxForecastTimeSeries)
		{
			if(maxForecastTimeSeries == null || maxForecastTimeSeries.isEmpty())
			{
				log.error("Max Time series set for location %s does not contain any timeSteps.", location.getName());
			}
			else
			{
				// Only the first step is read; the maximum series is taken to carry the maximum's
				// time and value there.
				this.maxForecastTime = maxForecastTimeSeries.getTime(0);
				this.maxForecastValue = maxForecastTimeSeries.getValue(0);
			}
		}

		private void setMaxForecastFloodClassTimeSeries(TimeSeriesArray maxForecastFloodTimeSeries)
		{
			if(maxForecastFloodTimeSeries == null || maxForecastFloodTimeSeries.isEmpty())
			{
				log.error("Max Forecast Flood Time series set for location %s does not contain any timeSteps.", location.getName());
			}
			else
			{
				// Only the first value is mapped to a flood class name.
				this.maxForecastFloodClass = getFloodClass(maxForecastFloodTimeSeries.getValue(0));
			}
		}
	}

	/**
	 * Fluent builder whose setters return this for chaining. Unset arrays stay null, so build
	 * throws IllegalArgumentException unless all six arrays are supplied. Unset ints stay 0, and a
	 * step count of 0 yields an empty period list.
	 */
	public static class HyFSModelReportDataBuilder
	{
		private TimeSeriesArrays observedTimeSeriesArrays = null;
		private TimeSeriesArrays observedFloodClassTimeSeriesArrays = null;
		private TimeSeriesArrays forecastTimeSeriesArrays = null;
		private TimeSeriesArrays forecastFloodClassTimeSeriesArrays = null;
		private TimeSeriesArrays maxForecastTimeSeriesArrays = null;
		private TimeSeriesArrays maxForecastFloodClassTimeSeries = null;

		private RegionLocations locations = null;
		private TaskRunDescriptor taskRunDescriptor = null;
		private int aggregation;
		private int aggregationStepsCount;

		private Format observedNumberFormat = null;
		private Format forecastNumberFormat = null;
		private Format maxNumberFormat = null;
		private String externalLocationIdAttribute = null;

		public HyFSModelReportDataBuilder withObservedTimeSeriesArrays(TimeSeriesArrays observedTimeSeriesArrays)
		{
			this.observedTimeSeriesArrays = observedTimeSeriesArrays;
			return this;
		}

		public HyFSModelReportDataBuilder withObservedFloodClassTimeSeriesArrays(TimeSeriesArrays observedFloodClassTimeSeriesArrays)
		{
			this.observedFloodClassTimeSeriesArrays = observedFloodClassTimeSeriesArrays;
			return this;
		}

		public HyFSModelReportDataBuilder withForecastTimeSeriesArrays(TimeSeriesArrays forecastTimeSeriesArrays)
		{
			this.forecastTimeSeriesArrays = forecastTimeSeriesArrays;
			return this;
		}

		public HyFSModelReportDataBuilder withForecastFloodClassTimeSeriesArrays(TimeSeriesArrays forecastFloodClassTimeSeriesArrays)
		{
			this.forecastFloodClassTimeSeriesArrays = forecastFloodClassTimeSeriesArrays;
			return this;
		}

		public HyFSModelReportDataBuilder withMaxForecastTimeSeriesArrays(TimeSeriesArrays maxForecastTimeSeriesArrays)
		{
			this.maxForecastTimeSeriesArrays = maxForecastTimeSeriesArrays;
			return this;
		}

		public HyFSModelReportDataBuilder withMaxForecastFloodClassTimeSeries(TimeSeriesArrays maxForecastFloodClassTimeSeries)
		{
			this.maxForecastFloodClassTimeSeries = maxForecastFloodClassTimeSeries;
			return this;
		}

		public HyFSModelReportDataBuilder withAggregation(int aggregation)
		{
			this.aggregation = aggregation;
			return this;
		}

		public HyFSModelReportDataBuilder withAggregationStepCount(int aggregationStepsCount)
		{
			this.aggregationStepsCount = aggregationStepsCount;
			return this;
		}

		public HyFSModelReportDataBuilder withObservedNumberFormat(Format observedNumberFormat)
		{
			this.observedNumberFormat = observedNumberFormat;
			return this;
		}

		public HyFSModelReportDataBuilder withForecastNumberFormat(Format forecastNumberFormat)
		{
			this.forecastNumberFormat = forecastNumberFormat;
			return this;
		}

		public HyFSModelReportDataBuilder withMaxNumberFormat(Format maxNumberFormat )
		{
			this.maxNumberFormat = maxNumberFormat;
			return this;
		}

		public HyFSModelReportDataBuilder withRegionLocations(RegionLocations locations)
		{
			this.locations = locations;
			return this;
		}

		public HyFSModelReportDataBuilder withExternalLocationIdAttribute(String externalLocationIdAttribute)
		{
			this.externalLocationIdAttribute = externalLocationIdAttribute;
			return this;
		}

		public HyFSModelReportDataBuilder withTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
		{
			this.taskRunDescriptor = taskRunDescriptor;
			return this;
		}

		public HyFSModelReportData build()
		{
			// aggregationStepsCount is passed as the constructor's timeStepsInForecast, the cap on
			// the number of periods.
			return new HyFSModelReportData(observedNumberFormat, forecastNumberFormat, maxNumberFormat,
					observedTimeSeriesArrays, observedFloodClassTimeSeriesArrays, forecastTimeSeriesArrays, forecastFloodClassTimeSeriesArrays,
					maxForecastTimeSeriesArrays, maxForecastFloodClassTimeSeries, locations, aggregation, aggregationStepsCount,
					externalLocationIdAttribute, taskRunDescriptor);
		}
	}
}
