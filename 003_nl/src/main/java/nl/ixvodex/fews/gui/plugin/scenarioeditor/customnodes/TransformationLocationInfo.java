/*
 * Location info backed either by one location, which can carry an added location, or by a whole
 * location set. Each constructor sets one of the two and leaves the other null. A what-if data set
 * can be attached afterwards. Display text and variable ids come from whichever of the two is
 * present, with the single location taking precedence.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.AddedLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

public final class TransformationLocationInfo implements LocationInfo {
    private final Location location;
	private final LocationSet locationSet;
	private AddedLocation addedLocation;
	/**
	 * Not set by either constructor; it stays null until setDataSet is called.
	 */
	private WhatIfScenarioDataSet dataSet;

    public TransformationLocationInfo(final Location location, final AddedLocation addedLocation) {
        this.location = location;
		this.addedLocation = addedLocation;
		this.locationSet = null;
	}

	/**
	 * Leaves addedLocation and dataSet null; only the location set identifies this entry.
	 */
	public TransformationLocationInfo(final LocationSet locationSet) {
		this.location = null;
		this.locationSet = locationSet;
	}

	public AddedLocation getAddedLocation() {
		return addedLocation;
	}

	public void setAddedLocation(AddedLocation addedLocation) {
		this.addedLocation = addedLocation;
	}

	public void setDataSet(final WhatIfScenarioDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public WhatIfScenarioDataSet getDataSet() {
		return dataSet;
	}
	
    /**
     * Prefers the location's name and then its id. Without a location it uses the set's name and
     * then the set's id. "Empty Location" appears only when both are null.
     */
    @Override
	public String toString() {
    	final Location location = getLocation();
    	if (location != null) {
        	final String locationName = location.getName();
        	return locationName == null ? location.getId() : locationName;
        } else if (locationSet != null) {
			final String locationSetName = locationSet.getName();
			return locationSetName == null ? locationSet.getId() : locationSetName;
		} else {
			return "Empty Location";
		}
    }

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public Icon getIcon() {
		// Only a single location supplies an icon, so an entry backed by a location set has no
		// icon.
		return location != null? location.getIcon(): null;
	}

	@Override
	public LocationSet getLocationSet() {
		return locationSet;
	}

	/**
	 * Joins the variable id, the separator and the location id, or the set id when there is no
	 * location, then corrects the result through WhatIfScenarioUtil. It throws
	 * IllegalStateException if both are null.
	 */
	@Override
	public String getVariableLocationId(final String variableId) {
		final String nonCommitted = variableId + ScenarioUtils.VARIABLE_LOCATION_SEPARATOR;
		final Location location = getLocation();
		final String composedVariableId;
		if (location != null) 
			composedVariableId = nonCommitted + location.getId();
		else if (locationSet != null)
			composedVariableId = nonCommitted + locationSet.getId();
		else
			throw new IllegalStateException(getClass().getSimpleName() + " should be initialized with either a Location" +
					" or a LocationSet");
		return WhatIfScenarioUtil.getCorrectedVariableId(composedVariableId);
	}
}
