/*
 * Copies the input series into the output and fills its leading gap, trailing gap or both by
 * shrinking the difference to a base value step by step, starting from the nearest known value.
 * setFunctionComplexType reads the maximum gap length, recession constant, base value, direction
 * and output comment into fields that the two filler lambdas share with calculate. The maximum gap
 * is resolved per location through TransformationModuleUtils.isGapBiggerThanMax with the locations
 * from setRegionConfig, and calculate picks the fillers from the direction type.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateExponentialComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exponential extrapolation towards the base value using a recession coefficient. The end gap is extrapolated from the
 * last value towards baseValue by multiplying the difference with baseValue by the recessionConstant for each time step.
 * The start gap is extrapolated in the same way from the first value, in reversed order.
 *
 * If a gap is longer than the max gap length, it is not extrapolated and the values are left missing.
 */
public class InterpolationSerialExtrapolateExponentialFunction implements Calculation, FunctionComplexTypeConsumer,
        UseUnreliableInputValueFunction, RegionConfigConsumer
{
    private static final Logger log = LogManager.getLogger();

    @java.lang.SuppressWarnings({"WeakerAccess", "unused"})
    @Input TimeSeriesArray input = null;
    @java.lang.SuppressWarnings({"WeakerAccess", "unused"})
    @Output TimeSeriesArray output = null;

    private NumberAttributeFunction maxGapLength = null;
    private AttributeDefs attributeDefs = new AttributeDefs();
    private LocationRelations locationRelations = LocationRelations.NONE;
    private RegionLocations locations = new RegionLocations(new EntrySet<>(Location.clasz), LocationRelations.NONE);

    /**
     * Multiplied once per time step into the distance from baseValue; both fields stay 0 until
     * configured.
     */
    private float decayValue = 0;
    private float baseValue = 0;
    private InterpolationSerialExtrapolateExponentialComplexType complexType = null;
    /**
     * 0, 1 and 2 select start, end or both; calculate throws for anything else.
     */
    private int extrapolationType = 0;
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

        // For BOTH the start gap is filled first, then the end gap.
        switch (extrapolationType)
        {
            case 0: // START
                TimeSeriesUtils.fillStartGap(output, startFiller);
                break;
            case 1: // END
                TimeSeriesUtils.fillEndGap(output, endFiller);
                break;
            case 2: // BOTH
                TimeSeriesUtils.fillStartGap(output, startFiller);
                TimeSeriesUtils.fillEndGap(output, endFiller);
                break;
            default:
                throw new IllegalArgumentException("'"
                                                   + this.complexType.getExtrapolateDirection()
                                                   + "' is not a valid InterpolationSerialExtrapolateConstantDirectionEnumStringType.");
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
    {
        complexType = (InterpolationSerialExtrapolateExponentialComplexType) functionBaseComplexType;

        String maxGapAtt = complexType.getMaxGapLength();
        if (maxGapAtt != null)
        {
            // Uses attributeDefs and locationRelations as they stand now, so setRegionConfig must
            // be called first for region attributes to take effect.
            maxGapLength = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE,
                    maxGapAtt, null, "");
        }

        decayValue = complexType.getRecessionConstant();
        baseValue = complexType.getBaseValue();
        extrapolationType = complexType.getExtrapolateDirection().getType();

        if (complexType.getOutputComment() != null && !complexType.getOutputComment().isEmpty())
        {
            this.outputComment = complexType.getOutputComment();
        }
        else
        {
            this.outputComment = null;
        }
    }

    private final TimeSeriesArrayFiller startFiller = (array, gapIndex, gapSize) -> {
        if (TransformationModuleUtils.isGapBiggerThanMax(array, gapSize, maxGapLength, locations))
        {
            return false;
        }

        // The start extrapolation works from the value just after the gap.
        float value = array.getValue(gapIndex + gapSize);

        // Building the message and the dates is skipped unless debug logging is on.
        if (log.isDebugEnabled())
        {
            log.debug("Filling start gap with baseValue " + baseValue + " and recession coefficient " + decayValue
                    + " from " + new Date(array.getTime(gapIndex)) + " until " + new Date(array.getEndTime()));
        }

        float baseDifference = value - baseValue;
        // Walks backwards from the position next to that value down to index 0, whatever gapIndex
        // is, multiplying before each write so the nearest position already gets one step of
        // decay. With value 10, baseValue 2 and decay 0.5 it writes 6, then 4, then 3 moving
        // towards the start.
        for (int i = gapIndex + gapSize - 1; i >= 0; --i)
        {
            baseDifference = baseDifference * decayValue;
            array.setValue(i, baseDifference + baseValue);
        }

       // Comments cover the gapSize positions starting at gapIndex.
       TimeSeriesUtils.setComments(outputComment, gapIndex, gapSize, array);

        return true;
    };

    private final TimeSeriesArrayFiller endFiller = (array, gapIndex, gapSize) -> {
        if (TransformationModuleUtils.isGapBiggerThanMax(array, gapSize, maxGapLength, locations)) return false;

        // The end extrapolation starts from the last known value before the gap.
        float baseDifference = array.getValue(gapIndex - 1) - baseValue;

        if (log.isDebugEnabled())
        {
            log.debug("Filling end gap with baseValue " + baseValue + " and recession coefficient " + decayValue
                    + " from " + new Date(array.getTime(gapIndex)) + " until " + new Date(array.getEndTime()));
        }

        // Runs to the end of the array rather than to gapIndex + gapSize; with last value 10,
        // baseValue 2 and decay 0.5 the positions get 6, 4, 3 and 2.5.
        for (int i = gapIndex; i < array.size(); ++i)
        {
            baseDifference *= decayValue;
            array.setValue(i, baseDifference + baseValue);
        }

        TimeSeriesUtils.setComments(outputComment, gapIndex, gapSize, array);

        return true;
    };

    @Override
    public void setRegionConfig(RegionConfig regionConfig)
    {
        // A null configuration keeps the empty default locations and attribute definitions.
        if(regionConfig == null) return;
        attributeDefs = regionConfig.getAttributeDefs();
        locations = regionConfig.getLocations();
        locationRelations = locations.getRelations();
    }
}
