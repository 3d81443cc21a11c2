/*
 * Gives access to the locations a modifier applies to.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import nl.ixvodex.fews.system.data.config.region.Locations;

public interface LocationsModifier {
	Locations getLocations();
}
