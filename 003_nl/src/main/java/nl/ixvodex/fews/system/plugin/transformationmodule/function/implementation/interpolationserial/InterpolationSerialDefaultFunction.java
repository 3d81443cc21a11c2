/*
 * Copies input into the output and fills the output's gaps through a FillDefaultValueInterpolator.
 * setFunctionComplexType, setRegionConfig and setTaskRunDescriptor only store configuration. init
 * then builds the interpolator from that configuration, so init has to follow those setters and
 * come before calculate. The default value is resolved once in init, as a literal, as a
 * per-location function evaluated at one time, or as 0.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexTypeChoice;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.AllowSplitRunPeriods;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills gaps in a time series with a configured default value.
 */
public class InterpolationSerialDefaultFunction implements Calculation, UseUnreliableInputValueFunction, AllowSplitRunPeriods, FunctionComplexTypeConsumer, RegionConfigConsumer,
        Initializable, TaskRunDescriptorConsumer {

    private static final Logger log = LogManager.getLogger();
    /**
     * Set by setFunctionComplexType and read by init, so it must be set before init runs.
     */
    private InterpolationSerialDefaultComplexType interpolationSerialDefaultComplexType = null;

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private FillDefaultValueInterpolator fillDefaultValueInterpolator;
    private RegionConfig regionConfig;
    private TaskRunDescriptor taskRunDescriptor;
    private String outputComment;

    public InterpolationSerialDefaultFunction() {
        this.fillDefaultValueInterpolator = null;
        regionConfig = null;
        taskRunDescriptor = TaskRunDescriptor.NONE;
        outputComment = null;
    }

    /** @see nl.ixvodex.fews.openapi.transformationmodule.Calculation#calculate() */
    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        // Uses the interpolator built in init. The boolean it returns is not used.
        fillDefaultValueInterpolator.interpolate(output);
    }

    /** @see Initializable#init() */
    @Override
    public void init() throws Exception {
        // When the default comes from a function, resolving it reads the output header, so the
        // output series must already be assigned when init runs.
        float defaultValue = getConfiguredDefaultValue(interpolationSerialDefaultComplexType.getInterpolationSerialDefaultComplexTypeChoice());
        // A missing direction defaults to "both".
        String extrapolateDirection = interpolationSerialDefaultComplexType.getExtrapolateDirection() == null ?
                "both" : interpolationSerialDefaultComplexType.getExtrapolateDirection().toString();

        AttributeDefs attributeDefs;
        RegionLocations locations;
        LocationRelations locationRelations;
        // Without a region configuration, empty attribute definitions, locations and relations are
        // used.
        if (regionConfig == null) {
            attributeDefs = new AttributeDefs();
            locations = new RegionLocations(new EntrySet(Location.clasz), LocationRelations.NONE);
            locationRelations = LocationRelations.NONE;
        }
        else {
            attributeDefs = regionConfig.getAttributeDefs();
            locations = regionConfig.getLocations();
            locationRelations = locations.getRelations();
        }
        // The configured maximum gap length text is always wrapped in a function, so limits are
        // applied per location.
        NumberAttributeFunction maxGapLength = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE,
                interpolationSerialDefaultComplexType.getMaxGapLength(), null, "");
        fillDefaultValueInterpolator = new FillDefaultValueInterpolator(defaultValue, maxGapLength, locations, extrapolateDirection);
        // The comment is copied at this point, so a comment set later does not reach the
        // interpolator.
        fillDefaultValueInterpolator.setOutputComment(outputComment);
    }

    /** @see nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer#setFunctionComplexType */
    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        interpolationSerialDefaultComplexType = (InterpolationSerialDefaultComplexType) type;
        // With no comment or an empty comment, outputComment keeps its current value.
        if (interpolationSerialDefaultComplexType.getOutputComment() != null && !interpolationSerialDefaultComplexType.getOutputComment().isEmpty())
            outputComment = interpolationSerialDefaultComplexType.getOutputComment();
    }

    /**
     * Resolution order: a null choice gives 0; otherwise a literal value is parsed; otherwise a
     * default value function is evaluated; and if there is no function either, the result is 0.
     */
    private float getConfiguredDefaultValue(InterpolationSerialDefaultComplexTypeChoice castorDefaultValue) throws Exception {
        if (castorDefaultValue == null)
            return 0f;
        if (castorDefaultValue.getDefaultValue() != null)
            return CastorUtils.parseFloat(castorDefaultValue.getDefaultValue(), 0f, "defaultValue", ConfigFile.NONE);
        String defaultValueFunction = castorDefaultValue.getDefaultValueFunction();
        if (defaultValueFunction == null)
            return 0f;
        NumberAttributeFunction defaultValueNumberFunction = new NumberAttributeFunction(regionConfig, taskRunDescriptor, defaultValueFunction, null,
                "default value of interpolation serial default transformation");
        // The function is evaluated for the location of the output series.
        String locationId = output.getHeader().getLocationId();
        Location location = regionConfig.getLocations().get(locationId);
        // An output location that is not in the region configuration stops init with an exception.
        if (location == null)
            throw new Exception("Location with id '" + locationId + "' used in interpolation serial default transformation but not found in configuration.");
        long time = getTime();
        double defaultValue = defaultValueNumberFunction.getNumber(location, time);
        // A function that has no value for this location and time falls back to 0.
        if (Double.isNaN(defaultValue)) {
            if (log.isDebugEnabled())
                log.debug("No default value available for location '" + location + "' for interpolation serial default transformation.");
            return 0f;
        }
        return (float) defaultValue;
    }

    /**
     * Picks the evaluation time: the output's start time if the output has values, otherwise the
     * input's start time, and for an empty input the task run's time0. For example, with an empty
     * output and an input starting at t, the result is t.
     */
    private long getTime() {
        if (!output.isEmpty())
            return output.getStartTime();
        return input.isEmpty() ? taskRunDescriptor.getTime0() : input.getStartTime();
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

}
