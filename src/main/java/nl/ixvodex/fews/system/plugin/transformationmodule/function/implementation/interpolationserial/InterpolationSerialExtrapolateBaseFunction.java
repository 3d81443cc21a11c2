/*
 * Copies the input into the output and then runs an ExtrapolateToBaseInterpolator over the output,
 * configured with the base value, window and maximum gap length. setFunctionComplexType stores the
 * configuration, init builds the interpolator from it and calculate applies it. That order is
 * required, since calculate fails with a NullPointerException without init. The class also reports
 * that neither the view period nor non-equidistant input data is extended.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateBaseComplexType;
import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.ExtrapolateToBaseInterpolator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Function to interpolate time series with serial inner gaps and extrapolate gaps to base value.
 */
public class InterpolationSerialExtrapolateBaseFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer,
        ExtendViewPeriodWithConstantLengthFunction,
        NonEquidistantInputDataExtendFunction {
    /**
     * Read only by init; setFunctionComplexType throws a ClassCastException if given another
     * function type.
     */
    private InterpolationSerialExtrapolateBaseComplexType complexType;
    private ExtrapolateToBaseInterpolator extrapolateToBaseInterpolator;
    TimeSeriesArray input;
    TimeSeriesArray output;

    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        // The interpolator changes the output in place after the input values have been merged in.
        extrapolateToBaseInterpolator.interpolate(output);
    }

    @Override
    public void init() throws WorkflowPluginException {
        SerialInterpolationComplexType serialInterpolationComplexType = new SerialInterpolationComplexType();
        // Base value, window and max gap length are passed on as configured, with no range check
        // or conversion in this class.
        serialInterpolationComplexType.setBaseValue(complexType.getBaseValue());
        serialInterpolationComplexType.setWindow(complexType.getWindow());
        serialInterpolationComplexType.setGapLength(complexType.getMaxGapLength());
        extrapolateToBaseInterpolator = ExtrapolateToBaseInterpolator.createFromCastor(serialInterpolationComplexType);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.complexType = (InterpolationSerialExtrapolateBaseComplexType) functionComplexType;
    }

    /**
     * The view period is not extended.
     *
     * @return 0
     */
    public long getAbsoluteExtentensionViewPeriod() {
        return 0L;
    }

    /**
     * Non equidistant input data is not extended.
     *
     * @return false
     */
    public boolean extendNonEquidistantInputData() {
        // Returns false, so non-equidistant input is not read beyond the view period for this
        // function.
        return false;
    }
}
