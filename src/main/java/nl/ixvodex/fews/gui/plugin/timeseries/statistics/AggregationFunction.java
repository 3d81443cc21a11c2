/*
 * Aggregates a regular source series onto a coarser time step with
 * TimeSeriesUtils.createAggregated. The step is picked the same way as for accumulation: the
 * configured step in the source's time zone, replaced by a relative equidistant step from the
 * source start when the span is positive. Otherwise an empty clone of the source is returned.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.util.TimeZone;

import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class AggregationFunction extends TimeSeriesStatisticalFunction {

	private static final Logger log = Logger
			.getLogger(AggregationFunction.class);

	private final TimeStep timeStep;

	public AggregationFunction(FunctionType functionType,
			long timeSpan, TimeStep timeStep) {
		super(functionType, timeSpan, false);
		this.timeStep = timeStep;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	@Override
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		TimeSeriesArray result = source.clone();
		result.clear();

		TimeStep timeStep = null;
		if (getTimeStep() != null) {
			// Using the source's time-zone offset keeps the step boundaries in line with the
			// source's local times.
			TimeZone sourceTimeZone = TimeZoneUtils.getTimeZone(source.getTimeStep().getTimeZoneOffset());
			timeStep = getTimeStep().forTimeZone(sourceTimeZone);
		}
		if (getTimeSpan() > 0) {
			timeStep = RelativeEquidistantTimeStep.getInstance(getTimeSpan(),source.getPeriod().getStartTime());
		}
		if (timeStep != null && source.getTimeStep().isRegular()) {
			result = TimeSeriesUtils.createAggregated(source, timeStep);
		}
		return result;
	}
}
