package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.RangeDependentCoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischargeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * <p>
 * Function used for disaggregation from mean to instantaneous value.
 * For each time step of the mean value, a certain number of intermediate values is estimated,
 * depending on the rising or falling behaviour of the original mean values.<br>
 * Rising and falling parts of the time series of the original mean values are linear or asymptotically approached
 * with one exception: when the absolute difference of the mean with the previous and next mean is < 0.1%
 * of the current mean value, the transitions are considered as vertical and the entire time step is filled
 * with this mean value.
 * </p>
 * <p>
 * If the input (mean) time series and the output (instantaneous) time series have different time steps,
 * a correction of the volume is applied.
 * </p>
 */
public class DisaggregationMeanToInstantaneousFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput {
	private static final Logger log = Logger.getLogger(DisaggregationMeanToInstantaneousFunction.class);

	protected TimeSeriesArray input = null;
	protected TimeSeriesArray output = null;

	private float previousMeanValue = 0f;
	private float currentMeanValue = 0f;
	private float nextMeanValue = 0f;

	/**
	 * current index in the input (mean) time series
	 */
	private int index = 0;

	/**
	 * Holds one value for each output time in the current input step. The last element is the
	 * step's end value and becomes the next step's starting value.
	 */
	private float[] calculatedInstantaneousValues = null;

	private float lastPrevouisInstantaneousValue = 0f;

	private int indexCalculatedValues = -1;

	//difference between mean values
	private float difma = 0f;
	private float adifma = 0f;
	private float difmb = 0f;
	private float adifmb = 0f;

	private float endValue = 0f;

	//Number of instantaneous values to estimate for each time step
	private int numLoc = 0;

	/**
	 * Index of the last non-missing mean value, -1 when there are no valid data
	 */
	private int lastIndexWithMeanValues = -1;

	/**
	 * Calculate values for each timestamp of the output time series.
	 */
	@Override
	public void calculate() throws Exception {
		findLastIndexWithMeanValues();
		// Empty input, or input with only NaN means, leaves the output untouched.
		if (lastIndexWithMeanValues == -1) {
			if (log.isDebugEnabled()) {
				log.debug("No mean data found, transformation will not start");
			}
			return;
		}
		// index must be at least 1 so that index - 1 gives a previous mean.
		findStartIndex();

		//1: determine the values for index: adjust the number of known values (mean)
		// and prepare the filling of calculatedInstantaneousValues how many values calculated
		analyseTimeStep();

		lastPrevouisInstantaneousValue = calculatedInstantaneousValues[calculatedInstantaneousValues.length - 1];

		int lastAnalysedIndex = index;

		for (int i = 0; i < output.size(); i++) {
			long time = output.getTime(i);//now
			// Output times before the second input value, or after the last valid mean, are not
			// written.
			index = input.firstIndexAfterOrAtTime(time);

			if (index >= 1 && index <= lastIndexWithMeanValues) {
				// Each input step is analysed once; later output times in the same step take the
				// next precomputed value.
				if (index != lastAnalysedIndex) {
					analyseTimeStep();
					lastAnalysedIndex = index;
				}
				output.putOriginal(time,
					calculatedInstantaneousValues[indexCalculatedValues]);
				indexCalculatedValues++;
			}
		}

		// Volume correction runs only when the time steps differ. The mean series is passed as
		// observed and the output as simulated.
		if (!input.getTimeStep().equals(output.getTimeStep())) {
			//volume correction
			TimeSeriesArray adjustedOutput = correctVolumeErrors();
			copyCorrectedValuesToOutput(adjustedOutput);
		}
	}

	private void findStartIndex() {
		int startIndex = -1;
		while (index < 1) {
			startIndex++;
			long time = output.getTime(startIndex);//now
			index = input.indexOfTime(input.getTimeStep().previousTime(time));
		}
	}

	private void findLastIndexWithMeanValues() {
		int meanIndex = input.size();
		// Scans backwards, so trailing NaN means are excluded; index 0 is the last position
		// checked.
		while (lastIndexWithMeanValues == -1 && meanIndex > 0) {
			meanIndex--;
			float value = input.getValue(meanIndex);
			if (!Float.isNaN(value))
				lastIndexWithMeanValues = meanIndex;
		}
	}

	private void copyCorrectedValuesToOutput(TimeSeriesArray adjustedOutput) {
		for (int i = 0; i < output.size(); i++) {
			output.setValue(i, adjustedOutput.getValue(i));
		}
	}

