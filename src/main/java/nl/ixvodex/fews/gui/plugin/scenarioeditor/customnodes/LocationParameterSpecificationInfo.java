/*
 * Intervention node for a location parameter specification, held in the field named
 * extendedLocation. It also carries the locations and extended location nodes that the
 * specification applies to. The node text is the specification's name, and the trace text puts
 * that name before the scenario's trace.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.List;

import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;
import nl.ixvodex.fews.system.data.config.region.Locations;

public class LocationParameterSpecificationInfo extends InterventionInfo {

    private LocationParameterSpecificationComplexType extendedLocation;
    private Locations locationList;
    private List<ExtendedLocationInfo> locationInfoList;

    public LocationParameterSpecificationInfo(ScenarioInfo scenarioInfo,
                                              LocationParameterSpecificationComplexType extendedLocation,
                                              Locations locationList,
                                              List<ExtendedLocationInfo> locationInfoList) {
        super(scenarioInfo);
        this.extendedLocation = extendedLocation;
        this.locationList = locationList;
        // The list is kept as passed and the getter hands back the same list, so changes made
        // through either reference are shared.
        this.locationInfoList = locationInfoList;
    }

    public LocationParameterSpecificationComplexType getExtendedLocation() {
        return extendedLocation;
    }

    public Locations getLocationList() {
        return locationList;
    }

    public List<ExtendedLocationInfo> getLocationInfoList() {

        return locationInfoList;
    }

    /**
     * For example, with a plain template this gives "ExtendedLocation: X in scenario: S with
     * template: T".
     */
    public String getTraceText() {
        return "ExtendedLocation: " + extendedLocation.getName() +
                " in scenario: " + super.getTraceText();
    }

    public String toString() {

        return extendedLocation.getName();
    }


}
