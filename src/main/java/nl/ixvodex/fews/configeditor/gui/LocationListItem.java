/*
 * Wraps a location for display in a list and tags it with a Type; plain entries report EXISTING,
 * and subclasses override getType to report other states.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.castor.LocationComplexType;

public class LocationListItem {
	private LocationComplexType location;

    public enum Type { EXISTING, ADDED, EDITED, INCLUDED, EXCLUDED, EDIT_INCLUDED }

    public LocationListItem(LocationComplexType location) {
		this.location = location;
	}

	public LocationComplexType getLocation() {
		return location;
	}

    public Type getType() {
        return Type.EXISTING;
    }
}
