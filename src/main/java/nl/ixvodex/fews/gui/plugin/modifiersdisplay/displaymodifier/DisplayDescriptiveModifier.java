/*
 * Displays a modifier that carries no modified data: its summary is just the descriptor's modifier
 * type text, and its period is always Period.NEVER.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Period;

public class DisplayDescriptiveModifier extends Modifier
{
	public DisplayDescriptiveModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType)
	{
		super(descriptor, modifierEditorType);
	}

	public String getSummary()
	{
		return getDescriptor().getModType();
	}

	public Period getModifierPeriod()
	{
		return Period.NEVER;
	}
}
