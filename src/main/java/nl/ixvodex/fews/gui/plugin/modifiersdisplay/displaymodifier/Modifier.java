/*
 * Base for display modifiers. It holds a required descriptor and editor type, and answers name,
 * enabled period and active state from the descriptor. It carries flags for whether the modifier
 * is new and whether the user created it. Subclasses supply the modifier period and the summary.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;

/**
 * The base class for modifiers.
 */
abstract public class Modifier implements SummaryModifier {
	public static final Clasz<Modifier> clasz = Clasz.get(Modifier.class);

	private final ModifierDescriptor descriptor;

	/**
	 * Orders modifiers by their descriptors, using the descriptor's own new-to-old ordering.
	 */
	public static int newToOldComparator(final Modifier modifier0, final Modifier modifier1) {
		return ModifierDescriptor.newToOldComparator(modifier0.descriptor, modifier1.descriptor);
	}

	public abstract Period getModifierPeriod();

	/**
	 * Both flags start true; DisplayTimeSeriesModifier applies per-member matching only after
	 * newModifier is cleared.
	 */
	private boolean newModifier = true;
	private boolean createdByUser = true;
	protected final ModifierType modifierEditorType;

	protected Modifier(final ModifierDescriptor descriptor,
			final ModifierType modifierEditorType) {
		// Rejects a missing descriptor or editor type, so later calls that read them always have a
		// value.
		if (descriptor == null)
			throw new IllegalArgumentException("descriptor == null");
		if (modifierEditorType == null)
			throw new IllegalArgumentException("type == null");
		this.descriptor = descriptor;
		this.modifierEditorType = modifierEditorType;
	}

	/**
	 * Set to true if this modifier was actually created by the user. If false then this modifier was created behind the
	 * scenes.
	 */
	public void setCreatedByUser(final boolean arg) {
		createdByUser = arg;
	}

	/**
	 * @see #setCreatedByUser(boolean)
	 */
	public boolean isCreatedByUser() {
		return createdByUser;
	}

	public boolean isNewModifier() {
		return newModifier;
	}

	public void setNewModifier(final boolean newModifier) {
		this.newModifier = newModifier;
	}

	@Deprecated
	public String getModifierTypeId() {
		return modifierEditorType.getId();
	}

	public ModifierType getModifierEditorType() {
		return modifierEditorType;
	}

	public String getName() {
		return descriptor.getName();
	}

	public Period getEnabledPeriod() {
		return descriptor.getEnabledPeriod();
	}

	public boolean isActive() {
		return descriptor.isEnabled();
	}

	public ModifierDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Matches descriptors by reference, not with equals, and returns null when no modifier holds
	 * that exact descriptor object.
	 */
	public static Modifier getModifier(final Modifier[] modifiers, final ModifierDescriptor modifierDescriptor) {
		for (final Modifier modifier : modifiers) {
			if (modifier.descriptor == modifierDescriptor)
				return modifier;
		}
		return null;
	}
}
