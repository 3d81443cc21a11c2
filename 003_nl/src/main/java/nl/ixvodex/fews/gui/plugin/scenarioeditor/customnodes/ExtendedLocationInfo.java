/*
 * Location info for a single location that can carry an added extended location, whose name is
 * appended to the display text. It never refers to a location set. Variable ids are composed from
 * the location id.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation.AddedExtendedLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

public final class ExtendedLocationInfo implements LocationInfo {
	private final Location location;
	/**
	 * Not final: a setter lets the added location be attached or replaced after construction.
	 */
	private AddedExtendedLocation addedLocation;

	public ExtendedLocationInfo(Location location) {
		this(location, null);
	}

	public ExtendedLocationInfo(Location location, AddedExtendedLocation addedLocation) {
		this.location = location;
		this.addedLocation = addedLocation;
	}

	public AddedExtendedLocation getAddedLocation() {
		return addedLocation;
	}

	public void setAddedLocation(AddedExtendedLocation addedLocation) {
		this.addedLocation = addedLocation;
	}

	/**
	 * Uses the location name, falling back to its id, or "Empty Location" when there is no
	 * location. An added location then appends its name in parentheses, for example "Gauge 1
	 * (Extra)".
	 */
	@Override
	public String toString() {
		final String text;
		final Location location = getLocation();
		if (location != null)
			text = (location.getName() == null) ? location.getId() : location.getName();
		else
			text = "Empty Location";
		if (addedLocation != null)
			return text + " (" + addedLocation.getName() + ')';
		else
			return text;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public Icon getIcon() {
		// Reads the icon directly from the location, so this requires a non-null location.
		return location.getIcon();
	}

	@Override
	public LocationSet getLocationSet() {
		// Always null because this info is backed only by a single location.
		return null;
	}

	/**
	 * Joins the variable id, the separator and the location id, then passes the result to
	 * WhatIfScenarioUtil for correction. It throws IllegalStateException when no location was
	 * given.
	 */
	@Override
	public String getVariableLocationId(final String variableId) {
		final Location location = getLocation();
		if (location == null)
			throw new IllegalStateException(getClass().getSimpleName() + " should be initialized with a Location");
		return WhatIfScenarioUtil.getCorrectedVariableId(variableId + ScenarioUtils.VARIABLE_LOCATION_SEPARATOR + location.getId());
	}
}
