/*
 * Extrapolates a scalar series past its last reliable or doubtful value with a straight-line trend
 * measured over a configured window before that value. setFunctionComplexType supplies the window
 * and sample rules, setTimeZero the forecast origin, and calculate then validates the input.
 * calculate takes the window ending at the last valid time and checks the sample count and, if
 * configured, gap-free values. createOutputTimeSeries then writes the continuation. When a
 * historic output is configured, calculateHistoricValues slides the same window back step by step
 * and stores the value each past window would have predicted. forecastWindow and timeStepInMillies
 * are computed in calculate and shared with both helpers.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.PersistenceTrendComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistenceTrendFunction implements Calculation, FunctionComplexTypeConsumer, TimeZeroConsumer {

	private static final Logger log = LogManager.getLogger();

	@Input
    TimeSeriesArray timeSeries = null;
	@Output
    TimeSeriesArray outputTimeSeries = null;
	@Output
    TimeSeriesArray outputHistoricTimeSeries = null;

	/**
	 * Both forms of the window come from the same configuration element: this object is only used
	 * as a was-configured check, and longTimeSpan is the length in milliseconds used to cut
	 * windows.
	 */
	private TimeSpan window = null;
	private long longTimeSpan;
	/**
	 * Minimum number of non-missing values a window must hold.
	 */
	private float availableObservedValues;
	/**
	 * When true, a window with missing values between its first and last valid value is rejected.
	 */
	private boolean consecutiveObservedValues;
	private long timeZero = Long.MIN_VALUE;
	/**
	 * Distance from time zero to the last output time, reused as the extrapolation horizon after
	 * each window's end.
	 */
	private long forecastWindow;
	private long timeStepInMillies;

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
		if (functionComplexType == null) {
			throw new IllegalArgumentException("PersistenceTrendFunctionComplexType is null.");
		}
        // The parameter is declared as the base type, so it is cast through Object to the
        // persistence-trend type.
        PersistenceTrendComplexType persistenceTrendFunctionComplexType = (PersistenceTrendComplexType) (Object) functionComplexType;
		availableObservedValues = persistenceTrendFunctionComplexType.getAvailableObservedValues();
		consecutiveObservedValues = persistenceTrendFunctionComplexType.getConsecutiveObservedValues();

		TimeSpanComplexType window4PersistenceTrend = persistenceTrendFunctionComplexType.getWindow();

		longTimeSpan = CastorUtils.createTimeSpanFromCastor(window4PersistenceTrend, ConfigFile.NONE);
		window = CastorUtils.createTimeSpanObjectFromCastor(window4PersistenceTrend, ConfigFile.NONE);
	}

	@Override
	public void setTimeZero(long timeZero) {
		this.timeZero = timeZero;
	}

	@Override
	public void calculate() throws Exception {
		String locationId = timeSeries.getHeader().getLocationId();
		if (window == null) {
			log.warn("PersistenceTrendFunction : no window defined for: " + locationId);
			return;
		}
		if (timeSeries.isCoverage()) {
			throw new IllegalStateException("PersistenceTrendFunction requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
		}
		if (!timeSeries.getTimeStep().isRegular()) {
			// Only regular (equidistant) time steps are supported
			log.warn("PersistenceTrendFunction: Input Timeseries for " + locationId + " does not contain Equi-Distance TimeStep ");
			return;
		}

		// Index of the newest reliable or doubtful input value; -1 means there is none, and
		// nothing is written.
		int indexOfLastReliableOfDoubtful = TimeSeriesUtils.indexOfLastReliableOfDoubtful(timeSeries, 0, timeSeries.size());
		if (indexOfLastReliableOfDoubtful == -1) {
			log.debug("PersistenceTrendFunction: nr of valid observed values in window is zero for " + locationId);
			return;
		}

		// Get the last valid value within the timeSeries
		long lastValidTime = timeSeries.getTime(indexOfLastReliableOfDoubtful);

		// Get the output window and the actual window from the input Series
		forecastWindow = outputTimeSeries.getTime(outputTimeSeries.size() - 1) - timeZero;

		// The trend window is the span of longTimeSpan ending at that newest valid value.
		long firstValidTime = lastValidTime - longTimeSpan;
		Period validWindow = new Period(firstValidTime, lastValidTime);
		TimeSeriesArray subTimeSeries = timeSeries.subArray(validWindow);
		if (subTimeSeries.isCompletelyMissing()) {
			log.debug("PersistenceTrendFunction: nr of observed values in window is zero for " + locationId);
			return;
		}

		int countNonMissingValues = subTimeSeries.countNonMissingValues();
		if (countNonMissingValues < availableObservedValues) {
			log.warn("PersistenceTrendFunction: nr of observed values in window too small. Required: " + availableObservedValues +
						 " Found: " + countNonMissingValues +
						 " for " + locationId);
			return;
		}

		// The trend runs from the first to the last reliable or doubtful value inside the window.
		int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(subTimeSeries, 0, subTimeSeries.size());
		int lastIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(subTimeSeries, 0, subTimeSeries.size());

		boolean nonMissingsConsecutive = nonMissingsConsecutive(subTimeSeries, firstIndex, lastIndex);
		if (!nonMissingsConsecutive && consecutiveObservedValues) {
			if (log.isDebugEnabled()) {
				log.debug("PersistenceTrendFunction: Observed values in window are not consecutive for " + locationId);
			}
			return;
		}

		// Input step length in milliseconds, used by the historic calculation to count steps
		// between times.
		timeStepInMillies = timeSeries.getTimeStep().getStepMillis();

		createOutputTimeSeries(locationId, lastIndex, subTimeSeries, firstIndex);
		// The historic output is optional; without it only the forecast continuation is written.
		if (outputHistoricTimeSeries == null) {
			return;
		}
		calculateHistoricValues(lastValidTime);
	}

	/**
	 * Starts with the window ending at the newest valid value and moves both ends back one
	 * historic output step per pass. It stops once the window start falls before the first
	 * reliable or doubtful input time. Windows failing the count or consecutiveness rules are
	 * skipped without writing.
	 */
	private void calculateHistoricValues(long lastValidTime) {
		int indexOfFirstReliableOrDoubtful = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(timeSeries, 0, timeSeries.size());
		long firstTime = timeSeries.getTime(indexOfFirstReliableOrDoubtful);
		long endTime = lastValidTime;
		long startTime = lastValidTime - longTimeSpan;

		long timeStep = outputHistoricTimeSeries.getTimeStep().getStepMillis();

		while (firstTime <= startTime) {
			Period historicWindow = new Period(startTime, endTime);
			endTime -= timeStep;
			startTime -= timeStep;

			TimeSeriesArray subTimeSeries = timeSeries.subArray(historicWindow);
			if (subTimeSeries.isCompletelyMissing()) {
				continue;
			}
			if (subTimeSeries.countNonMissingValues() < availableObservedValues) {
				continue;
			}

			int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(subTimeSeries, 0, subTimeSeries.size());
			int lastIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(subTimeSeries, 0, subTimeSeries.size());

			boolean nonMissingsConsecutive = nonMissingsConsecutive(subTimeSeries, firstIndex, lastIndex);
			if (!nonMissingsConsecutive && consecutiveObservedValues) {
				continue;
			}

			long historicLastValidTime = subTimeSeries.getTime(lastIndex);
			float historicLastValidValue = subTimeSeries.getValue(lastIndex);
			float trendValue = calculateTrendValue(subTimeSeries, firstIndex, lastIndex);

			// endTime was already moved back one step, so adding timeStep restores this window's
			// end before the forecast horizon is added.
			long forecastEndTime = endTime + timeStep + forecastWindow;
			// Example: last value 5.0, trend 0.5 per step, and a forecast time four input steps
			// after that value gives 5.0 + 0.5 * 4 = 7.0.
			float forecastValue = historicLastValidValue + trendValue * ((forecastEndTime - historicLastValidTime) / timeStepInMillies);
			outputHistoricTimeSeries.putValue(forecastEndTime, forecastValue);
		}
	}

	/**
	 * If there are numbers in the output time series after the outputWindow's lastValidTime
	 * add the addendum to the base value and put this value into the output Series at the specified time
	 */
	private void createOutputTimeSeries(String locationId, int lastIndex, TimeSeriesArray subTimeSeries, int firstIndex) {
		// Trend per input step between the window's first and last valid values.
		float trendValue = calculateTrendValue(subTimeSeries, firstIndex, lastIndex);

		// Get the last valid value within the timeSeries
		long lastValidTime = subTimeSeries.getTime(lastIndex);
		// If the output starts after the last valid input time, no output step can chain from that
		// value, so nothing is written.
		if (!outputTimeSeries.isEmpty() && outputTimeSeries.getStartTime() > lastValidTime) {
			log.debug("PersistenceTrendFunction: the last available reliable or doubtful input value is not within the output period, " +
							  "so the transformation cannot extrapolate for location " + locationId + ". " +
							  "Please make sure that there is enough input data available, or extend the output relativeViewPeriod.");
			return;
		}


		long endTime = lastValidTime + forecastWindow;

		for (int index = 0; index < outputTimeSeries.size(); index++) {
			long curTime = outputTimeSeries.getTime(index);
			// Only output times from the last valid time up to forecastWindow after it are filled;
			// the others keep their existing values.
			if (curTime >= lastValidTime && curTime <= endTime) {
				if (curTime == lastValidTime) {
					// At the anchor time the input value itself is copied over.
					int tsIndex = timeSeries.indexOfTime(curTime);
					outputTimeSeries.copyFrom(timeSeries, tsIndex, index);
				} else {
					// Each later step is built from the preceding output step, passing factor 1.0
					// and trendValue, so the series climbs by the trend once per step.
					outputTimeSeries.copyFrom(outputTimeSeries, index - 1, index, 1.0F, trendValue);
				}
			}
		}
	}

	/**
	 * The end index is not checked; callers pass the last reliable or doubtful index, which holds
	 * a value.
	 */
	private static boolean nonMissingsConsecutive(TimeSeriesArray timeSeries, int start, int end) {
		for (int index = start; index < end; index++) {
			if (timeSeries.isMissingValue(index)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Example: 10 at index 2 and 16 at index 5 give (16 - 10) / 3 = 2 per step.
	 */
	private static float calculateTrendValue(TimeSeriesArray timeSeries, int lower, int upper) {
		float firstValue = timeSeries.getValue(lower);
		float lastValue = timeSeries.getValue(upper);
		int diff = upper - lower;
		return (lastValue - firstValue) / diff;
	}
}
