/*
 * Copies the input into the output, blanks values outside the configured direction range or
 * flagged out of detection range with flag 3, then fills the inner gaps by direction-aware linear
 * interpolation. setFunctionComplexType validates and stores the gap limit and range, and must run
 * before calculate. Until then both limits are NaN, and comparisons with NaN are always false, so
 * no value would be blanked by range.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.io.IOException;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearDirectionRangeComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Function to interpolate time series with serial inner gaps by linear interpolation of directions within a direction range.
 */
public class InterpolationSerialDirectionLinearFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer {
    protected TimeSeriesArray input;
    protected TimeSeriesArray output;

    /**
     * Longest gap, in number of missing values, that the filler will interpolate.
     */
    private int maxGapLength = Integer.MAX_VALUE;
    private float directionRangeLowerLimit = Float.NaN;
    private float directionRangeUpperLimit = Float.NaN;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType)
            throws WorkflowPluginException {
        InterpolationSerialDirectionLinearComplexType interpolationSerialDirectionLinearComplexType
                = (InterpolationSerialDirectionLinearComplexType) functionComplexType;

        if (interpolationSerialDirectionLinearComplexType.hasMaxGapLength()) {
            // A non-numeric value throws a NumberFormatException; zero or a negative value throws
            // an IllegalArgumentException.
            if (Integer.parseInt(interpolationSerialDirectionLinearComplexType.getMaxGapLength()) <= 0)
                throw new IllegalArgumentException("InterpolationSerialDirectionLinear: maxGapLength should be > 0.");

            maxGapLength = Integer.parseInt(interpolationSerialDirectionLinearComplexType.getMaxGapLength());
        } else {
            // Reset explicitly, so a configuration without a limit clears a limit set earlier on
            // the same instance.
            maxGapLength = Integer.MAX_VALUE;
        }

        InterpolationSerialDirectionLinearDirectionRangeComplexType directionRangeComplexType = interpolationSerialDirectionLinearComplexType.getDirectionRange();

        float lowerLimit = directionRangeComplexType.getLowerLimit();
        float upperLimit = directionRangeComplexType.getUpperLimit();

        // Both limits must be finite and lower must be strictly below upper. Example: 0 and 360
        // are accepted; 360 and 360 are rejected.
        if ((Float.isNaN(lowerLimit)) || (Float.isInfinite(lowerLimit)))
            throw new WorkflowPluginException("Configuration error: lowerLimit should not be NaN or infinite. Please specify a valid number for lowerLimit.");
        if ((Float.isNaN(upperLimit)) || (Float.isInfinite(upperLimit)))
            throw new WorkflowPluginException("Configuration error: upperLimit should not be NaN or infinite. Please specify a valid number for upperLimit.");
        if (lowerLimit >= upperLimit)
            throw new WorkflowPluginException("Configuration error: lowerLimit (" + lowerLimit + ") >= upperLimit (" + upperLimit + "). Please change limits so that lowerLimit < upperLimit.");

        directionRangeLowerLimit = lowerLimit;
        directionRangeUpperLimit = upperLimit;
    }

    public void init() {
    }

    /**
     * Same gap limit rule as the block filler, but the gap is filled by
     * TimeSeriesUtils.interpolateDirectionLinear using the validated range.
     */
    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            if (length > maxGapLength)
                return false;

            TimeSeriesUtils.interpolateDirectionLinear(timeSeriesArray, start, length, directionRangeLowerLimit, directionRangeUpperLimit);
            return true;
        }
    };

    public void calculate() throws WorkflowPluginException {
        // Blanking works on the merged output, so values already in the output are checked as
        // well.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);

        // Set all values outside of the direction range and all values with out of detection range flag 3 to missing.
        for (int i = 0; i < output.size(); i++) {
            if (output.isCoverage()) {
                // Flag 3 blanks the whole grid at that time, whatever its cell values.
                if (output.getOutOfDetectionRangeFlag(i) == 3) {
                    output.setValueMissing(i);
                } else {
                    Coverage coverage = output.getCoverage(i);
                    if (coverage != null) {
                        int cellCount = coverage.getGeometry().size();
                        // A new buffer is made for each time and sized to that coverage's own
                        // geometry.
                        float[] coverageValues = new float[cellCount];
                        try {
                            coverage.read(coverageValues);
                        } catch (IOException e) {
                            throw new WorkflowPluginException("IOException while trying to read coverage values in " +
                                    InterpolationSerialDirectionLinearFunction.class.getSimpleName() + ". Message was "
                                    + e.getMessage(), e);
                        }
                        for (int cell = 0; cell < cellCount; cell++) {
                            // Only values strictly outside the range are blanked. Example: with
                            // range 0 to 360, a cell of 365 becomes NaN while 360 stays.
                            if (Float.isNaN(coverageValues[cell])) {
                                // it was missing from the input. Keep it missing
                            } else if ((coverageValues[cell] < directionRangeLowerLimit) || (coverageValues[cell] > directionRangeUpperLimit)) {
                                coverageValues[cell] = Float.NaN;
                            }
                        }
                        // If no cell survives, the time is set missing instead of storing an
                        // all-NaN grid.
                        if (FloatArrayUtils.containsNonNaN(coverageValues)) {
                            Coverage outputCoverage = new Coverage(coverage.getGeometry(), coverageValues);
                            output.setValue(i, outputCoverage);
                        }
                        else {
                            output.setValueMissing(i);
                        }
                    }
                }
            } else {// scalars
                float value = output.getValue(i);
                // Scalars are blanked if they lie outside the range or carry flag 3; NaN values
                // are already missing and stay so.
                if (    (!Float.isNaN(value) && ((value < directionRangeLowerLimit) || (value > directionRangeUpperLimit)))
                        || (output.getOutOfDetectionRangeFlag(i) == 3))
                {
                    output.setValueMissing(i);
                }
            }
        }

        // do the actual serial interpolation:
        TimeSeriesUtils.fillInnerGaps(output, filler);
    }

}
