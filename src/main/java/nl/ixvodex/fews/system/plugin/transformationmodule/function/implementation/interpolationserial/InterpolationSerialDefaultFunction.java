/*
 * Copies the input into the output and then fills gaps with a configured default value using a
 * FillDefaultValueInterpolator. setFunctionComplexType only stores the configuration, init turns
 * it into a SerialInterpolationComplexType and builds the interpolator, and calculate uses it. The
 * calls must come in that order, because calculate fails with a NullPointerException if init has
 * not run.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType;
import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.FillDefaultValueInterpolator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Function to fill inner and extrapolate gaps with default values.
 */
public class InterpolationSerialDefaultFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer {

    /**
     * Held only from setFunctionComplexType until init reads it.
     */
    private InterpolationSerialDefaultComplexType interpolationSerialDefaultComplexType;
    TimeSeriesArray input;
    TimeSeriesArray output;

    private FillDefaultValueInterpolator fillDefaultValueInterpolator;

    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        // The interpolator works directly on the output series after the input values have been
        // merged in.
        fillDefaultValueInterpolator.interpolate(output);

    }

    /**
     * A max gap length of 0 or less means no limit.
     */
    @Override
    public void init() throws WorkflowPluginException {

        SerialInterpolationComplexType serialInterpolationComplexType = new SerialInterpolationComplexType();
        // The default value comes in as a string; a non-numeric value throws a
        // NumberFormatException during init.
        serialInterpolationComplexType.setDefaultValue(Float.parseFloat(interpolationSerialDefaultComplexType.getInterpolationSerialDefaultComplexTypeChoice().getDefaultValue()));
        // A missing maxGapLength becomes 0, and the next line maps 0 or any negative value to
        // Integer.MAX_VALUE. Example: "3" gives a limit of 3, while "-5" and an absent value both
        // give no limit.
        int maxGapLength = interpolationSerialDefaultComplexType.getMaxGapLength() == null ? 0 : Integer.parseInt(interpolationSerialDefaultComplexType.getMaxGapLength());
        serialInterpolationComplexType.setGapLength(maxGapLength > 0 ? maxGapLength : Integer.MAX_VALUE);
        serialInterpolationComplexType.setExtrapolateDirection(interpolationSerialDefaultComplexType.getExtrapolateDirection());
        fillDefaultValueInterpolator = FillDefaultValueInterpolator.createFromCastor(serialInterpolationComplexType);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.interpolationSerialDefaultComplexType = (InterpolationSerialDefaultComplexType) functionComplexType;
    }
}
