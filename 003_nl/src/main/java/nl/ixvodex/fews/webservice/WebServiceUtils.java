/*
 * Converts between the web service TimeSeries bean and the TimeSeriesArray and TimeSeriesArrays
 * types, in both directions. The bean-to-array conversion derives an equidistant time step from
 * the bean's step seconds, anchored at its start time. It then stores the values one step apart,
 * starting at the start time. The array-to-bean conversion takes the array's period, its step in
 * whole seconds and its values as floats, always with NaN as the missing value. The plural
 * overloads convert element by element and keep the order.
 */
package nl.ixvodex.fews.webservice;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class WebServiceUtils {

	private WebServiceUtils() {}

	public static TimeSeriesArrays convert(TimeSeries[] timeSeries) {
		// The header class is fixed to DefaultTimeSeriesHeader, and the count only sets the
		// initial capacity.
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, timeSeries.length);
		for (int i = 0; i < timeSeries.length; i++) {
			timeSeriesArrays.add(convert(timeSeries[i]));
		}
		return timeSeriesArrays;
	}

	public static TimeSeriesArray convert(TimeSeries timeSeries) {
		DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
		header.setLocationId(timeSeries.getLocationId());
		header.setParameterId(timeSeries.getParameterId());
		// Throws IllegalArgumentException before anything is built when the step is not a whole
		// number of minutes.
		TimeStep timeStep = getTimeStep(timeSeries);
		header.setTimeStep(timeStep);
		TimeSeriesArray array = new TimeSeriesArray(header, header.getTimeStep(), 0);
		if (timeSeries.getStartDateTime() != null) {
			// Only reserves room for the period; the values are placed by the loop below.
			array.ensureCapacity(new Period(timeSeries.getStartDateTime(), timeSeries.getEndDateTime()));
		}
		float[] values = timeSeries.getValues();
		long time = timeSeries.getStartDateTime().getTime();
		// Values are placed from the start time, one step apart; the end time is not used to place
		// them. For example, start 00:00 with a 15-minute step and 3 values gives 00:00, 00:15 and
		// 00:30.
		for (int i = 0; i < values.length; i++) {
			array.put(time, values[i]);
			time = timeStep.nextTime(time);
		}
		return array;
	}

	public static TimeSeries[] convert(TimeSeriesArrays timeSeriesArrays) {
		TimeSeries[] timeSeries = new TimeSeries[timeSeriesArrays.size()];
		for (int i = 0; i < timeSeries.length; i++) {
			timeSeries[i] = convert(timeSeriesArrays.get(i));
		}
		return timeSeries;
	}

	public static TimeSeries convert(TimeSeriesArray timeSeriesArray) {
		TimeSeriesHeader header = timeSeriesArray.getHeader();
		Period searchPeriod = timeSeriesArray.getPeriod();
		if (timeSeriesArray.isEmpty()) {
			return new TimeSeries(header.getParameterId(), header.getLocationId(), 0,
			                      searchPeriod.getStartDate(),
			                      searchPeriod.getEndDate(),
			                      Float.NaN, timeSeriesArray.toFloatArray());
		} else {
			// Step milliseconds are cut to whole seconds; for example, 900000 ms gives 900. The
			// TimeSeries constructor then checks that the value count matches the period.
			return new TimeSeries(header.getParameterId(), header.getLocationId(),
			                      (int)(timeSeriesArray.getTimeStep().getStepMillis() / 1000),
			                      searchPeriod.getStartDate(), searchPeriod.getEndDate(),
			                      Float.NaN, timeSeriesArray.toFloatArray());
		}
	}

	public static TimeStep getTimeStep(TimeSeries timeSeries) {
		// Multiplies by 1000L so the product is a long; for example, 90 s gives 90000 % 60000 =
		// 30000 and throws, while 900 s passes.
		final long stepMillis = timeSeries.getTimeStepSeconds() * 1000L;
		if (stepMillis % (60 * 1000) != 0)
			throw new IllegalArgumentException("Time step should whole number of minuted and not " +
		timeSeries.getTimeStepSeconds() + " seconds");
		// The step is anchored at the series start time, so later times stay aligned with it.
		return SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(stepMillis, timeSeries.getStartDateTime().getTime());
	}
}
