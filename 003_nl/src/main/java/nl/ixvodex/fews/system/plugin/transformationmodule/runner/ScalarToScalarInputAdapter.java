/*
 * Reads one scalar value, with its flag, flag source, time, period length, comment and header,
 * from each input time series at a given time, and passes these to the calculation's input
 * variables. readInput fills the per-series arrays, and the two set methods then copy them into
 * the Variable objects. invokeInputConsumers builds elevations from the headers stored by
 * readInput, so readInput must run first for each time. The arrays are indexed in parallel with
 * inputTimeSeriesList and inputVariableList, and only one calculation per time is handled.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

class ScalarToScalarInputAdapter implements InputAdapter {

	private final TimeSeriesArray[] inputTimeSeriesList;
	private final Variable[] inputVariableList;
	// Input fields that can be set once before calculations (or pair calculations).
	private final byte[] inputFlags;
	private final byte[] inputFlagSources;
	private final long[] inputTimes;
	private final long[] inputPeriodLengths;
	private final String[] inputComments;
	private final TimeSeriesHeader[] inputHeaders;
	// Input values (to be set before calculations)
	private final float[] inputValues;
	
	/**
	 * All buffers are sized by the input series count. setCalculationDependentInputVariableFields
	 * loops over inputVariableList but reads these arrays, so the variable list must not be longer
	 * than the series list.
	 */
	ScalarToScalarInputAdapter(TimeSeriesArray[] inputTimeSeriesList, Variable[] inputVariableList) {
		this.inputTimeSeriesList = inputTimeSeriesList;
		this.inputVariableList = inputVariableList;
		inputFlags = new byte[inputTimeSeriesList.length];
		inputFlagSources = new byte[inputTimeSeriesList.length];
		inputTimes = new long[inputTimeSeriesList.length];
		inputPeriodLengths = new long[inputTimeSeriesList.length];
		inputComments = new String[inputTimeSeriesList.length];
		inputHeaders = new TimeSeriesHeader[inputTimeSeriesList.length];
		inputValues = new float[inputTimeSeriesList.length];
	}

	/**
	 * Reads the input values of all input time series for the given time.
	 * Returns false as soon as an input value has value source 5.
	 * Otherwise returns whether any input time series has a value at the given time.
	 * allDeleted[0] is set to false when a non-deleted input value is found.
	 * @param calculation
	 * @param time
	 * @param useUnreliables
	 * @param allDeleted
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean readInput(Calculation calculation, long time, boolean useUnreliables, boolean[] allDeleted) throws Exception {
		boolean hasInput = false;
		for (int ii = 0; ii < inputTimeSeriesList.length; ii++) {
			// An index of -1 means this series has no entry at the requested time for this
			// calculation.
			int inputIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[ii], calculation, time);
			if (inputIndex == -1) {
				// Slots are cleared rather than left alone, so a series without an entry yields
				// NaN and reset metadata instead of the values read at an earlier time.
				TransformationRunnerUtils.resetCalculationIndependentInput(inputFlags, inputFlagSources, inputTimes, inputPeriodLengths,
					inputComments, ii);
				inputHeaders[ii] = null;
				inputValues[ii] = Float.NaN;
			} else {
				if (inputTimeSeriesList[ii].getValueSource(inputIndex) == 5) {
					// The early return skips the remaining series, so their slots still hold the
					// values from the previous call.
					return false;
				}
				hasInput = true;
				TransformationRunnerUtils.setCalculationIndependentInput(inputTimeSeriesList, inputIndex, inputFlags, inputFlagSources,
					inputTimes, inputPeriodLengths, inputComments, ii);
				// allDeleted is a one-element out parameter that the caller sets to true. This
				// method only ever clears it, so it stays true when no value that was read is
				// undeleted.
				if (!TimeSeriesArray.isDeleted(inputFlags[ii])) {
					allDeleted[0] = false;
				}

				inputHeaders[ii] = inputTimeSeriesList[ii].getHeader();
				// Unreliable values become NaN unless the caller passes useUnreliables as true.
				if (inputTimeSeriesList[ii].isValueUnreliable(inputIndex) && !useUnreliables) {
					inputValues[ii] = Float.NaN;
				} else {
					inputValues[ii] = inputTimeSeriesList[ii].getValue(inputIndex);
				}
			}
		}
		return hasInput;
	}

	@Override
	public int getCalculationCount(TimeSeriesArray outputTimeSeries) {
		// Scalar input always gives exactly one calculation per time, which is why the
		// per-calculation methods assert that the index is 0.
		return 1;
	}

	@Override
	public void setCalculationIndependentInputVariableFields() {
		TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList, inputFlags, inputFlagSources, inputTimes,
			inputPeriodLengths, inputComments);
	}

	@Override
	public void setCalculationDependentInputVariableFields(int calculationIndex) {
		assert calculationIndex == 0;
		for (int ii = 0; ii < inputVariableList.length; ii++) {
			// NaN is copied as well, so the calculation sees missing and rejected input as NaN.
			inputVariableList[ii].value = inputValues[ii];
		}
	}

	@Override
	public void invokeInputConsumers(Calculation calculation, int calculationIndex) {
		assert calculationIndex == 0;
		// Elevations are built only for functions that consume them. A null header (no value at
		// this time) or a missing geometry gives NaN for that series instead of an error.
		if (calculation instanceof InputAndOutputElevationConsumer) {
			float[] inputElevations = new float[inputTimeSeriesList.length];
			for (int i = 0; i < inputTimeSeriesList.length; i++) {
				final TimeSeriesHeader header = inputHeaders[i];
				if (header != null && header.getGeometry() != null) {
					inputElevations[i] = (float) header.getGeometry().getZ(calculationIndex);
				} else {
					inputElevations[i] = Float.NaN;
				}
			}
			((InputAndOutputElevationConsumer) calculation).setInputElevations(inputElevations);
		}
	}

}
