/*
 * Configures an ExtrapolateToBaseInterpolator from the function's configuration and runs it on the
 * output series. setFunctionComplexType stores the configuration and output comment, init
 * translates it into a SerialInterpolationComplexType and creates the interpolator, and calculate
 * overwrites output from input and lets the interpolator work on output, so the calls must come in
 * that order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateBaseComplexType;
import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * {@code InterpolationSerialExtrapolateBaseFunction} steers an {@link ExtrapolateToBaseInterpolator}.
 */
public class InterpolationSerialExtrapolateBaseFunction implements Calculation, FunctionComplexTypeConsumer,
        UseUnreliableInputValueFunction, Initializable
{
    private InterpolationSerialExtrapolateBaseComplexType complexType = null;
    private ExtrapolateToBaseInterpolator extrapolateToBaseInterpolator = null;

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;
    private String outputComment = null;

    @Override
    public boolean useUnreliables()
    {
        return true;
    }

    @Override
    public void calculate() throws Exception
    {
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        // The interpolator works directly on output, after output has been overwritten from input.
        extrapolateToBaseInterpolator.interpolate(output);
    }

    @Override
    public void init() throws Exception
    {
        // Base value, window and maximum gap length are copied into a
        // SerialInterpolationComplexType, the type createFromCastor takes; the maximum gap length
        // becomes its gap length.
        SerialInterpolationComplexType functionComplexType = new SerialInterpolationComplexType();
        functionComplexType.setBaseValue(complexType.getBaseValue());
        functionComplexType.setWindow(complexType.getWindow());
        functionComplexType.setGapLength(complexType.getMaxGapLength());
        extrapolateToBaseInterpolator = ExtrapolateToBaseInterpolator.createFromCastor(functionComplexType);
        // Reads outputComment, so setFunctionComplexType must run first or the comment stays null.
        extrapolateToBaseInterpolator.setOutputComment(outputComment);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
    {
        this.complexType = (InterpolationSerialExtrapolateBaseComplexType) functionBaseComplexType;

        // An empty comment is ignored and outputComment keeps its earlier value.
        if (complexType.getOutputComment() != null && !complexType.getOutputComment().isEmpty())
        {
            outputComment = complexType.getOutputComment();
        }
    }
}
