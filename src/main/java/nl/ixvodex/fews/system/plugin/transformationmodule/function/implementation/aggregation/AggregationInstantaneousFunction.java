/*
 * Fills the output time series from the input series using the shared aggregation routine with the
 * instantaneous rule. init checks the input and output time steps together with the output start
 * time, then calculate writes the aggregated values into the output array in a single call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class AggregationInstantaneousFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput {

    protected TimeSeriesArray input;
    protected TimeSeriesArray output;

    @Override
    public void init() throws WorkflowPluginException {
        TransformationModuleUtils.validateAggregationTimeSteps(input.getTimeStep(), output.getTimeStep(), output.getStartTime());
    }

    public void calculate() {
        // The result is written into the output array passed in, not returned.
        TimeSeriesUtils.calculateAggregation(input, TimeSeriesUtils.AggregationRule.INSTANTANEOUS, output);
    }
}
