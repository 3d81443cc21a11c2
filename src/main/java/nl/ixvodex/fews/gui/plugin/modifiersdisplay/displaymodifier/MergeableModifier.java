/*
 * Contract for modifiers that can be combined into one, reporting the descriptor that applies at
 * each location and the descriptors that were merged.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public interface MergeableModifier{
	MergeableModifier merge(MergeableModifier[] mergableModifier);

	ModifierDescriptor getDescriptorForLocation(Location location);

	Locations getLocations();

	ModifierDescriptor getDescriptor();

	ModifierDescriptor[] getMergedDescriptors();
}
