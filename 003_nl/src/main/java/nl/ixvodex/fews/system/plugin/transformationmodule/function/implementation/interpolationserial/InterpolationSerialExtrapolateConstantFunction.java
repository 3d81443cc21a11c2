/*
 * Copies the input series into the output and fills its leading gap, trailing gap or both with a
 * constant taken from a value next to the gap. setFunctionComplexType reads the optional maximum
 * gap length, the direction and the output comment, and setRegionConfig swaps the empty default
 * attribute definitions, relations and locations for the region's own. Both fillers share
 * isGapBiggerThanMax, which resolves the maximum per series location, and calculate chooses which
 * filler to apply from the direction type.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateConstantComplexType;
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

public class InterpolationSerialExtrapolateConstantFunction implements Calculation, FunctionComplexTypeConsumer,
        UseUnreliableInputValueFunction, RegionConfigConsumer
{

    @java.lang.SuppressWarnings({"WeakerAccess", "unused"})
    @Input TimeSeriesArray input = null;
    @java.lang.SuppressWarnings({"WeakerAccess", "unused"})
    @Output TimeSeriesArray output = null;

    /**
     * Null unless a maximum gap length is configured.
     */
    private NumberAttributeFunction maxGapLength = null;
    /**
     * Stays -1 until configured; calculate throws for any value other than 0, 1 or 2.
     */
    private int extrapolateDirectionType = -1;
    private String outputComment = null;
    private AttributeDefs attributeDefs = new AttributeDefs();
    private LocationRelations locationRelations = LocationRelations.NONE;
    /**
     * Empty defaults let the function run without a region configuration; isGapBiggerThanMax then
     * passes a null location.
     */
    private RegionLocations locations = new RegionLocations(new EntrySet<>(Location.clasz), LocationRelations.NONE);

    @Override
    public boolean useUnreliables()
    {
        return true;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType)
    {
        InterpolationSerialExtrapolateConstantComplexType type = (InterpolationSerialExtrapolateConstantComplexType) functionBaseComplexType;
        String maxGapAtt = type.getMaxGapLength();
        if (maxGapAtt != null)
        {
            // Built from attributeDefs and locationRelations as they are at this moment, so
            // setRegionConfig must come first for region attributes to be seen.
            maxGapLength = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, maxGapAtt, null, "");
        }

        extrapolateDirectionType = type.getExtrapolateDirection().getType();

        if (type.getOutputComment() != null && !type.getOutputComment().isEmpty())
        {
            outputComment = type.getOutputComment();
        }
    }

    private final TimeSeriesArrayFiller startFiller = (array, gapIndex, gapSize) ->
    {
        if (isGapBiggerThanMax(array, gapSize))
            return false;
        // Copies the value at index gapSize, which is the value just after the gap when the gap
        // begins at index 0, into the gapSize positions starting at gapIndex.
        TimeSeriesUtils.copySingleValueToRange(array, gapSize, array, gapIndex, gapSize);
        TimeSeriesUtils.setComments(outputComment, gapIndex, gapSize, array);
        return true;
    };

    private final TimeSeriesArrayFiller endFiller = (array, gapIndex, gapSize) ->
    {
        if (isGapBiggerThanMax(array, gapSize))
            return false;
        // Repeats the last value before the gap, at gapIndex - 1, across the whole gap; with 5.0
        // before a three-step gap, all three positions become 5.0.
        TimeSeriesUtils.copySingleValueToRange(array, gapIndex - 1, array, gapIndex, gapSize);
        TimeSeriesUtils.setComments(outputComment, gapIndex, gapSize, array);
        return true;
    };

    /**
     * Without a maximum, every gap may be filled. A NaN maximum blocks every gap, and with a
     * maximum of 2 a gap of 3 returns true and is left missing.
     */
    private boolean isGapBiggerThanMax(TimeSeriesArray array, int gapLength)
    {
        if (maxGapLength == null) return false;
        double maxGap = maxGapLength.getNumber(locations.isEmpty() ? null : locations.get(array.getHeader().getLocationId()), Long.MAX_VALUE);
        return Double.isNaN(maxGap) || gapLength > maxGap;
    }

    @Override
    public void calculate()
    {
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);

        // For BOTH the start gap is filled before the end gap, each filler checking the maximum
        // for its own gap.
        switch (extrapolateDirectionType)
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
                                                   + extrapolateDirectionType
                                                   + "' is not a valid InterpolationSerialExtrapolateConstantDirectionEnumStringType.");
        }
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig)
    {
        // A null configuration leaves the empty defaults in place.
        if (regionConfig == null) return;
        attributeDefs = regionConfig.getAttributeDefs();
        locations = regionConfig.getLocations();
        locationRelations = locations.getRelations();
    }
}
