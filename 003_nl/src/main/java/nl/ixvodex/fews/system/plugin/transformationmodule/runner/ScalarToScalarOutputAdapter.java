/*
 * Holds one scalar result per output series for one time and writes it, with its flag, flag source
 * and comment, to the output series. getCalculationDependentOutputVariableFields copies each
 * output variable's value and flag into parallel arrays that writeOutput then stores, so it must
 * run first. readPreviousOutput fills previous values that setPreviousOutputValueField hands to
 * the variables. Arrays are indexed in parallel with outputTimeSeriesList and outputVariableList,
 * and only calculation index 0 is used.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

class ScalarToScalarOutputAdapter implements OutputAdapter {

	private final TimeSeriesArray[] outputTimeSeriesList;
	private final Variable[] outputVariableList;
	// Output fields that can be set before all calculations (or pair calculations) in temporary arrays.
	private final float[] outputValues;
	private final byte[] outputFlags;
	private final float[] previousOutputValues;
	

	ScalarToScalarOutputAdapter(TimeSeriesArray[] outputTimeSeriesList, Variable[] outputVariableList) {
		this.outputTimeSeriesList = outputTimeSeriesList;
		this.outputVariableList = outputVariableList;
		outputValues = new float[outputTimeSeriesList.length];
		outputFlags = new byte[outputTimeSeriesList.length];
		previousOutputValues = new float[outputTimeSeriesList.length];
	}

	@Override
	public void readPreviousOutput(int index, long time) throws Exception {
		for (int ii = 0; ii < outputTimeSeriesList.length; ii++) {
			// With a single output series the runner's index is used directly. With several
			// series, each one is looked up by time because their indexes can differ.
			int outputIndex = outputTimeSeriesList.length == 1 ? index : outputTimeSeriesList[ii].indexOfTime(time);
			int previousIndex = outputIndex - 1;
			// The previous value is NaN at the first index of a series or when the value there is
			// unreliable.
			if (previousIndex < 0 || outputTimeSeriesList[ii].isValueUnreliable(previousIndex)) {
				previousOutputValues[ii] = Float.NaN;
			} else {
				previousOutputValues[ii] = outputTimeSeriesList[ii].getValue(previousIndex);
			}
		}
	}

	@Override
	public void setCalculationIndependentOutputVariableFields(int index, long time) {
		TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, index, time);
	}

	@Override
	public void setPreviousOutputValueField(int calculationIndex) {
		for (int i = 0; i < outputVariableList.length; i++) {
			// calculationIndex is not used, because there is only one calculation per time.
			outputVariableList[i].previousValue = previousOutputValues[i];
		}
	}

	@Override
	public void invokeOutputConsumers(Calculation calculation, int calculationIndex) throws Exception {
		assert calculationIndex == 0;
		if (calculation instanceof InputAndOutputElevationConsumer) {
			float[] outputElevations = new float[outputTimeSeriesList.length];
			for (int i = 0; i < outputTimeSeriesList.length; i++) {
				TimeSeriesHeader header = outputTimeSeriesList[i].getHeader();
				Geometry geometry;
				// Unlike input elevations, a missing output geometry is an error. requireNonNull
				// raises it with a message naming the header.
				geometry = ObjectUtils.requireNonNull(header.getGeometry(), ConfigFile.NONE.message("no geometry defined for output time " +
					"series %s", header));
				outputElevations[i] = (float) geometry.getZ(0);
			}
			((InputAndOutputElevationConsumer) calculation).setOutputElevations(outputElevations);
		}
	}

	@Override
	public void resetCalculationDependentOutputVariableFields() {
		TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
	}

	@Override
	public void getCalculationDependentOutputVariableFields(int calculationIndex) {
		assert calculationIndex == 0;
		for (int ii = 0; ii < outputVariableList.length; ii++) {
			outputValues[ii] = outputVariableList[ii].value;
			final Flag flag = outputVariableList[ii].flag;
			// -1 records that the calculation set no flag.
			outputFlags[ii] = flag == null ? (byte) -1 : flag.toByte();
		}
	}

	@Override
	public void writeOutput(int index, long time, Calculation calculation, int runIndex, boolean allInputsMissing,
		boolean copyComments, TimeSeriesArray[] inputArrays) throws Exception {
		for (int ii = 0; ii < outputVariableList.length; ii++) {
			TimeSeriesArray outputTimeSeries = outputTimeSeriesList[ii];
			int outputIndex = outputVariableList.length == 1 ? index : outputTimeSeries.indexOfTime(time);
			if (outputIndex == -1) {
				continue;
			}
			// Infinite values are not replaced and there is no missing-value check here; the value
			// goes to setValue unchanged.
			outputTimeSeries.setValue(outputIndex, outputValues[ii]);
			TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, outputIndex, Flag.get(outputFlags[ii]), runIndex, allInputsMissing);
			TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputIndex, outputVariableList[ii].flagSource);
			TransformationRunnerUtils.writeOutputComment(outputTimeSeries, outputIndex, time, calculation, outputVariableList[ii].comment,
				copyComments, inputArrays);
		}
	}

}
