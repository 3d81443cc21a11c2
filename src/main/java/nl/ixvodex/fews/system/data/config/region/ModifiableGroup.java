/*
 * Describes a named group of modifiable location attributes. The group is scoped either by time
 * series filters or by locations, depending on which constructor is used, and the other scope
 * stays at its NONE default. hasLocations and hasFilters report which scope is set. contains
 * checks whether the group's attribute configs reference a given attribute definition.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;

public final class ModifiableGroup {
    public static final Clasz<ModifiableGroup> clasz = Clasz.get(ModifiableGroup.class);

    private final String groupName;
    private final String summaryFunction;
    private final String exportFileName;
    /**
     * Stays NONE when the filters constructor is used, so hasLocations is then false.
     */
    private Locations locations = Location.NONE;
    /**
     * Stays NONE when the locations constructor is used, so hasFilters is then false.
     */
    private TimeSeriesFilters timeSeriesFilters = TimeSeriesFilters.NONE;
    private final SingleModifiableLocationAttributeConfig[] attributeConfigs;

    public boolean hasLocations() {
        return !locations.isNone();
    }

    public boolean hasFilters() {
        return !timeSeriesFilters.isNone();
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Constructor for the filters scope; the locations keep their NONE default.
     */
    ModifiableGroup(final String groupName, final String summaryFunction, final String exportFileName, final TimeSeriesFilters timeSeriesFilters, final SingleModifiableLocationAttributeConfig[] attributeConfigs) {
        this.groupName = groupName;
        this.exportFileName = exportFileName;
        this.timeSeriesFilters = timeSeriesFilters;
        this.attributeConfigs = ObjectUtils.unsafe(attributeConfigs);
        this.summaryFunction = summaryFunction;
    }

    /**
     * Constructor for the locations scope; the time series filters keep their NONE default.
     */
    ModifiableGroup(final String groupName, final String summaryFunction, final String exportFileName, final Locations locations, final SingleModifiableLocationAttributeConfig[] attributeConfigs) {
        this.groupName = groupName;
        this.exportFileName = exportFileName;
        this.locations = locations;
        this.attributeConfigs = attributeConfigs;
        this.summaryFunction = summaryFunction;
    }

    public Locations getLocations() {
        return locations;
    }

    public TimeSeriesFilters getTimeSeriesFilters() {
        return timeSeriesFilters;
    }

    public SingleModifiableLocationAttributeConfig[] getAttributeConfigs() {
        return attributeConfigs;
    }

    /**
     * Compares by reference, so an equal but distinct AttributeDef object is not found; an empty
     * config array gives false.
     */
    public boolean contains(final AttributeDef attributeDef) {
        for (final SingleModifiableLocationAttributeConfig attributeConfig : attributeConfigs) {
            if (attributeConfig.getAttributeDef() == attributeDef) return true;
        }
        return false;
    }

    public String getSummaryFunction() {
        return summaryFunction;
    }
}
