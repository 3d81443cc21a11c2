package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * This function samples a non equidistant time series at the times of the
 * timeReferenceInputVariable. For every reference time the closest input value is
 * chosen. When several reference times share the same input value, only the
 * reference time closest to that input time receives it; other input values are discarded.
 */
public class NonEquidistantSingleValueFunction implements ExtendViewPeriodInputFunction, Calculation,
		TransformationRunPeriodConsumer {

	@Input
	TimeSeriesArray inputVariable = null;

	@Input
	TimeSeriesArray timeReferenceInputVariable = null;

	@Output
	TimeSeriesArray outputVariable = null;

	private Period period = null;

	/**
	 * Always extend the input view period of non equidistant input.
	 */
	@Override
	public boolean extendNonEquidistantInput() {
		return true;
	}

	/**
	 * Implementation for the {@link Calculation} interface.
	 */
	@Override
	public void calculate() throws Exception {

		// Maps each chosen input time to the one reference time that receives its value, so every
		// input value is written at most once.
		Map<Long, Long> timeMap = new HashMap<Long, Long>();

		//Get a value for every time in the timeReferenceInputVariable
		for (int inIndex = 0; inIndex < timeReferenceInputVariable.size(); inIndex++) {

			long outTime = timeReferenceInputVariable.getTime(inIndex);
			int index = getIndex(outTime);
			if (index == -1) continue;
			long chosenInputTime = inputVariable.getTime(index);

			if (timeMap.containsKey(chosenInputTime)) {

				Long previousOutputTime = timeMap.get(chosenInputTime);

				//Replace the time if the new value is closer to the input time
				long chosenTimeDifference = Math.abs(chosenInputTime - outTime);
				long previousTimeDifference = Math.abs(chosenInputTime - previousOutputTime);

				// Strict comparison: on equal distance, the reference time visited first (lower
				// index) keeps the value.
				if (previousTimeDifference > chosenTimeDifference) {
					timeMap.put(chosenInputTime, outTime);
				}
			}
			else {
				timeMap.put(chosenInputTime, outTime);
			}
		}

		//Create the output series
		timeMap.forEach((inputTime, outputTime) -> {
			// The key was read from inputVariable, so this lookup finds it.
			int inIndex = inputVariable.indexOfTime(inputTime);
			outputVariable.put(outputTime, inputVariable.getValue(inIndex));
		});
	}

	private int getIndex(long outTime) {

		//Get closest indexes for time
		int previousDtIndex = inputVariable.lastIndexBeforeOrAtTime(outTime);
		int nextDtIndex = inputVariable.firstIndexAfterOrAtTime(outTime);

		//Time reference is outside of the input series
		if (previousDtIndex == -1) {
			return nextDtIndex;
		}
		//Time reference is outside of the input series
		if (nextDtIndex == -1 && previousDtIndex != -1) {
			return previousDtIndex;
		}

		//Calculate which time has the smallest difference to the time reference
		long previousDifference = outTime - inputVariable.getTime(previousDtIndex);
		long nextDifference = inputVariable.getTime(nextDtIndex) - outTime;

		//If the difference between the time reference and nextDtIndex is smaller than the difference between the time reference and previousDtIndex then return the nextDtIndex
		if (previousDifference > nextDifference) {
			return nextDtIndex;
		}
		else {
			return previousDtIndex;
		}
	}

	/**
	 * Implementation for the {@link TransformationRunPeriodConsumer} interface.
	 */
	@Override
	public void setTransformationRunPeriod(Period period) {
		this.period = period;
	}
}
