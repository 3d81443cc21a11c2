/*
 * Holds a number that is either a fixed value or, when the configured text is wrapped in '@', a
 * NumberAttributeFunction resolved per location. The constructors decide which form applies, and
 * getNumber then returns the fixed value or asks the function for the given location. In the
 * function form the stored value is NaN and is not returned.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

@Deprecated
public final class NumberOrAttributeReference {
    private final double value;
    private final NumberAttributeFunction valueFunction;

    public NumberOrAttributeReference(final RegionConfig regionConfig, final TaskRunDescriptor runningTaskRunDescriptor, final String stringValue, final ConfigFile file, final String messagePrefix, final Object... args){
        this(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), runningTaskRunDescriptor, stringValue, file, messagePrefix, args);
    }

    public NumberOrAttributeReference(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final TaskRunDescriptor runningTaskRunDescriptor, final String stringValue, final ConfigFile file, final String messagePrefix, final Object... args){
        if(runningTaskRunDescriptor == null){
            throw new IllegalArgumentException("runningTaskRunDescriptor is null.");
        }
        if(stringValue == null){
            throw new IllegalArgumentException("stringValue is null.");
        }

        if(useAttributeFunction(stringValue) ){
            // The message prefix is formatted with args here, so it must be a valid format string
            // for them.
            this.valueFunction = new NumberAttributeFunction(attributeDefs, locationRelations, runningTaskRunDescriptor, stringValue,file,String.format(messagePrefix, args));
            this.value = Double.NaN;
        }
        else{
            // Text without the '@' wrapping must parse as a double, otherwise parseDouble throws
            // NumberFormatException.
            this.value = Double.parseDouble(stringValue);
            this.valueFunction = null;
        }
    }

    public NumberOrAttributeReference(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final TaskRunDescriptor runningTaskRunDescriptor, final String stringValue){
        this(attributeDefs, locationRelations, runningTaskRunDescriptor, stringValue, null,"");
    }

    public NumberOrAttributeReference(final double value){
        this.value = value;
        valueFunction = null;
    }

    public double getNumber(final Location region){
        if(valueFunction != null) {
            return valueFunction.getNumber(region, Long.MAX_VALUE);
        }
        else {
            return value;
        }
    }

    private static boolean useAttributeFunction(final String stringValue) {
        // A lone "@" also qualifies, since it both starts and ends with '@'.
        return stringValue != null && stringValue.startsWith("@") && stringValue.endsWith("@");
    }
}
