/*
 * Compares calculated or forecast time series with observed series and reduces the comparison to
 * performance indicator values. A factory picks a subclass from a name prefix. Subclasses supply
 * only two steps: the intermediate value for one pair, and the reduction of many intermediate
 * values into one final value. Each evaluate method pairs observed and calculated values by time
 * stamp, skips missing or unreliable values, passes each pair to getIntermediateIndicatorValue and
 * then reduces the results with getFinalIndicatorValue. The variants differ in how pairs are
 * grouped: whole series, lead time, lead-time window, ranked peak, time shift around a peak,
 * threshold timing, or sliding analysis periods.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.LeadTimePeriodComplexType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances hold only the two formatters, so every evaluate call works from its arguments alone.
 * Subclasses must implement every abstract hook, and the evaluate method a caller uses decides
 * which hooks take part.
 */
public abstract class IndicatorFunction {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Formats peak times in GMT for debug messages only.
	 */
	private final FastDateFormat fmt = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Formats a forecast time as a compact 14-digit GMT stamp. createIntermediateOutputArrays uses
	 * it as the ensemble member id, so runs with different forecast times get different members.
	 */
	private final FastDateFormat headerFmt = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
	
	/**
	 * Shared header for the indicator series from evaluateLeadTimeAccuracyInTimeWindowFunction;
	 * the other evaluate methods build their own header with the same text.
	 */
	static final TextHeader outputTimeSeriesHeader = new TextHeader("output");
	/**
	 * Shared header for the companion series that records how many value pairs went into each
	 * indicator value.
	 */
	static final TextHeader sampleOutputTimeSeriesHeader = new TextHeader("sampleOutput");

	/**
	 * Chooses the indicator from the start of the lower-cased name and tests the prefixes in the
	 * order shown, so the first match wins. For example "RMSE_daily" becomes "rmse_daily" and
	 * yields RootMeanSquareError. Over- and under-prediction share one class, told apart by the
	 * argument 0 or 1. An unknown name returns null instead of throwing.
	 */
	public static IndicatorFunction instance(final String name) {
		if (name.toLowerCase().startsWith("bias")) {
			return new Bias();
		} else if (name.toLowerCase().startsWith("meanabsoluteerror") || name.toLowerCase().startsWith("mae")) {
			return new MeanAbsoluteError();
		} else if (name.toLowerCase().startsWith("meansquareerror") || name.toLowerCase().startsWith("mse")) {
			return new MeanSquareError();
		} else if (name.toLowerCase().startsWith("nashsutcliffeefficiency") || name.toLowerCase().startsWith("nse")) {
			return new NashSutcliffeEfficiency();
		} else if (name.toLowerCase().startsWith("peakmeansquareerror") || name.toLowerCase().startsWith("peakmse")) {
			return new PeakMeanSquareError();
		} else if (name.toLowerCase().startsWith("volumeerror") || name.toLowerCase().startsWith("percvol")) {
			return new PercentVolumeError();
		} else if (name.toLowerCase().startsWith("rootmeansquareerror") || name.toLowerCase().startsWith("rmse")) {
			return new RootMeanSquareError();
		} else if (name.toLowerCase().startsWith("correlationcoefficient") || name.toLowerCase().startsWith("correlationcoeff")) {
			return new CorrelationCoef();
		} else if (name.toLowerCase().startsWith("r2") || name.toLowerCase().startsWith("pearsoncorrelation")) {
			return new PearsonCorrelationCoef();
		} else if (name.toLowerCase().startsWith("rootmeansquarefactor") || name.toLowerCase().startsWith("rmsf")) {
			return new RootMeanSquareFactor();
		}else if (name.toLowerCase().startsWith("overpredictionrate")) {
			return new PredictionRate(0);
		} else if (name.toLowerCase().startsWith("underpredictionrate")) {
			return new PredictionRate(1);
		} else if (name.toLowerCase().startsWith("brierscore")) {
			return new BrierScore();
		} else if (name.toLowerCase().startsWith("rankedprobabilityscore") || name.toLowerCase().startsWith("rps")) {
			return new RankedProbabilityScore();
		} else if (name.toLowerCase().startsWith("standarddeviation")) {
			return new StandardDeviation();
		} else {
			return null;
		}
	}

	/**
	 * Turns one calculated/observed pair into the value that getFinalIndicatorValue later reduces.
	 * defaultValue is passed through unchanged from the caller, and every pairwise evaluate method
	 * here calls this overload.
	 */
	public abstract float getIntermediateIndicatorValue(final float simulatedValue, final float observedValue, final float defaultValue);

	public abstract float getIntermediateIndicatorValue(float simulatedValue, float observedValue, float defaultValue, Object arg4);
	
	/**
	 * Ensemble form: receives all usable member values found for one run at one lead time, plus
	 * the observation. The public evaluateLeadTimeAccuracyFunction passes its
	 * startTimeIndexElement as the last argument and leaves a NaN result out of its running sum.
	 */
	public abstract float getIntermediateIndicatorValue(float[] simulatedValue, float observedValue, float defaultValue, Object arg4);
	
	/**
	 * Reduces an array of intermediate values. Callers leave NaN in slots without a valid pair,
	 * and the time-window method also leaves NaN in unused buffer slots, so the array length is
	 * not the sample count.
	 */
	public abstract float getFinalIndicatorValue(final float[] intermediateValues);

	/**
	 * Reduces a running sum of non-NaN intermediate values together with their count; every caller
	 * here calls it only with a count of at least one.
	 */
	public abstract float getFinalIndicatorValue(final float sum, final int numValues);

	/**
	 * Threshold timing hook. evaluateThresholdTimingFunction passes the observation time stamp as
	 * the first argument and the threshold id found by PerformanceIndicatorUtils as the second. It
	 * feeds the result to the long getFinalIndicatorValue with a count of 1000.
	 */
	public abstract long getIntermediateIndicatorValue(final long observedValue, final long threshold);

	public abstract long getFinalIndicatorValue(final long sum, final long count);

	/**
	 * Applied to each peak window result in evaluatePeakAccuracyInTimeWindowFunction; it returns
	 * the value unchanged unless a subclass overrides it.
	 */
	public float evaluateFunction(final float value) {
		return value;
	}

	/**
	 * Whole-series evaluation with 0.01 as the default value and no side outputs.
	 */
	public float evaluateFunction(final TimeSeriesArray simulatedArray, final TimeSeriesArray observedArray) {
		return evaluateFunction(simulatedArray, observedArray, null, null, 0.01f ,null);
	}

	/**
	 * Whole-series evaluation with the given default value and no side outputs or counter.
	 */
	public float evaluateFunction(final TimeSeriesArray simulatedArray, final TimeSeriesArray observedArray, final float defaultValue) {
		return evaluateFunction(simulatedArray, observedArray, null, null, defaultValue, null);
	}

