/*
 * Common view of a location entry in the scenario editor: the location or location set behind it,
 * its icon, and how to compose a variable id for it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.util.IconProvider;

/**
 * Information about a particular location.
 */
public interface LocationInfo extends IconProvider  {

	Location getLocation();

	LocationSet getLocationSet();

	String getVariableLocationId(String composedVariableId);

	@Override
	Icon getIcon();
}
