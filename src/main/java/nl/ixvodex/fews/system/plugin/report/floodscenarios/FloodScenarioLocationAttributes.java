package nl.ixvodex.fews.system.plugin.report.floodscenarios;

/**
 * Ids of the location attributes used to link a location to its catchment, look up the catchment
 * name, and identify the location. The fields are package-visible and set only in the constructor.
 */
public class FloodScenarioLocationAttributes {
    String catchmentLocationAttribute;
    String  catchmentLocationName;
    String locationIdAttribute;
    String externalIdAttribute;

    public FloodScenarioLocationAttributes(String catchmentLocationAttribute, String catchmentLocationName, String locationIdAttribute, String externalIdAttribute) {
        this.catchmentLocationAttribute = catchmentLocationAttribute;
        this.catchmentLocationName = catchmentLocationName;
        this.locationIdAttribute = locationIdAttribute;
        this.externalIdAttribute = externalIdAttribute;
    }

    /**
     * The 'locationAttribute' id in the Locations.xml that holds the catchment location id.
     */
    public String getCatchmentLocationAttribute() {
        return catchmentLocationAttribute;
    }

    /**
     * The 'Attribute' id in the Locations.xml that holds the catchment name.
     */
    public String getCatchmentLocationName() {
        return catchmentLocationName;
    }

    /**
     * The 'Attribute' id in the Locations.xml that is unique for a location.
     */
    public String getLocationIdAttribute() {
        return locationIdAttribute;
    }

    /**
     * The 'Attribute' id in the Locations.xml that holds a external id for the location.
     */
    public String getExternalIdAttribute() {
        return externalIdAttribute;
    }

}