	/**
	 * Pairs each simulated value with the observed value at the same time stamp. A pair is used
	 * only when both sides are neither unreliable nor missing. Returns 0.0 when either array is
	 * null, before any hook is called.
	 */
	public float evaluateFunction(final TimeSeriesArray simulatedArray, final TimeSeriesArray observedArray, final TimeSeriesArray calculatedArray, final TimeSeriesArray simulatedArray2, final float defaultValue, final float[] numValues) {
		if (observedArray == null || simulatedArray == null) {
			return 0.0f;
		}

		// Indexed by simulated position, so positions without a usable pair stay NaN when the
		// array reaches getFinalIndicatorValue.
		final float[] intermediateValues = new float[simulatedArray.size()];
		Arrays.fill(intermediateValues, Float.NaN);

		final int size = simulatedArray.size();
		for (int i = 0; i < size; ++i) {
			if (!simulatedArray.isValueUnreliable(i)) {
				if (!simulatedArray.isMissingValue(i)) {
					final long time = simulatedArray.getTime(i);
					// Observed values are matched by exact time only; a simulated time with no
					// observed time at that stamp is skipped.
					final int observedIndex = observedArray.indexOfTime(time);
					if (observedIndex >= 0 && !observedArray.isValueUnreliable(observedIndex)) {
						if (!observedArray.isMissingValue(observedIndex)) {
							final float sim = simulatedArray.getValue(i);
							final float obs = observedArray.getValue(observedIndex);

							intermediateValues[i] = this.getIntermediateIndicatorValue(sim, obs, defaultValue);
							// numValues is a one-element counter the caller reads afterwards. It
							// is added to, never reset, so several calls can accumulate into the
							// same counter.
							if (numValues != null) {
								numValues[0] += 1.0f;
							}
							// Optional outputs keyed by time: calculatedArray collects the
							// simulated values and simulatedArray2 the observed values of the
							// pairs actually used.
							if (calculatedArray != null) {
								calculatedArray.put(time, sim);
							}
							if (simulatedArray2 != null) {
								simulatedArray2.put(time, obs);
							}
						}
					}
				}
			}
		}

		return this.getFinalIndicatorValue(intermediateValues);
	}

	/**
	 * Returns a map from integer key to mean timing result, or null when any input is null. Every
	 * observed array is scanned once per calculated array. With two calculated and three observed
	 * arrays, each observed point is examined six times and can count up to six times for its key.
	 */
	public Map evaluateThresholdTimingFunction(final TimeSeriesArrays observedArrays, final TimeSeriesArrays calculatedArrays, final ArrayList wldThresholds, final long defaultValue) {
		if (calculatedArrays == null || observedArrays == null || wldThresholds == null) {
			return null;
		}
		final HashMap thresholdTimingValues = new HashMap();
		final HashMap numTimesValues = new HashMap();

		final int nCalculatedArrays = calculatedArrays.size();
		for (int calculatedIndex = 0; calculatedIndex < nCalculatedArrays; ++calculatedIndex) {
			final TimeSeriesArray calculatedArray = calculatedArrays.get(calculatedIndex);
			final int nObservedArrays = observedArrays.size();
			for (int observedIndex = 0; observedIndex < nObservedArrays; ++observedIndex) {
				final TimeSeriesArray observedArray = observedArrays.get(observedIndex);
				final int n = observedArray.size();
				for (int i = 0; i < n; ++i) {
					final long time = observedArray.getTime(i);
					// Long.MIN_VALUE marks that no threshold id was found; it stays so when no
					// calculated index tried near the time yields one.
					long threshId = Long.MIN_VALUE;
					int calculatedIndex2 = calculatedArray.indexOfTime(time);
					// Without an exact time match, the calculated value just after the observation
					// is tried first, then the one just before. With a match, the exact value is
					// tried first and the neighbours only if it gives nothing.
					if (calculatedIndex2 < 0) {
						calculatedIndex2 = calculatedArray.firstIndexAfterTime(time);
						if (calculatedIndex2 >= 0) {
							threshId = PerformanceIndicatorUtils.checkForThresholdId(observedArray, i, calculatedArray, calculatedIndex2, time, defaultValue, wldThresholds);
						}
						if (threshId == Long.MIN_VALUE) {
							calculatedIndex2 = calculatedArray.lastIndexBeforeTime(time);
							if (calculatedIndex2 >= 0) {
								threshId = PerformanceIndicatorUtils.checkForThresholdId(observedArray, i, calculatedArray, calculatedIndex2, time, defaultValue, wldThresholds);
							}
						}
					} else {
						threshId = PerformanceIndicatorUtils.checkForThresholdId(observedArray, i, calculatedArray, calculatedIndex2, time, defaultValue, wldThresholds);
						if (threshId == Long.MIN_VALUE) {
							calculatedIndex2 = calculatedArray.firstIndexAfterTime(time);
							if (calculatedIndex2 >= 0) {
								threshId = PerformanceIndicatorUtils.checkForThresholdId(observedArray, i, calculatedArray, calculatedIndex2, time, defaultValue, wldThresholds);
							}
						}
						if (threshId == Long.MIN_VALUE) {
							calculatedIndex2 = calculatedArray.lastIndexBeforeTime(time);
							if (calculatedIndex2 >= 0) {
								threshId = PerformanceIndicatorUtils.checkForThresholdId(observedArray, i, calculatedArray, calculatedIndex2, time, defaultValue, wldThresholds);
							}
						}
					}
					// Only hits contribute; a time with no threshold id leaves every key
					// unchanged.
					if (threshId > Long.MIN_VALUE) {
						float thresholdTiming = 0.0f;
						int nTimes = 0;
						// The key is the observed value truncated to int, so 2.7 and 2.2 both
						// count under key 2.
						final int threshIdObject = (int) observedArray.getValue(i);
						if (thresholdTimingValues.containsKey(threshIdObject)) {
							thresholdTiming = (float) thresholdTimingValues.get(threshIdObject);
							nTimes = (int) numTimesValues.get(threshIdObject);
						}
						// Each hit adds the long hook pair's result, computed with a fixed count
						// of 1000 and widened to float. The sum and the number of hits are kept
						// per key in the two maps.
						thresholdTiming += this.getFinalIndicatorValue(this.getIntermediateIndicatorValue(time, threshId), 1000L);
						++nTimes;
						thresholdTimingValues.put(threshIdObject, thresholdTiming);
						numTimesValues.put(threshIdObject, nTimes);
					}
				}
			}
		}

		// The second pass turns each sum into a mean by dividing it by its hit count. Replacing
		// the value of an existing key does not change the key set being iterated.
		final Iterator iter = thresholdTimingValues.keySet().iterator();
		while (iter.hasNext()) {
			final Integer tempObject = (Integer) iter.next();
			thresholdTimingValues.put(tempObject, (float) thresholdTimingValues.get(tempObject) / (int) numTimesValues.get(tempObject));
		}

		return thresholdTimingValues;
	}

	/**
	 * Accuracy at fixed lead times. For each lead time, it takes from every forecast the value at
	 * forecast time plus that many nominal steps and pairs it with the observation at that time.
	 * Returns null for null inputs or a non-regular time step, which the step arithmetic needs.
	 * The result holds the indicator series and a sample-count series, both keyed by lead time in
	 * milliseconds.
	 */
	private TimeSeriesArrays evaluateLeadTimeAccuracyFunction(final TimeSeriesArrays forecastTimeSeriesArrays, final TimeSeriesArray observedArray, final TimeStep nominalTimeStep, final ArrayList leadTimes, final float defaultValue) {

		if (null == observedArray || null == forecastTimeSeriesArrays)
			return null;

		if (!nominalTimeStep.isRegular())
			return null;

		final int nLeadTimes = leadTimes.size();

		final TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader("output"), nominalTimeStep, nLeadTimes);
		final TimeSeriesArray sampleArray = new TimeSeriesArray(sampleOutputTimeSeriesHeader, nominalTimeStep, nLeadTimes);
		// Holds one start index per forecast, in the same order as forecastTimeSeriesArrays; a
		// negative entry excludes that forecast from every lead time.
		final ArrayList startTimeIndexForForecasts = PerformanceIndicatorUtils.getStartTimeIndexforForecasts(forecastTimeSeriesArrays);
		
