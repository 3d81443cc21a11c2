/*
 * Sums an input time series into an output series by handing both to the shared accumulation
 * helper, after checking that they are scalars or grids. The only setting, whether missing values
 * are ignored, comes from the configuration type and stays true if no configuration is ever
 * supplied.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import nl.ixvodex.fews.castor.AccumulationSumComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class AccumulationSumFunction implements Calculation, FunctionComplexTypeConsumer<AccumulationSumComplexType> {
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private boolean ignoreMissing = true;

    @Override
    public void setFunctionComplexType(AccumulationSumComplexType functionComplexType) throws Exception {
        // A null configuration is rejected here, before the getter below is called on it.
        if (functionComplexType == null) {
            throw new IllegalArgumentException("AccumulationSumComplexType null");
        }
        ignoreMissing = functionComplexType.getIgnoreMissing();
    }

    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.validateScalarsOrGrids(input, output);
        AccumulationFunctionUtils.calculateAccumulationSum(getClass().getSimpleName(), input, output, ignoreMissing);
    }
}
