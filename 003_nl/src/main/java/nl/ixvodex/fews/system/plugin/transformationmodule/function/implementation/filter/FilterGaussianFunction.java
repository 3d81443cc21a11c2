/*
 * Smooths the input with a Gaussian filter whose bandwidth may vary from one output time to the
 * next. For each output time it fetches the coefficient set valid at that time and reads its
 * bandwidth. FilterGaussianFunctionUtil then computes a reduced bandwidth, a norm from the input's
 * maximum step length, and the weighted value. setCoefficientSetProvider must run before
 * calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter;

import nl.ixvodex.fews.castor.FilterGaussianCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter.gaussian.FilterGaussianFunctionUtil;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Allows for Gaussian filters with a bandwidth that is not constant
 */
public class FilterGaussianFunction implements Calculation, CoefficientSetProviderConsumer, ExtendViewPeriodWithTimeStepFunction {

    @Input
    TimeSeriesArray input;
    @Output
    TimeSeriesArray output;

    private CoefficientSetProvider coefficientSetProvider;

    public FilterGaussianFunction() {
    }

    @Override
    public int getNumberOfTimeSteps() {
        // This fixed value is reported through the view-period extension interface, whatever
        // bandwidth the coefficients give.
        return 30;
    }

    @Override
    public void calculate() throws Exception {
        TimeStep timeStep = input.getHeader().getTimeStep();
        for (int i = 0; i < output.size(); i++) {
            long outputTime = output.getTime(i);
            // The lookup is repeated for every output time, so a bandwidth change in the
            // coefficient sets takes effect from its validity time onward.
            final FilterGaussianCoefficientSetComplexType filterGaussianComplexType = (FilterGaussianCoefficientSetComplexType) coefficientSetProvider.retrieveValidCoefficientSet(outputTime).getCoefficientSetComplexType();
            float bandWidth = filterGaussianComplexType.getBandWidth();
            // Only the reduced bandwidth uses the rounded bandwidth. Norm and smoothing both use
            // the unrounded float.
            int reducedBandWidth = FilterGaussianFunctionUtil.calculateReducedBandWidth(input, outputTime, MathUtils.round(bandWidth));
            double norm = FilterGaussianFunctionUtil.calculateNorm(timeStep.getMaximumStepMillis(), bandWidth, outputTime, reducedBandWidth);
            double value = FilterGaussianFunctionUtil.calculateSmoothedValue(input, outputTime, bandWidth, norm, reducedBandWidth);
            // The double result is narrowed to float for storage in the output series.
            output.setValue(i, (float) value);
        }
    }

    @Override
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws Exception {
        this.coefficientSetProvider = coefficientSetProvider;
    }
}
