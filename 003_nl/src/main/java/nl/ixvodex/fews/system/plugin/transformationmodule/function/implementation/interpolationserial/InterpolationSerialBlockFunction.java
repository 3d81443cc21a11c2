/*
 * Copies input values into the output and then fills inner gaps of the output with the last value
 * before each gap. Gaps longer than the configured maximum gap length, which can differ per
 * location, are left unfilled. The maximum gap length function is built in setFunctionComplexType
 * from the attribute definitions and location relations held at that moment. setRegionConfig must
 * therefore run first for those definitions and relations to apply. locations, by contrast, is
 * read when each gap is filled.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialBlockComplexType;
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

/**
 * Fill inner gaps with last reliable value.
 *
 */
public class InterpolationSerialBlockFunction implements Calculation, UseUnreliableInputValueFunction, FunctionComplexTypeConsumer, RegionConfigConsumer {

    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    private NumberAttributeFunction maxGapLength;
    private String outputComment;
    private AttributeDefs attributeDefs;
    private LocationRelations locationRelations;
    private RegionLocations locations;

    /**
     * Empty region defaults let the function run without a region configuration.
     */
    public InterpolationSerialBlockFunction() {
        maxGapLength =  null;
        outputComment = null;
        attributeDefs = new AttributeDefs();
        locationRelations = LocationRelations.NONE;
        locations = new RegionLocations(new EntrySet(Location.clasz), LocationRelations.NONE);
    }

    @Override
    public boolean useUnreliables() {
        // Unreliable input values are also taken as input.
        return true;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) {
        InterpolationSerialBlockComplexType castorInterpolationSerialBlock= (InterpolationSerialBlockComplexType) type;
        String maxGapLengthString = castorInterpolationSerialBlock.getMaxGapLength();

        // When no maximum gap length is configured, maxGapLength stays null.
        if (maxGapLengthString != null) {
            maxGapLength = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, maxGapLengthString, null, "");
        }
        // An empty comment is treated the same as no comment.
        if (castorInterpolationSerialBlock.getOutputComment() != null && !castorInterpolationSerialBlock.getOutputComment().isEmpty())
            outputComment = castorInterpolationSerialBlock.getOutputComment();
        else
            outputComment = null;
    }

    /** Fills a gap with the last reliable value, if it's not too long. */
    private final TimeSeriesArrayFiller filler =  (TimeSeriesArray array, int startIndex, int gapLength) -> {
        // A gap over the maximum stays unfilled, and the filler returns false.
        if (TransformationModuleUtils.isGapBiggerThanMax(array, gapLength, maxGapLength, locations))
            return false;

        // Inner gaps always have a value before them, and that value is copied across the whole
        // gap. For example, 3, gap, gap, 5 becomes 3, 3, 3, 5.
        TimeSeriesUtils.copySingleValueToRange(array, startIndex - 1, array, startIndex, gapLength);
        TimeSeriesUtils.setComments(outputComment, startIndex, gapLength, array);
        return true;
    };

    /** @see nl.ixvodex.fews.openapi.transformationmodule.Calculation#calculate() */
    @Override
    public void calculate() {
        // The output receives the input values first, so the filling works on the output series.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        TimeSeriesUtils.fillInnerGaps(output, filler);
    }

    @Override
    public void setRegionConfig(RegionConfig config) {
        // A null configuration keeps the empty defaults set by the constructor.
        if (config == null) {
            return;
        }
        attributeDefs = config.getAttributeDefs();
        locations = config.getLocations();
        locationRelations = locations.getRelations();
    }
}