	private TimeSeriesArray correctVolumeErrors() throws Exception {
		Function adjustQUsingMDQFunction = new AdjustQUsingMeanDailyDischargeFunction();
		AdjustQUsingMeanDailyDischargeComplexType adjustQUsingMeanDailyDischargeComplexType = new AdjustQUsingMeanDailyDischargeComplexType();
		AdjustQUsingMeanDailyDischargeCoefficientSetComplexType adjustQUsingMeanDailyDischargeCoefficientSetComplexType =
			new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType();
		CoefficientSetChoiceGroup coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
		AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexType =
			new AdjustCoefficientSetChoiceComplexType();
		adjustCoefficientSetChoiceComplexType.setAdjustQUsingMeanDialyDischarge(
			new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[]{adjustQUsingMeanDailyDischargeCoefficientSetComplexType});
		coefficientSetChoiceGroup.setAdjust(adjustCoefficientSetChoiceComplexType);

		CoefficientSetReader reader = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroup);
		// These ids pair up by position with the input and output arrays passed below.
		String[] inputIds = new String[]{"observedMeanDailyDischarge", "simulatedDischarge"};
		String[] outputIds = new String[]{"adjustedSimulatedDischarge"};

		// The adjusted values go into a clone and are then copied back by index, so it has the
		// output's length.
		TimeSeriesArray adjustedOutput = output.clone();
		TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{input, output}, inputIds,
			adjustQUsingMDQFunction, outputIds, new TimeSeriesArray[]{adjustedOutput},
			adjustQUsingMeanDailyDischargeComplexType, reader);
		return adjustedOutput;
	}

	/**
	 * analyse index = current time step (now is one time step further)
	 * uses: previousMeanValue, currentMeanValue, nextMeanValue
	 * fills: calculatedInstantaneousValues, lastPrevouisInstantaneousValue
	 */
	private void analyseTimeStep() {
		initVars();

		initValuesArray();

		if (numLoc == 1) {
			calculatedInstantaneousValues[0] = currentMeanValue;
			return;
		}

		// The tolerance is 0.1% of the current mean: with a mean of 200, neighbours within 0.2
		// fill the step with 200.
		float tolerance = Math.abs(currentMeanValue * .001f);

		if (Math.abs(previousMeanValue - currentMeanValue) > tolerance
			|| Math.abs(nextMeanValue - currentMeanValue) > tolerance) {
			// If the mean runs monotonically through the current step, it is a rise or fall;
			// otherwise the current step is a local extreme and is treated as a peak.
			if (currentMeanValue >= previousMeanValue && currentMeanValue <= nextMeanValue) {
				//liniar rising towards next value
				calculateIstantaneousValuesForRiseOrFall();
			} else if (currentMeanValue <= previousMeanValue && currentMeanValue >= nextMeanValue) {
				//liniar falling towards next value
				calculateIstantaneousValuesForRiseOrFall();
			} else {
				//peak, falling or rising may end too abrupt
				calculateInstantaneousValuesForPeak();
			}
		} else {
			calculateInstantaneousValuesWhenMeanIsConstant();
		}
	}

	private void calculateIstantaneousValuesForRiseOrFall() {
		float change = endValue - lastPrevouisInstantaneousValue;
		// Values approach endValue as 1/k, scaled by the ratio of the neighbouring differences.
		// Differences below 0.0001 are raised to 0.01 to avoid dividing by near zero.
		if (adifma > adifmb) {
			if (adifma < .0001) adifma = 0.01f;
			for (int i = 0; i < calculatedInstantaneousValues.length - 1; i++) {
				calculatedInstantaneousValues[calculatedInstantaneousValues.length - 2 - i] =
					endValue - 1f / ((float) numLoc - (float) i - 1f) * change * adifmb / adifma;
			}
		} else {
			if (adifmb < .0001) adifmb = 0.01f;
			for (int i = 0; i < calculatedInstantaneousValues.length - 1; i++) {
				// With start 0, end 10, numLoc 4 and equal differences, this gives 3.33, 5, 10,
				// and then 10 as the end value.
				calculatedInstantaneousValues[i] = lastPrevouisInstantaneousValue
					+ 1f / ((float) numLoc - (float) i - 1f) * change * adifma / adifmb;
			}
		}
		calculatedInstantaneousValues[calculatedInstantaneousValues.length - 1] = endValue;
	}

	private void initVars() {
		previousMeanValue = input.getValue(index - 1);
		currentMeanValue = input.getValue(index);
		//next mean value is the next value in the time series,
		// except when this current value is the last one with a value
		if (index == lastIndexWithMeanValues) {
			//next values are equal to current in order to get positive peaks
			nextMeanValue = currentMeanValue;
		} else {
			nextMeanValue = input.getValue(index + 1);
		}

		difma = currentMeanValue - previousMeanValue;
		adifma = Math.abs(difma);
		difmb = currentMeanValue - nextMeanValue;
		adifmb = Math.abs(difmb);

		// Falling from 100 to 60 ends at 70; rising from 100 to 140 ends at 110.
		endValue = currentMeanValue - 0.75f * (currentMeanValue - nextMeanValue);
		if (currentMeanValue < nextMeanValue) //if the mean is rising -->
			endValue = currentMeanValue + 0.25f * (nextMeanValue - currentMeanValue);
	}

	private void calculateInstantaneousValuesForPeak() {
		//negative peaks
		float peakValue = currentMeanValue + .25f * (difma + difmb) / 2;

		// A positive mean never gets a negative peak.
		if (peakValue < 0 && currentMeanValue > 0) {
			peakValue = .0001f;
		}

		// The peak starts mid-step and shifts by half the ratio of the differences. A zero
		// difference gives an infinite ratio, whose extreme int cast is clamped below.
		float fiptim = ((float) calculatedInstantaneousValues.length - 1) / 2.0f;
		if (adifmb > adifma) {
			float iration = adifmb / adifma;
			fiptim -= iration / 2.0f;
		} else {
			float iration = adifma / adifmb + 0.5f;
			fiptim += iration / 2.0f;
		}
		int iptim = (int) (fiptim + 0.5f); //round to the nearest index
		// The clamp keeps the last slot free for endValue.
		if (iptim >= calculatedInstantaneousValues.length - 1) {
			iptim = calculatedInstantaneousValues.length - 2;
		}

		if (iptim < 0) {
			iptim = 0;
		}
		calculatedInstantaneousValues[iptim] = peakValue;
		calculatedInstantaneousValues[calculatedInstantaneousValues.length - 1] = endValue;

		// Rises linearly to the peak over iptim + 1 steps, then runs linearly from the peak to
		// endValue.
		float change = (peakValue - lastPrevouisInstantaneousValue) / (iptim + 1);
		for (int i = 0; i < iptim; i++) {
			calculatedInstantaneousValues[i] = lastPrevouisInstantaneousValue
				+ change * (i + 1);
		}
		change = (endValue - peakValue) / (calculatedInstantaneousValues.length - 1 - iptim);
		for (int i = iptim + 1; i < calculatedInstantaneousValues.length; i++) {
			calculatedInstantaneousValues[i] = peakValue + change * (i - iptim);
		}
	}

	private void calculateInstantaneousValuesWhenMeanIsConstant() {
		for (int i = 0; i < calculatedInstantaneousValues.length; i++) {
			calculatedInstantaneousValues[i] = currentMeanValue;
		}
		indexCalculatedValues = 0;
	}

	/**
	 * Initialize variables and array with calculated values.
	 */
	private void initValuesArray() {
		// The first step starts from the previous mean; every later step starts from the preceding
		// step's end value.
		lastPrevouisInstantaneousValue = calculatedInstantaneousValues != null ?
			calculatedInstantaneousValues[calculatedInstantaneousValues.length - 1] : previousMeanValue;
		long beginTime = input.getTime(index - 1);
		long endTime = input.getTime(index);
		TimeStep timeStep = this.output.getHeader().getTimeStep();

		numLoc = 0;
		// Counts the output steps from the previous input time that fall before the current input
		// time.
		while (endTime > timeStep.nextTime(beginTime, numLoc)) {
			numLoc++;
		}

		calculatedInstantaneousValues = new float[numLoc];

		indexCalculatedValues = 0;
	}

	@Override
	public void init() throws WorkflowPluginException {
		// Disaggregation needs an input time step larger than the output time step.
		boolean validateTimeSteps = TransformationModuleUtils.isTimeStepALargeThanTimeStepB(input.getTimeStep(), output.getTimeStep(), output.getStartTime());
		if (!validateTimeSteps) {
			throw new WorkflowPluginException("The time step of the input should be larger than the time step of the output, transformation will not start");
		}
	}
}
