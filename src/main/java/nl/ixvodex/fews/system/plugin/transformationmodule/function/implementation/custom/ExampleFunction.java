/*
 * Fills each output time step with the maximum of all input arrays' values at exactly that time.
 * Inputs that lack that time are skipped. Output times come from the output array itself, so only
 * existing output steps are written.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.custom;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ExampleFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput {

    private TimeSeriesArray[] inputVariable;
    private TimeSeriesArray outputVariable;

    @Override
    public void calculate() throws Exception {

        for (int i = 0; i < outputVariable.size(); i++) {
            long time = outputVariable.getTime(i);
            // If no input has the time, negative infinity is written. A NaN input value never
            // replaces max, because comparisons with NaN are false.
            float max = Float.NEGATIVE_INFINITY;
            for (int j = 0; j < inputVariable.length; j++) {
                int index = inputVariable[j].indexOfTime(time);
                if (index != -1) {
                    float value = inputVariable[j].getValue(index);
                    max = (value > max) ? value : max;
                }
            }
            outputVariable.setValue(i, max);
        }
    }

    @Override
    public void init() throws WorkflowPluginException {

    }

}
