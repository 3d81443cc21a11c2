/*
 * Scores forecasts for one location against threshold crossings in the observed series and writes
 * four counts at time zero: false alarms, missed crossings, missed times and hits. setRegionConfig
 * must come before setFunctionComplexType, which resolves each threshold's value and lead-time
 * attribute definitions. setTimeZero must come before getForecastSearchPeriod and calculate.
 * calculate splits the observed period into sub-periods using status markers in the sequence input
 * and finds each threshold's first upward crossing per sub-period. It then compares forecasts
 * issued inside flagged sub-periods with those crossings, and counts any crossing no forecast
 * matched as missed.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdExceedanceEvaluationComplexType;
import nl.ixvodex.fews.castor.ValuePropertyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.ValidationException;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ThresholdExceedanceEvaluationFunction
    implements FunctionComplexTypeConsumer<ThresholdExceedanceEvaluationComplexType>, Calculation, Initializable,
               MultipleForecastsInputFunction, MultipleTimeSeriesMatcherInputDataInjectorFunction, TimeZeroConsumer,
               RegionConfigConsumer, TaskRunDescriptorConsumer {

	@Input
	TimeSeriesArray inputObservedVariable = null;

	@Input
	TimeSeriesArray[] inputForecastVariable = null;

	@Input
	TimeSeriesArray[] inputForecastSequenceVariable = null;

	@Output
	TimeSeriesArray outputFalseAlarmCountVariable = null;

	@Output
	TimeSeriesArray outputMissedCrossingsCountVariable = null;

	@Output
	TimeSeriesArray outputMissedTimeCountVariable = null;

	@Output
	TimeSeriesArray outputHitCountVariable = null;

	/**
	 * Stays Long.MIN_VALUE until setTimeZero; it sets the attribute lookup time, the search period
	 * anchor and the output time.
	 */
	private long timeZero = Long.MIN_VALUE;
	private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
	private RegionConfig regionConfig = null;
	/**
	 * Parallel to leadTimeAttributeDefs: entry i holds threshold i's level, and entry i+1 is taken
	 * as its upper band bound.
	 */
	private AttributeDef[] thresholdValueAttributeDefs = null;
	private AttributeDef[] leadTimeAttributeDefs = null;
	private RegionLocations regionLocations = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * A sequence status whose property matches this id/value pair closes a sub-period that
	 * calculate does not score.
	 */
	private String startSequenceValuePropertyId = null;
	private String startSequenceValuePropertyValue = null;
	/**
	 * A status matching this pair closes a sub-period that calculate does scores.
	 */
	private String endSequenceValuePropertyId = null;
	private String endSequenceValuePropertyValue = null;
	/**
	 * Parallel arrays of id/value pairs used by skipForecast.
	 */
	private String[] forecastSelectPropertyIds;
	private String[] forecastSelectPropertyValues;

	private boolean startOverrulable;
	private boolean endOverrulable;

	@Override
	public void calculate() throws Exception {
		// Thresholds and lead times are read from the observed series' location, at its attributes
		// valid at time zero.
		String locationId = inputObservedVariable.getHeader().getLocationId();
		Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);
		float[] thresholds = new float[thresholdValueAttributeDefs.length];
		long[] leadTimes = new long[thresholdValueAttributeDefs.length];
		for (int i = 0; i < thresholdValueAttributeDefs.length; i++) {
			final AttributeDef attributeDef = thresholdValueAttributeDefs[i];
			thresholds[i] = (float)attributes.getNumber(taskRunDescriptor, attributeDef);
			final AttributeDef leadTimeAttributeDef = leadTimeAttributeDefs[i];
			// The lead-time attribute is in hours and the cast drops any fraction, so 6.5 becomes
			// 6 h, that is 21,600,000 ms.
			leadTimes[i] = 60L * 60L * 1000L * (long)attributes.getNumber(taskRunDescriptor, leadTimeAttributeDef);
		}

		Period period = inputObservedVariable.getPeriod();
		// Each entry holds a sub-period, a crossing list and whether the sub-period is scored.
		List<TripleBox<Period, List<Crossing>, Boolean>> sequencePeriods = new ArrayList<>();
		// iterate over sequence statuses from last to first
		for (int i = inputForecastSequenceVariable.length - 1; i >= 0; i--) {
			TimeSeriesArray tsa = inputForecastSequenceVariable[i];
			time:
			for (int j = 0; j < tsa.size(); j++) {
				long forecastTime = tsa.getForecastTime();
				// Every value in a series shares one forecast time, so a time outside the
				// remaining period ends that series.
				if (!period.contains(forecastTime)) break;
				Properties properties = tsa.getProperties(j);
				// Cuts the part before this forecast time off the front of the remaining period;
				// the remaining period then starts at the forecast time.
				if (TextUtils.equals(properties.getString(startSequenceValuePropertyId, null), startSequenceValuePropertyValue)) {
					Period subPeriod = Period.create(period.getStartTime(), forecastTime);
					sequencePeriods.add(new TripleBox<>(subPeriod, new ArrayList<Crossing>(), false));
					period = Period.create(forecastTime, period.getEndTime());
					break time;
				}
				if (TextUtils.equals(properties.getString(endSequenceValuePropertyId, null), endSequenceValuePropertyValue)) {
					Period subPeriod = Period.create(period.getStartTime(), forecastTime);
					sequencePeriods.add(new TripleBox<>(subPeriod, new ArrayList<Crossing>(), true));
					period = Period.create(forecastTime, period.getEndTime());
					break time;
				}
			}
		}
		// With no markers the whole period is scored; otherwise the tail is scored only if the
		// last closed sub-period was not.
		boolean inSequence = isRemainingPeriodInSequence(sequencePeriods);
		sequencePeriods.add(new TripleBox<>(period, new ArrayList<Crossing>(), inSequence));

		// loop over all observations and find threshold crossings
		Map<Long, Crossing> crossings = new HashMap<>(); // key=crossing time
		for (int i = 0; i < sequencePeriods.size(); i++) {
			// The observations include the last sample before the sub-period start, so a crossing
			// at the first sample inside it can still be found.
			TimeSeriesArray obs = getTimeSeriesArrayForPeriod(sequencePeriods.get(i).getValue0());
			// At least two values are needed, because a crossing needs a previous value below the
			// level.
			if (obs.size() >= 2) {
				for (int threshold = 0; threshold < thresholds.length; threshold++) {
					float lastVal = obs.getValue(0);
					for (int j = 1; j < obs.size(); j++) {
						float leveeCrest = thresholds[threshold];
						long leadTime = leadTimes[threshold];
						float val = obs.getValue(j);
						// A NaN value never counts as crossing. lastVal keeps the last non-NaN
						// value, so with levels 1, NaN, 3 against 2 the crossing is found at 3.
						boolean levelExceeded = lastVal < leveeCrest && val >= leveeCrest;
						if (!Float.isNaN(val)) {
							lastVal = val;
						}
						if (!levelExceeded) continue;
						long time = obs.getTime(j);
						Crossing crossing = new Crossing(leveeCrest, time, leadTime);
						// Crossings are keyed by time alone, so one found at the same moment for
						// another threshold would replace this one.
						Crossing old = crossings.put(time, crossing);
						assert old == null;
						break; // only the first crossing per threshold
					}
				}
			}
		}

		// Index 0 false alarms, 1 missed crossings, 2 missed times, 3 hits, in the order they are
		// written out.
		int[] counts = new int[4];
		for (int i = 0; i < sequencePeriods.size(); i++) {
			TripleBox<Period, List<Crossing>, Boolean> sequencePeriod = sequencePeriods.get(i);
			// Only sub-periods closed by an end marker, or a tail judged in sequence, are scored.
			if (!sequencePeriod.getValue2()) continue;
			Period period2 = sequencePeriod.getValue0();
			// iterate over threshold levels from low to high
			threshold:
			for (int threshold = 0; threshold < thresholds.length; threshold++) {
				float minLevel = thresholds[threshold];
				if (Float.isNaN(minLevel)) continue;
				// Bands are half-open [level, next level). With thresholds {2.0, 3.5}, a forecast
				// maximum of 3.0 is scored against the first and 4.0 against the second.
				float maxLevel = getUpperThresholdValue(thresholds, threshold);
				long leadTime = leadTimes[threshold];

				forecast:
				for (int i2 = inputForecastVariable.length - 1; i2 >= 0; i2--) {
					TimeSeriesArray tsa = inputForecastVariable[i2];
					long forecastTime = tsa.getForecastTime();
					// Forecasts issued after the period end are skipped for this threshold.
					if (period2.getEndTime() < forecastTime) continue;
					// Forecasts issued before the sub-period start are skipped as well.
					if (period2.getStartTime() > forecastTime) continue;
					for (int j = 0; j < tsa.size(); j++) {
						Properties properties = tsa.getProperties(j);
						if (skipForecast(properties)) continue;
						float maxWaterLevel = tsa.getValue(j);
						// The forecast value acts as the predicted maximum level; only one within
						// this threshold's band is scored for it.
						if (maxWaterLevel < minLevel || maxWaterLevel >= maxLevel) continue;

						long exceedanceTime = properties.getDateTime("Prediction_Value_Exceed_Time", Long.MIN_VALUE);
						// A forecast with no predicted exceedance time is a false alarm, and no
						// further forecast is checked for this threshold.
						if (exceedanceTime == Long.MIN_VALUE) {
							counts[0]++;
							break forecast;
						}

						// A predicted exceedance outside the sub-period does not count; the next
						// value or forecast is tried.
						if (!period2.contains(exceedanceTime)) continue;
						Crossing crossing = crossings.get(exceedanceTime);
						// The crossing is marked only when the predicted time equals the observed
						// crossing time exactly, so it is not counted again as missed.
						if (crossing != null) crossing.markProcessed();

						// Forecast at 00:00 with a 6 h lead: exceedance at 08:00 is a hit, at
						// 03:00 a missed time, and before 00:00 a missed crossing.
						if (forecastTime + leadTime < exceedanceTime) {
							counts[3]++;
						} else if (forecastTime > exceedanceTime) {
							counts[1]++;
						} else {
							counts[2]++;
						}
						// At most one forecast is scored per threshold per sub-period.
						break forecast;
					}
				}
			}
		}
		// any remaining crossings which have not been processed yet are counted as missed crossings
		CollectionUtils.forEachWhere(
			crossings.values(),
			crossing -> !crossing.isProcessed(),
			crossing -> counts[1]++
		);

		// This also counts unmatched crossings found in sub-periods that were not scored.
		final int falseAlarmCount = counts[0];
		final int missedCrossingsCount = counts[1];
		final int missedTimeCount = counts[2];
		final int hitCount = counts[3];

		// Each output gets one value, stamped at time zero.
		outputFalseAlarmCountVariable.put(timeZero, falseAlarmCount);
		outputMissedCrossingsCountVariable.put(timeZero, missedCrossingsCount);
		outputMissedTimeCountVariable.put(timeZero, missedTimeCount);
		outputHitCountVariable.put(timeZero, hitCount);
	}

	/**
	 * With no select properties configured nothing is skipped. Otherwise a forecast is kept when
	 * at least one configured id/value pair matches its properties.
	 */
	private boolean skipForecast(Properties forecastProperties) {
		if (forecastSelectPropertyIds.length == 0) return false;
		for (int i = 0; i < forecastSelectPropertyIds.length; i++) {
			if (TextUtils.equals(forecastProperties.getString(forecastSelectPropertyIds[i], null), forecastSelectPropertyValues[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A lastIndexBeforeTime result of -1 means no sample precedes the period, so the period is
	 * used unchanged.
	 */
	private TimeSeriesArray getTimeSeriesArrayForPeriod(Period period) {
		int startIndex = inputObservedVariable.lastIndexBeforeTime(period.getStartTime());
		if (startIndex == -1) return inputObservedVariable.subArray(period);
		period = period.extendTo(inputObservedVariable.getTime(startIndex));
		return inputObservedVariable.subArray(period);
	}

	/**
	 * An empty list means no markers were found; otherwise the last closed sub-period's flag is
	 * inverted.
	 */
	private static boolean isRemainingPeriodInSequence(List<TripleBox<Period, List<Crossing>, Boolean>> sequencePeriods) {
		if (sequencePeriods.isEmpty()) return true;
		TripleBox<Period, List<Crossing>, Boolean> lastPeriod = sequencePeriods.get(sequencePeriods.size() - 1);
		return !lastPeriod.getValue2();
	}

	/**
	 * The top threshold, or one whose next level is NaN, gets an open upper bound, so any value at
	 * or above it falls in its band.
	 */
	private static float getUpperThresholdValue(float[] thresholds, int i) {
		if (i + 1 >= thresholds.length) return Float.POSITIVE_INFINITY;
		float maxLevel = thresholds[i + 1];
		if (Float.isNaN(maxLevel)) return Float.POSITIVE_INFINITY;
		return maxLevel;
	}

	/**
	 * Needs regionConfig already set. An unknown value or lead-time attribute id throws a
	 * ValidationException, leaving the arrays partly filled.
	 */
	@Override
	public void setFunctionComplexType(ThresholdExceedanceEvaluationComplexType complexType) throws Exception {
		RelativePeriodComplexType forecastSearchPeriodCastor = complexType.getForecastSearchPeriod();

		startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
		endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
		forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodCastor, "forecastSearchPeriod", ConfigFile.NONE);
		final int count = complexType.getThresholdCrossingCount();
		thresholdValueAttributeDefs = new AttributeDef[count];
		leadTimeAttributeDefs = new AttributeDef[count];
		final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		for (int i = 0; i < count; i++) {
			final ThresholdCrossingAttributesComplexType crossingAttributesComplexType = complexType.getThresholdCrossing(i);
			final String valueAttributeId = crossingAttributesComplexType.getValueAttributeId();
			final AttributeDef attributeDef = attributeDefs.get(valueAttributeId);
			if (attributeDef == null) {
				throw new ValidationException("Config.Error: Attribute with id " + valueAttributeId + " does not exist.");
			}
			thresholdValueAttributeDefs[i] = attributeDef;
			final String leadTimeAttributeId = crossingAttributesComplexType.getLeadTimeAttributeId();
			final AttributeDef leadTimeAttributeDef = attributeDefs.get(leadTimeAttributeId);
			if (leadTimeAttributeDef == null) {
				throw new ValidationException("Config.Error: Attribute with id " + leadTimeAttributeId + " does not exist.");
			}
			leadTimeAttributeDefs[i] = leadTimeAttributeDef;
		}

		final int selectValuePropertyCount = complexType.getForecastSelectValuePropertyCount();
		forecastSelectPropertyIds = new String[selectValuePropertyCount];
		forecastSelectPropertyValues = new String[selectValuePropertyCount];
		for (int i = 0; i < selectValuePropertyCount; i++) {
			final ValuePropertyComplexType valueProperty = complexType.getForecastSelectValueProperty(i);
			forecastSelectPropertyIds[i] = valueProperty.getId();
			forecastSelectPropertyValues[i] = valueProperty.getValue();
		}

		final ValuePropertyComplexType startSequenceValueProperty = complexType.getStartSequenceValueProperty();
		startSequenceValuePropertyId = startSequenceValueProperty.getId();
		startSequenceValuePropertyValue = startSequenceValueProperty.getValue();
		final ValuePropertyComplexType endSequenceValueProperty = complexType.getEndSequenceValueProperty();
		endSequenceValuePropertyId = endSequenceValueProperty.getId();
		endSequenceValuePropertyValue = endSequenceValueProperty.getValue();
	}

	/**
	 * No count limit is set here; the search period alone limits which forecasts are supplied.
	 */
	@Override
	public int getNumberOfForecasts() {
		return Integer.MAX_VALUE;
	}

	/**
	 * The relative period is resolved against timeZero, so setTimeZero must come first.
	 */
	@Override
	public Period getForecastSearchPeriod() {
		return forecastSearchPeriod.getPeriod(timeZero);
	}

	@Override
	public void init() throws Exception {
	}

	@Override
	public void setTimeZero(long timeZero) {
		this.timeZero = timeZero;
	}

	/**
	 * The locations are cached here, and calculate looks up the observed series' location in them.
	 */
	@Override
	public void setRegionConfig(RegionConfig regionConfig) {
		this.regionConfig = regionConfig;
		this.regionLocations = regionConfig.getLocations();
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}

	@Override
	public boolean isStartOverrulable() {
		return startOverrulable;
	}

	@Override
	public boolean isEndOverrulable() {
		return endOverrulable;
	}

	/**
	 * One observed upward crossing of a threshold. Only the processed flag changes, and it is set
	 * once a scored forecast predicts exactly this time.
	 */
	private static final class Crossing {

		private final float thresholdValue;
		private final long crossedTime;
		private final long leadTime;
		/**
		 * Crossings still false after scoring are counted as missed crossings.
		 */
		private boolean processed = false;

		private Crossing(float thresholdValue, long crossedTime, long leadTime) {
			this.thresholdValue = thresholdValue;
			this.crossedTime = crossedTime;
			this.leadTime = leadTime;
		}

		public float getThresholdValue() {
			return thresholdValue;
		}

		public long getCrossedTime() {
			return crossedTime;
		}

		public long getLeadTime() {
			return leadTime;
		}

		public void markProcessed() { processed = true; }

		public boolean isProcessed() { return processed; }
	}
}
