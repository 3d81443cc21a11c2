/*
 * Copies the input values into the output and fills each inner gap by repeating the last value
 * before it. setFunctionComplexType may lower the allowed gap length, and calculate hands the
 * filler to TimeSeriesUtils.fillInnerGaps.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialBlockComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Function for interpolating time series with serial inner gaps only by blocks fill.
 */
public class InterpolationSerialBlockFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer {
    protected TimeSeriesArray input;
    protected TimeSeriesArray output;

    /**
     * Unlimited unless the configuration supplies a positive maxGapLength.
     */
    private int maxGapLength = Integer.MAX_VALUE;

    public void init() throws WorkflowPluginException {
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        InterpolationSerialBlockComplexType interpolationSerialBlockComplexType = (InterpolationSerialBlockComplexType) functionComplexType;

        if (interpolationSerialBlockComplexType.hasMaxGapLength()) {
            // The string is parsed twice; a non-numeric value throws a NumberFormatException, and
            // zero or a negative value is rejected before maxGapLength is changed.
            if (Integer.parseInt(interpolationSerialBlockComplexType.getMaxGapLength()) <= 0)
                throw new IllegalArgumentException("InterpolationSerialBlock: maxGapLength should be > 0.");

            maxGapLength = Integer.parseInt(interpolationSerialBlockComplexType.getMaxGapLength());
        }
    }

    /**
     * Given the first missing index and the number of missing values, copies the value at start -
     * 1 over the whole gap. Example: 3, NaN, NaN, 7 with a limit of 2 becomes 3, 3, 3, 7; with a
     * limit of 1 it returns false and leaves the series unchanged.
     */
    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            if (length > maxGapLength)
                return false;

            TimeSeriesUtils.copySingleValueToRange(timeSeriesArray, start - 1, timeSeriesArray, start, length);
            return true;
        }
    };

    public void calculate() {
        // Input values are merged into the output first, so gaps are found in the combined series
        // and values already in the output can bound a gap.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        TimeSeriesUtils.fillInnerGaps(output, filler);
    }
}
