/*
 * Fills gaps in a series by linear interpolation, up to a configurable gap length.
 * setFunctionComplexType sets maxGapLength. calculate overwrites output with the input values and
 * then lets TimeSeriesUtils.fillInnerGaps call the filler for each gap it finds. The filler
 * refuses gaps longer than the limit, and those gaps stay unfilled.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class InterpolationSerialLinearFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer {
    /**
     * The caller sets these before calculate, which reads input and writes the interpolated result
     * to output.
     */
    protected TimeSeriesArray input, output;
    /**
     * Integer.MAX_VALUE means no gap is too long unless a limit is configured.
     */
    private int maxGapLength = Integer.MAX_VALUE;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        InterpolationSerialLinearComplexType interpolationSerialLinearComplexType = (InterpolationSerialLinearComplexType) functionComplexType;
        if (interpolationSerialLinearComplexType.hasMaxGapLength()) {
            // A limit of 0 would refuse every gap, so values of 0 or less are rejected; a
            // non-numeric value makes parseInt throw NumberFormatException.
            if (Integer.parseInt(interpolationSerialLinearComplexType.getMaxGapLength()) <= 0) {
                throw new IllegalArgumentException("InterpolationSerialLinear: maxGapLength should be > 0.");
            }
            maxGapLength = Integer.parseInt(interpolationSerialLinearComplexType.getMaxGapLength());
        }
    }

    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            // With maxGapLength 2, for example, a gap of 3 values is refused and left as it is.
            if (length > maxGapLength) {
                return false;
            }
            // interpolateLinear fills the length values starting at start, drawing a straight line
            // between the valid values on either side.
            TimeSeriesUtils.interpolateLinear(timeSeriesArray, start, length);
            return true;
        }
    };

    public void init() throws WorkflowPluginException {
    }


    public void calculate() {
        // The gaps are found and filled in output, so the input values are copied there before
        // filling.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        TimeSeriesUtils.fillInnerGaps(output, filler);
    }
}
