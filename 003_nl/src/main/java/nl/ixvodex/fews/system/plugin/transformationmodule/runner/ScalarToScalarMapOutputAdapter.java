/*
 * Collects the results of many calculations at one time into one scalar map per output series, and
 * writes those maps to the output series. The calculation count and the domain axes values are
 * pushed in through setCalculationCount and setDomainAxesValues.
 * setCalculationIndependentOutputVariableFields then sizes the buffers. After each calculation,
 * getCalculationDependentOutputVariableFields copies the variable value and flag into slot
 * calculationIndex. writeOutput stores each filled buffer with one flag combined over all its
 * values. For functions using previous output, readPreviousOutput loads the previous time's map,
 * so each calculation gets the previous value at its own index.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

class ScalarToScalarMapOutputAdapter implements OutputAdapter, CalculationCountConsumer, DomainAxesValuesConsumer {

	private final TimeSeriesArray[] outputTimeSeriesList;
	private final Variable[] outputVariableList;
	// Output fields that can be set before all calculations (or pair calculations) in temporary arrays.
	private final float[][] outputScalarMapValues;
	private final byte[][] outputScalarMapFlags;
	/**
	 * Null for a series that has no usable previous map. setPreviousOutputValueField then gives
	 * NaN.
	 */
	private final float[][] previousOutputScalarMapValues;

	/**
	 * One set of axes shared by every output series. It must be set before a previous map is read
	 * or a non-missing map is written, otherwise an IllegalStateException is thrown.
	 */
	private float[][] outputDomainAxesValues = null;
	private int calculationCount = 0;

	ScalarToScalarMapOutputAdapter(TimeSeriesArray[] outputTimeSeriesList, Variable[] outputVariableList) {
		this.outputTimeSeriesList = outputTimeSeriesList;
		this.outputVariableList = outputVariableList;
		outputScalarMapValues = new float[outputTimeSeriesList.length][];
		outputScalarMapFlags = new byte[outputTimeSeriesList.length][];
		previousOutputScalarMapValues = new float[outputTimeSeriesList.length][];
	}

	@Override
	public void setCalculationCount(int calculationCount) {
		this.calculationCount = calculationCount;
	}

	@Override
	public void setDomainAxesValues(float[][] outputDomainAxesValues) {
		this.outputDomainAxesValues = outputDomainAxesValues;
	}

	@Override
	public void readPreviousOutput(int index, long time) throws Exception {
		for (int ii = 0; ii < outputTimeSeriesList.length; ii++) {
			// With a single output series the runner's index is used directly. With several
			// series, each one is looked up by time because their indexes can differ.
			int outputIndex = outputTimeSeriesList.length == 1 ? index :
					outputTimeSeriesList[ii].indexOfTime(time);
			int previousIndex = outputIndex - 1;
			// There is no previous output at the first index of a series, nor when the previous
			// value is unreliable.
			if (previousIndex < 0 || outputTimeSeriesList[ii].isValueUnreliable(previousIndex)) {
				previousOutputScalarMapValues[ii] = null;
				continue;
			}
			ScalarMap scalarMap = outputTimeSeriesList[ii].getScalarMap(previousIndex);
			if(scalarMap == null) {
				previousOutputScalarMapValues[ii] = null;
				continue;
			}
			if (outputDomainAxesValues == null) {
				throw new IllegalStateException("outputDomainAxesValues not set.");
			}
			// Previous values are read by calculation index, so the previous map must have exactly
			// the current axes, or an index would refer to a different domain position.
			if (!scalarMap.domainAxesValuesEquals(outputDomainAxesValues)) {
				throw new Exception(
					"For function that implements " + UsePreviousOutputValueFunction.class.getSimpleName()
					+ " the output for the previous time must have the same domain axes values as the output for the current time.");
			}

			int scalarMapSize = scalarMap.size();
			// An existing buffer of the right length is reused, which avoids one allocation per
			// time step.
			if (previousOutputScalarMapValues[ii] == null || previousOutputScalarMapValues[ii].length != scalarMapSize) {
				previousOutputScalarMapValues[ii] = new float[scalarMapSize];
			}
			try {
				scalarMap.getValues().read(previousOutputScalarMapValues[ii]);
			} catch (IOException e) {
				throw new Exception(
					"Error while trying to read previous output scalarMap values. Message was: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public void setCalculationIndependentOutputVariableFields(int index, long time) {
		TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, index, time);
		// Buffer sizes come from calculationCount, so setCalculationCount must be called before
		// this method.
		initTempOutputArrays();
	}

	/**
	 * Reuses the arrays that were previously allocated if possible.
	 */
	private void initTempOutputArrays() {
		for (int i = 0; i < outputScalarMapValues.length; i++) {
			// Only the values array is checked, because the flags array is always replaced
			// together with it and so has the same length. For example, going from 50 to 60
			// calculations replaces both, and staying at 60 keeps both.
			if (outputScalarMapValues[i] == null || outputScalarMapValues[i].length != calculationCount) {
				outputScalarMapValues[i] = new float[calculationCount];
				outputScalarMapFlags[i] = new byte[calculationCount];
			}
		}
	}

	@Override
	public void setPreviousOutputValueField(int calculationIndex) {
		for (int i = 0; i < outputVariableList.length; i++) {
			// The previous map has one value per calculation index, so index 7 reads entry 7 of
			// that series' previous map.
			outputVariableList[i].previousValue =
				previousOutputScalarMapValues[i] == null ? Float.NaN : previousOutputScalarMapValues[i][calculationIndex];
		}
	}

	@Override
	public void invokeOutputConsumers(Calculation calculation, int calculationIndex) {
	}

	@Override
	public void resetCalculationDependentOutputVariableFields() {
		TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
	}

	@Override
	public void getCalculationDependentOutputVariableFields(int calculationIndex) {
		for (int i = 0; i < outputVariableList.length; i++) {
			outputScalarMapValues[i][calculationIndex] = outputVariableList[i].value;
			final Flag flag = outputVariableList[i].flag;
			// A missing flag is stored as -1 and is then combined with the other flags in
			// writeOutput.
			outputScalarMapFlags[i][calculationIndex] = flag == null ? (byte) -1 : flag.toByte();
		}
	}

	@Override
	public void writeOutput(int index, long time, Calculation calculation, int runIndex, boolean allInputsMissing,
		boolean copyComments, TimeSeriesArray[] inputArrays) throws Exception {
		for (int i = 0; i < outputVariableList.length; i++) {
			TimeSeriesArray outputTimeSeries = outputTimeSeriesList[i];
			int outputIndex = outputVariableList.length == 1 ? index : outputTimeSeries.indexOfTime(time);
			if (outputIndex == -1) {
				continue;
			}
			// Infinite results count as missing before the check for any present value.
			FloatArrayUtils.replaceInfinity(outputScalarMapValues[i], Float.NaN);
			// For example, {NaN, 2.0, +Inf} becomes {NaN, 2.0, NaN} and is written as a map, while
			// {+Inf, NaN} becomes all NaN and marks the time as missing.
			if (FloatArrayUtils.containsNonNaN(outputScalarMapValues[i])) {
				if (outputDomainAxesValues == null) {
					throw new IllegalStateException("outputDomainAxesValues not set.");
				}
				outputTimeSeries.setValues(outputIndex, outputScalarMapValues[i], outputDomainAxesValues);
			} else {
				// All values are missing.
				outputTimeSeries.setValueMissing(outputIndex);
			}
			// One flag for the whole map is derived from every per-calculation value and flag.
			final byte flagForMultipleValues = TransformationModuleUtils.determineFlagForMultipleValues(
				outputScalarMapValues[i], outputScalarMapFlags[i]);
			TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, outputIndex, Flag.get(flagForMultipleValues),
				runIndex, allInputsMissing);
			TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputIndex, outputVariableList[i].flagSource);
			TransformationRunnerUtils.writeOutputComment(outputTimeSeries, outputIndex, time, calculation, outputVariableList[i].comment,
				copyComments, inputArrays);
		}
	}
}
