/*
 * Wraps one forecast scenario's time series, one per location, with an id, a name and a display
 * format, and derives its time step, period boundaries and heights from the arrays' common period
 * and step. Period i runs from time i to time i+1 of the common period, and its height is read at
 * index i+1, so the first time step serves only as the start of period 0.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.text.Format;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastThresholdCrossingScenario {

	private final String name;
	private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays;
	private final Format format;
	private final int id;

	public ForecastThresholdCrossingScenario(int id, String name,
											 TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
 											 Format format) {
		// The id must be positive and the arrays must have a common period, which the period
		// accessors depend on.
		Arguments.require.notNull(timeSeriesArrays).notNull(name).notNull(timeSeriesArrays.getCommonPeriod()).positive(id);
		this.id = id;
		this.name = name;
		this.timeSeriesArrays = timeSeriesArrays;
		this.format = format;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTimeStepHours() {
		// Whole hours, truncated: a 30-minute step gives 0.
		return (int)(timeSeriesArrays.getCommonTimeStep().getStepMillis() / 3600000L);
	}

	public long getStartTime() {
		return timeSeriesArrays.getCommonPeriod().getStartTime();
	}

	public long getEndTime() {
		return timeSeriesArrays.getCommonPeriod().getEndTime();
	}

	public int getPeriodCount() {
		// Counted from the first series only, so every series is assumed to have the same length;
		// n time steps give n-1 periods.
		return timeSeriesArrays.get(0).size() - 1;
	}

	public long getPeriodStartTime(int periodIndex) {
		// The times array is rebuilt on every call.
		return timeSeriesArrays.getTimes(timeSeriesArrays.getCommonPeriod())[periodIndex];
	}

	public long getPeriodEndTime(int periodIndex) {
		return timeSeriesArrays.getTimes(timeSeriesArrays.getCommonPeriod())[periodIndex + 1];
	}

	public int getLocationCount() {
		return timeSeriesArrays.size();
	}

	public Location getLocation(int locationIdx) {
		return timeSeriesArrays.get(locationIdx).getHeader().getLocation();
	}

	public float getHeight(int periodIdx, int locationIdx) {
		// The height of a period is the value at its end time.
		return timeSeriesArrays.get(locationIdx).getValue(periodIdx+1);
	}

	public Format getFormat() {
		return format;
	}

	public TimeSeriesArray<FewsTimeSeriesHeader> getArrayForLocation(Location location) {
		for (int arrayIdx = 0; arrayIdx < timeSeriesArrays.size(); arrayIdx++) {
			if (timeSeriesArrays.get(arrayIdx).getHeader().getLocation().fastEquals(location)) {
				return timeSeriesArrays.get(arrayIdx);
			}
		}
		// Returns null when no series matches the location.
		return null;
	}

	public TimeSeriesArrays<FewsTimeSeriesHeader> getTimeSeriesArrays() {
		return timeSeriesArrays;
	}

	public String getUnit() {
		return timeSeriesArrays.get(0).getHeader().getUnit();
	}
	
}
