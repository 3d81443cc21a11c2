/*
 * Sums the input series into the output series with the accumulation origin placed at time zero,
 * which the host supplies through setTimeZero. Time zero and the missing-value flag are stored by
 * their setters and only read in calculate, so both should be set before it runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import nl.ixvodex.fews.castor.AccumulationSumOriginAtTimeZeroComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class AccumulationSumOriginAtTimeZeroFunction implements Calculation, FunctionComplexTypeConsumer<AccumulationSumOriginAtTimeZeroComplexType>, TimeZeroConsumer {
    
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private boolean ignoreMissing = true;
    /**
     * Holds Long.MIN_VALUE until setTimeZero runs. If it never runs, that value is passed to the
     * helper unchanged.
     */
    private long timeZero = Long.MIN_VALUE;

    @Override
    public void setFunctionComplexType(AccumulationSumOriginAtTimeZeroComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) {
            throw new IllegalArgumentException("FunctionBaseComplexType null");
        }
        ignoreMissing = functionComplexType.getIgnoreMissing();
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.validateScalarsOrGrids(input, output);
        // The stored time zero and the flag reach the helper together with the class name.
        AccumulationFunctionUtils.calculateAccumulationSumOriginAtTimeZero(getClass().getSimpleName(), input, output, ignoreMissing, timeZero);
    }
}
