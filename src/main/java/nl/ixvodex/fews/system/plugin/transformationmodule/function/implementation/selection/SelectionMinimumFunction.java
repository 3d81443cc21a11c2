/*
 * Copies the smallest input values into a non-equidistant output at the times they occur in the
 * input. How many are taken comes from the configuration, with one as the default. When a
 * transformation run period is set and both of its ends match input times, only that stretch is
 * searched. Input data is not extended for this function.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SelectionMinimumComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class SelectionMinimumFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, NonEquidistantInputDataExtendFunction,
		TransformationRunPeriodConsumer, FunctionComplexTypeConsumer {

	private static final Logger log = Logger.getLogger(SelectionMinimumFunction.class);

	private SelectionMinimumComplexType selectionMinComplexType = null;
	TimeSeriesArray input;
	TimeSeriesArray output;
	private Period runPeriod = null;
	
	public void setTransformationRunPeriod(Period runPeriod) {
		this.runPeriod = runPeriod;
	}

	public void init() throws WorkflowPluginException {
		if (output.getTimeStep().isRegular()) {
			throw new WorkflowPluginException("Output time series for "
					+ "SelectionMinimum transformation has invalid time step."
					+ " Please change the time step of the output time series to non-equidistant.");
		}
	}

	public void calculate() throws Exception {
		// number of lowest minimum values
		int numberOfLowestMinimumToOutput = 1;
		// Zero or a negative configured count means only the single lowest value is taken.
		if (selectionMinComplexType.getSelectNumberOfLowestMin() > 0) {
			numberOfLowestMinimumToOutput = selectionMinComplexType
					.getSelectNumberOfLowestMin();
		}

		int startIndex = 0;
		int length = input.size();

		if (runPeriod != null) {
			// Example: if the run period starts at input index 4 and ends at index 8, the search
			// covers five values from index 4.
			startIndex = input.firstIndexAfterOrAtTime(runPeriod.getStartTime());
			int endIndex = input.lastIndexBeforeOrAtTime(runPeriod.getEndTime());

			// When a bound finds no input time, the search falls back to the full input, because
			// length was never narrowed from input.size().
			if (startIndex < 0 || endIndex < 0) {
				log.info("Run period not valid for input time series");
				startIndex = 0;
			} else {
				length = endIndex - startIndex + 1;
			}
		}

		// The indices returned point into input, up to the requested number of smallest values,
		// and each is copied below with its input time.
		int[] indices = TimeSeriesUtils.indicesOfSmallestReliablesOrDoubtfuls(
				input, startIndex, length, numberOfLowestMinimumToOutput);

		// in case of missing or incorrect values in input time series
		if (indices.length == 0) {
			// Nothing is written to the output in this case.
			log.info("SelectionMinimum transformation: no minimum value found for input time series.");
			return;
		}
		for (int i = 0; i < indices.length; i++) {
			int index = indices[i];
			output.putValue(input.getTime(index), input.getValue(index));
		}
	}

	/**
	 * do not extend the input timeseries data
	 */
	public boolean extendNonEquidistantInputData() {
		return false;
	}

	
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
		// Passing any other configuration type throws ClassCastException at this cast.
		selectionMinComplexType = (SelectionMinimumComplexType) functionComplexType;
	}

}
