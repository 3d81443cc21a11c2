/*
 * Callbacks through which the location and module instance selection panels narrow each other's
 * choices as the selection changes.
 */
package nl.ixvodex.fews.util.swing;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;

public interface TimeSeriesSelectionController
{
	void updateForSelected(Locations locations) throws Exception;

	void updateForSelected(ModuleInstanceDescriptors descriptors);
}
