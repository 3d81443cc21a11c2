/*
 * Base class for selection transformations that put values from a scalar input series into a
 * non-equidistant output and then trim the result. calculate first calls setTotalNumbers so that
 * the subclass can fill the count fields. It then checks the complex type and the input and calls
 * getValues. Finally it trims the output either around timeZero or to a maximum count. timeZero
 * arrives through setTimeZero, and init rejects an output series with a regular time step.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

abstract class SelectionAbstractFunction implements Calculation, FunctionComplexTypeConsumer, TimeZeroConsumer, Initializable {
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    protected FunctionBaseComplexType selectionComplexType = null;

    /**
     * A zero count means the limit is not set; subclasses assign these counts in setTotalNumbers.
     */
    protected int totalBeforeT0 = 0;
    protected int totalAfterT0 = 0;
    protected int totalNumber = 0;
    protected int skipBeforeT0 = 0;
    protected int skipAfterT0 = 0;

    /**
     * Long.MIN_VALUE stays in place until setTimeZero is called.
     */
    protected long timeZero = Long.MIN_VALUE;

    public void setInput(TimeSeriesArray input) {
        this.input = input;
    }

    public TimeSeriesArray getOutput() {
        return output;
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void init() throws Exception {
        if (output.getTimeStep().isRegular())
            throw new Exception("Output time series for " + getClass().getSimpleName()
                    + " transformation has invalid time step. "
                    + "Please change the time step of the output time series to non-equidistant.");
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        selectionComplexType = type;
    }

    @Override
    public void calculate() throws Exception {
        setTotalNumbers();
        if (selectionComplexType == null)
            throw new Exception("Input of " + getClass().getSimpleName() + " transformation is not correct. Check module file.");

        if (input.isCoverage())
            throw new Exception("Input time series for " + getClass().getSimpleName() + " transformation requires input Time series of type 'Scalar'. "
                    + "Check timeSeries " + input);

        getValues(input, output);
        // A positive totalNumber selects the maximum-count trim even when other counts are set;
        // for example, totalNumber 5 with totalBeforeT0 3 trims to 5. With all counts at zero, the
        // output is not trimmed.
        if (totalNumber == 0 && (totalBeforeT0 > 0 || totalAfterT0 > 0 || skipBeforeT0 > 0 || skipAfterT0 > 0))
            limitTotalValuesToAllowableAroundTimeZero(output, totalBeforeT0, totalAfterT0, skipBeforeT0, skipAfterT0);
        else if (totalNumber > 0)
            limitTotalValuestoAllowableMaximum(output, totalNumber);
    }

    abstract void setTotalNumbers();

    abstract void getValues(TimeSeriesArray input, TimeSeriesArray output);

    abstract void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray output, int totalBeforeT0, int totalAfterT0, int skipBeforeT0, int skipAfterT0);

    abstract void limitTotalValuestoAllowableMaximum(TimeSeriesArray output, int totalNumber);
}
