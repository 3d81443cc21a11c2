/*
 * Produces an adjusted tidal stage series. Up to the last observation it copies the observed
 * stages. After that it shifts the forecast in time by the average lag between observed and
 * forecast highs and lows, corrects the stage at each tide by a balance value, and fills the time
 * between two corrected tides with a cosine curve. init computes derivatives, the average lag and
 * the last observed time, and it needs the task run descriptor set first. calculate runs once per
 * output time and keeps the previous and next tide in fields, so later times build on what earlier
 * calls found.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import java.util.Date;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class AdjustTideFunction implements MultipleTimeMultipleArrayInputMultipleVariableOutput, TaskRunDescriptorConsumer, ExtendViewPeriodWithConstantLengthFunction {
	private final static Logger log = Logger.getLogger(AdjustTideFunction.class);

	private nl.ixvodex.util.timeseries.TimeSeriesArray observedTidalStage ;
	private nl.ixvodex.util.timeseries.TimeSeriesArray forecastTidalStage;
	/**
	 * Non-NaN entries mark tide times and hold the correction that is added to the shifted
	 * forecast stage at that time.
	 */
	private nl.ixvodex.util.timeseries.TimeSeriesArray tideBalance;

	private OutputVariable adjustedTidalStage ;

	private long[] timesObservedData;
	private long[] timesForecastData;
	
	private float[] derivativeObservedTidalStage;
	private float[] derivativeForecastTidalStage;

	/**
	 * The two corrected tides around the current output time; a time of 0 means not yet found.
	 */
	private long timePreviousTide;
	private float stagePrevousTide;

	private long timeNextTide;
	private float stageNextTide;

	/**
	 * tMax and tMin are the times of the higher and the lower of the two tides, and dephtAdjMax
	 * and dephtAdjMin are their stages.
	 */
	private long tMin;
	private long tMax;

	private float dephtAdjMax;
	private float dephtAdjMin;

	private long lastObserved;
	
	/**
	 * Observed minus forecast time of matching extremes, averaged; forecast stages are always read
	 * at time minus this offset.
	 */
	private long averageOffset;

	private TaskRunDescriptor taskRunDescriptor;

	@Override
	public void calculate() {

		if (!forecastDataIsAvailable())
			return;

		// Observed values are used unchanged up to lastObserved, which is never later than time0.
		if (adjustedTidalStage.time <= lastObserved) {
			int index = observedTidalStage.indexOfTime(adjustedTidalStage.time);
			adjustedTidalStage.value = observedTidalStage.getValue(index);
			return;
		}

		// The cached tide pair is reused while the output time has not passed the next tide.
		boolean foundTidesAreValid = timeNextTide >= adjustedTidalStage.time;

		if (foundTidesAreValid) {
			calculateTideValue();
		} else {
			boolean previousTideFound = findPreviousTide(adjustedTidalStage.time);
			int index = forecastTidalStage.indexOfTime(adjustedTidalStage.time);
			if (index >= forecastTidalStage.size() - 1) {   // if last forecast time
				calculateTideValue();
				return;
			}
			// The search starts one forecast step after the current time; a tide found there moves
			// the old next tide into the previous slot.
			long nextTime = forecastTidalStage.getTime(index + 1);
			boolean nextTideFound = findNextTide(nextTime);

			// Without a later tide the last pair is reused, so the cosine continues past tMax or
			// tMin. If no previous tide exists, the output is left unwritten.
			boolean extrapolateTide = previousTideFound && !nextTideFound;
			if ((previousTideFound && nextTideFound) || extrapolateTide) {
				calculateTideValue();
			}
		}
	}

	private boolean forecastDataIsAvailable()
	{
		// Returns false when the forecast has no value at the output time or that value is NaN;
		// calculate then writes nothing.
		int index = forecastTidalStage.indexOfTime(adjustedTidalStage.time);
		if (index == -1)
			return false;

		float value = forecastTidalStage.getValue(index);
		if (Float.isNaN(value))
			return false;

		return true;
	}

	private double calculatePhi(long tx, long tMax, long tMin) {
		float delta = Math.abs(tMax - tMin);

		// Example: tMin 0 h, tMax 6 h and tx 3 h give phi = π/2. phi is 0 at tMax and π at tMin,
		// so the cosine runs from the high stage down to the low one.
		return Math.PI * (tMax - tx) / delta;
	}

	private void calculateTideValue() {

		// Between lastObserved and time0, the time-shifted forecast is used without a balance
		// correction.
		if (adjustedTidalStage.time < taskRunDescriptor.getTime0()) {
			adjustedTidalStage.value =  forecastTidalStage.getValue(forecastTidalStage.indexOfTime(adjustedTidalStage.time - averageOffset));
			return;
		}
		
		if(timeNextTide == adjustedTidalStage.time)
		{
			adjustedTidalStage.value = stageNextTide;
		}
		else
			adjustedTidalStage.value = calculateTideWithCosinusInterpolation();
	}

	private float calculateTideWithCosinusInterpolation() {
		double phi = calculatePhi(adjustedTidalStage.time, tMax, tMin);

		// (cos(phi) + 1) / 2 maps phi to a weight between 1 and 0. At phi = π/2 the stage is
		// exactly halfway between the low and the high tide.
		return (float) (((Math.cos(phi) + 1) / 2) * Math.abs(dephtAdjMax
				- dephtAdjMin) + dephtAdjMin);
	}

	private boolean findPreviousTide(long time) {
		
		// Only the first search walks backwards; after that, findNextTide keeps the previous tide
		// up to date.
		if(timePreviousTide != 0)
			return true;
		
		long searchTime = time;
		int index = tideBalance.indexOfTime(searchTime);

		// The walk stops at the first non-NaN balance, at the start of the balance series, or
		// before the start of the observed series.
		while (index >= 0 && searchTime >= observedTidalStage.getStartTime()) {
			searchTime = tideBalance.getTime(index);
			float balance = tideBalance.getValue(index);
			if (Float.isNaN(balance)) {
				searchTime -= adjustedTidalStage.getHeader().getTimeStep().getStepMillis();
				index--;
			} else {
				timePreviousTide = searchTime;
				// Example: with an average offset of one hour, a tide at 12:00 takes the forecast
				// stage at 11:00 and then adds the balance.
				stagePrevousTide = forecastTidalStage
						.getValue(forecastTidalStage
								.indexOfTime(searchTime - averageOffset));
				if (log.isDebugEnabled())
					log.debug("Previous simulated tide found is:" + stagePrevousTide+ " at time " + new Date(searchTime));

				stagePrevousTide += balance;

				if (log.isDebugEnabled())
					log.debug("Adjusted tide:" + stagePrevousTide + " balance:"
							+ balance);
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks forward to the first non-NaN balance. The old next tide becomes the previous one, and
	 * tMax/tMin come from whichever of the two stages is higher or lower. A time of exactly 0
	 * counts as unset and is not carried over.
	 */
	private boolean findNextTide(long time) {
		long searchTime = time;
		int index = tideBalance.indexOfTime(searchTime);

		while (index < tideBalance.size()) {
			searchTime = tideBalance.getTime(index);
			float balance = tideBalance.getValue(index);
			if (Float.isNaN(balance)) {
				index++;
			} else {

				if (timeNextTide != 0)
					stagePrevousTide = stageNextTide;

				if (timeNextTide != 0)
					timePreviousTide = timeNextTide;

				timeNextTide = searchTime;

				stageNextTide = forecastTidalStage.getValue(forecastTidalStage
						.indexOfTime(searchTime - averageOffset));
				
				if (log.isDebugEnabled())
					log.debug("Next simulated tide found is:" + stagePrevousTide+ " at time " + new Date(searchTime));

				stageNextTide += balance;
				
				if (log.isDebugEnabled())
					log.debug("Adjusted tide:" + stagePrevousTide + " balance:"
							+ balance);

				// Example: previous tide 1.2 at 10:00 and next tide 2.5 at 16:00 give max 2.5 at
				// 16:00 and min 1.2 at 10:00. At 13:00 phi is π/2, which gives a stage of 1.85.
				dephtAdjMax = stageNextTide > stagePrevousTide ? stageNextTide
						: stagePrevousTide;
				tMax = stageNextTide > stagePrevousTide ? timeNextTide
						: timePreviousTide;

				dephtAdjMin = stageNextTide > stagePrevousTide ? stagePrevousTide
						: stageNextTide;
				tMin = stageNextTide > stagePrevousTide ? timePreviousTide
						: timeNextTide;

				return true;

			}
		}

		return false;
	}

	private void calculateOffset() {

		// At most one offset is stored per observed point, so counter stays within the array.
		long[] offset = new long[observedTidalStage.size()];
		int counter = 0;

		for (int i = 0; i < observedTidalStage.size(); i++) {

			long searchTime = observedTidalStage.getTime(i);
			float[] surroundingDerivatives = TransformationModuleUtils
					.createDerivativeArray(searchTime, timesObservedData,
							derivativeObservedTidalStage, 0);

			if (surroundingDerivatives != null) {
				boolean high = TransformationModuleUtils.isTidalHigh(surroundingDerivatives);
				boolean low = TransformationModuleUtils.isTidalLow(surroundingDerivatives);			

				if (high || low) {
					int index = forecastTidalStage.indexOfTime(searchTime);
					if (index == -1)
						continue;
					// Candidates are tried at 3 steps after the matching forecast index, then 3
					// before, 4 after and 4 before; the first extreme of the same kind wins.
					for (int j=3; j < 5;j++) {
						int forecastIndex = j + index;
						boolean found = findTide(forecastIndex, high);
						if(found)
						{
							long searchTimeForecast = forecastTidalStage.getTime(forecastIndex);
							// Positive when the observed extreme comes later than the forecast
							// one.
							offset[counter++] = searchTime - searchTimeForecast;
							break;
						}
						forecastIndex = index - j;
						found = findTide(forecastIndex, high);
						if(found)
						{
							long searchTimeForecast = forecastTidalStage.getTime(forecastIndex);
							offset[counter++] = searchTime - searchTimeForecast;
							break;
						}
					}
				}
			}
		}

		for (int i = 0; i < counter; i++) {
			averageOffset += offset[i];
		}

		// With no matched extremes the sum stays 0, so the offset is 0 before rounding.
		if (counter > 0)
			averageOffset = averageOffset / counter;
		
		// The average is rounded with the forecast time step as resolution.
		averageOffset = (long) MathUtils.roundToResolution(averageOffset,
				forecastTidalStage.getHeader().getTimeStep().getStepMillis());
	}

	private boolean findTide(int forecastIndex, boolean high) {
		
		// Indices outside the forecast series never count as a tide.
		if(forecastIndex < 0 || forecastIndex >= forecastTidalStage.size())
			return false;
		
		long searchTimeForecast = forecastTidalStage.getTime(forecastIndex);
		float[] surroundingDerivatives = TransformationModuleUtils.createDerivativeArray(searchTimeForecast,
				timesForecastData, derivativeForecastTidalStage, 0);
		
		if(surroundingDerivatives == null) return false;
		
		boolean found =false;
		if (high)
			found = TransformationModuleUtils.isTidalHigh(surroundingDerivatives);
		else
			found = TransformationModuleUtils.isTidalLow(surroundingDerivatives);
	
		return found;
	}

	@Override
	public void init() throws WorkflowPluginException {
		timesObservedData = observedTidalStage.toTimesArray();
		timesForecastData = forecastTidalStage.toTimesArray();

		// There is one derivative per pair of consecutive samples, hence one fewer than the number
		// of times.
		derivativeForecastTidalStage = new float[timesForecastData.length - 1];
		derivativeObservedTidalStage = new float[timesObservedData.length - 1];
		
		TransformationModuleUtils.calculateDerivative(forecastTidalStage,
				derivativeForecastTidalStage);
		TransformationModuleUtils.calculateDerivative(observedTidalStage,
				derivativeObservedTidalStage);

		// This must come after the derivatives, which calculateOffset reads for both series.
		calculateOffset();

		long time = Long.MIN_VALUE;
		// Searches backwards for the last non-NaN observation. If none is found, time stays
		// Long.MIN_VALUE and no observation is copied.
		for (int i = observedTidalStage.size() - 1; i >= 0; i--) {
			if (!Float.isNaN(observedTidalStage.getValue(i))) {
				time = observedTidalStage.getTime(i);
				break;
			}
		}

		// Observations after time0 are never copied. With no valid observation, lastObserved is
		// Long.MIN_VALUE and no output time takes the observed branch in calculate.
		lastObserved = time < taskRunDescriptor.getTime0() ? time : taskRunDescriptor.getTime0();
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		// init reads time0 from this descriptor, so it must be set before init runs.
		this.taskRunDescriptor = taskRunDescriptor;
	}

	@Override
	public long getAbsoluteExtentensionViewPeriod() {
		// Returns the length of one day in milliseconds as the constant extension of the view
		// period.
		return SimpleEquidistantTimeStep.DAY.getStepMillis();
	}
}