		for (int l = 0; l < nLeadTimes; ++l) {

			int numValuesProcessed = 0;

			int leadTime = (int) leadTimes.get(l);

			if (log.isDebugEnabled())
				log.debug("Data for lead time <%d>", leadTime);

			if (log.isDebugEnabled())
				log.debug("Location	ForecastT0	LeadTime");

			// One slot per forecast, refilled with NaN for each lead time, so a forecast without a
			// valid pair contributes NaN.
			final float[] intermediateValues = new float[forecastTimeSeriesArrays.size()];
			Arrays.fill(intermediateValues, Float.NaN);

			final int nForecastTimeSeries = forecastTimeSeriesArrays.size();
			for (int forecastIndex = 0; forecastIndex < nForecastTimeSeries; ++forecastIndex) {
				final TimeSeriesArray forecastArray = forecastTimeSeriesArrays.get(forecastIndex);

				final long forecastedTime = forecastArray.getHeader().getForecastTime();
				final int startTimeForForecast = ((Long) startTimeIndexForForecasts.get(forecastIndex)).intValue();
				if (startTimeForForecast < 0) {
					if (log.isDebugEnabled())
						log.debug("StartTimeIndexForForecasts < 0, no computation for this series");

					continue;
				}

				// Negative lead times step backwards from the forecast time: with an hourly step,
				// lead time -2 from a forecast at 06:00 gives 04:00.
				long leadTimeEpatkens;
				if (leadTime >= 0)
					leadTimeEpatkens = nominalTimeStep.nextTime(forecastedTime, leadTime);
				else
					leadTimeEpatkens = nominalTimeStep.previousTime(forecastedTime, -leadTime);

				final int forecastIndexForTime = forecastArray.indexOfTime(leadTimeEpatkens);
				final int observedIndexForTime = observedArray.indexOfTime(leadTimeEpatkens);

				if (log.isDebugEnabled()) {
					String fValue = " - ";
					String oValue = " - ";
					if (forecastIndexForTime > -1)
						fValue = forecastArray.getValue(forecastIndexForTime) + "";

					if (observedIndexForTime > -1)
						oValue = observedArray.getValue(observedIndexForTime) + "";

					log.debug("%s forecastTime=%s   " + "lead time=%s  " + "for.value=%s  " + "obs.value=%s", forecastArray.getHeader().toString(), new Date(forecastedTime), new Date(leadTimeEpatkens), fValue, oValue);
				}

				// Both sides must exist at the exact target time and be neither unreliable nor
				// missing. Otherwise the slot stays NaN and the sample count is not raised.
				if (forecastIndexForTime < 0 || observedIndexForTime < 0 || forecastArray.isValueUnreliable(forecastIndexForTime) || forecastArray.isMissingValue(forecastIndexForTime) || observedArray.isValueUnreliable(observedIndexForTime) || observedArray.isMissingValue(observedIndexForTime))
					continue;

				final float sim = forecastArray.getValue(forecastIndexForTime);
				final float obs = observedArray.getValue(observedIndexForTime);

				intermediateValues[forecastIndex] = this.getIntermediateIndicatorValue(sim, obs, defaultValue);

				if (log.isDebugEnabled())
					log.debug("Observed	Calculated	Intermediate Value");

				if (log.isDebugEnabled())
					log.debug("%s	%s	%s", obs, sim, intermediateValues[forecastIndex]);

				numValuesProcessed++;

			}
			final float calculatedDataPointValue = this.getFinalIndicatorValue(intermediateValues);
			// Output times encode lead time, not calendar time: lead time 3 on an hourly step is
			// stored at 3 × 3,600,000 = 10,800,000 ms.
			long theFFrewsTStamp = leadTime * nominalTimeStep.getStepMillis();

			if (log.isDebugEnabled())
				log.debug("Final Indicator Value 	%s", calculatedDataPointValue);

			outputArray.putValue(theFFrewsTStamp, calculatedDataPointValue);
			sampleArray.putValue(theFFrewsTStamp, numValuesProcessed);

		}

		final TimeSeriesArrays theResult = new TimeSeriesArrays(outputArray);
		theResult.add(sampleArray);

