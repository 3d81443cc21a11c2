/*
 * Sums a regular source series over the intervals of a target time step, giving one accumulated
 * value per step. The step is either the configured time step moved to the source's time zone or,
 * when the time span is positive, a relative equidistant step anchored at the source start. When
 * both are set, the span wins. The summing is handed to a StatisticsSerialFunction set to SUM and
 * run through TransformationModuleUtils.runTransformation, which writes into a result whose period
 * is aligned to the step. With no step, or with an irregular source, an empty clone of the source
 * is returned.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.StatisticsSerialComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSerialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

public class AccumulationIntervalFunction extends TimeSeriesStatisticalFunction {

	private static final Logger log = Logger
			.getLogger(AccumulationIntervalFunction.class);

	private final TimeStep timeStep;

	public AccumulationIntervalFunction(FunctionType averageFunctionType,
			Long timeSpan, TimeStep timeStep) {
		super(averageFunctionType, timeSpan, false);
		this.timeStep = timeStep;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	/**
	 * Declares that this function needs an equidistant source; calculate also returns an empty
	 * result by itself when the source step is irregular.
	 */
	@SuppressWarnings("unused")
	public static boolean requiresRealEquidistantTimeSeries() {
		return true;
	}

	@Override
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		// Cloning and then clearing gives an empty result that keeps the source's header and step;
		// this is what is returned when no step is available or the source is irregular.
		TimeSeriesArray result = source.clone();
		result.clear();

		TimeStep timeStep = null;
		if (getTimeStep() != null) {
			TimeZone sourceTimeZone = TimeZoneUtils.getTimeZone(source.getTimeStep().getTimeZoneOffset());
			timeStep = getTimeStep().forTimeZone(sourceTimeZone);
		}
		// A positive span replaces any configured step, and its intervals start at the source's
		// first time rather than at calendar boundaries.
		if (getTimeSpan() > 0) {
			timeStep = RelativeEquidistantTimeStep.getInstance(getTimeSpan(),source.getPeriod().getStartTime());
		}
		if (timeStep != null && source.getTimeStep().isRegular()) {
			DefaultTimeSeriesHeader resultHeader = new DefaultTimeSeriesHeader();
			resultHeader.setTimeStep(timeStep);
			// A fresh header is built so the result carries the accumulation step instead of the
			// source's step; only the time step is set on it here.
			result = new TimeSeriesArray(resultHeader, timeStep);
			// The source period is trimmed to the step before the result is sized, so every result
			// slot falls on a step boundary.
			Period period = TimeStepUtils.makePeriodValidAccordingToTimeStep(source
					.getPeriod(), timeStep);
			result.ensurePeriod(period);
			StatisticsSerialFunction function = new StatisticsSerialFunction();
			StatisticsSerialComplexType statisticsSerialComplexType = new StatisticsSerialComplexType();
			function.setStatisticsType(StatisticsType.SUM);
			// The ids only name the single input and output of the transformation; they pair with
			// the source and result arrays by position.
			String inputIds[] = new String[] { "inputVariable" };
			String outputIds[] = new String[] { "outputVariable" };
			try {
				TransformationModuleUtils.runTransformation(
						new TimeSeriesArray[] { source }, inputIds, function,
						outputIds, new TimeSeriesArray[] { result },
						statisticsSerialComplexType, null);
			} catch (Exception e) {
				// On failure, the result is emptied and the error is logged with its cause.
				log.error("error in accumulationInterval function: " + e.getMessage(), e);
				result.clear();
			}
		}
		return result;
	}
}
