/*
 * Location tree node backed by either an explorer location or a location set, one per constructor,
 * with the other source left null. Node text, icon and the variable id used for scenario time
 * series all come from whichever source is present. When the explorer location yields a Location,
 * that Location wins. Subclasses add their own data on top.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.IconProvider;

public abstract class LocationInfo implements IconProvider {
    private static final String EMPTY_LOCATION = "Empty Location";

    private ExplorerLocation explorerLocation;
    private LocationSet locationSet;

    public LocationInfo(ExplorerLocation explorerLocation) {
        this.explorerLocation = explorerLocation;
    }

    public LocationInfo(LocationSet locationSet) {
        this.locationSet = locationSet;
    }

    public String toString() {
        Location location = getLocation();
        if (location != null) {
            // The id stands in when no name is configured; the same fallback applies to the
            // location set below.
            return (location.getName() == null) ? location.getId() : location.getName();
        } else if (locationSet != null) {
            return (locationSet.getName() == null) ? locationSet.getId() : locationSet.getName();
        } else {
            // Reached when neither source gives anything to show, such as an explorer location
            // that returns no Location.
            return EMPTY_LOCATION;
        }
    }

    public Location getLocation() {
        return (explorerLocation == null) ? null : explorerLocation.getLocation();
    }

    public Icon getIcon() {
        return (explorerLocation == null) ? null : explorerLocation.getIcon();
    }

    public LocationSet getLocationSet() {
        return locationSet;
    }

    public String getLocationSetId() {
        // Returns an empty string rather than null when there is no location set.
        return (locationSet == null) ? "" : locationSet.getId();
    }

    /**
     * Builds the key from the variable, the separator and then the location id or else the set id,
     * and passes it through the correction in WhatIfScenarioUtil. For example, "Q" with location
     * id "L1" gives "Q" + separator + "L1" before correction.
     */
    public String getVariableLocationId(String timeSeriesVariable) {
        String variable;
        if (getLocation() != null) {
            variable = timeSeriesVariable + ScenarioUtils.VARIABLELOCATIONSEPARATOR + getLocation().getId();
        } else if (locationSet != null) {
            variable = timeSeriesVariable + ScenarioUtils.VARIABLELOCATIONSEPARATOR + locationSet.getId();
        } else {
            //This should never happen
            throw new IllegalStateException(getClass().getSimpleName() + " should be initialized with either a Location or a LocationSet");
        }
        return WhatIfScenarioUtil.getCorrectedVariableId(variable);
    }
}
