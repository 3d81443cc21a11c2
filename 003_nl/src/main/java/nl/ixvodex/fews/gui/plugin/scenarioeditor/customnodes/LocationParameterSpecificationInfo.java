/*
 * Wraps one location-parameter specification together with the scenario it belongs to and a list
 * of extended-location infos, as an intervention node. Its trace text chains into the scenario's
 * trace text, which in turn includes the template's.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.List;

import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;

public final class LocationParameterSpecificationInfo implements InterventionInfo {

    private final ScenarioInfo scenarioInfo;
    private final LocationParameterSpecificationComplexType extendedLocation;
    /**
     * Stored as passed in, and the getter returns this same list reference.
     */
    private final List<ExtendedLocationInfo> locationInfoList;

    public LocationParameterSpecificationInfo(ScenarioInfo scenarioInfo, LocationParameterSpecificationComplexType extendedLocation, List<ExtendedLocationInfo> locationInfoList) {
        this.scenarioInfo = scenarioInfo;
        this.extendedLocation = extendedLocation;
        this.locationInfoList = locationInfoList;
    }

    public LocationParameterSpecificationComplexType getExtendedLocation() {
        return extendedLocation;
    }

    public ScenarioInfo getScenarioInfo() {
        return scenarioInfo;
    }

    public List<ExtendedLocationInfo> getLocationInfoList() {
        return locationInfoList;
    }

    @Override
    public String getTraceText() {
        // For specification X in data set S with template T this builds "ExtendedLocation: X in
        // scenario: S with template: T" by nesting the scenario's trace text.
        return "ExtendedLocation: " + extendedLocation.getName() + " in scenario: " + scenarioInfo.getTraceText();
    }

    @Override
    public String toString() {
        // Shows only the specification name, without the scenario context.
        return extendedLocation.getName();
    }
}
