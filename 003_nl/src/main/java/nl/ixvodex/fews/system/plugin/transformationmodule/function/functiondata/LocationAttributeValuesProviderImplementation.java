/*
 * Answers a function's questions about location attribute values using the region configuration of
 * a task run. The constructor takes the region's locations, its attribute definitions and the
 * run's time zero. Each getter first resolves the location's attributes as they stand at time zero
 * through getAttributes, then resolves the attribute definition, and reads the typed value through
 * the Attributes object with the task run descriptor passed along. Single-value getters check only
 * that the definition exists. Multi-value getters go through getMultipleValueAttributeDef, which
 * also requires a multi-value definition, and collect one value per index up to the attribute's
 * value count.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.util.stream.IntStream;

import nl.ixvodex.fews.openapi.transformationmodule.LocationAttributeValuesProvider;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class LocationAttributeValuesProviderImplementation implements LocationAttributeValuesProvider {
    /**
     * The initial values of these fields are always replaced by the constructor.
     */
    private AttributeDefs attributeDefs = null;
    private RegionLocations regionLocations = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * The time at which location attributes are resolved; every lookup uses this one value, taken
     * from the task run.
     */
    private long timeZero = Long.MIN_VALUE;

    public LocationAttributeValuesProviderImplementation(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
        // The region configuration is read from the run-time of the descriptor, so a descriptor
        // without a run-time fails here.
        RegionConfig regionConfig = this.taskRunDescriptor.getRunTime().getRegionConfig();
        this.regionLocations = regionConfig.getLocations();
        this.attributeDefs = regionConfig.getAttributeDefs();
        this.timeZero = taskRunDescriptor.getTime0();
    }

    @Override
    public boolean isMultipleValue(String id) {
        // An unknown id is an error here, not a false result.
        AttributeDef attributeDef = attributeDefs.get(id);
        if (attributeDef == null) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", id));
        }
        return attributeDef.isMultipleValues();
    }

    @Override
    public double getNumericValue(String locationId, String attributeId) {
        // The location is resolved before the attribute definition, so an unknown location is
        // reported even when the attribute id is also unknown.
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", attributeId));
        }
        // Unlike the multi-value path, this check does not reject AttributeDef.NONE or a
        // multi-value definition.
        return locationAttributes.getNumber(taskRunDescriptor, attributeDef);
    }

    @Override
    public double[] getNumericValues(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = getMultipleValueAttributeDef(attributeId);
        // Builds the array by index from 0 to the value count, so an attribute with no values
        // yields an empty array.
        return IntStream.range(0, locationAttributes.getValueCount(attributeDef)).mapToDouble(i -> locationAttributes.getNumber(taskRunDescriptor, attributeDef, i)).toArray();
    }

    @Override
    public boolean getBooleanValue(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", attributeId));
        }
        return locationAttributes.getBoolean(taskRunDescriptor, attributeDef);
    }

    @Override
    public Boolean[] getBooleanValues(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = getMultipleValueAttributeDef(attributeId);
        // Values are boxed one by one into a Boolean array in index order.
        return IntStream.range(0, locationAttributes.getValueCount(attributeDef)).mapToObj(i -> locationAttributes.getBoolean(taskRunDescriptor, attributeDef, i)).toArray(Boolean[]::new);
    }

    @Override
    public long getDateTimeValue(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", attributeId));
        }
        return locationAttributes.getDateTime(taskRunDescriptor, attributeDef);
    }

    @Override
    public long[] getDateTimeValues(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = getMultipleValueAttributeDef(attributeId);
        // Date-time values come back as long values, one per index in value order.
        return IntStream.range(0, locationAttributes.getValueCount(attributeDef)).mapToLong(i -> locationAttributes.getDateTime(taskRunDescriptor, attributeDef, i)).toArray();
    }

    @Override
    public String getStringValue(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", attributeId));
        }
        return locationAttributes.getText(taskRunDescriptor, attributeDef);
    }

    @Override
    public String[] getStringValues(String locationId, String attributeId) {
        Attributes locationAttributes = getAttributes(locationId, attributeId);
        AttributeDef attributeDef = getMultipleValueAttributeDef(attributeId);
        return IntStream.range(0, locationAttributes.getValueCount(attributeDef)).mapToObj(i -> locationAttributes.getText(taskRunDescriptor, attributeDef, i)).toArray(String[]::new);
    }

    private Attributes getAttributes(String locationId, String attributeId) {
        Location location = regionLocations.get(locationId);
        if (location == null) {
            throw new IllegalArgumentException(String.format("Location with id %s does not exist.", locationId));
        }
        // Attributes are taken as of time zero, so values valid at other times in the run are not
        // seen here.
        Attributes locationAttributes = location.getAttributes(timeZero);
        if (locationAttributes == null) {
            // The message names the attribute id, although what is missing is the attribute set of
            // the location at time zero.
            throw new IllegalArgumentException(String.format("Attributes with id %s does not exist.", attributeId));
        }
        return locationAttributes;
    }

    private AttributeDef getMultipleValueAttributeDef(String attributeId) {
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        // Both a missing entry and the NONE definition count as an unknown id.
        if (attributeDef == null || attributeDef == AttributeDef.NONE) {
            throw new IllegalArgumentException(String.format("Attribute definition with id %s does not exist.", attributeId));
        } else if (!attributeDef.isMultipleValues()) {
            // A single-value definition is rejected so that the indexed getters are used only on
            // multi-value attributes.
            throw new IllegalArgumentException(String.format("Attribute definition with id %s is not a multiValue attribute.", attributeId));
        }
        return attributeDef;
    }
}
