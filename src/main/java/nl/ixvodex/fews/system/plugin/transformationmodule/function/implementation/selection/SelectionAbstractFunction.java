/*
 * Defines the shared run sequence for selection transformations that pick values from a scalar
 * input into a non-equidistant output. calculate asks the subclass to read its counts from the
 * configuration, checks the configuration and the input type, lets the subclass fill the output,
 * then trims it either around time zero or to a total count. Time zero comes from the task run
 * descriptor and is handed to the trimming done by subclasses.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

abstract class SelectionAbstractFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer,
    TaskRunDescriptorConsumer{
	protected TimeSeriesArray input = null;
	protected TimeSeriesArray output = null;
	protected FunctionBaseComplexType selectionComplexType = null;
	// total number of before t0, after t0 values
	protected int totalBeforeT0 = 0;
	protected int totalAfterT0  = 0;
	// total number of values selected
	protected int totalNumber = 0;
	// skip before t0 , after t0 values
	protected int skipBeforeT0 = 0;
	protected int skipAfterT0 = 0;
	// time zero
	protected long timeZero = Long.MIN_VALUE;
	
	public void setInput(TimeSeriesArray input) {
		this.input = input;
	}

	public TimeSeriesArray getOutput() {
		return output;
	}

	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		timeZero = taskRunDescriptor.getTime0();
	}
	
	public void init() throws WorkflowPluginException {
		// Selected values sit at irregular times, so an equidistant output step is rejected before
		// any calculation.
		if (output.getTimeStep().isRegular()) {
			throw new WorkflowPluginException("Output time series for "
					+ getClass().getSimpleName()
					+ " transformation has invalid time step."
					+ " Please change the time step of the output time series to non-equidistant.");
		}
	}

	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
		selectionComplexType = functionComplexType;
	}
	
	public void calculate() throws Exception {
		// This runs before the null check. The subclasses shown guard with instanceof, which is
		// false for null, so a missing configuration still reaches the exception below.
		setTotalNumbers();
		if (selectionComplexType == null) {
			throw new WorkflowPluginException("Input of "
					+ getClass().getSimpleName()
					+ " transformation is not correct. Check module file.");
		}

		if (input.isCoverage()) {
			throw new WorkflowPluginException("Input time series for "
					+ getClass().getSimpleName()
					+ " transformation requires input Timeseries of type 'Scalar'."
					+ " Check timeSeries " + this.input);
		}

		getValues(input, output);
		// Around-T0 trimming applies only when no total count is set and at least one before/after
		// or skip count is positive. For example, totalNumber 0 with totalBeforeT0 3 and
		// totalAfterT0 2 trims around time zero, while totalNumber 5 caps the output at five
		// values. With all counts zero the output keeps every selected value.
		if (totalNumber == 0 && ((totalBeforeT0 > 0) || (totalAfterT0 > 0) || (skipBeforeT0 > 0) || (skipAfterT0 > 0))) {
			limitTotalValuesToAllowableAroundTimeZero(output, totalBeforeT0, totalAfterT0, skipBeforeT0, skipAfterT0);
		} else if (totalNumber > 0){
			limitTotalValuestoAllowableMaximum(output, totalNumber);
		}
	}
	abstract void setTotalNumbers();
	
	abstract void getValues(TimeSeriesArray input, TimeSeriesArray output);

	abstract void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray output, int totalBeforeT0,
			int totalAfterT0, int skipBeforeT0, int skipAfterT0);
	
	abstract void limitTotalValuestoAllowableMaximum(TimeSeriesArray output, int totalNumber);
}
