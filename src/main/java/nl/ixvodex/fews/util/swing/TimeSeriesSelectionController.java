/*
 * Two callbacks through which an implementer reacts to newly selected locations or module
 * instances.
 */
package nl.ixvodex.fews.util.swing;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;

public interface TimeSeriesSelectionController {
	void updateForSelected(Locations locations);
	void updateForSelected(ModuleInstanceDescriptors moduleInstanceList);
}
