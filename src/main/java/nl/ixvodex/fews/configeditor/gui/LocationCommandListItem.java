/*
 * Base for location entries built from a command, where each subclass returns its command as a
 * Chain.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.castor.LocationComplexType;

import org.apache.commons.chain.Chain;

public abstract class LocationCommandListItem extends LocationListItem {
	public LocationCommandListItem(LocationComplexType location) {
		super(location);
	}

	public abstract Chain getCommand();
}
