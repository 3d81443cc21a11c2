/*
 * Copies the input series into the output, blanks every output value that falls outside the
 * configured direction range or carries out-of-detection-range flag 3, then fills inner gaps with
 * direction-aware linear interpolation. setFunctionComplexType reads the optional maximum gap
 * length and validates the range, and setRegionConfig supplies the locations used to resolve that
 * maximum for each series location. The filler lambda shares the range limits, the maximum gap and
 * the output comment with calculate, so both configuration calls must happen before calculate.
 * Values blanked by the range filter become gaps that the same interpolation pass may then fill.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.io.IOException;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearDirectionRangeComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Function to interpolate gaps with direction linear interpolation. Within the config, the lower and upper limit for the
 * direction can be set.
 */
public class InterpolationSerialDirectionLinearFunction implements Calculation, FunctionComplexTypeConsumer,
        UseUnreliableInputValueFunction, RegionConfigConsumer
{
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    /**
     * Built only when the configuration gives a maximum gap length; while it is null, the filler
     * does no gap-length check.
     */
    private NumberAttributeFunction maxGapLength = null;
    private String outputComment = null;
    /**
     * Both limits stay NaN until setFunctionComplexType has validated them, so calculate depends
     * on that call having run.
     */
    private float directionRangeLowerLimit = Float.NaN;
    private float directionRangeUpperLimit = Float.NaN;
    private RegionConfig regionConfig = null;

    @Override
    public boolean useUnreliables()
    {
        return true;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
    {
        InterpolationSerialDirectionLinearComplexType interpolationSerialDirectionLinearComplexType = (InterpolationSerialDirectionLinearComplexType) functionBaseComplexType;
        String maxGapAtt = interpolationSerialDirectionLinearComplexType.getMaxGapLength();
        if (maxGapAtt != null)
        {
            // The current regionConfig field is passed here, so setRegionConfig has to be called
            // before this method for the attribute to resolve against region data.
            maxGapLength = new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE, maxGapAtt, null, "");
        }
        InterpolationSerialDirectionLinearDirectionRangeComplexType directionRangeLimits = interpolationSerialDirectionLinearComplexType.getDirectionRange();
        float lowLimit = directionRangeLimits.getLowerLimit();
        float upLimit = directionRangeLimits.getUpperLimit();
        // Limits must be finite and strictly increasing; for example lowerLimit 0 with upperLimit
        // 360 passes, while 360 with 0 fails the check below.
        if (Float.isNaN(lowLimit) || Float.isInfinite(lowLimit))
        {
            throw new Exception(
                    "Configuration error: lowerLimit should not be NaN or infinite. Please specify a valid number for lowerLimit.");
        }
        if (Float.isNaN(upLimit) || Float.isInfinite(upLimit))
        {
            throw new Exception(
                    "Configuration error: upperLimit should not be NaN or infinite. Please specify a valid number for upperLimit.");
        }
        if (lowLimit >= upLimit)
        {
            throw new Exception("Configuration error: lowerLimit (" + lowLimit + ") >= upperLimit (" + upLimit
                    + "). Please change limits so that lowerLimit < upperLimit.");
        }
        directionRangeLowerLimit = lowLimit;
        directionRangeUpperLimit = upLimit;

        // An empty comment is treated like an absent one and leaves outputComment null.
        if (interpolationSerialDirectionLinearComplexType.getOutputComment() != null
                && !interpolationSerialDirectionLinearComplexType.getOutputComment().isEmpty())
        {
            outputComment = interpolationSerialDirectionLinearComplexType.getOutputComment();
        }
        else
        {
            outputComment = null;
        }
    }

    /**
     * Given the start index and length of a gap; returning false leaves that gap unfilled. A NaN
     * maximum blocks filling, and with a maximum of 3 a gap of 4 steps is left while a gap of 3 is
     * filled. The location lookup goes through regionConfig, so it must be set whenever
     * maxGapLength is.
     */
    private final TimeSeriesArrayFiller filler = (array, gapIndex, gapLength) -> {
        if (maxGapLength != null)
        {
            double maxGap = maxGapLength.getNumber(
                    regionConfig.getLocations().get(array.getHeader().getLocationId()),
                    Long.MAX_VALUE);
            if (Double.isNaN(maxGap) || gapLength > maxGap)
                return false;
        }

        TimeSeriesUtils.interpolateDirectionLinear(array, gapIndex, gapLength, directionRangeLowerLimit, directionRangeUpperLimit);
        // Marks the filled positions with outputComment, which may be null.
        TimeSeriesUtils.setComments(outputComment, gapIndex, gapLength, array);
        return true;
    };

    @Override
    public void calculate() throws Exception
    {
        // All filtering and filling below change output only, after its values have been
        // overwritten from input.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);

        // Filtering of values outside the limits.
        for (int i = 0; i < output.size(); i++)
        {
            // Coverage steps hold a grid of values and are filtered cell by cell; scalar steps are
            // handled after this block.
            if (output.isCoverage())
            {
                final int flag = output.getOutOfDetectionRangeFlag(i);
                // Flag 3 blanks the whole step at once, without reading its coverage.
                if (flag == 3)
                {
                    output.setValueMissing(i);
                    continue;
                }
                Coverage coverage = output.getCoverage(i);
                // A step without coverage is left unchanged.
                if (coverage == null)
                {
                    continue;
                }
                final int coverageLength = coverage.getGeometry()
                                                   .size();
                final float[] coverageValues = new float[coverageLength];
                try
                {
                    coverage.read(coverageValues);
                }
                catch (IOException e)
                {
                    throw new Exception(
                            "IOException while trying to read coverage values in InterpolationSerialDirectionLinearFunction. Message was "
                                    + e.getMessage(),
                            e);
                }

                // Filter the values outside the limits
                for (int j = 0; j < coverageLength; j++)
                {
                    // NaN cells are kept as they are and only numbers outside the inclusive range
                    // are blanked, so with limits 0 and 360 a cell of 360 stays and 361 becomes
                    // NaN.
                    if (!Float.isNaN(coverageValues[j])
                        && (coverageValues[j] < directionRangeLowerLimit
                            || coverageValues[j] > directionRangeUpperLimit))
                    {
                        coverageValues[j] = Float.NaN;
                    }
                }
                // Write the filtered coverage values back to the output
                if (FloatArrayUtils.containsNonNaN(coverageValues))
                {
                    // The filtered grid replaces the step only while at least one cell is still a
                    // number; an all-NaN grid makes the whole step missing so it becomes a gap.
                    output.setValue(i, coverageValues, coverage.getGeometry());
                }
                else
                {
                    output.setValueMissing(i);
                }
                continue;
            }
            final float value = output.getValue(i);
            // By operator precedence the flag check stands on its own: a flag of 3 blanks the
            // value even when it lies inside the range or is already NaN.
            if (!Float.isNaN(value) && (value < directionRangeLowerLimit || value > directionRangeUpperLimit)
                || output.getOutOfDetectionRangeFlag(i) == 3)
            {
                output.setValueMissing(i);
            }
        }
        // Runs after filtering so that values blanked above are interpolated as well, subject to
        // the maximum gap length.
        TimeSeriesUtils.fillInnerGaps(output, filler);
    }

    /**
     * The stored reference is used both when building maxGapLength and inside the filler.
     */
    @Override
    public void setRegionConfig(RegionConfig regionConfig)
    {
        this.regionConfig = regionConfig;
    }
}