		return theResult;
	}

	/**
	 * Computes accuracy per lead-time window. Each LeadTimePeriodComplexType start and end, in
	 * nominal steps from the forecast time, selects a period, and all valid pairs from all
	 * forecasts inside it are pooled into one indicator value. Returns null for a missing, empty
	 * or all-missing observed series, for no forecasts, for ensembles, or for forecasts of mixed
	 * type. When a header is given, the matching collection gets one new series per forecast,
	 * filled from each pair.
	 */
	public TimeSeriesArrays evaluateLeadTimeAccuracyInTimeWindowFunction(final TimeSeriesArrays forecastTimeSeriesArrays,
			final TimeSeriesArray observedArray, 
			final TimeSeriesArrays intermeditateOutputArrays, final FewsTimeSeriesHeader intermeditateOutputHeader,
			final TimeSeriesArrays sampleInterMdOutputArrays, final FewsTimeSeriesHeader sampleInterMdOutputHeader,
			final TimeSeriesArrays extraInterMdOutputArrays, final FewsTimeSeriesHeader extraInterMdOutputHeader,
			final TimeStep nominalTimeStep, final ArrayList<LeadTimePeriodComplexType> leadTimes,
			final float defaultValue) {

		if (null == observedArray) {
			if (log.isDebugEnabled())
				log.debug("observedArray == null");
			return null;
		}
		if (observedArray.isEmpty()) {
			if (log.isDebugEnabled())
				log.debug("%s: observed timeseries is empty", observedArray.getHeader().getLocationId());
			return null;
		}
		if (!observedArray.containsNonMissingValue()) {
			if (log.isDebugEnabled())
				log.debug("Observed timeseries contains only missing values");
			return null;
		}

		if (null == forecastTimeSeriesArrays || forecastTimeSeriesArrays.size() == 0) {
			if (log.isDebugEnabled())
				log.debug("No calculated timeseries are available");
			return null;
		}
		
		// Pooling over ensemble members is not handled in this method, so any ensemble ends the
		// computation with an error log.
		if (PerformanceIndicatorUtils.containsEnsembles(forecastTimeSeriesArrays)){
			log.error("Lead Accuracy Indicator with 'leadTimePeriod' does not support ensembles !");
			return null;
		}
		// Per the log messages, type 1 means forecast series, whose window follows each forecast
		// time. Type 0 means historical series, which use the whole observed period for every lead
		// time. -1 means the series have different types.
		final int calculatedDataSeriesType = PerformanceIndicatorUtils.getCommonType(forecastTimeSeriesArrays);
		if (calculatedDataSeriesType == -1) {
			log.error("All calculated series should have the same type - historical OR forecasting");
			return null;
		}
		
		final int valuesBufferChunk = 100; // initial size and further growth
		// The pooled buffer starts at 100 slots per forecast series and is reused for each lead
		// time after a NaN refill. Only the first valuesCount slots are written; the rest stay
		// NaN.
		float[] intermediateValues = new float[valuesBufferChunk * forecastTimeSeriesArrays.size()];
		
		final int nLeadTimes = leadTimes.size();
		final TimeSeriesArray outputArray = new TimeSeriesArray<>(outputTimeSeriesHeader, nominalTimeStep, nLeadTimes);
		final TimeSeriesArray sampleArray = new TimeSeriesArray<>(sampleOutputTimeSeriesHeader, nominalTimeStep,	nLeadTimes);

		// Each collection gets one series per forecast, appended in forecast order. The loop below
		// picks a series by forecast index, which lines up when the collection held nothing
		// beforehand.
		if (intermeditateOutputHeader != null)
			createIntermediateOutputArrays(forecastTimeSeriesArrays, intermeditateOutputHeader, intermeditateOutputArrays);

		if (sampleInterMdOutputHeader != null)
			createIntermediateOutputArrays(forecastTimeSeriesArrays, sampleInterMdOutputHeader, sampleInterMdOutputArrays);
		
		if (extraInterMdOutputHeader != null)
			createIntermediateOutputArrays(forecastTimeSeriesArrays, extraInterMdOutputHeader, extraInterMdOutputArrays);

		// compute startTimeIndexForForecasts only once per series
		final ArrayList startTimeIndexForForecasts = PerformanceIndicatorUtils.getStartTimeIndexforForecasts(forecastTimeSeriesArrays);

		// Accuracy for all the lead times
		for (int l = 0; l < nLeadTimes; ++l) {

			final LeadTimePeriodComplexType leadTimePeriod = leadTimes.get(l);
			final int timeWindowStart = leadTimePeriod.getStart();
			final int timeWindowEnd = leadTimePeriod.getEnd();
			if (log.isDebugEnabled()){
				if (calculatedDataSeriesType == 1)
					log.debug("Lead time period start - end: %d - %d", timeWindowStart, timeWindowEnd);
				if (calculatedDataSeriesType == 0)
					log.debug("Calculated series are historical series, compute indicator for the entire series");
			}

			Arrays.fill(intermediateValues, Float.NaN);

			// valuesCount counts pairs pooled over all forecasts for this window.
			// lastPreviousCount marks where the current forecast's values begin and serves only
			// the debug output.
			int valuesCount = 0;
			int lastPreviousCount = 0;

			// loop over all time-series for a given lead time
			final int nForecastArrays = forecastTimeSeriesArrays.size();
			for (int forecastIndex = 0; forecastIndex < nForecastArrays; ++forecastIndex) {

				// calculated time-series
				final TimeSeriesArray forecastArray = forecastTimeSeriesArrays.get(forecastIndex);

				// intermediate output time-series
				final TimeSeriesArray sampleOutArray;
				// An empty collection means that intermediate output was not requested, and the
				// loop writes nothing for it.
				final TimeSeriesArray intermOutArray = !intermeditateOutputArrays.isEmpty() ? intermeditateOutputArrays.get(forecastIndex) 
																							: null;
				// sample output time-series
				sampleOutArray = !sampleInterMdOutputArrays.isEmpty() ? sampleInterMdOutputArrays.get(forecastIndex) : null; 
				final TimeSeriesArray extraIntArray = !extraInterMdOutputArrays.isEmpty() ? extraInterMdOutputArrays.get(forecastIndex) : null;

				final long forecastedTime = forecastArray.getHeader().getForecastTime();
				final int startTimeForForecast = ((Long) startTimeIndexForForecasts.get(forecastIndex)).intValue();
				if (startTimeForForecast < 0) {
					if (log.isDebugEnabled())
						log.debug("StartTimeIndexForForecasts < 0, no computation for this series");
					continue;
				}

				// Forecast series use the window offset from their own forecast time. Historical
				// ones use the observed period, so every lead time then pools the same pairs.
				Period forecastPeriod;
				if (calculatedDataSeriesType == 1)
					forecastPeriod = PerformanceIndicatorUtils.createPeriodFromTimeZeroOffset(forecastedTime, timeWindowStart, timeWindowEnd, nominalTimeStep);
				else
					forecastPeriod = observedArray.getPeriod();

				if (log.isDebugEnabled()){
					if (calculatedDataSeriesType == 1)
						log.debug("%s:  "
								+ "forecastTime=%s  "
								+ "time window=%s",
							forecastArray.getHeader().toString(), 
							(new Date(forecastedTime)).toString(),
							forecastPeriod.toString());
					if (calculatedDataSeriesType == 0)
						log.debug("%shistorical series,  time window=%s",
							forecastArray.getHeader().toString(), 
							forecastPeriod.toString());
				}

				// Both series are cut to the period first. If either has no non-missing value
				// inside it, this forecast adds nothing to the window.
				final TimeSeriesArray observedArraySub = observedArray.subArray(forecastPeriod);
				// check whether the sub array has any valid values
				if (observedArraySub.isEmpty() || observedArraySub.isCompletelyMissing()) {
					if (log.isDebugEnabled())
						log.debug("%s is empty or completely missing for the period %s", observedArraySub.getHeader().toString(), forecastPeriod.toString());
					continue;
				}

				final TimeSeriesArray forecastArraySub = forecastArray.subArray(forecastPeriod);
				// check whether the sub array has any valid values
				if (forecastArraySub.isEmpty() || forecastArraySub.isCompletelyMissing()) {
					if (log.isDebugEnabled())
						log.debug("%s is empty or completely missing for the period %s", observedArraySub.getHeader().toString(), forecastPeriod.toString());
					continue;
				}

				final int n2 = observedArraySub.size();
				// Walks the observed values and looks up the forecast value at the same time; NaN
				// or unreliable values on either side are skipped.
				for (int i2 = 0; i2 < n2; ++i2) {
					if (Float.isNaN(observedArraySub.getValue(i2)))
						continue;
					if (observedArraySub.isValueUnreliable(i2))
						continue;

					int index = forecastArraySub.indexOfTime(observedArraySub.getTime(i2));
					if (index == -1)
						continue;
					if (index >= forecastArraySub.size())
						continue;
					if (Float.isNaN(forecastArraySub.getValue(index)))
						continue;
					if (forecastArraySub.isValueUnreliable(index))
						continue;

					// make sure that there is enough memory
					if( valuesCount == intermediateValues.length ) {					
						// Grows the buffer before writing: when all slots are used, the array
						// gains another 100 slots. The new slots are filled with NaN so the final
						// reduction never sees unset zeros.
						intermediateValues = Clasz.floats.ensureCapacity(intermediateValues, intermediateValues.length + valuesBufferChunk);
						Arrays.fill(intermediateValues, valuesCount, intermediateValues.length, Float.NaN);
					}

					final float intermediateDataPointValue = this.getIntermediateIndicatorValue(forecastArraySub.getValue(index), observedArraySub.getValue(i2), defaultValue);
					intermediateValues[valuesCount++] = intermediateDataPointValue;

					// The intermediate series receives the intermediate value, the sample series
					// the forecast value, and the extra series the observed value, each at the
					// pair's time.
					if (intermOutArray != null) 
						intermOutArray.putValue(forecastArraySub.getTime(index), intermediateDataPointValue);
					if (sampleOutArray != null) 
						sampleOutArray.putValue(forecastArraySub.getTime(index), forecastArraySub.getValue(index));
					if (extraIntArray != null)
						extraIntArray.putValue(observedArraySub.getTime(i2), observedArraySub.getValue(i2));

				}

				if (log.isDebugEnabled())
					log.debug("Intermediate Indicator Values = %s", TextUtils.join(FloatArrayUtils.toStringArray(Clasz.floats.copyOfArrayRange(intermediateValues, lastPreviousCount, valuesCount - lastPreviousCount))));
				lastPreviousCount = valuesCount;

			}
			final float value = this.getFinalIndicatorValue(intermediateValues);
						
			// The output time is the window end in nominal steps converted to milliseconds: a
			// window ending at step 6 on an hourly step is stored at 21,600,000 ms. Both factors
			// are cast to long before multiplying.
			final long outputTime = (long) nominalTimeStep.getStepMillis() * (long)timeWindowEnd;			
			
			if (log.isDebugEnabled())
				log.debug("Final Indicator Value = %s",value);
			
			outputArray.putValue(outputTime, value);
			// The sample series records how many pairs were pooled for this window, summed over
			// all forecasts.
			sampleArray.putValue(outputTime, valuesCount);
		}

		// return all time series
		final TimeSeriesArrays theResult = new TimeSeriesArrays(outputArray);
		theResult.add(sampleArray);

		return theResult;
	}

	/**
	 * Lead-time accuracy over ensembles. Without time-zero use and without startTimeIndexElement,
	 * it delegates to the private per-forecast variant, which also returns a sample series;
	 * otherwise it returns only the indicator series. For each lead time and each header key, it
	 * gathers the values of all series with the same task run and ensemble id at forecast time
	 * plus lead time. That array is scored against the observation at that time.
	 */
	public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(
			final TimeSeriesArrays forecastTimeSeriesArrays,
			final TimeSeriesArray observedArray,
			final TimeStep nominalTimeStep,
			final ArrayList leadTimes,
			final float defaultValue,
			final Object startTimeIndexElement, final boolean useTimeZero) {

		if (null == observedArray || null == forecastTimeSeriesArrays)
			return null;

		if (!nominalTimeStep.isRegular())
			return null;

		if ((!useTimeZero && startTimeIndexElement == null))
			return evaluateLeadTimeAccuracyFunction(forecastTimeSeriesArrays, observedArray, nominalTimeStep, leadTimes, defaultValue);

		final int nLeadTimes = leadTimes.size();
		final TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader("output"), nominalTimeStep, nLeadTimes);

		// Only the keys are read here. Each key is a header that gives a forecast time plus the
		// run and ensemble to match.
		final HashMap startTimeIndexForForecasts = PerformanceIndicatorUtils.getStartTimeIndexforForecasts(forecastTimeSeriesArrays, useTimeZero);

		/* Compute the intermediate values for each of the lagTimes */
		for (int l = 0; l < nLeadTimes; ++l) {

			int numValuesProcessed = 0;
			float runningSum = 0;

			final int leadTime = (int) leadTimes.get(l);

			if (log.isDebugEnabled())
				log.debug("Data for lead time <%d>", leadTime);

			if (log.isDebugEnabled())
				log.debug("Location	ForecastT0	LeadTime");

			/* loop on each forecast run header */
			final Iterator it = startTimeIndexForForecasts.keySet().iterator();
			FewsTimeSeriesHeader currentHeader;
			while (it.hasNext()) {

				currentHeader = (FewsTimeSeriesHeader) it.next();

				// The target time is the key's forecast time advanced by leadTime nominal steps; a
				// key without an observation at that time adds nothing.
				final long theLeadTimeTStamp = nominalTimeStep.nextTime(currentHeader.getForecastTime(), leadTime);
				final int indexForLeadTime = observedArray.indexOfTime(theLeadTimeTStamp);
				if (indexForLeadTime < 0)
					continue;

				/* the observed value for this lead time */
				final float obs = observedArray.getValue(indexForLeadTime);

				FewsTimeSeriesHeader tempHeader;
				final ArrayList ensembleValuesForThisRunTimeStamp = new ArrayList();

				/* Collect the forecast values of all series of this run and ensemble */
				final int nForecastArrays = forecastTimeSeriesArrays.size();
				for (int seriesIndex = 0; seriesIndex < nForecastArrays; ++seriesIndex) {
					final TimeSeriesArray forecastArray = forecastTimeSeriesArrays.get(seriesIndex);
					tempHeader = (FewsTimeSeriesHeader) forecastArray.getHeader();

					// Only series from the same task run and with the same ensemble id count as
					// members of this run's ensemble. Series with no non-missing value are
					// ignored.
					if (!currentHeader.getModuleRunDescriptor().getTaskRunDescriptor().fastEquals(tempHeader.getModuleRunDescriptor().getTaskRunDescriptor()))
						continue;
					if (!currentHeader.getEnsembleId().equals(tempHeader.getEnsembleId()))
						continue;
					if (forecastArray.countNonMissingValues() <= 0)
						continue;

					// Calculated data
					final int indexInCalcultedArrayForLeadTime = forecastArray.indexOfTime(theLeadTimeTStamp);
					if (indexInCalcultedArrayForLeadTime < 0)
						continue;
					if (indexForLeadTime < 0)
						continue;
					if (forecastArray.isValueUnreliable(indexInCalcultedArrayForLeadTime))
						continue;
					if (forecastArray.isMissingValue(indexInCalcultedArrayForLeadTime))
						continue;

					// Observed data
					if (observedArray.isValueUnreliable(indexForLeadTime))
						continue;
					if (observedArray.isMissingValue(indexForLeadTime))
						continue;

					ensembleValuesForThisRunTimeStamp.add(forecastArray.getValue(indexInCalcultedArrayForLeadTime));
				}

				// Members without a usable value at the target time are left out, so the array
				// length is the count of usable members, at least one here.
				if (ensembleValuesForThisRunTimeStamp.size() > 0) {
					final float[] valuesForThisRunTime = new float[ensembleValuesForThisRunTimeStamp.size()];
					for (int i = 0; i < ensembleValuesForThisRunTimeStamp.size(); ++i)
						valuesForThisRunTime[i] = (float) ensembleValuesForThisRunTimeStamp.get(i);

					final float intermediateValue = this.getIntermediateIndicatorValue(valuesForThisRunTime, obs, defaultValue, startTimeIndexElement);

					// NaN results are left out of both the sum and the count, so the final hook
					// sees only runs that produced a score.
					if (!Float.isNaN(intermediateValue)) {
						runningSum += intermediateValue;
						numValuesProcessed++;
					}

					if (log.isDebugEnabled())
						log.debug("Observed	Calculated	Intermediate Value");

					if (log.isDebugEnabled())
						log.debug("%s	%s	%s", obs, ensembleValuesForThisRunTimeStamp, intermediateValue);
				}
			}

			/* Store the lag time performance indicator value */
			float lagTimeOutput = Float.NaN;
			// When no run at this lead time produced a score, NaN is stored and the final hook is
			// not called.
			if (numValuesProcessed > 0)
				lagTimeOutput = this.getFinalIndicatorValue(runningSum, numValuesProcessed);

			// Both factors are widened to long before multiplying, giving the lead time in
			// milliseconds as the output time.
			final long lagTime = (long) leadTime * (long) nominalTimeStep.getStepMillis();

			if (log.isDebugEnabled())
				log.debug("Final Indicator Value 	%s", lagTimeOutput);

			outputArray.putValue(lagTime, lagTimeOutput);
		}
		return new TimeSeriesArrays(outputArray);
	}

	/**
	 * Scores ranked peaks. Position k of observedTimesArray inside a calculated series' period
	 * gives the time of peak k. At that time, each calculated series is compared with the observed
	 * series. Results go into an hourly series whose k-th time stamp is k hours in milliseconds,
	 * whatever the data's own step. Returns null when the observed or calculated arrays are null.
	 */
	public TimeSeriesArray evaluatePeakAccuracyFunction(final TimeSeriesArrays calculatedTimeSeriesArrays, final TimeSeriesArray observedArray, final TimeSeriesArray observedTimesArray, final ArrayList peakRank, final float defaultValue) {
		if (observedArray == null || calculatedTimeSeriesArrays == null)
			return null;

		final TimeStep aep_nominalTimeStep = SimpleEquidistantTimeStep.HOUR;
		final TimeSeriesArray aep_outputArray = new TimeSeriesArray(new TextHeader("output"), aep_nominalTimeStep, peakRank.size());

		final int nPeaks = peakRank.size();
		for (int peakIndex = 0; peakIndex < nPeaks; ++peakIndex) {
			// One slot per calculated series for this peak. A series leaves NaN if it is empty,
			// has no observation or peak time in its period, or has too few peaks there.
			final float[] intermediateValues = new float[calculatedTimeSeriesArrays.size()];
			Arrays.fill(intermediateValues, Float.NaN);
			final int nCalculatedTimeSeriesArrays = calculatedTimeSeriesArrays.size();
			for (int index = 0; index < nCalculatedTimeSeriesArrays; ++index) {
				final TimeSeriesArray calculatedArray = calculatedTimeSeriesArrays.get(index);
				if (calculatedArray.isEmpty() || calculatedArray.isCompletelyMissing()) {
					continue;
				}
				final TimeSeriesArray observedArraySub = observedArray.subArray(calculatedArray.getPeriod());
				final TimeSeriesArray observedTimesSub = observedTimesArray.subArray(calculatedArray.getPeriod());
				if (observedArraySub.size() <= 0 || observedTimesSub.size() <= 0) {
					continue;
				}
				if (observedTimesSub.size() <= peakIndex) {
					continue;
				}

				// The peak time comes from the time stamps of observedTimesArray, not its values.
				// Calculated values come from the whole series, observed values only from the part
				// within the calculated period.
				final long currentMaxTime = observedTimesSub.getTime(peakIndex);
				// getAvgValue averages the neighbouring values when a series has no value exactly
				// at the peak time.
				final float calculatedValue = this.getAvgValue(calculatedArray, currentMaxTime);
				final float observedValue = this.getAvgValue(observedArraySub, currentMaxTime);

				if (Float.isNaN(calculatedValue) || Float.isNaN(observedValue)) {
					continue;
				}

				intermediateValues[index] = this.getIntermediateIndicatorValue(calculatedValue, observedValue, defaultValue);
			}
			final float calculatedDataPointValue = this.getFinalIndicatorValue(intermediateValues);
			aep_outputArray.putValue(aep_nominalTimeStep.getStepMillis() * peakIndex, calculatedDataPointValue);
		}
		return aep_outputArray;
	}

	/**
	 * For each ranked peak of one calculated series, applies the indicator to all pairs inside
	 * timeWindow placed relative to the peak time, then passes the result through
	 * evaluateFunction(float). The output is prefilled with NaN at k hours for rank k, so ranks
	 * that cannot be scored stay NaN instead of being absent.
	 */
	public TimeSeriesArray evaluatePeakAccuracyInTimeWindowFunction(final TimeSeriesArray calculatedArray, final TimeSeriesArray observedArray, final TimeSeriesArray observedTimesArray,
			final ArrayList peakRank, final float defaultValue, RelativePeriod timeWindow) {
		
		if (log.isDebugEnabled())
			log.debug("evaluatePeakAccuracyInTimeWindowFunction: timeWindow=%s  " +
					"additionalValue=%s",
					timeWindow.toString(),
					defaultValue);
		
		if (observedArray == null || calculatedArray == null)
			return null;

		final TimeStep aep_nominalTimeStep = SimpleEquidistantTimeStep.HOUR;
		final TimeSeriesArray aep_outputArray = new TimeSeriesArray(new TextHeader("output"), aep_nominalTimeStep, peakRank.size());		
		final int nPeaks = peakRank.size();
		
		// set all values as missing
		for (int peakIndex = 0; peakIndex < nPeaks; ++peakIndex)
			aep_outputArray.putValue(aep_nominalTimeStep.getStepMillis() * peakIndex, Float.NaN);

		// check calculated array
		if (calculatedArray.isEmpty() || calculatedArray.isCompletelyMissing()) {
			if (log.isDebugEnabled())
				log.debug("%s is empty or completelyMissing", calculatedArray.getHeader().toString());
			return aep_outputArray;
		}

		// Observed values and peak times are limited to the calculated series' period first, so
		// ranks are counted only among peaks inside that period.
		final Period calculatedPeriod = calculatedArray.getPeriod();
		
		// check observed array
		final TimeSeriesArray observedArraySub = observedArray.subArray(calculatedPeriod);
		if (observedArraySub.size() <= 0) {
			if (log.isDebugEnabled())
				log.debug("%s is empty for the period %s", observedArraySub.getHeader().toString(), calculatedPeriod.toString());
			return aep_outputArray;
		}
		
		// check observed peaks array
		final TimeSeriesArray observedTimesSub = observedTimesArray.subArray(calculatedPeriod);
		if (observedTimesSub.size() <= 0) {
			if (log.isDebugEnabled())
				log.debug("%s is empty for the period %s", observedTimesSub.getHeader().toString(), calculatedPeriod.toString());
			return aep_outputArray;
		}
		
		for (int peakIndex = 0; peakIndex < nPeaks; ++peakIndex) {
			
			// check whether observedTimesArray is long enough
			if (observedTimesSub.size() <= peakIndex){
				if (log.isDebugEnabled())
					log.debug("Peak %s: %s is not long enough !", peakRank.get(peakIndex), observedTimesSub.getHeader().toString());
				continue;
			}
			final long currentPeakTime = observedTimesSub.getTime(peakIndex);
			
			final Period timeWindowPeriod = timeWindow.getPeriod(currentPeakTime);
			final TimeSeriesArray observedWindowSub = observedArraySub.subArray(timeWindowPeriod);
			if (observedWindowSub.isEmpty() || observedWindowSub.isCompletelyMissing()) {
				if (log.isDebugEnabled())
					log.debug("%s is empty for the period %s", observedWindowSub.getHeader().toString(), timeWindow.getPeriod(currentPeakTime).toString());
				continue;
			}
			
			float indicatorValue = computeIndicatorValue(currentPeakTime, observedWindowSub, calculatedArray, defaultValue);		
			final float calculatedDataPointValue = this.evaluateFunction(indicatorValue);
			// Writes to the time the prefill already put at this rank, replacing its NaN.
			aep_outputArray.putValue(aep_outputArray.getTime(peakIndex), calculatedDataPointValue);
		}
		return aep_outputArray;
	}

	/**
	 * Estimates the timing error of each ranked peak. Within timeShiftWindow around the peak, the
	 * calculated series is moved one array position at a time, forward and backward. The indicator
	 * is computed for each shift against the observed window. The shift with the smallest absolute
	 * indicator value is converted to seconds, and ranks that cannot be scored stay NaN at k
	 * hours.
	 */
	public TimeSeriesArray evaluatePeakAccuracyInTimeShiftWindowFunction(
			final TimeSeriesArray calculatedArray,
			final TimeSeriesArray observedArray, 
			final TimeSeriesArray observedTimesArray,
			final ArrayList peakRank, 
			final float defaultValue,
			RelativePeriod timeShiftWindow) {
		
		if (observedArray == null || calculatedArray == null)
			return null;

		final TimeStep aep_nominalTimeStep = SimpleEquidistantTimeStep.HOUR;
		final TimeSeriesArray aep_outputArray;

		aep_outputArray = new TimeSeriesArray(new TextHeader("output"), aep_nominalTimeStep, peakRank.size());


		final int nPeaks = peakRank.size();

		for (int peakIndex = 0; peakIndex < nPeaks; ++peakIndex)
			aep_outputArray.putValue(aep_nominalTimeStep.getStepMillis() * peakIndex, Float.NaN);

		if (calculatedArray.isEmpty() || calculatedArray.isCompletelyMissing()) {
				if (log.isDebugEnabled())
					log.debug("%s is empty or completelyMissing", calculatedArray.getHeader().toString());
			return aep_outputArray;
		}

		final TimeSeriesArray observedArraySub = observedArray.subArray(calculatedArray.getPeriod());
		if (observedArraySub.isEmpty()) {
			if (log.isDebugEnabled())
				log.debug("%s is empty", observedArraySub.getHeader().toString());
			return aep_outputArray;
		}

		final TimeSeriesArray observedTimesSub = observedTimesArray.subArray(calculatedArray.getPeriod());
		if (observedTimesSub.isEmpty()) {
			if (log.isDebugEnabled())
				log.debug("%s is empty", observedTimesSub.getHeader().toString());
			return aep_outputArray;
		}

		for (int peakIndex = 0; peakIndex < nPeaks; ++peakIndex) {

			if (observedTimesSub.size() <= peakIndex){
				if (log.isDebugEnabled())
					log.debug("Peak %s: %s is not long enough !", peakRank.get(peakIndex), observedTimesSub.getHeader().toString());
				continue;
			}

			// create sub array based on analysis of time shift in the passed period
			final long currentPeakTime = observedTimesSub.getTime(peakIndex);
			final Period timeShiftPeriod = timeShiftWindow.getPeriod(currentPeakTime);
			final TimeSeriesArray observedShiftSub = observedArraySub.subArray(timeShiftPeriod);

			if (observedShiftSub.isEmpty() || observedShiftSub.isCompletelyMissing()) {
				if (log.isDebugEnabled())
					log.debug("%s is empty for the period %s", observedShiftSub.getHeader().toString(), timeShiftWindow.getPeriod(currentPeakTime).toString());
				continue;
			}

			final TimeSeriesArray calculatedArraySub = calculatedArray.subArray(timeShiftPeriod);
			if (calculatedArraySub.isEmpty() || calculatedArraySub.isCompletelyMissing()) {
				if (log.isDebugEnabled())
					log.debug("%s is empty for the period %s", calculatedArraySub.getHeader().toString(), timeShiftPeriod.toString());
				continue;
			}

			// Maps shift step to indicator value; the initial capacity is the number of steps in
			// the shift period plus two.
			final HashMap shiftValuesMap = new HashMap(calculatedArray.getTimeStep().getNrOfTimesInPeriod(timeShiftPeriod)+2);

			// do shifts forward in time
			TimeSeriesArray calculatedArraySubForward = calculatedArray.duplicate();
			// Forward shifts work on a duplicate of the whole calculated series, leaving the
			// original unchanged. Each pass moves values one position later, so [a,b,c] becomes
			// [NaN,a,b].
			long theCurrentTime = timeShiftPeriod.getStartTime();
			float indicatorValue;
			int shiftStep = 0;
			// Forward steps are counted from the start of the shift period up to the peak time,
			// one time step each, giving keys 0, 1, 2 and so on.
			while (theCurrentTime <= currentPeakTime) {
				indicatorValue = computeIndicatorValue(
						currentPeakTime, 
						observedShiftSub, calculatedArraySubForward, defaultValue);
				shiftValuesMap.put(shiftStep, indicatorValue);
				
				if (log.isDebugEnabled())
					log.debug("Shift step %d:  indicatorValue=%s",
							shiftStep,
							indicatorValue);

				++shiftStep;
				theCurrentTime = calculatedArray.getTimeStep().nextTime(theCurrentTime);
				calculatedArraySubForward = shiftTimeSeriesArrayValues(calculatedArraySubForward, true);
			}

			// do the shift backward in time
			TimeSeriesArray calculatedArraySubBackward = calculatedArray.duplicate();
			theCurrentTime = timeShiftPeriod.getEndTime();
			shiftStep = 0;
			// Backward steps run from the period end down to the peak time with keys 0, -1, -2.
			// Key 0 is written again with this loop's unshifted result.
			while (theCurrentTime >= currentPeakTime) {
				indicatorValue = computeIndicatorValue(
						currentPeakTime, 
						observedShiftSub, calculatedArraySubBackward, defaultValue);
				shiftValuesMap.put(shiftStep, indicatorValue);
				
				if (log.isDebugEnabled())
					log.debug("Shift step %d:  indicatorValue=%s",
							shiftStep,
							indicatorValue);

				--shiftStep;
				theCurrentTime = calculatedArray.getTimeStep().previousTime(theCurrentTime);
				calculatedArraySubBackward = shiftTimeSeriesArrayValues(calculatedArraySubBackward, false);
			}

			// find the best position from all shifts
			final float timeDiffInMillis = computeTimeDifferenceMillis(shiftValuesMap, calculatedArray.getTimeStep());

			// The shift with the smallest absolute indicator value is chosen. A best key of -2 on
			// an hourly step gives -7,200,000 ms, stored as -7200 seconds. The result is NaN when
			// no shift produced a non-NaN value.
			aep_outputArray.putValue(aep_outputArray.getTime(peakIndex), timeDiffInMillis / 1000.0f);
			if (log.isDebugEnabled())
				log.debug("Result for peak time=%s  timeDiff=%s", fmt.format(currentPeakTime), TimeUnit.splitIntoUnits((long)timeDiffInMillis).toString());

		}
		return aep_outputArray;
		
	}
	
	/**
	 * Scores one window. Each non-NaN observed value is paired with the calculated value at the
	 * same time, and NaN is kept where there is no pair, so intermediateValues lines up with
	 * observedArraySub. Only NaN is tested here, not missing or unreliable flags. The peak value
	 * is looked up only for the debug message.
	 */
	private float computeIndicatorValue(
				long peakTime,
				final TimeSeriesArray observedArraySub, 
				final TimeSeriesArray calculatedArray,
				final float additionalValue) {

		// also keeps NaN values where no pair of observed and calculated values exists
		final float[] intermediateValues = new float[observedArraySub.size()];
		Arrays.fill(intermediateValues, Float.NaN);
		
		final int n = observedArraySub.size();
		for (int i = 0; i < n; ++i) {
			float obsValue = observedArraySub.getValue(i);
			if( Float.isNaN(obsValue))
				continue;
			
			final int index = calculatedArray.indexOfTime(observedArraySub.getTime(i));
			if (index < 0)
				continue;

			final float calcValue = calculatedArray.getValue(index);
			if (Float.isNaN(calcValue))
				continue;

			intermediateValues[i] = this.getIntermediateIndicatorValue(calcValue, obsValue, additionalValue);
		}
		
		float valueOfInterset = getFinalIndicatorValue(intermediateValues);		

		if (log.isDebugEnabled()) {
			int iPeakTime = observedArraySub.indexOfTime(peakTime);
			String peakValue = "-";
			if( iPeakTime != -1)
				peakValue = observedArraySub.getValue(iPeakTime) + "";
			log.debug("Peak time,value,time window: %s, %s, %s. Indicator %s=%s",
					fmt.format(peakTime),
					peakValue,
					observedArraySub.getPeriod().toString(),
					this.getClass().getSimpleName(),
					valueOfInterset);
		}

		return valueOfInterset;
	}
	
	/**
	 * Scans all shifts for the smallest absolute indicator value. NaN entries are never chosen
	 * because every comparison with NaN is false, and among equal values the first met in HashMap
	 * order is kept. Returns NaN when nothing was chosen, otherwise the chosen step times the time
	 * step's maximum length in milliseconds.
	 */
	private static float computeTimeDifferenceMillis(HashMap<Integer, Float> shiftValuesMap, TimeStep timeStep) {
		
		float minIntermediateValue = Float.MAX_VALUE;
		int bestShiftStep = Integer.MAX_VALUE;
		for (Map.Entry<Integer, Float> entry : shiftValuesMap.entrySet()) {
			if (Math.abs(entry.getValue()) < minIntermediateValue) {
				minIntermediateValue = Math.abs(entry.getValue());
				bestShiftStep = entry.getKey();
			}
		}
		if( bestShiftStep == Integer.MAX_VALUE ) {
			return Float.NaN;
		}
		return (float) timeStep.getMaximumStepMillis() * bestShiftStep;
	}
	
	/**
	 * Returns a copy of the series with each value and flag moved one position: later when
	 * positiveDirection is true, earlier otherwise. The freed end gets NaN as its value and keeps
	 * the flag copied from the source, so backward [a,b,c] becomes [b,c,NaN]. Time stamps stay in
	 * place, so one shift equals one time step only for series without gaps.
	 */
	private static TimeSeriesArray  shiftTimeSeriesArrayValues(TimeSeriesArray timeSeriesArray, boolean positiveDirection) {
		
		final TimeSeriesArray timeSeriesArrayTemp = new TimeSeriesArray(timeSeriesArray); 
		
		if(positiveDirection) {
			for (int i = timeSeriesArray.size()-1; i>=1; --i) {
				timeSeriesArrayTemp.setValue(i, timeSeriesArray.getValue(i-1));
				timeSeriesArrayTemp.setFlag(i, timeSeriesArray.getFlag(i-1));
			}
			timeSeriesArrayTemp.setValue(0, Float.NaN);
		}
		else
		{
			int nMinus1 = timeSeriesArray.size()-1;
			for (int i = 0; i< nMinus1; ++i) {
				timeSeriesArrayTemp.setValue(i, timeSeriesArray.getValue(i+1));
				timeSeriesArrayTemp.setFlag(i, timeSeriesArray.getFlag(i+1));
			}
			timeSeriesArrayTemp.setValue(timeSeriesArray.size()-1, Float.NaN);			
		}
		
		return timeSeriesArrayTemp;
	}

	/**
	 * Steps through analysisIntervalPeriod in consecutive periods of flowSteps milliseconds. Every
	 * forecast PerformanceIndicatorUtils finds in a period is scored on accumulated calculated and
	 * observed sums over timeWindow, placed relative to the time at the forecast's start index.
	 * Each period with at least one score gives one output value at its end time. flowSteps must
	 * be greater than zero for the periods to advance.
	 */
	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(final TimeSeriesArrays calculatedTimeSeriesArrays, final TimeSeriesArray observedArray, final RelativePeriod timeWindow, final long flowSteps, final Period analysisIntervalPeriod, final float defaultValue) {
		if (calculatedTimeSeriesArrays == null || observedArray == null)
			return null;

		final ArrayList PPI_startTimeIndexForForecasts = PerformanceIndicatorUtils.getForecastStartTimeIndexforExtForecasts(calculatedTimeSeriesArrays);
		final TimeSeriesArray PPI_outputArray = new TimeSeriesArray(new TextHeader("output"), IrregularTimeStep.INSTANCE, 1);

		final long currentStartTime = analysisIntervalPeriod.getStartTime();
		Period period = new Period(currentStartTime, currentStartTime + flowSteps);

		// Stops once a period starts at or after the interval end, so the last period can reach
		// past that end.
		while (!(period.getStartTime() >= analysisIntervalPeriod.getEndTime())) {

			final ArrayList Ens = PerformanceIndicatorUtils.getAllExtForecastsInPeriod(calculatedTimeSeriesArrays, period);
			if (Ens.size() > 0) {
				float ppi_runningSum = 0;
				int ppi_numValuesProcessed = 0;
				for (int e = 0; e < Ens.size(); ++e) {
					// Entries are positions in calculatedTimeSeriesArrays, used both to fetch the
					// series and to look up its start index.
					final int ensNum = ((Long) Ens.get(e)).intValue();
					final int indexForStartTimeExtForcastings = ((Long) PPI_startTimeIndexForForecasts.get(ensNum)).intValue();
					if (indexForStartTimeExtForcastings < 0)
						continue;
					final TimeSeriesArray tempForCalculatedArray = calculatedTimeSeriesArrays.get(ensNum);
					final long maxTimeOfForecasting = tempForCalculatedArray.getTime(indexForStartTimeExtForcastings);
					final long timeWindowStart = timeWindow.getPeriod(maxTimeOfForecasting).getStartTime();
					// The window starts at the first value after the window start and ends at the
					// value exactly at start plus duration. If either series lacks one of these
					// points, the forecast is skipped.
					final int calStart = tempForCalculatedArray.firstIndexAfterTime(timeWindowStart);
					final int observedSTart = observedArray.firstIndexAfterTime(timeWindowStart);
					if (calStart < 0 || observedSTart < 0)
						continue;

					final long timeWindowEnd = timeWindowStart + timeWindow.getDuration();
					final int calEnd = tempForCalculatedArray.indexOfTime(timeWindowEnd);
					final int observedEnd = observedArray.indexOfTime(timeWindowEnd);

					if (calEnd < 0 || observedEnd < 0)
						continue;

					// Sums include both ends: calStart 2 and calEnd 7 accumulate 7 - 2 + 1 = 6
					// values.
					final float calculatedSum = tempForCalculatedArray.getAccumulatedFloatValue(calStart, calEnd - calStart + 1, true);
					final float observedSum = observedArray.getAccumulatedFloatValue(observedSTart, observedEnd - observedSTart + 1, true);
					final float ppi_intermediateValue = this.getIntermediateIndicatorValue(calculatedSum, observedSum, defaultValue);

					if (!Float.isNaN(ppi_intermediateValue)) {
						ppi_runningSum += ppi_intermediateValue;
						ppi_numValuesProcessed++;
					}
				}

				if (ppi_numValuesProcessed > 0) {
					final float theFFrewsAnlsPeriodTempVal = this.getFinalIndicatorValue(ppi_runningSum, ppi_numValuesProcessed);
					final long theFFrewsTStamp = period.getEndTime();

					PPI_outputArray.putValue(theFFrewsTStamp, theFFrewsAnlsPeriodTempVal);
				}
			}
			final long startTimeTemp = period.getEndTime();
			period = new Period(startTimeTemp, startTimeTemp + flowSteps);
		}
		return PPI_outputArray;
	}

	/**
	 * Returns the value at the exact time if present. Otherwise it returns the mean from the last
	 * point before the time through the first point after it, or NaN when the time lies outside
	 * the series. Neighbours at indexes 4 and 5 give the mean of those two values.
	 */
	public float getAvgValue(final TimeSeriesArray timeSeriesArray, final long theCurrentFFewsTStamp) {

		float avgValue;
		int tempArrayIndex = timeSeriesArray.indexOfTime(theCurrentFFewsTStamp);
		if (tempArrayIndex < 0) {
			final int nextIndex = timeSeriesArray.firstIndexAfterTime(theCurrentFFewsTStamp);
			final int prevIndex = timeSeriesArray.lastIndexBeforeTime(theCurrentFFewsTStamp);
			if (prevIndex < 0 || nextIndex < 0)
				return Float.NaN;

			// ignore missing and quality check ?
			avgValue = timeSeriesArray.getMeanFloatValue(prevIndex, nextIndex - prevIndex + 1, true);
		} else {
			avgValue = timeSeriesArray.getValue(tempArrayIndex);
		}
		return avgValue;
	}

	/**
	 * Appends to intermeditateOutputArrays one empty series per input series, in input order. Each
	 * gets a copy of the given header whose ensemble member id is that series' forecast time in
	 * the 14-digit GMT format. All of them use the header's time step.
	 */
	private void createIntermediateOutputArrays(final TimeSeriesArrays timeSeriesArrays, final FewsTimeSeriesHeader intermediateOutArrayHeader, final TimeSeriesArrays intermeditateOutputArrays) {

		final int nCalculatedArrays = timeSeriesArrays.size();
		for (int i = 0; i < nCalculatedArrays; ++i) {
			final String fFrewsCest = headerFmt.format(timeSeriesArrays.get(i).getHeader().getForecastTime());
			final FewsTimeSeriesHeader hi = intermediateOutArrayHeader.createCopyNewEnsembleMember(new EnsembleMember(intermediateOutArrayHeader.getEnsembleId(), fFrewsCest));
			intermeditateOutputArrays.add(new TimeSeriesArray<>(hi, intermediateOutArrayHeader.getTimeStep()));
		}
	}
	
}
